package eu.zenladex.utils.tabdata.derived.cluster;

/**
 * used to scale samples before running clustering code (useful if dimensions
 * have different scales)
 */
public interface IClusterScaler {
	/**
	 * takes one sample's values, one per dimension
	 */
	boolean scale(double[] inps);

	boolean scaleBack(double[] inps);
}
