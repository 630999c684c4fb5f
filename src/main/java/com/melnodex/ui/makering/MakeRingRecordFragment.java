/*
 * Runs the ring-tone recording screen. The shared AudioRecorder captures audio, a WaveformView
 * draws it, a MediaPlayer plays it back, and a RangeSeekBar plus step buttons let the user trim a
 * start/end range. A RecordState field chooses which panels show; updateViewsForState switches it
 * and gives the hosting activity a hint through RecordCallback. Recorder callbacks and a 500 ms
 * timer run off the UI thread, so they post Handler messages and UiHandler applies the view
 * changes. The trim range is held three ways that must agree: fractions normStart/normEnd, slider
 * pixel positions startPos/endPos, and the ratios stored in the WavDataProcess singleton.
 * Lifecycle order matters: onAttach sets the callback, onCreate gets the recorder and creates the
 * player on a thread, and onCreateView builds the views and starts the timer.
 */
package com.melnodex.ui.makering;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melnodex.cailing.R;
import com.melnodex.player.AudioRecorder;
import com.melnodex.player.MediaPlayerWrapper;
import com.melnodex.player.ObservablePlayer;
import com.melnodex.player.ObservablePlayer.PlayerState;
import com.melnodex.player.SeekTest;
import com.melnodex.util.PermissionUtil;
import com.melnodex.util.WavDataProcess;
import com.melnodex.util.widget.Chronometer;
import com.melnodex.util.widget.RangeSeekBar;
import com.melnodex.util.widget.RangeSeekBar.Thumb;
import com.melnodex.util.widget.WaveformView;
import com.melnodex.util.widget.WaveformView.DrawState;
import com.umeng.analytics.MobclickAgent;

import app.util.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 录制铃声碎片
 */
public class MakeRingRecordFragment extends Fragment implements ObservablePlayer.StateListener,
        ObservablePlayer.ProgressListener, WaveformView.WaveformListener {

    private static final String TAG = "MakeRingRecordFragment";

    /**
     * The value nothing lasts only until onCreate, which swaps it for record. isEditing counts
     * every value except record as editing, including recording and nothing.
     */
    public enum RecordState {
        // 准备状态
        record,
        // 正在录制态
        recording,
        // 暂停录制态
        rec_pause,
        // 编辑态
        edit,
        // 歌曲编辑态
        song_edit,
        // 最初始状态
        nothing
    }

    /**
     * The hosting activity must implement this, because onAttach casts the activity to it and
     * throws ClassCastException if it cannot. showHint receives a resolved string each time the
     * view state changes. onFinishRecording is called from the done button once playback has been
     * stopped.
     */
    public interface RecordCallback {
        void onFinishRecording();

        void showHint(String hint);
    }

    /**
     * This is written by updateViewsForState, showRecordPaused, setRecordState and the confirm
     * dialog that leaves rec_pause. The click and back handlers read it to decide what to do.
     */
    private RecordState state = RecordState.nothing;
    /**
     * Read from the "timelimit" argument and compared with the recorder's progress in milliseconds
     * in onProgress. The value -1 turns the limit check off.
     */
    private int timeLimit = -1;

    private TextView recordTimeLabel;
    // 录音播放音频
    private AudioRecorder recorder;
    /**
     * Created on a background thread started in onCreate, so it stays null for a short time.
     * startPlayback does nothing while it is null. onDestroy releases it and sets it back to null.
     */
    private MediaPlayer mediaPlayer;

    private View recordPanel, editPanel, bottomBar;

    private Chronometer recordTimer;
    private Button nextButton, saveButton;

    private WaveformView waveformView;
    private TextView editTimeLabel;

    /**
     * Posts message 57 to uiHandler every 500 ms from its own thread, which refreshes the
     * chronometer. It is cancelled in onDestroy.
     */
    private Timer uiTimer;

    // 试听的开关，以及视图切换
    private boolean playing = false;
    /**
     * Set to true by stopPlayback and to false when startPlayback begins. Because stopPlayback
     * only pauses the player, the set-start button can still read the player position after
     * playback has stopped.
     */
    private boolean paused = false;
    private ImageButton listenPlayButton;
    private TextView editStatusText;

    // 录制动画打开开关，以及视图切换
    private boolean recording;
    private ImageButton recordStartButton, recordPauseButton;

    private ImageButton playButton;
    private TextView playStatusText;

    private ImageButton editButton;
    private TextView recordStatusText;

    private Button startMinusButton, startPlusButton;
    private Button endMinusButton, endPlusButton;
    private Button setStartButton, setEndButton;

    /**
     * Start of the current playback window, in milliseconds of the whole recording.
     */
    private int playStart;
    /**
     * End of the playback window in milliseconds. updatePlayhead stops playback once the position
     * reaches it.
     */
    private int playEnd;
    /**
     * Milliseconds to add to the player's position to get time in the whole recording. When only a
     * byte subset starting at playStart was loaded, the player counts from zero, so this holds
     * playStart. When the whole file was loaded, it is 0.
     */
    private int playOffset;

    /**
     * Result of SeekTest, computed on the background thread in onCreate. While it is false,
     * startPlayback always loads the whole file and seeks to the start.
     */
    private boolean seekSupported;
    /**
     * startPos and endPos are the trim edges in slider/waveform pixels. startPlayback compares the
     * tapped x against them to choose where playback ends.
     */
    private int startPos;
    private int endPos;

    /**
     * normStart and normEnd are the trim edges as fractions 0..1 of the recording length. The step
     * and set-position buttons clamp them so that 0 <= normStart <= normEnd <= 1.
     */
    private float normStart = 0;
    private float normEnd = 1;

    /**
     * Created in onCreate on the main thread, so the messages posted from timer and recorder
     * threads are handled there.
     */
    private UiHandler uiHandler;

    /**
     * Message codes handled here: 55 is a player error, 57 is the timer tick, 58 is a recorder
     * state change with the recorder in obj, and 59 means the recording time limit was reached.
     */
    class UiHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 55:
                    Logger.info(TAG, "wavplayer play error");
                    Toast.makeText(getActivity(), 2131689749, Toast.LENGTH_SHORT)
                            .show();

                    // After a playback error both play buttons and their labels are shown again,
                    // so the user can retry.
                    listenPlayButton.setVisibility(View.VISIBLE);
                    playButton.setVisibility(View.VISIBLE);
                    playStatusText.setVisibility(View.VISIBLE);
                    editStatusText.setVisibility(View.VISIBLE);
                    break;
                case 57:
                    // While recording, the chronometer shows the whole length. Otherwise it shows
                    // the selected range. Because the duration is divided as an int, a 30999 ms
                    // recording with normStart 0.2 and normEnd 0.7 gives 30 * 0.5 = 15 seconds.
                    if (state.equals(RecordState.recording)) {
                        recordTimer.setDuration(WavDataProcess.getInstance().getDurationMs() / 1000);
                    } else {
                        int selectedSeconds = (int) (WavDataProcess.getInstance().getDurationMs() / 1000
                                * (normEnd - normStart));
                        if (playing && (mediaPlayer != null)) {
                            long curTime = mediaPlayer.getCurrentPosition();
                            // When a subset was loaded, the position already counts from
                            // playStart. When the whole file was loaded, playStart is subtracted
                            // so the chronometer shows the time elapsed inside the range.
                            if (playOffset == 0) {
                                curTime -= playStart;
                            }
                            Logger.info(TAG, "cur play pos:" + curTime);

                            recordTimer.setProgress((int) (curTime / 1000f), selectedSeconds);
                        } else {
                            recordTimer.setDuration(selectedSeconds);
                        }
                    }

                    break;
                case 58:
                    Object sender = msg.obj;
                    if (sender != null) {
                        // The state is read from the recorder when the message is handled, not
                        // when it was posted, so a burst of changes shows the latest one.
                        PlayerState recorderState = ((AudioRecorder) sender).getState();
                        switch (recorderState) {
                            case Error:
                                recordPauseButton.setVisibility(View.INVISIBLE);
                                recordStartButton.setVisibility(View.VISIBLE);
                                if (recorder != null) {
                                    // On a recorder error the recording is paused, so the start
                                    // button shown next resumes it rather than starting fresh.
                                    recorder.pauseRecord();
                                }
                                Toast.makeText(getActivity(), 2131689772,
                                        Toast.LENGTH_LONG).show();
                                break;
                            case Pause:
                                recordPauseButton.setVisibility(View.INVISIBLE);
                                recordStartButton.setVisibility(View.VISIBLE);
                                break;
                            case Start:
                                recordTimer.setVisibility(View.VISIBLE);
                                recordPauseButton.setVisibility(View.VISIBLE);
                                recordStartButton.setVisibility(View.INVISIBLE);
                                break;
                            case Stop:
                                recordPauseButton.setVisibility(View.INVISIBLE);
                                recordStartButton.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 59:
                    // Same steps as the pause button: pause the recorder, switch to rec_pause,
                    // clear the flag, then play the collapse animation.
                    recorder.pauseRecord();
                    updateViewsForState(RecordState.rec_pause);
                    recording = false;
                    animatePauseDraw();
                    break;
                default:
                    break;
            }
        }
    }

    private RecordCallback callback;

    /**
     * Container width when the view was created. It is the divisor that turns slider values into
     * fractions.
     */
    private int totalWidth;
    /**
     * minPosition and maxPosition are the last slider values seen. RangeChangeListener compares
     * against them to find which thumb moved.
     */
    private int minPosition;
    private int maxPosition;
    RangeSeekBar<Integer> rangeSlider;
    private ViewGroup rangeContainer;

    /**
     * Recording starts only from onGranted. A denial leaves the screen unchanged.
     */
    private void requestRecordPermission() {
        PermissionUtil.requestRecordAudioPermission(getContext(), new PermissionUtil.PermissionListener() {
            @Override
            public void onGranted() {
                startRecording();
            }

            @Override
            public void onDenied() {
            }

            @Override
            public String getRationaleMessage() {
                return "录制音频需要 [麦克风] 权限";
            }

            @Override
            public String getDeniedMessage() {
                return null;
            }
        });
    }

    private void updatePlayIcon() {
        // Both play buttons always get the same icon, chosen by the playing flag.
        if (playing) {
            playButton.setImageResource(2131230962);
            listenPlayButton.setImageResource(2131230962);
        } else {
            playButton.setImageResource(2131230964);
            listenPlayButton.setImageResource(2131230964);
        }
    }

    /**
     * Returns the size of a step, in milliseconds, for the +/- trim buttons, growing with the
     * recording length. For example 45000 ms gives 200 ms, which the buttons turn into a fraction
     * step of 200/45000 ≈ 0.0044.
     */
    private int getAdjustStep() {

        int durationMs = WavDataProcess.getInstance().getDurationMs();
        if (durationMs > 180000) {
            return 500;
        } else if (durationMs > 120000) {
            return 400;
        } else if (durationMs > 60000) {
            return 300;
        } else if (durationMs > 30000) {
            return 200;
        } else if (durationMs > 10000) {
            return 100;
        } else if (durationMs > 5000) {
            return 50;
        } else {
            return 25;
        }
    }

    /**
     * Synchronized because the player's completion listener calls this as well as UI code.
     */
    synchronized private void stopPlayback() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The player is paused, not stopped, so getCurrentPosition stays valid for the
            // set-start and set-end buttons.
            mediaPlayer.pause();
        }

        // Passes -1 to the waveform in place of a playhead position.
        waveformView.setPlayback(-1);

        this.playing = false;
        paused = true;
        playStatusText.setText(2131689751);
        editStatusText.setText(2131689751);

        updatePlayIcon();
    }

    /**
     * If the recorder is not paused this is a fresh take: it prepares the recorder, clears the
     * waveform data, resets the trim range, begins recording and sends an analytics event. If the
     * recorder is paused it stops any playback, plays the grow-back animation and resumes
     * recording. Both paths then switch to the recording view.
     */
    private void startRecording() {

        if (!AudioRecorder.getInstance().getState().equals(PlayerState.Pause)) {
            AudioRecorder.getInstance().prepareRecord();
            WavDataProcess.getInstance().stopAndReset();

            resetRange();
            recorder.beginRecord();

            MobclickAgent.onEvent(getActivity(), "RECORD_RING");
        } else {
            if (playing) {
                stopPlayback();
            }

            animateRecordDraw();
            recorder.resumeRecord();
        }

        updateViewsForState(RecordState.recording);
        this.recording = true;
        updatePlayhead();
    }

    /**
     * Acts as a toggle: while playing, a call stops playback and returns. The window start comes
     * from the tapped pixel. A tap before the start edge plays up to that edge, a tap past the end
     * edge plays to the end of the file, and a tap inside the range plays to the end edge.
     * Example: width 600, duration 30000, startPos 120, endPos 480. Then startX 60 gives
     * 3000..6000 ms, and startX 300 gives 15000..24000 ms.
     */
    synchronized private void startPlayback(int startX) {
        if (playing) {
            stopPlayback();
            return;
        }

        paused = false;

        if (mediaPlayer == null) {
            return;
        }

        try {
            float fraction;
            int duration = WavDataProcess.getInstance().getDurationMs();

            fraction = startX / (float) waveformView.getWidth();
            playStart = (int) (duration * fraction);

            if (startX < startPos) {
                fraction = startPos / (float) waveformView.getWidth();
                playEnd = (int) (duration * fraction);
            } else if (startX > endPos) {
                playEnd = duration;
            } else {
                fraction = endPos / (float) waveformView.getWidth();
                playEnd = (int) (duration * fraction);
            }
            playOffset = 0;

            // WavDataProcess maps milliseconds to byte offsets in the file. A negative result
            // makes this code skip the subset path.
            int startByte = WavDataProcess.getInstance().getDataOffset(playStart);
            int endByte = WavDataProcess.getInstance().getDataOffset(playEnd);

            File wavFile = new File(WavDataProcess.getInstance().getFilePath());
            // With seek support, only the bytes between the two offsets are given to the player,
            // so player time 0 is playStart and playOffset takes playStart. If that fails, the
            // whole file is loaded and playOffset stays 0.
            if (seekSupported && startByte >= 0 && endByte >= 0) {
                try {
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try (FileInputStream subsetInputStream = new FileInputStream(wavFile.getAbsolutePath())) {
                        mediaPlayer.setDataSource(subsetInputStream.getFD(), startByte, endByte
                                - startByte);
                    }
                    mediaPlayer.prepare();
                    playOffset = playStart;
                } catch (Exception e) {
                    System.out.println("Exception trying to play file subset");
                    mediaPlayer.reset();
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setDataSource(wavFile.getAbsolutePath());
                    mediaPlayer.prepare();
                    playOffset = 0;
                }
            } else {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(WavDataProcess.getInstance().getFilePath());
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepare();
            }

            // When the player reaches the end of its data, the same stop path runs as for a manual
            // stop.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public synchronized void onCompletion(final MediaPlayer player) {
                    stopPlayback();
                }
            });

            playing = true;
            playStatusText.setText(2131689736);
            editStatusText.setText(2131689736);

            // Only the whole-file path needs a seek. A subset already begins at playStart.
            if (playOffset == 0) {
                mediaPlayer.seekTo(playStart);
            }

            mediaPlayer.start();
            updatePlayhead();
            updatePlayIcon();

        } catch (Exception e) {
            // Any failure while preparing or starting shows an alert dialog instead of playing.
            new AlertDialog.Builder(getActivity())
                    .setMessage(2131689749)
                    .setTitle(2131689640)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(2131689551,
                            null)
                    .setPositiveButton(2131689716,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int whichButton) {
                                }
                            }).show();
            return;
        }
    }

    /**
     * The slider notifies while dragging, so this runs on every move. Each thumb's value is
     * compared with its last stored position, so only the thumb that moved updates its fraction,
     * the WavDataProcess ratio, its pixel edge and the waveform. Example: totalWidth 600 and the
     * max thumb moves from 600 to 450, so normEnd becomes 0.75.
     */
    private class RangeChangeListener implements RangeSeekBar.OnRangeSeekBarChangeListener<Integer> {
        @Override
        public void onRangeValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
            updateAdjustButtons();

            // If neither value changed, only the button enabling is refreshed. Playback keeps
            // running.
            if (maxValue == maxPosition && minValue == minPosition) {
                return;
            }

            Logger.info(TAG, "min:" + minValue + " max:" + maxValue);
            if (playing) {
                stopPlayback();
            }

            if (!maxValue.equals(maxPosition)) {
                maxPosition = maxValue;
                normEnd = (float) maxPosition / (float) totalWidth;

                WavDataProcess.getInstance().setEndRatio(normEnd);
                endPos = maxValue;
                waveformView.setEndPos(maxPosition);
                updatePlayhead();
            }
            if (!minValue.equals(minPosition)) {
                minPosition = minValue;
                normStart = (float) minPosition / (float) totalWidth;

                WavDataProcess.getInstance().setStartRatio(normStart);
                startPos = minValue;
                waveformView.setStartPos(minPosition);
                updatePlayhead();
            }

            // Duration is divided by 1000f here, so the selected length keeps its fraction before
            // the cast to long.
            recordTimer.setDuration((long) (WavDataProcess.getInstance().getDurationMs() / 1000.f
                    * (normEnd - normStart)));
        }
    }

    /**
     * Pushes normEnd into the slider and WavDataProcess, then reads the slider's pixel value back
     * into endPos, so the waveform uses the slider's own rounding. Callers that pass false keep
     * playback as it is.
     */
    private void applyEndPosition(boolean updateSlider) {
        if (playing && updateSlider) {
            stopPlayback();
        }

        rangeSlider.setNormalizedMaxValue(normEnd);

        WavDataProcess.getInstance().setEndRatio(normEnd);
        endPos = rangeSlider.getSelectedMaxValue().intValue();
        waveformView.setEndPos(endPos);

        updateAdjustButtons();
    }

    /**
     * Same as applyEndPosition, but for the start edge: normStart goes to the slider and
     * WavDataProcess, and startPos is read back from the slider.
     */
    private void applyStartPosition(boolean updateSlider) {
        if (playing && updateSlider) {
            stopPlayback();
        }
        rangeSlider.setNormalizedMinValue(normStart);
        WavDataProcess.getInstance().setStartRatio(normStart);
        startPos = rangeSlider.getSelectedMinValue().intValue();
        waveformView.setStartPos(startPos);

        updateAdjustButtons();
    }

    /**
     * Only the pair for the focused thumb is enabled. This matches the click handler, which
     * chooses the edge to move by the focused thumb, not by the button id.
     */
    private void updateAdjustButtons() {
        if (rangeSlider.getFocusThumb().equals(Thumb.MIN)) {
            startMinusButton.setEnabled(true);
            startPlusButton.setEnabled(true);
            endMinusButton.setEnabled(false);
            endPlusButton.setEnabled(false);
        } else {
            startMinusButton.setEnabled(false);
            startPlusButton.setEnabled(false);
            endMinusButton.setEnabled(true);
            endPlusButton.setEnabled(true);
        }
    }

    /**
     * 显示暂停试录
     */
    private void showRecordPaused() {
        // Matches the rec_pause branch of updateViewsForState, except that the play and edit
        // buttons keep their current visibility. It is used to go back from edit to the paused
        // recording.
        recordPanel.setVisibility(View.VISIBLE);
        editPanel.setVisibility(View.INVISIBLE);
        recordTimeLabel.setVisibility(View.INVISIBLE);
        bottomBar.setVisibility(View.VISIBLE);

        rangeContainer.setVisibility(View.INVISIBLE);
        editTimeLabel.setVisibility(View.INVISIBLE);
        waveformView.setVisibility(View.VISIBLE);
        waveformView.setDrawState(DrawState.rec_pause);

        updatePlayhead();
        nextButton.setText(2131689600);
        saveButton.setText(2131689784);
        this.state = RecordState.rec_pause;

        callback.showHint(getResources().getString(2131689736));
    }

    private void updateViewsForState(RecordState newState) {
        // The state is stored before the switch, so every branch runs with the new value. A value
        // with no branch, such as nothing, changes only the field.
        state = newState;

        switch (state) {
            // record view
            case record:
                recordPanel.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.INVISIBLE);

                // While in record and recording, the play, edit and status controls are hidden, so
                // playback cannot start during capture.
                playButton.setVisibility(View.INVISIBLE);
                playStatusText.setVisibility(View.INVISIBLE);
                editStatusText.setVisibility(View.INVISIBLE);
                recordStatusText.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);

                rangeContainer.setVisibility(View.INVISIBLE);
                recordTimeLabel.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);

                editTimeLabel.setVisibility(View.VISIBLE);
                waveformView.setVisibility(View.INVISIBLE);

                callback.showHint(getResources().getString(2131689768));
                break;

            // record view
            case recording:
                recordPanel.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.INVISIBLE);

                playButton.setVisibility(View.INVISIBLE);
                playStatusText.setVisibility(View.INVISIBLE);
                editStatusText.setVisibility(View.INVISIBLE);
                recordStatusText.setVisibility(View.INVISIBLE);
                editButton.setVisibility(View.INVISIBLE);

                rangeContainer.setVisibility(View.INVISIBLE);
                recordTimeLabel.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);

                editTimeLabel.setVisibility(View.INVISIBLE);
                waveformView.setVisibility(View.VISIBLE);
                waveformView.setDrawState(DrawState.recording);

                callback.showHint(getResources().getString(2131689776));
                break;
            // record continue view
            case rec_pause:
                recordPanel.setVisibility(View.VISIBLE);
                editPanel.setVisibility(View.INVISIBLE);

                recordTimeLabel.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.VISIBLE);

                playButton.setVisibility(View.VISIBLE);
                playStatusText.setVisibility(View.VISIBLE);
                editStatusText.setVisibility(View.VISIBLE);
                editButton.setVisibility(View.VISIBLE);
                recordStatusText.setVisibility(View.VISIBLE);

                rangeContainer.setVisibility(View.INVISIBLE);
                editTimeLabel.setVisibility(View.INVISIBLE);
                waveformView.setVisibility(View.VISIBLE);
                waveformView.setDrawState(DrawState.rec_pause);

                nextButton.setText(2131689600);
                saveButton.setText(2131689784);

                callback.showHint(getResources().getString(2131689736));
                break;
            // edit view
            case edit:
                editPanel.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.INVISIBLE);

                bottomBar.setVisibility(View.VISIBLE);
                rangeContainer.setVisibility(View.VISIBLE);

                recordTimeLabel.setVisibility(View.INVISIBLE);
                editTimeLabel.setVisibility(View.INVISIBLE);
                waveformView.setVisibility(View.VISIBLE);
                waveformView.setDrawState(DrawState.edit_pause);

                nextButton.setText(2131689778);
                saveButton.setText(2131689784);
                callback.showHint(getResources().getString(2131689611));
                break;
            case song_edit:
                editPanel.setVisibility(View.VISIBLE);
                recordPanel.setVisibility(View.INVISIBLE);

                bottomBar.setVisibility(View.VISIBLE);
                rangeContainer.setVisibility(View.VISIBLE);
                recordTimeLabel.setVisibility(View.INVISIBLE);
                editTimeLabel.setVisibility(View.INVISIBLE);
                // Differs from edit by showing the chronometer and using a different label on the
                // next button.
                recordTimer.setVisibility(View.VISIBLE);
                waveformView.setVisibility(View.VISIBLE);
                waveformView.setDrawState(DrawState.edit_pause);

                nextButton.setText(2131689537);
                saveButton.setText(2131689784);
                callback.showHint(getResources().getString(2131689611));
                break;
            default:
                break;
        }
    }

    /**
     * Converts the player time into a waveform x. Example: duration 30000, width 600, position
     * 15000 gives x 300. Because the whole-file path would play past the window, reaching playEnd
     * stops playback here. The view is invalidated even when nothing is playing, so recording and
     * the animations also redraw.
     */
    private void updatePlayhead() {
        if (playing) {
            int now = mediaPlayer.getCurrentPosition() + playOffset;
            int frames = (int) ((float) now / (float) WavDataProcess.getInstance()
                    .getDurationMs() * waveformView.getWidth());

            waveformView.setPlayback(frames);

            if (now >= playEnd) {
                stopPlayback();
            }
        }

        waveformView.invalidate();
    }

    /**
     * lastTouchX and lastTouchTime are set in onTouchDown. onWaveformTap accepts a tap only within
     * 300 ms of the down event.
     */
    private float lastTouchX;
    private long lastTouchTime;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The callback must be set here, before onCreateView, because updateViewsForState
            // calls showHint on it.
            this.callback = (RecordCallback) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
            throw new ClassCastException(activity.toString()
                    + " must implents OnRingRecordListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // -1 is used when the argument is absent or when there are no arguments.
            timeLimit = getArguments().getInt("timelimit", -1);
        }

        recorder = AudioRecorder.getInstance();
        recorder.addStateListener(this);
        recorder.addProgressListener(this);

        // A state set earlier through setRecordState, such as song_edit, is kept. Only nothing is
        // replaced.
        if (state.equals(RecordState.nothing)) {
            state = RecordState.record;
        }

        uiHandler = new UiHandler();
        uiTimer = new Timer();
        playing = false;
        recording = false;
        startPos = 0;
        normEnd = 1f;
        normStart = 0f;

        seekSupported = false;

        // SeekTest reads the activity's private preferences, and it runs on this thread. The
        // player is created only after that test ends, so seekSupported is set before mediaPlayer
        // becomes non-null.
        new Thread() {
            public void run() {
                seekSupported = SeekTest.isSeekSupported(getActivity().getPreferences(
                        Context.MODE_PRIVATE));
                System.out.println("Seek test done, creating media player.");
                mediaPlayer = new MediaPlayer();
            };
        }.start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        Logger.info(TAG, "onCreateView");
        View v = inflater.inflate(2131492974, container,
                false);
        recordTimeLabel = (TextView) v.findViewById(R.id.txt_record_time);

        recordPanel = v.findViewById(R.id.record_panel);
        editPanel = v.findViewById(R.id.edit_panel);

        ButtonClickListener clickListener = new ButtonClickListener();
        recordStartButton = (ImageButton) recordPanel.findViewById(R.id.btn_record_start);

        recordStartButton.setOnClickListener(clickListener);
        recordPauseButton = (ImageButton) recordPanel.findViewById(R.id.btn_record_pause);

        recordPauseButton.setOnClickListener(clickListener);
        playButton = (ImageButton) recordPanel.findViewById(R.id.btn_record_play);
        playStatusText = (TextView) recordPanel.findViewById(R.id.txt_record_play);

        playButton.setOnClickListener(clickListener);
        editButton = (ImageButton) recordPanel.findViewById(R.id.btn_record_edit);
        recordStatusText = (TextView) recordPanel.findViewById(R.id.txt_record_sData);

        editButton.setOnClickListener(clickListener);

        listenPlayButton = (ImageButton) editPanel.findViewById(R.id.btn_listen_play);
        editStatusText = (TextView) editPanel.findViewById(R.id.txt_listen_play);

        listenPlayButton.setOnClickListener(clickListener);

        startPlusButton = (Button) editPanel.findViewById(R.id.btn_start_plus);
        startPlusButton.setOnClickListener(clickListener);
        startMinusButton = (Button) editPanel.findViewById(R.id.btn_start_minus);
        startMinusButton.setOnClickListener(clickListener);

        endPlusButton = (Button) editPanel.findViewById(R.id.btn_end_plus);
        endPlusButton.setOnClickListener(clickListener);

        endMinusButton = (Button) editPanel.findViewById(R.id.btn_end_minus);
        endMinusButton.setOnClickListener(clickListener);
        setEndButton = (Button) editPanel.findViewById(R.id.btn_end_setpos);
        setEndButton.setOnClickListener(clickListener);
        setStartButton = (Button) editPanel.findViewById(R.id.btn_start_setpos);
        setStartButton.setOnClickListener(clickListener);

        bottomBar = v.findViewById(R.id.make_bottom);
        nextButton = (Button) bottomBar.findViewById(R.id.btn_next);
        nextButton.setOnClickListener(clickListener);
        saveButton = (Button) bottomBar.findViewById(R.id.btn_done);
        saveButton.setOnClickListener(clickListener);

        recordTimer = (Chronometer) v.findViewById(R.id.chronometer);
        recordTimer.setVisibility(View.INVISIBLE);
        waveformView = (WaveformView) v.findViewById(R.id.waveView);
        waveformView.setVisibility(View.INVISIBLE);

        editTimeLabel = (TextView) v.findViewById(R.id.txt_edit_time);

        // The slider spans 0 to the container's width in pixels, the same units as startPos and
        // endPos.
        rangeSlider = new RangeSeekBar<Integer>(0, container.getWidth(),
                getActivity());

        totalWidth = container.getWidth();
        // endPos is 0 on a fresh fragment and after onDestroy, and then it defaults to the full
        // width.
        if (endPos == 0) {
            endPos = totalWidth;
        }

        minPosition = 0;
        maxPosition = container.getWidth();
        rangeSlider.setOnRangeSeekBarChangeListener(new RangeChangeListener());
        rangeSlider.setNotifyWhileDragging(true);

        rangeContainer = (ViewGroup) v.findViewById(R.id.thumbs_layout);
        rangeContainer.addView(rangeSlider);

        // Runs on the timer thread, so it only posts message 57 and leaves the views to uiHandler.
        uiTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                uiHandler.sendEmptyMessage(57);
            }
        }, 0, 500);

        waveformView.setListener(this);
        waveformView.setWavDataProcess(WavDataProcess.getInstance());
        // Applies the state chosen in onCreate or set through setRecordState.
        updateViewsForState(state);

        return v;
    }

    /**
     * Routes every button on the screen. The start and end +/- buttons share cases, and the
     * focused slider thumb decides which edge they move.
     */
    class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_record_start:
                    requestRecordPermission();
                    break;
                case R.id.btn_record_pause:
                    recorder.pauseRecord();
                    updateViewsForState(RecordState.rec_pause);
                    recording = false;
                    animatePauseDraw();
                    break;
                case R.id.btn_record_play:
                    // startPlayback toggles, so the draw state is chosen after the call from the
                    // updated playing flag.
                    startPlayback(startPos);
                    waveformView.setDrawState(playing ? DrawState.listen_play
                            : DrawState.listen_pause);
                    break;
                case R.id.btn_record_edit:
                    updateViewsForState(RecordState.edit);
                    updatePlayhead();

                    break;
                case R.id.btn_listen_play:
                    startPlayback(startPos);
                    waveformView.setDrawState(playing ? DrawState.edit_play
                            : DrawState.edit_pause);
                    break;
                case R.id.btn_next:

                    // Each state has its own confirm dialog. From rec_pause or song_edit,
                    // confirming stops the recorder, clears the waveform data and pops the
                    // fragment. From edit, it returns to the paused recording view. Other states
                    // do nothing, and the negative button only closes the dialog.
                    if (state.equals(RecordState.rec_pause)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(2131689602)
                                .setTitle(2131689640)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton(2131689551, null)
                                .setPositiveButton(2131689716,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                AudioRecorder.getInstance().stopRecord();
                                                WavDataProcess.getInstance().stopAndReset();

                                                state = RecordState.record;
                                                getFragmentManager().popBackStack();
                                            }
                                        }).show();
                    } else if (state.equals(RecordState.edit)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(
                                        getResources().getString(2131689601))
                                .setTitle(2131689640)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton(2131689551, null)
                                .setPositiveButton(2131689716,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                showRecordPaused();
                                            }
                                        }).show();
                    } else if (state.equals(RecordState.song_edit)) {
                        new AlertDialog.Builder(getActivity())
                                .setMessage(2131689612)
                                .setTitle(2131689640)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setNegativeButton(2131689551, null)
                                .setPositiveButton(2131689716,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int whichButton) {
                                                AudioRecorder.getInstance().stopRecord();
                                                WavDataProcess.getInstance().stopAndReset();
                                                getFragmentManager().popBackStack();
                                            }
                                        }).show();
                    }

                    break;
                case R.id.btn_done:
                    // Playback is stopped before handing control to the activity, so the player is
                    // not running when the result is used.
                    if (playing) {
                        stopPlayback();
                    }

                    callback.onFinishRecording();
                    break;
                case R.id.btn_end_minus:
                case R.id.btn_start_minus: {
                    if (playing)
                        stopPlayback();
                    int durationMs = WavDataProcess.getInstance().getDurationMs();
                    // An empty recording has no length to divide by, so the step is skipped.
                    if (durationMs == 0)
                        break;
                    if (rangeSlider.getFocusThumb().equals(Thumb.MIN)) {
                        // Example: duration 45000, step 200, normStart 0.1 gives 0.1 - 0.0044 =
                        // 0.0956. The start is clamped at 0, and the end cannot pass below the
                        // start.
                        normStart -= ((float) getAdjustStep() / durationMs);
                        if (normStart < 0)
                            normStart = 0;
                        applyStartPosition(true);
                        Logger.info(TAG, "forward_adjust, new min value:"
                                + normStart);
                    } else {
                        normEnd -= ((float) getAdjustStep() / durationMs);
                        if (normEnd <= normStart)
                            normEnd = normStart;
                        applyEndPosition(true);
                        Logger.info(TAG, "forward_adjust, new max value:"
                                + normEnd);
                    }
                    updatePlayhead();
                }
                break;
                case R.id.btn_end_plus:
                case R.id.btn_start_plus: {
                    if (playing)
                        stopPlayback();
                    int durationMs = WavDataProcess.getInstance().getDurationMs();
                    if (durationMs == 0)
                        break;
                    if (rangeSlider.getFocusThumb().equals(Thumb.MIN)) {
                        // The start is clamped so it cannot pass the end, and the end is clamped
                        // at 1.
                        normStart += ((float) getAdjustStep() / durationMs);
                        if (normStart >= normEnd)
                            normStart = normEnd;
                        applyStartPosition(true);
                        Logger.debug(TAG, "back_adjust, new max value:"
                                + normEnd);
                    } else {
                        normEnd += ((float) getAdjustStep() / durationMs);
                        if (normEnd > 1)
                            normEnd = 1;
                        applyEndPosition(true);
                        Logger.debug(TAG, "back_adjust, new max value:"
                                + normEnd);
                    }
                    updatePlayhead();
                }
                break;
                case R.id.btn_end_setpos:
                    // Works only while playing. stopPlayback pauses the player, so its position is
                    // still readable. Example: playOffset 3000, player at 2000, duration 30000
                    // gives normEnd 5000/30000 ≈ 0.167.
                    if (playing && mediaPlayer != null) {
                        stopPlayback();

                        int durationMs = WavDataProcess.getInstance().getDurationMs();
                        int position = playOffset + mediaPlayer.getCurrentPosition();
                        if (durationMs != 0) {
                            normEnd = position / (float) durationMs;
                            Logger.info(TAG, "curpos:" + position + " duration:" + durationMs
                                    + " set_end:" + normEnd);
                            if (normEnd > 1)
                                normEnd = 1;
                            applyEndPosition(false);
                        }
                    }
                    updatePlayhead();
                    break;
                case R.id.btn_start_setpos:
                    // Also works after playback stopped, because the paused player keeps its
                    // position. Playback is not stopped here, and applyStartPosition(false) leaves
                    // it running.
                    if ((playing || paused) && mediaPlayer != null) {
                        int durationMs = WavDataProcess.getInstance().getDurationMs();
                        int position = playOffset + mediaPlayer.getCurrentPosition();
                        if (durationMs != 0) {
                            normStart = position / (float) durationMs;
                            if (normStart >= normEnd)
                                normStart = normEnd;
                            Logger.info(TAG, "curpos:" + position
                                    + " duration:" + durationMs
                                    + "  nor_start:" + normStart);
                            applyStartPosition(false);
                        }
                    }
                    updatePlayhead();
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Unregisters from and releases the shared recorder, resets the range fields, stops the timer,
     * releases the player and the waveform data, then drops pending messages so no queued update
     * touches released objects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.info(TAG, "onDestroy");

        if (recorder != null) {
            recorder.removeProgressListener(this);
            recorder.removeStateListener(this);
            recorder.release();
        }

        normEnd = 1f;
        normStart = 0f;
        startPos = 0;
        endPos = 0;

        uiTimer.cancel();

        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }

        WavDataProcess.getInstance().release();
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }

    }

    @Override
    public void onDestroyView() {
        Logger.info(TAG, "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        Logger.info(TAG, "onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.info(TAG, "onStop");
        super.onStop();
    }

    /**
     * Only stores the state. Views follow it at the next updateViewsForState call, such as the one
     * in onCreateView.
     */
    public void setRecordState(RecordState state) {
        this.state = state;
    }

    public boolean isEditing() {
        return state != RecordState.record;
    }

    /**
     * Posts message 55 so the error UI is handled on the main thread, and returns false.
     */
    public boolean onPlayerError(MediaPlayerWrapper mp, int what, int extra) {
        uiHandler.sendEmptyMessage(55);
        return false;
    }

    public void onPlayerStart(MediaPlayerWrapper mp) {
    }

    /**
     * Redraws only while recording or playing.
     */
    @Override
    public void onPlaybackUpdate() {
        if (recording || playing) {
            updatePlayhead();
        }
    }

    @Override
    public void onPlaybackTick(float progress) {
    }

    @Override
    public void onTouchDown(float x) {
        lastTouchX = x;
        lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Called with the recording length in milliseconds. With whole-millisecond values, progressMS
     * > timeLimit - 1 means progress has reached the limit, so a limit of 30000 triggers at 30000
     * ms and message 59 pauses the recording.
     */
    @Override
    public void onProgress(ObservablePlayer player, long progressMS) {
        Logger.info(TAG, "timelimit:" + timeLimit + "record duration:" + progressMS);
        if (timeLimit != -1) {
            if (progressMS > timeLimit - 1) {
                uiHandler.sendMessage(uiHandler.obtainMessage(59));
            }
        }
    }

    @Override
    public void onWaveformTap() {
        // While playing, a tap inside the current window seeks and a tap outside stops. While not
        // playing, a tap starts playback from the tapped x. Example: width 600, duration 30000,
        // tap at x 360 gives 18000 ms, and with playOffset 15000 the player seeks to 3000.
        if (System.currentTimeMillis() - lastTouchTime < 300) {
            if (playing) {
                float fraction = lastTouchX / (float) waveformView.getWidth();
                int tapTimeMs = (int) (fraction * WavDataProcess
                        .getInstance().getDurationMs());

                if ((tapTimeMs < playStart ||
                        tapTimeMs >= playEnd)) {
                    stopPlayback();
                    return;
                }

                // playOffset is subtracted because a subset player counts from playStart.
                mediaPlayer.seekTo(tapTimeMs - playOffset);

            } else {
                startPlayback((int) lastTouchX);
            }
        }
    }

    /**
     * Posts message 56 with the player wrapper in obj.
     */
    public void onPlayerReady(MediaPlayerWrapper mp) {
        Message msg = new Message();
        msg.what = 56;
        msg.obj = mp;
        uiHandler.sendMessage(msg);
    }

    @Override
    public void onStateChanged(ObservablePlayer recorder, PlayerState newState) {
        Logger.info(TAG, "record state changed:" + newState);
        Message msg = new Message();
        msg.what = 58;
        msg.obj = recorder;
        uiHandler.sendMessage(msg);
    }

    /**
     * 暂停录制时的波形收起动画
     */
    public void animatePauseDraw() {
        Logger.verbose(TAG, "pauseAnimationDraw in");
        waveformView.setDrawState(DrawState.animation);

        // Above 11025 samples, points are added at the right edge with values falling from height
        // to 0 in steps of a fifth of height, and at least 1. Example: height 50 gives 50, 40, 30,
        // 20, 10, 0. For height 7 the values are 7, 5, 3, 1, and the branch for i below a fifth
        // adds a final 0 that the step would skip.
        long sampleCount = WavDataProcess.getInstance().getSampleCount();
        if (sampleCount > 11025) {
            int height = (int) (sampleCount - 11025)
                    / WavDataProcess.getInstance().getBlockBufferSize();
            for (int i = height; i >= 0; i = (int) (i - Math.max(height / 5.0f, 1))) {

                waveformView.addWaveformPoint(waveformView.getWidth(),
                        i);
                if (i < (height / 5.0f) && i > 0) {
                    waveformView.addWaveformPoint(waveformView.getWidth(),
                            0);
                    updatePlayhead();
                    break;
                }
                updatePlayhead();
            }
        } else {
            // Below the threshold, six points at height 0 are added, moving from the recorded
            // share of the width to the right edge. Example: width 600 and 2205 samples give 0.2,
            // so x is 120, 216, 312, 408, 504, 600.
            float width = waveformView.getWidth() * (sampleCount / 11025f);
            float step = (waveformView.getWidth() - width) / 5;
            for (int i = 0; i <= 5; i++) {
                waveformView.addWaveformPoint(i * step + width, 0);
                // Each point is followed by a redraw through updatePlayhead's invalidate, which
                // produces the animation frames.
                updatePlayhead();
            }
        }
        waveformView.setDrawState(DrawState.rec_pause);
        Logger.verbose(TAG, "pauseAnimationDraw out");
    }

    /**
     * 开始录制动画效果的启动
     */
    public void animateRecordDraw() {
        Logger.verbose(TAG, "recordAnimationDraw in");
        waveformView.setDrawState(DrawState.animation);

        // The reverse of animatePauseDraw. Below 11025 samples, five zero-height points move left
        // from the right edge (600, 504, 408, 312, 216 for the example above). Otherwise the
        // values rise from 0 toward height in the same fifth-sized steps.
        long sampleCount = WavDataProcess.getInstance().getSampleCount();
        if (sampleCount < 11025) {
            float width = (sampleCount / 11025f) * waveformView.getWidth();
            float step = (waveformView.getWidth() - width) / 5;
            for (int i = 0; i < 5; i++) {
                waveformView.addWaveformPoint(waveformView.getWidth() - i
                        * step, 0);
                updatePlayhead();
            }
        } else {
            int height = (int) ((sampleCount - 11025)
                    / WavDataProcess.getInstance().getBlockBufferSize());
            for (int i = 0; i <= height; i = (int) (i + Math.max(height / 5.0f, 1))) {
                waveformView
                        .addWaveformPoint(waveformView.getWidth(), i);
                updatePlayhead();
            }
        }
        waveformView.setDrawState(DrawState.recording);
        Logger.verbose(TAG, "recordAnimationDraw out");
    }

    /**
     * 页面返回键处理，编辑态时回到暂停录制态
     */
    public boolean onBackPressed() {
        Logger.debug("makering", "doBackPressed in " + state.toString());
        // In edit, it returns to the paused recording view, resets the range to the whole
        // recording and pushes that to the slider, waveform and WavDataProcess, then returns true
        // so the press is consumed. In song_edit, it only stops playback. Every state returns
        // false except edit.
        switch (state) {
            case edit:
                showRecordPaused();
                normEnd = 1.0f;
                normStart = 0.0f;
                startPos = 0;
                endPos = waveformView.getWidth();
                applyEndPosition(true);
                applyStartPosition(true);
                return true;
            case song_edit:
                stopPlayback();
                break;
            default:
                break;
        }
        return false;
    }

    // 重置裁剪区间
    public void resetRange() {
        // Resets only the fields and the chronometer. The slider and waveform keep their old edges
        // until something pushes the new values. startRecording calls this right after clearing
        // the waveform data.
        normEnd = 1.0f;
        normStart = 0.0f;
        startPos = 0;
        endPos = rangeSlider.getAbsoluteMaxValue().intValue();

        recordTimer.setDuration(0);
    }


}
