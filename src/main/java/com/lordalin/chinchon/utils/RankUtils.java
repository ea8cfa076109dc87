/*
 * Maps point totals to ten ranks kept in a static table keyed by level, from level 9 at 0 points
 * to level 0 at 5000, so a lower level number is a higher rank. Point lookups, one-step neighbours
 * and the progress percentage all read that same table.
 */
package com.lordalin.chinchon.utils;

import com.lordalin.chinchon.enums.Category;
import com.lordalin.chinchon.model.Rank;

import java.util.SortedMap;
import java.util.TreeMap;

public class RankUtils {

	/**
	 * Keys equal each Rank's level, which the level arithmetic in the neighbour lookups relies on.
	 */
	public static SortedMap<Integer, Rank> mRanks = new TreeMap<Integer, Rank>();

	static {


		mRanks.put(9, new Rank(Category.LEVEL_9, 0, 9));
		mRanks.put(8, new Rank(Category.LEVEL_8, 500, 8));
		mRanks.put(7, new Rank(Category.LEVEL_7, 1000, 7));
		mRanks.put(6, new Rank(Category.LEVEL_6, 1500, 6));
		mRanks.put(5, new Rank(Category.LEVEL_5, 1800, 5));
		mRanks.put(4, new Rank(Category.LEVEL_4, 2200, 4));
		mRanks.put(3, new Rank(Category.LEVEL_3, 2400, 3));
		mRanks.put(2, new Rank(Category.LEVEL_2, 2600, 2));
		mRanks.put(1, new Rank(Category.LEVEL_1, 3800, 1));
		mRanks.put(0, new Rank(Category.LEVEL_0, 5000, 0));



	}

	public static Rank getRank(Integer level) {

		return mRanks.get(level);
	}

	/**
	 * Scans from level 9 toward 0 and returns the level just below the first whose limit exceeds
	 * the points. For example, 1200 passes limits 0, 500 and 1000, stops at level 6 (1500) and
	 * returns level 7. Points of 5000 or more give level 0; negative points give null.
	 */
	public static Rank getRankByPoints(int points) {

		Rank rank = null;

		for (int i = mRanks.values().size() - 1; i >= 0 ; i--) {

			Rank rankCandidate = mRanks.get(i);

			if (points < rankCandidate.limit) {
				rank = mRanks.get(i + 1);
				break;
			} else {
				rank = mRanks.get(0);
			}

		}

		return rank;
	}



	public static Rank getNextRank(Rank rank) {

		Rank nextRank = null;
		int nextLevel  = rank.level - 1;

		if (nextLevel == 0) {
			nextRank = mRanks.get(0);
		} else if (nextLevel == -1) {
			nextRank = null;
		} else {
			nextRank = mRanks.get(nextLevel);
		}

		return nextRank;
	}

	public static Rank getPreviousRank(Rank rank) {

		Rank previousRank = null;
		int previousLevel  = rank.level + 1;

		if (previousLevel > 9) {
			previousRank = null;
		} else {
			previousRank = mRanks.get(previousLevel);
		}

		return previousRank;
	}

	public static String getMedal(Rank pRank) {

		// Returns wood whatever the rank.
		String medal = "wood";

		return medal;
	}



	/**
	 * Get percentage of rank completed.
	 *
	 * @param totalPoints int
	 * @return int
	 */

	public static int getCompletedeRankPercentage(int totalPoints) {

		int percentage;

		Rank actualRank = RankUtils.getRankByPoints(totalPoints);
		Rank nextRank = RankUtils.getNextRank(actualRank);

		if (nextRank == null) {
			percentage = 100;
		} else {

			int actualLimit;
			if (actualRank == null) {
				actualLimit = 0;
			} else {
				actualLimit = actualRank.limit;
			}

			// The integer division truncates before rounding. For example, 1200 points lie 200
			// into the 500-point span from level 7 to level 6, giving 40.
			int levelPoints = nextRank.limit - actualLimit;
			int myLevelPoints = totalPoints - actualLimit;
			float percentageCompleted = myLevelPoints * 100 / (levelPoints);
			percentage = Math.round(percentageCompleted);
		}

		return percentage;
	}

}
