package br.com.velvonor.ecf.telas.editors;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.GrupoImpressaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;

import java.math.BigDecimal;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DeliveryEditor extends VelvonorEditor {

	protected DataBindingContext bindingContext;
	
	private DeliveryViewModel viewModelDelivery = new DeliveryViewModel();
	private ClienteFornecedorViewModel viewModelCliente = new ClienteFornecedorViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private boolean agrupado;
	private Button btnEmissaoCfeSat;

	public static final String ID = "br.com.velvonor.ecf.telas.editors.DeliveryEditor";
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(DeliveryEditor.class);
	private TableViewer tvAgrupados;
	private MenuItem mntmCancelar;
	private Label lblValorTaxaEntrega;
	private Label lblTotalDescontos;
	private Label lblTotal;
	private Label lblTotalPrazo;
	private Label lblValorAdicionais;
	private TabFolder tabFolderProdutos;

	
	private static TreeViewer treeViewerItens;
	private MenuItem mntmInserirAdicional;
	private MenuItem mntmInserirOpcional;
	
	private Text txtProdutoEan;
	private Integer sizeLabelGroup = 9;
	private Text txtDescricaoProduto;
	private Text txtTelefone;
	private Text txtCliente;
	private Text txtCpfCNpj;
	private Text txtCep;
	private Text txtEndereco;
	private Text txtNumeroEndereco;
	private Text txtCidade;
	private Text txtBairro;
	private Text txtReferencia;
	private Text txtEntregador;
	private Text txtValorEntrega;
	protected String stringCep;
	private Label lblValorTroco;
	
	private TreeViewer treeViewHistorico;
	private TableViewer tvFormasPagamento;
	private Label lblTotalPedidosCliente;
	private Label lblValorTotalPedidosCliente;
	private Button btnLimparEntregador;
	private Button btnLimparTaxaServico;
	private Button btnLimparTaxaEntrega;
	private Button btnDepartamento;
	private Button btnProduto;
	private Button btnAdicionais;
	private Button btnDesconto;
	private MenuItem mntmDuplicar;
	private MenuItem mntmCancelarFormaPagamento;
	private Text txtComplemento;
	private Button btnPagamento;
	private Button btnCliente;
	private Button btnLimparCliente;
	private Button btnBalcao;
	private Button btnDelivery;
	private MenuItem mntmInserirObservacoes;
	private Button btnObservacoes;
	private Button btnBuscarEntregador;
	private Button btnBuscarEndereco;
	private Button btnEditarCadastro;
	private Button btnNFCe;
	private Button btnAuxVenda;
	private Text txtTaxaServico;
	private Text txtTabelaPreco;
	private Button btnInfoCliente;
	private MenuItem mntmEditarPizza;
	private Text txtVendedor;
	private Button btnBuscarVendedor;
	private Button btnLimparVendedor;
	private ComboViewer cvTipoTaxa;
	private Button btnLimparTabelaPreco;
	private Button btnSelecionarTabelaPreco;

	@Override
	protected void salvarRegistro() {		
		// Only a percentage fee is range-checked; a fixed-value fee is saved with no upper limit.
		// Both checks and the stock check run before anything is saved, so a rejection leaves
		// nothing half-saved.
		if (cvTipoTaxa.getCombo().getText().contains("%")) {
			// The comma is swapped for a dot so a value like "12,5" parses as 12.5; text that
			// still isn't a number throws here. The double is rounded to two places, so 100.004
			// becomes 100.00 and passes, while 100.005 becomes 100.01 and is rejected.
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
			
			// Only the upper bound is enforced; a negative percentage is not rejected here.
			if (valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}			
		}
		
		// The payment button is re-enabled on failure so the user can correct quantities and try
		// again without reopening the delivery.
		if (!validarQuantidadeEstoque(viewModelDelivery.getDelivery())) {
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();			
			return;
		}
		
		// Captured before saving because the save below may change the delivery's items; the
		// kitchen ticket is printed from this earlier snapshot, not from the saved state.
		List<ItemDelivery> produtosAdicionados = GrupoImpressaoViewModel.getItensParaImpressaoDelivery(viewModelDelivery.getDelivery());
		
		//limpar lista de adicionais - antes de salvar
		if (viewModelDelivery.getDelivery().getId() == null) {
			viewModelDelivery.getListaNovosAdicionais().clear();
		} else {			
			viewModelDelivery.verificarRemoverItensComplemento(); //verifica e remove itens complemento excluídos
		}				
		
		// Receipts print and the form resets only on a successful save; on failure the screen
		// keeps its data for another attempt.
		if (viewModelDelivery.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "Delivery foi salvo com sucesso!");
			imprimirComprovanteDelivery();
			imprimirComprovanteCozinha(produtosAdicionados);
			novoDelivery();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {			
		// The form is cleared only when cancellation succeeds, so a failed cancel leaves the
		// current delivery on screen.
		if (viewModelDelivery.excluirRegistro().isOK()) {			
			NotifierHelper.notifySuccess("Cancelada com sucesso", "Delivery foi cancelado com sucesso!");
			novoDelivery();
		}
	}	
}
