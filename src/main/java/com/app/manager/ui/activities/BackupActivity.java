/*
 * Lets the user pick non-system apps and back them up to the SD card. onCreate loads the app list
 * once through a LoadDataTask. The selection lives in mBackupItems, which the activity shares by
 * reference with the adapter: click handlers change it and the adapter redraws from it.
 * isSelectAll tracks whether every app is selected and is kept in step by row clicks and the
 * select-all button. The backup button runs Backup.backupApps in a second LoadDataTask and
 * disables the controls while it runs. Afterwards it drops the selected apps from the list and
 * compares the returned count with the selection size.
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
import android.widget.Toast;

import com.app.manager.core.Backup;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.utils.DisplayManager;
import com.app.manager.utils.MyPkgManagerUtil;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class BackupActivity extends BaseActivity {

    private static final String TAG = BackupActivity.class.getSimpleName();
    private static final String BACKUP_FAILED_NO_SD = "Backup failed. No SD card inserted.";
    private static final String INFO = "Existing APK (";
    private static final String BACKUP_TIP = "Please do not exit the process, otherwise backup will be interrupted.";
    private static final String BACKUP_FAILED = "Backup failed.";
    private static final String BACKUP_COMPLETED = "Backup Completed! You can find them under the path /sdcard/EasyAppManager/Backup";
    private ListView mListView;
    private PackageManager mPackageManager;

    private List<ProgramItem> mProgramItems;
    private List<ProgramItem> mBackupItems;
    private TextView mAppNumTextView;
    private Backup mBackup;
    private LayoutInflater layoutInflater;
    private LoadDataTask mLoadDataTask;
    private ListViewAdapter adapter;
    /**
     * Decides which way the select-all button toggles; row clicks update it so it matches the real
     * selection.
     */
    private boolean isSelectAll;
    private ImageView mSelectAllImageView;
    private TextView mBackupSelectedText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.backup_activity);
        mPackageManager = getPackageManager();
        mBackup = new Backup(mPackageManager);
        mBackupItems = new ArrayList<ProgramItem>();
        layoutInflater = LayoutInflater.from(this);
        initUI();
        initItemList();
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.backup_listView);
        mAppNumTextView = (TextView) findViewById(R.id.backup_app_num);
        mBackupSelectedText = (TextView) findViewById(R.id.backup_backup_selected_text);
        mSelectAllImageView = (ImageView) findViewById(R.id.backup_select_all_button);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setOnItemClickListener(mItemListener);
        mBackupSelectedText.setOnClickListener(backupSelectedListener);
        mSelectAllImageView.setOnClickListener(selectAllListener);
    }

    View.OnClickListener backupSelectedListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Without an SD card no backup is attempted at all.
            if (!MyPkgManagerUtil.isSdPresent()) {
                toastLong(BACKUP_FAILED_NO_SD);
            } else {
                int size = mBackupItems.size();
                // An empty selection never starts the task.
                if (size > 0) {
                    toastLong(BACKUP_TIP);
                    loadData(backupAllTask);
                } else {
                    toastShort("You didn't choose any Apps to backup.");
                }
            }
        }
    };
    LoadDataTask.LoadDataListener backupAllTask = new LoadDataTask.LoadDataListener() {
        // Holds the value returned by backupApps from doInLoading until onLoadDataCompleted reads
        // it. It is -1 until the first backup finishes, and one listener instance serves every
        // backup.
        private int backupSize = -1; //成功备份的应用的数量
        @Override
        public void onLoadDataBegin() {
            // Controls are disabled first so the selection cannot change while the background step
            // reads mBackupItems.
            setValidOrNotView(false);
        }

        @Override
        public List<ProgramItem> doInLoading(Void... params) {
            backupSize = mBackup.backupApps(mBackupItems);
            // The returned list is not used; completion works from mBackupItems instead.
            return null;
        }

        @Override
        public void onLoadDataCompleted(List<ProgramItem> result) {
            setValidOrNotView(true);
            // size is read before the selection is cleared. Every selected app leaves
            // mProgramItems whatever count backupApps returned. If that count is smaller, for
            // example 3 of 4, the failure toast is shown; otherwise the completed one is.
            int size = mBackupItems.size();
            mProgramItems.removeAll(mBackupItems);
            mBackupItems.clear();
            adapter.notifyDataSetChanged();
            mAppNumTextView.setText(INFO + mProgramItems.size() + ")");
            if (backupSize < size) {
                toastShort(BACKUP_FAILED);
            } else {
                toastLong(BACKUP_COMPLETED);
            }
        }
    };
    // 切换全选/全不选
    View.OnClickListener selectAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both branches clear the selection first, so selecting all never leaves duplicates in
            // mBackupItems.
            if (isSelectAll) { // 如果已经是全选状态，那么清空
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

    private void setValidOrNotView(boolean isValid) {
        mBackupSelectedText.setClickable(isValid);
        mBackupSelectedText.setFocusable(isValid);
        mSelectAllImageView.setClickable(isValid);
        mSelectAllImageView.setFocusable(isValid);

        if (!isValid) {
            mSelectAllImageView
                    .setBackgroundResource(R.drawable.btn_select_all_not_click);
            mBackupSelectedText.setBackgroundResource(R.drawable.btn_not_click);
            // Removing the item listener blocks row taps during the backup; the other branch puts
            // mItemListener back.
            mListView.setOnItemClickListener(null);
        } else {
            mSelectAllImageView
                    .setBackgroundResource(R.drawable.btn_select_all);
            mBackupSelectedText
                    .setBackgroundResource(R.drawable.btn_second_title);
            mListView.setOnItemClickListener(mItemListener);
        }
        // Setting a background can replace a view's padding with the drawable's own, so the 15dp
        // left padding is applied again after either branch.
        int padding = DisplayManager.dipToPixel(15);
        mBackupSelectedText.setPadding(padding, 0, 0, 0);
    }

    /**
     * Runs the backup directly on the calling thread and shows the completed toast without looking
     * at the count backupApps returns.
     */
    private void backupApps() {
        mBackup.backupApps(mBackupItems);
        mProgramItems.removeAll(mBackupItems);
        mBackupItems.clear();
        adapter.notifyDataSetChanged();
        toastLong(BACKUP_COMPLETED);
    }

    private void toastShort(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    private void toastLong(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    private ListViewAdapter getListViewAdapter() {
        // Casts whatever adapter the list holds; in this class only ListViewAdapter is ever set on
        // it.
        return (ListViewAdapter) mListView.getAdapter();
    }

    private void initItemList() {
        LoadDataTask.LoadDataListener l = new LoadDataTask.LoadDataListener() {
            Dialog dialog;

            @Override
            public void onLoadDataCompleted(List<ProgramItem> result) {
                dialog.dismiss();
                // The list and adapter are replaced, but the existing mBackupItems is passed in,
                // so the adapter reads the same selection object the activity edits. isSelectAll
                // is reset because a new list has been loaded.
                mProgramItems = result;
                adapter = new ListViewAdapter(BackupActivity.this,
                        mProgramItems, mBackupItems, mPackageManager);
                mListView.setAdapter(adapter);
                mAppNumTextView.setText(INFO + mProgramItems.size() + ")");
                isSelectAll = false;
            }

            @Override
            public void onLoadDataBegin() {
                // 显示一个正在加载的对话框
                dialog = new Dialog(BackupActivity.this, R.style.LoadingDialog);
                dialog.setContentView(R.layout.dialog_loading);
                dialog.show();
            }

            @Override
            public List<ProgramItem> doInLoading(Void... params) {
                return MyPkgManagerUtil
                        .getIgnoreSystemInstalledProgramItems(mPackageManager);

            }
        };
        loadData(l);
    }

    private void loadData(LoadDataTask.LoadDataListener l) {
        mLoadDataTask = new LoadDataTask(l);
        mLoadDataTask.execute();
    }

    AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ListViewAdapter adapter = getListViewAdapter();
            ProgramItem pi = mProgramItems.get(position);
            // isSelectAll is updated before clickItem toggles the selection, so these tests see
            // the state before the click. Deselecting any app ends select-all. Selecting the last
            // unselected app makes it true: with 5 apps and 4 selected, 5 == 4 + 1.
            if (mBackupItems.contains(pi)) {
                if (isSelectAll) {
                    isSelectAll = false;
                }
            } else {
                if (!isSelectAll) {
                    if (mProgramItems.size() > 0
                            && mProgramItems.size() == mBackupItems.size() + 1) {
                        isSelectAll = true;
                    }
                }
            }
            // clickItem flips membership and the clicked row's checkbox at once;
            // notifyDataSetChanged then redraws all rows from mBackupItems.
            adapter.clickItem(position, view);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Draws each app with a checkbox that shows whether it is in the shared selection list. It
     * keeps the references it was given for both lists, so it sees every change the activity makes
     * to them.
     */
    private class ListViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<ProgramItem> mProgramItems;
        private List<ProgramItem> mBackupItems;
        private PackageManager mPm;

        public ListViewAdapter(Context c, List<ProgramItem> itemList,
                               List<ProgramItem> backupItems, PackageManager pm) {
            mContext = c;
            mProgramItems = itemList;
            mPm = pm;
            mBackupItems = backupItems;
        }

        @Override
        public int getCount() {
            return mProgramItems.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, not the ProgramItem; the click code here reads
            // mProgramItems directly instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a view and its holder are made only when convertView is null.
            // Every field is set again below, with the checkbox set in both branches, so no state
            // carries over from a previous position.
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
            holder.about.setText(getAboutContent(pi));

            // Membership is checked with contains, so it depends on ProgramItem equality matching
            // the items stored in both lists.
            if (mBackupItems.contains(pi)) {
                holder.select
                        .setBackgroundResource(R.drawable.check_box_selected);
            } else {
                holder.select.setBackgroundResource(R.drawable.check_box_empty);
            }
            return convertView;
        }

        public void clickItem(int position, View view) {
            ProgramItem pi = mProgramItems.get(position);
            ImageView select = (ImageView) view
                    .findViewById(R.id.app_function_image);
            if (mBackupItems.contains(pi)) { // 取消选择
                mBackupItems.remove(pi);
                select.setBackgroundResource(R.drawable.check_box_empty);
            } else {
                mBackupItems.add(pi);
                select.setBackgroundResource(R.drawable.check_box_selected);
            }
        }

        /**
         * A null version is left out, and the code size always follows two spaces after it.
         */
        private String getAboutContent(ProgramItem programItem) {
            StringBuilder sb = new StringBuilder();
            String version = programItem.getVersionName();
            if (version != null) {
                sb.append("v").append(version);
            }
            sb.append("  ").append(programItem.getCodeSize());
            return sb.toString();
        }

        private static class ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView about;
            public ImageView select;
        }
    }
}
