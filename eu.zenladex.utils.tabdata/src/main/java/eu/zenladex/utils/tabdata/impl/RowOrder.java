/*
 * Orders rows by row number, placing null rows after all others; its one shared instance holds no
 * state.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.collect.ImmutableSet;
import com.google.common.primitives.Ints;

import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;

import java.util.Comparator;

public class RowOrder implements Comparator<Row> {

	public static final RowOrder singleton = new RowOrder();

	private RowOrder() {
		super();
	}

	@Override
	public int compare(Row o1, Row o2) {
		if (o1 == null) {
			return o2 == null ? 0 : 1;
		}
		if (o2 == null) {
			return -1;
		}
		return Ints.compare(o1.getRowNumber(), o2.getRowNumber());
	}

	/**
	 * Reports no columns, as the order depends only on row numbers.
	 */
	public ImmutableSet<IColumn<?>> using() {
		return ImmutableSet.of();
	}

}
