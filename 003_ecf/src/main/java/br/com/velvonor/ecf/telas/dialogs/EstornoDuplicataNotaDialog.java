/*
 * Reverses one paid installment of an invoice duplicate. The dialog shows an editable reason that
 * is prefilled from the duplicate's number and installment. On OK it asks MovimentacaoCaixaService
 * to post a reversal against the cash movement tied to the payment. It then marks the duplicate
 * unpaid and the payment inactive, and saves the payment and then the duplicate through their
 * services. The payment must be passed in the two-argument constructor, because createDialogArea
 * and buttonPressed both read it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class EstornoDuplicataNotaDialog extends TitleAreaDialog {
	
	/**
	 * Payment being reversed; its getDuplicata() supplies the number and installment shown in the
	 * reason and the type that decides formaPagto.
	 */
	private DuplicataPagaNota duplicataPagaNota;
	private MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();
	private Text txtMotivo;

	public EstornoDuplicataNotaDialog(Shell parentShell) {
		super(parentShell);
		duplicataPagaNota = null;
	}

	public EstornoDuplicataNotaDialog(Shell parentShell, DuplicataPagaNota duplicataPagaNota) {
		super(parentShell);
		this.duplicataPagaNota = duplicataPagaNota; 
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle("Estorno de duplicata");
		
		Composite area = (Composite) super.createDialogArea(parent);
		Composite container = new Composite(area, SWT.NONE);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		Label lblMotivo = new Label(container, SWT.NONE);
		lblMotivo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMotivo.setText("Motivo");
		
		txtMotivo = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP);
		GridData gdtext = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdtext.heightHint = 89;
		txtMotivo.setLayoutData(gdtext);
		// Example: duplicate number 123, installment 2 gives "Estorno da duplicata Nº 123/2"; the
		// user may overwrite it before pressing OK.
		txtMotivo.setText("Estorno da duplicata Nº "+duplicataPagaNota.getDuplicata().getNumeroDuplicata()+"/"+duplicataPagaNota.getDuplicata().getNumeroParcela());
		
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {
			String motivo = this.txtMotivo.getText();
			
			// Finds the cash movement originally created for this payment, so gerarEstornoNF can
			// tie the reversal to it.
			MovimentacaoCaixa movOrigem = this.movCaixaService.findByDuplicataNota(duplicataPagaNota);
			// formaPagto is 1 only when the type equals "Receber"; any other type string yields 0.
			Integer formaPagto = duplicataPagaNota.getDuplicata().getTipo().equals("Receber") ? 1:0;
			this.movCaixaService.gerarEstornoNF(duplicataPagaNota, movOrigem, motivo, formaPagto,duplicataPagaNota.getValorRecebido(), null);
			
			DuplicataNota duplicata = duplicataPagaNota.getDuplicata();
			// Both flags are set before saving, so each persisted record reflects the reversal;
			// the payment is saved first, then the duplicate.
			duplicata.setPago(false);
			duplicataPagaNota.setAtivo(false);
			
			DuplicataPagaNotaService dupPagaService = new DuplicataPagaNotaService();
			dupPagaService.setDuplicataNota(duplicataPagaNota);
			dupPagaService.saveOrUpdate();
			
			DuplicataNotaService dupService = new DuplicataNotaService();
			dupService.setDuplicata(duplicata);
			dupService.saveOrUpdate();
		}
		// Runs for every button, so after the reversal OK still closes the dialog, and Cancel
		// closes it without touching any record.
		super.buttonPressed(buttonId);
	}

	@Override
	protected Point getInitialSize() {
		return new Point(394, 375);
	}
	@Override
	protected void configureShell(Shell newShell) {
		newShell.setText("Baixa de duplicatas");
		super.configureShell(newShell);
	}

}
