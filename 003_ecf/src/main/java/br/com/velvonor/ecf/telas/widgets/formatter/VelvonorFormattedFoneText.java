/*
 * Phone number field with two masks. While focused it always uses FONE_9_DIGITOS; on focus loss it
 * picks FONE_8_DIGITOS or FONE_9_DIGITOS from the length of the text and re-enters only the
 * digits. Focus loss also sets paintRed, after which each paint draws a red border and red text
 * while the field is unfocused and holds too few digits. obrigatorio decides whether an empty
 * field counts as too few.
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.wb.swt.SWTResourceManager;

public class VelvonorFormattedFoneText extends FormattedText implements PaintListener, MouseListener {

	private boolean paintRed = false;
	private boolean obrigatorio = false;

	public static final String FONE_8_DIGITOS = "(##) ####-####"; //$NON-NLS-1$
	public static final String FONE_9_DIGITOS = "(##) #####-####"; //$NON-NLS-1$

	public VelvonorFormattedFoneText(Composite parent, int style) {
		super(parent, style);
		setPaintRed(false);
		getControl().addPaintListener(this);
		getControl().addMouseListener(this);
		getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {

				MaskFormatter formatter;
				// 14 is the length of a full FONE_8_DIGITOS text, so any longer trimmed text keeps
				// the 9-digit mask.
				if (getControl().getText().trim().length() <= 14) {
					formatter = new MaskFormatter(FONE_8_DIGITOS);
				} else {
					formatter = new MaskFormatter(FONE_9_DIGITOS);
				}
				formatter.setValue(getControl().getText().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				setFormatter(formatter);
				setPaintRed(true);
			}

			@Override
			public void focusGained(FocusEvent e) {
				MaskFormatter formatter;
				// The wider mask while editing leaves room for a ninth local digit.
				formatter = new MaskFormatter(FONE_9_DIGITOS);
				formatter.setValue(getControl().getText().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				setFormatter(formatter);
			}
		});
	}

	public void paintControl(PaintEvent e) {
		e.gc.setAntialias(SWT.ON);

		if (isPintarQuadroVermelho() && !getControl().isFocusControl()) {
			e.gc.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			// Subtracting one from the width and height keeps the rectangle inside the client
			// area.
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

		// 10 is the digit count of a full FONE_8_DIGITOS; a required empty field (0 digits) or one
		// with 9 digits returns true.
		if (isPaintRed() && texto.length() < 10) {
			return true;
		}
		return false;
	}

	public void mouseDoubleClick(MouseEvent e) {
	}

	public void mouseDown(MouseEvent e) {
	}

	public void mouseUp(MouseEvent e) {
		// Moves the caret to position 0 when the masked value is empty.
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
