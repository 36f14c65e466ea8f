/*
 * Feeds new data maps to updatable and reloadable tables and checks that rows, columns, values and
 * column statistics follow them. An update may add or drop rows and columns and change a column's
 * type. Removed rows go to a callback, and a locked table keeps its data.
 */
package eu.zenladex.utils.tabdata;

import static org.junit.Assert.assertEquals;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.junit.Test;

/**
 * Updatable and reloadable tables follow the data they are given.
 */
public class UpdatableTablesTest {

	private static List<Object> values(ITable t, String col) {
		// The list is a lazy view, and each assertion reads it right away.
		return Lists.transform(t.getRows().asList(), r -> t.getColumn(col).get(r));
	}

	@Test
	public void updatableTableFollowsItsUpdates() {
		ITableUpdatable t = Tables.createUpdatable(ImmutableMap.of("x", new double[] { 4, 9, 1 }, "n", new int[] { 1, 2, 3 }));
		int[] refreshed = { 0 };
		// Counts refreshes; 2 are expected at the end, from the two updates made before the lock.
		t.registerRefreshListener(() -> refreshed[0]++);
		// The same three x values, plus two more rows and a new column s.
		t.provideUpdate(Optional.of(ImmutableMap.of("x", new double[] { 4, 9, 1, 5, 6 }, "n", new int[] { 1, 2, 3, 4, 5 }, "s",
				new String[] { "a", "b", "c", "d", "e" })));
		assertEquals(ImmutableList.of(4.0, 9.0, 1.0, 5.0, 6.0), values(t, "x"));
		assertEquals(ImmutableList.of("x", "n", "s"), Lists.transform(t.getColumns(), IColumn::getName));

		List<Integer> removed = Lists.newArrayList();
		// Only two rows remain, so rows 3 to 5 go to the removal callback; n turns from int to
		// String, and s, left out, is dropped.
		t.provideUpdate(Optional.of(ImmutableMap.of("x", new double[] { 7, 8 }, "n", new String[] { "p", "q" })),
				rows -> rows.forEach(r -> removed.add(r.getRowNumber())), rows -> {});
		assertEquals(ImmutableList.of(3, 4, 5), removed);
		assertEquals(ImmutableList.of(7.0, 8.0), values(t, "x"));
		assertEquals(ImmutableList.of("p", "q"), values(t, "n"));
		assertEquals(ImmutableList.of("x", "n"), Lists.transform(t.getColumns(), IColumn::getName));
		// Min and max are recomputed from the new values 7 and 8.
		assertEquals(7.0, t.getColumn("x").getMin());
		assertEquals(8.0, t.getColumn("x").getMax());

		t.setLocked(true);
		// While the table is locked, the update is ignored.
		t.provideUpdate(Optional.of(ImmutableMap.of("x", new double[] { 1 })));
		assertEquals(ImmutableList.of(7.0, 8.0), values(t, "x"));
		assertEquals(2, refreshed[0]);
	}

	@Test
	public void reloadableTableFollowsItsUpdates() {
		ITableReloadable t = Tables.createReloadable(ImmutableMap.of("x", new double[] { 1, 2, 3, 4, 5 }, "n", new int[] { 1, 2, 3, 4, 5 }));
		// Each column comes as a map holding its data and, optionally, a description under
		// metadata.
		t.provideUpdate(ImmutableMap.of("x", ImmutableMap.of("data", new double[] { 5, 6, 9 }, "metadata", "desc"), "n",
				ImmutableMap.of("data", new String[] { "a", "b", "c" })));
		assertEquals(ImmutableList.of(5.0, 6.0, 9.0), values(t, "x"));
		assertEquals(ImmutableList.of("a", "b", "c"), values(t, "n"));
		assertEquals(Optional.of("desc"), t.getColumn("x").getDescription());
		assertEquals(9.0, t.getColumn("x").getMax());
	}

	@Test
	public void updatableTableTakesAnEmptyColumn() {
		ITableUpdatable t = Tables.createUpdatable(ImmutableMap.of("x", new double[] { 1, 2 }));
		// A zero-length array still adds column e, with null in both rows.
		t.provideUpdate(Optional.of(ImmutableMap.of("x", new double[] { 3, 4 }, "e", new double[0])));
		assertEquals(ImmutableList.of(3.0, 4.0), values(t, "x"));
		assertEquals(Arrays.asList(null, null), values(t, "e"));
	}
}
