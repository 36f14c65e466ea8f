package eu.zenladex.utils.license;

import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.exceptions.LicenseException;
import eu.zenladex.utils.license.internal.Feature;
import eu.zenladex.utils.license.internal.KernelBridge;
import eu.zenladex.utils.license.internal.License;
import eu.zenladex.utils.license.internal.LicenseFull;

import java.util.Map;

import org.eclipse.jdt.annotation.Nullable;

/**
 * The LicenseProvider is the entry point for accessing to license facilities. This class encapsulates some native
 * features.
 */
public class LicenseProvider
{
  /**
   * Version used as singleton for classes ILicense and ILicenceFull
   */
  private final String version;

  /**
   * Master plugin used as singleton for classes ILicense and ILicenceFull
   */
  private final String masterLibrary;

  /**
   * @return the version
   */
  public String getVersion()
  {
    return version;
  }

  /**
   * Constructor
   * 
   * @param masterLibrary
   *          name
   * @param version
   *          of the library to use for issuing pings
   */
  public LicenseProvider(String masterLibrary, String version)
  {
    this.masterLibrary = masterLibrary;
    this.version = version;
  }

  /**
   * Returns the license with full features.
   * 
   * @return ILicenseFull
   * @throws Exception
   */
  public ILicenseFull getFullLicense() throws Exception
  {
    return getFullLicense(masterLibrary);
  }

  /**
   * Returns the license with limited features (only Ping and basket-related operations).
   * 
   * @return ILicense
   * @throws LicenseException
   */
  public ILicense getReadOnlyLicense() throws LicenseException
  {
    return getReadOnlyLicense(masterLibrary);
  }

  /**
   * Static and shared by all providers, keyed by feature name, so registering the same name again
   * replaces the earlier Feature. The HashMap has no synchronisation.
   */
  private static Map<String, IFeature> features = Maps.newHashMap();

  /**
   * Function to instantiate a full license (as opposed to readonly).
   * 
   * @param masterLibrary
   *          JNI library having 'reference' on licensing
   * 
   * @return instance of {@linkplain ILicenseFull} results
   */
  public static ILicenseFull getFullLicense(@Nullable String masterLibrary) throws LicenseException
  {
    return new LicenseFull(masterLibrary);
  }

  /**
   * Function to instantiate read-only license.
   * 
   * @param masterLibrary
   *          JNI library having 'reference' on licensing
   * 
   * @return instance of {@linkplain ILicense} results
   */
  public static ILicense getReadOnlyLicense(@Nullable String masterLibrary) throws LicenseException
  {
    return new License(masterLibrary);
  }

  /**
   * Function to discover features of given plugin (library)
   * 
   * @param libname
   *          plugin (JNI library) to search license features in
   * 
   * @return the native result, false if the native library is not available
   */
  public static boolean exploreLibrary(String libname)
  {
    try
    {
      // Throws UnsatisfiedLinkError when the native library failed to load in KernelBridge's
      // static block, so that case is reported and turned into false.
      return KernelBridge.nativeExploreLibrary(libname);
    }
    catch (UnsatisfiedLinkError ex)
    {
      ErrorReport.report(ex);
      return false;
    }
  }

  /**
   * Package-private and only ever called outside this file, so the shown Java never fills the
   * feature map by itself.
   */
  static void registerFeature(String name)
  {
    features.put(name, new Feature(name));
  }

  public static ImmutableCollection<IFeature> listFeatures()
  {
    // Returns a snapshot copy; features registered afterwards do not show up in a list obtained
    // earlier.
    return ImmutableList.copyOf(features.values());
  }

}
