/*
 * Keeps a randomly chosen powerup visible inside the block and swaps it for another every
 * CHANGE_TIME. A player hitting the block from below spawns the current item and greys the block
 * out for MAX_DISABLE_TIME. Alone, the block picks and builds items itself. As a netplay server,
 * it stores only the chosen index, builds the item at hit time and broadcasts each choice. As a
 * netplay client, it picks nothing itself, and generateNetPowerup is how an item index is applied.
 * getImage draws the current item under the block sprite on every call.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.UnthreadedTimer;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.entity.Team;
import com.melsalia.entity.powerups.BobOmb;
import com.melsalia.entity.powerups.Bomb;
import com.melsalia.entity.powerups.Boomerang;
import com.melsalia.entity.powerups.BulletBill;
import com.melsalia.entity.powerups.Feather;
import com.melsalia.entity.powerups.FireFlower;
import com.melsalia.entity.powerups.FiveUp;
import com.melsalia.entity.powerups.Hammer;
import com.melsalia.entity.powerups.IceWand;
import com.melsalia.entity.powerups.Leaf;
import com.melsalia.entity.powerups.ModBlock;
import com.melsalia.entity.powerups.MysteryMushroom;
import com.melsalia.entity.powerups.OneUp;
import com.melsalia.entity.powerups.PWing;
import com.melsalia.entity.powerups.Podobo;
import com.melsalia.entity.powerups.PoisonMushroom;
import com.melsalia.entity.powerups.PowBlock;
import com.melsalia.entity.powerups.PowerUp;
import com.melsalia.entity.powerups.SlowdownClock;
import com.melsalia.entity.powerups.SpeedupClock;
import com.melsalia.entity.powerups.Starman;
import com.melsalia.entity.powerups.TanookiSuit;
import com.melsalia.entity.powerups.ThreeUp;
import com.melsalia.entity.powerups.TwoUp;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.InteractiveTile;
import com.melsalia.net.client.NetplayClient;
import com.melsalia.net.server.NetplayServer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Clear Item Block, can be hit to reveal random powerups
 */
public class ClearItemBlock extends InteractiveTile {

    private static final long serialVersionUID = 7559405879949232301L;

    /**
     * The item that spawns on the next hit. It stays null until setItemInside runs, which never
     * happens locally for a server or client instance.
     */
    public transient PowerUp itemInside;
    public transient BufferedImage itemInsideImage;

    /**
     * The interval given to itemSetDelayTimer, which picks a new item each time it ends.
     */
    public final transient long CHANGE_TIME = 300;
    /**
     * Set by a successful hit. While true, further hits spawn nothing, the item freezes and the
     * disabled sprite is drawn.
     */
    public transient boolean disabled;
    private final transient long MAX_DISABLE_TIME = 2000;

    private transient UnthreadedTimer itemSetDelayTimer;
    private transient UnthreadedTimer disableTimer;

    /**
     * The index last picked while running as a server. It is the only item state that is not
     * transient, and generatePowerup rebuilds the item from it.
     */
    private int serverPowerup;

    public ClearItemBlock() {
        super(Utility.getSubanimation(tileset, 0, 32, 32, 32), 0, 32);
        disabled = false;
        if(!LevelEditorScene.isRunning())
            cyclePowerups();
    }

    /**
     * The timers are transient, so they are built here rather than at their declarations. Each one
     * calls reset() in end(), so it repeats instead of firing once.
     */
    @Override
    protected void setupTimers() {
        super.setupTimers();

        itemSetDelayTimer = new UnthreadedTimer(CHANGE_TIME) {
            public void end() {
                cyclePowerups();
                reset();
            }
        };

        // Lifts the disabled state once MAX_DISABLE_TIME has run down. It only advances while
        // disabled, as driven by update.
        disableTimer = new UnthreadedTimer(MAX_DISABLE_TIME) {
            public void end() {
                disabled = false;
                reset();
            }
        };
    }

    /**
     * Applies an item index chosen elsewhere and spawns the item at once when spawn is true.
     */
    public void generateNetPowerup(int powerUp, boolean spawn) {
        setItemInside(powerUp);
        if(spawn)
            itemInside.spawn();
    }

    /**
     * Maps an index from 0 to 22 onto one powerup type. Any value outside that range matches no
     * case and leaves itemInside unchanged.
     */
    private void setItemInside(int powerUp) {
        // Places the item at the tile's grid cell in pixels plus the platform offset. For example,
        // mapRelX 5 with offset 0 gives x = 160.
        float mapPlaceX = mapRelX * 32 + platOffsetX;
        float mapPlaceY = mapRelY * 32 + platOffsetY;
        switch (powerUp) {
            case 0:
                itemInside = new BobOmb(mapPlaceX, mapPlaceY, Team.UNALLIED);
                break;
            case 1:
                itemInside = new Bomb(mapPlaceX, mapPlaceY);
                break;
            case 2:
                itemInside = new Boomerang(mapPlaceX, mapPlaceY);
                break;
            case 3:
                itemInside = new BulletBill(mapPlaceX, mapPlaceY, null);
                break;
            case 4:
                itemInside = new Feather(mapPlaceX, mapPlaceY);
                break;
            case 5:
                itemInside = new FireFlower(mapPlaceX, mapPlaceY, Team.UNALLIED);
                break;
            case 6:
                itemInside = new Hammer(mapPlaceX, mapPlaceY);
                break;
            case 7:
                itemInside = new IceWand(mapPlaceX, mapPlaceY);
                break;
            case 8:
                itemInside = new Leaf(mapPlaceX, mapPlaceY);
                break;
            case 9:
                itemInside = new ModBlock(mapPlaceX, mapPlaceY, Team.UNALLIED);
                break;
            case 10:
                itemInside = new MysteryMushroom(mapPlaceX, mapPlaceY);
                break;
            case 11:
                itemInside = new OneUp(mapPlaceX, mapPlaceY);
                break;
            case 12:
                itemInside = new Podobo(mapPlaceX, mapPlaceY, Team.UNALLIED);
                break;
            case 13:
                itemInside = new PoisonMushroom(mapPlaceX, mapPlaceY);
                break;
            case 14:
                itemInside = new PowBlock(mapPlaceX, mapPlaceY, Team.UNALLIED);
                break;
            case 15:
                itemInside = new PWing(mapPlaceX, mapPlaceY);
                break;
            case 16:
                itemInside = new SlowdownClock(mapPlaceX, mapPlaceY);
                break;
            case 17:
                itemInside = new SpeedupClock(mapPlaceX, mapPlaceY);
                break;
            case 18:
                itemInside = new Starman(mapPlaceX, mapPlaceY);
                break;
            case 19:
                itemInside = new TanookiSuit(mapPlaceX, mapPlaceY);
                break;
            case 20:
                itemInside = new ThreeUp(mapPlaceX, mapPlaceY);
                break;
            case 21:
                itemInside = new TwoUp(mapPlaceX, mapPlaceY);
                break;
            case 22:
                itemInside = new FiveUp(mapPlaceX, mapPlaceY);
                break;
        }
    }

    /**
     * Picks the next item to show. It does nothing in the level editor, and it leaves powerUp at
     * -1 when this instance is a netplay client.
     */
    public void cyclePowerups() {
        int powerUp = -1;

        if(LevelEditorScene.isRunning())
            return;

        if(!NetplayClient.running) {
            // nextDouble() lies in [0,1), so scaling by 23 and truncating gives 0 to 22, one per
            // case in setItemInside. For example, 0.5 gives 11.5, which becomes 11 (OneUp).
            powerUp = (int)(GameLogic.random.nextDouble()*23);
            // The server only records the index and does not build the item or update
            // itemInsideImage here. Without a server, the item is built at once so its image can
            // be shown.
            if(NetplayServer.running) {
                serverPowerup = powerUp;
            } else {
                setItemInside(powerUp);
                itemInsideImage = itemInside.currentImage;
            }
        }

        // The choice is broadcast with spawn=false, so receivers only show the new item.
        if(NetplayServer.running)
            NetplayServer.sendItemUpdate(this, powerUp, false);
    }

    /**
     * Spawns the item held in the block. A client returns without spawning, and a server first
     * rebuilds the item from serverPowerup.
     */
    public void generatePowerup() {
        if(NetplayClient.running)
            return;

        if(NetplayServer.running)
            setItemInside(serverPowerup);
        
        itemInside.spawn();
    }

    /**
     * The top-bump check runs first and on its own, so an entity standing on the block is notified
     * even while the block is disabled.
     */
    public void react(Interactive i, Direction direction) {
        if(i instanceof Entity && direction == Direction.DOWN && bumpedUp) {
            ((Entity)i).iTileBumpTop();
        }
        // The spawn happens before disabled is set. The flag then blocks repeat spawns until
        // disableTimer ends.
        if(!disabled && i instanceof Player && direction == Direction.UP) {
            reactBump(direction);
            generatePowerup();
            disabled = true;
        }
    }

    /**
     * Exactly one timer advances per frame: the disable countdown while disabled, or otherwise the
     * item's animation and the cycling timer. Cycling and item animation are skipped in the level
     * editor.
     */
    @Override
    public void update(long timePassed) {
        super.update(timePassed);
        
        if(disabled) {
            disableTimer.update(timePassed);
        } else if(!LevelEditorScene.isRunning()) {
            if (itemInside != null) {
                itemInside.update(timePassed);
                itemInsideImage = itemInside.getImage();
            }
            itemSetDelayTimer.update(timePassed);
        }
    }

    public Object clone() {
        return new ClearItemBlock();
    }

    /**
     * A disabled block always shows DISABLED_BLOCK, whatever item is held.
     */
    @Override
    public BufferedImage getImage() {
        if(disabled) {
            return DISABLED_BLOCK;
        }

        // A fresh 32x32 image with an alpha channel is built on every call. The item is drawn
        // first, so the block sprite layers over it.
        BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2D = image.createGraphics();
        g2D.drawImage(itemInsideImage, 0, 0, null);
        g2D.drawImage(super.getImage(), 0, 0, null);
        g2D.dispose();
        return image;
    }
}
