/*
 * Runs a point-of-sale sale screen. Items are typed or picked into a table, then priced,
 * discounted and taxed, and a client, a seller and payments are attached; the sale is then saved
 * or sent to NFC-e or CF-e SAT emission. All data lives in the AuxiliarVenda held by viewModel:
 * init copies it from the editor input, and addComponents builds the widgets from it and from the
 * company preferences, so init has to run first. Every change flows through recalcularValorTotal,
 * calcularTotalPago and calcularTroco, which refresh the labels and, from the sign of the balance,
 * enable or disable Save and the emission buttons. Adding a payment locks item editing until every
 * payment is removed again.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.services.VendasFinalizadaService;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarVendaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.ProdutoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.vendasFinalizada.VendasFinalizada;
import br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroKitProdutosCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.dialogs.InformarBeneficioFiscalDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.TrocoValeCompraDialog;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescricaoItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemAuxiliarVenda;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarVendaEditorInput;
import java.io.ByteArrayInputStream;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import com.google.common.collect.Lists;
import br.com.velvonor.ecf.aplicacao.exceptions.NullParametroNcmException;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.graphics.Color;

/**
 * Editor da venda auxiliar.
 */
public class AuxiliarVendaEditor extends VelvonorEditor {
	private Logger log = Logger.getLogger(AuxiliarVendaEditor.class);
	
	/**
	 * Editor id. limparAuxiliar and emitirNFCeSat spell the same id as a literal string, so a
	 * rename has to change those literals too.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor";
	/**
	 * Replaced by a new context on every initDataBindings call, so it always holds the bindings
	 * made against the sale object current at that moment.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Tied to the default display when the editor object is created; every widget adapted in
	 * addComponents shares this toolkit.
	 */
	private FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Created in the constructor so it already exists when init swaps in the sale taken from the
	 * editor input; nearly every method reads and changes the sale through it.
	 */
	private AuxiliarVendaViewModel viewModel;
	
	/**
	 * Shared service used to find price tables by code, by client, by product and by company, and
	 * to get default tables; key listeners, context menus and the save path all use this one
	 * instance.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	
	/**
	 * Copied from the editor input in init and exposed through the getter and setter at the end of
	 * the class.
	 */
	private Long origemOrdemServico;

	/**
	 * Copied from the editor input in init. When true, addComponents adds none of the NFC-e, SAT
	 * or CF-e SAT buttons, so the sale can only be finished through Save.
	 */
	private boolean isOrigem;
	
	/**
	 * Row last picked in the products table. Both selection listeners overwrite it, and it becomes
	 * null when the selection is cleared.
	 */
	private ProdutoAuxiliarVenda itemSelecionado;

	/**
	 * Point size shared by every section title font on the screen.
	 */
	private final Integer sizeLabelGroup = 9;
	private Text txtProdutoEan;
	private Text txtDescricaoProduto;
	private TableViewer tvProdutosVenda;
	private Table tableVenda;
	private Text txtPrecoUnitario;
	private Text txtQuantidade;
	private Text txtQuantidadeItensVenda;
	private Text txtSubTotal;
	private ImageHyperlink btnLimparCliente;
	private Text txtCliente;
	private Label lblLogo;
	private Text txtNumeroNfd;
	private Text txtVendedor;
	private Button btnLimparVendedor;
	private Label lblTotalPago;
	private Label lblValorJuros;
	private Section sctnCliente;
	private Label lblTroco;
	private Button btnDesconto;
	private Button btnCancelarItem;
	private Button btnProdutos;
	private static Button btnPagamento;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;
	private Button btnNovaVenda;
	private Button btnSelecionarTabelaPreco;
	private Button btnLimparTabelaPreco;
	private Text txtCnpj;
	private Text txtValorTotal;
	private Text txtTabelaPreco;
	/**
	 * Guard that stops a second fiscal emission from starting while one is running; only
	 * emitirNFCeSat and emitirCFeSat set and reset it.
	 */
	private boolean nfceEmEmissao;
	private Button btnEmissaoNFCeSat;
	private Composite compositeRodape;
	private Button btnRemoverDescontos;
	private ImageHyperlink btnInfCliente;

	/**
	 * Change the customer takes as store credit. It starts as an empty object, is replaced by the
	 * vale-troco dialog result, or is set to null when that dialog is cancelled. It is copied into
	 * the sale on save and on NFC-e emission, and a credit movement is created on save only when
	 * its value is above zero.
	 */
	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();
	private Button btnValeTroco;
	private Text txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Label lblValorVista;
	private Label lblValorPrazo;
	private Label lblTotalDescontos;
	private Button btnEmissaoCfeSat;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private Label lblTaxaDeEntrega;
	private Control btnAlinhar;
	/**
	 * Makes the first isDirty call after a non-null sale is loaded report a change, whatever the
	 * sale contains; every later call checks the content.
	 */
	private boolean firstTime = true;
	/**
	 * Base amount for percentage discounts in abrirDialogDesconto. A 10 percent discount sets the
	 * first item's sale discount to one tenth of this value.
	 */
	private BigDecimal totalAPrazoComDesconto = BigDecimal.ZERO;
	public PreferenciaHelper preferenciaHelper;
	/**
	 * Read-only combo whose text is the symbol of a TipoTaxaServicoPreferenciaEnum value, such as
	 * "%" or "R$". The total calculations use it to decide whether the service tax is a percentage
	 * or a fixed amount.
	 */
	public ComboViewer cvTipoTaxa;
	/**
	 * Last image produced by getImagemProduto, or the generic product picture before any product
	 * is added. It is reused when the logo area is shown again after a full-screen toggle or a row
	 * selection.
	 */
	private Image imagemAtual = ResourceManager.getPluginImage("produto/produtoGenerico.png");
	private TableViewerColumn tvcDescricao;
	private TableViewerColumn tvcValorUnitario;
	private TableViewerColumn tvcValorPrazo;
	private TableViewerColumn tvcQuantidade;
	private TableViewerColumn tvcDesconto;
	private Label lblTroco_1;
	private Composite compositeLogo;
	/**
	 * A single GridData instance, reused each time the logo area is shown. addComponents sets its
	 * width from the preference, while the hidden state always gets a new GridData with a height
	 * of 1.
	 */
	private GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
	private Composite compositeDetalhesIndiv_1;
	private Composite compositeTotalPrazo;
	private Composite cmpTotalPago;
	private Label lblTotalPago_1;
	private Composite cmpTroco;
	private Composite cmpDescontos;
	private Composite compositeInfoCliente;
	private Label lblDescontos;
	private Label lblJurosacrscimo;
	private Label lblSeparator;
	private Label lblTotalItens;
	private Label lblTotalItensValor;
	private Label lblClienteCad;
	private Label lblSeparador;
	private Label lblCnpj;
	private ImageHyperlink linkIconRemoverDesconto;
	private Composite compositeProdutos;
	
	/**
	 * The view model must exist before init, because init writes the sale from the editor input
	 * into it before any widget is built.
	 */
	public AuxiliarVendaEditor() {
		viewModel = new AuxiliarVendaViewModel();
	}

	@Override
	public void dispose() {
		super.dispose();
		if (getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null)
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus(); 
	}

	/**
	 * Metodo para salvar uma venda auxiliar
	 */
	@Override
	protected void salvarRegistro() {
		
		//A taxa de serviço em percentual deve estar entre 0% e 100%
		if(cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServico.getText().trim().isEmpty()) {
			// The text is parsed through a double after the decimal comma is swapped for a point,
			// then rounded half up to two places. So "12,345" becomes 12.35, and "150" becomes
			// 150.00, which is above 100 and stops the save with an error.
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2, RoundingMode.HALF_UP);
			
			if(valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}
			
		//Verificação na preferência, regra para não permitir vendas para produtos com o estoque insuficiente
		if((!validarQuantidadeEstoque(viewModel.getAuxiliarVenda()))){
			// The stock check has already emptied the payment list, so the screen goes back to
			// item-editing mode. Shortcuts are off, the item fields and table are enabled, and the
			// payment button is enabled and redrawn. Payment removal is disabled because nothing
			// is left to remove.
			ativarDesativarAtalhos(false);
			ativarCamposVenda();
			ativarTabela();
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();
			btnRemoverPagto.setEnabled(false);
			return;
		} else {
			
			if(cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServico.getText().trim().isEmpty()) {
				BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
				valorTaxa = valorTaxa.setScale(2, RoundingMode.HALF_UP);
				
				if(valorTaxa.compareTo(BigDecimal.valueOf(100)) > 0) {
					NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
					return;
				}
			}
			
			// Shortcuts stay off for the rest of the save. Every early return below turns them
			// back on and re-enables the table so the user can correct the sale.
			ativarDesativarAtalhos(false);

			// A status that is not OK means the sale's origin order was already concluded, so
			// saving it again is refused.
			if (!ValidatorHelper
					.verificarVendaOrigemPedido(viewModel.getAuxiliarVenda())
					.isOK()) {
				NotifierHelper.notifyWarn("Venda já concluída",
						"Venda já concluída anteriormente!");
				ativarDesativarAtalhos(true);

				ativarTabela();

				return;
			}

			// Runs before the sale is persisted and before the checks below, so this user's
			// "closing order" and "closing service order" flags are cleared even when one of those
			// checks stops the save.
			atualizarStatusVendasFinalizadasAuxiliarPedidoOrOrdemServico();

			try {
				// If the change cannot be stored in the payments, the error is only logged and the
				// save goes on.
				viewModel.setarTroco();
			} catch(Exception e){
				log.error("Ocorreu um erro ao inserir o troco.", e);
			}
			
			// The vale-troco may be null here if its dialog was cancelled. The logged user's open
			// cash register is attached in every case.
			viewModel.getAuxiliarVenda().setValeTroco(valeTroco);
			viewModel.getAuxiliarVenda().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
			
			// An empty CPF/CNPJ is accepted. A filled one that ValidatorHelper rejects stops the
			// save and restores the shortcuts and the table.
			if(StringUtils.isNotBlank(viewModel.getAuxiliarVenda().getCpfCliente())){
				if(!ValidatorHelper.isCpfCnpjValido(viewModel.getAuxiliarVenda().getCpfCliente())){
					ativarDesativarAtalhos(true);
					ativarTabela();
					return;
				}
			}
			
			// Only underpayment blocks the save. A sale of 50.004 rounds to 50.00, so payments of
			// 30 and 20 pass, payments adding up to 49.99 fail, and 60 passes and leaves change.
			BigDecimal totalPago = BigDecimal.ZERO;
			for (FormaPagamentoAuxiliarVenda pgto : viewModel.getAuxiliarVenda().getFormasPagamento()) {
				totalPago = totalPago.add(pgto.getValorPago());
			}
	
			if (MoneyHelper.arredondarDuasCasas(viewModel.getAuxiliarVenda().getValor()).compareTo(totalPago) > 0) {
				NotifierHelper.notifyErro("Ocorreu um erro",
						"Valor total pago é diferente do total da venda!");
				ativarDesativarAtalhos(true);
	
				ativarTabela();
	
				return;
			}
			
			// Everything in this branch depends on the sale having been persisted. When the view
			// model returns a non-OK status, only the shortcuts are restored.
			if (viewModel.salvarRegistro().isOK()) {
				NotifierHelper.notifySuccess("Venda concluída",
						"Venda efetuada e concluída com sucesso!");
				
				ClienteFornecedor cliente = viewModel.getAuxiliarVenda().getClienteFornecedor();
				TabelaPreco tabelaPreco = viewModel.getAuxiliarVenda().getTabelaPreco();
				
				// Offers to link the sale's price table to the client when it is not among the
				// client's tables. On confirmation, every existing link loses its default mark and
				// the new link becomes the client's only default before the client is saved.
				if(cliente != null && tabelaPreco != null && 
						(!serviceTabelaPreco.findAll(cliente).contains(tabelaPreco)) && 
						MessageHelper.openConfirm("A tabela de preço selecionada não está vinculada com o cliente. Deseja vincular agora?")) {
					
					for (ClienteFornecedorTabelaPreco cliforTabPreco : cliente.getCliforTabelasPreco()) {
						cliforTabPreco.setPadrao(false);
					}
					
					ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(cliente, tabelaPreco);
					cftp.setPadrao(true);
					cliente.getCliforTabelasPreco().add(cftp);
					new ClienteFornecedorService().salvar(cliente);
				}
				
				// These follow-up steps share one try block: payment accounts, closing the orders,
				// a credit movement for a positive vale-troco, resetting the changed-date flag,
				// and printing. An exception in any step is only logged and skips the steps after
				// it, but the sale itself is already saved.
				try {
					viewModel.gerarContaPagamento();
					new PedidoViewModel().fecharPedidos(viewModel.getAuxiliarVenda());
					if(valeTroco != null && valeTroco.getValor() != null && 
							valeTroco.getValor().compareTo(BigDecimal.ZERO) > 0) {
						MovimentacaoCreditoEntradaViewModel viewModelMovCredito = new MovimentacaoCreditoEntradaViewModel();
						viewModelMovCredito.createMovimentacaoTrocoEmVale(valeTroco, "o Auxiliar "+viewModel.getAuxiliarVenda().getId());
					}
					SelecaoDataAuxiliarVendaDialog.resetarDataAlterada();
					
					imprimirRecibo();
	
				} catch (Exception e) {
					log.error("Ocorreu um erro ao gerar movimentação e/ou fechar pedido.", e);
				}
				// Runs whether or not the follow-up steps above succeeded.
				reabrirOrdemServico(viewModel.getAuxiliarVenda());
			} else {
				ativarDesativarAtalhos(true);
			}
			// Reached after both the success and the failure branch, so the table is always
			// re-enabled at the end of a save that got this far.
			ativarTabela();
		}
	}

	/**
	 * Valida se a quantidade vendida de cada produto não excede o estoque disponível.
	 */
	public static boolean validarQuantidadeEstoque(AuxiliarVenda auxiliarVenda) {
		
		// Runs only when either stock preference is on. Each item's quantity is compared with the
		// product's getQuantidadeMinima value, used as available stock: 5 against 3 fails, 3
		// against 3 passes. The first failing item is reported, and every payment is discarded,
		// both by clearing the existing list and by installing a new one. The method then returns
		// false without checking the remaining items.
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		
		boolean naoPermitirVendaEstoqueReservado = PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoPermitirVendaEstoqueReservado();
		
		if(validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {
			
			for (ProdutoAuxiliarVenda itemVenda : auxiliarVenda.getProdutos()) {
				
				Produto produto = itemVenda.getProduto();
				BigDecimal quantidadeVendida = itemVenda.getQuantidade();
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();
				
				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao() + " excede o estoque disponível. Estoque atual: " + estoqueDisponivel);
					auxiliarVenda.getFormasPagamento().clear();
					auxiliarVenda.setFormasPagamento(new ArrayList<FormaPagamentoAuxiliarVenda>());
					return false;
				}
			}
					
		}
		
		return true;
		
    }	

	/**
	 * Only the first origin entry decides whether the sale came from an order or from a service
	 * order, so a non-null origin list must hold at least one entry. For each finished-sales
	 * record of the user and company, the matching closing flag is cleared and saved, but only
	 * when the record belongs to the logged user. salvarRegistro calls this, and so does the No
	 * answer of the close prompt.
	 */
	private void atualizarStatusVendasFinalizadasAuxiliarPedidoOrOrdemServico() {

		if ((viewModel.getAuxiliarVenda()
				.getOrigemVenda() != null)
				&& ((viewModel.getAuxiliarVenda().getOrigemVenda()
						.get(0).getPedido() != null)
						|| (viewModel.getAuxiliarVenda()
								.getOrigemVenda().get(0)
								.getOrdemServico() != null))) {
			VendasFinalizadaService vendasFinalService = new VendasFinalizadaService();
			List<VendasFinalizada> listaVendFinalUsuarioEmpresa = new ArrayList<VendasFinalizada>();
			listaVendFinalUsuarioEmpresa = vendasFinalService
					.findVendasFinalizadasUsuarioEmpresa();
			for (VendasFinalizada vendaFinalizada : listaVendFinalUsuarioEmpresa) {
				if (viewModel.getAuxiliarVenda().getOrigemVenda()
						.get(0).getPedido() != null) {
					if ((vendaFinalizada.isAuxVendaFechandoPedido())
							&& (vendaFinalizada.getUsuario()
									.equals(UsuarioHelper.getUsuarioLogado()))) {
						vendaFinalizada
								.setAuxVendaFechandoPedido(false);
						vendasFinalService
								.saveOrUpdate(vendaFinalizada);
					}
				}
				if (viewModel.getAuxiliarVenda().getOrigemVenda()
						.get(0).getOrdemServico() != null) {
					if ((vendaFinalizada.isAuxVendaFechandoOS())
							&& (vendaFinalizada.getUsuario()
									.equals(UsuarioHelper.getUsuarioLogado()))) {
						vendaFinalizada
								.setAuxVendaFechandoOS(false);
						vendasFinalService
								.saveOrUpdate(vendaFinalizada);
					}
				}
			}
	
		}
		
	}
	
	/**
	 * Reloads the saved sale by id so the receipt uses the persisted state. With a printer type
	 * configured, it prints directly or opens a preview, depending on the automatic-print
	 * parameter. Every branch ends in recarregarEditor, which replaces this editor with a new
	 * empty sale.
	 */
	private void imprimirRecibo(){
		
		AuxiliarVenda aux = viewModel.find(viewModel.getAuxiliarVenda().getId());
		
		if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
				.getTipoImpressoraAuxVenda() != null) {
			
			if(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteAuxiliarVenda())
			{
				viewModel.imprimirComprovante(aux);
				recarregarEditor();
			}
			else
			{
				viewModel.visualizarComprovante(aux);
				recarregarEditor();
			}
			
		}
		else
		{
			recarregarEditor();
		}
	}
	
	@Override
	protected void excluirDesativarRegistro() {
		// Deletion is not supported here; init hides the delete action, and this only informs the
		// user if it is reached.
		MessageHelper.openInformation("Não existe exclusão de venda auxiliar!)");
	}

	/**
	 * Called when the editor closes. A clean editor returns DEFAULT. For a dirty one, Yes runs
	 * salvarRegistro and then still returns CANCEL, so the workbench does not close the part
	 * itself; a successful save reopens the editor with a new sale. No reverts pending entity
	 * changes, clears the closing flags and returns NO. Cancel returns CANCEL.
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			String questao = "A venda foi alterada. Deseja salvar?";
			
			// The changed-date flag is reset before the question is asked, whatever the answer.
			SelecaoDataAuxiliarVendaDialog.resetarDataAlterada();
			
			int ret = MessageHelper.openQuestionYesNoCancel(questao);
			
			if (ret == IDialogConstants.YES_ID)
			{
				salvarRegistro();
			}
			
			if (ret == IDialogConstants.NO_ID) {
				EntityManagerHelper.revertChanges();
				
				atualizarStatusVendasFinalizadasAuxiliarPedidoOrOrdemServico();
				
				return ISaveablePart2.NO;
			}

			return ISaveablePart2.CANCEL;
		} else {
			return ISaveablePart2.DEFAULT;
		}
	}


	@Override
	protected void addComponents(Composite compositeTop) {
		// Seven columns. The top bar spans all seven. The description, items and footer sections
		// span six; the data-entry section takes the seventh column beside the description, and
		// the image section takes it across the last two rows.
		GridLayout gl_compositeTop = new GridLayout(7, false);
		gl_compositeTop.marginHeight = 0;
		gl_compositeTop.verticalSpacing = 0;
		compositeTop.setLayout(gl_compositeTop);
		GridData gdCompositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeTop.heightHint = 450;
		compositeTop.setLayoutData(gdCompositeTop);

		/**
		 * ****************************************************** COMPOSITE TOPO
		 * ******************************************************
		 */
		Composite compositeTopo = new Composite(compositeTop, SWT.NONE);
		compositeTopo.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeTopo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 7, 1));
		compositeTopo.setLayout(new GridLayout(5, false));
		formToolkit.adapt(compositeTopo);
		formToolkit.paintBordersFor(compositeTopo);
		compositeTopo.setBackground(SWTResourceManager.getColor(116, 139, 252));

		/**
		 * ******************************************************* LABEL LOGO
		 * ******************************************************
		 */
		Label lblLogoEmpresa = new Label(compositeTopo, SWT.NONE);
		lblLogoEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));
		GridData gd_lblLogoEmpresa = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_lblLogoEmpresa.horizontalIndent = 40;
		lblLogoEmpresa.setLayoutData(gd_lblLogoEmpresa);
		lblLogoEmpresa.setImage(ImageHelper.resizeImagem(ResourceManager.getPluginImage("about/germantechfullroxo.png"), 150, 50));
		formToolkit.adapt(lblLogoEmpresa, true, true);
		lblLogoEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));

		/**
		 * ******************************************************* COMPOSITE
		 * DETALHE HOMOLOGACAO
		 * ******************************************************
		 */
		Composite compositeMsgHologacao = new Composite(compositeTopo, SWT.NONE);
		compositeMsgHologacao.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeMsgHologacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeMsgHologacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, true, 2, 1));
		GridLayout gl_compositeMsgHologacao = new GridLayout(2, false);
		compositeMsgHologacao.setLayout(gl_compositeMsgHologacao);
		formToolkit.adapt(compositeMsgHologacao);
		formToolkit.paintBordersFor(compositeMsgHologacao);
		compositeMsgHologacao.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeMsgHologacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblAmbiente = new Label(compositeMsgHologacao, SWT.NONE);
		lblAmbiente.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblAmbiente.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 7, SWT.NORMAL));
		formToolkit.adapt(lblAmbiente, true, true);
		lblAmbiente.setText("AMBIENTE");
		lblAmbiente.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblAmbiente.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Composite compositeEmpresa = new Composite(compositeMsgHologacao, SWT.NONE);
		compositeEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		GridData gdCompositeEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
		gdCompositeEmpresa.horizontalIndent = 35;
		compositeEmpresa.setLayoutData(gdCompositeEmpresa);
		GridLayout glCompositeEmpresa = new GridLayout(2, false);
		glCompositeEmpresa.marginHeight = 1;
		compositeEmpresa.setLayout(glCompositeEmpresa);
		formToolkit.adapt(compositeEmpresa);
		formToolkit.paintBordersFor(compositeEmpresa);
		compositeEmpresa.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeEmpresa.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblUsuario = new Label(compositeEmpresa, SWT.NONE);
		lblUsuario.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		lblUsuario.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 7, SWT.NORMAL));
		formToolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("USUÁRIO:");
		lblUsuario.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblUsuario.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblEmpresaNome = new Label(compositeEmpresa, SWT.NONE);
		lblEmpresaNome.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblEmpresaNome.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblEmpresaNome.setFont(SWTResourceManager.getFont("Segoe UI Black", 7, SWT.BOLD));
		lblEmpresaNome.setText(UsuarioHelper.getUsuarioLogado().getNome());

		Label lblMsgHomologSection = new Label(compositeMsgHologacao, SWT.NONE);
		lblMsgHomologSection.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblMsgHomologSection.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblMsgHomologSection.setFont(SWTResourceManager.getFont("Segoe UI Black", 7, SWT.BOLD));
		formToolkit.adapt(lblMsgHomologSection, true, true);
		lblMsgHomologSection.setText("EMISSÃO NORMAL");
		lblMsgHomologSection.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblMsgHomologSection.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Label lblDataAtual = new Label(compositeMsgHologacao, SWT.NONE);
		lblDataAtual.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataAtual.setFont(SWTResourceManager.getFont("Segoe UI Semibold", 7, SWT.NORMAL));
		GridData gdLblDataAtual = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblDataAtual.horizontalIndent = 40;
		lblDataAtual.setLayoutData(gdLblDataAtual);
		formToolkit.adapt(lblDataAtual, true, true);
		lblDataAtual.setBackground(SWTResourceManager.getColor(116, 139, 252));
		lblDataAtual.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		// Atualiza a data e hora a cada segundo enquanto o label existir
		Runnable atualizarData = new Runnable() {
			@Override
			public void run() {
				if (!lblDataAtual.isDisposed()) {
					LocalDateTime now = LocalDateTime.now();
					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("EEEE, dd 'de' MMMM 'de' yyyy. HH:mm:ss");
					String formattedDate = now.format(formatter);
					lblDataAtual.setText(formattedDate);

					Display.getCurrent().timerExec(1000, this);
				}
			}
		};

		// This first call starts the self-rescheduling chain. It relies on Display.getCurrent, so
		// it works only on the UI thread, where addComponents runs. The pattern prints the default
		// locale's full weekday and month names.
		atualizarData.run();

		/**
		 * ******************************************************* COMPOSITE
		 * PINTAR TABELA ******************************************************
		 */

		Composite compositeAlterarCor = new Composite(compositeTopo, SWT.NONE);
		compositeAlterarCor.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeAlterarCor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		GridLayout glCompositeAlterarCor = new GridLayout(1, false);
		glCompositeAlterarCor.marginLeft = 20;
		glCompositeAlterarCor.marginWidth = 0;
		compositeAlterarCor.setLayout(glCompositeAlterarCor);
		formToolkit.adapt(compositeAlterarCor);
		formToolkit.paintBordersFor(compositeAlterarCor);
		compositeAlterarCor.setBackground(SWTResourceManager.getColor(116, 139, 252));

		ImageHyperlink linkIconAlterarCor = formToolkit.createImageHyperlink(compositeAlterarCor, SWT.TRANSPARENT);
		linkIconAlterarCor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkIconAlterarCor.setImage(ResourceManager.getPluginImage("pdv/alterarCor16.png"));
		linkIconAlterarCor.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Colours are applied with the negated preference first; then the preference is
				// flipped and saved, so the screen and the stored setting agree. Next, the dark
				// palette goes through desativarTabela, which returns early while products can
				// still be added. The light palette enables the table only while the product
				// button is enabled.
				alterarCor(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

				PreferenciaHelper.getPreferenciaEmpresaLogada().setCorPdvAlterada(!PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());
				new PreferenciaService().salvarPreferencia(PreferenciaHelper.getPreferenciaEmpresaLogada());

				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() == false) {
					desativarTabela();
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() && !btnProdutos.getEnabled()) {
					tvProdutosVenda.getTable().setEnabled(false);
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() && btnProdutos.getEnabled()) {
					tvProdutosVenda.getTable().setEnabled(true);
				}

			}
		});
		linkIconAlterarCor.setToolTipText("Alterar cor da tabela e campos");

		formToolkit.adapt(linkIconAlterarCor, true, true);

		Composite compositeTelaCheia = new Composite(compositeTopo, SWT.NONE);
		compositeTelaCheia.setBackground(SWTResourceManager.getColor(116, 139, 252));
		compositeTelaCheia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		GridLayout glCompositeTelaCheia = new GridLayout(1, false);
		glCompositeTelaCheia.marginRight = 20;
		glCompositeTelaCheia.marginWidth = 20;
		compositeTelaCheia.setLayout(glCompositeTelaCheia);
		formToolkit.adapt(compositeTelaCheia);
		formToolkit.paintBordersFor(compositeTelaCheia);
		compositeTelaCheia.setBackground(SWTResourceManager.getColor(116, 139, 252));

		/**
		 * ******************************************************* HYPERLINK
		 * TELA CHEIA ******************************************************
		 */
		ImageHyperlink linkIconTelaCheia = formToolkit.createImageHyperlink(compositeTelaCheia, SWT.TRANSPARENT);
		linkIconTelaCheia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkIconTelaCheia.setImage(ResourceManager.getPluginImage("pdv/telaCheia16.png"));

		linkIconTelaCheia.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Holds the state the shell is about to enter, since it negates the current
				// full-screen flag. Entering full screen shows the logo area with the last image
				// resized to 265 by 120, or to 100 square for a square image. Leaving it collapses
				// the area to a height of 1 at the preferred width. After that, alterarTelaCheia
				// receives the new state.
				boolean isTelaCheia = !PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getFullScreen();

				if (isTelaCheia) {
					compositeLogo.setLayoutData(gdCompositeLogo);
					lblLogo.setImage(getImagemProdutoLabel(imagemAtual != null ? imagemAtual : ResourceManager.getPluginImage("produto/produtoGenerico.png"), 265, 120, 100));
				} else {
					GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
					gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
					gdCompositeSemLogo.heightHint = 1;
					compositeLogo.setLayoutData(gdCompositeSemLogo);
				}
				lblLogo.getParent().layout(true);
				tableVenda.layout(true);

				alterarTelaCheia(isTelaCheia);
				tvProdutosVenda.refresh();

				compositeProdutos.redraw();
				sctnCliente.redraw();
			}
		});
		linkIconTelaCheia.setToolTipText("Aumentar ou reduzir a tela");

		formToolkit.adapt(linkIconTelaCheia, true, true);

		/**
		 * ******************************************************** SECTION
		 * DESCRICAO PRODUTO
		 * ******************************************************
		 */
		Section sctnItem = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdgrpItem = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
		gdgrpItem.heightHint = 60;
		gdgrpItem.widthHint = 850;
		sctnItem.setLayoutData(gdgrpItem);
		formToolkit.paintBordersFor(sctnItem);
		sctnItem.setText("Descrição");

		/**
		 * ******************************************************** COMPOSITE
		 * DESCRICAO PRODUTO
		 * ******************************************************
		 */
		Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
		formToolkit.paintBordersFor(compositeItem);
		sctnItem.setClient(compositeItem);
		GridLayout gl_compositeItem = new GridLayout(1, false);
		gl_compositeItem.verticalSpacing = 0;
		compositeItem.setLayout(gl_compositeItem);

		/**
		 * ******************************************************** TEXT
		 * DESCRICAO PRODUTO
		 * ******************************************************
		 */
		txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
		txtDescricaoProduto.setEditable(false);
		txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD));
		GridData gdtxtDescricaoProduto = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		gdtxtDescricaoProduto.heightHint = 48;
		gdtxtDescricaoProduto.widthHint = 300;
		txtDescricaoProduto.setLayoutData(gdtxtDescricaoProduto);
		formToolkit.adapt(txtDescricaoProduto, true, true);
		txtDescricaoProduto.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtDescricaoProduto.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(SWT.COLOR_WHITE) : SWTResourceManager.getColor(33, 55, 166));

		Section sctnEan = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEan.setText("Entrada de dados");
		sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdgrpEan = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdgrpEan.heightHint = 60;
		sctnEan.setLayoutData(gdgrpEan);
		formToolkit.paintBordersFor(sctnEan);

		/**
		 * ******************************************************** COMPOSITE
		 * CODIGO PRODUTO
		 * ******************************************************
		 */
		Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
		formToolkit.paintBordersFor(compositeEan);
		sctnEan.setClient(compositeEan);
		GridLayout gl_compositeEan = new GridLayout(1, false);
		gl_compositeEan.verticalSpacing = 0;
		compositeEan.setLayout(gl_compositeEan);

		/**
		 * ******************************************************** TEXT CODIGO
		 * PRODUTO ******************************************************
		 */
		txtProdutoEan = new Text(compositeEan, SWT.BORDER);
		txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.NORMAL));
		GridData gdtxtProdutoEan = new GridData(SWT.FILL, SWT.TOP, true, true, 1, 1);
		gdtxtProdutoEan.heightHint = 48;
		gdtxtProdutoEan.widthHint = 100;
		txtProdutoEan.setLayoutData(gdtxtProdutoEan);

		/**
		 * ******************************************************** ADICIONAR
		 * PRODUTO ATRAVES DO TXT
		 * ******************************************************
		 */
		txtProdutoEan.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				// Enter triggers the lookup even on an empty field, while Tab does so only when
				// text is present. A NumberFormatException is treated as a bad quantity: a beep
				// sounds, the error is shown, and the text is selected so it can be retyped.
				if (e.character == SWT.CR || (e.character == SWT.TAB && txtProdutoEan.getText() != null && !txtProdutoEan.getText().isEmpty())) {
					try {
						buscarAdicionarProduto();
					} catch (NumberFormatException nfe) {
						log.error("Ocorreu um erro ao manipular a quantidade informada do produto", nfe);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", "Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
						txtProdutoEan.selectAll();
					} catch (Exception e2) {
						log.error("Ocorreu um erro ao adicionar o produto", e2);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
					}
				}
			}
		});

		formToolkit.adapt(txtProdutoEan, true, true);
		txtProdutoEan.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtProdutoEan.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(SWT.COLOR_WHITE) : SWTResourceManager.getColor(33, 55, 166));

		Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnProdutos.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gdsctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
		gdsctnProdutos.widthHint = 120;
		sctnProdutos.setLayoutData(gdsctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Itens da venda");

		/**
		 * ******************************************************** COMPOSITE
		 * TABELA VENDAS ******************************************************
		 */
		compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		// Two equal-width columns: the table spans both, and the discount strip and the client
		// strip sit side by side below it.
		GridLayout gl_compositeProdutos = new GridLayout(2, true);
		gl_compositeProdutos.horizontalSpacing = 0;
		gl_compositeProdutos.marginHeight = 0;
		gl_compositeProdutos.verticalSpacing = 0;
		compositeProdutos.setLayout(gl_compositeProdutos);

		// ArrayContentProvider shows the sale's own product list, which setInputTabela passes in,
		// so changes made to items appear after a refresh.
		tvProdutosVenda = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutosVenda.setContentProvider(ArrayContentProvider.getInstance());
		tableVenda = tvProdutosVenda.getTable();
		tableVenda.setLinesVisible(false);
		tableVenda.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		tableVenda.setHeaderVisible(true);
		tableVenda.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		tableVenda.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 0) : SWTResourceManager.getColor(SWT.COLOR_WHITE));

		/**
		 * ******************************************************** REMOVER ITEM
		 * ******************************************************
		 */
		tableVenda.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Delete acts only on the first selected row. When the preference asks for a
				// password, removal happens only after the password dialog returns OK, and
				// removerProduto then asks for its own confirmation.
				if (e.keyCode == SWT.DEL) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					try {
						if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
							SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
							if (cid.open() == Dialog.OK) {
								removerProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
							}
						} else {
							removerProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
						}
					} catch (Exception e1) {
						log.error("Ocorreu um erro ao remover um produto da tabela", e1);
					}
				}
			}
		});

		formToolkit.paintBordersFor(tableVenda);
		// On each row selection, the detail fields are filled, the logo area is sized for the
		// full-screen preference, and totals are recalculated with the current tax type. A second
		// listener added further down also fills the details, so both run on every selection; an
		// empty selection changes nothing.
		tvProdutosVenda.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				try {
					IStructuredSelection selection = (IStructuredSelection) tvProdutosVenda.getSelection();
					itemSelecionado = (ProdutoAuxiliarVenda) selection.getFirstElement();

					/**
					 * ******************************************************** SETAR
					 * DADOS DO PRODUTO QUANDO CLICADO
					 * ******************************************************
					 */
					if (itemSelecionado != null) {
						setDadosProduto(itemSelecionado);

						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia()) {
							compositeLogo.setLayoutData(gdCompositeLogo);
							lblLogo.setImage(getImagemProdutoLabel(imagemAtual != null ? imagemAtual : ResourceManager.getPluginImage("produto/produtoGenerico.png"), 265, 120, 100));
						} else {
							GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
							gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
							gdCompositeSemLogo.heightHint = 1;
							compositeLogo.setLayoutData(gdCompositeSemLogo);
						}

						String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

						recalcularValorTotal(tipoTaxaSelecionado);
						calcularTotalPago(tipoTaxaSelecionado);
					}
				} catch (Exception e) {
					log.error("Ocorreu um erro ao atualizar os dados da tabela de produtos", e);
				}
			}
		});
		Menu menu = new Menu(tableVenda);
		tableVenda.setMenu(menu);

		// The tax-benefit option exists only when the company's regime is not Simples Nacional.
		// The dialog's code is stored on the item only when the dialog returns OK.
		if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
			MenuItem mntmInformarBenefFiscal = new MenuItem(menu, SWT.NONE);
			mntmInformarBenefFiscal.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					try {
						ProdutoAuxiliarVenda itemSelecionado = (ProdutoAuxiliarVenda) selecao.getFirstElement();

						InformarBeneficioFiscalDialog infBenefDialog = new InformarBeneficioFiscalDialog(itemSelecionado.getProduto(), false,
								itemSelecionado.getCodigoBeneficioFiscal());
						if (infBenefDialog.open() == Dialog.OK) {
							itemSelecionado.setCodigoBeneficioFiscal(infBenefDialog.getCodigoBeneficioFiscal());
						}
					} catch (Exception e1) {
						log.error("Ocorreu um erro ao informar o beneficio fiscal no produto.", e1);
					}
				}
			});
			mntmInformarBenefFiscal.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
			mntmInformarBenefFiscal.setText("Informar Benefício fiscal");

		}

		// Context-menu removal follows the same rules as the Delete key: an empty selection warns,
		// and the optional password is asked before removerProduto.
		MenuItem mntmRemoverItem = new MenuItem(menu, SWT.NONE);
		mntmRemoverItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}

				try {
					ProdutoAuxiliarVenda itemSelecionado = (ProdutoAuxiliarVenda) selecao.getFirstElement();

					if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
						if (cid.open() == Dialog.OK) {
							removerProduto(itemSelecionado);
						}
					} else {
						removerProduto(itemSelecionado);
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao remover o produto.", e1);
				}
			}
		});
		mntmRemoverItem.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverItem.setText("Remover item");

		// Percent discount on one item. When that preference is on, it asks for the same
		// item-cancellation password type, then hands over to abrirDialogDescontoPorProduto, which
		// runs its own checks.
		MenuItem mntmDescontoProduto = new MenuItem(menu, SWT.NONE);
		mntmDescontoProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}

				try {
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
						if (cid.open() == Dialog.OK) {
							abrirDialogDescontoPorProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
						}
					} else {
						abrirDialogDescontoPorProduto((ProdutoAuxiliarVenda) selecao.getFirstElement());
					}
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao dar desconto diretamente no produto", e1);
				}
			}
		});
		mntmDescontoProduto.setImage(ImageEnum.ICONE_PROMOCAO_PEQUENO.getImage());
		mntmDescontoProduto.setText("Desc. em porcentagem");

		// Present only when the user's role may edit products. Kit items open the kit registration
		// command; other items load the product by id through ProdutoService before the product
		// editor opens.
		if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
			MenuItem mntmEditarItem = new MenuItem(menu, SWT.NONE);
			mntmEditarItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						MessageHelper.openInformation("Nenhum produto selecionado!");
						return;
					}

					ProdutoAuxiliarVenda item = (ProdutoAuxiliarVenda) selecao.getFirstElement();

					if (item.isKitProduto()) {
						OpenCadastroKitProdutosCommand openCadastroKitProduto = new OpenCadastroKitProdutosCommand();
						openCadastroKitProduto.setKitProduto(item.getKitProduto());
						openCadastroKitProduto.executeCommand();
					} else {
						ProdutoEditorInput pei = new ProdutoEditorInput(new ProdutoService().findById(item.getProduto().getId()));
						EditorHelper.abrirEditor(pei, "br.com.velvonor.ecf.produtoEditor");
					}
				}
			});
			mntmEditarItem.setImage(ImageCache.getImage("produto/produto16.png"));
			mntmEditarItem.setText("Visualizar produto");
		}

		// The per-item price-table options are added only when price tables by product are
		// enabled.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					ProdutoAuxiliarVenda prod = ((ProdutoAuxiliarVenda) selecao.getFirstElement());

					// Items whose product has no price tables are left alone. A chosen table is
					// applied only after the price-table password dialog returns OK: the unit
					// value comes from TabelaPrecoHelper and the item total is value times
					// quantity, for example 12.50 × 3 = 37.50. Totals and the table are refreshed
					// even when nothing changed.
					if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						return;
					}

					TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);

					if (tabelaPrecoPadrao != null) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
						if (cid.open() == Dialog.OK) {
							prod.setValor(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
							prod.setValorTotal(prod.getValor().multiply(prod.getQuantidade()));
						}
					}
					atualizarValorTotal(prod);
					atualizarDadosTabela();
				}
			});

			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");
			mntmAlterarTabPreco.setToolTipText("Selecione a tabela de preço.");

			MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();

					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ProdutoAuxiliarVenda prod = ((ProdutoAuxiliarVenda) selecao.getFirstElement());

					if (prod != null) {
						// Returns to the product's commercial unit price rounded to two places:
						// 9.999 becomes 10.00, and three units then total 30.00.
						prod.setValor(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						prod.setValorTotal(prod.getValor().multiply(prod.getQuantidade()));
						atualizarValorTotal(prod);
						atualizarDadosTabela();
						verificarFuncoesBotoes();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
			mntmRemoverTabPreco.setToolTipText("Remove a tabela de preço selecionada.");
		}

		// The table spans both columns of the products composite and keeps at least 70 pixels of
		// height above the two strips.
		GridData gdtableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableProdutos.minimumHeight = 70;
		tableVenda.setLayoutData(gdtableProdutos);

		/**
		 * ******************************************************** TABELA CODIGO
		 * INTERNO DO PRODUTO
		 * ******************************************************
		 */
		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((ProdutoAuxiliarVenda) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setText("Código");
		tblclmnCodigo.setWidth(100);

		/**
		 * ******************************************************** TABELA DE
		 * DESCRICAO ******************************************************
		 */
		tvcDescricao = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				// Shown in upper case. Every item needs a description, because toUpperCase is
				// called directly on it.
				return ((ProdutoAuxiliarVenda) element).getDescricaoProduto().toUpperCase();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();
		tblclmnDescricao.setText("Descrição");
		tvcDescricao.setEditingSupport(new EditarDescricaoItemAuxiliarVenda(tvProdutosVenda, true));
		tblclmnDescricao.setWidth(270);

		/**
		 * ******************************************************** TABELA DE
		 * VALOR UNITARIO ******************************************************
		 */
		tvcValorUnitario = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				return formatter.format(((ProdutoAuxiliarVenda) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
		tblclmnValorUnitario.setText("Preço Unit");
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
		tblclmnValorUnitario.setWidth(110);

		/**
		 * ******************************************************** TABELA DE
		 * VALOR UNITARIO A PRAZO
		 * ******************************************************
		 */
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			// With instalment pricing on, the unit column is renamed to the cash price, and a
			// second column shows the instalment price; both columns use the same unit-value
			// editing support class.
			tblclmnValorUnitario.setText("Preço à Vista");
			tvcValorPrazo = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
			tvcValorPrazo.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(final Object element) {
					DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
					return formatter.format(((ProdutoAuxiliarVenda) element).getValorPrazo());
				}
			});
			TableColumn tblclmnValorPrazo = tvcValorPrazo.getColumn();
			tblclmnValorPrazo.setText("Preço a Prazo");
			tvcValorPrazo.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
			tblclmnValorPrazo.setWidth(110);
		}

		/**
		 * ******************************************************** TABELA DE
		 * QUANTIDADE ******************************************************
		 */
		tvcQuantidade = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {
				DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				return formatter.format(((ProdutoAuxiliarVenda) element).getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setText("Qtde");
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
		tblclmnQuantidade.setWidth(80);

		/**
		 * ******************************************************** TABELA DE
		 * DESCONTO ******************************************************
		 */
		tvcDesconto = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			public String getText(final Object element) {

				// Shows the instalment discount when the sale is marked à prazo and the cash
				// discount otherwise; either one is rounded to two places by formatarBigDecimal.
				BigDecimal valorDesconto = ((ProdutoAuxiliarVenda) element).getAuxiliarVenda().isVendaAPrazo() ? ((ProdutoAuxiliarVenda) element).getValorDescontoPrazo()
						: ((ProdutoAuxiliarVenda) element).getValorDesconto();

				return formatarBigDecimal(valorDesconto);
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setText("Desc.");
		tvcDesconto.setEditingSupport(new EditarDescontoItemAuxiliarVenda(tvProdutosVenda, this, viewModel, true));
		tblclmnDesconto.setWidth(110);

		/**
		 * ******************************************************** TABELA DE
		 * VALOR TOTAL ******************************************************
		 */
		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				ProdutoAuxiliarVenda item = ProdutoAuxiliarVenda.class.cast(element);
				return formatarBigDecimal(item.getValorTotal());
			}
		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setText("Valor Total");
		tblclmnValorTotal.setWidth(190);

		/**
		 * ******************************************************** Ordenar
		 * itens na tabela
		 * ******************************************************
		 */
		tvProdutosVenda.setComparator(new ViewerComparator() {
			// Rows are sorted by category ascending, and the category is the negated position.
			// Positions 1, 2 and 3 become -1, -2 and -3, so the newest item is listed first. Items
			// without a position get 1 and come after every item with a position of 1 or more.
			@Override
			public int category(Object element) {
				ProdutoAuxiliarVenda item = ProdutoAuxiliarVenda.class.cast(element);

				if (item.getPosicaoItem() != null)
					return item.getPosicaoItem().intValue() * -1;
				else
					return 1;
			}
		});

		// Nine columns, one for each child created below: interest label and value, a separator,
		// discount label and value, the remove-discount link, another separator, and the
		// item-count label and value.
		cmpDescontos = new Composite(compositeProdutos, SWT.NONE);
		cmpDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(cmpDescontos);
		formToolkit.paintBordersFor(cmpDescontos);
		GridLayout gl_cmpDescontos = new GridLayout(9, false);

		cmpDescontos.setLayout(gl_cmpDescontos);
		cmpDescontos.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblJurosacrscimo = new Label(cmpDescontos, SWT.NONE);
		lblJurosacrscimo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblJurosacrscimo, true, true);
		lblJurosacrscimo.setText("JUROS (ACRÉSCIMO):");
		lblJurosacrscimo.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblJurosacrscimo.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblValorJuros = new Label(cmpDescontos, SWT.NONE);
		lblValorJuros.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
		formToolkit.adapt(lblValorJuros, true, true);
		lblValorJuros.setText("+R$0,00");
		lblValorJuros.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(15, 0, 224) : SWTResourceManager.getColor(2));
		lblValorJuros.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblSeparator = new Label(cmpDescontos, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_lblSeparator = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSeparator.heightHint = 10;
		lblSeparator.setLayoutData(gd_lblSeparator);
		formToolkit.adapt(lblSeparator, true, true);

		lblDescontos = new Label(cmpDescontos, SWT.NONE);
		lblDescontos.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1));
		lblDescontos.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblDescontos, true, true);
		lblDescontos.setText("DESCONTOS:");
		lblDescontos.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDescontos.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblTotalDescontos = new Label(cmpDescontos, SWT.NONE);
		lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1));
		lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalDescontos, true, true);
		lblTotalDescontos.setText("-R$0,00");
		lblTotalDescontos.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(3) : SWTResourceManager.getColor(255, 196, 17));
		lblTotalDescontos.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		linkIconRemoverDesconto = formToolkit.createImageHyperlink(cmpDescontos, SWT.TRANSPARENT);
		linkIconRemoverDesconto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		linkIconRemoverDesconto.setImage(ImageEnum.ICONE_LIMPAR_PEQUENO.getImage());

		linkIconRemoverDesconto.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {

				// Removes every item discount of the sale, then recalculates the paid amount and
				// the total before reloading the table, so the discount, balance and change labels
				// match the undiscounted items.
				ProdutoHelper.removerTodosDescontosAuxiliarVenda(viewModel.getAuxiliarVenda().getProdutos());

				calcularTotalPago();
				recalcularValorTotal();
				setInputTabela();
				atualizarDadosTabela();

			}
		});
		linkIconRemoverDesconto.setToolTipText("Remove todos os descontos da venda.");

		Label label = new Label(cmpDescontos, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_label = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_label.heightHint = 10;
		label.setLayoutData(gd_label);
		formToolkit.adapt(label, true, true);

		lblTotalItens = new Label(cmpDescontos, SWT.NONE);
		GridData gd_lblTotalItens = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalItens.horizontalIndent = 5;
		lblTotalItens.setLayoutData(gd_lblTotalItens);
		lblTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalItens, true, true);
		lblTotalItens.setText("QTD. ITENS:");
		lblTotalItens.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalItens.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblTotalItensValor = new Label(cmpDescontos, SWT.NONE);
		GridData gd_lblTotalItensValor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		lblTotalItensValor.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalItensValor, true, true);
		lblTotalItensValor.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalItensValor.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		// Seven columns for its seven children: separator, CPF/CNPJ label, CPF/CNPJ field, clear
		// link, client label, client field, and the observations link.
		compositeInfoCliente = new Composite(compositeProdutos, SWT.NONE);
		compositeInfoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(compositeInfoCliente);
		formToolkit.paintBordersFor(compositeInfoCliente);
		GridLayout gl_compositeInfoCliente = new GridLayout(7, false);
		compositeInfoCliente.setLayout(gl_compositeInfoCliente);
		compositeInfoCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		compositeInfoCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		Label lblSeparatorCliente = new Label(compositeInfoCliente, SWT.SEPARATOR | SWT.VERTICAL);
		GridData gd_lblSeparatorCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblSeparatorCliente.heightHint = 10;
		lblSeparatorCliente.setLayoutData(gd_lblSeparatorCliente);
		formToolkit.adapt(lblSeparatorCliente, true, true);

		lblCnpj = new Label(compositeInfoCliente, SWT.NONE);
		lblCnpj.setText("CPF/CNPJ:");
		lblCnpj.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblCnpj.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* CAMPO CPF/CNPJ
		 * ******************************************************
		 */
		txtCnpj = new NumberTextField(compositeInfoCliente, SWT.NONE);
		txtCnpj.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		GridData gdtxtCnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCnpj.widthHint = 85;
		txtCnpj.setLayoutData(gdtxtCnpj);
		formToolkit.adapt(txtCnpj, true, true);
		// A filled CPF/CNPJ is checked when focus leaves; a failed check only shows an error and
		// keeps the text. Gaining focus selects the whole text so typing replaces it.
		txtCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!txtCnpj.getText().isEmpty()) {
					validacaoCpfCnpj();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtCnpj.selectAll();
			}
		});

		txtCnpj.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtCnpj.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		btnLimparCliente = formToolkit.createImageHyperlink(compositeInfoCliente, SWT.TRANSPARENT);
		btnLimparCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnLimparCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {

				// The client cannot be removed while a crediário or client-credit payment exists,
				// since abrirFormaPagamento ties payments to the client. Otherwise the client, CPF
				// and name are cleared and the fields become editable again. With price tables
				// enabled, the sale's table is dropped and totals are refreshed, and
				// initDataBindings then rebinds the fields to the cleared values.
				if (verificarFormaPagamentoCrediarioCredito()) {
					NotifierHelper.notifyWarn("Atenção!", "Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
					return;
				}
				viewModel.getAuxiliarVenda().setClienteFornecedor(null);
				viewModel.getAuxiliarVenda().setCpfCliente(null);
				viewModel.getAuxiliarVenda().setNomeCliente(null);
				txtCliente.setEditable(true);
				txtCnpj.setEditable(true);
				btnInfCliente.setEnabled(false);
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					/**
					 * remover a tabela do viewModel e atualizar os dados da tabela e total
					 */
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				initDataBindings();
			}
		});
		btnLimparCliente.setToolTipText("Remover cliente inserido.");

		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		btnLimparCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		lblClienteCad = new Label(compositeInfoCliente, SWT.NONE);
		lblClienteCad.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_lblClienteCad = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_lblClienteCad.horizontalIndent = 10;
		lblClienteCad.setLayoutData(gd_lblClienteCad);
		formToolkit.adapt(lblClienteCad, true, true);
		lblClienteCad.setText("CLIENTE:");
		lblClienteCad.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblClienteCad.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* CAMPO CLIENTE
		 * ******************************************************
		 */
		txtCliente = new Text(compositeInfoCliente, SWT.NONE);
		txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCliente, true, true);
		// Typed or pasted text is upper-cased before it reaches the field and, through the
		// binding, the sale's client name.
		txtCliente.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});

		txtCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* BTN INF CLIENTE
		 * ******************************************************
		 */
		btnInfCliente = formToolkit.createImageHyperlink(compositeInfoCliente, SWT.TRANSPARENT);
		btnInfCliente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		btnInfCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		btnInfCliente.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				openObservacaoClienteDialog();
			}

		});

		btnInfCliente.setEnabled(false);
		btnInfCliente.setToolTipText("Mostrar observações do cliente");

		formToolkit.adapt(btnInfCliente, true, true);

		btnInfCliente.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		btnInfCliente.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** ATUALIZAR
		 * DADOS DO PRODUTO QUANDO SELECIONAR
		 * ******************************************************
		 */
		tvProdutosVenda.addSelectionChangedListener(event -> {
			IStructuredSelection selection = (IStructuredSelection) tvProdutosVenda.getSelection();
			itemSelecionado = (ProdutoAuxiliarVenda) selection.getFirstElement();

			if (itemSelecionado != null) {
				try {
					setDadosProduto(itemSelecionado);
				} catch (Exception e) {
					log.error("Ocorreu um erro ao iserir os dados do produto na tabela", e);
				}
			}
		});

		/**
		 * ******************************************************** SECTION
		 * DETALHES INDIVIDUAIS DO PRODUTO
		 * ******************************************************
		 */
		Section sctnDetalhesIndiv = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDetalhesIndiv.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		// Spans two rows, so the column with image, quantity, price and totals runs beside both
		// the items section and the footer.
		GridData gdgrpDetalhesIndiv = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 2);
		gdgrpDetalhesIndiv.minimumWidth = 140;
		sctnDetalhesIndiv.setLayoutData(gdgrpDetalhesIndiv);
		sctnDetalhesIndiv.setBackground(SWTResourceManager.getColor(204, 229, 255));
		formToolkit.paintBordersFor(sctnDetalhesIndiv);
		sctnDetalhesIndiv.setText("Imagem do produto");

		/**
		 * ******************************************************** COMPOSITE
		 * DETALHES INDIVIDUAIS DO PRODUTO
		 * ******************************************************
		 */
		compositeDetalhesIndiv_1 = formToolkit.createComposite(sctnDetalhesIndiv, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhesIndiv_1);
		sctnDetalhesIndiv.setClient(compositeDetalhesIndiv_1);
		GridLayout gl_compositeDetalhesIndiv_1 = new GridLayout(1, false);
		gl_compositeDetalhesIndiv_1.marginHeight = 0;
		gl_compositeDetalhesIndiv_1.verticalSpacing = 0;
		compositeDetalhesIndiv_1.setLayout(gl_compositeDetalhesIndiv_1);

		compositeLogo = new Composite(compositeDetalhesIndiv_1, SWT.NONE);
		// The width comes from the preference; the collapsed state uses the same value, so the
		// column keeps its width either way.
		gdCompositeLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
		compositeLogo.setLayoutData(gdCompositeLogo);
		compositeLogo.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeLogo);
		formToolkit.paintBordersFor(compositeLogo);

		lblLogo = new Label(compositeLogo, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblLogo, true, true);

		Composite compositeQuantidadePreco = new Composite(compositeDetalhesIndiv_1, SWT.NONE);
		compositeQuantidadePreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(compositeQuantidadePreco);
		GridLayout gl_compositeQuantidadePreco = new GridLayout(2, false);
		gl_compositeQuantidadePreco.marginHeight = 0;
		gl_compositeQuantidadePreco.marginWidth = 1;
		compositeQuantidadePreco.setLayout(gl_compositeQuantidadePreco);

		Label lblQuantidade = new Label(compositeQuantidadePreco, SWT.NONE);
		lblQuantidade.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("QTD");
		lblQuantidade.setForeground(SWTResourceManager.getColor(2));

		Label lblPrecoUnitario = new Label(compositeQuantidadePreco, SWT.NONE);
		lblPrecoUnitario.setText("PREÇO UNITÁRIO");
		lblPrecoUnitario.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblPrecoUnitario, true, true);
		lblPrecoUnitario.setForeground(SWTResourceManager.getColor(2));

		/**
		 * ******************************************************* CAMPO
		 * QUANTIDADE ******************************************************
		 */
		txtQuantidade = new Text(compositeQuantidadePreco, SWT.BORDER | SWT.RIGHT);
		GridData gd_txtQuantidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtQuantidade.widthHint = 80;
		txtQuantidade.setLayoutData(gd_txtQuantidade);
		txtQuantidade.setEditable(false);
		txtQuantidade.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		formToolkit.adapt(txtQuantidade, true, true);
		txtQuantidade.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtQuantidade.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************* CAMPO PRECO
		 * UNITARIO ******************************************************
		 */
		txtPrecoUnitario = new Text(compositeQuantidadePreco, SWT.BORDER | SWT.RIGHT);
		txtPrecoUnitario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPrecoUnitario.setEditable(false);
		txtPrecoUnitario.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		formToolkit.adapt(txtPrecoUnitario, true, true);
		txtPrecoUnitario.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtPrecoUnitario.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** LABEL
		 * SUBTOTAL PRODUTO
		 * ******************************************************
		 */

		Label lblSubTotal = new Label(compositeDetalhesIndiv_1, SWT.NONE);
		lblSubTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblSubTotal.setText("SUBTOTAL");
		lblSubTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblSubTotal, true, true);
		lblSubTotal.setForeground(SWTResourceManager.getColor(2));

		/**
		 * ******************************************************** CAMPO
		 * SUB-TOTAL ******************************************************
		 */
		txtSubTotal = new Text(compositeDetalhesIndiv_1, SWT.BORDER | SWT.RIGHT);
		txtSubTotal.setEditable(false);
		txtSubTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtSubTotal.setFont(SWTResourceManager.getFont("Arial", 16, SWT.NORMAL));
		formToolkit.adapt(txtSubTotal, true, true);
		txtSubTotal.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtSubTotal.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** LABEL VALOR
		 * TOTAL VENDA ******************************************************
		 */
		Label lblValorTotal = new Label(compositeDetalhesIndiv_1, SWT.NONE);
		lblValorTotal.setText("TOTAL DA VENDA");
		lblValorTotal.setForeground(SWTResourceManager.getColor(2));
		lblValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblValorTotal, true, true);

		/**
		 * ******************************************************* CAMPO VALOR
		 * TOTAL ******************************************************
		 */
		txtValorTotal = new Text(compositeDetalhesIndiv_1, SWT.BORDER | SWT.RIGHT);
		txtValorTotal.setFont(SWTResourceManager.getFont("Arial Black", 30, SWT.NORMAL));
		GridData gd_txtValorTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorTotal.heightHint = 60;
		txtValorTotal.setLayoutData(gd_txtValorTotal);
		txtValorTotal.setEditable(false);
		formToolkit.adapt(txtValorTotal, true, true);
		txtValorTotal.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		txtValorTotal.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		// The instalment totalizer exists only with that preference. Without it, lblValorPrazo and
		// compositeTotalPrazo stay null; alterarCor checks the preference and removerProduto
		// checks for null before touching them.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			criarTotalizadorAPrazo(compositeDetalhesIndiv_1);
		}

		Composite composite_1 = new Composite(compositeDetalhesIndiv_1, SWT.NONE);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		GridLayout gl_composite_1 = new GridLayout(3, false);
		gl_composite_1.marginHeight = 0;
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginWidth = 0;
		composite_1.setLayout(gl_composite_1);

		lblTotalPago_1 = new Label(composite_1, SWT.NONE);
		lblTotalPago_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTotalPago_1, true, true);
		lblTotalPago_1.setText("TOTAL PAGO");
		lblTotalPago_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalPago_1.setForeground(SWTResourceManager.getColor(2));

		lblTroco_1 = new Label(composite_1, SWT.NONE);
		lblTroco_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblTroco_1, true, true);
		lblTroco_1.setText("TROCO");
		lblTroco_1.setForeground(SWTResourceManager.getColor(2));
		lblTroco_1.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		btnValeTroco = new Button(composite_1, SWT.NONE);
		btnValeTroco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		// The vale-troco dialog opens only when the change is above zero. OK keeps the dialog's
		// vale-troco and, when the dialog returns a client, sets that client on the sale.
		// Cancelling drops any earlier vale-troco by setting it to null.
		btnValeTroco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TrocoValeCompraDialog dialog = new TrocoValeCompraDialog(viewModel.getAuxiliarVenda().getClienteFornecedor(), viewModel.getAuxiliarVenda().getTroco());

				if (viewModel.getAuxiliarVenda().getTroco().compareTo(BigDecimal.ZERO) > 0) {
					if (valeTroco == null) {
						valeTroco = new MovimentacaoCreditoEntrada();
					}

					if (dialog.open() == Dialog.OK) {
						valeTroco = dialog.getValeTroco();
						if (dialog.getClifor() != null) {
							viewModel.getAuxiliarVenda().setClienteFornecedor(dialog.getClifor());
							setarDadosCliente(dialog.getClifor());
							NotifierHelper.notifySuccess("Vale-troco gerado", "Seu vale-troco foi gerado com sucesso.");
						}
					} else {
						valeTroco = null;
						NotifierHelper.notifyWarn("Vale-troco cancelado", "Seu vale-troco foi cancelado e removido da venda.");
					}
				}
			}
		});

		formToolkit.adapt(btnValeTroco, true, true);
		btnValeTroco.setImage(ResourceManager.getPluginImage("venda/money16.png"));
		btnValeTroco.setToolTipText("Troco em vale-compra");
		// Starts disabled; verificaBtnValeTroco enables it only when there is positive change and
		// no VALE payment.
		btnValeTroco.setEnabled(false);

		cmpTotalPago = new Composite(composite_1, SWT.BORDER);
		cmpTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(cmpTotalPago);
		formToolkit.paintBordersFor(cmpTotalPago);
		GridLayout gl_cmpTotalPago = new GridLayout(1, false);
		cmpTotalPago.setLayout(gl_cmpTotalPago);

		cmpTotalPago.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		cmpTotalPago.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		lblTotalPago = new Label(cmpTotalPago, SWT.RIGHT);
		lblTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
		lblTotalPago.setText("R$0,00");
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTotalPago, true, true);
		lblTotalPago.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblTotalPago.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		cmpTroco = new Composite(composite_1, SWT.BORDER);
		cmpTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(cmpTroco);
		formToolkit.paintBordersFor(cmpTroco);
		cmpTroco.setLayout(new GridLayout(2, false));

		cmpTroco.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(SWT.COLOR_WHITE));
		cmpTroco.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		lblTroco = new Label(cmpTroco, SWT.RIGHT);
		lblTroco.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 2, 1));
		lblTroco.setText("R$0,00");
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);
		lblTroco.setForeground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(3) : SWTResourceManager.getColor(255, 196, 17));
		lblTroco.setBackground(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada() ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166));

		/**
		 * ******************************************************** SECTION
		 * RODAPE ******************************************************
		 */
		sctnCliente = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD));
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setExpanded(false);
		sctnCliente.setText("Rodapé");

		/**
		 * ******************************************************** COMPOSITE
		 * RODAPE
		 * ******************************************************
		 */
		compositeRodape = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeRodape);
		sctnCliente.setClient(compositeRodape);
		GridLayout gl_compositeRodape = new GridLayout(6, false);
		gl_compositeRodape.marginHeight = 0;
		gl_compositeRodape.verticalSpacing = 0;
		compositeRodape.setLayout(gl_compositeRodape);

		Composite compositeVendedorTaxaServicoRodape = new Composite(compositeRodape, SWT.NONE);
		compositeVendedorTaxaServicoRodape.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(compositeVendedorTaxaServicoRodape);
		formToolkit.paintBordersFor(compositeVendedorTaxaServicoRodape);
		// Seven columns. The label row spans 2, 3 and 2 columns, which matches the seller field
		// and its clear button, the service tax field with its type combo and clear button, and
		// the delivery field with its clear button.
		GridLayout gl_compositeVendedorTaxaServicoRodape = new GridLayout(7, false);
		gl_compositeVendedorTaxaServicoRodape.marginHeight = 0;
		gl_compositeVendedorTaxaServicoRodape.verticalSpacing = 0;
		compositeVendedorTaxaServicoRodape.setLayout(gl_compositeVendedorTaxaServicoRodape);

		Label lblVendedor = new Label(compositeVendedorTaxaServicoRodape, SWT.NONE);
		lblVendedor.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblVendedor.setText("VENDEDOR");
		lblVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblVendedor, true, true);

		Label lblTaxaDeServio = new Label(compositeVendedorTaxaServicoRodape, SWT.NONE);
		lblTaxaDeServio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblTaxaDeServio, true, true);
		lblTaxaDeServio.setText("TAXA SERV.");

		lblTaxaDeEntrega = new Label(compositeVendedorTaxaServicoRodape, SWT.NONE);
		lblTaxaDeEntrega.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblTaxaDeEntrega, true, true);
		lblTaxaDeEntrega.setText("TAXA ENTREGA");

		/**
		 * ******************************************************* CAMPO
		 * VENDEDOR ******************************************************
		 */
		txtVendedor = new Text(compositeVendedorTaxaServicoRodape, SWT.BORDER);
		txtVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		txtVendedor.setEnabled(false);
		txtVendedor.setEditable(false);
		GridData gd_txtVendedor = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtVendedor.widthHint = 150;
		txtVendedor.setLayoutData(gd_txtVendedor);
		formToolkit.adapt(txtVendedor, true, true);
		txtVendedor.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});

		btnLimparVendedor = new Button(compositeVendedorTaxaServicoRodape, SWT.NONE);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));

		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the seller both in the field and in the sale.
				txtVendedor.setText("");
				viewModel.getAuxiliarVenda().setVendedor(null);
			}
		});

		formToolkit.adapt(btnLimparVendedor, true, true);
		btnLimparVendedor.setToolTipText("Remove o vendedor selecionado.");

		txtTaxaServico = new MoneyTextField(compositeVendedorTaxaServicoRodape, SWT.BORDER);

		GridData gdTxtTaxaServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTaxaServico.widthHint = 50;

		// When the service tax field loses focus, the per-item tax is rebuilt for the selected
		// type, the delivery fee item is inserted, totals are recalculated and the bindings are
		// recreated. The Modify binding has already written the text into the sale's taxaServico,
		// so the rebuild sees the new value.
		txtTaxaServico.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {

				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);

				viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
				recalcularValorTotal(tipoTaxaSelecionado);
				calcularTotalPago(tipoTaxaSelecionado);
				initDataBindings();

				tvProdutosVenda.refresh();

			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaServico.selectAll();

			}
		});
		txtTaxaServico.setLayoutData(gdTxtTaxaServico);
		formToolkit.adapt(txtTaxaServico, true, true);

		cvTipoTaxa = new ComboViewer(compositeVendedorTaxaServicoRodape, SWT.READ_ONLY);
		cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTaxa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}
		});
		// The input is every TipoTaxaServicoPreferenciaEnum value in declaration order, shown by
		// symbol; verificarTipoTaxaVenda relies on that order when it selects by index. Changing
		// the type runs the same recalculation as leaving the tax field.
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
		cvTipoTaxa.addSelectionChangedListener(event -> {
			String tipoTaxaSelecionado1 = cvTipoTaxa.getCombo().getText();
			viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado1);

			viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
			recalcularValorTotal(tipoTaxaSelecionado1);
			calcularTotalPago(tipoTaxaSelecionado1);
			initDataBindings();
			tvProdutosVenda.refresh();
		});
		Combo comboTipoTaxa = cvTipoTaxa.getCombo();

		formToolkit.adapt(comboTipoTaxa, true, true);
		GridData gdcomboTipoTaxa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcomboTipoTaxa.widthHint = 15;
		comboTipoTaxa.setLayoutData(gdcomboTipoTaxa);

		// Read here, before verificarTipoTaxaVenda selects the default entry further down, and
		// passed to the recalculations at the end of this method.
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		btnLimparTaxaServico = new Button(compositeVendedorTaxaServicoRodape, SWT.NONE);
		btnLimparTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Besides zeroing the tax, the per-item service tax values are removed before
				// totals are recalculated and the fields rebound.
				viewModel.getAuxiliarVenda().setTaxaServico(BigDecimal.ZERO);
				viewModel.removerTaxaServicoItens();
				recalcularValorTotal();
				calcularTotalPago();
				initDataBindings();

				tvProdutosVenda.refresh();

			}
		});

		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTaxaServico, true, true);
		btnLimparTaxaServico.setToolTipText("Remove a taxa de serviço inserida.");

		// Taxa de entrega
			txtTaxaEntrega = new MoneyTextField(compositeVendedorTaxaServicoRodape, SWT.BORDER);
			GridData gd_txtTaxaEntrega = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
			gd_txtTaxaEntrega.widthHint = 50;
			txtTaxaEntrega.setLayoutData(gd_txtTaxaEntrega);
			txtTaxaEntrega.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {

				// Leaving the delivery field goes through atualizarDadosTabela, which recomputes
				// the delivery fee in the view model before the totals are recalculated.
				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				atualizarDadosTabela(tipoTaxaSelecionado);

				recalcularValorTotal(tipoTaxaSelecionado);
				calcularTotalPago(tipoTaxaSelecionado);
				initDataBindings();

				tvProdutosVenda.refresh();

			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaEntrega.selectAll();
			}
		});
			formToolkit.adapt(txtTaxaEntrega, true, true);

		btnLimparTaxaEntrega = new Button(compositeVendedorTaxaServicoRodape, SWT.NONE);
		formToolkit.adapt(btnLimparTaxaEntrega, true, true);
		btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparTaxaEntrega.setToolTipText("Remove a taxa de entrega inserida.");

		Composite compositeDataPdv = new Composite(compositeRodape, SWT.NONE);
		compositeDataPdv.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(compositeDataPdv);
		formToolkit.paintBordersFor(compositeDataPdv);
		GridLayout gl_compositeDataPdv = new GridLayout(1, false);
		gl_compositeDataPdv.marginWidth = 0;
		gl_compositeDataPdv.verticalSpacing = 0;
		gl_compositeDataPdv.marginHeight = 0;
		compositeDataPdv.setLayout(gl_compositeDataPdv);

		/**
		 * ******************************************************* BTN DATA PDV
		 * ******************************************************
		 */
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getAlterarDataPdv()) {
			// This button exists only when the preference allows changing the sale date. A
			// confirmed date is written to the sale and the dialog's changed flag is raised; init
			// and salvarRegistro reset that flag again.
			Button btnDataPdv = new Button(compositeDataPdv, SWT.NONE);
			btnDataPdv.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
			btnDataPdv.addSelectionListener(new SelectionListener() {

				public void widgetSelected(SelectionEvent e) {

					br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog dialog = new br.com.velvonor.ecf.telas.dialogs.SelecaoDataAuxiliarVendaDialog("Alterar a data da auxiliar de venda, impossibilita a emissão de NFC-e.");
					if (dialog.open() == Dialog.OK) {
						viewModel.getAuxiliarVenda().setDataVenda(dialog.getDataAuxiliar());
						dialog.setDataAlterada(true);
						System.out.println("Alterado? " + dialog.isDataAlterada());
					}
				}

				public void widgetDefaultSelected(SelectionEvent e) {

				}

			});

			btnDataPdv.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/agenda/compromisso16.png"));
			btnDataPdv.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
			formToolkit.adapt(btnDataPdv, true, true);
			btnDataPdv.setToolTipText("Alterar a data da venda.");
		}

		Button btnObservacoes = new Button(compositeRodape, SWT.NONE);
		btnObservacoes.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		btnObservacoes.setText("OBS");
		btnObservacoes.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {

				// The observations edited here replace the sale's observacoes only when the dialog
				// returns OK.
				ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getAuxiliarVenda().getObservacoes(), "Observações serão exibidas somente no comprovante do auxiliar de venda");
				if (dialog.open() == Dialog.OK) {
					viewModel.getAuxiliarVenda().setObservacoes(dialog.getObservacao());
				}

			}

			public void widgetDefaultSelected(SelectionEvent e) {

			}

		});

		btnObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		btnObservacoes.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnObservacoes, true, true);
		btnObservacoes.setToolTipText("Insira uma observação sobre a venda.");

		// Empty labels fill grid cells so that the footer's other children stay in their places in
		// the six-column layout.
		new Label(compositeRodape, SWT.NONE);

		Composite compositeObservacao = new Composite(compositeRodape, SWT.NONE);
		compositeObservacao.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(compositeObservacao);
		formToolkit.paintBordersFor(compositeObservacao);
		GridLayout gl_compositeObservacao = new GridLayout(1, false);
		gl_compositeObservacao.marginWidth = 0;
		gl_compositeObservacao.verticalSpacing = 0;
		gl_compositeObservacao.marginHeight = 0;
		compositeObservacao.setLayout(gl_compositeObservacao);

		new Label(compositeRodape, SWT.NONE);

		// The price-table controls exist only with the price-table preference; otherwise
		// txtTabelaPreco and its buttons stay null. initDataBindings checks the field before
		// binding it, and the enabling code checks the preference before touching any of them.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			Composite compositeTabelaPreco = new Composite(compositeObservacao, SWT.NONE);
			compositeTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			formToolkit.adapt(compositeTabelaPreco);
			formToolkit.paintBordersFor(compositeTabelaPreco);
			GridLayout gl_compositeTabelaPreco = new GridLayout(3, false);
			gl_compositeTabelaPreco.verticalSpacing = 0;
			gl_compositeTabelaPreco.marginHeight = 0;
			compositeTabelaPreco.setLayout(gl_compositeTabelaPreco);

			Label lblTabelaDePreo = new Label(compositeTabelaPreco, SWT.NONE);
			lblTabelaDePreo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			lblTabelaDePreo.setText("TABELA DE PREÇO");
			lblTabelaDePreo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
			formToolkit.adapt(lblTabelaDePreo, true, true);

			/**
			 * ******************************************************* CAMPO TAB
			 * PRECO ATRAVES DO TXT
			 * ******************************************************
			 */
			txtTabelaPreco = new Text(compositeTabelaPreco, SWT.BORDER);
			txtTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
			txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
			txtTabelaPreco.setMessage("Digite o código e pressione enter / F5");
			formToolkit.adapt(txtTabelaPreco, true, true);
			txtTabelaPreco.addKeyListener(new KeyAdapter() {
				public void keyReleased(KeyEvent e) {
					// Enter or Tab with a code looks up the table. With no client, the table is
					// applied at once. With a client, it is applied when already linked, or after
					// the user agrees to link it and the client is saved. An unknown code only
					// builds an error status through MessageHelper.
					if ((e.character == SWT.CR || e.character == SWT.TAB) && txtTabelaPreco.getText() != null && !txtTabelaPreco.getText().isEmpty()) {
						TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabelaPreco.getText());

						ClienteFornecedor cliente = viewModel.getAuxiliarVenda().getClienteFornecedor();

						if (tabela != null) {
							if (cliente != null) {
								for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
									if (tab.getTabelaPreco().equals(tabela)) {
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
										return;
									}
								}

								if (MessageHelper.openConfirm("A tabela " + tabela.getNome()
										+ " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
									ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(cliente, tabela);
									cliente.getCliforTabelasPreco().add(tab);

									new ClienteFornecedorService().salvar(cliente);

									selecionarTabelaPreco(tabela);
									txtTabelaPreco.selectAll();
								}

							} else {
								selecionarTabelaPreco(tabela);
								txtTabelaPreco.selectAll();
							}
						} else {
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						}
					}
				}
			});

			btnSelecionarTabelaPreco = new Button(compositeTabelaPreco, SWT.NONE);
			btnSelecionarTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
			btnSelecionarTabelaPreco.setText("| F5");
			btnSelecionarTabelaPreco.setImage(ResourceManager.getPluginImage("pdv/tabelaPrecos16.png"));
			btnSelecionarTabelaPreco.setToolTipText("Insira uma tabela de preço.");

			/**
			 * ******************************************************* BOTAO TAB
			 * PRECO ******************************************************
			 */
			formToolkit.adapt(btnSelecionarTabelaPreco, true, true);
			btnSelecionarTabelaPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					selecionarTabelaPreco();
				}
			});

			btnLimparTabelaPreco = new Button(compositeTabelaPreco, SWT.NONE);
			btnLimparTabelaPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			btnLimparTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));

			/**
			 * ******************************************************* BOTAO LIMPAR
			 * TAB PRECO ******************************************************
			 */
			formToolkit.adapt(btnLimparTabelaPreco, true, true);
			// Removes the sale's price table through the view model, then refreshes the table and
			// the totals.
			btnLimparTabelaPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					/**
					 * remover a tabela do viewModel e atualizar os dados da tabela e total
					 */
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
			});
			btnLimparTabelaPreco.setToolTipText("Remove a tabela de preço inserida.");
		}


		// Clears the delivery fee, then recalculates the total and the paid amount and rebinds the
		// fields.
		btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				viewModel.getAuxiliarVenda().setValorTaxaEntrega(BigDecimal.ZERO);
				recalcularValorTotal();
				calcularTotalPago();
				initDataBindings();

				tvProdutosVenda.refresh();

			}
		});

		btnLimparTaxaEntrega.setToolTipText("Remove a taxa de entrega inserida.");
		// Selects the default tax type from the preferences now that the combo has its input.
		verificarTipoTaxaVenda();



		/**
		 * ******************************************************* CONFIGURACAO DE
		 * EVENTOS/IMAGEM/LOGO ******************************************************
		 */

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia()) {
			compositeLogo.setLayoutData(gdCompositeLogo);
			lblLogo.setImage(ResourceManager.getPluginImage("produto/produtoGenerico.png"));
		} else {
			GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
			gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
			gdCompositeSemLogo.heightHint = 1;
			compositeLogo.setLayoutData(gdCompositeSemLogo);
		}

		// Shows the contingency state or the homologation warning; in any other case the label
		// keeps the text set when it was created.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getFormaNfce().equals("contingencia")) {
			lblMsgHomologSection.setText("Emissão em Contingência Offline");
		} else if (PreferenciaHelper.getAmbienteNfc().equals(AmbienteEnum.HOMOLOGACAO)) {
			lblMsgHomologSection.setText("Emissão em ambiente de homologação. SEM VALOR FISCAL!");
		} else if (PreferenciaHelper.getAmbienteNfc().equals(AmbienteEnum.HOMOLOGACAO)) {
			lblMsgHomologSection.setText("Emissão normal");
		}

		// First fill of the table and totals. A failure here is only logged, so the editor still
		// opens.
		setInputTabela();
		try {
			recalcularValorTotal();
			calcularTotalPago();
		} catch (Exception e3) {
			log.error("Erro ao calcular totais da tela: " + e3.getMessage());
		}


		// Save starts enabled only when the amount received covers the sale value; a 100.00 sale
		// with nothing received opens with Save disabled.
		btnSalvar.setEnabled(viewModel.getAuxiliarVenda().getValorRecebido().compareTo(viewModel.getAuxiliarVenda().getValor()) >= 0);

		if (viewModel.getAuxiliarVenda().getVendedor() != null) {
			settarVendedor(viewModel.getAuxiliarVenda().getVendedor());
		}

		if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			txtCliente.setEditable(false);
			txtCnpj.setEditable(false);
			btnInfCliente.setEnabled(true);
		}

		// Emission buttons appear only when a fiscal module is present and the input is not marked
		// as coming from an origin. The label reads NFC-e when that module exists and SAT
		// otherwise. The action runs the same stock check as salvarRegistro, then disables the
		// other finishing buttons before emitting.
		if ((ModuloHelper.containsNotaFiscalConsumidor() || ModuloHelper.containsCupomFiscalSAT()) && !isOrigem) {
			btnEmissaoNFCeSat = addBotao(ModuloHelper.containsNotaFiscalConsumidor() ? "NFC-e | F11" : "SAT | F11", new Action() {
				@Override
				public void run() {
					if (!validarQuantidadeEstoque(viewModel.getAuxiliarVenda())) {
						ativarDesativarAtalhos(false);
						ativarCamposVenda();
						ativarTabela();
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						btnRemoverPagto.setEnabled(false);
						return;
					}

					bloquearDesbloquearBotoesFinalizacao(btnEmissaoNFCeSat);
					emitirNFCeSat();
				}
			}, ModuloHelper.containsNotaFiscalConsumidor() ? "assets/nfc/nfceLogo32.png" : "assets/sat/cfeSatLogo32.png", true);
			setEnableBtnEmissaoNFceSat(!viewModel.getAuxiliarVenda().getProdutos().isEmpty() && viewModel.getAuxiliarVenda().getValorRecebido().compareTo(viewModel.getAuxiliarVenda().getValor()) >= 0);
		}

		// With both modules installed, a separate CF-e SAT button is added beside the NFC-e one,
		// with the same stock check and button locking.
		if (ModuloHelper.containsNotaFiscalConsumidor() && ModuloHelper.containsCupomFiscalSAT() && !isOrigem) {
			btnEmissaoCfeSat = addBotao("CF-e SAT", new Action() {
				@Override
				public void run() {
					if (!validarQuantidadeEstoque(viewModel.getAuxiliarVenda())) {
						ativarDesativarAtalhos(false);
						ativarCamposVenda();
						ativarTabela();
						btnPagamento.setEnabled(true);
						btnPagamento.redraw();
						btnRemoverPagto.setEnabled(false);
						return;
					}

					bloquearDesbloquearBotoesFinalizacao(btnEmissaoCfeSat);
					emitirCFeSat();
				}
			}, "assets/sat/cfeSatLogo32.png", true);
			setEnableBtnEmissaoNFceSat(!viewModel.getAuxiliarVenda().getProdutos().isEmpty() && viewModel.getAuxiliarVenda().getValorRecebido().compareTo(viewModel.getAuxiliarVenda().getValor()) >= 0);
		}

		// After the product search action, the palette currently stored in the preferences is
		// applied again; the payment and payment-removal shortcuts do the same.
		btnProdutos = addBotao("Prod. | F6", new Action() {
			@Override
			public void run() {
				validarSenhaBuscarProduto();
				alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());
			}

		}, "assets/produto/produto32.png", true);

		btnPagamento = addBotao("Pagto. | F7", new Action() {
			@Override
			public void run() {
				abrirFormaPagamento();
				alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

			}

		}, "assets/venda/money32.png", true);

		btnCliente = addBotao("Cli. | F8", new Action() {

			@Override
			public void run() {
				// Choosing a client first drops the current price table when tables are in use.
				// The sale then has no table, so abrirSelecaoCliForDep applies the client's active
				// table without asking.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					/**
					 * remover a tabela do viewModel e atualizar os dados da tabela e total
					 */
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				abrirSelecaoCliForDep();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		btnVendedor = addBotao("Vend. | F9", new Action() {
			@Override
			public void run() {
				// A null result means the dialog was cancelled, and the seller is left unchanged.
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					viewModel.getAuxiliarVenda().setVendedor(funcionario);
					settarVendedor(funcionario);
				}

			}

		}, "assets/funcionario/funcionario32.png", true);

		btnRemoverPagto = addBotao("Remov. Pagto. | F4", new Action() {
			@Override
			public void run() {
				removerFormaPagamentoAtalho();
				alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

			}

		}, "assets/removerFormaPagamento/removerFormaPagamento32.png", true);

		// The item-cancellation, discount and new-sale shortcuts call methods that check for
		// themselves whether the sale currently allows the action.
		btnCancelarItem = addBotao("Canc. item | F3", new Action() {
			@Override
			public void run() {
				cancelarItemAtalho();
			}

		}, "assets/funcoes/cancelar32.png", true);

		btnDesconto = addBotao("Desc. | F2", new Action() {
			@Override
			public void run() {
				abrirDialogDesconto();
			}

		}, "assets/produto/procomao32.png", true);

		btnNovaVenda = addBotao("Nova Venda | F10", new Action() {
			@Override
			public void run() {
				novoAuxiliar();
			}

		}, "assets/venda/pdv32.png", !ModuloHelper.containsNotaFiscalConsumidor() || !ModuloHelper.containsCupomFiscalSAT());

		// Runs once now and then every 100000 milliseconds; each run hides the menus only while
		// the shell is in full screen.
		final Runnable updateOcultarMenus = new Runnable() {
			@Override
			public void run() {

				if (PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell().getFullScreen()) {
					ApplicationWorkbenchWindowAdvisor.ocultarMenus(true);
				}

				Display.getCurrent().timerExec(100000, this);
			}
		};
		updateOcultarMenus.run();

		// The footer is expanded on opening when the sale already carries a service or delivery
		// tax, so those values are visible.
		if (viewModel.getAuxiliarVenda().getTaxaServico() != null && viewModel.getAuxiliarVenda().getTaxaServico().compareTo(BigDecimal.ZERO) > 0) {
			sctnCliente.setExpanded(true);
		}
		if (viewModel.getAuxiliarVenda().getValorTaxaEntrega() != null && viewModel.getAuxiliarVenda().getValorTaxaEntrega().compareTo(BigDecimal.ZERO) > 0) {
			sctnCliente.setExpanded(true);
		}

		// Final pass with the tax type captured above: per-item service tax, total, bindings and
		// button states, then focus, and a table refresh that shows the last item's details.
		viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
		recalcularValorTotal(tipoTaxaSelecionado);
		initDataBindings();

		verificarFuncoesBotoes();
		setFocus();

		atualizarDadosTabela(tipoTaxaSelecionado);

	}

/**
 * Unlike the footer clear link, this enables the client fields instead of making them editable,
 * and it leaves the price table alone. abrirFormaPagamento calls it when more than one crediário
 * payment exists.
 */
public void limparCliente() {
    viewModel.getAuxiliarVenda().setClienteFornecedor(null);
    viewModel.getAuxiliarVenda().setCpfCliente(null);
    viewModel.getAuxiliarVenda().setNomeCliente(null);
    txtCliente.setEnabled(true);
    txtCnpj.setEnabled(true);
    btnInfCliente.setEnabled(false);
    initDataBindings();
}

/**
 * The label is added to the compositeDetalhesIndiv_1 field and the composite to the parameter.
 * addComponents passes that same field, so both land in the detail column below the sale total.
 */
private void criarTotalizadorAPrazo(Composite compositeDetalhesIndiv) {
    Label lblTotalAPrazo = new Label(compositeDetalhesIndiv_1, SWT.NONE);
    lblTotalAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
    formToolkit.adapt(lblTotalAPrazo, true, true);
    lblTotalAPrazo.setText("TOTAL A PRAZO");

    compositeTotalPrazo = formToolkit.createComposite(compositeDetalhesIndiv, SWT.BORDER);
    compositeTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    formToolkit.paintBordersFor(compositeTotalPrazo);
    GridLayout gl_compositeTotalPrazo = new GridLayout(1, false);
    gl_compositeTotalPrazo.verticalSpacing = 0;
    compositeTotalPrazo.setLayout(gl_compositeTotalPrazo);
    compositeTotalPrazo.setBackground(
				PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()
					? SWTResourceManager.getColor(19)
					: SWTResourceManager.getColor(33, 55, 166));

    lblValorPrazo = new Label(compositeTotalPrazo, SWT.RIGHT);
    lblValorPrazo.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
    lblValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, true, 1, 1));
    formToolkit.adapt(lblValorPrazo, true, true);
    lblValorPrazo.setText("R$0,00");
    lblValorPrazo.setForeground(
			    PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()
				    ? SWTResourceManager.getColor(36)
				    : SWTResourceManager.getColor(SWT.COLOR_WHITE));
    lblValorPrazo.setBackground(
				PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()
					? SWTResourceManager.getColor(19)
					: SWTResourceManager.getColor(33, 55, 166));
    GridLayout layout = new GridLayout(1, false);
}

/**
 * Builds a price-table entry row with the same lookup rules as the one in addComponents. It also
 * adds a listener to btnLimparTaxaEntrega, so it can only run after that button exists, and it
 * ends with a table refresh.
 */
private void criarSelecaoTabPreco(Composite composite) {
    Composite compositeVendedorTaxaServicoRodape_1 = new Composite(composite, SWT.NONE);
    compositeVendedorTaxaServicoRodape_1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(compositeVendedorTaxaServicoRodape_1);
    formToolkit.paintBordersFor(compositeVendedorTaxaServicoRodape_1);
    GridLayout gl_compositeVendedorTaxaServicoRodape_1 = new GridLayout(3, false);
    gl_compositeVendedorTaxaServicoRodape_1.verticalSpacing = 0;
    gl_compositeVendedorTaxaServicoRodape_1.marginHeight = 0;
    compositeVendedorTaxaServicoRodape_1.setLayout(gl_compositeVendedorTaxaServicoRodape_1);

    Label lblTabelaDePreo = new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
    lblTabelaDePreo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    lblTabelaDePreo.setText("TAB PREÇO");
    lblTabelaDePreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NONE));
    formToolkit.adapt(lblTabelaDePreo, true, true);

    txtTabelaPreco = new Text(compositeVendedorTaxaServicoRodape_1, SWT.BORDER);
    txtTabelaPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NONE));
    txtTabelaPreco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtTabelaPreco.setMessage("Digite o código e pressione enter / F5");
    formToolkit.adapt(txtTabelaPreco, true, true);
    txtTabelaPreco.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
				    if (e.character == SWT.CR || e.character == SWT.TAB) {
						if (txtTabelaPreco.getText() != null && !txtTabelaPreco.getText().isEmpty()) {
						    TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabelaPreco.getText());
						    ClienteFornecedor cliente = viewModel.getAuxiliarVenda().getClienteFornecedor();
						    if (tabela != null) {
								if (cliente != null) {
								    for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
										if (tab.getTabelaPreco().equals(tabela)) {
										    selecionarTabelaPreco(tabela);
										    txtTabelaPreco.selectAll();
										    return;
										}
								    }
								    if (MessageHelper.openConfirm("A tabela " + tabela.getNome()
											    + " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {
										ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(cliente, tabela);
										cliente.getCliforTabelasPreco().add(tab);
										new ClienteFornecedorService().salvar(cliente);
										selecionarTabelaPreco(tabela);
										txtTabelaPreco.selectAll();
								    }
								} else {
								    selecionarTabelaPreco(tabela);
								    txtTabelaPreco.selectAll();
								}
						    } else {
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						    }
						} 
				    }
				}
			});

    // Two empty labels fill the rest of the three-column row.
    new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);
    new Label(compositeVendedorTaxaServicoRodape_1, SWT.NONE);

    btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
				    viewModel.getAuxiliarVenda().setValorTaxaEntrega(BigDecimal.ZERO);
				    recalcularValorTotal();
				    calcularTotalPago();
				    initDataBindings();
				    atualizarDadosTabela();
				    tvProdutosVenda.refresh();
				}
			});
    btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());
    atualizarDadosTabela();
}

/**
 * When the sale already has items, the user must confirm, since prices may change. The password
 * dialog opens only when the price-table password preference is on, and a null table skips
 * setarTabelaPreco. The final atualizarDadosTabela runs whenever the confirmation was not refused,
 * including after a cancelled password.
 */
private void selecionarTabelaPreco(TabelaPreco tabela) {
	if (!viewModel.getAuxiliarVenda().getProdutos().isEmpty()) {
	    if (!MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
			return;
		}
	}
	SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
	if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()
				|| cid.open() == Window.OK) {
	    if (tabela != null) {
			viewModel.setarTabelaPreco(tabela);
	    }
	    if(!viewModel.getAuxiliarVenda().getProdutos().isEmpty()) {
	    	   atualizarDadosTabela();	
	    	}else { 
	    		initDataBindings();
	    	}
	}
    	
    	atualizarDadosTabela();
}

/**
 * A client with linked tables limits the choice to that client's tables; otherwise every table of
 * the logged company is listed. A cancelled dialog changes nothing.
 */
public void selecionarTabelaPreco() {
    TabelaPreco selecionado;
    if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null
				&& !viewModel.getAuxiliarVenda().getClienteFornecedor().getCliforTabelasPreco().isEmpty()) {
		selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
						serviceTabelaPreco.findAll(viewModel.getAuxiliarVenda().getClienteFornecedor()), false);
	} else {
	    selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
	}
    if (selecionado != null) {
		selecionarTabelaPreco(selecionado);
    }
}

/**
 * Without stored image bytes, the generic picture is returned. A stored image is decoded from its
 * bytes and resized with the fixed values declared here: 400 by 400 becomes 100 by 100, and 800 by
 * 600 becomes 265 by 120. The result is also kept in imagemAtual.
 */
private Image getImagemProduto(Produto produto, int width, int height, int size) {
    Image pluginImage = ResourceManager.getPluginImage("produto/produtoGenerico.png");
    final int widthDefault = 265, heightDefault = 120, sizeDefault = 100;
    if (produto != null && produto.getImagemProduto() != null) {
        ByteArrayInputStream baots = new ByteArrayInputStream(produto.getImagemProduto());
        pluginImage = new Image(Display.getCurrent(), baots);
        if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
            pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);
        }
    }
    imagemAtual = pluginImage;
    return pluginImage;
}

/**
 * Square images are resized to size by size and others to width by height; a null image comes back
 * as null.
 */
private Image getImagemProdutoLabel(Image image, int width, int height, int size) {
    Image pluginImage = image;
    if (pluginImage != null) {
        if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
            pluginImage = ImageHelper.resizeImagem(pluginImage, size, size);
        } else {
            pluginImage = ImageHelper.resizeImagem(pluginImage, width, height);
        }
    }
    return pluginImage;
}

/**
 * Recarregar o editor
 */
public void recarregarEditor() {
    // The editor is first replaced with a new empty input. Activation is posted with asyncExec so
    // it runs after the reopen, and it activates whichever editor the page matches to a new
    // AuxiliarVendaEditorInput.
    limparAuxiliar();
    Display.getDefault().asyncExec(() -> {
			final IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			if (page != null) {
			    final IEditorPart editor = page.findEditor(new AuxiliarVendaEditorInput());
			    if (editor != null) {
					page.activate(editor);
			    }
			}
	    });
}


/**
 * Limpar os dados auxiliar
 */
private void limparAuxiliar() {
    // Reopening with a new AuxiliarVendaEditorInput drops the whole current sale from the screen;
    // nothing is saved here.
    EditorHelper.reabrirEditor(getEditorInput(), new AuxiliarVendaEditorInput(),
            "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor");
}


/**
 *
 * Abrir o dialog com a observação do cliente selecionado
 */
public void openObservacaoClienteDialog() {
    // Without a client there are no observations to show, so nothing opens.
    if (viewModel.getAuxiliarVenda().getClienteFornecedor() == null) {
	return;
	}
	ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getAuxiliarVenda().getClienteFornecedor());
    dialog.open();
}

/**
 *
 * Limpar os dados do auxiliar de vendas
 */
public void novoAuxiliar() {
    // The dialog result must be YES_ID to continue; any other answer keeps the current sale.
    if (MessageHelper.openQuestionYesNo("Todos os dados serão perdidos, deseja realmente iniciar uma nova venda?") != IDialogConstants.YES_ID) {
		return;
	}
    // After the reopen, focus goes to the code field only if this editor's field still exists and
    // is not disposed.
    limparAuxiliar();
    if (txtProdutoEan != null && !txtProdutoEan.isDisposed()) {
		txtProdutoEan.forceFocus();
	}
}

public void settarVendedor(Funcionario vendedor) {
    // Expands the footer so the seller is visible. The seller passed in must be non-null, since
    // its name is read directly.
    txtVendedor.setText(vendedor.getNome());
    sctnCliente.setExpanded(true);
}

/**
 * Abrir o dialog para lançar o desconto por produto selecionado individualmente.
 */
public void abrirDialogDescontoPorProduto(ProdutoAuxiliarVenda prod) {
    // Allowed only when there are items and no payments, and when a discount is authorized for the
    // sale. The percentage is applied to the item total and added to any earlier discount: 10
    // percent of 80.00 adds 8.00. If the item falls below its minimum value, the earlier discount
    // amount is put back. Exceptions are logged by message only.
    if (!verificaBtnDescontoCancelarItem()) {
		return;
	}
    if (!VendasHelper.isDescontoAutorizado(viewModel.getAuxiliarVenda())) {
		return;
	}

    viewModel.getAuxiliarVenda().setDescontoAutorizado(true);
    LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(BigDecimal.ZERO, true);
    if (dlg.open() == Window.OK) {
		try {
		    BigDecimal descontoAnterior = prod.getValorDesconto();
		    String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		    prod.setDesconto(prod.getDesconto().add(
							    MoneyHelper.dividir(prod.getValorTotal().multiply(dlg.getValor()), MoneyHelper.ONE_HUNDRED)));
		    if (!viewModel.validarValorAbaixoMinimoItemAuxiliar(prod)) {
				prod.setValorDesconto(descontoAnterior);
			} 
		    atualizarDadosTabela(tipoTaxaSelecionado);
		    calcularTotalPago(tipoTaxaSelecionado);
		    recalcularValorTotal(tipoTaxaSelecionado);
		} catch (Exception e) {
		    log.error(e.getMessage());
		}
		setInputTabela();
    }
}

/**
 * Abrir dialog para lançar um desconto total independente dos produtos
 * vendidos
 */
public void abrirDialogDesconto() {
    // The dialog is prefilled with the outstanding balance: a 100.00 sale with 30.00 paid opens
    // with 70.00, and a sale that is fully paid opens with zero.
    List<ProdutoAuxiliarVenda> itens = viewModel.getAuxiliarVenda().getProdutos();
    String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
    if (!verificaBtnDescontoCancelarItem()) {
		return;
	}
    if (!VendasHelper.isDescontoAutorizado(viewModel.getAuxiliarVenda())) {
		return;
	}
    viewModel.getAuxiliarVenda().setDescontoAutorizado(true);
    LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
						    viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0
							    ? viewModel.getValorTroco()
							    : BigDecimal.ZERO);
    if (dlg.open() == Window.OK) {
		try {
		    // VendasHelper first spreads the discount across the items. The loop then records the
		    // sale-level discount on the first item only, since a single pass happens in every
		    // case. A fixed 5.00 adds 5.00 to that item's sale discount, while a percentage uses
		    // totalAPrazoComDesconto as its base.
		    VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL),
							    viewModel.getAuxiliarVenda().getValor(), viewModel.getAuxiliarVenda().getProdutos(),
							    viewModel.getAuxiliarVenda().getValor());
		    for (ProdutoAuxiliarVenda item : itens) {
				if (dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)) {
				    item.setDescontoVenda(MoneyHelper.multiplicar(totalAPrazoComDesconto,
									    MoneyHelper.dividir(dlg.getValor(), MoneyHelper.ONE_HUNDRED)));
				} else {
				    item.setDescontoVenda(item.getDescontoVenda().add(dlg.getValor()));
				}
				if (itens.size() > 1) break; // aplicando o desconto ao total,
								     // neste caso aplicando apenas no primeiro item
			}
		    // If any item falls below its minimum value, every discount is undone and the table
		    // refreshed, and the payment dialog does not open.
		    if (!viewModel.validarValorAbaixoMinimoItensAuxiliar()) {
				viewModel.zerarDesconto();
				atualizarDadosTabela(tipoTaxaSelecionado);
				return;
			}
		    calcularTotalPago(tipoTaxaSelecionado);
		    recalcularValorTotal(tipoTaxaSelecionado);
		} catch (Exception e) {
		    log.error(e.getMessage());
		    return;
		}
		// After a successful discount, the payment dialog opens right away and focus then goes to
		// Save.
		setInputTabela();
		atualizarDadosTabela(tipoTaxaSelecionado);
		abrirFormaPagamento();
		btnSalvar.forceFocus();
	}
    return;
}

	/**
	 * Adds the payments chosen in the payment dialog. It stops early when no payment can be added,
	 * or when the cash-or-instalment question is cancelled. Each returned payment is checked for
	 * an authorized discount, tied to the client and the sale, and appended. Its discount is
	 * spread over the items and its surcharge added as interest. A discount that pushes any item
	 * below its minimum removes that payment again and zeroes all discounts.
	 */
	public void abrirFormaPagamento() {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		if (!verificaBtnPagamento()) {
			btnPagamento.setEnabled(true);
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo()) {
			btnPagamento.setEnabled(true);
			return;
		}

		List<IFormaPagamento> iFormasPagto = FormaPagamentoViewModel
				.selecionarFormaPagamento(viewModel.getAuxiliarVenda(), new FormaPagamentoAuxiliarVenda(), true);

		try {
			if (iFormasPagto != null) {
				for (IFormaPagamento iForma : iFormasPagto) {
					FormaPagamentoAuxiliarVenda formaPagto = (FormaPagamentoAuxiliarVenda) iForma;

					// A null entry makes the sale a cash sale and recalculates its total; the loop
					// then goes on with the next entry.
					if (formaPagto == null) {
						viewModel.getAuxiliarVenda().setVendaAPrazo(false);
						recalcularValorTotal();
						continue;
					}
					// A payment whose discount is not authorized is skipped, while the others in
					// the list are still processed.
					if (!VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), viewModel.getAuxiliarVenda())) {
						btnPagamento.setEnabled(true);
						continue;
					}

					if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
						settarDadosCliente();
						formaPagto.setClifor(viewModel.getAuxiliarVenda().getClienteFornecedor());
					}

					formaPagto.setAuxiliarVenda(viewModel.getAuxiliarVenda());

					viewModel.getAuxiliarVenda().getFormasPagamento().add(formaPagto);

					// lançar desconto total
					VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false,
							viewModel.getAuxiliarVenda().getValorTotalDocumento(),
							viewModel.getAuxiliarVenda().getProdutos());

					if (!viewModel.validarValorAbaixoMinimoItensAuxiliar()) {
						viewModel.getAuxiliarVenda().getFormasPagamento().remove(formaPagto);
						viewModel.zerarDesconto();
						tvProdutosVenda.refresh();
						btnPagamento.setEnabled(true);
						return;
					}
					viewModel.lancarJuros(formaPagto.getAcrescimo());
				}
			}
			recalcularValorTotal(tipoTaxaSelecionado);
			calcularTotalPago(tipoTaxaSelecionado);
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}

		// Any payment locks item editing and the payment button; with no payments the payment
		// button stays available.
		if (!viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			desativarCamposVenda();
			btnPagamento.setEnabled(false);
		} else {
			btnPagamento.setEnabled(true);
		}
		alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());

		verificarFuncoesBotoes();
		desativarTabela();
		setInputTabela();

		// More than one crediário payment clears the client from the sale.
		if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.CREDIARIO,
				viewModel.getAuxiliarVenda().getFormasPagamento()) > 1) {
			limparCliente();
		}

		btnSalvar.forceFocus();
	}

	/**
	 * Acts only while products can still be added. The chosen product's EAN, or its internal code
	 * when it has none, goes into the code field. A field ending in "*" or "x", such as "3*",
	 * keeps that prefix and gets the code appended, and buscarAdicionarProduto then parses the
	 * result.
	 */
	public void abrirSelecaoProdutos() {
		if (!btnProdutos.isEnabled())
			return;

		Produto p = DialogHelper.openProdutoSelectionDialog(true);

		if (p != null) {

			if (p.getEanComercial() != null && !p.getEanComercial().isEmpty()) {
				if (txtProdutoEan.getText().endsWith("*") || txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText() + p.getEanComercial());
				} else {
					txtProdutoEan.setText(p.getEanComercial());
				}
			} else {

				if (txtProdutoEan.getText().endsWith("*") || txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText() + p.getCodigoInterno());
				} else {
					txtProdutoEan.setText(p.getCodigoInterno());
				}
			}

			try {
				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

				buscarAdicionarProduto(tipoTaxaSelecionado);
			} catch (NumberFormatException nfe) {
				log.error("Erro ao transformar a quantidade informada", nfe);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)",
						"Quantidade informada é inválida", ExceptionHelper.getStackTrace(nfe));
				txtProdutoEan.selectAll();
			} catch (Exception e) {
				log.error("Erro ao adicionar o produto.", e);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e.getMessage(),
						ExceptionHelper.getStackTrace(e));
			}

		}
	}

	private void calcularTotalVista(String... taxaServicoSelecionado) {
		BigDecimal total = BigDecimal.ZERO;
		String tipoTaxaSimbolo = cvTipoTaxa.getCombo().getText();
		BigDecimal totalDesconto = BigDecimal.ZERO;
		String selecionado = "";

		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			total = total.add(item.getValorUnitario().multiply(item.getQuantidade()));
			totalDesconto = totalDesconto.add(item.getDesconto());

		}

		if (viewModel.getAuxiliarVenda().getTaxaServico() != null) {
			if (selecionado.equals("%") || tipoTaxaSimbolo.equals("%")) {
				total = total.add(
						MoneyHelper.calcularValorPercentual(total, viewModel.getAuxiliarVenda().getTaxaServico()));
			} else {
				if (selecionado.equals("R$") || tipoTaxaSimbolo.equals("R$")) {

					total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getTaxaServico());
				}
			}
		}

		if (viewModel.getAuxiliarVenda().getValorTaxaEntrega() != null) {
			total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getValorTaxaEntrega());
		}

		total = total.subtract(totalDesconto);

	}

	/**
	 * Each item contributes its instalment price times its quantity, falling back to the product's
	 * instalment price and then to the unit value. Items of 10.00 × 2 and 30.00 × 1 give 50.00. A
	 * 10 percent service tax makes 55.00, instalment discounts of 5.00 bring it to 50.00, and an
	 * 8.00 delivery fee makes 58.00. The result is stored as the sale's valorPrazo even when the
	 * label shows zero for an empty sale.
	 */
	private void calcularTotalPrazo(String... taxaServicoSelecionado) {
		BigDecimal total = BigDecimal.ZERO;
		String tipoTaxaSimbolo = cvTipoTaxa.getCombo().getText();
		String selecionado = "";

		// With several arguments, the last one wins. Either it or the combo text can select the
		// percentage or the fixed-amount branch; when neither matches, no service tax is added.
		for (String taxaSelecionado : taxaServicoSelecionado) {
			selecionado = taxaSelecionado;
		}

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			total = total.add((item.getValorPrazo() != null ? item.getValorPrazo()
					: (item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo()
							: item.getValorUnitario())).multiply(item.getQuantidade()));
		}

		if (viewModel.getAuxiliarVenda().getTaxaServico() != null) {
			if (selecionado.equals("%") || tipoTaxaSimbolo.equals("%")) {
				total = total.add(
						MoneyHelper.calcularValorPercentual(total, viewModel.getAuxiliarVenda().getTaxaServico()));
			} else {
				if (selecionado.equals("R$") || tipoTaxaSimbolo.equals("R$")) {
					total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getTaxaServico());
				}
			}
		}

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			if (item.getDescontoPrazo() != null) {
				total = total.subtract(item.getDescontoPrazo());
			}
		}

		if (viewModel.getAuxiliarVenda().getValorTaxaEntrega() != null) {
			total = MoneyHelper.somar(total, viewModel.getAuxiliarVenda().getValorTaxaEntrega());
		}

		if (viewModel.getAuxiliarVenda().getProdutos().size() < 1)
			lblValorPrazo.setText("R$ 0,00");
		else
			lblValorPrazo.setText(NumberFormat.getCurrencyInstance().format(total));
		viewModel.getAuxiliarVenda().setValorPrazo(total);

	}

	/**
	 * The amount received is the plain sum of payment values, stored in the sale before the labels
	 * and the change are updated. With instalment pricing on, the cash and instalment totals are
	 * recomputed with the same tax arguments.
	 */
	public void calcularTotalPago(String... taxaServicoSelecionado) {
		BigDecimal total = BigDecimal.ZERO;

		for (FormaPagamentoAuxiliarVenda forma : viewModel.getAuxiliarVenda().getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}

		viewModel.getAuxiliarVenda().setValorRecebido(total);
		// An empty sale always shows zero paid, whatever the payments hold.
		if (viewModel.getAuxiliarVenda().getProdutos().size() < 1)
			lblTotalPago.setText("R$ 0,00");
		else
			lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValorRecebido()));

		lblValorJuros.setText("+" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getJuros()));
		calcularTroco();

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			calcularTotalVista(taxaServicoSelecionado);
			calcularTotalPrazo(taxaServicoSelecionado);
		}
	}

	/**
	 * The balance is the document total minus the amount received, rounded to two places. A
	 * positive balance means money is still owed: the caption reads SALDO, and Save and emission
	 * are disabled. Zero or less means change: a 47.30 total with 50.00 received gives -2.70,
	 * shown as 2.70 under TROCO. The sale's troco is stored as the absolute value.
	 */
	private void calcularTroco() {
		viewModel.setValorTroco(viewModel.getAuxiliarVenda().getValorTotalDocumento());
		viewModel.setValorTroco(MoneyHelper
				.arredondarDuasCasas(viewModel.getValorTroco().subtract(viewModel.getAuxiliarVenda().getValorRecebido())));

		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
			viewModel.getAuxiliarVenda().setTroco(viewModel.getValorTroco().negate());
		} else {
			viewModel.getAuxiliarVenda().setTroco(viewModel.getValorTroco());
		}

		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			lblTroco_1.setText("SALDO");
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco()));
			btnSalvar.setEnabled(false);
			setEnableBtnEmissaoNFceSat(false);

		} else {
			lblTroco_1.setText("TROCO");
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco().negate()));
			// Save also needs at least one product, while the emission buttons remain subject to
			// the zero-total rule in setEnableBtnEmissaoNFceSat.
			if (viewModel.quantidadeProdutos() != 0) {
				btnSalvar.setEnabled(true);
			} else {
				btnSalvar.setEnabled(false);
			}

			setEnableBtnEmissaoNFceSat(true);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input must be an AuxiliarVendaEditorInput; any other input fails this cast. Its
		// sale, origin id and origin flag are copied and the changed-date flag is reset before
		// setSite and setInput. The toolbar then hides delete and relabels Save for this screen.
		AuxiliarVendaEditorInput inputEditor = (AuxiliarVendaEditorInput) input;
		viewModel.setAuxiliarVenda(inputEditor.getAuxiliarVenda());
		this.origemOrdemServico = inputEditor.getOrigemOrdemServico();
		this.isOrigem = inputEditor.isOrigem();
		SelecaoDataAuxiliarVendaDialog.resetarDataAlterada();

		setSite(site);
		setInput(input);

		setShowExcluir(false);
		setTextoSalvar("Aux. Venda | F12");
		setImagemSalvar(ResourceManager.getPluginImage("venda/pdv32.png"));
	}

	/**
	 * A null sale is never dirty. Otherwise the first call reports a change because of firstTime,
	 * and later calls report clean only when the sale has neither client nor items, so removing
	 * every item and the client makes the editor clean again.
	 */
	@Override
	public boolean isDirty() {
		AuxiliarVenda auxiliar = viewModel.getAuxiliarVenda();

		if (auxiliar == null) {
			return false;
		}

		if (firstTime) {
			firstTime = !firstTime;
			return true;
		}

		if (auxiliar.getClienteFornecedor() == null && auxiliar.getProdutos().isEmpty()) {
			return false;
		}

		return true;
	}

	@Override
	protected void setAsyncFocus() {
		// Focus goes to the code field only while it exists and is not disposed.
		if (txtProdutoEan != null && !txtProdutoEan.isDisposed()) {
			txtProdutoEan.setFocus();
		}
	}

	private void setInputTabela() {
		// The table receives the sale's own list object, and the item-count label is recomputed
		// right after.
		tvProdutosVenda.setInput(viewModel.getAuxiliarVenda().getProdutos());
		calcularQuantidadeItens();
	}

	/**
	 * Units in the set count by quantity, and any other unit counts as one per line: 3 UN plus a
	 * line of 2.5 KG gives 4. The sum is truncated by intValue, so 1.5 CX plus 1 UN shows 2.
	 */
	private void calcularQuantidadeItens() {
		BigDecimal totalItens = BigDecimal.ZERO;
		BigDecimal qntGenerica = BigDecimal.ONE;
		Set<String> valoresPermitidos = Collections.unmodifiableSet(new HashSet<>(Arrays.asList("UN", "CX",
				"SC", "PC", "PCT", "FD", "FR")));

		for (ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
			String unidadeVenda = item.getProduto().getUnidadeComercial();
			if (valoresPermitidos.contains(unidadeVenda)) {
				totalItens = totalItens.add(item.getQuantidade());
			} else {
				totalItens = totalItens.add(qntGenerica);
			}
		}

		Integer total = totalItens.intValue();
		lblTotalItensValor.setText(String.valueOf(total));
	}

	/**
	 * Changing the client is refused while crediário or client-credit payments exist, and a
	 * cancelled dialog changes nothing. Before any payment, and with price tables in use, a
	 * client's active linked table is applied at once when the sale has no table. When the sale's
	 * table differs from the client's default, it is applied after confirmation. With no default,
	 * the user picks one from findAllSemUsuario.
	 */
	public void abrirSelecaoCliForDep() {
		if (verificarFormaPagamentoCrediarioCredito()) {
			NotifierHelper.notifyWarn("Atenção!",
					"Para remover ou trocar o cliente, não pode haver"
							+ " forma de pagamento Crédito de Cliente.\nVerifique!");
			return;
		}

		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();

		if (clifor == null) {
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()
				&& viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			// The equals call in the condition below runs only when the sale already has a table:
			// the first alternative covers the null case, and the second checks for linked, active
			// tables before reaching equals.
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);

			// Sem tabela selecionada, aplica a do cliente direto; com outra tabela, pede confirmação
			if ((!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva()
					&& viewModel.getAuxiliarVenda().getTabelaPreco() == null)
					|| (!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva()
							&& !viewModel.getAuxiliarVenda().getTabelaPreco().equals(tabelaPrecoPadrao)
							&& MessageHelper.openConfirm("A tabela de preço do cliente " + clifor.getRazaoSocial()
									+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?"))) {

				if (tabelaPrecoPadrao == null) {
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
							serviceTabelaPreco.findAllSemUsuario(clifor), false);
				}

				if (tabelaPrecoPadrao != null) {
					selecionarTabelaPreco(tabelaPrecoPadrao);
				}
			}
		}

		// Names over 60 characters stop the selection here, after a price table may already have
		// been applied above; the client itself is not set.
		if (clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!",
					"Destinatário possui mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
			return;
		}
		if (clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!",
					"Destinatário possui mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
			return;
		}

		// The address is cleared first so a previous client's address does not stay on the sale.
		// With several addresses and the preference on, a picked address that has an id is used;
		// any other result leaves it empty.
		viewModel.getAuxiliarVenda().setEnderecoCliente(null);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
				.isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);

			if (endereco != null && endereco.getId() != null) {
				viewModel.getAuxiliarVenda().setEnderecoCliente(endereco);
			} else {
				viewModel.getAuxiliarVenda().setEnderecoCliente(null);
			}
		}

		// Once the client is set, the per-item service tax and the delivery fee are rebuilt and
		// totals recalculated. The observations dialog opens automatically when the preference
		// asks for it.
		setarDadosCliente(clifor);
		btnInfCliente.setEnabled(true);

		if ((cvTipoTaxa.getCombo() != null)) {
			viewModel.atualizarTaxaServicoItens(cvTipoTaxa.getCombo().getText());
			viewModel.inserirTaxaEntregaItem(viewModel.getAuxiliarVenda());
			recalcularValorTotal(cvTipoTaxa.getCombo().getText());
			calcularTotalPago(cvTipoTaxa.getCombo().getText());
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
			openObservacaoClienteDialog();
		}

	}

	private void settarDadosCliente() {
		setarDadosCliente(viewModel.getAuxiliarVenda().getClienteFornecedor());
	}
	
	/**
	 * Copies the name and CPF/CNPJ into the sale and makes both fields read-only. The client's
	 * employee becomes the seller only when no seller was chosen and that employee is active. The
	 * client passed in must be non-null.
	 */
	public void setarDadosCliente(ClienteFornecedor clifor) {
		viewModel.getAuxiliarVenda().setClienteFornecedor(clifor);
		viewModel.getAuxiliarVenda().setNomeCliente(clifor.getNome());
		viewModel.getAuxiliarVenda().setCpfCliente(clifor.getCpfCnpj());
		txtCliente.setEditable(false);
		txtCnpj.setEditable(false);
		if (viewModel.getAuxiliarVenda().getVendedor() == null 
				&& clifor.getFuncionario() != null 
				&& clifor.getFuncionario().getAtivo()) {
			viewModel.getAuxiliarVenda().setVendedor(clifor.getFuncionario());
		}
		atualizarDadosTabela();
	}

	/**
	 * Spaces are removed from the typed text before ProdutoHelper turns it into a list of items.
	 * Items are processed in order with a 1-based index. A null entry selects the text and stops,
	 * and the entries before it stay added.
	 */
	protected void buscarAdicionarProduto(String... tipoTaxaSelecionado) throws Exception {
		String eanQuantidade = txtProdutoEan.getText().replace(" ", "");
		String taxaSelecionado = cvTipoTaxa.getCombo().getText();

		int indiceAtual = 0;
		
		List<ProdutoAuxiliarVenda> adicionarProdutoAuxiliarVenda = new ProdutoHelper().adicionarProdutoAuxiliarVenda(eanQuantidade, viewModel);
		
		for (ProdutoAuxiliarVenda apa : adicionarProdutoAuxiliarVenda) {
			indiceAtual++;
			if (apa == null) {
				txtProdutoEan.selectAll();
				return;
			}
	
			// A sale-wide price table takes precedence when that preference is on. Otherwise, with
			// tables by product, the product's default is used, or the user picks one when the
			// product has tables but no default. In both cases the value and total are recomputed,
			// for example 4.00 × 2.5 = 10.00.
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPreco = viewModel.getAuxiliarVenda().getTabelaPreco();
				if (tabelaPreco != null) {
					apa.setValor(TabelaPrecoHelper.calcularValorProduto(apa.getProduto(), tabelaPreco));
					apa.setValorTotal(apa.getValor().multiply(apa.getQuantidade()));
				}
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
				TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(apa.getProduto());
				if (tabelaPrecoPadrao == null && !apa.getProduto().getProdutoTabelasPreco().isEmpty()) {
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(apa.getProduto()), false);
				}
				if (tabelaPrecoPadrao != null) {
					apa.setValor(TabelaPrecoHelper.calcularValorProduto(apa.getProduto(), tabelaPrecoPadrao));
					apa.setValorTotal(apa.getValor().multiply(apa.getQuantidade()));
				}
			}
			
			if(apa.getProduto().getCodigoBeneficioFiscal() != null) {
				apa.setCodigoBeneficioFiscal(apa.getProduto().getCodigoBeneficioFiscal());
			}
			
			// sem promoção de liquidação, atualiza os descontos dos itens
			boolean atualizarDesconto = false;
			// Items under a liquidation promotion keep their discount; for any other item,
			// ProdutoHelper.atualizarDescontos recalculates discounts against the sale's item
			// list.
			atualizarDesconto = ProdutoHelper.getPromocaoLiquidacao(apa);
			if (!atualizarDesconto) {
				ProdutoHelper.atualizarDescontos(apa, viewModel.getAuxiliarVenda().getProdutos());
			}
			
			viewModel.inserirTaxaServicoItem(apa, indiceAtual, tipoTaxaSelecionado);			
			setDadosProduto(apa);
			setInputTabela();
	
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isTelaCheia()) {
				compositeLogo.setLayoutData(gdCompositeLogo);
				lblLogo.setImage(this.getImagemProduto(apa.getProduto(), 265, 120, 100));
			} else {
				GridData gdCompositeSemLogo = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
				gdCompositeSemLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
				gdCompositeSemLogo.heightHint = 1;
				compositeLogo.setLayoutData(gdCompositeSemLogo);
			}
	
			// Totals are refreshed after each added item using the combo text. The code field is
			// cleared and focused for the next entry, the table selection is dropped, and
			// atualizarDadosTabela finally shows the list's last item in the detail fields.
			atualizarValorTotal(apa);
			calcularTotalPago(taxaSelecionado);
			recalcularValorTotal(taxaSelecionado);
			calcularTroco();
			limparSetarFoco();
			tableVenda.deselectAll();
			verificarFuncoesBotoes();
			atualizarDadosTabela(taxaSelecionado);
		}
		
		tvProdutosVenda.refresh();
	}

	public void removerFormaPagamentoAtalho() {
		if (viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			return;
		}
		FormaPagamentoAuxiliarVenda fp = (FormaPagamentoAuxiliarVenda) DialogHelper.openSelectionRemoverPagamentoDialog(viewModel.getAuxiliarVenda());
		if (fp != null) {
			try {
				// Client-credit and VALE payments have their linked entities refreshed through
				// EntityManagerHelper before the links are cleared. The payment's surcharge is
				// then taken off the sale and its interest removed, and the sale goes back to
				// cash. Item editing returns once no payments remain.
				if (fp.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida().getCreditoCliente());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
				} else if (fp.getForma().equals(FormaPagamentoEnum.VALE)) {
					EntityManagerHelper.refresh(fp.getVale());
					EntityManagerHelper.refresh(fp.getMovimentacaoCreditoSaida());
					fp.setMovimentacaoCreditoSaida(null);
					fp.setVale(null);
				}
				
				viewModel.getAuxiliarVenda().setAcrescimo(viewModel.getAuxiliarVenda().getAcrescimo().subtract(fp.getAcrescimo()));
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());

				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

				viewModel.getAuxiliarVenda().getFormasPagamento().remove(fp);
				viewModel.getAuxiliarVenda().setVendaAPrazo(false);

				recalcularValorTotal(tipoTaxaSelecionado);
				calcularTotalPago();
				setInputTabela();
				if (viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
					ativarCamposVenda();
				}
				verificarFuncoesBotoes();
				ativarTabela();
				
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento",e1);
				NotifierHelper.notifyErro("Ocorreu um erro","Ocorreu um erro ao remover a forma de pagamento", e1);
			}
		}
		
		alterarCor(PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada());
	}

	/**
	 * Cancelling needs at least two items and no payments, and the password dialog comes first
	 * when required. The chosen item is removed directly from the list and totals recalculated.
	 * Because the size is checked again before removal, the last remaining item cannot be
	 * cancelled this way.
	 */
	public void cancelarItemAtalho() {
		if (verificaBtnDescontoCancelarItem() && viewModel.getAuxiliarVenda().getProdutos().size() >= 2){
			ProdutoAuxiliarVenda item = null;
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
				SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
				if (cid.open() == Window.OK) {
					item = (ProdutoAuxiliarVenda) DialogHelper.openCancelarItensVenda(viewModel.getAuxiliarVenda().getProdutosAtivos());
				}
			} else { item = (ProdutoAuxiliarVenda) DialogHelper.openCancelarItensVenda(viewModel.getAuxiliarVenda().getProdutosAtivos()); }
			
			if (item != null) {
				try {
					if (viewModel.getAuxiliarVenda().getProdutos().size() >= 2) {
						viewModel.getAuxiliarVenda().getProdutos().remove(item);
						setInputTabela();
						recalcularValorTotal();
						calcularTotalPago();
						verificarFuncoesBotoes();
					}
				} catch (Exception e1) {
					log.error("Erro ao cancelar item",e1);
					NotifierHelper.notifyErro("Ocorreu um erro","Ocorreu um erro ao remover a forma de pagamento", e1);
				}
			}
		}
	}

	/**
	 * The subtotal is value times quantity, using 1 when quantity is null, minus any positive
	 * discount, rounded to two places: 4.99 × 3 less 1.00 gives 13.97.
	 */
	private void setDadosProduto(ProdutoAuxiliarVenda p) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		txtQuantidade.setText(formatter.format(p.getQuantidade() != null? p.getQuantidade() : BigDecimal.ZERO));
		formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		txtPrecoUnitario.setText("R$ " + formatter.format(p.getValor()));
		BigDecimal subTotal = p.getValor().multiply ( p.getQuantidade() != null ? p.getQuantidade() : BigDecimal.ONE );
		subTotal = p.getDesconto().compareTo( BigDecimal.ZERO ) > 0 ? subTotal.subtract( p.getDesconto() ) : subTotal;
		txtSubTotal.setText(DecimalFormat.getCurrencyInstance().format( MoneyHelper.arredondarDuasCasas( subTotal) ));
		txtDescricaoProduto.setText(p.getDescricaoProduto().toUpperCase());
	}
	
	private void calculaQtdItensTotais() {
		
	}
	
	private void limparSetarFoco() {
		txtProdutoEan.setText("");
		txtProdutoEan.forceFocus();
	}

	/**
	 * The view model recomputes the sale value with the tax arguments, then the labels show the
	 * total discount with a minus sign and the new sale value.
	 */
	public void recalcularValorTotal(String... taxaServicoSelecionado) {
		viewModel.recalcularValorVenda(taxaServicoSelecionado);
		lblTotalDescontos.setText("-" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getDesconto()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValor()));	
	}

	/**
	 * This form first updates the sale value for the given item and then recomputes the delivery
	 * fee before updating the same two labels; the form without arguments only recomputes the
	 * delivery fee.
	 */
	private void atualizarValorTotal(ProdutoAuxiliarVenda produto) {
		viewModel.atualizarValorVenda(produto);
		viewModel.recalcularValorTaxaEntrega();
		lblTotalDescontos.setText("-" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getDesconto()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValor()));	
	}
	
	private void atualizarValorTotal() {
		viewModel.recalcularValorTaxaEntrega();
		lblTotalDescontos.setText("-" + NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getDesconto()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getAuxiliarVenda().getValor()));					
	}

	/**
	 * Asks once, and a second time for kit items, since removing one kit item removes the whole
	 * kit. The kit loop iterates over a copy because each removal changes the sale's own list, and
	 * iterating that list directly while removing would break. Once the sale is empty, the detail
	 * fields, the count and the instalment label are cleared.
	 */
	private void removerProduto(ProdutoAuxiliarVenda pav) {
		if (!MessageHelper.openConfirm("Deseja cancelar o item selecionado?")) {
			return;
		}
		if (pav.isKitProduto()) {
			if (!MessageHelper.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
				return;
			}
		}
		// Verificar se é um kitProduto
		if (pav.isKitProduto()) {
			// Fazer uma cópia da lista de produto e passar pra dentro
			for (ProdutoAuxiliarVenda produtoAux : Lists.newArrayList(pav.getAuxiliarVenda().getProdutos())) {
				if(produtoAux.getKitProduto() != null && pav.getKitProduto().equals(produtoAux.getKitProduto())) {
					this.removerItemAuxiliarVenda(produtoAux);
				}
			}
		} else {
			this.removerItemAuxiliarVenda(pav);
		}
		if (viewModel.getAuxiliarVenda().getProdutos().size() < 1) {
			txtDescricaoProduto.setText("");
			txtPrecoUnitario.setText("");
			txtQuantidade.setText("");
			txtSubTotal.setText("");
			this.lblTotalItensValor.setText("");
			if (this.lblValorPrazo != null) {
				this.lblValorPrazo.setText("R$ 0,00");
			}
			if (this.lblValorVista != null) {
				this.lblValorVista.setText("R$ 0,00");
			}
		}
		
		// Atualiza as informações da tabela
		atualizarDadosTabela();
		
	}
	
	private void removerItemAuxiliarVenda(ProdutoAuxiliarVenda pav) {
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		// Positions are renumbered before the removal, while the removed item's position is still
		// known: with items at 1 to 4, removing 2 moves 3 to 2 and 4 to 3. Discounts are then
		// recalculated against the remaining items.
		recalcularPosicaoItens(pav.getPosicaoItem());

		viewModel.removerProduto(pav);
		ProdutoHelper.atualizarDescontos(pav, viewModel.getAuxiliarVenda().getProdutos());

		setInputTabela();

		recalcularValorTotal(tipoTaxaSelecionado);
		calcularTotalPago();
		verificarFuncoesBotoes();
	}

	/**
	 * Every item must carry a position, because the comparison unboxes it.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ProdutoAuxiliarVenda infc : viewModel.getAuxiliarVenda().getProdutos()) {
			if (infc.getPosicaoItem() > posicao) {
				infc.setPosicaoItem(infc.getPosicaoItem() - 1);
			}
		}
	}
	
	/**
	 * verificarFuncoesBotoes runs before the setters below, so the flag then overrides its choices
	 * for payment removal and the tax fields. When the client's CPF/CNPJ equals the logged
	 * company's CNPJ, the product, seller, tax and price-table controls stay off even when
	 * activating.
	 */
	private void ativarDesativarAtalhos(boolean ativar) {
		btnCliente.setEnabled(ativar);
		if (btnNovaVenda != null) {
			btnNovaVenda.setEnabled(ativar);
		}
		
		verificarFuncoesBotoes();
		btnRemoverPagto.setEnabled(ativar);
		txtCliente.setEditable(ativar);
		txtCnpj.setEditable(ativar);
		btnSalvar.setEnabled(ativar);
		this.setEnableBtnEmissaoNFceSat(ativar);
		
		boolean vendendoPropriaEmpresa = false;
		if (viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			vendendoPropriaEmpresa = EmpresaHelper.getEmpresaLogada().getCnpj().equals(viewModel.getAuxiliarVenda().getClienteFornecedor().getCpfCnpj());
		} 
		
		btnProdutos.setEnabled(ativar && !vendendoPropriaEmpresa);
		btnVendedor.setEnabled(ativar && !vendendoPropriaEmpresa);
		btnLimparVendedor.setEnabled(ativar && !vendendoPropriaEmpresa);
		btnLimparTaxaServico.setEnabled(ativar && !vendendoPropriaEmpresa);
		txtTaxaServico.setEnabled(ativar && !vendendoPropriaEmpresa);
		cvTipoTaxa.getCombo().setEnabled(ativar && !vendendoPropriaEmpresa);
		txtTaxaEntrega.setEnabled(ativar && !vendendoPropriaEmpresa);

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabelaPreco.setEnabled(ativar && !vendendoPropriaEmpresa); 
			btnSelecionarTabelaPreco.setEnabled(ativar && !vendendoPropriaEmpresa); 
			btnLimparTabelaPreco.setEnabled(ativar && !vendendoPropriaEmpresa); 
		} 
	}

	/**
	 * A null argument re-enables every finishing button. Otherwise the chosen button is left as it
	 * is and the other finishing buttons are disabled, and emission buttons that were never
	 * created are skipped.
	 */
	private void bloquearDesbloquearBotoesFinalizacao(Button butaoSelecionado) {
		if(butaoSelecionado == null) {
			if(btnEmissaoNFCeSat != null) {
				btnEmissaoNFCeSat.setEnabled(true);
			}
			if(btnEmissaoCfeSat != null) {
				btnEmissaoCfeSat.setEnabled(true);		
			}
			btnSalvar.setEnabled(true);
		} else if( btnEmissaoCfeSat != null && butaoSelecionado.equals(btnEmissaoCfeSat) ) {
			if(btnEmissaoNFCeSat != null) {
				btnEmissaoNFCeSat.setEnabled(false);
			}
			btnSalvar.setEnabled(false);
		} else if( btnEmissaoNFCeSat != null && butaoSelecionado.equals(btnEmissaoNFCeSat) ) {
			if(btnEmissaoCfeSat != null) {
				btnEmissaoCfeSat.setEnabled(false);		
			}
			btnSalvar.setEnabled(false);
		} else if(butaoSelecionado.equals(btnSalvar)) {
			if(btnEmissaoCfeSat != null) {
				btnEmissaoCfeSat.setEnabled(false);		
			}
			if(btnEmissaoNFCeSat != null) {
				btnEmissaoNFCeSat.setEnabled(false);
			}
		}
	}

	/**
	 * Locks every control used to change items, taxes or the price table.
	 * verificaBtnDescontoCancelarItem is called for its effect on the discount and cancel buttons.
	 */
	private void desativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		
		btnProdutos.setEnabled(false);
		
		txtProdutoEan.setEditable(false);
		tvProdutosVenda.getTable().setEnabled(false);
		btnLimparTaxaServico.setEnabled(false);
		txtTaxaServico.setEnabled(false);
		txtTaxaEntrega.setEnabled(false);
		cvTipoTaxa.getCombo().setEnabled(false);
		btnLimparTaxaEntrega.setEnabled(false);

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			btnSelecionarTabelaPreco.setEnabled(false); 
			btnLimparTabelaPreco.setEnabled(false); 
			txtTabelaPreco.setEnabled(false); 
		} 
	}

	// Sales screen editor: enabling and disabling its fields and buttons, table editing support,
	// payment and change checks, and sending the sale to the fiscal document (NFC-e / CF-e SAT) emitters.

	/**
	 * Habilita os campos da venda; os de tabela de preço apenas se a empresa utiliza tabela de preço.
	 */
	private void ativarCamposVenda() {
		// The discount and cancel buttons are re-evaluated from the sale instead of being forced
		// on.
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(true);
		txtProdutoEan.setEditable(true);
		tvProdutosVenda.getTable().setEnabled(true);
		btnLimparTaxaServico.setEnabled(true);
		txtTaxaServico.setEnabled(true);
		txtTaxaEntrega.setEnabled(true);
		cvTipoTaxa.getCombo().setEnabled(true);
		btnLimparTaxaEntrega.setEnabled(true);

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			btnSelecionarTabelaPreco.setEnabled(true);
			btnLimparTabelaPreco.setEnabled(true);
			txtTabelaPreco.setEnabled(true);
		}
	}
	
	/**
	 * Returns without changes while products can still be added or while the light palette is on.
	 * Otherwise the table stays enabled for selection, but its editing supports are rebuilt with
	 * false instead of true, every context-menu item is disabled, and columns can no longer be
	 * moved or resized.
	 */
	public void desativarTabela() {
			if (btnProdutos.getEnabled() == true ||  PreferenciaHelper.getPreferenciaEmpresaLogada().isCorPdvAlterada()== true){
				return;
			}

		tvProdutosVenda.getTable().setEnabled(true);

		tvcDescricao.setEditingSupport(new EditarDescricaoItemAuxiliarVenda(tvProdutosVenda, false));
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda,this,viewModel, false));
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemAuxiliarVenda(tvProdutosVenda,this,viewModel, false));
		tvcDesconto.setEditingSupport(new EditarDescontoItemAuxiliarVenda(tvProdutosVenda,this,viewModel, false));

		for(final MenuItem item : tableVenda.getMenu().getItems()) {
			item.setEnabled(false);
		}

		for (final TableColumn column : tableVenda.getColumns()) {
			column.setMoveable(false);
			column.setResizable(false);
		}
	}

	/**
	 * Ativa todos os recursos da tabela.
	 */
	public void ativarTabela() {
		tvProdutosVenda.getTable().setEnabled(true);

		// The editing supports are rebuilt with true, undoing what desativarTabela did.
		tvcDescricao.setEditingSupport(new EditarDescricaoItemAuxiliarVenda(tvProdutosVenda, true));
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemAuxiliarVenda(tvProdutosVenda,this,viewModel, true));
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemAuxiliarVenda(tvProdutosVenda,this,viewModel, true));
		tvcDesconto.setEditingSupport(new EditarDescontoItemAuxiliarVenda(tvProdutosVenda,this,viewModel, true));

		for(final MenuItem item : tableVenda.getMenu().getItems()) {
			item.setEnabled(true);
		}

		for (final TableColumn column : tableVenda.getColumns()) {
			column.setMoveable(true);
			column.setResizable(true);
		}
	}

	/**
	 * Verifica as condições dos botões iniciais e os habilita caso seja necessário.
	 */
	private void verificarFuncoesBotoes() {
		// Cancel and discount are checked first, then payment, payment removal and vale-troco. The
		// vale-troco check reads the caption set by calcularTroco, so that method must have run
		// before.
		verificaBtnDescontoCancelarItem();
		verificaBtnPagamento();
		verificaBtnRemoverPagamento();
		verificaBtnValeTroco();
	}

	/**
	 * Habilita desconto e cancelamento de item apenas quando há produtos e nenhum pagamento inserido.
	 */
	public boolean verificaBtnDescontoCancelarItem(){

		// Returns true only when there are items and no payments; the discount dialogs use this as
		// their guard. Cancelling an item also needs at least two products.
		if (viewModel.getAuxiliarVenda().getProdutos() != null && !viewModel.getAuxiliarVenda().getProdutos().isEmpty()) {

			if (!viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
				this.btnCancelarItem.setEnabled(false);
				this.btnDesconto.setEnabled(false);
				this.linkIconRemoverDesconto.setEnabled(false);
				return false;
			}

			if (viewModel.quantidadeProdutos() < 2) {
				this.btnCancelarItem.setEnabled(false);
			} else {
				this.btnCancelarItem.setEnabled(true);
			}

			this.btnDesconto.setEnabled(true);
			this.linkIconRemoverDesconto.setEnabled(true);
			return true;
		}

		this.btnCancelarItem.setEnabled(false);
		this.btnDesconto.setEnabled(false);
		this.linkIconRemoverDesconto.setEnabled(false);

		return false;

	}

	/**
	 * Desabilita o pagamento e as taxas quando o total está zerado, não há produtos ou o valor já foi recebido.
	 */
	public boolean verificaBtnPagamento(){
		// Returns true only when another payment can be added: the total is not zero, there is at
		// least one item, and the document total is above the amount received. A 100.00 sale with
		// 100.00 received returns false and locks the tax fields together with the payment button.
		if(viewModel.isTotalZerado()){
			btnPagamento.setEnabled(false);
			txtTaxaEntrega.setEnabled(false);
			txtTaxaServico.setEnabled(false);
			cvTipoTaxa.getCombo().setEnabled(false);
			btnLimparTaxaEntrega.setEnabled(false);
			btnLimparTaxaServico.setEnabled(false);
			return false;
		}
			
  		if (viewModel.getAuxiliarVenda().getProdutos() != null && !viewModel.getAuxiliarVenda().getProdutos().isEmpty()){
			if(viewModel.getAuxiliarVenda().getValorTotalDocumento().compareTo(viewModel.getAuxiliarVenda().getValorRecebido()) <= 0){
	  			btnPagamento.setEnabled(false);
				txtTaxaEntrega.setEnabled(false);
				txtTaxaServico.setEnabled(false);
				cvTipoTaxa.getCombo().setEnabled(false);
				btnLimparTaxaEntrega.setEnabled(false);
				btnLimparTaxaServico.setEnabled(false);
				return false;
			}
  			   		
			txtTaxaServico.setEnabled(true);
			cvTipoTaxa.getCombo().setEnabled(true);
			txtTaxaEntrega.setEnabled(true);
	  		btnPagamento.setEnabled(true);
			btnLimparTaxaEntrega.setEnabled(true);
			btnLimparTaxaServico.setEnabled(true);
			return true;
		}
		
    	btnPagamento.setEnabled(false);
		txtTaxaEntrega.setEnabled(false);
		txtTaxaServico.setEnabled(false);
		cvTipoTaxa.getCombo().setEnabled(false);
		btnLimparTaxaEntrega.setEnabled(false);
		btnLimparTaxaServico.setEnabled(false);
		return false;
	}

	/**
	 * Verifica quando não houver pagamento inserido.
	 */
	public boolean verificaBtnRemoverPagamento() {
		// This method only ever enables the button; with no payments it leaves the button as it
		// was.
		if(viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			return false;
		}

		btnRemoverPagto.setEnabled(true);
		return true;
	}

	public boolean verificaBtnValeTroco() {
		// Any VALE payment disables the option. Otherwise it is enabled only when the caption
		// reads TROCO and the change is above zero, so an exactly paid sale leaves it off.
		for(final FormaPagamentoAuxiliarVenda forma : viewModel.getAuxiliarVenda().getFormasPagamento()) {
			if(forma.getForma().equals(FormaPagamentoEnum.VALE)){
				btnValeTroco.setEnabled(false);
				return false;
			}
		}

		if(lblTroco_1.getText().equals("TROCO") && viewModel.getAuxiliarVenda().getTroco().compareTo(BigDecimal.ZERO) > 0){
			btnValeTroco.setEnabled(true);
			return true;
		}

		btnValeTroco.setEnabled(false);
		return false;
	}

	private boolean validacaoCpfCnpj() {
		// Only digits count: "123.456.789-09" has 11 and is checked as a CPF, 14 digits are
		// checked as a CNPJ, and any other length is rejected. Each failure shows an error and
		// returns false.
		final String cpfCnpjText = FormatterHelper.getNumbers(txtCnpj.getText());

		if(cpfCnpjText.length() == 11) {
			if(!CpfValidator.isCPF(cpfCnpjText)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
				return false;
			}
		}else if(cpfCnpjText.length() == 14) {
			if(!new CnpjValidator().isValid(cpfCnpjText, null)) {
				NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
				return false;
			}
		}else {
			NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
			return false;
		}


		return true;
	}
	
	public boolean formaOrigemPedido() {
		// True only when there are origin orders and every one of them has payment form 1; a sale
		// without orders gives false. The result is passed to the cash-or-instalment dialog.
		if (viewModel.getAuxiliarVenda().getPedidos() != null && !viewModel.getAuxiliarVenda().getPedidos().isEmpty() ) {
			for(final Pedido pedido : viewModel.getAuxiliarVenda().getPedidos()){
				if (pedido.getFormaPagamento().intValue() != 1){
					return false;
				}
			}
		} else {
			return false;
		}
		
		return true;
	}
	
	private boolean validarVendaAVistaOuAPrazo() {
		final String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		
		// The cash-or-instalment question is asked only before the first payment, and cancelling
		// it stops abrirFormaPagamento. With a service tax, the item taxes are recomputed for the
		// chosen mode before the sale value.
		if(viewModel.getAuxiliarVenda().getFormasPagamento().isEmpty()) {
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(txtValorTotal.getText(), lblValorPrazo.getText(), formaOrigemPedido());
			if(dialog.open() == Dialog.OK) {
				viewModel.getAuxiliarVenda().setVendaAPrazo(dialog.isVendaAPrazo());
				
				if(viewModel.getAuxiliarVenda().getTaxaServico() != null)  {
					atualizarValorItens();
				}
				
				viewModel.recalcularValorVenda(tipoTaxaSelecionado);
			}else {
				return false;
			}
		}
		
		return true;
	}

	private void atualizarValorItens() {
		// Instalment sales base the tax on each item's instalment price, cash sales on its unit
		// value: a 10 percent tax on 20.00 gives 2.00.
		if(viewModel.getAuxiliarVenda().isVendaAPrazo()) {
			for(final ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
				item.setValorTaxaServicoPrazo(MoneyHelper.calcularValorPercentual(item.getValorPrazo(), viewModel.getAuxiliarVenda().getTaxaServico()));
			}
		}else {
			for(final ProdutoAuxiliarVenda item : viewModel.getAuxiliarVenda().getProdutos()) {
				item.setValorTaxaServico(MoneyHelper.calcularValorPercentual(item.getValorUnitario(), viewModel.getAuxiliarVenda().getTaxaServico()));
			}
		}
	}
	
	public boolean verificarFormaPagamentoCrediarioCredito() {
		// Returns true as soon as one crediário or client-credit payment is found.
		for(final FormaPagamentoAuxiliarVenda forma : viewModel.getAuxiliarVenda().getFormasPagamento()){
			if(forma.getForma().equals(FormaPagamentoEnum.CREDIARIO) || forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)){
				return true;
			}
		}
		
		return false;
	}

	
	public void emitirNFCeSat() {
		// Save is disabled before any check, so it stays off after an early return. Order
		// conclusion, client validity and the optional CPF prompt are all checked before the
		// emission guard is taken.
		btnSalvar.setEnabled(false);

		if(!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getAuxiliarVenda()).isOK()){
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			return;
		}
		
		// Verificando se o cliente é válido
		if(viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			if(!ClienteFornecedorHelper.validarCliForEmissao(viewModel.getAuxiliarVenda().getClienteFornecedor(), "br.com.velvonor.ecf.telas.editors.AuxiliarVendaEditor")) {
				return;
			}
			// A registered client's CPF/CNPJ replaces whatever was typed, so the fiscal document
			// uses the client record.
			viewModel.getAuxiliarVenda().setCpfCliente(viewModel.getAuxiliarVenda().getClienteFornecedor().getCpfCnpj());
		}

		// Verificando se o cliente anônimo quer a obrigatoriedade do preenchimento do CPF
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() && StringUtils.isEmpty(viewModel.getAuxiliarVenda().getCpfCliente())) {
			viewModel.abrirDialogCpfNota();
		}
		
		// This flag stops a second emission while one is running. It goes back to false when the
		// conversion or transmission fails; after a successful transmission or an exception it
		// stays true.
		if(nfceEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return;
		}else if(!nfceEmEmissao) {
			nfceEmEmissao = true;
		}

		try {
			// If the change cannot be written into the payments, the error is shown, but emission
			// continues.
			viewModel.setarTroco();
		}catch(Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}

		try {
			// The NFC-e module takes precedence, and SAT is used here only when NFC-e is absent.
			// The vale-troco is attached before conversion. A non-OK transmission resets the guard
			// and unlocks the finishing buttons so the user can try again.
			if(ModuloHelper.containsNotaFiscalConsumidor()) {
				final NotaFiscalConsumidorViewModel viewNFCe = new NotaFiscalConsumidorViewModel();
				viewModel.getAuxiliarVenda().setValeTroco(valeTroco);
			
				if(!viewNFCe.converterAuxiliarVendaEmNFCe(viewModel.getAuxiliarVenda()).isOK()){
					nfceEmEmissao = false;
					return;
				}

				final IStatus retorno = viewNFCe.transmitirNotaFiscalConsumidor();

				if(!retorno.equals(Status.OK_STATUS)) {
					nfceEmEmissao = false;
					this.bloquearDesbloquearBotoesFinalizacao(null);
				}
			}else if(ModuloHelper.containsCupomFiscalSAT()) {				
				final CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
							
				if(viewSat.converterAuxiliarVendaEmCupom(viewModel.getAuxiliarVenda()).isOK()) {
					final IStatus retorno = viewSat.transmitirCupomFiscalAposSalvo(true);
					
					if(!retorno.equals(Status.OK_STATUS)) {
						nfceEmEmissao = false;
						this.bloquearDesbloquearBotoesFinalizacao(null);
					}
				}else {
					nfceEmEmissao = false;
					return;
				}
				
			}
			
		}catch(NullParametroNcmException e) {
			// NCM tax lookup failures get their own message with the stack trace; any other
			// exception is logged and shown under the NFC-e error title.
			log.error("Erro ao buscar tributação por NCM", e);
			MessageHelper.openErrorStatus("Erro ao buscar tributação por NCM", e.getMessage(), ExceptionHelper.getStackTrace(e));
		}catch (Exception e) {
			log.error("Ocorreu um erro ao gerar a NFC-e", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar a NFC-e", e.getMessage());
		} 
	}
	
	/**
	 * Emite o cupom fiscal SAT da venda.
	 */
	public void emitirCFeSat() {
		// Same order check, client check, CPF prompt and guard as emitirNFCeSat, with three
		// differences: Save is left as it is, the client check receives an empty editor id, and
		// only the SAT path is used. A failed conversion resets the guard.
		if(!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getAuxiliarVenda()).isOK()){
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			return;
		}

		// Verificando se o cliente é válido
		if(viewModel.getAuxiliarVenda().getClienteFornecedor() != null) {
			if(!ClienteFornecedorHelper.validarCliForEmissao(viewModel.getAuxiliarVenda().getClienteFornecedor(), "")) {
				return;
			}
			viewModel.getAuxiliarVenda().setCpfCliente(viewModel.getAuxiliarVenda().getClienteFornecedor().getCpfCnpj());
		}

		// Verificando se o cliente anônimo quer a obrigatoriedade do preenchimento do CPF
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getCpfNota() && StringUtils.isEmpty(viewModel.getAuxiliarVenda().getCpfCliente())) {
			viewModel.abrirDialogCpfNota();
		}
		
		if(nfceEmEmissao) {
			NotifierHelper.notifyWarn("Venda já concluída", "Venda está em processo de emissão!");
			return;
		}else if(!nfceEmEmissao) {
			nfceEmEmissao = true;
		}

		try {
			viewModel.setarTroco();
		}catch(Exception e) {
			log.error("Ocorreu um erro ao inserir o troco na forma de pagamento", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao inserir o troco na forma de pagamento", e.getMessage());
		}

		try {
			if(ModuloHelper.containsCupomFiscalSAT()) {
				final CupomFiscalViewModel viewSat = new CupomFiscalViewModel();
							
				if(viewSat.converterAuxiliarVendaEmCupom(viewModel.getAuxiliarVenda()).isOK()) {
					viewSat.transmitirCupomFiscalAposSalvo(true);
				}else {
					nfceEmEmissao = false;
					return;
				}
				
			}
			
		}catch (Exception e) {
			log.error("Ocorreu um erro ao gerar o CF-e SAT", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao gerar o CF-e SAT", e.getMessage());
		} 
	}

	public AuxiliarVendaViewModel getViewModel() {
		return viewModel;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	/**
	 * A zero total disables both emission buttons whatever the argument; otherwise they follow the
	 * argument, and buttons that were never created are skipped.
	 */
	private void setEnableBtnEmissaoNFceSat(boolean enable) {
		if (btnEmissaoNFCeSat != null) {
			if (viewModel.isTotalZerado()) {
				btnEmissaoNFCeSat.setEnabled(false);
			} else {
				btnEmissaoNFCeSat.setEnabled(enable);
			}
		}
		if (btnEmissaoCfeSat != null) {
			if (viewModel.isTotalZerado()) {
				btnEmissaoCfeSat.setEnabled(false);
			} else {
				btnEmissaoCfeSat.setEnabled(enable);
			}
		}
	}

	/**
	 * true selects the light palette and false the dark blue one. The colour of the change value
	 * depends on whether its caption reads TROCO, and the instalment widgets are touched only when
	 * that preference created them.
	 */
	public void alterarCor(Boolean isAlterarCor) {
		Color backgroundTabela = isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166);
		Color backgroundNovoCampos = isAlterarCor ? SWTResourceManager.getColor(1) : SWTResourceManager.getColor(33, 55, 166); 
 		Color backgroundCamposDetalhesProduto = isAlterarCor ? SWTResourceManager.getColor(19) : SWTResourceManager.getColor(33, 55, 166); 
 		Color foregroundValorTotal = isAlterarCor ? SWTResourceManager.getColor(36) : SWTResourceManager.getColor(1);
		Color foregroundNovo = isAlterarCor ? SWTResourceManager.getColor(0, 0, 153) : SWTResourceManager.getColor(1);
		Color foregroundTabela = isAlterarCor ? SWTResourceManager.getColor(0, 0, 0) : SWTResourceManager.getColor(1);
		
		tableVenda.setBackground(backgroundTabela);
		txtDescricaoProduto.setBackground(backgroundNovoCampos);
		txtProdutoEan.setBackground(backgroundNovoCampos);
		txtQuantidade.setBackground(backgroundCamposDetalhesProduto);
		txtPrecoUnitario.setBackground(backgroundCamposDetalhesProduto);
		txtSubTotal.setBackground(backgroundCamposDetalhesProduto);
		txtValorTotal.setBackground(backgroundCamposDetalhesProduto); 
		cmpTotalPago.setBackground(backgroundCamposDetalhesProduto); 
		lblTotalPago.setBackground(backgroundCamposDetalhesProduto); 
		cmpTroco.setBackground(backgroundCamposDetalhesProduto);
		lblTroco.setBackground(backgroundCamposDetalhesProduto);
		
		lblSeparator.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblJurosacrscimo.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblValorJuros.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		cmpDescontos.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblTotalDescontos.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblDescontos.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));	
				
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			compositeTotalPrazo.setBackground(backgroundCamposDetalhesProduto);
			lblValorPrazo.setBackground(backgroundCamposDetalhesProduto);
		}
		
		lblTotalItens.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblTotalItensValor.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));

		compositeInfoCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		lblClienteCad.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		txtCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		btnInfCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		lblCnpj.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166));
		txtCnpj.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		btnLimparCliente.setBackground(isAlterarCor ? SWTResourceManager.getColor(204, 229, 255) : SWTResourceManager.getColor(33, 55, 166)); 
		
		
		lblClienteCad.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		txtCliente.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		btnInfCliente.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		lblCnpj.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		txtCnpj.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		btnLimparCliente.setForeground(isAlterarCor ? SWTResourceManager.getColor(2) : SWTResourceManager.getColor(1));
		
		tableVenda.setForeground(foregroundTabela);
		txtDescricaoProduto.setForeground(foregroundNovo);
		txtProdutoEan.setForeground(foregroundNovo);
		txtQuantidade.setForeground(foregroundNovo);
		txtPrecoUnitario.setForeground(foregroundNovo);
		txtSubTotal.setForeground(foregroundNovo);
		txtValorTotal.setForeground(foregroundValorTotal); 
		lblTotalPago.setForeground(foregroundValorTotal); 	
		lblValorJuros.setForeground(isAlterarCor?SWTResourceManager.getColor(15, 0, 224):SWTResourceManager.getColor(2));
		lblSeparator.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblJurosacrscimo.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblDescontos.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblTotalDescontos.setForeground(isAlterarCor?SWTResourceManager.getColor(3):SWTResourceManager.getColor(255, 196, 17));//#FFC411
		
		if("TROCO".equals(lblTroco_1.getText()))
			lblTroco.setForeground(!isAlterarCor?SWTResourceManager.getColor(255, 196, 17):SWTResourceManager.getColor(3));//#FFC411
		else {
			lblTroco.setForeground(foregroundValorTotal);
		}
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			lblValorPrazo.setForeground(foregroundValorTotal);
		}
		
		lblTotalItens.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		lblTotalItensValor.setForeground(isAlterarCor?SWTResourceManager.getColor(2):SWTResourceManager.getColor(1));
		
		
		tableVenda.redraw();
	}

	/**
	 * Order matters: bindings, delivery fee, table refresh and item count come before the paid
	 * amount and the total are recalculated, so the labels reflect the refreshed items. The detail
	 * fields end up showing the last item in list order, if there is one.
	 */
	public void atualizarDadosTabela(String... taxaServicoSelecionado) {
		initDataBindings();
		atualizarValorTotal();
		tvProdutosVenda.refresh();
		calcularQuantidadeItens();
		calcularTotalPago(taxaServicoSelecionado);
		recalcularValorTotal(taxaServicoSelecionado);

		int ultimo = viewModel.getAuxiliarVenda().getProdutos().size() - 1;
		if (ultimo >= 0) {
			setDadosProduto(viewModel.getAuxiliarVenda().getProdutos().get(ultimo));
		}
	}

	/**
	 * The NFC-e or SAT button decides whenever it exists, even when disabled; only without it does
	 * the CF-e SAT button count.
	 */
	public boolean isBtnEmitirNfcSatLiberado() {
		if (btnEmissaoNFCeSat != null) {
			return btnEmissaoNFCeSat.getEnabled();
		} else if (btnEmissaoCfeSat != null && btnEmissaoCfeSat.getEnabled()) { return true; }
		return false;
	}
	
	/**
	 * Indexes 0 and 1 follow the order of TipoTaxaServicoPreferenciaEnum.values() given to the
	 * combo: PERCENTUAL selects the first entry and any other type the second. Without a
	 * preference or a default type, nothing is selected.
	 */
	public void verificarTipoTaxaVenda() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null) {			
			if(PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
				cvTipoTaxa.getCombo().select(0);		
			} else {
				cvTipoTaxa.getCombo().select(1);
			}
		}	
	}

	public String getCvTipoTaxa() {
		// Returns the visible symbol of the selected tax type, or an empty string when nothing is
		// selected.
		return cvTipoTaxa.getCombo().getText().toString();
	}
	
	/**
	 * Each call builds a new context against the current sale object. Client name and CPF/CNPJ
	 * follow every keystroke, the seller name and price-table name are observed with SWT.NONE, and
	 * both tax fields convert between text and BigDecimal with two decimal places. Handlers that
	 * replace objects referenced by the sale call this again so the fields follow them.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtCliente);
		IObservableValue<Object> nomeClienteServicegetAuxiliarVendaObserveValue = PojoProperties.value("nomeCliente")
				.observe(viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, nomeClienteServicegetAuxiliarVendaObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnpj);
		IObservableValue<Object> cpfClienteServicegetAuxiliarVendaObserveValue = PojoProperties.value("cpfCliente").observe(
				viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtCnpjObserveWidget, cpfClienteServicegetAuxiliarVendaObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue<Object> vendedorFuncionariocodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value(
				"vendedor.nome").observe(viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget,
				vendedorFuncionariocodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		// The price-table binding is created only when its field exists.
		if (txtTabelaPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(
					txtTabelaPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value(
					"tabelaPreco.nome").observe(viewModel.getAuxiliarVenda());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget,
					tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}

		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(
				txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico")
				.observe(viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2, 14));
		
		IObservableValue<String> observeTextTaxaEntregaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaEntrega);
		IObservableValue<Object> taxaEntregaServicegetAuxiliarVendaObserveValue = PojoProperties.value("valorTaxaEntrega").observe(viewModel.getAuxiliarVenda());
		bindingContext.bindValue(observeTextTaxaEntregaObserveWidget, taxaEntregaServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(2), DataBindHelper.bigDecimalToStringConverter(2, 14));

		return bindingContext;
	}

	/**
	 * Rounds to two places before formatting, so 3.456 appears as 3.46 in the table.
	 */
	private static String formatarBigDecimal(BigDecimal valor) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * Opens the product search directly, or only after the password dialog returns OK when the
	 * preference asks for a password. Errors are logged at info level.
	 */
	public void validarSenhaBuscarProduto() {
		try {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBuscarProduto()) {
				abrirSelecaoProdutos();
			} else {
				SolicitacaoSenhaDialog bpd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.BUSCAR_PRODUTO);
				if (bpd.open() == Window.OK) {
					abrirSelecaoProdutos();
				}
			}
		} catch (Exception e) {
			log.info("Ocorreu um erro ao buscar os produtos", e);
		}
	}

	
}
