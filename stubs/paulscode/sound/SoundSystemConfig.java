/*
 * Stand-in for the paulscode SoundSystem library's configuration (see SoundSystem). The stand-in
 * decodes and plays nothing, so it keeps no settings; it only refuses missing codecs and
 * libraries as the library does.
 */
package paulscode.sound;

public class SoundSystemConfig {

    public static void setSoundFilesPackage(String pack) {
    }

    public static void setCodec(String extension, Class<?> codec) throws SoundSystemException {
        if (extension == null || codec == null)
            throw new SoundSystemException("Codec and extension must not be null");
    }

    public static void addLibrary(Class<?> library) throws SoundSystemException {
        if (library == null)
            throw new SoundSystemException("Library must not be null");
    }

    public static float getDefaultRolloff() {
        return 0.03f;
    }
}
