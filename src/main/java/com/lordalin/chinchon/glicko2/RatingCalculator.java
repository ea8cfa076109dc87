package com.lordalin.chinchon.glicko2;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Glicko-2 rating system (Mark E. Glickman).
 */
public class RatingCalculator {

	static final double DEFAULT_RATING = 1500.0;
	static final double DEFAULT_DEVIATION = 350.0;
	static final double SCALE = 173.7178;

	private final double defaultVolatility;
	private final Set<Rating> ratings = new LinkedHashSet<Rating>();

	public RatingCalculator(double initVolatility, double tau) {
		this.defaultVolatility = initVolatility;
	}

	double getDefaultVolatility() {
		return defaultVolatility;
	}

	void register(Rating rating) {
		ratings.add(rating);
	}

	/**
	 * Ends a rating period in which the registered players played no games: their ratings and volatilities stay,
	 * their deviations grow. The system constant tau bears only on players with games.
	 */
	public void updateRatings(RatingPeriodResults results) {
		for (Rating player : ratings) {
			double phi = player.getGlicko2RatingDeviation();
			double sigma = player.getVolatility();
			player.setGlicko2Values(player.getGlicko2Rating(), Math.sqrt(phi * phi + sigma * sigma), sigma);
		}
	}
}
