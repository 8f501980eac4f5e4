/*
 * Collects a date range for one of the ICMS or PIS/COFINS assessment reports; the TipoApuracao
 * given to the constructor picks the report and supplies the dialog title and message.
 * createDialogArea builds one row with a label, a start picker, a label and an end picker.
 * okPressed copies both picker values into dataInicial and dataFinal and lets the base dialog go
 * on only when both are set. Callers read the range through getDataInicial and getDataFinal
 * afterwards.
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

public class ParametrosApuracaoIcmsPisDialog extends VelvonorDialog {

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
    /**
     * Filled from the pickers in okPressed, which overwrites anything stored earlier through the
     * setters; the setters never feed the pickers.
     */
    private Date dataInicial;
    private Date dataFinal;
    private TipoApuracao tipoApuracao;

    /**
     * Each constant pairs a dialog title with the message shown beneath it, with an ICMS and a
     * PIS/COFINS variant for each of NFC-e, NF-e and CF-e SAT.
     */
    public enum TipoApuracao {
		NFC_ICMS("Apuração de ICMS - NFC-e", "Relatório de apuração de ICMS das notas fiscais de consumidor emitidas"),
		NFC_PIS_COFINS("Apuração de PIS/COFINS - NFC-e", "Relatório de apuração de PIS/COFINS das notas fiscais de consumidor emitidas"),
		NF_ICMS("Apuração de ICMS - NF-e", "Relatório de apuração de ICMS das notas fiscais emitidas"),
		NF_PIS_COFINS("Apuração de PIS/COFINS - NF-e", "Relatório de apuração de PIS/COFINS das notas fiscais emitidas"),
		SAT_ICMS("Apuração de ICMS - CF-e SAT", "Relatório de apuração de ICMS dos cupons fiscais emitidos"),
		SAT_PIS_COFINS("Apuração de PIS/COFINS - CF-e SAT", "Relatório de apuração de PIS/COFINS dos cupons fiscais emitidos");
		
    	private String titulo;
		private String mensagem;
		
		TipoApuracao(String titulo, String mensagem) {
			this.titulo = titulo;
			this.mensagem = mensagem;
		}

		public String getTitulo() {
			return titulo;
		}

		public String getMensagem() {
			return mensagem;
		}
	};

	/**
	 * tipoApuracao must not be null, because getTitleDialog and getMessageDialog dereference it.
	 */
	public ParametrosApuracaoIcmsPisDialog(TipoApuracao tipoApuracao) {
    	this.tipoApuracao = tipoApuracao;
    }

    @Override
	protected Control createDialogArea(Composite parent) {
    	Composite area = (Composite) super.createDialogArea(parent);

		Composite container = new Composite(area, SWT.NONE);
    	// Four columns put the whole period on one row: "Período", start picker, "até", end
    	// picker.
    	container.setLayout(new GridLayout(4, false));
    	GridData gdContainer = new GridData(GridData.FILL_BOTH);
    	gdContainer.heightHint = 178;
    	container.setLayoutData(gdContainer);
    	
    	Label lblDataInicial = new Label(container, SWT.NONE);
    	lblDataInicial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    	lblDataInicial.setText("Período");
    	
    	// INICIO and FIM mark each picker as the start or the end of the range.
    	dtInicial = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.INICIO);
    	GridData gdDtInicial = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    	gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
    	
    	Label lblDataFinal = new Label(container, SWT.RIGHT);
    	lblDataFinal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    	lblDataFinal.setText("até");
    	
    	dtFinal = new DateChooserComboAdapter(container, DateChooserComboAdapter.TipoDateChooser.FIM);
    	// Only the end picker grabs extra horizontal space, so it stays left-aligned at its
    	// 90-pixel hint while the row stretches.
    	GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
    	gdDtFinal.widthHint = 90;
    	dtFinal.setLayoutData(gdDtFinal);
    	
    	return area;
	}
    
    @Override
	protected Point getInitialSize() {
		return new Point(463, 221);
	}
    
    @Override
	protected void okPressed() {
		
    	// The pickers are read first so the null check sees the current selection; if either date
    	// is empty the base okPressed is skipped and an error is shown, so the user can correct
    	// the period.
    	setarData();
    	if(dataInicial != null && dataFinal != null) {
    		super.okPressed();
    	} else {
    		setErrorMessage("Informe o período");
    	}
    	
	}

	/**
	 * Copies both picker values into the fields; okPressed treats a null value here as a missing
	 * date.
	 */
	private void setarData() {
    	dataInicial = dtInicial.getValue();
    	dataFinal = dtFinal.getValue();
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
		return tipoApuracao.getTitulo();
	}
	
	@Override
	public String getMessageDialog() {
		return tipoApuracao.getMensagem();
	}
	
	@Override
	public Image getImageDialog() {
		return null;
	}
}
