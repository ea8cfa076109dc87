package com.lordalin.chinchon.glicko2;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Glicko-2 rating system (Mark E. Glickman).
 */
public class RatingCalculator {

	static final double DEFAULT_RATING = 1500.0;
	static final double DEFAULT_DEVIATION = 350.0;
	static final double SCALE = 173.7178;

	private static final double CONVERGENCE_TOLERANCE = 0.000001;

	private final double defaultVolatility;
	private final double tau;
	private final Set<Rating> ratings = new LinkedHashSet<Rating>();

	public RatingCalculator(double initVolatility, double tau) {
		this.defaultVolatility = initVolatility;
		this.tau = tau;
	}

	double getDefaultVolatility() {
		return defaultVolatility;
	}

	void register(Rating rating) {
		ratings.add(rating);
	}

	public void updateRatings(RatingPeriodResults results) {
		ratings.addAll(results.getParticipants());

		Map<Rating, double[]> newValues = new LinkedHashMap<Rating, double[]>();
		for (Rating player : ratings) {
			List<RatingPeriodResults.Result> games = results.getResults(player);
			if (games.isEmpty()) {
				newValues.put(player, inactiveValues(player));
			} else {
				newValues.put(player, activeValues(player, games));
			}
		}

		for (Map.Entry<Rating, double[]> entry : newValues.entrySet()) {
			double[] values = entry.getValue();
			entry.getKey().setGlicko2Values(values[0], values[1], values[2]);
		}
	}

	private double[] inactiveValues(Rating player) {
		double phi = player.getGlicko2RatingDeviation();
		double sigma = player.getVolatility();
		return new double[] { player.getGlicko2Rating(), Math.sqrt(phi * phi + sigma * sigma), sigma };
	}

	private double[] activeValues(Rating player, List<RatingPeriodResults.Result> games) {
		double mu = player.getGlicko2Rating();
		double phi = player.getGlicko2RatingDeviation();
		double sigma = player.getVolatility();

		double vInverse = 0;
		double improvement = 0;
		for (RatingPeriodResults.Result game : games) {
			Rating opponent = game.getOpponent(player);
			double g = g(opponent.getGlicko2RatingDeviation());
			double e = e(mu, opponent.getGlicko2Rating(), g);
			vInverse += g * g * e * (1 - e);
			improvement += g * (game.getScore(player) - e);
		}
		double v = 1 / vInverse;
		double delta = v * improvement;

		double newSigma = newVolatility(phi, sigma, v, delta);
		double phiStar = Math.sqrt(phi * phi + newSigma * newSigma);
		double newPhi = 1 / Math.sqrt(1 / (phiStar * phiStar) + 1 / v);
		double newMu = mu + newPhi * newPhi * improvement;

		return new double[] { newMu, newPhi, newSigma };
	}

	private double newVolatility(double phi, double sigma, double v, double delta) {
		double a = Math.log(sigma * sigma);
		double phi2 = phi * phi;
		double delta2 = delta * delta;

		double bigA = a;
		double bigB;
		if (delta2 > phi2 + v) {
			bigB = Math.log(delta2 - phi2 - v);
		} else {
			int k = 1;
			while (f(a - k * tau, a, phi2, v, delta2) < 0) {
				k++;
			}
			bigB = a - k * tau;
		}

		double fA = f(bigA, a, phi2, v, delta2);
		double fB = f(bigB, a, phi2, v, delta2);
		while (Math.abs(bigB - bigA) > CONVERGENCE_TOLERANCE) {
			double bigC = bigA + (bigA - bigB) * fA / (fB - fA);
			double fC = f(bigC, a, phi2, v, delta2);
			if (fC * fB <= 0) {
				bigA = bigB;
				fA = fB;
			} else {
				fA = fA / 2;
			}
			bigB = bigC;
			fB = fC;
		}

		return Math.exp(bigA / 2);
	}

	private double f(double x, double a, double phi2, double v, double delta2) {
		double ex = Math.exp(x);
		double denominator = phi2 + v + ex;
		return ex * (delta2 - phi2 - v - ex) / (2 * denominator * denominator) - (x - a) / (tau * tau);
	}

	private static double g(double phi) {
		return 1 / Math.sqrt(1 + 3 * phi * phi / (Math.PI * Math.PI));
	}

	private static double e(double mu, double opponentMu, double g) {
		return 1 / (1 + Math.exp(-g * (mu - opponentMu)));
	}
}
