/*
 * Dialog telling the user about rooting, with a clickable link inside the message and two buttons.
 * The constructor sets the layout, then looks up the views, then wires the clicks and fills the
 * message text. That order matters, because the lookups need the layout and the wiring needs the
 * looked-up views. button1 only closes the dialog; button2 opens a fixed web address in a viewer
 * and then closes.
 */
package com.app.manager.ui.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easy.app.manager.R;

public class ShowRootTipsDialog extends Dialog {
	
	private OnInputListener mInputListener;

	public ShowRootTipsDialog(Context context) {
		super(context, R.style.MoboDialog);
		setContentView(R.layout.tips_alert_dialog);
		this.initContentView();
		this.initContentData();
	}
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * initContentData attaches it.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.button1:
					ShowRootTipsDialog.this.dismiss();
					break;
				case R.id.button2:
					doMoreTips();
					ShowRootTipsDialog.this.dismiss();
					break;
			}
		}
	};
	
	private EditText edtInput;
	private Button btnCancel;
	private Button btnConfirm;
	private Button btnOk;
	private Button btnMore;
	private TextView txtNewTitle;
	private TextView txtMessage;
	
	private void initContentView() {
		btnOk = (Button)findViewById(R.id.button1);
		btnMore = (Button)findViewById(R.id.button2);
		txtMessage = (TextView)findViewById(R.id.message);
	}
	
	private void initContentData() {
		btnOk.setOnClickListener(mClickListener);
		btnMore.setOnClickListener(mClickListener);
		// The buffer holds HTML; fromHtml turns its anchor into a link span, and the movement
		// method set below makes that link respond to taps.
		txtMessage.setText(Html.fromHtml(initRootTipMessage().toString()));
		txtMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Message text from one string resource, then a second resource wrapped in an anchor to a
	 * fixed page. Both resources are inserted unescaped, so any markup in them is read as HTML.
	 */
	private StringBuffer initRootTipMessage() {
		StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(getContext().getString(R.string.reminder_root_message2));
        stringBuffer.append("<a href=\"http://droidlessons.com/what-is-rooting-on-android-the-advantages-and-disadvantages/\">");
        stringBuffer.append(getContext().getString(R.string.reminder_root_message3));
        stringBuffer.append("</a>");
        return stringBuffer;
	}
	
	private void doMoreTips() {
		 String googleUrl = "http://www.google.com/#sclient=psy-ab&hl=en&source=hp&q=how+to+root&pbx=1&oq=how+to+root&aq=f&aqi=g4&aql=&gs_sm=s&gs_upl=0l0l1l1050l0l0l0l0l0l0l0l0ll0l0&bav=on.2,or.r_gc.r_pw.r_cp.,cf.osb&fp=6e1def30180774a8&biw=1680&bih=949";
	        // ACTION_VIEW with an http URI leaves the choice of app, normally a browser, to the
	        // system.
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(googleUrl));
	        getContext().startActivity(intent);
	}
	
	/**
	 * Callback for confirmed text input; it receives the dialog and the entered string, and
	 * mInputListener holds one.
	 */
	public interface OnInputListener {
		public void onConfirm(Dialog dialog, String text);
	}
}
