/*
 * Holds a particle's horizontal and vertical speed, which Particle.update adds to its position
 * each tick; subclasses change the speeds in update.
 */
package com.melsalia.particle;

import com.melsalia.Updatable;

public class ParticleLogic implements Updatable{
    protected float hspeed,vspeed;
    
    public ParticleLogic(){
        hspeed=0;
        vspeed=0;
    }
    
    public ParticleLogic(float hspeed,float vspeed){
        this.hspeed=hspeed;
        this.vspeed=vspeed;
    }
    
    public float getHSpeed(){
        return hspeed;}
    
    public float getVSpeed(){
        return vspeed;}
    
    public void setHSpeed(float hspeed){
        this.hspeed=hspeed;
    }
    
    public void setVSpeed(float vspeed){
        this.vspeed=vspeed;
    }
    
    /**
     * No-op, so the base logic keeps the speeds constant.
     */
    public void update(long timePassed){
        
    }
}
