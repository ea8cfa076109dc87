package com.lordalin.chinchon.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalin.chinchon.GdxTestSupport;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.enums.MapIcon;
import com.lordalin.chinchon.enums.Mode;
import com.lordalin.chinchon.model.CPU;
import com.lordalin.chinchon.model.MapLevel;
import com.lordalin.chinchon.model.Match;
import com.lordalin.chinchon.model.Profile;
import com.lordalin.chinchon.model.User;

import org.junit.Before;
import org.junit.Test;

/**
 * The end of a map match as GameplayScreen ends it: the level the player reaches, the stats and the achievements,
 * read back from the saved profile as the map reads them after a restart.
 */
public class MapProgressTest {

	@Before
	public void setUp() {
		GdxTestSupport.start();
		// Each test starts from a new profile.
		Tools.createNewProfile();
	}

	@Test
	public void wonLevelOpensTheNextAndIsKeptInTheProfile() {
		// Level 1 won opens level 2.
		endMatch(1, MapIcon.EMPTY, MapIcon.EMPTY, true);

		Profile profile = Profile.getProfile();
		assertEquals(2, profile.singleLevel);
		assertEquals(1, profile.singleTotalWon);
		assertEquals(1, profile.singleTotalPlayed);
		// One match played, one won: 100.
		assertEquals(100, profile.getLocalEficciency());
		assertTrue(profile.isValid());
	}

	@Test
	public void challengesMoveTheLevelsTheirIconSaysAndNeverBelowTheFirst() {
		// A "two" level won moves two levels on; a bomb lost, four back; a "back" lost at level 2 stops at 1
		endMatch(3, MapIcon.QUESTION_BLUE, MapIcon.TWO_PURPLE, true);
		assertEquals(5, Profile.getProfile().singleLevel);

		// Level 9, lost on a bomb: 9 - 4 = 5.
		endMatch(9, MapIcon.BOMB, MapIcon.BOMB, false);
		assertEquals(5, Profile.getProfile().singleLevel);

		endMatch(2, MapIcon.QUESTION_RED, MapIcon.BACK_RED, false);
		assertEquals(1, Profile.getProfile().singleLevel);
		// The profile persists between the three matches, so all three count as played.
		assertEquals(3, Profile.getProfile().singleTotalPlayed);
	}

	@Test
	public void achievementOfTheLevelIsUnlockedOnceByAWinThatMeetsIt() {
		// A win that breaks the only-sets rule does not unlock the achievement.
		Match match = match(12, MapIcon.ONLY_SETS, MapIcon.ONLY_SETS);
		match.user.onlySets = false;
		win(match);
		assertFalse(Profile.getProfile().hasAchievement(Achievement.ONLY_SETS));

		endMatch(12, MapIcon.ONLY_SETS, MapIcon.ONLY_SETS, false);
		assertFalse(Profile.getProfile().hasAchievement(Achievement.ONLY_SETS));

		endMatch(12, MapIcon.ONLY_SETS, MapIcon.ONLY_SETS, true);
		// A second win that meets it again must not add the key twice.
		endMatch(12, MapIcon.ONLY_SETS, MapIcon.ONLY_SETS, true);
		Profile profile = Profile.getProfile();
		assertTrue(profile.hasAchievement(Achievement.ONLY_SETS));
		assertTrue(profile.hasAchievement(MapIcon.ONLY_SETS));
		// The string holds the one key alone, so it was stored only once.
		assertEquals(String.valueOf(Achievement.getAchievementKey(Achievement.ONLY_SETS)), profile.singleAchievements);
	}

	/**
	 * Plays out a map match at the level, the player's fantasies untouched (as a match of only sets leaves them).
	 */
	private static void endMatch(int level, MapIcon icon, MapIcon challenge, boolean won) {
		Match match = match(level, icon, challenge);
		if (won) {
			win(match);
		} else {
			// 52 passes the match limit of 50: the player loses.
			match.user.totalPoints = 52;
			match.opponent.totalPoints = 30;
			RankingUtils.updateRankings(match);
		}
	}

	/**
	 * A map match at the level, with the challenge the icon gave, as MapScreen and GameplayScreen set it up.
	 */
	private static Match match(int level, MapIcon icon, MapIcon challenge) {
		Profile profile = Profile.getProfile();
		profile.singleLevel = level;
		profile.saveLocal();
		Match match = new Match();
		match.mode = Mode.SINGLEPLAYER;
		match.user = new User();
		match.user.profile = profile;
		match.user.onlySets = true;
		match.opponent = CPU.getInstance();
		// The match ends when a player reaches 50 points.
		match.totalPoints = 50;
		match.currentLevel = new MapLevel(level, 0, 0, icon);
		match.currentLevel.mapIconRandom = challenge;
		return match;
	}

	private static void win(Match match) {
		match.user.totalPoints = 30;
		match.opponent.totalPoints = 52;
		RankingUtils.updateRankings(match);
	}
}
