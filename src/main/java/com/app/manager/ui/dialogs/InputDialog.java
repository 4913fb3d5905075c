/*
 * Wraps a MoboAlertDialog builder around a single-line EditText so a caller can ask for one line
 * of text. The constructor styles the field and places it in the builder. setIcon and setTitle
 * also go to the builder, so they must be called before show, which creates a new dialog from it.
 * OK passes the current text to the OnConfirmListener and closes only when the listener returns
 * true or none was given; Cancel always closes.
 */
package com.app.manager.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

import com.app.manager.utils.DisplayManager;
import com.easy.app.manager.R;

public class InputDialog {
    private MoboAlertDialog mDialog;
    private MoboAlertDialog.Builder mBuilder;
    private Context mContext;
    private EditText mEditText;
    private OnConfirmListener mListener;

    public InputDialog(Context context, OnConfirmListener l) {
        mContext = context;
        mBuilder = new MoboAlertDialog.Builder(context);

        mEditText = new EditText(context);
        mEditText.setBackgroundResource(R.drawable.pop_input_box);
        mEditText.setSingleLine();
        mEditText.setPadding(DisplayManager.dipToPixel(10), DisplayManager.dipToPixel(5), 
                DisplayManager.dipToPixel(10), DisplayManager.dipToPixel(5));
        mEditText.setHeight(DisplayManager.dipToPixel(40));
        mEditText.setTextSize(mContext.getResources().getDimension(R.dimen.size15));
        mBuilder.setView(mEditText, DisplayManager.dipToPixel(5), DisplayManager.dipToPixel(13), 
                DisplayManager.dipToPixel(5), DisplayManager.dipToPixel(8));
        mListener = l;
    }

    public void setIcon(Drawable icon) {
        mBuilder.setIcon(icon);
    }

    public void setTitle(CharSequence title) {
        mBuilder.setTitle(title);
    }
    
    public void show() {
        // False leaves closing to the button handlers below, which call dismiss themselves.
        mBuilder.setIsClickButtonDismiss(false);
        mBuilder.setPositiveButton(mContext.getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mListener == null) {
                    dialog.dismiss();
                }
                else if (mListener.onConfirm(mEditText.getText())) {
                    dialog.dismiss();
                }
            }
        });
        mBuilder.setNegativeButton(mContext.getText(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Each show builds a fresh dialog; mDialog keeps the latest one so dismiss can close it.
        mDialog = mBuilder.create();
        mDialog.show();
    }

    public void dismiss() {
        // Does nothing before the first show.
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public interface OnConfirmListener {
        /**
         * Return true to close the dialog, or false to keep it open.
         */
        boolean onConfirm(CharSequence input);
    }
}

// ex: set ts=4 sw=4 sts=4 et:
