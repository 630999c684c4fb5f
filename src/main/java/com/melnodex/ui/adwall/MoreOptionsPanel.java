/*
 * Runs an options area inside an activity by showing one of several overlapping panels at a time
 * and remembering which one is shown in currentPanel: an entrance list, about info, a feedback
 * form, and a software family list with its own loading and failure panels. init must run first,
 * since it looks up every view, builds both list adapters, registers this object as click listener
 * for both lists and as observer of the SoftwareFamily loader. Clicks open panels, start feedback,
 * confirm cache clearing or download an APK with resume support. Background threads hand their
 * results to messageHandler, which shows dialogs, toasts and the install screen on the main
 * thread.
 */
package com.melnodex.ui.adwall;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.ad.cache.SoftwareFamily;
import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.SoftwareInfo;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.cailing.R;
import com.melnodex.cailing.activity.RingToneMelnodexActivity;
import com.melnodex.cailing.activity.RingToneMelnodexActivity.HeaderType;
import com.melnodex.ui.utils.AdImageLoader;
import com.melnodex.ui.utils.AdImageLoader.OnImageLoadedListener;
import com.melnodex.util.BaseCache;
import com.melnodex.util.DeviceInfo;
import com.melnodex.util.DownloadManager;
import com.melnodex.util.DownloadManager2;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.PreferenceUtil;
import com.melnodex.util.ApiUrls;
import com.melnodex.util.widget.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MoreOptionsPanel implements OnItemClickListener,
		RingItemObserver {

	/**
	 * Log tag shared by every AppLog call here, including the calls made from the inner adapters
	 * and threads.
	 */
	private static final String TAG = MoreOptionsPanel.class.getSimpleName();

	/**
	 * Optional title callback; every use in showPanel is null-checked, so it may stay unset. Only
	 * reset is called for the entrance panel, and setTitle for each other panel.
	 */
	PanelHeaderListener headerListener;

	/**
	 * Row count of the entrance list, set to 3 or 4 in init; onItemClick handles entrance
	 * positions only when it holds one of these two values.
	 */
	private int optionCount;

	private Activity activity;
	private LinearLayout entrancePanel;
	private ListView moreOptionsList;
	private BaseAdapter moreOptionsAdapter;

	private Button submitButton;

	private LinearLayout feedbackPanel;
	private RelativeLayout aboutPanel;
	private LinearLayout melnodexFamilyPanel;
	private RelativeLayout loadingFamilyPanel;
	private RelativeLayout loadFailedPanel;
	/**
	 * Shown panel, compared by reference in getHeaderType, onItemClick and onItemChanged.
	 * showPanel does not set it, so each caller assigns it right after showPanel to keep the two
	 * in step.
	 */
	private View currentPanel;

	/**
	 * Stays null until setBackButton runs, which is why showPanel checks it before every use.
	 */
	private ImageButton backButton;

	/**
	 * Shared by feedback submission and cache cleaning; each creates a new dialog here, and the
	 * handler cancels whichever one was created last.
	 */
	private ProgressDialog progressDialog;

	/**
	 * Loader and data source of the family list; its count and getSoftware(position) are read by
	 * the adapter, the retry click and the download thread.
	 */
	private SoftwareFamily family;
	private ListView familyListView;
	private BaseAdapter familyAdapter;

	private NotificationManager notificationManager;

	/**
	 * Only stores the activity; no view is touched until init.
	 */
	public MoreOptionsPanel(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Must run after the activity's layout holding all these ids is set; a missing view leaves
	 * null here and the later setAdapter or setOnClickListener calls throw.
	 */
	public void init() {

		entrancePanel = (LinearLayout) activity
				.findViewById(R.id.more_options_entrance_panel);
		feedbackPanel = (LinearLayout) activity
				.findViewById(R.id.user_feedback_panel);
		aboutPanel = (RelativeLayout) activity
				.findViewById(R.id.about_info_panel);

		// A build channel containing this substring gets the fourth entrance row; all other
		// channels get three.
		if (DeviceInfo.getChannel().contains("anzhi")) {
			optionCount = 4;
		} else {
			optionCount = 3;
		}

		// Stays empty when the package lookup fails, so the about title then ends with a bare
		// space.
		String verName = "";
		try {
			verName = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionName;

			// Keeps everything before the last dot, so a versionName of "2.3.1" is shown as "2.3".
			verName = verName.substring(0, verName.lastIndexOf('.'));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView appNameView = (TextView) activity
				.findViewById(R.id.about_app_name);
		if (appNameView != null) {
			appNameView.setText(activity.getResources().getText(
					R.string.app_name) + " " + verName);
		}

		melnodexFamilyPanel = (LinearLayout) activity
				.findViewById(R.id.melnodex_family_panel);
		loadingFamilyPanel = (RelativeLayout) activity
				.findViewById(R.id.loading_melnodex_family_panel);
		loadFailedPanel = (RelativeLayout) activity
				.findViewById(R.id.loading_melnodex_family_fail_panel);

		// Starting on the entrance panel makes setBackButton hide the button and getHeaderType
		// report the options header.
		currentPanel = entrancePanel;

		moreOptionsList = (ListView) activity
				.findViewById(R.id.more_options_list);
		moreOptionsAdapter = new MoreOptionsAdapter(activity);

		moreOptionsList.setAdapter(moreOptionsAdapter);
		moreOptionsList.setOnItemClickListener(this);

		submitButton = (Button) activity.findViewById(R.id.btn_submit_advice);
		submitButton.setOnClickListener(submitClickListener);

		// The listener is set before any load, so every result of family.load() reaches
		// onItemChanged.
		family = new SoftwareFamily();
		family.setListener(this);

		familyListView = (ListView) activity
				.findViewById(R.id.melnodex_family_list);
		familyAdapter = new SoftwareListAdapter(family, activity);
		familyListView.setAdapter(familyAdapter);
		// Both lists share one onItemClick, which tells them apart by currentPanel rather than by
		// the parent view.
		familyListView.setOnItemClickListener(this);

		// Tapping the failure panel retries: cached entries are shown at once, and an empty list
		// switches to the loading panel and calls load again. Here the activity is cast without
		// the instanceof check used in showEntrance, so this path needs a
		// RingToneMelnodexActivity.
		loadFailedPanel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (family.getCount() > 0) {
					showPanel(PanelType.PANEL_MELNODEX_FAMILY);
					currentPanel = melnodexFamilyPanel;
				} else if (family.getCount() == 0) {
					showPanel(PanelType.PANEL_LOADING_MELNODEX_FAMILY);
					currentPanel = loadingFamilyPanel;

					family.load();
				}

				((RingToneMelnodexActivity) activity)
						.setHeaderTitle(HeaderType.HEADER_MELNODEX_FAMILY);
			}
		});

		notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		((TextView) activity.findViewById(R.id.about_app_intro))
				.setText(activity.getResources().getString(R.string.app_intro1)
						+ "\n"
						+ activity.getResources().getString(R.string.app_intro2)
						+ "\n"
						+ activity.getResources().getString(R.string.app_intro3)
						+ "\n"
						+ activity.getResources().getString(R.string.app_intro4)
						+ "\n"
						+ activity.getResources()
								.getString(R.string.app_intro5));
	}

	public void onResume() {

	}

	/**
	 * Returns to the entrance list; the back button calls it, so every sub panel leads back here.
	 */
	public void showEntrance() {
		showPanel(PanelType.PANEL_ENTRANCE);

		if (activity instanceof RingToneMelnodexActivity) {
			((RingToneMelnodexActivity) activity)
					.setHeaderTitle(HeaderType.HEADER_MORE_OPTIONS);
		}

		currentPanel = entrancePanel;
	}

	/**
	 * Visibility is derived from currentPanel, so a button attached while a sub panel is open is
	 * shown at once. Any press returns to the entrance.
	 */
	public void setBackButton(ImageButton backButton) {
		this.backButton = backButton;

		this.backButton.setVisibility((currentPanel == entrancePanel) ? View.INVISIBLE
				: View.VISIBLE);
		this.backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showEntrance();
			}
		});
	}

	/**
	 * Loading and failure panels report the family header like the list itself. Before init both
	 * currentPanel and entrancePanel are null, so the first test holds and the options header is
	 * returned.
	 */
	public RingToneMelnodexActivity.HeaderType getHeaderType() {
		if (currentPanel == entrancePanel) {
			return HeaderType.HEADER_MORE_OPTIONS;
		} else if (currentPanel == melnodexFamilyPanel
				|| currentPanel == loadingFamilyPanel
				|| currentPanel == loadFailedPanel) {
			return HeaderType.HEADER_MELNODEX_FAMILY;
		} else if (currentPanel == feedbackPanel) {
			return HeaderType.HEADER_USER_FEEDBACK;
		} else if (currentPanel == aboutPanel) {
			return HeaderType.HEADER_ABOUT_INFO;
		}

		return null;
	}

	/**
	 * Built during construction, before init attaches it to the submit button.
	 */
	private OnClickListener submitClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			submitFeedback();
		}
	};

	/**
	 * Empty feedback only shows the hint toast and refocuses the field, with no network call.
	 * Otherwise a spinner that cannot be cancelled blocks the screen while a thread sends both
	 * texts, where contact may be empty. The thread only posts a message code, because the dialog
	 * and toasts must be handled on the main thread.
	 */
	private void submitFeedback() {
		final EditText feedbackEdit = (EditText) activity
				.findViewById(R.id.user_feedback_edit);
		final EditText contactEdit = (EditText) activity
				.findViewById(R.id.contact_info_edit);

		final String feedback = feedbackEdit.getText().toString();
		final String contact = contactEdit.getText().toString();

		if (feedback.length() == 0) {
			Toast.makeText(activity, R.string.user_feedback_hint,
					Toast.LENGTH_SHORT).show();
			feedbackEdit.requestFocus();
		} else {
			progressDialog = new ProgressDialog(activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setIndeterminate(true);
			progressDialog.setTitle("");
			progressDialog.setMessage(activity.getResources().getString(
					R.string.submitting));
			progressDialog.setCancelable(false);
			progressDialog.show();

			new Thread() {
				public void run() {
					if (ApiUrls.submitAdvice(feedback, contact)) {
						AppLog.debug(TAG, "submit advice Success");
						messageHandler.sendEmptyMessage(MESSAGE_SUBMIT_OK);
					} else {
						AppLog.debug(TAG, "submit advice failed");
						messageHandler.sendEmptyMessage(MESSAGE_SUBMIT_FAILED);
					}
				}
			}.start();
		}
	}

	private enum PanelType {
		PANEL_ENTRANCE, PANEL_MELNODEX_FAMILY, PANEL_USER_FEEDBACK, PANEL_ABOUT_INFO, PANEL_LOADING_MELNODEX_FAMILY, PANEL_MELNODEX_FAMILY_LOAD_FAILED
	}

	/**
	 * Hides the five other panels and shows the one requested, shows the back button for every
	 * panel but the entrance, and updates headerListener. It leaves currentPanel unchanged.
	 */
	private void showPanel(PanelType panelType) {
		switch (panelType) {
		case PANEL_ENTRANCE:
			feedbackPanel.setVisibility(View.INVISIBLE);
			melnodexFamilyPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.INVISIBLE);
			}
			loadingFamilyPanel.setVisibility(View.INVISIBLE);
			loadFailedPanel.setVisibility(View.INVISIBLE);

			entrancePanel.setVisibility(View.VISIBLE);

			if (headerListener != null) {
				headerListener.reset();
			}

			break;

		case PANEL_MELNODEX_FAMILY:
			entrancePanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
			loadingFamilyPanel.setVisibility(View.INVISIBLE);
			loadFailedPanel.setVisibility(View.INVISIBLE);

			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			melnodexFamilyPanel.setVisibility(View.VISIBLE);

			if (headerListener != null) {
				headerListener.setTitle((activity.getResources()
						.getString(R.string.melnodex_family_header)));
			}

			break;

		case PANEL_USER_FEEDBACK:
			entrancePanel.setVisibility(View.INVISIBLE);
			melnodexFamilyPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
			loadingFamilyPanel.setVisibility(View.INVISIBLE);
			loadFailedPanel.setVisibility(View.INVISIBLE);

			feedbackPanel.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}

			if (headerListener != null) {
				headerListener.setTitle((activity.getResources()
						.getString(R.string.user_feedback_header)));
			}
			break;

		case PANEL_ABOUT_INFO:
			entrancePanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.INVISIBLE);
			melnodexFamilyPanel.setVisibility(View.INVISIBLE);
			loadingFamilyPanel.setVisibility(View.INVISIBLE);
			loadFailedPanel.setVisibility(View.INVISIBLE);

			aboutPanel.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}

			if (headerListener != null) {
				headerListener.setTitle(activity.getResources().getString(
						R.string.about_info_header));
			}
			break;

		case PANEL_LOADING_MELNODEX_FAMILY:
			entrancePanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.INVISIBLE);
			melnodexFamilyPanel.setVisibility(View.INVISIBLE);
			loadFailedPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);

			loadingFamilyPanel.setVisibility(View.VISIBLE);
			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}

			if (headerListener != null) {
				headerListener.setTitle((activity.getResources()
						.getString(R.string.melnodex_family_header)));
			}

			break;

		case PANEL_MELNODEX_FAMILY_LOAD_FAILED:
			entrancePanel.setVisibility(View.INVISIBLE);
			feedbackPanel.setVisibility(View.INVISIBLE);
			melnodexFamilyPanel.setVisibility(View.INVISIBLE);
			aboutPanel.setVisibility(View.INVISIBLE);
			loadingFamilyPanel.setVisibility(View.INVISIBLE);

			loadFailedPanel.setVisibility(View.VISIBLE);

			if (backButton != null) {
				backButton.setVisibility(View.VISIBLE);
			}
			if (headerListener != null) {
				headerListener.setTitle(activity.getResources().getString(
						R.string.melnodex_family_header));
			}

			break;
		}
	}

	/**
	 * Fixed rows whose item and id are both the position; the text of each row is chosen by
	 * position in getView.
	 */
	class MoreOptionsAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;

		private MoreOptionsAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return optionCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated with no parent.
			if (view == null) {
				view = inflater.inflate(R.layout.more_options_list_item, null);
			}

			TextView title = (TextView) view.findViewById(R.id.option_title);
			TextView descrip = (TextView) view.findViewById(R.id.option_des);
			ImageView icon = (ImageView) view.findViewById(R.id.icon);

			switch (position) {
			case 0:
				title.setText(R.string.more_options_feedback);
				break;

			case 1:
				title.setText(R.string.more_options_help_about);
				break;

			case 2:
				title.setText(R.string.more_options_clear_cache);
				break;

			// Only this row turns on the description and icon views; the other rows leave their
			// visibility as it is.
			case 3:
				descrip.setVisibility(View.VISIBLE);
				icon.setVisibility(View.VISIBLE);
				title.setText("安智市场");
				descrip.setText("中国最大的安卓手机应用市场");
				break;
			}

			return view;
		}
	}

	/**
	 * Starts once the user confirms the dialog in onItemClick. removeStaleRecords runs off the
	 * main thread, and the handler closes the spinner when the finish message arrives.
	 */
	private void cleanCache() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setIndeterminate(true);
		progressDialog.setTitle("");
		progressDialog.setMessage(activity.getResources().getString(
				R.string.cleaning_cache));
		progressDialog.setCancelable(false);
		progressDialog.show();

		new Thread() {
			public void run() {
				DownloadManager.getInstance(activity.getApplicationContext()).removeStaleRecords();
				messageHandler.sendEmptyMessage(MESSAGE_FINISH_CLEAR_CACHE);
			}
		}.start();
	}

	/**
	 * Asks the server for the bytes from start_pos on. A 200 answer carries the whole file, so the
	 * local file is truncated and writing restarts at 0. A 206 answer carries only the rest, so
	 * the stored total is length plus start_pos: resuming at 30000 with a 70000-byte answer stores
	 * 100000 and seeks to 30000. Progress is saved after every chunk, and onItemClick reads both
	 * keys to resume. A length of 0 or less, any other status, or an IOException returns false.
	 */
	private boolean downloadSoftware(String url, String path, int start_pos) {
		AppLog.debug(TAG, "download soft: url = " + url);
		AppLog.debug(TAG, "download soft: path = " + path);
		AppLog.debug(TAG, "start_pos = " + start_pos);

		try {
			URL fileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();

			AppLog.debug(TAG, "download soft: conn = " + conn.toString());

			// HTTP header names are case-insensitive, so this upper-case name works as an ordinary
			// Range header.
			conn.setRequestProperty("RANGE", "bytes=" + start_pos + "-");
			conn.connect();

			AppLog.debug(TAG, "download soft: connect finished!");

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK
					|| conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL) {
				int file_size = conn.getContentLength();
				if (file_size > 0) {
					AppLog.debug(TAG, "download soft: filesize = " + file_size);

					InputStream is = conn.getInputStream();
					RandomAccessFile os = null;
					try {
						os = new RandomAccessFile(path, "rw");
						if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							start_pos = 0;
							os.setLength(0);
						}
						// a 206 answer's length is what is left after start_pos
						PreferenceUtil.putInt(activity, path + ":total", file_size + start_pos);
						os.seek(start_pos);
						int read_size = 0;
						byte[] buffer = new byte[1024];

						// A read that throws leaves the loop, the finally block closes both
						// streams, and the outer catch turns the failure into a false return.
						while ((read_size = is.read(buffer, 0, 1024)) > 0) {

							os.write(buffer, 0, read_size);
							start_pos += read_size;

							PreferenceUtil.putInt(activity, path + ":current",
									start_pos);
						}
					} finally {
						FileUtils2.closeQuietly(is);
						FileUtils2.closeQuietly(os);
						conn.disconnect();
					}

					return true;
				} else {
					AppLog.debug(TAG,
							"download soft: filesize Error! filesize= "
									+ file_size);
				}
			} else {
				AppLog.debug(TAG,
						"download soft: filesize Error! response code = "
								+ conn.getResponseCode());
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A non-static inner class, so each implementation needs an enclosing MoreOptionsPanel
	 * instance.
	 */
	public abstract class PanelHeaderListener {
		public abstract void setTitle(String title);

		public abstract void reset();
	}

	/**
	 * On the entrance list the position picks the action: the library's feedback screen, the about
	 * panel, a cache clearing confirmation, or a market download. In the family list it starts an
	 * APK download for that row. Clicks while any other panel is current do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			final int position, long id) {
		if (currentPanel == entrancePanel) {
			if (optionCount == 3 || optionCount == 4) {
				switch (position) {
				case 0:
					AppLog.debug(TAG, "enter User-Feedback panel.");

					FeedbackAgent fb = new FeedbackAgent(activity);// 此处使用友盟反馈
					fb.startFeedbackActivity();

					break;

				case 1:
					showPanel(PanelType.PANEL_ABOUT_INFO);
					currentPanel = aboutPanel;

					if (activity instanceof RingToneMelnodexActivity) {
						((RingToneMelnodexActivity) activity)
								.setHeaderTitle(HeaderType.HEADER_ABOUT_INFO);
					}

					break;

				case 2:
					new AlertDialog.Builder(activity)
							.setTitle(R.string.hint)
							.setMessage(R.string.clean_cache_confirm)
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Cache clearing is routed through the handler rather
											// than called directly, so cleanCache runs when the
											// message arrives.
											messageHandler
													.sendEmptyMessage(MESSAGE_OK_CLEAR_CACHE);
										}
									})
							.setNegativeButton(R.string.cancel,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
										}
									}).show();
					return;

				case 3:
					// A value from the analytics library's online config takes precedence; an
					// empty result falls back to the fixed address.
					String url = MobclickAgent.getConfigParams(activity,
							umeng_anzhi_down_url);
					if (TextUtils.isEmpty(url)) {
						url = "http://m.anzhi.com/redirect.php?do=dlapk&puid=1140";
					}
					DownloadManager2.getInstance(activity).startDownload(url,
							"安智市场",
							DownloadManager2.InstallMode.immediatelly, false);
					ToastUtil.show("正在为您下载安智市场");
					break;
				}
			}
		} else if (currentPanel == melnodexFamilyPanel) {
			// Names are read on the main thread for the notification. The fixed NOTIFY_ID means
			// each new download replaces the previous notification, and tapping it reopens this
			// activity in single-top mode.
			final String tickerText = "正在下载"
					+ family.getSoftware(position).name;

			final String contentTitle = activity.getResources().getString(
					R.string.app_name);
			final String contentText = activity.getResources().getString(
					R.string.downloading)
					+ family.getSoftware(position).name;

			Intent notificationIntent = new Intent(activity, activity.getClass());
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			final PendingIntent contentIntent = PendingIntent.getActivity(
					activity, 0, notificationIntent, 0);

			Notification noti = new Notification(R.drawable.icon_download,
					tickerText, System.currentTimeMillis());
			noti.flags |= Notification.FLAG_AUTO_CANCEL;
			noti.setLatestEventInfo(activity, contentTitle, contentText,
					contentIntent);
			notificationManager.notify(NOTIFY_ID, noti);

			// The file name is the last URL segment in lower case, with ".apk" added when missing:
			// a URL ending in "/App.APK" gives "app.apk", and one ending in "/download" gives
			// "download.apk". It is appended to BaseCache.getCacheDir() with no separator added.
			new Thread() {
				public void run() {
					SoftwareInfo soft = family.getSoftware(position);

					String filename = soft.downloadUrl.substring(soft.downloadUrl.lastIndexOf("/") + 1).toLowerCase();
					if(!filename.endsWith(".apk"))
						filename=filename+".apk";
					AppLog.debug(TAG, "download soft: cachePath = " + filename);
					String cachePath = BaseCache.getCacheDir() + filename;

					// Both keys default to -1 when nothing was saved, which fails the range check
					// below and forces a fresh download.
					int pre_filesize = PreferenceUtil.getInt(activity,
							cachePath + ":total", -1);
					int pre_current = PreferenceUtil.getInt(activity,
							cachePath + ":current", -1);
					AppLog.debug(TAG, "download soft: totalLength = "
							+ pre_filesize + "; currentLength = " + pre_current);

					boolean needToDownload = false;
					int start_pos = 0;

					// Saved progress counts only if the total is positive, current lies between 0
					// and total, and the file on disk is a writable regular file whose length
					// equals current. For example, total 500000, current 120000 and a 120000-byte
					// file resume at 120000. Any mismatch restarts from 0.
					if (pre_filesize > 0 && pre_current >= 0
							&& pre_current <= pre_filesize) {
						File apkFile = new File(cachePath);
						if (apkFile.exists()
								&& apkFile.canWrite() && apkFile.isFile()
								&& apkFile.length() == pre_current) {

							// Files recorded at 20000 bytes or less are fetched again from the
							// start even when already complete.
							if (pre_filesize <= 20000) {
								start_pos = 0;
								needToDownload = true;
							} else {
								if (pre_current == pre_filesize) {
									// already fully downloaded, install directly
									start_pos = 0;
									needToDownload = false;
								} else {
									start_pos = pre_current;
									needToDownload = true;
								}
							}
						} else {
							needToDownload = true;
							start_pos = 0;
						}
					} else {
						needToDownload = true;
						start_pos = 0;
					}

					// The message joins name and path with a backslash; the handler splits at the
					// last one, so the name may contain backslashes but the path must not.
					if (needToDownload) {
						if (downloadSoftware(soft.downloadUrl, cachePath, start_pos)) {
							Message msg = messageHandler.obtainMessage(
									MESSAGE_INSTALL_SOFTWARE, soft.name + "\\"
											+ cachePath);
							messageHandler.sendMessage(msg);
						} else {
							Message msg = messageHandler.obtainMessage(
									MESSAGE_DOWNLOAD_SOFTWARE_FAILED, soft.name);
							messageHandler.sendMessage(msg);
						}
					} else {
						Message msg = messageHandler.obtainMessage(
								MESSAGE_INSTALL_SOFTWARE, soft.name + "\\"
										+ cachePath);
						messageHandler.sendMessage(msg);
					}
				};
			}.start();
		}
	}

	/**
	 * Keeps loaded icons by position in iconCache, which starts with at least minIconSlots slots
	 * and grows to the entry count when there are more entries.
	 */
	class SoftwareListAdapter extends BaseAdapter {

		private SoftwareFamily softwareList;

		private Activity activity;
		private LayoutInflater inflater;

		private Drawable[] iconCache;
		final int minIconSlots = 10;

		class SoftwareViewHolder {
			TextView nameView;
			TextView introView;
			ImageView picView;
		}

		public SoftwareListAdapter(SoftwareFamily softwareList, Activity activity) {
			this.softwareList = softwareList;
			this.activity = activity;
			inflater = LayoutInflater.from(activity);

			if (this.softwareList.getCount() <= minIconSlots) {
				this.iconCache = new Drawable[minIconSlots];
			} else {
				this.iconCache = new Drawable[this.softwareList.getCount()];
			}
		}

		public void notifyDataSetChanged() {
			AppLog.debug(TAG, "notifyDataSetChanged Thread ID: " + Thread.currentThread().getName());

			AppLog.debug(TAG, "Adapter:notifyDataSetChanged, software list size = " + this.softwareList.getCount());
			if (this.softwareList.getCount() > minIconSlots) {
				this.iconCache = new Drawable[this.softwareList.getCount()];
			}

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return softwareList.getCount();
		}

		public SoftwareInfo getSoftware(int pos) {
			return softwareList.getSoftware(pos);
		}

		@Override
		public Object getItem(int position) {
			return getSoftware(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses a view holder stored in the row's tag. The picture view is tagged with its icon
		 * URL, so the async callback looks it up through familyListView.findViewWithTag and skips
		 * rows that have since been recycled for another URL.
		 */
		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			AppLog.debug(TAG, "getView Thread ID: " + Thread.currentThread().getName());

			SoftwareViewHolder viewHolder;
			if (view == null) {
				view = inflater.inflate(R.layout.melnodex_soft, null);

				viewHolder = new SoftwareViewHolder();
				viewHolder.picView = (ImageView) view
						.findViewById(R.id.software_pic);
				viewHolder.nameView = (TextView) view
						.findViewById(R.id.software_name);
				viewHolder.introView = (TextView) view
						.findViewById(R.id.software_intro);

				view.setTag(viewHolder);
			} else {
				viewHolder = (SoftwareViewHolder) view.getTag();
			}

			SoftwareInfo soft = softwareList.getSoftware(position);
			viewHolder.nameView.setText(soft.name);
			viewHolder.introView.setText(soft.description);

			viewHolder.picView.setTag(soft.iconUrl);

			AppLog.debug(TAG, "MelnodexSoftwareAdapter:getView:pos = "
					+ position);

			// A non-null return is shown at once and kept in iconCache; on null the default
			// picture is shown until the listener delivers one. Icons delivered through the
			// listener are not stored, so a later getView for that position asks AdImageLoader
			// again.
			if (iconCache[position] == null) {
				Drawable cachedImage = AdImageLoader.loadAdImage(soft.iconUrl,
						new OnImageLoadedListener() {

							public void onImageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) familyListView
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null
										&& imageDrawable != null) {
									imageViewByTag
											.setImageDrawable(imageDrawable);
								}
							}
						});

				if (cachedImage != null) {
					viewHolder.picView.setImageDrawable(cachedImage);
					iconCache[position] = cachedImage;
				} else {
					viewHolder.picView
							.setImageResource(R.drawable.default_software_pic);
				}
			} else {
				viewHolder.picView.setImageDrawable(iconCache[position]);
			}

			return view;
		}
	}

	/**
	 * Distinct codes that background threads and dialog buttons post to messageHandler; its switch
	 * decides what each one does on the main thread.
	 */
	private static final int MESSAGE_SUBMIT_OK = 0x00C9;
	private static final int MESSAGE_SUBMIT_FAILED = 0x00CA;
	private static final int MESSAGE_SUBMIT_AGAIN = 0x00CB;
	private static final int MESSAGE_OK_CLEAR_CACHE = 0x00C8;
	private static final int MESSAGE_FINISH_CLEAR_CACHE = 0x00CE;

	private static final int MESSAGE_INSTALL_SOFTWARE = 0x00CC;
	private static final int MESSAGE_DOWNLOAD_SOFTWARE_FAILED = 0x00CD;
	/**
	 * Key of the online config parameter read for the market download address.
	 */
	private static final String umeng_anzhi_down_url = "anzhi_down_url";
	private static final int NOTIFY_ID = 1001;

	/**
	 * Made with the no-argument constructor while this object is constructed, so it binds to that
	 * thread's looper; MoreOptionsPanel must therefore be created on the main thread for these
	 * view updates to be allowed.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SUBMIT_OK:
				// submitFeedback creates progressDialog before starting the thread that posts this
				// code.
				progressDialog.cancel();

				Toast.makeText(activity, R.string.submit_suc,
						Toast.LENGTH_SHORT).show();

				break;

			case MESSAGE_SUBMIT_FAILED:
				progressDialog.cancel();

				// Pressing OK posts MESSAGE_SUBMIT_AGAIN, and submitFeedback then reads the fields
				// again, so edits made since the first attempt are sent.
				new AlertDialog.Builder(activity)
						.setTitle(R.string.hint)
						.setMessage(R.string.submit_error)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										messageHandler
												.sendEmptyMessage(MESSAGE_SUBMIT_AGAIN);
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).show();
				break;

			case MESSAGE_SUBMIT_AGAIN:
				submitFeedback();
				break;

			case MESSAGE_OK_CLEAR_CACHE:
				AppLog.debug(TAG, "MESSAGE_OK_CLEAR_CACHE Received.");

				cleanCache();

				break;

			// The ACTION_VIEW intent with the APK MIME type and a file URI hands the downloaded
			// file to the system installer.
			case MESSAGE_INSTALL_SOFTWARE: {
				String msgContent = (String) msg.obj;
				int separatorIndex = msgContent.lastIndexOf('\\');
				if (separatorIndex >= 0) {
					String name = msgContent.substring(0, separatorIndex);
					String path = msgContent.substring(separatorIndex + 1);

					AppLog.debug(TAG, "install soft: path = " + path);

					Uri uri = Uri.fromFile(new File(path));
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri,
							"application/vnd.android.package-archive");
					activity.startActivity(intent);
				}

				break;
			}

			case MESSAGE_DOWNLOAD_SOFTWARE_FAILED: {
				String name = (String) msg.obj;

				String suffix = activity.getResources().getString(
						R.string.download_error);
				Toast.makeText(activity, name + suffix, Toast.LENGTH_SHORT)
						.show();
				break;
			}

			// Unlike the feedback cases, this one checks progressDialog for null before cancelling
			// it.
			case MESSAGE_FINISH_CLEAR_CACHE:
				AppLog.debug(TAG, "MESSAGE_FINISH_CLEAR_CACHE");
				if (progressDialog != null) {
					progressDialog.cancel();
				}

				Toast.makeText(activity, R.string.clean_cache_suc,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Acts only while the loading panel is shown, so results arriving after the user has moved
	 * elsewhere are dropped. Code 0 refreshes the adapter and shows the list, code 1 shows the
	 * failure panel, and other codes are ignored. It touches views directly, so the loader must
	 * call it on the main thread.
	 */
	@Override
	public void onItemChanged(ListSource list, int retCode) {
		if (currentPanel == loadingFamilyPanel) {
			switch (retCode) {
			case 0:
				familyAdapter.notifyDataSetChanged();

				showPanel(PanelType.PANEL_MELNODEX_FAMILY);
				currentPanel = melnodexFamilyPanel;

				((RingToneMelnodexActivity) activity)
						.setHeaderTitle(HeaderType.HEADER_MELNODEX_FAMILY);
				break;

			case 1:
				showPanel(PanelType.PANEL_MELNODEX_FAMILY_LOAD_FAILED);
				currentPanel = loadFailedPanel;

				((RingToneMelnodexActivity) activity)
						.setHeaderTitle(HeaderType.HEADER_MELNODEX_FAMILY);
				break;
			default:
				break;
			}
		}
	}
}
