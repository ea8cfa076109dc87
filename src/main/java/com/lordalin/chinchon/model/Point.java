/*
 * Pairs a PointType with an integer value; sorting orders points by the type's enum declaration
 * order.
 */
package com.lordalin.chinchon.model;

import com.lordalin.chinchon.enums.PointType;

public class Point implements Comparable<Point>{

	public PointType type;
	public int value;
	
	public Point(PointType type, int value) {
		this.type = type;
		this.value = value;
	}
	
	public Point() {
	}

	@Override
	public String toString() {
		return this.type.toString() + ", value: " + this.value;
	}

	@Override
	public int compareTo(Point another) {
		// The value is ignored, so equal types compare as 0.
		return this.type.ordinal() - another.type.ordinal();
	}
}
