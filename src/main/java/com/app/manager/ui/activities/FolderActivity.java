/*
 * Shows the apps stored in one named folder as a grid and launches an app when its cell is
 * clicked. onCreate reads the folder name from the starting intent and loads the folder's items
 * through ProgramItemFolderManager. It then drops placeholder entries, fills in icons from
 * PackageManager and hands the list to the grid adapter. A press reaching the activity's own touch
 * handling outside the folder layout's on-screen bounds closes the activity. The adapter resolves
 * each package to a launch class through a map built once from PackageManager.
 */
package com.app.manager.ui.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.manager.core.ProgramItemFolderManager;
import com.app.manager.model.ProgramItem;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;
import com.app.manager.utils.ShortCutUtil;
import com.app.manager.utils.StringUtil;
import com.easy.app.manager.R;

import java.util.List;
import java.util.Map;

public class FolderActivity extends BaseActivity {

    private static final String TAG = "FolderActivity";

    private String mFolderName;

    private GridView mGridView;

    private List<ProgramItem> mProgramItems;

    private TextView mFolderTitleView;

    private LinearLayout folderLayout;

    private LayoutInflater layoutInflater;

    /**
     * The GridViewAdapter reaches it. It is set before the adapter is built.
     */
    private PackageManager mPm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_activity);
        mPm = getPackageManager();
        layoutInflater = LayoutInflater.from(this);
        initUI();

        initItems();

        // A missing or empty folder name closes the screen, since there is no folder to show.
        if(mFolderName == null || StringUtil.isEmpty(mFolderName)) {
            Log.v(TAG,"folder name is null or empty.");
            finish();
        }
        mFolderTitleView.setText(mFolderName);
        // When no list comes back the grid gets no adapter and stays empty.
        if(mProgramItems != null) {
            mGridView.setAdapter(new GridViewAdapter(this, mProgramItems));
        }

    }

    /**
     * Only touches that no view in the window consumed reach here. A press down is checked against
     * the folder layout's bounds, and the event then goes on to the default handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                float x = event.getX();
                float y = event.getY();

                Log.d(TAG,"x = " + x + ", y = " + y);
                checkFinish(x, y);

                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Last computed screen bounds of folderLayout, rewritten on each check.
     */
    private float mFolderLayoutLeft;
    private float mFolderLayoutTop;
    private float mFolderLayoutRight;
    private float mFolderLayoutBottom;


    /**
     * Builds the layout's rectangle from its screen position and size, and keeps the activity open
     * when the press is strictly inside it on both axes. For a layout at (100, 200) sized 300 by
     * 400, the bounds run 100 to 400 across and 200 to 600 down. A press at (250, 300) stays; one
     * at (50, 300), or exactly on an edge such as (100, 300), closes the activity.
     */
    private void checkFinish(float x, float y) {

        int[] location  = new int[2] ;
        folderLayout.getLocationOnScreen(location);

        mFolderLayoutLeft = location[0]; 
        mFolderLayoutTop = location[1];
        mFolderLayoutRight = mFolderLayoutLeft + folderLayout.getWidth();
        mFolderLayoutBottom = mFolderLayoutTop + folderLayout.getHeight(); 

        Log.d(TAG,"mFolderLayoutLeft = " + mFolderLayoutLeft);
        Log.d(TAG,"mFolderLayoutRight = " + mFolderLayoutRight);
        Log.d(TAG,"mFolderLayoutTop = " + mFolderLayoutTop);
        Log.d(TAG,"mFolderLayoutBottom = " + mFolderLayoutBottom);

        if((mFolderLayoutLeft < x && mFolderLayoutRight > x 
                && mFolderLayoutTop < y && mFolderLayoutBottom > y)
                || (mFolderLayoutLeft > x && mFolderLayoutRight < x 
                        && mFolderLayoutTop > y && mFolderLayoutBottom < y)) {
            Log.d(TAG,"click in dialog.");
        } else {
            Log.d(TAG,"not click in dialog.");
            finish();
        }

    }

    private void initUI() {
        mFolderTitleView = (TextView)findViewById(R.id.folder_title);
        mGridView = (GridView)findViewById(R.id.folder_gird_view);
        folderLayout = (LinearLayout)findViewById(R.id.folder_activity_linear_view);


    }


    /**
     * Entries whose package equals the new-folder flag are removed in place. i is stepped back
     * after a removal so the item shifted into that index is not skipped: [a, flag, b] removes
     * index 1, then checks b at index 1. A package PackageManager cannot find keeps whatever icon
     * its item already had.
     */
    private void initItems() {
        mFolderName = getIntent().getStringExtra(ShortCutUtil.EXTRA_FOLDER_NAME);
        Log.d(TAG,"folderName=" + mFolderName);
        mProgramItems = ProgramItemFolderManager.getItemsOfFolder(mFolderName,mPm);
        if(mProgramItems != null) {
            //hide placeholder item. 
            for(int i = 0; i < mProgramItems.size(); i++) {
                String packageName = mProgramItems.get(i).getPackageName();
                if(ProgramItemFolderManager.FLAG_NEW_FOLDER_PACKAGE.equals(packageName)) {
                    mProgramItems.remove(i);
                    i--;
                    continue;
                }

                try {
                    Drawable icon = mPm.getApplicationIcon(packageName);
                    if(icon != null) {
                        mProgramItems.get(i).setIcon(icon);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Binds folder items to grid cells; launchMap is read once, when the adapter is built, and
     * every later launch uses it.
     */
    class GridViewAdapter extends BaseAdapter {
        private Context mContext;
        List<ProgramItem> mItems;
        private Map<String,String> launchMap;

        public GridViewAdapter(Context c,List<ProgramItem> p ) {
            mContext = c;
            mItems = p;
            launchMap = MyPkgManagerUtil.getLaunchMap(mPm);
        }


        public int getCount() {
            return mItems.size();
        }

        /**
         * Returns the position, not the item; cells read mItems by position instead.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Position is written into the holder on every bind, not only when inflating, because a
         * recycled cell must launch the item it now shows; the shared click listener reads it back
         * from the tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {

            if(convertView == null) {
                convertView = layoutInflater.inflate(R.layout.folder_gird_view_item, null);
                ViewHolder holder = new ViewHolder();
                holder.name = (TextView) convertView.findViewById(R.id.foder_grid_view_text);
                holder.icon = (ImageView) convertView.findViewById(R.id.folder_grid_view_image);
                holder.position = position;
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            ProgramItem pi = mItems.get(position);

            holder.name.setText(pi.getLabel());
            holder.icon.setBackgroundDrawable(pi.getIcon());
            holder.position = position;
            convertView.setOnClickListener(l);
            return convertView;
        }

        class ViewHolder {
            public TextView name;
            public ImageView icon;
            public int position;
        }

        /**
         * One listener serves all cells; it finds the item through the clicked view's holder
         * position.
         */
        View.OnClickListener l = new View.OnClickListener() {
            public void onClick(View v) {
                ViewHolder holder = (ViewHolder) v.getTag();
                String packageName = mItems.get(holder.position).getPackageName();
                Log.d(TAG, "Launch Package : " + packageName);
                startOtherActivity(packageName);
            }
        };

        /**
         * Launches the package's class from launchMap as an explicit component with ACTION_VIEW.
         * An empty package name, or a package with no entry in the map, starts nothing.
         */
        final void startOtherActivity(String packageName) {
            if(packageName.length() > 0){
                Intent intent = new Intent();
                String launcherClass = launchMap.get(packageName);
                if(launcherClass != null) {
                    ComponentName c = new ComponentName(packageName, 
                            launchMap.get(packageName));
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setComponent(c);
                    mContext.startActivity(intent);
                }
            }
        }

    }
}
