/*
 * Raises vertical speed by a fixed 0.4 on every update, whatever timePassed is, giving the same
 * acceleration each tick.
 */
package com.melsalia.particle;

public class GravityParticleLogic extends ParticleLogic{
    
    public GravityParticleLogic(float hspeed,float vspeed){
        super(hspeed,vspeed);
    }
    
    public void update(long timePassed){
        vspeed+=.4f;
    }
    
}
