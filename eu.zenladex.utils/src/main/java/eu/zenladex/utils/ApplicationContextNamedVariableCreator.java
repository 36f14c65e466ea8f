package eu.zenladex.utils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.util.Optional;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;

/**
 * This class helps to install a named variable in the application context
 */
public abstract class ApplicationContextNamedVariableCreator extends ContextFunction {
	private final String variableName;

	/**
	 * The variable name is the only context key this function answers to.
	 */
	public ApplicationContextNamedVariableCreator(String variableName) {
		this.variableName = checkNotNull(variableName);
	}

	@Override
	public final Object compute(IEclipseContext context, String contextKey) {
		checkArgument(variableName.equals(contextKey));

		Optional<Object> ret;

		// A cached object is reused so that only one value is created even when the first calls
		// happen before the application context exists.
		if (cachedObject == null) {
			ret = createObject(context);
		} else {
			ret = Optional.of(cachedObject);
		}

		if (ret.isPresent()) {
			Object obj = ret.get();
			// The object is available
			// We install it as the context object
			Optional<IEclipseContext> ctx = getApplicationContext(context);
			// After installing the value in the application context, the local cache is cleared;
			// the context then holds it.
			if (ctx.isPresent()) {
				IEclipseContext appContext = ctx.get();
				appContext.set(variableName, obj);
				cachedObject = null;
			} else {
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
	protected abstract Optional<Object> createObject(IEclipseContext context);
}
