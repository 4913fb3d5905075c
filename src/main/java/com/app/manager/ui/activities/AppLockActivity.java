/*
 * Lets the user pick which installed apps are locked, and runs AppLockService only while at least
 * one package is locked and a password is stored. Each onResume either sends the user to
 * PasswordSetActivity to confirm the password or refreshes the service and starts a LoadDataTask.
 * That task builds an AppLock, and on completion the list shows locked items first, then unlocked
 * ones, with the locked ones preselected. Tapping a row toggles it in the selection and tells
 * AppLock through the adapter's DataListener to lock or unlock it. The service is checked again on
 * every pause.
 */
package com.app.manager.ui.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.manager.business.PreferenceHelper;
import com.app.manager.core.AppLock;
import com.app.manager.database.DataManager;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.AppLockService;
import com.app.manager.service.LoadDataTask;
import com.app.manager.ui.dialogs.MenuDialog;
import com.app.manager.utils.Log;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class AppLockActivity extends BaseActivity {
	public static final int SET_PASSWORD_CODE = 10;
	private static final String INFO = "App list(";

	private static final String TAG = AppLockActivity.class.getSimpleName();
	/**
	 * Bundle key for PasswordSetActivity: onResume sends false when asking for confirmation, and
	 * the options menu sends true for a password reset.
	 */
	public static final String IS_UPDATE = "isUpdate";
	private LayoutInflater mLayoutInflater;

	private ListViewAdapter adapter;
	private LoadDataTask mLoadDataTask;
	/**
	 * All rows in display order; the adapter receives this same list object, so the activity and
	 * the adapter share one list.
	 */
	private List<ProgramItem> mProgramItems;
	/**
	 * The currently locked rows; shared with the adapter the same way, and the adapter's clickItem
	 * changes it directly.
	 */
	private List<ProgramItem> mSelectItems;
	private PackageManager mPm;
	private ListView mListView;
	/**
	 * Static, so it is created once and reused by every instance of this activity for
	 * startService.
	 */
	private static Intent mLockIntent;
	/**
	 * Cached password, refreshed from DataManager each time updateLockService runs.
	 */
	private String mPassword;
	private AppLock mAppLock;
	View.OnClickListener settingListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			startActivity(new Intent(AppLockActivity.this, PasswordSetActivity.class));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_lock_activity);
		mLayoutInflater = LayoutInflater.from(this);
		mPm = getPackageManager();
		mProgramItems = new ArrayList<ProgramItem>();
		mSelectItems = new ArrayList<ProgramItem>();
		initUI();
	}

	private void showDialog() {
		final View view = mLayoutInflater.inflate(R.layout.dialog_set_password, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(view);
		builder.setTitle(R.string.title_set_password);
		builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditText passwordText = (EditText) view.findViewById(R.id.dialog_set_password);
				CharSequence password = passwordText.getText();
				if (password != null && password.length() > 0) {
					String nowPassword = password.toString();
					if (!nowPassword.equals(mPassword)) {
						mPassword = password.toString();
						mAppLock.setPassword(mPassword);
						updateLockService();
					}
				}
			}
		});
		builder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Only wires up the view; the adapter is attached after loading completes, so
	 * getListViewAdapter returns null until then.
	 */
	private void initUI() {
		mListView = (ListView) findViewById(R.id.app_lock_list_view);
		mListView.setCacheColorHint(Color.TRANSPARENT);
		mListView.setOnItemClickListener(mItemListener);

	}

	private ListViewAdapter getListViewAdapter() {
		return (ListViewAdapter) mListView.getAdapter();
	}

	AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListViewAdapter adapter = getListViewAdapter();
			// clickItem changes the tapped row's icon at once; notifyDataSetChanged then redraws
			// every row from the updated selection.
			adapter.clickItem(position, view);
			adapter.notifyDataSetChanged();
		}
	};

	private void initItemList() {

		LoadDataTask.LoadDataListener l = new LoadDataTask.LoadDataListener() {
			// Forwards each toggle to mAppLock; it relies on doInLoading having created mAppLock
			// before any row exists to tap.
			private ListViewAdapter.DataListener dataListener = new ListViewAdapter.DataListener() {
				@Override
				public void insertData(ProgramItem pi) {
					mAppLock.lockApp(pi);
				}

				@Override
				public void deleteData(ProgramItem pi) {
					mAppLock.unlockApp(pi);
				}
			};

			@Override
			public void onLoadDataBegin() {

				// Stored in the shared dialog field so that onCompleted and onStop can dismiss it;
				// errors while showing are ignored and loading goes on.
				dialog = new Dialog(AppLockActivity.this, R.style.LoadingDialog);
				try {
					dialog.setContentView(R.layout.dialog_loading);
					dialog.show();
				} catch (Exception e) {

				}
			}

			@Override
			public List<ProgramItem> doInLoading(Void... params) {
				// A new AppLock is built on every load, and null is returned; completion reads its
				// lists from mAppLock, not from the result.
				mAppLock = new AppLock(getApplicationContext());
				return null;
			}

			@Override
			public void onLoadDataCompleted(List<ProgramItem> result) {
				try {
					if (dialog != null) {
						dialog.dismiss();
					}
				} catch (Exception e) {
				}
				// Clearing first keeps repeated resumes from adding duplicate rows to the same
				// lists.
				mProgramItems.clear();
				mSelectItems.clear();
				// For example, locked [A, B] and unlocked [C] give rows A, B, C, with A and B
				// selected.
				mProgramItems.addAll(mAppLock.getmLockItems());
				mProgramItems.addAll(mAppLock.getmUnlockItems());
				mSelectItems.addAll(mAppLock.getmLockItems());

				adapter = new ListViewAdapter(mProgramItems, mSelectItems, dataListener);
				mListView.setAdapter(adapter);
			}
		};
		loadData(l);
	}

	private void loadData(LoadDataTask.LoadDataListener l) {
		mLoadDataTask = new LoadDataTask(l);
		mLoadDataTask.execute();
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "------------------on Resume------------------");
		super.onResume();
		// Only one branch runs: either confirmation is requested, or the service is refreshed and
		// the list is loaded.
		if (PreferenceHelper.isNeedComfirmPassword(this)) {
			Intent intent = new Intent(this, PasswordSetActivity.class);
			Bundle b = new Bundle();
			b.putBoolean(IS_UPDATE, false);
			intent.putExtras(b);
			startActivity(intent);

		} else {
			updateLockService();
			initItemList();
		}
		// Runs after both branches, so the flag is true again for the next resume unless other
		// code clears it.
		PreferenceHelper.setNeedComfirmPassword(this, true);
	}

	/**
	 * For example, two locked packages and a password of "1234" start the service; zero packages,
	 * or a null or empty password, stop it.
	 */
	private void updateLockService() {
		mPassword = DataManager.getInstance().getPassword();
		int size = DataManager.getInstance().getApkLockPackageList().size();

		if (size > 0 && mPassword != null && mPassword.length() > 0) {
			if (mLockIntent == null) {
				mLockIntent = new Intent(this, AppLockService.class);
			}
			startService(mLockIntent);
		} else {
			// A new intent, so the service is stopped even when this process did not start it.
			stopService(new Intent(this, AppLockService.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item; onOptionsItemSelected treats any selection as a password reset.
		menu.add(getString(R.string.reset_password)).setIcon(getResources().getDrawable(R.drawable.ic_setting_normal));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Returning false keeps the system options panel from opening, so only MenuDialog appears.
		MenuDialog menuDialog = new MenuDialog(this);
		menuDialog.setMenu(featureId, menu);
		menuDialog.show();
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(this, PasswordSetActivity.class);
		Bundle b = new Bundle();
		b.putBoolean(IS_UPDATE, true);
		intent.putExtras(b);
		startActivity(intent);
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Re-evaluated on leaving, so lock toggles made on this screen decide whether the service
		// keeps running.
		updateLockService();
	}

	Dialog dialog = null;

	@Override
	protected void onStop() {
		super.onStop();
		// The list loads again on resume; a loading dialog still open goes with the screen.
		if (dialog != null) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * Binds ProgramItems to rows and keeps the selection; it stores references to the lists it is
	 * given, not copies.
	 */
	private class ListViewAdapter extends BaseAdapter {
		private List<ProgramItem> mProgramItems;
		private List<ProgramItem> mSelectItems;
		private DataListener mDataListener;

		public interface DataListener {
			public void insertData(ProgramItem p);

			public void deleteData(ProgramItem p);
		}

		public ListViewAdapter(List<ProgramItem> itemList, List<ProgramItem> selectItems, DataListener dataListener) {
			mProgramItems = itemList;
			mSelectItems = selectItems;
			mDataListener = dataListener;
		}

		@Override
		public int getCount() {
			return mProgramItems.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the ProgramItem; rows are read straight from mProgramItems
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// ViewHolder from their tag.
			if (convertView == null) {

				convertView = mLayoutInflater.inflate(R.layout.unistall_app_list_view, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.app_icon_image);
				holder.name = (TextView) convertView.findViewById(R.id.app_name_text);
				holder.about = (TextView) convertView.findViewById(R.id.app_about_text);
				holder.select = (ImageView) convertView.findViewById(R.id.app_function_image);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ProgramItem pi = mProgramItems.get(position);
			holder.icon.setBackgroundDrawable(pi.getIcon());
			holder.name.setText(pi.getLabel());
			holder.about.setText(getAboutContent(pi));
			// Membership is checked with List.contains, so it depends on ProgramItem equality.
			if (mSelectItems.contains(pi)) {
				holder.select.setBackgroundResource(R.drawable.ic_app_lock_selected);
			} else {
				holder.select.setBackgroundResource(R.drawable.ic2_app_lock_normal);
			}
			return convertView;
		}

		/**
		 * Updates the selection, the row icon and the listener together, so the UI, mSelectItems
		 * and AppLock stay in step.
		 */
		public void clickItem(int position, View v) {
			ProgramItem pi = mProgramItems.get(position);
			ImageView select = (ImageView) v.findViewById(R.id.app_function_image);
			if (mSelectItems.contains(pi)) {
				mSelectItems.remove(pi);
				select.setBackgroundResource(R.drawable.ic2_app_lock_normal);
				mDataListener.deleteData(pi);
			} else {
				mSelectItems.add(pi);
				select.setBackgroundResource(R.drawable.ic_app_lock_selected);
				mDataListener.insertData(pi);
			}
		}

		/**
		 * For example, version "2.1" gives "v2.1" followed by two spaces and the code size; a null
		 * version leaves only the two spaces and the size.
		 */
		private String getAboutContent(ProgramItem pi) {
			String content = "";
			String version = pi.getVersionName();
			if (version != null) {
				content += ("v" + version);
			}
			return content + "  " + pi.getCodeSize();
		}

		private static class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView about;
			public ImageView select;
		}
	}
}
