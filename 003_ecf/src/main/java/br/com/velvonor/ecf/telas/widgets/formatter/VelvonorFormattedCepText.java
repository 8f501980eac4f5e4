/*
 * Text field masked with CEP, which is five digits, a hyphen and three digits, that listens to its
 * own inner control for traversal and clicks.
 */
package br.com.velvonor.ecf.telas.widgets.formatter;

import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.formattedtext.MaskFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;

public class VelvonorFormattedCepText extends FormattedText implements TraverseListener, MouseListener {

	public static final String CEP = "#####-###";

	public VelvonorFormattedCepText(Composite parent, int style) {
		super(parent, style);
		setFormatter(new MaskFormatter(CEP));
		getControl().addTraverseListener(this);
		getControl().addMouseListener(this);
	}
	@Override
	public void keyTraversed(TraverseEvent e) {
		// Enter acts like Tab and moves focus to the next control.
		if (e.character == SWT.CR) {
			getControl().traverse(SWT.TRAVERSE_TAB_NEXT);
		}
	}
	@Override
	public void mouseDoubleClick(MouseEvent e) {
	}
	@Override
	public void mouseDown(MouseEvent e) {
	}
	@Override
	public void mouseUp(MouseEvent e) {
		// When the masked value is empty, a click puts the caret at position 0 so typing starts in
		// the first slot.
		if (getFormatter().getValue().toString().trim().isEmpty()) {
			getControl().setSelection(0);
		}
	}
}
