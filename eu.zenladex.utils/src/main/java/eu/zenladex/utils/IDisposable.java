package eu.zenladex.utils;

/**
 * Resource that can be disposed 
 */
public interface IDisposable extends AutoCloseable {
	/**
	 * Dispose the resource 
	 */
	void dispose();
	
	/**
	 * Lets any IDisposable be used in try-with-resources, which calls dispose.
	 */
	default public void close() throws Exception {
		dispose();
	}
	
	/**
	 * A NOP implementation
	 */
	public static IDisposable nop = new IDisposable() {
		// Does nothing, so it can be disposed any number of times.
		public void dispose() {}
	};

}
