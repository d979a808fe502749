/*
 * Base for collectible items. It starts each item moving right at speed 2 and passes UNALLIED to
 * Entity, while setTeamColor is overridden to do nothing, so setTeam is the way to change the
 * team. getById and getIdByType map each concrete item to a byte id and back. After spawn an item
 * cannot react, and canBeUsed, canReact, iTileBumpTop and the extra network byte all follow that
 * flag. Movement here only follows a ridden platform, and subclasses add their own physics.
 */
package com.melsalia.entity.powerups;

import com.melsalia.Direction;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Parent class for power-ups. All power-ups inherit from this class.
 */
public abstract strictfp class PowerUp extends Entity implements Interactive, Cloneable {
    private static final long serialVersionUID = 9081646549759397113L;
    /**
     * The ids here, the cases in getById and the literals in getIdByType must all match, so a new
     * item needs an entry in all three.
     */
    public static final byte BOBOMB = 0,
            BOMB = 1,
            BOOMERANG = 2,
            BULLET_BILL = 3,
            FEATHER = 4,
            FIRE_FLOWER = 5,
            HAMMER = 6,
            ICE_WAND = 7,
            LEAF = 8,
            MOD_BLOCK = 9,
            MYSTERY_MUSHROOM = 10,
            ONE_UP = 11,
            PODOBO = 12,
            POISON_MUSHROOM = 13,
            POW_BLOCK = 14,
            P_WING = 15,
            SLOWDOWN_CLOCK = 16,
            SPEEDUP_CLOCK = 17,
            STARMAN = 18,
            TANOOKI_SUIT = 19,
            THREE_UP = 20,
            TWO_UP = 21;

    /**
     * One byte more than the base entity update, for the canReact flag.
     */
    protected final int NETWORK_BYTES = super.networkBytes + 1;

    protected Sound itemSound = null;
    /**
     * Transient per-instance step count, which PoisonMushroom uses to time its rise.
     */
    protected transient int counter;

    public PowerUp(String spriteFilename, float x, float y, Sound itemSound) {
        super(spriteFilename, x, y, Team.UNALLIED);
        // Subclasses such as Starman set vspeed after this call to change the starting motion.
        hspeed = 2;
        vspeed = 0;
        this.itemSound = itemSound;
    }

    /**
     * Does nothing, so a call to setTeamColor leaves the team as it is.
     */
    @Override
    protected void setTeamColor(Team teamColor) {
    }

    public void setTeam(Team teamColor) {
        this.teamColor = teamColor;
    }

    /**
     * Builds a new item at (0,0) for a byte id. teamColor reaches only the types whose
     * constructors take it (BobOmb, BulletBill, FireFlower, ModBlock, Podobo and PowBlock). For
     * example, getById(PODOBO, t) gives a Podobo with team t. An unknown id returns null, so
     * callers must check.
     */
    public static PowerUp getById(byte id, Team teamColor) {
        PowerUp selected;

        switch (id) {
            case BOBOMB:
                selected = new BobOmb(0, 0, teamColor);
                break;
            case BOMB:
                selected = new Bomb(0, 0);
                break;
            case BOOMERANG:
                selected = new Boomerang(0, 0);
                break;
            case BULLET_BILL:
                selected = new BulletBill(0, 0, teamColor);
                break;
            case FEATHER:
                selected = new Feather(0, 0);
                break;
            case FIRE_FLOWER:
                selected = new FireFlower(0, 0, teamColor);
                break;
            case HAMMER:
                selected = new Hammer(0, 0);
                break;
            case ICE_WAND:
                selected = new IceWand(0, 0);
                break;
            case LEAF:
                selected = new Leaf(0, 0);
                break;
            case MOD_BLOCK:
                selected = new ModBlock(0, 0, teamColor);
                break;
            case MYSTERY_MUSHROOM:
                selected = new MysteryMushroom(0, 0);
                break;
            case ONE_UP:
                selected = new OneUp(0, 0);
                break;
            case PODOBO:
                selected = new Podobo(0, 0, teamColor);
                break;
            case POISON_MUSHROOM:
                selected = new PoisonMushroom(0, 0);
                break;
            case POW_BLOCK:
                selected = new PowBlock(0, 0, teamColor);
                break;
            case P_WING:
                selected = new PWing(0, 0);
                break;
            case SLOWDOWN_CLOCK:
                selected = new SlowdownClock(0, 0);
                break;
            case SPEEDUP_CLOCK:
                selected = new SpeedupClock(0, 0);
                break;
            case STARMAN:
                selected = new Starman(0, 0);
                break;
            case TANOOKI_SUIT:
                selected = new TanookiSuit(0, 0);
                break;
            case THREE_UP:
                selected = new ThreeUp(0, 0);
                break;
            case TWO_UP:
                selected = new TwoUp(0, 0);
                break;
            default:
                selected = null;
        }

        return selected;
    }

    /**
     * Inverse of getById, testing instanceof in id order, so getIdByType(getById(14, t)) is 14.
     * Null or an unlisted type gives -1. A subclass of a listed type gets the id of the first
     * check it matches.
     */
    public static byte getIdByType(PowerUp powerUp) {
        if (powerUp instanceof BobOmb)
            return 0;
        if (powerUp instanceof Bomb)
            return 1;
        if (powerUp instanceof Boomerang)
            return 2;
        if (powerUp instanceof BulletBill)
            return 3;
        if (powerUp instanceof Feather)
            return 4;
        if (powerUp instanceof FireFlower)
            return 5;
        if (powerUp instanceof Hammer)
            return 6;
        if (powerUp instanceof IceWand)
            return 7;
        if (powerUp instanceof Leaf)
            return 8;
        if (powerUp instanceof ModBlock)
            return 9;
        if (powerUp instanceof MysteryMushroom)
            return 10;
        if (powerUp instanceof OneUp)
            return 11;
        if (powerUp instanceof Podobo)
            return 12;
        if (powerUp instanceof PoisonMushroom)
            return 13;
        if (powerUp instanceof PowBlock)
            return 14;
        if (powerUp instanceof PWing)
            return 15;
        if (powerUp instanceof SlowdownClock)
            return 16;
        if (powerUp instanceof SpeedupClock)
            return 17;
        if (powerUp instanceof Starman)
            return 18;
        if (powerUp instanceof TanookiSuit)
            return 19;
        if (powerUp instanceof ThreeUp)
            return 20;
        if (powerUp instanceof TwoUp)
            return 21;
        return -1;
    }

    @Override
    protected void createSprites(String spriteFilename) {
        try {
            // Loads one still image from the active texture pack. On IOException the error is
            // printed and currentImage keeps its previous value.
            currentImage = ImageIO.read(new File("res/gfx/packs/" + MapScene.texturePackName + "/powerups/"
                    + spriteFilename + ".png"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void react(Interactive i, Direction direction) { }

    @Override
    protected void updateMovement(long timePassed) {
        // Each update adds the platform's speeds to the position and refreshes the integer
        // coordinates. Without a platform the item does not move here.
        if (ridingPlatform != null) {
            entityX += ridingPlatform.hspeed;
            entityY += ridingPlatform.vspeed;

            x = (int)entityX;
            y = (int)entityY;
        }
    }

    @Override
    protected void updateImage(long timePassed) { }

    @Override
    public void spawn() {
        // canReact and spawning are cleared after super.spawn(), whatever the base spawn set, so
        // the item stays unusable until canReact is set again.
        super.spawn();
        canReact = false;
        spawning = 0;
    }

    public boolean canBeUsed() {
        return canReact;
    }

    @Override
    public byte[] prepareNetworkUpdate() {
        byte[] baseData = super.prepareNetworkUpdate();
        // Fixed 23-byte buffer: the base data fills the front and byte 22 holds 0 when the item
        // can react, else 255, stored as -1. Base data longer than 23 bytes makes arraycopy throw.
        byte[] updateData = new byte[22 + 1];
        System.arraycopy(baseData, 0, updateData, 0, baseData.length);
        updateData[18 + 4] = (byte)(canReact ? 0 : 255);

        return updateData;
    }

    @Override
    public void getNetworkUpdate(float x, float y, float h, float v, byte[] extra) {
        super.getNetworkUpdate(x, y, h, v, extra);
        // Expects extra to use prepareNetworkUpdate's layout. Any value but 0 at byte 22 counts as
        // not ready.
        canReact = extra[18 + 4] == 0;
    }

    @Override
    public abstract String toString();

    @Override
    public abstract Object clone();

    /**
     * Items built with a null sound, such as PoisonMushroom, stay silent.
     */
    public void playItemGetSound() {
        if (itemSound != null)
            SoundPlayer.playSound(itemSound);
    }

    @Override
    public void iTileBumpTop() {
        // A bump from below pops a ready item upward at speed 3, and an item that cannot yet react
        // is left alone.
        if (canReact)
            vspeed = -3.0f;
    }

    public boolean canReact() {
        return canReact;
    }
}
