/*
 * Masked field for an address in IP_COMPLETO form, which is four groups of three digit slots. Each
 * focus change rebuilds a MaskFormatter from the digits of the current formatter's value, or from
 * the control's text if no formatter is set. Leaving the field sets paintRed; from then on,
 * whenever the field is unfocused and holds fewer than 12 digits, each paint draws a red border
 * and red text. Enter moves focus like Tab.
 */
package br.com.velvonor.ecf.telas.widgets.formatter;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
import org.eclipse.nebula.widgets.formattedtext.MaskFormatter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Field para formatação do campo de IP Obs.: para desenhar o retângulo
 * vermelho indicando o problema é preciso setar setPaintRed(true);
 * 
 */
public class VelvonorFormattedIpText extends FormattedText implements PaintListener, TraverseListener, MouseListener {

	private static final String IP_COMPLETO = "###.###.###.###"; //$NON-NLS-1$
	private boolean paintRed = false;
	/**
	 * If true, an empty field is also flagged; if false, being empty alone never draws the border.
	 */
	private boolean obrigatorio = false;

	public VelvonorFormattedIpText(Composite parent, int style) {
		this(parent, style, false);
	}

	public VelvonorFormattedIpText(Composite parent, int style, boolean obrigatorio) {
		super(parent, style);
		setObrigatorio(obrigatorio);
		// The mask is set here, so getFormatter is non-null from the start and the focus listener
		// reads its value rather than the raw text.
		setFormatter(new MaskFormatter(IP_COMPLETO));
		getControl().addPaintListener(this);
		getControl().addTraverseListener(this);
		getControl().addMouseListener(this);
		setPaintRed(false);
		getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				MaskFormatter formatter = new MaskFormatter(IP_COMPLETO);
				if (getFormatter() == null) {
					formatter.setValue(getControl().getText().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// Only digits are carried over, so the separators from the previous mask are
					// not entered as data.
					formatter.setValue(getFormatter().getValue().toString().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				}

				setFormatter(formatter);
				// The red border can appear only after the first focus loss.
				setPaintRed(true);
			}

			@Override
			public void focusGained(FocusEvent e) {
				MaskFormatter formatter = new MaskFormatter(IP_COMPLETO);
				if (getFormatter() == null) {
					formatter.setValue(getControl().getText().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					formatter.setValue(getFormatter().getValue().toString().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				setFormatter(formatter);
			}
		});
	}

	public void paintControl(PaintEvent e) {
		e.gc.setAntialias(SWT.ON);

		// Validation is drawn only while this control lacks focus; otherwise the text color goes
		// back to black.
		if (isPintarQuadroVermelho() && !getControl().isFocusControl()) {
			e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			e.gc.drawRoundRectangle(0, 0, getControl().getClientArea().width - 1, getControl().getClientArea().height - 1, 0, 0);
			getControl().setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		} else {
			getControl().setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		}

	}

	private boolean isPintarQuadroVermelho() {
		String texto = getControl().getText();
		if (texto == null) {
			return false;
		}
		texto = texto.replaceAll("[^0-9]", ""); //$NON-NLS-1$ //$NON-NLS-2$

		if (StringUtils.isBlank(texto) && !isObrigatorio()) {
			return false;
		}

		// 12 is the number of digit slots in IP_COMPLETO, so only a fully filled mask passes: 8
		// digits returns true, 12 returns false.
		if (isPaintRed() && texto.trim().length() < 12) {
			return true;
		}
		return false;
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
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
		// The caret goes to position 0 when the masked value is empty, so typing starts at the
		// first slot.
		if (getFormatter().getValue().toString().trim().isEmpty()) {
			getControl().setSelection(0);
		}
	}

	public boolean isPaintRed() {
		return paintRed;
	}

	public void setPaintRed(boolean paintRed) {
		this.paintRed = paintRed;
	}

	public boolean isObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}
}
