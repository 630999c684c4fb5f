package com.melnodex.ui.makering;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.cailing.R;
import com.melnodex.ui.utils.BaseFragmentActivity;
import com.melnodex.util.WavDataProcess;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.observer.ObserverHub;
import app.observer.ObserverType;
import app.ring.message.listener.MakeRingListener;
import app.util.log.Logger;

/**
 * 制作铃声页面. 依次显示:
 * MakeRingTypeFragment 选择录制或剪辑 →
 * 录制: MakeRingRecordFragment(录音, 试听, 截取);
 * 剪辑: MusicChooseFragment 选择本地歌曲, 读入后 MakeRingRecordFragment(歌曲编辑) →
 * MakeRingSaveFragment 命名保存, 之后可查看(转到"我的铃声-作品")、上传、设为铃声或重新制作.
 */
public class MakeRingActivity extends BaseFragmentActivity implements
		MakeRingTypeFragment.OnTypeChosenListener,
		MakeRingRecordFragment.RecordCallback,
		MakeRingSaveFragment.OnRingSaveListener {

	private static final String TAG = "MakeRingActivity";

	private TextView hintView;
	private ProgressDialog loadingDialog;
	private LoadHandler loadHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_make_ring);

		hintView = (TextView) findViewById(R.id.make_hint);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		loadHandler = new LoadHandler();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_content, new MakeRingTypeFragment()).commit();
		}
	}

	private void showStep(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.layout_content, fragment);
		ft.addToBackStack(null);
		ft.commit();
	}

	@Override
	public void onTypeChosen(String type) {
		Logger.info(TAG, "make ring type:" + type);
		if ("record".equals(type)) {
			showStep(new MakeRingRecordFragment());
		} else if ("edit".equals(type)) {
			showStep(new MusicChooseFragment());
		}
	}

	/** 选择了要剪辑的本地歌曲: 读入后进入歌曲编辑 */
	void onMusicChosen(String path) {
		Logger.info(TAG, "edit local music:" + path);
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage("正在读取歌曲，请稍候...");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
		WavDataProcess.getInstance().loadLocalFile(path, loadHandler);
	}

	// WavDataProcess 读文件的消息: 13 开始, 12 完成, 11 失败
	private class LoadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
				case 12:
					dismissLoading();
					MakeRingRecordFragment fragment = new MakeRingRecordFragment();
					fragment.setRecordState(MakeRingRecordFragment.RecordState.song_edit);
					showStep(fragment);
					break;
				case 11:
					dismissLoading();
					Toast.makeText(MakeRingActivity.this, "读取歌曲失败，请换一首试试", Toast.LENGTH_SHORT).show();
					break;
			}
		}
	}

	private void dismissLoading() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

	@Override
	public void showHint(String hint) {
		hintView.setText(hint);
	}

	@Override
	public void onFinishRecording() {
		showStep(new MakeRingSaveFragment());
	}

	@Override
	public void onLook() {
		// 转到主界面"我的铃声"的作品页
		ObserverHub.getInstance().notifyObservers(ObserverType.OBSERVER_MAKE_RING, new ObserverHub.ObserverCallback<MakeRingListener>() {
			@Override
			public void call() {
				observer.onRingMade();
			}
		});
		finish();
	}

	@Override
	public void onRemake() {
		// 回到选择制作方式
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
	}

	@Override
	public void onBackPressed() {
		Fragment current = getSupportFragmentManager().findFragmentById(R.id.layout_content);
		if (current instanceof MakeRingRecordFragment && ((MakeRingRecordFragment) current).isEditing()) {
			// 录制或编辑中, 确认后放弃
			new AlertDialog.Builder(this)
					.setTitle(R.string.hint)
					.setMessage(R.string.record_quit_confirm)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setNegativeButton(R.string.cancel, null)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getSupportFragmentManager().popBackStack();
						}
					}).show();
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		dismissLoading();
		loadHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/** 一首本地歌曲 */
	static class LocalSong {
		String title;
		String artist;
		String path;
		int duration;
	}

	/**
	 * 剪辑铃声时选择本地歌曲: 列出媒体库中的 mp3 音乐, 点击一首交给 MakeRingActivity 读入.
	 */
	public static class MusicChooseFragment extends Fragment {
		private ListView listView;
		private ProgressBar loadingBar;
		private TextView hintText;
		private final List<LocalSong> songs = new ArrayList<LocalSong>();
		private SongAdapter adapter;
		private final Handler handler = new Handler();

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.fragment_makering_choose_music, container, false);
			listView = (ListView) view.findViewById(R.id.lv_choose_music_list);
			loadingBar = (ProgressBar) view.findViewById(R.id.pb_choose_music_loading);
			hintText = (TextView) view.findViewById(R.id.tv_choose_music_text);
			adapter = new SongAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					if (position < songs.size() && getActivity() instanceof MakeRingActivity) {
						((MakeRingActivity) getActivity()).onMusicChosen(songs.get(position).path);
					}
				}
			});
			loadSongs();
			return view;
		}

		private void loadSongs() {
			loadingBar.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			hintText.setText(R.string.read_local_music_hint);
			final Activity activity = getActivity();
			new Thread() {
				@Override
				public void run() {
					final List<LocalSong> found = querySongs(activity);
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (getView() == null) {
								return;
							}
							loadingBar.setVisibility(View.GONE);
							songs.clear();
							if (found == null) {
								hintText.setText(R.string.search_local_music_error);
							} else {
								songs.addAll(found);
								if (songs.isEmpty()) {
									hintText.setText("手机里没有找到 mp3 歌曲");
								} else {
									hintText.setVisibility(View.GONE);
								}
							}
							adapter.notifyDataSetChanged();
						}
					});
				}
			}.start();
		}

		// 媒体库中的 mp3 音乐; 读取失败返回 null
		private static List<LocalSong> querySongs(Activity activity) {
			if (activity == null) {
				return null;
			}
			List<LocalSong> result = new ArrayList<LocalSong>();
			Cursor cursor = null;
			try {
				cursor = activity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
								MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION },
						MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
				if (cursor == null) {
					return null;
				}
				while (cursor.moveToNext()) {
					String path = cursor.getString(2);
					// 剪辑按 mp3 帧进行, 只列出存在的 mp3 文件
					if (path == null || !path.toLowerCase().endsWith(".mp3") || !new File(path).exists()) {
						continue;
					}
					LocalSong song = new LocalSong();
					song.title = cursor.getString(0);
					song.artist = cursor.getString(1);
					song.path = path;
					song.duration = cursor.getInt(3);
					result.add(song);
				}
				return result;
			} catch (Exception e) {
				Logger.error(TAG, "query local music failed: " + e);
				return null;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		private class SongAdapter extends BaseAdapter {
			@Override
			public int getCount() {
				return songs.size();
			}

			@Override
			public Object getItem(int position) {
				return songs.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(parent.getContext())
							.inflate(R.layout.listitem_local_song, parent, false);
				}
				LocalSong song = songs.get(position);
				((TextView) convertView.findViewById(R.id.tv_local_song_title)).setText(song.title);
				int seconds = song.duration / 1000;
				String artist = song.artist == null || "<unknown>".equals(song.artist) ? "" : song.artist;
				((TextView) convertView.findViewById(R.id.tv_local_song_artist)).setText(
						String.format("%s %02d:%02d", artist, seconds / 60, seconds % 60));
				return convertView;
			}
		}
	}
}
