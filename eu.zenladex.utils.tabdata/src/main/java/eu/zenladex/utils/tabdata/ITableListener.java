/*
 * Listeners receive each table change as one update object whose integer type tells data, column,
 * view or metadata changes apart, with the column, view and detail describing what changed.
 */
package eu.zenladex.utils.tabdata;

public interface ITableListener {
	public interface ITableUpdate {

		static int DATA_CHANGE = 0;
		static int COLUMN_ADD = 1;
		static int COLUMN_DEL = 2;
		static int COLUMN_RENAME = 3;
		static int VIEW_ADD = 4;
		static int VIEW_DEL = 5;
		static int VIEW_CHANGE = 6;
		static int METADATA_CHANGE = 7;

		public int getType();

		public IColumn<?> getCol();

		public IView getView();

		public String getDetail();
	}

	public void tableUpdated(ITableUpdate update);
}
