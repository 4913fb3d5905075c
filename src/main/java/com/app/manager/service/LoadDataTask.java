/*
 * Runs a LoadDataListener through an AsyncTask. onLoadDataBegin runs on the main thread, then the
 * listener's doInLoading runs on a background thread, and its list comes back on the main thread.
 */
package com.app.manager.service;

import android.os.AsyncTask;

import com.app.manager.model.ProgramItem;

import java.util.List;

public class LoadDataTask extends AsyncTask<Void, Void, List<ProgramItem>> {

    private LoadDataListener mListener;  
    
    public LoadDataTask(LoadDataListener listener) {
	mListener = listener;
    }
    
    @Override
    protected void onPreExecute() {
	if (mListener != null) {
	    mListener.onLoadDataBegin();  
	}
    }

    @Override
    protected List<ProgramItem> doInBackground(Void... params) {
	// A listener is required here, because the loading work itself lives in doInLoading.
	return mListener.doInLoading(params);
    }
    
    @Override
    protected void onPostExecute(List<ProgramItem> result) {
	// A cancelled task never delivers its result.
	if (!isCancelled()) {
	    if (mListener != null) {
		mListener.onLoadDataCompleted(result); 
	    }
	}
    }
    
    public interface LoadDataListener {
	void onLoadDataBegin();
	List<ProgramItem> doInLoading(Void... params);
	void onLoadDataCompleted(List<ProgramItem> result);
    }

}
