/*
 * Presents a numeric source column as Double values, widening each value, minimum and maximum
 * through doubleValue and passing nulls through; it formats with whatever format is registered for
 * Double.
 */
package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.gui.types.IFormat;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;

import java.util.Optional;

public class NumberToDoubleConvertingColumn extends ConvertingColumn<Double> {

	public NumberToDoubleConvertingColumn(IColumn<? extends Number> source) {
		super(source);
	}

	@Override
	public Class<Double> getKind() {
		return Double.class;
	}

	@Override
	public Double get(Row row) {
		Number elem = (Number) source.get(row);
		if (elem == null) {
			return null;
		}
		else {
			// Example: Integer 3 gives 3.0; a Long above 2^53 may lose precision.
			return elem.doubleValue();
		}
	}

	@Override
	public Double getMin() {
		Number min = (Number) source.getMin();
		if (min == null) {
			return null;
		}
		else {
			return min.doubleValue();
		}
	}

	@Override
	public Double getMax() {
		Number max = (Number) source.getMax();
		if (max == null) {
			return null;
		}
		else {
			return max.doubleValue();
		}
	}

	@Override
	public Optional<IFormat<Double>> getFormat() {
		return IFormat.get(Double.class).map(f -> f.create(Double.class));
	}
}
