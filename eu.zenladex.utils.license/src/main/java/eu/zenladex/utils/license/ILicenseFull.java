package eu.zenladex.utils.license;

/**
 * Adds token checkout on top of the read-only queries; tokens taken by lockTokens stay locked
 * until releaseTokens hands them back.
 */
public interface ILicenseFull extends ILicense
{
  /**
   * Get all necessary tokens for a basket and return quickly the result. If available, the tokens are
   * checked-out/locked for the application.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @param tokens
   *          tokens count to lock.
   * @return AVAILABLE, UNAVAILABLE, NOFEATURE or NOSERVER.
   */
  IFeature.ANSWER lockTokens(String name, String version, int tokens);

  /**
   * Release/checkin tokens of a given basket that were checked out/locked by the application.
   * 
   * @param name
   *          the basket name to test.
   * @param tokens
   *          token count to release.
   */
  void releaseTokens(String name, int tokens);

}
