/*
 * A ThreadPoolExecutor that adds nothing of its own; the constructor passes every argument
 * straight to the standard pool.
 */
package com.teltevel.lib.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IDThreadPoolExecutor extends ThreadPoolExecutor {

	public IDThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime,
			TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}
}
