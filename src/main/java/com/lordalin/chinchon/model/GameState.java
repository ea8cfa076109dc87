package com.lordalin.chinchon.model;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;
import com.lordalin.chinchon.utils.LogUtil;
import com.lordalin.chinchon.utils.Tools;

import java.util.ArrayList;

/**
 * A single player match saved to be resumed later. It is kept as JSON in the preferences.
 */
public class GameState {

	private static final String	PREFS_SAVED_GAME	= "prefs_saved_game";

	// Cards as RANK_SUIT
	public ArrayList<String>	cardsUser;
	public ArrayList<String>	cardsOpponent;
	public String				discardCard;

	// Map level
	public String				mapIcon;
	public String				mapIconRandom;
	public String				powerUp;
	public int					level;

	// Points
	public int					totalPoints;
	public int					totalPointsUser;
	public int					totalPointsOpponent;

	// User's fantasies
	public boolean				onlyStraightsFigures;
	public boolean				onlyStraights;
	public boolean				onlySetsFigures;
	public boolean				onlySets;
	public boolean				onlyFourCards;
	public boolean				onlyDeckCards;
	public boolean				onlyDiscardedCards;
	public boolean				royalStraightGolds;
	public boolean				fullStraight;

	// Match options
	public boolean				withColado;
	public boolean				withEights;
	public boolean				withJoker;


	public GameState() {
		super();
	}


	/**
	 * Returns the game saved in the given JSON, or null when it can't be read.
	 */
	public static GameState parse(String pJson) {
		GameState gameState = null;
		try {
			Json json = new Json();
			json.setIgnoreUnknownFields(true);
			gameState = json.fromJson(GameState.class, pJson);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return gameState;
	}


	/**
	 * Returns the saved game, or null when there is none.
	 */
	public static GameState obtain() {
		String json = Tools.getPreferences().getString(PREFS_SAVED_GAME, null);
		return json == null ? null : parse(json);
	}


	public String toJson() {
		Json json = new Json();
		json.setOutputType(JsonWriter.OutputType.json);
		return json.toJson(this);
	}
}
