/*
 * Lists the installed apps that the package utility returns for the ignore-system query, minus
 * this app, and opens an app's details screen when a row is tapped. onCreate caches the package
 * manager and inflater and wires up the list view, and every onResume then starts a fresh
 * LoadDataTask. The task's listener shows a loading dialog, receives the items, removes this app's
 * own entry, binds a new ListViewAdapter and writes the count. The adapter and the click handler
 * share the same mItemList, so a tapped position indexes exactly the item shown in that row.
 */
package com.app.manager.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.core.AppToSD;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;
import com.easy.app.manager.R;

import java.util.List;

/**
 * 卸载管理界面
 */
public class UnistallActivity extends BaseActivity {
	private static final String TAG = UnistallActivity.class.getSimpleName();
	private PackageManager mPackageManager;

	private ListView mListView;
	private TextView mAppNum; //app数量文本
	/**
	 * The ListViewAdapter inflates rows with it. It is set in onCreate, so onCreate must run
	 * before any getView.
	 */
	private LayoutInflater mLayoutInflater;
	private LoadDataTask mloadDataTask;
	/**
	 * Null until the first load completes, and each load replaces it; the adapter is handed this
	 * same list, so row positions and list indices agree.
	 */
	private List<ProgramItem> mItemList;
	private AppToSD mAppToSD;
	/**
	 * Prefix of the count label; with 12 items the label reads "User Apps (12)".
	 */
	private static final String INFO = "User Apps (";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unistall_activity);
		mPackageManager = getPackageManager();
		mLayoutInflater = LayoutInflater.from(this);
		mAppToSD = new AppToSD(this);
		// Runs after setContentView, since initUI looks its views up in that layout.
		initUI();
	}
	
	private void initUI() {
		mListView = (ListView) findViewById(R.id.unistaller_list_view);
		mAppNum = (TextView) findViewById(R.id.unistall_app_num);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(mItemListener);
		mListView.setFocusable(true);
	}
	
	/**
	 * Called from onResume, so the list is rebuilt every time the screen comes back to the front,
	 * picking up apps added or removed meanwhile.
	 */
	private void initItemList() {
		LoadDataTask.LoadDataListener l = new LoadDataTask.LoadDataListener() {
			// Created in onLoadDataBegin and dismissed in onLoadDataCompleted, so begin must fire
			// before completed.
			Dialog dialog;
			@Override
			public void onLoadDataBegin() {
				dialog = new Dialog(UnistallActivity.this, R.style.LoadingDialog);
				dialog.setContentView(R.layout.dialog_loading);
				dialog.show();
			}

			@Override
			public void onLoadDataCompleted(List<ProgramItem> result) {
				dialog.dismiss();
				mItemList = result;
				// Runs before the adapter and the label are set, so neither of them counts this
				// app.
				removeSelf();
				mListView.setAdapter(new ListViewAdapter(UnistallActivity.this, mItemList, mPackageManager));
				mAppNum.setText(INFO + mItemList.size() + ")");
			}

			@Override
			public List<ProgramItem> doInLoading(Void... params) {
				return MyPkgManagerUtil.getIgnoreSystemInstalledProgramItems(mPackageManager);
			}		
			
			// Drops this app itself from the list
			private void removeSelf() {
				String packageName = getApplicationContext().getPackageName();
				int size = mItemList.size();
				for (int i = 0; i < size; i++) {
					if (packageName.equals(mItemList.get(i).getPackageName())) {
						mItemList.remove(i);
						// Stopping here matters: size was read before the removal, so looping on
						// would read one index past the end.
						break;
					}
				}
			}
		};

		loadData(l);
	}	
	
	private class ListViewAdapter extends BaseAdapter {
		private List<ProgramItem> mProgramItems;
		private Context mContext;
		private AppToSD mAppToSD;
		private PackageManager mPm;
		
		public ListViewAdapter(Context c,List<ProgramItem> itemList, PackageManager mPm) {
			this.mContext = c;
			this.mProgramItems = itemList;
			this.mAppToSD = new AppToSD(mContext);
			this.mPm = mPm;
		}
		
		@Override
		public int getCount() {
			return mProgramItems.size();
		}

		/**
		 * Returns the position itself, not the ProgramItem; the click handler reads mItemList
		 * directly instead.
		 */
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
			ViewHolder vh = null;
			// Inflates and looks up child views only for a fresh row; recycled rows reuse the
			// ViewHolder kept in their tag.
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.unistall_app_list_view, null);
				vh = new ViewHolder();
				vh.icon = (ImageView)convertView.findViewById(R.id.app_icon_image);
				vh.name = (TextView)convertView.findViewById(R.id.app_name_text);
				vh.about = (TextView)convertView.findViewById(R.id.app_about_text);
				vh.function = (ImageView)convertView.findViewById(R.id.app_function_image);
				
				convertView.setTag(vh);
			}
			vh = (ViewHolder)convertView.getTag();
			ProgramItem pi = mProgramItems.get(position);
			vh.icon.setBackgroundDrawable(pi.getIcon());
			vh.name.setText(pi.getLabel());

			vh.about.setText(getAboutContent(pi));
			
			vh.function.setBackgroundResource(R.drawable.ic_uninstaller_pressed);
			
			return convertView;
		}
		
		/**
		 * With version "2.1" and a code size shown as 340, this gives "v2.1  340"; a null version
		 * leaves just the two spaces and the size.
		 */
		private String getAboutContent(ProgramItem pi) {
			String content = "";
			String version = pi.getVersionName();
			if (version != null) {
				content += "v" + version;
			}
			
			content += "  " + pi.getCodeSize();
			return content;
		}
		
		private static class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView about;
			public ImageView function;
		}		
	}
	
	AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Log.v(TAG, "onItemClick");
			// The position comes from the adapter, whose list is this same mItemList.
			ProgramItem pi = mItemList.get(position);
			if (pi != null) {
				mAppToSD.installedAppDetails(pi.getPackageName());
			}
		}		
	};
	
   /**
    * Each call builds a new task; mloadDataTask keeps only the latest one.
    */
   private void loadData(LoadDataTask.LoadDataListener l) {
        mloadDataTask = new LoadDataTask(l);
        mloadDataTask.execute();
    }
   

    @Override
    protected void onResume() {
    	super.onResume();
    	initItemList();
    }
    
}
