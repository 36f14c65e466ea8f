/*
 * Wraps one native license instance identified by innerId. The constructor obtains the ID from the
 * bridge, and each query forwards it to the matching native call. The instance should be released
 * with dispose; finalize prints a warning and disposes if that was skipped. listBaskets turns the
 * native array of name/version pairs into a multimap.
 */
package eu.zenladex.utils.license.internal;

import com.google.common.collect.ImmutableSetMultimap;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.KernelUtils;
import eu.zenladex.utils.exceptions.LicenseException;
import eu.zenladex.utils.license.ILicense;

import org.eclipse.jdt.annotation.Nullable;

public class License implements ILicense
{
  /** instance ID **/
  protected int innerId;

  /**
   * Constructor.
   * 
   * @param masterLibrary
   *          JNI library having 'reference' on licensing, may be null
   */
  public License(@Nullable String masterLibrary) throws LicenseException
  {
    super();

    try
    {
      innerId = KernelBridge.licenseNewSafe(masterLibrary);
    }
    catch (UnsatisfiedLinkError ex)
    {
      ErrorReport.report(ex);
      // Uses -4 when the native library cannot be linked, so the error-message lookup below
      // decides which exception is thrown.
      innerId = -4;
    }

    final String errorMessage = KernelUtils.getErrorMessage(innerId);
    // A non-null message means innerId holds an error code, so construction fails and no instance
    // is returned.
    if (errorMessage != null) { throw new LicenseException(errorMessage); }

  }

  @Override
  public String getDefaultVersion()
  {
    return KernelBridge.licenseDefaultVersion(innerId);
  }

  @Override
  public ImmutableSetMultimap<String, String> listBaskets()
  {
    String[][] basketStr = KernelBridge.licenseListBaskets(innerId);
    if (basketStr == null)
    {
      return ImmutableSetMultimap.of();
    }

    ImmutableSetMultimap.Builder<String, String> builder = ImmutableSetMultimap.builder();

    for (String[] basket : basketStr)
    {
      // Rows that are null or do not hold exactly two entries (name, version) are skipped
      // silently.
      if (basket != null && basket.length == 2)
      {
        builder.put(basket[0], basket[1]);
      }
    }

    return builder.build();
  }

  @Override
  public boolean existBasket(String name, String version)
  {
    return KernelBridge.licenseExistBasket(innerId, name, version);
  }

  @Override
  public int getDaysLeft(String name, String version)
  {
    return KernelBridge.licenseGetDaysLeft(innerId, name, version);
  }

  @Override
  public boolean existValidBasket(String name, String version)
  {
    // A basket with 0 days left still passes, since only a negative value fails the check.
    return existBasket(name, version) && getDaysLeft(name, version) >= 0;
  }

  @Override
  public int countMaxTokens(String name, String version)
  {
    return KernelBridge.licenseCountMaxTokens(innerId, name, version);
  }

  @Override
  public int countFreeTokens(String name, String version)
  {
    return KernelBridge.licenseCountFreeTokens(innerId, name, version);
  }

  @Override
  public boolean hasTokens(String name, String version, int requestedNumber)
  {
    return KernelBridge.licenseHasEnoughTokens(innerId, name, version, requestedNumber);
  }

  public void dispose()
  {
    // Only positive IDs are released, and the ID is reset to 0 afterwards so a second dispose or
    // the finalizer does not release it again.
    if (innerId > 0)
    {
      KernelBridge.licenseReleaseSafe(innerId);
      innerId = 0;
    }
  }

  @Override
  protected void finalize() throws Throwable
  {
    try
    {
      if (innerId > 0)
      {
        System.err.println("License not disposed");
      }
      dispose();
    }
    finally
    {
      super.finalize();
    }
  }

}
