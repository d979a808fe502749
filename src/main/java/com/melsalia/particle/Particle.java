/*
 * Base particle: a position moved each update by the speeds its ParticleLogic supplies, listed in
 * GameLogic.particles and GameLogic.updatables between addToMap and removeFromMap. The logic
 * updates before the speeds are added, so its changes apply in the same tick.
 */
package com.melsalia.particle;

import com.melsalia.GameLogic;
import com.melsalia.Updatable;

import java.awt.image.BufferedImage;

public class Particle implements Updatable{
    public float x,y; //hspeed and vspeed of particles are handled by
                    //particle logic.
    protected ParticleLogic logic;
    private BufferedImage image;
    
    public Particle(BufferedImage im,ParticleLogic part,float xLoc,float yLoc){
        this(part,xLoc,yLoc);
        image=im;
    }
    
    public void addToMap(){
        GameLogic.particles.add(this);
        GameLogic.updatables.add(this);
    }
    
    public void removeFromMap(){
        GameLogic.particles.remove(this);
        GameLogic.updatables.remove(this);
    }
    
    public Particle(ParticleLogic part,float xLoc,float yLoc){
        logic=part;
        x=xLoc;
        y=yLoc;
    }
    
    public BufferedImage getImage() {
        return image!=null?image:null;
    }
    
    public void update(long timePassed){
        
        // The image size is the off-map margin: with width 16, removal happens once x is below -16
        // or above MAP_WIDTH+16, and the rest of the update still runs afterwards.
        int width=getImage().getWidth();
        int height=getImage().getHeight();
        
        //if the particle is out of the currentMap, remove it from the map
        if(GameLogic.currentMap!=null &&(x<0-width||y<0-height||x>GameLogic.currentMap.MAP_WIDTH+width||y>GameLogic.currentMap.MAP_HEIGHT+height))
            removeFromMap();
        
        logic.update(timePassed);
        x+=logic.getHSpeed();
        y+=logic.getVSpeed();
        
    }
    
}
