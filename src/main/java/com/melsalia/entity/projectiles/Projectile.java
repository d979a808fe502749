package com.melsalia.entity.projectiles;

import com.melsalia.Direction;
import com.melsalia.GameLogic;
import com.melsalia.Interactive;
import com.melsalia.SMWException;
import com.melsalia.entity.Entity;
import com.melsalia.entity.Team;

/**
 * Base class for projectiles spawned by an entity.
 */
public abstract class Projectile extends Entity
{
    private static final long serialVersionUID = 1436317724105381493L;
    
    /**
     * A context-based variable to keep track of whether or not this projectile
     * is "spent". For example, a {@link FireballProjectile} is only "spent" when
     * it has de-spawned. Any projectile that can be collected by an {@link Entity}
     * will not be spent. And so on.
     */
    protected boolean spent;
    /**
     * The entity that spawned this projectile, and may later be responsible for
     * collecting it if it has the ability.
     */
    public Entity owner;

    
    public Projectile( String spriteFilename, float x, float y, Entity thrower )
    {
        // A null thrower gives Team.UNALLIED, and owner stays null.
        super(spriteFilename,x,y, thrower != null ? thrower.teamColor : Team.UNALLIED);
        owner = thrower;
    }

    @Override protected void setTeamColor( Team teamColor )
    {
        try
        {
            float colorShift = 0;
            // Only GREEN, YELLOW and BLUE shift hue. Every other team returns early and keeps the
            // sprite's own colours.
            switch ( teamColor )
            {
                case GREEN: colorShift=.3f;break;
                case YELLOW: colorShift=.15f;break;
                case BLUE: colorShift=-.3f;break;
                default: return;
            }
            if ( colorShift != 0 )
            {
                teamColors.shiftColor(colorShift,-1,-1,(byte)0);
            }
        }
        catch ( SMWException ex )
        {ex.printStackTrace();}
    }

    @Override
    public void react( Interactive i, Direction direction )
    {
        if ( i instanceof Entity )
        {
            // The kill is reported before either entity dies, and the projectile is removed after
            // a single hit.
            if ( ((Entity)i).teamColor != teamColor )
            {
                GameLogic.gamemode.reportKill(this,(Entity)i);
                ((Entity)i).die();
                die();
            }
        }
    }

    /**
     * Removes the projectile from the world, and sets spent to true,
     * removing this projectile from the owner's count (which allows that
     * owner to create another one).
     */
    @Override
    public void die()
    {
        // removeEntity runs on every call. The spent flag makes the owner's ownedProjectiles drop
        // only once, even if die() or a timer runs twice.
        GameLogic.removeEntity(this);
        if ( spent == false )
        {
            spent = true;
            if ( owner != null )
            {owner.ownedProjectiles--;}
        }
    }

    /**
     * Projectiles do nothing when bumping a tile from below.
     */
    @Override
    public void iTileBumpTop() {}
}
