package app.game.view;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays one piece of background music at a time from raw resources through a MediaPlayer.
 */
public class BgmPlayer {

    private final Context context;
    private final Map<String, Integer> sounds = new HashMap<String, Integer>();
    private MediaPlayer player;
    private String current;
    private boolean loop;
    private boolean enabled = true;

    public BgmPlayer(Context context) {
        this.context = context;
    }

    public void loadSound(String name, int rawId) {
        sounds.put(name, rawId);
    }

    /**
     * Plays the last requested music again from the start.
     */
    public void play() {
        // Does nothing before the first play(name, loop) and after reset().
        if (current != null) {
            play(current, loop);
        }
    }

    /**
     * Replaces the music playing; a name never loaded is looked up as a raw resource.
     */
    public void play(String name, boolean loop) {
        stop();
        current = name;
        this.loop = loop;
        Integer id = sounds.get(name);
        // A name given to loadSound takes priority; otherwise the raw resource of that name is
        // looked up, and 0 means none exists.
        int rawId = id != null ? id : context.getResources().getIdentifier(name, "raw", context.getPackageName());
        // The name and loop flag are kept even when disabled or missing, so play() can start them
        // later.
        if (!enabled || rawId == 0) {
            return;
        }
        // MediaPlayer.create returns null when the resource can't be prepared; the player then
        // stays null and nothing plays.
        player = MediaPlayer.create(context, rawId);
        if (player != null) {
            player.setLooping(loop);
            player.start();
        }
    }

    public void stop() {
        if (player != null) {
            player.stop();
            player.release();
            // Set to null after release so that stop, pause and isPlaying never touch a released
            // player.
            player = null;
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        // After stop() or setEnabled(false) the player is null, so only play() can start music
        // again.
        if (player != null && enabled) {
            player.start();
        }
    }

    /**
     * Stops and forgets the music.
     */
    public void reset() {
        stop();
        current = null;
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stop();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void finalize() {
        stop();
    }
}
