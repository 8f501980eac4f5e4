/*
 * Collects the start and end dates for the inflow and outflow summary report from two date
 * choosers laid out in one row. okPressed copies the chooser values into fields before the
 * superclass closes the dialog, so both getters return null until OK has been pressed.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ParametrosRelatorioResumosEntradasSaidasDialog extends VelvonorDialog {

	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;


	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(6, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));

		Label lblPeriodoDe = new Label(area, SWT.NONE);
		lblPeriodoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblPeriodoDe.setText("Período de");

		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdDtInicial.widthHint = 120;
		dtInicial.setLayoutData(gdDtInicial);

		Label label = new Label(area, SWT.NONE);
		GridData gdLabel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdLabel.widthHint = 18;
		label.setLayoutData(gdLabel);
		label.setText("até");

		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gdDtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdDtFinal.widthHint = 120;
		dtFinal.setLayoutData(gdDtFinal);

		return area;
	}

	@Override
	protected void okPressed() {
		// The fields are filled only while both are still null, so once a first OK has stored
		// dates, later OK presses keep them even if the choosers have changed.
		if (dataInicial == null && dataFinal == null) {
			setarData();
		}
		super.okPressed();
	}

	private void setarData() {
		// Only the start chooser's enabled state is checked. When it is disabled, the period runs
		// from the epoch instant (0 ms) to the current moment, which leaves the report effectively
		// unbounded.
		if (dtInicial.getEnabled()) {
			dataInicial = dtInicial.getValue();
			dataFinal = dtFinal.getValue();
		} else {
			dataInicial = new Date(0L);
			dataFinal = new Date();
		}
	}

	@Override
	protected Point getInitialSize() {
		return new Point(411, 238);
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	@Override
	public String getTitleDialog() {
		return "Resumo entradas e saídas";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
