/*
 * The Builder collects the parts. create makes a fresh dialog with the fixed layout, fills its
 * views by id, and hides any part left null. bindButton's handlers close over the Builder itself,
 * so mIsClickButtonDismiss is read when a button is clicked, not when create runs.
 */
package com.app.manager.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.easy.app.manager.R;

/**
 * The app's alert dialog: icon, title, message or a custom view, and up to two buttons.
 */
public class MoboAlertDialog extends Dialog {

    /**
     * The layout must contain every id that create looks up; otherwise findViewById returns null
     * and create fails with a NullPointerException.
     */
    public MoboAlertDialog(Context context) {
        super(context, R.style.MoboDialog);
        setContentView(R.layout.mobo_alert_dialog);
    }

    public static class Builder {
        private Context mContext;
        private Drawable mIcon;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        /**
         * Left, top, right and bottom padding of the custom panel. It is set together with mView,
         * so it is non-null whenever mView is.
         */
        private int[] mViewPadding;
        private CharSequence mPositiveText;
        private CharSequence mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;
        /**
         * Defaults to true, so any button click closes the dialog unless this is changed.
         */
        private boolean mIsClickButtonDismiss = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view, int left, int top, int right, int bottom) {
            mView = view;
            mViewPadding = new int[] {left, top, right, bottom};
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener l) {
            mPositiveText = text;
            mPositiveListener = l;
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener l) {
            mNegativeText = text;
            mNegativeListener = l;
            return this;
        }

        /**
         * With false, a button with a listener leaves closing the dialog to that listener.
         */
        public Builder setIsClickButtonDismiss(boolean dismiss) {
            mIsClickButtonDismiss = dismiss;
            return this;
        }

        public MoboAlertDialog create() {
            MoboAlertDialog dialog = new MoboAlertDialog(mContext);
            ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
            icon.setImageDrawable(mIcon);
            icon.setVisibility(mIcon == null ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.alertTitle)).setText(mTitle);
            TextView message = (TextView) dialog.findViewById(R.id.message);
            message.setText(mMessage);
            message.setVisibility(mMessage == null ? View.GONE : View.VISIBLE);
            // The view is added at full width and its own height. A view can have only one parent,
            // so a second create with the same view throws.
            if (mView != null) {
                FrameLayout custom = (FrameLayout) dialog.findViewById(R.id.customPanel);
                custom.setPadding(mViewPadding[0], mViewPadding[1], mViewPadding[2], mViewPadding[3]);
                custom.addView(mView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // BUTTON_POSITIVE and BUTTON_NEGATIVE are passed to the listener as which, so one
            // listener can serve both buttons.
            bindButton(dialog, R.id.button1, DialogInterface.BUTTON_POSITIVE, mPositiveText, mPositiveListener);
            bindButton(dialog, R.id.button2, DialogInterface.BUTTON_NEGATIVE, mNegativeText, mNegativeListener);
            return dialog;
        }

        private void bindButton(final MoboAlertDialog dialog, int id, final int which,
                CharSequence text, final DialogInterface.OnClickListener l) {
            Button button = (Button) dialog.findViewById(id);
            // With no text there is no button, even if a listener was given, and that listener is
            // never called.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (l != null) {
                        l.onClick(dialog, which);
                    }
                    // The listener always runs first. Without a listener the click always closes
                    // the dialog; with one, it closes only while mIsClickButtonDismiss is true.
                    if (l == null || mIsClickButtonDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
