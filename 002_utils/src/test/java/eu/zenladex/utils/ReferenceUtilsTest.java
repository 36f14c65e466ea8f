package eu.zenladex.utils;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import org.junit.Test;

/**
 * Job 5: set references follow their sources.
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

		a.setValue("c");
		assertEquals(ImmutableSet.of("c", "b"), merged.getValue());
		b.setValue("c");
		assertEquals(ImmutableSet.of("c"), merged.getValue());
		assertEquals(ImmutableSet.of("c"), ReferenceUtils.mergeSingle(chain, ImmutableList.of(a, b)).getValue());
	}
}
