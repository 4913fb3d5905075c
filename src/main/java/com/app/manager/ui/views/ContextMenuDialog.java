/*
 * Popup menu tied to an anchor view and drawn just above it. The constructor records the anchor's
 * and parent's bounds in window coordinates and inflates the list layout. setItmes supplies the
 * labels and the listener. show then builds the list rows and calls updateShow, which shows the
 * popup at 0,0, measures its content and moves it into place. That placement puts the left edge a
 * fixed padding left of the anchor's centre, and the bottom a small padding below the anchor's
 * top. A tap dismisses the popup and reports the tapped item's index.
 */
package com.app.manager.ui.views;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.manager.utils.DisplayManager;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class ContextMenuDialog extends PopupWindow {
	private static final int LEFT_PADDING      = DisplayManager.dipToPixel(33);
	private static final int TOP_PADDING       = DisplayManager.dipToPixel(5);
	private static final int BG_SPACING_EXTRA = DisplayManager.dipToPixel(22); 

	/**
	 * Codes passed to setBackground. LEFT/RIGHT and TOP/MIDDLE/BOTTOM share numeric values, so a
	 * code means something only by which argument it is passed as.
	 */
	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int TOP = 0;
	private static final int MIDDLE = 1;
	private static final int BOTTOM = 2;
    /**
     * Marker text placed between items; the adapter draws any row with this text as a divider
     * image instead of a label.
     */
    private static final String HORIZONTAL_LINE = "horizontal_line";
    private static final String TAG = "ContextMenuDialog";
	    
	private Context mContext;
	
	private CharSequence[] mItems;
    private int mScreenWidth;
    private int mScreenHeight;
    private DialogInterface.OnClickListener mListener;
    
    private View mContentView;
	private Rect mAnchor;
    /**
     * Parent's bounds in window coordinates; getBgOrientation splits it into halves and
     * getBgGravity into quarter bands.
     */
    protected Rect mShowRect;
	private View mAnchorView;
	
	public ContextMenuDialog(Context context, View parent, View anchorView) {
		super(context);
		mContext = context;
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mScreenWidth = wm.getDefaultDisplay().getWidth();
		mScreenHeight = wm.getDefaultDisplay().getHeight();
		Log.d(TAG, "screen width = " + mScreenWidth + " ,screen height = " + mScreenHeight);
		mAnchorView = anchorView;
		int[] location = new int[2];
		// Window coordinates plus the view's size give the anchor rectangle; before the anchor is
		// laid out its width and height are 0.
		mAnchorView.getLocationInWindow(location);
		mAnchor = new Rect(location[0], location[1], location[0] + mAnchorView.getWidth(), location[1] + mAnchorView.getHeight());
		int[] parentViewLocation = new int[2];
		parent.getLocationInWindow(parentViewLocation);
        mShowRect=new Rect(parentViewLocation[0], parentViewLocation[1], parentViewLocation[0] + parent.getWidth(),parentViewLocation[1] + parent.getHeight());
		
		// Goes through the override below, which also keeps mContentView for onCreate and
		// updateShow.
		setContentView(R.layout.popup_list);
		setWidth(DisplayManager.dipToPixel(120));
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// Transparent popup background, so only the content view's own background (set in
		// setBackground) is seen.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}
	
	public void show() {
		// The rows must be built before updateShow measures the content; otherwise the measured
		// height would not include them.
		onCreate();
		updateShow();
	}
	    
    /**
     * Rebuilt on every show. A separator marker goes between items, so item k sits at list
     * position 2k. The listener receives the item index k. An item whose text equals
     * HORIZONTAL_LINE is drawn as a separator.
     */
    private void onCreate()  {
        if (mItems!=null) {
            // Resolves to the nested ListView class, so the layout's list element must be that
            // class for this cast to succeed.
            ListView lv = ((ListView)mContentView.findViewById(R.id.list));
            List<String> dataList = new ArrayList<String>();
            // Items {"Open","Delete","Share"} become [Open, line, Delete, line, Share]; positions
            // 0, 2 and 4 then map back to item indexes 0, 1 and 2.
            for(int i=0;i<mItems.length;i++){
                if(i!=0){
                    dataList.add(HORIZONTAL_LINE);
                }
                dataList.add(String.valueOf(mItems[i]));
            }               
            lv.setAdapter(new ListViewAdapter(mContext, dataList));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Every tap dismisses, separator taps included; only even positions reach the
                    // listener.
                    dismiss();
                    if(mListener!=null){                    	
                        // odd positions hold the separator lines
                        if(position % 2 != 1){
                            // The dialog argument is null because this popup is not a
                            // DialogInterface.
                            mListener.onClick(null, position / 2);
                        }
                    }
                }
            });             
        }           
    }
	    
    protected void setContentView(int resId){
        mContentView = View.inflate(mContext, resId, null);
        super.setContentView(mContentView);
    }	
	    
    /**
     * Only stores the items and listener; they take effect at the next show. With null items, show
     * adds no rows.
     */
    public void setItmes(CharSequence[] items,DialogInterface.OnClickListener l) {
        mItems = items;
        mListener = l;
    }
	    
    protected void updateShow() {
        // Shown first at 0,0 so it has a window that update can move; if it did not become
        // showing, positioning is skipped.
        super.showAtLocation(mAnchorView, Gravity.NO_GRAVITY, 0, 0);
        if (isShowing()) {
            // Anchor centre, used for both background choice and placement.
            int clickX = (mAnchor.left + mAnchor.right) / 2;
            int clickY = (mAnchor.bottom + mAnchor.top) / 2;
            setBackground(getBgOrientation(clickX), getBgGravity(clickY));
            // Exact popup width with unspecified height, so vh is the content's natural height,
            // all rows included.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.EXACTLY);
            mContentView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            int vh = mContentView.getMeasuredHeight();
            int vw = mContentView.getMeasuredWidth();
            Log.d(TAG, "vh = " + vh);
            Log.d(TAG, "vw = " + vw);
            Log.d(TAG, "[Anchor] left = " + mAnchor.left  + ", top = " + mAnchor.top 
            		+ ", right = " + mAnchor.right + ", bottom = " + mAnchor.bottom);
                        
            int x = computeX(clickX, vw);
            int y = computeY(clickY, vh);
            // Width and height -1 keep the popup's current size and move it only.
            update(x, y, -1, -1);
        }
	}
    
    private int getBgOrientation(int x) {
        if (x < (mShowRect.left + mShowRect.right) / 2) {
                return LEFT;
        } else {
                return RIGHT;
        }
    }

    private int getBgGravity(int clickY) {
        int bgGravity;
        int middleY = (mShowRect.top + mShowRect.bottom) / 2;
        // For a parent spanning y 0 to 800, middleY is 400: clickY below 200 gives TOP, above 600
        // gives BOTTOM, else MIDDLE.
        if (clickY < (mShowRect.top + middleY) / 2) {
                bgGravity = TOP;
        } else if (clickY > (mShowRect.bottom + middleY) / 2) {
                bgGravity = BOTTOM;
        } else {
                bgGravity = MIDDLE;
        }
        return bgGravity;
    }
    
    private int computeX(int x, int vw) {
    	// If LEFT_PADDING comes to 66 px and the anchor centre is at 200, the popup's left edge is
    	// at 134.
    	return x - LEFT_PADDING;
    }

    private int computeY(int y, int vh) {
    	// Anchor top 500, vh 300, TOP_PADDING 10 gives y = 210, so the popup's bottom lands at
    	// 510, overlapping the anchor by TOP_PADDING.
    	return mAnchor.top - vh + TOP_PADDING;
    }
    
    /**
     * Both arguments are ignored here and the same list background is always set; being protected,
     * it can be overridden to use them.
     */
    protected void setBackground(int orientation, int gravity){
        mContentView.setBackgroundResource(R.drawable.bg_pop_list);
    }

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}
	
	public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
		return false;
	}
	
	/**
	 * Back dismisses the popup and reports the key as handled; every other key returns false.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			handled = true;
		}
		return handled;
	}

	private void onBackPressed() {
		dismiss();
	}
	
    /**
     * Adapter over the item and marker strings; getItem and getItemId both return the position,
     * not the text.
     */
    private static class ListViewAdapter extends BaseAdapter {
        private List<String> mList;	    
        private LayoutInflater mInflater;
        private Context mContext;	    

        public ListViewAdapter(Context c, List<String> list) {    	    
            mContext = c;
            mList = list;
            mInflater = LayoutInflater.from(mContext);            
        }

        @Override
        public int getCount() {
            return mList.size();
        }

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
            String itemText = mList.get(position);
            View convertedView = null;
            // Neither branch reuses convertView: each call creates a fresh divider image or
            // inflates a fresh row.
            if(HORIZONTAL_LINE.equals(itemText)){
                ImageView image = new ImageView(mContext);
                image.setBackgroundResource(R.drawable.line_pop_list);
                convertedView = image;
            }else {
                convertedView = mInflater.inflate(R.layout.pupop_dialog_list_item, null);	    	
                TextView text = (TextView) convertedView.findViewById(R.id.pupop_dialog_list_item_text);	    	
                // Each text row gets a fixed height of 39 dp.
                text.setHeight(DisplayManager.dipToPixel(39));
                text.setText(itemText);
            }
            return convertedView;
        }
    }
    
    public static class ListView extends android.widget.ListView {
        public ListView(Context context, AttributeSet attrs, int defStyle) {
                super(context, attrs, defStyle);
        }
        public ListView(Context context, AttributeSet attrs) {
                super(context, attrs);
        }
        public ListView(Context context) {
                super(context);
        }
        /**
         * MeasureSpec keeps the size in 30 bits, so Integer.MAX_VALUE >> 1 is the largest size
         * that fits. The list therefore reports its full height to the content measure in
         * updateShow.
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // measure with a very large AT_MOST height so the list shows all rows
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 1, View.MeasureSpec.AT_MOST));
        }
    }	
}
