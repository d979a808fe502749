package com.melsalia;

import java.io.Serializable;

/**
 * Describes the SMW application version.
 */
public final class Version implements Serializable {

    private static final long serialVersionUID = 1534369203151035043L;

    /** Identifies the major version of SMW.
     */
    public static final byte MAJOR = 0;

    /** Identifies the minor version of SMW.
     */
    public static final byte MINOR = 4;

    /** Identifies the build branch.
     */
    public static final char BUILD = 'D';

    // determines whether or not we are in development mode or production (release) mode
    private static boolean releaseMode = true;

    /**
     * Throwing here means the class cannot be instantiated at all, even through reflection. All
     * its members are static.
     */
    private Version() throws SMWException {
        throw new SMWException("Illegal instantiation of the Version class.");
    }

    /** Returns true if the given version components make up a compatible build of SMW.
     * The system will check for equality of MAJOR, equality of MINOR, and
     * equality of the build character.
     */
    public static boolean checkCompatibleBuild(byte major, byte minor, char build) {
        // Compatibility needs an exact match of all three parts, so versions that differ only in
        // the build letter are rejected.
        if (major != MAJOR) return false;
        if (minor != MINOR) return false;
        if (build != BUILD) return false;

        return true;
    }

    /** Gets the build ID for this version of SMW.
     */
    public static String getBuildID() {
        // MINOR is joined to BUILD with no separator, so this yields "0.4D". The leading empty
        // string turns the byte into text before anything is added.
        return ""+MAJOR+"."+MINOR+BUILD;
    }

    /** Is this a release build of the game or is it a development build?
     */
    public static boolean isInReleaseMode() {
        return releaseMode;
    }

}
