/*
 * Builds listener managers that attach one PropertyChangeListener to model objects and detach it
 * again. A listener given with property names is wrapped in a PropertyFilter, which passes on only
 * events for those names. ListenerManager adds and removes the listener directly.
 * DisposableListenerManager also records each subscribed object by identity and registers itself
 * with an IDisposableChain, so dispose() detaches the listener from every object still subscribed.
 * Subscribe-and-sync also sends the listener an event for each property's current value, with null
 * as the old value.
 */
package eu.zenladex.utils.model;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IDisposableChain;
import eu.zenladex.utils.JavaUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;
import java.util.stream.Collectors;

public final class PropertyListeners {

	private PropertyListeners() {
	}

	/**
	 * The returned manager starts with no subscriptions, and no chain will ever detach it, so the
	 * caller must unsubscribe.
	 */
	public static IListenerManager subscribeAllND(final PropertyChangeListener userListener) {
		return new ListenerManager(userListener);
	}

	/**
	 * Subscribes obj at once through the inherited subscribe, so the manager is already attached
	 * when returned.
	 */
	@Deprecated
	public static IListenerManager subscribeAllND(final PropertyChangeListener userListener, final IModelObject obj) {
		final ListenerManager mgr = new ListenerManager(userListener);
		mgr.subscribe(obj);
		return mgr;
	}

	public static IListenerManager subscribeSomeND(final PropertyChangeListener userListener, final String... props) {
		// With an empty name list a filter would drop every event, so the call is reported and
		// falls back to a manager for all properties.
		if (props.length == 0) {
			ErrorReport.reportWithStack("No properties are given...");
			return subscribeAllND(userListener);
		}
		return new ListenerManager(new PropertyFilter(userListener, props));
	}

	@Deprecated
	public static IListenerManager subscribeSomeND(final PropertyChangeListener userListener, final IModelObject obj, final String... props) {
		if (props.length == 0) {
			ErrorReport.reportWithStack("No properties are given...");
			return subscribeAllND(userListener, obj);
		}
		final ListenerManager mgr = new ListenerManager(new PropertyFilter(userListener, props));
		mgr.subscribe(obj);
		return mgr;
	}

	/**
	 * The manager adds itself to the chain at construction, so disposing the chain removes the
	 * listener from all objects it still observes.
	 */
	public static IListenerManager subscribeAll(final PropertyChangeListener userListener, final IDisposableChain chain) {
		return new DisposableListenerManager(userListener, chain);
	}

	@Deprecated
	public static IListenerManager subscribeAll(final PropertyChangeListener userListener, final IDisposableChain chain, final IModelObject obj) {
		final DisposableListenerManager mgr = new DisposableListenerManager(userListener, chain);
		mgr.subscribe(obj);
		return mgr;
	}

	public static IListenerManager subscribeSome(final PropertyChangeListener userListener, final IDisposableChain chain, final String... props) {
		if (props.length == 0) {
			ErrorReport.reportWithStack("No properties are given...");
			return subscribeAll(userListener, chain);
		}
		return new DisposableListenerManager(new PropertyFilter(userListener, props), chain);
	}

	@Deprecated
	public static IListenerManager subscribeSome(final PropertyChangeListener userListener, final IDisposableChain chain, final IModelObject obj, final String... props) {
		if (props.length == 0) {
			ErrorReport.reportWithStack("No properties are given...");
			return subscribeAll(userListener, chain, obj);
		}
		final DisposableListenerManager mgr = new DisposableListenerManager(new PropertyFilter(userListener, props), chain);
		mgr.subscribe(obj);
		return mgr;
	}

	private static class ListenerManager extends AListenerManager {
		protected final PropertyChangeListener listener;

		public ListenerManager(final PropertyChangeListener listener) {
			this.listener = Preconditions.checkNotNull(listener);
		}

		@Override
		protected void interalSubscribe(final IModelObject obj) {
			// When extensive reporting is on, each filtered name is checked against a public
			// getter on the runtime class: for "visible" it tries getVisible, then isVisible. A
			// name with neither is only reported, and the listener is still added.
			if (ErrorReport.isEnabledExtensive() && (listener instanceof PropertyFilter)) {
				final Class<? extends IModelObject> type = obj.getClass();
				for (final String prop : ((PropertyFilter) listener).observedProperties) {
					try {
						type.getMethod("get" + JavaUtils.capitalizeFirst(prop));
					} catch (final Exception e) {
						try {
							type.getMethod("is" + JavaUtils.capitalizeFirst(prop));
						} catch (final Exception e1) {
							ErrorReport.reportWithStack("Cannot find property \"" + prop + "\" in type " + type.getName());
						}
					}
				}
			}
			obj.addPropertyChangeListener(listener);
		}

		@Override
		protected void interalSubscribeAndSync(final IModelObject obj) {
			interalSubscribe(obj);
			final Iterable<String> props;
			// A filter supplies its own names; otherwise every getter found by reflection on the
			// runtime class gives a property name.
			if (listener instanceof PropertyFilter) {
				props = ((PropertyFilter) listener).observedProperties;
			} else {
				props = Arrays.stream(obj.getClass().getMethods()).filter(ModelObjectReflection::isGetter).map(ModelObjectReflection::getterName).collect(Collectors.toSet());
			}
			for (final String prop : props) {
				try {
					// The listener is called directly, not through firePropertyChange, so the
					// event is delivered even when the value is null. A failure on one property is
					// reported and the rest are still sent.
					listener.propertyChange(new PropertyChangeEvent(obj, prop, null, ModelObjectAnalyzer.getValue(obj, prop)));
				} catch (final Exception e) {
					ErrorReport.report(e);
				}
			}
		}

		@Override
		protected void internalUnsubscribe(final IModelObject obj) {
			obj.removePropertyChangeListener(listener);
		}

		@Override
		public String toString() {
			return listener.toString();
		}
	}

	private static class DisposableListenerManager extends ListenerManager implements IDisposable {

		/**
		 * Membership is by reference, so two distinct but equal models are tracked separately and
		 * each gets its own subscription.
		 */
		protected final Set<IModelObject> objs = Sets.newIdentityHashSet();

		public DisposableListenerManager(final PropertyChangeListener listener, final IDisposableChain chain) {
			super(listener);
			chain.addElementToDispose(this);
		}

		@Override
		protected void interalSubscribe(final IModelObject obj) {
			// The object is recorded before the listener is added. A second subscribe of the same
			// object is only reported, so the listener is never added to it twice.
			if (this.objs.add(obj)) {
				super.interalSubscribe(obj);
			} else {
				ErrorReport.reportWithStack("Double subscription to " + JavaUtils.getObjectID(obj));
			}
		}

		@Override
		protected void internalUnsubscribe(final IModelObject obj) {
			// After dispose() the set is empty, so a later unsubscribe ends up here and is
			// reported instead of being removed twice.
			if (this.objs.remove(obj)) {
				super.internalUnsubscribe(obj);
			} else {
				ErrorReport.reportWithStack("No subscription to " + JavaUtils.getObjectID(obj));
			}
		}

		@Override
		public void dispose() {
			// Entries are removed through the iterator while looping, which leaves the set empty
			// and avoids a concurrent-modification failure.
			for (final Iterator<IModelObject> it = this.objs.iterator(); it.hasNext();) {
				it.next().removePropertyChangeListener(this.listener);
				it.remove();
			}
		}
	}

	/**
	 * Forwards only the events of the observed properties to the user listener.
	 */
	private static class PropertyFilter implements PropertyChangeListener {

		private final PropertyChangeListener userListener;

		/**
		 * An immutable copy of the names, so duplicates in props collapse and later changes to the
		 * caller's array have no effect.
		 */
		private final ImmutableSet<String> observedProperties;

		public PropertyFilter(final PropertyChangeListener userListener, final String... props) {
			this.userListener = userListener;
			this.observedProperties = ImmutableSet.copyOf(props);
			if (this.observedProperties.isEmpty()) {
				ErrorReport.reportWithStack("No properties are given...");
			}
		}

		@Override
		public final void propertyChange(final PropertyChangeEvent evt) {
			// An event with a null property name is never in the set, so it is dropped rather than
			// forwarded.
			if (observedProperties.contains(evt.getPropertyName())) {
				this.userListener.propertyChange(evt);
			}
		}

		@Override
		public String toString() {
			return "Observing " + this.observedProperties + " properties: " + JavaUtils.describeObject(userListener);
		}
	}
}
