package eu.zenladex.utils.model;

import eu.zenladex.utils.ErrorReport;

/**
 * Partial implementation of the interface {@link IListenerManager} which implements
 * common error logging for all subscribe and unsubscribe methods. 
 * <P>
 * It also simplifies the redefinition of type and volume of sanity checks to 
 * be performed at subscription time.
 */
public abstract class AListenerManager implements IListenerManager {
	
	
	/**
	 * Called by all subscribe methods to actually execute the subscription.
	 * 
	 * Custom sanity checks can be implemented here by redefining this method. 
	 */
	protected abstract void interalSubscribe(IModelObject obj);

	
	/**
	 * Called by subscribeAndSync to actually execute the subscription.
	 * 
	 * Custom sanity checks can be implemented here by redefining this method. 
	 */
	protected abstract void interalSubscribeAndSync(IModelObject obj);
	
	
	/**
	 * Called by all unsubscribe methods to actually execute the unsubscription.
	 * 
	 * Custom sanity checks can be implemented here by redefining this method. 
	 */
	protected abstract void internalUnsubscribe(IModelObject obj);


	/**
	 * A null object is reported rather than thrown, so the remaining objects in a multi-object
	 * call are still subscribed.
	 */
	public final void subscribe(IModelObject obj) {
		if (obj != null) 
			interalSubscribe(obj);
		else
			ErrorReport.reportWithStack("Null model object");
	}

	/**
	 * Same null handling as subscribe. Syncing is left wholly to the subclass.
	 */
	public final void subscribeAndSync(IModelObject obj) {
		if (obj != null) 
			interalSubscribeAndSync(obj);
		else
			ErrorReport.reportWithStack("Null model object");
	}

	/**
	 * Each argument goes through the single-object path, so the null check and the subclass hooks
	 * apply to every one.
	 */
	public final void subscribe(IModelObject obj1, IModelObject obj2) {
		subscribe(obj1);
		subscribe(obj2);		
	}

	public final void subscribe(IModelObject obj1, IModelObject obj2, IModelObject obj3) {
		subscribe(obj1);
		subscribe(obj2);
		subscribe(obj3);		
	}

	/**
	 * A null varargs array itself throws here, unlike the Iterable overload, which reports it.
	 */
	public final void subscribe(IModelObject... objs) {
		for (IModelObject obj : objs) 
			subscribe(obj);
	}

	/**
	 * A null iterable is reported rather than thrown. Null elements are reported one by one.
	 */
	public final void subscribe(Iterable<? extends IModelObject> objs) {
		if (objs != null) {
			for (IModelObject obj : objs) 
				subscribe(obj);
		} else
			ErrorReport.reportWithStack("Null iterable");
	}



	/**
	 * Unsubscribe mirrors subscribe: a null object is reported and skipped.
	 */
	public final void unsubscribe(IModelObject obj) {
		if (obj != null) 
			internalUnsubscribe(obj);
		else
			ErrorReport.reportWithStack("Null model object");
	}

	public final void unsubscribe(IModelObject obj1, IModelObject obj2) {
		unsubscribe(obj1);
		unsubscribe(obj2);		
	}

	public final void unsubscribe(IModelObject obj1, IModelObject obj2, IModelObject obj3) {
		unsubscribe(obj1);
		unsubscribe(obj2);
		unsubscribe(obj3);		
	}

	/**
	 * A null array throws, as with the subscribe overload.
	 */
	public final void unsubscribe(IModelObject... objs) {
		for (IModelObject obj : objs) 
			unsubscribe(obj);
	}

	
	public final void unsubscribe(Iterable<? extends IModelObject> objs) {
		if (objs != null) {
			for (IModelObject obj : objs) 
				unsubscribe(obj);
		} else
			ErrorReport.reportWithStack("Null iterable");
	}
}
