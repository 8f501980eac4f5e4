/*
 * A text field that accepts only letters, space characters and editing or navigation keys. Enter
 * moves focus on like Tab does, and gaining focus selects the whole content so new typing replaces
 * it.
 */
package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class LetterSpaceTextField extends Text implements KeyListener, FocusListener, TraverseListener {

	public LetterSpaceTextField(Composite parent) {
		// This constructor always applies SWT.BORDER; the other one uses only the style the caller
		// passes.
		super(parent,  SWT.BORDER);
		addKeyListener(this);
		addFocusListener(this);
		addTraverseListener(this);
	}
	
	public LetterSpaceTextField(Composite parent, int style) {
		super(parent, style);
		addKeyListener(this);
		addFocusListener(this);
		addTraverseListener(this);
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Backspace, Delete, Escape, the arrows, Home and End always pass. Any other key passes
		// only if its character is a letter or a space character, so digits and punctuation are
		// dropped.
		switch (e.keyCode) {
			case SWT.BS:
			case SWT.DEL:
			case SWT.ESC:
			case SWT.ARROW_RIGHT:
			case SWT.ARROW_LEFT:
			case SWT.HOME:
			case SWT.END:
				break;
			default:
				if(Character.isLetter(e.character)) break;
				if(Character.isSpaceChar(e.character)) break;
				e.doit = false;
		}
		
	}

	@Override
	public void keyReleased(KeyEvent e) {}
	
	@Override
	protected void checkSubclass() {}

	@Override
	protected void checkWidget() {}

	@Override
	public void focusGained(FocusEvent e) {
		this.selectAll();
	}

	@Override
	public void focusLost(FocusEvent e) {}

	@Override
	public void keyTraversed(TraverseEvent e) {
		// Enter is turned into a traversal to the next tab stop.
		if(e.character == SWT.CR) {
			this.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}	

}
