/*
 * Shows a workbench view for invalidating CT-e numbers, with one tab listing transport documents
 * that can be invalidated and one tab listing number ranges already invalidated. The constructor
 * builds the view model and the two toolbar actions, and createPartControl later builds the form,
 * both tables, their columns, sorters and context menus, then adds those actions to the toolbar,
 * so createActions must have run first. Data flows from CteService and InutilizacaoService into
 * the two TableViewers through atualizarNotasInutilizaveis and buscarFaixasInutilizadas, which the
 * refresh action calls and setFocus triggers. Single documents are invalidated through the view
 * model, while whole ranges go through a dialog, after which the ranges tab is reloaded.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.CteService;
import br.com.velvonor.ecf.aplicacao.services.InutilizacaoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;
import br.com.velvonor.ecf.telas.dialogs.InutilizarFaixaModelosDialog;
import br.com.velvonor.ecf.telas.filtros.CteFilter;

import com.google.common.collect.Lists;
import com.ibm.icu.text.DecimalFormat;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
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
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class InutilizarCTeView extends ViewPart {
	/**
	 * Identifier of this view part; it is also handed to the view model when a single document is
	 * invalidated, so the view model receives which view started the request.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.InutilizarCTeView";
	/**
	 * Carries out the invalidation of a single selected document; created in the constructor,
	 * before any widget exists.
	 */
	private ConhecimentoTransporteViewModel viewModel;
	private CteService cteService = new CteService();
	/**
	 * Shared between the search box and tvCtes: the key listener updates its search text and the
	 * viewer applies it as a filter on every refresh.
	 */
	private CteFilter filtro = new CteFilter();
	/**
	 * Built from the default display when the view object is constructed; the form widgets below
	 * are created, adapted or painted through it so they share its look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Table tableCtes;
	private Text txtFiltro;
	/**
	 * Viewer over the invalidatable documents; atualizarNotasInutilizaveis replaces its input
	 * while the filter and column sorters stay attached.
	 */
	private TableViewer tvCtes;
	private Action actionAtualizar;
	private Action actionInutilizarFaixaCTE;
	/**
	 * Context menu of the CT-e table; createPartControl declares a local variable with the same
	 * name for the ranges table, which leaves this field unchanged.
	 */
	private Menu menu;
	private MenuItem mntmInutilizar;
	private Label lblAmbiente;
	private Table tableInutilizados;
	/**
	 * Viewer over invalidated ranges; it has no input until buscarFaixasInutilizadas runs, either
	 * from the tab switch or from the refresh action.
	 */
	private TableViewer tvInutilizadas;
	private MenuItem mntmExportarParaXml;
	@SuppressWarnings("unused")
	private MenuItem mntmEnviarXmlApiVelvonor;

	/**
	 * Create the part.
	 */
	public InutilizarCTeView() {
		viewModel = new ConhecimentoTransporteViewModel();
		// Must run before createPartControl, which adds both actions to the form toolbar; adding
		// them while still null would fail.
		createActions();
	}

	/**
	 * Create contents of the view part.
	 */
	@Override
	public void createPartControl(Composite parent) {
		parent.setLayout(new FillLayout(SWT.HORIZONTAL));
		Form frmConhecimentosDeTransporte = formToolkit.createForm(parent);
		frmConhecimentosDeTransporte.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfe/inutilizar32.png"));
		formToolkit.paintBordersFor(frmConhecimentosDeTransporte);
		frmConhecimentosDeTransporte.setText("Conhecimentos de transporte inutilizáveis");
		// Two grid columns: the search label and search box share the first row, while the message
		// label and the tab folder each span both columns.
		frmConhecimentosDeTransporte.getBody().setLayout(new GridLayout(2, false));
		Label lblBuscar = new Label(frmConhecimentosDeTransporte.getBody(), SWT.NONE);
		lblBuscar.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBuscar.setText("Buscar");
		formToolkit.adapt(lblBuscar, true, true);
		txtFiltro = new Text(frmConhecimentosDeTransporte.getBody(), SWT.BORDER | SWT.SEARCH);
		txtFiltro.setMessage("Filtro...");
		txtFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Commas become dots before filtering, so typing 1,50 searches for 1.50; the table
				// refreshes on every key release, so the filter applies as the user types.
				filtro.setSearchText(txtFiltro.getText().replace(",", "."));
				tvCtes.refresh();
			}
		});
		GridData gd_txtFiltro = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtFiltro.widthHint = 350;
		txtFiltro.setLayoutData(gd_txtFiltro);
		formToolkit.adapt(txtFiltro, true, true);
		Label lblMensagemInutilizacao = new Label(frmConhecimentosDeTransporte.getBody(), SWT.WRAP);
		GridData gd_lblMensagemInutilizacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_lblMensagemInutilizacao.widthHint = 1280;
		lblMensagemInutilizacao.setLayoutData(gd_lblMensagemInutilizacao);
		formToolkit.adapt(lblMensagemInutilizacao, true, true);
		lblMensagemInutilizacao.setText(
				"A inutilização de número tem a finalidade de permitir que o emissor comunique à SEFAZ, até o décimo dia do mês subsequente, os números que não serão utilizados em razão de ter ocorrido uma quebra de sequência da numeração. Inutilizações fora deste prazo estarão sujeitas à penalidades impostas pelo fisco");
		final TabFolder tabCtes = new TabFolder(frmConhecimentosDeTransporte.getBody(), SWT.NONE);
		tabCtes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				// Index 1 is the second tab, "Faixas inutilizadas", added further down in this
				// method; ranges are fetched only when the user switches to it. If the tabs are
				// reordered, this index must follow.
				if (tabCtes.getSelectionIndex() == 1) {
					buscarFaixasInutilizadas();
				}
			}
		});
		tabCtes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabCtes);
		formToolkit.paintBordersFor(tabCtes);
		TabItem tbtmCteInutilizavel = new TabItem(tabCtes, SWT.NONE);
		tbtmCteInutilizavel.setText("CT-e inutilizáveis");
		tvCtes = new TableViewer(tabCtes, SWT.BORDER | SWT.FULL_SELECTION);
		tvCtes.addFilter(filtro);
		tvCtes.setContentProvider(ArrayContentProvider.getInstance());
		// The first content is every document returned by findAll; the first run of the refresh
		// action replaces it with only the invalidatable ones.
		tvCtes.setInput(cteService.findAll());
		tableCtes = tvCtes.getTable();
		tbtmCteInutilizavel.setControl(tableCtes);
		tableCtes.setHeaderVisible(true);
		tableCtes.setLinesVisible(true);
		formToolkit.paintBordersFor(tableCtes);
		TableViewerColumn tvcNumero = new TableViewerColumn(tvCtes, SWT.NONE);
		// The sorter object is not kept in a variable; constructing it binds it to the column, and
		// getValue supplies the key compared for each row.
		new TableViewerColumnSorter(tvcNumero) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getNumero();
			}
		};
		tvcNumero.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// The number is dereferenced directly, so every listed document needs a non-null
				// number or the label provider throws.
				return cte.getNumero().toString();
			}
		});
		TableColumn tblclmnCodigo = tvcNumero.getColumn();
		tblclmnCodigo.setWidth(57);
		tblclmnCodigo.setText("Número");
		TableViewerColumn tvcDataEmissao = new TableViewerColumn(tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcDataEmissao) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getDataEmissao();
			}
		};
		tvcDataEmissao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// A fresh formatter on each call with day/month/year and 24-hour time to the
				// second; the emission date must not be null.
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
				return sdf.format(cte.getDataEmissao());
			}
		});
		TableColumn tblclmnDataEmissao = tvcDataEmissao.getColumn();
		tblclmnDataEmissao.setWidth(120);
		tblclmnDataEmissao.setText("Data emissão");
		TableViewerColumn tvcCfop = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcCfop.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// The CFOP here and the taker type in the next column are dereferenced without a
				// null check, unlike the sender and recipient columns below.
				return cte.getCfop().getCodigo();
			}
		});
		TableColumn tblclmnCfop = tvcCfop.getColumn();
		tblclmnCfop.setWidth(50);
		tblclmnCfop.setText("CFOP");
		TableViewerColumn tvcTipoTomador = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcTipoTomador.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				return cte.getTipoTomador().getDescricao();
			}
		});
		TableColumn tblclmnTipoTomador = tvcTipoTomador.getColumn();
		tblclmnTipoTomador.setWidth(95);
		tblclmnTipoTomador.setText("Tipo tomador");
		TableViewerColumn tvcRemetente = new TableViewerColumn(tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcRemetente) {
			@Override
			protected Object getValue(Object o) {
				// The sort key is the sender object itself, not its display name, so how rows
				// compare depends on that type.
				return ((Cte) o).getRemetente();
			}
		};
		tvcRemetente.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// A document without a sender shows an empty cell instead of throwing; the
				// recipient column below handles null the same way.
				if (cte.getRemetente() != null) {
					return cte.getRemetente().getNomeFantasia();
				}
				return "";
			}
		});
		TableColumn tblclmnRemetente = tvcRemetente.getColumn();
		tblclmnRemetente.setWidth(120);
		tblclmnRemetente.setText("Remetente");
		TableViewerColumn tvcDestinatario = new TableViewerColumn(tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcDestinatario) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getDestinatario();
			}
		};
		tvcDestinatario.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				if (cte.getDestinatario() != null) {
					return cte.getDestinatario().getNomeFantasia();
				}
				return "";
			}
		});
		TableColumn tblclmnDestinatario = tvcDestinatario.getColumn();
		tblclmnDestinatario.setWidth(120);
		tblclmnDestinatario.setText("Destinatário");
		TableViewerColumn tvcValorCarga = new TableViewerColumn(tvCtes, SWT.NONE);
		new TableViewerColumnSorter(tvcValorCarga) {
			@Override
			protected Object getValue(Object o) {
				return ((Cte) o).getValorCarga();
			}
		};
		tvcValorCarga.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				// Formatted with the ICU currency instance of the default locale, so the symbol
				// and separators follow the running locale.
				return DecimalFormat.getCurrencyInstance().format(cte.getValorCarga());
			}
		});
		TableColumn tblclmnValorDaCarga = tvcValorCarga.getColumn();
		tblclmnValorDaCarga.setWidth(90);
		tblclmnValorDaCarga.setText("Valor da carga");
		TableViewerColumn tvcProdutoPredominante = new TableViewerColumn(tvCtes, SWT.NONE);
		tvcProdutoPredominante.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Cte cte = (Cte) element;
				return cte.getProdutoPredominante();
			}
		});
		TableColumn tblclmnProdutoPredominante = tvcProdutoPredominante.getColumn();
		tblclmnProdutoPredominante.setWidth(160);
		tblclmnProdutoPredominante.setText("Produto predominante");
		menu = new Menu(tableCtes);
		tableCtes.setMenu(menu);
		mntmInutilizar = new MenuItem(menu, SWT.NONE);
		mntmInutilizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// SelectionHelper extracts a single object from the viewer selection; when nothing
				// is selected the handler returns without calling the view model.
				Cte cteSelecionado = (Cte) SelectionHelper.getObject(tvCtes.getSelection());
				if (cteSelecionado == null) return;
				// The table is not reloaded here, so the list changes only on the next refresh or
				// focus.
				viewModel.inutilizarConhecimentoTransporte(cteSelecionado, InutilizarCTeView.ID);
			}
		});
		mntmInutilizar.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfe/inutilizar16.png"));
		mntmInutilizar.setText("Inutilizar este conhecimento");
		TabItem tbtmNewItem = new TabItem(tabCtes, SWT.NONE);
		tbtmNewItem.setText("Faixas inutilizadas");
		Composite compositeFaixasInutilizadas = formToolkit.createComposite(tabCtes, SWT.NONE);
		tbtmNewItem.setControl(compositeFaixasInutilizadas);
		formToolkit.paintBordersFor(compositeFaixasInutilizadas);
		compositeFaixasInutilizadas.setLayout(new GridLayout(1, false));
		Composite composite = new Composite(compositeFaixasInutilizadas, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.adapt(composite);
		formToolkit.paintBordersFor(composite);
		// TableColumnLayout sizes these columns from their ColumnPixelData, so widths are set
		// through tcl_composite rather than with setWidth as in the first table.
		TableColumnLayout tcl_composite = new TableColumnLayout();
		composite.setLayout(tcl_composite);
		tvInutilizadas = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tvInutilizadas.setContentProvider(ArrayContentProvider.getInstance());
		tableInutilizados = tvInutilizadas.getTable();
		tableInutilizados.setHeaderVisible(true);
		tableInutilizados.setLinesVisible(true);
		formToolkit.paintBordersFor(tableInutilizados);
		TableViewerColumn tvcCodigoRetorno = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		tvcCodigoRetorno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Inutilizacao) element).getCodigoRetorno();
			}

			@Override
			public Image getImage(Object element) {
				// Every row gets the same green bullet; the icon does not vary with the return
				// code.
				return ResourceManager.getPluginImage("ecfStatus/bullet_green.png");
			}
		});
		TableColumn tblclmnCodRetorno = tvcCodigoRetorno.getColumn();
		// 150 pixels, resizable, with platform trim added to the width; each column of this table
		// uses the same values.
		tcl_composite.setColumnData(tblclmnCodRetorno, new ColumnPixelData(150, true, true));
		tblclmnCodRetorno.setText("Código retorno");
		TableViewerColumn tvcDataInutilizacao = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		new TableViewerColumnSorter(tvcDataInutilizacao) {
			@Override
			protected Object getValue(Object o) {
				// The sort key is the Date itself, so rows are ordered chronologically.
				return ((Inutilizacao) o).getDataInutilizacao();
			}
		};
		tvcDataInutilizacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Uses the default-locale date and time style, unlike the fixed pattern used for
				// emission dates in the first table.
				return DateFormat.getDateTimeInstance().format(((Inutilizacao) element).getDataInutilizacao());
			}
		});
		TableColumn tblclmnDataInutilizacao = tvcDataInutilizacao.getColumn();
		tcl_composite.setColumnData(tblclmnDataInutilizacao, new ColumnPixelData(150, true, true));
		tblclmnDataInutilizacao.setText("Data inutilização");
		TableViewerColumn tvcNumeroInicial = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		tvcNumeroInicial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Inutilizacao) element).getNumeroInicial().toString();
			}
		});
		TableColumn tblclmnNumeroInicial = tvcNumeroInicial.getColumn();
		tcl_composite.setColumnData(tblclmnNumeroInicial, new ColumnPixelData(150, true, true));
		tblclmnNumeroInicial.setText("Número inicial");
		TableViewerColumn tvcNumeroFinal = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		tvcNumeroFinal.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Inutilizacao) element).getNumeroFinal().toString();
			}
		});
		TableColumn tblclmnNmeroFinal = tvcNumeroFinal.getColumn();
		tcl_composite.setColumnData(tblclmnNmeroFinal, new ColumnPixelData(150, true, true));
		tblclmnNmeroFinal.setText("Número final");
		TableViewerColumn tvcSerie = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		new TableViewerColumnSorter(tvcSerie) {
			@Override
			protected Object getValue(Object o) {
				// The series is sorted by its text form rather than its numeric value, matching
				// the label shown in the cell.
				return ((Inutilizacao) o).getSerie().toString();
			}
		};
		tvcSerie.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Inutilizacao) element).getSerie().toString();
			}
		});
		TableColumn tblclmnSerie = tvcSerie.getColumn();
		tcl_composite.setColumnData(tblclmnSerie, new ColumnPixelData(150, true, true));
		tblclmnSerie.setText("Série");
		TableViewerColumn tvcProtocolo = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		tvcProtocolo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Inutilizacao) element).getProtocoloInutilizacao();
			}
		});
		TableColumn tblclmnProtocolo = tvcProtocolo.getColumn();
		tcl_composite.setColumnData(tblclmnProtocolo, new ColumnPixelData(150, true, true));
		tblclmnProtocolo.setText("Protocolo");
		TableViewerColumn tvcMotivoCancelamento = new TableViewerColumn(tvInutilizadas, SWT.NONE);
		tvcMotivoCancelamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Inutilizacao) element).getMotivoInutilizacao();
			}
		});
		TableColumn tblclmnMotivoCancelamento = tvcMotivoCancelamento.getColumn();
		tcl_composite.setColumnData(tblclmnMotivoCancelamento, new ColumnPixelData(150, true, true));
		tblclmnMotivoCancelamento.setText("Motivo cancelamento");
		// Shadows the menu field; this menu belongs only to the ranges table.
		Menu menu = new Menu(tableInutilizados);
		tableInutilizados.setMenu(menu);
		mntmExportarParaXml = new MenuItem(menu, SWT.NONE);
		mntmExportarParaXml.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IStructuredSelection selecao = (IStructuredSelection) tvInutilizadas.getSelection();
				if (selecao.isEmpty()) return;
				List<Inutilizacao> inutilizacoes = Lists.newArrayList();
				// The selected rows are copied into a new typed list, and every selected row goes
				// to the service in one call; an empty selection has already returned above
				// without calling the service.
				inutilizacoes.addAll(selecao.toList());
				new InutilizacaoService().exportarInutilizacaoXml(inutilizacoes);
			}
		});
		mntmExportarParaXml.setImage(ResourceManager.getPluginImage("nfe/xml.png"));
		mntmExportarParaXml.setText("Exportar para XML");
		lblAmbiente = new Label(frmConhecimentosDeTransporte.getBody(), SWT.NONE);
		lblAmbiente.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblAmbiente.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(lblAmbiente, true, true);
		// The environment is read from preferences once, when the controls are built; nothing in
		// this view updates the label again, so a later preference change shows only after the
		// view is recreated.
		lblAmbiente.setText("Ambiente: " + PreferenciaHelper.getAmbienteCte());
		frmConhecimentosDeTransporte.getToolBarManager().add(actionAtualizar);
		frmConhecimentosDeTransporte.getToolBarManager().add(actionInutilizarFaixaCTE);
		// update(true) forces the toolbar to rebuild so both actions appear immediately.
		frmConhecimentosDeTransporte.getToolBarManager().update(true);
	}

	/**
	 * Create the actions.
	 */
	private void createActions() {
		actionAtualizar = new Action("Atualizar") {
			@Override
			public void run() {
				// Reloads both tabs in order, invalidatable documents first and invalidated ranges
				// second.
				atualizarNotasInutilizaveis();
				buscarFaixasInutilizadas();
			}
		};
		actionAtualizar.setImageDescriptor(ResourceManager.getPluginImageDescriptor("br.com.velvonor.ecf", "assets/funcoes/refresh16.png"));
		actionInutilizarFaixaCTE = new Action("Inutilizar faixa CT-e") {
			@Override
			public void run() {
				// The dialog is fixed to the CT-e model; the ranges tab reloads only when the
				// dialog closes with OK, so cancelling leaves the table as it was.
				InutilizarFaixaModelosDialog dialog = new InutilizarFaixaModelosDialog(ModeloEnum.CTE);
				if (dialog.open() == Window.OK) {
					buscarFaixasInutilizadas();
				}
			}
		};
		actionInutilizarFaixaCTE.setImageDescriptor(ResourceManager.getPluginImageDescriptor("nfe/inutilizar16.png"));
	}

	@Override
	public void setFocus() {
		// Each time the view takes focus, both tables are reloaded from the services, which also
		// replaces the findAll list set at creation; no widget receives keyboard focus here.
		actionAtualizar.run();
	}

	public void atualizarNotasInutilizaveis() {
		// setInput swaps the list, and refresh then redraws the rows with the current filter and
		// sorting applied.
		tvCtes.setInput(cteService.getCtesInutilizaveis());
		tvCtes.refresh();
	}

	public void buscarFaixasInutilizadas() {
		// A new service instance on each call; only CT-e invalidations are requested, so ranges of
		// other models do not appear here.
		tvInutilizadas.setInput(new InutilizacaoService().getInutilizacoesCTE());
		tvInutilizadas.refresh();
	}
}
