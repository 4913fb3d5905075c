/*
 * Lock screen shown before a locked app opens. It reads the stored password, takes the target
 * package from the IntentCore.PKG_NAME extra, and collects digits from a ten-key pad into an edit
 * field. When the fourth digit is entered, it compares the input to the stored password. A match
 * launches that package's launcher activity through launchMap and finishes; a mismatch clears the
 * input and shows an error. Cancel and the back key send the user to the home screen instead.
 */
package com.app.manager.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.manager.database.DataManager;
import com.app.manager.utils.IntentCore;
import com.app.manager.utils.Log;
import com.app.manager.utils.MyPkgManagerUtil;
import com.easy.app.manager.R;

import java.lang.reflect.Field;
import java.util.Map;

public class AppLockLoginActivity extends BaseActivity {

	private static final String INPUT_PRE_PASSWORD = "Confirm password:";
	private static final String PASSWORD_ERROR = "Wrong password!";
	private static final String TAG = AppLockLoginActivity.class.getSimpleName();

	private PackageManager mPm;
	/**
	 * The package to open after a correct password, taken from the launching intent's extras.
	 */
	private String currentPackageName = null;
	private String mDatabasePassword = null;
	/**
	 * Maps a package name to its launcher class name, as built by MyPkgManagerUtil.getLaunchMap.
	 */
	private Map<String, String> launchMap = null;
	private ImageView mNumber0;
	private ImageView mNumber1;
	private ImageView mNumber2;
	private ImageView mNumber3;
	private ImageView mNumber4;
	private ImageView mNumber5;
	private ImageView mNumber6;
	private ImageView mNumber7;
	private ImageView mNumber8;
	private ImageView mNumber9;
	private ImageView mDelete;
	private TextView mSetPasswordText;
	private EditText mPasswordEdit;
	private ImageView mCancel;

	private LinearLayout mLinear;
	private Button mOKButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before any UI setup; a null or empty password makes the activity finish.
		mDatabasePassword = DataManager.getInstance().getPassword();
		if (mDatabasePassword == null || mDatabasePassword.equals("")) {
			finish();
		}
		setContentView(R.layout.password_set_activity);
		initView();
		super.onCreate(savedInstanceState);
		mPm = getPackageManager();
		Bundle bundle = getIntent().getExtras();
		String packageName = bundle.getString(IntentCore.PKG_NAME);

		Log.v(TAG, "IntentCore.PKG_NAME = " + packageName);

		currentPackageName = packageName;

		// Built once per creation; startOtherActivity looks the target up in this map.
		launchMap = MyPkgManagerUtil.getLaunchMap(mPm);
		mSetPasswordText.setText(INPUT_PRE_PASSWORD);
		toastShort("Please comfirm password.");

	}

	private void initView() {
		mSetPasswordText = (TextView) findViewById(R.id.password_set_set_password_text);
		mPasswordEdit = (EditText) findViewById(R.id.password_set_set_password_edit);
		mPasswordEdit.getPaint().setStrokeWidth(5.0f);
		mLinear = (LinearLayout) findViewById(R.id.password_set_linear);
		mLinear.setBackgroundColor(Color.TRANSPARENT);
		mNumber0 = (ImageView) findViewById(R.id.password_set_number0);
		mNumber1 = (ImageView) findViewById(R.id.password_set_number1);
		mNumber2 = (ImageView) findViewById(R.id.password_set_number2);
		mNumber3 = (ImageView) findViewById(R.id.password_set_number3);
		mNumber4 = (ImageView) findViewById(R.id.password_set_number4);
		mNumber5 = (ImageView) findViewById(R.id.password_set_number5);
		mNumber6 = (ImageView) findViewById(R.id.password_set_number6);
		mNumber7 = (ImageView) findViewById(R.id.password_set_number7);
		mNumber8 = (ImageView) findViewById(R.id.password_set_number8);
		mNumber9 = (ImageView) findViewById(R.id.password_set_number9);
		mCancel = (ImageView) findViewById(R.id.password_set_cancel);
		mDelete = (ImageView) findViewById(R.id.password_set_delete);
		mNumber0.setOnClickListener(mNumberListener);
		mNumber1.setOnClickListener(mNumberListener);
		mNumber2.setOnClickListener(mNumberListener);
		mNumber3.setOnClickListener(mNumberListener);
		mNumber4.setOnClickListener(mNumberListener);
		mNumber5.setOnClickListener(mNumberListener);
		mNumber6.setOnClickListener(mNumberListener);
		mNumber7.setOnClickListener(mNumberListener);
		mNumber8.setOnClickListener(mNumberListener);
		mNumber9.setOnClickListener(mNumberListener);
		mCancel.setOnClickListener(mCanelListener);
		mDelete.setOnClickListener(mDeleteListener);
		mOKButton = (Button) findViewById(R.id.password_set_ok_button);
		// Hidden because the password is checked automatically on the fourth digit, with no
		// confirm step.
		mOKButton.setVisibility(View.GONE);
	}

	/**
	 * Sends the user home before finishing, so closing the lock screen does not reveal the locked
	 * app.
	 */
	View.OnClickListener mCanelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			goToHome();
			finish();
		}
	};

	/**
	 * Removes the last character; on empty input nothing happens.
	 */
	View.OnClickListener mDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			String edit = mPasswordEdit.getText().toString();
			int size = edit.length();
			if (size > 0) {
				mPasswordEdit.setText(edit.substring(0, size - 1));
			}
		}
	};

	View.OnClickListener mNumberListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int number = -1;
			String edit = mPasswordEdit.getText().toString();
			// The cap is checked before the digit is read; with "123" the digit is accepted, while
			// with "1234" only the toast appears.
			if (edit.length() >= 4) {
				toastShort("Your have already input four numbers");
				return;
			}
			switch (v.getId()) {
			case R.id.password_set_number0:
				number = 0;
				break;
			case R.id.password_set_number1:
				number = 1;
				break;
			case R.id.password_set_number2:
				number = 2;
				break;
			case R.id.password_set_number3:
				number = 3;
				break;
			case R.id.password_set_number4:
				number = 4;
				break;
			case R.id.password_set_number5:
				number = 5;
				break;
			case R.id.password_set_number6:
				number = 6;
				break;
			case R.id.password_set_number7:
				number = 7;
				break;
			case R.id.password_set_number8:
				number = 8;
				break;
			case R.id.password_set_number9:
				number = 9;
				break;

			default:
				break;
			}
			if (-1 != number) {
				mPasswordEdit.append(number + "");
				// Adds the digit to the local copy too, so the check below uses the new value
				// without reading the field again, for example "123" plus 7 gives "1237".
				edit += number;
				if (edit.length() == 4) {
					// Exact string match, so a stored password that is not four characters long
					// can never match here.
					if (edit.equals(mDatabasePassword)) {
						startOtherActivity(currentPackageName);
						finish();
					}else{
						toastShort("Wrong password, try again.");
						mPasswordEdit.setText("");
						// The input is cleared before the error is shown, so the next digit starts
						// a fresh four-digit attempt.
						wrongPassword();
					}
				}
			}
		}
	};

	/**
	 * Turns the prompt red and shows the error text; nothing in this class restores the original
	 * prompt.
	 */
	private void wrongPassword() {
		mSetPasswordText.setTextColor(getResources().getColor(R.color.color_red));
		mSetPasswordText.setText(PASSWORD_ERROR);

	}

	private void toastShort(String message){
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	private void initDialog(final String packageName) {
		final View loginView = LayoutInflater.from(this).inflate(R.layout.dialog_login, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(loginView);
		builder.setTitle(getText(R.string.login));
		builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText editText = (EditText) loginView.findViewById(R.id.dialog_password);
				String passwordInput = editText.getText().toString();
				if (mDatabasePassword.equals(passwordInput)) {
					startOtherActivity(packageName);
					finish();
				} else {
					// keep the dialog open after a wrong password by clearing its showing flag
					try {
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, false);
						editText.setText("");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
				goToHome();
			}
		});
		Dialog dialog = builder.create();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isConsume = true;
				switch (keyCode) {
				case KeyEvent.KEYCODE_MENU:
					Log.v("dialog.setOnKeyListener", "KEYCODE_MENU");
					break;

				case KeyEvent.KEYCODE_BACK:
					Log.v("dialog setonkeylistener", "KEYCODE_BACK");
					break;

				case KeyEvent.KEYCODE_SEARCH:
					Log.v("dialog.setOnKeyListener", "KEYCODE_SEARCH");
					break;

				default:
					isConsume = false;
					break;
				}
				return isConsume;
			}
		});
		dialog.show();
		dialog.getWindow().setType(2004);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes home and finishes, then the event is still passed to the superclass.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			Log.v(TAG, "[onKeyDown packageName]" + currentPackageName);
			goToHome();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goToHome() {
		// A main-action intent with the home category opens the launcher; NEW_TASK starts it in
		// its own task.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
	}

	/**
	 * An empty name or a package missing from launchMap launches nothing, yet callers still
	 * finish, leaving the user where they were before.
	 */
	private void startOtherActivity(String packageName) {
		if (packageName.length() > 0) {
			Intent intent = new Intent();
			String launcherClass = launchMap.get(packageName);
			if (launcherClass != null) {
				ComponentName c = new ComponentName(packageName, launchMap.get(packageName));
				// Opens the target with an explicit component, so the given package and class
				// decide what starts.
				intent.setAction(Intent.ACTION_VIEW);
				intent.setComponent(c);
				startActivity(intent);
			}
		}
	}
}
