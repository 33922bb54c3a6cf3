/*
 * Plays queued audio files one after another from a fixed subdirectory of external storage. The
 * queue, the directory and the current MediaPlayer are static, so every instance shares one
 * playback chain. enqueue appends names and calls playNext when nothing is playing. playNext takes
 * the head name, prepares a new player asynchronously and starts it once prepared, and its
 * completion listener releases it and calls playNext again until the queue is empty.
 */
package cn.com.pelribex.canyin7.push.voice;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedList;
import java.util.List;

public class VoiceManager {

    private static LinkedList<String> files = new LinkedList<>();
    private static File voiceDir;
    private static final String basePath = Environment.getExternalStorageDirectory().getPath() + "/tcslSystem/";
    private static MediaPlayer player;

    public void enqueue(List<String> paths) {
        Log.e("VoiceManager1", "speak");

        // In both branches new names go to the tail, so clips already waiting keep their order.
        if (files.isEmpty()) {
            Log.e("VoiceManager1", "isEmpty");

            files.addAll(paths);
            if (player == null || !player.isPlaying()) {
                playNext();
            }
        } else {
            files.addAll(paths);
            Log.e("VoiceManager1", "notEmpty");
            if (!player.isPlaying()) {
                playNext();
            }
        }
    }

    /**
     * Creates the base directory if it is absent, and a new MediaPlayer on every call even when
     * the queue is empty. After the last clip, player is therefore non-null but idle, and the next
     * enqueue restarts the chain.
     */
    private synchronized void playNext() {
        Log.e("VoiceManager1", "readFiles");

        String fileName;
        voiceDir = new File(basePath);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }
        player = new MediaPlayer();
        Log.e("VoiceManager1", "files.isEmpty():" + files.isEmpty());

        if (!files.isEmpty()) {

            fileName = files.removeFirst();
            Log.e("VoiceManager1", fileName);

            try {
                File file = new File(basePath, fileName);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                FileInputStream fis = new FileInputStream(file);
                player.setDataSource(file.getAbsolutePath());
                player.prepareAsync();
                player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        Log.e("VoiceManager1", "onCompletion:" + player + "   --  " + mp);
                        mp.release();
                        // Only the player that is still current advances the queue; an older
                        // player just releases itself.
                        if (player == mp) {
                            player = null;
                            playNext();
                        }
                    }
                });
                player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        Log.e("VoiceManager1", "error");
                        // Returning true marks the error as handled, so MediaPlayer does not call
                        // this player's completion listener afterwards.
                        return true;
                    }
                });
            } catch (Exception e) {
                // A file that cannot be opened or set as the data source is dropped, and the next
                // name is tried at once.
                Log.e("VoiceManager1", e.getMessage());
                e.printStackTrace();
                player.release();
                player = null;
                playNext();
            }
        }
    }


    public void stop() {
        files.clear();
        // Only a player that is currently playing is stopped and cleared; the queue is emptied
        // either way.
        if (player != null&& player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
        }
    }
}
