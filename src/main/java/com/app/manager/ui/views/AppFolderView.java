/*
 * Shows a folder as a vertical block: its name plus up to four app icons in fixed image slots.
 * init runs from every constructor, so the child views are inflated and looked up before any
 * folder is set. setAppFolder stores the folder and redraws at once. refreshView fills the slots
 * from the first apps in the list and clears the slots that have no app.
 */
package com.app.manager.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.manager.model.AppFolder;
import com.app.manager.model.ProgramItem;
import com.app.manager.utils.BitmapUtil;
import com.app.manager.utils.DisplayManager;
import com.easy.app.manager.R;

import java.util.List;

public class AppFolderView extends LinearLayout {
	
	/**
	 * Cap on icon slots; it matches the four ImageViews looked up in init, so the array never has
	 * an unfilled entry.
	 */
	private static final int MAX_IMAGE_NUM = 4;
	
	private ImageView[] mImageViews;
	private TextView mNameView;
	private AppFolder mAppFolder;
	private View mIconFrame    ;
	
	public AppFolderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public AppFolderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AppFolderView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		setOrientation(LinearLayout.VERTICAL);
		// Inflates into this view itself, so the findViewById calls below find the layout's
		// children; the lookups depend on running after this.
		inflate(getContext(), R.layout.app_folder_view, this);
		mImageViews = new ImageView[MAX_IMAGE_NUM];
		mImageViews[0] = (ImageView) findViewById(R.id.first);
		mImageViews[1] = (ImageView) findViewById(R.id.second);
		mImageViews[2] = (ImageView) findViewById(R.id.third);
		mImageViews[3] = (ImageView) findViewById(R.id.fourth);
		mNameView = (TextView) findViewById(R.id.folder_name);
		mNameView.setMaxWidth(DisplayManager.dipToPixel(60));
	}
	
	public void setAppFolder(AppFolder appFolder) {
		this.mAppFolder = appFolder;
		refreshView();
	}
	
	public AppFolder getAppFolder() {
		return this.mAppFolder;
	}
	
	private void refreshView() {
		// A null folder leaves the previous name and icons on screen.
		if (null != mAppFolder) {
			mNameView.setText(mAppFolder.getName());
			List<ProgramItem> apps = mAppFolder.getApps();
			int size = apps.size();
			int i = 0;
			// With 6 apps, slots 0 to 3 get the first four icons; with 2 apps, slots 0 and 1 are
			// set and the loop below clears slots 2 and 3.
			for ( ;i < size && i < MAX_IMAGE_NUM ; i++) {
				setIcon(i, apps.get(i).getIcon());
			}
			if (size < MAX_IMAGE_NUM) {
				for (i = size ; i < MAX_IMAGE_NUM ; i++) {
					setIcon(i, null);
				}
			}
		}
	}
	
	private void setIcon(int index, Drawable icon) {
		if (index < MAX_IMAGE_NUM) {
			mImageViews[index].setBackgroundDrawable(BitmapUtil.cloneDrawable(icon));
		}
	}
	
	/**
	 * Looked up on the first call and cached in mIconFrame for later calls.
	 */
	public View getIconFrame() {
		if (null == mIconFrame) {
			mIconFrame = findViewById(R.id.icon_frame);
		}
		return mIconFrame;
	}
}
