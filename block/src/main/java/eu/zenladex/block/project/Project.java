package eu.zenladex.block.project;

import java.io.File;

/**
 * A project: the directory holding a user's work.
 */
public final class Project {

	private final File projectDirectory;

	/**
	 * Package-private, so only code in this package, such as ProjectUtils, can create one.
	 */
	Project(File projectDirectory) {
		this.projectDirectory = projectDirectory;
	}

	public File getProjectDirectory() {
		return projectDirectory;
	}
}
