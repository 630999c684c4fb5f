/*
 * Lists the device contacts so the user can tick contacts or reset their ringtones, then hands the
 * collected choices to SetRingTone when Save is pressed. onCreate wires the buttons and asks for
 * the contacts permission. Once it is granted, queryContacts starts an AsyncQueryHandler query,
 * and onQueryComplete builds one ContentValues map per contact, copies contacts with a valid
 * non-default ringtone to the top, and passes the list through ContactMessageHandler to
 * showContacts. ContactAdapter draws rows with section headers and a fast-scroll index. Its
 * listeners record choices in ringSetStates and checkedStates, which saveRingSettings sends along
 * with the ringData, listId and listType extras.
 */
package com.melnodex.ui.settings;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnodex.cailing.R;
import com.melnodex.base.bean.RingData;
import com.melnodex.player.PlayerService;
import com.melnodex.ui.utils.BaseActivity;
import com.melnodex.util.PermissionUtil;
import com.melnodex.util.SetRingTone;
import com.melnodex.cailing.util.widget.IndexListView;
import com.umeng.analytics.MobclickAgent;

import app.util.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactRingSettingActivity extends BaseActivity {
	private BaseAdapter adapter;
	private ListView listView;
	/**
	 * Choices keyed by contact id: 1 when a row's box is checked, 0 when it is unchecked or reset
	 * to the default, and no entry once a reset is undone. It is cleared on every query completion
	 * and passed as-is on save.
	 */
	private HashMap<String, Integer> ringSetStates;
	private ContactMessageHandler messageHandler;
	private Button cancelButton, closeButton, saveButton;
	// 联系人查询相关
	private AsyncQueryHandler queryHandler;
	/**
	 * The system default ringtone, read once in onCreate. Contacts whose custom ringtone equals
	 * it, or the settings ringtone URI, count as using the default. When it is null, no contact
	 * enters the top group.
	 */
	private Uri defaultRingtoneUri;
	/**
	 * One flag per list position, sized when the query completes, so recycled row views can
	 * restore their checkbox. It is indexed by position, not contact id, so the two rows of a
	 * top-group contact keep separate flags.
	 */
	private boolean[] checkedStates;
	// 给联系人设置铃声时用到
	private RingData ringData;
	/**
	 * listType and listId come from the launching intent and are only passed through to
	 * SetRingTone on save.
	 */
	private String listType;
	private String listId;

	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		/**
		 * Runs on the thread that created the handler, the main thread here. Columns are read by
		 * index in the projection order of queryContacts: id, display name, custom ringtone and
		 * the section column. An empty or null cursor sends no message, so the list is never set.
		 */
		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Logger.debug("contact", "query complete in");
			// 清空设置过的列表
			ringSetStates.clear();
			if (cursor != null && cursor.getCount() > 0) {
				List<ContentValues> contacts = new ArrayList<ContentValues>();
				List<ContentValues> ringedContacts = new ArrayList<ContentValues>();
				cursor.moveToFirst();
				ContentValues contact;
				for (int index = 0; index < cursor.getCount(); index++) {
					contact = new ContentValues();
					cursor.moveToPosition(index);
					String contactId = cursor.getString(0);
					String contactName = cursor.getString(1);
					String ringId = cursor.getString(2);
					String sortKey = cursor.getString(3);
					contact.put("_id", contactId);
					contact.put("name", contactName);
					contact.put("custom_ringtone", ringId);
					contact.put("sort_key", sortKey);
					contact.put("user_set", "0");
					// 联系人已设置了非默认的有效铃声
					if (ringId != null
							&& !ringId
									.equals("content://settings/system/ringtone")
							&& defaultRingtoneUri != null
							&& !ringId.equals(defaultRingtoneUri.toString())
							&& RingtoneManager.getRingtone(
									ContactRingSettingActivity.this,
									Uri.parse(ringId)) != null) {
						// A contact whose ringtone is non-null, differs from both default URIs and
						// resolves to a Ringtone gets a second entry with the marker sort key.
						// getSectionKey maps that marker to "!", so these copies form their own
						// section.
						ContentValues ringContact = new ContentValues();
						ringContact.put("_id", contactId);
						ringContact.put("name", contactName);
						ringContact.put("custom_ringtone", ringId);
						ringContact.put("sort_key", "***melnodex");
						ringContact.put("user_set", "0");
						ringedContacts.add(ringContact);
					}
					Logger.debug("contact", "2.11");
					contacts.add(contact);
				}

				if (contacts.size() > 0) {
					// The copies are inserted at index 0 in cursor order. For contacts A..Z where
					// only C and K have custom tones, the list becomes C, K, A, ..., C, ..., K,
					// ..., Z.
					if (ringedContacts.size() > 0) {
						// 将有铃声的联系人放在前面
						contacts.addAll(0, ringedContacts);
					}
					// Sized to the combined list, so every row, including the duplicated ones, has
					// its own flag.
					checkedStates = new boolean[contacts.size()];
					for (int i = 0; i < contacts.size(); i++) {
						checkedStates[i] = false;
					}
					Logger.debug("contact", "5");
					// what 1 is the only code ContactMessageHandler acts on.
					Message message = new Message();
					message.what = 1;
					message.obj = contacts;
					messageHandler.sendMessage(message);
					Logger.debug("contact", "6");
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			Logger.debug("contact", "query complete out");
		}
	}

	// 开始查询联系人
	private void queryContacts() {
		// Only starts the query; results arrive later in ContactQueryHandler.onQueryComplete.
		Logger.debug("ContactRingSettingActiv", "begin query");
		try {
			String[] projection = null;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// On API 19 and later, the fourth column is phonebook_label, the contact's index
				// label. Older versions read SORT_KEY_PRIMARY instead. Either way the value is
				// stored as sort_key and sections come from its first character.
				projection = new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.CUSTOM_RINGTONE,
						"phonebook_label" }; // 通讯录分组字母（API 19 起的列，SDK 中未公开常量）
			} else {
				projection = new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts.CUSTOM_RINGTONE,
						ContactsContract.Contacts.SORT_KEY_PRIMARY };
			}
			String sortKey = ContactsContract.Contacts.SORT_KEY_PRIMARY;
			// onQueryComplete does not read the token or the cookie. Rows come sorted by primary
			// sort key under the locale collation, so rows of one section are adjacent.
			queryHandler.startQuery(0, null,
					ContactsContract.Contacts.CONTENT_URI, projection, null,
					null, sortKey + " COLLATE LOCALIZED asc");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		Logger.debug("ContactRingSettingActiv", "end query");
	}

	/**
	 * Maps a stored sort key to a section title. A null or blank key gives "#", and any key
	 * containing the marker gives "!". A key whose first trimmed character is an ASCII letter
	 * gives that letter in upper case, and any other key gives "#". Examples: " zhang" gives "Z",
	 * "7-Eleven" gives "#".
	 */
	private String getSectionKey(String sortKey) {
		if (sortKey == null) {
			return "#";
		}
		if (sortKey.trim().length() == 0) {
			return "#";
		}
		if (sortKey.indexOf("***melnodex") != -1) {
			return "!";
		}
		String name = sortKey.trim().substring(0, 1);
		char c = name.charAt(0);
		String part = "^[A-Za-z]+$";
		Pattern pattern = Pattern.compile(part);
		java.util.regex.Matcher match = pattern.matcher(c + "");
		if (match.matches()) {
			return (c + "").toUpperCase();
		} else {
			return "#";
		}
	}

	/**
	 * A new adapter is built on every call, so a repeated query replaces the whole list.
	 */
	private void showContacts(List<ContentValues> contacts) {
		adapter = new ContactAdapter(ContactRingSettingActivity.this, contacts);
		listView.setAdapter(adapter);
	}

	/**
	 * Serves both the rows and the fast-scroll index. Section titles and their first positions are
	 * fixed at construction from the items' sort keys.
	 */
	private class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private String[] sectionTitles;
		private HashMap<String, Integer> sectionPositions;
		private LayoutInflater inflater;
		private List<ContentValues> items;

		public ContactAdapter(Context context, List<ContentValues> items) {
			inflater = LayoutInflater.from(context);
			this.items = items;
			sectionPositions = new HashMap<String, Integer>();
			String section;
			// 计算列表框中的索引栏位置
			for (int i = 0; i < items.size(); i++) {
				// Keeps only the first index of each section. Because the top group comes first,
				// "!" maps to position 0.
				section = getSectionKey(items.get(i).getAsString("sort_key"));
				if (!sectionPositions.containsKey(section)) {
					sectionPositions.put(section, i);
				}
			}
			// Plain String order puts "!" before "#" before "A".."Z", because of their character
			// codes. This sorted array is what getSections returns.
			Set<String> keys = sectionPositions.keySet();
			List<String> sortedKeys = new ArrayList<String>(keys);
			Collections.sort(sortedKeys);
			sectionTitles = new String[sortedKeys.size()];
			sortedKeys.toArray(sectionTitles);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int location) {
			return items.get(location);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * The lookup cannot miss, because every title was taken from sectionPositions' own key
		 * set.
		 */
		public int getPositionForSection(int index) {
			String key = sectionTitles[index];
			return sectionPositions.get(key).intValue();
		}

		/**
		 * A linear scan over the titles. It falls back to section 0 when the row's key is not
		 * among them.
		 */
		public int getSectionForPosition(int index) {
			String key = getSectionKey(items.get(index).getAsString("sort_key"));
			int i = 0;
			while (true) {
				if (i >= sectionTitles.length)
					break;

				if (sectionTitles[i].equals(key))
					return i;

				i++;
			}
			return 0;
		}

		public Object[] getSections() {
			return sectionTitles;
		}

		/**
		 * Each binding reads the item's ringtone and user_set to choose the title and which button
		 * shows. It then attaches listeners that capture this position, contact id and item.
		 */
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ContactViewHolder holder;
			final ContentValues item;
			final String name;
			final String ring;
			final String rawId;
			final String userSet;
			item = items.get(position);
			// A fresh view is inflated only when none is recycled. The holder kept in the tag
			// saves the findViewById lookups on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_contact_item, null);
				holder = new ContactViewHolder();
				holder.sectionView = (TextView) convertView
						.findViewById(R.id.textSectionItem);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textContactItem);
				holder.ringtoneView = (TextView) convertView
						.findViewById(R.id.textMusicItem);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.checkSetSingle);
				holder.setRingButton = (Button) convertView
						.findViewById(R.id.btnSetMusic);
				holder.resetRingButton = (Button) convertView
						.findViewById(R.id.btnResetMusic);
				convertView.setTag(holder);
			} else {
				holder = (ContactViewHolder) convertView.getTag();
			}
			name = item.getAsString("name");
			ring = item.getAsString("custom_ringtone");
			rawId = item.getAsString("_id");
			userSet = item.getAsString("user_set");
			holder.nameView.setText(name);
			String ringTitle;
			boolean isDefaultRing;
			// 未设置铃声或为系统默认铃声
			if (ring == null
					|| ring.equals("content://settings/system/ringtone")
					|| ring.equals(defaultRingtoneUri != null ? defaultRingtoneUri
							.toString() : "")) {
				ringTitle = getApplicationContext().getResources().getString(
						R.string.title_default_ring);
				isDefaultRing = true;
			} else {
				// Starts empty, so a Ringtone whose getTitle throws NotFoundException shows a
				// blank title but still counts as a custom ringtone.
				ringTitle = "";
				Ringtone ringTone = RingtoneManager.getRingtone(
						ContactRingSettingActivity.this, Uri.parse(ring));
				if (ringTone != null) {
					try {
						ringTitle = ringTone
								.getTitle(ContactRingSettingActivity.this);
					} catch (Resources.NotFoundException ex) {
					}
					isDefaultRing = false;
				} else {
					ringTitle = getApplicationContext().getResources()
							.getString(R.string.title_default_ring);
					isDefaultRing = true;
				}
			}
			// 用户设置过，则显示默认值
			if (userSet.equals("1")) {
				holder.ringtoneView.setText(R.string.title_default_ring);
			} else {
				holder.ringtoneView.setText(ringTitle);
			}
			// 是否显示“恢复默认”按钮
			if (isDefaultRing) {
				holder.resetRingButton.setVisibility(View.INVISIBLE);
				holder.setRingButton.setVisibility(View.INVISIBLE);
			} else {
				// A default ringtone hides both buttons. A custom ringtone shows the undo button
				// when user_set is "1", otherwise the reset button.
				if (userSet.equals("1")) {
					holder.resetRingButton.setVisibility(View.VISIBLE);
					holder.setRingButton.setVisibility(View.INVISIBLE);
				} else {
					holder.resetRingButton.setVisibility(View.INVISIBLE);
					holder.setRingButton.setVisibility(View.VISIBLE);
				}
			}
			// 恢复checkBox的状态
			holder.checkBox.setOnCheckedChangeListener(null);
			// The old listener is cleared first so that restoring this row's state does not fire a
			// recycled view's earlier listener, which captured another position and contact id.
			holder.checkBox.setChecked(checkedStates[position]);
			// 为对应的checkBox设置状态改变监听器
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Writes both maps. A top-group contact has two rows with the same id,
							// so the box last toggled for that id decides the saved value, while
							// each row keeps its own checked flag.
							if (isChecked) {
								ringSetStates.put(rawId, 1);
								checkedStates[position] = true;
							} else {
								ringSetStates.put(rawId, 0);
								checkedStates[position] = false;
							}
						}
					});
			// 恢复默认铃声事件
			holder.setRingButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sets 0 for this contact and user_set "1" on the item itself. After the row
					// is scrolled away and bound again, it still shows the default title and the
					// undo button.
					ringSetStates.put(rawId, 0);
					item.put("user_set", "1");
					holder.ringtoneView.setText(R.string.title_default_ring);
					holder.setRingButton.setVisibility(View.INVISIBLE);
					holder.resetRingButton.setVisibility(View.VISIBLE);
				}
			});
			// A final copy of the title, so the undo listener can restore the title computed for
			// this binding.
			final String shownRingTitle = ringTitle;
			// 撤销恢复默认事件
			holder.resetRingButton
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Undo removes the id's entry rather than writing a value, so any
							// checkbox choice made for this contact is dropped as well.
							ringSetStates.remove(rawId);
							holder.ringtoneView.setText(shownRingTitle);
							item.put("user_set", "0");
							holder.setRingButton.setVisibility(View.VISIBLE);
							holder.resetRingButton.setVisibility(View.INVISIBLE);
						}
					});
			// 根据上一个联系人是否与当前联系人处于同一个索引栏中来决定是否显示索引栏
			String currentSection = getSectionKey(items.get(position)
					.getAsString("sort_key"));
			// " " never equals a section key, so the first row always shows its header. Later rows
			// show one only when their section differs from the row above.
			String prevSection = " ";
			if ((position - 1) >= 0) {
				prevSection =
						getSectionKey(items.get(position - 1)
								.getAsString("sort_key"));
			}
			if (!prevSection.equals(currentSection)) {
				holder.sectionView.setVisibility(View.VISIBLE);
				// "!" is swapped for a label string for display only. The comparison above used
				// the raw key.
				if (currentSection.equals("!")) {
					currentSection = getApplicationContext().getResources().getString(R.string.label_ringed_contacts);
				}
				holder.sectionView.setText(currentSection);
				Log.d("contact", "show");
			} else {
				holder.sectionView.setVisibility(View.GONE);
				Log.d("contact", "hide");
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag between bindings.
	 */
	private static class ContactViewHolder {
		TextView sectionView;
		TextView nameView;
		TextView ringtoneView;
		CheckBox checkBox;
		Button setRingButton;
		Button resetRingButton;
	}

	private class ContactMessageHandler extends Handler {

		/**
		 * Runs on the main looper, because the handler was created in onCreate without an explicit
		 * looper.
		 */
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				@SuppressWarnings("unchecked")
				List<ContentValues> contacts = (List<ContentValues>) msg.obj;
				if (contacts != null) {
					showContacts(contacts);
				}
			}
		}
	}

	/**
	 * Does nothing when SetRingTone.peekInstance() returns null. Otherwise it passes the live map
	 * together with the intent extras.
	 */
	public void saveRingSettings() {
		if (SetRingTone.peekInstance() != null) {
			SetRingTone.peekInstance().setRingForContacts(
					ContactRingSettingActivity.this, ringSetStates, ringData,
					listId, listType);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Follows the permission flow. When PermissionUtil.checkPermission accepts the request
		// code, the contacts load; otherwise the screen closes.
		super.onActivityResult(requestCode, resultCode, data);
		if(PermissionUtil.checkPermission(this, requestCode)){
			startLoadContacts();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle saveInstance) {
		super.onCreate(saveInstance);
		setContentView(R.layout.ring_contact_setting);
		Intent intent = getIntent();
		if (intent != null) {
			// listid, listtype and ringdata are only stored here and read back in
			// saveRingSettings.
			listId = intent.getStringExtra("listid");
			listType = intent.getStringExtra("listtype");
			ringData = intent.getExtras().getParcelable("ringdata");
		}
		ringSetStates = new HashMap<String, Integer>();
		// The list is an IndexListView, and fast scrolling draws on the adapter's SectionIndexer.
		listView = (IndexListView) findViewById(R.id.listViewContact);
		cancelButton = (Button) findViewById(R.id.btnContactCancel);
		closeButton = (Button) findViewById(R.id.btnContactClose);
		saveButton = (Button) findViewById(R.id.btnContactSave);
		listView.setFastScrollEnabled(true);
		messageHandler = new ContactMessageHandler();
		queryHandler =
				new ContactQueryHandler(ContactRingSettingActivity.this
						.getContentResolver());
		// Read once, so a change to the system default while this screen is open is not seen.
		defaultRingtoneUri =
				RingtoneManager.getActualDefaultRingtoneUri(
						ContactRingSettingActivity.this,
						RingtoneManager.TYPE_RINGTONE);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel and Close behave alike: RESULT_CANCELED and nothing saved.
				ContactRingSettingActivity.this.setResult(RESULT_CANCELED);
				ContactRingSettingActivity.this.finish();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Choices are handed over before RESULT_OK is set and the screen finishes.
				saveRingSettings();
				ContactRingSettingActivity.this.setResult(RESULT_OK);
				ContactRingSettingActivity.this.finish();
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ContactRingSettingActivity.this.setResult(RESULT_CANCELED);
				ContactRingSettingActivity.this.finish();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Toggling the row's checkbox fires the listener set in getView, which updates
				// both choice maps.
				CheckBox box = (CheckBox) view.findViewById(R.id.checkSetSingle);
				if (box.isChecked()) {
					box.setChecked(false);
				} else {
					box.setChecked(true);
				}
			}
		});
		// Paired with the call in onDestroy that sets it back to false.
		PlayerService.setAutoNextBlocked(true);
		// Contacts load only after onGranted here or a positive check in onActivityResult.
		requestContactsPermission();
	}

	private void requestContactsPermission() {
		PermissionUtil.requestContactsPermission(ContactRingSettingActivity.this, new PermissionUtil.PermissionListener() {

			@Override
			public void onDenied() {
				finish();
			}

			@Override
			public void onGranted() {
				startLoadContacts();
			}

			@Override
			public String getRationaleMessage() {
				// Rationale text shown by PermissionUtil; the denial message is left null.
				return "为联系人设置铃声需要开启[读取联系人]权限";
			}

			@Override
			public String getDeniedMessage() {
				return null;
			}
		});
	}

	/**
	 * Posting defers queryContacts to a later pass of the main looper instead of running it inside
	 * the permission callback.
	 */
	private void startLoadContacts() {
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				queryContacts();
			}
		});
		Logger.debug("ContactRingSettingActiv", "doOncreate out");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		PlayerService.setAutoNextBlocked(false);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes without setResult, so the caller gets the default RESULT_CANCELED, and
		// nothing is saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng page timing: onPageEnd here pairs with onPageStart in onResume under the same page
		// name.
		MobclickAgent.onPageEnd("ContactRingSettingActivity");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ContactRingSettingActivity");
	}
}
