package com.melsalia.net.server;

import com.melsalia.entity.Team;

import java.net.InetAddress;

/**
 * Used by {@link NetplayServer} to store info about a client. Also used by
 * {@link MainServerHandler} when needing to restart game.
 */
public class ClientInfo {

	InetAddress ip;
	int port;
	int firstPlayer;
	int numPlayers;
	String[] skinNames;
	Team[] teams;

}
