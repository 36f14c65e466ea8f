/*
 * Finds dependency cycles that pass through a given object. checkDeps hands the dependsOn graph to
 * Tarjan.execute and keeps only the returned groups that contain the start object. Overloads
 * return those groups as lists, or render each one as names joined by " -> ". A substitutions map
 * can replace the dependencies of chosen objects.
 */
package eu.zenladex.utils.model;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;

import eu.zenladex.utils.Tarjan;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ModelUtils {
	
	private ModelUtils() {}

	private static Stream<List<IObjectWithDependencies>> checkDeps(IObjectWithDependencies obj, Function<IObjectWithDependencies,Iterable<?>> depFunction) {
		// Filtering by class drops dependencies that are not IObjectWithDependencies, so they
		// never appear in a reported cycle.
		return Tarjan.<IObjectWithDependencies>execute(obj, o -> Iterables.filter(depFunction.apply(o), IObjectWithDependencies.class))
				.stream()
				.filter(l -> l.contains(obj));
	}

	
	public static List<List<IObjectWithDependencies>> checkCircularDependencies(IObjectWithDependencies obj) {
		return checkDeps(obj, IObjectWithDependencies::dependsOn).collect(Collectors.toList());
	}
	
	public static List<String> checkCircularDependencies(IObjectWithDependencies obj, Function<IObjectWithDependencies, String> name) {
		return checkDeps(obj, IObjectWithDependencies::dependsOn)
				.map(l -> Lists.reverse(l).stream().map(name).collect(Collectors.joining(" -> ")))
				.collect(Collectors.toList());
	}
	

	public static List<List<IObjectWithDependencies>> checkCircularDependencies(IObjectWithDependencies obj, Map<IObjectWithDependencies, Iterable<?>> substitutions) {
		return checkDeps(obj, o -> computeDeps(o, substitutions)).collect(Collectors.toList());
	}
	
	private static Iterable<?> computeDeps(IObjectWithDependencies obj, Map<IObjectWithDependencies, Iterable<?>> substitutions)  {
		// A map entry replaces dependsOn entirely, so an empty iterable removes all of that
		// object's edges. A missing key or a null value falls back to the real dependencies.
		Iterable<?> ret = substitutions.get(obj);
		if (ret!=null)
			return ret;
		else
			return obj.dependsOn();
	}
	
	public static List<String> checkCircularDependencies(IObjectWithDependencies obj, Map<IObjectWithDependencies, Iterable<?>> substitutions, Function<IObjectWithDependencies, String> name) {
		return checkDeps(obj, o -> computeDeps(o, substitutions))
				.map(l -> Lists.reverse(l).stream().map(name).collect(Collectors.joining(" -> ")))
				.collect(Collectors.toList());
	}
}
