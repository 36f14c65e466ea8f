/*
 * Sorts reflected methods into model-object getters and setters, splits each kind into plain
 * properties and sub-models, and turns method names into property names. isMethod drops
 * non-public, synthetic, bridge and java.lang.Object methods. isModelObjectMethod also requires a
 * declaring class that implements IModelObject and is not ModelObject itself, and drops methods
 * marked @Transient(true). The getter checks build on isModelObjectMethod, but isSetter only
 * checks the method's shape, so callers filter with isModelObjectMethod first. A type counts as a
 * sub-model when it is assignable to IModelObject or to an Iterable of IModelObject, judged on
 * generic types.
 */
package eu.zenladex.utils.model;

import com.google.common.primitives.Primitives;
import com.google.common.reflect.TypeToken;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;

import java.beans.Transient;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class ModelObjectReflection {

	private ModelObjectReflection() {}


	private static final String MODEL_OBJECT_CLASSNAME = ModelObject.class.getName();

	static final TypeToken<IModelObject> TYPE_MODEL = TypeToken.of(IModelObject.class);
	/**
	 * The anonymous subclass captures the full generic type, so isAssignableFrom can accept
	 * parameterized types such as a List whose element type implements IModelObject.
	 */
	static final TypeToken<Iterable<? extends IModelObject>> TYPE_ITERABLE_MODEL = new TypeToken<Iterable<? extends IModelObject>>(){
		private static final long serialVersionUID = 2654748366154981119L;
	};



	public static boolean isMethod(Method m) {
		if (!Modifier.isPublic(m.getModifiers()) || m.isSynthetic() || m.isBridge() || m.getDeclaringClass().getName().equals("java.lang.Object")) {
			return false;
		}
		return true;
	}

	public static boolean isModelObjectMethod(Method m) {
		if (!isMethod(m)) {
			return false;
		}

		// Class should be a ModelObject or another ModelObject
		Class<?> declaringClass = m.getDeclaringClass();
		if (!IModelObject.class.isAssignableFrom(declaringClass)) return false;
		if (declaringClass.getName().equals(MODEL_OBJECT_CLASSNAME)) return false;


		// ignore @Transient methods
		Transient tr = m.getAnnotation(Transient.class);
		if (tr!=null && tr.value()==true) return false;

		return true;
	}

	public static boolean isGetter(Method m) {
		if (!isModelObjectMethod(m)) {
			return false;
		}
		String name = m.getName();
		// Wrapping maps primitive boolean to Boolean, so both boolean and Boolean "is" getters
		// pass the check below.
		Class<?> retType = Primitives.wrap(m.getReturnType());

		if (m.getParameterTypes().length>0) return false;
		// An uppercase letter must follow the prefix: getName qualifies, while "get" alone or
		// "getaway" does not. An "is" getter must also return a boolean type.
		if ((name.startsWith("get") && name.length()>3 && Character.isUpperCase(name.charAt(3))) ||
				(name.startsWith("is") && name.length()>2 && Character.isUpperCase(name.charAt(2)) && retType.equals(Boolean.class))) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean getterIsSubmodel(Method m) {
		Type type = m.getGenericReturnType();
		if (!TYPE_MODEL.isAssignableFrom(type) && !TYPE_ITERABLE_MODEL.isAssignableFrom(type)) {
			return false;
		}
		return true;
	}

	public static boolean isGetterProperty(Method m) {
		if (!isGetter(m)) return false;
		return !getterIsSubmodel(m);
	}

	public static boolean isGetterSubmodel(Method m) {
		if (!isGetter(m)) return false;
		return getterIsSubmodel(m);
	}

	public static boolean isGetterSubmodelSingle(Method m) {
		if (!isGetter(m)) return false;
		Type returnType = m.getGenericReturnType();
		// Unlike isGetterSubmodel, this matches only a single IModelObject and not an Iterable of
		// them.
		return TYPE_MODEL.isAssignableFrom(returnType);
	}

	public static boolean isSetter(Method m) {
		String name = m.getName();
		// This checks only name, arity and void return, not the declaring class or @Transient.
		if (m.getParameterTypes().length==1 && (m.getReturnType()==void.class) && name.startsWith("set") && name.length()>3 && Character.isUpperCase(name.charAt(3))) {
			return true;
		} else {
			return false;
		}
	}

	private static boolean setterIsSubmodel(Method m) {
		Type type = m.getGenericParameterTypes()[0];
		if (!TYPE_MODEL.isAssignableFrom(type) && !TYPE_ITERABLE_MODEL.isAssignableFrom(type)) {
			return false;
		}
		return true;
	}

	public static boolean isSetterProperty(Method m) {
		if (!isSetter(m)) return false;
		return !setterIsSubmodel(m);
	}

	public static boolean isSetterSubmodel(Method m) {
		if (!isSetter(m)) return false;
		return setterIsSubmodel(m);
	}

	public static final String getterName(Method m) {
		String name = m.getName();
		// Only the prefix is stripped before decapitalizeFirst, so getEnabled and isEnabled give
		// the same key.
		if (name.startsWith("get")) {
			return JavaUtils.decapitalizeFirst(name.substring(3));
		} else if (name.startsWith("is")) {
			return JavaUtils.decapitalizeFirst(name.substring(2));
		} else {
			// Reached only for methods that isGetter would reject; the raw name is returned so
			// callers still get a key.
			ErrorReport.report("Unexpected name: " + name);
			return name;
		}
	}

	public static String setterName(Method m) {
		String name = m.getName();
		if (name.startsWith("set")) {
			return JavaUtils.decapitalizeFirst(name.substring(3));
		} else {
			ErrorReport.report("Unexpected name: " + name);
			return name;
		}
	}


}
