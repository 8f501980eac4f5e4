/*
 * Lets the user change the settlement date of one or more settled accounts, and of the group they
 * belong to when one is given. createDialogArea shows read-only details and a date picker stored
 * in novaData. okPressed parses that date, rejects future dates, then works through the accounts
 * one at a time: it records a history entry with the old and new date, updates the account and
 * saves it. It then updates and saves the group. Data shown in the dialog comes from the group
 * when present, otherwise from the first account in the list.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.CampoHistoricoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class AlterarDataContaBaixadaDialog extends VelvonorDialog{
	
	private Logger log =  Logger.getLogger(AlterarDataContaBaixadaDialog.class);
	/**
	 * Must hold at least one account before the dialog area is built, because the summary fields
	 * read element 0.
	 */
	private List<ContaPagarReceber> listaContaBaixada;
	/**
	 * Null when the single-list constructor is used; when set, it supplies the value, client and
	 * current date shown and also receives the new date.
	 */
	private ContasAgrupadas contaAgrupada;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Assigned in createDialogArea and read in okPressed, so OK works only after the dialog area
	 * exists.
	 */
	private DateChooserComboAdapter novaData;	

	public AlterarDataContaBaixadaDialog(List<ContaPagarReceber> listaContaBaixada){
		this.listaContaBaixada = listaContaBaixada;
	}
	
	public AlterarDataContaBaixadaDialog(List<ContaPagarReceber> listaContaBaixada, ContasAgrupadas contaAgrupada){
		this.listaContaBaixada = listaContaBaixada;
		this.contaAgrupada = contaAgrupada;
	}
	
	/**
	 * With an empty date field this returns without a message and the dialog stays open; a parse
	 * error or future date also keeps it open.
	 */
	@Override
	protected void okPressed() {
		if(StringUtils.isNotEmpty(novaData.getText())){
			try{
				// The two-digit year is resolved by SimpleDateFormat relative to the current date,
				// and default lenient parsing rolls overflowing fields forward (31/02 becomes
				// early March).
				DateFormat formatter = new SimpleDateFormat("dd/MM/yy");
				Date date = formatter.parse(novaData.getText()); 
				
				// The parsed date is midnight of the chosen day, so today's date is accepted: at
				// 15:00, today 00:00 is not after now.
				if(!date.after(new Date())){
					for(ContaPagarReceber conta : listaContaBaixada){
						// The history entry is built before setDataPagamento so that
						// conteudoAnterior captures the old date; reversing these lines would
						// record the new date twice.
						HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.ALTERACAO);
						// History text uses the default-locale date format, not the dd/MM/yy input
						// pattern.
						historico.setConteudoAnterior(DateFormat.getDateInstance().format(conta.getDataPagamento()));
						historico.setConteudoAtual(DateFormat.getDateInstance().format(date));
						historico.setCampo(CampoHistoricoContaPagarReceberEnum.DATA_PAGAMENTO);
						historico.setDescricao(historico.criarDescricao());
						conta.addHistorico(historico);
						conta.setDataPagamento(date);
						
						// Each account is saved separately; only ParseException is caught here, so
						// an exception from a service propagates out of okPressed.
						new ContaPagarReceberService().salvar(conta);
					}
					
					if(contaAgrupada != null){
						// The group takes the same date as its accounts, keeping both in step.
						contaAgrupada.setDataBaixa(date);
						new ContasAgrupadasService().salvar(contaAgrupada);
					}
					
					// Closes the dialog only after every save has run.
					super.okPressed();
				}
				else{
					NotifierHelper.notifyErro("Ocorreu um erro", "A data da baixa não pode ser posterior a data atual!");
				}
			}
			catch(ParseException ex){
				// Reached when the text does not match the dd/MM/yy pattern; the dialog remains
				// open for correction.
				log.error("Ocorreu um erro ao converter a nova data da conta baixada", ex);
				MessageHelper.openErrorStatus("Ocorreu um erro ao converter a nova data da conta baixada. "
						+ "\nNova data informada parece estar incorreta. ", ex.toString(), ExceptionHelper.getStackTrace(ex));
			}
		}
	}
	
	/**
	 * Builds two sections: read-only details of the settled account, and the current date beside
	 * the picker for the new date.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		
		Composite container = new Composite(composite, SWT.NONE);
		container.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		container.setLayout(new GridLayout(1, false));
		
		GridData gdcontainer = new GridData(GridData.FILL_BOTH);
		gdcontainer.heightHint = 470;
		container.setLayoutData(gdcontainer);
		
		Section sctnContaBaixada = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnContaBaixada.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnContaBaixada);
		sctnContaBaixada.setText("Conta baixada");
		sctnContaBaixada.setExpanded(true);
		
		Composite compositeContaBaixada = new Composite(sctnContaBaixada, SWT.NONE);
		formToolkit.adapt(compositeContaBaixada);
		formToolkit.paintBordersFor(compositeContaBaixada);
		sctnContaBaixada.setClient(compositeContaBaixada);
		compositeContaBaixada.setLayout(new GridLayout(4, false));
		
		Label lblNumero = new Label(compositeContaBaixada, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Número da conta");
		
		Text txtNumero = new Text(compositeContaBaixada, SWT.BORDER);
		txtNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtNumero, true, true);
		// Shows the first account's document number even when the list holds several.
		txtNumero.setText(listaContaBaixada.get(0).getNumeroDocumento().toString());
		txtNumero.setEnabled(false);
		
		Label lblValor = new Label(compositeContaBaixada, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");
		
		Text txtValor = new Text(compositeContaBaixada, SWT.BORDER);
		txtValor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtValor, true, true);
		// Uses the group's total paid when a group exists, otherwise the first account's paid
		// value, formatted as currency in the default locale.
		txtValor.setText(NumberFormat.getCurrencyInstance().format((contaAgrupada != null) ? contaAgrupada.getValorTotalPago() : listaContaBaixada.get(0).getValorPago()));
		txtValor.setEnabled(false);
		
		Label lblCliente = new Label(compositeContaBaixada, SWT.NONE);
		lblCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		Text txtCliente = new Text(compositeContaBaixada, SWT.BORDER);
		// Spans three columns so the client text fills the rest of the four-column row after its
		// label.
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtCliente, true, true);
		txtCliente.setText(getNomeCliente());
		txtCliente.setEnabled(false);
		
		Section sctnDataBaixa = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnDataBaixa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDataBaixa);
		sctnDataBaixa.setText("Data de baixa");
		
		Composite compositeDataBaixa = new Composite(sctnDataBaixa, SWT.NONE);
		formToolkit.adapt(compositeDataBaixa);
		formToolkit.paintBordersFor(compositeDataBaixa);
		sctnDataBaixa.setClient(compositeDataBaixa);
		compositeDataBaixa .setLayout(new GridLayout(2, false));
		
		Label lblDataAtual = new Label(compositeDataBaixa, SWT.NONE);
		lblDataAtual.setAlignment(SWT.RIGHT);
		GridData gdLblDataAtual = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLblDataAtual.widthHint = 85;
		lblDataAtual.setLayoutData(gdLblDataAtual);
		formToolkit.adapt(lblDataAtual, true, true);
		lblDataAtual.setText("Data atual");
		
		// Shows the date being replaced, taken from the group when present, otherwise from the
		// first account; it is disabled.
		DateChooserComboAdapter dataAtual = new DateChooserComboAdapter(compositeDataBaixa, SWT.BORDER, contaAgrupada != null ? contaAgrupada.getDataBaixa() : listaContaBaixada.get(0).getDataPagamento());
		GridData gdDataAtual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdDataAtual.widthHint = 109;
		dataAtual.setLayoutData(gdDataAtual);
		formToolkit.adapt(dataAtual, true, true);
		dataAtual.setEnabled(false);
		
		Label lblNovaData = new Label(compositeDataBaixa, SWT.NONE);
		lblNovaData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNovaData, true, true);
		lblNovaData.setText("Nova data");
		
		// Kept in a field because okPressed reads its text.
		novaData = new DateChooserComboAdapter(compositeDataBaixa, SWT.BORDER);
		GridData gdTxtNovaData = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNovaData.widthHint = 109;
		novaData.setLayoutData(gdTxtNovaData);
		formToolkit.adapt(novaData, true, true);
		
		return container;
	}

	/**
	 * Returns an empty string only when there is no group and the first account has no client; the
	 * group's client is read without a null check.
	 */
	private String getNomeCliente() {
		if(contaAgrupada != null)
			return contaAgrupada.getClienteFornecedor().getNome();
		else if(listaContaBaixada.get(0).getClienteFornecedor() !=null)
			return listaContaBaixada.get(0).getClienteFornecedor().getNome();
		else
			return "";
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(400, 400);
	}

	@Override
	public String getTitleDialog() {
		return "Alterar data de baixa de conta";
	}

	@Override
	public String getMessageDialog() {
		return "Alterar data de baixa de conta";
	}

	@Override
	public Image getImageDialog() {
		// Loads the dialog icon from the named plugin's asset path.
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/contaPagarReceber/provisaoContaPagReceber32.png");
	}

}
