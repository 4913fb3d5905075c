/*
 * Lets the user sort installed apps into named folders and send a folder to the home screen as a
 * shortcut. On creation it seeds default folder names on first start, wires the views, then runs a
 * LoadDataTask that shows a loading dialog, builds a ProgramItemFolderManager and fills a gallery
 * of folders and a grid of apps. Selecting a folder in the gallery points the grid's tick marks at
 * that folder's apps. Ticking an app adds or removes it in both the folder object and
 * ProgramItemFolderManager's static store. Clicking a folder offers rename or delete, each of
 * which first changes the store and only then changes the in-memory list on success.
 */
package com.app.manager.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.Toast;

import com.app.manager.business.PreferenceHelper;
import com.app.manager.core.ProgramItemFolderManager;
import com.app.manager.model.AppFolder;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.ui.dialogs.InputDialog;
import com.app.manager.ui.dialogs.MoboAlertDialog;
import com.app.manager.ui.views.AppFolderView;
import com.app.manager.ui.views.AppItem;
import com.app.manager.ui.views.ContextMenuDialog;
import com.app.manager.utils.BitmapUtil;
import com.app.manager.utils.Log;
import com.app.manager.utils.ShortCutUtil;
import com.app.manager.utils.StringUtil;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class AppArrangementActivity extends BaseActivity {

    private static final String TAG = AppArrangementActivity.class.getSimpleName();

    /**
     * The folder names on this line and the next three are created in the store only once, by
     * setExternalData, while the app-first-start flag is still set.
     */
    private static final String FOLDER_COMMON = "Common";

    private static final String FOLDER_GAME = "Game";

    private static final String FOLDER_SOCIAL = "Social";

    private static final String FOLDER_TOOL = "Tool";

    /**
     * Shown both when adding a folder whose name the store refuses and when a rename comes back as
     * ERROR_SAME_FOLDER.
     */
    private static final String ALREADY_EXISTED = "This folder is already existed.";

    /**
     * Assigned inside the load task's doInLoading and read only in onLoadDataCompleted, so it
     * stays null until the task has run.
     */
    private ProgramItemFolderManager mPifm = null;

    private GridView mGridView = null; // a grid for display apps

    private Gallery mGallery = null; // a gallery for display appfolder list

    private ImageButton mSendButton = null;

    private ImageButton mAddFolderButton = null;

    private ImageButton mHelpButton = null;

    // task to load data
    private LoadDataTask mLoadDataTask;

    // loading dialog of that task
    private Dialog dialog;

    private View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showInfoDialog();
        }
    };

    /**********
     * Listeners
     *********/

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so the view id picks the action; any other id does
            // nothing.
            int id = v.getId();
            switch (id) {
                case R.id.send_to_desktop_image_button:
                    // A null selection, such as an empty gallery, skips the shortcut entirely.
                    AppFolder folder = (AppFolder) mGallery.getSelectedItem();
                    if (folder != null) {
                        AppFolderView selectedView =
                                (AppFolderView) mGallery.getSelectedView();

                        // The folder's on-screen icon frame is rendered to a bitmap so that the
                        // shortcut looks like the folder as drawn in the gallery.
                        View view = selectedView.getIconFrame();

                        Bitmap icon = BitmapUtil.getViewBitmap(view);
                        createDestFoloder(folder, icon);
                    }
                    break;

                case R.id.add_folder_image_button:
                    addFolder();
                    break;
            }
        }
    };

    private AdapterView.OnItemSelectedListener mItemSelectedListener =
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view,
                                           int position, long id) {
                    Log.v(TAG, "onItemSelected position = " + position);
                    // Only the position is used here, which is why deleteFolder can call this with
                    // a null view.
                    AppFolder appFolder = getAppFolderAdapter().getItem(
                            position);
                    AppAdapter adapter = getAppAdapter();
                    // setSelectionItems keeps the folder's list rather than a copy, so the grid's
                    // ticks follow later changes to that list after each notifyDataSetChanged.
                    adapter.setSelectionItems(appFolder.getApps());
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    Log.v(TAG, "onNothingSelected");
                }
            };
    private AdapterView.OnItemClickListener mAppItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Ticks always go to the folder currently selected in the gallery; with no
                    // selection the click is ignored and the checkbox is left unchanged.
                    AppFolder appFolder =
                            (AppFolder) mGallery.getSelectedItem();

                    if (appFolder != null) {
                        AppItem appItem = (AppItem) view;
                        // The new state is the opposite of what the row shows, so the view itself
                        // is the source of truth for whether the app is being added or removed.
                        boolean checkbox = !appItem.isCheckBoxChecked();
                        appItem.setCheckBoxChecked(checkbox);

                        ProgramItem pi = (ProgramItem) parent.getAdapter()
                                .getItem(position);
                        // The folder name is set on the item before the store call, so both the
                        // add and the remove carry the selected folder's name.
                        pi.setFolderName(appFolder.getName());
                        Log.v(TAG, "package : " + pi.getPackageName());
                        if (checkbox) {
                            appFolder.addApp(pi);
                            ProgramItemFolderManager.addProgramItem(pi);
                        } else {
                            appFolder.removeApp(pi);
                            ProgramItemFolderManager.deteteProgramItem(pi);
                        }

                        AppFolderView afv =
                                (AppFolderView) mGallery.getSelectedView();
                        // Re-binding the selected folder view redraws it with the changed app
                        // list.
                        afv.setAppFolder(appFolder);
                    }
                }
            };

    private AdapterView.OnItemClickListener mAppFolderItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Log.d(TAG, "onItemClick appfolder positon = " + position);

                    // A click on a folder opens its rename/delete menu, while merely scrolling to
                    // it only changes the selection.
                    AppFolder appFolder = (AppFolder) parent.getAdapter()
                            .getItem(position);
                    showDialogForEditAppFolder(view, appFolder);
                }
            };

    /**********
     * override methods
     *********/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: default folders must exist before the manager is built in the load task,
        // and the views must be found before onLoadDataCompleted sets their adapters.
        setContentView(R.layout.app_arrangement_activity);
        setExternalData();
        initView();
        initItemList();
    }

    @Override
    protected void onDestroy() {
        // A load that completes after the screen is gone would use its closed windows.
        mLoadDataTask.cancel(true);
        dialog.dismiss();
        super.onDestroy();
    }

    private void initItemList() {

        LoadDataTask.LoadDataListener listener = new LoadDataTask.LoadDataListener() {

            @Override
            public void onLoadDataBegin() {

                // The dialog is created here rather than in onCreate, so the field stays null
                // until the task begins.
                dialog = new Dialog(AppArrangementActivity.this
                        , R.style.LoadingDialog);
                dialog.setContentView(R.layout.dialog_loading);
                dialog.show();
            }

            @Override
            public List<ProgramItem> doInLoading(Void... params) {

                // Returns null because the result list is never used; onLoadDataCompleted reads
                // everything from mPifm instead.
                mPifm = new ProgramItemFolderManager(AppArrangementActivity.this);
                return null;
            }

            @Override
            public void onLoadDataCompleted(List<ProgramItem> result) {

                dialog.dismiss();

                // The gallery adapter keeps this list itself, so later adds and deletes through
                // the adapter change this same list object.
                List<AppFolder> appFolders = mPifm.getFolderList();
                List<ProgramItem> apps = mPifm.getAllItemsList();
                mGridView.setAdapter(new AppAdapter(getApplicationContext(), apps));
                mGallery.setAdapter(new AppFolderAdapter(
                        getApplicationContext(), appFolders));


                // The help dialog is shown automatically only on the first visit, and the flag is
                // cleared before showing it.
                if (PreferenceHelper.isFirstEnterAppArrange(getApplicationContext())) {
                    PreferenceHelper.setFirstEnterAppArrange(
                            getApplicationContext(), false);
                    showInfoDialog();
                }

                // With two or more folders the second one is selected, for example index 1 of the
                // four defaults; with zero or one folder index 0 is used. The selection fires
                // onItemSelected, which gives the grid its first tick marks.
                int selection = appFolders.size() <= 1 ? 0 : 1;
                mGallery.setSelection(selection);
            }

        };

        loadData(listener);
    }

    private void loadData(LoadDataTask.LoadDataListener listener) {

        // A new task is built on each call, and the field keeps only the latest one for onDestroy
        // to cancel.
        mLoadDataTask = new LoadDataTask(listener);

        mLoadDataTask.execute();
    }

    private void initView() {

        mGridView = (GridView) findViewById(R.id.porgram_gridview);
        mGridView.setOnItemClickListener(mAppItemClickListener);
        mGallery = (Gallery) findViewById(R.id.gallery);
        // Folders other than the selected one are drawn at 40% opacity.
        mGallery.setUnselectedAlpha(0.4f);
        mGallery.setOnItemSelectedListener(mItemSelectedListener);
        mGallery.setOnItemClickListener(mAppFolderItemClickListener);
        mSendButton = (ImageButton) findViewById(R.id.send_to_desktop_image_button);
        mSendButton.setOnClickListener(mOnClickListener);
        mAddFolderButton = (ImageButton) findViewById(R.id.add_folder_image_button);
        mAddFolderButton.setOnClickListener(mOnClickListener);
        mHelpButton = (ImageButton) findViewById(R.id.app_arrangement_help);
        mHelpButton.setOnClickListener(helpListener);
    }

    private void setExternalData() {

        // The flag is cleared before the folders are added, so the defaults are created at most
        // once even if this screen is opened again.
        if (PreferenceHelper.isAppFirstStart(this)) {
            PreferenceHelper.setAppFirstStart(this, false);
            ProgramItemFolderManager.addNewFoler(FOLDER_COMMON);
            ProgramItemFolderManager.addNewFoler(FOLDER_GAME);
            ProgramItemFolderManager.addNewFoler(FOLDER_SOCIAL);
            ProgramItemFolderManager.addNewFoler(FOLDER_TOOL);
        }

    }

    private void showInfoDialog() {
        MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.drawable.list_dailog));
        builder.setTitle(getText(R.string.help));
        builder.setMessage(getText(R.string.help_message));
        builder.setPositiveButton(getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.create().show();
    }

    private void createDestFoloder(AppFolder folder, Bitmap icon) {

        // The shortcut carries only the folder name and the rendered icon, and it targets
        // FolderActivity.
        ShortCutUtil.createShortCut(this, folder.getName(), icon,
                FolderActivity.class);
    }

    private void addFolder() {
        InputDialog.OnConfirmListener listener
                = new InputDialog.OnConfirmListener() {

            @Override
            public boolean onConfirm(CharSequence text) {

                // Empty text returns false and creates no folder; handleAddFolder repeats the same
                // check for other callers.
                if (StringUtil.isEmpty(text)) {
                    return false;
                }

                handleAddFolder(text.toString());
                return true;
            }
        };

        InputDialog dialog = new InputDialog(this, listener);
        dialog.setIcon(getResources().getDrawable(R.drawable.list_dailog));
        dialog.setTitle(getText(R.string.add));
        dialog.show();
    }

    private void handleAddFolder(String folderName) {

        if (StringUtil.isEmpty(folderName)) {
            Log.e(TAG, "Folder name can't be null or empty");
            toastShort("Folder name can't be null or empty");
            return;
        }

        // A false result is treated as a duplicate name and only shows the ALREADY_EXISTED toast.
        boolean created = ProgramItemFolderManager.addNewFoler(folderName);

        if (created) {
            AppFolder folder = new AppFolder();
            folder.setName(folderName);
            AppFolderAdapter adapter = getAppFolderAdapter();
            adapter.addFolder(folder);
            adapter.notifyDataSetChanged();
            // The new folder is the last entry, so with five folders after the add, index 4 is
            // selected with animation and the grid switches to it.
            mGallery.setSelection(adapter.getCount() - 1, true);
        } else {
            toastShort(ALREADY_EXISTED);
        }
    }

    private void toastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    protected AppFolderAdapter getAppFolderAdapter() {
        return (AppFolderAdapter) mGallery.getAdapter();
    }

    protected AppAdapter getAppAdapter() {
        return (AppAdapter) mGridView.getAdapter();
    }

    private void showDialogForEditAppFolder(View v, final AppFolder appFolder) {

        ContextMenuDialog dialog
                = new ContextMenuDialog(this, mGallery, v);

        // The order of this array fixes the indexes in the switch below: 0 is rename and 1 is
        // delete.
        CharSequence[] items = {getText(R.string.rename), getText(R.string.delete)};

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        showDialogForRenameFolder(appFolder);
                        break;

                    case 1:
                        showDialogForDeleteFolder(appFolder);
                        break;

                    default:
                        break;
                }
            }
        };
        dialog.setItmes(items, listener);
        dialog.show();
    }

    private void showDialogForRenameFolder(final AppFolder appFolder) {

        InputDialog.OnConfirmListener listener
                = new InputDialog.OnConfirmListener() {

            @Override
            public boolean onConfirm(CharSequence text) {
                if (StringUtil.isEmpty(text)) {
                    return false;
                }

                renameFolder(appFolder, text.toString());
                return true;
            }
        };

        InputDialog dialog = new InputDialog(this, listener);
        dialog.setIcon(getResources().getDrawable(R.drawable.list_dailog));
        dialog.setTitle(getText(R.string.rename));
        dialog.show();
    }

    private void renameFolder(AppFolder appFolder, String newName) {

        // The store is asked to rename by the folder's current name; the new name is checked only
        // for emptiness before this call.
        int flag
                = ProgramItemFolderManager.updateFolderName(
                appFolder.getName(), newName);
        if (flag == ProgramItemFolderManager.OK_UPDATE) {
            // The in-memory name is updated only after the stored rename succeeds. Any other
            // flag leaves it unchanged with no message.
            appFolder.setName(newName);
            getAppFolderAdapter().notifyDataSetChanged();
        } else if (ProgramItemFolderManager.ERROR_SAME_FOLDER == flag){
            toastShort(AppArrangementActivity.ALREADY_EXISTED);
       }

    }

    private void showDialogForDeleteFolder(final AppFolder appFolder) {
        MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(this);
        builder.setIcon(getResources().getDrawable(R.drawable.warning_dailog));
        builder.setTitle(getText(R.string.delete));
        builder.setMessage(getText(R.string.delete_folder_msg));
        builder.setPositiveButton(getText(R.string.ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteFolder(appFolder);
                    }
                });
        builder.setNegativeButton(getText(R.string.cancel), null);
        builder.create().show();
    }

    private void deleteFolder(final AppFolder appFolder) {

        // The adapter and selection change only when the store reports that the delete succeeded.
        if (ProgramItemFolderManager.deleteFolder(appFolder.getName())) {
            AppFolderAdapter adapter = getAppFolderAdapter();
            adapter.deleteFolder(appFolder);
            adapter.notifyDataSetChanged();
            // The folder that slides into the deleted one's place keeps its position and id, so
            // the gallery reports no new selection: the grid takes that folder's ticks here.
            int position = Math.min(mGallery.getSelectedItemPosition(), adapter.getCount() - 1);
            if (position >= 0) {
                mItemSelectedListener.onItemSelected(mGallery, null, position, position);
            }
        }

    }

    /**********
     * CLASSES
     *********/
    private static class AppFolderAdapter extends BaseAdapter {

        private Context mContext;

        private List<AppFolder> mFolders;

        public AppFolderAdapter(Context context, List<AppFolder> folders) {
            mContext = context;
            mFolders = folders;
        }

        @Override
        public int getCount() {
            // The count is read from the shared folder list, so it reflects addFolder and
            // deleteFolder once notifyDataSetChanged is called.
            return mFolders.size();
        }

        @Override
        public AppFolder getItem(int position) {
            return mFolders.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are plain positions, so after a delete the folder that moves into a slot takes
            // over that slot's id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (getCount() <= 0) {
                return null;
            }

            // Recycled views are reused, and setAppFolder rebinds every field for the new
            // position.
            if (convertView == null) {
                convertView = new AppFolderView(mContext);
            }

            AppFolderView afv = (AppFolderView) convertView;
            AppFolder appFolder = mFolders.get(position);
            afv.setAppFolder(appFolder);
            return convertView;
        }

        /**
         * This adds to and removes from the list passed to the constructor; callers must call
         * notifyDataSetChanged afterwards for the gallery to redraw.
         */
        public void addFolder(AppFolder folder) {
            mFolders.add(folder);
        }

        public void deleteFolder(AppFolder folder) {
            // List.remove(Object) removes the first entry equal to the folder and leaves the list
            // unchanged if there is none.
            mFolders.remove(folder);
        }
    }

    private static class AppAdapter extends BaseAdapter {

        private Context mContext;

        private List<ProgramItem> mProgramItems;

        /**
         * Starts empty, so no app is ticked until a folder is selected; a null list later also
         * means nothing is ticked.
         */
        private List<ProgramItem> mSelectionItems = new ArrayList<ProgramItem>();

        public AppAdapter(Context context, List<ProgramItem> items) {
            mContext = context;
            mProgramItems = items;
        }

        @Override
        public int getCount() {
            return mProgramItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mProgramItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = new AppItem(mContext);
            }

            AppItem appItem = (AppItem) convertView;
            ProgramItem pi = mProgramItems.get(position);
            appItem.setIcon(pi.getIcon());
            appItem.setText(pi.getLabel());

            // Both branches set the checkbox because recycled rows would otherwise keep the
            // previous app's tick. Membership uses ProgramItem equality, not position.
            if (mSelectionItems != null && mSelectionItems.contains(pi)) {
                appItem.setCheckBoxChecked(true);
            } else {
                appItem.setCheckBoxChecked(false);
            }

            return convertView;
        }

        /**
         * Replaces the reference without copying it and without refreshing the grid; the caller
         * must call notifyDataSetChanged.
         */
        public void setSelectionItems(List<ProgramItem> selectionItems) {
            mSelectionItems = selectionItems;
        }

    }

}
