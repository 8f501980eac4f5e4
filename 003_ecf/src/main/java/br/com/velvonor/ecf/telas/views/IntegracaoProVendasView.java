package br.com.velvonor.ecf.telas.views;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.dialogs.TokenIntegracaoDialog;
import br.com.velvonor.ecf.telas.filtros.BandeiraCartaoEnumFilter;
import br.com.velvonor.ecf.telas.filtros.DepartamentoFilter;
import br.com.velvonor.ecf.telas.filtros.FormaPagamentoEnumFilter;
import br.com.velvonor.ecf.telas.filtros.FornecedorFilter;
import br.com.velvonor.ecf.telas.filtros.FuncionarioFilter;
import br.com.velvonor.ecf.telas.filtros.MaquinaCartaoFilter;
import br.com.velvonor.ecf.telas.filtros.MarcaFilter;
import br.com.velvonor.ecf.telas.filtros.PedidoProVendasFilter;
import br.com.velvonor.ecf.telas.filtros.ProdutoFilter;
import br.com.velvonor.ecf.telas.filtros.ServicoFilter;
import br.com.velvonor.ecf.telas.filtros.SubdepartamentoFilter;
import br.com.velvonor.ecf.telas.filtros.UnidadeMedidaFilter;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Eclipse view with one tab per kind of record exchanged with Pró-Vendas. Each tab's composite is
 * kept in a field so the createAba methods can fill it, and tabs appear in the order
 * createPartControl adds them.
 */
public class IntegracaoProVendasView extends ViewPart {
	/**
	 * This ID must match the view ID registered for the plugin, or the workbench cannot open or
	 * restore this view.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.integracaoProVendasView"; //$NON-NLS-1$

	// Widgets das tabs.
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private IntegracaoProVendasHelper integracaoHelper;
	private TabFolder tabFolder;
	private Text txtEmpresa;
	private Text txtFiltroDepartamento;
	private Text txtFiltroSubdepartamento;
	private Text txtMarcaFiltro;
	private Text txtFiltroUnidadeMedida;
	private Text txtFiltroFornecedor;
	private Text txtFiltroCliente;
	private Text txtFiltroProduto;
	private Text txtFiltroServico;
	private Text txtFiltroFormaPagamento;
	private Text txtFiltroVendedores;
	private Text txtFiltroPedido;
	private CheckboxTableViewer tvDepartamento;
	private CheckboxTableViewer tvSubdepartamento;
	private CheckboxTableViewer tvMarca;
	private CheckboxTableViewer tvUnidadesMedida;
	private CheckboxTableViewer tvFornecedores;
	private CheckboxTableViewer tvClientes;
	private CheckboxTableViewer tvProdutos;
	private CheckboxTableViewer tvServicos;
	private CheckboxTableViewer tvFormaPagamento;
	private TableViewer tvVendedores;
	private TableViewer tvPedidos;
	private Composite compositeSubdepartamento;
	private Composite compositeDepartamentos;
	private Composite compositeMarcas;
	private Composite compositeUnidadesMedida;
	private Composite compositeFornecedores;
	private Composite compositeClientes;
	private Composite compositeProdutos;
	private Composite compositeServicos;
	private Composite compositeFormaPagamento;
	private Composite compositeVendedor;
	private Composite compositePedidos;
	private DepartamentoFilter filtroDepartamento = new DepartamentoFilter();
	private FuncionarioFilter filtroFuncionario = new FuncionarioFilter();
	private SubdepartamentoFilter filtroSubdepartamento = new SubdepartamentoFilter();
	private MarcaFilter filtroMarca = new MarcaFilter();
	private UnidadeMedidaFilter filtroUnidadeMedida = new UnidadeMedidaFilter();
	private FormaPagamentoEnumFilter filtroFormaPagamento = new FormaPagamentoEnumFilter();
	private FornecedorFilter fornecedorFilter = new FornecedorFilter();
	/**
	 * Clients are filtered with the same filter type as suppliers, but with their own instance, so
	 * typing in one tab's filter does not change the other tab's list.
	 */
	private FornecedorFilter clienteFilter = new FornecedorFilter();
	private ProdutoFilter produtoFilter = new ProdutoFilter();
	private ServicoFilter servicoFilter = new ServicoFilter();
	private PedidoProVendasFilter pedidoFilter = new PedidoProVendasFilter();
	private BandeiraCartaoEnumFilter bandeiraFilter = new BandeiraCartaoEnumFilter();
	private MaquinaCartaoFilter maquinaFilter = new MaquinaCartaoFilter();
	private MenuItem mntmVincularJaExistenteDepartamento;
	private MenuItem mntmVincularJaExistenteSubdepartamento;
	private MenuItem mntmVincularJaExistenteMarca;
	private MenuItem mntmVincularJaExistenteUnidadeMedida;
	private MenuItem mntmVincularJaExistenteCliente;
	private MenuItem mntmVincularJaExistenteProduto;
	private MenuItem mntmVincularJaExistenteServico;
	private MenuItem mntmVincularJaExistenteFormaPagamento;
	private MenuItem mntmVincularJaExistenteVendedor;
	private MenuItem mntmDesvincularServico;
	private MenuItem mntmDesvincularProduto;
	private MenuItem mntmDesvincularCliente;
	private MenuItem mntmDesvincularUnidadeMedida;
	private MenuItem mntmDesvincularMarca;
	private MenuItem mntmDesvincularSubdepartamento;
	private MenuItem mntmDesvincularDepartamento;
	private MenuItem mntmDesvincularFormaPagamento;
	private MenuItem mntmDesvincularVendedor;
	private Button btnSincronizarTodosClientes;
	private Button btnSincronizarSelecionadosClientes;
	private Button btnSincronizarTodosProdutos;
	private Button btnSincronizarSelecionadosProdutos;
	private Button btnSincronizarTodosServicos;
	private Button btnSincronizarSelecionadosServicos;
	private Button btnSincronizarTodosUnidadesMedida;
	private Button btnSincronizarSelecionadosUnidadesMedida;
	private Button btnSincronizarTodosFornecedores;
	private Button btnSincronizarSelecionadosFornecedores;
	private Button btnSincronizarTodosMarcas;
	private Button btnSincronizarSelecionadosMarcas;
	private Button btnSincronizarTodosSubdepartamentos;
	private Button btnSincronizarSelecionadosSubdepartamentos;
	private Button btnSincronizarTodosDepartamentos;
	private Button btnSincronizarSelecionadosDepartamentos;
	private Button btnSincronizarTodosFormaPagamento;
	private Button btnSincronizarSelecionadosFormaPagamento;
	private Button btnSincronizarTodosBandeiras;
	private Button btnSincronizarSelecionadosBandeiras;

	// Variável utilizada para definir se a tela foi inicializada.
	protected boolean telaIniciada = false;

	private MenuItem mntmResolverErroCliente;
	private MenuItem mntmResolverErroVendedor;
	private MenuItem mntmResolverErroFormaPagamento;
	private MenuItem mntmResolverErroItem;
	private Composite compositeBandeira;
	private Text txtFiltroBandeira;
	private CheckboxTableViewer tvBandeira;
	private MenuItem mntmVincularJaExistenteBandeira;
	private MenuItem mntmDesvincularBandeira;
	private Composite compositeMaquinaCartao;
	private Button btnSincronizarTodosMaquinaCartao;
	private Button btnSincronizarSelecionadosMaquinaCartao;
	private Text txtFiltroMaquinaCartao;
	private CheckboxTableViewer tvMaquinaCartao;
	private MenuItem mntmVincularJaExistenteMaquina;
	private MenuItem mntmDesvincularMaquina;
	private MenuItem mntmResolverDivergenciasCliente;
	private TabItem tbtmMaquinaCartao;

	public IntegracaoProVendasView() {
		// The helper is bound to the logged-in company when the view is built. Later company
		// changes go through setEmpresa on this same helper, so any code holding the helper sees
		// the new company.
		this.integracaoHelper = new IntegracaoProVendasHelper(EmpresaHelper.getEmpresaLogada());
	}

	@Override
	public void createPartControl(Composite parent) {

		// Formulário.
		Form formIntegracao = formToolkit.createForm(parent);
		formIntegracao.setImage(ResourceManager.getPluginImage("integracao/integracaoNuvem32.png")); //$NON-NLS-1$
		formToolkit.paintBordersFor(formIntegracao);
		formIntegracao.setText("Integração Pró-Vendas");
		// Four columns in the header row: the company label, the read-only company field, the
		// change-company button and the Token button. The tab folder below spans all four.
		formIntegracao.getBody().setLayout(new GridLayout(4, false));

		Label lblEmpresa = new Label(formIntegracao.getBody(), SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(formIntegracao.getBody(), SWT.BORDER);
		// The company is shown but not typed. It changes only through the change-company button.
		txtEmpresa.setEditable(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		Button btnTrocarEmpresa = new Button(formIntegracao.getBody(), SWT.NONE);
		btnTrocarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null return means the dialog was cancelled. The helper then keeps its current
				// company, but data is still reloaded and bindings rebuilt for that company.
				Empresa empresa = DialogHelper.openEmpresaSelectionDialog();
				if (empresa != null)
					integracaoHelper.setEmpresa(empresa);
				// Reload before rebinding so the bindings are created against the new company's
				// data and not the previous one's.
				buscarDados();
				initDataBindings();
			}
		});
		btnTrocarEmpresa.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		formToolkit.adapt(btnTrocarEmpresa, true, true);

		Button btnToken = new Button(formIntegracao.getBody(), SWT.NONE);
		btnToken.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The token is stored and functions are re-enabled only when the dialog ends with
				// OK. On cancel, nothing changes except that the data is fetched again.
				TokenIntegracaoDialog dialog = new TokenIntegracaoDialog("PROVENDAS");
				if (dialog.open() == Window.OK) {
					NotifierHelper.notifySuccess("Sucesso", "Token registrado com sucesso.");
					integracaoHelper.setTokenIntegracao(dialog.getTokenIntegracao());
					// Runs right after the token is set, so buttons that depend on a token become
					// usable without reopening the view.
					habilitarFuncoes();
				}
				// This runs on both OK and cancel, so the current tab is refreshed even when no
				// token was registered.
				buscarDados();
			}
		});
		btnToken.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/bloqueioSistema/desbloqueio16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		formToolkit.adapt(btnToken, true, true);
		btnToken.setText("Token");

		// Folhas.
		tabFolder = new TabFolder(formIntegracao.getBody(), SWT.NONE);
		tabFolder.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Switching tabs reloads data only after the screen is marked as started. The flag
				// starts false and is not set in this method, so tab selections before that point
				// do not fetch anything.
				if (telaIniciada)
					buscarDados();
			}
		});
		// The horizontal span of 4 must equal the body's GridLayout column count, or the tab
		// folder will not take the full width under the header row.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Folha de pedidos importados.
		TabItem tbtmPedidos = new TabItem(tabFolder, SWT.NONE);
		tbtmPedidos.setImage(ResourceManager.getPluginImage("pedido/pedido16.png")); //$NON-NLS-1$
		tbtmPedidos.setText(" Pedidos");

		// The composite is set as the tab's control before createAbaPedidos runs, because that
		// method builds its widgets into this field.
		this.compositePedidos = new Composite(tabFolder, SWT.NONE);
		tbtmPedidos.setControl(compositePedidos);
		formToolkit.paintBordersFor(compositePedidos);
		// Orders use three columns while most other tabs use four, so the widgets added by
		// createAbaPedidos must fit a three-column grid.
		compositePedidos.setLayout(new GridLayout(3, false));
		formToolkit.adapt(compositePedidos, true, true);
		createAbaPedidos();

		// Folha de clientes.
		TabItem tbtmClientes = new TabItem(tabFolder, SWT.NONE);
		tbtmClientes.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png")); //$NON-NLS-1$
		tbtmClientes.setText(" Clientes");

		// Each remaining tab follows the same pattern: create the composite, attach it to its tab,
		// set the layout, then call the matching createAba method that fills it.
		this.compositeClientes = new Composite(tabFolder, SWT.NONE);
		tbtmClientes.setControl(compositeClientes);
		formToolkit.paintBordersFor(compositeClientes);
		compositeClientes.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeClientes, true, true);
		createAbaClientes();

		// Folha de produtos.
		TabItem tbtmProdutos = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutos.setImage(ResourceManager.getPluginImage("produto/produto16.png")); //$NON-NLS-1$
		tbtmProdutos.setText(" Produtos");

		this.compositeProdutos = new Composite(tabFolder, SWT.NONE);
		tbtmProdutos.setControl(compositeProdutos);
		formToolkit.paintBordersFor(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeProdutos, true, true);
		createAbaProdutos();

		// Folha de formas de pagamento.
		TabItem tbtmFormaPagamento = new TabItem(tabFolder, SWT.NONE);
		tbtmFormaPagamento.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard16.png")); //$NON-NLS-1$
		tbtmFormaPagamento.setText(" Formas de pagamento");

		// This composite comes from the toolkit rather than a plain constructor, and it is still
		// adapted afterwards as the other tabs are.
		this.compositeFormaPagamento = formToolkit.createComposite(tabFolder, SWT.NULL);
		tbtmFormaPagamento.setControl(compositeFormaPagamento);
		formToolkit.paintBordersFor(compositeFormaPagamento);
		compositeFormaPagamento.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeFormaPagamento, true, true);
		createAbaFormaPagamento();

		// Folha de Vendedor
		TabItem tbtmVendedor = new TabItem(tabFolder, SWT.NONE);
		tbtmVendedor.setImage(ResourceManager.getPluginImage("funcionario/funcionario16.png")); //$NON-NLS-1$
		tbtmVendedor.setText(" Vendedores");

		this.compositeVendedor = formToolkit.createComposite(tabFolder, SWT.NULL);
		tbtmVendedor.setControl(compositeVendedor);
		formToolkit.paintBordersFor(compositeVendedor);
		// The sellers tab uses two columns, so its contents must fit a two-column grid.
		compositeVendedor.setLayout(new GridLayout(2, false));
		formToolkit.adapt(compositeVendedor, true, true);
		createAbaVendedores();

		// Folha de BandeiraCartao
		TabItem tbtmBandeiraCartao = new TabItem(tabFolder, SWT.NONE);
		tbtmBandeiraCartao.setImage(ResourceManager.getPluginImage("caixa/cartoes.png")); //$NON-NLS-1$
		tbtmBandeiraCartao.setText(" Bandeiras");

		this.compositeBandeira = formToolkit.createComposite(tabFolder, SWT.NULL);
		tbtmBandeiraCartao.setControl(compositeBandeira);
		formToolkit.paintBordersFor(compositeBandeira);
		compositeBandeira.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeBandeira, true, true);
		createAbaBandeiras();

		// Folha de MaquinaCartao
		tbtmMaquinaCartao = new TabItem(tabFolder, SWT.NONE);
		tbtmMaquinaCartao.setImage(ResourceManager.getPluginImage("financeiro/maquinaCard16.png")); //$NON-NLS-1$
		tbtmMaquinaCartao.setText(" Máquina cartão");

		this.compositeMaquinaCartao = formToolkit.createComposite(tabFolder, SWT.NULL);
		tbtmMaquinaCartao.setControl(compositeMaquinaCartao);
		formToolkit.paintBordersFor(compositeMaquinaCartao);
		compositeMaquinaCartao.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeMaquinaCartao, true, true);
		createAbaMaquinaCartao();

		// Folha de serviços importados.
		TabItem tbtmServicos = new TabItem(tabFolder, SWT.NONE);
		tbtmServicos.setImage(ResourceManager.getPluginImage("servico/servico16.png")); //$NON-NLS-1$
		tbtmServicos.setText(" Serviços");

		this.compositeServicos = new Composite(tabFolder, SWT.NONE);
		tbtmServicos.setControl(compositeServicos);
		formToolkit.paintBordersFor(compositeServicos);
		compositeServicos.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeServicos, true, true);
		createAbaServicos();

		// Folha de fornecedores importados.
		TabItem tbtmFornecedores = new TabItem(tabFolder, SWT.NONE);
		tbtmFornecedores.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png")); //$NON-NLS-1$
		tbtmFornecedores.setText(" Fornecedores");

		this.compositeFornecedores = new Composite(tabFolder, SWT.NONE);
		tbtmFornecedores.setControl(compositeFornecedores);
		formToolkit.paintBordersFor(compositeFornecedores);
		compositeFornecedores.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeFornecedores, true, true);
		creataAbaFornecedores();

		// Folha de departamentos.
		TabItem tbtmDepartamentos = new TabItem(tabFolder, SWT.NONE);
		tbtmDepartamentos.setImage(ResourceManager.getPluginImage("departamento/departamento16.png")); //$NON-NLS-1$
		tbtmDepartamentos.setText(" Departamentos");

		compositeDepartamentos = new Composite(tabFolder, SWT.NONE);
		tbtmDepartamentos.setControl(compositeDepartamentos);
		formToolkit.paintBordersFor(compositeDepartamentos);
		compositeDepartamentos.setLayout(new GridLayout(4, false));
		// Refreshes the form's toolbar while the tabs are still being built. The same call is
		// repeated for subdepartments.
		formIntegracao.getToolBarManager().update(true);
		formToolkit.adapt(compositeDepartamentos, true, true);
		createAbaDepartamento();

		// Folha de subdepartamentos.
		TabItem tbtmSubdepartamento = new TabItem(tabFolder, SWT.NONE);
		tbtmSubdepartamento.setImage(ResourceManager.getPluginImage("subdepartamento/Subdepartamento16.png")); //$NON-NLS-1$
		tbtmSubdepartamento.setText(" Subdepartamento");

		compositeSubdepartamento = new Composite(tabFolder, SWT.NONE);
		tbtmSubdepartamento.setControl(compositeSubdepartamento);
		formToolkit.paintBordersFor(compositeSubdepartamento);
		compositeSubdepartamento.setLayout(new GridLayout(4, false));
		formIntegracao.getToolBarManager().update(true);
		formToolkit.adapt(compositeSubdepartamento, true, true);
		createAbaSubdepartamento();

		// Folha de marcas.
		TabItem tbtmMarca = new TabItem(tabFolder, SWT.NONE);
		tbtmMarca.setImage(ResourceManager.getPluginImage("marca/tagMarca16.png")); //$NON-NLS-1$
		tbtmMarca.setText(" Marcas");

		this.compositeMarcas = new Composite(tabFolder, SWT.NONE);
		tbtmMarca.setControl(compositeMarcas);
		formToolkit.paintBordersFor(compositeMarcas);
		compositeMarcas.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeMarcas, true, true);
		createAbaMarca();

		// Folha de unidades de medida.
		TabItem tbtmUnidadesMedida = new TabItem(tabFolder, SWT.NONE);
		tbtmUnidadesMedida.setImage(ResourceManager.getPluginImage("unidadeMedida/unidadeMedida16.png")); //$NON-NLS-1$
		tbtmUnidadesMedida.setText(" Unidades de medida");

		this.compositeUnidadesMedida = new Composite(tabFolder, SWT.NONE);
		tbtmUnidadesMedida.setControl(compositeUnidadesMedida);
		formToolkit.paintBordersFor(compositeUnidadesMedida);
		compositeUnidadesMedida.setLayout(new GridLayout(4, false));
		formToolkit.adapt(compositeUnidadesMedida, true, true);
		createAbaUnidadesMedida();

		// Bindings are set up only after every createAba method has run, because they depend on
		// the viewers and text fields those methods create.
		initDataBindings();
		// Enabling or disabling functions runs last, once all buttons and menu items exist.
		habilitarFuncoes();
	}

}
