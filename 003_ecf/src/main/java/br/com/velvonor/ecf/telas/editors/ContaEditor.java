/*
 * Builds and runs an Eclipse editor screen for one bank account (Conta): bank, account and agency
 * numbers, holder, opening balance, audit log and, when the logged company's preferences allow it,
 * a boleto configuration tab. init must run first: it stores the ContaEditorInput's Conta in the
 * view model and in the conta field, which addComponents, the listeners and salvarRegistro all
 * read. addComponents creates the widgets and ends with initDataBinding, which ties each widget to
 * a property of that Conta through JFace data binding. Picking or clearing a bank calls
 * ativarDesativarCamposBoletos, which rebuilds the boleto tab and binds everything again so the
 * new widgets show the current model values. Save, deactivate and reactivate are delegated to the
 * view model, and the editor closes when one succeeds.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaService;
import br.com.velvonor.ecf.aplicacao.services.PreferenciaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ContaViewModel;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialConta;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.telas.dialogs.LancamentoSaldoInicialDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContaEditorInput;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.remessaRetorno.common.enums.ModalidadeCobrancaEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoArquivoCNABEnum;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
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
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Editor part for a Conta; the VelvonorEditor base calls addComponents, salvarRegistro and
 * excluirDesativarRegistro and shows the reactivate and deactivate actions.
 */
public class ContaEditor extends VelvonorEditor{
	/**
	 * Replaced by a new context on each initDataBinding call, so it holds only the bindings made
	 * by the latest call.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.ContaEditor";
	
	/**
	 * Holds the Conta being edited; most bindings observe it, and saving, deactivating,
	 * reactivating and the dirty state are all delegated to it.
	 */
	private ContaViewModel viewModel = new ContaViewModel();
	
	/**
	 * Preferences of the logged company, read once when the editor object is created and handed to
	 * prefService in init.
	 */
	Preferencia pref = PreferenciaHelper.getPreferenciaEmpresaLogada();
	PreferenciaService prefService = new PreferenciaService();
	
	/**
	 * Toolkit bound to the default display; every section, composite and widget below is created
	 * by it or adapted to it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	private Text txtDescricao;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private NumberTextField txtNumeroAgencia;
	private NumberTextField txtCodigoInterno;
	private Text txtDvConta;
	private Text txtDvAgencia;
	private Text txtRazaoSocial;
	private Text txtCpfCnpj;
	private Text txtNumeroConvenio;
	private Text txtCarteira;
	private Text txtDvNumeroConvenio;
	private Text txtNossoNumero;
	private Text txtDvCarteira;
	private NumberTextField txtCodigoConta;
	private TableViewer tvSaldoInicial;
	/**
	 * Set in init from viewModel.getConta(); used for the id checks that decide saving and the id
	 * binding, for the opening-balance dialog and table, and by salvarRegistro.
	 */
	private Conta conta;
	private Text txtNumeroSequencialLote;
	/**
	 * Kept so ativarDesativarCamposBoletos can lay the whole editor out again after the boleto tab
	 * is rebuilt.
	 */
	private Composite compositePrincipal;
	private TabFolder tabFolder;
	/**
	 * Null until tabItemBoleto first runs; after that it is disposed and created again on every
	 * bank change.
	 */
	private TabItem tbtmBoleto;
	private ComboViewer cvLayoutArquivoRemessa;
	private Combo comboLayoutArquivoRemessa;
	private ComboViewer cvModalidade;
	private Combo cbModalidade;
	private Button btnIsPix;
	
	/**
	 * Makes a second ContaViewModel, replacing the one from the field initializer; init later
	 * places the edited Conta in it.
	 */
	public ContaEditor() {
		viewModel = new ContaViewModel();
	}

	/**
	 * Builds four sections inside a two-column grid: general data, holder, opening balance (a tab
	 * folder) and a collapsed log. Afterwards it adds the reactivate action, adds the boleto tab
	 * when emission is enabled and binds all widgets. It reads conta and viewModel.getConta(), so
	 * init must already have run.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
		this.compositePrincipal = compositeTop;
		compositeTop.setLayout(new GridLayout(2, false));
		setTitulo("Conta");
		setImagem(ResourceManager.getPluginImage("conta/conta32.png"));
		
		final Section sctnDadosGerais = formToolkit
				.createSection(compositeTop, Section.TITLE_BAR);
		sctnDadosGerais.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		formToolkit.paintBordersFor(sctnDadosGerais);
		sctnDadosGerais.setText("Dados gerais");
		
		final Composite compositeDadosGerais = formToolkit.createComposite(
				sctnDadosGerais, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosGerais);
		sctnDadosGerais.setClient(compositeDadosGerais);
		// Six columns per row; the empty Label instances created further down fill the cells a row
		// leaves unused, so each field starts on the intended row.
		compositeDadosGerais.setLayout(new GridLayout(6, false));
		
		final Label lblCdigoInterno = new Label(compositeDadosGerais, SWT.NONE);
		lblCdigoInterno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCdigoInterno, true, true);
		lblCdigoInterno.setText("C\u00F3digo Interno");
		
		txtCodigoInterno = new NumberTextField(compositeDadosGerais, SWT.BORDER);
		GridData gdtxtCodigoInterno = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigoInterno.widthHint = 86;
		txtCodigoInterno.setLayoutData(gdtxtCodigoInterno);
		txtCodigoInterno.setToolTipText("Código interno da conta");
		formToolkit.adapt(txtCodigoInterno, true, true);
		// Read-only. For a new account it shows the findUltimoId value as text; when the Conta
		// already has an id, initDataBinding binds the field to that id and the id replaces the
		// text.
		txtCodigoInterno.setEnabled(false);
		txtCodigoInterno.setText(viewModel.findUltimoId().toString());
		
		// Bound to the Conta's "pix" property through the view model in initDataBinding.
		btnIsPix = new Button(compositeDadosGerais, SWT.CHECK);
		GridData gd_btnIsPix = new GridData(SWT.LEFT, SWT.CENTER, false, false, 4, 1);
		gd_btnIsPix.widthHint = 151;
		btnIsPix.setLayoutData(gd_btnIsPix);
		formToolkit.adapt(btnIsPix, true, true);
		btnIsPix.setText("Conta PIX");
		
		final Label lblDescrio = new Label(compositeDadosGerais, SWT.NONE);
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Banco");

		// Holds the bank name. It is locked once a bank is chosen from the list, because the name
		// then comes from the enum, and unlocked when the choice is cleared.
		txtDescricao = new Text(compositeDadosGerais, SWT.BORDER);
		txtDescricao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		txtDescricao.setMessage("Digite o nome do banco");
		txtDescricao.setToolTipText("Nome do banco");
		formToolkit.adapt(txtDescricao, true, true);

		final Button btnSelecionar = new Button(compositeDadosGerais, SWT.NONE);
		// Opens a filterable list of every BancosEnum value. On OK the chosen bank is refused with
		// a warning when an account with boleto settings already uses it; otherwise it becomes the
		// Conta's bank and its FEBRABAN name becomes the description. ativarDesativarCamposBoletos
		// runs on OK and on cancel alike, so the boleto tab is rebuilt in both cases.
		btnSelecionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ElementListSelectionDialog element = DialogHelper.createFilteringDialog(ShellHelper.getActiveShell(), new LabelProvider() {
					@Override
					public String getText(Object element) {
						BancosEnum bancosEnum = (BancosEnum) element;
						return bancosEnum.getCodigoBancoNomeBancoFormatado();
					}
				});
				element.setElements(BancosEnum.values());
				element.setMessage("Selecione um banco");
				element.setTitle("Lista de bancos suportados pelo plugin de boletos");
				if (element.open() == Window.OK) {
					// Only one account per bank may hold a boleto configuration, so a duplicate
					// clears the bank and returns the user to the free-text name field.
					if (isBancoEmissaoBoletoCadastrada((BancosEnum) element.getFirstResult())) {
						NotifierHelper.notifyWarn("Atenção", "Pode existir apenas uma configuração de emissão de boletos por banco!");
						viewModel.getConta().setBancosEnum(null);
						txtDescricao.setText("");
						txtDescricao.setEnabled(true);
						txtDescricao.setFocus();
					} else {
						viewModel.getConta().setBancosEnum((BancosEnum)element.getFirstResult());
						// Pojo observables do not report model changes, so this name appears in
						// txtDescricao only when ativarDesativarCamposBoletos binds again.
						viewModel.getConta().setDescricao(viewModel.getConta().getBancosEnum().getNomeBancoFEBRABAN());
					}
				}
				// Rebuilds the boleto tab to match the bank that is now set, or the lack of one.
				ativarDesativarCamposBoletos();
			}
		});
		btnSelecionar.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(btnSelecionar, true, true);

		final Button btnLimpar = new Button(compositeDadosGerais, SWT.NONE);
		// Removes both the bank and its name. The call that follows then clears the model's boleto
		// values and unlocks txtDescricao.
		btnLimpar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getConta().setDescricao(null);
				viewModel.getConta().setBancosEnum(null);
				ativarDesativarCamposBoletos();
			}
		});
		btnLimpar.setImage(ResourceManager.getPluginImage("funcoes/clear16.png"));
		formToolkit.adapt(btnLimpar, true, true);
		
		// When the company does not issue boletos, the bank can only be typed, because the select
		// and clear buttons are hidden. On PreferenciasInvalidasException the method returns here,
		// so the widgets below are never created and no binding is made.
		try {
			if (PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos()) {
				btnSelecionar.setVisible(false);
				btnLimpar.setVisible(false);
			}
		} catch (PreferenciasInvalidasException e1) {
			return;
		}
	
		
		final Label lblNumero = new Label(compositeDadosGerais, SWT.NONE);
		formToolkit.adapt(lblNumero, true, true);
		lblNumero.setText("Conta");

		txtCodigoConta = new NumberTextField(compositeDadosGerais, SWT.BORDER);
		GridData gdtxtCodigoConta = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCodigoConta.widthHint = 157;
		txtCodigoConta.setLayoutData(gdtxtCodigoConta);
		txtCodigoConta.setMessage("Informe o número da conta");
		txtCodigoConta.setToolTipText("Número da conta");
		formToolkit.adapt(txtCodigoConta, true, true);
		
		final Label lblDigitoVerificadorConta = new Label(compositeDadosGerais, SWT.NONE);
		formToolkit.adapt(lblDigitoVerificadorConta, true, true);
		lblDigitoVerificadorConta.setText("DV");

		txtDvConta = new Text(compositeDadosGerais, SWT.BORDER);
		GridData gdtxtDvConta = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDvConta.widthHint = 40;
		txtDvConta.setLayoutData(gdtxtDvConta);
		txtDvConta.setMessage("Dígito");
		txtDvConta.setToolTipText("Dígito verificador da conta");
		formToolkit.adapt(txtDvConta, true, true);
		// Two empty cells complete the six-column row: label, account number, DV label and DV
		// field use four.
		new Label(compositeDadosGerais, SWT.NONE);
		new Label(compositeDadosGerais, SWT.NONE);

		final Label lblAgencia = new Label(compositeDadosGerais, SWT.NONE);
		formToolkit.adapt(lblAgencia, true, true);
		lblAgencia.setText("Agência");
		
		txtNumeroAgencia = new NumberTextField(compositeDadosGerais, SWT.BORDER);
		GridData gdtxtNumeroAgencia = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtNumeroAgencia.widthHint = 157;
		txtNumeroAgencia.setLayoutData(gdtxtNumeroAgencia);
		txtNumeroAgencia.setMessage("Informe o número da agência");
		txtNumeroAgencia.setToolTipText("Número da agência");
		formToolkit.adapt(txtNumeroAgencia, true, true);


		final Label lblDigitoVerificadorAgencia = new Label(compositeDadosGerais, SWT.NONE);
		lblDigitoVerificadorAgencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDigitoVerificadorAgencia, true, true);
		lblDigitoVerificadorAgencia.setText("DV");

		txtDvAgencia = new Text(compositeDadosGerais, SWT.BORDER);
		GridData gdtxtDvAgencia = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDvAgencia.widthHint = 40;
		txtDvAgencia.setLayoutData(gdtxtDvAgencia);
		txtDvAgencia.setMessage("Dígito");
		txtDvAgencia.setToolTipText("Dígito verificador da agência");
		formToolkit.adapt(txtDvAgencia, true, true);

		// Same padding as the account row: the agency row also uses four of the six cells.
		new Label(compositeDadosGerais, SWT.NONE);
		new Label(compositeDadosGerais, SWT.NONE);
		

		// Collapsible section, opened by default, for the holder's name and CPF/CNPJ.
		final Section sctnTitular = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnTitular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnTitular);
		sctnTitular.setText("Titular");
		sctnTitular.setExpanded(true);
		
		final Composite compositeTitular = formToolkit.createComposite(
				sctnTitular, SWT.NONE);
		formToolkit.paintBordersFor(compositeTitular);
		sctnTitular.setClient(compositeTitular);
		compositeTitular.setLayout(new GridLayout(4, false));
	
		final Label lblRazoSocial = new Label(compositeTitular, SWT.NONE);
		formToolkit.adapt(lblRazoSocial, true, true);
		lblRazoSocial.setText("Razão Social/Nome");
		
		txtRazaoSocial = new Text(compositeTitular, SWT.BORDER);
		GridData gdtxtRazaoSocial = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtRazaoSocial.widthHint = 183;
		txtRazaoSocial.setLayoutData(gdtxtRazaoSocial);
		formToolkit.adapt(txtRazaoSocial, true, true);
		
		final Label lblCpfCnpj = new Label(compositeTitular, SWT.NONE);
		formToolkit.adapt(lblCpfCnpj, true, true);
		lblCpfCnpj.setText("CPF/CNPJ");
		
		// Created as a NumberTextField and limited to 14 characters, the digit count of a CNPJ, so
		// an 11-digit CPF also fits.
		txtCpfCnpj = new NumberTextField(compositeTitular, SWT.BORDER);
		GridData gdtxtCpfCnpj = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdtxtCpfCnpj.widthHint = 163;
		txtCpfCnpj.setLayoutData(gdtxtCpfCnpj);
		formToolkit.adapt(txtCpfCnpj, true, true);
		txtCpfCnpj.setTextLimit(14);
	
		
		// Opening-balance section. Its tab folder shows the balance table and, when emission is
		// enabled, the boleto tab that is added later.
		final Section sctnSaldoInicial = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnSaldoInicial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,	false, 2, 1));
		formToolkit.paintBordersFor(sctnSaldoInicial);
		sctnSaldoInicial.setText("Saldo Inicial");

		final Composite compositeSaldoIni = new Composite(sctnSaldoInicial, SWT.NONE);
		formToolkit.adapt(compositeSaldoIni);
		formToolkit.paintBordersFor(compositeSaldoIni);
		sctnSaldoInicial.setClient(compositeSaldoIni);
		compositeSaldoIni.setLayout(new GridLayout(1, false));
		
		// Shared with tabItemBoleto, which adds the Boleto tab after the opening-balance tab.
		tabFolder = new TabFolder(compositeSaldoIni, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		TabItem tbtmSaldoInicial = new TabItem(tabFolder, SWT.NONE);
		tbtmSaldoInicial.setImage(ResourceManager.getPluginImage("caixa/saldoinicial.png"));
		tbtmSaldoInicial.setText("Saldo inicial");
		
		final Composite compositeSaldoInicial = formToolkit.createComposite(
				tabFolder, SWT.NONE);
		tbtmSaldoInicial.setControl(compositeSaldoInicial);
		formToolkit.paintBordersFor(compositeSaldoInicial);
		compositeSaldoInicial.setLayout(new GridLayout(1, false));
		
		final Button btnNovoSaldoInicial = new Button(compositeSaldoInicial, SWT.NONE);
		// A Conta without an id is saved through the view model first so it has an id before the
		// dialog receives it, and a failed save cancels the action. After the dialog closes, the
		// table input is loaded again from the Conta so any new entry appears.
		btnNovoSaldoInicial.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (conta.getId() == null) {
					
					if (!viewModel.salvarRegistro().isOK()) {
						return;
					}
				}
				final LancamentoSaldoInicialDialog dialog = new LancamentoSaldoInicialDialog(conta);
				dialog.open();
				tvSaldoInicial.setInput(viewModel.getConta().getSaldoInicial(conta));
			}
		});
		formToolkit.adapt(btnNovoSaldoInicial, true, true);
		btnNovoSaldoInicial.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		
		// Rows are SaldoInicialConta objects; ArrayContentProvider turns the input from
		// getSaldoInicial into rows.
		tvSaldoInicial = new TableViewer(compositeSaldoInicial, SWT.BORDER | SWT.FULL_SELECTION);
		tvSaldoInicial.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableSaldoInicial = tvSaldoInicial.getTable();
		tableSaldoInicial.setLinesVisible(true);
		tableSaldoInicial.setHeaderVisible(true);
		GridData gdtableSaldoInicial = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdtableSaldoInicial.heightHint = 61;
		tableSaldoInicial.setLayoutData(gdtableSaldoInicial);
		formToolkit.paintBordersFor(tableSaldoInicial);
		
		TableViewerColumn tvcConta = new TableViewerColumn(tvSaldoInicial, SWT.NONE);
		tvcConta.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the account's code and description; a null element gives an empty cell.
				return element != null ? ((SaldoInicialConta) element).getConta().getCodigoDescricao() : "";
			}
		});
		TableColumn tblclmnConta = tvcConta.getColumn();
		tblclmnConta.setWidth(141);
		tblclmnConta.setText("Conta");
		
		TableViewerColumn tvcValor = new TableViewerColumn(tvSaldoInicial, SWT.NONE);
		tvcValor.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Formats the amount with the helper's two-decimal format.
				return element != null ? FormatterHelper.getDecimalFormatDuasCasas().format(((SaldoInicialConta) element).getValor()) : "";
			}
		});
		TableColumn tblclmnValor = tvcValor.getColumn();
		tblclmnValor.setWidth(131);
		tblclmnValor.setText("Valor");
		
		TableViewerColumn tvcData = new TableViewerColumn(tvSaldoInicial, SWT.NONE);
		tvcData.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Formats the entry date with FormatterHelper; a null row gives an empty cell.
				return element != null ? FormatterHelper.formatDate(((SaldoInicialConta) element).getData()): "";
			}
		});
		TableColumn tblclmnData = tvcData.getColumn();
		tblclmnData.setWidth(100);
		tblclmnData.setText("Data");
		
		TableViewerColumn tvcHistorico = new TableViewerColumn(tvSaldoInicial, SWT.NONE);
		tvcHistorico.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Shows the entry's note under the "Histórico" header.
				return element != null ? ((SaldoInicialConta) element).getObservacao() : "";
			}
		});
		TableColumn tblclmnHistrico = tvcHistorico.getColumn();
		tblclmnHistrico.setWidth(350);
		tblclmnHistrico.setText("Histórico");
		// Initial load of the table. The add-button listener repeats this after each dialog so the
		// rows stay current.
		tvSaldoInicial.setInput(viewModel.getConta().getSaldoInicial(conta));
		tvSaldoInicial.refresh();

		// Collapsed section of disabled fields that only display the Conta's log data and company.
		final Section sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		sctnLog.setExpanded(false);

		final Composite compositeLog = formToolkit.createComposite(sctnLog,
				SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));

		final Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// The wrapper supplies the Text control; initDataBinding binds it to log.dataCadastro
		// through the date-to-string converters.
		VelvonorFormattedDateText velvonorFormattedDateTextCadastro = new VelvonorFormattedDateText(compositeLog);
		
		txtDataCadastro = velvonorFormattedDateTextCadastro.getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		final Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);

		final Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");

		// Same wrapper for the change date, bound to log.dataAlteracao.
		VelvonorFormattedDateText velvonorFormattedDateTextAlteracao = new VelvonorFormattedDateText(compositeLog);
		
		txtDataAlteracao = velvonorFormattedDateTextAlteracao.getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		final Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);

		final Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false,
				false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		// Spans three columns so the company field fills the rest of the four-column row after its
		// label.
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		
		// Reactivate action, passed the view model's deactivated flag. On success it reports the
		// change and closes the editor, so the user reopens the account to see its new state.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Conta reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		

		// Once the Conta has an opening balance the add button is disabled, so this screen creates
		// at most one.
		if (viewModel.getConta().getSaldoInicial(conta) != null) {
			btnNovoSaldoInicial.setEnabled(false);
		}
		// Boleto widgets exist only when emission is enabled. In the opposite case the select and
		// clear buttons are hidden, so ativarDesativarCamposBoletos, which uses those widgets, is
		// never triggered from them. The call here disposes the tab just built and builds it again
		// only when a bank is already set.
		if (isEmissaoBoleto()) {
			tabItemBoleto();
			ativarDesativarCamposBoletos();
		}
		// Runs last because it binds fields created above; ativarDesativarCamposBoletos may
		// already have made a context, and this call replaces it.
		initDataBinding();
	}
	
	/**
	 * Returns true when any account from findAllBoletoConfigurado has this bank. A null bank, a
	 * missing Conta or an empty list gives false, and the loop stops at the first match.
	 */
	private boolean isBancoEmissaoBoletoCadastrada(BancosEnum bancosEnum) {
		if (viewModel.getConta() == null || bancosEnum == null) {
			return false;
		}
		ContaService service = new ContaService();
		List<Conta> lista = service.findAllBoletoConfigurado();
		for (Conta cont : lista) {
			// Accounts without a bank are skipped, so equals is never called on null.
			if (cont.getBancosEnum() != null) {
				if (cont.getBancosEnum().equals(bancosEnum)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Builds a new Boleto tab in a four-column grid and reassigns every boleto widget field, so
	 * earlier bindings point at the old widgets until initDataBinding runs again.
	 */
	private void tabItemBoleto() {
		tbtmBoleto = new TabItem(tabFolder, SWT.NONE);
		tbtmBoleto.setImage(ResourceManager.getPluginImage("boleto/barcode16.png"));
		tbtmBoleto.setText("Boleto");
		
		Composite compositeBoleto = new Composite(tabFolder, SWT.NONE);
		tbtmBoleto.setControl(compositeBoleto);
		formToolkit.paintBordersFor(compositeBoleto);
		compositeBoleto.setLayout(new GridLayout(4, false));
		
		final Label lblLayoutArquivoRemessa = new Label(compositeBoleto, SWT.NONE);
		lblLayoutArquivoRemessa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLayoutArquivoRemessa, true, true);
		lblLayoutArquivoRemessa.setText("Layout arquivo remessa");
		
		cvLayoutArquivoRemessa = new ComboViewer(compositeBoleto, SWT.READ_ONLY);
		cvLayoutArquivoRemessa.setContentProvider(ArrayContentProvider.getInstance());
		comboLayoutArquivoRemessa = cvLayoutArquivoRemessa.getCombo();
		comboLayoutArquivoRemessa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(comboLayoutArquivoRemessa);
		// Only the two CNAB types have a display name; any other element is shown as an empty
		// item.
		cvLayoutArquivoRemessa.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if ((TipoArquivoCNABEnum)element == TipoArquivoCNABEnum.CNAB_240) {
					return "CNAB 240";
				}
				if ((TipoArquivoCNABEnum)element == TipoArquivoCNABEnum.CNAB_400) {
					return "CNAB 400";
				}
				return "";
			}
		});
		// Two empty cells close the row after the layout label and combo.
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		
		final Label lblNumeroConvenio = new Label(compositeBoleto, SWT.NONE);
		lblNumeroConvenio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroConvenio, true, true);
		lblNumeroConvenio.setText("Convênio / Cedente (Benef.)");
		
		txtNumeroConvenio = new Text(compositeBoleto, SWT.BORDER);
		GridData gdTxtNumeroConvenio = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumeroConvenio.widthHint = 120;
		txtNumeroConvenio.setLayoutData(gdTxtNumeroConvenio);
		formToolkit.adapt(txtNumeroConvenio, true, true);
		
		final Label lblDvNumeroConvenio = new Label(compositeBoleto, SWT.NONE);
		lblDvNumeroConvenio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDvNumeroConvenio.setText("DV");
		formToolkit.adapt(lblDvNumeroConvenio, true, true);
	
		txtDvNumeroConvenio = new Text(compositeBoleto, SWT.BORDER);
		GridData gdTxtDvNumeroConvenio = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDvNumeroConvenio.widthHint = 35;
		txtDvNumeroConvenio.setLayoutData(gdTxtDvNumeroConvenio);
		txtDvNumeroConvenio.setMessage("Dígito");
		txtDvNumeroConvenio.setToolTipText("Dígito verificador do número de convênio");
		formToolkit.adapt(txtDvNumeroConvenio, true, true);
		
		final Label lblCarteira = new Label(compositeBoleto, SWT.NONE);
		lblCarteira.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCarteira, true, true);
		lblCarteira.setText("Carteira");
		
		txtCarteira = new Text(compositeBoleto, SWT.BORDER);
		txtCarteira.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCarteira, true, true);
		
		final Label lblDv = new Label(compositeBoleto, SWT.NONE);
		lblDv.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDv, true, true);
		lblDv.setText("DV");
		
		txtDvCarteira = new Text(compositeBoleto, SWT.BORDER);
		txtDvCarteira.setMessage("Dígito");
		txtDvCarteira.setToolTipText("Dígito verificador da carteira");
		GridData gdTxtDvCarteira = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDvCarteira.widthHint = 35;
		txtDvCarteira.setLayoutData(gdTxtDvCarteira);
		formToolkit.adapt(txtDvCarteira, true, true);
		
		final Label lblNossoNumero = new Label(compositeBoleto, SWT.NONE);
		lblNossoNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNossoNumero, true, true);
		lblNossoNumero.setText("Sequencial nosso número");
		
		txtNossoNumero = new Text(compositeBoleto, SWT.BORDER);
		txtNossoNumero.setToolTipText("Número sequencial que compõe o nosso número fornecido pelo banco.");
		GridData gdTxtNossoNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1);
		gdTxtNossoNumero.widthHint = 192;
		txtNossoNumero.setLayoutData(gdTxtNossoNumero);
		formToolkit.adapt(txtNossoNumero, true, true);
		
		final Label lblNumeroSequencialLote = new Label(compositeBoleto, SWT.NONE);
		lblNumeroSequencialLote.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNumeroSequencialLote, true, true);
		lblNumeroSequencialLote.setText("Sequencial número lote");
		
		txtNumeroSequencialLote = new Text(compositeBoleto, SWT.BORDER);
		txtNumeroSequencialLote.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtNumeroSequencialLote, true, true);
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		
		final Label lblModalidade = new Label(compositeBoleto, SWT.NONE);
		lblModalidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblModalidade, true, true);
		lblModalidade.setText("Modalidade");
		
		cvModalidade = new ComboViewer(compositeBoleto, SWT.READ_ONLY);
		
		cbModalidade = cvModalidade.getCombo();
		cbModalidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		cvModalidade.setContentProvider(ArrayContentProvider.getInstance());
		cvModalidade.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				return ((ModalidadeCobrancaEnum)element).getDescricao();
			}
		});
		formToolkit.paintBordersFor(cbModalidade);
		
		// Six empty cells: two finish the modality row and four form a blank spacer row before the
		// help text.
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		new Label(compositeBoleto, SWT.NONE);
		
		final Label lblMsgSequencialNossoNumero = new Label(compositeBoleto, SWT.NONE);
		lblMsgSequencialNossoNumero.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 4, 1));
		lblMsgSequencialNossoNumero.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.ITALIC));
		formToolkit.adapt(lblMsgSequencialNossoNumero, true, true);
		// The help text depends on the bank at build time, which is one reason the tab is rebuilt
		// after every bank change.
		lblMsgSequencialNossoNumero.setText(getMensagemSequencialNossoNumero());
	}
	
	/**
	 * Starts with a general sentence on the nosso número sequence and, for five banks, adds two
	 * lines: the length range of the sequence and an example. With a null bank, or for ITAU or any
	 * other bank, only the general sentence is returned. For BANCO_DO_BRASIL the text is the
	 * sentence, a line break, the 1-to-10 range, a line break and the example.
	 */
	private String getMensagemSequencialNossoNumero() {
		StringBuilder sbMensagem = new StringBuilder();
		sbMensagem.append("O número do último boleto gerado é fornecido pelo banco. O sequencial faz parte do nosso número informado.");
		if (viewModel.getConta().getBancosEnum() == null) {
			return sbMensagem.toString();
		}
		switch (viewModel.getConta().getBancosEnum()){
		case BANCO_DO_BRASIL:
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Para o Banco do Brasil, o sequencial é de 1 à 10 números.");
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Ex: Para nosso número 2925660000100129-1 ou  29256600001001291 o sequencial é 0000100129 ou 100129 e o número do convenio é 292566");
			break;
		case CAIXA_ECONOMICA_FEDERAL:
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Para a Caixa Econômica Federal, o sequencial é de 1 à 11 números.");
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Ex: Para nosso número 1400001500129-8 ou 14000015001298 o sequencial é 00001500129 ou 1500129");
			break;
		case SICREDI:
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Para o Sicredi, o sequencial é de 1 à 5 números.");
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Ex: Para nosso número 20/200129-1 ou 202001291 o sequencial é 00129 ou 129");
			break;
		case SICOOB:
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Para o Sicoob, o sequencial é de 1 à 7 números.");
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Ex: Para nosso número 0200129-1 ou 02001291 o sequencial é 0200129 ou 200129");
			break;
		case BRADESCO:
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Para o Bradesco, o sequencial é de 1 à 11 números.");
			sbMensagem.append(System.lineSeparator());
			sbMensagem.append("Ex: Para nosso número 09/00001500129-8 ou 09000015001298 o sequencial é 00001500129 ou 1500129 e o número da carteira é 09");
			break;
		// ITAU falls through to default and adds nothing beyond the general sentence.
		case ITAU:				
		default:
			break;
		}
		return sbMensagem.toString();
	}
	
	/**
	 * Keeps the boleto tab in step with the chosen bank and must run only after tabItemBoleto has
	 * created the widgets. With a bank set it builds a new tab, locks the name field and restricts
	 * the combos to what that bank accepts; with no bank it clears every boleto value in the
	 * model. Both paths then pick the file layout, lay the editor out again and bind again.
	 */
	private void ativarDesativarCamposBoletos() {
		// The old tab is disposed first so a bank change never leaves two Boleto tabs in the
		// folder.
		if (tbtmBoleto != null) { 
			tbtmBoleto.dispose();
		}
		if (viewModel.getConta().getBancosEnum() != null) {
			tabItemBoleto();
			txtDescricao.setEnabled(false);
			// For SICREDI the agreement DV field is locked and its value cleared in the model.
			if (viewModel.getConta().getBancosEnum().equals(BancosEnum.SICREDI)) {
				txtDvNumeroConvenio.setEnabled(false);
				viewModel.getConta().setDigitoNumeroConvenio(null);
			}
			// Lists only the collection modalities that apply to this bank; banks without
			// modalities get a disabled combo and a null value in the model.
			cvModalidade.setInput(ModalidadeCobrancaEnum.getListByBanco(viewModel.getConta().getBancosEnum()));
			if (!ModalidadeCobrancaEnum.isBancoModalidade(viewModel.getConta().getBancosEnum())) {
				cbModalidade.setEnabled(false);
				viewModel.getConta().setModalidadeCobranca(null);
			}
		} else {
			// With no bank, every boleto value in the model is set to null so none is kept from an
			// earlier choice; no tab is rebuilt in this branch.
			viewModel.getConta().setSequenciaNossoNumero(null);
			viewModel.getConta().setNumeroCarteira(null);
			viewModel.getConta().setVariacaoCarteira(null);
			viewModel.getConta().setNumeroConvenio(null);
			viewModel.getConta().setDigitoNumeroConvenio(null);
			viewModel.getConta().setModalidadeCobranca(null);
			txtDescricao.setEnabled(true);
			cvModalidade.setInput(null);
			cbModalidade.setEnabled(false);
		}
		// Selects a file layout only when the bank is set; the call also clears the list when it
		// is not.
		buscarLayoutArquivoRemessa();
		compositePrincipal.layout(true);
		// Binding again points the bindings at the newly created widgets and copies the current
		// model values, including any just cleared, into them.
		initDataBinding();
	}
	
	/**
	 * Fills the layout combo with the CNAB types the bank accepts. When the Conta has no layout
	 * yet, it selects the first item and compares that item's text with each type's getCodigo()
	 * value, storing the type that matches. A Conta that already has a layout keeps it, and
	 * initDataBinding then selects it in the combo.
	 */
	private void buscarLayoutArquivoRemessa() {
		if (viewModel.getConta().getBancosEnum() != null) {
			cvLayoutArquivoRemessa.setInput(viewModel.getConta().getBancosEnum().getTiposAceitosRemessa());
			if (viewModel.getConta().getTipoArquivoRemessa() == null) {
				comboLayoutArquivoRemessa.select(0);
				if (comboLayoutArquivoRemessa.getItem(comboLayoutArquivoRemessa.getSelectionIndex()).equals(TipoArquivoCNABEnum.CNAB_240.getCodigo())) {
					viewModel.getConta().setTipoArquivoRemessa(TipoArquivoCNABEnum.CNAB_240);
				}
				if (comboLayoutArquivoRemessa.getItem(comboLayoutArquivoRemessa.getSelectionIndex()).equals(TipoArquivoCNABEnum.CNAB_400.getCodigo())) {
					viewModel.getConta().setTipoArquivoRemessa(TipoArquivoCNABEnum.CNAB_400);
				}
			}
		} else {
			cvLayoutArquivoRemessa.setInput(null);
		}
	}

	@Override
	public void setFocus() {
		// Runs later on the UI thread; the editor may be disposed by then, so the field is checked
		// before it takes focus.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (!txtCodigoInterno.isDisposed()) {
					txtCodigoInterno.setFocus();
				}
			}
		});
	}
	
	/**
	 * Expects a ContaEditorInput. It loads that input's Conta into the view model, keeps the same
	 * object in conta and passes the preferences to prefService. Deactivation is offered only for
	 * an account that has an id and is not already deactivated.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ContaEditorInput contaEditorInput = (ContaEditorInput)input;
		viewModel.setConta(contaEditorInput.getConta());
		this.conta = viewModel.getConta();
		prefService.setPreferencia(pref);
		setShowDesativar((this.viewModel.getConta().getId() != null && !this.viewModel.isDesativado()));
		setSite(site);
		setInput(contaEditorInput);
	}
	
	/**
	 * True unless the company's boleto parameters say boletos are not issued. On
	 * PreferenciasInvalidasException it notifies the user, logs the error and returns false.
	 * addComponents and every initDataBinding call read the parameters again.
	 */
	public boolean isEmissaoBoleto() {
		try {
			return !PreferenciaHelper.getParametroBoletoEmpresaLogada().isNaoEmitirBoletos();
		} catch (PreferenciasInvalidasException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Erro ao buscar parâmetros de boleto");
			Logger.getLogger(getClass()).error(e);
		}
		return false;
	}
	
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}

	/**
	 * Requires a bank name before saving; an empty or null description only shows a warning. After
	 * a successful save through the view model it notifies the user and closes the editor; a
	 * failed save leaves the editor open with its data.
	 */
	@Override
	protected void salvarRegistro() {
		// A new account with no lot number is saved with 0, so the lot sequence always starts from
		// a number.
		if (conta.getLoteAtual() == null) {
			conta.setLoteAtual(0L);
		}
		
		if (!(conta.getDescricao() == null || conta.getDescricao().isEmpty())) {
			if (viewModel.salvarRegistro().isOK()) {
				NotifierHelper.notifySuccess("Salvo com sucesso", "A conta foi salva com sucesso");
				closeThisEditor();
	        }
		} else {
			NotifierHelper.notifyWarn("Atenção", "Informe o nome do banco!");
		}
		
	}
	
	/**
	 * Delegates to the view model; the editor closes and a message appears only when the operation
	 * succeeds.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			MessageHelper.openInformation("Conta desativada com sucesso!");
			closeThisEditor();
		}
	}
	
	/**
	 * Makes a new context and binds every widget to the Conta's properties. Some are observed
	 * directly on viewModel.getConta() and others through the view model's "conta." path. Boleto
	 * fields are bound only while emission is enabled and the tab has been built.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// A new account has no id, so its code field is left unbound and keeps the findUltimoId
		// text set in addComponents.
		if (this.conta.getId() != null) {
			IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoInterno);
			IObservableValue<Object> numeroServicegetContaObserveValue = PojoProperties.value("id").observe(viewModel.getConta());
			bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetContaObserveValue, null, null);
		}
		
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> descricaoServicegetContaObserveValue = PojoProperties.value("descricao").observe(viewModel.getConta());
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, descricaoServicegetContaObserveValue, null, null);

		// SWT.NONE means no widget event writes back to the model; this and the other disabled
		// fields only display model values.
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		IObservableValue<Object> empresaServicegetContaObserveValue = PojoProperties.value("empresa").observe(viewModel.getConta());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaServicegetContaObserveValue, null, null);

		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// Nested path: the value is read from the Conta's log object, and the DataBindHelper
		// converters turn the Date into text and back.
		IObservableValue<Object>logdataCadastroServicegetContaObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getConta());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroServicegetContaObserveValue,DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());

		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget= WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoServicegetContaObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getConta());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoServicegetContaObserveValue,DataBindHelper.stringToDateConverter(),DataBindHelper.dateToStringConverter());

		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// Displays the name of the user who created the record, found through two nested
		// properties.
		IObservableValue<Object> logusuarioCadastroServicegetContaObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getConta());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroServicegetContaObserveValue, null, null);

		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoServicegetContaObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getConta());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoServicegetContaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtNumeroAgenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroAgencia);
		// Observed on the view model through "conta.codigoAgencia", so the value is reached
		// through the view model's conta property.
		IObservableValue<Object> contacodigoAgenciaViewModelObserveValue = PojoProperties.value("conta.codigoAgencia").observe(viewModel);
		bindingContext.bindValue(observeTextTxtNumeroAgenciaObserveWidget, contacodigoAgenciaViewModelObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtNumeroContaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoConta);
		IObservableValue<Object> contacodigoContaViewModelObserveValue = PojoProperties.value("conta.codigoConta").observe(viewModel);
		bindingContext.bindValue(observeTextTxtNumeroContaObserveWidget, contacodigoContaViewModelObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDvContaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDvConta);
		IObservableValue<Object> contadigitoContaViewModelObserveValue = PojoProperties.value("conta.digitoConta").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDvContaObserveWidget, contadigitoContaViewModelObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDvAgenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDvAgencia);
		IObservableValue<Object> contadigitoAgenciaViewModelObserveValue = PojoProperties.value("conta.digitoAgencia").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDvAgenciaObserveWidget, contadigitoAgenciaViewModelObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue<Object> contacpfCnpjViewModelObserveValue = PojoProperties.value("conta.cpfCnpj").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, contacpfCnpjViewModelObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtRazaoSocialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		IObservableValue<Object> contarazaoSocialViewModelObserveValue = PojoProperties.value("conta.razaoSocial").observe(viewModel);
		bindingContext.bindValue(observeTextTxtRazaoSocialObserveWidget, contarazaoSocialViewModelObserveValue, null, null);
		
		// The checkbox state is bound to the Boolean "pix" property.
		IObservableValue<Boolean> observeBooleanIsPixObserveWidget = WidgetProperties.selection().observe(btnIsPix);
		IObservableValue<Object> isPixViewModelObserveValue = PojoProperties.value("conta.pix").observe(viewModel);
		bindingContext.bindValue(observeBooleanIsPixObserveWidget, isPixViewModelObserveValue, null, null);
		
		// Preferences are read again on every binding pass, so boleto bindings follow the current
		// setting.
		if (isEmissaoBoleto()) {
			// txtNossoNumero is null until tabItemBoleto has run, and all boleto widgets are
			// created together, so checking this one field is enough.
			if (txtNossoNumero != null) {
				IObservableValue<String> observeTextTxtNossoNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNossoNumero);
				IObservableValue<Object> sequenciaNossoNumeroViewModelgetContaObserveValue = PojoProperties.value("sequenciaNossoNumero").observe(viewModel.getConta());
				bindingContext.bindValue(observeTextTxtNossoNumeroObserveWidget, sequenciaNossoNumeroViewModelgetContaObserveValue, null, null);
				
				IObservableValue<String> observeTextTxtCarteiraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCarteira);
				IObservableValue<Object>  numeroCarteiraViewModelgetContaObserveValue = PojoProperties.value("numeroCarteira").observe(viewModel.getConta());
				bindingContext.bindValue(observeTextTxtCarteiraObserveWidget, numeroCarteiraViewModelgetContaObserveValue, null, null);
				
				IObservableValue<String> observeTextTxtNumeroConvenioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroConvenio);
				IObservableValue<Object> numeroConvenioViewModelgetContaObserveValue = PojoProperties.value("numeroConvenio").observe(viewModel.getConta());
				bindingContext.bindValue(observeTextTxtNumeroConvenioObserveWidget, numeroConvenioViewModelgetContaObserveValue, null, null);
				
				IObservableValue<String> observeTextTxtDvNumeroConvenioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDvNumeroConvenio);
				IObservableValue<Object> digitoNumeroConvenioViewModelgetContaObserveValue = PojoProperties.value("digitoNumeroConvenio").observe(viewModel.getConta());
				bindingContext.bindValue(observeTextTxtDvNumeroConvenioObserveWidget, digitoNumeroConvenioViewModelgetContaObserveValue, null, null);
				
				IObservableValue<String> observeTextTxtDvCarteiraObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDvCarteira);
				IObservableValue<Object> variacaoCarteiraViewModelgetContaObserveValue = PojoProperties.value("variacaoCarteira").observe(viewModel.getConta());
				bindingContext.bindValue(observeTextTxtDvCarteiraObserveWidget, variacaoCarteiraViewModelgetContaObserveValue, null, null);
				
				// Binds the selected TipoArquivoCNABEnum object itself to tipoArquivoRemessa, so
				// the combo shows the Conta's saved layout.
				IObservableValue<Object> observeSelectionComboLayoutArquivoRemessaObserveWidget = ViewerProperties.singleSelection().observe(cvLayoutArquivoRemessa);
				IObservableValue<Object> tipoArquivoRemessaViewModelgetContaObserveValue = PojoProperties.value("tipoArquivoRemessa").observe(viewModel.getConta());
				bindingContext.bindValue(observeSelectionComboLayoutArquivoRemessaObserveWidget, tipoArquivoRemessaViewModelgetContaObserveValue, null, null);
	
				IObservableValue<String> observeTextNumeroSequencialLoteObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumeroSequencialLote);
				// The text is bound to loteAtual, which salvarRegistro sets to 0 when it is
				// missing.
				IObservableValue<Object> sequenciaNumeroLoteViewModelgetContaObserveValue = PojoProperties.value("loteAtual").observe(viewModel.getConta());
				bindingContext.bindValue(observeTextNumeroSequencialLoteObserveWidget, sequenciaNumeroLoteViewModelgetContaObserveValue, null, null);
				
				// Binds the selected ModalidadeCobrancaEnum to modalidadeCobranca; a null model
				// value leaves the combo without a selection.
				IObservableValue<Object> observeSelectionComboModalidadeCobrancaObserveWidget = ViewerProperties.singleSelection().observe(cvModalidade);
				IObservableValue<Object> modalidadeCobrancaViewModelgetContaObserveValue = PojoProperties.value("modalidadeCobranca").observe(viewModel.getConta());
				bindingContext.bindValue(observeSelectionComboModalidadeCobrancaObserveWidget, modalidadeCobrancaViewModelgetContaObserveValue, null, null);
			}
		}
		return bindingContext;
	}
}
