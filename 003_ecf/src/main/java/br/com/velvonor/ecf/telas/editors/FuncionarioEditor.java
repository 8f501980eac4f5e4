/*
 * Builds and runs the form for creating, editing, deactivating and reactivating one employee
 * record held by FuncionarioViewModel. init must run first: it takes the Funcionario from the
 * editor input and decides whether deactivation is offered. addComponents then lays out the
 * sections and tabs, and calls initDataBindings last, which ties each widget to a property of that
 * same Funcionario. The clientes field is shared by the add and remove handlers of the Clientes
 * tab and by salvarRegistro. A CEP lookup runs in a background Job, and a UI job then rebinds so
 * the widgets show the fetched address.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.ClienteFornecedorService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.FuncionarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.FuncionarioEditorInput;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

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
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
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
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Fills the save, deactivate, layout and focus hooks it inherits from VelvonorEditor. All form
 * state lives in viewModel, in the clientes list and in the widget fields below.
 */
public class FuncionarioEditor extends VelvonorEditor {

	/**
	 * Constant identifying this editor type, kept public so other code can use it instead of
	 * repeating the literal.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.funcionarioEditor";
	
	/**
	 * One toolkit, created on the default display, gives every section, composite and control the
	 * forms look through createSection, createComposite and adapt.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	
	/**
	 * Holds the Funcionario being edited. init replaces that Funcionario, and each binding
	 * observes whatever getFuncionario() returns at the moment initDataBindings runs.
	 */
	private FuncionarioViewModel viewModel = new FuncionarioViewModel();
	
	/**
	 * Input of cvRecebeVale: true comes first, then false. The combo's selection object is one of
	 * these Booleans, and the binding copies it straight into recebeVale.
	 */
	private List<Boolean> recebeValeList = Arrays.asList(new Boolean[] { true, false });
	
	/**
	 * Codes shown by cvSexo. Index 0 ("N") is selected before binding, so a record whose sexo is
	 * null shows that entry until the binding pushes the model value.
	 */
	private List<String> sexoList = Arrays.asList(new String[] { "N", "M", "F" });
	
	/**
	 * Clients linked to this employee. It starts as whatever getFuncionario().getClients() returns
	 * and may be null. The add handler creates it on demand, and salvarRegistro writes it back
	 * before saving.
	 */
	private List<ClienteFornecedor> clientes;
	
	/**
	 * The three date Texts are the controls of DateChooserComboAdapter widgets, not plain Text
	 * widgets created here.
	 */
	private Text txtAdmissao;
	private Text txtSaida;
	private Text txtId;
	private Text txtNome;
	private Text txtDataNascimento;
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
	private Text txtObservacao;
	private Text txtInss;
	private ComboViewer cvSexo;
	private ComboViewer cvRecebeVale;
	private MoneyTextField mtxtLimite;
	private Button checkButtonTodasEmpresa;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	/**
	 * Table of linked clients. Its input is reset to clientes after every add or remove.
	 */
	private TableViewer tvClientes;
	private Text txtCargo;
	private Text txtFuncao;
	/**
	 * Salary field, bound to the "salario" property.
	 */
	private MoneyTextField moneyTextField;
	private MoneyTextField txtComissao;
	
	/**
	 * Each editor gets its own view model. Its Funcionario is empty until init puts in the one
	 * from the editor input.
	 */
	public FuncionarioEditor() {
		viewModel = new FuncionarioViewModel();
	}
	
	/**
	 * Copies clientes into the Funcionario before saving, so links made or removed in the Clientes
	 * tab go with the record. Only an OK status notifies and closes the editor. On any other
	 * status the editor stays open with its data.
	 */
	@Override
	protected void salvarRegistro() {
		viewModel.getFuncionario().setClientes(clientes);
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O funcionario foi salvo com sucesso.");
			closeThisEditor();
		}
	}
	
	/**
	 * Deactivates through the view model. The success message and closing happen only when the
	 * returned status is OK.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O funcionário foi desativado com sucesso.");
			closeThisEditor();
		}
	}
	
	/**
	 * Builds, top to bottom, the main-data, address and contact sections and a tab folder with
	 * Clientes, Cargos, Observações and Log tabs, inside a two-column grid. Two steps run last on
	 * purpose. First, the todasEmpresas default is set for new records. Then atualizaBind runs,
	 * after every widget exists, so the binding's first model-to-widget update shows that default.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(2, false));
		
		setTitulo("Funcionário");
		
		setImagem(ResourceManager.getPluginImage("funcionario/funcionario24.png"));
		
		// Spans both columns of the top grid. widthHint only suggests a width, and grabbing excess
		// space lets the section grow past it.
		Section sctnIdentificao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gdSctnIdentificao = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdSctnIdentificao.widthHint = 759;
		sctnIdentificao.setLayoutData(gdSctnIdentificao);
		formToolkit.paintBordersFor(sctnIdentificao);
		sctnIdentificao.setText("Dados Principais");
		
		Composite compositeIdentificacao = formToolkit.createComposite(sctnIdentificao, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificao.setClient(compositeIdentificacao);
		// Nine columns fit three rows exactly. Row one is ID, Admissão, Saída and Data nascimento
		// as four label and field pairs, plus the checkbox: 4×2+1 = 9. Row two is Nome plus its
		// field spanning 8. Row three is 1+3 for CPF, 1+2 for RG and 1+1 for Sexo.
		compositeIdentificacao.setLayout(new GridLayout(9, false));
		compositeIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblId = new Label(compositeIdentificacao, SWT.NONE);
		lblId.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblId, true, true);
		lblId.setText("ID");
		
		// Disabled because the id is display-only. It is bound to the "id" property, so it shows
		// whatever id the record has.
		txtId = new Text(compositeIdentificacao, SWT.BORDER);
		txtId.setEnabled(false);
		GridData gd_txtId = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtId.widthHint = 37;
		txtId.setLayoutData(gd_txtId);
		formToolkit.adapt(txtId, true, true);
		
		Label lblAdmissao = new Label(compositeIdentificacao, SWT.NONE);
		lblAdmissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAdmissao, true, true);
		lblAdmissao.setText("Admissão");
		
		// The adapter's Text is what gets laid out and bound. setValue seeds it from the model
		// before binding, and the binding then writes the same property through its converter.
		DateChooserComboAdapter dateChooserAdimissao = new DateChooserComboAdapter(compositeIdentificacao, SWT.BORDER);
		txtAdmissao = dateChooserAdimissao.getControl();
		GridData gdTxtAdmissao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAdmissao.widthHint = 90;
		txtAdmissao.setLayoutData(gdTxtAdmissao);
		formToolkit.adapt(txtAdmissao, true, true);
		txtAdmissao.setToolTipText("Informe a data de admissão (entrada) do funcionário");
		dateChooserAdimissao.setValue(viewModel.getFuncionario().getDataEntrada());
		
		Label lblSaida = new Label(compositeIdentificacao, SWT.NONE);
		lblSaida.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSaida, true, true);
		lblSaida.setText("Saída");
		
		DateChooserComboAdapter dateChooserDemissao = new DateChooserComboAdapter(compositeIdentificacao, SWT.BORDER);
		txtSaida = dateChooserDemissao.getControl();
		GridData gdTxtSaida = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtSaida.widthHint = 90;
		txtSaida.setLayoutData(gdTxtSaida);
		formToolkit.adapt(txtSaida, true, true);
		txtSaida.setToolTipText("Informe a data de demissão (saída) do funcionário. Somente informar quando houver a baixa do funcionário.");
		dateChooserDemissao.setValue(this.viewModel.getFuncionario().getDataSaida());
		
		Label lblDataNacimento = new Label(compositeIdentificacao, SWT.NONE);
		lblDataNacimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataNacimento, true, true);
		lblDataNacimento.setText("Data nascimento");
		
		DateChooserComboAdapter dateChooserNascimento = new DateChooserComboAdapter(compositeIdentificacao, SWT.BORDER);
		txtDataNascimento = dateChooserNascimento.getControl();
		GridData gdTxtDataNasc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataNasc.widthHint = 90;
		txtDataNascimento.setLayoutData(gdTxtDataNasc);
		formToolkit.adapt(txtDataNascimento, true, true);
		dateChooserNascimento.setValue(this.viewModel.getFuncionario().getDataNascimento());
		
		// Bound to the "todasEmpresas" property. For a new record, its starting value may come
		// from the company's ParametroCadastro near the end of this method.
		checkButtonTodasEmpresa = new Button(compositeIdentificacao, SWT.CHECK);
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		
		Label lblNome = new Label(compositeIdentificacao, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");
		
		txtNome = new Text(compositeIdentificacao, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 8, 1));
		formToolkit.adapt(txtNome, true, true);
		txtNome.setToolTipText("Informe o nome completo do funcionário");
		
		Label lblCpf = new Label(compositeIdentificacao, SWT.NONE);
		lblCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpf, true, true);
		lblCpf.setText("CPF");
		
		// Accepts the CPF. Its text reaches the model on every Modify event through the "cpf"
		// binding, so by the time focus is lost, getCpf() already holds what was typed.
		txtCpf = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtCpf.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		// Validates only when the user leaves the field and it isn't empty.
		// FormatterHelper.getNumbers reduces the text, and the result must be exactly 11
		// characters long. A 10-character result shows "não corresponde a um CPF". An 11-character
		// result that CpfValidator rejects shows "inválido". A valid one goes on to the duplicate
		// check in verificarCpf.
		txtCpf.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				if(!txtCpf.getText().isEmpty()) {
					final String cpfText = FormatterHelper.getNumbers(txtCpf.getText());
					if(cpfText.length() == 11)
						if (!CpfValidator.isCPF(cpfText))
							NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
						else
							verificarCpf();
					else
						NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF");
				}
			}
		});
		formToolkit.adapt(txtCpf, true, true);

		Label lblRg = new Label(compositeIdentificacao, SWT.NONE);
		lblRg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRg, true, true);
		lblRg.setText("RG");
		
		txtRg = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		txtRg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(txtRg, true, true);
		
		Label lblSexo = new Label(compositeIdentificacao, SWT.NONE);
		lblSexo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSexo, true, true);
		lblSexo.setText("Sexo");
		
		// Read-only combo, so only the three codes in sexoList can be chosen. The single-selection
		// binding stores the chosen String itself in sexo.
		cvSexo = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		Combo comboSexo = this.cvSexo.getCombo();
		GridData gdComboSexo = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdComboSexo.widthHint = 232;
		this.cvSexo.setContentProvider(ArrayContentProvider.getInstance());
		this.cvSexo.setInput(this.sexoList);
		comboSexo.select(0);
		comboSexo.setLayoutData(gdComboSexo);
		formToolkit.adapt(comboSexo, true, true);
		// Maps "N" to Não informado and "F" to Feminino. Any other element falls to Masculino,
		// including "M" and null.
		this.cvSexo.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return element != null && element.equals("N") ? "Não informado" :
					   element != null && element.equals("F") ? "Feminino" : "Masculino";
			}
		});
		
		// Two empty labels fill one whole row of the two-column top grid, adding space before the
		// address section.
		new Label(compositeTop, SWT.NONE);
		new Label(compositeTop, SWT.NONE);

		Section sctnEndereco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");

		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// Eight columns. Row one is the CEP label and field plus six fillers. Row two is Endereço
		// 1+3, Número 1+1 and Complemento 1+1. Row three is Bairro 1+3 and Referências 1+3. Row
		// four is Município 1+3 plus four fillers.
		compositeEndereco.setLayout(new GridLayout(8, false));

		final Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);

		// The CEP binding uses text(SWT.NONE), which listens to no widget event. So typing here
		// does not change the model's cep, and the focus listener below sets it by hand.
		cep = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gdCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCep.widthHint = 124;
		cep.setLayoutData(gdCep);
		formToolkit.adapt(cep, true, true);

		// Ao sair do campo, busca o endereço somente se o CEP mudou
		cep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(final FocusEvent e) {
				final String stringCep = cep.getText();

				// Compares the typed text with the model's cep, which only this listener changes.
				// Leaving the field with the stored value unchanged, or with it empty, starts no
				// lookup. A different value is stored first, then looked up.
				if (stringCep != null && !stringCep.isEmpty() && !stringCep.equals(viewModel.getFuncionario().getCep())) {
					viewModel.getFuncionario().setCep(stringCep);
					buscarCep(stringCep);
				}
			}
		});
		cep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Eight characters, the length of a CEP typed without the dash as the tooltip asks.
		cep.setTextLimit(8);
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

		// Bound on Modify to "endereco", one of the fields isDirty checks for a new record.
		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEndereco, true, true);

		Label lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Numero");
		formToolkit.adapt(lblNumero, true, true);

		// House number field. After a successful CEP lookup, focus is forced here so the user can
		// go on typing the address.
		txtNumero = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 38;
		txtNumero.setLayoutData(gdTxtNumero);
		formToolkit.adapt(txtNumero, true, true);

		Label lblComplemento = new Label(compositeEndereco, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");

		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gdTxtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtComplemento.widthHint = 151;
		txtComplemento.setLayoutData(gdTxtComplemento);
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
		GridData gdReferencias = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gdReferencias.heightHint = 17;
		referencias.setLayoutData(gdReferencias);
		formToolkit.adapt(referencias, true, true);

		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Municipio");

		// Bound with text(SWT.NONE) to the nested path "municipio.municipioSiglaEstado". The
		// binding only pushes the model value into the field, and typing here does not write that
		// path back.
		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtMunicipio, true, true);

		// Attaches the autocomplete to txtMunicipio and hands it the Funcionario current at this
		// point, which is the one init took from the input.
		new MunicipioAutoComplete(txtMunicipio, viewModel.getFuncionario());

		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		
		// One filler takes the first column of the next row, so the contact section, spanning one
		// column, lands in the second.
		new Label(compositeTop, SWT.NONE);
		
		Section sctnContato = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		GridData gdSctnContato = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdSctnContato.widthHint = 760;
		sctnContato.setLayoutData(gdSctnContato);
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contato");
		
		Composite compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
		// Six columns: label and field for Telefone, Celular and E-mail.
		compositeContato.setLayout(new GridLayout(6, false));
		compositeContato.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		
		Label lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		
		txtTelefone = new Text(compositeContato, SWT.BORDER);
		GridData gdTxtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTelefone.widthHint = 130;
		txtTelefone.setLayoutData(gdTxtTelefone);
		formToolkit.adapt(txtTelefone, true, true);
		txtTelefone.setToolTipText("Informe o número sem formatação, ou seja, somente o número.");
		
		Label lblCelular = new Label(compositeContato, SWT.NONE);
		lblCelular.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCelular, true, true);
		lblCelular.setText("Celular");
		
		txtCelular = new Text(compositeContato, SWT.BORDER);
		GridData gdTxtCelular = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCelular.widthHint = 130;
		txtCelular.setLayoutData(gdTxtCelular);
		formToolkit.adapt(txtCelular, true, true);
		txtCelular.setToolTipText("Informe o número sem formatação, ou seja, somente o número.");
		
		Label lblEmail = new Label(compositeContato, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");
		
		txtEmail = new Text(compositeContato, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);
		
		// Two fillers make an empty row before the tab folder.
		new Label(compositeTop, SWT.NONE);
		
		new Label(compositeTop, SWT.NONE);
		
		TabFolder tabFolder = new TabFolder(compositeTop, SWT.NONE);
		// A span of 13 is more than the two columns of the top grid. SWT's GridLayout limits a
		// span to the column count, so the folder covers both columns.
		GridData gdtabFolder = new GridData(SWT.FILL, SWT.FILL, true, false, 13, 1);
		gdtabFolder.heightHint = 162;
		gdtabFolder.widthHint = 1130;
		tabFolder.setLayoutData(gdtabFolder);
		
		TabItem tbtmClientes = new TabItem(tabFolder, SWT.NONE);
		tbtmClientes.setText("Clientes");
		tbtmClientes.setImage(ResourceManager.getPluginImage("fornecedor/fornecedor16.png"));
		
		// Each tab's content is a Section whose parent is the tab folder itself, as
		// TabItem.setControl requires.
		Section sctnClientes = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmClientes.setControl(sctnClientes);
		sctnClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnClientes);
		sctnClientes.setText("Clientes");
		
		Composite compositeClientes = formToolkit.createComposite(sctnClientes, SWT.NONE);
		formToolkit.paintBordersFor(compositeClientes);
		sctnClientes.setClient(compositeClientes);
		compositeClientes.setLayout(new GridLayout(2, false));
		compositeClientes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Button btnAddCliente = new Button(compositeClientes, SWT.NONE);
		btnAddCliente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnAddCliente.setText("Adicionar");
		formToolkit.adapt(btnAddCliente, true, true);
		btnAddCliente.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		// Links the clients chosen in the dialog to this employee. A null or empty selection does
		// nothing. A new employee is saved first so the clients have a persisted record to point
		// to, and if that save fails nothing is linked. Each client is then saved right away
		// through ClienteFornecedorService, apart from the editor's own save, and appended to
		// clientes.
		btnAddCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				final List<ClienteFornecedor> clientesSelecionados = DialogHelper.openClientesFornecedoresSelectionSemVendendorDialog();
				if(clientesSelecionados != null && !clientesSelecionados.isEmpty()) {
					if(clientes == null)
						clientes = Lists.newArrayList();
					
					// O funcionário precisa estar salvo antes de ser vinculado aos clientes
					if(viewModel.getFuncionario().getId() == null) {
						if(viewModel.salvarRegistro().isOK())
							NotifierHelper.notifySuccess("Salvo com sucesso", "O funcionario foi salvo com sucesso.");
						else return;
					}
					
					for(final ClienteFornecedor cliente : clientesSelecionados) {
						cliente.setFuncionario(viewModel.getFuncionario());
						new ClienteFornecedorService().salvar(cliente);
						clientes.add(cliente);
					}
					
					// The input is set again because clientes may be the list just created above
					// rather than the one the table was first given.
					tvClientes.setInput(clientes);
					tvClientes.refresh();
				}
			}
		});
		
		// The table spans two rows of column two, so Adicionar sits beside its first row and
		// Excluir beside its second.
		tvClientes = new TableViewer(compositeClientes, SWT.BORDER | SWT.FULL_SELECTION);
		Table table = tvClientes.getTable();
		GridData gdTable = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
		gdTable.heightHint = 152;
		table.setLayoutData(gdTable);
		table.setLinesVisible(true);
		table.setHeaderVisible(true);
		formToolkit.paintBordersFor(table);
		tvClientes.setContentProvider(ArrayContentProvider.getInstance());
		
		TableViewerColumn tvcNome = new TableViewerColumn(tvClientes, SWT.NONE);
		// Shows getNomeFantasia() as returned. The e-mail and phone columns below turn null into
		// an empty string instead.
		tvcNome.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final ClienteFornecedor clifor = (ClienteFornecedor)element;
				return clifor.getNomeFantasia();
			}
		});
		TableColumn tblclmnNome = tvcNome.getColumn();
		tblclmnNome.setWidth(400);
		tblclmnNome.setText("Nome");
		
		TableViewerColumn tvcEmail = new TableViewerColumn(tvClientes, SWT.NONE);
		TableColumn tblclmnEmail = tvcEmail.getColumn();
		tvcEmail.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final ClienteFornecedor clifor = (ClienteFornecedor)element;
				return clifor.getEmail() != null ? clifor.getEmail() : "";
			}
		});
		tblclmnEmail.setWidth(500);
		tblclmnEmail.setText("E-mail");
		
		TableViewerColumn tvcTelefone = new TableViewerColumn(tvClientes, SWT.NONE);
		tvcTelefone.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(final Object element) {
				final ClienteFornecedor clifor = (ClienteFornecedor)element;
				return clifor.getTelefone() != null ? clifor.getTelefone() : "";
			}
		});
		TableColumn tblclmnQuantidade = tvcTelefone.getColumn();
		tblclmnQuantidade.setWidth(200);
		tblclmnQuantidade.setText("Telefone");
		// Table and clientes both take the value of getClientes(). If it is null,
		// ArrayContentProvider shows no rows and the add handler creates a list later.
		tvClientes.setInput(this.viewModel.getFuncionario().getClientes());
		this.clientes = this.viewModel.getFuncionario().getClientes();
		
		Button btnRemoveCliente = new Button(compositeClientes, SWT.NONE);
		btnRemoveCliente.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 1));
		btnRemoveCliente.setText("Excluir");
		formToolkit.adapt(btnRemoveCliente, true, true);
		btnRemoveCliente.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		// Unlinks only the first selected client, and returns when nothing is selected. Clearing
		// its funcionario is saved at once through the client service, then the client is dropped
		// from clientes and the table is refreshed.
		btnRemoveCliente.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final IStructuredSelection selecao = (IStructuredSelection)tvClientes.getSelection();
				final ClienteFornecedor cliente = (ClienteFornecedor) selecao.getFirstElement();
				if (cliente == null)
					return;
				cliente.setFuncionario(null);
				new ClienteFornecedorService().salvar(cliente);
				clientes.remove(cliente);
				tvClientes.setInput(clientes);
				tvClientes.refresh();
			}
		});
		formToolkit.adapt(btnRemoveCliente, true, true);
		
		TabItem tbtmCargos = new TabItem(tabFolder, SWT.NONE);
		tbtmCargos.setText("Cargos e Remunerações");
		tbtmCargos.setImage(ResourceManager.getPluginImage("fornecedor/ficha_cliente16.png"));
		
		Section sctnDadosComplementares = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmCargos.setControl(sctnDadosComplementares);
		sctnDadosComplementares.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnDadosComplementares);
		sctnDadosComplementares.setText("Cargos e Remuneração");
		
		Composite compositeDadosComplementares = formToolkit.createComposite(sctnDadosComplementares, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosComplementares);
		sctnDadosComplementares.setClient(compositeDadosComplementares);
		// Nine columns. Row one is Cargo 1+1, Salário 1+1, INSS 1+1, the "%" label and Recebe Vale
		// 1+1. Row two is Função 1+3, Comissão 1+1, "%" and Limite 1+1.
		compositeDadosComplementares.setLayout(new GridLayout(9, false));
		compositeDadosComplementares.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		Label lblCargo = new Label(compositeDadosComplementares, SWT.NONE);
		lblCargo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCargo.setText("Cargo");
		
		txtCargo = new Text(compositeDadosComplementares, SWT.BORDER);
		GridData gd_txtCargo = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtCargo.widthHint = 222;
		txtCargo.setLayoutData(gd_txtCargo);
		
		Label lblSalrio = new Label(compositeDadosComplementares, SWT.NONE);
		lblSalrio.setText("Salário");
		lblSalrio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// Salary money field. Its binding uses the same converter pair as the commission field.
		moneyTextField = new MoneyTextField(compositeDadosComplementares, SWT.BORDER);
		GridData gd_moneyTextField = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_moneyTextField.widthHint = 106;
		moneyTextField.setLayoutData(gd_moneyTextField);
		
		Label lblInss = new Label(compositeDadosComplementares, SWT.NONE);
		lblInss.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInss, true, true);
		lblInss.setText("INSS");
		
		// A MoneyTextField held in a Text field. It is bound to "percentualInss" with the
		// BigDecimal string converters.
		txtInss = new MoneyTextField(compositeDadosComplementares, SWT.BORDER);
		txtInss.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtInss, true, true);
		
		Label lblPercInss = new Label(compositeDadosComplementares, SWT.NONE);
		lblPercInss.setText("%");
		formToolkit.adapt(lblPercInss, true, true);
		
		Label lblRecebeVale = new Label(compositeDadosComplementares, SWT.NONE);
		lblRecebeVale.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblRecebeVale.setText("Recebe Vale");
		
		cvRecebeVale = new ComboViewer(compositeDadosComplementares, SWT.READ_ONLY);
		cvRecebeVale.setContentProvider(ArrayContentProvider.getInstance());
		cvRecebeVale.setInput(recebeValeList);
		// true shows SIM. false, and null, show NÃO.
		cvRecebeVale.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return element != null && ((Boolean) element) ? "SIM" : "NÃO";
			}
		});
		Combo comboRecebeVale = cvRecebeVale.getCombo();
		comboRecebeVale.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblFuno = new Label(compositeDadosComplementares, SWT.NONE);
		lblFuno.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFuno.setText("Função");
		
		txtFuncao = new Text(compositeDadosComplementares, SWT.BORDER);
		txtFuncao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		Label lblComissao = new Label(compositeDadosComplementares, SWT.NONE);
		lblComissao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblComissao.setText("Comissão");
		
		txtComissao = new MoneyTextField(compositeDadosComplementares, SWT.BORDER);
		GridData gdtxtComissao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtComissao.widthHint = 42;
		txtComissao.setLayoutData(gdtxtComissao);
		
		Label lblPerc = new Label(compositeDadosComplementares, SWT.NONE);
		lblPerc.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, false, false, 1, 1));
		formToolkit.adapt(lblPerc, true, true);
		lblPerc.setText("%");
		
		Label lblLimite = new Label(compositeDadosComplementares, SWT.NONE);
		lblLimite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLimite.setText("Limite");
		
		// Bound to the "limiteVale" property through the plain BigDecimal converters.
		mtxtLimite = new MoneyTextField(compositeDadosComplementares, SWT.BORDER);
		mtxtLimite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		final TabItem tbtmObservacoes = new TabItem(tabFolder, SWT.NONE);
		tbtmObservacoes.setText("Observações");
		tbtmObservacoes.setImage(ResourceManager.getPluginImage("campoAdicional/campo16.png"));
		
		final Section sctnObservacao = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmObservacoes.setControl(sctnObservacao);
		sctnObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnObservacao);
		sctnObservacao.setText("Observações");
		
		final Composite compositeObservacao = formToolkit.createComposite(sctnObservacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeObservacao);
		sctnObservacao.setClient(compositeObservacao);
		compositeObservacao.setLayout(new GridLayout(1, false));
		compositeObservacao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		
		// Observations text, bound on Modify to "observacoes".
		txtObservacao = new Text(compositeObservacao, SWT.BORDER | SWT.WRAP);
		GridData gdtxtObservacao = new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1);
		gdtxtObservacao.heightHint = 51;
		txtObservacao.setLayoutData(gdtxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);
		
		final TabItem tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setText("Log");
		tbtmLog.setImage(ResourceManager.getPluginImage("log/log16.png"));
		
		final Section sctnLog = formToolkit.createSection(tabFolder, Section.TITLE_BAR);
		tbtmLog.setControl(sctnLog);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		final Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns. Data cadastro and Usuário cadastro fill row one, Data alteração and
		// Usuário alteração row two, Empresa 1+3 row three, and four fillers row four.
		compositeLog.setLayout(new GridLayout(4, false));
		compositeLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		// The log and company fields are all disabled. They only show the "log.*" and "empresa"
		// values pushed by the binding.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdtxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdtxtDataCadastro);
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
		
		// Novo funcionário herda a preferência de visibilidade da empresa logada
		if(this.viewModel.getFuncionario().getId() == null) {
			// Looks up the logged company's registration parameters. When none exist,
			// todasEmpresas keeps whatever the Funcionario already holds.
			final ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if(parametroCadastro != null)
				this.viewModel.getFuncionario().setTodasEmpresas(parametroCadastro.getTodasEmpresasFuncionario());
		}
		
		// The action reactivates through the view model, and only an OK status shows the message
		// and closes the editor. viewModel.isDesativado() is passed as the second argument.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if(viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Funcionário reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		// Must stay last so every widget field it observes has been created.
		atualizaBind();
	}
	
	/**
	 * Builds a new binding context each time. The Pojo observables do not notice changes made to
	 * the Funcionario outside the widgets, such as the CEP lookup, so rebinding is what pushes
	 * those values onto the screen.
	 */
	private void atualizaBind() {
		this.initDataBindings();
	}
	
	/**
	 * Puts focus on the admission date. The disposed check guards against the editor having been
	 * closed before this runs.
	 */
	@Override
	protected void setAsyncFocus() {
		if (this.txtAdmissao != null && !this.txtAdmissao.isDisposed())
			this.txtAdmissao.setFocus();
	}
	
	/**
	 * The input must be a FuncionarioEditorInput, or the cast throws. Deactivation is offered only
	 * for a record that has an id and is not already deactivated. setSite and setInput complete
	 * the EditorPart initialisation that init is responsible for.
	 */
	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		final FuncionarioEditorInput bei = (FuncionarioEditorInput) input;
		this.viewModel.setFuncionario(bei.getFuncionario());	
		setShowDesativar(viewModel.getFuncionario().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(input);
	}

	/**
	 * Returns true, meaning no conflict, for a record that already has an id or has no CPF.
	 * Otherwise it looks up an employee by this CPF. Since the record being edited is not saved
	 * yet, any match is another employee, and the warning names that employee and the razão social
	 * of their company before returning false.
	 */
	private boolean verificarCpf() {
		if(this.viewModel.getFuncionario().getId() != null)
			return true;
		
		if(this.viewModel.getFuncionario().getCpf() == null)
			return true;
		
		final Funcionario funcionario = this.viewModel.getFuncionario(this.viewModel.getFuncionario().getCpf());
		
		if (funcionario != null) {
			MessageHelper.openWarning(new StringBuilder("O CPF [").append(FormatterHelper.formatarCpfCnpj(this.viewModel.getFuncionario().getCpf()))
			.append("] já está cadastrado no sistema com Nome [").append(funcionario.getNome()).append("] na Empresa[")
			.append(funcionario.getEmpresa().getRazaoSocial()).append("]").toString());
			return false;
		}
		
		return true;
	}
	
	// Busca o endereço do CEP em segundo plano e atualiza a tela ao terminar
	protected void buscarCep(final String stringCep) {
		// Runs off the UI thread. It fetches the address for the CEP and has the result write its
		// fields straight into the Funcionario. Of the 100 progress units announced, 60 are
		// reported before done. Any exception becomes an error status carrying its message, which
		// the listener below treats as a failed lookup.
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					final IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);
			
					monitor.worked(30);
					
					buscaCep.setLogradouroFuncionario(viewModel.getFuncionario());
					
					monitor.worked(30);
					
					monitor.done();
					
					return Status.OK_STATUS;
				} catch (final Exception e) {
					return MessageHelper.createErrorStatus(e.getMessage());
				}
			}
		};
		
		// A user job, so the platform shows its progress to the user.
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		
		// Runs when the lookup job finishes, on whichever thread ended it. Widget work is
		// therefore wrapped in UIJobs, which run on the display thread.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(final IJobChangeEvent event) {
				
				// On success, rebinding shows the address fields the lookup wrote into the model,
				// and focus moves on to the number field.
				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							atualizaBind();
							txtNumero.forceFocus();
							return Status.OK_STATUS;
						} catch(Exception e) {
							return MessageHelper.createErrorStatus(e.getMessage());
						}
					}
				};
				
				if(event.getResult().isOK()) {
					job.schedule();
				} else {
					// On failure, clears Município and Bairro and selects the CEP so it can be
					// retyped. Clearing Bairro also writes through its Modify binding. Município's
					// SWT.NONE binding leaves the model untouched.
					new UIJob("") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							txtMunicipio.setText("");
							txtBairro.setText("");
							cep.forceFocus();
							cep.selectAll();
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			}
		});
	}
	
	/**
	 * A saved record defers to the view model. A new one counts as dirty only when at least one of
	 * seven fields is non-null: the three dates, nome, cpf, rg or endereco. A new record with only
	 * an e-mail typed is not dirty.
	 */
	@Override
	public boolean isDirty() {
		final Funcionario funcionario = this.viewModel.getFuncionario();
		if (funcionario.getId() != null)
			return this.viewModel.isDirty();
		
		if (funcionario.getDataEntrada() == null && funcionario.getDataSaida() == null 
			&& funcionario.getDataNascimento() == null && funcionario.getNome() == null 
			&& funcionario.getCpf() == null && funcionario.getRg() == null && funcionario.getEndereco() == null)
			return false;
		
		return true;
	}

	/**
	 * Pairs each widget observable (target) with a property of the current Funcionario (model). In
	 * each bindValue, the third and fourth arguments steer widget-to-model and model-to-widget
	 * updates, and null means the default strategy. Each binding's first update copies the model
	 * into the widget.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtIdObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtId);
		IObservableValue<Object> idFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("id").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtIdObserveWidget, idFuncionarioServicegetFuncionarioObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtAdmissaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtAdmissao);
		IObservableValue<Object> dataEntradaFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("dataEntrada").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtAdmissaoObserveWidget,
				dataEntradaFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtSaidaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtSaida);
		IObservableValue<Object> dataSaidaFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("dataSaida").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtSaidaObserveWidget,
				dataSaidaFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextDataNascimentobserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataNascimento);
		IObservableValue<Object> dataNascimentoFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("dataNascimento").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextDataNascimentobserveWidget,
				dataNascimentoFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("nome")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeFuncionarioServicegetFuncionarioObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue<Object> cpfFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("cpf")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtCpfObserveWidget, cpfFuncionarioServicegetFuncionarioObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtRgObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue<Object> rgFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("rg")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtRgObserveWidget, rgFuncionarioServicegetFuncionarioObserveValue, null,
				null);
		// Binds the selected element of cvSexo, one of "N", "M" or "F", directly to sexo.
		IObservableValue<Object> observeSingleSelectionComboViewer = ViewerProperties.singleSelection()
				.observe(this.cvSexo);
		IObservableValue<Object> sexoFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("sexo")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeSingleSelectionComboViewer, sexoFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("telefone")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtCelularObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> celularFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("celular")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtCelularObserveWidget, celularFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("email")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		// SWT.NONE registers no widget listener, so this binding only carries model values to the
		// field. The focus listener on cep stores user edits by hand.
		IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(cep);
		IObservableValue<Object> cepFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("cep")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextCepObserveWidget, cepFuncionarioServicegetFuncionarioObserveValue, null,
				null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("numero")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		// The dotted path observes municipio and then its municipioSiglaEstado. While municipio is
		// null, the observed value is null.
		IObservableValue<Object> municipiomunicipioSiglaEstadoFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("municipio.municipioSiglaEstado").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget,
				municipiomunicipioSiglaEstadoFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> bairroFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("bairro")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> enderecoFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("endereco")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget,
				enderecoFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> complementoFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("complemento")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget,
				complementoFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextReferenciasObserveWidget = WidgetProperties.text(SWT.Modify).observe(referencias);
		IObservableValue<Object> referenciaFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("referencia")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextReferenciasObserveWidget,
				referenciaFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacoesFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("observacoes")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget,
				observacoesFuncionarioServicegetFuncionarioObserveValue, null, null);
		// Checkbox selection is a Boolean bound to todasEmpresas with default strategies.
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection()
				.observe(this.checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties
				.value("todasEmpresas").observe(viewModel.getFuncionario());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget,
				fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextTxtCargoObserveWidget = WidgetProperties.text(SWT.Modify).observe(this.txtCargo);
		IObservableValue<Object> cargoFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("cargo")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtCargoObserveWidget, cargoFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextTxtFuncaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFuncao);
		IObservableValue<Object> funcaoFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("funcao")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtFuncaoObserveWidget, funcaoFuncionarioServicegetFuncionarioObserveValue,
				null, null);
		IObservableValue<String> observeTextMoneyTextFieldObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(this.moneyTextField);
		IObservableValue<Object> salarioFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("salario")
				.observe(viewModel.getFuncionario());
		// Salary and commission share the same pair: stringToBigDecimalConverter toward the model
		// and bigDecimalToPercentsStringConverter(2, 14) toward the widget.
		bindingContext.bindValue(observeTextMoneyTextFieldObserveWidget,
				salarioFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToPercentsStringConverter(2, 14));
		IObservableValue<String> observeTextTxtComissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComissao);
		IObservableValue<Object> comissaoFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("comissao")
				.observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtComissaoObserveWidget,
				comissaoFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToPercentsStringConverter(2, 14));
		// The selected Boolean from recebeValeList goes straight into recebeVale.
		IObservableValue<Object> observeSingleSelectionComboViewer_1 = ViewerProperties.singleSelection()
				.observe(cvRecebeVale);
		IObservableValue<Object> recebeValeFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("recebeVale").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeSingleSelectionComboViewer_1,
				recebeValeFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextMoneyTextField_1ObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(this.mtxtLimite);
		IObservableValue<Object> limiteValeFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("limiteVale").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextMoneyTextField_1ObserveWidget,
				limiteValeFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataCadastro);
		// The "log.*" paths observe properties nested in the Funcionario's log object, and they
		// resolve to null while any link in the path is null.
		IObservableValue<Object> logdataCadastroFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("log.dataCadastro").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTextObserveWidget,
				logdataCadastroFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("log.dataAlteracao").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget,
				logdataAlteracaoFuncionarioServicegetFuncionarioObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(this.txtEmpresa);
		IObservableValue<Object> empresaFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("empresa").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget,
				empresaFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUsuarioCadastro);
		// Shows the name of the user who created the record through the nested path
		// log.usuarioCadastro.nome.
		IObservableValue<Object> logusuarioCadastroFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("log.usuarioCadastro.nome").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget,
				logusuarioCadastroFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoFuncionarioServicegetFuncionarioObserveValue = PojoProperties
				.value("log.usuarioAlteracao.nome").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget,
				logusuarioAlteracaoFuncionarioServicegetFuncionarioObserveValue, null, null);
		IObservableValue<String> observeTextTxtInssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInss);
		IObservableValue<Object> percentualInssFuncionarioServicegetFuncionarioObserveValue = PojoProperties.value("percentualInss").observe(viewModel.getFuncionario());
		bindingContext.bindValue(observeTextTxtInssObserveWidget, percentualInssFuncionarioServicegetFuncionarioObserveValue, 
				DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		// The context is returned, but atualizaBind ignores it.
		return bindingContext;
	}
}
