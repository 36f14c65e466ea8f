package eu.zenladex.utils;

import com.google.common.collect.Maps;

import java.util.concurrent.ConcurrentMap;

/**
 * Utilities for tracing native library loading.
 */
public class NativeLibraries {

    private static class LoadInfo {

        final String stacktrace;

        final String classLoader;

        public LoadInfo(final String stacktrace, final Class<?> clazz) {
            this.stacktrace = stacktrace;
            this.classLoader = getClassloaderInfo(clazz);
        }
    }

    /**
     * Null when extensive error reporting is disabled; every method then skips the tracing.
     */
    private static ConcurrentMap<String, LoadInfo> libraries;

    static {
        // Decided once when the class is initialized, so later changes to the setting have no
        // effect here.
        if (ErrorReport.isEnabledExtensive()) {
            if (Debug.isEnabled()) {
                Debug.log("Tracing library loading");
            }
            libraries = Maps.newConcurrentMap();
        } else {
            libraries = null;
        }
    }

    /**
     * Called upon successful loading of a native library.
     *
     * @param libname name of the just loaded library
     * @param clazz class invoking the load operation
     */
    public static void loaded(final String libname, final Class<?> clazz) {
        loaded(libname, clazz, false);
    }

    /**
     * Called upon successful loading of a native library.
     *
     * @param libname name of the just loaded library
     * @param clazz class invoking the load operation
     * @param reportDoubleLoad report if the library was already loaded
     */
    public static void loaded(final String libname, final Class<?> clazz, final boolean reportDoubleLoad) {
        if (libraries == null) {
            return;
        }
        // putIfAbsent keeps the first load's record, so later reports always point back to the
        // original loader and stack. The stack trace is captured on every call, even when it is
        // not stored.
        LoadInfo prev = libraries.putIfAbsent(libname, new LoadInfo(JavaUtils.getStacktrace(), clazz));
        // Double loads are recorded silently unless the caller asks for a report.
        if (reportDoubleLoad && (prev != null)) {
            ErrorReport.reportWithStack(
                    new StringBuilder("Double load of library \"").append(libname).append("\".")
                    .append("\nCurrent classloader: ").append(getClassloaderInfo(clazz))
                    .append("\nPrevious classloader: ").append(prev.classLoader)
                    .append("\nPrevious stack:\n").append(prev.stacktrace).toString()
            );

        }
    }

    /**
     * Called upon failed loading of a native library.
     *
     * @param libname name of the library whose loading was attempted.
     * @param clazz class invoking the load operation
     * @param e exception thrown
     */
    public static void error(final String libname, final Class<?> clazz, final Throwable e) {
        StringBuilder sb = new StringBuilder();
        // Includes the library search paths and the environment, which help explain why a load
        // failed.
        sb.append("Current classloader: ").append(getClassloaderInfo(clazz)).append("\n");
        sb.append("java.library.path=").append(System.getProperty("java.library.path")).append("\n");
        sb.append("PATH=").append(System.getenv("PATH")).append("\n");
        sb.append("LD_LIBRARY_PATH=").append(System.getenv("LD_LIBRARY_PATH")).append("\n");
        if (libraries != null) {
            LoadInfo prev = libraries.get(libname);
            if (prev == null) {
                sb.append("library NOT loaded previously\n");
            } else {
                sb.append("library already loaded:\n");
                sb.append("  Previous classloader: ").append(prev.classLoader);
                sb.append("  Previous stack:\n").append(prev.stacktrace);
            }
        }
        ErrorReport.report(sb.toString(), e);
    }

    /**
     * @param clazz a class
     * @return an hierarchical view of the class loaders that were
     * involved when the class was loaded
     */
    private static String getClassloaderInfo(final Class<?> clazz) {
        final StringBuilder sb = new StringBuilder();
        sb.append(clazz.getName()).append(": ");
        // Walks up from the defining loader to the root; the bootstrap loader is null, so classes
        // it loaded list no loaders.
        for (ClassLoader loader = clazz.getClassLoader(); loader != null; loader = loader.getParent()) {
            sb.append(" ").append(loader.toString());
        }
        return sb.toString();
    }

}
