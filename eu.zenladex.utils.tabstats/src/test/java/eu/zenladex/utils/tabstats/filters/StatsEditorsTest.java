/*
 * Drives the SWT editors of the five statistical filters in a real shell through the UiDriver
 * helpers. Each editor comes from the filter's adapter factory and is built after the filter
 * becomes the view's only predicate, so widget edits show up in the view's rows and in the
 * filter's getters. The tests also check what an editor shows for settings made beforehand, and
 * the decorations it raises on missing or out-of-range input.
 */
package eu.zenladex.utils.tabstats.filters;

import static eu.zenladex.utils.tabdata.UiDriver.choose;
import static eu.zenladex.utils.tabdata.UiDriver.decoration;
import static eu.zenladex.utils.tabdata.UiDriver.find;
import static eu.zenladex.utils.tabdata.UiDriver.press;
import static eu.zenladex.utils.tabdata.UiDriver.spin;
import static eu.zenladex.utils.tabdata.UiDriver.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.utils.model.IValidationProvider;
import eu.zenladex.utils.model.IValidationProvider.ValidationStatus;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.ITableDynamic;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.Row;
import eu.zenladex.utils.tabdata.TableFilter;
import eu.zenladex.utils.tabdata.Tables;
import eu.zenladex.utils.tabdata.ViewUtils;

import java.util.List;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The editors of the five statistical filters on a real display.
 */
public class StatsEditorsTest {

	/**
	 * Row 4 repeats the x value of row 2.
	 */
	private final ITableDynamic table = Tables.createDynamic(ImmutableMap.of("x", new double[] { 3, 1, 2, 1 }));
	private final IView view = ViewUtils.getView(table);
	private final IColumn<?> x = table.getColumn("x");
	private Shell shell;

	@Before
	public void open() {
		// Each test gets a fresh open shell on the default display, and close disposes it together
		// with every editor built inside.
		shell = new Shell(Display.getDefault());
		shell.setLayout(new FillLayout());
		shell.open();
	}

	@After
	public void close() {
		shell.dispose();
	}

	private Composite edit(TableFilter filter, IAdapterFactory factory) {
		view.setPredicates(ImmutableList.of(filter));
		// Asks the factory for the filter's editable adapter and builds the editor in the shell.
		return factory.getAdapter(filter, IEditable.class).createEditor(shell);
	}

	private List<Integer> rows() {
		return Lists.transform(view.getRows(), Row::getRowNumber);
	}

	private static List<String> errors(IValidationProvider filter) {
		return Lists.transform(ImmutableList.copyOf(filter.validate()), ValidationStatus::getMessage);
	}

	@Test
	public void statsEditorsSetTheirFilters() throws Exception {
		// no column chosen yet: marked as required
		ConfidenceFilter confidence = new ConfidenceFilter(view);
		confidence.setConfidence(0.955);
		Composite c = edit(confidence, new ConfidenceFilterAdapterFactory());
		// The spinner shows the confidence in hundredths of a percent, so 0.955 reads 9550.
		assertEquals(9550, find(c, Spinner.class).get(0).getSelection());
		Combo column = find(c, Combo.class).get(0);
		assertTrue(decoration(column).isVisible());
		assertEquals(ImmutableList.of("The column is not set"), errors(confidence));
		choose(column, "x");
		// 9000 sets a confidence of 0.9.
		spin(find(c, Spinner.class).get(0), 9000);
		assertFalse(decoration(column).isVisible());
		assertEquals(x, confidence.getColumn());
		assertEquals(0.9, confidence.getConfidence(), 1e-9);

		// fields: seed, size, step, row to start from (1-based)
		DecimateFilter decimate = new DecimateFilter(view);
		c = edit(decimate, new DecimateFilterAdapterFactory());
		List<Text> fields = find(c, Text.class);
		fields.get(2).setText("2");
		fields.get(3).setText("2");
		// Step 2 starting at row 2 keeps rows 2 and 4.
		assertEquals(ImmutableList.of(2, 4), rows());
		fields.get(2).setText("0");
		// A step of 0 is flagged on its field with the field's lower bound.
		assertEquals("Must be greater or equals to 1", decoration(fields.get(2)).getDescriptionText());
		assertTrue(decoration(fields.get(2)).isVisible());
		fields.get(2).setText("2");
		// The first button switches the filter to random mode, where the seed field applies.
		press(find(c, Button.class).get(0));
		assertTrue(decimate.isRandom());
		fields.get(0).setText("-1");
		assertTrue(decoration(fields.get(0)).isVisible());
		assertEquals("Must be greater or equals to 0", decoration(fields.get(0)).getDescriptionText());
		// a cleared start row opens again as an empty field
		decimate = new DecimateFilter(view, false, 2, null, 1000, 100);
		// A start row of null must show as an empty field.
		assertEquals("", find(edit(decimate, new DecimateFilterAdapterFactory()), Text.class).get(3).getText());

		DuplicatedFilter duplicated = new DuplicatedFilter(view);
		Table columns = find(edit(duplicated, new DuplicatedFilterAdapterFactory()), Table.class).get(0);
		tick(columns, "x");
		// Ticking x drops row 4, whose x repeats row 2. Unticking then leaves the list empty.
		assertEquals(ImmutableList.of(1, 2, 3), rows());
		tick(columns, "x");
		assertEquals(ImmutableList.of("The columns list is empty"), errors(duplicated));

		ParetoFilter pareto = new ParetoFilter(view);
		columns = find(edit(pareto, new ParetoFilterAdapterFactory()), Table.class).get(0);
		tick(columns, "x");
		// A newly ticked column defaults to maximise, so only row 1, with the largest x of 3,
		// remains.
		assertArrayEquals(new Boolean[] { true }, pareto.getMaximise());
		assertEquals(ImmutableList.of(1), rows());
		tick(columns, "x");
		assertEquals(ImmutableList.of("The columns list is empty"), errors(pareto));

		PercentileFilter percentile = new PercentileFilter(view);
		percentile.setAscending(false);
		percentile.setPercentile(0.57);
		c = edit(percentile, new PercentileFilterAdapterFactory());
		Button ascending = find(c, Button.class).get(0);
		assertEquals("Ascending", ascending.getText());
		// The editor opens with the settings made beforehand: Ascending is unticked and 0.57 shows
		// as 5700.
		assertFalse(ascending.getSelection());
		assertEquals(5700, find(c, Spinner.class).get(0).getSelection());
		column = find(c, Combo.class).get(0);
		// No column is chosen yet, so the combo carries the required-field decoration.
		assertTrue(decoration(column).isVisible());
		choose(column, "x");
		spin(find(c, Spinner.class).get(0), 5000);
		assertEquals(x, percentile.getColumn());
		assertEquals(0.5, percentile.getPercentile(), 0);
	}
}
