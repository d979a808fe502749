package com.melsalia.particle;

import com.melsalia.entity.Entity;

public class StickyParticleLogic extends ParticleLogic{
    private Entity followedEntity;
    
    public StickyParticleLogic(Entity e){
        followedEntity=e;
    }
    
    /**
     * Copies the entity's speed every update so the particle moves in step with it. followedEntity must be
     * non-null.
     */
    public void update(long timePassed){
        vspeed=followedEntity.vspeed;
        hspeed=followedEntity.hspeed;
    }
}
