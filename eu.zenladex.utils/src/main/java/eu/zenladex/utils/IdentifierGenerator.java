package eu.zenladex.utils;

import com.google.common.base.Preconditions;

import java.util.BitSet;

/**
 * A generator for unique identifiers.
 */
public class IdentifierGenerator {

  final private BitSet bits;

  /**
   * @param numIdentifiers number of identifiers (unique values being
   * generated) handled
   */
  public IdentifierGenerator(final int numIdentifiers) {
    Preconditions.checkArgument(numIdentifiers > 0);
    
    bits = new BitSet(numIdentifiers);
  }

  /**
   * @return an identifier not in use at invocation time
   */
  public int generateId() {
    int nextClear;
    synchronized (this) {
      // Example: with 0, 1 and 3 in use, this returns 2.
      nextClear = bits.nextClearBit(0);
      bits.set(nextClear);
    }
    return nextClear;
  }

  /**
   * Releases an identifier previously claimed through one of the other
   * operations.
   * @param id id
   */
  public void releaseId(final int id) {
    synchronized (this) {
      // Releasing an id that is not in use has no effect.
      bits.clear(id);
    }
  }

  /**
   * Locks one identifier for further assignment.
   * @param id id
   */
  public void lockId(final int id) {
    synchronized (this) {
      // Marks the id as taken so that generateId skips it; an id can be locked before it is ever
      // generated.
      bits.set(id);
    }
  }
}
