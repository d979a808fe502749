/*
 * Particle drawn from an Animation advanced each update; with a positive cycle limit it restarts
 * the animation after every completed cycle and removes itself once the count exceeds the limit.
 */
package com.melsalia.particle;

import com.melsalia.Animation;

import java.awt.image.BufferedImage;

public class AnimatedParticle extends Particle{
    private Animation animation;
    private final int MAX_NUM_CYCLES;
    private int currentCycle;
    
    public AnimatedParticle(Animation ani,ParticleLogic par,float xLoc,float yLoc){
        // -1 means no limit, as update only counts cycles when the limit is positive.
        this(ani,par,xLoc,yLoc,-1);
    }
    
    public AnimatedParticle(Animation ani,ParticleLogic par,float xLoc,float yLoc,int numCycles){
        super(par,xLoc,yLoc);
        animation=ani;
        MAX_NUM_CYCLES=numCycles;
        currentCycle=0;
    }
    
    public BufferedImage getImage() {
        return animation.getImage();
    }
    
    public void update(long timePassed){
        animation.update(timePassed);
        if(animation.firstCycleCompleted()&&MAX_NUM_CYCLES>0){
            if(animation.firstCycleCompleted()){
                currentCycle++;
                animation.reset();
            }
            // With numCycles 2, the third completion makes currentCycle 3 and removes the
            // particle, and the return skips movement for that tick.
            if(currentCycle>MAX_NUM_CYCLES){
                removeFromMap();
                return;
            }
        }
        super.update(timePassed);
    }
    
}
