package eu.zenladex.utils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Optional;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * Utility class for creating singleton objects in the application context of
 * the E4 platform.
 * <p>
 * The objects are computed as "class singleton" on the application context.
 * <p>
 * Example of use:<br>
 * 
 * <pre>
 * public static class ExempleObject {
 * 	protected ExempleObject() {
 * 	}
 * }
 * 
 * public static class ExemplePointClassSingletonCreator extends ApplicationContextClassSingletonCreator&lt;ExempleObject&gt; {
 * 	public ExemplePointClassSingletonCreator() {
 * 		super(ExempleObject.class);
 * 	}
 * 
 * 	&#064;Override
 * 	protected Optional&lt;ExempleObject&gt; createObject(IEclipseContext context) {
 * 		return Optional.of(new ExempleObject());
 * 	}
 * }
 * 
 * public static void main(String[] args) {
 * 	IEclipseContext applicationContext = ...;
 * 
 * 	ApplicationContextUtil.init(applicationContext);
 * 
 * 	// Force the context to compute just one time an object of type
 * 	// ExempleObject.class
 * 	ContextInjectionFactory.make(ExempleObject.class, applicationContext);
 * }
 * </pre>
 * <p>
 * This snippet should be executed just one time to make the computation once
 * for all.
 * 
 * @param <T>
 *            the type of the objects to install in the application context
 */
public abstract class ApplicationContextClassSingletonCreator<T> extends ContextFunction {
	private final Class<T> clazz;

	/**
	 * The class name is the only context key this function answers to, so it must be registered
	 * under clazz.getName().
	 */
	public ApplicationContextClassSingletonCreator(Class<T> clazz) {
		this.clazz = checkNotNull(clazz);
	}

	@Override
	public final Object compute(IEclipseContext context, String contextKey) {
		// Guards against registering this function under a key other than the class name; a
		// mismatch throws IllegalArgumentException.
		checkArgument(clazz.getName().equals(contextKey));

		Optional<T> ret;

		// A cached object means a previous call created it before the application context existed;
		// reusing it keeps a single instance.
		if (cachedObject == null) {
			ret = createObject(context);
		} else {
			@SuppressWarnings("unchecked")
			T casted = (T) cachedObject;
			ret = Optional.of(casted);
		}

		if (ret.isPresent()) {
			T obj = ret.get();
			// The object is available
			// We install it as the context object
			Optional<IEclipseContext> ctx = getApplicationContext(context);
			// Once installed in the application context, later lookups find the value there, so
			// the local cache is dropped to leave one owner.
			if (ctx.isPresent()) {
				IEclipseContext appContext = ctx.get();
				appContext.set(clazz, obj);
				cachedObject = null;
			} else {
				// No application context yet: keep the object so the next call returns the same
				// instance instead of creating another.
				cachedObject = obj;
			}
			return obj;
		}

		// The object could not be created
		return super.compute(context, contextKey);
	}

	/**
	 * Helper method
	 * 
	 * @return the Application Context or {@link Optional#empty()} if none was
	 *         found
	 */
	private static Optional<IEclipseContext> getApplicationContext(IEclipseContext context) {
		return Optional.ofNullable(context.get(MApplication.class)).map(app -> app.getContext());
	}

	/**
	 * The only field to hold a cached data for the object, before the
	 * Application Context is available; after that, the field is null but the
	 * computed object has been cached in the Application Context.
	 */
	private Object cachedObject = null;

	/**
	 * Template method
	 * 
	 * @param context
	 *            the context calling this Function
	 * @return the computed value for this context, or {@link Optional#empty()}
	 *         if none can be computed
	 */
	protected abstract Optional<T> createObject(IEclipseContext context);
}
