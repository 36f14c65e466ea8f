package eu.zenladex.utils;

import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Stream;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;

public class AdaptersUtils {
	private AdaptersUtils() {
	}

	/**
	 * Returns a flat-map friendly function: a zero or one element stream, so non-adaptable items
	 * simply drop out of a Stream.flatMap pipeline.
	 */
	public static <O, T> Function<O, Stream<T>> adapt(Class<T> type) {
		return o -> {
			Optional<T> opt = adapt(type, o);
			if (opt.isPresent()) {
				return Stream.of(opt.get());
			}
			return Stream.empty();
		};
	}

	/**
	 * Generic function trying to adapt an object to another type
	 * 
	 * @param type
	 *            the class to adapt to
	 * @param o
	 *            the object to adapt
	 * @return an Optional. Present if the object has been correctly adapted
	 */
	@SuppressWarnings("unchecked")
	public static <T, O> Optional<T> adapt(Class<T> type, O o) {
		// A direct instance wins over any adapter; a null object fails this test and falls through
		// to the adapter manager.
		if (type.isInstance(o)) {
			T t = (T) o;
			return Optional.of(t);
		} else if (o instanceof IAdaptable) {
			Object adapted = ((IAdaptable) o).getAdapter(type);
			// The result is checked again because getAdapter may return null or an object of
			// another type.
			if (type.isInstance(adapted)) {
				T t = (T) adapted;
				return Optional.of(t);
			}
		}

		// Object.getAdapter doesn't address platform specific adapters, try
		// adaptors (the platform's adapter manager, also reachable without a running platform)
		Object adapted = AdapterManager.getDefault().getAdapter(o, type);
		if (type.isInstance(adapted)) {
			T t = (T) adapted;
			return Optional.of(t);
		}

		return Optional.empty();
	}

}
