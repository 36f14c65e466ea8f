package eu.zenladex.utils.model;

/**
 * <P>
 * Interface to be implemented by all objects that are able to
 * expose dependencies. 
 *
 */

public interface IObjectWithDependencies {
		
	/**
	 * Returns a list of objects on which this object depends.
	 */
	public Iterable<?> dependsOn();

}
