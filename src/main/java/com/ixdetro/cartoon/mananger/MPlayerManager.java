/*
 * Shares one lazily created MediaPlayer, set to the music stream, across the app. Every static
 * method synchronizes on the class, so calls from different threads take turns on the same player.
 * stopPlayer also tells RtItemView to reset its last played item, even when nothing was playing.
 */
package com.ixdetro.cartoon.mananger;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.ixdetro.cartoon.view.rt.RtItemView;

import java.io.File;

public class MPlayerManager {

    private static class MediaPlayerManagerHolder {
        public static final MPlayerManager INSTANCE = new MPlayerManager();
    }

    private MediaPlayer mPlayer;

    private static MPlayerManager getInstance() {
        return MediaPlayerManagerHolder.INSTANCE;
    }

    public static synchronized MediaPlayer getPlayer() {
        if (getInstance().mPlayer == null) {
            getInstance().mPlayer = new MediaPlayer();
            getInstance().mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }

        return getInstance().mPlayer;
    }

    public static synchronized boolean isPlaying() {
        return getInstance().mPlayer == null ? false : getInstance().mPlayer.isPlaying();
    }

    /**
     * Stop and reset happen only while playing, so a paused player keeps its data source.
     */
    public static synchronized void stopPlayer() {
        if (getInstance().mPlayer != null && getInstance().mPlayer.isPlaying()) {
            getInstance().mPlayer.stop();
            getInstance().mPlayer.reset();
        }
        RtItemView.resetLastPlayRtItem();
    }

    public static synchronized void pausePlayer() {
        if (getInstance().mPlayer != null && getInstance().mPlayer.isPlaying()) {
            getInstance().mPlayer.pause();
        }
    }

    /**
     * Resumes by calling start on the existing player. It does nothing before the first getPlayer
     * or play call.
     */
    public static synchronized void unPausePlayer() {
        if (getInstance().mPlayer != null) {
            getInstance().mPlayer.start();
        }
    }

    public static synchronized boolean play(File file) {
        return play(file.getAbsolutePath());
    }

    /**
     * Resets the shared player before loading path, so any current track is dropped. prepare runs
     * synchronously on the calling thread. Any exception, such as from an unreadable path, makes
     * the method return false.
     */
    public static synchronized boolean play(String path) {
        boolean result = false;
        try {
            MediaPlayer player = getPlayer();
            player.reset();
            player.setDataSource(path);
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.prepare();
            player.start();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

}
