package eu.zenladex.utils;

import static com.google.common.base.Preconditions.checkNotNull;

import eu.zenladex.utils.exceptions.ObjectNotFoundException;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * Utility class to interact with the Application context of the E4
 * platform
 */
public class ApplicationContextUtil {
	/**
	 * Null until init is called; methods that do not check isInitialized throw
	 * NullPointerException before then.
	 */
	private static IEclipseContext APP_CONTEXT;

	/**
	 * Initializes this utility with the application context; must be called
	 * before the other methods are used
	 * 
	 * @param applicationContext
	 *            the application context
	 */
	public static void init(IEclipseContext applicationContext) {
		APP_CONTEXT = checkNotNull(applicationContext);
	}

	/**
	 * @return the {@link MApplication} instance installed in the application
	 *         context, or <code>null</code> if none is present.
	 */
	public static MApplication getApplication() {
		// Not guarded by isInitialized, so calling before init throws NullPointerException.
		return APP_CONTEXT.get(MApplication.class);
	}

	/**
	 * @return the Application Context used by the E4 platform
	 */
	public static IEclipseContext getApplicationContext() {
		return APP_CONTEXT;
	}

	/**
	 * @return true if the Application Context is initialized
	 */
	public static boolean isInitialized() {
		if (APP_CONTEXT != null)
			return true;
		return false;
	}

	/**
	 * @param clazz
	 *            class of the object to retrieve
	 * @return the general object present in the application context
	 * @throws ObjectNotFoundException
	 *             if the context is not initialized or holds no such object
	 */
	public static <T> T getContextObject(Class<T> clazz) throws ObjectNotFoundException {
		if (!isInitialized()) {
			throw new ObjectNotFoundException("The Application Context has not been initialized");
		}
		T ret = APP_CONTEXT.get(clazz);
		if (ret == null) {
			throw new ObjectNotFoundException("No application context object found for class " + clazz);
		}
		return ret;
	}

	/**
	 * @param key
	 *            the object key
	 * @return the general object present in the application context
	 * @throws ObjectNotFoundException
	 *             if the context is not initialized or holds no object of the
	 *             expected class under that key
	 */
	public static <T> T getContextObject(String key, Class<T> expectedClass) throws ObjectNotFoundException {
		if (!isInitialized()) {
			throw new ObjectNotFoundException("The Application Context has not been initialized");
		}
		Object ret = APP_CONTEXT.get(key);
		// A value stored under the key with another type is reported as not found rather than
		// causing a ClassCastException.
		if (ret == null || !expectedClass.isInstance(ret)) {
			throw new ObjectNotFoundException("No application context object found for name '" + key + "'");
		}
		return expectedClass.cast(ret);
	}

	/**
	 * Entry point to know what is active
	 * 
	 * @param clazz
	 *            a class
	 * @return the active object for that class, if any
	 * @throws ObjectNotFoundException
	 *             if the context is not initialized or no active object exists
	 */
	public static <T> T getActiveLeafObject(Class<T> clazz) throws ObjectNotFoundException {
		if (!isInitialized()) {
			throw new ObjectNotFoundException("The Application Context has not been initialized");
		}
		// Looks up the value from the active leaf context, which may differ from what a plain get
		// on the application context returns.
		T ret = APP_CONTEXT.getActive(clazz);
		if (ret == null) {
			throw new ObjectNotFoundException("No active context object found for class" + clazz);
		}
		return ret;
	}

	/**
	 * Put an object in the context
	 * 
	 * @param objectClass
	 *            the class of the data, must not be null
	 * @param object
	 *            the data
	 */
	public static <T> void setContextObject(Class<T> objectClass, T object) {
		if (!isInitialized()) {
			// Setters report and return instead of throwing, unlike the getters, so a missing init
			// only shows up in the error report.
			ErrorReport.reportWithStack("The Application Context has not been initialized");
			return;
		}
		APP_CONTEXT.set(objectClass, object);
	}

	/**
	 * Remove an object from the context
	 * 
	 * @param objectClass
	 *            the class of the objects
	 */
	public static <T> void removeContextObject(Class<?> objectClass) {
		// Not guarded: throws NullPointerException if init has not been called.
		APP_CONTEXT.remove(objectClass);
	}

	/**
	 * @param name
	 *            the name to use to put the object in the context
	 * @param object
	 *            the object
	 */
	public static void setNamedContextObject(String name, Object object) {
		if (!isInitialized()) {
			ErrorReport.reportWithStack("The Application Context has not been initialized");
			return;
		}
		APP_CONTEXT.set(name, object);
	}

	/**
	 * Remove a named context object
	 * 
	 * @param name
	 *            the name of the object
	 */
	public static void removeNamedContextObject(String name) {
		// Not guarded: throws NullPointerException if init has not been called.
		APP_CONTEXT.remove(name);
	}

	/**
	 * Private constructor, this class is fully static
	 */
	private ApplicationContextUtil() {
	}
}
