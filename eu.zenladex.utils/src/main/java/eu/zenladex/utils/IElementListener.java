package eu.zenladex.utils;

/**
 * A listener for {@link IElementObservable} implementations.
 */
public interface IElementListener<T> {

    /**
     * Called when an element is added to an {@link IElementObservable}.
     * @param elem the added element
     */
    public void elementAdded(T elem);

    /**
     * Called when an element is removed from an {@link IElementObservable}.
     * @param elem the removed element
     */
    public void elementRemoved(T elem);

}
