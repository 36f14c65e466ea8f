package eu.zenladex.utils.serialize.internal;

import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import eu.zenladex.utils.Debug;
import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.NativeLibraries;
import eu.zenladex.utils.ObjectReferenceNullable;
import eu.zenladex.utils.serialize.ISerializable;
import eu.zenladex.utils.serialize.ISerializableGroup;
import eu.zenladex.utils.serialize.SerializationConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

/** This class stores a map between all the classes that can be serialized and their corresponding names (used in the serialization). It also stores the serialization versions of each group. */
public class SerializableRegistry {
	/**
	 * Name of the private static String field each registered class must declare; its value is the
	 * key used in all the name-based maps below.
	 */
	private final static String SERIALIZED_CLASS_NAME = "serializedClassName";
	/**
	 * Optional static field holding earlier names (a String, a String array or an Iterable of
	 * Strings) that still resolve to the current name when reading.
	 */
	private final static String OLD_SERIALIZED_CLASS_NAME = "oldSerializedClassName";
	/**
	 * Static int field read only from ISerializableGroup classes; its value is stored per
	 * serialized name.
	 */
	private final static String SERIALIZED_VERSION = "serializedVersion";
	
	private final Set<String> registeredBundles = Sets.newHashSet();
	private final Map<Class<? extends ISerializable>, String> serializedNames = Maps.newHashMap();
	private final Map<String, String> backNames = Maps.newHashMap();
	private final Map<String, Integer> serializedVersions = Maps.newHashMap();
	private final Map<String, Constructor<? extends ISerializable>> constructors = Maps.newHashMap();
	
	private final Lock read;
	private final Lock write;
	
	static {
		try {
			// A failure to load the native library is caught as an Error and reported, so the
			// class still initializes and the registry works without it.
			System.loadLibrary("nxJVParser");
			NativeLibraries.loaded("nxJVParser", SerializableRegistry.class);
		} catch (Error e) {
			NativeLibraries.error("nxJVParser", SerializableRegistry.class, e);
		}
	}
	
	private SerializableRegistry(BundleContext bundleContext) {
		final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
		this.read = readWriteLock.readLock();
		this.write = readWriteLock.writeLock();
		
		final IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(SerializationConfiguration.EXTENSION_POINT);
		for (IConfigurationElement contrib : elements) {
			// Only "initialization" elements are instantiated; each configuration runs its init
			// before any bundle is scanned, and one failing contribution does not stop the others.
			if ("initialization".equals(contrib.getName())) try {
				SerializationConfiguration config = (SerializationConfiguration) contrib.createExecutableExtension("class");
				if (config != null) {
					config.init();
				} else ErrorReport.report("Null configuration in " + contrib.getNamespaceIdentifier());
			} catch (Exception e) {
				ErrorReport.report(contrib.getNamespaceIdentifier(), e);
			}
		}
		
		try {
			write.lock();
			// Only bundles that are already ACTIVE are registered here; bundles that start later
			// arrive through the listener.
			for (Bundle b : bundleContext.getBundles()) {
				if (bundleWithSerializables(b)) {
					if (b.getState() == Bundle.ACTIVE) {
						register(b);
					}
				}
			}
		} finally {
			write.unlock();
		}
	}
	
	/** Returns an instance of ISerializable with the specified (serialized) name. It can be called in any thread; access is protected by the read lock.
	 * 
	 * @param serializedClassName a String containing the ISerializable name to be returned
	 * @return the ISerializable
	 * @throws ClassNotFoundException if the ISerializable cannot be instantiated */
	public ISerializable get(String serializedClassName) throws ClassNotFoundException {
		try {
			read.lock();
			// The null check sits inside the try so the read lock taken above is still released by
			// the finally block.
			if (serializedClassName == null) {
				throw new ClassNotFoundException("Cannot find ISerializable: the name has not been specified");
			}
			// Old names are mapped to current ones first, so data written under a former name
			// still finds its constructor.
			serializedClassName = updateName(serializedClassName);
			final Constructor<? extends ISerializable> cls = constructors.get(serializedClassName);
			if (cls != null) {
				try {
					// Every call builds a fresh instance through the no-argument constructor
					// captured at registration.
					return cls.newInstance();
				} catch (Exception e) {
					throw new ClassNotFoundException("Cannot instantiate ISerializable \"" + serializedClassName + "\": " + e.getMessage(), e);
				}
			}
			throw new ClassNotFoundException("Cannot find ISerializable \"" + serializedClassName + "\"");
		} finally {
			read.unlock();
		}
	}
	
	/** Returns the serialized class name of a class.
	 * 
	 * @param clazz the Class of an ISerializable (not null)
	 * @return the serialized class name, or null if the Class is not a registered ISerializable */
	public String getSerializedClassName(Class<? extends ISerializable> clazz) {
		try {
			read.lock();
			return serializedNames.get(clazz);
		} finally {
			read.unlock();
		}
	}
	
	/** Returns the version of the serialized type to use with a specific serialized class.
	 * 
	 * @param serializedClassName the serialized class name
	 * @return the version of the specified serialized class, or null if not found */
	public Integer getVersion(String serializedClassName) {
		try {
			read.lock();
			serializedClassName = updateName(serializedClassName);
			return serializedVersions.get(serializedClassName);
		} finally {
			read.unlock();
		}
	}
	
	/** @param name a name (possibly "old")
	 * @return if "old", the "current" name, <b>otherwise the same name as in input</b> */
	public String updateName(String name) {
		final String newName = backNames.get(name);
		if (newName != null) return newName;
		return name;
	}
	
	/** Register a bundle and all the classes it contains that implement ISerializable.
	 * 
	 * @param b the bundle to be registered */
	public void register(Bundle b) {
		/* the classes of the bundle are collected on the SWT display thread */
		ObjectReferenceNullable<Iterable<Class<? extends ISerializable>>> serializablesRef = new ObjectReferenceNullable<>();
		// syncExec blocks until the scan finishes on the display thread, before the write lock is
		// taken, so the display thread can still read the registry meanwhile; if getISerializables
		// throws, the reference stays empty and the loop below gets null.
		Display.getDefault().syncExec(() -> serializablesRef.setValue(getISerializables(b)));
		try {
			write.lock();
			String bundleName = b.getSymbolicName();
			// Registering the same symbolic name twice first drops the earlier entries, so
			// re-registration replaces rather than merges.
			if (registeredBundles.contains(bundleName)) {
				deregister(b, true);
			}
			if (Debug.isEnabledExplicitly()) Debug.log("Registering " + bundleName);
			
			// The bundle is recorded before its classes are registered, so a class that fails to
			// register does not leave the bundle unrecorded.
			registeredBundles.add(bundleName);
			Iterable<Class<? extends ISerializable>> serializables = serializablesRef.getOptional().orElse(null);
			for (Class<? extends ISerializable> cls : serializables) {
				register(cls);
			}
		} finally {
			write.unlock();
		}
	}
	
	/** Stores some information about an ISerializable type: its serializedClassName, its constructor, its old names, and its serialization version (only if the class is an ISerializableGroup).
	 * 
	 * @param cls the ISerializable class */
	private void register(Class<? extends ISerializable> cls) {
		String className = cls.getName();
		try {
			final Field fName = cls.getDeclaredField(SERIALIZED_CLASS_NAME);
			fName.setAccessible(true);
			// Passing null works only because the field is static; an instance field would throw
			// and end in the Throwable handler.
			final String serName = (String) fName.get(null); // type is String, and this field has no instance!
			serializedNames.put(cls, serName);
			final Constructor<? extends ISerializable> constructor = cls.getDeclaredConstructor();
			constructor.setAccessible(true);
			// A later class with the same serialized name replaces the earlier constructor; the
			// clash is only reported when extensive reporting is on.
			final Constructor<? extends ISerializable> oldConstructor = constructors.put(serName, constructor);
			if (ErrorReport.isEnabledExtensive()) {
				if (oldConstructor != null) {
					ErrorReport.report("Name clash: " + serName + " defined both by " + constructor.getDeclaringClass().getName() + " and "
							+ oldConstructor.getDeclaringClass().getName());
				}
				final String newName = backNames.get(serName);
				if (newName != null) {
					ErrorReport.report("Name clash: " + serName + " is both a backup name for " + newName + " and a \"new\" name for "
							+ constructor.getDeclaringClass().getName());
				}
			}
			final Iterable<String> names = getBackNames(cls);
			if (!Iterables.isEmpty(names)) {
				for (String backName : names) {
					// An old name claimed by two classes resolves to whichever registered last.
					final String oldName = backNames.put(backName, serName);
					if (ErrorReport.isEnabledExtensive()) {
						if (oldName != null) {
							ErrorReport.report("Name clash: " + backName + " used as backup name both by " + serName + " and " + oldName);
						}
						final Constructor<? extends ISerializable> newConstructor = constructors.get(backName);
						if (newConstructor != null) {
							ErrorReport.report("Name clash: " + backName + " is both a backup name for " + serName + " and a \"new\" name for "
									+ newConstructor.getDeclaringClass().getName());
						}
					}
				}
			}
			
			/* in case of a group, we need to store the serialization version */
			if (ISerializableGroup.class.isAssignableFrom(cls)) {
				final Field fVersion = cls.getDeclaredField(SERIALIZED_VERSION);
				fVersion.setAccessible(true);
				// The cast unboxes the value, so a null or non-numeric field ends in the Throwable
				// handler and no version is stored.
				int version = (int) fVersion.get(null); // type is Integer, and this field has no instance!
				serializedVersions.put(serName, version);
			}
		} catch (NoSuchFieldException e) {
			// This also fires when a group lacks serializedVersion, by which point the name and
			// constructor are already stored.
			ErrorReport.report("Missing serialized class name in " + className + ": insert static final String " + SERIALIZED_CLASS_NAME
					+ " = YOUR_CLASS_NAME;");
		} catch (NoSuchMethodException e) {
			// Classes without a no-argument constructor keep their name entry but get no
			// constructor, so get() cannot create them.
			if (Debug.isEnabled()) Debug.log("No default constructor in " + cls + ": this class cannot be read!");
		} catch (Throwable e) {
			ErrorReport.reportWithStack("Cannot read serialized class name of " + className);
		}
	}
	
	/** @param cls a class that should be a subclass of an ISerializable
	 * @return the "old names" of this class, that is, the value of its <tt>oldSerializedClassName</tt> static field (a String, a String array or an Iterable), or an empty list if there is none */
	private static Iterable<String> getBackNames(Class<? extends ISerializable> cls) {
		try {
			final Field fName = cls.getDeclaredField(OLD_SERIALIZED_CLASS_NAME);
			fName.setAccessible(true);
			final Object value = fName.get(null);
			if (value instanceof String) {
				/* single old name */
				return ImmutableList.of((String) value);
			} else if (value instanceof String[]) {
				/* java array */
				return ImmutableList.copyOf(Arrays.asList((String[]) value));
			} else if (value instanceof Iterable<?>) {
				/* a generic iterable class */
				return ImmutableList.copyOf(Iterables.filter((Iterable<?>) value, String.class));
			} else {
				// A null field value also reaches this branch, because instanceof fails for null;
				// the resulting exception is reported and no old names are used.
				throw new InvalidParameterException(
						"Cannot parse " + cls.getName() + "." + OLD_SERIALIZED_CLASS_NAME + ": " + JavaUtils.getClassName(value));
			}
		} catch (NoSuchFieldException e) {
			/* no old name */
			return ImmutableList.of();
		} catch (Exception exc) {
			ErrorReport.report(exc);
			return ImmutableList.of();
		}
	}
	
	/** Unregisters a bundle.
	 * 
	 * @param b the bundle to be deregistered
	 * @param automated if the bundle has been deregistered by an automatic routine (no error is reported for classes that were not registered) */
	public void deregister(Bundle b, boolean automated) {
		try {
			write.lock();
			String bundleName = b.getSymbolicName();
			if (Debug.isEnabledExplicitly()) Debug.log("Unregistering " + bundleName);
			// The bundle's classes are still scanned and removed even when the bundle was never
			// recorded.
			if (!registeredBundles.remove(bundleName)) {
				ErrorReport.report("Unregistering " + bundleName + " (not in the list of registered bundles)");
			}
			// Unlike register, the class scan runs on the calling thread rather than the display
			// thread.
			for (Class<? extends ISerializable> cls : getISerializables(b)) {
				deregister(cls, automated);
			}
		} catch (Exception e) {
			ErrorReport.report(e);
		} finally {
			write.unlock();
		}
	}
	
	private void deregister(Class<? extends ISerializable> cls, boolean automated) {
		// Removing by class first means a class that never registered leaves the other maps alone.
		final String name = serializedNames.remove(cls);
		if (name == null) {
			if (!automated) ErrorReport.report("Cannot deregister " + cls.getName() + ": it has not been registered");
			return;
		}
		if (ISerializableGroup.class.isAssignableFrom(cls)) serializedVersions.remove(name);
		final Constructor<?> constructor = constructors.remove(name);
		
		// Every old name that points at this serialized name is dropped with it.
		final Iterator<Map.Entry<String, String>> it = backNames.entrySet().iterator();
		while (it.hasNext()) {
			String n = it.next().getValue();
			if (n.equals(name)) it.remove();
		}
		
		// Reached when a name was stored but no constructor was, for example a class with no
		// no-argument constructor.
		if (constructor == null && !automated) ErrorReport.report("Cannot deregister " + name + ": it has not been registered");
	}
	
	@Override
	public String toString() {
		try {
			read.lock();
			return serializedNames.values().toString();
		} finally {
			read.unlock();
		}
	}
	
	/* here starts the static part */
	private static SerializableRegistry registry;
	private static Bundle myBundle;
	
	public static boolean isReady() {
		return registry != null;
	}
	
	public static SerializableRegistry getRegistry() {
		if (registry == null) ErrorReport.reportWithStack("The registry is not started (returning a null reference)");
		return registry;
	}
	
	public static void start(Bundle bundle) {
		myBundle = bundle;
		bundle.getBundleContext().addBundleListener(listener);
		registry = new SerializableRegistry(bundle.getBundleContext());
		// The registry's own bundle is registered last, after the constructor has scanned the
		// other active bundles.
		registry.register(myBundle); // after reading all other bundles
	}
	
	public static void stop(BundleContext context) {
		context.removeBundleListener(listener);
		myBundle = null;
		registry = null;
	}
	
	private static boolean bundleWithSerializables(Bundle b) {
		// Only bundles whose symbolic name starts with "eu.zenladex" are scanned for serializable
		// classes.
		return b.getSymbolicName().startsWith("eu.zenladex");
	}
	
	private static Iterable<Class<? extends ISerializable>> getISerializables(Bundle b) {
		if (ErrorReport.isEnabledExtensive()) {
			if (!bundleWithSerializables(b)) ErrorReport.reportWithStack("This bundle should be skipped");
		}
		
		/* first, we retrieve all the compiled classes for this bundle */
		final Enumeration<URL> urls = b.findEntries("/", "*.class", true);
		// findEntries returns null when nothing matches, so this branch also covers bundles that
		// have no class files.
		if (urls == null) {
			ErrorReport.report("cannot analyze bundle " + b.getSymbolicName());
			return Collections.<Class<? extends ISerializable>>emptySet();
		}
		final Map<String, String> classes = Maps.newHashMap();
		while (urls.hasMoreElements()) {
			final URL url = urls.nextElement();
			String fileName = url.getFile();
			// "/bin/eu/x/Y.class" becomes "eu.x.Y" after the prefix and extension are stripped.
			if (fileName.startsWith("/bin/eu")) {
				/* classes under /bin/ are mapped to their package path */
				fileName = fileName.replaceFirst("/bin/", "/");
			} else if (fileName.startsWith("/target/classes/eu/")) {
				/* classes under /target/classes/ are skipped */
				continue;
			}
			/* remove the leading slash and the ".class" extension */
			String className = fileName.substring(1, fileName.length() - 6).replace('/', '.');
			// Keyed by class name, so the same class found at two paths is loaded only once; the
			// path is kept for error messages.
			classes.put(className, url.getFile());
		}
		final List<Class<? extends ISerializable>> ret = Lists.newArrayList();
		for (String className : classes.keySet()) {
			try {
				final Class<?> clazz = b.loadClass(className);
				// Interfaces and abstract classes are skipped because get() has to instantiate the
				// class directly.
				if (!clazz.isInterface() && !Modifier.isAbstract(clazz.getModifiers()) && ISerializable.class.isAssignableFrom(clazz)) {
					ret.add((Class<? extends ISerializable>) clazz);
				}
			} catch (Throwable e) {
				ErrorReport.reportWithStack("Cannot load " + className + " (file: " + classes.get(className) + ") : " + e);
			}
		}
		if (Debug.isEnabledExplicitly())
			Debug.log("Bundle " + b.getSymbolicName() + " provides the following serializable classes:\n"
					+ (ret.isEmpty() ? " --- none ---" : "* " + Joiner.on("\n* ").join(ret)));
		return ret;
	}
	
	/** This listener catches the STARTED/STOPPING bundle events. */
	private static BundleListener listener = new BundleListener() {
		@Override
		public void bundleChanged(BundleEvent event) {
			Bundle b = event.getBundle();
			if (!bundleWithSerializables(b)) return;
			// Event types are tested as bit masks; a started event is ignored until the registry
			// exists.
			if ((event.getType() & BundleEvent.STARTED) != 0) {
				if (registry == null) return;
				if (b != myBundle) registry.register(b);
			}
			if ((event.getType() & BundleEvent.STOPPING) != 0) {
				if (registry == null) return;
				// When the registry's own bundle stops, the static reference is cleared instead of
				// deregistering each class one by one.
				if (b == myBundle) registry = null; // this instance is over
				else registry.deregister(b, false);
			}
		}
	};
}
