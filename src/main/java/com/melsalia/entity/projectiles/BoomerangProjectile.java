package com.melsalia.entity.projectiles;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.PathFollower;
import com.melsalia.SpriteColorModel;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.sound.Sound;
import com.melsalia.sound.SoundPlayer;

import java.awt.Color;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A boomerang thrown by an entity that flies out and comes back to its owner.
 * The way it moves is chosen with
 * {@link BoomerangProjectile.BoomerangMotion}.
 */
public class BoomerangProjectile extends Projectile
{
    private static final long serialVersionUID = 2971519486776848305L;
    
    /**
     * The amount of time a boomerang lives before despawning on its own.
     */
    public static final long LIFE_TIME = 5000;
    /**
     * The Runnable that starts the boomerang's return to its owner.
     */
    public Runnable zelda;
    /**
     * The Runnable that is called at LIFE_TIME to despawn the boomerang.
     */
    public Runnable life;
    
    /**
     * The motion of any boomerang spawned.
     */
    public static BoomerangMotion motion = BoomerangMotion.ZELDA;
    /**
     * Stores animation data for this boomerang in both directions.
     */
    private transient Animation leftAnim, rightAnim;
    /**
     * Determines whether this boomerang is returning to its owner or going out
     * from them still.
     */
    private boolean returningToPlayer;
    
/*
MOTION-SPECIFIC VARIABLES
 */
    /**
     * The ellipse for the SMB3 boomerang path.
     */
    public Ellipse2D.Float pathSMB3;
    /**
    * Helper for SMB3 motion.
    */
    public PathFollower helper;
    /**
     * The amount of time that the boomerang goes straight before returning to
     * its owner.
     */
    public static final long ZELDA_TIME = 1000;
    

    /**
     * Constructor setting up the boomerang projectile.
     *
     * @param x
     * @param y
     * @param owner
     */
    public BoomerangProjectile( float x, float y, Entity owner )
    {
        // This constructor does not set hspeed, and its sign gives the throw direction. vspeed
        // starts at 0 so the outgoing flight is level.
        super("boomerang", x, y, owner);
        vspeed = 0f;
        
        /*
        ZELDA Mode
        - Creates a Runnable which ends the "flat" part of the flight, where
        the boomerang travels straight (not returning to its player).
        */
        returningToPlayer = false;
        // motion is static, so only boomerangs built while it is ZELDA get a zelda Runnable.
        // updateMovement reads the current value of motion for every live boomerang.
        if ( motion == BoomerangMotion.ZELDA )
        {
            // Forces hspeed positive and makes vspeed equal to it; the ZELDA branch then steps
            // each axis toward the owner by that amount. For example, hspeed -6 becomes 6 on both
            // axes, a diagonal 6 px step per update.
            zelda = new Runnable() { public void run() {
            // Positive hspeed; the direction is worked out while returning.
            hspeed = Math.abs(hspeed);
            // Set vspeed for diagonal movements to own
            vspeed = hspeed;
            returningToPlayer = true; }};
        }
        // Creates a Runnable to remove the boomerang after time until it despawns
        life = new Runnable() { @Override public void run() { die(); }};

        // Adds delayed Runnable for any and all motions
        GameLogic.startDelayedAction(LIFE_TIME, life);
    }

    /**
     * Returns the parsable String representation of this Entity. See:
     * {@link Entity#getScriptCreateStatement()}
     */
    @Override public String getScriptCreateStatement()
    {
        // The statement looks the owner up by entityID, so owner must be non-null here.
        return buildString(this.getClass().getSimpleName(),
                    "(",entityX,",",entityY,",","entities.get(",
                    owner.entityID,"))");
    }
    
    /**
     * Loads the spritesheet referenced with spriteFilename. The projectile must
     * be flippable for the return journey.
     * @param spriteFilename
     */
    @Override
    protected void createSprites( String spriteFilename )
    {
        try
        {
            // The sheet must hold four 32x32 frames in a row, at least 128 px wide. Any failure is
            // only printed and leaves leftAnim and rightAnim unset.
            BufferedImage spritesheet = ImageIO.read(new File(
                    "res/gfx/packs/"+MapScene.texturePackName+"/projectiles/"+
                            spriteFilename+".png"));

            BufferedImage[] sprites = new BufferedImage[4];
            sprites[0] = spritesheet.getSubimage(0,0, 32,32);
            sprites[1] = spritesheet.getSubimage(32,0, 32,32);
            sprites[2] = spritesheet.getSubimage(64,0, 32,32);
            sprites[3] = spritesheet.getSubimage(96,0, 32,32);
            teamColors = new SpriteColorModel(teamColor.colors, Color.RED, sprites);

            rightAnim = new Animation(80, sprites);

            // Flipped frames keep the same order as the right-facing ones.
            BufferedImage spritesRev[] = new BufferedImage[sprites.length];
            for ( int i = 0; i < spritesRev.length; ++i )
            {
                spritesRev[i] = Utility.getHorizontalFlippedCopy(sprites[i]);
            }
            // Adding the mirrored frames lets teamColors recolour both directions, not just the
            // right-facing frames it was built with.
            teamColors.addSprites(spritesRev);

            leftAnim = new Animation(80, spritesRev);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Overridden react() to kill enemy entities and to despawn once it is
     * back with its owner.
     * @param i
     * @param direction
     */
    @Override
    public void react( Interactive i, Direction direction )
    {
        // Unlike Projectile.react, hitting an enemy reports no kill and does not remove the
        // boomerang, so it can pass through several enemies.
        if ( i instanceof Entity )
        {
            if ( ((Entity)i).teamColor != teamColor )
            {
                ((Entity)i).die();
            }
            else if ( (Entity)i == owner )
            {
                // Touching the owner on the way out is ignored. The life action is cleared before
                // die() so the timer does not fire later for a boomerang already caught.
                if ( returningToPlayer == true )
                {
                    // Clears life Runnable when caught by its owner.
                    GameLogic.removeDelayedAction(life);
                    die();
                }
            }
        }
    }

    @Override
    public void update( long timePassed )
    {
        super.update(timePassed);
        // In SMB3 mode helper must be set before the first update, and it is advanced every frame.
        if ( motion == BoomerangMotion.SMB3 )
        {helper.update(timePassed);}
    }

    /**
     * Implements movement logic for the boomerang throw, depending on the
     * current motion.
     * @param timePassed
     */
    @Override
    protected void updateMovement( long timePassed )
    {
        switch ( motion )
        {
            case FLAT:
                entityX += hspeed;
                x = (int)(entityX);
                y = (int)(entityY);

                // FLAT: the first time a side edge is crossed, the boomerang turns back. Crossing
                // an edge again on the way back removes it. There is no horizontal wrap in this
                // mode.
                if ( entityX < 0 || entityX > GameLogic.currentMap.MAP_WIDTH )
                {
                    if ( !returningToPlayer )
                    {
                        hspeed = -hspeed;
                        returningToPlayer = true;
                    }
                    else
                    {
                        // Despawn at the map edge on the way back.
                        GameLogic.removeDelayedAction(life);
                        die();
                    }
                }
                // Falling below the map puts it 32 px above the top, one frame height, so it
                // re-enters from off-screen.
                if ( entityY > GameLogic.currentMap.MAP_HEIGHT )
                {entityY = -32f;}
                break;
            case SMB3:
                // SMB3: follows helper until isDone(), then reverses hspeed and flies straight,
                // despawning at either side edge.
                if ( !returningToPlayer )
                {
                    if ( helper.isDone() )
                    {
                        returningToPlayer = true;
                        hspeed = -hspeed;
                    }
                    else
                    {
                        // helper points are treated as the sprite's centre.
                        setMapLocation(helper.getCurrentPoint());
                    }
                }
                else
                {
                    entityX += hspeed;
                    x = (int)(entityX);
                    y = (int)(entityY);
                    if ( entityX < 0 || entityX > GameLogic.currentMap.MAP_WIDTH )
                    {
                        GameLogic.removeDelayedAction(life);
                        die();
                    }
                    if ( entityY > GameLogic.currentMap.MAP_HEIGHT )
                    {entityY = -32f;}
                }
                break;
            case ZELDA:
                if ( !returningToPlayer )
                {
                    entityX += hspeed;
                }
                else
                {
                    // The owner is read every update, so the return path follows a moving owner.
                    // Each axis moves a full hspeed step until it lines up with the owner.
                    float targetX = owner.entityX;
                    float targetY = owner.entityY;
                    // Positive hspeed for proper directions. (Negative values
                    //  give a flipped diagonal direction)
                    hspeed = Math.abs(hspeed);
                    vspeed = hspeed;

                    if ( targetX > entityX )
                    {entityX += hspeed;}
                    else if ( targetX < entityX )
                    {entityX -= hspeed;
                    // Negative while moving left so updateImage shows leftAnim.
                    hspeed = -hspeed;}

                    if ( targetY > entityY )
                    {entityY += vspeed;}
                    else if ( targetY < entityY )
                    {entityY -= vspeed;}
                }
                x = (int)(entityX);
                y = (int)(entityY);

                // ZELDA wraps at the side edges instead of despawning, so only the owner's catch
                // or the life timer removes it.
                if ( entityX < 0 )
                {entityX += GameLogic.currentMap.MAP_WIDTH;
                }
                else if ( entityX > GameLogic.currentMap.MAP_WIDTH )
                {
                    entityX -= GameLogic.currentMap.MAP_WIDTH;
                }
                if ( entityY > GameLogic.currentMap.MAP_HEIGHT )
                {entityY = -32f;}
                break;
        }
    }

    /**
     * x and y take the unwrapped position, and only entityX is wrapped, the same order the
     * movement branches use.
     */
    private void setMapLocation(float entityX, float entityY)
    {
        this.entityX = entityX;
        this.entityY = entityY;
        this.x = (int)(entityX);
        this.y = (int)(entityY);
        if ( this.entityX < 0 )
        {this.entityX += GameLogic.currentMap.MAP_WIDTH;
        }
        else if ( this.entityX > GameLogic.currentMap.MAP_WIDTH )
        {
            this.entityX -= GameLogic.currentMap.MAP_WIDTH;
        }
    }

    /**
     * Subtracting half the size turns a centre point into the top-left position. For example, a
     * point at 100 with width 32 gives 84.
     */
    private void setMapLocation( Point2D.Float point )
    {
        // Halves width and height for the centre of the image
        setMapLocation(point.x-width/2, point.y-height/2);
    }
    
    /**
     * rightAnim is used while the boomerang moves right (positive hspeed),
     * leftAnim otherwise.
     */
    @Override
    protected void updateImage( long timePassed )
    {
        // Both animations advance every update, so turning around resumes at the matching frame.
        leftAnim.update(timePassed);
        rightAnim.update(timePassed);
        // hspeed of exactly 0 shows leftAnim.
        currentImage = hspeed > 0 ? rightAnim.getImage() : leftAnim.getImage();
    }

    @Override
    public void collisionLogic() {}

    /**
     * Removes the boomerang from the world and stops its sound.
     */
    @Override
    public void die()
    {
        super.die();
        // Stops the Sound.BOOMERANG sound as a whole, not one tied to this instance.
        SoundPlayer.stopSound(Sound.BOOMERANG);
    }


    /**
     * What type of motion the boomerang will have.
     */
    public static enum BoomerangMotion
    {
        /**
         * A boomerang that travels straight out, before turning back at the
         * edge of the map.
         */
        FLAT,
        /**
         * A boomerang that follows a path given by its PathFollower, before
         * flying straight back.
         */
        SMB3,
        /**
         * A boomerang that travels straight out, and then follows its player
         * back until it reaches them.
         */
        ZELDA
    }
}
