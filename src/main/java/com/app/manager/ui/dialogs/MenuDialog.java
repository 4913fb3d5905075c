/*
 * Shows an Android Menu as a bottom-anchored panel of IconMenuItemView rows and reports clicks and
 * closing back to the host activity. setMenu must be called before the dialog is first shown,
 * because onCreate reads mMenu only once, in initMenu, to build the rows. The context must be an
 * Activity. A click first dismisses the dialog, which calls onPanelClosed, and then passes the
 * item matching the clicked view's id to onMenuItemSelected. Touching outside, Back and the Menu
 * key all close the panel through dismiss, so the activity is told each time.
 */
package com.app.manager.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.app.manager.utils.DisplayManager;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;

import java.util.ArrayList;

public class MenuDialog extends Dialog {
    private static final String TAG = MenuDialog.class.getSimpleName();
    private Context mContext;
    private Menu mMenu;
    private LinearLayout mLayout;
    private int mFeatureId;
    /**
     * Shared by every item view; each view's id is its menu item's id, so findItem maps the
     * clicked view back to its MenuItem.
     */
    private View.OnClickListener mMenuOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Dismissing first means onPanelClosed reaches the activity before onMenuItemSelected.
            dismiss();
            ((Activity)mContext).onMenuItemSelected(mFeatureId, mMenu.findItem(v.getId()));
        }

    };
    
    public MenuDialog(Context context) {
        super(context, R.style.MenuDialog);
        getWindow().setWindowAnimations(R.style.PopupAnimation);
        getWindow().setGravity(Gravity.BOTTOM);
        mContext = context;
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayout = new LinearLayout(mContext);
        mLayout.setBackgroundResource(R.drawable.bg_menu);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        mLayout.setLayoutParams(params);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // initMenu fills mLayout before it becomes the content view.
        initMenu();
        setContentView(mLayout);
        // Set after setContentView so the window spans the full width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initMenu() {
        // A null menu leaves the panel empty.
        if (mMenu != null) {
            int size = mMenu.size();
            // A view is built for every item, hidden ones included, but only the indices stored in
            // visibleView are attached below.
            IconMenuItemView[] menuItemViews = new IconMenuItemView[size];
            ArrayList<Integer> visibleView = new ArrayList<Integer>(size);
            int i;
            for (i = 0; i < size; i++) {
                MenuItem item = mMenu.getItem(i);
                menuItemViews[i] = new IconMenuItemView(mContext);
                menuItemViews[i].setId(item.getItemId());
                menuItemViews[i].setTitle(item.getTitle());
                menuItemViews[i].setIcon(item.getIcon());
                boolean isVisible = item.isVisible();
                if (isVisible) {
                    visibleView.add(i);
                }
                menuItemViews[i].setVisibility(isVisible ? View.VISIBLE : View.GONE);
                menuItemViews[i].setEnabled(item.isEnabled());
                menuItemViews[i].setOnClickListener(mMenuOnClickListener);
            }
            // With no visible item, nothing is added.
            if (visibleView.size() == 0) {
                return;
            }
            else if (visibleView.size() == 1) {
                // A single visible item gets one full-width row.
                IconMenuItemView v = menuItemViews[visibleView.get(0)];
                v.setOrientation(LinearLayout.HORIZONTAL);
                mLayout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                                ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            else {
                // Split the visible items over two rows
                LinearLayout layoutTop = new LinearLayout(mContext);
                layoutTop.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout layoutBottom = new LinearLayout(mContext);
                layoutBottom.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.topMargin = DisplayManager.dipToPixel(5);
                layoutParams.bottomMargin = DisplayManager.dipToPixel(5);
                mLayout.addView(layoutTop, layoutParams);
                mLayout.addView(layoutBottom, layoutParams);
                // With 5 visible items, the top row takes 5 / 2 = 2 and the bottom row takes 3, so
                // the top row gets the smaller share whenever the count is odd. This branch needs
                // at least 2 items, so firstLineCount is at least 1 and the widths below never
                // divide by zero.
                int firstLineCount = visibleView.size() / 2;
                int secondLineCount = visibleView.size() - firstLineCount;
                LinearLayout.LayoutParams paramsTop = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams paramsBottom = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                final int width = DisplayManager.dipToPixel(300);
                Log.v(TAG, "width = " + width);
                paramsTop.gravity = Gravity.CENTER;
                // Each row splits a 300dip width evenly; for 2 and 3 items that is 150dip and
                // 100dip per item, in pixels.
                paramsTop.width = width / firstLineCount;
                paramsBottom.gravity = Gravity.CENTER;
                paramsBottom.width = width / secondLineCount;
                LinearLayout layoutTemp;
                LinearLayout.LayoutParams params;
                for (i = 0; i < visibleView.size(); i++) {
                    layoutTemp = layoutTop;
                    params = paramsTop;
                    // The first firstLineCount visible items fill the top row, and the rest go to
                    // the bottom row.
                    if (i >= firstLineCount) {
                        layoutTemp = layoutBottom;
                        params = paramsBottom;
                    }
                    layoutTemp.addView(menuItemViews[visibleView.get(i)], params);
                }
            }
        }
    }
    
    /**
     * Dialog.onCreate runs only once, so a menu set after the first show does not rebuild the
     * rows.
     */
    public void setMenu(int featureId, Menu menu) {
        mMenu = menu;
        mFeatureId = featureId;
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Pressing Menu again closes the panel, and returning true consumes the key.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void dismiss() {
        // Also reached through cancel from Back or an outside touch, so every close reports
        // onPanelClosed with this menu.
        super.dismiss();
        ((Activity)mContext).onPanelClosed(mFeatureId, mMenu);
    }
}

// ex: set ts=4 sw=4 sts=4 et:
