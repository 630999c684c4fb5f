/*
 * Shows the user's favorite ring list under a header that lists the device's current ringtone,
 * notification and alarm sounds, and lets the user play a ring or switch to a multi-select delete
 * mode. The list is built only once the user list manager is ready, either when the view is
 * created or when ObserverHub reports that the favorite list has loaded, and initList keeps that
 * from happening twice. Default ring names are read on a thread pool into ringNames, and
 * RefreshHandler then rebuilds the header on the main thread. Edit mode swaps the list's adapter
 * between CollectRingListAdapter and RingEditAdapter and hides the header's setting area. Every
 * observer attached in onCreateView is detached in onDestroyView.
 */
package com.melnodex.ui.mine;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import app.util.log.Logger;
import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.callbacks.RingItemObserver;
import com.melnodex.callbacks.RingDataObserver;
import com.melnodex.callbacks.RingListObserver;

import com.melnodex.base.bean.ListSource;
import com.melnodex.base.bean.RingData;
import com.melnodex.base.bean.RingList;
import com.melnodex.cailing.R;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.mine.changering.CurrentRingSettingActivity;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.RingtoneUtils;
import com.melnodex.util.ThreadPoolUtils;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FavoriteRingFragment extends Fragment {
	private ListView listView;
	private CollectRingListAdapter adapter;
	private SettingHeader header;
	private String[] ringNames;
	private TextView emptyView;
	private View editBar;
	private Button cancelButton;
	private Button deleteButton;
	/**
	 * Whether the list shows editAdapter with check boxes instead of adapter; onDestroyView resets
	 * it to false.
	 */
	private boolean editMode = false;
	private RingEditAdapter editAdapter;
	/**
	 * Number of rows checked in edit mode, moved by one on each row tap and reset to 0 when edit
	 * mode starts or is cancelled; it drives the delete button label.
	 */
	private int checkedCount;
	private RefreshHandler handler;
	// true 标示listview已经显示出来使用
	private boolean listviewInited = false;

	// Refreshes the current-ring header once the default ring names are read
	private class RefreshHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Every message triggers a refresh, whatever its what value. header is null until
			// initList runs, so a name read that finishes earlier is dropped here, and the header
			// picks up ringNames when it is built.
			super.handleMessage(msg);
			if (header != null) {
				header.refresh();
			}
		}
	}

	/**
	 * Builds three rows in a fixed order (ringtone, notification, alarm) that matches indices 0..2
	 * of ringNames. The keys icon and ring_name must match the from array in
	 * SettingHeader.refreshAdapter. A null name, as before loadRingNames finishes, shows a
	 * placeholder label instead.
	 */
	private List<HashMap<String, Object>> buildSettingItems() {
		List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> ringtoneItem = new HashMap<String, Object>();
		ringtoneItem.put("icon", 2131231127);
		ringtoneItem
				.put("ring_name", ringNames[0] == null ? "未设置" : ringNames[0]);
		items.add(ringtoneItem);

		HashMap<String, Object> notificationItem = new HashMap<String, Object>();
		notificationItem.put("icon", 2131231186);
		notificationItem.put("ring_name", ringNames[1] == null ? "未设置"
				: ringNames[1]);
		items.add(notificationItem);

		HashMap<String, Object> alarmItem = new HashMap<String, Object>();
		alarmItem
				.put("icon", 2131231118);
		alarmItem.put("ring_name", ringNames[2] == null ? "未设置"
				: ringNames[2]);
		items.add(alarmItem);
		return items;
	}

	/**
	 * Header placed above the favorite list: an inflated layout whose arrow button opens
	 * CurrentRingSettingActivity and whose inner ListView shows the three current rings from
	 * buildSettingItems. initList creates it, and inflation needs an attached activity.
	 */
	private class SettingHeader {
		private View view;
		private RelativeLayout layout;
		private Button button;
		private ListView settingList;
		private SimpleAdapter settingAdapter;
		private View.OnClickListener settingClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CurrentRingSettingActivity.class);
				getActivity().startActivity(intent);
			}
		};

		public SettingHeader() {
			initView();
		}

		/**
		 * Replaces the adapter rather than updating it, so every refresh rereads ringNames. The
		 * refresh is skipped while the fragment is detached, because SimpleAdapter needs a
		 * context.
		 */
		private void refreshAdapter() {
			String[] from = { "icon", "ring_name" };
			int[] to = { R.id.icon, R.id.title };
			if (getActivity() != null) {
				settingAdapter = new SimpleAdapter(getActivity(),
						buildSettingItems(), 2131493025, from,
						to);
				settingList.setAdapter(settingAdapter);
			}
		}

		public View getView() {
			return view;
		}

		public void initView() {
			view = LayoutInflater.from(getActivity()).inflate(
					2131493028, null, false);
			layout = (RelativeLayout) view.findViewById(R.id.setting);
			button = (Button) view.findViewById(R.id.arrow_button);
			button.setOnClickListener(settingClickListener);
			settingList = (ListView) view.findViewById(R.id.list);
			refreshAdapter();
			// The inner list sits inside another ListView's header, so it gets an explicit height
			// that covers all rows; this is measured once here and later refreshes do not
			// re-measure.
			setListViewHeight(settingList);
		}

		public void refresh() {
			Logger.debug("FavoriteRingFrag", "refreshsetting");
			refreshAdapter();
		}

		public void setVisible(boolean visable) {
			// Hides only the setting layout, not the whole header view, so the header row itself
			// stays in the list while editing.
			layout.setVisibility(visable ? View.VISIBLE : View.GONE);
		}

	}

	// Sizes the list to the summed height of all its rows
	public void setListViewHeight(ListView listView) {
		int totalHeight = 0;
		View childview = null;
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Uses the list's current width with UNSPECIFIED mode so rows measure at their natural
		// size; the 0 passed as the height to measure is also an UNSPECIFIED spec.
		int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		Logger.debug("FavoriteRingFrag", "listcount:" + listAdapter.getCount());
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row is passed back as convertView, so the same view may be refilled for
			// each row; only its measured height is kept before the next row is built.
			childview = listAdapter.getView(i, childview, listView);
			if (i == 0) {
				// Only the first row gets wrap-content layout params, so measure has params to
				// read.
				childview
						.setLayoutParams(new ViewGroup.LayoutParams(width,
								ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			childview.measure(width, 0);
			totalHeight += childview.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Adds one divider between each pair of rows: three rows of 60px with a 1px divider give
		// 180 + 1 * 2 = 182.
		params
				.height = totalHeight
				+ listView.getDividerHeight()
				* (listAdapter.getCount() - 1);
		listView.setLayoutParams(params);
		listView.requestLayout();

	}

	private class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Logger.debug("FavoriteRingFrag", "click MyRingtone Item.");
			// A click on the header row gives a negative id through the header-wrapping adapter
			// and is ignored. Otherwise the id is used as the index into the favorite list and
			// into the edit adapter's check states.
			if (id < 0) {
				return;
			}
			int index = (int) id;
			if (editMode) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				// Toggles the row's check box first and then records its new state, so the count
				// moves the same way: with two rows checked, checking a third makes the label
				// 删除(3).
				checkBox.toggle();
				editAdapter.getCheckStates().set(index, checkBox.isChecked());
				if (checkBox.isChecked()) {
					checkedCount++;
				} else {
					checkedCount--;
				}
				if (checkedCount > 0) {
					deleteButton.setText("删除(" + checkedCount + ")");
				} else {
					deleteButton.setText("删除");
				}

			} else {
				// Outside edit mode, passes the whole favorite list and the clicked index to the
				// player service; if no service is bound, the click only logs an error.
				PlayerService service = PlayerHolder.getInstance()
						.getPlayerService();
				if (service != null) {
					service.setSong((RingList) ModuleRegistry.getUserListMgr().getRingList(
							"favorite_ring_list"), index);
				} else {
					Logger.error("FavoriteRingFrag", "PlayerService is unavailable!");
				}
			}
		}

	}

	private void initList() {
		// Stops the header from being added a second time when both onCreateView and the
		// list-loaded callback find the data ready.
		if (listviewInited) {
			return;
		}
		header = new SettingHeader();
		listView.addHeaderView(header.getView());
		listView.setAdapter(adapter);
		updateEmptyView();
		listviewInited = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The adapters, the handler and the three-slot ringNames are created once per fragment
		// instance, so they outlive view recreation. RefreshHandler binds to the calling thread's
		// looper, which here is the main thread.
		adapter = new CollectRingListAdapter(getActivity());
		editAdapter = new RingEditAdapter(getActivity(), ModuleRegistry
				.getUserListMgr().getRingList("favorite_ring_list"),
				"favorite_ring_list");
		handler = new RefreshHandler();
		ringNames = new String[3];
		Logger.debug("FavoriteRingFrag", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(2131493047, container, false);
		emptyView = (TextView) v.findViewById(R.id.empty);
		editBar = (LinearLayout) v.findViewById(R.id.edit_bar);
		cancelButton = (Button) editBar.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		deleteButton = (Button) editBar.findViewById(R.id.delete);
		deleteButton.setOnClickListener(deleteListener);
		listView = (ListView) v.findViewById(R.id.listview);
		// If the favorite list is not loaded yet, the list stays empty and initList runs later
		// from userRingObserver.onListLoaded.
		if (ModuleRegistry.getUserListMgr().isReady()) {
			Logger.info("FavoriteRingFrag", "favorite ring data is loaded!");
			initList();
			updateEmptyView();
		}
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new ItemClickListener());
		// Rereads the device's default ring names in the background each time the view is created.
		loadRingNames();
		adapter.registerPlayObserver();
		// Each attach here has a matching detach in onDestroyView, so these observers are active
		// only while the view exists.
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_RING,
				userRingObserver);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_LIST_DATA,
				listDataObserver);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE,
				ringChangeObserver);
		Logger.debug("FavoriteRingFrag", "FavoriteRingFragment onCreateView");
		return v;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.debug("FavoriteRingFrag", "onDestroy");
	}

	@Override
	public void onDestroyView() {
		Logger.debug("FavoriteRingFrag", "FavoriteRingFragment ondestroyView");
		if (handler != null) {
			// Drops any header refresh that loadRingNames posted but that has not run yet.
			handler.removeCallbacksAndMessages(null);
		}
		adapter.unregisterPlayObserver();
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_RING,
				userRingObserver);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_DATA,
				listDataObserver);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_CHANGE,
				ringChangeObserver);
		// Cleared so the next onCreateView rebuilds the header and adapter on the new ListView,
		// and edit mode starts off.
		listviewInited = false;
		editMode = false;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		Logger.debug("FavoriteRingFrag", "onPause");
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.debug("FavoriteRingFrag", "onResume");
		super.onResume();
		// The root view takes focus so that keyListener receives the back key while this fragment
		// is shown.
		getView().setFocusable(true);
		getView().setFocusableInTouchMode(true);
		getView().requestFocus();
		getView().setOnKeyListener(keyListener);
	}

	@Override
	public void onStop() {
		Logger.debug("FavoriteRingFrag", "onStop");
		super.onStop();
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean bEdit) {
		// Ignored when the mode does not change or the list has not been built, since only
		// initList creates the header and attaches the adapter.
		if (editMode == bEdit || !listviewInited) {
			Logger.debug("FavoriteRingFrag", "return, bEdit:" + bEdit
					+ ", mEditMode:" + editMode + ", mListviewInited:"
					+ listviewInited);
			return;
		}
		editMode = bEdit;
		header.setVisible(!bEdit);
		editBar.setVisibility(bEdit ? View.VISIBLE : View.GONE);
		if (editMode) {
			// Clears the play highlight in the normal adapter, then loads the current favorite
			// list into the edit adapter before showing it.
			adapter.setSelectedPosition(-1);
			editAdapter.setData(ModuleRegistry.getUserListMgr().getRingList(
					"favorite_ring_list"));
			listView.setAdapter(editAdapter);
			checkedCount = 0;
			deleteButton.setText("删除");
		} else {
			listView.setAdapter(adapter);
		}
	}

	private void updateEmptyView() {
		ListSource ringlist = ModuleRegistry.getUserListMgr().getRingList(
				"favorite_ring_list");
		// The empty message shows only when the favorite list has no items.
		if (ringlist.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// In edit mode, back leaves edit mode and consumes the key; in normal mode the key
			// passes on.
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN && editMode) {
				Logger.debug("FavoriteRingFrag", "edit mode, key back");
				setEditMode(false);
				return true;
			}
			return false;
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setEditMode(false);
			// setEditMode leaves the count and label alone when it exits, so cancel resets them
			// here.
			checkedCount = 0;
			deleteButton.setText("删除");
		}
	};
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Kept as final so the confirm callback deletes exactly the rows checked when the
			// dialog opened; an empty selection only shows a prompt.
			final List<RingData> selected = editAdapter.getCheckedItems();
			if (selected == null || selected.size() == 0) {
				ToastUtil.show("请选择要删除的铃声", Toast.LENGTH_SHORT);
				return;
			}
			final DialogUtils.AlertDialogBuilder builder = new DialogUtils.AlertDialogBuilder(
					getActivity());
			builder.setTitle(2131689640);
			builder.setMessage("确定删除选中的铃声吗？");
			builder.setPositiveButton(2131689716,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On success this leaves edit mode and swaps back to the normal
							// adapter; on failure edit mode and the checks stay so the user can
							// try again.
							if (ModuleRegistry.getUserListMgr().removeRings("favorite_ring_list",
									selected)) {
								ToastUtil.show("已删除" + selected.size() + "首铃声",
										Toast.LENGTH_SHORT);
								setEditMode(false);
							} else {
								ToastUtil
										.show("删除铃声失败", Toast.LENGTH_SHORT);
							}
							dialog.dismiss();
						}
					});
			builder.setNegativeButton(2131689551,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		}
	};
	private RingDataObserver ringChangeObserver = new RingDataObserver() {

		@Override
		public void onRingDataLoaded(int position, RingData ring) {
			// A ring change rereads the default names for the header and redraws the favorite
			// rows.
			loadRingNames();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}

		}
	};

	private void loadRingNames() {
		// The activity is read on the calling thread and captured, because the worker runs later
		// and RingtoneUtils needs it.
		final Activity activity = getActivity();
		ThreadPoolUtils.execute(new Runnable() {

			@Override
			public void run() {
				Logger.debug("FavoriteRingFrag", "read ring begin");

				RingtoneUtils ringUtil = new RingtoneUtils(activity);
				RingtoneUtils.DefaultRingtones ring = ringUtil.loadDefaultRingtones();
				ringNames[0] = ring.ringtone.title;
				ringNames[1] = ring.notification.title;
				ringNames[2] = ring.alarm.title;
				Logger.debug("FavoriteRingFrag", "read ring end");
				// All three names are written before the message is sent, so the header refresh on
				// the main thread reads a full set.
				handler.sendEmptyMessage(0);

			}
		});
	}

	private RingItemObserver listDataObserver = new RingItemObserver() {

		@Override
		public void onItemChanged(ListSource ringList, int oper) {
			// Reacts only to changes of the list titled user_favorite: it updates the empty
			// message, leaves edit mode and redraws the rows.
			if (ringList != null
					&& ringList.getTitle().equals(
							"user_favorite")) {
				Logger.debug("FavoriteRingFrag", "data update");
				updateEmptyView();
				setEditMode(false);
				adapter.notifyDataSetChanged();
			}
		}
	};

	private RingListObserver userRingObserver = new RingListObserver() {

		@Override
		public void onListLoadStart() {
			Logger.info("FavoriteRingFrag", "load start!");
		}

		@Override
		public void onListLoaded(int oper, List<RingData> list, String listName) {
			Logger.info("FavoriteRingFrag", "load complete!");
			// Only the favorite list's load builds this list; loads of other lists are ignored.
			if (listName.equals("favorite_ring_list")) {
				initList();
			}
		}
	};

}
