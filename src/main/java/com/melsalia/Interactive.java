package com.melsalia;

/**
 * An object that reacts when it touches another Interactive object.
 * 
 */
public interface Interactive
{
    /**
     * Reacts to contact with another Interactive object.
     * 
     * @param interactiveObject the object being touched.
     * @param directionTouchingFrom the direction of the contact.
     */
    public void react(Interactive interactiveObject, Direction directionTouchingFrom);
}
