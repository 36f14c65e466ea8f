package eu.zenladex.utils;

import static com.google.common.base.Preconditions.checkArgument;
import static com.google.common.base.Preconditions.checkNotNull;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.LongBuffer;

/**
 * This {@link BitSet} implementation requires the input number of bits during
 * construction and supports a number of utility methods for the manipulation of
 * the bits in this set. The data that represent the bit set is stored
 * sequentially in a {@link ByteBuffer} field. The buffer can be directly
 * accessed and manipulated and the most logical way of using this class is to
 * keep the {@link BitSet} instance as a field variable of an extension class.
 * At any time the user can access the byte buffer and copy it to a different
 * location suitable for persisting.
 * <p>
 * This particular {@link ByteBuffer} implementation is a direct byte buffer.
 * This can be useful when this object is used to interface with JNI native
 * resources. The byte order of the underlying {@link ByteBuffer} is set to the
 * native byte order of the running platform.
 * </p>
 * <p>
 * This {@link BitSet} implementation contains some comparable bit-wise
 * operations with other {@link BitSet} instances. The amount of bits the bit
 * set will have is immutable and this data cannot be changed.
 * </p>
 * 
 */
public class BitSet {
	/**
	 * Each 64-bit long has this value if no bits have been set.
	 */
	private final static long NONE_SET = 0x0L;

	/**
	 * Each 64-bit long has this value if all bits have been set.
	 */
	private final static long ALL_SET = 0xFFFFFFFFFFFFFFFFL;

	/**
	 * The byte buffer for this bit set, allocated using
	 * {@link ByteBuffer#allocateDirect(int)}.
	 */
	private final ByteBuffer byteBuffer;

	/**
	 * The LongBuffer view on the {@link ByteBuffer} of this {@link BitSet}.
	 * Each long stores 64 bits of the set.
	 * <p>
	 * Note that if the amount of bits of this {@link BitSet} instance is not a
	 * proper multiple of {@link Long#SIZE} the allocated size of the byte
	 * buffer will be larger than the amount intended to be stored.
	 * </p>
	 */
	private final LongBuffer longBufferView;

	/**
	 * The amount of bits this {@link BitSet} has.
	 */
	private final int bitCount;

	/**
	 * The number of longs required to store the requested bit count.
	 */
	private final int longCount;

	/**
	 * Instantiates a new {@link BitSet} with a requested amount of bits. The
	 * smallest amount of longs that fulfills the bit allocation requirement is
	 * allocated, so there can be excess storage space allocated.
	 * 
	 * @param numBits
	 *            the amount of bits this {@link BitSet} will have. This value
	 *            must be 0 or greater and cannot be changed during the life of
	 *            this {@link BitSet} instance.
	 * @throws IllegalArgumentException
	 *             when numBits is lower than 0
	 */
	public BitSet(int numBits) {
		// Zero bits is allowed and gives zero longs and an empty buffer.
		checkArgument(numBits >= 0);

		this.bitCount = numBits;
		this.longCount = numLongs(numBits);
		this.byteBuffer = allocateBuffer(longCount);
		this.longBufferView = byteBuffer.asLongBuffer();
	}

	/**
	 * Instantiates a new {@link BitSet} instance, from a previous bit set. The
	 * new bit set instance will have the same amount of bits it can store and
	 * the bits will have the same values.
	 * 
	 * @param other
	 *            the value to initialize this instance with, must not be
	 *            <code>null</code>.
	 * @throws NullPointerException
	 *             if other is <code>null</code>
	 */
	public BitSet(BitSet other) {
		// Size is taken from other, then the contents are copied by clearing and OR-ing; both sets
		// have the same long count, so every long is copied.
		this(checkNotNull(other).getBitCount());

		this.clearAll();
		this.or(other);
	}

	/**
	 * Returns the amount of bits this bit set has.
	 * 
	 * @return an integer value with the amount of bits this {@link BitSet} has.
	 */
	public int getBitCount() {
		return this.bitCount;
	}

	/**
	 * Gets the underlying {@link ByteBuffer}. Use this method if you want to
	 * read the bits of this bit set or eventually wish to keep these values
	 * through a reboot or crash / power cycle. Note that the byte buffer size
	 * is equal or larger than the amount of bits that can be set, because the
	 * buffer is allocated in whole longs.
	 * 
	 * @return the byte buffer containing all bits for this bit set. Use
	 *         {@link BitSet#getBitCount()} to get the amount of bits located in
	 *         this buffer.
	 */
	public ByteBuffer getByteBuffer() {
		return this.byteBuffer;
	}

	/**
	 * Checks if the given bit index is set.
	 * 
	 * @param bitIndex
	 *            the index of the bit to check if it is set.
	 * @return true if the bit is set; false otherwise.
	 */
	public boolean get(int bitIndex) {
		// An index outside 0..bitCount-1 is reported and read as false instead of throwing.
		int longIndex = getWordIndex(bitIndex);

		if (longIndex >= 0) {
			long current = longBufferView.get(longIndex);
			long bitMask = bitMask(bitIndex);

			if ((current & bitMask) != NONE_SET) {
				return true;
			} else {
				return false;
			}
		} else {
			// The word index is -1, the bit index was incorrect
			return false;
		}
	}

	/**
	 * Checks if there any bit has been set or not in this bit set.
	 * 
	 * @return true if no bits are set; false otherwise.
	 */
	public boolean isEmpty() {
		for (int i = 0; i < longCount; i++) {
			if (longBufferView.get(i) != NONE_SET) {
				return false;
			}
		}

		return true;
	}

	/**
	 * Checks whether all bits in this bit set are set.
	 * 
	 * @return true if all bits are set; false otherwise.
	 */
	public boolean isFull() {
		// Uses numSetBits, which masks the excess bits of the last long, so bits past bitCount do
		// not count.
		return numSetBits() == this.getBitCount();
	}

	/**
	 * Gets the amount of set bits in this bit set.
	 * 
	 * @return the amount of set bits in this bit set.
	 */
	public int numSetBits() {
		int result = 0;

		// Count the first n-1 longs, if there are any.
		// The last long is handled separately because it may hold
		// excess bits beyond the bit count.
		for (int i = 0; i < longCount - 1; i++) {
			// Example: 70 bits use 2 longs; long 0 is counted whole and long 1 is masked to its
			// low 6 bits (indices 64..69).
			result += Long.bitCount(longBufferView.get(i));
		}

		if (longCount > 0) {
			// Count the number of set bits in the last Long
			long lastLong = longBufferView.get(longCount - 1);

			// Mask the excess trailing bits, they are not part of the set
			lastLong &= allSetMask(bitCount - 1);

			// Add the resulting bit count of the last Long to the result.
			result += Long.bitCount(lastLong);
		}

		return result;
	}

	/**
	 * Sets the bit specified by the index to <code>true</code>.
	 * 
	 * @param bitIndex
	 *            the index of the bit to be set.
	 */
	public void set(int bitIndex) {
		// Out of range indices are reported and ignored, so nothing is written.
		int longIndex = getWordIndex(bitIndex);

		if (longIndex >= 0) {
			long current = longBufferView.get(longIndex);
			long bitMask = bitMask(bitIndex);

			longBufferView.put(longIndex, current | bitMask);
		}
	}

	/**
	 * Sets the bit specified by the index to <code>false</code>.
	 * 
	 * @param bitIndex
	 *            the index of the bit to be cleared.
	 */
	public void clear(int bitIndex) {
		// Out of range indices are reported and ignored, so nothing is written.
		int longIndex = getWordIndex(bitIndex);

		if (longIndex >= 0) {
			long current = longBufferView.get(longIndex);
			long bitMask = bitMask(bitIndex);

			longBufferView.put(longIndex, current & (~bitMask));
		}
	}

	/**
	 * Sets all bits in this {@link BitSet} instance.
	 */
	public void setAll() {
		for (int i = 0; i < longCount - 1; i++) {
			longBufferView.put(i, ALL_SET);
		}

		if (longCount > 0) {
			// The last long only gets the bits inside bitCount, keeping the excess bits at zero;
			// for 70 bits it holds 0x3F.
			longBufferView.put(longCount - 1, allSetMask(bitCount - 1));
		}
	}

	/**
	 * Clears all bits in this {@link BitSet} instance.
	 */
	public void clearAll() {
		for (int i = 0; i < longCount; i++) {
			longBufferView.put(i, NONE_SET);
		}
	}

	/**
	 * Inverts all bits in this bit set (0's become 1's and vice versa).
	 */
	public void not() {
		for (int i = 0; i < longCount; i++) {
			long current = longBufferView.get(i);
			longBufferView.put(i, ALL_SET ^ current);
		}
		// The excess bits of the last long are cleared again, as setAll leaves them, since
		// isEmpty reads whole longs.
		clearExcessBits();
	}

	/**
	 * Performs the logical AND (&) operator on this bit set and the given
	 * <code>that</code> bit set. Logical AND operation is TRUE when both bits
	 * are 1 otherwise the result is FALSE (0).
	 * 
	 * @param that
	 *            the other bit set
	 */
	public void and(BitSet that) {
		checkNotNull(that);

		// x AND x is x, so the self case is a no-op.
		if (that == this) {
			return;
		}

		// Only the longs present in both sets are combined
		int minLongCount = Math.min(this.longCount, that.longCount);

		// Longs of this set beyond that set's length stay unchanged rather than being cleared.
		for (int i = 0; i < minLongCount; i++) {
			long thisLong = this.longBufferView.get(i);
			long thatLong = that.longBufferView.get(i);
			this.longBufferView.put(i, thisLong & thatLong);
		}
	}

	/**
	 * Performs the logical OR (|) operator on this bit set and the given
	 * <code>that</code> bit set. Logical OR operation is FALSE when both bits
	 * are 0 otherwise the result is TRUE (1).
	 * 
	 * @param that
	 *            the other bit set
	 */
	public void or(BitSet that) {
		checkNotNull(that);

		// x OR x is x, so the self case is a no-op.
		if (that == this) {
			return;
		}

		// Only the longs present in both sets are combined
		int minLongCount = Math.min(this.longCount, that.longCount);

		for (int i = 0; i < minLongCount; i++) {
			long thisLong = this.longBufferView.get(i);
			long thatLong = that.longBufferView.get(i);
			this.longBufferView.put(i, thisLong | thatLong);
		}
		// Bits of that past this set's size are not taken into the shared last long.
		clearExcessBits();
	}

	/**
	 * Performs the logical XOR (^) operator on this bit set and the given
	 * <code>that</code> bit set. Logical XOR operation is TRUE when one of the
	 * bits is 1 but not the other; otherwise the value will become FALSE (0).
	 * 
	 * @param that
	 *            the other bit set
	 */
	public void xor(BitSet that) {
		checkNotNull(that);

		// x XOR x is all zeros, so the self case clears the set.
		if (that == this) {
			clearAll();
			return;
		}

		// Only the longs present in both sets are combined
		int minLongCount = Math.min(this.longCount, that.longCount);

		for (int i = 0; i < minLongCount; i++) {
			long thisLong = this.longBufferView.get(i);
			long thatLong = that.longBufferView.get(i);
			this.longBufferView.put(i, thisLong ^ thatLong);
		}
		// Bits of that past this set's size are not taken into the shared last long.
		clearExcessBits();
	}

	/**
	 * Performs the logical AND NOT (& ~) operator on this bit set and the given
	 * <code>that</code> bit set.
	 * 
	 * @param that
	 *            the other bit set
	 */
	public void andNot(BitSet that) {
		checkNotNull(that);

		// x AND NOT x is all zeros.
		if (that == this) {
			clearAll();
			return;
		}

		int minLongCount = Math.min(this.longCount, that.longCount);

		for (int i = 0; i < minLongCount; i++) {
			long thisLong = this.longBufferView.get(i);
			long thatLong = that.longBufferView.get(i);
			this.longBufferView.put(i, thisLong & ~thatLong);
		}
	}

	/**
	 * Clears the bits of the last long past this set's size.
	 */
	private void clearExcessBits() {
		if (longCount > 0) {
			longBufferView.put(longCount - 1, longBufferView.get(longCount - 1) & allSetMask(bitCount - 1));
		}
	}

	/**
	 * Checks the given <code>bitIndex</code> to see if it applies to the bit
	 * count of the bit set range. If so, the <code>wordIndex</code> for that
	 * bit set is determined; otherwise an error is reported and -1 returned.
	 * 
	 * @param bitIndex
	 *            a 0-based index representing the bit to be modified or queried.
	 * @return the 0-based index in the bit set pointing towards the word
	 *         (long) that stores the requested bit index, or -1.
	 */
	private final int getWordIndex(int bitIndex) {
		// Both failing branches report with a stack trace and return -1, which callers treat as a
		// no-op.
		if (bitIndex < 0) {
			ErrorReport.reportWithStack("Bit Index (" + bitIndex + ") less than 0");
			return -1;
		} else if (bitIndex >= this.bitCount) {
			ErrorReport.reportWithStack("Bit Index (" + bitIndex + ") greater than the size of the bitSet (" + bitCount + ")");
			return -1;
		}

		return wordIndex(bitIndex);
	}

	/**
	 * Gets the required amount of longs required to store the bit count
	 * communicated by the parameter. The bit count is divided by, and rounded
	 * up towards, the 64 bit width of each long.
	 * 
	 * @param numBits
	 *            the amount of bits for the {@link BitSet} instance that will
	 *            be constructed.
	 */
	private static int numLongs(int numBits) {
		// Returns 0 for zero bits so no empty trailing long is allocated.
		if (numBits <= 0) {
			return 0;
		}

		// We need to store the Long that stores the last bit added to the
		// bitSet
		return wordIndex(numBits - 1) + 1;
	}

	/**
	 * Given a bit index return unit index containing it. This method divides
	 * the bitIndex with the {@link Long#SIZE} and outputs the value that
	 * represents that index group.
	 * 
	 * @param bitIndex
	 *            the index of the bit to set, must be 0 or greater.
	 */
	private static int wordIndex(int bitIndex) {
		// Unsigned shift by 6 divides by 64; for example bit 130 lies in long 2.
		return bitIndex >>> 6; // Divide by 2^6
	}

	/**
	 * Gets a bit mask of type {@link Long} that represents the bit to be
	 * configured by the index. The bit mask is set up by setting the LSB of the
	 * bit mask to 1. That value is shifted towards the index location where the
	 * mask must be applied.
	 * 
	 * @param bitIndex
	 *            the index of the bit to set, must be 0 or greater.
	 */
	private static long bitMask(int bitIndex) {
		// Keeps only the position within a long: bit 130 gives 2, so the mask is 0x4.
		int bit = bitIndex & 0x3f; // Mod 2^6
		return 1l << bit;
	}

	/**
	 * Gets a bit mask of type {@link Long} that represents all lower bits than
	 * the bit index until the LSB, including the bit index. The mask is created
	 * by shifting a one <code>index + 1</code> bit times and subtracting one.
	 * 
	 * @param bitIndex
	 *            the index of the bit to set, must be 0 or greater.
	 */
	private static long allSetMask(int bitIndex) {
		// Example: index 69 gives bit 5, so the mask is (1 << 6) - 1 = 0x3F, bits 0..5.
		int bit = bitIndex & 0x3f; // Mod 2^6

		// Possible overflow of (1 << bit + 1), which will occur when bit =
		// Long.SIZE - 1 (= 0b111111 = 63)
		if (bit == 63) {
			// Since shifting using a bit larger than the size bites us we
			// return a hard coded 64 1's
			return ALL_SET;
		}

		// Use a bit larger than the given bit and subtract 1; all bits smaller
		// than bit will become 1
		return (1l << bit + 1) - 1;
	}

	/**
	 * Static helper method that allocates the byte buffer used by instances of
	 * bit set.
	 * 
	 * @param numLongs
	 *            the amount of longs the {@link BitSet} instance must be able
	 *            to store.
	 * @return the byte buffer
	 */
	private static ByteBuffer allocateBuffer(int numLongs) {
		// Each long takes 8 bytes; for 70 bits that is 2 longs, or 16 bytes.
		return ByteBuffer.allocateDirect(numLongs * (Long.SIZE / Byte.SIZE)).order(ByteOrder.nativeOrder());
	}

	/**
	 * Performs the logical AND (&) on the two input arguments and returns a
	 * result, which is a new {@link BitSet} instance. The returned
	 * {@link BitSet} will contain as many bits as the first argument <code>a</code>.
	 * 
	 * @param a
	 *            the {@link BitSet} instance on the left side of the operator
	 *            &. Must not be <code>null</code>.
	 * @param b
	 *            the {@link BitSet} instance on the right side of the operator
	 *            & Must not be <code>null</code>.
	 * @return a new {@link BitSet} with the resulting logical operation
	 * @throws NullPointerException
	 *             if a or b is <code>null</code>.
	 */
	public static BitSet and(BitSet a, BitSet b) {
		checkNotNull(a);
		checkNotNull(b);

		// The result takes a's size; bits of a beyond b's long count keep their value from a.
		BitSet ret = new BitSet(a);
		ret.and(b);
		return ret;
	}

	/**
	 * Performs the logical OR (|) on the two input arguments and returns a
	 * result, which is a new {@link BitSet} instance. The returned
	 * {@link BitSet} will contain as many bits as the first argument
	 * <code>a</code>.
	 * 
	 * @param a
	 *            the {@link BitSet} instance on the left side of the operator
	 *            |. Must not be <code>null</code>.
	 * @param b
	 *            the {@link BitSet} instance on the right side of the operator
	 *            | Must not be <code>null</code>.
	 * @return a new {@link BitSet} with the resulting logical operation
	 * @throws NullPointerException
	 *             if a or b is <code>null</code>.
	 */
	public static BitSet or(BitSet a, BitSet b) {
		checkNotNull(a);
		checkNotNull(b);

		BitSet ret = new BitSet(a);
		ret.or(b);
		return ret;
	}

	/**
	 * Performs the logical XOR (^) on the two input arguments and returns a
	 * result, which is a new {@link BitSet} instance. The returned
	 * {@link BitSet} will contain as many bits as the first argument
	 * <code>a</code>.
	 * 
	 * @param a
	 *            the {@link BitSet} instance on the left side of the operator
	 *            ^. Must not be <code>null</code>.
	 * @param b
	 *            the {@link BitSet} instance on the right side of the operator
	 *            ^ Must not be <code>null</code>.
	 * @return a new {@link BitSet} with the resulting logical operation
	 * @throws NullPointerException
	 *             if a or b is <code>null</code>.
	 */
	public static BitSet xor(BitSet a, BitSet b) {
		checkNotNull(a);
		checkNotNull(b);

		BitSet ret = new BitSet(a);
		ret.xor(b);
		return ret;
	}
}
