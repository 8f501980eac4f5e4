/*
 * Shows a date period's CT-e records in an Eclipse view and offers per-row actions through a
 * context menu. The filter widgets fill the dataInicial, dataFinal and status fields.
 * buscarPorPeriodoStatus reads those fields from a background Job, and when the job ends a
 * UI-thread runnable swaps the result into ctes and into the TableViewer. Each row is read as an
 * Object[] whose fixed indexes (0 for the id, 10 for the return code, and so on) feed the column
 * labels, sorters and icons. Selecting a row looks up the full Cte by id and enables or disables
 * menu items through the getStatus checks; each menu action then resolves the selection again
 * before calling the view model.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoCteService;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.CartaCorrecaoConhecimentoTransporte;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.Endereco;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.TipoTomadorCteEnum;
import br.com.velvonor.ecf.telas.dialogs.LancarContaPadraoDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.ConhecimentoTransporteEditorInput;
import br.com.velvonor.ecf.telas.filtros.CteFilterOptimized;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import com.google.common.collect.Lists;
import com.ibm.icu.util.Calendar;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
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
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
 * The constructor builds the toolbar actions, createPartControl builds the widgets and menu, and
 * setFocus reruns the search each time the view gains focus, so the table is refreshed from the
 * query rather than kept as it was.
 */
public class GerenciarCteEmitidosView extends ViewPart {

	/**
	 * Besides naming the view, the same value is passed to consultarTodosCTe, consultarStatus and
	 * cancelarNotaFiscal as the view identifier.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.gerenciarCteEmitidosView";

	/**
	 * Loaded once when the class initialises. getImagemCodigoRetorno returns one of these four per
	 * row, and they match the icons on the status radio buttons so a row's colour tells which
	 * radio would select it.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICONE_BOLA_ROXA = 	ImageEnum.ICONE_BOLA_ROXA.getImage();

	/**
	 * Every form widget below is created or adapted through this one toolkit, which is bound to
	 * the default display.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Logger log = Logger.getLogger(GerenciarCteEmitidosView.class);
	private ConhecimentoTransporteViewModel viewModel;
	/**
	 * One filter instance is added to the viewer. atualizatSearchText and the clear button change
	 * its search text, and a viewer refresh reapplies it to the rows already loaded, without a new
	 * query.
	 */
	private CteFilterOptimized filtro = new CteFilterOptimized();
	/**
	 * The last completed search result. It is replaced as a whole on the UI thread when a search
	 * job finishes, and the status-update action iterates it.
	 */
	private ArrayList<Cte> ctes = Lists.newArrayList();
	/**
	 * It starts as null, which StringUtils.isEmpty treats like "", meaning all statuses. Otherwise
	 * it holds the word set by a radio button ("autorizadas", "canceladas", "inutilizadas" or
	 * "outros"), which is passed unchanged to the view model query.
	 */
	private String status;
	private Action actionAtualizar;
	private Action actionConsultar;
	private Text txtFiltro;
	private TableViewer tvCtes;
	/**
	 * Menu items are kept as fields because the table selection listener toggles them.
	 * mntmEnviarXmlApiSieg, mntmEnviarXmlApiDominio and mntmConsultaEnvioXmlApiDominio stay null
	 * when their integration parameter is off at build time.
	 */
	private MenuItem mntmTransmitirCte;
	private MenuItem mntmEnviarXml;
	private MenuItem mntmVisualizarNfesVinculadas;
	private MenuItem mntmVisualizarCartaCorrecao;
	private MenuItem mntmCartaCorrecao;
	private MenuItem mntmConsultarStatus;
	private MenuItem mntmCancelarCte;
	private MenuItem mntmProvisionarCte;
	private MenuItem mntmEnviarCartaCorrecao;
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * This is a snapshot of the two date widgets taken by setarData. The background search reads
	 * these fields rather than the widgets, so setarData has to run on the UI thread before each
	 * search is scheduled.
	 */
	private Date dataInicial;
	private Date dataFinal;
	private MenuItem mntmEnviarXmlAverbacao;
	private MenuItem mntmEnviarXmlApiSieg;
	private MenuItem mntmEnviarXmlApiDominio;
	private MenuItem mntmConsultaEnvioXmlApiDominio;

	/**
	 * Actions are built here rather than in createPartControl because both the toolbar and
	 * setFocus use actionAtualizar, and setFocus may run soon after the part is created.
	 */
	public GerenciarCteEmitidosView() {
		this.viewModel = new ConhecimentoTransporteViewModel();
		createActions();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Dates are copied from the widgets first, since the search job reads only the
				// fields. status is left as it is, so a refresh repeats the last radio choice
				// instead of widening to all statuses.
				setarData();
				buscarPorPeriodoStatus();
			}
		};
		actionAtualizar.setDescription("Atualizar");
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionConsultar = new Action("Atualizar todos os status dos conhecimentos") {
			@Override
			public void run() {

				// The job itself does little work: its body hops back to the display thread with
				// syncExec, so the job thread waits while consultarTodosCTe runs on the UI thread.
				Job job = new Job("Atualizando status das notas") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							monitor.beginTask("Atualizando status das notas", IProgressMonitor.UNKNOWN);

							// Runs in order: capture the dates, query each CT-e in the current
							// ctes list, then schedule a fresh search so the table shows the
							// statuses that were just updated. A search still running when this
							// starts leaves ctes holding the previous result.
							Display.getDefault().syncExec(() -> {
								setarData();
								viewModel.consultarTodosCTe(ctes, ID);
								actionAtualizar.run();
							});

							// The task total is UNKNOWN, so these worked(50) ticks only advance an
							// indeterminate bar. The finally block adds the second tick and calls
							// done on success and on failure alike.
							monitor.worked(50);

							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error("Erro ao atualizar o status das notas.", e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.worked(50);
							monitor.done();
						}
					}
				};
				// Marking the job as a user job lets the platform show its progress to the user
				// instead of running it silently.
				job.setUser(true);
				job.schedule();
			}
		};
		actionConsultar.setDescription("Atualizar todos os status dos conhecimentos");
		actionConsultar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/connect_find.png"));
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Builds the form from top to bottom: filter section, table and columns, context menu,
		// environment label, then the toolbar. The fields the listeners use (txtFiltro, tvCtes,
		// the dates and the menu items) are all assigned here before any event can fire.
		Composite container = formToolkit.createComposite(parent, SWT.NONE);
		formToolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formGerenciarCteEmitidos = formToolkit.createForm(container);
		formToolkit.paintBordersFor(formGerenciarCteEmitidos);
		formGerenciarCteEmitidos.setText("Gerenciar conhecimentos de transporte eletr\u00f4nicos");
		formGerenciarCteEmitidos.getBody().setLayout(new GridLayout(1, false));
		formGerenciarCteEmitidos.setImage(ImageCache.getImage("cte/cteLogo32.png"));

		Section sctnFiltros = formToolkit.createSection(formGerenciarCteEmitidos.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Nine-column grid. Row one is compositeBuscar spanning 7 cells plus two empty filler
		// labels (7 + 1 + 1 = 9). Row two starts with a third filler, then De, start date, até,
		// end date, Buscar and the status group (7 cells), and is closed by the two fillers
		// created after the group.
		compositeFiltros.setLayout(new GridLayout(9, false));

		Composite compositeBuscar = formToolkit.createComposite(compositeFiltros, SWT.NONE);
		compositeBuscar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 7, 1));
		// Three columns hold the Buscar label, the search field and the clear button in that
		// order.
		compositeBuscar.setLayout(new GridLayout(3, false));

		Label lblFiltro = new Label(compositeBuscar, SWT.NONE);
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		txtFiltro = new Text(compositeBuscar, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtFiltro.widthHint = 340;
		txtFiltro.setLayoutData(gdTxtFiltro);
		// Every key release copies the text into the filter and refreshes, so filtering follows
		// the typing with no separate search step.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizatSearchText();
			}
		});
		// detail equal to SWT.CANCEL marks a click on the field's cancel icon. The filter is then
		// reapplied from whatever the field holds.
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				if (e.detail == SWT.CANCEL) {
					atualizatSearchText();
				}
			}
		});
		txtFiltro.setMessage("Filtro...");
		txtFiltro.setToolTipText("Digite o que deseja filtrar/buscar");
		formToolkit.adapt(txtFiltro, true, true);

		Button btnLimpar = new Button(compositeBuscar, SWT.NONE);
		// Setting the text from code fires no key event, so the filter text is cleared here too
		// and the viewer refreshed by hand. Without these two calls the rows would stay filtered
		// by the old text.
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtFiltro.setText("");
				filtro.setSearchText("");
				tvCtes.refresh();
			}
		});
		formToolkit.adapt(btnLimpar, true, true);
		// Empty label used as a grid filler for the nine-column layout described above.
		new Label(compositeFiltros, SWT.NONE);
		btnLimpar.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);

		Label lblDe = new Label(compositeFiltros, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, true);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		dtInicial.setLayoutData(gdDtInicial);
		dtInicial.setToolTipText("Data in\u00edcial do per\u00edodo a ser filtrado");
		formToolkit.adapt(dtInicial);
		formToolkit.paintBordersFor(dtInicial);

		Label lblAt = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblAt, true, true);
		lblAt.setText("at\u00e9");

		dtFinal = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, false);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		dtFinal.setToolTipText("Data final do per\u00edodo a ser filtrado");
		formToolkit.adapt(dtFinal);
		formToolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
		// status is reset to "", so this button searches every status whatever radio is selected.
		// When either date is empty the search is skipped and an error notice is shown instead.
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("");
				if (dataInicial != null && dataFinal != null) {
					buscarPorPeriodoStatus();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
				}
			}
		});
		formToolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setToolTipText("Busca pelos conhecimentos salvos no per\u00edodo informado ao lado");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Group groupStatus = new Group(compositeFiltros, SWT.NONE);
		groupStatus.setText("Status");
		formToolkit.adapt(groupStatus);
		formToolkit.paintBordersFor(groupStatus);
		groupStatus.setLayout(new GridLayout(5, false));

		Button btnTodos = new Button(groupStatus, SWT.RADIO);
		// Selected at start to match the initial null status, which the search treats as all
		// statuses.
		btnTodos.setSelection(true);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("");
				if (dataInicial != null && dataFinal != null) {
					// Clearing the input empties the table at once, so rows of the previous filter
					// are not shown while the new job runs.
					tvCtes.setInput(null);
					buscarPorPeriodoStatus();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
				}
			}
		});
		btnTodos.setText("Todos");
		btnTodos.setToolTipText("Buscar por todos os conhecimentos de transporte independente do status");
		formToolkit.adapt(btnTodos, true, true);

		// Each status radio differs only in the word it stores through setarStatus and in its
		// icon. The icon matches the one getImagemCodigoRetorno returns for that outcome.
		Button btnAutorizados = new Button(groupStatus, SWT.RADIO);
		btnAutorizados.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		btnAutorizados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("autorizadas");
				if (dataInicial != null && dataFinal != null) {
					tvCtes.setInput(null);
					buscarPorPeriodoStatus();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
				}
			}
		});
		btnAutorizados.setText("Autorizadas");
		btnAutorizados.setToolTipText("Buscar por todos os conhecimentos de transporte que estejam autorizado o uso");
		formToolkit.adapt(btnAutorizados, true, true);

		Button btnCancelados = new Button(groupStatus, SWT.RADIO);
		btnCancelados.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
		btnCancelados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("canceladas");
				if (dataInicial != null && dataFinal != null) {
					tvCtes.setInput(null);
					buscarPorPeriodoStatus();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
				}
			}
		});
		btnCancelados.setText("Canceladas");
		btnCancelados.setToolTipText("Buscar por todos os conhecimentos de transporte que foram canceladas");
		formToolkit.adapt(btnCancelados, true, true);

		Button btnInutilizados = new Button(groupStatus, SWT.RADIO);
		btnInutilizados.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());
		btnInutilizados.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("inutilizadas");
				if (dataInicial != null && dataFinal != null) {
					tvCtes.setInput(null);
					buscarPorPeriodoStatus();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
				}
			}
		});
		btnInutilizados.setText("Inutilizadas");
		btnInutilizados.setToolTipText("Buscar por todas as notas fiscais que foram inutilizadas");
		formToolkit.adapt(btnInutilizados, true, true);

		Button btnSemStatus = new Button(groupStatus, SWT.RADIO);
		btnSemStatus.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
		btnSemStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				// "outros" is the catch-all choice. Its purple icon matches the fallback branch of
				// getImagemCodigoRetorno for codes that are neither authorised, cancelled nor
				// inutilised.
				setarStatus("outros");
				if (dataInicial != null && dataFinal != null) {
					tvCtes.setInput(null);
					buscarPorPeriodoStatus();
				} else {
					NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
				}
			}
		});
		btnSemStatus.setText("Outros");
		btnSemStatus
				.setToolTipText("Buscar por todos os conhecimentos de transporte que n\u00e3o est\u00e3o com status v\u00e1lido (diferentes de autorizado, cancelado ou inutilizado)");
		formToolkit.adapt(btnSemStatus, true, true);

		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);

		// MULTI selection lets export work on several rows. The other actions go through
		// buscarSelecaoUnico and refuse more than one row.
		tvCtes = new TableViewer(formGerenciarCteEmitidos.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		// Menu states follow the row SelectionHelper.getObject returns. An empty selection, or an
		// id that no longer resolves to a Cte, leaves every item as it was.
		tvCtes.addSelectionChangedListener(event -> {
			if (event.getSelection().isEmpty()) {
				return;
			}
			Object [] o = (Object[]) SelectionHelper.getObject(event.getSelection());
			// Index 0 of the row holds the numeric id. Long.parseLong needs it to be plain digits.
			Cte cte = viewModel.find(Long.parseLong(o[0].toString()));
			if (cte == null) {
				return;
			}
			mntmTransmitirCte.setEnabled(getStatusTrasmissao(cte));
			mntmCancelarCte.setEnabled(getStatusCancelamento(cte));
			mntmEnviarXml.setEnabled(getStatusEnviarXml(cte));
			mntmCartaCorrecao.setEnabled(getStatusCteCorrecao(cte));
			mntmVisualizarCartaCorrecao.setEnabled(getCartaCorrecao(cte));
			mntmEnviarCartaCorrecao.setEnabled(getCartaCorrecao(cte));
			mntmVisualizarNfesVinculadas.setEnabled(getNotasVinculadas(cte));
			mntmProvisionarCte.setEnabled(getProvisionarDuplicatas(cte));
			// Status queries depend only on the system lock, not on the selected CT-e.
			mntmConsultarStatus.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
			// The Sieg item exists only when that integration was active when the menu was built,
			// so it may be null. It is also checked for disposal before use.
			if (mntmEnviarXmlApiSieg != null && !mntmEnviarXmlApiSieg.isDisposed()) {
				mntmEnviarXmlApiSieg.setEnabled(this.getStatusEnviarXmlApiSieg(cte));
			}
		});
		// Double-clicking opens the emission editor on the Cte found by the row's id, so a row can
		// be edited in place.
		tvCtes.addDoubleClickListener(event -> {
			Object [] o = (Object[]) SelectionHelper.getObject(event.getSelection());
			if (o == null) {
				return;
			}
			Cte cte = viewModel.find(Long.parseLong(o[0].toString()));
			VelvonorEditor.abrirEditor(new ConhecimentoTransporteEditorInput(cte), "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor");
		});

		tvCtes.addFilter(filtro);

		// With ArrayContentProvider each element of the input list becomes a row as it stands. The
		// label providers below cast every element to Object[].
		tvCtes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableCtes = tvCtes.getTable();
		tableCtes.setHeaderVisible(true);
		tableCtes.setLinesVisible(true);
		tableCtes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		// Without this call the getToolTipText overrides below would never be shown.
		ColumnViewerToolTipSupport.enableFor(tvCtes);

		formToolkit.paintBordersFor(tableCtes);

		TableViewerColumn tvcNumero = new TableViewerColumn(tvCtes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter codigo = new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				Object [] obj = (Object[])o;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		TableColumn tblclmnCodigo = tvcNumero.getColumn();
		tblclmnCodigo.setWidth(60);
		tblclmnCodigo.setText("N\u00famero");

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvCtes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tblClmnDataEmissao = new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				Object [] obj = (Object[])o;
				if (obj[2] != null) {
					// Index 2 is parsed as text in the "yyyy-MM-dd HH:mm:ss.SSS" format and the
					// Date itself is compared. Text in any other shape is logged and sorts as null.
					try {
						return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[2].toString());
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emiss\u00e3o. " + e);
						return null;
					}
				}
				return null;
			};
		};
		// Index 2 is parsed from the "yyyy-MM-dd HH:mm:ss.SSS" text and shown in the default
		// locale's date-time style. When parsing fails the error is logged and the cell is left
		// blank.
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[2] != null) {
					try {
						return DateFormat.getDateTimeInstance().format(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[2].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emiss\u00e3o. " + e);
						return "";
					}
				}
				return "";
			}
			@Override
			public String getToolTipText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[2] != null) {
					try {
						return DateFormat.getDateTimeInstance().format(
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[2].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emiss\u00e3o. " + e);
						return "";
					}
				}
				return "";
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(120);
		tblclmnDataEmissao.setText("Data emiss\u00e3o");

		TableViewerColumn tvcTipoTomador = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcTipoTomador.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[3] != null) {
					// Index 3 holds a tomador code, which findByCodigo turns into its description.
					return TipoTomadorCteEnum.findByCodigo(obj[3].toString()).getDescricao();
				}
				return "";
			}
			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		TableColumn tblclmnTipoTomador = tvcTipoTomador.getColumn();
		tblclmnTipoTomador.setWidth(95);
		tblclmnTipoTomador.setText("Tipo tomador");

		TableViewerColumn tvcTipoCte = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcTipoCte.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				// Index 19 holds the CT-e type code, shown through its description.
				if (obj[19] != null) {
					return TipoCteEnum.findByCodigo(obj[19].toString()).getDescricao();
				}
				return "";
			}
			@Override
			public String getToolTipText(Object element) {
				return VelvonorService.getDefaultToolTipText();
			}
		});
		TableColumn tblclmnTipoCte = tvcTipoCte.getColumn();
		tblclmnTipoCte.setWidth(95);
		tblclmnTipoCte.setText("Tipo CT-e");

		TableViewerColumn tvcRemetente = new TableViewerColumn(tvCtes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter viewerSorteRemetente = new TableViewerColumnSorter(tvcRemetente) {
			@Override
			protected Object getValue(Object o) {
				// Index 18 takes precedence over index 6. The sorter and the label share that
				// order, so rows sort by exactly the text shown.
				Object [] obj = (Object[])o;
				if (obj[18] != null) {
					return obj[18].toString();
				} else if (obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			};
		};
		tvcRemetente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[18] != null) {
					return obj[18].toString();
				} else if (obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				// When only index 6 is set, the tooltip loads the full Cte and formats an address.
				// It uses the sender address held on the CT-e when present, otherwise the sender's
				// main address.
				Object [] obj = (Object[])element;
				if (obj[18] != null) {
					return obj[18].toString();
				} else if (obj[6] != null) {
					Cte cte = viewModel.find(Long.parseLong(obj[0].toString()));
					Endereco endereco = cte.getEnderecoRemetente() != null ? cte.getEnderecoRemetente() : cte.getRemetente().getEnderecoPrincipal();
					return viewModel.getDestinatarioRemetenteToolTipText(endereco);
				}

				return VelvonorService.getDefaultToolTipText();
			}
		});
		TableColumn tblclmnRemetente = tvcRemetente.getColumn();
		tblclmnRemetente.setWidth(120);
		tblclmnRemetente.setText("Remetente");

		TableViewerColumn tvcDestinatario = new TableViewerColumn(tvCtes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter viewerSorterDestinatario = new TableViewerColumnSorter(tvcDestinatario) {
			@Override
			protected Object getValue(Object o) {
				Object [] obj = (Object[])o;
				// Same precedence as the sender column: index 17 first, then index 7, for the key,
				// the text and the tooltip.
				if (obj[17] != null) {
					return obj[17].toString();
				} else if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			};
		};
		tvcDestinatario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[17] != null) {
					return obj[17].toString();
				} else if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
			@Override
			public String getToolTipText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[17] != null) {
					return obj[17].toString();
				} else if (obj[7] != null) {
					return obj[7].toString();
				}
				return VelvonorService.getDefaultToolTipText();
			}
		});
		TableColumn tblclmnDestinatario = tvcDestinatario.getColumn();
		tblclmnDestinatario.setWidth(120);
		tblclmnDestinatario.setText("Destinat\u00e1rio");

		TableViewerColumn tvcValorServico = new TableViewerColumn(tvCtes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter viewerSorterValorTotal = new TableViewerColumnSorter(tvcValorServico) {
			@Override
			protected Object getValue(Object o) {
				Object [] obj = (Object[])o;
				// Index 8 is formatted as currency with FormatterHelper.BRAZIL, and that formatted
				// text is what the sorter compares.
				if (obj[8] != null) {
					return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[8]);
				}
				return "";
			}
		};
		tvcValorServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[8] != null) {
					return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[8]);
				}
				return "";
			}
			@Override
			public String getToolTipText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[8] != null) {
					return DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[8]);
				}
				return "";
			}
		});
		TableColumn tblclmnValorServico = tvcValorServico.getColumn();
		tblclmnValorServico.setWidth(90);
		tblclmnValorServico.setText("Valor do servi\u00e7o");

		TableViewerColumn tvcProdutoPredominante = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcProdutoPredominante.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[9] != null) {
					return  obj[9].toString();
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[9] != null) {
					// The tooltip combines index 9 with index 20 through the view model.
					return viewModel.getProdutoPredominanteToolTip(obj[9].toString(), obj[20].toString());
				}
				return "";
			}
		});
		TableColumn tblclmnProdutoPredominante = tvcProdutoPredominante.getColumn();
		tblclmnProdutoPredominante.setWidth(160);
		tblclmnProdutoPredominante.setText("Produto predominante");

		TableViewerColumn tvcStatus = new TableViewerColumn(tvCtes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter viewerSorterStatus = new TableViewerColumnSorter(tvcStatus) {
			@Override
			protected Object getValue(Object o) {
				Object [] obj = (Object[])o;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			};
		};
		tvcStatus.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[12] != null) {
					return obj[12].toString();
				}
				return "";
			}
			@Override
			public Image getImage(Object element) {
				Object [] obj = (Object[])element;
				// The icon is chosen from the return code; see getImagemCodigoRetorno.
				return getImagemCodigoRetorno(obj);
			}
			@Override
			public String getToolTipText(Object element) {
				Object [] obj = (Object[])element;
				return viewModel.getCodigoMensagemRetornoJustificativa(obj);
			}
		});
		TableColumn tblclmnStatus = tvcStatus.getColumn();
		tblclmnStatus.setWidth(100);
		tblclmnStatus.setText("Status");

		// Index 15 holds the lote text shown in this column.
		TableViewerColumn tvcLote = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcLote.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[15] != null) {
					return obj[15].toString();
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				Object [] obj = (Object[])element;
				if (obj[13] != null) {
					return obj[15].toString();
				}
				return VelvonorService.getDefaultToolTipText();
			}
		});
		TableColumn tblclmnLote = tvcLote.getColumn();
		tblclmnLote.setWidth(100);
		tblclmnLote.setText("Lote");

		// The context menu is attached to the table. Its items act on the current selection,
		// resolved again through buscarItensSelecao when they run.
		Menu menuCtes = new Menu(tableCtes);
		tableCtes.setMenu(menuCtes);

		MenuItem mntmDuplicarCte = new MenuItem(menuCtes, SWT.NONE);
		mntmDuplicarCte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The duplicate opens in the emission editor as a new document; only this item
				// passes its own single-selection message.
				Cte selecao = buscarSelecaoUnico("Selecione apenas um CT-e para duplicar!");
				if (selecao == null) {
					return;
				}
				ConhecimentoTransporteEditorInput input = new ConhecimentoTransporteEditorInput(ConhecimentoTransporteViewModel.duplicarCte(selecao));
				VelvonorEditor.abrirEditor(input, "br.com.velvonor.ecf.telas.editors.EmitirCTeEditor");
			}
		});
		mntmDuplicarCte.setText("Duplicar CT-e (Novo)");
		mntmDuplicarCte.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		mntmConsultarStatus = new MenuItem(menuCtes, SWT.NONE);
		mntmConsultarStatus.setImage(ResourceManager.getPluginImage("funcoes/globo16.png"));
		mntmConsultarStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				viewModel.consultarStatus(selecao, GerenciarCteEmitidosView.ID, true, false);
			}
		});
		mntmConsultarStatus.setText("Consultar status");

		MenuItem mntmExportarParaXml = new MenuItem(menuCtes, SWT.NONE);
		mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This is the only action that accepts several rows. An empty or fully unresolved
				// selection yields null and nothing is exported.
				List<Cte> selecao = buscarItensSelecao();
				if (selecao == null) {
					return;
				}

				viewModel.exportarCteParaArquivoXML(selecao);
			}
		});
		mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
		mntmExportarParaXml.setText("Exportar para XML");

		this.mntmEnviarXml = new MenuItem(menuCtes, SWT.NONE);
		this.mntmEnviarXml.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));
		this.mntmEnviarXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				// The view model is given the CT-e before sending, so it holds the same document
				// the e-mail is built from.
				viewModel.setCte(selecao);
				viewModel.enviarXmlEmail(selecao);
			}
		});
		this.mntmEnviarXml.setText("Enviar DACTE/XML");

		this.mntmEnviarXmlAverbacao = new MenuItem(menuCtes, SWT.NONE);
		this.mntmEnviarXmlAverbacao.setImage(ResourceManager.getPluginImage("cte/averbacao16.png"));
		this.mntmEnviarXmlAverbacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				viewModel.setCte(selecao);
				viewModel.enviarXmlEmailAverbacao(selecao);
			}
		});
		this.mntmEnviarXmlAverbacao.setText("Averba\u00e7\u00e3o via E-mail");
		// Evaluated once at build time: no preferences, a null averbação e-mail or an empty one
		// all leave the item disabled. The table selection listener never changes it afterwards.
		this.mntmEnviarXmlAverbacao.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao() != null ? !PreferenciaHelper.getPreferenciaEmpresaLogada().getEmailAverbacao().isEmpty() : false);

		// The Sieg item is created only when that integration parameter is active at build time.
		// Turning it on later has no effect until the view is built again.
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null && EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {
			this.mntmEnviarXmlApiSieg = new MenuItem(menuCtes, SWT.NONE);
			this.mntmEnviarXmlApiSieg.setImage(ResourceManager.getPluginImage("integracao/apiSieg16.png"));
			this.mntmEnviarXmlApiSieg.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Cte selecao = buscarSelecaoUnico();
					if (selecao == null) {
						return;
					}
					viewModel.enviarXmlApiSieg(selecao, true);
				}
			});
			this.mntmEnviarXmlApiSieg.setText("Enviar XML para Sieg");
		}
		// Both Dominio items are created only when that integration exists and is set to send
		// authorised XML after emission.
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoCte()) {
			this.mntmEnviarXmlApiDominio = new MenuItem(menuCtes, SWT.NONE);
			this.mntmEnviarXmlApiDominio.setImage(ResourceManager.getPluginImage("integracao/apiDominio16.png"));
			this.mntmEnviarXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Cte selecao = buscarSelecaoUnico();
					if (selecao == null) {
						return;
					}
					viewModel.enviarXmlApiDominio(selecao, true);
				}
			});
			this.mntmEnviarXmlApiDominio.setText("Enviar XML para Dominio");
		}
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoCte()) {
			this.mntmConsultaEnvioXmlApiDominio = new MenuItem(menuCtes, SWT.NONE);
			this.mntmConsultaEnvioXmlApiDominio.setImage(ResourceManager.getPluginImage("integracao/apiDominioSearch16.png"));
			this.mntmConsultaEnvioXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Cte selecao = buscarSelecaoUnico();
					// A CT-e with no stored envio id gives nothing to look up, so the click does
					// nothing.
					if (selecao == null || selecao.getIdEnvioApiDominio() == null) {
						return;
					}
					viewModel.consultarEnvioApiDominio(selecao.getIdEnvioApiDominio());
				}
			});
			this.mntmConsultaEnvioXmlApiDominio.setText("Consultar envio XML para Dominio");
		}


		// Separator placed between the export and sending items and the transmission items.
		new MenuItem(menuCtes, SWT.SEPARATOR);

		mntmTransmitirCte = new MenuItem(menuCtes, SWT.NONE);
		mntmTransmitirCte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				// The attempt count is saved before transmitting, so the attempt stays recorded
				// even when transmitirCte fails.
				registrarQtTentativasDeTransmissao(selecao);
				viewModel.transmitirCte(selecao);
			}
		});
		mntmTransmitirCte.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
		mntmTransmitirCte.setText("Transmitir CT-e");

		MenuItem mntmVisualizarDacte = new MenuItem(menuCtes, SWT.NONE);
		mntmVisualizarDacte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				// Generates the DACTE through a static call, so it does not change the view
				// model's current CT-e.
				ConhecimentoTransporteViewModel.gerarDACTE(selecao);
			}
		});
		mntmVisualizarDacte.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
		mntmVisualizarDacte.setText("Visualizar DACTE");

		new MenuItem(menuCtes, SWT.SEPARATOR);

		// This cascade item opens a submenu holding the issue, view and e-mail items for the
		// correction letter.
		MenuItem mntmCartaDeCorreo = new MenuItem(menuCtes, SWT.CASCADE);
		mntmCartaDeCorreo.setImage(ResourceManager.getPluginImage("cartaCorrecao/cartaCorrecao16.png"));
		mntmCartaDeCorreo.setText("Carta de corre\u00e7\u00e3o");

		Menu menu = new Menu(mntmCartaDeCorreo);
		mntmCartaDeCorreo.setMenu(menu);

		mntmCartaCorrecao = new MenuItem(menu, SWT.NONE);
		mntmCartaCorrecao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				viewModel.emitirCartaCorrecao(selecao);
			}
		});
		mntmCartaCorrecao.setImage(ResourceManager.getPluginImage("cartaCorrecao/cartaCorrecao16.png"));
		mntmCartaCorrecao.setText("Carta de corre\u00e7\u00e3o");

		mntmVisualizarCartaCorrecao = new MenuItem(menu, SWT.NONE);
		mntmVisualizarCartaCorrecao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				CartaCorrecaoConhecimentoTransporte.gerarRelatorioCartaCorrecao(selecao);
			}
		});
		mntmVisualizarCartaCorrecao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		mntmVisualizarCartaCorrecao.setText("Visualizar carta de corre\u00e7\u00e3o");

		mntmEnviarCartaCorrecao = new MenuItem(menu, SWT.NONE);
		mntmEnviarCartaCorrecao.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));
		mntmEnviarCartaCorrecao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				viewModel.setCte(selecao);
				viewModel.enviarCartaCorrecaoEmail(selecao);
			}
		});
		mntmEnviarCartaCorrecao.setText("Enviar carta de corre\u00e7\u00e3o por e-mail");

		mntmCancelarCte = new MenuItem(menuCtes, SWT.NONE);
		mntmCancelarCte.setImage(ImageEnum.ICONE_CANCELAR.getImage());
		mntmCancelarCte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				// The menu item is enabled only within getStatusCancelamento's window, and the
				// cancellation itself is left to the view model.
				viewModel.cancelarNotaFiscal(selecao, ID);
			}
		});
		mntmCancelarCte.setText("Cancelar CT-e");

		new MenuItem(menuCtes, SWT.SEPARATOR);

		mntmVisualizarNfesVinculadas = new MenuItem(menuCtes, SWT.NONE);
		mntmVisualizarNfesVinculadas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Cte selecao = buscarSelecaoUnico();
				if (selecao == null) {
					return;
				}
				viewModel.visualizarNfeVinculadas(selecao);
			}
		});
		mntmVisualizarNfesVinculadas.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmVisualizarNfesVinculadas.setText("Visualizar NF-es vinculadas");

		mntmProvisionarCte = new MenuItem(menuCtes, SWT.NONE);
		mntmProvisionarCte.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Provisioning asks for confirmation, needs the company preferences, and opens a
				// dialog seeded with the preferred natureza, grupo and conta for CT-e.
				Cte cte = buscarSelecaoUnico();
				if (cte == null) {
					return;
				}

				try {
					if (!MessageHelper.openConfirm("Deseja provisionar este conhecimento de transportes?")) {
						return;
					}
					if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null) {
						LancarContaPadraoDialog dialog = null;
						dialog = new LancarContaPadraoDialog(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoCte(), PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoCte(),
								PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCte());
						if (dialog.open() == Window.OK) {

							// A dialog status of "Baixar" settles the entry at once using the
							// chosen account. Any other status provisions it for the date picked
							// in the dialog.
							if (dialog.getStatus().equals("Baixar")) {
								viewModel.baixarCte(cte, dialog.getContaBaixa(), dialog.getNatureza(), dialog.getGrupoDespesa());
							} else {
								viewModel.provisionarCte(cte, dialog.getNatureza(), dialog.getGrupoDespesa(), dialog.getDataProvisao());
							}

							MessageHelper.openInformation("Conhecimento de transporte lan\u00e7ado nas contas com sucesso!");
							log.info("Conhecimento de transporte lan\u00e7ado nas contas com sucesso.");
						}
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "N\u00e3o existem prefer\u00eancias cadastradas para essa Empresa.");
					}
				} catch (Exception ex) {
					NotifierHelper.notifyErro("Ocorreu um erro", "N\u00e3o foi poss\u00edvel lan\u00e7ar o cte ao contas!");
					log.error("Erro ao provisionar o CT-e, n\u00e3o foi poss\u00edvel lan\u00e7ar o cte ao contas: " + ex.getMessage());
				}
			}
		});
		mntmProvisionarCte.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/contaPagarReceber/provisaoContaPagReceber16.png"));
		mntmProvisionarCte.setText("Provisionar conta CT-e");

		Label lblAmbiente = new Label(formGerenciarCteEmitidos.getBody(), SWT.NONE);
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(lblAmbiente, true, true);
		// The environment text is read once when the view is built.
		lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getAmbienteCte());

		formGerenciarCteEmitidos.getToolBarManager().add(actionAtualizar);
		formGerenciarCteEmitidos.getToolBarManager().add(actionConsultar);
		// The forced update makes the two actions appear on the form's toolbar right away.
		formGerenciarCteEmitidos.getToolBarManager().update(true);

	}

	/**
	 * The search runs as an asynchronous job, so the refresh right after it only redraws the rows
	 * already loaded under the current filter. The new rows arrive later, when the job's done
	 * listener runs.
	 */
	private void refreshTableViewer() {
		actionAtualizar.run();
		tvCtes.refresh();
	}

	@Override
	public void setFocus() {
		// Each focus gain starts a new query with the current dates and last status.
		refreshTableViewer();
	}

	/**
	 * Seta a data de inicio e a data de fim a partir do per\u00edodo selecionado.
	 */
	private void setarData() {
		// Reads both widgets on the UI thread. Either value may be null, which the Buscar and
		// radio handlers check before searching.
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * Seta o status do CT-e a partir do bot\u00e3o selecionado.
	 */
	private void setarStatus(String status) {
		this.status = status;
	}

	/**
	 * Busca pelo o CT-e no per\u00edodo informado e o status informado.
	 */
	public void buscarPorPeriodoStatus() {

		// Each search fills its own new list. Code that reads ctes while the job runs sees the
		// previous results until the job is done.
		final ArrayList<Cte> resultado = Lists.newArrayList();
		// The query runs off the UI thread using the dates and status captured beforehand, and
		// fills only the local resultado list.
		Job jobConsultaNota = new Job("Buscando conhecimentos emitidos...") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				monitor.beginTask("Buscando conhecimentos emitidos no per\u00edodo informado", IProgressMonitor.UNKNOWN);
				resultado.clear();
				if (StringUtils.isEmpty(status)) {
					resultado.addAll(viewModel.findConhecimentosPorPeriodo(dataInicial, dataFinal));
				} else {
					resultado.addAll(viewModel.findConhecimentosPorPeriodoStatus(dataInicial, dataFinal, status));
				}

				return Status.OK_STATUS;
			}
		};

		// The done callback fires whatever the job's result, and it runs on a worker thread. It
		// therefore posts the table update to the display with asyncExec rather than touching
		// widgets directly.
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {

				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// Atualiza a viewer (caso esteja preenchida).
						ctes = resultado;
						// The view may be closed before the job ends, so the table is checked for
						// disposal before setting the new input.
						if (tvCtes != null && !tvCtes.getTable().isDisposed()) {
							tvCtes.setInput(ctes);
							tvCtes.refresh();
						}
					}
				});
			}
		});
		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();

	}

	/**
	 * Delegates entirely to the view model's static transmission check.
	 */
	protected boolean getStatusTrasmissao(Cte cte) {
		return ConhecimentoTransporteViewModel.isLiberadoTransmissaoCte(cte);
	}

	protected boolean getStatusCancelamento(Cte cte) {
		// This method also relabels the cancel item as a side effect. The neutral text is set
		// first and only the two refusing branches replace it, so an enabled item always shows it.
		this.mntmCancelarCte.setText("Cancelar esta nota");

		// aqui dizemos que se o sistema estiver bloqueado por N dias, n\u00e3o liberamos a
		// op\u00e7\u00e3o de cancelar o conhecimento
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		if (viewModel.isCteAutorizado(cte)) {

			// The deadline is the authorisation time plus 168 hours. Example: a CT-e authorised at
			// 10:00 on a Monday stays cancellable until just before 10:00 the next Monday.
			Calendar c = Calendar.getInstance();
			c.setTime(cte.getDataAutorizacao());
			c.add(Calendar.HOUR, 24 * 7); // 7 dias para cancelar.

			// The deadline is compared with the time fetched from the internet by DateHelper, not
			// the local clock, so the window does not depend on the machine's date.
			if (c.getTime().compareTo(DateHelper.buscarDataHoraInternet()) > 0) {
				return true;
			}
			this.mntmCancelarCte.setText("Cancelar este CT-e (prazo 7 dias expirado)");
		} else {
			this.mntmCancelarCte.setText("Cancelar este CT-e (CT-e n\u00e3o autorizado)");
		}

		return false;
	}

	protected boolean getStatusInutilizacao(Cte cte) {
		// aqui dizemos que se o sistema estiver bloqueado por N dias, n\u00e3o liberamos a
		// op\u00e7\u00e3o de inutilizar
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		// Allowed only for a CT-e that is neither inutilised, authorised nor cancelled.
		if (viewModel.isCteInutilizado(cte) || viewModel.isCteAutorizado(cte) || viewModel.isCteCancelado(cte)) {
			return false;
		}
		return true;
	}

	protected boolean getStatusEnviarXml(Cte cte) {
		// aqui dizemos que se o sistema estiver bloqueado por N dias, n\u00e3o liberamos a
		// op\u00e7\u00e3o de enviar XML
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		// XML sending needs a CT-e that is either authorised or cancelled, and the system must not
		// be locked.
		if (!(viewModel.isCteAutorizado(cte) || viewModel.isCteCancelado(cte))) {
			return false;
		}
		return true;
	}

	private boolean getStatusCteCorrecao(Cte cte) {
		// aqui dizemos que se o sistema estiver bloqueado por N dias, n\u00e3o liberamos a
		// op\u00e7\u00e3o de carta de corre\u00e7\u00e3o para o cte
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}
		// A correction letter can be issued only for an authorised CT-e.
		return viewModel.isCteAutorizado(cte);
	}

	protected boolean getCartaCorrecao(Cte cte) {
		// aqui dizemos que se o sistema estiver bloqueado por N dias, n\u00e3o liberamos a
		// op\u00e7\u00e3o de visualizar as cartas gravadas para o cte
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}
		// A new service is created on each call. The same result enables both the view and e-mail
		// items of the correction-letter submenu.
		CartaCorrecaoCteService cartaCorrecaoCte = new CartaCorrecaoCteService();
		if ((cartaCorrecaoCte.getCartaCorrecaoFrom(cte) != null)) {
			return true;
		}
		return false;
	}

	protected boolean getNotasVinculadas(Cte cte) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}
		// Enabled when the view model reports linked NF-es for this CT-e and the system is not
		// locked.
		return viewModel.containsNfeVinculadas(cte);
	}

	private boolean getProvisionarDuplicatas(Cte cteSelecionado) {
		// The account lookup runs before the null check on the argument.
		ContaPagarReceberService contaPagarReceberService = new ContaPagarReceberService();
		List<ContaPagarReceber> contaByCte = contaPagarReceberService.findContaByCte(cteSelecionado);
		// Example: a CT-e with return code "100" and a null list from findContaByCte enables
		// provisioning. Any other code, a null code, or a non-null list disables it.
		if (cteSelecionado != null && cteSelecionado.getCodigoRetorno() != null && cteSelecionado.getCodigoRetorno().equals("100") && contaByCte == null) {
			return true;
		}
		return false;
	}

	protected void atualizatSearchText() {
		// Copies the field text into the shared filter and refreshes so the new text is applied.
		filtro.setSearchText(txtFiltro.getText());
		tvCtes.refresh();
	}

	private Image getImagemCodigoRetorno(Object[] obj) {

		// A null or blank return code shows no icon at all.
		if (obj[10] == null || StringUtils.isBlank(obj[10].toString())) {
			return null;
		}

		String codigoRetorno = obj[10].toString();

		// Checks run in a fixed order (authorised, cancelled, inutilised), and anything else falls
		// through to the purple icon.
		if (CodigoRetornoHelper.isAutorizado(codigoRetorno)) {
			return ICONE_BOLA_VERDE;
		} else if (CodigoRetornoHelper.isCancelado(codigoRetorno)) {
			return ICONE_BOLA_VERMELHA;
		} else if (CodigoRetornoHelper.isInutilizado(codigoRetorno)) {
			return ICONE_BOLA_AMARELA;
		} else {
			return ICONE_BOLA_ROXA;
		}
	}

	private List<Cte> buscarItensSelecao() {
		// An empty selection returns null without any notice. The warning below appears only when
		// rows were selected but none resolved to a Cte.
		if (tvCtes.getSelection().isEmpty()) {
			return null;
		}

		List<Cte> selecao = Lists.newArrayList();

		List<Object[]> listObj = SelectionHelper.getObjects(tvCtes.getSelection());
		for (Object[] obj : listObj) {
			// A row whose id no longer resolves is skipped rather than failing the whole
			// selection.
			Cte cte = viewModel.find(Long.parseLong(obj[0].toString()));
			if (cte == null)
				continue;

			selecao.add(cte);
		}

		if (selecao == null || selecao.isEmpty()) {
			NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Nenhum conhecimento de transporte selecionado");
			return null;
		}

		return selecao;
	}

	/**
	 * Uses the generic single-selection message.
	 */
	private Cte buscarSelecaoUnico() {
		return buscarSelecaoUnico("Selecione apenas um conhecimento!");
	}

	private Cte buscarSelecaoUnico(String mensagem) {
		List<Cte> selecao = buscarItensSelecao();
		if (selecao == null || selecao.isEmpty()) {
			return null;
		}
		// More than one row shows the caller's message and returns null, so each single-row action
		// simply stops.
		if (selecao.size() > 1) {
			NotifierHelper.notifyWarn("Aten\u00e7\u00e3o selecione apenas um CTe!", mensagem);
			return null;
		}
		return selecao.get(0);
	}

	/**
	 * M\u00e9todo que faz a valida\u00e7\u00e3o para ver se o menu de envio para Sieg deve ser
	 * habilitado
	 *
	 * @param cte
	 * @return {@linkplain Boolean}
	 */
	private boolean getStatusEnviarXmlApiSieg(Cte cte) {
		// Enabled only when the Sieg integration parameter is active and the XML-sending check
		// passes.
		if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva() && this.getStatusEnviarXml(cte)) {
			return true;
		}
		return false;
	}

	/**
	 * M\u00e9todo respons\u00e1vel por registrar a quantidade de tentativas de transmiss\u00e3o.
	 *
	 * @param cte
	 */
	public void registrarQtTentativasDeTransmissao(Cte cte) {
		// A null count is taken as 0, so the first attempt stores 1 and a stored 3 becomes 4. The
		// updated Cte is saved at once.
		int qt = 0;
		if (cte.getQtVezesTransmissao() != null) {
			qt = cte.getQtVezesTransmissao();
		}
		cte.setQtVezesTransmissao(qt + 1);
		viewModel.salvar(cte);
	}
}
