package eu.zenladex.utils;

import com.google.common.collect.ImmutableList;

import java.util.Set;

/**
 * An observable containing elements.
 *
 */
public interface IElementObservable<T> {

    /**
     * Add element listener.
     * @param l the listener to add
     */
    public void addElementListener(IElementListener<T> l);

    /**
     * Remove element listener.
     * @param l the listener to remove
     */
    public void removeElementListener(IElementListener<T> l);

    /**
     * Implementation of {@link IElementListener} which allows to fire
     * the {@link IElementListener} events to all registered {@link IElementListener} instances.
     */
    public final static class Manager<T> implements IElementObservable<T>, IElementListener<T> {

        /**
         * The set of {@link IElementListener}.
         */
        private final Set<IElementListener<T>> listeners;


        /**
         * Create the {@link Manager}.
         */
        public Manager() {
            // Identity set: the same listener object registered twice is called once, and only
            // that exact object can be removed.
            listeners = JavaUtils.newSyncrhonizedIdentityHashSet();
        }

        @Override
        public void addElementListener(IElementListener<T> l) {
            listeners.add(l);
        }

        @Override
        public void removeElementListener(IElementListener<T> l) {
            listeners.remove(l);
        }

        @Override
        public void elementAdded(T elem) {
            // Iterating over a snapshot lets a listener add or remove listeners during the
            // callback without breaking the loop.
            for(IElementListener<T> l : ImmutableList.copyOf(listeners)) {
                try {
                    l.elementAdded(elem);
                } catch (Exception e) {
                    ErrorReport.report(e);
                }
            }
        }

        @Override
        public void elementRemoved(T elem) {
            for(IElementListener<T> l : ImmutableList.copyOf(listeners)) {
                try {
                    l.elementRemoved(elem);
                } catch (Exception e) {
                    ErrorReport.report(e);
                }
            }
        }

    }


}
