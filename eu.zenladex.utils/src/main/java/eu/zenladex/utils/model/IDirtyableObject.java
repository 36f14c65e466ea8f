package eu.zenladex.utils.model;

/**
 * A {@link IModelObject} which can be marked as modified (dirty) i.e. 
 * which holds modifications which have not been exported to a persistent 
 * form.
 */

public interface IDirtyableObject extends IModelObject {

	/**
	 * Name of the property indicating the dirty state of the object
	 */
	public final static String PROPERTY_DIRTY = "dirty";


	/**
	 * Returns <i>true</i> if the object contains modifications that need to
	 * be saved in a persistent storage.
	 */
	public boolean isDirty();
	
}
