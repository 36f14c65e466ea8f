package eu.zenladex.utils.tabdata;

import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.LambdaUtils;

import java.util.Map;
import java.util.Optional;

/**
 * Interface for a table whose data can be updated from its source and which
 * notifies listeners when it is refreshed.
 * 
 *
 */
public interface ITableUpdatable extends ITable, ITableWithMetadata {

	/**
	 * Lock state of the table, set and read through setLocked.
	 */
	public boolean isLocked();

	public void setLocked(boolean locked);

	/**
	 * Method that should be called to provide an update for this table
	 *
	 * @param metadata
	 */
	public void provideUpdate(Optional<Map<String, Object>> metadata);
	
	/**
	 * The callbacks receive the rows about to be removed, before the update, and the rows that
	 * were added, after it.
	 */
	public void provideUpdate(Optional<Map<String, Object>> metadata, LambdaUtils.ParametrizedCallable<Iterable<Row>> aboutToRemove,
					LambdaUtils.ParametrizedCallable<Iterable<Row>> added);

	/**
	 * Call this method to ask for a data update
	 */
	public void requestUpdate();
	
	/**
	 * Asks for a table update and waits until it is done
	 */
	public void requestAndWaitForUpdate();

	/**
	 * This method allow to set a specific refresh manager for the current table
	 * instance
	 * 
	 * @param manager
	 */
	public void setRefreshManager(RefreshManager manager);

	/**
	 * Returns the refresh manager of this table
	 */
	public RefreshManager getRefreshManager();
	
	/**
	 * Adds a new refresh listener
	 * @param l
	 * @return a disposable that can be used to remove this refresh listener
	 */
	public IDisposable registerRefreshListener(IRefreshListener l);
	
	/**
	 * remove a previously registered refresh listener (the disposable returned
	 * at registration can also be used to remove the listener)
	 * @param l
	 */
	public void removeRefreshListener(IRefreshListener l);

	/**
	 * Listener notified when the table is refreshed
	 * You can register as many table refresh listener on the table as you want
	 *
	 */
	public static interface IRefreshListener {
		/**
		 * Method called each time table is refreshed, this method can be used in order
		 * to append some operation at the end of the loading operation
		 */
		void tableRefreshed();
	}

	/**
	 * Interface for requesting a table refresh
	 *
	 */
	public static interface RefreshManager {
		/**
		 * Method called when we should refresh data
		 */
		void requestRefresh();

		/**
		 * Method to stop the manager
		 */
		public void dispose();
	}

}
