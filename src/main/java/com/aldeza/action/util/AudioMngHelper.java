/*
 * Reads the media volume as a percentage through an instance that holds AudioManager. Plays one of
 * four bundled raw tracks through a single static MediaPlayer shared by all callers, so starting a
 * track always releases the previous player first.
 */
package com.aldeza.action.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.aldeza.action.App;
import com.aldeza.action.R;

/**
 * 音量读取（0-100）与 raw 目录下闹钟铃声 m01-m04 的播放
 */
public class AudioMngHelper {
    private static MediaPlayer mediaPlayer;
    private AudioManager audioManager;

    public AudioMngHelper(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * 当前媒体音量，换算到 0-100
     */
    public int get100CurrentVolume() {
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Integer math rounds down: a current volume of 7 out of a max of 15 gives 700/15 = 46. A
        // max of 0 or less returns 0 instead of dividing by zero.
        return max <= 0 ? 0 : current * 100 / max;
    }

    /**
     * 播放raw目录下的本地音乐，mId 为 01,02,03,04；先释放正在播放的音乐
     */
    public static void openRawMusicS(String mId) {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Setting the field to null after release means an unknown mId leaves no released
            // player behind for pause() to call.
            mediaPlayer = null;
        }
        Context context = App.getContext();
        if ("01".equals(mId)) {
            mediaPlayer = MediaPlayer.create(context, R.raw.m01);
        } else if ("02".equals(mId)) {
            mediaPlayer = MediaPlayer.create(context, R.raw.m02);
        } else if ("03".equals(mId)) {
            mediaPlayer = MediaPlayer.create(context, R.raw.m03);
        } else if ("04".equals(mId)) {
            mediaPlayer = MediaPlayer.create(context, R.raw.m04);
        }
        if (mediaPlayer != null) {
            mediaPlayer.start();
        } else {
            LogUtil.w("HTTP_TAG", "没有对应的音频 mId=" + mId);
        }
    }

    /**
     * 暂停正在播放的音乐
     */
    public static void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }
}
