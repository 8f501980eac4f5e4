/*
 * Shows the company's issued and received cheques in two tabbed tables, with filters for free
 * text, client, date range, status and situation, and a totals section below. Both tables hold
 * Object[] rows returned by the view models. setInput is the central reload: it reads the status
 * radios, the date choosers, the "Ignorar datas" box and the chosen situation, picks either period
 * queries or company-wide queries, and passes the rows to atualizarTabelasETotalizadores. Each
 * context-menu action and each edit dialog reloads the selected cheque from its service by the id
 * in the row, runs the operation, then calls actionAtualizar to reload everything. Actions are
 * built in the constructor, but none may run until createPartControl has built the widgets that
 * setInput reads.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ChequeRecebidoService;
import br.com.velvonor.ecf.aplicacao.services.ChequeService;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ChequeRecebidoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.ChequeViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.SituacaoChequeViewModel;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque.StatusCheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido.StatusChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.telas.dialogs.BaixarContaChequeRecebidoDialog;
import br.com.velvonor.ecf.telas.dialogs.BaixarContasChequeDialog;
import br.com.velvonor.ecf.telas.dialogs.EmissaoChequeDialog;
import br.com.velvonor.ecf.telas.dialogs.EmissaoChequeRecebidoDialog;
import br.com.velvonor.ecf.telas.dialogs.PagarContasChequeRecebidoDialog;
import br.com.velvonor.ecf.telas.dialogs.SituacaoChequeDialog;
import br.com.velvonor.ecf.telas.dialogs.TrocarChequeRecebidoDialog;
import br.com.velvonor.ecf.telas.filtros.ChequeFilter;
import br.com.velvonor.ecf.telas.filtros.ChequeRecebidoFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MenuDetectEvent;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ChequesView extends ViewPart {
	/**
	 * Identifier of this view part; the string equals the fully qualified class name.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ChequesView";
	/**
	 * Every form-styled widget, section and composite in the view is created or adapted through
	 * this toolkit, which is bound to the default display when the part is instantiated.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Logger log = Logger.getLogger(getClass());
	/**
	 * Runs the issued-cheque queries and operations (cancel, reverse, clear, return) that the
	 * issued-tab menu and setInput call.
	 */
	private ChequeViewModel chequeEmitidoViewModel = new ChequeViewModel();
	/**
	 * Runs the received-cheque queries, saves and reversals. Its reversal works on a cheque stored
	 * in it through setChequeRecebido, not on an argument.
	 */
	private ChequeRecebidoViewModel chequeRecebidoViewModel = new ChequeRecebidoViewModel();
	/**
	 * Supplies the situation lists that setInputSituacoes loads into the situation combo.
	 */
	private SituacaoChequeViewModel situacaoViewModel = new SituacaoChequeViewModel();
	private ChequeService chequeService = new ChequeService();
	private ChequeRecebidoService chequeRecebidoService = new ChequeRecebidoService();
	/**
	 * Viewer filter for the received table. Only its search text changes here, from the "Buscar"
	 * box, so text filtering runs over rows already loaded and issues no query.
	 */
	private ChequeRecebidoFilter filtroR = new ChequeRecebidoFilter();
	/**
	 * Viewer filter for the issued table, fed from the same "Buscar" box as filtroR.
	 */
	private ChequeFilter filtro = new ChequeFilter();
	/**
	 * Last issued rows loaded by setInput. Row layout: 0 number, 1 status, 2 situation, 3 issue
	 * date text, 4 "bom para", 5 clearing date, 6 value, 7 value in words, 8 and 9 account pair,
	 * 10 and 11 payee pair, 12 note, 13 id.
	 */
	private List<Object[]> cheques;
	/**
	 * Last received rows loaded by setInput. Row layout: 0 id, 1 number, 2 status, 3 situation, 4
	 * receipt date, 5 "bom para", 6 value, 7 account, 8 bank, 9 client, 10 received from, 11
	 * handed to, 12 note.
	 */
	private List<Object[]> chequesRecebidos;
	/**
	 * Client text mapped to client id. It is built once, when the view object is constructed, and
	 * the client box needs an exact key match in it.
	 */
	private final Map<String, Long> mapCliente = new ClienteFornecedorService().getMapCliente();
	/**
	 * Client chosen in the client box. Null means no client filter, and every query in setInput
	 * receives this value.
	 */
	private ClienteFornecedor cliente = null;
	/**
	 * Situation chosen in the combo. Every status radio and every tab switch sets it back to null
	 * before reloading.
	 */
	private SituacaoCheque situacaoCheque = null;
	/**
	 * Reloads both tables with the current client. Every dialog and menu action calls it when it
	 * finishes, and so does setFocus.
	 */
	private Action actionAtualizar;
	
	private TableViewer tvCheque; // Cheques emitidos
	private TableViewer tvChequeR; // Cheques recebidos
	private TabFolder tabFolderCheques;
	private Action actionAdicionarSituacao;
	private Action actionAdicionar;
	private Action actionAdicionarR;
	private Text txtFiltro;
	private MenuItem mntmEstornar;
	private MenuItem mntmCancelar;
	private MenuItem mntmPagarConta;
	private MenuItem mntmCompensar;
	private MenuItem mntmDevolver;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copied from the date choosers by setarData at the start of each setInput. A null in either
	 * date makes setInput use the company-wide queries.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Button btnTodos;
	private Button btnACompensar;
	private Button btnCompensados;
	private Button btnCancelados;
	private Button btnRepassados;
	private Button btnDevolvidos;
	private Button btnLancados;
	private Text txtCliente;
	private Text txtTotalizador;
	private Text txtTotalizadorRecebidos;
	/**
	 * Enabled and checked together only while the client box holds a known client (see
	 * ativarIgnorarDatas). Otherwise it is unchecked and disabled.
	 */
	private Button btnIgnorarDatas;
	/**
	 * Read-only situation combo. Its list is replaced by setInputSituacoes whenever a status radio
	 * or a tab changes.
	 */
	private ComboViewer cvSituacao;

	private MenuItem mntmPagarContaR;
	private MenuItem mntmDepositarTrocarChequeR;
	private MenuItem mntmReceberContaR;
	private MenuItem mntmCancelarR;
	private MenuItem mntmEstornarR;
	private Combo comboSituacao;

	/**
	 * Only builds the actions. Their run bodies reach widgets that exist only after
	 * createPartControl, so running actionAtualizar here would fail on the unbuilt radios.
	 */
	public ChequesView() {
		createActions();
	}

	/**
	 * Builds the four toolbar actions. The two launch actions reload after their dialog closes,
	 * whatever the dialog returned, and they report any exception through the log and an error
	 * dialog instead of letting it escape.
	 */
	private void createActions() {
		// Opens the dialog for a new cheque situation. Nothing is reloaded afterwards, so the
		// situation combo keeps its old list until a status radio or a tab change refills it.
		actionAdicionarSituacao = new Action("Nova situação cheque") {
			@Override
			public void run() {
				SituacaoChequeDialog cd = new SituacaoChequeDialog();
				cd.open();
			}
		};
		actionAdicionarSituacao.setImageDescriptor(ResourceManager.getPluginImageDescriptor("status/Status_16x16.png"));
		// Uses the field cliente, so a refresh keeps the current client filter.
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				setInput(cliente);
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		
		// Creates a new issued cheque through the emission dialog, then reloads so the new row
		// appears.
		actionAdicionar = new Action("Lançar cheque") {
			@Override
			public void run() {
				try {
					new EmissaoChequeDialog().open();
					actionAtualizar.run();
				} catch (Exception e) {
					log.error("Não foi possível abrir o dialog de cheques emitidos",e);
					MessageHelper.openErrorStatus("Não pude abrir tela de cheque emitidos", e.toString(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		actionAdicionar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("cheque/cheque16.png"));
		// Same flow as actionAdicionar, but for a received cheque.
		actionAdicionarR = new Action("Lançar cheque recebido") {
			@Override
			public void run() {
				try {
					new EmissaoChequeRecebidoDialog().open();
					actionAtualizar.run();
				} catch (Exception e) {
					log.error("Não foi possível abrir o dialog de cheques recebidos",e);
					MessageHelper.openErrorStatus("Não pude abrir tela de cheques recebidos", e.toString(), ExceptionHelper.getStackTrace(e));
				}
			}
		};
		actionAdicionarR.setImageDescriptor(ResourceManager.getPluginImageDescriptor("cheque/chequeReceber16.png"));
	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form frmCheques = formToolkit.createForm(container);
		frmCheques.setImage(ResourceManager.getPluginImage("cheque/cheque32.png"));
		formToolkit.paintBordersFor(frmCheques);
		frmCheques.setText("Cheques");
		// The form body is an 11-column grid. It holds the filter section, then the tab folder (6
		// columns) with five filler labels, then the totals section (11 columns).
		frmCheques.getBody().setLayout(new GridLayout(11, false));
		
		Section sectionFiltros = formToolkit.createSection(frmCheques.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		GridData gdSectionTable = new GridData(SWT.FILL, SWT.FILL, true, false, 13, 1);
		gdSectionTable.widthHint = 785;
		sectionFiltros.setLayoutData(gdSectionTable);
		formToolkit.paintBordersFor(sectionFiltros);
		sectionFiltros.setText("Filtro");
		sectionFiltros.setExpanded(true);
		
		Composite compositeFiltros = new Composite(sectionFiltros, SWT.NONE);
		formToolkit.adapt(compositeFiltros);
		formToolkit.paintBordersFor(compositeFiltros);
		sectionFiltros.setClient(compositeFiltros);
		// The filter panel is a 13-column grid. The unnamed empty labels further down pad rows so
		// that the status group and the situation combo start on a new row.
		compositeFiltros.setLayout(new GridLayout(13, false));
		
		Label lblBuscar = new Label(compositeFiltros, SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");
		
		txtFiltro = new Text(compositeFiltros, SWT.NONE | SWT.BORDER);
		// Each keystroke copies the text into both filters and refreshes both tables. Only the
		// rows already loaded are filtered and no query runs.
		txtFiltro.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				filtroR.setSearchText(txtFiltro.getText());
				tvCheque.refresh();
				tvChequeR.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		
		GridData gdTxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 301;
		txtFiltro.setLayoutData(gdTxtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		
		Label lblCliente = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeFiltros, SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// On every key release the whole text is looked up in mapCliente. An exact match loads
		// that client, checks and enables "Ignorar datas" and reloads. Any other text, a partial
		// name included, clears the client and reloads the unfiltered lists.
		txtCliente.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Example: while a name is being typed, each partial text misses the map and
				// reloads without a client. The keystroke that completes a key in the map switches
				// to that client and ignores dates.
				if (mapCliente.containsKey(txtCliente.getText())) {
					ativarIgnorarDatas(true);
					cliente = new ClienteFornecedorService().find(mapCliente.get(txtCliente.getText()));
					setInput(cliente);

				} else {
					ativarIgnorarDatas(false);
					cliente = null;
					setInput((ClienteFornecedor) null);
				}
			}
		});
		// The search field's cancel icon clears the client the same way as the clear button.
		txtCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (e.detail == SWT.ICON_CANCEL) {
					ativarIgnorarDatas(false);
					cliente = null;
					setInput((ClienteFornecedor) null);
				}
			}
		});
		GridData gdtxtCliente = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdtxtCliente.widthHint = 242;
		txtCliente.setLayoutData(gdtxtCliente);
		formToolkit.adapt(txtCliente, true, true);
		// Suggests client texts while typing. A picked suggestion takes effect only through the
		// key-release lookup above.
		new SimpleAutoComplete(txtCliente, new ClienteFornecedorService().getCliForAutoComplete());
		
		Button btnLimparCliente = new Button(compositeFiltros, SWT.CENTER);
		btnLimparCliente.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, false, false, 1, 1));
		// Empties the client box, removes the client filter, reloads, then unchecks and disables
		// "Ignorar datas".
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtCliente.setText("");
				cliente = null;
				setInput((ClienteFornecedor) null);
				ativarIgnorarDatas(false);
			}
		});
		formToolkit.adapt(btnLimparCliente, true, true);
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		btnIgnorarDatas = new Button(compositeFiltros, SWT.CHECK);
		formToolkit.adapt(btnIgnorarDatas, true, true);
		btnIgnorarDatas.setText("Ignorar datas");
		// Toggling the box reloads at once. When checked, setInput skips the period queries even
		// if both dates are filled in.
		btnIgnorarDatas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setInput(cliente);
			}
		});
		// Starts unchecked and disabled, because no client is chosen yet.
		ativarIgnorarDatas(false);
		new Label(compositeFiltros, SWT.NONE);
		
		Label lblDe = new Label(compositeFiltros, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");
		
		// INICIO and FIM are the adapter's types for the start and end of the period. Only their
		// getValue is read here, in setarData.
		dtInicial = new DateChooserComboAdapter(compositeFiltros, DateChooserComboAdapter.TipoDateChooser.INICIO);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 114;
		dtInicial.setLayoutData(gdDtInicial);
		dtInicial.setLayoutData(gdDtInicial);
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);
		
		Label lblAt = new Label(compositeFiltros, SWT.NONE);
		GridData gdLblAt = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdLblAt.widthHint = 23;
		lblAt.setLayoutData(gdLblAt);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até");
		
		dtFinal = new DateChooserComboAdapter(compositeFiltros, DateChooserComboAdapter.TipoDateChooser.FIM);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 113;
		dtFinal.setLayoutData(gdDtFinal);
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);
		
		Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
		// Reloads with the dates currently chosen. Changing a date by itself does not reload.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setInput(cliente);
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		
		// Status radios in a 7-column group. The seven trailing labels fill the second row of the
		// group.
		Group grpStatus = new Group(compositeFiltros, SWT.NONE);
		grpStatus.setLayout(new GridLayout(7, false));
		grpStatus.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 9, 1));
		grpStatus.setText("Status");
		formToolkit.adapt(grpStatus);
		formToolkit.paintBordersFor(grpStatus);
		
		btnTodos = new Button(grpStatus, SWT.RADIO);
		// Shows every status. It clears the situation, reloads, and then lists all situations of
		// the active tab, because setInputSituacoes(null, null) takes its any-status branch.
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(null, null);
			}
		});
		btnTodos.setSelection(true);
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todos");
		
		btnLancados = new Button(grpStatus, SWT.RADIO);
		// Each status radio clears the situation and reloads, and only then refills the situation
		// combo with the situations of that status for the active tab.
		btnLancados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(StatusCheque.LANCADO, StatusChequeRecebido.LANCADO);
			}
		});
		formToolkit.adapt(btnLancados, true, true);
		btnLancados.setText("Lançados");
		
		btnACompensar = new Button(grpStatus, SWT.RADIO);
		btnACompensar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(StatusCheque.A_COMPENSAR, StatusChequeRecebido.A_COMPENSAR);
			}
		});
		formToolkit.adapt(btnACompensar, true, true);
		btnACompensar.setText("A compensar");
		
		btnCompensados = new Button(grpStatus, SWT.RADIO);
		btnCompensados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(StatusCheque.COMPENSADO, StatusChequeRecebido.COMPENSADO);
			}
		});
		formToolkit.adapt(btnCompensados, true, true);
		btnCompensados.setText("Compensados");
		
		btnCancelados = new Button(grpStatus, SWT.RADIO);
		btnCancelados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(StatusCheque.CANCELADO, StatusChequeRecebido.CANCELADO);
			}
		});
		formToolkit.adapt(btnCancelados, true, true);
		btnCancelados.setText("Cancelados");
		
		btnDevolvidos = new Button(grpStatus, SWT.RADIO);
		// Returned applies only to issued cheques. setInput switches to the issued tab before
		// setInputSituacoes runs, so the combo gets the DEVOLVIDO situations. Reversing these two
		// calls would read the old tab.
		btnDevolvidos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(StatusCheque.DEVOLVIDO, null);
			}
		});
		formToolkit.adapt(btnDevolvidos, true, true);
		btnDevolvidos.setText("Devolvidos");
		
		btnRepassados = new Button(grpStatus, SWT.RADIO);
		// Passed on applies only to received cheques. setInput switches to the received tab first,
		// so setInputSituacoes then picks the REPASSADO branch.
		btnRepassados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = null;
				setInput(cliente);
				setInputSituacoes(null, StatusChequeRecebido.REPASSADO);
			}
		});
		formToolkit.adapt(btnRepassados, true, true);
		btnRepassados.setText("Repassados");
		new Label(grpStatus, SWT.NONE);
		new Label(grpStatus, SWT.NONE);
		new Label(grpStatus, SWT.NONE);
		new Label(grpStatus, SWT.NONE);
		new Label(grpStatus, SWT.NONE);
		new Label(grpStatus, SWT.NONE);
		new Label(grpStatus, SWT.NONE);
		
		Label lblSituacao = new Label(compositeFiltros, SWT.NONE);
		lblSituacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSituacao, true, true);
		lblSituacao.setText("Situação");
		
		// Its elements are SituacaoCheque objects labelled by their description. The content comes
		// from setInputSituacoes, not from this block.
		cvSituacao = new ComboViewer(compositeFiltros, SWT.READ_ONLY);
		cvSituacao.setContentProvider(ArrayContentProvider.getInstance());
		cvSituacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SituacaoCheque) element).getDescricao();
			}
		});
		
		comboSituacao = cvSituacao.getCombo();
		// Takes the chosen situation and reloads with the current status and dates. The status
		// radios are left as they are.
		comboSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				situacaoCheque = (SituacaoCheque) SelectionHelper.getObject(cvSituacao.getSelection());
				setInput(cliente);
			}
		});
		
		GridData gdcomboSituacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdcomboSituacao.widthHint = 262;
		comboSituacao.setLayoutData(gdcomboSituacao);
		formToolkit.paintBordersFor(comboSituacao);
		
		Button btnLimparSituacao = new Button(compositeFiltros, SWT.NONE);
		btnLimparSituacao.setAlignment(SWT.LEFT);
		// Clears the combo selection and the situation filter, then reloads.
		btnLimparSituacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cvSituacao.setSelection(null);
				situacaoCheque = null;
				setInput(cliente);
			}
		});
		formToolkit.adapt(btnLimparSituacao, true, true);
		btnLimparSituacao.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		tabFolderCheques = new TabFolder(frmCheques.getBody(), SWT.NONE);
		tabFolderCheques.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		tabFolderCheques.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnTodos.setSelection(true);
				btnLancados.setSelection(false);
				btnACompensar.setSelection(false);
				btnCompensados.setSelection(false);
				btnCancelados.setSelection(false);
				btnDevolvidos.setSelection(false);
				btnRepassados.setSelection(false);
				cvSituacao.setSelection(null);
				situacaoCheque = null;
				setInputSituacoes(null, null);
				setInput(cliente);
			}
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
		formToolkit.adapt(tabFolderCheques);
		formToolkit.paintBordersFor(tabFolderCheques);
		new Label(frmCheques.getBody(), SWT.NONE);
		new Label(frmCheques.getBody(), SWT.NONE);
		new Label(frmCheques.getBody(), SWT.NONE);
		new Label(frmCheques.getBody(), SWT.NONE);
		new Label(frmCheques.getBody(), SWT.NONE);
		
		// The issued tab is created first, so it is index 0 and the received tab is index 1. The
		// is* status checks, setInput and setInputSituacoes all rely on those indexes.
		tabItemChequeEmitido();
		tabItemChequeRecebido();
		
		Section sctnTotalizador = formToolkit.createSection(frmCheques.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnTotalizador.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 11, 1));
		formToolkit.paintBordersFor(sctnTotalizador);
		sctnTotalizador.setText("Totalizador");
		
		Composite compositeTotalizador = formToolkit.createComposite(sctnTotalizador, SWT.NONE);
		formToolkit.paintBordersFor(compositeTotalizador);
		sctnTotalizador.setClient(compositeTotalizador);
		compositeTotalizador.setLayout(new GridLayout(6, false));
		
		Label lblTotalizador = new Label(compositeTotalizador, SWT.NONE);
		lblTotalizador.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalizador, true, true);
		lblTotalizador.setText("Total dos cheques emitidos");
		
		txtTotalizador = new Text(compositeTotalizador, SWT.NONE | SWT.BORDER);
		GridData gdtxtTotalizador = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtTotalizador.widthHint = 108;
		txtTotalizador.setLayoutData(gdtxtTotalizador);
		// The totals are filled by atualizarTabelasETotalizadores. Disabling the fields keeps them
		// from being edited.
		txtTotalizador.setEnabled(false);
		formToolkit.adapt(txtTotalizador, true, true);
		
		Label lblTotalizadorRecebido = new Label(compositeTotalizador, SWT.NONE);
		lblTotalizadorRecebido.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalizadorRecebido, true, true);
		lblTotalizadorRecebido.setText("Total dos cheques recebidos");
		
		txtTotalizadorRecebidos = new Text(compositeTotalizador, SWT.NONE | SWT.BORDER);
		GridData gdtxtTotalizadorRecebido = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtTotalizadorRecebido.widthHint = 108;
		txtTotalizadorRecebidos.setLayoutData(gdtxtTotalizadorRecebido);
		txtTotalizadorRecebidos.setEnabled(false);
		formToolkit.adapt(txtTotalizadorRecebidos, true, true);
		new Label(compositeTotalizador, SWT.NONE);
		new Label(compositeTotalizador, SWT.NONE);
		
		// The toolbar gets the actions built in the constructor, and update(true) forces it to
		// show them now.
		frmCheques.getToolBarManager().add(actionAdicionarSituacao);
		frmCheques.getToolBarManager().add(actionAtualizar);
		frmCheques.getToolBarManager().add(actionAdicionar);
		frmCheques.getToolBarManager().add(actionAdicionarR);
		frmCheques.getToolBarManager().update(true);
	}
	
	/**
	 * Builds the issued-cheque tab: the table, fourteen column pairs (sorter plus label provider)
	 * over the row layout, and the context menu with its operations.
	 */
	private void tabItemChequeEmitido() {
		TabItem tbtmEmitidos = new TabItem(tabFolderCheques, SWT.NONE);
		tbtmEmitidos.setText("Emitidos");
		tbtmEmitidos.setImage(ResourceManager.getPluginImage("cheque/cheque16.png"));
		
		Composite compositeEmitidos = new Composite(tabFolderCheques, SWT.NONE);
		tbtmEmitidos.setControl(compositeEmitidos);
		formToolkit.paintBordersFor(compositeEmitidos);
		compositeEmitidos.setLayout(new GridLayout(1, false));
		compositeEmitidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		
		tvCheque = new TableViewer(compositeEmitidos, SWT.BORDER | SWT.FULL_SELECTION);
		// Double-clicking reloads the cheque by its id and opens the emission dialog in edit mode.
		// The view is reloaded after the dialog closes.
		tvCheque.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
				if (obj == null) {
					return;
				}
				
				// A posição 13 da linha traz o id do cheque emitido
				Cheque chequeSelecionado = chequeService.find(Long.valueOf(obj[13].toString()));

				if (chequeSelecionado != null) {
					try {
						EmissaoChequeDialog ecd = new EmissaoChequeDialog(chequeSelecionado);
						ecd.create();
						ecd.open();
						actionAtualizar.run();						
					} catch (Exception e) {
						log.error("Não foi possível abrir o dialog de cheques emitidos",e);
						MessageHelper.openErrorStatus("Não pude abrir tela de cheque emitido", e.toString(), ExceptionHelper.getStackTrace(e));				
					}
				}
			}
		});
		tvCheque.addFilter(filtro);
		tvCheque.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableCheque = tvCheque.getTable();
		// Each time the menu is about to show, every item's enabled state is recomputed from the
		// selected cheque's current status. Example: an A_COMPENSAR cheque enables Estornar,
		// Compensar and Devolver, and disables Pagar Conta and Cancelar. Each is* call runs its
		// own chequeService.find, so one menu opening runs several lookups.
		tableCheque.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				mntmPagarConta.setEnabled(isLancado());
				mntmCancelar.setEnabled(isLancado() || isDevolvido());
				mntmEstornar.setEnabled(isACompensar() || isCompensado());
				mntmCompensar.setEnabled(isACompensar() || isDevolvido());
				mntmDevolver.setEnabled(isACompensar());
			}
		});
		tableCheque.setLinesVisible(true);
		tableCheque.setHeaderVisible(true);
		tableCheque.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(tableCheque);
		
		// Each column pairs a sorter and a label provider that read the same row position, and a
		// null value shows as an empty string.
		TableViewerColumn tvcNumero = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNmero = tvcNumero.getColumn();
		tblclmnNmero.setWidth(70);
		tblclmnNmero.setText("Número");
		
		TableViewerColumn tvcStatus = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");
		
		TableViewerColumn tvcSituacao = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcSituacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		tvcSituacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnSituacao = tvcSituacao.getColumn();
		tblclmnSituacao.setWidth(100);
		tblclmnSituacao.setText("Situação");
		
		TableViewerColumn tvcData = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcData) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[3] != null) {
					try {
						// The stored date text is expected as yyyy-MM-dd. Text that fails to parse
						// gives null. The sorter compares the parsed date itself.
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[3].toString());
					} catch (ParseException e) {
						return null;
					}
				}
				return null;
			}
		};
		// The label parses the stored yyyy-MM-dd text and re-formats it with the default locale's
		// date style. A null value gives an empty cell.
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					try {
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[3].toString()));
					} catch (ParseException e) {
						return null;
					}
				}
				return "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(110);
		tblclmnData.setText("Data emissão");

		TableViewerColumn tvcPreDatado = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcPreDatado) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[4] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
					} catch (ParseException e) {
						return null;
					}
				}
				return null;
			}
		};
		tvcPreDatado.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					try {
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()));
					} catch (ParseException e) {
						return null;
					}
				}
				return "";
			}
		});
		TableColumn tblclmnPrdatado = tvcPreDatado.getColumn();
		tblclmnPrdatado.setWidth(100);
		tblclmnPrdatado.setText("Bom para");

		TableViewerColumn tvcDataCompensado = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcDataCompensado) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[5] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[5].toString());
					} catch (ParseException e) {
						return null;
					}
				}
				return null;
			}
		};
		tvcDataCompensado.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					try {
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[5].toString()));
					} catch (ParseException e) {
						return null;
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataCompensado = tvcDataCompensado.getColumn();
		tblclmnDataCompensado.setWidth(135);
		tblclmnDataCompensado.setText("Data compensado");

		// Value at position 6 formatted as currency in the FormatterHelper.BRAZIL locale. The
		// sorter returns the same formatted text that the label shows.
		TableViewerColumn tvcValor = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[6] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return "";
			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcValorExtenso = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcValorExtenso) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
		};
		tvcValorExtenso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnValorExtenso = tvcValorExtenso.getColumn();
		tblclmnValorExtenso.setWidth(110);
		tblclmnValorExtenso.setText("Valor extenso");
		
		// Shows positions 8 and 9 joined by " - ". The null check covers only position 8.
		TableViewerColumn tvcContaCheque = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcContaCheque) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[8] != null) {
					return new StringBuilder(obj[8].toString()).append(" - ").append(obj[9].toString()).toString();
				}
				return "";
			}
		};

		tvcContaCheque.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;

				if (obj[8] != null) {
					return new StringBuilder(obj[8].toString()).append(" - ").append(obj[9].toString()).toString();
				}
				return "";
			}
		});

		TableColumn tblclmnConta = tvcContaCheque.getColumn();
		tblclmnConta.setWidth(100);
		tblclmnConta.setText("Conta");

		// Payee shown as positions 10 and 11 joined by " - ", guarded by position 10 only.
		TableViewerColumn tvcNominal = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcNominal) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[10] != null) {
					return new StringBuilder(obj[10].toString()).append(" - ").append(obj[11].toString()).toString();

				}
				return "";
			}
		};

		tvcNominal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;

				if (obj[10] != null) {
					return new StringBuilder(obj[10].toString()).append(" - ").append(obj[11].toString()).toString();
				}
				return "";
			}
		});

		TableColumn tblclmnNominal = tvcNominal.getColumn();
		tblclmnNominal.setWidth(100);
		tblclmnNominal.setText("Nominal");

		TableViewerColumn tvcObservacao = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		};
		tvcObservacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnObservacao = tvcObservacao.getColumn();
		tblclmnObservacao.setWidth(200);
		tblclmnObservacao.setText("Observação");
		
		// Loads the cheque by its id at position 13 and lists the document numbers of its paid
		// bills. Sorting by this column therefore calls the service for every row.
		TableViewerColumn tvcContasPagas = new TableViewerColumn(tvCheque, SWT.NONE);
		new TableViewerColumnSorter(tvcContasPagas) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj == null) {
					return "";
				}
				Cheque cheque = chequeService.find(Long.valueOf(obj[13].toString()));
				String contasPagas = "";
				
				// Example: bills 101 and 205 build "101, 205, ", and cutting the last two
				// characters gives "101, 205". A cheque with no paid bills gives an empty string.
				for (ContaPagarReceber conta : cheque.getContaPagamento()) {
					contasPagas += conta.getNumeroDocumento() + ", ";
				}
				
				if (contasPagas != "") {
					contasPagas = contasPagas.substring(0, contasPagas.length() - 2); // Tirando a última vírgula
				}
				
				return contasPagas;
			}
		};
		// Same text as the sorter above, rebuilt by a service lookup each time a cell is painted.
		tvcContasPagas.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj == null) {
					return "";
				}
				Cheque cheque = chequeService.find(Long.valueOf(obj[13].toString()));
				String contasPagas = "";
				
				for (ContaPagarReceber conta : cheque.getContaPagamento()) {
					contasPagas += conta.getNumeroDocumento() + ", ";
				}
				
				if (contasPagas != "") {
					contasPagas = contasPagas.substring(0, contasPagas.length() - 2); // Tirando a última vírgula
				}
				
				return contasPagas;
			}
		});
		TableColumn tblclmnContasPagas = tvcContasPagas.getColumn();
		tblclmnContasPagas.setWidth(100);
		tblclmnContasPagas.setText("Contas pagas");
		
		// The context menu of the issued table. The items are listed in menu order, with a
		// separator before the reversal operations.
		Menu menu = new Menu(tableCheque);
		tableCheque.setMenu(menu);
		
		mntmPagarConta = new MenuItem(menu, SWT.NONE);
		mntmPagarConta.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"));
		// Paying bills with a cheque needs, in order: a selected row, an open cash register, a
		// bank account on the cheque, and a yes answer. Only then does the payment dialog open,
		// followed by a reload.
		mntmPagarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
				if (obj == null) {
					return;
				}
				Cheque chequeSelecionado = chequeService.find(Long.valueOf(obj[13].toString()));
				// abrirCaixa is called with the reason text, and a false result stops the action
				// before any dialog opens.
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para pagar conta com o cheque.")) {
					return;
				}
				if (chequeSelecionado != null) {
					if (chequeSelecionado.getContaCheque() == null) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Cheque não possui conta bancária. Verifique o cadastro do cheque!");
						return;
					}
					if (MessageHelper.openQuestionYesNo("Deseja mesmo baixar alguma conta com o cheque selecionado?") == IDialogConstants.YES_ID) {
						BaixarContasChequeDialog baixarConta = new BaixarContasChequeDialog(chequeSelecionado);
						baixarConta.open();
						actionAtualizar.run();
					}
				}
			}
		});
		// At build time nothing is selected, so this evaluates to false. menuDetected sets the
		// real value before each display.
		mntmPagarConta.setEnabled(isLancado());
		mntmPagarConta.setText("Pagar Conta");
		
		mntmCancelar = new MenuItem(menu, SWT.NONE);
		mntmCancelar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/cancelar16.png"));
		// Cancelling asks for an open cash register only when the cheque is DEVOLVIDO. A LANCADO
		// cheque is cancelled without that check.
		mntmCancelar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
				if (obj == null) {
					return;
				}
				Cheque chequeSelecionado = chequeService.find(Long.valueOf(obj[13].toString()));
				if (chequeSelecionado == null) {
					return;
				}
				if (chequeSelecionado.getStatus().equals(Cheque.StatusCheque.DEVOLVIDO)) {
					if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para cancelar o cheque.")) {
						return;
					}
				}
				// A yes answer cancels through the view model and then shows the success notice.
				// The notice and the reload do not depend on any result from cancelarCheque.
				if (MessageHelper.openQuestionYesNo("Ao cancelar o cheque sua(s) conta(s) será(ão) baixadas e o cheque ficará inutilizável!\nDeseja realmente cancelar o cheque selecionado?") == IDialogConstants.YES_ID) {
					chequeEmitidoViewModel.cancelarCheque(chequeSelecionado);
					NotifierHelper.notifySuccess("Cheque cancelado", "O cheque foi cancelado com sucesso!");
					actionAtualizar.run();
				}
			}
		});
		mntmCancelar.setEnabled(isLancado() || isDevolvido());
		mntmCancelar.setText("Cancelar");
		
		new MenuItem(menu, SWT.SEPARATOR);
		
		mntmEstornar = new MenuItem(menu, SWT.NONE);
		mntmEstornar.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));
		// Reversing needs an open cash register. The success notice and the reload happen only
		// when the view model's status reports isOK.
		mntmEstornar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
				if (obj == null) {
					return;
				}
				Cheque chequeSelecionado = chequeService.find(Long.valueOf(obj[13].toString()));
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para estornar o cheque.")) {
					return;
				}
				if (chequeSelecionado == null) {
					return;
				}
				if (chequeEmitidoViewModel.estornarCheque(chequeSelecionado).isOK()) {
					NotifierHelper.notifySuccess("Cheque estornado", "O cheque foi estornado com sucesso!");
					actionAtualizar.run();
				}
			}
		});
		mntmEstornar.setEnabled(isACompensar() || isCompensado());
		mntmEstornar.setText("Estornar");
		
		mntmCompensar = new MenuItem(menu, SWT.NONE);
		mntmCompensar.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"));
		// Clearing checks the cash register before it looks at the selection, then asks for
		// confirmation with one of two questions.
		mntmCompensar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para compensar o cheque.")) {
					return;
				}
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
				if (obj == null) {
					return;
				}
				Cheque chequeSelecionado = chequeService.find(Long.valueOf(obj[13].toString()));
				if (chequeSelecionado == null) {
					return;
				}
				// When "bom para" is still in the future, the question warns that the cheque is
				// not yet good. A NO answer to either question cancels the clearing.
				if (chequeSelecionado.getPreDatado() != null && chequeSelecionado.getPreDatado().after(new Date())) {
					if (MessageHelper.openQuestionYesNo("Você vai compensar um cheque que ainda não está \"bom para\", deseja realmente prosseguir?") == IDialogConstants.NO_ID) {
						return;
					}
				} else {
					if (MessageHelper.openQuestionYesNo("Deseja realmente compensar o cheque selecionado?") == IDialogConstants.NO_ID) {
						return;
					}
				}
				chequeEmitidoViewModel.compensarCheque(chequeSelecionado);
				NotifierHelper.notifySuccess("Cheque compensado", "O cheque foi compensado com sucesso!");
				actionAtualizar.run();
			}
		});
		mntmCompensar.setEnabled(isACompensar() || isDevolvido());
		mntmCompensar.setText("Compensar");
		
		mntmDevolver = new MenuItem(menu, SWT.NONE);
		mntmDevolver.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));
		// Returning a cheque needs no open cash register, only a selected row and a confirmation.
		mntmDevolver.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
				if (obj == null) {
					return;
				}
				Cheque chequeSelecionado = chequeService.find(Long.valueOf(obj[13].toString()));
				if (chequeSelecionado == null) {
					return;
				}
				if (MessageHelper.openQuestionYesNo("Deseja realmente devolver o cheque selecionado?") == IDialogConstants.NO_ID) {
					return;
				}
				chequeEmitidoViewModel.devolverCheque(chequeSelecionado);
				NotifierHelper.notifySuccess("Cheque devolvido", "O cheque foi devolvido com sucesso!");
				actionAtualizar.run();
			}
		});
		mntmDevolver.setEnabled(isACompensar());
		mntmDevolver.setText("Devolver");
	}
	
	/**
	 * Builds the received-cheque tab. Its columns read the received row layout, where position 0
	 * holds the id, and its menu holds the operations for received cheques.
	 */
	private void tabItemChequeRecebido() {		
		TabItem tbtmRecebidos = new TabItem(tabFolderCheques, SWT.NONE);
		tbtmRecebidos.setText("Recebidos");
		tbtmRecebidos.setImage(ResourceManager.getPluginImage("cheque/chequeReceber16.png"));
		
		Composite compositeRecebidos = new Composite(tabFolderCheques, SWT.NONE);
		tbtmRecebidos.setControl(compositeRecebidos);
		formToolkit.paintBordersFor(compositeRecebidos);
		compositeRecebidos.setLayout(new GridLayout(1, false));
		
		tvChequeR = new TableViewer(compositeRecebidos, SWT.BORDER | SWT.FULL_SELECTION);
		// Besides the menu-detect listener below, a change of selection in this table recomputes
		// the received items too, using the same rules.
		tvChequeR.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				mntmPagarContaR.setEnabled(isACompensar());
				mntmCancelarR.setEnabled(isLancado());
				mntmEstornarR.setEnabled(isACompensar() || isCompensado() || isRepassado());
				mntmDepositarTrocarChequeR.setEnabled(isACompensar());
				mntmReceberContaR.setEnabled(isLancado());
			}
		});
		tvChequeR.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
				
				if (obj == null) {
					return;
				}
				
				// A posição 0 da linha traz o id do cheque recebido
				ChequeRecebido chequeSelecionado = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				
				if (chequeSelecionado != null) {
					try {
						EmissaoChequeRecebidoDialog ecrd = new EmissaoChequeRecebidoDialog(chequeSelecionado);
						ecrd.create();
						ecrd.open();
						actionAtualizar.run();						
					} catch (Exception e) {
						log.error("Não foi possível abrir o dialog de cheques recebidos",e);
						MessageHelper.openErrorStatus("Não pude abrir tela de cheques recebidos", e.toString(), ExceptionHelper.getStackTrace(e));				
					}
				}
			}
		});
		tvChequeR.addFilter(filtroR);
		tvChequeR.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableChequeR = tvChequeR.getTable();
		tableChequeR.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		// Pagar Conta and Depositar/Trocar need A_COMPENSAR, Cancelar and Receber Conta need
		// LANCADO, and Estornar accepts A_COMPENSAR, COMPENSADO or REPASSADO.
		tableChequeR.addMenuDetectListener(new MenuDetectListener() {
			@Override
			public void menuDetected(MenuDetectEvent e) {
				mntmPagarContaR.setEnabled(isACompensar());
				mntmCancelarR.setEnabled(isLancado());
				mntmEstornarR.setEnabled(isACompensar() || isCompensado() || isRepassado());
				mntmDepositarTrocarChequeR.setEnabled(isACompensar());
				mntmReceberContaR.setEnabled(isLancado());
			}
		});
		
		tableChequeR.setLinesVisible(true);
		tableChequeR.setHeaderVisible(true);
		formToolkit.paintBordersFor(tableChequeR);
		
		// The first visible column reads position 1, because position 0 of a received row is the
		// id.
		TableViewerColumn tvcNumeroR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcNumeroR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcNumeroR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnNmeroR = tvcNumeroR.getColumn();
		tblclmnNmeroR.setWidth(70);
		tblclmnNmeroR.setText("Número");
		
		TableViewerColumn tvcStatusR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcStatusR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		};
		tvcStatusR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
			
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnStatusR = tvcStatusR.getColumn();
		tblclmnStatusR.setWidth(100);
		tblclmnStatusR.setText("Status");
		
		TableViewerColumn tvcSituacaoR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcSituacaoR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		};
		tvcSituacaoR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[3] != null) {
					return obj[3].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnSituacaoR = tvcSituacaoR.getColumn();
		tblclmnSituacaoR.setWidth(100);
		tblclmnSituacaoR.setText("Situação");
		
		TableViewerColumn tvcDataR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcDataR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[4] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
					} catch (ParseException e) {
						return null;
					}
				}
				return null;
			}
		};
		// On a parse failure this label shows an empty string.
		tvcDataR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[4] != null) {
					try {
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString()));
					} catch (ParseException e) {
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataR = tvcDataR.getColumn();
		tblclmnDataR.setWidth(80);
		tblclmnDataR.setText("Data recebimento");
		
		TableViewerColumn tvcPreDatadoR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcPreDatadoR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[5] != null) {
					try {
						return new SimpleDateFormat("yyyy-MM-dd").parse(obj[5].toString());
					} catch (ParseException e) {
						return null;
					}
				}
				return null;
			}
		};
		tvcPreDatadoR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[5] != null) {
					try {
						return DateFormat.getDateInstance().format(new SimpleDateFormat("yyyy-MM-dd").parse(obj[5].toString()));
					} catch (ParseException e) {
						return null;
					}
				}
				return "";
			}
		});
		TableColumn tblclmnPrdatadoR = tvcPreDatadoR.getColumn();
		tblclmnPrdatadoR.setWidth(100);
		tblclmnPrdatadoR.setText("Bom para");
		
		TableViewerColumn tvcValorR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcValorR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[6] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return "";
			}
		};
		tvcValorR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[6] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return "";
			}
		});
		TableColumn tblclmnValorR = tvcValorR.getColumn();
		tblclmnValorR.setWidth(100);
		tblclmnValorR.setText("Valor");
		
		TableViewerColumn tvcContaChequeR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcContaChequeR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
		};
		tvcContaChequeR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnContaR = tvcContaChequeR.getColumn();
		tblclmnContaR.setWidth(100);
		tblclmnContaR.setText("Conta");
		
		TableViewerColumn tvcBancoR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcBancoR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		};
		tvcBancoR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[8] != null) {
					return obj[8].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnBancoR = tvcBancoR.getColumn();
		tblclmnBancoR.setWidth(100);
		tblclmnBancoR.setText("Banco");
		
		TableViewerColumn tvcClienteR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcClienteR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		};
		tvcClienteR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;

				if (obj[9] != null) {
					return obj[9].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnClienteR = tvcClienteR.getColumn();
		tblclmnClienteR.setWidth(100);
		tblclmnClienteR.setText("Cliente");
		TableViewerColumn tvcDe = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcDe) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		};
		tvcDe.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;

				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnDe = tvcDe.getColumn();
		tblclmnDe.setWidth(133);
		tblclmnDe.setText("Recebido de");
		TableViewerColumn tvcPara = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcPara) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;

				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		};
		tvcPara.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;

				if (obj[11] != null) {
					return obj[11].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnPara = tvcPara.getColumn();
		tblclmnPara.setWidth(126);
		tblclmnPara.setText("Entregue para");
		
		TableViewerColumn tvcObservacaoR = new TableViewerColumn(tvChequeR, SWT.NONE);
		new TableViewerColumnSorter(tvcObservacaoR) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		};
		tvcObservacaoR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnObservacaoR = tvcObservacaoR.getColumn();
		tblclmnObservacaoR.setWidth(200);
		tblclmnObservacaoR.setText("Observação");
		
		// This column has no sorter. It lists the document numbers of only those of the cheque's
		// bills whose type is RECEBER, in the same "a, b" form as the issued tab.
		TableViewerColumn tvcContasRecebidasR = new TableViewerColumn(tvChequeR, SWT.NONE);
		TableColumn tblclmnContasRecebidasR = tvcContasRecebidasR.getColumn();
		tblclmnContasRecebidasR.setWidth(122);
		tvcContasRecebidasR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj == null) {
					return "";
				}

				ChequeRecebido cheque = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				String contasPagas = "";
				
				for (ContaPagarReceber conta : cheque.getContas()) {
					if (conta.getTipo().equals(PagarReceberEnum.RECEBER)) {
						contasPagas += conta.getNumeroDocumento() + ", ";
					}
				}
				
				if (contasPagas != "") {
					contasPagas = contasPagas.substring(0, contasPagas.length() - 2); // Tirando a última vírgula
				}
				
				return contasPagas;
			}
		});
		tblclmnContasRecebidasR.setText("Contas recebidas");
		
		// The same lookup as the previous column, keeping only bills of type PAGAR.
		TableViewerColumn tvcContasPagasR = new TableViewerColumn(tvChequeR, SWT.NONE);
		TableColumn tblclmnContasPagasR = tvcContasPagasR.getColumn();
		tblclmnContasPagasR.setWidth(122);
		tvcContasPagasR.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				
				if (obj == null) {
					return "";
				}

				ChequeRecebido cheque = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				String contasPagas = "";
				
				for (ContaPagarReceber conta : cheque.getContas()) {
					if (conta.getTipo().equals(PagarReceberEnum.PAGAR)) {
						contasPagas += conta.getNumeroDocumento() + ", ";
					}
				}
				
				if (contasPagas != "") {
					contasPagas = contasPagas.substring(0, contasPagas.length() - 2); // Tirando a última vírgula
				}
				
				return contasPagas;
			}
		});
		tblclmnContasPagasR.setText("Contas pagas");
		

		Menu menuR = new Menu(tableChequeR);
		tableChequeR.setMenu(menuR);
		
		mntmPagarContaR = new MenuItem(menuR, SWT.NONE);
		mntmPagarContaR.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"));
		// Paying bills with a received cheque checks the cash register before reading the
		// selection. A cheque that cannot be found again is skipped without any message.
		mntmPagarContaR.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para pagar conta com o cheque.")) {
					return;
				}
				Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
				if (obj == null) {
					return;
				}
				ChequeRecebido chequeSelecionado = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				if (chequeSelecionado != null) {
					PagarContasChequeRecebidoDialog baixarConta = new PagarContasChequeRecebidoDialog(chequeSelecionado);
					baixarConta.open();
					actionAtualizar.run();
				}
			}
		});
		
		mntmPagarContaR.setText("Pagar Conta");
		mntmPagarContaR.setEnabled(isACompensar());
		
		mntmReceberContaR = new MenuItem(menuR, SWT.NONE);
		mntmReceberContaR.setImage(ResourceManager.getPluginImage("contaPagarReceber/baixarContaPagReceber16.png"));
		// Receiving a bill with the cheque opens the settlement dialog for the reloaded cheque and
		// then reloads the view.
		mntmReceberContaR.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para receber conta com cheque.")) {
					return;
				}
				Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
				if (obj == null) {
					return;
				}
				ChequeRecebido chequeSelecionada = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				BaixarContaChequeRecebidoDialog baixarConta = new BaixarContaChequeRecebidoDialog(chequeSelecionada);
				baixarConta.open();
				actionAtualizar.run();
			}
		});
		
		mntmReceberContaR.setText("Receber Conta");
		mntmReceberContaR.setEnabled(isLancado());
		
		mntmDepositarTrocarChequeR = new MenuItem(menuR, SWT.NONE);
		mntmDepositarTrocarChequeR.setImage(ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"));
		// Depositing or exchanging needs an open cash register. A future "bom para" date asks for
		// a warning confirmation, and any other case goes straight to the exchange dialog.
		mntmDepositarTrocarChequeR.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
				if (obj == null) {
					return;
				}
				ChequeRecebido chequeSelecionada = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para depositar/trocar o cheque.")) {
					return;
				}
				if (chequeSelecionada != null) {
					if (chequeSelecionada.getPreDatado() != null && chequeSelecionada.getPreDatado().after(new Date())) {
						if (MessageHelper.openQuestionWarnYesNo("Cheque ainda não está 'bom para'. Deseja realmente depositar/trocar o cheque?") == IDialogConstants.NO_ID) {
							return;
						}
					}
					TrocarChequeRecebidoDialog dialog = new TrocarChequeRecebidoDialog(chequeSelecionada);
					dialog.open();
					actionAtualizar.run();
				}
			}
		});
		mntmDepositarTrocarChequeR.setText("Depositar/Trocar Cheque");
		mntmDepositarTrocarChequeR.setEnabled(isACompensar());
		
		mntmCancelarR = new MenuItem(menuR, SWT.NONE);
		mntmCancelarR.setImage(ResourceManager.getPluginImage("funcoes/cancelar16.png"));
		// Cancels a received cheque directly: sets the status, assigns the default situation,
		// saves, and records a history entry. A NO answer changes nothing.
		mntmCancelarR.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
				if (obj == null) {
					return;
				}
				ChequeRecebido chequeSelecionada = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				if (chequeSelecionada == null) {
					return;
				}
				if (MessageHelper.openQuestionYesNo("Ao cancelar o cheque sua(s) conta(s) será(ão) baixadas e o cheque ficará inutilizável!\nDeseja realmente cancelar o cheque selecionado?") == IDialogConstants.YES_ID) {
					chequeSelecionada.setStatus(StatusChequeRecebido.CANCELADO);
					// Must follow setStatus, because the default situation is looked up from the
					// status just assigned (CANCELADO).
					chequeSelecionada.setSituacao(new SituacaoChequeService().getSituacaoPadrao(chequeSelecionada.getStatus()));
					chequeRecebidoViewModel.salvar(chequeSelecionada);
					new HistoricoMovimentacaoChequeService().registrarHistorico(chequeSelecionada, null);
					NotifierHelper.notifySuccess("Cheque cancelado", "O cheque recebido foi cancelado com sucesso!");
					actionAtualizar.run();
				}
			}
		});
		mntmCancelarR.setText("Cancelar");
		mntmCancelarR.setEnabled(isLancado());
		
		new MenuItem(menuR, SWT.SEPARATOR);
		
		mntmEstornarR = new MenuItem(menuR, SWT.NONE);
		mntmEstornarR.setImage(ResourceManager.getPluginImage("caixa/estorno16.png"));
		// The warning matches the status: A_COMPENSAR reverses the received bills, COMPENSADO
		// reverses the generated movement, and any other status, REPASSADO among the enabled ones,
		// reverses the paid bills.
		mntmEstornarR.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (!CaixaHelper.abrirCaixa("O caixa está fechado. É necessário abri-lo para estornar o cheque.")) {
					return;
				}
				Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
				if (obj == null) {
					return;
				}
				ChequeRecebido chequeSelecionado = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
				if (chequeSelecionado == null) {
					return;
				}
				String question;
				if (chequeSelecionado.getStatus().equals(StatusChequeRecebido.A_COMPENSAR)) {
					question = "Ao estornar o cheque recebido, as contas recebidas também serão estornadas! Deseja prosseguir?";
				} else if (chequeSelecionado.getStatus().equals(StatusChequeRecebido.COMPENSADO)) {
					question = "Ao estornar o cheque recebido, a movimentação gerada também será estornada! Deseja prosseguir?";
				} else {
					question = "Ao estornar o cheque recebido, as contas pagas também serão serão estornadas! Deseja prosseguir?";
				}
				if (MessageHelper.openQuestionWarnYesNo(question) != IDialogConstants.YES_ID) {
					return;
				}
				// estornarCheque takes no argument and works on the cheque stored here, so this
				// call must come first.
				chequeRecebidoViewModel.setChequeRecebido(chequeSelecionado);
				if (chequeRecebidoViewModel.estornarCheque().isOK()) {
					NotifierHelper.notifySuccess("Cheque estornado", "O cheque recebido foi estornado com sucesso!");
					actionAtualizar.run();
				}
			}
		});
		mntmEstornarR.setText("Estornar");
		mntmEstornarR.setEnabled(isACompensar() || isCompensado() || isRepassado());
	}

	@Override
	public void setFocus() {
		actionAtualizar.run();
	}
	
	/**
	 * Checks and enables the box together, or clears and disables it. Choosing a client therefore
	 * turns on date ignoring, and clearing the client turns it off.
	 */
	private void ativarIgnorarDatas(boolean ativar) {
		btnIgnorarDatas.setSelection(ativar);
		btnIgnorarDatas.setTouchEnabled(ativar);
		btnIgnorarDatas.setEnabled(ativar);
	}

	/**
	 * Looks at the active tab: on index 0 it reloads the issued cheque by the id at position 13,
	 * and on index 1 the received cheque by the id at position 0. No selection, a cheque that is
	 * not found, or another tab index gives false. The status is read from the reloaded entity,
	 * not from the row.
	 */
	private boolean isLancado() {
		if (tabFolderCheques.getSelectionIndex() == 0) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
			if (obj == null) {
				return false;
			}
			Cheque cheque = chequeService.find(Long.valueOf(obj[13].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == Cheque.StatusCheque.LANCADO) {
				return true;
			}
			return false;
		} else if (tabFolderCheques.getSelectionIndex() == 1) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
			if (obj == null) {
				return false;
			}
			ChequeRecebido cheque = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == ChequeRecebido.StatusChequeRecebido.LANCADO) {
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Same lookup as isLancado, testing A_COMPENSAR on either tab.
	 */
	private boolean isACompensar() {
		if (tabFolderCheques.getSelectionIndex() == 0) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
			if (obj == null) {
				return false;
			}
			Cheque cheque = chequeService.find(Long.valueOf(obj[13].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == Cheque.StatusCheque.A_COMPENSAR) {
				return true;
			}
			return false;
		} else if (tabFolderCheques.getSelectionIndex() == 1) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
			if (obj == null) {
				return false;
			}
			ChequeRecebido cheque = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == ChequeRecebido.StatusChequeRecebido.A_COMPENSAR) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Same lookup as isLancado, testing COMPENSADO on either tab.
	 */
	private boolean isCompensado() {
		if (tabFolderCheques.getSelectionIndex() == 0) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
			if (obj == null) {
				return false;
			}
			Cheque cheque = chequeService.find(Long.valueOf(obj[13].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == Cheque.StatusCheque.COMPENSADO) {
				return true;
			}
			return false;
		} else if (tabFolderCheques.getSelectionIndex() == 1) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
			if (obj == null) {
				return false;
			}
			ChequeRecebido cheque = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == ChequeRecebido.StatusChequeRecebido.COMPENSADO) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Checks only the issued tab, because the returned status exists only for issued cheques here.
	 * It is false on the received tab.
	 */
	private boolean isDevolvido() {
		if (tabFolderCheques.getSelectionIndex() == 0) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvCheque.getSelection());
			if (obj == null) {
				return false;
			}
			Cheque cheque = chequeService.find(Long.valueOf(obj[13].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == Cheque.StatusCheque.DEVOLVIDO) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Checks only the received tab, the only one where REPASSADO applies.
	 */
	private boolean isRepassado() {
		if (tabFolderCheques.getSelectionIndex() == 1) {
			Object[] obj = (Object[]) SelectionHelper.getObject(tvChequeR.getSelection());
			if (obj == null) {
				return false;
			}
			ChequeRecebido cheque = chequeRecebidoService.find(Long.valueOf(obj[0].toString()));
			if (cheque == null) {
				return false;
			}
			if (cheque.getStatus() == ChequeRecebido.StatusChequeRecebido.REPASSADO) {
				return true;
			}
			return false;
		}
		return false;
	}
	
	/**
	 * Copies both choosers at once, so one reload always uses a matching pair of dates.
	 */
	private void setarData() {
		dataInicial = dtInicial.getValue();
		dataFinal = dtFinal.getValue();
	}

	/**
	 * The parameter shadows the field. Callers pass the field itself or null, and clear the field
	 * beside passing null.
	 */
	private void setInput(ClienteFornecedor cliente) {
		StatusCheque statusC = null;
		StatusChequeRecebido statusCR = null;
		if (Boolean.valueOf(btnACompensar.getSelection())) {
			statusC = StatusCheque.A_COMPENSAR;
			statusCR = StatusChequeRecebido.A_COMPENSAR;
		} else if (Boolean.valueOf(btnCompensados.getSelection())) {
			statusC = StatusCheque.COMPENSADO;
			statusCR = StatusChequeRecebido.COMPENSADO;
		} else if (Boolean.valueOf(btnDevolvidos.getSelection())) {
			tabFolderCheques.setSelection(0);
			statusC = StatusCheque.DEVOLVIDO;
		} else if (Boolean.valueOf(btnLancados.getSelection())) {
			statusC = StatusCheque.LANCADO;
			statusCR = StatusChequeRecebido.LANCADO;
		} else if (Boolean.valueOf(btnRepassados.getSelection())) {
			tabFolderCheques.setSelection(1);
			statusCR = StatusChequeRecebido.REPASSADO;
		} else if (Boolean.valueOf(btnCancelados.getSelection())) {
			statusC = StatusCheque.CANCELADO;
			statusCR = StatusChequeRecebido.CANCELADO;
		}
		
		setarData();
		
		// Both lists start empty on every call, so no rows from an earlier filter survive.
		cheques = Lists.newArrayList();
		chequesRecebidos = Lists.newArrayList();
		
		// The period queries run only when both dates are filled in and "Ignorar datas" is not
		// checked. Otherwise the dates are ignored and the company-wide queries below are used.
		if (!btnIgnorarDatas.getSelection() && dataInicial != null && dataFinal != null) {
			// Each table picks its query on its own: a status-specific query when its status is
			// set, otherwise the general query for the same period.
			if (statusC != null) {
				cheques = chequeEmitidoViewModel.findChequesByPeriodoStatusOtimizado(dataInicial, dataFinal, statusC, situacaoCheque, cliente);
			} else {
				cheques = chequeEmitidoViewModel.findChequesByPeriodoOtimizado(dataInicial, dataFinal, cliente, situacaoCheque);
			}
			if (statusCR != null) {
				chequesRecebidos = chequeRecebidoViewModel.findChequesByPeriodoStatusOtimizado(dataInicial, dataFinal, statusCR, situacaoCheque, cliente);
			} else {
				chequesRecebidos = chequeRecebidoViewModel.findChequesByPeriodoOtimizado(dataInicial, dataFinal, cliente, situacaoCheque);
			}
		} else {
			if (statusC != null) {
				cheques = chequeEmitidoViewModel.findChequesEmpresaByStatusOtimizado(statusC, situacaoCheque, cliente);
			} else {
				cheques = chequeEmitidoViewModel.findChequesEmpresaOtimizado(cliente);
			}
			if (statusCR != null) {
				chequesRecebidos = chequeRecebidoViewModel.findChequesRecebidosEmpresaByStatusOtimizado(statusCR, situacaoCheque, cliente);
			} else {
				chequesRecebidos = chequeRecebidoViewModel.findChequesRecebidosEmpresaOtimizado(cliente);
			}
		}
		
		atualizarTabelasETotalizadores(cheques, chequesRecebidos);
	}
	
	/**
	 * Sums position 6 of every row, skipping nulls, then loads both tables and writes both totals.
	 */
	private void atualizarTabelasETotalizadores(List<Object[]> cheques, List<Object[]> chequesRecebidos) {
		BigDecimal total = BigDecimal.ZERO;
		BigDecimal totalRecebido = BigDecimal.ZERO;
		
		// Position 6 holds the cheque value in both row layouts.
		for (Object[] obj : cheques) {
			if (obj[6] != null) {
				// The value goes through its text into BigDecimal, so sums such as 150.50 plus
				// 49.50 come out as exactly 200.00, without binary rounding.
				total = total.add(new BigDecimal(obj[6].toString()));
			}
		}
		for (Object[] obj : chequesRecebidos) {
			if (obj[6] != null) {
				totalRecebido = totalRecebido.add(new BigDecimal(obj[6].toString()));
			}
		}
		
		// The disposed checks let a reload end without error when the tables have already been
		// disposed.
		if (tvCheque != null && !tvCheque.getTable().isDisposed()) {
			tvCheque.setInput(cheques);
			tvCheque.refresh();
		}
		
		if (tvChequeR != null && !tvChequeR.getTable().isDisposed()) {
			tvChequeR.setInput(chequesRecebidos);
			tvChequeR.refresh();
		}
		
		if (txtTotalizador != null) {
			// The totals use the default locale's currency format, while the table columns use
			// FormatterHelper.BRAZIL.
			txtTotalizador.setText(DecimalFormat.getCurrencyInstance().format(total));
		}
		
		if (txtTotalizadorRecebidos != null) {
			txtTotalizadorRecebidos.setText(DecimalFormat.getCurrencyInstance().format(totalRecebido));
		}
	}
	
	/**
	 * With no status, loads all situations for the active tab (true on the issued tab). Otherwise
	 * it loads the situations of the status that belongs to the active tab. Callers that force a
	 * tab run setInput first, so the tab index here already matches the status.
	 */
	private void setInputSituacoes(StatusCheque statusC, StatusChequeRecebido statusCR) {
		if (statusC == null && statusCR == null) {
			cvSituacao.setInput(situacaoViewModel.getSituacoesByCheque(tabFolderCheques.getSelectionIndex() == 0));
		} else {
			if (tabFolderCheques.getSelectionIndex() == 0) {
				cvSituacao.setInput(situacaoViewModel.getSituacoesByStatus(statusC));
			} else {
				cvSituacao.setInput(situacaoViewModel.getSituacoesByStatus(statusCR));
			}
		}
	}
}
