/*
 * Builds a dialog for exporting products to a scale's import file. The user picks a scale model,
 * export options, department filters and the products to send. createDialogArea wires each
 * widget's listener straight into a field. Both product buttons feed incluirProduto, which checks
 * each product and appends it to produtosList, and removerItem takes products back out.
 * buttonPressed captures the layout version and tare choice for TOLEDO before delegating. The
 * caller then reads every option and the final list through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ProdutoCheckHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.balanca.ModeloBalancaEnum;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.TableViewerColumnSorter;

public class ExportacaoProdutoBalancaDialog extends VelvonorDialog {

	/**
	 * Scratch list of validation messages for the single product incluirProduto is checking. It is
	 * emptied after each warning, so messages never carry over to the next product.
	 */
	private List<String> erros = Lists.newArrayList();
	
	/**
	 * Products accepted for export. This same list is the input of tvProduto, so any change needs
	 * a viewer refresh, and getProdutosList hands out this live instance.
	 */
	private List<Produto> produtosList = Lists.newArrayList();

	/**
	 * Defaults to true to match the checkbox selected in createDialogArea. It is also copied into
	 * each product's mostrarValidadeProduto when the product is added or the checkbox is toggled.
	 */
	private boolean imprimirDataValidade = true;

	private boolean imprimirDataEmbalagem = false;

	private boolean removerZerosCodInterno = false;

	/**
	 * Passed to both ProdutoService queries. While it is true, the add-department button is
	 * disabled.
	 */
	private boolean produtosParametrizadoExportacao = false;

	private boolean informacoesNutricionais = false;

	/**
	 * Defaults to true to mirror the checkbox's initial selection.
	 */
	private boolean removerCaracteresEspeciais = true;

	private TableViewer tvProduto;

	/**
	 * Starts as TOLEDO and changes only when the user picks from the combo, because the
	 * programmatic select(0) raises no SWT selection event.
	 */
	private ModeloBalancaEnum modelo = ModeloBalancaEnum.TOLEDO;

	/**
	 * Department filter passed to both product queries. It is also the input of tvDepartamento, so
	 * edits are followed by a refresh.
	 */
	private List<Departamento> listDepartamentos = Lists.newArrayList();
	private Combo cbModeloExportacao;
	private ComboViewer cvModeloExportacao;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private TableViewer tvDepartamento;
	private Button btnAdicionarDepartamento;
	private Button btnRemoverCaracteresEsp;
	/**
	 * Choices for the version combo. The literal "Layout 3" is compared in the combo listener to
	 * decide whether the tare checkbox is shown.
	 */
	private List<String> versoes = Lists.newArrayList("Layout 2", "Layout 3");
	/**
	 * Filled only in buttonPressed when the model is TOLEDO. For any other model it stays null.
	 */
	private String versao;
	private ComboViewer cvVersao;
	private Combo cbVersao;
	private Label lblVerso;
	private Button btnTaraPrdeterminada;
	/**
	 * A Boolean rather than a boolean, so it stays null unless buttonPressed ran with the TOLEDO
	 * model.
	 */
	private Boolean gerarTxtTara;
	
	public ExportacaoProdutoBalancaDialog() {
		super();
		setHelpAvailable(false);
	}

	/**
	 * Lays the area out as a four-column grid. It holds three rows of parameters, a collapsible
	 * filter section with the department table, and a product section with its table. Each option
	 * listener writes its field at once. Only the version and tare controls are read later, in
	 * buttonPressed.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 1, 1));
		area.setLayout(new GridLayout(4, false));

		setTituloSection("Paramêtros");

		Label lblModeloExportacao = new Label(area, SWT.NONE);
		lblModeloExportacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblModeloExportacao.setText("Modelo");

		cvModeloExportacao = new ComboViewer(area, SWT.READ_ONLY);
		cvModeloExportacao.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {
				return ((ModeloBalancaEnum) element).getDescricaoModelo();
			}
		});
		cvModeloExportacao.setContentProvider(ArrayContentProvider.getInstance());
		cvModeloExportacao.setInput(ModeloBalancaEnum.getListExporta());

		cbModeloExportacao = cvModeloExportacao.getCombo();
		cbModeloExportacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The version label and combo are visible only for TOLEDO, because buttonPressed
				// reads the version and tare only for that model.
				modelo = (ModeloBalancaEnum) SelectionHelper.getObject(cvModeloExportacao.getSelection());

				cbVersao.setVisible(modelo.equals(ModeloBalancaEnum.TOLEDO));
				lblVerso.setVisible(modelo.equals(ModeloBalancaEnum.TOLEDO));
			}
		});
		
		GridData gdCbModeloExportacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCbModeloExportacao.widthHint = 128;
		cbModeloExportacao.setLayoutData(gdCbModeloExportacao);
		// select(0) fires no selection listener, so modelo keeps its TOLEDO default and the
		// version controls stay visible until the user changes the model.
		cbModeloExportacao.select(0);

		
		final Button btnRemoverZeros = new Button(area, SWT.CHECK);
		btnRemoverZeros.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		btnRemoverZeros.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				removerZerosCodInterno = btnRemoverZeros.getSelection();
			}
		});
		btnRemoverZeros.setText("Remover zeros não significativos do código interno");

		lblVerso = new Label(area, SWT.NONE);
		lblVerso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblVerso, true, true);
		lblVerso.setText("Versão");

		cvVersao = new ComboViewer(area, SWT.READ_ONLY);
		cbVersao = cvVersao.getCombo();
		cvVersao.setContentProvider(ArrayContentProvider.getInstance());
		cvVersao.setInput(versoes);
		cvVersao.setLabelProvider(new LabelProvider() {
			public String getText(Object element) {
				return (String) element;
			};
		});
		cbVersao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// This local variable shadows the field of the same name; the field is filled only
				// in buttonPressed. Hiding the tare checkbox does not clear its check state.
				String versao = (String) SelectionHelper.getObject(cvVersao.getSelection());
				
				btnTaraPrdeterminada.setVisible(versao.equals("Layout 3"));
			}
		});

		GridData gd_cbVersao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_cbVersao.widthHint = 128;
		cbVersao.setLayoutData(gd_cbVersao);
		formToolkit.paintBordersFor(cbVersao);
		// Selects "Layout 2" without raising an event, so the tare checkbox stays hidden as set
		// further down.
		cbVersao.select(0);
		cbVersao.setVisible(true);
		
		final Button btnImprimirDataEmbalagem = new Button(area, SWT.CHECK);
		btnImprimirDataEmbalagem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				imprimirDataEmbalagem = btnImprimirDataEmbalagem.getSelection();
			}
		});
		btnImprimirDataEmbalagem.setText("Imprimir data de embalagem");

		final Button btnInformacaoNutricional = new Button(area, SWT.CHECK);
		btnInformacaoNutricional.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				informacoesNutricionais = btnInformacaoNutricional.getSelection();
			}
		});
		formToolkit.adapt(btnInformacaoNutricional, true, true);
		btnInformacaoNutricional.setText("Informação Nutricional do Produto");
		
		// Empty label filling the first grid cell of the third row, which puts the tare checkbox
		// in the same column as the version combo.
		new Label(area, SWT.NONE);
		
		btnTaraPrdeterminada = new Button(area, SWT.CHECK);
		formToolkit.adapt(btnTaraPrdeterminada, true, true);
		btnTaraPrdeterminada.setText("Tara pré-determinada");
		btnTaraPrdeterminada.setVisible(false);
		
		final Button btnImprimirDataValidade = new Button(area, SWT.CHECK);
		btnImprimirDataValidade.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling overwrites the per-product choice for every product already listed,
				// including values changed in the table cell editor. The refresh then redraws the
				// "Imp. Dt. Validade" column.
				imprimirDataValidade = btnImprimirDataValidade.getSelection();
				
				
				for(Produto produto : produtosList){
					produto.setMostrarValidadeProduto(imprimirDataValidade ? ImportarValidadeProdutoBalancaEnum.SIM : ImportarValidadeProdutoBalancaEnum.NAO);
				}
				tvProduto.refresh();
			}
		});
		btnImprimirDataValidade.setSelection(true);

		btnImprimirDataValidade.setText("Imprimir data de validade");

		btnRemoverCaracteresEsp = new Button(area, SWT.CHECK);
		btnRemoverCaracteresEsp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setRemoverCaracteresEspeciais(btnRemoverCaracteresEsp.getSelection());
			}
		});
		btnRemoverCaracteresEsp.setSelection(true);
		formToolkit.adapt(btnRemoverCaracteresEsp, true, true);
		btnRemoverCaracteresEsp.setText("Remover caracteres especiais");

		// Spans all four columns. TWISTIE lets the user collapse the filter block.
		Section sctnFiltros = formToolkit.createSection(area, ExpandableComposite.TWISTIE | ExpandableComposite.TITLE_BAR);

		sctnFiltros.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");

		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		compositeFiltros.setLayout(new GridLayout(2, false));

		btnAdicionarDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnAdicionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Departamento.equals decides duplicates through contains. A department already
				// listed is reported and not added a second time.
				final Departamento departamento = DialogHelper.openDepartamentoSelectionDialog();
				if (!listDepartamentos.contains(departamento)) {
					listDepartamentos.add(departamento);
				} else {
					NotifierHelper.notifyWarn("Atenção!", "Departamento já informado");
				}
				tvDepartamento.refresh();
			}
		});
		btnAdicionarDepartamento.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		btnAdicionarDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnAdicionarDepartamento, true, true);
		btnAdicionarDepartamento.setText("Departamento");

		final Button btnProdutosParametrizadosPara = new Button(compositeFiltros, SWT.CHECK);
		btnProdutosParametrizadosPara.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produtosParametrizadoExportacao = btnProdutosParametrizadosPara.getSelection();
				// Disabling the button does not clear listDepartamentos. Departments added earlier
				// are still sent to the queries.
				btnAdicionarDepartamento.setEnabled(!btnProdutosParametrizadosPara.getSelection());
			}
		});
		formToolkit.adapt(btnProdutosParametrizadosPara, true, true);
		btnProdutosParametrizadosPara.setText("Produtos parametrizados para exportação");

		tvDepartamento = new TableViewer(compositeFiltros, SWT.BORDER | SWT.FULL_SELECTION);
		tvDepartamento.setContentProvider(ArrayContentProvider.getInstance());
		tvDepartamento.setInput(listDepartamentos);

		Table tbDepartamento = tvDepartamento.getTable();
		tbDepartamento.setHeaderVisible(true);
		tbDepartamento.setLinesVisible(true);
		GridData gdTbDepartamento = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTbDepartamento.heightHint = 69;
		tbDepartamento.setLayoutData(gdTbDepartamento);
		formToolkit.paintBordersFor(tbDepartamento);

		TableViewerColumn tvcCodigoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		tvcCodigoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Departamento.getCodigo() is an object and not a primitive, so the code converts
				// it with toString() for display.
				return ((Departamento) element).getCodigo().toString();
			}
		});

		TableColumn tblclmnCodigoDepartamento = tvcCodigoDepartamento.getColumn();
		tblclmnCodigoDepartamento.setWidth(100);
		tblclmnCodigoDepartamento.setText("Código");

		TableViewerColumn tvcDescricaoDepartamento = new TableViewerColumn(tvDepartamento, SWT.NONE);
		tvcDescricaoDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Departamento) element).getDescricao();
			}
		});

		TableColumn tblclmnDescricaoDepartamento = tvcDescricaoDepartamento.getColumn();
		tblclmnDescricaoDepartamento.setWidth(393);
		tblclmnDescricaoDepartamento.setText("Descrição");

		Menu menuDepartamento = new Menu(tbDepartamento);
		tbDepartamento.setMenu(menuDepartamento);

		MenuItem mntmExcluirDepartamento = new MenuItem(menuDepartamento, SWT.NONE);
		mntmExcluirDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// Returns early when nothing is selected. Otherwise it removes the single element
				// that SelectionHelper extracts.
				Departamento dtp = (Departamento) SelectionHelper.getObject(tvDepartamento.getSelection());

				if (dtp == null) {
					return;
				}

				listDepartamentos.remove(dtp);

				tvDepartamento.refresh();
			}
		});
		mntmExcluirDepartamento.setImage(ImageEnum.ICONE_REMOVER.getImage());
		mntmExcluirDepartamento.setText("Excluir");

		Section sctnProduto = formToolkit.createSection(area, ExpandableComposite.TITLE_BAR);
		sctnProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 4, 1));
		formToolkit.paintBordersFor(sctnProduto);
		sctnProduto.setText("Produtos");

		Composite compositeProdutos = formToolkit.createComposite(sctnProduto, SWT.NONE);
		formToolkit.paintBordersFor(compositeProdutos);
		sctnProduto.setClient(compositeProdutos);
		compositeProdutos.setLayout(new GridLayout(2, false));

		Button btnBuscarProduto = new Button(compositeProdutos, SWT.NONE);
		btnBuscarProduto.setImage(ResourceManager.getPluginImage("produto/produtoAdd16.png"));
		btnBuscarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSelecaoProdutoDialog();
			}
		});
		btnBuscarProduto.setText("Selecionar Produtos");
		btnBuscarProduto.setToolTipText("Abrir seleção de produtos para selecionar os produtos que deseja exportar");

		Button btnAdicionarProdutosPelo = new Button(compositeProdutos, SWT.NONE);
		btnAdicionarProdutosPelo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				selecionaProdutoByFiltro();
			}
		});
		btnAdicionarProdutosPelo.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnAdicionarProdutosPelo, true, true);
		btnAdicionarProdutosPelo.setText("Adicionar produtos");
		btnAdicionarProdutosPelo.setToolTipText("Adicionar todos os produtos diretamente baseado nos filtros informados");

		// SWT.MULTI lets the Delete key and the context menu remove several products in one
		// confirmation.
		tvProduto = new TableViewer(compositeProdutos, SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI);

		Table tableProduto = tvProduto.getTable();
		tableProduto.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, true, 2, 1));
		tableProduto.setLinesVisible(true);
		tableProduto.setHeaderVisible(true);

		tvProduto.setContentProvider(ArrayContentProvider.getInstance());
		tableProduto.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {

				// Only the Delete character triggers removal. Other keys fall through untouched.
				if (e.character == SWT.DEL) {

					IStructuredSelection selecao = (IStructuredSelection) tvProduto.getSelection();

					if (selecao.isEmpty()) {
						return;
					}

					removerItem(selecao);
				}
			}
		});

		TableViewerColumn tvcCodigo = new TableViewerColumn(tvProduto, SWT.NONE);
		TableColumn tblclmnCodigo = tvcCodigo.getColumn();

		tvcCodigo.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getCodigoInterno();
			}
		});
		// The sorter instance is not stored; constructing it attaches sorting to the column, and
		// getValue supplies the sort key.
		new TableViewerColumnSorter(tvcCodigo) {
			@Override
			protected Object getValue(Object element) {
				return ((Produto) element).getCodigoInterno();
			};
		};
		tblclmnCodigo.setWidth(100);
		tblclmnCodigo.setText("Código");

		TableViewerColumn tvcDescricao = new TableViewerColumn(tvProduto, SWT.NONE);
		TableColumn tblclmnDescricao = tvcDescricao.getColumn();

		tvcDescricao.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Produto) element).getDescricao();
			}
		});
		new TableViewerColumnSorter(tvcDescricao) {
			@Override
			protected Object getValue(Object element) {
				return ((Produto) element).getDescricao();
			};
		};
		tblclmnDescricao.setWidth(279);
		tblclmnDescricao.setText("Descrição");

		Menu menu = new Menu(tableProduto);
		tableProduto.setMenu(menu);

		MenuItem mntmGerarPedido = new MenuItem(menu, SWT.NONE);
		mntmGerarPedido.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				IStructuredSelection selecao = (IStructuredSelection) tvProduto.getSelection();

				if (selecao.isEmpty()) {
					return;
				}

				removerItem(selecao);
			}
		});
		mntmGerarPedido.setText("Remover produto");
		mntmGerarPedido.setImage(ImageEnum.ICONE_REMOVER.getImage());

		TableViewerColumn tvcDepartamento = new TableViewerColumn(tvProduto, SWT.NONE);
		TableColumn tblclmnDepartamento = tvcDepartamento.getColumn();

		tvcDepartamento.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				final Produto prod = (Produto) element;
				// Products without a department show an empty cell. The sorter below uses the same
				// empty string, so they sort together.
				return prod.getDepartamento() != null ? prod.getDepartamento().getNomeExibicao() : "";
			}
		});
		new TableViewerColumnSorter(tvcDepartamento) {
			@Override
			protected Object getValue(Object element) {
				Produto prod = (Produto) element;
				return prod.getDepartamento() != null ? prod.getDepartamento().getNomeExibicao() : "";
			};
		};
		tblclmnDepartamento.setWidth(126);
		tblclmnDepartamento.setText("Departamento");
		
		TableViewerColumn tvcHasDataValidade = new TableViewerColumn(tvProduto, SWT.NONE);	
		// Sets the column up for in-place editing of the mostrarValidadeProduto property, offering
		// both enum values under the given header. The label provider set next shows each value's
		// Sim/Não text.
		ProdutoCheckHelper.criarColumnComboBox(tvcHasDataValidade, ImportarValidadeProdutoBalancaEnum.class, "mostrarValidadeProduto", ImportarValidadeProdutoBalancaEnum.values(), "Imp. Dt. Validade");
		tvcHasDataValidade.setLabelProvider(new ColumnLabelProvider(){			
			@Override
			public String getText(Object element) {
				Produto produto = (Produto) element;
				if (produto != null){
					// getMostrarValidadeProduto is read without a null check. incluirProduto sets
					// it before a product enters the list.
					return produto.getMostrarValidadeProduto().getImprimir();
				}
				return "";
			}
		});		
		TableColumn tblclmnHasDataValidade = tvcHasDataValidade.getColumn();
		tblclmnHasDataValidade.setWidth(109);
		tblclmnHasDataValidade.setText("Imp. Dt. Validade");	

		return area;
	}
	
	/**
	 * Asks once for the whole selection and, on confirmation, removes every selected product from
	 * produtosList. The empty check runs even when the user declines. Once the list is empty, the
	 * model combo is unlocked, because no listed product is left tied to the model's rules.
	 */
	private void removerItem(IStructuredSelection selecao) {
		List<Produto> produtosSelecionados = selecao.toList();

		if (MessageHelper.openConfirm("Deseja remover o produto selecionado?")) {
			for (Produto produto : produtosSelecionados) {
				produtosList.remove(produto);
				tvProduto.refresh();
			}
		}
		if (produtosList.isEmpty()) {
			cbModeloExportacao.setEnabled(true);
		}
	}
	
	/**
	 * Checks each product and adds it to the export list, or reports why not. For example, a
	 * product whose code is "1234567" (7 characters) and that has no commercial unit collects two
	 * messages and gets one warning. It is not added and stays off the list. A valid product
	 * already present gets a duplicate warning. A null argument is ignored. After any product, a
	 * non-empty list locks the model combo, since the department rule depends on the model chosen.
	 */
	protected void incluirProduto(final List<Produto> produtosSelecionados) {

		StringBuilder descricaoProduto = new StringBuilder();
			
		if (produtosSelecionados != null) {
			for (final Produto produto : produtosSelecionados) {

				// Reused across iterations, so the header is cut back before each product's text
				// is built.
				descricaoProduto.setLength(0);
				descricaoProduto.append("O produto ").append(produto.getCodigoInterno()).append(" - ").append(produto.getDescricao() != null ? produto.getDescricao().toUpperCase() : "");

				// Counts characters of the internal code, not numeric digits.
				if (produto.getCodigoInterno().length() > 6) {
					erros.add("\n - O código interno não pode ser maior que 6 dígitos");
				}

				// A department is required only for the TOLEDO model.
				if (modelo.equals(ModeloBalancaEnum.TOLEDO)) {
					if (produto.getDepartamento() == null) {
						erros.add("\n - Não possui departamento");
					}
				}

				if (produto.getUnidadeComercial() == null) {
					erros.add("\n - Não possui unidade comercial");
				}

				if (produto.getValorUnitarioComercial() == null) {
					erros.add("\n - Não possui valor comercial");
				}

				if (produto.getDescricao() == null) {
					erros.add("\n - Não possui descrição");
				}

				if (!erros.isEmpty()) {
					StringBuilder erro = new StringBuilder();
					for (String str : erros) {
						erro.append(str.intern());
					}
					NotifierHelper.notifyWarn("Atenção!", descricaoProduto.toString() + " não pode ser exportado! \n"
							+ "Verifique os itens asseguir para exportar o produto... \n" + erro.toString());
					// Emptied here so the next product starts with no messages.
					erros.clear();
				} else if (!produtosList.contains(produto)) {
					
					// Each product takes the current global validity choice as its initial
					// per-product value.
					produto.setMostrarValidadeProduto(imprimirDataValidade ? ImportarValidadeProdutoBalancaEnum.SIM : ImportarValidadeProdutoBalancaEnum.NAO);					
					produtosList.add(produto);
					// Sets the same list object again as input, so the viewer stays bound to
					// produtosList.
					tvProduto.setInput(produtosList);
					tvProduto.refresh();
				} else {
					NotifierHelper.notifyWarn("Atenção!", descricaoProduto.toString() + " já foi adicionado na lista de exportação!");
				}

				if (!produtosList.isEmpty()) {
					cbModeloExportacao.setEnabled(false);
				}
			}
		}

	}

	/**
	 * Queries lightweight Object[] rows for the chosen filters and lets the user multi-select
	 * among them. The selection dialog returns Produto objects, which go through incluirProduto's
	 * checks. The department list is passed even when empty.
	 */
	protected void openSelecaoProdutoDialog() {
				
		ProdutoService ps = new ProdutoService();
		List<Object[]> produtos = ps.findProdutoExportacaoForSelectionDialog(produtosParametrizadoExportacao, listDepartamentos);
		
		if (produtos != null && !produtos.isEmpty()) {
			incluirProduto(DialogHelper.openProdutosMultipleSelectionDialog(produtos));
		} else {
			NotifierHelper.notifyWarn("Atenção!", "Não foi encontrado nenhum produto com os paramêtros informados");
		}
	}

	/**
	 * Adds every product matching the filters with no manual selection. Unlike the
	 * selection-dialog path, it refuses to run without at least one department.
	 */
	protected void selecionaProdutoByFiltro() {

		if (listDepartamentos.isEmpty()) {
			NotifierHelper.notifyWarn("Atenção!", "Você precisa informar ao menos um departamento");
			return;
		}

		ProdutoService ps = new ProdutoService();
		List<Produto> produtos = ps.findProdutosExportacao(produtosParametrizadoExportacao, listDepartamentos);
		
		if (produtos != null && !produtos.isEmpty()) {
			incluirProduto(produtos);
		} else {
			NotifierHelper.notifyWarn("Atenção!", "Não foi encontrado nenhum produto com os paramêtros informados");
		}
	}

	/**
	 * Button id 0 is JFace's OK id, so the null-model guard blocks only confirmation. The version
	 * and tare are read here, before super handles the button, so the getters hold the values once
	 * the dialog has returned.
	 */
	@Override
	protected void buttonPressed(int buttonId) {

		if (buttonId == 0 && modelo == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Selecione modelo de exportação");
			return;
		}
		
		// Other models leave versao and gerarTxtTara untouched, so their getters return null.
		if(modelo.equals(ModeloBalancaEnum.TOLEDO)){

			this.versao = (String) SelectionHelper.getObject(this.cvVersao.getSelection());
			this.gerarTxtTara = this.btnTaraPrdeterminada.getSelection();
		}

		super.buttonPressed(buttonId);
	}

	/**
	 * Fixed width and height in pixels, sized for the two tables and the option rows.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(684, 592);
	}

	public boolean isImprimirDataValidade() {
		return imprimirDataValidade;
	}

	public void setImprimirDataValidade(boolean imprimirDataValidade) {
		this.imprimirDataValidade = imprimirDataValidade;
	}

	public boolean isImprimirDataEmbalagem() {
		return imprimirDataEmbalagem;
	}

	public boolean isInformacoesNutricionais() {
		return informacoesNutricionais;
	}

	public boolean isRemoverZerosCodInterno() {
		return removerZerosCodInterno;
	}

	public void setRemoverZerosCodInterno(boolean removerZerosCodInterno) {
		this.removerZerosCodInterno = removerZerosCodInterno;
	}

	public boolean isRemoverCaracteresEspeciais() {
		return removerCaracteresEspeciais;
	}

	public void setRemoverCaracteresEspeciais(boolean removerCaracteresEspeciais) {
		this.removerCaracteresEspeciais = removerCaracteresEspeciais;
	}

	/**
	 * Returns the live list shown in the table, not a copy.
	 */
	public List<Produto> getProdutosList() {
		return produtosList;
	}

	/**
	 * Replaces the field only. The product table keeps its old input until incluirProduto next
	 * calls setInput.
	 */
	public void setProdutosList(List<Produto> produtosList) {
		this.produtosList = produtosList;
	}

	public ModeloBalancaEnum getModelo() {
		return modelo;
	}

	public void setModelo(ModeloBalancaEnum modelo) {
		this.modelo = modelo;
	}
	
	@Override
	public String getTitleDialog() {
		return "Exportação de produtos para balanças";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione os produtos que serão exportados para o arquivo de importação da balança";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("balanca/balanca32.png");
	}

	/**
	 * Null unless the dialog was confirmed with the TOLEDO model.
	 */
	public String getVersao() {
		return versao;
	}
	public Boolean getGerarTxtTara() {
		return gerarTxtTara;
	}
	
	/**
	 * Per-product flag for printing the validity date. getImprimir is the text shown in the table
	 * column.
	 */
	public enum ImportarValidadeProdutoBalancaEnum{		
		SIM("Sim"), NAO("Não");
		
		private String imprimir;

		private ImportarValidadeProdutoBalancaEnum(String imprimir){
			this.imprimir = imprimir;
		}
		
		public String getImprimir() {
			return imprimir;
		}
	}
}
