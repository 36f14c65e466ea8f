/*
 * Describes one licensed feature by asking the native bridge, on each getBaskets call, how many
 * baskets the feature needs and each basket's name and token count, and building a name-sorted map
 * from them. existFeature checks those baskets against a license's default version.
 */
package eu.zenladex.utils.license.internal;

import com.google.common.collect.ImmutableSortedMap;

import eu.zenladex.utils.license.IFeature;
import eu.zenladex.utils.license.ILicense;

public class Feature implements IFeature
{

  private final String name;

  public Feature(String name)
  {
    this.name = name;
  }

  @Override
  public String getName()
  {
    return name;
  }

  @Override
  public ImmutableSortedMap<String, Integer> getBaskets()
  {
    ImmutableSortedMap.Builder<String, Integer> builder = ImmutableSortedMap.naturalOrder();

    int n = KernelBridge.featureCountBaskets(name);
    for (int i = 0; i < n; i++)
    {
      String basket = KernelBridge.featureGetBasketName(name, i);
      int nTokens = KernelBridge.featureRequiredTokens(name, i);
      builder.put(basket, nTokens);
    }
    return builder.build();
  }

  @Override
  public boolean existFeature(ILicense license)
  {
    for (String basket : getBaskets().keySet())
    {
      // If the feature has no baskets, the loop never runs and the feature counts as existing.
      if (!license.existBasket(basket, license.getDefaultVersion())) { return false; }
    }
    return true;
  }

}
