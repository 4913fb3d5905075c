/*
 * Builds a clickable, full-width, 70dip-tall horizontal row holding an icon followed by a
 * single-line white title, both centered. Callers fill it through setIcon and setTitle, and
 * MenuDialog creates one row per menu item.
 */
package com.app.manager.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.manager.utils.DisplayManager;
import com.easy.app.manager.R;

public class IconMenuItemView extends LinearLayout {
    private ImageView mIcon;
    private TextView mTitle;
    private LayoutParams mParams;
    private Context mContext;
    
    public IconMenuItemView(Context context) {
        super(context);
        mContext = context;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // p is 3dip in pixels, used as the top and bottom margin for both children.
        int p = DisplayManager.dipToPixel(3);
        setBackgroundResource(R.drawable.bg_menu);

        // MATCH_PARENT wide and 70dip high; MenuDialog passes its own params when it adds the
        // view, and those replace these.
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayManager.dipToPixel(70));
        setLayoutParams(param);

        // One LayoutParams object is shared by the icon and the title in the addView calls below.
        mParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mParams.gravity = Gravity.CENTER;
        mParams.topMargin = p;
        mParams.bottomMargin = p;
        
        mIcon = new ImageView(mContext);
        mIcon.setScaleType(ImageView.ScaleType.CENTER);
        mTitle = new TextView(mContext);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setSingleLine(true);
    	mTitle.setGravity(Gravity.CENTER);
    	// The 14dip left padding keeps the title clear of the icon.
    	mTitle.setPadding(DisplayManager.dipToPixel(14), 0, 0, 0);
    	mTitle.setTextSize(mContext.getResources().getDimension(R.dimen.size18));
    	mTitle.setTextColor(Color.WHITE);

        addView(mIcon, mParams);
        addView(mTitle, mParams);
        setClickable(true);
    }

    public void setIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
    }

    public void setTitle(CharSequence title) {
        mTitle.setText(title);
    }
}
