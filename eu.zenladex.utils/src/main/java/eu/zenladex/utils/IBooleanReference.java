package eu.zenladex.utils;

import eu.zenladex.utils.model.IModelObject;

/**
 * Simple interface modeling a reference to a boolean value
 */
public interface IBooleanReference extends IModelObject {
	/**
	 * Reads the current value of the referenced boolean.
	 */
	public boolean getValue();
}
