/*
 * Holds a set of referent objects through weak keys, so a referent that becomes otherwise
 * unreachable drops out without removeReferent. hasReferences then reports whether any remain.
 * Access is synchronized through the wrapped map.
 */
package eu.zenladex.utils.model;

import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

public class ReferenceTracker implements IReferenceTracker {
	/**
	 * Only the key set matters, so every key maps to this single shared placeholder.
	 */
	private static final Object DUMMY = new Object();
	private final Map<Object, Object> references = Collections.synchronizedMap(new WeakHashMap<>());

	@Override
	public void addReferent(final Object referent) {
		this.references.put(Preconditions.checkNotNull(referent), DUMMY);
	}

	@Override
	public void removeReferent(final Object referent) {
		this.references.remove(Preconditions.checkNotNull(referent));
	}

	@Override
	public boolean hasReferences() {
		return !this.references.isEmpty();
	}

	@Override
	public void forEachReferent(final Consumer<Object> consumer) {
		Preconditions.checkNotNull(consumer);
		this.references.keySet().forEach(consumer);
	}
}
