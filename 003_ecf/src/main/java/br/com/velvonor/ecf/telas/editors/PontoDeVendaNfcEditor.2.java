package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroKitProdutosCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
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
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfc.NotaFiscalConsumidorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedorTabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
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
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.action.Action;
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
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class PontoDeVendaNfcEditor extends VelvonorEditor {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(PontoDeVendaNfcEditor.class);

	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private NotaFiscalConsumidorViewModel viewModel;
	private Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();


	private ItemNotaFiscalConsumidor itemSelecionado;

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
	private Text txtTaxaEntrega;
	private Button btnLimparTaxaEntrega;
	private Button btnAlinhar;
	private Composite compositeInfoVendedor_1;
	private ComboViewer cvTipoTaxa;

	@Override
	protected void addComponents(final Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(7, false));
		GridData gdCompositeTop = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdCompositeTop.heightHint = 450;
		compositeTop.setLayoutData(gdCompositeTop);
		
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
												txtProdutoEan
														.setToolTipText("Informe o código interno ou o código de barras. Para venda com quantidade maior que 01, informe a quantidade acrescido de (*) ou (x) acompanhado do código(ex: 2*025)");
												txtProdutoEan.addKeyListener(new KeyAdapter() {
													@Override
													public void keyReleased(final KeyEvent e) {
														// Enter always triggers the lookup, even on an empty
														// field, because && binds tighter than ||; Tab
														// triggers it only when the field has text.
														if (e.character == SWT.CR
																|| e.character == SWT.TAB
																&& txtProdutoEan.getText() != null
																&& !txtProdutoEan.getText().isEmpty()) {
															// Lookup errors are caught here so a bad code beeps
															// and shows a message instead of breaking the key
															// handler.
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
																		if (e.keyCode == SWT.DEL) {
																			final IStructuredSelection selecao = (IStructuredSelection) tvProdutosVenda.getSelection();
																			if (selecao.isEmpty()) {
																				MessageHelper.openInformation("Nenhum produto selecionado!");
																				return;
																			}
																			// With fewer than two items, DEL does nothing and
																			// gives no message.
																			if (viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().size() < 2) {
																				return;
																			}
																			final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) selecao.getFirstElement();
																			try {
																				final boolean informarSenhaCancelarItem = pref.getInformarSenhaCancelarItem();
																				if (informarSenhaCancelarItem) {
																					final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
																					// If the password dialog is cancelled, the item
																					// stays, but the totals and the table below are
																					// still recalculated.
																					if (cid.open() == Window.OK) {
																						viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().remove(item);
																					}
																				} else {
																					viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().remove(item);
																				}
																				// Recalculate the note first so that the total and
																				// paid amounts read the updated values.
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
																
																tvProdutosVenda.addSelectionChangedListener(event -> {
																	// The selection can be empty after a refresh, so
																	// itemSelecionado may be null; the block below runs
																	// only for a real item.
																	this.itemSelecionado = (ItemNotaFiscalConsumidor) SelectionHelper.getObject(this.tvProdutosVenda.getSelection());
																	if (this.itemSelecionado != null) {
																		setDadosProdutos(this.itemSelecionado);

																		if (this.pref.getUtilizarFotoProdutoPdv()) {
																			this.lblLogo.setImage(ImageHelper.getImagemProduto(this.itemSelecionado.getProduto()));
																			this.lblLogo.getParent().layout(true);
																		}
																		// These three menu items are only enabled or
																		// disabled here, on selection, so they keep their
																		// last state until another item is chosen.
																		this.mntmRemoverAdicional.setEnabled(this.itemSelecionado.isPossuiAdicionaisLancados());
																		this.mntmInserirAdicional.setEnabled(ProdutoHelper.isPermiteAdicionalCom(this.itemSelecionado.getProduto()));
																		this.mntmInserirOpcional.setEnabled(ProdutoHelper.isPermiteOpcionalCom(this.itemSelecionado.getProduto()));
																	}
																});
																final Menu menu = new Menu(this.tableVenda);
																this.tableVenda.setMenu(menu);
																
																// The fiscal benefit entry is added only outside the
																// Simples Nacional regime.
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

																			// A kit item cannot be removed alone; confirming
																			// removes every item that shares the same kit.
																			if (item.getKitProduto() != null) {
																				if (!MessageHelper
																						.openConfirm("Ao remover o item selecionado, todo o kit de produtos será removido. Deseja continuar")) {
																					return;
																				}
																				
																				if (!informarSenhaCancelarItem) {
																					// The loop runs over a copy because removerItem
																					// changes the live item list.
																					for (final ItemNotaFiscalConsumidor itemNota : Lists.newArrayList(item
																							.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor())) {
																						if (itemNota.getKitProduto() != null &&
																							   itemNota.getKitProduto().equals(item.getKitProduto())) {
																								// Positions are recalculated from the removed item's
																								// position before it leaves the list.
																								viewModel.recalcularPosicaoItens(itemNota.getPosicaoItem());
																								viewModel.getNotaFiscalConsumidor().removerItem(itemNota);
																								// Discounts are redistributed over the remaining
																								// items after each removal.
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
																				if (informarSenhaCancelarItem) {
																					final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.CANCELAR_ITEM);
																					if (cid.open() == Window.OK) {
																						// Removing a single item also needs the password
																						// when the preference asks for it; on cancel the
																						// item stays.
																						viewModel.getNotaFiscalConsumidor().removerItem(item);
																						ProdutoHelper.atualizarDescontos(item, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
																					}
																				} else {
																					viewModel.getNotaFiscalConsumidor().removerItem(item);
																					ProdutoHelper.atualizarDescontos(item, viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor());
																				}
																				// This runs even if the password dialog was
																				// cancelled, with the position of an item that was
																				// not removed.
																				viewModel.recalcularPosicaoItens(item.getPosicaoItem());
																			}
																			// Totals, paid amount, table and buttons are
																			// refreshed whether or not anything was removed.
																			viewModel.recalcularValoresNota();
																			calcularValorTotal();
																			calcularTotalPago();
																			atualizarDadosTabela();
																			verificarFuncoesBotoes();
																			// With no items left, the detail fields are cleared
																			// because no selection remains to fill them.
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
																			// The percentage discount reuses the cancel-item
																			// password prompt and preference.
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
																			// Kit items open the kit registration; plain items
																			// reload the product by id before opening its
																			// editor.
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
																		// The item is read again through SelectionHelper,
																		// which can return null even after the empty check.
																		final ItemNotaFiscalConsumidor item = (ItemNotaFiscalConsumidor) SelectionHelper.getObject(PontoDeVendaNfcEditor.this.tvProdutosVenda.getSelection());
																		if (item == null) {
																			return;
																		}
																		// The last flag picks optional (true) or additional
																		// (false) entries.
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
																		// Nothing happens when the item has no additional or
																		// optional entries.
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

																// Price-table menu entries exist only when product
																// price tables are enabled.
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
																			// Products without any price table are skipped
																			// silently.
																			if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty()) {
																				return;
																			}

																			final TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
																					serviceTabelaPreco.findAll(prod.getProduto()), false);
																			if (tabelaPrecoPadrao != null) {
																				// Choosing a table still requires the TABELA_PRECO
																				// password before any price changes.
																				final SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(TipoSolicitacao.TABELA_PRECO);

																				if (cid.open() == Window.OK) {
																					prod.setValorUnitario(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
																					// The total is recalculated from the new unit price,
																					// for example 3 x 2.50 = 7.50.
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

																			// The unit price goes back to the product's
																			// commercial value, rounded to two places, and the
																			// total follows it.
																			prod.setValorUnitario(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
																			prod.setValorTotal(prod.getValorUnitario().multiply(prod.getQuantidade()));
																			atualizarDadosTabela();
																		}

																	});
																	mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
																	mntmRemoverTabPreco.setText("Remover tabela de preço");
																}

																final Table tableProdutos = tvProdutosVenda.getTable();
																tableProdutos.setLinesVisible(false);
																tableProdutos.setHeaderVisible(true);
																final GridData gdtableProdutos = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
																gdtableProdutos.minimumHeight = 70;
																tableProdutos.setLayoutData(gdtableProdutos);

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
																		return UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda();
																	}

																	@Override
																	protected void doSetValue(final ItemNotaFiscalConsumidor element, final Object value) {
																		// A null or empty value is refused with a warning. A
																		// text made only of spaces is ignored without a
																		// warning.
																		if (value != null && !value.toString().isEmpty()) {
																			if (StringUtils.isNotBlank(value.toString())) {
																				// The description is set only when it differs from
																				// the current one.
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

																		// The number of decimals comes from the preference
																		// each time a cell is painted, so a change to it
																		// shows on the next refresh.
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
																		// Credit sales show the credit-term discount; other
																		// sales show the regular discount.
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

																		// A null calculated total is shown as an empty cell
																		// rather than formatted.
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
																		// Negating the position puts higher positions,
																		// meaning later items, at the top. For example,
																		// positions 1, 2 and 3 give categories -1, -2 and
																		// -3, which sort as 3, 2, 1.
																		return item.getPosicaoItem() * -1;
																	}
																});
																this.tvProdutosVenda.getTable().setSortDirection(SWT.DOWN);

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
																		
																		// This invisible button only gives the section title
																		// bar the same height as the sections that have a
																		// button.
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
																				// Removing all discounts must be followed by a note
																				// recalculation before the totals are read.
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

																		// The credit-term totalizer is created only when
																		// term prices are enabled, so it adds a cell to the
																		// grid only then.
																		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo()) {
																			criarTotalizadorAPrazo(compositeTop);
																		}
																		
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
																		
																		// btnAlinhar is assigned again here, so the field
																		// ends up holding the TOTAL PAGO button.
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
																						// valorTroco is negative when change is owed, so it
																						// is negated to pass a positive amount to the
																						// dialog.
																						final TrocoValeCompraDialog dialog = new TrocoValeCompraDialog(viewModel.getNotaFiscalConsumidor().getDestinatario(), viewModel.getValorTroco().negate());
																						// The vale-troco flow runs only when there is change
																						// to give; otherwise the click does nothing.
																						if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
																							if (PontoDeVendaNfcEditor.this.valeTroco == null) {
																								PontoDeVendaNfcEditor.this.valeTroco = new MovimentacaoCreditoEntrada();
																							}
																							if (dialog.open() == Window.OK) {
																								PontoDeVendaNfcEditor.this.valeTroco = dialog.getValeTroco();
																								// The client chosen in the dialog becomes the note's
																								// recipient, because a credit voucher needs a
																								// client.
																								if (dialog.getClifor() != null) {
																									viewModel.getNotaFiscalConsumidor().setDestinatario(dialog.getClifor());
																									atualizarDadosCliente(dialog.getClifor());
																									NotifierHelper.notifySuccess("Vale-troco gerado", "Seu vale-troco foi gerado com sucesso.");
																								}
																							} else {
																								// Cancelling the dialog drops any earlier vale-troco
																								// from the sale.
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
																				btnValeTroco.setEnabled(false);

																				// The empty labels fill the remaining cells of the
																				// seven-column grid so the footer section starts on
																				// a new row.
																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

																				new Label(compositeTop, SWT.NONE);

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
																				txtCliente.addVerifyListener(new VerifyListener() {
																					@Override
																					public void verifyText(final VerifyEvent e) {
																						// Typed and pasted text is converted to upper case
																						// before it reaches the field.
																						e.text = e.text.toUpperCase();
																					}
																				});
																				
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

																				this.txtCpfCnpj = new NumberTextField(compositeInfoCliente, SWT.BORDER);
																				txtCpfCnpj.addFocusListener(new FocusAdapter() {
																					@Override
																					public void focusLost(final FocusEvent e) {
																						if (!txtCpfCnpj.getText().isEmpty()) {
																							// The validation result is not used here; leaving
																							// the field does not block on an invalid number.
																							ValidatorHelper.isCpfCnpjValido(txtCpfCnpj.getText());
																						}
																					}
																				});
																				txtCpfCnpj.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				// 14 characters fit a CNPJ; a CPF uses 11.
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
																						// A client cannot be removed while a customer credit
																						// or crediário payment depends on it.
																						if (viewModel.verificarFormaPagamentoCrediarioCredito()) {
																							NotifierHelper.notifyWarn("Atenção!",
																									"Para remover ou trocar o cliente, não pode haver forma de pagamento Crédito de Cliente/Crediário.\nVerifique!");
																							return;
																						}

																						// A boleto payment also blocks client removal.
																						if (FormaPagamentoViewModel.getNumeroPagamentos(FormaPagamentoEnum.BOLETO_BANCARIO,
																								viewModel.getNotaFiscalConsumidor().getFormasPagamentos()) >= 1) {

																							NotifierHelper.notifyWarn("Atenção!",
																									"Para remover o cliente não pode haver forma de pagamento Boleto Bancário.\nVerifique!");
																							return;
																						}

																						txtCliente.setText("");
																						txtCpfCnpj.setText("");
																						txtEmail.setText("");
																						txtCliente.setEnabled(true);
																						txtCpfCnpj.setEnabled(true);
																						viewModel.removerClienteNotaFiscal();
																						btnInfCliente.setEnabled(false);

																						// A price table chosen through the client is removed
																						// together with the client.
																						if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
																							viewModel.removerTabelaPreco();
																							atualizarDadosTabela();
																						}

																						// The bound widgets are pushed from the model after
																						// the client is cleared.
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

																				this.txtTotalItens = new Text(compositeInfoCliente, SWT.BORDER);
																				txtTotalItens.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				final GridData gdTxtTotalItens = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
																				gdTxtTotalItens.widthHint = 30;
																				txtTotalItens.setLayoutData(gdTxtTotalItens);
																				txtTotalItens.setEnabled(false);
																				formToolkit.adapt(txtTotalItens, true, true);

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
																						PontoDeVendaNfcEditor.this.viewModel.getNotaFiscalConsumidor().setVendedorFuncionario(null);
																						// Binding is rebuilt so the seller field shows the
																						// cleared value.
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
																				txtTaxaServico.addFocusListener(new FocusListener() {
																					@Override
																					public void focusLost(final FocusEvent e) {
																						
																						// The combo's display symbol is the tax type key
																						// passed to the view model, so it must stay in line
																						// with getSimbolo.
																						String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
																						viewModel.atualizarTaxaServicoItens(tipoTaxaSelecionado);
																						calcularValorTotal();
																						// The total must be recalculated before the paid
																						// amount, which is derived from it.
																						calcularTotalPago(tipoTaxaSelecionado);
																						// Binding is rebuilt after the view model changes so
																						// that the text fields show the new values.
																						initDataBinding();
																						tvProdutosVenda.refresh();
																					}

																					@Override
																					public void focusGained(final FocusEvent e) {
																						txtTaxaServico.selectAll();
																					}
																				});
																				txtTaxaServico.setLayoutData(gdTxtTaxaServico);

																				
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
																				// This runs before the first read of the combo text
																				// at the end of this method, which depends on the
																				// selection set here.
																				verificarTipoTaxaVenda();

																				this.btnLimparTaxaServico = new Button(compositeInfoVendedor_1, SWT.NONE);
																				btnLimparTaxaServico.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
																				btnLimparTaxaServico.addSelectionListener(new SelectionAdapter() {
																					@Override
																					public void widgetSelected(final SelectionEvent e) {
																						// The service fee is cleared on the note first, then
																						// removed from every item.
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
																						// A zero delivery fee is set on the note and then
																						// spread to the items through the same insert call
																						// used when a value is typed.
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
																				txtTabPreco.setMessage("Digite o código e pressione enter / F5");
																				formToolkit.adapt(txtTabPreco, true, true);
																				txtTabPreco.addKeyListener(new KeyAdapter() {
																					@Override
																					public void keyReleased(final KeyEvent e) {
																						if ((e.character == SWT.CR || e.character == SWT.TAB)
																								&& PontoDeVendaNfcEditor.this.txtTabPreco.getText() != null
																								&& !PontoDeVendaNfcEditor.this.txtTabPreco.getText().isEmpty()) {

																							final TabelaPreco tabela = PontoDeVendaNfcEditor.this.serviceTabelaPreco
																									.findByCodigo(PontoDeVendaNfcEditor.this.txtTabPreco.getText());

																							final ClienteFornecedor cliente = PontoDeVendaNfcEditor.this.viewModel
																									.getNotaFiscalConsumidor().getDestinatario();

																							if (tabela != null) {

																								// With a client, the table must already be one of
																								// the client's tables.
																								if (cliente != null) {

																									for (final ClienteFornecedorTabelaPreco tab : cliente
																											.getCliforTabelasPreco()) {
																										if (tab.getTabelaPreco().equals(tabela)) {
																											selecionarTabelaPreco(tabela);
																											PontoDeVendaNfcEditor.this.txtTabPreco.selectAll();
																											return;
																										}
																									}
																									// the table must be linked to the customer before it can be used
																									if (MessageHelper
																											.openConfirm("A tabela " + tabela.getNome()
																													+ " não está vinculada no cliente selecionado, para usá-la nesta venda é necessário estar vinculada, deseja fazer isso?")) {

																										final ClienteFornecedorTabelaPreco tab = new ClienteFornecedorTabelaPreco(
																												cliente, tabela);

																										cliente.getCliforTabelasPreco().add(tab);

																										// Confirming saves the client with the new link
																										// right away, outside the sale.
																										new ClienteFornecedorService().salvar(cliente);

																										PontoDeVendaNfcEditor.this.selecionarTabelaPreco(tabela);
																										PontoDeVendaNfcEditor.this.txtTabPreco.selectAll();
																									} else {
																										return;
																									}

																								} else {
																									// Without a client, any existing table can be
																									// chosen.
																									PontoDeVendaNfcEditor.this.selecionarTabelaPreco(tabela);
																									PontoDeVendaNfcEditor.this.txtTabPreco.selectAll();
																								}

																							} else {
																								// Only a status is created here; no dialog is
																								// opened.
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
																						viewModel.removerTabelaPreco();
																						atualizarDadosTabela();
																					}
																				});

																				
																				
																				txtTaxaEntrega.addFocusListener(new FocusListener() {
																					public void focusLost(final FocusEvent e) {
																						String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
																						// Here the note is recalculated after the totals are
																						// shown, the reverse of the order used elsewhere.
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
																		
							// The price-table selector is created only when price tables are
							// enabled.
							if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
								criarSelecaoTabelaPreco(compositeInfoVendedor_1);
							}

							// Ambiente "2" is shown as homologation, with no fiscal value.
							if (viewModel.getNotaFiscalConsumidor().getAmbiente().equals("2")) {
								lblMsgHomolog.setText("Emissão em ambiente de homologação. SEM VALOR FISCAL!");
								lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_LARANJA.getImage());
							} else {

								// Tipo de emissão "1" is shown as normal emission; any other value
								// is shown as offline contingency.
								if (viewModel.getNotaFiscalConsumidor().getTipoEmissao().equals("1")) {
									lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
									lblMsgHomolog.setText("Emissão normal");
								} else {
									lblImageHomolog.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
									lblMsgHomolog.setText("Emissão em Contingência Offline");
									lblMsgHomolog.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
								}
							}

							final Composite compositeLogo = new Composite(compositeDetalhesIndiv, SWT.NONE);
							final GridData gdCompositeLogo = new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1);
							// The logo area width comes from a preference; the 100 px minimums
							// keep it visible if that value is small.
							gdCompositeLogo.widthHint = PreferenciaHelper.getLargurarDetalhesProdutosPdv();
							gdCompositeLogo.minimumWidth = 100;
							gdCompositeLogo.minimumHeight = 100;
							compositeLogo.setLayoutData(gdCompositeLogo);
							compositeLogo.setLayout(new GridLayout(1, false));
							formToolkit.adapt(compositeLogo);
							formToolkit.paintBordersFor(compositeLogo);

							this.lblLogo = new Label(compositeLogo, SWT.NONE);
							lblLogo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true, 1, 1));
							lblLogo.setImage(ImageHelper.getLogoPDV());
							formToolkit.adapt(lblLogo, true, true);
							

							// Note preferences are loaded before the seller, client and taxes are
							// applied below.
							viewModel.buscarPreferenciasNota();

							if (viewModel.getNotaFiscalConsumidor().getVendedorFuncionario() != null) {
								settarVendedor(viewModel.getNotaFiscalConsumidor().getVendedorFuncionario());
							}

							if (viewModel.getNotaFiscalConsumidor().getDestinatario() != null) {
								// A client already on the note is applied again, and the client
								// fields are locked as they are after a selection.
								viewModel.adicionarClienteNotaFiscal(viewModel.getNotaFiscalConsumidor().getDestinatario());
								txtCliente.setEnabled(false);
								txtCpfCnpj.setEnabled(false);
								btnInfCliente.setEnabled(true);
							}

							if (!viewModel.getNotaFiscalConsumidor().getItensNotaFiscalConsumidor().isEmpty()) {
								// Item taxation is refreshed only when the sale already has items.
								atualizarTributacaoItens();
							}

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
									// Changing the client drops the current price table first,
									// since it may belong to the previous client.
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
							

							// Service fee items are applied before the first binding so the
							// initial totals include them.
							viewModel.atualizarTaxaServicoItens();
							
								initDataBinding();

								      // The combo text is read after verificarTipoTaxaVenda has
								      // set the selection.
								      String tipoTaxaSelecionado = cvTipoTaxa.getCombo().getText();
									      try {
				
											viewModel.recalcularValoresNota();
											calcularValorTotal();
											calcularTotalPago(tipoTaxaSelecionado);
											atualizarDadosTabela(tipoTaxaSelecionado);
										
										} catch (final Exception e) {
											// A failure here only logs the message, so the screen
											// can still open with totals that were not updated.
											log.error(e.getMessage());
										} 
							// Save is enabled only while a document is being duplicated.
							btnSalvar.setEnabled(viewModel.getNotaFiscalConsumidor().getDuplicandoNfe());
							// The value total field starts empty even after the totals have been
							// calculated.
							txtValorTotal.setText("");
							verificarFuncoesBotoes();
							setFocus();
							}


}
