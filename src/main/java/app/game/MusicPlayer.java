/*
 * Keeps one shared MIDI player, created from a resource of the running MIDlet, and tracks how long
 * it has played. loadTrack and reloadTrack create the player and pass the file name to
 * prepareTrack, which sets the track length and loop count and zeroes both timers. play is meant
 * for repeated calls: while playing, it adds elapsed time to playedMillis. For the 7000 ms track
 * it restarts playback only once that total reaches the length.
 */
package app.game;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public class MusicPlayer {
    private static Player player;
    public static boolean isPlaying = false;
    private static boolean enabled = true;
    /**
     * Base for the next accumulation step; prepareTrack and stop set it to zero, which lets play
     * skip the 7000 ms wait.
     */
    static long playStartMillis = 0L;
    static long playedMillis = 0L;
    static long nowMillis = 0L;
    /**
     * Set by prepareTrack for four known file names; any other name keeps the previous value.
     */
    static long trackLengthMillis = 0L;

    public static void setEnabled(boolean enabled) {
        // A running player keeps playing; play just stops accumulating time and starting tracks
        // while this is false.
        MusicPlayer.enabled = enabled;

    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * 加载指定音频资源（MIDI）
     */
    public static void loadTrack(MIDlet midlet, String fileName) {
        try {
            InputStream is = midlet.getClass().getResourceAsStream(fileName);
            player = Manager.createPlayer(is, "audio/midi");
            prepareTrack(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void play() {
        // Example: a track started at 1000 and a call at 3000 add 2000 to playedMillis and move
        // playStartMillis to 3000.
        if (MusicPlayer.isPlaying && player != null && enabled && MusicPlayer.trackLengthMillis >= 0) {
            MusicPlayer.nowMillis = System.currentTimeMillis();
            MusicPlayer.playedMillis += MusicPlayer.nowMillis - MusicPlayer.playStartMillis;
            MusicPlayer.playStartMillis = MusicPlayer.nowMillis;
        }

        if (player == null || !enabled || player.getState() == Player.STARTED) return;
        try {
            // Example: the 7000 ms track starts at 10000, and calls at 13000 and 17000 bring the
            // total to 7000, so that call clears the total and restarts the track.
            if (trackLengthMillis == 7000L && playStartMillis !=0) { // 累计播放时长未达到曲长时不重新开始
                System.out.println(playedMillis);
                if (playedMillis < trackLengthMillis) {
                    return;
                } else {
                    playedMillis = 0L;
                }
            }
            player.start();
            playStartMillis = System.currentTimeMillis();
            isPlaying = true;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Known names call setLoopCount on player, so player must already exist.
     */
    public static void prepareTrack(String fileName) {
        if (fileName.equals("/sound/game.mid")) {
            trackLengthMillis = 5600L;
            player.setLoopCount(1);
        } else if (fileName.equals("/sound/gameover.mid")) {
            trackLengthMillis = 7100L;
            player.setLoopCount(1);
        } else if (fileName.equals("/sound/win.mid")) {
            trackLengthMillis = 4900L;
            player.setLoopCount(1);
        } else if (fileName.equals("/sound/cover.mid")) {
            trackLengthMillis = 7000L;
            player.setLoopCount(1);
        }
        playStartMillis = 0L;
        playedMillis = 0L;
    }

    public static String getStateName() {
        if (player != null && player.getState() == Player.STARTED) {
            return "STARTED";
        } else if (player != null && player.getState() == Player.UNREALIZED) {
            return "UNREALIZED";
        } else if (player != null && player.getState() == Player.REALIZED) {
            return "REALIZED";
        } else if (player != null && player.getState() == Player.PREFETCHED) {
            return "PREFETCHED";
        } else if (player != null && player.getState() == Player.CLOSED) {
            return "CLOSED";
        } else if (player != null && player.getState() == Player.TIME_UNKNOWN) {
            return "TIME_UNKNOWN";
        } else {
            return "NOTHING";
        }
    }

    /**
     * 停止播放
     */
    public static void stop() {
        if (player != null) {
            try {
                if (isPlaying) {
                    playStartMillis = 0L;
                    player.stop();
                    isPlaying = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 释放资源
     */
    public static void release() {
        if (player != null) {
            player.close();
        }
        // Nulled even when already null; play, stop and getStateName then skip the player.
        player = null;
        System.gc();
    }

    /**
     * 快速重载（释放后重建）
     */
    public static void reloadTrack(MIDlet midlet, String fileName) {
        try {
            // Any exception in these steps is printed and the remaining steps are skipped.
            stop();
            player.close();
            InputStream is = midlet.getClass().getResourceAsStream(fileName);
            player = Manager.createPlayer(is, "audio/midi");
            prepareTrack(fileName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置循环次数
     */
    public void setLoopCount(int count) {
        // An instance method, yet it acts on the shared static player.
        player.setLoopCount(count);
    }
}
