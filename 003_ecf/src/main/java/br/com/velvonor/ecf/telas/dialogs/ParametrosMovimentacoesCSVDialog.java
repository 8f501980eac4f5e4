/*
 * Asks for a date period and, when OK is pressed with both dates set, exports movements for that
 * range as CSV. okPressed copies the chooser values into fields, has MovimentacaoCaixaService
 * build the export for the range, and runs ExportarMovimentacoesCSVCommand on it before closing.
 * If either date is missing, it shows an error and stays open.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.commands.ExportarMovimentacoesCSVCommand;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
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
import org.eclipse.swt.widgets.Shell;

public class ParametrosMovimentacoesCSVDialog extends VelvonorDialog {

	
	private boolean mostrarDependente;
	
	private Date dataInicial;
	
	private Date dataFinal;
	
	private DateChooserComboAdapter dtInicial;
	
	private DateChooserComboAdapter dtFinal;
	
	
	
	public ParametrosMovimentacoesCSVDialog(Shell parentShell) {
		// Passes true to the VelvonorDialog constructor.
		super(true);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// Replaces the inherited layout so the period label, start chooser, "até" label and end
		// chooser can sit on one row.
		area.setLayout(new GridLayout(5, false));
		
		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataInicial.setText("Período");
		
		dtInicial = new  DateChooserComboAdapter(area, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblDataFinal = new Label(area, SWT.RIGHT);
		lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setText("até");
		
		dtFinal = new DateChooserComboAdapter(area, TipoDateChooser.FIM);
		
		return area;
	}

	@Override
	protected void okPressed() {
		setarData();
		if (dataInicial!=null&&dataFinal!=null) {
			// The export runs before super.okPressed, so the dialog closes only after the command
			// returns; an exception here would leave it open.
			new ExportarMovimentacoesCSVCommand(new MovimentacaoCaixaService().exportacaoMovimentacoesCSV(dataInicial,dataFinal)).executeCommand();
			super.okPressed();
		} else {
			// Shown in the dialog's message area while it stays open for the user to fill in the
			// missing date.
			setErrorMessage("Informe o período");
		}
	}
	
	/**
	 * Copies both chooser values; either may be null, which okPressed treats as an incomplete
	 * period.
	 */
	private void setarData() {
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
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
	protected Point getInitialSize() {
		// Fixed starting size of 450 by 212 pixels.
		return new Point(450, 212);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de movimentações para Excel";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o período para gerar o relatório de movimentações";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}

	public boolean isMostrarDependente() {
		return mostrarDependente;
	}
}
