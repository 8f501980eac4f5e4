/*
 * Builds an editor for the logged company's registration parameters. A Preferências tab holds
 * checkboxes bound to a ParametroCadastro. When more than one company exists, two more tabs share
 * records with other companies. The Visualização tab marks clients, employees, departments,
 * natures or expense/revenue groups as visible to all companies, skipping the records picked as
 * exceptions. The Exportação tab copies products, product parameters or NCM taxation rows into one
 * chosen target company. Each run is a background Job whose completion listener moves back to the
 * UI thread to show a count and reset the tab.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.DepartamentoService;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.FuncionarioService;
import br.com.velvonor.ecf.aplicacao.services.GrupoDespesaReceitaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoCompraProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoPrecoVendaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.NaturezaService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ProdutoViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoCompraProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.HistoricoPrecoVendaProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * State is held in fields shared by widget listeners and jobs. The chosen type, the picked
 * exceptions and the export selections are set by the combos and buttons and read later by the
 * import methods.
 */
public class ParametroCadastroEditor extends VelvonorEditor {

	/**
	 * Replaced each time initDataBindings runs. Both addComponents and ativarDesativarTabItem
	 * assign it, so the field holds the context built last.
	 */
	DataBindingContext bindingContext;

	public static final String ID = "br.com.velvonor.ecf.telas.editors.ParametroCadastroEditor";

	/**
	 * Each constant names a kind of record this editor can share. The boolean decides which tab
	 * offers it: true for the visualization combo, false for the export combo.
	 */
	public enum TiposCadastros {

		CLIENTE("Cliente/fornecedor", true), FUNCIONARIO("Funcionário", true), 
		DEPARTAMENTO("Departamento", true), GRUPO_DESPESA_RECEITA("Grupo de despesas e receitas", true), 
		NATUREZA("Natureza", true), PRODUTO("Produto", false),
		PARAMETRO_PRODUTO("Parâmetros de Produto", false), TRIBUTACAO_NCM("Parâmetros de NCM", false);

		private String descricao;
		/**
		 * Splits the constants into two disjoint groups. With the current values, five constants
		 * are true and three are false.
		 */
		private boolean visualizacao;

		private TiposCadastros(String descricao, boolean visualizacao) {
			this.descricao = descricao;
			this.visualizacao = visualizacao;
		}

		public String getDescricao() {
			return descricao;
		}

		public boolean isVisualizacao() {
			return visualizacao;
		}

		/**
		 * Returns a new list on every call, in declaration order: CLIENTE, FUNCIONARIO,
		 * DEPARTAMENTO, GRUPO_DESPESA_RECEITA, NATUREZA. CLIENTE being first is what makes index 0
		 * of the visualization combo match the default tipoCadastro.
		 */
		public static List<TiposCadastros> getTiposVisualizacao() {

			List<TiposCadastros> tipos = Lists.newArrayList();

			for (TiposCadastros tipo : values()) {
				if (tipo.isVisualizacao()) {
					tipos.add(tipo);
				}
			}

			return tipos;
		}
		
		/**
		 * The complement of getTiposVisualizacao, also in declaration order: PRODUTO,
		 * PARAMETRO_PRODUTO, TRIBUTACAO_NCM.
		 */
		public static List<TiposCadastros> getTiposExportacao() {

			List<TiposCadastros> tipos = Lists.newArrayList();

			for (TiposCadastros tipo : values()) {
				if (!tipo.isVisualizacao()) {
					tipos.add(tipo);
				}
			}

			return tipos;
		}

	}

	private static Logger log = Logger.getLogger(ParametroCadastroEditor.class);

	/**
	 * Created on the default Display when the editor object is built. It styles the sections,
	 * composites and buttons made through it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private ClienteFornecedorService serviceCliente;
	private FuncionarioService serviceFuncionario;
	private DepartamentoService serviceDepartamento;
	private NaturezaService serviceNatureza;
	private GrupoDespesaReceitaService serviceGrupo;
	private ProdutoService serviceProduto;
	private ParametroProdutoService serviceParametroProduto;
	private TributacaoPorNCMService serviceTributacaoNCM;

	/**
	 * Holds the ParametroCadastro that init loads or creates. Both the checkbox bindings and
	 * salvarRegistro work on that one object.
	 */
	private ParametroCadastroService service = new ParametroCadastroService();
	/**
	 * Must agree with the item shown in cvCadastro. The code selects index 0 directly on the Combo
	 * without firing the viewer listener, so CLIENTE is the value that matches that first item.
	 */
	private TiposCadastros tipoCadastro = TiposCadastros.CLIENTE;
	/**
	 * Target company for the export tab. It is null until chosen in the dialog and reset to null
	 * after a successful product, parameter or NCM export.
	 */
	private Empresa empresa;
	/**
	 * Exception lists for the visualization tab. Each stays null until its first pick.
	 * limparExcecoes sets all of them back to null, so at most the list of the current type is
	 * non-null.
	 */
	private List<ClienteFornecedor> clientesExcecoes;
	private List<Funcionario> funcionariosExcecoes;
	private List<Departamento> departamentosExcecoes;
	private List<Natureza> naturezasExcecoes;
	private List<GrupoDespesaReceita> gruposExcecoes;
	
	/**
	 * Items picked for export. When the list of the chosen type is null or empty, the import
	 * method exports everything its service's findAll returns.
	 */
	private List<Produto> produtoSelecaoExportacao;
	private List<ParametroProduto> parametrosProdutoSelecaoExportacao;
	private List<TributacaoPorNCM> tributacaosSelecaoExportacao;

	private Button btnTodasEmpresasCliente;
	private Button btnTodasEmpresasDepartamento;
	private Button btnTodasEmpresasFuncionario;
	private ComboViewer cvCadastro;
	private TableViewer tvExcecoes;
	private Button btnExportarDadosSemExcecao;
	private TabFolder tabFolder;
	private Button btnTodasEmpresasNatureza;
	private Button btnTodasEmpresasGrupoDespesaReceita;
	private Button btnTodasEmpresasMarca;
	private Button btnTodasEmpresasSubdepartamento;
	private Button btnTodasEmpresasServico;
	private Text txtEmpresaDestino;
	private Section sctnPreferencia;
	private Composite compositeExcecoes;
	private Button btnExportarEstoque;
	private TableViewer tvItensExportacao;
	private Button btnSelecionarItensExportacao;
	/**
	 * Null until the export combo fires a selection. btnExportar checks for null before its
	 * switch, because a switch on null throws.
	 */
	private TiposCadastros tipoCadastroExportacao;
	private Button btnTodasEmpresasAdicionalProduto;
	private HistoricoPrecoVendaProdutoService serviceHistVenda;
	private HistoricoPrecoCompraProdutoService serviceHistCompra;

	public ParametroCadastroEditor() {
		super();
		service = new ParametroCadastroService();
		tipoCadastro = TiposCadastros.CLIENTE;
	}

	@Override
	protected void salvarRegistro() {
		// Persists whatever the bound checkboxes have written into the service's
		// ParametroCadastro, then shows a success notification.
		service.salvar();
		NotifierHelper.notifySuccess("salvo com sucesso",
				"A parametrização foi salva com sucesso.");
	}

	/**
	 * Left empty. init hides the delete action through setShowExcluir(false).
	 */
	@Override		 
	protected void excluirDesativarRegistro() {
	}

	/**
	 * Builds the Preferências tab, adds the other tabs when more than one company exists, and then
	 * binds the checkboxes. The checkbox fields must exist before initDataBindings observes them.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(1, false));

		// Each checkbox below is bound in initDataBindings to a property of the same name pattern
		// (todasEmpresasCliente, todasEmpresasFuncionario and so on).
		setTitulo("Parâmetros de cadastros");

		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1,
				1));

		TabItem tbtmPreferencias = new TabItem(tabFolder, SWT.NONE);
		tbtmPreferencias.setImage(ResourceManager
				.getPluginImage("funcoes/set1-16.png"));
		tbtmPreferencias.setText("Preferências");

		sctnPreferencia = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmPreferencias.setControl(sctnPreferencia);
		formToolkit.paintBordersFor(sctnPreferencia);
		sctnPreferencia
				.setText("Visualizar em todas as empresas cadastradas");
		
		Composite compositePreferencia = formToolkit.createComposite(sctnPreferencia, SWT.NONE);
		formToolkit.paintBordersFor(compositePreferencia);
		sctnPreferencia.setClient(compositePreferencia);
		compositePreferencia.setLayout(new GridLayout(1, false));
		
		Label lblTodasEmpresasMensagem = new Label(compositePreferencia, SWT.NONE);
		lblTodasEmpresasMensagem.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblTodasEmpresasMensagem.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// The label asks for a span of 2 in a one-column GridLayout.
		lblTodasEmpresasMensagem.setText("Seleciona a opção de visualizar em todas as empresas cadastradas (válido para cadastros novos)");

		btnTodasEmpresasCliente = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasCliente.setText("Cliente/Fornecedor");

		btnTodasEmpresasFuncionario = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasFuncionario.setText("Funcionário");

		btnTodasEmpresasDepartamento = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasDepartamento.setText("Departamento");
		
		btnTodasEmpresasSubdepartamento = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasSubdepartamento.setText("Subdepartamento");
		
		btnTodasEmpresasServico = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasServico.setText("Serviço");

		btnTodasEmpresasMarca = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasMarca.setText("Marca");

		btnTodasEmpresasNatureza = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasNatureza.setText("Natureza");

		btnTodasEmpresasGrupoDespesaReceita = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasGrupoDespesaReceita.setText("Grupo de despesas/receitas");
		
		btnTodasEmpresasAdicionalProduto = new Button(compositePreferencia, SWT.CHECK);
		btnTodasEmpresasAdicionalProduto.setText("Adicional de Produto");
		
		// Runs after the checkboxes are created, so the bindings it rebuilds find non-null
		// widgets.
		ativarDesativarTabItem();

		// Rebuilds the bindings once more after ativarDesativarTabItem has already done so. The
		// field keeps this second context.
		bindingContext = initDataBindings();
	}
	/**
	 * Adds the Visualização and Exportação tabs only when the company query returns more than one
	 * row. With a single company, only Preferências is shown.
	 */
	public void ativarDesativarTabItem() {
		
		// Queries every company on each call. For example, 1 company gives no extra tabs and 2
		// companies gives both.
		if(new EmpresaService().findAll().size() > 1){
			createTabItemVisualizacao();
			
			createTabItemExportacao();
			
		}
		bindingContext = initDataBindings();
	}
	
	/**
	 * Lays out the export tab on a 5-column grid. Each row's spans add up to 5, using empty Labels
	 * as fillers.
	 */
	private void createTabItemExportacao() {
		TabItem tbtmExportacao = new TabItem(tabFolder, SWT.NONE);
		tbtmExportacao.setText("Exportação");
		tbtmExportacao.setImage(ResourceManager.getPluginImage(
				"funcoes/menuImportar.png"));

		Composite compositeExportacao = new Composite(tabFolder, SWT.NONE);
		tbtmExportacao.setControl(compositeExportacao);
		compositeExportacao.setLayout(new GridLayout(5, false));

		Label lblTituloImportacao = new Label(compositeExportacao, SWT.NONE);
		lblTituloImportacao.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblTituloImportacao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 5, 1));
		lblTituloImportacao.setText("Permitir que todos os dados do cadastrado selecionado possam ser exportados nas demais empresas cadastradas (válido para cadastros ativos).");

		Label lblExportacaoCadastro = new Label(compositeExportacao, SWT.NONE);
		lblExportacaoCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblExportacaoCadastro, true, true);
		lblExportacaoCadastro.setText("Cadastro");

		// Read-only, so the user can only pick one of the three export types. Its input is a fresh
		// list from getTiposExportacao.
		final ComboViewer cvCadastroExportacao = new ComboViewer(compositeExportacao, SWT.READ_ONLY);
		cvCadastroExportacao.setContentProvider(ArrayContentProvider
				.getInstance());
		cvCadastroExportacao
				.setInput(TiposCadastros.getTiposExportacao());
		cvCadastroExportacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TiposCadastros) element).getDescricao();
			}
		});
		cvCadastroExportacao
				.addSelectionChangedListener(new ISelectionChangedListener() {

					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// On every change, the stock checkbox is enabled only for PRODUTO. It is
						// unchecked for the other types, and all previous picks are discarded.
						tipoCadastroExportacao = (TiposCadastros) SelectionHelper
								.getObject(cvCadastroExportacao
										.getSelection());
						btnExportarEstoque.setEnabled(tipoCadastroExportacao.equals(TiposCadastros.PRODUTO));
						
						// Unchecks a box that was left ticked while PRODUTO was chosen. Without
						// this, the hidden choice would remain.
						if(btnExportarEstoque.getSelection() && !tipoCadastroExportacao.equals(TiposCadastros.PRODUTO)){
							btnExportarEstoque.setSelection(!btnExportarEstoque.getSelection());
						}
						
						// limparExcecoes also clears the visualization tab's exception lists and
						// table, not only the export selection.
						limparExcecoes(tvItensExportacao);
						
						// Enables the item picker once a type exists. This keeps the picker's
						// switch from ever receiving null.
						btnSelecionarItensExportacao.setEnabled(tipoCadastroExportacao != null);
					}
				});

		Combo comboCadastroExportacao = cvCadastroExportacao.getCombo();
		GridData gd_comboCadastroExportacao = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 1, 1);
		gd_comboCadastroExportacao.widthHint = 219;
		comboCadastroExportacao.setLayoutData(gd_comboCadastroExportacao);
		formToolkit.paintBordersFor(comboCadastroExportacao);

		Label lblEmpresaDestino = new Label(compositeExportacao, SWT.NONE);
		lblEmpresaDestino.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmpresaDestino.setText("Empresa Destino");

		// Read-only and disabled; it is filled only by atualizaCampoEmpresaDestino from the
		// empresa field.
		txtEmpresaDestino = new Text(compositeExportacao, SWT.BORDER | SWT.READ_ONLY);
		txtEmpresaDestino.setEnabled(false);
		GridData gdTxtEmpresaDestino = new GridData(SWT.FILL, SWT.FILL, false,
				false, 1, 1);
		gdTxtEmpresaDestino.widthHint = 449;
		txtEmpresaDestino.setLayoutData(gdTxtEmpresaDestino);

		Button btnSelecionarEmpresa = new Button(compositeExportacao, SWT.NONE);
		btnSelecionarEmpresa
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// A null result from the dialog makes atualizaCampoEmpresaDestino blank
						// the text field.
						empresa = DialogHelper.openEmpresaSelectionDialog();
						atualizaCampoEmpresaDestino();
					}
				});
		btnSelecionarEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		// Enabled until the first combo selection, after which only PRODUTO keeps it enabled.
		// importarProdutos reads its state once, before starting the job.
		btnExportarEstoque = new Button(compositeExportacao, SWT.CHECK);
		btnExportarEstoque.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 3, 1));
		formToolkit.adapt(btnExportarEstoque, true, true);
		btnExportarEstoque.setText("Exportar quantidade de estoque");
		// Row 3 is the checkbox spanning 3 columns plus these two filler labels, for a total of 5.
		new Label(compositeExportacao, SWT.NONE);
		new Label(compositeExportacao, SWT.NONE);
		
		// Spans all 5 columns and grows in both directions, so the selection table takes the
		// remaining space.
		Section sctnItensExportacao = formToolkit.createSection(compositeExportacao, Section.TITLE_BAR);
		sctnItensExportacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		formToolkit.paintBordersFor(sctnItensExportacao);
		sctnItensExportacao.setText("Seleção");
		
		Composite compositeItensExportacao = formToolkit.createComposite(sctnItensExportacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeItensExportacao);
		sctnItensExportacao.setClient(compositeItensExportacao);
		compositeItensExportacao.setLayout(new GridLayout(1, false));
		
		// Disabled until the export combo has a selection, so its switch always receives a type.
		btnSelecionarItensExportacao = formToolkit.createButton(compositeItensExportacao, "", SWT.NONE);
		btnSelecionarItensExportacao.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarItensExportacao.setEnabled(false);
		btnSelecionarItensExportacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				switch (tipoCadastroExportacao) {
				case PRODUTO:
					
					// Products come from a multiple-selection dialog. Each one is added only if
					// the list does not already contain an equal product.
					List<Produto> list = DialogHelper.openProdutoMultipleSelectionDialog(false);
					if(list != null && !list.isEmpty()){
						if(produtoSelecaoExportacao == null){
							produtoSelecaoExportacao = Lists.newArrayList();
						}
						
						for (Produto p : list) {
							// Uses Produto.equals, so the same product picked twice appears once.
							if(!produtoSelecaoExportacao.contains(p)){
								produtoSelecaoExportacao.add(p);
							}
						}
						
						tvItensExportacao.setInput(produtoSelecaoExportacao);
						tvItensExportacao.refresh();
					}
					break;
				case PARAMETRO_PRODUTO:
					// A single parameter per dialog. It is added even when an equal one is already
					// in the list.
					ParametroProduto parametro = DialogHelper.openParametroProdutoSelectionDialog();
					
					if(parametro != null){
						if(parametrosProdutoSelecaoExportacao == null){
							parametrosProdutoSelecaoExportacao = Lists.newArrayList();
						}
						
						parametrosProdutoSelecaoExportacao.add(parametro);
						
						tvItensExportacao.setInput(parametrosProdutoSelecaoExportacao);
						tvItensExportacao.refresh();
					}
					
					break;
				case TRIBUTACAO_NCM:
					// Same pattern as parameters: one NCM row per dialog, appended without a
					// duplicate check.
					TributacaoPorNCM tributacao = DialogHelper.openTributacaoNCMSelectionDialog();
					
					if(tributacao != null){
						if(tributacaosSelecaoExportacao == null){
							tributacaosSelecaoExportacao = Lists.newArrayList();
						}
						
						tributacaosSelecaoExportacao.add(tributacao);
						
						tvItensExportacao.setInput(tributacaosSelecaoExportacao);
						tvItensExportacao.refresh();
					}
					break;
				default:
					NotifierHelper.notifyErro("Ocorreu um erro",
					"Selecione o tipo de cadastro!");
					break;
				}
			}
		});
		
		// Shows whichever export list was last set as input. The combo listener sets the input to
		// null when the type changes.
		tvItensExportacao = new TableViewer(compositeItensExportacao, SWT.BORDER | SWT.FULL_SELECTION);
		tvItensExportacao.setContentProvider(ArrayContentProvider.getInstance());
		Table tableItensExportacao = tvItensExportacao.getTable();
		tableItensExportacao.setLinesVisible(true);
		tableItensExportacao.setHeaderVisible(true);
		tableItensExportacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(tableItensExportacao);
		
		TableViewerColumn tvcDescricaoExportacao = new TableViewerColumn(tvItensExportacao, SWT.NONE);
		tvcDescricaoExportacao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(Object element) {
				// Picks the text by the runtime class of each row. For example, a ParametroProduto
				// row reads as the product's code and description, then " - CFOP " and the CFOP
				// code.
				if(element instanceof Produto){
					return ((Produto) element).getCodDescricaoNcm();
				}else if (element instanceof ParametroProduto) {
					return ((ParametroProduto) element).getProduto().getCodigoDescricao() + " - CFOP " + ((ParametroProduto) element).getCfop().getCodigo();
				}else if (element instanceof TributacaoPorNCM) {
					return ((TributacaoPorNCM) element).getNumeroNcm() + " - CFOP " + ((TributacaoPorNCM) element).getCfop().getCodigo();
				}
				// A single space for any other object.
				return " ";
			}
		});
		TableColumn tblclmnDescricaoExportacao = tvcDescricaoExportacao.getColumn();
		tblclmnDescricaoExportacao.setWidth(715);
		tblclmnDescricaoExportacao.setText("Descrição");
		
		// Spans all 5 columns, under the selection section.
		Label lblAoNoSelecionar = new Label(compositeExportacao, SWT.NONE);
		lblAoNoSelecionar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		lblAoNoSelecionar.setText("Ao não selecionar nenhum item para exportação todos os itens do cadastro selecionado serão exportados");
		lblAoNoSelecionar.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblAoNoSelecionar, true, true);

		// Spans 2 columns. The three filler labels after the listener complete the row of 5.
		Button btnExportar = formToolkit.createButton(compositeExportacao, "Exportar", SWT.NONE);
		btnExportar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnExportar.setImage(ResourceManager.getPluginImage(
				"funcoes/menuImportar.png"));
		btnExportar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// This compares against YES_ID as returned by MessageHelper.openQuestionYesNoCancel. It
				// is the only value that starts the export.
				if (MessageHelper.openQuestionYesNoCancel("Deseja realmente prosseguir com a exportação?") == IDialogConstants.YES_ID) {

					// tipoCadastroExportacao is null until the combo is used, and a switch on null
					// throws instead of reaching default, so that case is answered here.
					if (tipoCadastroExportacao == null) {
						NotifierHelper.notifyErro("Ocorreu um erro",
								"Selecione o tipo de cadastro!");
						return;
					}
					// Each case validates the target company before scheduling its own job.
					switch (tipoCadastroExportacao) {
					case PRODUTO:
						importarProdutos();
						break;
					case PARAMETRO_PRODUTO:
						importarParametrosProduto();
						break;
					case TRIBUTACAO_NCM:
						importarTributacaoPorNCM();
						break;
					default:
						NotifierHelper.notifyErro("Ocorreu um erro",
								"Selecione o tipo de cadastro!");
						break;
					}

				}
			}
		});
		new Label(compositeExportacao, SWT.NONE);
		new Label(compositeExportacao, SWT.NONE);
		new Label(compositeExportacao, SWT.NONE);
		
	}
	/**
	 * Lays out the visualization tab on a 5-column grid. A type combo, an "all records" checkbox
	 * and an exceptions table feed the Sincronizar button.
	 */
	private void createTabItemVisualizacao() {
		TabItem tbtmVisualizacaoEmTodasEmpresas = new TabItem(tabFolder, SWT.NONE);
		tbtmVisualizacaoEmTodasEmpresas.setImage(ResourceManager.getPluginImage(
				"estoque/exchange16.png"));
		tbtmVisualizacaoEmTodasEmpresas.setText("Visualização de cadastros");
		
		Composite compositeVisualizacao = new Composite(tabFolder, SWT.NONE);
		tbtmVisualizacaoEmTodasEmpresas.setControl(compositeVisualizacao);
		compositeVisualizacao.setLayout(new GridLayout(5, false));

		Label lblTituloImportacao = new Label(compositeVisualizacao, SWT.NONE);
		lblTituloImportacao.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		lblTituloImportacao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		lblTituloImportacao.setText("Permitir que todos os dados do cadastrado selecionado possam ser visualizados nas demais empresas cadastradas (válido para cadastros ativos).");

		Label lblCadastro = new Label(compositeVisualizacao, SWT.NONE);
		lblCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCadastro.setText("Cadastro");

		cvCadastro = new ComboViewer(compositeVisualizacao, SWT.READ_ONLY);
		cvCadastro.setContentProvider(ArrayContentProvider.getInstance());
		// Input is a fresh list from getTiposVisualizacao, with CLIENTE at index 0.
		cvCadastro.setInput(TiposCadastros.getTiposVisualizacao());
		cvCadastro
				.addSelectionChangedListener(new ISelectionChangedListener() {
					@Override
					public void selectionChanged(SelectionChangedEvent event) {
						// Changing the type discards all picked exceptions. The label provider of
						// tvExcecoes depends on only one list being filled.
						tipoCadastro = (TiposCadastros) SelectionHelper
								.getObject(cvCadastro.getSelection());
						limparExcecoes(tvExcecoes);
					}
				});
		cvCadastro.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((TiposCadastros) element).getDescricao();
			}
		});

		Combo comboCadastro = cvCadastro.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdCombo.widthHint = 146;
		comboCadastro.setLayoutData(gdCombo);
		// The same Combo gets layout data twice. The second GridData, with widthHint 137, is the
		// one that stays.
		comboCadastro = cvCadastro.getCombo();
		GridData gdComboCadastro = new GridData(SWT.LEFT, SWT.CENTER, false,
				false, 1, 1);
		gdComboCadastro.widthHint = 137;
		comboCadastro.setLayoutData(gdComboCadastro);
		// Row 2 is the label and the combo plus these three filler labels, 5 columns in all.
		new Label(compositeVisualizacao, SWT.NONE);
		new Label(compositeVisualizacao, SWT.NONE);
		new Label(compositeVisualizacao, SWT.NONE);

		btnExportarDadosSemExcecao = new Button(compositeVisualizacao, SWT.CHECK);
		// Starts checked, matching the disabled exceptions area set at the end of this method.
		btnExportarDadosSemExcecao.setSelection(true);
		btnExportarDadosSemExcecao
				.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Checked means no exceptions: the area is disabled and any picks are
						// dropped. Unchecked re-enables the exceptions button and table.
						if (Button.class.cast(e.getSource())
								.getSelection()) {
							desativar(compositeExcecoes);
							limparExcecoes(tvExcecoes);
						} else {
							ativar(compositeExcecoes);
						}
					}
				});
		btnExportarDadosSemExcecao.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER,
				false, false, 5, 1));
		btnExportarDadosSemExcecao
				.setText("Liberar a visualização, sem exceções, de todos os dados do cadastro selecionado");
		// Combo.select does not notify the viewer's listener, so tipoCadastro is not updated here.
		// It relies on the CLIENTE default matching index 0.
		cvCadastro.getCombo().select(0);

		Section sctnExcecoes = formToolkit.createSection(compositeVisualizacao,
				Section.TITLE_BAR);
		sctnExcecoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 5, 1));
		formToolkit.paintBordersFor(sctnExcecoes);
		sctnExcecoes.setText("Exceções");

		// Its direct children are the picker button and the table, the two controls that desativar
		// and ativar switch.
		compositeExcecoes = formToolkit.createComposite(sctnExcecoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeExcecoes);
		sctnExcecoes.setClient(compositeExcecoes);
		compositeExcecoes.setLayout(new GridLayout(1, false));

		Button btnSelecionarExcecoes = new Button(compositeExcecoes, SWT.NONE);
		btnSelecionarExcecoes.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarExcecoes.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Every case appends the chosen record without a duplicate check. Repeated picks
				// make the list longer but do not change which records are skipped.
				switch (tipoCadastro) {
				case CLIENTE:
					// Candidates come from findAllExclusive for the logged company, the same query
					// importarClientes exports from.
					ClienteFornecedor clifor = openClienteFornecedorAllSelectionDialog();

					if (clifor != null) {
						if (clientesExcecoes == null) {
							clientesExcecoes = Lists.newArrayList();
						}

						clientesExcecoes.add(clifor);

						tvExcecoes.setInput(clientesExcecoes);
						tvExcecoes.refresh();
					}
					break;
				case FUNCIONARIO:
					Funcionario func = DialogHelper.openFuncionarioSelectionDialog();
					if (func != null) {
						if (funcionariosExcecoes == null) {
							funcionariosExcecoes = Lists.newArrayList();
						}

						funcionariosExcecoes.add(func);

						tvExcecoes.setInput(funcionariosExcecoes);
						tvExcecoes.refresh();
					}
					break;
				case DEPARTAMENTO:
					Departamento dpto = DialogHelper.openDepartamentoSelectionDialog();
					if(dpto != null){
						if (departamentosExcecoes == null) {
							departamentosExcecoes = Lists.newArrayList();
						}

						departamentosExcecoes.add(dpto);

						tvExcecoes.setInput(departamentosExcecoes);
						tvExcecoes.refresh();
					}
					break;
				case GRUPO_DESPESA_RECEITA:
					GrupoDespesaReceita grupo = openGrupoSelectionDialog();
					if(grupo != null){
						if (gruposExcecoes == null) {
							gruposExcecoes = Lists.newArrayList();
						}

						gruposExcecoes.add(grupo);

						tvExcecoes.setInput(gruposExcecoes);
						tvExcecoes.refresh();
					}
					break;
				case NATUREZA:
					Natureza natureza = openNaturezaSelectionDialog();
					if(natureza != null){
						if (naturezasExcecoes == null) {
							naturezasExcecoes = Lists.newArrayList();
						}

						naturezasExcecoes.add(natureza);

						tvExcecoes.setInput(naturezasExcecoes);
						tvExcecoes.refresh();
					}
					break;
				default:
					NotifierHelper.notifyErro("Ocorreu um erro",
							"Selecione o tipo de cadastro!");
					break;
				}
			}
		});

		// The exceptions table for the current visualization type. Its input is replaced by the
		// list that was just added to.
		tvExcecoes = new TableViewer(compositeExcecoes, SWT.BORDER
				| SWT.FULL_SELECTION);
		tvExcecoes.setContentProvider(ArrayContentProvider.getInstance());
		Table tableExcecoes = tvExcecoes.getTable();
		tableExcecoes.setLinesVisible(true);
		tableExcecoes.setHeaderVisible(true);
		tableExcecoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true, 1, 1));

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvExcecoes,
				SWT.NONE);
		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {

				// Decides the cast by which exception list is non-empty, checked in order:
				// clients, employees, departments, natures, groups. This works because
				// limparExcecoes leaves only the current type's list set.
				if (clientesExcecoes != null && !clientesExcecoes.isEmpty()) {
					ClienteFornecedor clifor = (ClienteFornecedor) element;
					return clifor.getCodigoDescricao();
				} else if (funcionariosExcecoes != null
						&& !funcionariosExcecoes.isEmpty()) {
					Funcionario func = (Funcionario) element;
					return func.getCodigoNome();
				}else if (departamentosExcecoes != null && !departamentosExcecoes.isEmpty()) {
					Departamento dpto = (Departamento) element;
					return dpto.getNomeExibicao();
				}else if (naturezasExcecoes != null && !naturezasExcecoes.isEmpty()) {
					Natureza natureza = (Natureza) element;
					return natureza.getCodigoDescricao();
				}else if (gruposExcecoes != null && !gruposExcecoes.isEmpty()) {
					GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
					return grupo.getCodigoDescricao();
				}

				// Empty text when no exception list holds items.
				return "";
			}
		});
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();
		tblclmnCodigo.setWidth(510);
		tblclmnCodigo.setText("Exceção");
		// Disabled at start to match the checked btnExportarDadosSemExcecao.
		desativar(compositeExcecoes);
		
		// Spans 2 columns. The three filler labels after the listener complete the row of 5.
		Button btnSincronizar = new Button(compositeVisualizacao, SWT.NONE);
		btnSincronizar.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnSincronizar.setImage(ResourceManager.getPluginImage(
				"estoque/exchange16.png"));
		btnSincronizar.setText("Sincronizar");
		btnSincronizar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Only YES_ID proceeds. Answering No or Cancel does nothing.
				if (MessageHelper.openQuestionYesNoCancel("Deseja realmente prosseguir com a sincronização?") == IDialogConstants.YES_ID) {

					// tipoCadastro always holds a type here, since it starts as CLIENTE and the
					// read-only combo only sets listed values.
					switch (tipoCadastro) {
					case CLIENTE:
						importarClientes();
						break;
					case FUNCIONARIO:
						importarFuncionarios();
						break;
					case DEPARTAMENTO:
						importarDepartamentos();
						break;
					case GRUPO_DESPESA_RECEITA:
						importarGrupos();
						break;
					case NATUREZA:
						importarNaturezas();
						break;
					default:
						NotifierHelper.notifyErro("Ocorreu um erro",
								"Selecione o tipo de cadastro!");
						break;
					}

				}
			}
		});
		
		new Label(compositeVisualizacao, SWT.NONE);
		new Label(compositeVisualizacao, SWT.NONE);
		new Label(compositeVisualizacao, SWT.NONE);
		
	}

	/**
	 * Resets every selection list on both tabs, whichever table is passed. A type change on one
	 * tab therefore also drops picks made on the other.
	 */
	private void limparExcecoes(TableViewer tv) {
		clientesExcecoes = null;
		funcionariosExcecoes = null;
		departamentosExcecoes = null;
		naturezasExcecoes = null;
		gruposExcecoes = null;
		produtoSelecaoExportacao = null;
		parametrosProdutoSelecaoExportacao = null;
		tributacaosSelecaoExportacao = null;
		
		// Both tables are emptied, because the lists of both were cleared above.
		tvExcecoes.setInput(null);
		tvExcecoes.refresh();
		tvItensExportacao.setInput(null);
		tvItensExportacao.refresh();
	}
	
	private void atualizaCampoEmpresaDestino() {
		// An empty string for a null company, so the field is cleared after an export or when the
		// dialog returns null.
		txtEmpresaDestino.setText(empresa != null ? empresa.getRazaoSocial() : "");
	}

	/**
	 * Shares the logged company's clients/suppliers with all companies. Each record not in
	 * clientesExcecoes gets todasEmpresas set to true and is saved in a background job. The list
	 * is loaded on the UI thread before the job starts.
	 */
	private void importarClientes() {
		serviceCliente = new ClienteFornecedorService();
		final List<ClienteFornecedor> clientesExportacao = serviceCliente
				.findAllExclusive(EmpresaHelper.getEmpresaLogada());

		// Stops before scheduling when the query returns nothing. Per its message, that means no
		// records or all already visible.
		if (clientesExportacao.isEmpty()) {
			MessageHelper
					.openError("Não é possivel fazer a exportação!\nA empresa não possui nenhum cliente/fornecedor cadastrado ou já estão todos visíveis para as demais empresas.");
			return;
		}

		// Runs off the UI thread, so it touches only lists and services, never widgets. The
		// monitor is indeterminate because -1 is passed as the total.
		Job jobExportacao = new Job("Sincronizando clientes/fornecedores.") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Exportando clintes/fornecedores cadastrados.", -1);
					// A null or empty exception list takes the plain branch, which saves every
					// loaded record.
					if (clientesExcecoes != null && !clientesExcecoes.isEmpty()) {
						monitor.subTask("Iniciando a exportação dos dados com exceções");
						for (ClienteFornecedor clifor : clientesExportacao) {

							boolean excecao = false;
							// A linear scan with equals per record. For example, 50 records
							// against 3 exceptions makes at most 150 comparisons.
							for (ClienteFornecedor cliforExcecoes : clientesExcecoes) {
								if (clifor.equals(cliforExcecoes)) {
									excecao = true;
									break;
								}
							}

							if (excecao) {
								continue;
							}

							// A new service per record, given the record through
							// setClienteFornecedor before salvar, which saves the record that was
							// set.
							serviceCliente = new ClienteFornecedorService();
							clifor.setTodasEmpresas(true);
							serviceCliente.setClienteFornecedor(clifor);
							serviceCliente.salvar();
							monitor.subTask("Exportado ["
									+ clifor.getCodigoDescricao() + "]");
						}

					} else {
						monitor.subTask("Iniciando a exportação dos dados");
						for (ClienteFornecedor clifor : clientesExportacao) {
							serviceCliente = new ClienteFornecedorService();
							clifor.setTodasEmpresas(true);
							serviceCliente.setClienteFornecedor(clifor);
							serviceCliente.salvar();
							monitor.subTask("Exportado ["
									+ clifor.getCodigoDescricao() + "]");
						}
					}

					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					// The first exception ends the loop and returns an ERROR status. Records saved
					// before it are not reverted by this method.
					log.error("Erro ao exportar os clientes/fornecedores cadastrados.", e);
					return new Status(Status.ERROR, "br.com.velvonor.ecf", e.getMessage());
				}
			}
		};

		// setUser(true) shows the job to the user with progress. The done listener below reacts to
		// the job's result.
		jobExportacao.setUser(true);
		jobExportacao.schedule();
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Widgets and dialogs may only be used on the UI thread, so the completion is
				// wrapped in a UIJob.
				UIJob ui = new UIJob("Concluíndo exportação") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The success path in run returns the Status.OK_STATUS constant
							// itself, which is the value this test matches.
							if (event.getResult().equals(Status.OK_STATUS)) {
								// Reports loaded minus picked exceptions. For example, 12 loaded
								// and 2 exceptions gives "Exportado [10]".
								MessageHelper
										.openInformation("Exportado ["
												+ (clientesExcecoes != null ? clientesExportacao
														.size()
														- clientesExcecoes
																.size()
														: clientesExportacao.size())
												+ "] cadastros de cliente/fornecedor");
								log.info("Exportação de cliente efetuada com sucesso");
								// Puts the tab back to its starting state: type CLIENTE,
								// exceptions cleared and disabled, checkbox ticked, combo showing
								// index 0.
								tipoCadastro = TiposCadastros.CLIENTE;
								limparExcecoes(tvExcecoes);
								desativar(compositeExcecoes);
								btnExportarDadosSemExcecao.setSelection(true);
								cvCadastro.getCombo().select(0);
								return Status.OK_STATUS;
							} else {
								// An ERROR result is only logged. No dialog is opened, and the tab
								// keeps its current state.
								log.error("Ocorreu um erro: "
										+ event.getResult().getMessage());
								return Status.CANCEL_STATUS;
							}
						} catch (Exception e) {
							log.error(e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			};
		});
	}

	/**
	 * Same flow as importarClientes, for employees. It loads with findAll for the logged company
	 * and persists each record through saveOrUpdate instead of salvar.
	 */
	private void importarFuncionarios() {

		serviceFuncionario = new FuncionarioService();
		final List<Funcionario> funcionariosExportacao = serviceFuncionario
				.findAll(EmpresaHelper.getEmpresaLogada());
		if (funcionariosExportacao.isEmpty()) {
			MessageHelper
					.openError("Não é possivel fazer a exportação. A empresa não possui nenhum funcionário cadastrado ou já estão todos visíveis para as demais empresas.");
			return;
		}

		Job jobExportacao = new Job("Sincronizando funcionários.") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Exportando funcionários cadastrados.", -1);
					if (funcionariosExcecoes != null && !funcionariosExcecoes.isEmpty()) {
						monitor.subTask("Iniciando a exportação dos dados com exceções");
						for (Funcionario funcionario : funcionariosExportacao) {

							boolean excecao = false;
							for (Funcionario funcExcecoes : funcionariosExcecoes) {
								if (funcionario.equals(funcExcecoes)) {
									excecao = true;
									break;
								}
							}

							if (excecao) {
								continue;
							}

							serviceFuncionario = new FuncionarioService();
							funcionario.setTodasEmpresas(true);
							serviceFuncionario.setFuncionario(funcionario);
							// saveOrUpdate takes no argument and saves the employee passed to
							// setFuncionario just before.
							serviceFuncionario.saveOrUpdate();
							monitor.subTask("Exportado ["
									+ funcionario.getCodigoNome() + "]");
						}

					} else {
						monitor.subTask("Iniciando a exportação dos dados");
						for (Funcionario funcionario : funcionariosExportacao) {
							serviceFuncionario = new FuncionarioService();
							funcionario.setTodasEmpresas(true);
							serviceFuncionario.setFuncionario(funcionario);
							serviceFuncionario.saveOrUpdate();
							monitor.subTask("Exportado ["
									+ funcionario.getCodigoNome() + "]");
						}
					}
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Erro ao exportar os funcionários cadastrados.", e);
					return new Status(Status.ERROR, "br.com.velvonor.ecf", e.getMessage());
				}
			}
		};

		jobExportacao.setUser(true);
		jobExportacao.schedule();
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob ui = new UIJob("Concluíndo exportação") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							if (event.getResult().equals(Status.OK_STATUS)) {
								MessageHelper
										.openInformation("Exportado ["
												+ (funcionariosExcecoes != null ? funcionariosExportacao
														.size()
														- funcionariosExcecoes
																.size()
														: funcionariosExportacao
																.size())
												+ "] cadastros de funcionários");
								log.info("Exportação de funcionários efetuada com sucesso");
								tipoCadastro = TiposCadastros.CLIENTE;
								limparExcecoes(tvExcecoes);
								desativar(compositeExcecoes);
								btnExportarDadosSemExcecao.setSelection(true);
								cvCadastro.getCombo().select(0);
								return Status.OK_STATUS;
							} else {
								log.error("Ocorreu um erro: "
										+ event.getResult().getMessage());
								return Status.CANCEL_STATUS;
							}
						} catch (Exception e) {
							log.error(e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			};
		});

	}
	
	
	/**
	 * Same flow as importarClientes, for departments. The record list comes from findAll for the
	 * logged company, and the progress text uses getNomeExibicao.
	 */
	private void importarDepartamentos(){
		serviceDepartamento = new DepartamentoService();
		final List<Departamento> departamentosExportacao = serviceDepartamento
				.findAll(EmpresaHelper.getEmpresaLogada());
		if (departamentosExportacao.isEmpty()) {
			MessageHelper
					.openError("Não é possivel fazer a exportação. A empresa não possui nenhum departamento cadastrado ou já estão todos visíveis para as demais empresas.");
			return;
		}

		Job jobExportacao = new Job("Sincronizando naturezas.") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Exportando departamentos cadastrados.", -1);
					if (departamentosExcecoes != null && !departamentosExcecoes.isEmpty()) {
						monitor.subTask("Iniciando a exportação dos dados com exceções");
						for (Departamento dpto : departamentosExportacao) {

							boolean excecao = false;
							for (Departamento dptoExcecao : departamentosExcecoes) {
								if (dpto.equals(dptoExcecao)) {
									excecao = true;
									break;
								}
							}

							if (excecao) {
								continue;
							}

							serviceDepartamento = new DepartamentoService();
							dpto.setTodasEmpresas(true);
							serviceDepartamento.setDepartamento(dpto);
							// salvar persists the department set on this fresh service instance.
							serviceDepartamento.salvar();
							monitor.subTask("Exportado ["
									+ dpto.getNomeExibicao() + "]");
						}

					} else {
						monitor.subTask("Iniciando a exportação dos dados");
						for (Departamento dpto : departamentosExportacao) {
							serviceDepartamento = new DepartamentoService();
							dpto.setTodasEmpresas(true);
							serviceDepartamento.setDepartamento(dpto);
							serviceDepartamento.salvar();
							monitor.subTask("Exportado ["
									+ dpto.getNomeExibicao() + "]");
						}
					}
					
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Erro ao exportar os departamentos cadastrados.", e);
					return new Status(Status.ERROR, "br.com.velvonor.ecf", e.getMessage());
				}
			}
		};

		jobExportacao.setUser(true);
		jobExportacao.schedule();
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob ui = new UIJob("Concluíndo exportação") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							if (event.getResult().equals(Status.OK_STATUS)) {
								MessageHelper
										.openInformation("Exportado ["
												+ (departamentosExcecoes != null ? departamentosExportacao
														.size()
														- departamentosExcecoes
																.size()
														: departamentosExportacao
																.size())
												+ "] cadastros de departamentos");
								log.info("Exportação de departamento efetuada com sucesso");
								// Resets to CLIENTE like the other visualization imports, so the
								// combo's index 0 and the field agree again.
								tipoCadastro = TiposCadastros.CLIENTE;
								limparExcecoes(tvExcecoes);
								desativar(compositeExcecoes);
								btnExportarDadosSemExcecao.setSelection(true);
								cvCadastro.getCombo().select(0);
								return Status.OK_STATUS;
							} else {
								log.error("Ocorreu um erro: "
										+ event.getResult().getMessage());
								return Status.CANCEL_STATUS;
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			};
		});
	}
	
	/**
	 * Same flow as importarClientes, for natures loaded with findAll for the logged company. Each
	 * one not picked as an exception is saved with todasEmpresas set to true.
	 */
	private void importarNaturezas(){
		serviceNatureza = new NaturezaService();
		final List<Natureza> naturezasExportacao = serviceNatureza
				.findAll(EmpresaHelper.getEmpresaLogada());
		if (naturezasExportacao.isEmpty()) {
			MessageHelper
					.openError("Não é possivel fazer a exportação. A empresa não possui nenhuma natureza cadastrado ou já estão todas visíveis para as demais empresas.");
			return;
		}

		Job jobExportacao = new Job("Sincronizando naturezas.") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Exportando naturezas cadastradas.", -1);
					if (naturezasExcecoes != null && !naturezasExcecoes.isEmpty()) {
						monitor.subTask("Iniciando a exportação dos dados com exceções");
						for (Natureza natureza : naturezasExportacao) {

							boolean excecao = false;
							for (Natureza naturezaExcecao : naturezasExcecoes) {
								if (natureza.equals(naturezaExcecao)) {
									excecao = true;
									break;
								}
							}

							if (excecao) {
								continue;
							}

							serviceNatureza = new NaturezaService();
							natureza.setTodasEmpresas(true);
							serviceNatureza.setNatureza(natureza);
							// salvar persists the nature set on this fresh service instance.
							serviceNatureza.salvar();
							monitor.subTask("Exportado ["
									+ natureza.getCodigoDescricao() + "]");
						}

					} else {
						monitor.subTask("Iniciando a exportação dos dados");
						for (Natureza natureza : naturezasExportacao) {
							serviceNatureza = new NaturezaService();
							natureza.setTodasEmpresas(true);
							serviceNatureza.setNatureza(natureza);
							serviceNatureza.salvar();
							monitor.subTask("Exportado ["
									+ natureza.getCodigoDescricao() + "]");
						}
					}
					
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Erro ao exportar as naturezas cadastradas.", e);
					return new Status(Status.ERROR, "br.com.velvonor.ecf", e.getMessage());
				}
			}
		};

		jobExportacao.setUser(true);
		jobExportacao.schedule();
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob ui = new UIJob("Concluíndo exportação") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							if (event.getResult().equals(Status.OK_STATUS)) {
								MessageHelper
										.openInformation("Exportado ["
												+ (naturezasExcecoes != null ? naturezasExportacao
														.size()
														- naturezasExcecoes
																.size()
														: naturezasExportacao
																.size())
												+ "] cadastros de naturezas");
								log.info("Exportação de natureza efetuada com sucesso");
								tipoCadastro = TiposCadastros.CLIENTE;
								limparExcecoes(tvExcecoes);
								desativar(compositeExcecoes);
								btnExportarDadosSemExcecao.setSelection(true);
								cvCadastro.getCombo().select(0);
								return Status.OK_STATUS;
							} else {
								log.error("Ocorreu um erro: "
										+ event.getResult().getMessage());
								return Status.CANCEL_STATUS;
							}
						} catch (Exception e) {
							log.error(e.getMessage(), e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			};
		});
	}
	
	/**
	 * Same flow as importarClientes, for expense/revenue groups, with one extra rule: the group
	 * whose number is 1 is skipped in both branches.
	 */
	private void importarGrupos(){
		serviceGrupo = new GrupoDespesaReceitaService();
		final List<GrupoDespesaReceita> gruposExportacao = serviceGrupo.findAll(EmpresaHelper.getEmpresaLogada());
		if (gruposExportacao.isEmpty()) {
			MessageHelper
					.openError("Não é possivel fazer a exportação. A empresa não possui nenhum grupo cadastrado ou já estão todos visíveis para as demais empresas.");
			return;
		}

		Job jobExportacao = new Job("Sincronizando grupos de despesas/receitas.") {

			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Exportando grupos cadastrados.", -1);
					if (gruposExcecoes != null && !gruposExcecoes.isEmpty()) {
						monitor.subTask("Iniciando a exportação dos dados com exceções");
						for (GrupoDespesaReceita grupo : gruposExportacao) {

							boolean excecao = false;
							
							for (GrupoDespesaReceita grupoExcecao : gruposExcecoes) {
								if (grupo.equals(grupoExcecao)) {
									excecao = true;
									break;
								}
							}
							
							// o grupo de número 1 nunca é exportado
							if(grupo.getNumero().equals(1l)){
								excecao = true;
							}

							if (excecao) {
								continue;
							}

							// Reached only for groups that are neither picked exceptions nor
							// number 1.
							serviceGrupo = new GrupoDespesaReceitaService();
							grupo.setTodasEmpresas(true);
							serviceGrupo.setGrupoDespesaReceita(grupo);
							serviceGrupo.salvar();
							monitor.subTask("Exportado ["
									+ grupo.getCodigoDescricao() + "]");
						}

					} else {
						monitor.subTask("Iniciando a exportação dos dados");
						for (GrupoDespesaReceita grupo : gruposExportacao) {
							
							// Same number-1 skip as the exception branch. 1l is a Long literal, so
							// equals is true only for a Long value of 1.
							if(grupo.getNumero().equals(1l)){
								continue;
							}
							
							serviceGrupo = new GrupoDespesaReceitaService();
							grupo.setTodasEmpresas(true);
							serviceGrupo.setGrupoDespesaReceita(grupo);
							serviceGrupo.salvar();
							monitor.subTask("Exportado ["
									+ grupo.getCodigoDescricao() + "]");
						}
					}
					
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					log.error("Erro ao exportar os grupos de despesas/receitas cadastrados.", e);
					return new Status(Status.ERROR, "br.com.velvonor.ecf", e.getMessage());
				}
			}
		};

		jobExportacao.setUser(true);
		jobExportacao.schedule();
		jobExportacao.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob ui = new UIJob("Concluíndo exportação") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							if (event.getResult().equals(Status.OK_STATUS)) {
								MessageHelper
										.openInformation("Exportado ["
												+ (gruposExcecoes != null ? gruposExportacao
														.size()
														- gruposExcecoes
																.size()
														: gruposExportacao
																.size())
												+ "] cadastros de grupos de despesas/receitas");
								log.info("Exportação de grupo efetuada com sucesso");
								tipoCadastro = TiposCadastros.CLIENTE;
								limparExcecoes(tvExcecoes);
								desativar(compositeExcecoes);
								btnExportarDadosSemExcecao.setSelection(true);
								cvCadastro.getCombo().select(0);
								return Status.OK_STATUS;
							} else {
								log.error("Ocorreu um erro: "
										+ event.getResult().getMessage());
								return Status.CANCEL_STATUS;
							}
						} catch (Exception e) {
							log.error(e);
							return MessageHelper.createErrorStatus(e.getMessage());
						} finally {
							monitor.done();
						}
					}
				};
				ui.setUser(true);
				ui.schedule();
			};
		});
	}

	/**
	 * Copies products into the target company. It checks the target first, uses the picked
	 * products or findAll, and saves a copy of each with its latest purchase and sale price
	 * history. Per-product problems are collected, so the job always ends OK.
	 */
	private void importarProdutos() {

		// The target must exist and differ from the logged company. Either failure notifies and
		// returns before any query.
		if(empresa == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Selecione a empresa destino para fazer a exportação");
			return;
		}else if(empresa.equals(EmpresaHelper.getEmpresaLogada())){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel exportar os produtos para a empresa logada");
			return;
		}

		serviceProduto = new ProdutoService();
		
		// The picked list wins when it has items. An empty or null pick exports everything findAll
		// returns.
		final List<Produto> produtosExportacao = (produtoSelecaoExportacao != null && !produtoSelecaoExportacao.isEmpty()) ? produtoSelecaoExportacao : serviceProduto.findAll();
		// Duplicates (an existing EAN or a unique-index error) go to the first list. Any other
		// exception goes to the second. The final count subtracts both.
		final List<String> produtoErrosExportacao = Lists.newArrayList();
		final List<String> produtoFalhasExportacao = Lists.newArrayList();
		final boolean exportarEstoque = btnExportarEstoque.getSelection();

		// A null or empty list notifies and schedules nothing.
		if (produtosExportacao != null && !produtosExportacao.isEmpty()) {
		
			// Created once and shared by every iteration of the job, as is serviceProduto.
			serviceHistVenda = new HistoricoPrecoVendaProdutoService(); 
			serviceHistCompra = new HistoricoPrecoCompraProdutoService(); 
		
			// Run never returns an error status, because each product has its own try/catch.
			Job jobProdutos = new Job("Sincronizando produtos...") {
		
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Iniciando exportação de dados",
							IProgressMonitor.UNKNOWN);
		
		
					monitor.subTask("Exportando produtos");
		
					// Iterates the selection list itself, the same object the export table shows.
					for (Produto prod : produtosExportacao) {
		
						// Each product is saved in this job, so the completion dialog counts the
						// results only after every product has been processed.
		
								try {
									// Works on a copy, so the source product's quantities and
									// company are left as loaded.
									Produto p = ProdutoViewModel.copy(prod);
									// The checkbox is read on the UI thread when Exportar is
									// pressed.
									if (!exportarEstoque) {
										p.setQuantidadeMinima(BigDecimal.ZERO);
										p.setQuantidadeReservada(BigDecimal.ZERO);
									}
		
									// Moves the copy to the target company before the EAN lookup
									// and the save.
									p.setEmpresa(empresa);
									
									String ean = p.getEanComercial();
									// A product whose EAN already exists in the target is skipped
									// before saving. A blank EAN skips this check and relies on
									// the database indexes instead.
									if(!StringUtils.isEmpty(ean) && serviceProduto.findByEan(ean, empresa, null) != null){
										final String aviso = "Produto "+p.getCodigoDescricao()+" já existe na empresa "+empresa.getNomeFantasia()+", portanto não será exportado";
										// The warning is posted to the UI thread because this code
										// runs in the job's thread.
										Display.getDefault().asyncExec(new Runnable() {
											@Override
											public void run() {
												NotifierHelper.notifyWarn("Aviso!!", aviso);
											}
										});
										// Counted as an existing product, so it is subtracted from
										// the success count.
										produtoErrosExportacao.add(ean);
										continue;
									}
									
									// The copy is saved before the histories, since each cloned
									// history is attached to it with setProduto.
									serviceProduto.saveOrUpdate(p);
									
									// Looks up the source product's latest purchase price. When
									// one exists, it is cloned, pointed at the target company and
									// the copy, and saved.
									HistoricoPrecoCompraProduto historicoCompra = serviceHistCompra.findUltimoPrecoProduto(prod);
									
									if(historicoCompra != null){
										HistoricoPrecoCompraProduto histNovo = historicoCompra.clone();
										histNovo.setEmpresa(empresa);
										histNovo.setProduto(p);
										
										serviceHistCompra.salvar(histNovo);
									}
									
									// Same as purchase history, for the latest sale price.
									HistoricoPrecoVendaProduto historicoVenda = serviceHistVenda.findUltimoPrecoProduto(prod);
									
									if (historicoVenda != null) {
										HistoricoPrecoVendaProduto histNovo = historicoVenda.clone();
										histNovo.setEmpresa(empresa);
										histNovo.setProduto(p);
										
										serviceHistVenda.salvar(histNovo);
									}
									
									monitor.subTask("Produto ["
											+ prod.getCodigoDescricao()
											+ "] exportado");
								} catch (Exception e) {
									// A duplicate is recognised by a unique-index name appearing
									// in the exception message. A null message counts as another
									// failure.
									String msg = e.getMessage();
									if(StringUtils.contains(msg, "idx_prod_unicidade") || StringUtils.contains(msg, "idx_codigo_empresa_informacao")){
										msg = "Produto ["+prod.getCodigoDescricao()+"] já existe na empresa "+empresa.getRazaoSocial();
										monitor.subTask(msg);
										log.info(msg);
										produtoErrosExportacao.add(msg);
									} else {									
										monitor.subTask("Ocorreu um erro ao exportar o produto ["
												+ prod.getCodigoDescricao() + "]");
										log.info("Ocorreu um erro ao exportar o produto ["
												+ prod.getCodigoDescricao() + "]");
										produtoFalhasExportacao.add(msg);
									}
								}
					}
		
					monitor.done();
					return Status.OK_STATUS;
				}
			};
			
			jobProdutos.setUser(true);
			jobProdutos.schedule();
			jobProdutos.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(final IJobChangeEvent event) {
					// Completion goes through Display.asyncExec, so the dialog and widget resets
					// run on the UI thread.
					Display.getDefault().asyncExec(new Runnable() {
						
						@Override
						public void run() {
							try {
								if (event.getResult().equals(Status.OK_STATUS)) {
		
									// Example: 20 products with 3 existing and 1 other failure
									// reports "Exportado [16]", followed by a line naming the 3
									// already in the target.
									MessageHelper
										.openInformation("Exportado ["
												+ (produtosExportacao.size() - produtoErrosExportacao.size() - produtoFalhasExportacao.size())
												+ "] cadastros de produtos com sucesso"
												+ (!produtoErrosExportacao.isEmpty() ? "\n"+produtoErrosExportacao.size()+" produtos já existentes na empresa "+empresa.getRazaoSocial() : ""));
									
									log.info("Exportação de produtos efetuada com sucesso");
									// Clears the export selection, sets the visualization combo to
									// no selection and forgets the target company.
									// tipoCadastroExportacao and the export combo keep their
									// values.
									limparExcecoes(tvItensExportacao);
									cvCadastro.getCombo().select(-1);
									empresa = null;
									atualizaCampoEmpresaDestino();
									
								} else {
									log.error("Ocorreu um erro: "
											+ event.getResult().getMessage());
								}
							} catch (Exception e) {
								log.error(e);
								MessageHelper.createErrorStatus(e.getMessage());
							}
						}
					});
				}
			});	
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel exportar os produtos, não há nenhum produto cadastrado para a empresa logada");
		}
		
	}
	
	/**
	 * Same structure as importarProdutos for product parameters. Each one is duplicated through
	 * ParametroProdutoService.duplicaParametro, assigned to the target company and saved, with
	 * duplicates recognised by a unique-index name.
	 */
	private void importarParametrosProduto() {
		
		if(empresa == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Selecione a empresa destino para fazer a exportação");
			return;
		}else if(empresa.equals(EmpresaHelper.getEmpresaLogada())){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel exportar os parâmetros para a empresa logada");
			return;
		}

		serviceParametroProduto = new ParametroProdutoService();
		
		// Picked parameters win when present. Otherwise every parameter from findAll is exported.
		final List<ParametroProduto> parametrosExportacao = (parametrosProdutoSelecaoExportacao != null && !parametrosProdutoSelecaoExportacao.isEmpty()) ? parametrosProdutoSelecaoExportacao : serviceParametroProduto.findAll();
		final List<String> parametroProdutoErrosExportacao = Lists.newArrayList();
		final List<String> parametroProdutoFalhasExportacao = Lists.newArrayList();

		if (parametrosExportacao != null && !parametrosExportacao.isEmpty()) {

			Job jobParametrosProduto = new Job("Sincronizando parâmetros...") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Iniciando exportação de dados",
							IProgressMonitor.UNKNOWN);


					monitor.subTask("Exportando parâmetros");

					for (ParametroProduto param : parametrosExportacao) {

						try {
							// The duplicate is changed and saved, which leaves the source
							// parameter's company untouched.
							ParametroProduto p = ParametroProdutoService.duplicaParametro(param);
							p.setEmpresa(empresa);
							
							// A single service instance serves the whole loop. setParametro must
							// precede saveOrUpdate, which saves the parameter that was set.
							serviceParametroProduto.setParametro(p);
							serviceParametroProduto.saveOrUpdate();

							monitor.subTask("Parâmetro ["
									+ param.getProduto().getCodigoDescricao() + " - CFOP " + param.getCfop().getCodigo()
									+ "] exportado");
						} catch (Exception e) {
							String msg = e.getMessage();
							// Only errors naming this unique index count as already existing.
							// Other failures are logged and counted apart.
							if(StringUtils.contains(msg, "idx_parametro_produto_param")){
								msg = "Parâmetro ["+param.getProduto().getCodigoDescricao() + " - CFOP " + param.getCfop().getCodigo()+"] já existe na empresa "+empresa.getRazaoSocial();
								monitor.subTask(msg);
								log.info(msg);
								parametroProdutoErrosExportacao.add(msg);
							} else {									
								log.info("Ocorreu um erro ao exportar o produto ["
										+ param.getProduto().getCodigoDescricao() + " - CFOP " + param.getCfop().getCodigo() + "]");
								monitor.subTask("Ocorreu um erro ao exportar o parâmetro");
								parametroProdutoFalhasExportacao.add(msg);
							}
						}
					}

					monitor.done();
					// Always OK, because each parameter catches its own exception.
					return Status.OK_STATUS;
				}
			};
			
			jobParametrosProduto.setUser(true);
			jobParametrosProduto.schedule();
			jobParametrosProduto.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					UIJob ui = new UIJob("Concluíndo exportação") {
						
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							try {
								if (event.getResult().equals(Status.OK_STATUS)) {
		
									// Example: 5 parameters with 2 already existing gives
									// "Exportado [3]". Failures other than duplicates are also
									// subtracted from that total.
									MessageHelper.openInformation("Exportado [" + (parametrosExportacao.size() - parametroProdutoErrosExportacao.size() - parametroProdutoFalhasExportacao.size()) + "] parâmetros de produtos com sucesso" + (!parametroProdutoErrosExportacao.isEmpty() ? "\n"+parametroProdutoErrosExportacao.size()+" parâmetros de produtos já existentes na empresa "+empresa.getRazaoSocial() : ""));
									
									log.info("Exportação parâmetros de produtos efetuada com sucesso");
									// Resets both tabs: the visualization state to its CLIENTE
									// default, and the export selection and target company to
									// empty.
									tipoCadastro = TiposCadastros.CLIENTE;
									limparExcecoes(tvItensExportacao);
									desativar(compositeExcecoes);
									btnExportarDadosSemExcecao.setSelection(true);
									cvCadastro.getCombo().select(0);
									empresa = null;
									atualizaCampoEmpresaDestino();
									return Status.OK_STATUS;
								} else {
									log.error("Ocorreu um erro: "
											+ event.getResult().getMessage());
									return Status.CANCEL_STATUS;
								}
							} catch (Exception e) {
								log.error(e);
								return MessageHelper.createErrorStatus(e.getMessage());
							} finally {
								monitor.done();
							}
						}
					};
					ui.setUser(true);
					ui.schedule();
				};
			});
			
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel exportar os parâmetros, não há nenhum parâmetro cadastrado para a empresa logada");
		}
	}
	
	/**
	 * Same structure as importarParametrosProduto for NCM taxation rows. Each copy also takes its
	 * state from the target company's municipality.
	 */
	private void importarTributacaoPorNCM() {
		
		if(empresa == null){
			NotifierHelper.notifyErro("Ocorreu um erro", "Selecione a empresa destino para fazer a exportação");
			return;
		}else if(empresa.equals(EmpresaHelper.getEmpresaLogada())){
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel exportar os parâmetros para a empresa logada");
			return;
		}

		serviceTributacaoNCM = new TributacaoPorNCMService();
		
		// Picked rows win when present. Otherwise every row from findAll is exported.
		final List<TributacaoPorNCM> parametrosExportacao = (tributacaosSelecaoExportacao != null && !tributacaosSelecaoExportacao.isEmpty()) ? tributacaosSelecaoExportacao : serviceTributacaoNCM.findAll();
		final List<String> tributacaoErrosExportacao = Lists.newArrayList();
		final List<String> tributacaoFalhasExportacao = Lists.newArrayList();

		if (parametrosExportacao != null && !parametrosExportacao.isEmpty()) {

			Job jobParametrosNCM = new Job("Sincronizando parâmetros...") {

				@Override
				protected IStatus run(IProgressMonitor monitor) {
					monitor.beginTask("Iniciando exportação de dados",
							IProgressMonitor.UNKNOWN);


					monitor.subTask("Exportando parâmetros");

					for (TributacaoPorNCM param : parametrosExportacao) {

						try {
							TributacaoPorNCM p = param.clone();
							// Clearing the id makes the clone a new record for saveOrUpdate
							// instead of an update of the source row.
							p.setId(null);

							p.setEmpresa(empresa);
							// The state is taken from the target company's municipality, not from
							// the source row.
							p.setEstado(empresa.getMunicipio().getEstado());
							
							serviceTributacaoNCM.setTributacaoPorNCM(p);
							serviceTributacaoNCM.saveOrUpdate();

							monitor.subTask("Parâmetro ["
									+ param.getNumeroNcm() + " - CFOP " + param.getCfop().getCodigo()
									+ "] exportado");
						} catch (Exception e) {
							String msg = e.getMessage();
							// Only this index name counts as already existing. Any other message,
							// or a null one, counts as a failure.
							if(StringUtils.contains(msg, "idx_tributacao_ncm_empr")){
								msg = "Parâmetro ["+param.getNumeroNcm() + " - CFOP " + param.getCfop().getCodigo()+"] já existe na empresa "+empresa.getRazaoSocial();
								monitor.subTask(msg);
								log.info(msg);
								tributacaoErrosExportacao.add(msg);
							} else {									
								log.info("Ocorreu um erro ao exportar o parâmetro ["
										+ param.getNumeroNcm() + " - CFOP " + param.getCfop().getCodigo() + "]");
								tributacaoFalhasExportacao.add(msg);
								monitor.subTask("Ocorreu um erro ao exportar o parâmetro");
							}
						}
					}

					monitor.done();
					return Status.OK_STATUS;
				}
			};
			
			jobParametrosNCM.setUser(true);
			jobParametrosNCM.schedule();
			jobParametrosNCM.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					UIJob ui = new UIJob("Concluíndo exportação") {
						
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							try {
								if (event.getResult().equals(Status.OK_STATUS)) {
		
									// Example: 10 rows with 2 existing and 0 failures reports
									// "Exportado [8]".
									MessageHelper.openInformation("Exportado [" + (parametrosExportacao.size() - tributacaoErrosExportacao.size() - tributacaoFalhasExportacao.size()) + "] parâmetros de NCM com sucesso" + (!tributacaoErrosExportacao.isEmpty() ? "\n"+tributacaoErrosExportacao.size()+" parâmetros de produtos já existentes na empresa "+empresa.getRazaoSocial() : ""));
									
									log.info("Exportação parâmetros de NCM efetuada com sucesso");
									tipoCadastro = TiposCadastros.CLIENTE;
									limparExcecoes(tvItensExportacao);
									desativar(compositeExcecoes);
									btnExportarDadosSemExcecao.setSelection(true);
									cvCadastro.getCombo().select(0);
									empresa = null;
									atualizaCampoEmpresaDestino();
									return Status.OK_STATUS;
								} else {
									log.error("Ocorreu um erro: "
											+ event.getResult().getMessage());
									return Status.CANCEL_STATUS;
								}
							} catch (Exception e) {
								log.error(e);
								return MessageHelper.createErrorStatus(e.getMessage());
							} finally {
								monitor.done();
							}
						}
					};
					ui.setUser(true);
					ui.schedule();
				};
			});
			
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Não é possivel exportar os parâmetros, não há nenhum parâmetro por NCM cadastrado para a empresa logada");
		}
	}

	/**
	 * Opens a filtering list of the same clients/suppliers that importarClientes would export. It
	 * returns the first selected element, or null when the dialog is not confirmed with OK.
	 */
	private ClienteFornecedor openClienteFornecedorAllSelectionDialog() {

		LabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				ClienteFornecedor cliente = (ClienteFornecedor) element;
				return cliente.getCodigoDescricao();
			}
		};

		ElementListSelectionDialog elsd = DialogHelper
				.createFilteringDialog(ShellHelper.getActiveShell(),
						labelProvider);

		// The list is loaded each time the dialog opens, so records saved since the last open are
		// included.
		elsd.setElements(new ClienteFornecedorService().findAllExclusive(EmpresaHelper
				.getEmpresaLogada()).toArray());
		elsd.setTitle("Clientes");
		elsd.setMessage("Selecione um cliente ou filtre pelo nome");

		if (elsd.open() == ElementListSelectionDialog.OK) {
			return (ClienteFornecedor) elsd.getFirstResult();
		}

		return null;
	}
	
	/**
	 * Filtering list of the logged company's natures. It returns the chosen one, or null on
	 * cancel.
	 */
	private Natureza openNaturezaSelectionDialog() {
		
		LabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				Natureza natureza = (Natureza) element;
				return natureza.getCodigoDescricao();
			}
		};
			
		ElementListSelectionDialog elsd = DialogHelper.createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);	
		elsd.setElements(new NaturezaService().findAll(EmpresaHelper.getEmpresaLogada()).toArray());
		elsd.setTitle("Naturezas");
		elsd.setMessage("Selecione uma natureza ou filtre pelo nome");
		
		if(elsd.open() == ElementListSelectionDialog.OK){
			return (Natureza) elsd.getFirstResult();
		} 
		
		return null;
	}
	
	/**
	 * Filtering list of the logged company's expense/revenue groups, including number 1, which
	 * importarGrupos never shares. It returns null on cancel.
	 */
	private GrupoDespesaReceita openGrupoSelectionDialog() {
		
		LabelProvider labelProvider = new LabelProvider() {
			@Override
			public String getText(Object element) {
				GrupoDespesaReceita grupo = (GrupoDespesaReceita) element;
				return grupo.getCodigoDescricao();
			}
		};
			
		ElementListSelectionDialog elsd = DialogHelper.createFilteringDialog(ShellHelper.getActiveShell(), labelProvider);	
		elsd.setElements(new GrupoDespesaReceitaService().findAll(EmpresaHelper.getEmpresaLogada()).toArray());
		elsd.setTitle("Grupos de despesas/receitas");
		elsd.setMessage("Selecione um grupo ou filtre pelo nome");
		
		if(elsd.open() == ElementListSelectionDialog.OK){
			return (GrupoDespesaReceita) elsd.getFirstResult();
		} 
		
		return null;
	}

	/**
	 * Loads the logged company's ParametroCadastro, or creates one tied to that company, before
	 * the editor's controls exist. initDataBindings observes exactly this object.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		try {
			ParametroCadastro parametroCadastro = service
					.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());

			// With no saved parameters, a new object holds the company so that salvarRegistro has
			// something to persist.
			if (parametroCadastro == null) {
				parametroCadastro = new ParametroCadastro();
				parametroCadastro.setEmpresa(EmpresaHelper.getEmpresaLogada());
			}

			service.setParametroCadastro(parametroCadastro);
			
		} catch (Exception e) {
			// A failed lookup is only logged, and the editor still opens with whatever the service
			// held.
			log.error(e);
		}

		// Hides the delete action. excluirDesativarRegistro has no body.
		setShowExcluir(false);
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		// Dirty state comes from the service, not from the widgets.
		return service.isDirty();
	}

	/**
	 * Binds each preference checkbox's selection both ways to a boolean property of the service's
	 * ParametroCadastro. The property names are strings resolved by reflection, so they must match
	 * the model's accessors. It must run after the checkboxes and the ParametroCadastro both
	 * exist.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		// The raw IObservableValue cast lets the widget observable be typed as Boolean here.
		IObservableValue<Boolean> observeTextBtnTodasEmpresasClienteObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasCliente);
		IObservableValue<Object> todasEmpresasClienteServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasCliente").observe(
						service.getParametroCadastro());
		// Passing null for both strategies uses the default update in each direction: ticking the
		// box writes the property, and changing the property updates the box.
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasClienteObserveWidget,
				todasEmpresasClienteServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasFuncionarioObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasFuncionario);
		IObservableValue<Object> todasEmpresasFuncionarioServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasFuncionario").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasFuncionarioObserveWidget,
				todasEmpresasFuncionarioServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasDepartamentoObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasDepartamento);
		IObservableValue<Object> todasEmpresasDepartamentoServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasDepartamento").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasDepartamentoObserveWidget,
				todasEmpresasDepartamentoServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasSubDepartamentoObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasSubdepartamento);
		IObservableValue<Object> todasEmpresasSubDepartamentoServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasSubdepartamento").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasSubDepartamentoObserveWidget,
				todasEmpresasSubDepartamentoServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasMarcaObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasMarca);
		IObservableValue<Object> todasEmpresasMarcaServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasMarca").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasMarcaObserveWidget,
				todasEmpresasMarcaServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasServicoObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasServico);
		IObservableValue<Object> todasEmpresasServicoServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasServico").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasServicoObserveWidget,
				todasEmpresasServicoServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasNaturezaObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasNatureza);
		IObservableValue<Object> todasEmpresasNaturezaServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasNatureza").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasNaturezaObserveWidget,
				todasEmpresasNaturezaServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasGrupoObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasGrupoDespesaReceita);
		IObservableValue<Object> todasEmpresasGrupoServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasGrupoDespesaReceita").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasGrupoObserveWidget,
				todasEmpresasGrupoServicegetParametroCadastroObserveValue,
				null, null);
		IObservableValue<Boolean> observeTextBtnTodasEmpresasAdicionalProdObserveWidget = (IObservableValue) WidgetProperties
				.selection().observe(btnTodasEmpresasAdicionalProduto);
		IObservableValue<Object> todasEmpresasAdicionalProdServicegetParametroCadastroObserveValue = PojoProperties
				.value("todasEmpresasAdicionalProduto").observe(
						service.getParametroCadastro());
		bindingContext.bindValue(
				observeTextBtnTodasEmpresasAdicionalProdObserveWidget,
				todasEmpresasAdicionalProdServicegetParametroCadastroObserveValue,
				null, null);
		
		// Also stored in the field, so the caller receives the same context.
		return bindingContext;
	}
	
	/**
	 * Disables only the direct children of the given composite. Nested composites are not entered.
	 */
	@Override
	protected void desativar(Control control) {
		Composite g = (Composite) control;
		for (Control c : g.getChildren()) {
			desativarSelecao(c);
		}
	}
	
	private void desativarSelecao(Control control){
		// An exact class match, so subclasses of these four widget classes are left as they are.
		// Only Text, Combo, Button and Table children are switched.
		if(control.getClass().equals(Text.class) || control.getClass().equals(Combo.class) || control.getClass().equals(Button.class) || control.getClass().equals(Table.class)) {
			control.setEnabled(false);
		}
	}
	
	/**
	 * The mirror of desativar: it enables the same direct children by the same exact-class rule.
	 */
	@Override
	protected void ativar(Control control) {
		Composite g = (Composite) control;
		for (Control c : g.getChildren()) {
			ativarSelecao(c);
		}
	}
	
	private void ativarSelecao(Control control){
		// Same four classes as desativarSelecao, so a control that one disables is one the other
		// re-enables.
		if(control.getClass().equals(Text.class) || control.getClass().equals(Combo.class) || control.getClass().equals(Button.class) || control.getClass().equals(Table.class)){
			control.setEnabled(true);
		}
	}
}
