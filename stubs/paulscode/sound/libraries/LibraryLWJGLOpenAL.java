/*
 * Stand-in for the paulscode SoundSystem library's LibraryLWJGLOpenAL (see paulscode.sound.SoundSystem); it is
 * only named as a class literal and decodes or plays nothing.
 */
package paulscode.sound.libraries;

public class LibraryLWJGLOpenAL {
}
