/*
 * Lists the installed apps that take part in startup, split into allowed and forbidden ones, and
 * lets a rooted device switch each app's startup on or off or forbid all of them. On every resume,
 * initItemList hands LoadDataTask a listener. Its onLoadDataBegin shows a loading dialog,
 * doInLoading builds a Startup from the package manager, and onLoadDataCompleted refills the two
 * shared item lists and sets a new adapter. The adapter reads those same lists and the static
 * isRoot flag to draw each row's switch. Row clicks and the forbid-all text change an app's
 * startup through StartupUtil and then reload the list.
 */
package com.app.manager.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.manager.core.Startup;
import com.app.manager.model.ProgramItem;
import com.app.manager.service.LoadDataTask;
import com.app.manager.ui.dialogs.MoboAlertDialog;
import com.app.manager.ui.views.ShowRootTipsDialog;
import com.app.manager.utils.Log;
import com.app.manager.utils.StartupUtil;
import com.easy.app.manager.R;

import java.util.ArrayList;
import java.util.List;

public class StartupActivity extends BaseActivity {

	private static final String TAG = StartupActivity.class.getSimpleName();
	/**
	 * Prefix of the count label: 12 items give "Startup Apps (12)".
	 */
	private static final String INFO = "Startup Apps (";
	/**
	 * Read by the ListViewAdapter in getView to hide the switches.
	 */
	private static boolean isRoot;
	private static final String NOT_GET_ROOT = "This App haven't get root privacy.";

	private PackageManager mPackageManager;
	private ListView mListView;
	private TextView appNumTextView;
	private TextView forbidAllText;
	/**
	 * The adapter inflates rows with it. It is assigned in onCreate before any adapter is built.
	 */
	private LayoutInflater layoutInflater = null;
	private ListViewAdapter adapter;
	/**
	 * Allowed items come first, then forbidden ones; mForbidStartItems holds only the forbidden
	 * ones. Both are cleared and refilled on each load, and the adapter holds these same list
	 * objects.
	 */
	private List<ProgramItem> mProgramItems;
	private List<ProgramItem> mForbidStartItems;
	private LoadDataTask mLoadDataTask;
	// loading dialog of that task
	private Dialog mDialog;
	/**
	 * Assigned in doInLoading and read in onLoadDataCompleted to fill the lists.
	 */
	private Startup startup;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.startup_activity);
		mPackageManager = getPackageManager();
		mProgramItems = new ArrayList<ProgramItem>();
		mForbidStartItems = new ArrayList<ProgramItem>();

		layoutInflater = LayoutInflater.from(this);
		initUI();
	}

	private void initUI() {
		mListView = (ListView) findViewById(R.id.startup_list_view);
		appNumTextView = (TextView) findViewById(R.id.startup_app_num);
		forbidAllText = (TextView) findViewById(R.id.startup_forbit_all_text);
		mListView.setCacheColorHint(Color.TRANSPARENT);

		mListView.setOnItemClickListener(mItemListener);
		forbidAllText.setOnClickListener(forbidAllListener);
		initUIByRootState();

	}

	private void initUIByRootState() {
		isRoot = StartupUtil.isDeviceRooted();
		// Without root, the forbid-all control is hidden.
		if (!isRoot) {
			forbidAllText.setVisibility(View.GONE);
		}
	}

	private View.OnClickListener forbidAllListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (isRoot) {
				int size = mProgramItems.size();
				// Disables startup for each item not already forbidden: with 5 items, 2 of them
				// forbidden, 3 disable calls are made. Their results are not checked here, unlike
				// the single-row toggle.
				for (int i = 0; i < size; ++i) {
					ProgramItem pi = mProgramItems.get(i);
					if (!mForbidStartItems.contains(pi)) {
						StartupUtil.disablePackageStart(pi);
					}
				}
				initItemList();
			} else {
				showNoRootTip();
			}
		}
	};
	AdapterView.OnItemClickListener mItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isRoot) {
				new ShowRootTipsDialog(StartupActivity.this).show();
			} else {
				// position indexes mProgramItems, the same list the adapter draws, so the clicked
				// row maps to this item.
				ProgramItem pi = mProgramItems.get(position);
				boolean success;
				// Toggles the item: a forbidden item is enabled, any other is disabled. A false
				// result shows the no-root toast, and the list reloads either way.
				if (mForbidStartItems.contains(pi)) {
					success = StartupUtil.enablePackageStart(pi);
				} else {
					success = StartupUtil.disablePackageStart(pi);
				}
				if (!success) {
					Log.d(TAG, "app get root failed.");
					toastShort(NOT_GET_ROOT);
				}
				initItemList();
			}
		}
	};

	private void toastShort(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	private ListViewAdapter getListViewAdapter() {
		return (ListViewAdapter) mListView.getAdapter();
	}

	private void showNoRootTip() {
		MoboAlertDialog.Builder builder = new MoboAlertDialog.Builder(this);
		builder.setIcon(this.getResources()
				.getDrawable(R.drawable.warning_dailog));
		builder.setTitle(this.getText(R.string.reminder));
		// The tip is built as HTML from string resources, so Html.fromHtml renders its paragraphs
		// and link.
		builder.setMessage(Html.fromHtml(initRootTipMessage().toString()));
		builder.setNegativeButton(this.getText(R.string.reminder_more),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		builder.setPositiveButton(this.getText(R.string.ok), null);
		builder.create().show();
	}

	/**
	 * Joins five resource strings, separated by paragraph tags, with the third wrapped in a link
	 * anchor.
	 */
	private StringBuffer initRootTipMessage() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append(getString(R.string.reminder_root_message1));
		stringBuffer.append("<p>");
		stringBuffer.append(getString(R.string.reminder_root_message2));
		stringBuffer
				.append("<a href=\"http://droidlessons.com/what-is-rooting-on-android-the-advantages-and-disadvantages/\">");
		stringBuffer.append(getString(R.string.reminder_root_message3));
		stringBuffer.append("</a>");
		stringBuffer.append("<p>");
		stringBuffer.append(getString(R.string.reminder_root_message4));
		stringBuffer.append("<p>");
		stringBuffer.append(getString(R.string.reminder_root_message5));

		return stringBuffer;
	}

	private void initItemList() {
		LoadDataTask.LoadDataListener l = new LoadDataTask.LoadDataListener() {
			@Override
			public List<ProgramItem> doInLoading(Void... params) {
				startup = new Startup(mPackageManager,
						StartupActivity.this);
				// The completion callback ignores this result and reads the lists from startup
				// instead.
				return null;
			}

			@Override
			public void onLoadDataCompleted(List<ProgramItem> result) {
				// mDialog is only assigned in onLoadDataBegin, so that call must come before this one.
				mDialog.dismiss();
				// Clearing first keeps repeated loads on resume from duplicating rows.
				mProgramItems.clear();
				mForbidStartItems.clear();
				mProgramItems.addAll(startup.getAllowStartProgramItems());
				mProgramItems.addAll(startup.getForbitStartProgramItems());
				// Forbidden items go into both lists. Rows are told apart with contains, so this
				// relies on ProgramItem's equals.
				mForbidStartItems.addAll(startup.getForbitStartProgramItems());
				appNumTextView.setText(INFO + mProgramItems.size() + ")");
				// A fresh adapter is built on every load, over the refilled lists.
				adapter = new ListViewAdapter(StartupActivity.this,
						mProgramItems, mForbidStartItems);
				mListView.setAdapter(adapter);
				// Root state is read again after each load, so the row switches follow the
				// device's current state.
				isRoot = StartupUtil.isDeviceRooted();

			}

			@Override
			public void onLoadDataBegin() {
				mDialog = new Dialog(StartupActivity.this, R.style.LoadingDialog);
				mDialog.setContentView(R.layout.dialog_loading);
				mDialog.show();
			}
		};

		loadData(l);
	}

	private void loadData(LoadDataTask.LoadDataListener l) {
		mLoadDataTask = new LoadDataTask(l);
		mLoadDataTask.execute();
	}

	protected void onResume() {
		super.onResume();
		// The list reloads on every resume, so startup changes made while the screen was hidden
		// show up.
		initItemList();
	}

	@Override
	protected void onPause() {
		// The list loads again on resume, so a load still running is dropped with its dialog and
		// never completes on a screen that has gone.
		mLoadDataTask.cancel(true);
		mDialog.dismiss();
		super.onPause();
	}

	/**
	 * Draws rows from the two lists passed in; the Context argument is not kept.
	 */
	private class ListViewAdapter extends BaseAdapter {
		private List<ProgramItem> mProgramItems;
		private List<ProgramItem> mForbidStartItems;

		public ListViewAdapter(Context c, List<ProgramItem> itemList,
				List<ProgramItem> items) {
			mProgramItems = itemList;
			mForbidStartItems = items;
		}

		public int getCount() {
			return mProgramItems.size();
		}

		/**
		 * Returns the position itself, not the ProgramItem.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; its views are cached in a
			// ViewHolder tag so later binds skip findViewById.
			if (convertView == null) {
				convertView = layoutInflater.inflate(
						R.layout.unistall_app_list_view, null);
				ViewHolder holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.app_icon_image);
				holder.name = (TextView) convertView
						.findViewById(R.id.app_name_text);
				holder.about = (TextView) convertView
						.findViewById(R.id.app_about_text);
				holder.select = (ImageView) convertView
						.findViewById(R.id.app_function_image);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			ProgramItem pi = mProgramItems.get(position);
			holder.icon.setBackgroundDrawable(pi.getIcon());
			holder.name.setText(pi.getLabel());
			holder.about.setText(getAboutContent(pi));
			// A forbidden item shows its switch off, any other shows it on.
			if (mForbidStartItems.contains(pi)) {
				holder.select.setBackgroundResource(R.drawable.switch_off);
			} else {
				holder.select.setBackgroundResource(R.drawable.switch_on);
			}
			// Without root, the switch is hidden.
			if (!isRoot) {
				holder.select.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * For version "2.1" this gives "v2.1" followed by two spaces and the code size; a null
		 * version leaves only the spaces and the size.
		 */
		private String getAboutContent(ProgramItem pi) {
			String content = "";
			String version = pi.getVersionName();
			if (version != null) {
				content += "v" + version;
			}
			content += ("  " + pi.getCodeSize());
			return content;
		}

		/**
		 * Caches a row's icon, name, details text and switch views.
		 */
		private static class ViewHolder {
			public ImageView icon;
			public TextView name;
			public TextView about;
			public ImageView select;
		}

	}
}
