/*
 * Tournament stages whose round number val equals their ordinal; getByRound finds a stage by
 * number and getNextRound advances one stage.
 */
package com.lordalin.chinchon.enums;

public enum TournamentRound {
	NO_START(0), ROUND_32(1), ROUND_16(2), QUARTERFINAL(3), SEMIFINAL(4), FINAL(5), CHAMPION(6);

	public int	val;


	private TournamentRound(int pVal) {
		this.val = pVal;
	}


	/**
	 * Returns null for any number outside 0 to 6.
	 */
	public static TournamentRound getByRound(int round) {
		for (TournamentRound r : TournamentRound.values()) {
			if (r.val == round) { return r; }
		}

		return null;
	}


	/**
	 * Works on the ordinal and relies on val matching it. Example: QUARTERFINAL (3) gives
	 * getByRound(4), SEMIFINAL; NO_START jumps to ROUND_16, skipping ROUND_32; CHAMPION stays
	 * CHAMPION.
	 */
	public TournamentRound getNextRound() {
		int ord = this.ordinal();
		int next = ord + 1;
		return (ord == CHAMPION.ordinal())
			? CHAMPION
			: ((ord == NO_START.ordinal())
				? ROUND_16
				: TournamentRound.getByRound(next));
	}

}
