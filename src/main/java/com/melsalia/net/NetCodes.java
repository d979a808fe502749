package com.melsalia.net;

/**
 * Some byte codes to shorten the data sent.
 *
 */
public class NetCodes {

    public static final int BUFFER_SIZE = 64; //for UDP packets

    public static final byte ATTEMPT_RECOVER = (byte) 226;
    public static final byte FORCE_SKIN_UPDATE = (byte) 236;
    public static final byte CLOSE_CONNECTION = (byte) 246;

    public static final int START_GAME = 0; //TCP!!!

    public static final byte MAIN_UPDATE = 10; //TCP!!!

    public static final byte SKIN_UPDATE = 20; //TCP!!!
    public static final byte CREATE_UPDATE = 30; //UDP ok
    public static final byte INPUT_UPDATE = 40; //UDP ok; client unicasts input to server, which then relays the client's input to the rest of them. Also used for position updates back.
    public static final byte PLATFORM_UPDATE = 50; //UDP ok
    public static final byte ENTITY_UPDATE = 60; //UDP ok
    public static final byte ITEM_UPDATE = 70; //UDP ok
    public static final byte DEATH_UPDATE = 80; //UDP ok

    public static final byte TIME_UPDATE = 90; //UDP ok

    public static final byte END_GAME_REQUEST = (byte) 100; //TODO: UDP please...
    public static final byte END_GAME_ACCEPT = (byte) 101; //TODO: UDP OK please, especially because this needs to sync so we don't get stale datagrams (meaning a lot of extra TCP data)
}
