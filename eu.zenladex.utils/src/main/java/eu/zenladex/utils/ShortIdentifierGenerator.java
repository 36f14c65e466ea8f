package eu.zenladex.utils;

import com.google.common.base.Preconditions;

import java.util.BitSet;

/**
 * A simple utility class for generating non-negative {@link Short} identifiers,
 * always handing out the lowest identifier not in use.
 */
public class ShortIdentifierGenerator {

	@SuppressWarnings("null")

	private static final int NUM_VALUES = 1 << 15; // (pos) short -> 15 bits only!
	/**
	 * Bit n set means identifier n is in use.
	 */
	private final BitSet bits = new BitSet(NUM_VALUES);

	public short generateId() {
		synchronized (this) {
			// Hands out the lowest identifier not yet in use; when all 32768 are in use none is
			// handed out, since a wrapped one would still be held.
			int nextClear = bits.nextClearBit(0);
			Preconditions.checkState(nextClear < NUM_VALUES, "All %s identifiers are in use", NUM_VALUES);
			bits.set(nextClear);
			return (short) (nextClear & 0b111111111111111);
		}
	}

	public void releaseId(short id) {
		synchronized (this) {
			// A negative id makes BitSet throw IndexOutOfBoundsException.
			bits.clear(id);
		}
	}

	public void lockId(short id) {
		synchronized (this) {
			bits.set(id);
		}
	}
}
