/*
 * Collects a reporting period for issued CF-e receipts with two date choosers, an initial date and
 * a final date. okPressed copies both chooser values into the dataInicial and dataFinal fields. It
 * lets the dialog close only when both are set. The caller then reads the period through
 * getDataInicial and getDataFinal.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ParametrosCupomFiscalEmitidasDialog extends VelvonorDialog {

	/**
	 * The chooser widgets hold what the user is editing; the Date fields below are only filled
	 * from them when OK is pressed.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Date dataInicial;
	private Date dataFinal;
	

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);

		// Four columns place label, start chooser, label and end chooser on a single row.
		area.setLayout(new GridLayout(4, false));		

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");

		dtInicial = new DateChooserComboAdapter(area, TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);

		Label lblDataFinal = new Label(area, SWT.RIGHT);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("até");

		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		// Only this cell grabs extra horizontal space, so widening the dialog grows the space
		// after the end chooser while both choosers keep their 90-pixel width hint.
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(380, 220);
	}


	@Override
	protected void okPressed() {
		// The fields must be refreshed from the widgets before the null check, otherwise the check
		// would test stale values.
		setarData();
		// An empty chooser yields a missing date. The dialog then stays open with the message, and
		// super.okPressed is reached only with both dates present.
		if ((dataInicial == null || dataFinal == null)) {
			setErrorMessage("Informe o período");
		} else {
			super.okPressed();
		}
	}

	private void setarData() {
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	/**
	 * Writes only the field, not the chooser; a later okPressed overwrites it with the widget's
	 * value.
	 */
	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de CF-e emitidos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o período para ter um relatório das cupons fiscais emitidos";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}	
}
