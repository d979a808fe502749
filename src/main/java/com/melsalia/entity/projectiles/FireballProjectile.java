package com.melsalia.entity.projectiles;

import com.melsalia.Animation;
import com.melsalia.GameLogic;
import com.melsalia.MapScene;
import com.melsalia.SpriteColorModel;
import com.melsalia.Utility;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;
import com.melsalia.particle.AnimatedParticle;
import com.melsalia.particle.ParticleLogic;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A fireball that bounces along the ground and explodes when it dies.
 */
public class FireballProjectile extends Projectile
{
    private static final long serialVersionUID = 1196514218670187148L;
    
    /**
     * The Animation object that stores the projectile's sprites.
     */
    private transient Animation spriteAnim;
    /**
     * The amount of time before a fireball will despawn on its own,
     * independant of actually hitting anything.
     */
    public static final long MAX_LIFE_TIME = 3000;
    
    
    /**
     * Constructor for a thrown fireball that despawns after MAX_LIFE_TIME.
     * @param x
     * @param y
     * @param teamColor
     * @param thrower
     * @param horiz_die
     */
    public FireballProjectile( float x, float y, Team teamColor, Entity thrower, boolean horiz_die )
    {
        super("fireball",x,y,thrower);
        // The HORIZ_DIE flag is kept only in ctypes; getScriptCreateStatement reads it back from
        // there.
        if ( horiz_die )
        {ctypes.add(Entity.CollisionType.HORIZ_DIE);}

        setSize(18,18);
        // Add delayed Runnable to lower player's ownedProjectiles limit and
        // remove itself from the entities arraylist
        vspeed = 5;
        // The timer calls removeEntity directly, not die(), so a timed-out fireball makes no
        // explosion. The spent check lowers the owner's count once even if die() already ran.
        GameLogic.startDelayedAction(MAX_LIFE_TIME, new Runnable() {
        @Override public void run()
        {
            GameLogic.removeEntity(FireballProjectile.this);
            if ( !spent )
            {
                spent = true;
                if ( owner != null )
                {owner.ownedProjectiles--;}
            }
        }});
    }

    /**
     * Returns the parsable String representation of this Entity. See:
     * {@link Entity#getScriptCreateStatement()}
     */
    @Override public String getScriptCreateStatement()
    {
        // owner must be non-null, which the ownerless constructor does not ensure.
        boolean horiz_die = ctypes.contains(Entity.CollisionType.HORIZ_DIE);

        return buildString(this.getClass().getSimpleName(),
                "(",entityX,",",entityY,",","Team.",owner.teamColor.name(),
                ",","entities.get(",owner.entityID,"),",horiz_die,")");
    }
    
    /**
     * Constructor for a fireball with an owner and default speeds.
     * @param x
     * @param y
     * @param thrower
     */
    public FireballProjectile( float x, float y, Entity thrower )
    {
        // This constructor schedules no despawn timer and leaves vspeed as the superclass set it.
        super("fireball",x,y,thrower);
        setSize(18,18);
    }
    
    /**
     * Constructor for a motionless fireball without an owner.
     * @param x
     * @param y
     */
    public FireballProjectile( float x, float y )
    {
        // With no thrower, Projectile assigns Team.UNALLIED.
        super("fireball",x,y,null);
        setSize(18,18);
        vspeed = 0;
        hspeed = 0;
    }

    /**
     * Loads the sprite referenced with spriteFilename and builds its rotated
     * frames.
     * @param spriteFilename
     */
    @Override
    protected void createSprites( String spriteFilename )
    {
        try
        {
            // File can be called "fireball" or whatever resource is used.
            BufferedImage sprite = ImageIO.read(new File(
                    "res/gfx/packs/Default/projectiles/"+spriteFilename+".png"));

            // The frames are the sprite and its rotateImage90 turns with counts 1 to 3, played in
            // order as a spin.
            BufferedImage[] sprites = new BufferedImage[4];
            sprites[0] = sprite;
            sprites[1] = Utility.rotateImage90(sprite, (byte)1);
            sprites[2] = Utility.rotateImage90(sprite, (byte)2);
            sprites[3] = Utility.rotateImage90(sprite, (byte)3);
            teamColors = new SpriteColorModel(teamColor.colors, Color.RED, sprites);

            spriteAnim = new Animation(60, sprites);
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Implements movement logic for the fireball bound by gravity and momentum
     * (not facing direction).
     * @param timePassed
     */
    @Override
    protected void updateMovement( long timePassed )
    {
        // Gravity adds 0.4 per update while airborne. Touching ground resets vspeed to -6 whatever
        // the landing speed, so every bounce reaches the same height, about 45 px (6 px rising by
        // 0.4 steps).
        if ( !onGround )
        {vspeed += 0.4f;}
        // Bounce off the ground
        else
        {
            vspeed = -30f/5;
        }

        // Falling speed is capped at 18 px per update.
        if (vspeed > 18f)
        {
            vspeed = 18f;
        }
        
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

        // If it falls off the bottom, wrap back to the top
        if ( entityY > GameLogic.currentMap.MAP_HEIGHT )
        {entityY = -32f;}
    }
    
    /**
     * Advances the fireball's animation.
     */
    @Override
    public void updateImage( long timePassed )
    {
        spriteAnim.update(timePassed);
        currentImage = spriteAnim.getImage();
    }

    /**
     * Creates explosion particles and removes this entity from the map.
     */
    @Override public void die()
    {
        // Particles are placed before removal, while entityX and entityY still hold the last
        // position.
        createParticles();
        super.die();
    }
    
    
    protected void createParticles()
    {
        try
        {
            // The explosion sheet needs three 32x32 frames side by side. A failure is printed and
            // the fireball still dies.
            BufferedImage spritesheet = ImageIO.read(new File("res/gfx/packs/"+MapScene.texturePackName+"/particles/fireballexplosion.png"));

            BufferedImage[] particleAnim = new BufferedImage[3];
            particleAnim[0] = spritesheet.getSubimage(0,0, 32,32);
            particleAnim[1] = spritesheet.getSubimage(32,0, 32,32);
            particleAnim[2] = spritesheet.getSubimage(64,0, 32,32);
            Animation anim = new Animation(60, particleAnim);

            AnimatedParticle particle = new AnimatedParticle(anim,new ParticleLogic(),entityX,entityY,1);
            particle.addToMap();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
