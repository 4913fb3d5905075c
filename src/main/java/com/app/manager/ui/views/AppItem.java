/*
 * The constructor inflates app_item into this vertical LinearLayout and keeps references to its
 * three views. The setters pass values straight through to those views.
 */
package com.app.manager.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easy.app.manager.R;

/**
 * Grid cell of the arrangement screen: an app's icon and label with a tick box. The box only
 * shows the state; the grid's item click toggles it.
 */
public class AppItem extends LinearLayout {

	private ImageView mIcon;
	private TextView mText;
	/**
	 * Its checked state is the only selection state this view holds; isCheckBoxChecked reads it
	 * back.
	 */
	private CheckBox mCheckBox;

	public AppItem(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		// The views are looked up only after inflate, because inflate is what attaches the
		// layout's children to this view.
		inflate(context, R.layout.app_item, this);
		mIcon = (ImageView) findViewById(R.id.grid_item_image);
		mText = (TextView) findViewById(R.id.grid_item_text);
		mCheckBox = (CheckBox) findViewById(R.id.grid_item_checkbox);
	}

	public void setIcon(Drawable icon) {
		mIcon.setImageDrawable(icon);
	}

	public void setText(CharSequence text) {
		mText.setText(text);
	}

	public void setCheckBoxChecked(boolean checked) {
		mCheckBox.setChecked(checked);
	}

	public boolean isCheckBoxChecked() {
		return mCheckBox.isChecked();
	}
}
