/*
 * Flattens a tree of IModelObject instances into a map keyed by dotted paths, and writes such a
 * map back, walking single sub-models recursively. convert, getPropertyType and restore each fetch
 * a ModelObjectAnalyzer for the runtime class from an identity-keyed cache, building it on first
 * use. They then ask it for properties and sub-model instances. A sub-model's keys get its name
 * plus "." appended to the current path. The static methods inspect a class or instance directly
 * through ModelObjectReflection, bypassing the cache, and some of them also cover sub-models that
 * are Iterables. The cache is a plain map with no locking.
 */
package eu.zenladex.utils.model;

import com.google.common.base.Predicate;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.reflect.TypeToken;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * A utility class for serializing and restoring IModelObject
 *
 * Methods with @Transient(true) are ignored.
 *
 * A property of the class consists in a setter/getter pair which share the same name ( <code>x</code> for setXxx/getXxx or isXxx)
 * and with exactly one parameter for the setter.
 * A getter returning an IModelObject is a sub-model; its properties are stored under the path <code>x.</code>.
 */
public class ModelSerializer {

	/**
	 * Class does not override equals, so identity keys behave like ordinary ones here. The cache
	 * gains one entry per distinct runtime class and nothing here removes entries.
	 */
	private final Map<Class<? extends IModelObject>,ModelObjectAnalyzer> workers = Maps.newIdentityHashMap();
	
	
	
	// ======================
	// === Initialization ===
	// ======================

	private ModelObjectAnalyzer getWorker(IModelObject obj) {
		// The key is the runtime class, so each subclass gets its own analyzer and sees its own
		// public methods.
		Class<? extends IModelObject> clazz = obj.getClass();
		ModelObjectAnalyzer worker = workers.get(clazz);
		if (worker==null) {
			worker = new ModelObjectAnalyzer(clazz);
			workers.put(clazz,worker);
		}
		return worker;
	}



	// =============================
	// === Convert Model to data ===
	// =============================

	
	public Map<String, Object> convert(IModelObject obj) {
		// An empty prefix stores top-level properties under their bare names.
		return convert(new HashMap<>(), "", obj);
	}


	/**
	 * Serialize (extract properties from) a model into a map
	 * @param result a map where the properties of obj will be serialized
	 * @param path path of the object inside result
	 * @param obj the object to serialize
	 * @return result
	 */
	private Map<String, Object> convert(Map<String, Object> result, String path, IModelObject obj) {
		// A null sub-model adds no keys, so its properties are simply absent from the result.
		if (obj == null) return result;

		ModelObjectAnalyzer worker = getWorker(obj);
		worker.extractProperties(result, path, obj);

		// recursive call on sub-models
		Map<String, IModelObject> subs = worker.getSubModelObjects(obj);
		for (Map.Entry<String, IModelObject> sub: subs.entrySet()) {
			// For example, path "a." and sub-model "b" give "a.b.", so property x is stored as
			// "a.b.x".
			String subPath = path + sub.getKey() + ".";
			convert(result, subPath, sub.getValue());
		}
		return result;
	}

	
	public Map<String, Class<?>> getPropertyType(IModelObject obj) {
		return getPropertyType(new HashMap<>(), "", obj);
	}

	
	private Map<String, Class<?>> getPropertyType(Map<String, Class<?>> result, String path, IModelObject obj) {
		if (obj==null) return result;
		ModelObjectAnalyzer worker = getWorker(obj);
		
		ImmutableMap<String, Class<?>> props = worker.getProperties();
		// With an empty path, path plus key equals the key, so putAll gives the same result.
		if (!path.isEmpty()) {
			for (Map.Entry<String, Class<?>> entry: props.entrySet()) {
				result.put(path + entry.getKey(), entry.getValue());
			}
		} else {
			result.putAll(props);
		}

		// recursive call on sub-models
		Map<String, IModelObject> subs = worker.getSubModelObjects(obj);
		for (Map.Entry<String, IModelObject> sub: subs.entrySet()) {
			String subPath = path + sub.getKey() + ".";
			getPropertyType(result, subPath, sub.getValue());
		}
		return result;
	}
	

	// ===========================
	// === Restore model       ===
	// ===========================


	public void restore(IModelObject obj, Map<String, ? extends Object> data) {
		restore(data, "", obj);
	}
	

	private void restore(Map<String, ? extends Object> data, String path, IModelObject obj) {
		if (obj==null) return;
		// The filtered views passed down can be empty, which stops the recursion early.
		if (data==null || data.isEmpty()) return;

		ModelObjectAnalyzer worker = getWorker(obj);
		worker.restoreProperties(data, path, obj);

		// recursive call on sub-models
		Map<String, IModelObject> subs = worker.getSubModelObjects(obj);
		for (Map.Entry<String, IModelObject> sub: subs.entrySet()) {
			String subPath = path + sub.getKey() + ".";
			// Keys are not shortened, because the recursive restoreProperties still prepends
			// subPath when it looks them up. filterKeys returns a view, so each level filters its
			// parent's view.
			Predicate<? super String> p = JavaUtils.startsWith(subPath);
			restore(Maps.filterKeys(data, p), subPath, sub.getValue());
		}
	}
	
	
	
	// =====================
	// === Serialization ===
	// =====================
	

	
	public static Iterable<String> getProperties(Class<?> type) {
		// getDeclaredMethods sees only methods declared on this class, so inherited accessors are
		// not counted, unlike the getMethods calls elsewhere.
		Iterable<Method> methods = Iterables.filter(Arrays.asList(type.getDeclaredMethods()), ModelObjectReflection::isModelObjectMethod);

		Set<String> getters = ImmutableSet.copyOf(Iterables.transform(Iterables.filter(methods, ModelObjectReflection::isGetterProperty), ModelObjectReflection::getterName));
		Set<String> setters = ImmutableSet.copyOf(Iterables.transform(Iterables.filter(methods, ModelObjectReflection::isSetterProperty), ModelObjectReflection::setterName));

		if (ErrorReport.isEnabledExtensive()) {
			Sets.SetView<String> readOnly = Sets.difference(getters, setters);
			if (!readOnly.isEmpty()) {
				ErrorReport.report(type.getName() + " has the following read-only properties: " + readOnly);
			}
			Sets.SetView<String> writeOnly = Sets.difference(setters, getters);
			if (!writeOnly.isEmpty()) {
				ErrorReport.report(type.getName() + " has the following write-only properties: " + writeOnly);
			}
		}
		// The set returned is a view over the two immutable sets.
		return Sets.intersection(getters, setters);
	}
	
	public static Map<String,TypeToken<?>> getSubModelsTypes(Class<?> type) {
		return Arrays.stream(type.getMethods())
				.filter(ModelObjectReflection::isGetterSubmodel)
				.collect(Collectors.toMap(ModelObjectReflection::getterName, m -> TypeToken.of(m.getGenericReturnType())));
	}

	
	public static Map<String, Class<? extends IModelObject>> getSubModels(Class<?> type) {
		Iterable<Method> methods = Iterables.filter(Arrays.asList(type.getMethods()), ModelObjectReflection::isGetterSubmodelSingle);
		Map<String, Class<? extends IModelObject>> ret = Maps.newHashMap();
		for (Method m: methods) {
			@SuppressWarnings("unchecked")
			Class<? extends IModelObject> returnType = (Class<? extends IModelObject>) m.getReturnType();
			ret.put(ModelObjectReflection.getterName(m), returnType);
		}
		return ret;
	}
	
	public static ListMultimap<String, IModelObject> getSubModels(IModelObject obj) {
		if (obj==null) return ImmutableListMultimap.of();
		
		Iterable<Method> methods = Iterables.filter(Arrays.asList(obj.getClass().getMethods()), ModelObjectReflection::isGetterSubmodel);
		// Unlike the analyzer, this covers Iterable sub-models too. uniqueIndex throws
		// IllegalArgumentException if two getters give the same name.
		ImmutableMap<String, Method> subModels = Maps.uniqueIndex(methods, ModelObjectReflection::getterName);

		ArrayListMultimap<String, IModelObject> multimap = ArrayListMultimap.create();
		for (Map.Entry<String, Method> entry: subModels.entrySet()) {
			try {
				Object subProp = entry.getValue().invoke(obj);
				// Anything that is not itself an IModelObject is treated as an Iterable of them,
				// matching the two shapes isGetterSubmodel accepts. Each element is added under
				// the same key in iteration order.
				if (subProp instanceof IModelObject) {
					multimap.put(entry.getKey(), (IModelObject) subProp);
				} else {
					@SuppressWarnings("unchecked")
					Iterable<IModelObject> iterable = (Iterable<IModelObject>) subProp;
					multimap.putAll(entry.getKey(),iterable);
				}
			} catch (Exception e) {
				// A failing getter is reported and skipped, and the remaining sub-models are still
				// collected.
				ErrorReport.report(e);
			}
		}
		return multimap;
	}







}
