/*
 * Tests the app lock screen and the four-digit keypad it opens. AppLockActivity starts
 * PasswordSetActivity, which openPad takes from the queue of started activities and builds with
 * that same intent. type presses one digit button per character through the DIGITS table and, if
 * asked, OK, while prompt reads the keypad's instruction text. The stored password is checked
 * through DataManager.
 */
package com.app.manager.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.AppTestCase;
import com.app.manager.database.DataManager;
import com.app.manager.ui.activities.AppLockActivity;
import com.app.manager.ui.activities.PasswordSetActivity;
import com.easy.app.manager.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class AppLockTest extends AppTestCase {

	/**
	 * The table is indexed by digit value, so c - '0' picks the button for that character; type
	 * therefore accepts only the characters 0 to 9.
	 */
	private static final int[] DIGITS = {R.id.password_set_number0, R.id.password_set_number1,
			R.id.password_set_number2, R.id.password_set_number3, R.id.password_set_number4,
			R.id.password_set_number5, R.id.password_set_number6, R.id.password_set_number7,
			R.id.password_set_number8, R.id.password_set_number9};

	private PasswordSetActivity openPad() {
		// Fails unless the next started activity is the keypad, and building it with that intent
		// keeps whatever the lock screen put in it.
		Intent intent = nextStartedActivity();
		assertEquals(PasswordSetActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(PasswordSetActivity.class, intent).setup().get();
	}

	private static void type(PasswordSetActivity pad, String digits, boolean ok) {
		for (char c : digits.toCharArray()) {
			pad.findViewById(DIGITS[c - '0']).performClick();
		}
		// Passing false lets a test type digits without submitting them.
		if (ok) {
			pad.findViewById(R.id.password_set_ok_button).performClick();
		}
	}

	private static String prompt(PasswordSetActivity pad) {
		return ((TextView) pad.findViewById(R.id.password_set_set_password_text)).getText().toString();
	}

	@Test
	public void passwordIsSetThenAppsAreLockedAndThePasswordReset() throws Exception {
		installApp("a.alpha", "Alpha", true);
		installApp("b.beta", "Beta", true);
		ActivityController<AppLockActivity> controller = Robolectric.buildActivity(AppLockActivity.class).setup();
		PasswordSetActivity pad = openPad();
		// With no password stored the keypad asks for a new one, and four digits with OK store it
		// and close the keypad.
		assertEquals("Plesase set a password:", prompt(pad));
		type(pad, "1234", true);
		assertTrue(pad.isFinishing());
		assertEquals("1234", DataManager.getInstance().getPassword());

		// Coming back from the keypad is played as pause and resume, and the list is read once its
		// adapter is set.
		controller.pause().resume();
		final ListView list = (ListView) controller.get().findViewById(R.id.app_lock_list_view);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.app_name_text);
		// Row order is not fixed, so the package of row 0 is worked out from its label.
		String first = name.getText().toString().equals("Alpha") ? "a.alpha" : "b.beta";
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertTrue(DataManager.getInstance().isExistedInApkLockPackage(first));
		// A second click on the same row unlocks the app again.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		assertFalse(DataManager.getInstance().isExistedInApkLockPackage(first));

		RoboMenu menu = new RoboMenu(controller.get());
		controller.get().onCreateOptionsMenu(menu);
		// onMenuOpened shows the options menu as a dialog; the first child of its content holds
		// the items, and the first item starts a password reset.
		controller.get().onMenuOpened(0, menu);
		Dialog menuDialog = ShadowDialog.getLatestDialog();
		ViewGroup panel = (ViewGroup) ((ViewGroup) menuDialog.findViewById(android.R.id.content)).getChildAt(0);
		panel.getChildAt(0).performClick();
		pad = openPad();
		// A reset asks for the current password before it accepts a new one.
		assertEquals("Confirm password:", prompt(pad));
		type(pad, "1234", true);
		assertEquals("New password:", prompt(pad));
		type(pad, "5678", true);
		assertTrue(pad.isFinishing());
		assertEquals("5678", DataManager.getInstance().getPassword());
	}

	@Test
	public void shortWrongAndLongPasswordsAreRefused() {
		DataManager.getInstance().addOrUpdatePassword("1234");
		Robolectric.buildActivity(AppLockActivity.class).setup();
		PasswordSetActivity pad = openPad();
		// Three digits are refused with a toast, and the keypad stays open.
		type(pad, "123", true);
		assertEquals("You must enter four numbers.", ShadowToast.getTextOfLatestToast());
		assertFalse(pad.isFinishing());

		type(pad, "9", true);
		assertEquals("Wrong password!", prompt(pad));
		// A wrong password turns the prompt red and keeps the keypad open.
		assertEquals(pad.getResources().getColor(R.color.color_red),
				((TextView) pad.findViewById(R.id.password_set_set_password_text)).getCurrentTextColor());
		assertFalse(pad.isFinishing());

		// The field is empty again after the wrong entry, so typing 12345 keeps the first four
		// digits, and the fifth is refused with a toast.
		type(pad, "12345", false);
		assertEquals("1234", ((EditText) pad.findViewById(R.id.password_set_set_password_edit)).getText().toString());
		assertEquals("Your have already input four numbers", ShadowToast.getTextOfLatestToast());
	}
}
