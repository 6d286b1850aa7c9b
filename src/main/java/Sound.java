/*
 * Plays one MIDI track at a time through a single Player: a new track closes the last one, and
 * nothing plays while music is off.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

final class Sound {

    private static boolean on;
    private static Player player;

    static void setMusic(boolean music) {
        on = music;
        if (!on) {
            stop();
        }
    }

    // Plays the music track (/music<track>.mid) loops times, -1 for ever
    static void play(int track, int loops) {
        stop();
        if (!on) {
            return;
        }
        try {
            player = Manager.createPlayer(Sound.class.getResourceAsStream("/music" + track + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Throwable t) {
            player = null;
        }
    }

    // Starts the current track again (the hint pop-up)
    static void play() {
        // Restarts the kept player, which is null after stop or after a failed load.
        if (on && player != null) {
            try {
                player.start();
            } catch (Throwable t) {
            }
        }
    }

    static void stop() {
        if (player != null) {
            try {
                player.close();
            } catch (Throwable t) {
            }
            player = null;
        }
    }
}
