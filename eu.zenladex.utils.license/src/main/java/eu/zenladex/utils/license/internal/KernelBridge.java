/*
 * Declares the JNI entry points of the native license library, loaded once when the class is
 * initialized. A load failure is reported to NativeLibraries instead of being thrown, so later
 * native calls end in UnsatisfiedLinkError. License handles are int IDs returned by licenseNew and
 * passed to every license method until released. Only creation and release go through wrappers
 * that serialize on one shared lock.
 */
package eu.zenladex.utils.license.internal;

import eu.zenladex.utils.NativeLibraries;

/**
 * Bridge to the native license library.
 */
public class KernelBridge
{
  static
  {
    try
    {
      System.loadLibrary("nxJVUtils");
      NativeLibraries.loaded("nxJVUtils", KernelBridge.class);
    }
    catch (Error e)
    {
      // Any Error from loading is caught so that class initialization itself still succeeds.
      NativeLibraries.error("nxJVUtils", KernelBridge.class, e);
    }
  }

  /**
   * Shared monitor for licenseNewSafe and licenseReleaseSafe, so creation and release of native
   * instances never overlap each other.
   */
  private static final Object lock = new Object();

  private KernelBridge()
  {
  }

  private static native int licenseNew(String masterLibrary);

  /**
   * Synchronized version of create
   * 
   * @param masterLibrary
   *          JNI library having 'reference' on licensing, may be null
   * @return ID of instance
   */
  static int licenseNewSafe(String masterLibrary)
  {
    synchronized (lock)
    {
      return licenseNew(masterLibrary);
    }
  }

  private static native void licenseRelease(int innerId);

  /**
   * Synchronized version of release
   * 
   * @param innerId
   *          ID of the instance to release
   */
  static void licenseReleaseSafe(int innerId)
  {
    synchronized (lock)
    {
      licenseRelease(innerId);
    }
  }

  static native String licenseDefaultVersion(int id);

  static native boolean licenseExistBasket(int id, String basket, String version);

  static native int licenseCountMaxTokens(int id, String basket, String version);

  static native int licenseCountFreeTokens(int id, String basket, String version);

  static native boolean licenseHasEnoughTokens(int id, String basket, String version, int requestedNumber);

  static native int licenseLockTokens(int id, String basket, String version, int tokensToLock);

  static native void licenseReleaseTokens(int id, String basket, int tokensToCheckOUt);

  static native int licenseGetDaysLeft(int id, String basket, String version);

  static native String[][] licenseListBaskets(int id);

  static native int featureCountBaskets(String featureName);

  static native String featureGetBasketName(String featureName, int basketIndex);

  static native int featureRequiredTokens(String featureName, int basketIndex);

  public static native boolean nativeExploreLibrary(String libname);

}
