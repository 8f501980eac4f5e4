/*
 * Builds the parameter dialog for the product stock report and hands the chosen options back
 * through getters once the dialog is confirmed. createDialogArea lays out status radios, ordering
 * and grouping combos, a filter section with pickers for department, brand, subdepartment,
 * supplier and company, and a column of option checkboxes. Listeners keep the widgets consistent
 * with each other while the dialog is open. They also write some fields at once: status, supplier,
 * company, the three category filters, hidden cost column and zero-cost listing. okPressed copies
 * the remaining checkbox states and the two combo codes into fields, so callers should read
 * getters only after confirmation.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Fields that carry no value until okPressed runs (agrupamento, ordenacao and most stock flags)
 * stay at their defaults if the dialog is cancelled; listener-driven fields may already have
 * changed by then.
 */
public class ParametrosRelatorioProdutoDialog extends VelvonorDialog {
	private ClienteFornecedor clifor;
	private Subdepartamento subdepartamento = null;
	private Marca marca = null;
	private Departamento departamento = null;
	private ComboViewer cvAgrupar;
	private ComboViewer comboViewerOrdenacao;
	private Combo comboAgrupar;
	private Combo comboOrdenar;
	/**
	 * Grouping codes shown in cvAgrupar; the label provider maps "SA", "D" and "S", and every
	 * other code, including "M", is shown as "Marca".
	 */
	private List<String> lista = Arrays.asList(new String[] {"SA", "D", "S", "M"});
	/**
	 * Ordering codes shown in comboViewerOrdenacao; okPressed stores the selected code as is in
	 * ordenacao, so callers receive these short strings, not the labels.
	 */
	private List<String> listaOrdenacao = Arrays.asList(new String[] {"P", "CI", "L", "MV", "MeV", "MC", "MeC", "MAQP", "MEQP"});
	private String agrupamento;
	private boolean estoqueNegativo;
	private boolean estoqueZerado;
	private boolean estoqueBalanco;
	private boolean estoqueReservado;
	/**
	 * Starts true to match the "Ativos" radio, which is the one left selected after construction;
	 * only the two status radios change it.
	 */
	private boolean ativoInativo = true;
	private boolean showLocalizacao = false;
	private boolean ignorarValorVenda;
	private boolean exibirCodBarras = false;
	private Empresa empresa;
	
	private Button btnIgnorarestoquenegativo;
	private Button btnIgnorarEstoqueZero;
	private Button btnIgnorarValorVenda;
	private Button btnSomenteEstoqueReservado;
	private Button btnSubstituirDepartamentoPorLocalizacao;
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private final FormToolkit toolkit = new FormToolkit(Display.getCurrent());
	private Text txtDepartamento;
	private Text txtMarca;
	private Text txtSubdepartamento;
	private String  ordenacao;
	private Button btnDepartamento;
	private Button btnMarca;
	private Button btnSubdepartamento;
	private Button btnOcultarColunaCusto;
	private boolean ocultarColunaCusto;
	private Button btnListarProdutosValorCompraZerado;
	private boolean produtoCustoZerado;
	private Button btnEstoqueBalanco;
	private Text txtForncedor;
	private Button btnAtivo;
	private Button btnInativo;
	private Button btnBuscaForncedor;
	private Text txtEmpresa;
	private Button btnExibirCodBarra;
	
	/**
	 * Takes its shell style from the style of the shell returned by ShellHelper.getModalShell().
	 */
	public ParametrosRelatorioProdutoDialog() {
		super();
		setShellStyle(ShellHelper.getModalShell().getStyle());
	}
	
	@Override
	protected Control createDialogArea( Composite parent ){
		Composite area = (Composite) super.createDialogArea( parent );

		Composite container = new Composite( area, SWT.NONE );
		// Four columns: each section spans all four, and each option checkbox takes one cell
		// followed by three empty labels so it sits alone on its row.
		container.setLayout(new GridLayout(4, false));
		GridData gd_container = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		// Fixed height hint for the container; together with getInitialSize it decides how much of
		// the checkbox list fits without resizing.
		gd_container.heightHint = 518;
		container.setLayoutData(gd_container);
		
		Section sctnStatus = toolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSctnStatus = new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1);
		gdSctnStatus.widthHint = 372;
		sctnStatus.setLayoutData(gdSctnStatus);
		toolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");
		sctnStatus.setExpanded(true);
		
		Composite compositeStatus = toolkit.createComposite(sctnStatus, SWT.NONE);
		toolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		compositeStatus.setLayout(new GridLayout(2, false));
		
		btnAtivo = new Button(compositeStatus, SWT.RADIO);
		btnAtivo.setSelection(true);
		// The ativarCampos call below re-enables the combos, filter pickers and stock checkboxes
		// that the "Inativos" handler disabled.
		btnAtivo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativoInativo = true;
				// Selecting "Ativos" turns the filters back on, but the cost column checkbox is
				// only re-enabled by ativarCampos when the user has the stock-with-cost
				// permission. The zero-cost checkbox is re-enabled here unless balance is checked.
				ativarCampos(true);
				btnSomenteEstoqueReservado.setEnabled(true);
				// With balance checked, the zero-cost box stays disabled, matching the rule kept
				// by the balance checkbox's own listener.
				btnListarProdutosValorCompraZerado.setEnabled(!btnEstoqueBalanco.getSelection());
			}
		});
		btnAtivo.setText("Ativos");
		btnAtivo.setSelection(true);
		toolkit.adapt(btnAtivo, true, true);
		
		btnInativo = new Button(compositeStatus, SWT.RADIO);
		btnInativo.setSelection(true);
		btnInativo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativoInativo = false;
				ativarCampos(false);
				// The hide-cost checkbox is unticked only for users with the stock-with-cost
				// permission; for others its tick is kept, while the field is still reset to false
				// below.
				if(UsuarioHelper.getPapelUsuarioLogado().isPermissaoEstoqueComCusto()) {		
					btnOcultarColunaCusto.setSelection(false);
				}
				btnListarProdutosValorCompraZerado.setSelection(false);
				setProdutoCustoZerado(false);
				btnSomenteEstoqueReservado.setEnabled(false);
				btnListarProdutosValorCompraZerado.setEnabled(false);
				// Disabled here regardless of permission, because ativarCampos(false) skips it for
				// users without the permission.
				btnOcultarColunaCusto.setEnabled(false);
				setOcultarColunaCusto(false);
				
			}
		});
		btnInativo.setSelection(false);
		btnInativo.setText("Inativos");
		toolkit.adapt(btnInativo, true, true);
		
		Section sctnOrdenar = toolkit.createSection(container, Section.TITLE_BAR);
		GridData gdSctnOrdenar = new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1);
		gdSctnOrdenar.widthHint = 373;
		sctnOrdenar.setLayoutData(gdSctnOrdenar);
		toolkit.paintBordersFor(sctnOrdenar);
		sctnOrdenar.setText("Ordenação");
		sctnOrdenar.setExpanded(true);
		
		Composite composite = toolkit.createComposite(sctnOrdenar, SWT.NONE);
		toolkit.paintBordersFor(composite);
		sctnOrdenar.setClient(composite);
		composite.setLayout(new GridLayout(2, false));
		
		Label lblOrdenarPor = new Label(composite, SWT.NONE);
		toolkit.adapt(lblOrdenarPor, true, true);
		lblOrdenarPor.setText("Ordenar por:");
		
		// Read-only combo, so the selection can only be one of the listaOrdenacao codes.
		comboViewerOrdenacao = new ComboViewer(composite, SWT.READ_ONLY);
		comboOrdenar = comboViewerOrdenacao.getCombo();
		GridData gdComboOrdenar = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdComboOrdenar.widthHint = 256;
		comboOrdenar.setLayoutData(gdComboOrdenar);
		comboViewerOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		comboViewerOrdenacao.setInput(listaOrdenacao);
		comboViewerOrdenacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if (element.equals("P")) {
					return "Descrição do produto";
				} else if (element.equals("CI")) {
					return "Código Interno";
				} else if(element.equals("L")) {
					return "Localização";
				} else if(element.equals("MV")) {
					return "Maior valor de venda";
				} else if (element.equals("MeV")) {
					return "Menor valor de venda";
				} else if(element.equals("MC")) {
					return "Maior valor de compra";
				} else if(element.equals("MAQP")) {
					return "Maior quantidade de produtos";
				} else if(element.equals("MEQP")) {
					return "Menor quantidade de produtos";
				} else {
					return "Menor valor de compra";
				}
			}
		});
		// Preselects the first code, "P", so okPressed's empty-selection check fails only if the
		// selection is cleared elsewhere.
		comboOrdenar.select(0);
		
		Label lblAgruparPor = new Label(composite, SWT.NONE);
		lblAgruparPor.setText("Agrupar por:");
		
		cvAgrupar = new ComboViewer(composite, SWT.READ_ONLY);
		comboAgrupar = cvAgrupar.getCombo();
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 256;
		comboAgrupar.setLayoutData(gdCombo);
		
		cvAgrupar.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupar.setInput(lista);
		cvAgrupar.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element.equals("SA")){
					return "Sem agrupamento";
				}else if(element.equals("D")){
					return "Departamento";
				}else if(element.equals("S")){
					return "Subdepartamento";
				}else{
					return "Marca";
				}
			}
		});
				
		// Preselects "SA" (no grouping).
		comboAgrupar.select(0);
		
		Section sctnFiltro = toolkit.createSection(container, Section.TWISTIE | Section.TITLE_BAR);
		sctnFiltro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		toolkit.paintBordersFor(sctnFiltro);
		sctnFiltro.setText("Filtro");
		sctnFiltro.setExpanded(true);
				
		Composite compositeFiltro = toolkit.createComposite(sctnFiltro, SWT.NONE);
		toolkit.paintBordersFor(compositeFiltro);
		sctnFiltro.setClient(compositeFiltro);
		// Five columns per filter row: label, read-only text, search button, and a clear button
		// spanning two cells; the supplier and company rows use a one-cell clear button plus an
		// empty label instead.
		compositeFiltro.setLayout(new GridLayout(5, false));
		
		Label lblDepartamento = new Label(compositeFiltro, SWT.NONE);
		lblDepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento:");
		
		txtDepartamento = new Text(compositeFiltro, SWT.BORDER);
		// The text boxes are display only; the value used by the report is the entity held in the
		// matching field, not the text.
		txtDepartamento.setEnabled(false);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toolkit.adapt(txtDepartamento, true, true);
				
		btnDepartamento = new Button(compositeFiltro, SWT.NONE);
		btnDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = openSelecaoDepartamento();
				setTextDepartamento(departamento);
			}
		});
		btnDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnDepartamento, true, true);
		
		Button btnLimpardep = new Button(compositeFiltro, SWT.NONE);
		btnLimpardep.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLimpardep.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing sets the field to null; getDepartamento then returns null to the
				// caller.
				txtDepartamento.setText("");
				departamento = null;
				setTextDepartamento(departamento);
			}
		});
		btnLimpardep.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnLimpardep, true, true);
		
		Label lblMarca = new Label(compositeFiltro, SWT.NONE);
		lblMarca.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca:");
		
		txtMarca = new Text(compositeFiltro, SWT.BORDER);
		txtMarca.setEnabled(false);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toolkit.adapt(txtMarca, true, true);
		
		btnMarca = new Button(compositeFiltro, SWT.NONE);
		btnMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// As with department, cancelling the picker replaces the previous brand with null.
				marca = openSelecaoMarca();
				setTextMarca(marca);
			}
		});
		btnMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnMarca, true, true);
		
		Button btnLimparmarc = new Button(compositeFiltro, SWT.NONE);
		btnLimparmarc.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLimparmarc.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtMarca.setText("");
				marca = null;
				setTextMarca(marca);
			}
		});
		btnLimparmarc.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnLimparmarc, true, true);
		
		Label lblSubdepartamento = new Label(compositeFiltro, SWT.NONE);
		lblSubdepartamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblSubdepartamento, true, true);
		lblSubdepartamento.setText("Subdepartamento:");
		
		txtSubdepartamento = new Text(compositeFiltro, SWT.BORDER);
		txtSubdepartamento.setEnabled(false);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toolkit.adapt(txtSubdepartamento, true, true);
		
		btnSubdepartamento = new Button(compositeFiltro, SWT.NONE);		
		btnSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancelling the picker also clears the previously chosen subdepartment.
				subdepartamento = openSelecaoSubdepartamento();
				setTextSub(subdepartamento);
			}
		});
		btnSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		toolkit.adapt(btnSubdepartamento, true, true);
		
		Button btnLimparsub = new Button(compositeFiltro, SWT.NONE);
		btnLimparsub.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		btnLimparsub.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				txtSubdepartamento.setText("");
				subdepartamento = null;
				setTextSub(subdepartamento);
			}
		});
		btnLimparsub.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		toolkit.adapt(btnLimparsub, true, true);
		
		Label lblFornecedor = new Label(compositeFiltro, SWT.NONE);
		lblFornecedor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		toolkit.adapt(lblFornecedor, true, true);
		lblFornecedor.setText("Fornecedor");
		
		txtForncedor = new Text(compositeFiltro, SWT.BORDER);
		txtForncedor.setEnabled(false);
		txtForncedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		toolkit.adapt(txtForncedor, true, true);
		
		btnBuscaForncedor = new Button(compositeFiltro, SWT.NONE);
		btnBuscaForncedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ClienteFornecedor selecionado = DialogHelper.openClienteSelectionDialogList(new ClienteFornecedorService().findAllFornecedores());
				if(selecionado == null) {
					return;
				}
				clifor = selecionado;
				txtForncedor.setText(clifor.getNome());
			}
		});
		toolkit.adapt(btnBuscaForncedor, true, true);
		btnBuscaForncedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparForncedor = new Button(compositeFiltro, SWT.NONE);
		toolkit.adapt(btnLimparForncedor, true, true);
		
		// Filler cell that completes the five-column row after the one-cell clear button.
		new Label(compositeFiltro, SWT.NONE);
		btnLimparForncedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		btnLimparForncedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clifor = null;
				txtForncedor.setText("");
				
			}
		});
		
		Label lblEmpresa = new Label(compositeFiltro, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeFiltro, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		
		Button btnSelecionarEmpresa = new Button(compositeFiltro, SWT.NONE);
		formToolkit.adapt(btnSelecionarEmpresa, true, true);
		btnSelecionarEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Empresa selecionada = DialogHelper.openEmpresaSelectionDialog();
				if(selecionada != null) {
					empresa = selecionada;
					txtEmpresa.setText(empresa.getNomeFantasia());
					btnOcultarColunaCusto.setSelection(true);
					btnListarProdutosValorCompraZerado.setSelection(true);
					setOcultarColunaCusto(true);
					btnOcultarColunaCusto.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isPermissaoEstoqueComCusto());
					btnListarProdutosValorCompraZerado.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isPermissaoEstoqueComCusto());
					ativarCamposListaProdutosSemValor(!btnOcultarColunaCusto.getSelection());
				}				
			}
		});
		
		Button btnLimparEmpresa = new Button(compositeFiltro, SWT.NONE);
		formToolkit.adapt(btnLimparEmpresa, true, true);
		btnLimparEmpresa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		new Label(compositeFiltro, SWT.NONE);
		btnLimparEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				empresa = null;
				txtEmpresa.setText("");
				btnOcultarColunaCusto.setSelection(false);
				setOcultarColunaCusto(false);
				btnListarProdutosValorCompraZerado.setSelection(false);
				setProdutoCustoZerado(false);
				btnOcultarColunaCusto.setEnabled(true);
				btnListarProdutosValorCompraZerado.setEnabled(true);
				ativarCamposListaProdutosSemValor(!btnOcultarColunaCusto.getSelection());
			}
		});
		
		// The option checkboxes below, when not tracked by a listener, are read only in okPressed.
		btnIgnorarEstoqueZero = new Button(container, SWT.CHECK);
		btnIgnorarEstoqueZero.setText("Ignorar produtos com estoque zerado");
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnIgnorarestoquenegativo = new Button(container, SWT.CHECK);
		btnIgnorarestoquenegativo.setText("Ignorar produtos com estoque negativo");
		
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnSomenteEstoqueReservado = new Button(container, SWT.CHECK);
		// The adapter overrides nothing, so this checkbox's state is read only in okPressed.
		btnSomenteEstoqueReservado.addSelectionListener(new SelectionAdapter() {
		});
		btnSomenteEstoqueReservado.setText("Listar somente os produtos com estoque reservado");
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnIgnorarValorVenda = new Button(container, SWT.CHECK);
		btnIgnorarValorVenda.setText("Ignorar valores de venda");
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnOcultarColunaCusto = new Button(container, SWT.CHECK);
		btnOcultarColunaCusto.addSelectionListener(new SelectionAdapter() {
			// Ticking hide-cost locks the controls listed in ativarCamposListaProdutosSemValor and
			// drops any chosen supplier; unticking unlocks them, but the supplier stays cleared.
			@Override
			public void widgetSelected(SelectionEvent e) {
				ativarCamposListaProdutosSemValor(!btnOcultarColunaCusto.getSelection());
				// Keeps this checkbox usable even though it is not in the set toggled by
				// ativarCamposListaProdutosSemValor.
				btnOcultarColunaCusto.setEnabled(true);
				setOcultarColunaCusto(btnOcultarColunaCusto.getSelection());
			}
		});
		toolkit.adapt(btnOcultarColunaCusto, true, true);
		btnOcultarColunaCusto.setText("Ocultar coluna valor de custo");
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnListarProdutosValorCompraZerado = new Button(container, SWT.CHECK);
		btnListarProdutosValorCompraZerado.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnListarProdutosValorCompraZerado.setEnabled(true);
				setProdutoCustoZerado(btnListarProdutosValorCompraZerado.getSelection());
			}
		});
		toolkit.adapt(btnListarProdutosValorCompraZerado, true, true);
		btnListarProdutosValorCompraZerado.setText("Listar produtos com valor de compra zerado");
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnEstoqueBalanco = new Button(container, SWT.CHECK);
		toolkit.adapt(btnEstoqueBalanco, true, true);
		btnEstoqueBalanco.setText("Relatório simplificado para balanço");
		
		btnEstoqueBalanco.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnListarProdutosValorCompraZerado.setEnabled(!btnEstoqueBalanco.getSelection());
				btnListarProdutosValorCompraZerado.setSelection(btnEstoqueBalanco.getSelection()? false : isProdutoCustoZerado());
			}
		});
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnSubstituirDepartamentoPorLocalizacao = new Button(container, SWT.CHECK);		
		toolkit.adapt(btnSubstituirDepartamentoPorLocalizacao, true, true);
		btnSubstituirDepartamentoPorLocalizacao.setText("Relatório de produtos por localização");
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		
		btnExibirCodBarra = new Button(container, SWT.CHECK);
		// Non-breaking spaces keep the end of the label on one line.
		btnExibirCodBarra.setText("Exibir apenas produtos com código\u00a0de\u00a0barras");
		toolkit.adapt(btnExibirCodBarra, true, true);
		formToolkit.adapt(btnExibirCodBarra, true, true);
		
		
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		new Label(container, SWT.NONE);
		return area;
	}
	
	/**
	 * Shows the department's display name, or blanks the box for null.
	 */
	private void setTextDepartamento(final Departamento dep){
		if (dep != null) {
			txtDepartamento.setText(dep.getNomeExibicao());
		}else {
			txtDepartamento.setText("");
		}
	}
	
	/**
	 * Uses toString for the brand, while department and subdepartment use getNomeExibicao.
	 */
	private void setTextMarca(final Marca marca){
		if (marca != null) {
			txtMarca.setText(marca.toString());
		}else {
			txtMarca.setText("");
		}
	}
	
	private void setTextSub(final Subdepartamento sub){
		if(sub != null)
			txtSubdepartamento.setText(sub.getNomeExibicao());
		else
			txtSubdepartamento.setText("");
	}

	/**
	 * Returns whatever the department picker returns, including null on cancel.
	 */
	protected Departamento openSelecaoDepartamento(){
		Departamento d = DialogHelper.openDepartamentoSelectionDialog();
		return d != null ? d : null;
	}
	
	protected Marca openSelecaoMarca(){
		Marca c = DialogHelper.openMarcaSelectionDialog();
		return  c != null ? c : null;
	}
	
	protected Subdepartamento openSelecaoSubdepartamento(){
		Subdepartamento s = DialogHelper.openSubdepartamentoSelectionDialog();
		return s != null ? s : null;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(411, 725);
	}

	@Override
	protected void okPressed() {
		IStructuredSelection selecao = (IStructuredSelection) cvAgrupar.getSelection();
		if(selecao.isEmpty()){
			setErrorMessage("Selecione o tipo de agrupamento");
			return;
		}
		
		IStructuredSelection selecaoOrdenacao = (IStructuredSelection) comboViewerOrdenacao.getSelection();
		if(selecaoOrdenacao.isEmpty()){
			setErrorMessage("Selecione o tipo de ordenação");
			return;
		}
		
		// The casts hold because both viewers are fed lists of String.
		ordenacao = (String) selecaoOrdenacao.getFirstElement();
		agrupamento = (String) selecao.getFirstElement();
		estoqueNegativo = btnIgnorarestoquenegativo.getSelection();
		estoqueZerado = btnIgnorarEstoqueZero.getSelection();
		estoqueReservado = btnSomenteEstoqueReservado.getSelection();
		estoqueBalanco = btnEstoqueBalanco.getSelection();
		showLocalizacao = btnSubstituirDepartamentoPorLocalizacao.getSelection();
		ignorarValorVenda = btnIgnorarValorVenda.getSelection();
		exibirCodBarras = btnExibirCodBarra.getSelection();
 		super.okPressed();
	}

	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}

	public void setSubdepartamento(Subdepartamento subdepartamento) {
		this.subdepartamento = subdepartamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public Departamento getDepartamento() {
		return departamento;
	}

	public void setDepartamento(Departamento departamento) {
		this.departamento = departamento;
	}
	
	/**
	 * True for "Ativos", false for "Inativos"; updated by the radio listeners, not in okPressed.
	 */
	public boolean getAtivoInativo(){
		return ativoInativo;
	}

	/**
	 * One of the lista codes after OK; null if OK never completed.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}
	
	public boolean isEstoqueNegativo() {
		return estoqueNegativo;
	}

	public void setEstoqueNegativo(boolean estoqueNegativo) {
		this.estoqueNegativo = estoqueNegativo;
	}

	public boolean isEstoqueZerado() {
		return estoqueZerado;
	}

	public void setEstoqueZerado(boolean estoqueZerado) {
		this.estoqueZerado = estoqueZerado;
	}

	public boolean isIgnorarValorVenda() {
		return ignorarValorVenda;
	}

	public void setIgnorarValorVenda(boolean ignorarValorVenda) {
		this.ignorarValorVenda = ignorarValorVenda;
	}

	public boolean isEstoqueBalanco() {
		return estoqueBalanco;
	}

	public void setEstoqueBalanco(boolean estoqueBalanco) {
		this.estoqueBalanco = estoqueBalanco;
	}

	public boolean isEstoqueReservado() {
		return estoqueReservado;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de estoque de produtos";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione o filtro que deseja para gerar o relatório de estoque de produtos";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
	
	/**
	 * Toggles the controls tied to product status. The hide-cost checkbox is toggled only for
	 * users with the stock-with-cost permission, so for others it keeps its current enabled state.
	 * Supplier search, company, location, reserved-stock and barcode controls are not affected.
	 */
	private void ativarCampos(boolean ativar) {
		comboOrdenar.setEnabled(ativar);
		comboAgrupar.setEnabled(ativar);
		btnIgnorarEstoqueZero.setEnabled(ativar);
		btnIgnorarValorVenda.setEnabled(ativar);
		btnIgnorarestoquenegativo.setEnabled(ativar);
		btnDepartamento.setEnabled(ativar);
		btnMarca.setEnabled(ativar);
		btnSubdepartamento.setEnabled(ativar);
		if (UsuarioHelper.getPapelUsuarioLogado().isPermissaoEstoqueComCusto()) {
			btnOcultarColunaCusto.setEnabled(ativar);
		}
		btnEstoqueBalanco.setEnabled(ativar);
	}
	
	/**
	 * Locks or unlocks the controls that conflict with hiding the cost column. Both directions
	 * always discard the chosen supplier, so any call, even one that enables, leaves getClifor
	 * returning null until a new supplier is picked.
	 */
	private void ativarCamposListaProdutosSemValor(boolean ativar) {
		comboOrdenar.setEnabled(ativar);
		comboAgrupar.setEnabled(ativar);
		btnAtivo.setEnabled(ativar);
		btnInativo.setEnabled(ativar);
		btnEstoqueBalanco.setEnabled(ativar);
		btnSubstituirDepartamentoPorLocalizacao.setEnabled(ativar);
		btnBuscaForncedor.setEnabled(ativar);
		clifor = null; txtForncedor.setText("");
	}

	/**
	 * Returns a listaOrdenacao code such as "P" or "MeC" after OK, or null if OK never completed.
	 */
	public String getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}

	public boolean isOcultarColunaCusto() {
		return ocultarColunaCusto;
	}

	/**
	 * Also called by the listeners, so the value reflects the last listener action rather than a
	 * read in okPressed.
	 */
	public void setOcultarColunaCusto(boolean ocultarColunaCusto) {
		this.ocultarColunaCusto = ocultarColunaCusto;
	}

	/**
	 * Null when no supplier was picked, after clearing, or after any call to
	 * ativarCamposListaProdutosSemValor.
	 */
	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public boolean isShowLocalizacao() {
		return showLocalizacao;
	}

	public boolean isExibirCodBarras() {
		return exibirCodBarras;
	}

	public void setExibirCodBarras(boolean exibirCodBarras) {
		this.exibirCodBarras = exibirCodBarras;
	}

	public void setShowLocalizacao(boolean showLocalizacao) {
		this.showLocalizacao = showLocalizacao;
	}

	/**
	 * Set only by the company picker and cleared by its clear button.
	 */
	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	/**
	 * Tracks the zero-cost checkbox through its own listener and is reset by the "Inativos" and
	 * clear-company handlers; the balance listener reads it to restore the box.
	 */
	public boolean isProdutoCustoZerado() {
		return produtoCustoZerado;
	}

	public void setProdutoCustoZerado(boolean produtoCustoZerado) {
		this.produtoCustoZerado = produtoCustoZerado;
	}

}
