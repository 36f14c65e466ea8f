/*
 * Builds tables through Tables and checks columns, rows, copies between static and dynamic tables,
 * metadata, naming rules and the events listeners receive.
 */
package eu.zenladex.utils.tabdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import eu.zenladex.gui.types.Date;
import eu.zenladex.gui.types.Time;
import eu.zenladex.utils.tabdata.impl.RowOrder;

import java.util.List;
import java.util.Optional;

import org.junit.Test;

/**
 * Dynamic and static tables, their columns, rows, metadata and listeners.
 */
public class TablesTest {

	@Test
	public void dynamicTableColumnsRowsAndEvents() {
		ITableDynamic t = Tables.createDynamic();
		List<String> events = Lists.newArrayList();
		t.registerListener(e -> {
			// Only events without a view are kept, each written as its type followed by the column
			// name, or as the type alone when it has no column.
			if (e.getView() == null)
				events.add(e.getType() + (e.getCol() == null ? "" : e.getCol().getName()));
		});
		IColumn<Integer> i = t.addColumn(Integer.class, "i");
		IColumn<Double> d = t.addColumn(Double.class, "d");
		IColumn<String> s = t.addColumn(String.class, "s");
		IColumn<Boolean> b = t.addColumn(Boolean.class, "b");
		t.addColumn(Date.class, "day");
		IColumn<Time> time = t.addColumn(Time.class, "time");
		Row r1 = t.addRow();
		Row r2 = t.addRow();
		t.put(r1, i, 3);
		t.put(r2, i, 7);
		// This put fills a column for several rows at once from a row-to-value map.
		t.put(s, ImmutableMap.of(r1, "4.5", r2, "x"));
		t.put(r1, time, Time.valueOf("10:20:30"));
		assertEquals(ImmutableList.of(1, 2), Lists.transform(t.getRows().asList(), Row::getRowNumber));
		assertEquals(Integer.valueOf(7), t.get(r2, i));
		assertEquals("10:20:30", t.get(r1, time).toString());

		// Converting to Double parses 4.5 and gives null for x, which is not a number.
		IColumn<Double> sd = t.convert(s, Double.class);
		assertEquals(4.5, t.get(r1, sd), 0);
		assertEquals(null, t.get(r2, sd));
		IColumn<Integer> copy = t.duplicateColumn(i);
		assertEquals(Integer.valueOf(3), copy.get(r1));
		assertTrue(t.renameColumn(copy, "k"));
		// b was never filled, so its String replacement has no value either.
		IColumn<String> bs = t.replace(b, String.class);
		assertEquals(null, bs.get(r1));
		t.remove(d);
		// d is gone, the renamed duplicate k comes last, and the other columns keep their order.
		assertEquals(ImmutableList.of("i", "s", "b", "day", "time", "k"), Lists.transform(t.getColumns(), IColumn::getName));
		i.setDescription("count");
		assertEquals(Optional.of("count"), i.getDescription());
		// The twenty entries record the table's own events in the order the calls above made them.
		assertEquals(ImmutableList.of("1i", "1d", "1s", "1b", "1day", "1time", "0", "0", "0i", "0i", "0s", "0time", "2null", "1s", "1i_",
				"3k", "2null", "1b", "2null", "7i"), events);

		// A static copy keeps the Time value; a dynamic copy of that keeps k's first value, 3.
		ITableStatic st = Tables.copyAsStatic(t);
		assertEquals("10:20:30", st.get(st.getRows().first(), st.getColumn("time")).toString());
		ITableDynamic dyn = Tables.copyAsDynamic(st);
		assertEquals(3, dyn.get(dyn.getRows().first(), dyn.getColumn("k")));
		// Deleting the first row of the dynamic copy leaves one row.
		dyn.delete(dyn.getRows().first());
		assertEquals(1, dyn.getRows().size());
	}

	@Test
	public void tablesFromMapsAndHarmlessMistakes() {
		ITableDynamic t = Tables.createDynamic(ImmutableMap.of("x", new double[] { 1, 2 }, "n", new int[] { 5, 6 }));
		assertEquals(ImmutableSet.of("x", "n"), t.getColumnNames());
		// Columns take the arrays in row order, so the last row of x holds 2.
		assertEquals(Double.valueOf(2), t.getColumn("x").get(t.getRows().last()));
		ITableStatic st = Tables.createStatic(ImmutableMap.of("s", new String[] { "a", "b", "c" }));
		assertEquals("c", st.getColumn("s").get(st.getRows().last()));
		st.putMetadata(ITableWithMetadata.METADATA_DESCR, "run");
		assertEquals("run", Tables.copyAsStatic(st).getMetadata(ITableWithMetadata.METADATA_DESCR));

		// A name already in use, a blank name and the Long type are each refused.
		assertThrows(IllegalArgumentException.class, () -> t.addColumn(Integer.class, "x"));
		assertThrows(IllegalArgumentException.class, () -> t.addColumn(Integer.class, " "));
		assertThrows(IllegalArgumentException.class, () -> t.addColumn(Long.class, "l"));
		// Renaming x to the existing name n returns false and leaves the names as they were.
		assertFalse(t.renameColumn(t.getColumn("x"), "n"));
		assertEquals(ImmutableSet.of("x", "n"), t.getColumnNames());
	}

	@Test
	public void fixedNamesConvertedColumnsAndNullValues() {
		ITableDynamic t = Tables.createDynamic();
		List<String> described = Lists.newArrayList();
		t.registerListener(e -> {
			if (e.getType() == ITableListener.ITableUpdate.METADATA_CHANGE)
				described.add(e.getCol().getName());
		});
		IColumn<Integer> c = t.addColumn(Integer.class, "my col");
		// The space becomes an underscore in the name, the text as given becomes the description,
		// and a metadata change is sent for the column.
		assertEquals(ImmutableList.of("my_col"), described);
		assertEquals(Optional.of("my col"), c.getDescription());
		assertEquals("3.0", TableUtils.convertToDouble(c).format(3.0));
		// null gives an empty Optional for both Double and Integer.
		assertEquals(Optional.empty(), TableUtils.getCompatibleValue(Double.class, null));
		assertEquals(Optional.empty(), TableUtils.getCompatibleValue(Integer.class, null));
	}

	@Test
	public void rowOrderTiesTwoNullRows() {
		// Two null rows compare equal.
		assertEquals(0, RowOrder.singleton.compare(null, null));
	}
}
