/*
 * Collects the filters for a sold-products report in an SWT/JFace dialog and exposes them through
 * getters after the user confirms. createDialogArea builds a six-column grid with these parts: the
 * two period dates, three read-only combo viewers for grouping, sheet model and ordering, an
 * origin section of checkboxes, and a filter section. In the filter section each filter pairs a
 * disabled text with a search button and a clear button. Combo choices and picked entities are
 * written to fields as the user acts. Dates and check states are copied only in okPressed, so
 * their getters hold the user's values only after OK. controleCampos must run after every widget
 * exists, and again whenever the grouping changes.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.subdepartamento.Subdepartamento;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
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
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Overrides the title, message, image and initial-size hooks near the end of the class; widgets
 * passed to formToolkit.adapt get the form look.
 */
public class ParametrosRelatorioProdutosVendidosDialog extends VelvonorDialog {
	/**
	 * Bound to the default Display and created together with the dialog, before createDialogArea
	 * runs.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	private Text txtVendedor;
	private Text txtCliente;
	private Text txtProduto;
	private Text txtNumeroCaixa;
	private Text txtUsuario;
	private Text txtDepartamento;
	private Text txtMarca;
	private Text txtSubdepartamento;

	/**
	 * Snapshot of the two date choosers, taken by setarData during okPressed; both stay null until
	 * then.
	 */
	private Date dataInicial;
	private Date dataFinal;
	/**
	 * Codes fed to the three combo viewers; the label providers turn them into captions, e.g. 'Q'
	 * is shown as 'Quantidade'.
	 */
	private List<String> listOrdem = Arrays.asList("D", "Q", "V");
	private List<String> listAgrupamento = Arrays.asList("S", "P", "C");
	private List<String> listTipoFolhaRelatorio = Arrays.asList("A4", "80MM", "58MM");
	/**
	 * Each default equals the first item of its list because select(0) on a Combo fires no
	 * selection event, so these fields are not rewritten when the dialog opens.
	 */
	private String ordem = "D";
	private String tipoFolha = "A4";
	private String agrupamento = "S";
	/**
	 * Mirrors txtNumeroCaixa through its modify listener, so it becomes "" when the text is
	 * emptied; controleCampos sets it to null, and getNumeroCaixa parses it.
	 */
	private String numeroCaixa;
	/**
	 * Check states copied in okPressed; they stay false until OK even where a box starts checked.
	 */
	private boolean auxiliar;
	private boolean notaFiscal;
	private boolean notaConsumidor;
	private boolean cfeSat;
	private boolean devolucaoTroca;
	private boolean unificarProdutos;
	private boolean abaixaValor;
	private ComboViewer cvOrdenacao;
	private ComboViewer cvTipoFolhaRelatorio;
	private ComboViewer cvAgrupamento;
	private Button btnAuxiliar;
	private Button btnNotaFiscalConsumidor;
	private Button btnNotaFiscal;
	private Button btnTodos;
	private Button btnCfeSat;
	private Button btnDevolucaoTroca;
	private Button btnAbaixaoValor;
	private Button btnUnificarVendasDo;
	private Button btnSelecionarUsuario;
	private Button btnLimparUsuario;
	/**
	 * Set from what DialogHelper returns when a search button is used, and reset to null by the
	 * matching clear button.
	 */
	private ClienteFornecedor cliente;
	private Funcionario funcionario;
	private Usuario usuario;
	private Produto produto;
	private Departamento departamento;
	private Subdepartamento subdepartamento;
	private Marca marca;
	/**
	 * Register code chosen in SelecaoCaixaDialog; atualizaCaixa writes it into txtNumeroCaixa,
	 * whose listener then updates numeroCaixa.
	 */
	protected String caixa;

	/**
	 * Copies the dates and check states into fields before super.okPressed, which closes the
	 * dialog; after closing, the widgets are disposed and the getters can only read these fields.
	 * Combo choices need no copy here because their listeners already wrote them.
	 */
	@Override
	protected void okPressed() {
		setarData();
		this.auxiliar = btnAuxiliar.getSelection();
		this.notaConsumidor = btnNotaFiscalConsumidor.getSelection();
		this.notaFiscal = btnNotaFiscal.getSelection();
		this.cfeSat = btnCfeSat.getSelection();
		this.devolucaoTroca= btnDevolucaoTroca.getSelection();
		this.abaixaValor = btnAbaixaoValor.getSelection();
		this.unificarProdutos = btnUnificarVendasDo.getSelection();
		
		super.okPressed();
	}

	/**
	 * Fills the six-column grid row by row. Row one holds a label and chooser for each date plus
	 * the grouping label and combo, six cells in all. Row two holds the model label, a combo
	 * spanning three cells, and the ordering label and combo. Row three holds a spacer, the
	 * below-margin check spanning four cells and the unify check. The two sections then span all
	 * six columns.
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(6, false));
		setTituloSection("Período");

		Label lblDataInicial = new Label(area, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataInicial, true, true);
		lblDataInicial.setText("Data inicial");

		dtInicial = new DateChooserComboAdapter(area,
				DateChooserComboAdapter.TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1));

		Label lblDataFinal = new Label(area, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		lblDataFinal.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblDataFinal.setText("Data final");

		dtFinal = new DateChooserComboAdapter(area, DateChooserComboAdapter.TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));


		Label lblAgrupamento = new Label(area, SWT.NONE);
		lblAgrupamento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAgrupamento, true, true);
		lblAgrupamento.setText("Agrupamento");
		
		cvAgrupamento = new ComboViewer(area, SWT.READ_ONLY);
		Combo cbAgrupamento = cvAgrupamento.getCombo();
		cbAgrupamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(cbAgrupamento);
		cbAgrupamento.select(0);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listAgrupamento);
		// User picks rewrite agrupamento and rerun controleCampos, which enables the user filter
		// only for 'C' and clears the register filter for any other code.
		cbAgrupamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				agrupamento = SelectionHelper.getObject(cvAgrupamento.getSelection());
				controleCampos();
			}
		});
		// Anything other than 'S' or 'P' is captioned 'Caixa', which covers 'C'.
		cvAgrupamento.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equalsIgnoreCase("S")) {
					return "Sem agrupamento";
				} else if (element.toString().equalsIgnoreCase("P")) {
					return "Produto";
				} else {
					return "Caixa";
				}
			}
		});
		// Runs after setInput, so the combo holds its three items and index 0, 'S', matches the
		// initial agrupamento without firing the listener.
		cbAgrupamento.select(0);
		
		Label lblModelo = new Label(area, SWT.NONE);
		lblModelo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModelo, true, true);
		lblModelo.setText("Modelo");
		
		cvTipoFolhaRelatorio = new ComboViewer(area, SWT.READ_ONLY);
		Combo cbTipoFolhaRelatorio = cvTipoFolhaRelatorio.getCombo();
		// Spans three columns so the model label and combo plus the ordering label and combo fill
		// the six cells of the row.
		GridData gdcbTipoFolhaRelatorio = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdcbTipoFolhaRelatorio.widthHint = 215;
		cbTipoFolhaRelatorio.setLayoutData(gdcbTipoFolhaRelatorio);
		cvTipoFolhaRelatorio.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoFolhaRelatorio.setInput(listTipoFolhaRelatorio);
		// Only updates tipoFolha; isFolhaA4 later compares it with 'A4'.
		cbTipoFolhaRelatorio.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipoFolha = SelectionHelper.getObject(cvTipoFolhaRelatorio.getSelection());
			}
		});
		cvTipoFolhaRelatorio.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equalsIgnoreCase("A4")) {
					return "Folha A4";
				} else if(element.toString().equalsIgnoreCase("80MM")){
					return "Bobina 80mm";
				} else {
					return "Bobina 58mm";
				}
			}
		});
		formToolkit.paintBordersFor(cbTipoFolhaRelatorio);
		cbTipoFolhaRelatorio.select(0);

		Label lblOrdenao = new Label(area, SWT.NONE);
		lblOrdenao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblOrdenao, true, true);
		lblOrdenao.setText("Ordenação");

		cvOrdenacao = new ComboViewer(area, SWT.READ_ONLY);
		Combo cbOrdenacao = cvOrdenacao.getCombo();
		
		GridData gdcbOrdenacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdcbOrdenacao.widthHint = 215;
		cbOrdenacao.setLayoutData(gdcbOrdenacao);
		cbOrdenacao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ordem = SelectionHelper.getObject(cvOrdenacao.getSelection());
			}
		});
		// 'D' is captioned Descrição, 'Q' Quantidade, and any other code, here 'V', Valor venda.
		cvOrdenacao.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				if (element.toString().equalsIgnoreCase("D")) {
					return "Descrição";
				} else if (element.toString().equalsIgnoreCase("Q")) {
					return "Quantidade";
				} else {
					return "Valor venda";
				}
			}
		});
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdem);
		formToolkit.paintBordersFor(cbOrdenacao);
		// Selects 'D', matching the initial ordem, without firing the listener.
		cbOrdenacao.select(0);

		// Empty label fills the first column so the two checkboxes start in the second.
		new Label(area, SWT.NONE);
		
		btnAbaixaoValor = new Button(area, SWT.CHECK);
		GridData gdBtnAbaixaoValor = new GridData(SWT.LEFT, SWT.CENTER, true, false, 4, 1);
		gdBtnAbaixaoValor.widthHint = 381;
		btnAbaixaoValor.setLayoutData(gdBtnAbaixaoValor);
		formToolkit.adapt(btnAbaixaoValor, true, true);
		btnAbaixaoValor.setText("Imprimir apenas valores abaixo da margem de lucro");
		
		btnUnificarVendasDo = new Button(area, SWT.CHECK);
		// Starts checked, but unificarProdutos stays false until okPressed copies the state.
		btnUnificarVendasDo.setSelection(true);
		formToolkit.adapt(btnUnificarVendasDo, true, true);
		btnUnificarVendasDo.setText("Unificar vendas do mesmo produto");
		
		// TWISTIE lets the user collapse the origin section; it starts expanded.
		Section sctnOrigem = formToolkit.createSection(area, Section.TWISTIE | Section.TITLE_BAR);
		sctnOrigem.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1));
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);
		
		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		compositeOrigem.setLayout(new GridLayout(6, false));
		
		btnTodos = new Button(compositeOrigem, SWT.CHECK);
		btnTodos.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTodos.getSelection()){
					btnNotaFiscal.setSelection(true);
					btnNotaFiscalConsumidor.setSelection(true);
					btnAuxiliar.setSelection(true);
					btnCfeSat.setSelection(true);
					btnDevolucaoTroca.setSelection(true);
				}else{
					btnNotaFiscal.setSelection(false);
					btnNotaFiscalConsumidor.setSelection(false);
					btnAuxiliar.setSelection(false);					
					btnCfeSat.setSelection(false);
					btnDevolucaoTroca.setSelection(false);
				}
			}
		});
		btnTodos.setSelection(true);
		formToolkit.adapt(btnTodos, true, true);
		btnTodos.setText("Todos");
		
		btnNotaFiscal = new Button(compositeOrigem, SWT.CHECK);
		btnNotaFiscal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliar.getSelection() && btnCfeSat.getSelection() && btnDevolucaoTroca.getSelection()){
					btnTodos.setSelection(true);
				}else{
					btnTodos.setSelection(false);
				}
			}
		});
		btnNotaFiscal.setSelection(true);
		formToolkit.adapt(btnNotaFiscal, true, true);
		btnNotaFiscal.setText("Nota fiscal");
		
		btnNotaFiscalConsumidor = new Button(compositeOrigem, SWT.CHECK);
		// Same AND rule as the nota fiscal box; the five listeners are copies, so a change to the
		// rule has to be made in all five.
		btnNotaFiscalConsumidor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliar.getSelection()  && btnCfeSat.getSelection() && btnDevolucaoTroca.getSelection()){
					btnTodos.setSelection(true);
				}else{
					btnTodos.setSelection(false);
				}
			}
		});
		btnNotaFiscalConsumidor.setSelection(true);
		formToolkit.adapt(btnNotaFiscalConsumidor, true, true);
		btnNotaFiscalConsumidor.setText("Nota fiscal consumidor");
		
		btnAuxiliar = new Button(compositeOrigem, SWT.CHECK);
		btnAuxiliar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliar.getSelection()  && btnCfeSat.getSelection() && btnDevolucaoTroca.getSelection()){
					btnTodos.setSelection(true);
				}else{
					btnTodos.setSelection(false);
				}
			}
		});
		btnAuxiliar.setSelection(true);
		formToolkit.adapt(btnAuxiliar, true, true);
		btnAuxiliar.setText("Auxiliar de Vendas");
		
		btnCfeSat = new Button(compositeOrigem, SWT.CHECK);
		btnCfeSat.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliar.getSelection()  && btnCfeSat.getSelection() && btnDevolucaoTroca.getSelection()){
					btnTodos.setSelection(true);
				}else{
					btnTodos.setSelection(false);
				}
			}
		});
		btnCfeSat.setSelection(true);
		formToolkit.adapt(btnCfeSat, true, true);
		btnCfeSat.setText("CF-e SAT");
		
		btnDevolucaoTroca = new Button(compositeOrigem, SWT.CHECK);
		btnDevolucaoTroca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnNotaFiscal.getSelection() && btnNotaFiscalConsumidor.getSelection() && btnAuxiliar.getSelection()  && btnCfeSat.getSelection() && btnDevolucaoTroca.getSelection()){
					btnTodos.setSelection(true);
				}else{
					btnTodos.setSelection(false);
				}
			}
		});
		btnDevolucaoTroca.setSelection(true);
		formToolkit.adapt(btnDevolucaoTroca, true, true);
		btnDevolucaoTroca.setText("Devolução/Troca");

		// heightHint fixes the preferred height of the filter block at 150; with only TITLE_BAR
		// there is no toggle to collapse it.
		Section sctnFiltros = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdsctnFiltros = new GridData(SWT.FILL, SWT.FILL, false, false, 6, 1);
		gdsctnFiltros.heightHint = 150;
		sctnFiltros.setLayoutData(gdsctnFiltros);
		formToolkit.paintBordersFor(sctnFiltros);
		sctnFiltros.setText("Filtros");
		sctnFiltros.setExpanded(true);
		
		Composite compositeFiltros = formToolkit.createComposite(sctnFiltros, SWT.NONE);
		formToolkit.paintBordersFor(compositeFiltros);
		sctnFiltros.setClient(compositeFiltros);
		// Eight columns hold two filters per row, each filter as label, text, search and clear: N°
		// Caixa with Usuário, Produto with Departamento, Vendedor with Subdepartamento, Cliente
		// with Marca.
		compositeFiltros.setLayout(new GridLayout(8, false));
		
		Label lblNCaixa = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblNCaixa, true, true);
		lblNCaixa.setText("N° Caixa");
		
		txtNumeroCaixa = new Text(compositeFiltros, SWT.BORDER);
		txtNumeroCaixa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Runs on every text change, including the setText in atualizaCaixa. Any register number
		// disables both date choosers, e.g. picking register '3' greys them out, and clearing back
		// to "" enables them again. okPressed still reads both dates either way.
		txtNumeroCaixa.addModifyListener(e -> {
			numeroCaixa = txtNumeroCaixa.getText();

			if (numeroCaixa.isEmpty()) {
				dtInicial.setEnabled(true);
				dtFinal.setEnabled(true);
			} else {
				dtInicial.setEnabled(false);
				dtFinal.setEnabled(false);
			}
		});
		formToolkit.adapt(txtNumeroCaixa, true, true);
		// Disabled, so the text changes only through atualizaCaixa and never by typing.
		txtNumeroCaixa.setEnabled(false);
		
		Button btnSelecionarCaixa = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only an OK return copies the chosen register; cancelling keeps the previous one.
				SelecaoCaixaDialog sel = new SelecaoCaixaDialog(false);

				if (sel.open() == SelecaoCaixaDialog.OK) {
					caixa = sel.getCaixaSelecionado();
					atualizaCaixa();
				}
			}
		});
		btnSelecionarCaixa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarCaixa, true, true);
		
		Button btnRemoverCaixa = new Button(compositeFiltros, SWT.NONE);
		btnRemoverCaixa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing goes through atualizaCaixa, so the modify listener resets numeroCaixa
				// to "" and re-enables the dates.
				caixa = null;
				atualizaCaixa();
			}
		});
		btnRemoverCaixa.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnRemoverCaixa, true, true);
		
		Label lblUsurio = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblUsurio, true, true);
		lblUsurio.setText("Usuário");
		
		txtUsuario = new Text(compositeFiltros, SWT.BORDER);
		txtUsuario.setEnabled(false);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuario, true, true);
		txtUsuario.setEnabled(false);
		
		btnSelecionarUsuario = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// These user buttons are enabled only while the grouping is 'C', see
				// controleCampos.
				usuario = DialogHelper.openUsuarioSelecionDialog();
				atualizarTextoUsuario();
			}
		});
		btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarUsuario, true, true);
		
		btnLimparUsuario = new Button(compositeFiltros, SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				usuario = null;
				atualizarTextoUsuario();
			}
		});
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparUsuario, true, true);
		
		Label lblProduto = new Label(compositeFiltros, SWT.NONE);
		lblProduto.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblProduto.setText("Produto");
		
		txtProduto = new Text(compositeFiltros, SWT.BORDER);
		txtProduto.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtProduto.setEnabled(false);
		
		Button btnSelecionarProduto = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The result replaces produto, and atualizarTextoProduto shows its description, or
				// an empty text when it is null.
				produto = DialogHelper.openProdutoSelectionDialog(false);
				atualizarTextoProduto();
			}
		});
		btnSelecionarProduto.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarProduto, true, true);
		
		Button btnLimparProduto = new Button(compositeFiltros, SWT.NONE);
		btnLimparProduto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				produto = null;
				atualizarTextoProduto();
			}
		});
		btnLimparProduto.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparProduto, true, true);
		
		Label lblDepartamento = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblDepartamento, true, true);
		lblDepartamento.setText("Departamento");
		
		txtDepartamento = new Text(compositeFiltros, SWT.BORDER);
		txtDepartamento.setEnabled(false);
		txtDepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtDepartamento, true, true);
		
		Button btnSelecionarDepartamento = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = DialogHelper.openDepartamentoSelectionDialog();
				atualizaDepartamento();
			}
		});
		formToolkit.adapt(btnSelecionarDepartamento, true, true);
		btnSelecionarDepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparDepartamento = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnLimparDepartamento, true, true);
		btnLimparDepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				departamento = null;
				atualizaDepartamento();
			}
		});
		btnLimparDepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblVendedor = new Label(compositeFiltros, SWT.NONE);
		lblVendedor.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
		lblVendedor.setText("Vendedor");
		
		txtVendedor = new Text(compositeFiltros, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtVendedor.setEnabled(false);
		
		Button btnSelecionarVendedor = new Button(compositeFiltros, SWT.NONE);
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionarVendedor, true, true);
		
		Button btnLimparVendedor = new Button(compositeFiltros, SWT.NONE);
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparVendedor, true, true);
		
		Label lblSubdepartamento = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblSubdepartamento, true, true);
		lblSubdepartamento.setText("Subdepartamento");
		
		txtSubdepartamento = new Text(compositeFiltros, SWT.BORDER);
		txtSubdepartamento.setEnabled(false);
		txtSubdepartamento.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSubdepartamento, true, true);
		
		Button btnBuscarSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnBuscarSubdepartamento, true, true);
		btnBuscarSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The current departamento, which may be null, is passed to the subdepartment
				// selection; clearing the department leaves an already chosen subdepartment in
				// place.
				subdepartamento = DialogHelper.openSubdepartamentoSelectionDialog(departamento);
				atualizaSubdepartamento();
			}
		});
		btnBuscarSubdepartamento.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparSubdepartamento = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnLimparSubdepartamento, true, true);
		btnLimparSubdepartamento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				subdepartamento = null;
				atualizaSubdepartamento();
			}
		});
		btnLimparSubdepartamento.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		
		Label lblCliente = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblCliente, true, true);
		lblCliente.setText("Cliente");
		
		txtCliente = new Text(compositeFiltros, SWT.BORDER);
		txtCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCliente.setEnabled(false);
		formToolkit.adapt(txtCliente, true, true);
		
		Button btnSelecionalCliente = new Button(compositeFiltros, SWT.NONE);
		btnSelecionalCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				atualizarTextoCliente();
			}
		});
		btnSelecionalCliente.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(btnSelecionalCliente, true, true);
		
		Button btnLimparCliente = new Button(compositeFiltros, SWT.NONE);
		btnLimparCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cliente = null;
				atualizarTextoCliente();
			}
		});
		btnLimparCliente.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		formToolkit.adapt(btnLimparCliente, true, true);
		
		Label lblMarca = new Label(compositeFiltros, SWT.NONE);
		formToolkit.adapt(lblMarca, true, true);
		lblMarca.setText("Marca");
		
		txtMarca = new Text(compositeFiltros, SWT.BORDER);
		txtMarca.setEnabled(false);
		txtMarca.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMarca, true, true);
		
		Button btnBuscarMarca = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnBuscarMarca, true, true);
		btnBuscarMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = DialogHelper.openMarcaSelectionDialog();
				atualizaMarca();
			}
		});
		btnBuscarMarca.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		
		Button btnLimparMarca = new Button(compositeFiltros, SWT.NONE);
		formToolkit.adapt(btnLimparMarca, true, true);
		btnLimparMarca.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				marca = null;
				atualizaMarca();
			}
		});
		btnLimparMarca.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		// Must run last because it touches the user buttons and the register text, which exist
		// only from here on; with the default grouping 'S' it leaves the user filter disabled.
		controleCampos();
		
		return area;
	}

	
	/**
	 * The user selection buttons are enabled only when grouping is "C". For any other grouping,
	 * numeroCaixa is set to null, so getNumeroCaixa() returns null. The register text and the
	 * caixa field are cleared as well, which re-enables the dates.
	 */
	protected void controleCampos() {
		btnLimparUsuario.setEnabled(agrupamento.equals("C"));
		btnSelecionarUsuario.setEnabled(agrupamento.equals("C"));
		
		// The register is cleared before numeroCaixa is nulled because atualizaCaixa's setText
		// fires the modify listener, which would otherwise leave numeroCaixa as "".
		if(!agrupamento.equals("C")) {
			this.caixa = null;
			atualizaCaixa();
			this.numeroCaixa = null;
		}
	}


	/**
	 * Case-insensitive: true for 'A4' or 'a4', false for '80MM' and '58MM'.
	 */
	public boolean isFolhaA4() {
		return this.tipoFolha.equalsIgnoreCase("A4");
	}


	/**
	 * This helper and the ones below write an entity's display text into its disabled field, or an
	 * empty string when the entity is null, so the clear buttons blank the field.
	 */
	protected void atualizarTextoFuncionario() {
		txtVendedor.setText(funcionario != null ? funcionario.getCodigoNome() : "");
	}

	protected void atualizarTextoCliente() {
		txtCliente.setText(cliente != null ? cliente.getNome() : "");
	}

	protected void atualizarTextoProduto() {
		txtProduto.setText(produto != null ? produto.getDescricao() : "");
	}

	protected void atualizarTextoUsuario() {
		txtUsuario.setText(usuario != null ? usuario.getNome() : "");
	}
	
	protected void atualizaDepartamento() {
		txtDepartamento.setText(departamento != null ? departamento.getNomeExibicao() : "");
	}
	
	protected void atualizaSubdepartamento() {
		txtSubdepartamento.setText(subdepartamento != null ? subdepartamento.getNomeExibicao() : "");
	}
	
	protected void atualizaMarca() {
		txtMarca.setText(marca != null ? marca.getNomeExibicao() : "");
	}

	/**
	 * Besides showing the code, setText fires txtNumeroCaixa's modify listener, which updates
	 * numeroCaixa and the enabled state of both dates.
	 */
	protected void atualizaCaixa() {
		txtNumeroCaixa.setText(caixa != null ? caixa : "");
	}

	public ClienteFornecedor getCliente() {
		return this.cliente;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public Produto getProduto() {
		return produto;
	}

	/**
	 * Null until OK, since only setarData fills it.
	 */
	public Date getDataInicial() {
		return dataInicial;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	/**
	 * A code from listOrdem, 'D' unless the user picked another entry.
	 */
	public String getOrdem() {
		return ordem;
	}

	public boolean isAuxiliar() {
		return auxiliar;
	}

	public boolean isNotaFiscal() {
		return notaFiscal;
	}

	public boolean isNotaConsumidor() {
		return notaConsumidor;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	/**
	 * Parses the register text as left by the modify listener. Null, "" or whitespace gives null,
	 * and other text gives a Long, e.g. '12' gives 12. Text that is not a number makes the Long
	 * constructor throw NumberFormatException.
	 */
	public Long getNumeroCaixa() {
		if (!StringUtils.isBlank(numeroCaixa)) {
			return new Long(numeroCaixa);
		}

		return null;
	}

	/**
	 * Called from okPressed before the dialog closes, while the choosers can still be read.
	 */
	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}


	public String getTipoFolha() {
		return tipoFolha;
	}


	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, width 690 and height 480.
		return new Point(690, 480);
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de produtos vendidos";
	}

	@Override
	public String getMessageDialog() {
		return "Preencha os filtros para gerar o relatório";
	}

	@Override
	public Image getImageDialog() {
		// Returns null, so this hook supplies no image for the dialog.
		return null;
	}


	public Departamento getDepartamento() {
		return departamento;
	}


	public Subdepartamento getSubdepartamento() {
		return subdepartamento;
	}


	public Marca getMarca() {
		return marca;
	}


	/**
	 * State of the below-margin box at OK; that box starts unchecked.
	 */
	public boolean isAbaixaValor() {
		return this.abaixaValor;
	}


	public boolean isCfeSat() {
		return cfeSat;
	}
	
	public boolean isDevolucaoTroca() {
		return devolucaoTroca;
	}


	/**
	 * A code from listAgrupamento, 'S' by default; 'C' is the only value under which
	 * controleCampos keeps the register filter.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}
	
	/**
	 * State of the unify box at OK; the box starts checked.
	 */
	public boolean isUnificarProdutos() {
		return this.unificarProdutos;
	}
}
