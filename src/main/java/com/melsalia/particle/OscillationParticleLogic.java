/*
 * Particle logic that reverses one speed component each time its timer's period elapses: vertical
 * speed when inverse is true, horizontal otherwise. The timer advances only through update, so the
 * flips follow the time passed to it.
 */
package com.melsalia.particle;

import com.melsalia.UnthreadedTimer;

public class OscillationParticleLogic extends ParticleLogic{
    private UnthreadedTimer timer;
    
    public OscillationParticleLogic(float hspeed,float vspeed,long period,boolean inverse){
        super(hspeed,vspeed);
        timer=new UnthreadedTimer(period){
            private boolean inv=inverse;
            
            public void end(){
                if(inv)
                    setVSpeed(-getVSpeed());
                else 
                    setHSpeed(-getHSpeed());
                reset();
            }
        };
    }
    
    public void update(long timePassed){
        timer.update(timePassed);
    }
    
}
