package eu.zenladex.utils.tabdata;

/**
 * Define the contract of a table with metadata
 *
 * 
 */
public interface ITableWithMetadata extends ITable {

	/**
	 * Well-known metadata keys for use with getMetadata and putMetadata.
	 */
	public final static String METADATA_DESCR = "description";
	public final static String METADATA_ID_RUN = "id_run";

	/**
	 * Returns the names of the useful (non-empty) metadata of this table
	 */
	public Iterable<String> getMetadataKeys();

	/**
	 * Returns the value associated to the passed metadata name if any; null if
	 * not.
	 *
	 * @param name
	 */
	public Object getMetadata(String name);

	/**
	 * Adds the following metadata (overrides any value already present for this name)
	 *
	 * @param name  (should contain only alpha num characters -> no space etc.)
	 * @param val
	 */
	public void putMetadata(String name, Object val);
}
