/*
 * Shows a company's bank transactions in an Eclipse view with five tabs: all, entries, exits,
 * cancellations and reversals. Each tab's table is built by criarTab and uses the same shared
 * filter. consultaMovimentacoes is the one reload path. It reads the date range and runs the
 * selected tab's service query inside a background Job. The result goes into the shared
 * movimentacoes field, and a UIJob then puts it into the selected tab's viewer and recomputes the
 * totals. Rows are Object arrays read by fixed index (0 id, 1 status, 2 C/D type, 3 date, 6 value
 * and so on) by every column, menu and total.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenMovimentacaoBancariaDialogCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.filtros.MovimentacaoBancariaFilterOptimized;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * The constructor runs createActions before the workbench calls createPartControl. The actions
 * therefore reach widgets only when they are run, never while they are being built.
 */
public class MovimentacoesBancariasView extends ViewPart {

	/**
	 * Identifier the workbench uses to open this view. It equals the fully qualified class name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.MovimentacoesBancariasView";

	/**
	 * One service instance is shared by every table. It serves the tab queries, the loading of
	 * entities by id, cancelling and reversing.
	 */
	private MovimentacaoBancariaService service = new MovimentacaoBancariaService();

	/**
	 * Built on the default display when the view object is created. Every form widget below is
	 * adapted and painted through this toolkit.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * One viewer per tab. Tab index 0 to 4 maps in order to tvTodas, tvCredito, tvDebito,
	 * tvCancelamento (declared further down) and tvEstorno. Every index chain in this class relies
	 * on that order.
	 */
	private TableViewer tvTodas;
	private TableViewer tvCredito;
	private TableViewer tvDebito;
	private TableViewer tvEstorno;

	private TabFolder tabFolderMovimentacoes;

	private Action actionAtualizar;
	private Action actionAdicionar;

	private Text txtFiltro;
	/**
	 * The same filter instance is added to all five viewers, so a search text set on it applies to
	 * each of them. Only the visible viewer is refreshed right away.
	 */
	private MovimentacaoBancariaFilterOptimized filtro = new MovimentacaoBancariaFilterOptimized();
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copied from the two date choosers by setarData at the start of each query. If either one is
	 * null, no search runs.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Result of the last query. The background job writes it, and the UI job and atualizarTotais
	 * read it. Every reader casts each element to an Object[] row.
	 */
	private List<MovimentacaoBancaria> movimentacoes;

	private static Logger log = Logger.getLogger(MovimentacoesBancariasView.class);

	private Text txtCredito;
	private Text txtDebito;
	private Text txtSaldo;

	private Text txtConta;
	/**
	 * Account chosen through the select button. Null is passed to the query as is, and the account
	 * balance section stays hidden.
	 */
	private Conta conta;

	/**
	 * Payment-method check boxes read by listFormaPagamento at each query. Ticking one does not
	 * reload the list by itself.
	 */
	private Button btnCartaoDebito;
	private Button btnCartaoCredito;
	private Button btnValeRefeicao;
	private Button btnValeAlimentacao;

	private TableViewer tvCancelamento;
	private Button btnOcultarCancelamentos;
	/**
	 * Starts true to match the initially checked box, and its listener keeps it in step. Only the
	 * Todas query reads it.
	 */
	private boolean ocultarCancelamentos = true;
	/**
	 * Read once from the logged company's preferences when the view object is built and never
	 * assigned again. Only the Todas query reads it.
	 */
	private boolean ocultarEstornos = PreferenciaHelper.getPreferenciaEmpresaLogada().isMovBancariaOcultarEstornos();

	/**
	 * Filled only when a selected account reports a non-empty initial balance; otherwise
	 * atualizarTotais clears it.
	 */
	private Text txtSaldoTotal;

	/**
	 * Create the view and its actions.
	 */
	public MovimentacoesBancariasView() {
		// The actions are created here, ahead of the widgets, because both the form toolbar and
		// setFocus use actionAtualizar.
		createActions();
	}

	/**
	 * Create the actions
	 */
	private void createActions() {
		// Refresh only reruns consultaMovimentacoes for the selected tab. setFocus calls the same
		// action, so focus also reloads.
		this.actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				consultaMovimentacoes();
			}
		};
		this.actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/refresh16.png"));

		// Opens the add dialog without setting a transaction, while the double click in criarTab
		// passes the selected one. No reload follows directly; the next focus or refresh picks up
		// the change.
		this.actionAdicionar = new Action("Adicionar Movimentação Bancaria (SHITF+M)") {
			@Override
			public void run() {
				final OpenMovimentacaoBancariaDialogCommand command = new OpenMovimentacaoBancariaDialogCommand();
				command.executeCommand();
			}
		};
		this.actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/plus16.png"));

	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(Composite parent) {
		// A FillLayout container lets the form fill the whole view area.
		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form frmMovimentacoesBancarias = formToolkit.createForm(container);
		frmMovimentacoesBancarias.setImage(ResourceManager.getPluginImage("movimentacaoBancaria/movBancaria32.png"));
		formToolkit.paintBordersFor(frmMovimentacoesBancarias);
		frmMovimentacoesBancarias.setText("Movimentações Bancárias");
		// The form body is a four-column grid. The filter section and the tab folder each span all
		// four columns. Legenda, Totais and the account balance section take three cells of the
		// last row, and an empty label fills the fourth.
		frmMovimentacoesBancarias.getBody().setLayout(new GridLayout(4, false));

		// The twistie lets the user collapse the filter; it starts expanded.
		final Section sectionFiltro = formToolkit.createSection(frmMovimentacoesBancarias.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sectionFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 1));
		formToolkit.paintBordersFor(sectionFiltro);
		sectionFiltro.setText("Filtro");
		sectionFiltro.setExpanded(true);

		final Composite compositeFiltro = new Composite(sectionFiltro, SWT.NONE);
		formToolkit.adapt(compositeFiltro);
		formToolkit.paintBordersFor(compositeFiltro);
		sectionFiltro.setClient(compositeFiltro);
		// Ten columns in each row. The first row holds the Buscar label, the search text spanning
		// 5, the account label, the account text and its two buttons (1+5+1+1+1+1 = 10). The
		// second row holds De, the start date, até, the end date, the Buscar button and the
		// payment group spanning 3 (eight cells), and two empty labels make it 10.
		compositeFiltro.setLayout(new GridLayout(10, false));

		final Label lblBuscar = new Label(compositeFiltro, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(compositeFiltro, SWT.BORDER);
		txtFiltro.setMessage("Filtro...");
		// Filtering runs on the rows already loaded, so typing never calls the service. Only the
		// viewer of the selected tab is refreshed. The other viewers apply the new text at their
		// next refresh or setInput.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(final ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());

				if (tabFolderMovimentacoes.getSelectionIndex() == 0) {
					tvTodas.refresh();
				} else if (tabFolderMovimentacoes.getSelectionIndex() == 1) {
					tvCredito.refresh();
				} else if (tabFolderMovimentacoes.getSelectionIndex() == 2) {
					tvDebito.refresh();
				} else if (tabFolderMovimentacoes.getSelectionIndex() == 3) {
					tvCancelamento.refresh();
				} else {
					tvEstorno.refresh();
				}
			}
		});
		final GridData gdtxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdtxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdtxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);

		final Label lblConta = new Label(compositeFiltro, SWT.NONE);
		lblConta.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblConta, true, true);
		lblConta.setText("Conta Bancária");

		// Disabled, so the account text changes only through the select and clear buttons next to
		// it.
		txtConta = new Text(compositeFiltro, SWT.BORDER);
		txtConta.setToolTipText("Informe aqui sua conta bancária");
		txtConta.setEnabled(false);
		new SimpleAutoComplete(txtConta, new ContaService().getContasAutoComplete());
		final GridData gdtxtConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtConta.widthHint = 190;
		txtConta.setLayoutData(gdtxtConta);
		formToolkit.adapt(txtConta, true, true);

		final Button btnSelecionarConta = new Button(compositeFiltro, SWT.NONE);
		btnSelecionarConta.setToolTipText("Selecionar conta");
		btnSelecionarConta.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionarConta, true, true);

		final Button btnLimparconta = new Button(compositeFiltro, SWT.NONE);
		btnLimparconta.setToolTipText("Limpar conta informada");
		btnLimparconta.setImage(ResourceManager.getPluginImage("funcoes/clear16.png"));
		formToolkit.adapt(btnLimparconta, true, true);

		final Label lblNewLabel = new Label(compositeFiltro, SWT.NONE);
		lblNewLabel.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNewLabel, true, true);
		lblNewLabel.setText("De");

		// The INICIO and FIM adapters give the two ends of the period; setarData reads their
		// getValue.
		dtInicial = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.INICIO);
		final GridData gddtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtInicial.widthHint = 100;
		dtInicial.setLayoutData(gddtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		final Label lblAt = new Label(compositeFiltro, SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		dtFinal = new DateChooserComboAdapter(compositeFiltro, SWT.BORDER, DateChooserComboAdapter.TipoDateChooser.FIM);
		final GridData gddtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gddtFinal.widthHint = 100;
		dtFinal.setLayoutData(gddtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		// Explicit search button that takes the same reload path as the refresh action.
		final Button button = new Button(compositeFiltro, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				consultaMovimentacoes();
			}
		});
		button.setText("Buscar");
		button.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(button, true, true);

		final Group groupFiltroFormaPagamento = new Group(compositeFiltro, SWT.NONE);
		groupFiltroFormaPagamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(groupFiltroFormaPagamento);
		formToolkit.paintBordersFor(groupFiltroFormaPagamento);
		// Five columns keep the four payment check boxes and the cancellation toggle on one row.
		groupFiltroFormaPagamento.setLayout(new GridLayout(5, false));

		btnCartaoDebito = new Button(groupFiltroFormaPagamento, SWT.CHECK);
		btnCartaoDebito.setText("Cartão de débito");
		formToolkit.adapt(btnCartaoDebito, true, true);

		btnCartaoCredito = new Button(groupFiltroFormaPagamento, SWT.CHECK);
		btnCartaoCredito.setText("Cartão de crédito");
		formToolkit.adapt(btnCartaoCredito, true, true);

		btnValeRefeicao = new Button(groupFiltroFormaPagamento, SWT.CHECK);
		btnValeRefeicao.setText("Vale refeição");
		formToolkit.adapt(btnValeRefeicao, true, true);

		btnValeAlimentacao = new Button(groupFiltroFormaPagamento, SWT.CHECK);
		btnValeAlimentacao.setText("Vale alimentação");
		formToolkit.adapt(btnValeAlimentacao, true, true);

		btnOcultarCancelamentos = new Button(groupFiltroFormaPagamento, SWT.CHECK);
		// Checked at start so the box agrees with ocultarCancelamentos being true.
		btnOcultarCancelamentos.setSelection(true);
		btnOcultarCancelamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only records the flag, and the list changes at the next query. The box is
				// enabled only while Todas is selected, because the other tabs pass false in this
				// position.
				ocultarCancelamentos = btnOcultarCancelamentos.getSelection();
			}
		});
		formToolkit.adapt(btnOcultarCancelamentos, true, true);
		btnOcultarCancelamentos.setText("Ocultar cancelamentos");

		// Células vazias para completar a grade do layout
		new Label(compositeFiltro, SWT.NONE);
		new Label(compositeFiltro, SWT.NONE);

		tabFolderMovimentacoes = new TabFolder(frmMovimentacoesBancarias.getBody(), SWT.NONE);
		tabFolderMovimentacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		// Every tab switch queries the service again, so an opened tab shows rows for the current
		// dates, account and payment filters.
		tabFolderMovimentacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent event) {
				consultaMovimentacoes();
				// Enabled only on index 0, the only query that passes ocultarCancelamentos.
				btnOcultarCancelamentos.setEnabled(tabFolderMovimentacoes.getSelectionIndex() == 0);
			}
		});
		formToolkit.adapt(tabFolderMovimentacoes);
		formToolkit.paintBordersFor(tabFolderMovimentacoes);

		final TabItem tbtmTodas = new TabItem(tabFolderMovimentacoes, SWT.NONE);
		tbtmTodas.setText("Todas");
		tbtmTodas.setImage(ResourceManager.getPluginImage("devolucao/devolucao16.png"));

		final Composite compositeTodos = new Composite(tabFolderMovimentacoes, SWT.NONE);
		tbtmTodas.setControl(compositeTodos);
		formToolkit.paintBordersFor(compositeTodos);
		compositeTodos.setLayout(new GridLayout(1, false));

		// All five tables go through criarTab, so their columns, sorting, filter and menus are
		// identical. They differ only in the query run for their tab.
		tvTodas = new TableViewer(compositeTodos, SWT.BORDER | SWT.FULL_SELECTION);
		criarTab(tvTodas);

		final TabItem tbtmCredito = new TabItem(tabFolderMovimentacoes, SWT.NONE);
		tbtmCredito.setText("Entrada");
		tbtmCredito.setImage(ResourceManager.getPluginImage("funcoes/check16.png"));

		final Composite compositeCredito = new Composite(tabFolderMovimentacoes, SWT.NONE);
		tbtmCredito.setControl(compositeCredito);
		formToolkit.paintBordersFor(compositeCredito);
		compositeCredito.setLayout(new GridLayout(1, false));

		tvCredito = new TableViewer(compositeCredito, SWT.BORDER | SWT.FULL_SELECTION);
		criarTab(tvCredito);

		final TabItem tbtmDebito = new TabItem(tabFolderMovimentacoes, SWT.NONE);
		tbtmDebito.setText("Saída");
		tbtmDebito.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));

		final Composite compositeDebito = new Composite(tabFolderMovimentacoes, SWT.NONE);
		tbtmDebito.setControl(compositeDebito);
		formToolkit.paintBordersFor(compositeDebito);
		compositeDebito.setLayout(new GridLayout(1, false));

		tvDebito = new TableViewer(compositeDebito, SWT.BORDER | SWT.FULL_SELECTION);
		criarTab(tvDebito);

		final TabItem tbtmCancelamento = new TabItem(tabFolderMovimentacoes, SWT.NONE);
		tbtmCancelamento.setText("Cancelamento");
		tbtmCancelamento.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));

		final Composite compositeCancelamento = new Composite(tabFolderMovimentacoes, SWT.NONE);
		tbtmCancelamento.setControl(compositeCancelamento);
		formToolkit.paintBordersFor(compositeCancelamento);
		compositeCancelamento.setLayout(new GridLayout(1, false));

		tvCancelamento = new TableViewer(compositeCancelamento, SWT.BORDER | SWT.FULL_SELECTION);
		criarTab(tvCancelamento);

		final TabItem tbtmEstorno = new TabItem(tabFolderMovimentacoes, SWT.NONE);
		tbtmEstorno.setText("Estorno");
		tbtmEstorno.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));

		final Composite compositeEstorno = new Composite(tabFolderMovimentacoes, SWT.NONE);
		tbtmEstorno.setControl(compositeEstorno);
		formToolkit.paintBordersFor(compositeEstorno);
		compositeEstorno.setLayout(new GridLayout(1, false));

		tvEstorno = new TableViewer(compositeEstorno, SWT.BORDER | SWT.FULL_SELECTION);
		criarTab(tvEstorno);

		final Section sctnLegenda = formToolkit.createSection(frmMovimentacoesBancarias.getBody(), Section.TITLE_BAR);
		final GridData gdSctnLegenda = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdSctnLegenda.minimumWidth = 360;
		sctnLegenda.setLayoutData(gdSctnLegenda);
		formToolkit.paintBordersFor(sctnLegenda);
		sctnLegenda.setText("Legenda");

		final Composite compositeLegenda = formToolkit.createComposite(sctnLegenda, SWT.NONE);
		formToolkit.paintBordersFor(compositeLegenda);
		sctnLegenda.setClient(compositeLegenda);
		// Eight columns hold four icon-and-text pairs in one row. Their colours match the four
		// bullets the Status column draws.
		compositeLegenda.setLayout(new GridLayout(8, false));

		final Label lblAvencer = new Label(compositeLegenda, SWT.NONE);
		lblAvencer.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblAvencer.setImage(ImageEnum.ICONE_BOLA_VERDE_GRANDE.getImage());

		final Label lblVencer = new Label(compositeLegenda, SWT.NONE);
		formToolkit.adapt(lblVencer, true, true);
		lblVencer.setText("Entrada");

		final Label lblVencidas = new Label(compositeLegenda, SWT.NONE);
		lblVencidas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblVencidas.setImage(ImageEnum.ICONE_BOLA_AZUL_GRANDE.getImage());

		final Label lblVencida = new Label(compositeLegenda, SWT.NONE);
		formToolkit.adapt(lblVencida, true, true);
		lblVencida.setText("Saída");

		final Label lblEstorno = new Label(compositeLegenda, SWT.NONE);
		lblEstorno.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblEstorno.setImage(ImageEnum.ICONE_BOLA_VERMELHA_GRANDE.getImage());

		final Label lblEstornar = new Label(compositeLegenda, SWT.NONE);
		formToolkit.adapt(lblEstornar, true, true);
		lblEstornar.setText("Estorno");

		final Label lblCancelar = new Label(compositeLegenda, SWT.NONE);
		lblCancelar.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		lblCancelar.setImage(ImageEnum.ICONE_BOLA_AMARELA_GRANDE.getImage());

		final Label lblCancelamento = new Label(compositeLegenda, SWT.NONE);
		formToolkit.adapt(lblCancelamento, true, true);
		lblCancelamento.setText("Cancelamento");

		final Section sctnTotais = formToolkit.createSection(frmMovimentacoesBancarias.getBody(), Section.TITLE_BAR);
		sctnTotais.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotais);
		sctnTotais.setText("Totalizador por filtro");

		final Composite compositeTotais = formToolkit.createComposite(sctnTotais, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotais);
		sctnTotais.setClient(compositeTotais);
		// Six columns hold three label-and-read-only-text pairs, which atualizarTotais fills.
		compositeTotais.setLayout(new GridLayout(6, false));

		final Label lblCredito = new Label(compositeTotais, SWT.NONE);
		lblCredito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCredito, true, true);
		lblCredito.setText("Crédito");

		txtCredito = new Text(compositeTotais, SWT.BORDER);
		txtCredito.setEnabled(false);
		final GridData gdtxtCredito = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtCredito.widthHint = 95;
		txtCredito.setLayoutData(gdtxtCredito);
		formToolkit.adapt(txtCredito, true, true);

		final Label lblDebito = new Label(compositeTotais, SWT.NONE);
		lblDebito.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDebito, true, true);
		lblDebito.setText("Débito");

		txtDebito = new Text(compositeTotais, SWT.BORDER);
		txtDebito.setEnabled(false);
		final GridData gdtxtDebito = new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1);
		gdtxtDebito.widthHint = 95;
		txtDebito.setLayoutData(gdtxtDebito);
		formToolkit.adapt(txtDebito, true, true);

		final Label lblSaldo = new Label(compositeTotais, SWT.NONE);
		lblSaldo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSaldo, true, true);
		lblSaldo.setText("Saldo");

		txtSaldo = new Text(compositeTotais, SWT.BORDER);
		txtSaldo.setEnabled(false);
		final GridData gdtxtSaldo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtSaldo.widthHint = 95;
		txtSaldo.setLayoutData(gdtxtSaldo);
		formToolkit.adapt(txtSaldo, true, true);

		final Section sctnSaldoTotalDa = formToolkit.createSection(frmMovimentacoesBancarias.getBody(), Section.TITLE_BAR);
		sctnSaldoTotalDa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnSaldoTotalDa);
		sctnSaldoTotalDa.setText("Saldo total da conta");

		final Composite composite = new Composite(sctnSaldoTotalDa, SWT.NONE);
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		sctnSaldoTotalDa.setClient(composite);
		composite.setLayout(new GridLayout(2, false));

		final Label lblSaldo_1 = new Label(composite, SWT.NONE);
		lblSaldo_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSaldo_1, true, true);
		lblSaldo_1.setText("Saldo");

		txtSaldoTotal = new Text(composite, SWT.BORDER);
		txtSaldoTotal.setEnabled(false);
		final GridData gdtxtSaldoTotal = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtSaldoTotal.widthHint = 95;
		txtSaldoTotal.setLayoutData(gdtxtSaldoTotal);
		formToolkit.adapt(txtSaldoTotal, true, true);
		// Picks an account from the company's bank accounts and shows it as its description plus
		// code. It then reloads and reveals the account balance section. The query and the balance
		// use the new conta value.
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				conta = DialogHelper.openContaSelectionDialogList(new ContaService().getContasBancariasEmpresa());
				txtConta.setText(conta.getDescricao()+" "+conta.getCodigoDigitoConta());
				consultaMovimentacoes();
				composite.setVisible(true);
				sctnSaldoTotalDa.setVisible(true);
			}
		});
		btnLimparconta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Clearing the account reloads without one and hides the balance section again.
				conta = null;
				txtConta.setText("");
				consultaMovimentacoes();
				composite.setVisible(false);
				sctnSaldoTotalDa.setVisible(false);
			}
		});
		// Hidden until an account is selected through the select button.
		composite.setVisible(false);
		sctnSaldoTotalDa.setVisible(false);

		// Célula vazia para completar a grade do layout
		new Label(frmMovimentacoesBancarias.getBody(), SWT.NONE);

		// Both actions go on the form's own toolbar; update(true) makes the toolbar rebuild so
		// they appear.
		frmMovimentacoesBancarias.getToolBarManager().add(actionAdicionar);
		frmMovimentacoesBancarias.getToolBarManager().add(actionAtualizar);
		frmMovimentacoesBancarias.getToolBarManager().update(true);
	}

	/**
	 * Sets up one tab's viewer: double click to edit, the shared filter, array content, thirteen
	 * sortable columns reading fixed row indices, and a context menu with Cancelar and Estornar.
	 * Each listener closes over the given viewer, so its selection belongs to this table only.
	 */
	private void criarTab(TableViewer tvMovimentacoes) {
		tvMovimentacoes.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(final DoubleClickEvent event) {
				// The selected element is an Object[] row whose index 0 holds the id. The entity
				// is loaded again from the service by that id, so the dialog works on the stored
				// record, not on the row's copied columns.
				final Object[] obj = (Object[]) SelectionHelper.getObject(tvMovimentacoes.getSelection());
				if (obj == null) {
					return;
				}
				final MovimentacaoBancaria movBancariaSelecionado = service.find(Long.parseLong(obj[0].toString()));
				// If find returns null for the id, nothing opens.
				if (movBancariaSelecionado != null) {
					final OpenMovimentacaoBancariaDialogCommand command = new OpenMovimentacaoBancariaDialogCommand();
					command.setMovimentacaoBancaria(movBancariaSelecionado);
					command.executeCommand();
				}
			}
		});
		tvMovimentacoes.addFilter(this.filtro);
		// setInput later receives the movimentacoes list, and ArrayContentProvider makes each
		// element one row.
		tvMovimentacoes.setContentProvider(ArrayContentProvider.getInstance());

		final Table tableMovimentacoes = tvMovimentacoes.getTable();
		tableMovimentacoes.setLinesVisible(true);
		tableMovimentacoes.setHeaderVisible(true);
		tableMovimentacoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 10, 1));
		formToolkit.paintBordersFor(tableMovimentacoes);

		final TableViewerColumn tvcId = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		// Ids compare as Long, so id 10 sorts after 9 instead of before it as text would; a null
		// id sorts as 0.
		new TableViewerColumnSorter(tvcId) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[0] != null) {
					return Long.valueOf(obj[0].toString());
				}
				return 0L;
			}
		};
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setWidth(60);
		tblclmnId.setText("Código");

		final TableViewerColumn tvcStatus = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public Image getImage(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					if (obj[1].toString().equals(StatusMovimentoEnum.CANCELAMENTO.toString())) {
						return ResourceManager.getPluginImage("ecfStatus/bullet_yellow.png");
					} else if (obj[1].toString().equals(StatusMovimentoEnum.ESTORNO.toString())) {
						return ResourceManager.getPluginImage("ecfStatus/bullet_red.png");
					} else if (obj[1].toString().equals(StatusMovimentoEnum.ENTRADA.toString()) || (obj[2] != null && obj[2].toString().equals("C"))) {
						return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
					} else if (obj[1].toString().equals(StatusMovimentoEnum.SAIDA.toString()) || (obj[2] != null && obj[2].toString().equals("D"))) {
						return ResourceManager.getPluginImage("ecfStatus/bullet_blue.png");
					} else {
						return ResourceManager.getPluginImage("ecfStatus/bullet_yellow.png");
					}
				}
				return null;
			}

			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					// valueOf throws IllegalArgumentException if the stored status is not the name
					// of a StatusMovimentoEnum constant.
					return StatusMovimentoEnum.valueOf(obj[1].toString()).getDescricao();
				}
				return "";
			}
		});

		final TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(75);
		tblclmnStatus.setText("Status");

		final TableViewerColumn tvcTipo = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					// Any non-null type other than D is labelled Crédito.
					return obj[2].toString().equals("D") ? "Débito" : "Crédito";
				}
				return "";
			}
		});

		final TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(75);
		tblclmnTipo.setText("Tipo");

		final TableViewerColumn tvcData = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		// Sorts the raw year-month-day text. With zero-padded parts, text order is the same as
		// calendar order, so the dates need no parsing here.
		new TableViewerColumnSorter(tvcData) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		};
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					try {
						// Parses the stored yyyy-MM-dd text and reformats it in the default
						// locale's default date style. Text that cannot be parsed is logged and
						// shown blank.
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[3].toString()));
					} catch (final ParseException e) {
						log.error("Erro ao tentar converter a data de movimentação. " + e);
						return "";
					}
				}
				return "";
			}
		});

		final TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(90);
		tblclmnData.setText("Data");

		final TableViewerColumn tvcConta = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcConta) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		};
		tvcConta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnConta = tvcConta.getColumn();
		tblclmnConta.setWidth(70);
		tblclmnConta.setText("Conta");

		final TableViewerColumn tvcBanco = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcBanco) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
		};
		tvcBanco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnBanco = tvcBanco.getColumn();
		tblclmnBanco.setWidth(100);
		tblclmnBanco.setText("Banco");

		final TableViewerColumn tvcValor = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[6] != null) {
					// The value sorts numerically through Double. A null value sorts as 0.0.
					return Double.parseDouble(obj[6].toString());
				}
				return 0d;
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					// The BRAZIL locale from FormatterHelper sets the currency format. A null
					// value falls back to the default locale's currency format of zero.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});

		final TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(80);
		tblclmnValor.setText("Valor");

		final TableViewerColumn tvcOrigem = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcOrigem) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
		};
		tvcOrigem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					// The row holds an OrigemMovimentacaoBancariaEnum constant name and getOrigem
					// gives the text shown. The sorter compares the raw name, so its order can
					// differ from the displayed text.
					return OrigemMovimentacaoBancariaEnum.valueOf(obj[7].toString()).getOrigem();
				}
				return "";
			}
		});

		final TableColumn tblclmnOrigem = tvcOrigem.getColumn();
		tblclmnOrigem.setWidth(150);
		tblclmnOrigem.setText("Origem");

		// Index 13 takes priority over index 8 in both the sorter and the label, so the sort order
		// follows the text shown.
		final TableViewerColumn tvcGrupo = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcGrupo) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[13] != null) {
					return obj[13].toString();
				} else if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		};
		tvcGrupo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[13] != null) {
					return obj[13].toString();
				} else if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnGrupo = tvcGrupo.getColumn();
		tblclmnGrupo.setWidth(120);
		tblclmnGrupo.setText("Grupo despesa");

		// Same fallback for Natureza: index 14 first, then index 9, in both sorter and label.
		final TableViewerColumn tvcNatureza = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcNatureza) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[14] != null) {
					return obj[14].toString();
				} else if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		};
		tvcNatureza.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[14] != null) {
					return obj[14].toString();
				} else if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnNatureza = tvcNatureza.getColumn();
		tblclmnNatureza.setWidth(100);
		tblclmnNatureza.setText("Natureza");

		// Cliente, Observação and Usuário read indices 10, 11 and 12 as plain text. Each one sorts
		// and displays the same string, with null shown and sorted as empty.
		final TableViewerColumn tvcCliente = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		};
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setWidth(150);
		tblclmnCliente.setText("Cliente");

		final TableViewerColumn tvcObservacao = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(251);
		tblclmnObservacao.setText("Observação");

		final TableViewerColumn tvcUsuario = new TableViewerColumn(tvMovimentacoes, SWT.NONE);
		new TableViewerColumnSorter(tvcUsuario) {
			@Override
			protected Object getValue(final Object o) {
				final Object[] obj = (Object[]) o;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		};
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		});

		final TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(100);
		tblclmnUsuario.setText("Usuário");

		// One context menu per table holds the Cancelar and Estornar items.
		final Menu menuMovimentacoesBancarias = new Menu(tableMovimentacoes);
		tableMovimentacoes.setMenu(menuMovimentacoesBancarias);

		final MenuItem mntmCancelar = new MenuItem(menuMovimentacoesBancarias, SWT.NONE);
		mntmCancelar.setText("Cancelar");
		mntmCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only the first selected row is cancelled, even when several are selected.
				final List<Object[]> objects = SelectionHelper.getObjects(tvMovimentacoes.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				// When the company preference asks for it, the password dialog must return OK
				// before anything changes.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
					final SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
					if (ssd.open() != Dialog.OK) {
						return;
					}
				}
				// The entity is loaded again by id before cancelling. The query then reruns so the
				// current tab shows the new state.
				service.cancelarMovimentacao(service.find(Long.parseLong(objects.get(0)[0].toString())));
				consultaMovimentacoes();
			}
		});
		// Cancelar's enabled state is computed each time the menu opens, from the first selected
		// row's entity. With an empty selection the method returns early and the item keeps its
		// previous state.
		menuMovimentacoesBancarias.addMenuListener(new MenuAdapter() {
			@Override
			public void menuShown(final MenuEvent e) {
				final List<Object[]> objects = SelectionHelper.getObjects(tvMovimentacoes.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				mntmCancelar.setEnabled(verificarCancelamento(service.find(Long.parseLong(objects.get(0)[0].toString()))));
				mntmCancelar.getEnabled();
			}
		});

		// Estornar is never disabled; all of its checks run only when the item is chosen.
		final MenuItem mntmEstorno = new MenuItem(menuMovimentacoesBancarias, SWT.NONE);
		mntmEstorno.setImage(ResourceManager.getPluginImage("relatorio/report16.png"));
		mntmEstorno.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final List<Object[]> objects = SelectionHelper.getObjects(tvMovimentacoes.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				// Reversal rejects a multi-row selection outright, while Cancelar just uses the
				// first row.
				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Atenção!", "Selecione somente uma movimentação bancária!");
					return;
				}
				// The guards run in order and each one stops with a message: a linked reversal,
				// cancelled status, a grouped or payable/receivable account, then a cheque link.
				// Only after these come the Yes/No confirmation and the optional password.
				final MovimentacaoBancaria aux = service.find(Long.parseLong(objects.get(0)[0].toString()));
				if (aux.getMovimentacaoEstorno() != null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não é possível estornar uma movimentação de estorno ou já estornada.");
					return;
				}
				if (aux.getStatus() == StatusMovimentoEnum.CANCELAMENTO) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Não é possível estornar uma movimentação que já foi cancelada.");
					return;
				}
				if ((aux.getContaAgrupada() != null || aux.getContaPagarReceber() != null)) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Movimentação bancária gerada por baixa de conta(s) deve ser estornada através de estorno da(s) conta(s).");
					return;
				}
				if ((aux.getCheque() != null || (aux.getChequeDevolvido() != null || aux.getChequeRecebido() != null))) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Movimentação bancária gerada por cheque deve ser estornada através de estorno do cheque.");
					return;
				}
				// Só prossegue quando a confirmação retorna YES_ID
				else if (MessageHelper.openQuestionWarnYesNo("Realmente deseja estornar movimentação bancária selecionada?") != IDialogConstants.YES_ID) {
					return;
				}
				if(PreferenciaHelper.getPreferenciaEmpresaLogada().isInformarSenhaCancelarConta()) {
					SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_ESTORNAR_CONTAS);
					if (ssd.open() != Dialog.OK) {
						return;
					}
				}
				// Type D goes through gerarEstornoContaPagar; any other type goes through
				// gerarEstornoContaReceberMovimentacao.
				if(aux.getTipoMovimentacao().equals("D")) {
					// A transfer into a cash account also needs an open cash register holding
					// enough money. With a value of 200 and 150 in cash, compareTo gives -1, so an
					// error shows and nothing is reversed. With 200 or more in cash, the cash
					// reversal is made first and the bank reversal follows.
					if(aux.getOrigem().equals(OrigemMovimentacaoBancariaEnum.TRANSFERENCIA_CONTAS) &&
							aux.getContaDestino() != null && aux.getContaDestino().isContaCaixa()) {
						// If the register cannot be opened, the reversal is abandoned before any
						// service call.
						if (CaixaHelper.abrirCaixa("Seu caixa está fechado. Abra-o primeiro para depois estornar essa movimentação bancária.")) {
							MovimentacaoCaixaService caixaService = new MovimentacaoCaixaService();
							if (caixaService.getTotalEmCaixaFormas().compareTo(aux.getValor()) >= 0) {
								caixaService.gerarEstornoMovimentacaoBancaria(aux, "Estorno de movimentação bancária avulsa", aux.getValor());
							}
							else {
								MessageHelper.openError("Dinheiro em caixa insuficiente para realizar o estorno!");
								return;
							}							
						}
						else return;
					}
					service.gerarEstornoContaPagar(aux, "Estorno de movimentação bancária avulsa", aux.getValor(), null, null);
				}
				else {
					// The success message appears only when this call returns false; the D branch
					// shows no message.
					boolean isProblemaExtorno = service.gerarEstornoContaReceberMovimentacao(aux, "Estorno de movimentação bancária avulsa", aux.getValor(), null, null);
					if (!isProblemaExtorno) {
						MessageHelper.openInformation("Movimentação bancária estornada com sucesso!");
					}
				}
				// Every path that gets past the guards reloads here, so the tab shows the outcome.
				consultaMovimentacoes();
			}
		});
		mntmEstorno.setText("Estornar");
	}

	/**
	 * Returns true only when the entity is not already cancelled and all eleven links are null:
	 * cheque, destination, source, grouped and payable/receivable accounts, duplicate, salary
	 * entry, reversal, returned and received cheques, and voucher. Any one link makes it false.
	 */
	protected boolean verificarCancelamento(final MovimentacaoBancaria mov) {
		if (mov.getStatus() == StatusMovimentoEnum.CANCELAMENTO) {
			return false;
		}
		if (mov.getCheque() == null && mov.getContaDestino() == null &&
				mov.getContaOrigem() == null && mov.getContaAgrupada() == null &&
				mov.getContaPagarReceber() == null && mov.getDuplicataNota() == null &&
				mov.getLancamentoSalario() == null && mov.getMovimentacaoEstorno() == null
				&& mov.getChequeDevolvido() == null && mov.getChequeRecebido() == null && mov.getVale() == null) {
			return true;
		}
		return false;
	}

	/**
	 * The single reload path, called by refresh, search, tab switch, account change, focus and
	 * after a cancel or reversal.
	 */
	private void consultaMovimentacoes() {
		// The dates are copied from the choosers on the calling UI thread before the job is
		// created.
		setarData();
		if (this.dataInicial != null && this.dataFinal != null) {
			final Job job = new Job("Buscando as movimentações bancárias") {
				@Override
				protected IStatus run(final IProgressMonitor monitor) {
					try {
						monitor.beginTask("Buscando as movimentações bancárias", IProgressMonitor.UNKNOWN);
						// The query runs inside syncExec on the display thread together with the
						// widget reads (tab index, and the check boxes through
						// listFormaPagamento), because SWT allows widget access only there. The
						// Job mainly supplies the progress entry.
						Display.getDefault().syncExec(new Runnable() {
							@Override
							public void run() {
								// If the view was closed while the job waited, the query is
								// skipped and movimentacoes keeps its previous value.
								if (!tabFolderMovimentacoes.isDisposed()) {
									if (tabFolderMovimentacoes.getSelectionIndex() == 0) {
										// Only Todas uses the two hide flags. Tabs 1 and 2 pass
										// type C or D, tab 3 sets the eighth argument to true and
										// tab 4 the ninth.
										movimentacoes = service.findAllOptimized(dataInicial, dataFinal, conta, ocultarCancelamentos, ocultarEstornos, listFormaPagamento(), null, false, false);
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 1) {
										movimentacoes = service.findAllOptimized(dataInicial, dataFinal, conta, false, false, listFormaPagamento(), "C", false, false);
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 2) {
										movimentacoes = service.findAllOptimized(dataInicial, dataFinal, conta, false, false, listFormaPagamento(), "D", false, false);
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 3) {
										movimentacoes = service.findAllOptimized(dataInicial, dataFinal, conta, false, false, listFormaPagamento(), null, true, false);
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 4) {
										movimentacoes = service.findAllOptimized(dataInicial, dataFinal, conta, false, false, listFormaPagamento(), null, false, true);
									}
								}
							}
						});
						return Status.OK_STATUS;
					} catch (final Exception e) {
						// Failures are logged and turned into an error status for the job.
						MovimentacoesBancariasView.log.error(e.getMessage(), e);
						return MessageHelper.createErrorStatus(e.getMessage());
					} finally {
						monitor.worked(50);
						monitor.done();
					}
				}
			};

			job.setUser(true);
			job.schedule();
			// done fires on any outcome, OK or error. It always schedules a UIJob that pushes
			// whatever movimentacoes holds into a viewer.
			job.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(final IJobChangeEvent event) {
					final UIJob ui = new UIJob("Atualizando movimentações") {
						@Override
						public IStatus runInUIThread(final IProgressMonitor monitor) {
							try {
								monitor.beginTask("Atualizando movimentações", IProgressMonitor.UNKNOWN);
								// The tab index is read again here to choose which viewer receives
								// the list.
								if (!tabFolderMovimentacoes.isDisposed()) {
									if (tabFolderMovimentacoes.getSelectionIndex() == 0) {
										tvTodas.setInput(movimentacoes);
										tvTodas.refresh();
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 1) {
										tvCredito.setInput(movimentacoes);
										tvCredito.refresh();
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 2) {
										tvDebito.setInput(movimentacoes);
										tvDebito.refresh();
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 3) {
										tvCancelamento.setInput(movimentacoes);
										tvCancelamento.refresh();
									} else if (tabFolderMovimentacoes.getSelectionIndex() == 4) {
										tvEstorno.setInput(movimentacoes);
										tvEstorno.refresh();
									}
									// Totals come from the whole movimentacoes list, not from the
									// rows the search text leaves visible. Typing in the filter
									// does not change them.
									atualizarTotais();
								}
								return Status.OK_STATUS;
							} catch (final Exception e) {
								MovimentacoesBancariasView.log.error(e.getMessage(), e);
								return MessageHelper.createErrorStatus(e.getMessage());
							} finally {
								monitor.done();
							}
						}
					};
					ui.setUser(true);
					ui.schedule();
				}
			});

		} else {
			// If either date is missing, the user is notified and nothing is queried.
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para poder efetuar a busca!");
		}
	}

	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * Recarrega as movimentações ao receber o foco.
	 * 
	 * @see org.eclipse.ui.part.ViewPart#setFocus()
	 */
	@Override
	public void setFocus() {
		// Each time the view gains focus it queries again, so closing a dialog opened from here
		// shows fresh rows.
		this.actionAtualizar.run();
	}

	/**
	 * Builds a new list of the ticked payment methods in the fixed order CARTAODEBITO,
	 * CARTAOCREDITO, VALEALIMENTACAO, VALEREFEICAO. The list is empty when none is ticked. It
	 * reads widgets, so it must run on the UI thread.
	 */
	public List<FormaPagamentoEnum> listFormaPagamento() {
		List<FormaPagamentoEnum> listaM = Lists.newArrayList();
		if (btnCartaoDebito.getSelection()) {
			listaM.add(FormaPagamentoEnum.CARTAODEBITO);
		}
		if (btnCartaoCredito.getSelection()) {
			listaM.add(FormaPagamentoEnum.CARTAOCREDITO);
		}
		if (btnValeAlimentacao.getSelection()) {
			listaM.add(FormaPagamentoEnum.VALEALIMENTACAO);
		}
		if (btnValeRefeicao.getSelection()) {
			listaM.add(FormaPagamentoEnum.VALEREFEICAO);
		}
		return listaM;
	}

	/**
	 * Adds up the rows that are not cancelled: type C goes into entrada and anything else into
	 * saída, and saldo is entrada minus saída. Example: rows C 100, D 30 and a cancelled C 50 give
	 * 100, 30 and 70.
	 */
	private void atualizarTotais() {
		BigDecimal totalSaida = BigDecimal.ZERO;
		BigDecimal totalEntrada = BigDecimal.ZERO;
		for (Object mov : movimentacoes.toArray()) {
			Object[] obj = (Object[]) mov;
			// A row with a null status is left out of both totals.
			if (obj[1] != null && !obj[1].toString().equals(StatusMovimentoEnum.CANCELAMENTO.toString())) {
				if (obj[2] != null && obj[6] != null && obj[2].toString().equals("C")) {
					totalEntrada = MoneyHelper.somar(totalEntrada, new BigDecimal(obj[6].toString()));
				} else {
					totalSaida = MoneyHelper.somar(totalSaida, new BigDecimal(obj[6].toString()));
				}
			}
		}
		// The account balance is asked from ContaService only when a selected account returns a
		// non-empty initial balance; otherwise the field is blanked.
		if(conta != null && conta.getSaldoInicial(conta) != null && !conta.getSaldoInicial(conta).isEmpty()) {
			txtSaldoTotal.setText(NumberFormat.getCurrencyInstance().format(new ContaService().getSaldoConta(conta)));
		}
		else {
			txtSaldoTotal.setText("");
		}
		// The three totals use the default locale's currency format, unlike the table's Valor
		// column, which uses the BRAZIL locale.
		txtCredito.setText(NumberFormat.getCurrencyInstance().format(totalEntrada));
		txtDebito.setText(NumberFormat.getCurrencyInstance().format(totalSaida));
		txtSaldo.setText(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(totalEntrada, totalSaida)));
	}
}
