/*
 * Builds a tabbed workbench view that lines up local registry data (clients, products, services,
 * suppliers, departments, subdepartments, brands, units, payment forms, card brands, card
 * machines, salespeople) and imported orders with records on a remote sales service. A single
 * IntegracaoProVendasHelper holds the company, the token, the loaded lists and the last API
 * errors. Selecting a tab, pressing refresh or focusing the view calls buscarDados, which fetches
 * that tab's list in a background Job. Sync buttons call sincronizarDados, menu items link or
 * unlink one row, and getErrosAPI then decides between a success notice and an error dialog.
 */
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
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.dominio.modelo.proVendas.pedido.PedidoProVendas;
import br.com.velvonor.ecf.telas.dialogs.PendenciasProVendasDialog;
import java.math.BigDecimal;
import java.text.NumberFormat;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.wb.swt.TableViewerColumnSorter;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import com.google.gson.JsonObject;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.unidadeMedida.UnidadeMedida;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.meiopagamento.BandeiraCartaoEnum;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;

/**
 * View part whose widgets are all created in createPartControl and its createAba helpers. Most
 * tabs share one pattern: sync buttons, a filter text, a table and a link/unlink menu. Fields keep
 * the widgets that listeners in other methods must reach, such as viewers, menu items and buttons.
 * The helper in integracaoHelper is the only place fetched data lives between calls.
 */
public class IntegracaoProVendasView extends ViewPart {
	/**
	 * The workbench refers to this view by this id string, so a changed value no longer matches
	 * what the rest of the application uses to open or find it.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.views.integracaoProVendasView"; //$NON-NLS-1$

	// Widgets das tabs.
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Shared by every tab and by both background jobs. Jobs call its buscar and sincronizar
	 * methods off the UI thread, and their done callbacks then read its lists and getErrosAPI on
	 * the UI thread. The constructor creates it, and the company and token buttons change its
	 * state later.
	 */
	private IntegracaoProVendasHelper integracaoHelper;
	private TabFolder tabFolder;
	private Text txtEmpresa;
	/**
	 * Filter inputs, one per tab. Each key listener copies the whole text into the matching filter
	 * and refreshes the viewer, so the result follows the text after every key release.
	 */
	private Text txtFiltroDepartamento;
	private Text txtFiltroSubdepartamento;
	private Text txtMarcaFiltro;
	
//	**************** Unidade Medidas **************************************************************
	private Text txtFiltroUnidadeMedida;
	private Text txtFiltroFornecedor;
	private Text txtFiltroCliente;
	private Text txtFiltroProduto;
	private Text txtFiltroServico;
	private Text txtFiltroFormaPagamento;
	private Text txtFiltroVendedores;
	private Text txtFiltroPedido;
	/**
	 * Check-box viewers for the tabs whose "Sincronizar selecionados" button sends the checked
	 * rows. The salespeople and orders tabs use plain TableViewers because neither offers
	 * selective sync.
	 */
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
	/**
	 * Tab bodies. createPartControl assigns each field before it calls the createAba method that
	 * builds widgets into it. A createAba method that runs while its field is still null would
	 * pass a null parent to the widget constructors.
	 */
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
	/**
	 * Viewer filters, one instance per tab, added to their viewer once in the createAba method.
	 * Only setSearchText changes them afterwards, followed by a viewer refresh that applies them
	 * again to the current input.
	 */
	private DepartamentoFilter filtroDepartamento = new DepartamentoFilter();
	private FuncionarioFilter filtroFuncionario = new FuncionarioFilter();
	private SubdepartamentoFilter filtroSubdepartamento = new SubdepartamentoFilter();
	private MarcaFilter filtroMarca = new MarcaFilter();
	private UnidadeMedidaFilter filtroUnidadeMedida = new UnidadeMedidaFilter();
	private FormaPagamentoEnumFilter filtroFormaPagamento = new FormaPagamentoEnumFilter();
	/**
	 * Clients and suppliers both use FornecedorFilter, but as two separate instances, so text
	 * typed in one tab never narrows the other tab's table.
	 */
	private FornecedorFilter fornecedorFilter = new FornecedorFilter();
	private FornecedorFilter clienteFilter = new FornecedorFilter();
	private ProdutoFilter produtoFilter = new ProdutoFilter();
	private ServicoFilter servicoFilter = new ServicoFilter();
	private PedidoProVendasFilter pedidoFilter = new PedidoProVendasFilter();
	private BandeiraCartaoEnumFilter bandeiraFilter = new BandeiraCartaoEnumFilter();
	private MaquinaCartaoFilter maquinaFilter = new MaquinaCartaoFilter();
	/**
	 * Context-menu items are kept as fields so each table's selection listener can switch them.
	 * Link is enabled only for a row that has no remote JSON and unlink only for a row that has
	 * one.
	 */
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
	/**
	 * Sync buttons are fields so habilitarFuncoes can enable or disable them from the token state
	 * after the tabs are built and again after a token is saved.
	 */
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

	/**
	 * Order-tab menu items. The tvPedidos selection listener enables each one from the matching
	 * problem flag of the selected order.
	 */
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

	/**
	 * The helper starts with the company that is logged in when the view is constructed.
	 * txtEmpresa shows that company through initDataBindings until the company button picks
	 * another.
	 */
	public IntegracaoProVendasView() {
		this.integracaoHelper = new IntegracaoProVendasHelper(EmpresaHelper.getEmpresaLogada());
	}

	/**
	 * Builds the header row and then the tabs, in the order Pedidos, Clientes, Produtos, Formas de
	 * pagamento, Vendedores, Bandeiras, Máquina cartão, Serviços, Fornecedores, Departamentos,
	 * Subdepartamento, Marcas, Unidades de medida, which gives indexes 0 to 12. Both switches in
	 * buscarDados map these indexes to fetches and viewers, so moving or inserting a tab here
	 * needs the same change there. No data is loaded here; the first load comes from setFocus.
	 */
	@Override
	public void createPartControl(Composite parent) {

		// Formulário.
		Form formIntegracao = formToolkit.createForm(parent);
		formIntegracao.setImage(ResourceManager.getPluginImage("integracao/integracaoNuvem32.png")); //$NON-NLS-1$
		formToolkit.paintBordersFor(formIntegracao);
		formIntegracao.setText("Integração Pró-Vendas");
		// Four columns in the header: label, company text, company button and token button. Only
		// the company text grabs extra width, and the tab folder below spans all four columns.
		formIntegracao.getBody().setLayout(new GridLayout(4, false));

		Label lblEmpresa = new Label(formIntegracao.getBody(), SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(formIntegracao.getBody(), SWT.BORDER);
		// Read-only, because the text only shows the company value bound in initDataBindings and
		// is not meant to be edited.
		txtEmpresa.setEditable(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		Button btnTrocarEmpresa = new Button(formIntegracao.getBody(), SWT.NONE);
		btnTrocarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result, such as a cancelled dialog, keeps the current company. The tab is
				// still reloaded and the binding rebuilt afterwards.
				Empresa empresa = DialogHelper.openEmpresaSelectionDialog();
				if (empresa != null)
					integracaoHelper.setEmpresa(empresa);
				buscarDados();
				// Rebinding is needed because the binding observes the Empresa object the helper
				// returned when the binding was made. A plain-object observable does not notice
				// the helper switching to another instance, so without this call the text would
				// keep showing the old company.
				initDataBindings();
			}
		});
		btnTrocarEmpresa.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/selecionar16.png")); //$NON-NLS-1$ //$NON-NLS-2$
		formToolkit.adapt(btnTrocarEmpresa, true, true);

		Button btnToken = new Button(formIntegracao.getBody(), SWT.NONE);
		btnToken.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TokenIntegracaoDialog dialog = new TokenIntegracaoDialog("PROVENDAS");
				// Only on OK is the new token stored and the sync buttons re-evaluated through
				// habilitarFuncoes. The success notice is shown before the token is handed to the
				// helper.
				if (dialog.open() == Window.OK) {
					NotifierHelper.notifySuccess("Sucesso", "Token registrado com sucesso.");
					integracaoHelper.setTokenIntegracao(dialog.getTokenIntegracao());
					habilitarFuncoes();
				}
				// Runs whether or not the dialog was confirmed, so cancelling the token dialog
				// still reloads the selected tab.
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
				// telaIniciada becomes true at the end of the first buscarDados, which setFocus
				// triggers. Until then, selecting a tab loads nothing.
				if (telaIniciada)
					buscarDados();
			}
		});
		// Spans all four header columns and grabs space in both directions so the tab content
		// fills the rest of the form.
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);

		// Folha de pedidos importados.
		TabItem tbtmPedidos = new TabItem(tabFolder, SWT.NONE);
		tbtmPedidos.setImage(ResourceManager.getPluginImage("pedido/pedido16.png")); //$NON-NLS-1$
		tbtmPedidos.setText(" Pedidos");

		// The composite is stored in its field before createAbaPedidos runs, because that method
		// builds every widget of the tab into compositePedidos. The other tabs below follow the
		// same order: create, assign, then build.
		this.compositePedidos = new Composite(tabFolder, SWT.NONE);
		tbtmPedidos.setControl(compositePedidos);
		formToolkit.paintBordersFor(compositePedidos);
		compositePedidos.setLayout(new GridLayout(3, false));
		formToolkit.adapt(compositePedidos, true, true);
		createAbaPedidos();

		// Folha de clientes.
		TabItem tbtmClientes = new TabItem(tabFolder, SWT.NONE);
		tbtmClientes.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png")); //$NON-NLS-1$
		tbtmClientes.setText(" Clientes");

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
		// Only two columns here, since the salespeople tab has a filter label and text above its
		// table but no sync buttons.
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

		// Binding and the token check run last because both need widgets created above.
		// initDataBindings needs txtEmpresa, and habilitarFuncoes sets the enabled state of sync
		// buttons built by the createAba methods.
		initDataBindings();
		// A missing token shows its warning as soon as the view is built.
		habilitarFuncoes();
	}
	
	/*************************************
	 * Aba de Pedidos
	 *************************************/
	private void createAbaPedidos() {
		// Builds the orders tab at index 0: a refresh button, a filter and a read-only table of
		// orders, plus a context menu whose items open a pending-issue dialog for the selected
		// order. The grid has three columns, so the button, label and text fill the first row and
		// the table spans the row below.
		Button btnAtualizar = new Button(compositePedidos, SWT.NONE);
		btnAtualizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The button sits on tab 0, so buscarDados sees index 0. It clears the helper's
				// orders, shows the emptied list and then imports again in the background.
				buscarDados();
			}
		});
		formToolkit.adapt(btnAtualizar, true, true);
		btnAtualizar.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnAtualizar.setText("Atualizar");
		
		Label lblFiltroPedidos = new Label(compositePedidos, SWT.NONE);
		lblFiltroPedidos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroPedidos, true, true);
		lblFiltroPedidos.setText("Filtro");
		
		// Grabs the horizontal space left after the button and label in the three-column row.
		txtFiltroPedido = new Text(compositePedidos, SWT.BORDER);
		txtFiltroPedido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroPedido, true, true);
		
		txtFiltroPedido.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The whole text is copied on every key release, and refresh applies pedidoFilter
				// again to the current input without fetching anything.
				pedidoFilter.setSearchText(txtFiltroPedido.getText());
				tvPedidos.refresh();
			}
		});
	
		// A plain TableViewer: orders have no check boxes and no sync buttons, only the context
		// menu built at the end of this method.
		tvPedidos = new TableViewer(compositePedidos, SWT.BORDER | SWT.FULL_SELECTION);
		tvPedidos.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tablePedidos = tvPedidos.getTable();
		tablePedidos.setLinesVisible(true);
		tablePedidos.setHeaderVisible(true);
		tablePedidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1));
		formToolkit.paintBordersFor(tablePedidos);
		
		// The filter is added before any input is set, so the first list from buscarDados is
		// already filtered by whatever text is typed.
		tvPedidos.addFilter(pedidoFilter);
		
		tvPedidos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {	
				// SelectionHelper.getObject gives the selected element, which the code treats as
				// possibly null.
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				// An empty selection returns early, so the menu items keep the enabled state left
				// by the last selected order.
				if(pedido == null){
					return;
				}
				
				// Each item is enabled only when the order reports that kind of problem. An order
				// for which all five checks return false leaves all five items disabled.
				mntmResolverErroCliente.setEnabled(pedido.hasErrorCliente());
				mntmResolverDivergenciasCliente.setEnabled(pedido.hasDivergenciasCliente());
				mntmResolverErroFormaPagamento.setEnabled(pedido.hasErrorPagamentos());
				mntmResolverErroItem.setEnabled(pedido.hasErrorItens());
				mntmResolverErroVendedor.setEnabled(pedido.hasErrorVendedor());
			}
		});
	
		TableViewerColumn tvcNumeroPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		// The sorter object is not kept anywhere, so it works only through what its constructor
		// attaches to the column. Its sort key is the value getValue returns, here the order
		// number as a Long.
		new TableViewerColumnSorter(tvcNumeroPedido){

			@Override
			protected Long getValue(Object o) {
				return ((PedidoProVendas)o).getNumero();
			}
			
		};
		tvcNumeroPedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				return ((PedidoProVendas)element).getNumero().toString();
			}
			
		});
		
		TableColumn tblcNumeroPedido = tvcNumeroPedido.getColumn();
		tblcNumeroPedido.setWidth(100);
		tblcNumeroPedido.setText("Código");
		
		TableViewerColumn tvcClientePedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcClientePedido){

			@Override
			protected String getValue(Object o) {
				// Sorts and labels by the client's name as stored on the order, not by anything
				// read from the local registry.
				return ((PedidoProVendas)o).getCliente().getNome();
			}
			
		};
		tvcClientePedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				return ((PedidoProVendas)element).getCliente().getNome();
			}
			
		});
		
		TableColumn tblcClientePedido = tvcClientePedido.getColumn();
		tblcClientePedido.setWidth(400);
		tblcClientePedido.setText("Cliente");
		
		TableViewerColumn tvcMunicipioPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcMunicipioPedido){

			@Override
			protected String getValue(Object o) {
				// A client without a municipality sorts and shows as an empty string instead of
				// failing on getNome_completo.
				return (((PedidoProVendas)o).getCliente().getMunicipio() != null ? ((PedidoProVendas)o).getCliente().getMunicipio().getNome_completo() : "");
			}
			
		};
		tvcMunicipioPedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				return (((PedidoProVendas)element).getCliente().getMunicipio() != null ? ((PedidoProVendas)element).getCliente().getMunicipio().getNome_completo() : "");
			}
			
		});
		
		TableColumn tblcMunicipioPedido = tvcMunicipioPedido.getColumn();
		tblcMunicipioPedido.setWidth(300);
		tblcMunicipioPedido.setText("Município");
		
		TableViewerColumn tvcValorPedido = new TableViewerColumn(tvPedidos, SWT.NONE);
		new TableViewerColumnSorter(tvcValorPedido){

			@Override
			protected BigDecimal getValue(Object o) {
				// The sort key is the BigDecimal total, not the formatted currency text shown in
				// the cell, so ordering follows the amount.
				return ((PedidoProVendas)o).getValor_total();
			}
			
		};
		tvcValorPedido.setLabelProvider(new ColumnLabelProvider(){

			@Override
			public String getText(Object element) {
				// Uses the default locale's currency format. For example, under a pt-BR default
				// locale 1234.5 shows as R$ 1.234,50.
				return NumberFormat.getCurrencyInstance().format(((PedidoProVendas)element).getValor_total());
			}
			
		});
		
		TableColumn tblcValorPedido = tvcValorPedido.getColumn();
		tblcValorPedido.setWidth(300);
		tblcValorPedido.setText("Valor");
		
		// The menu belongs to the orders table. The selection listener above has already set which
		// items are enabled before the user opens it.
		Menu menu = new Menu(tablePedidos);
		tablePedidos.setMenu(menu);
		
		mntmResolverErroCliente = new MenuItem(menu, SWT.NONE);
		mntmResolverErroCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every handler re-reads the selection when clicked, so it acts on the order
				// highlighted at that moment.
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					// The dialog gets the helper so it can work with the same company, token and
					// error list as this view.
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("CLIENTE", pedido, integracaoHelper);
					
					if(dialog.open() == Dialog.OK){
						// On OK, the order client's getClienteEcf record is linked (false means
						// link) to the client code the order carries, converted to a string.
						alterarReferenciaCliente(pedido.getCliente().getClienteEcf(), pedido.getCliente().getCodigo().toString(), false);
						// The same client is then sent alone, as a one-element array, so
						// sincronizarDados takes its selective branch for CLIENTE and afterwards
						// clears the check marks on the clients tab.
						sincronizarDados("CLIENTE", new Object[]{pedido.getCliente().getClienteEcf()});
						// sincronizarDados only schedules a job, so this reload starts without
						// waiting for the sync to finish.
						buscarDados();
					}
				}		
			}
		});
		mntmResolverErroCliente.setText("Resolver pendência com cliente");
		
		mntmResolverDivergenciasCliente = new MenuItem(menu, SWT.NONE);
		mntmResolverDivergenciasCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					// Runs the client's divergence check before the dialog is built with this
					// order, so the dialog receives a client on which that check has already run.
					pedido.getCliente().verificarDivergenciasCliente();
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("DIVERGENCIA_CLIENTE", pedido, integracaoHelper);
					
					if(dialog.open() == Dialog.OK){
						// On OK, the getClienteEcf record is saved through a new
						// ClienteFornecedorService. It is then passed to sincronizarDados as a
						// one-element CLIENTE batch, and the orders are reloaded.
						new ClienteFornecedorService().salvar(pedido.getCliente().getClienteEcf());
						sincronizarDados("CLIENTE", new Object[]{pedido.getCliente().getClienteEcf()});
						buscarDados();
					}
				}	
			}
		});
		mntmResolverDivergenciasCliente.setText("Resolver divergências com cliente");
		
		mntmResolverErroVendedor = new MenuItem(menu, SWT.NONE);
		mntmResolverErroVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("VENDEDOR", pedido, integracaoHelper);
					
					if(dialog.open() == Dialog.OK){
						// With no salesperson on the order nothing is linked, but the order list
						// is still reloaded after OK.
						if(pedido.getVendedor() != null){
							// Links the order salesperson's getVendedorEcf record to the code the
							// order carries, with false for linking. isOK then picks between the
							// success notice and the error dialog.
							if(integracaoHelper.alterarReferenciaVendedor(pedido.getVendedor().getVendedorEcf(), pedido.getVendedor().getCodigo().toString(), false).isOK()){
								NotifierHelper.notifySuccess("Sucesso", "Vendedor vinculado com sucesso!");
							}
							else{
								// The multi-status dialog lists every error the helper collected
								// from the failed call.
								MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
							}
						}
						buscarDados();
					}
				}	
			}
		});
		mntmResolverErroVendedor.setText("Resolver pendência com vendedor");
		
		mntmResolverErroFormaPagamento = new MenuItem(menu, SWT.NONE);
		mntmResolverErroFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					// For payment issues the view does nothing after OK except reload the orders.
					// Any change is left to the dialog, which received the helper.
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("FORMAPAGAMENTO", pedido, integracaoHelper);	
					if(dialog.open() == Dialog.OK) buscarDados();
				}		
			}
		});
		mntmResolverErroFormaPagamento.setText("Resolver pendência com forma de pagamento");
			
		mntmResolverErroItem = new MenuItem(menu, SWT.NONE);
		mntmResolverErroItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				PedidoProVendas pedido = (PedidoProVendas) SelectionHelper.getObject(tvPedidos.getSelection());
				if(pedido != null){
					// Same as payments: after OK the view only reloads, and the dialog does the
					// work on the order's items.
					PendenciasProVendasDialog dialog = new PendenciasProVendasDialog("PRODUTO", pedido, integracaoHelper);
					if(dialog.open() == Dialog.OK){
						buscarDados();
					}
				}		
			}
		});
		mntmResolverErroItem.setText("Resolver pendência com produtos");
	}


	/**
	 * Cria a aba de serviços.
	 */
	private void createAbaServicos() {
		// Builds the services tab at index 7 in the layout the check-box tabs share. The first row
		// of a four-column grid holds two sync buttons, a filter label and a filter text, and
		// below it a check-box table spans all four columns. The table's right-click menu links or
		// unlinks the selected service with a remote record. buscarDados sets the table's input
		// when index 7 is shown.
		btnSincronizarTodosServicos = new Button(compositeServicos, SWT.NONE);
		btnSincronizarTodosServicos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null as the list means every service, and sincronizarDados then calls the
				// helper's no-argument method.
				sincronizarDados("SERVICO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosServicos, true, true);
		btnSincronizarTodosServicos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosServicos.setText("Sincronizar todos");

		btnSincronizarSelecionadosServicos = new Button(compositeServicos, SWT.NONE);
		btnSincronizarSelecionadosServicos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty set of checked rows shows a warning instead of syncing, so this button
				// never passes null or an empty array.
				if (tvServicos.getCheckedElements().length > 0)
					sincronizarDados("SERVICO", tvServicos.getCheckedElements());
				else
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum serviço selecionado");
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosServicos, true, true);
		btnSincronizarSelecionadosServicos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosServicos.setText("Sincronizar selecionados");

		Label lblFiltroServicos = new Label(compositeServicos, SWT.NONE);
		lblFiltroServicos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroServicos, true, true);
		lblFiltroServicos.setText("Filtro");

		txtFiltroServico = new Text(compositeServicos, SWT.BORDER);
		txtFiltroServico.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroServico, true, true);
		txtFiltroServico.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				servicoFilter.setSearchText(txtFiltroServico.getText());
				tvServicos.refresh();
			}
		});

		// newCheckList gives every row a check box. Checked rows are what "Sincronizar
		// selecionados" sends, and they stay checked until a sync of this type finishes.
		tvServicos = CheckboxTableViewer.newCheckList(compositeServicos, SWT.BORDER | SWT.FULL_SELECTION);
		tvServicos.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableServicos = tvServicos.getTable();
		tableServicos.setLinesVisible(true);
		tableServicos.setHeaderVisible(true);
		tableServicos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableServicos);
		// Check marks and selection are separate: the menu items follow the highlighted row, not
		// the checked ones.
		tvServicos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				if (servico == null)
					return;

				// Link and unlink are set from the same test, so for a given service exactly one
				// of the two is enabled.
				mntmVincularJaExistenteServico.setEnabled(servico.getIntegracaoProVendas() == null);
				mntmDesvincularServico.setEnabled(servico.getIntegracaoProVendas() != null);
			}
		});
		// The filter is added once here; later typing only changes its search text.
		tvServicos.addFilter(servicoFilter);

		// A 25-pixel column with an empty label and an icon header. The row's check box is drawn
		// in the first table column, so this column holds it and keeps it apart from the code.
		TableViewerColumn tvcSelecionarServicos = new TableViewerColumn(tvServicos, SWT.CENTER);
		tvcSelecionarServicos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableColumn tblclmnSelecionarServicos = tvcSelecionarServicos.getColumn();
		tblclmnSelecionarServicos.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarServicos.setAlignment(SWT.CENTER);
		tblclmnSelecionarServicos.setWidth(25);

		TableViewerColumn tvcCodigoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		// Sorts on the Long service code; the label provider below shows the same value through
		// toString.
		new TableViewerColumnSorter(tvcCodigoServico) {
			@Override
			protected Long getValue(Object o) {
				return ((Servico) o).getCodigoServico();
			}
		};
		tvcCodigoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico) element).getCodigoServico().toString();
			}
		});

		TableColumn tblcCodigoServico = tvcCodigoServico.getColumn();
		tblcCodigoServico.setWidth(100);
		tblcCodigoServico.setText("Código");

		TableViewerColumn tvcDescricaoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoServico) {
			@Override
			protected String getValue(Object o) {
				return ((Servico) o).getDescricao();
			}
		};
		tvcDescricaoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Servico) element).getDescricao();
			}
		});

		TableColumn tblcDescricaoServico = tvcDescricaoServico.getColumn();
		tblcDescricaoServico.setWidth(500);
		tblcDescricaoServico.setText("Descrição");

		TableViewerColumn tvcIntegradoServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoServico) {
			@Override
			protected String getValue(Object o) {
				// Yes or No depends only on whether a remote JSON object is attached to the
				// service.
				return ((Servico) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Servico d = (Servico) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});

		TableColumn tblclmnIntegracaoServico = tvcIntegradoServico.getColumn();
		tblclmnIntegracaoServico.setWidth(100);
		tblclmnIntegracaoServico.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasServico = new TableViewerColumn(tvServicos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasServico) {
			@Override
			protected String getValue(Object o) {
				// Reads the remote record's descricao member, and services without a remote record
				// sort and show as empty text.
				return ((Servico) o).getIntegracaoProVendas() != null
						? ((Servico) o).getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasServico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Servico d = (Servico) element;
				return d.getIntegracaoProVendas() != null
						? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});

		TableColumn tblclmnDescricaoProVendasServico = tvcDescricaoProVendasServico.getColumn();
		tblclmnDescricaoProVendasServico.setWidth(200);
		tblclmnDescricaoProVendasServico.setText("Descrição Pró Vendas");

		// MENU DA TABELA
		Menu menu = new Menu(tableServicos);
		// The menu is attached to the table, so it opens on right-click over any row; the handlers
		// then read the current selection.
		tableServicos.setMenu(menu);

		mntmVincularJaExistenteServico = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a selected service.
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				if (servico != null) {
					// The picker lists the helper's getRetornoList items, labelled by their
					// descricao member, with "serviço" as the entity word. A null result means the
					// user chose nothing.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao",
							"serviço");

					if (obj != null) {
						// For services, the whole chosen JsonObject goes to the helper with false,
						// meaning link.
						if (integracaoHelper.alterarReferenciaServico(servico, obj, false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Serviço vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
									integracaoHelper.getErrosAPI());
						}

						// refresh only redraws the current input, without fetching again, so the
						// row shows whatever state the helper left on this Servico object.
						tvServicos.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteServico.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteServico.setText("Vincular com cadastro já existente");

		mntmDesvincularServico = new MenuItem(menu, SWT.NONE);
		mntmDesvincularServico.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Servico servico = (Servico) SelectionHelper.getObject(tvServicos.getSelection());
				// Guarded on both a null selection and a missing remote record, so unlinking never
				// starts without a record to remove.
				if (servico != null && servico.getIntegracaoProVendas() != null) {
					// The service's own current remote JSON is passed back with true to remove the
					// link.
					if (integracaoHelper.alterarReferenciaServico(servico, servico.getIntegracaoProVendas(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Serviço desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
								integracaoHelper.getErrosAPI());
					}

					tvServicos.refresh();
				}
			}
		});
		mntmDesvincularServico.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularServico.setText("Desvincular serviço");
	}

	/**
	 * Cria a aba de produtos.
	 */
	private void createAbaProdutos() {
		// Builds the products tab at index 2 with the shared sync buttons, filter, check-box table
		// and link menu. Products differ in two ways. Rows are identified by the string from
		// getCodigoInterno. The link calls pass only the remote record's codigo string instead of
		// the whole JsonObject.
		btnSincronizarTodosProdutos = new Button(compositeProdutos, SWT.NONE);
		btnSincronizarTodosProdutos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null means every product, so the helper's no-argument sincronizarProdutos runs.
				sincronizarDados("PRODUTO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosProdutos, true, true);
		btnSincronizarTodosProdutos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosProdutos.setText("Sincronizar todos");

		btnSincronizarSelecionadosProdutos = new Button(compositeProdutos, SWT.NONE);
		btnSincronizarSelecionadosProdutos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked products are passed as the Object array that getCheckedElements returns;
				// with none checked only a warning is shown.
				if (tvProdutos.getCheckedElements().length > 0)
					sincronizarDados("PRODUTO", tvProdutos.getCheckedElements());
				else
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum produto selecionado");
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosProdutos, true, true);
		btnSincronizarSelecionadosProdutos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosProdutos.setText("Sincronizar selecionados");

		Label lblFiltroProduto = new Label(compositeProdutos, SWT.NONE);
		lblFiltroProduto.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroProduto, true, true);
		lblFiltroProduto.setText("Filtro");

		txtFiltroProduto = new Text(compositeProdutos, SWT.BORDER);
		txtFiltroProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroProduto, true, true);
		txtFiltroProduto.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				produtoFilter.setSearchText(txtFiltroProduto.getText());
				tvProdutos.refresh();
			}
		});

		// The tab's sync batch is made of these check boxes; the selection listener below only
		// drives the menu.
		tvProdutos = CheckboxTableViewer.newCheckList(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION);
		tvProdutos.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableProdutos = tvProdutos.getTable();
		tableProdutos.setLinesVisible(true);
		tableProdutos.setHeaderVisible(true);
		tableProdutos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableProdutos);
		tvProdutos.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// A product with no remote JSON can be linked, and one with a remote JSON can be
				// unlinked.
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produto == null)
					return;

				// Both items are set from one test, so they are never enabled together for the
				// same product.
				mntmVincularJaExistenteProduto.setEnabled(produto.getIntegracaoProVendas() == null);
				mntmDesvincularProduto.setEnabled(produto.getIntegracaoProVendas() != null);
			}
		});
		tvProdutos.addFilter(produtoFilter);

		TableViewerColumn tvcSelecionarProdutos = new TableViewerColumn(tvProdutos, SWT.CENTER);
		tvcSelecionarProdutos.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});

		TableColumn tblclmnSelecionarProdutos = tvcSelecionarProdutos.getColumn();
		tblclmnSelecionarProdutos.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarProdutos.setAlignment(SWT.CENTER);
		tblclmnSelecionarProdutos.setWidth(25);

		TableViewerColumn tvcCodigoInternoProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoInternoProduto) {
			@Override
			protected String getValue(Object o) {
				// The internal code is a String sort key, so ordering is textual, not numeric.
				return ((Produto) o).getCodigoInterno();
			}
		};
		tvcCodigoInternoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getCodigoInterno();
			}
		});

		TableColumn tblcCodigoInternoProdutos = tvcCodigoInternoProduto.getColumn();
		tblcCodigoInternoProdutos.setWidth(100);
		tblcCodigoInternoProdutos.setText("Código interno");

		TableViewerColumn tvcDescricaoProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProduto) {
			@Override
			protected String getValue(Object o) {
				return ((Produto) o).getDescricao();
			}
		};
		tvcDescricaoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getDescricao();
			}
		});

		TableColumn tblcDescricaoProdutos = tvcDescricaoProduto.getColumn();
		tblcDescricaoProdutos.setWidth(500);
		tblcDescricaoProdutos.setText("Descrição");

		TableViewerColumn tvcIntegradoProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoProduto) {
			@Override
			protected String getValue(Object o) {
				return ((Produto) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto d = (Produto) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});

		TableColumn tblclmnIntegracaoProduto = tvcIntegradoProduto.getColumn();
		tblclmnIntegracaoProduto.setWidth(100);
		tblclmnIntegracaoProduto.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasProduto = new TableViewerColumn(tvProdutos, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasProduto) {
			@Override
			protected String getValue(Object o) {
				// A product without a remote record shows and sorts as an empty description.
				return ((Produto) o).getIntegracaoProVendas() != null
						? ((Produto) o).getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasProduto.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Produto d = (Produto) element;
				return d.getIntegracaoProVendas() != null
						? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});

		TableColumn tblclmnDescricaoProVendasProduto = tvcDescricaoProVendasProduto.getColumn();
		tblclmnDescricaoProVendasProduto.setWidth(200);
		tblclmnDescricaoProVendasProduto.setText("Descrição Pró Vendas");

		// MENU DA TABELA
		Menu menu = new Menu(tableProdutos);
		tableProdutos.setMenu(menu);

		mntmVincularJaExistenteProduto = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The handler does nothing unless a product is highlighted.
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				if (produto != null) {
					// The picker labels the helper's getRetornoList items by descricao, with
					// "produto" as the entity word.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),
							"descricao", "produto");

					if (obj != null) {
						// The chosen item's codigo member, read as a string, becomes the product's
						// reference, and false means link.
						if (integracaoHelper
								.alterarReferenciaProduto(produto, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Produto vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
									integracaoHelper.getErrosAPI());
						}

						// Redraws the table so the Integrado and remote-description columns show
						// the product's current state.
						tvProdutos.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteProduto.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteProduto.setText("Vincular com cadastro já existente");

		mntmDesvincularProduto = new MenuItem(menu, SWT.NONE);
		mntmDesvincularProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Produto produto = (Produto) SelectionHelper.getObject(tvProdutos.getSelection());
				// Only a product that already has a remote record can be unlinked.
				if (produto != null && produto.getIntegracaoProVendas() != null) {
					// Unlinking sends the codigo stored in the product's current remote JSON, with
					// true for removal.
					if (integracaoHelper.alterarReferenciaProduto(produto,
							produto.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Produto desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
								integracaoHelper.getErrosAPI());
					}

					tvProdutos.refresh();
				}
			}
		});
		mntmDesvincularProduto.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularProduto.setText("Desvincular produto");
	}

	/**
	 * Builds the clients tab at index 1. Linking and unlinking go through alterarReferenciaCliente
	 * in this class, which the orders tab also calls, so the notice text and the table refresh
	 * live in one place. The remote name column reads the nome member instead of descricao.
	 */
	private void createAbaClientes() {
		btnSincronizarTodosClientes = new Button(compositeClientes, SWT.NONE);
		btnSincronizarTodosClientes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Null sends every client through the helper's no-argument method.
				sincronizarDados("CLIENTE", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosClientes, true, true);
		btnSincronizarTodosClientes.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosClientes.setText("Sincronizar todos");

		btnSincronizarSelecionadosClientes = new Button(compositeClientes, SWT.NONE);
		btnSincronizarSelecionadosClientes.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The checked clients form the batch; with none checked only a warning appears.
				if (tvClientes.getCheckedElements().length > 0) {
					sincronizarDados("CLIENTE", tvClientes.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum cliente selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosClientes, true, true);
		btnSincronizarSelecionadosClientes.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosClientes.setText("Sincronizar selecionados");

		Label lblFiltroCliente = new Label(compositeClientes, SWT.NONE);
		lblFiltroCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroCliente, true, true);
		lblFiltroCliente.setText("Filtro");

		txtFiltroCliente = new Text(compositeClientes, SWT.BORDER);
		txtFiltroCliente.setText("");
		txtFiltroCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1));
		formToolkit.adapt(txtFiltroCliente, true, true);
		txtFiltroCliente.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				clienteFilter.setSearchText(txtFiltroCliente.getText());
				tvClientes.refresh();
			}
		});

		// newCheckList adds SWT.CHECK itself, so also passing it here changes nothing.
		tvClientes = CheckboxTableViewer.newCheckList(compositeClientes,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvClientes.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableClientes = tvClientes.getTable();
		tableClientes.setLinesVisible(true);
		tableClientes.setHeaderVisible(true);
		tableClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableClientes);

		// Drives the link and unlink items from the highlighted client.
		tvClientes.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ClienteFornecedor cliente = (ClienteFornecedor) SelectionHelper.getObject(tvClientes.getSelection());
				if (cliente == null) {
					return;
				}

				// Enabled states are opposite, so exactly one of the two items is active for a
				// selected client.
				mntmVincularJaExistenteCliente.setEnabled(cliente.getIntegracaoProVendas() == null);
				mntmDesvincularCliente.setEnabled(cliente.getIntegracaoProVendas() != null);
			}
		});

		// clienteFilter is its own FornecedorFilter instance, separate from the suppliers tab's
		// filter.
		tvClientes.addFilter(clienteFilter);

		TableViewerColumn tvcSelecionarClientes = new TableViewerColumn(tvClientes, SWT.CENTER);
		tvcSelecionarClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarClientes = tvcSelecionarClientes.getColumn();
		tblclmnSelecionarClientes.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarClientes.setAlignment(SWT.CENTER);
		tblclmnSelecionarClientes.setWidth(25);

		TableViewerColumn tvcCpfCnpjClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		// The sorter is held in a local only; the suppression silences the unused-variable
		// warning, and sorting works through what the constructor attaches to the column.
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsCpfCnpjClientes = new TableViewerColumnSorter(tvcCpfCnpjClientes) {
			// Sorts on the raw CPF/CNPJ string, while the label shows the formatted form. A null
			// number becomes an empty string in both.
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				if (clifor.getCpfCnpj() != null) {
					return clifor.getCpfCnpj();
				}
				return "";
			}
		};
		tvcCpfCnpjClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String cpfCnpj = ((ClienteFornecedor) element).getCpfCnpj();
				if (cpfCnpj != null) {
					// FormatterHelper builds the display form of the stored number; a null number
					// skips formatting and shows an empty cell.
					return FormatterHelper.formatarCpfCnpj(cpfCnpj);
				}
				return "";
			}
		});
		TableColumn tblcCpfCnpjClientes = tvcCpfCnpjClientes.getColumn();
		tblcCpfCnpjClientes.setWidth(200);
		tblcCpfCnpjClientes.setText("CPF/CNPJ");

		TableViewerColumn tvcNomeFantasiaClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsNomeFantasiaClientes = new TableViewerColumnSorter(tvcNomeFantasiaClientes) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				// A missing fantasy name sorts as an empty string instead of null.
				if (clifor.getNomeFantasia() != null) {
					return clifor.getNomeFantasia();
				}
				return "";
			}
		};
		tvcNomeFantasiaClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				return ((ClienteFornecedor) element).getNomeFantasia();
			}
		});
		TableColumn tblclmnNomeFantasiaClientes = tvcNomeFantasiaClientes.getColumn();
		tblclmnNomeFantasiaClientes.setWidth(300);
		tblclmnNomeFantasiaClientes.setText("Nome (fantasia)");

		TableViewerColumn tvcRazaoSocialClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsRazaoSocialClientes = new TableViewerColumnSorter(tvcRazaoSocialClientes) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		};
		tvcRazaoSocialClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor clifor = (ClienteFornecedor) element;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		});
		TableColumn tblclmnRazoSocialClientes = tvcRazaoSocialClientes.getColumn();
		tblclmnRazoSocialClientes.setWidth(300);
		tblclmnRazoSocialClientes.setText("Razão social");

		TableViewerColumn tvcIntegradoClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsIntegradoClientes = new TableViewerColumnSorter(tvcIntegradoClientes) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoClientes = tvcIntegradoClientes.getColumn();
		tblclmnIntegracaoClientes.setWidth(100);
		tblclmnIntegracaoClientes.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasClientes = new TableViewerColumn(tvClientes, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsDescricaoProVendasClientes = new TableViewerColumnSorter(
				tvcDescricaoProVendasClientes) {
			// The remote client's name lives in nome, not descricao as in most other tabs.
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null
						? ((ClienteFornecedor) o).getIntegracaoProVendas().get("nome").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasClientes.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				// Rows without a remote record show an empty remote name.
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("nome").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasClientes = tvcDescricaoProVendasClientes.getColumn();
		tblclmnDescricaoProVendasClientes.setWidth(200);
		tblclmnDescricaoProVendasClientes.setText("Razão social Pró Vendas");

		// The clients menu has no handlers of its own beyond choosing the code; both items
		// delegate to alterarReferenciaCliente.
		Menu menu = new Menu(tableClientes);
		tableClientes.setMenu(menu);

		mntmVincularJaExistenteCliente = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a highlighted client.
				ClienteFornecedor cliente = (ClienteFornecedor) SelectionHelper.getObject(tvClientes.getSelection());
				if (cliente != null) {

					// The picker lists the helper's getRetornoList items by their nome member,
					// with "cliente" as the entity word.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),
							"nome", "cliente");

					if (obj != null) {
						// Passes the chosen record's codigo as a string with false (link). The
						// shared method reports the outcome and refreshes tvClientes.
						alterarReferenciaCliente(cliente, obj.get("codigo").getAsString(), false);
					}
				}
			}
		});
		mntmVincularJaExistenteCliente.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteCliente.setText("Vincular com cadastro já existente");

		mntmDesvincularCliente = new MenuItem(menu, SWT.NONE);
		mntmDesvincularCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor cliente = (ClienteFornecedor) SelectionHelper.getObject(tvClientes.getSelection());
				// Unlinking needs both a selected client and an existing remote record.
				if (cliente != null && cliente.getIntegracaoProVendas() != null) {

					// Reuses the codigo stored in the client's current remote JSON, with true for
					// removal.
					alterarReferenciaCliente(cliente, cliente.getIntegracaoProVendas().get("codigo").getAsString(),
							true);
				}
			}
		});
		mntmDesvincularCliente.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularCliente.setText("Desvincular cliente");
	}

	/**
	 * Builds the suppliers tab at index 8: sync buttons, a filter and a check-box table. It has no
	 * selection listener and no context menu, so suppliers can be synchronized here but not linked
	 * or unlinked one by one. Rows are ClienteFornecedor objects as on the clients tab, and the
	 * remote name is read from nome.
	 */
	private void creataAbaFornecedores() {
		btnSincronizarTodosFornecedores = new Button(compositeFornecedores, SWT.NONE);
		btnSincronizarTodosFornecedores.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Null sends every supplier through the helper's no-argument method.
				sincronizarDados("FORNECEDOR", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosFornecedores, true, true);
		btnSincronizarTodosFornecedores.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosFornecedores.setText("Sincronizar todos");

		btnSincronizarSelecionadosFornecedores = new Button(compositeFornecedores, SWT.NONE);
		btnSincronizarSelecionadosFornecedores.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Checked suppliers form the batch; with none checked only a warning appears.
				if (tvFornecedores.getCheckedElements().length > 0) {
					sincronizarDados("FORNECEDOR", tvFornecedores.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum fornecedor selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosFornecedores, true, true);
		btnSincronizarSelecionadosFornecedores.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosFornecedores.setText("Sincronizar selecionados");

		Label lblFiltroFornecedor = new Label(compositeFornecedores, SWT.NONE);
		lblFiltroFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroFornecedor, true, true);
		lblFiltroFornecedor.setText("Filtro");

		txtFiltroFornecedor = new Text(compositeFornecedores, SWT.BORDER);
		txtFiltroFornecedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroFornecedor, true, true);
		txtFiltroFornecedor.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				fornecedorFilter.setSearchText(txtFiltroFornecedor.getText());
				tvFornecedores.refresh();
			}
		});

		// newCheckList already implies SWT.CHECK, so the extra flag has no effect.
		tvFornecedores = CheckboxTableViewer.newCheckList(compositeFornecedores,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvFornecedores.setContentProvider(ArrayContentProvider.getInstance());
		final Table tableFornecedores = tvFornecedores.getTable();
		tableFornecedores.setLinesVisible(true);
		tableFornecedores.setHeaderVisible(true);
		tableFornecedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableFornecedores);
		// fornecedorFilter is a separate instance from clienteFilter, so the two tabs' search
		// texts never mix.
		tvFornecedores.addFilter(fornecedorFilter);

		TableViewerColumn tvcSelecionarFornecedor = new TableViewerColumn(tvFornecedores, SWT.CENTER);
		tvcSelecionarFornecedor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarFornecedor = tvcSelecionarFornecedor.getColumn();
		tblclmnSelecionarFornecedor.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarFornecedor.setAlignment(SWT.CENTER);
		tblclmnSelecionarFornecedor.setWidth(25);

		TableViewerColumn tvcCpfCnpj = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsCpfCnpj = new TableViewerColumnSorter(tvcCpfCnpj) {
			protected String getValue(Object o) {
				// A null CPF/CNPJ sorts as an empty string; the label formats non-null values
				// through FormatterHelper.
				return ((ClienteFornecedor) o).getCpfCnpj() != null ? ((ClienteFornecedor) o).getCpfCnpj() : "";
			}
		};
		tvcCpfCnpj.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				String cpfCnpj = ((ClienteFornecedor) element).getCpfCnpj();
				if (cpfCnpj != null) {
					return FormatterHelper.formatarCpfCnpj(cpfCnpj);
				}
				return "";
			}
		});
		TableColumn tblcCpfCnpj = tvcCpfCnpj.getColumn();
		tblcCpfCnpj.setWidth(200);
		tblcCpfCnpj.setText("CPF/CNPJ");

		TableViewerColumn tvcNomeFantasia = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsNomeFantasia = new TableViewerColumnSorter(tvcNomeFantasia) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getNomeFantasia();
			}
		};
		tvcNomeFantasia.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				return ((ClienteFornecedor) element).getNomeFantasia();
			}
		});
		TableColumn tblclmnNomeFantasia = tvcNomeFantasia.getColumn();
		tblclmnNomeFantasia.setWidth(300);
		tblclmnNomeFantasia.setText("Nome (fantasia)");

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsRazaoSocial = new TableViewerColumnSorter(tvcRazaoSocial) {
			protected String getValue(Object o) {
				ClienteFornecedor clifor = (ClienteFornecedor) o;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		};
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor clifor = (ClienteFornecedor) element;
				if (clifor.getRazaoSocial() != null) {
					return clifor.getRazaoSocial();
				}
				return "";
			}
		});
		TableColumn tblclmnRazoSocial = tvcRazaoSocial.getColumn();
		tblclmnRazoSocial.setWidth(300);
		tblclmnRazoSocial.setText("Razão social");

		TableViewerColumn tvcIntegradoFornecedores = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsIntegradoCliente = new TableViewerColumnSorter(tvcIntegradoFornecedores) {
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoFornecedores.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoFornecedores = tvcIntegradoFornecedores.getColumn();
		tblclmnIntegracaoFornecedores.setWidth(100);
		tblclmnIntegracaoFornecedores.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasFornecedores = new TableViewerColumn(tvFornecedores, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter tvcsDescricaoProVendasFornecedores = new TableViewerColumnSorter(
				tvcDescricaoProVendasFornecedores) {
			// A supplier's remote name is read from nome, as on the clients tab.
			protected String getValue(Object o) {
				return ((ClienteFornecedor) o).getIntegracaoProVendas() != null
						? ((ClienteFornecedor) o).getIntegracaoProVendas().get("nome").getAsString()
						: "";
			}
		};
		tvcDescricaoProVendasFornecedores.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor d = (ClienteFornecedor) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("nome").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasFornecedores = tvcDescricaoProVendasFornecedores.getColumn();
		tblclmnDescricaoProVendasFornecedores.setWidth(200);
		tblclmnDescricaoProVendasFornecedores.setText("Razão social Pró Vendas");
	}
	
	/**
	 * Builds the units-of-measure tab, the last tab (index 12). Its sync type string is MEDIDA,
	 * and linking passes the whole chosen JsonObject, as for services, brands and departments.
	 */
	private void createAbaUnidadesMedida() {
		btnSincronizarTodosUnidadesMedida = new Button(compositeUnidadesMedida, SWT.NONE);
		btnSincronizarTodosUnidadesMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// "MEDIDA" must match the case label in sincronizarDados; a different string would
				// schedule a job that syncs nothing.
				sincronizarDados("MEDIDA",null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosUnidadesMedida, true, true);
		btnSincronizarTodosUnidadesMedida.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosUnidadesMedida.setText("Sincronizar todos");
		
		btnSincronizarSelecionadosUnidadesMedida = new Button(compositeUnidadesMedida, SWT.NONE);
		btnSincronizarSelecionadosUnidadesMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked units form the batch; with none checked only a warning appears.
				if(tvUnidadesMedida.getCheckedElements().length  > 0) {
					sincronizarDados("MEDIDA",tvUnidadesMedida.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma unidade de medida selecionada");
				}
				
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosUnidadesMedida, true, true);
		btnSincronizarSelecionadosUnidadesMedida.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosUnidadesMedida.setText("Sincronizar selecionados");
		
		Label lblFiltroUnidadeMedida = new Label(compositeUnidadesMedida, SWT.NONE);
		lblFiltroUnidadeMedida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltroUnidadeMedida, true, true);
		lblFiltroUnidadeMedida.setText("Filtro");
		
		txtFiltroUnidadeMedida = new Text(compositeUnidadesMedida, SWT.BORDER);
		txtFiltroUnidadeMedida.setText("");
		txtFiltroUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroUnidadeMedida, true, true);
		txtFiltroUnidadeMedida.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The whole filter text is re-read on each key release and the viewer refreshed.
				filtroUnidadeMedida.setSearchText(txtFiltroUnidadeMedida.getText());
				tvUnidadesMedida.refresh();
			}
		});
		
		// newCheckList already adds the check style, so SWT.CHECK here makes no difference.
		tvUnidadesMedida = CheckboxTableViewer.newCheckList(compositeUnidadesMedida,SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvUnidadesMedida.setContentProvider(ArrayContentProvider.getInstance());
		Table tableUnidadeMedida = tvUnidadesMedida.getTable();
		tableUnidadeMedida.setLinesVisible(true);
		tableUnidadeMedida.setHeaderVisible(true);
		tableUnidadeMedida.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableUnidadeMedida);
		// The selection listener sets the menu items from the highlighted unit.
		tvUnidadesMedida.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				UnidadeMedida unidadeMedida = (UnidadeMedida) SelectionHelper.getObject(tvUnidadesMedida.getSelection());
				if(unidadeMedida == null) {
					return;
				}
				// Exactly one of link or unlink is enabled for a selected unit, depending on
				// whether it has a remote JSON.
				mntmVincularJaExistenteUnidadeMedida.setEnabled(unidadeMedida.getIntegracaoProVendas() == null);
				mntmDesvincularUnidadeMedida.setEnabled(unidadeMedida.getIntegracaoProVendas() != null);
			}
		});

		// Added once; afterwards only the search text changes.
		tvUnidadesMedida.addFilter(filtroUnidadeMedida);
		
		TableViewerColumn tvcSelecionarUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.CENTER);
		tvcSelecionarUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarUnidadeMedida = tvcSelecionarUnidadeMedida.getColumn();
		tblclmnSelecionarUnidadeMedida.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarUnidadeMedida.setAlignment(SWT.CENTER);
		tblclmnSelecionarUnidadeMedida.setWidth(25);
		
		TableViewerColumn tvcSiglaUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcSiglaUnidadeMedida) {
			protected String getValue(Object o) {
				// Sorts by the unit's abbreviation string.
				return ((UnidadeMedida) o).getSigla();
			}
		};
		tvcSiglaUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// A null element shows as empty text instead of failing on getSigla.
				return element == null ? "" : ((UnidadeMedida)element).getSigla();
			}
		});
		TableColumn tblclmnSiglaUnidadeMedida = tvcSiglaUnidadeMedida.getColumn();
		tblclmnSiglaUnidadeMedida.setWidth(150);
		tblclmnSiglaUnidadeMedida.setText("Sigla");

		TableViewerColumn tvcDescricaoUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoUnidadeMedida) {
			protected String getValue(Object o) {
				return ((UnidadeMedida) o).getDescricao();
			}
		};
		tvcDescricaoUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return element == null ? "" : ((UnidadeMedida)element).getDescricao();
			}
		});
		TableColumn tblclmnDescicaoUnidadeMedida = tvcDescricaoUnidadeMedida.getColumn();
		tblclmnDescicaoUnidadeMedida.setWidth(500);
		tblclmnDescicaoUnidadeMedida.setText("Descrição");
		
		TableViewerColumn tvcIntegradoUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoUnidadeMedida) {
			protected String getValue(Object o) {
				// Yes or No depends only on whether a remote JSON object is attached.
				return (((UnidadeMedida) o).getIntegracaoProVendas() != null ? "Sim" : "Não");
			}
		};
		tvcIntegradoUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				UnidadeMedida d = ((UnidadeMedida)element);
				return (d.getIntegracaoProVendas() != null ? "Sim" : "Não");
			}
			
		});

		TableColumn tblclmnIntegracaoUnidadeMedida = tvcIntegradoUnidadeMedida.getColumn();
		tblclmnIntegracaoUnidadeMedida.setWidth(100);
		tblclmnIntegracaoUnidadeMedida.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasUnidadeMedida = new TableViewerColumn(tvUnidadesMedida, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasUnidadeMedida) {
			protected String getValue(Object o) {
				// Rows without a remote record sort with an empty remote description.
				return (((UnidadeMedida) o).getIntegracaoProVendas() != null ? ((UnidadeMedida) o).getIntegracaoProVendas().get("descricao").getAsString() : "");
			}
		};
		tvcDescricaoProVendasUnidadeMedida.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				UnidadeMedida d = ((UnidadeMedida)element);
				return (d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "");
			}
			
		});

		TableColumn tblclmnDescricaoProVendasUnidadeMedida = tvcDescricaoProVendasUnidadeMedida.getColumn();
		tblclmnDescricaoProVendasUnidadeMedida.setWidth(200);
		tblclmnDescricaoProVendasUnidadeMedida.setText("Descrição Pró Vendas");
		
		// Context menu for linking or unlinking the highlighted unit.
		Menu menu = new Menu(tableUnidadeMedida);
		tableUnidadeMedida.setMenu(menu);
		
		mntmVincularJaExistenteUnidadeMedida = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteUnidadeMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An early return replaces nesting: with no selection the handler ends here.
				UnidadeMedida unidadeMedida = (UnidadeMedida) SelectionHelper.getObject(tvUnidadesMedida.getSelection());
				if(unidadeMedida == null) {
					return;
				}
				// The picker uses the helper's getRetornoList, labelled by descricao, with
				// "unidade de medida" as the entity word.
				JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),"descricao","unidade de medida");
				if(obj != null) {
					// The whole chosen JsonObject is handed over with false for linking. A
					// cancelled picker (null) skips both the call and the refresh.
					if(integracaoHelper.alterarReferenciaUnidadeMedida(unidadeMedida,obj,false).isOK()) {
						NotifierHelper.notifySuccess("Sucesso","Unidade de medida vinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",integracaoHelper.getErrosAPI());
					}
					tvUnidadesMedida.refresh();
				}
			}
		});
		mntmVincularJaExistenteUnidadeMedida.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteUnidadeMedida.setText("Vincular com cadastro já existente");

		mntmDesvincularUnidadeMedida = new MenuItem(menu, SWT.NONE);
		mntmDesvincularUnidadeMedida.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no selection the handler ends early.
				UnidadeMedida unidadeMedida = (UnidadeMedida) SelectionHelper.getObject(tvUnidadesMedida.getSelection());
				if(unidadeMedida == null) {
					return;
				}
				// Only a unit that already has a remote record is unlinked.
				if(unidadeMedida.getIntegracaoProVendas() != null) {
					// The unit's own remote JSON goes back with true to remove the link.
					if(integracaoHelper.alterarReferenciaUnidadeMedida(unidadeMedida,unidadeMedida.getIntegracaoProVendas(),true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso","Unidade de medida desvinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",integracaoHelper.getErrosAPI());
					}
					tvUnidadesMedida.refresh();
				}
			}
		});
		mntmDesvincularUnidadeMedida.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularUnidadeMedida.setText("Desvincular unidade de medida");
	}


	/**
	 *	# Aba Formas de Pagamentos
	 *
	 */
	private void createAbaFormaPagamento() {
		// Builds the payment-forms tab at index 3, with sync type FORMAS. Rows are
		// FormaPagamentoEnum values that still carry a remote JSON and are filtered by
		// FormaPagamentoEnumFilter. Links pass the chosen record's codigo string instead of the
		// whole object.
		this.btnSincronizarTodosFormaPagamento = new Button(this.compositeFormaPagamento, SWT.NONE);
		btnSincronizarTodosFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null sends every payment form through the helper's no-argument method.
				sincronizarDados("FORMAS", null);
			}
		});
		this.formToolkit.adapt(btnSincronizarTodosFormaPagamento, true, true);
		btnSincronizarTodosFormaPagamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosFormaPagamento.setText("Sincronizar todos");

		this.btnSincronizarSelecionadosFormaPagamento = new Button(this.compositeFormaPagamento, SWT.NONE);
		btnSincronizarSelecionadosFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked forms are synced; with none checked only a warning appears.
				if(tvFormaPagamento.getCheckedElements().length > 0) {
					sincronizarDados("FORMAS", tvFormaPagamento.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma forma de pagamento selecionada");
				}
			}
		});
		this.formToolkit.adapt(btnSincronizarSelecionadosFormaPagamento, true, true);
		btnSincronizarSelecionadosFormaPagamento.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosFormaPagamento.setText("Sincronizar selecionados");

		Label lblFiltroFormaPagamento = new Label(this.compositeFormaPagamento, SWT.NONE);
		lblFiltroFormaPagamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblFiltroFormaPagamento, true, true);
		lblFiltroFormaPagamento.setText("Filtro");

		this.txtFiltroFormaPagamento = new Text(this.compositeFormaPagamento, SWT.BORDER);
		this.txtFiltroFormaPagamento.setText("");
		this.txtFiltroFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.formToolkit.adapt(txtFiltroFormaPagamento, true, true);
		this.txtFiltroFormaPagamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Copies the whole filter text into the filter and reapplies it with refresh.
				filtroFormaPagamento.setSearchText(txtFiltroFormaPagamento.getText());
				tvFormaPagamento.refresh();
			}
		});

		// The viewer field is assigned here so the button listeners above, which run only later on
		// a click, can read its checked elements.
		this.tvFormaPagamento = CheckboxTableViewer.newCheckList(this.compositeFormaPagamento, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		this.tvFormaPagamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tableFormaPagamento = this.tvFormaPagamento.getTable();
		tableFormaPagamento.setLinesVisible(true);
		tableFormaPagamento.setHeaderVisible(true);
		tableFormaPagamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		this.formToolkit.paintBordersFor(tableFormaPagamento);
		this.tvFormaPagamento.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// Drives the menu items from the highlighted payment form.
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if(forma == null) {
					return;
				}

				// Link is enabled only without a remote JSON and unlink only with one.
				mntmVincularJaExistenteFormaPagamento.setEnabled(forma.getIntegracaoProVendas() == null);
				mntmDesvincularFormaPagamento.setEnabled(forma.getIntegracaoProVendas() != null);
			}
		});
		this.tvFormaPagamento.addFilter(filtroFormaPagamento);

		TableViewerColumn tvcSelecionarFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.CENTER);
		tvcSelecionarFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarFormaPagamento = tvcSelecionarFormaPagamento.getColumn();
		tblclmnSelecionarFormaPagamento.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarFormaPagamento.setAlignment(SWT.CENTER);
		tblclmnSelecionarFormaPagamento.setWidth(25);

		TableViewerColumn tvcCodigoFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoFormaPagamento){
			@Override
			protected Long getValue(Object o) {
				// Sorts on the Long code; the label shows it through toString.
				return ((FormaPagamentoEnum) o).getCodigo();
			}
		};
		tvcCodigoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoFormaPagamento = tvcCodigoFormaPagamento.getColumn();
		tblclmnCodigoFormaPagamento.setWidth(150);
		tblclmnCodigoFormaPagamento.setText("Código");

		TableViewerColumn tvcDescricaoFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoFormaPagamento){
			@Override
			protected String getValue(Object o) {
				// Sorts and labels by the form's description text.
				return ((FormaPagamentoEnum) o).getDescricaoForma();
			}
		};
		tvcDescricaoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((FormaPagamentoEnum) element).getDescricaoForma();
			}
		});
		TableColumn tblclmnDescicaoFormaPagamento = tvcDescricaoFormaPagamento.getColumn();
		tblclmnDescicaoFormaPagamento.setWidth(500);
		tblclmnDescicaoFormaPagamento.setText("Descrição");

		TableViewerColumn tvcIntegradoFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoFormaPagamento){
			@Override
			protected String getValue(Object o) {
				return ((FormaPagamentoEnum) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoEnum d = ((FormaPagamentoEnum) element);
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoFormaPagamento = tvcIntegradoFormaPagamento.getColumn();
		tblclmnIntegracaoFormaPagamento.setWidth(100);
		tblclmnIntegracaoFormaPagamento.setText("Integrado");

		//# Integração
		TableViewerColumn tvcDescricaoProVendasFormaPagamento = new TableViewerColumn(this.tvFormaPagamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasFormaPagamento){
			@Override
			protected String getValue(Object o) {
				// Rows without a remote record sort with an empty remote description.
				return ((FormaPagamentoEnum) o).getIntegracaoProVendas() != null ? ((FormaPagamentoEnum) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasFormaPagamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				FormaPagamentoEnum d = ((FormaPagamentoEnum) element);
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasFormaPagamento = tvcDescricaoProVendasFormaPagamento.getColumn();
		tblclmnDescricaoProVendasFormaPagamento.setWidth(200);
		tblclmnDescricaoProVendasFormaPagamento.setText("Descrição Pró Vendas");

		//MENU
		Menu menu = new Menu(tableFormaPagamento);
		tableFormaPagamento.setMenu(menu);

		this.mntmVincularJaExistenteFormaPagamento = new MenuItem(menu, SWT.NONE);
		this.mntmVincularJaExistenteFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a highlighted payment form.
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				if(forma != null) {
					// The picker lists the helper's getRetornoList items, labelled by their
					// descricao member.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "unidade de medida");
					if(obj != null) {
						// The chosen item's codigo, read as a string, becomes the reference, with
						// false for linking.
						if(integracaoHelper.alterarReferenciaFormaPagamento(forma, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Forma de pagamento vinculada com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						tvFormaPagamento.refresh();
					}
				}
			}
		});
		this.mntmVincularJaExistenteFormaPagamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		this.mntmVincularJaExistenteFormaPagamento.setText("Vincular com cadastro já existente");

		this.mntmDesvincularFormaPagamento = new MenuItem(menu, SWT.NONE);
		this.mntmDesvincularFormaPagamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FormaPagamentoEnum forma = (FormaPagamentoEnum) SelectionHelper.getObject(tvFormaPagamento.getSelection());
				// Unlinking needs a selected form that already has a remote record.
				if(forma != null && forma.getIntegracaoProVendas() != null) {
					// Sends the codigo from the form's current remote JSON with true for removal.
					if(integracaoHelper.alterarReferenciaFormaPagamento(forma, forma.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Forma de pagamento desvinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvFormaPagamento.refresh();
				}
			}
		});
		this.mntmDesvincularFormaPagamento.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		this.mntmDesvincularFormaPagamento.setText("Desvincular unidade de medida");
	}


	/**
	 * Builds the brand tab: the synchronisation buttons, the filter field,
	 * the checkbox table of brands with its sortable columns and the context
	 * menu for linking or unlinking a brand.
	 */
	private void createAbaMarca() {
		
		// Tab index 11, sync type MARCA. Sorters and labels read the brand code as a Long and the
		// remote JSON's descricao, and linking passes the whole chosen JsonObject with false.
		this.btnSincronizarTodosMarcas = new Button(compositeMarcas, SWT.NONE);
		this.btnSincronizarTodosMarcas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sincronizarDados("MARCA", null);
			}
		});
		this.formToolkit.adapt(btnSincronizarTodosMarcas, true, true);
		this.btnSincronizarTodosMarcas.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		this.btnSincronizarTodosMarcas.setText("Sincronizar todos");
		
		this.btnSincronizarSelecionadosMarcas = new Button(compositeMarcas, SWT.NONE);
		this.btnSincronizarSelecionadosMarcas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked brands form the batch; with none checked only a warning appears.
				if (tvMarca.getCheckedElements().length > 0) {
					sincronizarDados("MARCA", tvMarca.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma marca selecionada");
				}
			}
		});
		this.formToolkit.adapt(btnSincronizarSelecionadosMarcas, true, true);
		this.btnSincronizarSelecionadosMarcas.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		this.btnSincronizarSelecionadosMarcas.setText("Sincronizar selecionados");
		
		Label lblFiltroMarca = new Label(compositeMarcas, SWT.NONE);
		lblFiltroMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		this.formToolkit.adapt(lblFiltroMarca, true, true);
		lblFiltroMarca.setText("Filtro");

		this.txtMarcaFiltro = new Text(compositeMarcas, SWT.BORDER);
		this.txtMarcaFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		this.formToolkit.adapt(txtMarcaFiltro, true, true);
		this.txtMarcaFiltro.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Each key release copies the full text into filtroMarca and refreshes tvMarca.
				filtroMarca.setSearchText(txtMarcaFiltro.getText());
				tvMarca.refresh();
			}
		});
		
		// The field is assigned here, before any click can reach the button listeners above that
		// read it.
		tvMarca = CheckboxTableViewer.newCheckList(compositeMarcas, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
        tvMarca.setContentProvider(ArrayContentProvider.getInstance());
        
        Table tableMarca = tvMarca.getTable();
        tableMarca.setLinesVisible(true);
        tableMarca.setHeaderVisible(true);
        tableMarca.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
        
        this.formToolkit.paintBordersFor(tableMarca);
		
        tvMarca.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Returns when nothing is highlighted, leaving the menu items as they were.
				Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
				if (marca == null) return;
				
				mntmVincularJaExistenteMarca.setEnabled(marca.getIntegracaoProVendas() == null);
				mntmDesvincularMarca.setEnabled(marca.getIntegracaoProVendas() != null);
			}
		});
        
        tvMarca.addFilter(this.filtroMarca);

        TableViewerColumn tvcSelecionarMarca = new TableViewerColumn(tvMarca, SWT.CENTER);
        tvcSelecionarMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
        });
        TableColumn tblclmnSelecionarMarca = tvcSelecionarMarca.getColumn();
        tblclmnSelecionarMarca.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
        tblclmnSelecionarMarca.setAlignment(SWT.CENTER);
        tblclmnSelecionarMarca.setWidth(25);
        
        TableViewerColumn tvcCodigoMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcCodigoMarca) {
            @Override
			protected Long getValue(Object o) {
				// Sorts on the Long brand code; the label turns it into text.
				return ((Marca) o).getCodigo();
			}
        };
        tvcCodigoMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Marca) element).getCodigo().toString();
			}
        });
        TableColumn tblclmnCodigoMarca = tvcCodigoMarca.getColumn();
        tblclmnCodigoMarca.setWidth(70);
        tblclmnCodigoMarca.setText("Código");
        
        TableViewerColumn tvcDescricaoMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoMarca) {
			@Override
			protected String getValue(Object o) {
				return ((Marca) o).getDescricao();
			}
        };
        tvcDescricaoMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// A null element shows as empty text.
				return element == null ? "" : ((Marca) element).getDescricao();
			}
        });
        TableColumn tblclmnDescicaoMarca = tvcDescricaoMarca.getColumn();
        tblclmnDescicaoMarca.setWidth(500);
        tblclmnDescicaoMarca.setText("Descrição");

        TableViewerColumn tvcIntegradoMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcIntegradoMarca) {
			@Override
			protected String getValue(Object o) {
				return ((Marca) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
        };
        tvcIntegradoMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Marca d = (Marca) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
        });
        TableColumn tblclmnIntegracaoMarca = tvcIntegradoMarca.getColumn();
        tblclmnIntegracaoMarca.setWidth(100);
        tblclmnIntegracaoMarca.setText("Integrado");

        
        TableViewerColumn tvcDescricaoProVendasMarca = new TableViewerColumn(tvMarca, SWT.NONE);
        new TableViewerColumnSorter(tvcDescricaoProVendasMarca) {
			@Override
			protected String getValue(Object o) {
				// Brands without a remote record sort with an empty remote description.
				return ((Marca) o).getIntegracaoProVendas() != null ? ((Marca) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
        };
        tvcDescricaoProVendasMarca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Marca d = (Marca) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
        });
        TableColumn tblclmnDescricaoProVendasMarca = tvcDescricaoProVendasMarca.getColumn();
        tblclmnDescricaoProVendasMarca.setWidth(200);
        tblclmnDescricaoProVendasMarca.setText("Descrição Pró Vendas");

        Menu menu = new Menu(tableMarca);
        tableMarca.setMenu(menu);
        
        mntmVincularJaExistenteMarca = new MenuItem(menu, SWT.NONE);
        mntmVincularJaExistenteMarca.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		// Nothing happens without a highlighted brand.
        		Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
        		if (marca != null) {
        			// The picker lists the helper's getRetornoList items by descricao, with
        			// "marca" as the entity word.
        			JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "marca");
        			if (obj != null) {
        				// The whole chosen JsonObject is passed with false for linking.
        				if (integracaoHelper.alterarReferenciaMarca(marca, obj, false).isOK()) {
        					NotifierHelper.notifySuccess("Sucesso", "Marca vinculado com sucesso!");
        				} else {
        					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
        				}
        				tvMarca.refresh();
        			}
        		}
        	}
        });
        mntmVincularJaExistenteMarca.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
        mntmVincularJaExistenteMarca.setText("Vincular com cadastro já existente");

        mntmDesvincularMarca = new MenuItem(menu, SWT.NONE);
        mntmDesvincularMarca.addSelectionListener(new SelectionAdapter() {
        	@Override
        	public void widgetSelected(SelectionEvent e) {
        		Marca marca = (Marca) SelectionHelper.getObject(tvMarca.getSelection());
        		// Only a brand with an existing remote record can be unlinked.
        		if (marca != null && marca.getIntegracaoProVendas() != null) {
        			// The brand's current remote JSON is passed back with true to remove the link.
        			if (integracaoHelper.alterarReferenciaMarca(marca, marca.getIntegracaoProVendas(), true).isOK()) {
        				NotifierHelper.notifySuccess("Sucesso", "Marca desvinculado com sucesso!");
        			} else {
        				MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
        			}
        			tvMarca.refresh();
        		}
        	}
        });
        mntmDesvincularMarca.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
        mntmDesvincularMarca.setText("Desvincular marca");		
	}

	
	
	/*ABA SUBDEPARTAMENTO*/
	private void createAbaSubdepartamento(){
		// Builds the subdepartments tab at index 10, with sync type SUBDEPARTAMENTO. Besides the
		// usual columns it shows the parent department. Both menu handlers return early instead of
		// nesting, so a cancelled picker or a row without a remote record does nothing.
		btnSincronizarTodosSubdepartamentos = new Button(compositeSubdepartamento, SWT.NONE);
		btnSincronizarTodosSubdepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null sends every subdepartment through the helper's no-argument method.
				sincronizarDados("SUBDEPARTAMENTO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosSubdepartamentos, true, true);
		btnSincronizarTodosSubdepartamentos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosSubdepartamentos.setText("Sincronizar todos");

		
		btnSincronizarSelecionadosSubdepartamentos = new Button(compositeSubdepartamento, SWT.NONE);
		btnSincronizarSelecionadosSubdepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked subdepartments form the batch; with none checked only a warning appears.
				if(tvSubdepartamento.getCheckedElements().length > 0){
					sincronizarDados("SUBDEPARTAMENTO", tvSubdepartamento.getCheckedElements());
				}else{
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum subdepartamento selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosSubdepartamentos, true, true);
		btnSincronizarSelecionadosSubdepartamentos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosSubdepartamentos.setText("Sincronizar selecionados");
		
		Label lblFiltrSubdepartamento = new Label(compositeSubdepartamento, SWT.NONE);
		lblFiltrSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltrSubdepartamento, true, true);
		lblFiltrSubdepartamento.setText("Filtro");
		
		txtFiltroSubdepartamento = new Text(compositeSubdepartamento, SWT.BORDER);
		txtFiltroSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroSubdepartamento, true, true);
		txtFiltroSubdepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// The search text is replaced on every key release and the table refreshed.
				filtroSubdepartamento.setSearchText(txtFiltroSubdepartamento.getText());
				tvSubdepartamento.refresh();
			}
		});
		
		// The style flags are the same as on the other check-box tabs, only listed in another
		// order.
		tvSubdepartamento = CheckboxTableViewer.newCheckList(compositeSubdepartamento, SWT.FULL_SELECTION | SWT.CHECK | SWT.BORDER);
		tvSubdepartamento.setContentProvider(ArrayContentProvider.getInstance());
		Table tableSubdepartamento = tvSubdepartamento.getTable();
		tableSubdepartamento.setLinesVisible(true);
		tableSubdepartamento.setHeaderVisible(true);
		tableSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		formToolkit.paintBordersFor(tableSubdepartamento);
		tvSubdepartamento.addSelectionChangedListener(new ISelectionChangedListener() {		
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The highlighted subdepartment drives the menu items.
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());
				
				if(subdepartamento == null){
					return;
				}
				
				// Exactly one of link or unlink is enabled, depending on whether a remote JSON is
				// attached.
				mntmVincularJaExistenteSubdepartamento.setEnabled(subdepartamento.getIntegracaoProVendas() == null);
				mntmDesvincularSubdepartamento.setEnabled(subdepartamento.getIntegracaoProVendas() != null);
			}
		});

		tvSubdepartamento.addFilter(filtroSubdepartamento);
		
		TableViewerColumn tvcSelecionarSubDepartamento = new TableViewerColumn(tvSubdepartamento, SWT.CENTER);
		tvcSelecionarSubDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarSubDepartamento = tvcSelecionarSubDepartamento.getColumn();
		tblclmnSelecionarSubDepartamento.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarSubDepartamento.setAlignment(SWT.CENTER);
		tblclmnSelecionarSubDepartamento.setWidth(25);

		TableViewerColumn tvcCodigoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoSubdepartamento) {
			@Override
			protected Long getValue(Object o) {
				// A missing code sorts as 0, and a present code is turned into a long through
				// longValue.
				return ((Subdepartamento) o).getCodigo() != null ? ((Subdepartamento) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Subdepartamento) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoSubdepartamento = tvcCodigoSubdepartamento.getColumn();
		tblclmnCodigoSubdepartamento.setWidth(70);
		tblclmnCodigoSubdepartamento.setText("Código");

		TableViewerColumn tvcDescricaoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				return ((Subdepartamento) o).getDescricao();
			}
		};
		tvcDescricaoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento s = (Subdepartamento) element;
				// Casting null is allowed in Java, so the null check after the cast still returns
				// empty text for a null element.
				return element == null ? "" : s.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoSubdepartamento = tvcDescricaoSubdepartamento.getColumn();
		tblclmnDescricaoSubdepartamento.setWidth(500);
		tblclmnDescricaoSubdepartamento.setText("Descrição");

		TableViewerColumn tvcDepartamentoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDepartamentoSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				// The sorter orders by the department's descricao while the cell shows
				// getNomeExibicao. A missing department is empty in both.
				return ((Subdepartamento) o).getDepartamento() != null
						? ((Subdepartamento) o).getDepartamento().getDescricao() : "";
			}
		};
		tvcDepartamentoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento s = (Subdepartamento) element;
				return s.getDepartamento() == null ? "" : s.getDepartamento().getNomeExibicao();
			}
		});
		TableColumn tblclmnDepartamentoSubdepartamento = tvcDepartamentoSubdepartamento.getColumn();
		tblclmnDepartamentoSubdepartamento.setWidth(200);
		tblclmnDepartamentoSubdepartamento.setText("Departamento");

		TableViewerColumn tvcIntegradoSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				return ((Subdepartamento) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento d = (Subdepartamento) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoSubdepartamento = tvcIntegradoSubdepartamento.getColumn();
		tblclmnIntegracaoSubdepartamento.setWidth(100);
		tblclmnIntegracaoSubdepartamento.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasSubdepartamento = new TableViewerColumn(tvSubdepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasSubdepartamento) {
			@Override
			protected String getValue(Object o) {
				// Subdepartments without a remote record sort with an empty remote description.
				return ((Subdepartamento) o).getIntegracaoProVendas() != null
						? ((Subdepartamento) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasSubdepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				Subdepartamento d = (Subdepartamento) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});
		TableColumn tblclmnDescricaoProVendasSubdepartamento = tvcDescricaoProVendasSubdepartamento.getColumn();
		tblclmnDescricaoProVendasSubdepartamento.setWidth(200);
		tblclmnDescricaoProVendasSubdepartamento.setText("Descrição Pró Vendas");
		
		Menu menu = new Menu(tableSubdepartamento);
		tableSubdepartamento.setMenu(menu);
		
		mntmVincularJaExistenteSubdepartamento = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted subdepartment when the item is clicked.
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());
				
				if(subdepartamento == null){
					return;
				}
				
				// The picker lists the helper's getRetornoList items by descricao, with
				// "subdepartamento" as the entity word.
				JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "subdepartamento");
				
				// A cancelled picker ends the handler before any call or refresh.
				if(obj == null){
					return;
				}
				
				// The whole chosen JsonObject is passed with false for linking.
				if (integracaoHelper.alterarReferenciaSubdepartamento(subdepartamento, obj, false).isOK()) {
					NotifierHelper.notifySuccess("Sucesso", "Subdepartamento vinculado com sucesso!");
				}else{
					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
				}
				
				// Redraws the current input so the row shows the subdepartment's updated state.
				tvSubdepartamento.refresh();
			}
		});
		mntmVincularJaExistenteSubdepartamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteSubdepartamento.setText("Vincular com cadastro já existente");
		
		
		mntmDesvincularSubdepartamento = new MenuItem(menu, SWT.NONE);
		mntmDesvincularSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted subdepartment when the item is clicked.
				Subdepartamento subdepartamento = (Subdepartamento) SelectionHelper.getObject(tvSubdepartamento.getSelection());
				
				// One guard covers both a missing selection and a subdepartment with no remote
				// record.
				if(subdepartamento == null || subdepartamento.getIntegracaoProVendas() == null){
					return;
				}
				
				
				// The current remote JSON goes back with true to remove the link.
				if (integracaoHelper.alterarReferenciaSubdepartamento(subdepartamento, subdepartamento.getIntegracaoProVendas(), true).isOK()) {
					NotifierHelper.notifySuccess("Sucesso", "Subdepartamento desvinculado com sucesso!");
				}else{
					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
				}
				
				tvSubdepartamento.refresh();
			}
		});
		mntmDesvincularSubdepartamento.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularSubdepartamento.setText("Desvincular subdepartamento");
		
	}


	/**
	 * Builds the departments tab at index 9, with sync type DEPARTAMENTO, in the same pattern as
	 * subdepartments. A null code sorts as 0, and linking passes the whole chosen JsonObject.
	 */
	private void createAbaDepartamento() {
		btnSincronizarTodosDepartamentos = new Button(compositeDepartamentos, SWT.NONE);
		btnSincronizarTodosDepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null sends every department through the helper's no-argument method.
				sincronizarDados("DEPARTAMENTO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosDepartamentos, true, true);
		btnSincronizarTodosDepartamentos.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosDepartamentos.setText("Sincronizar todos");
		
		btnSincronizarSelecionadosDepartamentos = new Button(compositeDepartamentos, SWT.NONE);
		btnSincronizarSelecionadosDepartamentos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked departments form the batch; with none checked only a warning appears.
				if (tvDepartamento.getCheckedElements().length > 0) {
					sincronizarDados("DEPARTAMENTO", tvDepartamento.getCheckedElements());
				} else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhum departamento selecionado");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosDepartamentos, true, true);
		btnSincronizarSelecionadosDepartamentos.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosDepartamentos.setText("Sincronizar selecionados");
		
		Label lblFiltro = new Label(compositeDepartamentos, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltroDepartamento = new Text(compositeDepartamentos, SWT.BORDER);
		txtFiltroDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroDepartamento, true, true);
		txtFiltroDepartamento.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				filtroDepartamento.setSearchText(txtFiltroDepartamento.getText());
				tvDepartamento.refresh();
			}
		});
		
		// The same flags as the other check-box tabs; newCheckList adds SWT.CHECK regardless.
		tvDepartamento = CheckboxTableViewer.newCheckList(compositeDepartamentos, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		tvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableDepartamento = tvDepartamento.getTable();
		tableDepartamento.setLinesVisible(true);
		tableDepartamento.setHeaderVisible(true);
		tableDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableDepartamento);
		tvDepartamento.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The highlighted department drives the menu items; the else branch is reached
				// only with a selection.
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (departamento == null) {
					return;
				} else {
					// Link is enabled for a department without a remote JSON, and unlink for one
					// with it.
					mntmVincularJaExistenteDepartamento.setEnabled(departamento.getIntegracaoProVendas() == null);
					mntmDesvincularDepartamento.setEnabled(departamento.getIntegracaoProVendas() != null);
				}
			}
		});
		tvDepartamento.addFilter(filtroDepartamento);
		
		TableViewerColumn tvcSelecionarDepartamento = new TableViewerColumn(tvDepartamento, SWT.CENTER);
		tvcSelecionarDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarDepartamento = tvcSelecionarDepartamento.getColumn();
		tblclmnSelecionarDepartamento.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarDepartamento.setAlignment(SWT.CENTER);
		tblclmnSelecionarDepartamento.setWidth(25);
		
		TableViewerColumn tvcCodigoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoDepartamento) {
			@Override
			protected Long getValue(Object o) {
				// A missing department code sorts as 0; otherwise the code is widened with
				// longValue.
				return((Departamento) o).getCodigo() != null ? ((Departamento) o).getCodigo().longValue() : 0L;
			}
		};
		tvcCodigoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Departamento) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoDepartamento = tvcCodigoDepartamento.getColumn();
		tblclmnCodigoDepartamento.setWidth(70);
		tblclmnCodigoDepartamento.setText("Código");
		
		TableViewerColumn tvcDescricaoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoDepartamento) {
			@Override
			protected String getValue(Object o) {
				// A null description sorts as an empty string.
				return ((Departamento) o).getDescricao() != null ? ((Departamento) o).getDescricao() : "";
			}
		};
		tvcDescricaoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				// The cast comes before the null check, which Java allows, so a null element still
				// yields empty text.
				return element == null ? "" : d.getDescricao();
			}
		});
		TableColumn tblclmnDescricaoDepartamento = tvcDescricaoDepartamento.getColumn();
		tblclmnDescricaoDepartamento.setWidth(500);
		tblclmnDescricaoDepartamento.setText("Descrição");
		
		TableViewerColumn tvcIntegradoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoDepartamento) {
			@Override
			protected String getValue(Object o) {
				return ((Departamento) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoDepartamento = tvcIntegradoDepartamento.getColumn();
		tblclmnIntegracaoDepartamento.setWidth(100);
		tblclmnIntegracaoDepartamento.setText("Integrado");
		
		TableViewerColumn tvcDescricaoProVendasDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasDepartamento) {
			@Override
			protected String getValue(Object o) {
				// Departments without a remote record sort with an empty remote description.
				return ((Departamento) o).getIntegracaoProVendas() != null ? ((Departamento) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasDepartamento.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Departamento d = (Departamento) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasDepartamento = tvcDescricaoProVendasDepartamento.getColumn();
		tblclmnDescricaoProVendasDepartamento.setWidth(200);
		tblclmnDescricaoProVendasDepartamento.setText("Descrição Pró Vendas");
		
		Menu menu = new Menu(tableDepartamento);
		tableDepartamento.setMenu(menu);
		
		mntmVincularJaExistenteDepartamento = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a highlighted department.
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (departamento != null) {
					// The picker lists the helper's getRetornoList items by descricao, with
					// "departamento" as the entity word.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "departamento");
					if (obj != null) {
						// The whole chosen JsonObject is passed with false for linking.
						if (integracaoHelper.alterarReferenciaDepartamento(departamento, obj, false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Departamento vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						tvDepartamento.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteDepartamento.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteDepartamento.setText("Vincular com cadastro já existente");
		
		mntmDesvincularDepartamento = new MenuItem(menu, SWT.NONE);
		mntmDesvincularDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted department at click time.
				Departamento departamento = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());
				if (departamento != null) {
					// Passes the department's current remote JSON back with true to remove the
					// link.
					if (integracaoHelper.alterarReferenciaDepartamento(departamento, departamento.getIntegracaoProVendas(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Departamento desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvDepartamento.refresh();
				}
			}
		});
		mntmDesvincularDepartamento.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularDepartamento.setText("Desvincular departamento");
	}

	/**
	 * Builds the salespeople tab at index 4: a filter and a plain table of Funcionario rows, with
	 * no sync buttons. Salespeople are linked or unlinked only one at a time from the menu. The
	 * remote record's display name is its name member, and linking passes the chosen record's
	 * codigo string.
	 */
	private void createAbaVendedores() {
		// The grid has two columns, so the label and filter text share the first row.
		Label lblFiltro = new Label(compositeVendedor, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");
		
		txtFiltroVendedores = new Text(compositeVendedor, SWT.BORDER);
		txtFiltroVendedores.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroVendedores, true, true);
		txtFiltroVendedores.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Copies the filter text into filtroFuncionario and reapplies it.
				filtroFuncionario.setSearchText(txtFiltroVendedores.getText());
				tvVendedores.refresh();
			}
		});
		
		// A plain TableViewer, since this tab has no sync batch and so needs no check boxes.
		tvVendedores = new TableViewer(compositeVendedor, SWT.BORDER | SWT.FULL_SELECTION);
		tvVendedores.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableVendedores = tvVendedores.getTable();
		tableVendedores.setLinesVisible(true);
		tableVendedores.setHeaderVisible(true);
		tableVendedores.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableVendedores);
		tvVendedores.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				// The highlighted salesperson drives the menu items.
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(tvVendedores.getSelection());
				if (funcionario == null) {
					return;
				} else {
					// Link is enabled without a remote JSON and unlink with one.
					mntmVincularJaExistenteVendedor.setEnabled(funcionario.getIntegracaoProVendas() == null);
					mntmDesvincularVendedor.setEnabled(funcionario.getIntegracaoProVendas() != null);
				}
			}
		});
		tvVendedores.addFilter(filtroFuncionario);
		
		TableViewerColumn tvcCodigoFuncionario = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoFuncionario) {
			@Override
			protected Long getValue(Object o) {
				// Sorts and labels by the employee id, the only code this tab shows.
				return((Funcionario) o).getId();
			}
		};
		tvcCodigoFuncionario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				return ((Funcionario) element).getId().toString();
			}
		});
		TableColumn tblclmnCodigoFuncionario = tvcCodigoFuncionario.getColumn();
		tblclmnCodigoFuncionario.setWidth(70);
		tblclmnCodigoFuncionario.setText("Código");
		
		TableViewerColumn tvcDescricaoFuncionario = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoFuncionario) {
			@Override
			protected String getValue(Object o) {
				// A null name sorts as an empty string.
				return ((Funcionario) o).getNome() != null ? ((Funcionario) o).getNome() : "";
			}
		};
		tvcDescricaoFuncionario.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Funcionario d = (Funcionario) element;
				// A null element shows as empty text.
				return d == null ? "" : d.getNome();
			}
		});
		TableColumn tblclmnDescricaoVendedor = tvcDescricaoFuncionario.getColumn();
		tblclmnDescricaoVendedor.setWidth(500);
		tblclmnDescricaoVendedor.setText("Descrição");
		
		TableViewerColumn tvcIntegradoVendedor = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoVendedor) {
			@Override
			protected String getValue(Object o) {
				return ((Funcionario) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoVendedor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Funcionario d = (Funcionario) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoVendedor = tvcIntegradoVendedor.getColumn();
		tblclmnIntegracaoVendedor.setWidth(100);
		tblclmnIntegracaoVendedor.setText("Integrado");
		
		TableViewerColumn tvcDescricaoProVendasVendedor = new TableViewerColumn(tvVendedores, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasVendedor) {
			@Override
			protected String getValue(Object o) {
				// The remote salesperson's name is read from the name member, unlike the descricao
				// used by most tabs.
				return ((Funcionario) o).getIntegracaoProVendas() != null ? ((Funcionario) o).getIntegracaoProVendas().get("name").getAsString() : "";
			}
		};
		tvcDescricaoProVendasVendedor.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				Funcionario d = (Funcionario) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("name").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasVendedor = tvcDescricaoProVendasVendedor.getColumn();
		tblclmnDescricaoProVendasVendedor.setWidth(200);
		tblclmnDescricaoProVendasVendedor.setText("Descrição Pró Vendas");
		
		Menu menu = new Menu(tableVendedores);
		tableVendedores.setMenu(menu);
		
		mntmVincularJaExistenteVendedor = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Nothing happens without a highlighted salesperson.
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(tvVendedores.getSelection());
				if (funcionario != null) {
					// The picker labels the helper's getRetornoList items by name, with "vendedor"
					// as the entity word.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "name", "vendedor");
					if (obj != null) {
						// The chosen record's codigo, read as a string, is passed with false for
						// linking.
						if (integracaoHelper.alterarReferenciaVendedor(funcionario, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Vendedor vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						tvVendedores.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteVendedor.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteVendedor.setText("Vincular com cadastro já existente");
		
		mntmDesvincularVendedor = new MenuItem(menu, SWT.NONE);
		mntmDesvincularVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted salesperson at click time.
				Funcionario funcionario = (Funcionario) SelectionHelper.getObject(tvVendedores.getSelection());
				if (funcionario != null) {
					// The code to remove is read from the salesperson's current remote record,
					// with true for removal.
					if (integracaoHelper.alterarReferenciaVendedor(funcionario, funcionario.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Vendedor desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvVendedores.refresh();
				}
			}
		});
		mntmDesvincularVendedor.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularVendedor.setText("Desvincular vendedor");
	}


	/**
	 * Builds the card-brands tab at index 5, with sync type BANDEIRA. Rows are BandeiraCartaoEnum
	 * values filtered by BandeiraCartaoEnumFilter. The sorters are kept in unused locals, which
	 * changes nothing, and links pass the remote codigo string.
	 */
	private void createAbaBandeiras() {

		// Main buttons
		btnSincronizarTodosBandeiras = new Button(compositeBandeira, SWT.NONE);
		btnSincronizarTodosBandeiras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null sends every card brand through the helper's no-argument method.
				sincronizarDados("BANDEIRA", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosBandeiras, true, true);
		btnSincronizarTodosBandeiras.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosBandeiras.setText("Sincronizar todos");
		btnSincronizarSelecionadosBandeiras = new Button(compositeBandeira, SWT.NONE);
		btnSincronizarSelecionadosBandeiras.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked brands form the batch; with none checked only a warning appears.
				if(tvBandeira.getCheckedElements().length > 0){
					sincronizarDados("BANDEIRA", tvBandeira.getCheckedElements());
				}else{
					NotifierHelper.notifyWarn("Atenção","Não tem nenhuma bandeira selecionada");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosBandeiras, true, true);
		btnSincronizarSelecionadosBandeiras.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosBandeiras.setText("Sincronizar selecionados");

		Label lblFiltro = new Label(compositeBandeira, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltroBandeira = new Text(compositeBandeira, SWT.BORDER);
		// GridData.FILL and SWT.FILL hold the same value, so this matches the other tabs' filter
		// layout.
		txtFiltroBandeira.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroBandeira, true, true);
		txtFiltroBandeira.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Copies the whole text into bandeiraFilter and reapplies it.
				bandeiraFilter.setSearchText(txtFiltroBandeira.getText());
				tvBandeira.refresh();
			}
		});

		// Tabela Bandeira
		tvBandeira = CheckboxTableViewer.newCheckList(compositeBandeira, SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		// ArrayContentProvider accepts the array or collection the helper returns from
		// getBandeiras.
		tvBandeira.setContentProvider(ArrayContentProvider.getInstance());

		Table tableBandeira = tvBandeira.getTable();
		tableBandeira.setLinesVisible(true);
		tableBandeira.setHeaderVisible(true);
		tableBandeira.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableBandeira);
		tvBandeira.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The highlighted card brand drives the menu items.
				BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeira.getSelection());

				if(bandeira == null) return;

				// Set in the reverse order of the other tabs, but with the same rule: unlink only
				// with a remote JSON, link only without one.
				mntmDesvincularBandeira.setEnabled(bandeira.getIntegracaoProVendas() != null);
				mntmVincularJaExistenteBandeira.setEnabled(bandeira.getIntegracaoProVendas() == null);
			}
		});

		tvBandeira.addFilter(bandeiraFilter);

		// Coluna vazia para separar do checkbox
		TableViewerColumn tvcSelecionarBandeira = new TableViewerColumn(tvBandeira, SWT.CENTER);
		tvcSelecionarBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarBandeira = tvcSelecionarBandeira.getColumn();
		tblclmnSelecionarBandeira.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarBandeira.setAlignment(SWT.CENTER);
		tblclmnSelecionarBandeira.setWidth(25);

		// Coluna com o código da Bandeira
		TableViewerColumn tvcCodigoBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		// The local holds the sorter only to name it; the suppression hides the unused warning.
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterClienteCodigo = new TableViewerColumnSorter(tvcCodigoBandeira) {
			@Override
			protected Long getValue(Object o) {
				// Sorts on the Long code of the enum value.
				return ((BandeiraCartaoEnum) o).getCodigo();
			}
		};
		tvcCodigoBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getCodigo().toString();
			}
		});
		TableColumn tblclmnCodigoBandeira = tvcCodigoBandeira.getColumn();
		tblclmnCodigoBandeira.setWidth(70);
		tblclmnCodigoBandeira.setText("Código");

		// Coluna com a descrição da bandeira
		TableViewerColumn tvcDescricaoBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterDescricaoBandeira = new TableViewerColumnSorter(tvcDescricaoBandeira) {
			@Override
			protected String getValue(Object o) {
				// Sorts and labels by the description text of the card brand.
				return ((BandeiraCartaoEnum) o).getDescricaoForma();
			}
		};
		tvcDescricaoBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((BandeiraCartaoEnum) element).getDescricaoForma();
			}
		});
		TableColumn tblclmnDescricaoBandeira = tvcDescricaoBandeira.getColumn();
		tblclmnDescricaoBandeira.setWidth(500);
		tblclmnDescricaoBandeira.setText("Descrição");

		// Coluna indicando se a bandeira já está integrada
		TableViewerColumn tvcIntegradoBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterIntegradoBandeira = new TableViewerColumnSorter(tvcIntegradoBandeira) {
			@Override
			protected String getValue(Object o) {
				// Yes or No depends only on whether a remote JSON object is attached.
				return ((BandeiraCartaoEnum) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BandeiraCartaoEnum d = (BandeiraCartaoEnum) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoBandeira = tvcIntegradoBandeira.getColumn();
		tblclmnIntegracaoBandeira.setWidth(100);
		tblclmnIntegracaoBandeira.setText("Integrado");

		// Coluna indicando a descrição utilizada no cadastro Pró Vendas
		TableViewerColumn tvcDescricaoProVendasBandeira = new TableViewerColumn(tvBandeira, SWT.NONE);
		@SuppressWarnings("unused")
		TableViewerColumnSorter sorterDescricaoProVendasBandeira = new TableViewerColumnSorter(tvcDescricaoProVendasBandeira) {
			@Override
			protected String getValue(Object o) {
				// Card brands without a remote record sort with an empty remote description.
				return ((BandeiraCartaoEnum) o).getIntegracaoProVendas() != null ? ((BandeiraCartaoEnum) o).getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		};
		tvcDescricaoProVendasBandeira.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				BandeiraCartaoEnum d = (BandeiraCartaoEnum) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString() : "";
			}
		});
		TableColumn tblclmnDescricaoProVendasBandeira = tvcDescricaoProVendasBandeira.getColumn();
		tblclmnDescricaoProVendasBandeira.setWidth(200);
		tblclmnDescricaoProVendasBandeira.setText("Descrição Pró Vendas");

		Menu menu = new Menu(tableBandeira);
		tableBandeira.setMenu(menu);

		mntmVincularJaExistenteBandeira = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted card brand at click time.
				BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeira.getSelection());

				if (bandeira != null) {
					// The picker labels the helper's getRetornoList items by descricao, with
					// "bandeira" as the entity word.
					JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(), "descricao", "bandeira");
					if (obj != null) {
						// The chosen record's codigo string is passed with false for linking.
						if (integracaoHelper.alterarReferenciaBandeira(bandeira, obj.get("codigo").getAsString(), false).isOK()) {
							NotifierHelper.notifySuccess("Sucesso", "Bandeira vinculado com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
						}
						tvBandeira.refresh();
					}
				}
			}
		});
		mntmVincularJaExistenteBandeira.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteBandeira.setText("Vincular com cadastro já existente");

		mntmDesvincularBandeira = new MenuItem(menu, SWT.NONE);
		mntmDesvincularBandeira.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted card brand at click time.
				BandeiraCartaoEnum bandeira = (BandeiraCartaoEnum) SelectionHelper.getObject(tvBandeira.getSelection());

				if (bandeira != null) {
					// The codigo is taken from the card brand's current remote JSON and sent with
					// true for removal.
					if (integracaoHelper.alterarReferenciaBandeira(bandeira, bandeira.getIntegracaoProVendas().get("codigo").getAsString(), true).isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Bandeira desvinculado com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:", integracaoHelper.getErrosAPI());
					}
					tvBandeira.refresh();
				}
			}
		});
		mntmDesvincularBandeira.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularBandeira.setText("Desvincular bandeira");

	}


	/**
	 * Builds the card-machines tab at index 6, with sync type MAQUINA_CARTAO. Rows are
	 * MaquinaCartao objects identified by id and filtered by MaquinaCartaoFilter. Links pass the
	 * remote codigo string.
	 */
	private void createAbaMaquinaCartao() {
		btnSincronizarTodosMaquinaCartao = new Button(compositeMaquinaCartao, SWT.NONE);
		btnSincronizarTodosMaquinaCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Null sends every card machine through the helper's no-argument method.
				sincronizarDados("MAQUINA_CARTAO", null);
			}
		});
		formToolkit.adapt(btnSincronizarTodosMaquinaCartao, true, true);
		btnSincronizarTodosMaquinaCartao.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		btnSincronizarTodosMaquinaCartao.setText("Sincronizar todos");

		btnSincronizarSelecionadosMaquinaCartao = new Button(compositeMaquinaCartao, SWT.NONE);
		btnSincronizarSelecionadosMaquinaCartao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Checked machines form the batch; with none checked only a warning appears.
				if (tvMaquinaCartao.getCheckedElements().length > 0) {
					sincronizarDados("MAQUINA_CARTAO", tvMaquinaCartao.getCheckedElements());					
				}
				else {
					NotifierHelper.notifyWarn("Atenção", "Não tem nenhuma máquina selecionada");
				}
			}
		});
		formToolkit.adapt(btnSincronizarSelecionadosMaquinaCartao, true, true);
		btnSincronizarSelecionadosMaquinaCartao.setImage(ResourceManager.getPluginImage("backup/backup16.png"));
		btnSincronizarSelecionadosMaquinaCartao.setText("Sincronizar selecionados");

		Label lblFiltro = new Label(compositeMaquinaCartao, SWT.NONE);
		lblFiltro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFiltro, true, true);
		lblFiltro.setText("Filtro");

		txtFiltroMaquinaCartao = new Text(compositeMaquinaCartao, SWT.BORDER);
		txtFiltroMaquinaCartao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFiltroMaquinaCartao, true, true);

		txtFiltroMaquinaCartao.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				// Copies the whole text into maquinaFilter and reapplies it.
				maquinaFilter.setSearchText(txtFiltroMaquinaCartao.getText());
				tvMaquinaCartao.refresh();
			}
		});

		// The check-box table provides the rows that "Sincronizar selecionados" sends.
		tvMaquinaCartao = CheckboxTableViewer.newCheckList(compositeMaquinaCartao,
				SWT.BORDER | SWT.FULL_SELECTION | SWT.CHECK);
		tvMaquinaCartao.setContentProvider(ArrayContentProvider.getInstance());
		Table tableMaquinaCartao = tvMaquinaCartao.getTable();
		tableMaquinaCartao.setLinesVisible(true);
		tableMaquinaCartao.setHeaderVisible(true);
		tableMaquinaCartao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 4, 1));
		formToolkit.paintBordersFor(tableMaquinaCartao);
		tvMaquinaCartao.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// The highlighted machine drives the menu items.
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());

				if (maquina == null) {
					return;
				}

				// Unlink is enabled only with a remote JSON and link only without one.
				mntmDesvincularMaquina.setEnabled(maquina.getIntegracaoProVendas() != null);
				mntmVincularJaExistenteMaquina.setEnabled(maquina.getIntegracaoProVendas() == null);
			}
		});

		tvMaquinaCartao.addFilter(maquinaFilter);

		TableViewerColumn tvcSelecionarMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.CENTER);
		tvcSelecionarMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return "";
			}
		});
		TableColumn tblclmnSelecionarMaquinaCartao = tvcSelecionarMaquinaCartao.getColumn();
		tblclmnSelecionarMaquinaCartao.setImage(ImageEnum.ICONE_NOTIFICACAO.getImage());
		tblclmnSelecionarMaquinaCartao.setAlignment(SWT.CENTER);
		tblclmnSelecionarMaquinaCartao.setWidth(25);

		TableViewerColumn tvcCodigoMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcCodigoMaquinaCartao) {
			@Override
			protected Long getValue(Object o) {
				// Sorts and labels by the machine's id.
				return ((MaquinaCartao) o).getId();
			}
		};
		tvcCodigoMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MaquinaCartao) element).getId().toString();
			}
		});
		TableColumn tblclmnCodigoMaquinaCartao = tvcCodigoMaquinaCartao.getColumn();
		tblclmnCodigoMaquinaCartao.setWidth(70);
		tblclmnCodigoMaquinaCartao.setText("Código");

		TableViewerColumn tvcDescricaoMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoMaquinaCartao) {
			@Override
			protected String getValue(Object o) {
				// Sorts and labels by the machine's description.
				return ((MaquinaCartao) o).getDescricao();
			}
		};
		tvcDescricaoMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((MaquinaCartao) element).getDescricao();
			}
		});
		TableColumn tblclmnDescricaoMaquinaCartao = tvcDescricaoMaquinaCartao.getColumn();
		tblclmnDescricaoMaquinaCartao.setWidth(500);
		tblclmnDescricaoMaquinaCartao.setText("Descrição");

		TableViewerColumn tvcIntegradoMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcIntegradoMaquinaCartao) {
			@Override
			protected String getValue(Object o) {
				return ((MaquinaCartao) o).getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		};
		tvcIntegradoMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao d = (MaquinaCartao) element;
				return d.getIntegracaoProVendas() != null ? "Sim" : "Não";
			}
		});
		TableColumn tblclmnIntegracaoMaquinaCartao = tvcIntegradoMaquinaCartao.getColumn();
		tblclmnIntegracaoMaquinaCartao.setWidth(100);
		tblclmnIntegracaoMaquinaCartao.setText("Integrado");

		TableViewerColumn tvcDescricaoProVendasMaquinaCartao = new TableViewerColumn(tvMaquinaCartao, SWT.NONE);
		new TableViewerColumnSorter(tvcDescricaoProVendasMaquinaCartao) {
			@Override
			protected String getValue(Object o) {
				// Machines without a remote record sort with an empty remote description.
				return ((MaquinaCartao) o).getIntegracaoProVendas() != null
						? ((MaquinaCartao) o).getIntegracaoProVendas().get("descricao").getAsString()
								: "";
			}
		};
		tvcDescricaoProVendasMaquinaCartao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				MaquinaCartao d = (MaquinaCartao) element;
				return d.getIntegracaoProVendas() != null ? d.getIntegracaoProVendas().get("descricao").getAsString()
						: "";
			}
		});
		TableColumn tblclmnDescricaoProVendasMaquinaCartao = tvcDescricaoProVendasMaquinaCartao.getColumn();
		tblclmnDescricaoProVendasMaquinaCartao.setWidth(200);
		tblclmnDescricaoProVendasMaquinaCartao.setText("Descrição Pró Vendas");

		Menu menu = new Menu(tableMaquinaCartao);
		tableMaquinaCartao.setMenu(menu);

		mntmVincularJaExistenteMaquina = new MenuItem(menu, SWT.NONE);
		mntmVincularJaExistenteMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted machine at click time.
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());

				// Without a selection the handler ends before opening the picker.
				if (maquina == null)
					return;

				// The picker labels the helper's getRetornoList items by descricao, with "máquina
				// cartão" as the entity word.
				JsonObject obj = DialogHelper.openJsonObjectSelectionDialog(integracaoHelper.getRetornoList(),
						"descricao", "máquina cartão");

				if (obj != null) {
					// The chosen record's codigo string is passed with false for linking.
					if (integracaoHelper.alterarReferenciaMaquinaCartao(maquina, obj.get("codigo").getAsString(), false)
							.isOK()) {
						NotifierHelper.notifySuccess("Sucesso", "Máquina de cartão vinculada com sucesso!");
					} else {
						MessageHelper.openErrorMultiStatus(
								"Clique em \"Detalhes\" e verifique os dados para prosseguir:",
								integracaoHelper.getErrosAPI());
					}

					tvMaquinaCartao.refresh();
				}
			}
		});
		mntmVincularJaExistenteMaquina.setImage(ResourceManager.getPluginImage("ajuda/refresh.png"));
		mntmVincularJaExistenteMaquina.setText("Vincular com cadastro já existente");

		mntmDesvincularMaquina = new MenuItem(menu, SWT.NONE);
		mntmDesvincularMaquina.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the highlighted machine at click time.
				MaquinaCartao maquina = (MaquinaCartao) SelectionHelper.getObject(tvMaquinaCartao.getSelection());

				if (maquina == null)
					return;

				// Reads the codigo from the machine's current remote JSON and sends it with true
				// for removal.
				if (integracaoHelper
						.alterarReferenciaMaquinaCartao(maquina,
								maquina.getIntegracaoProVendas().get("codigo").getAsString(), true)
						.isOK()) {
					NotifierHelper.notifySuccess("Sucesso", "Máquina de cartão desvinculada com sucesso!");
				} else {
					MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
							integracaoHelper.getErrosAPI());
				}

				tvMaquinaCartao.refresh();
			}
		});
		mntmDesvincularMaquina.setImage(ResourceManager.getPluginImage("funcoes/deletar16.png"));
		mntmDesvincularMaquina.setText("Desvincular bandeira");
	}

	/**
	 * Loads the list for the selected tab. The tab folder stays disabled until the done callback
	 * finishes, so the user cannot switch tabs while a load runs.
	 */
	protected void buscarDados() {
		// The index is read once on the UI thread and captured as final. The job cannot touch
		// widgets from its own thread, and the same value must choose both the fetch and the
		// viewer that receives it.
		final int index = tabFolder.getSelectionIndex();

		// On the orders tab the list is cleared and the emptied list shown before the job starts,
		// so old orders disappear at once instead of staying until the import ends.
		if (index == 0) {
			integracaoHelper.limparPedidos();
			tvPedidos.setInput(integracaoHelper.getPedidos());
			tvPedidos.refresh();
		}

		// Re-enabled on both paths of the done callback: after an error and after the viewer is
		// filled.
		tabFolder.setEnabled(false);

		// Busca em segundo plano os dados da aba selecionada
		Job job = new Job("Buscando informações") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// Runs off the UI thread, so only helper calls happen here; they fill the helper's
				// lists and error list. An index outside 0 to 12 fetches nothing.
				switch (index) {
				case 0:
					integracaoHelper.buscarPedidos();
					break;
				case 1:
					integracaoHelper.buscarClientes();
					break;
				case 2:
					integracaoHelper.buscarProdutos();
					break;
				case 3:
					integracaoHelper.buscarFormasPagamento();
					break;
				case 4:
					integracaoHelper.buscarVendedores();
					break;
				case 5:
					integracaoHelper.buscarBandeiras();
					break;
				case 6:
					integracaoHelper.buscarMaquinasCartao();
					break;
				case 7:
					integracaoHelper.buscarServicos();
					break;
				case 8:
					integracaoHelper.buscarFornecedores();
					break;
				case 9:
					integracaoHelper.buscarDepartamentos();
					break;
				case 10:
					integracaoHelper.buscarSubdepartamentos();
					break;
				case 11:
					integracaoHelper.buscarMarcas();
					break;
				case 12:
					integracaoHelper.buscarUnidadesMedida();
					break;
				default:
					break;
				}

				// The job returns OK_STATUS whenever run completes. Failures travel in getErrosAPI
				// and are handled in the done callback, so the job framework never reports them.
				return Status.OK_STATUS;
			}
		};

		// done is called from a job-manager thread, not the UI thread.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {
				// The widget work is posted to the display thread with asyncExec, because SWT
				// widgets may only be touched from that thread.
				Display.getDefault().asyncExec(new Runnable() {
					@Override
					public void run() {
						// If the helper holds any error, only the first one is shown and the
						// viewer keeps its previous input. The folder is re-enabled before
						// returning so the view is not left locked.
						if (!integracaoHelper.getErrosAPI().isEmpty()) {
							NotifierHelper.notifyErro(integracaoHelper.getErrosAPI().get(0));
							tabFolder.setEnabled(true);
							return;
						}

						// The same index mapping as the fetch switch, so each tab's viewer
						// receives the list its fetch filled.
						switch (index) {
						case 0:
							tvPedidos.setInput(integracaoHelper.getPedidos());
							tvPedidos.refresh();
							// Announces how many orders this import added; for example, 3 gives
							// "Foram importados 3 novos pedidos". Nothing is shown when none were
							// added.
							if (!integracaoHelper.getPedidosImportados().isEmpty()) {
								NotifierHelper.notifySuccess("Pedidos",
										String.format("Foram importados %s novos pedidos",
												integracaoHelper.getPedidosImportados().size()));
							}
							break;
						case 1:
							tvClientes.setInput(integracaoHelper.getClientes());
							tvClientes.refresh();
							break;
						case 2:
							tvProdutos.setInput(integracaoHelper.getProdutos());
							tvProdutos.refresh();
							break;
						case 3:
							tvFormaPagamento.setInput(integracaoHelper.getFormas());
							tvFormaPagamento.refresh();
							break;
						case 4:
							tvVendedores.setInput(integracaoHelper.getVendedores());
							tvVendedores.refresh();
							break;
						case 5:
							tvBandeira.setInput(integracaoHelper.getBandeiras());
							tvBandeira.refresh();
							break;
						case 6:
							tvMaquinaCartao.setInput(integracaoHelper.getMaquinasCartao());
							tvMaquinaCartao.refresh();
							break;
						case 7:
							tvServicos.setInput(integracaoHelper.getServicos());
							tvServicos.refresh();
							break;
						case 8:
							tvFornecedores.setInput(integracaoHelper.getFornecedores());
							tvFornecedores.refresh();
							break;
						case 9:
							tvDepartamento.setInput(integracaoHelper.getDepartamentos());
							tvDepartamento.refresh();
							break;
						case 10:
							tvSubdepartamento.setInput(integracaoHelper.getSubdepartamentos());
							tvSubdepartamento.refresh();
							break;
						case 11:
							tvMarca.setInput(integracaoHelper.getMarcas());
							tvMarca.refresh();
							break;
						case 12:
							tvUnidadesMedida.setInput(integracaoHelper.getUnidadesMedida());
							tvUnidadesMedida.refresh();
							break;
						default:
							break;
						}

						tabFolder.setEnabled(true);
					}
				});
			};
		});

		// Marks the job as user-initiated, which lets the workbench show its progress to the user.
		job.setUser(true);
		// schedule returns at once; the widget updates happen later in the done callback.
		job.schedule();

		// Set right after scheduling, not when loading ends, so the tab listener reacts from the
		// moment the first load has been requested.
		telaIniciada = true;
	}

	/**
	 * Sends one kind of registry data to the remote side in a background job. tipo picks the
	 * helper methods and the viewer to reset. A null objetos means everything and selects the
	 * no-argument method; otherwise the array is passed on, such as checked rows or a one-client
	 * array from the orders tab. Both parameters are captured by anonymous classes, so they must
	 * stay effectively final.
	 */
	private void sincronizarDados(String tipo, Object[] objetos) {

		Job job = new Job("Sincronizando dados") {
			protected IStatus run(IProgressMonitor arg0) {

				// Type strings must match those passed by the buttons: CLIENTE, PRODUTO, MEDIDA,
				// SERVICO, FORNECEDOR, MARCA, SUBDEPARTAMENTO, DEPARTAMENTO, FORMAS, BANDEIRA,
				// MAQUINA_CARTAO. An unlisted string calls no helper method but still reaches the
				// notice in the done callback.
				switch (tipo) {

				// The null test decides between the helper's full sync and the overload that takes
				// only the given objects.
				case "CLIENTE":
					if (objetos == null)
						integracaoHelper.sincronizarClientes();
					else
						integracaoHelper.sincronizarClientes(objetos);
					break;

				case "PRODUTO":
					if (objetos == null)
						integracaoHelper.sincronizarProdutos();
					else
						integracaoHelper.sincronizarProdutos(objetos);
					break;

				case "MEDIDA":
					if (objetos == null)
						integracaoHelper.sincronizarUnidadesMedida();
					else
						integracaoHelper.sincronizarUnidadesMedida(objetos);
					break;

				case "SERVICO":
					if (objetos == null)
						integracaoHelper.sincronizarServicos();
					else
						integracaoHelper.sincronizarServicos(objetos);
					break;

				case "FORNECEDOR":
					if (objetos == null)
						integracaoHelper.sincronizarFornecedores();
					else
						integracaoHelper.sincronizarFornecedores(objetos);
					break;

				case "MARCA":
					if (objetos == null)
						integracaoHelper.sincronizarMarcas();
					else
						integracaoHelper.sincronizarMarcas(objetos);
					break;
				
				case "SUBDEPARTAMENTO":
					if (objetos == null)
						integracaoHelper.sincronizarSubdepartamentos();
					else
						integracaoHelper.sincronizarSubdepartamentos(objetos);
					break;

				case "DEPARTAMENTO":
					if (objetos == null)
						integracaoHelper.sincronizarDepartamentos();
					else
						integracaoHelper.sincronizarDepartamentos(objetos);
					break;

				case "FORMAS":
					if (objetos == null)
						integracaoHelper.sincronizarFormasPagamento();
					else
						integracaoHelper.sincronizarFormasPagamento(objetos);
					break;

				case "BANDEIRA":
					if (objetos == null)
						integracaoHelper.sincronizarBandeiras();
					else
						integracaoHelper.sincronizarBandeiras(objetos);
					break;
					
				case "MAQUINA_CARTAO":
					if (objetos == null)
						integracaoHelper.sincronizarMaquinasCartao();
					else
						integracaoHelper.sincronizarMaquinasCartao(objetos);
					break;

				}

				// Reports OK whenever run completes; results are judged later from getErrosAPI.
				return Status.OK_STATUS;
			}
		};
		// The done callback reports the outcome and resets the synced tab.
		job.addJobChangeListener(new JobChangeAdapter() {
			public void done(IJobChangeEvent event) {

				// The work is posted to the display thread because done runs on a job-manager
				// thread.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {

						// An empty error list means success; otherwise the whole list goes to a
						// multi-status dialog.
						if (integracaoHelper.getErrosAPI().isEmpty()) {
							NotifierHelper.notifySuccess("Sucesso", "Dados sincronizadas com sucesso!");
						} else {
							MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
									integracaoHelper.getErrosAPI());
						}

						// Clears every check mark in the synced tab and redraws it without
						// reloading, so the next "Sincronizar selecionados" starts from an empty
						// choice. For CLIENTE this happens even when the sync came from the orders
						// tab.
						switch (tipo) {
						case "CLIENTE":
							tvClientes.setAllChecked(false);
							tvClientes.refresh();
							break;
						case "PRODUTO":
							tvProdutos.setAllChecked(false);
							tvProdutos.refresh();
							break;
						case "DEPARTAMENTO":
							tvDepartamento.setAllChecked(false);
							tvDepartamento.refresh();
							break;
						case "MARCA":
							tvMarca.setAllChecked(false);
							tvMarca.refresh();
							break;
						case "SUBDEPARTAMENTO":
							tvSubdepartamento.setAllChecked(false);
							tvSubdepartamento.refresh();
							break;
						case "MEDIDA":
							tvUnidadesMedida.setAllChecked(false);
							tvUnidadesMedida.refresh();
							break;
						case "SERVICO":
							tvServicos.setAllChecked(false);
							tvServicos.refresh();
							break;
						case "FORNECEDOR":
							tvFornecedores.setAllChecked(false);
							tvFornecedores.refresh();
							break;
						case "FORMAS":
							tvFormaPagamento.setAllChecked(false);
							tvFormaPagamento.refresh();
							break;
						case "BANDEIRA":
							tvBandeira.setAllChecked(false);
							tvBandeira.refresh();
							break;
						case "MAQUINA_CARTAO":
							tvMaquinaCartao.setAllChecked(false);
							tvMaquinaCartao.refresh();
							break;
						}
					}
				});
			}
		});
		// Marked as user-initiated so the workbench can show its progress.
		job.setUser(true);
		job.schedule();
	}

	/**
	 * Reads the token state from the helper and enables or disables the listed sync buttons to
	 * match. A warning is shown on every call made without a registered token. It is called at the
	 * end of createPartControl, after the buttons exist, and again after a token is saved.
	 */
	private void habilitarFuncoes() {
		// A single check drives every setEnabled call below.
		boolean isValid = integracaoHelper.isTokenCadastrado();
		if (!isValid) {
			NotifierHelper.notifyWarn("Token", "Token de integração não está cadastrado");
		}

		// Buttons go in pairs, selective and full sync, for each tab listed here.
		btnSincronizarSelecionadosClientes.setEnabled(isValid);
		btnSincronizarTodosClientes.setEnabled(isValid);

		btnSincronizarSelecionadosProdutos.setEnabled(isValid);
		btnSincronizarTodosProdutos.setEnabled(isValid);

		btnSincronizarSelecionadosServicos.setEnabled(isValid);
		btnSincronizarTodosServicos.setEnabled(isValid);

		btnSincronizarSelecionadosUnidadesMedida.setEnabled(isValid);
		btnSincronizarTodosUnidadesMedida.setEnabled(isValid);

		btnSincronizarSelecionadosFornecedores.setEnabled(isValid);
		btnSincronizarTodosFornecedores.setEnabled(isValid);

		btnSincronizarSelecionadosMarcas.setEnabled(isValid);
		btnSincronizarTodosMarcas.setEnabled(isValid);

		btnSincronizarSelecionadosSubdepartamentos.setEnabled(isValid);
		btnSincronizarTodosSubdepartamentos.setEnabled(isValid);

		btnSincronizarSelecionadosDepartamentos.setEnabled(isValid);
		btnSincronizarTodosDepartamentos.setEnabled(isValid);

		btnSincronizarTodosFormaPagamento.setEnabled(isValid);
		btnSincronizarSelecionadosFormaPagamento.setEnabled(isValid);

		btnSincronizarTodosBandeiras.setEnabled(isValid);
		btnSincronizarSelecionadosBandeiras.setEnabled(isValid);
	}

	/**
	 * Links (remover false) or unlinks (remover true) a client with the remote record whose code
	 * is codigo, then refreshes the clients table. Both the clients tab menu and the orders tab
	 * call it, and on the orders tab the refresh affects the clients table even though the orders
	 * tab is showing.
	 */
	private void alterarReferenciaCliente(ClienteFornecedor cliente, String codigo, boolean remover) {
		if (integracaoHelper.alterarReferenciaCliente(cliente, codigo, remover).isOK()) {
			// The notice text is built from the flag: true gives "Cliente desvinculado com
			// sucesso!" and false gives "Cliente vinculado com sucesso!".
			NotifierHelper.notifySuccess("Sucesso", "Cliente ".concat(remover ? "desvinculado" : "vinculado").concat(" com sucesso!"));
		} else {
			MessageHelper.openErrorMultiStatus("Clique em \"Detalhes\" e verifique os dados para prosseguir:",
					integracaoHelper.getErrosAPI());
		}
		// Refreshes whether the call succeeded or not, redrawing the current input without
		// fetching it again.
		tvClientes.refresh();
	}

	/**
	 * Reloads the selected tab each time the view gains focus, which is also how the first load
	 * happens after createPartControl.
	 */
	public void setFocus() {
		// Posted with asyncExec rather than run directly, so the load starts after the focus
		// handling has returned.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				buscarDados();
			}
		});
	}
	/**
	 * Binds the read-only company text to the razaoSocialCnpj property of the helper's current
	 * Empresa. Each call builds a new context, which is how the company button points the text at
	 * a newly chosen company.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		// The raw cast fits the widget observable to the declared generic type.
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = (IObservableValue) WidgetProperties.text().observe(txtEmpresa);
		// Observes the Empresa object the helper returns at this moment; a later switch to another
		// object is not seen until this method runs again.
		IObservableValue<Object> razaoSocialCnpjEmpresaObserveValue = PojoProperties.value("razaoSocialCnpj").observe(integracaoHelper.getEmpresa());
		// With both strategies null, the defaults are used in both directions. Because the text is
		// not editable, the value flows from the object to the widget when the binding is made.
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, razaoSocialCnpjEmpresaObserveValue, null, null);
		// The caller receives the context but none of the shown calls keep it.
		return bindingContext;
	}

}
