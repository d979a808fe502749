/*
 * Places a level-editor centerpiece that owns a list of Disc entities, each moved around a
 * circular path centered on the centerpiece and killing most entities it touches. The path is an
 * Ellipse2D whose diameter is radius*32 and whose corner sits radius*16 up and left of the
 * centerpiece's center. Whenever the radius, location or disc count changes, the path is rebuilt
 * and each disc gets a new PathFollower spaced i/numDiscs around it. Each Disc reads path, dir and
 * speed from its enclosing Rotodisc, so those must be set before discs are created or reset.
 */
package com.melsalia.entity;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.PathFollower;
import com.melsalia.leveleditor.LevelEditorScene;
import com.melsalia.map.Map;

import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.imageio.ImageIO;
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

public class Rotodisc extends EditableEntity {

	private static final long serialVersionUID = -3547680656665948331L;

	// Constants
	public static final transient int SPEED_MIN=0, SPEED_MAX=10;
	/**
	 * The radius is in 32-pixel tiles, so at RADIUS_MAX the path is 20*32 = 640 pixels across.
	 */
	public static final transient int RADIUS_MIN=0, RADIUS_MAX=20;

	// Fields
	public transient ArrayList<Disc> discs;
	/**
	 * speed is passed to each disc's PathFollower; radius is in tiles and is multiplied by 32 for
	 * the path size.
	 */
	private float speed, radius;
	/**
	 * Kept equal to discs.size() by setNumDiscs.
	 */
	private int numDiscs;
	/**
	 * Left null by the parameter constructor; follower setup then goes clockwise, since only
	 * COUNTER_CLOCKWISE is checked.
	 */
	private Direction dir;

	// GUI Fields
	private transient JSlider speedSlider;
	private transient JSlider radiusSlider;
	private transient JSpinner numDiscSpinner;

	/**
	 * The Path that the rotodisc's centerpiece follows.
	 */
	public Ellipse2D.Float path;

	public Rotodisc(float x,float y,boolean editorMode){
		super("rotodisc",x,y, editorMode);

		this.radius = 5f;
		this.speed = 5f;
		this.dir = Direction.CLOCKWISE;

		// Example: radius 5 gives a 160-pixel circle whose top-left is 80 pixels up and left of
		// the sprite's center.
		this.path = new Ellipse2D.Float(x+width/2-radius*32/2,y+height/2-radius*32/2,radius*32,radius*32);

		// Must come last: each new Disc builds its follower from the path, dir and speed set
		// above.
		setNumDiscs(1);
	}
	
				/**
				 * Only position and editor mode are written, so a recreated rotodisc starts with
				 * the default radius, speed and direction and one disc.
				 */
				@Override
				public strictfp String getScriptCreateStatement() {
					return buildString(this.getClass().getSimpleName(), "(", 
							entityX, ",",
							entityY, ",",
							editorMode, ")"); 
				}

	/**
	 * Takes the radius from dParams[2] and the disc count from iParams[0]; dir is not set here.
	 */
	public Rotodisc(float x, float y,boolean editorMode, int[] iParams, float[] dParams){
		super("rotodisc",x,y, editorMode);

		this.radius = dParams[2];
		this.speed = 5f;

		this.path = new Ellipse2D.Float(x+width/2-radius*32/2,y+height/2-radius*32/2,radius*32,radius*32);
		setNumDiscs(iParams[0]);
	}

	@Override
	protected strictfp void createSprites(String spriteFilename) {
		try{
			// The centerpiece image comes from the editor folder, not from the texture pack.
			currentImage = ImageIO.read(new File("res/gfx/leveleditor/centerrotation.png"));

		}catch(IOException f){
			f.printStackTrace();
		}	
	}

	@Override
	public strictfp void react(Interactive i, Direction direction) {
		//Do nothing
	}

	@Override
	public strictfp void update(long timePassed){
		super.update(timePassed);

		// In editor mode the discs only animate in place; in play they also move along their
		// followers.
		for(Disc d:discs){
			if(editorMode) d.updateImage(timePassed);
			else d.update(timePassed);
		}
	}

	@Override
	protected  strictfp void updateMovement(long timePassed){
		// x and y take the position before wrapping, so a wrap shows up one tick later.
		x = (int) entityX;
		y = (int) entityY;

		if(entityX < 0){
			// Rotodiscs respawn at the other side of the map if they go out of bounds.
			entityX += GameLogic.currentMap.MAP_WIDTH;
		}else if(entityX > GameLogic.currentMap.MAP_WIDTH){
			entityX -= GameLogic.currentMap.MAP_WIDTH;
		}

		// Falling below the map puts the centerpiece one tile above the top.
		if(entityY > GameLogic.currentMap.MAP_HEIGHT){
			entityY = -32f;
		}

		// Tile coordinates: an entityX of 100 gives a relX of 3.
		this.relX = (int)(entityX/32);
		this.relY = (int)(entityY/32);
	}

	@Override
	protected  strictfp void updateImage(long timePassed){

	}

	@Override
	public strictfp void collisionLogic() {
		//do nothing
	}

	@Override 
	public strictfp void drawToScreen(Graphics2D g2D, float xLoc, float yLoc){
		// Only the discs are drawn, each at its own position; xLoc and yLoc are not used.
		for(Disc d:discs)
			d.drawToScreen(g2D, d.entityX, d.entityY);
	}

	@Override
	protected strictfp JComponent[] setupComponents() {
		// Filled as label/control pairs, so the two-column grid from getLayout puts each label
		// beside its control.
		JComponent[] toReturn =  new JComponent[6];

		speedSlider = new JSlider(JSlider.HORIZONTAL,
				SPEED_MIN, SPEED_MAX, (int)speed);

		speedSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider)e.getSource();
				// Only the field changes; the discs keep their current followers until
				// setDiscsPosition or setNumDiscs rebuilds them.
				speed = source.getValue();
			}

		});

		JLabel speedLabel = new JLabel("Speed");
		speedLabel.setAlignmentX(JSlider.CENTER_ALIGNMENT);

		radiusSlider = new JSlider(JSlider.HORIZONTAL, RADIUS_MIN, RADIUS_MAX,
				(int)radius);

		radiusSlider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSlider source = (JSlider)e.getSource();
				radius = source.getValue();

				// Rebuilds the path around the centerpiece's center, then respaces every disc on
				// the new circle.
				path.height = radius*32;
				path.width = radius*32;
				path.x = entityX + width/2 - radius*16;
				path.y = entityY + height/2 - radius*16;

				setDiscsPosition();
			}

		});

		JLabel radiusLabel = new JLabel("Radius");
		radiusLabel.setAlignmentX(JSlider.CENTER_ALIGNMENT);

		JLabel numDiscLabel = new JLabel("Number of Discs");
		// Counts are offered as the strings 1 to 9 and parsed back to an int in the listener.
		SpinnerListModel numDiscModel = new SpinnerListModel(new String[]{"1","2","3","4","5","6","7","8","9"});
		numDiscModel.setValue(Integer.toString(numDiscs));

		numDiscSpinner = new JSpinner(numDiscModel);

		numDiscSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				JSpinner source = (JSpinner)e.getSource();

				// Rebuilds the whole disc list, so every disc restarts at its evenly spaced start
				// point.
				setNumDiscs(Integer.parseInt((String)source.getValue()));
			}
		});

		toReturn[0] = speedLabel;
		toReturn[1] = speedSlider;
		toReturn[2] = radiusLabel;
		toReturn[3] = radiusSlider;
		toReturn[4] = numDiscLabel;
		toReturn[5] = numDiscSpinner;

		return toReturn;
	}

	private strictfp void setNumDiscs(int numDiscs){
		this.numDiscs = numDiscs;
		// The list is replaced, not added to. Start times are i/numDiscs, so three discs start at
		// 0, 1/3 and 2/3.
		discs = new ArrayList<Disc>(numDiscs);

		for(int i=0; i<numDiscs; i++){
			discs.add(new Disc(entityX,entityY,(float)i/(float)numDiscs));
		}
	}

	/**
	 * Keeps the existing Disc objects and gives each a fresh follower at its even start point,
	 * picking up the current path, dir and speed.
	 */
	public strictfp void setDiscsPosition(){
		for(int i=0; i<numDiscs; i++){
			discs.get(i).resetPathFollower((float)i/(float)numDiscs);
		}
	}

	@Override
	public strictfp void setLocation(float x, float y){
		super.setLocation(x,y);

		// Recenters the path on the new position before the discs are respaced.
		path.x = x + width/2 - radius*16;
		path.y = y + height/2 - radius*16;

		setDiscsPosition();
	}

	@Override
	public strictfp void setRelLocation(int x, int y){
		super.setRelLocation(x, y);

		// Uses entityX and entityY as set by the parent call.
		path.x = entityX + width/2 - radius*16;
		path.y = entityY + height/2 - radius*16;

		setDiscsPosition();
	}

	@Override
	protected strictfp JMenu[] getSettingsMenuOptions() {
		JMenu[] toReturn = new JMenu[1];

		JMenu menu = new JMenu("Direction");

		ButtonGroup group = new ButtonGroup();

		JRadioButtonMenuItem clockwiseButton = new JRadioButtonMenuItem("Clockwise");
		clockwiseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// dir is read by each disc when its follower is next rebuilt.
				dir = Direction.CLOCKWISE;

				for(Disc d: discs){
					d.setPath(dir);
				}
			}
		});

		group.add(clockwiseButton);
		menu.add(clockwiseButton);

		JRadioButtonMenuItem counterClockwiseButton = new JRadioButtonMenuItem("Counter-Clockwise");
		// Sets a default before the switch below, which would throw on a null enum.
		if(this.dir == null) this.dir = Direction.CLOCKWISE;
		counterClockwiseButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				dir = Direction.COUNTER_CLOCKWISE;

				for(Disc d: discs){
					d.setPath(dir);
				}
			}
		});

		group.add(counterClockwiseButton);
		menu.add(counterClockwiseButton);

		// Selects the radio button that matches the current direction.
		switch(dir){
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

	@Override
	protected strictfp LayoutManager getLayout() {
		// Two columns with as many rows as needed, to hold the label/control pairs.
		return new GridLayout(0,2);
	}

	@Override
	public strictfp Object clone(){
		// The new rotodisc first builds one default disc. The fields and path are then copied, and
		// setNumDiscs runs last so the new discs use them.
		Rotodisc r = new Rotodisc(entityX,entityY, this.editorMode);
		r.x = Math.round(entityX);
		r.y = Math.round(entityY);

		r.speed = this.speed;
		r.dir = this.dir;
		r.radius = this.radius;
		r.path = new Ellipse2D.Float(entityX + width/2-radius*32/2, entityY +height/2-radius*32/2, radius*32, radius*32);

		r.setNumDiscs(numDiscs);

		return r;
	}

	public strictfp float getRotodiscX(){
		return entityX;
	}

	public strictfp float getRotodiscY(){
		return entityY;
	}

	public strictfp int getNumDiscs(){
		return numDiscs;
	}

	public strictfp float getRadius(){
		return radius;
	}

	@Override
	public strictfp void iTileBumpTop() {

	}
	
	/**
	 * One rotating hazard. As an inner class it reads its Rotodisc's path, dir and speed each time
	 * its follower is reset.
	 */
	public strictfp class Disc extends Entity{
		private static final long serialVersionUID = 8196616512867664483L;

		private transient Animation anim;
		private PathFollower helper;

		public Disc(float x, float y, double startTime) {
			super("rotodisc",x,y, Team.UNALLIED);

			resetPathFollower(startTime);
		}
		
				@Override
				public String getScriptCreateStatement() {
					// Discs are rebuilt by their Rotodisc, so none is written to the script.
					return "null";
				}

		@Override
		public void react(Interactive i, Direction direction) {
			// Ignores non-entities, rotodiscs and other discs. Any other entity is killed with no
			// team or invincibility check, and the disc is credited as the killer.
			if(!(i instanceof Entity) || (i instanceof Entity && ((Entity)i) instanceof Rotodisc) || (i instanceof Entity && ((Entity)i) instanceof Disc))
				return;
			
			GameLogic.gamemode.reportKill(this, (Entity)i);
			((Entity) i).die();
		}
		
		@Override
		protected void createSprites(String spriteFilename) {
			try{
				BufferedImage sheet = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/hazards/"+spriteFilename+".png"));

				// One 32x32 frame per 32 pixels of sheet width; a 128-pixel sheet gives four
				// frames, played with an Animation delay of 90.
				BufferedImage[] sprites = new BufferedImage[sheet.getWidth()/32];

				for(int i=0; i<sprites.length; i++){
					sprites[i] = sheet.getSubimage(i*32, 0, 32, 32);
				}

				anim = new Animation(90, sprites);
				currentImage = anim.getImage();

			}catch(Exception e){
				e.printStackTrace();
			}
		}

		@Override
		public void collisionLogic() {

		}

		@Override
		public void iTileBumpTop() {

		}

		@Override
		protected void setTeamColor(Team teamColor) {}

		@Override
		public void update(long timePassed) {
			super.update(timePassed);

			// Advances the follower along the path.
			helper.update(timePassed);
		}

		@Override
		protected void updateMovement(long timePassed) {
			// Moves the disc to the follower's current point.
			setMapLocation(helper.getCurrentPoint());
		}

		@Override
		protected void updateImage(long timePassed) {
			anim.update(timePassed);

			currentImage = anim.getImage();
		}
		
		private void setMapLocation(Point2D.Float point){
			// Centers the disc on the path point instead of using the point as its corner.
			entityX = point.x-width/2;
			entityY = point.y-height/2;

			// The editor's map is used while the editor runs; with no map, the position is not
			// wrapped.
			Map map = LevelEditorScene.isRunning()?LevelEditorScene.map:GameLogic.currentMap;
			// x and y take the position before wrapping.
			x = (int) entityX;
			y = (int) entityY;


			if(map != null){
				if(entityX < 0){
					entityX += map.MAP_WIDTH;
				}
				else if(entityX > map.MAP_WIDTH){
					entityX -= map.MAP_WIDTH;
				}
			}
		}

		public void setPath(Direction dir){
		}

		public void resetPathFollower(double startTime){
			// Only COUNTER_CLOCKWISE reverses travel, so CLOCKWISE and null both go clockwise.
			// startTime comes from i/numDiscs in the callers, which spaces the discs evenly.
			helper = new PathFollower(Rotodisc.this.path, Rotodisc.this.dir == Direction.COUNTER_CLOCKWISE, Rotodisc.this.speed, startTime);
			// Places the disc at once, without waiting for the next movement update.
			setMapLocation(helper.getCurrentPoint());
		}
	}

}
