package eu.zenladex.utils;

import com.google.common.collect.Sets;

import java.util.Set;

/**
 * <p>A kind of {@link IDisposable} container which propagates the dispose to
 * the chained elements to dispose (by {@link #addElementsToDispose(Iterable)}): you cannot forget them.</p>
 * <p>In addition, {@link #isDisposed()} help you to avoid elements recreation in "dispose" methods.</p>
 *
 */
public interface IDisposableChain extends IDisposable {

    /**
     * <p>Add an element to be disposed with this one.</p>
     * <p>If this disposable is disposed, the element is not added to the chain
     * for efficient prevention of resource leaks: <b>force the {@link IDisposable#dispose()} right now!</b></p>
     * @param <T> the type of IDisposable
     * @param d the {@link IDisposable} to be disposed with this one.
     * @return the disposable
     */
    public <T extends IDisposable> T addElementToDispose(T d);

    /**
     * <p>Remove an element to be disposed with this one.</p>
     * @param <T> the type of IDisposable
     * @param d the {@link IDisposable} to remove from the disposing chain.
     * @return the disposable
     */
    public <T extends IDisposable> T removeElementToDispose(T d);

    /**
     * <p>Add an {@link Iterable} of elements to be disposed with this one.</p>
     * <p>If this disposable is disposed, the element is not added to the chain
     * for efficient prevention of resource leaks: <b>force the {@link IDisposable#dispose()} right now!</b></p>
     *
     * @param <T> the type of the {@link Iterable}
     * @param ds the {@link Iterable}
     * @return the {@link Iterable}
     */
    public <T extends Iterable<? extends IDisposable>> T  addElementsToDispose(T ds);

    /**
     * <p>Remove an {@link Iterable} of elements to be disposed with this one.</p>
     *
     * @param <T> the type of the {@link Iterable}
     * @param ds the {@link Iterable}
     * @return the {@link Iterable}
     */
    public <T extends Iterable<? extends IDisposable>> T  removeElementsToDispose(T ds);

    /**
     * Indicate if the {@link IDisposableChain} is already disposed.
     * @return true if already disposed
     */
    public boolean isDisposed();

    /**
     * Creates a new instance. In order to simplify your code,
     * some operations are authorized after the disposing: they are just noop.
     * @return a new instance of {@link IDisposableChain}.
     */
    public static IDisposableChain newInstance() {
        return new Impl();
    }

    /**
     * The implementation
     */
    final static class Impl implements IDisposableChain {

        /**
         * True if the chain was already disposed.
         */
        private boolean disposed = false;

        /**
         * The list of {@link IDisposable} to dispose.
         */
        private final Set<IDisposable> toDispose;

        /**
         * Creates an empty chain.
         */
        public Impl() {
            disposed = false;
            // Identity set: two elements that are equals() but distinct objects are both kept and
            // both disposed, and adding the same object twice keeps it once.
            toDispose = Sets.newIdentityHashSet();
        }

        @Override
        public synchronized <T extends IDisposable> T addElementToDispose(final T d) {
            // After dispose the element is not kept, so the caller must dispose it; null and
            // IDisposable.nop are ignored and returned as given.
            if (!disposed && d != null && d != IDisposable.nop) {
                toDispose.add(d);
            }
            return d;
        }

        @Override
        public synchronized <T extends Iterable<? extends IDisposable>> T  addElementsToDispose(T ds) {
            // Once disposed the whole iterable is ignored and returned unchanged; a null iterable
            // is returned as null.
            if (disposed) return ds;
            if (ds == null) return ds;
            for(IDisposable d: ds) {
                if (d != null && d != IDisposable.nop) {
                    toDispose.add(d);
                }
            }
            return ds;
        }

        @Override
        public synchronized <T extends IDisposable> T removeElementToDispose(final T d) {
            if (!disposed && d != null && d != IDisposable.nop) {
                toDispose.remove(d);
            }
            return d;
        }

        @Override
        public synchronized <T extends Iterable<? extends IDisposable>> T  removeElementsToDispose(T ds) {
            if (disposed) return ds;
            if (ds == null) return ds;
            for(IDisposable d: ds) {
                if (d != null && d != IDisposable.nop) {
                    toDispose.remove(d);
                }
            }
            return ds;
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public synchronized void dispose() {
            // The flag is set first so that adds made from inside a child's dispose are ignored
            // instead of changing the set while it is iterated.
            disposed = true;
            for (IDisposable d: toDispose) {
                try {
                    d.dispose();
                } catch (Exception e) {
                    ErrorReport.report(e);
                }
            }
            // Clearing drops the references, so a second dispose() call disposes nothing again.
            toDispose.clear();
        }

    }

    /**
     * A noop {@link IDisposableChain}
     */
    public static final IDisposableChain NOP = new IDisposableChain() {
        @Override
        public <T extends IDisposable> T addElementToDispose(T d) {
            return d;
        }

        @Override
        public <T extends Iterable<? extends IDisposable>> T addElementsToDispose(T ds) {
            return ds;
        }

        @Override
        public <T extends IDisposable> T removeElementToDispose(T d) {
            return d;
        }

        @Override
        public <T extends Iterable<? extends IDisposable>> T removeElementsToDispose(T ds) {
            return ds;
        }

        @Override
        public void dispose() {
        }

        @Override
        public boolean isDisposed() {
            return false;
        }
    };

}
