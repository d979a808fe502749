/*
 * Lists every sound effect, each paired with the base file name SoundPlayer loads from
 * res/sfx/packs/Classic/<name>.wav and uses as that source's name, plus whether the source loops.
 * Only BOOMERANG and STARMAN loop.
 */
package com.melsalia.sound;

public enum Sound {
    LIFE("1up"),
    TAG("area_tag"),
    EXPLODE("bob-omb"),
    BOOMERANG("boomerang",true),
    BREAK("breakblock"),
    LAUNCH("bulletbill"),
    BUMP("bump"),
    BURNUP("burnup"),
    CANNON("cannon"),
    CAPEJUMP("capejump"),
    CHICKEN("chicken"),
    CLOCK("clock"),
    COIN("coin"),
    COLLECT("collectpowerup"),
    BIGCOIN("dcoin"),
    DEATH("death"),
    START("enter-stage"),
    FEATHERGET("feather"),
    FIREBALL("fireball"),
    FIRE("flamecannon"),
    LOSE("gameover"),
    HIT("hit"),
    IMPACT("impact"),
    INVENTORY("inventory"),
    STARMAN("invincible",true), // plays in a loop
    JUMP("jump"),
    KICK("kick"),
    MAPMOVE("mapmove"),
    SQUISH("mip"),
    PAUSE("pause"),
    PICKUP("pickup"),
    PIPE("powerdown"),
    RACEGOAL("race"),
    SKID("skid"),
    SLOWDOWN("slowdown"),
    SPIT("spit"),
    SPRING("springjump"),
    SPROUT("sprout"),
    WARN("starwarning"),
    USESTOREDITEM("storedpowerup"),
    STORE("storeitem"),
    STUN("stun"),
    SUPERJUMP("superspring"),
    SWITCH("switchpress"),
    TAIL("tail"),
    THROW("throw"),
    THUNDER("thunder"),
    TIMELOW("timewarning"),
    TRANSFORM("transform"),
    TREASURE("treasurechest"),
    WAND("wand"),
    WARP("warp"),
    YOSHI("yoshi");

    /**
     * Both the file base name and the source identifier, so play, stop and playing calls all
     * address a sound through it.
     */
    String value;
    /**
     * Passed as the loop flag when SoundPlayer creates this sound's source.
     */
    boolean repeat;

    /**
     * Most constants use this form, which leaves repeat false.
     */
    Sound(String name){
       value=name;
       repeat=false;
    }

    Sound(String name,boolean loop){
        value=name;
        repeat=loop;
    }

    String getName(){
        return value;
    }
}
