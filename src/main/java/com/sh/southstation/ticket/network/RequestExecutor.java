/*
 * Runs submitted tasks on one shared pool of ten threads; extra tasks wait in the pool's unbounded
 * queue.
 */
package com.sh.southstation.ticket.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Http请求线程池
 * 
 */
public class RequestExecutor {
	
	/** 池容量 */
	private final static int THREAD_NUMBER = 10;
 
	/** 池对象 */
	private static ExecutorService threadPool = Executors.newFixedThreadPool(THREAD_NUMBER);
	
	public static void doAsync(Runnable r) {
		threadPool.execute(r);
	}

}
