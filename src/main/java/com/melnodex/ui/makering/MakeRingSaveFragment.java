/*
 * Final step of ring making: it takes a ring name and asks the shared WavDataProcess to write the
 * current selection to a file under DirManager.getDir(3), then follows the outcome through
 * SaveResultHandler. The save button builds the path and starts saveRing with that handler. Codes 1
 * to 4 on the handler then show a spinner, update progress, report an error, or switch the screen
 * to its saved layout and add a MakeRingData entry to the user's list. After a save, the look,
 * upload, remake and set buttons act on that entry. The host activity must implement
 * OnRingSaveListener to handle look and remake.
 */
package com.melnodex.ui.makering;

import com.melnodex.util.DeviceInfo;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import com.melnodex.base.bean.MakeRingData;
import com.melnodex.base.bean.ListTypes;
import com.melnodex.base.log.AppLog;
import com.melnodex.callbacks.DownloadStateObserver;
import com.melnodex.cailing.R;
import com.melnodex.modules.ModuleRegistry;
import com.melnodex.player.AudioRecorder;
import com.melnodex.ui.mine.MakeRingDialog;
import com.melnodex.ui.settings.SetRingDialog;
import com.melnodex.ui.user.UserLoginActivity;
import com.melnodex.util.DirManager;
import com.melnodex.util.FileUtils2;
import com.melnodex.util.WavDataProcess;

import java.io.File;
import java.util.HashMap;

public class MakeRingSaveFragment extends Fragment{

	private Button saveButton, lookButton, uploadButton, remakeButton, setCurrentButton;
	private TextView instructionText;
	private EditText ringNameEdit;
	/**
	 * Becomes true only when handler code 3 arrives, and is read through isSaved().
	 */
	public boolean isSaved;
	private SaveResultHandler saveHandler;
	/**
	 * Both are filled when the save button is pressed and are read again by code 3, so they
	 * describe the file that saveRing was last started on.
	 */
	private String ringName, ringFilePath;
	/**
	 * Built only on a successful save and null before it, so both upload paths do nothing until a
	 * save has succeeded.
	 */
	private MakeRingData ringData;
	private ProgressDialog progressDialog;
	
	/**
	 * Set when upload is pressed while logged out; the user-center observer uses it once, so the
	 * upload dialog opens only after that login round trip.
	 */
	private boolean showDialogOnLoginReturn; 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View returnView = inflater.inflate(R.layout.fragment_makering_save, null);
		ringNameEdit = (EditText)returnView.findViewById(R.id.et_save_ring_name);
		//若不是录制，就默认铃声名与文件名相同
		if (WavDataProcess.getInstance().getMode() != 0) {
			AppLog.info("MakeRingSaveFragment", "set ring name:"+WavDataProcess.getInstance().getLocalFilePath());
			ringNameEdit.setText(WavDataProcess.getInstance().getLocalFilePath());
		}
		instructionText = (TextView)returnView.findViewById(R.id.tv_save_instraction);
		
		ButtonClickListener buttonClickListener = new ButtonClickListener();
		
		saveButton = (Button)returnView.findViewById(R.id.btn_save);
		saveButton.setOnClickListener(buttonClickListener);
		lookButton = (Button)returnView.findViewById(R.id.btn_look);
		lookButton.setOnClickListener(buttonClickListener);
		uploadButton = (Button)returnView.findViewById(R.id.btn_upload);
		uploadButton.setOnClickListener(buttonClickListener);
		remakeButton = (Button)returnView.findViewById(R.id.btn_remake);
		remakeButton.setOnClickListener(buttonClickListener);
		setCurrentButton = (Button)returnView.findViewById(R.id.btn_set_current);
		setCurrentButton.setOnClickListener(buttonClickListener);
		
		// isSaved is reset each time the view is created, so a recreated view starts in the
		// unsaved layout.
		saveHandler = new SaveResultHandler();
		isSaved = false;
		// Registered here and removed in onDestroyView, so login callbacks reach this fragment
		// only while its view exists.
		ObserverHub.getInstance().attach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
		
		return returnView;
	}
	
	/**
	 * Created in onCreateView on the main thread, so its messages run there and may touch views
	 * directly; msg.what selects the save stage.
	 */
	private class SaveResultHandler extends Handler{

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Code 1 builds and shows a non-cancellable spinner when none exists yet; its
				// cancel button asks WavDataProcess to stop the save.
				case 1:
					if (progressDialog == null) {
						progressDialog = new ProgressDialog(getActivity());
						progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progressDialog.setMessage(getResources().getString(R.string.savering));
						progressDialog.setIndeterminate(false);
						progressDialog.setCancelable(false);
						progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {


							@Override
							public void onClick(DialogInterface dialog,int which) {
								WavDataProcess.getInstance().cancelSave();
								dialog.cancel();
							}

							
							
						});
						progressDialog.show();
					}
					
					break;
				// Code 4 means the save failed: msg.obj carries the text shown in the toast, and
				// the editor and recorder are reset.
				case 4:
					if (progressDialog != null) {
						progressDialog.cancel();				
						progressDialog = null;
					}
					resetRecordingState();
					String errorMsg = (String)msg.obj;
					Toast.makeText(MakeRingSaveFragment.this.getActivity(), errorMsg, Toast.LENGTH_LONG).show();
					break;
				// Code 2 expects an Integer in msg.obj, and the cast throws for any other type.
				case 2:
					if (progressDialog != null) {
						progressDialog.setProgress(((Integer) msg.obj).intValue());
					}
					break;
				// Code 3 means success: it hides the name input and save button and shows the
				// follow-up actions.
				case 3:
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					ringNameEdit.setVisibility(View.GONE);
					instructionText.setText(R.string.save_ring_success);
					saveButton.setVisibility(View.GONE);
					remakeButton.setVisibility(View.VISIBLE);
					lookButton.setVisibility(View.VISIBLE);
					uploadButton.setVisibility(View.VISIBLE);				
					setCurrentButton.setVisibility(View.VISIBLE);
					
					isSaved = true;
					ringData = new MakeRingData(); 
					ringData.artist = "";
					ringData.name = ringName;
					// Integer division drops the remainder, so a selection length of 15500 gives a
					// duration of 15.
					ringData.duration = WavDataProcess.getInstance().getSelectedDuration()/1000;
					// localPath keeps the saved file path, which the upload and setting dialogs receive
					// through ringData.
					ringData.localPath = ringFilePath; 
					Time now = new Time();
					now.setToNow();
					// makeName holds the save moment as year-month-day hour:minute text.
					ringData.makeName = now.format("%Y-%m-%d %H:%M");
					// makeTime stores the editor mode, not a time.
					ringData.makeTime = WavDataProcess.getInstance().getMode();
										
					ModuleRegistry.getUserListMgr().addRing(ringData, "make_ring_list");
					
					HashMap <String, String> map = new HashMap <String, String>();
					// The event name follows the mode: 0 reports a recording save, and any other
					// mode reports an edit save.
					if(WavDataProcess.getInstance().getMode() == 0){
						DeviceInfo.onEventWithDuration(getActivity(), "RECORD_RING_SAVE", map, ringData.duration);
					}else{
						DeviceInfo.onEventWithDuration(getActivity(), "EDIT_RING_SAVE", map, ringData.duration);
					}
					
					// Comes last because the lines above still read the selection length and the
					// mode from the editor.
					resetRecordingState();
					break;
				}		
				super.handleMessage(msg);
			}
			
		
		
	}

	private class ButtonClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.btn_save) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				ringName = ringNameEdit.getText().toString();
				if (ringName == null || ringName.equals("")) {
					Toast.makeText(MakeRingSaveFragment.this.getActivity(), R.string.input_ring_name, Toast.LENGTH_LONG).show();
				} else {
					if (WavDataProcess.getInstance().getMode() == 0) {
						// 若是录制，则设置为mp3格式
						ringFilePath = DirManager.getDir(3)
								+ ringName + ".mp3";
					} else {
						// For a non-zero mode, the new file keeps the source file's extension, so
						// a source ending in .wav saved with the name a becomes getDir(3) plus
						// a.wav.
						String ext = FileUtils2.getExtension(WavDataProcess.getInstance().getFilePath());
						ringFilePath = DirManager.getDir(3)
								+ ringName + "." + ext;
					}

					// An existing file is never overwritten, and the user must pick another name.
					if (new File(ringFilePath).exists()) {
						Toast.makeText(MakeRingSaveFragment.this.getActivity(), R.string.change_ring_name, Toast.LENGTH_LONG).show();
					} else {

						// saveRing is handed saveHandler, which then receives codes 1 to 4.
						WavDataProcess.getInstance().saveRing(ringFilePath, saveHandler);
					}

				}
			} else if (v.getId() == R.id.btn_look) {
				
				// Each follow-up button first clears the editor and recorder, then hands control
				// on.
				resetRecordingState();
				listener.onLook();

			} else if (v.getId() == R.id.btn_upload) {

				resetRecordingState();
				com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "USER_CLICK_UPLOAD");
				
				// When logged out, it opens the login screen and defers the dialog through
				// showDialogOnLoginReturn.
				if (ModuleRegistry.getUserInfoMgr().isLoggedIn() == false) {
					showDialogOnLoginReturn = true;//设置一个标志位，记录登录成功后是否需要弹出上传界面
					Intent intent = new Intent(getActivity(), UserLoginActivity.class);
					getActivity().startActivity(intent);
					return;
				}

				if (ringData != null) {
					MakeRingDialog dialog = new MakeRingDialog(
							getActivity(), R.style.MelnoDexDialog, ringData);
					dialog.show();
				}
			} else if (v.getId() == R.id.btn_remake) {
				resetRecordingState();
				listener.onRemake();
			} else if (v.getId() == R.id.btn_set_current) {
				resetRecordingState();
				// The setting dialog gets the saved entry tagged with the user-make list type.
				SetRingDialog dialog = new SetRingDialog(
						getActivity(), R.style.MelnoDexDialog, ringData,
						"user_make_ring", ListTypes.ListType.list_user_make.toString());
				dialog.show();
			}

			
		}

	}
	
	public boolean isSaved(){
		return isSaved;
	}
	
	private OnRingSaveListener listener;
	
	public interface OnRingSaveListener{
		public void onLook();
		public void onRemake();
	}
	
	/**
	 * The cast failure is rethrown with a clearer message, so a host that is not an
	 * OnRingSaveListener fails when it attaches rather than at the first look or remake click.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			listener = (OnRingSaveListener)activity;
		} catch (ClassCastException e) {
			e.printStackTrace();
			throw new ClassCastException(activity.toString()+" must implement OnRingSaveListener");
		}
	}
	
	@Override
	public void onStart(){
		// Only mode 1 refills the name on every start, which replaces any typed text; other
		// non-zero modes set it once in onCreateView.
		if (WavDataProcess.getInstance().getMode() == 1) {
			AppLog.info("MakeRingSaveFragment", "set ring name:"+WavDataProcess.getInstance().getLocalFilePath());
			ringNameEdit.setText(WavDataProcess.getInstance().getLocalFilePath());
		}
		super.onStart();
	}
	
	/**
	 * Clears the shared editor and releases the shared recorder; it runs when a save ends either
	 * way and before every follow-up action.
	 */
	private void resetRecordingState(){
		
		WavDataProcess.getInstance().stopAndReset();
		AudioRecorder.getInstance().release();
		
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ObserverHub.getInstance().detach(ObserverType.OBSERVER_USER_CENTER, userCenterObserver);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops pending save messages so none arrive after the fragment is gone.
		if(saveHandler != null){
			saveHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * The id, success and path arguments are ignored, so any finish event on the user-center
	 * channel opens a pending upload dialog.
	 */
	DownloadStateObserver userCenterObserver = new DownloadStateObserver(){

		@Override
		public void onDownloadFinished(int id, boolean success,String fullPath, String url) {
			if(showDialogOnLoginReturn){
				showDialogOnLoginReturn = false;//重置标志位
								
				if(ringData != null){
					MakeRingDialog dialog = new MakeRingDialog(
							getActivity(), R.style.MelnoDexDialog, ringData);
					dialog.show();
				}
				
			}
		}

		@Override
		public void onDownloadFailed(int id) {}

		@Override
		public void onDownloadState(int id) {}
		
		
	};
}
