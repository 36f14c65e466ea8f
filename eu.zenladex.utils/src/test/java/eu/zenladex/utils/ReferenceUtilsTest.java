/*
 * Checks that merged set references recompute when a source reference changes, and that a listener
 * manager tied to a disposable chain sees each value change until the chain is disposed. It also
 * checks that element listeners get additions and that a throwing listener does not stop the
 * caller.
 */
package eu.zenladex.utils;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import eu.zenladex.utils.model.IListenerManager;
import eu.zenladex.utils.model.PropertyListeners;

import java.util.List;

import org.junit.Test;

/**
 * References fire "value" changes to subscribed listeners; set references follow their sources.
 */
public class ReferenceUtilsTest {

	@Test
	public void mergedSetFollowsItsSources() {
		ObjectReference<String> a = new ObjectReference<>("a");
		ObjectReference<String> b = new ObjectReference<>("b");
		IDisposableChain chain = new IDisposableChain.Impl();
		IObjectReference<ImmutableSet<String>> merged = ReferenceUtils.merge(chain,
				ImmutableList.of(ReferenceUtils.toSetReference(a), ReferenceUtils.toSetReference(b)));
		assertEquals(ImmutableSet.of("a", "b"), merged.getValue());

		// Changing a replaces its element; once both hold "c", the set collapses to one element.
		a.setValue("c");
		assertEquals(ImmutableSet.of("c", "b"), merged.getValue());
		b.setValue("c");
		assertEquals(ImmutableSet.of("c"), merged.getValue());
		assertEquals(ImmutableSet.of("c"), ReferenceUtils.mergeSingle(chain, ImmutableList.of(a, b)).getValue());
	}

	@Test
	public void listenersFollowReferencesUntilTheChainIsDisposed() {
		IntReference i = new IntReference(1);
		LongReference l = new LongReference(1);
		DoubleReference d = new DoubleReference(1);
		BooleanReference b = new BooleanReference();
		List<Object> seen = Lists.newArrayList();
		IDisposableChain chain = IDisposableChain.newInstance();
		// One listener records each new value of the value property from every reference it
		// subscribes to.
		IListenerManager mgr = PropertyListeners.subscribeSome(e -> seen.add(e.getNewValue()), chain, ReferenceUtils.PROPERTY);
		mgr.subscribeAndSync(i);
		mgr.subscribe(l, d, b);
		i.increment();
		l.add(2);
		d.setValue(2.5);
		b.setValue(true);
		b.setValue(true);
		// subscribeAndSync delivers i's current 1 at once; then 2, 3L, 2.5 and true follow, and
		// the repeated true adds nothing because the value is unchanged.
		assertEquals(ImmutableList.<Object>of(1, 2, 3L, 2.5, true), seen);
		chain.dispose();
		i.increment();
		// After dispose the increment reaches no listener, so the count stays at 5.
		assertEquals(5, seen.size());

		IElementObservable.Manager<String> manager = new IElementObservable.Manager<>();
		manager.addElementListener(new IElementListener<String>() {
			public void elementAdded(String e) { seen.add("+" + e); }
			public void elementRemoved(String e) { throw new IllegalStateException(e); }
		});
		manager.elementAdded("x");
		// The listener throws here, yet the test goes on, so the manager does not let the
		// exception out.
		manager.elementRemoved("x");
		// Index 5 follows the five recorded reference values.
		assertEquals("+x", seen.get(5));
	}
}
