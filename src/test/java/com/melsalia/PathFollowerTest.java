package com.melsalia;

import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.map.PhysicalTile;
import com.melsalia.map.Platform;
import com.melsalia.map.TileType;

import java.awt.Point;
import java.awt.Polygon;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Moving things in a match (platforms in game, boomerang): PathFollower drives them along
 * their path, and a platform's follower is saved with the map.
 */
class PathFollowerTest {

    /** The triangle path the platforms below follow: three edges of 200 ms each at speed 5. */
    private static final Polygon TRIANGLE = new Polygon(new int[] {64, 320, 64}, new int[] {64, 64, 320}, 3);

    private static Platform platform(double startTime, boolean reverse) {
        Platform p = new Platform(1, 1);
        p.pTiles[0][0] = new PhysicalTile(TileType.SOLID, PhysicalTile.DEFAULT);
        p.pTiles[0][0].translate(p.getCurrentX(), p.getCurrentY());
        p.startTime = startTime;
        p.setDirection(reverse);
        p.setPath(TRIANGLE);
        p.setPathIterator();
        return p;
    }

    /** The platform's centre and its solid tile follow the path, lap after lap; start and reverse are honoured and survive saving. */
    @Test
    void platformFollowsItsPath() throws Exception {
        Platform p = platform(0, false);
        assertEquals(new Point(48, 48), p.getLocation());
        p.update(100);
        assertEquals(new Point(176, 48), p.getLocation());
        assertEquals(p.getLocation(), p.pTiles[0][0].mask.getBounds().getLocation());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(p);
        }
        Platform copy = (Platform) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(p.helper.getCurrentPoint(), copy.helper.getCurrentPoint());
        copy.update(100);
        assertEquals(new Point2D.Float(320, 64), copy.helper.getCurrentPoint());

        p.update(500);
        assertEquals(new Point(48, 48), p.getLocation());
        assertFalse(p.helper.isDone());

        assertEquals(new Point2D.Float(192, 192), platform(0.5, false).helper.getCurrentPoint());
        Platform reversed = platform(0, true);
        reversed.update(100);
        assertEquals(new Point2D.Float(64, 192), reversed.helper.getCurrentPoint());
    }

    /** A platform grown in its tab covers its new tiles, so players land on them in game. */
    @Test
    void grownPlatformCoversItsNewTiles() {
        Platform p = platform(0, false);
        p.alterSize(2, 1);
        assertEquals(new java.awt.Dimension(96, 64), p.getSize());
        p.alterSize(-5, 0);
        assertEquals(new java.awt.Dimension(32, 64), p.getSize());
    }

    /** A netplay client's platform takes the server's place and speeds, its tiles moving along. */
    @Test
    void networkUpdateMovesTilesAndKeepsSpeeds() {
        Platform server = platform(0, false), client = platform(0, false);
        server.setLocation(server.getCurrentX() + 10, server.getCurrentY() + 4);
        client.getNetworkUpdate(server.prepareNetworkUpdate((byte) 0));
        assertEquals(new java.awt.Rectangle(server.getCurrentX(), server.getCurrentY(), 32, 32), client.pTiles[0][0].mask);
        assertEquals(List.of(10.0, 4.0), List.of(client.hspeed, client.vspeed));
    }

    /** Boomerang's one-lap follower is done after one lap, back where it started. */
    @Test
    void oneLapFollowerFinishes() {
        PathFollower f = new PathFollower(new Ellipse2D.Float(0, 0, 256, 64), true, 4.0f, 0.5, 1);
        assertEquals(new Point2D.Float(0, 32), f.getStartPoint());
        f.update(900);
        assertFalse(f.isDone());
        f.update(200);
        assertTrue(f.isDone());
        assertEquals(new Point2D.Float(0, 32), f.getCurrentPoint());
    }
}
