/*
 * Contract for queueing Request objects, running them as a batch or immediately, and releasing the
 * manager.
 */
package com.w3i.common;

public interface IAsyncTaskManager {
	void executeRequest(Request request);

	void executeTasks();

	void executeImmediate(Request request);

	void release();
}
