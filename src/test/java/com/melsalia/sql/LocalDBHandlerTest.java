/*
 * Builds the map database from the shipped maps, then queries it by tag and by author and checks
 * that an unknown tag yields an empty array. The finally block shuts the embedded Derby engine
 * down and deletes the SMWSADB directory and derby.log from the working directory, so a later run
 * starts without an existing database.
 */
package com.melsalia.sql;

import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.map.Map;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Comparator;
import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/** The map database: the shipped maps indexed by tag and author in the embedded Derby database. */
class LocalDBHandlerTest {

    @Test
    void shippedMapsAreFoundByTagAndAuthor() throws IOException {
        try {
            LocalDBHandler db = new LocalDBHandler();
            db.populateTables();
            assertEquals(Set.of("glacier"), Set.of(db.getMapsFromTags(new String[] {Map.SLIPPERY_TILE})));
            assertEquals(Set.of("glacier", "meadow"), Set.of(db.getMapsFromAuthors(new String[] {"Melsalia Team"})));
            assertEquals(0, db.getMapsFromTags(new String[] {"no such tag"}).length);
        } finally {
            try {
                DriverManager.getConnection("jdbc:derby:;shutdown=true");
            } catch (SQLException shutDown) {
                // Derby reports a completed shutdown as an SQLException.
            }
            if (new File("SMWSADB").exists())
                try (Stream<Path> files = Files.walk(Path.of("SMWSADB"))) {
                    // Reverse order puts each file ahead of the directory holding it, so every
                    // directory is already empty when it is deleted.
                    files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            new File("derby.log").delete();
        }
    }
}
