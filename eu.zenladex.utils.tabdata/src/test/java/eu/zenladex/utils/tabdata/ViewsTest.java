/*
 * Checks how views of a dynamic table choose their columns, filter rows with predicates and narrow
 * them further with a mask. It also checks that the read-only table refuses a rename. A new view
 * starts with every table column. Predicates shape getRows, while a mask range trims only
 * getMaskedRows.
 */
package eu.zenladex.utils.tabdata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import java.util.List;

import org.junit.Test;

/**
 * Views of a table, their columns, predicates and mask, and the read-only table.
 */
public class ViewsTest {

	private static List<Integer> numbers(List<Row> rows) {
		return Lists.transform(rows, Row::getRowNumber);
	}

	@Test
	public void viewsFilterAndMaskRows() {
		ITableDynamic t = Tables.createDynamic(ImmutableMap.of("a", new int[] { 1, 2, 3, 4, 5 }, "d", new double[] { 1, 2, 3 }));
		IColumn<?> a = t.getColumn("a");
		IColumn<?> d = t.getColumn("d");
		IView v = t.addView("v");
		assertEquals(ImmutableList.of(a, d), v.getColumns());
		v.addPredicate(ViewUtils.createPredicateNotEmpty(v, d));
		// Column d holds only three values for five rows, so rows 4 and 5 are empty in d and the
		// not-empty predicate drops them.
		assertEquals(ImmutableList.of(1, 2, 3), numbers(v.getRows()));
		// With false, tailSet leaves out the first row, so the selection holds rows 2 to 5.
		// Together with not-empty, that leaves rows 2 and 3.
		v.addPredicate(ViewUtils.createPredicateRowSelection(v, t.getRows().tailSet(t.getRows().first(), false)));
		assertEquals(ImmutableList.of(2, 3), numbers(v.getMaskedRows()));

		// A minimum of 3 on a keeps only row 3 among the masked rows, while the predicates alone
		// still give rows 2 and 3.
		v.getMask().getRange(a).setMin(3);
		assertEquals(ImmutableList.of(3), numbers(v.getMaskedRows()));
		assertEquals(ImmutableList.of(2, 3), numbers(v.getRows()));

		IView w = t.addView("w");
		w.setColumns(ImmutableList.of(a));
		assertEquals(ImmutableList.of(a), w.getColumns());
		assertEquals(5, w.getMaskedRows().size());

		ITable ro = t.getReadOnlyTable();
		assertFalse(ro.renameColumn(a, "b"));
		assertEquals("a", a.getName());
		assertSame(t.getRows(), ro.getRows());
	}
}
