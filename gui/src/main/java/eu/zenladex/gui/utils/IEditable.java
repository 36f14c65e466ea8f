package eu.zenladex.gui.utils;

import org.eclipse.swt.widgets.Composite;

/**
 * An object that can build its own editor; filters are adapted to it to get their editing controls.
 */
public interface IEditable {

	/**
	 * Creates the editor controls inside <code>parent</code>.
	 *
	 * @return the composite holding the editor
	 */
	public Composite createEditor(Composite parent);
}
