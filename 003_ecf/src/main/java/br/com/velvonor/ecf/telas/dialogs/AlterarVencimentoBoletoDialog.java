/*
 * Replaces a generated bank slip with a new one that carries a later due date. The constructor
 * records the current due date and gives the slip's BoletoGerado to a BoletoGeradoViewModel. The
 * date chooser is bound to that object's dataVencimento, so picking a date edits it directly. On
 * confirmation, okPressed marks the old slip as a write-off request, builds and saves a new slip
 * using the account's latest "nosso número", links it to the ContaPagarReceber, advances the
 * account's sequence and generates the slip file; a date that is not later than the previous one
 * is refused and the dialog stays open.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.BoletoGeradoService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.BoletoGeradoViewModel;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

import java.util.Date;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.ResourceManager;

public class AlterarVencimentoBoletoDialog extends VelvonorDialog {
	private BoletoGeradoViewModel boletoGeradoViewModel = new BoletoGeradoViewModel();

	/**
	 * Replaced in the constructor by the slip's due date at opening; okPressed compares the chosen
	 * date against it.
	 */
	private Date dataBoletoAntigoVencimento = new Date();

	private DateChooserComboAdapter txtDataVencimento;

	public AlterarVencimentoBoletoDialog(ContaPagarReceber contaPagarReceber) {
		boletoGeradoViewModel.setBoletoGerado(contaPagarReceber.getBoletoGerado());
		// Read before any binding exists, so this holds the due date as it was when the dialog
		// opened.
		dataBoletoAntigoVencimento = contaPagarReceber.getBoletoGerado().getDataVencimento();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTextoOk("Alterar");
		setImagemOk(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/boleto/barcode16.png"));
		setTitle("Alterar vencimento boleto");
		
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		
		Label lblVencimento = new Label(area, SWT.NONE);
		lblVencimento.setText("Vencimento");
		

		// Starts the chooser at the slip's current date; initDataBinding then links its control's
		// text to dataVencimento.
		txtDataVencimento = new DateChooserComboAdapter(area, SWT.BORDER, boletoGeradoViewModel.getBoletoGerado().getDataVencimento());
		
		initDataBinding();

		return area;
	}

	@Override
	protected void okPressed() {
		// Taken from the view model's slip, the same object the date field edits.
		ContaPagarReceber contaPagarReceber = boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber();
		Conta contaCorrente = boletoGeradoViewModel.getBoletoGerado().getContaCorrente();

		// Date.compareTo also compares time of day; an equal or earlier date only shows a warning,
		// and nothing is saved.
		if (boletoGeradoViewModel.getBoletoGerado().getDataVencimento().compareTo(dataBoletoAntigoVencimento) <= 0) {
			NotifierHelper.notifyWarn("Atenção!", "Data de vencimento deve ser superior a data do boleto anterior!");
		} else {
			// The chosen date is kept here before the old slip is reloaded and refreshed, and is
			// written back onto the view model's slip after the old one is saved.
			Date dataVencimento = boletoGeradoViewModel.getBoletoGerado().getDataVencimento();

			BoletoGerado boletoGeradoAntigo = new BoletoGeradoService().find(contaPagarReceber.getBoletoGerado().getId());
			// refresh reloads the old slip from persistence, so the status change below is applied
			// to its stored state.
			EntityManagerHelper.refresh(boletoGeradoAntigo);
			boletoGeradoAntigo.setStatus(CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA);
			
			// Grava o boleto gerado como pedido de baixa
			boletoGeradoViewModel.salvar(boletoGeradoAntigo);
			boletoGeradoViewModel.getBoletoGerado().setDataVencimento(dataVencimento);

			// Força o recarregamento do nosso número
			String ultimoNossoNumero = new ContaService().nossoNumeroAtualizado(contaCorrente);

			// Gera o novo boleto
			Boleto boletoNovo = boletoGeradoViewModel.criarBoletoFromBoletoGerado(boletoGeradoViewModel.getBoletoGerado(),
					boletoGeradoViewModel.getBoletoGerado().getCliFor(), boletoGeradoViewModel.getBoletoGerado().getEmpresa(),
					boletoGeradoViewModel.getBoletoGerado().getContaPagarReceber().getNumeroDocumento().toString(),
					ultimoNossoNumero);

			// Salva o novo BoletoGerado
			BoletoGerado boletoGeradoNovo = boletoGeradoViewModel.criarBoletoGerado(boletoNovo, contaPagarReceber.getClienteFornecedor(),
					contaCorrente, contaPagarReceber, contaPagarReceber.getEmpresa());

			// Associa o boleto gerado ao contas a pagar e receber
			contaPagarReceber.setBoletoGerado(boletoGeradoNovo);
			// The entry is saved only after it points to the new slip.
			new ContaPagarReceberService().salvar(contaPagarReceber);

			// atualiza o nosso numero
			contaCorrente.setSequenciaNossoNumero(Long.toString(Long.parseLong(ultimoNossoNumero) + 1));
			// The next sequence is one past the number just used, so "41" becomes "42"; the text
			// passes through Long, so leading zeros are not kept and "0041" also becomes "42".
			new ContaService().salvar(contaCorrente);

			// Gera o arquivo do boleto
			new BoletoGeradoViewModel().gerarBoletosBancarios(boletoNovo);
			
			// Reached only on the success path, after every save and the file generation.
			super.okPressed();
		}
	}
	
	@Override
	protected void cancelPressed() {
		super.cancelPressed();
		close();
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(230, 230);
	}

	@Override
	public String getTitleDialog() {
		return "Alterar vencimento";
	}

	@Override
	public String getMessageDialog() {

		return "Altere o vencimento do boleto";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/boletos/boleto32.png");
	}
	protected DataBindingContext initDataBinding() {
		DataBindingContext bindingContext = new DataBindingContext();
		// Observes the chooser's underlying control on Modify events, so each edit updates
		// dataVencimento on the view model's slip, the object okPressed reads.
		IObservableValue<String> observeTextTxtDataVencimentogetControlObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataVencimento.getControl());
		IObservableValue<Object> dataVencimentoBoletoGeradoServicegetBoletoGeradoObserveValue = PojoProperties.value("dataVencimento").observe(boletoGeradoViewModel.getBoletoGerado());
		bindingContext.bindValue(observeTextTxtDataVencimentogetControlObserveWidget, dataVencimentoBoletoGeradoServicegetBoletoGeradoObserveValue, null, null);
		return bindingContext;
	}
}
