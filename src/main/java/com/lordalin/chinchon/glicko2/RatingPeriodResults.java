package com.lordalin.chinchon.glicko2;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Games played during a rating period.
 */
public class RatingPeriodResults {

	private final List<Result> results = new ArrayList<Result>();

	public void addResult(Rating winner, Rating loser) {
		results.add(new Result(winner, loser, false));
	}

	public void addDraw(Rating player1, Rating player2) {
		results.add(new Result(player1, player2, true));
	}

	Set<Rating> getParticipants() {
		Set<Rating> participants = new LinkedHashSet<Rating>();
		for (Result result : results) {
			participants.add(result.first);
			participants.add(result.second);
		}
		return participants;
	}

	List<Result> getResults(Rating player) {
		List<Result> playerResults = new ArrayList<Result>();
		for (Result result : results) {
			if (result.involves(player)) {
				playerResults.add(result);
			}
		}
		return playerResults;
	}

	static class Result {

		private final Rating first;
		private final Rating second;
		private final boolean draw;

		Result(Rating first, Rating second, boolean draw) {
			if (first == second) {
				throw new IllegalArgumentException("A player cannot play against himself");
			}
			this.first = first;
			this.second = second;
			this.draw = draw;
		}

		boolean involves(Rating player) {
			return first == player || second == player;
		}

		Rating getOpponent(Rating player) {
			return first == player ? second : first;
		}

		double getScore(Rating player) {
			if (draw) {
				return 0.5;
			}
			return first == player ? 1.0 : 0.0;
		}
	}
}
