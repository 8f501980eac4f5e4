/*
 * A BorderedTextField that allows only digits and editing keys, keeping the red empty-field frame
 * inherited from its parent. Enter moves to the next tab stop. Gaining focus selects all content,
 * and a paste is followed by reducing the text through FormatterHelper.getNumbers.
 */
package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

public class NumberBorderedTextField extends BorderedTextField implements TraverseListener {

	/**
	 * When the constructor gets a positive tamanhoMaximo, that value becomes the formatter's
	 * maximum integer digits; null, zero or a negative value leaves the DecimalFormat defaults.
	 */
	private DecimalFormat formatter = new DecimalFormat();
	
	public NumberBorderedTextField(Composite parent, int style) {
		super(parent, style);
		addTraverseListener(this);
	}
	
	public NumberBorderedTextField(Composite parent, int style, Integer tamanhoMaximo) {
		super(parent, style);
		addTraverseListener(this);
		if(tamanhoMaximo != null && tamanhoMaximo > 0){
			formatter.setMaximumIntegerDigits(tamanhoMaximo);
		}
	}

	/**
	 * This override replaces the parent's keyPressed. Any character that is not a digit is
	 * cancelled, and that includes the Tab character the parent used to turn into a traversal.
	 */
	@Override
	public void keyPressed(KeyEvent e) {
		switch (e.keyCode) {
			case SWT.BS:
			case SWT.ESC:
			case SWT.DEL:
			case SWT.ARROW_RIGHT:
			case SWT.ARROW_LEFT:
			case SWT.HOME:
			case SWT.END:
				break;
			default:
				if(!Character.isDigit(e.character)){
					e.doit = false;
					return;
				}
		}
		
	}

	@Override
	public void keyReleased(KeyEvent e) {}
	
	@Override
	protected void checkSubclass() {}

	/**
	 * This replaces the parent's focusGained. The inherited focusLost still sets paintRed, so the
	 * frame still appears after the user leaves the field empty.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		this.selectAll();
		redraw();
	}

	@Override
	public void paste() {
		// The paste runs first, and the whole resulting text is then passed through getNumbers,
		// not only the pasted part.
		super.paste();
		setText(FormatterHelper.getNumbers(getText()));
	}

	@Override
	public void keyTraversed(TraverseEvent e) {		
		if(e.character == SWT.CR) {
			this.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}

}
