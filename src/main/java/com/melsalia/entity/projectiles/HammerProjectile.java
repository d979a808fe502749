package com.melsalia.entity.projectiles;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.SpriteColorModel;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A hammer thrown upwards in an arc.
 *<p>
 * See: {@link BoomerangProjectile}.
 */
public class HammerProjectile extends Projectile
{
    private static final long serialVersionUID = -2282024472461077002L;
    
    /**
     * Stores animation data for this hammer moving right.
     */
    private transient Animation movingAnim;
    /**
     * Stores animation data for this hammer moving left.
     */
    private transient Animation movingAnimLeft;
    
    /**
     * Creates a hammer for the world, thrown upwards.
     * @param x
     * @param y
     * @param teamColor
     * @param thrower
     */
    public HammerProjectile( float x, float y, Team teamColor, Entity thrower )
    {
        super("hammer",x,y,thrower);
        // At -24 with 0.4 gravity added before each move, the hammer rises for 60 updates and
        // climbs about 708 px (23.6 + 23.2 + ... + 0.4) before falling.
        vspeed = -24;
        setSize(28,28);
    }

    /**
     * Returns the parsable String representation of this Entity. See:
     * {@link Entity#getScriptCreateStatement()}
     */
    @Override public String getScriptCreateStatement()
    {
        // The owner is looked up by entityID, so owner must be non-null.
        return buildString(this.getClass().getSimpleName(),
                "(",entityX,",",entityY,",","Team.",owner.teamColor.name(),
                ",","entities.get(",owner.entityID,"))");
    }

    @Override
    protected void createSprites( String spriteFilename )
    {
        try
        {
            BufferedImage spritesheet = ImageIO.read(new File("res/gfx/packs/Default/projectiles/"+spriteFilename+".png"));
            // Flipping the whole sheet mirrors frame positions. With three 28 px frames, an 84 px
            // sheet, the first mirrored frame sits at x 56, hence the reversed offsets below.
            BufferedImage spritesheetRev = Utility.getHorizontalFlippedCopy(spritesheet);

            // The frames below are getSubimage views that share pixels with these two sheets, so
            // pixel changes made to the sheets show in the frames.
            teamColors = new SpriteColorModel(teamColor.colors, Color.RED, spritesheet, spritesheetRev);

            BufferedImage[] sprites = new BufferedImage[3];
            BufferedImage[] spritesRev = new BufferedImage[3];
            sprites[0]=spritesheet.getSubimage(0, 0, 28, 28);
            sprites[1]=spritesheet.getSubimage(28, 0, 28, 28);
            sprites[2]=spritesheet.getSubimage(56, 0, 28, 28);

            movingAnim = new Animation(60, sprites);

            spritesRev[0]=spritesheetRev.getSubimage(56, 0, 28, 28);
            spritesRev[1]=spritesheetRev.getSubimage(28, 0, 28, 28);
            spritesRev[2]=spritesheetRev.getSubimage(0, 0, 28, 28);

            movingAnimLeft = new Animation(60, spritesRev);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void updateMovement( long timePassed )
    {
        // Same gravity and 18 px fall cap as the fireball.
        vspeed += 0.4f;
        if (vspeed > 18f){vspeed = 18f;}
        entityX += hspeed;
        entityY += vspeed;
        x = (int)(entityX);
        y = (int)(entityY);

        if ( entityX < 0 )
        {entityX += GameLogic.currentMap.MAP_WIDTH;
        }
        else if ( entityX > GameLogic.currentMap.MAP_WIDTH )
        {entityX -= GameLogic.currentMap.MAP_WIDTH;
        }

        // Leaving the bottom wraps to 32 px above the top, but any position above y 0 removes the
        // hammer.
        if ( entityY > GameLogic.currentMap.MAP_HEIGHT )
        {entityY = -32f;}
        else if ( entityY < 0 )
        {die();}
    }

    /**
     * movingAnim is used while the hammer moves right (or not sideways),
     * movingAnimLeft while it moves left.
     */
    @Override
    protected void updateImage( long timePassed )
    {
        // Both animations advance together so a change of direction keeps the frame index.
        movingAnim.update(timePassed);
        movingAnimLeft.update(timePassed);
        currentImage = hspeed >= 0? movingAnim.getImage() : movingAnimLeft.getImage();
    }

    @Override
    public void collisionLogic() {}
}
