/*
 * A placeable shoe that comes in green or purple and animates in both facings. updateImage
 * advances the right- and left-facing animations of the chosen color together, so
 * drawOverlayToScreen can draw either facing at a given spot. comboMovementRule applies falling
 * and wrapping movement to the entity passed in. Color is set from the editor menu, from
 * setPurple, or from the script text of getScriptCreateStatement, which appends a setPurple() call
 * for purple shoes.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.Utility;

import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class KuriboShoe extends EditableEntity {
	private static final long serialVersionUID = 6530899747381387118L;
	
	public static final int GREEN = 0, PURPLE = 1;
	
	/**
	 * Selects which index (0 green, 1 purple) of sprites and spritesLeft is used.
	 */
	private KuriboShoeColor color;
	public boolean combo;
	
	public transient Animation[] sprites;
	public transient Animation[] spritesLeft;
	
	protected static enum KuriboShoeColor {
		GREEN, PURPLE;
	}
	
	public KuriboShoe(float entityX, float entityY, boolean editorMode) {
		super("greenkuriboshoe", entityX, entityY, editorMode);
		color = KuriboShoeColor.GREEN;
	}
	@Override
	public String getScriptCreateStatement() {
		return buildString(getClass().getSimpleName(), "(", entityX, ",", entityY, ",", editorMode, ")", isPurple() ? ".setPurple()" : "");
	}
	
	@Override
	protected void createSprites(String spriteFilename) {
		try {
			// Frames 0 and 1 are green and frames 2 and 3 purple, each cut at 32 by 32 from the
			// two sheets. Frames 4 to 7 are horizontal flips of 0 to 3 for the left-facing
			// animations, all at 120 ms per frame.
			BufferedImage[] preSprites = new BufferedImage[8];
			BufferedImage green = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/mapobjects/"+spriteFilename+".png"));
			BufferedImage purple = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/mapobjects/purplekuriboshoe.png"));
			
			preSprites[0] = green.getSubimage(0, 0, 32, 32);
			preSprites[1] = green.getSubimage(32, 0, 32, 32);
			preSprites[2] = purple.getSubimage(0, 0, 32, 32);
			preSprites[3] = purple.getSubimage(32, 0, 32, 32);
			for(int i = 0; i < 4; i++)
				preSprites[i+4] = Utility.getHorizontalFlippedCopy(preSprites[i]);
			
			sprites = new Animation[2];
			sprites[0] = new Animation(120, preSprites[0], preSprites[1]);
			sprites[1] = new Animation(120, preSprites[2], preSprites[3]);
			spritesLeft = new Animation[2];
			spritesLeft[0] = new Animation(120, preSprites[4], preSprites[5]);
			spritesLeft[1] = new Animation(120, preSprites[6], preSprites[7]);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Each call raises the user's vspeed to at least 3, adds 0.6 and caps it at 18, then moves by
	 * hspeed and vspeed: vspeed 0 becomes 3.6, and 17.8 becomes 18. A horizontal position past
	 * either edge wraps by MAP_WIDTH, so on a 640-wide map entityX -5 becomes 635.
	 */
	public void comboMovementRule(Entity user) {
		if(user.vspeed < 3)
			user.vspeed = 3;
		user.vspeed += 0.6f;
		if(user.vspeed > 18)
			user.vspeed = 18;
		user.entityX += user.hspeed;
		user.entityY += user.vspeed;
		user.x = Math.round(user.entityX);
		user.y = Math.round(user.entityY);
		
		if(user.entityX < 0)
			user.entityX += GameLogic.currentMap.MAP_WIDTH;
		else if(user.entityX >= GameLogic.currentMap.MAP_WIDTH)
			user.entityX -= GameLogic.currentMap.MAP_WIDTH;
	}
	
	@Override
	public void react(Interactive i, Direction direction) {}
	@Override
	protected void updateMovement(long timePassed) {}
	
	@Override
	protected void updateImage(long timePassed) {
		// Both facings advance together, so switching facing in drawOverlayToScreen keeps the same
		// frame timing.
		switch(color) {
			default:
			case GREEN: sprites[0].update(timePassed);
						spritesLeft[0].update(timePassed);
						currentImage = sprites[0].getImage();
						break;
			case PURPLE: sprites[1].update(timePassed);
						spritesLeft[1].update(timePassed);
						currentImage = sprites[1].getImage();
						break;
		}
	}
	
	/**
	 * Draws the current frame of the chosen color at the rounded position, right- or left-facing
	 * according to facingRight.
	 */
	public void drawOverlayToScreen(Graphics2D g2D, float xPos, float yPos, boolean facingRight) {
		switch(color) {
			default:
			case GREEN: g2D.drawImage((facingRight ? sprites[0] : spritesLeft[0]).getImage(), Math.round(xPos), Math.round(yPos), null); break;
			case PURPLE: g2D.drawImage((facingRight ? sprites[1] : spritesLeft[1]).getImage(), Math.round(xPos), Math.round(yPos), null); break;
		}
		
	}
	
	public boolean isPurple() {
		return color == KuriboShoeColor.PURPLE;
	}
	public void setPurple(boolean b)  {
		color = b ? KuriboShoeColor.PURPLE : KuriboShoeColor.GREEN;
	}
	
	@Override
	protected JComponent[] setupComponents() {
		return null;
	}
	@Override
	protected JMenu[] getSettingsMenuOptions() {
		JMenu[] toReturn = new JMenu[1];
		
		JMenu menu = new JMenu("Shoe Type");
		ButtonGroup group = new ButtonGroup();
		
		JRadioButtonMenuItem greenButton = new JRadioButtonMenuItem("Green");
		greenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				color = KuriboShoeColor.GREEN;
			}
		});
		group.add(greenButton);
		menu.add(greenButton);
		
		JRadioButtonMenuItem purpleButton = new JRadioButtonMenuItem("Purple");
		purpleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				color = KuriboShoeColor.PURPLE;
			}
		});
		group.add(purpleButton);
		menu.add(purpleButton);
		
		// Pre-selects the menu item for the current color.
		switch(color) {
			case GREEN: greenButton.setSelected(true); break;
			case PURPLE: purpleButton.setSelected(true); break;
		}
		
		menu.validate();
		
		toReturn[0] = menu;
		return toReturn;
	}
	@Override
	protected LayoutManager getLayout() {
		return null;
	}
	
	public Object clone() {
		// Builds a fresh shoe and copies position and color onto it.
		KuriboShoe k = new KuriboShoe(entityX, entityY, editorMode);
		k.x = Math.round(entityX);
		k.y = Math.round(entityY);
		k.color = color;
		return k;
	}
	@Override
	public void iTileBumpTop() {
		// Negative, the sign opposite to the falling speed that comboMovementRule builds up.
		vspeed = -3;
	}
	
	/**
	 * Chainable form, matching the call that getScriptCreateStatement writes for purple shoes.
	 */
	public KuriboShoe setPurple() {
		this.color = KuriboShoeColor.PURPLE;
		return this;
	}
}
