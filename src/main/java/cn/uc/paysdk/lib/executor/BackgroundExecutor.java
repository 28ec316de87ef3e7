/*
 * Runs tasks on a cached pool that creates threads as needed and reuses idle ones; tasks are
 * neither ordered nor limited in number.
 */
package cn.uc.paysdk.lib.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池，用于网络请求等耗时操作
 */
public class BackgroundExecutor {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	public static void execute(Runnable task) {
		executor.execute(task);
	}
}
