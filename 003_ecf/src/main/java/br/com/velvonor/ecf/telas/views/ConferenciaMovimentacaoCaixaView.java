/*
 * Shows cash-register movements for a chosen date range in a sortable, text-filterable table.
 * Loads can be restricted to one user and to the ticked payment forms, and read-only fields show
 * totals of entries, exits and their difference. Each reload goes through buscarPorFormasMarcadas
 * or the Buscar button: with any payment form ticked it runs buscarPorPeriodo as a plain Job,
 * otherwise buscarPorPeriodoAndUsurio as a UIProcess. Both copy the date widgets into dtInicial
 * and dtFinal on the UI thread, query the service and sum the totals in the background, then put
 * the list and totals on screen from the UI thread. The fields movimentacoes, usuario and the
 * three totals are shared between these steps and the listeners, and createActions must run before
 * createPartControl because the refresh action is added to the toolbar there.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.SangriaCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.SuprimentoCaixaDialog;
import br.com.velvonor.ecf.telas.filtros.ConferenciaMovimentacaoCaixaFilter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.VelvonorAutoComplete;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Eclipse view part: the workbench calls createPartControl once to build the widgets, setFocus on
 * each activation and dispose when the view closes.
 */
public class ConferenciaMovimentacaoCaixaView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.ConferenciaMovimentacaoCaixaView";

	/**
	 * Display.getCurrent() returns a display only on the UI thread, so this view has to be
	 * constructed there; the toolkit is released in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	private Text txtFiltro;
	private TableViewer tvMovimentacao;

	private MovimentacaoCaixaService service = new MovimentacaoCaixaService();
	/**
	 * Serves both as the table's viewer filter and as the holder of the text typed in txtFiltro,
	 * so setting its text and refreshing the viewer re-filters the loaded rows without a new
	 * query.
	 */
	private ConferenciaMovimentacaoCaixaFilter filtro = new ConferenciaMovimentacaoCaixaFilter();

	private Action actionAtualizar;
	private Text txtEntradaCaixa;
	private Text txtSaidaCaixa;
	private Text txtTotalCaixa;
	/**
	 * Snapshot of the two date widgets taken by setarData on the UI thread; the background queries
	 * read these fields instead of the widgets, which SWT only allows to be touched from the UI
	 * thread.
	 */
	private Date dtInicial;
	private Date dtFinal;
	private DateChooserComboAdapter dataInicial;
	private DateChooserComboAdapter dataFinal;
	private Text txtUsuarios;
	/**
	 * User picked through the autocomplete and passed to every query; it is null before any pick
	 * and after Limpar.
	 */
	private Usuario usuario;
	private Button btnCrediario;
	private Button btnDinheiro;
	private Button btnOutros;
	private Button btnCheque;
	private Button btnVale;
	private Button btnCreditosCliente;
	/**
	 * Last list loaded by a query; it is written on a worker thread and read afterwards by the UI
	 * step, by atualizaTotalizadores and as the viewer input.
	 */
	private List<MovimentacaoCaixa> movimentacoes;

	// TOTALIZADORES

	private BigDecimal totalEntrada = BigDecimal.ZERO;
	private BigDecimal totalSaida = BigDecimal.ZERO;
	/**
	 * Entries minus exits over the loaded list. All three totals are reset and summed in the
	 * background, either by each load or by atualizaTotalizadores, and are only written to the
	 * text fields from the UI thread.
	 */
	private BigDecimal totalEmCaixa = BigDecimal.ZERO;
	private Button btnPix;

	/**
	 * Create the view.
	 */
	public ConferenciaMovimentacaoCaixaView() {

		// Built here rather than in createPartControl so that actionAtualizar already exists when
		// that method adds it to the toolbar and when setFocus runs it.
		createActions();
	}

	/**
	 * Create contents of the view part.
	 * 
	 * @param parent
	 */
	@Override
	public void createPartControl(final Composite parent) {

		final Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		final Form frmMovimentaoNoCaixa = toolkit.createForm(container);
		frmMovimentaoNoCaixa.setImage(ResourceManager.getPluginImage("funcoes/graph32.png"));
		toolkit.paintBordersFor(frmMovimentaoNoCaixa);
		frmMovimentaoNoCaixa.setText("Conferência de movimentação no caixa");
		// Eleven columns: the filter section spans nine, the two empty labels added after it fill
		// the last two cells, and the table, spanning all eleven, then starts on its own row.
		frmMovimentaoNoCaixa.getBody().setLayout(new GridLayout(11, false));

		final Section section = toolkit.createSection(frmMovimentaoNoCaixa.getBody(),
				ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		section.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 9, 1));
		toolkit.paintBordersFor(section);
		section.setText("Filtro");
		section.setExpanded(true);

		final Composite composite = new Composite(section, SWT.NONE);
		toolkit.adapt(composite);
		toolkit.paintBordersFor(composite);
		section.setClient(composite);
		composite.setLayout(new GridLayout(7, false));

		final Label lblBuscar = new Label(composite, SWT.NONE);
		toolkit.adapt(lblBuscar, true, true);
		lblBuscar.setText("Buscar");

		txtFiltro = new Text(composite, SWT.BORDER);
		final GridData gdtxtFiltro = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdtxtFiltro.widthHint = 192;
		txtFiltro.setLayoutData(gdtxtFiltro);
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtro.setSearchText(txtFiltro.getText());
				// Typing only re-filters rows already loaded. With text present the totals are
				// recomputed from the loaded list without a query, while emptying the box reloads
				// the period from the service.
				if (!txtFiltro.getText().isEmpty()) {
					atualizaTotalizadores();
				} else {
					buscarPorFormasMarcadas();
				}
				tvMovimentacao.refresh();
			}
		});
		txtFiltro.setMessage("Filtro...");
		toolkit.adapt(txtFiltro, true, true);

		final Label lblUsuario = new Label(composite, SWT.NONE);
		lblUsuario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblUsuario, true, true);
		lblUsuario.setText("Usuário");

		txtUsuarios = new Text(composite, SWT.BORDER);
		final GridData gdtxtUsuarios = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtUsuarios.widthHint = 173;
		txtUsuarios.setLayoutData(gdtxtUsuarios);
		txtUsuarios.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {

				// Reloads only when the box becomes empty, so typing a partial name or accepting a
				// proposal, which leaves a name in the box, does not query.
				if (txtUsuarios.getText().isEmpty() || txtUsuarios.getText() == null) {
					buscarPorFormasMarcadas();
				}
			}
		});
		toolkit.adapt(txtUsuarios, true, true);

		final String[] listaUsuario = new UsuarioService().findUsuarioAutoComplete();
		final VelvonorAutoComplete usuarioAutoComplete = new VelvonorAutoComplete(txtUsuarios,
				new TextContentAdapter(), listaUsuario);
		usuarioAutoComplete.addListener(new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal proposal) {

				// Proposals are expected as a name, then " - ", then the numeric user id. For "X -
				// 12" the user with id 12 is looked up and only "X" stays in the box. Content
				// without the separator makes user[1] out of range, and a non-numeric id makes
				// parseLong throw.
				final String[] user = proposal.getContent().split(" - ");

				usuario = new UsuarioService().find(Long.parseLong(user[1]));

				// Setting a non-empty name fires the modify listener without reloading, so the
				// explicit reload below is the one that applies the newly picked user.
				txtUsuarios.setText(user[0]);

				buscarPorFormasMarcadas();

			}
		});

		final Button btnLimpar = new Button(composite, SWT.NONE);
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				txtUsuarios.setText("");
				// The reload below runs after usuario is cleared, so it passes a null user to the
				// query.
				usuario = null;

				buscarPorFormasMarcadas();

			}
		});
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnLimpar, true, true);

		final Label lblData = new Label(composite, SWT.NONE);
		lblData.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblData, true, true);
		lblData.setText("De");

		dataInicial = new DateChooserComboAdapter(composite, SWT.BORDER);
		toolkit.adapt(dataInicial);
		toolkit.paintBordersFor(dataInicial);

		final Label lblAt = new Label(composite, SWT.NONE);
		toolkit.adapt(lblAt, true, true);
		lblAt.setText("até");

		dataFinal = new DateChooserComboAdapter(composite, SWT.BORDER);
		toolkit.adapt(dataFinal);
		toolkit.paintBordersFor(dataFinal);

		final Button btnBuscar = new Button(composite, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same branching as buscarPorFormasMarcadas: any ticked payment form selects the
				// filtered Job, and none selects the unrestricted UIProcess.
				final List<FormaPagamentoEnum> formas = listFormaPagamento();

				if (!formas.isEmpty()) {
					buscarPorPeriodo(formas);
				} else {
					buscarPorPeriodoAndUsurio();
				}
			}
		});
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		
		// The payment-form check boxes have no listeners; they are only read by listFormaPagamento
		// when a load starts, so ticking one does not reload by itself.
		Group grpFiltro = new Group(composite, SWT.NONE);
		grpFiltro.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		toolkit.adapt(grpFiltro);
		toolkit.paintBordersFor(grpFiltro);
		grpFiltro.setLayout(new GridLayout(6, false));
		
		btnDinheiro = new Button(grpFiltro, SWT.CHECK);
		btnDinheiro.setText("Dinheiro");
		toolkit.adapt(btnDinheiro, true, true);
		
		btnCreditosCliente = new Button(grpFiltro, SWT.CHECK);
		btnCreditosCliente.setText("Créditos de cliente");
		toolkit.adapt(btnCreditosCliente, true, true);
		
		btnCrediario = new Button(grpFiltro, SWT.CHECK);
		btnCrediario.setText("Crédiario");
		toolkit.adapt(btnCrediario, true, true);
		
		btnCheque = new Button(grpFiltro, SWT.CHECK);
		btnCheque.setText("Cheque");
		toolkit.adapt(btnCheque, true, true);
		
		btnVale = new Button(grpFiltro, SWT.CHECK);
		btnVale.setText("Vale");
		toolkit.adapt(btnVale, true, true);
		
		btnOutros = new Button(grpFiltro, SWT.CHECK);
		btnOutros.setText("Outros");
		toolkit.adapt(btnOutros, true, true);
		
		btnPix = new Button(grpFiltro, SWT.CHECK);
		btnPix.setText("Pix");
		toolkit.adapt(btnPix, true, true);
		// These two empty cells complete the first eleven-column row of the form body next to the
		// nine-column filter section.
		new Label(frmMovimentaoNoCaixa.getBody(), SWT.NONE);
		new Label(frmMovimentaoNoCaixa.getBody(), SWT.NONE);

		tvMovimentacao = new TableViewer(frmMovimentaoNoCaixa.getBody(),
				SWT.BORDER | SWT.FULL_SELECTION);
		final Table table = tvMovimentacao.getTable();
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		final GridData gdtable = new GridData(SWT.FILL, SWT.FILL, true, true, 11, 1);
		gdtable.widthHint = 710;
		table.setLayoutData(gdtable);
		// ArrayContentProvider takes the List given as input; the filter added next hides the rows
		// not matching the search text on every refresh.
		tvMovimentacao.setContentProvider(ArrayContentProvider.getInstance());
		tvMovimentacao.addFilter(filtro);

		toolkit.paintBordersFor(table);

		final TableViewerColumn tvcNMovimentacao = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcNMovimentacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCaixa) element).getId().toString();
			}
		});

		final TableColumn tblclmnNMovimentacao = tvcNMovimentacao.getColumn();
		tblclmnNMovimentacao.setWidth(65);
		tblclmnNMovimentacao.setText("Nº mov");

		// TableViewerColumnSorter makes the column header clickable and orders rows by the value
		// returned here.
		new TableViewerColumnSorter(tvcNMovimentacao) {
			@Override
			public String getValue(Object element) {
				return ((MovimentacaoCaixa) element).getId().toString();
			}
		};

		final TableViewerColumn tvcData = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shown in the date-time style of the JVM's default locale.
				return DateFormat.getDateTimeInstance().format(((MovimentacaoCaixa) element).getDataMovimentacao());
			}
		});
		new TableViewerColumnSorter(tvcData) {
			@Override
			public Object getValue(Object element) {
				// Sorts by the Date itself, so the order is chronological whatever the displayed
				// format.
				return ((MovimentacaoCaixa) element).getDataMovimentacao();
			}
		};
		final TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(120);
		tblclmnData.setText("Data/Hora");

		final TableViewerColumn tvcTipo = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Only an uppercase 'E' is shown as Entrada; every other character is shown as
				// Saída.
				if (((MovimentacaoCaixa) element).getTipoMovimentacao() == 'E') {
					return "Entrada";
				} else {
					return "Saída";
				}
			}
		});
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			public String getValue(Object element) {
				return ((MovimentacaoCaixa) element).getTipoMovimentacao().toString();
			}
		};

		final TableColumn tblclmnTipo = tvcTipo.getColumn();
		tblclmnTipo.setWidth(80);
		tblclmnTipo.setText("Tipo");

		final TableViewerColumn tvcStatus = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Maps the stored status code to a label, ignoring case; codes not listed show an
				// empty cell. Each code is compared whole, so "S" and "SA" do not clash.
				final String status = ((MovimentacaoCaixa) element).getStatus().toString();
				if (status.equalsIgnoreCase("E")) {
					return "Estorno";
				} else if (status.equalsIgnoreCase("C")) {
					return "Compra";
				} else if (status.equalsIgnoreCase("V")) {
					return "Venda";
				} else if (status.equalsIgnoreCase("T")) {
					return "Transferência";
				} else if (status.equalsIgnoreCase("SA")) {
					return "Sangria";
				} else if (status.equalsIgnoreCase("S")) {
					return "Suprimento";
				} else if (status.equalsIgnoreCase("SV")) {
					return "Serviço";
				} else if (status.equalsIgnoreCase("TR")) {
					return "Troco";
				} else if (status.equalsIgnoreCase("CA")) {
					return "Cancelamento";
				}
				return "";
			}
		});
		new TableViewerColumnSorter(tvcStatus) {
			@Override
			public String getValue(Object element) {
				// Sorts by the raw code, not by the label shown in the cell.
				return ((MovimentacaoCaixa) element).getStatus().toString();
			}
		};

		final TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		final TableViewerColumn tvcMotivo = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcMotivo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCaixa) element).getMotivo();
			}
		});
		new TableViewerColumnSorter(tvcMotivo) {
			@Override
			public String getValue(Object element) {
				return ((MovimentacaoCaixa) element).getMotivo();
			}
		};
		final TableColumn tblclmnMotivo = tvcMotivo.getColumn();
		tblclmnMotivo.setWidth(352);
		tblclmnMotivo.setText("Motivo");

		final TableViewerColumn tvcValor = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				// A null value leaves the cell blank; any other value is shown in the default
				// locale's currency format.
				if (((MovimentacaoCaixa) element).getValor() != null) {
					return DecimalFormat.getCurrencyInstance().format(((MovimentacaoCaixa) element).getValor());
				} else {
					return "";
				}
			}
		});
		new TableViewerColumnSorter(tvcValor) {
			@Override
			public String getValue(Object element) {
				if (((MovimentacaoCaixa) element).getValor() != null) {
					return DecimalFormat.getCurrencyInstance().format(((MovimentacaoCaixa) element).getValor());
				} else {
					return "";
				}
			}
		};
		final TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(100);
		tblclmnValor.setText("Valor");

		final TableViewerColumn tvcUsuario = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcUsuario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Name of the user recorded as creator in the movement's log.
				return ((MovimentacaoCaixa) element).getLog().getUsuarioCadastro().getNome();
			}
		});
		new TableViewerColumnSorter(tvcUsuario) {
			@Override
			public String getValue(Object element) {
				return ((MovimentacaoCaixa) element).getLog().getUsuarioCadastro().getNome();
			}
		};

		final TableColumn tblclmnUsuario = tvcUsuario.getColumn();
		tblclmnUsuario.setWidth(205);
		tblclmnUsuario.setText("Usuario");

		final TableViewerColumn tvcCaixa = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcCaixa.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MovimentacaoCaixa) element).getCaixa().getId().toString();
			}
		});
		new TableViewerColumnSorter(tvcCaixa) {
			@Override
			public String getValue(Object element) {
				return ((MovimentacaoCaixa) element).getCaixa().getId().toString();
			}
		};

		final TableColumn tblclmnCaixa = tvcCaixa.getColumn();
		tblclmnCaixa.setWidth(100);
		tblclmnCaixa.setText("Caixa");
		
		final TableViewerColumn tvcUsuarioProprietario = new TableViewerColumn(tvMovimentacao, SWT.NONE);
		tvcUsuarioProprietario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Name of the user who owns the cash register the movement belongs to, which can
				// differ from the log user in the previous column.
				return ((MovimentacaoCaixa) element).getCaixa().getUsuario().getNome();
			}
		});
		new TableViewerColumnSorter(tvcUsuarioProprietario) {
			@Override
			public String getValue(Object element) {
				return ((MovimentacaoCaixa) element).getCaixa().getUsuario().getNome();
			}
		};
		final TableColumn tbclmnUsuarioProprietario = tvcUsuarioProprietario.getColumn();
		tbclmnUsuarioProprietario.setWidth(100);
		tbclmnUsuarioProprietario.setText("Usuário proprietário");

		final Section section_1 = toolkit.createSection(frmMovimentaoNoCaixa.getBody(),
				ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);
		section_1.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 11, 1));
		toolkit.paintBordersFor(section_1);
		section_1.setText("Totalizador");
		section_1.setExpanded(true);

		final Composite composite_1 = new Composite(section_1, SWT.NONE);
		toolkit.adapt(composite_1);
		toolkit.paintBordersFor(composite_1);
		section_1.setClient(composite_1);
		composite_1.setLayout(new GridLayout(6, false));

		final Label lblTotalEntradas = new Label(composite_1, SWT.NONE);
		toolkit.adapt(lblTotalEntradas, true, true);
		lblTotalEntradas.setText("Total entradas");

		txtEntradaCaixa = new Text(composite_1, SWT.BORDER);
		final GridData gdtxtEntradaCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtEntradaCaixa.widthHint = 120;
		txtEntradaCaixa.setLayoutData(gdtxtEntradaCaixa);
		// Disabled so the totals are display-only; only the load jobs and atualizaTotalizadores
		// fill them.
		txtEntradaCaixa.setEnabled(false);
		toolkit.adapt(txtEntradaCaixa, true, true);

		final Label lblTotalSadas = new Label(composite_1, SWT.NONE);
		toolkit.adapt(lblTotalSadas, true, true);
		lblTotalSadas.setText("Total saídas");

		txtSaidaCaixa = new Text(composite_1, SWT.BORDER);
		final GridData gdtxtSaidaCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtSaidaCaixa.widthHint = 120;
		txtSaidaCaixa.setLayoutData(gdtxtSaidaCaixa);
		txtSaidaCaixa.setEnabled(false);
		toolkit.adapt(txtSaidaCaixa, true, true);

		final Label lblTotalEmCaixa = new Label(composite_1, SWT.NONE);
		toolkit.adapt(lblTotalEmCaixa, true, true);
		lblTotalEmCaixa.setText("Total movimentações");

		txtTotalCaixa = new Text(composite_1, SWT.BORDER);
		final GridData gdtxtTotalCaixa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtTotalCaixa.widthHint = 120;
		txtTotalCaixa.setLayoutData(gdtxtTotalCaixa);
		txtTotalCaixa.setEnabled(false);
		toolkit.adapt(txtTotalCaixa, true, true);

		frmMovimentaoNoCaixa.getToolBarManager().add(actionAtualizar);
		// update(true) forces the form toolbar to rebuild so that the refresh action added above
		// actually shows.
		frmMovimentaoNoCaixa.getToolBarManager().update(true);

	}

	/**
	 * Must run on the UI thread before a job is scheduled, since the jobs read these copied fields
	 * and not the widgets.
	 */
	private void setarData() {
		dtInicial = dataInicial.getValue();
		dtFinal = dataFinal.getValue();
	}

	@Override
	public void dispose() {
		// Releases the colours and other resources the form toolkit allocated for this view before
		// the part itself is disposed.
		toolkit.dispose();
		super.dispose();
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {

		actionAtualizar = new Action("Atualizar tabela") {
			@Override
			public void run() {

				// This action runs on every setFocus. When either date is empty it does nothing,
				// whereas the load methods would show an error notice, so focusing the view with
				// blank dates stays silent.
				setarData();

				// Only the query job is scheduled here. It recomputes the totals from the list it
				// loads, honouring the ticked payment forms like Buscar does.
				if (dtInicial != null && dtFinal != null) {
					buscarPorFormasMarcadas();
				}
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		final Action abrirSangria = new Action("Sangria caixa") {
			@Override
			public void run() {
				final SangriaCaixaDialog sangria = new SangriaCaixaDialog(new Shell());
				sangria.open();
			}
		};
		abrirSangria.setImageDescriptor(ResourceManager.getPluginImageDescriptor("caixa/cashSangria16.png"));

		final Action abrirSuprimento = new Action("Suprimento caixa") {
			@Override
			public void run() {
				final SuprimentoCaixaDialog suprimento = new SuprimentoCaixaDialog(new Shell());
				suprimento.open();
			}
		};
		abrirSuprimento.setImageDescriptor(ResourceManager.getPluginImageDescriptor("caixa/cashSuprimento16.png"));

	}

	/**
	 * Refreshes the table whenever the view gets focus.
	 */
	@Override
	public void setFocus() {
		// Reloads from the service on every activation, as long as both dates are set, so
		// returning to the view shows movements recorded in the meantime.
		actionAtualizar.run();
	}

	/**
	 * Recomputes the three totals from movimentacoes as already loaded, without a query, and then
	 * shows them; the text filter calls it.
	 */
	private void atualizaTotalizadores() {

		final UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Atualizando totalizadores") {

			@Override
			protected void runInUIThread() {

				try {

					txtEntradaCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalEntrada));
					txtSaidaCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalSaida));
					txtTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalEmCaixa));

				} catch (final SWTException e) {
					// ignored: the widgets may already be disposed
				}

			}

			@Override
			protected void runInBackground(IProgressMonitor monitor) {
				monitor.beginTask("Atualizando totalizadores", IProgressMonitor.UNKNOWN);

				totalEntrada = BigDecimal.ZERO;
				totalSaida = BigDecimal.ZERO;
				totalEmCaixa = BigDecimal.ZERO;

				if (movimentacoes != null && !movimentacoes.isEmpty()) {
					for (final MovimentacaoCaixa movimentacaoCaixa : movimentacoes) {
						// Movements with a null status or status "e" (any case) are skipped. Type
						// "e" adds to entries, "s" adds to exits, and any other or null type adds
						// to neither. Example: entries of 100 and 50, an exit of 30 and an entry
						// of 20 with status "E" give entries 150, exits 30 and a total of 120.
						if (movimentacaoCaixa.getStatus() != null && !movimentacaoCaixa.getStatus().equalsIgnoreCase("e")) {	
							if (movimentacaoCaixa.getTipoMovimentacao() != null
									&& movimentacaoCaixa.getTipoMovimentacao().toString().equalsIgnoreCase("e")) {
								totalEntrada = MoneyHelper.somar(totalEntrada, movimentacaoCaixa.getValor());
							} else if (movimentacaoCaixa.getTipoMovimentacao() != null
									&& movimentacaoCaixa.getTipoMovimentacao().toString().equalsIgnoreCase("s")) {
								totalSaida = MoneyHelper.somar(totalSaida, movimentacaoCaixa.getValor());
							}
						}
					}
				}

				// Net of the two sums; with no movements both sums stay zero, and so does the
				// total.
				totalEmCaixa = MoneyHelper.subtrair(totalEntrada, totalSaida);

				monitor.done();

			}
		};

		// setUser(true) marks the job as started by the user, so the workbench may show its
		// progress.
		process.setUser(true);
		process.schedule();

	}

	/**
	 * Loads the period without a payment-form restriction, passing usuario to the service, or
	 * shows an error notice when either date is empty. The UIProcess queries and sums in the
	 * background, then sets the list and totals on the UI thread.
	 */
	public void buscarPorPeriodoAndUsurio() {

		setarData();

		if (dtInicial != null && dtFinal != null) {

			final UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(),
					"Buscando movimentações do período") {

				@Override
				protected void runInUIThread() {

					// The view can be closed while the query runs; the disposed-table check keeps
					// the UI step from touching widgets that are gone.
					if (tvMovimentacao != null && !tvMovimentacao.getTable().isDisposed()) {

						tvMovimentacao.setInput(movimentacoes);
						tvMovimentacao.refresh();

						txtEntradaCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalEntrada));
						txtSaidaCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalSaida));
						txtTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalEmCaixa));
					}
				}

				@Override
				protected void runInBackground(IProgressMonitor monitor) {
					monitor.beginTask("Buscando movimentações do período", IProgressMonitor.UNKNOWN);
					monitor.subTask("Buscando movimentações do período. Isso pode levar algum tempo!");
					movimentacoes = service.findAllPeriodo(usuario, dtInicial, dtFinal);

					// Totals are reset before summing so that the values of a previous load never
					// carry over.
					totalEntrada = BigDecimal.ZERO;
					totalSaida = BigDecimal.ZERO;
					totalEmCaixa = BigDecimal.ZERO;

					monitor.subTask("Atualizando totalizadores");
					if (movimentacoes != null && !movimentacoes.isEmpty()) {
						for (final MovimentacaoCaixa movimentacaoCaixa : movimentacoes) {
							// Same rule as in atualizaTotalizadores: status "e" is skipped, type
							// "e" adds to entries and type "s" adds to exits.
							if (movimentacaoCaixa.getStatus() != null && !movimentacaoCaixa.getStatus().equalsIgnoreCase("e")) {	
								if (movimentacaoCaixa.getTipoMovimentacao() != null
										&& movimentacaoCaixa.getTipoMovimentacao().toString().equalsIgnoreCase("e")) {
									totalEntrada = MoneyHelper.somar(totalEntrada, movimentacaoCaixa.getValor());
								} else if (movimentacaoCaixa.getTipoMovimentacao() != null
										&& movimentacaoCaixa.getTipoMovimentacao().toString().equalsIgnoreCase("s")) {
									totalSaida = MoneyHelper.somar(totalSaida, movimentacaoCaixa.getValor());
								}
							}
						}
					}

					totalEmCaixa = MoneyHelper.subtrair(totalEntrada, totalSaida);

					monitor.done();

				}

			};

			process.setUser(true);
			process.schedule();

		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período!");
		}

	}

	/**
	 * Reloads the period, restricted to the ticked payment forms when any is ticked, like Buscar.
	 */
	private void buscarPorFormasMarcadas() {
		final List<FormaPagamentoEnum> formas = listFormaPagamento();

		if (!formas.isEmpty()) {
			buscarPorPeriodo(formas);
		} else {
			buscarPorPeriodoAndUsurio();
		}
	}

	/**
	 * Loads the period with the given payment forms and usuario passed to the service, or shows an
	 * error notice when either date is empty. It uses a plain Job, so the screen update is posted
	 * from a done listener rather than from a UI-thread step.
	 */
	public void buscarPorPeriodo(List<FormaPagamentoEnum> formas) {

		setarData();

		if (dtInicial != null && dtFinal != null) {

			final Job jobConsultaNota = new Job("Buscando movimentações de caixa") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// formas was built on the UI thread by listFormaPagamento; the job only reads
					// it.
					movimentacoes = service.findAllPeriodo(usuario, dtInicial, dtFinal, formas);

					totalEntrada = BigDecimal.ZERO;
					totalSaida = BigDecimal.ZERO;
					totalEmCaixa = BigDecimal.ZERO;


					monitor.subTask("Atualizando totalizadores");
					if (movimentacoes != null && !movimentacoes.isEmpty()) {
						for (final MovimentacaoCaixa movimentacaoCaixa : movimentacoes) {
							if (movimentacaoCaixa.getStatus() != null && !movimentacaoCaixa.getStatus().equalsIgnoreCase("e")) {	
								if (movimentacaoCaixa.getTipoMovimentacao() != null
										&& movimentacaoCaixa.getTipoMovimentacao().toString().equalsIgnoreCase("e")) {
									totalEntrada = MoneyHelper.somar(totalEntrada, movimentacaoCaixa.getValor());
								} else if (movimentacaoCaixa.getTipoMovimentacao() != null
										&& movimentacaoCaixa.getTipoMovimentacao().toString().equalsIgnoreCase("s")) {
									totalSaida = MoneyHelper.somar(totalSaida, movimentacaoCaixa.getValor());
								}
							}
						}
					}

					totalEmCaixa = MoneyHelper.subtrair(totalEntrada, totalSaida);

					monitor.done();

					// Always reports OK, so the done listener below updates the screen whenever
					// the job finishes.
					return Status.OK_STATUS;
				}

			};

			jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
				public void done(IJobChangeEvent event) {
					// Job change events can arrive on a non-UI thread; asyncExec moves the table
					// and text updates onto the UI thread.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							if (tvMovimentacao != null && !tvMovimentacao.getTable().isDisposed()) {

								tvMovimentacao.setInput(movimentacoes);
								tvMovimentacao.refresh();

								txtEntradaCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalEntrada));
								txtSaidaCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalSaida));
								txtTotalCaixa.setText(DecimalFormat.getCurrencyInstance().format(totalEmCaixa));
							}

						}
					});
				}
			});

			jobConsultaNota.setUser(true);
			jobConsultaNota.schedule();

		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período!");
		}

	}
	
	/**
	 * Collects the ticked payment forms in a fixed order, so with Dinheiro and Pix ticked it
	 * returns [DINHEIRO, PIX]. With none ticked it returns an empty list, which the callers take
	 * as no payment-form restriction. It reads widget state, so it must run on the UI thread.
	 */
	public List<FormaPagamentoEnum> listFormaPagamento(){
		
		List<FormaPagamentoEnum> listaM = Lists.newArrayList();
		
		if(btnDinheiro.getSelection()) {
			listaM.add(FormaPagamentoEnum.DINHEIRO);
		}
		
		if(btnOutros.getSelection()) {
			listaM.add(FormaPagamentoEnum.OUTROS);
		}
		
		if(btnCheque.getSelection()) {
			listaM.add(FormaPagamentoEnum.CHEQUE);
		}
		
		if(btnVale.getSelection()) {
			listaM.add(FormaPagamentoEnum.VALE);
		}
		
		if(btnCreditosCliente.getSelection()) {
			listaM.add(FormaPagamentoEnum.CREDITOCLIENTE);
		}
		
		if (btnCrediario.getSelection()) {
			listaM.add(FormaPagamentoEnum.CREDIARIO);
		}
		
		if(btnPix.getSelection()) {
			listaM.add(FormaPagamentoEnum.PIX);
		}
		
		return listaM;
		
	}

}
