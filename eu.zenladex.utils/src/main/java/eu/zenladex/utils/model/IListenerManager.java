package eu.zenladex.utils.model;

/**
 * Utility interface for registering multiple listeners to multiple
 * model objects. 
 */
public interface IListenerManager {


	/**
	 * Subscribes this listener to the indicated model object. 
	 */
	public void subscribe(IModelObject obj);
	
	/**
	 * Subscribes this listener to the indicated model object and calls
	 * <i>propertyChange</i> for all properties of the model.
	 */
	public void subscribeAndSync(IModelObject obj);
	
	/**
	 * Subscribes this listener to the indicated model objects.
	 * 
     * @param obj1 The IModelObject to subscribe this listener to.
     * @param obj2 The IModelObject to subscribe this listener to.
	 */
	public void subscribe(IModelObject obj1, IModelObject obj2);
	
	/**
	 * Subscribes this listener to the indicated model objects.
	 * 
     * @param obj1 The IModelObject to subscribe this listener to.
     * @param obj2 The IModelObject to subscribe this listener to.
     * @param obj3 The IModelObject to subscribe this listener to.
	 */
	public void subscribe(IModelObject obj1, IModelObject obj2, IModelObject obj3);
	
	/**
	 * Subscribes this listener to the indicated model objects.
	 * 
	 * @param obj IModelObject to subscribe this listener to.
	 */
	public void subscribe(IModelObject... obj);
	
	/**
	 * Subscribes this listener to the indicated model objects.
	 * 
	 * @param objs list of model objects to subscribe to
	 */
	public void subscribe(Iterable<? extends IModelObject> objs);
	
	
	
	/**
	 * Removes the listener for all properties
	 */
	public void unsubscribe(IModelObject obj);
	
	/**
	 * Removes the listener for all properties from the indicated model objects.
	 */
	public void unsubscribe(IModelObject obj1, IModelObject obj2);
	
	/**
	 * Removes the listener for all properties from the indicated model objects.
	 */
	public void unsubscribe(IModelObject obj1, IModelObject obj2, IModelObject obj3);
	
    /**
     * Removes the listener from the indicated model objects.
     */
    public void unsubscribe(IModelObject... objs);
    
    /**
     * Removes the listener from the indicated model objects.
     */
    public void unsubscribe(Iterable<? extends IModelObject> objects);

}
