/*
 * Copies the compiled TestParticle class into res/mods/eyecandy, runs the eyecandy scan, and
 * checks that the loader itself defined the class.
 */
package com.melsalia.mod;

import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.mod.eyecandy.TestParticle;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

/** The eye-candy mod loader: a compiled class placed in res/mods/eyecandy/ is defined by the loader. */
class ModClassLoaderTest {

    @Test
    void eyecandyModInTheModsFolderIsDefined() throws Exception {
        Path mod = Path.of("res/mods/eyecandy/TestParticle.class");
        try {
            Files.copy(TestParticle.class.getResourceAsStream("TestParticle.class"), mod);
            ModClassLoader loader = new ModClassLoader();
            loader.loadEyecandyMods();
            // The test class is also on the classpath, so the assertion only holds if this loader
            // defines it rather than leaving it to another loader.
            assertSame(loader, loader.loadClass(TestParticle.class.getName()).getClassLoader());
        } finally {
            // The copy is removed even when the assertion fails, so the next run's Files.copy
            // finds no file in the way.
            Files.deleteIfExists(mod);
        }
    }
}
