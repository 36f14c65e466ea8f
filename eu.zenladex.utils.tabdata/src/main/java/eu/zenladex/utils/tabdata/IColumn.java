package eu.zenladex.utils.tabdata;

import eu.zenladex.gui.commons.TextAlignment;
import eu.zenladex.gui.types.IFormat;
import eu.zenladex.gui.types.IWithFormat;
import eu.zenladex.gui.types.IWithRange;
import eu.zenladex.utils.WordUtils;

import java.io.File;
import java.util.Optional;
import java.util.stream.StreamSupport;

public interface IColumn<T> extends IWithRange<T>, IWithFormat<T> {
	public enum FileColumnType {
		NONE, ABSOLUTE_PATH, RELATIVE_PATH
		;
		public String getUserFriendlyName() {
			// Turns the constant name into a label, e.g. RELATIVE_PATH becomes "Relative Path".
			return WordUtils.capitalizeFully(name().replace('_', ' '));
		}
	}

	/**
	 * Metadata keys used to store column properties by name.
	 */
	public String META_DESCRIPTION = "description";

	public String META_ALIGNMENT = "alignment";

	public String META_FORMAT = "format";

	/**
	 * Returns the table this column belongs to
	 */
	public ITable getTable();

	/**
	 * Name of this column (unique within its table)
	 */
	public String getName();

	/**
	 * Sets the name of this column.
	 * @param name
	 *            the new name to use, must not be null, not empty and not
	 *            used in the table already
	 */
	public void setName(String name);

	public Optional<String> getDescription();

	/**
	 * Sets the description for this column (if any)
	 * @param description
	 *            the description which may be null
	 */
	public void setDescription(String description);

	public TextAlignment getAlignment();

	/**
	 * Sets the horizontal alignment for this column
	 * 
	 * @param alignment
	 */
	public void setAlignment(TextAlignment alignment);

	public FileColumnType getFileColumnType();

	/**
	 * Sets the type of this file column
	 *
	 * @param fct
	 *            configures the type of file column that are to be used:
	 *            NONE, ABSOLUTE or RELATIVE
	 */
	public void setFileColumnType(FileColumnType fct);

	public Optional<File> getRelativeFileBaseDir();

	public void setRelativeFileBaseDir(File baseDir);

	/**
	 * @return the format associated to this column (if any)
	 */
	public Optional<IFormat<T>> getFormat();

	/**
	 * Formats this value with the format associated to this column if any;
	 * otherwise used the default format for the class of the value
	 * 
	 * @param val
	 */
	public String format(Object val);

	/**
	 * Get the Class of the values in this column
	 */
	public Class<T> getKind();

	public T get(Row line);

	/**
	 * Reads each row through get and converts it with TableUtils.getDoubleValue, one entry per row
	 * in iteration order. An empty iterable gives an empty array.
	 */
	public default double[] getValuesAsDoubleArray(Iterable<Row> lines) {
		return StreamSupport.stream(lines.spliterator(), false).map(this::get).mapToDouble(TableUtils::getDoubleValue).toArray();
	}

	public T getMin();

	public T getMax();
}
