/*
 * Draws a red frame around a text field that the user has left empty. The field is its own paint,
 * key, focus and control listener. Losing focus turns on the paintRed flag. Each focus change,
 * move or resize asks for a repaint, so the frame appears or disappears. The frame is drawn only
 * while the field is enabled, flagged, empty and not focused.
 */
package br.com.velvonor.ecf.telas.widgets;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.SWTResourceManager;

/***
 * Campo de Texto Configurável. É possivel pintar a borda do Campo de Texto de vermelho quando ele está vazio
 * e o usuário já saiu do foco do mesmo.
 *
 */
public class BorderedTextField extends Text implements PaintListener, KeyListener, FocusListener, ControlListener {

	/**
	 * Stays false from construction until the first focus loss; after that only setPaintRed clears
	 * it.
	 */
	private boolean paintRed=false;
	
	public BorderedTextField(Composite parent, int syle) {
		super(parent, syle);
		addPaintListener(this);
		addKeyListener(this);
		addFocusListener(this);
		addControlListener(this);	
		setPaintRed(false);
	}

	public void paintControl(PaintEvent e) {
		// An arc size of zero makes drawRoundRectangle draw a plain rectangle; the -1 on width and
		// height keeps the right and bottom edges inside the client area.
		e.gc.setAntialias(SWT.ON);
		if(isEnabled() && isPaintRed() && getText().isEmpty()) {
			if(!isFocusControl()) {
				e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED) );
				e.gc.drawRoundRectangle(0, 0, getClientArea().width - 1, getClientArea().height - 1, 0, 0);
			}
		}
	}

	/**
	 * SWT rejects subclasses of Text by default; this empty override lets the class extend it.
	 */
	@Override
	protected void checkSubclass() {}

	@Override
	protected void checkWidget() {}

	@Override
	public void focusGained(FocusEvent e) {
		redraw();		
	}


	@Override
	public void focusLost(FocusEvent e) {
		// redraw only queues a repaint, so the paint runs after the flag below is set and already
		// sees it true.
		redraw();
		setPaintRed(true);
	}


	@Override
	public void keyPressed(KeyEvent e) {
		// A typed Tab is cancelled instead of being inserted, and focus moves to the next control.
		if(e.character == SWT.TAB) {
			e.doit = false;
			this.traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void controlMoved(ControlEvent e) {
		redraw();
	}

	@Override
	public void controlResized(ControlEvent e) {
		redraw();
	}

	public boolean isPaintRed() {
		return paintRed;
	}

	public void setPaintRed(boolean paintRed) {
		this.paintRed = paintRed;
	}


	
	
}
