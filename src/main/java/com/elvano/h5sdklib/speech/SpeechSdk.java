/*
 * Records microphone audio to AAC files and plays files back by path, as a singleton with at most
 * one recording and one player at a time. init must run first, because it sets the cache folder
 * and the main-thread handler that the other methods use. startRecord starts the recorder and
 * schedules volumeTask, which reports levels every 200 ms until the time limit or stopRecord
 * triggers finishRecord. finishRecord clears the shared state and reports code, seconds and path
 * once. startPlay replaces any current player, and pause, resume and stop all act on that single
 * player.
 */
package com.elvano.h5sdklib.speech;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.elvano.h5sdklib.speech.callback.SAudioCallBack;
import com.elvano.h5sdklib.speech.callback.SPlayCallBack;
import com.elvano.h5sdklib.utils.H5SDKLog;

import java.io.File;

/**
 * 语音: 用系统的MediaRecorder录音, MediaPlayer播放; 录音文件的路径即页面的localId
 */
public class SpeechSdk {

    // 录音最长时间, 到时自动停止
    private static final int MAX_RECORD_TIME = 60 * 1000;
    // 回报音量的间隔
    private static final int VOLUME_INTERVAL = 200;

    private static SpeechSdk instance;

    private File recordDir;
    private Handler handler;

    private MediaRecorder recorder;
    private SAudioCallBack audioCallBack;
    private String recordPath;
    private long recordStartTime;

    private MediaPlayer player;
    private boolean isPaused;

    public static synchronized SpeechSdk getInstance() {
        if (instance == null) {
            instance = new SpeechSdk();
        }
        return instance;
    }

    public void init(Context context) {
        recordDir = new File(context.getCacheDir(), "h5sdk_record");
        handler = new Handler(Looper.getMainLooper());
    }

    public void startRecord(SAudioCallBack callBack) {
        // A second start while recording is refused with code -1 and leaves the current recording
        // running.
        if (recorder != null) {
            callBack.onCompleted(-1, "正在录音", 0, null);
            return;
        }
        recordDir.mkdirs();
        File file = new File(recordDir, System.currentTimeMillis() + ".m4a");
        MediaRecorder mediaRecorder = new MediaRecorder();
        try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mediaRecorder.setOutputFile(file.getAbsolutePath());
            mediaRecorder.prepare();
            mediaRecorder.start();
        } catch (Exception e) {
            mediaRecorder.release();
            callBack.onCompleted(-1, "录音启动失败:" + e, 0, null);
            return;
        }
        // State is stored only after start succeeds, so a failed start leaves the SDK idle.
        recorder = mediaRecorder;
        audioCallBack = callBack;
        recordPath = file.getAbsolutePath();
        recordStartTime = SystemClock.uptimeMillis();
        handler.postDelayed(volumeTask, VOLUME_INTERVAL);
    }

    // 录音中回报音量, 到最长时间时停止
    private final Runnable volumeTask = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) {
                return;
            }
            if (SystemClock.uptimeMillis() - recordStartTime >= MAX_RECORD_TIME) {
                finishRecord(2, "录音达到最长时间");
                return;
            }
            int amplitude = recorder.getMaxAmplitude();
            // Converts the peak amplitude since the last call to decibels relative to 1: amplitude
            // 1000 gives 60, and 0 or 1 report 0.
            audioCallBack.onLoading(amplitude > 1 ? 20 * Math.log10(amplitude) : 0d);
            handler.postDelayed(this, VOLUME_INTERVAL);
        }
    };

    public void stopRecord() {
        if (recorder != null) {
            finishRecord(3, "录音已停止");
        }
    }

    private void finishRecord(int code, String msg) {
        // The fields are cleared before stop and the callback, so a re-entrant call sees no
        // recording and the next startRecord can begin.
        handler.removeCallbacks(volumeTask);
        MediaRecorder mediaRecorder = recorder;
        SAudioCallBack callBack = audioCallBack;
        recorder = null;
        audioCallBack = null;
        // The time is whole seconds, truncated, so 2900 ms reports 2.
        int time = (int) ((SystemClock.uptimeMillis() - recordStartTime) / 1000);
        String filePath = recordPath;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // 录音太短, 没有数据
            code = -1;
            msg = "录音失败:" + e;
            new File(recordPath).delete();
            filePath = null;
        } finally {
            mediaRecorder.release();
        }
        H5SDKLog.d("SpeechSdk:finishRecord|code:" + code + ",time:" + time + ",filePath:" + filePath);
        callBack.onCompleted(code, msg, time, filePath);
    }

    public void startPlay(final String resId, final SPlayCallBack callBack) {
        // Releasing any current player first keeps at most one player in use.
        stopPlay();
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            // resId is handed to setDataSource as a path or URL; prepare is synchronous, so this
            // call blocks until the source is ready.
            mediaPlayer.setDataSource(resId);
            mediaPlayer.prepare();
        } catch (Exception e) {
            H5SDKLog.d("SpeechSdk:startPlay|播放失败:" + e);
            mediaPlayer.release();
            callBack.onCompleted(-1, resId);
            return;
        }
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the player is released before code 1 is reported with the same
                // resId.
                stopPlay();
                callBack.onCompleted(1, resId);
            }
        });
        player = mediaPlayer;
        isPaused = false;
        mediaPlayer.start();
    }

    public void pausePlay() {
        // isPaused separates a paused player from one that finished or never started, so rePlay
        // only resumes after pausePlay.
        if (player != null && player.isPlaying()) {
            player.pause();
            isPaused = true;
        }
    }

    public void rePlay() {
        if (player != null && isPaused) {
            player.start();
            isPaused = false;
        }
    }

    public void stopPlay() {
        if (player != null) {
            player.release();
            player = null;
            isPaused = false;
        }
    }
}
