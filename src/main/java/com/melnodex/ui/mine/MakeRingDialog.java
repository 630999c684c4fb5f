/*
 * Runs the dialog for uploading a made ring: it shows the ring's name, prefills the uploader name
 * saved from the last upload, and lets the user pick exactly one category from two radio groups.
 * On confirm it checks that a category is chosen and the uploader name is not blank. It then saves
 * that name back to preferences and copies the edited ring name into the ring data. Finally it
 * passes the data and the numeric category code to RingUploader, shows a success toast and closes.
 */
package com.melnodex.ui.mine;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.melnodex.favorite.RingUploader;

import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.RingData;
import com.melnodex.cailing.R;
import com.melnodex.util.PrefsUtil;
import com.melnodex.util.widget.ToastUtil;

public class MakeRingDialog extends Dialog {
	private ImageButton closeButton;
	private EditText nameEditText;
	private EditText uploadNameEditText;
	
	private RadioGroup categoryGroup;
	private RadioGroup typeGroup;
	/**
	 * Holds the ten category buttons, which are spread over categoryGroup and typeGroup; onCreate
	 * fills indices 0 to 9 in fixed order, and the listener loop expects every slot to be found in
	 * the layout.
	 */
	private RadioButton[] typeButtons = new RadioButton[10];
	
	/**
	 * Zero means no category has been chosen yet, and confirm refuses to upload while it stays
	 * zero; otherwise it holds the code of the last checked button (1 to 6 or 31 to 34).
	 */
	private int selectedType;
	
	private Button confirmButton;
	private RingUploader ringUploader;
	private MakeRingData makeRingData;
	private Context context;
	
	public MakeRingDialog(Context context, int theme, RingData makeRingData) {
		super(context, theme);
		this.context = context;
		// The cast requires the caller to pass a MakeRingData; any other RingData subclass throws
		// ClassCastException here, when the dialog is built.
		this.makeRingData = (MakeRingData)makeRingData;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.make_ring_upload_layout);
		
		ringUploader = new RingUploader();
		
		String name = PrefsUtil.getStringWithDefault(context, "user_upload_name", "");
		
		nameEditText = (EditText)findViewById(R.id.ring_name);
		nameEditText.setText(makeRingData.name);
		
		uploadNameEditText = (EditText)findViewById(R.id.upload_name);
		uploadNameEditText.setText(name);
		
		categoryGroup = (RadioGroup)findViewById(R.id.upload_category);
		typeGroup = (RadioGroup)findViewById(R.id.upload_type);
		
		typeButtons[0] = (RadioButton)findViewById(R.id.male);
		typeButtons[1] = (RadioButton)findViewById(R.id.female);
		typeButtons[2] = (RadioButton)findViewById(R.id.couple);
		typeButtons[3] = (RadioButton)findViewById(R.id.animal);
		typeButtons[4] = (RadioButton)findViewById(R.id.cartoon);
		typeButtons[5] = (RadioButton)findViewById(R.id.instrument);
		typeButtons[6] = (RadioButton)findViewById(R.id.fun);
		typeButtons[7] = (RadioButton)findViewById(R.id.locale);
		typeButtons[8] = (RadioButton)findViewById(R.id.symphony);
		typeButtons[9] = (RadioButton)findViewById(R.id.sound);
		
		// One listener per button makes the two RadioGroups behave as a single choice, since a
		// RadioGroup only enforces exclusivity among its own children.
		for(int i = 0; i <= 9; i++) {
			typeButtons[i].setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked) {
						// clearCheck on the other group unchecks its button, which calls this
						// listener again with isChecked false; the isChecked guard above turns
						// that call into a no-op.
						if(buttonView.getParent() == categoryGroup) {
							typeGroup.clearCheck();
						} else {
							categoryGroup.clearCheck();
						}
						// Maps the checked button's id to the code sent with the upload, e.g.
						// checking R.id.fun sets selectedType to 31 and R.id.female sets 2.
						if(buttonView.getId() == R.id.male){
							selectedType = 1;
						} else if(buttonView.getId() == R.id.female) {
							selectedType = 2;
						} else if(buttonView.getId() == R.id.couple) {
							selectedType = 3;
						}  else if(buttonView.getId() == R.id.animal) {
							selectedType = 4;
						}  else if(buttonView.getId() == R.id.cartoon) {
							selectedType = 5;
						}  else if(buttonView.getId() == R.id.instrument) {
							selectedType = 6;
						}  else if(buttonView.getId() == R.id.fun) {
							selectedType = 31;
						}  else if(buttonView.getId() == R.id.locale) {
							selectedType = 32;
						}  else if(buttonView.getId() == R.id.symphony) {
							selectedType = 33;
						}  else if(buttonView.getId() == R.id.sound) {
							selectedType = 34;
						} 
					}
				}
			});
		}
		
        closeButton = (ImageButton)findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        
		confirmButton = (Button)findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Validation order: category first, then uploader name after trimming, so an input
				// of only spaces counts as empty; the ring name itself is not checked.
				if(selectedType == 0) {
					Toast.makeText(context, R.string.select_upload_category, Toast.LENGTH_LONG).show();
				} else if(TextUtils.isEmpty(uploadNameEditText.getText().toString().trim())) {
					Toast.makeText(context, R.string.toast_input_null, Toast.LENGTH_LONG).show();
				} else {
					// The trimmed uploader name is stored before uploading, so it prefills the
					// field the next time this dialog opens, while the ring name is copied
					// untrimmed.
					PrefsUtil.putString(context, "user_upload_name", uploadNameEditText.getText().toString().trim());
					makeRingData.name = nameEditText.getText().toString();
					ringUploader.upload(makeRingData, selectedType);
					// The toast and dismiss follow upload() directly; nothing here waits on a
					// callback.
					ToastUtil.show(R.string.upload_success);
					dismiss();
				}
			}
		});
	}
}
