/*
 * Turns compiled .class files from the eyecandy mod folder into classes in the
 * com.melsalia.mod.eyecandy package. Each class gets a protection domain built from its file
 * location and an empty permission set.
 */
package com.melsalia.mod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.security.CodeSigner;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.ProtectionDomain;
import java.security.SecureClassLoader;

public final class ModClassLoader extends SecureClassLoader {

    private static final String MOD_FOLDER = "res/mods/"; //TODO: be sure to eliminate hardcode, possibly use app settings.

    public void loadEyecandyMods() throws FileNotFoundException, IOException {
        File eyeCandyModFile = new File(MOD_FOLDER + "eyecandy/");
        File[] eyeCandyMods = eyeCandyModFile.listFiles(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".class");
            }
        });

        for (File mod : eyeCandyMods) {
            FileInputStream in = new FileInputStream(mod);
            byte[] modClassBytes;
            try {
                // The buffer is sized from available() and then filled by a single read call.
                modClassBytes = new byte[in.available()];

                in.read(modClassBytes);
            } finally {
                in.close();
            }

            // For example, a file named "Sparkle.class" has 13 characters, so dropping the last 6
            // leaves "Sparkle", which is then defined as com.melsalia.mod.eyecandy.Sparkle.
            String className = mod.getName().substring(0, mod.getName().length() - 6); //trim ".class" suffix
            CodeSigner[] signer = null;
            // The code source holds the file URL and no signers, and the new Permissions object
            // grants nothing.
            ProtectionDomain domain = new ProtectionDomain(new CodeSource(mod.toURI().toURL(), signer), new Permissions()); //IMPROVE: add signers, permissions
            super.defineClass("com.melsalia.mod.eyecandy." + className, modClassBytes, 0, modClassBytes.length, domain);
        }
    }
}
