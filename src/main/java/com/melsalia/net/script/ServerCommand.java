package com.melsalia.net.script;

import java.util.Scanner;

/**
 *
 * Objects of this type can be used by CommandInterpreter to easily allow
 * dynamic commands in a DM game.
 */
public abstract class ServerCommand {

	String recentCommand = "";

	/**
	 * Should be called whenever this command is invoked.
	 *
	 * @param parameters - can be used to get parameters from user for further
	 * steps.
	 * @return whether or not the command worked.
	 */
	public abstract boolean perform(Scanner parameters);

	/**
	 * Get the name used to identify command.
	 *
	 * @return name of the command.
	 */
	public abstract String getName();

	/**
	 * set the most recent command that was called (used by
	 * CommandInterpreter). This method is only invoked if the command
	 * reported success.
	 *
	 * @param command - recent command.
	 */
	public void setLatestCommand(String command) {
		recentCommand = command;
	}

	/**
	 * Get most recently called command. Assume blank string in beginning.
	 *
	 * @return most recent command.
	 */
	public String getLatestCommand() {
		return recentCommand;
	}

}
