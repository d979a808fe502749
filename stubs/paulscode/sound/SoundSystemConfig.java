/*
 * Stand-in for the paulscode SoundSystem library's configuration (see SoundSystem): it only
 * records the settings it is given.
 */
package paulscode.sound;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SoundSystemConfig {
    private static String soundFilesPackage;
    private static final Map<String, Class<?>> codecs = new HashMap<>();
    private static final List<Class<?>> libraries = new LinkedList<>();

    public static void setSoundFilesPackage(String pack) {
        soundFilesPackage = pack;
    }

    public static void setCodec(String extension, Class<?> codec) throws SoundSystemException {
        if (extension == null || codec == null)
            throw new SoundSystemException("Codec and extension must not be null");
        codecs.put(extension.toLowerCase(), codec);
    }

    public static void addLibrary(Class<?> library) throws SoundSystemException {
        if (library == null)
            throw new SoundSystemException("Library must not be null");
        if (!libraries.contains(library))
            libraries.add(library);
    }

    public static float getDefaultRolloff() {
        return 0.03f;
    }
}
