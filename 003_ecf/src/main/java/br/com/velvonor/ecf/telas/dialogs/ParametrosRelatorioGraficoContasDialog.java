/*
 * Asks for a reporting period for the accounts chart report through two date choosers. The
 * choosers are read only when OK is pressed: setarData copies both values into fields, and
 * okPressed keeps the dialog open unless both are present. Callers then read the period through
 * getDataInicial and getDataFinal.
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

public class ParametrosRelatorioGraficoContasDialog extends VelvonorDialog {

	/**
	 * Filled only by setarData during okPressed, so it is null until OK has been pressed.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(4, false));
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_container.grabExcessHorizontalSpace = false;
		container.setLayoutData(gd_container);

		// Passes the section title to the inherited dialog before the rows are built.
		setTituloSection("Período");
		Label lblDataInicial = new Label(container, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("De");

		// The INICIO and FIM kinds are given to the start and end choosers respectively.
		dtInicial = new DateChooserComboAdapter(container, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gd_dtInicial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 90;
		dtInicial.setLayoutData(gd_dtInicial);

		Label lblNewLabel = new Label(container, SWT.NONE);
		GridData gd_lblNewLabel = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_lblNewLabel.widthHint = 18;
		lblNewLabel.setLayoutData(gd_lblNewLabel);
		lblNewLabel.setText("Até");

		dtFinal = new DateChooserComboAdapter(container, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gd_dtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 90;
		dtFinal.setLayoutData(gd_dtFinal);

		return area;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(272, 233);
	}

	@Override
	protected void okPressed() {
		// The fields are refreshed before the check, so they hold the chooser values even when
		// validation fails and the dialog stays open.
		setarData();
		if (dataInicial == null || dataFinal == null) {
			setErrorMessage("Informe o período!");
			return;
		}
		super.okPressed();
	}

	/**
	 * Copies the chooser values as they stand; a null from either chooser is what okPressed
	 * rejects.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	public Date getDataFinal() {
		return dataFinal;
	}
	
	public Date getDataInicial() {
		return dataInicial;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório gráfico de contas";
	}

	@Override
	public String getMessageDialog() {
		return null;
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
