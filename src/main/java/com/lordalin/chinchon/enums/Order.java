/*
 * Sort orders that cycle in declaration order.
 */
package com.lordalin.chinchon.enums;

public enum Order {
	RANKSUIT, PAIRS, SUIT, RANK;

	/**
	 * Example: RANK wraps to RANKSUIT; a null or unmatched argument leaves pos at 0, which also
	 * gives RANKSUIT.
	 */
	public static Order getNextOrder(Order pOrder) {
		int pos = 0;
		for(int i = 0; i < Order.values().length; i++){
			Order order = Order.values()[i];
			if(order.equals(pOrder)){
				pos = i;
				
				pos++;
				if(pos == Order.values().length){
					pos = 0;
				}				
				break;
				
			}
		}
		
		return Order.values()[pos];
	}
}
