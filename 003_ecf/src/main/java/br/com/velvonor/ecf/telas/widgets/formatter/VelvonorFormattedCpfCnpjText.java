/*
 * Masked entry for a CPF or CNPJ whose mask comes from FormatoCpfCnpjEnum and can be changed later
 * by setFormatoMascara, setMascaraCpf or setMascaraCnpj. A new mask takes effect at the next focus
 * change, because the focus listener builds a new MaskFormatter from the current choice and the
 * field's digits each time. Leaving the field sets paintRed. From then on, whenever the field is
 * unfocused and its digit count fits neither format, each paint draws a red border and red text.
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
 * Field para formatação do CPF ou CNPJ Obs.: para desenhar o retângulo
 * vermelho indicando o problema é preciso setar setPaintRed(true);
 * 
 */
public class VelvonorFormattedCpfCnpjText extends FormattedText implements PaintListener, TraverseListener, MouseListener {

	public enum FormatoCpfCnpjEnum {
		CNPJ("##.###.###/####-##"), CPF("###.###.###-##");

		private String mascara;

		FormatoCpfCnpjEnum(String mascara) {
			this.mascara = mascara;
		}

		public String getMascara() {
			return mascara;
		}
	}

	private FormatoCpfCnpjEnum formatoMascara = FormatoCpfCnpjEnum.CPF;
	private boolean paintRed = false;
	/**
	 * When false, an empty field never gets the red border; when true, an empty field counts as
	 * invalid.
	 */
	private boolean obrigatorio = false;

	public VelvonorFormattedCpfCnpjText(Composite parent, int style) {
		this(parent, style, FormatoCpfCnpjEnum.CPF, false);
	}

	public VelvonorFormattedCpfCnpjText(Composite parent, int style, FormatoCpfCnpjEnum mascara) {
		this(parent, style, mascara, false);
	}

	public VelvonorFormattedCpfCnpjText(Composite parent, int style, FormatoCpfCnpjEnum mascara, boolean obrigatorio) {
		super(parent, style);
		setFormatoMascara(mascara);
		setObrigatorio(obrigatorio);
		getControl().addPaintListener(this);
		getControl().addTraverseListener(this);
		getControl().addMouseListener(this);
		setPaintRed(false);
		getControl().addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				MaskFormatter formatter = new MaskFormatter(formatoMascara.getMascara());
				// Only digits are fed to the new formatter, so the value carries across a switch
				// between the CPF and CNPJ masks.
				formatter.setValue(getControl().getText().replaceAll("[^0-9]", "")); //$NON-NLS-1$ //$NON-NLS-2$
				setFormatter(formatter);
				// Marks the field as visited, so validation is drawn from now on.
				setPaintRed(true);
			}

			@Override
			public void focusGained(FocusEvent e) {
				MaskFormatter formatter = new MaskFormatter(formatoMascara.getMascara());
				formatter.setValue(getControl().getText().replaceAll("[^0-9]", ""));
				setFormatter(formatter);
			}
		});
	}

	public void paintControl(PaintEvent e) {
		e.gc.setAntialias(SWT.ON);

		// The border shows only while this control lacks focus, so the user is not flagged
		// mid-entry, and the rectangle is inset by one pixel to stay inside the client area.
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

		// 11 and 14 are the digit slots in the CPF and CNPJ masks; 12 digits returns true, while
		// 11 or 15 returns false.
		if (isPaintRed() && (texto.length() < 11 || (texto.length() > 11 && texto.length() < 14))) {
			return true;
		}
		return false;
	}

	@Override
	public void keyTraversed(TraverseEvent e) {
		// Enter moves focus on, like Tab.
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
		// Puts the caret at position 0 when the masked value is empty.
		if (getFormatter().getValue().toString().trim().isEmpty()) {
			getControl().setSelection(0);
		}
	}

	public void setFormatoMascara(FormatoCpfCnpjEnum formatoMascara) {
		this.formatoMascara = formatoMascara;
	}

	public FormatoCpfCnpjEnum getFormatoMascara() {
		return formatoMascara;
	}

	public void setMascaraCpf() {
		this.formatoMascara = FormatoCpfCnpjEnum.CPF;
	}

	public void setMascaraCnpj() {
		this.formatoMascara = FormatoCpfCnpjEnum.CNPJ;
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
