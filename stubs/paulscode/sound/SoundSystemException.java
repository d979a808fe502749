/*
 * Stand-in for the paulscode SoundSystem library's exception (see SoundSystem).
 */
package paulscode.sound;

public class SoundSystemException extends Exception {
    private static final long serialVersionUID = 1L;

    public SoundSystemException(String message) {
        super(message);
    }
}
