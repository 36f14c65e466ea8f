/*
 * Pairs a value vector with a fixed index and a group id that can be changed.
 */
package eu.zenladex.utils.tabdata.derived.cluster.utils;

import org.apache.commons.math3.ml.clustering.Clusterable;

public class ClusterPoint implements Clusterable {
	private final double point[];
	private final int index;
	private int groupId;

	public ClusterPoint(int indx, double[] vals) {
		this.index = indx;
		// The array is stored without a copy, so later changes to vals show through getPoint.
		this.point = vals;
		// Stays -1 until setGroupId is called.
		this.groupId = -1;
	}

	public int getIndex() {
		return this.index;
	}

	public int getGroupId() {
		return this.groupId;
	}

	public void setGroupId(int id) {
		this.groupId = id;
	}

	@Override
	public double[] getPoint() {
		return this.point;
	}
}
