/*
 * Shows the product stock list in an Eclipse view: a filter panel at the top, a sortable product
 * table with a context menu, and two total panels below it. Every query goes through the shared
 * ProdutoViewModel and its result is stored in the produtos field, which the table, the totalizers
 * and the liquidation menu item then read. Each filter change calls atualizarFiltro, which reruns
 * the query with all active filters and refreshes both totals. Choosing a company switches the
 * view into a company-only mode that disables the other filters, the actions and most menu items
 * until the company is cleared. Table rows are Object arrays that every column reads by fixed
 * position, and position 0 holds the id used to load the full Produto.
 */
package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.commands.OpenCadastroProdutosCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowProdutosReservadosCommand;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.MarcaService;
import br.com.velvonor.ecf.aplicacao.services.SubdepartamentoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.telas.dialogs.EntradaProdutoSemNotaFiscalDialog;
import br.com.velvonor.ecf.telas.editors.VelvonorEditor;
import br.com.velvonor.ecf.telas.editors.editorsInput.LiquidacaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.ProdutoEditorInput;
import br.com.velvonor.ecf.telas.editors.editorsInput.PromocaoProdutoEditorInput;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;
import br.com.velvonor.ecf.telas.widgets.SimpleAutoComplete;

import com.google.common.collect.Lists;

import de.ralfebert.rcputils.concurrent.UIProcess;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FillLayout;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ProdutosEstoqueView extends ViewPart {

	/**
	 * Field initializers run before this body, so viewModel and the lookup maps already exist when
	 * the actions are built. The actions are created before Eclipse calls createPartControl, which
	 * is why their run methods check that tvProdutos is not null or disposed.
	 */
	public ProdutosEstoqueView() {
		createActions();
	}

	/**
	 * Public view id, for code that opens or finds this view by id.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.ProdutosEstoque"; //$NON-NLS-1$
	/**
	 * One toolkit is shared by every form widget created in createPartControl so they all get the
	 * same form colors and painted borders.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * The only view model used for the table queries, the totals and saving a deactivated product;
	 * the promotion and liquidation items load products through new ProdutoViewModel instances
	 * instead.
	 */
	private ProdutoViewModel viewModel = new ProdutoViewModel();
	/**
	 * The last list fetched by any query. The three actions, atualizarFiltro and
	 * mostrarProdutosVermelhos replace it; the table input, the filter totalizer and the
	 * liquidation item read it. Each row is an Object[] indexed the way the columns below read it.
	 */
	private List<Object[]> produtos;
	/**
	 * Holds only the searchText bound to txtFiltro in bindFiltro; the change listener on that
	 * property is what reruns the query while the user types.
	 */
	private ProdutoFilter filtro = new ProdutoFilter();
	private Logger log = Logger.getLogger(this.getClass());

	/**
	 * Current entity filters, where null means no restriction. They are set by autocomplete and
	 * the selection dialogs, cleared by the clear buttons, by emptying the text field and by
	 * limparFiltros, and read only when atualizarFiltro queries without a company.
	 */
	protected Departamento filtroDepartamento;
	protected Subdepartamento filtroSubdepartamento;
	protected Marca filtroMarca;
	protected ClienteFornecedor filtroFornecedor;

	/**
	 * Each map is loaded once, when the view object is built, and maps the autocomplete text to an
	 * entity id. proposalAccepted looks the accepted proposal up here, so a proposal whose text is
	 * not a key sets no filter.
	 */
	private final Map<String, Long> mapDepartamento = new DepartamentoService().getMapDepartamento();
	private final Map<String, Long> mapSubdepartamento = new SubdepartamentoService().getMapSubdepartamento();
	private final Map<String, Long> mapMarca = new MarcaService().getMapMarca();
	private final Map<String, Long> mapFornecedor = new ClienteFornecedorService().getMapCliente();

	private Text txtFiltro;
	private TableViewer tvProdutos;

	// ACTIONS
	private Action actionAtualizarTabela;
	/**
	 * Toolbar actions built in createActions; choosing a company disables all three and clearing
	 * it enables them again.
	 */
	private Action actionProdutosEstoqueAbaixoMinimo;
	private Action actionProdutosEstoqueZerado;
	// PAINEL
	private Text txtCodigoInternoEAN;
	private Text txtDepartamento;
	private Text txtSubdepartamento;
	private Text txtMarca;
	private Text txtValorEstoque;
	private Text txtQtdeEstoque;
	private Text txtValorFiltro;
	private Text txtQtdeFiltro;
	private Text txtFornecedor;
	private Button btnMostrarApenasProdutos;
	private Text txtTotalItens;
	private Text txtTotalItensSelecionados;
	private Text txtCodigoFabricante;
	private MenuItem mntmLancarPromocao;
	private Text txtEmpresa;
	private Section sctnTotalEstoque;
	private Section sctnTotalFiltro;
	/**
	 * While set, atualizarFiltro uses the company query, double-click does nothing and the
	 * selection listener leaves the promotion item alone.
	 */
	private Empresa empresaFiltro;
	private Button btnSelecionarFornecedor;
	private Button btnLimparFornecedor;
	private Button btnSelecionarMarca;
	private Button btnLimparMarca;
	private Button btnSelecionarSubdepartamento;
	private Button btnLimparSubdepartamento;
	private Menu menu;
	private MenuItem miDesativarProduto;
	private MenuItem mntmLancarLiquidacao;
	private MenuItem miAlteracaoManualEstoque;
	/**
	 * Stays null unless one of the three company preferences checked in createPartControl is on,
	 * so every use must check it for null.
	 */
	private MenuItem miVerReservas;


	/**
	 * Builds the three toolbar actions. Each run schedules a UIProcess job whose background step
	 * fills produtos and whose UI step puts it into the table. Only the refresh action recomputes
	 * both total panels, so after the below-minimum or zero-stock actions the totals still show
	 * the values from the previous load.
	 */
	private void createActions() {

		actionAtualizarTabela = new Action("Atualizar tabela") {

			@Override
			public void run() {
				// The background step runs the query on the UI thread through syncExec and waits
				// for it, so runInUIThread shows the list the query has just assigned. Any
				// reordering here has to keep the query on the UI thread, because it reads
				// txtFiltro and clears the filter widgets.
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando produtos") {

					@Override
					protected void runInUIThread() {
						// The job can finish after the view has been closed, so the table is
						// checked before it is used.
						if (tvProdutos != null && !tvProdutos.getTable().isDisposed()) {
							tvProdutos.setInput(produtos);
							// Whole-stock totals come from their own queries, while the filter
							// totals are summed from the rows just loaded.
							atualizarTotalizadorEstoque();
							atualizarTotalizadorFiltro(produtos);
							tvProdutos.refresh();
						}
					}

					@Override
					protected void runInBackground(final IProgressMonitor monitor) {
						monitor.subTask("Buscando todos os produtos...");
						Display.getDefault().syncExec(() -> {
							// Clears the department, subdepartment, brand and supplier filters and
							// the search text before querying; the two code fields and the company
							// filter are left as they are. If the search field held text, clearing
							// it also goes through the delayed binding, so atualizarFiltro runs
							// again about a second later.
							limparFiltros();
							if (txtFiltro == null || txtFiltro.getText().isEmpty())
								produtos = viewModel.findAllForEstoqueView();
							else
								produtos = viewModel.findAllFilterForEstoqueView(txtFiltro.getText());
						});
						monitor.done();
					}
				};
				// setUser(true) marks this as a user job, so the platform shows its progress to
				// the user.
				process.setUser(true);
				process.schedule();

			}
		};
		actionAtualizarTabela.setImageDescriptor(ImageEnum.ICONE_RECARREGAR.getImageDescriptor());
		// -------------------
		actionProdutosEstoqueAbaixoMinimo = new Action("Exibir produtos com estoque abaixo do mínimo") {
			@Override
			public void run() {
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando produtos") {
					@Override
					protected void runInUIThread() {
						if (tvProdutos != null && !tvProdutos.getTable().isDisposed()) {
							tvProdutos.setInput(produtos);
							tvProdutos.refresh();
						}

					}

					@Override
					protected void runInBackground(final IProgressMonitor monitor) {
						monitor.subTask("Buscando produtos com estoque abaixo do mínimo...");
						// Unlike the refresh action, this query is called straight from the job
						// thread and reads no widget; runInUIThread then shows the result.
						produtos = viewModel.findAllEstoqueAbaixoMinimoForEstoqueView();
						monitor.done();
					}
				};
				process.setUser(true);
				process.schedule();
			}

		};

		actionProdutosEstoqueAbaixoMinimo.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/batteryLower16.png"));

		// ---------------------
		actionProdutosEstoqueZerado = new Action("Exibir produtos com estoque zerado") {

			@Override
			public void run() {
				UIProcess process = new UIProcess(ShellHelper.getActiveShell().getDisplay(), "Buscando produtos") {

					@Override
					protected void runInUIThread() {
						if (tvProdutos != null && !tvProdutos.getTable().isDisposed()) {
							tvProdutos.setInput(produtos);
							tvProdutos.refresh();
						}
					}

					@Override
					protected void runInBackground(final IProgressMonitor monitor) {
						produtos = Lists.newArrayList();
						monitor.subTask("Buscando produtos com estoque zerado...");
						produtos = viewModel.findAllEstoqueZeradoForEstoqueView();
						monitor.done();
					}
				};
				process.setUser(true);
				process.schedule();
			}
		};

		actionProdutosEstoqueZerado.setImageDescriptor(ResourceManager.getPluginImageDescriptor("funcoes/batteryEmpty16.png"));

	}

	@Override
	public void createPartControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new FillLayout(SWT.HORIZONTAL));

		Form formProdutos = formToolkit.createForm(container);
		formProdutos.setImage(ResourceManager.getPluginImage("estoque/stock32.png"));
		formToolkit.paintBordersFor(formProdutos);
		formProdutos.setText("Estoque de produtos");
		// Five columns: the filter section and the table span all five, the stock total takes one
		// and the filter total the other four.
		formProdutos.getBody().setLayout(new GridLayout(5, false));

		Section sctnFiltros = formToolkit.createSection(formProdutos.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		GridData gd_sctnFiltros = new GridData(SWT.LEFT, SWT.FILL, true, false, 5, 1);
		// Width hints on the filter section, the table and the filter total fix their widths in
		// pixels, independent of the window size.
		gd_sctnFiltros.widthHint = 1346;
		sctnFiltros.setLayoutData(gd_sctnFiltros);
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);

		Composite compositeFiltros = new Composite(sctnFiltros, SWT.NONE);
		formToolkit.adapt(compositeFiltros);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Twenty-two-column grid; the horizontal spans given to the fields below are counted
		// against it, so changing this number moves every filter to another position.
		compositeFiltros.setLayout(new GridLayout(22, false));

		Label lblBusca = new Label(compositeFiltros, SWT.NONE);
		lblBusca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBusca, true, true);
		lblBusca.setText("Busca");

		txtFiltro = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		txtFiltro.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		txtFiltro.setMessage("Filtro...");
		formToolkit.adapt(txtFiltro, true, true);
		txtFiltro.setText(""); //$NON-NLS-1$
		// After binding, typing in the search field reruns atualizarFiltro once the user pauses
		// for a second.
		bindFiltro(txtFiltro);

		Label lblConsultarCdigoInternoean = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblConsultarCdigoInternoean, true, true);
		lblConsultarCdigoInternoean.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblConsultarCdigoInternoean.setText("C\u00F3digo interno/EAN");

		txtCodigoInternoEAN = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_CANCEL);
		txtCodigoInternoEAN.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// Return key handling. Setting doit to false keeps Return from moving focus or pressing a
		// default button. An empty field reloads the full list through the refresh action;
		// otherwise the product is looked up by internal code or EAN.
		txtCodigoInternoEAN.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
				String codigo = txtCodigoInternoEAN.getText().trim();
				if (codigo == null || codigo.isEmpty())
					actionAtualizarTabela.run();
				else {
					Produto produto = viewModel.findByCodigoInternoOrEAN(codigo);
					if (produto != null) {
						// Users whose role allows product editing or posting available products
						// get the product editor; everyone else sees the table cut down to that
						// single product.
						if (UsuarioHelper.getPapelUsuarioLogado().isEdicaoProduto() || UsuarioHelper.getPapelUsuarioLogado().isLancarProdutosDisponiveis())
							VelvonorEditor.abrirEditor(new ProdutoEditorInput(produto), "br.com.velvonor.ecf.produtoEditor");
						else {
							tvProdutos.setInput(viewModel.findAllProdutoObject(produto.getId()));
							tvProdutos.refresh();
						}

					} else {
						// An unknown code leaves the table as it is; selecting the text lets the
						// next entry overwrite it.
						NotifierHelper.notifyWarn("Atenção!", "Produto não encontrado.");
						txtCodigoInternoEAN.selectAll();
					}

				}
			}

		});
		formToolkit.adapt(txtCodigoInternoEAN, true, true);

		Button btnLimparCodInternoEan = new Button(compositeFiltros, SWT.NONE);
		btnLimparCodInternoEan.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// atualizarFiltro falls back to this field whenever the search field is empty, so
				// clearing it and reloading widens the list again.
				txtCodigoInternoEAN.setText("");
				atualizarFiltro();
			}
		});
		formToolkit.adapt(btnLimparCodInternoEan, true, true);
		btnLimparCodInternoEan.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblConsultarCodigoFornecedor = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblConsultarCodigoFornecedor, true, true);
		lblConsultarCodigoFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		lblConsultarCodigoFornecedor.setText("C\u00F3digo fabricante");

		txtCodigoFabricante = new Text(compositeFiltros, SWT.BORDER | SWT.SEARCH | SWT.ICON_SEARCH | SWT.ICON_CANCEL);
		txtCodigoFabricante.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		// Unlike the internal code lookup, a found product always opens the editor whatever the
		// user's role, and the field is emptied afterwards.
		txtCodigoFabricante.addTraverseListener(e -> {
			if (e.detail == SWT.TRAVERSE_RETURN) {
				e.doit = false;
				String codigo = txtCodigoFabricante.getText().trim();
				if (codigo == null || codigo.isEmpty())
					actionAtualizarTabela.run();
				else {
					Produto produto = viewModel.findByCodigoFabricante(codigo);
					if (produto != null) {
						VelvonorEditor.abrirEditor(new ProdutoEditorInput(produto), "br.com.velvonor.ecf.produtoEditor");
						txtCodigoFabricante.setText("");
					} else {
						NotifierHelper.notifyWarn("Atenção!", "Produto não encontrado.");
						txtCodigoFabricante.selectAll();
						// atualizarFiltro does not read this field, so this only reloads the list
						// with the other filters.
						atualizarFiltro();
					}

				}
			}

		});
		formToolkit.adapt(txtCodigoFabricante, true, true);

		Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");

		txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDepartamento, true, true);
		// Only an emptied field resets the filter; typing text without accepting a proposal leaves
		// filtroDepartamento unchanged. The supplier, brand and subdepartment fields below work
		// the same way.
		txtDepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtDepartamento.getText().isEmpty()) {
					filtroDepartamento = null;
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE ----//
		new SimpleAutoComplete(txtDepartamento, new DepartamentoService().getDepartamentoAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				// The accepted proposal text is the key into mapDepartamento, and the entity is
				// then loaded by that id before the list is reloaded.
				if (mapDepartamento.containsKey(proposal.getContent())) {
					filtroDepartamento = new DepartamentoService().find(mapDepartamento.get(proposal.getContent()));
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE----//

		Button btnSelecionarDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a chosen department updates the field text and reloads the list.
				filtroDepartamento = DialogHelper.openDepartamentoSelectionDialog();
				if (filtroDepartamento != null) {
					txtDepartamento.setText(filtroDepartamento.getNomeExibicao());
					atualizarFiltro();
				}
			}
		});
		formToolkit.adapt(btnSelecionarDepartamento, true, true);
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnLimparDepartamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtDepartamento.setText("");
				filtroDepartamento = null;
				atualizarFiltro();
			}
		});
		formToolkit.adapt(btnLimparDepartamento, true, true);
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblEmpresa = new Label(compositeFiltros, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeFiltros, SWT.BORDER);
		// Disabled, so it only displays the company; the company can only be set through the
		// selection dialog.
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		Button btnSelecionarEmpresa = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnSelecionarEmpresa, true, true);
		btnSelecionarEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing a company turns on company mode: the other filter inputs, both total
				// sections, the toolbar actions and the menu items that change products are
				// disabled, and atualizarFiltro switches to the company query. The search field
				// stays enabled and its text is still passed to that query.
				empresaFiltro = DialogHelper.openEmpresaSelectionDialog();
				if (empresaFiltro != null) {
					txtEmpresa.setText(empresaFiltro.getNomeFantasia());
					txtCodigoFabricante.setEnabled(false);
					txtCodigoInternoEAN.setEnabled(false);
					txtDepartamento.setEnabled(false);
					txtSubdepartamento.setEnabled(false);
					txtFornecedor.setEnabled(false);
					txtMarca.setEnabled(false);
					sctnTotalEstoque.setExpanded(false);
					sctnTotalEstoque.setEnabled(false);
					sctnTotalFiltro.setExpanded(false);
					sctnTotalFiltro.setEnabled(false);
					btnSelecionarFornecedor.setEnabled(false);
					btnLimparCodInternoEan.setEnabled(false);
					btnSelecionarDepartamento.setEnabled(false);
					btnLimparDepartamento.setEnabled(false);
					btnLimparFornecedor.setEnabled(false);
					btnSelecionarMarca.setEnabled(false);
					btnLimparMarca.setEnabled(false);
					btnSelecionarSubdepartamento.setEnabled(false);
					btnLimparSubdepartamento.setEnabled(false);
					miDesativarProduto.setEnabled(false);
					mntmLancarPromocao.setEnabled(false);
					mntmLancarLiquidacao.setEnabled(false);
					miAlteracaoManualEstoque.setEnabled(false);
					// o item de reservas só existe conforme as preferências da empresa
					if (miVerReservas != null)
						miVerReservas.setEnabled(false);
					actionAtualizarTabela.setEnabled(false);
					actionProdutosEstoqueAbaixoMinimo.setEnabled(false);
					actionProdutosEstoqueZerado.setEnabled(false);					
					atualizarFiltro();
				}
			}
		});

		Button btnLimparEmpresa = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnLimparEmpresa, true, true);
		btnLimparEmpresa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Restores what company mode disabled. The promotion, liquidation and manual
				// adjustment items go back to what the user's role allows, not to plainly enabled.
				empresaFiltro = null;
				if (txtEmpresa != null) {
					txtEmpresa.setText("");
					txtCodigoFabricante.setEnabled(true);
					txtCodigoInternoEAN.setEnabled(true);
					txtDepartamento.setEnabled(true);
					txtSubdepartamento.setEnabled(true);
					txtFornecedor.setEnabled(true);
					txtMarca.setEnabled(true);
					sctnTotalEstoque.setExpanded(true);
					sctnTotalEstoque.setEnabled(true);
					sctnTotalFiltro.setExpanded(true);
					sctnTotalFiltro.setEnabled(true);
					btnSelecionarFornecedor.setEnabled(true);
					btnLimparCodInternoEan.setEnabled(true);
					btnSelecionarDepartamento.setEnabled(true);
					btnLimparDepartamento.setEnabled(true);
					btnLimparFornecedor.setEnabled(true);
					btnSelecionarMarca.setEnabled(true);
					btnLimparMarca.setEnabled(true);
					btnSelecionarSubdepartamento.setEnabled(true);
					btnLimparSubdepartamento.setEnabled(true);
					miDesativarProduto.setEnabled(true);
					mntmLancarPromocao.setEnabled(UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos());
					mntmLancarLiquidacao.setEnabled(UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos());
					miAlteracaoManualEstoque.setEnabled(UsuarioHelper.getUsuarioLogado().getPapel().isLancamentoProdutoAvulso());
					if (miVerReservas != null)
						miVerReservas.setEnabled(true);
					actionAtualizarTabela.setEnabled(true);
					actionProdutosEstoqueAbaixoMinimo.setEnabled(true);
					actionProdutosEstoqueZerado.setEnabled(true);
					atualizarFiltro();
				}
			}
		});

		Label lblFornecedor = new Label(compositeFiltros, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFornecedor.setText("Fornecedor");
		formToolkit.adapt(lblFornecedor, true, true);

		txtFornecedor = new Text(compositeFiltros, SWT.BORDER);
		txtFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
		txtFornecedor.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtFornecedor.getText().isEmpty()) {
					filtroFornecedor = null;
					atualizarFiltro();
				}
			}
		});
		formToolkit.adapt(txtFornecedor, true, true);
		// ---- AUTOCOMPLETE ----//
		new SimpleAutoComplete(txtFornecedor, new ClienteFornecedorService().getCliForAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				if (mapFornecedor.containsKey(proposal.getContent())) {
					filtroFornecedor = new ClienteFornecedorService().find(mapFornecedor.get(proposal.getContent()));
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE----//
		btnSelecionarFornecedor = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the department button: only a chosen supplier updates the text
				// and reloads the list.
				filtroFornecedor = DialogHelper.openFornecedoresSelectionDialog();
				if (filtroFornecedor != null) {
					txtFornecedor.setText(filtroFornecedor.getFantasiaCpfCnpj());
					atualizarFiltro();
				}
			}
		});
		formToolkit.adapt(btnSelecionarFornecedor, true, true);
		btnSelecionarFornecedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		btnLimparFornecedor = new Button(compositeFiltros, SWT.NONE);
		btnLimparFornecedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtFornecedor.setText("");
				filtroFornecedor = null;
				atualizarFiltro();
			}
		});
		formToolkit.adapt(btnLimparFornecedor, true, true);
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Label lblMarca = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");

		txtMarca = new Text(compositeFiltros, SWT.BORDER);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtMarca, true, true);
		txtMarca.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtMarca.getText().isEmpty()) {
					filtroMarca = null;
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE ----//
		new SimpleAutoComplete(txtMarca, new MarcaService().getMarcaAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				if (mapMarca.containsKey(proposal.getContent())) {
					filtroMarca = new MarcaService().find(mapMarca.get(proposal.getContent()));
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE----//

		btnSelecionarMarca = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnSelecionarMarca, true, true);
		btnSelecionarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only a chosen brand updates the text, which shows its description, and reloads
				// the list.
				filtroMarca = DialogHelper.openMarcaSelectionDialog();
				if (filtroMarca != null) {
					txtMarca.setText(filtroMarca.getDescricao());
					atualizarFiltro();
				}
			}
		});

		btnLimparMarca = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnLimparMarca, true, true);
		btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtMarca.setText("");
				filtroMarca = null;
				atualizarFiltro();

			}
		});

		Label lblSubdepartamento = new Label(compositeFiltros, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSubdepartamento, true, true);
		lblSubdepartamento.setText("Subdepartamento");

		txtSubdepartamento = new Text(compositeFiltros, SWT.BORDER);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		txtSubdepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				if (txtSubdepartamento.getText().isEmpty()) {
					filtroSubdepartamento = null;
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE ----//
		new SimpleAutoComplete(txtSubdepartamento, new SubdepartamentoService().getSubdepartamentoAutoComplete(), new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				if (mapSubdepartamento.containsKey(proposal.getContent())) {
					filtroSubdepartamento = new SubdepartamentoService().find(mapSubdepartamento.get(proposal.getContent()));
					atualizarFiltro();
				}
			}
		});
		// ---- AUTOCOMPLETE----//
		btnSelecionarSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarSubdepartamento, true, true);
		btnSelecionarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With a department already chosen, the dialog is given that department; otherwise
				// the unscoped dialog opens.
				filtroSubdepartamento = filtroDepartamento != null ? DialogHelper.openSubdepartamentoSelectionDialog(filtroDepartamento) : DialogHelper.openSubdepartamentoSelectionDialog();
				if (filtroSubdepartamento != null) {
					txtSubdepartamento.setText(filtroSubdepartamento.getNomeExibicao());
					atualizarFiltro();
				}
			}
		});

		btnLimparSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		btnLimparSubdepartamento.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnLimparSubdepartamento, true, true);
		btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtSubdepartamento.setText("");
				filtroSubdepartamento = null;
				atualizarFiltro();
			}
		});
		formToolkit.adapt(btnLimparFornecedor, true, true);
		btnLimparFornecedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// MULTI lets several rows be selected: liquidation, manual adjustment and the filter
		// totalizer use all of them, while double-click, deactivation, promotion and reservations
		// read one row through SelectionHelper.getObject.
		tvProdutos = new TableViewer(formProdutos.getBody(), SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);
		tvProdutos.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				// Double-click does nothing while a company filter is set. Otherwise position 0 of
				// the row gives the id, and the full Produto is loaded before the product
				// registration command opens.
				if (empresaFiltro == null) {
					Object[] obj = (Object[]) SelectionHelper.getObject(event.getSelection());
					if (obj == null)
						return;
					Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));

					if (produto == null)
						return;
					final OpenCadastroProdutosCommand openCadastroProduto = new OpenCadastroProdutosCommand();
					openCadastroProduto.setProduto(produto);
					openCadastroProduto.executeCommand();
				}
			}
		});
		// ArrayContentProvider takes the List<Object[]> directly as input; setInput(null) in
		// atualizarFiltro leaves the table empty until the new list is set.
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		GridData gd_tableProdutos = new GridData(SWT.LEFT, SWT.FILL, false, true, 5, 1);
		gd_tableProdutos.widthHint = 1323;
		tableProdutos.setLayoutData(gd_tableProdutos);
		formToolkit.paintBordersFor(tableProdutos);

		TableViewerColumn tvcCodInterno = new TableViewerColumn(tvProdutos, SWT.NONE);
		// The internal code sorts by its text, so "10" comes before "9"; a missing code sorts as
		// an empty string, ahead of all others.
		new TableViewerColumnSorter(tvcCodInterno) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[1] != null)
					return obj[1].toString();

				else
					return "";
			}

		};
		tvcCodInterno.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[1] != null)
					return obj[1].toString();

				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});

		TableColumn tblclmnCdigoInterno = tvcCodInterno.getColumn();
		tblclmnCdigoInterno.setWidth(100);
		tblclmnCdigoInterno.setText("C\u00F3digo interno");

		TableViewerColumn tvcEAN = new TableViewerColumn(tvProdutos, SWT.NONE);

		// The EAN column has no sorter, so clicking its header does not reorder the rows.
		tvcEAN.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[2] != null)
					return obj[2].toString();

				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});

		TableColumn tblclmnEan = tvcEAN.getColumn();
		tblclmnEan.setWidth(100);
		tblclmnEan.setText("EAN");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProdutos, SWT.NONE);

		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[3] != null)
					return obj[3].toString();
				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});
		// Description sorts as text, with a missing description treated as empty.
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[3] != null)
					return obj[3].toString();
				else
					return "";
			}
		};
		TableColumn tblclmnDescrio = tvcDescricao.getColumn();
		tblclmnDescrio.setWidth(424);
		tblclmnDescrio.setText("Descri\u00E7\u00E3o");

		// Available and reserved columns are added only when the logged company's preference asks
		// for them. Column order therefore changes, but each column reads fixed array positions,
		// so nothing else depends on that order.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()) {
			TableViewerColumn tvcQtdeEstoqueDisponivel = new TableViewerColumn(tvProdutos, SWT.NONE);

			new TableViewerColumnSorter(tvcQtdeEstoqueDisponivel) {
				@Override
				protected Object getValue(Object o) {
					Object[] obj = (Object[]) o;
					// Sort key is total minus reserved, with a missing reserved amount counted as
					// zero: total 10 and reserved 3 sort as 7.
					BigDecimal qtdeTotal = new BigDecimal(obj[5].toString());
					BigDecimal qtdeReservada = obj[4] != null ? new BigDecimal(obj[4].toString()) : BigDecimal.ZERO;
					return qtdeTotal.subtract(qtdeReservada);
				}
			};
			tvcQtdeEstoqueDisponivel.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Object[] obj = (Object[]) element;
					// Same difference as the sorter, formatted in the default locale. With no
					// total but a reserved amount, the reserved amount is shown; with neither,
					// zero is shown.
					if (obj[5] != null) {
						BigDecimal qtdeTotal = new BigDecimal(obj[5].toString());
						BigDecimal qtdeReservada = obj[4] != null ? new BigDecimal(obj[4].toString()) : BigDecimal.ZERO;
						return NumberFormat.getInstance().format(qtdeTotal.subtract(qtdeReservada));
					} else if (obj[4] != null) {
						return NumberFormat.getInstance().format(obj[4]);
					} else
						return NumberFormat.getInstance().format(BigDecimal.ZERO);
				}

				@Override
				public Color getForeground(Object element) {
					return getCorProduto((Object[]) element);
				}
			});

			TableColumn tblclmnQtdeEmEstoqueDisponivel = tvcQtdeEstoqueDisponivel.getColumn();
			tblclmnQtdeEmEstoqueDisponivel.setWidth(100);
			tblclmnQtdeEmEstoqueDisponivel.setText("Qtde. dispon\u00EDvel");

			TableViewerColumn tvcQtdeEstoqueReservado = new TableViewerColumn(tvProdutos, SWT.NONE);

			new TableViewerColumnSorter(tvcQtdeEstoqueReservado) {
				@Override
				protected Object getValue(Object o) {
					// A missing reserved quantity sorts as zero, and the label below shows it as
					// zero too.
					Object[] obj = (Object[]) o;
					if (obj[4] != null)
						return obj[4];
					else
						return BigDecimal.ZERO;
				}
			};
			tvcQtdeEstoqueReservado.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Object[] obj = (Object[]) element;
					if (obj[4] != null)
						return NumberFormat.getInstance().format(obj[4]);
					else
						return NumberFormat.getInstance().format(BigDecimal.ZERO);
				}

				@Override
				public Color getForeground(Object element) {
					return getCorProduto((Object[]) element);
				}
			});

			TableColumn tblclmnQtdeEmEstoqueReservado = tvcQtdeEstoqueReservado.getColumn();
			tblclmnQtdeEmEstoqueReservado.setWidth(100);
			tblclmnQtdeEmEstoqueReservado.setText("Qtde. reservada");
		}

		// Total quantity column, also added only when the company preference asks for it.
		if ((PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueTotal())) {
			TableViewerColumn tvcQtdeEstoque = new TableViewerColumn(tvProdutos, SWT.NONE);

			new TableViewerColumnSorter(tvcQtdeEstoque) {
				@Override
				protected Object getValue(Object o) {
					Object[] obj = (Object[]) o;
					if (obj[5] != null) {
						// When the company preference is on and the unit at position 14 is in the
						// isUnidadeMedidaNaoFormatar list, the quantity is shown without trailing
						// zeros; every other case goes through
						// MoneyHelper.calculaCasasDecimaisQuantidade.
						if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
								&& PreferenciaHelper.getPreferenciaEmpresaLogada().isFormatarCasasAposVigQtEstoque() && obj[14] != null
								&& isUnidadeMedidaNaoFormatar(obj[14].toString())) {
							return new BigDecimal(obj[5].toString()).stripTrailingZeros().toPlainString();
						} else {
							return MoneyHelper.calculaCasasDecimaisQuantidade(obj[5].toString());
						}
					} else
						return BigDecimal.ZERO;
				}
			};
			tvcQtdeEstoque.setLabelProvider(new ColumnLabelProvider() {
				@Override
				public String getText(Object element) {
					Object[] obj = (Object[]) element;
					if (obj[5] != null && obj[5].toString() != null) {
						if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null
								&& PreferenciaHelper.getPreferenciaEmpresaLogada().isFormatarCasasAposVigQtEstoque() && obj[14] != null
								&& isUnidadeMedidaNaoFormatar(obj[14].toString())) {
							// stripTrailingZeros turns 12.500 into 12.5, and toPlainString keeps
							// 100 as "100" rather than the "1E+2" that stripping produces.
							return new BigDecimal(obj[5].toString()).stripTrailingZeros().toPlainString();
						} else {
							return MoneyHelper.calculaCasasDecimaisQuantidade(obj[5].toString()).toString();
						}
					} else
						return "";
				}

				@Override
				public Color getForeground(Object element) {
					return getCorProduto((Object[]) element);
				}
			});

			TableColumn tblclmnQtdeEmEstoque = tvcQtdeEstoque.getColumn();
			tblclmnQtdeEmEstoque.setWidth(100);
			tblclmnQtdeEmEstoque.setText("Qtde. total");
		}
		TableViewerColumn tvcEstoqueMinimo = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcEstoqueMinimo) {

			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// A missing minimum stock sorts as zero but is shown as an empty cell.
				if (obj[6] != null)
					return obj[6];
				else
					return BigDecimal.ZERO;

			}
		};
		tvcEstoqueMinimo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[6] != null)
					return NumberFormat.getInstance().format(obj[6]);
				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});

		TableColumn tblclmnEstoqueMinimo = tvcEstoqueMinimo.getColumn();
		tblclmnEstoqueMinimo.setWidth(90);
		tblclmnEstoqueMinimo.setText("Estoque Min.");

		TableViewerColumn tvcValor = new TableViewerColumn(tvProdutos, SWT.NONE);

		new TableViewerColumnSorter(tvcValor) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[7] != null)
					return obj[7];
				else
					return BigDecimal.ZERO;

			}
		};
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				// Unit value formatted as currency in the default locale; a missing value sorts as
				// zero and shows empty.
				if (obj[7] != null)
					return NumberFormat.getCurrencyInstance().format(obj[7]);
				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(89);
		tblclmnValor.setText("Valor");

		TableViewerColumn tvcVlrMinimo = new TableViewerColumn(tvProdutos, SWT.NONE);

		new TableViewerColumnSorter(tvcVlrMinimo) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[13] != null)
					return obj[13];
				else
					return BigDecimal.ZERO;

			}
		};
		// This column sets no foreground, so it keeps the table's default color instead of the
		// stock color the other columns use.
		tvcVlrMinimo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[13] != null)
					return NumberFormat.getCurrencyInstance().format(obj[13]);
				else
					return "";
			}
		});
		TableColumn tblclmnVlrMinimo = tvcVlrMinimo.getColumn();
		tblclmnVlrMinimo.setWidth(85);
		tblclmnVlrMinimo.setText("Vlr. m\u00EDnimo");

		TableViewerColumn tvcLocalizacao = new TableViewerColumn(tvProdutos, SWT.NONE);

		new TableViewerColumnSorter(tvcLocalizacao) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// Location sorts and shows as text, with a missing value treated as empty.
				if (obj[8] != null)
					return obj[8].toString();
				else
					return "";

			}
		};
		tvcLocalizacao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[8] != null)
					return obj[8].toString();
				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});
		TableColumn tblclmnLocalizacao = tvcLocalizacao.getColumn();
		tblclmnLocalizacao.setWidth(250);
		tblclmnLocalizacao.setText("Localiza\u00E7\u00E3o");

		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvProdutos, SWT.NONE);

		new TableViewerColumnSorter(tvcDepartamento) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				// Department name comes from position 9 and brand from position 11; both sort as
				// text.
				if (obj[9] != null)
					return obj[9].toString();
				else
					return "";
			}

			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}

		};
		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[9] != null)
					return obj[9].toString();
				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});
		TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();
		tblclmnDepartamento.setWidth(150);
		tblclmnDepartamento.setText("Departamento");

		TableViewerColumn tvcMarca = new TableViewerColumn(tvProdutos, SWT.NONE);

		new TableViewerColumnSorter(tvcMarca) {
			@Override
			protected Object getValue(Object o) {
				Object[] obj = (Object[]) o;
				if (obj[11] != null)
					return obj[11].toString();
				else
					return "";
			}
		};
		tvcMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Object[] obj = (Object[]) element;
				if (obj[11] != null)
					return obj[11].toString();
				else
					return "";
			}

			@Override
			public Color getForeground(Object element) {
				return getCorProduto((Object[]) element);
			}
		});
		TableColumn tblclmnMarca = tvcMarca.getColumn();
		tblclmnMarca.setWidth(149);
		tblclmnMarca.setText("Marca");

		// Context menu on the table; each item reads the current selection when it is chosen.
		menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);

		miDesativarProduto = new MenuItem(menu, SWT.NONE);
		miDesativarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only one selected row is read; with nothing selected, or an id that no longer
				// loads a product, the item does nothing.
				Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
				if (obj == null)
					return;
				Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));

				if (produto == null)
					return;

				// After confirmation the product is marked inactive and saved, then the refresh
				// action reloads the list, which also clears the department, brand and other
				// entity filters.
				if (MessageHelper.openConfirm("Deseja desativar o produto selecionado?")) {
					produto.setAtivo(false);
					viewModel.setProduto(produto);
					viewModel.saveOrUpdate();
					actionAtualizarTabela.run();
					NotifierHelper.notifyWarn("Atenção!", "Produto desativado com sucesso");
				}

			}
		});
		miDesativarProduto.setText("Desativar produto");
		miDesativarProduto.setImage(ImageEnum.ICONE_REMOVER.getImage());

		mntmLancarPromocao = new MenuItem(menu, SWT.NONE);
		mntmLancarPromocao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object[] obj = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());

				if (obj == null)
					return;
				// Promotion works on one product: the selected row's product is loaded and the
				// promotion editor opens for it. A failure to open the editor is only logged.
				Produto produto = new ProdutoViewModel().find(Long.valueOf(obj[0].toString()));
				try {
					getSite().getPage().openEditor(new PromocaoProdutoEditorInput(produto), "br.com.velvonor.ecf.telas.editors.PromocaoProdutoEditor");
				} catch (PartInitException e1) {
					log.error(e1.getMessage());
				}
			}
		});
		mntmLancarPromocao.setText("Lançar promoção");
		mntmLancarPromocao.setImage(ResourceManager.getPluginImage("produto/liquidacao16.png"));
		// Enabled state at creation comes from the user's role. The company-filter buttons later
		// disable it and restore it from the same permission.
		mntmLancarPromocao.setEnabled(UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos());

		mntmLancarLiquidacao = new MenuItem(menu, SWT.NONE);
		mntmLancarLiquidacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Collects every selected row that has an id into one product list and opens a
				// single liquidation editor for all of them; rows without an id are skipped.
				List<Object[]> produtosArray = SelectionHelper.getObjects(tvProdutos.getSelection());

				if (produtosArray == null || produtos.isEmpty())
					return;
				List<Produto> listaProdutos = Lists.newArrayList();
				for (Object[] object : produtosArray) {
					if (object[0] != null) {
						listaProdutos.add(new ProdutoViewModel().find(Long.valueOf(object[0].toString())));
					}
				}
				try {
					getSite().getPage().openEditor(new LiquidacaoProdutoEditorInput(listaProdutos), "br.com.velvonor.ecf.telas.editors.LiquidacaoProdutoEditor");
				} catch (PartInitException e1) {
					log.error(e1.getMessage());
				}

			}
		});
		mntmLancarLiquidacao.setText("Lançar liquidação");
		mntmLancarLiquidacao.setImage(ResourceManager.getPluginImage("produto/promocao16.png"));
		mntmLancarLiquidacao.setEnabled(UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos());

		miAlteracaoManualEstoque = new MenuItem(menu, SWT.NONE);
		miAlteracaoManualEstoque.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Each selected id is loaded, and ids that no longer resolve to a product are
				// skipped. The list is reloaded only when the dialog closes with OK.
				List<Object[]> selecionados = SelectionHelper.getObjects(tvProdutos.getSelection());
				List<Produto> produtosSelecionados = Lists.newArrayList();
				if (selecionados == null || selecionados.isEmpty())
					return;
				for (Object[] obj : selecionados) {
					Produto produto = viewModel.findById(Long.valueOf(obj[0].toString()));

					if (produto == null)
						continue;
					produtosSelecionados.add(produto);
				}
				if (new EntradaProdutoSemNotaFiscalDialog(produtosSelecionados).open() == Window.OK)
					actionAtualizarTabela.run();
			}
		});
		miAlteracaoManualEstoque.setText("Ajuste manual de estoque");
		miAlteracaoManualEstoque.setImage(ResourceManager.getPluginImage("produto/produtoAdd16.png"));
		miAlteracaoManualEstoque.setEnabled(UsuarioHelper.getUsuarioLogado().getPapel().isLancamentoProdutoAvulso());

		// OPÇÕES DE VER RESERVAS -
		if (PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueReservadoDisponivel()
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirColunasEstoqueTotal()
				|| PreferenciaHelper.getPreferenciaEmpresaLogada().isNaoPermitirVendaEstoqueReservado()) {
			miVerReservas = new MenuItem(menu, SWT.NONE);
			miVerReservas.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Object[] selecionado = (Object[]) SelectionHelper.getObject(tvProdutos.getSelection());
					if (selecionado == null)
						return;
					Produto produto = viewModel.findById(Long.valueOf(selecionado[0].toString()));
					try {
						// The command is run directly with a null event; an ExecutionException is
						// only logged.
						new ShowProdutosReservadosCommand(produto).execute(null);
					} catch (ExecutionException e1) {
						log.error(e1.getMessage());
					}
				}
			});
			miVerReservas.setText("Ver reservas");
			miVerReservas.setImage(ResourceManager.getPluginImage("relatorio/report16.png"));
		}

		// Whole-stock totals, filled by atualizarTotalizadorEstoque from their own queries
		// regardless of what the table shows.
		sctnTotalEstoque = formToolkit.createSection(formProdutos.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		sctnTotalEstoque.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnTotalEstoque);
		sctnTotalEstoque.setText("Total em estoque");
		sctnTotalEstoque.setExpanded(true);

		Composite compositeTotalEstoque = new Composite(sctnTotalEstoque, SWT.NONE);
		formToolkit.adapt(compositeTotalEstoque);
		formToolkit.paintBordersFor(compositeTotalEstoque);
		sctnTotalEstoque.setClient(compositeTotalEstoque);
		compositeTotalEstoque.setLayout(new GridLayout(6, false));

		Label lblValorEmEstoque = new Label(compositeTotalEstoque, SWT.NONE);
		lblValorEmEstoque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorEmEstoque, true, true);
		lblValorEmEstoque.setText("Valor em estoque");

		txtValorEstoque = new Text(compositeTotalEstoque, SWT.BORDER);
		// The total fields are disabled so they act as display-only values.
		txtValorEstoque.setEnabled(false);
		GridData gd_txtValorEstoque = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValorEstoque.widthHint = 119;
		txtValorEstoque.setLayoutData(gd_txtValorEstoque);
		formToolkit.adapt(txtValorEstoque, true, true);

		Label lblTotalDeItens = new Label(compositeTotalEstoque, SWT.NONE);
		lblTotalDeItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeItens, true, true);
		lblTotalDeItens.setText("Total de itens");

		txtTotalItens = new Text(compositeTotalEstoque, SWT.BORDER);
		txtTotalItens.setEnabled(false);
		txtTotalItens.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalItens, true, true);

		Label lblQtdeEstoque = new Label(compositeTotalEstoque, SWT.NONE);
		lblQtdeEstoque.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQtdeEstoque, true, true);
		lblQtdeEstoque.setText("Quantidade em estoque");

		txtQtdeEstoque = new Text(compositeTotalEstoque, SWT.BORDER);
		txtQtdeEstoque.setEnabled(false);
		txtQtdeEstoque.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtQtdeEstoque, true, true);

		// Totals of the rows currently listed, or of the selected rows once a selection is made;
		// filled by atualizarTotalizadorFiltro.
		sctnTotalFiltro = formToolkit.createSection(formProdutos.getBody(), Section.TWISTIE | Section.TITLE_BAR);
		GridData gd_sctnTotalFiltro = new GridData(SWT.LEFT, SWT.FILL, true, false, 4, 1);
		gd_sctnTotalFiltro.widthHint = 730;
		sctnTotalFiltro.setLayoutData(gd_sctnTotalFiltro);

		formToolkit.paintBordersFor(sctnTotalFiltro);
		sctnTotalFiltro.setText("Totalizador filtro");
		sctnTotalFiltro.setExpanded(true);
		Composite compositeTotalFiltro = new Composite(sctnTotalFiltro, SWT.NONE);
		formToolkit.adapt(compositeTotalFiltro);
		formToolkit.paintBordersFor(compositeTotalFiltro);
		sctnTotalFiltro.setClient(compositeTotalFiltro);
		compositeTotalFiltro.setLayout(new GridLayout(7, false));

		Label lblValorFiltro = new Label(compositeTotalFiltro, SWT.NONE);
		lblValorFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValorFiltro, true, true);
		lblValorFiltro.setText("Valor");

		txtValorFiltro = new Text(compositeTotalFiltro, SWT.BORDER);
		GridData gd_txtValorFiltro = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValorFiltro.widthHint = 105;
		txtValorFiltro.setLayoutData(gd_txtValorFiltro);
		txtValorFiltro.setEnabled(false);
		formToolkit.adapt(txtValorFiltro, true, true);

		Label lblTotalDeItens_1 = new Label(compositeTotalFiltro, SWT.NONE);
		lblTotalDeItens_1.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDeItens_1, true, true);
		lblTotalDeItens_1.setText("Total de itens");

		txtTotalItensSelecionados = new Text(compositeTotalFiltro, SWT.BORDER);
		txtTotalItensSelecionados.setEnabled(false);
		txtTotalItensSelecionados.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtTotalItensSelecionados, true, true);

		Label lblQuantidade = new Label(compositeTotalFiltro, SWT.NONE);
		lblQuantidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblQuantidade, true, true);
		lblQuantidade.setText("Quantidade");

		txtQtdeFiltro = new Text(compositeTotalFiltro, SWT.BORDER);
		txtQtdeFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtQtdeFiltro.setEnabled(false);
		formToolkit.adapt(txtQtdeFiltro, true, true);

		btnMostrarApenasProdutos = new Button(compositeTotalFiltro, SWT.CHECK);
		btnMostrarApenasProdutos.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(btnMostrarApenasProdutos, true, true);
		// Checking swaps the table to products with negative stock; unchecking loads the full
		// list. Neither path applies the other filters.
		btnMostrarApenasProdutos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				mostrarProdutosVermelhos();
			}
		});
		btnMostrarApenasProdutos.setText("Mostrar apenas produtos com estoque negativo");

		tvProdutos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A non-empty selection makes the filter totals describe only the selected rows;
				// clearing the selection leaves the last totals in place.
				List<Object[]> selecionados = SelectionHelper.getObjects(tvProdutos.getSelection());
				if (selecionados != null && !selecionados.isEmpty())
					atualizarTotalizadorFiltro(selecionados);
				// The promotion item is managed here only for users allowed to post offers; for
				// others it keeps the disabled state set when it was created.
				if (selecionados != null && UsuarioHelper.getUsuarioLogado().getPapel().isPermissaoOfertaProdutos()) {
					// With more than one row selected and no company filter, promotion is disabled
					// because it works on a single product. Otherwise, without a company filter,
					// it is re-enabled.
					if(empresaFiltro == null && selecionados.size() > 1){
						mntmLancarPromocao.setEnabled(false);
					} else if (empresaFiltro == null) {
						mntmLancarPromocao.setEnabled(true);
					}
				}

			}

		});

		// The actions appear in the form toolbar in this order; update(true) creates the toolbar
		// items for the actions just added.
		IToolBarManager toolbarManager = formProdutos.getToolBarManager();
		toolbarManager.add(actionProdutosEstoqueAbaixoMinimo);
		toolbarManager.add(actionProdutosEstoqueZerado);
		toolbarManager.add(actionAtualizarTabela);

		formProdutos.getToolBarManager().update(true);
	}

	/**
	 * Fills the whole-stock section from three view model queries, independent of the table
	 * contents. The stock value is rounded to two places and shown as currency; the quantity from
	 * findAllQtdPositiva is rounded the same way and passed through formatarValorMonetario; the
	 * item count is shown as returned.
	 */
	private void atualizarTotalizadorEstoque() {
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal qtdeTotal = BigDecimal.ZERO;
		valorTotal = viewModel.findAllValorTotalEstoque();
		qtdeTotal = viewModel.findAllQtdPositiva();
		txtValorEstoque.setText(NumberFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(valorTotal)));
		txtQtdeEstoque.setText(FormatterHelper.formatarValorMonetario(MoneyHelper.arredondarDuasCasas(qtdeTotal).toString()));
		txtTotalItens.setText(viewModel.findAllQtdTotal().toString());

	}

	/**
	 * Sums the given rows: value adds unit value (position 7) times quantity (position 5),
	 * quantity adds position 5, and the item count is the number of rows. Rows (2.50, 4) and
	 * (10.00, -1) give value 10.00 - 10.00 = 0.00, quantity 3 and 2 items. An empty list shows
	 * zeros.
	 */
	private void atualizarTotalizadorFiltro(List<Object[]> todosProdutos) {
		BigDecimal valorTotal = BigDecimal.ZERO;
		BigDecimal qtdeTotal = BigDecimal.ZERO;
		for (Object[] obj : todosProdutos) {
			// Every row must have values at positions 5 and 7; a null there makes toString throw a
			// NullPointerException and stops the update.
			BigDecimal valorUnitario = new BigDecimal(obj[7].toString());
			BigDecimal quantidade = new BigDecimal(obj[5].toString());
			valorTotal = valorTotal.add(valorUnitario.multiply(quantidade));
			qtdeTotal = qtdeTotal.add(quantidade);
		}
		// Same default-locale currency format as the whole-stock value, applied after rounding to
		// two places.
		txtValorFiltro.setText(DecimalFormat.getCurrencyInstance().format(MoneyHelper.arredondarDuasCasas(valorTotal)));
		txtQtdeFiltro.setText(FormatterHelper.formatarValorMonetario(MoneyHelper.arredondarDuasCasas(qtdeTotal).toString()));
		txtTotalItensSelecionados.setText(String.valueOf(todosProdutos.size()));
	}

	@Override
	public void setFocus() {
		// Deferred with asyncExec, so it runs after the current event finishes; the disposed check
		// covers a view closed before then.
		Display.getDefault().asyncExec(() -> {
			if (txtFiltro != null && !txtFiltro.isDisposed()) {
				// With search text, only the text query runs and the totals are not recomputed;
				// without it, atualizarFiltro applies every filter and updates both totals. Either
				// way the list is reloaded each time the view gets focus.
				if (!txtFiltro.getText().isEmpty()) {
					tvProdutos.setInput(viewModel.findAllFilterForEstoqueView(txtFiltro.getText()));
					tvProdutos.refresh();
				} else
					atualizarFiltro();
				// Focus ends in the internal code/EAN field with its text selected, so the next
				// code typed replaces the previous one.
				txtCodigoInternoEAN.setFocus();
				txtCodigoInternoEAN.selectAll();
			}
		});
	}

	/**
	 * Binds the search field to filtro.searchText. observeDelayed(1000) passes the text on only
	 * after one second without edits, so typing a word causes one query rather than one per key.
	 * setText calls on the field follow the same path, since they also raise Modify.
	 */
	private void bindFiltro(Text txtFiltro) {
		IObservableValue<Object> searchTextObservable = PojoProperties.value("searchText").observe(filtro);
		searchTextObservable.addValueChangeListener(event -> atualizarFiltro());
		DataBindingContext ctx = new DataBindingContext();
		@SuppressWarnings({ "unchecked", "rawtypes" })
		IObservableValue<String> targetObservable = (IObservableValue) WidgetProperties.text(SWT.Modify).observeDelayed(1000, txtFiltro);
		ctx.bindValue(targetObservable, searchTextObservable, null, null);
	}

	/**
	 * Reruns the main query with every active filter, then refreshes the table, the filter totals
	 * and the whole-stock totals. It runs on the UI thread, so the view waits for the query to
	 * return.
	 */
	protected void atualizarFiltro() {
		tvProdutos.setInput(null);
		tvProdutos.refresh();

		if(empresaFiltro == null){
			// The text sent is the search field when it has text, otherwise the internal code/EAN
			// field: an empty search and code "789" query "789". Without a company, all four
			// entity filters are passed; with one, only the text and the company are.
			produtos = viewModel.findAllFiltersForEstoqueView((StringUtils.isEmpty(txtFiltro.getText()) ? txtCodigoInternoEAN.getText() : txtFiltro.getText()),
					filtroDepartamento, filtroSubdepartamento, filtroMarca, filtroFornecedor);
		} else{
			produtos = viewModel.findAllFiltersForEstoqueEmpresaView((StringUtils.isEmpty(txtFiltro.getText()) ? txtCodigoInternoEAN.getText() : txtFiltro.getText()),
					empresaFiltro);
		}
		tvProdutos.setInput(produtos);
		tvProdutos.refresh();
		atualizarTotalizadorFiltro(produtos);
		atualizarTotalizadorEstoque();

	}

	/**
	 * True only for units in this fixed list; the total quantity column uses it to decide whether
	 * to strip trailing zeros. The match is exact and case-sensitive, so "un" is not in the list.
	 */
	private boolean isUnidadeMedidaNaoFormatar(String unidadeMedida) {
		if (Arrays.asList("CX", "FD", "FR", "PC", "PCT", "UN", "SC").contains(unidadeMedida))
			return true;
		else
			return false;
	}

	/**
	 * Empties the four entity fields and the search field and nulls their filters. It leaves the
	 * code fields and empresaFiltro as they are and does not call atualizarFiltro itself.
	 */
	private void limparFiltros() {
		txtDepartamento.setText("");
		txtMarca.setText("");
		txtSubdepartamento.setText("");
		txtFornecedor.setText("");
		txtFiltro.setText("");

		filtroDepartamento = null;
		filtroMarca = null;
		filtroSubdepartamento = null;
		filtroFornecedor = null;
	}

	/**
	 * Picks a row's text color from its total quantity (position 5) and minimum stock (position
	 * 6), checking the company preferences in order: red for a negative total, red for a zero
	 * total, dark yellow at or below the minimum, otherwise black. Position 5 must not be null.
	 */
	private Color getCorProduto(Object[] obj) {
		float total = new BigDecimal(obj[5].toString()).floatValue();
		if (total < 0 && PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirEstoqueVermelho())
			return SWTResourceManager.getColor(SWT.COLOR_RED); // VERMELHO PARA PRODUTOS COM ESTOQUE NEGATIVO
		else if (total == 0 && PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirEstoqueZerado())
			return SWTResourceManager.getColor(SWT.COLOR_RED); // VERMELHO PARA PRODUTOS COM ESTOQUE ZERADO
		else if ((obj[6] != null) && PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirEstoqueMinimo()) {
			// The minimum check compares whole numbers after truncation: total 5.7 and minimum 5
			// both become 5, so the row turns dark yellow.
			int estoqueTotal = new BigDecimal(obj[5].toString()).intValue();
			int estoqueMinimo = new BigDecimal(obj[6].toString()).intValue();
			if (estoqueMinimo >= estoqueTotal) {
				if (!PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirEstoqueMinimo())
					return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW); // AMARELO ESCURO SE ESTIVER ABAIXO DO MÍNIMO
				else
					return SWTResourceManager.getColor(SWT.COLOR_DARK_YELLOW); // AMARELO ESCURO SE ESTIVER ABAIXO DO MÍNIMO
			}
		}

		return SWTResourceManager.getColor(SWT.COLOR_BLACK); // RESTO EM PRETO
	}

	/**
	 * Runs when the negative-stock checkbox changes. It updates only the filter totals, leaving
	 * the whole-stock totals unchanged, and unchecking reloads the unfiltered list rather than the
	 * list from the current filters.
	 */
	public void mostrarProdutosVermelhos() {
		if (btnMostrarApenasProdutos.getSelection()) {
			produtos = viewModel.findAllEstoqueNegativoForEstoqueView();
			tvProdutos.setInput(produtos);
			tvProdutos.refresh();
			atualizarTotalizadorFiltro(produtos);

		} else {
			produtos = viewModel.findAllForEstoqueView();
			tvProdutos.setInput(produtos);
			tvProdutos.refresh();
			atualizarTotalizadorFiltro(produtos);

		}
	}


}
