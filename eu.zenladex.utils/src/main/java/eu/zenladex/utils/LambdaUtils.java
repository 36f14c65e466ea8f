package eu.zenladex.utils;

import com.google.common.base.Preconditions;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * A class for java 8 highorder tools.
 */
public class LambdaUtils {
    
    /**
     * Static utility class that is not meant to be instantiated.
     */
    private LambdaUtils(){}
    
    /**
     * A lambda method call one element at a time.
     * @param <T> the parameter type
     */
    public static interface ParametrizedCallable<T> {
        
        /**
         * Call the method for the param.
         * @param elem the element.
         */
        public void call(T elem);
        
    }
    
    /**
     * Raw shared instances; the generic accessors cast them, which is harmless because they ignore
     * their argument.
     */
    private static final Predicate alwaysTrue = e -> true;
    private static final Predicate alwaysFalse = e -> false;
    
    /**
     * <p>Always true predicate.</p>
     * <p>All predicate calls return the same object.</p>
     * @param <T> the type of the parameter (unused)
     * @return ((T o) -> true)
     */
    public static <T> Predicate<T> alwaysTrue() {return (Predicate<T>)alwaysTrue;}
    
    /**
     * <p>Always false predicate.</p>
     * <p>All predicate calls return the same object.</p>
     * @param <T> the type of the parameter (unused)
     * @return ((T o) -> false)
     */
    public static <T> Predicate<T> alwaysFalse() {return (Predicate<T>)alwaysFalse;}
    
    /**
     * Merge from b in to a, then return a.
     */
    public static <T, C extends Collection<T>> C mergeCollections(C a, C b){
        // Mutates and returns a; b is left unchanged.
        a.addAll(b);
        return a;
    }
    
    /**
     * Merge from b in to a, then return a.
     */
    public static <K, V, M extends Multimap<K, V>> M mergeMultimaps(M a, M b){
        a.putAll(b);
        return a;
    }
    
    /**
     * Check the instance type is from the class param.
     * @param <T> the source class type
     * @param type the source class
     * @return true if the object is of the {@code type} or derivation.
     */
    public static <T> Predicate<Object> typePredicate(final Class<T> type) {
        return o -> type.isInstance(o);
    }
    
    /**
     * <p>Check the instance type is from the class param and make a predicate test over it.</p>
     * <p>This method do not check if the type parameter {@code <T>} match the {@code type} parameter class.</p>
     * @param <T> the source class type
     * @param type the source class
     * @param predicate the precidate to test on the object
     * @return true if the object is of the {@code type} or derivation, and the {@code predicate} call return true on the object.
     */
    public static <T> Predicate<Object> typePredicate(final Class<T> type, final Predicate<? super T> predicate) {
        // Returns false for null or a wrong type before the cast, so the predicate only ever sees
        // instances of type.
        return o -> {
            if (!type.isInstance(o)) return false;
            T t = (T)o;
            return predicate.test(t);
        };
    }
    
    /**
     * <p>Convert a mixed-type {@link Stream} to a {@link Stream} of the specified class type.</p>
     * <p>The signature of instanceOf look like a {@code Function<T,Stream<R>>} so it is easy to use it in a {@link Stream#flatMap(java.util.function.Function) flatMap(... )} method call.</p>
     * @param <T> parameter type
     * @param <R> return type
     * @param type the return type
     * @return a {@link Stream} typed.
     */
    public static <T, R extends T> Function<T,Stream<R>> instanceOf(Class<R> type) {
        // Yields zero or one element, so flatMap keeps only the instances; null elements are
        // dropped.
        return e -> {
            if (type.isInstance(e)) {
                R t = (R)e;
                return Stream.of(t);
            } else return Stream.empty();
        };
    }
    
    /**
     * <p>Convert a mixed-assignable {@link Stream} to a {@link Stream} of the specified class type.</p>
     * <p>The signature of instanceOf look like a {@code Function<Class<? extends T>,Stream<Class<? extends R>>>} so it is easy to use it in a {@link Stream#flatMap(java.util.function.Function) flatMap(... )} method call.</p>
     * <p>This is useful to convert from a {@link Stream#of(java.lang.Object) } of {@link Object#getClass() } over objects to a {@link Stream} of classes</p>
     * @param <R> return type
     * @param <T> parameter type
     * @param type the return type
     * @return a {@link Stream} typed.
     */
    public static <T, R extends T> Function<Class<? extends T>,Stream<Class<? extends R>>> assignableFrom(Class<R> type) {
        return e -> {
            // Keeps classes that are type or a subclass of it. A null element throws
            // NullPointerException.
            if (type.isAssignableFrom(e)) {
                Class<R> t = (Class<R>)e;
                return Stream.of(t);
            } else return Stream.empty();
        };
    }
    
    /**
     * Return a stream with the elements of the iterable.
     * @param <T> the collection type
     * @param it the iterable to unfold, could be null.
     * @return all elements from the iterable.
     */
    public static <T> Stream<T> unfoldCollections(Iterable<T> it) {
        // A null iterable yields an empty stream. Collections use their own stream(), and other
        // iterables are streamed sequentially from their spliterator.
        if (it == null) return Stream.empty();
        if (it instanceof Collection) {
            Collection<T> c = (Collection<T>)it;
            return c.stream();
        } else return StreamSupport.stream(it.spliterator(), false); 
    }
    
    /**
     * <p>Return a stream with the elements of the object.</p>
     * <p>This is a general-generic API expansion method. It should be avoided whenever it's clear what the algorithem is dealing with.</p>
     * @param o the object to unfold, could be null.
     * @return all elements from a collection (or {@link Iterable}). the simple type return single value as {@link Stream#of(java.lang.Object[]) }.
     */
    public static Stream<?> unfoldCollections(Object o) {
        // A null object yields an empty stream; a non-iterable object yields a one-element stream
        // containing it.
        if (o == null) return Stream.empty();
        if (o instanceof Collection) {
            Collection<?> c = (Collection<?>)o;
            return c.stream();
        } else if (o instanceof Iterable) {
            Iterable<?> it = (Iterable<?>)o;
            return StreamSupport.stream(it.spliterator(), false); 
        } else return Stream.of(o);
    }

    /**
     * <p>A Function to convert an {@link Optional} value into a {@link Stream} of the optional value type. </p>
     * @param <T> the optional value type
     * @return an empty stream if the optinal argument was empty, or a single sized stream with the value if present.
     */
    public static <T> Function<Optional<T>,Stream<T>> optionalToStream() {

        return (Optional<T> optional) -> optionalToStream(optional);

    }

    /**
     * <p>Convert an {@link Optional} value into a {@link Stream} of the optional value type. </p>
     * @param <T> the optional value type
     * @param optional an optional containing, or not, a object to wrap into a stream.
     * @return a stream with one element whether the value passed was present, or empty if it wasn't.
     */
    public static <T> Stream<T> optionalToStream(Optional<T> optional) {
        // A null optional throws NullPointerException.
        if (optional.isPresent()) return Stream.of(optional.get());
        else return Stream.empty();
    }

    /**
     * Safely {@code cast} the instance into the outpiut optional.
     * if the cast fail, return an empty {@link Optional}.
     *
     * @param <T> the type of the new {@link Optional} generics.
     * @param inputOptional the primary {@link Optional} to be safety casted.
     * @param expectedClass the wanted cast.
     * @return an {@link Optional} of the destination type if the value type of the {@code inputOptional} match the {@code expectedClass}.
     */
    public static <T> Optional<T> castOptional(Optional<?> inputOptional, Class<T> expectedClass) {
        Preconditions.checkNotNull(inputOptional);
        Preconditions.checkNotNull(expectedClass);
        // An empty input, or a value of another type, gives an empty Optional.
        return inputOptional.filter(typePredicate(expectedClass)).map(value -> expectedClass.cast(value));
    }

    /**
     * Returns whether all elements of this stream match the provided predicate.
     * Must consume the completed stream to establish result, differently from
     * {@link Stream#allMatch(java.util.function.Predicate)}
     * @param <T> stream type
     * @param predicate predicate
     * @return whether all elements of this stream match the provided predicate
     */
    public static <T> boolean allMatch(final Stream<T> stream, final Predicate<? super T> predicate) {
        // reduce visits every element, so the predicate runs on all of them even after a mismatch,
        // unlike Stream.allMatch. The matcher is mutated in place, so this is only meant for
        // sequential streams.
        return stream.reduce(new StreamMatcher(),
                (m, t) -> {
                    if (predicate.test(t)) {
                        m.incrementPositive();
                    } else {
                        m.incrementNegative();
                    }
                    return m;
                },
                (m1, m2) -> new StreamMatcher(
                        m1.getPositiveMatches() + m2.getPositiveMatches(),
                        m1.getNegativeMatches() + m2.getNegativeMatches()
                )
        ).allMatch();
    }

    private static class StreamMatcher {

        /**
         * Matches to the predicate.
         */
        private int positiveMatches;

        /**
         * Non-matches to the predicate.
         */
        private int negativeMatches;

        /**
         * Creates the object for counting matches.
         */
        public StreamMatcher() {
            this(0, 0);
        }

        /**
         * Creates the object for counting matches.
         * @param positiveMatches initial matches to the predicate
         * @param negativeMatches initial non-matches to the predicate
         */
        public StreamMatcher(final int positiveMatches, final int negativeMatches) {
            this.positiveMatches = positiveMatches;
            this.negativeMatches = negativeMatches;
        }

        /**
         * Increments the positive counter.
         */
        public void incrementPositive() {
            positiveMatches++;
        }

        /**
         * Increments the negative counter.
         */
        public void incrementNegative() {
            negativeMatches++;
        }

        /**
         * @return current matches to the predicate
         */
        public int getPositiveMatches() {
            return positiveMatches;
        }

        /**
         * @return current non-matches to the predicate
         */
        public int getNegativeMatches() {
            return negativeMatches;
        }

        /**
         * @return {@code true} if all matched the predicate, {@code false} otherwise or for an empty stream
         */
        public boolean allMatch() {
            // Unlike Stream.allMatch, an empty stream returns false.
            if ((negativeMatches == 0) && (positiveMatches > 0)) {
                return true;
            } else {
                return false;
            }
        }
    }
}
