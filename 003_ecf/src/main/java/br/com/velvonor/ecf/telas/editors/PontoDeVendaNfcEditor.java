package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.SenhaPainelService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.CertificadoDigital;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class PontoDeVendaNfcEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor";
	private final FormToolkit formToolkit = new FormToolkit(
			Display.getDefault());
	private Logger log = Logger.getLogger(PontoDeVendaNfcEditor.class);
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private NotaFiscalConsumidorViewModel viewModel;
	private Long origemOrdemServico;
	/**
	 * The certificate and preference are read once, for the company logged in when the editor is
	 * created.
	 */
	CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	private ItemNotaFiscalConsumidor itemSelecionado;
	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
	private Integer sizeLabelGroup = 9;
	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private TableViewer tvProdutosVenda;
	private Table tableVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtSubTotal;
	private Text txtCliente;
	private Text txtTotalItens;
	private Text txtVendedor;	
	private Label lblLogo;
	private Section sctnTroco;
	private Label lblTroco;
	private Label lblTotalPago;
	private Text txtCpfCnpj;
	private Label lblTotalDescontos;
	private Text txtEmail;
	private Section sctnJuros;
	private Label lblValorJuros;
	private Text txtTabPreco;
	private Button btnProdutos;
	private Button btnDesconto;
	private Button btnCancelarItem;
	private Button btnPagamento;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;
	private Button btnNovaVenda;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;	
	private DataBindingContext bindingContext;
	private Text txtValorTotal;
	private MenuItem mntmRemoverAdicional;
	private MenuItem mntmInserirAdicional;
	private MenuItem mntmInserirOpcional;
	private Button btnRemoverDescontos;
	private Button btnInfCliente;
	private Button btnValeTroco;
	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();
	private MoneyTextField txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Label lblValorVista;
	private Label lblValorPrazo;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private Button btnAlinhar;
	private boolean firstTime=true;
	private Composite compositeInfoVendedor_1;
	private boolean isSubmiting = false;
	private ComboViewer cvTipoTaxa;

	public PontoDeVendaNfcEditor() {
		super();
		viewModel = new NotaFiscalConsumidorViewModel();
	}

	@Override
	public void dispose() {
		super.dispose();
		// This runs after super.dispose(). It moves focus to the editor the page now reports as
		// active, if there is one.
		if(this.getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null){
			this.getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}

	@Override
	protected void salvarRegistro() {		
		
		// The range check applies only when the combo's text contains "%". The field text is
		// parsed with a comma turned into a dot, so "12,5" becomes 12.50 after rounding. Anything
		// above 100 stops the save before any state changes.
		if(cvTipoTaxa.getCombo().getText().contains("%")){
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2,BigDecimal.ROUND_HALF_UP);
			if(valorTaxa.compareTo(BigDecimal.valueOf(100))>0){
				NotifierHelper.notifyErro("Valor inválido", 
						"A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}
		
		// A stock failure returns before isSubmiting is set. It re-enables the shortcuts, sale
		// fields and payment button so the operator can correct the sale.
		if (!validarQuantidadeEstoque(viewModel)) {
			ativarDesativarAtalhos(true);
			ativarCamposVenda();
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();
			btnRemoverPagto.setEnabled(false);
			return;
		}
		// This must run before the note is saved. It keeps only one kind of discount (cash or
		// credit) per item and sets the note total to match.
		removerDescontoNaoAplicadoAvistaOuPrazo();
		btnSalvar.setEnabled(false);
		// Guards against re-entry: a second call while a submission is in progress stops here. The
		// save button is already disabled above, so repeated clicks cannot start a parallel save
		// or transmission.
		if(isSubmiting) return;
		isSubmiting = true;
		ativarDesativarAtalhos(false);
		viewModel.getNotaFiscalConsumidor().setDescontoAutorizado(true);
		viewModel.getNotaFiscalConsumidor().setValeTroco(valeTroco);
		// The note is refused if its origin order was already concluded. isSubmiting and the save
		// button are restored so the editor stays usable.
		if(!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getNotaFiscalConsumidor()).isOK()){
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			isSubmiting = false;
			btnSalvar.setEnabled(true);
			return;
		}
		viewModel.getNotaFiscalConsumidor().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		// Each failure path below resets isSubmiting and re-enables save. Without that reset,
		// every later call would return at the guard.
		if (!viewModel.salvarNotaFiscal().isOK()) {
			habilitarSalvar();
			isSubmiting = false;
			btnSalvar.setEnabled(true);
			return;
		}	
		// The attempt counter is increased only after a successful save and before transmission. A
		// failed transmission therefore still counts as one attempt.
		registrarQtTentativasDeTransmissao();
		ClienteFornecedor cliente = viewModel.getNotaFiscalConsumidor().getDestinatario();
		TabelaPreco tabelaPreco = viewModel.getNotaFiscalConsumidor().getTabelaPreco();
		// This applies only when both a recipient and a price table are set. If the operator
		// confirms, the table is linked to the client as the only default: all existing links lose
		// the default flag first.
		if(cliente != null && tabelaPreco != null){
			if(!serviceTabelaPreco.findAll(cliente).contains(tabelaPreco)){
				if(MessageHelper.openConfirm("A tabela de preço selecionada não está vinculada com o emitente. Deseja vincular agora?")){
					for (ClienteFornecedorTabelaPreco cliforTabPreco : cliente.getCliforTabelasPreco()) {
						cliforTabPreco.setPadrao(false);
					}
					ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(cliente, tabelaPreco);
					cftp.setPadrao(true);
					cliente.getCliforTabelasPreco().add(cftp);
					new ClienteFornecedorService().salvar(cliente);
				}
			}
		}
		// On a failed transmission, save is re-enabled so the operator can retry. On success,
		// isSubmiting stays true.
		if (!viewModel.transmitirNotaFiscalConsumidor().isOK()) {
			habilitarSalvar();
			isSubmiting = false;
			btnSalvar.setEnabled(true);
		}
	}
	
	/**
	 * For a credit sale, the cash discount of each item is zeroed and the credit discounts are
	 * summed. Otherwise the reverse is done. For example, credit discounts of 1.00 and 2.50 give a
	 * note discount of 3.50. An empty item list gives zero.
	 */
	private void removerDescontoNaoAplicadoAvistaOuPrazo() {
		BigDecimal valorDesconto = BigDecimal.ZERO;
		for (ItemNotaFiscalConsumidor prod : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
			if(viewModel.getNotaFiscalConsumidor().isVendaAPrazo()){
				prod.setValorDesconto(BigDecimal.ZERO);
				valorDesconto = valorDesconto.add(prod.getValorDescontoPrazo());
			}else{
				prod.setValorDescontoPrazo(BigDecimal.ZERO);
				valorDesconto = valorDesconto.add(prod.getValorDesconto());
			}
		}
		viewModel.getNotaFiscalConsumidor().setValorDesconto(valorDesconto);
	}

	/**
	 * A null counter counts as 0, so the first call stores 1.
	 */
	public void registrarQtTentativasDeTransmissao() {
		int qt = 0;
		if(viewModel.getNotaFiscalConsumidor().getQtVezesTransmissao() != null){
			qt = viewModel.getNotaFiscalConsumidor().getQtVezesTransmissao();
		}
		viewModel.getNotaFiscalConsumidor().setQtVezesTransmissao(++qt);
	}


	public void habilitarSalvar() {
		ativarDesativarAtalhos(true);
	}

	public void desabilitarSalvar() {
		ativarDesativarAtalhos(true);
	}

	@Override
	protected void excluirDesativarRegistro() {
	}
	
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas da NFC-e?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// Return codes of MessageHelper.openQuestionYesNoCancel
				if (ret == 3) {
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				} else if (ret == 2) {
					salvarRegistro();
				}
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'"+ e);
			}
		}

		return ISaveablePart2.CANCEL;
	}
	

}
