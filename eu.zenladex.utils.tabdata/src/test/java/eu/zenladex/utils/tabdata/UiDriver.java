package eu.zenladex.utils.tabdata;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Drives SWT widgets in tests as a person would: each action changes the widget and sends the event
 * the platform sends for it.
 */
public class UiDriver {

	/** The controls of the given type under <code>root</code>, in creation order. */
	public static <T extends Control> List<T> find(Composite root, Class<T> type) {
		List<T> found = Lists.newArrayList();
		// Depth first: each control is followed by its own descendants, and a matching Composite
		// is both returned and searched.
		for (Control c : root.getChildren()) {
			if (type.isInstance(c))
				found.add(type.cast(c));
			if (c instanceof Composite)
				found.addAll(find((Composite) c, type));
		}
		return found;
	}

	/** The button labelled <code>text</code> under <code>root</code>. */
	public static Button button(Composite root, String text) {
		// With no such button this throws NoSuchElementException. With several, the first in
		// find's order wins.
		return find(root, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	/** Presses a push button, or toggles a check box. */
	public static void press(Button b) {
		// The check box changes before the event is sent, so listeners read the new state. Other
		// styles only get the event.
		if ((b.getStyle() & SWT.CHECK) != 0)
			b.setSelection(!b.getSelection());
		b.notifyListeners(SWT.Selection, new Event());
	}

	/** Picks the item labelled <code>item</code> in the combo. */
	public static void choose(Combo c, String item) {
		c.select(c.indexOf(item));
		c.notifyListeners(SWT.Selection, new Event());
	}

	/** Sets the spinner to <code>value</code>. */
	public static void spin(Spinner s, int value) {
		s.setSelection(value);
		s.notifyListeners(SWT.Selection, new Event());
	}

	/** Ticks or unticks the check box of the row labelled <code>row</code>. */
	public static void tick(Table t, String row) {
		for (TableItem item : t.getItems()) {
			if (row.equals(item.getText())) {
				// Every row with this label in its first column is toggled, each with its own
				// event.
				item.setChecked(!item.getChecked());
				Event e = new Event();
				// detail and item match what a click on the check box reports, so listeners can
				// tell it from a row selection.
				e.detail = SWT.CHECK;
				e.item = item;
				t.notifyListeners(SWT.Selection, e);
			}
		}
	}

	/**
	 * The decoration shown beside <code>c</code>: found through the focus listener it adds to the
	 * control, since an editor keeps its decorations to itself.
	 */
	public static ControlDecoration decoration(Control c) throws ReflectiveOperationException {
		// Returns the first decoration found, or null when the control has none. this$0 is the
		// field by which the listener, an inner class of ControlDecoration, holds its decoration.
		for (FocusListener l : c.getTypedListeners(SWT.FocusIn, FocusListener.class).toList()) {
			if (l.getClass().getEnclosingClass() == ControlDecoration.class) {
				Field owner = l.getClass().getDeclaredField("this$0");
				owner.setAccessible(true);
				return (ControlDecoration) owner.get(l);
			}
		}
		return null;
	}
}
