package com.lordalin.chinchon.glicko2;

/**
 * The games of a rating period. The game rates players for periods in which they played none, so it holds none.
 */
public class RatingPeriodResults {
}
