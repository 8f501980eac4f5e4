/*
 * Runs a point-of-sale screen that builds up a CupomFiscal held in a CupomFiscalViewModel, from
 * the first scanned item to the save and transmission in salvarRegistro. The widget code reads the
 * coupon that init took from the editor input. Most actions follow one pattern: they change the
 * coupon through the view model, then run a shared refresh chain. That chain is
 * recalcularValoresCupomFiscal, calcularValorTotal, calcularTotalPago with calcularTroco, and
 * atualizarDadosTabela, which also rebuilds the data bindings. The verifica* methods enable or
 * disable buttons from the coupon's state. Adding items unlocks discounts and payment, the first
 * payment locks item entry, and a zero or negative balance enables saving.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.cfe.CupomFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.AmbienteCupomFiscalEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoTaxaServicoPreferenciaEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog.TipoSolicitacao;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemSat;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemSat;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitarioItemSat;
import br.com.velvonor.ecf.telas.editors.editorsInput.PontoDeVendaSATEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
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
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class PontoDeVendaSATEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.PontoDeVendaSATEditor";
	/**
	 * Creates, adapts and paints borders for every section, composite and control on this screen
	 * so they share the forms look; it is built on the default display when the editor is
	 * constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Replaced on each initDataBinding call. The previous context is disposed first, so bindings
	 * to an old coupon never stay alive. The client clear button calls updateTargets on whichever
	 * context is current at that moment.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Preferences of the logged company, read once when the editor is constructed. Some handlers
	 * use this snapshot, while others call PreferenciaHelper again at the moment they run.
	 */
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	/**
	 * Copied from the editor input in init and otherwise reachable only through its getter and
	 * setter.
	 */
	private Long origemOrdemServico;
	private Logger log = Logger.getLogger(PontoDeVendaSATEditor.class);
	/**
	 * Owns the coupon being edited and the calculations on it. It is created empty in the
	 * constructor, and init then gives it the input's coupon.
	 */
	private CupomFiscalViewModel viewModel;
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	/**
	 * Row last picked in the item table, set by the selection listener, which also fills the
	 * detail panel from it.
	 */
	private ItemCupomFiscal itemSelecionado;
	/**
	 * Font size shared by section titles and the detail labels.
	 */
	private final Integer sizeLabelGroup = 9;
	private Text txtProdutoEan;
	private TableViewer tvProdutosVenda;
	private Table tableVenda;
	private Text txtCliente;
	private NumberTextField txtCpfCnpj;
	private Text txtVendedor;
	private Text txtTabPreco;
	private Text txtTotalItens;
	private Label lblLogo;
	private Text txtDescricaoProduto;
	private Text txtQuantidade;
	private Text txtPrecoUnitario;
	private Text txtSubTotal;
	private Text txtValorTotal;
	private Text txtTaxaServico;
	private Text txtTaxaEntrega;
	private Button btnProdutos;
	private Button btnPagamento;
	private Button btnCliente;
	private Button btnVendedor;
	private Button btnRemoverPagto;
	private Button btnCancelarItem;
	private Button btnDesconto;
	private Button btnNovaVenda;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Button btnLimparTaxaServico;
	private Button btnLimparTaxaEntrega;
	private Button btnInfCliente;
	private Label lblTotalDescontos;
	private Label lblTotalPago;
	private Label lblValorJuros;
	private Section sctnTroco;
	private Label lblTroco;
	private Button btnRemoverDescontos;
	private Button btnAlinhar;
	private MenuItem mntmRemoverAdicional;
	private MenuItem mntmInserirAdicional;
	private MenuItem mntmInserirOpcional;
	/**
	 * Makes the first isDirty call on an unsaved coupon answer true even before any item exists;
	 * that call flips it to false for good.
	 */
	private boolean firstTime = true;
	private Composite compositeCliente_1;
	/**
	 * Read-only combo of service fee kinds, each labelled by its enum symbol. Its text decides in
	 * salvarRegistro whether the fee is a percentage (it contains "%"), and it is passed to the
	 * view model whenever item fees are recalculated.
	 */
	private ComboViewer cvTipoTaxa;

	public PontoDeVendaSATEditor() {
		viewModel = new CupomFiscalViewModel();
	}

	@Override
	public void dispose() {
		// Once this part is disposed, focus is handed to whichever editor is active on the page
		// afterwards, if there is one.
		super.dispose();
		if (getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor() != null) {
			getEditorSite().getPart().getSite().getWorkbenchWindow().getActivePage().getActiveEditor().setFocus();
		}
	}

	@Override
	protected void salvarRegistro() {
		// Only a percentage fee is range-checked. A fixed-amount fee, or an empty field, goes
		// straight to saving.
		if (cvTipoTaxa.getCombo().getText().contains("%") && !txtTaxaServico.getText().trim().isEmpty()) {
			// The comma is swapped for a dot before parsing, so "12,5" becomes 12.5 and then 12.50
			// after scaling. An empty field skips the check; other text that does not parse throws
			// a NumberFormatException out of this method.
			BigDecimal valorTaxa = new BigDecimal(Double.parseDouble(txtTaxaServico.getText().toString().replace(",", ".")));
			valorTaxa = valorTaxa.setScale(2, BigDecimal.ROUND_HALF_UP);
			// Anything above 100 aborts the save with a notification, before shortcuts are
			// touched: "150" fails, while "100" passes because compareTo only rejects greater
			// values.
			if (valorTaxa.compareTo(BigDecimal.valueOf(100L)) > 0) {
				NotifierHelper.notifyErro("Valor inválido", "A taxa de serviço deve estar entre 0% e 100%");
				return;
			}
		}
		// The shortcuts and save button are switched off so the coupon cannot be changed while it
		// is saved and transmitted. A failed save or a failed transmission turns them back on
		// through habilitarSalvar, and a full success leaves them off.
		ativarDesativarAtalhos(false);
		// The logged user's open cash register is attached to the coupon just before the save.
		viewModel.getCupomFiscal().setCaixaAberto(CaixaHelper.getCaixaUsuarioLogado());
		// A failed save returns here, before the transmission counter is bumped, so the counter
		// only counts attempts that follow a successful save.
		if (!viewModel.salvarCupomFiscal().isOK()) {
			habilitarSalvar();
			return;
		}
		registrarQtTentativasDeTransmissao();

		// After a successful save, the operator is offered a link between the client and the
		// chosen price table when the service's list for that client lacks it. The new link
		// becomes the client's only default, because every existing link is unmarked before it is
		// added, and the client is then saved.
		ClienteFornecedor cliente = viewModel.getCupomFiscal().getDestinatario();
		TabelaPreco tabelaPreco = viewModel.getCupomFiscal().getTabelaPreco();
		if (cliente != null && tabelaPreco != null
				&& !serviceTabelaPreco.findAll(cliente).contains(tabelaPreco)
				&& MessageHelper.openConfirm(
						"A tabela de preço selecionada não está vinculada com o cliente. Deseja vincular agora?")) {
			for (ClienteFornecedorTabelaPreco cliforTabPreco : cliente.getCliforTabelasPreco()) {
				cliforTabPreco.setPadrao(false);
			}
			ClienteFornecedorTabelaPreco cftp = new ClienteFornecedorTabelaPreco(cliente, tabelaPreco);
			cftp.setPadrao(true);
			cliente.getCliforTabelasPreco().add(cftp);
			new ClienteFornecedorService().salvar(cliente);
		}
		// Transmission is requested with true. A non-OK status re-enables the shortcuts so the
		// operator can finish again, which saves and bumps the counter once more.
		if (!viewModel.transmitirCupomFiscalAposSalvo(true).isOK()) {
			habilitarSalvar();
		}
	}

	/**
	 * Counts the transmission attempts on the coupon. A null count is treated as 0, so the first
	 * call stores 1, the next stores 2, and so on.
	 */
	public void registrarQtTentativasDeTransmissao() {
		int qt = 0;
		if (viewModel.getCupomFiscal().getQtVezesTransmissao() != null) {
			qt = viewModel.getCupomFiscal().getQtVezesTransmissao();
		}
		viewModel.getCupomFiscal().setQtVezesTransmissao(qt + 1);
	}

	@Override
	protected void excluirDesativarRegistro() {
	}

	/**
	 * Re-enables the shortcut buttons and the save button after a failed save or transmission, by
	 * delegating to ativarDesativarAtalhos(true).
	 */
	public void habilitarSalvar() {
		ativarDesativarAtalhos(true);
	}

	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas da NFC-e?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// A reply of NO_ID discards pending entity changes and returns NO. A reply of YES_ID
				// attempts the save. Every other path, including an exception, returns CANCEL.
				if (ret == IDialogConstants.NO_ID) {
					// Pending entity changes are reverted through EntityManagerHelper before the
					// NO answer is returned.
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				}
				if (ret == IDialogConstants.YES_ID) {
					salvarRegistro();
				}
				return ISaveablePart2.CANCEL;
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'" + e);
				return ISaveablePart2.CANCEL;
			}
		}
		return ISaveablePart2.CANCEL;
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		// Five columns. Row one is the description (4) plus code entry (1). Row two is the item
		// table (4) plus the detail panel (1 column, 2 rows). Row three holds the four totals
		// sections beside that panel. The footer then spans 4 columns and 2 rows beside the logo.
		GridLayout gl_compositeTop = new GridLayout(5, false);
		gl_compositeTop.marginHeight = 2;
		gl_compositeTop.verticalSpacing = 0;
		compositeTop.setLayout(gl_compositeTop);
		GridData gd_compositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd_compositeTop.heightHint = 300;
		compositeTop.setLayoutData(gd_compositeTop);

		Section sctnItem = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnItem.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		sctnItem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnItem);
		sctnItem.setText("Descrição");

		Composite compositeItem = formToolkit.createComposite(sctnItem, SWT.NONE);
		formToolkit.paintBordersFor(compositeItem);
		sctnItem.setClient(compositeItem);
		compositeItem.setLayout(new GridLayout(1, false));

		txtDescricaoProduto = new Text(compositeItem, SWT.BORDER);
		txtDescricaoProduto.setEditable(false);
		txtDescricaoProduto.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.BOLD));
		txtDescricaoProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, true, 1, 1));
		formToolkit.adapt(txtDescricaoProduto, true, true);
		txtDescricaoProduto.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtDescricaoProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Section sctnEan = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEan.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		sctnEan.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnEan);
		sctnEan.setText("Entrada de dados");

		Composite compositeEan = formToolkit.createComposite(sctnEan, SWT.NONE);
		formToolkit.paintBordersFor(compositeEan);
		sctnEan.setClient(compositeEan);
		compositeEan.setLayout(new GridLayout(1, false));

		txtProdutoEan = new Text(compositeEan, SWT.BORDER);
		// Gaining focus selects the whole text, so the next scan or typed code replaces what is
		// already there.
		txtProdutoEan.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				txtProdutoEan.selectAll();
			}
		});
		txtProdutoEan.setFont(SWTResourceManager.getFont("Tahoma", 15, SWT.NORMAL));
		txtProdutoEan.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtProdutoEan.setToolTipText(
				"Informe o código interno ou o código de barras. Para venda com quantidade maior que 01, informe a quantidade acrescido de (*) ou (x) acompanhado do código(ex: 2*025)");
		// Enter or Tab with non-empty text adds the product through buscarAdicionarProduto. Any
		// exception beeps and opens an error with the message and stack trace, and the typed code
		// stays in the field.
		txtProdutoEan.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					if (txtProdutoEan.getText() != null && !txtProdutoEan.getText().isEmpty()) {
						try {
							buscarAdicionarProduto();
						} catch (Exception e2) {
							log.error(e2);
							ProdutoHelper.beepMensagem();
							MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(),
									ExceptionHelper.getStackTrace(e2));
						}
					}
				}
			}
		});
		formToolkit.adapt(txtProdutoEan, true, true);
		txtProdutoEan.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtProdutoEan.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));

		Section sctnProdutos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnProdutos.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		GridData gd_sctnProdutos = new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1);
		gd_sctnProdutos.heightHint = 50;
		sctnProdutos.setLayoutData(gd_sctnProdutos);
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Itens da venda");

		Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProdutos.setClient(compositeProdutos);
		GridLayout gl_compositeProdutos = new GridLayout(1, true);
		gl_compositeProdutos.marginHeight = 0;
		gl_compositeProdutos.verticalSpacing = 0;
		compositeProdutos.setLayout(gl_compositeProdutos);

		// ArrayContentProvider accepts the observable item list that initDataBinding sets as input
		// each time it runs.
		tvProdutosVenda = new TableViewer(compositeProdutos, SWT.FULL_SELECTION | SWT.BORDER);
		tvProdutosVenda.setContentProvider(ArrayContentProvider.getInstance());

		tableVenda = tvProdutosVenda.getTable();
		tableVenda.setLinesVisible(false);
		tableVenda.setHeaderVisible(true);
		tableVenda.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
		tableVenda.setBackground(SWTResourceManager.getColor(255, 255, 225));

		formToolkit.paintBordersFor(tableVenda);

		// The Delete key is ignored while the coupon has fewer than two items, so this key cannot
		// remove the last one. When the preference asks for a password, the item is removed only
		// if the dialog returns OK. The discount update and full recalculation below run after the
		// dialog whatever its result.
		tableVenda.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(org.eclipse.swt.events.KeyEvent e) {
				if (e.keyCode == SWT.DEL) {
					if (viewModel.getCupomFiscal().getItensCupomFiscal().size() < 2) {
						return;
					}
					ItemCupomFiscal item = (ItemCupomFiscal) SelectionHelper.getObject(tvProdutosVenda.getSelection());
					if (item == null) {
						MessageHelper.openInformation("Nenhum produto selecionado!");
						return;
					}
					try {
						if (pref.getInformarSenhaCancelarItem()) {
							SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
							if (cid.open() == Window.OK) {
								viewModel.getCupomFiscal().removerItem(item);
							}
						} else {
							viewModel.getCupomFiscal().removerItem(item);
						}
						ProdutoHelper.atualizarDescontos(item, viewModel.getCupomFiscal().getItensCupomFiscal());
						viewModel.recalcularValoresCupomFiscal();
						calcularValorTotal();
						calcularTotalPago();
						atualizarDadosTabela();
					} catch (Exception ex) {
						log.error("Ocorreu um erro ao remover o item do cupom", ex);
					}
				}
			}
		});

		// Picking a row fills the detail panel and, with the photo preference on, replaces the
		// logo with the product image. It also enables the add-on entries only where they apply:
		// remove only if add-ons were launched, and insert only if the product permits add-ons or
		// options.
		tvProdutosVenda.addSelectionChangedListener(event -> {
			itemSelecionado = (ItemCupomFiscal) SelectionHelper.getObject(tvProdutosVenda.getSelection());
			if (itemSelecionado != null) {
				setDadosProdutos(itemSelecionado);
				if (pref.getUtilizarFotoProdutoPdv()) {
					lblLogo.setImage(ImageHelper.getImagemProduto(itemSelecionado.getProduto()));
					lblLogo.getParent().layout(true);
				}
				mntmRemoverAdicional.setEnabled(itemSelecionado.isPossuiAdicionaisLancados());
				mntmInserirAdicional.setEnabled(ProdutoHelper.isPermiteAdicionalCom(itemSelecionado.getProduto()));
				mntmInserirOpcional.setEnabled(ProdutoHelper.isPermiteOpcionalCom(itemSelecionado.getProduto()));
			}
		});

		// Context menu of the item table; some entries exist only for certain roles or
		// preferences, checked once while the menu is built.
		Menu menu = new Menu(tableVenda);
		tableVenda.setMenu(menu);

		MenuItem mntmRemoverItem = new MenuItem(menu, SWT.NONE);
		// Removal goes through removerProduto, which asks for its own confirmation and handles
		// kits. Unlike the Delete key, this entry does not require two items, and it reads the
		// password preference fresh each time.
		mntmRemoverItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}
				try {
					ItemCupomFiscal itemSelecionado = (ItemCupomFiscal) selecao.getFirstElement();
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaCancelarItem()) {
						SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
						if (cid.open() == Window.OK) {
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

		MenuItem mntmDescontoProduto = new MenuItem(menu, SWT.NONE);
		// Opens a percentage discount for the first selected item only; errors from the dialog or
		// the calculation are logged.
		mntmDescontoProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}
				try {
					abrirDialogDescontoPorProduto((ItemCupomFiscal) selecao.getFirstElement());
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao dar desconto diretamente no produto", e1);
				}
			}
		});
		mntmDescontoProduto.setImage(ImageEnum.ICONE_PROMOCAO_PEQUENO.getImage());
		mntmDescontoProduto.setText("Desc. em porcentagem");

		// The view product entry is created only for roles allowed to edit products. It reloads
		// the product by id through ProdutoService before opening the product editor with it.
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
					ItemCupomFiscal item = (ItemCupomFiscal) selecao.getFirstElement();
					ProdutoEditorInput pei = new ProdutoEditorInput(new ProdutoService().findById(item.getProduto().getId()));
					EditorHelper.abrirEditor(pei, "br.com.velvonor.ecf.produtoEditor");
				}
			});
			mntmEditarItem.setImage(ImageCache.getImage("produto/produto16.png"));
			mntmEditarItem.setText("Visualizar produto");
		}
		new MenuItem(menu, SWT.SEPARATOR);

		mntmInserirAdicional = new MenuItem(menu, SWT.NONE);
		// Add-on and option insertion both call buscarInserirAdicionaisAoProduto with true as the
		// second argument; only the third differs, false here and true for options. If the coupon
		// ends up with no items, the detail fields are cleared.
		mntmInserirAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}
				ItemCupomFiscal item = (ItemCupomFiscal) SelectionHelper.getObject(tvProdutosVenda.getSelection());
				if (item == null) {
					return;
				}
				viewModel.buscarInserirAdicionaisAoProduto(item, true, false);
				atualizarDadosTabela();
				verificarFuncoesBotoes();
				if (viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
					txtDescricaoProduto.setText("");
					txtPrecoUnitario.setText("");
					txtQuantidade.setText("");
					txtSubTotal.setText("");
					txtTotalItens.setText("");
				}
			}
		});
		mntmInserirAdicional.setImage(ResourceManager.getPluginImage("adicionalProduto/adicionalProduto16.png"));
		mntmInserirAdicional.setText("Adicional");

		mntmInserirOpcional = new MenuItem(menu, SWT.NONE);
		// Same flow as the add-on entry, with true as the third argument so the view model works
		// with options.
		mntmInserirOpcional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
				if (selecao.isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
					return;
				}
				ItemCupomFiscal item = (ItemCupomFiscal) SelectionHelper.getObject(tvProdutosVenda.getSelection());
				if (item == null) {
					return;
				}
				viewModel.buscarInserirAdicionaisAoProduto(item, true, true);
				atualizarDadosTabela();
				verificarFuncoesBotoes();
				if (viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
					txtDescricaoProduto.setText("");
					txtPrecoUnitario.setText("");
					txtQuantidade.setText("");
					txtSubTotal.setText("");
					txtTotalItens.setText("");
				}
			}
		});
		mntmInserirOpcional.setImage(ResourceManager.getPluginImage("adicionalProduto/opcionais16.png"));
		mntmInserirOpcional.setText("Opcional");

		mntmRemoverAdicional = new MenuItem(menu, SWT.NONE);
		// Does nothing when the selected item has no add-on list or an empty one; otherwise the
		// view model removes its add-ons and the table, buttons and, if no item remains, the
		// detail fields are refreshed.
		mntmRemoverAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
				if (selecao.isEmpty()) {
					MessageHelper.openWarning("Selecione um produto!");
					return;
				}
				ItemCupomFiscal item = (ItemCupomFiscal) SelectionHelper.getObject(tvProdutosVenda.getSelection());
				if (item == null || item.getAdicionais() == null || item.getAdicionais().isEmpty()) {
					return;
				}
				viewModel.removerAdicionalItem(item);
				atualizarDadosTabela();
				verificarFuncoesBotoes();
				if (viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
					txtDescricaoProduto.setText("");
					txtPrecoUnitario.setText("");
					txtQuantidade.setText("");
					txtSubTotal.setText("");
					txtTotalItens.setText("");
				}
			}
		});
		mntmRemoverAdicional.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverAdicional.setText("Remover adicional/opcional");

		// These two entries exist only when the company prices products through per-product
		// tables; the check runs once while the menu is built.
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
					ItemCupomFiscal prod = (ItemCupomFiscal) selecao.getFirstElement();
					// An item whose product has no tables is left alone. Otherwise the unit price
					// is recomputed from the chosen table and the line total reset, e.g. 4.50 × 3
					// = 13.50. Cancelling the dialog changes nothing, but the table is still
					// refreshed.
					if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
						return;
					}
					TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);
					if (tabelaPrecoPadrao != null) {
						prod.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
						prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
					}
					atualizarDadosTabela();
				}
			});
			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");

			MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemCupomFiscal prod = (ItemCupomFiscal) selecao.getFirstElement();
					if (prod != null) {
						// Restores the product's commercial unit price, rounded to two places by
						// MoneyHelper, and recomputes the line total from it, e.g. 10.00 × 2 =
						// 20.00.
						prod.setValorUnitario(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
						atualizarDadosTabela();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		// Same Table instance as tableVenda; this block gives it grid layout data spanning two
		// columns with a 100-pixel height hint.
		Table tableProdutos = tvProdutosVenda.getTable();
		tableProdutos.setLinesVisible(false);
		tableProdutos.setHeaderVisible(true);
		GridData gd_tableVenda = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gd_tableVenda.heightHint = 100;
		tableProdutos.setLayoutData(gd_tableVenda);

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemCupomFiscal) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setText("Código");
		tblclmnCodigo.setWidth(100);

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((ItemCupomFiscal) element).getDescricaoProduto().toUpperCase();
			}
		});
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();

		tblclmnDescricao.setText("Descrição");
		// Editable only when the user's role may change descriptions at the point of sale. A null
		// or empty value is rejected with a warning, and whitespace-only text is ignored without a
		// message. A value equal to the current description is not written.
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemCupomFiscal>(tvProdutosVenda) {
			@Override
			protected boolean canEdit(Object element) {
				return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda();
			}

			@Override
			protected void doSetValue(ItemCupomFiscal element, Object value) {
				if (value == null || value.toString().isEmpty()) {
					NotifierHelper.notifyWarn("Atenção!", "A descrição do item deve ser de 1 a 120 caracteres.");
					return;
				}
				if (StringUtils.isNotBlank(value.toString()) && !doGetValue(element).equals(value)) {
					element.setDescricaoProduto((String) value);
				}
			}

			@Override
			protected Object doGetValue(ItemCupomFiscal element) {
				// A null description is shown as an empty string, so the equals check in
				// doSetValue never runs on null.
				return element.getDescricaoProduto() == null ? "" : element.getDescricaoProduto();
			}
		});
		tblclmnDescricao.setWidth(226);

		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Unit prices use the number of decimals configured for unit values, read again
				// for every cell.
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				return formatter.format(((ItemCupomFiscal) element).getValorUnitario());
			}
		});
		TableColumn tblclmnValorUnitario = tvcValorUnitario.getColumn();
		tblclmnValorUnitario.setText("Preço Unit");
		// Price, quantity and discount cells are edited by dedicated editing-support classes that
		// receive this editor and the view model.
		tvcValorUnitario.setEditingSupport(new EditarValorUnitarioItemSat(tvProdutosVenda, this, viewModel));
		tblclmnValorUnitario.setWidth(130);

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				return formatter.format(((ItemCupomFiscal) element).getQuantidade());
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setText("Qtde");
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemSat(tvProdutosVenda, this, viewModel));
		tblclmnQuantidade.setWidth(80);

		TableViewerColumn tvcDesconto = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Discounts are shown rounded to two decimals through formatarBigDecimal.
				return formatarBigDecimal(((ItemCupomFiscal) element).getValorDesconto());
			}
		});
		TableColumn tblclmnDesconto = tvcDesconto.getColumn();
		tblclmnDesconto.setText("Desc.");
		tvcDesconto.setEditingSupport(new EditarDescontoItemSat(tvProdutosVenda, this, viewModel));
		tblclmnDesconto.setWidth(110);

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutosVenda, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemCupomFiscal item = ItemCupomFiscal.class.cast(element);
				// Rows without a calculated total show a blank cell instead of a number.
				if (item.getValorTotalCalculado() == null) {
					return "";
				}
				return formatarBigDecimal(item.getValorTotalCalculado());
			}

		});
		TableColumn tblclmnValorTotal = tvcValorTotal.getColumn();
		tblclmnValorTotal.setText("Valor Total");
		tblclmnValorTotal.setWidth(183);

		// Sorts by the negated item position, so items at positions 1, 2 and 3 get categories -1,
		// -2 and -3. They are listed as 3, 2, 1, with the most recent on top.
		tvProdutosVenda.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				ItemCupomFiscal item = ItemCupomFiscal.class.cast(element);
				return item.getPosicaoItem() * -1;
			}
		});

		tvProdutosVenda.getTable().setSortDirection(SWT.DOWN);

		// Detail panel for the current item; its text fields are read-only and are filled by
		// setDadosProdutos.
		Section sctnDetalhesIndiv = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDetalhesIndiv.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		sctnDetalhesIndiv.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2));
		sctnDetalhesIndiv.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		formToolkit.paintBordersFor(sctnDetalhesIndiv);
		sctnDetalhesIndiv.setText("Detalhes do produto");

		Composite compositeDetalhesIndiv = formToolkit.createComposite(sctnDetalhesIndiv, SWT.NONE);
		formToolkit.paintBordersFor(compositeDetalhesIndiv);
		compositeDetalhesIndiv.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		sctnDetalhesIndiv.setClient(compositeDetalhesIndiv);
		compositeDetalhesIndiv.setLayout(new GridLayout(1, false));

		Label lblQuantidade = new Label(compositeDetalhesIndiv, SWT.NONE);
		lblQuantidade.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("QUANTIDADE");
		lblQuantidade.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		txtQuantidade = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
		txtQuantidade.setEditable(false);
		GridData gd_txtQuantidade = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtQuantidade.heightHint = 26;
		txtQuantidade.setLayoutData(gd_txtQuantidade);
		txtQuantidade.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
		formToolkit.adapt(txtQuantidade, true, true);
		txtQuantidade.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtQuantidade.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Label lblPrecoUnitario = new Label(compositeDetalhesIndiv, SWT.NONE);
		lblPrecoUnitario.setText("PREÇO UNITÁRIO");
		lblPrecoUnitario.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		formToolkit.adapt(lblPrecoUnitario, true, true);
		lblPrecoUnitario.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		txtPrecoUnitario = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
		txtPrecoUnitario.setEditable(false);
		GridData gd_txtPrecoUnitario = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtPrecoUnitario.heightHint = 28;
		txtPrecoUnitario.setLayoutData(gd_txtPrecoUnitario);
		txtPrecoUnitario.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
		formToolkit.adapt(txtPrecoUnitario, true, true);
		txtPrecoUnitario.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtPrecoUnitario.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Label lblSubTotal = new Label(compositeDetalhesIndiv, SWT.NONE);
		lblSubTotal.setText("SUB-TOTAL");
		lblSubTotal.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		formToolkit.adapt(lblSubTotal, true, true);
		lblSubTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));

		txtSubTotal = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
		txtSubTotal.setEditable(false);
		GridData gd_txtSubTotal = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gd_txtSubTotal.heightHint = 26;
		txtSubTotal.setLayoutData(gd_txtSubTotal);
		txtSubTotal.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
		formToolkit.adapt(txtSubTotal, true, true);
		txtSubTotal.setForeground(SWTResourceManager.getColor(0, 0, 153));
		txtSubTotal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

		Label lblValorTotal = new Label(compositeDetalhesIndiv, SWT.NONE);
		lblValorTotal.setText("VALOR TOTAL");
		lblValorTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
		lblValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", sizeLabelGroup, SWT.BOLD));
		formToolkit.adapt(lblValorTotal, true, true);

		txtValorTotal = new Text(compositeDetalhesIndiv, SWT.RIGHT | SWT.BORDER);
		txtValorTotal.setFont(SWTResourceManager.getFont("Arial Black", 16, SWT.NORMAL));
		GridData gd_txtValorTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtValorTotal.heightHint = 27;
		txtValorTotal.setLayoutData(gd_txtValorTotal);
		txtValorTotal.setEditable(false);
		formToolkit.adapt(txtValorTotal, true, true);
		txtValorTotal.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtValorTotal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		txtValorTotal.setText("");

		Section sctnDescontos = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDescontos.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW));
		sctnDescontos.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		sctnDescontos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDescontos);
		sctnDescontos.setText("DESCONTOS");

		Composite compositeDescontos = formToolkit.createComposite(sctnDescontos, SWT.NONE);
		formToolkit.paintBordersFor(compositeDescontos);
		sctnDescontos.setClient(compositeDescontos);
		compositeDescontos.setLayout(new GridLayout(1, false));

		lblTotalDescontos = new Label(compositeDescontos, SWT.NONE);
		lblTotalDescontos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTotalDescontos.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTotalDescontos, true, true);
		lblTotalDescontos.setText("R$0,00");

		Section sctnJuros = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnJuros.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_RED));
		sctnJuros.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		sctnJuros.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnJuros);
		sctnJuros.setText("JUROS (ACRÉSCIMO)");

		Composite compositeJuros = formToolkit.createComposite(sctnJuros, SWT.NONE);
		formToolkit.paintBordersFor(compositeJuros);
		sctnJuros.setClient(compositeJuros);
		compositeJuros.setLayout(new GridLayout(1, false));

		// Invisible button placed as the section's title-bar client. The same field is reassigned
		// for the change and total paid sections below, so it ends up holding the last of the
		// three.
		btnAlinhar = new Button(sctnJuros, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnJuros.setTextClient(btnAlinhar);

		lblValorJuros = new Label(compositeJuros, SWT.NONE);
		lblValorJuros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblValorJuros.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblValorJuros, true, true);
		lblValorJuros.setText("R$0,00");

		btnRemoverDescontos = new Button(sctnDescontos, SWT.NONE);
		// Clears every item discount, then recalculates the totals, the payments and change, and
		// the table.
		btnRemoverDescontos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ProdutoHelper.removerTodosDescontos(viewModel.getCupomFiscal().getItensCupomFiscal());
				calcularValorTotal();
				calcularTotalPago();
				atualizarDadosTabela();
			}
		});
		formToolkit.adapt(btnRemoverDescontos, true, true);
		sctnDescontos.setTextClient(btnRemoverDescontos);
		btnRemoverDescontos.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnRemoverDescontos.setToolTipText("Remove todos os descontos da venda.");

		// Its title and color switch between TROCO and SALDO in calcularTroco, depending on
		// whether money is still owed.
		sctnTroco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
		sctnTroco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		sctnTroco.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTroco);
		sctnTroco.setText("TROCO");

		btnAlinhar = new Button(sctnTroco, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnTroco.setTextClient(btnAlinhar);

		Composite compositeTroco = formToolkit.createComposite(sctnTroco, SWT.NONE);
		formToolkit.paintBordersFor(compositeTroco);
		sctnTroco.setClient(compositeTroco);
		compositeTroco.setLayout(new GridLayout(1, false));

		lblTroco = new Label(compositeTroco, SWT.NONE);
		lblTroco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblTroco.setText("R$0,00");
		lblTroco.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTroco, true, true);

		Section sctnTotalPago = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTotalPago.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		sctnTotalPago.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		sctnTotalPago.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		formToolkit.paintBordersFor(sctnTotalPago);
		sctnTotalPago.setText("TOTAL PAGO");

		Composite compositeTotalPago = formToolkit.createComposite(sctnTotalPago, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalPago);
		sctnTotalPago.setClient(compositeTotalPago);
		compositeTotalPago.setLayout(new GridLayout(1, false));

		btnAlinhar = new Button(sctnTotalPago, SWT.NONE);
		btnAlinhar.setVisible(false);
		formToolkit.adapt(btnAlinhar, true, true);
		sctnTotalPago.setTextClient(btnAlinhar);

		lblTotalPago = new Label(compositeTotalPago, SWT.NONE);
		GridData gd_lblTotalPago = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gd_lblTotalPago.heightHint = 26;
		lblTotalPago.setLayoutData(gd_lblTotalPago);
		lblTotalPago.setText("R$0,00");
		lblTotalPago.setFont(SWTResourceManager.getFont("Tahoma", 14, SWT.BOLD));
		formToolkit.adapt(lblTotalPago, true, true);

		Section sctnCliente = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 4, 2));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Rodapé");

		// Placeholder marker; its image and the message label are replaced further down once the
		// coupon's environment is known.
		Label lblImageHomolog = new Label(sctnCliente, SWT.NONE);
		formToolkit.adapt(lblImageHomolog, false, false);
		lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_AZUL.getImage());
		lblImageHomolog.setBackground(sctnCliente.getTitleBarGradientBackground());
		sctnCliente.setTextClient(lblImageHomolog);

		compositeCliente_1 = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente_1);
		sctnCliente.setClient(compositeCliente_1);
		// Fourteen columns hold, in order, the environment message (full width), then client,
		// CPF/CNPJ, item count, seller, fees and, when enabled, the price table controls.
		compositeCliente_1.setLayout(new GridLayout(14, false));

		Label lblMsgHomolog = new Label(compositeCliente_1, SWT.NONE);
		lblMsgHomolog.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, true, false, 14, 1));
		lblMsgHomolog.setAlignment(SWT.TRAIL);
		lblMsgHomolog.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblMsgHomolog, true, true);
		lblMsgHomolog.setText("Emiss\u00e3o normal");

		Label lblClienteCad = new Label(compositeCliente_1, SWT.NONE);
		lblClienteCad.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblClienteCad, true, true);
		lblClienteCad.setText("CLIENTE");

		txtCliente = new Text(compositeCliente_1, SWT.BORDER);
		txtCliente.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		GridData gd_txtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCliente.widthHint = 280;
		txtCliente.setLayoutData(gd_txtCliente);
		formToolkit.adapt(txtCliente, true, true);
		// Upper-cases every text insertion, typed or set by the binding, before it reaches the
		// field.
		txtCliente.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});

		btnInfCliente = new Button(compositeCliente_1, SWT.NONE);
		GridData gd_btnInfCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnInfCliente.widthHint = 29;
		btnInfCliente.setLayoutData(gd_btnInfCliente);
		btnInfCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.openObservacaoClienteDialog();
			}
		});
		formToolkit.adapt(btnInfCliente, true, true);
		btnInfCliente.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		// Stays disabled until a client is chosen in abrirSelecaoCliFor; clearing the client
		// disables it again.
		btnInfCliente.setEnabled(false);
		btnInfCliente.setToolTipText("Mostrar observações do cliente");

		Label lblCpfcnpj = new Label(compositeCliente_1, SWT.NONE);
		GridData gd_lblCpfcnpj = new GridData(SWT.LEFT, SWT.CENTER, false, true, 2, 1);
		gd_lblCpfcnpj.widthHint = 46;
		lblCpfcnpj.setLayoutData(gd_lblCpfcnpj);
		lblCpfcnpj.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblCpfcnpj, true, true);
		lblCpfcnpj.setText("CPF/CNPJ");

		// Limited to 14 characters. When focus leaves a non-empty field, its text is passed to
		// ValidatorHelper.isCpfCnpjValido.
		txtCpfCnpj = new NumberTextField(compositeCliente_1, SWT.BORDER);
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!txtCpfCnpj.getText().isEmpty()) {
					ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText());
				}
			}
		});
		txtCpfCnpj.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL));
		txtCpfCnpj.setTextLimit(14);
		GridData gdTxtCpfCnpj = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtCpfCnpj.widthHint = 89;
		txtCpfCnpj.setLayoutData(gdTxtCpfCnpj);
		formToolkit.adapt(txtCpfCnpj, true, true);
		txtCpfCnpj.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// Return is not treated as a traversal in this field, so pressing Enter here does
				// not move focus or fire a default action.
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
				}
			}
		});

		Button btnLimparCliente = new Button(compositeCliente_1, SWT.NONE);
		GridData gd_btnLimparCliente = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_btnLimparCliente.widthHint = 29;
		btnLimparCliente.setLayoutData(gd_btnLimparCliente);
		btnLimparCliente.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL));
		// Clearing the client is refused while a client credit or crediário payment, or any boleto
		// payment, exists. Otherwise the client fields are emptied and reopened and the client is
		// removed from the coupon. With price tables on, the price table is removed too, and the
		// widgets are refreshed from the model.
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModel.verificarFormaPagamentoCrediarioCredito()) {
					NotifierHelper.notifyWarn("Atenção!",
							"Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
					return;
				}
				if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO,
						viewModel.getCupomFiscal().getFormasPagamentos()) >= 1) {
					NotifierHelper.notifyWarn("Atenção!",
							"Para remover o cliente não pode haver forma de pagamento Boleto Bancário.\nVerifique!");
					return;
				}
				txtCliente.setText("");
				txtCpfCnpj.setText("");
				txtCliente.setEnabled(true);
				txtCpfCnpj.setEnabled(true);
				viewModel.removerClienteCupomFiscal();
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				bindingContext.updateTargets();
				txtCliente.setText("");
				txtCpfCnpj.setText("");
				txtCliente.setEnabled(true);
				txtCpfCnpj.setEnabled(true);
				btnInfCliente.setEnabled(false);
				viewModel.removerClienteCupomFiscal();
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				bindingContext.updateTargets();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);

		Label lblTotalItens = new Label(compositeCliente_1, SWT.NONE);
		GridData gd_lblTotalItens = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblTotalItens.widthHint = 58;
		lblTotalItens.setLayoutData(gd_lblTotalItens);
		lblTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblTotalItens, true, true);
		lblTotalItens.setText("QTD ITENS");

		txtTotalItens = new Text(compositeCliente_1, SWT.BORDER);
		GridData gd_txtTotalItens = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtTotalItens.widthHint = 30;
		txtTotalItens.setLayoutData(gd_txtTotalItens);
		txtTotalItens.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL));
		txtTotalItens.setEnabled(false);
		formToolkit.adapt(txtTotalItens, true, true);
		new Label(compositeCliente_1, SWT.NONE);

		new Label(compositeCliente_1, SWT.NONE);

		Label lblVendedor = new Label(compositeCliente_1, SWT.NONE);
		lblVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		lblVendedor.setText("VENDEDOR");
		formToolkit.adapt(lblVendedor, true, true);

		txtVendedor = new Text(compositeCliente_1, SWT.BORDER);
		GridData gd_txtVendedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtVendedor.widthHint = 280;
		txtVendedor.setLayoutData(gd_txtVendedor);
		txtVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		txtVendedor.setEnabled(false);
		txtVendedor.setEditable(false);
		formToolkit.adapt(txtVendedor, true, true);
		txtVendedor.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				e.text = e.text.toUpperCase();
			}
		});

		Button btnLimparVendedor = new Button(compositeCliente_1, SWT.NONE);
		GridData gd_btnLimparVendedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnLimparVendedor.widthHint = 30;
		btnLimparVendedor.setLayoutData(gd_btnLimparVendedor);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("", 8, SWT.NORMAL));
		// Drops the seller and rebinds, so the seller field empties through its binding.
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getCupomFiscal().setVendedor(null);
				initDataBinding();
			}
		});
		formToolkit.adapt(btnLimparVendedor, true, true);

		Label lblTaxaDeServio = new Label(compositeCliente_1, SWT.NONE);
		lblTaxaDeServio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblTaxaDeServio, true, true);
		lblTaxaDeServio.setText("Taxa de servi\u00e7o");

		txtTaxaServico = new MoneyTextField(compositeCliente_1, SWT.BORDER);
		// Losing focus applies the fee, already written to taxaServico by the Modify binding, to
		// the items using the combo's current kind. It then recalculates totals and change,
		// rebinds and refreshes the table. Gaining focus selects all the text.
		txtTaxaServico.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
				viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
				calcularValorTotal();
				calcularTotalPago();
				initDataBinding();
				tvProdutosVenda.refresh();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaServico.selectAll();
			}
		});
		GridData gd_txtTaxaServico = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtTaxaServico.widthHint = 25;
		txtTaxaServico.setLayoutData(gd_txtTaxaServico);
		formToolkit.adapt(txtTaxaServico, true, true);

		cvTipoTaxa = new ComboViewer(compositeCliente_1, SWT.READ_ONLY);
		cvTipoTaxa.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoTaxa.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoTaxaServicoPreferenciaEnum tipo = (TipoTaxaServicoPreferenciaEnum) element;
				return tipo.getSimbolo();
			}
		});
		cvTipoTaxa.setInput(TipoTaxaServicoPreferenciaEnum.values());
		// Changing the fee kind reapplies the current fee to the items immediately, through the
		// same chain as the fee field's focus loss.
		cvTipoTaxa.addSelectionChangedListener(event -> {
			String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
			viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
			calcularValorTotal();
			calcularTotalPago();
			initDataBinding();
			tvProdutosVenda.refresh();
		});
		Combo comboTipoTaxa = cvTipoTaxa.getCombo();
		formToolkit.adapt(comboTipoTaxa, true, true);
		GridData gdcomboTipoTaxa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcomboTipoTaxa.widthHint = 30;
		comboTipoTaxa.setLayoutData(gdcomboTipoTaxa);
		// Picks the combo entry from the company's default fee kind, before any item fee is
		// recalculated.
		verificarTipoTaxaVenda();

		btnLimparTaxaServico = new Button(compositeCliente_1, SWT.NONE);
		GridData gd_btnLimparTaxaServico = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_btnLimparTaxaServico.widthHint = 30;
		btnLimparTaxaServico.setLayoutData(gd_btnLimparTaxaServico);
		// Zeroes the coupon's service fee and strips it from every item before the totals are
		// recalculated.
		btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getCupomFiscal().setTaxaServico(BigDecimal.ZERO);
				viewModel.removerTaxaServicoItens();
				calcularValorTotal();
				calcularTotalPago();
				initDataBinding();
				tvProdutosVenda.refresh();
			}
		});
		btnLimparTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparTaxaServico.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTaxaServico, true, true);

		Label lblTaxaDeEntrega = new Label(compositeCliente_1, SWT.NONE);
		lblTaxaDeEntrega.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, true, 3, 1));
		formToolkit.adapt(lblTaxaDeEntrega, true, true);
		lblTaxaDeEntrega.setText("Taxa de entrega");

		txtTaxaEntrega = new MoneyTextField(compositeCliente_1, SWT.BORDER);
		GridData gd_txtTaxaEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtTaxaEntrega.widthHint = 40;
		txtTaxaEntrega.setLayoutData(gd_txtTaxaEntrega);
		formToolkit.adapt(txtTaxaEntrega, true, true);
		// Losing focus spreads the delivery fee, bound to valorFrete, over the items through
		// inserirTaxaEntregaItem. Unlike the service fee, the coupon is recalculated again after
		// rebinding and before the table refresh.
		txtTaxaEntrega.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				viewModel.inserirTaxaEntregaItem();
				calcularValorTotal();
				calcularTotalPago();
				initDataBinding();
				viewModel.recalcularValoresCupomFiscal();
				tvProdutosVenda.refresh();
			}

			@Override
			public void focusGained(FocusEvent e) {
				txtTaxaEntrega.selectAll();
			}
		});

		btnLimparTaxaEntrega = new Button(compositeCliente_1, SWT.NONE);
		formToolkit.adapt(btnLimparTaxaEntrega, true, true);
		btnLimparTaxaEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Zeroes valorFrete and then reapplies it, so the items' share of the delivery fee
				// drops to zero.
				viewModel.getCupomFiscal().setValorFrete(BigDecimal.ZERO);
				viewModel.inserirTaxaEntregaItem();
				calcularValorTotal();
				calcularTotalPago();
				initDataBinding();
				tvProdutosVenda.refresh();
			}
		});
		btnLimparTaxaEntrega.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// The test environment shows an orange marker and a no-fiscal-value warning; every other
		// environment shows green with the normal message.
		if (viewModel.getCupomFiscal().getAmbiente().equals(AmbienteCupomFiscalEnum.TESTES)) {
			lblMsgHomolog.setText("Emissão em ambiente de TESTES. SEM VALOR FISCAL!");
			lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_LARANJA.getImage());
		} else {
			lblMsgHomolog.setText("Emissão normal de CF-e SAT");
			lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		}

		// A coupon opened with a seller shows its code and name at once; later rebinding shows
		// vendedor.nome in the same field.
		if (!(viewModel.getCupomFiscal().getVendedor() == null)) {
			settarVendedor(viewModel.getCupomFiscal().getVendedor());
		}

		// A coupon opened with a client goes through atualizarDadosCliente, which also locks the
		// client fields.
		if (viewModel.getCupomFiscal().getDestinatario() != null) {
			atualizarDadosCliente(viewModel.getCupomFiscal().getDestinatario());
		}

		// The price table controls are created only with this preference. Otherwise txtTabPreco
		// and its buttons stay null, which initDataBinding and the enable/disable helpers guard
		// against by checking the same condition.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			criarSelecaoTabelaPreco(compositeCliente_1);
		}

		Composite compositeLogo = new Composite(compositeTop, SWT.NONE);
		GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		// The logo column width comes from a preference, so the detail and logo column can be
		// sized per company.
		gdCompositeLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
		compositeLogo.setLayoutData(gdCompositeLogo);
		compositeLogo.setLayout(new GridLayout(1, false));
		formToolkit.adapt(compositeLogo);
		formToolkit.paintBordersFor(compositeLogo);

		lblLogo = new Label(compositeLogo, SWT.NONE);
		lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
		lblLogo.setImage(ImageHelper.getLogoPDV());
		formToolkit.adapt(lblLogo, true, true);

		new Label(compositeTop, SWT.NONE);
		
		// Each button's label names its function key. The actions call the same public methods the
		// rest of the code uses, so the key and the click behave the same.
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

		// With price tables on, the current table is removed before the client dialog opens;
		// abrirSelecaoCliFor can then apply the new client's table.
		btnCliente = addBotao("Cliente | F8", new Action() {
			@Override
			public void run() {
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
				Funcionario funcionario = DialogHelper.openFuncionarioSelectionDialog();
				if (funcionario != null) {
					viewModel.getCupomFiscal().setVendedor(funcionario);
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
				novoCFe();
			}
		}, "assets/sat/cfeSatLogo32.png", true);

		// Initial pass: item fees are reapplied with the view model's no-argument variant, then
		// bindings are created and values recalculated. A failure in the recalculation or refresh
		// is only logged, so the screen still opens.
		viewModel.atualizarTaxaServicoItens();
		initDataBinding();
		try {
			viewModel.recalcularValoresCupomFiscal();
			calcularValorTotal();
			calcularTotalPago();
			atualizarDadosTabela();
		} catch (Exception e) {
			log.error(e.getMessage());
		}

		// calcularTroco above enables saving whenever the view model reports a non-positive
		// balance, as with an empty coupon. This turns it off, and verificarFuncoesBotoes enables
		// it again only if payments already exist.
		btnSalvar.setEnabled(false);
		verificarFuncoesBotoes();
		setFocus();
	}

	/**
	 * Adds the price table label, code field, search button and clear button to the footer; called
	 * only when the company uses price tables.
	 */
	private void criarSelecaoTabelaPreco(Composite compositeCliente) {
		Label lblTabPreo = new Label(compositeCliente, SWT.NONE);
		lblTabPreo.setText("TAB PREÇO");
		lblTabPreo.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(lblTabPreo, true, true);

		txtTabPreco = new Text(compositeCliente, SWT.BORDER);
		GridData gd_txtTabPreco = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtTabPreco.widthHint = 280;
		txtTabPreco.setLayoutData(gd_txtTabPreco);
		txtTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		txtTabPreco.setMessage("Digite o código e pressione enter / F5");
		formToolkit.adapt(txtTabPreco, true, true);
		txtTabPreco.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Enter or Tab looks the table up by its code. Without a client it is applied
				// directly. With a client it is applied if already linked; if not, the operator
				// may link it, which saves the client before applying. This link is not marked
				// default, unlike the one created in salvarRegistro.
				if (e.character == SWT.CR || e.character == SWT.TAB) {
					if (txtTabPreco.getText() != null && !txtTabPreco.getText().isEmpty()) {
						TabelaPreco tabela = serviceTabelaPreco.findByCodigo(txtTabPreco.getText());
						ClienteFornecedor cliente = viewModel.getCupomFiscal().getDestinatario();
						if (tabela != null) {
							if (cliente != null) {
								for (ClienteFornecedorTabelaPreco tab : cliente.getCliforTabelasPreco()) {
									if (tab.getTabelaPreco().equals(tabela)) {
										selecionarTabelaPreco(tabela);
										txtTabPreco.selectAll();
										return;
									}
								}
								if (MessageHelper.openConfirm("A tabela " + tabela.getNome()
										+ " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")){
									ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(cliente, tabela);
									cliente.getCliforTabelasPreco().add(tab);
									new ClienteFornecedorService().salvar(cliente);
									selecionarTabelaPreco(tabela);
									txtTabPreco.selectAll();
								}
							} else {
								selecionarTabelaPreco(tabela);
								txtTabPreco.selectAll();
							}
						} else {
							// An unknown code is passed to MessageHelper.createErrorStatus and
							// nothing is applied.
							MessageHelper.createErrorStatus("Não há tabela cadastrada com esse código.");
						}
					}
				}
			}
		});

		btnSelecionarTabPreco = new Button(compositeCliente, SWT.NONE);
		btnSelecionarTabPreco.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnSelecionarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTabPreco.setText("| F5");
		btnSelecionarTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
		formToolkit.adapt(btnSelecionarTabPreco, true, true);
		btnSelecionarTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTabelaPreco();
			}
		});

		btnLimparTabPreco = new Button(compositeCliente, SWT.NONE);
		btnLimparTabPreco.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/clear16.png"));
		btnLimparTabPreco.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		formToolkit.adapt(btnLimparTabPreco, true, true);
		btnLimparTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.removerTabelaPreco();
				atualizarDadosTabela();
			}
		});
	}

	/**
	 * Applies a table after two gates: confirmation when items exist, since their prices may
	 * change, and the password dialog when the preference asks for it. The dialog object is always
	 * built but only opened in that case, because || stops at the first true operand. With items
	 * the whole table is refreshed; with none only bindings are rebuilt.
	 */
	private void selecionarTabelaPreco(TabelaPreco tabela) {
		if (!viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
			if (!MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
				return;
			}
		}
		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.TABELA_PRECO);
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || cid.open() == Window.OK) {
			if (tabela != null) {
				viewModel.setarTabelaPreco(tabela);
			}
			if (!viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
				atualizarDadosTabela();
			} else {
				initDataBinding();
			}
		}
	}

	/**
	 * Offers the client's linked tables when the client has any, otherwise every table of the
	 * logged company. A cancelled dialog returns null and changes nothing.
	 */
	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		if (viewModel.getCupomFiscal().getDestinatario() != null && !viewModel.getCupomFiscal().getDestinatario().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getCupomFiscal().getDestinatario().getCliforTabelasPreco());
		} else {
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}
		if (selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
	}

	public void settarVendedor(Funcionario vendedor) {
		txtVendedor.setText(vendedor.getCodigoNome());
	}

	public void settarVendedor() {
		initDataBinding();
	}

	/**
	 * Adds the client to the coupon. When no seller is set yet and the client's linked employee is
	 * active, that employee becomes the seller. The client and CPF/CNPJ fields are then locked and
	 * rebinding shows the coupon's destinatario data.
	 */
	public void atualizarDadosCliente(ClienteFornecedor clifor) {
		viewModel.adicionarClienteCupomFiscal(clifor);
		if (viewModel.getCupomFiscal().getVendedor() == null && clifor.getFuncionario() != null && clifor.getFuncionario().getAtivo()) {
			viewModel.getCupomFiscal().setVendedor(clifor.getFuncionario());
		}
		txtCliente.setEnabled(false);
		txtCpfCnpj.setEnabled(false);
		initDataBinding();
	}

	public void buscarAdicionarProduto() throws Exception {
		// Spaces are stripped before parsing, so "2 * 025" becomes "2*025". ProdutoHelper returns
		// the items it created, or null, in which case the text is selected for correction and
		// nothing else runs.
		String eanQuantidade = txtProdutoEan.getText().replace(" ", "");
		// The fee kind is read once, before the loop, and reused for every new item.
		String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
		List<ItemCupomFiscal> itensCupumFiscal = new ProdutoHelper().adicionarItemCupomFiscal(eanQuantidade, viewModel);
		if (itensCupumFiscal == null) {
			txtProdutoEan.selectAll();
			return;
		}
		for (ItemCupomFiscal itemCupomFiscal : itensCupumFiscal) {
			// Company-wide price tables take precedence over per-product tables. With neither
			// preference, the item keeps the price ProdutoHelper gave it.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPreco = viewModel.getCupomFiscal().getTabelaPreco();
				if (tabelaPreco != null) {
					// The coupon's table sets the unit price and the line total follows it, e.g.
					// 3.00 × 2 = 6.00. Without a table on the coupon, the item is left as created.
					itemCupomFiscal.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(itemCupomFiscal.getProduto(), tabelaPreco));
					itemCupomFiscal.setValorTotal(itemCupomFiscal.getValorUnitario().multiply(itemCupomFiscal.getQuantidade()));
				}
			} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
				// The product's default table is used. Without one, but with linked tables, the
				// operator picks one, and cancelling keeps the created price.
				TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(itemCupomFiscal.getProduto());
				if (tabelaPrecoPadrao == null && !itemCupomFiscal.getProduto().getProdutoTabelasPreco().isEmpty()) {
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(itemCupomFiscal.getProduto()), false);
				}
				if (tabelaPrecoPadrao != null) {
					itemCupomFiscal.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(itemCupomFiscal.getProduto(), tabelaPrecoPadrao));
					itemCupomFiscal.setValorTotal(itemCupomFiscal.getValorUnitario().multiply(itemCupomFiscal.getQuantidade()));
				}
			}
			ProdutoHelper.getPromocaoLiquidacao(itemCupomFiscal);
			setDadosProdutos(itemCupomFiscal);
			viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
			boolean atualizarDesconto = false;
			// getPromocaoLiquidacao reports whether a promotion or liquidation price applied. Only
			// when it did not are the coupon's discounts recomputed for this item.
			atualizarDesconto = ProdutoHelper.getPromocaoLiquidacao(itemCupomFiscal);
			if (!atualizarDesconto) {
				ProdutoHelper.atualizarDescontos(itemCupomFiscal, viewModel.getCupomFiscal().getItensCupomFiscal());
			}
			if (pref.getUtilizarFotoProdutoPdv()) {
				lblLogo.setImage(ImageHelper.getImagemProduto(itemCupomFiscal.getProduto()));
				lblLogo.getParent().layout(true);
			}
		}
		// After every item is processed, the coupon is recalculated once and the table refreshed.
		// The selection is then cleared, buttons updated, and the code field emptied and focused
		// for the next scan.
		viewModel.recalcularValoresCupomFiscal();
		atualizarDadosTabela();
		tableVenda.deselectAll();
		verificarFuncoesBotoes();
		limparSetarFoco();
		// With the CPF preference on, the CPF dialog opens when the coupon holds exactly one item
		// after this entry, that is, after the first item.
		if (pref.getCpfNota() && viewModel.getCupomFiscal().getItensCupomFiscal().size() == 1) {
			abrirDialogCpfNota();
		}
	}

	public void abrirSelecaoProdutos() {
		// Does nothing while the Produto button is disabled, as after the first payment.
		if (!btnProdutos.isEnabled()) {
			return;
		}
		Produto p = DialogHelper.openProdutoSelectionDialog(true);
		if (p != null) {
			// The product's EAN is used when it has one, otherwise its internal code. If the field
			// ends with "*" or "x", the code is appended so a typed quantity prefix survives, e.g.
			// "3*" plus code 025 gives "3*025".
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
				buscarAdicionarProduto();
			} catch (Exception e2) {
				log.error(e2);
				ProdutoHelper.beepMensagem();
				MessageHelper.openErrorStatus("Ocorreu um erro ao adicionar o produto (ex)", e2.getMessage(),
						ExceptionHelper.getStackTrace(e2));
				setFocus();
			}
		}
	}

	public void abrirFormaPagamento() {
		// Requires items and an unpaid balance; verificaBtnPagamento also updates the Pagamento
		// button.
		if (!verificaBtnPagamento()) {
			return;
		}
		if (viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe pelo menos um item para nota antes de efetuar o pagamento!");
			return;
		}
		List<IFormaPagamento> iFormasPagto = FormaPagamentoViewModel.selecionarFormaPagamento(viewModel.getCupomFiscal(), new FormaPagamentoCupomFiscal(), false);
		try {
			if (iFormasPagto != null) {
				// Each payment returned by the dialog is processed in turn. An unauthorised
				// discount on any of them returns at once, skipping the later payments and the
				// final refresh.
				for (IFormaPagamento iForma : iFormasPagto) {
					FormaPagamentoCupomFiscal formaPagto = (FormaPagamentoCupomFiscal) iForma;
					if (!VendasHelper.isDescontoAutorizado(formaPagto.getDesconto(), viewModel.getCupomFiscal())) {
						return;
					}
					// With a client present, its data is reapplied through atualizarDadosCliente
					// before the payment is added.
					if (viewModel.getCupomFiscal().getDestinatario() != null) {
						atualizarDadosCliente(viewModel.getCupomFiscal().getDestinatario());
					}
					viewModel.getCupomFiscal().getFormasPagamentos().add(formaPagto);
					// The payment's surcharge is added to the coupon's interest, and its discount
					// is spread over the items against the current document total.
					viewModel.lancarJuros(formaPagto.getAcrescimo());
					try {
						VendasHelper.lancarDescontoItem(formaPagto.getDesconto(), false, viewModel.getCupomFiscal().getValorTotalDocumento(), viewModel.getCupomFiscal().getItensCupomFiscal());
						// If any item falls below its minimum value, this payment is removed again
						// and the coupon's discount is zeroed before returning.
						if (!viewModel.validarItensValorAbaixoMinimo()) {
							viewModel.getCupomFiscal().getFormasPagamentos().remove(formaPagto);
							viewModel.zerarDesconto();
							tvProdutosVenda.refresh();
							return;
						}
						// Only the first payment locks the entry fields; later payments find them
						// already locked.
						if (viewModel.getCupomFiscal().getFormasPagamentos().size() == 1) {
							desativarCamposVenda();
						}
						viewModel.recalcularValoresCupomFiscal();
						calcularTotalPago();
						calcularValorTotal();
					} catch (Exception e) {
						log.error(e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}
		atualizarDadosTabela();
		verificarFuncoesBotoes();

		// With more than one crediário payment, the client is detached from the coupon and the
		// client fields reopened.
		if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.CREDIARIO, viewModel.getCupomFiscal().getFormasPagamentos()) > 1) {
			txtCliente.setText("");
			txtCpfCnpj.setText("");
			txtCliente.setEnabled(true);
			txtCpfCnpj.setEnabled(true);
			viewModel.removerClienteCupomFiscal();
		}
		// Focus moves to the save button so the operator can finish right after paying.
		btnSalvar.forceFocus();
	}

	/**
	 * The CPF dialog writes to the coupon through the view model; rebinding then shows the result
	 * in the footer fields.
	 */
	private void abrirDialogCpfNota() {
		viewModel.abrirDialogCpfNota();
		initDataBinding();
		setFocus();
	}

	public void cancelarItemAtalho() {
		// Needs at least two items and no payment, both checked through
		// verificaBtnDescontoCancelarItem. When required, the password is asked before the item
		// picker. A refused password or a cancelled picker leaves item null, and only the refresh
		// at the end runs.
		if (verificaBtnDescontoCancelarItem() && viewModel.getCupomFiscal().getItensCupomFiscal().size() >= 2) {
			ItemCupomFiscal item = null;
			if (pref.getInformarSenhaCancelarItem()) {
				SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
				if (cid.open() == Window.OK) {
					item = (ItemCupomFiscal) DialogHelper.openCancelarItensVenda(viewModel.getCupomFiscal().getItensCupomFiscal());
				}
			} else {
				item = (ItemCupomFiscal) DialogHelper.openCancelarItensVenda(viewModel.getCupomFiscal().getItensCupomFiscal());
			}
			if (item != null) {
				try {
					// The two-item rule is checked again right before removal.
					if (viewModel.getCupomFiscal().getItensCupomFiscal().size() < 2) {
						return;
					}
					viewModel.getCupomFiscal().removerItem(item);
					viewModel.recalcularValoresCupomFiscal();
					calcularValorTotal();
					calcularTotalPago();
				} catch (Exception e1) {
					log.error("Erro ao cancelar item", e1);
				}
			}
			atualizarDadosTabela();
			verificarFuncoesBotoes();
		}
	}

	public void abrirDialogDesconto() {
		// Needs items, no payment and authorisation from VendasHelper. The dialog is seeded with
		// the positive balance still owed, or zero when nothing is owed.
		if (!verificaBtnDescontoCancelarItem()) {
			return;
		}
		if (!VendasHelper.isDescontoAutorizado(viewModel.getCupomFiscal())) {
			return;
		}
		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getValorTroco() : BigDecimal.ZERO);
		if (dlg.open() == Dialog.OK) {
			try {
				// The discount base is the document total plus the current discount, e.g. 95.00 +
				// 5.00 = 100.00. The dialog's type decides whether the value is a percentage, and
				// the current document total is passed as well.
				VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel.getCupomFiscal().getValorTotalDocumento().add(viewModel.getCupomFiscal().getValorDesconto()),
						viewModel.getCupomFiscal().getItensCupomFiscal(), viewModel.getCupomFiscal().getValorTotalDocumento());
				// If any item falls below its minimum value, all discounts are zeroed and the
				// table refreshed, and the payment dialog is not opened.
				if (!viewModel.validarItensValorAbaixoMinimo()) {
					viewModel.zerarDesconto();
					atualizarDadosTabela();
					return;
				}
				viewModel.recalcularValoresCupomFiscal();
				calcularTotalPago();
				calcularValorTotal();
			} catch (Exception e) {
				log.error(e.getMessage());
				return;
			}
			atualizarDadosTabela();
			// A successful discount goes straight to the payment dialog, then focus moves to save.
			abrirFormaPagamento();
			btnSalvar.forceFocus();
		}
	}

	public void novoCFe() {
		// Only a reply of YES_ID proceeds. Any other answer keeps the current sale.
		if (MessageHelper.openQuestionYesNo("Todos os dados serão perdidos, deseja realmente iniciar uma nova venda?") != IDialogConstants.YES_ID) {
			return;
		}
		// The view model starts a new coupon. Every display field and label is then cleared, item
		// entry reopened, interest reset to zero and saving disabled, and a garbage collection is
		// requested at the end.
		viewModel.novoCupomFiscal();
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
		txtValorTotal.setText("");
		lblTroco.setText("R$ 0,00");
		lblTotalDescontos.setText("R$ 0,00");
		txtCliente.setText("");
		lblLogo.setImage(ImageHelper.getLogoPDV());
		ativarCamposVenda();
		txtProdutoEan.forceFocus();
		verificarFuncoesBotoes();
		setarJuros(BigDecimal.ZERO);
		btnSalvar.setEnabled(false);
		System.gc();
	}

	/**
	 * Quantity uses the configured quantity decimals. The unit price is displayed as "R$ "
	 * followed by the configured unit-price decimals. The subtotal is unit price times quantity,
	 * rounded to two places and shown in the default currency format, e.g. 3.99 × 2 = 7.98.
	 */
	private void setDadosProdutos(ItemCupomFiscal item) {
		DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
		txtQuantidade.setText(formatter.format(item.getQuantidade()));
		formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
		BigDecimal vlUnitario = item.getValorUnitario();
		txtPrecoUnitario.setText(DecimalFormat.getCurrencyInstance().format(vlUnitario));
		txtPrecoUnitario.setText("R$ " + formatter.format(vlUnitario));
		BigDecimal subTotal = vlUnitario.multiply(item.getQuantidade());
		txtSubTotal.setText(DecimalFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(subTotal)));
		txtDescricaoProduto.setText(item.getDescricaoProduto().toUpperCase());
	}

	/**
	 * The coupon is recalculated first, so the discount, interest and coupon total labels show
	 * current values in the default locale's currency format.
	 */
	public void calcularValorTotal() {
		viewModel.recalcularValoresCupomFiscal();
		lblTotalDescontos.setText(NumberFormat.getCurrencyInstance().format(viewModel.getCupomFiscal().getValorDesconto()));
		lblValorJuros.setText(NumberFormat.getCurrencyInstance().format(viewModel.getCupomFiscal().getValorTotalJuros()));
		txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getCupomFiscal().getValorTotalCupom()));
	}

	/**
	 * Sums getValorPago over every payment, e.g. 30.00 + 20.00 = 50.00, and shows the sum. The
	 * same amount is then passed to calcularTroco; with no payments the sum is zero.
	 */
	public void calcularTotalPago() {
		BigDecimal total = BigDecimal.ZERO;
		for (FormaPagamentoCupomFiscal forma : viewModel.getCupomFiscal().getFormasPagamentos()) {
			total = total.add(forma.getValorPago());
		}
		lblTotalPago.setText(NumberFormat.getCurrencyInstance().format(total));
		calcularTroco(total);
	}

	/**
	 * The view model works out the balance from the amount paid. A positive balance is still owed:
	 * the section reads SALDO in blue, saving is disabled and focus returns to code entry. Zero or
	 * negative means fully paid: TROCO in red shows the negated value, e.g. -7.50 shows as 7.50,
	 * and saving is enabled and focused.
	 */
	private void calcularTroco(BigDecimal totalPago) {
		viewModel.atualizarValorTroco(totalPago);
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			sctnTroco.setText("SALDO");
			sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco()));
			btnSalvar.setEnabled(false);
			txtProdutoEan.forceFocus();
		} else {
			sctnTroco.setText("TROCO");
			sctnTroco.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			lblTroco.setText(NumberFormat.getCurrencyInstance().format(viewModel.getValorTroco().negate()));
			btnSalvar.setEnabled(true);
			btnSalvar.forceFocus();
		}
	}

	/**
	 * Rebinds, which also resets the table input, then updates the item count, payments with
	 * change, and totals. The detail panel shows the last item in the list. ultimo is -1 on an
	 * empty list but is used only when the list has items.
	 */
	public void atualizarDadosTabela() {
		initDataBinding();
		atualizaQuantidadeItens();
		calcularTotalPago();
		calcularValorTotal();
		int ultimo = viewModel.getCupomFiscal().getItensCupomFiscal().size() - 1;
		if (!viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
			setDadosProdutos(viewModel.getCupomFiscal().getItensCupomFiscal().get(ultimo));
		}
	}

	private void atualizaQuantidadeItens() {
		txtTotalItens.setText(String.valueOf(viewModel.getQuantidadeItens()));
	}

	public void abrirSelecaoCliFor() {
		// Changing client is refused while a client credit payment exists. A cancelled dialog
		// leaves the coupon untouched.
		if (viewModel.verificarFormaPagamentoCrediarioCredito()) {
			NotifierHelper.notifyWarn("Atenção!",
					"Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente.\nVerifique!");
			return;
		}
		ClienteFornecedor clifor = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (clifor == null) {
			return;
		}
		// The client's linked employee, if any, replaces the seller, and the delivery address is
		// reset until an address is chosen below.
		if (clifor.getFuncionario() != null) {
			viewModel.getCupomFiscal().setVendedor(clifor.getFuncionario());
		}
		viewModel.getCupomFiscal().setDestinatario(clifor);
		viewModel.getCupomFiscal().setEnderecoCliente(null);
		// Price tables are handled only while no payment exists, so adding a client after paying
		// never reprices items.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco() && viewModel.getCupomFiscal().getFormasPagamentos().isEmpty()) {
			TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(clifor);
			// Without a selected price table the client's table is applied directly; otherwise only after confirmation
			if (!clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && viewModel.getCupomFiscal().getTabelaPreco() == null
					|| !clifor.getCliforTabelasPreco().isEmpty() && clifor.temTabelaPrecoAtiva() && !viewModel.getCupomFiscal().getTabelaPreco().equals(tabelaPrecoPadrao)
					&& MessageHelper.openConfirm("A tabela de preço do cliente " + clifor.getRazaoSocial()
							+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")) {
				// If the client has no default table, the operator picks among its tables;
				// cancelling keeps the coupon's current table.
				if (tabelaPrecoPadrao == null) {
					tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAllSemUsuario(clifor), false);
				}
				if (tabelaPrecoPadrao != null) {
					selecionarTabelaPreco(tabelaPrecoPadrao);
				}
			}
		}
		// With several addresses and the preference on, the operator picks one from the distinct
		// list. An address without an id counts as no choice, and the address stays null.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && clifor.temVariosEnderecos()) {
			List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(clifor.getAllEnderecos());
			Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
			if (endereco != null && endereco.getId() != null) {
				viewModel.getCupomFiscal().setEnderecoCliente(endereco);
			} else {
				viewModel.getCupomFiscal().setEnderecoCliente(null);
			}
		}
		// Client data is applied and the info button enabled; the observation dialog opens
		// automatically when that preference is on.
		atualizarDadosCliente(clifor);
		btnInfCliente.setEnabled(true);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente()) {
			viewModel.openObservacaoClienteDialog();
		}
	}

	public void removerFormaPagamentoAtalho() {
		// Does nothing without payments. A cancelled selection skips the removal but still
		// refreshes the table.
		if (viewModel.getCupomFiscal().getFormasPagamentos().isEmpty()) {
			return;
		}
		FormaPagamentoCupomFiscal fp = (FormaPagamentoCupomFiscal) DialogHelper.openSelectionRemoverPagamentoDialog(viewModel.getCupomFiscal());
		if (fp != null) {
			try {
				// Client credit and voucher payments have their linked entities reloaded from the
				// database, then unlinked from the payment before it is removed.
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
				// The payment's surcharge is taken off other expenses and off total interest, e.g.
				// 12.00 − 2.00 = 10.00, before the payment leaves the list.
				BigDecimal juros = viewModel.getCupomFiscal().getValorOutrasDespesas().subtract(fp.getAcrescimo());
				viewModel.getCupomFiscal().setValorOutrasDespesas(juros);
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());
				setarJuros(viewModel.getCupomFiscal().getValorTotalJuros().subtract(fp.getAcrescimo()));
				viewModel.getCupomFiscal().getFormasPagamentos().remove(fp);
				viewModel.recalcularValoresCupomFiscal();
				calcularTotalPago();
				// Removing the last payment reopens item entry.
				if (viewModel.getCupomFiscal().getFormasPagamentos().isEmpty()) {
					ativarCamposVenda();
				}
				verificarFuncoesBotoes();
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento", e1);
			}
		}
		atualizarDadosTabela();
	}

	/**
	 * verificarFuncoesBotoes runs in the middle, so the later calls for seller, save and
	 * remove-payment override what it set. The price table controls exist only with that
	 * preference, hence the guard.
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
	 * Requires items, no payment and authorisation. It adds a percentage of the item's total to
	 * its current discount: 10% of 50.00 adds 5.00, turning a 2.00 discount into 7.00. If the item
	 * then falls below its minimum, the previous discount is restored.
	 */
	public void abrirDialogDescontoPorProduto(ItemCupomFiscal prod) {
		if (!verificaBtnDescontoCancelarItem()) {
			return;
		}
		if (!VendasHelper.isDescontoAutorizado(viewModel.getCupomFiscal())) {
			return;
		}
		LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(BigDecimal.ZERO, true);
		if (dlg.open() == Dialog.OK) {
			try {
				BigDecimal descontoAnterior = prod.getValorDesconto();
				prod.setValorDesconto(prod.getValorDesconto().add(MoneyHelper.dividir(prod.getValorTotal().multiply(dlg.getValor()), MoneyHelper.ONE_HUNDRED)));
				if (!viewModel.validarItemValorAbaixoMinimo(prod)) {
					prod.setValorDesconto(descontoAnterior);
				}
				atualizarDadosTabela();
				calcularTotalPago();
				calcularValorTotal();
			} catch (Exception e) {
				log.error(e.getMessage());
			}
			atualizarDadosTabela();
			btnSalvar.forceFocus();
		}
	}

	/**
	 * Locks product entry, the item table, the client fields and the price table controls once a
	 * payment exists.
	 */
	private void desativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(false);
		txtProdutoEan.setEditable(false);
		txtCliente.setEnabled(false);
		txtCpfCnpj.setEnabled(false);
		tvProdutosVenda.getTable().setEnabled(false);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(false);
			btnSelecionarTabPreco.setEnabled(false);
			btnLimparTabPreco.setEnabled(false);
		}
	}

	/**
	 * Reopens product entry, the item table and the price table controls; the client fields keep
	 * whatever state they had.
	 */
	private void ativarCamposVenda() {
		verificaBtnDescontoCancelarItem();
		btnProdutos.setEnabled(true);
		txtProdutoEan.setEditable(true);
		tvProdutosVenda.getTable().setEnabled(true);
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			txtTabPreco.setEnabled(true);
			btnSelecionarTabPreco.setEnabled(true);
			btnLimparTabPreco.setEnabled(true);
		}
	}

	/**
	 * Recomputes the enabled state of discount, item cancel, payment, remove-payment and save from
	 * the coupon.
	 */
	private void verificarFuncoesBotoes() {
		verificaBtnDescontoCancelarItem();
		verificaBtnPagamento();
		verificaBtnRemoverPagamento();
		verificaBtnSalvar();
	}

	/**
	 * Only ever enables: with no payments the button keeps whatever state other code gave it.
	 */
	private void verificaBtnSalvar() {
		if (!viewModel.getCupomFiscal().getFormasPagamentos().isEmpty()) {
			btnSalvar.setEnabled(true);
		}
	}

	/**
	 * Returns true only when items exist and no payment has been made. Without items, cancel and
	 * both discount buttons are disabled and the fee controls are left unchanged. With payments,
	 * the fee controls are locked as well. Otherwise everything is enabled, except that item
	 * cancel follows the item-count comparison.
	 */
	public boolean verificaBtnDescontoCancelarItem() {
		if (viewModel.getCupomFiscal().getItensCupomFiscal() == null || viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
			btnCancelarItem.setEnabled(false);
			btnDesconto.setEnabled(false);
			btnRemoverDescontos.setEnabled(false);
			return false;
		}
		if (!viewModel.getCupomFiscal().getFormasPagamentos().isEmpty()) {
			btnCancelarItem.setEnabled(false);
			btnDesconto.setEnabled(false);
			btnRemoverDescontos.setEnabled(false);
			txtTaxaServico.setEnabled(false);
			btnLimparTaxaServico.setEnabled(false);
			txtTaxaEntrega.setEnabled(false);
			btnLimparTaxaEntrega.setEnabled(false);
			return false;
		}
		if (viewModel.getQuantidadeItens() == BigDecimal.ONE) {
			btnCancelarItem.setEnabled(false);
		} else {
			btnCancelarItem.setEnabled(true);
		}
		btnDesconto.setEnabled(true);
		btnRemoverDescontos.setEnabled(true);
		btnLimparTaxaServico.setEnabled(true);
		txtTaxaServico.setEnabled(true);
		txtTaxaEntrega.setEnabled(true);
		btnLimparTaxaEntrega.setEnabled(true);
		return true;
	}

	/**
	 * Enabled only when items exist and the amount paid is below the document total. With a total
	 * of 80.00, paying 50.00 keeps it on, while 80.00 or more turns it off.
	 */
	public boolean verificaBtnPagamento() {
		if (viewModel.getCupomFiscal().getItensCupomFiscal() == null || viewModel.getCupomFiscal().getItensCupomFiscal().isEmpty()) {
			btnPagamento.setEnabled(false);
			return false;
		}
		BigDecimal totalPago = BigDecimal.ZERO;
		for (FormaPagamentoCupomFiscal forma : viewModel.getCupomFiscal().getFormasPagamentos()) {
			totalPago = totalPago.add(forma.getValorPago());
		}
		if (viewModel.getCupomFiscal().getValorTotalDocumento().compareTo(totalPago) <= 0) {
			btnPagamento.setEnabled(false);
			return false;
		}
		btnPagamento.setEnabled(true);
		return true;
	}

	/**
	 * Always asks for confirmation first. A kit item removes every item of the same kit after a
	 * second confirmation. A single item first shifts later positions down by one. The item's
	 * discounts, totals and table are then refreshed, with the detail fields cleared once nothing
	 * remains.
	 */
	private void removerProduto(ItemCupomFiscal pav) {
		if (!MessageHelper.openConfirm("Deseja cancelar o item selecionado?")) {
			return;
		}
		if (pav.getKitProduto() != null) {
			if (!MessageHelper.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
				return;
			}
			// The list is copied first so removerItem can change the coupon's items while the loop
			// runs.
			for (ItemCupomFiscal itemCupom : Lists.newArrayList(pav.getCupomFiscal().getItensCupomFiscal())) {
				if (itemCupom.getKitProduto() != null && itemCupom.getKitProduto().equals(pav.getKitProduto())) {
					viewModel.getCupomFiscal().removerItem(itemCupom);
				}
			}
		} else {
			recalcularPosicaoItens(pav.getPosicaoItem());
		}
		viewModel.getCupomFiscal().removerItem(pav);
		ProdutoHelper.atualizarDescontos(pav, viewModel.getCupomFiscal().getItensCupomFiscal());
		viewModel.recalcularValoresCupomFiscal();
		calcularValorTotal();
		calcularTotalPago();
		if (viewModel.getQuantidadeItens() == BigDecimal.ZERO) {
			txtDescricaoProduto.setText("");
			txtPrecoUnitario.setText("");
			txtQuantidade.setText("");
			txtSubTotal.setText("");
			txtTotalItens.setText("");
		}
		atualizarDadosTabela();
		tvProdutosVenda.refresh();
		verificarFuncoesBotoes();
	}

	/**
	 * Closes the gap left by a removed position: removing position 2 from 1, 2, 3, 4 turns 3 and 4
	 * into 2 and 3. Positions at or below the removed one are untouched.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemCupomFiscal infc : viewModel.getCupomFiscal().getItensCupomFiscal()) {
			if (infc.getPosicaoItem() > posicao) {
				infc.setPosicaoItem(infc.getPosicaoItem() - 1);
			}
		}
	}

	/**
	 * Enabled exactly while the coupon has at least one payment; the return value reports the
	 * same.
	 */
	public boolean verificaBtnRemoverPagamento() {
		if (viewModel.getCupomFiscal().getFormasPagamentos().isEmpty()) {
			btnRemoverPagto.setEnabled(false);
			return false;
		} else {
			btnRemoverPagto.setEnabled(true);
			return true;
		}
	}

	/**
	 * Empties the code field and forces focus to it, ready for the next scan.
	 */
	private void limparSetarFoco() {
		txtProdutoEan.setText("");
		txtProdutoEan.forceFocus();
	}

	public Long getOrigemOrdemServico() {
		return origemOrdemServico;
	}

	public void setOrigemOrdemServico(Long origemOrdemServico) {
		this.origemOrdemServico = origemOrdemServico;
	}

	@Override
	protected void setAsyncFocus() {
		// Guarded because this can run after the widgets were disposed or before they exist.
		if (txtProdutoEan != null && !txtProdutoEan.isDisposed()) {
			txtProdutoEan.setFocus();
		}
	}

	/**
	 * Expects a PontoDeVendaSATEditorInput; any other input fails the cast. Its coupon goes into
	 * the view model and its service order origin is kept. The site and input are then registered,
	 * delete is hidden, and the save action is relabelled "Finalizar | F12".
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		PontoDeVendaSATEditorInput inputEditor = (PontoDeVendaSATEditorInput) input;

		CupomFiscal cupomFiscal = inputEditor.getCupomFiscal();
		this.viewModel.setCupomFiscal(cupomFiscal);
		this.origemOrdemServico = inputEditor.getOrigemOrdemServico();

		setSite(site);
		setInput(input);
		setShowExcluir(false);
		setTextoSalvar("Finalizar | F12");
	}

	public CupomFiscalViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * A null coupon is never dirty, and a saved coupon defers to the view model. An unsaved coupon
	 * reports true on the very first call, then true only while it has items.
	 */
	public boolean isDirty() {
		CupomFiscal cupomFiscal = this.viewModel.getCupomFiscal();
		if (cupomFiscal == null) {
			return false;
		}
		if (cupomFiscal.isSalvo()) {
			return viewModel.isDirty();
		} else {
			if (firstTime) {
				firstTime = !firstTime;
				return true;
			}
			return !cupomFiscal.getItensCupomFiscal().isEmpty();
		}
	}

	/**
	 * Returns the combo's current text, i.e. the fee kind's symbol, not the viewer.
	 */
	public String getCvTipoTaxa() {
		return cvTipoTaxa.getCombo().getText().toString();
	}

	/**
	 * Index 0 is chosen for PERCENTUAL and 1 for any other kind; the indices follow the order of
	 * TipoTaxaServicoPreferenciaEnum.values() given to the combo as input. Without preferences or
	 * a default kind, nothing is selected.
	 */
	public void verificarTipoTaxaVenda() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao() != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().getTipoTaxaServicoPadrao().equals(TipoTaxaServicoPreferenciaEnum.PERCENTUAL)) {
				cvTipoTaxa.getCombo().select(0);
			} else {
				cvTipoTaxa.getCombo().select(1);
			}
		}
	}

	/**
	 * Disposes the previous context and binds the widgets to the coupon currently in the view
	 * model, so a coupon replaced by novoCupomFiscal is picked up. Client name and CPF use the
	 * Modify event, so typing writes straight into the coupon.
	 */
	protected DataBindingContext initDataBinding() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = new DataBindingContext();

		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> cpfDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties
				.value("cpfDestinatario").observe(this.viewModel.getCupomFiscal());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget,
				cpfDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);

		IObservableValue<String> observeTextTxtClienteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCliente);
		IObservableValue<Object> nomeDestinatarioServicegetNotaFiscalConsumidorObserveValue = PojoProperties
				.value("nomeDestinatario").observe(this.viewModel.getCupomFiscal());
		bindingContext.bindValue(observeTextTxtClienteObserveWidget,
				nomeDestinatarioServicegetNotaFiscalConsumidorObserveValue, null, null);

		// The table input is reset to a fresh observable of itensCupomFiscal on every call.
		tvProdutosVenda.setInput(
				PojoProperties.list("itensCupomFiscal").observe(this.viewModel.getCupomFiscal()));

		// Seller and price table fields observe SWT.NONE, so widget edits are not written back;
		// they only show the nested name from the coupon.
		IObservableValue<String> observeTextTxtVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue<Object> vendedorFuncionariocodigoNomeServicegetNotaFiscalConsumidorObserveValue = PojoProperties
				.value("vendedor.nome").observe(this.viewModel.getCupomFiscal());
		bindingContext.bindValue(observeTextTxtVendedorObserveWidget,
				vendedorFuncionariocodigoNomeServicegetNotaFiscalConsumidorObserveValue, null, null);

		if (txtTabPreco != null) {
			IObservableValue<String> observeTextTxtTabPrecoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTabPreco);
			IObservableValue<Object> tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue = PojoProperties
					.value("tabelaPreco.nome").observe(this.viewModel.getCupomFiscal());
			bindingContext.bindValue(observeTextTxtTabPrecoObserveWidget,
					tabPrecoCodigoNomeServicegetAuxiliarVendaObserveValue, null, null);
		}

		IObservableValue<String> observeTextTxtTaxaServicoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaServico);
		IObservableValue<Object> taxaServicoServicegetAuxiliarVendaObserveValue = PojoProperties.value("taxaServico").observe(this.viewModel.getCupomFiscal());
		// Both fees convert between text and BigDecimal through DataBindHelper, the service fee
		// with (2, 14) and the delivery fee with (2, 2), writing into the coupon on every
		// modification.
		bindingContext.bindValue(observeTextTxtTaxaServicoObserveWidget, taxaServicoServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<String> observeTexttxtTaxaEntregaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTaxaEntrega);
		IObservableValue<Object> taxaEntregaServicegetAuxiliarVendaObserveValue = PojoProperties.value("valorFrete")
				.observe(this.viewModel.getCupomFiscal());
		bindingContext.bindValue(observeTexttxtTaxaEntregaObserveWidget, taxaEntregaServicegetAuxiliarVendaObserveValue,
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 2));

		return bindingContext;
	}

	/**
	 * Rounds to two decimals through MoneyHelper, then formats with the shared two-place pattern.
	 */
	private static String formatarBigDecimal(BigDecimal valor) {
		return FormatterHelper.getDecimalFormatDuasCasas().format(MoneyHelper.arredondarDuasCasas(valor));
	}

	/**
	 * Writes total interest into the coupon and shows it in the default currency format.
	 */
	private void setarJuros(BigDecimal juros) {
		viewModel.getCupomFiscal().setValorTotalJuros(juros);
		lblValorJuros.setText(NumberFormat.getCurrencyInstance().format(juros));
	}
	
	/**
	 * Opens product search directly, or only after the password dialog returns OK when the
	 * preference asks for a password; any exception is logged at info level.
	 */
	public void validarSenhaBuscarProduto() {
		try {
			if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaBuscarProduto()) {
				abrirSelecaoProdutos();
			} else {
				SolicitacaoSenhaDialog bpd = new SolicitacaoSenhaDialog(TipoSolicitacao.BUSCAR_PRODUTO);
				if (bpd.open() == Window.OK) {
					abrirSelecaoProdutos();
				}
			}
		} catch (Exception e) {
			log.info("Ocorreu um erro ao buscar os produtos", e);
		}
	}

}
