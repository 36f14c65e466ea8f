package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.tabdata.Row;

/**
 * An implementation of Column that delegates its tasks
 * to a column data.
 * 
 * @param <T>
 *          the column type.
 */
public final class DelegateColumn<T> extends Column<T> {

	/**
	 * The column that will perform tasks.
	 */
	private final ColumnData<T> delegate;

	/**
	 * Creates a delegation column with another one.
	 * 
	 * @param data
	 *          the column data that will perform the tasks.
	 */
	public DelegateColumn(final ColumnData<T> data) {
		// The kind is taken from the data before it is stored, so data must be non-null.
		super(data.getKind());
		delegate = data;
	}

	@Override
	public Table getTable() {
		return delegate.getTable();
	}

	@Override
	public Class<T> getKind() {
		return delegate.getKind();
	}

	@Override
	public T get(final Row row) {
		return delegate.get(row);
	}

	@Override
	public T getMin() {
		return delegate.getMin();
	}

	@Override
	public T getMax() {
		return delegate.getMax();
	}

	@Override
	public void set(final Row row, final T value) {
		delegate.set(row, value);
	}

	@Override
	public void remove(final Row row) {
		delegate.remove(row);
	}

	@Override
	protected void readData(final ICmdUnpacker reader) {
		// The base column state is read before the column data, matching the order used by
		// writeData; changing one side without the other would break stored tables.
		super.readData(reader);
		delegate.readData(reader);
	}

	@Override
	protected void writeData(final ICmdPacker writer) {
		super.writeData(writer);
		delegate.writeData(writer);
	}

	@Override
	public String toString() { return getName() + "\n" + delegate.toString(); }

}
