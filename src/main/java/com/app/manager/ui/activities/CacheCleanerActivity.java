/*
 * Scans the apps that have a launcher entry, keeps those reporting a cache size above zero, and
 * lets the user check some or all of them and clear their caches. On each resume a load task
 * starts. Its loading step asks PackageManager for every package's size through a reflective call,
 * and each answer comes back as a message to the handler, which builds rows and counts replies.
 * The loading step waits on the task object until that count reaches the number of packages asked.
 * The completion callback then shows the totals and attaches an adapter that shares the activity's
 * item and selection lists.
 */
package com.app.manager.ui.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.manager.core.CacheClear;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.utils.Formater;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;
import com.easy.app.manager.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CacheCleanerActivity extends BaseActivity {

	private static final String TAG = CacheCleanerActivity.class
			.getSimpleName();

	/**
	 * Rows the user has checked, a subset of mProgramItems without repeats, since row clicks
	 * toggle and select-all copies the whole list; equal sizes therefore mean every row is
	 * checked.
	 */
	private List<ProgramItem> mSelectCleanItems;
	private List<ProgramItem> mProgramItems;
	private ImageView selectAllImageView;
	private TextView appNumTextView;
	/**
	 * Tracks whether every row is checked; the select-all and row click listeners keep it in step
	 * so the select-all button toggles the right way.
	 */
	private boolean isSelectAll;

	private ListView mListView;

	/**
	 * Message code for one package size reply sent to mHandler.
	 */
	private static final int GET_PKG_SIZE = 0x00;

	private static final String SELECT_APK = "Please select APK(s) first.";
	private static final String CLEAN_DONE = "Clean done.";
	private static final String NO_CACHE = "No cache can be cleaned.";

	/**
	 * Bundle key under which each size reply carries its PackageStats.
	 */
	private static final String ATTR_PACKAGE_STATS = "stats";

	private TextView cleanSelectedText;

	private LayoutInflater layoutInflater;

	private ListViewAdapter adapter;

	private PackageManager mPm;

	private CacheClear cacheClear;

	/**
	 * Size replies handled so far in the current scan; the waiting load step goes on once it
	 * reaches allSize. Static, so shared by every instance, and reset by initData.
	 */
	private static int count = 0;

	private LoadDataTask mloadDataTask;

	/**
	 * Number of packages asked for a size in the current scan, which is also the number of replies
	 * expected.
	 */
	private static int allSize = 0;

	/**
	 * Sum in bytes of the cache sizes above zero seen in the current scan.
	 */
	private static long totalCacheSize = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cache_cleaner_activity);

		mPm = getPackageManager();
		cacheClear = new CacheClear(mPm, this);
		layoutInflater = LayoutInflater.from(this);
		mSelectCleanItems = new ArrayList<ProgramItem>();
		mProgramItems = new ArrayList<ProgramItem>();
		isSelectAll = false;

		initUI();

	}

	/**
	 * Resets the scan counters before any request goes out, then asks for one size per package.
	 * The replies arrive later on the handler, so this returns before any of them is counted.
	 */
	private void initData() {

		List<String> packages = getUniquePackageName();
		int size = packages.size();

		allSize = size;
		count = 0;
		totalCacheSize = 0;

		for (int i = 0; i < size; i++) {
			getCacheSize(packages.get(i));
			Log.i(TAG, packages.get(i));
		}
	}

	/**
	 * Keeps the package of every MAIN/LAUNCHER activity in first-seen order without repeats, so an
	 * app with two launcher icons is asked once. For example, activities from packages a, b, a
	 * give [a, b].
	 */
	private List<String> getUniquePackageName() {

		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		List<ResolveInfo> packages = mPm.queryIntentActivities(intent, 0);

		List<String> result = new ArrayList<String>();
		for (ResolveInfo res : packages) {
			String packageName = res.activityInfo.packageName;
			if (!result.contains(packageName)) {
				result.add(packageName);
			}
		}

		return result;
	}

	/**
	 * With nothing scanned it only warns, and with nothing checked it asks for a selection. Some
	 * rows checked: each package is cleaned through CacheClear and its row dropped. Checked count
	 * equal to row count means every row is checked, so one cleanAllCache call is used instead.
	 * The lists are shared with the adapter, so editing them and calling notifyDataSetChanged
	 * redraws the list.
	 */
	View.OnClickListener cleanSelectedListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(mProgramItems.size() == 0) {
				toastShort(NO_CACHE);
				return;
			}
			if (mSelectCleanItems.size() == 0) {
				toastShort(SELECT_APK);
			} else if (mSelectCleanItems.size() != mProgramItems.size()) {
				int size = mSelectCleanItems.size();
				for (int i = 0; i < size; i++) {
					cacheClear.cleanCache(mSelectCleanItems.get(i)
							.getPackageName());
				}
				mProgramItems.removeAll(mSelectCleanItems);
				mSelectCleanItems.clear();
				adapter.notifyDataSetChanged();
			} else {
				Log.v(TAG, "onClick clean all cache");
				CacheClear.cleanAllCache(mPm);
				mSelectCleanItems.clear();
				mProgramItems.clear();
				adapter.notifyDataSetChanged();
				toastShort(CLEAN_DONE);
			}
		}
	};

	private void toastShort(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Toggles between no rows and every row checked. The selection is refilled from mProgramItems,
	 * so it holds the same objects the adapter tests with contains.
	 */
	View.OnClickListener selectAllListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isSelectAll) {
				mSelectCleanItems.clear();
				isSelectAll = false;
			} else {
				mSelectCleanItems.clear();
				mSelectCleanItems.addAll(mProgramItems);
				isSelectAll = true;
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Built without a Looper argument, so it is bound to the thread that creates the activity and
	 * handles its messages there one at a time; size replies from the observer are funneled
	 * through it.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_PKG_SIZE:
				refreshSizeInfo(msg);
				break;
			default:
				break;
			}
		}

		// A package with cache above zero is looked up again to build a row, with its size
		// formatted for display and added to the total. A package that can no longer be found, or
		// whose row comes back null, is skipped. Every reply, with or without cache, increments
		// count. The last one wakes the load step waiting on mloadDataTask: with 3 packages, the
		// third reply makes count 3, equal to allSize.
		private void refreshSizeInfo(Message msg) {
			PackageStats pStats = msg.getData().getParcelable(ATTR_PACKAGE_STATS);
			Log.v(TAG,"pStats name = " + pStats.packageName);
			if (pStats.cacheSize > 0) {

				Log.v(TAG,"refreshSizeInfo pStats name = " + pStats.packageName );
				Log.v(TAG,"refreshSizeInfo pStats cachesize = " + pStats.cacheSize );
				Log.v(TAG,"refreshSizeInfo pStats codesize = " + pStats.codeSize );
				Log.v(TAG,"refreshSizeInfo pStats datasize = " + pStats.dataSize );
				
				PackageInfo packageInfo;
				try {
					packageInfo = mPm.getPackageInfo(pStats.packageName, 0);

					ProgramItem pi = MyPkgManagerUtil.getProgramItemFromPackageInfo(packageInfo, mPm);

					if (null != pi) {
						pi.setCacheSize(Formater
								.formatFileSize(pStats.cacheSize));
						totalCacheSize += pStats.cacheSize;
						mProgramItems.add(pi);
					}

				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			count++;
			if (count == allSize) {
				synchronized (mloadDataTask) {
					mloadDataTask.notify();
				}
			}
			Log.v(TAG,"pStats allsize = " + allSize + ", count = " + count);
		}
	};

	private void initItemList() {
		// A scan still waiting for its size callbacks fills the list when they arrive; a second
		// scan would take over its counters and lock.
		if (mloadDataTask != null && mloadDataTask.getStatus() != AsyncTask.Status.FINISHED) {
			return;
		}
		// New lists, so the adapter still attached keeps the rows it shows until the new one is set.
		mProgramItems = new ArrayList<ProgramItem>();
		mSelectCleanItems = new ArrayList<ProgramItem>();
		isSelectAll = false;

		// Callbacks for the load task: a loading dialog while scanning, the scan itself, and
		// showing the result.
		LoadDataTask.LoadDataListener l = new LoadDataTask.LoadDataListener() {

			Dialog dialog;

			@Override
			public void onLoadDataBegin() {
				dialog = new Dialog(CacheCleanerActivity.this,R.style.LoadingDialog);
				dialog.setContentView(R.layout.dialog_loading);
				dialog.show();
			}

			@Override
			public void onLoadDataCompleted(List<ProgramItem> result) {
				dialog.dismiss();
				// allSize counts packages asked, not rows shown; with 40 apps scanned and 5 having
				// cache, the text shows 40 and the sum of those 5 sizes.
				appNumTextView.setText("Scanned " + allSize + " app(s), total "
						+ Formater.formatFileSize(totalCacheSize));
				// The adapter is built only here, on the list objects the activity holds, so later
				// edits to mProgramItems and mSelectCleanItems show up in it.
				adapter = new ListViewAdapter(mProgramItems, mSelectCleanItems);
				mListView.setAdapter(adapter);
			}

			@Override
			public List<ProgramItem> doInLoading(Void... params) {
				initData();
				// Blocks the background task until refreshSizeInfo calls notify after the last
				// size callback; the loop also ends a wait for callbacks that all came before it.
				// The result is returned as null because the lists are filled directly.
				synchronized (mloadDataTask) {
					try {
						// With no launcher packages allSize is 0, so the loop is skipped and the
						// dialog closes at once.
						while (count < allSize) {
							mloadDataTask.wait();
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}
			}
		};

		loadData(l);
	}

	/**
	 * A fresh LoadDataTask is made each time because an AsyncTask can run only once; the same
	 * object is the lock the handler notifies.
	 */
	private void loadData(LoadDataTask.LoadDataListener l) {
		mloadDataTask = new LoadDataTask(l);
		mloadDataTask.execute();
	}

	/**
	 * Looks up getPackageSizeInfo on the PackageManager object by reflection and passes an
	 * observer whose reply is copied into a GET_PKG_SIZE message. The observer is called over IPC,
	 * so the reply is handed to mHandler and rows are built on the handler's thread.
	 */
	private void getCacheSize(String pName) {
		try {
			Method getPackageSizeInfo = mPm.getClass()
					.getMethod("getPackageSizeInfo", String.class,
							IPackageStatsObserver.class);

			getPackageSizeInfo.invoke(mPm, pName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats,
						boolean succeeded) throws RemoteException {
					String tag = "getPackageSizeInfo";

					if (pStats.cacheSize > 0) {
						Log.v(tag,"packageName=" + pStats.packageName);
						Log.v(tag,"casheSize=" + pStats.cacheSize);
						Log.v(tag,"codeSize=" + pStats.codeSize);
					}

					Message msg = mHandler.obtainMessage(GET_PKG_SIZE);
					Bundle data = new Bundle();
					data.putParcelable(ATTR_PACKAGE_STATS, pStats);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			});
			// Returning here keeps the fallback below for failed reflection only; a successful
			// request answers through the observer.
			return;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		// No callback comes for a size that could not be asked, so the package is answered here
		// with empty stats and still counts toward completion.
		Message msg = mHandler.obtainMessage(GET_PKG_SIZE);
		Bundle data = new Bundle();
		data.putParcelable(ATTR_PACKAGE_STATS, new PackageStats(pName));
		msg.setData(data);
		mHandler.sendMessage(msg);
	}

	// To show all cache items with sizes
	private class ListViewAdapter extends BaseAdapter {

		/**
		 * The same list objects handed in at construction, so selection and cleaning done by the
		 * activity reach these rows.
		 */
		private List<ProgramItem> mProgramItems;
		private List<ProgramItem> mSelectCleanItems;

		public ListViewAdapter(List<ProgramItem> items,
				List<ProgramItem> selectItems) {
			mProgramItems = items;
			mSelectCleanItems = selectItems;
		}

		public int getCount() {
			return mProgramItems.size();
		}

		/**
		 * Returns the position, not the ProgramItem; rows are read from mProgramItems by position
		 * instead.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a row and its holder only when no recycled view is offered. Every call then
		 * rebinds icon, label, cache text and check box, since a recycled view still shows an
		 * earlier row.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.unistall_app_list_view, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.app_icon_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.app_name_text);
				holder.about = (TextView) convertView
						.findViewById(R.id.app_about_text);
				holder.select = (ImageView) convertView
						.findViewById(R.id.app_function_image);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();

			ProgramItem pi = mProgramItems.get(position);

			holder.icon.setBackgroundDrawable(pi.getIcon());
			holder.name.setText(pi.getLabel());
			holder.about.setText("Cache:" + pi.getCacheSize());

			if (mSelectCleanItems.contains(pi)) {
				holder.select.setBackgroundResource(R.drawable.check_box_selected);
			} else {
				holder.select.setBackgroundResource(R.drawable.check_box_empty);
			}

			return convertView;
		}

		/**
		 * Toggles one row's selection and sets its check box image on the clicked view at once;
		 * the caller also asks for a full redraw.
		 */
		public void clickItem(int position, View v) {
			ProgramItem pi = mProgramItems.get(position);

			ImageView select = (ImageView) v
					.findViewById(R.id.app_function_image);

			if (mSelectCleanItems.contains(pi)) {
				mSelectCleanItems.remove(pi);
				select.setBackgroundResource(R.drawable.check_box_empty);
			} else {
				mSelectCleanItems.add(pi);
				select.setBackgroundResource(R.drawable.check_box_selected);
			}
		}

		private static class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView about;
			public ImageView select;
		}

	}

	/**
	 * Finds the views and wires the listeners; runs once from onCreate, before any adapter exists.
	 */
	private void initUI() {
		mListView = (ListView) findViewById(R.id.cache_cleaner_list_view);
		appNumTextView = (TextView) findViewById(R.id.cache_cleaner_app_num);
		cleanSelectedText = (TextView) findViewById(R.id.cache_cleaner_clean_selected_text);
		selectAllImageView = (ImageView) findViewById(R.id.cache_cleaner_select_all_imageview);

		// a transparent cache colour hint for the list
		mListView.setCacheColorHint(Color.TRANSPARENT);

		mListView.setOnItemClickListener(mItemListener);
		cleanSelectedText.setOnClickListener(cleanSelectedListener);
		selectAllImageView.setOnClickListener(selectAllListener);
	}

	/**
	 * isSelectAll is updated from the state the click is leaving: unchecking any row ends
	 * select-all, and checking the last unchecked row starts it. With 3 rows and 2 checked,
	 * clicking the third gives 3 == 2 + 1, so it becomes true. The adapter used is the one
	 * attached to the list, built by the latest finished scan.
	 */
	AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			ListViewAdapter adapter = getListViewAdapter();
			ProgramItem pi = mProgramItems.get(position);
			if(mSelectCleanItems.contains(pi)) {
				if(isSelectAll) {
					isSelectAll = false;
				}
			} else {
				if(!isSelectAll && mProgramItems.size() > 0 
						&& mProgramItems.size() == mSelectCleanItems.size() + 1) {
					isSelectAll = true;
				}
			}
			
			adapter.clickItem(position, v);
			adapter.notifyDataSetChanged();
			
		}
	};

	private ListViewAdapter getListViewAdapter() {
		return (ListViewAdapter) mListView.getAdapter();
	}

	/**
	 * Rescans on every resume, so sizes reflect caches changed while away; initItemList leaves a
	 * scan still running alone.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		initItemList();

	}

}
