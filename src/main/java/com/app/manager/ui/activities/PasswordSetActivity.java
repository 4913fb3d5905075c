/*
 * Runs a four-digit numeric password screen that either sets a new password or checks the stored
 * one, optionally going on to replace it. onCreate reads the stored password from DataManager and
 * picks the first prompt. Each keypad press appends one digit to the edit field. The OK listener
 * then acts on mStateFlag, which updateSetPasswordText sets. A successful set or confirm stores
 * the password through DataManager, clears PreferenceHelper's need-confirm flag and finishes the
 * activity. Cancel and the back key return to AppManagerActivity instead.
 */
package com.app.manager.ui.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.manager.business.PreferenceHelper;
import com.app.manager.database.DataManager;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;

public class PasswordSetActivity extends BaseActivity {

	public static final String SUCCESS = "success";
	private static final String TAG = PasswordSetActivity.class
			.getSimpleName();
	/**
	 * The first three prompts are shown in green by updateSetPasswordText; PASSWORD_ERROR is shown
	 * in red by the OK listener after a mismatch.
	 */
	private static final String FIRST_SET_PASSWORD = "Plesase set a password:";
	private static final String INPUT_PRE_PASSWORD = "Confirm password:";
	private static final String PASSWORD_ERROR = "Wrong password!";
	private static final String INPUT_NEW_PASSWORD = "New password:";
	/**
	 * Values for mStateFlag; onCreate starts it at -1, which matches none of them, until
	 * updateSetPasswordText assigns one.
	 */
	private static final int FLAG_FIRST_SET_PASSWORD = 0;
	private static final int FLAG_INPUT_PRE_PASSWORD = 1;
	private static final int FLAG_INPUT_NEW_PASSWORD = 2;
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
	private ImageView mCancel;
	private ImageView mDelete;
	private Button mOKButton;
	private TextView mSetPasswordText;
	private EditText mPasswordEdit;
	private int mStateFlag;
	/**
	 * Read once in onCreate; null means no password is stored yet and selects the first-set step.
	 * It is not reloaded after addOrUpdatePassword.
	 */
	private String mDatabasePassword;
	private Resources mResources;
	private boolean isUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.password_set_activity);
		// The starting intent must carry extras, or this line throws. When IS_UPDATE is true, a
		// confirmed password leads on to choosing a new one instead of closing.
		isUpdate = getIntent().getExtras().getBoolean(AppLockActivity.IS_UPDATE);
		mResources = this.getResources();
		initView();
		mStateFlag = -1;
		mDatabasePassword = DataManager.getInstance().getPassword();
		if (mDatabasePassword == null) {
			updateSetPasswordText(FLAG_FIRST_SET_PASSWORD);
		} else {
			updateSetPasswordText(FLAG_INPUT_PRE_PASSWORD);
		}
	}

	private void initView() {
		mSetPasswordText = (TextView) this
				.findViewById(R.id.password_set_set_password_text);
		mPasswordEdit = (EditText) this
				.findViewById(R.id.password_set_set_password_edit);
		mPasswordEdit.getPaint().setStrokeWidth(5);
		mNumber0 = (ImageView) this.findViewById(R.id.password_set_number0);
		mNumber1 = (ImageView) this.findViewById(R.id.password_set_number1);
		mNumber2 = (ImageView) this.findViewById(R.id.password_set_number2);
		mNumber3 = (ImageView) this.findViewById(R.id.password_set_number3);
		mNumber4 = (ImageView) this.findViewById(R.id.password_set_number4);
		mNumber5 = (ImageView) this.findViewById(R.id.password_set_number5);
		mNumber6 = (ImageView) this.findViewById(R.id.password_set_number6);
		mNumber7 = (ImageView) this.findViewById(R.id.password_set_number7);
		mNumber8 = (ImageView) this.findViewById(R.id.password_set_number8);
		mNumber9 = (ImageView) this.findViewById(R.id.password_set_number9);
		mCancel = (ImageView) this.findViewById(R.id.password_set_cancel);
		mDelete = (ImageView) this.findViewById(R.id.password_set_delete);
		mOKButton = (Button) this.findViewById(R.id.password_set_ok_button);

		// All ten digit keys share one listener, which maps the clicked view's id to its digit.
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
		mOKButton.setOnClickListener(mOkListener);
	}

	/**
	 * Leaves without storing anything, whatever step the screen is on.
	 */
	View.OnClickListener mCanelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			turnToMainActivity();
		}
	};
	View.OnClickListener mDeleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String edit = mPasswordEdit.getText().toString();
			int size = edit.length();
			// Removes only the last digit, so "123" becomes "12"; an empty field is left
			// unchanged.
			if (size > 0) {
				mPasswordEdit.setText(edit.substring(0, size - 1));
			}
		}
	};
	View.OnClickListener mNumberListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Logs only whether a password exists, never its value.
			Log.v(TAG, "password : " + (mDatabasePassword != null ? "set" : "not set"));
			String edit = mPasswordEdit.getText().toString();
			// Caps input at four digits: with "123", pressing 7 gives "1237", and a further press
			// only shows the toast.
			if (edit.length() >= 4) {
				toastShort("Your have already input four numbers");
			} else {
				int id = v.getId();
				// -1 marks an id outside the ten keys, so nothing is appended for it.
				int number = -1;

				switch (id) {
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
				case R.id.password_set_number0:
					number = 0;
					break;
				default:
					break;
				}
				if (-1 != number) {
					mPasswordEdit.append("" + number);
				}
			}
		}
	};
	View.OnClickListener mOkListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.v(TAG, "password : " + (mDatabasePassword != null ? "set" : "not set"));
			String edit = mPasswordEdit.getText().toString();
			// Digit entry stops at four, so passing this check means exactly four digits.
			if (edit.length() < 4) {
				toastShort("You must enter four numbers.");
			} else {
				switch (mStateFlag) {
				// First set and new password share one path: store the digits, clear the
				// need-confirm flag and close.
				case FLAG_FIRST_SET_PASSWORD:
				case FLAG_INPUT_NEW_PASSWORD:
					DataManager.getInstance().addOrUpdatePassword(edit);
					PreferenceHelper
							.setNeedComfirmPassword(
									getApplicationContext(),
									false);
					finishActivity();
					break;
				case FLAG_INPUT_PRE_PASSWORD:
					// A match with isUpdate moves on to the new-password step; without it, the
					// confirmation alone clears the flag and closes.
					if (edit.equals(mDatabasePassword)) {
						toastShort("Saved password is right.");
						if (isUpdate) {
							updateSetPasswordText(FLAG_INPUT_NEW_PASSWORD);
						} else {
							PreferenceHelper
									.setNeedComfirmPassword(
											getApplicationContext(),
											false);
							finishActivity();
						}

					} else {
						// The state stays FLAG_INPUT_PRE_PASSWORD, so the next OK compares against
						// the stored password again.
						toastShort("Wrong password, input again.");
						mPasswordEdit.setText("");
						mSetPasswordText.setTextColor(mResources
								.getColor(R.color.color_red));
						mSetPasswordText.setText(PASSWORD_ERROR);
					}
					break;
				default:
					break;
				}
			}
		}
	};

	/**
	 * Always resets the prompt colour to green, undoing the red error colour. Only the
	 * new-password step clears the field, which removes the just-confirmed digits before the user
	 * types the new ones.
	 */
	private void updateSetPasswordText(int flag) {
		mSetPasswordText.setTextColor(mResources.getColor(R.color.color_green));
		mStateFlag = flag;
		switch (mStateFlag) {
		case FLAG_FIRST_SET_PASSWORD:
			mSetPasswordText.setText(FIRST_SET_PASSWORD);
			break;
		case FLAG_INPUT_PRE_PASSWORD:
			mSetPasswordText.setText(INPUT_PRE_PASSWORD);
			break;
		case FLAG_INPUT_NEW_PASSWORD:
			mSetPasswordText.setText(INPUT_NEW_PASSWORD);
			mPasswordEdit.setText("");
			break;
		default:
			break;
		}
	}

	private void finishActivity() {
		this.finish();
	}

	private void toastShort(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Goes to the main screen and still passes the key to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			turnToMainActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void turnToMainActivity() {
		Intent intent = new Intent(this, AppManagerActivity.class);
		// CLEAR_TOP removes any activities above an existing AppManagerActivity in the task before
		// it comes forward; this screen then finishes itself.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finishActivity();
	}
}
