/*
 * Builds and runs the edit form for one Entregador record in an Eclipse workbench editor. init
 * takes the entity from the editor input and hands it to the view model. addComponents then lays
 * out SWT Forms sections for main data, address and contact, plus a read-only log tab, and
 * finishes by binding each widget to a property of that entity with JFace data binding. Save,
 * deactivate and reactivate are delegated to the view model, and the editor closes only when the
 * returned status is OK. Leaving the CEP field starts a background address lookup, and a UI job
 * then rebuilds the bindings so the looked-up values appear on screen.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.EntregadorViewModel;
import br.com.velvonor.ecf.dominio.modelo.entregador.Entregador;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.EntregadorEditorInput;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Editor for one delivery person. Every widget reads and writes the single Entregador held by
 * viewModel, so that object is the shared state between the form, the CEP lookup job and the dirty
 * check.
 */
public class EntregadorEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.telas.editors.entregadorEditor";

	/**
	 * Creates form-styled sections and composites, and gives the plain SWT widgets passed to adapt
	 * the same look. It is created on the default display when the editor object is constructed.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	/**
	 * Holds the entity being edited and performs persistence. init replaces the entity with the
	 * one from the editor input, so the widgets must be built after init runs.
	 */
	private EntregadorViewModel viewModel = new EntregadorViewModel();
	private Text txtNome;
	private Text txtCpf;
	private Text txtRg;
	private Text txtTelefone;
	private Text txtCelular;
	private Text txtEmail;
	private Text cep;
	private Text txtNumero;
	private Text txtComplemento;
	private Text txtMunicipio;
	private Text txtBairro;
	private Text referencias;
	private Text txtEndereco;
	/**
	 * Bound to the entity's todasEmpresas property. For a new record, addComponents first sets its
	 * default from the company's registration parameters.
	 */
	private Button checkButtonTodasEmpresa;
	private Text txtCnh;
	private Text txtCategoriaCnh;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Button btnEntregadorProprio;
	private Button btnTerceirizado;

	public EntregadorEditor() {
		viewModel = new EntregadorViewModel();
	}

	/**
	 * Persists through the view model. On a non-OK status there is no notification and the editor
	 * stays open with its edits intact.
	 */
	@Override
	protected void salvarRegistro() {
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O entregador foi salvo com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Same pattern as saving: the success notice and closing happen only on an OK status from the
	 * view model.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O entregador foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Widgets are created top to bottom. The relative order of the layout calls matters, because
	 * GridLayout fills cells in creation order and the empty Labels below only occupy cells.
	 * Bindings are created last, once every widget field is non-null.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(2, false));

		setTitulo("Entregador");
		setImagem(ResourceManager.getPluginImage("funcionario/funcionario24.png"));

		// Main-data section spans both columns of the top grid. The width hint keeps its preferred
		// width near that of the contact section below it.
		Section sctnIdentificao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_cctnIdentificao = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_cctnIdentificao.widthHint = 759;
		sctnIdentificao.setLayoutData(gd_cctnIdentificao);
		formToolkit.paintBordersFor(sctnIdentificao);
		sctnIdentificao.setText("Dados Principais");

		Composite compositeIdentificacao = formToolkit.createComposite(sctnIdentificao, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificao.setClient(compositeIdentificacao);
		// A 10-column grid. Nome takes 7 columns, and the check box takes the remaining 2 after
		// the label.
		compositeIdentificacao.setLayout(new GridLayout(10, false));
		compositeIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblNome = new Label(compositeIdentificacao, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");

		txtNome = new Text(compositeIdentificacao, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1));
		formToolkit.adapt(txtNome, true, true);
		txtNome.setToolTipText("Informe o nome completo do entregador");

		checkButtonTodasEmpresa = new Button(compositeIdentificacao, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		checkButtonTodasEmpresa.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");

		Label lblCpf = new Label(compositeIdentificacao, SWT.NONE);
		lblCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpf, true, true);
		lblCpf.setText("CPF");

		txtCpf = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtCpf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		// Validates on focus loss only, and an empty field skips every check. The digits from
		// FormatterHelper.getNumbers must be exactly 11 characters long. A 10-digit entry shows
		// the "not a CPF" error, an 11-digit entry that fails CpfValidator shows "invalid CPF",
		// and only a valid one goes on to the duplicate check in verificarCpf.
		txtCpf.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				if (!txtCpf.getText().isEmpty()) {
					String cpfText = FormatterHelper.getNumbers(txtCpf.getText());
					if (cpfText.length() == 11) {
						if (!CpfValidator.isCPF(cpfText)) {
							NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
						} else {
							// The boolean result is not used here. The user learns of a duplicate
							// only through the warning dialog that verificarCpf opens.
							verificarCpf();
						}
					} else {
						NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF");
					}
				}
			}
		});
		formToolkit.adapt(txtCpf, true, true);

		Label lblRg = new Label(compositeIdentificacao, SWT.NONE);
		lblRg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRg, true, true);
		lblRg.setText("RG");

		txtRg = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtRg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtRg, true, true);

		Label lblCnh = new Label(compositeIdentificacao, SWT.NONE);
		lblCnh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnh, true, true);
		lblCnh.setText("CNH");

		txtCnh = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtCnh.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCnh, true, true);

		Label lblCategoriaCnh = new Label(compositeIdentificacao, SWT.NONE);
		lblCategoriaCnh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCategoriaCnh, true, true);
		lblCategoriaCnh.setText("Categoria");

		txtCategoriaCnh = new Text(compositeIdentificacao, SWT.BORDER);
		txtCategoriaCnh.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCategoriaCnh, true, true);

		// Próprio starts selected. SWT groups radio buttons that share a parent, so choosing
		// Terceirizado clears it. Each button is bound to its own property (proprio,
		// terceirizado), so both entity flags follow the selection.
		btnEntregadorProprio = new Button(compositeIdentificacao, SWT.RADIO);
		btnEntregadorProprio.setSelection(true);
		formToolkit.adapt(btnEntregadorProprio, true, true);
		btnEntregadorProprio.setText("Próprio");

		btnTerceirizado = new Button(compositeIdentificacao, SWT.RADIO);
		formToolkit.adapt(btnTerceirizado, true, true);
		btnTerceirizado.setText("Terceirizado");
		// Empty labels fill the two remaining cells of the 2-column top grid, so the next section
		// starts on a new row.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Section sctnEndereco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");

		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		compositeEndereco.setLayout(new GridLayout(8, false));

		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);

		cep = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gd_cep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cep.widthHint = 124;
		cep.setLayoutData(gd_cep);
		formToolkit.adapt(cep, true, true);
		// The CEP binding observes the widget with SWT.NONE, so typing is not pushed into the
		// entity. This listener stores the value explicitly and starts the lookup. Comparing
		// against the stored CEP means that leaving the field again without changing it does not
		// repeat the web query.
		cep.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(final FocusEvent e) {
				String stringCep = cep.getText();

				if (stringCep != null && !stringCep.isEmpty()
						&& !stringCep.equals(viewModel.getEntregador().getCep())) {
					viewModel.getEntregador().setCep(stringCep);
					buscarCep(stringCep);
				}
			}
		});
		cep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Caps input at 8 characters, the length of a CEP without its hyphen, as the tooltip asks.
		cep.setTextLimit(8);

		// Six empty cells complete the 8-column row after the CEP label and field.
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);

		Label lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		formToolkit.adapt(lblEndereo, true, true);

		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEndereco, true, true);

		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Numero");
		formToolkit.adapt(lblNumero, true, true);

		// Receives focus after a successful CEP lookup, since street, district and city come from
		// the lookup and the number does not.
		txtNumero = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gd_txtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtNumero.widthHint = 38;
		txtNumero.setLayoutData(gd_txtNumero);
		formToolkit.adapt(txtNumero, true, true);

		Label lblComplemento = new Label(compositeEndereco, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");

		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_txtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtComplemento.widthHint = 151;
		txtComplemento.setLayoutData(gd_txtComplemento);
		formToolkit.adapt(txtComplemento, true, true);

		Label lblBairro = new Label(compositeEndereco, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeEndereco, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtBairro, true, true);

		Label lblReferencia = new Label(compositeEndereco, SWT.NONE);
		lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referências");

		referencias = new Text(compositeEndereco, SWT.BORDER);
		GridData gd_referencias = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_referencias.heightHint = 17;
		referencias.setLayoutData(gd_referencias);
		formToolkit.adapt(referencias, true, true);

		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Municipio");

		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtMunicipio, true, true);

		// Attaches municipality suggestions to the text field and passes the entity object held at
		// this moment. The Municipio binding also uses SWT.NONE, so typed text is not written to
		// municipio.municipioSiglaEstado through data binding.
		new MunicipioAutoComplete(txtMunicipio, viewModel.getEntregador());
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		// Fills the second cell of the top grid's row, beside the single-column contact section.
		new Label(compositeTop, SWT.NONE);

		Section sctnContato = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gd_sctnContato = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_sctnContato.widthHint = 760;
		sctnContato.setLayoutData(gd_sctnContato);
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contato");

		Composite compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
		compositeContato.setLayout(new GridLayout(6, false));
		compositeContato.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));

		Label lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");

		txtTelefone = new Text(compositeContato, SWT.BORDER);
		GridData gd_txtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtTelefone.widthHint = 130;
		txtTelefone.setLayoutData(gd_txtTelefone);
		formToolkit.adapt(txtTelefone, true, true);
		txtTelefone.setToolTipText("Informe o número sem formatação, ou seja, somente o número.");

		Label lblCelular = new Label(compositeContato, SWT.NONE);
		lblCelular.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCelular, true, true);
		lblCelular.setText("Celular");

		txtCelular = new Text(compositeContato, SWT.BORDER);
		GridData gd_txtCelular = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCelular.widthHint = 130;
		txtCelular.setLayoutData(gd_txtCelular);
		formToolkit.adapt(txtCelular, true, true);
		txtCelular.setToolTipText("Informe o número sem formatação, ou seja, somente o número.");

		Label lblEmail = new Label(compositeContato, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");

		txtEmail = new Text(compositeContato, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);

		// Log tab with audit fields. All of them are disabled, so the user only sees the values
		// the bindings copy from the entity's log and empresa.
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		GridData gd_tabFolder = new GridData(SWT.FILL, SWT.FILL, true, false, 13, 1);
		gd_tabFolder.heightHint = 162;
		gd_tabFolder.widthHint = 1130;
		tabFolder.setLayoutData(gd_tabFolder);

		TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));

		Composite compositeLog = new Composite(tabFolder, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		tbtmLog.setControl(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));
		compositeLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// The date fields come from VelvonorFormattedDateText. Only its underlying Text control is
		// kept, and that is what gets bound with the date converters.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gd_txtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gd_txtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioCadastro, true, true);
		lblUsuarioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);

		Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlteracao, true, true);
		lblDataAlteracao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsuarioAlteracao, true, true);
		lblUsuarioAlteracao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);

		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);
		new Label(compositeLog, SWT.NONE);
		new Label(compositeLog, SWT.NONE);
		new Label(compositeLog, SWT.NONE);
		new Label(compositeLog, SWT.NONE);

		// A record without an id is new, so it takes the company's default for "visible in all
		// companies". This happens before atualizaBind so that the check box shows the default
		// when it is first synchronised. If no parameters exist for the logged-in company, the
		// entity's own value is left unchanged.
		if (viewModel.getEntregador().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService()
					.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null)
				viewModel.getEntregador().setTodasEmpresas(parametroCadastro.getTodasEmpresasFuncionario());
		}

		// Registers the reactivate action and passes viewModel.isDesativado() as the second
		// argument. As with save, the editor closes only when the view model returns an OK status.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Entregador reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// Must stay after all widget creation, because initDataBindings dereferences every widget
		// field.
		atualizaBind();
	}

	/**
	 * Each call builds a new DataBindingContext, and its initial model-to-target update copies the
	 * current entity values into the widgets. The CEP job relies on this to show an address it
	 * wrote directly into the entity.
	 */
	private void atualizaBind() {
		initDataBindings();
	}

	@Override
	protected void setAsyncFocus() {
		if (txtNome != null && !txtNome.isDisposed()) {
			txtNome.setFocus();
		}

		super.setAsyncFocus();
	}

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		// The input must be an EntregadorEditorInput; any other input type fails here with a
		// ClassCastException. The entity is installed before the widgets exist, so the bindings
		// and the autocomplete observe it.
		EntregadorEditorInput entregadorEditorInput = (EntregadorEditorInput) input;
		viewModel.setEntregador(entregadorEditorInput.getEntregador());

		// Deactivation is offered only for a record that is already persisted (has an id) and is
		// not already deactivated.
		this.setShowDesativar(viewModel.getEntregador().getId() != null && !viewModel.isDesativado());

		// Storing site and input is required of every IEditorPart.init implementation; without it
		// the workbench cannot use the editor.
		setSite(site);
		setInput(input);
	}

	/**
	 * Duplicate-CPF check, which runs only for new records with a CPF set. Because the CPF binding
	 * uses SWT.Modify, the entity already holds the typed text when focus is lost. Returns false
	 * and shows the existing record's formatted CPF, name and company name when the view model
	 * finds another Entregador with that CPF; otherwise returns true.
	 */
	private boolean verificarCpf() {
		if (viewModel.getEntregador().getId() != null)
			return true;

		if (viewModel.getEntregador().getCpf() == null)
			return true;

		Entregador entregador = viewModel.getEntregador(viewModel.getEntregador().getCpf());
		if (entregador != null) {
			MessageHelper.openWarning("O CPF [" + FormatterHelper.formatarCpfCnpj(viewModel.getEntregador().getCpf())
					+ "] já está cadastrado no sistema com Nome [" + entregador.getNome() + "] na Empresa["
					+ entregador.getEmpresa().getRazaoSocial() + "]");
			return false;
		}
		return true;
	}

	/**
	 * Runs the web lookup off the UI thread. The result is written straight into the entity by
	 * setLogradouroEntregador, and widgets are only touched afterwards from UI jobs. Any
	 * exception, including one from CEPWebService.getCep, becomes an error status, which sends the
	 * completion listener down the clearing branch.
	 */
	protected void buscarCep(final String stringCep) {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					// Progress is declared as 100 units. The two steps report 30 each, and done()
					// then completes the bar.
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);
					monitor.worked(30);
					buscaCep.setLogradouroEntregador(viewModel.getEntregador());
					monitor.worked(30);
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					return MessageHelper.createErrorStatus(e.getMessage());
				}
			}
		};

		// Marks the job as user-initiated, so the workbench shows its progress to the user, and
		// queues it to run.
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		// done() is called on a non-UI thread, so both outcomes wrap their widget work in a UIJob
		// instead of touching SWT directly.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(final IProgressMonitor monitor) {
						try {
							// PojoProperties observables are not notified when the entity changes,
							// so the address fields stay stale until the bindings are rebuilt from
							// the entity. Focus then moves to Numero, the first field the lookup
							// does not fill.
							atualizaBind();
							txtNumero.forceFocus();
							return Status.OK_STATUS;
						} catch (Exception e) {
							return MessageHelper.createErrorStatus(e.getMessage());
						}
					}
				};

				// On failure the district and municipality texts are cleared. Focus returns to the
				// CEP field with its text selected, so the user can retype it. The entity's CEP
				// keeps the value stored by the focus listener, so leaving the field again with
				// that same value does not trigger a new lookup.
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					new UIJob("") {

						@Override
						public IStatus runInUIThread(final IProgressMonitor monitor) {
							txtMunicipio.setText("");
							txtBairro.setText("");
							cep.forceFocus();
							cep.selectAll();
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			};
		});
	}

	@Override
	public boolean isDirty() {
		Entregador entregador = viewModel.getEntregador();

		if (entregador.getId() != null)
			return viewModel.isDirty();

		if (entregador.getNome() == null && entregador.getCpf() == null && entregador.getRg() == null
				&& entregador.getEndereco() == null)
			return false;

		return true;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue nomeEntregadorServicegetEntregadorObserveValue = PojoProperties.value("nome")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeEntregadorServicegetEntregadorObserveValue, null,
				null);
		IObservableValue observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue cpfEntregadorServicegetEntregadorObserveValue = PojoProperties.value("cpf")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtCpfObserveWidget, cpfEntregadorServicegetEntregadorObserveValue, null,
				null);
		IObservableValue observeTextTxtRgObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue rgEntregadorServicegetEntregadorObserveValue = PojoProperties.value("rg")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtRgObserveWidget, rgEntregadorServicegetEntregadorObserveValue, null,
				null);
		IObservableValue observeTextTxtCnhObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnh);
		IObservableValue cnhEntregadorServicegetEntregadorObserveValue = PojoProperties.value("cnh")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtCnhObserveWidget, cnhEntregadorServicegetEntregadorObserveValue, null,
				null);
		IObservableValue observeTextTxtCategoriaCnhObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCategoriaCnh);
		IObservableValue categoriaCnhEntregadorServicegetEntregadorObserveValue = PojoProperties.value("categoriaCnh")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtCategoriaCnhObserveWidget,
				categoriaCnhEntregadorServicegetEntregadorObserveValue, null, null);
		// The radio selections map to two separate booleans. Because the buttons are grouped,
		// selecting one sends true to its property and false to the other's.
		IObservableValue observeSelectionBtnProprioObserveWidget = WidgetProperties.selection()
				.observe(btnEntregadorProprio);
		IObservableValue proprioViewModelgetEntregadorObserveValue = PojoProperties.value("proprio")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeSelectionBtnProprioObserveWidget, proprioViewModelgetEntregadorObserveValue,
				null, null);
		IObservableValue observeSelectionBtnTerceirizadoObserveWidget = WidgetProperties.selection()
				.observe(btnTerceirizado);
		IObservableValue terceirizadoViewModelgetEntregadorObserveValue = PojoProperties.value("terceirizado")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeSelectionBtnTerceirizadoObserveWidget,
				terceirizadoViewModelgetEntregadorObserveValue, null, null);
		IObservableValue observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue telefoneEntregadorServicegetEntregadorObserveValue = PojoProperties.value("telefone")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget,
				telefoneEntregadorServicegetEntregadorObserveValue, null, null);
		IObservableValue observeTextTxtCelularObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue celularEntregadorServicegetEntregadorObserveValue = PojoProperties.value("celular")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtCelularObserveWidget, celularEntregadorServicegetEntregadorObserveValue,
				null, null);
		IObservableValue observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue emailEntregadorServicegetEntregadorObserveValue = PojoProperties.value("email")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailEntregadorServicegetEntregadorObserveValue,
				null, null);
		// SWT.NONE means no widget events are observed. The CEP reaches the entity only through
		// the focus listener in addComponents.
		IObservableValue observeTextCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(cep);
		IObservableValue cepEntregadorServicegetEntregadorObserveValue = PojoProperties.value("cep")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextCepObserveWidget, cepEntregadorServicegetEntregadorObserveValue, null,
				null);
		IObservableValue observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue numeroEntregadorServicegetEntregadorObserveValue = PojoProperties.value("numero")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroEntregadorServicegetEntregadorObserveValue,
				null, null);
		// Binds through the nested path municipio.municipioSiglaEstado. Only the displayed text
		// comes from this binding; the municipality itself is chosen through the autocomplete.
		IObservableValue observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		IObservableValue municipiomunicipioSiglaEstadoEntregadorServicegetEntregadorObserveValue = PojoProperties
				.value("municipio.municipioSiglaEstado").observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget,
				municipiomunicipioSiglaEstadoEntregadorServicegetEntregadorObserveValue, null, null);
		IObservableValue observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue bairroEntregadorServicegetEntregadorObserveValue = PojoProperties.value("bairro")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroEntregadorServicegetEntregadorObserveValue,
				null, null);
		IObservableValue observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue enderecoEntregadorServicegetEntregadorObserveValue = PojoProperties.value("endereco")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget,
				enderecoEntregadorServicegetEntregadorObserveValue, null, null);
		IObservableValue observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtComplemento);
		IObservableValue complementoEntregadorServicegetEntregadorObserveValue = PojoProperties.value("complemento")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget,
				complementoEntregadorServicegetEntregadorObserveValue, null, null);
		IObservableValue observeTextReferenciasObserveWidget = WidgetProperties.text(SWT.Modify).observe(referencias);
		IObservableValue referenciaEntregadorServicegetEntregadorObserveValue = PojoProperties.value("referencia")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextReferenciasObserveWidget,
				referenciaEntregadorServicegetEntregadorObserveValue, null, null);
		// The check box's selection maps to the entity's boolean todasEmpresas. For new records,
		// this is the property whose default addComponents sets.
		IObservableValue btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection()
				.observe(checkButtonTodasEmpresa);
		IObservableValue fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
				.value("todasEmpresas").observe(viewModel.getEntregador());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget,
				fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		// Dates cross the binding as strings. DataBindHelper's converters turn widget text into a
		// Date for the entity and the log's Date back into text for display.
		IObservableValue observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue logdataCadastroEntregadorServicegetEntregadorObserveValue = PojoProperties
				.value("log.dataCadastro").observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTextObserveWidget, logdataCadastroEntregadorServicegetEntregadorObserveValue,
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataAlteracao);
		IObservableValue logdataAlteracaoEntregadorServicegetEntregadorObserveValue = PojoProperties
				.value("log.dataAlteracao").observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
				logdataAlteracaoEntregadorServicegetEntregadorObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		// Binds the whole empresa object to a disabled text field, so the field only displays
		// whatever text the default conversion produces.
		IObservableValue observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue empresaEntregadorServicegetEntregadorObserveValue = PojoProperties.value("empresa")
				.observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaEntregadorServicegetEntregadorObserveValue,
				null, null);
		IObservableValue observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUsuarioCadastro);
		// Nested paths read the user name through log and usuarioCadastro. The field is disabled,
		// so in practice values only flow from the entity to the widget.
		IObservableValue logusuarioCadastroEntregadorServicegetEntregadorObserveValue = PojoProperties
				.value("log.usuarioCadastro.nome").observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
				logusuarioCadastroEntregadorServicegetEntregadorObserveValue, null, null);
		IObservableValue observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUsuarioAlteracao);
		IObservableValue logusuarioAlteracaoEntregadorServicegetEntregadorObserveValue = PojoProperties
				.value("log.usuarioAlteracao.nome").observe(viewModel.getEntregador());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
				logusuarioAlteracaoEntregadorServicegetEntregadorObserveValue, null, null);
		return bindingContext;
	}
}
