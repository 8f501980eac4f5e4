/*
 * Builds an Eclipse workbench view that lists deliveries in six status tabs, each a JFace table
 * over Object[] rows returned by DeliveryViewModel.findByFiltrosOptimized. The filter bar (period,
 * client, courier, type, without-courier check), the toolbar refresh, table focus and view
 * activation all call setInputAndRefreshAll. That method reloads only the selected tab, reapplies
 * the shared text filter and recomputes that tab's totals from the rows left visible. Each tab
 * except Cancelados gets a context menu whose items are enabled per selection from the row flags
 * and then act through the single view model before reloading. Tab indices 0 to 5 tested in every
 * switch follow the order in which createPartControl creates the tabs.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenDeliveryEditorCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EditorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.services.DeliveryService;
import br.com.velvonor.ecf.aplicacao.services.EntregadorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.DeliveryViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.StatusItemDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.delivery.Delivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.ItemDelivery;
import br.com.velvonor.ecf.dominio.modelo.delivery.StatusDeliveryEnum;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.telas.dialogs.DeliveryAcertoEntregasDialog;
import br.com.velvonor.ecf.telas.dialogs.FinalizarDeliveryDialog;
import br.com.velvonor.ecf.telas.dialogs.InformarTipoPagamentoDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacaoDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.DeliveryEditorInput;
import br.com.velvonor.ecf.telas.filtros.DeliveryFilterOptimized;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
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
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Every table row is an Object[] read by index: 0 id, 1 number, 2 type ("true" shows Delivery), 3
 * start time, 4 client, 5 phone, 6 address, 7 settlement flag, 8 and 9 flags shown as Pago, 10
 * status enum name, 11 value, 12 delivery time, 13 courier name, 14 seller, 15 notes, 16 delivery
 * fee, 17 a value that must be null or empty for NFC-e, 18 departure time.
 */
public class DeliveryView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.DeliveryView";

	/**
	 * Toolkit built on Display.getDefault() when the view object is constructed; every control
	 * below is adapted or painted by it so all widgets share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Status icons are fetched once, when the class loads, and handed out by getImagemStatus for
	 * the Situação column of every tab.
	 */
	private static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	private static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	private static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	private static final Image ICONE_BOLA_PRETA = ImageEnum.ICONE_BOLA_PRETA.getImage();
	private static final Image ICONE_BOLA_LARANJA = ImageEnum.ICONE_BOLA_LARANJA.getImage();
	private static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();
	
	/**
	 * One view model serves every tab and menu. The fiscal-document handlers store the delivery
	 * they work on in it with setDelivery, so its current delivery is whichever one a handler
	 * loaded last.
	 */
	private DeliveryViewModel viewModel = new DeliveryViewModel();
	/**
	 * A single filter instance is added to all six viewers in criarTabela, so the text set by
	 * atualizarSearchText applies to every tab the next time that tab refreshes, not only to the
	 * visible one.
	 */
	private DeliveryFilterOptimized filtro = new DeliveryFilterOptimized();
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Values read from the two pickers by setarData on each search; atualizarStatusItemDelivery
	 * reuses whatever the last search stored here.
	 */
	private Date dataInicial;
	private Date dataFinal;
	
	private Action actionAdicionar;
	private Action actionAtualizar;
	private Text txtFiltro;
	private TabFolder tabFolderDelivery;
	private TabItem tbtmAbertas;
	private TableViewer tvDeliveryAberto;
	private CheckboxTableViewer tvDeliveryTodas;
	private CheckboxTableViewer tvDeliveryFechadas;
	private TableViewer tvDeliveryCanceladas;
	/**
	 * Holds the empty check column of whichever checkbox viewer was built last; it is assigned
	 * first for the Todas table and then reassigned for the Concluídos table.
	 */
	private TableViewerColumn tvcOpcional;
	private Text txtCliente;
	private Text txtEntregador;
	/**
	 * Optional filters chosen through the selection dialogs; null means none chosen or cleared,
	 * and the null goes to the query as it is.
	 */
	private ClienteFornecedor cliente;
	private Entregador entregador;
	/**
	 * Type filter set by the Tipo radios: null for Todas, true for Delivery, false for Balcão; it
	 * starts null to match the Todas radio being selected.
	 */
	private Boolean tipo = null;
	/**
	 * These totals fields are created only when ValidatorHelper.isPermitidoOcultarTotalizadores()
	 * is false at build time; otherwise they stay null, which is why calcularTotais repeats the
	 * same check before writing them.
	 */
	private Text txtTotalDeliveryAberto;
	private Text txtTotalBalcaoAberto;
	private Text txtTotalTaxaEntregaAberto;
	private Text txtTotalAberto;
	private Text txtTotalDeliveryTodas;
	private Text txtTotalBalcaoTodas;
	private Text txtTotalTaxaEntregaTodas;
	private Text txtTotalTodas;
	private Text txtTotalDeliveryFechadas;
	private Text txtTotalBalcaoFechadas;
	private Text txtTotalTaxaEntregaFechadas;
	private Text txtTotalFechadas;
	private Text txtTotalDeliveryCanceladas;
	private Text txtTotalBalcaoCanceladas;
	private Text txtTotalTaxaEntregaCanceladas;
	private Text txtTotalCanceladas;
	private Action actionAcertoEntregador;
	private TableViewer tvDeliveryProntoEntrega;
	private Text txtTotalDeliveryProntoEntrega;
	private Text txtTotalBalcaoProntoEntrega;
	private Text txtTotalTaxaEntregaProntaEntrega;
	private Text txtTotalProntaEntrega;
	private TableViewer tvDeliverySaiuEntrega;
	private Text txtTotalDeliverySaiuEntrega;
	private Text txtTotalBalcaoSaiuEntrega;
	private Text txtTotalTaxaEntregaSaiuEntrega;
	private Text txtTotalSaiuEntrega;
	/**
	 * Context menu reassigned by the Todas, Saiu para entrega and Concluídos menu builders; the
	 * Abertas and Pronto para entrega builders use a local menu instead.
	 */
	private Menu menu_1;
	/**
	 * Check box whose state is read on every search and passed as the last argument of
	 * findByFiltrosOptimized.
	 */
	private Button btnShowSemEntregador;

	/**
	 * Actions are created here, before createPartControl runs, because that method adds them to
	 * the form toolbar at its end and needs them to exist by then.
	 */
	public DeliveryView() {
		createActions();
	}

	/**
	 * Lays out the filter section, the six tab pages and the toolbar. Each tab gets its table from
	 * criarTabela, its own context menu builder and, unless totals may be hidden, a totals
	 * section. The order in which tabs are created fixes the indices 0 to 5 that
	 * setInputAndRefreshAll, atualizarSearchText and setValoresTotais test, so reordering tabs
	 * means updating all three.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formDelivery = formToolkit.createForm(parent);
		formDelivery.setImage(ImageCache.getImage("delivery/gerenciar32.png"));
		formToolkit.paintBordersFor(formDelivery);
		formDelivery.setText("Controle de delivery");
		formDelivery.getBody().setLayout(new GridLayout(1, false));

		Section sctnFiltros = formToolkit.createSection(formDelivery.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Fifteen grid columns; the horizontal spans given to the widgets below decide where the
		// filter row wraps, so changing a span shifts every later widget.
		compositeFiltros.setLayout(new GridLayout(15, false));

		Label lblPerodo = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblPerodo, true, true);
		lblPerodo.setText("Período");

		// Both pickers start at the current date; their values are read only when a search runs,
		// through setarData in buscarPeriodo.
		dtInicial = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, new Date());
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAte = new Label(compositeFiltros, SWT.NONE);
		lblAte.setText("até");
		formToolkit.adapt(lblAte, true, true);

		dtFinal = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, new Date());
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		// Buscar reloads only the visible tab with the current filters; the other tabs refresh
		// when they are shown and their table gains focus.
		Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setInputAndRefreshAll();

			}
		});
		btnBuscar.setText("Buscar");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);

		Label lblClientefornecedor = new Label(compositeFiltros, SWT.NONE);
		lblClientefornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblClientefornecedor, true, true);
		lblClientefornecedor.setText("Cliente/Fornecedor");

		txtCliente = new Text(compositeFiltros, SWT.BORDER);
		// Read-only and disabled so the client can only be set by the search button and cleared by
		// the clean button, which keeps this text and the cliente field in step.
		txtCliente.setEditable(false);
		txtCliente.setEnabled(false);
		GridData gdTxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdTxtCliente.widthHint = 400;
		txtCliente.setLayoutData(gdTxtCliente);
		formToolkit.adapt(txtCliente, true, true);

		Button btnBuscarClienteFornecedor = new Button(compositeFiltros, SWT.NONE);
		btnBuscarClienteFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnBuscarClienteFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling the dialog keeps the current client filter.
				ClienteFornecedor cli = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if (cli == null) {
					return;
				}
				cliente = cli;
				txtCliente.setText(cliente.getNome());
				setInputAndRefreshAll();
			}
		});
		formToolkit.adapt(btnBuscarClienteFornecedor, true, true);

		// Clearing resets both the field and the shown text before reloading, so the next query
		// receives a null client.
		Button btnLimparCliente = new Button(compositeFiltros, SWT.NONE);
		btnLimparCliente.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				txtCliente.setText("");
				setInputAndRefreshAll();
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);

		Group grpTipo = new Group(compositeFiltros, SWT.NONE);
		grpTipo.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		grpTipo.setText("Tipo");
		formToolkit.adapt(grpTipo);
		formToolkit.paintBordersFor(grpTipo);
		grpTipo.setLayout(new GridLayout(3, false));

		// The three radios set tipo to null, true or false and reload at once; Todas starts
		// selected to agree with tipo's initial null.
		Button btnTodas = new Button(grpTipo, SWT.RADIO);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = null;
				setInputAndRefreshAll();
			}
		});
		btnTodas.setSelection(true);
		formToolkit.adapt(btnTodas, true, true);
		btnTodas.setText("Todas");

		Button btnDelivery = new Button(grpTipo, SWT.RADIO);
		btnDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = true;
				setInputAndRefreshAll();
			}
		});
		formToolkit.adapt(btnDelivery, true, true);
		btnDelivery.setText("Delivery");

		Button btnBalco = new Button(grpTipo, SWT.RADIO);
		btnBalco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = false;
				setInputAndRefreshAll();
			}
		});
		formToolkit.adapt(btnBalco, true, true);
		btnBalco.setText("Balcão");

		Label lblBuscar = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		// Search box with search and cancel icons; its text narrows the already loaded rows
		// through the shared filter and never runs a new query.
		txtFiltro = new Text(compositeFiltros, SWT.BORDER | SWT.ICON_SEARCH | SWT.SEARCH | SWT.ICON_CANCEL);
		GridData gdTxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Each key release reapplies the filter, so the rows and totals follow the text as it is
		// typed.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {

				atualizarSearchText();
			}

		});
		// Default selection also arrives for Enter; only the cancel-icon case (detail CANCEL) is
		// handled here, because typed changes, Enter included, already refilter through
		// keyReleased.
		txtFiltro.addSelectionListener(new SelectionAdapter() {

			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.detail == SWT.CANCEL) {
					atualizarSearchText();
				}
			}
		});
		txtFiltro.setMessage("Filtro...");
		formToolkit.adapt(txtFiltro, true, true);

		Label lblEntregador = new Label(compositeFiltros, SWT.NONE);
		lblEntregador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEntregador, true, true);
		lblEntregador.setText("Entregador");

		txtEntregador = new Text(compositeFiltros, SWT.BORDER);
		txtEntregador.setEditable(false);
		txtEntregador.setEnabled(false);
		GridData gdtxtEntregador = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gdtxtEntregador.widthHint = 150;
		txtEntregador.setLayoutData(gdtxtEntregador);
		formToolkit.adapt(txtEntregador, true, true);

		Button btnEntregador = new Button(compositeFiltros, SWT.NONE);
		btnEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This dialog receives the full courier list from EntregadorService; cancelling it
				// returns null and keeps the current courier filter untouched.
				Entregador entr = DialogHelper.openEntregadorSelectionDialog(new EntregadorService().findAll());
				if (entr == null) {
					return;
				}
				entregador = entr;
				txtEntregador.setText(entr.getNome());
				setInputAndRefreshAll();
			}
		});
		btnEntregador.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnEntregador, true, true);

		Button btnLimparEntregador = new Button(compositeFiltros, SWT.NONE);
		btnLimparEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLimparEntregador.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				entregador = null;
				txtEntregador.setText("");
				setInputAndRefreshAll();
			}
		});
		formToolkit.adapt(btnLimparEntregador, true, true);

		// Toggling the check reloads immediately; buscarPeriodo reads its state on each query.
		btnShowSemEntregador = new Button(compositeFiltros, SWT.CHECK);
		btnShowSemEntregador.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnShowSemEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setInputAndRefreshAll();
			}
		});
		formToolkit.adapt(btnShowSemEntregador, true, true);
		btnShowSemEntregador.setText("Buscar deliveries sem entregador");

		// Tabs are added in the order Abertas, Pronto para entrega, Saiu para entrega, Todas,
		// Concluídos, Cancelados, which gives them indices 0 to 5.
		tabFolderDelivery = new TabFolder(formDelivery.getBody(), SWT.NONE);
		tabFolderDelivery.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		formToolkit.adapt(tabFolderDelivery);
		formToolkit.paintBordersFor(tabFolderDelivery);

		tbtmAbertas = new TabItem(tabFolderDelivery, SWT.NONE);
		tbtmAbertas.setText(" Abertas | F5");
		tbtmAbertas.setImage(ImageCache.getImage("funcoes/up-gnome16.png"));
		tbtmAbertas.setToolTipText("Clique sobre a aba ou pressione F5 para ver todas os delivery que estão abertas");

		Composite compositeAbertas = new Composite(tabFolderDelivery, SWT.NONE);
		tbtmAbertas.setControl(compositeAbertas);
		formToolkit.paintBordersFor(compositeAbertas);
		compositeAbertas.setLayout(new GridLayout(1, false));

		// Multi-select so the status, cancel and courier actions of the context menu can act on
		// several rows at once.
		tvDeliveryAberto = new TableViewer(compositeAbertas, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criarTabela(tvDeliveryAberto);
		criarMenuContextoAbertos(tvDeliveryAberto);
		// Totals widgets are built only when hiding totals is not permitted; calcularTotais guards
		// its writes with the same check so the null fields are never touched.
		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			totalizadorAbertos(compositeAbertas);
		}

		TabItem tbtmProntoParaEntrega = new TabItem(tabFolderDelivery, SWT.NONE);
		tbtmProntoParaEntrega.setImage(ImageCache.getImage("delivery/prontoentrega16.png"));
		tbtmProntoParaEntrega.setText("Pronto para entrega | F6");
		tbtmProntoParaEntrega.setToolTipText("Clique sobre a aba ou pressione F6 para ver todas os delivery que estão prontos para entrega");

		Composite compositeProntoEntrega = new Composite(tabFolderDelivery, SWT.NONE);
		tbtmProntoParaEntrega.setControl(compositeProntoEntrega);
		formToolkit.paintBordersFor(compositeProntoEntrega);
		compositeProntoEntrega.setLayout(new GridLayout(1, false));

		// This tab shows both PRONTO_ENTREGA and CONFERIDA rows, merged into one list by
		// setInputAndRefreshAll.
		tvDeliveryProntoEntrega = new TableViewer(compositeProntoEntrega, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table tbDeliveryProntaEntrega = tvDeliveryProntoEntrega.getTable();
		tbDeliveryProntaEntrega.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		criarTabela(tvDeliveryProntoEntrega);
		criarMenuContextoProntoEntrega(tvDeliveryProntoEntrega);
		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			totalizarProntoEntrega(compositeProntoEntrega);
		}

		TabItem tbtmProntoSaiuEntrega = new TabItem(tabFolderDelivery, SWT.NONE);
		tbtmProntoSaiuEntrega.setImage(ImageCache.getImage("delivery/saiuentrega16.png"));
		tbtmProntoSaiuEntrega.setText("Saiu para entrega | F7");
		tbtmProntoSaiuEntrega.setToolTipText("Clique sobre a aba ou pressione F7 para ver todas os delivery que estão prontos para entrega");

		Composite compositeSaiuEntrega = new Composite(tabFolderDelivery, SWT.NONE);
		tbtmProntoSaiuEntrega.setControl(compositeSaiuEntrega);
		formToolkit.paintBordersFor(compositeSaiuEntrega);
		compositeSaiuEntrega.setLayout(new GridLayout(1, false));

		tvDeliverySaiuEntrega = new TableViewer(compositeSaiuEntrega, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		Table tbDeliverySaiuEntrega = tvDeliverySaiuEntrega.getTable();
		tbDeliverySaiuEntrega.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		criarTabela(tvDeliverySaiuEntrega);
		criarMenuContextoSaiuEntrega(tvDeliverySaiuEntrega);
		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			totalizadorSaiuEntrega(compositeSaiuEntrega);
		}

		TabItem tbtmTodas = new TabItem(tabFolderDelivery, SWT.NONE);
		tbtmTodas.setText(" Todas | F8");
		tbtmTodas.setImage(ImageCache.getImage("delivery/todos16.png"));
		tbtmTodas.setToolTipText("Clique sobre a aba ou pressione F8 para ver todos os delivery");

		Composite compositeTodas = new Composite(tabFolderDelivery, SWT.NONE);
		tbtmTodas.setControl(compositeTodas);
		formToolkit.paintBordersFor(compositeTodas);
		compositeTodas.setLayout(new GridLayout(1, false));
		// Todas and Concluídos use checkbox viewers so courier settlement can work on checked rows
		// as well as selected ones.
		tvDeliveryTodas = CheckboxTableViewer.newCheckList(compositeTodas, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI);
		// Extra leading column with an empty label that holds the row check box, placed ahead of
		// the thirteen columns criarTabela adds next.
		tvcOpcional = new TableViewerColumn(tvDeliveryTodas, SWT.CHECK);
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableColumn tblclmnOpcional = tvcOpcional.getColumn();
		tblclmnOpcional.setWidth(30);
		tblclmnOpcional.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		criarTabela(tvDeliveryTodas);
		criarMenuContextoTodos(tvDeliveryTodas);

		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			totalizadorTodos(compositeTodas);
		}

		TabItem tbtmConcluidos = new TabItem(tabFolderDelivery, SWT.NONE);
		tbtmConcluidos.setText("Concluídos | F9");
		tbtmConcluidos.setImage(ImageCache.getImage("funcoes/check32.png"));
		tbtmConcluidos.setToolTipText("Clique sobre a aba ou pressione F9 para ver todos os delivery finalizados");

		Composite compositeConcluidos = new Composite(tabFolderDelivery, SWT.NONE);
		tbtmConcluidos.setControl(compositeConcluidos);
		formToolkit.paintBordersFor(compositeConcluidos);
		compositeConcluidos.setLayout(new GridLayout(1, false));

		tvDeliveryFechadas = CheckboxTableViewer.newCheckList(compositeConcluidos, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK | SWT.MULTI);
		// Same check column for the Concluídos table; from here on tvcOpcional refers to this one.
		tvcOpcional = new TableViewerColumn(tvDeliveryFechadas, SWT.CHECK);
		tvcOpcional.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnOpcionalFechadas = tvcOpcional.getColumn();
		tblclmnOpcionalFechadas.setWidth(30);
		tblclmnOpcionalFechadas.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		criarTabela(tvDeliveryFechadas);
		criarMenuContextoFechados(tvDeliveryFechadas);

		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			totalizadorFechadas(compositeConcluidos);
		}

		TabItem tbtmCanceladas = new TabItem(tabFolderDelivery, SWT.NONE);
		tbtmCanceladas.setText(" Cancelados | F10");
		tbtmCanceladas.setImage(ImageCache.getImage("funcoes/deletarCancelar16.png"));
		tbtmCanceladas.setToolTipText("Clique sobre a aba ou pressione F10 para ver todos os deliverys cancelados");

		Composite compositeCanceladas = new Composite(tabFolderDelivery, SWT.NONE);
		tbtmCanceladas.setControl(compositeCanceladas);
		formToolkit.paintBordersFor(compositeCanceladas);
		compositeCanceladas.setLayout(new GridLayout(1, false));

		// Cancelled deliveries get a table and totals but no context menu, so no action can be
		// started from this tab.
		tvDeliveryCanceladas = new TableViewer(compositeCanceladas, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		criarTabela(tvDeliveryCanceladas);
		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			totalizadorCanceladas(compositeCanceladas);
		}

		// Toolbar order is settlement, add, refresh; update(true) forces the toolbar to show the
		// items just added.
		formDelivery.getToolBarManager().add(actionAcertoEntregador);
		formDelivery.getToolBarManager().add(actionAdicionar);
		formDelivery.getToolBarManager().add(actionAtualizar);
		formDelivery.getToolBarManager().update(true);

	}

	/**
	 * Builds the Totalizadores section under the Saiu para entrega table as label and text pairs
	 * in an eight-column grid, storing the four text fields that setValoresTotais fills for tab
	 * index 2.
	 */
	private void totalizadorSaiuEntrega(Composite compositeSaiuEntrega) {
		Section sctnTotalizadoresSaiuEntrega = formToolkit.createSection(compositeSaiuEntrega, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnTotalizadoresSaiuEntrega);
		sctnTotalizadoresSaiuEntrega.setText("Totalizadores");

		Composite compositeTotalizadoresSaiuEntrega = formToolkit.createComposite(sctnTotalizadoresSaiuEntrega, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresSaiuEntrega);
		sctnTotalizadoresSaiuEntrega.setClient(compositeTotalizadoresSaiuEntrega);
		compositeTotalizadoresSaiuEntrega.setLayout(new GridLayout(8, false));

		Label lblTotalDeliverySaiuEntrega = new Label(compositeTotalizadoresSaiuEntrega, SWT.NONE);
		lblTotalDeliverySaiuEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeliverySaiuEntrega, true, true);
		lblTotalDeliverySaiuEntrega.setText("Total delivery");

		txtTotalDeliverySaiuEntrega = new Text(compositeTotalizadoresSaiuEntrega, SWT.BORDER);
		GridData gdTxtTotalDeliverySaiuEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDeliverySaiuEntrega.widthHint = 100;
		txtTotalDeliverySaiuEntrega.setLayoutData(gdTxtTotalDeliverySaiuEntrega);
		formToolkit.adapt(txtTotalDeliverySaiuEntrega, true, true);

		Label lblTotalBalcaoSaiuEntrega = new Label(compositeTotalizadoresSaiuEntrega, SWT.NONE);
		lblTotalBalcaoSaiuEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBalcaoSaiuEntrega, true, true);
		lblTotalBalcaoSaiuEntrega.setText("Total balcão");

		txtTotalBalcaoSaiuEntrega = new Text(compositeTotalizadoresSaiuEntrega, SWT.BORDER);
		GridData gdTxtTotalBalcaoSaiuEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalBalcaoSaiuEntrega.widthHint = 100;
		txtTotalBalcaoSaiuEntrega.setLayoutData(gdTxtTotalBalcaoSaiuEntrega);
		formToolkit.adapt(txtTotalBalcaoSaiuEntrega, true, true);

		Label lblTotalTaxaDeSaiuEntrega = new Label(compositeTotalizadoresSaiuEntrega, SWT.NONE);
		lblTotalTaxaDeSaiuEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTaxaDeSaiuEntrega, true, true);
		lblTotalTaxaDeSaiuEntrega.setText("Total taxa de entrega");

		txtTotalTaxaEntregaSaiuEntrega = new Text(compositeTotalizadoresSaiuEntrega, SWT.BORDER);
		GridData gdTxtTotalTaxaEntregaSaiuEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTaxaEntregaSaiuEntrega.widthHint = 100;
		txtTotalTaxaEntregaSaiuEntrega.setLayoutData(gdTxtTotalTaxaEntregaSaiuEntrega);
		formToolkit.adapt(txtTotalTaxaEntregaSaiuEntrega, true, true);

		Label lblTotalSaiuEntrega = new Label(compositeTotalizadoresSaiuEntrega, SWT.NONE);
		lblTotalSaiuEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalSaiuEntrega, true, true);
		lblTotalSaiuEntrega.setText("Total");

		txtTotalSaiuEntrega = new Text(compositeTotalizadoresSaiuEntrega, SWT.BORDER);
		GridData gdTxtTotalSaiuEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalSaiuEntrega.widthHint = 100;
		txtTotalSaiuEntrega.setLayoutData(gdTxtTotalSaiuEntrega);
		formToolkit.adapt(txtTotalSaiuEntrega, true, true);

	}

	/**
	 * Same layout for the Pronto para entrega tab; the fields created here are written by
	 * setValoresTotais for tab index 1, where the grand total includes the fee.
	 */
	private void totalizarProntoEntrega(Composite compositeProntoEntrega) {
		Section sctnTotalizadoresProntoEntrega = formToolkit.createSection(compositeProntoEntrega, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnTotalizadoresProntoEntrega);
		sctnTotalizadoresProntoEntrega.setText("Totalizadores");

		Composite compositeTotalizadoresProntoEntrega = formToolkit.createComposite(sctnTotalizadoresProntoEntrega, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresProntoEntrega);
		sctnTotalizadoresProntoEntrega.setClient(compositeTotalizadoresProntoEntrega);
		compositeTotalizadoresProntoEntrega.setLayout(new GridLayout(8, false));

		Label lblTotalDeliveryProntoEntrega = new Label(compositeTotalizadoresProntoEntrega, SWT.NONE);
		lblTotalDeliveryProntoEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeliveryProntoEntrega, true, true);
		lblTotalDeliveryProntoEntrega.setText("Total delivery");

		txtTotalDeliveryProntoEntrega = new Text(compositeTotalizadoresProntoEntrega, SWT.BORDER);
		GridData gdTxtTotalDeliveryProntoEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDeliveryProntoEntrega.widthHint = 100;
		txtTotalDeliveryProntoEntrega.setLayoutData(gdTxtTotalDeliveryProntoEntrega);
		formToolkit.adapt(txtTotalDeliveryProntoEntrega, true, true);

		Label lblTotalBalcaoProntoEntrega = new Label(compositeTotalizadoresProntoEntrega, SWT.NONE);
		lblTotalBalcaoProntoEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBalcaoProntoEntrega, true, true);
		lblTotalBalcaoProntoEntrega.setText("Total balcão");

		txtTotalBalcaoProntoEntrega = new Text(compositeTotalizadoresProntoEntrega, SWT.BORDER);
		GridData gdTxtTotalBalcaoProntoEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalBalcaoProntoEntrega.widthHint = 100;
		txtTotalBalcaoProntoEntrega.setLayoutData(gdTxtTotalBalcaoProntoEntrega);
		formToolkit.adapt(txtTotalBalcaoProntoEntrega, true, true);

		Label lblTotalTaxaDeProntoEntrega = new Label(compositeTotalizadoresProntoEntrega, SWT.NONE);
		lblTotalTaxaDeProntoEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTaxaDeProntoEntrega, true, true);
		lblTotalTaxaDeProntoEntrega.setText("Total taxa de entrega");

		txtTotalTaxaEntregaProntaEntrega = new Text(compositeTotalizadoresProntoEntrega, SWT.BORDER);
		GridData gdTxtTotalTaxaEntregaProntoEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTaxaEntregaProntoEntrega.widthHint = 100;
		txtTotalTaxaEntregaProntaEntrega.setLayoutData(gdTxtTotalTaxaEntregaProntoEntrega);
		formToolkit.adapt(txtTotalTaxaEntregaProntaEntrega, true, true);

		Label lblTotalProntoEntrega = new Label(compositeTotalizadoresProntoEntrega, SWT.NONE);
		lblTotalProntoEntrega.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalProntoEntrega, true, true);
		lblTotalProntoEntrega.setText("Total");

		txtTotalProntaEntrega = new Text(compositeTotalizadoresProntoEntrega, SWT.BORDER);
		GridData gdTxtTotalProntoEntrega = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalProntoEntrega.widthHint = 100;
		txtTotalProntaEntrega.setLayoutData(gdTxtTotalProntoEntrega);
		formToolkit.adapt(txtTotalProntaEntrega, true, true);

	}

	/**
	 * Totals section for the Cancelados tab; unlike the two builders above, the Total box comes
	 * before the fee box, and the fields are written for tab index 5.
	 */
	private void totalizadorCanceladas(Composite compositeCanceladas) {
		Section sctnTotalizadoresCanceladas = formToolkit.createSection(compositeCanceladas, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnTotalizadoresCanceladas);
		sctnTotalizadoresCanceladas.setText("Totalizadores");

		Composite compositeTotalizadoresCanceladas = formToolkit.createComposite(sctnTotalizadoresCanceladas, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresCanceladas);
		sctnTotalizadoresCanceladas.setClient(compositeTotalizadoresCanceladas);
		compositeTotalizadoresCanceladas.setLayout(new GridLayout(8, false));

		Label lblTotalDeliveryCanceladas = new Label(compositeTotalizadoresCanceladas, SWT.NONE);
		lblTotalDeliveryCanceladas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeliveryCanceladas, true, true);
		lblTotalDeliveryCanceladas.setText("Total delivery");

		txtTotalDeliveryCanceladas = new Text(compositeTotalizadoresCanceladas, SWT.BORDER);
		GridData gdTxtTotalDeliveryCanceladas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDeliveryCanceladas.widthHint = 100;
		txtTotalDeliveryCanceladas.setLayoutData(gdTxtTotalDeliveryCanceladas);
		formToolkit.adapt(txtTotalDeliveryCanceladas, true, true);

		Label lblTotalBalcaoCanceladas = new Label(compositeTotalizadoresCanceladas, SWT.NONE);
		lblTotalBalcaoCanceladas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBalcaoCanceladas, true, true);
		lblTotalBalcaoCanceladas.setText("Total balcão");

		txtTotalBalcaoCanceladas = new Text(compositeTotalizadoresCanceladas, SWT.BORDER);
		GridData gdTxtTotalBalcaoCanceladas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalBalcaoCanceladas.widthHint = 100;
		txtTotalBalcaoCanceladas.setLayoutData(gdTxtTotalBalcaoCanceladas);
		formToolkit.adapt(txtTotalBalcaoCanceladas, true, true);

		Label lblTotalTodasCanceladas = new Label(compositeTotalizadoresCanceladas, SWT.NONE);
		lblTotalTodasCanceladas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTodasCanceladas, true, true);
		lblTotalTodasCanceladas.setText("Total");

		txtTotalCanceladas = new Text(compositeTotalizadoresCanceladas, SWT.BORDER);
		GridData gdTxtTotalCanceladas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalCanceladas.widthHint = 100;
		txtTotalCanceladas.setLayoutData(gdTxtTotalCanceladas);
		formToolkit.adapt(txtTotalCanceladas, true, true);

		Label lblTotalTaxaDeCanceladas = new Label(compositeTotalizadoresCanceladas, SWT.NONE);
		lblTotalTaxaDeCanceladas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTaxaDeCanceladas, true, true);
		lblTotalTaxaDeCanceladas.setText("Total taxa de entrega");

		txtTotalTaxaEntregaCanceladas = new Text(compositeTotalizadoresCanceladas, SWT.BORDER);
		GridData gdTxtTotalTaxaEntregaCanceladas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTaxaEntregaCanceladas.widthHint = 100;
		txtTotalTaxaEntregaCanceladas.setLayoutData(gdTxtTotalTaxaEntregaCanceladas);
		formToolkit.adapt(txtTotalTaxaEntregaCanceladas, true, true);

	}

	/**
	 * Totals section for the Concluídos tab with Total before the fee box; written for tab index
	 * 4.
	 */
	private void totalizadorFechadas(Composite compositeConcluidos) {
		Section sctnTotalizadoresFechadas = formToolkit.createSection(compositeConcluidos, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnTotalizadoresFechadas);
		sctnTotalizadoresFechadas.setText("Totalizadores");

		Composite compositeTotalizadoresFechadas = formToolkit.createComposite(sctnTotalizadoresFechadas, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresFechadas);
		sctnTotalizadoresFechadas.setClient(compositeTotalizadoresFechadas);
		compositeTotalizadoresFechadas.setLayout(new GridLayout(8, false));

		Label lblTotalDeliveryFechadas = new Label(compositeTotalizadoresFechadas, SWT.NONE);
		lblTotalDeliveryFechadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeliveryFechadas, true, true);
		lblTotalDeliveryFechadas.setText("Total delivery");

		txtTotalDeliveryFechadas = new Text(compositeTotalizadoresFechadas, SWT.BORDER);
		GridData gdTxtTotalDeliveryFechadas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDeliveryFechadas.widthHint = 100;
		txtTotalDeliveryFechadas.setLayoutData(gdTxtTotalDeliveryFechadas);
		formToolkit.adapt(txtTotalDeliveryFechadas, true, true);

		Label lblTotalBalcaoFechadas = new Label(compositeTotalizadoresFechadas, SWT.NONE);
		lblTotalBalcaoFechadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBalcaoFechadas, true, true);
		lblTotalBalcaoFechadas.setText("Total balcão");

		txtTotalBalcaoFechadas = new Text(compositeTotalizadoresFechadas, SWT.BORDER);
		GridData gdTxtTotalBalcaoFechadas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalBalcaoFechadas.widthHint = 100;
		txtTotalBalcaoFechadas.setLayoutData(gdTxtTotalBalcaoFechadas);
		formToolkit.adapt(txtTotalBalcaoFechadas, true, true);

		Label lblTotalTodasFechadas = new Label(compositeTotalizadoresFechadas, SWT.NONE);
		lblTotalTodasFechadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTodasFechadas, true, true);
		lblTotalTodasFechadas.setText("Total");

		txtTotalFechadas = new Text(compositeTotalizadoresFechadas, SWT.BORDER);
		GridData gdTxtTotalFechadas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalFechadas.widthHint = 100;
		txtTotalFechadas.setLayoutData(gdTxtTotalFechadas);
		formToolkit.adapt(txtTotalFechadas, true, true);

		Label lblTotalTaxaDeFechadas = new Label(compositeTotalizadoresFechadas, SWT.NONE);
		lblTotalTaxaDeFechadas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTaxaDeFechadas, true, true);
		lblTotalTaxaDeFechadas.setText("Total taxa de entrega");

		txtTotalTaxaEntregaFechadas = new Text(compositeTotalizadoresFechadas, SWT.BORDER);
		GridData gdTxtTotalTaxaEntregaFechadas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTaxaEntregaFechadas.widthHint = 100;
		txtTotalTaxaEntregaFechadas.setLayoutData(gdTxtTotalTaxaEntregaFechadas);
		formToolkit.adapt(txtTotalTaxaEntregaFechadas, true, true);

	}

	/**
	 * Totals section for the Todas tab with Total before the fee box; written for tab index 3.
	 */
	private void totalizadorTodos(Composite compositeTodas) {
		Section sctnTotalizadoresTodas = formToolkit.createSection(compositeTodas, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnTotalizadoresTodas);
		sctnTotalizadoresTodas.setText("Totalizadores");

		Composite compositeTotalizadoresTodas = formToolkit.createComposite(sctnTotalizadoresTodas, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresTodas);
		sctnTotalizadoresTodas.setClient(compositeTotalizadoresTodas);
		compositeTotalizadoresTodas.setLayout(new GridLayout(8, false));

		Label lblTotalDeliveryTodas = new Label(compositeTotalizadoresTodas, SWT.NONE);
		lblTotalDeliveryTodas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeliveryTodas, true, true);
		lblTotalDeliveryTodas.setText("Total delivery");

		txtTotalDeliveryTodas = new Text(compositeTotalizadoresTodas, SWT.BORDER);
		GridData gdTxtTotalDeliveryTodas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDeliveryTodas.widthHint = 100;
		txtTotalDeliveryTodas.setLayoutData(gdTxtTotalDeliveryTodas);
		formToolkit.adapt(txtTotalDeliveryTodas, true, true);

		Label lblTotalBalcaoTodas = new Label(compositeTotalizadoresTodas, SWT.NONE);
		lblTotalBalcaoTodas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBalcaoTodas, true, true);
		lblTotalBalcaoTodas.setText("Total balcão");

		txtTotalBalcaoTodas = new Text(compositeTotalizadoresTodas, SWT.BORDER);
		GridData gdTxtTotalBalcaoTodas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalBalcaoTodas.widthHint = 100;
		txtTotalBalcaoTodas.setLayoutData(gdTxtTotalBalcaoTodas);
		formToolkit.adapt(txtTotalBalcaoTodas, true, true);

		Label lblTotalTodas = new Label(compositeTotalizadoresTodas, SWT.NONE);
		lblTotalTodas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTodas, true, true);
		lblTotalTodas.setText("Total");

		txtTotalTodas = new Text(compositeTotalizadoresTodas, SWT.BORDER);
		GridData gdTxtTotalTodas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTodas.widthHint = 100;
		txtTotalTodas.setLayoutData(gdTxtTotalTodas);
		formToolkit.adapt(txtTotalTodas, true, true);

		Label lblTotalTaxaDeTodas = new Label(compositeTotalizadoresTodas, SWT.NONE);
		lblTotalTaxaDeTodas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTaxaDeTodas, true, true);
		lblTotalTaxaDeTodas.setText("Total taxa de entrega");

		txtTotalTaxaEntregaTodas = new Text(compositeTotalizadoresTodas, SWT.BORDER);
		GridData gdTxtTotalTaxaEntregaTodas = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTaxaEntregaTodas.widthHint = 100;
		txtTotalTaxaEntregaTodas.setLayoutData(gdTxtTotalTaxaEntregaTodas);
		formToolkit.adapt(txtTotalTaxaEntregaTodas, true, true);

	}

	/**
	 * Totals section for the Abertas tab with Total before the fee box; written for tab index 0.
	 */
	private void totalizadorAbertos(Composite compositeAbertas) {
		Section sctnTotalizadoresAberto = formToolkit.createSection(compositeAbertas, Section.TITLE_BAR);
		formToolkit.paintBordersFor(sctnTotalizadoresAberto);
		sctnTotalizadoresAberto.setText("Totalizadores");

		Composite compositeTotalizadoresAberto = formToolkit.createComposite(sctnTotalizadoresAberto, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizadoresAberto);
		sctnTotalizadoresAberto.setClient(compositeTotalizadoresAberto);
		compositeTotalizadoresAberto.setLayout(new GridLayout(8, false));

		Label lblTotalDeliveryAberto = new Label(compositeTotalizadoresAberto, SWT.NONE);
		lblTotalDeliveryAberto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeliveryAberto, true, true);
		lblTotalDeliveryAberto.setText("Total delivery");

		txtTotalDeliveryAberto = new Text(compositeTotalizadoresAberto, SWT.BORDER);
		GridData gdTxtTotalDeliveryAberto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalDeliveryAberto.widthHint = 100;
		txtTotalDeliveryAberto.setLayoutData(gdTxtTotalDeliveryAberto);
		formToolkit.adapt(txtTotalDeliveryAberto, true, true);

		Label lblTotalBalcaoAberto = new Label(compositeTotalizadoresAberto, SWT.NONE);
		lblTotalBalcaoAberto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalBalcaoAberto, true, true);
		lblTotalBalcaoAberto.setText("Total balcão");

		txtTotalBalcaoAberto = new Text(compositeTotalizadoresAberto, SWT.BORDER);
		GridData gdTxtTotalBalcaoAberto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalBalcaoAberto.widthHint = 100;
		txtTotalBalcaoAberto.setLayoutData(gdTxtTotalBalcaoAberto);
		formToolkit.adapt(txtTotalBalcaoAberto, true, true);

		Label lblTotalAberto = new Label(compositeTotalizadoresAberto, SWT.NONE);
		lblTotalAberto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalAberto, true, true);
		lblTotalAberto.setText("Total");

		txtTotalAberto = new Text(compositeTotalizadoresAberto, SWT.BORDER);
		GridData gdTxtTotalAberto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalAberto.widthHint = 100;
		txtTotalAberto.setLayoutData(gdTxtTotalAberto);
		formToolkit.adapt(txtTotalAberto, true, true);

		Label lblTotalTaxaDeAberto = new Label(compositeTotalizadoresAberto, SWT.NONE);
		lblTotalTaxaDeAberto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalTaxaDeAberto, true, true);
		lblTotalTaxaDeAberto.setText("Total taxa de entrega");

		txtTotalTaxaEntregaAberto = new Text(compositeTotalizadoresAberto, SWT.BORDER);
		GridData gdTxtTotalTaxaEntregaAberto = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTaxaEntregaAberto.widthHint = 100;
		txtTotalTaxaEntregaAberto.setLayoutData(gdTxtTotalTaxaEntregaAberto);
		formToolkit.adapt(txtTotalTaxaEntregaAberto, true, true);
	}

	/**
	 * Configures a viewer for Object[] rows: array content, the shared filter, a double click that
	 * opens the delivery in its editor, a focus listener that reloads, and thirteen data columns
	 * with label providers, three of them sortable. All six tabs use this same column set, so a
	 * change here changes every tab.
	 */
	private void criarTabela(final TableViewer tableViewer) {

		// ArrayContentProvider takes the List given to setInput, so each element the columns
		// receive is one Object[] of the query result.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.addFilter(filtro);

		Table tableDelivery = tableViewer.getTable();
		tableDelivery.setLinesVisible(true);
		tableDelivery.setHeaderVisible(true);
		GridData gd_tableDelivery = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Wide hint so all columns fit; the grid data still fills and grabs the space available.
		gd_tableDelivery.widthHint = 1535;
		tableDelivery.setLayoutData(gd_tableDelivery);
		formToolkit.paintBordersFor(tableDelivery);

		// Double click loads the full delivery by the id in index 0 and opens it in the delivery
		// editor; when the selection yields null nothing opens.
		tableDelivery.addMouseListener(new MouseAdapter() {
			public void mouseDoubleClick(MouseEvent e) {

				final Object[] obj = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (obj == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));
				EditorHelper.abrirEditor(new DeliveryEditorInput(delivery), "br.com.velvonor.ecf.telas.editors.DeliveryEditor");

			}
		});

		// Each time a table gains focus the visible tab is queried again, so returning to the
		// table after an editor or dialog shows current data.
		tableDelivery.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				setInputAndRefreshAll();
			}
		});

		// Columns appear in the order they are constructed below, so this sequence fixes the
		// visible column order.
		final TableViewerColumn tvcNumeroDelivery = new TableViewerColumn(tableViewer, SWT.NONE);

		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsNumero = new TableViewerColumnSorter(tvcNumeroDelivery) {

			// Sorts by the number in index 1 parsed as a Long, so 10 follows 9 instead of coming
			// before it as text would; a null number sorts as 0.
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return Long.parseLong(obj[1].toString());
				}
				return 0L;
			}
		};

		tvcNumeroDelivery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}

		});
		TableColumn tblclmnNumero = tvcNumeroDelivery.getColumn();
		tblclmnNumero.setWidth(70);
		tblclmnNumero.setText("Número");

		TableViewerColumn tvcTipoDelivery = new TableViewerColumn(tableViewer, SWT.NONE);

		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsTipoDelivery = new TableViewerColumnSorter(tvcTipoDelivery) {

			// Sorts by the raw type text, so in ascending order all "false" rows come before the
			// "true" ones.
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};

		tvcTipoDelivery.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {

					// Exactly "true" shows Delivery; any other non-null value, including
					// unexpected text, shows Balcão.
					return obj[2].toString().equals("true") ? "Delivery" : "Balcão";
				}
				return "";
			}

		});
		TableColumn tblclmnTipoDelivery = tvcTipoDelivery.getColumn();
		tblclmnTipoDelivery.setWidth(70);
		tblclmnTipoDelivery.setText("Tipo");

		TableViewerColumn tvcData = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					try {
						// The start time arrives as text; parse reads it with the yyyy-MM-dd HH:mm
						// pattern, ignoring any trailing text such as seconds, and the result is
						// shown in the default locale's short date and time style. Text that does
						// not match yields a blank cell instead of an error.
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[3].toString()));
					} catch (ParseException e) {
						return "";
					}
				}
				return "";
			}

		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(120);
		tblclmnData.setText("Iniciado em");

		TableViewerColumn tvcCliente = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}

		});
		TableColumn tblclmnCliente = tvcCliente.getColumn();
		tblclmnCliente.setImage(ImageCache.getImage("fornecedor/fornecedor16.png"));
		tblclmnCliente.setWidth(230);
		tblclmnCliente.setText("Cliente");

		TableViewerColumn tvcTelefone = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					// Phone text goes through FormatterHelper.formatarTelefone before display;
					// null shows blank.
					return FormatterHelper.formatarTelefone(obj[5].toString());
				}
				return "";
			}

		});
		TableColumn tblclmnTelefone = tvcTelefone.getColumn();
		tblclmnTelefone.setWidth(100);
		tblclmnTelefone.setImage(ResourceManager.getPluginImage("funcoes/telefone16.png"));
		tblclmnTelefone.setText("Telefone");

		TableViewerColumn tvcEndereco = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcEndereco.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}

		});
		TableColumn tblclmnEndereco = tvcEndereco.getColumn();
		tblclmnEndereco.setWidth(230);
		tblclmnEndereco.setImage(ResourceManager.getPluginImage("mdfe/map16.png"));
		tblclmnEndereco.setText("Endereço");

		TableViewerColumn tvcSituacao = new TableViewerColumn(tableViewer, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsSituacao = new TableViewerColumnSorter(tvcSituacao) {

			// Sorting uses the raw status name from index 10, not the composed label, so rows
			// group by status whatever Pago or Acerto prefix they show.
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		};
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Index 7 "true" adds Acerto realizado, and index 8 or 9 "true" puts Pago in
				// front, ahead of the status description. Example: 7="true", 8="false", 9="true"
				// gives "Pago | Acerto realizado | " followed by the description of the status in
				// index 10. The outer test is on index 9, so a row whose index 9 is null shows no
				// text.
				Object[] obj = (Object[]) element;
				if (obj[9] != null) {
					if (obj[7] != null && obj[7].toString().equals("true")) {
						if ((obj[8] != null && obj[8].toString().equals("true")) || (obj[9] != null && obj[9].toString().equals("true"))) {
							return "Pago | Acerto realizado | " + StatusDeliveryEnum.valueOf(obj[10].toString()).getDescricao();
						}
						return "Acerto realizado | " + StatusDeliveryEnum.valueOf(obj[10].toString()).getDescricao();
					}

					if ((obj[8] != null && obj[8].toString().equals("true")) || (obj[9] != null && obj[9].toString().equals("true"))) {
						return "Pago | " + StatusDeliveryEnum.valueOf(obj[10].toString()).getDescricao();
					}
					return StatusDeliveryEnum.valueOf(obj[10].toString()).getDescricao();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				// Icon chosen by getImagemStatus from the status name; a name it does not map
				// gives no icon.
				Object[] obj = (Object[]) element;
				if (obj[10] != null) {
					return getImagemStatus(obj[10].toString());
				}
				return null;
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[10] != null) {
					// Text colour comes from the status enum, so a status keeps the same colour in
					// every tab.
					return StatusDeliveryEnum.valueOf(obj[10].toString()).getCor();
				}
				return null;
			}
		});
		TableColumn tblclmnSituacao = tvcSituacao.getColumn();
		tblclmnSituacao.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSituacao.setWidth(140);
		tblclmnSituacao.setText("Situação");

		TableViewerColumn tvcValor = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[11] != null) {
					// Value shown as currency in the FormatterHelper.BRAZIL locale; a null value
					// shows zero in the default locale's currency format.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[11]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}

		});

		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setImage(ImageEnum.ICONE_DINHEIRO_PEQUENO.getImage());
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcHoraSaiuEntrega = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcHoraSaiuEntrega.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Departure time from index 18, parsed and shown exactly like the start time.
				if (obj[18] != null) {
					try {
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[18].toString()));
					} catch (ParseException e) {
						return "";
					}
				}
				return "";
			}

		});
		TableColumn tblclmnHoraSaiuEntrega = tvcHoraSaiuEntrega.getColumn();
		tblclmnHoraSaiuEntrega.setWidth(120);
		tblclmnHoraSaiuEntrega.setText("Data/Hora de saída");

		TableViewerColumn tvcHoraFechamento = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcHoraFechamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Delivery time from index 12, parsed and shown like the start time.
				if (obj[12] != null) {
					try {
						return DateFormat.getInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[12].toString()));
					} catch (ParseException e) {
						return "";
					}
				}
				return "";
			}

		});
		TableColumn tblclmnHoraFechamento = tvcHoraFechamento.getColumn();
		tblclmnHoraFechamento.setWidth(120);
		tblclmnHoraFechamento.setText("Data/Hora entrega");

		TableViewerColumn tvcEntregador = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcEntregador.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[13] != null) {
					return obj[13].toString();
				}
				return "";
			}

		});
		TableColumn tblclmnEntregador = tvcEntregador.getColumn();
		tblclmnEntregador.setImage(ImageCache.getImage("funcionario/funcionario16.png"));
		tblclmnEntregador.setWidth(100);
		tblclmnEntregador.setText("Entregador");

		TableViewerColumn tvcVendedor = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcVendedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[14] != null) {
					return obj[14].toString();
				}
				return "";
			}

		});
		TableColumn tvVendedor = tvcVendedor.getColumn();
		tvVendedor.setWidth(100);
		tvVendedor.setText("Vendedor");
		tvVendedor.setImage(ImageCache.getImage("funcionario/funcionario16.png"));

		TableViewerColumn tvcObservacao = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[15] != null) {
					return obj[15].toString();
				}
				return "";
			}

		});
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(146);
		tblclmnObservacao.setText("Observações");

	}

	/**
	 * Reloads only the selected tab: runs its query through buscarPeriodo, sets the list as input,
	 * refreshes and recomputes totals. Other tabs keep their last data until shown and reloaded.
	 * This method is reached from focus listeners and from the async run queued in setFocus, which
	 * may execute after the view has closed, hence the disposed check first.
	 */
	private void setInputAndRefreshAll() {
		if (tabFolderDelivery.isDisposed()) {
			return;
		}
		// Index 0 is Abertas; these indices must match the tab creation order in
		// createPartControl.
		if (tabFolderDelivery.getSelectionIndex() == 0) {
			tvDeliveryAberto.setInput(buscarPeriodo(StatusDeliveryEnum.ABERTA));
			tvDeliveryAberto.refresh();
			// Totals come after refresh because calcularTotais reads the table items, which then
			// exist only for rows that passed the filter.
			calcularTotais(tvDeliveryAberto);
		}

		if (tabFolderDelivery.getSelectionIndex() == 1) {
			// Two queries merged into one list; this relies on the list returned for
			// PRONTO_ENTREGA accepting addAll, and CONFERIDA rows follow the PRONTO_ENTREGA rows
			// until a column sort reorders them.
			List<Delivery> list = buscarPeriodo(StatusDeliveryEnum.PRONTO_ENTREGA);
			list.addAll(buscarPeriodo(StatusDeliveryEnum.CONFERIDA));
			tvDeliveryProntoEntrega.setInput(list);
			tvDeliveryProntoEntrega.refresh();
			calcularTotais(tvDeliveryProntoEntrega);
		}
		if (tabFolderDelivery.getSelectionIndex() == 2) {
			tvDeliverySaiuEntrega.setInput(buscarPeriodo(StatusDeliveryEnum.SAIU_ENTREGA));
			tvDeliverySaiuEntrega.refresh();
			calcularTotais(tvDeliverySaiuEntrega);
		}

		if (tabFolderDelivery.getSelectionIndex() == 3) {
			// The Todas tab passes a null status to the query.
			tvDeliveryTodas.setInput(buscarPeriodo(null));
			tvDeliveryTodas.refresh();
			calcularTotais(tvDeliveryTodas);
		}
		if (tabFolderDelivery.getSelectionIndex() == 4) {
			tvDeliveryFechadas.setInput(buscarPeriodo(StatusDeliveryEnum.FECHADA));
			tvDeliveryFechadas.refresh();
			calcularTotais(tvDeliveryFechadas);
		}
		if (tabFolderDelivery.getSelectionIndex() == 5) {
			tvDeliveryCanceladas.setInput(buscarPeriodo(StatusDeliveryEnum.CANCELADA));
			tvDeliveryCanceladas.refresh();
			calcularTotais(tvDeliveryCanceladas);
		}
	}

	private void createActions() {
		// Settlement from the toolbar: pick a courier, load that courier's deliveries without
		// settlement and open the settlement dialog with them. A null or empty result shows an
		// error and no dialog; cancelling the courier dialog does nothing.
		actionAcertoEntregador = new Action("Acerto de entregas") {
			public void run() {
				Entregador entregadorSelecionado = DialogHelper.openEntregadorSelectionDialog(new EntregadorService().findAll());
				if (entregadorSelecionado != null) {
					List<Delivery> deliveryEncontrado = viewModel.findAllDeliverySemAcertoEntregador(entregadorSelecionado);
					if (deliveryEncontrado == null || deliveryEncontrado.isEmpty()) {
						MessageHelper.openError("Não foi encontrado deliveries deste entregador!");
					} else {
						DeliveryAcertoEntregasDialog dialog = new DeliveryAcertoEntregasDialog(entregadorSelecionado, deliveryEncontrado);
						dialog.open();
					}
				}

			}
		};
		actionAcertoEntregador.setImageDescriptor(ResourceManager.getPluginImageDescriptor("caixa/cash16.png"));
		actionAdicionar = new Action("Adicionar") {
			public void run() {
				try {
					// Opens the editor for a new delivery through the command with a null
					// execution event; an ExecutionException is shown with its message and stack
					// trace and not propagated.
					new OpenDeliveryEditorCommand().execute(null);
				} catch (ExecutionException e) {
					MessageHelper.openErrorStatus("Ocorreu um erro ao abrir o Delivery", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("delivery/delivery16.png"));

		// Refresh follows the same reload path as the Buscar button; setFocus also runs this
		// action on every activation.
		actionAtualizar = new Action("Atualizar tabela") {
			public void run() {
				setInputAndRefreshAll();
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

	}

	/**
	 * Reads both pickers and, when both have a value, runs the query with the given status and the
	 * current client, courier, type and without-courier filters. A missing date shows an error
	 * notification and returns an empty mutable list, which clears the table and still accepts the
	 * addAll used for the Pronto para entrega tab.
	 */
	private List<Delivery> buscarPeriodo(StatusDeliveryEnum status) {
		setarData();
		if (dataInicial != null && dataFinal != null) {

			return viewModel.findByFiltrosOptimized(dataInicial, dataFinal, status, cliente, entregador, tipo, btnShowSemEntregador.getSelection());
		}
		NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para efetuar a busca!");
		return Lists.newArrayList();
	}

	/**
	 * Stores the picker values in fields so atualizarStatusItemDelivery can later reuse the period
	 * of the last search.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * Compares the status text against each enum constant's toString, which is the name stored in
	 * row index 10: ABERTA gives ICONE_BOLA_AZUL, CANCELADA ICONE_BOLA_VERMELHA, FECHADA
	 * ICONE_BOLA_VERDE, PRONTO_ENTREGA ICONE_BOLA_PRETA, CONFERIDA ICONE_BOLA_LARANJA,
	 * SAIU_ENTREGA ICONE_BOLA_ROXA; any other text returns null.
	 */
	private Image getImagemStatus(String status) {
		if (status.equals(StatusDeliveryEnum.ABERTA.toString())) {
			return ICONE_BOLA_AZUL;
		} else if (status.equals(StatusDeliveryEnum.CANCELADA.toString())) {
			return ICONE_BOLA_VERMELHA;
		} else if (status.equals(StatusDeliveryEnum.FECHADA.toString())) {
			return ICONE_BOLA_VERDE;
		} else if (status.equals(StatusDeliveryEnum.PRONTO_ENTREGA.toString())) {
			return ICONE_BOLA_PRETA;
		} else if (status.equals(StatusDeliveryEnum.CONFERIDA.toString())) {
			return ICONE_BOLA_LARANJA;
		} else if (status.equals(StatusDeliveryEnum.SAIU_ENTREGA.toString())) {
			return ICONE_BOLA_ROXA;
		}
		return null;
	}

	/**
	 * Pushes the search text into the shared filter and refreshes only the selected tab, with no
	 * new query, then recomputes its totals from the rows left visible. Example: with three rows
	 * loaded and a text that matches one of them, the totals show that single row's values.
	 */
	private void atualizarSearchText() {

		filtro.setSearchText(txtFiltro.getText());
		if (tabFolderDelivery.getSelectionIndex() == 0) {
			tvDeliveryAberto.refresh();
			calcularTotais(tvDeliveryAberto);
		}
		if (tabFolderDelivery.getSelectionIndex() == 1) {
			tvDeliveryProntoEntrega.refresh();
			calcularTotais(tvDeliveryProntoEntrega);
		}
		if (tabFolderDelivery.getSelectionIndex() == 2) {
			tvDeliverySaiuEntrega.refresh();
			calcularTotais(tvDeliverySaiuEntrega);
		}
		if (tabFolderDelivery.getSelectionIndex() == 3) {
			tvDeliveryTodas.refresh();
			calcularTotais(tvDeliveryTodas);
		}
		if (tabFolderDelivery.getSelectionIndex() == 4) {
			tvDeliveryFechadas.refresh();
			calcularTotais(tvDeliveryFechadas);
		}
		if (tabFolderDelivery.getSelectionIndex() == 5) {
			tvDeliveryCanceladas.refresh();
			calcularTotais(tvDeliveryCanceladas);
		}
	}

	/**
	 * Accessors for the viewers and the tab folder; each returns null until createPartControl has
	 * run.
	 */
	public TableViewer getTvDeliveryCanceladas() {
		return tvDeliveryCanceladas;
	}

	public TableViewer getTvDeliveryFechadas() {
		return tvDeliveryFechadas;
	}

	public TableViewer getTvDeliveryAberto() {
		return tvDeliveryAberto;
	}

	public TableViewer getTvDeliveryTodas() {
		return tvDeliveryTodas;
	}

	public TableViewer getTvDeliveryProntoEntrega() {
		return tvDeliveryProntoEntrega;
	}

	public TableViewer getTvDeliverySaiuEntrega() {
		return tvDeliverySaiuEntrega;
	}

	public TabFolder getTabFolder() {
		return tabFolderDelivery;
	}

	/**
	 * Each activation of the view queues a full reload of the visible tab through asyncExec, so it
	 * runs on the UI thread after the current focus handling returns instead of inside it.
	 */
	@Override
	public void setFocus() {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				actionAtualizar.run();
			}
		});
	}

	/**
	 * Sums the rows currently shown, which after a refresh are those that passed the search
	 * filter. Index 2 "true" adds index 11 to the delivery total; any other type, null included,
	 * adds it to the counter total; the fee in index 16 is added for every row. Values are parsed
	 * from their text with new BigDecimal and null counts as zero. Example: rows (true, 30.00, fee
	 * 5) and (false, 20.00, fee null) give delivery 30, counter 20, fee 5.
	 */
	private void calcularTotais(final TableViewer tvDelivery) {
		BigDecimal totalDelivery = BigDecimal.ZERO;
		BigDecimal totalBalcao = BigDecimal.ZERO;
		BigDecimal taxaEntrega = BigDecimal.ZERO;

		for (TableItem item : tvDelivery.getTable().getItems()) {
			Object[] delivery = (Object[]) item.getData();

			if (delivery[2] != null && delivery[2].toString().equals("true")) {
				totalDelivery = totalDelivery.add(delivery[11] != null ? new BigDecimal(delivery[11].toString()) : BigDecimal.ZERO);
			} else {
				totalBalcao = totalBalcao.add(delivery[11] != null ? new BigDecimal(delivery[11].toString()) : BigDecimal.ZERO);
			}
			taxaEntrega = taxaEntrega.add(delivery[16] != null ? new BigDecimal(delivery[16].toString()) : BigDecimal.ZERO);

		}
		// The totals fields exist only when hiding totals is not permitted, so the same check
		// guards the write.
		if (!ValidatorHelper.isPermitidoOcultarTotalizadores()) {
			setValoresTotais(totalDelivery, totalBalcao, taxaEntrega);
		}

	}

	/**
	 * Writes the totals into the fields of the selected tab in the default locale's currency
	 * format.
	 */
	private void setValoresTotais(BigDecimal totalDelivery, BigDecimal totalBalcao, BigDecimal totalTaxa) {

		// The grand total adds the fee only on tabs 1 and 2 (Pronto para entrega and Saiu para
		// entrega); on the other tabs it is delivery plus counter. With the example rows from
		// calcularTotais, tabs 1 and 2 show 55 and the rest show 50.
		if (tabFolderDelivery.getSelectionIndex() == 0) {
			// On the open tab the delivery box is always written, so a zero total replaces the
			// previous value on screen.
			txtTotalDeliveryAberto.setText(NumberFormat.getCurrencyInstance().format(totalDelivery));
			txtTotalBalcaoAberto.setText(NumberFormat.getCurrencyInstance().format(totalBalcao));
			txtTotalTaxaEntregaAberto.setText(NumberFormat.getCurrencyInstance().format(totalTaxa));
			txtTotalAberto.setText(NumberFormat.getCurrencyInstance().format(totalBalcao.add(totalDelivery)));
		}

		if (tabFolderDelivery.getSelectionIndex() == 1) {
			txtTotalDeliveryProntoEntrega.setText(NumberFormat.getCurrencyInstance().format(totalDelivery));
			txtTotalBalcaoProntoEntrega.setText(NumberFormat.getCurrencyInstance().format(totalBalcao));
			txtTotalTaxaEntregaProntaEntrega.setText(NumberFormat.getCurrencyInstance().format(totalTaxa));
			txtTotalProntaEntrega.setText(NumberFormat.getCurrencyInstance().format(totalBalcao.add(totalDelivery).add(totalTaxa)));
		}
		if (tabFolderDelivery.getSelectionIndex() == 2) {
			txtTotalDeliverySaiuEntrega.setText(NumberFormat.getCurrencyInstance().format(totalDelivery));
			txtTotalBalcaoSaiuEntrega.setText(NumberFormat.getCurrencyInstance().format(totalBalcao));
			txtTotalTaxaEntregaSaiuEntrega.setText(NumberFormat.getCurrencyInstance().format(totalTaxa));
			txtTotalSaiuEntrega.setText(NumberFormat.getCurrencyInstance().format(totalBalcao.add(totalDelivery).add(totalTaxa)));
		}
		if (tabFolderDelivery.getSelectionIndex() == 3) {
			txtTotalDeliveryTodas.setText(NumberFormat.getCurrencyInstance().format(totalDelivery));
			txtTotalBalcaoTodas.setText(NumberFormat.getCurrencyInstance().format(totalBalcao));
			txtTotalTaxaEntregaTodas.setText(NumberFormat.getCurrencyInstance().format(totalTaxa));
			txtTotalTodas.setText(NumberFormat.getCurrencyInstance().format(totalBalcao.add(totalDelivery)));
		}
		if (tabFolderDelivery.getSelectionIndex() == 4) {
			txtTotalDeliveryFechadas.setText(NumberFormat.getCurrencyInstance().format(totalDelivery));
			txtTotalBalcaoFechadas.setText(NumberFormat.getCurrencyInstance().format(totalBalcao));
			txtTotalTaxaEntregaFechadas.setText(NumberFormat.getCurrencyInstance().format(totalTaxa));
			txtTotalFechadas.setText(NumberFormat.getCurrencyInstance().format(totalBalcao.add(totalDelivery)));
		}
		if (tabFolderDelivery.getSelectionIndex() == 5) {
			txtTotalDeliveryCanceladas.setText(NumberFormat.getCurrencyInstance().format(totalDelivery));
			txtTotalBalcaoCanceladas.setText(NumberFormat.getCurrencyInstance().format(totalBalcao));
			txtTotalTaxaEntregaCanceladas.setText(NumberFormat.getCurrencyInstance().format(totalTaxa));
			txtTotalCanceladas.setText(NumberFormat.getCurrencyInstance().format(totalBalcao.add(totalDelivery)));
		}

	}

	/**
	 * Builds the Pronto para entrega tab menu: notes, conclude, NFC-e, SAT, cancel, change
	 * courier, print receipt, Conferido and Saiu para entrega. It overloads the two-argument
	 * method of the same name, which only creates the single Pronto para entrega item placed on
	 * the Abertas menu.
	 */
	private void criarMenuContextoProntoEntrega(final TableViewer tableViewer) {
		Menu menu = new Menu(tableViewer.getTable());
		tableViewer.getTable().setMenu(menu);
		final MenuItem mntmObservacoes = criarMenuContextoObservacoes(tableViewer, menu);
		final MenuItem mntmConcluirDelivery = criarMenuContextoConcluir(tableViewer, menu);

		// The NFC-e and SAT items are created and then disposed when the company lacks the
		// matching module, so the selection listener checks isDisposed before enabling them, since
		// a disposed item cannot be touched.
		final MenuItem mntmGerarNfce = criarMenuContextoGerarNFCe(tableViewer, menu);
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			mntmGerarNfce.dispose();
		}
		final MenuItem mntmGerarSAT = criarMenuContextoGerarSAT(tableViewer, menu);
		if (!ModuloHelper.containsCupomFiscalSAT()) {
			mntmGerarSAT.dispose();
		}
		criarMenuContextoCancelar(tableViewer, menu);
		final MenuItem mntmAlterarEntregador = criarMenuContextoAlterarEntregador(tableViewer, menu);
		final MenuItem mntmImprimirComprovante = criarMenuContextoImprimirComprovante(tableViewer, menu);
		final MenuItem mntmConferido = criarMenuContextoConferido(tableViewer, menu);
		final MenuItem mntmSaiuEntrega = criarMenuContextoSaiuEntrega(tableViewer, menu);

		// Item states are recomputed on every selection change; a null selection list returns
		// early and leaves them as they were.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null) {
					return;
				}
				boolean alterarEntregador = true;
				boolean alterarStatusConferido = true;
				boolean alterarStatusSaiuEntrega = true;

				for (Object[] delivery : list) {
					// One settled (index 7 "true") or cancelled row disables the courier change
					// for the whole selection. Conferido stays enabled only if every row is
					// PRONTO_ENTREGA and Saiu para entrega only if every row is CONFERIDA; a row
					// with a null status blocks neither.
					if ((delivery[7] != null && delivery[7].toString().equals("true"))
							|| (delivery[10] != null && delivery[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()))) {
						alterarEntregador = false;
					}
					if ((delivery[10] != null && !delivery[10].toString().equals(StatusDeliveryEnum.PRONTO_ENTREGA.toString()))) {
						alterarStatusConferido = false;
					}
					if ((delivery[10] != null && !delivery[10].toString().equals(StatusDeliveryEnum.CONFERIDA.toString()))) {
						alterarStatusSaiuEntrega = false;
					}
				}
				mntmAlterarEntregador.setEnabled(alterarEntregador);
				// Conclude, notes and print act on one row only; conclude and notes also need
				// viewModel.isAberta to accept its status, print only needs it not cancelled.
				mntmConcluirDelivery
						.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmObservacoes.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmImprimirComprovante.setEnabled(list.size() == 1 && list.get(0)[10] != null
						&& !list.get(0)[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()));
				if (!mntmGerarSAT.isDisposed()) {
					// SAT needs one open row whose indices 8 and 9 are both exactly "false"; a
					// null flag keeps it disabled.
					mntmGerarSAT.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& list.get(0)[8] != null && list.get(0)[8].toString().equals("false") && list.get(0)[9] != null
							&& list.get(0)[9].toString().equals("false"));
				}
				if (!mntmGerarNfce.isDisposed()) {
					// NFC-e adds to the SAT rule that index 17 is null or empty.
					mntmGerarNfce.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& (list.get(0)[17] == null || list.get(0)[17].toString().isEmpty()) && list.get(0)[8] != null
							&& list.get(0)[8].toString().equals("false") && list.get(0)[9] != null && list.get(0)[9].toString().equals("false"));
				}
				mntmConferido.setEnabled(alterarStatusConferido);
				mntmSaiuEntrega.setEnabled(alterarStatusSaiuEntrega);

			}
		});

	}

	/**
	 * Menu for the Todas tab: the open-tab items plus change seller, view receipt and settlement
	 * with courier, without the status-change items.
	 */
	private void criarMenuContextoTodos(final CheckboxTableViewer tableViewer) {
		menu_1 = new Menu(tableViewer.getTable());
		tableViewer.getTable().setMenu(menu_1);

		final MenuItem mntmObservacoes = criarMenuContextoObservacoes(tableViewer, menu_1);
		final MenuItem mntmConcluirDelivery = criarMenuContextoConcluir(tableViewer, menu_1);
		final MenuItem mntmGerarNfce = criarMenuContextoGerarNFCe(tableViewer, menu_1);
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			mntmGerarNfce.dispose();
		}
		final MenuItem mntmGerarSAT = criarMenuContextoGerarSAT(tableViewer, menu_1);
		if (!ModuloHelper.containsCupomFiscalSAT()) {
			mntmGerarSAT.dispose();
		}
		final MenuItem mntmCancelarDelivery = criarMenuContextoCancelar(tableViewer, menu_1);
		final MenuItem mntmAlterarVendedor = criarMenuContextoAlterarVendedor(tableViewer, menu_1);
		final MenuItem mntmAlterarEntregador = criarMenuContextoAlterarEntregador(tableViewer, menu_1);
		final MenuItem mntmVisualizarComprovante = criarMenuContextoVisualizarComprovante(tableViewer, menu_1);
		final MenuItem mntmImprimirComprovante = criarMenuContextoImprimirComprovante(tableViewer, menu_1);
		final MenuItem mntmAcertoComEntregador = criarMenuContextoAcertoEmpregador(menu_1, tableViewer);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null) {
					return;
				}
				// Cancel is enabled as soon as one selected row is not cancelled; the seller
				// change follows the same rule as the courier change.
				boolean cancelar = false;
				boolean alterarEntregador = true;
				for (Object[] delivery : list) {
					if ((delivery[7] != null && delivery[7].toString().equals("true"))
							|| (delivery[10] != null && delivery[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()))) {
						alterarEntregador = false;
					}
					if ((delivery[10] != null && !delivery[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()))) {
						cancelar = true;
					}
				}
				mntmAlterarEntregador.setEnabled(alterarEntregador);
				mntmAlterarVendedor.setEnabled(alterarEntregador);
				mntmCancelarDelivery.setEnabled(cancelar);
				mntmConcluirDelivery
						.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmObservacoes.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmVisualizarComprovante.setEnabled(list.size() == 1 && list.get(0)[10] != null
						&& !list.get(0)[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()));
				if (!mntmGerarSAT.isDisposed()) {
					// On this tab SAT needs only one open row, without the index 8 and 9 checks
					// the other tabs apply, and NFC-e checks index 8 and index 17 but not index 9.
					mntmGerarSAT.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				}
				mntmImprimirComprovante.setEnabled(list.size() == 1 && list.get(0)[10] != null
						&& !list.get(0)[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()));
				if (!mntmGerarSAT.isDisposed()) {
					mntmGerarSAT.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				}
				if (!mntmGerarNfce.isDisposed()) {
					mntmGerarNfce.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& (list.get(0)[17] == null || list.get(0)[17].toString().isEmpty()) && list.get(0)[8] != null
							&& list.get(0)[8].toString().equals("false"));
				}
				// Settlement is enabled from the selected rows only; its handler also takes
				// checked rows and validates again.
				mntmAcertoComEntregador.setEnabled(validaDelivery(list));

			}
		});

	}

	/**
	 * Menu for the Saiu para entrega tab; it overloads the two-argument method of the same name,
	 * which creates the single Saiu para entrega item used on the Pronto para entrega tab.
	 */
	private void criarMenuContextoSaiuEntrega(final TableViewer tableViewer) {
		menu_1 = new Menu(tableViewer.getTable());
		tableViewer.getTable().setMenu(menu_1);

		final MenuItem mntmObservacoes = criarMenuContextoObservacoes(tableViewer, menu_1);
		final MenuItem mntmConcluirDelivery = criarMenuContextoConcluir(tableViewer, menu_1);
		final MenuItem mntmGerarNfce = criarMenuContextoGerarNFCe(tableViewer, menu_1);
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			mntmGerarNfce.dispose();
		}
		final MenuItem mntmGerarSAT = criarMenuContextoGerarSAT(tableViewer, menu_1);
		if (!ModuloHelper.containsCupomFiscalSAT()) {
			mntmGerarSAT.dispose();
		}
		criarMenuContextoCancelar(tableViewer, menu_1);
		final MenuItem mntmAlterarVendedor = criarMenuContextoAlterarVendedor(tableViewer, menu_1);
		final MenuItem mntmAlterarEntregador = criarMenuContextoAlterarEntregador(tableViewer, menu_1);
		final MenuItem mntmVisualizarComprovante = criarMenuContextoVisualizarComprovante(tableViewer, menu_1);
		criarMenuContextoImprimirComprovante(tableViewer, menu_1);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null) {
					return;
				}
				boolean alterarEntregador = true;
				// A settled or cancelled row disables both the seller and the courier change for
				// the whole selection.
				for (Object[] delivery : list) {
					if ((delivery[7] != null && delivery[7].toString().equals("true"))
							|| (delivery[10] != null && delivery[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()))) {
						alterarEntregador = false;
					}
				}
				mntmAlterarVendedor.setEnabled(alterarEntregador);
				mntmAlterarEntregador.setEnabled(alterarEntregador);
				mntmConcluirDelivery
						.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmObservacoes.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmVisualizarComprovante.setEnabled(list.size() == 1 && list.get(0)[10] != null
						&& !list.get(0)[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()));
				if (!mntmGerarSAT.isDisposed()) {
					mntmGerarSAT.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& list.get(0)[8] != null && list.get(0)[8].toString().equals("false") && list.get(0)[9] != null
							&& list.get(0)[9].toString().equals("false"));
				}
				if (!mntmGerarNfce.isDisposed()) {
					mntmGerarNfce.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& (list.get(0)[17] == null || list.get(0)[17].toString().isEmpty()) && list.get(0)[8] != null
							&& list.get(0)[8].toString().equals("false") && list.get(0)[9] != null && list.get(0)[9].toString().equals("false"));
				}
			}
		});

	}

	/**
	 * Menu for the Concluídos tab: cancel, change courier, view and print receipt, and settlement.
	 * Cancel is enabled on any selection that reaches the listener, and only a settled row blocks
	 * the courier change.
	 */
	private void criarMenuContextoFechados(final CheckboxTableViewer tableViewer) {
		menu_1 = new Menu(tableViewer.getTable());
		tableViewer.getTable().setMenu(menu_1);

		final MenuItem mntmCancelarDelivery = criarMenuContextoCancelar(tableViewer, menu_1);
		final MenuItem mntmAlterarEntregador = criarMenuContextoAlterarEntregador(tableViewer, menu_1);
		criarMenuContextoVisualizarComprovante(tableViewer, menu_1);
		criarMenuContextoImprimirComprovante(tableViewer, menu_1);
		final MenuItem mntmAcertoComEntregador = criarMenuContextoAcertoEmpregador(menu_1, tableViewer);

		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null) {
					return;
				}
				boolean alterarEntregador = true;
				for (Object[] delivery : list) {
					if ((delivery[7] != null && delivery[7].toString().equals("true"))) {
						alterarEntregador = false;
					}
				}
				mntmAcertoComEntregador.setEnabled(validaDelivery(list));
				mntmAlterarEntregador.setEnabled(alterarEntregador);
				mntmCancelarDelivery.setEnabled(true);
			}
		});

	}

	/**
	 * Creates the Gerar SAT item. Its handler loads the selected delivery, makes it the view
	 * model's current delivery and stops if the description check fails. When there is no payment
	 * form or the existing ones fail validation, the payment dialog must end OK, after which
	 * totals are recalculated and saved. The delivery is then marked as invoiced in advance and
	 * saved before emission; if emission is not OK the mark is cleared and saved again, otherwise
	 * the tab reloads and the selection clears.
	 */
	private MenuItem criarMenuContextoGerarSAT(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmGerarSAT = new MenuItem(menu, SWT.NONE);
		mntmGerarSAT.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (obj == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));
				if (delivery == null) {
					return;
				}
				// abrirFormaPagamento, atualizarTotais, salvar and emitirCFeSAT act on the view
				// model's current delivery, so it must be set before any of them.
				viewModel.setDelivery(delivery);
				if (!viewModel.validaDescricao()) {
					return;
				}
				if (viewModel.getDelivery().getFormasPagamento().isEmpty() || !viewModel.validarPagamentoEmissao()) {
					if (!viewModel.abrirFormaPagamento().isOK()) {
						return;
					}
					viewModel.atualizarTotais();
					viewModel.salvar();
				}

				// Saved before emitting, so the stored delivery carries the mark while the
				// document is issued and a failed emission can clear it afterwards.
				viewModel.getDelivery().setGeradoNotaAntecipadamente(true);
				viewModel.salvar();
				if (viewModel.emitirCFeSAT(true).isOK()) {
					setInputAndRefreshAll();
					tableViewer.getTable().deselectAll();
				} else {
					viewModel.getDelivery().setGeradoNotaAntecipadamente(false);
					viewModel.salvar();
				}
			}
		});

		mntmGerarSAT.setImage(ImageCache.getImage("funcoes/globo16.png"));
		mntmGerarSAT.setText("Gerar SAT");
		return mntmGerarSAT;
	}

	/**
	 * Creates the Gerar NFC-e item, with the same flow as Gerar SAT but calling emitirNFCe. When
	 * the company preference uses the term price and payment must be asked,
	 * validarVendaAVistaOuAPrazo runs first, and a cancel there aborts before any save.
	 */
	private MenuItem criarMenuContextoGerarNFCe(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmGerarNfce = new MenuItem(menu, SWT.NONE);
		mntmGerarNfce.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (obj == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));
				if (delivery == null) {
					return;
				}
				viewModel.setDelivery(delivery);
				if (!viewModel.validaDescricao()) {
					return;
				}
				if (viewModel.getDelivery().getFormasPagamento().isEmpty() || !viewModel.validarPagamentoEmissao()) {

					if (PreferenciaHelper.getPreferenciaEmpresaLogada().isUtilizarValorPrazo() && !validarVendaAVistaOuAPrazo()) {
						return;
					}
					if (!viewModel.abrirFormaPagamento().isOK()) {
						return;
					}
					viewModel.atualizarTotais();
					viewModel.salvar();
				}
				viewModel.getDelivery().setGeradoNotaAntecipadamente(true);
				viewModel.salvar();
				// On failure the advance-invoice mark is cleared and saved, leaving the delivery
				// as it was before the attempt apart from any payment saved above.
				if (viewModel.emitirNFCe(false).isOK()) {
					setInputAndRefreshAll();
					tableViewer.getTable().deselectAll();
				} else {
					viewModel.getDelivery().setGeradoNotaAntecipadamente(false);
					viewModel.salvar();
				}

			}
		});

		mntmGerarNfce.setImage(ImageCache.getImage("funcoes/globo16.png"));
		mntmGerarNfce.setText("Gerar NFC-e");
		return mntmGerarNfce;
	}

	/**
	 * Creates the Concluir item. A delivery invoiced in advance is finalised directly by the view
	 * model; any other goes through FinalizarDeliveryDialog. The tab reloads and the selection
	 * clears whatever the dialog returned.
	 */
	private MenuItem criarMenuContextoConcluir(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmConcluirDelivery = new MenuItem(menu, SWT.NONE);
		mntmConcluirDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (obj == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));

				if (delivery.isFaturadoAntecipadamente()) {
					viewModel.finalizarDelivery(delivery);
				} else {
					FinalizarDeliveryDialog dialog = new FinalizarDeliveryDialog(delivery);
					dialog.open();
				}
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();

			}
		});
		mntmConcluirDelivery.setImage(ImageCache.getImage("funcoes/check16.png"));
		mntmConcluirDelivery.setText("Concluir");
		return mntmConcluirDelivery;
	}

	/**
	 * Creates the Observações item, which edits the notes of one delivery in ObservacaoDialog
	 * starting from its current text; only OK saves the new text and reloads.
	 */
	private MenuItem criarMenuContextoObservacoes(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmObservacoes = new MenuItem(menu, SWT.NONE);
		mntmObservacoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Object[] object = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (object == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(object[0].toString()));
				if (delivery == null) {
					return;
				}

				ObservacaoDialog dialog = new ObservacaoDialog(delivery.getObservacoes(), false, 255);
				if (dialog.open() == Dialog.OK) {
					delivery.setObservacoes(dialog.getObservacao());
					viewModel.salvar(delivery);
					setInputAndRefreshAll();
					tableViewer.getTable().deselectAll();
				}
			}
		});
		mntmObservacoes.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmObservacoes.setText("Observações");
		return mntmObservacoes;
	}

	/**
	 * Creates the Cancelar item. It loads a Delivery for every selected row, validates the whole
	 * list with validarExcluirRegistro and only then calls excluirRegistro for each one, so a
	 * failed validation cancels none of them.
	 */
	private MenuItem criarMenuContextoCancelar(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmCancelarDelivery = new MenuItem(menu, SWT.NONE);
		mntmCancelarDelivery.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Delivery> list = Lists.newArrayList();
				List<Object[]> objects = SelectionHelper.getObjects(tableViewer.getSelection());
				if (objects == null) {
					return;
				}
				for (Object[] obj : objects) {
					Delivery aux = viewModel.find(Long.parseLong(obj[0].toString()));
					list.add(aux);

				}
				if (list == null || list.isEmpty()) {
					return;
				}
				if (!viewModel.validarExcluirRegistro(list).isOK()) {
					return;
				}
				for (Delivery delivery : list) {
					viewModel.excluirRegistro(delivery);
				}
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();

			}
		});
		mntmCancelarDelivery.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarDelivery.setText("Cancelar");
		return mntmCancelarDelivery;
	}

	/**
	 * Creates the courier-change item. It asks once for a courier and assigns it to every selected
	 * delivery, then notifies success and reloads; cancelling the dialog changes nothing. This
	 * dialog is opened without a courier list, unlike the filter button.
	 */
	private MenuItem criarMenuContextoAlterarEntregador(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmAlterarEntregador = new MenuItem(menu, SWT.NONE);
		mntmAlterarEntregador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Delivery> list = Lists.newArrayList();
				List<Object[]> objects = SelectionHelper.getObjects(tableViewer.getSelection());
				if (objects == null) {
					return;
				}
				for (Object[] obj : objects) {
					Delivery aux = viewModel.find(Long.parseLong(obj[0].toString()));
					list.add(aux);

				}
				if (list == null || list.isEmpty()) {
					return;
				}
				Entregador entregador = DialogHelper.openEntregadorSelectionDialog();
				if (entregador == null) {
					return;
				}
				for (Delivery delivery : list) {
					viewModel.alterarEntregador(delivery, entregador);
				}
				NotifierHelper.notifySuccess("Alterado entregador com sucesso", "Alterado entregador com sucesso!");
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();

			}
		});
		mntmAlterarEntregador.setImage(ImageEnum.ICONE_FUNCIONARIO_PEQUENO.getImage());
		mntmAlterarEntregador.setText("Alterar entregador");
		return mntmAlterarEntregador;
	}

	/**
	 * Creates the seller-change item with the same flow as the courier change; the selection
	 * dialog is told whether the company preference enables seller change.
	 */
	private MenuItem criarMenuContextoAlterarVendedor(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmAlterarVendedor = new MenuItem(menu, SWT.NONE);
		mntmAlterarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Delivery> list = Lists.newArrayList();
				List<Object[]> objects = SelectionHelper.getObjects(tableViewer.getSelection());
				if (objects == null) {
					return;
				}
				for (Object[] obj : objects) {
					Delivery aux = viewModel.find(Long.parseLong(obj[0].toString()));
					list.add(aux);

				}
				if (list == null || list.isEmpty()) {
					return;
				}
				Funcionario vendedor = DialogHelper.openSelectionTrocaVendedor(
						PreferenciaHelper.getPreferenciaEmpresaLogada().isHabilitarTrocaVendedor());
				if (vendedor == null) {
					return;

				}
				for (Delivery delivery : list) {
					viewModel.alterarVendedor(delivery, vendedor);
				}
				NotifierHelper.notifySuccess("Vendedor alterado", "Alterado vendedor com sucesso!");
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();

			}
		});
		mntmAlterarVendedor.setImage(ImageEnum.ICONE_FUNCIONARIO_PEQUENO.getImage());
		mntmAlterarVendedor.setText("Alterar vendedor");
		return mntmAlterarVendedor;
	}

	/**
	 * Creates the item that shows the receipt of the single selected delivery; no selection, or an
	 * id that finds nothing, does nothing.
	 */
	private MenuItem criarMenuContextoVisualizarComprovante(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmVisualizarComprovante = new MenuItem(menu, SWT.NONE);
		mntmVisualizarComprovante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] object = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (object == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(object[0].toString()));
				if (delivery == null) {
					return;
				}
				viewModel.visualizarComprovante(delivery);

			}
		});
		mntmVisualizarComprovante.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		mntmVisualizarComprovante.setText("Visualizar comprovante");
		return mntmVisualizarComprovante;
	}

	/**
	 * Creates the item that prints the receipt of the single selected delivery through the view
	 * model, with the same early returns as the view item.
	 */
	private MenuItem criarMenuContextoImprimirComprovante(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmImprimirComprovante = new MenuItem(menu, SWT.NONE);
		mntmImprimirComprovante.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] object = (Object[]) SelectionHelper.getObject(tableViewer.getSelection());
				if (object == null) {
					return;
				}
				Delivery delivery = viewModel.find(Long.parseLong(object[0].toString()));
				if (delivery == null) {
					return;
				}
				viewModel.imprimirComprovante(delivery);

			}
		});
		mntmImprimirComprovante.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		mntmImprimirComprovante.setText("Imprimir comprovante");
		return mntmImprimirComprovante;
	}

	/**
	 * Status item placed on the Abertas menu. For each selected row the order is: mark the loaded
	 * items ENTREGUE through atualizarStatusItemDelivery, call
	 * alterarStatusItensDeliveryParaEntregue, then deliveryProntoEntrega. The tab reloads once
	 * after the loop, not per row.
	 */
	private MenuItem criarMenuContextoProntoEntrega(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmProntoEntrega = new MenuItem(menu, SWT.NONE);
		mntmProntoEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null || list.isEmpty()) {
					return;
				}
				for (Object[] obj : list) {
					Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));
					atualizarStatusItemDelivery(delivery);
					viewModel.alterarStatusItensDeliveryParaEntregue(delivery);
					viewModel.deliveryProntoEntrega(delivery);
				}
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();
			}
		});
		mntmProntoEntrega.setImage(ImageCache.getImage("delivery/prontoentrega16.png"));
		mntmProntoEntrega.setText("Pronto para entrega");
		return mntmProntoEntrega;
	}

	/**
	 * Applies deliveryConferido to every selected row; the Pronto para entrega menu enables it
	 * only when all rows are PRONTO_ENTREGA.
	 */
	private MenuItem criarMenuContextoConferido(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmConferido = new MenuItem(menu, SWT.NONE);
		mntmConferido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null || list.isEmpty()) {
					return;
				}
				for (Object[] obj : list) {
					Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));
					viewModel.deliveryConferido(delivery);
				}
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();
			}
		});
		mntmConferido.setImage(ImageCache.getImage("funcoes/check16.png"));
		mntmConferido.setText("Conferido");
		return mntmConferido;
	}

	/**
	 * Applies deliverySaiuEntrega to every selected row; the Pronto para entrega menu enables it
	 * only when all rows are CONFERIDA.
	 */
	private MenuItem criarMenuContextoSaiuEntrega(final TableViewer tableViewer, Menu menu) {
		final MenuItem mntmSaiuEntrega = new MenuItem(menu, SWT.NONE);
		mntmSaiuEntrega.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null || list.isEmpty()) {
					return;
				}
				for (Object[] obj : list) {
					Delivery delivery = viewModel.find(Long.parseLong(obj[0].toString()));
					viewModel.deliverySaiuEntrega(delivery);
				}
				setInputAndRefreshAll();
				tableViewer.getTable().deselectAll();
			}
		});
		mntmSaiuEntrega.setText("Saiu para entrega");
		mntmSaiuEntrega.setImage(ImageCache.getImage("delivery/saiuentrega16.png"));
		return mntmSaiuEntrega;
	}

	/**
	 * Menu for the Abertas tab: notes, conclude, NFC-e, SAT, cancel, change courier, print receipt
	 * and Pronto para entrega. The cancel and Pronto para entrega items get no enable rule, so
	 * they stay enabled for any selection.
	 */
	private void criarMenuContextoAbertos(final TableViewer tableViewer) {

		Menu menu = new Menu(tableViewer.getTable());
		tableViewer.getTable().setMenu(menu);

		final MenuItem mntmObservacoes = criarMenuContextoObservacoes(tableViewer, menu);
		final MenuItem mntmConcluirDelivery = criarMenuContextoConcluir(tableViewer, menu);
		final MenuItem mntmGerarNfce = criarMenuContextoGerarNFCe(tableViewer, menu);
		if (!ModuloHelper.containsNotaFiscalConsumidor()) {
			mntmGerarNfce.dispose();
		}
		
		final MenuItem mntmGerarSAT = criarMenuContextoGerarSAT(tableViewer, menu);
		if (!ModuloHelper.containsCupomFiscalSAT()) {
			mntmGerarSAT.dispose();
		}
		criarMenuContextoCancelar(tableViewer, menu);
		final MenuItem mntmAlterarEntregador = criarMenuContextoAlterarEntregador(tableViewer, menu);
		final MenuItem mntmImprimirComprovante = criarMenuContextoImprimirComprovante(tableViewer, menu);
		criarMenuContextoProntoEntrega(tableViewer, menu);

		// Enable rules here match those of the Pronto para entrega tab for the items both menus
		// share.
		tableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				List<Object[]> list = SelectionHelper.getObjects(tableViewer.getSelection());
				if (list == null) {
					return;
				}
				boolean alterarEntregador = true;
				for (Object[] delivery : list) {
					if ((delivery[7] != null && delivery[7].toString().equals("true"))
							|| (delivery[10] != null && delivery[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()))) {
						alterarEntregador = false;
					}
				}
				mntmAlterarEntregador.setEnabled(alterarEntregador);
				mntmConcluirDelivery
						.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmObservacoes.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString()));
				mntmImprimirComprovante.setEnabled(list.size() == 1 && list.get(0)[10] != null
						&& !list.get(0)[10].toString().equals(StatusDeliveryEnum.CANCELADA.toString()));
				if (!mntmGerarSAT.isDisposed()) {
					mntmGerarSAT.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& list.get(0)[8] != null && list.get(0)[8].toString().equals("false") && list.get(0)[9] != null
							&& list.get(0)[9].toString().equals("false"));
				}
				if (!mntmGerarNfce.isDisposed()) {
					mntmGerarNfce.setEnabled(list.size() == 1 && list.get(0)[10] != null && viewModel.isAberta(list.get(0)[10].toString())
							&& (list.get(0)[17] == null || list.get(0)[17].toString().isEmpty()) && list.get(0)[8] != null
							&& list.get(0)[8].toString().equals("false") && list.get(0)[9] != null && list.get(0)[9].toString().equals("false"));
				}
			}
		});

	}

	/**
	 * Creates the settlement item for the checkbox tables. Its handler merges checked and selected
	 * rows, validates them with validaDelivery, loads each delivery and opens
	 * DeliveryAcertoEntregasDialog with the courier of the first loaded delivery that has one; if
	 * none has a courier the dialog receives null.
	 */
	private MenuItem criarMenuContextoAcertoEmpregador(Menu menu, final CheckboxTableViewer tv) {
		final MenuItem mntmAcertoComEntregador = new MenuItem(menu, SWT.NONE);
		mntmAcertoComEntregador.addSelectionListener(new SelectionAdapter() {
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			public void widgetSelected(SelectionEvent e) {

				// getCheckedElements returns Object[], so raw casts turn both sources into
				// List<Object[]> for montaListEntregador.
				List<Object[]> listaDeliveries = montaListEntregador((List) Arrays.asList(tv.getCheckedElements()),
						(List) SelectionHelper.getObjects(tv.getSelection()));
				// Validation is repeated here because the menu's enable rule covers only the
				// selected rows, not the checked ones.
				if (listaDeliveries == null || listaDeliveries.isEmpty() || !validaDelivery(listaDeliveries)) {
					return;
				}
				Entregador entradorDelivery = null;
				List<Delivery> deliverys = Lists.newArrayList();
				for (Object[] obj : listaDeliveries) {
					Delivery aux = viewModel.find(Long.parseLong(obj[0].toString()));
					deliverys.add(aux);
				}
				for (Delivery delivery : deliverys) {
					if (delivery.getEntregador() != null) {
						entradorDelivery = delivery.getEntregador();
						break;
					}
				}

				DeliveryAcertoEntregasDialog dialog = new DeliveryAcertoEntregasDialog(entradorDelivery, deliverys);
				dialog.open();

			}
		});
		mntmAcertoComEntregador.setText("Acerto com entregador");
		mntmAcertoComEntregador.setImage(ResourceManager.getPluginImage("caixa/cash16.png"));
		return mntmAcertoComEntregador;
	}

	// Acerto só é permitido para deliveries fechados, do tipo delivery, ainda sem acerto e do mesmo entregador
	private boolean validaDelivery(List<Object[]> listaDelivery) {
		// Each row is compared with the first row's courier name in index 13, and that comparison
		// is skipped when either name is null; a null type, settlement flag or status does not
		// fail a row, and an empty list returns true. Example: two closed delivery rows with
		// different non-null courier names return false.
		for (Object[] delivery : listaDelivery) {
			if ((delivery[13] != null && listaDelivery.get(0)[13] != null && !delivery[13].toString().equals(listaDelivery.get(0)[13].toString()))
					|| (delivery[2] != null && delivery[2].toString().equals("false"))
					|| (delivery[7] != null && delivery[7].toString().equals("true"))
					|| (delivery[10] != null && !delivery[10].toString().equals(StatusDeliveryEnum.FECHADA.toString()))) {

				return false;
			}

		}
		return true;
	}

	/**
	 * Returns the checked rows followed by the selected rows not already present. contains relies
	 * on Object[] equality, which is identity, so a row both checked and selected appears once
	 * because both lists hold the viewer's same array. A null selection list returns only the
	 * checked rows, and when any row is checked the first entry is a checked one, which makes it
	 * the reference courier in validaDelivery.
	 */
	private List<Object[]> montaListEntregador(List<Object[]> listaSelecionadaCheckbox, List<Object[]> listaSelecionadaLinha) {
		List<Object[]> listaSelecionada = Lists.newArrayList();
		for (Object[] delivery : listaSelecionadaCheckbox) {
			if (!listaSelecionada.contains(delivery)) {
				listaSelecionada.add(delivery);
			}
		}

		if (listaSelecionadaLinha == null) {
			return listaSelecionada;
		}
		for (Object[] delivery : listaSelecionadaLinha) {
			if (!listaSelecionada.contains(delivery)) {
				listaSelecionada.add(delivery);
			}
		}
		return listaSelecionada;
	}

	/**
	 * For a delivery without payment forms, shows the cash and term totals as R$ with two
	 * decimals; OK stores the chosen sale type and recalculates the total, returning true, while
	 * cancel returns false. A delivery that already has payment forms returns true without a
	 * dialog.
	 */
	private boolean validarVendaAVistaOuAPrazo() {
		if (viewModel.getDelivery().getFormasPagamento().isEmpty()) {
			InformarTipoPagamentoDialog dialog = new InformarTipoPagamentoDialog(
					"R$ " + FormatterHelper.getBigDecimalValueFormatter(2).format(viewModel.getDelivery().getValorTotalAVista()),
					"R$ " + FormatterHelper.getBigDecimalValueFormatter(2).format(viewModel.getDelivery().getValorTotalPrazo()), false);
			if (dialog.open() == Dialog.OK) {
				viewModel.getDelivery().setVendaAPrazo(dialog.isVendaAPrazo());
				viewModel.getDelivery().atualizarValorTotal();
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
	
	/**
	 * Loads the delivery's items for the period of the last search, using the dataInicial and
	 * dataFinal fields that setarData filled, and sets ENTREGUE on each loaded item object.
	 */
	private void atualizarStatusItemDelivery(Delivery delivery) {
		List<ItemDelivery> itensDelivery = new ArrayList<ItemDelivery>();
		DeliveryService service = new DeliveryService();
		itensDelivery.addAll(service.findAllItensByDelivery(dataInicial, dataFinal, delivery));
		for (ItemDelivery item : itensDelivery) {
			item.setStatusItem(StatusItemDeliveryEnum.ENTREGUE);
		}

	}
}
