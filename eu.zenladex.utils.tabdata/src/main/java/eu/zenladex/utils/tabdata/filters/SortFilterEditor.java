/*
 * Builds an SWT editor for a SortFilter: a vertically scrolling list holding one panel per
 * criterion, followed by an Add button. Each panel edits its ColSorting in place through a column
 * combo, ascending and descending radio buttons and a Delete button. After every change the panel
 * calls reset on the filter, so the cached comparator and column set are rebuilt on their next
 * use. The scrolled content is resized to the scroll's width when the scroll is resized and when
 * panels are added or removed.
 */
package eu.zenladex.utils.tabdata.filters;

import eu.zenladex.gui.utils.IEditable;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.tabdata.IColumn;
import eu.zenladex.utils.tabdata.IView;
import eu.zenladex.utils.tabdata.filters.SortFilter.ColSorting;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class SortFilterEditor implements IEditable {

	private final SortFilter predicate;

	public SortFilterEditor(SortFilter filter) {
		this.predicate = filter;
	}

	@Override
	public Composite createEditor(final Composite parent) {
		// The ScrolledComposite is not set to expand its content, so the root's size is set by
		// hand here and after each add or delete.
		final ScrolledComposite scroll = new ScrolledComposite(parent, SWT.V_SCROLL);
		final Composite root = new Composite(scroll, SWT.NONE);
		root.setLayout(new GridLayout(1, false));
		scroll.setContent(root);
		final ControlAdapter controlListener = new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The width follows the scroll; the height is whatever the panels need at that
				// width.
				root.setSize(root.computeSize(scroll.getBounds().width, SWT.DEFAULT));
			}
		};
		scroll.addControlListener(controlListener);
		scroll.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// Removes the resize listener when the scroll is disposed.
				scroll.removeControlListener(controlListener);
			}
		});
		for(final ColSorting s:predicate.getSorting()) {
			createComponent(root, s, predicate.getView());
		}
		Button btnAdd = new Button(root, SWT.NONE);
		btnAdd.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		btnAdd.setText("Add");
		btnAdd.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// A new criterion starts with no column and ascending, and is appended, so it has
				// the lowest priority. The reset is needed because addSorting does not clear the
				// caches. moveAbove keeps the Add button below every panel.
				final ColSorting s = new ColSorting(null, true);
				predicate.addSorting(s);
				predicate.reset();
				final Composite c = createComponent(root, s, predicate.getView());
				c.moveAbove(btnAdd);
				root.layout(true);
				root.setSize(root.computeSize(scroll.getBounds().width, SWT.DEFAULT));
			}
		});
		return scroll;
	}

	private Composite createComponent(final Composite parent, final ColSorting s, IView view) {
		final Composite c = new Composite(parent, SWT.NONE);
		c.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		c.setLayout(new GridLayout(2, false));

		ComboViewer comboViewer = new ComboViewer(c);
		Combo combo = comboViewer.getCombo();
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Shown whenever no column is chosen, the case in which the criterion has no effect on the
		// order.
		final ControlDecoration colValidation = new ControlDecoration(combo, SWT.TOP | SWT.LEFT);
		colValidation.setImage(SwtUtils.getFieldDecorationRequired().getImage());
		colValidation.hide();

		Composite grpOrder = new Composite(c, SWT.NONE);
		grpOrder.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		grpOrder.setLayout(new GridLayout(2, false));

		final Button btnAscending = new Button(grpOrder, SWT.RADIO);
		btnAscending.setText("Ascending");
		btnAscending.setSelection(s.isAscending());

		Button btnDescending = new Button(grpOrder, SWT.RADIO);
		btnDescending.setText("Descending");
		btnDescending.setSelection(!s.isAscending());

		final Button btnDelete = new Button(c, SWT.NONE);
		btnDelete.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnDelete.setText("Delete");
		Label separator = new Label(c, SWT.SEPARATOR | SWT.HORIZONTAL);
		separator.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// Only Ascending has a listener: SWT also sends a selection event to a radio button that
		// is being deselected, so picking Descending reaches this listener with getSelection
		// false.
		btnAscending.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				s.setAscending(btnAscending.getSelection());
				predicate.reset();
			}
		});
		btnDelete.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The criterion is removed from the filter before the panel is disposed; parent
				// here is the scroll's root, so it is resized the same way the Add handler resizes
				// it.
				predicate.removeSorting(s);
				predicate.reset();
				c.dispose();
				parent.layout(true);
				parent.setSize(parent.computeSize(parent.getBounds().width, SWT.DEFAULT));
			}
		});

		comboViewer.setContentProvider(ArrayContentProvider.getInstance());
		comboViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object e) {
				return ((IColumn<?>) e).getName();
			}
		});
		// Offers only columns whose kind is Comparable, so the values handed to ColSorting.compare
		// can be cast to Comparable.
		comboViewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer viewer, Object parentElement, Object e) {
				IColumn<?> col = (IColumn<?>) e;
				return Comparable.class.isAssignableFrom(col.getKind());
			}
		});
		comboViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// An empty selection clears the column and shows the required marker; otherwise
				// the first selected column is used.
				if(event.getSelection().isEmpty()) {
					s.setCol(null);
					colValidation.show();
				} else {
					s.setCol((IColumn) ((IStructuredSelection) event.getSelection()).getFirstElement());
					colValidation.hide();
				}
				predicate.reset();
			}
		});
		// The choices are the view's columns. A criterion that already has a column is
		// preselected; one without a column shows the marker at once.
		comboViewer.setInput(predicate.getView().getColumns());
		if(s.getCol() != null)
			comboViewer.setSelection(new StructuredSelection(s.getCol()), true);
		else
			colValidation.show();
		return c;
	}

}
