/*
 * Shows auxiliary service records for a date range in a filterable table and offers actions on
 * them. The query dates live in two fields that setDatas copies from the two date widgets. Every
 * reload path (the Buscar button, the toolbar refresh action, gaining focus, cancelling a record,
 * consultaAuxiliarServicos) queries the view model with those fields and gives the result to the
 * table viewer as its input. Rows are read as Object arrays whose first element is the record id,
 * and every row action turns that id back into an AuxiliarServico through the view model's find
 * before using it. The constructor builds the toolbar actions, which createPartControl places on
 * the form's toolbar at its end.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenAuxiliarServicoEditorCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.AuxiliarServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.AuxiliarServicoEditorInput;
import br.com.velvonor.ecf.telas.filtros.AuxiliarServicoFilterOptimized;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.emissornfse.shared.enums.StatusNFSeRpsEnum;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

public class GerenciarAuxiliarServicoView extends ViewPart {

	/**
	 * Identifier under which the workbench knows this view; it differs from the class name, so
	 * lookups must use this constant.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.AuxiliarServicoView";

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Form frmNewForm;
	private Label lblBuscar;
	private Text txtFiltro;
	private Composite composite;

	private Table tableAuxiliarServico;
	private TableViewer tvAuxiliarServico;
	private Action acaoAtualizar;

	/**
	 * One view model instance serves every query, lookup, clone, cancel, receipt and save made by
	 * this view.
	 */
	private AuxiliarServicoViewModel auxiliarServicoViewModel = new AuxiliarServicoViewModel();
	/**
	 * Last list fetched by the refresh action's background step; only that action's UI step reads
	 * it, and the other reload paths do not touch it.
	 */
	private List<AuxiliarServico> AuxiliarServicos;
	/**
	 * Viewer filter that receives the search box text on each key release; it is created in
	 * createPartControl just before the viewer it is added to.
	 */
	private AuxiliarServicoFilterOptimized filtro;
	private static Logger logger = Logger.getLogger(GerenciarAuxiliarServicoView.class);
	private Label lblDe;
	private DateChooserComboAdapter dtInicial;
	private Label lblAte;
	private DateChooserComboAdapter dtFinal;
	private Button btnBuscar;
	private TableColumn tblclmnNrRps;
	private TableViewerColumn tvcNr;
	private TableColumn tblclmnDataEmisso;
	private TableViewerColumn tvcDataEmissao;
	private TableColumn tblclmnStatus;
	private TableViewerColumn tvcStatus;
	private TableColumn tblclmnTomador;
	private TableViewerColumn tvcTomador;
	private TableColumn tblclmnVlLiqudo;
	private TableViewerColumn tvcValorLiquido;
	private TableColumn tblclmnVlDesconto;
	private TableViewerColumn tvcValorDesconto;
	/**
	 * Single separator instance placed between the add and refresh toolbar actions.
	 */
	private final Separator separator = new Separator();
	private MenuItem mntmDuplicar;
	private MenuItem mntmVisualizar;
	private MenuItem mntmCancelar;
	/**
	 * Query period copied from the date widgets by setDatas; both stay null until setDatas first
	 * runs, and findPeriodoOptimized receives them as they are.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private Action actionNovoAuxiliar;

	/**
	 * Actions are built here, before createPartControl, because createPartControl adds them to the
	 * form toolbar at its end.
	 */
	public GerenciarAuxiliarServicoView() {
		this.createActions();
	}

	private void createActions() {
		// Fetches off the UI thread: runInBackground stores the result in AuxiliarServicos and
		// runInUIThread pushes that field into the table. It does not call setDatas, so it queries
		// with the dates captured at the last focus loss, search or focus of the view.
		this.acaoAtualizar = new Action("Atualizar lista de auxiliar de serviço") {
			@Override
			public void run() {
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(),
						"Buscando os auxiliar de serviço") {

					@Override
					protected void runInUIThread() {
						// The viewer may be missing, if the action runs before createPartControl,
						// or disposed, if the view was closed while the query ran; in either case
						// the fetched list is simply not shown.
						if (GerenciarAuxiliarServicoView.this.tvAuxiliarServico != null
								&& !GerenciarAuxiliarServicoView.this.tvAuxiliarServico.getTable().isDisposed()) {
							GerenciarAuxiliarServicoView.this.atualizarAuxiliarServicosTabela(
									GerenciarAuxiliarServicoView.this.AuxiliarServicos);
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						monitor.beginTask("Buscando Auxiliar Serviço", IProgressMonitor.UNKNOWN);

						GerenciarAuxiliarServicoView.this.AuxiliarServicos = GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
								.findPeriodoOptimized(GerenciarAuxiliarServicoView.this.dataInicial,
										GerenciarAuxiliarServicoView.this.dataFinal);

						monitor.done();
					}
				};

				process.setUser(true);

				process.schedule();
			}
		};

		this.acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		// Toolbar action with an empty label, recognised only by its add icon; it runs the
		// editor-opening command with a null execution event.
		this.actionNovoAuxiliar = new Action("") {
			@Override
			public void run() {
				OpenAuxiliarServicoEditorCommand command = new OpenAuxiliarServicoEditorCommand();
				try {
					command.execute(null);
				} catch (ExecutionException e) {
					logger.error("Erro ao abrir editor auxiliar serviço.", e);
					// Failures are logged and turned into an error status; nothing is rethrown
					// from the action.
					MessageHelper.createErrorStatus(e.getMessage());
				}
			}
		};

		this.actionNovoAuxiliar.setImageDescriptor(ImageEnum.ICONE_ADICIONAR.getImageDescriptor());

	}

	@Override
	public void createPartControl(final Composite parent) {
		this.frmNewForm = this.formToolkit.createForm(parent);
		this.frmNewForm.setImage(ImageCache.getImage("servico/auxServico32.png"));
		this.formToolkit.paintBordersFor(this.frmNewForm);
		this.frmNewForm.setText("Gerenciar auxiliares de serviço");
		// Six grid columns: the first row is the Buscar label, the filter box spanning four
		// columns and an empty filler label (1 + 4 + 1); the second row is De, start date, Até,
		// end date, the Buscar button and another filler (6 cells); the table composite then spans
		// all six.
		this.frmNewForm.getBody().setLayout(new GridLayout(6, false));

		this.lblBuscar = this.formToolkit.createLabel(this.frmNewForm.getBody(), "Buscar", SWT.NONE);
		this.lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

		this.txtFiltro = this.formToolkit.createText(this.frmNewForm.getBody(), "", SWT.SEARCH);
		// Filtering runs in the viewer only, on each key release, without a new query; refresh
		// makes the viewer re-apply the filter to the current input.
		this.txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				GerenciarAuxiliarServicoView.this.filtro.setSearchText(GerenciarAuxiliarServicoView.this.txtFiltro.getText());
				GerenciarAuxiliarServicoView.this.tvAuxiliarServico.refresh();
			}
		});
		this.txtFiltro.setMessage("Filtro...");
		final GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);
		new Label(this.frmNewForm.getBody(), SWT.NONE);

		this.lblDe = new Label(this.frmNewForm.getBody(), SWT.NONE);
		this.lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(this.lblDe, true, true);
		this.lblDe.setText("De");

		this.dtInicial = new DateChooserComboAdapter(this.frmNewForm.getBody(), SWT.BORDER, true);
		// Leaving either date widget updates the query fields without reloading; the new dates
		// take effect at the next search, refresh or focus.
		this.dtInicial.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				GerenciarAuxiliarServicoView.this.setDatas();
			}
		});
		this.formToolkit.adapt(this.dtInicial);
		this.formToolkit.paintBordersFor(this.dtInicial);

		this.lblAte = new Label(this.frmNewForm.getBody(), SWT.NONE);
		this.formToolkit.adapt(this.lblAte, true, true);
		this.lblAte.setText("Até");

		this.dtFinal = new DateChooserComboAdapter(this.frmNewForm.getBody(), SWT.BORDER, false);
		this.dtFinal.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				GerenciarAuxiliarServicoView.this.setDatas();
			}
		});
		this.formToolkit.adapt(this.dtFinal);
		this.formToolkit.paintBordersFor(this.dtFinal);

		this.btnBuscar = new Button(this.frmNewForm.getBody(), SWT.NONE);
		this.btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				GerenciarAuxiliarServicoView.this.atualizarAuxiliar();
			}
		});
		this.btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		this.formToolkit.adapt(this.btnBuscar, true, true);
		this.btnBuscar.setText("Buscar");
		new Label(this.frmNewForm.getBody(), SWT.NONE);

		// TableColumnLayout sizes the table inside this composite; the pixel widths set per column
		// below are applied through it.
		this.composite = new Composite(this.frmNewForm.getBody(), SWT.NONE);
		this.composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 6, 1));
		this.formToolkit.adapt(this.composite);
		this.formToolkit.paintBordersFor(this.composite);
		final TableColumnLayout tclComposite = new TableColumnLayout();
		this.composite.setLayout(tclComposite);

		// Inicializa a classe de filtragem
		this.filtro = new AuxiliarServicoFilterOptimized();
		this.tvAuxiliarServico = new TableViewer(this.composite,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		this.tvAuxiliarServico.setContentProvider(ArrayContentProvider.getInstance());
		this.tvAuxiliarServico.addFilter(this.filtro);
		// Opens the editor for the selected row: the id in element 0 is parsed as a long, so a
		// non-numeric id throws NumberFormatException, and whatever find returns is wrapped in the
		// editor input.
		this.tvAuxiliarServico.addDoubleClickListener(event -> {
			final Object[] obj = (Object[]) SelectionHelper
					.getObject(this.tvAuxiliarServico.getSelection());
			if (obj == null) {
				return;
			}
			final AuxiliarServico findId = this.auxiliarServicoViewModel
					.find(Long.parseLong(obj[0].toString()));

			VelvonorEditor.abrirEditor(new AuxiliarServicoEditorInput(findId),
					"br.com.velvonor.ecf.emissorAuxiliarServicoEditor");
		});

		// Define a tabela que está sendo usada na viewer
		this.tableAuxiliarServico = this.tvAuxiliarServico.getTable();
		// Matches the context menu to the selection. With several rows, cancel and duplicate are
		// disabled. With one row, cancel is enabled only for status NORMAL, and duplicate only
		// when isAuxiliarGarantia is false. An empty selection returns early and keeps the
		// previous states, and the view and change-responsible entries are never changed here.
		this.tableAuxiliarServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final List<Object[]> objects = SelectionHelper
						.getObjects(GerenciarAuxiliarServicoView.this.tvAuxiliarServico.getSelection());
				if (objects == null || objects.isEmpty()) {
					return;
				}
				if (objects.size() > 1) {
					GerenciarAuxiliarServicoView.this.mntmCancelar.setEnabled(false);
					GerenciarAuxiliarServicoView.this.mntmDuplicar.setEnabled(false);
				} else {
					final AuxiliarServico auxiliarServico = GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
							.find(Long.parseLong(objects.get(0)[0].toString()));
					GerenciarAuxiliarServicoView.this.mntmCancelar
							.setEnabled((auxiliarServico.getStatus() != null)
									&& auxiliarServico.getStatus().equals(StatusNFSeRpsEnum.NORMAL));
					GerenciarAuxiliarServicoView.this.mntmDuplicar.setEnabled(!auxiliarServico.isAuxiliarGarantia());
				}
			}
		});
		this.tableAuxiliarServico.setToolTipText("Dê um duplo clique para editar");
		this.tableAuxiliarServico.setHeaderVisible(true);
		this.tableAuxiliarServico.setLinesVisible(true);
		this.formToolkit.paintBordersFor(this.tableAuxiliarServico);
		this.tvAuxiliarServico.setContentProvider(ArrayContentProvider.getInstance());

		// Columns read row elements by position: 1 number, 2 emission date text, 3 status constant
		// name, 4 Tomador, 5 net value, 6 discount; the pixel widths 58, 120, 130, 400, 90 and 90
		// add up to 978.
		this.tvcNr = new TableViewerColumn(this.tvAuxiliarServico, SWT.NONE);
		this.tblclmnNrRps = this.tvcNr.getColumn();
		this.tvcNr.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		});
		tclComposite.setColumnData(this.tblclmnNrRps, new ColumnPixelData(58, true, true));
		this.tblclmnNrRps.setText("Número");

		this.tvcDataEmissao = new TableViewerColumn(this.tvAuxiliarServico, SWT.NONE);
		this.tblclmnDataEmisso = this.tvcDataEmissao.getColumn();
		this.tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(final Object element) {
				Object[] obj = (Object[]) element;
				// The date text must match yyyy-MM-dd HH:mm; it is parsed and shown again in the
				// default locale's short date and time form, and text that fails to parse shows as
				// empty.
				if (obj[2] != null) {
					try {
						return DateFormat.getInstance().format(
								new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(obj[2].toString()));
					} catch (ParseException e) {
						return "";
					}
				}
				return "";
			}
		});
		tclComposite.setColumnData(this.tblclmnDataEmisso, new ColumnPixelData(120, true, true));
		this.tblclmnDataEmisso.setText("Data emissão");

		this.tvcStatus = new TableViewerColumn(this.tvAuxiliarServico, SWT.NONE);
		this.tblclmnStatus = this.tvcStatus.getColumn();
		this.tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					// valueOf needs the exact constant name; any other text throws
					// IllegalArgumentException rather than showing a blank.
					return StatusNFSeRpsEnum.valueOf(obj[3].toString()).getDescricao();
				}
				return "";
			}

			@Override
			public Image getImage(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					// NORMAL gets a green dot and CANCELADO a red one; any other status shows no
					// icon.
					if (StatusNFSeRpsEnum.valueOf(obj[3].toString()).equals(StatusNFSeRpsEnum.NORMAL)) {
						return ImageEnum.ICONE_BOLA_VERDE.getImage();
					} else if (StatusNFSeRpsEnum.valueOf(obj[3].toString())
							.equals(StatusNFSeRpsEnum.CANCELADO)) {
						return ImageEnum.ICONE_BOLA_VERMELHA.getImage();
					}
				}
				return null;
			}
		});

		tclComposite.setColumnData(this.tblclmnStatus, new ColumnPixelData(130, true, true));
		this.tblclmnStatus.setText("Status");

		this.tvcTomador = new TableViewerColumn(this.tvAuxiliarServico, SWT.NONE);
		this.tblclmnTomador = this.tvcTomador.getColumn();
		this.tvcTomador.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		});
		tclComposite.setColumnData(this.tblclmnTomador, new ColumnPixelData(400, true, true));
		this.tblclmnTomador.setText("Tomador");

		this.tvcValorLiquido = new TableViewerColumn(this.tvAuxiliarServico, SWT.NONE);
		this.tblclmnVlLiqudo = this.tvcValorLiquido.getColumn();
		this.tvcValorLiquido.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				// Non-null values are formatted as currency for FormatterHelper.BRAZIL; a null
				// value shows zero formatted with the JVM default locale's currency instead.
				if (obj[5] != null) {
					return NumberFormat
							.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[5]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});
		tclComposite.setColumnData(this.tblclmnVlLiqudo, new ColumnPixelData(90, true, true));
		this.tblclmnVlLiqudo.setText("Vl. liquído");

		this.tvcValorDesconto = new TableViewerColumn(this.tvAuxiliarServico, SWT.NONE);
		this.tblclmnVlDesconto = this.tvcValorDesconto.getColumn();
		this.tvcValorDesconto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					return NumberFormat
							.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[6]);
				}
				return NumberFormat.getCurrencyInstance().format(0L);
			}
		});
		tclComposite.setColumnData(this.tblclmnVlDesconto, new ColumnPixelData(90, true, true));
		this.tblclmnVlDesconto.setText("Vl. desconto");

		// Context menu entries are added in order: duplicate, separator, cancel, view, change
		// responsible.
		final Menu menu = new Menu(this.tableAuxiliarServico);
		this.tableAuxiliarServico.setMenu(menu);

		this.mntmDuplicar = new MenuItem(menu, SWT.NONE);
		// Duplicating needs a selected row that find resolves and an open cash register;
		// CaixaHelper.abrirCaixa receives the closed-register message, and a false result stops
		// here. The clone from the view model is opened in the editor; nothing is saved in this
		// handler.
		this.mntmDuplicar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Object[] obj = (Object[]) SelectionHelper
						.getObject(GerenciarAuxiliarServicoView.this.tvAuxiliarServico.getSelection());
				if (obj == null) {
					return;
				}

				final AuxiliarServico nota = GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
						.find(Long.parseLong(obj[0].toString()));
				if (nota == null) {
					return;
				}

				if (!CaixaHelper.abrirCaixa(
						"Seu caixa está fechado. Abra-o primeiro para depois duplicar o auxiliar de serviço.")) {
					return;
				}

				final AuxiliarServico cloneNota = GerenciarAuxiliarServicoView.this
						.auxiliarServicoViewModel.cloneAuxiliarServico(nota);

				VelvonorEditor.abrirEditor(new AuxiliarServicoEditorInput(cloneNota),
						"br.com.velvonor.ecf.emissorAuxiliarServicoEditor");
			}
		});
		this.mntmDuplicar.setText("Duplicar auxiliar de serviço (Novo)");
		this.mntmDuplicar.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		new MenuItem(menu, SWT.SEPARATOR);

		this.mntmCancelar = new MenuItem(menu, SWT.NONE);
		this.mntmCancelar.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		// Acts on the first selected row, resolved from its id through find, and then reloads with
		// the dates now on screen.
		this.mntmCancelar.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				final Object[] obj = (Object[]) SelectionHelper
						.getObject(GerenciarAuxiliarServicoView.this.tvAuxiliarServico.getSelection());
				if (obj == null) {
					return;
				}
				final AuxiliarServico auxiliarServico = GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
						.find(Long.parseLong(obj[0].toString()));

				// The value YES_ID is what this helper returns for a yes answer. The list is refreshed
				// whatever the answer is.
				if (MessageHelper
						.openQuestionYesNo("Deseja cancelar o auxiliar selecionado?") == IDialogConstants.YES_ID) {
					GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel.cancelarAuxiliarServico(auxiliarServico);
				}
				GerenciarAuxiliarServicoView.this.atualizarAuxiliar();
			}
		});
		this.mntmCancelar.setText("Cancelar Auxiliar");

		this.mntmVisualizar = new MenuItem(menu, SWT.NONE);
		this.mntmVisualizar.setImage(ImageEnum.ICONE_IMPRESSORA.getImage());
		this.mntmVisualizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Resolves every selected row first and then generates a receipt for each, in
				// selection order; a null selection list ends the handler, and an empty one makes
				// both loops do nothing.
				final List<AuxiliarServico> notasFiscais = Lists.newArrayList();

				final List<Object[]> objects = SelectionHelper
						.getObjects(GerenciarAuxiliarServicoView.this.tvAuxiliarServico.getSelection());
				if (objects == null) {
					return;
				}
				for (Object[] obj : objects) {
					AuxiliarServico aux = GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
							.find(Long.parseLong(obj[0].toString()));
					notasFiscais.add(aux);
				}

				for (AuxiliarServico notaFiscalServico : notasFiscais) {
					GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel.gerarComprovanteAuxiliar(notaFiscalServico);
				}
			}
		});
		this.mntmVisualizar.setText("Visualizar Auxiliar");

		final MenuItem mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		// Only a row that find resolves reaches trocarVendedor.
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final Object[] obj = (Object[]) SelectionHelper
						.getObject(GerenciarAuxiliarServicoView.this.tvAuxiliarServico.getSelection());
				if (obj == null) {
					return;
				}
				final AuxiliarServico aux = GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
						.find(Long.parseLong(obj[0].toString()));

				if (aux != null) {
					trocarVendedor(aux);
				}
			}
		});
		mntmTrocarVendedor.setText("Trocar responsável");
		mntmTrocarVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

		// The toolbar shows add, a separator and refresh in that order; update(true) rebuilds it
		// so the actions added after the form was created appear.
		this.frmNewForm.getToolBarManager().add(this.actionNovoAuxiliar);
		this.frmNewForm.getToolBarManager().add(this.separator);
		this.frmNewForm.getToolBarManager().add(this.acaoAtualizar);
		this.frmNewForm.getToolBarManager().update(true);
	}

	public void consultaAuxiliarServicos() {
		// The job body does no work and returns OK at once; it runs under the shared scheduling
		// rule, so the load waits for jobs whose rules conflict with it. When the job finishes
		// with OK, the query and setInput run on the UI thread through asyncExec, using the
		// current date fields without calling setDatas.
		Job jobConsulta = new Job("Consultando AuxiliarServicos...") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				return Status.OK_STATUS;
			}
		};
		jobConsulta.setRule(ConsultarNotasSchedulingRule.getDefaultRule());

		jobConsulta.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				// A result other than OK_STATUS, such as that of a cancelled job, skips the load.
				if (event.getResult().equals(Status.OK_STATUS)) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							GerenciarAuxiliarServicoView.this.tvAuxiliarServico.setInput(
									GerenciarAuxiliarServicoView.this.auxiliarServicoViewModel
											.findPeriodoOptimized(GerenciarAuxiliarServicoView.this.dataInicial,
													GerenciarAuxiliarServicoView.this.dataFinal));
							GerenciarAuxiliarServicoView.this.tvAuxiliarServico.refresh();
						}
					});
				}
			}
		});

		jobConsulta.schedule();
	}

	/**
	 * Reads the widgets first so the query uses the dates now on screen rather than those from the
	 * last focus loss. The query then runs synchronously on the calling thread, which is the UI
	 * thread for each caller in this class.
	 */
	public void atualizarAuxiliar() {
		this.setDatas();
		this.atualizarAuxiliarServicosTabela(this.auxiliarServicoViewModel
				.findPeriodoOptimized(this.dataInicial, this.dataFinal));
	}

	/**
	 * Replaces the viewer input and refreshes, so the filter and the column labels are applied
	 * again to the new list.
	 */
	private void atualizarAuxiliarServicosTabela(final List<AuxiliarServico> auxiliarServico) {
		this.tvAuxiliarServico.setInput(auxiliarServico);
		this.tvAuxiliarServico.refresh();
		logger.info("Atualizando tabela de Auxiliar Serviço");
	}

	@Override
	public void setFocus() {
		this.atualizarAuxiliar();
	}

	/**
	 * Copies both widget values into the query fields; this is the only place those fields are
	 * assigned.
	 */
	private void setDatas() {
		this.dataInicial = this.dtInicial.getValue();
		this.dataFinal = this.dtFinal.getValue();
	}

	/**
	 * The dialog returns the record to save, cast to AuxiliarServico. A null return saves nothing
	 * and shows no notice, and a non-null one is saved through the view model before the success
	 * notice.
	 */
	private void trocarVendedor(AuxiliarServico aux) {
		aux = (AuxiliarServico) DialogHelper.openTrocaFuncionario(aux);
		if (aux != null) {
			auxiliarServicoViewModel.salvar(aux);
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}
	}
}
