package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import phone.Midlet;

/**
 * Plays the sounds of GameData.soundNames; index 0 is the music. One player runs at a time unless
 * use_many_players is set. A phone without audio logs the failure and the game goes on.
 */
public final class SoundPlayer {

    /**
     * One player per sound, created on first play and kept for reuse.
     */
    private Player[] players = new Player[GameData.soundNames.length];

    /** Plays a sound loops times; -1 loops until stopped. */
    public void play(int sound, int loops) {
        if (!GameConfig.useManyPlayers) {
            stop();
        }
        try {
            if (players[sound] == null) {
                // Every sound file is opened as WAV.
                players[sound] = Manager.createPlayer(Midlet.openResource("/res/" + GameData.soundNames[sound]), "audio/x-wav");
                players[sound].realize();
            } else {
                // A reused player is stopped and rewound so it plays from the start.
                players[sound].stop();
                players[sound].setMediaTime(0L);
            }
            players[sound].setLoopCount(loops);
            players[sound].start();
        } catch (Exception e) {
            // Dropping the player makes the next play try to create it again.
            players[sound] = null;
            Logger.log("sound " + GameData.soundNames[sound] + ": " + e);
        }
    }

    /** Stops every sound. */
    public void stop() {
        for (int i = players.length; --i >= 0;) {
            if (players[i] != null) {
                // Each stop failure is caught on its own, so the remaining players still stop.
                try {
                    players[i].stop();
                } catch (Exception e) {
                    Logger.log("sound: " + e);
                }
            }
        }
    }
}
