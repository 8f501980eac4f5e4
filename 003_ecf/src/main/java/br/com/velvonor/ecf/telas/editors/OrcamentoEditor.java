/*
 * Builds and drives an Eclipse editor for one sales quote (Orcamento), held by a single
 * OrcamentoViewModel that every handler reads and changes. init puts the quote into the view
 * model, and addComponents then lays out the status, quote data, transport, equipment, client and
 * totals sections, plus tabs for products, services, negotiation history and notes. Products and
 * services live in the same item list on the quote. Toolbar actions, context menus and cell
 * editors add, edit or remove ItemOrcamento entries and then call atualizarTotalizador. That call
 * has the view model recompute totals, rewrites the margin fields and rebuilds the data binding so
 * the widgets show the new values.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.TabelaPrecoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.forms.widgets.FormToolkit;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.TabelaPrecoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroOrdemServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.orcamento.ItemOrcamento;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.telas.dialogs.DescricaoServicoOrcamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.EquipamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoClienteDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editingSupport.CustomAbstractEditingSupport;
import br.com.velvonor.ecf.telas.editingSupport.EditarDescontoItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.EditarQuantidadeItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.EditarValorItemOrcamento;
import br.com.velvonor.ecf.telas.editingSupport.propertyViewerFilter.totalizador.TotalizadorItemOrcamento;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;
import com.ibm.icu.util.Calendar;
import java.math.BigDecimal;
import java.util.Date;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VendasHelper;
import br.com.velvonor.ecf.aplicacao.services.EquipamentoService;
import br.com.velvonor.ecf.aplicacao.services.OrcamentoService;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.produto.ItemKitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.AdicionarItemOrcamentoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.OrcamentoEditorInput;
import br.com.velvonor.emissordoc.aplicacao.enuns.TipoPessoaDocumentoFiscalEnum;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoDescontoEnum;
import br.com.velvonor.ecf.telas.dialogs.LancarDescontoPedidoDialog;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.telas.observables.DateChooserComboAdapterObservableValue;
import org.eclipse.jface.databinding.viewers.ViewerProperties;

/**
 * Eclipse editor for one quote. It overrides the VelvonorEditor hooks salvarRegistro,
 * excluirDesativarRegistro, addComponents, setAsyncFocus and initDataBinding, and reads the quote
 * through getViewModel. Every widget field below is created in addComponents, so the handlers and
 * binding methods may only run after that method has finished.
 */
public class OrcamentoEditor extends VelvonorEditor {

	/**
	 * Editor identifier. Its value is exactly the fully qualified name of this class.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.OrcamentoEditor";
	/**
	 * Toolkit made on the default display. addComponents passes nearly every widget through it
	 * (adapt, paintBordersFor, createSection) so the whole form shares one look.
	 */
	protected FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * The one view model of this editor. The constructor creates it and init gives it the quote,
	 * so every other member works on whatever quote it holds at the moment.
	 */
	private OrcamentoViewModel viewModel;
	/**
	 * Price-table queries used by this editor: all tables of the logged company, of a product, or
	 * of a client, and the default table of a product or client.
	 */
	private TabelaPrecoService serviceTabelaPreco = new TabelaPrecoService();
	private Logger log = Logger.getLogger(OrcamentoEditor.class);

	private DateChooserComboAdapter dataValidade;
	private Text txtNumORcamento;

	private TableViewer tvProdutos;
	private Text txtValorTotal;

	private Text txtHistoricoNegociacao;
	private Text txtObservacao;
	private Text txtNome;
	private Text txtCpf;
	private Text txtTelefone;
	private Text txtCelular;
	private DateChooserComboAdapter prazoEntrega;
	private Combo comboFormaPagamento;
	private Combo comboFormaPagamento1;

	private ComboViewer cvFormaPagamento;
	private ComboViewer cvFormaPagamento1;

	private Text txtNomeResponsavel;
	/**
	 * Input of both payment combos. Their label providers map 0 to "À vista", 1 to "A prazo" and
	 * any other value, here 2, to "Outros". The chosen Integer is bound to the quote's
	 * formaPagamento property.
	 */
	private List<Integer> formasPagamento = Arrays.asList(0, 1, 2);
	private Button btnImpostos;
	private MoneyTextField txtValorFrete;
	private MoneyTextField txtValorFrete1;
	private Text txtSituacao;

	private Text txtVendedor;
	private Text txtVendedor1;

	private Text txtTotalizadorFrete;
	private Text txtTotalizadorDesconto;
	private TableViewer tvServicos;
	private Button btnDesconto;
	private Text txtContato;

	private Button btnProdutos;
	private Button btnServicos;

	private DataBindingContext bindingContext;

	/**
	 * Quote parameters of the logged company, read once when the editor object is created. They
	 * supply the default number of validity days and the flag that turns the profit-margin display
	 * on.
	 */
	private ParametroOrcamento pref = EmpresaHelper.getParametroOrcamento();

	private Text txtTotalizadorProdutos;
	private Text txtTotalizadorServico;
	private Button btnRemoverDesconto;
	private TabItem tbtmServicos;
	private TabFolder tabFolder;
	private Button btnSelecionarTabPreco;
	private Button btnLimparTabPreco;
	private Text txtIdentificacaoEquipamento;
	private Text txtDescricaoEquipamento;
	private Composite compositeDados;
	private Label lblTabelaDePreco;
	private Text txtMargemLucro;
	private Text txtMargemLucroAPrazo;
	private Text txtTotalizadorProdutosAPrazo;
	private MoneyTextField txtValorTotalAPrazo;

	/**
	 * Decimal places for unit values and for quantities, both read from the preferences when the
	 * editor is created. The constructor applies them to the two formatters below.
	 */
	private Integer casasAposVirgulaValorUnitario = PreferenciaHelper.getNumeroCasasAposVirgulaValorUnitario();
	private Integer casasAposVirgulaUnidades = PreferenciaHelper.getNumeroCasasAposVirgulaQuantidade();

	/**
	 * Currency formatter used for unit prices in both tables. Its maximum fraction digits come
	 * from casasAposVirgulaValorUnitario. With 3 places, a unit value of 12.3456 is shown with at
	 * most three decimals.
	 */
	private NumberFormat formatterValorUnitario = NumberFormat.getCurrencyInstance();

	/**
	 * Quantity formatter for the product table only. The service table formats quantities with
	 * FormatterHelper's default decimal format instead.
	 */
	private NumberFormat formatterUnidades = FormatterHelper.getDecimalFormat(casasAposVirgulaUnidades);
	/**
	 * Flag for the product quantity label provider. abrirSelecaoProduto clears it each time a
	 * product is chosen, so the minimum-stock check can run again.
	 */
	private boolean isValidadoEstoqueMinimo = false;
	/**
	 * While this is false, abrirSelecaoProduto asks the view model to check stock for each item it
	 * adds.
	 */
	private boolean isValidadoEstoqueTotalOrcamento = false;

	private Button btnSelecionarTransportadora;
	private Button btnLimparTransportadora;
	private Text txtTransportadora;

	/**
	 * Creates the view model at once so field initialisers and init can use it. Then it applies
	 * the preference decimal settings to both number formatters, which every label provider
	 * shares.
	 */
	public OrcamentoEditor() {
		viewModel = new OrcamentoViewModel();

		// casas após a vírgula do valor unitário de todos os produtos, serviços,
		// preço total, etc.
		formatterValorUnitario.setMaximumFractionDigits(casasAposVirgulaValorUnitario);

		// casas após a vírgula das quantidades de todos os produtos, serviços,
		// preço total, etc.
		formatterUnidades.setMaximumFractionDigits(casasAposVirgulaUnidades);
	}

	/**
	 * Copies the validity from the date combo into the quote before the save, so the save uses the
	 * date on screen. Only when the view model reports an OK status does it notify, call
	 * gerarOrcamento on the saved quote and close the editor. Any other status leaves the editor
	 * open and its data untouched.
	 */
	@Override
	protected void salvarRegistro() {
		viewModel.getOrcamento().setValidade(dataValidade.getValue());
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O orçamento foi salvo com sucesso!");
			viewModel.gerarOrcamento(viewModel.getOrcamento());
			closeThisEditor();
		}
	}

	/**
	 * Cancels the quote instead of deleting it: it sets the status to CANCELADO and saves through
	 * the same view-model path as a normal save. An exception is logged and shown in an error
	 * dialog with the stack trace.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		try {
			Status statusAnterior = viewModel.getOrcamento().getStatusOrcamento();
			viewModel.getOrcamento().setStatusOrcamento(Status.CANCELADO);
			if (viewModel.salvarRegistro().isOK()) {
				NotifierHelper.notifySuccess("Cancelado com sucesso", "O orçamento foi cancelado com sucesso.");
				closeThisEditor();
			} else {
				// a save that was refused leaves the quote with the status it had
				viewModel.getOrcamento().setStatusOrcamento(statusAnterior);
			}
		} catch (Exception e) {
			log.error(e);
			MessageHelper.openErrorStatus("Ocoreu um erro ao cancelar o orçamento.", e.getMessage(),
					ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Workbench hook called when the editor is about to close. NO lets the close continue without
	 * saving. CANCEL keeps the editor open, and it is also returned when nothing is dirty.
	 */
	@Override
	public int promptToSaveOnClose() {
		if (isDirty()) {
			try {
				String questao = "Deseja salvar as alterações não salvas no orçamento?";
				int ret = MessageHelper.openQuestionYesNoCancel(questao);
				// Only answer NO_ID lets the close go ahead. It first reverts pending entity changes,
				// so the discarded edits do not stay in the shared persistence state.
				if (ret == IDialogConstants.NO_ID) {
					EntityManagerHelper.revertChanges();
					return ISaveablePart2.NO;
				} else if (ret == IDialogConstants.YES_ID) {
					salvarRegistro();
				}
				// Every other answer returns CANCEL, including YES_ID after saving. salvarRegistro
				// calls closeThisEditor itself, and only when the save reports OK. A failed save
				// therefore keeps the editor open with its data intact.
				return ISaveablePart2.CANCEL;
			} catch (Exception e) {
				// The exception text is joined to the message string rather than passed as a
				// throwable, so no stack trace reaches the log.
				log.error("Erro ao executar o método 'promptToSaveOnClose'" + e);
				return ISaveablePart2.CANCEL;
			}
		}
		return ISaveablePart2.CANCEL;
	}



	@Override
	protected void addComponents(Composite compositeTop) {
		
		// Five-column grid. In the first row, Status takes one column, quote data two, transport
		// one and equipment one. The tab folder below spans four columns and two rows, so the
		// client and totals sections stack in the fifth column beside it.
		GridLayout gl_compositeTop = new GridLayout(5, false);
		gl_compositeTop.verticalSpacing = 2;
		gl_compositeTop.marginWidth = 0;
		gl_compositeTop.marginHeight = 0;
		gl_compositeTop.horizontalSpacing = 0;
		compositeTop.setLayout(gl_compositeTop);
		compositeTop.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));

		setTitulo("Orçamento");
		setImagem(ResourceManager.getPluginImage("orcamento/orcamento32.png"));

		// Status section. It holds the editable quote number and the read-only situation text.
		Section sctnStatus = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnStatus.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");
		sctnStatus.setExpanded(true);

		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(2, false));

		Label lblNumeroOrcamento = new Label(compositeStatus, SWT.NONE);
		formToolkit.adapt(lblNumeroOrcamento, true, true);
		lblNumeroOrcamento.setText("Número");

		Label lblSitucao = new Label(compositeStatus, SWT.NONE);
		lblSitucao.setAlignment(SWT.RIGHT);
		formToolkit.adapt(lblSitucao, true, true);
		lblSitucao.setText("Situação");

		// Number field for the quote number, bound to numeroOrcamento. When it is still empty at
		// the end of layout, the next number from the view model is written into it.
		txtNumORcamento = new NumberTextField(compositeStatus, SWT.BORDER);
		txtNumORcamento.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		txtNumORcamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		txtNumORcamento.setToolTipText("Número do orçamento. Por padrão, o sitema sugere um numero sequêncial conforme o último lançamento");
		formToolkit.adapt(txtNumORcamento, true, true);

		// Read-only situation text, bound to statusOrcamento.descricao. For a saved quote its
		// colour is set further down from the status: red when cancelled, blue when closed, dark
		// green when open.
		txtSituacao = new Text(compositeStatus, SWT.BORDER);
		txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));
		txtSituacao.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
		txtSituacao.setEditable(false);
		txtSituacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtSituacao, true, true);

		Section sctnDados = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnDados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnDados);
		sctnDados.setText("Dados do orçamento");

		// Check box placed in the section title bar through setTextClient rather than in the body.
		// It is bound to the quote's impostos property.
		btnImpostos = new Button(sctnDados, SWT.CHECK);
		sctnDados.setTextClient(btnImpostos);
		formToolkit.adapt(btnImpostos, true, true);
		btnImpostos.setText("Valor dos impostos estão incluídos no valor total");
		btnImpostos.setBackground(sctnDados.getTitleBarGradientBackground());


		compositeDados = formToolkit.createComposite(sctnDados, SWT.NONE);
		formToolkit.paintBordersFor(compositeDados);
		sctnDados.setClient(compositeDados);
		// Six-column grid. Row one holds the labels Prazo de entrega, an empty cell above the note
		// button, Validade, Responsável and Tab. Preço (spanning two). Row two holds the delivery
		// combo, note button, validity combo, responsible text and the select and clear
		// price-table buttons.
		compositeDados.setLayout(new GridLayout(6, false));

		Label lblPrazoDeEntrega = new Label(compositeDados, SWT.NONE);
		formToolkit.adapt(lblPrazoDeEntrega, true, true);
		lblPrazoDeEntrega.setText("Prazo de entrega");
		new Label(compositeDados, SWT.NONE);

		Label lblValidade = new Label(compositeDados, SWT.NONE);
		formToolkit.adapt(lblValidade, true, true);
		lblValidade.setText("Validade");

		Label lblResponsvel = new Label(compositeDados, SWT.NONE);
		formToolkit.adapt(lblResponsvel, true, true);
		lblResponsvel.setText("Responsável");
		lblTabelaDePreco = new Label(compositeDados, SWT.NONE);
		lblTabelaDePreco.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblTabelaDePreco, true, true);
		lblTabelaDePreco.setText("Tab. Preço");

		// The delivery combo starts from the quote's current delivery date, so the view model must
		// already hold the quote when this runs.
		prazoEntrega = new DateChooserComboAdapter(compositeDados, SWT.BORDER,
				viewModel.getOrcamento().getPrazoEntrega());
		prazoEntrega.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(prazoEntrega, true, true);

		Button btnObservacaoEntrega = new Button(compositeDados, SWT.NONE);
		btnObservacaoEntrega.setToolTipText("Informe a observação sobre a entrega");
		formToolkit.adapt(btnObservacaoEntrega, true, true);
		// Opens a note dialog prefilled with the current delivery note. Only OK writes the edited
		// text back to descricaoPrazoEntrega; Cancel keeps the old note.
		btnObservacaoEntrega.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {

			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getOrcamento().getDescricaoPrazoEntrega(),
						"Observações referentes a entrega!");
				if (dialog.open() == Window.OK)
					viewModel.getOrcamento().setDescricaoPrazoEntrega(dialog.getObservacao());
			}
		});
		btnObservacaoEntrega.setImage(ImageCache.getImage("funcoes/comment16.png"));

		dataValidade = new DateChooserComboAdapter(compositeDados, SWT.BORDER);
		dataValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});
		GridData gdTxtDataValidade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Fixed width hint of 85 pixels so the date combo stays narrow in its grid cell.
		gdTxtDataValidade.widthHint = 85;
		dataValidade.setLayoutData(gdTxtDataValidade);
		formToolkit.adapt(dataValidade, true, true);
		// Initial validity comes from setarValidadePreferencia: the stored date for a saved quote,
		// otherwise today plus the configured number of days.
		dataValidade.setValue(setarValidadePreferencia());


		// Obter o menor momento da data selecionada
		Date dataCombo = DateHelper.zerarHoras(dataValidade.getValue());
		dataValidade.setValue(setarValidadePreferencia());

		txtNomeResponsavel = new Text(compositeDados, SWT.BORDER);
		txtNomeResponsavel.setToolTipText("Insira o responsável pelo orçamento");
		GridData gd_txtNomeResponsavel = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNomeResponsavel.widthHint = 150;
		txtNomeResponsavel.setLayoutData(gd_txtNomeResponsavel);
		txtNomeResponsavel.setMessage("Insira o responsável pelo orçamento");
		formToolkit.adapt(txtNomeResponsavel, true, true);

		// Opens the price-table chooser through the public no-argument selecionarTabelaPreco,
		// which first picks the list to offer and then applies the choice.
		btnSelecionarTabPreco = new Button(compositeDados, SWT.NONE);
		formToolkit.adapt(btnSelecionarTabPreco, true, true);
		btnSelecionarTabPreco.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionarTabelaPreco();
			}
		});
		btnSelecionarTabPreco.setToolTipText("Selecionar a tabela de preço.");

		btnLimparTabPreco = new Button(compositeDados, SWT.NONE);
		formToolkit.adapt(btnLimparTabPreco, true, true);
		btnLimparTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Clears the quote's price table in the view model. atualizarDadosTabela then recomputes
		// totals, rebinds and refreshes the product table so the new prices show.
		btnLimparTabPreco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.removerTabelaPreco();
				atualizarDadosTabela();
			}
		});
		btnLimparTabPreco.setToolTipText("Remover a tabela de preço selecionada.");

		/* **************************************************************************************************************
		 *
		 * SEÇÃO DA TRANSPORTADORA
		 *
		 * **************************************************************************************************************/

		Section sctnTransportadora = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnTransportadora.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTransportadora);
		sctnTransportadora.setText("Transporte");

		// Four-column grid: the label and three empty cells on row one, then the carrier text, an
		// empty cell, and the select and clear buttons on row two.
		Composite compositeTransportadora = new Composite(sctnTransportadora, SWT.NONE);
		formToolkit.adapt(compositeTransportadora);
		formToolkit.paintBordersFor(compositeTransportadora);
		sctnTransportadora.setClient(compositeTransportadora);
		compositeTransportadora.setLayout(new GridLayout(4, false));

		Label lblTransportadora = new Label(compositeTransportadora, SWT.NONE);
		formToolkit.adapt(lblTransportadora, true, true);
		lblTransportadora.setText("Transportadora");
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);
		new Label(compositeTransportadora, SWT.NONE);

		txtTransportadora = new Text(compositeTransportadora, SWT.BORDER);
		txtTransportadora.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Display only. The text changes only through the buttons below or through the binding to
		// transportadora.razaoSocial.
		txtTransportadora.setEnabled(false);
		formToolkit.adapt(txtTransportadora, true, true);
		new Label(compositeTransportadora, SWT.NONE);

		btnSelecionarTransportadora = new Button(compositeTransportadora, SWT.NONE);
		// A cancelled dialog returns null and leaves the current carrier in place. Otherwise both
		// the quote and the text field take the chosen carrier's razão social.
		btnSelecionarTransportadora.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Transportador transportadora = DialogHelper.openTransportadorSelectionDialog();
				if (transportadora != null) {
					viewModel.getOrcamento().setTransportadora(transportadora);
					txtTransportadora.setText(transportadora.getRazaoSocial());
				}
			}
		});
		btnSelecionarTransportadora.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarTransportadora, true, true);
		btnSelecionarTransportadora.setToolTipText("Selecionar a transportadora.");

		btnLimparTransportadora = new Button(compositeTransportadora, SWT.NONE);
		btnLimparTransportadora.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears the carrier on the quote and blanks the visible name so both agree at
				// once.
				viewModel.getOrcamento().setTransportadora(null);
				txtTransportadora.setText("");
			}
		});
		btnLimparTransportadora.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparTransportadora, true, true);
		btnLimparTransportadora.setToolTipText("Remover a transportadora selecionada.");

		/* **************************************************************************************************************
		 *
		 * SEÇÃO PARA INSERIR O EQUIPAMENTO
		 *
		 * **************************************************************************************************************/

		Section sctnEquipamento = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_sctnEquipamento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnEquipamento.widthHint = 412;
		sctnEquipamento.setLayoutData(gd_sctnEquipamento);
		formToolkit.paintBordersFor(sctnEquipamento);
		// The section title is the equipment name configured in the service-order parameters, read
		// through a fresh ParametroOrdemServicoViewModel.
		sctnEquipamento.setText(new ParametroOrdemServicoViewModel().getNomeEquipamento());

		Composite compositeEquipamento = new Composite(sctnEquipamento, SWT.NONE);
		formToolkit.adapt(compositeEquipamento);
		formToolkit.paintBordersFor(compositeEquipamento);
		sctnEquipamento.setClient(compositeEquipamento);
		// Six-column grid. Row one has an empty cell, the Identificação and Descrição labels and
		// three empty cells. Row two has the new button, the two read-only texts and the select,
		// remove and info buttons.
		compositeEquipamento.setLayout(new GridLayout(6, false));
		new Label(compositeEquipamento, SWT.NONE);

		Label lblIdentificao = new Label(compositeEquipamento, SWT.NONE);
		formToolkit.adapt(lblIdentificao, true, true);
		lblIdentificao.setText("Identificação");

		Label lblDescrio = new Label(compositeEquipamento, SWT.NONE);
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");
		new Label(compositeEquipamento, SWT.NONE);
		new Label(compositeEquipamento, SWT.NONE);
		new Label(compositeEquipamento, SWT.NONE);

		final Button btnNovoEquipamento = new Button(compositeEquipamento, SWT.NONE);
		btnNovoEquipamento.setToolTipText("Cadastrar equipamento");
		// Registers a new equipment through EquipamentoDialog. Only on OK is it set on the quote,
		// and updateDataBind rebuilds the bindings so the identification and description fields
		// show it.
		btnNovoEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				EquipamentoDialog equipamentoDialog = new EquipamentoDialog();
				if (equipamentoDialog.open() == Window.OK) {
					Equipamento equipamento = equipamentoDialog.getEquipamento();
					viewModel.getOrcamento().setEquipamento(equipamento);
					updateDataBind();
				}
			}
		});
		btnNovoEquipamento.setImage(ImageCache.getImage("funcoes/new16.png"));
		formToolkit.adapt(btnNovoEquipamento, true, true);

		txtIdentificacaoEquipamento = new Text(compositeEquipamento, SWT.BORDER);
		txtIdentificacaoEquipamento.setEnabled(false);
		txtIdentificacaoEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtIdentificacaoEquipamento, true, true);

		txtDescricaoEquipamento = new Text(compositeEquipamento, SWT.BORDER);
		txtDescricaoEquipamento.setEnabled(false);
		txtDescricaoEquipamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDescricaoEquipamento, true, true);

		final Button btnSelecionarEquipamento = new Button(compositeEquipamento, SWT.NONE);
		btnSelecionarEquipamento.setToolTipText("Selecione um equipamento");
		btnSelecionarEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Offers only the equipment linked to the quote's current client. A null result
				// means the user cancelled, and the existing equipment stays.
				Equipamento equipamento = DialogHelper
						.openEquipamentoVinculadoSelecionDialog(viewModel.getOrcamento().getCliente());

				if (equipamento == null)
					return;

				viewModel.getOrcamento().setEquipamento(equipamento);
				updateDataBind();
			}
		});
		btnSelecionarEquipamento.setImage(ImageCache.getImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarEquipamento, true, true);

		final Button btnRemoverEquipamento = new Button(compositeEquipamento, SWT.NONE);
		btnRemoverEquipamento.setToolTipText("Remover equipamento selecionado");
		btnRemoverEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the equipment link. The rebuilt bindings then refresh the two equipment
				// text fields from the quote.
				viewModel.getOrcamento().setEquipamento(null);
				updateDataBind();
			}
		});
		btnRemoverEquipamento.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		formToolkit.adapt(btnRemoverEquipamento, true, true);

		Button btnInfEquipamento = new Button(compositeEquipamento, SWT.NONE);
		btnInfEquipamento.setToolTipText("Informações do equipamento selecionado");
		btnInfEquipamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shows details only when an equipment is set. The dialog gets the existing object
				// and false as its second argument.
				Equipamento equipamento = viewModel.getOrcamento().getEquipamento();
				if (equipamento != null) {
					EquipamentoDialog equipamentoDialog = new EquipamentoDialog(equipamento, false);
					equipamentoDialog.open();
				}
			}
		});
		btnInfEquipamento.setImage(ImageCache.getImage("funcoes/about.png"));
		formToolkit.adapt(btnInfEquipamento, true, true);

		// Tab folder holding Produtos, Serviços, Histórico de negociações and Observação. It spans
		// four grid columns and two rows of the top composite.
		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 2));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		TabItem tbtmProdutos = new TabItem(tabFolder, SWT.NONE);

		tbtmProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png"));
		tbtmProdutos.setText("Produtos");

		Composite compositeProdutos = new Composite(tabFolder, SWT.NONE);
		tbtmProdutos.setControl(compositeProdutos);
		GridLayout gl_compositeProdutos = new GridLayout(1, false);
		gl_compositeProdutos.marginWidth = 0;
		gl_compositeProdutos.marginHeight = 0;
		gl_compositeProdutos.verticalSpacing = 0;
		compositeProdutos.setLayout(gl_compositeProdutos);

		Section sctnProdutos = formToolkit.createSection(compositeProdutos, Section.TITLE_BAR);
		sctnProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnProdutos);
		sctnProdutos.setText("Produtos");

		Composite compositeProdutosTable = formToolkit.createComposite(sctnProdutos, SWT.NONE);

		sctnProdutos.setClient(compositeProdutosTable);
		formToolkit.paintBordersFor(compositeProdutosTable);
		// Eight-column grid. The product table spans all eight columns and the footer with seller,
		// freight and payment spans all eight below it.
		GridLayout gl_compositeProdutosTable = new GridLayout(8, false);
		gl_compositeProdutosTable.marginHeight = 0;
		gl_compositeProdutosTable.verticalSpacing = 0;
		compositeProdutosTable.setLayout(gl_compositeProdutosTable);
		tvProdutos = new TableViewer(compositeProdutosTable, SWT.BORDER | SWT.FULL_SELECTION);

		Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setBackground(SWTResourceManager.getColor(32));
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		// DEL in the product table removes the selected item. It ignores other keys, an empty
		// selection and totalizer rows, and it logs any error instead of showing one.
		tableProdutos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				try {
					if (e.character != SWT.DEL)
						return;

					ItemOrcamento item = (ItemOrcamento) SelectionHelper.getObject(tvProdutos.getSelection());
					if (item == null)
						return;

					if (isTotalizador(tvProdutos.getSelection()))
						return;

					removerItemOrcamento(item);
				} catch (Exception ex) {
					log.error(ex);
				}
			}
		});

		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableProdutos);
		// Input is set later in initDataBinding to an observable list of produtosOrcamento.
		// ArrayContentProvider accepts it because it is a Collection, so changes appear only after
		// a refresh.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcCodigoProd = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnCdigoProd = tvcCodigoProd.getColumn();

		// Sort key for the code column: the product code as text for product rows, null for
		// totalizer rows, and an empty string for any other row without a product.
		new TableViewerColumnSorter(tvcCodigoProd) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return itemOrcamento.getProduto().getCodigoInterno().toString();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		// Totalizer rows show a blank code. Every other row is read as a product item, so
		// getProduto must be set for it.
		tvcCodigoProd.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;

				if (isTotalizador(itemOrcamento))
					return "";

				return itemOrcamento.getProduto().getCodigoInterno().toString();
			}
			
			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}

		});
		tblclmnCdigoProd.setWidth(40);
		tblclmnCdigoProd.setText("Cód.");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return itemOrcamento.getDescricaoProduto().toLowerCase();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				// A totalizer row shows its own description. An ordinary row shows the item's
				// description and falls back to the product's registered description when the
				// item's is empty.
				if(isTotalizador(element)) {
					return (element==null) ? "" : itemOrcamento.getDescricaoProduto();
				}
				
				if (StringUtils.isEmpty(itemOrcamento.getDescricaoProduto()))
					return itemOrcamento.getProduto().getDescricao();
				else
					return itemOrcamento.getDescricaoProduto();

			}
			
			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}

		});
		// Inline editing of the product description. doSetValue ignores null and unchanged values,
		// rejects an empty text, and rejects text over 120 characters: a 121-character text is
		// refused with a notification and the item keeps its old description.
		tvcDescricao.setEditingSupport(new CustomAbstractEditingSupport<ItemOrcamento>(tvProdutos) {

			@Override
			protected void doSetValue(ItemOrcamento element, Object value) {
				if (value == null || doGetValue(element).equals(value))
					return;
				if (value.toString().isEmpty()) {
					NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do produto não pode ser vazia.");
					return;
				}
				if (value.toString().length() > 120) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A descrição do produto não pode ser maior que 120 caracteres.");
					return;
				}

				element.setDescricaoProduto((String) value);
			}

			@Override
			protected Object doGetValue(ItemOrcamento element) {
				return (element.getDescricaoProduto() == null) ? "" : element.getDescricaoProduto();
			}

			@Override
			protected boolean canEdit(Object element) {

				// The cell is editable only when the logged user's role may change descriptions
				// and the row is not a totalizer.
				return (UsuarioHelper.getPapelUsuarioLogado().isPermissaoAlterarDescricaoPontoVenda() && !isTotalizador(element)) ? true
						: false;
			}
		});
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		// Narrower description column (160 against 250) when the two credit-price columns are
		// added later, so the table width stays close to the same.
		tblclmnDescrio.setWidth(isUtilizaPrecoAPrazo() ? 160 : 250);
		tblclmnDescrio.setText("Descrição");

		TableViewerColumn tvcUnidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		TableColumn tblclmnUnidade = tvcUnidade.getColumn();


		new TableViewerColumnSorter(tvcUnidade) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return itemOrcamento.getProduto().getUnidadeComercial();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};

		tvcUnidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;

				if (isTotalizador(element))
					return "";

				return (itemOrcamento.getProduto().getUnidadeComercial() != null)
						? itemOrcamento.getProduto().getUnidadeComercial()
						: "";
			}


			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		tblclmnUnidade.setWidth(40);
		tblclmnUnidade.setText("Unid.");

		TableViewerColumn tvcQuantidade = new TableViewerColumn(tvProdutos, SWT.NONE);
		// Quantity editing is delegated to EditarQuantidadeItemOrcamento. It receives the viewer,
		// this editor and the view model so it can call back into them.
		tvcQuantidade.setEditingSupport(new EditarQuantidadeItemOrcamento(tvProdutos, this, viewModel));

		new TableViewerColumnSorter(tvcQuantidade) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return formatterUnidades.format(itemOrcamento.getQuantidade());
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};

		// Blank for null and totalizer rows. Otherwise the quantity is shown through
		// formatterUnidades with the configured decimal places.
		tvcQuantidade.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;

				if (itemOrcamento == null || isTotalizador(element))
					return "";

				if(!isValidadoEstoqueMinimo && validarEstoqueMinimo(itemOrcamento, null))
					isValidadoEstoqueMinimo = true;

				return formatterUnidades.format(itemOrcamento.getQuantidade());
			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});

		TableColumn tblclmnQuantidade = tvcQuantidade.getColumn();
		tblclmnQuantidade.setWidth(50);
		tblclmnQuantidade.setText("Qtde");

		TableViewerColumn tvcValorUnitario = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorUnitario.setEditingSupport(new EditarValorItemOrcamento(tvProdutos, this, viewModel));

		new TableViewerColumnSorter(tvcValorUnitario) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return formatterValorUnitario.format(itemOrcamento.getValorItem());
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};

		// Unit cash price formatted with formatterValorUnitario, so it follows the unit-value
		// decimal preference instead of a fixed two places.
		tvcValorUnitario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				return formatterValorUnitario.format(itemOrcamento.getValorItem());
			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		TableColumn tbclmValorUnitario = tvcValorUnitario.getColumn();
		tbclmValorUnitario.setWidth(80);
		tbclmValorUnitario.setText(isUtilizaPrecoAPrazo() ? "Vl. à vista": "Valor unit.");

		TableViewerColumn tvcValorDesconto = new TableViewerColumn(tvProdutos, SWT.NONE);
		tvcValorDesconto.setEditingSupport(new EditarDescontoItemOrcamento(tvProdutos, this, viewModel));

		new TableViewerColumnSorter(tvcValorDesconto) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return itemOrcamento.getDesconto();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};

		// A totalizer row shows its aggregated discount, or blank when that is null. Ordinary rows
		// show the item's discount with FormatterHelper's currency formatter.
		tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				
				if(isTotalizador(element)) {
					TotalizadorItemOrcamento itemTotalizador = (TotalizadorItemOrcamento) element;
					BigDecimal valorDesconto = itemTotalizador.getDesconto();
					return (valorDesconto==null) ? "" : FormatterHelper.getCurrencyFormatter().format(valorDesconto);
				}else
					return FormatterHelper.getCurrencyFormatter().format(itemOrcamento.getDesconto());
					
			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		TableColumn tbclmValorDesconto = tvcValorDesconto.getColumn();
		tbclmValorDesconto.setWidth(67);
		tbclmValorDesconto.setText("Desconto");

		TableViewerColumn tvcValorTotal = new TableViewerColumn(tvProdutos, SWT.NONE);

		// Sorts by the net line total, valorItem × quantidade − desconto. For example, 2 × 10.00 −
		// 1.50 gives 18.50.
		new TableViewerColumnSorter(tvcValorTotal) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getProduto() != null)
					return itemOrcamento.getValorItem().multiply(itemOrcamento.getQuantidade())
							.subtract(itemOrcamento.getDesconto());
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		// A totalizer row shows its getValorTotalLiquido. An ordinary row computes the same net
		// figure as the sorter and formats it as currency.
		tvcValorTotal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				
				if(isTotalizador(element)) {
					TotalizadorItemOrcamento itemTotalizador = (TotalizadorItemOrcamento) element;
					BigDecimal valorTotalLiquido = itemTotalizador.getValorTotalLiquido();
					return (valorTotalLiquido==null) ? "" : FormatterHelper.getCurrencyFormatter().format(valorTotalLiquido);
				}else					
					return FormatterHelper.getCurrencyFormatter().format(itemOrcamento.getValorItem()
							.multiply(itemOrcamento.getQuantidade()).subtract(itemOrcamento.getDesconto()));

			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		TableColumn tblclmnVlrTotal = tvcValorTotal.getColumn();
		tblclmnVlrTotal.setWidth(87);
		tblclmnVlrTotal.setText(isUtilizaPrecoAPrazo() ? "Total à vista" : "Valor total");

		// Orders rows by posicaoItem through the base comparator. When either row has a null
		// position, the pair counts as equal and keeps its order.
		tvProdutos.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				if (((ItemOrcamento) e1).getPosicaoItem() == null || ((ItemOrcamento) e2).getPosicaoItem() == null)
					return 0;
				else
					return super.compare(viewer, ((ItemOrcamento) e1).getPosicaoItem(),
							((ItemOrcamento) e2).getPosicaoItem());
			}
		});

		// Context menu of the product table. The price-table items are added to it further down
		// only when the company uses per-product price tables.
		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);

		MenuItem mntmRemover = new MenuItem(menu, SWT.NONE);
		mntmRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					ItemOrcamento item = (ItemOrcamento) SelectionHelper.getObject(tvProdutos.getSelection());
					if (item == null)
						return;

					removerItemOrcamento(item);
				} catch (Exception ex) {
					log.error("Erro ao remover o item do orçamento", ex);
				}
			}
		});
		mntmRemover.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemover.setText("Remover");

		// Nine-column footer: VENDEDOR label, seller text, clear link, spacer, VALOR DE FRETE
		// label, freight field, payment label, payment combo and note link. The services tab
		// repeats the same layout.
		Composite composite_9 = new Composite(compositeProdutosTable, SWT.NONE);
		composite_9.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
		formToolkit.adapt(composite_9);
		formToolkit.paintBordersFor(composite_9);
		GridLayout gl_composite_9 = new GridLayout(9, false);
		gl_composite_9.marginHeight = 0;
		gl_composite_9.verticalSpacing = 0;
		composite_9.setLayout(gl_composite_9);
		composite_9.setBackground(SWTResourceManager.getColor(32));

		Label lblVendedor = new Label(composite_9, SWT.NONE);
		lblVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblVendedor, true, true);
		lblVendedor.setText("VENDEDOR");
		lblVendedor.setBackground(SWTResourceManager.getColor(32));

		txtVendedor = new Text(composite_9, SWT.NONE);
		GridData gd_txtVendedor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtVendedor.widthHint = 85;
		txtVendedor.setLayoutData(gd_txtVendedor);
		txtVendedor.setEnabled(false);
		formToolkit.adapt(txtVendedor, true, true);
		txtVendedor.setBackground(SWTResourceManager.getColor(32));

		ImageHyperlink btnLimparVendedor = formToolkit.createImageHyperlink(composite_9, SWT.TRANSPARENT);
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparVendedor.addHyperlinkListener(new IHyperlinkListener() {
			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {

				// The password dialog is asked for only when the company allows seller changes and
				// the quote is already saved. A new quote, or the preference off, clears the
				// seller directly. Only this footer's text is blanked here; the other tab's field
				// updates when the bindings are rebuilt.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()
						&& viewModel.getOrcamento().getId() != null) {

					SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.REMOVER_VENDEDOR);

					// O vendedor só é removido após a senha ser confirmada
					if (dialog.open() == Window.OK) {
						txtVendedor.setText("");
						viewModel.getOrcamento().setVendedor(null);
					}

				} else {
					txtVendedor.setText("");
					viewModel.getOrcamento().setVendedor(null);
				}
			}
		});
		btnLimparVendedor.setToolTipText("Remove o vendedor inserido.");
		formToolkit.adapt(btnLimparVendedor, true, true);

		new Label(composite_9, SWT.NONE);

		Label lblValorFrete = new Label(composite_9, SWT.NONE);
		lblValorFrete.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		lblValorFrete.setText("VALOR DE FRETE");
		formToolkit.adapt(lblValorFrete, true, true);
		lblValorFrete.setBackground(SWTResourceManager.getColor(32));

		txtValorFrete = new MoneyTextField(composite_9, SWT.NONE);
		GridData gd_txtValorFrete = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtValorFrete.widthHint = 50;
		txtValorFrete.setLayoutData(gd_txtValorFrete);
		// On focus loss, copies the freight text to the services-tab field so both tabs agree,
		// then recomputes totals. Both fields are bound to the same valorFrete property.
		txtValorFrete.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					txtValorFrete1.setText(txtValorFrete.getText());
					atualizarTotalizador();
				} catch (Exception ex) {
					log.error("Erro ao calcular o total da venda na label valor total do serviço: " + ex.getMessage());
				}
			}
		});
		formToolkit.adapt(txtValorFrete, true, true);
		txtValorFrete.setBackground(SWTResourceManager.getColor(32));

		Label lblFormaDePagamento = new Label(composite_9, SWT.NONE);
		lblFormaDePagamento.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_lblFormaDePagamento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFormaDePagamento.horizontalIndent = 7;
		lblFormaDePagamento.setLayoutData(gd_lblFormaDePagamento);
		formToolkit.adapt(lblFormaDePagamento, true, true);
		lblFormaDePagamento.setText("FORMA DE PAGAMENTO");
		lblFormaDePagamento.setBackground(SWTResourceManager.getColor(32));

		// Read-only combo, so only the three listed payment kinds can be chosen. Its selection is
		// bound to formaPagamento in initDataBinding.
		cvFormaPagamento = new ComboViewer(composite_9, SWT.READ_ONLY);
		cvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		cvFormaPagamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Integer val = (Integer) element;
				if (val == 0) {
					return "À vista";
				} else if (val == 1) {
					return "A prazo";
				}
				return "Outros";
			}
		});
		cvFormaPagamento.setInput(formasPagamento);
		comboFormaPagamento = cvFormaPagamento.getCombo();
		formToolkit.paintBordersFor(comboFormaPagamento);

		ImageHyperlink btnObservacaoPagamento = formToolkit.createImageHyperlink(composite_9, SWT.TRANSPARENT);
		btnObservacaoPagamento.setToolTipText("Informe a observação sobre o pagamento");
		formToolkit.adapt(btnObservacaoPagamento, true, true);
		btnObservacaoPagamento.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {

			}

			@Override
			public void linkEntered(HyperlinkEvent e) {

			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				// Same note dialog as the services tab. Both edit the single
				// descricaoFormaPagamento of the quote.
				ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getOrcamento().getDescricaoFormaPagamento(),
						"Observações referentes as formas de pagamento");
				if (dialog.open() == Window.OK)
					viewModel.getOrcamento().setDescricaoFormaPagamento(dialog.getObservacao());

			}
		});
		btnObservacaoPagamento.setImage(ImageCache.getImage("funcoes/comment16.png"));

		comboFormaPagamento.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Mirrors the chosen payment label into the services-tab combo when this one loses
				// focus.
				comboFormaPagamento1.setText(comboFormaPagamento.getText());
			}
		});
		formToolkit.paintBordersFor(compositeProdutos);

		// Services tab. Services are ItemOrcamento entries with a service set; they sit in the
		// same item list as products.
		tbtmServicos = new TabItem(tabFolder, SWT.NONE);

		tbtmServicos.setImage(ImageCache.getImage("ordemServico/orcamentoManutencao16.png"));
		tbtmServicos.setText("Serviços");

		Composite compositeServicoProduto = new Composite(tabFolder, SWT.NONE);

		tbtmServicos.setControl(compositeServicoProduto);
		formToolkit.paintBordersFor(compositeServicoProduto);
		// Four-column grid whose only child, the services section, spans all four columns.
		GridLayout gl_compositeServicoProduto = new GridLayout(4, false);
		gl_compositeServicoProduto.marginWidth = 0;
		gl_compositeServicoProduto.verticalSpacing = 0;
		gl_compositeServicoProduto.marginHeight = 0;
		compositeServicoProduto.setLayout(gl_compositeServicoProduto);

		Section sctnServicosCadastrados = formToolkit.createSection(compositeServicoProduto, Section.TITLE_BAR);
		sctnServicosCadastrados.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(sctnServicosCadastrados);
		sctnServicosCadastrados.setText("Serviços");
		sctnServicosCadastrados.clientVerticalSpacing = 0;

		Composite compositeServicos = formToolkit.createComposite(sctnServicosCadastrados, SWT.NONE);
		formToolkit.paintBordersFor(compositeServicos);
		sctnServicosCadastrados.setClient(compositeServicos);
		// Eight-column grid. The service table and its footer each span all eight columns.
		GridLayout gl_compositeServicos = new GridLayout(8, false);
		gl_compositeServicos.marginHeight = 0;
		gl_compositeServicos.verticalSpacing = 0;
		compositeServicos.setLayout(gl_compositeServicos);

		tvServicos = new TableViewer(compositeServicos, SWT.BORDER | SWT.FULL_SELECTION);

		tvServicos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableServicos = tvServicos.getTable();
		tableServicos.setBackground(SWTResourceManager.getColor(32));
		tableServicos.setHeaderVisible(true);
		tableServicos.setLinesVisible(true);
		tableServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 8, 1));
		formToolkit.paintBordersFor(tableServicos);
		// DEL removes the selected service, ignoring other keys, an empty selection and totalizer
		// rows, just as in the product table.
		tableServicos.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				try {
					if (e.character != SWT.DEL)
						return;

					ItemOrcamento item = (ItemOrcamento) SelectionHelper.getObject(tvServicos.getSelection());
					if (item == null)
						return;

					if (isTotalizador(tvServicos.getSelection()))
						return;

					removerItemOrcamento(item);
				} catch (Exception ex) {
					log.error(ex);
				}
			}
		});

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnCdigo = tvcCodigo.getColumn();

		// Sort key is the service code for service rows, null for totalizer rows and an empty
		// string otherwise.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getServico() != null)
					return itemOrcamento.getServico().getCodigoServico();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;

				if (isTotalizador(itemOrcamento))
					return "";

				// Every non-totalizer row here must carry a service, because its code is read
				// without a null check.
				return itemOrcamento.getServico().getCodigoServico().toString();

			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		tblclmnCdigo.setWidth(40);
		tblclmnCdigo.setText("Cód.");

		TableViewerColumn tvcDescricaoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoServico) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getServico() != null)
					return itemOrcamento.getDescricaoServico().toLowerCase();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		tvcDescricaoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				
				// A totalizer row shows its own description. Otherwise the item's text is used,
				// falling back to the service's registered description when the item's is empty.
				if(isTotalizador(element)) {
					return (element==null) ? "" : itemOrcamento.getDescricaoServico();
				}
				
				if (StringUtils.isEmpty(itemOrcamento.getDescricaoServico()))
					return itemOrcamento.getServico().getDescricao();
				else
					return itemOrcamento.getDescricaoServico();
			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		// Service descriptions allow up to 5000 characters, against 120 for products, and they are
		// refused when empty or unchanged.
		tvcDescricaoServico.setEditingSupport(new CustomAbstractEditingSupport<ItemOrcamento>(tvServicos) {

			@Override
			protected void doSetValue(ItemOrcamento element, Object value) {
				if (value == null || doGetValue(element).equals(value))
					return;
				if (value.toString().isEmpty()) {
					NotifierHelper.notifyErro("Ocorreu um erro", "A descrição do serviço não pode ser vazia.");
					return;
				}
				if (value.toString().length() > 5000) {
					NotifierHelper.notifyErro("Ocorreu um erro",
							"A descrição do serviço não pode ser maior que 5000 caracteres.");
					return;
				}

				element.setDescricaoServico((String) value);
			}

			@Override
			protected Object doGetValue(ItemOrcamento element) {
				return (element.getDescricaoServico() == null) ? "" : element.getDescricaoServico();
			}

			@Override
			protected boolean canEdit(Object element) {
				// Unlike the product description, editing here needs no role permission; only
				// totalizer rows are locked.
				return (isTotalizador(element)) ? false : true;
			}
		});
		TableColumn tblclmnDescrioServico = tvcDescricaoServico.getColumn();
		tblclmnDescrioServico.setWidth(isUtilizaPrecoAPrazo() ? 160 : 250);
		tblclmnDescrioServico.setText("Descrição");

		TableViewerColumn tvcQuantidadeServico = new TableViewerColumn(tvServicos, SWT.NONE);
		tvcQuantidadeServico.setEditingSupport(new EditarQuantidadeItemOrcamento(tvServicos, this, viewModel));

		new TableViewerColumnSorter(tvcQuantidadeServico) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getServico() != null)
					return itemOrcamento.getQuantidade();
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		tvcQuantidadeServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				if (itemOrcamento == null || isTotalizador(element))
					return "";
				// Quantity uses FormatterHelper's default decimal format, not the configured
				// quantity decimals used in the product table.
				return FormatterHelper.getDecimalFormat().format(itemOrcamento.getQuantidade());
			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		TableColumn tblclmnQuantidadeServico = tvcQuantidadeServico.getColumn();
		tblclmnQuantidadeServico.setWidth(50);
		tblclmnQuantidadeServico.setText("Qtde");

		TableViewerColumn tvcValor = new TableViewerColumn(tvServicos, SWT.NONE);
		TableColumn tblclmnValor = tvcValor.getColumn();
		tvcValor.setEditingSupport(new EditarValorItemOrcamento(tvServicos, this, viewModel));

		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				if (itemOrcamento.getServico() != null)
					return formatterValorUnitario.format(itemOrcamento.getValorItem());
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				// A totalizer row shows its aggregated unit value, or blank when that is null.
				// Ordinary rows show the item's unit value with the unit-value formatter.
				if(isTotalizador(element)) {
					TotalizadorItemOrcamento itemTotalizador = (TotalizadorItemOrcamento) element;
					BigDecimal valorItem = itemTotalizador.getValorItem();
					return (valorItem==null) ? "" : formatterValorUnitario.format(valorItem);
				}else
					return formatterValorUnitario.format(itemOrcamento.getValorItem());				
						
				}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor unit.");

		TableViewerColumn tvcValorDescontoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		tvcValorDescontoServico.setEditingSupport(new EditarDescontoItemOrcamento(tvServicos, this, viewModel));
		// Discount column of the service table. Editing goes through EditarDescontoItemOrcamento,
		// and display matches the product discount column.
		tvcValorDescontoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				if(isTotalizador(element)) {
					TotalizadorItemOrcamento itemTotalizador = (TotalizadorItemOrcamento) element;
					BigDecimal valorDesconto = itemTotalizador.getDesconto();
					return (valorDesconto==null) ? "" : FormatterHelper.getCurrencyFormatter().format(valorDesconto);
				}else		
					return FormatterHelper.getCurrencyFormatter().format(itemOrcamento.getDesconto());
			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		TableColumn tbclmValorDescontoServico = tvcValorDescontoServico.getColumn();
		tbclmValorDescontoServico.setWidth(68);
		tbclmValorDescontoServico.setText("Desconto");

		TableViewerColumn tvcValorTotalServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorTotalServico) {
			@Override
			protected Object getValue(Object o) {
				ItemOrcamento itemOrcamento = (ItemOrcamento) o;
				
				// Net service line total, valorItem × quantidade − desconto. For example, 3 hours
				// at 50.00 with a 10.00 discount gives 140.00.
				if (itemOrcamento.getServico() != null)
					return itemOrcamento.getValorItem().multiply(itemOrcamento.getQuantidade())
							.subtract(itemOrcamento.getDesconto());
				else
					return (isTotalizador(itemOrcamento)) ? null : "";
			}
		};
		tvcValorTotalServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				ItemOrcamento itemOrcamento = (ItemOrcamento) element;
				if(isTotalizador(element)) {
					TotalizadorItemOrcamento itemTotalizador = (TotalizadorItemOrcamento) element;
					BigDecimal valorTotalLiquido = itemTotalizador.getValorTotalLiquido();
					return (valorTotalLiquido==null) ? "" : FormatterHelper.getCurrencyFormatter().format(valorTotalLiquido);
				}else			
					return FormatterHelper.getCurrencyFormatter().format(itemOrcamento.getValorItem()
							.multiply(itemOrcamento.getQuantidade()).subtract(itemOrcamento.getDesconto()));

			}

			@Override
			public Font getFont(Object element) {
				return getFontItemOrcamento(element);
			}
		});
		TableColumn tblclmnVlrTotalServico = tvcValorTotalServico.getColumn();
		tblclmnVlrTotalServico.setWidth(87);
		tblclmnVlrTotalServico.setText("Valor total");

		Menu menuServico = new Menu(tvServicos.getTable());
		tvServicos.getTable().setMenu(menuServico);

		// Removes the selected service after confirmation. An error here is both logged and shown
		// in a dialog, unlike the product menu, which only logs it.
		MenuItem mntmRemoverServico = new MenuItem(menuServico, SWT.NONE);
		mntmRemoverServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				try {
					ItemOrcamento item = (ItemOrcamento) SelectionHelper.getObject(tvServicos.getSelection());
					if (item == null)
						return;

					removerItemOrcamento(item);
				} catch (Exception e1) {
					log.error("Ocorreu um erro ao remover o serviço da lista", e1);
					MessageHelper.openErrorStatus("Não foi possível remover o serviço selecionado devido a um erro interno", e1.getMessage());
				}
			}
		});
		mntmRemoverServico.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmRemoverServico.setText("Remover");

		// Temporary input of the raw service list. initDataBinding replaces it with an observable
		// list of servicosOrcamento.
		tvServicos.setInput(viewModel.getOrcamento().getServicosOrcamento());

		// Footer of the services tab. It repeats the products footer with its own widgets
		// (txtVendedor1, txtValorFrete1, cvFormaPagamento1) that are kept in step with the first
		// set.
		Composite composite_8 = new Composite(compositeServicos, SWT.NONE);
		composite_8.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 8, 1));
		formToolkit.adapt(composite_8);
		formToolkit.paintBordersFor(composite_8);
		GridLayout gl_composite_8 = new GridLayout(9, false);
		gl_composite_8.marginHeight = 0;
		gl_composite_8.verticalSpacing = 0;
		composite_8.setLayout(gl_composite_8);
		composite_8.setBackground(SWTResourceManager.getColor(32));

		Label lblVendedor_1 = new Label(composite_8, SWT.NONE);
		lblVendedor_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblVendedor_1, true, true);
		lblVendedor_1.setText("VENDEDOR");
		lblVendedor_1.setBackground(SWTResourceManager.getColor(32));

		txtVendedor1 = new Text(composite_8, SWT.NONE);
		GridData gd_txtVendedor1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtVendedor1.widthHint = 85;
		txtVendedor1.setLayoutData(gd_txtVendedor1);
		txtVendedor1.setEnabled(false);
		formToolkit.adapt(txtVendedor1, true, true);
		txtVendedor1.setBackground(SWTResourceManager.getColor(32));

		ImageHyperlink btnLimparVendedor1 = formToolkit.createImageHyperlink(composite_8, SWT.TRANSPARENT);
		btnLimparVendedor1.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparVendedor1.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.NORMAL));
		btnLimparVendedor1.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {
			}

			@Override
			public void linkEntered(HyperlinkEvent e) {
			}

			@Override
			public void linkActivated(HyperlinkEvent e) {

				// Same seller-removal rule as the products footer: a password is required only for
				// a saved quote when seller changes are enabled.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor()
						&& viewModel.getOrcamento().getId() != null) {

					SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(
							SolicitacaoSenhaDialog.TipoSolicitacao.REMOVER_VENDEDOR);

					// O vendedor só é removido após a senha ser confirmada
					if (dialog.open() == Window.OK) {
						txtVendedor1.setText("");
						viewModel.getOrcamento().setVendedor(null);
					}

				} else {
					txtVendedor1.setText("");
					viewModel.getOrcamento().setVendedor(null);
				}
			}
		});
		btnLimparVendedor1.setToolTipText("Remove o vendedor inserido.");
		formToolkit.adapt(btnLimparVendedor1, true, true);

		new Label(composite_8, SWT.NONE);

		Label lblValorDeFrete = new Label(composite_8, SWT.NONE);
		lblValorDeFrete.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		formToolkit.adapt(lblValorDeFrete, true, true);
		lblValorDeFrete.setText("VALOR DE FRETE");
		lblValorDeFrete.setBackground(SWTResourceManager.getColor(32));

		txtValorFrete1 = new MoneyTextField(composite_8, SWT.NONE);
		GridData gd_txtValorFrete1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtValorFrete1.widthHint = 50;
		txtValorFrete1.setLayoutData(gd_txtValorFrete1);
		// Copies this freight text back to the products-tab field, then recomputes totals, so
		// whichever field was edited last wins.
		txtValorFrete1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				try {
					txtValorFrete.setText(txtValorFrete1.getText());
					atualizarTotalizador();

				} catch (Exception ex) {
					log.error("Erro ao calcular o total da venda na label valor total do serviço: " + ex.getMessage());
				}
			}
		});
		formToolkit.adapt(txtValorFrete1, true, true);
		txtValorFrete1.setBackground(SWTResourceManager.getColor(32));

		Label lblFormaDePagamento_1 = new Label(composite_8, SWT.NONE);
		lblFormaDePagamento_1.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.BOLD));
		GridData gd_lblFormaDePagamento_1 = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_lblFormaDePagamento_1.horizontalIndent = 7;
		lblFormaDePagamento_1.setLayoutData(gd_lblFormaDePagamento_1);
		formToolkit.adapt(lblFormaDePagamento_1, true, true);
		lblFormaDePagamento_1.setText("FORMA DE PAGAMENTO");
		lblFormaDePagamento_1.setBackground(SWTResourceManager.getColor(32));

		cvFormaPagamento1 = new ComboViewer(composite_8, SWT.READ_ONLY);
		cvFormaPagamento1.setContentProvider(ArrayContentProvider.getInstance());
		cvFormaPagamento1.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				Integer val = (Integer) element;
				if (val == 0) {
					return "À vista";
				} else if (val == 1) {
					return "A prazo";
				}
				return "Outros";
			}
		});
		cvFormaPagamento1.setInput(formasPagamento);
		comboFormaPagamento1 = cvFormaPagamento1.getCombo();
		comboFormaPagamento1.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Mirrors the chosen payment label back into the products-tab combo.
				comboFormaPagamento.setText(comboFormaPagamento1.getText());
			}
		});
		formToolkit.paintBordersFor(comboFormaPagamento1);

		ImageHyperlink btnObservacaoPagamento1 = formToolkit.createImageHyperlink(composite_8, SWT.TRANSPARENT);
		btnObservacaoPagamento1.setToolTipText("Informe a observação sobre o pagamento");
		formToolkit.adapt(btnObservacaoPagamento1, true, true);
		btnObservacaoPagamento1.addHyperlinkListener(new IHyperlinkListener() {

			@Override
			public void linkExited(HyperlinkEvent e) {

			}

			@Override
			public void linkEntered(HyperlinkEvent e) {

			}

			@Override
			public void linkActivated(HyperlinkEvent e) {
				ObservacaoDialog dialog = new ObservacaoDialog(viewModel.getOrcamento().getDescricaoFormaPagamento(),
						"Observações referentes as formas de pagamento");
				if (dialog.open() == Window.OK)
					viewModel.getOrcamento().setDescricaoFormaPagamento(dialog.getObservacao());
			}
		});
		btnObservacaoPagamento1.setImage(ImageCache.getImage("funcoes/comment16.png"));
		// Button in the services section title bar. It opens the extra service description dialog
		// on the whole quote and recomputes the service values only when the dialog ends with OK.
		final Button btnDescricaoServicoAdicional = new Button(sctnServicosCadastrados, SWT.NONE);
		btnDescricaoServicoAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DescricaoServicoOrcamentoDialog dialog = new DescricaoServicoOrcamentoDialog(viewModel.getOrcamento());
				if (dialog.open() == Window.OK) {
					calcularValoresServico();
				}
			}
		});
		formToolkit.adapt(btnDescricaoServicoAdicional, true, true);
		sctnServicosCadastrados.setTextClient(btnDescricaoServicoAdicional);
		btnDescricaoServicoAdicional.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		btnDescricaoServicoAdicional.setText("Descrição");
		btnDescricaoServicoAdicional.setToolTipText("Adicionar uma descrição do serviço.");

		TabItem tbtmHistoricoNegociacao = new TabItem(tabFolder, SWT.NONE);

		tbtmHistoricoNegociacao.setImage(ResourceManager.getPluginImage("log/log16.png"));
		tbtmHistoricoNegociacao.setText("Histórico de negociações");

		Composite composite = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmHistoricoNegociacao.setControl(composite);

		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(1, false));
		Section sctnHistrico = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnHistrico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnHistrico);
		sctnHistrico.setText("Histórico");

		Composite compositeHistorico = formToolkit.createComposite(sctnHistrico, SWT.NONE);
		formToolkit.paintBordersFor(compositeHistorico);
		sctnHistrico.setClient(compositeHistorico);
		compositeHistorico.setLayout(new GridLayout(1, false));

		// Free multi-line text bound to historicoNegociacao with SWT.Modify, so each keystroke is
		// written to the quote.
		txtHistoricoNegociacao = new Text(compositeHistorico,
				SWT.BORDER | SWT.MULTI);
		txtHistoricoNegociacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(txtHistoricoNegociacao, true, true);

		TabItem tbtmObservao = new TabItem(tabFolder, SWT.NONE);

		tbtmObservao.setImage(ImageCache.getImage("funcoes/comment16.png"));
		tbtmObservao.setText("Observação");

		Composite compositeTabItemObs = new Composite(tabFolder, SWT.NONE);
		tbtmObservao.setControl(compositeTabItemObs);
		formToolkit.paintBordersFor(compositeTabItemObs);
		compositeTabItemObs.setLayout(new GridLayout(1, false));

		Section sctnObservao = formToolkit.createSection(compositeTabItemObs, Section.TITLE_BAR);
		sctnObservao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnObservao);
		sctnObservao.setText("Observação");

		Composite compositeObservacao = formToolkit.createComposite(sctnObservao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(1, false));

		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
		txtObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// This GridData, with a 100-pixel height hint, is the layout data the notes field keeps,
		// because it is set after the first one.
		GridData gridData = new GridData( SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint=100;
		txtObservacao.setLayoutData(gridData);
		formToolkit.adapt(txtObservacao, true, true);
		// Re-lays out the parent after each change so the wrapping text area can grow or shrink
		// with its content.
		txtObservacao.addListener(SWT.Modify, event -> {
			txtObservacao.getParent().layout(true, true);
		});

		// With credit pricing enabled, two extra columns are appended after Valor total, giving
		// Cód., Descrição, Unid., Qtde, Vl. à vista, Desconto, Total à vista, Vl. a prazo and
		// Total a prazo.
		if (isUtilizaPrecoAPrazo()) {
			TableViewerColumn tvcValorAPrazo = new TableViewerColumn(tvProdutos, SWT.NONE);
			new TableViewerColumnSorter(tvcValorAPrazo) {
				@Override
				protected Object getValue(Object o) {
					ItemOrcamento itemOrcamento = (ItemOrcamento) o;
					
					if (itemOrcamento.getProduto() != null)
						return formatterValorUnitario.format(itemOrcamento.getValorItemAPrazo());
					else
						return (isTotalizador(itemOrcamento)) ? null : "";
				}
			};
			tvcValorAPrazo.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					ItemOrcamento itemOrcamento = (ItemOrcamento) element;
					// A totalizer row shows its summed credit unit value, or blank when that is
					// null.
					if(isTotalizador(element)) {
						TotalizadorItemOrcamento itemOrcamentoTotalizador = (TotalizadorItemOrcamento) element;
						BigDecimal valorItemAPrazo = itemOrcamentoTotalizador.getValorItemAPrazo();
						return (valorItemAPrazo == null ) ? "" : formatterValorUnitario.format(valorItemAPrazo);
					}
					return formatterValorUnitario.format(itemOrcamento.getValorItemAPrazo());
				}

				@Override
				public Font getFont(Object element) {
					return getFontItemOrcamento(element);
				}
			});
			TableColumn tbclmValorAPrazo = tvcValorAPrazo.getColumn();
			tbclmValorAPrazo.setWidth(80);
			tbclmValorAPrazo.setText("Vl. a prazo");
		}

		if (isUtilizaPrecoAPrazo()) {
			TableViewerColumn tvcValorTotalAPrazo = new TableViewerColumn(tvProdutos, SWT.NONE);
			new TableViewerColumnSorter(tvcValorTotalAPrazo) {
				@Override
				protected Object getValue(Object o) {
					ItemOrcamento itemOrcamento = (ItemOrcamento) o;
					
					// Credit line total is valorItemAPrazo × quantidade − valorDescontoPrazo. The
					// label uses zero for a null credit discount, so 3 × 12.00 with no discount
					// shows 36.00.
					if (itemOrcamento.getProduto() != null)
						return itemOrcamento.getValorItemAPrazo().multiply(itemOrcamento.getQuantidade())
								.subtract(itemOrcamento.getValorDescontoPrazo());
					else
						return (isTotalizador(itemOrcamento)) ? null : "";
				}
			};
			tvcValorTotalAPrazo.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {

					ItemOrcamento itemOrcamento = (ItemOrcamento) element;
					if(isTotalizador(element)) {
						TotalizadorItemOrcamento itemOrcamentoTotalizador = (TotalizadorItemOrcamento) element;
						BigDecimal valorTotalAPrazoLiquido = itemOrcamentoTotalizador.getValorTotalAPrazoLiquido();
						return (valorTotalAPrazoLiquido == null) ? "" : FormatterHelper.getCurrencyFormatter().format(valorTotalAPrazoLiquido);
					}
					return FormatterHelper.getCurrencyFormatter().format(itemOrcamento.getValorItemAPrazo()
							.multiply(itemOrcamento.getQuantidade()).subtract(itemOrcamento.getValorDescontoPrazo()==null ? BigDecimal.ZERO : itemOrcamento.getValorDescontoPrazo()));

				}

				@Override
				public Font getFont(Object element) {
					return getFontItemOrcamento(element);
				}
			});
			TableColumn tblclmnVlrTotalAPrazo = tvcValorTotalAPrazo.getColumn();
			tblclmnVlrTotalAPrazo.setWidth(87);
			tblclmnVlrTotalAPrazo.setText("Total a prazo");

		}

		// Per-product price-table actions are added to the product context menu only when that
		// company preference is on.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
			MenuItem mntmAlterarTabPreco = new MenuItem(menu, SWT.NONE);
			mntmAlterarTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					final ItemOrcamento prod = (ItemOrcamento) selecao.getFirstElement();
					// Does nothing for products without any price table, so no empty chooser is
					// shown.
					if (prod == null || prod.getProduto().getProdutoTabelasPreco().isEmpty())
						return;

					TabelaPreco tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(serviceTabelaPreco.findAll(prod.getProduto()), false
						);
					// A cancelled chooser keeps the current price. The table is refreshed and the
					// totals recomputed either way.
					if (tabelaPrecoPadrao != null)
						prod.setValorItem(TabelaPrecoHelper.calcularValorProduto(prod.getProduto(), tabelaPrecoPadrao));

					atualizarDadosTabela();
				}
			});
			mntmAlterarTabPreco.setImage(ResourceManager.getPluginImage("produto/tabelaPreco16.png"));
			mntmAlterarTabPreco.setText("Alterar tabela de preço");

			MenuItem mntmRemoverTabPreco = new MenuItem(menu, SWT.NONE);
			mntmRemoverTabPreco.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					IStructuredSelection selecao = (IStructuredSelection) tvProdutos.getSelection();
					if (selecao.isEmpty()) {
						NotifierHelper.notifyWarn("Atenção!", "Selecione um produto!");
						return;
					}

					final ItemOrcamento prod = (ItemOrcamento) selecao.getFirstElement();
					if (prod == null)
						return;

					// Sets the item back to the product's commercial unit value, passed through
					// arredondarDuasCasas, and drops any table-derived price.
					prod.setValorItem(MoneyHelper.arredondarDuasCasas(prod.getProduto().getValorUnitarioComercial()));

					atualizarDadosTabela();
				}
			});
			mntmRemoverTabPreco.setImage(ImageEnum.ICONE_LIMPAR.getImage());
			mntmRemoverTabPreco.setText("Remover tabela de preço");
		}

		Section sctnCliente = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnCliente);
		sctnCliente.setText("Cliente");

		Composite compositeCliente = formToolkit.createComposite(sctnCliente, SWT.NONE);
		formToolkit.paintBordersFor(compositeCliente);
		sctnCliente.setClient(compositeCliente);
		// Six-column grid. Rows: Nome label with three spacers, CPF/CNPJ label and a spacer; name
		// text (span 3), notes button and CPF text (span 2); Contato label, spacer, Telefone
		// label, Whatsapp label (span 2) and a spacer; contact text (span 2), phone and mobile
		// (span 3).
		GridLayout gl_compositeCliente = new GridLayout(6, false);
		gl_compositeCliente.verticalSpacing = 0;
		compositeCliente.setLayout(gl_compositeCliente);

		Label lblNome = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);
		new Label(compositeCliente, SWT.NONE);

		Label lblCpf = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblCpf, true, true);
		lblCpf.setText("CPF/CNPJ");
		new Label(compositeCliente, SWT.NONE);

		txtNome = new Text(compositeCliente, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtNome, true, true);

		Button btnObservacoes = new Button(compositeCliente, SWT.NONE);
		btnObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Client notes can be shown only after a registered client is chosen; a typed name
				// alone is not enough.
				if (viewModel.getOrcamento().getCliente() == null)
					return;

				ObservacaoClienteDialog dialog = new ObservacaoClienteDialog(
						viewModel.getOrcamento().getCliente());
				dialog.open();
			}
		});
		btnObservacoes.setToolTipText("Observações do Cliente");

		btnObservacoes.setImage(ResourceManager.getPluginImage("funcoes/about.png"));
		formToolkit.adapt(btnObservacoes, true, true);

		txtCpf = new NumberTextField(compositeCliente, SWT.BORDER);
		txtCpf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		// Checks the document on focus loss using digits only. 11 digits are checked as CPF, 14 as
		// CNPJ, and any other count is reported as not a document. For example, "123.456.789-09"
		// becomes 11 digits and goes to the CPF check. An empty field is accepted, and the text is
		// never cleared or blocked, only reported.
		txtCpf.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!txtCpf.getText().isEmpty()) {
					String msg = "Informe um CPF/CNPJ válido ou deixe o campo em branco.";
					String cpfCnpjText = FormatterHelper.getNumbers(txtCpf.getText());
					if (cpfCnpjText.length() == 11) {

						if (!CpfValidator.isCPF(cpfCnpjText))
							NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido!\n" + msg);
					} else if (cpfCnpjText.length() == 14) {
						if (!new CnpjValidator().isValid(cpfCnpjText, null))
							NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido!\n" + msg);

					} else {
						NotifierHelper.notifyErro("Ocorreu um erro",
								"O número informado não corresponde a um CPF/CNPJ.\n" + msg);
					}
				}
			}
		});
		formToolkit.adapt(txtCpf, true, true);

		Label lblContato = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblContato, true, true);
		lblContato.setText("Contato");
		new Label(compositeCliente, SWT.NONE);

		Label lblTelefone = new Label(compositeCliente, SWT.NONE);
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		Label lblWhatsapp = new Label(compositeCliente, SWT.NONE);
		lblWhatsapp.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblWhatsapp, true, true);
		lblWhatsapp.setText("Whatsapp");
		new Label(compositeCliente, SWT.NONE);

		txtContato = new Text(compositeCliente, SWT.BORDER);
		txtContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtContato, true, true);

		// Formatted phone widget. Only its inner Text control is kept, and it is bound to
		// telefone; the mobile field below works the same way for celular.
		txtTelefone = new VelvonorFormattedFoneText(compositeCliente, SWT.BORDER)
				.getControl();
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);

		txtCelular = new VelvonorFormattedFoneText(compositeCliente, SWT.BORDER)
				.getControl();
		txtCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtCelular, true, true);

		Section sctnTotais = formToolkit.createSection(compositeTop, Section.TITLE_BAR);

		GridData gdSctnTotais = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdSctnTotais.minimumWidth = -1;
		sctnTotais.setLayoutData(gdSctnTotais);
		formToolkit.paintBordersFor(sctnTotais);
		sctnTotais.setText("Totalizador");

		Composite compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotais);
		sctnTotais.setClient(compositeTotais);
		// Two-column grid of label and value pairs: cash products with margin, an optional credit
		// row with its own margin, services with discounts, and finally the totals box.
		GridLayout gl_compositeTotais = new GridLayout(2, false);
		gl_compositeTotais.verticalSpacing = 2;
		compositeTotais.setLayout(gl_compositeTotais);

		Label lblTotalDosProdutos = new Label(compositeTotais, SWT.NONE);
		lblTotalDosProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalDosProdutos, true, true);
		lblTotalDosProdutos.setText(isUtilizaPrecoAPrazo() ? "Produtos (À Vista)" : "Valor dos Produtos");

		Label lblMargemLucro = new Label(compositeTotais, SWT.NONE);
		formToolkit.adapt(lblMargemLucro, true, true);
		lblMargemLucro.setText("Margem de lucro");

		Composite compositeProdutosAVista = new Composite(compositeTotais, SWT.BORDER);
		compositeProdutosAVista.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.NORMAL));
		compositeProdutosAVista.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(compositeProdutosAVista);
		formToolkit.paintBordersFor(compositeProdutosAVista);
		GridLayout gl_compositeProdutosAVista = new GridLayout(1, false);
		gl_compositeProdutosAVista.verticalSpacing = 0;
		gl_compositeProdutosAVista.horizontalSpacing = 0;
		gl_compositeProdutosAVista.marginHeight = 0;
		gl_compositeProdutosAVista.marginWidth = 10;
		compositeProdutosAVista.setLayout(gl_compositeProdutosAVista);

		// Read-only and disabled. Its text comes only from the valorProdutos binding.
		txtTotalizadorProdutos = new MoneyTextField(compositeProdutosAVista, SWT.RIGHT | SWT.READ_ONLY | SWT.WRAP);
		txtTotalizadorProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtTotalizadorProdutos.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		txtTotalizadorProdutos.setEditable(false);
		txtTotalizadorProdutos.setEnabled(false);
		formToolkit.adapt(txtTotalizadorProdutos, true, true);

		Composite composite_1 = new Composite(compositeTotais, SWT.BORDER);
		GridLayout gl_composite_1 = new GridLayout(1, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.horizontalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 10;
		composite_1.setLayout(gl_composite_1);
		composite_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);

		txtMargemLucro = new MoneyTextField(composite_1, SWT.READ_ONLY | SWT.WRAP);
		txtMargemLucro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		txtMargemLucro.setEditable(false);
		txtMargemLucro.setEnabled(false);
		formToolkit.adapt(txtMargemLucro, true, true);
		txtMargemLucro.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));

		if (isUtilizaPrecoAPrazo()) {
			Label lblTotalDosProdutosAPrazo = new Label(compositeTotais, SWT.NONE);
			lblTotalDosProdutosAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
			formToolkit.adapt(lblTotalDosProdutosAPrazo, true, true);
			lblTotalDosProdutosAPrazo.setText("Produtos (A Prazo)");

			Label lblMargemLucroAPrazo = new Label(compositeTotais, SWT.NONE);
			formToolkit.adapt(lblMargemLucroAPrazo, true, true);
			lblMargemLucroAPrazo.setText("Margem de lucro");

			Composite composite_2 = new Composite(compositeTotais, SWT.BORDER);
			composite_2.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			formToolkit.adapt(composite_2);
			formToolkit.paintBordersFor(composite_2);
			GridLayout gl_composite_2 = new GridLayout(1, false);
			gl_composite_2.marginHeight = 0;
			gl_composite_2.verticalSpacing = 0;
			gl_composite_2.marginWidth = 10;
			composite_2.setLayout(gl_composite_2);

			txtTotalizadorProdutosAPrazo = new MoneyTextField(composite_2, SWT.READ_ONLY | SWT.WRAP);
			txtTotalizadorProdutosAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			txtTotalizadorProdutosAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
			txtTotalizadorProdutosAPrazo.setEditable(false);
			txtTotalizadorProdutosAPrazo.setEnabled(false);
			formToolkit.adapt(txtTotalizadorProdutosAPrazo, true, true);

			Composite composite_3 = new Composite(compositeTotais, SWT.BORDER);

			GridLayout gl_composite_3 = new GridLayout(1, false);
			gl_composite_3.verticalSpacing = 0;
			gl_composite_3.marginHeight = 0;
			gl_composite_3.marginWidth = 10;
			composite_3.setLayout(gl_composite_3);
			composite_3.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			formToolkit.adapt(composite_3);
			formToolkit.paintBordersFor(composite_3);

			txtMargemLucroAPrazo = new MoneyTextField(composite_3, SWT.READ_ONLY | SWT.WRAP);
			txtMargemLucroAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			txtMargemLucroAPrazo.setEditable(false);
			txtMargemLucroAPrazo.setEnabled(false);
			formToolkit.adapt(txtMargemLucroAPrazo, true, true);
			txtMargemLucroAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		}
		
		Label lblTotalDoServio = new Label(compositeTotais, SWT.NONE);
		lblTotalDoServio.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalDoServio, true, true);
		lblTotalDoServio.setText("Valor dos serviços");

		Label lblTotalDoDesconto = new Label(compositeTotais, SWT.NONE);
		lblTotalDoDesconto.setText("Descontos");
		lblTotalDoDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.NORMAL));
		formToolkit.adapt(lblTotalDoDesconto, true, true);

		Composite composite_4 = new Composite(compositeTotais, SWT.BORDER);

		GridLayout gl_composite_4 = new GridLayout(1, false);
		gl_composite_4.marginHeight = 0;
		gl_composite_4.verticalSpacing = 0;
		gl_composite_4.marginWidth = 10;
		composite_4.setLayout(gl_composite_4);
		composite_4.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_4);
		formToolkit.paintBordersFor(composite_4);

		txtTotalizadorServico = new MoneyTextField(composite_4, SWT.READ_ONLY | SWT.WRAP, Integer.valueOf(2));
		txtTotalizadorServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		txtTotalizadorServico.setText("R$ 0,00");
		txtTotalizadorServico.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		txtTotalizadorServico.setEditable(false);
		txtTotalizadorServico.setEnabled(false);
		formToolkit.adapt(txtTotalizadorServico, true, true);

		Composite composite_5 = new Composite(compositeTotais, SWT.BORDER);

		GridLayout gl_composite_5 = new GridLayout(1, false);
		gl_composite_5.verticalSpacing = 0;
		gl_composite_5.marginHeight = 0;
		gl_composite_5.marginWidth = 10;
		composite_5.setLayout(gl_composite_5);
		composite_5.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.adapt(composite_5);
		formToolkit.paintBordersFor(composite_5);

		txtTotalizadorDesconto = new MoneyTextField(composite_5, SWT.READ_ONLY | SWT.WRAP);
		txtTotalizadorDesconto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		txtTotalizadorDesconto.setText("R$ 0,00");
		txtTotalizadorDesconto.setFont(SWTResourceManager.getFont("Segoe UI", 11, SWT.BOLD));
		txtTotalizadorDesconto.setEditable(false);
		txtTotalizadorDesconto.setEnabled(false);
		formToolkit.adapt(txtTotalizadorDesconto, true, true);

		Composite composite_6 = new Composite(compositeTotais, SWT.BORDER);
		GridLayout gl_composite_6 = new GridLayout(1, false);
		gl_composite_6.marginHeight = 0;
		gl_composite_6.verticalSpacing = 0;
		gl_composite_6.marginWidth = 10;
		composite_6.setLayout(gl_composite_6);
		composite_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.adapt(composite_6);
		formToolkit.paintBordersFor(composite_6);

		Label lblTotal = new Label(composite_6, SWT.NONE);
		lblTotal.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
		formToolkit.adapt(lblTotal, true, true);
		lblTotal.setText(isUtilizaPrecoAPrazo() ? "Total (À Vista)" : "Total");

		txtValorTotal = new MoneyTextField(composite_6, SWT.READ_ONLY | SWT.WRAP);
		txtValorTotal.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		txtValorTotal.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
		formToolkit.adapt(txtValorTotal, true, true);
		txtValorTotal.setEditable(false);
		txtValorTotal.setEnabled(false);
		
		// With credit pricing, the cash total box shrinks to one column and a second box for the
		// credit total takes the other. Two spacer labels then fill the row that follows.
		if (isUtilizaPrecoAPrazo()) {
			composite_6.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			Composite composite_7 = new Composite(compositeTotais, SWT.BORDER);
			composite_7.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));

			formToolkit.adapt(composite_7);
			formToolkit.paintBordersFor(composite_7);
			GridLayout gl_composite_7 = new GridLayout(1, false);
			gl_composite_7.verticalSpacing = 0;
			gl_composite_7.marginHeight = 0;
			gl_composite_7.marginWidth = 10;
			composite_7.setLayout(gl_composite_7);

			Label lblTotalAPrazo = new Label(composite_7, SWT.NONE);
			lblTotalAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
			formToolkit.adapt(lblTotalAPrazo, true, true);
			lblTotalAPrazo.setText("Total (A Prazo)");

			txtValorTotalAPrazo = new MoneyTextField(composite_7, SWT.READ_ONLY | SWT.WRAP);
			txtValorTotalAPrazo.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
			txtValorTotalAPrazo.setFont(SWTResourceManager.getFont("Segoe UI", 13, SWT.BOLD));
			formToolkit.adapt(txtValorTotalAPrazo, true, true);
			txtValorTotalAPrazo.setEditable(false);
			txtValorTotalAPrazo.setEnabled(false);
			new Label(compositeTotais, SWT.NONE);
			new Label(compositeTotais, SWT.NONE);
		}

		// Lays out the top composite so every section gets its size before the toolbar buttons are
		// added.
		compositeTop.layout(true);

		// Toolbar actions are added through addBotao. The F-key hints appear in the button labels.
		btnProdutos = addBotao("Produtos | F6", new Action() {

			@Override
			public void run() {
				abrirSelecaoProduto();
			}
		}, "assets/produto/produto32.png", true);

		btnServicos = addBotao("Serviços | F5", new Action() {

			@Override
			public void run() {
				abrirSelecaoServico();
			}
		}, "assets/servico/servico32.png", true);

		addBotao("Cliente | F8", new Action() {

			@Override
			public void run() {
				// When the company uses price tables, the current table is dropped before a client
				// is chosen, so abrirSelecaoCliente can apply that client's table without a
				// conflict check.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					viewModel.removerTabelaPreco();
					atualizarDadosTabela();
				}

				abrirSelecaoCliente();
			}
		}, "assets/fornecedor/fornecedor32.png", true);

		addBotao("Vendedor | F9", new Action() {

			@Override
			public void run() {
				// The selection dialog gets true only for a saved quote with seller changes
				// enabled; a new quote always gets false.
				Funcionario vendedor = DialogHelper
						.openSelectionTrocaVendedor((viewModel.getOrcamento().getId() == null) ? false
								: PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());

				if (vendedor != null)
					atualizarVendedor(vendedor);
			}
		}, "assets/funcionario/funcionario32.png", true);

		btnDesconto = addBotao("Desconto | F2", new Action() {

			@Override
			public void run() {
				abrirDialogDesconto();
			}
		}, "assets/produto/procomao32.png", true);

		btnRemoverDesconto = addBotao("Remover Descontos", new Action() {
			@Override
			public void run() {
				try {
					// Clears discounts on the quote's full item list, then refreshes both tables
					// and recomputes totals. Errors are only logged.
					ProdutoHelper.removerTodosDescontos(viewModel.getOrcamento().getProdutos());
					tvProdutos.refresh();
					tvServicos.refresh();
					atualizarTotalizador();
				} catch (Exception e) {
					log.error(e);
				}
			}
		}, "assets/funcoes/clear32.png", true);

		if (viewModel.getOrcamento().getValorTotal() != BigDecimal.ZERO
				&& viewModel.getOrcamento().getValorTotal() != null)
			txtValorTotal.setText(NumberFormat.getCurrencyInstance().format(viewModel.getOrcamento().getValorTotal()));

		// Later arithmetic subtracts and compares these discounts, for example in
		// abrirDialogDesconto, so null is replaced by zero before any of that runs.
		if (viewModel.getOrcamento().getValorDescontoServico() == null)
			viewModel.getOrcamento().setValorDescontoServico(BigDecimal.ZERO);

		if (viewModel.getOrcamento().getValorDescontoProdutos() == null)
			viewModel.getOrcamento().setValorDescontoProdutos(BigDecimal.ZERO);

		// A saved quote gets its situation colour from its status. A new quote keeps the dark
		// green set when the field was created.
		if (viewModel.getOrcamento().getId() != null) {
			if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.CANCELADO))
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_RED));
			if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.FECHADO))
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLUE));
			if (viewModel.getOrcamento().getStatusOrcamento().equals(Status.ABERTO))
				txtSituacao.setForeground(SWTResourceManager.getColor(SWT.COLOR_DARK_GREEN));

			atualizarTotalizador();
		}

		// A new quote whose number field is still empty gets the next number from the view model.
		if (txtNumORcamento.getText().isEmpty())
			txtNumORcamento.setText(viewModel.getNextNumero() + "");

		Calendar dtValidade = Calendar.getInstance();
		if (pref.getDiasVencimentoOrcamento() != null)
			dtValidade.add(Calendar.DATE, pref.getDiasVencimentoOrcamento());
		
		viewModel.getOrcamento().setValidade(dataCombo);

		// The first binding pass pushes quote values into the widgets. atualizarTotalizador and
		// updateDataBind then recompute totals and rebuild the bindings so the totals show current
		// figures.
		bindingContext = initDataBinding();
		atualizarTotalizador();


		updateDataBind();
	}


	/**
	 * Removes an item after a Yes answer. When the item belongs to a kit, a second confirmation
	 * removes every item of the same kit. Afterwards discounts, totals, both tables and the
	 * bindings are all refreshed.
	 */
	protected void removerItemOrcamento(ItemOrcamento item) {
		// The dialog result YES_ID is treated as the affirmative answer. Any other value cancels
		// without touching the list.
		if (MessageHelper.openQuestionYesNo("Deseja remover o item selecionado?") != IDialogConstants.YES_ID)
			return;
		if (item.getKitProduto() != null) {
			if (MessageHelper.openQuestionYesNo(
					"Ao remover o item selecionado, todo o kit de produtos será removido.\nDeseja continuar?") != IDialogConstants.YES_ID)
				return;
			// Iterates over a copy so items can be removed from the live list without breaking the
			// loop. Items are matched by equal kit product.
			for (ItemOrcamento itemOrcamento : Lists.newArrayList(item.getOrcamento().getProdutos())) {
				if (itemOrcamento.getKitProduto() != null
						&& item.getKitProduto().equals(itemOrcamento.getKitProduto()))
					this.viewModel.getOrcamento().getProdutos().remove(itemOrcamento);
			}
		} else {
			// Products and services share this list, so the same call removes either kind.
			this.viewModel.getOrcamento().getProdutos().remove(item);
		}
		// The removed item and the remaining list go to ProdutoHelper.atualizarDescontos before
		// totals are recomputed.
		ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());
		atualizarTotalizador();
		this.tvProdutos.refresh();
		this.tvServicos.refresh();
		updateDataBind();
	}

	private void criarCamposTabelaPreco() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
			return;
		}
	}

	/**
	 * Recomputes totals and rebuilds the bindings, logging any failure. The product table is
	 * refreshed in every case so new prices appear even after an error.
	 */
	private void atualizarDadosTabela() {
		try {
			atualizarTotalizador();
			initDataBinding();
		} catch (Exception e1) {
			this.log.error(e1);
		}
		this.tvProdutos.refresh();
	}

	/**
	 * Applies a price table. Confirmation is asked only when products already exist. The password
	 * dialog opens only when the preference requires it: with that flag off, the condition is true
	 * by short-circuit and the dialog is never opened. A null table changes nothing but the
	 * bindings.
	 */
	private void selecionarTabelaPreco(TabelaPreco tabela) {
		if (!this.viewModel.getOrcamento().getProdutos().isEmpty() && !MessageHelper.openConfirm(
				"Os valores dos produtos podem sofrer alterações. Deseja realmente alterar a tabela de preço?"))
			return;
		SolicitacaoSenhaDialog cid = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.TABELA_PRECO);
		if ((!(PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaTabelaPreco()))
				|| (cid.open() == Window.OK)) {
			if (tabela != null) {
				this.viewModel.setarTabelaPreco(tabela);
				atualizarDadosTabela();
			}
			initDataBinding();
		}
	}

	/**
	 * A client with its own price tables is offered only those. Otherwise every table of the
	 * logged company is listed. Cancelling the dialog returns null and stops here.
	 */
	public void selecionarTabelaPreco() {
		TabelaPreco selecionado;
		if ((this.viewModel.getOrcamento().getCliente() != null)
				&& (!(this.viewModel.getOrcamento().getCliente().getCliforTabelasPreco().isEmpty())))
			selecionado = DialogHelper.openClienteFornecedorTabelasPrecoSelectionDialogList(
					this.viewModel.getOrcamento().getCliente().getCliforTabelasPreco());
		else {
			selecionado = DialogHelper.openTabelasPrecoSelectionDialogList(
					this.serviceTabelaPreco.findAll(EmpresaHelper.getEmpresaLogada()), true);
		}

		if (selecionado != null)
			selecionarTabelaPreco(selecionado);
	}

	/**
	 * Order matters: the view model recomputes totals first, the margin then reads those
	 * recomputed item totals, and the binding is rebuilt last so the widgets show the new values.
	 */
	public void atualizarTotalizador() {
		this.viewModel.atualizarTotalizadores();
		calcularMargemLucro();
		updateDataBind();
	}

	/**
	 * Copies contact data from the chosen client into the quote's own fields. The name is the nome
	 * fantasia for a natural person and the razão social for a company; any other type leaves it
	 * unchanged. The client must not be null.
	 */
	public void atualizarCliente() {
		ClienteFornecedor cli = this.viewModel.getOrcamento().getCliente();

		// Callers set the client first, since this line reads its person type without a null
		// check.
		if (cli.getTipoPessoa().equals(TipoPessoaDocumentoFiscalEnum.PESSOA_FISICA))
			this.viewModel.getOrcamento().setNome(cli.getNomeFantasia());
		else if (cli.getTipoPessoa().equals(TipoPessoaDocumentoFiscalEnum.PESSOA_JURIDICA)) {
			this.viewModel.getOrcamento().setNome(cli.getRazaoSocial());
		}

		this.viewModel.getOrcamento().setCpf(cli.getCpfCnpj());
		this.viewModel.getOrcamento().setTelefone(cli.getTelefone());
		this.viewModel.getOrcamento().setCelular(cli.getCelular());
		this.viewModel.getOrcamento().setContato(cli.getNomeContato());
		// The client's employee becomes the seller only when one is linked and active.
		if ((cli.getFuncionario() != null) && (cli.getFuncionario().getAtivo()))
			atualizarVendedor(cli.getFuncionario());
		updateDataBind();
	}

	/**
	 * Sets the seller on the quote and writes its code and name into both footer fields. The
	 * seller must not be null.
	 */
	public void atualizarVendedor(Funcionario vendedor) {
		this.viewModel.getOrcamento().setVendedor(vendedor);
		this.txtVendedor1.setText(vendedor.getCodigoNome());
		this.txtVendedor.setText(vendedor.getCodigoNome());
	}

	/**
	 * Closes the gap left by a removed item. Every position greater than the removed one moves
	 * down by one, so positions 1, 2, 3, 4 with 2 removed become 1, 2, 3. Every item must have a
	 * position.
	 */
	public void recalcularPosicaoItens(Integer posicao) {
		for (ItemOrcamento io : this.viewModel.getOrcamento().getProdutos())
			if (io.getPosicaoItem().intValue() > posicao.intValue())
				io.setPosicaoItem(Integer.valueOf(io.getPosicaoItem().intValue() - 1));
	}

	/**
	 * Adds a product. A kit is expanded into one item per kit component and added with no further
	 * dialog. A single product goes through AdicionarItemOrcamentoDialog and a series of checks,
	 * gets its credit and price-table values, and is then added and totalled.
	 */
	public void abrirSelecaoProduto() {
		Produto produtoSelecionado = DialogHelper.openProdutoSelectionDialog(true);
		this.isValidadoEstoqueMinimo = false;
		boolean isJaNotificado = false;
		if (produtoSelecionado != null) {
			// A single product triggers the "already quoted" notice here. For a kit, the notice is
			// sent once inside the loop using the kit's own product.
			if ((!(produtoSelecionado.isKitProduto()))
					&& (EmpresaHelper.getParametroOrcamento().isNotificarProdutoOrcadoAnteriormente())) {
				notificarProdutoOrcamentoAnterior(produtoSelecionado);
				isJaNotificado = true;
			}

			if (produtoSelecionado.isKitProduto()) {
				for (ItemKitProduto item : produtoSelecionado.getKitProduto().getItemKit()) {
					ItemOrcamento itemOrcamento = new ItemOrcamento();
					if ((!(isJaNotificado))
							&& (EmpresaHelper.getParametroOrcamento().isNotificarProdutoOrcadoAnteriormente())) {
						notificarProdutoOrcamentoAnterior(produtoSelecionado.getKitProduto().getProduto());
						isJaNotificado = true;
					}
					// Each kit component keeps the price and discount set in the kit. Its credit
					// price falls back to the kit price when the product has none, and its
					// description is prefixed with "Kit[code] ".
					itemOrcamento.setValorItem(item.getValorProduto());
					itemOrcamento.setOrcamento(this.viewModel.getOrcamento());
					itemOrcamento.setKitProduto(produtoSelecionado);
					itemOrcamento.setValorItemAPrazo((item.getProduto().getValorAPrazo() == null)
							? item.getValorProduto()
							: item.getProduto().getValorAPrazo());
					itemOrcamento
							.setDescricaoProduto(
									"Kit[" + item.getKitProduto().getCodigoInterno() + "] " + item.getDescricao());
					itemOrcamento.setProduto(item.getProduto());
					itemOrcamento.setQuantidade(item.getQuantidade());
					itemOrcamento.setDesconto(item.getDesconto());
					this.viewModel.getOrcamento().getProdutos().add(itemOrcamento);
					// Positions are renumbered after each component is added so the row order
					// stays consistent.
					this.viewModel.arrumarPosicaoProduto();
					BigDecimal valorDesconto = itemOrcamento.getDesconto();
					ProdutoHelper.atualizarDescontos(itemOrcamento, this.viewModel.getOrcamento().getProdutos());
					// restores the item's own discount when the recalculation cleared it
					if ((valorDesconto.compareTo(BigDecimal.ZERO) > 0)
							&& (itemOrcamento.getDesconto().compareTo(BigDecimal.ZERO) == 0))
						itemOrcamento.setDesconto(valorDesconto);
					// A second discount pass runs on the final discount. Any failure only beeps
					// and logs, so the remaining kit components are still added.
					try {
						ProdutoHelper.atualizarDescontos(itemOrcamento, this.viewModel.getOrcamento().getProdutos());
						atualizarTotalizador();
						updateDataBind();
					} catch (Exception e1) {
						ProdutoHelper.beepMensagem();
						this.log.error("Ocorreu um erro ao calcular os valores dos produtos", e1);
					}
				}

				this.tvProdutos.refresh();
				updateDataBind();
				return;
			}
			AdicionarItemOrcamentoDialog dialog = new AdicionarItemOrcamentoDialog(produtoSelecionado);
			if (dialog.open() == Window.OK) {
				ItemOrcamento item = dialog.getItemOrcamento();

				// An unauthorised discount or a price below the minimum drops the item silently.
				// Nothing has been added to the quote yet at that point.
				if (!(VendasHelper.isDescontoAutorizado(item.getDesconto(), this.viewModel.getOrcamento())))
					return;
				if (!(this.viewModel.validarValorAbaixoMinimoItemOrcamento(item)))
					return;
				if (!(this.isValidadoEstoqueTotalOrcamento)) {
					this.viewModel.verificarEstoqueProdutosOrcamento(
							new ArrayList<ItemOrcamento>(Arrays.asList(new ItemOrcamento[] { item })));
				}
				item.setOrcamento(this.viewModel.getOrcamento());
				// Credit price is the product's valorAPrazo only when it is above zero. Otherwise
				// it is the commercial unit value, so a stored 0.00 behaves like no credit price
				// at all.
				if ((item.getProduto().getValorAPrazo() != null)
						&& (item.getProduto().getValorAPrazo().compareTo(BigDecimal.ZERO) > 0))
					item.setValorItemAPrazo(item.getProduto().getValorAPrazo());
				else {
					item.setValorItemAPrazo(item.getProduto().getValorUnitarioComercial());
				}
				// The company-wide price table takes precedence. The product's default table, or
				// one picked from its list, is used only when the company-wide option is off.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
					TabelaPreco tabelaPreco = this.viewModel.getOrcamento().getTabelaPreco();
					if (tabelaPreco != null)
						item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPreco));
				} else if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPrecoProduto()) {
					TabelaPreco tabelaPrecoPadrao = this.serviceTabelaPreco.getTabelaPrecoPadrao(item.getProduto());
					if ((tabelaPrecoPadrao == null) && (!(item.getProduto().getProdutoTabelasPreco().isEmpty())))
						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
								this.serviceTabelaPreco.findAll(item.getProduto()), false);
					if (tabelaPrecoPadrao != null) {
						item.setValorItem(TabelaPrecoHelper.calcularValorProduto(item.getProduto(), tabelaPrecoPadrao));
					}
				}

				// Copies health-registry and batch data from the product before the item enters
				// the list.
				setarDadosAnvisaDoProdutoParaItemOrcamento(produtoSelecionado, item);
				this.viewModel.getOrcamento().getProdutos().add(item);
				this.viewModel.arrumarPosicaoProduto();
				this.tvProdutos.refresh();
				// Same discount handling as for kit components: keep the entered discount,
				// recalculate, restore it if the recalculation cleared it, then recalculate again
				// and total.
				BigDecimal valorDesconto = item.getDesconto();
				ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());
				if ((valorDesconto.compareTo(BigDecimal.ZERO) > 0)
						&& (item.getDesconto().compareTo(BigDecimal.ZERO) == 0))
					item.setDesconto(valorDesconto);
				try {
					ProdutoHelper.atualizarDescontos(item, this.viewModel.getOrcamento().getProdutos());
					atualizarTotalizador();
					updateDataBind();
				} catch (Exception e1) {
					this.log.error("Ocorreu um erro ao calcular os valores dos produtos", e1);
				}
			}
		}
	}

	/**
	 * Scans every quote returned by the service. A quote is counted once when it contains the
	 * product directly or through the same kit, and the highest quote number seen is kept. For
	 * example, the product in quotes 5, 12 and 12 gives "2 orçamentos" and last number 12. No
	 * notice is shown when none match.
	 */
	private void notificarProdutoOrcamentoAnterior(Produto produtoSelecionado) {
		int ultimoOrcamento = 0;
		OrcamentoService service = new OrcamentoService();
		List<Orcamento> listaOrcContemProd = new ArrayList<Orcamento>();
		List<Orcamento> orcamentosPeriodo = service.findAll();
		for (Orcamento orcamento : orcamentosPeriodo) {
			for (ItemOrcamento item : orcamento.getProdutos()) {
				if ((item.getKitProduto() != null)
						&& (item.getKitProduto().getKitProduto().equals(produtoSelecionado.getKitProduto()))) {
					if (ultimoOrcamento < item.getOrcamento().getNumeroOrcamento().intValue()) {
						ultimoOrcamento = item.getOrcamento().getNumeroOrcamento().intValue();
					}
					if (!listaOrcContemProd.contains(item.getOrcamento())) {
						listaOrcContemProd.add(item.getOrcamento());
					}
				}
				if ((produtoSelecionado != null) && (item.getProduto() != null)
						&& (item.getProduto().equals(produtoSelecionado))) {
					if (ultimoOrcamento < item.getOrcamento().getNumeroOrcamento().intValue()) {
						ultimoOrcamento = item.getOrcamento().getNumeroOrcamento().intValue();
					}
					if (!listaOrcContemProd.contains(item.getOrcamento())) {
						listaOrcContemProd.add(item.getOrcamento());
					}
				}
			}
		}
		if (!listaOrcContemProd.isEmpty()) {
			NotifierHelper.notifyInfo("Atenção",
					"Produto já cotado em " + listaOrcContemProd.size() + " orçamentos. \nUltimo orçamento: Nº "
							+ ultimoOrcamento);
		}
	}

	/**
	 * A dialog opened with no product creates a service item. After the discount check, it joins
	 * the same item list as products and gets a service position.
	 */
	public void abrirSelecaoServico() {
		AdicionarItemOrcamentoDialog dialog = new AdicionarItemOrcamentoDialog(null);
		if (dialog.open() == Window.OK) {
			ItemOrcamento item = dialog.getItemOrcamento();

			if (!(VendasHelper.isDescontoAutorizado(item.getDesconto(), this.viewModel.getOrcamento())))
				return;
			item.setOrcamento(this.viewModel.getOrcamento());
			this.viewModel.getOrcamento().getProdutos().add(item);
			this.viewModel.arrumarPosicaoServico();
			this.tvServicos.refresh();
			atualizarTotalizador();
		}
	}

	public boolean isFechado() {
		return this.viewModel.getOrcamento().getIsFechado();
	}

	/**
	 * True only for the summary rows of type TotalizadorItemOrcamento; a null element gives false.
	 */
	private boolean isTotalizador(Object element) {
		return ((element instanceof TotalizadorItemOrcamento));
	}

	/**
	 * Totalizer rows use a bold version of the service table's font and other rows use that font
	 * unchanged. Both tables draw with it. Returning null, while that table or its font is
	 * missing, leaves the viewer's default font.
	 */
	private Font getFontItemOrcamento(Object element) {
		if ((isTotalizador(element)) && (this.tvServicos != null) && (this.tvServicos.getControl() != null)
				&& (this.tvServicos.getControl().getFont() != null)) {
			return SWTResourceManager.getBoldFont(this.tvServicos.getControl().getFont());
		}
		if ((this.tvServicos != null) && (this.tvServicos.getControl() != null)
				&& (this.tvServicos.getControl().getFont() != null)) {
			return this.tvServicos.getControl().getFont();
		}
		return null;
	}

	/**
	 * A new quote (no id) gets the next number and is used as passed in. A saved quote is reloaded
	 * by id through the view model, and its items are refreshed. The delete button is relabelled
	 * as cancel, and setSite and setInput complete the Eclipse editor contract.
	 */
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		OrcamentoEditorInput oei = (OrcamentoEditorInput) input;
		Orcamento orcamento = oei.getOrcamento();
		if (orcamento.getId() == null) {
			orcamento.setNumeroOrcamento(this.viewModel.getNextNumero());
			this.viewModel.setOrcamento(orcamento);
		} else {
			this.viewModel.setOrcamento(this.viewModel.find(orcamento.getId()));
			this.viewModel.refreshItensOrcamento();
		}
		setTextoExcluir("Cancelar | F11");
		setSite(site);
		setInput(input);
	}

	@Override
	protected void setAsyncFocus() {
		// Focuses the name field only while it exists and is not disposed.
		if ((this.txtNome != null) && (!(this.txtNome.isDisposed())))
			this.txtNome.setFocus();
	}

	/**
	 * Picks a client and applies everything that follows from it: price table, seller, delivery
	 * address, equipment and finally the copied contact fields.
	 */
	public void abrirSelecaoCliente() {
		ClienteFornecedor cli = DialogHelper.openClienteSelectionDialogOptimizedValidaCarteiraCliente();
		if (cli != null) {
			this.viewModel.getOrcamento().setCliente(cli);
			if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarTabelaPreco()) {
				TabelaPreco tabelaPrecoPadrao = this.serviceTabelaPreco.getTabelaPrecoPadrao(cli);
				// The table switch happens when the client has an active table and either the
				// quote has none, or the quote's table differs from the client default and the
				// user confirms. The second branch runs only when the first fails on a non-null
				// quote table, so its equals call never gets null.
				if (((!(cli.getCliforTabelasPreco().isEmpty())) && (cli.temTabelaPrecoAtiva())
						&& (this.viewModel.getOrcamento().getTabelaPreco() == null)) || ((!(cli.getCliforTabelasPreco()
								.isEmpty())) && (cli.temTabelaPrecoAtiva())
								&& (!(this.viewModel.getOrcamento().getTabelaPreco().equals(tabelaPrecoPadrao)))
								&& (MessageHelper.openConfirm(
										"A tabela de preço do cliente " + cli.getRazaoSocial()
												+ " difere da tabela selecionada, os valores dos produtos podem sofrer alterações. Deseja alterar?")))) {
					// A client without a default table lets the user pick from all its tables.
					// Cancelling there leaves the current table.
					if (tabelaPrecoPadrao == null)
						tabelaPrecoPadrao = DialogHelper.openTabelasPrecoSelectionDialogList(
								this.serviceTabelaPreco.findAllSemUsuario(cli), false);
					if (tabelaPrecoPadrao != null) {
						selecionarTabelaPreco(tabelaPrecoPadrao);
					}
				}
			}

			if ((cli.getFuncionario() != null) && (cli.getFuncionario().getAtivo())) {
				this.viewModel.getOrcamento().setVendedor(cli.getFuncionario());
			}

			if ((this.viewModel.getOrcamento() != null)
					&& (this.viewModel.getOrcamento().getEnderecoCliente() != null)) {
				// Any address from a previous client is dropped first, so a missing or cancelled
				// choice below leaves no address.
				this.viewModel.getOrcamento().setEnderecoCliente(null);
			}

			if ((PreferenciaHelper.getPreferenciaEmpresaLogada().isPermitirSelecaoEnderecoAdicional())
					&& (cli.temVariosEnderecos())) {
				List<Endereco> enderecos = ClienteFornecedorHelper.getEnderecosDistincts(cli.getAllEnderecos());
				Endereco endereco = DialogHelper.openEnderecoSelectionDialogList(enderecos);
				// Only an address with an id is stored. Cancelling, or an unsaved address, leaves
				// the quote without one.
				if ((endereco != null) && (endereco.getId() != null))
					this.viewModel.getOrcamento().setEnderecoCliente(endereco);
				else {
					this.viewModel.getOrcamento().setEnderecoCliente(null);
				}
			}

			List<Equipamento> equipamentosCliente = new EquipamentoService().findByCliente(cli);
			if ((equipamentosCliente != null) && (!(equipamentosCliente.isEmpty()))) {
				// One linked equipment is set without asking. Several open a chooser, and none
				// leaves the equipment unchanged.
				if (equipamentosCliente.size() == 1)
					this.viewModel.getOrcamento().setEquipamento(equipamentosCliente.get(0));
				else {
					Equipamento equipamento = DialogHelper.openEquipamentoVinculadoSelecionDialog(cli);
					if (equipamento != null) {
						this.viewModel.getOrcamento().setEquipamento(equipamento);
					}
				}
			}
			atualizarCliente();
		}
	}
	
	/**
	 * A saved quote defers to the view model. A new quote counts as dirty only once it has a
	 * product or service, so a new quote holding only a typed name closes without a save prompt.
	 */
	public boolean isDirty() {
		Orcamento orcamento = getViewModel().getOrcamento();
		if(orcamento == null) {
			return false;
		}else if(orcamento.getId() != null){    
			return viewModel.isDirty();
		}else{
			
			if(orcamento.getProdutos().isEmpty()
			&& orcamento.getServicosOrcamento().isEmpty() 
			) {
				return false;
			}
			
			return true;
		}
	}
	
	/**
	 * Applies a quote-wide discount. After authorisation, the dialog is prefilled with the current
	 * product discount when that is above zero. The value is spread over services or over
	 * products, depending on the dialog choice. When any item then falls below its minimum price,
	 * the view model zeroes the discount, and totals are refreshed.
	 */
	public void abrirDialogDesconto() {
		if (!VendasHelper.isDescontoAutorizado(getViewModel().getOrcamento())) {
			return;
		}
		getViewModel().getOrcamento().setDescontoAutorizado(true);
		try {
			LancarDescontoPedidoDialog dlg = new LancarDescontoPedidoDialog(
					getViewModel().getOrcamento().getValorDescontoProdutos().compareTo(BigDecimal.ZERO) > 0 ? getViewModel().getOrcamento().getValorDescontoProdutos() : BigDecimal.ZERO);
			if (dlg.open() == Dialog.OK) {
				// lancarDescontoItem receives the value, whether it is a percentage, the gross
				// total, the items to spread it over, and the net total after existing discounts.
				if (dlg.isServicoSelecionado()) {
					 br.com.velvonor.ecf.aplicacao.helpers.VendasHelper.lancarDescontoItem(dlg.getValor(),
							 Boolean.valueOf(dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)), 
							 getViewModel().getOrcamento().getValorServico(),
							 getViewModel().getOrcamento().getServicosOrcamento(), 
							 getViewModel().getOrcamento().getValorServico().subtract(getViewModel().getOrcamento().getValorDescontoServico()));
				} else if (!getViewModel().getOrcamento().getProdutosOrcamento().isEmpty()) {
					br.com.velvonor.ecf.aplicacao.helpers.VendasHelper.lancarDescontoItem(dlg.getValor(),
							 Boolean.valueOf(dlg.getTipoDesconto().equals(TipoDescontoEnum.PERCENTUAL)), 
							 getViewModel().getOrcamento().getValorProdutos(),
							 getViewModel().getOrcamento().getProdutosOrcamento(), 
							 getViewModel().getOrcamento().getValorProdutos().subtract(getViewModel().getOrcamento().getValorDescontoProdutos()));
				} 
				
				
				if (!getViewModel().validarValorAbaixoMinimoItensOrcamento()) {
					getViewModel().zerarDesconto();
				}
				
				atualizarTotalizador();
				updateDataBind();
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Replaces null service value and discount with zero before the totals are recomputed, so the
	 * recomputation starts from numbers.
	 */
	private void calcularValoresServico() {
		if (getViewModel().getOrcamento().getValorDescontoServico() == null) {
			getViewModel().getOrcamento().setValorDescontoServico(BigDecimal.ZERO);
		}
		if (getViewModel().getOrcamento().getValorServico() == null) {
			getViewModel().getOrcamento().setValorServico(BigDecimal.ZERO);
		}
		try {
			atualizarTotalizador();
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	/**
	 * A saved quote keeps its stored validity. A new quote gets today when no number of days is
	 * set or the number is zero, and otherwise today plus that many days, at the current time of
	 * day: 15 days from the 1st gives the 16th.
	 */
	private Date setarValidadePreferencia() {
		if(getViewModel().getOrcamento().getId()!= null) {
			return getViewModel().getOrcamento().getValidade();
		}else if(pref.getDiasVencimentoOrcamento() == null || pref.getDiasVencimentoOrcamento() == 0) {
			return new Date();
		}
		
		Calendar dtValidade = Calendar.getInstance();
		dtValidade.add(Calendar.DATE, pref.getDiasVencimentoOrcamento());
		
		return dtValidade.getTime();
	}
	
	/**
	 * Runs only when the margin display is enabled. The margin is the sum of each item's total
	 * minus purchase price × quantity. For example, a 100.00 line with purchase 30.00 × 2 adds
	 * 40.00. Items missing a value add nothing, and a percentage is computed only for a positive
	 * margin.
	 */
	public void calcularMargemLucro() {
		if(!pref.isMostrarMargemLucroOrcamento()) {
			return;
		}
		
		BigDecimal margemLucro = BigDecimal.ZERO;
		BigDecimal margemLucroAPrazo = BigDecimal.ZERO;
		
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal valorTotalAPrazo = BigDecimal.ZERO;
		BigDecimal porcentagem = BigDecimal.ZERO;
		
		
		if(getViewModel().getOrcamento() == null || getViewModel().getOrcamento().getProdutosOrcamento().isEmpty() || getViewModel().getOrcamento().getProdutosOrcamento() == null) {
			txtMargemLucro.setText(NumberFormat.getCurrencyInstance().format(margemLucro) + " ("+BigDecimal.ZERO+"%)");
			if(txtMargemLucroAPrazo != null && !txtMargemLucroAPrazo.isDisposed()) {
				txtMargemLucroAPrazo.setText(NumberFormat.getCurrencyInstance().format(margemLucro) + " ("+BigDecimal.ZERO+"%)");
			}
			return;
		}
		
		// An error while summing is shown and logged. The partial sums reached so far are still
		// written to the fields below.
		try {
			for (ItemOrcamento item : getViewModel().getOrcamento().getProdutosOrcamento()) {
				
				if(item.getValorItem() == null ) {
					continue;
				}
				
				if(item.getValorTotalItemCalculado() == null || item.getValorTotalItemAPrazoCalculado() == null || item.getProduto().getValorCompra() == null || item.getQuantidade() == null) {
					margemLucro = margemLucro.add(BigDecimal.ZERO);
					margemLucroAPrazo = margemLucroAPrazo.add(BigDecimal.ZERO);
				}else {
					valorTotal = valorTotal.add(item.getValorTotalItemCalculado());
					valorTotalAPrazo = valorTotalAPrazo.add(item.getValorTotalItemAPrazoCalculado());
					
					margemLucro = margemLucro.add(item.getValorTotalItemCalculado().subtract(((item.getProduto().getValorCompra()).multiply(item.getQuantidade()))));
					
					margemLucroAPrazo = margemLucroAPrazo.add((item.getValorTotalItemAPrazoCalculado().subtract(((item.getProduto().getValorCompra()).multiply(item.getQuantidade())))));
				}
			}
		} catch (Exception e) {
			MessageHelper.openError(e.getMessage());
			log.error(e.getMessage());
		}
		
		
		if(margemLucro.compareTo(BigDecimal.ZERO) > 0) {
			porcentagem = MoneyHelper.calcularPercentualMargemLucro(valorTotal, margemLucro);
		}
		
		txtMargemLucro.setText(NumberFormat.getCurrencyInstance().format(margemLucro) + " ("+(MoneyHelper.arredondarDuasCasas(porcentagem))+"%)");
		
		// The credit-margin field exists only with credit pricing on, so without it the method
		// stops after the cash margin.
		if(txtMargemLucroAPrazo==null || txtMargemLucroAPrazo.isDisposed()) {
			return;
		}
		
		if(margemLucroAPrazo.compareTo(BigDecimal.ZERO) > 0) {
			porcentagem = MoneyHelper.calcularPercentualMargemLucro(valorTotalAPrazo, margemLucroAPrazo);
		}
		
		txtMargemLucroAPrazo.setText(NumberFormat.getCurrencyInstance().format(margemLucroAPrazo) + " ("+(MoneyHelper.arredondarDuasCasas(porcentagem))+"%)");
	}
	
	/**
	 * Without company preferences, credit pricing counts as off, so no credit columns or totals
	 * are built.
	 */
	private boolean isUtilizaPrecoAPrazo() {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null)
			return false;
		return PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo();
	}
	
	public OrcamentoViewModel getViewModel() {
		return this.viewModel;
	}
	
	/**
	 * Disposes the old context before building a new one, so the widgets stay tied to one set of
	 * bindings instead of several pushing values at once.
	 */
	public void updateDataBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}
	
	/**
	 * Runs the minimum-stock check only for a quantity of at least one, and then always returns
	 * true. Null, or a fraction such as 0.5, returns false without any check.
	 */
	public boolean validarEstoqueMinimo(ItemOrcamento item, BigDecimal qtVezesProduto) {
		if ((qtVezesProduto != null) && (qtVezesProduto.compareTo(BigDecimal.ONE) >= 0)) {
			br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper.validarEstoqueMinimo(item.getProduto(), qtVezesProduto);
			return true;
		}
		return false;
	}
	
	/**
	 * A quantity of at least one is checked. Otherwise any non-null item is still checked with the
	 * given quantity. False comes back only when the quantity is null or below one and the item is
	 * null.
	 */
	public boolean validarEstoqueProdutoOrcamento(ItemOrcamento item, BigDecimal quantidadeProduto) {
		if ((quantidadeProduto != null) && (quantidadeProduto.compareTo(BigDecimal.ONE) >= 0)) {
			br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper.validarEstoqueProduto(item.getProduto(), quantidadeProduto);
			return true;
		}
		if(item != null) {
			br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper.validarEstoqueProduto(item.getProduto(), quantidadeProduto);
			return true;
		}
		return false;
	}
	
	/**
	 * Copies only the non-null registry and batch fields, so values already on the item are not
	 * overwritten with null.
	 */
	private void setarDadosAnvisaDoProdutoParaItemOrcamento(Produto produto, ItemOrcamento itemOrcamento) {
		if (produto.getCodigoProdutoAnvisa() != null)
			itemOrcamento.setCodigoProdutoAnvisa(produto.getCodigoProdutoAnvisa());
		if (produto.getPrecoMaximoConsumidor() != null)
			itemOrcamento.setPrecoMaximoConsumidor(produto.getPrecoMaximoConsumidor());
		if (produto.getMotivoInsencaoAnvisa() != null)
			itemOrcamento.setMotivoInsencaoAnvisa(produto.getMotivoInsencaoAnvisa());
		if (produto.getNumeroLote() != null)
			itemOrcamento.setNumeroLote(produto.getNumeroLote());
		if (produto.getQuantidadeLote() != null)
			itemOrcamento.setQuantidadeLote(produto.getQuantidadeLote());
		if (produto.getCodigoAgregacao() != null)
			itemOrcamento.setCodigoAgregacao(produto.getCodigoAgregacao());
		if (produto.getDataFabricacaoProdutoMedicamento() != null)
			itemOrcamento.setDataFabricacaoProdutoMedicamento(produto.getDataFabricacaoProdutoMedicamento());
		if (produto.getDataValidadeProdutoMedicamento() != null)
			itemOrcamento.setDataValidadeProdutoMedicamento(produto.getDataValidadeProdutoMedicamento());
	}
	
	/**
	 * The enabled state of the name and document fields follows the quote's isCliente property.
	 */
	private void bindEnabledCliente(DataBindingContext bindingContext) {
		IObservableValue<Object> orcamentoValueClienteEnabeldObserveDetailValue =  
			    PojoProperties.value("isCliente").observe(getViewModel().getOrcamento());
		
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNome), orcamentoValueClienteEnabeldObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCpf), orcamentoValueClienteEnabeldObserveDetailValue, null, null);
	}
	
	/**
	 * Every listed widget's enabled state mirrors the quote's isFechado property. This is bound
	 * after the field bindings in initDataBinding and is rebuilt with each updateDataBind.
	 */
	private void bindEnabled(DataBindingContext bindingContext) {
		IObservableValue<Object> orcamentoValueIsVencidaObserveDetailValue =  
			    PojoProperties.value("isFechado").observe(getViewModel().getOrcamento());
		
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtObservacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(dataValidade), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNumORcamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(tvProdutos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSalvar), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnProdutos), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnServicos), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(getBotaoExcluir()), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNome), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCpf), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnRemoverDesconto), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtTelefone), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtCelular), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(prazoEntrega), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(comboFormaPagamento), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(comboFormaPagamento1), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtNomeResponsavel), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtValorFrete), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtValorFrete1), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtContato), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnImpostos), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(tvServicos.getTable()), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(txtHistoricoNegociacao), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSelecionarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnSelecionarTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
			    bindingContext.bindValue((IObservableValue) WidgetProperties.enabled().observe(btnLimparTabPreco), orcamentoValueIsVencidaObserveDetailValue, null, null);
	}

	
	/**
	 * amarra os totalizadores
	 */
	protected void bindingsTotalizadores(final DataBindingContext bindingContext) {
		
		// valor desconto
		IObservableValue<String> valorDesconto = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorDesconto);
		// Each totals field shows a money string converted from a quote property. The other
		// direction parses text back to BigDecimal. The credit fields are bound only when they
		// were created.
		IObservableValue<Object> beanValorDesconto = PojoProperties.value("valorTotalDescontos").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(valorDesconto, beanValorDesconto, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 14));
		
		// valor produtos
		IObservableValue<String> valorProdutos = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorProdutos);
		IObservableValue<Object> beanValorProdutos = PojoProperties.value("valorProdutos").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(valorProdutos, beanValorProdutos, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		// valor produtos a prazo
		if(txtTotalizadorProdutosAPrazo != null && !txtTotalizadorProdutosAPrazo.isDisposed()){
			IObservableValue<String> valorProdutosAPrazo = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorProdutosAPrazo);
			IObservableValue<Object> beanValorProdutosAPrazo = PojoProperties.value("valorProdutosAPrazo").observe(
					viewModel.getOrcamento());
			bindingContext.bindValue(valorProdutosAPrazo, beanValorProdutosAPrazo, DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}
		
		// valor servicos
		IObservableValue<String> valorServicos = WidgetProperties.text(SWT.NONE).observe(txtTotalizadorServico);
		IObservableValue<Object> beanValorServicos = PojoProperties.value("valorTotalServicos")
				.observe(viewModel.getOrcamento());
		bindingContext.bindValue(valorServicos, beanValorServicos, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		// valor final
		IObservableValue<String> txtValor = WidgetProperties.text(SWT.NONE).observe(txtValorTotal);
		// The cash total field shows the quote's valorTotal.
		IObservableValue<Object> valor = PojoProperties.value("valorTotal").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValor, valor, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		// valor frete
		IObservableValue<String> txtValorFreteString = WidgetProperties.text(SWT.NONE).observe(txtValorFrete);
		IObservableValue<Object> valorFrete = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValorFreteString, valorFrete, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		// valor frete 1
		IObservableValue<String> txtValorFreteString1 = WidgetProperties.text(SWT.NONE).observe(txtValorFrete1);
		PojoProperties.value("valorFrete1").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValorFreteString1, valorFrete, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
		//valor total a prazo
		if (txtValorTotalAPrazo != null && !txtValorTotalAPrazo.isDisposed()) {
			IObservableValue<String> txtValorTotalAPartir = WidgetProperties.text(SWT.NONE).observe(txtValorTotalAPrazo);
			IObservableValue<Object> valorTotalAPartir = PojoProperties.value("valorTotalAPrazo").observe(
					viewModel.getOrcamento());
			bindingContext.bindValue(txtValorTotalAPartir, valorTotalAPartir,
					DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		}

	}
	
	/**
	 * Builds a fresh context and stores it in the field before binding. With no update strategies,
	 * each binding first copies the quote's values into the widgets. SWT.Modify text bindings
	 * write each keystroke back to the quote. SWT.None bindings do not listen to the widget and
	 * are used for display-only fields.
	 */
	@Override
	protected DataBindingContext initDataBinding() {
		
		bindingContext = new DataBindingContext();

		// numero
		IObservableValue<String> numOrcamento = WidgetProperties.text(SWT.Modify).observe(txtNumORcamento);
		IObservableValue<Object> beanNumOrcamento = PojoProperties.value("numeroOrcamento").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(numOrcamento, beanNumOrcamento, null, null);

		// data validade
		IObservableValue<Date> validade = new DateChooserComboAdapterObservableValue(dataValidade);
		IObservableValue<Object> beanValidade = PojoProperties.value("validade").observe(viewModel.getOrcamento());
		bindingContext.bindValue(validade, beanValidade, null, null);
		
		// observacao
		IObservableValue<String> observacao = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> beanObservacao = PojoProperties.value("observacao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(observacao, beanObservacao, null, null);
				
		// data entrega
		IObservableValue<Date> dataEntrega = new DateChooserComboAdapterObservableValue(prazoEntrega);
		IObservableValue<Object> beanDataEntrega = PojoProperties.value("prazoEntrega").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(dataEntrega, beanDataEntrega, null, null);

		// tipo pagamento
		IObservableValue<Object> tipoPgtoWidget = ViewerProperties.singleSelection().observe(cvFormaPagamento);
		IObservableValue<Object> tipoPgtoBean = PojoProperties.value("formaPagamento").observe(viewModel.getOrcamento());
		bindingContext.bindValue(tipoPgtoWidget, tipoPgtoBean, null, null);
		
		// tipo pagamento
		IObservableValue<Object> tipoPgtoWidget1 = ViewerProperties.singleSelection().observe(cvFormaPagamento1);
		IObservableValue<Object> tipoPgtoBean1 = PojoProperties.value("formaPagamento").observe(viewModel.getOrcamento());
		bindingContext.bindValue(tipoPgtoWidget1, tipoPgtoBean1, null, null);

		
		// responsavel
		IObservableValue<String> responsavel = WidgetProperties.text(SWT.Modify).observe(txtNomeResponsavel);
		IObservableValue<Object> beanResponsavel = PojoProperties.value("nomeResponsavel").observe(
				viewModel.getOrcamento());
		bindingContext.bindValue(responsavel, beanResponsavel, null, null);

		// valor frete
		IObservableValue<String> txtValorFreteString = WidgetProperties.text(SWT.Modify).observe(txtValorFrete);
		// Both freight fields bind to the single valorFrete property through the same money
		// converters.
		IObservableValue<Object> valorFrete = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtValorFreteString, valorFrete, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));
		
	    // valor frete
			IObservableValue<String> txtValorFreteString1 = WidgetProperties.text(SWT.Modify).observe(txtValorFrete1);
			IObservableValue<Object> valorFrete1 = PojoProperties.value("valorFrete").observe(viewModel.getOrcamento());
			bindingContext.bindValue(txtValorFreteString1, valorFrete1, DataBindHelper.stringToBigDecimalConverter(),
					DataBindHelper.bigDecimalToMoneyStringConverter(2, 2));

		// impostos
		IObservableValue<Boolean> impostos = WidgetProperties.selection().observe(btnImpostos);
		IObservableValue<Object> beanImpostos = PojoProperties.value("impostos").observe(viewModel.getOrcamento());
		bindingContext.bindValue(impostos, beanImpostos, null, null);
		
		// descricao da situacao
		IObservableValue<String> situacao = WidgetProperties.text(SWT.Modify).observe(txtSituacao);
		// Nested path to the status description, so the situation text follows the status enum's
		// description.
		IObservableValue<Object> beanSituacao = PojoProperties.value("statusOrcamento.descricao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(situacao, beanSituacao, null, null);
		
		// vendedor
		IObservableValue<String> vendedor = WidgetProperties.text(SWT.None).observe(txtVendedor);
		// Nested path vendedor.codigoNome. Both seller fields show the same seller.
		IObservableValue<Object> beanVendedor = PojoProperties.value("vendedor.codigoNome").observe(viewModel.getOrcamento());
		bindingContext.bindValue(vendedor, beanVendedor, null, null);
		
		// vendedor
		IObservableValue<String> vendedor1 = WidgetProperties.text(SWT.None).observe(txtVendedor1);
		IObservableValue<Object> beanVendedor1 = PojoProperties.value("vendedor.codigoNome").observe(viewModel.getOrcamento());
		bindingContext.bindValue(vendedor1, beanVendedor1, null, null);
		
		// cliente
		// nome
		IObservableValue<String> nomeCliente = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> beanNome = PojoProperties.value("nome").observe(viewModel.getOrcamento());
		bindingContext.bindValue(nomeCliente, beanNome, null, null);
		
		// cpf
		IObservableValue<String> cpfCliente = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue<Object> beanCpf = PojoProperties.value("cpf").observe(viewModel.getOrcamento());
		bindingContext.bindValue(cpfCliente, beanCpf, null, null);
		
		// telefone
		IObservableValue<String> telefoneCliente = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> beanTelefone = PojoProperties.value("telefone").observe(viewModel.getOrcamento());
		bindingContext.bindValue(telefoneCliente, beanTelefone, null, null);
		
		// celular
		IObservableValue<String> celularCliente = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> beanCelular = PojoProperties.value("celular").observe(viewModel.getOrcamento());
		bindingContext.bindValue(celularCliente, beanCelular, null, null);
		
		// contato
		IObservableValue<String> contatoOrcamento = WidgetProperties.text(SWT.Modify).observe(txtContato);
		IObservableValue<Object> beanContato = PojoProperties.value("contato").observe(viewModel.getOrcamento());
		bindingContext.bindValue(contatoOrcamento, beanContato, null, null);
		
		// lista de produtos
		tvProdutos.setInput(PojoProperties.list("produtosOrcamento").observe(viewModel.getOrcamento()));

		// lista de servicos
		tvServicos.setInput(PojoProperties.list("servicosOrcamento").observe(viewModel.getOrcamento()));

		// historico de negociacao
		IObservableValue<String> historico = WidgetProperties.text(SWT.Modify).observe(txtHistoricoNegociacao);
		IObservableValue<Object> beanHistorico = PojoProperties.value("historicoNegociacao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(historico, beanHistorico, null, null);

		// identificacao do equipamento
		IObservableValue<String> identificacao = WidgetProperties.text(SWT.None).observe(txtIdentificacaoEquipamento);
		// Display-only equipment and carrier fields follow nested properties of the quote and
		// change only when the bindings are rebuilt.
		IObservableValue<Object> beanIdentificao = PojoProperties.value("equipamento.identificacao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(identificacao, beanIdentificao, null, null);

		// descricao do equipamento
		IObservableValue<String> descricao = WidgetProperties.text(SWT.None).observe(txtDescricaoEquipamento);
		IObservableValue<Object> beanDescricao = PojoProperties.value("equipamento.descricao").observe(viewModel.getOrcamento());
		bindingContext.bindValue(descricao, beanDescricao, null, null);
		
		// transportadora
		IObservableValue<String> txtTransportadora1 = WidgetProperties.text(SWT.None).observe(txtTransportadora);
		IObservableValue<Object> beantxtTransportadora1 = PojoProperties.value("transportadora.razaoSocial").observe(viewModel.getOrcamento());
		bindingContext.bindValue(txtTransportadora1, beantxtTransportadora1, null, null);
		
		// habilita desabilita
		bindEnabled(bindingContext);
		
		// enable e disable para o cliente
		bindEnabledCliente(bindingContext);
		
		// totalizadores
		bindingsTotalizadores(bindingContext);
		
		// Enabled-state and totals bindings are added before the context is returned, so one
		// context holds every binding.
		return bindingContext;

	}

}
