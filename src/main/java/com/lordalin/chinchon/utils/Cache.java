/*
 * Static, process-wide state on top of LocalCache: match options, ads height, card data, a banned
 * users list and two ConcurrentLinkedQueue string queues that threads can share without locks.
 */
package com.lordalin.chinchon.utils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.badlogic.gdx.utils.Array;
import com.lordalin.chinchon.model.Card;

public class Cache extends LocalCache {

	public static boolean LOCALHOST = false;

	public static float ADS_HEIGHT;

	public static boolean WITH_EIGHTS;
	public static boolean WITH_JOKER;

	public static String cards;
	public static Card deckCard;

	public static Array<String> BANNED_USERS = new Array<String>();

	public static Queue<String> multiplayerBluetoothQueue = new ConcurrentLinkedQueue<String>();
	public static Queue<String> multiplayerGameplayQueue = new ConcurrentLinkedQueue<String>();
}
