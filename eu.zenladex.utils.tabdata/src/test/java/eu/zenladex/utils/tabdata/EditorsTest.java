/*
 * Drives the filter editors, the expression dialog and two algorithm property pages through
 * UiDriver on a live SWT display, checking after each action the filter's state and the row
 * numbers the view still shows. Each test gets a fresh shell and a view of a three-row table with
 * x = 3, 1, 2 and y = 1, NaN, 2. close disposes the shell together with the editors built on it.
 * In the dialog test, pressing Edit is expected to return only once the dialog closes, so its
 * steps are queued with asyncExec beforehand and their results are checked afterwards.
 */
package eu.zenladex.utils.tabdata;

import static eu.zenladex.utils.tabdata.UiDriver.button;
import static eu.zenladex.utils.tabdata.UiDriver.choose;
import static eu.zenladex.utils.tabdata.UiDriver.decoration;
import static eu.zenladex.utils.tabdata.UiDriver.find;
import static eu.zenladex.utils.tabdata.UiDriver.press;
import static eu.zenladex.utils.tabdata.UiDriver.spin;
import static eu.zenladex.utils.tabdata.UiDriver.tick;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import eu.zenladex.gui.commons.CommonWizardPage;
import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.utils.tabdata.derived.cluster.algorithms.DBSCANClusterAlgorithm.DBSCANClusterAlgorithmProperties;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.MovAverageRegressionAlgorithm;
import eu.zenladex.utils.tabdata.derived.regression.algorithms.MovAverageRegressionAlgorithm.MovAverageRegressionAlgorithmProperties;
import eu.zenladex.utils.tabdata.filters.ExpressionFilter;
import eu.zenladex.utils.tabdata.filters.ExpressionFilterAdapterFactory;
import eu.zenladex.utils.tabdata.filters.InvalidFilter;
import eu.zenladex.utils.tabdata.filters.InvalidFilterAdapterFactory;
import eu.zenladex.utils.tabdata.filters.RangeFilter;
import eu.zenladex.utils.tabdata.filters.RangeFilterAdapterFactory;
import eu.zenladex.utils.tabdata.filters.SortFilter;
import eu.zenladex.utils.tabdata.filters.SortFilterAdapterFactory;

import java.util.Arrays;
import java.util.List;
import java.util.function.BiConsumer;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The filter editors, the expression editor dialog and the cluster and regression property
 * areas, on a real display.
 */
public class EditorsTest {

	private Display display;
	private Shell shell;
	private IView view;

	@Before
	public void open() {
		display = Display.getDefault();
		shell = new Shell(display);
		shell.setLayout(new FillLayout());
		shell.open();
		view = ViewUtils.getView(Tables.createDynamic(ImmutableMap.of("x", new double[] { 3, 1, 2 }, "y", new double[] { 1, Double.NaN, 2 })));
	}

	@After
	public void close() {
		shell.dispose();
	}

	/**
	 * Row numbers are those of the table, so they show which source rows the view keeps and in
	 * what order.
	 */
	private List<Integer> rows() {
		return Lists.transform(view.getRows(), Row::getRowNumber);
	}

	private Composite edit(TableFilter filter, IAdapterFactory factory) {
		// The view holds just this one filter, so rows() shows its effect alone.
		view.setPredicates(ImmutableList.of(filter));
		return factory.getAdapter(filter, IEditable.class).createEditor(shell);
	}

	@Test
	public void filterEditorsSetTheirFilters() throws Exception {
		RangeFilter range = new RangeFilter(view);
		Composite c = edit(range, new RangeFilterAdapterFactory());
		choose(find(c, Combo.class).get(0), "x");
		Text min = find(c, Text.class).get(0);
		min.setText("2");
		assertEquals(2.0, range.getMin());
		// A minimum of 2 on x = 3, 1, 2 keeps rows 1 and 3.
		assertEquals(ImmutableList.of(1, 3), rows());
		// Text that is not a number shows the field's decoration and keeps the last valid minimum.
		min.setText("abc");
		assertTrue(decoration(min).isVisible());
		assertEquals(2.0, range.getMin());

		// a new criterion has no column yet; choosing one, then the direction, re-sorts the view
		SortFilter sort = new SortFilter(view);
		c = edit(sort, new SortFilterAdapterFactory());
		press(button(c, "Add"));
		// Without a column the criterion depends on nothing, and the rows keep table order.
		assertEquals(ImmutableSet.of(), sort.dependsOn());
		assertEquals(ImmutableList.of(1, 2, 3), rows());
		choose(find(c, Combo.class).get(0), "x");
		// Ascending on x gives rows 2, 3, 1.
		assertEquals(ImmutableList.of(2, 3, 1), rows());
		Button ascending = button(c, "Ascending");
		Button descending = button(c, "Descending");
		// press only toggles check boxes, so the radio selection is flipped by hand; both buttons
		// then get a Selection event, as a click on a radio group sends.
		ascending.setSelection(false);
		descending.setSelection(true);
		press(ascending);
		press(descending);
		// Descending on x gives rows 1, 3, 2.
		assertEquals(ImmutableList.of(1, 3, 2), rows());

		InvalidFilter invalid = new InvalidFilter(view);
		c = edit(invalid, new InvalidFilterAdapterFactory());
		tick(find(c, Table.class).get(0), "y");
		assertArrayEquals(new IColumn<?>[] { view.getTable().getColumn("y") }, invalid.getColumns());
		// Ticking y drops row 2, whose y is NaN.
		assertEquals(ImmutableList.of(1, 3), rows());
	}

	@Test
	public void expressionEditorDialog() {
		ExpressionFilter filter = new ExpressionFilter(view);
		Composite c = edit(filter, new ExpressionFilterAdapterFactory());
		// The second text field holds the minimum; the first shows the expression.
		find(c, Text.class).get(1).setText("4");
		assertEquals(4.0, filter.getMin(), 0);

		// what the dialog showed, read while it is open and checked once it is closed
		List<Object> seen = Lists.newArrayList();
		Menu[] columnMenu = new Menu[1];
		display.addFilter(SWT.Show, e -> {
			if (e.widget instanceof Menu)
				columnMenu[0] = (Menu) e.widget;
		});
		display.asyncExec(() -> {
			// The dialog is the visible shell other than the test's own.
			Shell dialog = Arrays.stream(display.getShells()).filter(s -> s.isVisible() && s != shell).findFirst().get();
			// a step that fails leaves the dialog open: it is closed after a while rather than hang
			display.timerExec(20000, () -> dialog.dispose());
			StyledText text = find(dialog, StyledText.class).get(0);
			Button ok = button(dialog, "OK");
			// Before any typing, OK is disabled and the message reports the empty expression.
			seen.add(ok.getEnabled());
			seen.add(message(dialog));
			// "1:2" reports the ")" of "x*)"; "1:3" points past the end of "x*(": its last character is underlined
			text.setText("x*)");
			StyleRange underline = text.getStyleRangeAtOffset(2);
			// Only offset 2 may be underlined; offset 1 must carry no style.
			seen.add(underline != null && underline.underline && text.getStyleRangeAtOffset(1) == null);
			text.setText("x*(");
			underline = text.getStyleRangeAtOffset(2);
			seen.add(underline != null && underline.underline);
			seen.add(message(dialog));
			// CANC is expected to clear the text, disabling OK again and bringing back the
			// empty-expression message.
			press(button(dialog, "CANC"));
			seen.add(ok.getEnabled());
			seen.add(message(dialog));
			// the columns are listed in the drop-down of the "Cols" tool item
			Event arrow = new Event();
			// detail ARROW marks a click on the drop-down arrow of a tool item rather than on the
			// item itself.
			arrow.detail = SWT.ARROW;
			find(dialog, ToolBar.class).get(0).getItem(0).notifyListeners(SWT.Selection, arrow);
			// A further asyncExec reads the menu after the drop-down handling has run.
			display.asyncExec(() -> {
				List<String> names = Lists.newArrayList();
				for (MenuItem item : columnMenu[0].getItems())
					names.add(item.getText());
				seen.add(names);
				// Choosing x and pressing * and 2 build the text x*2, which enables OK.
				columnMenu[0].getItem(0).notifyListeners(SWT.Selection, new Event());
				columnMenu[0].setVisible(false);
				press(button(dialog, "*"));
				press(button(dialog, "2"));
				seen.add(text.getText());
				seen.add(ok.getEnabled());
				// OK closes the dialog, letting the press on Edit return.
				press(ok);
			});
		});
		press(button(c, "Edit"));

		// The entries follow the order of the seen.add calls above.
		assertEquals(ImmutableList.of(false, "Empty expression is not allowed", true, true, "Syntax Error", false, "Empty expression is not allowed",
				ImmutableList.of("x", "y"), "x*2", true), seen);
		assertEquals("x*2", filter.getExpression());
		assertEquals("x*2", find(c, Text.class).get(0).getText());
		// x*2 is 6, 2 and 4 for the three rows, so the minimum of 4 keeps rows 1 and 3.
		assertEquals(ImmutableList.of(1, 3), rows());
	}

	/** The message shown in the dialog's title area. */
	private static String message(Shell dialog) {
		return find(dialog, Text.class).get(0).getText().trim();
	}

	/** A wizard page whose control is an algorithm's properties area. */
	private static class AlgorithmPage extends CommonWizardPage<Object> {
		/**
		 * Fills the page's area; it is handed the page as well, whose error message and completion
		 * the test checks.
		 */
		private final BiConsumer<CommonWizardPage<?>, Composite> area;

		AlgorithmPage(BiConsumer<CommonWizardPage<?>, Composite> area) {
			super("algorithm");
			this.area = area;
		}

		@Override
		public void createControl(Composite parent) {
			Composite c = new Composite(parent, SWT.NONE);
			c.setLayout(new FillLayout());
			area.accept(this, c);
			setControl(c);
		}
	}

	/** Opens a wizard dialog on a page showing <code>area</code>. */
	private AlgorithmPage wizard(BiConsumer<CommonWizardPage<?>, Composite> area) {
		AlgorithmPage page = new AlgorithmPage(area);
		Wizard wizard = new Wizard() {
			@Override
			public boolean performFinish() {
				return true;
			}
		};
		wizard.addPage(page);
		WizardDialog dialog = new WizardDialog(shell, wizard);
		// Without blocking, open() returns at once and the test drives the page while the dialog
		// stays up.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return page;
	}

	@Test
	public void algorithmPropertyAreas() {
		DBSCANClusterAlgorithmProperties dbscan = new DBSCANClusterAlgorithmProperties();
		AlgorithmPage page = wizard(dbscan::buildPropertiesArea);
		Text epsilon = find((Composite) page.getControl(), Text.class).get(0);
		epsilon.setText("abc");
		// An epsilon that is not a number sets the page error and stops the wizard from finishing.
		assertEquals("Epsilon is not a valid number", page.getErrorMessage());
		assertFalse(page.getWizard().canFinish());
		epsilon.setText("0.5");
		// A valid value clears the error and is stored in the properties.
		assertNull(page.getErrorMessage());
		assertTrue(page.getWizard().canFinish());
		assertEquals(0.5, dbscan.getEpsilon(), 0);

		MovAverageRegressionAlgorithmProperties average = new MovAverageRegressionAlgorithmProperties();
		page = wizard(average::buildPropertiesArea);
		Spinner period = find((Composite) page.getControl(), Spinner.class).get(0);
		spin(period, 1);
		// A period of 1 is refused and leaves the page incomplete.
		assertEquals("Period must be an integer greater than one", page.getErrorMessage());
		assertFalse(page.isPageComplete());
		spin(period, 5);
		assertTrue(page.isPageComplete());
		// The accepted period 5 becomes the minimum number of samples.
		assertEquals(5, new MovAverageRegressionAlgorithm(average).getMinimumSamples(1));
	}
}
