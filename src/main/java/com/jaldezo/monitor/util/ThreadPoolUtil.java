/*
 * Lazily creates one cached thread pool on the first getInstance call and hands that same executor
 * to every later caller; the private constructor prevents instances.
 */
package com.jaldezo.monitor.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtil {
	
	private static ExecutorService cachedThreadPool = null;
	
	private ThreadPoolUtil () {
	}
	
	public static ExecutorService getInstance() {
		if (cachedThreadPool == null) {
			cachedThreadPool =  Executors.newCachedThreadPool();
		}
		return cachedThreadPool;
	}
}
