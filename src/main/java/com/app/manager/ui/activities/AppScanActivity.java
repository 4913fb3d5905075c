/*
 * Runs a quick scan of installed apps and shows the findings as a list with progress feedback.
 * initItemList starts AsyncScanClient with a listener; each progress callback passes a row and a
 * step code to updateUI, which sets the "scanning" label, may count a bad item and appends the row
 * to mItems through the adapter. The one-touch optimize view is disabled when the task begins and
 * enabled when it completes. Its click handler disables startup apps (root only), clears caches
 * and rewrites rows 1 and 2. Button labels on the rows select which activity opens.
 */
package com.app.manager.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.manager.core.CacheClear;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.AppScanSerivce;
import com.app.manager.service.AsyncScanClient;
import com.app.manager.ui.dialogs.MoboAlertDialog;
import com.app.manager.utils.Log;
import com.app.manager.utils.StartupUtil;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class AppScanActivity extends BaseActivity {

	private static final String TAG = AppScanActivity.class.getSimpleName();

	private ListView scanListView;
	private ProgressBar scanProgressBar;
	private TextView itemsNeedOptimView;
	private TextView optimizeLayout;
	private TextView scanText;
	private PackageManager mPm;

	/**
	 * The same list object is given to ListViewAdapter, so rows added or edited through the
	 * adapter are the rows this activity reads.
	 */
	private List<ListViewItem> mItems;
	/**
	 * Set in initItemList before the scan starts; the optimize handler checks it to decide whether
	 * to disable startup apps.
	 */
	private boolean isRoot = false;

	/**
	 * Prefix for the status label, read once in initStaticParams and joined to each step name in
	 * updateScanning.
	 */
	private static String scanning;
	/**
	 * Rows whose text equals one of these two strings are drawn as section headers instead of
	 * result rows.
	 */
	public final static String FLAG_APPS_SCAN = "Apps Scan";
	public final static String FLAG_OPTIMIZATION = "Optimization";
	private static final String STARTUP= "Startup";
	private static final String BACKUP = "Backup";
	private static final String CLASSIFY = "Classify";
	private static final String APPLOCK = "App-Lock";
    /**
     * Zero until initStaticParams assigns the matching string resource ids.
     */
    public static int FLAG_FORBID;
    public static int FLAG_CLEAN;
    public static int FLAG_BACKUP;
    public static int FLAG_MOVE;
    public static int FLAG_CLASSFILY;
    public static int FLAG_LOCK;
	private LayoutInflater mLayoutInflater;
	/**
	 * One list row; green marks a good result, and buttonTitle is both the shown label and the key
	 * that picks the target activity.
	 */
	public static class ListViewItem {
		public String text;
		public String buttonTitle;
		public boolean green;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_scan);
		// The views must be looked up before the adapter and the scan can use them.
		initUI();
		mPm = getPackageManager();
		initStaticParams();
		mItems = new ArrayList<ListViewItem>();
		// mItems is still empty here and fills as scan progress arrives.
		scanListView.setAdapter(new ListViewAdapter(this, mItems));
		itemsNeedOptimView.setText("0" + " "
				+ getString(R.string.items_need_optimize));
		// Must come last, since scan callbacks use the adapter and the static fields set above.
		initItemList();

	}

	/**
	 * static params init
	 */
	private void initStaticParams() {
		// These fields are shared with the adapter. FLAG_* hold string resource ids that
		// serve both as step codes in updateUI and as the button labels the click listener
		// matches. This must run before the adapter is attached, because getView uses
		// mLayoutInflater.
		scanning = getString(R.string.scanning);
		mLayoutInflater = LayoutInflater.from(this);
		FLAG_FORBID = R.string.forbid;
		FLAG_CLEAN = R.string.clean;
		FLAG_BACKUP = R.string.backup;
		FLAG_MOVE = R.string.move;
		FLAG_CLASSFILY = R.string.classify;
		FLAG_LOCK = R.string.lock;

	}

	/**
	 * init UI component
	 */
	private void initUI() {

		scanText = (TextView)findViewById(R.id.scanning_text);
		scanProgressBar = (ProgressBar) findViewById(R.id.scan_progress_bar);
		robotImageView = (ImageView) findViewById(R.id.robot_imageView);
		itemsNeedOptimView = (TextView) findViewById(R.id.items_need_optim_text);
		optimizeLayout = (TextView) findViewById(R.id.one_touch_optim_text);
		scanListView = (ListView) findViewById(R.id.scan_listView);
		scanListView.setCacheColorHint(Color.TRANSPARENT);
		scanListView.setDivider(null);
		optimizeLayout.setOnClickListener(optimizeListener);
		// Six steps is the starting maximum; updateProgressBar replaces it with the total each
		// callback reports.
		scanProgressBar.setMax(6);
	}

	private ImageView robotImageView;

	View.OnClickListener optimizeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			ListViewAdapter adapter = getListViewAdapter();

			// Assumes row 2 is the cache row and keeps its first word as the freed amount, e.g.
			// "12KB cache found" gives "12KB".
			String cache = adapter.getItem(2).text.split(" ")[0];

			// Counted before disabling, so the toast reports how many startup apps were forbidden.
			int startups = 0;
			if (isRoot) {
				List<ProgramItem> list = AppScanSerivce.getInstance()
						.getStartupApps();
				startups = list.size();
				for (ProgramItem pi : list) {
					StartupUtil.disablePackageStart(pi);
				}
				// The startup list is read again after disabling; any app still listed keeps row 1
				// red.
				int size = AppScanSerivce.getInstance().getStartupApps().size();
				ListViewItem listViewItem = new ListViewItem();
				listViewItem.text = size + " " + getString(R.string.apps_startup);
				if (size > 0) {
					listViewItem.green = false;
				} else {
					listViewItem.green = true;
				}
				// Row 1 is the startup row; updateItem keeps its button title and changes only
				// text and colour.
				adapter.updateItem(listViewItem, 1);
			}
			CacheClear.cleanAllCache(mPm);
			ListViewItem listViewItem = new ListViewItem();
			// The cache row is shown as fully cleaned without measuring the cache again.
			listViewItem.text = "0KB" + " " + getString(R.string.cache_found);
			listViewItem.green = true;
			adapter.updateItem(listViewItem, 2);
			// The counter is recomputed from rows 1 and 2 rather than from badItemCount.
			itemsNeedOptimView.setText(adapter.getBadItems() + " "
					+ getString(R.string.items_need_optimize));
			adapter.notifyDataSetChanged();
			String message = "Optimization completed , clean " + cache
					+ " cache , forbid " + startups + " startup.";
			toastShort(message);

		}
	};

	private void showNoRootTip() {

		MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.warning_dailog));
		builder.setTitle(getText(R.string.reminder));

		builder.setMessage(getText(R.string.attain_root));

		builder.setNegativeButton(getText(R.string.ok), null);
		builder.create().show();
	}

	/**
	 * toast message
	 * @param message
	 */
	private void toastShort(String message) {
		Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	}
	/**
	 * 
	 * @param progress
	 *            progressbar progress
	 * @param total
	 *            progressbar max
	 */
	private void updateProgressBar(int progress, int total) {

		Log.d("updateProgressBar","progress" + progress);
		scanProgressBar.setProgress(progress);
        scanProgressBar.setMax(total);
		// Picks the robot image from progress: 1 gives robot1, 2 gives robot2, 3 or more gives
		// robot3, and 0 keeps the current image.
		if (progress > 2) {
			robotImageView
					.setBackgroundResource(R.drawable.load_robot3);
		} else if (progress > 1) {
			robotImageView
					.setBackgroundResource(R.drawable.load_robot2);
		} else if (progress > 0) {
			robotImageView
					.setBackgroundResource(R.drawable.load_robot1);
		}
	}

	/**
	 * Counts bad rows reported during the scan; it is only incremented, never reset.
	 */
	int badItemCount = 0;

	/**
     * counts one more item that needs to be optimized and updates the TextView
	 */
	private void updateAppNum() {
		// Pre-increment, so the first bad row shows "1 items need optimize" text.
		itemsNeedOptimView.setText(++badItemCount + " "
				+ getString(R.string.items_need_optimize));
	}

	private void updateAdatapter() {
		ListViewAdapter adapter = getListViewAdapter();
		adapter.notifyDataSetChanged();
	}

	private void updateScanning(String text) {
		scanText.setText(scanning + text);
	}

	/**
	 * update UI for a scan progress message
	 * 
	 * @param item
	 *            scanned item to add, may be null
	 * @param msg
	 *            string resource id of the scan step, or -1
	 */
	private void updateUI(ListViewItem item, int msg) {		
		switch (msg) {
		case R.string.backup:
			updateScanning(getString(R.string.backup));
			break;
		case R.string.forbid :
			updateScanning(getString(R.string.start_up));
			break;
		case R.string.clean:
			updateScanning(getString(R.string.cache_cleaner));
			if (!item.green) {
				updateAppNum();
			}
			break;
		case R.string.move:
			updateScanning(getString(R.string.app_to_sd));
			break;
		case R.string.classify:
			updateScanning(getString(R.string.classify));
			break;
		case R.string.lock:
			updateScanning(getString(R.string.app_lock));
			break;
			
		// -1 marks progress that carries a row but no new step name.
		case -1:
			if (!item.green) {
				updateAppNum();
			}
			break;
		default:
			break;
		}
		// A null item only updates the label, with no new row.
		if(item != null){
			ListViewAdapter adapter = getListViewAdapter();
			adapter.addItem(item);
			updateAdatapter();
		}
	}

	private void initItemList() {
		isRoot = StartupUtil.isDeviceRooted();
		// The callbacks drive the UI: begin disables optimize, each progress adds a row and moves
		// the bar, and completion re-enables optimize.
		AsyncScanClient.TaskListener l = new AsyncScanClient.TaskListener() {

			@Override
			public void onTaskBegin() {
                // The first step shown is the startup scan, before any progress arrives.
                updateScanning(STARTUP);
				optimizeLayout.setEnabled(false);
			}

			@Override
			public void onTaskCompleted() {
				optimizeLayout.setEnabled(true);
			}

            @Override
            public void onCancel() {

            }

            @Override
			public void onTaskProgress(ListViewItem item, int msg, int progress, int total) {
				updateUI(item, msg);
				updateProgressBar(progress, total);
			}

		};
        AsyncScanClient.getInstance().excute(this, mPm, l);

	}

	private ListViewAdapter getListViewAdapter() {
		return ((ListViewAdapter) scanListView.getAdapter());
	}

	class ListViewAdapter extends BaseAdapter {

		Context mContext;
		private List<ListViewItem> mItems;

		public ListViewAdapter(Context c, List<ListViewItem> list) {
			mContext = c;
			mItems = list;
		}

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public ListViewItem getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ListViewItem item = mItems.get(position);
			String text = item.text;
			View view;
			// Header rows are matched by their text, so a result row with exactly this text would
			// also be drawn as a header.
			if (FLAG_OPTIMIZATION.equals(text) || FLAG_APPS_SCAN.equals(text)) {
				view = mLayoutInflater.inflate(R.layout.scan_item_title, null);
				TextView titleText = (TextView) view
						.findViewById(R.id.scan_item_title_text);
				titleText.setText(text);
			} else {
				view = mLayoutInflater.inflate(R.layout.scan_item, null);
				// The view is freshly inflated here, so the holder is built from its children
				// before use.
				ViewHolder holder = (ViewHolder) view.getTag();
				if (holder == null) {
					holder = new ViewHolder();
					holder.icon = (ImageView) view
							.findViewById(R.id.scan_item_image);
					holder.function = (Button) view
							.findViewById(R.id.scan_item_button);
					holder.text = (TextView) view
							.findViewById(R.id.scan_item_text);
					holder.line = (ImageView) view
							.findViewById(R.id.scan_item_line);
					view.setTag(holder);
				}
				holder = (ViewHolder) view.getTag();
				if (item.green) {
					holder.icon.setBackgroundResource(R.drawable.mark_good_quick_scan);
				} else {
					holder.icon.setBackgroundResource(R.drawable.mark_bad_quick_scan);
				}
				// Row 2 and the last row get no divider line.
				if (2 == position || (mItems.size() - 1) == position) {
					holder.line.setVisibility(View.GONE);
				}
				holder.text.setText(item.text);
				holder.function.setText(item.buttonTitle);
				holder.function.setTag(position);
				holder.function.setOnClickListener(mListener);
				// Without root the startup button is hidden, because forbidding startup apps needs
				// root.
				if(!StartupUtil.isDeviceRooted()){	
					Button function = holder.function;
					String buttonText = function.getText().toString();
					if(buttonText.equals(mContext.getString(FLAG_FORBID))){
						holder.function.setVisibility(View.INVISIBLE);
			
					}
				}
			}
			return view;
		}

		private static class ViewHolder {
			public ImageView icon;
			public Button function;
			public TextView text;
			public ImageView line;
		}

		private View.OnClickListener mListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Button function = (Button) v;
				String text = function.getText().toString();
				// The label decides the target; a label matching none of the six flags does
				// nothing.
				if (null == text) {
					return;
				}
				if (text.equals(mContext.getString(FLAG_FORBID))) {
					mContext.startActivity(new Intent(mContext,
							StartupActivity.class));
				} else if (text.equals(mContext.getString(FLAG_CLEAN))) {
					mContext.startActivity(new Intent(mContext,
							CacheCleanerActivity.class));
				} else if (text.equals(mContext.getString(FLAG_BACKUP))) {
					mContext.startActivity(new Intent(mContext,
							BackupActivity.class));
				} else if (text.equals(mContext.getString(FLAG_MOVE))) {
					mContext.startActivity(new Intent(mContext,
							AppToSDActivity.class));
				} else if (text.equals(mContext.getString(FLAG_CLASSFILY))) {
					mContext.startActivity(new Intent(mContext,
							AppArrangementActivity.class));
				} else if (text.equals(mContext.getString(FLAG_LOCK))) {
					mContext.startActivity(new Intent(mContext,
							AppLockActivity.class));
				} 
			}
		};

		public void addItem(ListViewItem item) {
			mItems.add(item);
		}

		public void updateItem(ListViewItem item, int position) {
			// Positions past the end are ignored, so calling before the scan has added the row
			// changes nothing.
			if (position < mItems.size()) {
				ListViewItem rawItem = mItems.get(position);
				rawItem.text = item.text;
				rawItem.green = item.green;
			}
		}

		/**
		 * Checks only rows 1 and 2, the startup and cache rows; e.g. rows [title, red, green] give
		 * 1.
		 */
		public int getBadItems() {
			int count = 0;
			int size = mItems.size();
			if (size > 1) {
				if (!mItems.get(1).green) {
					count++;
				}
			}
			if (size > 2) {
				if (!mItems.get(2).green) {
					count++;
				}
			}
			return count;
		}
	}
}
