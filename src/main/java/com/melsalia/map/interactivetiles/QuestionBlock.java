/*
 * A question block that creates a random power-up when a player hits it from below or a shell hits
 * it from the side. After a hit it turns disabled for a fixed time. The item is chosen by index
 * from 0 to 22, placed at the block's position in the map, and the index is passed to the netplay
 * server. Netplay clients create no item locally and instead receive it through
 * generateNetPowerup. While the block is disabled, its image is the shared disabled-block picture,
 * and a timer advanced in update turns it back on.
 */
package com.melsalia.map.interactivetiles;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.UnthreadedTimer;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.entity.Shell;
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
import com.melsalia.map.InteractiveTile;
import com.melsalia.net.client.NetplayClient;
import com.melsalia.net.server.NetplayServer;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.image.BufferedImage;

public class QuestionBlock extends InteractiveTile {
	private static final long serialVersionUID = -7401924814577937264L;

	public transient PowerUp itemInside;

	/**
	 * This flag is true from a successful hit until the disable timer ends. While it is set, react
	 * ignores new hits and getImage shows the disabled picture.
	 */
	public transient boolean disabled;

	/**
	 * This is the timer length, in the same units as the timePassed values given to update.
	 */
	private final transient long MAX_DISABLE_TIME = 2000;
	private transient UnthreadedTimer disableTimer;

	public QuestionBlock() {
		super(Utility.getSubanimation(InteractiveTile.tileset, 32, 0, 32, 32), 32, 0);
		disabled = false;
	}

	protected void setupTimers() {
		super.setupTimers();
		// When the timer runs out, the block is enabled again and reset() is called.
		disableTimer = new UnthreadedTimer(MAX_DISABLE_TIME) {
			public void end() {
				QuestionBlock.this.disabled = false;
				reset();
			}
		};
	}

	/**
	 * This is the client-side path. The server picks the index, and here the same item is built
	 * and spawned without the sprout sound.
	 */
	public void generateNetPowerup(int powerUp) {
		setItemInside(powerUp);
		itemInside.spawn();
	}

	private void setItemInside(int powerUp) {
		// The block's grid cell times 32, plus the platform offset, gives the spawn position. For
		// example, mapRelX 5 with platOffsetX 0 gives x = 160.
		final float mapPlaceX = (float) (mapRelX * 32) + platOffsetX;
		final float mapPlaceY = (float) (mapRelY * 32) + platOffsetY;

		// An index outside 0 to 22 matches no case, and itemInside then keeps its previous value.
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

		// The chosen index is handed to the server update, whichever path chose it.
		NetplayServer.sendItemUpdate(this, powerUp, true);
	}

	private void generatePowerup() {
		// Clients receive their power-ups from the server
		if (NetplayClient.running) {
			return;
		}

		// nextDouble() is in [0, 1), so the product truncates to 0 through 22 with equal chances.
		// For example, 0.5 × 23 = 11.5 becomes 11, which is OneUp.
		setItemInside((int) (GameLogic.random.nextDouble() * 23));

		itemInside.spawn();
		SoundPlayer.playSound(Sound.SPROUT);
	}

	public void react(Interactive i, Direction direction) {
		if (i instanceof Entity) {
			// This top-bump check runs before the disabled check, so entities on a block that was
			// just bumped still feel it while the block is disabled.
			if (direction == Direction.DOWN && bumpedUp) {
				((Entity) i).iTileBumpTop();
			}
		}

		if (disabled) {
			return;
		}

		// The block is disabled after the hit even on a netplay client, where generatePowerup
		// returns without creating an item.
		if (direction == Direction.UP) {
			if (i instanceof Player) {
				reactBump(direction);
				generatePowerup();
				disabled = true;
			}
		} else if (direction == Direction.LEFT || direction == Direction.RIGHT) {
			// From the side, only a shell triggers the block. Players hitting it from the side are
			// ignored.
			if (i instanceof Shell) {
				reactBump(direction);
				generatePowerup();
				disabled = true;
			}
		}
	}

	public void update(long timePassed) {
		super.update(timePassed);
		// The timer only advances while the block is disabled, so the countdown covers only the
		// disabled time.
		if (disabled) {
			disableTimer.update(timePassed);
		}
	}

	/**
	 * The copy starts enabled, with no item inside and no map-relative coordinates set.
	 */
	public Object clone() {
		return new QuestionBlock();
	}

	public BufferedImage getImage() {
		return disabled ? InteractiveTile.DISABLED_BLOCK : super.getImage();
	}
}
