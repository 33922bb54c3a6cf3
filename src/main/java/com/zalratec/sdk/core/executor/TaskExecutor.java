/*
 * One method that takes a Runnable; the implementation decides where it runs.
 */
package com.zalratec.sdk.core.executor;

/**
 * Runs the callbacks of a ResultCallback in place of its looper's handler, when one is set.
 */
public interface TaskExecutor {

	void execute(Runnable runnable);
}
