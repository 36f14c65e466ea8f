package eu.zenladex.utils.license;

import com.google.common.collect.ImmutableSortedMap;

/**
 * A named feature whose token needs are read from the native kernel on every call rather than
 * stored on the object.
 */
public interface IFeature
{
  /**
   * Get feature name
   * 
   * @return feature name
   */
  String getName();

  /**
   * Returns an immutable map of the baskets required by this feature with the basket name stored as key and the number
   * of tokens required to use this feature. BasketName -> #Tokens
   * 
   * @return map or empty if the feature doesn't exist on kernel.
   */
  ImmutableSortedMap<String, Integer> getBaskets();

  /**
   * Returns whether or not all baskets required by this feature exist in the default version of the license.
   * 
   * @param license
   *          the license to use for pinging
   * @return boolean
   */
  boolean existFeature(ILicense license);

  /**
   * Enumeration class for returning answers.
   */
  public enum ANSWER
  {
    /**
     * LicenseFull maps native status 0, 1 and 2 to the first three constants in order; every other
     * status becomes NOSERVER.
     */
    AVAILABLE, UNAVAILABLE, NOFEATURE, NOSERVER
  }

}
