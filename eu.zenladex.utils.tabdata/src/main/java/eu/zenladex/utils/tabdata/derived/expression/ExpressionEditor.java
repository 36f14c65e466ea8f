package eu.zenladex.utils.tabdata.derived.expression;

import com.google.common.base.Function;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;

import eu.zenladex.gui.ImgZenlaDex;
import eu.zenladex.gui.commons.CommonTitleAreaDialog;
import eu.zenladex.gui.utils.SwtUtils;
import eu.zenladex.utils.expression.Functions;
import eu.zenladex.utils.expression.IExpressionConsumer;
import eu.zenladex.utils.tabdata.IColumn;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

/**
 * A class for creating an expression editor
 *
 * <p>This editor uses the text field {@link ExpressionEditor#expression} to compose an expression
 * over the values of some columns.</p>
 *
 */
public class ExpressionEditor extends CommonTitleAreaDialog {

	/**
	 * Two modes, standard and advanced.
	 * @see ExpressionEditor#openStandardMode(Composite)
	 * @see ExpressionEditor#openAdvancedMode(Composite)
	 */
	private static enum Mode {
		STARDARD, 
		ADVANCED
	}

	private final String title;
	private final Runnable apply;
	private final Iterable<IColumn<?>> columns;
	private final String initialExpression;
	private final IExpressionConsumer worker;
	protected StyledText expression;
	
	private Mode mode;

	/**
	 * Creates and draws the dialog box
	 * @param title The title of the dialog box
	 * @param apply The function to execute when the OK button is pressed
	 * @param columns The columns that can be added to the expression
	 * @param worker The worker with what this dialog box is associated
	 * @return If the user clicked OK button
	 */
	public static boolean openExpressionEditor(String title, Runnable apply, Iterable<IColumn<?>> columns, IExpressionConsumer worker) {
		Display display = Display.getCurrent();
		// the editor shell has no parent shell; modal, resizable, with title and close button
		Shell editor = new Shell(display, SWT.APPLICATION_MODAL | SWT.RESIZE | SWT.TITLE | SWT.CLOSE | SWT.DOUBLE_BUFFERED);
		editor.setText("Expression Editor");
		editor.setImage( ImgZenlaDex.LOGO.getImage() );
		// The dialog gets this new shell as its parent, so the caller's shell is not a parent of
		// the editor.
		ExpressionEditor exp = new ExpressionEditor( editor, title, apply, columns, worker );
		exp.create();
		// OK means the apply runnable has already run from performOk; any other result, such as
		// the close button or Cancel, counts as false. The parent shell made here goes with it.
		int result = exp.open();
		editor.dispose();
		if( result==Dialog.OK )
			return true;
		else
			return false;
	}

	/**
	 * Private constructor for the Expression Editor Dialog box
	 *
	 * @see ExpressionEditor#openExpressionEditor(String, Runnable, Iterable, IExpressionConsumer)
	 * @see CommonTitleAreaDialog
	 * 
	 * @param title The title of the Dialog box
	 * @param apply The function to execute when the OK button is pressed
	 * @param columns The columns on which it is possible to apply the operation
	 */
	private ExpressionEditor(Shell parentShell, String title, Runnable apply, Iterable<IColumn<?>> columns, IExpressionConsumer worker) {
		super(parentShell);
		this.title = title;
		this.apply = apply;
		this.columns = columns;
		this.worker = worker;
		// Captured before any edit so that performCancel can restore it; the modify listener
		// writes every keystroke straight into the worker.
		this.initialExpression = worker.getExpression();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(title);
		setMessage("Select the column(s) to add to the expression from the drop-down button");

		getShell().setText("Expression Editor");

		Composite external = (Composite) super.createDialogArea(parent);

		// the element where put the two buttons
		final Composite control = new Composite(external, SWT.NONE);
		control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		GridLayout layoutControl = new GridLayout(2, false);
		layoutControl.marginWidth = 10;
		control.setLayout(layoutControl);

		final Composite internal = new Composite(external, SWT.NONE);
		internal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		internal.setLayout( new FillLayout() );

		// create the radioButtons that allow to select the mode
		final Button standardBtn = new Button(control, SWT.RADIO);
		standardBtn.setText("Standard");
		standardBtn.setSelection(true);
		final Button advancedBtn = new Button(control, SWT.RADIO);
		advancedBtn.setText("Advanced");
		advancedBtn.setSelection(false);
		
		// listener that open the standard mode
		standardBtn.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final boolean selected = standardBtn.getSelection();

				// Guards against rebuilding when the already active mode's button is reselected.
				// SWT also fires selection on the button being deselected, which the selected
				// check filters out.
				if( mode != Mode.STARDARD ){
					if( selected ){
						// The old mode's controls must be disposed before the new ones are built,
						// otherwise both layouts would stack inside the FillLayout.
						modeDispose(internal);
						openStandardMode(internal);
						// Without an explicit layout the freshly created children keep zero size
						// until the shell is resized.
						internal.layout();
						mode = Mode.STARDARD;
						// The two radios share a parent with no other radios, so this explicit
						// reset keeps the pair consistent when the selection is set by code.
						advancedBtn.setSelection(false);
					}
				}
			}} );

		// listener that open the advanced mode
		advancedBtn.addSelectionListener( new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				final boolean selected = advancedBtn.getSelection();

				if( mode != Mode.ADVANCED ){
					if( selected ){
						modeDispose(internal);
						openAdvancedMode(internal);
						internal.layout();
						mode = Mode.ADVANCED;
						standardBtn.setSelection(false);
					}
				}

			}
		} );

		// set the standard editor as default
		mode = Mode.STARDARD;
		openStandardMode(internal);
		return external;
	}

	/**
	 * Creates the layout of the standard mode, 
	 * that is a {@link ExpressionEditor} adapted to the situations with 
	 * a regular mathematical expression
	 * 
	 * @param parent the {@link Composite} inside of the external {@link Control} 
	 * @see #createDialogArea(Composite)
	 */
	private void openStandardMode(Composite parent){
		// area straightforward
		final Composite area = new Composite(parent, SWT.NONE);
		area.setLayout( new GridLayout(3, false) );

		// area for text box
		final Composite expressionArea = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		expressionArea.setLayout(layout);
		expressionArea.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1) );
		// Each mode creates a new StyledText and replaces the field, so any reference to the
		// previous one points at a disposed widget after a switch.
		expression = new StyledText(expressionArea, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		GridData expressionLayout = new GridData(SWT.FILL, SWT.FILL, true, true);
		expressionLayout.minimumHeight =  45;
		expression.setLayoutData(expressionLayout);
		// Must run after the field is assigned, because it reads and listens to expression.
		initExpressionText();

		// area for variables shortcuts
		final Composite variableArea = new Composite( area, SWT.NONE );
		variableArea.setLayoutData( new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1) );
		initVariableArea(variableArea);

		// area for core digits and shorthand
		final Composite commonTopArea = new Composite( area, SWT.NONE );
		commonTopArea.setLayoutData( new GridData(SWT.RIGHT, SWT.BOTTOM, false, true, 1, 1));
		initCommonTopArea(commonTopArea);

		// area for functions
		final Composite functionArea = new Composite( area, SWT.NONE );
		functionArea.setLayoutData( new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2) );
		initFunctionArea(functionArea);

		// area for the rest of the keypad
		final Composite commonCenterArea = new Composite( area, SWT.NONE );
		commonCenterArea.setLayoutData( new GridData(SWT.RIGHT, SWT.FILL, false, false, 2, 1) );
		initCommonCenterArea(commonCenterArea);
	}

	/**
	 * Creates the layout of the advanced mode, 
	 * that is a {@link ExpressionEditor} adapted to the situations with 
	 * a mathematical expression with variables defined on the fly
	 * 
	 * @param parent the{@link Composite} inside of the external {@link Control} 
	 * @see #createDialogArea(Composite)
	 */
	private void openAdvancedMode(Composite parent){
		// area straightforward
		final Composite area = new Composite(parent, SWT.NONE);
		area.setLayout( new GridLayout(2, false) );
		
		// area for text box
		final Composite expressionArea = new Composite(area, SWT.NONE);
		GridLayout layout = new GridLayout(3, true);
		layout.marginHeight = 0;
		expressionArea.setLayout(layout);
		expressionArea.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1) );
		// Without SWT.MULTI this text field accepts a single line, unlike the standard mode field.
		expression = new StyledText(expressionArea, SWT.BORDER | SWT.WRAP | SWT.V_SCROLL);
		expression.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1) );
		initExpressionText();
		// small area for help while writing advanced syntax
		final StyledText help = new StyledText(expressionArea, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER );
		help.setBackground( help.getDisplay().getSystemColor(SWT.COLOR_WHITE) );
		help.setLayoutData( new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1) );
		// The italic ranges in initHelpText are fixed offsets into its literal text, so editing
		// that text means recounting them.
		initHelpText(help);

		// area for variables shortcuts
		final Composite variableArea = new Composite( area, SWT.NONE );
		variableArea.setLayoutData( new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1) );
		initVariableArea(variableArea);

		// area for the equal symbol and the clear button
		final Composite advancedBottomArea = new Composite( area, SWT.NONE );
		GridData layoutData = new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1);
		layoutData.horizontalIndent = 8;
		advancedBottomArea.setLayoutData( layoutData );
		initAdvancedBottomArea(advancedBottomArea);
	}

	/**
	 * Method to dispose every {@link Control} inside of a {@link Composite}
	 * 
	 * @param parent The {@link Composite} containing the {@link Control}s
	 */
	private static void modeDispose( Composite parent ){
		for( Control control : parent.getChildren() )
			control.dispose();
	}

	/**
	 * Initializes the {@link StyledText} used for the expression
	 */
	private void initExpressionText() {
		expression.addModifyListener( new ModifyListener() {

			/**
			 * Method for {@link ModifyListener}
			 *
			 * @param event The {@link ModifyEvent} that happened
			 */
			@Override
			public void modifyText(ModifyEvent event) {
				// when the text of the expression is changed
				try {
					// Every edit is pushed to the worker and reparsed immediately; the worker's
					// updateWorker call reports any parse problem through obtainError.
					worker.setExpression(expression.getText());
					String error = Strings.emptyToNull(worker.obtainError());
					// Clears the underline from the previous error before a new one may be set.
					expression.setStyleRange(null);
					if( error == null ){
						setErrorMessage(null);
						setPageComplete(true);
					}else{
						try {
							// errors starting with "line:column" are underlined at that position
							String start = error.substring(0, error.indexOf(" "));
							if (start.matches("[0-9]+:[0-9]+")) {
								String[] coord = start.split(":");
								// Lines in the message count from 1, StyledText lines and columns
								// from 0. For example "2:5 ..." on a text whose second line starts
								// at offset 10 gives pos 15, and the underline covers offset 15.
								int line = Integer.parseInt(coord[0]) - 1;
								int column = Integer.parseInt(coord[1]);
								// Throws for a line past the end of the text, which also falls
								// back to the plain message.
								int offset = expression.getOffsetAtLine(line);
								int pos = offset + column;
								// One character is underlined; a position past the end of the text
								// (end of input) underlines its last character.
								expression.setStyleRange(getErrorStyle(Math.min(pos, expression.getCharCount() - 1), 1));
								setErrorMessage("Syntax Error");
							} else {
								setErrorMessage(error);
							}
						} catch (Exception e) {
							setErrorMessage(error);
						}
						setPageComplete(false);
					}
				} catch ( Exception e ) {
					setErrorMessage(e.getMessage());
					setPageComplete(false);
				} finally {
					// Runs last, so it overrides any message set above; an empty text is never
					// accepted even when the worker reports no error.
					if( Strings.isNullOrEmpty(expression.getText()) ){
						setErrorMessage("Empty expression is not allowed");
						setPageComplete(false);
					}
					// TODO try to set cursor to proper offset
					expression.setFocus();
				}
			}		
		});
		// The text is reloaded from the worker, so an expression typed in the other mode survives
		// the switch. setText fires the modify listener, which validates the initial value at
		// once.
		expression.setText( Strings.nullToEmpty(worker.getExpression()) );
	}

	/**
	 * Method to initialize the StyledText {@code area} 
	 * that appears on the top of the advanced mode
	 * of the Expression Editor 
	 * 
	 * @param area the StyledText Control where to write 
	 */
	private static void initHelpText(StyledText area){
		area.setText(
				"Simplify the expression by defining one or more temporary "
				+ "variables using the syntax:\n"
				+ "\t\tVAR = EXPR ; \n" 
				+ "\n"
				+ "e.g.\ttmpl = (col1 + col2)/2;\n"
				+ "\t\tsqrt(tmpl)"
				);
		area.setStyleRanges(
				new StyleRange[] {
						// Emphasize to the given word
						new StyleRange( 88, 11, area.getForeground(), area.getBackground(), SWT.ITALIC),
						// Emphasize to the given word
						new StyleRange( 108, 4, area.getForeground(), area.getBackground(), SWT.ITALIC),
						new StyleRange( 139, 4, area.getForeground(), area.getBackground(), SWT.ITALIC)
				}
				);
	}

	/**
	 * Retrieves the style to get where a parsing error occurred
	 *
	 * @param startOffset The error start offset
	 * @param length The length of the wrong expression block
	 * @return the StyleRange associated to the problem
	 */
	private static StyleRange getErrorStyle(int startOffset, int length) {
		StyleRange styleRange = new StyleRange();
		styleRange.start = startOffset;
		styleRange.length = length;
		styleRange.underline = true;
		styleRange.underlineStyle = SWT.UNDERLINE_ERROR;
		styleRange.underlineColor = SwtUtils.getDisplay().getSystemColor(SWT.COLOR_RED);
		return styleRange;
	}

	/**
	 * Initializes the drop-down tool item used to select the columns to add to the expression
	 */	
	private void initVariableArea(final Composite variableArea) {
		GridLayout layout = new GridLayout();
		layout.marginLeft = 0;
		// Negative margins pull the toolbar tighter against its neighbours than the default grid
		// spacing allows.
		layout.marginRight = -5;
		layout.marginTop = -5;
		layout.marginBottom = -5;
		variableArea.setLayout(layout);
		ToolBar toolbar = new ToolBar(variableArea, SWT.NONE);
		toolbar.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		DropdownToolItem toolItem = new DropdownToolItem(toolbar) {

			/**
			 * Creates the Drop-Down Menu and fill it with the available {@link IColumn}s
			 *
			 * @see DropdownToolItem#createDropDownMenu(Menu)
			 */
			@Override
			protected void createDropDownMenu(Menu dropdownMenu) {
				// The menu is filled once, when the tool item is created, so the column list is
				// fixed for the life of this mode's widgets.
				for (final IColumn<?> column : columns) {
					final MenuItem varItem = new MenuItem(dropdownMenu, SWT.PUSH);
					varItem.setText(column.getName());
					varItem.addSelectionListener( new SelectionAdapter() {

						/**
						 * Method for {@link SelectionAdapter}
						 *
						 * @param e The {@link SelectionEvent} that happened with a button
						 */
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Column names are inserted as written, so they must match the names
							// the worker resolves with getColumn.
							addText(column.getName(), false);
						}
					} );
				}
			}
		};
		toolItem.setText("Cols");
		toolItem.setEnabled(true);
	}

	/**
	 * Initializes the area containing the brackets and CANC buttons
	 *
	 * @param keypad The keypad where to put the buttons
	 * @see #buildPad(Composite, Iterable, int, boolean)
	 */
	private void initCommonTopArea(Composite keypad) {
		final GridLayout layout = new GridLayout(3, false);
		keypad.setLayout(layout);

		final List<String> keys = ImmutableList.of("(", ")", "CANC");
		buildPad( keypad, keys, SWT.BOTTOM, false );
	}

	/**
	 * Initializes the keypad for the numbers and the common operators
	 *
	 * @param keypad The keypad where to put the buttons
	 * @see #buildPad(Composite, Iterable, int, boolean)
	 */
	private void initCommonCenterArea( final Composite keypad ){
		GridLayout layout = new GridLayout( 4, false );
		layout.marginTop = -5;
		keypad.setLayout(layout);

		final List<String> keys = ImmutableList.of(
						"7", "8", "9", "+",
						"4", "5", "6", "-",
						"1", "2", "3", "*",
						"0", ".", "^", "/");

		buildPad(keypad, keys, SWT.CENTER, false);
	}

	/**
	 * Initializes the area for the equal symbol and the CANC button in the advanced mode
	 *
	 * @param keypad The keypad where to put the buttons
	 */
	private void initAdvancedBottomArea(Composite keypad) {
		keypad.setLayout(new GridLayout(4, false));

		final List<String> keys = ImmutableList.of(
						"=", "CANC");

		buildPad( keypad, keys, SWT.BOTTOM, false );
	}

	/**
	 * Initializes the tabs with the function buttons
	 *
	 * @param functionArea The widget where to put the tabs
	 */
	private void initFunctionArea(final Composite functionArea) {
		GridLayout layoutArea = new GridLayout( );
		functionArea.setLayout(layoutArea);
		final TabFolder folder = new TabFolder(functionArea, SWT.NONE);
		GridData layoutData = new GridData( SWT.FILL, SWT.FILL, true, true, 1, 1 );
		folder.setLayoutData( layoutData );

		final TabItem baseTab = new TabItem( folder, SWT.NONE );
		baseTab.setText( "Base" );
		final Composite basePad = new Composite( folder, SWT.NONE );
		final GridLayout baseLayout = new GridLayout( 4, false );
		baseLayout.marginTop = 2;
		basePad.setLayout( baseLayout );
		Iterable<String> baseKeys = Iterables.transform(Functions.BASE, new Function<eu.zenladex.utils.expression.Function, String>() {
			@Override
			public String apply(eu.zenladex.utils.expression.Function fnc) {
				return fnc.getName();
			}
		});
		buildPad( basePad, baseKeys, SWT.CENTER, true );
		baseTab.setControl( basePad );

		final TabItem trigonometricTab = new TabItem( folder, SWT.NONE );
		trigonometricTab.setText( "Trigonometric" );
		final Composite trigonometricPad = new Composite( folder, SWT.NONE );
		final GridLayout trigonometricLayout = new GridLayout( 4, false );
		trigonometricLayout.marginTop = 2;
		trigonometricPad.setLayout( trigonometricLayout );
		final Iterable<String> trigonometricKeys = Iterables.transform(Functions.TRIGONOMETRIC, new Function<eu.zenladex.utils.expression.Function, String>() {
			@Override
			public String apply(eu.zenladex.utils.expression.Function fnc) {
				return fnc.getName();
			}
		});
		buildPad( trigonometricPad, trigonometricKeys, SWT.CENTER, true );
		trigonometricTab.setControl( trigonometricPad );

		final TabItem exponentialTab = new TabItem( folder, SWT.NONE );
		exponentialTab.setText( "Exponential" );
		final Composite exponentialPad = new Composite( folder, SWT.NONE );
		final GridLayout exponentialLayout = new GridLayout( 4, false );
		exponentialLayout.marginTop = 2;
		exponentialPad.setLayout( exponentialLayout );
		final Iterable<String> exponentialKeys = Iterables.transform(Functions.EXPONENTIAL, new Function<eu.zenladex.utils.expression.Function, String>() {
			@Override
			public String apply(eu.zenladex.utils.expression.Function fnc) {
				return fnc.getName();
			}
		});
		buildPad( exponentialPad, exponentialKeys, SWT.CENTER, true );
		exponentialTab.setControl( exponentialPad );
	}

	/**
	 * Builds a pad of buttons inside of the {@code keypad} {@link Composite}
	 * 
	 * @param keypad the {@link Composite} where to put the buttons
	 * @param keys the values of the buttons' labels and actions
	 * @param verticalAlign alignment of the buttons inside of the grid
	 * @param isFunction whether the buttons insert function calls
	 */
	private void buildPad(final Composite keypad, 
			final Iterable<String> keys, 
			int verticalAlign, 
			final boolean isFunction){
		
		// A single GridData is shared by every button in this pad; changing it for one button
		// changes it for all.
		final GridData buttonLayout = new GridData(SWT.CENTER, verticalAlign);
		buttonLayout.horizontalIndent = 0;
		buttonLayout.widthHint = 77;
		buttonLayout.heightHint = 22;
		SelectionAdapter btnListener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String txt = (String) e.widget.getData();
				addText(txt, isFunction);
			}
		};		
		
		// Clearing fires the modify listener, which then reports the empty expression.
		SelectionAdapter btnClear = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				expression.setText("");
			}
		};
		
		for ( String key : keys ){
			Button btn = new Button(keypad, SWT.NONE);
			btn.setLayoutData(buttonLayout);
			btn.setText(key);
			// Function keys carry "()" in their data but show only the name on the button, so
			// "sqrt" inserts "sqrt()".
			btn.setData(key + (isFunction ? "()" : ""));
			
			// "CANC" is matched by its label, so a function or key with that name would clear
			// instead of insert.
			if( key.equals("CANC") )
				btn.addSelectionListener( btnClear );
			else
				btn.addSelectionListener(btnListener);
		}
	}

	/**
	 * Method to add a text on the {@link ExpressionEditor#expression} text box
	 *
	 * @param txt The text to put in the {@link ExpressionEditor#expression} text box
	 */
	private void addText(String txt, boolean isFunction) {
		// Put text where the cursor is, no need to select the position
		expression.insert(txt);
		// Brings cursor after the text, or inside the brackets for functions
		int offset = !isFunction ? 
			expression.getCaretOffset() + txt.length() : 
				expression.getCaretOffset() + txt.length() -1;
		// insert leaves the caret where it was, so the inserted length is added. For a function
		// the caret lands one character back, between the brackets: inserting "sqrt()" at offset 3
		// puts it at 8.
		expression.setCaretOffset( offset );
		expression.redraw();
	}
	
	@Override
	protected void performCancel() {
		try {
			// Restores the expression held when the dialog opened, undoing the live edits; any
			// failure while restoring is ignored so that cancel always completes.
			worker.setExpression(initialExpression);
		} catch (Exception e) {
		}
	}

	@Override
	protected void performOk() {
		apply.run();
	}

	/**
	 * Builds the drop-down button that allows to choose among the columns.
	 */
	private abstract class DropdownToolItem {
		/** the button {@link ToolItem} */
		private final ToolItem dropdownItem;
		/** the menu where to select different column */
		private final Menu dropdownMenu;
		
		/**
		 * Creates the button
		 * @param toolbar the {@link ToolBar} that contains the button
		 */
		DropdownToolItem(ToolBar toolbar) {
			dropdownItem = new ToolItem(toolbar, SWT.DROP_DOWN | SWT.BORDER);
			dropdownItem.addSelectionListener( new SelectionAdapter() {

				/**
				 * Method for {@link SelectionAdapter}
				 *
				 * @param event The {@link SelectionEvent} that happened with a button
				 */
				@Override
				public void widgetSelected(SelectionEvent event) {
					// Only a click on the arrow opens the menu; a click on the button body does
					// nothing.
					if (event.detail == SWT.ARROW) {
						ToolItem item = (ToolItem) event.widget;
						Rectangle rect = item.getBounds();
						Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
						// Places the menu directly under the tool item, in display coordinates.
						dropdownMenu.setLocation(pt.x, pt.y + rect.height);
						dropdownMenu.setVisible(true);
					}
				}
			} );

			// The menu belongs to the shell, not the toolbar, so disposing this mode's widgets
			// does not dispose it.
			dropdownMenu = new Menu( dropdownItem.getParent().getShell() );
			// Called from the constructor, so overrides must not rely on fields of the subclass
			// being initialised.
			createDropDownMenu(dropdownMenu);
		}

		/**
		 * Fills the drop-down menu with its items
		 * @param dropdownMenu the menu to fill
		 */
		protected abstract void createDropDownMenu(Menu dropdownMenu);

		/**
		 * Method to set the text of the Button (internal field dropdownItem)
		 * @param text The text to write in the button
		 */
		void setText(String text) {
			dropdownItem.setText(text);
		}

		/**
		 * Method to enable/disable the button
		 * @param enabled enable(true)/disable(false)
		 */
		void setEnabled(boolean enabled) {
			dropdownItem.setEnabled(enabled);
		}
	}

}
