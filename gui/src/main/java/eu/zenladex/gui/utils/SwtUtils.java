package eu.zenladex.gui.utils;

import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.widgets.Display;

/**
 * Helpers for SWT code: the display, the standard field decorations and running code on the UI thread.
 */
public final class SwtUtils {

	private SwtUtils() {
	}

	/**
	 * The display of the calling UI thread, or the default display when called from another thread.
	 */
	public static Display getDisplay() {
		Display display = Display.getCurrent();
		// Display.getDefault() creates a display on this thread if none exists yet.
		return display != null ? display : Display.getDefault();
	}

	/**
	 * The JFace registry's decoration for required fields.
	 */
	public static FieldDecoration getFieldDecorationRequired() {
		return FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED);
	}

	/**
	 * The JFace registry's decoration for fields in error.
	 */
	public static FieldDecoration getFieldDecorationError() {
		return FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
	}

	/**
	 * Runs <code>runnable</code> later on the UI thread of the existing display; callable from any thread.
	 * <p>
	 * No display is ever created here. Without a live display (headless use, or SWT unable to load its
	 * native libraries) there is no UI thread to post to, so the runnable runs at once on the calling
	 * thread.
	 */
	public static void asyncExec(Runnable runnable) {
		Display display;
		try {
			display = findDisplay();
		} catch (LinkageError e) {
			// SWT's native libraries (GTK) are missing: no display can exist
			display = null;
		}
		if (display != null) {
			display.asyncExec(runnable);
		} else {
			// Runs synchronously here, so callers must not count on the runnable running after
			// they return.
			runnable.run();
		}
	}

	/**
	 * The display of the calling thread, else the live display owned by another thread, else null.
	 */
	private static Display findDisplay() {
		Display display = Display.getCurrent();
		if (display != null) {
			return display;
		}
		// Display.getDefault() would create a display on this thread if none exists, so the owner
		// thread is looked up among the live threads instead.
		ThreadGroup root = Thread.currentThread().getThreadGroup();
		while (root.getParent() != null) {
			root = root.getParent();
		}
		// Eight spare slots for threads started between activeCount and enumerate; enumerate drops
		// any that do not fit.
		Thread[] threads = new Thread[root.activeCount() + 8];
		int count = root.enumerate(threads);
		for (int i = 0; i < count; i++) {
			display = Display.findDisplay(threads[i]);
			// A thread can still be mapped to a disposed display; that one cannot take runnables,
			// so it is skipped.
			if (display != null && !display.isDisposed()) {
				return display;
			}
		}
		return null;
	}
}
