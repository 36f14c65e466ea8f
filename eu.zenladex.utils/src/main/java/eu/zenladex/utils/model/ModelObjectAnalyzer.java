package eu.zenladex.utils.model;

import com.google.common.base.Function;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;

/**
 * Analyzer for IModelObject objects
 */
public class ModelObjectAnalyzer {


	/**
	 * Name of the analysed class, used only in reports and toString.
	 */
	private final String typeName;
	private final ImmutableMap<String, Class<?>> properties;
	/**
	 * Keyed by property name without prefix, e.g. "width" for getWidth/setWidth; getters and
	 * setters end up with the same key set.
	 */
	private final ImmutableMap<String, Method> getters, setters, subModels;


	/**
	 * Builds every lookup table once per class. Maps.uniqueIndex throws IllegalArgumentException
	 * when two methods give the same name, e.g. getX plus isX, or two overloads of setX.
	 */
	public ModelObjectAnalyzer(Class<? extends IModelObject> type) {
		typeName = type.getName();
		
		// Filtering once here keeps Object methods, methods declared in ModelObject and
		// @Transient(true) methods out of all later tables.
		Iterable<Method> methods = Iterables.filter(Arrays.asList(type.getMethods()), ModelObjectReflection::isModelObjectMethod);

		ImmutableMap<String, Method> getters = Maps.uniqueIndex(Iterables.filter(methods, ModelObjectReflection::isGetterProperty),
				ModelObjectReflection::getterName);
		ImmutableMap<String, Method> setters = Maps.uniqueIndex(Iterables.filter(methods, ModelObjectReflection::isSetterProperty),
				ModelObjectReflection::setterName);
		// Only getters returning a single IModelObject are kept; getters returning an Iterable of
		// models are not walked by this class.
		this.subModels = Maps.uniqueIndex(Iterables.filter(methods, ModelObjectReflection::isGetterSubmodelSingle),
				ModelObjectReflection::getterName);

		// a property needs both a getter and a setter
		Set<String> props = ImmutableSet.copyOf(Sets.intersection(getters.keySet(), setters.keySet()));
		
		// Diagnostics only; the tables built below do not depend on this block.
		if (ErrorReport.isEnabledExtensive()) {
			for (Method m: Iterables.filter(methods, ModelObjectReflection::isSetterSubmodel)) {
				ErrorReport.report(typeName + " has a mutable submodel " + ModelObjectReflection.setterName(m));
			}
			// Since props is the intersection, a larger getter map means some getters have no
			// matching setter.
			if (getters.size()>props.size()) {
				ErrorReport.report(typeName + " has the following read-only properties: " + Sets.difference(getters.keySet(), props));
			}
			if (setters.size()>props.size()) {
				ErrorReport.report(typeName + " has the following write-only properties: " + Sets.difference(setters.keySet(), props));
			}
		}

		// ensure property consistency
		if (getters.size()==props.size()) {
			this.getters = getters;
		} else {
			this.getters = ImmutableMap.copyOf(Maps.filterKeys(getters, Predicates.in(props)));
		}
		if (setters.size()==props.size()) {
			this.setters = setters;
		} else {
			this.setters = ImmutableMap.copyOf(Maps.filterKeys(setters, Predicates.in(props)));
		}
		
		// Values are the declared getter return types, with primitives left unwrapped, e.g.
		// int.class, not Integer.class.
		this.properties = ImmutableMap.copyOf(Maps.transformValues(this.getters, new Function<Method,Class<?>>() {
			@Override
			public Class<?> apply(Method m) {
				return m.getReturnType();
			}
		}));
	}


	public ImmutableMap<String, Class<?>> getProperties() {
		return properties;
	}
	

	/**
	 * Stores each value under path + name, e.g. path "size." and name "width" gives "size.width".
	 * A failing getter is reported and skipped, so result may lack some keys.
	 */
	public void extractProperties(Map<String, Object> result, String path, IModelObject obj) {
		for (Map.Entry<String,Method> e: getters.entrySet()) {
			try {
				Method m = e.getValue();
				Object value = m.invoke(obj);
				result.put(path + e.getKey(), value);
			} catch (Exception exc) {
				ErrorReport.report(JavaUtils.getClassName(obj) + "." + e.getKey(), exc);
				continue;
			}
		}
	}


	/**
	 * Only keys present in data are set; a key mapped to null still calls the setter with null. A
	 * failing setter is reported and the rest are still applied.
	 */
	public void restoreProperties(Map<String, ? extends Object> data, String path, IModelObject obj) {
		for (Map.Entry<String, Method> e: setters.entrySet()) {
			String key = path + e.getKey();
			if (data.containsKey(key)) {
				Object value = data.get(key);
				try {
					Method m = e.getValue();
					m.invoke(obj, value);
				} catch (Exception exc) {
					ErrorReport.report(JavaUtils.getClassName(obj) + "." + e.getKey(), exc);
					continue;
				}
			}
		}
	}

	/**
	 * Sub-models that are null are stored as null values; a failing getter is reported and its key
	 * is left out.
	 */
	public Map<String, IModelObject> getSubModelObjects(IModelObject obj) {
		Map<String, IModelObject> result = Maps.newHashMap();
		
		for (Map.Entry<String, Method> e: subModels.entrySet()) {
			try {
				Method method = e.getValue();
				IModelObject value = (IModelObject) method.invoke(obj);
				result.put(e.getKey(), value);
			} catch (Exception exc) {
				ErrorReport.report(JavaUtils.getClassName(obj) + "." + e.getKey(), exc);
			}
		}
		return result;
	}


	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(typeName);
		sb.append(" properties=").append(getters.keySet());
		sb.append(" subModel=").append(subModels.keySet());
		return sb.toString();
	}



	/**
	 * Return the value of <code>obj.get<i>Prop</i></code>
	 * If the method is not found or is not public, <code>obj.is<i>Prop</i></code> is used instead.
	 * @param obj a non-null object
	 * @param prop a property name. If <code>prop</code> lacks its first letter is considered lowercase.
	 * @return the value of <code>obj.get<i>Prop</i></code> or <code>obj.is<i>Prop</i></code>
	 */
	public static final Object getValue(Object obj, String prop) {
		// A null object is reported, not thrown, and null is returned.
		if (obj==null) {
			ErrorReport.report("Null object");
			return null;
		}
		Class<? extends Object> c = obj.getClass();
		Method m = null;
		try {
			// Lookup is public-only, including inherited methods, and takes no arguments; getX
			// wins over isX when both exist.
			m = c.getMethod("get"+JavaUtils.capitalizeFirst(prop));
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
			ErrorReport.report(e);
		}
		if (m==null) {
			try {
				m = c.getMethod("is" + JavaUtils.capitalizeFirst(prop));
			} catch (NoSuchMethodException e) {
			} catch (SecurityException e) {
				ErrorReport.report(e);
			}
		}
		if (m==null){
			ErrorReport.report("Cannot find property " + prop + " in " + c.getCanonicalName());
			return null;
		} else {
			try {
				// Exceptions thrown by the getter itself are not reported here; null is returned,
				// the same as a getter that returns null.
				return m.invoke(obj);
			} catch (IllegalAccessException e) {
				ErrorReport.report(e);
			} catch (IllegalArgumentException e) {
				ErrorReport.report(e);
			} catch (InvocationTargetException e) {
				// An exception should be reported by the object + its logging system
			}
			return null;
		}
	}
	
	
	/**
	 * Call <code>obj.set<i>Prop</i>(value)</code>
	 * @param obj a non-null object
	 * @param prop a property name
	 * @param value a value of the right type for the property
	 */
	public static final void setValue(Object obj, String prop, Object value, Class<?>...parameterTypes) {
		if (obj==null) {
			ErrorReport.report("Null object");
			return;
		}
		Class<? extends Object> c = obj.getClass();
		Method m = null;
		try {
			// getMethod needs parameterTypes to match the declared types exactly, e.g. int.class,
			// not Integer.class, for setX(int). With no types given, only a no-argument setX is
			// found.
			m = c.getMethod("set"+JavaUtils.capitalizeFirst(prop), parameterTypes);
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
			ErrorReport.report(e);
		}
		if (m==null){
			ErrorReport.report("Cannot find property " + prop + " in " + c.getCanonicalName());
			return;
		} else {
			try {
				// The return value is discarded; every failure path just returns.
				m.invoke(obj, value);
			} catch (IllegalAccessException e) {
				ErrorReport.report(e);
				return;
			} catch (IllegalArgumentException e) {
				ErrorReport.report(e);
				return;
			} catch (InvocationTargetException e) {
				// An exception should be reported by the object + its logging system
				return;
			}
		}
	}
	

	/**
	 * Checks if <code>obj.get<i>Prop</i></code> or <code>obj.is<i>Prop</i></code> exists.
	 * @param obj a non-null object
	 * @param prop a property name. If <code>prop</code> lacks its first letter is considered lowercase.
	 * @return true if <code>obj.get<i>Prop</i></code> or <code>obj.is<i>Prop</i></code> exists.
	 */
	public static final boolean hasProperty(Object obj, String prop) {
		// Identical to the method above, excepted return 'm!=null'
		if (obj==null) {
			ErrorReport.report("Null object");
			return false;
		}
		Class<? extends Object> c = obj.getClass();
		Method m = null;
		try {
			m = c.getMethod("get"+JavaUtils.capitalizeFirst(prop));
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
			ErrorReport.report(e);
		}
		if (m==null) {
			try {
				m = c.getMethod("is" + JavaUtils.capitalizeFirst(prop));
			} catch (NoSuchMethodException e) {
			} catch (SecurityException e) {
				ErrorReport.report(e);
			}
		}
		if (m==null){
			return false;
		} else {
			return true;
		}
	}


}
