package eu.zenladex.block.project;

import eu.zenladex.block.BlockNotFoundException;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.osgi.service.datalocation.Location;

/**
 * Access to the current project.
 */
public final class ProjectUtils {

	/**
	 * Holds only static methods and is never instantiated.
	 */
	private ProjectUtils() {
	}

	/**
	 * The current project: the instance location (the <code>-data</code> directory) of the running
	 * platform.
	 *
	 * @throws BlockNotFoundException if the platform is not running or its instance location is not a
	 *             local directory
	 */
	public static Project getProject() throws BlockNotFoundException {
		// Asking isRunning first avoids the instance location when no platform is up. The location
		// then stays null, and the check below throws.
		Location location = Platform.isRunning() ? Platform.getInstanceLocation() : null;
		// getURL gives the default location when none was set yet, and null when there is neither
		URL url = location != null ? location.getURL() : null;
		if (url == null) {
			throw new BlockNotFoundException("No current project: the platform has no instance location");
		}
		File dir;
		try {
			// A URI that cannot be parsed is treated like one that is not a local file. Both leave
			// dir null and are reported the same way.
			dir = URIUtil.toFile(URIUtil.toURI(url));
		} catch (URISyntaxException e) {
			dir = null;
		}
		if (dir == null) {
			throw new BlockNotFoundException("No current project: the instance location " + url + " is not a local directory");
		}
		return new Project(dir);
	}
}
