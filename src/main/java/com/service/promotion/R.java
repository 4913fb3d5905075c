package com.service.promotion;

public final class R {
	
	public static final class id {
		public static final int TopAppsWebView=0x7f090000;
		
		public static final int SplashWindowAdLayout=0x7f090045;
		public static final int SplashWindowBgAdImageView=0x7f090046;
		public static final int SplashWindowAdGifView=0x7f090047;
		public static final int SplashWindowSkipImageView=0x7f090048;
		
		public static final int PromotionToggleDialogTitleTextView=0x7f090049;
		public static final int PromotionToggleDialogContentLayout=0x7f09004a;		
		public static final int PromotionToggleDialogMessageTextView=0x7f09004b;
		public static final int PromotionToggleDialogCheckBox=0x7f09004c;
		
		
		public static final int dialog_full_screen = 0x7f09004d;
		/** 退出推广对话框内容 **/
		public static final int quit_dialog_content = 0x7f09004e;
		/** 退出推广对话框内容面板 **/
		public static final int quit_dialog_content_panel = 0x7f09004f;
		/** 退出推广对话框静态广告 **/
		public static final int quit_promote_ads_static_iamge = 0x7f090050;
		/** 退出推广对话框GIF动画广告GifView **/
		public static final int quit_promote_ads_gif_iamge = 0x7f090051;
		/** 退出推广界面底部按钮集合布局 **/
		public static final int quit_promote_bottom_layout = 0x7f090052;
		/** 退出程序按钮 **/
		public static final int quit_promote_left_btn = 0x7f090053;
		/** 分享到朋友圈／游戏专区按钮 **/
		public static final int quit_promote_middle_btn = 0x7f090054;
		/** 相关推广按钮 **/
		public static final int quit_promote_right_btn = 0x7f090055;
		/** 退出广告头部LOGO图片 **/
		public static final int quit_dialog_head_logo = 0x7f090056;
		/** 退出推广对话框头部布局 **/
		public static final int quit_promote_head_layout = 0x7f090057;
		/** 推广对话框头部图标 **/
		public static final int quit_promote_dialog_icon_imageview = 0x7f090058;
		/** 推广对话框/相关推广标题 **/
		public static final int quit_promote_dialog_title_textview = 0x7f090059;
		/** 退出推广对话框中间按钮布局 **/
		public static final int quit_promote_middle_layout = 0x7f09005a;
		
		
		
	}
	
	public static final class string {
		public static final int quit_promote_btn_quit=0x7f060000;// 退出程序
		public static final int quit_promote_btn_install=0x7f060001;// 激活下载
		public static final int quit_promote_btn_more=0x7f060002;// 更多优秀应用
		public static final int quit_promote_btn_about=0x7f060003;
		public static final int quit_promote_btn_share=0x7f060004;
		public static final int quit_promote_btn_topapps=0x7f060005;
		
		public static final int promotion_menu_back=0x7f060007;//返回
		public static final int promotion_menu_exit=0x7f060008;//退出
		public static final int promotion_menu_setting=0x7f060009;//设置
		
		public static final int notification_service=0x7f060006;
		
		public static final int promotion_notification_title=0x7f06000c;
		public static final int promotion_notification_tip_dailog_title=0x7f06000a;
		public static final int promotion_notification_tip_dailog_message=0x7f06000b;
		
	}
	
	public static final class anim {
		public static final int promotion_topapp_decelerate_interpolator=0x7f040002;
		public static final int promotion_topapp_grow_fade_in=0x7f040003;		
		public static final int promotion_topapp_grow_fade_out=0x7f040004;

	}
	
	public static final class layout {
		public static final int activity_promotion_topapp=0x7f030000;
		
		public static final int layout_promotion_splash_window_bottom_ad=0x7f030017;
		public static final int layout_promotion_splash_window_center_ad=0x7f030018;
		public static final int layout_promotion_splash_window_full_screen_ad=0x7f030019;
		
		public static final int layout_promotion_topapp_toggle_dialog=0x7f03001a;
		
		/** 退出推广对话框界面-游戏专区 **/
		public static final int layout_quit_promote_dialog_game = 0x7f03001b;
		/** 退出推广对话框界面-普通应用 **/
		public static final int layout_quit_promote_dialog_normal = 0x7f03001c;
		
	}
	public static final class style {
		public static final int BasicDialog=0x7f070002;
		public static final int MenuDialog=0x7f070000;
		public static final int PopupAnimation=0x7f070001;
	}
	
	public static final class drawable{
		
		public static final int default_ads=0x7f020047;
		
		public static final int selector_promotion_topapp_menu_item=0x7f0200c3;
		public static final int selector_promotion_topapp_menu_item_bg_black=0x7f0200c4;
		public static final int selector_promotion_topapp_menu_item_bg_blue=0x7f0200c5;
		public static final int selector_promotion_topapp_menu_item_bg_green=0x7f0200c6;
		public static final int selector_promotion_topapp_menu_item_bg_red=0x7f0200c7;
		
		public static final int selector_promotion_topapp_toggle_theme_black=0x7f0200c8;	
		public static final int selector_promotion_topapp_toggle_theme_blue=0x7f0200c9;
		public static final int selector_promotion_topapp_toggle_theme_green=0x7f0200ca;
		public static final int selector_promotion_topapp_toggle_theme_red=0x7f0200cb;	
		
		public static final int check_box_bg_normal = 0x7f02003e;
		public static final int check_box_bg_selected_theme_black = 0x7f02003f;
		public static final int check_box_bg_selected_theme_blue = 0x7f020040;
		public static final int check_box_bg_selected_theme_green = 0x7f020041;
		public static final int check_box_bg_selected_theme_red = 0x7f020042;
		
		public static final int dialog_bg_promotion_context=0x7f020049;
		public static final int dialog_bg_promotion_custom_dialog=0x7f02004a;
		
		/** 退出推广对话框界面背景 **/
		public static final int dialog_bg_promotion_menu = 0x7f02004b;
		
		/** 推广系统图标 */
		public static final int ic_promotion_topapp=0x7f02008c;
		
		public static final int ic_promotion_context_dialog_icon=0x7f02008b;
		
		
	}
	
	
	public static final class color {

		/** 菜单项背景色－常态 **/
		public static final int menu_item_bg_normal = 0x7f050001;
		/** 菜单项背景色－长按-红色 **/
		public static final int menu_item_bg_selected_red = 0x7f050002;
		/** 菜单项背景色－长按-蓝色 **/
		public static final int menu_item_bg_selected_blue = 0x7f050003;
		/** 菜单项背景色－长按-绿色 **/
		public static final int menu_item_bg_selected_green = 0x7f050004;
		/** 菜单项背景色－长按-黑色 **/
		public static final int menu_item_bg_selected_black = 0x7f050005;
		/** 菜单项分割线颜色 **/
		public static final int menu_item_divide = 0x7f050006;
		/** 菜单项标题文字颜色  */
		public static final int menu_item_title = 0x7f050000;

		public static final int transparent = 0x7f050007;
		
		public static final int dialog_list_item_click = 0x7f050008;

	}
}
