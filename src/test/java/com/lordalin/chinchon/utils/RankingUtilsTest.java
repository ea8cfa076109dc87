/*
 * Runs RankingUtils.updateRankings on a multiplayer match and reads the result back through
 * Profile.getProfile(). setUp stores a starting rating, marks the match played and gives the user
 * 20 points to the opponent's 55, which the first test counts as a win. Each later test changes
 * one of these (the scores, the played flag, the stored profile or the mode) and checks what the
 * update keeps.
 */
package com.lordalin.chinchon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;

import org.junit.Before;
import org.junit.Test;

public class RankingUtilsTest {

	private Match match;

	@Before
	public void setUp() {
		GdxTestSupport.start();
		// The connection mode is a static field, so it is set again before each test instead of
		// carrying over from an earlier one.
		LocalCache.connectionMode = ConnectionMode.REDIS;
		match = GdxTestSupport.newMatch(Mode.MULTIPLAYER, true, true);
		// A signed in player's first rating, as LoginUtils gives it, with a smaller deviation
		match.user.profile.multiplayerGlicko = 1500;
		match.user.profile.multiplayerDeviation = 50;
		match.user.profile.multiplayerVolatility = 0.06;
		// Stored so that the profile read back after the update starts from these three values.
		match.user.profile.saveLocal();
		match.opponent.profile.emailId = "rival@game.example";
		match.played = true;
		match.user.totalPoints = 20;
		match.opponent.totalPoints = 55;
	}

	@Test
	public void wonMultiplayerMatchUpdatesTheGlicko2RatingAndStats() {
		RankingUtils.updateRankings(match);

		Profile profile = Profile.getProfile();
		// Glicko-2 rating period with no games: rating and volatility stay, the deviation grows to
		// sqrt(50^2 + (0.06 * 173.7178)^2) = 51.07
		assertEquals(1500, profile.multiplayerGlicko);
		assertEquals(51, profile.multiplayerDeviation);
		assertEquals(0.06, profile.multiplayerVolatility, 1e-9);
		assertEquals(1, profile.multiplayerTotalPlayed);
		assertEquals(1, profile.multiplayerTotalWon);
		assertEquals(50, profile.multiplayerPts);
		assertTrue(profile.isValid());
	}

	@Test
	public void ratingStaysWhenTheMatchIsLostTooShortOrTheProfileTampered() {
		match.user.totalPoints = 55;
		match.opponent.totalPoints = 20;
		// A loss still counts as played but leaves the deviation at 50, so no rating period runs.
		RankingUtils.updateRankings(match);
		assertEquals(50, Profile.getProfile().multiplayerDeviation);
		assertEquals(1, Profile.getProfile().multiplayerTotalPlayed);

		match = GdxTestSupport.newMatch(Mode.MULTIPLAYER, true, true);
		// This match is not marked played, so the update counts nothing.
		match.opponent.totalPoints = 55;
		RankingUtils.updateRankings(match);
		assertEquals(0, Profile.getProfile().multiplayerTotalPlayed);

		match.played = true;
		match.user.profile.multiplayerTotalWon = 100;
		// The changed profile goes straight into the preferences without saveLocal, and the update
		// then counts nothing for it.
		Gdx.app.getPreferences("PREFS_CHINCHON").putString("prefs_profile", match.user.profile.getJson()).flush();
		RankingUtils.updateRankings(match);
		assertEquals(0, Profile.getProfile().multiplayerTotalPlayed);
	}

	@Test
	public void wonTournamentMatchRaisesTheFlagThatTheTournamentScreenResets() {
		match.mode = Mode.TOURNAMENT;
		// Cleared first, so the assertion sees only what this update sets.
		Cache.WON = false;
		RankingUtils.updateRankings(match);
		// the tournament screen resets the flags by the name Cache, and reads them by the name LocalCache
		assertTrue(Cache.WON);
	}
}
