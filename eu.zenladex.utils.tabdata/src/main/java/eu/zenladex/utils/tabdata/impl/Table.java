/*
 * Keeps a table of typed columns, rows and named views, and loads and saves it through
 * section-based packers. Rows live in a synchronized map keyed by row id, with ids taken from a
 * bounded generator, and getRows serves a lazily rebuilt sorted snapshot that every row change
 * resets. Columns are kept twice: an ordered list gives their position, and a name bimap with its
 * inverse gives name lookup. Views are kept in a name bimap and subscribe to the table through its
 * listener list. Structural changes mark the table dirty and notify listeners, while read loads
 * rows first, then columns, then views, with derived-column computation switched off until the
 * end.
 */
package eu.zenladex.utils.tabdata.impl;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSortedSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.primitives.Primitives;

import eu.zenladex.utils.ErrorReport;
import eu.zenladex.utils.IDisposable;
import eu.zenladex.utils.IdentifierGenerator;
import eu.zenladex.utils.JavaUtils;
import eu.zenladex.utils.model.ModelObject;
import eu.zenladex.utils.serialize.ICmdPacker;
import eu.zenladex.utils.serialize.ICmdUnpacker;
import eu.zenladex.utils.serialize.SerializeException;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IDerivedColumn;
import eu.zenladex.utils.tabdata.ITable;
import eu.zenladex.utils.tabdata.ITableListener;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.ViewUtils;
import eu.zenladex.utils.tabdata.derived.ComputedWorker;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.Set;
import java.util.stream.IntStream;

import org.eclipse.collections.api.map.primitive.MutableIntObjectMap;
import org.eclipse.collections.impl.map.mutable.primitive.IntObjectHashMap;

/**
 * Data is stored in columns each containing a particular type.
 *
 */
public abstract class Table extends ModelObject implements ITable {

  /**
   * Top-level keys written by write and read back by read: the row count and the row ids in
   * snapshot order.
   */
  protected static final String NUM_ROWS = "nRows";
  protected static final String ROW_IDS = "rowIds";

  /**
   * Keys of each column section; readCols uses COLUMN_TYPE to choose standard or derived loading,
   * and a missing type is loaded as standard.
   */
  protected static final String COLUMN = "column";
  protected static final String COLUMN_NAME = "name";
  protected static final String COLUMN_KIND = "kind";
  protected static final String COLUMN_TYPE = "type";
  protected static final String COLUMN_TYPE_STANDARD = "standard";
  protected static final String COLUMN_TYPE_DERIVED = "derived";

  /**
   * Keys of each view section; VIEW_COLUMNS holds column names, not positions.
   */
  protected static final String VIEW = "view";
  protected static final String VIEW_NAME = "name";
  protected static final String VIEW_COLUMNS = "columns";
  protected static final String MASK = "mask";
  protected static final String PREDICATE = "predicate";

  /**
   * Starts true, so a new table counts as unsaved until saved() is called.
   */
  private boolean dirty = true;

  private final static int MAX_ROWS = 500000;

  /**
   * Constructors and read lock explicit ids, createRow asks for a fresh one and deleteRow releases
   * it, all within the bound given by MAX_ROWS.
   */
  private final IdentifierGenerator rowIdGenerator = new IdentifierGenerator(MAX_ROWS);
  /**
   * Keyed by row id; synchronized because getRows and createRow may run on other threads.
   */
  private final MutableIntObjectMap<Row> rows = IntObjectHashMap.<Row>newMap().asSynchronized();

  /**
   * Cached sorted copy of rows; null means stale, and every change to rows must reset it so
   * getRows rebuilds it. Volatile for the double-checked read in getRows.
   */
  private volatile ImmutableSortedSet<Row> rowsExternal = null;
  /**
   * colsList gives column order; colsName and its inverse nameCols share one mapping, so removing
   * through either side updates both.
   */
  private final List<IColumn<?>> colsList = Lists.newArrayList();
  protected final BiMap<String, IColumn<?>> colsName = HashBiMap.create();
  private final BiMap<IColumn<?>, String> nameCols = colsName.inverse();
  protected final BiMap<String, IView> viewsName = HashBiMap.create();
  protected final BiMap<IView, String> nameViews = viewsName.inverse();
  /**
   * Synchronized, and notifyListeners iterates over an array copy, so listeners may register or
   * unregister during dispatch.
   */
  private final Collection<ITableListener> listeners = Collections.synchronizedCollection(new LinkedList<ITableListener>());

  private boolean computeDerivedColumns = true;

  Table() {
  }

  /**
   * Copies another table: new row i gets id i and row number i+1 whatever the original ids were,
   * each column's values are copied into a new column, and each view is rebuilt with its columns
   * mapped through colConversion. A predicate that fails to copy is reported and skipped, so the
   * rest of that view is still copied.
   */
  Table(ITable origTable) {
    Preconditions.checkNotNull(origTable, "The table cannot be null");
    final ImmutableSortedSet<Row> origRows = origTable.getRows();
    Row[] newRows = new Row[origRows.size()];
    for (int i = 0; i < newRows.length; i++) {
      rowIdGenerator.lockId(i);
      final Row newRow = new Row(this, i, i + 1);
      newRows[i] = newRow;
      rows.put(i, newRow);
    }
    rowsExternal = null;

    Map<IColumn<?>, IColumn<?>> colConversion = Maps.newHashMap();
    for (final IColumn<?> origCol : origTable.getColumns()) {
      DelegateColumn<?> newCol = convertColumn(origRows, newRows, origCol);
      colConversion.put(origCol, newCol);
    }

    for (final IView origView : origTable.getViews()) {
      final View newView = new View(this);
      registerListener(newView.tableListener);
      viewsName.put(origView.getName(), newView);
      newView.setColumns(Lists.transform(origView.getColumns(), col -> colConversion.get(col)));
      for (TableFilter origPredicate : origView.getPredicates()) {
        try {
          newView.addPredicate(origPredicate.copyPredicate(newView));
        } catch (Exception e) {
          ErrorReport.report("Error copying " + JavaUtils.getClassName(origPredicate), e);
        }
      }
    }
  }

  /**
   * Builds a table from loose rows and columns, plus one default view showing all columns in the
   * given order. origRows is iterated once for sizing and again per column, so it must yield the
   * same rows in the same order each time.
   */
  Table(Iterable<Row> origRows, Iterable<IColumn<?>> origCols) {
    Row[] newRows = new Row[Iterables.size(origRows)];
    for (int i = 0; i < newRows.length; i++) {
      rowIdGenerator.lockId(i);
      final Row newRow = new Row(this, i, i + 1);
      newRows[i] = newRow;
      rows.put(i, newRow);
    }
    rowsExternal = null;

    Map<IColumn<?>, IColumn<?>> colConversion = Maps.newHashMap();
    for (final IColumn<?> origCol : origCols) {
      DelegateColumn<?> newCol = convertColumn(origRows, newRows, origCol);
      colConversion.put(origCol, newCol);
    }

    final View view = new View(this);
    registerListener(view.tableListener);
    viewsName.put(ViewUtils.DEFAULT_VIEW_NAME, view);
    view.setColumns(Lists.transform(ImmutableList.copyOf(origCols), col -> colConversion.get(col)));
  }

  /**
   * Adds a column of the same kind and name (createInnerColumn may still alter the name), copies
   * metadata, then pairs the n-th old row with newRows[n]. For old rows with ids 7 and 3, the
   * values of row 7 go to the new row with id 0 and those of row 3 to id 1. Null values are
   * skipped, so those cells are never set. oldCol must be a Column for the cast to succeed.
   */
  @SuppressWarnings ({"unchecked", "rawtypes"})
  private <T> DelegateColumn<T> convertColumn(Iterable<Row> oldRows, Row[] newRows, IColumn<T> oldCol) {
    DelegateColumn<T> newCol = addInnerColumn(oldCol.getKind(), oldCol.getName());
    ((Column) oldCol).copyMetadataTo(newCol);
    int rowId = 0;
    for (Row oldRow : oldRows) {
      Row newRow = newRows[rowId++];
      T v = oldCol.get(oldRow);
      if (v != null) {
        newCol.set(newRow, v);
      }
    }
    return newCol;
  }

  @Override
  public final Optional<Row> getRow(int rowId) {
    return Optional.ofNullable(rows.get(rowId));
  }

  /**
   * Appends to the column order; neither this nor the indexed form marks the table dirty or
   * notifies listeners, so callers do that if needed.
   */
  protected final <T> DelegateColumn<T> addInnerColumn(Class<T> kind, String name) {
    DelegateColumn<T> col = createInnerColumn(kind, name);
    colsList.add(col);
    return col;
  }

  /**
   * Inserts at index, shifting later columns one place right.
   */
  protected final <T> DelegateColumn<T> addInnerColumn(Class<T> kind, String name, int index) {
    DelegateColumn<T> col = createInnerColumn(kind, name);
    colsList.add(index, col);
    return col;
  }

  /**
   * Registers the column by name only; adding it to colsList is left to the callers. A trimmed
   * name that is null or empty throws. A name failing namespaceValidator is kept as the
   * description and replaced by a fixed name with the "column_" prefix, made unique if already
   * taken. A valid name that is already used throws. Valid names get a null description.
   */
  protected <T> DelegateColumn<T> createInnerColumn(Class<T> kind, String name) {
    if (name != null) {
      name = name.trim();
    }
    if (Strings.isNullOrEmpty(name)) {
      ErrorReport.reportWithStack("Empty column name");
      throw new IllegalArgumentException("Empty Column Name");
    }

    final String originalName = name;
    String description = null;
    if (!JavaUtils.namespaceValidator.matcher(name).matches()) {
      // name is non-empty here, so the description is always the original text.
      description = Strings.emptyToNull(originalName);
      name = JavaUtils.fixSingleName(name, "column_");
      if (colsName.containsKey(name)) {
        name = JavaUtils.getUniqueProgressiveString(name, getColumnNames());
      }
    } else {
      if (colsName.containsKey(name)) {
        ErrorReport.reportWithStack("Duplicate column name " + name);
        throw new IllegalArgumentException("Duplicate Column Name" + name);
      }
    }
    final ColumnData<T> data = createColumnData(kind);
    final DelegateColumn<T> col = new DelegateColumn<>(data);
    colsName.put(name, col);
    col.setDescription(description);
    return col;
  }

  @SuppressWarnings ("unchecked")
  @Override
  public <T> IDerivedColumn<T> addDerivedColumn(Class<T> kind, String name) {
    Preconditions.checkNotNull(kind, "The type cannot be null");
    Preconditions.checkNotNull(name, "The name cannot be null");
    name = name.trim();
    if (Strings.isNullOrEmpty(name)) {
      ErrorReport.reportWithStack("Invalid column name");
      throw new IllegalArgumentException("Invalid Column Name");
    }
    if (colsName.containsKey(name)) {
      ErrorReport.reportWithStack("Duplicate column name");
      throw new IllegalArgumentException("Duplicate column Name");
    }
    final DerivedColumn<T> col = new DerivedColumn<>(this, kind);
    colsName.put(name, col);
    colsList.add(col);
    markAsDirty();
    notifyListeners(TableUpdate.colAdd(col));
    return col;
  }

  @Override
  public void setComputeDerivedColumns(boolean value) {
    // XOR is true only when the value changes, so repeated calls with the same value do nothing.
    // On a change, only derived columns in DISABLED or COMPUTING status are asked to recompute.
    if (computeDerivedColumns ^ value) {
      computeDerivedColumns = value;
      for (final IDerivedColumn<?> c : Iterables.filter(colsList, IDerivedColumn.class)) {
        switch (c.getStatus()) {
        case DISABLED:
        case COMPUTING:
          c.recompute();
          break;
        default:
        }
      }
    }
  }

  @Override
  public boolean isComputeDerivedColumns() {
    return computeDerivedColumns;
  }

  /**
   * Drops the column from both the name map and the order, without marking dirty or notifying.
   */
  protected void remove(IColumn<?> col) {
    nameCols.remove(col);
    colsList.remove(col);
  }

  protected int getColumnIndex(IColumn<?> col) {
    // -1 when the column is not in the table.
    return colsList.indexOf(col);
  }

  protected abstract <T> ColumnData<T> createColumnData(Class<T> kind);

  @Override
  public List<IColumn<?>> getColumns() {
    // A read-only live view, so later additions and removals show through it.
    return Collections.unmodifiableList(colsList);
  }

  @Override
  public IColumn<?> getColumn(String name) {
    return colsName.get(name);
  }

  @Override
  public Set<String> getColumnNames() {
    return Collections.unmodifiableSet(colsName.keySet());
  }

  public String getColumnName(IColumn<?> col) {
    return nameCols.get(col);
  }

  @Override
  public boolean renameColumn(IColumn<?> col, String newName) {
    if (newName != null) {
      newName = newName.trim();
    }
    if (Strings.isNullOrEmpty(newName)) {
      ErrorReport.reportWithStack("Empty column name");
      return false;
    }
    if (!JavaUtils.namespaceValidator.matcher(newName).matches()) {
      ErrorReport.reportWithStack(
          "Invalid name: must start with a character and can contain only characters, digits and underscore");
      return false;
    }
    if (colsName.containsKey(newName)) {
      ErrorReport.reportWithStack("Duplicate column name");
      return false;
    }
    // Removing through the inverse frees the old name before the new one is put.
    if (nameCols.remove(col) == null) {
      ErrorReport.reportWithStack("Column not contained in the table");
      return false;
    }
    colsName.put(newName, col);
    markAsDirty();
    notifyListeners(TableUpdate.colRename(col));
    return true;
  }

  /**
   * Only validates: throws when newName fails namespaceValidator and stores nothing either way.
   */
  void setColumnName(IColumn<?> col, String newName) throws Exception {
    // check name validity
    if (!JavaUtils.namespaceValidator.matcher(newName).matches()) {
      throw new Exception(
          "Invalid name: must start with a character and can contain only characters, digits and underscore");
    }
  }

  @Override
  public final ImmutableSortedSet<Row> getRows() {
    ImmutableSortedSet<Row> ret = rowsExternal;
    if (ret == null) {
      synchronized (this) {
        ret = rowsExternal;
        if (ret == null) {
          rowsExternal = ret = ImmutableSortedSet.copyOf(RowOrder.singleton, rows);
        }
      }
    }
    return ret;
  }

  protected final int getNumRows() {
    return rows.size();
  }

  /**
   * Takes a fresh id from the generator; the row number comes from the caller. No column cells are
   * set for the new row.
   */
  protected final Row createRow(int rowNumber) {
    final int newId = rowIdGenerator.generateId();
    final Row row = new Row(this, newId, rowNumber);
    // Under the lock getRows builds the snapshot with, so a snapshot missing this row is not kept.
    synchronized (this) {
      rows.put(newId, row);
      rowsExternal = null;
    }
    return row;
  }

  protected final void deleteRow(Row row) {
    // The row must belong to this table, or an IllegalArgumentException is thrown before any state
    // changes. Its cells are cleared too, so the columns' min and max forget it.
    Preconditions.checkArgument(contains(row));
    colsList.forEach(col -> ((Column<?>) col).remove(row));
    int id = row.getId();
    // Map removal, id release and snapshot reset share the lock getRows builds snapshots under.
    synchronized (this) {
      rows.remove(id);
      rowIdGenerator.releaseId(id);
      rowsExternal = null;
    }
  }

  protected final boolean contains(Row row) {
    // Searches the map values, so this costs time linear in the row count.
    return rows.containsValue(row);
  }

  @Override
  public <T> T get(Row row, IColumn<T> column) throws NullPointerException {
    // Delegates to the column; the row is not checked to belong to this table.
    Preconditions.checkNotNull(row, "row cannot be null");
    Preconditions.checkNotNull(column, "column cannot be null");
    return column.get(row);
  }

  @Override
  public boolean isDirty() {
    return dirty;
  }

  @Override
  @SuppressWarnings ("boxing")
  public void saved() {
    // saved and markAsDirty both fire a "dirty" property change carrying the old and the new
    // value.
    Boolean wasDirty = dirty;
    dirty = false;
    firePropertyChange("dirty", wasDirty, false);
  }

  @SuppressWarnings ("boxing")
  public void markAsDirty() {
    Boolean wasDirty = dirty;
    dirty = true;
    firePropertyChange("dirty", wasDirty, true);
  }

  @Override
  public IView addView(String name) throws NullPointerException, IllegalArgumentException {
    Preconditions.checkNotNull(name);
    name = name.trim();
    Preconditions.checkArgument(!name.isEmpty(), "The view must have a name");

    IView existingView = viewsName.get(name);
    if (existingView != null) {
      return existingView;
    }

    View view = new View(this);
    registerListener(view.tableListener);
    viewsName.put(name, view);
    markAsDirty();
    notifyListeners(TableUpdate.viewAdd(view));
    return view;
  }

  @Override
  public IView getView(String name) throws NullPointerException, IllegalArgumentException, NoSuchElementException {
    // A null name yields NoSuchElementException rather than NullPointerException; an empty trimmed
    // name yields IllegalArgumentException.
    if (name == null) {
      throw new NoSuchElementException("Null name");
    }
    name = name.trim();
    Preconditions.checkArgument(!name.isEmpty(), "The name cannot be empty");
    IView view = viewsName.get(name);
    if (view == null) {
      throw new NoSuchElementException("The table does not have a view called " + name);
    }
    return view;
  }

  @Override
  public void deleteView(String name) throws NoSuchElementException, NullPointerException, IllegalArgumentException {
    name = Preconditions.checkNotNull(name).trim();
    Preconditions.checkArgument(!name.isEmpty(), "The view must have a name");
    if (!viewsName.containsKey(name)) {
      throw new NoSuchElementException("The table does not have a view called " + name);
    }

    IView view = viewsName.remove(name);
    // The view is unsubscribed from table events; this cast expects every stored view to be a
    // View.
    removeListener(((View) view).tableListener);
    markAsDirty();
    notifyListeners(TableUpdate.viewDelete(view));
  }

  @Override
  public void renameView(String oldName, String newName) throws NullPointerException, IllegalArgumentException {
    Preconditions.checkNotNull(oldName);
    Preconditions.checkNotNull(newName);
    oldName = oldName.trim();
    Preconditions.checkArgument(!oldName.isEmpty(), "The view must have a name");
    Preconditions.checkArgument(viewsName.containsKey(oldName));
    // newName is used as given, without trimming, unlike oldName.
    Preconditions.checkArgument(!newName.isEmpty(), "The view must have a name");
    Preconditions.checkArgument(!viewsName.containsKey(newName));
    IView view = viewsName.remove(oldName);
    viewsName.put(newName, view);
    markAsDirty();
    notifyListeners(TableUpdate.viewChange(view));
  }

  @Override
  public Set<IView> getViews() {
    // Creates the default view when none exists, so the returned set is never empty; that creation
    // marks the table dirty and fires a view-add event.
    if (viewsName.isEmpty()) {
      this.addView(ViewUtils.DEFAULT_VIEW_NAME);
    }
    return Collections.unmodifiableSet(viewsName.values());
  }

  @Override
  public Set<String> getViewsNames() {
    if (viewsName.isEmpty()) {
      this.addView(ViewUtils.DEFAULT_VIEW_NAME);
    }
    return Collections.unmodifiableSet(viewsName.keySet());
  }

  String getNameOfView(IView view) {
    return nameViews.get(view);
  }

  /**
   * Names are copied first because deleteView changes viewsName during the loop; rows and columns
   * are left as they are.
   */
  @Override
  public void delete() {
    for (String name : ImmutableSet.copyOf(viewsName.keySet())) {
      deleteView(name);
    }
  }

  @Override
  public IDisposable registerListener(ITableListener l) {
    listeners.add(l);
    // The returned handle unregisters this listener when disposed.
    return () -> removeListener(l);
  }

  @Override
  public void removeListener(ITableListener l) {
    listeners.remove(l);
  }

  protected void notifyListeners(final ITableListener.ITableUpdate event) {
    switch (event.getType()) {
    // A data change makes every view drop its caches before any listener runs, so listeners do not
    // read stale view data.
    case ITableListener.ITableUpdate.DATA_CHANGE:
      for (final IView view : viewsName.values()) {
        ((View) view).clearCaches();
      }
      break;
    default:
    }
    // Each listener runs in its own try block, so one that throws is reported and the others still
    // receive the event.
    for (ITableListener l : this.listeners.toArray(new ITableListener[0])) {
      try {
        l.tableUpdated(event);
      } catch (Exception e) {
        ErrorReport.report("Error in notifying table update", e);
      }
    }
  }

  /**
   * Loads rows, then columns, then views, since view column lists refer to loaded columns by name.
   * Derived columns are switched off during loading; switching them back on recomputes those left
   * DISABLED or COMPUTING. saved() runs last because adding derived columns marks the table dirty.
   */
  public void read(ICmdUnpacker reader) throws SerializeException {
    setComputeDerivedColumns(false);
    int nRows = reader.getPrimitive(NUM_ROWS, int.class);
    int[] rowIds = reader.getPrimitive(ROW_IDS);
    // With missing or too few ids, ids count from zero: for nRows = 3 the rows get ids 0, 1, 2 and
    // row numbers 1, 2, 3.
    if (rowIds == null || rowIds.length < nRows) {
      rowIds = IntStream.range(0, nRows).toArray();
    }
    for (int i = 0; i < nRows; i++) {
      final int id = rowIds[i];
      rowIdGenerator.lockId(id);
      rows.put(id, new Row(this, id, i + 1));
    }
    rowsExternal = null;

    readCols(reader);

    readViews(reader);

    setComputeDerivedColumns(true);
    saved();
  }

  protected void readCols(ICmdUnpacker reader) {
    // A failure to load a class for a column's kind is reported and rethrown as
    // SerializeException, and an unknown column type also ends in a SerializeException.
    for (ICmdUnpacker colReader : reader.getSections(COLUMN)) {
      String name = colReader.getPrimitive(COLUMN_NAME);
      final String type = colReader.getPrimitive(COLUMN_TYPE);
      if (type == null || COLUMN_TYPE_STANDARD.equals(type)) {
        try {
          final String kind = colReader.getPrimitive(COLUMN_KIND);
          Class<?> kindClass;
          if (kind != null) {
            kindClass = Class.forName(kind);
          } else {
            // Without a stored kind it is inferred from the data array: an int[] gives component
            // type int, wrapped to Integer.
            Object data = colReader.getPrimitive("data");
            kindClass = Primitives.wrap(data.getClass().getComponentType());
          }
          DelegateColumn<?> col = addInnerColumn(kindClass, name);
          col.readData(colReader);
        } catch (ClassNotFoundException e) {
          ErrorReport.report(e);
          throw new SerializeException(e.getMessage(), SerializeException.REASON.UNKNOWN);
        }
      } else if (COLUMN_TYPE_DERIVED.equals(type)) {
        try {
          final String kind = colReader.getPrimitive(COLUMN_KIND);
          final Class<?> kindClass = Class.forName(kind);
          DerivedColumn<?> col = (DerivedColumn<?>) addDerivedColumn(kindClass, name);
          col.readData(colReader);
        } catch (ClassNotFoundException e) {
          ErrorReport.report(e);
          throw new SerializeException(e.getMessage(), SerializeException.REASON.UNKNOWN);
        }
      } else {
        ErrorReport.reportAndThrow(new SerializeException("Column not supported: " + type,
            SerializeException.REASON.UNKNOWN));
      }
    }
    // Workers are updated only after all columns exist, so a derived column can refer to columns
    // read after it.
    for (IDerivedColumn<?> c : Iterables.filter(colsList, IDerivedColumn.class)) {
      c.updateWorker();
    }
  }

  protected void readViews(ICmdUnpacker reader) {
    // Each view's predicates are unpacked through a helper bound to that view. A
    // SerializeException while restoring the mask is swallowed, so the view still loads without
    // its mask.
    for (ICmdUnpacker viewReader : reader.getSections(VIEW)) {
      String[] viewColumns = viewReader.getPrimitive(VIEW_COLUMNS, String[].class);
      View view = new View(this, viewColumns);
      TableUnpackerHelper helper = new TableUnpackerHelper(view);
      String viewName = viewReader.getPrimitive(VIEW_NAME);
      viewsName.put(viewName, view);
      this.registerListener(view.tableListener);
      view.setPredicates(viewReader.getObjects(PREDICATE, helper, TableFilter.class));
      try {
        view.getMask().restore(viewReader.getSection(MASK));
      } catch (SerializeException e) {
      }
    }
    // After the views are loaded, derived columns whose worker is a ComputedWorker have their
    // worker updated once more.
    for (IDerivedColumn<?> c : Iterables.filter(colsList, IDerivedColumn.class)) {
      if (c.getWorker() instanceof ComputedWorker) {
        c.updateWorker();
      }
    }
  }

  @SuppressWarnings ("boxing")
  @Override
  public void write(ICmdPacker writer) throws SerializeException {
    // Ids follow getRows order, and read gives the i-th id row number i+1.
    writer.add(NUM_ROWS, rows.size());
    writer.add(ROW_IDS, getRows().stream().mapToInt(Row::getId).toArray());
    writeCols(writer);
    writeViews(writer);
  }

  protected void writeCols(ICmdPacker writer) {
    for (IColumn<?> col : colsList) {
      ICmdPacker colWriter = writer.addSection(COLUMN);
      // The kind is stored as a class name and read back with Class.forName, so it must be
      // loadable when read runs.
      colWriter.add(COLUMN_KIND, col.getKind().getName());
      if (col instanceof IDerivedColumn) {
        colWriter.add(COLUMN_TYPE, COLUMN_TYPE_DERIVED);
      } else {
        colWriter.add(COLUMN_TYPE, COLUMN_TYPE_STANDARD);
      }
      // The table's own name for the column is stored; each column must be a Column for the
      // writeData cast.
      colWriter.add(COLUMN_NAME, nameCols.get(col));
      ((Column) col).writeData(colWriter);
    }
  }

  protected void writeViews(ICmdPacker writer) {
    for (java.util.Map.Entry<String, IView> e : viewsName.entrySet()) {
      String name = e.getKey();
      IView view = e.getValue();
      ICmdPacker viewWriter = writer.addSection(VIEW);
      viewWriter.add(VIEW_NAME, name);
      // Columns are saved by name, which readViews passes back to the View constructor.
      List<String> columns = Lists.newLinkedList();
      for (IColumn<?> c : view.getColumns()) {
        columns.add(c.getName());
      }
      viewWriter.add(VIEW_COLUMNS, columns.toArray(new String[columns.size()]));
      for (TableFilter p : view.getPredicates()) {
        viewWriter.add(PREDICATE, p);
      }
      // A mask section is written for every view, even one whose mask readViews later fails to
      // restore.
      view.getMask().save(viewWriter.addSection(MASK));
    }
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    final Iterable<? extends IColumn<?>> cols = getColumns();
    builder.append("rowId");
    for (IColumn<?> col : cols) {
      builder.append("\t").append(col.getName());
    }
    for (Row row : getRows()) {
      builder.append("\n");
      builder.append(row.getRowNumber());
      for (IColumn<?> col : cols) {
        builder.append("\t").append(col.get(row));
      }
    }
    return builder.toString();
  }
}
