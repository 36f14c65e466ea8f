package eu.zenladex.utils;

import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import eu.zenladex.utils.exceptions.ConversionException;

import java.io.File;
import java.lang.reflect.Array;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.OptionalInt;
import java.util.Set;
import java.util.function.Consumer;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jdt.annotation.Nullable;

/**
 * Utility class for Java related stuff
 */
public class JavaUtils {

	public static final String validationErrorMessage = "Invalid name: must start with a character and can contain only characters, digits and underscore";

	/**
	 * Pairs an element with its original position so that sorting the wrapper list yields the
	 * permutation. Ordering looks only at elem, never at idx, so ties are resolved by the
	 * stability of the sort.
	 */
	private static final class SortElement<T> implements Comparable<SortElement<T>> {
		final Comparator<T> comparator;
		final T elem;
		final int idx;

		public SortElement(final Comparator<T> comparator, final T elem, final int idx) {
			this.comparator = comparator;
			this.elem = elem;
			this.idx = idx;
		}

		@Override
		public int compareTo(final SortElement<T> o) {
			return comparator.compare(elem, o.elem);
		}

		@Override
		public String toString() {
			return idx + " " + elem;
		}
	}
	public static final Pattern nameValidator = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*$");
	public static final Pattern namespaceValidator = Pattern.compile("^([a-zA-Z][a-zA-Z0-9_]*::)?[a-zA-Z][a-zA-Z0-9_]*$");
	public static final Pattern composedNameValidator = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]*(/[a-zA-Z][a-zA-Z0-9_]*)*$"); // with '/' separator

	public static final Pattern fileNameValidator = Pattern.compile("[^/\\\\{}\\[\\]:\\?\\*\"']*");

	public static String filterExtensions(final String name) {
		// Everything from the first dot on is removed, so "a.tar.gz" becomes "a".
		final int idx = name.indexOf('.');
		if (idx < 0) {
			return name;
		}
		return name.substring(0, idx);
	}

	/**
	 * Ensure that the name is acceptable
	 *
	 * @param name
	 * @param prefix
	 * @return
	 */
	public static String fixComposedName(final String name, final String prefix) {
		// The prefix is checked only when extensive reporting is on, and a bad prefix is reported
		// rather than rejected, so it still ends up in the result.
		if (ErrorReport.isEnabledExtensive() && !nameValidator.matcher(prefix).matches()) {
			ErrorReport.reportWithStack("The prefix MUST match the name convention: " + prefix);
		}
		if (composedNameValidator.matcher(name).matches()) {
			return name;
		}
		// Leading characters that are neither letters, digits nor underscore are dropped until a
		// valid first character appears. A leading digit or underscore gets the prefix prepended,
		// and '/' starts a new segment with the same first-character rule; all other characters
		// are dropped. Example: prefix "p", "1a/_b" gives "p1a/p_b".
		boolean first = true;
		final StringBuilder sb = new StringBuilder();
		for (final char c : name.toCharArray()) {
			if (first) {
				if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
					sb.append(c);
					first = false;
				} else if (('0' <= c && c <= '9') || c == '_') {
					sb.append(prefix).append(c);
					first = false;
				}
			} else {
				if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9') || c == '_') {
					sb.append(c);
				} else if (c == '/') {
					sb.append(c);
					first = true;
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Ensure that the name is acceptable
	 *
	 * @param name
	 * @param prefix
	 * @return
	 */
	public static String fixSingleName(final String name, final String prefix, final Pattern validator) {
		if (ErrorReport.isEnabledExtensive() && !validator.matcher(prefix).matches()) {
			ErrorReport.reportWithStack("The prefix MUST match the name convention: " + prefix);
		}
		if (validator.matcher(name).matches()) {
			return name;
		}
		// Same first-character rule as fixComposedName, but a space after the first valid
		// character becomes an underscore and any other character is dropped. Example: prefix "p",
		// "9 lives!" gives "p9_lives". An input with no letter, digit or underscore yields an
		// empty string.
		boolean first = true;
		final StringBuilder sb = new StringBuilder();
		for (final char c : name.toCharArray()) {
			if (first) {
				if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z')) {
					sb.append(c);
					first = false;
				} else if (('0' <= c && c <= '9') || c == '_') {
					sb.append(prefix).append(c);
					first = false;
				}
			} else {
				if (('a' <= c && c <= 'z') || ('A' <= c && c <= 'Z') || ('0' <= c && c <= '9') || c == '_') {
					sb.append(c);
				} else if (c == ' ') {
					sb.append('_');
				}
			}
		}
		return sb.toString();
	}

	public static String fixSingleName(final String name, final String prefix) {
		return fixSingleName(name, prefix, namespaceValidator);
	}

	/** Capitalize the first letter of the string passed as argument. */
	public static String capitalizeFirst(final String str) {
		if (str == null) { return null; }
		if (str.isEmpty()) { return str; }
		if (str.length() == 1) { return str.toUpperCase(); }
		final String first = Character.toString(str.charAt(0)).toUpperCase();
		return first + str.substring(1, str.length());
	}

	/** Decapitalize the first letter of the string passed as argument. */
	public static String decapitalizeFirst(final String str) {
		if (str == null) { return null; }
		if (str.isEmpty()) { return str; }
		if (str.length() == 1) { return str.toLowerCase(); }
		final String first = Character.toString(str.charAt(0)).toLowerCase();
		return first + str.substring(1, str.length());
	}

	/** A string function to convert a possibly null string to its lowercase */
	public static final Function<String, String> stringToLowercase = new Function<String, String>() {
		@Override
		public String apply(final String input) {
			if (input == null) {
				return null;
			}
			return input.toLowerCase();
		}
	};

	/**
	 * If this iterable contains at least one element, then return it (by
	 * removing it through the iterator). Otherwise default to null.
	 *
	 * @param iterable
	 */
	public static <T> T removeFirst(final Iterable<T> iterable) {
		final Iterator<T> it = iterable.iterator();
		if (!it.hasNext()) {
			return null;
		}
		final T v = it.next();
		it.remove();
		return v;
	}

	/**
	 *
	 * @param begin
	 *            the first value
	 * @param end
	 * @param numChunks
	 *            the number of iterated elements, including both ends
	 *            (N.B. it must be at least 2)
	 * @return
	 */
	public static Iterable<Double> iterateInRange(final double begin, final double end, final int numChunks) {
		// With numChunks points including both ends there are numChunks-1 intervals. Example:
		// begin 0, end 1, numChunks 5 gives step 0.25 and the values 0, 0.25, 0.5, 0.75, 1.
		Preconditions.checkArgument(numChunks >= 2);
		final double width = end - begin;
		final double step = width / (numChunks - 1);
		return new Iterable<Double>() {

			@Override
			public Iterator<Double> iterator() {
				return new Iterator<Double>() {

					double nextValue = begin;
					int count = 0;

					@Override
					public boolean hasNext() {
						// The values are counted, not compared with end, so a zero step (begin
						// equal to end) still stops and rounding cannot drop the last value.
						return count < numChunks;
					}

					@Override
					public Double next() {
						// Values are accumulated by repeated addition; the last one is end itself,
						// whatever the rounding of the steps before it.
						final double ret = ++count == numChunks ? end : nextValue;
						nextValue += step;
						return ret;
					}

					@Override
					public void remove() {
						throw new UnsupportedOperationException();
					}
				};
			}

		};
	}

	public static <T> boolean isNotEmpty(final T[] array) {
		return !isNullOrEmpty(array);
	}

	public static <T> boolean isNullOrEmpty(final T[] array) {
		if (array == null) { return true; }
		return array.length == 0;
	}

	public static boolean isNullOrEmpty(final Iterable<?> it) {
		if (it == null) { return true; }
		return Iterables.isEmpty(it);
	}

	/** Convert the array in a list behaving as used (empty list = null). A null vector produces an empty list */
	public static <T> ImmutableList<T> arrayToList(final T[] array) {
		if (array == null) {
			return ImmutableList.of();
		}
		return ImmutableList.copyOf(array);
	}

	/** All occurrences of null are replaced by the nullValue */
	@SuppressWarnings("unchecked")
	public static <T, E extends T> T[] replaceNulls(final E[] original, final T nullValue) {
		// The array component type comes from nullValue's runtime class, so nullValue must not be
		// null and every non-null element must be an instance of that class.
		final Class<T> type = (Class<T>) nullValue.getClass();
		return replaceNulls(original, nullValue, type);
	}

	@SuppressWarnings("unchecked")
	public static <R, T extends R, E extends R> R[] replaceNulls(final E[] original, final T nullValue, final Class<R> type) {
		// The array is created with the runtime type, so storing a non-null original element that
		// is not an instance of type throws ArrayStoreException.
		final R[] ret = (R[]) Array.newInstance(type, original.length);
		for (int i = 0; i < ret.length; i++) {
			final E orig = original[i];
			ret[i] = orig == null ? nullValue : orig;
		}
		return ret;
	}

	public static <T> ImmutableList<T> copyAndRemoveDuplicates(final Iterable<T> orig) {
		if (orig == null) {
			return ImmutableList.of();
		}
		// LinkedHashSet removes duplicates by equals while keeping the first occurrence and
		// iteration order.
		final LinkedHashSet<T> innerList = new LinkedHashSet<T>();
		Iterables.addAll(innerList, orig);
		return ImmutableList.copyOf(innerList);
	}

	/** Determine if any of the elements passed is contained in the set */
	public static <T> boolean containsAny(final Set<T> set, final Iterable<? extends T> elements) {
		for (final T t : elements) {
			if (set.contains(t)) {
				return true;
			}
		}
		return false;
	}

	/** true iff the element passed is contained (by identity) into the array */
	public static <T, E extends T> boolean contains(final T[] array, final E elem) {
		if (array == null) { return false; }
		for (final T obj : array) {
			if (obj == elem) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds a permutation rather than sorting in place: idx[k] is the original position of the
	 * element that sorts to position k. Collections.sort is stable, so equal elements keep their
	 * original relative order. Example: {"b","a","c"} with natural order gives {1,0,2}.
	 */
	public static <T> int[] createSortingIndex(final T[] elems, final Comparator<T> comparator) {
		final List<SortElement<T>> list = Lists.newArrayListWithExpectedSize(elems.length);
		for (int i = 0; i < elems.length; i++) {
			list.add(new SortElement<T>(comparator, elems[i], i));
		}
		Collections.sort(list);
		int i = 0;
		final int[] idx = new int[elems.length];
		for (final SortElement<T> e : list) {
			idx[i++] = e.idx;
		}
		return idx;
	}

	@SuppressWarnings("unchecked")
	public static <T> T[] sortUsingIndex(final T[] elems, final int[] idx) {
		// Applies an index produced by createSortingIndex: afterwards elems[i] holds the element
		// that was at idx[i]. The snapshot copy is required because elems is overwritten in place
		// while earlier slots are still being read; idx must be a permutation of 0..length-1 or
		// elements get duplicated or lost.
		Preconditions.checkArgument(elems.length == idx.length);
		final Object[] tmp = Arrays.copyOf(elems, elems.length);
		for (int i = 0; i < elems.length; i++) {
			elems[i] = (T) tmp[idx[i]];
		}
		return elems;
	}

	public static final Predicate<Object> PREDICATE_NOT_NULL = obj -> obj != null;

	public static <T> Iterable<T> notNull(final Iterable<T> it) {
		return Iterables.filter(it, PREDICATE_NOT_NULL);
	}

	public static <T> Iterable<T> notNull(final T... array) {
		if (array == null) {
			return ImmutableList.of();
		}
		final ImmutableList.Builder<T> b = ImmutableList.builder();
		for (final T e : array) {
			if (e != null) {
				b.add(e);
			}
		}
		return b.build();
	}

	/** The elements are numbered in their iteration order */
	public static <T> ImmutableMap<T, Integer> convertToPositionMap(final Iterable<T> elems) {
		int i = 0;
		final ImmutableMap.Builder<T, Integer> builder = ImmutableMap.builder();
		for (final T e : elems) {
			builder.put(e, i++);
		}
		return builder.build();
	}

	/** The elements are numbered according to the sorted order */
	public static <T> ImmutableSortedMap<T, Integer> convertToPositionMap(final Comparator<T> comparator, final Iterable<T> elems) {
		// sort and remove duplicates:
		final ImmutableSortedSet<T> sortedElems = ImmutableSortedSet.copyOf(comparator, elems);
		// now build the map using the sorting order
		int i = 0;
		final ImmutableSortedMap.Builder<T, Integer> builder = ImmutableSortedMap.orderedBy(comparator);
		for (final T e : sortedElems) {
			builder.put(e, i++);
		}
		return builder.build();
	}

	/** Allow to automatically infer type parameters */
	public static <T> ImmutableSet<T> emptySet(final Class<T> type) {
		return ImmutableSet.of();
	}

	/** Allow to automatically infer type parameters */
	public static <T> ImmutableList<T> emptyList(final Class<T> type) {
		return ImmutableList.of();
	}

	/** Make the destination collection equal to the src one. The order is not important. */
	public static <T> void makeEquals(final Collection<T> dest, final Iterable<? extends T> src) {
		// Works on a copy so elements already present in dest are struck off and only the missing
		// ones get appended. Elements of dest not in src are removed through the iterator, so dest
		// must support Iterator.remove. Duplicates inside src collapse to one added element.
		final Set<T> copySrc = Sets.newHashSet(src);
		for (final Iterator<T> it = dest.iterator(); it.hasNext();) {
			if (!copySrc.remove(it.next())) {
				it.remove();
			}
		}
		dest.addAll(copySrc);
	}

	/** Fast identity identifier for a given object */
	public static String getObjectID(final Object o) {
		if (o == null) {
			return "null";
		}
		return o.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(o)).toUpperCase();
	}

	/** If not overloaded, prepend the toString() method with a class identifier. */
	public static String describeObject(final Object o) {
		if (o == null) {
			return "null";
		}
		final String oid = getObjectID(o);
		final String str = o.toString();
		// A toString that was not overridden prints the same class@hash text; the case-insensitive
		// match covers the uppercase hex used here.
		if (oid.equalsIgnoreCase(str)) {
			return oid;
		}
		return oid + ": " + str;
	}

	public static String getClassName(final Object o) {
		return o == null ? "null" : o.getClass().getName();
	}

	/** Check whether the type, one of its superclasses or one of its interfaces has the given name */
	public static boolean isInstance(final Class<?> type, final String typeName) {
		if (type == null) { return false; }
		if (type.getName().equals(typeName)) {
			return true;
		}
		if (isInstance(type.getSuperclass(), typeName)) {
			return true;
		}
		for (final Class<?> iface : type.getInterfaces()) {
			if (isInstance(iface, typeName)) {
				return true;
			}
		}
		return false;
	}

	public static <B> Set<Class<? extends B>> getAllSuperclasses(final Class<?> c, final Class<B> base) {
		return getAllSuperclasses(c, base, clazz -> true);
	}

	/**
	 * Get all the superclasses and interfaces of the base type accepted by the filter
	 */
	@SuppressWarnings("unchecked")
	public static <B> Set<Class<? extends B>> getAllSuperclasses(Class<?> c, final Class<B> base, final java.util.function.Predicate<Class<? extends B>> classFilter) {
		final Set<Class<? extends B>> ret = Sets.newHashSet();
		// Walks the superclass chain only while the class is still a subtype of base, stopping
		// before Object, and recurses into each interface. The result is a HashSet, so it has no
		// order and repeated interfaces appear once.
		while (c != null && c != Object.class && base.isAssignableFrom(c)) {
			if (classFilter.test((Class<? extends B>) c)) {
				ret.add((Class<? extends B>) c);
			}
			for (final Class<?> iface : c.getInterfaces()) {
				ret.addAll(getAllSuperclasses(iface, base, classFilter));
			}
			c = c.getSuperclass();
		}
		return ret;
	}

	/** Get all the interfaces (that are subtype of base) implemented by this object. */
	public static <B> Set<Class<? extends B>> getImplementedSubInterfaces(final Object obj, final Class<B> baseInterface) {
		Preconditions.checkNotNull(obj);
		return getSubInterfaces(obj.getClass(), baseInterface);
	}

	/** Get all the interfaces (that are subtype of base) implemented by this class. */
	public static <B> Set<Class<? extends B>> getSubInterfaces(final Class<?> clazz, final Class<B> baseInterface) {
		Preconditions.checkNotNull(clazz);
		Preconditions.checkNotNull(baseInterface);
		Preconditions.checkArgument(baseInterface.isInterface());
		// The base interface itself is excluded, so only strict sub-interfaces are returned.
		return getAllSuperclasses(clazz, baseInterface, candidate -> candidate.isInterface() && candidate != baseInterface);
	}

	/** Return as many possible as T elements derived from the base collection */
	public static <T> Iterable<T> adapt(final Object[] base, final Class<T> type) {
		return adapt(Arrays.asList(base), type);
	}

	/** Return as many possible as T elements derived from the base collection */
	public static <T> Iterable<T> adapt(final Iterable<?> base, final Class<T> type) {
		// Each element is tried in turn as a direct instance, through its own IAdaptable, then
		// through the platform adapter manager; the first non-null result wins. Elements that
		// cannot be adapted are silently dropped, so the result may be shorter than base.
		final List<T> ret = Lists.newLinkedList();
		for (final Object o : base) {
			T tmp = null;
			// can use the type objects cast
			if (type.isInstance(o)) {
				tmp = type.cast(o);
			}
			// otherwise try to use IAdaptable
			if (tmp == null && o instanceof IAdaptable) {
				tmp = ((IAdaptable) o).getAdapter(type);
			}
			// finally try to use AdapterManager
			if (tmp == null) {
				tmp = AdapterManager.getDefault().getAdapter(o, type);
			}
			// if successful update the result
			if (tmp != null) {
				ret.add(tmp);
			}
		}
		return ret;
	}

	public static Integer[] convert(final int[] value) {
		final Integer[] ret = new Integer[value.length];
		for (int i = 0; i < value.length; i++) {
			ret[i] = value[i];
		}
		return ret;
	}

	public static int[] convert(final Integer[] value) {
		final int[] ret = new int[value.length];
		for (int i = 0; i < value.length; i++) {
			ret[i] = value[i];
		}
		return ret;
	}

	public static Long[] convert(final long[] value) {
		final Long[] ret = new Long[value.length];
		for (int i = 0; i < value.length; i++) {
			ret[i] = value[i];
		}
		return ret;
	}

	public static long[] convert(final Long[] value) {
		final long[] ret = new long[value.length];
		for (int i = 0; i < value.length; i++) {
			ret[i] = value[i];
		}
		return ret;
	}

	public static Double[] convert(final double[] value) {
		final Double[] ret = new Double[value.length];
		for (int i = 0; i < value.length; i++) {
			ret[i] = value[i];
		}
		return ret;
	}

	public static double[] convert(final Double[] value) {
		final double[] ret = new double[value.length];
		for (int i = 0; i < value.length; i++) {
			ret[i] = value[i];
		}
		return ret;
	}

	/** Get a new string different from the passed ones and other of the form base<separator><number> */
	public static String getUniqueProgressiveString(final String base, final String separator, final Predicate<String> duplicated) {
		// Tries base first, then base+separator+1, base+separator+2 and so on until the predicate
		// rejects the candidate. Example: base "x", "_" and existing {"x","x_1"} gives "x_2".
		int i = 1;
		String name = base;
		// Search a unique name
		while (duplicated.apply(name)) {
			// final name is base<separator>i
			name = base + separator + i++;
		}
		return name;
	}

	/** Get a new string different from the passed ones and other of the form base_i */
	public static String getUniqueProgressiveString(final String base, final Iterable<String> other) {
		// A Set is used directly for lookups; any other iterable is copied once into an
		// ImmutableSet so each candidate check is a hash lookup.
		if (other instanceof Set<?>) {
			@SuppressWarnings("unchecked")
			final Predicate<String> c = Predicates.in((Set<String>) other);
			return getUniqueProgressiveString(base, "_", c);
		}
		final Predicate<String> c = Predicates.in(ImmutableSet.copyOf(other));
		return getUniqueProgressiveString(base, "_", c);
	}

	/** Compute a reproducible hashcode for the specified iterable. */
	public static int hash(final Iterable<?> elems) {
		// Assume the case when all the array is null as equivalent to the not present case
		if (elems == null) {
			return 0;
		}

		// Uses the same 31-based formula as List.hashCode, with null elements counted as 0, so an
		// empty iterable gives 1 while a null iterable gives 0.
		int result = 1;

		for (final Object elem : elems) {
			result = 31 * result + (elem == null ? 0 : elem.hashCode());
		}

		return result;
	}

	@SuppressWarnings("unchecked")
	public static <T> T convert(final String value, final Class<T> type) throws ConversionException {
		if (type == String.class) {
			return (T) value;
		}
		// Null or empty input maps to false, 0 or 0.0 instead of failing; otherwise a malformed
		// number throws NumberFormatException from valueOf rather than ConversionException.
		if (type == boolean.class || type == Boolean.class) {
			return (T) (Object) (Strings.isNullOrEmpty(value) ? false : Boolean.valueOf(value));
		}
		if (type == int.class || type == Integer.class) {
			return (T) (Object) (Strings.isNullOrEmpty(value) ? 0 : Integer.valueOf(value));
		}
		if (type == double.class || type == Double.class) {
			return (T) (Object) (Strings.isNullOrEmpty(value) ? 0 : Double.valueOf(value));
		}
		throw new ConversionException("Cannot convert to " + type);
	}

	public static boolean getBoolValue(final Object obj, final boolean def) {
		if (obj instanceof Boolean) {
			return ((Boolean) obj).booleanValue();
		}
		return def;
	}

	/**
	 * Get the eclipse INSTALL folder for the current installation.
	 *
	 * @return a File corresponding to the INSTALL folder
	 * @throws Exception
	 */
	public static File getInstallDir() throws Exception {
		return getInstallFile("");
	}

	/**
	 * Get the file corresponding to the specified filename in the eclipse INSTALL folder.
	 *
	 * @param name
	 *            the name of the file in the INSTALL folder
	 * @return a File corresponding to the specified file in the INSTALL folder
	 * @throws Exception
	 */
	public static File getInstallFile(final String name) throws Exception {
		final URL logUrl = Platform.getInstallLocation().getDataArea(name);
		// Only file URLs can become a File; any other protocol is rejected. If the URL cannot be
		// turned into a URI, its raw path is used instead.
		if (!"file".equals(logUrl.getProtocol())) { throw new Exception("Illegal protocol: " + logUrl); }
		try {
			return new File(logUrl.toURI());
		} catch (final Exception e) {
			return new File(logUrl.getPath());
		}
	}

	public static String getInstallFilePath(final String fileName) {
		try {
			final File file = JavaUtils.getInstallFile(fileName);
			if (file == null) {
				return null;
			}
			return file.getAbsolutePath();
		} catch (final Exception e) {
			ErrorReport.report(e);
			return null;
		}
	}

	/**
	 * Create a new synchronized identity based HashSet.
	 *
	 * N.B. iterating a synchronized collection requires explicit synchronization
	 */
	public static <T> Set<T> newSyncrhonizedIdentityHashSet() {
		// The synchronized wrapper guards single operations only; iteration must hold the set's
		// lock.
		return Collections.synchronizedSet(Sets.newIdentityHashSet());
	}

	public static abstract class DisposableThread implements IDisposable {
		/**
		 * volatile so that the false set by dispose on another thread is seen by the worker loop.
		 */
		volatile boolean running = true;

		public DisposableThread(final int millis) {
			this(millis, 0);
		}

		public DisposableThread(final int millis, final int initialDelay) {
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					// An interruption during either sleep is ignored, so the only way to stop the
					// loop is dispose. Exceptions from execute are reported and the loop
					// continues; with millis 0 it runs without pausing.
					if (initialDelay > 0) {
						try {
							Thread.sleep(initialDelay);
						} catch (final InterruptedException e) {
						}
					}
					while (running) {
						try {
							execute();
						} catch (final Exception e) {
							ErrorReport.report(e);
						}
						if (millis > 0) {
							try {
								Thread.sleep(millis);
							} catch (final InterruptedException e) {
							}
						}
					}
				}
			};
			// The thread starts inside the constructor, so execute may run before a subclass
			// constructor has finished.
			final Thread t = new Thread(runnable);
			t.setDaemon(true);
			t.start();
		}

		public abstract void execute();

		/**
		 * Stop the execution of the thread and allow it to die
		 */
		@Override
		public void dispose() {
			running = false;
		}
	}

	public static String generateFormatString(final int fractionDigits, final boolean trailingZeros, final boolean scientificNotation) {
		// '0' forces fraction digits to be shown, '#' hides trailing zeros. Example: 2 digits,
		// trailing zeros, scientific notation gives "0.00E0".
		final char marker = trailingZeros ? '0' : '#';
		final StringBuilder formatString = new StringBuilder();

		formatString.append('0');
		if (fractionDigits > 0) {
			formatString.append('.');
		}
		for (int j = 0; j < fractionDigits; j++) {
			formatString.append(marker);
		}
		if (scientificNotation) {
			formatString.append("E0");
		}
		return formatString.toString();
	}

	/**
	 * Returns a predicate that is satisfied when the subject starts with the prefix passed
	 *
	 * @param prefix
	 *            an arbitrary sequence of characters
	 * @return
	 */
	public static Predicate<CharSequence> startsWith(final CharSequence prefix) {
		// A null prefix matches nothing and an empty prefix matches everything, including null
		// subjects.
		if (prefix == null) { return Predicates.alwaysFalse(); }
		final int pLen = prefix.length();
		if (pLen == 0) {
			return Predicates.alwaysTrue();
		}

		return new Predicate<CharSequence>() {
			@Override
			public boolean apply(final CharSequence s) {
				if (s == null) {
					return false;
				}
				final int sLen = s.length();
				if (sLen < pLen) { return false; }
				for (int i = 0; i < pLen; i++) {
					if (prefix.charAt(i) != s.charAt(i)) {
						return false;
					}
				}
				return true;
			}
		};
	}

	public static String getStacktrace() {
		// Skips index 0, which is the getStackTrace call frame itself.
		return getStackTrace(new StringBuilder(), Thread.currentThread().getStackTrace(), 1).toString();
	}

	public static StringBuilder getStackTrace(final StringBuilder sb) {
		return getStackTrace(sb, Thread.currentThread().getStackTrace(), 1);
	}

	public static StringBuilder getStackTrace(final StringBuilder sb, final StackTraceElement[] stackTrace, final int start) {
		for (int i = start; i < stackTrace.length; i++) {
			sb.append("  ").append(stackTrace[i]).append("\n");
		}
		return sb;
	}

	/**
	 * Check if any of the iterables contains the element passed
	 */
	public static <T> boolean containsAny(final T elems, final Iterable<? extends Iterable<T>> iterables) {
		for (final Iterable<T> iterable : iterables) {
			if (Iterables.contains(iterable, elems)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	public static <T> void consumeAll(final Object obj, final Class<T> type, final Consumer<T> consumer) {
		// Recurses through nested iterables; an iterable that is also an instance of type is
		// consumed itself and then its elements are visited too.
		if (type.isInstance(obj)) {
			consumer.accept(type.cast(obj));
		}
		if (obj instanceof Iterable<?>) {
			for (final Object o : (Iterable<?>) obj) {
				consumeAll(o, type, consumer);
			}
		}
	}

	public static <T> @Nullable T getFirstOrNull(final Iterable<T> it) {
		Iterator<T> iter = it.iterator();
		if (iter.hasNext())
			return iter.next();
		return null;
	}

	public static <T> @Nullable T getFirstOrNull(final ImmutableCollection<T> coll) {
		return getFirstOrNull((Iterable<T>) coll);
	}


	/** Compute the difference 'A (list) minus B (set)' while maintaining the order of list A. */
	public static <T> List<T> difference(final List<T> from, final Iterable<T> toRemove) {
		// The elements to remove are copied once into a set, so each membership test is a hash
		// lookup; duplicates in from that are not removed are kept.
		final ImmutableSet<T> remove = ImmutableSet.copyOf(toRemove);
		return from.stream()
				.filter(e -> !remove.contains(e))
				.collect(Collectors.toList());
	}

	/** Nullable strings comparison. The null is assumed as less than any other string */
	public static int compare(final String a, final String b) {
		if (a == null && b == null) {
			return 0;
		}
		if (a == null) {
			return -1;
		}
		if (b == null) {
			return 1;
		}
		return a.compareTo(b);
	}

	public static final Double parseDouble(final String text) {
		if (text == null)
			return null;
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			return null;
		}
		try {
			return Double.parseDouble(trimmed);
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Convert a text into an optional double. If parsing is unsuccessful return NaN. */
	public static final double safeParseDouble(final String text) {
		Double d = parseDouble(text);
		if (d == null) {
			return Double.NaN;
		}
		return d;
	}

	/** Unconditionally return a value corresponding to the value passed. */
	public static final double safeDoubleValue(final Object obj) {
		if (obj == null) {
			return Double.NaN;
		}
		if (obj instanceof Double) {
			return (Double) obj;
		}
		if (obj instanceof Number) {
			return ((Number) obj).doubleValue();
		}
		return safeParseDouble(obj.toString());
	}

	/** Unconditionally return a value corresponding to the value passed. */
	public static final double safeDoubleValue(final Number n, final double def) {
		if (n == null) {
			return def;
		}
		return n.doubleValue();
	}

	/** Unconditionally return NaN if the value passed is not defined. */
	@Deprecated
	public static final double safeDoubleValue(final Number n) {
		return safeDoubleValue(n, Double.NaN);
	}

	/** Convert a string into an enum. Null strings or strings that does not identify any enumeration constant return the default passed */
	public static <T extends Enum<T>> T valueOf(final String name, final T defaultValue) {
		Preconditions.checkNotNull(defaultValue);
		try {
			// A null name or an unknown constant both fall back to the default value.
			return Enum.valueOf(defaultValue.getDeclaringClass(), name);
		} catch (final Exception e) {
			return defaultValue;
		}
	}

	/** Coerce the iterable to an empty immutable set if the object passed is null or no iterable. */
	public static Iterable<?> nullToEmpty(final Object obj) {
		if (obj instanceof Iterable<?>) {
			return (Iterable<?>) obj;
		}
		return ImmutableSet.of();
	}

	/**
	 * Find the position of a given element in the array identified using the == operator or equals.
	 *
	 *
	 * @param array
	 * 		The array of objects
	 * @param value
	 *  	The object  to search in the array.
	 * @return
	 */
	public static <T> OptionalInt search(T[] array, T value) {
		for (int i = 0; i < array.length; i++) {
			// Matches by identity first, then by equals; a null value only matches null slots.
			// Returns the first matching index.
			if (array[i] == value || value != null && value.equals(array[i]))
				return OptionalInt.of(i);
		}

		return OptionalInt.empty();
	}
}
