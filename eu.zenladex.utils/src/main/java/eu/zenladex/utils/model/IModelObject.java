package eu.zenladex.utils.model;

import com.google.common.base.Preconditions;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

/**
 * Basic interface for all model objects.
 */

public interface IModelObject {

	/**
	 * Adds a PropertyChangeListener to the listener list for a specific property.
	 * The specified property may be user-defined. 
	 */
    public abstract void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener);
	 
    /**
     * Removes a PropertyChangeListener for a specific property.
     */
    public abstract void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener);

    public abstract void addPropertyChangeListener(final PropertyChangeListener listener);
     
    public abstract void removePropertyChangeListener(final PropertyChangeListener listener);
    
    
    /**
     * Get the value of a property indicating its name with reflection
     */
    default public Object getPropertyValue(String propertyName) {
    	// Properties are looked up by name through a "get" or "is" getter,
    	// so a wrong name is only detected at run time

    	Preconditions.checkNotNull(propertyName);
    		
    	// Only public getters are found because getMethod is used. "get" is tried before "is", so
    	// a property with both resolves to get.
    	Class<? extends IModelObject> c = getClass();
    	Method m;
    	try {
    		// Works with a property name such as "dirty", which resolves to getDirty and then to
    		// isDirty.
    		m = c.getMethod("get" + JavaUtils.capitalizeFirst(propertyName));
    	} catch (Exception e2) {
    		try {
    			m = c.getMethod("is" + JavaUtils.capitalizeFirst(propertyName));
    		} catch (Exception e) {
    			ErrorReport.reportWithStack("Cannot find property \"" + propertyName + "\" in type " + c.getName());
    			return null;
    		}
    	}
    	
        Object res = null;
    	try {
    		// A failure inside the getter is reported and gives null, which cannot be told apart
    		// from a property whose value is null.
    		res = m.invoke(this);
    	} catch (Exception e) {
    		ErrorReport.reportWithStack("Unable to get property \"" + propertyName + "\" from object " + this);
    	}
    	return res;
    }
    

}
