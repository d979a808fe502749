package com.melsalia;

import static org.junit.jupiter.api.Assertions.*;

import com.melsalia.entity.*;
import com.melsalia.entity.powerups.*;
import com.melsalia.gui.PlayerOptions;
import com.melsalia.map.*;
import com.melsalia.modes.ClassicMode;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * A local match on the shipped meadow map with a human (red) and a bot. Each test
 * starts it with GameLogic.start as the map chooser does, with no settings.cfg, stops the two game
 * loops at once and then steps the game itself, so every run is the same.
 */
class MatchTest {

    private static final int[] KEYS = Utility.getDefaultConfig().getPlayerOneControls().getAllAsArray();
    private byte[] savedSettings;
    private Player human, bot;

    @BeforeEach
    void startWithoutSettings() throws Exception {
        savedSettings = Scene.DATA.exists() ? Files.readAllBytes(Scene.DATA.toPath()) : null;
        Scene.DATA.delete();
        MapScene.w = new JFrame();
        MapScene.fs = new JFrame();
        GameLogic.random = new Random(7);
        GameLogic.paused = true; // the two loops only idle until they see running turn false
        GameLogic.start("meadow", false, "Default", new ClassicMode(2), new PlayerOptions[] {
                new PlayerOptions(0, "Human", "0smw", Team.RED, -1), new PlayerOptions(1, "Bot", "1smw", Team.BLUE, -1),
                new PlayerOptions(2, "None", "0smw", Team.YELLOW, -1), new PlayerOptions(3, "None", "0smw", Team.BLUE, -1)});
        GameLogic.running = false;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("collision thread") || t.getName().equals("update thread"))
                t.join();
        GameLogic.paused = false;
        human = GameLogic.playerOne;
        bot = GameLogic.playerTwo;
    }

    @AfterEach
    void endAndRestoreSettings() throws Exception {
        GameLogic.cleanup();
        if (savedSettings != null)
            Files.write(Scene.DATA.toPath(), savedSettings);
        else
            Scene.DATA.delete();
    }

    /** One pass of the collision loop over the live players and one 16 ms update, until done (at most 400 passes). */
    private static void stepUntil(BooleanSupplier done) {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            for (Player p : GameLogic.getActivePlayers())
                p.collisionLogic();
            GameLogic.update(16);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++)
            Thread.sleep(20);
        assertTrue(done.getAsBoolean());
    }

    private static void place(Entity e, float x, float y) {
        e.entityX = x;
        e.entityY = y;
        e.setLocation(Math.round(x) + (e instanceof Player ? 4 : 0), Math.round(y));
    }

    /** The item touches the player from the side, as the collision loop finds it. */
    private static void touch(Player p, PowerUp item) {
        place(item, p.entityX + 3, p.entityY);
        item.reactionLogic(List.of(p));
    }

    /** Rain drops that have left the map leave the eye candy's list, which stays small. */
    @Test
    void eyeCandyOffTheMapIsRemoved() throws Exception {
        GameLogic.currentMap.eyeCandyValues.put("rain", 1f);
        EyeCandy candy = new EyeCandy();
        for (int i = 0; i < 5000; i++)
            candy.update(16);
        java.lang.reflect.Field list = EyeCandy.class.getDeclaredField("eyeCandy");
        list.setAccessible(true);
        assertTrue(((List<?>) list.get(candy)).size() < 1000);
    }

    /** With no settings.cfg, so with the default keys: both spawn outside no-spawn zones, the bot gets its slot's team, the human lands and walks left across the edge. */
    @Test
    void playersSpawnLandAndWrapAroundTheEdge() {
        assertTrue(bot instanceof AI);
        assertEquals(Team.GREEN, bot.teamColor);
        for (Player p : List.of(human, bot))
            assertFalse(GameLogic.currentMap.spawnLocs[(int) p.entityX / 32][(int) p.entityY / 32]);
        stepUntil(human::isOnGround);

        place(human, 5, human.entityY);
        human.keyPressed(new KeyEvent(MapScene.w, KeyEvent.KEY_PRESSED, 0, 0, KEYS[Player.LEFT], KeyEvent.CHAR_UNDEFINED));
        stepUntil(() -> human.entityX > GameLogic.currentMap.MAP_WIDTH / 2);
    }

    /** 2000 respawns all land outside the no-spawn zones, on empty or fall-through cells. */
    @Test
    void respawnsAvoidNoSpawnZonesAndSolidCells() {
        for (int i = 0; i < 2000; i++) {
            human.spawn();
            int cx = (int) human.entityX / 32, cy = (int) human.entityY / 32;
            PhysicalTile t = GameLogic.usePTiles[cx][cy];
            assertFalse(GameLogic.currentMap.spawnLocs[cx][cy]);
            assertTrue(t == null || List.of(TileType.NONE, TileType.FALLTHROUGH, TileType.FALLTHROUGH_SLIPPERY).contains(t.type));
        }
    }

    /** 1-, 2- and 3-Ups add their lives; a clock goes to the reserve, and the reserve key uses it after a second, a second time too. */
    @Test
    void lifeMushroomsAndTheReserveUsedTwice() throws Exception {
        int lives = human.getScore();
        for (PowerUp up : List.of(new OneUp(0, 0), new TwoUp(0, 0), new ThreeUp(0, 0)))
            touch(human, up);
        assertEquals(lives + 6, human.getScore());

        for (PowerUp clock : List.of(new SlowdownClock(0, 0), new SpeedupClock(0, 0))) {
            double speed = clock instanceof SlowdownClock ? SlowdownClock.SLOW_SPEED : SpeedupClock.FAST_SPEED;
            touch(human, clock);
            human.keyPressed(new KeyEvent(MapScene.w, KeyEvent.KEY_PRESSED, 0, 0, KEYS[Player.USE_RESERVE], KeyEvent.CHAR_UNDEFINED));
            human.update(16);
            await(() -> GameLogic.speedMultiplier == speed);
        }
    }

    /** A mod block kills every airborne enemy and a POW block every grounded one; the user's team is spared. */
    @Test
    void modAndPowBlocksKillEveryEnemy() {
        for (PowerUp block : List.of(new ModBlock(0, 0, Team.RED), new PowBlock(0, 0, Team.RED))) {
            bot.spawn();
            List<Entity> items = List.of(new OneUp(64, 64), new TwoUp(128, 64), new ThreeUp(192, 64));
            items.forEach(GameLogic::addEntity);
            for (Entity e : GameLogic.entities.values())
                e.onGround = block instanceof PowBlock;
            ((DirectUsable) block).use();
            assertTrue(human.isAlive());
            assertFalse(bot.isAlive());
            items.forEach(e -> assertFalse(GameLogic.entities.containsValue(e)));
        }
    }

    /** A red BulletBill launches red bills into the map entity list; a bill spares a red player, kills a green one and leaves the list. */
    @Test
    void bulletBillsHitOnlyOtherTeams() throws Exception {
        new BulletBill(0, 0, Team.RED).use();
        await(() -> !GameLogic.mapEntities.isEmpty() && GameLogic.mapEntities.get(GameLogic.mapEntities.size() - 1) instanceof BulletBillEntity);
        Entity bill = GameLogic.mapEntities.get(GameLogic.mapEntities.size() - 1);
        assertEquals(Team.RED, bill.teamColor);
        assertFalse(GameLogic.entities.containsValue(bill));

        place(bill, human.entityX + 3, human.entityY);
        human.reactionLogic(List.of(bill));
        assertTrue(human.isAlive());
        place(bill, bot.entityX + 3, bot.entityY);
        bot.reactionLogic(List.of(bill));
        assertFalse(bot.isAlive());
        assertFalse(GameLogic.mapEntities.contains(bill));
    }

    /** Stomping the bot costs it a life; when its last life goes, the classic mode declares the victory. */
    @Test
    void stompCostsALifeAndTheLastOneWinsTheGame() {
        place(human, bot.entityX + 2, bot.entityY - 20);
        human.reactionLogic(GameLogic.entities.values());
        assertEquals(1, bot.getScore());
        assertFalse(bot.isAlive());
        assertFalse(GameLogic.gameWon);
        GameLogic.gamemode.reportKill(human, bot);
        assertTrue(GameLogic.gameWon);
    }

    /** A piranha plant's fireball is removed once it has left the map. */
    @Test
    void piranhaFireballGoesOnceOffTheMap() {
        Entity plant = GameLogic.mapEntities.stream().filter(e -> e instanceof PiranhaPlant).findFirst().get();
        Entity ball = new PiranhaPlant.PiranhaFireball(plant.entityX, 40, 1, -2, plant);
        ball.spawn();
        stepUntil(() -> !GameLogic.entities.containsValue(ball));
    }

    /** A player level with the edge of a one-row platform is checked against it without failing. */
    @Test
    void playerBesideAOneRowPlatformCollidesWithoutError() {
        Platform ledge = new Platform(3, 1);
        ledge.setLocation(320, 192);
        for (int x = 0; x < 3; x++)
            (ledge.pTiles[x][0] = new PhysicalTile(TileType.SOLID, PhysicalTile.DEFAULT)).translate(320 + x * 32, 192);
        GameLogic.currentMap.platforms.add(ledge);
        place(human, 320, 192);
        assertDoesNotThrow(human::collisionLogic);
    }
}
