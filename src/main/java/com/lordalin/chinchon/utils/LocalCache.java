/*
 * Static, process-wide flags and holders: result flags, foreground and banner state, a
 * registration id, a connection mode starting as REDIS, two concurrent queues and a map of
 * drawables keyed by string. Of these, only the two queues are thread-safe collections; ObjectMap
 * is not synchronized.
 */
package com.lordalin.chinchon.utils;

import java.util.Collection;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.chinchon.enums.ConnectionMode;
import com.lordalin.chinchon.model.Content;
import com.lordalin.chinchon.model.WebData;

public class LocalCache {

	public static boolean CHAMPION;
	public static boolean LOST;
	public static boolean WON;

	public static boolean ON_FOREGROUND;
	public static boolean showingBigBanner;

	public static String REGISTRATION_ID;

	public static ConnectionMode connectionMode = ConnectionMode.REDIS;

	public static Queue<Content> NOTIF_QUEUE = new ConcurrentLinkedQueue<Content>();
	public static Collection<WebData> cacheQueue = new ConcurrentLinkedQueue<WebData>();

	public static ObjectMap<String, TextureRegionDrawable> imagesCache = new ObjectMap<String, TextureRegionDrawable>();
}
