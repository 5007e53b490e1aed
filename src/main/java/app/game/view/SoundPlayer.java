/*
 * Loads short sounds into a SoundPool under names and plays them. sounds maps a name to its pool
 * sample id, and streams maps it to the stream id of its latest playback, which stopSound and
 * stopAll use. Disabling stops every stream and blocks new playback, but keeps the samples loaded.
 */
package app.game.view;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

/**
 * Plays short sounds from raw resources through a SoundPool, each under a name.
 */
public class SoundPlayer {

    private final Context context;
    private final SoundPool pool;
    private final Map<String, Integer> sounds = new HashMap<String, Integer>();
    private final Map<String, Integer> streams = new HashMap<String, Integer>();
    private boolean enabled = true;

    public SoundPlayer(Context context) {
        this.context = context;
        // At most 8 streams play at once; starting a ninth makes the pool stop one of the others.
        this.pool = new SoundPool.Builder().setMaxStreams(8).setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME).build()).build();
    }

    public void loadSound(String name, int rawId) {
        // A zero id means the resource lookup found nothing. A name loaded once keeps its first
        // sample, so a later call never reloads it.
        if (rawId != 0 && !sounds.containsKey(name)) {
            sounds.put(name, pool.load(context, rawId, 1));
        }
    }

    /**
     * Loads the raw resource of the same name.
     */
    public void loadSound(String name) {
        loadSound(name, context.getResources().getIdentifier(name, "raw", context.getPackageName()));
    }

    public void playSound(String name) {
        playSound(name, false);
    }

    public void playSound(String name, boolean loop) {
        Integer id = sounds.get(name);
        if (enabled && id != null) {
            // A loop value of -1 repeats until stopped. Playing a name again overwrites its stored
            // stream, so stopSound then stops only the latest playback.
            streams.put(name, pool.play(id, 1f, 1f, 1, loop ? -1 : 0, 1f));
        }
    }

    public void stopSound(String name) {
        Integer stream = streams.remove(name);
        if (stream != null) {
            pool.stop(stream);
        }
    }

    public void stopAll() {
        for (Integer stream : streams.values()) {
            pool.stop(stream);
        }
        streams.clear();
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            stopAll();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Frees the pool; the player can't be used afterwards.
     */
    @Override
    public void finalize() {
        stopAll();
        pool.release();
    }
}
