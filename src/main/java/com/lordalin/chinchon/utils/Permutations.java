package com.lordalin.chinchon.utils;

import java.util.ArrayList;

public class Permutations {

	/**
	 * Returns every ordered sequence of length n built from the given values.
	 *
	 * @param n length of each sequence
	 * @param withoutRepetition if true, each position of values can be used only once in a sequence
	 * @param values the values to pick from
	 */
	public static ArrayList<Integer[]> get(int n, boolean withoutRepetition, Integer[] values) {
		ArrayList<Integer[]> result = new ArrayList<Integer[]>();
		if (n < 0 || (withoutRepetition && n > values.length) || (n > 0 && values.length == 0)) {
			return result;
		}
		fill(result, new Integer[n], 0, withoutRepetition, values, new boolean[values.length]);
		return result;
	}

	private static void fill(ArrayList<Integer[]> result, Integer[] current, int position, boolean withoutRepetition,
			Integer[] values, boolean[] used) {
		if (position == current.length) {
			result.add(current.clone());
			return;
		}
		for (int i = 0; i < values.length; i++) {
			if (withoutRepetition && used[i]) {
				continue;
			}
			used[i] = true;
			current[position] = values[i];
			fill(result, current, position + 1, withoutRepetition, values, used);
			used[i] = false;
		}
	}
}
