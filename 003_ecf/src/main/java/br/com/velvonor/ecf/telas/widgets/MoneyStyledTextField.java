/*
 * A right-aligned StyledText version of the money field. It filters keys to digits and editing
 * keys and reformats the full text after each key release with its VelvonorDecimalFormat. It fills
 * an empty field with "0,00" on focus loss and selects all content on focus or click. The traverse
 * handler lets Enter, Tab and Shift+Tab act as traversals.
 */
package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VelvonorDecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.widgets.Composite;

public class MoneyStyledTextField extends StyledText implements KeyListener, FocusListener, TraverseListener, MouseListener {

	/**
	 * Is created by each constructor; a null numeroCasasDecimais picks the formatter's default
	 * places.
	 */
	private VelvonorDecimalFormat gdf;
	
	public MoneyStyledTextField(Composite parent) {
		this(parent, null);
	}

	public MoneyStyledTextField(Composite parent, Integer numeroCasasDecimais) {
		super(parent,SWT.BORDER | SWT.RIGHT);
		addKeyListener(this);
		addFocusListener(this);
		addTraverseListener(this);
		addMouseListener(this);
		gdf = numeroCasasDecimais==null ? new VelvonorDecimalFormat() : new VelvonorDecimalFormat(numeroCasasDecimais);
	}
	
	public MoneyStyledTextField(Composite parent, int style) {
		this(parent, style, null);
	}
	
	public MoneyStyledTextField(Composite parent, int style, Integer numeroCasasDecimais) {
		super(parent, SWT.RIGHT | style);
		addKeyListener(this);
		addFocusListener(this);
		addTraverseListener(this);
		addMouseListener(this);
		gdf = numeroCasasDecimais==null ? new VelvonorDecimalFormat() : new VelvonorDecimalFormat(numeroCasasDecimais);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Digits, navigation and editing keys pass; any other character, including comma and
		// minus, is blocked.
		switch (e.keyCode) {
			case SWT.BS:
			case SWT.TAB:
			case SWT.ESC:
			case SWT.DEL:
			case SWT.SHIFT:
			case SWT.ARROW_LEFT:
			case SWT.ARROW_RIGHT:
			case SWT.HOME:
			case SWT.END:
				break;
			default:
				if (!Character.isDigit(e.character)) {
					e.doit = false;
				}
		}
		
	}

	public void verifyText(VerifyEvent e) {
	    String currentText = getText();
	    String newText = currentText.substring(0, e.start) + e.text + currentText.substring(e.end);
	    if(!newText.matches("[\\d.,]*")){
	        e.doit = false;
	    }
	}
	
	@Override
	public void keyReleased(KeyEvent e) {
		// The caret moves by at most one place whatever the change in length: equal length keeps
		// the old offset, a shorter result steps back one, and a longer result steps forward one.
		int pos = getSelection().x;
		String text = getText();
		setText(FormatterHelper.formatarValorMonetario(getText(), gdf));
		if (text.length() == getText().length()) {
			setSelection(pos);
		} else if (text.length() > getText().length()) {
			setSelection(pos - 1);
		} else {
			setSelection(pos + 1);
		}
		
	}
	
	@Override
	protected void checkSubclass() {}

	@Override
	public void focusGained(FocusEvent e) {
		this.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {
		// Only the empty case is replaced; any other text keeps whatever the last reformat
		// produced.
		if(getText()==null||getText().isEmpty())
			setText("0,00");
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
		// Forcing doit to true makes SWT carry out the traversal that the event describes, instead
		// of passing the key to the editor.
		if(e.character == SWT.CR || e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
			e.doit = true;
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	@Override
	public void mouseDown(MouseEvent e) {}

	@Override
	public void mouseUp(MouseEvent e) {
		// Every mouse release selects the whole content, so a click followed by typing replaces
		// the value.
		this.selectAll();	
	}
}
