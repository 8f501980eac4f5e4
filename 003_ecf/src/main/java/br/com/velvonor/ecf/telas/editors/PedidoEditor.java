/*
 * Eclipse workbench editor for a sales order (Pedido): it builds the whole order form in SWT and
 * JFace, keeps the Pedido inside a PedidoViewModel, and ties widgets to that Pedido through a
 * JFace DataBindingContext that atualizaBind throws away and rebuilds. init must run before
 * addComponents, because init puts the Pedido into the view model and addComponents reads it to
 * fill combos, labels and defaults. User actions change the Pedido, directly or through helpers,
 * and then call atualizarValoresTotais, which asks the view model to recompute totals and rebinds;
 * atualizaBind then calls verificaBtnPagamento to lock or unlock the payment and item controls.
 * Orders leave the editor through salvarRegistro or through the fiscal-document buttons, which
 * repeat one sequence of checks, totals, stock, save and cash register before handing the order to
 * the view model. A coloured card shows the gap between today and the delivery deadline.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ControleValidadeProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.VisualizarFormaPagamentoDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDataValidadeItemPedido;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemPedido;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemPedido;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorUnitItemPedido;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.TipoFreteNotaEnum;
import com.google.common.collect.Lists;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.nebula.widgets.datechooser.DateChooserCombo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemPedidoDialog;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPdvDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.PedidoEditorInput;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.PartInitException;
import br.com.velvonor.ecf.aplicacao.viewmodel.FormaPagamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import org.eclipse.core.databinding.observable.list.IObservableList;
import org.eclipse.jface.databinding.viewers.ObservableListContentProvider;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Holds the order under edit in viewModel and creates every widget once in addComponents, so any
 * widget field stays null until that method has run. Methods that touch widgets, such as
 * diasRestantes, verificaBtnPagamento and atualizaBind, must therefore run only after the form
 * exists. Some widgets (the à prazo totals and the fiscal buttons) exist only when a preference or
 * permission allows them, and the code that uses them checks for null first.
 */
public class PedidoEditor extends VelvonorEditor {

	/**
	 * The string equals PedidoEditor.class.getName(), which is the id that setAsyncFocus passes to
	 * abrirEditor when it reopens an order.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.PedidoEditor";

	/**
	 * Rebuilt on every atualizaBind: the old context is disposed and initDataBinding creates and
	 * assigns a new one, so no binding outlives a rebind.
	 */
	private DataBindingContext bindingContext;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private static Logger log = Logger.getLogger(PedidoEditor.class);

	/**
	 * The constructor assigns a new PedidoViewModel again, and init later attaches the Pedido to
	 * whichever instance is current. Until init runs, getPedido() returns only what
	 * PedidoViewModel's own constructor provides.
	 */
	private PedidoViewModel viewModel = new PedidoViewModel();
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();

	/**
	 * Filled once in addComponents with the situations that fit the order's status at that moment.
	 * A later change of status does not reload the combo.
	 */
	private List<Situacao> situacao = new ArrayList<Situacao>();

	private Composite compositeDados;

	/**
	 * Its selection is bound to the Pedido property situacaoPedido, and its choices come from
	 * situacao.
	 */
	private ComboViewer cvSituacao;
	private ComboViewer cvTipoFrete;
	/**
	 * Both date adapters are bound to the Pedido properties validade and prazoEntrega.
	 * diasRestantes reads them as its fallback dates.
	 */
	private DateChooserComboAdapter dataValidade;
	private DateChooserComboAdapter prazoEntrega;
	private TableViewer tvProdutos;
	private TableViewer tvPagamento;
	/**
	 * Enabled or disabled each time a row of the product table is selected, according to
	 * viewModel.getLiberadoAlterarRemoverItem for that item.
	 */
	private MenuItem mntmRemover;
	/**
	 * verificaBtnPagamento disables this section for orders that are FECHADO or CONCLUIDO.
	 */
	private Section sctnPagamentos;

	private Text txtNumPedido;
	private Text txtValorAvista;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtNomeResponsavel;
	private Text txtValorFrete;
	private Text txtSituacao;
	private Text txtVendedor;
	private Text txtTransportador;
	private Text txtTotalizadorFrete;
	private Text txtTotalizadorProdutos;
	private Text txtContato;
	private Text txtNaturezaOperacao;
	private Text txtHistoricoNegociacao;
	private Text txtCodProduto;
	/**
	 * txtValorPrazo and txtTotalizadorProdutosAPrazo are created only when isUtilizaPrecoAPrazo()
	 * is true, and stay null otherwise. initDataBinding checks for null before binding them, and
	 * validarVendaAVistaOuAPrazo reads txtValorPrazo only under the same preference.
	 */
	private Text txtValorPrazo;
	private Text txtTotalizadorProdutosAPrazo;
	private Text txtTotalizadorDesconto;
	private Text txtCelular;

	private Button btnSelecionarNatureza;
	private Button btnCliente;
	private Button btnDesconto;
	private Button btnPagamento;
	private Button btnProdutos;
	private Button btnObservacoes;
	private Button btnRemoverDesconto;
	private Button btnLimparVendedor;
	private Button btnLimparTransportador;
	private Button btnSelecionarvendedor;
	private Button btnSelecionarTransportador;
	private Button btnInformarTabPreco;
	private Button btnLimparTabPreco;
	private Button btnLimparCfop;
	/**
	 * Each fiscal button stays null when its module or user permission is missing, and bindEnabled
	 * binds it only when it exists and is not disposed.
	 */
	private Button btnNFe;
	private Button btnNFCe;
	private Button btnAuxVenda;
	private Button btnEmissaoCfeSat;

	private ControleValidadeProdutoService serviceControleValidade = new ControleValidadeProdutoService();

	/**
	 * Gives the days label its first text ("0"). diasRestantes overwrites that text at the end of
	 * addComponents.
	 */
	private Integer diasRes = 0;
	private Label diasRestantes;

	/**
	 * Formats emission dates as two-digit day, two-digit month and four-digit year, then " - " and
	 * the hour and minute in 24-hour form.
	 */
	DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd/MM/yyyy - HH:mm");

	Composite cardDias;

	Label lblDataEmissao;

	Label txtUsuarioPedido;

	ModifyListener listener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			DateChooserCombo source = (DateChooserCombo) e.widget;
			Date dataPrazoEntrega = source.getValue();
			diasRestantes(dataPrazoEntrega);
		}
	};

	/**
	 * Only replaces the view model. The Pedido itself is attached in init, which the workbench
	 * calls before the part's controls are created.
	 */
	public PedidoEditor() {
		this.viewModel = new PedidoViewModel();
	}

	/**
	 * Saves the order and closes the editor on success. Before saving, it refreshes the totals,
	 * the payment button, the amount received and the change, in that order, so the stored figures
	 * match the current items and payments. An order whose stored copy is already closed (checked
	 * by id through viewModel.isFechado) is not saved: the user is told, and the editor closes.
	 * Any exception is shown in an error dialog and logged, and the editor stays open.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			if (viewModel.getPedido().getId() != null && viewModel.isFechado(viewModel.getPedido().getId())) {
				NotifierHelper.notifyErro("O pedido de número " + viewModel.getPedido().getNumeroPedido()
						+ " já foi finalizado!");
				closeThisEditor();
			} else {
				atualizarValoresTotais();
				verificaBtnPagamento();
				// calcularTroco subtracts valorRecebido, so calcularTotalPago must run first.
				// Otherwise the change would be computed from the previous sum of payments.
				calcularTotalPago();
				calcularTroco();

				if (viewModel.salvarRegistro().isOK()) {
					NotifierHelper.notifySuccess("Salvo com sucesso", "O pedido foi salvo com sucesso!");

					// After a successful save, a preference decides whether the order is e-mailed.
					// The order document and its label are then generated before the editor
					// closes.
					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isEnviarEmailPedidoAutomaticamente())
						viewModel.enviarEmail();

					viewModel.gerarPedido();
					viewModel.gerarEtiqueta();

					closeThisEditor();
				}

				// This check sits outside the save-status if, so it runs whether or not the save
				// returned OK, as long as no exception was thrown.
				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirEtiquetaPedido10X6_5())
					viewModel.imprimirEtiquetaPedido8X4_2(Arrays.asList(viewModel.getPedido()));
			}
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o pedido", e.toString(),
					ExceptionHelper.getStackTrace(e));
			log.error(e);
		}
	}

	/**
	 * Runs when the workbench asks to close a dirty editor. NO reverts the entity manager changes
	 * and lets the workbench close without saving. Every other path returns CANCEL, which stops
	 * the workbench's own close. After a successful YES, salvarRegistro has already closed the
	 * editor itself through closeThisEditor, so the order is not closed twice.
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas no pedido?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);

				// NO_ID: discard the changes, YES_ID: save them
				if (ret == IDialogConstants.NO_ID) {
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				}

				if (ret == IDialogConstants.YES_ID) {
					salvarRegistro();
				}

				// Answers other than discard, including a failed or refused save inside
				// salvarRegistro, fall through to CANCEL.
				return ISaveablePart2.CANCEL;
			} catch (Exception e) {
				log.error("Erro ao executar o método 'promptToSaveOnClose'" + e);
				return ISaveablePart2.CANCEL;
			}

		} else
			return ISaveablePart2.CANCEL;
	}

	/**
	 * Cancels a saved order. An unsaved order gets only a warning. A PARCIAL_CONCLUIDO order that
	 * still has products is refused, because the sales linked to those products must be cancelled
	 * first. Otherwise the status becomes CANCELADO, the order is persisted, the originating quote
	 * is reopened through OrcamentoViewModel, and the editor closes. An exception at any of these
	 * steps logs and shows the same quote-reopening error message.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.getPedido().getId() == null) {
			NotifierHelper.notifyWarn("Atenção!", "O pedido não está salvo para ser cancelado, Verifique!");
			return;
		}

		if (viewModel.getPedido().getStatusPedido().equals(Status.PARCIAL_CONCLUIDO)
				&& !viewModel.getPedido().getProdutosPedido().isEmpty()) {
			NotifierHelper
					.notifyWarn("Atenção!",
							"O pedido não pode ser cancelado.\nFaça o cancelamento da venda dos produtos vinculados!");
			return;
		}

		try {
			// The status is changed in memory before saveOrUpdate, so the persisted record carries
			// CANCELADO.
			viewModel.getPedido().setStatusPedido(Status.CANCELADO);
			viewModel.saveOrUpdate();
			NotifierHelper.notifySuccess("Cancelado com sucesso!", "O pedido foi cancelado com sucesso.");
			new OrcamentoViewModel().reabrirOrcamento(viewModel.getPedido());
			closeThisEditor();
		} catch (Exception e) {
			log.error("Erro ao reabrir o orçamento", e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Occoreu um erro ao reabrir o orçamento.");
		}
	}

	/**
	 * Builds the form in a fixed order: status section, order data, client and totals column, tab
	 * folder (items, payments and history, observation), footer and toolbar buttons. It then sets
	 * the defaults for new orders, computes the first totals and bindings, colours the status and
	 * fills the days card. Widget fields must exist before the first atualizaBind, because binding
	 * and verificaBtnPagamento touch almost all of them, so these final steps come last.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setForeground(SWTResourceManager.getColor(255, 255, 255));

		setTitulo("Pedido");
		setImagem(ResourceManager.getPluginImage("pedido/pedido32.png"));
		// Four columns: status and order data take one column each in the first row. The client
		// and totals composite spans two columns and three rows, the tab folder spans two columns
		// and two rows below the first row, and the footer spans all four.
		GridLayout gl_compositeTop = new GridLayout(4, false);
		compositeTop.setLayout(gl_compositeTop);

		Section sctnStatus = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");

		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		// Two rows of four cells. The labels row has an empty cell above the edit-number button,
		// so "Status" sits above the read-only status text and "Situação" above the situation
		// combo.
		compositeStatus.setLayout(new GridLayout(4, false));

		Label lblNPedido = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblNPedido, true, true);
		lblNPedido.setText("Nº Pedido");
		new Label(compositeStatus, SWT.NONE);

		Label lblStatus = new Label(compositeStatus, SWT.NONE);
		lblStatus.setText("Status");
		formToolkit.adapt(lblStatus, true, true);

		Label lblSitucao = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblSitucao, true, true);
		lblSitucao.setText("Situação");

		// verificaTxtNumPedido disables this field at the end of addComponents, and only the edit
		// button beside it enables it by hand. Each later atualizaBind rebinds its enabled state
		// from the Pedido property isFechado, so the state set by hand lasts until the next
		// rebind.
		txtNumPedido = new NumberTextField(compositeStatus, SWT.BORDER);
		GridData gd_txtNumPedido = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNumPedido.widthHint = 110;
		txtNumPedido.setLayoutData(gd_txtNumPedido);
		txtNumPedido.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtNumPedido.setToolTipText("Número do pedido. Por padrão, o sistema sugere um numero sequêncial conforme o último lançamento");
		formToolkit.adapt(txtNumPedido, true, true);

		Button btnEditarNumeroPedido = new Button(compositeStatus, SWT.NONE);
		// Asks for confirmation before the order number may be typed. YES enables and focuses the
		// field, NO disables it, and any other answer leaves it as it is.
		btnEditarNumeroPedido.addSelectionListener(new  SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				String questao = "Tem certeza que deseja alterar a numeração do pedido?";
				int ret = MessageHelper.openQuestionYesNo(questao);
				if (ret == IDialogConstants.YES_ID) {
					txtNumPedido.setEnabled(true);
					txtNumPedido.forceFocus();
				}else if (ret == IDialogConstants.NO_ID) {
					txtNumPedido.setEnabled(false);
				}

			}
		});
		formToolkit.adapt(btnEditarNumeroPedido, true, true);
		btnEditarNumeroPedido.setImage(ImageEnum.ICONE_EDITAR.getImage());
		btnEditarNumeroPedido.setToolTipText("Alterar número do pedido");

		// Not editable. Its text is bound to statusPedido.descricao, and its colour is changed per
		// status near the end of addComponents.
		txtSituacao = new Text(compositeStatus, SWT.BORDER);
		txtSituacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtSituacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtSituacao.setEditable(false);
		txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		formToolkit.adapt(txtSituacao, true, true);

		// Read-only combo whose rows are Situacao objects labelled by their description. The
		// selected row is bound to the Pedido's situacaoPedido.
		cvSituacao = new ComboViewer(compositeStatus, SWT.READ_ONLY);
		Combo comboSituacao = cvSituacao.getCombo();
		GridData gdComboSituacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboSituacao.widthHint = 128;
		comboSituacao.setLayoutData(gdComboSituacao);

		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((Situacao) element).getDescricao();
			}
		});

		// Uses the status the order has when the form is built, which is why init must already
		// have set the Pedido.
		situacao.addAll(new SituacaoViewModel().findByStatus(viewModel.getPedido().getStatusPedido(), TipoArquivoEnum.PEDIDO));
		this.cvSituacao.setInput(situacao);

		formToolkit.paintBordersFor(comboSituacao);

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			criarCamposTabelaPreco();
		}

		Section sctnDados = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnDados);
		sctnDados.setText("Dados do pedido");

		compositeDados = formToolkit.createComposite(sctnDados, SWT.NONE);
		formToolkit.paintBordersFor(compositeDados);
		sctnDados.setClient(compositeDados);
		// Eight columns, with empty labels as fillers so each caption sits above its control:
		// validity, delivery deadline, the delivery-note button, seller, its select and clear
		// buttons, and the price-table caption spanning the last two buttons.
		compositeDados.setLayout(new GridLayout(8, false));

		Label lblValidade = new Label(compositeDados, SWT.NONE);
		formToolkit.adapt(lblValidade, true, true);
		lblValidade.setText("Validade");
		Label lblPrazoDeEntrega = new Label(compositeDados, SWT.NONE);
		formToolkit.adapt(lblPrazoDeEntrega, true, true);
		lblPrazoDeEntrega.setText("Prazo de entrega");
		new Label(compositeDados, SWT.NONE);
		Label lblVendedor = new Label(compositeDados, SWT.NONE);
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("Vendedor");
		new Label(compositeDados, SWT.NONE);
		new Label(compositeDados, SWT.NONE);
		Label lblTabelaDePreco = new Label(compositeDados, SWT.NONE);
		lblTabelaDePreco.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblTabelaDePreco, true, true);
		lblTabelaDePreco.setText("Tab. Preço");

		// Starts with the order's current validity date. The binding made later in initDataBinding
		// keeps it in step with the Pedido.
		dataValidade = new DateChooserComboAdapter(compositeDados, SWT.BORDER, viewModel.getPedido().getValidade());
		formToolkit.adapt(dataValidade, true, true);

		prazoEntrega = new DateChooserComboAdapter(compositeDados, SWT.BORDER, viewModel.getPedido().getPrazoEntrega());
		formToolkit.adapt(prazoEntrega, true, true);
		// Every change of the delivery date recomputes the days card from the new value. The date
		// comes from the event's widget, not from the Pedido, so the card updates even before the
		// binding pushes the value to the model.
		prazoEntrega.addModifyListener(new ModifyListener()	{

			@Override
			public void modifyText(ModifyEvent e) {
				DateChooserCombo source = (DateChooserCombo) e.widget;
				Date dataPrazoEntrega = source.getValue();
				diasRestantes(dataPrazoEntrega);
			}
		});

		// A missing delivery deadline is filled with the validity date so the days card has a date
		// to count towards.
		if (prazoEntrega.getValue() == null) {
			prazoEntrega.setValue(dataValidade.getValue());
			prazoEntrega.redraw();
		}

		Button btnObservacaoEntrega = new Button(compositeDados, SWT.NONE);
		formToolkit.adapt(btnObservacaoEntrega, true, true);
		// Edits the free-text delivery note. Only OK writes it back to descricaoPrazoEntrega;
		// closing the dialog any other way keeps the old note.
		btnObservacaoEntrega.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getPedido().getDescricaoPrazoEntrega(), "Observações referentes a entrega!");
				if (dialog.open() == Window.OK) {
					viewModel.getPedido().setDescricaoPrazoEntrega(dialog.getObservacao());
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}
		});
		btnObservacaoEntrega.setImage(ImageEnum.ICONE_OBSERVACAO.getImage());
		btnObservacaoEntrega.setToolTipText("Insira uma observação referente a entrega.");

		txtVendedor = new Text(compositeDados, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtVendedor.setEnabled(false);

		formToolkit.adapt(txtVendedor, true, true);

		btnSelecionarvendedor = new Button(compositeDados, SWT.NONE);
		btnSelecionarvendedor.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// New orders open the seller dialog with false. Saved orders pass the preference
				// isHabilitarTrocaVendedor. A cancelled dialog returns null and leaves the seller
				// unchanged, but atualizaBind still runs and rewrites the text from the model.
				Funcionario vendedor = DialogHelper.openSelectionTrocaVendedor(viewModel.getPedido().getId() == null ? false : PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				if (vendedor != null) {
					atualizarVendedor(vendedor);
				}
				atualizaBind();

			}
		});
		btnSelecionarvendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarvendedor, true, true);
		btnSelecionarvendedor.setToolTipText("Selecionar vendedor.");

		this.btnLimparVendedor = new Button(compositeDados, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				// With the seller-change preference on and a saved order, removing the seller
				// needs an approved password dialog. The text is cleared either way, but
				// atualizaBind then rewrites it from vendedorFuncionario.codigoNome, so after a
				// refused password the old seller shows again. Without that preference, or for new
				// orders, the seller is simply removed.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor() && viewModel.getPedido().getId() != null) {
					SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.REMOVER_VENDEDOR);
					if (dialog.open() == Window.OK) {
						viewModel.getPedido().setVendedorFuncionario(null);
					}
					txtVendedor.setText("");
				}else {
					viewModel.getPedido().setVendedorFuncionario(null);
					txtVendedor.setText("");
				}
				atualizaBind();
			};
		});

		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);
		btnLimparVendedor.setToolTipText("Remover o vendedor selecionado.");

		btnInformarTabPreco = new Button(compositeDados, SWT.NONE);
		formToolkit.adapt(btnInformarTabPreco, true, true);
		btnInformarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnInformarTabPreco, true, true);
		// Opens the price-table choice; see the public selecionarTabelaPreco.
		btnInformarTabPreco.addSelectionListener(new SelectionAdapter()  {

			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTabelaPreco();
			}
		});
		btnInformarTabPreco.setToolTipText("Selecionar a tabela de preço.");

		btnLimparTabPreco = new Button(compositeDados, SWT.NONE);
		formToolkit.adapt(btnLimparTabPreco, true, true);
		btnLimparTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Removes the order's price table in the view model, then atualizarDadosTabela recomputes
		// totals and redraws the items.
		btnLimparTabPreco.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.removerTabelaPreco();
				atualizarDadosTabela();
			}
		});
		btnLimparTabPreco.setToolTipText("Remover a tabela de preço selecionada.");

		// Right-hand column holding the client section, the totals and the days card, stacked in
		// one grid column with a fixed height hint of 300.
		Composite compositeClienteTotalizador = formToolkit.createComposite(compositeTop, SWT.NONE);
		GridData gd_compositeClienteTotalizador = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 3);
		gd_compositeClienteTotalizador.heightHint = 300;
		compositeClienteTotalizador.setLayoutData(gd_compositeClienteTotalizador);
		formToolkit.paintBordersFor(compositeClienteTotalizador);
		GridLayout gl_compositeClienteTotalizador = new GridLayout(1, false);
		gl_compositeClienteTotalizador.marginHeight = 0;
		compositeClienteTotalizador.setLayout(gl_compositeClienteTotalizador);

		Section sctnCliente = formToolkit.createSection(compositeClienteTotalizador, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");

		Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Six columns. The name field spans four cells, with the observations button and CPF
		// beside it. Contact spans three cells, telephone one, and the WhatsApp number two, with
		// filler labels aligning the captions.
		GridLayout gl_compositeCliente = new GridLayout(6, false);
		compositeCliente.setLayout(gl_compositeCliente);

		Label lblNome = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);

		Label lblCpf = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblCpf, true, true);
		lblCpf.setText("CPF/CNPJ");

		txtNome = new Text(compositeCliente, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		formToolkit.adapt(txtNome, true, true);

		this.btnObservacoes = new Button(compositeCliente, SWT.NONE);
		// Does nothing without a client. Otherwise it shows the client's observations, then resets
		// the delivery address to the client's principal address. If extra addresses are allowed
		// and the client has several, the user picks one; only an address with an id is kept, and
		// anything else falls back to the principal address. This replaces any address chosen
		// earlier in abrirSelecaoCliente.
		btnObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (viewModel.getPedido().getCliente() == null)
					return;

				ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getPedido().getCliente());
				dialog.open();
				viewModel.getPedido().setEnderecoCliente(viewModel.getPedido().getCliente().getEnderecoPrincipal());

				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && viewModel.getPedido().getCliente().temVariosEnderecos()) {
					List<Endereco> enderecos = viewModel.getPedido().getCliente().getAllEnderecos();
					Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
					if (endereco != null && endereco.getId() != null)
						viewModel.getPedido().setEnderecoCliente(endereco);
					else
						viewModel.getPedido().setEnderecoCliente(viewModel.getPedido().getCliente().getEnderecoPrincipal());
				}
			}
		});
		btnObservacoes.setToolTipText("Observações do Cliente");
		btnObservacoes.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		formToolkit.adapt(btnObservacoes, true, true);

		// Disabled for typing. It is filled through the binding to the Pedido's cpf, which
		// atualizarCliente copies from the client.
		txtCpf = new Text(compositeCliente, SWT.BORDER);
		txtCpf.setEnabled(false);
		txtCpf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCpf, true, true);

		Label lblContato = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblContato, true, true);
		lblContato.setText("Contato");
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);
		Label lblTelefone = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		Label lblCelular = new Label(compositeCliente, SWT.NONE);
		lblCelular.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		lblCelular.setText("Whatsapp");
		formToolkit.adapt(lblCelular, true, true);

		txtContato = new Text(compositeCliente, SWT.BORDER);
		txtContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtContato, true, true);

		// The formatter wrapper supplies the underlying Text. The binding converts between stored
		// and formatted phone text with DataBindHelper's phone converters.
		txtTelefone = new VelvonorFormattedFoneText(compositeCliente, SWT.BORDER).getControl();
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);

		txtCelular = new VelvonorFormattedFoneText(compositeCliente, SWT.BORDER).getControl();
		txtCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtCelular, true, true);

		Section sctnTotais = formToolkit.createSection(compositeClienteTotalizador, Section.TITLE_BAR);
		sctnTotais.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 2));
		formToolkit.paintBordersFor(sctnTotais);
		sctnTotais.setText("Totalizador");

		Composite compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotais);
		sctnTotais.setClient(compositeTotais);
		GridLayout gl_compositeTotais = new GridLayout(2, false);
		gl_compositeTotais.marginHeight = 0;
		compositeTotais.setLayout(gl_compositeTotais);

		// Two-column totals grid. The à vista subtotal spans both columns, unless the à prazo
		// preference is on; then it shrinks to one column and the à prazo subtotal takes the
		// other.
		Composite cmpAVista = new Composite(compositeTotais, SWT.NONE);
		GridLayout gl_cmpAVista = new GridLayout(1, false);
		gl_cmpAVista.verticalSpacing = 0;
		gl_cmpAVista.marginWidth = 0;
		gl_cmpAVista.marginHeight = 0;
		gl_cmpAVista.horizontalSpacing = 0;
		cmpAVista.setLayout(gl_cmpAVista);

		cmpAVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.adapt(cmpAVista);
		formToolkit.paintBordersFor(cmpAVista);

		Label lblTotalDosProdutos = new Label(cmpAVista, SWT.NONE);
		lblTotalDosProdutos.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.NORMAL));
		formToolkit.adapt(lblTotalDosProdutos, true, true);
		lblTotalDosProdutos.setText(isUtilizaPrecoAPrazo() ? "Subtotal (À Vista)" : "Subtotal");

		Composite composite_5 = new Composite(cmpAVista, SWT.BORDER);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.marginRight = 10;
		composite_5.setLayout(gl_composite_5);
		formToolkit.adapt(composite_5);
		formToolkit.paintBordersFor(composite_5);

		// Read-only and disabled. Its text shows valorProdutos through the money converter.
		txtTotalizadorProdutos = new MoneyTextField(composite_5, SWT.READ_ONLY);
		txtTotalizadorProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtTotalizadorProdutos.setFont(SWTResourceManager.getFont("Tahoma", 16, SWT.BOLD));
		txtTotalizadorProdutos.setEditable(false);
		txtTotalizadorProdutos.setEnabled(false);
		formToolkit.adapt(txtTotalizadorProdutos, true, true);

		// With à prazo prices on, a second subtotal is added, bound to valorProdutosAPrazo, and
		// the à vista subtotal is narrowed to one column.
		if (isUtilizaPrecoAPrazo()) {
			cmpAVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
			Composite cmpPrazo = new Composite(compositeTotais, SWT.NONE);
			cmpPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			formToolkit.adapt(cmpPrazo);
			formToolkit.paintBordersFor(cmpPrazo);
			GridLayout gl_cmpPrazo = new GridLayout(1, false);
			gl_cmpPrazo.verticalSpacing = 0;
			gl_cmpPrazo.marginWidth = 0;
			gl_cmpPrazo.marginHeight = 0;
			gl_cmpPrazo.horizontalSpacing = 0;
			cmpPrazo.setLayout(gl_cmpPrazo);

			Label lblTotalDosProdutosAPrazo = new Label(cmpPrazo, SWT.NONE);
			lblTotalDosProdutosAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
			formToolkit.adapt(lblTotalDosProdutosAPrazo, true, true);
			lblTotalDosProdutosAPrazo.setText("Subtotal (À Prazo)");

			Composite composite_6 = new Composite(cmpPrazo, SWT.BORDER);
			composite_6.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			GridLayout gl_composite_6 = new GridLayout(1, false);
			gl_composite_6.horizontalSpacing = 0;
			gl_composite_6.verticalSpacing = 0;
			gl_composite_6.marginRight = 10;
			composite_6.setLayout(gl_composite_6);
			formToolkit.adapt(composite_6);
			formToolkit.paintBordersFor(composite_6);

			txtTotalizadorProdutosAPrazo = new MoneyTextField(composite_6, SWT.READ_ONLY);
			txtTotalizadorProdutosAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			txtTotalizadorProdutosAPrazo.setFont(SWTResourceManager.getFont("Tahoma", 16, SWT.BOLD));
			txtTotalizadorProdutosAPrazo.setEditable(false);
			txtTotalizadorProdutosAPrazo.setEnabled(false);
			formToolkit.adapt(txtTotalizadorProdutosAPrazo, false, false);
		}

		Label lblTotalDoDesconto = new Label(compositeTotais, SWT.NONE);
		lblTotalDoDesconto.setText("Descontos");
		lblTotalDoDesconto.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.NORMAL));
		formToolkit.adapt(lblTotalDoDesconto, true, true);

		Label lblTotalDoFrete = new Label(compositeTotais, SWT.NONE);
		lblTotalDoFrete.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.NORMAL));
		formToolkit.adapt(lblTotalDoFrete, true, true);
		lblTotalDoFrete.setText("Taxa de entrega");


		Composite composite_7 = new Composite(compositeTotais, SWT.BORDER);
		GridLayout gl_composite_7 = new GridLayout(1, false);
		gl_composite_7.marginRight = 10;
		composite_7.setLayout(gl_composite_7);
		composite_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_7);
		formToolkit.paintBordersFor(composite_7);

		// Shows valorDescontoProdutos, the sum of item discounts kept by
		// calcularValorTotalDescontoProdutos.
		txtTotalizadorDesconto = new MoneyTextField(composite_7, SWT.READ_ONLY);
		txtTotalizadorDesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtTotalizadorDesconto.setEditable(false);
		txtTotalizadorDesconto.setEnabled(false);
		txtTotalizadorDesconto.setFont(SWTResourceManager.getFont("Tahoma", 16, SWT.BOLD));
		formToolkit.adapt(txtTotalizadorDesconto, true, true);


		Composite composite_8 = new Composite(compositeTotais, SWT.BORDER);
		GridLayout gl_composite_8 = new GridLayout(1, false);
		gl_composite_8.marginRight = 10;
		composite_8.setLayout(gl_composite_8);
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite_8);
		formToolkit.paintBordersFor(composite_8);

		// Bound to the same valorFrete property as the editable freight field in the footer, so it
		// mirrors what is typed there after each rebind.
		txtTotalizadorFrete = new MoneyTextField(composite_8, SWT.READ_ONLY);
		txtTotalizadorFrete.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtTotalizadorFrete.setFont(SWTResourceManager.getFont("Tahoma", 16, SWT.BOLD));
		txtTotalizadorFrete.setEditable(false);
		txtTotalizadorFrete.setEnabled(false);
		formToolkit.adapt(txtTotalizadorFrete, true, true);

		// Two equal columns for the grand totals. As with the subtotals, à vista spans both unless
		// the à prazo preference adds a second box.
		Composite compositeTotalizadorTotais = new Composite(compositeTotais, SWT.NONE);
		GridLayout gl_compositeTotalizadorTotais = new GridLayout(2, true);
		gl_compositeTotalizadorTotais.marginWidth = 0;
		gl_compositeTotalizadorTotais.verticalSpacing = 0;
		gl_compositeTotalizadorTotais.marginHeight = 0;
		compositeTotalizadorTotais.setLayout(gl_compositeTotalizadorTotais);
		compositeTotalizadorTotais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(compositeTotalizadorTotais);
		formToolkit.paintBordersFor(compositeTotalizadorTotais);

		Composite composite_3 = new Composite(compositeTotalizadorTotais, SWT.BORDER);
		composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(composite_3);
		formToolkit.paintBordersFor(composite_3);
		GridLayout gl_composite_3 = new GridLayout(1, false);
		gl_composite_3.marginRight = 10;
		composite_3.setLayout(gl_composite_3);

		Label lblTotal = new Label(composite_3, SWT.NONE);
		lblTotal.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		lblTotal.setSize(49, 19);
		lblTotal.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		formToolkit.adapt(lblTotal, true, true);
		lblTotal.setText(isUtilizaPrecoAPrazo() ? "Total (À Vista)" : "Total");

		// Bound to valorTotal on every text change. When it loses focus,
		// aplicarDescontoValorTotal(true) turns the difference between the products subtotal and
		// the typed total into item discounts, and the field is disabled again.
		txtValorAvista = new MoneyTextField(composite_3, SWT.READ_ONLY);
		txtValorAvista.setEnabled(false);
		txtValorAvista.setEditable(false);
		txtValorAvista.setForeground(SWTResourceManager.getColor(0, 0, 0));
		txtValorAvista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtValorAvista.addFocusListener(new FocusAdapter()
		{
			@Override
			public void focusLost(FocusEvent e) {
				aplicarDescontoValorTotal(true);
				txtValorAvista.setEnabled(false);
			}
		});
		txtValorAvista.setFont(SWTResourceManager.getFont("Tahoma", 18, SWT.BOLD));
		formToolkit.adapt(txtValorAvista, true, true);

		// The à prazo total is bound to valorTotalAPrazo. Losing focus runs
		// aplicarDescontoValorTotal(false) and disables the field again.
		if (isUtilizaPrecoAPrazo()) {
			composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			Composite composite_4 = new Composite(compositeTotalizadorTotais, SWT.BORDER);
			composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			GridLayout gl_composite_4 = new GridLayout(1, false);
			gl_composite_4.marginRight = 10;
			composite_4.setLayout(gl_composite_4);
			formToolkit.adapt(composite_4);
			formToolkit.paintBordersFor(composite_4);

			Label lblTotalPrazo = new Label(composite_4, SWT.NONE);
			lblTotalPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			lblTotalPrazo.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
			formToolkit.adapt(lblTotalPrazo, true, true);
			lblTotalPrazo.setText("Total (A Prazo)");

			txtValorPrazo = new MoneyTextField(composite_4, SWT.READ_ONLY);
			txtValorPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
			txtValorPrazo.setFont(SWTResourceManager.getFont("Tahoma", 18, SWT.BOLD));
			txtValorPrazo.setEnabled(false);
			formToolkit.adapt(txtValorPrazo, true, true);

			txtValorPrazo.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					aplicarDescontoValorTotal(false);
					txtValorPrazo.setEnabled(false);
				}
			});
		}


		// Card of three columns: the days message spans the whole width above the emission date, a
		// separator and the user name. diasRestantes sets all of their colours.
		cardDias = new Composite(compositeClienteTotalizador, SWT.NONE);
		cardDias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		cardDias.setForeground(SWTResourceManager.getColor(255, 255, 255));
		formToolkit.adapt(cardDias);
		formToolkit.paintBordersFor(cardDias);
		GridLayout gl_cardDias = new GridLayout(3, false);
		gl_cardDias.marginHeight = 0;
		cardDias.setLayout(gl_cardDias);
		cardDias.setBackground(SWTResourceManager.getColor(SWT.COLOR_RED));

		diasRestantes = new Label(cardDias, SWT.NONE);
		diasRestantes.setAlignment(SWT.CENTER);
		diasRestantes.setForeground(SWTResourceManager.getColor(255, 255, 255));
		diasRestantes.setFont(SWTResourceManager.getFont("Tahoma", 19, SWT.BOLD));
		GridData gd_diasRestantes = new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1);
		gd_diasRestantes.horizontalIndent = 2;
		diasRestantes.setLayoutData(gd_diasRestantes);
		diasRestantes.setText(diasRes.toString());
		formToolkit.adapt(diasRestantes, true, true);

		lblDataEmissao = new Label(cardDias, SWT.WRAP);
		lblDataEmissao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		lblDataEmissao.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblDataEmissao, true, true);
		// Plain text, not bound. Saved orders show their emission date in the system time zone,
		// and unsaved orders show the time the form was built.
		lblDataEmissao.setText(viewModel.getPedido().getDataEmissao() != null ?
				viewModel.getPedido().getDataEmissao().toInstant().atZone(ZoneId.systemDefault()).toLocalDateTime().format(formatter) : LocalDateTime.now().format(formatter));

		Label label = new Label(cardDias, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd_label = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_label.heightHint = 10;
		label.setLayoutData(gd_label);
		formToolkit.adapt(label, true, true);

		txtUsuarioPedido = new Label(cardDias, SWT.NONE);
		txtUsuarioPedido.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioPedido, true, true);
		// Shows the order's user, or the logged user's login when none is stored. Further down,
		// addComponents stores that same login on orders that have none, so label and model agree.
		txtUsuarioPedido.setText(viewModel.getPedido().getUsuarioPedido() != null ?
				viewModel.getPedido().getUsuarioPedido() : UsuarioHelper.getUsuarioLogado().getUsuario());

		// The tiny width hint lets the grid shrink the folder to the space left by the other
		// cells. The height hint asks for 290 pixels.
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 2);
		gd_tabFolder.widthHint = 10;
		gd_tabFolder.heightHint = 290;
		tabFolder.setLayoutData(gd_tabFolder);
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmProdutos = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		tbtmProdutos.setText("Produtos");

		Composite compositeProd = new Composite(tabFolder, SWT.NONE);
		tbtmProdutos.setControl(compositeProd);
		formToolkit.paintBordersFor(compositeProd);
		GridLayout g1_compositeProdutos = new GridLayout(1, false);
		g1_compositeProdutos.marginWidth = 0;
		g1_compositeProdutos.marginHeight = 0;
		g1_compositeProdutos.verticalSpacing = 0;
		compositeProd.setLayout(g1_compositeProdutos);

		Section sctnProdutos = formToolkit.createSection(compositeProd, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Itens do pedido");

		Composite compositeProdutos = formToolkit.createComposite(sctnProdutos, SWT.NONE);
		sctnProdutos.setClient(compositeProdutos);
		formToolkit.paintBordersFor(compositeProdutos);
		GridLayout g1_compositeProdutosTable = new GridLayout(2, false);
		g1_compositeProdutosTable.marginHeight = 0;
		g1_compositeProdutosTable.verticalSpacing = 0;
		compositeProdutos.setLayout(g1_compositeProdutosTable);

		Label lblProduto = new Label(compositeProdutos, SWT.NONE);
		lblProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produtos");

		txtCodProduto = new Text(compositeProdutos, SWT.BORDER);
		// Adds items by typed code. Operator precedence makes the condition Enter, or else Tab
		// with non-empty text, so Enter fires even on an empty field. The helper may return
		// several items (a kit). Nothing found returns early and keeps the text. The field is
		// cleared only after the items were added and totals recomputed.
		txtCodProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (e.character == SWT.CR || e.character == SWT.TAB && txtCodProduto.getText() != null && !txtCodProduto.getText().isEmpty()) {

					try {
						ProdutoHelper produtoHelper = new ProdutoHelper();
						List<ItemPedido> adicionarItemPedido = produtoHelper.adicionarItemPedido(txtCodProduto.getText(), viewModel);
						if(adicionarItemPedido == null || adicionarItemPedido.isEmpty()) {
							return;
						}
						ItemPedido item = adicionarItemPedido.get(0);
						item.setPedido(viewModel.getPedido());

						// When repeated products are not allowed, only the first returned item is
						// compared against the order, either by equals or by internal code. A
						// match warns and adds nothing.
						if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInserirProdutoUnitarioPedido()) {
							for (ItemPedido itemP : viewModel.getPedido().getProdutosPedido()) {
								if (itemP.equals(item) || itemP.getProduto().getCodigoInterno().equals(item.getProduto().getCodigoInterno())) {
									StringBuilder motivo = new StringBuilder();
									motivo.append("Este pedido já contém este produto.");
									motivo.append(" Para adicionar mais de um produto, favor alterar a quantidade.");
									motivo.append("\nCódigo interno: (");
									motivo.append(itemP.getProduto().getCodigoInterno());
									motivo.append(")");
									NotifierHelper.notifyWarn("Atenção!", motivo.toString());
									return;
								}
							}
						}

						viewModel.getPedido().getProdutos().addAll(adicionarItemPedido);

						// Kit items get the kit product and a description prefix unless it already
						// contains "Kit". For example, kit code 55 and item "Parafuso" give
						// "Kit[55] Parafuso". Each item then has its discounts and any promotion
						// recomputed against the whole item list.
						for (ItemPedido itemPedido : adicionarItemPedido) {
							if (produtoHelper.getKitProduto() != null) {
								itemPedido.setKitProduto(produtoHelper.getKitProduto());
								if (!itemPedido.getDescricaoProduto().contains("Kit")) {
									itemPedido.setDescricaoProduto(new StringBuilder("Kit[")
											.append(produtoHelper.getKitProduto().getCodigoInterno())
											.append("] ").append(itemPedido.getDescricaoProduto()).toString());
								}
							}

							ProdutoHelper.atualizarDescontos(itemPedido, viewModel.getPedido().getProdutos());
							ProdutoHelper.getPromocaoLiquidacao(itemPedido);
						}


						atualizarValoresTotais();
					} catch (Exception e1) {
						log.error(e1);
						ProdutoHelper.beepMensagem();
						MessageHelper.openErrorStatus("Erro ao adicionar item ao pedido\nMotivo:", ExceptionHelper.getStackTrace(e1));
						return;
					}
					txtCodProduto.setText("");
				}
			}
		});
		GridData gdtxtCodProduto = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCodProduto.widthHint = 151;
		txtCodProduto.setLayoutData(gdtxtCodProduto);
		txtCodProduto.setMessage("Digite o código do produto");
		formToolkit.adapt(txtCodProduto, true, true);

		tvProdutos = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tvProdutos.getTable();
		table.setBackground(SWTResourceManager.getColor(32));
		GridData gd_table = new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1);
		gd_table.widthHint = 200;
		table.setLayoutData(gd_table);
		table.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// The Delete key removes the selected row through removerItemPedido, which applies
				// its own status, permission and confirmation checks.
				if (e.character == SWT.DEL) {
					ItemPedido item = (ItemPedido) SelectionHelper.getObject(tvProdutos.getSelection());
					removerItemPedido(item);
				}
			}
		});
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ItemPedido item = (ItemPedido) SelectionHelper.getObject(tvProdutos.getSelection());
				mntmRemover.setEnabled(viewModel.getLiberadoAlterarRemoverItem(item));
			}
		});
		table.setLinesVisible(true);
		table.setHeaderVisible(true);

		formToolkit.paintBordersFor(table);
		// Used only until the first atualizaBind, which still happens inside addComponents. From
		// then on, initDataBinding replaces it with an ObservableListContentProvider over
		// produtosPedido.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider(){

			public String getText(Object element) {
				return ((ItemPedido) element).getProduto().getCodigoInterno();
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código Interno");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ItemPedido) element).getDescricaoProduto();
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(250);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();
		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				ItemPedido item = (ItemPedido) element;
				return item.getProduto().getUnidadeComercial() != null ? item.getProduto().getUnidadeComercial() : "";
			}
		});
		tblclmnUnidade.setWidth(33);
		tblclmnUnidade.setText("Un");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The editing support receives this editor so quantity edits can call back into it. The
		// label provider recomputes the product and discount totals each time a quantity cell is
		// rendered, and refreshTable skips refreshing while the viewer reports itself busy, as it
		// does during its own refresh.
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemPedido(tvProdutos, this));
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemPedido ip = (ItemPedido) element;
				try {
					calcularValorTotalProdutos();
					refreshTable();
				} catch (Exception e) {
					log.error("Ocorreu um erro ao atualizar os valores", e);
				}
				// Quantities use the number of decimal places set in the preferences. A null
				// quantity shows an empty cell.
				DecimalFormat formatter = FormatterHelper.createDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade());
				return ip.getQuantidade() != null ? formatter.format(ip.getQuantidade()) : "";
			}
		});
		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(45);
		tblclmnQuantidade.setText("Qtd");

		TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorDesconto.setEditingSupport(new EditarDescontoItemPedido(tvProdutos, this, viewModel));
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((ItemPedido) element).getDesconto());
			}
		});
		TableColumn tbclmValorDesconto = tvcValorDesconto.getColumn();
		tbclmValorDesconto.setWidth(55);
		tbclmValorDesconto.setText("Desc");

		TableViewerColumn tvcMarca = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemPedido item = (ItemPedido) element;
				if (item.getProduto().getMarca() == null) {
					return "";
				}
				return item.getProduto().getMarca().getDescricao();
			}
		});
		tblclmnMarca.setWidth(70);
		tblclmnMarca.setText("Marca");

		// Extra columns when à prazo prices are on. Total à prazo is valorPrazo × quantity −
		// valorDescontoPrazo, for example 12.50 × 2 − 1.00 = 24.00.
		if (isUtilizaPrecoAPrazo()) {

			TableViewerColumn tvcValorAPrazo = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcValorAPrazo.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(Object element) {
					return NumberFormat.getCurrencyInstance().format(((ItemPedido) element).getValorPrazo());
				}
			});
			TableColumn tbclmValorAPrazo = tvcValorAPrazo.getColumn();
			tbclmValorAPrazo.setWidth(80);
			tbclmValorAPrazo.setText("Vl. a prazo");

			TableViewerColumn tvcValorTotalAPrazo = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcValorTotalAPrazo.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(Object element) {
					ItemPedido item = (ItemPedido) element;
					BigDecimal valorProduto = item.getValorPrazo().multiply(item.getQuantidade()).subtract(item.getValorDescontoPrazo());
					return NumberFormat.getCurrencyInstance().format(valorProduto);
				}
			});
			TableColumn tblclmnVlrTotalAPrazo = tvcValorTotalAPrazo.getColumn();
			tblclmnVlrTotalAPrazo.setWidth(80);
			tblclmnVlrTotalAPrazo.setText("Total a prazo");
		}

		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorUnitario.setEditingSupport(new EditarValorUnitItemPedido(tvProdutos, this, viewModel));
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				DecimalFormat formatter = FormatterHelper.getDecimalFormat(PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario());
				// Unit value with "R$ " in front, using the preference's decimal places for unit
				// values, not the default-locale currency format the other money columns use.
				return new StringBuilder("R$ ").append(formatter.format(((ItemPedido) element).getValorItem())).toString();
			}
		});
		TableColumn tbclmValorUnitario = tvcValorUnitario.getColumn();
		tbclmValorUnitario.setWidth(80);
		tbclmValorUnitario.setText(isUtilizaPrecoAPrazo() ? "Vl. à vista" : "Valor unitário");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemPedido item = (ItemPedido) element;
				// Line total is valorItem × quantity − desconto. For example, 10.00 × 3 − 2.00
				// shows as 28.00 in the default-locale currency.
				BigDecimal valorProduto = item.getValorItem().multiply(item.getQuantidade()).subtract(item.getDesconto());
				return NumberFormat.getCurrencyInstance().format(valorProduto);
			}
		});
		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(80);
		tblclmnVlrTotal.setText(isUtilizaPrecoAPrazo() ? "Total à vista" : "Valor total");


		// Lot and validity columns appear only with the lot preference. An empty or null lot warns
		// and changes nothing. A non-blank value that differs from the current one is stored. A
		// whitespace-only value is neither warned about nor stored; the table just refreshes.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarLotePedido()) {

			TableViewerColumn tvcLoteItem = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcLoteItem.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					String descricaoLote = ((ItemPedido) element).getLoteItem();
					return descricaoLote != null ? descricaoLote : "";
				}
			});
			tvcLoteItem.setEditingSupport(new CustomAbstractEditingSupport<ItemPedido>(tvProdutos) {

				@Override
				protected void doSetValue(ItemPedido element, Object value) {
					if ((value == null) || (value.toString().isEmpty())) {
						NotifierHelper.notifyWarn("Atenção!", "Informe o lote do item.");
					}
					else {
						if (StringUtils.isNotBlank(value.toString()) && (!(doGetValue(element).equals(value)))) {
							element.setLoteItem((String) value);
						}
						tvProdutos.refresh();
					}
				}

				@Override
				protected Object doGetValue(ItemPedido element) {
					return element.getLoteItem() == null ? "" : element.getLoteItem();
				}
			});
			TableColumn tblclmnLote = tvcLoteItem.getColumn();
			tblclmnLote.setWidth(80);
			tblclmnLote.setText("Lote");

			TableViewerColumn tvcValidadeItem = new TableViewerColumn(tvProdutos, SWT.NONE);
			tvcValidadeItem.setEditingSupport(new EditarDataValidadeItemPedido(tvProdutos));
			tvcValidadeItem.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Date dataValidade = ((ItemPedido) element).getDataValidade();
					return FormatterHelper.formatDate(dataValidade);
				}
			});
			TableColumn tblclmValidade = tvcValidadeItem.getColumn();
			tblclmValidade.setWidth(80);
			tblclmValidade.setText("Validade");

		}

		Menu menu = new Menu(table);
		table.setMenu(menu);

		mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					ItemPedido item = (ItemPedido) SelectionHelper.getObject(tvProdutos.getSelection());
					removerItemPedido(item);
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao remover o item do pedido", e1);
				}
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		// Sorts rows by posicaoItem. If either row has no position, the pair counts as equal.
		tvProdutos.setComparator(new ViewerComparator() {
			@Override public int compare(Viewer viewer, Object e1, Object e2) {
				if ((((ItemPedido) e1).getPosicaoItem() != null) && (((ItemPedido) e2).getPosicaoItem() != null)) {
					return ((ItemPedido) e1).getPosicaoItem().compareTo(((ItemPedido) e2).getPosicaoItem());
				}
				return 0;
			};
		});

		// Per-product price-table actions, present only with that preference. Both need a selected
		// row. "Alterar" lists the product's own tables and, if one is chosen, reprices the item
		// from it; the totals are recomputed even when the dialog is cancelled. "Remover" resets
		// the unit value to the product's commercial value rounded to two places.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {

			MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = ((IStructuredSelection) tvProdutos.getSelection());
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemPedido prod = (ItemPedido) selecao.getFirstElement();
					if (prod != null && (!prod.getProduto().getProdutoTabelasPreco().isEmpty())) {
						TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false);
						if (tabelaPrecoPadrao != null) {
							prod.setValorItem(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));
						}

						atualizarDadosTabela();
					}
				}
			});
			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");


			MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = ((IStructuredSelection) tvProdutos.getSelection());
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}
					ItemPedido prod = (ItemPedido) selecao.getFirstElement();
					if (prod != null) {
						prod.setValorItem(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));
						atualizarDadosTabela();
					}
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		isUtilizaPrecoAPrazo();

		// Stores the logged user's login on orders that have no user yet, matching the label built
		// above.
		if (viewModel.getPedido().getUsuarioPedido() == null) {
			viewModel.getPedido().setUsuarioPedido(UsuarioHelper.getUsuarioLogado().getUsuario());
		}

		new Label(compositeProdutos, SWT.NONE);
		new Label(compositeProdutos, SWT.NONE);

		TabItem tbtmHistoricoNegociacao = new TabItem(tabFolder, SWT.NONE);
		tbtmHistoricoNegociacao.setImage(ResourceManager.getPluginImage("log/log16.png"));
		tbtmHistoricoNegociacao.setText("Histórico de negociações");

		Composite compositeHistoricoNegociacao = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmHistoricoNegociacao.setControl(compositeHistoricoNegociacao);
		formToolkit.paintBordersFor(compositeHistoricoNegociacao);
		compositeHistoricoNegociacao.setLayout(new GridLayout(2, false));

		sctnPagamentos = formToolkit.createSection(compositeHistoricoNegociacao, Section.TITLE_BAR);
		sctnPagamentos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnPagamentos);
		sctnPagamentos.setText("Pagamentos");

		Composite compositePagamentos = formToolkit.createComposite(sctnPagamentos, SWT.NONE);
		formToolkit.paintBordersFor(compositePagamentos);
		sctnPagamentos.setClient(compositePagamentos);
		compositePagamentos.setLayout(new GridLayout(1, false));

		// Double-clicking a payment opens it in a read-only viewing dialog. Credit, debit,
		// food-voucher and meal-voucher payments open only when they have a card machine whose
		// party has a CPF/CNPJ; otherwise the double-click does nothing. The payment button state
		// is checked again afterwards.
		tvPagamento = new TableViewer(compositePagamentos, SWT.BORDER | SWT.HIDE_SELECTION | SWT.FULL_SELECTION);
		tvPagamento.addDoubleClickListener(event -> {

			FormaPagamentoPedido forma = (FormaPagamentoPedido) SelectionHelper.getObject(tvPagamento.getSelection());

			if (forma == null) {
				return;
			}

			if (forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO) ||
				forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO) ||
				forma.getForma().equals(FormaPagamentoEnum.VALEALIMENTACAO) ||
				forma.getForma().equals(FormaPagamentoEnum.VALEREFEICAO)) {

				if (forma.getMaquinaCartao() == null || forma.getMaquinaCartao().getClienteFornecedor().getCpfCnpj() == null) {
					return;
				}
			}

			VisualizarFormaPagamentoDialog dialog = new VisualizarFormaPagamentoDialog(forma, viewModel.getPedido().getCliente() != null ? viewModel.getPedido().getCliente() : null);
			dialog.open();
			verificaBtnPagamento();
		});
		Table tablePagamento = tvPagamento.getTable();
		tablePagamento.setHeaderVisible(true);
		tablePagamento.setLinesVisible(true);
		tvPagamento.setContentProvider(ArrayContentProvider.getInstance());
		tablePagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tablePagamento);

		TableViewerColumn tvcFormaPagto = new TableViewerColumn(tvPagamento, SWT.NONE);
		tvcFormaPagto.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				FormaPagamentoPedido fpp = (FormaPagamentoPedido) element;
				// Shows the payment form's description, with " ($)" added when the payment carries
				// a foreign currency.
				return new StringBuilder(String.valueOf(((FormaPagamentoPedido) element).getForma().getDescricaoForma())).append((fpp.getMoedaEstrangeira() != null ? " ($)" : "")).toString();
			}
		});
		TableColumn tblclmnForma = tvcFormaPagto.getColumn();
		tblclmnForma.setWidth(304);
		tblclmnForma.setText("Forma");

		TableViewerColumn tvcValor = new TableViewerColumn(tvPagamento, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				return NumberFormat.getCurrencyInstance().format(((FormaPagamentoPedido) element).getValor());
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(260);
		tblclmnValor.setText("Valor");

		Menu menuPagamento = new Menu(tablePagamento);
		tablePagamento.setMenu(menuPagamento);

		MenuItem mntbRemoverPagamento = new MenuItem(menuPagamento, SWT.NONE);
		// Removes the selected payment only if it is still in the order's list.
		// removerFormaPagamentoAtalho also undoes its surcharge and interest before the table and
		// buttons refresh.
		mntbRemoverPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FormaPagamentoPedido forma = (FormaPagamentoPedido) SelectionHelper.getObject(tvPagamento.getSelection());

				if (forma == null) {
					return;
				}

				try {
					if (viewModel.getPedido().getFormasPagamento().contains(forma)) {
						removerFormaPagamentoAtalho(forma);
					}
					tvPagamento.refresh();
					verificaBtnPagamento();

				} catch (Exception e1) {
					log.error("Ocorreu um erro ao remover o item do pedido", e1);
				}
			}
		});

		mntbRemoverPagamento.setText("Remover");
		mntbRemoverPagamento.setImage(ImageEnum.ICONE_REMOVER.getImage());

		// The input is the order's own list, so after an add or remove, setInput or refresh shows
		// the current contents.
		tvPagamento.setInput(viewModel.getPedido().getFormasPagamento());

		Section sctnHistrico = formToolkit.createSection(compositeHistoricoNegociacao, Section.TITLE_BAR);
		sctnHistrico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistrico);
		sctnHistrico.setText("Histórico de Negociação");

		Composite compositeHistorico = formToolkit.createComposite(sctnHistrico, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistorico);
		sctnHistrico.setClient(compositeHistorico);
		compositeHistorico.setLayout(new GridLayout(1, false));

		txtHistoricoNegociacao = new Text(compositeHistorico, SWT.BORDER | SWT.MULTI);
		txtHistoricoNegociacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(txtHistoricoNegociacao, true, true);

		TabItem tbtmObservaao = new TabItem(tabFolder, SWT.NONE);
		tbtmObservaao.setImage(ImageEnum.ICONE_OBSERVACAO.getImage());
		tbtmObservaao.setText("Observação");

		Composite composite = new Composite(tabFolder, SWT.NONE);
		tbtmObservaao.setControl(composite);
		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(1, false));

		Section sctnObservacao = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observações");

		Composite compositeObservacao = formToolkit.createComposite(sctnObservacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservacao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(1, false));

		// The second setLayoutData replaces the first, giving the multi-line box a 100 × 100 size
		// hint. Each change to the text re-lays out its parent and all descendants.
		txtObservacao = new Text(compositeObservacao,  SWT.MULTI | SWT.WRAP |
				SWT.V_SCROLL | SWT.BORDER);
		txtObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 100;
		gridData.widthHint = 100;
		txtObservacao.setLayoutData(gridData);

		formToolkit.adapt(txtObservacao, true, true);

		txtObservacao.addListener(SWT.Modify, event -> {
			txtObservacao.getParent().layout(true,true);
		});

		// Collapsible footer across all four columns. Its nine-column grid pairs each caption with
		// freight, freight type, carrier (text plus two buttons), CFOP (text plus two buttons) and
		// person responsible, with empty labels as fillers.
		Section sctnRodap = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnRodap.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 4, 1));
		formToolkit.paintBordersFor(sctnRodap);
		sctnRodap.setText("Rodapé");

		Composite composite_1 = new Composite(sctnRodap, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnRodap.setClient(composite_1);
		composite_1.setLayout(new GridLayout(9, false));

		Label lblValorFrete = new Label(composite_1, SWT.NONE);
		lblValorFrete.setText("Taxa de entrega");
		formToolkit.adapt(lblValorFrete, true, true);

		Label lblTipoDeFrete = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblTipoDeFrete, true, true);
		lblTipoDeFrete.setText("Tipo de frete");

		Label lblTransportador = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblTransportador, true, true);
		lblTransportador.setText("Transportador");
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);

		Label lblNaturezaDaOperao = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblNaturezaDaOperao, true, true);
		lblNaturezaDaOperao.setText("CFOP");
		new Label(composite_1, SWT.NONE);
		new Label(composite_1, SWT.NONE);

		Label lblResponsvel = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblResponsvel, true, true);
		lblResponsvel.setText("Responsável");

		txtValorFrete = new MoneyTextField(composite_1, SWT.BORDER);
		txtValorFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The binding has already written the typed freight into valorFrete. Losing focus
		// recomputes the totals so the grand total includes it.
		txtValorFrete.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				atualizarValoresTotais();
			}
		});
		formToolkit.adapt(txtValorFrete, true, true);

		cvTipoFrete = new ComboViewer(composite_1, SWT.READ_ONLY);
		cvTipoFrete.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFrete.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				TipoFreteNotaEnum tipoFrete = (TipoFreteNotaEnum) element;
				return tipoFrete.getCodigo() + " - " + tipoFrete.getDescricao();
			}
		});
		// Lists every TipoFreteNotaEnum value as "code - description". The selection is bound to
		// the Pedido's tipoFrete.
		this.cvTipoFrete.setInput(TipoFreteNotaEnum.values());

		Combo comboTipoFrete = cvTipoFrete.getCombo();
		comboTipoFrete.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		formToolkit.paintBordersFor(comboTipoFrete);

		txtTransportador = new Text(composite_1, SWT.BORDER);
		txtTransportador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtTransportador.setEnabled(false);
		formToolkit.adapt(txtTransportador, true, true);

		btnSelecionarTransportador = new Button(composite_1, SWT.NONE);
		// Sets the carrier on the order and writes its name straight into the text. The binding to
		// transportador.razaoSocial shows the same name after the next rebind.
		btnSelecionarTransportador.addSelectionListener(new SelectionAdapter() {

			@Override public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				Transportador transportador;
				if ((transportador = DialogHelper.openTransportadorSelectionDialog()) != null) {
					viewModel.getPedido().setTransportador(transportador);
					txtTransportador.setText(transportador.getRazaoSocial());
				}
			};
		});
		btnSelecionarTransportador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTransportador, true, true);
		btnSelecionarTransportador.setToolTipText("Selecionar a transportadora.");

		btnLimparTransportador = new Button(composite_1, SWT.NONE);
		btnLimparTransportador.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				viewModel.getPedido().setTransportador(null);
				txtTransportador.setText("");
			};
		});

		btnLimparTransportador.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTransportador, true, true);
		btnLimparTransportador.setToolTipText("Remover a transportadora selecionada.");

		txtNaturezaOperacao = new Text(composite_1, SWT.BORDER);
		txtNaturezaOperacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNaturezaOperacao.setEnabled(false);
		formToolkit.adapt(txtNaturezaOperacao, true, true);

		btnSelecionarNatureza = new Button(composite_1, SWT.NONE);
		// A chosen CFOP is stored as the order's natureza, and rebinding shows its description.
		// The clear button below does the reverse.
		btnSelecionarNatureza.addSelectionListener(new SelectionAdapter() {

			@Override public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				CFOP naturezaOperacao;
				if ((naturezaOperacao = DialogHelper.openNaturezaCfopSelectionDialog()) != null) {
					viewModel.getPedido().setNatureza(naturezaOperacao);
					atualizaBind();
				}
			};
		});
		btnSelecionarNatureza.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarNatureza.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(btnSelecionarNatureza, true, true);
		btnSelecionarNatureza.setToolTipText("Selecionar o CFOP.");


		btnLimparCfop = new Button(composite_1, SWT.NONE);
		btnLimparCfop.addSelectionListener(new SelectionAdapter() {
			@Override public void widgetSelected(org.eclipse.swt.events.SelectionEvent e) {
				viewModel.getPedido().setNatureza(null);
				atualizaBind();
			};
		});
		btnLimparCfop.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCfop.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
		formToolkit.adapt(btnLimparCfop, true, true);
		btnLimparCfop.setToolTipText("Remover o CFOP inserido.");

		txtNomeResponsavel = new Text(composite_1, SWT.BORDER);
		txtNomeResponsavel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtNomeResponsavel.setMessage("Insira o responsável pelo pedido");
		txtNomeResponsavel.setToolTipText("Insira o nome do responsável pelo pedido");
		formToolkit.adapt(txtNomeResponsavel, true, true);

		// Toolbar actions built through the base class's addBotao. Each runs one of this editor's
		// flows and then refreshes totals or the payment button as needed.
		btnProdutos = addBotao("Produtos | F6", new Action() {
			@Override
			public void run() {
				abrirSelecaoProduto();
			}
		}, "assets/produto/produto32.png", true);

		btnPagamento = addBotao("Pagamento | F7", new Action() {
			@Override
			public void run() {
				abrirFormaPagamento();
				verificaBtnPagamento();
			}
		}, "assets/venda/money32.png", true);

		// When a price table is in use, it is dropped and the totals recomputed before the client
		// is chosen, so abrirSelecaoCliente can apply the new client's table.
		btnCliente = addBotao("Cliente | F8", new Action() {
			@Override
			public void run() {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco() && viewModel.getPedido().getTabelaPreco() != null) {
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}
				abrirSelecaoCliente();
				verificaBtnPagamento();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		btnDesconto = addBotao("Desconto | F2", new Action() {
			@Override
			public void run() {
				abrirDialogDesconto();
				atualizarValoresTotais();
				verificaBtnPagamento();
			}
		}, "assets/produto/procomao32.png", true);

		// Clears every item discount, then recomputes totals and the payment button state. Errors
		// are only logged.
		btnRemoverDesconto = addBotao("Remover Descontos", new Action() {
			@Override
			public void run() {
				try {
					ProdutoHelper.removerTodosDescontos(viewModel.getPedido().getProdutos());
					atualizarValoresTotais();
					verificaBtnPagamento();
				} catch (Exception e) {
					log.error(e);
				}
			}
		}, "assets/funcoes/clear32.png", true);

		// NF-e issue, offered only with the fiscal-note module and permission. The sequence: stop
		// if the stored order is closed; recompute totals; validate stock (a failure has already
		// cleared the payments, so the payment button is enabled again); check item minimum
		// values; compute paid and change; save; make sure the cash register is open; validate the
		// client for issue; finalise. The editor closes only when the status message equals "OK",
		// ignoring case. Unlike the other fiscal buttons, this one passes the in-memory order
		// rather than reloading it by id.
		if (ModuloHelper.containsNotaFiscal() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfEmitir()) {
			btnNFe = addBotao("NF-e", new Action() {
				@Override
				public void run() {
					try {

						if (viewModel.getPedido().getId() != null && viewModel.isFechado(viewModel.getPedido().getId())) {
							NotifierHelper.notifyErro(new StringBuilder().append("O pedido de número ")
									.append(viewModel.getPedido().getNumeroPedido())
									.append(" já foi finalizado!").toString());
							closeThisEditor();
							return;
						}

						atualizarValoresTotais();
						if (!validarQuantidadeEstoque(viewModel.getPedido())) {
							btnPagamento.setEnabled(true);
							btnPagamento.redraw();
							return;
						}

						if (!viewModel.validarValorAbaixoMinimoItensPedido()) {
							return;
						}

						calcularTotalPago();
						calcularTroco();

						if (!viewModel.salvarRegistro().isOK()) {
							return;
						}

						if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir um auxiliar de serviço.")) {
							return;
						}

						List<Pedido> pedidos = Lists.newArrayList();
						pedidos.add(viewModel.getPedido());


						if (ClienteFornecedorHelper.validarCliForEmissao(viewModel.getPedido().getCliente(), "")) {
							IStatus status = viewModel.finalizarPedidoNotaFiscal(pedidos);
							if (status.getMessage().equalsIgnoreCase("OK")) {
								closeThisEditor();
							}
						}

					}catch (Exception e) {
						NotifierHelper.notifyWarn("Atenção!", e.getMessage());
						log.error(e);
					}
				}
			}, "assets/nfe/nfeLogo32.png", true);
		}

		// NFC-e issue follows the NF-e sequence without the client validation. It reloads the
		// saved order by id, so the finaliser gets the persisted state.
		if (ModuloHelper.containsNotaFiscalConsumidor() && UsuarioHelper.getPapelUsuarioLogado().isPermissaoNfcEmitir()) {
			btnNFCe = addBotao("NFC-e", new Action() {
				
				@Override public void run() {
					try {

						if (viewModel.getPedido().getId() != null && viewModel.isFechado(viewModel.getPedido().getId())) {
							NotifierHelper.notifyErro(new StringBuilder().append("O pedido de número ")
									.append(viewModel.getPedido().getNumeroPedido())
									.append(" já foi finalizado!").toString());
							closeThisEditor();
							return;
						}

						atualizarValoresTotais();
						if (!validarQuantidadeEstoque(viewModel.getPedido())) {
							btnPagamento.setEnabled(true);
							btnPagamento.redraw();
							return;
						}

						if (!viewModel.validarValorAbaixoMinimoItensPedido()) {
							return;
						}

						calcularTotalPago();
						calcularTroco();

						if (!viewModel.salvarRegistro().isOK()) {
							return;
						}

						if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir a NFC-e.")) {
							return;
						}

						List<Pedido> pedidos = Lists.newArrayList();
						pedidos.add(viewModel.find(viewModel.getPedido().getId()));

						IStatus status = viewModel.finalizarPedidoNFCe(pedidos);
						if (status.getMessage().equalsIgnoreCase("OK")) {
							closeThisEditor();
						}
					}catch (Exception e) {
						log.error(e.getMessage(), e);
						MessageHelper.openErrorStatus("Não foi possivel gerar a NFC-e.", e.getMessage());
					}
				}
			}, "assets/nfc/nfceLogo32.png", true);
		}

				// CF-e SAT issue, offered with the SAT module and permission, follows the NFC-e
				// sequence and finalises through finalizarPedidoCFeSAT.
				if (ModuloHelper.containsCupomFiscalSAT() && UsuarioHelper.getPapelUsuarioLogado().isEmitirCupomFiscal()) {
					btnEmissaoCfeSat = addBotao("CF-e SAT", new Action() {

						@Override
						public void run() {
							try {

								if (viewModel.getPedido().getId() != null && viewModel.isFechado(viewModel.getPedido().getId())) {
									NotifierHelper.notifyErro(new StringBuilder().append("O pedido de número ")
											.append(viewModel.getPedido().getNumeroPedido()).append(" já foi finalizado!")
											.toString());
									closeThisEditor();
									return;
								}

								atualizarValoresTotais();
								if (!validarQuantidadeEstoque(viewModel.getPedido())) {
									btnPagamento.setEnabled(true);
									btnPagamento.redraw();
									return;
								}

								if (!viewModel.validarValorAbaixoMinimoItensPedido()) {
									return;
								}

								calcularTotalPago();
								calcularTroco();

								if (!viewModel.salvarRegistro().isOK()) {
									return;
								}

								if (!CaixaHelper.abrirCaixa(
										"Seu caixa está fechado. Abra-o primeiro para depois emitir a NFC-e.")) {
									return;
								}

								List<Pedido> pedidos = Lists.newArrayList();
								pedidos.add(viewModel.find(viewModel.getPedido().getId()));

								IStatus status = viewModel.finalizarPedidoCFeSAT(pedidos);
								if (status.getMessage().equalsIgnoreCase("OK")) {
									closeThisEditor();
								}
							} catch (Exception e) {
								log.error(e.getMessage(), e);
								MessageHelper.openErrorStatus("Não foi possivel gerar a CF-e SAT.", e.getMessage());
							}
						}
					}, "assets/sat/cfeSatLogo32.png", true);
				}

		// Auxiliary-sale finalisation, gated only by user permission, follows the NFC-e sequence
		// and finalises through finalizarPedidoAuxiliarVenda.
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoVendaAbrirAuxiliarVenda()) {

			btnAuxVenda = addBotao("Aux. Venda", new Action() {
				@Override
				public void run() {
					try {

						if (viewModel.getPedido().getId() != null && viewModel.isFechado(viewModel.getPedido().getId())) {
							NotifierHelper.notifyErro(new StringBuilder().append("O pedido de número ")
									.append(viewModel.getPedido().getNumeroPedido())
									.append(" já foi finalizado!").toString());
							closeThisEditor();
							return;
						}

						atualizarValoresTotais();
						if (!validarQuantidadeEstoque(viewModel.getPedido())) {
							btnPagamento.setEnabled(true);
							btnPagamento.redraw();
							return;
						}

						if (!viewModel.validarValorAbaixoMinimoItensPedido()) {
							return;
						}

						calcularTotalPago();
						calcularTroco();

						if (!viewModel.salvarRegistro().isOK()) {
							return;
						}

						if (!CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois emitir a NFC-e.")) {
							return;
						}

						List<Pedido> pedidos = Lists.newArrayList();
						pedidos.add(viewModel.find(viewModel.getPedido().getId()));

						IStatus status = viewModel.finalizarPedidoAuxiliarVenda(pedidos);
						if (status.getMessage().equalsIgnoreCase("OK")) {
							closeThisEditor();
						}
					}catch (Exception e) {
						log.error(e.getMessage(), e);
						MessageHelper.openErrorStatus("Não foi possivel gerar a NFC-e.", e.getMessage());
					}
				}
			}, "assets/venda/pdv32.png", true);
		}

		// The base class's delete button, labelled for cancelling in init. This extra listener
		// clears the seller and rebinds when it is pressed.
		Button btnCancelar = this.getBotaoExcluir();
		if (btnCancelar != null) {
			btnCancelar.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					viewModel.getPedido().setVendedorFuncionario(null);
					txtVendedor.setText("");
					atualizaBind();
				}
			});
		}

		if (viewModel.getPedido().getValorTotal() != BigDecimal.ZERO && viewModel.getPedido().getValorTotal() != null) {
			txtValorAvista.setText(NumberFormat.getCurrencyInstance().format(viewModel.getPedido().getValorTotal()));
		}

		// New orders with no seller default to the logged user's employee record, when there is
		// one.
		if (viewModel.getPedido().getVendedorFuncionario() == null) {
			if (UsuarioHelper.getUsuarioLogado().getFuncionario() != null && viewModel.getPedido().getId() == null)
			{
				viewModel.getPedido().setVendedorFuncionario(UsuarioHelper.getUsuarioLogado().getFuncionario());
			}
		}

		// Orders with no situation get the open-status situation for the order document type.
		if (viewModel.getPedido().getSituacaoPedido() == null) {
			viewModel.getPedido().setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
		}

		// First totals computation and first binding. This is also where the item table switches
		// to the observable content provider.
		atualizarValoresTotais();

		// Makes sure the discount total is never null, since abrirDialogDesconto calls compareTo
		// on it.
		if (viewModel.getPedido().getValorDescontoProdutos() == null) {
			viewModel.getPedido().setValorDescontoProdutos(BigDecimal.ZERO);
		}

		// For saved orders, the status text is coloured per status; any other status keeps the
		// green set when the field was made. Blank name, CPF and phone are then filled from the
		// linked client, while fields that already hold a value are kept.
		if (viewModel.getPedido().getId() != null) {
			if (viewModel.getPedido().getStatusPedido().equals(Status.CANCELADO)) {
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			}
			if (viewModel.getPedido().getStatusPedido().equals(Status.FECHADO)) {
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			}
			if (viewModel.getPedido().getStatusPedido().equals(Status.NOTA_GERADA)) {
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW));
			}
			if (viewModel.getPedido().getStatusPedido().equals(Status.ABERTO)) {
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
			}

			atualizarValoresTotais();

			if (viewModel.getPedido().getCliente() != null) {
				if (viewModel.getPedido().getNome() == null || viewModel.getPedido().getNome().isEmpty()) {
					viewModel.getPedido().setNome(viewModel.getPedido().getCliente().getNome());
				}

				if (viewModel.getPedido().getCpf() == null || viewModel.getPedido().getCpf().isEmpty()) {
					viewModel.getPedido().setCpf(viewModel.getPedido().getCliente().getCpfCnpj());
				}

				if (viewModel.getPedido().getTelefone() == null || viewModel.getPedido().getTelefone().isEmpty()) {
					viewModel.getPedido().setTelefone(viewModel.getPedido().getCliente().getTelefone());
				}
			}
		}

		compositeTop.layout(true);

		// Runs only when the binding left the number field empty, meaning the order has no number.
		// It then suggests the last stored number plus one, for example 41 gives "42", and the
		// Modify binding writes that back to numeroPedido.
		if(txtNumPedido.getText().isEmpty()) {
			try {
				Long numero = viewModel.getUltimoNumero();
				if (numero != null) {
					numero = numero + 1L;
					txtNumPedido.setText(new StringBuilder().append(numero).toString());
				}
			} catch (Exception e1) {
				log.error("Ocorreu um erro ao buscar o próximo número para o pedido", e1);
			}
		}

		// Closing steps: default observation text and seller for new orders, a rebind so the
		// widgets show them, then payment-button state, the number field locked, and the days card
		// drawn from the stored dates.
		atualizarObservacoes();
		if (viewModel.getPedido().getId() == null) {
			atualizarVendedor(UsuarioHelper.getUsuarioLogado().getFuncionario());
		}
		atualizaBind();

		verificaBtnPagamento();
		verificaTxtNumPedido();
		diasRestantes(null);
	};
	
	/**
	 * Removes one item, or a whole kit. It silently stops for a null item, a FECHADO or CONCLUIDO
	 * order, an item the view model will not release, or an order not open for editing, and it
	 * asks for confirmation. Kit items ask a second time, then every item of the same kit is
	 * removed while iterating over a copy of the list, so removal does not disturb the loop.
	 * Discounts, the table, the discount total and the order totals are then refreshed in that
	 * order.
	 */
	private void removerItemPedido(final ItemPedido item) {
		if (item == null || isFechadoConcluido()) {
			return;
		}
		if (!viewModel.getLiberadoAlterarRemoverItem(item)) {
			return;
		}
		if (!viewModel.getOrdemLiberadaEdicao()) {
			return;
		}
		if(MessageHelper.openQuestionYesNo("Deseja remover o item selecionado?") != IDialogConstants.YES_ID) {
			return;
		}
		if (item.getKitProduto() != null) {
			if(MessageHelper.openQuestionYesNo("Ao remover o item selecionado, todo o kit de produtos será removido.\nDeseja continuar?") != IDialogConstants.YES_ID) {
				return;
			}
			// Removendo itens do kit de dentro da lista de produtos
			for (ItemPedido itemPedido : Lists.newArrayList(viewModel.getPedido().getProdutos())) {
				if(itemPedido.getKitProduto() != null && item.getKitProduto().equals(itemPedido.getKitProduto())) {
					viewModel.getPedido().removerItem(itemPedido);
				}
			}
		} else {
			viewModel.getPedido().removerItem(item);
		}
		ProdutoHelper.atualizarDescontos(item, viewModel.getPedido().getProdutos());
		refreshTable();
		this.calcularValorTotalDescontoProdutos();
		atualizarValoresTotais();
	}

	/**
	 * New orders take the company's default observation text when it is non-empty, replacing
	 * whatever observation the new order held.
	 */
	private void atualizarObservacoes() {
		String obs = PreferenciaHelper.getPreferenciaEmpresaLogada().getObservacoesPedido();
		if (viewModel.getPedido().getId() == null && obs != null && !obs.isEmpty()) {
			viewModel.getPedido().setObservacao(obs);
		}
	}

	private void criarCamposTabelaPreco() {
	}

	/**
	 * Common refresh after a price change: totals and amount paid (errors only logged), then the
	 * view model's sale-value calculation, then a full table refresh.
	 */
	private void atualizarDadosTabela() {
		try {
			atualizarValoresTotais();
			calcularTotalPago();
		} catch (Exception e1) {
			log.error(e1);
		}
		viewModel.calcularValorVenda();
		tvProdutos.refresh();
	}
	
	/**
	 * Copies the product's ANVISA and medication fields (code, maximum consumer price, exemption
	 * reason, lot number and quantity, aggregation code, manufacture and validity dates) to the
	 * item. A field is copied only when the product has it, so the item keeps its own value
	 * otherwise.
	 */
	private void setarDadosAnvisaDoProdutoParaItemPedido(Produto produto, ItemPedido itemPedido) {
		if(produto.getCodigoProdutoAnvisa() != null)
			itemPedido.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		if(produto.getPrecoMaximoConsumidor() != null)
			itemPedido.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		if(produto.getMotivoInsencaoAnvisa() != null)
			itemPedido.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		if(produto.getNumeroLote() != null)
			itemPedido.setNumeroLote(produto.getNumeroLote());
		if(produto.getQuantidadeLote() != null)
			itemPedido.setQuantidadeLote(produto.getQuantidadeLote());
		if(produto.getCodigoAgregacao() != null)
			itemPedido.setCodigoAgregacao(produto.getCodigoAgregacao());
		if(produto.getDataFabricacaoProdutoMedicamento() != null)
			itemPedido.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());;
		if(produto.getDataValidadeProdutoMedicamento() != null)
			itemPedido.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
	}

	/**
	 * Applies a chosen price table. With items present, the user must first confirm that prices
	 * may change. The password dialog is created every time but opened only when the company
	 * requires a password for price tables. The table is set and totals recomputed only when that
	 * step passes and the table is not null.
	 */
	private void selecionarTabelaPreco(TabelaPreco tabela) {
		if (!viewModel.getPedido().getProdutos().isEmpty()) {
			if (!MessageHelper.openConfirm("Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?")) {
				return;
			}
		}
		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		if ((!PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco() || (cid.open() == Window.OK)) && (tabela != null))  {
			viewModel.setarTabelaPreco(tabela);
			atualizarDadosTabela();
		}
	}
	
	/**
	 * Offers the client's own price tables when the client has any, otherwise every table of the
	 * logged company. A cancelled dialog gives null and changes nothing.
	 */
	public void selecionarTabelaPreco() {
		TabelaPreco selecionado = null;
		if(viewModel.getPedido().getCliente() != null && !viewModel.getPedido().getCliente().getCliforTabelasPreco().isEmpty()) {
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(viewModel.getPedido().getCliente().getCliforTabelasPreco());
		} else { 
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(this.serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}
		if (selecionado != null) {
			selecionarTabelaPreco(selecionado);
		}
	}

	/**
	 * Sums valorItem × quantity over the order's items into valorProdutos, rounded to two places.
	 * For example, 10.00 × 2 plus 5.50 × 1 stores 25.50. It then recomputes the discount total,
	 * which also recomputes the amount paid. It is called every time a quantity cell is rendered.
	 */
	public void calcularValorTotalProdutos() {
		BigDecimal valorTotalProdutos =  BigDecimal.ZERO;
		BigDecimal valorTotalProdutosPrazo =  BigDecimal.ZERO;
		if (!viewModel.getPedido().getProdutos().isEmpty()) {
			for (ItemPedido pv : viewModel.getPedido().getProdutosPedido()) {
				BigDecimal v = pv.getValorItem().multiply(pv.getQuantidade());
				valorTotalProdutos = valorTotalProdutos.add(v);
				
				BigDecimal p = pv.getValorPrazo().multiply(pv.getQuantidade());
				valorTotalProdutosPrazo = valorTotalProdutosPrazo.add(p);
			}
		} else {
			viewModel.getPedido().setValorProdutos(valorTotalProdutos);
		}
		viewModel.getPedido().setValorProdutos(MoneyHelper.arredondar(valorTotalProdutos, 2));
		this.calcularValorTotalDescontoProdutos();
		
	}

	/**
	 * Sums each item's discount into valorDescontoProdutos, zero when there are no items; for
	 * example, 1.00 and 0.50 give 1.50. It then recomputes the amount received.
	 */
	public void calcularValorTotalDescontoProdutos() {
		BigDecimal valorTotalDescontoProdutos =  BigDecimal.ZERO;
		if (!viewModel.getPedido().getProdutos().isEmpty()) {
			for (ItemPedido pv : viewModel.getPedido().getProdutosPedido()) {
				valorTotalDescontoProdutos = valorTotalDescontoProdutos.add(pv.getDesconto());
			}
			viewModel.getPedido().setValorDescontoProdutos(valorTotalDescontoProdutos);
		} else {
			viewModel.getPedido().setValorDescontoProdutos(valorTotalDescontoProdutos);
		}
		this.calcularTotalPago();
	}

	/**
	 * Main refresh point: the view model recomputes every totaliser, then rebinding pushes the new
	 * values into the widgets and re-evaluates the payment button.
	 */
	public void atualizarValoresTotais() {
		viewModel.atualizarTotalizadores();
		atualizaBind();
	}
	
	/**
	 * Change is valorTotalDocumento − valorRecebido, rounded to two places. The order always
	 * stores the absolute value, while the view model keeps the sign. Save is disabled while the
	 * result is positive, meaning money is still owed. For example, total 100.00 and received
	 * 120.00 give −20.00: the order stores 20.00 and save is enabled. Received 80.00 gives 20.00:
	 * the order also stores 20.00, but save is disabled.
	 */
	private void calcularTroco() {
		viewModel.setValorTroco( viewModel.getPedido().getValorTotalDocumento() );
		viewModel.setValorTroco( MoneyHelper.arredondarDuasCasas(viewModel.getValorTroco().subtract( viewModel.getPedido().getValorRecebido() )) );

		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) < 0) {
			viewModel.getPedido().setValorTroco( viewModel.getValorTroco().negate() );
		} else {
			viewModel.getPedido().setValorTroco( viewModel.getValorTroco() );
		}
		
		if (viewModel.getValorTroco().compareTo(BigDecimal.ZERO) > 0) {
			btnSalvar.setEnabled(false);
		} else {
			btnSalvar.setEnabled(true);
		}
		
		viewModel.setarTroco();
	}
	
	/**
	 * Amount received is the sum of valorPago over the order's payments, zero with none.
	 */
	private void calcularTotalPago() {
		BigDecimal total =  BigDecimal.ZERO;
		for (FormaPagamentoPedido forma : viewModel.getPedido().getFormasPagamento()) {
			total = total.add(forma.getValorPago());
		}
		viewModel.getPedido().setValorRecebido(total);
	}
	
	private void verificaTxtNumPedido() {
		txtNumPedido.setEnabled(false);
	}

	/**
	 * The old context must be disposed first, or its bindings would stay alive next to the new
	 * ones and update the same widgets twice. Rebinding then re-evaluates the payment button,
	 * because bindEnabled has just reset the enabled state of those buttons.
	 */
	public void atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		verificaBtnPagamento();
	}

	/**
	 * Copies the client into the order: the fantasy name when the preference says so, otherwise
	 * the corporate name with the fantasy name as fallback; then CPF/CNPJ, phones and contact. An
	 * active employee linked to the client becomes the seller. The view model looks up the
	 * delivery fee, and the form is rebound and totals refreshed. Without a client nothing
	 * changes.
	 */
	public void atualizarCliente() {
		ClienteFornecedor cli = viewModel.getPedido().getCliente();
		if (cli != null) {
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarNomeFantasia())
				viewModel.getPedido().setNome(cli.getNomeFantasia());
			else viewModel.getPedido().setNome(cli.getRazaoSocial() != null ? cli.getRazaoSocial() : cli.getNomeFantasia());
			viewModel.getPedido().setCpf(cli.getCpfCnpj());
			viewModel.getPedido().setTelefone(cli.getTelefone());
			viewModel.getPedido().setCelular(cli.getCelular());
			viewModel.getPedido().setContato(cli.getNomeContato());
			
			if(cli.getFuncionario() != null && cli.getFuncionario().getAtivo()) {
				atualizarVendedor(cli.getFuncionario());
			}
			viewModel.findTaxaEntrega();
			
			atualizaBind();
			atualizarValoresTotais();
		}
	}
	
	/**
	 * A null seller is ignored, keeping the current one. Otherwise the seller is stored and its
	 * code-and-name text written straight into the field.
	 */
	public void atualizarVendedor(Funcionario vendedor) {
		if(vendedor == null) {
			return;
		} else {
			viewModel.getPedido().setVendedorFuncionario(vendedor);
			txtVendedor.setText(viewModel.getPedido().getVendedorFuncionario().getCodigoNome());
		}
	}
	
	/**
	 * Closes the gap after a removed position. For example, with positions 1 to 4 and posicao 2,
	 * items 3 and 4 become 2 and 3, and position 2 itself is left alone.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemPedido ip : viewModel.getPedido().getProdutos()) {
			if (ip.getPosicaoItem() > posicao) {
				ip.setPosicaoItem(ip.getPosicaoItem() - 1);
			}
		}
	}
	
	/**
	 * Adds a product chosen in the selection dialog. Closed or concluded orders are ignored. A kit
	 * expands into all its items, which are tagged and discount-updated, then the totals are
	 * refreshed. This kit path skips the quantity dialog and the minimum-value, discount, stock
	 * and duplicate checks; failures only log and beep. A single product goes through the quantity
	 * dialog and those checks before it is appended.
	 */
	public void abrirSelecaoProduto() {
		// CASO O PEDIDO ESTEJA FINALIZADO, NÃO PODE ALTERAR
		if(isFechadoConcluido()){
			return;
		}
		// CHAMANDO O DIALOG PARA SELECIONAR O PRODUTO
		Produto produtoSelecionado = DialogHelper.openProdutoSelectionDialog(true);
		if (produtoSelecionado == null) {
			return;
		}
		
		// SE FOR UM KIT, DEVERÁ CARREGAR TODOS OS ITENS RELACIONADOS AO KIT
		if (produtoSelecionado.isKitProduto()) {
			try {
				List<ItemPedido> itensPedido = new ProdutoHelper().adicionarItemPedido(produtoSelecionado.getCodigoInterno(), viewModel);
				if(itensPedido != null) {
					// Adicionando todos os itens na lista de produtos e calculando seus descontos
					for(ItemPedido itemPedido : itensPedido) {
						// Setando o Kit de produto a que o item pertence
						itemPedido.setKitProduto(produtoSelecionado);
						if(!itemPedido.getDescricaoProduto().contains("Kit")) {
							itemPedido.setDescricaoProduto(new StringBuilder("Kit[").append(produtoSelecionado.getCodigoInterno()).append("] ").append(itemPedido.getDescricaoProduto()).toString());
						}
						viewModel.getPedido().getProdutos().add(itemPedido);
						ProdutoHelper.atualizarDescontos(itemPedido,  viewModel.getPedido().getProdutos());
					}
					atualizarValoresTotais();
				}
			} catch (Exception e) {
				log.error(e);
				ProdutoHelper.beepMensagem();
			}
			return;
		}
		
		// SENDO PRODUTO UNITÁRIO SERÁ ABERTO O DIALOG DE COLOCAR QUANTIDADE
		AdicionarItemPedidoDialog dialog = new AdicionarItemPedidoDialog(produtoSelecionado, viewModel.getPedido().getNatureza());
		if (dialog.open() != Dialog.OK) {
			return;
		}
		
		ItemPedido item = dialog.getItemPedido();
		// A single item must pass, in order, the minimum-value rule, the discount authorisation
		// for its typed discount, and the stock check. Any failure drops the item.
		if(!viewModel.validarValorAbaixoMinimoItem(item)) {
			return;
		}
		setarDadosAnvisaDoProdutoParaItemPedido(produtoSelecionado, item);
		
		if(!VendasHelper.isDescontoAutorizado(item.getDesconto(), viewModel.getPedido())){
			return;
		}
		
		if (!viewModel.verificarEstoqueProdutos(new ArrayList<ItemPedido>(Arrays.asList(item)))) {
			return;
		}
		
		item.setPedido(viewModel.getPedido());
		
		if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isInserirProdutoUnitarioPedido()) {
			Boolean existeProduto = false;
			// With repeats disallowed, the first existing item equal to this one or sharing its
			// internal code stops the insert with a warning.
			for (ItemPedido itemP : viewModel.getPedido().getProdutosPedido()) {
				if (itemP.equals(item) || itemP.getProduto().getCodigoInterno().equals(item.getProduto().getCodigoInterno())) {
					existeProduto = true;
				}
				if (existeProduto) {
					String motivo = ("Este pedido já contém este produto. Para adicionar mais de um produto, favor alterar a quantidade.\n"
							+ "Código interno: (" + itemP.getProduto().getCodigoInterno() + ")");
					NotifierHelper.notifyWarn("Atenção!", motivo);
					return;
				}
			}
		}
		// Appends at the end. The position passed is the new list size, for example 4 when three
		// items were already present.
		viewModel.getPedido().getProdutos().add(viewModel.getPedido().getProdutos().size(), item);
		viewModel.arrumarPosicao(item, viewModel.getPedido().getProdutos().size());
		refreshTable();
		// Keeps the discount typed in the dialog. If the helper's recalculation zeroes a positive
		// discount, the typed value is put back; for example, 5.00 typed and reset to 0 becomes
		// 5.00 again.
		BigDecimal valorDesconto = item.getDesconto();
		//Atualizar descontos dos produtos
		ProdutoHelper.atualizarDescontos(item, viewModel.getPedido().getProdutos());
		if(valorDesconto.compareTo(BigDecimal.ZERO) > 0 && item.getDesconto().compareTo(BigDecimal.ZERO) == 0) item.setDesconto(valorDesconto);
		
		try {
			// Repricing happens after the item is already in the list. The order-level table wins
			// when that preference is on. Otherwise, under the product-table preference, the
			// product's default table is used, or the user picks one when the product has tables
			// but no default. Discounts are then recomputed against the new price.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPreco = viewModel.getPedido().getTabelaPreco();
				if (tabelaPreco != null) {
					item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));
				}
			} else {
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
					TabelaPreco tabelaPrecoPadrao = serviceTabelaPreco.getTabelaPrecoPadrao(item.getProduto());
					if (tabelaPrecoPadrao == null && !item.getProduto().getProdutoTabelasPreco().isEmpty()) {
						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(this.serviceTabelaPreco.findAll(item.getProduto()), false);
					}
					if (tabelaPrecoPadrao != null) {
						item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
					}
				}
			}
			//Atualizar descontos dos produtos
			ProdutoHelper.atualizarDescontos(item, viewModel.getPedido().getProdutos());
		} catch (Exception e1) {
			log.error(e1);
		}
		
		try {
			// With the lot preference, the product's lot and validity records are loaded. An empty
			// list only warns. Otherwise the user picks one, and its date, lot and record are set
			// on the item. An error in this block is printed and logged, and the method goes on to
			// refresh buttons and totals.
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarLotePedido()) {
				List<ControleValidadeProduto> listaControleValidade = serviceControleValidade.retornaValidadesByProduto(item.getProduto());
				
				System.out.println("Litinha de cria"+listaControleValidade.toString());
				if (listaControleValidade == null) {
					return;
				} else if (listaControleValidade.isEmpty()){
					NotifierHelper.notifyWarn("Aviso!", "O produto selecionado não possui controle de lote e validade em seu cadastro. Revise-o.");
				} else {
					ControleValidadeProduto validadeSelecionada = DialogHelper.openControleLoteValidadeSelectionDialogList(listaControleValidade);
					item.setDataValidade(validadeSelecionada.getDataValidade());
					item.setLoteItem(validadeSelecionada.getLote());
					item.setControleValidade(validadeSelecionada);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
		}
		verificaBtnPagamento();
		atualizarValoresTotais();
	}


	/**
	 * The input must be a PedidoEditorInput. A new order gets the last stored number plus one, or
	 * 1 when none exists; for example, 41 gives 42. The delete button is relabelled as a cancel
	 * action and shown only for saved orders. Site and input are set last, as the workbench
	 * expects from init.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		PedidoEditorInput oei = (PedidoEditorInput) input;
		Pedido pedido = oei.getPedido();
		if (pedido.getId() == null) {
			if(viewModel.getUltimoNumero() != null) pedido.setNumeroPedido(viewModel.getUltimoNumero() + 1L);
			else pedido.setNumeroPedido(1L);
		}
		viewModel.setPedido(pedido);
		setTextoExcluir("Cancelar | F11");
		setMensagemExcluir("Tem certeza que deseja cancelar o pedido?");
		setShowExcluir(pedido.getId() != null);
		setSite(site);
		setInput(input);
	}

	/**
	 * A saved order defers to the view model's own dirty check. A new order counts as dirty as
	 * soon as it has any product or service, and an empty new order is never dirty.
	 */
	public boolean isDirty() {
		Pedido pedido = viewModel.getPedido();

		if (pedido == null) {
			return false;
		}
		if (pedido.getId() != null) {
			return viewModel.isDirty();
		} else if (!(pedido.getProdutos().isEmpty() && pedido.getServicosPedido().isEmpty())) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Spreads a general discount over the items. The order is marked as discount-authorised before
	 * the dialog opens, so it stays marked even if the dialog is cancelled. The dialog starts from
	 * the current discount total when that is positive. If any item then falls below its minimum
	 * value, all discounts are zeroed. An exception returns at once without recomputing anything.
	 */
	public void abrirDialogDesconto() {
		if(!VendasHelper.isDescontoAutorizado(viewModel.getPedido())){
			return;
		}
		this.viewModel.getPedido().setDescontoAutorizado(true);
		final LancarDescontoPdvDialog dlg = new LancarDescontoPdvDialog(viewModel.getPedido().getValorDescontoProdutos().compareTo(BigDecimal.ZERO) > 0 ? viewModel.getPedido().getValorDescontoProdutos() : BigDecimal.ZERO);

		if (dlg.open() == Dialog.OK) {
			try {
				BigDecimal valorProdutos = viewModel.getPedido().getValorProdutos();
				BigDecimal valorBruto = viewModel.getPedido().getValorTotal();
				BigDecimal valorLiquido = viewModel.getPedido().getValorTotalDocumento();
			
				// The base passed is valorTotal plus the order discount, and the percentage flag
				// comes from the discount type chosen in the dialog.
				VendasHelper.lancarDescontoItem(dlg.getValor(), dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL), viewModel.getPedido().getValorTotal().add(viewModel.getPedido().getDesconto()), viewModel.getPedido().getProdutos(), viewModel.getPedido().getValorTotal());
				if(!this.viewModel.validarValorAbaixoMinimoItensPedido()) {
					this.viewModel.zerarDesconto();
				}
			} catch (Exception e) {
				return;
			}
			// After the discount is spread, the discount total and totals are recomputed, and
			// valorTotal is replaced by the view model's sale value before the table redraws.
			this.calcularValorTotalDescontoProdutos();
			this.atualizarValoresTotais();
			viewModel.getPedido().setValorTotal(viewModel.calcularValorVenda());
			refreshTable();
		}
	}
	
	/**
	 * Spreads an interest amount over the items by unit value. The rate is j = juros × 100 /
	 * valorTotal, each item gets valorItem × j / 100, and the last item takes whatever remains. If
	 * an item's share exceeds the remainder, it gets the remainder and the rest get nothing. For
	 * example, juros 10.00 on total 200.00 gives j = 5; item A (100.00) gets 5.00, and the last
	 * item B takes the remaining 5.00. Quantities are not part of the share.
	 */
	public void lancarJuros(final BigDecimal juros) {
		viewModel.getPedido().setJuros(juros);
		
		int quantidadeItens = viewModel.getPedido().getProdutos().size();
		BigDecimal totalJuros = BigDecimal.ZERO;
		
		totalJuros = juros;
		BigDecimal j = MoneyHelper.dividir(juros.multiply(MoneyHelper.ONE_HUNDRED), viewModel.getPedido().getValorTotal());
		for(ItemPedido item : viewModel.getPedido().getProdutos()){
			BigDecimal jurosItem = BigDecimal.ZERO;
			if(quantidadeItens == 1){
				jurosItem = totalJuros;
			}else{
				jurosItem = MoneyHelper.dividir(item.getValorItem().multiply(j), MoneyHelper.ONE_HUNDRED);
			}
			
			if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0){
				item.setJuros(MoneyHelper.arredondarDuasCasas(item.getJuros().add(jurosItem)));
			}else{
				item.setJuros(MoneyHelper.arredondarDuasCasas(item.getJuros().add(totalJuros)));
			}
			
			if(totalJuros.subtract(jurosItem).compareTo(BigDecimal.ZERO) >= 0){
				totalJuros = totalJuros.subtract(jurosItem);
			}else{
				totalJuros = BigDecimal.ZERO;
			}
			
			quantidadeItens--;
		}
	}
	
	public PedidoViewModel getViewModel() {
		return viewModel;
	}
	
	
	/**
	 * Reloads the stored order. When its status description differs from the one shown, any open
	 * editor for that order is closed without saving and a fresh editor is opened, so the form
	 * never shows an outdated status. Focus ends on the order number field whenever it still
	 * exists, after the earlier focus on the products button.
	 */
	@Override
	protected void setAsyncFocus() {
		Pedido pedidoSalvo = this.viewModel.find(this.viewModel.getPedido().getId());
		this.btnProdutos.setFocus();
		if(pedidoSalvo != null && !txtSituacao.isDisposed() && !txtSituacao.getText().equals(pedidoSalvo.getStatusPedido().getDescricao())){
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			PedidoEditorInput input = new PedidoEditorInput(pedidoSalvo);
			IEditorPart iEditorPart = page.findEditor(input);
			if (iEditorPart != null && iEditorPart.getEditorInput() instanceof PedidoEditorInput) {
				page.closeEditor(iEditorPart, false);
				this.abrirEditor(input, PedidoEditor.class.getName());
			}
		}
		if(!txtNumPedido.isDisposed())
			txtNumPedido.setFocus();
	}
	
	/**
	 * Skips the refresh while the viewer is already busy, which avoids re-entering a refresh from
	 * a label provider such as the quantity column's.
	 */
	private void refreshTable() {
		if (tvProdutos!=null && !tvProdutos.isBusy()){
			tvProdutos.refresh();
		}
	}


	public void openObservacaoClienteDialog() {
		if (viewModel.getPedido().getCliente() == null)
			return;
		ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(viewModel.getPedido().getCliente());
		dialog.open();
	}
	
	/**
	 * Picks the client and applies the consequences. With price tables on and no payment yet, the
	 * client's table is applied when the client has active tables and the order has none, or when
	 * the order's table differs from the client's default and the user agrees. A missing default
	 * makes the user choose among the client's tables. The delivery address is cleared, then
	 * optionally picked from the client's distinct addresses (no valid choice leaves it null).
	 * Observations may be shown, and atualizarCliente copies the client data.
	 */
	public void abrirSelecaoCliente() {
		ClienteFornecedor cli;
		cli = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (cli != null) {
			viewModel.getPedido().setCliente(cli);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco() && viewModel.getPedido().getFormasPagamento().isEmpty()) {
				TabelaPreco tabelaPrecoCliente = this.serviceTabelaPreco.getTabelaPrecoPadrao(cli);
				if(!cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva() && viewModel.getPedido().getTabelaPreco() == null
						|| !cli.getCliforTabelasPreco().isEmpty() && cli.temTabelaPrecoAtiva()
						&& !viewModel.getPedido().getTabelaPreco().equals(tabelaPrecoCliente)
						&& MessageHelper.openConfirm("A tabela de preço do cliente " + cli.getRazaoSocial()
								+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")){
					if(tabelaPrecoCliente == null){
						List<TabelaPreco> tabelas = serviceTabelaPreco.findAllSemUsuario(cli);
						tabelaPrecoCliente = DialogHelper.openTabelasPrecoSelectionDialogList(tabelas, false);
					}
					if(tabelaPrecoCliente != null)
						this.selecionarTabelaPreco(tabelaPrecoCliente);
				}	
			}
			if (viewModel.getPedido() != null && viewModel.getPedido().getEnderecoCliente() != null) {
				viewModel.getPedido().setEnderecoCliente(null);
			}
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional() && cli.temVariosEnderecos()) {
				List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cli.getAllEnderecos());
				Endereco end = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				if (end != null && end.getId() != null) {
					viewModel.getPedido().setEnderecoCliente(end);
				} else {
					viewModel.getPedido().setEnderecoCliente(null);
				}
			}
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isAbrirDialogInformacoesCliente())
				openObservacaoClienteDialog();
			this.atualizarCliente();
		}
	}
	

	/**
	 * Adds payments. It stops when verificaBtnPagamento returns false, that is, when there are no
	 * items or the order is already fully paid. With à prazo prices, the first payment first asks
	 * whether the sale is cash or term. Each chosen payment passes the client in either direction,
	 * needs discount authorisation, and has its discount spread over the items. An item below its
	 * minimum value undoes that payment and zeroes discounts. A surcharge is spread as interest.
	 */
	public void abrirFormaPagamento() {
		if (!verificaBtnPagamento()) {
			return;
		}
		if(PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo())
			return;
		List<IFormaPagamento> formaPagto = FormaPagamentoViewModel.selecionarFormaPagamento(viewModel.getPedido(), new FormaPagamentoPedido(), true, true);
		if (formaPagto == null || formaPagto.isEmpty()) {
			return;
		}
		try {
			for (IFormaPagamento iForma : formaPagto) {
				FormaPagamentoPedido forma = (FormaPagamentoPedido) iForma;
				if (this.viewModel.getPedido().getCliente() != null)
					forma.setClifor(viewModel.getPedido().getCliente());
				else if (forma.getClifor() != null)
					this.viewModel.getPedido().setCliente(forma.getClifor());
				if (VendasHelper.isDescontoAutorizado(iForma.getDesconto(), viewModel.getPedido())) {
					forma.setPedido(viewModel.getPedido());
					viewModel.getPedido().getFormasPagamento().add(forma);
					tvPagamento.setInput(viewModel.getPedido().getFormasPagamento());
					VendasHelper.lancarDescontoItem(forma.getDesconto(), false, viewModel.getPedido().getValorTotalDocumento(), viewModel.getPedido().getProdutos());
					if(!this.viewModel.validarValorAbaixoMinimoItensPedido()){
						viewModel.getPedido().getFormasPagamento().remove(forma);
						viewModel.zerarDesconto();
						tvProdutos.refresh();
						return;
					}
					if (forma.getAcrescimo().compareTo(BigDecimal.ZERO) > 0) {
						lancarJuros(forma.getAcrescimo());
					}
				} else {
					// A refused discount ends the loop. Payments added earlier in the same loop
					// stay on the order, and the final refresh steps below are skipped.
					return;
				}
			}
			tvPagamento.setInput(viewModel.getPedido().getFormasPagamento());
			this.atualizarValoresTotais();
			this.calcularTotalPago();
		} catch (Exception e) {
			log.error(e.getMessage());
			return;
		}
		// After success, focus moves to save, totals and buttons are refreshed, and
		// atualizarCliente copies the client's name, CPF/CNPJ, phones and contact over the order's
		// fields again.
		btnSalvar.forceFocus();
		this.atualizarDadosTabela();
		verificaBtnPagamento();
		this.calcularTotalPago();
		this.atualizarCliente();
	}
	
	/**
	 * Asks for cash or term only before the first payment. The dialog gets the two totals as
	 * displayed text, and cancelling stops the payment flow. Once a payment exists, the earlier
	 * choice stands and this returns true.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if(viewModel.getPedido().getFormasPagamento().isEmpty()){				
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(txtValorAvista.getText(), txtValorPrazo.getText(),false);
			if (dialog.open() != Window.OK)
				return false;
			viewModel.getPedido().setVendaAPrazo(dialog.isVendaAPrazo());
			this.atualizarDadosTabela();
		}
		return true;
	}

	/**
	 * Undoes a payment. Its surcharge is subtracted from the order's surcharge (for example 15.00
	 * − 5.00 leaves 10.00), its interest is taken off the items by the view model, and the payment
	 * is removed. Removing the last one resets the order to a cash sale. Errors are logged and
	 * reported.
	 */
	public void removerFormaPagamentoAtalho(FormaPagamentoPedido fp){
		if (viewModel.getPedido().getFormasPagamento().isEmpty()) {
			return;
		}
		if (fp != null) {
			try {
				viewModel.getPedido().setAcrescimo(viewModel.getPedido().getAcrescimo().subtract(fp.getAcrescimo()));
				viewModel.removerJurosFormaPagamento(fp.getAcrescimo());
				viewModel.getPedido().getFormasPagamento().remove(fp);
				if(viewModel.getPedido().getFormasPagamento().isEmpty())
					viewModel.getPedido().setVendaAPrazo(false);
				this.atualizarValoresTotais();
				this.calcularTotalPago();
			} catch (Exception e1) {
				log.error("Erro ao remover forma de pagamento", e1);
				NotifierHelper.notifyErro("Ocorreu um erro", "Ocorreu um erro ao remover a forma de pagamento", e1);
			}
		}
	}

	/**
	 * Returns whether a payment may be added and sets control states. FECHADO or CONCLUIDO orders
	 * get the payment section and button disabled, and the method returns true. No items disables
	 * the button and returns false. When the payments cover the amount due (for example due 100.00
	 * and paid 100.00), payment, discount, product and price-table controls, the code field and
	 * the item table are all disabled, and the method returns false. It only disables; re-enabling
	 * comes from bindEnabled during the rebind that runs just before it.
	 */
	public boolean verificaBtnPagamento(){
		if(isFechadoConcluido()){
			this.sctnPagamentos.setEnabled(false);
			this.btnPagamento.setEnabled(false);
			return true;
		}
		if (viewModel.getPedido().getProdutos() == null || viewModel.getPedido().getProdutos().isEmpty()) {
			this.btnPagamento.setEnabled(false);
			return false;
		}

		BigDecimal valorPago = BigDecimal.ZERO;
		for (FormaPagamentoPedido forma : viewModel.getPedido().getFormasPagamento()) {
			valorPago = valorPago.add(forma.getValorPago());
		}
		if(viewModel.getPedido().getValorTotalDocumento().compareTo(valorPago) <= 0){
			btnPagamento.setEnabled(false);
			btnDesconto.setEnabled(false);
			btnProdutos.setEnabled(false);
			btnRemoverDesconto.setEnabled(false);
			btnInformarTabPreco.setEnabled(false);
			btnLimparTabPreco.setEnabled(false);
			txtCodProduto.setEnabled(false);
			tvProdutos.getTable().setEnabled(false);
			return false;
		}
		this.btnPagamento.setEnabled(true);
		return true;
	}
	
	/**
	 * Without a company preference, à prazo prices count as off.
	 */
	private boolean isUtilizaPrecoAPrazo(){
		if(PreferenciaHelper.getPreferenciaEmpresaLogada() == null){
			return false;
		}
		return PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo();
	}
	
	/**
	 * Binds the enabled state of most editing widgets to a single observable of the Pedido
	 * property isFechado, so each widget's enabled flag copies that property's value whenever the
	 * context is rebuilt. Optional fiscal buttons are bound only when they exist and are not
	 * disposed.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> orcamentoValueIsVencidaObserveDetailValue = PojoProperties.value("isFechado")
				.observe(this.viewModel.getPedido());
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtObservacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(dataValidade), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNumPedido), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(tvProdutos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSalvar), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnProdutos), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnInformarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparCfop), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnLimparVendedor), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnCliente), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtTelefone), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(prazoEntrega), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtNomeResponsavel), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValorFrete), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtHistoricoNegociacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(cvSituacao.getCombo()), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(cvTipoFrete.getCombo()), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtCodProduto), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtContato), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarNatureza), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnObservacoes), orcamentoValueIsVencidaObserveDetailValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(btnPagamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
		if(this.getBotaoExcluir() != null)
			bindingContext.bindValue(WidgetProperties.enabled().observe(this.getBotaoExcluir()), orcamentoValueIsVencidaObserveDetailValue, null, null); 	
		if(btnNFe != null && !btnNFe.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnNFe), orcamentoValueIsVencidaObserveDetailValue, null, null);  
		if(btnNFCe != null && !btnNFCe.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnNFCe), orcamentoValueIsVencidaObserveDetailValue, null, null); 
		if(btnAuxVenda != null && !btnAuxVenda.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnAuxVenda), orcamentoValueIsVencidaObserveDetailValue, null, null); 	
		if(btnEmissaoCfeSat != null && !btnEmissaoCfeSat.isDisposed())
			bindingContext.bindValue(WidgetProperties.enabled().observe(btnEmissaoCfeSat), orcamentoValueIsVencidaObserveDetailValue, null, null); 
	}
	

	/**
	 * Only FECHADO and CONCLUIDO count. Other statuses, such as PARCIAL_CONCLUIDO, CANCELADO or
	 * NOTA_GERADA, return false.
	 */
	public boolean isFechadoConcluido(){
		if(viewModel.getPedido().getStatusPedido().equals(Status.FECHADO) || viewModel.getPedido().getStatusPedido().equals(Status.CONCLUIDO))
			return true;
		return false;
	}
	

	/**
	 * Turns a total typed by the user into item discounts: clears all discounts, computes the cash
	 * or term discount, then recomputes the discount total and totals and redraws. An order
	 * without items is left alone.
	 */
	private void aplicarDescontoValorTotal(boolean avista) {
		if (this.viewModel.getPedido().getProdutos().isEmpty())
			return;
		ProdutoHelper.removerTodosDescontos(this.viewModel.getPedido().getProdutos());
		if(avista)
			calcularValorDescontoAvista();
		else
			calcularValorDescontoPrazo();
		this.calcularValorTotalDescontoProdutos() ;
		this.atualizarValoresTotais();
		this.refreshTable();
	}
	
	/**
	 * Cash discount is the products subtotal minus the typed total. A typed total above the
	 * subtotal, or zero and below, is reported and reset to the subtotal, which makes the discount
	 * zero. For example, subtotal 250.00 and typed 230.00 spread a discount of 20.00.
	 */
	private void calcularValorDescontoAvista(){
		BigDecimal valorVenda = this.viewModel.getPedido().getValorProdutos();

		if (this.viewModel.getPedido().getValorTotal().compareTo(valorVenda) > 0){
			NotifierHelper.notifyErro("Valor não pode ser maior que o valor atual");
			this.viewModel.getPedido().setValorTotal(valorVenda);
		}

		if (this.viewModel.getPedido().getValorTotal().compareTo(BigDecimal.ZERO) <= 0){
			NotifierHelper.notifyErro("Valor não pode ser igual a zero");
			this.viewModel.getPedido().setValorTotal(valorVenda);
		}

		BigDecimal valorDesconto = valorVenda.subtract(this.viewModel.getPedido().getValorTotal());

		lancarDescontoVenda(valorDesconto, valorVenda);
	}

	/**
	 * The typed term total is clamped in the same way against valorProdutosAPrazo. The discount
	 * passed on, however, is the sum of the items' valorDescontoPrazo values read after all
	 * discounts were cleared, with null values skipped; it is not derived from the typed total.
	 */
	private void calcularValorDescontoPrazo(){
		ProdutoHelper.removerTodosDescontos(this.viewModel.getPedido().getProdutos());
		BigDecimal valorVenda = this.viewModel.getPedido().getValorProdutosAPrazo();

		if (this.viewModel.getPedido().getValorTotalAPrazo().compareTo(valorVenda) > 0){
			NotifierHelper.notifyErro("Valor não pode ser maior que o valor atual");
			this.viewModel.getPedido().setValorTotalAPrazo(valorVenda);
		}

		if (this.viewModel.getPedido().getValorTotalAPrazo().compareTo(BigDecimal.ZERO) <= 0){
			NotifierHelper.notifyErro("Valor não pode ser igual a zero");
			this.viewModel.getPedido().setValorTotalAPrazo(valorVenda);
		}

		BigDecimal valorDesconto = BigDecimal.ZERO;
		for (ItemPedido item : this.viewModel.getPedido().getProdutos())
			if (item.getValorDescontoPrazo() != null)
				valorDesconto = valorDesconto.add(item.getValorDescontoPrazo());

		lancarDescontoVenda(valorDesconto, valorVenda);
	}

	/**
	 * Spreads a fixed amount, not a percentage, over the items using the given sale value as base.
	 * Errors are only logged, leaving whatever the helper had applied.
	 */
	private void lancarDescontoVenda(BigDecimal valorDesconto, BigDecimal valorVenda) {
		try {
			VendasHelper.lancarDescontoItem(valorDesconto, false,valorVenda, this.viewModel.getPedido().getProdutos());
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}

	/*
 * Editor for an order: checks stock availability, shows the days left until
 * the delivery deadline with matching colours, and binds the order form
 * widgets to the view model.
 */

	public static boolean validarQuantidadeEstoque(Pedido pedido) {
		Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
		boolean validarEstoqueInsuficiente = preferencia.getValidarEstoqueInsuficiente();
		boolean naoPermitirVendaEstoqueReservado = PreferenciaHelper.getPreferenciaEmpresaLogada()
				.isNaoPermitirVendaEstoqueReservado();

		if (validarEstoqueInsuficiente || naoPermitirVendaEstoqueReservado) {

			for (ItemPedido itemVenda : pedido.getProdutos()) {
				Produto produto = itemVenda.getProduto();
				BigDecimal quantidadeVendida = itemVenda.getQuantidade(); // Quantidade vendida pelo cliente
				BigDecimal estoqueDisponivel = produto.getQuantidadeMinima(); // Estoque atual disponível

				if (quantidadeVendida.compareTo(estoqueDisponivel) > 0) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A quantidade do produto " + produto.getDescricao() + " excede o estoque disponível."
									+ " Estoque atual: " + estoqueDisponivel);

					pedido.getFormasPagamento().clear();
					pedido.setFormasPagamento(new ArrayList<>());
					return false; // Produto inválido, não deve ser vendido
				}
			}
		}
		return true; // Produto pode ser vendido
	}

	/**
	 * Without an argument, it counts towards the delivery deadline, or the validity date when no
	 * deadline is set; an argument is used instead. Days are whole calendar days from today in the
	 * system time zone. Open orders show overdue (negative), many days (more than 1), one day, or
	 * due today (0), each with its own background. Other statuses show "Finalizado a:" with the
	 * absolute count. For example, a deadline three days ago gives −3, "Atrasado em: 3 Dias".
	 */
	public void diasRestantes(Date dataPrazo) {
		LocalDate dataAtual = LocalDate.now();
		long diasDeDiferenca = 0;
		LocalDate prazoDate = null;
		Date datePrazo = null;

		// Foregrounds are reset to fixed light colours on every call. Only the backgrounds change
		// per case below.
		diasRestantes.setForeground(SWTResourceManager.getColor(248, 248, 255));
		lblDataEmissao.setForeground(SWTResourceManager.getColor(255, 255, 255));
		txtUsuarioPedido.setForeground(SWTResourceManager.getColor(255, 255, 255));

		if (prazoEntrega.getValue() != null) {
			datePrazo = prazoEntrega.getValue();
		} else {
			datePrazo = dataValidade.getValue();
		}
		// Converter Date para LocalDate
		if (dataPrazo == null) {
			prazoDate = datePrazo.toInstant()
					.atZone(ZoneId.systemDefault())
					.toLocalDate();
		} else {
			prazoDate = dataPrazo.toInstant()
					.atZone(ZoneId.systemDefault())
					.toLocalDate();
		}

		diasDeDiferenca = ChronoUnit.DAYS.between(dataAtual, prazoDate);

		if (viewModel.getPedido()
				.getStatusPedido()
				.equals(Status.ABERTO)) {
			if (diasDeDiferenca < 0) {
				diasRestantes.setText("Atrasado em: " + Math.abs(diasDeDiferenca) + " Dias");
				cardDias.setBackground(SWTResourceManager.getColor(3));
				diasRestantes.setBackground(SWTResourceManager.getColor(3));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(3));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(3));
			} else if (diasDeDiferenca > 1) {
				diasRestantes.setText("Dias restantes: " + Math.abs(diasDeDiferenca));
				cardDias.setBackground(SWTResourceManager.getColor(6));
				diasRestantes.setBackground(SWTResourceManager.getColor(6));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(6));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(6));
			} else if (diasDeDiferenca == 1) {
				diasRestantes.setText("Dia restante: " + Math.abs(diasDeDiferenca));
				cardDias.setBackground(SWTResourceManager.getColor(6));
				diasRestantes.setBackground(SWTResourceManager.getColor(6));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(6));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(6));
			} else {
				diasRestantes.setText("Prazo vence hoje");
				cardDias.setBackground(SWTResourceManager.getColor(237, 139, 22));
				diasRestantes.setBackground(SWTResourceManager.getColor(237, 139, 22));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(237, 139, 22));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(237, 139, 22));
			}
		} else {
			if (diasDeDiferenca == 1) {
				diasRestantes.setText("Finalizado a: " + Math.abs(diasDeDiferenca) + " Dia");
				cardDias.setBackground(SWTResourceManager.getColor(9));
				diasRestantes.setBackground(SWTResourceManager.getColor(9));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(9));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(9));
			} else {
				diasRestantes.setText("Finalizado a: " + Math.abs(diasDeDiferenca) + " Dias");
				cardDias.setBackground(SWTResourceManager.getColor(9));
				diasRestantes.setBackground(SWTResourceManager.getColor(9));
				lblDataEmissao.setBackground(SWTResourceManager.getColor(9));
				txtUsuarioPedido.setBackground(SWTResourceManager.getColor(9));
			}
		}

	}

	/**
	 * Builds a new context binding each widget to a Pedido property. Text fields with SWT.Modify
	 * push every keystroke into the model, while SWT.NONE fields mostly display values. Money
	 * fields use DataBindHelper's string-to-BigDecimal converter for input and its money-string
	 * converter for display. Nested paths such as vendedorFuncionario.codigoNome and
	 * transportador.razaoSocial read through related objects. The item table is reattached to
	 * produtosPedido on every call, and the enabled bindings are added last.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue txtNumORcamentoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumPedido);
		IObservableValue orcamentoServicegetOrcamentoNumeroOrcamentoObserveValue = PojoProperties
				.value("numeroPedido")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtNumORcamentoObserveTextObserveWidget,
				orcamentoServicegetOrcamentoNumeroOrcamentoObserveValue,
				null, null);
		IObservableValue txtDataValidadeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(
				dataValidade);
		IObservableValue orcamentoServicegetOrcamentoValidadeObserveValue = PojoProperties
				.value("validade")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtDataValidadeObserveTextObserveWidget,
				orcamentoServicegetOrcamentoValidadeObserveValue,
				null, null);
		IObservableValue txtObservacaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtObservacao);
		IObservableValue orcamentoServicegetOrcamentoObservacaoObserveValue = PojoProperties.value("observacao")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtObservacaoObserveTextObserveWidget,
				orcamentoServicegetOrcamentoObservacaoObserveValue,
				null, null);
		IObservableValue txtPrazoEntregaeObserveTextObserveWidget = new DateChooserComboAdapterObservableValue(
				prazoEntrega);
		IObservableValue orcamentoServicegetOrcamentoPrazoEntregaObserveValue = PojoProperties
				.value("prazoEntrega")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtPrazoEntregaeObserveTextObserveWidget,
				orcamentoServicegetOrcamentoPrazoEntregaObserveValue,
				null, null);
		IObservableValue txtNomeResponsavelObserveTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNomeResponsavel);
		IObservableValue nomeResponsavelObserveValue = PojoProperties.value("nomeResponsavel")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(txtNomeResponsavelObserveTextObserveWidget, nomeResponsavelObserveValue, null, null);
		IObservableValue observeTextTvtValorFreteObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtValorFrete);
		IObservableValue valorFreteOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("valorFrete")
				.observe(viewModel.getPedido());
		// Both the editable freight field and the freight totaliser are bound to valorFrete, so
		// one value feeds both.
		bindingContext.bindValue(observeTextTvtValorFreteObserveWidget,
				valorFreteOrcamentoServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		IObservableValue observeTextTxtSituacaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtSituacao);
		IObservableValue statusOrcamentodescricaoOrcamentoServicegetOrcamentoObserveValue = PojoProperties
				.value("statusPedido.descricao")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtSituacaoObserveWidget,
				statusOrcamentodescricaoOrcamentoServicegetOrcamentoObserveValue,
				null, null);

		IObservableValue observeTextVendedorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtVendedor);
		IObservableValue orcamentoVendedorcodigoDescricaoServicePedidoObserveValue = PojoProperties
				.value("vendedorFuncionario.codigoNome")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextVendedorObserveWidget,
				orcamentoVendedorcodigoDescricaoServicePedidoObserveValue,
				null, null);
		IObservableValue observeTextTransportadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTransportador);
		IObservableValue orcamentoTransportadorCodigoDescricaoServicePedidoObserveValue = PojoProperties
				.value("transportador.razaoSocial")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTransportadorObserveWidget,
				orcamentoTransportadorCodigoDescricaoServicePedidoObserveValue,
				null, null);
		IObservableValue observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue nomeOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("nome")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget,
				nomeOrcamentoServicegetOrcamentoObserveValue,
				null, null);
		IObservableValue observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue cpfOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("cpf")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtCpfObserveWidget,
				cpfOrcamentoServicegetOrcamentoObserveValue,
				null, null);

		IObservableValue observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue telefoneOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("telefone")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget,
				telefoneOrcamentoServicegetOrcamentoObserveValue,
				DataBindHelper.foneToStringConvert(),
				DataBindHelper.stringToFoneConvert());

		IObservableValue observeTextTxtContatoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContato);
		IObservableValue contatoOrcamentoServicegetOrcamentoObserveValue = PojoProperties.value("contato")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtContatoObserveWidget,
				contatoOrcamentoServicegetOrcamentoObserveValue,
				null, null);

		IObservableValue observeTextTxtNaturezaOperacaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtNaturezaOperacao);
		IObservableValue naturezaOperacaoServicePedidogetPedidoObserveValue = PojoProperties.value("natureza.descricao")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtNaturezaOperacaoObserveWidget,
				naturezaOperacaoServicePedidogetPedidoObserveValue,
				null, null);

		IObservableValue observeTextTxtCelularObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCelular);
		IObservableValue celularServicegetPedidoObserveValue = PojoProperties.value("celular")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtCelularObserveWidget, celularServicegetPedidoObserveValue, DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());
		IObservableValue observeTextTxtHistoricoNegociacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtHistoricoNegociacao);
		IObservableValue historicoNegociacaoServicegetPedidoObserveValue = PojoProperties.value("historicoNegociacao").observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtHistoricoNegociacaoObserveWidget, historicoNegociacaoServicegetPedidoObserveValue,
				null, null);

		IObservableValue observeSingleSelectionCvSituacao = ViewerProperties.singleSelection().observe(cvSituacao);
		IObservableValue situacaoViewModelgetOrdemServicoObserveValue = PojoProperties.value("situacaoPedido")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeSingleSelectionCvSituacao, situacaoViewModelgetOrdemServicoObserveValue,
				null, null);
		IObservableValue cvTipoFreteObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoFrete);
		IObservableValue notaFiscalServicegetNotaFiscalFretePorContaObserveValue = PojoProperties.value("tipoFrete")
				.observe(viewModel.getPedido());

		bindingContext.bindValue(cvTipoFreteObserveSingleSelection,
				notaFiscalServicegetNotaFiscalFretePorContaObserveValue,
				null, null);

		IObservableValue observeTextTxtTotalizadorDescontoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorDesconto);
		IObservableValue valorDescontoProdutosViewModelgetOrcamentoObserveValue = PojoProperties
				.value("valorDescontoProdutos")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtTotalizadorDescontoObserveWidget,
				valorDescontoProdutosViewModelgetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		IObservableValue observeTextTotalValorFreteObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorFrete);
		IObservableValue valorTotalFreteOrcamentoServicegetOrcamentoObserveValue = PojoProperties
				.value("valorFrete")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTotalValorFreteObserveWidget,
				valorTotalFreteOrcamentoServicegetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		IObservableValue observeTextLblTotalizadorProdutosObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorProdutos);
		IObservableValue valorProdutosViewModelgetOrcamentoObserveValue = PojoProperties
				.value("valorProdutos")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextLblTotalizadorProdutosObserveWidget,
				valorProdutosViewModelgetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		// The à prazo widgets exist only with the à prazo preference. The null and disposed checks
		// keep the binding from touching a widget that was never created.
		if (txtTotalizadorProdutosAPrazo != null && !txtTotalizadorProdutosAPrazo.isDisposed()) {
			IObservableValue observeTextLblTotalizadorProdutosAPrazoObserveWidget = WidgetProperties.text(SWT.NONE)
					.observe(txtTotalizadorProdutosAPrazo);
			IObservableValue valorProdutosAPrazoViewModelgetOrcamentoObserveValue = PojoProperties
					.value("valorProdutosAPrazo")
					.observe(viewModel.getPedido());
			bindingContext.bindValue(observeTextLblTotalizadorProdutosAPrazoObserveWidget,
					valorProdutosAPrazoViewModelgetOrcamentoObserveValue,
					DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}

		IObservableValue observeTextTxtValorTotalObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValorAvista);
		IObservableValue valorTotalViewModelgetOrcamentoObserveValue = PojoProperties
				.value("valorTotal")
				.observe(viewModel.getPedido());
		bindingContext.bindValue(observeTextTxtValorTotalObserveWidget,
				valorTotalViewModelgetOrcamentoObserveValue,
				DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		if (txtValorPrazo != null && !txtValorPrazo.isDisposed()) {
			IObservableValue observeTextTxtValorTotalAPrazoObserveWidget = WidgetProperties.text(SWT.Modify)
					.observe(txtValorPrazo);
			IObservableValue valorTotalAPrazoViewModelgetOrcamentoObserveValue = PojoProperties
					.value("valorTotalAPrazo")
					.observe(viewModel.getPedido());
			bindingContext.bindValue(observeTextTxtValorTotalAPrazoObserveWidget,
					valorTotalAPrazoViewModelgetOrcamentoObserveValue,
					DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}
		// The item table reads produtosPedido through an observable list, so each rebind gives the
		// table a fresh view of that list.
		IObservableList produtosOrcamentoTabelaServicegetOrcamentogetProdutoObserveList = PojoProperties
				.list("produtosPedido")
				.observe(viewModel.getPedido());
		ObservableListContentProvider listContentProviderProdutos = new ObservableListContentProvider();
		tvProdutos.setContentProvider(listContentProviderProdutos);
		tvProdutos.setInput(produtosOrcamentoTabelaServicegetOrcamentogetProdutoObserveList);

		bindEnabled(bindingContext);

		return bindingContext;
	}
}
