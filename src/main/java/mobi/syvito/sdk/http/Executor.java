/*
 * Provides one lazily built, process-wide thread pool that every HttpClient shares. getInstance
 * uses double-checked locking on a volatile field, so one pool is created.
 */
package mobi.syvito.sdk.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class Executor {
	private static volatile Executor instance;
	private ThreadPoolExecutor executor;
	
	private Executor() {
		// With the unbounded queue, tasks beyond the two core threads wait in the queue.
		executor = new ThreadPoolExecutor(2, 5, 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
			int count = 0;
			@Override
			public Thread newThread(Runnable r) {
				return new Thread(r, "thread-" + (count++));
			}		
		});
	}
	
	public static Executor getInstance() {
		if (instance == null) {
			synchronized (Executor.class) {
				if (instance == null) {
					instance = new Executor();
				}
			}
		}
		return instance;
	}
	
	public void execute(Runnable task) {
		getInstance().executor.execute(task);
	}
}
