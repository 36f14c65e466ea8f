package eu.zenladex.utils;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * A function that maps elements from an hierarchy of class to a string.
 * <p>
 * It is particularly useful when you need to dump objects of different types.
 * <p>
 * For example, if the base class is Object, and a bunch of sub classes are
 * defined, you can add model like
 * <pre>
public class TextShape implements Shape {
	String getText() { return "text"; }
}

public class WebServicesShape implements Shape {
	URL getURL() { return new URL("http://example.org"); }
}

public class ValueShape implements Shape {
	int getValue() { return 23; }
}

...

PrismFunction&lt;Shape&gt; f = PrismFunction.newBuilder(Shape.class)
		.setDefaultFunction(Shape::toString) // custom toString()
		.add(TextShape.class, Shape::getText)
		.add(WebServicesShape.class, o -&gt; o.getURI().toString())
		.add(ValueShape.class, o -&gt; Integer.toString(o.getValue()))
		.build();</pre>
 * <p>
 * Then, when you call
 *
 * <pre>
f.apply(objectUnderTest);</pre>
 * <p>
 * the result is equivalent to:
 * <pre>
 if (o instanceof TextShape)
     apply((TextShape) o);
else if (o instanceof WebServicesShape)
     apply((WebServicesShape) o);
else // etc...</pre>
 * <p>
 * Please, for the validity of the method in some cases there should
 * be only one "leaf" per implementation tree (or the appropriate conversion
 * function should be similar). For example, if there are two conversion
 * assigned to AbstractVisitor and BannedVisitor which extends AbstractVisitor,
 * an error is reported in order to signal the ambiguity.
 */
public class PrismFunction<T> implements Function<T, String> {

	/**
	 * Creates a new builder for a prism and sets the default conversion function
	 * to call {@link Object#toString()}.
	 * @param base the base element type
	 */
	public static <T> Builder<T> newBuilder(Class<T> base) {
		return new Builder<>(base, null);
	}

	/**
	 * Creates a new builder for a prism and sets of conversion function
	 * to be used.
	 * @param base the base element type
	 *  @param fnc default conversion function (it accepts subclass of base type, but returns a string).
	 */
	public static <T> Builder<T> newBuilder(Class<T> base, Function<? super T, String> fnc) {
		return new Builder<>(base, fnc);
	}

	/**
	 * A builder for {@link PrismFunction}
	 */
	public static class Builder<T> {

		private final Class<T> base;
		private Function<? super T, String> defaultFunction;
		/**
		 * One function per exact class; adding the same type again replaces its function, and a
		 * null function is ignored rather than clearing one.
		 */
		private final Map<Class<? extends T>, Function<T, String>> functions = Maps.newHashMap();

		private Builder(Class<T> base, Function<? super T, String> defaultFunction) {
			this.base = base;
			this.defaultFunction = defaultFunction;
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
		 * Adds a new function to be applied when a given (sub)type is given
		 * as argument.
		 * @param type   the type (subclass of base) to be used
		 * @param fnc    the function to display the object
		 */
		public <S extends T> Builder<T> add(Class<S> type, Function<? super S, String> fnc) {
			if (fnc != null)
				this.functions.put(type, (Function) fnc);
			return this;
		}

		/**
		 * Builds the {@link PrismFunction}
		 */
		public PrismFunction<T> build() {
			return new PrismFunction<>(base, defaultFunction, functions);
		}
	}

	private final Class<T> base;
	private final Function<? super T, String> defaultFunction;
	private final ImmutableMap<Class<? extends T>, Function<T, String>> functions;

	PrismFunction(Class<T> base, Function<? super T, String> defaultFunction, Map<Class<? extends T>, Function<T, String>> functions) {
		this.base = base;
		// A copy, so later changes to the builder's map do not affect this function.
		this.functions = ImmutableMap.copyOf(functions);
		if (defaultFunction != null)
			this.defaultFunction = defaultFunction;
		else
			this.defaultFunction = i -> i == null ? "" : i.toString();
	}

	private <K extends T> Function<? super K, String> getFunction(Class<K> c) {
		// Only registered types that are superclasses of the element's class, up to base, are
		// candidates; which ones count depends on JavaUtils.getAllSuperclasses.
		Set<Class<? extends T>> keys = Sets.intersection(JavaUtils.getAllSuperclasses(c, this.base), functions.keySet());

		@SuppressWarnings("unqualified-field-access")
		Iterator<Class<? extends T>> it = keys.iterator();
		// No registered supertype matches, so the default function renders the element.
		if (!it.hasNext())
			return (Function<? super K, String>) defaultFunction;

		Class<? extends T> k = it.next();
		// When several registered supertypes match, for example a parent and its subclass, the
		// mismatch is reported and the first one the set iterator yields is used anyway.
		if (it.hasNext()) {
			ErrorReport.reportWithStack("More than a mapping is available for " + c + ": " + keys.stream().map(Class::getName).collect(Collectors.joining(", ")));
		}

		return functions.get(k);
	}

	@Override
	public String apply(T elem) {
		// Null elements become "" before any lookup, since the lookup needs the runtime class.
		if (elem == null)
			return "";

		Function<? super T, String> fnc = getFunction((Class) elem.getClass());
		return fnc.apply(elem);
	}


}
