/*
 * Builds the home screen: a list of five feature entries, a grid of eight tool shortcuts, a scan
 * button and a sliding drawer, where each tap opens another activity. onCreate first sets the
 * inflater and looks up the views. It then attaches the two index-based adapters and the click
 * listeners, and starts the PSS service and the MoPub banner and interstitial ads, which onDestroy
 * releases. The drawer closes on item taps, on touches outside its screen bounds, and on the back
 * key when it is open; otherwise back shows a quit dialog. Each pause starts or stops the lock
 * service according to the stored password and locked-package list.
 */
package com.app.manager.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.app.manager.ads.PSSCenter;
import com.app.manager.database.DataManager;
import com.app.manager.service.AppLockService;
import com.app.manager.utils.DisplayManager;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;
import com.mopub.mobileads.extra.DefaultMopubCenter;
import com.service.promotion.service.PSServicesHelper;

public class AppManagerActivity extends BaseActivity{

	private static final String TAG = AppManagerActivity.class.getSimpleName();
	private LayoutInflater layoutInflater = null;
    /**
     * These are list positions handled by listViewListener. They must match the order of
     * listViewNames and listViewIcons; for example, position 4 is app_privacy with
     * ic_app_lock_pressed.
     */
    private static final int TOP_APP 				= 0;
    private static final int APP_ARRANGEMENT 		= 1;
    private static final int APP_MANAGER 			= 2;
    private static final int APP_OPTIMIZATION       = 3;
    private static final int APP_PRIVACY            = 4;
	/**
	 * These hold the drawer's screen bounds. checkFinish recomputes them on every touch-down and
	 * is the only place that reads them.
	 */
	private float mDrawerLeft = 0;
	private float mDrawerRight = 0;
	private float mDrawerTop = 0;
	private float mDrawerBottom = 0;
    /**
     * This is set when updateLockService starts AppLockService and cleared when it stops it, so
     * the service is started once and stopped once.
     */
    private Intent mLockIntent = null;
    private DefaultMopubCenter mMopubCenter;
    
	/**
	 * This array is parallel to listViewIcons, and the adapter reads both with the same position,
	 * so the two arrays must keep the same length and order.
	 */
	private final int[] listViewNames = {
			R.string.top_apps,
			R.string.app_arrangement,
			R.string.app_manager,
            R.string.app_optimization,
            R.string.app_privacy
	};

	/**
	 * This array is parallel to gridViewIcons by index. The grid listener switches on these
	 * resource ids rather than on position, so entries can be reordered here without touching the
	 * switch, as long as gridViewIcons is reordered to match.
	 */
	private final int[] gridViewNames = {
            R.string.start_up,
			R.string.backup,
			R.string.app_lock,
            R.string.app_to_sd,
			R.string.desktop_folder,
			R.string.apk_manager,
            R.string.cache_cleaner,
            R.string.uninstaller
	};

	private final int[] listViewIcons = {
			R.drawable.ic_top_apps,
			R.drawable.ic_desktop_folder_pressed,
			R.drawable.ic_apk_manager_pressed,
			R.drawable.ic_app_optimization,
			R.drawable.ic_app_lock_pressed
	};

	private final int[] gridViewIcons = {
            R.drawable.drawer_startup,
			R.drawable.drawer_backup,
			R.drawable.drawer_app_lock,
			R.drawable.drawer_app_to_sd,
			R.drawable.drawer_desktop_folder,
			R.drawable.drawer_apk_manager,
            R.drawable.drawer_cache_cleaner,
			R.drawable.drawer_unistaller
	};

	private ListView mListView = null;
	private GridView mGridView = null;
	private Button mScanButton = null;
	private SlidingDrawer mDrawer = null;
	private Button mHandleButton = null;

	private Handler mHandler = new Handler();
	
	AdapterView.OnItemClickListener listViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The drawer closes before any branch runs, so a position outside 0..4 only closes the
			// drawer.
			mDrawer.close();
			switch (position){
				case TOP_APP:
					// This passes the current new-mark flag, the same flag that decides whether
					// row 0 shows its marker.
					PSServicesHelper.handleTopAppClickEvent(AppManagerActivity.this, mIsShowNewmark);
					break;
				case APP_ARRANGEMENT:
					startActivity(new Intent(AppManagerActivity.this, AppArrangementActivity.class));
					break;
				case APP_MANAGER:
					startActivity(new Intent(AppManagerActivity.this, AppManagerTabActivity.class));
					break;
				case APP_OPTIMIZATION:
					startActivity(new Intent(AppManagerActivity.this, AppOptimizeTabActivity.class));
					break;
                case APP_PRIVACY:
					startActivity(new Intent(AppManagerActivity.this, AppLockActivity.class));
                    break;
			}
		}
	};

	AdapterView.OnItemClickListener gridViewListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id){
			// The position is mapped to its name id; for example, position 2 gives
			// R.string.app_lock, which opens AppLockActivity.
			int name = gridViewNames[position];
			switch(name){
                case R.string.start_up:
                    startActivity(new Intent(AppManagerActivity.this, StartupActivity.class));
                    break;
				case R.string.backup:
					startActivity(new Intent(AppManagerActivity.this, BackupActivity.class));
					break;
				case R.string.app_lock:
					startActivity(new Intent(AppManagerActivity.this, AppLockActivity.class));
					break;
				case R.string.app_to_sd:
					startActivity(new Intent(AppManagerActivity.this, AppToSDActivity.class));
					break;
				case R.string.apk_manager:
					startActivity(new Intent(AppManagerActivity.this, AppManagerItemActivity.class));
					break;
                case R.string.cache_cleaner:
                    startActivity(new Intent(AppManagerActivity.this, CacheCleanerActivity.class));
                    break;
                case R.string.uninstaller:
                    startActivity(new Intent(AppManagerActivity.this, UnistallActivity.class));
                    break;
				// This opens the same AppArrangementActivity as the list's APP_ARRANGEMENT entry.
				case R.string.desktop_folder:
					startActivity(new Intent(AppManagerActivity.this, AppArrangementActivity.class));
					break;
			}
			// Unlike the list listener, this one closes the drawer only after the activity start
			// has been requested.
			mDrawer.close();
		}
	};

	View.OnClickListener scanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(AppManagerActivity.this, AppScanActivity.class));
		}
	};

	private ListViewAdapter mListViewAdapter = new ListViewAdapter();

	/**
	 * The flag starts false, and while it is false the top-app row hides its marker.
	 */
	private boolean mIsShowNewmark = false;

	class GridViewAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return gridViewNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Inflating with a null parent drops the layout's own root params, so each new
				// cell gets fixed 70dp square params; recycled cells keep the params they already
				// have.
				view = layoutInflater.inflate(R.layout.main_grid_view_item, null);
				int dimension = DisplayManager.dipToPixel(70);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(dimension, dimension);
				view.setLayoutParams(params);
			}
			// The icon and text are rebound on every call, because a recycled view may still show
			// another position's content.
			ImageView imageView = (ImageView) view.findViewById(R.id.main_grid_view_icon);
			TextView textView = (TextView) view.findViewById(R.id.main_grid_view_name);
			imageView.setImageResource(gridViewIcons[position]);
			textView.setText(gridViewNames[position]);
			return view;
		}
	}

	class ListViewAdapter extends BaseAdapter{
		private final int POSITION_TOP_APP = 0;
		@Override
		public int getCount() {
			return listViewNames.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = layoutInflater.inflate(R.layout.main_list_view_item, null);
			}
			ImageView imageView = (ImageView) view.findViewById(R.id.MainListItemIconImageView);
			TextView textView = (TextView) view.findViewById(R.id.MainListItemTextView);
			ImageView topAppIcon = (ImageView)view.findViewById(R.id.MainListItemTopAppImageView);
			// The list icon is set as the background, whereas the grid sets it as the image
			// resource.
			imageView.setBackgroundResource(listViewIcons[position]);
			textView.setText(listViewNames[position]);
			// Visibility is set in both branches so that a recycled view cannot carry a visible
			// marker into another row. INVISIBLE keeps the marker's space in the layout.
			if(position == POSITION_TOP_APP && mIsShowNewmark) {
				topAppIcon.setVisibility(View.VISIBLE);
			} else {
				topAppIcon.setVisibility(View.INVISIBLE);
			}
			return view;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_manager_main);
		// Both adapters' getView use this inflater, so it must be set before the adapters
		// are attached below.
		layoutInflater = LayoutInflater.from(this);
		// This finds the views that the following setAdapter and listener calls use, so it must
		// run before them.
		initMainQuickUI();
		mListView.setAdapter(mListViewAdapter);
		mGridView.setAdapter(new GridViewAdapter());
		mListView.setOnItemClickListener(listViewListener);
		mGridView.setOnItemClickListener(gridViewListener);
		mScanButton.setOnClickListener(scanListener);
		PSSCenter.startPSService(AppManagerActivity.this); //开启PSS相应的广告服务
        initMopubAds();
	}
	
	private void initMopubAds(){
        try {
            // Any Throwable from the ad library is caught, which only prints a stack trace and
            // leaves the screen usable. If a later step throws, mMopubCenter may be left non-null
            // but only partly set up.
            mMopubCenter = new DefaultMopubCenter(this, 5, 2);
            mMopubCenter.initBannerAds(findViewById(R.id.adview), "YOUR_BANNER_AD_UNIT_ID");
            // The interstitial is loaded right after it is configured.
            mMopubCenter.initInterstitial("YOUR_INTERSTITIAL_AD_UNIT_ID", true).loadInterstitial();
        }catch(Throwable tr){
            tr.printStackTrace();
        }
    }
	
	private void destoryMopubAds(){
        // Setting the field to null after destory makes a second call do nothing. If destory
        // throws, the field keeps its value.
        if(mMopubCenter != null){
            try {
                mMopubCenter.destory();
                mMopubCenter = null;
            }catch(Throwable tr){
                tr.printStackTrace();
            }
        }
    }
	
	@Override
	protected void onDestroy(){
		// Ads are released before the base class finishes destroying the activity.
		destoryMopubAds();
		super.onDestroy();
	}

	private void initMainQuickUI() {
		mListView = (ListView) findViewById(R.id.main_list_view);
		// A transparent cache color hint avoids a solid fill behind the rows while scrolling.
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mGridView = (GridView) findViewById(R.id.main_grid_view);
		mScanButton = (Button) findViewById(R.id.quick_scan_button);
		mHandleButton = (Button) findViewById(R.id.handle);
		mDrawer = (SlidingDrawer) findViewById(R.id.main_slide_drawer);
		// The listener fields are set when the instance is created, so they are already non-null
		// here. The handle's background is swapped on each open and close so that it matches the
		// drawer state.
		mDrawer.setOnDrawerCloseListener(onDrawerCloseListener);
		mDrawer.setOnDrawerOpenListener(onDrawerOpenListener);
	}

	SlidingDrawer.OnDrawerCloseListener onDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
		@Override
		public void onDrawerClosed() {
			mHandleButton.setBackgroundResource(R.drawable.btn_close_drawer);
		}
	};

	SlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
		@Override
		public void onDrawerOpened() {
			mHandleButton.setBackgroundResource(R.drawable.btn_open_drawer);
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.v(TAG, "onTouchEvent");
		// An activity's onTouchEvent only receives touches that no view consumed. Only ACTION_DOWN
		// is checked here, and all events still go on to the default handling.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:{

				float x = event.getX();
				float y = event.getY();
				Log.d(TAG, "x = " + x + ", y = " + y);
				checkFinish(x, y);
				break;
			}
		}

		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode) {
			Log.v(TAG, "[onKeyDown]");
			if(mDrawer.isOpened()) {
				mDrawer.close();
			}else {
				PSSCenter.showPSQuitDialog(this);
			}
			// The back key never finishes the activity by itself; other keys get the default
			// handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// Closes the drawer when the touch lies outside its on-screen bounds.
	private void checkFinish(float x, float y) {
		// The drawer's on-screen position and size are read again on each call. For example, with
		// the drawer at (0, 400) and a size of 480x300, the bounds are 0..480 by 400..700, so a
		// touch at y = 200 closes the drawer. Because the comparisons are strict, a touch exactly
		// on an edge counts as outside.
		int[] location = new int[2];
		mDrawer.getLocationOnScreen(location);
		mDrawerLeft = location[0];
		mDrawerTop = location[1];
		mDrawerRight = mDrawerLeft + mDrawer.getWidth();
		mDrawerBottom = mDrawerTop + mDrawer.getHeight();
		Log.d(TAG, "mDrawerLeft = " + mDrawerLeft);
		Log.d(TAG, "mDrawerRight = " + mDrawerRight);
		Log.d(TAG, "mDrawerTop = " + mDrawerTop);
		Log.d(TAG, "mDrawerBottom = " + mDrawerBottom);
		if ((mDrawerLeft < x && 
				mDrawerRight > x && 
				mDrawerTop < y && 
				mDrawerBottom > y)
				||(mDrawerLeft > x &&
						mDrawerRight < x &&
						mDrawerTop > y &&
						mDrawerBottom < y)) {
			Log.d(TAG, "click in drawer.");
		} else {
			Log.d(TAG, "not click in drawer.");
			mDrawer.close();
		}
		
		return;
	}

    private void updateLockService(Context c){
        String password = DataManager.getInstance().getPassword();
        int size = DataManager.getInstance().getApkLockPackageList().size();
        // The service runs only when at least one package is locked and a non-empty password is
        // stored. For example, three locked packages with an empty password cause a running
        // service to be stopped.
        if((size > 0) && (password != null && password.length() > 0)) {
            //password not empty and locked app list size>0;
            if(mLockIntent == null) {
                mLockIntent = new Intent(c, AppLockService.class);
                c.startService(mLockIntent);
            }
        } else {
            if(mLockIntent != null) {
                // The same intent that started the service is used to stop it, and the field is
                // then cleared so a later pause can start it again.
                c.stopService(mLockIntent);
                mLockIntent = null;
            }
        }
    }

	@Override
	protected void onPause(){
		super.onPause();
        // This runs whenever the screen loses the foreground, including when it opens one of its
        // own feature screens, so lock settings changed there are applied on the next pause.
        updateLockService(AppManagerActivity.this);
	}

	/**
	 * This finishes the activity, which the back key in onKeyDown never does.
	 */
	public void exit() {
		finish();
	}
}
