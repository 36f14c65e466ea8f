package eu.zenladex.utils.license;

import com.google.common.collect.ImmutableSetMultimap;

import eu.zenladex.utils.IDisposable;

/**
 * Every query goes to native code through an instance ID, so dispose must be called once the
 * license is no longer needed.
 */
public interface ILicense extends IDisposable
{

  /**
   * Returns the default version.
   * 
   * @return the default version, null if not known.
   */
  String getDefaultVersion();

  /**
   * Returns a list of baskets from the license in an immutable multimap with the key part being the basket name and the
   * value part being the version.
   * 
   * @return the list of baskets (empty object if no server respond to the license).
   */
  ImmutableSetMultimap<String, String> listBaskets();

  /**
   * Tests if the basket exists.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @return true when there is a basket with the given name and version.
   */
  boolean existBasket(String name, String version);

  /**
   * Returns the number of days remaining for the basket.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @return 0 if uncounted, -1 if nonexistent
   */
  int getDaysLeft(String name, String version);

  /**
   * Tests if the basket exists and is valid.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @return true when there is a valid basket with the given name and version.
   */
  boolean existValidBasket(String name, String version);

  /**
   * Returns the maximal number of tokens for the basket.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @return -1 in case of error (basket nonexistent or no network)
   */
  int countMaxTokens(String name, String version);

  /**
   * Returns the number of available tokens for the basket.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @return -1 in case of error (basket nonexistent or no network)
   */
  int countFreeTokens(String name, String version);

  /**
   * Check that a specified number of tokens is available for the basket.
   * 
   * @param name
   *          the basket name to test.
   * @param version
   *          the basket version to test.
   * @param request
   *          the requested number of tokens.
   * @return true is there are enough tokens available at moment of ping.
   */
  boolean hasTokens(String name, String version, int request);

}
