/*
 * Eclipse workbench view that lists MDF-e manifests for a date period and status, lets the user
 * narrow the loaded rows by text, and runs manifest operations from a context menu through
 * ManifestoEletronicoViewModel. The Buscar button, the status radio buttons, the refresh action
 * and each focus change all go through buscarManifestos, which copies the dates and status into
 * fields and starts a background Job. That job's listener puts the result into the table on the UI
 * thread. A second toolbar action asks for not-closed manifests through ConsultaNaoEncMDFeJob and
 * replaces the table with the stored manifests whose access keys the reply lists. The manifestos,
 * status and date fields are shared between these jobs and the UI thread, and the table selection
 * decides which menu items are enabled.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.mdfe.ManifestoEletronicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.AmbienteManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.TipoEmissaoManifestoEnum;
import br.com.velvonor.ecf.dominio.modelo.mdfe.sefaz.TRetConsMDFeNaoEnc;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ManifestoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ManifestoFilterOptimized;
import br.com.velvonor.ecf.telas.jobs.mdfe.ConsultaNaoEncMDFeJob;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * Every label provider, the sorter and the selection handlers read a table row as an Object[] by
 * position. Index 0 holds the id that viewModel.find takes, 1 the série and 2 the número. Indexes
 * 3 and 4 hold the emissão and início viagem as text in yyyy-MM-dd HH:mm:ss.SSS form, 5 and 6 the
 * Carregamento and Descarregamento texts, 7 the cargo value and 8 the gross weight. Index 9 holds
 * the return code, 11 the status text, 12 the access key, 13 a timestamp in the same text form and
 * 14 the plate.
 */
public class GerenciarManifestoView extends ViewPart {

	public static final String ID = "br.com.velvonor.ecf.telas.views.manifestoView"; //$NON-NLS-1$
	/**
	 * Built together with the view object, before any control exists; createPartControl uses it to
	 * create, adapt and paint every form widget.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Loaded once when the class is initialised. getImagemCodigoRetorno picks one of these per
	 * row, and the status radio buttons show the same images.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICONE_BOLA_AZUL = ImageEnum.ICONE_BOLA_AZUL.getImage();
	public static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();

	private Logger log = Logger.getLogger(GerenciarManifestoView.class);

	/**
	 * Single view model instance through which all period queries, lookups by id and menu actions
	 * pass.
	 */
	private ManifestoEletronicoViewModel viewModel = new ManifestoEletronicoViewModel();
	/**
	 * Read once when the view object is built and kept for the not-closed query, which needs its
	 * MDF-e environment and emission form.
	 */
	private Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();
	/**
	 * Current table input. It stays null until a search or query assigns it, and it is replaced on
	 * the UI thread by period results or by not-closed query results.
	 */
	private List<Manifesto> manifestos;

	/**
	 * Applied by the viewer on top of the current input, so changing its search text and
	 * refreshing narrows the rows without a new query.
	 */
	private ManifestoFilterOptimized filtro;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * Copied from the date choosers by setarData at each search. The period job reads these fields
	 * rather than the widgets, because it runs off the UI thread and SWT widgets may only be read
	 * on it.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private String status;
	private Text txtFiltro;

	private TableViewer tvManifesto;
	private Action acaoAtualizar;
	private Action actionNaoEncerrados;

	/**
	 * The table's selection listener enables these items for the selected row. The exception is
	 * mntmAverbacaoEmail, whose state is fixed from the preferences when the menu is built.
	 */
	private MenuItem mntmTransmitirMdfe;
	private MenuItem mntmConsultarMdfe;
	private MenuItem mntmCancelarMdfe;
	private MenuItem mntmEncerramentoMdfe;
	private MenuItem mntmIncluirCondutorMdfe;
	private MenuItem mntmVisualizarDamdfe;
	private MenuItem mntmExportarXml;
	private MenuItem mntmEnviarXml;
	private MenuItem mntmDuplicarMdfenovo;
	private MenuItem mntmAverbacaoEmail;

	/**
	 * Create the view.
	 */
	public GerenciarManifestoView() {
		// The actions are built here, before createPartControl runs, because that method adds both
		// of them to the form toolbar.
		createActions();
	}

	/**
	 * Create contributions to the toolbar.
	 */
	private void createActions() {

		// Re-runs the period search with the stored status, so the last radio choice is kept.
		// setFocus and refreshTableViewer also go through this action.
		this.acaoAtualizar = new Action("Atualizar lista de MDF-e") { //$NON-NLS-1$

			@Override
			public void run() {
				buscarManifestos(status);
			}
		};

		this.acaoAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		// Not-closed query action. It runs as a user-visible UIProcess whose background step only
		// posts a runnable to the UI thread. That runnable checks the preferences and starts
		// ConsultaNaoEncMDFeJob, and the job's listener later fills the table.
		this.actionNaoEncerrados = new Action("") { //$NON-NLS-1$

			@Override
			public void run() {
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando os MDF-e") { //$NON-NLS-1$

					@Override
					protected void runInUIThread() {
						// Redisplays whatever list the field holds at the moment this runs; the
						// query's own result arrives later through the job listener. Nothing
						// happens if the table was never built or is already disposed.
						if ((tvManifesto != null) && !tvManifesto.getTable().isDisposed()) {
							tvManifesto.setInput(manifestos);
							tvManifesto.refresh();
						}
					}

					@Override
					protected void runInBackground(IProgressMonitor monitor) {
						monitor.beginTask("Consultando MDF-e não encerrados...", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

						// The preference check and the job start are posted to the UI thread, so
						// monitor.done below runs right after posting, not after the query ends.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {

								// The consultation needs both the environment and the emission
								// form. If either is missing, a warning is shown and no job is
								// started.
								if ((preferencia.getAmbienteMdfe() == null) || (preferencia.getFormaMdfe() == null)) {
									NotifierHelper.notifyWarn("Atenção!", "O sistema não possui parâmetros para MDF-e nas preferências"); //$NON-NLS-1$ //$NON-NLS-2$
									return;
								}

								// Uses the CNPJ of the logged-in company together with the two
								// preference values checked above.
								consultarManifestoNaoEncerrados(EmpresaHelper.getEmpresaLogada().getCnpj(),
										preferencia.getAmbienteMdfe(), preferencia.getFormaMdfe());
							}
						});

						monitor.done();
					}
				};
				process.setUser(true);
				process.schedule();
			}
		};
		this.actionNaoEncerrados.setToolTipText("Consulta MDF-e não Encerrados"); //$NON-NLS-1$
		this.actionNaoEncerrados.setImageDescriptor(ImageEnum.ICONE_WARNING.getImageDescriptor());
	}

	@Override
	public void createPartControl(Composite parent) {

		// Builds, top to bottom, a collapsible filter section, the manifest table with its context
		// menu, and a label naming the MDF-e environment.
		Form formManifesto = formToolkit.createForm(parent);
		formManifesto.setImage(ResourceManager.getPluginImage("mdfe/mdfe32.png")); //$NON-NLS-1$
		formToolkit.paintBordersFor(formManifesto);
		formManifesto.setText("MDF-e (Manifesto Eletrônico de Documentos Fiscais)"); //$NON-NLS-1$
		formManifesto.getBody().setLayout(new GridLayout(1, false));

		Section sctnFiltros = this.formToolkit.createSection(formManifesto.getBody(),
				Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros"); //$NON-NLS-1$
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = this.formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Six cells per row. The first row holds the Buscar label and the text spanning five
		// cells. The second holds De, the start date, até, the end date, the Buscar button and the
		// status group.
		compositeFiltros.setLayout(new GridLayout(6, false));

		Label lblBuscar = this.formToolkit.createLabel(compositeFiltros, "Buscar", SWT.NONE); //$NON-NLS-1$
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.txtFiltro = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// Each key release re-filters the rows already loaded; no query is made.
		this.txtFiltro.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				atualizarSearchText();
			}
		});

		this.txtFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A click on the cancel icon arrives as a default selection with detail
				// SWT.CANCEL, and the filter is then reapplied with the text as it stands
				// afterwards.
				if (e.detail == SWT.CANCEL) {
					atualizarSearchText();
				}
			}
		});

		this.txtFiltro.setMessage("Filtro..."); //$NON-NLS-1$
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		this.txtFiltro.setLayoutData(gdTxtFiltro);

		Label lblDe = new Label(compositeFiltros, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De"); //$NON-NLS-1$

		this.dtInicial = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, true);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		this.dtInicial.setLayoutData(gdDtInicial);
		this.dtInicial.setToolTipText("Data inícial do período a ser filtrado"); //$NON-NLS-1$
		this.formToolkit.adapt(this.dtInicial);
		this.formToolkit.paintBordersFor(this.dtInicial);

		Label lblAt = new Label(compositeFiltros, SWT.NONE);
		this.formToolkit.adapt(lblAt, true, true);
		lblAt.setText("até"); //$NON-NLS-1$

		this.dtFinal = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, false);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		this.dtFinal.setLayoutData(gdDtFinal);
		this.dtFinal.setToolTipText("Data final do período a ser filtrado"); //$NON-NLS-1$
		this.formToolkit.adapt(this.dtFinal);
		this.formToolkit.paintBordersFor(this.dtFinal);

		Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Uses the stored status, so searching a new period keeps the radio choice already
				// made.
				buscarManifestos(status);
			}
		});

		this.formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar"); //$NON-NLS-1$
		btnBuscar.setToolTipText("Busca pelas notas salvas no período informado ao lado"); //$NON-NLS-1$
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Group group = new Group(compositeFiltros, SWT.NONE);
		group.setText("Status"); //$NON-NLS-1$
		this.formToolkit.adapt(group);
		this.formToolkit.paintBordersFor(group);
		group.setLayout(new GridLayout(5, false));

		Button btnTodos = new Button(group, SWT.RADIO);
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SWT radio buttons also fire for the button losing the selection. The
				// getSelection check makes only the newly selected one start a search.
				if (((Button) e.widget).getSelection()) {
					buscarManifestos(""); //$NON-NLS-1$
				}
			}
		});

		btnTodos.setText("Todos"); //$NON-NLS-1$
		btnTodos.setToolTipText("Buscar por todas as notas fiscais independente do status"); //$NON-NLS-1$
		this.formToolkit.adapt(btnTodos, true, true);

		Button btnAutorizados = new Button(group, SWT.RADIO);
		btnAutorizados.setImage(GerenciarManifestoView.ICONE_BOLA_VERDE);
		btnAutorizados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					buscarManifestos("autorizados"); //$NON-NLS-1$
				}
			}
		});
		btnAutorizados.setText("Autorizados"); //$NON-NLS-1$
		btnAutorizados.setToolTipText("Buscar por todas os manifestos que estejam autorizado o uso"); //$NON-NLS-1$
		this.formToolkit.adapt(btnAutorizados, true, true);

		Button btnCancelados = new Button(group, SWT.RADIO);
		btnCancelados.setImage(GerenciarManifestoView.ICONE_BOLA_VERMELHA);
		btnCancelados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					buscarManifestos("cancelados"); //$NON-NLS-1$
				}
			}
		});
		btnCancelados.setText("Cancelados"); //$NON-NLS-1$
		btnCancelados.setToolTipText("Buscar por todas os manifestos que foram cancelados"); //$NON-NLS-1$
		this.formToolkit.adapt(btnCancelados, true, true);

		Button btnEncerrados = new Button(group, SWT.RADIO);
		btnEncerrados.setImage(GerenciarManifestoView.ICONE_BOLA_AZUL);
		btnEncerrados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					buscarManifestos("encerrados"); //$NON-NLS-1$
				}
			}
		});
		btnEncerrados.setText("Encerrados"); //$NON-NLS-1$
		btnEncerrados.setToolTipText("Buscar por todas os manifestos que foram enerrados"); //$NON-NLS-1$
		this.formToolkit.adapt(btnEncerrados, true, true);

		Button btnSemStatus = new Button(group, SWT.RADIO);
		btnSemStatus.setImage(GerenciarManifestoView.ICONE_BOLA_ROXA);
		btnSemStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((Button) e.widget).getSelection()) {
					// The keyword is passed unchanged to findManifestosPorPeriodoStatus, which
					// decides which manifests match it.
					buscarManifestos("outros"); //$NON-NLS-1$
				}
			}
		});
		btnSemStatus.setText("Outros"); //$NON-NLS-1$
		btnSemStatus
				.setToolTipText("Buscar por todas os manifestos que não estão com status válido (diferentes de autorizado, cancelado ou encerrado)"); //$NON-NLS-1$
		this.formToolkit.adapt(btnSemStatus, true, true);

		Composite composite = new Composite(formManifesto.getBody(), SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		this.formToolkit.adapt(composite);
		this.formToolkit.paintBordersFor(composite);

		TableColumnLayout tclComposite = new TableColumnLayout();
		composite.setLayout(tclComposite);

		// Created before the viewer so that addFilter below can attach it.
		this.filtro = new ManifestoFilterOptimized();

		// MULTI lets several rows be selected. Actions that need exactly one manifest check the
		// count through buscarSelecaoUnico.
		this.tvManifesto = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		this.tvManifesto.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				// An empty selection returns without touching the items, so they keep the states
				// set for the previous selection.
				if (event.getSelection().isEmpty()) {

					return;
				}

				// The menu states follow the single row that SelectionHelper.getObject returns.
				// Actions that work on many rows resolve each selected row again when they run.
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				// The id in index 0 is parsed as a long, and the full Manifesto is loaded from the
				// view model. A row whose id finds nothing leaves the menu as it was.
				Manifesto manifesto = viewModel.find(Long.parseLong(obj[0].toString()));

				if (manifesto == null) {
					return;
				}

				// Duplicar is on for any resolved row, Exportar and Visualizar follow the same
				// rule as Consultar, and Enviar also depends on the system lock.
				mntmDuplicarMdfenovo.setEnabled(true);
				mntmTransmitirMdfe.setEnabled(viewModel.podeTransmitir(manifesto));
				mntmConsultarMdfe.setEnabled(viewModel.podeConsultar(manifesto));
				mntmCancelarMdfe.setEnabled(viewModel.podeCancelar(manifesto));
				mntmEncerramentoMdfe.setEnabled(viewModel.podeEncerrar(manifesto));
				mntmIncluirCondutorMdfe.setEnabled(viewModel.podeIncluirCondutor(manifesto));
				mntmEnviarXml.setEnabled(getStatusEnviarXml(manifesto));
				mntmExportarXml.setEnabled(viewModel.podeConsultar(manifesto));
				mntmVisualizarDamdfe.setEnabled(viewModel.podeConsultar(manifesto));
			}
		});
		this.tvManifesto.setContentProvider(ArrayContentProvider.getInstance());
		this.tvManifesto.addFilter(this.filtro);

		// Opens the selected manifest in the editor, resolving its id the same way the selection
		// listener does; an unresolved id does nothing.
		this.tvManifesto.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				if (event.getSelection().isEmpty()) {
					return;
				}
				Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());

				Manifesto manifesto = viewModel.find(Long.parseLong(obj[0].toString()));

				if (manifesto == null) {
					return;
				}

				abriEditor(manifesto);
			}
		});

		Table tablFornecedores = this.tvManifesto.getTable();
		// enableFor makes the viewer show each label provider's getToolTipText for its cells.
		ColumnViewerToolTipSupport.enableFor(tvManifesto);
		tablFornecedores.setToolTipText("Dê um duplo clique para editar"); //$NON-NLS-1$
		tablFornecedores.setHeaderVisible(true);
		tablFornecedores.setLinesVisible(true);
		formToolkit.paintBordersFor(tablFornecedores);

		this.tvManifesto.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn tvcSerie = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnSerie = tvcSerie.getColumn();
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return ""; //$NON-NLS-1$
			}

			// Every column's getForeground repeats this rule. When the return code (9) and the
			// timestamp (13) are both present, the timestamp text is parsed and both values go to
			// Manifesto.getColorManifestoNotEncerrado. If either is null or parsing fails, the
			// colour comes from calling it with two nulls. A new SimpleDateFormat per call means
			// no formatter state is shared between calls.
			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});

		// Fixed pixel widths that TableColumnLayout applies whenever the composite is laid out;
		// the two true flags make the column resizable and add trim to the width.
		tclComposite.setColumnData(tblclmnSerie, new ColumnPixelData(65, true, true));
		tblclmnSerie.setText("Série"); //$NON-NLS-1$

		TableViewerColumn tvcNumero = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnNmero = tvcNumero.getColumn();
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null) {
					return obj[2].toString();
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		tclComposite.setColumnData(tblclmnNmero, new ColumnPixelData(70, true, true));
		tblclmnNmero.setText("Número"); //$NON-NLS-1$

		TableViewerColumn tvcEmissao = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnDataEmisso = tvcEmissao.getColumn();
		tvcEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The stored text is parsed and rendered again by FormatterHelper.formatDate. Text
				// not in yyyy-MM-dd HH:mm:ss.SSS form is logged, and the cell stays blank.
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					try {
						return FormatterHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[3].toString())); //$NON-NLS-1$
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e); //$NON-NLS-1$
					}
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			// The tooltip shows the same timestamp in the default locale's date-and-time style. If
			// parsing fails, it falls back to the default tooltip text.
			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null) {
					try {
						return DateFormat.getDateTimeInstance().format(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[3].toString())); //$NON-NLS-1$
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e); //$NON-NLS-1$
					}
				}
				return VelvonorService.getDefaultToolTipText();
			}
		});
		tclComposite.setColumnData(tblclmnDataEmisso, new ColumnPixelData(80, true, true));
		tblclmnDataEmisso.setText("Emissão"); //$NON-NLS-1$

		TableViewerColumn tvcInicioViagem = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnIncioViagem = tvcInicioViagem.getColumn();
		tvcInicioViagem.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Same parsing and fallback as the Emissão column, applied to index 4.
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					try {
						return FormatterHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[4].toString())); //$NON-NLS-1$
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e); //$NON-NLS-1$
					}
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					try {
						return DateFormat.getDateTimeInstance().format(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[4].toString())); //$NON-NLS-1$
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emissão. " + e); //$NON-NLS-1$
					}
				}
				return VelvonorService.getDefaultToolTipText();
			}
		});
		tblclmnIncioViagem.setText("Início Viagem"); //$NON-NLS-1$
		tclComposite.setColumnData(tblclmnIncioViagem, new ColumnPixelData(80, true, true));

		TableViewerColumn tvcCarregamento = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnCarregamento = tvcCarregamento.getColumn();
		tvcCarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return obj[5].toString();
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		tclComposite.setColumnData(tblclmnCarregamento, new ColumnPixelData(150, true, true));
		tblclmnCarregamento.setText("Carregamento"); //$NON-NLS-1$

		TableViewerColumn tvcDescarregamento = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnDescarregamento = tvcDescarregamento.getColumn();

		tvcDescarregamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					return obj[6].toString();
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		tclComposite.setColumnData(tblclmnDescarregamento, new ColumnPixelData(150, true, true));
		tblclmnDescarregamento.setText("Descarregamento"); //$NON-NLS-1$

		TableViewerColumn tvcValorCarga = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnValorCarga = tvcValorCarga.getColumn();
		tvcValorCarga.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					// The text of index 7 is passed to formatarValorMonetario for display as
					// money.
					return FormatterHelper.formatarValorMonetario(obj[7].toString());
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		// Placa is created right after Valor carga, so it appears between Valor carga and Peso
		// bruto; setting the Valor carga width further down does not move it.
		TableViewerColumn tvcPlaca = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnPlaca = tvcPlaca.getColumn();
		tclComposite.setColumnData(tblclmnPlaca, new ColumnPixelData(150, true, true));
		tblclmnPlaca.setText("Placa"); //$NON-NLS-1$

		tvcPlaca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[14] != null) {
					return obj[14].toString();
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}

		});

		tclComposite.setColumnData(tblclmnValorCarga, new ColumnPixelData(85, true, true));
		tblclmnValorCarga.setText("Valor carga"); //$NON-NLS-1$

		TableViewerColumn tvcPesoBruto = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnPesoBruto = tvcPesoBruto.getColumn();
		tvcPesoBruto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[8] != null) {
					// The weight's text is parsed into a BigDecimal and then formatted without a
					// currency symbol. Text that is not a number makes the BigDecimal constructor
					// throw NumberFormatException.
					return FormatterHelper.formatarValorSemSimbolo(new BigDecimal(obj[8].toString()));
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		tclComposite.setColumnData(tblclmnPesoBruto, new ColumnPixelData(85, true, true));
		tblclmnPesoBruto.setText("Peso bruto"); //$NON-NLS-1$

		TableViewerColumn tvcStatus = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tableColumnStatus = tvcStatus.getColumn();
		// This is the table's only sorter. Clicking the Status header orders rows by the return
		// code text in index 9, not by the status text shown. A null code sorts as the empty
		// string, ahead of any digits. The codes compare as strings, so 100 comes before 101,
		// which comes before 132.
		new TableViewerColumnSorter(tvcStatus) {

			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[9] != null) {

					return obj[9].toString();
				}
				return ""; //$NON-NLS-1$
			}
		};

		tableColumnStatus.setText("Status"); //$NON-NLS-1$
		tclComposite.setColumnData(tableColumnStatus, new ColumnPixelData(270, true, true));
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Shows the status text from index 11, beside the icon that getImage picks from
				// the code in index 9.
				if (obj[11] != null) {
					return obj[11].toString();
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				return getImagemCodigoRetorno(obj);
			}
		});

		TableViewerColumn tvcChaveAcesso = new TableViewerColumn(this.tvManifesto, SWT.NONE);
		TableColumn tblclmnEncerramento = tvcChaveAcesso.getColumn();

		tvcChaveAcesso.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;

				if (obj[12] != null) {
					return obj[12].toString();
				}
				return ""; //$NON-NLS-1$
			}

			@Override
			public Color getForeground(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[9] != null) && (obj[13] != null)) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS"); //$NON-NLS-1$
					try {
						return Manifesto.getColorManifestoNotEncerrado(obj[9].toString(),
								sdf.parse(obj[13].toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				return Manifesto.getColorManifestoNotEncerrado(null, null);
			}

			// The tooltip repeats the full key, which helps when the key is wider than the 280 px
			// column. Rows without a key fall back to the default tooltip text.
			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[12] != null) {
					return obj[12].toString();
				}

				return VelvonorService.getDefaultToolTipText();
			}
		});
		tblclmnEncerramento.setText("Chave acesso"); //$NON-NLS-1$
		tclComposite.setColumnData(tblclmnEncerramento, new ColumnPixelData(280, true, true));

		// Context menu for the table. Its items are kept in fields so the selection listener can
		// enable and disable them.
		Menu menu = new Menu(tablFornecedores);
		tablFornecedores.setMenu(menu);

		this.mntmDuplicarMdfenovo = new MenuItem(menu, SWT.NONE);
		this.mntmDuplicarMdfenovo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Needs exactly one resolved manifest and shows this message when more are
				// selected.
				Manifesto manifesto = buscarSelecaoUnico("Selecione apenas um manifesto para duplicar!"); //$NON-NLS-1$

				if (manifesto == null) {
					return;
				}

				// The copy built by the view model is opened straight in the editor; the table is
				// not reloaded here.
				Manifesto novoManifesto = viewModel.getDuplicarManifesto(manifesto);

				abriEditor(novoManifesto);

			}
		});
		this.mntmDuplicarMdfenovo.setText("Duplicar MDF-e (Novo)"); //$NON-NLS-1$
		this.mntmDuplicarMdfenovo.setImage(
				ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/duplicar16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		this.mntmDuplicarMdfenovo.setEnabled(false);

		new MenuItem(menu, SWT.SEPARATOR);

		this.mntmConsultarMdfe = new MenuItem(menu, SWT.NONE);
		this.mntmConsultarMdfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Queries each selected manifest in turn with the flag true, then reloads the list
				// through refreshTableViewer so new statuses show.
				List<Manifesto> manifesto = buscarSelecaoMultiplos();

				if (manifesto == null) {
					return;
				}

				for (Manifesto mdfe : manifesto) {
					viewModel.consultarStatusManifesto(mdfe, true);
				}

				refreshTableViewer();
			}

		});
		this.mntmConsultarMdfe
				.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/globo16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		this.mntmConsultarMdfe.setText("Consultar MDF-e"); //$NON-NLS-1$
		this.mntmConsultarMdfe.setEnabled(false);

		this.mntmExportarXml = new MenuItem(menu, SWT.NONE);
		this.mntmExportarXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				List<Manifesto> manifesto = buscarSelecaoMultiplos();

				if (manifesto == null) {
					return;
				}

				// All resolved manifests go to the view model in one call; the table is not
				// reloaded afterwards.
				viewModel.exportarXmlsManifesto(manifesto);

			}
		});
		this.mntmExportarXml.setImage(ImageCache.getImage("nfe/xml.png")); //$NON-NLS-1$
		this.mntmExportarXml.setText("Exportar XML MDF-e"); //$NON-NLS-1$
		this.mntmExportarXml.setEnabled(false);

		this.mntmEnviarXml = new MenuItem(menu, SWT.NONE);
		this.mntmEnviarXml.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png")); //$NON-NLS-1$
		this.mntmEnviarXml.setEnabled(false);
		this.mntmEnviarXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				Manifesto selecao = buscarSelecaoUnico();

				if (selecao == null) {
					return;
				}

				// The view model is given this manifest as its current one before the e-mail call.
				viewModel.setManifesto(selecao);

				viewModel.enviarXmlEmail(selecao);

			}
		});
		this.mntmEnviarXml.setText("Enviar DAMDFE/XML"); //$NON-NLS-1$

		this.mntmAverbacaoEmail = new MenuItem(menu, SWT.NONE);
		this.mntmAverbacaoEmail.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Manifesto manifesto = buscarSelecaoUnico();

				if (manifesto == null) {
					return;
				}

				viewModel.enviarXmlEmailAverbacao(manifesto);

			}
		});
		this.mntmAverbacaoEmail.setImage(ImageCache.getImage("cte/averbacao16.png")); //$NON-NLS-1$
		this.mntmAverbacaoEmail.setText("Averbação via E-mail"); //$NON-NLS-1$
		// Enabled only when the logged-in company's preferences hold a non-empty averbação e-mail;
		// null and empty both disable it. The selection listener never changes this item, and its
		// handler returns silently on an empty selection.
		this.mntmAverbacaoEmail
				.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao() != null ? !PreferenciaHelper
						.getPreferenciaEmpresaLogada().getEmailAverbacao().isEmpty() : false);
		new MenuItem(menu, SWT.SEPARATOR);

		this.mntmTransmitirMdfe = new MenuItem(menu, SWT.NONE);
		this.mntmTransmitirMdfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Manifesto> manifesto = buscarSelecaoMultiplos();

				if (manifesto == null) {
					return;
				}

				// The attempt count is incremented and saved before each transmission, so an
				// attempt is counted even when transmitting throws. After the loop the list is
				// reloaded once.
				for (Manifesto mdfe : manifesto) {
					registrarQtTentativasDeTransmissao(mdfe);
					viewModel.transmitirManifesto(mdfe);
				}

				refreshTableViewer();

			}
		});
		this.mntmTransmitirMdfe.setImage(ImageCache.getImage("funcoes/up-gnome16.png")); //$NON-NLS-1$
		this.mntmTransmitirMdfe.setText("Transmitir MDF-e"); //$NON-NLS-1$

		this.mntmVisualizarDamdfe = new MenuItem(menu, SWT.NONE);
		this.mntmVisualizarDamdfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Manifesto> manifesto = buscarSelecaoMultiplos();

				if (manifesto == null) {
					return;
				}

				// Static call that receives every resolved manifest at once.
				ManifestoEletronicoViewModel.gerarDamdfe(manifesto);

			}
		});
		this.mntmVisualizarDamdfe.setImage(ImageCache.getImage("nfe/nfe16.png")); //$NON-NLS-1$
		this.mntmVisualizarDamdfe.setText("Visualizar DAMDFE"); //$NON-NLS-1$
		this.mntmVisualizarDamdfe.setEnabled(false);

		new MenuItem(menu, SWT.SEPARATOR);

		this.mntmCancelarMdfe = new MenuItem(menu, SWT.NONE);
		this.mntmCancelarMdfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Manifesto> manifesto = buscarSelecaoMultiplos();

				if (manifesto == null) {
					return;
				}

				// The whole list goes to the view model in one call, and the table is then
				// reloaded.
				viewModel.cancelarManifesto(manifesto);

				refreshTableViewer();
			}
		});
		this.mntmCancelarMdfe.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		this.mntmCancelarMdfe.setText("Cancelar MDF-e"); //$NON-NLS-1$

		this.mntmEncerramentoMdfe = new MenuItem(menu, SWT.NONE);
		this.mntmEncerramentoMdfe.setImage(ImageCache.getImage("funcoes/finished-work-16.png")); //$NON-NLS-1$
		this.mntmEncerramentoMdfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Manifesto manifesto = buscarSelecaoUnico();

				if (manifesto == null) {
					return;
				}

				// Encerrar and Incluir condutor act on exactly one manifest and do not reload the
				// table afterwards.
				viewModel.encerrarManifesto(manifesto);
			}
		});
		this.mntmEncerramentoMdfe.setText("Encerrar MDF-e"); //$NON-NLS-1$

		this.mntmIncluirCondutorMdfe = new MenuItem(menu, SWT.NONE);
		this.mntmIncluirCondutorMdfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Manifesto manifesto = buscarSelecaoUnico();

				if (manifesto == null) {
					return;
				}

				viewModel.incluirCondutorManifesto(manifesto);
			}
		});
		this.mntmIncluirCondutorMdfe
				.setImage(ResourceManager.getPluginImage("motorista/motorista16.png")); //$NON-NLS-1$
		this.mntmIncluirCondutorMdfe.setText("Incluir Condutor no MDF-e"); //$NON-NLS-1$

		// Keeps this error text unless the stored preferences name an MDF-e environment.
		Label lblAmbiente = new Label(formManifesto.getBody(), SWT.NONE);
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC)); //$NON-NLS-1$
		lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 6, 1));
		this.formToolkit.adapt(lblAmbiente, true, true);
		lblAmbiente.setText("Ambiente: <erro ao identificar ambiente. Verifique as preferencias do sistema>"); //$NON-NLS-1$

		// These four stay disabled until a row is selected. Together with the earlier
		// setEnabled(false) calls, every item except Averbação starts out disabled.
		mntmTransmitirMdfe.setEnabled(false);
		mntmCancelarMdfe.setEnabled(false);
		mntmEncerramentoMdfe.setEnabled(false);
		mntmIncluirCondutorMdfe.setEnabled(false);

		// The preferences are read again here through PreferenciaService, separately from the
		// preferencia field.
		Preferencia pref = new PreferenciaService().find();

		if (pref != null && pref.getAmbienteMdfe() != null) {
			lblAmbiente.setText("Ambiente: " + pref.getAmbienteMdfe().getDescricao()); //$NON-NLS-1$
		}

		// The not-closed query comes first in the toolbar, then refresh. update(true) makes the
		// toolbar show items added after the form was built.
		formManifesto.getToolBarManager().add(actionNaoEncerrados);

		formManifesto.getToolBarManager().add(acaoAtualizar);
		formManifesto.getToolBarManager().update(true);
	}

	/**
	 * Runs the not-closed consultation for the given CNPJ, environment and emission form as a user
	 * job. On success, the access keys in the reply are matched to stored manifests, which become
	 * the table input. An empty reply clears the list, shows the reply's cStat and xMotivo, and
	 * starts a new period search.
	 */
	public void consultarManifestoNaoEncerrados(String cnjp, AmbienteManifestoEnum ambiente,
			TipoEmissaoManifestoEnum tipoEmissao) {

		final ConsultaNaoEncMDFeJob job = new ConsultaNaoEncMDFeJob("Consultando MDF-e Não Encerrados...", cnjp, ambiente, tipoEmissao); //$NON-NLS-1$

		job.addJobChangeListener(new JobChangeAdapter() {

			public void done(IJobChangeEvent event) {

				// Any result other than Status.OK_STATUS is only logged, and the table keeps its
				// current rows.
				if (!event.getResult().equals(Status.OK_STATUS)) {
					log.error("Ocorreu um erro: " + event.getResult().getMessage()); //$NON-NLS-1$
					return;
				}

				final List<String> chavesAcesso = Lists.newArrayList();

				// Collects the key of each InfMDFe entry in the reply; only the finished list is
				// handed to the UI runnable.
				for (TRetConsMDFeNaoEnc.InfMDFe infMDFe : job.getRetorno().getInfMDFe()) {
					chavesAcesso.add(infMDFe.getChMDFe());
				}

				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						// The table then shows only the manifests matching these keys until the
						// next period search replaces the list.
						if (!chavesAcesso.isEmpty()) {

							manifestos = viewModel.findAllByChaveAcesso(chavesAcesso);
							tvManifesto.setInput(manifestos);
							tvManifesto.refresh();

						} else {
							// refreshTableViewer below goes through the refresh action, so it
							// replaces the list again when both dates are set, or shows the
							// missing-period error when they are not.
							manifestos.clear();

							MessageHelper.openWarningMultiStatus("Consulta MDF-e não encerrados", "Retorno da consulta de MDF-e não encerrados.", "CSTAT: " + job.getRetorno().getCStat() + " / Motivo: " + job.getRetorno().getXMotivo());//$NON-NLS-1$ //$NON-NLS-2$

							refreshTableViewer();
						}
					}
				});
			}
		});

		// setUser(true) marks this as a user-initiated job, so its progress is shown to the user.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Wraps the manifest in an editor input and opens it under this editor id; used for
	 * double-clicks and for duplicated copies.
	 */
	protected void abriEditor(Manifesto manifesto) {
		ManifestoEditorInput mei = new ManifestoEditorInput(manifesto);
		VelvonorEditor.abrirEditor(mei, "br.com.velvonor.ecf.manifestoEditor");//$NON-NLS-1$
	}

	/**
	 * Reloads the manifest list when the view gets focus.
	 */
	@Override
	public void setFocus() {
		// buscarManifestos checks the date choosers first, so taking focus with an empty period
		// shows the error notification instead of loading.
		acaoAtualizar.run();

	}

	/**
	 * Loads the manifests of the stored period, filtered by the stored status when one is set, in
	 * a user job. The result becomes the table input on the UI thread.
	 */
	public void buscarPorPeriodoStatus() {

		// A fresh list is assigned before the job is scheduled, so manifestos is never null once a
		// period search has started. The done listener later replaces it with the query result.
		manifestos = Lists.newArrayList();
		// Final so both the job and the UI runnable can use it: the job fills it, and the runnable
		// makes it the table input.
		final List<Manifesto> resultado = Lists.newArrayList();

		Job jobConsultaNota = new Job("Buscando manifestos emitidos...") { //$NON-NLS-1$

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando manifestos emitidas no período informado", IProgressMonitor.UNKNOWN); //$NON-NLS-1$

				// Each search fills its own list on the job's thread. The table is only given the
				// new list, on the UI thread, when the job finishes.
				if (StringUtils.isEmpty(status)) {

					// status, dataInicial and dataFinal are read from the fields when the job
					// runs, and a search started in the meantime can already have changed them.
					resultado.addAll(viewModel.findManifestosPorPeriodo(dataInicial, dataFinal));

				} else {
					resultado.addAll(viewModel.findManifestosPorPeriodoStatus(dataInicial, dataFinal, status));
				}

				return Status.OK_STATUS;
			}
		};

		jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {

						// A result arriving after the view was closed is dropped. When two
						// searches overlap, the one finishing last sets the table.
						if ((tvManifesto != null) && (!tvManifesto.getTable().isDisposed())) {
							manifestos = resultado;
							tvManifesto.setInput(manifestos);
							tvManifesto.refresh();
						}
					}
				});
			}
		});

		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}

	/**
	 * Starts a new period search, which runs asynchronously, and refreshes straight away. The
	 * refresh only redraws the current input, which buscarManifestos has just cleared if the dates
	 * are set; the new rows arrive when the job ends.
	 */
	public void refreshTableViewer() {
		acaoAtualizar.run();
		tvManifesto.refresh();
	}

	/**
	 * Common entry for the refresh action, the Buscar button and the radio buttons. The dates are
	 * read first, and the given status is stored even when the search is then refused because a
	 * date is missing.
	 */
	private void buscarManifestos(String status) {
		setarData();
		setarStatus(status);

		if ((dataInicial != null) && (dataFinal != null)) {

			// Clearing the input first leaves the table empty while the job runs.
			tvManifesto.setInput(null);
			buscarPorPeriodoStatus();
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Informe o período para que seja feita a busca!"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void atualizarSearchText() {
		// Only the filter's search text changes; refresh reapplies it to the rows already loaded.
		filtro.setSearchText(txtFiltro.getText());
		tvManifesto.refresh();
	}

	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	private void setarStatus(String status) {
		this.status = status;
	}

	/**
	 * Maps the return code in index 9 to an icon: 132 gets blue, 101 red, 100 green and any other
	 * non-blank code purple. A null or blank code gives no icon. These are the same images shown
	 * on the Encerrados, Cancelados, Autorizados and Outros radio buttons.
	 */
	private Image getImagemCodigoRetorno(Object[] obj) {
		if ((obj[9] != null) && (!StringUtils.isBlank(obj[9].toString()))) {

			if (obj[9].toString().equalsIgnoreCase("132")) {
				return GerenciarManifestoView.ICONE_BOLA_AZUL;
			} else {
				if (obj[9].toString().equalsIgnoreCase("101")) {
					return GerenciarManifestoView.ICONE_BOLA_VERMELHA;
				} else {
					if (obj[9].toString().equalsIgnoreCase("100")) {
						return GerenciarManifestoView.ICONE_BOLA_VERDE;
					} else {
						return GerenciarManifestoView.ICONE_BOLA_ROXA;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Resolves each selected row to a Manifesto by its id, skipping rows the view model cannot
	 * find. It returns null silently on an empty selection, and null with a warning when no row
	 * resolves. For example, three selected rows with one unknown id give a list of two.
	 */
	private List<Manifesto> buscarSelecaoMultiplos() {

		if (this.tvManifesto.getSelection().isEmpty()) {
			return null;
		}

		List<Manifesto> selecao = Lists.newArrayList();

		List<Object[]> listObj = SelectionHelper.getObjects(this.tvManifesto.getSelection());

		for (Object[] obj : listObj) {

			Manifesto manifesto = viewModel.find(Long.parseLong(obj[0].toString()));

			if (manifesto == null) {
				continue;
			}

			selecao.add(manifesto);
		}

		if ((selecao == null) || (selecao.isEmpty())) {
			NotifierHelper.notifyWarn("Atenção!", "Nenhum manifesto selecionado");
			return null;
		}

		return selecao;
	}

	private Manifesto buscarSelecaoUnico() {
		return buscarSelecaoUnico("Selecione apenas um manifesto!");
	}

	/**
	 * Returns the manifest when the selection resolves to exactly one; with more than one, it
	 * shows the given message and returns null. Rows that fail to resolve are not counted, so two
	 * selected rows with one unknown id still yield one manifest.
	 */
	private Manifesto buscarSelecaoUnico(String mensagem) {
		List<Manifesto> selecao = buscarSelecaoMultiplos();

		if (selecao == null) {
			return null;
		}

		if (selecao.size() > 1) {
			NotifierHelper.notifyWarn("Atenção!", mensagem);
			return null;
		}
		return selecao.get(0);
	}

	/**
	 * A locked system disables sending regardless of status; otherwise the item follows
	 * isManifestoAutorizado.
	 */
	protected boolean getStatusEnviarXml(Manifesto manifesto) {

		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		return viewModel.isManifestoAutorizado(manifesto);
	}

	/**
	 * A null count counts as zero, so the first transmission stores 1 and a stored 2 becomes 3.
	 * The manifest is saved at once, so the new count is stored before transmitting begins.
	 */
	public void registrarQtTentativasDeTransmissao(Manifesto manifesto) {
		int qt = 0;

		if (manifesto.getQtVezesTransmissao() != null) {
			qt = manifesto.getQtVezesTransmissao();
		}

		manifesto.setQtVezesTransmissao(qt + 1);

		this.viewModel.salvar(manifesto);

	}

}
