/*
 * Keeps one shared concurrent map per cache name. computeIfAbsent creates the map atomically on
 * first request, so every caller asking for a name gets the same map.
 */
package com.velvora.are.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按名称取得的内存缓存
 */
public class CacheFactory {
	private static Map<String, Map<Object, Object>> mCaches = new ConcurrentHashMap<String, Map<Object, Object>>();

	public static Map<Object, Object> getCache(String sName) {
		return mCaches.computeIfAbsent(sName, k -> new ConcurrentHashMap<Object, Object>());
	}
}
