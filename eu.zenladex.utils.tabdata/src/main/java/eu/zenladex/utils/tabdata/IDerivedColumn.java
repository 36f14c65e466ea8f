package eu.zenladex.utils.tabdata;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.model.IObjectWithDependencies;
import eu.zenladex.utils.model.ModelUtils;
import eu.zenladex.utils.serialize.ISerializable;
import eu.zenladex.utils.tabdata.impl.DerivedColumn;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

public interface IDerivedColumn<T> extends IColumn<T>, IObjectWithDependencies {

	/**
	 * Computes the data of a derived column. The column is bound once through setColumn, and the
	 * worker then records whether its last update failed.
	 */
	public abstract static class Worker<T> implements Callable<IColumnData<T>>, ISerializable {

		/**
		 * Transient, so it is not serialized and must be set again with setColumn after reading.
		 */
		private transient IDerivedColumn<T> col = null;

		public IDerivedColumn<T> getColumn() {
			if (col == null)
				ErrorReport.reportAndThrow(new IllegalStateException("Column not set"));
			return col;
		}

		public ITable getTable() {
			if (col == null)
				ErrorReport.reportAndThrow(new IllegalStateException("Column not set"));
			return col.getTable();
		}

		/**
		 * Can be called only once; a second call reports and throws IllegalStateException, so a
		 * worker cannot be moved to another column.
		 */
		public final void setColumn(IDerivedColumn<T> col) {
			if (this.col != null)
				ErrorReport.reportAndThrow(new IllegalStateException("Column already set"));
			this.col = col;
		}

		/**
		 * Starts non-null so that obtainError reports an error until the first successful update.
		 */
		private transient String error = "Not initialized";

		/**
		 * An update error takes precedence. The cycle check runs only after a successful update,
		 * and null means no error.
		 */
		public final String obtainError() {
			if (error != null)
				return error;
			return checkAcyclicity();
		}

		protected abstract void doUpdate() throws Exception;

		/**
		 * Failures are caught rather than thrown, and the exception message becomes the error; an
		 * exception without a message gives its class name instead.
		 */
		public final void update() {
			try {
				doUpdate();
				error = null;
			} catch (Exception e) {
				error = e.getMessage() != null ? e.getMessage() : e.toString();
			}
		}

		private String checkAcyclicity() {
			// Checks only this column's own dependency edges, resolving dependencies through
			// TABLE_PRISM_FUNCTION.
			List<String> cycles = ModelUtils.checkCircularDependencies(getColumn(), ImmutableMap.of(getColumn(), getDependencies()), e -> TableUtils.TABLE_PRISM_FUNCTION.apply(e));
			if (cycles.isEmpty())
				return null;
			StringBuilder sb = new StringBuilder();
			// Builds a message like: Circular dependency {cycle1} {cycle2}.
			sb.append("Circular dependency");
			for (String cycle : cycles)
				sb.append(" {").append(cycle).append("}");
			return sb.toString();
		}

		public abstract Iterable<?> getDependencies();
	}

	/**
	 * Set the worker
	 * 
	 * @param w
	 */
	public void setWorker(Worker<T> w);

	public Worker<T> getWorker();

	/**
	 * Update the worker
	 */
	public void updateWorker();

	/**
	 * Update the data associated to this column (this method must be called to construct and
	 * populate the data)
	 */
	public void recompute();

	/**
	 * Returns an error message of this object is in an error status
	 */
	public String getErrorMessage();

	/**
	 * Returns the set of derived columns which waits for this one to compute
	 */
	public Set<DerivedColumn<?>> getWaiting();

	/**
	 * See getStatus for what each state means.
	 */
	public static enum Status {
		ERROR, DIRTY, DISABLED, COMPUTING, READY
	};

	/**
	 * Returns the current status of the column: - ready if the column content is
	 * up to date - computing if we are in the construction phase of the column
	 * - error if an error was detected in interdependencies
	 * - dirty if changes were performed in the parent table and it was not
	 * recomputed yet
	 */
	public Status getStatus();

	@Override
	public ImmutableSet<?> dependsOn();
}
