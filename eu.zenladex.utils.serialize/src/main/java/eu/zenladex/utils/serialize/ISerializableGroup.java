package eu.zenladex.utils.serialize;

import java.beans.PropertyChangeListener;

/**
 * Tag interface. A group of serializable object is representing an atomic item to serialize, even if it is made of
 * several objects.
 * 
 * Additionally, a serializable group has a history saying if it needs to be serialized again or not.
 *
 */
public interface ISerializableGroup extends ISerializable {
	/** Returns whether or not this group should be serialized/saved */
	boolean isDirty();

	/**
	 * Notify components that changes have been saved with success.
	 *
	 * WARNING : it is the responsibility of the one calling {@link ISerializer} to call this method.
	 */
	void saved();

	/**
	 * Listeners are registered per property name, so a listener only hears about the property it
	 * asked for.
	 */
	void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);

	/**
	 * Removal must use the same property name that was used to add the listener.
	 */
	void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);
}
