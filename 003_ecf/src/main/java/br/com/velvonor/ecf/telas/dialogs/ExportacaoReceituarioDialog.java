/*
 * Collects a start and end date for exporting prescriptions. Two date choosers sit on one row,
 * separated by an "até" label. On OK their values are copied into dataInicial and dataFinal, which
 * the caller reads through the getters after the dialog closes. On Cancel no widget value is
 * copied, so the fields keep whatever the setters last gave them, or null. No ordering or
 * emptiness check is made here.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Date;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ExportacaoReceituarioDialog extends VelvonorDialog {
	
	/**
	 * Input widgets; they are read only in setarData, at OK time.
	 */
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	
	/**
	 * Plain copies of the chosen dates that stay readable through the getters after the dialog and
	 * its widgets are gone.
	 */
	private Date dataInicial;
	private Date dataFinal;

	/**
	 * The shell argument is not used; the dialog is built through VelvonorDialog(true).
	 */
	public ExportacaoReceituarioDialog(Shell parentShell) {
		super(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite area = (Composite) super.createDialogArea(parent);
		// Four columns hold, in order, the "Período de" label, the start chooser, "até" and the
		// end chooser on a single row.
		area.setLayout(new GridLayout(4, false));
		area.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblPeriodoDe = new Label(area, SWT.NONE);
		lblPeriodoDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPeriodoDe.setText("Período de");
		
		dtInicial = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gd_dtInicial = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtInicial.widthHint = 120;
		dtInicial.setLayoutData(gd_dtInicial);
		
		Label label = new Label(area, SWT.NONE);
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Narrow fixed width for the separator word, so the two choosers take the remaining space.
		gd_label.widthHint = 18;
		label.setLayoutData(gd_label);
		label.setText("até");
		
		dtFinal = new DateChooserComboAdapter(area, SWT.BORDER);
		GridData gd_dtFinal = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_dtFinal.widthHint = 120;
		dtFinal.setLayoutData(gd_dtFinal);
		
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}
	
	@Override
	protected void okPressed() {
		// Dates are copied first, because super.okPressed closes the dialog and disposes the
		// choosers.
		setarData();
		super.okPressed();
	}
	
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}
	
	
	@Override
	protected Point getInitialSize() {
		return new Point(450, 212);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Exportação de Receituário");
		super.configureShell(newShell);
	}

	public Date getDataInicial() {
		return dataInicial;
	}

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
		return "Exportação de Receituário";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o período para a exportação de receituário";
	}

	@Override
	public Image getImageDialog() {
		// Null means no image is supplied for the dialog header.
		return null;
	}

}
