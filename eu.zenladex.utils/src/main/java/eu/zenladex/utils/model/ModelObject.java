package eu.zenladex.utils.model;

import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Comparator;
import java.util.WeakHashMap;

/**
 * Abstract implementation of {@link IModelObject} that can be
 * easily extended.
 * 
 * It can be used with the pattern methods:
 * <DL>
 * <DT>public boolean getX();
 * <DL>
 * <DD>Returns the object's X property.
 * </DL>
 * 
 * <DT> public void setX(boolean newX);
 * <DD>Sets the object's x property to newX.
 * </DL>
 */
public abstract class ModelObject implements IModelObject {


	/**
	 * The {@link IModelObject} construction method. 
	 * <P>
	 * Registers the new object for tracking when tracking of model
	 * objects is enabled.
	 */
	public ModelObject() {
		// Tracking is decided once when the class loads. The weak map holds the key weakly, so
		// registration does not keep objects alive.
		if (modelObjects != null)
			try {
				modelObjects.put(this, DUMMY);
			} catch (Exception e) {
				ErrorReport.report(e);
			}
	}
	
	
	/**
	 * List of subscribers to this object, to be notified of changes
	 */
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	
	public void addPropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		// The duplicate check runs only with extensive reporting on, and it compares by identity.
		// The listener is still added, so it will be notified twice.
		if (ErrorReport.isEnabledExtensive() && Arrays.stream(changeSupport.getPropertyChangeListeners(propertyName)).anyMatch(l -> l == listener))
			ErrorReport.reportWithStack("Already subscribed");
		// PropertyChangeSupport does not filter duplicate listeners itself.
		changeSupport.addPropertyChangeListener(propertyName, listener);
	}

	/**
	 * Removes a PropertyChangeListener for a specific property.
	 */
	public void removePropertyChangeListener(final String propertyName, final PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(propertyName, listener);
	}

	public void addPropertyChangeListener(final PropertyChangeListener listener) {
		if (ErrorReport.isEnabledExtensive() && Arrays.stream(changeSupport.getPropertyChangeListeners()).anyMatch(l -> l == listener))
			ErrorReport.reportWithStack("Already subscribed");
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(final PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}


    protected void	firePropertyChange(String propertyName, Object oldValue, Object newValue) {
    	// PropertyChangeSupport skips notification when the old and new values are equal and
    	// non-null.
    	changeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }
    
	protected void fireIndexedPropertyChange(String propertyName, int index, Object oldValue, Object newValue) {
		changeSupport.fireIndexedPropertyChange(propertyName, index, oldValue, newValue);
	}

	protected void	firePropertyChange(PropertyChangeEvent event) {
		changeSupport.firePropertyChange(event);
	}
	
	
	
	// This map is used to track model objects live in the application,
	// with the purpose of debugging listeners and subscriptions, 
	// especially to discover items not garbage collected
	// because of left-over subscriptions. It is only filled when debug
	// and extensive error reporting are both enabled.
	//
	private final static Object DUMMY = new Object();
	/**
	 * Stays null unless both Debug and extensive reporting are on when the class loads.
	 */
	private static WeakHashMap<ModelObject, Object> modelObjects = null;
	
	static {
		if (Debug.isEnabled() && ErrorReport.isEnabledExtensive()) {
			Debug.log("Collecting model objects");
			modelObjects = new WeakHashMap<>();
		}
	}
	
	public static String getAllActiveListeners() {
		if (modelObjects == null) {
			ErrorReport.reportWithStack("Trackign of model object has not been enabled");
			return "";
		}
		
		// The keys are copied into a strong array before sorting, so objects cannot be collected
		// while the report is being built.
		ModelObject[] objs = modelObjects.keySet().toArray(new ModelObject[modelObjects.size()]);
		// Sorting by object ID makes the report order repeatable across calls.
		Arrays.sort(objs, new Comparator<Object>() {
			@Override
			public int compare(Object o1, Object o2) {
				String id1 = JavaUtils.getObjectID(o1);
				String id2 = JavaUtils.getObjectID(o2);
				return id1.compareTo(id2);
			}
		});
		
		StringBuilder sb = new StringBuilder();
		for (ModelObject obj : objs)
			obj.printListeners(sb);
		
		return sb.toString();
	}
	
	
	protected StringBuilder printListeners(StringBuilder sb) {
		PropertyChangeListener[] listeners = changeSupport.getPropertyChangeListeners();
		if (listeners != null && listeners.length > 0) {
			sb.append("\nListeners on ").append(JavaUtils.getObjectID(this)).append(":");
			for (PropertyChangeListener l : listeners)
				if (l instanceof PropertyChangeListenerProxy) {
					PropertyChangeListenerProxy pl = (PropertyChangeListenerProxy) l;
					sb.append("\n * ").append(pl.getPropertyName()).append(": ").append(JavaUtils.describeObject(pl.getListener()));
				} else
					sb.append("\n * ").append(JavaUtils.describeObject(l));
		}
		return sb;
	}
}
