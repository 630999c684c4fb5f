/*
 * Lets the user mark contacts to use the default ringtone or keep their own, then hands those
 * choices to RingSettingsManager. Each onResume starts an asynchronous contacts query.
 * ContactQueryHandler turns the cursor into ContentValues rows, adds copies of contacts that have
 * a playable ringtone of their own at the head of the list, and posts the list to ContactHandler,
 * which binds a ContactAdapter. Button taps in the rows record choices in ringMap. Save passes
 * ringMap on and closes; Back and Cancel close without passing it.
 */
package com.melnodex.cailing.fragment;

import android.app.Activity;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.melnodex.cailing.R;
import app.util.log.Logger;
import com.melnodex.cailing.util.RingSettingsManager;
import com.melnodex.cailing.util.widget.IndexListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ContactRingSettingActivity extends Activity {

	private ListView contactList;
	private Button backButton, saveButton, cancelButton;
	private BaseAdapter adapter;
	private AsyncQueryHandler queryHandler;
	/**
	 * Read once in onCreate. Rows whose ringtone equals it count as using the default, both when
	 * the leading section is built and when rows are drawn.
	 */
	private Uri defaultRingtoneUri;
	/**
	 * Holds one flag per row of the bound list, including the copied leading-section rows, indexed
	 * by adapter position. It is reallocated, all false, on each query that returns contacts.
	 */
	boolean[] checkedStates;
	/**
	 * Holds the pending choices sent on Save. The key is "_" plus the contact id; the value is the
	 * default ringtone URI string, or null after the user restores the contact's own ringtone. It
	 * is cleared whenever a query completes, so choices made before a pause and resume are
	 * dropped.
	 */
	HashMap ringMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contact_ring_setting);

		getIntent();

		ringMap = new HashMap();
		contactList = (IndexListView) findViewById(R.id.contact_list);
		backButton = (Button) findViewById(R.id.contact_back);
		cancelButton = (Button) findViewById(R.id.set_contact_ring_cancel);
		saveButton = (Button) findViewById(R.id.set_contact_ring_save);
		contactList.setFastScrollEnabled(true);

		// Both handlers are created here on the main thread, so query results and the bind message
		// are handled on that thread, where the list view may be touched.
		handler = new ContactHandler();
		queryHandler = new ContactQueryHandler(this.getContentResolver());

		defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);

		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		saveButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only Save passes the choices on. The back button, the Back key and Cancel all
				// finish without applying ringMap.
				applyRingSettings();
				finish();
			}
		});
		
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		contactList.setOnItemClickListener(new OnItemClickListener() {

			// Flips only the stored flag. The row's CheckBox is set from checkedStates the next
			// time getView binds that row.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 选择联系人
				checkedStates[position] = !checkedStates[position];
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes directly, so the choices held in ringMap are not applied, the same as
			// Cancel.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		Logger.debug("contact", "begin query");

		String[] projection = new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.CUSTOM_RINGTONE,
				ContactsContract.Contacts.SORT_KEY_PRIMARY };
		// Runs on every resume, so returning to the screen re-reads the contacts and rebuilds the
		// list. Rows are ordered by SORT_KEY_PRIMARY with localized collation, and
		// ContactAdapter's section headers rely on that order to group neighbouring rows.
		queryHandler.startQuery(0, null, ContactsContract.Contacts.CONTENT_URI, projection, null, null, ContactsContract.Contacts.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc");
		Logger.debug("contact", "end query");
	}

	private ContactHandler handler;

	private class ContactHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// What 1 carries the finished row list from onQueryComplete; a null list is ignored.
			case 1:
				List list = (List) msg.obj;
				if (list != null) {
					bindContacts(list);
				}

				break;
			}
		}
	}

	private void bindContacts(List contacts) {
		adapter = new ContactAdapter(this, contacts);
		contactList.setAdapter(adapter);
	}

	private class ContactQueryHandler extends AsyncQueryHandler {

		public ContactQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			Logger.debug("contact", "query complete in");
			ringMap.clear();
			// A null or empty cursor leaves the current adapter and checkedStates as they are; the
			// cursor is still closed below.
			if (cursor != null && cursor.getCount() > 0) {
				List contacts = new ArrayList();
				List contactsCopy = new ArrayList();
				ContentValues contact = null;
				String id, name, ring, sortKey;
				cursor.moveToFirst();
				// Each contact becomes one ContentValues row. user_set starts at "0", meaning the
				// default button has not been tapped for it.
				for (int i = 0; i < cursor.getCount(); i++) {
					contact = new ContentValues();
					cursor.moveToPosition(i);
					id = cursor.getString(0);
					name = cursor.getString(1);
					ring = cursor.getString(2);
					sortKey = cursor.getString(3);
					contact.put(ContactsContract.Contacts._ID, id);
					contact.put("name", name);
					contact.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ring);
					contact.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, sortKey);
					contact.put("user_set", "0");

					// contacts with their own playable ringtone are also listed in a leading section
					if (ring != null && !ring.equals("content://settings/system/ringtone")) {
						// A copy is made only when a default ringtone is known, the contact's
						// ringtone differs from it, and RingtoneManager can open the URI. The
						// copy's sort key "***marked" maps to the section letter "!", which sorts
						// ahead of "#" and A–Z.
						if ((defaultRingtoneUri != null && !ring.equals(defaultRingtoneUri.toString())) && RingtoneManager.getRingtone(ContactRingSettingActivity.this, Uri.parse(ring)) != null) {
							ContentValues c = new ContentValues();
							c.put(ContactsContract.Contacts._ID, id);
							c.put("name", name);
							c.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ring);
							c.put(ContactsContract.Contacts.SORT_KEY_PRIMARY, "***marked");
							c.put("user_set", "0");
							contactsCopy.add(c);
						}
					}
					Logger.debug("contact", "2.11");
					contacts.add(contact);
				}

				if (contacts.size() > 0) {
					if (contactsCopy.size() > 0) {
						// The copies go in front of the sorted contacts, so such a contact appears
						// twice. The two rows are separate ContentValues with their own user_set
						// and checkedStates flag, but they share one ringMap key.
						contacts.addAll(0, contactsCopy);
					}
					// Sized after the copies are inserted, so the indices match adapter positions.
					checkedStates = new boolean[contacts.size()];
					for (int k = 0; k < contacts.size(); k++) {
						checkedStates[k] = false;
					}
					Logger.debug("contact", "5");
					Message msg = new Message();
					msg.what = 1;
					msg.obj = contacts;
					handler.sendMessage(msg);
					Logger.debug("contact", "6");
				}
			}
			if (cursor != null) {
				cursor.close();
			}
			Logger.debug("contact", "query complete out");

		}
	}

	/**
	 * Caches a row's child views in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView alphaView;
		TextView nameView, ringView;
		CheckBox checkBox;
		Button defaultRingButton, personRingButton;
	}

	/**
	 * Serves the ContentValues rows to the list and feeds its fast-scroll index. The sections are
	 * the distinct section letters, sorted.
	 */
	class ContactAdapter extends BaseAdapter implements SectionIndexer {
		private List contacts;
		private LayoutInflater inflater;
		private String[] sections;
		private HashMap sectionPositions;

		public ContactAdapter(Context context, List contacts) {
			inflater = LayoutInflater.from(context);
			this.contacts = contacts;
			sectionPositions = new HashMap();
			// Records the first index at which each letter occurs. Example: rows with letters "!",
			// "!", "A", "B" give {"!":0, "A":2, "B":3} and sections ["!", "A", "B"].
			for (int i = 0; i < contacts.size(); i++) {
				String letter = getSectionLetter(((ContentValues) contacts.get(i)).getAsString(ContactsContract.Contacts.SORT_KEY_PRIMARY));
				if (!sectionPositions.containsKey(letter)) {
					sectionPositions.put(letter, i);
				}
			}
			Set keys = sectionPositions.keySet();
			List keysList = new ArrayList(keys);
			Collections.sort(keysList);
			sections = new String[keysList.size()];
			keysList.toArray(sections);
		}

		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listitem_contact, null);
				holder = new ViewHolder();
				holder.alphaView = (TextView) convertView.findViewById(R.id.contact_item_alpha);
				holder.nameView = (TextView) convertView.findViewById(R.id.contact_item_name);
				holder.ringView = (TextView) convertView.findViewById(R.id.contact_item_ring);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_item_check);
				holder.defaultRingButton = (Button) convertView.findViewById(R.id.contact_item_defaultring);
				holder.personRingButton = (Button) convertView.findViewById(R.id.contact_item_personring);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ContentValues contact = (ContentValues) contacts.get(position);
			String name, ring, id, status;
			name = contact.getAsString("name");
			ring = contact.getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE);
			id = contact.getAsString(ContactsContract.Contacts._ID);
			status = contact.getAsString("user_set");

			String ringName = "";
			boolean isDefaultRing = false;

			holder.nameView.setText(name);
			// A row counts as default when it has no ringtone, points at the system default alias,
			// or matches the default read in onCreate. A custom URI that RingtoneManager cannot
			// open also gets the default label.
			if (ring == null || ring.equals("content://settings/system/ringtone") || ring.equals(defaultRingtoneUri != null ? defaultRingtoneUri.toString() : "")) {
				isDefaultRing = true;
				ringName = getApplicationContext().getResources().getString(R.string.default_ring);
			} else {
				Uri uri = Uri.parse(ring);
				Ringtone ringtone = RingtoneManager.getRingtone(ContactRingSettingActivity.this, uri);
				if (ringtone != null) {
					isDefaultRing = false;
					// If the title lookup throws, ringName stays empty and the ring text is blank.
					try {
						ringName = ringtone.getTitle(ContactRingSettingActivity.this);
					} catch (Resources.NotFoundException e) {
					}
				} else {
					isDefaultRing = true;
					ringName = getApplicationContext().getResources().getString(R.string.default_ring);
				}
			}

			// user_set "1" means the default button was tapped for this row, so the default label
			// replaces the contact's own ringtone title.
			if (status.equals("1")) {
				holder.ringView.setText(R.string.default_ring);
			} else {
				holder.ringView.setText(ringName);
			}

			// A row with a playable custom ringtone shows exactly one button: the default button
			// while unchanged, the restore button after switching. Default rows show neither.
			if (isDefaultRing == false) {
				if (status.equals("1")) {
					holder.personRingButton.setVisibility(View.VISIBLE);
					holder.defaultRingButton.setVisibility(View.INVISIBLE);
				} else {
					holder.personRingButton.setVisibility(View.INVISIBLE);
					holder.defaultRingButton.setVisibility(View.VISIBLE);
				}
			} else {
				holder.personRingButton.setVisibility(View.INVISIBLE);
				holder.defaultRingButton.setVisibility(View.INVISIBLE);
			}

			// The listener is replaced before setChecked. On a recycled row, setting the box then
			// fires this position's listener, not the one bound to the row's earlier position.
			holder.checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
					checkedStates[position] = checked;
				}

			});
			holder.checkBox.setChecked(checkedStates[position]);

			// c is the list's own ContentValues, so changing user_set here keeps the choice when
			// the row scrolls away and is drawn again.
			final String mId = id;
			final ViewHolder mHolder = holder;
			final ContentValues c = contact;
			holder.defaultRingButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the current default at click time. Falls back to the system default
					// alias if no default ringtone is set.
					Uri actualDefaultUri = RingtoneManager.getActualDefaultRingtoneUri(ContactRingSettingActivity.this, RingtoneManager.TYPE_RINGTONE);
					String defaultRingtoneUri = actualDefaultUri != null ? actualDefaultUri.toString() : "content://settings/system/ringtone";
					mHolder.personRingButton.setVisibility(View.VISIBLE);
					mHolder.defaultRingButton.setVisibility(View.INVISIBLE);
					mHolder.ringView.setText(getApplicationContext().getResources().getString(R.string.default_ring));
					// Later taps on either button for the same contact overwrite this entry.
					ringMap.put("_" + mId, defaultRingtoneUri);
					c.put("user_set", "1");
				}

			});

			// Captures the custom ringtone title at bind time, shown again when the user restores
			// the contact's own ringtone.
			final String path = ringName;
			holder.personRingButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mHolder.personRingButton.setVisibility(View.INVISIBLE);
					mHolder.defaultRingButton.setVisibility(View.VISIBLE);
					mHolder.ringView.setText(path);
					// The key is kept with a null value rather than removed, so the map handed
					// over still holds an entry for this contact.
					ringMap.put("_" + mId, null);
					c.put("user_set", "0");
				}

			});

			String letter = getSectionLetter(((ContentValues) contacts.get(position)).getAsString(ContactsContract.Contacts.SORT_KEY_PRIMARY));
			// Position 0 is compared against a space, which getSectionLetter never returns, so the
			// first row always shows its header.
			String preLetter = " ";
			if ((position - 1) >= 0) {
				preLetter = getSectionLetter(((ContentValues) contacts.get(position - 1)).getAsString(ContactsContract.Contacts.SORT_KEY_PRIMARY));
			}
			// A header shows only on the first row of each run of equal letters. The "!" run is
			// labelled with the had_set_ring_contact text.
			if (preLetter.equals(letter)) {
				holder.alphaView.setVisibility(View.GONE);
				Log.d("contact", "hide");
			} else {
				holder.alphaView.setVisibility(View.VISIBLE);
				if (letter.equals("!")) {
					letter = getApplicationContext().getResources().getString(R.string.had_set_ring_contact);
				}
				holder.alphaView.setText(letter);
				Log.d("contact", "show");
			}
			return convertView;
		}

		/**
		 * Returns the first row index recorded for the section's letter.
		 */
		@Override
		public int getPositionForSection(int section) {
			String letter = sections[section];
			return (Integer) sectionPositions.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			// Searches the sections linearly; a letter that is not found gives section 0.
			int section = 0;
			String letter = getSectionLetter(((ContentValues) contacts.get(position)).getAsString(ContactsContract.Contacts.SORT_KEY_PRIMARY));
			for (int i = 0; i < sections.length; i++) {
				if (sections[i].equals(letter)) {
					section = i;
					break;
				}
			}
			return section;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}
	}

	/**
	 * Maps a sort key to its index letter. Null or blank gives "#", and any key containing
	 * "***marked" gives "!". A first non-blank character in A–Z or a–z gives that letter in upper
	 * case; anything else gives "#". Examples: " maria" gives "M", "9 lives" gives "#".
	 */
	private String getSectionLetter(String sort) {
		String letter = "#";
		if (sort == null) {
			return letter;
		}
		if (sort.trim().length() == 0) {
			return letter;
		}
		// entries of the leading custom-ringtone section
		if (sort.indexOf("***marked") != -1) {
			return "!";
		}

		char firstChar = sort.trim().substring(0, 1).charAt(0);
		Pattern pattern = Pattern.compile("^[A-Za-z]+$");

		if (pattern.matcher(new StringBuilder().append(firstChar).toString()).matches()) {
			letter = new StringBuilder().append(firstChar).toString().toUpperCase();
		}
		return letter;
	}
	
	/**
	 * Passes ringMap to the RingSettingsManager instance when getInstance returns one; otherwise
	 * the choices are not handed on.
	 */
	public void applyRingSettings(){
		if(RingSettingsManager.getInstance((Context) null) != null){
			RingSettingsManager.getInstance((Context) null).setContactRings(ringMap);
		}
	}
	
}
