package eu.zenladex.utils;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream that forwards writes, flushes and close to another stream.
 * Subclasses override what they must not forward (for example close on System.err).
 */
public class OutputStreamDelegate extends OutputStream {

	/**
	 * write(byte[]) is inherited from OutputStream, which calls write(b, 0, b.length), so it also
	 * reaches the delegate.
	 */
	private final OutputStream delegate;

	public OutputStreamDelegate(OutputStream delegate) {
		this.delegate = delegate;
	}

	@Override
	public void write(int b) throws IOException {
		delegate.write(b);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		delegate.write(b, off, len);
	}

	@Override
	public void flush() throws IOException {
		delegate.flush();
	}

	@Override
	public void close() throws IOException {
		delegate.close();
	}
}
