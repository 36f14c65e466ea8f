package eu.zenladex.utils.license.internal;

import eu.zenladex.utils.exceptions.LicenseException;
import eu.zenladex.utils.license.IFeature;
import eu.zenladex.utils.license.ILicenseFull;

import org.eclipse.jdt.annotation.Nullable;

/**
 * BEWARE a Full license should be used only when really required.
 */
public class LicenseFull extends License implements ILicenseFull
{

  public LicenseFull(@Nullable String masterLibrary) throws LicenseException
  {
    super(masterLibrary);
  }

  @Override
  public IFeature.ANSWER lockTokens(String name, String version, int tokensToLock)
  {
    // The native status goes through intToAnswer, so every status outside 0 to 2 is reported as
    // NOSERVER.
    int status = KernelBridge.licenseLockTokens(innerId, name, version, tokensToLock);
    return intToAnswer(status);
  }

  @Override
  public void releaseTokens(String name, int tokensToCheckOUt)
  {
    KernelBridge.licenseReleaseTokens(innerId, name, tokensToCheckOUt);
  }

  /**
   * Internal function that should help translate any C++ LM_AnswerType to the most suitable ANSWER type.
   * 
   * @param cppInt
   *          number that refers to C++ machine's enumerated variable
   * @return equivalent ANSWER type
   */
  private static IFeature.ANSWER intToAnswer(int cppInt)
  {
    // The order must match the native enumeration; reordering the cases or the ANSWER constants
    // would change how lock results are reported.
    switch (cppInt)
    {
    case 0:
      return IFeature.ANSWER.AVAILABLE;
    case 1:
      return IFeature.ANSWER.UNAVAILABLE;
    case 2:
      return IFeature.ANSWER.NOFEATURE;
    default:
      return IFeature.ANSWER.NOSERVER;
    }
  }

}
