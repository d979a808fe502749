package com.melsalia.particle;

import com.melsalia.entity.Entity;

public class StickyParticleLogic extends ParticleLogic{
    private Entity E;
    
    public StickyParticleLogic(Entity e){
        E=e;
    }
    
    /**
     * Copies the entity's speed every update so the particle moves in step with it. E must be
     * non-null.
     */
    public void update(long timePassed){
        vspeed=E.vspeed;
        hspeed=E.hspeed;
    }
}
