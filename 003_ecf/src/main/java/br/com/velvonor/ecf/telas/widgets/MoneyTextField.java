/*
 * A right-aligned Text money field. Key presses are limited to digits and editing keys. On each
 * key release the whole text is reformatted with the field's VelvonorDecimalFormat, and the caret
 * is shifted by the change in length. An empty field becomes "0,00" on focus loss, focus or a
 * click selects all content, and Enter advances to the next field.
 */
package br.com.velvonor.ecf.telas.widgets;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VelvonorDecimalFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class MoneyTextField extends Text implements KeyListener, FocusListener, TraverseListener, MouseListener {

	private VelvonorDecimalFormat gdf;
	
	public MoneyTextField(Composite parent) {
		this(parent, null);
	}

	public MoneyTextField(Composite parent, Integer numeroCasasDecimais) {
		super(parent, SWT.BORDER | SWT.RIGHT);
		addKeyListener(this);
		addFocusListener(this);
		addTraverseListener(this);
		addMouseListener(this);
		// A null numeroCasasDecimais uses the formatter's default places; otherwise the given
		// count is passed to it.
		gdf = numeroCasasDecimais==null ? new VelvonorDecimalFormat() : new VelvonorDecimalFormat(numeroCasasDecimais);
	}
	
	public MoneyTextField(Composite parent, int style) {
		this(parent, style, null);
	}
	
	/**
	 * No traverse listener is registered by this constructor, so Enter is not turned into a move
	 * to the next field here.
	 */
	public MoneyTextField(Composite parent, int style, Integer numeroCasasDecimais) {
		super(parent, SWT.RIGHT | style);
		addKeyListener(this);
		addFocusListener(this);
		addMouseListener(this);
		gdf = numeroCasasDecimais==null ? new VelvonorDecimalFormat() : new VelvonorDecimalFormat(numeroCasasDecimais);
	}

	@Override
	public void keyPressed(KeyEvent e) {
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

	@Override
	public void keyReleased(KeyEvent e) {
		// Also runs after arrow, Home and End releases, so the text is reformatted even when
		// nothing changed. An unchanged length leaves the caret where it was.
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
		// An empty field is filled with "0,00" so it never stays blank after the user leaves it.
		if(getText()==null||getText().isEmpty())
			setText("0,00");
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
		// Enter triggers the same traversal that Tab would.
		if(e.character == SWT.CR) {
			this.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {}

	@Override
	public void mouseDown(MouseEvent e) {}

	@Override
	public void mouseUp(MouseEvent e) {
		this.selectAll();	
	}

}
