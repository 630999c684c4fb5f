/*
 * First step of ring making: it shows record and edit buttons and passes the choice to the host
 * activity as the string "record" or "edit" through OnTypeChosenListener. Record is refused with
 * an alert when AudioRecorder reports that its library did not load.
 */
package com.melnodex.ui.makering;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melnodex.cailing.R;
import com.melnodex.player.AudioRecorder;

public class MakeRingTypeFragment extends Fragment{
	
	private Button recordButton, editButton;
	
	private OnTypeChosenListener listener;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement OnTypeChosenListener is only logged here, and listener
		// then stays null.
		try {
			listener = (OnTypeChosenListener) activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the view to the container
		// itself.
		View view = inflater.inflate(R.layout.fragment_makering_choose_type, container, false);
		recordButton = (Button)view.findViewById(R.id.btn_choosetype_record);
		recordButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                // The library is checked on every click, so record is passed on only while
                // AudioRecorder reports it loaded; the alert only offers a dismiss button.
                if (!AudioRecorder.isLibLoaded()) {
					new AlertDialog.Builder(MakeRingTypeFragment.this.getActivity())
							.setTitle("录制")
							.setMessage("对不起，录制模块加载失败！")
							.setPositiveButton("确定", null).show();
				}else {
					listener.onTypeChosen("record");
				}
				
			}
		});
		editButton = (Button)view.findViewById(R.id.btn_choosetype_edit);
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				listener.onTypeChosen("edit");
				
			}
		});
		return view;
	}
	
	
	/**
	 * Implemented by the host activity, which receives exactly "record" or "edit".
	 */
	public interface OnTypeChosenListener{
		public void onTypeChosen(String type);
	}
	
	
	
}
