package com.melsalia;

/**
 * A class with all the physics constants.
 * 
 */
public final strictfp class Physics
{
    /**
     * The amount of velocityX Mario gains every frame.
     */
    public final static float VELOCITY_X = 0.3f;
    /**
     * Maximum acceleration per frame when walking or running.
     */
    public final static float MAX_ACCELERATION_X = 0.43f;
    /**
     * The maximum speed Mario can walk.
     */
    public final static float WALK_MAX_VELOCITY_X = 3.0f;
    /**
     * The maximum speed Mario can run if he continuously holds down the run button.
     */
    public final static float TURBO_MAX_VELOCITY_X = 8.0f;
    /**
     * The jump force; the amount of velocity added by pressing up.
     */
    public final static float VELOCITY_Y = 8.0f;
    /**
     * Gets added to velocityY similarly to pressing a.
     */
    public final static float MAX_ACCELERATION_Y = 0.5f;
    /**
     * The maximum y velocity. Used to determine when Mario is falling fast enough 
     * to phase through a floor if he had been a lower priority.
     */
    public final static float MAX_VELOCITY_Y = 3;
    /**
     * The speed Mario and Luigi must be falling fast enough 
     * to be able to kill a player or lower priority.
     */
    public final static float KILL_SPEED = 3;
    /**
     * The maximum amount of time to query that the player is holding the jump 
     * button.
     */
    public final static short MAX_JUMP_TIME = 192;
    /**
     * Per frame.
     */
    public final static float GRAVITY = 0.4f;
    /**
     * The gravity of stone blocks, which never changes.
     */
    public final static float GRAVITY_STONE = 0.6f;
    /**
     * The y velocity stones need to have to start straightening back into their 
     * original orientation.
     */
    public final static float STONE_FALL_START = 3;
    /**
     * The amount of velocityX Mario loses every frame when moving on the ground.
     */
    public final static float FRICTION = 0.2f;
    /**
     * The amount of velocityX players lose per frame on ice blocks.
     */
    public final static float FRICTION_SLIPPERY = 0.05f;
    /**
     * The amount of velocityX Mario keeps every frame when moving on the ground and 
     * not moving any direction.
     */
    public final static float INERTIA = 0.05f;
    /**
     * Powerups, koopa shells, and items thrown by the player emerge from blocks 
     * with this speed.
     */
    public final static float POWERUP_SPEED = 2;
    /**
     * The speed a shell has when kicked.
     */
    public final static float SHELL_SPEED = 5;
    /**
     * The speed a player throws a block. Negative and downward values are added 
     * to this respectively.
     */
    public final static float THROW_BLOCK_SPEED = 10;
    /**
     * The horizontal speed a box thrown.
     */
    public final static float THROW_BOX_SPEED_X = 3;
    /**
     * The vertical speed a box can be thrown.
     */
    public final static float THROW_BOX_SPEED_Y = 3;
    /**
     * The vertical velocity of the P-Wing throws the player, separate from the 
     * player moving in mid-air.
     */
    public final static float PWING_SPEED_Y = 2;
    /**
     * The vertical velocity a Goomba Shoe throws the player.
     */
    public final static float KURIBO_SHOE_SPEED_Y = 3;
    /**
     * How fast a block is destroyed when Mario hits a top crate.
     */
    public final static float BUMP_SPEED_Y = 3;
    /**
     * The x velocity of fireballs.
     */
    public final static float FIREBALL_SPEED_X = 5;
    /**
     * The y velocity of fireballs.
     */
    public final static float FIREBALL_SPEED_Y = 5;
    /**
     * The x velocity of thrown hammers.
     */
    public final static float HAMMER_SPEED_X = 4;
    /**
     * The y velocity of thrown hammers.
     */
    public final static float HAMMER_SPEED_Y = 7;
    /**
     * The x velocity of most ice blasts.
     */
    public final static float ICE_WAND_BLAST_SPEED_X = 4;
    
}
