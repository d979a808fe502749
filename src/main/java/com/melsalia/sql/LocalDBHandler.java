/*
 * Keeps an embedded Derby database of maps, their authors and their tags, all through one
 * connection opened in the constructor. On first use the constructor also builds the schema.
 * populateTables reads map files and inserts any map not yet stored, with its author, its tags and
 * the join rows that link them. getMapsFromTags and getMapsFromAuthors answer lookups by joining
 * through those link tables, so they return nothing until populateTables has run. The show methods
 * print table contents to standard output.
 */
package com.melsalia.sql;

import com.melsalia.SMWException;
import com.melsalia.io.MapIO;
import com.melsalia.map.Map;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LocalDBHandler {

    /**
     * The single connection shared by every method; it is set once in the constructor and not
     * closed in this class.
     */
    private Connection dbConnection;

    public LocalDBHandler() {
        try {
            // The check runs before connecting because the create=true URL makes the SMWSADB
            // directory exist afterwards, so a later check would always find it and the tables
            // would never be built.
            boolean createDB = !new File("SMWSADB").isDirectory();
            dbConnection = DriverManager.getConnection("jdbc:derby:SMWSADB;create=true", "root", "");
            if (createDB) {
                createTables();
            }
        } catch (SQLException ex) {
            System.out.println(ex.getMessage());
            Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
            // Callers get an unchecked exception with a fixed message; the SQLException itself is
            // only printed and logged.
            throw new RuntimeException("create Database failed");
        }
    }

    /**
     * Join tables are dropped first because their foreign keys reference MAPS, TAGS and AUTHOR,
     * and Derby refuses to drop a table that is still referenced; createTables then rebuilds
     * everything empty.
     */
    private void restartDatabase() throws SQLException {
        Statement s = dbConnection.createStatement();
        s.addBatch("DROP TABLE MAP_TAGS;");
        s.addBatch("DROP TABLE MAP_AUTHORS;");
        s.addBatch("DROP TABLE MAPS;");
        s.addBatch("DROP TABLE TAGS;");
        s.addBatch("DROP TABLE AUTHOR;");
        s.executeBatch();
        s.close();
        createTables();
    }

    /**
     * The entity tables get identity keys and unique names, and the join tables come last because
     * they reference them. The composite primary keys keep the same map-author or map-tag pair
     * from being stored twice.
     */
    private void createTables() throws SQLException {
        Statement s = dbConnection.createStatement();
        s.execute("CREATE TABLE MAPS(\n"
                + "\tMapID INT NOT NULL GENERATED ALWAYS AS IDENTITY,\n"
                + "\tMapName CHAR(64) NOT NULL UNIQUE,\n"
                + "\tMapBGCategory CHAR(32),\n"
                + "\tCONSTRAINT Map_PK PRIMARY KEY(MapID))");
        s.execute("CREATE TABLE TAGS(\n"
                + "\tTagID INT NOT NULL GENERATED ALWAYS AS IDENTITY,\n"
                + "\tTagText CHAR(32) NOT NULL UNIQUE,\n"
                + "\tCONSTRAINT Tag_PK PRIMARY KEY(TagID))");
        s.execute("CREATE TABLE AUTHOR(\n"
                + "\tAuthorID INT NOT NULL GENERATED ALWAYS AS IDENTITY,\n"
                + "\tAuthorName CHAR(40) NOT NULL UNIQUE,\n"
                + "\tCONSTRAINT Author_PK PRIMARY KEY(AuthorID))");
        s.execute("CREATE TABLE MAP_TAGS(\n"
                + "\tTagID INT NOT NULL,\n"
                + "\tMapID INT NOT NULL,\n"
                + "\tCONSTRAINT Map_Tag_PK PRIMARY KEY(TagID,MapID),\n"
                + "\tFOREIGN KEY(MapID) REFERENCES MAPS(MapID),\n"
                + "\tFOREIGN KEY(TagID) REFERENCES TAGS(TagID))");
        s.execute("CREATE TABLE MAP_AUTHORS(\n"
                + "\tAuthorID INT NOT NULL,\n"
                + "\tMapID INT NOT NULL,\n"
                + "\tCONSTRAINT Map_Author_PK PRIMARY KEY(AuthorID,MapID),\n"
                + "\tFOREIGN KEY(MapID) REFERENCES MAPS(MapID),\n"
                + "\tFOREIGN KEY(AuthorID) REFERENCES AUTHOR(AuthorID))");
        s.close();
    }

    /**
     * Each non-directory file under res/maps/ is loaded as a map, and a map whose name is already
     * in MAPS is skipped as a whole, author and tag links included. A file that fails to load is
     * passed over silently, while SQL errors are printed and the loop moves on to the next file.
     */
    public void populateTables() {
        File mapDir = new File("res/maps/");
        for (File mapFile : mapDir.listFiles()) {
            if (!mapFile.isDirectory()) {
                try {
                    Map map = MapIO.loadMap(mapFile, false);
                    // One statement serves every query for this map, so each new executeQuery
                    // replaces the previous result set, which is why rs is reassigned rather than
                    // kept.
                    Statement statement = dbConnection.createStatement();
                    try {
                    ResultSet rs = statement.executeQuery("SELECT MapName FROM MAPS WHERE MapName='"
                            + getSQLString(map.mapName) + "'");
                    if (!rs.next()) {
                        System.out.println("adding " + map.mapName + " to database...");
                        // MapBGCategory is left unset, so new rows hold NULL there.
                        statement.execute("INSERT INTO MAPS (MapName) VALUES ('" + getSQLString(map.mapName) + "')");
                        rs = statement.executeQuery("SELECT AuthorName FROM AUTHOR WHERE AuthorName='"
                                + getSQLString(map.creatorName) + "'");
                        if (!rs.next()) {
                            statement.execute("INSERT INTO AUTHOR(AuthorName) VALUES ('"
                                    + getSQLString(map.creatorName) + "')");
                        }
                        // When the map carries no metadata set, one is built from the map with
                        // createMetadata and used as its tag list.
                        HashSet<String> tags = map.metadata;
                        if (tags == null) {
                            tags = map.createMetadata();
                        }
                        for (String tag : tags) {
                            // Each tag has its own try so that one failed insert does not stop the
                            // others; a tag left without a row is skipped later when links are
                            // made.
                            try {
                                rs = statement.executeQuery("SELECT * FROM TAGS WHERE TagText='"
                                        + getSQLString(tag) + "'");
                                if (!rs.next()) {
                                    statement.execute("INSERT INTO TAGS(TagText) VALUES ('" + getSQLString(tag) + "')");
                                }
                            } catch (SQLException e) {
                                System.err.println(e.getMessage());
                                e.printStackTrace();
                            }
                        }
                        // MapID is generated by the identity column, so it has to be read back by
                        // name after the insert.
                        rs = statement.executeQuery("SELECT MapID FROM MAPS WHERE MapName='"
                                + getSQLString(map.mapName) + "'");
                        // next() is not checked here because the map row was inserted just above,
                        // and the author row was either found or inserted earlier in this pass.
                        rs.next();
                        int mapID = rs.getInt("MapID");
                        rs = statement.executeQuery("SELECT AuthorID FROM AUTHOR WHERE AuthorName='"
                                + getSQLString(map.creatorName) + "'");
                        rs.next();
                        int authorID = rs.getInt("AuthorID");
                        // Values follow the column order AuthorID, MapID.
                        statement.execute("INSERT INTO MAP_AUTHORS VALUES(" + authorID + "," + mapID + ")");
                        for (String tag : tags) {
                            rs = statement.executeQuery("SELECT TagID FROM TAGS WHERE TagText='"
                                    + getSQLString(tag) + "'");
                            // Tags whose insert failed above have no row, so they get no link
                            // instead of stopping the loop.
                            if (!rs.next()) {
                                continue;
                            }
                            int tagID = rs.getInt("TagID");
                            // Values follow the column order TagID, MapID.
                            statement.execute("INSERT INTO MAP_TAGS VALUES(" + tagID + "," + mapID + ")");
                        }
                    }
                    } finally {
                        statement.close();
                    }
                } catch (IOException ex) {

                } catch (ClassNotFoundException ex) {

                } catch (SQLException e) {
                    System.err.println(e.getMessage());
                    e.printStackTrace();
                } catch (SMWException e) {

                }
            }
        }
    }

    // Escapes single quotes by doubling them for use inside SQL string literals.
    private String getSQLString(String str) {
        // For example, O'Brien becomes O''Brien. A null argument throws NullPointerException at
        // str.length().
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(str.charAt(i));
            if (str.charAt(i) == '\'') {
                sb.append('\'');
            }
        }
        return sb.toString();
    }

    /**
     * Returns the maps that carry any one of the given tags, not only those that carry all of
     * them. With tags {"a", "b"}, a map tagged only b is still included. The HashSet drops a map
     * matched by several tags, so the array order is unspecified. A tag whose query fails is
     * logged, and the remaining tags are still searched.
     */
    public String[] getMapsFromTags(String[] tags) {
        HashSet<String> maps = new HashSet<String>();
        for (String s : tags) {
            s=getSQLString(s);
            try {
                Statement statement = dbConnection.createStatement();
                try {
                ResultSet rs = statement.executeQuery("SELECT MAPS.MapName\n"
                        + "FROM TAGS,MAPS,MAP_TAGS\n"
                        + "WHERE TAGS.TagID = MAP_TAGS.TagID AND MAPS.MapID = MAP_TAGS.MapID AND "
                        + "TAGS.TagText='" + s + "'");

                while (rs.next()) {
                    // MapName is CHAR(64), so Derby pads it with spaces; trimming gives back the
                    // name as it was inserted. The printed copy below is untrimmed.
                    maps.add(rs.getString("MapName").trim());
                    System.out.println(rs.getString("MapName"));
                }
                } finally {
                    statement.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return maps.toArray(new String[0]);
    }

    /**
     * Works like getMapsFromTags but joins through MAP_AUTHORS, returning the union of maps by any
     * listed author with duplicates removed.
     */
    public String[] getMapsFromAuthors(String[] authors) {
        HashSet<String> maps = new HashSet<String>();
        for (String s : authors) {
            s = getSQLString(s);
            try {
                Statement statement = dbConnection.createStatement();
                try {
                ResultSet rs = statement.executeQuery("SELECT MAPS.MapName\n"
                        + "FROM AUTHOR,MAPS,MAP_AUTHORS\n"
                        + "WHERE AUTHOR.AuthorID = MAP_AUTHORS.AuthorID AND MAPS.MapID = MAP_AUTHORS.MapID AND "
                        + "AUTHOR.AuthorName='" + s + "'");

                while (rs.next()) {
                    // Trimmed for the same CHAR padding reason; AuthorName is matched against the
                    // escaped input as given.
                    maps.add(rs.getString("MapName").trim());
                    System.out.println(rs.getString("MapName"));
                }
                } finally {
                    statement.close();
                }
            } catch (SQLException ex) {
                Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return maps.toArray(new String[0]);
    }

    /**
     * Prints one line per map-tag link, sorted by tag text; maps with no tags and tags with no
     * maps do not appear, because the join needs a MAP_TAGS row.
     */
    public void showTagToMapAssociations() {
        try {
            Statement statement = dbConnection.createStatement();
            try {
            ResultSet rs = statement.executeQuery("SELECT TAGS.TagText,MAPS.MapName\n"
                    + "FROM TAGS,MAPS,MAP_TAGS\n"
                    + "WHERE TAGS.TagID = MAP_TAGS.TagID AND MAPS.MapID = MAP_TAGS.MapID\n"
                    + "ORDER BY TAGS.TagText");

            while (rs.next()) {
                System.out.println("Tag: " + rs.getString("TagText") + " Map: "
                        + rs.getString("MapName"));
            }
            } finally {
                statement.close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints every MAPS row in the order Derby returns it, with names still padded to 64
     * characters.
     */
    public void showAllMaps() {
        try {
            Statement statement = dbConnection.createStatement();
            try {
            ResultSet rs = statement.executeQuery("SELECT * FROM MAPS");

            while (rs.next()) {
                System.out.println("MapID: " + rs.getString("MapID") + " MapName: "
                        + rs.getString("MapName"));
            }
            } finally {
                statement.close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints every TAGS row with its generated ID; failures are logged, not thrown.
     */
    public void showAllTags() {
        try {
            Statement statement = dbConnection.createStatement();
            try {
            ResultSet rs = statement.executeQuery("SELECT * FROM TAGS");

            while (rs.next()) {
                System.out.println("TagID: " + rs.getString("TagID") + " TagText: "
                        + rs.getString("TagText"));
            }
            } finally {
                statement.close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Prints every AUTHOR row with its generated ID; failures are logged, not thrown.
     */
    public void showAllAuthors() {
        try {
            Statement statement = dbConnection.createStatement();
            try {
            ResultSet rs = statement.executeQuery("SELECT * FROM AUTHOR");

            while (rs.next()) {
                System.out.println("AuthorID: " + rs.getString("AuthorID") + " AuthorName: "
                        + rs.getString("AuthorName"));
            }
            } finally {
                statement.close();
            }
        } catch (SQLException ex) {
            Logger.getLogger(LocalDBHandler.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
