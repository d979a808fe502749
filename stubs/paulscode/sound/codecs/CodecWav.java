/*
 * Stand-in for the paulscode SoundSystem library's CodecWav (see paulscode.sound.SoundSystem); it is
 * only named as a class literal and decodes or plays nothing.
 */
package paulscode.sound.codecs;

public class CodecWav {
}
