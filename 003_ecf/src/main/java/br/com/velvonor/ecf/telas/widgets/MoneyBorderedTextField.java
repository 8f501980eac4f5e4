/*
 * A right-aligned money field that accepts only digits and reformats its whole text after every
 * key release, using the field's VelvonorDecimalFormat. Leaving the field empty puts "0,00" in it
 * and turns on paintRed. While the field is unfocused, still flagged and showing exactly "0,00",
 * the paint handler draws a red frame and turns the text red. Focus or a click selects all
 * content.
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
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

public class MoneyBorderedTextField extends Text implements PaintListener, KeyListener, FocusListener, TraverseListener, MouseListener {

	/**
	 * Holds the decimal places used by every reformat; it is created by each constructor, with the
	 * default places when numeroCasasDecimais is null.
	 */
	private VelvonorDecimalFormat gdf;
	private boolean paintRed = false;
	
	public MoneyBorderedTextField(Composite parent) {
		this(parent, null);
	}

	public MoneyBorderedTextField(Composite parent, Integer numeroCasasDecimais) {
		super(parent, SWT.BORDER | SWT.RIGHT);
		addKeyListener(this);
		addFocusListener(this);
		addTraverseListener(this);
		addMouseListener(this);
		addPaintListener(this);
		setPaintRed(false);
		gdf = numeroCasasDecimais==null ? new VelvonorDecimalFormat() : new VelvonorDecimalFormat(numeroCasasDecimais);
	}
	
	public MoneyBorderedTextField(Composite parent, int style) {
		this(parent, style, null);
	}
	
	/**
	 * Unlike the two-argument constructor, this one adds no border unless style has it, and
	 * registers no traverse listener, so Enter here does not jump to the next field.
	 */
	public MoneyBorderedTextField(Composite parent, int style, Integer numeroCasasDecimais) {
		super(parent, SWT.RIGHT | style);
		addKeyListener(this);
		addFocusListener(this);
		addMouseListener(this);
		addPaintListener(this);
		setPaintRed(false);
		gdf = numeroCasasDecimais==null ? new VelvonorDecimalFormat() : new VelvonorDecimalFormat(numeroCasasDecimais);
	}

	@Override
	public void paintControl(PaintEvent e) {
		e.gc.setAntialias(SWT.ON);
		if(isPintarQuadroVermelho() && !isFocusControl()) {
			e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED) );
			e.gc.drawRoundRectangle(0, 0, getClientArea().width - 1, getClientArea().height - 1, 0, 0);
			// The text colour is switched here on every paint, so it turns red or black together
			// with the frame.
			setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		}else {
			setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// Only navigation and editing keys and digits get through; a comma, minus sign or letter
		// sets doit to false. The separators come only from the formatter.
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
		// The caret is read before reformatting so it can be put back afterwards. The comparison
		// is of lengths only: if the text was 4 characters with the caret at 3 and formatting
		// gives 5, the caret moves to 4. If formatting gives 3, it moves to 2.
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
		// Clearing the flag on focus means the frame never shows while the user is editing.
		setPaintRed(false);
		redraw();
	}

	@Override
	public void focusLost(FocusEvent e) {
		// An empty field becomes "0,00" before the flag is set, so a field left empty gets the red
		// frame on the next paint.
		if(getText()==null||getText().isEmpty())
			setText("0,00");
		setPaintRed(true);
		redraw();
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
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

	public boolean isPaintRed() {
		return paintRed;
	}

	public void setPaintRed(boolean paintRed) {
		this.paintRed = paintRed;
	}

	private boolean isPintarQuadroVermelho() {
		String texto = getText();
		if(texto == null)
			return false;
		// Only the exact string "0,00" counts as zero; "0,000" or "0" does not.
		if(isPaintRed() && texto.equals("0,00")) {
			return true;
		}else {
			return false;
		}
	}

}
