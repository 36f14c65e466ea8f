package eu.zenladex.utils;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A class that allows to split items according to their type into groups
 * and sorting and display them properly.
 * <p>
 * Some examples:
 * <pre>
Prism&lt;Object&gt; j = Prism.newBuilder(Object.class)
	.add(AbstractVisitor.class, "✪ FRIENDS:")
	.add(BannedVisitor.class, "⚇ STRANGERS:") // 'BannedVisitor extends AbstractVisitor'
	.add(ForeignVisitor.class, "⚇ Remote visitors:")
	.build();</pre>
 * <p>
 * You can also add functions to display an item
 * <pre>
Prism.newBuilder(Identifiable.class, e -&gt; e.getId())
    .add(City.class, "Cities:", City::getName)
    .build();</pre>
 */
public class Prism<T> {

	/**
	 * Creates a new builder for a prism and sets the default conversion function
	 * to call {@link Object#toString()}.
	 * @param base the base element type
	 */
	public static <T> Builder<T> newBuilder(Class<T> base) {
		return new Builder<>(base, null, null);
	}

	/**
	 * Creates a new builder for a prism and sets of conversion function
	 * to be used.
	 * @param base the base element type
	 *  @param fnc default conversion function (it accepts subclass of base type, but returns a string).
	 */
	public static <T> Builder<T> newBuilder(Class<T> base, Function<? super T, String> fnc) {
		return new Builder<>(base, fnc, null);
	}

	/**
	 * Creates a new builder for a prism and sets of default ordering
	 * to be used.
	 * @param base the base element type
	 *  @param ord default ordering (for elements from all subtypes)
	 */
	public static <T> Builder<T> newBuilder(Class<T> base, Comparator<T> ord) {
		return new Builder<>(base, null, ord);
	}

	/**
	 * Creates a new builder for a prism and sets of conversion function
	 * and the default ordering to be used.
	 * @param base the base element type
	 *  @param fnc default conversion function (it accepts subclass of base type, but returns a string).
	 *  @param ord default ordering (for elements from all subtypes)
	 */
	public static <T> Builder<T> newBuilder(Class<T> base, Function<? super T, String> fnc, Comparator<T> ord) {
		return new Builder<>(base, fnc, ord);
	}

	/**
	 * A builder to collect different model for {@link Prism} objects.
	 */
	public static class Builder<T> {

		private final Class<T> baseType;
		/**
		 * Declaration order of the added types; toString lists groups in this order, and a type
		 * added twice appears twice here while the maps keep only its last name, function and
		 * comparator.
		 */
		private final List<Class<T>> order = Lists.newLinkedList();
		private final Map<Class<T>, String> names = Maps.newHashMap();
		private Function<? super T, String> defaultFunction;
		/**
		 * Keyed by the exact class passed to add; PrismFunction later resolves an element's class
		 * by intersecting its superclasses with these keys.
		 */
		private final Map<Class<? extends T>, Function<T, String>> functions = Maps.newHashMap();
		private Comparator<T> defaultOrdering;
		private final Map<Class<T>, Comparator<T>> ordering = Maps.newHashMap();

		/**
		 * Create a new builder for a prism.
		 * Do not use this method, but use {@link Prism#newBuilder(Class)}.
		 * @param base the base element type
		 * @deprecated use {@link Prism#newBuilder(Class)} istead.
		 */
		@Deprecated
		public static <T> Builder<T> newBuilder(Class<T> base) {
			return Prism.newBuilder(base);
		}

		/**
		 * Creates a new builder for a prism and sets of conversion function
		 * to be used. Do not use this method, but use {@link Prism#newBuilder(Class, Function)}.
		 * @param base the base element type
		 *  @param fnc default conversion function (it accepts subclass of base type, but returns a string).
		 */
		@Deprecated
		public static <T> Builder<T> newBuilder(Class<T> base, Function<? super T, String> fnc) {
			return Prism.newBuilder(base, fnc);
		}

		/**
		 * Creates a new builder for a prism and sets of default ordering
		 * to be used. Do not use this method, but use {@link Prism#newBuilder(Class, Comparator)}.
		 * @param base the base element type
		 *  @param ord default ordering (for elements from all subtypes)
		 */
		@Deprecated
		public static <T> Builder<T> newBuilder(Class<T> base, Comparator<T> ord) {
			return Prism.newBuilder(base, ord);
		}

		/**
		 * Creates a new builder for a prism and sets of conversion function
		 * and the default ordering to be used.
		 * Do not use this method, but use {@link Prism#newBuilder(Class, Function, Comparator)}.
		 * @param base the base element type
		 *  @param fnc default conversion function (it accepts subclass of base type, but returns a string).
		 *  @param ord default ordering (for elements from all subtypes)
		 */
		@Deprecated
		public static <T> Builder<T> newBuilder(Class<T> base, Function<? super T, String> fnc, Comparator<T> ord) {
			return Prism.newBuilder(base, fnc, ord);
		}

		private Builder(Class<T> base, Function<? super T, String> defaultFunction, Comparator<T> defaultOrdering) {
			this.baseType = base;
			this.defaultFunction = defaultFunction;
			this.defaultOrdering = defaultOrdering;
		}

		/**
		 * Sets the default function to be used.
		 * If it is not present, the default conversion function will call
		 * {@link Object#toString()}
		 *  @param defaultFunction default conversion function (it accepts subclass of base type, but returns a string).
		 * @see Prism#newBuilder(Class, Function)
		 */
		public Builder<T> setDefaultFunction(Function<? super T, String> defaultFunction) {
			this.defaultFunction = defaultFunction;
			return this;
		}

		/**
		 * Sets the default ordering to be used.
		 * @param defaultOrdering default ordering (for elements from all subtypes)
		 */
		public Builder<T> setDefaultOrdering(Comparator<T> defaultOrdering) {
			this.defaultOrdering = defaultOrdering;
			return this;
		}

		/**
		 * Adds a new model associated to a particular type.
		 * @param type   the type (subclass of base) to be used
		 * @param name   name to be put before group
		 */
		public <S extends T> Builder<T> add(Class<S> type, String name) {
			return add(type, name, null);
		}

		/**
		 * Adds a new model associated to a particular type.
		 * @param type   the type (subclass of base) to be used
		 * @param name   name to be put before group
		 * @param fnc    the function to display the object
		 */
		public <S extends T> Builder<T> add(Class<S> type, String name, Function<? super S, String> fnc) {
			return add(type, name, fnc, null);
		}

		/**
		 * Adds a new model associated to a particular type.
		 * @param type   the type (subclass of base) to be used
		 * @param name   name to be put before group
		 * @param fnc    the function to display the object
		 * @param order  the comparator to order objects
		 */
		public <S extends T> Builder<T> add(Class<S> type, String name, Function<? super S, String> fnc, Comparator<S> order) {
			// The raw casts store the subtype's name, function and comparator under the base-typed
			// maps; callers only ever retrieve them for elements of that type.
			this.order.add((Class) type);
			this.names.put((Class) type, name);
			if (fnc != null)
				this.functions.put(type, (Function) fnc);
			if (order != null)
				this.ordering.put((Class) type, (Comparator) order);
			return this;
		}

		/**
		 * Builds the {@link Prism}
		 */
		public Prism<T> build() {
			return new Prism<>(this);
		}
	}

	private final Class<T> baseType;

	private final Multimap<Class<T>, T> elems = HashMultimap.create();
	private final ImmutableList<Class<T>> order;
	private final ImmutableMap<Class<T>, String> names;
	private final PrismFunction<T> function;
	private final Comparator<T> defaultOrdering;
	private final ImmutableMap<Class<T>, Comparator<T>> ordering;

	private Prism(Builder<T> builder) {
		this.baseType = builder.baseType;
		this.order = ImmutableList.copyOf(builder.order);
		this.names = ImmutableMap.copyOf(builder.names);
		// Rendering of every element goes through this single function, so the per-type functions
		// from add apply by superclass match, not only by exact class.
		this.function = new PrismFunction<>(builder.baseType, builder.defaultFunction, builder.functions);
		this.ordering = ImmutableMap.copyOf(builder.ordering);

		// Without an explicit ordering, elements sort by their rendered string, with a null
		// rendering treated as "" so compareTo never sees null.
		if (builder.defaultOrdering != null)
			this.defaultOrdering = builder.defaultOrdering;
		else
			this.defaultOrdering = (o1, o2) -> {
				// The lambda reads the function field, which is assigned before this point; moving
				// the function assignment below would still work because the lambda runs only at
				// sort time.
				String s1 = Strings.nullToEmpty(function.apply(o1));
				String s2 = Strings.nullToEmpty(function.apply(o2));
				return s1.compareTo(s2);
			};
	}

	/**
	 * Adds all objects to be processed by Prism.
	 */
	public Prism<T> addAll(Object[] elems) {
		// A null array is ignored rather than rejected, matching add's treatment of null elements.
		if (elems != null) {
			for (Object e : elems)
				this.add(e);
			return this;
		}
		else
			return this;
	}

	/**
	 * Adds all objects to be processed by Prism.
	 */
	public Prism<T> addAll(Iterable<?> elems) {
		if (elems != null) {
			for (Object e : elems)
				this.add(e);
			return this;
		}
		else
			return this;
	}

	/**
	 * Adds all objects to be processed by Prism.
	 */
	public Prism<T> addAll(Iterator<?> elems) {
		if (elems != null) {
			while (elems.hasNext())
				this.add(elems.next());
			return this;
		}
		else
			return this;
	}

	@SuppressWarnings("unqualified-field-access")
	public Prism<T> add(Object elem) {
		// Null elements are dropped silently, so they never form a group.
		if (elem == null)
			return this;

		// Objects outside the base type are dropped silently. Elements are grouped under the most
		// specific registered type they are an instance of, or else under their exact runtime class.
		if (!baseType.isInstance(elem))
			return this;
		Class<T> key = (Class<T>) elem.getClass();
		for (Class<T> c : order)
			if (c.isInstance(elem) && (!order.contains(key) || key.isAssignableFrom(c)))
				key = c;
		elems.put(key, (T) elem);
		return this;
	}

	@Override
	public String toString() {
		// A copy, so removing printed groups leaves the multimap untouched; whatever remains
		// afterwards are classes that were never passed to add.
		Set<Class<T>> keys = Sets.newHashSet(elems.keySet());

		StringBuilder sb = new StringBuilder();
		boolean first = true;
		// Only classes listed in order are printed, and only when they have elements; empty groups
		// produce no header and no separator.
		for (Class<T> c : order) {
			if (keys.remove(c)) {
				if (first)
					first = false;
				else {
					sb.append("\n");
				}

				// The name is appended directly, with no space or separator before the first
				// element.
				sb.append(names.get(c));

				// The multimap's group has no defined order, so it is copied into a list and
				// sorted before joining.
				List<T> l = Lists.newArrayList(elems.get(c));
				Collections.sort(l, getOrdering(c));

				sb.append(l.stream().map(function).collect(Collectors.joining(", ")));
			}
		}

		// Elements of no registered type are reported here and left out of the output.
		if (!keys.isEmpty()) {
			ErrorReport.report("Unexpected elements: " + keys);
		}

		return sb.toString();
	}

	/**
	 * A per-type comparator takes precedence over the default for that group only.
	 */
	private Comparator<T> getOrdering(Class<T> c) {
		Comparator<T> ord = this.ordering.get(c);
		if (ord != null)
			return ord;
		else
			return this.defaultOrdering;
	}

}
