/*
 * Point-of-sale editor for a consumer invoice (NFC-e). addComponents builds the whole screen; the
 * operator then adds items by scanning or typing a code, edits them in the items table, applies
 * discounts, service and delivery fees and price tables, picks a customer and seller, enters
 * payments, and finally saves and transmits the note through salvarRegistro. All sale state lives
 * in the NotaFiscalConsumidor held by viewModel, which init fills from the editor input before the
 * controls are built. Handlers change that note and then refresh the screen through
 * atualizarDadosTabela, which rebuilds the bindings (initDataBinding), recomputes totals
 * (calcularValorTotal) and recomputes paid amount and change (calcularTotalPago, calcularTroco).
 * Adding the first payment locks item entry (desativarCamposVenda), removing the last one unlocks
 * it, and the verifica* methods reset which buttons are enabled after each change.
 */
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
import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroKitProdutosCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.telas.dialogs.InformarBeneficioFiscalDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog.TipoSolicitacao;
import br.com.velvonor.ecf.telas.dialogs.TrocoValeCompraDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemNfc;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemNfc;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemNfc;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import com.google.common.collect.Lists;
import java.text.DecimalFormat;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import java.util.List;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaNfcEditorInput;
import java.text.NumberFormat;
import java.util.Date;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.aplicacao.exceptions.ParametrosGourmetException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.services.LoteSenhaPainelService;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.SenhaPainel;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import java.util.ArrayList;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;

public class PontoDeVendaNfcEditor extends VelvonorEditor {

	/**
	 * Editor identifier, equal to this class's fully qualified name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.PontoDeVendaNfcEditor";
	/**
	 * Single forms toolkit on the default display; addComponents and criarTotalizadorAPrazo create
	 * every section and composite with it and adapt each widget to it, so all controls share the
	 * same forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(
			Display.getDefault());
	private Logger log = Logger.getLogger(PontoDeVendaNfcEditor.class);
	/**
	 * Price-table service reused by the per-item price-table menu entries, the table-code field,
	 * customer selection, item entry and the linking step in salvarRegistro.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	/**
	 * Holds the note being sold; init replaces its note with the one carried by the editor input,
	 * and every handler reads and changes the sale through it before refreshing the screen.
	 */
	private NotaFiscalConsumidorViewModel viewModel;
	/**
	 * Order-of-service id copied from the editor input in init; this class only stores it and
	 * exposes it through its getter and setter.
	 */
	private Long origemOrdemServico;
	CertificadoDigital certificado = EmpresaHelper.getCertificadoEmpresaLogada();
	/**
	 * Preferences fetched once when the editor is built; some handlers read this field while
	 * others call PreferenciaHelper.getPreferenciaEmpresaLogada() again at the moment they run.
	 */
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	/**
	 * Last item picked in the items table; the selection listener sets it and uses it to fill the
	 * detail fields, show the product photo and enable the adicional, opcional and
	 * remove-adicional menu entries.
	 */
	private ItemNotaFiscalConsumidor itemSelecionado;
	/**
	 * Panel-password service used by gerarSenhaPedido to look up or create a password for the
	 * note.
	 */
	private SenhaPainelService serviceSenhaPainel = new SenhaPainelService();
	/**
	 * Font size shared by the title bars of the sections built in addComponents.
	 */
	private Integer sizeLabelGroup = 9;

	/**
	 * Componentes
	 */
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
	/**
	 * Store-credit movement issued as change; starts as an empty movement, is replaced by the
	 * vale-troco dialog's result on OK, becomes null when that dialog is cancelled or a new sale
	 * starts, and is copied into the note by salvarRegistro.
	 */
	private MovimentacaoCreditoEntrada valeTroco = new MovimentacaoCreditoEntrada();
	private MoneyTextField txtTaxaServico;
	private Button btnLimparTaxaServico;
	private Label lblValorVista;
	private Label lblValorPrazo;
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private Button btnAlinhar;
	/**
	 * Makes the first isDirty call on an unsaved note return true; isDirty flips it to false
	 * during that same call.
	 */
	private boolean firstTime=true;
	private Composite compositeInfoVendedor_1;
	/**
	 * Set by salvarRegistro once it starts submitting so a second call returns early; each failure
	 * path of the save and of the transmission sets it back to false.
	 */
	private boolean isSubmiting = false;
	/**
	 * Service-fee type selector; its text is passed around as the fee symbol and compared with "%"
	 * and "R$" when fee amounts are computed and when the fee is validated on save.
	 */
	private ComboViewer cvTipoTaxa;

	/**
	 * Creates the view model up front so init can hand it the note from the editor input.
	 */
	public PontoDeVendaNfcEditor() {
		super();
		viewModel = new NotaFiscalConsumidorViewModel();
	}

	/**
	 * After the part is disposed, gives focus to the page's active editor when there is one.
	 */
	@Override
	public void dispose() {
		super.dispose();
		if(this.getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null){
			this.getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}

	/**
	 * Finalizes the sale: checks the percentage service fee and the stock, keeps the discount set
	 * that matches the sale mode, guards against a second submission, checks the origin order,
	 * attaches the cash register, saves, counts the attempt, optionally links the price table to
	 * the customer and transmits; each failure restores the buttons and returns.
	 */
	@Override
	protected void salvarRegistro() {		
		
		// With a percentage fee typed, the text is parsed with the comma turned into a dot and
		// rounded to two places, so "12,5" becomes 12.50 and passes while "150" becomes 150.00 and
		// stops the save with an error; a fixed R$ fee is not range-checked here.
		if(cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServico.getText().trim().isEmpty()){
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2,BigDecimal.ROUND_HALF_UP);
			if(valorTaxa.compareTo(BigDecimal.valueOf(100))>0){
				NotifierHelper.notifyErro("Valor inválido", 
						"A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}
		
		// validarQuantidadeEstoque clears the payments when it fails, so the item fields and the
		// payment button are re-enabled and remove-payment disabled to match an empty payment
		// list.
		if (!validarQuantidadeEstoque(viewModel)) {
			ativarDesativarAtalhos(true);
			ativarCamposVenda();
			btnPagamento.setEnabled(true);
			btnPagamento.redraw();
			btnRemoverPagto.setEnabled(false);
			return;
		}
		// Zeroes the discount set that does not match the sale mode and writes the remaining sum
		// on the note before it is saved.
		removerDescontoNaoAplicadoAvistaOuPrazo();
		btnSalvar.setEnabled(false);
		// A call made while a previous one is still submitting stops here, after the fee and stock
		// checks have run again.
		if(isSubmiting) return;
		isSubmiting = true;
		ativarDesativarAtalhos(false);
		// Discount authorization and the change voucher are written onto the note before the order
		// check and the save, so both are part of what gets saved.
		viewModel.getNotaFiscalConsumidor().setDescontoAutorizado(true);
		viewModel.getNotaFiscalConsumidor().setValeTroco(valeTroco);
		// When ValidatorHelper.verificarVendaOrigemPedido does not return OK the sale is refused
		// as already completed and the save button is given back.
		if(!ValidatorHelper.verificarVendaOrigemPedido(viewModel.getNotaFiscalConsumidor()).isOK()){
			NotifierHelper.notifyWarn("Venda já concluída", "Venda já concluída anteriormente!");
			isSubmiting = false;
			btnSalvar.setEnabled(true);
			return;
		}
		// Binds the note to the logged user's open cash register right before saving.
		viewModel.getNotaFiscalConsumidor().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		// A failed save re-enables the shortcuts and the save button and clears isSubmiting so the
		// operator can retry.
		if (!viewModel.salvarNotaFiscal().isOK()) {
			habilitarSalvar();
			isSubmiting = false;
			btnSalvar.setEnabled(true);
			return;
		}	
		// The transmission counter is raised only after a successful save and before the
		// transmission itself.
		registrarQtTentativasDeTransmissao();
		ClienteFornecedor cliente = viewModel.getNotaFiscalConsumidor().getDestinatario();
		TabelaPreco tabelaPreco = viewModel.getNotaFiscalConsumidor().getTabelaPreco();
		// When both customer and price table are set but findAll for the customer does not contain
		// the table, the operator may link it: every existing link loses its default flag, the new
		// link becomes the default and the customer is saved through ClienteFornecedorService.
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
		// A failed transmission gives the buttons back like a failed save; a successful one leaves
		// the buttons and isSubmiting as they are.
		if (!viewModel.transmitirNotaFiscalConsumidor().isOK()) {
			habilitarSalvar();
			isSubmiting = false;
			btnSalvar.setEnabled(true);
		}
	}
	
	/**
	 * Keeps one discount set per sale mode: on a sale a prazo each item's cash discount is zeroed
	 * and the prazo discounts are summed, otherwise the prazo discounts are zeroed and the cash
	 * discounts summed; the sum becomes the note's valorDesconto. Example: a cash sale with item
	 * discounts 2.00 and 3.00 gets valorDesconto 5.00 and both prazo discounts set to zero.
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
	 * Increments the note's transmission counter, treating null as zero: null becomes 1, 3 becomes
	 * 4.
	 */
	public void registrarQtTentativasDeTransmissao() {
		int qt = 0;
		if(viewModel.getNotaFiscalConsumidor().getQtVezesTransmissao() != null){
			qt = viewModel.getNotaFiscalConsumidor().getQtVezesTransmissao();
		}
		viewModel.getNotaFiscalConsumidor().setQtVezesTransmissao(++qt);
	}


	/**
	 * Re-enables the shortcut buttons after a failed save or transmission.
	 */
	public void habilitarSalvar() {
		ativarDesativarAtalhos(true);
	}

	public void desabilitarSalvar() {
		ativarDesativarAtalhos(true);
	}

	/**
	 * Does nothing; init hides the delete action with setShowExcluir(false).
	 */
	@Override
	protected void excluirDesativarRegistro() {
	}
	
	/**
	 * Asks whether to save a dirty note. No reverts the entity manager's changes and returns NO so
	 * the editor closes; Yes runs salvarRegistro and then still returns CANCEL, as do Cancel, a
	 * clean note and any exception, so in those cases the editor stays open.
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas da NFC-e?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// Return codes of MessageHelper.openQuestionYesNoCancel
				if (ret == IDialogConstants.NO_ID) {
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				} else if (ret == IDialogConstants.YES_ID) {
					salvarRegistro();
				}
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'"+ e);
			}
		}

		return ISaveablePart2.CANCEL;
	}

	/**
	 * Builds the whole screen on a seven-column grid and wires every listener, then applies
	 * preferences, seller and customer from the note, recomputes taxes for items already present,
	 * adds the F-key action buttons and runs a first full refresh; it reads the note that init
	 * placed in viewModel.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
		// Seven columns: the description, items and footer sections span six of them and the entry
		// and details sections sit in the seventh; each totals section takes one cell.
		compositeTop.setLayout(new GridLayout(7, false));
		GridData gdCompositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeTop.heightHint = 450;
		compositeTop.setLayoutData(gdCompositeTop);
		
				// Read-only description of the current item, written by setDadosProdutos and
				// cleared when the sale empties.
				Section sctnItem = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
				sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
				GridData gdGrpItem = new GridData(SWT.FILL, SWT.TOP, false, false, 6, 1);
				gdGrpItem.heightHint = 65;
				gdGrpItem.widthHint = 941;
				sctnItem.setLayoutData(gdGrpItem);
				formToolkit.paintBordersFor(sctnItem);
				sctnItem.setText("Descrição");
				
						Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
						formToolkit.paintBordersFor(compositeItem);
						sctnItem.setClient(compositeItem);
						compositeItem.setLayout(new GridLayout(1, false));
						
								txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
								txtDescricaoProduto.setEditable(false);
								txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD));
								GridData gdTxtDescricaoProduto = new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1);
								gdTxtDescricaoProduto.heightHint = 38;
								gdTxtDescricaoProduto.widthHint = 300;
								txtDescricaoProduto.setLayoutData(gdTxtDescricaoProduto);
								formToolkit.adapt(txtDescricaoProduto, true, true);
								txtDescricaoProduto.setForeground(SWTResourceManager.getColor(0, 0, 153));
								txtDescricaoProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
								
								// Entry section, placed in the seventh column beside the
								// description.
								Section sctnEan = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
								sctnEan.setText("Entrada de dados");
								sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
								GridData gdGrpEan = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
								gdGrpEan.heightHint = 60;
								gdGrpEan.widthHint = 100;
								sctnEan.setLayoutData(gdGrpEan);
								formToolkit.paintBordersFor(sctnEan);
								
										Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
										formToolkit.paintBordersFor(compositeEan);
										sctnEan.setClient(compositeEan);
										compositeEan.setLayout(new GridLayout(1, false));
										
												txtProdutoEan = new Text(compositeEan, SWT.BORDER);
												// Selecting all on focus lets the next scan or typed
												// code replace the previous one.
												txtProdutoEan.addFocusListener(new FocusAdapter() {
													@Override
													public void focusGained(final FocusEvent e) {
														txtProdutoEan.selectAll();
													}
												});
												txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 20, SWT.NORMAL));
												GridData gdtxtProdutoEan = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
												gdtxtProdutoEan.heightHint = 24;
												gdtxtProdutoEan.widthHint = 100;
												txtProdutoEan.setLayoutData(gdtxtProdutoEan);
												// Quantity prefixes such as 2*025 are parsed by
												// ProdutoHelper.adicionarItemNotaFiscalConsumidor,
												// not in this class.
												txtProdutoEan
														.setToolTipText("Informe o código interno ou o código de barras. Para venda com quantidade maior que 01, informe a quantidade acrescido de (*) ou (x) acompanhado do código(ex: 2*025)");
												txtProdutoEan.addKeyListener(new KeyAdapter() {
													@Override
													public void keyReleased(final KeyEvent e) {
														// && binds tighter than ||, so Enter triggers the
														// search even with an empty field, while Tab does so
														// only when the field holds text.
														if (e.character == SWT.CR
																|| e.character == SWT.TAB
																&& txtProdutoEan.getText() != null
																&& !txtProdutoEan.getText().isEmpty()) {
															try {
																buscarAdicionarProduto();
															} catch (final NullTributacaoException eNcm) {
																log.error(eNcm);
																ProdutoHelper.beepMensagem();
																MessageHelper.openErrorStatus("Não encontrado parâmetros de tributação para o produto", eNcm.getMessage());
															} catch (final Exception e2) {
																log.error(e2);
																ProdutoHelper.beepMensagem();
																MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(), ExceptionHelper.getStackTrace(e2));
															}
														}
													}
												});
												formToolkit.adapt(txtProdutoEan, true, true);
												txtProdutoEan.setForeground(SWTResourceManager.getColor(0, 0, 153));
												txtProdutoEan.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
												
														Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
														sctnProdutos.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
														GridData gdsctnProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1);
														gdsctnProdutos.heightHint = 154;
														gdsctnProdutos.widthHint = 150;
														sctnProdutos.setLayoutData(gdsctnProdutos);
														formToolkit.paintBordersFor(sctnProdutos);
														sctnProdutos.setText("Itens da venda");
														
																Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
																formToolkit.paintBordersFor(compositeProdutos);
																sctnProdutos.setClient(compositeProdutos);
																compositeProdutos.setLayout(new GridLayout(1, true));
																// Items table; ArrayContentProvider accepts the
																// observable item list that initDataBinding sets as
																// input.
																tvProdutosVenda = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
																tvProdutosVenda.setContentProvider(ArrayContentProvider.getInstance());
																tableVenda = tvProdutosVenda.getTable();
																tableVenda.setLinesVisible(false);
																tableVenda.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
																tableVenda.setHeaderVisible(true);
																tableVenda.setBackground(SWTResourceManager.getColor(29));
																// DEL removes the selected item, as long as more than one item remains
																tableVenda.addKeyListener(new KeyAdapter() {
																	@Override
																	public void keyReleased(final KeyEvent e) {
																		// Removal here uses the list's own remove, without
																		// renumbering positions, and the totals and table
																		// are recomputed even when the password dialog is
																		// cancelled and nothing was removed.
																		if (e.keyCode == SWT.DEL) {
																			final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																			if (selecao.isEmpty()) {
																				MessageHelper.openInformation("Nenhum produto selecionado!");
																				return;
																			}
																			if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() < 2) {
																				return;
																			}
																			final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) selecao.getFirstElement();
																			try {
																				// The CANCEL_ITEM password dialog is shown only
																				// under the preference; without it the item is
																				// removed directly.
																				final boolean informarSenhaCancelarItem = pref.getInformarSenhaCancelarItem();
																				if (informarSenhaCancelarItem) {
																					final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
																					if (cid.open() == Window.OK) {
																						viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().remove(item);
																					}
																				} else {
																					viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().remove(item);
																				}
																				viewModel.recalcularValoresNota();
																				calcularValorTotal();
																				calcularTotalPago();
																				atualizarDadosTabela();
																			} catch (final Exception e1) {
																				log.error(e1);
																			}
																		}
																	}
																});
																formToolkit.paintBordersFor(tableVenda);
																
																// Each selection change updates itemSelecionado,
																// fills the detail fields, shows the product photo
																// when the preference asks for it and enables the
																// menu entries that apply to that item.
																tvProdutosVenda.addSelectionChangedListener(event -> {
																	this.itemSelecionado = (ItemNotaFiscalConsumidor) SelectionHelper.getObject(this.tvProdutosVenda.getSelection());
																	if (this.itemSelecionado != null) {
																		setDadosProdutos(this.itemSelecionado);

																		if (this.pref.getUtilizarFotoProdutoPdv()) {
																			this.lblLogo.setImage(ImageHelper.getImagemProduto(this.itemSelecionado.getProduto()));
																			this.lblLogo.getParent().layout(true);
																		}
																		this.mntmRemoverAdicional.setEnabled(this.itemSelecionado.isPossuiAdicionaisLancados());
																		this.mntmInserirAdicional.setEnabled(ProdutoHelper.isPermiteAdicionalCom(this.itemSelecionado.getProduto()));
																		this.mntmInserirOpcional.setEnabled(ProdutoHelper.isPermiteOpcionalCom(this.itemSelecionado.getProduto()));
																	}
																});
																// Context menu of the items table; some entries
																// exist only under certain tax-regime, role or
																// preference settings, fixed when the screen is
																// built.
																final Menu menu = new Menu(this.tableVenda);
																this.tableVenda.setMenu(menu);
																
																// The fiscal-benefit entry is added only when the
																// company's tax regime is not Simples Nacional.
																if (!EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) {
																	final MenuItem mntmInformarBenefFiscal = new MenuItem(menu, SWT.None);
																	mntmInformarBenefFiscal.addSelectionListener(new SelectionAdapter() {
																		@Override
																		public void widgetSelected(final SelectionEvent e) {
																			final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																			if (selecao.isEmpty()) {
																				NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
																				return;
																			}
																			try {
																				final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) selecao.getFirstElement();
																				final InformarBeneficioFiscalDialog infBenefDialog = new InformarBeneficioFiscalDialog(item.getProduto(), false,
																						item.getCodigoBeneficioFiscal());
																				// OK stores the code chosen in the dialog on the
																				// item; cancel leaves the previous code.
																				if (infBenefDialog.open() == Window.OK) {
																					item.setCodigoBeneficioFiscal(infBenefDialog.getCodigoBeneficioFiscal());
																				}
																			} catch (final Exception e1) {
																				log.error("Ocorreu um erro ao informar o beneficio fiscal no produto.", e1);
																			}
																		}
																	});
																	mntmInformarBenefFiscal.setImage(ResourceManager.getPluginImage("parametros/param16.png"));
																	mntmInformarBenefFiscal.setText("Informar Benefício fiscal");
																}

																// Removes the selected item; an item that belongs to
																// a kit takes the whole kit with it.
																final MenuItem mntmRemoverItem = new MenuItem(menu, SWT.None);
																mntmRemoverItem.addSelectionListener(new SelectionAdapter() {
																	@Override
																	public void widgetSelected(final SelectionEvent e) {
																		final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda
																				.getSelection();
																		if (selecao.isEmpty()) {
																			MessageHelper.openInformation("Nenhum produto selecionado!");
																			return;
																		}
																		try {
																			final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) selecao
																					.getFirstElement();
																			boolean informarSenhaCancelarItem = pref.getInformarSenhaCancelarItem();

																			// Kit case: after confirmation every item whose kit
																			// equals the selected item's kit is removed,
																			// iterating over a copy of the list because
																			// removerItem changes the original; positions are
																			// renumbered from each removed item and discounts
																			// refreshed over the remaining items.
																			if (item.getKitProduto() != null) {
																				if (!MessageHelper
																						.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
																					return;
																				}
																				
																				// Without the password preference the kit is removed
																				// at once; otherwise only after the CANCELAR_ITEM
																				// password dialog returns OK.
																				if (!informarSenhaCancelarItem) {
																					for (final ItemNotaFiscalConsumidor itemNota : Lists.newArrayList(item
																							.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor())) {
																						if (itemNota.getKitProduto() != null &&
																							   itemNota.getKitProduto().equals(item.getKitProduto())) {
																								viewModel.recalcularPosicaoItens(itemNota.getPosicaoItem());
																								viewModel.getNotaFiscalConsumidor().removerItem(itemNota);
																								ProdutoHelper.atualizarDescontos(itemNota, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
																						}
																					}
																				} else {
																					final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
																					if (cid.open() == Window.OK) {
																						for (final ItemNotaFiscalConsumidor itemNota : Lists.newArrayList(item
																								.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor())) {
																							if (itemNota.getKitProduto() != null &&
																									   itemNota.getKitProduto().equals(item.getKitProduto())) {
																								viewModel.recalcularPosicaoItens(itemNota.getPosicaoItem());
																								viewModel.getNotaFiscalConsumidor().removerItem(itemNota);
																								ProdutoHelper.atualizarDescontos(itemNota, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
																							}
																						}
																					}
																				}
																			} else {
																				// Single item: removed after the optional password,
																				// with discounts refreshed; positions are then
																				// renumbered from the removed item's position.
																				if (informarSenhaCancelarItem) {
																					final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
																					if (cid.open() == Window.OK) {
																						viewModel.getNotaFiscalConsumidor().removerItem(item);
																						ProdutoHelper.atualizarDescontos(item, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
																					}
																				} else {
																					viewModel.getNotaFiscalConsumidor().removerItem(item);
																					ProdutoHelper.atualizarDescontos(item, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
																				}
																				viewModel.recalcularPosicaoItens(item.getPosicaoItem());
																			}
																			// Totals, table and buttons are refreshed; an
																			// emptied sale also clears the detail fields.
																			viewModel.recalcularValoresNota();
																			calcularValorTotal();
																			calcularTotalPago();
																			atualizarDadosTabela();
																			verificarFuncoesBotoes();
																			if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
																				txtDescricaoProduto.setText("");
																				txtPrecoUnitario.setText("");
																				txtQuantidade.setText("");
																				txtSubTotal.setText("");
																				txtTotalItens.setText("");
																			}
																		} catch (final Exception e1) {
																			log.error(e1);
																		}
																	}
																});
																mntmRemoverItem.setImage(ImageEnum.ICONE_REMOVER.getImage());
																mntmRemoverItem.setText("Remover item");


																// Percentage discount on the selected item, guarded
																// by the CANCELAR_ITEM password when the preference
																// asks for it; the preference is read fresh at each
																// click.
																final MenuItem mntmDescontoProduto = new MenuItem(menu, SWT.None);
																mntmDescontoProduto.addSelectionListener(new SelectionAdapter() {
																	@Override
																	public void widgetSelected(final SelectionEvent e) {

																		final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda
																				.getSelection();
																		if (selecao.isEmpty()) {
																			NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
																			return;
																		}
																		try {
																			if (PreferenciaHelper
																					.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
																				final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
																				if (cid.open() == Window.OK) {
																					abrirDialogDescontoPorProduto((ItemNotaFiscalConsumidor) selecao.getFirstElement());
																				}
																			} else {
																				abrirDialogDescontoPorProduto((ItemNotaFiscalConsumidor) selecao.getFirstElement());
																			}
																		} catch (final Exception e1) {
																			log.error("Ocorreu um erro ao dar desconto diretamente no produto", e1);
																		}
																	}
																});
																mntmDescontoProduto.setImage(ImageEnum.ICONE_PROMOCAO_PEQUENO.getImage());
																mntmDescontoProduto.setText("Desc. em porcentagem");
																
																// Added only for roles with edicaoProduto; kit items
																// open the kit register, other items reload the
																// product by id and open it in the product editor.
																if (UsuarioHelper.getUsuarioLogado().getPapel().isEdicaoProduto()) {
																	final MenuItem mntmEditarItem = new MenuItem(menu, SWT.None);
																	mntmEditarItem.addSelectionListener(new SelectionAdapter() {
																		@Override
																		public void widgetSelected(final SelectionEvent e) {
																			final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda
																					.getSelection();
																			if (selecao.isEmpty()) {
																				MessageHelper.openInformation("Nenhum produto selecionado!");
																				return;
																			}
																			final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) selecao.getFirstElement();
																			if (item.getKitProduto() != null) {
																				final OpenCadastroKitProdutosCommand openCadastroKitProduto = new OpenCadastroKitProdutosCommand();
																				openCadastroKitProduto.setKitProduto(item.getKitProduto());
																				openCadastroKitProduto.executeCommand();
																			} else {
																				final ProdutoEditorInput pei = new ProdutoEditorInput(new ProdutoService().findById(item.getProduto().getId()));
																				EditorHelper.abrirEditor(pei, "br.com.velvonor.ecf.produtoEditor");
																			}
																		}
																	});
																	mntmEditarItem.setImage(ImageCache.getImage("produto/produto16.png"));
																	mntmEditarItem.setText("Visualizar produto");
																}
																// The next three entries are kept in fields so the
																// selection listener can enable them item by item.
																new MenuItem(menu, SWT.SEPARATOR);
																this.mntmInserirAdicional = new MenuItem(menu, SWT.None);
																this.mntmInserirAdicional.addSelectionListener(new SelectionAdapter() {
																	@Override
																	public void widgetSelected(final SelectionEvent e) {
																		final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																		if (selecao.isEmpty()) {
																			NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
																			return;
																		}
																		final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) SelectionHelper.getObject(PontoDeVendaNfcEditor.this.tvProdutosVenda.getSelection());
																		if (item == null) {
																			return;
																		}
																		// Adicional and Opcional call the same view-model
																		// method, with false as its last argument here and
																		// true for Opcional.
																		viewModel.buscarInserirAdicionaisAoProduto(item, true, false);
																		atualizarDadosTabela();
																		verificarFuncoesBotoes();
																		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
																			txtDescricaoProduto.setText("");
																			txtPrecoUnitario.setText("");
																			txtQuantidade.setText("");
																			txtSubTotal.setText("");
																			txtTotalItens.setText("");
																		}
																	}
																});
																this.mntmInserirAdicional.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
																this.mntmInserirAdicional.setText("Adicional");

																this.mntmInserirOpcional = new MenuItem(menu, SWT.None);
																this.mntmInserirOpcional.addSelectionListener(new SelectionAdapter() {
																	@Override
																	public void widgetSelected(final SelectionEvent e) {
																		final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																		if (selecao.isEmpty()) {
																			NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
																			return;
																		}
																		final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) SelectionHelper.getObject(PontoDeVendaNfcEditor.this.tvProdutosVenda.getSelection());
																		if (item == null) {
																			return;
																		}
																		viewModel.buscarInserirAdicionaisAoProduto(item, true, true);
																		atualizarDadosTabela();
																		verificarFuncoesBotoes();
																		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
																			txtDescricaoProduto.setText("");
																			txtPrecoUnitario.setText("");
																			txtQuantidade.setText("");
																			txtSubTotal.setText("");
																			txtTotalItens.setText("");
																		}
																	}
																});
																this.mntmInserirOpcional.setImage(ResourceManager.getPluginImage("adicionalProduto/opcionais16.png"));
																this.mntmInserirOpcional.setText("Opcional");

																this.mntmRemoverAdicional = new MenuItem(menu, SWT.None);
																this.mntmRemoverAdicional.addSelectionListener(new SelectionAdapter() {
																	@Override
																	public void widgetSelected(final SelectionEvent e) {
																		final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																		if (selecao.isEmpty()) {
																			MessageHelper.openWarning("Selecione um produto!");
																			return;
																		}
																		final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor)
																				SelectionHelper.getObject(PontoDeVendaNfcEditor.this.tvProdutosVenda.getSelection());
																		// Nothing to do when the item has no adicionais.
																		if (item == null || item.getAdicionais() == null || item.getAdicionais().isEmpty()) {
																			return;
																		}
																		viewModel.removerAdicionalItem(item);
																		atualizarDadosTabela();
																		verificarFuncoesBotoes();
																		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
																			txtDescricaoProduto.setText("");
																			txtPrecoUnitario.setText("");
																			txtQuantidade.setText("");
																			txtSubTotal.setText("");
																			txtTotalItens.setText("");
																		}
																	}
																});
																this.mntmRemoverAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
																this.mntmRemoverAdicional.setText("Remover adicional/opcional");

																// Per-item price-table entries exist only when the
																// product price-table preference is on.
																if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
																	new MenuItem(menu, SWT.SEPARATOR);
																	final MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.None);
																	mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
																		@Override
																		public void widgetSelected(final SelectionEvent e) {
																			final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																			if (selecao.isEmpty()) {
																				NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
																				return;
																			}
																			final ItemNotaFiscalConsumidor prod = (ItemNotaFiscalConsumidor) selecao.getFirstElement();
																			// Skipped for products that have no price tables.
																			if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
																				return;
																			}

																			final TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
																					serviceTabelaPreco.findAll(prod.getProduto()), false);
																			if (tabelaPrecoPadrao != null) {
																				// The TABELA_PRECO password is asked whenever a
																				// table was chosen, regardless of preference; on OK
																				// the unit price comes from the table and the total
																				// is price times quantity, e.g. 12.00 × 3 = 36.00.
																				final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.TABELA_PRECO);

																				if (cid.open() == Window.OK) {
																					prod.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
																					prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
																				}
																			}
																			atualizarDadosTabela();
																		}

																	});
																	mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
																	mntmAlterarTabPreco.setText("Alterar tabela de preço");

																	final MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.None);
																	mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
																		@Override
																		public void widgetSelected(final SelectionEvent e) {
																			final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																			if (selecao.isEmpty()) {
																				NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
																				return;
																			}
																			final ItemNotaFiscalConsumidor prod = (ItemNotaFiscalConsumidor) selecao.getFirstElement();
																			if (prod == null) {
																				return;
																			}

																			// Back to the product's commercial unit value
																			// rounded to two places, with the total recomputed
																			// from it.
																			prod.setValorUnitario(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
																			prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
																			atualizarDadosTabela();
																		}

																	});
																	mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
																	mntmRemoverTabPreco.setText("Remover tabela de preço");
																}

																// Same Table object as tableVenda; it spans two
																// cells with a minimum height of 70.
																final Table tableProdutos = tvProdutosVenda.getTable();
																tableProdutos.setLinesVisible(false);
																tableProdutos.setHeaderVisible(true);
																final GridData gdtableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
																gdtableProdutos.minimumHeight = 70;
																tableProdutos.setLayoutData(gdtableProdutos);

																// Columns in order: code, description, unit price,
																// quantity, discount and total; unit price, quantity
																// and discount have their own editing supports that
																// receive this editor and the view model.
																final TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
																tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
																	@Override
																	public String getText(final Object element) {
																		return ((ItemNotaFiscalConsumidor) element).getProduto().getCodigoInterno();
																	}
																});
																final TableColumn tblclmnCodigo = tvcCodigo.getColumn();
																tblclmnCodigo.setText("Código");
																tblclmnCodigo.setWidth(100);

																final TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
																tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
																	@Override
																	public String getText(final Object element) {
																		return ((ItemNotaFiscalConsumidor) element).getDescricaoProduto().toUpperCase();
																	}
																});
																final TableColumn tblclmnDescricao = tvcDescricao.getColumn();
																tblclmnDescricao.setText("Descrição");

																tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemNotaFiscalConsumidor>(tvProdutosVenda) {

																	@Override
																	protected boolean canEdit(final Object element) {
																		// Description edits are allowed only for roles with
																		// permissaoAlterarDescricaoPontoVenda.
																		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda();
																	}

																	@Override
																	protected void doSetValue(final ItemNotaFiscalConsumidor element, final Object value) {
																		// Empty input warns; input made only of spaces
																		// passes the first test but fails isNotBlank and is
																		// ignored without a warning; an unchanged value is
																		// not written back.
																		if (value != null && !value.toString().isEmpty()) {
																			if (StringUtils.isNotBlank(value.toString())) {
																				if (!doGetValue(element).equals(value)) {
																					element.setDescricaoProduto((String) value);
																				}
																			}
																		} else {
																			NotifierHelper.notifyWarn("Atenção!", "A descrição do item deve ser de 1 a 120 caracteres.");
																		}
																	}

																	@Override
																	protected Object doGetValue(final ItemNotaFiscalConsumidor element) {
																		return element.getDescricaoProduto() == null ? ""
																				: element.getDescricaoProduto();
																	}
																});
																tblclmnDescricao.setWidth(270);

																final TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
																tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
																	@Override
																	public String getText(final Object element) {

																		// Decimal places come from the unit-value preference
																		// on every render.
																		final DecimalFormat formatter = FormatterHelper
																				.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
																		return formatter.format(((ItemNotaFiscalConsumidor) element).getValorUnitario());
																	}
																});
																final TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
																tblclmnValorUnitario.setText("Preço Unit");
																tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemNfc(tvProdutosVenda, this, this.viewModel));
																tblclmnValorUnitario.setWidth(130);

																final TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
																tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
																	@Override
																	public String getText(final Object element) {
																		// Decimal places come from the quantity preference
																		// on every render.
																		final DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());

																		return formatter.format(((ItemNotaFiscalConsumidor) element).getQuantidade());
																	}
																});
																final TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
																tblclmnQuantidade.setText("Qtde");
																tvcQuantidade.setEditingSupport(new EditarQuantidadeItemNfc(tvProdutosVenda, this, this.viewModel));
																tblclmnQuantidade.setWidth(80);

																final TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
																tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
																	@Override
																	public String getText(final Object element) {
																		// Shows the prazo discount on a sale a prazo and the
																		// cash discount otherwise, the same split that
																		// removerDescontoNaoAplicadoAvistaOuPrazo keeps on
																		// save.
																		return formatarBigDecimal(((ItemNotaFiscalConsumidor) element).getNotaFiscalConsumidor().isVendaAPrazo()
																				? ((ItemNotaFiscalConsumidor) element).getValorDescontoPrazo()
																				: ((ItemNotaFiscalConsumidor) element).getValorDesconto());
																	}
																});
																final TableColumn tblclmnDesconto = tvcDesconto.getColumn();
																tblclmnDesconto.setText("Desc.");
																tvcDesconto.setEditingSupport(new EditarDescontoItemNfc(tvProdutosVenda, this, this.viewModel));
																tblclmnDesconto.setWidth(110);

																final TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
																tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
																	@Override
																	public String getText(final Object element) {
																		final ItemNotaFiscalConsumidor item = ItemNotaFiscalConsumidor.class.cast(element);

																		// Items without a computed total show a blank cell.
																		if (item.getValorTotalCalculado() == null) {
																			return "";
																		}
																		return formatarBigDecimal(item.getValorTotalCalculado());
																	}
																});
																final TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
																tblclmnValorTotal.setText("Valor Total");
																tblclmnValorTotal.setWidth(190);

																// the most recently added items are listed first
																tvProdutosVenda.setComparator(new ViewerComparator() {
																	@Override
																	public int category(final Object element) {
																		final ItemNotaFiscalConsumidor item = ItemNotaFiscalConsumidor.class.cast(element);
																		// Category is the negated position and lower
																		// categories sort first: positions 1, 2 and 5 give
																		// -1, -2 and -5, so item 5 is listed first.
																		return item.getPosicaoItem() * -1;
																	}
																});
																this.tvProdutosVenda.getTable().setSortDirection(SWT.DOWN);

																// Details panel occupies the seventh column across
																// five rows beside the items and totals sections.
																final Section sctnDetalhesIndiv = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
																sctnDetalhesIndiv.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
																final GridData gdgrpDetalhesIndiv = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 5);
																gdgrpDetalhesIndiv.minimumWidth = 140;
																sctnDetalhesIndiv.setLayoutData(gdgrpDetalhesIndiv);
																sctnDetalhesIndiv.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
																formToolkit.paintBordersFor(sctnDetalhesIndiv);
																sctnDetalhesIndiv.setText("Detalhes do produto");

																final Composite compositeDetalhesIndiv = formToolkit.createComposite(sctnDetalhesIndiv, SWT.NONE);
																formToolkit.paintBordersFor(compositeDetalhesIndiv);
																compositeDetalhesIndiv.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
																sctnDetalhesIndiv.setClient(compositeDetalhesIndiv);
																compositeDetalhesIndiv.setLayout(new GridLayout(1, false));

																final Label lblQuantidade = new Label(compositeDetalhesIndiv, SWT.NONE);
																lblQuantidade.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
																formToolkit.adapt(lblQuantidade, true, true);
																lblQuantidade.setText("QUANTIDADE");
																lblQuantidade.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

																// Quantity, unit price, subtotal and total fields
																// are read-only; setDadosProdutos fills the first
																// three and calcularValorTotal the total.
																this.txtQuantidade = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
																txtQuantidade.setEditable(false);
																txtQuantidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
																txtQuantidade.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
																formToolkit.adapt(txtQuantidade, true, true);
																txtQuantidade.setForeground(SWTResourceManager.getColor(0, 0, 153));
																txtQuantidade.setBackground(SWTResourceManager.getColor(19));

																final Label lblPrecoUnitario = new Label(compositeDetalhesIndiv, SWT.NONE);
																lblPrecoUnitario.setText("PREÇO UNITÁRIO");
																lblPrecoUnitario.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
																formToolkit.adapt(lblPrecoUnitario, true, true);
																lblPrecoUnitario.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

																this.txtPrecoUnitario = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
																txtPrecoUnitario.setEditable(false);
																txtPrecoUnitario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
																txtPrecoUnitario.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
																formToolkit.adapt(txtPrecoUnitario, true, true);
																txtPrecoUnitario.setForeground(SWTResourceManager.getColor(0, 0, 153));
																txtPrecoUnitario.setBackground(SWTResourceManager.getColor(19));

																final Label lblSubTotal = new Label(compositeDetalhesIndiv, SWT.NONE);
																lblSubTotal.setText("SUB-TOTAL");
																lblSubTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
																formToolkit.adapt(lblSubTotal, true, true);
																lblSubTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

																this.txtSubTotal = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
																txtSubTotal.setEditable(false);
																txtSubTotal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
																txtSubTotal.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
																formToolkit.adapt(txtSubTotal, true, true);
																txtSubTotal.setForeground(SWTResourceManager.getColor(0, 0, 153));
																txtSubTotal.setBackground(SWTResourceManager.getColor(19));

																final Label lblValorTotal = new Label(compositeDetalhesIndiv, SWT.NONE);
																lblValorTotal.setText("VALOR TOTAL");
																lblValorTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
																lblValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
																formToolkit.adapt(lblValorTotal, true, true);

																this.txtValorTotal = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
																txtValorTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
																txtValorTotal.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
																txtValorTotal.setEditable(false);
																formToolkit.adapt(txtValorTotal, true, true);
																txtValorTotal.setForeground(SWTResourceManager.getColor(6));
																txtValorTotal.setBackground(SWTResourceManager.getColor(19));
																
																		// Sum of discounts, written by calcularValorTotal.
																		final Section sctnDescontos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
																		sctnDescontos.setForeground(SWTResourceManager.getColor(8));
																		sctnDescontos.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
																		final GridData gdgrpDescontos = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
																		gdgrpDescontos.widthHint = 144;
																		sctnDescontos.setLayoutData(gdgrpDescontos);
																		formToolkit.paintBordersFor(sctnDescontos);
																		sctnDescontos.setText("DESCONTOS");

																		final Composite compositeDescontos = formToolkit.createComposite(sctnDescontos, SWT.NONE);
																		formToolkit.paintBordersFor(compositeDescontos);
																		sctnDescontos.setClient(compositeDescontos);
																		compositeDescontos.setLayout(new GridLayout(1, false));

																		this.lblTotalDescontos = new Label(compositeDescontos, SWT.NONE);
																		lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
																		lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
																		formToolkit.adapt(lblTotalDescontos, true, true);
																		lblTotalDescontos.setText("R$0,00");

																		// Interest total, written by calcularValorTotal from
																		// the note's valorTotalJuros.
																		this.sctnJuros = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
																		sctnJuros.setForeground(SWTResourceManager.getColor(4));
																		sctnJuros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
																		sctnJuros.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
																		formToolkit.paintBordersFor(sctnJuros);
																		sctnJuros.setText("JUROS (ACRÉSCIMO)");

																		final Composite compositeJuros = formToolkit.createComposite(sctnJuros, SWT.NONE);
																		formToolkit.paintBordersFor(compositeJuros);
																		sctnJuros.setClient(compositeJuros);
																		compositeJuros.setLayout(new GridLayout(1, false));
																		
																		// Invisible button used as the title-bar control;
																		// btnAlinhar is reassigned for each such section, so
																		// the field ends up holding the last one created.
																		this.btnAlinhar = new Button(sctnJuros, SWT.NONE);
																		this.btnAlinhar.setVisible(false);
																		formToolkit.adapt(btnAlinhar, true, true);
																		sctnJuros.setTextClient(btnAlinhar);

																		this.lblValorJuros = new Label(compositeJuros, SWT.NONE);
																		lblValorJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
																		lblValorJuros.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
																		formToolkit.adapt(lblValorJuros, true, true);
																		lblValorJuros.setText("R$0,00");
																		
																		this.btnRemoverDescontos = new Button(sctnDescontos, SWT.NONE);
																		this.btnRemoverDescontos.addSelectionListener(new SelectionAdapter() {
																			@Override
																			public void widgetSelected(final SelectionEvent e) {
																				// The items go to
																				// ProdutoHelper.removerTodosDescontos, then the
																				// note, totals, paid amount and table are
																				// recomputed.
																				ProdutoHelper.removerTodosDescontos(viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());

																				viewModel.recalcularValoresNota();
																				
																				calcularValorTotal();
																				calcularTotalPago();
																				atualizarDadosTabela();
																			}

																		});
																		formToolkit.adapt(btnRemoverDescontos, true, true);
																		sctnDescontos.setTextClient(btnRemoverDescontos);
																		btnRemoverDescontos.setImage(ImageEnum.ICONE_LIMPAR.getImage());
																		btnRemoverDescontos.setToolTipText("Remove todos os descontos da venda.");

																		// The cash and prazo total sections, and with them
																		// lblValorVista and lblValorPrazo, exist only under
																		// the isUtilizarValorPrazo preference; the code that
																		// writes or reads those labels runs under the same
																		// preference.
																		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
																			criarTotalizadorAPrazo(compositeTop);
																		}
																		
																		// Sum of payments, written by calcularTotalPago.
																		final Section sctnTotalPago = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
																		sctnTotalPago.setForeground(SWTResourceManager.getColor(6));
																		final GridData gdsctnTotalPago = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
																		gdsctnTotalPago.widthHint = 150;
																		sctnTotalPago.setLayoutData(gdsctnTotalPago);
																		sctnTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
																		formToolkit.paintBordersFor(sctnTotalPago);
																		sctnTotalPago.setText("TOTAL PAGO");

																		final Composite compositeTotalPago = formToolkit.createComposite(sctnTotalPago, SWT.NONE);
																		formToolkit.paintBordersFor(compositeTotalPago);
																		sctnTotalPago.setClient(compositeTotalPago);
																		compositeTotalPago.setLayout(new GridLayout(1, false));
																		
																		this.btnAlinhar = new Button(sctnTotalPago, SWT.NONE);
																		this.btnAlinhar.setVisible(false);
																		formToolkit.adapt(btnAlinhar, true, true);
																		sctnTotalPago.setTextClient(btnAlinhar);

																		this.lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
																		final GridData gdlblTotalPago = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
																		gdlblTotalPago.widthHint = 145;
																		lblTotalPago.setLayoutData(gdlblTotalPago);
																		lblTotalPago.setText("R$0,00");
																		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
																		formToolkit.adapt(lblTotalPago, true, true);
																				
																				// Change or balance panel; calcularTroco switches
																				// its title between SALDO and TROCO, and
																				// verificaBtnValeTroco reads that title.
																				this.sctnTroco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
																				sctnTroco.setForeground(SWTResourceManager.getColor(3));
																				final GridData gdsctnTroco = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
																				gdsctnTroco.widthHint = 260;
																				sctnTroco.setLayoutData(gdsctnTroco);
																				sctnTroco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
																				formToolkit.paintBordersFor(sctnTroco);
																				sctnTroco.setText("TROCO");

																				final Composite compositeTroco = formToolkit.createComposite(sctnTroco, SWT.NONE);
																				formToolkit.paintBordersFor(compositeTroco);
																				sctnTroco.setClient(compositeTroco);
																				compositeTroco.setLayout(new GridLayout(1, false));

																				this.lblTroco = new Label(compositeTroco, SWT.NONE);
																				lblTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
																				lblTroco.setText("R$0,00");
																				lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
																				formToolkit.adapt(lblTroco, true, true);

																				this.btnValeTroco = new Button(sctnTroco, SWT.NONE);
																				btnValeTroco.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// The dialog gets the customer and the troco
																						// negated; it is opened only when the view model's
																						// troco is negative, the case calcularTroco shows
																						// under TROCO.
																						final TrocoValeCompraDialog dialog = new TrocoValeCompraDialog(viewModel.getNotaFiscalConsumidor().getDestinatario(), viewModel.getValorTroco().negate());
																						if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
																							// A voucher dropped by an earlier cancel is
																							// recreated before the dialog opens.
																							if (PontoDeVendaNfcEditor.this.valeTroco == null) {
																								PontoDeVendaNfcEditor.this.valeTroco = new MovimentacaoCreditoEntrada();
																							}
																							// OK keeps the dialog's voucher and, if the dialog
																							// returned a customer, sets that customer on the
																							// note and refreshes the customer fields; cancel
																							// drops the voucher from the sale.
																							if (dialog.open() == Window.OK) {
																								PontoDeVendaNfcEditor.this.valeTroco = dialog.getValeTroco();
																								if (dialog.getClifor() != null) {
																									viewModel.getNotaFiscalConsumidor().setDestinatario(dialog.getClifor());
																									atualizarDadosCliente(dialog.getClifor());
																									NotifierHelper.notifySuccess("Vale-troco gerado", "Seu vale-troco foi gerado com sucesso.");
																								}
																							} else {
																								PontoDeVendaNfcEditor.this.valeTroco = null;
																								NotifierHelper.notifyWarn("Vale-troco cancelado", "Seu vale-troco foi cancelado e removido da venda.");
																							}
																						}
																					}
																				});
																				formToolkit.adapt(btnValeTroco, true, true);
																				sctnTroco.setTextClient(btnValeTroco);
																				btnValeTroco.setImage(ResourceManager.getPluginImage("venda/money16.png"));
																				btnValeTroco.setToolTipText("Troco em vale-compra");
																				// Starts disabled; verificaBtnValeTroco enables it.
																				btnValeTroco.setEnabled(false);

																				// Empty labels occupy the grid cells left before the
																				// footer section.
																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				// Collapsible footer holding customer, seller, fees
																				// and price table; its title icon and description
																				// show the emission environment set further below.
																				final Section sctnRodape = formToolkit.createSection(compositeTop, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
																				sctnRodape.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.BOLD));
																				final GridData gdsctnCliente = new GridData(SWT.FILL, SWT.TOP, true, false, 6, 1);
																				gdsctnCliente.minimumHeight = 160;
																				gdsctnCliente.widthHint = 961;
																				sctnRodape.setLayoutData(gdsctnCliente);
																				formToolkit.paintBordersFor(sctnRodape);
																				sctnRodape.setText("Rodapé");
																				sctnRodape.setExpanded(true);

																				final Label lblImageHomolog = new Label(sctnRodape, SWT.NONE);
																				formToolkit.adapt(lblImageHomolog, false, false);
																				lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_AZUL.getImage());
																				lblImageHomolog.setBackground(sctnRodape.getTitleBarGradientBackground());
																				sctnRodape.setTextClient(lblImageHomolog);

																				final Label lblMsgHomolog = new Label(sctnRodape, SWT.NONE);
																				lblMsgHomolog.setAlignment(SWT.RIGHT);
																				lblMsgHomolog.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				formToolkit.adapt(lblMsgHomolog, true, true);
																				sctnRodape.setDescriptionControl(lblMsgHomolog);
																				lblMsgHomolog.setText("Emissão normal");

																				final Composite compositeRodape = formToolkit.createComposite(sctnRodape, SWT.NONE);
																				formToolkit.paintBordersFor(compositeRodape);
																				sctnRodape.setClient(compositeRodape);
																				compositeRodape.setLayout(new GridLayout(4, false));

																				final Composite compositeInfoCliente = new Composite(compositeRodape, SWT.NONE);
																				compositeInfoCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
																				formToolkit.adapt(compositeInfoCliente);
																				formToolkit.paintBordersFor(compositeInfoCliente);
																				compositeInfoCliente.setLayout(new GridLayout(10, false));

																				final Label lblClienteCad = new Label(compositeInfoCliente, SWT.NONE);
																				lblClienteCad.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				lblClienteCad.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																				formToolkit.adapt(lblClienteCad, true, true);
																				lblClienteCad.setText("CLIENTE");

																				this.txtCliente = new Text(compositeInfoCliente, SWT.BORDER);
																				txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				final GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
																				gd_txtCliente.widthHint = 277;
																				txtCliente.setLayoutData(gd_txtCliente);
																				formToolkit.adapt(txtCliente, true, true);
																				// The client name is forced to upper case as it is
																				// typed.
																				txtCliente.addVerifyListener(new VerifyListener() {
																					@Override
																					public void verifyText(final VerifyEvent e) {
																						e.text = e.text.toUpperCase();
																					}
																				});
																				
																				// Enabled once a customer is set; shows that
																				// customer's observations.
																				this.btnInfCliente = new Button(compositeInfoCliente, SWT.NONE);
																				btnInfCliente.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						openObservacaoClienteDialog();
																					}
																				});
																				formToolkit.adapt(btnInfCliente, true, true);
																				btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
																				btnInfCliente.setEnabled(false);
																				btnInfCliente.setToolTipText("Mostrar observações do cliente");

																				final Label lblCpfcnpj = new Label(compositeInfoCliente, SWT.NONE);
																				lblCpfcnpj.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				lblCpfcnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																				formToolkit.adapt(lblCpfcnpj, true, true);
																				lblCpfcnpj.setText("CPF/CNPJ");

																				// CPF/CNPJ field limited to 14 characters; a
																				// non-empty value goes to
																				// ValidatorHelper.isCpfCnpjValido when focus leaves.
																				this.txtCpfCnpj = new NumberTextField(compositeInfoCliente, SWT.BORDER);
																				txtCpfCnpj.addFocusListener(new FocusAdapter() {
																					@Override
																					public void focusLost(final FocusEvent e) {
																						if (!txtCpfCnpj.getText().isEmpty()) {
																							ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText());
																						}
																					}
																				});
																				txtCpfCnpj.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				txtCpfCnpj.setTextLimit(14);
																				final GridData gdtext = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
																				gdtext.widthHint = 100;
																				txtCpfCnpj.setLayoutData(gdtext);
																				formToolkit.adapt(txtCpfCnpj, true, true);

																				final Button btnLimparCliente = new Button(compositeInfoCliente, SWT.NONE);
																				btnLimparCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				btnLimparCliente.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// The customer cannot be cleared while a
																						// customer-credit or crediário payment, or any
																						// boleto payment, is on the sale.
																						if (viewModel.verificarFormaPagamentoCrediarioCredito()) {
																							NotifierHelper.notifyWarn("Atenção!",
																									"Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
																							return;
																						}

																						if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO,
																								viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) >= 1) {

																							NotifierHelper.notifyWarn("Atenção!",
																									"Para remover o cliente não pode haver forma de pagamento Boleto Bancário.\nVerifique!");
																							return;
																						}

																						// Clears the customer widgets and, through the view
																						// model, the note's customer; unlocks the fields,
																						// drops the price table under the price-table
																						// preference and disables the observations button.
																						txtCliente.setText("");
																						txtCpfCnpj.setText("");
																						txtEmail.setText("");
																						txtCliente.setEnabled(true);
																						txtCpfCnpj.setEnabled(true);
																						viewModel.removerClienteNotaFiscal();
																						btnInfCliente.setEnabled(false);

																						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
																							viewModel.removerTabelaPreco();
																							atualizarDadosTabela();
																						}

																						// updateTargets copies the note's cleared values
																						// into the bound widgets.
																						bindingContext.updateTargets();
																					}
																				});

																				btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
																				formToolkit.adapt(btnLimparCliente, true, true);

																				final Label lblEmail = new Label(compositeInfoCliente, SWT.NONE);
																				lblEmail.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																				lblEmail.setText("EMAIL");
																				formToolkit.adapt(lblEmail, true, true);

																				this.txtEmail = new Text(compositeInfoCliente, SWT.BORDER);
																				txtEmail.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				final GridData gdTxtEmail = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
																				gdTxtEmail.widthHint = 151;
																				txtEmail.setLayoutData(gdTxtEmail);
																				formToolkit.adapt(txtEmail, true, true);

																				final Label lblTotalItens = new Label(compositeInfoCliente, SWT.NONE);
																				lblTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				lblTotalItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																				formToolkit.adapt(lblTotalItens, true, true);
																				lblTotalItens.setText("QTD ITENS");

																				// Item count, written by atualizaQuantidadeItens.
																				this.txtTotalItens = new Text(compositeInfoCliente, SWT.BORDER);
																				txtTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				final GridData gdTxtTotalItens = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
																				gdTxtTotalItens.widthHint = 30;
																				txtTotalItens.setLayoutData(gdTxtTotalItens);
																				txtTotalItens.setEnabled(false);
																				formToolkit.adapt(txtTotalItens, true, true);

																				// Seller row with fifteen columns: seller, service
																				// fee and type, delivery fee and price table.
																				this.compositeInfoVendedor_1 = new Composite(compositeRodape, SWT.NONE);
																				GridData gd_compositeInfoVendedor_1 = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
																				gd_compositeInfoVendedor_1.minimumWidth = 747;
																				compositeInfoVendedor_1.setLayoutData(gd_compositeInfoVendedor_1);
																				formToolkit.adapt(compositeInfoVendedor_1);
																				formToolkit.paintBordersFor(compositeInfoVendedor_1);
																				compositeInfoVendedor_1.setLayout(new GridLayout(15, false));

																				final Label lblVendedor = new Label(compositeInfoVendedor_1, SWT.NONE);
																				lblVendedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
																				lblVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				lblVendedor.setText("VENDEDOR");
																				formToolkit.adapt(lblVendedor, true, true);

																				this.txtVendedor = new Text(compositeInfoVendedor_1, SWT.BORDER);
																				final GridData gdTxtVendedor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
																				gdTxtVendedor.widthHint = 60;
																				txtVendedor.setLayoutData(gdTxtVendedor);
																				txtVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				txtVendedor.setEnabled(false);
																				txtVendedor.setEditable(false);
																				formToolkit.adapt(txtVendedor, true, true);
																				txtVendedor.addVerifyListener(new VerifyListener() {
																					@Override
																					public void verifyText(final VerifyEvent e) {
																						e.text = e.text.toUpperCase();
																					}
																				});

																				final Button btnLimparVendedor = new Button(compositeInfoVendedor_1, SWT.NONE);
																				btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
																				btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// Clears the seller and rebuilds the bindings so the
																						// seller text empties.
																						PontoDeVendaNfcEditor.this.viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(null);
																						PontoDeVendaNfcEditor.this.initDataBinding();
																					}
																				});
																				formToolkit.adapt(btnLimparVendedor, true, true);

																				final Label lblTaxaDeServio = new Label(compositeInfoVendedor_1, SWT.NONE);
																				formToolkit.adapt(lblTaxaDeServio, true, true);
																				lblTaxaDeServio.setText("Taxa de serviço");

																				this.txtTaxaServico = new MoneyTextField(compositeInfoVendedor_1, SWT.BORDER);
																				final GridData gdTxtTaxaServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
																				gdTxtTaxaServico.widthHint = 36;
																				formToolkit.adapt(txtTaxaServico, true, true);
																				// On leaving the fee field the fee is spread over
																				// the items using the current symbol, totals are
																				// recomputed with that symbol, the bindings rebuilt
																				// and the table redrawn.
																				txtTaxaServico.addFocusListener(new FocusListener() {
																					@Override
																					public void focusLost(final FocusEvent e) {
																						
																						String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
																						viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
																						calcularValorTotal();
																						calcularTotalPago(tipoTaxaSelecionado);
																						initDataBinding();
																						tvProdutosVenda.refresh();
																					}

																					@Override
																					public void focusGained(final FocusEvent e) {
																						txtTaxaServico.selectAll();
																					}
																				});
																				txtTaxaServico.setLayoutData(gdTxtTaxaServico);

																				
																				// Read-only fee-type combo listing every
																				// TipoTaxaServicoPreferenciaEnum by its symbol;
																				// changing it reruns the same fee recomputation as
																				// leaving the fee field.
																				cvTipoTaxa = new ComboViewer(compositeInfoVendedor_1, SWT.READ_ONLY);
																				cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
																				cvTipoTaxa.setLabelProvider(new LabelProvider() {
																					@Override
																					public String getText(final Object element) {
																						final TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
																						return tipo.getSimbolo();
																					}
																				});
																				cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
																				cvTipoTaxa.addSelectionChangedListener(event -> {
																					String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
																					viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
																					calcularValorTotal();
																					calcularTotalPago(tipoTaxaSelecionado);
																					initDataBinding();
																					tvProdutosVenda.refresh();
																				});
																				Combo comboTipoTaxa = cvTipoTaxa.getCombo();
																				formToolkit.adapt(comboTipoTaxa, true, true);
																				GridData gdcomboTipoTaxa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
																				gdcomboTipoTaxa.widthHint = 30;
																				comboTipoTaxa.setLayoutData(gdcomboTipoTaxa);
																				// Preselects the type from the company preference.
																				verificarTipoTaxaVenda();

																				this.btnLimparTaxaServico = new Button(compositeInfoVendedor_1, SWT.NONE);
																				btnLimparTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// Zeroes the note's fee and removes it from the
																						// items before the totals, bindings and table are
																						// refreshed.
																						viewModel.getNotaFiscalConsumidor().setTaxaServico(BigDecimal.ZERO);
																						viewModel.removerTaxaServicoItens();
																						calcularValorTotal();
																						calcularTotalPago();
																						initDataBinding();
																						tvProdutosVenda.refresh();
																					}
																				});
																				btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
																				formToolkit.adapt(btnLimparTaxaServico, true, true);
																				
																			

																				final Label lblTaxaDeEntrega = new Label(compositeInfoVendedor_1, SWT.NONE);
																				formToolkit.adapt(lblTaxaDeEntrega, true, true);
																				lblTaxaDeEntrega.setText("Taxa de entrega");

																				this.txtTaxaEntrega = new MoneyTextField(compositeInfoVendedor_1, SWT.BORDER);
																				final GridData gdTxtTaxaEntrega = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
																				gdTxtTaxaEntrega.widthHint = 39;
																				txtTaxaEntrega.setLayoutData(gdTxtTaxaEntrega);
																				formToolkit.adapt(txtTaxaEntrega, true, true);

																				this.btnLimparTaxaEntrega = new Button(compositeInfoVendedor_1, SWT.NONE);
																				formToolkit.adapt(btnLimparTaxaEntrega, true, true);
																				btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// Zeroes the delivery fee and lets
																						// inserirTaxaEntregaItem redistribute the now-zero
																						// value over the items.
																						viewModel.getNotaFiscalConsumidor().setValorFrete(BigDecimal.ZERO);
																						viewModel.inserirTaxaEntregaItem();
																						calcularValorTotal();
																						calcularTotalPago();
																						initDataBinding();
																						tvProdutosVenda.refresh();
																					}
																				});
																				btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());

																				final Label lblTabPreo = new Label(compositeInfoVendedor_1, SWT.NONE);
																				lblTabPreo.setText("TAB PREÇO");
																				lblTabPreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				formToolkit.adapt(lblTabPreo, true, true);

																				this.txtTabPreco = new Text(compositeInfoVendedor_1, SWT.BORDER);
																				txtTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				final GridData gd_txtTabPreco = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
																				gd_txtTabPreco.widthHint = 120;
																				txtTabPreco.setLayoutData(gd_txtTabPreco);
																				// Typing a code and pressing Enter or Tab applies
																				// that table; the F5 button opens the list instead.
																				txtTabPreco.setMessage("Digite o código e pressione enter / F5");
																				formToolkit.adapt(txtTabPreco, true, true);
																				txtTabPreco.addKeyListener(new KeyAdapter() {
																					@Override
																					public void keyReleased(final KeyEvent e) {
																						if ((e.character == SWT.CR || e.character == SWT.TAB)
																								&& PontoDeVendaNfcEditor.this.txtTabPreco.getText() != null
																								&& !PontoDeVendaNfcEditor.this.txtTabPreco.getText().isEmpty()) {

																							// Lookup by code; with a customer set, a table
																							// already linked to the customer is applied
																							// directly, otherwise the operator may link it
																							// first; without a customer the table is applied
																							// directly.
																							final TabelaPreco tabela = PontoDeVendaNfcEditor.this.serviceTabelaPreco
																									.findByCodigo(PontoDeVendaNfcEditor.this.txtTabPreco.getText());

																							final ClienteFornecedor cliente = PontoDeVendaNfcEditor.this.viewModel
																									.getNotaFiscalConsumidor().getDestinatario();

																							if (tabela != null) {

																								if (cliente != null) {

																									for (final ClienteFornecedorTabelaPreco tab : cliente
																											.getCliforTabelasPreco()) {
																										if (tab.getTabelaPreco().equals(tabela)) {
																											// An already linked table is applied and its text
																											// selected for the next entry.
																											selecionarTabelaPreco(tabela);
																											PontoDeVendaNfcEditor.this.txtTabPreco.selectAll();
																											return;
																										}
																									}
																									// the table must be linked to the customer before it can be used
																									if (MessageHelper
																											.openConfirm("A tabela " + tabela.getNome()
																													+ " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {

																										// The new link is added without setting the default
																										// flag, unlike the link made in salvarRegistro, and
																										// the customer is saved before the table is applied.
																										final ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(
																												cliente, tabela);

																										cliente.getCliforTabelasPreco().add(tab);

																										new ClienteFornecedorService().salvar(cliente);

																										PontoDeVendaNfcEditor.this.selecionarTabelaPreco(tabela);
																										PontoDeVendaNfcEditor.this.txtTabPreco.selectAll();
																									} else {
																										return;
																									}

																								} else {
																									PontoDeVendaNfcEditor.this.selecionarTabelaPreco(tabela);
																									PontoDeVendaNfcEditor.this.txtTabPreco.selectAll();
																								}

																							} else {
																								// An unknown code goes to
																								// MessageHelper.createErrorStatus with a not-found
																								// message.
																								MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");

																							}
																						}
																					}
																				});

																				this.btnSelecionarTabPreco = new Button(compositeInfoVendedor_1, SWT.NONE);
																				btnSelecionarTabPreco.setText("| F5");
																				btnSelecionarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
																				btnSelecionarTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
																				formToolkit.adapt(btnSelecionarTabPreco, true, true);
																				btnSelecionarTabPreco.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						selecionarTabelaPreco();
																					}
																				});

																				this.btnLimparTabPreco = new Button(compositeInfoVendedor_1, SWT.NONE);
																				btnLimparTabPreco
																						.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
																				btnLimparTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				formToolkit.adapt(btnLimparTabPreco, true, true);

																				new Label(compositeInfoVendedor_1, SWT.NONE);

																				btnLimparTabPreco.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// Drops the note's price table through the view
																						// model and refreshes.
																						viewModel.removerTabelaPreco();
																						atualizarDadosTabela();
																					}
																				});

																				
																				
																				// Leaving the delivery-fee field spreads it over the
																				// items, recomputes totals, rebuilds the bindings
																				// and recomputes the note once more before
																				// redrawing.
																				txtTaxaEntrega.addFocusListener(new FocusListener() {
																					public void focusLost(final FocusEvent e) {
																						String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
																						viewModel.inserirTaxaEntregaItem();
																						calcularValorTotal();
																						calcularTotalPago(tipoTaxaSelecionado);
																						initDataBinding();
																						viewModel.recalcularValoresNota();
																						tvProdutosVenda.refresh();
																					}

																					public void focusGained(final FocusEvent e) {
																						txtTaxaEntrega.selectAll();
																					}
																				});
																		
							// Extra price-table composite, only under the price-table preference.
							if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
								criarSelecaoTabelaPreco(compositeInfoVendedor_1);
							}

							// Environment "2" shows the homologation warning with the orange icon;
							// otherwise emission type "1" shows normal emission in green and any
							// other type shows offline contingency in red.
							if (viewModel.getNotaFiscalConsumidor().getAmbiente().equals("2")) {
								lblMsgHomolog.setText("Emissão em ambiente de homologação. SEM VALOR FISCAL!");
								lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_LARANJA.getImage());
							} else {

								if (viewModel.getNotaFiscalConsumidor().getTipoEmissao().equals("1")) {
									lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
									lblMsgHomolog.setText("Emissão normal");
								} else {
									lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
									lblMsgHomolog.setText("Emissão em Contingência Offline");
									lblMsgHomolog.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
								}
							}

							// Logo area below the detail fields; its width comes from a preference
							// with a minimum of 100.
							final Composite compositeLogo = new Composite(compositeDetalhesIndiv, SWT.NONE);
							final GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
							gdCompositeLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
							gdCompositeLogo.minimumWidth = 100;
							gdCompositeLogo.minimumHeight = 100;
							compositeLogo.setLayoutData(gdCompositeLogo);
							compositeLogo.setLayout(new GridLayout(1, false));
							formToolkit.adapt(compositeLogo);
							formToolkit.paintBordersFor(compositeLogo);

							this.lblLogo = new Label(compositeLogo, SWT.NONE);
							lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
							// Starts with the POS logo; item photos replace it when the photo
							// preference is on, and novoNFC puts it back.
							lblLogo.setImage(ImageHelper.getLogoPDV());
							formToolkit.adapt(lblLogo, true, true);
							

							// Preferences are applied to the note before the seller and customer
							// carried by the input are shown.
							viewModel.buscarPreferenciasNota();

							if (viewModel.getNotaFiscalConsumidor().getVendedorFuncionario() != null) {
								settarVendedor(viewModel.getNotaFiscalConsumidor().getVendedorFuncionario());
							}

							// A customer already on the note is re-added through the view model
							// and locks the name and CPF fields.
							if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null) {
								viewModel.adicionarClienteNotaFiscal(viewModel.getNotaFiscalConsumidor().getDestinatario());
								txtCliente.setEnabled(false);
								txtCpfCnpj.setEnabled(false);
								btnInfCliente.setEnabled(true);
							}

							// Items that came with the note get their CSTs, rates and taxes
							// recomputed.
							if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
								atualizarTributacaoItens();
							}

							// Action buttons with their F-key labels; each action delegates to a
							// method of this class.
							btnProdutos = addBotao("Produto | F6", new Action() {
								@Override
								public void run() {
									validarSenhaBuscarProduto();
								}
							}, "assets/produto/produto32.png", true);
							
							btnPagamento = addBotao("Pagamento | F7", new Action() {
								@Override
								public void run() {
									abrirFormaPagamento();
								}
							}, "assets/venda/money32.png", true);

							btnCliente = addBotao("Cliente | F8", new Action() {
								@Override
								public void run() {
									// Under the price-table preference the current table is
									// dropped before a customer is chosen.
									if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
										viewModel.removerTabelaPreco();
										atualizarDadosTabela();
									}
									abrirSelecaoCliFor();
								}
							}, "assets/fornecedor/fornecedor32.png", true);
							
							btnVendedor = addBotao("Vendedor | F9", new Action() {
								@Override
								public void run() {
									// A chosen seller replaces the current one and the bindings
									// are rebuilt to show it.
									final Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
									if (funcionario != null) {
										viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(funcionario);
										initDataBinding();
									}
								}
							}, "assets/funcionario/funcionario32.png", true);

							btnRemoverPagto = addBotao("Remover Pagto | F4", new Action() {
								@Override
								public void run() {
									removerFormaPagamentoAtalho();
								}
							}, "assets/removerFormaPagamento/removerFormaPagamento32.png", true);
							
							btnCancelarItem = addBotao("Cancelar item | F3", new Action() {
								@Override
								public void run() {
									cancelarItemAtalho();
								}
							}, "assets/funcoes/cancelar32.png", true);
							
														
							btnDesconto = addBotao("Desconto | F2", new Action() {
								@Override
								public void run() {
									abrirDialogDesconto();
								}
							}, "assets/produto/procomao32.png", true);
														
							btnNovaVenda = addBotao("Nova Venda | F10", new Action() {
									@Override
									public void run() {
										novoNFC();
									}
								}, "assets/nfc/nfceLogo32.png", true);
							

							// First refresh: fees spread, bindings built, then note, totals, paid
							// amount and table recomputed with the current fee symbol; errors here
							// are only logged.
							viewModel.atualizarTaxaServicoItens();
							
								initDataBinding();

								      String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
									      try {
				
											viewModel.recalcularValoresNota();
											calcularValorTotal();
											calcularTotalPago(tipoTaxaSelecionado);
											atualizarDadosTabela(tipoTaxaSelecionado);
										
										} catch (final Exception e) {
											log.error(e.getMessage());
										} 
							// Overrides what calcularTroco set during the refresh: the save button
							// starts enabled only when getDuplicandoNfe is true, and
							// verificarFuncoesBotoes below can still enable it when payments
							// exist.
							btnSalvar.setEnabled(viewModel.getNotaFiscalConsumidor().getDuplicandoNfe());
							// The total field starts empty until the next calcularValorTotal.
							txtValorTotal.setText("");
							verificarFuncoesBotoes();
							setFocus();
							}

	/**
	 * Creates the cash and prazo total sections with their labels, each in one cell of the top
	 * grid; lblValorVista and lblValorPrazo exist only after this has run.
	 */
	private void criarTotalizadorAPrazo(Composite compositeTop) {
		Section sctnTotalVista = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotalVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalVista);
		sctnTotalVista.setText("TOTAL À VISTA");
		sctnTotalVista.setExpanded(true);
		sctnTotalVista.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));

		Composite compositeTotalVista = formToolkit.createComposite(sctnTotalVista, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalVista);
		sctnTotalVista.setClient(compositeTotalVista);
		compositeTotalVista.setLayout(new GridLayout(1, false));

		btnAlinhar = new Button(sctnTotalVista, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnTotalVista.setTextClient(btnAlinhar);

		lblValorVista = new Label(compositeTotalVista, SWT.NONE);
		lblValorVista.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		lblValorVista.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorVista, true, true);
		lblValorVista.setText("R$0,00");

		Section sctnTotalPrazo = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalPrazo);
		sctnTotalPrazo.setText("TOTAL A PRAZO");
		sctnTotalPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		sctnTotalPrazo.setExpanded(true);

		Composite compositeTotalPrazo = formToolkit.createComposite(sctnTotalPrazo, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPrazo);
		sctnTotalPrazo.setClient(compositeTotalPrazo);
		compositeTotalPrazo.setLayout(new GridLayout(1, false));

		btnAlinhar = new Button(sctnTotalPrazo, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnTotalPrazo.setTextClient(btnAlinhar);

		lblValorPrazo = new Label(compositeTotalPrazo, SWT.NONE);
		lblValorPrazo.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		lblValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(lblValorPrazo, true, true);
		lblValorPrazo.setText("R$0,00");
	}

	/**
	 * Applies a price table: asks for confirmation when items exist since their prices may change,
	 * requires the TABELA_PRECO password only under the matching preference, then sets the table
	 * and refreshes everything when there are items, or only the bindings when there are none.
	 */
	private void selecionarTabelaPreco(TabelaPreco tabela) {
		if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()
				&& !MessageHelper.openConfirm(
						"Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?"))
			return;

		SolicitacaoSenhaDialog cid =
				new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);

		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()
				|| cid.open() == Window.OK) {
			// A null table skips setarTabelaPreco but the screen is still refreshed.
			if (tabela != null)
				viewModel.setarTabelaPreco(tabela);

			if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
				atualizarDadosTabela();
			} else
				initDataBinding();
		}

	}

	/**
	 * Offers the customer's linked tables when the customer has any, otherwise all tables of the
	 * logged company; a choice is then applied through the overload above.
	 */
	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null
				&& !viewModel.getNotaFiscalConsumidor().getDestinatario().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(
					viewModel.getNotaFiscalConsumidor().getDestinatario().getCliforTabelasPreco());
		} else
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
					serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);

		if (selecionado != null)
			selecionarTabelaPreco(selecionado);
	}

	/**
	 * Adds a percentage discount to one item; allowed only when verificaBtnDescontoCancelarItem
	 * returns true (items and no payments) and VendasHelper.isDescontoAutorizado accepts the note.
	 */
	public void abrirDialogDescontoPorProduto(ItemNotaFiscalConsumidor prod) {
		if (!verificaBtnDescontoCancelarItem())
			return;

		if (!VendasHelper.isDescontoAutorizado(viewModel.getNotaFiscalConsumidor()))
			return;

		viewModel.getNotaFiscalConsumidor().setDescontoAutorizado(true);

		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(BigDecimal.ZERO, true);
		if (dlg.open() == Window.OK) {
			try {
				// New discount = old discount + item total × percent ÷ 100; e.g. total 50.00 and
				// 10 add 5.00. If validarItemValorAbaixoMinimo rejects the item the previous
				// discount is restored, then the table and totals are refreshed either way.
				BigDecimal descontoAnterior = prod.getValorDesconto();
				prod.setValorDesconto(prod.getValorDesconto().add(MoneyHelper.dividir(
						prod.getValorTotal().multiply(dlg.getValor()), MoneyHelper.ONE_HUNDRED)));

				if (!viewModel.validarItemValorAbaixoMinimo(prod)) {
					prod.setValorDesconto(descontoAnterior);
				}

				atualizarDadosTabela();
				calcularTotalPago();
				calcularValorTotal();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
		}

	}

	/**
	 * Discount for the whole sale, with the same guards as the per-item discount.
	 */
	public void abrirDialogDesconto() {

		if (!verificaBtnDescontoCancelarItem())
			return;

		if (!VendasHelper.isDescontoAutorizado(viewModel.getNotaFiscalConsumidor()))
			return;

		viewModel.getNotaFiscalConsumidor().setDescontoAutorizado(true);

		// The dialog starts with the troco when it is positive, the balance calcularTroco shows
		// under SALDO, otherwise with zero.
		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(
				(viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getValorTroco() : BigDecimal.ZERO));

		if (dlg.open() == Window.OK) {
			try {

				// The base passed is document total plus current discount, the total before
				// discounts: a 90.00 document with 10.00 of discount gives 100.00. VendasHelper
				// spreads the amount over the items, as a percentage when the dialog's type is
				// PERCENTUAL.
				VendasHelper.lancarDescontoItem(dlg.getValor(),
						dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL),
						viewModel.getNotaFiscalConsumidor().getValorTotalDocumento()
								.add(viewModel.getNotaFiscalConsumidor().getValorDesconto()),
						viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor(),
						viewModel.getNotaFiscalConsumidor().getValorTotalDocumento());

				// If any item falls below its minimum value every discount is zeroed, the table
				// refreshed and the payment dialog not opened.
				if (!viewModel.validarItensValorAbaixoMinimo()) {
					viewModel.zerarDesconto();
					atualizarDadosTabela();
					return;
				}
				viewModel.recalcularValoresNota();
				calcularTotalPago();
				calcularValorTotal();
			} catch (Exception e) {
				log.error(e.getMessage());
				return;
			}

			// After a valid discount the payment dialog opens at once and focus goes to the save
			// button.
			atualizarDadosTabela();

			abrirFormaPagamento();

			btnSalvar.forceFocus();
		}

	}

	public void novoNFC() {
		// Only answer code YES_ID goes on to start the new sale; any other answer keeps the current
		// sale.
		if (MessageHelper.openQuestionYesNo(
				"Todos os dados serão perdidos, deseja realmente iniciar uma nova venda?") != IDialogConstants.YES_ID)

			return;
		// Starts a fresh note with preferences, drops the voucher, refreshes totals, clears every
		// display field, reopens item entry and leaves save disabled.
		viewModel.novaNota();
		viewModel.buscarPreferenciasNota();
		valeTroco = null;
		atualizarDadosTabela();
		try {
			calcularTotalPago();
			calcularValorTotal();
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		txtDescricaoProduto.setText("");
		txtPrecoUnitario.setText("");
		txtQuantidade.setText("");
		txtSubTotal.setText("");
		txtTotalItens.setText("");
		lblValorJuros.setText("R$0,00");
		lblTroco.setText("R$ 0,00");
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
			lblValorVista.setText("R$ 0,00");
			lblValorPrazo.setText("R$ 0,00");
		}

		lblTotalDescontos.setText("R$ 0,00");
		txtCliente.setText("");
		lblLogo.setImage(ImageHelper.getLogoPDV());
		ativarCamposVenda();
		txtProdutoEan.forceFocus();

		verificarFuncoesBotoes();
		btnSalvar.setEnabled(false);
		txtValorTotal.setText("");
		txtCliente.setEnabled(true);
		txtCpfCnpj.setEnabled(true);

		System.gc();
	}

	/**
	 * Shows the seller's code and name; vendedor must not be null.
	 */
	public void settarVendedor(Funcionario vendedor) {
		txtVendedor.setText(vendedor.getCodigoNome());
	}

	/**
	 * Adds payments: applies the payment button's rule, requires at least one item and a customer
	 * when the note's payment form is 1, asks cash or prazo under the prazo preference, then opens
	 * the payment selection.
	 */
	public void abrirFormaPagamento() {

		if (!verificaBtnPagamento()) {
			btnPagamento.setEnabled(true);
			return;
		}

		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe pelo menos um item para nota antes de efetuar o pagamento!");
			return;
		}

		if (viewModel.getNotaFiscalConsumidor().getFormaPagamento() == 1
				&& viewModel.getNotaFiscalConsumidor().getDestinatario() == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Para vendas a prazo é necessário informar o cliente.");
			return;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo()) {
			btnPagamento.setEnabled(true);
			return;
		}

		// The returned list is processed in order; a null list adds nothing and goes straight to
		// the refresh below.
		List<IFormaPagamento> iFormasPagto = br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel
				.selecionarFormaPagamento(viewModel.getNotaFiscalConsumidor(), new FormaPagamentoNFC(), false);
		try {

			if (iFormasPagto != null) {
				for (IFormaPagamento iForma : iFormasPagto) {
					FormaPagamentoNFC formaPagto = (FormaPagamentoNFC) iForma;

					if (formaPagto == null)
						continue;

					// A payment whose discount is not authorized is skipped and the payment button
					// re-enabled; the loop continues with the next one.
					if (!VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), viewModel.getNotaFiscalConsumidor())) {
						btnPagamento.setEnabled(true);
						continue;
					}

					// With a customer on the note the payment carries it, and the customer widgets
					// are refreshed.
					if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null) {
						atualizarDadosCliente(viewModel.getNotaFiscalConsumidor().getDestinatario());
						formaPagto.setClifor(viewModel.getNotaFiscalConsumidor().getDestinatario());
					}

					viewModel.getNotaFiscalConsumidor().getFormasPagamentos().add(formaPagto);
					try {
						// The payment's discount is spread over the items as a value against the
						// note total, and its surcharge goes to lancarJuros; if any item then
						// falls below its minimum value this payment is removed, all discounts
						// zeroed and the method returns.
						VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false, viewModel.getNotaFiscalConsumidor().getValorTotalNota(),
								viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
						viewModel.lancarJuros(formaPagto.getAcrescimo());

						if (!viewModel.validarItensValorAbaixoMinimo()) {
							viewModel.getNotaFiscalConsumidor().getFormasPagamentos().remove(formaPagto);
							viewModel.zerarDesconto();
							tvProdutosVenda.refresh();
							btnPagamento.setEnabled(true);
							return;
						}

						// The first payment locks item entry; later payments leave it locked.
						if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().size() == 1)
							desativarCamposVenda();
						viewModel.recalcularValoresNota();
						calcularTotalPago();
						calcularValorTotal();

					} catch (Exception e) {
						log.error(e.getMessage());
						btnPagamento.setEnabled(true);
						return;
					}

				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}

		atualizarDadosTabela();
		verificarFuncoesBotoes();
		// With more than one crediário payment the customer is cleared from the note and the
		// fields, and the bindings are pushed back to the widgets.
		if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.CREDIARIO,
				viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) > 1) {
			txtCliente.setText("");
			txtCpfCnpj.setText("");
			txtEmail.setText("");
			txtCliente.setEnabled(true);
			txtCpfCnpj.setEnabled(true);
			viewModel.removerClienteNotaFiscal();
			btnInfCliente.setEnabled(false);
			bindingContext.updateTargets();
		}
		btnSalvar.forceFocus();
	}

	/**
	 * Returns false when the note has no origin orders, null or empty; the result is passed to
	 * InformarTipoPagamentoDialog.
	 */
	public boolean formaOrigemPedido() {
		if (viewModel.getNotaFiscalConsumidor().getPedidos() != null
				&& !viewModel.getNotaFiscalConsumidor().getPedidos().isEmpty()) {
			// Verdadeiro somente se todos os pedidos de origem forem a prazo
			for (Pedido pedido : viewModel.getNotaFiscalConsumidor().getPedidos()) {
				if (pedido.getFormaPagamento() != 1)
					return false;
			}
			return true;
		} else
			return false;
	}

	/**
	 * Asks cash or prazo only while no payment exists; once a payment is on the sale the earlier
	 * choice stands. Cancelling returns false so no payment dialog is opened.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
			// The dialog receives both totals exactly as the labels currently show them.
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(lblValorVista.getText(), lblValorPrazo.getText(),
					formaOrigemPedido());

			if (dialog.open() != Window.OK) {
				return false;
			}

			// With a service fee on the note the fee is spread again for the chosen mode before
			// the note is recomputed.
			viewModel.getNotaFiscalConsumidor().setVendaAPrazo(dialog.isVendaAPrazo());
			if (viewModel.getNotaFiscalConsumidor().getTaxaServico() != null) {
				atualizarValorItens();
			}

			viewModel.recalcularValoresNota();
		}
		return true;
	}

	//####################################################################################################################
	//############################################ METODOS ################################################################
	//####################################################################################################################
	
	private void atualizarValorItens(){
		// Spreads the note's service fee over the items by the combo symbol: with "%" each item
		// gets calcularValorPercentual of its unit value, and on a sale a prazo also of its prazo
		// value; with "R$" ratearValorEntreProdutos receives the fee, the item count and the
		// 1-based index i. Any other symbol changes nothing.
		String simboloTipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		BigDecimal valorTaxa = BigDecimal.ZERO;
		int i = 0;
		if (viewModel.getNotaFiscalConsumidor().isVendaAPrazo()){
			for (ItemNotaFiscalConsumidor itemNf : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
				if (simboloTipoTaxaSelecionado.equals("%")){
					valorTaxa = MoneyHelper.calcularValorPercentual(itemNf.getValorUnitario(), viewModel.getNotaFiscalConsumidor().getTaxaServico());
					itemNf.setValorTaxaServico(valorTaxa);
					valorTaxa = MoneyHelper.calcularValorPercentual(itemNf.getNotaFiscalConsumidor().isVendaAPrazo() ? itemNf.getValorPrazo() : BigDecimal.ZERO, viewModel.getNotaFiscalConsumidor().getTaxaServico());
					itemNf.setValorTaxaServicoPrazo(valorTaxa);
				} else if (simboloTipoTaxaSelecionado.equals("R$")){
					i++;
					valorTaxa = MoneyHelper.ratearValorEntreProdutos(viewModel.getNotaFiscalConsumidor().getTaxaServico(), viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size(), i);
					itemNf.setValorTaxaServico(valorTaxa);
					itemNf.setValorTaxaServicoPrazo(valorTaxa);
				}
			}
		}else{
			for (ItemNotaFiscalConsumidor itemNf : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
				if (simboloTipoTaxaSelecionado.equals("%")){
					valorTaxa = MoneyHelper.calcularValorPercentual(itemNf.getValorUnitario(), viewModel.getNotaFiscalConsumidor().getTaxaServico());
					itemNf.setValorTaxaServico(valorTaxa);					
				} else if (simboloTipoTaxaSelecionado.equals("R$")){
					i++;
					valorTaxa = MoneyHelper.ratearValorEntreProdutos(viewModel.getNotaFiscalConsumidor().getTaxaServico(), viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size(), i);
					itemNf.setValorTaxaServico(valorTaxa);
				}
			}
		}
	}
	
	/**
	 * Recomputes CSTs, rates and taxes of each item from its product, the current date and the
	 * note's nature; an error on one item is logged and the loop moves on to the next.
	 */
	private void atualizarTributacaoItens(){
		for (ItemNotaFiscalConsumidor itemNota : viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor()) {
			try {
				AbstractTributacaoVenda tributacaoVenda = TributacaoVendaFactory.getAbstractTributacaoVenda(itemNota.getProduto(), new Date(), itemNota.getNotaFiscalConsumidor().getNatureza(), null);
				//seta os CSTs e alíquotas das tributações
				ImpostoHelper.setCstsAliquotasProduto(tributacaoVenda, itemNota);
				ImpostoHelper.calcularImpostoNota(itemNota, null);
			} catch (Exception e) {
				log.error("Erro ao calcular valores dos itens", e);
			}
		}
	}

	/**
	 * Picks a product from the dialog and adds it as if scanned; does nothing while the product
	 * button is disabled.
	 */
	public void abrirSelecaoProdutos() {
		if (!btnProdutos.isEnabled())
			return;
		Produto p = DialogHelper.openProdutoSelectionDialog(true);
		if (p != null) {

			// The product's EAN is used when present, otherwise its internal code; a field ending
			// in * or lowercase x keeps the typed quantity, so "3*" plus code 025 becomes "3*025".
			if (p.getEanComercial() != null && !p.getEanComercial().isEmpty()) {
				if (txtProdutoEan.getText().endsWith("*")
						|| txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText()
							+ p.getEanComercial());
				} else {
					txtProdutoEan.setText(p.getEanComercial());
				}
			} else {
				if (txtProdutoEan.getText().endsWith("*")
						|| txtProdutoEan.getText().endsWith("x")) {
					txtProdutoEan.setText(txtProdutoEan.getText()
							+ p.getCodigoInterno());
				} else {
					txtProdutoEan.setText(p.getCodigoInterno());
				}
			}
			// Same error handling as the scan field, with focus restored after generic errors.
			try {
				this.buscarAdicionarProduto();
			} catch (NullTributacaoException eNcm) {
				log.error(eNcm);
				ProdutoHelper.beepMensagem();
				MessageHelper
						.openErrorStatus(
								"Não encontrado parâmetros de tributação para o produto",
								eNcm.getMessage());
			} catch (Exception e2) {
				log.error(e2);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus(
						"Ocorreu um erro ao adicionar o produto (ex)",
						e2.getMessage(),
						ExceptionHelper.getStackTrace(e2));
				setFocus();
			}
		}
	}

	/**
	 * Cash total for the prazo preference: sum of unit value × quantity, plus service fee, plus
	 * delivery, minus cash discounts. Example: 10.00×2 + 5.00×1 = 25.00; if the fee adds 2.50,
	 * delivery is 5.00 and discounts are 2.50, the label shows 30.00.
	 */
	private void calcularTotalVista(String... taxaServicoSelecionado) {
		String taxaSelecionada = cvTipoTaxa.getCombo().getText();
		
		BigDecimal valorNotaFiscal = calcularTotalItens();
		BigDecimal valorDescontos = calcularTotalDescontos();

		String ultimaSelecionada = obterUltimoTaxaSelecionado(taxaServicoSelecionado);
		valorNotaFiscal = aplicarTaxaServico(valorNotaFiscal, ultimaSelecionada, taxaSelecionada);
		valorNotaFiscal = adicionarFrete(valorNotaFiscal);
		valorNotaFiscal = valorNotaFiscal.subtract(valorDescontos);
		
		atualizarInterfaceVista(valorNotaFiscal);
	}

	/**
	 * Gross items total; each unit value and quantity must be non-null.
	 */
	private BigDecimal calcularTotalItens() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.map(item -> item.getValorUnitario().multiply(item.getQuantidade()))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/**
	 * Every item's valorDesconto must be non-null, since it is added directly.
	 */
	private BigDecimal calcularTotalDescontos() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.map(ItemNotaFiscalConsumidor::getValorDesconto)
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	/**
	 * An empty sale shows R$ 0,00; otherwise the value is shown in the default-locale currency
	 * format.
	 */
	private void atualizarInterfaceVista(BigDecimal valorNotaFiscal) {
		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
			lblValorVista.setText("R$ 0,00");
		} else {
			lblValorVista.setText(NumberFormat.getCurrencyInstance().format(valorNotaFiscal));
		}
	}

	/**
	 * Prazo total: each item's prazo value × quantity, plus fee, minus prazo discounts, plus
	 * delivery; the result is also stored as the note's valorTotalPrazo.
	 */
	private void calcularTotalPrazo(String... taxaServicoSelecionado) {
		String taxaSelecionada = cvTipoTaxa.getCombo().getText();
		BigDecimal valorNotaFiscal = calcularTotalItensNotaFiscal();

		String ultimaSelecionada = obterUltimoTaxaSelecionado(taxaServicoSelecionado);
		valorNotaFiscal = aplicarTaxaServico(valorNotaFiscal, ultimaSelecionada, taxaSelecionada);
		valorNotaFiscal = aplicarDescontos(valorNotaFiscal);
		valorNotaFiscal = adicionarFrete(valorNotaFiscal);

		atualizarInterface(valorNotaFiscal);
		viewModel.getNotaFiscalConsumidor().setValorTotalPrazo(valorNotaFiscal);
	}

	private BigDecimal calcularTotalItensNotaFiscal() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.map(item -> obterValorPrazo(item).multiply(item.getQuantidade()))
				.reduce(BigDecimal.ZERO, BigDecimal::add);
	}

	// valor a prazo do item, senão o do produto, senão o valor unitário
	private BigDecimal obterValorPrazo(ItemNotaFiscalConsumidor item) {
		// Example: an item with no valorPrazo whose product has valorAPrazo 12.00 is counted at
		// 12.00.
		return item.getValorPrazo() != null ? item.getValorPrazo() :
				item.getProduto().getValorAPrazo() != null ? item.getProduto().getValorAPrazo() :
						item.getValorUnitario();
	}

	/**
	 * Last vararg, or "" when none was passed, in which case only the combo text decides the fee
	 * type.
	 */
	private String obterUltimoTaxaSelecionado(String... taxaServicoSelecionado) {
		return taxaServicoSelecionado.length > 0 ? taxaServicoSelecionado[taxaServicoSelecionado.length - 1] : "";
	}

	/**
	 * No fee leaves the value unchanged; "%" in either the passed or the current symbol adds a
	 * percentage, else "R$" adds the fee as a fixed amount, so the percentage wins when they
	 * disagree. Example: 200.00 with fee 10 and "R$" in both gives 210.00.
	 */
	private BigDecimal aplicarTaxaServico(BigDecimal valor, String ultimaSelecionada, String taxaSelecionada) {
		if (viewModel.getNotaFiscalConsumidor().getTaxaServico() == null) {
			return valor;
		}
		BigDecimal taxaServico = viewModel.getNotaFiscalConsumidor().getTaxaServico();
		if ("%".equals(ultimaSelecionada) || "%".equals(taxaSelecionada)) {
			return valor.add(MoneyHelper.calcularValorPercentual(valor, taxaServico));
		} else if ("R$".equals(ultimaSelecionada) || "R$".equals(taxaSelecionada)) {
			return MoneyHelper.somar(valor, taxaServico);
		}
		return valor;
	}

	/**
	 * Subtracts each item's prazo discount, skipping nulls and discounts equal to the item's prazo
	 * value; BigDecimal.equals also compares scale, so 20.00 and 20 count as different here.
	 */
	private BigDecimal aplicarDescontos(BigDecimal valor) {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().stream()
				.filter(item -> item.getValorDescontoPrazo() != null && !item.getValorDescontoPrazo().equals(item.getValorPrazo()))
				.map(ItemNotaFiscalConsumidor::getValorDescontoPrazo)
				.reduce(valor, BigDecimal::subtract);
	}

	/**
	 * Adds the delivery fee when one is set.
	 */
	private BigDecimal adicionarFrete(BigDecimal valor) {
		BigDecimal valorFrete = viewModel.getNotaFiscalConsumidor().getValorFrete();
		return valorFrete != null ? MoneyHelper.somar(valor, valorFrete) : valor;
	}

	/**
	 * An empty sale shows R$ 0,00; otherwise the default-locale currency format.
	 */
	private void atualizarInterface(BigDecimal valorNotaFiscal) {
		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
			lblValorPrazo.setText("R$ 0,00");
		} else {
			lblValorPrazo.setText(NumberFormat.getCurrencyInstance().format(valorNotaFiscal));
		}
	}

	/**
	 * responsavel por atualizar os valores no status
	 */
	public void calcularTotalPago(String... taxaServicoSelecionado) {
		//Calculo valor Total Pago
		BigDecimal totalPago = BigDecimal.ZERO;
		// Sums valorPago of every payment and shows it, updates the cash and prazo totals under
		// their preference with the same fee symbol, then computes change or balance from that
		// sum.
		for (FormaPagamentoNFC pagamento : viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) {
			totalPago = totalPago.add(pagamento.getValorPago());
		}
		lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(totalPago));

		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()){
			calcularTotalVista(taxaServicoSelecionado);
			calcularTotalPrazo(taxaServicoSelecionado);
		}

		//Calculo Troco ou Saldo
		calcularTroco(totalPago);
	}
	
	/**
	 * The view model computes the troco from the paid total: a positive value is a balance still
	 * due, shown under SALDO with save disabled and focus on the scan field; zero or negative is
	 * change, shown negated under TROCO with save enabled and focused, so -10.00 shows 10.00.
	 */
	private void calcularTroco(BigDecimal totalPago){
		viewModel.atualizarValorTroco(totalPago);
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			sctnTroco.setText("SALDO");
			sctnTroco.setForeground(SWTResourceManager.getColor(9));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco()));
			btnSalvar.setEnabled(false);
			txtProdutoEan.forceFocus();
		} else {
			sctnTroco.setText("TROCO");
			sctnTroco.setForeground(SWTResourceManager.getColor(3));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco().negate()));
			btnSalvar.setEnabled(true);
			btnSalvar.forceFocus();
		}
	}

	/**
	 * Takes the note from the PontoDeVendaNfcEditorInput (any other input type fails the cast),
	 * sets its additional information from the preferences, keeps the order-of-service id, hides
	 * delete and sets the save label; the workbench calls this before the controls are created.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		PontoDeVendaNfcEditorInput inputEditor = ((PontoDeVendaNfcEditorInput) input);
		NotaFiscalConsumidor nfc = inputEditor.getNfc();
		nfc.setDadosAdicionais(pref.getInfComplementarNfce());
		
		viewModel.setNotaFiscalConsumidor(nfc);
		origemOrdemServico = ((PontoDeVendaNfcEditorInput) input)
				.getOrigemOrdemServico();
		setSite(site);
		setInput(input);
		setShowExcluir(false);
		setTextoSalvar("Finalizar | F12");
	}

	/**
	 * No note: clean. Saved note: the view model decides. Otherwise the first call returns true,
	 * and later calls report dirty unless the note has neither items nor customer.
	 */
	@Override
	public boolean isDirty() {
		NotaFiscalConsumidor notaFiscal = viewModel.getNotaFiscalConsumidor();
		if (notaFiscal == null)
			return false;
		if (notaFiscal.isSalva())
			return viewModel.isDirty();
		if (firstTime) {
			firstTime = !firstTime;
			return true;
		}
		if (notaFiscal.getItensNotaFiscalConsumidor().isEmpty() && notaFiscal.getDestinatario() == null)
			return false;
		return true;
	}

	@Override
	protected void setAsyncFocus() {
		// Focuses the scan field only while it exists and is not disposed.
		if (txtProdutoEan != null && !txtProdutoEan.isDisposed())
			txtProdutoEan.setFocus();

	}

	/**
	 * Standard refresh: rebind, item count, totals, paid amount and change with the given fee
	 * symbol, then show the last item of the list in the detail fields.
	 */
	public void atualizarDadosTabela(String... taxaServicoSelecionado) {
		initDataBinding();
		atualizaQuantidadeItens();
		calcularValorTotal();
		calcularTotalPago(taxaServicoSelecionado);

		// ultimo is -1 on an empty list, which is why emptiness is tested before get.
		int ultimo = viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() - 1;

		if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty())
			setDadosProdutos(viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().get(ultimo));
		
	}

	private void atualizaQuantidadeItens(){
		txtTotalItens.setText(String.valueOf(viewModel.getQuantidadeItens()));
	}

	/**
	 * Chooses the customer: clears the price table, refuses while a credit or crediário payment is
	 * present unless there are at least two crediário payments, then opens the customer dialog.
	 */
	public void abrirSelecaoCliFor() {
		viewModel.getNotaFiscalConsumidor().setTabelaPreco(null);

		// Verifica se há forma de pagamento Crédito de Cliente ou Crediário
		if (viewModel.verificarFormaPagamentoCrediarioCredito()) {
			int numeroPagamentos = FormaPagamentoViewModel.getNumeroPagamentos(
					FormaPagamentoEnum.CREDIARIO,
					viewModel.getNotaFiscalConsumidor().getFormasPagamentos());

			if (numeroPagamentos <= 1) {
				NotifierHelper
						.notifyWarn("Atenção!",
								"Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
				return;
			}
		}
		// Seleção de cliente utilizando a versão otimizada com validação de
		// carteira do cliente.
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();

		if (clifor == null)
			return;

		// An active seller linked to the chosen customer replaces the current seller.
		if (clifor.getFuncionario() != null && clifor.getFuncionario().getAtivo())
			viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(clifor.getFuncionario());

		// Names over 60 characters are refused and the note keeps its previous customer.
		if (clifor.getRazaoSocial() != null && clifor.getRazaoSocial().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres na razão social. Altere o cadastro para prosseguir.");
			return;
		}

		if (clifor.getNomeFantasia() != null && clifor.getNomeFantasia().length() > 60) {
			NotifierHelper.notifyWarn("Atenção!", "Destinatário possuí mais de 60 caracteres no Nome. Altere o cadastro para prosseguir.");
			return;
		}

		// The new customer starts without a chosen address.
		viewModel.getNotaFiscalConsumidor().setDestinatario(clifor);
		viewModel.getNotaFiscalConsumidor().setEnderecoCliente(null);

		// Condições para abrir o dialog de seleção da tabela de preço
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()
				&& viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
			// Default table for the customer, used when the condition below holds and the pricing
			// is still open (no payments).
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);
			//SE CLIENTE TEM TABELA DE PREÇO ATIVA E NENHUMA ESTÁ SELECIONADA, OU SE A SELECIONADA NÃO COINCIDE COM A DO CLIENTE E O USUÁRIO CONFIRMA
			if ((!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva()
					&& viewModel.getNotaFiscalConsumidor().getTabelaPreco() == null) || (!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && !viewModel
					.getNotaFiscalConsumidor().getTabelaPreco().equals(tabelaPrecoPadrao)
					&& MessageHelper.openConfirm("A tabela de preço do cliente " + clifor.getRazaoSocial()
							+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?"))) {
				// With no default table for the customer the operator picks one from
				// findAllSemUsuario; a pick is applied through selecionarTabelaPreco.
				if (tabelaPrecoPadrao == null)
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(clifor),
							false);

				if (tabelaPrecoPadrao != null)
					selecionarTabelaPreco(tabelaPrecoPadrao);
			}
		}

		// With several addresses and the matching preference, the picked address is kept only when
		// it has an id; otherwise the note gets none.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);

			if (endereco != null && endereco.getId() != null)
				viewModel.getNotaFiscalConsumidor().setEnderecoCliente(endereco);
			else
				viewModel.getNotaFiscalConsumidor().setEnderecoCliente(null);

		}
		// Shows the customer, enables the observations button and opens the observations dialog
		// when the preference asks for it.
		atualizarDadosCliente(clifor);
		btnInfCliente.setEnabled(true);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
			openObservacaoClienteDialog();
		}
	}

	/**
	 * Adds the customer through the view model, locks the name and CPF fields, takes the
	 * customer's active seller only when none is set, and rebinds.
	 */
	public void atualizarDadosCliente(ClienteFornecedor clifor) {
		viewModel.adicionarClienteNotaFiscal(clifor);
		txtCliente.setEnabled(false);
		txtCpfCnpj.setEnabled(false);

		if (viewModel.getNotaFiscalConsumidor().getVendedorFuncionario() == null && clifor.getFuncionario() != null
				&& clifor.getFuncionario().getAtivo())
			viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(clifor.getFuncionario());

		initDataBinding();
	}


	/**
	 * Adds the scanned or typed entry: spaces are removed, ProdutoHelper parses it and adds the
	 * items to the view model, and each returned item gets price table, fiscal benefit, promotion
	 * discount, photo and detail display before the shared refresh.
	 */
	protected void buscarAdicionarProduto() throws Exception, NullTributacaoException {
		String eanQuantidade = txtProdutoEan.getText().replace(" ", "");
		// The fee symbol is read before the items are added and reused for the refresh.
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();

		List<ItemNotaFiscalConsumidor> itens = new ProdutoHelper().adicionarItemNotaFiscalConsumidor(eanQuantidade, viewModel);

		// Nothing added: the text is selected so the operator can retype it.
		if (itens == null || itens.isEmpty()) {
			txtProdutoEan.selectAll();
			return;
		}
		for (ItemNotaFiscalConsumidor itemNotaFiscal : itens) {
			processarTabelaPreco(itemNotaFiscal);
			definirBeneficioFiscal(itemNotaFiscal);
			atualizarPromocaoDesconto(itemNotaFiscal);
			atualizarImagemProduto(itemNotaFiscal);
			setDadosProdutos(itemNotaFiscal);
		}

		finalizarAdicaoItens(tipoTaxaSelecionado);
	}
	
	/**
	 * Under the product price-table preference the product's default table, or one the operator
	 * picks when the product has tables but no default, sets the unit price and the total.
	 */
	private void processarTabelaPreco(ItemNotaFiscalConsumidor itemNotaFiscal) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(itemNotaFiscal.getProduto());

			if (tabelaPrecoPadrao == null && !itemNotaFiscal.getProduto().getProdutoTabelasPreco().isEmpty())
				tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco
						.findAll(itemNotaFiscal.getProduto()), false);

			if (tabelaPrecoPadrao != null) {
				itemNotaFiscal.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(itemNotaFiscal.getProduto(), tabelaPrecoPadrao));
				itemNotaFiscal.setValorTotal(itemNotaFiscal.getValorUnitario().multiply(itemNotaFiscal.getQuantidade()));
			}
		}
	}

	private void definirBeneficioFiscal(ItemNotaFiscalConsumidor itemNotaFiscal) {
		// The product's fiscal-benefit code is copied to the item only when it has one.
		String codigoBeneficioFiscal = itemNotaFiscal.getProduto().getCodigoBeneficioFiscal();
		if (codigoBeneficioFiscal != null)
			itemNotaFiscal.setCodigoBeneficioFiscal(codigoBeneficioFiscal);
	}

	private void atualizarPromocaoDesconto(ItemNotaFiscalConsumidor itemNotaFiscal) {
		// Discounts are recalculated across the items unless ProdutoHelper.getPromocaoLiquidacao
		// returns true for this item.
		boolean atualizarDesconto = ProdutoHelper.getPromocaoLiquidacao(itemNotaFiscal);

		if (!atualizarDesconto)
			ProdutoHelper.atualizarDescontos(itemNotaFiscal, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
	}

	private void atualizarImagemProduto(ItemNotaFiscalConsumidor itemNotaFiscal) {
		// Shows the product photo when the preference asks for it and relays out the logo area.
		if (pref.getUtilizarFotoProdutoPdv()) {
			lblLogo.setImage(ImageHelper.getImagemProduto(itemNotaFiscal.getProduto()));
			lblLogo.getParent().layout(true);
		}
	}

	/**
	 * Spreads the service fee, refreshes count and totals, clears the scan field, recomputes the
	 * note, refreshes table and buttons; the CPF dialog opens after the first item when the
	 * preference asks for it.
	 */
	private void finalizarAdicaoItens(String tipoTaxaSelecionado) {
		viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
		atualizaQuantidadeItens();
		calcularValorTotal();
		limparSetarFoco();
		viewModel.recalcularValoresNota();
		calcularTotalPago(tipoTaxaSelecionado);
		atualizarDadosTabela(tipoTaxaSelecionado);
		tableVenda.deselectAll();
		verificarFuncoesBotoes();

		if (pref.getCpfNota() && viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() == 1)
			abrirDialogCpfNota();
	}

	/**
	 * Removes a payment chosen in a dialog; nothing happens, not even a refresh, when there are no
	 * payments.
	 */
	public void removerFormaPagamentoAtalho() {
		if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty())
			return;
		
		FormaPagamentoNFC fp = (FormaPagamentoNFC) DialogHelper.openSelectionRemoverPagamentoDialog(viewModel.getNotaFiscalConsumidor());
		if (fp != null)
			try {
				// Customer-credit payment: the credit and its outgoing movement are reloaded from
				// the database, dropping unsaved changes to them, and the movement is detached
				// from the payment.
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
				// The payment's surcharge is taken off other expenses without going below zero, so
				// 5.00 − 8.00 leaves 0.00.
				BigDecimal juros = viewModel.getNotaFiscalConsumidor().getValorOutrasDespesas().subtract(fp.getAcrescimo());
				viewModel.getNotaFiscalConsumidor().setValorOutrasDespesas(juros.compareTo(BigDecimal.ZERO) >= 0 ? juros : BigDecimal.ZERO);
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());
				viewModel.getNotaFiscalConsumidor().getFormasPagamentos().remove(fp);
				// Back to cash mode; validarVendaAVistaOuAPrazo asks again once the payment list
				// is empty.
				viewModel.getNotaFiscalConsumidor().setVendaAPrazo(false);
				viewModel.recalcularValoresNota();
				calcularTotalPago();
				calcularValorTotal();
				// Removing the last payment unlocks item entry.
				if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
					ativarCamposVenda();
				}
				verificarFuncoesBotoes();
				
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento", e1);
				
			}
		// Runs also when the dialog returned no payment.
		atualizarDadosTabela();
	}

	/**
	 * Cancels one item chosen from a dialog; requires items and no payments, at least two items,
	 * the optional password and an item that is not blocked.
	 */
	public void cancelarItemAtalho() {
		if (verificaBtnDescontoCancelarItem())
			if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() >= 2) {
				ItemNotaFiscalConsumidor item = null;

				if (pref.getInformarSenhaCancelarItem()) {
					SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ITEM);
					if (cid.open() == Window.OK)
						item = (ItemNotaFiscalConsumidor) DialogHelper.openCancelarItensVenda(viewModel.getNotaFiscalConsumidor()
								.getItensNotaFiscalConsumidor());
				} else
					item = (ItemNotaFiscalConsumidor) DialogHelper.openCancelarItensVenda(viewModel.getNotaFiscalConsumidor()
							.getItensNotaFiscalConsumidor());

				if (item != null) {
					if (item.isBloqueado()) {
						NotifierHelper.notifyWarn("Atenção!", "Não é permitido remover o item");
						return;
					}
					try {
						// The size is checked once more just before removing.
						if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() < 2)
							return;

						viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().remove(item);
						viewModel.recalcularValoresNota();
						calcularValorTotal();
						calcularTotalPago();
					} catch (Exception e1) {
						log.error("Erro ao cancelar item", e1);
					}
					atualizarDadosTabela();
					verificarFuncoesBotoes();
				} else
					return;
			} else
				return;
	}

	/**
	 * Opens the CPF dialog only when the note has no customer, then rebinds and refocuses.
	 */
	private void abrirDialogCpfNota() {
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null)
			return;
		else {
		viewModel.abrirDialogCpfNota();
		initDataBinding();
		setFocus();
		}
	}

	/**
	 * Fills the detail fields: quantity with the quantity decimals, unit price prefixed with "R$
	 * ", subtotal as unit × quantity rounded to two places, e.g. 2.499 × 3 = 7.497 shows 7.50, and
	 * the description upper-cased.
	 */
	private void setDadosProdutos(ItemNotaFiscalConsumidor item) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		txtQuantidade.setText(formatter.format(item.getQuantidade()));

		formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		BigDecimal vlUnitario = item.getValorUnitario();
		txtPrecoUnitario.setText("R$ "+formatter.format(vlUnitario));

		BigDecimal subTotal = vlUnitario.multiply(item.getQuantidade());

		txtSubTotal.setText(DecimalFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(subTotal)));
		txtDescricaoProduto.setText(item.getDescricaoProduto().toUpperCase());
	}		
	
	/**
	 * Empties the scan field and forces focus back to it for the next item.
	 */
	private void limparSetarFoco() {
		txtProdutoEan.setText("");
		txtProdutoEan.forceFocus();
	}

	/**
	 * Recomputes the note, then shows total discounts, interest and note total in currency format.
	 */
	public void calcularValorTotal() {
		viewModel.recalcularValoresNota();
		BigDecimal totalDesconto = calcularDescontoTotal();
		lblTotalDescontos.setText(formatarMoeda(totalDesconto));
		BigDecimal valorTotalNota = viewModel.getNotaFiscalConsumidor().getValorTotalNota();
		txtValorTotal.setText(formatarMoeda(valorTotalNota));
		lblValorJuros.setText(NumberFormat.getCurrencyInstance().format(viewModel.getNotaFiscalConsumidor().getValorTotalJuros()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getNotaFiscalConsumidor().getValorTotalNota()));
	}

	/**
	 * A sale a prazo sums the items' prazo discounts; a cash sale uses the note's valorDesconto.
	 */
	private BigDecimal calcularDescontoTotal() {
		NotaFiscalConsumidor notaFiscal = viewModel.getNotaFiscalConsumidor();
		if (notaFiscal.isVendaAPrazo()) {
			return notaFiscal.getItensNotaFiscalConsumidor().stream()
					.map(ItemNotaFiscalConsumidor::getValorDescontoPrazo)
					.reduce(BigDecimal.ZERO, BigDecimal::add);
		} else {
			return notaFiscal.getValorDesconto();
		}
	}

	private String formatarMoeda(BigDecimal valor) {
		return NumberFormat.getCurrencyInstance().format(valor);
	}

	
	/**
	 * Enables or disables the shortcut buttons; verificarFuncoesBotoes runs in between, and the
	 * seller, save and remove-payment calls after it take precedence for those buttons.
	 * Price-table controls follow only under their preference.
	 */
	private void ativarDesativarAtalhos(boolean ativar) {
		btnCliente.setEnabled(ativar);
		btnNovaVenda.setEnabled(ativar);
		btnProdutos.setEnabled(ativar);
		verificarFuncoesBotoes();
		btnVendedor.setEnabled(ativar);
		btnSalvar.setEnabled(ativar);
		btnRemoverPagto.setEnabled(ativar);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(ativar);
			btnSelecionarTabPreco.setEnabled(ativar);
			btnLimparTabPreco.setEnabled(ativar);
		}
	}

	/**
	 * Locks item entry: scan field read-only, product button and table disabled, price-table
	 * controls disabled under their preference.
	 */
	private void desativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(false);
		txtProdutoEan.setEditable(false);
		tvProdutosVenda.getTable().setEnabled(false);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
		        .isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(false);
			btnSelecionarTabPreco.setEnabled(false);
			btnLimparTabPreco.setEnabled(false);
		}
	}

	/**
	 * Unlocks item entry, the reverse of desativarCamposVenda.
	 */
	private void ativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(true);
		txtProdutoEan.setEditable(true);
		tvProdutosVenda.getTable().setEnabled(true);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
		        .isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(true);
			btnSelecionarTabPreco.setEnabled(true);
			btnLimparTabPreco.setEnabled(true);
		}
	}

	/**
	 * Static quantity check run before saving: skipped when both stock preferences are off;
	 * otherwise each item's quantity is compared with its product's getQuantidadeMinima value and
	 * the first excess shows an error and returns false. Example: quantity 5 against 3 fails.
	 */
	public static boolean validarQuantidadeEstoque(NotaFiscalConsumidorViewModel viewModel) {

		Preferencia p = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = p.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = p.isNaoPermitirVendaEstoqueReservado();

		if (!validarEstoqueInsuficiente && !naoPermitirVendaEstoqueReservado)
			return true;

		for (ItemNotaFiscalConsumidor item : viewModel.getNotaFiscalConsumidor()
		        .getItensNotaFiscalConsumidor()) {
			Produto produto = item.getProduto();
			BigDecimal quantidadeVendida = item.getQuantidade();
			BigDecimal estoqueDisponivel = produto.getQuantidadeMinima();

			if (quantidadeVendida.compareTo(
			        estoqueDisponivel) > 0) {
			  	NotifierHelper.notifyErro("Ocorreu um erro", 
			  			"A quantidade do produto " + 
			        produto.getDescricao() + 
			        " excede o estoque disponível. Estoque atual: " +
			        estoqueDisponivel);
			  	// Payments already entered are discarded when the stock check fails
			  	viewModel.getNotaFiscalConsumidor().getFormasPagamentos().clear();
			  	// After clearing, the list is also replaced with a new empty one.
			  	viewModel.getNotaFiscalConsumidor().setFormasPagamentos(new ArrayList<FormaPagamentoNFC>());
			        return false;
			}
		}

		return true;
	}

	/**
	 * Runs every button check; the save check runs last and can only enable.
	 */
	private void verificarFuncoesBotoes() {
		verificaBtnDescontoCancelarItem();
		verificaBtnPagamento();
		verificaBtnRemoverPagamento();
		verificaBtnValeTroco();
		verificaBtnSalvar();
	}

	private void criarSelecaoTabelaPreco(Composite compositeInfoVendedor) {
		// Adds an empty one-column composite to the seller row.
		Composite compositeTabelaPreco = new Composite(compositeInfoVendedor, SWT.NONE);
		formToolkit.adapt(compositeTabelaPreco);
		formToolkit.paintBordersFor(compositeTabelaPreco);
		compositeTabelaPreco.setLayout(new GridLayout(1, false));
		
		GridData gd_txtTabPreco = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtTabPreco.widthHint = 190;
	}

	/**
	 * Three states: items with payments disable discount, cancel and fee controls and return
	 * false; items without payments enable them, cancel only when viewModel.getQuantidadeItens()
	 * is above one, and return true; no items disable cancel and both discount buttons and return
	 * false, leaving the fee fields as they were.
	 */
	public boolean verificaBtnDescontoCancelarItem() {
		if (notaFiscalTemItens()) {
			if (notaFiscalTemFormasPagamento()) {
				desativarBotoes();
				return false;
			} 
			
			configurarBotaoCancelarItem();
			ativarBotoes();
			return true;
		} 
		
		desativarBotoesPrincipais();
		return false;
	}

	private boolean notaFiscalTemItens() {
		return viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor() != null &&
		       !viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty();
	}

	private boolean notaFiscalTemFormasPagamento() {
		return !viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty();
	}

	private void configurarBotaoCancelarItem() {
		btnCancelarItem.setEnabled(viewModel.getQuantidadeItens().compareTo(BigDecimal.ONE) > 0);
	}

	private void ativarBotoes() {
		btnDesconto.setEnabled(true);
		btnRemoverDescontos.setEnabled(true);
		btnLimparTaxaServico.setEnabled(true);
		txtTaxaServico.setEnabled(true);
		txtTaxaEntrega.setEnabled(true);
		btnLimparTaxaEntrega.setEnabled(true);
	}

	private void desativarBotoes() {
		btnCancelarItem.setEnabled(false);
		btnDesconto.setEnabled(false);
		btnRemoverDescontos.setEnabled(false);
		btnLimparTaxaServico.setEnabled(false);
		txtTaxaServico.setEnabled(false);
		txtTaxaEntrega.setEnabled(false);
		btnLimparTaxaEntrega.setEnabled(false);
	}

	private void desativarBotoesPrincipais() {
		btnCancelarItem.setEnabled(false);
		btnDesconto.setEnabled(false);
		btnRemoverDescontos.setEnabled(false);
	}

	/**
	 * Enabled while there are items and the paid total is below the note total; e.g. total 100.00
	 * with 60.00 paid stays enabled, with 100.00 paid it is disabled.
	 */
	public boolean verificaBtnPagamento() {

		if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor() == null  ||
		    viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {

			btnPagamento.setEnabled(false);
			return false;
		}

		BigDecimal totalPago = BigDecimal.ZERO;
		// The loop disables the button whenever a payment exists; the comparison below turns it
		// back on if a balance remains.
		for (FormaPagamentoNFC forma : viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) {

			btnPagamento.setEnabled(false);
			totalPago = totalPago.add(forma.getValorPago());
		}

		if (viewModel.getNotaFiscalConsumidor().getValorTotalNota().compareTo(totalPago) <= 0) {
			btnPagamento.setEnabled(false);
			return false;
		}

		btnPagamento.setEnabled(true);
		return true;
	}

	public boolean verificaBtnRemoverPagamento() {

		// Enabled exactly when at least one payment exists.
		if (viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty()) {
			btnRemoverPagto.setEnabled(false);
			return false;
		}

		btnRemoverPagto.setEnabled(true);
		return true;
	}

	public boolean verificaBtnValeTroco() {

		// Disabled when any payment is a voucher; otherwise enabled only when calcularTroco last
		// titled the panel TROCO and the troco is negative.
		for (FormaPagamentoNFC forma : viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) {

			if (forma.getForma().equals(FormaPagamentoEnum.VALE)) {
				btnValeTroco.setEnabled(false);
				return false;
			}

		}

		if (sctnTroco.getText().equals("TROCO") &&
		    viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
			btnValeTroco.setEnabled(true);
			return true;
		} else {
			btnValeTroco.setEnabled(false);
			return false;
		}

	}

	private void verificaBtnSalvar() {
		// Only turns save on when a payment exists; it does not turn it off.
		if (!viewModel.getNotaFiscalConsumidor().getFormasPagamentos().isEmpty())
			btnSalvar.setEnabled(true);
	}

	public NotaFiscalConsumidorViewModel getViewModel() {
		return viewModel;
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	public String getCvTipoTaxa() {
		// Current text of the fee-type combo.
		return cvTipoTaxa.getCombo().getText().toString();
	}

	public void verificarTipoTaxaVenda() {

		// Selects the first combo entry for PERCENTUAL and the second for any other default; with
		// no preference or no default the combo is left as it is.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null ||
		    PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() == null)
			return;
		
		if (PreferenciaHelper.getPreferenciaEmpresaLogada()
		        .getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
			cvTipoTaxa.getCombo().select(0);
		} else {
			cvTipoTaxa.getCombo().select(1);
		}
	}

	@SuppressWarnings("unchecked")
	protected DataBindingContext initDataBinding() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> cpfDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("cpfDestinatario").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, cpfDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);
		IObservableValue<String> observeTextTxtClienteObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue<Object> nomeDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("nomeDestinatario").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget, nomeDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);
		IObservableList<Object> observeDetailTvProdutosVenda = PojoProperties.list("itensNotaFiscalConsumidor").observe(viewModel.getNotaFiscalConsumidor());
		tvProdutosVenda.setInput(observeDetailTvProdutosVenda);
		IObservableValue<String> observeTextTxtEmailObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("emailDestinatario").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);
		IObservableValue<String> observeTextTxtVendedorObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue<Object> vendedorFuncionariocodigoNomeServicegetNotaFiscalConsumidorObserveValue = PojoProperties.value("vendedorFuncionario.nome").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget, vendedorFuncionariocodigoNomeServicegetNotaFiscalConsumidorObserveValue, null, null);
		// The table-code field is bound only when it exists.
		if (txtTabPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.NONE).observe(txtTabPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties.value("tabelaPreco.nome").observe(viewModel.getNotaFiscalConsumidor());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget, tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}
		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		IObservableValue<String> observeTexttxtTaxaEntregaObserveWidget = (IObservableValue<String>) WidgetProperties.text(SWT.Modify).observe(txtTaxaEntrega);
		IObservableValue<Object> taxaEntregaServicegetAuxiliarVendaObserveValue = PojoProperties.value("valorFrete").observe(viewModel.getNotaFiscalConsumidor());
		bindingContext.bindValue(observeTexttxtTaxaEntregaObserveWidget, taxaEntregaServicegetAuxiliarVendaObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
		return bindingContext;
	}

	public void openObservacaoClienteDialog() {
		// Shows the customer's observations; does nothing without a customer.
		if (viewModel.getNotaFiscalConsumidor().getDestinatario() == null)
			return;

		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(
		        viewModel.getNotaFiscalConsumidor().getDestinatario());
		dialog.open();
	}

	/**
	 * Rounds to two places and formats with two decimals.
	 */
	private static String formatarBigDecimal(BigDecimal valor) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(
		        MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * Save As follows the save button's state.
	 */
	@Override
	public boolean isSaveAsAllowed() {
		return btnSalvar.isEnabled();
	}

	/**
	 * Ties a panel password to the note: when the service returns one for the note a new
	 * SenhaPainel with it is saved in the open lot; otherwise a password is generated when the
	 * gourmet settings use panel passwords, after confirmation when they ask for it.
	 */
	private void gerarSenhaPedido(NotaFiscalConsumidor nota) {

		Integer senha = serviceSenhaPainel.getSenhaNFCe(nota);
		LoteSenhaPainelService serviceLote = new LoteSenhaPainelService();
		LoteSenhaPainel lote = serviceLote.findLoteAberto();

		if (senha == null) {
			try {
				if (EmpresaHelper.getParametrosGourmetEmpresaLogada().isUtilizarSenhaPainel()) {
					if (!EmpresaHelper.getParametrosGourmetEmpresaLogada().isSolicitarSenhaPainel() ||
					    MessageHelper.openConfirm("Deseja gerar senha para este pedido?"))
						serviceSenhaPainel.gerarSenha(null, nota, null);
				}
			} catch (ParametrosGourmetException e) {
				e.printStackTrace();
			}
		} else {
			SenhaPainel novaSenha = new SenhaPainel();
			novaSenha.setNotaFiscalConsumidor(nota);
			novaSenha.setSenha(senha);
			novaSenha.setLote(lote);

			serviceSenhaPainel.saveOrUpdate(novaSenha);
		}

	}

	/**
	 * Opens product selection, first asking the BUSCAR_PRODUTO password when the preference
	 * requires it; errors are logged at info level.
	 */
	public void validarSenhaBuscarProduto() {
		try {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada()
			        .isSolicitarSenhaBuscarProduto()) {
				abrirSelecaoProdutos();
			} else {
				SolicitacaoSenhaDialog bpd = new SolicitacaoSenhaDialog(
				        SolicitacaoSenhaDialog.TipoSolicitacao.BUSCAR_PRODUTO);
				if (bpd.open() == Window.OK) {
					abrirSelecaoProdutos();
				}
			}
		} catch (Exception e) {
			log.info("Ocorreu um erro ao buscar os produtos", e);
		}
	}
	

}
