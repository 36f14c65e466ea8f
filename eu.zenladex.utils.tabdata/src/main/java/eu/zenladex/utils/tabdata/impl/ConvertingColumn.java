package eu.zenladex.utils.tabdata.impl;

import eu.zenladex.gui.commons.TextAlignment;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITable;

import java.io.File;
import java.util.Optional;

/**
 * Class that represent a column of a table that is linked to another
 * column. Table, name, description, alignment and file settings are
 * read from and written to the source column; values are formatted with this column's own format.
 * 
 * @param <T>
 *          the column type.
 */
public abstract class ConvertingColumn<T> implements IColumn<T> {

	/**
	 * The source column.
	 */
	protected final IColumn<?> source;

	/**
	 * Constructor of a ConvertingColumn.
	 * @param source the source column.
	 */
	public ConvertingColumn(IColumn<?> source) {
		// The source is not checked for null; every delegating method then throws on use.
		this.source = source;
	}


	// ---
	// HashCode & Equals
	// ---
	@Override
	public int hashCode() {
	  final int prime = 31;
	  int result = 1;
	  // Hashes only the source, so all converting views of one source share a hash code with each
	  // other.
	  result = prime * result + ((source == null) ? 0 : source.hashCode());
	  return result;
	}

	@Override
  public boolean equals(Object obj) {
	  // Equality is by the identity of the source column, so two converting columns over the same
	  // source are equal regardless of their subclass.
	  if (this == obj)
	    return true;
	  if (obj == null)
	    return false;
	  // With a null source the object equals only itself.
	  if (source==null)
	  	return false;
	  if (!(IColumn.class).isAssignableFrom(obj.getClass()))
	  	return false;
	  if ((ConvertingColumn.class).isAssignableFrom(obj.getClass())) {
	  	if (source==((ConvertingColumn<?>)obj).source)
	  		return true;
	  	else return false;
	  }
	  // A converting column also equals its own source column, but the source's own equals need
	  // not return true in the other direction.
	  if (source==obj)
	  	return true;
	  return false;
  }

	// ---
	// Methods delegated to the source column
	// ---
	@Override
	public ITable getTable() { return source.getTable(); }

	@Override
	public String getName() { return source.getName(); }

	@Override
	public void setName(String name) { source.setName(name); }

	@Override
	public Optional<String> getDescription() { return source.getDescription(); }

	@Override
	public void setDescription(String description) { source.setDescription(description); }

	@Override
	public TextAlignment getAlignment() { return source.getAlignment(); }

	@Override
	public void setAlignment(TextAlignment alignment) { source.setAlignment(alignment); }

	@Override
	public FileColumnType getFileColumnType() { return source.getFileColumnType(); }

	@Override
	public void setFileColumnType(FileColumnType type) { source.setFileColumnType(type); }

	@Override
	public Optional<File> getRelativeFileBaseDir() { return source.getRelativeFileBaseDir(); }

	@Override
	public void setRelativeFileBaseDir(File dir) { source.setRelativeFileBaseDir(dir); }

	@Override
	public String format(Object value) { return getFormat().map(f -> f.formatSafe(getKind().cast(value))).orElseGet(() -> String.valueOf(value)); }
}
