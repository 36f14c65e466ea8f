/*
 * Turns observable object references into references that hold immutable sets. A single value
 * becomes a one-element set. Several set references, or several single-value references, are
 * merged into one reference. Its value is recomputed as the union of all sources whenever any
 * source fires a change of the "value" property.
 */
package eu.zenladex.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;

import eu.zenladex.utils.model.PropertyListeners;

import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import org.eclipse.jdt.annotation.NonNull;

public class ReferenceUtils {

	private ReferenceUtils() {

	}

	/**
	 * Property name listened to on every source reference. Sources must fire their changes under
	 * this name, or the derived sets stop following them.
	 */
	public static final String PROPERTY = "value";

	public static <T> IObjectReference<ImmutableSet<T>> toSetReference(IObjectReferenceNullable<T> in) {
		Preconditions.checkNotNull(in);

		ObjectReference<ImmutableSet<T>> out = new ObjectReference<>(ImmutableSet.of());
		// The listener ignores the event payload and rereads in. An empty optional maps to the
		// empty set and a present value to a one-element set.
		PropertyListeners.subscribeSomeND(e -> out.setValue(in.getOptional().map(ImmutableSet::of).orElse(ImmutableSet.of())), PROPERTY).subscribeAndSync(in);
		return out;
	}

	public static <T> IObjectReference<ImmutableSet<T>> toSetReference(IObjectReference<T> in) {
		Preconditions.checkNotNull(in);

		ObjectReference<ImmutableSet<T>> out = new ObjectReference<>(ImmutableSet.of());
		// Here the new element is taken from the event's new value rather than reread from in.
		PropertyListeners.subscribeSomeND(e -> out.setValue(ImmutableSet.of((T) e.getNewValue())), PROPERTY).subscribeAndSync(in);
		return out;
	}

	/**
	 * Null or empty input gives a fixed empty reference. A single input is returned as it is, with
	 * no new subscription. Otherwise any input's change recomputes the union over all inputs.
	 */
	public static <T> @NonNull IObjectReference<ImmutableSet<T>> merge(IDisposableChain chain, Iterable<? extends IObjectReference<ImmutableSet<T>>> in) {
		if (in == null || Iterables.isEmpty(in))
			return IObjectReference.immutable(ImmutableSet.of());

		if (Iterables.size(in) == 1)
			return (IObjectReference<ImmutableSet<T>>) Iterables.getOnlyElement(in);

		ObjectReference<ImmutableSet<T>> ret = new ObjectReference<>(ImmutableSet.of());
		PropertyListeners.subscribeSome(e -> ret.setValue(simpleMerge(in)), chain, PROPERTY).subscribe(in);
		// Computes the value once up front, so it is correct before any source fires.
		ret.setValue(simpleMerge(in));
		return ret;
	}

	/**
	 * Unlike merge, a single input is still wrapped, because its value must become a one-element
	 * set.
	 */
	public static <T> @NonNull IObjectReference<ImmutableSet<T>> mergeSingle(IDisposableChain chain, Iterable<? extends IObjectReference<T>> in) {
		if (in == null || Iterables.isEmpty(in))
			return IObjectReference.immutable(ImmutableSet.of());

		ObjectReference<ImmutableSet<T>> ret = new ObjectReference<>(ImmutableSet.of());
		PropertyListeners.subscribeSome(e -> ret.setValue(simpleMergeSingle(in)), chain, PROPERTY).subscribe(in);
		ret.setValue(simpleMergeSingle(in));
		return ret;
	}

	/**
	 * Flattens every source set into one, so {a,b} and {b,c} give {a,b,c}.
	 */
	private static <T> @NonNull ImmutableSet<T> simpleMerge(Iterable<? extends IObjectReference<ImmutableSet<T>>> in) {
		return StreamSupport.stream(in.spliterator(), false)
							.flatMap(r -> r.getValue().stream())
							.distinct()
							.collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
	}

	/**
	 * Equal values from different references collapse to one element. ImmutableSet rejects nulls,
	 * so every source must hold a non-null value.
	 */
	private static <T> @NonNull ImmutableSet<T> simpleMergeSingle(Iterable<? extends IObjectReference<T>> in) {
		return StreamSupport.stream(in.spliterator(), false)
							.map(r -> r.getValue())
							.distinct()
							.collect(Collectors.collectingAndThen(Collectors.toSet(), ImmutableSet::copyOf));
	}

}
