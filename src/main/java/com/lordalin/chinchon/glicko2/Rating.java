/*
 * Holds one player's rating, deviation and volatility on the Glicko scale and converts them to and
 * from the Glicko-2 scale RatingCalculator works in. The constructor seeds 1500, 350 and the
 * calculator's volatility, and registers the rating, so every constructed Rating is updated by
 * that calculator.
 */
package com.lordalin.chinchon.glicko2;

/**
 * Glicko-2 rating of a player, expressed in the Glicko scale (1500 / 350).
 */
public class Rating {

	final String uid;

	private double rating;
	private double ratingDeviation;
	private double volatility;

	public Rating(String uid, RatingCalculator ratingSystem) {
		this.uid = uid;
		this.rating = RatingCalculator.DEFAULT_RATING;
		this.ratingDeviation = RatingCalculator.DEFAULT_DEVIATION;
		this.volatility = ratingSystem.getDefaultVolatility();
		ratingSystem.register(this);
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public double getRatingDeviation() {
		return ratingDeviation;
	}

	public void setRatingDeviation(double ratingDeviation) {
		this.ratingDeviation = ratingDeviation;
	}

	public double getVolatility() {
		return volatility;
	}

	public void setVolatility(double volatility) {
		this.volatility = volatility;
	}

	double getGlicko2Rating() {
		// Rating 1673.7178 gives (1673.7178 - 1500) / 173.7178 = 1.0; the default 1500 gives 0.
		return (rating - RatingCalculator.DEFAULT_RATING) / RatingCalculator.SCALE;
	}

	double getGlicko2RatingDeviation() {
		// The default 350 gives about 2.0148.
		return ratingDeviation / RatingCalculator.SCALE;
	}

	/**
	 * Inverse of the two getters above; sigma is stored as given, with no scale change.
	 */
	void setGlicko2Values(double mu, double phi, double sigma) {
		this.rating = mu * RatingCalculator.SCALE + RatingCalculator.DEFAULT_RATING;
		this.ratingDeviation = phi * RatingCalculator.SCALE;
		this.volatility = sigma;
	}
}
