package eu.zenladex.utils;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread utilities
 */
public class Executors {
	private Executors() {};

	/**
	 * Daemon threads so pending or idle workers never keep the JVM from exiting.
	 */
	private final static ThreadFactory threadFactory = new ThreadFactoryBuilder().setNameFormat("GenericExecutor-%d").setDaemon(true).build();
	/**
	 * With an unbounded queue the pool never grows beyond corePoolSize, so that is
	 * availableProcessors too; the core threads time out like the others, so an idle pool keeps
	 * no thread.
	 */
	private final static ThreadPoolExecutor executorService = new ThreadPoolExecutor(Runtime.getRuntime().availableProcessors(),
			Runtime.getRuntime().availableProcessors(), 30L, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), threadFactory);
	static {
		executorService.allowCoreThreadTimeOut(true);
	}
	private final static ListeningExecutorService listeningExecutorService = MoreExecutors.listeningDecorator(executorService);
	
	/**
	 * Obtains the default general purpose ExecutorService of the application
	 *  
	 * @return the ExecutorService
	 */
	public static ListeningExecutorService getExecutorService() {
		return listeningExecutorService;
	}
	
}
