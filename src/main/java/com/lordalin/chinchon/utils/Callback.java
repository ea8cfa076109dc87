/*
 * Generic one-method callback that hands a single value of type T back.
 */
package com.lordalin.chinchon.utils;

public interface Callback<T> {

	void onCallback(T pCallbackValue);
}
