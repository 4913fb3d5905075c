/*
 * Lists program items loaded through LoadDataTask, lets the user tick some of them, and installs
 * or deletes the ticked ones through AppInstallAndDel. Every onResume starts a new load: the
 * listener shows a loading dialog, creates AppInstallAndDel, then takes its program items and
 * attaches a fresh ListViewAdapter. The activity and the adapter share the same two lists,
 * mProgramItems for all rows and mBackupItems for the ticked rows, so changes made on either side
 * appear after notifyDataSetChanged. isSelectAll tracks whether every row is ticked, and the click
 * handlers keep it up to date.
 */
package com.app.manager.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.Toast;

import com.app.manager.core.AppInstallAndDel;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.ui.dialogs.MoboAlertDialog;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Description: 应用程序管理器
 * </p>
 */
public class AppManagerItemActivity extends BaseActivity {

    /** application tag, for DDMS log. */
    private static final String TAG = AppManagerItemActivity.class.getSimpleName();

    /** the layout inflater. */
    private LayoutInflater layoutInflater;

    /** Package manager. */
    private PackageManager mPm;

    /** The select all tag. */
    private boolean isSelectAll = false;

    /** Backup list data. */
    private List<ProgramItem> mBackupItems;

    /** Select all button. */
    private ImageView selectAllImageView;

    /** Application list item. */
    private List<ProgramItem> mProgramItems;

    /** Application list. */
    private ListView mListView;

    /** Data adapter. */
    private ListViewAdapter adapter;

    /** Load data task. */
    private LoadDataTask mloadDataTask;
    
    /** Application num text view. */
    private TextView mAppNumView;
    
    /** install apk. */
    private AppInstallAndDel appInstallAndDel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_manager_item_activity);

        initUI();

        // The ListViewAdapter inflates rows with it in getView; it must be set before any adapter
        // is attached.
        layoutInflater = LayoutInflater.from(this);
        mPm = getPackageManager();

        mBackupItems = new ArrayList<ProgramItem>();
    }

    /** Button to install apk. */
    private TextView installText;

    /** Button to delete apk. */
    private TextView deleteText;

    /**
     * Init layout and widget.
     */
    private void initUI() {

        // These views must exist before the listeners below are attached, so initUI has to run
        // after setContentView.
        installText = (TextView) findViewById(R.id.app_manager_item_install_text);
        deleteText = (TextView) findViewById(R.id.app_manager_item_delete_text);
        mListView = (ListView) findViewById(R.id.app_manager_item_list_view);
        selectAllImageView = (ImageView) findViewById(R.id.app_manager_item_select_all);
        mAppNumView = (TextView) findViewById(R.id.app_manager_app_num);
        
        // A transparent cache color hint keeps the list from painting a solid background while scrolling.
        mListView.setCacheColorHint(Color.TRANSPARENT);

        mListView.setOnItemClickListener(mItemListener);

        installText.setOnClickListener(installListener);
        deleteText.setOnClickListener(deleteListener);
        selectAllImageView.setOnClickListener(selectAllListener);
    }

    /** Define the install listener. */
    View.OnClickListener installListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // appInstallAndDel is only assigned in doInLoading, so installing relies on a load
            // having run, which onResume starts.
            if (mBackupItems.size() == 0) {
            	toastShort(SELECT_APK);
            } else {
                // install apks. 
                for (int i = 0; i < mBackupItems.size(); i++) {
                    Log.v(TAG, "sourceDir = " + mBackupItems.get(i).getSourceDir());                    
                    appInstallAndDel.installPackage(getApplicationContext(), mBackupItems.get(i).getSourceDir());
                }
            }
        }
    };

    /**
     * size is the selection count taken when the confirm dialog opened; it is used only for the
     * toast text, while the loop works on the current mBackupItems.
     */
    private void deleteApks(int size) {
        // delete the selected apks
        for (int i = 0; i < mBackupItems.size(); i++) {
            Log.v(TAG, "sourceDir = " + mBackupItems.get(i).getSourceDir());
            appInstallAndDel.deletePackage(mBackupItems.get(i).getSourceDir());
        }
        // The deleted items must be removed from the shown list before the selection is cleared;
        // if the order were reversed, removeAll would receive an empty list and the rows would
        // stay.
        mProgramItems.removeAll(mBackupItems);
        mBackupItems.clear();
        adapter.notifyDataSetChanged();

        updateAppNumUI();

        // For example, size 3 gives "Delete 3 Apps." and size 1 gives "Delete 1 App.".
        String tip;
        if (size > 1) {
            tip = "Delete " + size + " Apps.";
        } else {
            tip = "Delete 1 App.";
        }
        toastShort(tip); 
    }
    /** Define the delete listener. */
    View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	// The count is captured as a final local so that the dialog callback can report it
        	// later.
        	final int size = mBackupItems.size();
        	if (size == 0) {
        		toastShort(SELECT_APK); 
        	} else {
        		MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(AppManagerItemActivity.this);
        		builder.setIcon(getResources().getDrawable(R.drawable.dlg_icon_warning));
        		builder.setTitle(getText(R.string.delete));
        		builder.setMessage(getText(R.string.delete_apk_msg));
        		builder.setPositiveButton(getText(R.string.ok),
        				new DialogInterface.OnClickListener() {
        					@Override
        					public void onClick(DialogInterface dialog, int which) {
        						deleteApks(size);
        					}
        				});
        		// A null listener on the negative button just closes the dialog, leaving the
        		// selection unchanged.
        		builder.setNegativeButton(getText(R.string.cancel), null);
        		builder.create().show();
        	}
        }
    };

    private void toastShort(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
    
    private static final String SELECT_APK = "Please select APK(s) first.";

    /** Define the selectAllListener. */
    View.OnClickListener selectAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Toggles between no rows and all rows ticked; mBackupItems is refilled from
            // mProgramItems, so its order follows the list order.
            if (isSelectAll) {
                mBackupItems.clear();                
                isSelectAll = false;
            } else {
                mBackupItems.clear();
                mBackupItems.addAll(mProgramItems);
                isSelectAll = true;
            }
            adapter.notifyDataSetChanged();
        }
    };

    /** Define the item click listener. */
    AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            ListViewAdapter adapter = getListViewAdapter();
            ProgramItem pi = mProgramItems.get(position);
            // isSelectAll is changed before clickItem toggles the row, so this check sees the
            // selection as it was before the click. A ticked row is about to be unticked, so the
            // list can no longer be fully selected.
            if (existedInList(mBackupItems, pi)) {
                if (isSelectAll) {
                    isSelectAll = false;
                }
            } else {
                // If this click ticks the last unticked row, every row becomes selected; for
                // example, with 3 rows and 2 ticked, 3 == 2 + 1 sets the flag.
                if (!isSelectAll && mProgramItems.size() > 0
                        && mProgramItems.size() == mBackupItems.size() + 1) {
                    isSelectAll = true;
                }
            }

            adapter.clickItem(position, view);
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * The LoadDataTask is built around the listener and started; pm is not passed on.
     */
    private void loadData(PackageManager pm, LoadDataTask.LoadDataListener l) {
        mloadDataTask = new LoadDataTask(l);
        mloadDataTask.execute();
    }

    private void updateAppNumUI() {
        String text = "Scanned ";
        int number = mProgramItems.size();
        // Zero or one item gives the singular form, e.g. "Scanned 1 APK", and 5 items give
        // "Scanned 5 APKs".
        if (1 >= number) {
            // singular or plural label
            text += number + " APK";
        } else {
            text += number + " APKs";
        }
        mAppNumView.setText(text);
    }

    private void initListViewItems() {
        // Each reload starts with the select-all flag cleared.
        isSelectAll = false;
        LoadDataTask.LoadDataListener l = new LoadDataTask.LoadDataListener() {
            private Dialog dialog;

            @Override
            public void onLoadDataBegin() {
                dialog = new Dialog(AppManagerItemActivity.this, R.style.LoadingDialog);
                dialog.setContentView(R.layout.dialog_loading);
                dialog.show();
            }
            
            @Override
            public List<ProgramItem> doInLoading(Void... params) {
                // This is the only place appInstallAndDel is assigned; the install and delete
                // handlers depend on it.
                appInstallAndDel = new AppInstallAndDel(AppManagerItemActivity.this);
                return null;
            }

            @Override
            public void onLoadDataCompleted(List<ProgramItem> result) {
                // The row list comes from appInstallAndDel, not from result. The new adapter
                // receives the activity's own list objects, which is what keeps the two in step.
                mProgramItems = appInstallAndDel.getProgramItems();
                dialog.dismiss();
                adapter = new ListViewAdapter(AppManagerItemActivity.this, mProgramItems, mBackupItems);
                mListView.setAdapter(adapter);
                updateAppNumUI();
            }
        };
        loadData(mPm, l);
    }

    private ListViewAdapter getListViewAdapter() {
        // This is the adapter set on the list view, the same one stored in the field after a
        // load.
        return (ListViewAdapter) mListView.getAdapter();
    }

    /**
     * 判断列表中是否已有此程序项.
     * @param list 列表数据集
     * @param pi 需判断的ProgramItem对象
     * @return true 列表中已有此程序项<br>false 列表中没有此程序项
     */
    private static boolean existedInList(List<ProgramItem> list, ProgramItem pi) {
        // Items are matched by source directory, not by object identity, so two different
        // ProgramItem objects with the same path count as the same item. A null path never
        // matches.
        boolean existed = false;
        String path = pi.getSourceDir();
        if (path == null)
        {
            return existed;
        }
        // The loop has no early exit, so it scans the whole list; duplicates still produce true.
        for(ProgramItem pItem : list)
        {
            if (path.equals(pItem.getSourceDir()))
            {
                existed = true;
            }
        }
        return existed;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here means the list is rebuilt each time the activity returns to the
        // foreground, not only when it is first created.
        initListViewItems();
    }

    /**
     * Make to ListViewAdapter class to show and be selected.
     */
    private class ListViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<ProgramItem> mProgramItems;
        private List<ProgramItem> mBackupItems;

        /**
         * The Contructor. 
         * @param c View context
         * @param itemList Program item list.
         * @param selectedItems The selected item list.
         */
        public ListViewAdapter(Context c, List<ProgramItem> itemList, List<ProgramItem> selectedItems) {
            // The lists are stored by reference, not copied; the adapter sees the activity's
            // changes to them.
            mContext = c;
            mProgramItems = itemList;
            mBackupItems = selectedItems;
        }

        @Override
        public int getCount() {
            return mProgramItems.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position itself rather than a ProgramItem.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated only when there is no view to recycle. Its child views are
            // stored in a ViewHolder tag so that recycled rows skip findViewById.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.unistall_app_list_view, null);

                ViewHolder holder = new ViewHolder();

                holder.icon = (ImageView) convertView.findViewById(R.id.app_icon_image);
                holder.name = (TextView) convertView.findViewById(R.id.app_name_text);
                holder.about = (TextView) convertView.findViewById(R.id.app_about_text);
                holder.select = (ImageView) convertView.findViewById(R.id.app_function_image);
                holder.installed = (TextView) convertView.findViewById(R.id.installed_text);
                
                
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            ProgramItem pi = mProgramItems.get(position);

            holder.icon.setBackgroundDrawable(pi.getIcon());
            holder.name.setText(pi.getLabel());
            holder.about.setText(getAboutContent(pi));

            // Recycled rows can carry the previous row's state, so the checkbox and the installed
            // label are reset on every bind.
            if (existedInList(mBackupItems, pi)) {
				holder.select.setBackgroundResource(R.drawable.check_box_selected);
            } else {
				holder.select.setBackgroundResource(R.drawable.check_box_empty);
            }
            
            if (pi.isInstalled()) {
                holder.installed.setVisibility(View.VISIBLE);
            } else {
                holder.installed.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Toggles the item in the shared selection list and updates the clicked row's checkbox at
         * once, without waiting for a rebind.
         */
        public void clickItem(int position, View v) {
            ProgramItem pi = mProgramItems.get(position);
            ImageView select = (ImageView) v.findViewById(R.id.app_function_image);

            if (existedInList(mBackupItems, pi)) {
                mBackupItems.remove(pi);
				select.setBackgroundResource(R.drawable.check_box_empty);
            } else {
                mBackupItems.add(pi);
				select.setBackgroundResource(R.drawable.check_box_selected);
            }
        }

        /**
         * For example, version "1.2" gives "v1.2  " followed by the code size; with a null
         * version, the text starts with the two spaces.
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

        /**
         * Holds the views of a list row.
         */
        private static class ViewHolder {
            /** App's name textview.*/
            public TextView name;

            /** App's about text view.*/
            public TextView about;

            /** App icon image.*/
            public ImageView icon;

            /** App selected image.*/
            public ImageView select;

            /** The app install status label. */
            public TextView installed;
        }
    }
}
