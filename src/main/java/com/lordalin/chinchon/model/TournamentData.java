/*
 * Holds a player's tournament counts, the current round and the draw as names and as User objects.
 */
package com.lordalin.chinchon.model;

import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.enums.TournamentRound;

import java.util.ArrayList;

public class TournamentData {
	public int played;
	public int wins;
	public int finals;
	public int semifinals;
	public int quarterfinals;
	public TournamentRound currentRound;
	public Array<String> draw = new Array<String>();
	public ArrayList<User> drawUsers = new ArrayList<User>();
	
	public String toString(){
		return "Round: "+currentRound+", played: "+played+", wins: "+wins+
				", finals: "+finals+", semifinals: "+semifinals+", quarterfinals: "+quarterfinals+
				", draw: "+draw;
	}
	
	/**
	 * Returns the round's val, but ROUND_32 reports the same value as NO_START, so both read as
	 * not yet started.
	 */
	public int getCurrentRound(){
		return (TournamentRound.NO_START.equals(this.currentRound) || 
				TournamentRound.ROUND_32.equals(this.currentRound))?
						TournamentRound.NO_START.val : currentRound.val;
	}
}
