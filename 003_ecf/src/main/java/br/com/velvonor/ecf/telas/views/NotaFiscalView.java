/*
 * Builds an Eclipse view that lists electronic invoices for a chosen date range and lets the user
 * act on them through a context menu. The filter widgets write a period, a status keyword and an
 * optional product into fields. Each search method then runs a background Job that reads those
 * fields, and a done listener publishes the rows to the table on the UI thread. A shared
 * generation counter makes sure only the newest search reaches the table. Each table row is an
 * Object[] whose fixed indices feed the column label providers and the viewModel.find lookup that
 * turns a selected row into a NotaFiscal. Selection changes recompute which menu actions are
 * enabled, and the two toolbar actions either reload the list or re-query every invoice status.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.EtiquetaEnderecamentoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowInformacaoCustoNFeCommand;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CustoNFeService;
import br.com.velvonor.ecf.aplicacao.services.VelvonorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaPagarReceberViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.CartaCorrecaoNotaFiscal;
import br.com.velvonor.ecf.aplicacao.viewmodel.nfe.NotaFiscalViewModel;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.CustoNFeDialog;
import br.com.velvonor.ecf.telas.dialogs.ObservacoesAdicionaisItemNFeDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmitirNfeEditorInput;
import br.com.velvonor.ecf.telas.filtros.NotaFiscalFilterOptimized;
import br.com.velvonor.ecf.telas.jobs.ConsultarNotasSchedulingRule;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import com.google.common.collect.Lists;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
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
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

/**
 * The view keeps its search criteria in mutable fields instead of passing them as arguments.
 * setarData and setarStatus must therefore run before a search method, or the search job reads
 * whatever values the fields held before.
 */
public class NotaFiscalView extends ViewPart {

	/**
	 * Part id for this view. It is also passed as an argument to viewModel.consultaNotaFiscal,
	 * consultarTodasNotas and cancelarNotaFiscal.
	 */
	public static final String ID = "br.com.velvonor.ecf.view.visualizarNotaFiscalView";

	/**
	 * Status icons are resolved once, when the class loads. getImagemCodigoRetorno returns VERDE
	 * for authorized return codes, VERMELHA for cancelled, AMARELA for voided and ROXA for any
	 * other non-blank code.
	 */
	public static final Image ICONE_BOLA_VERDE = ImageEnum.ICONE_BOLA_VERDE.getImage();
	public static final Image ICONE_BOLA_VERMELHA = ImageEnum.ICONE_BOLA_VERMELHA.getImage();
	public static final Image ICONE_BOLA_AMARELA = ImageEnum.ICONE_BOLA_AMARELA.getImage();
	public static final Image ICONE_BOLA_ROXA = ImageEnum.ICONE_BOLA_ROXA.getImage();

	/**
	 * The toolkit is built with Display.getCurrent(), which SWT only provides on the UI thread, so
	 * the view has to be constructed there. It is released in dispose.
	 */
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());

	private Logger log = Logger.getLogger(getClass());

	/**
	 * Client-side viewer filter driven by the search box. A new search text plus a viewer refresh
	 * narrows the rows already loaded, without starting a new query.
	 */
	private NotaFiscalFilterOptimized filtro;

	/**
	 * Does the lookups, searches and every invoice operation the menu triggers. A single instance
	 * lives as long as the view and is also called from the background jobs.
	 */
	private NotaFiscalViewModel viewModel = new NotaFiscalViewModel();

	/**
	 * The last list published by a search. It is only replaced on the UI thread, and only by a
	 * search whose generation is still current.
	 */
	private List<NotaFiscal> notas;

	/**
	 * Search generation counter. Each search takes the next value, and its result is shown only if
	 * no later search has taken a value in the meantime.
	 */
	private final AtomicInteger geracaoBusca = new AtomicInteger();

	/**
	 * Status keyword passed to findNotasOptimized. The radios set it to empty, autorizadas,
	 * canceladas, inutilizadas or outros; product searches pass null instead.
	 */
	private String status;

	private Action actionAtualizar;

	private ContaPagarReceberViewModel contaPagarReceberViewModel;

	/**
	 * The date widgets are the source of the period. setarData copies their values into
	 * dataInicial and dataFinal so that jobs running off the UI thread can read them.
	 */
	private DateChooserComboAdapter dtInicial;

	private DateChooserComboAdapter dtFinal;

	/**
	 * Null when the matching widget holds no value. The button, radio and refresh-action handlers
	 * check both dates and show an error notification instead of searching when either is missing.
	 */
	private Date dataInicial;

	private Date dataFinal;

	/**
	 * Product picked in the product dialog. While it is set, the Buscar button searches by this
	 * product instead of by status; the clear button sets it back to null.
	 */
	Produto produto;
	private Text txtFiltro;
	private TableViewer tvVisualizarNota;
	private MenuItem mntmEnviarXml;
	private MenuItem mntmObsAdicional;
	private MenuItem mntmCartaCorrecao;
	private MenuItem mntmTransmitirNota;
	private MenuItem mntmRelatrioCarta;
	private MenuItem mntmExportarCartaXML;
	private MenuItem mntmInutilizarNota;
	private Action actionConsultar;
	private MenuItem mntmProvisionarDuplicatas;
	private MenuItem mntmConsultarStatus;
	private MenuItem mntmVisualizarDanfe;
	private MenuItem mntmImprimirDanfe;
	private MenuItem mntmExportarParaXml;
	private MenuItem mntmDuplicarNfe;
	private MenuItem mntmCancelarNota;
	private MenuItem mntmLancamentoCusto;
	private MenuItem mntmRelatorioLancamentoCusto;
	private MenuItem mntmCartaDeCorreo;
	private Menu menuCartaCorrecao;
	private MenuItem mntmTrocarVendedor;
	private MenuItem mntmImprimirEtiqueta;
	private Text txtBuscaProduto;
	private Button btnBuscaProduto;
	private Button btnSemStatus;
	private Button btnLimaprProduto;
	private TableViewerColumn tvcTipo;
	private MenuItem mntmEnviarCartaCorrecao;
	private MenuItem mntmEnviarXmlApiSieg;
	private MenuItem mntmEnviarXmlApiDominio;
	private MenuItem mntmConsultarEnvioXmlApiDominio;

	/**
	 * The actions are built here rather than in createPartControl because createPartControl adds
	 * them to the form toolbar, and setFocus runs actionAtualizar.
	 */
	public NotaFiscalView() {
		filtro = new NotaFiscalFilterOptimized();
		createActions();
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		Composite container = toolkit.createComposite(parent, SWT.NONE);
		toolkit.paintBordersFor(container);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formVisualizarNotasFiscais = toolkit.createForm(container);
		toolkit.paintBordersFor(formVisualizarNotasFiscais);
		formVisualizarNotasFiscais.setText("Gerenciar notas fiscais eletr\u00f4nicas");
		// The comparison is on description text: when the NF-e environment preference equals the
		// homologation description, the form header shows a warning banner.
		if (PreferenciaHelper.getDescricaoAmbienteNfe().equals(AmbienteEnum.HOMOLOGACAO.getDescricao())) {
			formVisualizarNotasFiscais.setMessage("AMBIENTE DE HOMOLOGA\u00c7\u00c3O - SEM VALOR FISCAL", IMessageProvider.WARNING);
		}

		formVisualizarNotasFiscais.getBody().setLayout(new GridLayout(1, false));
		formVisualizarNotasFiscais.setImage(ImageCache.getImage("nfe/nfeLogo32.png"));

		// Collapsible filter section, opened expanded so the period fields are visible at start.
		Section sctnFiltros = toolkit.createSection(formVisualizarNotasFiscais.getBody(), Section.TITLE_BAR | Section.TWISTIE);
		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		toolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = toolkit.createComposite(sctnFiltros, SWT.NONE);
		toolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Ten columns. The first row is label 1 + search box 5 + product label, product text,
		// search and clear buttons 1 each = 10. The second row is De, start date, até, end date
		// and Buscar 1 each, plus the status group 3 = 8; the two empty labels after the group
		// fill the last 2 cells.
		compositeFiltros.setLayout(new GridLayout(10, false));

		Label lblFiltro = new Label(compositeFiltros, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Buscar");

		txtFiltro = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		// Every key release pushes the text into the filter and refreshes the viewer, so filtering
		// follows each keystroke and never starts a search job.
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				atualizarSearchText();
			}
		});
		txtFiltro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// On an SWT.SEARCH field, the cancel icon clears the text and sends a default
				// selection with detail CANCEL. The filter is updated here so the cleared text
				// shows all loaded rows again.
				if (e.detail == SWT.CANCEL) {
					atualizarSearchText();
				}
			}
		});
		GridData gdTxtFiltro = new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1);
		gdTxtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gdTxtFiltro);
		txtFiltro.setMessage("Filtro...");
		toolkit.adapt(txtFiltro, true, true);

		Label lblProduto = new Label(compositeFiltros, SWT.NONE);
		toolkit.adapt(lblProduto, true, true);
		lblProduto.setText("Produto");

		txtBuscaProduto = new Text(compositeFiltros, SWT.BORDER);
		// Display-only field. It is filled solely from the product dialog's result and emptied by
		// the clear button.
		txtBuscaProduto.setEnabled(false);
		txtBuscaProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(txtBuscaProduto, true, true);

		btnBuscaProduto = new Button(compositeFiltros, SWT.NONE);
		btnBuscaProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produto = DialogHelper.openProdutoSelectionDialog(true);
				// A null dialog result leaves the previous product, the text and the table
				// untouched.
				if (produto != null) {
					txtBuscaProduto.setText(produto.getDescricao());
					// The dates are captured before they are checked. The status is cleared
					// because a product search never combines with a status keyword.
					setarData();
					setarStatus("");
					if ((dataInicial == null) || (dataFinal == null)) {
						NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
						return;
					}
					// The table is emptied before the job is scheduled, so old rows are not shown
					// while the product query runs.
					tvVisualizarNota.setInput(null);
					buscarPorProduto(produto.getId());
				}
			}
		});
		btnBuscaProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnBuscaProduto, true, true);

		btnLimaprProduto = new Button(compositeFiltros, SWT.NONE);
		btnLimaprProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The clearing search runs with a null product id, using the dates setarData last
				// stored; buscarPorProduto also passes a null status. produto is reset only
				// afterwards.
				txtBuscaProduto.setText("");
				buscarPorProduto(null);
				produto = null;
			}
		});
		toolkit.adapt(btnLimaprProduto, true, true);
		btnLimaprProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnLimaprProduto, true, true);

		Label lblDe = new Label(compositeFiltros, SWT.NONE);
		lblDe.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblDe, true, true);
		lblDe.setText("De");

		dtInicial = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, true);
		GridData gdDtInicial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtInicial.widthHint = 90;
		dtInicial.setLayoutData(gdDtInicial);
		dtInicial.setToolTipText("Data in\u00edcial do per\u00edodo a ser filtrado");
		toolkit.adapt(dtInicial);
		toolkit.paintBordersFor(dtInicial);

		Label lblAt = new Label(compositeFiltros, SWT.NONE);
		toolkit.adapt(lblAt, true, true);
		lblAt.setText("at\u00e9");

		dtFinal = new DateChooserComboAdapter(compositeFiltros, SWT.BORDER, false);
		GridData gdDtFinal = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdDtFinal.widthHint = 90;
		dtFinal.setLayoutData(gdDtFinal);
		dtFinal.setToolTipText("Data final do per\u00edodo a ser filtrado");
		toolkit.adapt(dtFinal);
		toolkit.paintBordersFor(dtFinal);

		Button btnBuscar = new Button(compositeFiltros, SWT.NONE);
		btnBuscar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Buscar picks the query by produto. With no product it runs the period/status
				// search; the status was just cleared, so every status is included. Otherwise it
				// runs the product search. Both branches need both dates.
				setarData();
				setarStatus("");

				if ((dataInicial != null) && (dataFinal != null)) {

					if (produto == null)
						buscarPorPeriodoStatus();
					else
						buscarPorProduto(produto.getId());
					return;
				}

				// Reached only when either date is missing; no search is started.
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		});
		toolkit.adapt(btnBuscar, true, true);
		btnBuscar.setText("Buscar");
		btnBuscar.setToolTipText("Busca pelas notas salvas no per\u00edodo informado ao lado");
		btnBuscar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Group group = new Group(compositeFiltros, SWT.NONE);
		group.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		group.setText("Status");
		toolkit.adapt(group);
		toolkit.paintBordersFor(group);
		// Five columns, so the five status radios sit on one line.
		group.setLayout(new GridLayout(5, false));

		Button btnTodos = new Button(group, SWT.RADIO);
		btnTodos.setSelection(true);
		// Every status radio follows the same steps: capture the dates, set its keyword, empty the
		// table and search. SWT also sends this event to the radio being deselected, so one click
		// can start more than one search; the generation counter keeps only the last result on
		// screen.
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("");
				if ((dataInicial != null) && (dataFinal != null)) {
					tvVisualizarNota.setInput(null);
					buscarPorPeriodoStatus();
					return;
				}
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		});
		btnTodos.setText("Todos");
		btnTodos.setToolTipText("Buscar por todas as notas fiscais independente do status");
		toolkit.adapt(btnTodos, true, true);

		Button btnAutorizadas = new Button(group, SWT.RADIO);
		btnAutorizadas.setImage(ImageEnum.ICONE_BOLA_VERDE.getImage());
		btnAutorizadas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("autorizadas");
				if ((dataInicial != null) && (dataFinal != null)) {
					tvVisualizarNota.setInput(null);
					buscarPorPeriodoStatus();
					return;
				}
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		});
		btnAutorizadas.setText("Autorizadas");
		btnAutorizadas.setToolTipText("Buscar por todas as notas fiscais que estejam autorizado o uso");
		toolkit.adapt(btnAutorizadas, true, true);

		Button btnCanceladas = new Button(group, SWT.RADIO);
		btnCanceladas.setImage(ImageEnum.ICONE_BOLA_VERMELHA.getImage());
		btnCanceladas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				// Same flow, with the keyword canceladas stored before searching.
				setarStatus("canceladas");
				if ((dataInicial != null) && (dataFinal != null)) {
					tvVisualizarNota.setInput(null);
					buscarPorPeriodoStatus();
					return;
				}
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		});

		btnCanceladas.setText("Canceladas");
		btnCanceladas.setToolTipText("Buscar por todas as notas fiscais que foram canceladas");
		toolkit.adapt(btnCanceladas, true, true);

		Button btnInutilizadas = new Button(group, SWT.RADIO);
		btnInutilizadas.setImage(ImageEnum.ICONE_BOLA_AMARELA.getImage());
		btnInutilizadas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				// Same flow, with the keyword inutilizadas stored before searching.
				setarStatus("inutilizadas");
				if ((dataInicial != null) && (dataFinal != null)) {
					tvVisualizarNota.setInput(null);
					buscarPorPeriodoStatus();
					return;
				}
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		});
		btnInutilizadas.setText("Inutilizadas");
		btnInutilizadas.setToolTipText("Buscar por todas as notas fiscais que foram inutilizadas");
		toolkit.adapt(btnInutilizadas, true, true);

		// Kept in a field because atualizarStatusPainelInformativo selects it programmatically
		// from outside the view.
		btnSemStatus = new Button(group, SWT.RADIO);
		btnSemStatus.setImage(ImageEnum.ICONE_BOLA_ROXA.getImage());
		btnSemStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setarData();
				setarStatus("outros");
				if ((dataInicial != null) && (dataFinal != null)) {
					tvVisualizarNota.setInput(null);
					buscarPorPeriodoStatus();
					return;
				}
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		});

		btnSemStatus.setText("Outros");
		btnSemStatus.setToolTipText(
				"Buscar por todas as notas fiscais que n\u00e3o est\u00e3o com status v\u00e1lido (diferentes de autorizada, cancelada ou inutilizada)");
		toolkit.adapt(btnSemStatus, true, true);
		new Label(compositeFiltros, SWT.NONE);
		new Label(compositeFiltros, SWT.NONE);
		// SWT.MULTI allows several selected rows. Actions that handle a single invoice reject
		// multi-selection with a warning, while XML export, e-mail and the cost report loop over
		// every selected row.
		tvVisualizarNota = new TableViewer(formVisualizarNotasFiscais.getBody(), SWT.FULL_SELECTION | SWT.MULTI | SWT.BORDER);
		tvVisualizarNota.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {

				// The row returned by SelectionHelper.getObject drives the enabled state of the
				// menu items. When it is null, the items keep the states they had before.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());

				if (obj == null)
					return;

				// viewModel.find resolves a row to a NotaFiscal from row indices 0, 1, 3 and 4.
				// Every handler below repeats this four-index lookup, so a change to the row
				// layout must be mirrored in all of them.
				NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				mntmTransmitirNota.setEnabled(getStatusTrasmissao(nfe));
				mntmCancelarNota.setEnabled(getStatusCancelamento(nfe));
				mntmInutilizarNota.setEnabled(getStatusInutilizacao(nfe));
				mntmEnviarXml.setEnabled(getStatusEnviarXml(nfe));
				mntmCartaCorrecao.setEnabled(getStatusNotaCorrecao(nfe));
				mntmRelatrioCarta.setEnabled(getCartaCorrecao(nfe));
				mntmExportarCartaXML.setEnabled(getCartaCorrecao(nfe));
				mntmEnviarCartaCorrecao.setEnabled(getCartaCorrecao(nfe));
				// Duplicate and status query depend only on the system lock, not on anything about
				// the selected invoice.
				mntmDuplicarNfe.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
				mntmConsultarStatus.setEnabled(!BloqueioSistemaHelper.isSistemaBloquado());
				mntmProvisionarDuplicatas.setEnabled(isProvisionarDuplicata(nfe));
				mntmImprimirEtiqueta.setEnabled(getStatusEtiqueta(nfe));

				// This item exists only if its integration was active when the menu was built, so
				// it is null- and dispose-checked before use.
				if (mntmEnviarXmlApiSieg != null && !mntmEnviarXmlApiSieg.isDisposed()) {
					mntmEnviarXmlApiSieg.setEnabled(getStatusEnviarXmlApiSieg(nfe));
				}

			}
		});
		tvVisualizarNota.addDoubleClickListener(new IDoubleClickListener() {
			@Override
			public void doubleClick(DoubleClickEvent event) {
				// A double click opens the NF-e emission editor on the invoice resolved from the
				// selected row.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				VelvonorEditor.abrirEditor(new EmitirNfeEditorInput(nfe), "br.com.velvonor.nfe.emitirNfeEditor");
			}
		});
		// The filter is added before any input is set, so every row produced by setInput goes
		// through it; atualizarSearchText later refreshes to apply new text.
		tvVisualizarNota.addFilter(filtro);
		// The shared ArrayContentProvider takes the List set by the search jobs; each element
		// becomes one row array.
		tvVisualizarNota.setContentProvider(ArrayContentProvider.getInstance());

		Table table = tvVisualizarNota.getTable();
		table.setToolTipText("D\u00ea um duplo clique para editar.");
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		table.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		toolkit.paintBordersFor(table);
		// Turns on the getToolTipText overrides of the column label providers below; without this
		// call they are never shown.
		ColumnViewerToolTipSupport.enableFor(tvVisualizarNota);

		// Row arrays use fixed indices: 0 series, 1 number, 4 entry/exit flag, 5 client, 6
		// emission timestamp text, 7 total, 8 and 9 batch parts, 10 and 11 return code and
		// description, 12 and 13 cancellation and voiding reasons, 14 accounting flag, 15
		// CPF/CNPJ, 16 item total and 17 discount total.
		TableViewerColumn tvcSerie = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		// A TableViewerColumnSorter supplies the value compared when its header is clicked. A null
		// cell compares as the empty string, so every row has a comparable value.
		new TableViewerColumnSorter(tvcSerie) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}
		};
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[0] != null) {
					return obj[0].toString();
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				// Series and number cells share the same default tooltip text, whatever the row
				// holds.
				return VelvonorService.getDefaultToolTipText();
			}
		});

		TableColumn tbcSerie = tvcSerie.getColumn();
		tbcSerie.setWidth(40);
		tbcSerie.setText("S\u00e9rie");

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null) {
					return obj[1].toString();
				}
				return "";
			}
		};
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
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

		TableColumn tbcCdigo = tvcCodigo.getColumn();
		tbcCdigo.setWidth(70);
		tbcCdigo.setText("N\u00famero");

		TableViewerColumn tvcFaturamento = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		new TableViewerColumnSorter(tvcFaturamento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// The sorter orders by the raw flag text, while the label shows the words Entrada
				// or Saída.
				if (obj[4] != null) {
					return obj[4].toString();
				}
				return "";
			}
		};
		tvcFaturamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					// Only the text "0" shows Entrada; any other non-null value, "1" for example,
					// shows Saída.
					return (obj[4].toString().equals("0")) ? "Entrada" : "Sa\u00edda";
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[4] != null) {
					return (obj[4].toString().equals("0")) ? "Nota Fiscal de Entrada" : "Nota Fiscal de Sa\u00edda";
				}
				return "";
			}
		});
		TableColumn tblclmnFaturamento = tvcFaturamento.getColumn();
		tblclmnFaturamento.setWidth(100);
		tblclmnFaturamento.setText("Faturamento");

		TableViewerColumn tvcCliente = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		new TableViewerColumnSorter(tvcCliente) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}
		};
		tvcCliente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					return obj[5].toString();
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[5] != null) {
					// The tooltip appends the CPF/CNPJ from index 15, formatted by
					// FormatterHelper, after the client name.
					return obj[5].toString() + " - " + FormatterHelper.formatarCpfCnpj(obj[15].toString());
				}
				return "";
			}
		});
		TableColumn tbcCliente = tvcCliente.getColumn();
		tbcCliente.setWidth(154);
		tbcCliente.setText("Cliente");

		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// The sorter compares the raw text. With the fixed-width yyyy-MM-dd HH:mm:ss.SSS
				// layout, string order matches time order.
				if (obj[6] != null) {
					return obj[6].toString();
				}
				return "";
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null) {
					try {
						// The timestamp arrives as text in yyyy-MM-dd HH:mm:ss.SSS form. It is
						// parsed and then reformatted in the default locale's date-time style;
						// text in any other form is logged and shows as an empty cell.
						return DateFormat.getDateTimeInstance()
								.format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[6].toString()));
					} catch (ParseException e) {
						log.error("Erro ao tentar converter a data de emiss\u00e3o. " + e);
					}
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				try {
					Object[] obj = (Object[]) element;
					if (obj[6] != null) {
						return DateFormat.getDateTimeInstance().format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(obj[6].toString()));
					}
					return "";
				} catch (ParseException e) {
					log.error("Erro ao tentar converter a data de emiss\u00e3o. " + e);
				}
				return "";
			}
		});
		TableColumn tbcDataDeEmisso = tvcDataEmissao.getColumn();
		tbcDataDeEmisso.setWidth(120);
		tbcDataDeEmisso.setText("Data de emiss\u00e3o");

		TableViewerColumn tvcValorNotaFiscal = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		new TableViewerColumnSorter(tvcValorNotaFiscal) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[7] != null) {
					// Sorting parses the total as a double, so 100.5 sorts after 20. When there is
					// no value the sorter gets a Double 0.
					return Double.parseDouble(obj[7].toString());
				}
				return 0d;
			}
		};
		tvcValorNotaFiscal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[7] != null) {
					// Formats the total as currency using the locale held in
					// FormatterHelper.BRAZIL.
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]);
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				// When a discount total is present, the tooltip adds the item total and the
				// discount total after the invoice total; otherwise it shows the invoice total
				// alone.
				if (obj[17] != null) {
					return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]) + " (Total dos Itens: "
							+ NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[16]) + ". Total de Descontos: "
							+ NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[17]) + ")";
				}
				return NumberFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(obj[7]);
			}
		});
		TableColumn tblclmnValorNotaFiscal = tvcValorNotaFiscal.getColumn();
		tblclmnValorNotaFiscal.setWidth(124);
		tblclmnValorNotaFiscal.setText("Valor da nota fiscal");

		TableViewerColumn tvcLoteNotaFiscal = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		tvcLoteNotaFiscal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Both batch parts must be present. A row holding only one of them shows an empty
				// cell and tooltip.
				if ((obj[8] != null) && (obj[9] != null)) {
					return obj[8].toString() + " - " + obj[9].toString();
				}
				return "";
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[8] != null) && (obj[9] != null)) {
					return obj[8].toString() + " - " + obj[9].toString();
				}
				return "";
			}
		});
		TableColumn tblclmnLote = tvcLoteNotaFiscal.getColumn();
		tblclmnLote.setWidth(200);
		tblclmnLote.setText("Lote");

		TableViewerColumn tvcCodigoRetorno = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoRetorno) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[10] != null) {
					return obj[10].toString();
				}
				return "";
			}
		};
		tvcCodigoRetorno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// The text needs both code and description, but the icon needs only the code, so a
				// row can show an icon next to empty text.
				if ((obj[10] != null) && (obj[11] != null)) {
					return obj[10].toString() + " - " + obj[11].toString();
				}
				return "";
			}

			@Override
			public Image getImage(Object element) {
				Object[] obj = (Object[]) element;
				// A null code passes null, which getImagemCodigoRetorno turns into no icon.
				return getImagemCodigoRetorno(obj[10] != null ? obj[10].toString() : null);
			}

			@Override
			public String getToolTipText(Object element) {
				Object[] obj = (Object[]) element;
				if ((obj[10] != null) && (obj[11] != null)) {
					// The cancellation and voiding reasons are appended only when present, each in
					// its own parenthesis.
					return obj[10].toString() + " - " + obj[11].toString()
							+ ((obj[12] != null) ? ". (Motivo do cancelamento: " + obj[12].toString() + ")" : "")
							+ ((obj[13] != null) ? ". (Motivo da inutiliza\u00e7\u00e3o: " + obj[13].toString() + ")" : "");
				}
				return "";
			}
		});
		TableColumn tbcCodigoRetorno = tvcCodigoRetorno.getColumn();
		tbcCodigoRetorno.setWidth(210);
		tbcCodigoRetorno.setText("Status");

		// Created here and used by the provisioning handler to read the status of the accounts
		// tied to an invoice.
		contaPagarReceberViewModel = new ContaPagarReceberViewModel();

		tvcTipo = new TableViewerColumn(tvVisualizarNota, SWT.NONE);
		TableColumn tblclmnTipo = tvcTipo.getColumn();
		new TableViewerColumnSorter(tvcTipo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[7] != null) {
					return obj[7].toString();
				}
				return "";
			}
		};
		tvcTipo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Only the exact string "true" at index 14 shows Contábil; null or any other value
				// shows Normal.
				if (obj[14] != null && obj[14].toString().equals("true")) {
					return "Cont\u00e1bil";
				}
				return "Normal";
			}

			@Override
			public String getToolTipText(Object element) {

				Object[] obj = (Object[]) element;
				if (obj[14] != null && obj[14].toString().equals("true")) {
					return "Cont\u00e1bil";
				}
				return "Normal";
			}
		});
		tblclmnTipo.setWidth(100);
		tblclmnTipo.setText("Tipo");

		// One context menu serves the whole table. Each handler reads the current selection at the
		// moment it is clicked.
		Menu menu = new Menu(table);
		table.setMenu(menu);

		mntmDuplicarNfe = new MenuItem(menu, SWT.NONE);
		mntmDuplicarNfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Duplication needs exactly one selected row. The editor opens on whatever
				// viewModel.duplicarNota returns for the resolved invoice.
				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());

				if (objects == null) {
					return;
				}

				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e para duplicar!");
					return;
				}

				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				EmitirNfeEditorInput input = new EmitirNfeEditorInput(viewModel.duplicarNota(nfe));
				VelvonorEditor.abrirEditor(input, "br.com.velvonor.nfe.emitirNfeEditor");
			}
		});
		mntmDuplicarNfe.setText("Duplicar NF-e (Nova)");
		mntmDuplicarNfe.setImage(ResourceManager.getPluginImage("funcoes/duplicar16.png"));

		mntmConsultarStatus = new MenuItem(menu, SWT.NONE);
		mntmConsultarStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Queries the status of one invoice. An empty selection or an invoice that cannot
				// be resolved returns without a message.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null) {
					return;
				}

				NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (nota == null)
					return;

				viewModel.consultaNotaFiscal(nota, ID, true);
			}
		});
		mntmConsultarStatus.setImage(ResourceManager.getPluginImage("funcoes/globo16.png"));
		mntmConsultarStatus.setText("Consultar Status");

		mntmExportarParaXml = new MenuItem(menu, SWT.NONE);
		mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// All selected rows are resolved and exported together in one call. An empty list
				// stops before the export.
				List<NotaFiscal> notasFiscais = new ArrayList<NotaFiscal>();

				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());

				if (objects == null) {
					return;
				}

				for (Object[] obj : objects) {
					NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
					notasFiscais.add(nota);
				}

				if (notasFiscais.isEmpty()) {
					return;
				}

				viewModel.exportarNotaParaArquivoXML(notasFiscais);
			}
		});
		mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
		mntmExportarParaXml.setText("Exportar para XML");

		mntmEnviarXml = new MenuItem(menu, SWT.NONE);
		mntmEnviarXml.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));
		mntmEnviarXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<NotaFiscal> notasFiscais = new ArrayList<NotaFiscal>();
				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
				if (objects == null)
					return;

				for (Object[] obj : objects) {
					NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
					notasFiscais.add(nota);
				}

				// The e-mail list and the destination address come from the first selected invoice
				// and are used for the whole batch. A null or empty list cancels the send.
				List<String> listaEmails = viewModel.getListaEmail(notasFiscais.get(0));
				if (listaEmails == null || listaEmails.isEmpty())
					return;

				viewModel.enviarEmailComXMLNotas(notasFiscais, listaEmails,
						viewModel.getEmailDestinatario(notasFiscais.get(0).getDestinatario()));
			}
		});
		mntmEnviarXml.setText("Enviar DANFE/XML");

		// The optional integration items are created only when the company's accounting
		// integration parameters enable them at the moment the menu is built. The parameters are
		// read again for each of the three items.
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {

			mntmEnviarXmlApiSieg = new MenuItem(menu, SWT.NONE);
			mntmEnviarXmlApiSieg.setImage(ResourceManager.getPluginImage("integracao/apiSieg16.png"));
			mntmEnviarXmlApiSieg.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
					if (objects == null)
						return;

					if (objects.size() > 1) {
						NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e!");
						return;
					}

					Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
					NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
					viewModel.enviarXmlApiSieg(nfe, true);
				}
			});
			mntmEnviarXmlApiSieg.setText("Enviar XML para Sieg");
		}

		// The same flag controls both the send item and the query item that follows.
		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfe()) {

			mntmEnviarXmlApiDominio = new MenuItem(menu, SWT.NONE);
			mntmEnviarXmlApiDominio.setImage(ResourceManager.getPluginImage("integracao/apiDominio16.png"));
			mntmEnviarXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
					if (objects == null)
						return;

					if (objects.size() > 1) {
						NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e!");
						return;
					}

					Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
					NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
					viewModel.enviarXmlApiDominio(nfe, true);
				}
			});
			mntmEnviarXmlApiDominio.setText("Enviar XML para Dominio");
		}

		if (EmpresaHelper.getParametroIntegracaoContabilidade() != null
				&& EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfe()) {

			mntmConsultarEnvioXmlApiDominio = new MenuItem(menu, SWT.NONE);
			mntmConsultarEnvioXmlApiDominio
					.setImage(ResourceManager.getPluginImage("integracao/apiDominioSearch16.png"));
			mntmConsultarEnvioXmlApiDominio.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
					if (objects == null)
						return;

					if (objects.size() > 1) {
						NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e!");
						return;
					}

					Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
					NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
					// The query needs the send id stored on the invoice. Without it, or without an
					// invoice, nothing happens.
					if (nfe == null || nfe.getIdEnvioApiDominio() == null)
						return;

					viewModel.consultarEnvioApiDominio(nfe.getIdEnvioApiDominio());
				}
			});
			mntmConsultarEnvioXmlApiDominio.setText("Consultar envio XML para API Dominio");
		}

		mntmObsAdicional = new MenuItem(menu, SWT.NONE);
		mntmObsAdicional.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		mntmObsAdicional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
				if (objects == null)
					return;

				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e para ver as observa\u00e7\u00f5es!");
					return;
				}

				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());

				// With more than one item, the user picks one from a list dialog; otherwise the
				// observation dialog opens directly on the first item.
				List<ItemNotaFiscal> itens = nfe.getItensNotaFiscal();

				if (itens.size() > 1) {
					ElementListSelectionDialog elsd = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
						@Override
						public String getText(Object element) {
							return ((ItemNotaFiscal) element).getDescricaoProduto();
						}
					});
					elsd.setElements(itens.toArray());
					elsd.setTitle("Produtos");
					elsd.setMessage("Selecione ou filtre um usu\u00e1rio (utilize caracteres coringas, como *)");

					if (elsd.open() == Window.OK) {
						// Only the first element chosen in the list is edited. Success is reported
						// only when the observation dialog closes with OK.
						ObservacoesAdicionaisItemNFeDialog dialog = new ObservacoesAdicionaisItemNFeDialog((ItemNotaFiscal) elsd.getFirstResult());
						if (dialog.open() == Window.OK) {
							MessageHelper.openInformation("Observa\u00e7\u00e3o gravada com sucesso!");
						}
					}

				} else {
					ObservacoesAdicionaisItemNFeDialog dialog = new ObservacoesAdicionaisItemNFeDialog(itens.get(0));
					if (dialog.open() == Window.OK) {
						MessageHelper.openInformation("Observa\u00e7\u00e3o gravada com sucesso!");
					}
				}

			}
		});
		mntmObsAdicional.setText("Observa\u00e7\u00f5es Adicionais");

		new MenuItem(menu, SWT.SEPARATOR);

		mntmTransmitirNota = new MenuItem(menu, SWT.NONE);
		mntmTransmitirNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;

				// The attempt counter is incremented and saved before transmission is requested,
				// so every click is counted whatever the outcome.
				registrarQtTentativasDeTransmissao(notaSelecionada);
				viewModel.transmitirNfe(notaSelecionada);
			}
		});
		mntmTransmitirNota.setImage(ResourceManager.getPluginImage("funcoes/up-gnome16.png"));
		mntmTransmitirNota.setText("Transmitir NFE");

		mntmVisualizarDanfe = new MenuItem(menu, SWT.NONE);
		mntmVisualizarDanfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;

				// Viewing and printing are static view-model calls on the resolved invoice and do
				// not refresh the list.
				NotaFiscalViewModel.visualizarDANFE(notaSelecionada);
			}
		});
		mntmVisualizarDanfe.setImage(ResourceManager.getPluginImage("nfe/nfe16.png"));
		mntmVisualizarDanfe.setText("Visualizar DANFE");

		mntmImprimirDanfe = new MenuItem(menu, SWT.NONE);
		mntmImprimirDanfe.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;
				NotaFiscalViewModel.imprimirDANFE(notaSelecionada);
			}
		});
		mntmImprimirDanfe.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));
		mntmImprimirDanfe.setText("Imprimir DANFE");

		new MenuItem(menu, SWT.SEPARATOR);

		mntmCartaDeCorreo = new MenuItem(menu, SWT.CASCADE);
		mntmCartaDeCorreo.setImage(ResourceManager.getPluginImage("cartaCorrecao/cartaCorrecao16.png"));
		mntmCartaDeCorreo.setText("Carta de corre\u00e7\u00e3o");

		// Cascading submenu that groups the correction-letter actions. Its items are enabled by
		// getStatusNotaCorrecao and getCartaCorrecao.
		menuCartaCorrecao = new Menu(mntmCartaDeCorreo);
		mntmCartaDeCorreo.setMenu(menuCartaCorrecao);

		mntmCartaCorrecao = new MenuItem(menuCartaCorrecao, SWT.NONE);
		mntmCartaCorrecao.setImage(ResourceManager.getPluginImage("cartaCorrecao/cartaCorrecao16.png"));
		mntmCartaCorrecao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;
				viewModel.emitirCartaCorrecao(notaSelecionada);
			}
		});
		mntmCartaCorrecao.setText("Carta de corre\u00e7\u00e3o");

		mntmRelatrioCarta = new MenuItem(menuCartaCorrecao, SWT.NONE);
		mntmRelatrioCarta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;
				// Builds the correction-letter report for the resolved invoice through
				// CartaCorrecaoNotaFiscal.
				CartaCorrecaoNotaFiscal.gerarRelatorioCartaCorrecao(notaSelecionada);
			}
		});

		mntmRelatrioCarta.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		mntmRelatrioCarta.setText("Visualizar carta de corre\u00e7\u00e3o");

		mntmExportarCartaXML = new MenuItem(menuCartaCorrecao, SWT.NONE);

		mntmExportarCartaXML.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;
				// Exports the invoice's correction letter to an XML file through
				// CartaCorrecaoNotaFiscal.
				CartaCorrecaoNotaFiscal.exportarCartaParaArquivoXML(notaSelecionada);
			}
		});

		mntmEnviarCartaCorrecao = new MenuItem(menuCartaCorrecao, SWT.NONE);
		mntmEnviarCartaCorrecao.setImage(ResourceManager.getPluginImage("funcoes/enviar_email16.png"));
		mntmEnviarCartaCorrecao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal notaSelecionada = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (notaSelecionada == null)
					return;
				// Sends the correction letter of the resolved invoice by e-mail through the view
				// model.
				viewModel.enviarCartaCorrecaoEmail(notaSelecionada);
			}
		});
		mntmEnviarCartaCorrecao.setText("Enviar carta de corre\u00e7\u00e3o por e-mail");
		mntmExportarCartaXML.setText("Exportar para XML");
		mntmExportarCartaXML.setImage(ResourceManager.getPluginImage("nfe/xml.png"));

		mntmInutilizarNota = new MenuItem(menu, SWT.NONE);
		mntmInutilizarNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
				if (objects == null)
					return;

				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e para inutiliza\u00e7\u00e3o!");
					return;
				}

				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				NotaFiscal nfe = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				// After voiding, refreshTableViewer runs the refresh action, so the row comes back
				// with its new status once the search finishes.
				viewModel.inutilizarNotaFiscal(nfe);
				refreshTableViewer();
			}
		});
		mntmInutilizarNota.setImage(ResourceManager.getPluginImage("nfc/notaWarn16.png"));
		mntmInutilizarNota.setText("Inutilizar esta nota");

		mntmCancelarNota = new MenuItem(menu, SWT.NONE);
		mntmCancelarNota.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());
				if (objects == null)
					return;

				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e para cancelar!");
					return;
				}

				// When the logged-in company requires a password to cancel sales, the password
				// dialog must close with OK before cancellation goes ahead.
				if (PreferenciaHelper.getPreferenciaEmpresaLogada().isSolicitarSenhaCancelarVendas()) {
					SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CANCELAR_VENDA);
					if (ssd.open() != Dialog.OK) {
						return;
					}
				}

				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				NotaFiscal nf = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				// The view id is passed along with the invoice, and the list is reloaded right
				// afterwards.
				viewModel.cancelarNotaFiscal(nf, ID);
				refreshTableViewer();
			}
		});
		mntmCancelarNota.setImage(ResourceManager.getPluginImage("funcoes/cancelar16.png"));
		mntmCancelarNota.setText("Cancelar esta nota");

		new MenuItem(menu, SWT.SEPARATOR);

		mntmProvisionarDuplicatas = new MenuItem(menu, SWT.NONE);
		mntmProvisionarDuplicatas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				// An accounts status of Provisionada blocks a second provisioning. Otherwise the
				// user confirms, the invoice is set on the view model and provisioned, and the
				// list is searched again with the current dates and the status keyword already
				// stored.
				if (contaPagarReceberViewModel.getStatusContasByNota(nota).equals("Provisionada")) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Duplicatas dessa nota j\u00e1 foram provisionadas!");
				} else if (MessageHelper.openConfirm("Deseja provisionar as duplicatas?")) {
					viewModel.setNotaFiscal(nota);
					viewModel.provisionarDuplicata();
					setarData();
					buscarPorPeriodoStatus();
				}
			}
		});
		mntmProvisionarDuplicatas.setImage(
				ResourceManager.getPluginImage("contaPagarReceber/provisaoContaPagReceber16.png"));
		mntmProvisionarDuplicatas.setText("Provisionar Duplicatas");

		mntmLancamentoCusto = new MenuItem(menu, SWT.NONE);
		mntmLancamentoCusto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());

				if (objects == null)
					return;

				if (objects.size() > 1) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Selecione apenas uma NF-e para lan\u00e7ar o custo!");
					return;
				}

				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				NotaFiscal nf = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				// The cost dialog opens for the single selected invoice. Nothing is refreshed when
				// it closes.
				CustoNFeDialog custoDialog = new CustoNFeDialog(nf);
				custoDialog.open();
				return;
			}
		});
		mntmLancamentoCusto.setImage(ResourceManager.getPluginImage("caixa/cashSangria16.png"));
		mntmLancamentoCusto.setText("Outros custos");

		mntmRelatorioLancamentoCusto = new MenuItem(menu, SWT.NONE);
		mntmRelatorioLancamentoCusto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final List<NotaFiscal> nfs = new ArrayList<NotaFiscal>();

				List<Object[]> objects = SelectionHelper.getObjects(tvVisualizarNota.getSelection());

				if (objects == null) {
					return;
				}

				for (Object[] obj : objects) {
					NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
					nfs.add(nota);
				}

				boolean existeCustoLancado = false;

				CustoNFeService custoNFeService = new CustoNFeService();

				for (NotaFiscal notaFiscal : nfs) {
					existeCustoLancado = custoNFeService.findByNota(notaFiscal.getNotaFiscalId()) != null;
				}

				if (!existeCustoLancado) {
					NotifierHelper.notifyWarn("Aten\u00e7\u00e3o!", "Sem dados de custo para emitir o relat\u00f3rio");
					return;
				}

				// The report command is queued with asyncExec, so it runs on the UI thread after
				// this menu handler returns, using the collected invoices.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						ShowInformacaoCustoNFeCommand command = new ShowInformacaoCustoNFeCommand(nfs);
						try {
							command.execute(null);
						} catch (ExecutionException e) {
							log.error("Erro ao tentar gerar etiqueta de endere\u00e7amento. " + e);
						}
					}
				});
			}
		});
		mntmRelatorioLancamentoCusto.setImage(ResourceManager.getPluginImage("pedido/pedido16.png"));
		mntmRelatorioLancamentoCusto.setText("Relat\u00f3rio custo NF-e");

		mntmTrocarVendedor = new MenuItem(menu, SWT.NONE);
		mntmTrocarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				if (nota != null) {
					// Changing the salesperson is allowed only for invoices whose return code
					// counts as authorized; otherwise an error notification explains why.
					if (CodigoRetornoHelper.isAutorizado(nota.getCodigoRetorno())) {
						trocarVendedor(nota);
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "A nota tem que estar autorizada!");
					}
				}
			}
		});
		mntmTrocarVendedor.setText("Trocar vendedor");
		mntmTrocarVendedor
				.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png"));

		mntmImprimirEtiqueta = new MenuItem(menu, SWT.NONE);
		mntmImprimirEtiqueta.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				Object[] obj = (Object[]) SelectionHelper.getObject(tvVisualizarNota.getSelection());
				if (obj == null)
					return;
				NotaFiscal nota = viewModel.find(obj[0].toString(), obj[1].toString(), obj[3].toString(), obj[4].toString());
				// The label command gets the resolved invoice. An ExecutionException is logged and
				// not shown to the user.
				EtiquetaEnderecamentoCommand command = new EtiquetaEnderecamentoCommand(nota);

				try {
					command.execute(null);
				} catch (ExecutionException e1) {
					log.error("Erro ao tentar gerar etiqueta de endere\u00e7amento. " + e1);
				}

			}
		});
		mntmImprimirEtiqueta.setText("Imprimir Etiqueta de endere\u00e7amento");
		mntmImprimirEtiqueta
				.setImage(ResourceManager.getPluginImage("impressora/impressora16.png"));

		Label lblAmbiente = new Label(formVisualizarNotasFiscais.getBody(), SWT.NONE);
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblAmbiente, true, true);
		// The footer repeats the NF-e environment description read from the preferences.
		lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getDescricaoAmbienteNfe());

		formVisualizarNotasFiscais.getToolBarManager().add(actionAtualizar);
		formVisualizarNotasFiscais.getToolBarManager().add(actionConsultar);
		// update(true) forces the toolbar to rebuild, so the two actions added after form creation
		// appear.
		formVisualizarNotasFiscais.getToolBarManager().update(true);

		// Dates are captured from the date widgets first, because the status refresh job reads
		// dataInicial and dataFinal. That job also starts a list search after it has queried the
		// statuses.
		setarData();
		atualizarTodosStatusNFe();

	}

	@Override
	public void dispose() {
		// The form toolkit is disposed before the part itself.
		toolkit.dispose();
		super.dispose();
	}

	private void createActions() {
		actionAtualizar = new Action("Atualizar lista") {
			@Override
			public void run() {
				// Refresh clears the status keyword, so it lists every status for the period no
				// matter which radio is checked.
				setarData();
				setarStatus("");
				if ((dataInicial != null) && (dataFinal != null)) {
					buscarPorPeriodoStatus();
					return;
				}
				NotifierHelper.notifyErro("Ocorreu um erro", "Informe o per\u00edodo para que seja feita a busca!");
			}
		};
		actionAtualizar.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());

		actionConsultar = new Action("Atualizar todos os status das notas") {
			@Override
			public void run() {
				// Runs the full status re-query, which ends with a new list search.
				atualizarTodosStatusNFe();
			}
		};
		actionConsultar.setDescription("Atualizar todos os status das notas");
		actionConsultar.setImageDescriptor(
				ResourceManager.getPluginImageDescriptor("funcoes/connect_find.png"));

	}

	@Override
	public void setFocus() {
		// Each time the view gains focus, the refresh action runs and starts a new search over the
		// period currently in the date widgets.
		actionAtualizar.run();
	}

	private void setarData() {
		// The widget values are copied into fields because the search jobs read them from a worker
		// thread.
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	private void setarStatus(String status) {
		this.status = status;
	}

	/**
	 * Starts a user-visible Job that queries by the stored period and status, then publishes the
	 * rows on the UI thread. Example: one click takes generation 5 and a second click takes 6; if
	 * job 5 finishes last, its runnable sees 5 != 6 and drops its list, so the table keeps
	 * generation 6's rows.
	 */
	public void buscarPorPeriodoStatus() {
		// Each search fills its own list, so an older job that finishes late cannot add rows to a
		// newer search's result.
		final List<NotaFiscal> resultado = Lists.newArrayList();
		final int geracao = geracaoBusca.incrementAndGet();

		Job jobConsultaNota = new Job("Buscando notas fiscal emitidas...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// A total of -1 is IProgressMonitor.UNKNOWN, which shows an indeterminate progress
				// bar.
				monitor.beginTask("Buscando notas fiscais emitidas no per\u00edodo informado", -1);
				// The result is kept in this search's own list; the done listener publishes it on
				// the UI thread.
				List<NotaFiscal> encontradas = viewModel.findNotasOptimized(dataInicial, dataFinal, status, null);
				// A null result leaves the list empty, and an empty table is then shown.
				if (encontradas != null) {
					resultado.addAll(encontradas);
				}
				return Status.OK_STATUS;
			}
		};
		jobConsultaNota.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// done runs on a worker thread, so the widget updates are queued with asyncExec.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {

						// The view may have been closed while the job ran; a missing viewer or
						// disposed table is left alone.
						if ((tvVisualizarNota == null) || tvVisualizarNota.getTable().isDisposed()) {
							return;
						}

						// A newer search has started; its own result will be shown.
						if (geracao != geracaoBusca.get()) {
							return;
						}

						// The field and the viewer input both point at this search's list before
						// the refresh redraws it.
						notas = resultado;
						tvVisualizarNota.setInput(notas);
						tvVisualizarNota.refresh();
					}
				});
			}
		});
		// set this to be a user modal job so that it is obvious that something is
		// happening
		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}

	/**
	 * Same job shape as buscarPorPeriodoStatus, but it passes a null status and the product id; a
	 * null id searches the period with neither filter. It shares geracaoBusca, so product and
	 * status searches supersede each other.
	 */
	public void buscarPorProduto(Long IdProduto) {
		final List<NotaFiscal> resultado = Lists.newArrayList();
		final int geracao = geracaoBusca.incrementAndGet();

		Job jobConsultaNota = new Job("Buscando notas fiscal emitidas...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Buscando notas fiscais emitidas no per\u00edodo informado", -1);
				List<NotaFiscal> encontradas = viewModel.findNotasOptimized(dataInicial, dataFinal, null, IdProduto);
				if (encontradas != null) {
					resultado.addAll(encontradas);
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

						if ((tvVisualizarNota == null) || tvVisualizarNota.getTable().isDisposed()) {
							return;
						}

						// A newer search has started; its own result will be shown. An empty
						// product result shows an empty table.
						if (geracao != geracaoBusca.get()) {
							return;
						}
						notas = resultado;
						tvVisualizarNota.setInput(notas);
						tvVisualizarNota.refresh();
					}
				});
			}
		});
		// set this to be a user modal job so that it is obvious that something is
		// happening
		jobConsultaNota.setUser(true);
		jobConsultaNota.schedule();
	}

	/**
	 * The refresh action starts a new search, and the extra refresh redraws the current input at
	 * once. Rows from the new search arrive only when its job finishes.
	 */
	private void refreshTableViewer() {
		actionAtualizar.run();
		tvVisualizarNota.refresh();
	}

	/**
	 * Whether transmission is allowed is decided entirely by viewModel.isLiberadaTransmissaoNfe.
	 */
	protected boolean getStatusTrasmissao(NotaFiscal nfe) {
		return viewModel.isLiberadaTransmissaoNfe(nfe);
	}

	/**
	 * The address label is offered only for invoices whose return code counts as authorized.
	 */
	protected boolean getStatusEtiqueta(NotaFiscal notaSelecionada) {
		return CodigoRetornoHelper.isAutorizado(notaSelecionada.getCodigoRetorno());
	}

	/**
	 * The label is reset first so that the expired text from an earlier selection does not stick.
	 * A blocked system disables cancellation. Only an authorized invoice can enable it, and only
	 * within the limit from the view model; non-authorized invoices return false with the plain
	 * label.
	 */
	protected boolean getStatusCancelamento(NotaFiscal notaSelecionada) {
		mntmCancelarNota.setText("Cancelar esta nota");

		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		if (viewModel.isNfeAutorizada(notaSelecionada)) {
			// Cancellation is enabled only when the authorization date is later than the limit. If
			// the limit is moment L, an authorization one minute after L gives compareTo > 0 and
			// returns true; one exactly at L gives 0, so it falls through to the expired label.
			if (notaSelecionada.getDataAutorizacao().compareTo(viewModel.getDataLimiteCancelamentoNota()) > 0) {
				return true;
			}
			mntmCancelarNota.setText("Cancelar esta nota (prazo expirado)");
		}
		return false;
	}

	/**
	 * Voiding is offered only for invoices that are neither voided, authorized nor cancelled. It
	 * is never offered while the system is blocked or when the company's emission form preference
	 * is scan.
	 */
	protected boolean getStatusInutilizacao(NotaFiscal notaSelecionada) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		if (PreferenciaHelper.getPreferenciaEmpresaLogada().getForma().equals("scan")) {
			return false;
		}

		return (!viewModel.isNfeInutilizada(notaSelecionada)) && (!viewModel.isNfeAutorizada(notaSelecionada))
				&& (!viewModel.isNfeCancelada(notaSelecionada));
	}

	/**
	 * Sending DANFE/XML is allowed for authorized or cancelled invoices, unless the system is
	 * blocked.
	 */
	protected boolean getStatusEnviarXml(NotaFiscal notaSelecionada) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		if ((viewModel.isNfeAutorizada(notaSelecionada)) || (viewModel.isNfeCancelada(notaSelecionada))) {
			return true;
		}
		return false;
	}

	/**
	 * A correction letter can be issued only for an authorized invoice while the system is not
	 * blocked.
	 */
	private boolean getStatusNotaCorrecao(NotaFiscal notaSelecionada) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		return viewModel.isNfeAutorizada(notaSelecionada);
	}

	/**
	 * The view, export and e-mail items for a correction letter follow
	 * viewModel.isNfeCartaCorrecao, unless the system is blocked.
	 */
	protected boolean getCartaCorrecao(NotaFiscal notaSelecionada) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		return viewModel.isNfeCartaCorrecao(notaSelecionada);
	}

	/**
	 * Applies the search box text to the viewer filter and refreshes, which re-filters the loaded
	 * rows without a query.
	 */
	protected void atualizarSearchText() {
		filtro.setSearchText(txtFiltro.getText());
		tvVisualizarNota.refresh();
	}

	/**
	 * Every condition must hold: an authorized return code, a non-null and non-empty duplicate
	 * list, and the provisioned flag false. A blocked system disables provisioning first.
	 */
	protected boolean isProvisionarDuplicata(NotaFiscal notaSelecionada) {
		if (BloqueioSistemaHelper.isSistemaBloquado()) {
			return false;
		}

		if ((CodigoRetornoHelper.isAutorizado(notaSelecionada.getCodigoRetorno()))
				&& (notaSelecionada.getDuplicatas() != null) && (!notaSelecionada.getDuplicatas().isEmpty())
				&& (!notaSelecionada.getProvisionada())) {
			return true;
		}

		return false;
	}

	/**
	 * A null or blank code gets no icon. Otherwise the checks run in the order authorized,
	 * cancelled, voided, and any other code falls back to ROXA.
	 */
	private Image getImagemCodigoRetorno(String codigoRetorno) {
		if ((codigoRetorno != null) && (!StringUtils.isBlank(codigoRetorno))) {
			if (CodigoRetornoHelper.isAutorizado(codigoRetorno)) {
				return ICONE_BOLA_VERDE;
			}
			if (CodigoRetornoHelper.isCancelado(codigoRetorno)) {
				return ICONE_BOLA_VERMELHA;
			}
			if (CodigoRetornoHelper.isInutilizado(codigoRetorno)) {
				return ICONE_BOLA_AMARELA;
			}
			return ICONE_BOLA_ROXA;
		}
		return null;
	}

	/**
	 * The dialog result replaces the argument. Only a non-null result is saved, followed by a list
	 * refresh and a success notification.
	 */
	private void trocarVendedor(NotaFiscal nota) {
		nota = (NotaFiscal) DialogHelper.openTrocaFuncionario(nota);
		if (nota != null) {
			viewModel.saveOrUpdate(nota);
			actionAtualizar.run();
			NotifierHelper.notifySuccess("Sucesso", "Vendedor salvo com sucesso!");
		}
	}

	/**
	 * Runs under ConsultarNotasSchedulingRule.getDefaultRule(), so Eclipse does not run it at the
	 * same time as a job holding a conflicting rule. It loads the invoices of the stored period,
	 * queries their statuses through consultarTodasNotas, then starts a list search from the
	 * worker thread. That search touches widgets only through asyncExec.
	 */
	private void atualizarTodosStatusNFe() {
		Job job = new Job("Atualizando status das notas") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Atualizando status das notas", -1);
					List<NotaFiscal> notasList = viewModel.getNotasFiscaisPeriodo(dataInicial, dataFinal);
					viewModel.consultarTodasNotas(notasList, ID, false);
					buscarPorPeriodoStatus();
					monitor.worked(50);
					return Status.OK_STATUS;
				} catch (Exception e) {
					// A failure is logged and returned as an error status for the job to report.
					// The finally block always closes the monitor.
					log.error("Erro ao atualizar o status das notas.", e);
					return MessageHelper.createErrorStatus(e.getMessage());
				} finally {
					monitor.worked(50);
					monitor.done();
				}
			}
		};

		job.setUser(true);
		job.setRule(ConsultarNotasSchedulingRule.getDefaultRule());
		job.schedule();

	}

	/**
	 * Entry point for other parts. It checks the outros radio, puts the given dates into the date
	 * widgets, stores them with the given status, and searches. setSelection does not fire the
	 * radio listener, so the search uses the status argument, not outros.
	 */
	public void atualizarStatusPainelInformativo(String status, Date dataInicial, Date dataFinal) {
		getBtnSemStatus().setSelection(true);

		dtInicial.setValue(dataInicial);
		dtFinal.setValue(dataFinal);

		setarData();
		setarStatus(status);
		buscarPorPeriodoStatus();
	}

	/**
	 * A null count counts as 0, so the first attempt stores 1, and a stored 3 becomes 4. The
	 * invoice is saved right away through the view model.
	 */
	public void registrarQtTentativasDeTransmissao(NotaFiscal notaSelecionada) {
		int qt = 0;

		if (notaSelecionada.getQtVezesTransmissao() != null) {
			qt = notaSelecionada.getQtVezesTransmissao();
		}

		notaSelecionada.setQtVezesTransmissao(qt + 1);
		viewModel.saveOrUpdate(notaSelecionada);
	}

	public Button getBtnSemStatus() {
		return btnSemStatus;
	}

	public void setBtnSemStatus(Button btnSemStatus) {
		this.btnSemStatus = btnSemStatus;
	}

	/**
	 * These return the dates captured by the last setarData call, not the live widget values. The
	 * setters change only the fields, so the next setarData overwrites them.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	/**
	 * Needs the integration flag on plus the same conditions as the e-mail item: the system is not
	 * blocked and the invoice is authorized or cancelled.
	 */
	private boolean getStatusEnviarXmlApiSieg(NotaFiscal notaSelecionada) {

		if (!EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()) {
			return false;
		}

		if (!getStatusEnviarXml(notaSelecionada)) {
			return false;
		}

		return true;
	}

}
