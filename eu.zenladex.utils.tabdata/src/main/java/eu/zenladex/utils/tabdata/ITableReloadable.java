package eu.zenladex.utils.tabdata;

import java.util.Map;

/**
 * Interface for a ITable whose data can be reloaded from its source.
 * 
 *
 */
public interface ITableReloadable extends ITable {

	/**
	 * Keys of the outer map passed to provideUpdate: one entry holds row data and the other holds
	 * table metadata.
	 */
	static final String DATA = "data";
	static final String METADATA = "metadata";

	/**
	 * Removes the passed derived column from this table
	 * 
	 * @param col
	 */
	public void remove(IDerivedColumn<?> col);

	/**
	 * Fill out data of the table given a specified update map. Update will then be
	 * visible from user
	 * 
	 * @param updateMap
	 */
	public void provideUpdate(Map<String, Map<String, Object>> updateMap);

	/**
	 * Interface for requesting data update
	 *
	 */
	public static interface ReloadManager {
		/**
		 * Method called when we should refresh data
		 */
		void requestReload();

		/**
		 * Method to stop the manager
		 */
		public void dispose();
	}

	/**
	 * Call this method to ask for a data update
	 */
	public void requestUpdate();

	/**
	 * This method allow to set a specific reload manager for the current table
	 * instance
	 * 
	 * @param manager
	 */
	public void setReloadManager(ReloadManager manager);

	/**
	 * Returns the reload manager of this table
	 */
	public ReloadManager getReloadManager();
}
