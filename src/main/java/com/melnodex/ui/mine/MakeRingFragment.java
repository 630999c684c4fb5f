/*
 * Shows the user's self-made ring list with a footer button that opens the ring maker; a row tap
 * plays that ring, and an edit bar offers multi-select delete. The adapter is attached only once
 * the user list manager is ready, either when the view is created or when the make list's load is
 * reported, and listInited blocks edit mode until then. Edit mode swaps the ListView between
 * MyRingMakeAdapter and RingEditAdapter, and delete asks for confirmation in a dialog before the
 * list manager removes rings. ObserverHub listeners live as long as the view, while the adapter's
 * own observers live as long as the fragment.
 */
package com.melnodex.ui.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.melnodex.ui.makering.MakeRingActivity;
import com.melnodex.util.PlayerHolder;
import com.melnodex.util.widget.DialogUtils;
import com.melnodex.util.widget.ToastUtil;

import java.util.List;

public class MakeRingFragment extends Fragment {
	private MyRingMakeAdapter adapter;
	private TextView emptyView;
	private View editBar;
	private Button cancelButton;
	private Button deleteButton;
	private ListView listView;
	private boolean editMode = false;
	private RingEditAdapter editAdapter;
	// true 标示listview已经显示出来使用
	private boolean listInited = false;
	/**
	 * Number of rows checked in edit mode, reset when edit mode starts or is cancelled; it sets
	 * the delete button label.
	 */
	private int checkedCount;

	private class MakeRingItemListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The list has no header, so position is used directly as the row index into the check
			// states and the make list.
			if (editMode) {
				CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkbox);
				// Toggles first and then records: with one row checked, checking another shows
				// 删除(2), and unchecking both brings back the plain label.
				checkBox.toggle();
				editAdapter.getCheckStates().set(position, checkBox.isChecked());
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
				PlayerService service = PlayerHolder.getInstance()
						.getPlayerService();
				// Plays the tapped ring from the make list and redraws rows so the playing one is
				// marked; with no bound service the tap only logs an error.
				if (service != null) {
					service.setSong((RingList) ModuleRegistry.getUserListMgr().getRingList(
							"make_ring_list"), position);
					adapter.notifyDataSetChanged();
				} else {
					Logger.error("MakeRingFragment", "PlayerService is unavailable!");
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		adapter = new MyRingMakeAdapter(getActivity());
		// Registered here and unregistered in onDestroy, so these observers span the fragment's
		// life rather than the view's.
		adapter.registerObservers();
		editAdapter = new RingEditAdapter(getActivity(), ModuleRegistry
				.getUserListMgr().getRingList("make_ring_list"),
				"make_ring_list");
		Logger.debug("MakeRingFragment", "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(2131493048, container, false);
		listView = (ListView) v.findViewById(2131296870);

		// The footer is added before setAdapter, which is the order older ListView versions
		// require.
		View footer = inflater.inflate(2131493073,null, false);
		Button makeRingButton = (Button) footer.findViewById(R.id.btnLink);
		emptyView = (TextView) v.findViewById(2131296839);
		makeRingButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayerService player = PlayerHolder.getInstance().getPlayerService();
				// Stops any playing ring before opening the maker; SINGLE_TOP reuses the maker if
				// it is already on top instead of starting another one.
				if(player != null && player.isPlaying())player.stopPlayback();
				Intent intent = new Intent();
            	intent.setClass(getActivity(), MakeRingActivity.class); 
            	intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            	getActivity().startActivity(intent);
			}
		});
		listView.addFooterView(footer);
		
		// If the list is not loaded yet, userRingObserver attaches the adapter when the make list
		// finishes loading.
		if (ModuleRegistry.getUserListMgr().isReady()) {
			listView.setAdapter(adapter);
			listInited = true;
			updateEmptyView();
		}
		editBar = (LinearLayout) v.findViewById(R.id.edit_bar);
		cancelButton = (Button) editBar.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(cancelListener);
		deleteButton = (Button) editBar.findViewById(R.id.delete);
		deleteButton.setOnClickListener(deleteListener);
		// The edit bar starts INVISIBLE, which keeps its space; leaving edit mode later sets it to
		// GONE.
		editBar.setVisibility(View.INVISIBLE);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new MakeRingItemListener());

		// Attached for each new view and detached in onDestroyView.
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_RING,
				userRingObserver);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_LIST_DATA,
				listDataObserver);
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_RING_CHANGE,
				ringChangeObserver);
		Logger.debug("MakeRingFragment", "onCreateview");
		return v;
	}

	@Override
	public void onDestroy() {
		adapter.unregisterObservers();
		super.onDestroy();
		Logger.debug("MakeRingFragment", "onDestroy");
	}

	@Override
	public void onDestroyView() {
		// Reset so that a recreated view must wait for the list again before edit mode is allowed.
		listInited = false;
		editMode = false;
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_RING,
				userRingObserver);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_LIST_DATA,
				listDataObserver);
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_RING_CHANGE,
				ringChangeObserver);
		super.onDestroyView();
		Logger.debug("MakeRingFragment", "onDestroyView");
	}

	@Override
	public void onResume() {
		Logger.debug("MakeRingFragment", "onResume");
		super.onResume();
		// Focus lets keyListener catch the back key, which leaves edit mode.
		this.getView().setFocusable(true);
		this.getView().setFocusableInTouchMode(true);
		this.getView().requestFocus();
		this.getView().setOnKeyListener(keyListener);
	}

	public boolean isEditMode() {
		return editMode;
	}

	public void setEditMode(boolean bEdit) {
		// Does nothing when the mode is unchanged or no adapter has been attached yet.
		if (editMode == bEdit || !listInited) {
			return;
		}
		editMode = bEdit;
		editBar.setVisibility(bEdit ? View.VISIBLE : View.GONE);
		if (editMode) {
			// Loads the current make list into the edit adapter before it replaces the normal
			// adapter.
			editAdapter.setData(ModuleRegistry.getUserListMgr().getRingList(
					"make_ring_list"));
			listView.setAdapter(editAdapter);
			checkedCount = 0;
			deleteButton.setText("删除");
		} else {
			listView.setAdapter(adapter);
		}
	}

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN && editMode) {
				Logger.debug("MakeRingFragment", "edit mode, key back");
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
			checkedCount = 0;
			deleteButton.setText("删除");
		}
	};
	private View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Kept as final so the confirm callback removes the rows checked when the dialog
			// opened; an empty selection only shows a prompt.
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
							// Success leaves edit mode; failure keeps the checks so the user can
							// try again.
							if (ModuleRegistry.getUserListMgr().removeRings("make_ring_list", selected)) {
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
			if (adapter != null) {
				// Redraws the rows so the change to ring data shows.
				adapter.notifyDataSetChanged();
			}

		}
	};

	private void updateEmptyView() {
		ListSource ringlist = ModuleRegistry.getUserListMgr().getRingList(
				"make_ring_list");
		// The empty message shows only when the make list has no items.
		if (ringlist.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	private RingListObserver userRingObserver = new RingListObserver() {

		@Override
		public void onListLoadStart() {
		}

		@Override
		public void onListLoaded(int oper, List<RingData> list, String listName) {
			// Only the make list's load matters here; attaching the adapter also sets listInited,
			// which enables edit mode.
			if (listName.equals("make_ring_list")) {
				updateEmptyView();
				listView.setAdapter(adapter);
				listInited = true;
			}
		}
	};

	private RingItemObserver listDataObserver = new RingItemObserver() {

		@Override
		public void onItemChanged(ListSource ringList, int oper) {
			Logger.debug("MakeRingFragment", "data update");
			// Only changes to the list titled user_make update the empty message, end edit mode
			// and redraw the rows.
			if (ringList != null
					&& ringList.getTitle().equals(
							"user_make")) {
				updateEmptyView();
				setEditMode(false);
				adapter.notifyDataSetChanged();
			}
		}
	};
}
