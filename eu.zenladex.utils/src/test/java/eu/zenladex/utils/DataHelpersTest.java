/*
 * Checks small helpers through the results callers rely on: bit set logic, id generators that skip
 * locked ids, type-keyed prisms, Java, lambda and number helpers, the shared executor, and a lock
 * that holds back work until it is released.
 */
package eu.zenladex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.util.concurrent.ListenableFuture;

import eu.zenladex.utils.exceptions.ConversionException;

import java.util.Optional;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Bit sets, identifier generators, prisms, Java/lambda/number helpers and the lock.
 */
public class DataHelpersTest {

	/**
	 * Prints only the simple class name, which the prism test's expected text is built from.
	 */
	static abstract class AbstractVisitor {
		@Override
		public String toString() {
			return getClass().getSimpleName();
		}
	}
	static class BannedVisitor extends AbstractVisitor {}
	static class FriendVisitor extends AbstractVisitor {}

	@Test
	public void helpersWorkAsCallersUseThem() throws Exception {
		BitSet bits = new BitSet(70);
		bits.set(0);
		bits.set(69);
		BitSet other = new BitSet(70);
		other.set(69);
		// bits holds 0 and 69 and other holds only 69, so the and keeps 69 and the xor keeps 0:
		// one set bit each.
		assertEquals(1, BitSet.and(bits, other).numSetBits());
		assertEquals(1, BitSet.xor(bits, other).numSetBits());
		bits.not();
		// not clears the two set bits and sets the other 68 of the 70.
		assertTrue(bits.numSetBits() == 68 && !bits.get(69) && bits.get(1));

		IdentifierGenerator ids = new IdentifierGenerator(4);
		ids.generateId();
		ids.generateId();
		ids.lockId(2);
		// Two ids are taken and 2 is locked, so 3 comes next; once 1 is released it is handed out
		// first.
		assertEquals(3, ids.generateId());
		ids.releaseId(1);
		assertEquals(1, ids.generateId());
		ShortIdentifierGenerator shortIds = new ShortIdentifierGenerator();
		shortIds.lockId((short) 0);
		assertEquals(1, shortIds.generateId());

		PrismFunction<Number> f = PrismFunction.newBuilder(Number.class).add(Integer.class, i -> "int " + i).build();
		// Only Integer has a handler: the Double comes back as its plain text and null as an empty
		// string, hence the trailing space.
		assertEquals("int 3 2.5 ", f.apply(3) + " " + f.apply(2.5) + " " + f.apply(null));

		assertEquals("p9_lives", JavaUtils.fixSingleName("9 lives!", "p"));
		String[] names = { "b", "a", "c" };
		int[] idx = JavaUtils.createSortingIndex(names, String::compareTo);
		// Each entry is an original position in sorted order: "a" is at 1, "b" at 0, "c" at 2.
		assertArrayEquals(new int[] { 1, 0, 2 }, idx);
		assertArrayEquals(new String[] { "a", "b", "c" }, JavaUtils.sortUsingIndex(names, idx));
		assertEquals("x_2", JavaUtils.getUniqueProgressiveString("x", ImmutableList.of("x", "x_1")));
		assertEquals(Integer.valueOf(3), JavaUtils.convert("3", int.class));
		assertArrayEquals(new Integer[] { 1, 2 }, JavaUtils.convert(new int[] { 1, 2 }));
		try {
			JavaUtils.convert("3", Object.class);
			// An AssertionError is not a ConversionException, so it escapes the catch and fails
			// the test if convert accepts Object.
			throw new AssertionError();
		} catch (ConversionException expected) {
		}

		assertEquals(ImmutableList.of(1, 2), Stream.of(1, "a", 2).flatMap(LambdaUtils.instanceOf(Integer.class)).collect(Collectors.toList()));
		// Unlike Stream.allMatch, an empty stream gives false here.
		assertFalse(LambdaUtils.allMatch(Stream.empty(), LambdaUtils.alwaysTrue()));
		assertFalse(LambdaUtils.castOptional(Optional.of("s"), Integer.class).isPresent());
		assertTrue(NumberUtils.isNotValid(Double.NaN) && !NumberUtils.isNotValid(1.0));

		SimpleLock lock = new SimpleLock();
		AutoCloseable held = lock.getLock();
		ListenableFuture<String> future = lock.executeWithLock(() -> "done");
		// The held lock keeps the task waiting until close releases it.
		assertFalse(future.isDone());
		held.close();
		assertEquals("done", future.get(10, TimeUnit.SECONDS));
	}

	@Test
	public void notKeepsUnusedBitsClearAndPrismGroupsSubtypesUnderRegisteredTypes() {
		BitSet bits = new BitSet(70);
		bits.setAll();
		bits.not();
		// not after setAll must leave no bit set, so bits past the 70 in use never reach the
		// count.
		assertTrue(bits.numSetBits() == 0 && bits.isEmpty());

		// BannedVisitor matches both entries but is grouped under its own, more specific one,
		// while FriendVisitor only fits AbstractVisitor.
		Prism<Object> prism = Prism.newBuilder(Object.class)
				.add(AbstractVisitor.class, "FRIENDS:")
				.add(BannedVisitor.class, "STRANGERS:")
				.build();
		prism.addAll(ImmutableSet.of(new FriendVisitor(), new BannedVisitor()));
		assertEquals("FRIENDS:FriendVisitor\nSTRANGERS:BannedVisitor", prism.toString());
	}

	@Test
	public void sharedExecutorRunsTasksSideBySide() throws Exception {
		CountDownLatch started = new CountDownLatch(1);
		// The first task waits on a latch that only the second task opens, so a pool running one
		// task at a time would give false after the timeout.
		ListenableFuture<Boolean> waiting = Executors.getExecutorService().submit(() -> started.await(10, TimeUnit.SECONDS));
		Executors.getExecutorService().submit(started::countDown);
		assertTrue(waiting.get(20, TimeUnit.SECONDS));
	}

	@Test
	public void iterateInRangeGivesNumChunksValuesEndingAtEnd() {
		// Equal start and end still give numChunks values, and the limit keeps an endless iterator
		// from hanging the test.
		assertEquals(ImmutableList.of(2.0, 2.0), ImmutableList.copyOf(Iterables.limit(JavaUtils.iterateInRange(2, 2, 2), 5)));
		ImmutableList<Double> values = ImmutableList.copyOf(JavaUtils.iterateInRange(0, 0.3, 8));
		// The == check needs the last value to be the end itself, not a sum of steps that rounding
		// could leave off 0.3.
		assertTrue(values.toString(), values.size() == 8 && values.get(7) == 0.3);
	}
}
