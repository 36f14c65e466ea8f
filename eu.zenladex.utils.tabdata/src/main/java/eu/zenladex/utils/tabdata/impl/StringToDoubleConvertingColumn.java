/*
 * Presents a String column as Double values parsed per row, giving null for missing or unparsable
 * text; minimum and maximum are always null rather than derived from the source.
 */
package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.gui.types.IFormat;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.Row;

import java.util.Optional;

public class StringToDoubleConvertingColumn extends ConvertingColumn<Double> {

	public StringToDoubleConvertingColumn(IColumn<String> source) {
		super(source);
	}

	@Override
	public Class<Double> getKind() {
		return Double.class;
	}

	@Override
	public Double get(Row row) {
		String elem = (String) source.get(row);
		if (elem == null) {
			return null;
		}
		else {
			try {
				// parseDouble accepts surrounding whitespace and forms like "1e3"; text such as
				// "abc" throws and maps to null.
				return Double.parseDouble(elem);
			}
			catch (NumberFormatException e) {
				return null;
			}
		}
	}

	@Override
	public Double getMin() {
		return null;
	}

	@Override
	public Double getMax() {
		return null;
	}

	@Override
	public Optional<IFormat<Double>> getFormat() {
		return IFormat.get(Double.class).map(f -> f.create(Double.class));
	}
}
