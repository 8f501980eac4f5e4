/*
 * Dialog that collects the filters for a report of accounts payable and receivable. The filters
 * are a date range, grouping, ordering, type, status, payment methods, account, expense/revenue
 * group, payer/receiver, category, origin, companies, user and order responsible. createDialogArea
 * builds every widget. Radio buttons and lookup buttons write their fields as soon as they are
 * used, but dates, combo choices and checkboxes are copied into fields only in okPressed. Callers
 * read the chosen filters through the getters after the dialog closes with OK. The company list
 * falls back to the logged-in company through getEmpresas, which the dialog area also calls while
 * it is built.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.natureza.Natureza;
import br.com.velvonor.ecf.dominio.modelo.origem.Origem;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter.TipoDateChooser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ParametrosContasPgRPeriodoDialog extends VelvonorDialog {


	/**
	 * Both dates stay null until okPressed calls setarData, so they are only meaningful after the
	 * dialog closes with OK.
	 */
	private Date dataInicial,
				 dataFinal;

	/**
	 * tipo: 2 means all, 0 means payable and 1 means receivable. status: 2 means all, 0 means
	 * overdue and 1 means due today. The radio listeners write these values at once, and the
	 * starting value 2 matches the preselected "Todas" buttons.
	 */
	private Integer tipo = 2,
					status = 2;

	/**
	 * natureza starts as an empty instance, not null. A selection replaces it and the clear button
	 * sets it to null, so the getter can return any of these three states.
	 */
	private Natureza natureza = new Natureza();
	/**
	 * funcionario stays null unless the user lacks the per-salesperson report permission, in which
	 * case createDialogArea presets it. It also changes when a salesperson is picked or cleared.
	 */
	private Funcionario funcionario = null;
	private Text txtCategoria;

	/**
	 * clifor follows the same pattern as natureza: an empty instance at start, the picked entity
	 * after a lookup, and null after clearing.
	 */
	private ClienteFornecedor clifor = new ClienteFornecedor();

	/**
	 * origem starts as an empty instance, becomes the picked Origem after a lookup and becomes
	 * null after clearing.
	 */
	private Origem origem = new Origem();

	private Text txtPagadorRecebedor;
	private Text txtOrigem;
	private Text txtGrupoDespesasReceitas;
	/**
	 * grupoDespesaReceita starts as an empty instance, is replaced through setGrupoDespesaReceita
	 * on selection and becomes null on clearing.
	 */
	private GrupoDespesaReceita grupoDespesaReceita = new GrupoDespesaReceita();

	/**
	 * Grouping codes shown in cvAgrupamento: "0" is labelled Pagador/Recebedor, "1" Vencimento and
	 * "2" Categoria. okPressed stores the selected code in agrupamento.
	 */
	private List<String> listAgrupamento = Arrays.asList("0","1","2");
	private String agrupamento;
	private ComboViewer cvAgrupamento;

	private DateChooserComboAdapter dtInicial;
	private DateChooserComboAdapter dtFinal;
	/**
	 * The toolkit is built on the default display when the dialog object is constructed, and it
	 * creates and styles most sections, composites and buttons in the area.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtUsuario;
	private Text txtVendedor;
	private Text txtConta;

	/**
	 * usuario stays null until a user is picked in the Usuário lookup and goes back to null when
	 * that filter is cleared.
	 */
	protected Usuario usuario;

	/**
	 * conta is null until an account is picked, and the clear button sets it back to null.
	 */
	private Conta conta;
	private Button btnAgruparPorMes;
	private boolean agruparPorMes;
	/**
	 * This same list object is the input of tvEmpresas, so the add and remove actions change it
	 * directly and then refresh the table.
	 */
	private List<Empresa> empresas = new ArrayList<>();
	private TableViewer tvEmpresas;
	/**
	 * Ordering codes: "0" is labelled Data Emissão and "1" Vencimento. The period-type list holds
	 * the raw strings that okPressed copies into tipoPeriodo.
	 */
	private List<String> listOrdenacao = Arrays.asList("0", "1");
	private List<String> listTipoPeriodo = Arrays.asList("vencimento", "emissao");
	private String ordenacao;
	private ComboViewer cvOrdenacao;
	private String tipoPeriodo;
	private ComboViewer cvTipoPeriodo;
	private Button btnCrediario;
	private Button btnBoleto;
	private Button btnCartaoDeCredito;
	private Button btnDuplicata;
	private Button btnTodasForma;
	/**
	 * Payment-method flags are package-private and set only in okPressed from the checkboxes,
	 * unless the setters are called.
	 */
	boolean crediario,
			boleto,
			cartaoCredito,
			duplicata,
			todasFormasPagamento;

	public ParametrosContasPgRPeriodoDialog() {

		// The style has close, title and border but no resize bit, so the user cannot resize the
		// shell; its size comes from getInitialSize.
		setShellStyle(SWT.CLOSE | SWT.TITLE | SWT.BORDER);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		// The cast requires the inherited dialog area to use a GridLayout; any other layout would
		// raise ClassCastException here.
		Composite area = (Composite) super.createDialogArea(parent);
		GridLayout gridLayout = (GridLayout) area.getLayout();
		gridLayout.verticalSpacing = 0;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.horizontalSpacing = 1;
		// Each section below fills these four columns through its horizontal span. Worked rows:
		// Período 2 + Visão 2; checkbox 2 + two empty labels; Tipo 1 + Status 2 + Forma de
		// pagamento 1; Conta 3 + Grupo 1; Pagador 4; Categoria 3 + Origem 1; Empresas 4 (three
		// rows tall); Usuário 4; Responsável 4. Changing one span shifts every later section.
		gridLayout.numColumns = 4;

		Section sctnPerodo = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnPerodo = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1);
		gd_sctnPerodo.widthHint = 184;
		sctnPerodo.setLayoutData(gd_sctnPerodo);
		formToolkit.paintBordersFor(sctnPerodo);
		sctnPerodo.setText("Período");

		Composite composite_1 = new Composite(sctnPerodo, SWT.NONE);
		formToolkit.adapt(composite_1);
		formToolkit.paintBordersFor(composite_1);
		sctnPerodo.setClient(composite_1);
		GridLayout gl_composite_1 = new GridLayout(2, false);
		gl_composite_1.verticalSpacing = 0;
		gl_composite_1.marginHeight = 0;
		gl_composite_1.marginWidth = 1;
		composite_1.setLayout(gl_composite_1);
		Label lblDataInicial = new Label(composite_1, SWT.NONE);
		lblDataInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDataInicial.setText("Data Inicial");

		Label lblDataFinal = new Label(composite_1, SWT.NONE);
		lblDataFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		lblDataFinal.setText("Data Final");

		// The chosen dates are not tracked while the dialog is open. setarData reads both values
		// through getValue when OK is pressed.
		dtInicial = new DateChooserComboAdapter(composite_1, SWT.BORDER, TipoDateChooser.INICIO);
		dtInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dtInicial.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
			}
		});

		dtFinal = new DateChooserComboAdapter(composite_1, SWT.BORDER, TipoDateChooser.FIM);
		dtFinal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		dtFinal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});
		Section sctnVisoAgrupadaE = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnVisoAgrupadaE.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnVisoAgrupadaE);
		sctnVisoAgrupadaE.setText("Visão Agrupada e Ordenada");

		Composite composite_2 = new Composite(sctnVisoAgrupadaE, SWT.NONE);
		formToolkit.adapt(composite_2);
		formToolkit.paintBordersFor(composite_2);
		sctnVisoAgrupadaE.setClient(composite_2);
		GridLayout gl_composite_2 = new GridLayout(3, false);
		gl_composite_2.marginHeight = 0;
		gl_composite_2.verticalSpacing = 0;
		gl_composite_2.marginWidth = 0;
		composite_2.setLayout(gl_composite_2);

		final Label lblTipoPerodo = new Label(composite_2, SWT.NONE);
		formToolkit.adapt(lblTipoPerodo, true, true);
		lblTipoPerodo.setText("Considerar Por");

		Label lblNewLabel = new Label(composite_2, SWT.NONE);
		lblNewLabel.setText("Agrupar Por");

		Label lblOrdenao = new Label(composite_2, SWT.NONE);
		formToolkit.adapt(lblOrdenao, true, true);
		lblOrdenao.setText("Ordenar Por");

		cvTipoPeriodo = new ComboViewer(composite_2, SWT.READ_ONLY);
		cvTipoPeriodo.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoPeriodo.setInput(listTipoPeriodo);
		// Only "vencimento" gets its own label; any other element, "emissao" included, is shown as
		// "Data Emissão".
		cvTipoPeriodo.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element.equals("vencimento")){
					return "Vencimento";
				}
				return "Data Emissão";
			}
		});


		Combo comboTipoPeriodo = cvTipoPeriodo.getCombo();
		formToolkit.paintBordersFor(comboTipoPeriodo);
		// Selecting index 0 on the raw Combo preselects "vencimento", the first entry of
		// listTipoPeriodo. The viewer's selection reflects the combo index, which is how okPressed
		// reads it back.
		comboTipoPeriodo.select(0);

		cvAgrupamento = new ComboViewer(composite_2, SWT.READ_ONLY);
		Combo comboAgrupamento = cvAgrupamento.getCombo();
		GridData gd_comboAgrupamento = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_comboAgrupamento.widthHint = 120;
		comboAgrupamento.setLayoutData(gd_comboAgrupamento);
		formToolkit.adapt(comboAgrupamento, true, true);
		cvAgrupamento.setContentProvider(ArrayContentProvider.getInstance());
		cvAgrupamento.setInput(listAgrupamento);
		cvAgrupamento.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				// Elements are compared through toString, and anything other than "0" or "1" falls
				// into the Categoria label.
				if(element.toString().equals("0")){
					return "Pagador/Recebedor";
				} else if(element.toString().equals("1")){
					return "Vencimento";
				} else {
					return "Categoria";
				}
			}
		});
		// The default grouping is code "0" (Pagador/Recebedor).
		comboAgrupamento.select(0);
		formToolkit.adapt(comboAgrupamento, true, true);

		cvOrdenacao = new ComboViewer(composite_2, SWT.READ_ONLY);
		Combo comboOrdenacao = cvOrdenacao.getCombo();
		GridData gd_comboOrdenacao = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_comboOrdenacao.widthHint = 102;
		comboOrdenacao.setLayoutData(gd_comboOrdenacao);
		cvOrdenacao.setContentProvider(ArrayContentProvider.getInstance());
		cvOrdenacao.setInput(listOrdenacao);
		cvOrdenacao.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if(element.toString().equals("0")){
					return "Data Emissão";
				}
				return "Vencimento";
			}
		});
		formToolkit.paintBordersFor(comboOrdenacao);
		// Index 1 makes code "1" (Vencimento) the default ordering.
		comboOrdenacao.select(1);

		// The checkbox has no listener; okPressed copies its state into agruparPorMes.
		btnAgruparPorMes = new Button(area, SWT.CHECK);
		GridData gd_btnAgruparPorMes = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_btnAgruparPorMes.widthHint = 146;
		btnAgruparPorMes.setLayoutData(gd_btnAgruparPorMes);
		formToolkit.adapt(btnAgruparPorMes, true, true);
		btnAgruparPorMes.setText("Agrupar Contas por Mês");

		// These two empty labels fill the last two grid columns after the two-column checkbox, so
		// the Tipo section starts on a new row.
		new Label(area, SWT.NONE);
		new Label(area, SWT.NONE);

		Section sctnTipo = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnTipo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnTipo.heightHint = 65;
		gd_sctnTipo.widthHint = 140;
		sctnTipo.setLayoutData(gd_sctnTipo);
		formToolkit.paintBordersFor(sctnTipo);
		sctnTipo.setText("Tipo");
		sctnTipo.setExpanded(true);

		Composite composite = formToolkit.createComposite(sctnTipo, SWT.NONE);
		formToolkit.paintBordersFor(composite);
		sctnTipo.setClient(composite);
		RowLayout rl_composite = new RowLayout(SWT.HORIZONTAL);
		rl_composite.marginBottom = 0;
		composite.setLayout(rl_composite);

		// The three radios share one composite, so SWT keeps only one selected. "Todas" starts
		// selected to match tipo = 2.
		Button btnTodas = new Button(composite, SWT.RADIO);
		btnTodas.setSelection(true);
		btnTodas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 2;
			}
		});
		btnTodas.setText("Todas");

		Button btnAPagar = new Button(composite, SWT.RADIO);
		btnAPagar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 0;
			}
		});
		btnAPagar.setText("A Pagar");

		Button btnAReceber = new Button(composite, SWT.RADIO);
		btnAReceber.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				tipo = 1;
			}
		});
		btnAReceber.setText("A Receber");

		Section sctnStatus = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnStatus = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd_sctnStatus.widthHint = 140;
		gd_sctnStatus.heightHint = 65;
		sctnStatus.setLayoutData(gd_sctnStatus);
		formToolkit.paintBordersFor(sctnStatus);
		sctnStatus.setText("Status");
		sctnStatus.setExpanded(true);

		Composite compositeStatus = formToolkit.createComposite(sctnStatus, SWT.NONE);
		formToolkit.paintBordersFor(compositeStatus);
		sctnStatus.setClient(compositeStatus);
		RowLayout rl_compositeStatus = new RowLayout(SWT.HORIZONTAL);
		rl_compositeStatus.marginBottom = 0;
		compositeStatus.setLayout(rl_compositeStatus);

		// The status radios form their own group in their own composite, separate from the Tipo
		// radios. "Todas" starts selected to match status = 2.
		Button btnTodasStatus = new Button(compositeStatus, SWT.RADIO);
		btnTodasStatus.setSelection(true);
		btnTodasStatus.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 2;
			}
		});
		btnTodasStatus.setText("Todas");

		Button btnVencidas = new Button(compositeStatus, SWT.RADIO);
		btnVencidas.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 0;
			}
		});
		btnVencidas.setText("Vencidas");

		Button btnVencendo = new Button(compositeStatus, SWT.RADIO);
		btnVencendo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				status = 1;
			}
		});
		btnVencendo.setText("Vencendo hoje");

		Section sctnFormaPagamento = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gdSection = new GridData(SWT.FILL, SWT.TOP, true, false, 1, 1);
		gdSection.heightHint = 65;
		gdSection.widthHint = 431;
		sctnFormaPagamento.setLayoutData(gdSection);
		formToolkit.paintBordersFor(sctnFormaPagamento);
		sctnFormaPagamento.setText("Forma de pagamento");
		sctnFormaPagamento.setExpanded(true);

		Composite compositeFormaPagamento = new Composite(sctnFormaPagamento, SWT.NONE);
		formToolkit.adapt(compositeFormaPagamento);
		formToolkit.paintBordersFor(compositeFormaPagamento);
		sctnFormaPagamento.setClient(compositeFormaPagamento);
		RowLayout rl_compositeFormaPagamento = new RowLayout(SWT.HORIZONTAL);
		rl_compositeFormaPagamento.justify = true;
		rl_compositeFormaPagamento.center = true;
		rl_compositeFormaPagamento.marginBottom = 0;
		compositeFormaPagamento.setLayout(rl_compositeFormaPagamento);

		// "Todas" sets all four method checkboxes to its own state. Because SWT's setSelection
		// fires no selection events, the four per-method listeners do not run in response and no
		// loop occurs.
		btnTodasForma = new Button(compositeFormaPagamento, SWT.CHECK);
		formToolkit.adapt(btnTodasForma, true, true);
		btnTodasForma.setSelection(true);
		btnTodasForma.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnTodasForma.getSelection()){
					btnCrediario.setSelection(true);
					btnBoleto.setSelection(true);
					btnCartaoDeCredito.setSelection(true);
					btnDuplicata.setSelection(true);
				} else {
					btnCrediario.setSelection(false);
					btnBoleto.setSelection(false);
					btnCartaoDeCredito.setSelection(false);
					btnDuplicata.setSelection(false);
				}
			}
		});
		btnTodasForma.setText("Todas");

		btnCrediario = new Button(compositeFormaPagamento, SWT.CHECK);
		btnCrediario.setSelection(true);
		btnCrediario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// "Todas" is recomputed as the AND of the four methods. For example, unchecking
				// Boleto clears Todas, and checking it again while the other three are checked
				// sets Todas back. The same check is repeated in each method's listener.
				if(btnCrediario.getSelection()
						&& btnBoleto.getSelection()
						&& btnCartaoDeCredito.getSelection()
						&& btnDuplicata.getSelection()){
					btnTodasForma.setSelection(true);
				} else {
					btnTodasForma.setSelection(false);
				}
			}
		});
		formToolkit.adapt(btnCrediario, true, true);
		btnCrediario.setText("Crediário");

		btnBoleto = new Button(compositeFormaPagamento, SWT.CHECK);
		formToolkit.adapt(btnBoleto, true, true);
		btnBoleto.setSelection(true);
		btnBoleto.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnCrediario.getSelection()
						&& btnBoleto.getSelection()
						&& btnCartaoDeCredito.getSelection()
						&& btnDuplicata.getSelection()){
					btnTodasForma.setSelection(true);
				} else {
					btnTodasForma.setSelection(false);
				}
			}
		});
		btnBoleto.setText("Boleto");


		 btnCartaoDeCredito = new Button(compositeFormaPagamento, SWT.CHECK);
		formToolkit.adapt(btnCartaoDeCredito, true, true);
		btnCartaoDeCredito.setText("Cartão de crédito");
		btnCartaoDeCredito.setSelection(true);
		btnCartaoDeCredito.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnCrediario.getSelection()
						&& btnBoleto.getSelection()
						&& btnCartaoDeCredito.getSelection()
						&& btnDuplicata.getSelection()){
					btnTodasForma.setSelection(true);
				} else {
					btnTodasForma.setSelection(false);
				}
			}
		});

		btnDuplicata = new Button(compositeFormaPagamento, SWT.CHECK);
		btnDuplicata.setSelection(true);
		formToolkit.adapt(btnDuplicata, true, true);
		btnDuplicata.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btnCrediario.getSelection()
						&& btnBoleto.getSelection()
						&& btnCartaoDeCredito.getSelection()
						&& btnDuplicata.getSelection()){
					btnTodasForma.setSelection(true);
				} else {
					btnTodasForma.setSelection(false);
				}
			}
		});
		btnDuplicata.setText("Duplicata");

		Section sctnConta = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_sctnConta.widthHint = 261;
		sctnConta.setLayoutData(gd_sctnConta);
		formToolkit.paintBordersFor(sctnConta);
		sctnConta.setText("Conta");

		Composite compositeConta = formToolkit.createComposite(sctnConta, SWT.NONE);
		formToolkit.paintBordersFor(compositeConta);
		sctnConta.setClient(compositeConta);
		GridLayout gl_compositeConta = new GridLayout(3, false);
		gl_compositeConta.verticalSpacing = 0;
		gl_compositeConta.marginHeight = 0;
		compositeConta.setLayout(gl_compositeConta);

		// The text only displays the picked account and is disabled so it cannot be typed into.
		// The lookup and clear buttons beside it are the only things that change it.
		txtConta = new Text(compositeConta, SWT.BORDER);
		txtConta.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtConta.setEnabled(false);

		Button btnSelecionarConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnSelecionarConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The list dialog offers the accounts returned by ContaService.getContasEmpresa
				// and labels each one with getCodigoDescricao.
				final ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						Conta conta = (Conta) element;
						if(conta != null){
							return conta.getCodigoDescricao();
						}
						return "";
					}
				});
				dialog.setTitle("Conta");
				dialog.setMessage("Selecione uma conta");
				dialog.setElements(new ContaService().getContasEmpresa().toArray());

				// Only an OK result changes the filter; the first selected element becomes conta
				// and its code-description fills the text.
				if(dialog.open() == ElementListSelectionDialog.OK){
					Conta contaSelecionada = (Conta) dialog.getFirstResult();
					setConta(contaSelecionada);
					txtConta.setText(contaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionarConta.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparConta = formToolkit.createButton(compositeConta, "", SWT.NONE);
		btnLimparConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clearing writes the field directly, so getConta returns null afterwards.
				conta = null;
				txtConta.setText("");
			}
		});
		btnLimparConta.setImage(ImageEnum.ICONE_LIMPAR.getImage());
		Section sctnGrupoDeDespesareceita = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnGrupoDeDespesareceita.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnGrupoDeDespesareceita);
		sctnGrupoDeDespesareceita.setText("Grupo de Despesa/Receita");
		sctnGrupoDeDespesareceita.setExpanded(true);

		Composite composite3 = formToolkit.createComposite(sctnGrupoDeDespesareceita, SWT.NONE);
		formToolkit.paintBordersFor(composite3);
		sctnGrupoDeDespesareceita.setClient(composite3);
		GridLayout gl_composite3 = new GridLayout(3, false);
		gl_composite3.marginHeight = 0;
		gl_composite3.verticalSpacing = 0;
		composite3.setLayout(gl_composite3);

		txtGrupoDespesasReceitas = new Text(composite3, SWT.BORDER);
		txtGrupoDespesasReceitas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtGrupoDespesasReceitas.setEnabled(false);


		Button btnSelecionarGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnSelecionarGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null result from the helper leaves both the current group and its text
				// unchanged.
				GrupoDespesaReceita grupoSelecionado = DialogHelper.openGrupoDespesaReceitaSelectionDialog();
				if(grupoSelecionado != null){
					setGrupoDespesaReceita(grupoSelecionado);
					txtGrupoDespesasReceitas.setText(grupoSelecionado.getCodigoDescricao());
				}
			}
		});

		btnSelecionarGrupo.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparGrupo = formToolkit.createButton(composite3, "", SWT.NONE);
		btnLimparGrupo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				grupoDespesaReceita = null;
				txtGrupoDespesasReceitas.setText("");
			}
		});
		btnLimparGrupo.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnPagadorRecebedor = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnPagadorRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnPagadorRecebedor);
		sctnPagadorRecebedor.setText("Pagador/Recebedor");
		sctnPagadorRecebedor.setExpanded(true);

		Composite composite2 = formToolkit.createComposite(sctnPagadorRecebedor, SWT.NONE);
		formToolkit.paintBordersFor(composite2);
		sctnPagadorRecebedor.setClient(composite2);
		GridLayout gl_composite2 = new GridLayout(3, false);
		gl_composite2.verticalSpacing = 0;
		gl_composite2.marginHeight = 0;
		composite2.setLayout(gl_composite2);

		txtPagadorRecebedor = new Text(composite2, SWT.BORDER);
		txtPagadorRecebedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtPagadorRecebedor.setEnabled(false);

		Button btnSelecionarClifor = formToolkit.createButton(composite2, "", SWT.NONE);
		btnSelecionarClifor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The lookup offers clients and suppliers of all types. A null result keeps the
				// previous payer/receiver.
				ClienteFornecedor cf = DialogHelper.openClienteFornecedorAllTipoSelectionDialog();
				if(cf != null){
					setClifor(cf);
					// The text is read back from the field that setClifor just assigned, formatted
					// as trade name, " - ", then CPF/CNPJ.
					txtPagadorRecebedor.setText(clifor.getNomeFantasia() + " - " + clifor.getCpfCnpj());
				}
			}
		});
		btnSelecionarClifor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparPagador = formToolkit.createButton(composite2, "", SWT.NONE);
		btnLimparPagador.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				clifor = null;
				txtPagadorRecebedor.setText("");
			}
		});
		btnLimparPagador.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnCategorias = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnCategorias.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnCategorias);
		sctnCategorias.setText("Categoria");
		sctnCategorias.setExpanded(true);

		Composite composite1 = formToolkit.createComposite(sctnCategorias, SWT.NONE);
		formToolkit.paintBordersFor(composite1);
		sctnCategorias.setClient(composite1);
		GridLayout gl_composite1 = new GridLayout(3, false);
		gl_composite1.marginHeight = 0;
		gl_composite1.verticalSpacing = 0;
		composite1.setLayout(gl_composite1);

		txtCategoria = new Text(composite1, SWT.BORDER);
		txtCategoria.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtCategoria.setEnabled(false);

		Button btnSelecionar = formToolkit.createButton(composite1, "", SWT.NONE);
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A non-null Natureza replaces the category filter and its code-description is
				// shown; null changes nothing.
				Natureza naturezaSelecionada = DialogHelper.openNaturezaSelectionDialog();
				if(naturezaSelecionada != null){
					setNatureza(naturezaSelecionada);
					txtCategoria.setText(naturezaSelecionada.getCodigoDescricao());
				}
			}
		});
		btnSelecionar.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparCategoria = formToolkit.createButton(composite1, "", SWT.NONE);
		btnLimparCategoria.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				natureza = null;
				txtCategoria.setText("");
			}
		});
		btnLimparCategoria.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnOrigem = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnOrigem = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_sctnOrigem.widthHint = 167;
		sctnOrigem.setLayoutData(gd_sctnOrigem);
		formToolkit.paintBordersFor(sctnOrigem);
		sctnOrigem.setText("Origem");
		sctnOrigem.setExpanded(true);

		Composite compositeOrigem = formToolkit.createComposite(sctnOrigem, SWT.NONE);
		formToolkit.paintBordersFor(compositeOrigem);
		sctnOrigem.setClient(compositeOrigem);
		GridLayout gl_compositeOrigem = new GridLayout(3, false);
		gl_compositeOrigem.verticalSpacing = 0;
		gl_compositeOrigem.marginHeight = 0;
		compositeOrigem.setLayout(gl_compositeOrigem);

		txtOrigem = new Text(compositeOrigem, SWT.BORDER);
		txtOrigem.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtOrigem.setEnabled(false);

		Button btnSelecionarOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
		btnSelecionarOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the other lookups, the origin is assigned to the field directly and
				// displayed by getDescricao alone.
				Origem ori = DialogHelper.openOrigemSelectionDialog();
				if(ori != null){
					origem = ori;
					txtOrigem.setText(origem.getDescricao());
				}
			}
		});
		btnSelecionarOrigem.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparOrigem = formToolkit.createButton(compositeOrigem, "", SWT.NONE);
		btnLimparOrigem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				origem = null;
				txtOrigem.setText("");
			}
		});
		btnLimparOrigem.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnEmpresas = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnEmpresas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 4, 3));
		formToolkit.paintBordersFor(sctnEmpresas);
		sctnEmpresas.setText("Empresas");
		sctnEmpresas.setExpanded(true);

		Composite compositeEmpresas = formToolkit.createComposite(sctnEmpresas, SWT.NONE);
		formToolkit.paintBordersFor(compositeEmpresas);
		sctnEmpresas.setClient(compositeEmpresas);
		GridLayout gl_compositeEmpresas = new GridLayout(3, false);
		gl_compositeEmpresas.marginHeight = 0;
		gl_compositeEmpresas.verticalSpacing = 0;
		compositeEmpresas.setLayout(gl_compositeEmpresas);

		Button btnAdicionarEmpresa = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
		btnAdicionarEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A company is added only when one was picked and it is not already listed;
				// duplicates are detected through Empresa.equals via contains.
				Empresa empresa = DialogHelper.openAllEmpresaSelectionDialog();
				if(empresa != null && !empresas.contains(empresa)){
					empresas.add(empresa);
					tvEmpresas.refresh();
				}
			}
		});
		btnAdicionarEmpresa.setImage(ImageEnum.ICONE_ADICIONAR.getImage());

		// The table shows the empresas list itself through ArrayContentProvider, so refresh is
		// enough after each change to the list.
		tvEmpresas = new TableViewer(compositeEmpresas, SWT.BORDER | SWT.FULL_SELECTION);
		Table tableEmpresas = tvEmpresas.getTable();
		tableEmpresas.setLinesVisible(true);
		tableEmpresas.setHeaderVisible(true);
		tvEmpresas.setContentProvider(ArrayContentProvider.getInstance());
		tvEmpresas.setInput(empresas);
		// In the three-column composite, the table spans columns 2 and 3 over two rows. The add
		// button takes row 1 column 1, so the remove button created later lands below it in row 2
		// column 1.
		GridData gdTableContasRecebidas = new GridData(SWT.FILL, SWT.FILL, true, false, 2, 2);
		gdTableContasRecebidas.widthHint = 350;
		gdTableContasRecebidas.heightHint = 66;
		tableEmpresas.setLayoutData(gdTableContasRecebidas);

		TableViewerColumn tvcId = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcId.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// The Código column shows the company id as text.
				return ((Empresa) element).getId().toString();
			}
		});
		TableColumn tblclmnId = tvcId.getColumn();
		tblclmnId.setText("Código");
		tblclmnId.setWidth(60);

		TableViewerColumn tvcRazaoSocial = new TableViewerColumn(tvEmpresas, SWT.NONE);
		tvcRazaoSocial.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return ((Empresa) element).getRazaoSocial();
			}
		});
		TableColumn tblclmnDescricao = tvcRazaoSocial.getColumn();
		tblclmnDescricao.setWidth(430);
		tblclmnDescricao.setText("Razão social");

		// The context menu gives a second way to remove the selected company, with the same effect
		// as the remove button below.
		Menu menuContas = new Menu(tableEmpresas);
		tableEmpresas.setMenu(menuContas);

		MenuItem mntmRemoverEmpresa = new MenuItem(menuContas, SWT.NONE);
		mntmRemoverEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// If the helper yields no company from the table selection, the list is left as it
				// is.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(empresaSelecionada != null){
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		mntmRemoverEmpresa.setImage(ResourceManager.getPluginImage("funcoes/param-1-16.png"));
		mntmRemoverEmpresa.setText("Remover empresa");

		Button btnRemoverConta = formToolkit.createButton(compositeEmpresas, "", SWT.NONE);
		btnRemoverConta.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, true, 1, 1));
		btnRemoverConta.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removes the selected company from the shared list and refreshes the table;
				// nothing happens without a selection.
				Empresa empresaSelecionada = (Empresa) SelectionHelper.getObject(tvEmpresas.getSelection());
				if(empresaSelecionada != null){
					empresas.remove(empresaSelecionada);
					tvEmpresas.refresh();
				}
			}
		});
		btnRemoverConta.setImage(ImageEnum.ICONE_REMOVER.getImage());


		// The list may still be empty here; the later getEmpresas call fills in the default
		// company before the final refresh.
		tvEmpresas.refresh();

		Section sctnUsurio = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnUsurio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnUsurio);
		sctnUsurio.setText("Usuário");
		sctnUsurio.setExpanded(true);

		Composite composite4 = formToolkit.createComposite(sctnUsurio, SWT.NONE);
		formToolkit.paintBordersFor(composite4);
		sctnUsurio.setClient(composite4);
		GridLayout gl_composite4 = new GridLayout(3, false);
		gl_composite4.verticalSpacing = 0;
		gl_composite4.marginHeight = 0;
		composite4.setLayout(gl_composite4);

		txtUsuario = new Text(composite4, SWT.BORDER);
		txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		txtUsuario.setEnabled(false);

		Button btnSelecionarUsuario = formToolkit.createButton(composite4, "", SWT.NONE);
		btnSelecionarUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getModalShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						Usuario usuario = (Usuario) element;
						if(usuario != null){
							return usuario.getUsuario() + " - " + usuario.getNome();
						}
						return "";
					}
				});
				dialog.setTitle("Usuário");
				dialog.setMessage("Selecione um usuário");
				dialog.setElements(new UsuarioService().getAllUsuarios().toArray());

				if(dialog.open() == ElementListSelectionDialog.OK){
					Usuario usuarioSelecionado = (Usuario) dialog.getFirstResult();
					setUsuario(usuarioSelecionado);
					txtUsuario.setText(usuarioSelecionado.getNome());
				}
			}
		});
		btnSelecionarUsuario.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparUsuario = formToolkit.createButton(composite4, "", SWT.NONE);
		btnLimparUsuario.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				usuario = null;
				txtUsuario.setText("");
			}
		});
		btnLimparUsuario.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnVendedor = formToolkit.createSection(area, Section.TITLE_BAR);
		sctnVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnVendedor);
		sctnVendedor.setText("Responsável pedido");

		Composite compositeVendedor = formToolkit.createComposite(sctnVendedor, SWT.NONE);
		formToolkit.paintBordersFor(compositeVendedor);
		sctnVendedor.setClient(compositeVendedor);
		GridLayout gl_compositeVendedor = new GridLayout(3, false);
		gl_compositeVendedor.verticalSpacing = 0;
		gl_compositeVendedor.marginHeight = 0;
		compositeVendedor.setLayout(gl_compositeVendedor);

		txtVendedor = new Text(compositeVendedor, SWT.BORDER);
		txtVendedor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// The permission check on the logged-in user's role decides the whole section. Without it,
		// the text and both buttons are disabled and funcionario is fixed to the logged-in user's
		// Funcionario. With it, the user picks or clears the salesperson freely.
		txtVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());

		if (!UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor()) {
			funcionario = UsuarioHelper.getUsuarioLogado().getFuncionario();
		}

		Button btnSelecionarVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
		btnSelecionarVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
		btnSelecionarVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The helper's result, including null, always replaces funcionario, and the text
				// is then refreshed from the new value.
				funcionario = DialogHelper.openFuncionarioSelectionDialog();
				atualizarTextoFuncionario();
			}
		});
		btnSelecionarVendedor.setImage(ImageEnum.ICONE_BUSCAR.getImage());

		Button btnLimparVendedor = formToolkit.createButton(compositeVendedor, "", SWT.NONE);
		btnLimparVendedor.setEnabled(UsuarioHelper.getPapelUsuarioLogado().isRelatorioContasPagarReceberPorVendedor());
		btnLimparVendedor.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				funcionario = null;
				atualizarTextoFuncionario();
			}
		});
		btnLimparVendedor.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		setTituloSection("");
		// Called for its side effect: when no company is listed it adds the logged-in company, so
		// the table opens with it. The returned string is discarded.
		getEmpresas();
		tvEmpresas.refresh();

		return area;
	}

	/**
	 * Shows the salesperson's code and name, or an empty string when funcionario is null.
	 */
	protected void atualizarTextoFuncionario() {
		txtVendedor.setText((funcionario != null) ? funcionario.getCodigoNome() : "");
	}

	/**
	 * Every widget value is copied into a field before super.okPressed. The JFace superclass then
	 * closes the dialog and disposes its widgets, after which the getters can only return these
	 * copies.
	 */
	@Override
	protected void okPressed() {

		this.setarData();
		// The combo viewers hold plain strings, so the helper's result is cast to String: a
		// grouping code, an ordering code or a period-type string.
		this.agrupamento = (String) SelectionHelper.getObject(this.cvAgrupamento.getSelection());
		agruparPorMes = btnAgruparPorMes.getSelection();
		ordenacao = (String) SelectionHelper.getObject(cvOrdenacao.getSelection());
		tipoPeriodo = (String) SelectionHelper.getObject(cvTipoPeriodo.getSelection());

		crediario = btnCrediario.getSelection();
		boleto = btnBoleto.getSelection();
		cartaoCredito = btnCartaoDeCredito.getSelection();
		duplicata = btnDuplicata.getSelection();
		todasFormasPagamento = btnTodasForma.getSelection();


		super.okPressed();

	}

	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels; because the shell style has no resize bit, this is the
		// size the user sees.
		return new Point(576, 812);
	}

	private void setarData() {
		this.dataInicial = dtInicial.getValue();
		this.dataFinal = dtFinal.getValue();
	}

	/**
	 * If the list is empty, the logged-in company is added first, so the result always covers at
	 * least that company. The string is whatever FormatterHelper.gerarStringIdElement builds from
	 * the list. Calling this after every company was removed adds the logged-in company again.
	 */
	public String getEmpresas() {
		if (this.empresas.isEmpty()) {
			empresas.add(EmpresaHelper.getEmpresaLogada());
		}
		return FormatterHelper.gerarStringIdElement(empresas);
	}

	public Date getDataInicial() {
		return dataInicial;
	}

	public void setDataInicial(Date dataInicial) {
		this.dataInicial = dataInicial;
	}

	/**
	 * Returns the grouping code "0", "1" or "2" chosen at OK, or null before OK.
	 */
	public String getAgrupamento() {
		return agrupamento;
	}

	public void setAgrupamento(String ordem) {
		this.agrupamento = ordem;
	}

	public Date getDataFinal() {
		return dataFinal;
	}

	public void setDataFinal(Date dataFinal) {
		this.dataFinal = dataFinal;
	}

	public Integer getTipo() {
		return tipo;
	}

	public void setTipo(Integer tipo) {
		this.tipo = tipo;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Natureza getNatureza() {
		return natureza;
	}

	public void setNatureza(Natureza natureza) {
		this.natureza = natureza;
	}

	public ClienteFornecedor getClifor() {
		return clifor;
	}

	public void setClifor(ClienteFornecedor clifor) {
		this.clifor = clifor;
	}

	public Funcionario getFuncionario() {
		return funcionario;
	}

	public void setFuncionario(Funcionario funcionario) {
		this.funcionario = funcionario;
	}

	public Origem getOrigem() {
		return origem;
	}

	public void setOrigem(Origem origem) {
		this.origem = origem;
	}

	public GrupoDespesaReceita getGrupoDespesaReceita() {
		return grupoDespesaReceita;
	}

	public void setGrupoDespesaReceita(GrupoDespesaReceita grupoDespesaReceita) {
		this.grupoDespesaReceita = grupoDespesaReceita;
	}

	public Usuario getUsuario() {
		return usuario;
	}

	public void setUsuario(Usuario usuario) {
		this.usuario = usuario;
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	/**
	 * No setter exists; the value comes only from the checkbox state copied in okPressed.
	 */
	public boolean isAgruparPorMes() {
		return agruparPorMes;
	}

	/**
	 * Returns ordering code "0" (emission date) or "1" (due date) as chosen at OK.
	 */
	public String getOrdenacao() {
		return ordenacao;
	}

	public void setOrdenacao(String ordenacao) {
		this.ordenacao = ordenacao;
	}

	/**
	 * Returns "vencimento" or "emissao" from the period-type combo as chosen at OK.
	 */
	public String getTipoPeriodo() {
		return tipoPeriodo;
	}

	public void setTipoPeriodo(String tipoPeriodo) {
		this.tipoPeriodo = tipoPeriodo;
	}

	@Override
	public String getTitleDialog() {
		return "Relatório de Contas a pagar/receber";
	}

	@Override
	public String getMessageDialog() {
		return "Selecione a ordenação e demais filtros para ter um relatório das contas a pagar e receber.";
	}

	@Override
	public Image getImageDialog() {
		// No image is supplied for the dialog header.
		return null;
	}

	public boolean isCrediario() {
		return crediario;
	}

	public void setCrediario(boolean crediario) {
		this.crediario = crediario;
	}

	public boolean isBoleto() {
		return boleto;
	}

	public void setBoleto(boolean boleto) {
		this.boleto = boleto;
	}

	/**
	 * Reflects the "Cartão de crédito" checkbox as it stood when OK was pressed.
	 */
	public boolean isCartoCredito() {
		return cartaoCredito;
	}

	public void setCartoCredito(boolean cartoCredito) {
		this.cartaoCredito = cartoCredito;
	}

	public boolean isDuplicata() {
		return duplicata;
	}

	public void setDuplicata(boolean duplicata) {
		this.duplicata = duplicata;
	}

	/**
	 * True when the "Todas" checkbox was checked at OK. The listeners keep it equal to all four
	 * method flags being true together.
	 */
	public boolean isTodasFormasPagamento() {
		return todasFormasPagamento;
	}

	public void setTodasFormasPagamento(boolean todasFormasPagamento) {
		this.todasFormasPagamento = todasFormasPagamento;
	}
}
