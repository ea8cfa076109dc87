/*
 * Game-map rules for a finished match. It decides whether the match earns a given achievement, and
 * how many map levels the player moves forward after a win or back after a loss, based on the icon
 * of the current map level. It also picks a random name for a large map icon. The methods are
 * static and independent of each other.
 */
package com.lordalin.chinchon.utils;

import com.badlogic.gdx.math.MathUtils;
import com.lordalin.chinchon.enums.Achievement;
import com.lordalin.chinchon.model.MapLevel;
import com.lordalin.chinchon.model.Match;

public class MapUtils {


	/**
	 * Returns false unless the user won and doesn't already own the achievement; only then does
	 * the per-achievement check run. Trophy achievements need the profile's singleLevel to be
	 * exactly the given value, so level 20 earns CUPS_TROPHY but level 21 does not. The ONLY_* and
	 * straight achievements copy flags kept on the match's user.
	 */
	public static boolean isAchievementAccomplished(Achievement pAchievement, Match pMatch) {

		boolean achievementAccomplished = true;

		if (!pMatch.isUserWinner()) {
			achievementAccomplished = false;

		} else if (pMatch.user.profile.hasAchievement(pAchievement)) {
			LogUtil.i("User already has this achievement.");
			achievementAccomplished = false;

		} else {

			switch (pAchievement) {

				case CUPS_TROPHY:
					if (pMatch.user.profile.singleLevel != 20) {
						achievementAccomplished = false;
					}
					break;
				case SWORDS_TROPHY:
					if (pMatch.user.profile.singleLevel != 40) {
						achievementAccomplished = false;
					}
					break;
				case CLUBS_TROPHY:
					if (pMatch.user.profile.singleLevel != 60) {
						achievementAccomplished = false;
					}
					break;
				case GOLDS_TROPHY:
					if (pMatch.user.profile.singleLevel != 80) {
						achievementAccomplished = false;
					}
					break;

				case ONLY_DECK_CARDS:
					achievementAccomplished = pMatch.user.onlyDeckCards;
					break;
				case ONLY_DISCARDED_CARDS:
					achievementAccomplished = pMatch.user.onlyDiscardedCards;
					break;
				case ONLY_FOUR_CARDS:
					achievementAccomplished = pMatch.user.onlyFourCards;
					break;
				case ONLY_SETS:
					achievementAccomplished = pMatch.user.onlySets;
					break;
				case ONLY_SETS_FIGURES:
					achievementAccomplished = pMatch.user.onlySetsFigures;
					break;
				case ONLY_STRAIGHTS:
					achievementAccomplished = pMatch.user.onlyStraights;
					break;
				case ONLY_STRAIGHTS_FIGURES:
					achievementAccomplished = pMatch.user.onlyStraightsFigures;
					break;
				case FULL_STRAIGHT:
					achievementAccomplished = pMatch.user.fullStraight;
					break;

				case ROYAL_STRAIGHT:
					achievementAccomplished = pMatch.user.royalStraightGolds;
					break;

				// A total of zero or less keeps the initial true; any positive total fails it.
				case WIN_ZERO_POINTS:
					if (pMatch.user.totalPoints > 0) {
						achievementAccomplished = false;
					}
					break;

				// END_OF_MAP always yields false here, as does any achievement without a case.
				case END_OF_MAP:
					achievementAccomplished = false;
					break;

				default:
					achievementAccomplished = false;
					break;
			}
		}

		return achievementAccomplished;
	}

	/**
	 * Levels lost after a defeat, chosen by the level's icon: a null level costs 1, BOMB 4, BACK
	 * icons 3, TWO icons 2, every other listed icon 1, and an icon without a case 0.
	 */
	public static int getLostLevels(MapLevel mapLevel) {

		int levels = 1;
		if (mapLevel != null) {

			switch (mapLevel.mapIconRandom) {

				case BOMB:
					levels = 4;
					break;
				case TWO_BLUE:
				case TWO_ORANGE:
				case TWO_PURPLE:
				case TWO_RED:

					levels = 2;
					break;

				case BACK_BLUE:
				case BACK_ORANGE:
				case BACK_PURPLE:
				case BACK_RED:

					levels = 3;
					break;

				case PRESENT_BLUE:
				case PRESENT_ORANGE:
				case PRESENT_PURPLE:
				case PRESENT_RED:
				case PRESENT_YELLOW:
				case QUESTION_BLUE:
				case QUESTION_ORANGE:
				case QUESTION_PURPLE:
				case QUESTION_RED:
					levels = 1;
					break;

				case BRIDGE:
				case EMPTY:
				case CUPS_TROPHY:
				case SWORDS_TROPHY:
				case CLUBS_TROPHY:
				case GOLDS_TROPHY:
				case ONLY_DECK_CARDS:
				case ONLY_DISCARDED_CARDS:
				case ONLY_FOUR_CARDS:
				case ONLY_SETS:
				case ONLY_SETS_FIGURES:
				case ONLY_STRAIGHTS:
				case ONLY_STRAIGHTS_FIGURES:
				case FULL_STRAIGHT:
				case ROYAL_STRAIGHT:
				case WIN_ZERO_POINTS:

					levels = 1;
					break;

				default:
					levels = 0;
			}
		}

		return levels;
	}


	/**
	 * Levels gained after a win: TWO icons give 2, BRIDGE depends on the score split, an icon
	 * without a case gives 0, and the other listed icons give 1. Switching on a null icon throws
	 * NullPointerException.
	 */
	public static int getWonLevels(Match mMatch) {

		int levels = 0;

		switch (mMatch.currentLevel.mapIconRandom) {

			case TWO_BLUE:
			case TWO_ORANGE:
			case TWO_PURPLE:
			case TWO_RED:
				levels = 2;
				break;

			case QUESTION_BLUE:
			case QUESTION_ORANGE:
			case QUESTION_PURPLE:
			case QUESTION_RED:

			case BOMB:
			case BACK_BLUE:
			case BACK_ORANGE:
			case BACK_PURPLE:
			case BACK_RED:

			case PRESENT_BLUE:
			case PRESENT_ORANGE:
			case PRESENT_PURPLE:
			case PRESENT_RED:
			case PRESENT_YELLOW:
			case EMPTY:
			case CUPS_TROPHY:
			case SWORDS_TROPHY:
			case CLUBS_TROPHY:
			case GOLDS_TROPHY:
			case ONLY_DECK_CARDS:
			case ONLY_DISCARDED_CARDS:
			case ONLY_FOUR_CARDS:
			case ONLY_SETS:
			case ONLY_SETS_FIGURES:
			case ONLY_STRAIGHTS:
			case ONLY_STRAIGHTS_FIGURES:
			case FULL_STRAIGHT:
			case ROYAL_STRAIGHT:
			case WIN_ZERO_POINTS:

				levels = 1;
				break;

			case BRIDGE:

				// The user's share of the match's total points as a percentage. Below 50 the
				// bridge gives 3 levels: 60 of 200 points is 30% and gives 3, while 120 of 200 is
				// 60% and gives 1. Float division turns a zero total into NaN or Infinity instead
				// of throwing, and both give 1.
				int tot = mMatch.totalPoints;
				int p = mMatch.user.totalPoints;
				float percentage = (float) p / (float) tot * 100;
				LogUtil.i("Bridge points percentage: " + percentage);

				if (percentage < 50) {
					levels = 3;
				} else {
					levels = 1;
				}

				break;

			default:
				levels = 0;
		}


		return levels;
	}

	public static String getRandomBigIcon() {

		// MathUtils.random(5) returns 0 to 5 inclusive, one value per named icon below.
		int random = MathUtils.random(5);
		LogUtil.i("RANDOM: " + random);
		String bigIcon = "";

		switch (random) {

			case 0:
				bigIcon = "empty";
				break;
			case 1:
				bigIcon = "bridge";
				break;
			case 2:
				bigIcon = "bomb";
				break;
			case 3:
				bigIcon = "back";
				break;
			case 4:
				bigIcon = "two";
				break;
			case 5:
				bigIcon = "present";
				break;

			default:
				bigIcon = "empty";
		}

		return bigIcon;
	}
}
