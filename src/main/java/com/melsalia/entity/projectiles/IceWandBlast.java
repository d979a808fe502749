package com.melsalia.entity.projectiles;

import com.melsalia.Animation;
import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.MapScene;
import com.melsalia.SpriteColorModel;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Player;
import com.melsalia.entity.Team;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * The blast fired straight from an ice-powered wand.
 */
public class IceWandBlast extends Projectile
{
    private static final long serialVersionUID = -165973425212228459L;

    /**
     * Stores animation data for this blast.
     */
    private Animation spriteAnim;
    
    
    /**
     * The team comes from thrower through Projectile. vspeed 0 gives a level shot at whatever
     * hspeed it is given.
     */
    public IceWandBlast( float x, float y, Team teamColor, Entity thrower )
    {
        super("icewandblast",x,y,thrower);
        vspeed = 0;
    }

    /**
     * Returns the parsable String representation of this Entity. See:
     * {@link Entity#getScriptCreateStatement()}
     */
    @Override public String getScriptCreateStatement()
    {
        // owner must be non-null for this statement.
        return buildString(this.getClass().getSimpleName(),
                "(",entityX,",",entityY,",","Team.",owner.teamColor.name(),
                ",","entities.get(",owner.entityID,"))");
    }

    /**
     * Loads the spritesheet referenced with spriteFilename.
     * @param spriteFilename
     */
    @Override
    protected void createSprites( String spriteFilename )
    {
        try
        {
            BufferedImage spritesheet = ImageIO.read(new File(
                "res/gfx/packs/"+ MapScene.texturePackName+"/projectiles/"+spriteFilename+".png"));

            // Frames are getSubimage views of this sheet, so they share its pixels.
            teamColors = new SpriteColorModel(teamColor.colors, java.awt.Color.RED, spritesheet);

            // Four 32x32 frames in a row; the sheet must be at least 128 px wide.
            BufferedImage[] sprites = new BufferedImage[4];
            sprites[0] = spritesheet.getSubimage(0,       0, 32, 32);
            sprites[1] = spritesheet.getSubimage(32,0, 32, 32);
            sprites[2] = spritesheet.getSubimage(64,0, 32, 32);
            sprites[3] = spritesheet.getSubimage(96,0, 32, 32);

            spriteAnim = new Animation(80, sprites);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Freezes an enemy player on contact and removes the blast.
     * @param i
     * @param direction
     */
    @Override
    public void react( Interactive i, Direction direction )
    {
        // Only enemy Players are frozen. Teammates and other entities do not remove the blast, and
        // no kill is reported.
        if ( i instanceof Player && ((Player)i).teamColor != this.teamColor )
        {
            ((Player)i).freeze();
            die();
        }
    }

    /**
     * Moves the blast in a straight line and removes it once it leaves the
     * sides of the map.
     * @param timePassed
     */
    @Override
    protected void updateMovement( long timePassed )
    {
        entityX += hspeed;
        entityY += vspeed;
        x = (int)(entityX);
        y = (int)(entityY);

        // The 32 px margin lets the blast fully leave the view before removal. Unlike the
        // fireball, it does not wrap sideways.
        if ( entityX < (-32f) || entityX > (GameLogic.currentMap.MAP_WIDTH + 32) )
        {die();}
        if ( entityY > GameLogic.currentMap.MAP_HEIGHT )
        {entityY = -32f;}
    }

    /**
     * Advances the blast's animation.
     */
    @Override
    protected void updateImage( long timePassed )
    {
        spriteAnim.update(timePassed);
        currentImage = spriteAnim.getImage();
    }

    @Override
    public void collisionLogic() {}
}
