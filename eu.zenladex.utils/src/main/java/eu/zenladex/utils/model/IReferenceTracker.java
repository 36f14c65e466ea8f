package eu.zenladex.utils.model;

import java.util.function.Consumer;

/**
 * A helper interface with methods to track Java references to a given object.
 */

public interface IReferenceTracker {

	/**
	 * Records a new reference to the referentable object
	 */
	public void addReferent(Object referentObject);
	
	
	/**
	 * Removes a previously recorded reference to the referentable object
	 */
	public void removeReferent(Object referentObject);
	
	
	/**
	 * If there are references to the referentable object.
	 */
	public boolean hasReferences();
	
	
	/**
	 * Iterates on all the referents currently recorded as referring to the 
	 * referentable object calling back the callback
	 */
	public void forEachReferent(Consumer<Object> callback);
}
