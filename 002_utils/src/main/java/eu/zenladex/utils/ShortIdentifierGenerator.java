package eu.zenladex.utils;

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
			// Hands out the lowest identifier not yet in use; past 32767 the mask wraps the result
			// back into the non-negative range.
			int nextClear = bits.nextClearBit(0);
			bits.set(nextClear);
			short ret = (short) (nextClear & 0b111111111111111);
			return ret;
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
