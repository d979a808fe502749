/*
 * Team identities, each carrying a ColorSet; UNALLIED uses the default set.
 */
package com.melsalia.entity;

import com.melsalia.ColorSet;
import com.melsalia.GameLogic;

import java.util.HashSet;
import java.util.Set;

public enum Team
{
	RED(ColorSet.redColorSet), YELLOW(ColorSet.yellowColorSet), BLUE(ColorSet.blueColorSet),
	GREEN(ColorSet.greenColorSet), UNALLIED;
	
	public ColorSet colors;
	
	Team()
	{
		colors = ColorSet.defaultColorSet;
	}
	
	Team(ColorSet set)
	{
		colors = set;
	}
	
	public static Team getTeamByString(String s)
	{
		// Matching ignores case, any unrecognised name yields UNALLIED, and a null argument
		// throws.
		switch (s.toLowerCase())
		{
		case "red":
			return RED;
		case "yellow":
			return YELLOW;
		case "blue":
			return BLUE;
		case "green":
			return GREEN;
		default:
			return UNALLIED;
		}
	}
	
	/**
	 * Builds a new set of every registered entity whose teamColor matches. It is synchronized on
	 * the Team class, so it excludes only other callers of this method.
	 */
	public static synchronized Set<Entity> getEntitiesByTeam(Team teamColor)
	{
		Set<Entity> toReturn = new HashSet<Entity>();
		for (Entity e : GameLogic.entities.values())
		{
			if (e.teamColor == teamColor)
			{
				toReturn.add(e);
			}
		}
		return toReturn;
	}
}
