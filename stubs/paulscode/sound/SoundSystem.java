/*
 * Stand-in for the paulscode SoundSystem library, which no reachable registry serves. It plays no
 * audio: it only keeps the sources it is given by name and whether each one is playing. A looping
 * source that was played stays playing until it is stopped; a one-shot source ends at once.
 */
package paulscode.sound;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class SoundSystem {
    private final Map<String, Boolean> loops = new HashMap<>();
    private final Map<String, Boolean> playing = new HashMap<>();
    private int quickPlayCount = 0;

    public synchronized void cleanup() {
        loops.clear();
        playing.clear();
    }

    public synchronized boolean playing(String sourcename) {
        return Boolean.TRUE.equals(playing.get(sourcename));
    }

    public synchronized void play(String sourcename) {
        if (loops.containsKey(sourcename))
            playing.put(sourcename, loops.get(sourcename));
    }

    public synchronized void stop(String sourcename) {
        playing.remove(sourcename);
    }

    public synchronized void backgroundMusic(String sourcename, URL url, String identifier, boolean loop) {
        loops.put(sourcename, loop);
        play(sourcename);
    }

    public synchronized void newSource(boolean priority, String sourcename, URL url, String identifier,
            boolean loop, float x, float y, float z, int attmodel, float distOrRoll) {
        loops.put(sourcename, loop);
        playing.remove(sourcename);
    }

    public synchronized String quickPlay(boolean priority, URL url, String identifier, boolean loop,
            float x, float y, float z, int attmodel, float distOrRoll) {
        String sourcename = "quick" + (quickPlayCount++);
        backgroundMusic(sourcename, url, identifier, loop);
        return sourcename;
    }
}
