/*
 * Lists the user's non-system apps in two sections: apps that can move to the SD card, then apps
 * that must stay on the phone. Every onResume starts a LoadDataTask whose background step sorts
 * each package by CheckAppLocation's verdict. It also inserts marker items, identified by reserved
 * package-name strings, as section headers and as a notice for an empty movable section. The
 * finished list, the index where phone-only apps begin and the no-movable flag are read by the
 * adapter, the move-all button and the row click listener, which all use that index to find the
 * movable range. Clicks pass package names to AppToSD, but only above API level 7.
 */
package com.app.manager.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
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

import com.app.manager.core.AppToSD;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.utils.CheckAppLocation;
import com.app.manager.utils.DisplayManager;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class AppToSDActivity extends BaseActivity {

    private static final String TAG = AppToSDActivity.class.getSimpleName();
    private static final String API_TIP = "Your device api level is 2.1 or lower, we can't move to sd.";
    private static final String NO_APP_TO_MOVE = "All apps have already moved to SD.";
    private static final String INFO_MOVABLE = "Apps that can be moved to SD card (";
    private static final String INFO_PHONE_ONLY = "Phone only (";
    /**
     * These strings fill the package-name slot of marker items; getView and the click handlers
     * tell markers from real apps only by comparing with these constants using equals.
     */
    private static final String MOVE_TO_SDCARD_SORT = "11.11.11.11.00";
    private static final String MOVE_DISABLE_SORT = "11.11.11.11.10";
    private static final String MOVE_TO_INTERNAL_SORT = "11.11.11.11.01";
    private static final String NO_MOVE_TO_SD = "11.11.11.11.11";
    /**
     * Move actions require apiLevel above API_LEVEL_2_1, that is level 8 or later; anything lower
     * only gets API_TIP.
     */
    private static final int API_LEVEL_2_1 = 7;
    private static final int API_LEVEL_2_2 = 8;

    private ListView mListView;
    private TextView moveAllText;
    private AppToSD mAppToSD;
    private PackageManager mPackageManager;
    private List<ProgramItem> mProgramItems;
    private LayoutInflater layoutInflater;
    /**
     * Static, so every instance of the activity shares it; onCreate sets it before any click
     * handler can read it.
     */
    private static int apiLevel;
    private LoadDataTask mLoadDataTask;
    private ListViewAdapter adapter;
    /**
     * Index of the first phone-only app, one past the phone-only header. It stays -1 until a load
     * completes, which makes the move-all loop range empty before then.
     */
    private int disablePostion = -1;
    /**
     * When no app can move, the movable header shows 0, because disablePostion - 2 would wrongly
     * count the notice row as an app.
     */
    private boolean noMoveToSD = true;// 是否没有可以移动到SD卡的应用程序

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.apptosd_activity);
        mAppToSD = new AppToSD(this);
        mPackageManager = getPackageManager();
        mProgramItems = new ArrayList<ProgramItem>();
        layoutInflater = LayoutInflater.from(this);
        apiLevel = Build.VERSION.SDK_INT; // SDK版本
        initUI();//初始化UI
    }

    private void initUI() {
        mListView = (ListView) findViewById(R.id.apptosd_list_view);
        moveAllText = (TextView) findViewById(R.id.apptosd_move_all_text);
        mListView.setCacheColorHint(Color.TRANSPARENT);
        mListView.setOnItemClickListener(mItemListener);
        // The built-in divider is removed because app rows carry their own line image, which is
        // hidden on the last movable row.
        mListView.setDivider(null);
        moveAllText.setOnClickListener(moveAllListener);
    }

    private void toastShort(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    // 显示所有应用程序的时候初始化项
    private void initItemList() {
        // This runs on every onResume. Each load builds its own list, and the shown list, its
        // split index and its notice flag are replaced together on the UI thread when it completes.
        LoadDataTask.LoadDataListener listener = new LoadDataTask.LoadDataListener() {
            // dialog is created in onLoadDataBegin and dismissed in onLoadDataCompleted, so these
            // callbacks rely on begin running first. disable and noMove keep the results of
            // doInLoading until completion copies them to the activity fields.
            Dialog dialog;
            int disable;
            boolean noMove;

            @Override
            public void onLoadDataCompleted(List<ProgramItem> result) {
                dialog.dismiss();
                mProgramItems = result;
                disablePostion = disable;
                noMoveToSD = noMove;
                // A new adapter is built for each load because the list object itself is replaced
                // rather than refilled.
                adapter = new ListViewAdapter(AppToSDActivity.this,
                        mProgramItems, mPackageManager);
                mListView.setAdapter(adapter);
            }

            @Override
            public void onLoadDataBegin() {
                // 显示一个正在加载的对话框
                dialog = new Dialog(AppToSDActivity.this, R.style.LoadingDialog);
                dialog.setContentView(R.layout.dialog_loading);
                dialog.show();
            }

            @Override
            public List<ProgramItem> doInLoading(Void... params) {
                // Resulting layout with movable apps a, b, c and phone-only apps x, y is [SD
                // header, a, b, c, phone header, x, y], giving disable = 5. With no movable apps
                // it is [SD header, notice, phone header, x, y], giving disable = 3.
                List<ProgramItem> programItems = new ArrayList<ProgramItem>();
                // 添加一个可以移动到sd item
                ProgramItem sdHeaderItem = new ProgramItem();
                sdHeaderItem.setPackageName(MOVE_TO_SDCARD_SORT);
                programItems.add(sdHeaderItem);
                List<ProgramItem> unMovePrograms = new ArrayList<ProgramItem>();
                List<PackageInfo> packageInfos = MyPkgManagerUtil
                        .ignoreSystemInstalledApps(mPackageManager);
                noMove = true; // 全部不能移动
                for (int i = 0; i < packageInfos.size(); i++) {
                    PackageInfo packageInfo = packageInfos.get(i);
                    // Every package is converted to a ProgramItem before the switch decides
                    // whether it is kept.
                    ProgramItem pi = MyPkgManagerUtil
                            .getProgramItemFromPackageInfo(packageInfo,
                                    mPackageManager);
                    // MOVE_DISABLE puts the app in the phone-only section and MOVE_TO_SDCARD puts it
                    // in the movable section. Any other value leaves the app out of the list entirely.
                    int flags = CheckAppLocation.getAppMovealbeInfo(
                            mPackageManager, packageInfo.applicationInfo);
                    switch (flags) {
                        case CheckAppLocation.MOVE_DISABLE: // 不能移动
                            unMovePrograms.add(pi); // 固化的全部放到最后
                            break;
                        case CheckAppLocation.MOVE_TO_SDCARD: // 可以移动到sd卡
                            noMove = false; // 有可以移动的
                            programItems.add(pi);
                            break;
                    }
                }
                // The notice row takes the place of the movable apps, so the range 1 to disable -
                // 2 still holds exactly one row, the notice.
                if (noMove) {
                    // 可以添加一个装饰View to MyListView
                    ProgramItem noMoveItem = new ProgramItem();
                    noMoveItem.setPackageName(NO_MOVE_TO_SD);
                    programItems.add(noMoveItem);
                }
                ProgramItem phoneHeaderItem = new ProgramItem();
                phoneHeaderItem.setPackageName(MOVE_DISABLE_SORT);
                programItems.add(phoneHeaderItem);
                // Read after the phone header is added, so this is the index of the first
                // phone-only app, and the header itself sits at disable - 1.
                disable = programItems.size();
                programItems.addAll(unMovePrograms);
                return programItems;
            }
        };
        loadData(listener);
    }

    private void loadData(LoadDataTask.LoadDataListener l) {
        // A fresh task is created for each load and kept in mLoadDataTask; this method does not
        // stop an earlier task.
        mLoadDataTask = new LoadDataTask(l);
        mLoadDataTask.execute();
    }

    @Override
    protected void onResume() {
        Log.v(TAG, "onResume");
        super.onResume();
        // Reloading on each resume rebuilds both sections from current CheckAppLocation results,
        // so they reflect any change made while the activity was in the background.
        initItemList();

    }

    View.OnClickListener moveAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (apiLevel > API_LEVEL_2_1) {
                boolean move = false;
                // Walks indices 1 to disablePostion - 2, the movable section between the two
                // headers. With disable = 5 that is 1, 2 and 3. With disable = 3 only the notice
                // row at 1 is seen and skipped, so move stays false and NO_APP_TO_MOVE is shown.
                for (int i = 1; i < disablePostion - 1; i++) {
                    String pkgName = mProgramItems.get(i).getPackageName();
                    if (!NO_MOVE_TO_SD.equals(pkgName)) {
                        move = true;
                        // Called once for each movable app, in list order.
                        mAppToSD.installedAppDetails(pkgName);
                    }
                }
                if (!move) {
                    toastShort(NO_APP_TO_MOVE);
                }
            } else {
                toastShort(API_TIP);
            }
        }
    };

    AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position,
                                long id) {
            if (apiLevel > API_LEVEL_2_1) {
                // position indexes mProgramItems directly, the same list the adapter draws, and
                // marker rows are filtered out by package name below.
                ProgramItem pi = mProgramItems.get(position);
                if (pi != null) {
                    String pkgName = pi.getPackageName();
                    if (!MOVE_TO_SDCARD_SORT.equals(pkgName)
                            && !MOVE_DISABLE_SORT.equals(pkgName)
                            && !NO_MOVE_TO_SD.equals(pkgName)) { // 不能点击装饰VIew
                        mAppToSD.installedAppDetails(pi.getPackageName());
                    }
                }
            } else { // api level 低于2.2,是没有move app to sd这个功能的
                toastShort(API_TIP);
            }
        }
    };

    /**
     * Turns marker items into section headers or the notice row, and every other item into an app
     * row. It reads disablePostion and noMoveToSD from the activity, so these must match the list
     * it was given; onLoadDataCompleted keeps them in step by setting all three together.
     */
    private class ListViewAdapter extends BaseAdapter {

        private Context mContext;
        private List<ProgramItem> mProgramItems;
        private AppToSD mAppToSD;
        private PackageManager mPm;

        public ListViewAdapter(Context c, List<ProgramItem> itemList,
                               PackageManager pm) {
            mContext = c;
            this.mProgramItems = itemList;
            mAppToSD = new AppToSD(mContext);
            mPm = pm;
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
            View listItem = null;
            ProgramItem pi = mProgramItems.get(position);
            final String packageName = pi.getPackageName();
            if (packageName.equals(MOVE_TO_SDCARD_SORT)) {
                listItem = layoutInflater.inflate(R.layout.itemize, null);
                TextView itemizeText = (TextView) listItem
                        .findViewById(R.id.itemize_text_view);
                // Otherwise the movable count is disablePostion - 2, which removes both headers:
                // disable = 5 gives 3.
                if (noMoveToSD) {
                    itemizeText.setText(INFO_MOVABLE + "0)");
                } else {
                    itemizeText.setText(INFO_MOVABLE
                            + (disablePostion - 2) + ")");
                }
                // Header rows are made non-clickable and non-focusable, and the click listener
                // also ignores them by package name.
                listItem.setClickable(false);
                listItem.setFocusable(false);
            } else if (packageName.equals(MOVE_DISABLE_SORT)) {
                listItem = layoutInflater.inflate(R.layout.itemize, null);
                TextView itemizeText = (TextView) listItem
                        .findViewById(R.id.itemize_text_view);
                // Counts the rows after this header: with 7 rows and the header at 4, 7 - 4 - 1 =
                // 2.
                itemizeText.setText(INFO_PHONE_ONLY
                        + (mProgramItems.size() - position - 1) + ")");
                listItem.setClickable(false);
                listItem.setFocusable(false);
            } else if (packageName.equals(NO_MOVE_TO_SD)) {
                TextView tView = (TextView) View.inflate(mContext,
                        R.layout.congratulations, null);
                // The notice gets a fixed height of 64dp, converted to pixels.
                tView.setHeight(DisplayManager.dipToPixel(64));
                listItem = tView;
                listItem.setClickable(false);
                listItem.setFocusable(false);
            } else {
                // Each app row is inflated fresh, so its tag starts empty and the holder is built
                // here. Fresh rows also start with the line visible, so hiding it at one position
                // never carries over to another row.
                listItem = layoutInflater.inflate(R.layout.apptosd_listview_item, null);
                ViewHolder holder = (ViewHolder) listItem.getTag();
                if (holder == null) {
                    holder = new ViewHolder();
                    holder.icon = (ImageView) listItem
                            .findViewById(R.id.apptosd_listview_item_icon_image);
                    holder.name = (TextView) listItem
                            .findViewById(R.id.apptosd_listview_item_name_text);
                    holder.about = (TextView) listItem
                            .findViewById(R.id.apptosd_listview_item_about_text);
                    holder.function = (ImageView) listItem
                            .findViewById(R.id.apptosd_listview_item_image);
                    holder.line = (ImageView) listItem
                            .findViewById(R.id.apptosd_listview_item_line);
                    listItem.setTag(holder);
                }

                holder = (ViewHolder) listItem.getTag();
                holder.icon.setBackgroundDrawable(pi.getIcon());
                holder.name.setText(pi.getLabel());
                holder.about.setText(getAboutContent(pi));

                // Rows before disablePostion are movable apps and get the SD icon; later rows are
                // phone-only and get the arrow.
                if (position < disablePostion) { // 可移动到sd卡
                    holder.function
                            .setBackgroundResource(R.drawable.ic_app_to_sd_pressed);
                } else { // 不可移动到sd卡
                    holder.function.setBackgroundResource(R.drawable.arrow);
                }
                // disablePostion - 2 is the last movable app, just above the phone header, so its
                // line is hidden; with disable = 5 that is the row at 3.
                if (position == disablePostion - 2) {
                    holder.line.setVisibility(View.GONE);
                }
            }
            return listItem;
        }

        // about content:v1.1.2 5M
        private String getAboutContent(ProgramItem programItem) {
            // The version gets a "v" prefix and is left out when null; the code size always
            // follows two spaces. A null version therefore leaves the text starting with those two
            // spaces.
            StringBuilder sb = new StringBuilder();
            String version = programItem.getVersionName();
            if (version != null) {
                sb.append("v").append(version);
            }
            sb.append("  ").append(programItem.getCodeSize());
            return sb.toString();
        }

        /**
         * Holds a row's child views in the row tag so they are looked up once per row.
         */
        private class ViewHolder {
            public ImageView icon;
            public TextView name;
            public TextView about;
            public ImageView function;
            public ImageView line;
        }
    }
}
