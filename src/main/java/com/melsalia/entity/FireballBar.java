/*
 * A rotating fireball hazard that can be placed in the level editor: the bar draws nothing itself
 * and holds a list of BarFireball objects, each following a circle around a shared centre near the
 * bar's position. Speed, count and direction are the editable settings; each BarFireball reads
 * speed and dir from the enclosing bar when its PathFollower is built, so those fields must be set
 * before fireballs are created or repositioned. In the editor the fireballs only animate; in the
 * game they move along their paths and kill what they touch. The Swing controls built here write
 * straight back into the bar's fields.
 */
package com.melsalia.entity;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.PathFollower;
import com.melsalia.entity.projectiles.FireballProjectile;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FireballBar extends EditableEntity
{
	private static final long serialVersionUID = -6469575255453228687L;
	
	public static final int SPEED_MIN = 1;
	public static final int SPEED_MAX = 10;
	
	/**
	 * Transient and rebuilt by setNumFireballs, which both constructors and clone call.
	 */
	public transient ArrayList<BarFireball> fireballs;
	
	/**
	 * Read by each fireball only when its follower is built, so a change reaches existing
	 * fireballs once they are rebuilt or repositioned.
	 */
	private float speed;
	private int numFireballs;
	private Direction dir;
	
	private transient JSlider speedSlider;
	private transient JSpinner numFireballsSpinner;
	
	public FireballBar(float entityX, float entityY, boolean editorMode)
	{
		super("fireball", entityX, entityY, editorMode);
		speed = 5;
		numFireballs = 2;
		dir = Direction.CLOCKWISE;
		setNumFireballs(2);
	}

	public String getScriptCreateStatement()
	{
		return buildString(getClass().getSimpleName(),
										"(",
										java.lang.Float.toString(entityX),
										",",
										java.lang.Float.toString(entityY),
										",",
										Boolean.toString(editorMode),
										")");
	}
	
	/**
	 * iParams[0] is the fireball count, iParams[1] is 0 for clockwise and any other value for
	 * counter-clockwise, and dParams[0] is the speed; all are set before setNumFireballs so the
	 * new followers use them.
	 */
	public FireballBar(float entityX, float entityY, boolean editorMode, int[] iParams, float[] dParams)
	{
		super("fireball", entityX, entityY, editorMode);
		
		numFireballs = iParams[0];
		
		speed = dParams[0];
		
		dir = iParams[1] == 0 ? Direction.CLOCKWISE : Direction.COUNTER_CLOCKWISE;
		
		setNumFireballs(numFireballs);
	}

	protected void createSprites(String spriteFilename)
	{
		// The bar has no image of its own; only its fireballs are drawn.
		currentImage = null;
	}

	public void react(Interactive i, Direction direction)
	{
		
	}
	
	public void update(long timePassed)
	{
		super.update(timePassed);
		for(BarFireball b : fireballs)
		{
			// In the editor fireballs only animate in place; in the game each runs its full update
			// and moves along its circle.
			if(editorMode)
			{
				b.updateImage(timePassed);
			}
			else
			{
				b.update(timePassed);
			}
		}
	}

	protected void updateMovement(long timePassed)
	{
		// Same wrapping as other map entities, then the 32 px tile index is recomputed from the
		// wrapped position.
		x = (int)entityX;
		y = (int)entityY;
		
		if(entityX < 0)
		{
			entityX += GameLogic.currentMap.MAP_WIDTH;
		}
		else if(entityX > GameLogic.currentMap.MAP_WIDTH)
		{
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}

		if(entityY > GameLogic.currentMap.MAP_HEIGHT)
		{
			entityY = -32;
		}
		
		relX = (int)(entityX / 32);
		relY = (int)(entityY / 32);
	}
	
	protected void updateImage(long timePassed)
	{

	}
	
	public void drawToScreen(Graphics2D g2D, float xLoc, float yLoc)
	{
		for(BarFireball b : fireballs)
		{
			// The passed position is ignored; each fireball is drawn at its own map coordinates.
			b.drawToScreen(g2D, b.entityX, b.entityY);
		}
	}

	public void collisionLogic()
	{
		
	}
	
	protected JComponent[] setupComponents()
	{
		JComponent[] toReturn = new JComponent[4];
		
		// Orientation 0 is horizontal; the slider spans 1 to 10 and starts at the speed truncated
		// to an int.
		speedSlider = new JSlider(0, SPEED_MIN, SPEED_MAX, (int)speed);
		speedSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				JSlider source = (JSlider)e.getSource();
				speed = source.getValue();
			}
		});
		
		JLabel speedLabel = new JLabel("Speed");
		speedLabel.setAlignmentX(0.5f);
		
		JLabel numFireballsLabel = new JLabel("Number of Fireballs");
		
		SpinnerListModel numFireballsModel = new SpinnerListModel(new String[]{"2", "3", "4", "5", "6", "7", "8", "9"});
		// setValue throws if the current count is not one of these strings, so the count must be
		// between 2 and 9 when the panel is built.
		numFireballsModel.setValue(Integer.toString(fireballs.size()));
		numFireballsSpinner = new JSpinner(numFireballsModel);
		numFireballsSpinner.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				JSpinner source = (JSpinner)e.getSource();
				// Each spinner change discards the fireballs and builds a fresh set.
				setNumFireballs(Integer.parseInt((String)source.getValue()));
			}
		});
		
		toReturn[0] = speedLabel;
		toReturn[1] = speedSlider;
		toReturn[2] = numFireballsLabel;
		toReturn[3] = numFireballsSpinner;
		
		return toReturn;
	}
	
	protected JMenu[] getSettingsMenuOptions()
	{
		JMenu[] toReturn = new JMenu[1];
		
		JMenu menu = new JMenu("Direction");
		ButtonGroup group = new ButtonGroup();
		JRadioButtonMenuItem clockwiseButton = new JRadioButtonMenuItem("Clockwise");
		clockwiseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dir = Direction.CLOCKWISE;
					// Existing followers are reversed in place rather than rebuilt.
					for(BarFireball b : fireballs)
					{
						b.setPath(dir);
					}
				}
			});
		group.add(clockwiseButton);
		menu.add(clockwiseButton);
		
		JRadioButtonMenuItem counterClockwiseButton = new JRadioButtonMenuItem("Counter-Clockwise");
		counterClockwiseButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					dir = Direction.COUNTER_CLOCKWISE;
					for(BarFireball b : fireballs)
					{
						b.setPath(dir);
					}
				}
			});
		group.add(counterClockwiseButton);
		menu.add(counterClockwiseButton);
		
		// Preselects the radio item that matches the current direction.
		switch(dir)
		{
			case CLOCKWISE:
				clockwiseButton.setSelected(true);
				break;
			case COUNTER_CLOCKWISE:
				counterClockwiseButton.setSelected(true);
				break;
			default:
				break;
		}
		
		menu.validate();
		
		toReturn[0] = menu;
		
		return toReturn;
	}
	
	protected LayoutManager getLayout()
	{
		// Zero rows means as many as needed in two columns, so the components pair up as label
		// then control in array order.
		return new GridLayout(0, 2);
	}
	
	public void setNumFireballs(int numFireballs)
	{
		this.numFireballs = numFireballs;
		// A new list replaces the old one, so earlier fireball objects are dropped.
		fireballs = new ArrayList<BarFireball>(numFireballs);
		for(int i = 0; i < numFireballs; i++)
		{
			fireballs.add(new BarFireball(entityX, entityY));
		}
		setFireballsPosition();
	}
	
	private void setFireballsPosition()
	{
		for(int i = 0; i < numFireballs; i++)
		{
			// The index is the radius step, so fireball 0 sits at the centre and each next one
			// orbits 18 px further out.
			fireballs.get(i).setPathRadius(i);
		}
	}

	public void setLocation(float entityX, float entityY)
	{
		super.setLocation(entityX, entityY);
		// Paths are rebuilt after moving because each circle is computed from the bar's
		// coordinates.
		setFireballsPosition();
	}
	
	public void setRelLocation(int relX, int relY)
	{
		super.setRelLocation(relX, relY);
		setFireballsPosition();
	}
	
	public float getBarX()
	{
		return entityX;
	}
	
	public float getBarY()
	{
		return entityY;
	}
	
	public Object clone()
	{
		FireballBar f = new FireballBar(entityX, entityY, editorMode);
		f.x = Math.round(entityX);
		f.y = Math.round(entityY);
		f.speed = speed;
		f.dir = dir;
		// speed and dir are copied after construction, so setNumFireballs runs again to build
		// followers that use them instead of the defaults.
		f.setNumFireballs(numFireballs);
		return f;
	}
	
	public void iTileBumpTop()
	{ }
	
	/**
	 * An inner class reading the enclosing bar's position, speed, direction and map, so each one
	 * belongs to a bar.
	 */
	public class BarFireball extends FireballProjectile
	{
		private static final long serialVersionUID = -7020520706042935369L;
		
		public static final transient int SIDE = 18;
		
		private Ellipse2D.Float path;
		private PathFollower helper;
		
		public BarFireball(float x, float y)
		{
			super(x, y);
			// A provisional 18 px circle centred on the bar, replaced by setPathRadius right after
			// creation.
			path = new Ellipse2D.Float(getBarX() - (SIDE / 2), getBarY() - (SIDE / 2), SIDE, SIDE);
			resetPathFollower();
		}
		
		public void react(Interactive i, Direction direction)
		{
			// Kills any entity it touches, with no team check, and credits the kill to the
			// fireball itself.
			if(i instanceof Entity)
			{
				GameLogic.gamemode.reportKill(this, (Entity)i);
				((Entity)i).die();
			}
		}
		
		public void drawToScreen(Graphics2D g2D, float xPos, float yPos)
		{
			g2D.drawImage(getImage(), Math.round(xPos), Math.round(yPos), null);
			// Drawn a second time one map width to the left when near the right edge, as in
			// EditableEntity.
			if(Math.round(xPos) > FireballBar.this.map.MAP_WIDTH - 32)
			{
				drawToScreen(g2D, xPos - FireballBar.this.map.MAP_WIDTH, yPos);
			}
		}
		
		public void update(long timePassed)
		{
			super.update(timePassed);
			helper.update(timePassed);
		}
		
		public void updateMovement(long timePassed)
		{
			// Moves to the follower's current point on each movement step.
			setMapLocation(helper.getCurrentPoint());
		}
		
		public void setMapLocation(float entityX, float entityY)
		{
			this.entityX = entityX;
			this.entityY = entityY;
			x = (int)entityX;
			y = (int)entityY;

			// x and y take the unwrapped position before entityX is wrapped. A bar cloned while its
			// map is still being loaded has no map yet; GameLogic.start clones it again with one.
			if(FireballBar.this.map == null)
				return;
			if(this.entityX < 0)
			{
				this.entityX += FireballBar.this.map.MAP_WIDTH;
			}
			else if(this.entityX > FireballBar.this.map.MAP_WIDTH)
			{
				this.entityX -= FireballBar.this.map.MAP_WIDTH;
			}
		}
		
		private void setMapLocation(Point2D.Float point)
		{
			// Subtracts half the size so the fireball's centre, not its corner, sits on the path.
			setMapLocation(point.x - (width / 2), point.y - (height / 2));
		}
		
		// Circular path around the bar whose size grows with the given radius step
		public void setPathRadius(float radius)
		{
			// The centre stays at (barX + 18, barY + 18) for every step and the radius is radius *
			// 18; step 0 gives a zero-size path, and step 2 a circle of radius 36 whose box starts
			// at barX - 18.
			path = new Ellipse2D.Float(getBarX() + SIDE - (radius * SIDE), getBarY() + SIDE - (radius * SIDE), 2 * (radius * SIDE), 2 * (radius * SIDE));
			resetPathFollower();
		}
		
		public void setPath(Direction dir)
		{
			if(dir == Direction.CLOCKWISE)
			{
				// reverseAndReset is called only when the follower's reversed state disagrees with
				// the requested direction, so choosing the same direction twice does not flip it
				// back.
				if(helper.isReversed())
				{
					helper.reverseAndReset();
				}
			}
			else if(dir == Direction.COUNTER_CLOCKWISE)
			{
				if(!helper.isReversed())
				{
					helper.reverseAndReset();
				}
			}
		}
		
		public void resetPathFollower()
		{
			// Reversed means counter-clockwise; the fireball is moved at once to the new
			// follower's current point.
			helper = new PathFollower(path, FireballBar.this.dir == Direction.COUNTER_CLOCKWISE, FireballBar.this.speed);
			setMapLocation(helper.getCurrentPoint());
		}
		
		public void collisionLogic()
		{
			
		}
		
		public void iTileBumpTop()
		{ }
	}
}
