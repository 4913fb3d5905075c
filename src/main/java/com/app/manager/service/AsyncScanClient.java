/*
 * Runs an app-health scan on a background AsyncTask and reports each finished step to a
 * TaskListener as a ListViewItem. The singleton client keeps one task in mTask, and excute cancels
 * a running task before it starts a new one. doInBackground asks AppScanSerivce for the startup,
 * backup, move, classify and lock states and measures cache use through cacheScan, publishing one
 * item after each step. cacheScan requests a size for each package through a PackageManager method
 * found by reflection. It then blocks on the shared static mSyncObject until every callback, or
 * failed request, has been counted.
 */
package com.app.manager.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.app.manager.ui.activities.AppScanActivity;
import com.app.manager.ui.activities.AppScanActivity.ListViewItem;
import com.app.manager.utils.Formater;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class AsyncScanClient {
    
    static final String TAG = AsyncScanClient.class.getSimpleName();
    
    /**
     * Holds the last task started by excute; it is cleared only when abortScanDataTask cancels it
     * while running.
     */
    private ScanDataTask mTask;
    
    private static AsyncScanClient sInstance;
    
    /**
     * Created lazily on the first call and then reused, so every caller shares the same mTask.
     */
    public static AsyncScanClient getInstance() {
	   if (sInstance == null) {
	       sInstance = new AsyncScanClient();
	   }
	   return sInstance;
    }

    /**
     * Only a task in the RUNNING state is cancelled; a pending or finished task stays in mTask
     * until excute replaces it. cancel(true) may interrupt the worker thread, which ends any wait
     * in cacheScan early.
     */
    public void abortScanDataTask() {
        if (mTask != null) {
            if (mTask.getStatus() == AsyncTask.Status.RUNNING) {
                mTask.cancel(true);
                mTask = null;
            }
           
        }
    }
    
    /**
     * A scan that was still running is cancelled here, so its listener hears onCancel instead of
     * onTaskCompleted.
     */
    public void excute(Context context, PackageManager pm, TaskListener listener) {
	abortScanDataTask();
	mTask = new ScanDataTask(context, pm, listener);
	mTask.execute();
    }
    
    public static interface TaskListener {
	public void onTaskBegin();
	public void onTaskProgress(ListViewItem item, int type, int progress, int total);
	public void onTaskCompleted();
	public void onCancel();
    }
    
    public static class ScanDataTask extends AsyncTask<Void, Object, Void> {
	
	/**
	 * count and allSize track answered versus requested cache lookups in cacheScan, and
	 * totalCacheSize sums the cache bytes they report.
	 */
	int count = 0;
	int allSize = 0;
	long totalCacheSize = 0;
	private PackageManager mPm;
	private TaskListener mTaskListener;
	private Context mContext;
	
	public ScanDataTask(Context context, PackageManager pm, TaskListener listener) {
	    mPm = pm;
	    mTaskListener = listener;
	    mContext = context;
	}
	
	@Override
	protected void onPreExecute() {
	    Log.d("AsnycClient", "onPreExecute");
	    if (mTaskListener != null) {
		mTaskListener.onTaskBegin();
	    }
	}

	@Override
	protected Void doInBackground(Void... params) {
	    Log.d("AsnycClient", "doInBackground");
	    
	    // Incremented before each of the eight publishProgress calls, so the listener sees 1 to 8,
	    // matching the total of 8 passed in onProgressUpdate.
	    int progress = 0;
	    
	    ListViewItem optmItem = new ListViewItem();
	    optmItem.text = AppScanActivity.FLAG_OPTIMIZATION;
	    int type = AppScanActivity.FLAG_FORBID;
	    // Each publish sends item, type and progress in that order, and onProgressUpdate casts
	    // them back by position, so the order must not change.
	    publishProgress(optmItem, type, ++progress);


	    type = AppScanActivity.FLAG_CLEAN;
	    // This local count is separate from the field that cacheScan uses. AppScanSerivce.init
	    // must have run before this point, or getInstance throws.
	    int count = AppScanSerivce.getInstance().getStartupAppCount();
	    ListViewItem forbidItem = new ListViewItem();
	    forbidItem.green = count == 0;
	    forbidItem.buttonTitle = mContext.getString(R.string.forbid);
	    // Zero and one share the fixed singular text; two or more use the plural string resource.
	    if (count < 2)
		forbidItem.text = count + " " + "app startup.";
	    else
		forbidItem.text =  count + " " + mContext.getString(R.string.apps_startup);
	    publishProgress(forbidItem, type, ++progress);
	    
	    type = -1;
	    ListViewItem cleanItem = new ListViewItem();
	    // Blocks this background thread until all cache sizes are in, so totalCacheSize is
	    // complete before the clean item is built.
	    cacheScan();

	    if (totalCacheSize > 0) {
		cleanItem.green = false;
	    } else {
		cleanItem.green = true;
	    }
	    cleanItem.buttonTitle = mContext.getString(R.string.clean);
	    cleanItem.text = Formater.formatFileSize(totalCacheSize) + " " + mContext.getString(R.string.cache_found);
	    publishProgress(cleanItem, type, ++progress);
	    
	    
            type = AppScanActivity.FLAG_BACKUP;
	    ListViewItem secureItem = new ListViewItem();
	    secureItem.text = AppScanActivity.FLAG_APPS_SCAN;
	    publishProgress(secureItem, type, ++progress);
	    
	    type = AppScanActivity.FLAG_MOVE;
	    final boolean flag = AppScanSerivce.getInstance().isBackup();
	    ListViewItem backupItem = new ListViewItem();
	    backupItem.green = flag;
	    backupItem.buttonTitle = mContext.getString(R.string.backup);
	    if (flag) {
		backupItem.text = mContext.getString(R.string.apk_backup);
	    } else {
		backupItem.text = mContext.getString(R.string.apk_not_backup);
	    }
	    publishProgress(backupItem, type, ++progress);
	    
	    type = AppScanActivity.FLAG_CLASSFILY;
	    // A count of zero turns the item green; for example, 3 gives "Move 3 scanned apps to SD
	    // card."
	    int moveCount = AppScanSerivce.getInstance().appToSDs();
	    ListViewItem moveItem = new ListViewItem();
	    if(moveCount > 0) {
		moveItem.green = false;
	    } else {
		moveItem.green = true;
	    }
	    moveItem.buttonTitle = mContext.getString(R.string.move);
	    if (moveCount < 2) {
		moveItem.text = "Move " + moveCount + " scanned app to SD card.";
	    } else {
		moveItem.text = "Move " + moveCount + " scanned apps to SD card.";
	    }
	    publishProgress(moveItem, type, ++progress);
	    
	    
	    type = AppScanActivity.FLAG_LOCK;
	    final boolean isClassified = AppScanSerivce.getInstance().isClassified();
	    ListViewItem classItem = new ListViewItem();
	    classItem.green = isClassified;
	    classItem.buttonTitle = mContext.getString(R.string.classify);
	    if (isClassified) {
		classItem.text = mContext.getString(R.string.apps_classified);
	    } else {
		classItem.text = mContext.getString(R.string.apps_unclassified);
	    }
	    publishProgress(classItem, type, ++progress);
	    
	    type = -2;
	    final boolean isLocked = AppScanSerivce.getInstance().isAppLock();
	    ListViewItem lockItem = new ListViewItem();
	    lockItem.green = isLocked;
	    lockItem.buttonTitle = mContext.getString(R.string.lock);
	    if (isLocked) {
		lockItem.text = mContext.getString(R.string.app_lock_protect);
	    } else {
		lockItem.text = mContext.getString(R.string.app_lock_unprotect);
	    }
	    publishProgress(lockItem, type, ++progress);
	    
	    return null;
	}
	
	@Override
	protected void onProgressUpdate(Object... values) {
	    // Runs on the main thread with the values from publishProgress, which are item, type and
	    // progress.
	    ListViewItem listViewItem= (ListViewItem) values[0];
	    int type = (Integer) values[1];
	    int progress = (Integer) values[2];
	    if (mTaskListener != null) {
		mTaskListener.onTaskProgress(listViewItem, type, progress, 8);
	    }
	}
	
	@Override
	protected void onPostExecute(Void result) {
	    // A cancelled task reports through onCancelled instead, so completion is skipped here.
	    if (!this.isCancelled()) {
		if (mTaskListener != null) {
		    mTaskListener.onTaskCompleted();
		}
	    }
	}
	
	@Override
	protected void onCancelled() {
	    Log.d("AsnycClient", "onCancelled");
	    if (mTaskListener != null) {
		mTaskListener.onCancel();
	    }
	}
	
	private void cacheScan() {
	    Intent main = new Intent(Intent.ACTION_MAIN);
	    main.addCategory(Intent.CATEGORY_LAUNCHER);
	    // Only packages with a launcher activity are measured, so apps without one add nothing to
	    // the cache total.
	    List<ResolveInfo> resolveInfoList = mPm.queryIntentActivities(main, 0);
	    // A package with several launcher activities is asked and counted once.
	    List<String> packageNames = new ArrayList<String>();
	    for (ResolveInfo reInfo : resolveInfoList) {
		if (!packageNames.contains(reInfo.activityInfo.packageName)) {
		    packageNames.add(reInfo.activityInfo.packageName);
		}
	    }
	    // Reset before any request goes out, so this run counts its answers from zero.
	    allSize = packageNames.size();
	    count = 0;
	    totalCacheSize = 0;
	    for (int i = 0; i < allSize; i++) {
		String packageName = packageNames.get(i);
		getCacheSize(packageName);
		Log.v("cacheScan",packageName);
	    }
	    // wait until every size callback has reported back
	    synchronized (mSyncObject) {
		try {
		    // Testing count in a loop covers an allSize of 0, where there is no wait at all, and
		    // any wakeup before every answer is in; the callbacks notify only when count reaches
		    // allSize.
		    while (count < allSize) {
		        mSyncObject.wait();
		    }
	        } catch (InterruptedException e) {
	            e.printStackTrace();
	        }
	    }
	    
	}

	private void getCacheSize(String packageName) {
	    try {
	        // getPackageSizeInfo is looked up on the runtime PackageManager class; if it is
	        // absent, the catch blocks below let the package count as answered.
	        Method getPackageSizeInfo = mPm.getClass().getMethod("getPackageSizeInfo",  
	                        String.class, IPackageStatsObserver.class);  
	        getPackageSizeInfo.invoke(mPm, packageName,  
                        new IPackageStatsObserver.Stub() {  
                @Override  
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {  
                    // A package whose stats report no cache still counts toward allSize but adds
                    // nothing to the total.
                    if(pStats.cacheSize > 0) {  
                	synchronized (mSyncObject) {
                	    totalCacheSize += pStats.cacheSize;
                	}
                	Log.v(TAG, "[getPackageSizeInfo]packageName=" + pStats.packageName);
                	Log.v(TAG, "[getPackageSizeInfo]casheSize=" + pStats.cacheSize);
                	Log.v(TAG, "[getPackageSizeInfo]codeSize=" + pStats.codeSize);
                    }
                    synchronized (mSyncObject) {
                        count++;
                        // Notifies once, when the last expected answer arrives; for example, with
                        // allSize 5 the fifth callback wakes cacheScan.
                        if (count == allSize) {
            		    mSyncObject.notify();
                        }
                    }
                }  
	          
	        });  
	        // A request that was made returns here and skips the failure count below, because its
	        // callback does the counting instead.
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
	    // No callback comes for a size that could not be asked, so the package counts as answered.
	    synchronized (mSyncObject) {
	        count++;
	    }
	}

	
    }
    
    /**
     * A static lock shared by every ScanDataTask and by the size callbacks they register.
     */
    static Object mSyncObject = new Object();
}
