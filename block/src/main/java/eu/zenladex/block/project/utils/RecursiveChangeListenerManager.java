package eu.zenladex.block.project.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.AListenerManager;
import eu.zenladex.utils.model.IModelObject;
import eu.zenladex.utils.model.ModelObjectReflection;

import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runs one action on any property change of the subscribed model objects or of the model objects
 * they hold, at any depth: those returned by their sub-model getters, single or in an Iterable
 * (getters marked <code>@Transient</code> are not followed, as in {@link ModelObjectReflection}).
 * <p>
 * After each change the held objects are looked up again, so objects added later are listened to and
 * objects dropped are no longer.
 */
public class RecursiveChangeListenerManager extends AListenerManager {

	/**
	 * The sub-model getters of each class, found once.
	 */
	private static final Map<Class<?>, ImmutableList<Method>> SUB_MODEL_GETTERS = new ConcurrentHashMap<>();

	private final Runnable onChange;

	private final String debugName;

	/**
	 * The subscribed objects.
	 */
	private final Set<IModelObject> roots = Sets.newIdentityHashSet();

	/**
	 * The objects the listener is added to: the roots and all they hold.
	 */
	private Set<IModelObject> listened = Sets.newIdentityHashSet();

	/**
	 * The same listener instance is added to every object, so removal must pass this exact
	 * instance. Refreshing before the action means objects brought in by this change are already
	 * listened to when the action runs.
	 */
	private final PropertyChangeListener listener = evt -> {
		refresh();
		changed();
	};

	/**
	 * @param onChange run on every change
	 * @param debugName names this manager in reports
	 */
	public RecursiveChangeListenerManager(Runnable onChange, String debugName) {
		// A null action fails here rather than at the first change.
		this.onChange = Preconditions.checkNotNull(onChange);
		this.debugName = debugName;
	}

	/**
	 * Runs the change action now.
	 */
	public void changed() {
		onChange.run();
	}

	@Override
	protected void interalSubscribe(IModelObject obj) {
		// Only the root set is changed under the lock; refresh takes the lock itself. A duplicate
		// is reported and leaves the listeners untouched.
		synchronized (this) {
			if (!roots.add(obj)) {
				ErrorReport.reportWithStack("Double subscription to " + JavaUtils.getObjectID(obj) + " in " + debugName);
				return;
			}
		}
		refresh();
	}

	/**
	 * Subscribes, then runs the change action once.
	 */
	@Override
	protected void interalSubscribeAndSync(IModelObject obj) {
		// Subscribing first means the action runs with the listeners already in place.
		interalSubscribe(obj);
		changed();
	}

	@Override
	protected void internalUnsubscribe(IModelObject obj) {
		synchronized (this) {
			if (!roots.remove(obj)) {
				ErrorReport.reportWithStack("No subscription to " + JavaUtils.getObjectID(obj) + " in " + debugName);
				return;
			}
		}
		refresh();
	}

	/**
	 * Moves the listener to the objects the roots hold now.
	 */
	private synchronized void refresh() {
		// A fresh set is built so that the old and new sets can be compared. The listener is added
		// only to newly reached objects, so no object gets it twice, and it is removed from
		// objects no longer reached.
		Set<IModelObject> reached = Sets.newIdentityHashSet();
		for (IModelObject root : roots) {
			collect(root, reached);
		}
		for (IModelObject obj : listened) {
			if (!reached.contains(obj)) {
				obj.removePropertyChangeListener(listener);
			}
		}
		for (IModelObject obj : reached) {
			if (!listened.contains(obj)) {
				obj.addPropertyChangeListener(listener);
			}
		}
		// The set is replaced only after both passes, so it always matches the objects that carry
		// the listener.
		listened = reached;
	}

	/**
	 * Adds <code>obj</code> and all the model objects it holds to <code>reached</code>; each object is
	 * visited once, so cycles end.
	 */
	private static void collect(IModelObject obj, Set<IModelObject> reached) {
		// Identity-based, so shared objects and cycles are visited once.
		if (!reached.add(obj)) {
			return;
		}
		// Getters are found by the runtime class, once per class.
		for (Method getter : SUB_MODEL_GETTERS.computeIfAbsent(obj.getClass(), RecursiveChangeListenerManager::findSubModelGetters)) {
			Object value;
			try {
				value = getter.invoke(obj);
			} catch (Exception e) {
				ErrorReport.report(JavaUtils.getClassName(obj) + "." + getter.getName(), e);
				continue;
			}
			// Null and non-model values are ignored. Within an Iterable only direct model elements
			// are followed, not nested Iterables.
			if (value instanceof IModelObject) {
				collect((IModelObject) value, reached);
			} else if (value instanceof Iterable) {
				for (Object element : (Iterable<?>) value) {
					if (element instanceof IModelObject) {
						collect((IModelObject) element, reached);
					}
				}
			}
		}
	}

	private static ImmutableList<Method> findSubModelGetters(Class<?> type) {
		// getMethods yields public methods, inherited ones included.
		return ImmutableList.copyOf(Arrays.stream(type.getMethods()).filter(ModelObjectReflection::isGetterSubmodel).iterator());
	}

	@Override
	public String toString() {
		return debugName;
	}
}
