/*
 * Builds and runs the SWT/JFace form for creating, editing, deactivating and reactivating a
 * motorista, with each field bound to the motorista held in a MotoristaViewModel. init resolves
 * that motorista first: it reloads it when it has an id, and otherwise uses the input's own
 * object. addComponents then builds the identification, address and contact sections, the vehicle
 * tab and the log tab, and calls initDataBinding last to tie each widget to a property path of the
 * motorista. The add and remove buttons change the motorista's traction-vehicle list in memory and
 * then rebind so the table follows. A CEP lookup runs through the view model, and its job listener
 * returns to the UI thread to refresh the address widgets; the cepManual flag stops automatic
 * lookups after one fails.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.MotoristaViewModel;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.telas.editors.editorsInput.MotoristaEditorInput;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.nebula.widgets.formattedtext.DateTimeFormatter;
import org.eclipse.nebula.widgets.formattedtext.FormattedText;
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

public class MotoristaEditor extends VelvonorEditor {
	
	/**
	 * Holds the context from the most recent initDataBinding call; each rebind replaces it with a
	 * new one, including rebinds after vehicle edits and CEP lookups.
	 */
	DataBindingContext bindingContext;
	/**
	 * Public constant so other code can refer to this editor by its id.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.MotoristaEditor";
	private final Logger log = Logger.getLogger(MotoristaEditor.class);

	/**
	 * Owns the motorista being edited and every load, save, lookup and duplicate-check call. init
	 * replaces its motorista before any widget is built, and every binding observes whatever
	 * getMotorista returns at bind time.
	 */
	private MotoristaViewModel viewModel = new MotoristaViewModel();
	private Text txtNome;
	private Text txtCpf;
	private Text txtCep;
	private Text txtMunicipio;
	private Text txtBairro;
	private Text txtEndereco;
	private Text txtComplemento;
	private Text txtNumero;
	private Text txtTelefone;
	private Text txtEmail;
	private Text txtCnh;
	private Text txtDataVectoCnh;
	private Text txtDataDeNascimento;
	private Text txtPontuacao;
	private TableViewer tableViewer;
	private Table tableVeiculo;
	protected String stringCep;
	/**
	 * Set to true only after a CEP lookup fails. From then on, leaving the CEP field no longer
	 * triggers buscarCep, and nothing in this class sets the flag back to false.
	 */
	boolean cepManual = false;
	private Combo comboCategoria;
	private ComboViewer cvCategoria;
	private Text txtRg;
	private Text txtDataAdmissao;
	private Text txtObservacao;
	private Button checkButtonTodasEmpresa;
	/**
	 * One toolkit for the whole form; every adapt, createSection and createComposite call goes
	 * through it so the widgets share one look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section sctnLog;
	private Composite compositeLog;
	private Label lblDataCadastro;
	private Label lblUsuarioCadastro;
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Label lblDataAlteracao;
	private Label lblUsuarioAlteracao;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Label lblEmpresa;
	private Text txtEmpresa;
	private Composite compositeEndereco;
	private Section sctnEndereco;
	private Label lblBairro;
	private Label lblComplemento;
	private Label lblNumero;
	private Label lblEndereo;
	private Label lblCep;
	private Label lblCidade;
	private Section sctnIdent;
	private Composite compositeIdent;
	private Section sctnContato;
	private Composite compositeContato;
	private TabFolder tabFolder;
	private TabItem tbtmVeculosVinculados;
	private TabItem tbtmLog;
	private Composite composite;
	private Composite compositeTbtmLog;
	
	/**
	 * Asks the view model to save. Only an OK status shows the success notice and closes the
	 * editor, so any other status leaves the form open with its edits. Any exception is logged and
	 * shown in an error dialog with its stack trace rather than propagating.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			if(viewModel.salvarRegistro().isOK()) {
				NotifierHelper.notifySuccess("Salvo com sucesso", "O motorista foi salvo com sucesso.");
				closeThisEditor();
			}
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o motorista", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o motorista", e.toString(), ExceptionHelper.getStackTrace(e));
		}
		
	}

	/**
	 * Shows the deactivated notice and closes the editor only when the view model returns an OK
	 * status. There is no try/catch here, unlike salvarRegistro, so an exception from the view
	 * model reaches the caller.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O motorista foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Builds the form top to bottom on a two-column grid. It then applies the per-record rules
	 * (the todasEmpresas default and the checkbox lock) and the reactivate action, and binds last
	 * because initDataBinding needs every widget to exist.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		
		compositeTop.setLayout(new GridLayout(2, false));
		
		setTitulo("Motorista");
		setImagem(ResourceManager.getPluginImage("motorista/motorista24.png"));
		
		
		// Each section spans both top-level columns so it stretches across the form.
		sctnIdent = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIdent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnIdent);
		sctnIdent.setText("Identificação");
		
		compositeIdent = formToolkit.createComposite(sctnIdent, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdent);
		sctnIdent.setClient(compositeIdent);
		// Eight columns: the Nome label plus its text spanning 7 fill row one. The remaining
		// label/field pairs fall four to a row: CPF, RG, nascimento and admissão; then CNH,
		// categoria, vencimento and pontuação.
		compositeIdent.setLayout(new GridLayout(8, false));
		
		Label lblNome = new Label(compositeIdent, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome");
		
		txtNome = new Text(compositeIdent, SWT.BORDER);
		GridData gdTxtNome = new GridData(SWT.FILL, SWT.CENTER, true, false, 7, 1);
		gdTxtNome.widthHint = 349;
		txtNome.setLayoutData(gdTxtNome);
		formToolkit.adapt(txtNome, true, true);
		
		Label lblCpf = new Label(compositeIdent, SWT.NONE);
		lblCpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpf, true, true);
		lblCpf.setText("CPF");
		
		txtCpf = new NumberTextField(compositeIdent, SWT.BORDER);
		GridData gdTxtCpf = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCpf.widthHint = 100;
		txtCpf.setLayoutData(gdTxtCpf);
		
		// On leaving a non-blank CPF field, asks the view model to check whether another motorista
		// has that CPF. The check reads the model, which the Modify binding has already updated as
		// the user typed. A blank or whitespace-only field skips the check.
		txtCpf.addFocusListener(new FocusAdapter() {
			@Override 
			public void focusLost(FocusEvent e) {
				if (!txtCpf.getText().trim().isEmpty()) {
					viewModel.verificarMotoristaJaCadastradoCpf();
				}
			}
		});
		formToolkit.adapt(txtCpf, true, true);
		
		Label lblRg = new Label(compositeIdent, SWT.NONE);
		GridData gdLabel = new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1);
		gdLabel.widthHint = 20;
		lblRg.setLayoutData(gdLabel);
		formToolkit.adapt(lblRg, true, true);
		lblRg.setText("RG");
		
		txtRg = new NumberTextField(compositeIdent, SWT.BORDER);
		GridData gdTxtRg = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtRg.widthHint = 80;
		txtRg.setLayoutData(gdTxtRg);
		
		// Same duplicate check as for CPF, applied to RG.
		txtRg.addFocusListener(new FocusAdapter() {
			@Override 
			public void focusLost(FocusEvent e) {
				if (!txtRg.getText().trim().isEmpty()) {
					viewModel.verificarMotoristaJaCadastradoRg();
				}
			}
		});
		formToolkit.adapt(txtRg, true, true);
		
		Label lblDataDeNascimento = new Label(compositeIdent, SWT.NONE);
		lblDataDeNascimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataDeNascimento, true, true);
		lblDataDeNascimento.setText("Data de nascimento");
		
		// FormattedText enforces the dd/MM/yyyy mask; only its inner Text control is kept, laid
		// out and bound.
		FormattedText dataFormat = new FormattedText(compositeIdent, SWT.BORDER);
		dataFormat.setFormatter(new DateTimeFormatter("dd/MM/yyyy"));
		txtDataDeNascimento = dataFormat.getControl();
		GridData gdTxtDataDeNascimento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataDeNascimento.widthHint = 70;
		txtDataDeNascimento.setLayoutData(gdTxtDataDeNascimento);
		formToolkit.adapt(txtDataDeNascimento, true, true);
		
		Label lblDataDeAdmisso = new Label(compositeIdent, SWT.NONE);
		lblDataDeAdmisso.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataDeAdmisso, true, true);
		lblDataDeAdmisso.setText("Data de Admissão");
		
		FormattedText formattedText = new FormattedText(compositeIdent, SWT.BORDER);
		formattedText.setFormatter(new DateTimeFormatter("dd/MM/yyyy"));
		txtDataAdmissao = formattedText.getControl();
		GridData gdTxtObservacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtObservacao.widthHint = 70;
		txtDataAdmissao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtDataAdmissao, true, true);
		
		Label lblCnh = new Label(compositeIdent, SWT.NONE);
		lblCnh.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnh, true, true);
		lblCnh.setText("CNH");
		
		txtCnh = new NumberTextField(compositeIdent, SWT.BORDER);
		GridData gdTxtCnh = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCnh.widthHint = 100;
		txtCnh.setLayoutData(gdTxtCnh);
		
		// Same duplicate check as for CPF, applied to CNH.
		txtCnh.addFocusListener(new FocusAdapter() {
			@Override 
			public void focusLost(FocusEvent e) {
				if (!txtCnh.getText().trim().isEmpty()) {
					viewModel.verificarMotoristaJaCadastradoCnh();
				}
			}
		});
		formToolkit.adapt(txtCnh, true, true);
		
		Label lblCategoria = new Label(compositeIdent, SWT.NONE);
		lblCategoria.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCategoria, true, true);
		lblCategoria.setText("Categoria");
		
		cvCategoria = new ComboViewer(compositeIdent, SWT.READ_ONLY);
		cvCategoria.setContentProvider(ArrayContentProvider.getInstance());
		// Each value in the input list is shown as itself. The explicit checks return their own
		// text, and "E", the only listed value they don't match, falls through to the last return.
		cvCategoria.setLabelProvider(new LabelProvider(){
			@Override
			public String getText(Object element) {
				if (element.equals("A"))
					return "A";
				if (element.equals("AB"))
					return "AB";
				if (element.equals("AC"))
					return "AC";
				if (element.equals("AD"))
					return "AD";
				if (element.equals("AE"))
					return "AE";
				if (element.equals("B"))
					return "B";
				if (element.equals("C"))
					return "C";
				if (element.equals("D"))
					return "D";
				
				return "E";
			}
		});
		// The fixed list of selectable categories; the combo is read-only, so only these values
		// can be picked.
		cvCategoria.setInput(Arrays.asList("A", "AB", "AC", "AD", "AE","B", "C", "D","E"));
		comboCategoria = cvCategoria.getCombo();
		GridData gdComboCategoria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboCategoria.widthHint = 25;
		comboCategoria.setLayoutData(gdComboCategoria);
		formToolkit.adapt(comboCategoria, true, true);
		
		Label lblDataVencimento = new Label(compositeIdent, SWT.NONE);
		lblDataVencimento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataVencimento, true, true);
		lblDataVencimento.setText("Data Vencimento");
		
		FormattedText dataFormatt = new FormattedText(compositeIdent, SWT.BORDER);
		dataFormatt.setFormatter(new DateTimeFormatter("dd/MM/yyyy"));
		txtDataVectoCnh = dataFormatt.getControl();
		GridData gdTxtDataVectoCnh = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtDataVectoCnh.widthHint = 70;
		txtDataVectoCnh.setLayoutData(gdTxtDataVectoCnh);
		formToolkit.adapt(txtDataVectoCnh, true, true);
		
		Label lblPontuaaoDaCarteira = new Label(compositeIdent, SWT.NONE);
		lblPontuaaoDaCarteira.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPontuaaoDaCarteira, true, true);
		lblPontuaaoDaCarteira.setText("Pontuaçao");
		
		txtPontuacao = new NumberTextField(compositeIdent, SWT.BORDER);
		GridData gdTxtPontuacao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtPontuacao.widthHint = 70;
		txtPontuacao.setLayoutData(gdTxtPontuacao);
		formToolkit.adapt(txtPontuacao, true, true);
		
		sctnEndereco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		
		compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// Eight columns, matching the identification grid so the address fields line up with it.
		compositeEndereco.setLayout(new GridLayout(8, false));
		
		lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);
		
		txtCep = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gdCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCep.widthHint = 124;
		txtCep.setLayoutData(gdCep);
		formToolkit.adapt(txtCep, true, true);
		
		// The automatic lookup runs only for a non-blank CEP, on a motorista not yet saved (id
		// null), and while cepManual is false. Example: on a new record, typing a CEP and pressing
		// TAB calls buscarCep. After a failed lookup, cepManual is true and later TABs do nothing,
		// which is also what happens when editing a saved record.
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (!StringUtils.isBlank(txtCep.getText()) 
						&& viewModel.getMotorista().getId() == null 
						&& !cepManual) {
					buscarCep();
				}
			}
		});
		txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Eight characters: the CEP digits without the dash, as the tooltip asks.
		txtCep.setTextLimit(8);
		// The CEP label and field use 2 of the 8 columns, so six empty labels fill the rest of the
		// row and Endereço starts on a new line.
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		
		// This row fills 8 cells: Endereço label 1 + field spanning 3, Numero 1 + 1, Complemento 1
		// + 1.
		lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		formToolkit.adapt(lblEndereo, true, true);
		
		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEndereco, true, true);
		
		lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Numero");
		formToolkit.adapt(lblNumero, true, true);
		
		txtNumero = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtNumero.widthHint = 38;
		txtNumero.setLayoutData(gdTxtNumero);
		formToolkit.adapt(txtNumero, true, true);
		
		lblComplemento = new Label(compositeEndereco, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");
		
		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gdTxtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtComplemento.widthHint = 151;
		txtComplemento.setLayoutData(gdTxtComplemento);
		formToolkit.adapt(txtComplemento, true, true);
		
		// The Bairro label with its 3-wide field and the Municipio label with its 3-wide field
		// make the last 8-cell row.
		lblBairro = new Label(compositeEndereco, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeEndereco, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtBairro, true, true);
		
		lblCidade= new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Municipio");
		
		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		
		// Attaches autocomplete to the municipio field, passing the motorista instance current
		// when the form is built.
		new MunicipioAutoComplete(txtMunicipio, viewModel.getMotorista());
		sctnContato = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnContato.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contato");
		
		compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
		// Two columns: a label, then a stretching field, one contact item per row.
		compositeContato.setLayout(new GridLayout(2, false));
		
		Label lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		
		txtTelefone = new Text(compositeContato, SWT.BORDER);
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtTelefone, true, true);
		
		Label lblEmail = new Label(compositeContato, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("Email");
		
		txtEmail = new Text(compositeContato, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);
		// The empty label fills the left column so the checkbox sits in the right column under the
		// fields.
		new Label(compositeTop, SWT.NONE);
		
		checkButtonTodasEmpresa = new Button(compositeTop, SWT.CHECK);
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		Label lblObservacao = new Label(compositeTop, SWT.NONE);
		lblObservacao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblObservacao, true, true);
		lblObservacao.setText("Observação");
		
		txtObservacao = new Text(compositeTop, SWT.MULTI | SWT.BORDER);
		// Reassigns the local first used for the admissão field. That field keeps the GridData it
		// already received, so this new object applies only to the observação box.
		gdTxtObservacao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtObservacao.heightHint = 54;
		txtObservacao.setLayoutData(gdTxtObservacao);
		formToolkit.adapt(txtObservacao, true, true);
		
		// Spans both columns and takes the remaining vertical space, since it is the only control
		// that grabs vertical space.
		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		formToolkit.adapt(tabFolder);
		formToolkit.paintBordersFor(tabFolder);
		
		tbtmVeculosVinculados = new TabItem(tabFolder, SWT.NONE);
		tbtmVeculosVinculados.setImage(ResourceManager.getPluginImage("veiculoCte/truck16.png"));
		tbtmVeculosVinculados.setText("Veículos (Tração)");
		
		composite = new Composite(tabFolder, SWT.NONE);
		tbtmVeculosVinculados.setControl(composite);
		formToolkit.paintBordersFor(composite);
		composite.setLayout(new GridLayout(2, false));
		
		Button btnAdicionar = new Button(composite, SWT.NONE);
		btnAdicionar.setImage(ResourceManager.getPluginImage("funcoes/plus16.png"));
		// Adds a traction vehicle picked in a dialog; cancelling the dialog returns null and
		// nothing changes.
		btnAdicionar.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoCte veiculoSelecionado = DialogHelper.openVeiculoTracaoSelectionDialog();
				if (veiculoSelecionado == null) {
					return;
				}
				
				// Adding is allowed only while veiculosVinculado is empty and
				// allVeiculosReboqueVinculado has fewer than 4 entries. Example: with one traction
				// vehicle already linked, size 1 is not < 1, so the info notice is shown and
				// nothing changes. To switch vehicles, remove the current one first.
				if (viewModel.getMotorista().getVeiculosVinculado().size() < 1
						&& viewModel.getMotorista().getAllVeiculosReboqueVinculado().size() < 4) {
					// Walks every motorista from findAll except this one. If another motorista
					// already lists the chosen vehicle, the user is asked once for that motorista.
					// Confirming clears that motorista's whole veiculosVinculado list in memory;
					// declining abandons the add.
					for (Motorista motoca : viewModel.findAll()) {
						if (!motoca.equals(viewModel.getMotorista()) 
								&& motoca.getVeiculosVinculado().contains(veiculoSelecionado)) {
							if (MessageHelper.openConfirm("O veículo selecionado está vinculado a outro motorista, deseja refazer o vinculo?")) {
								motoca.getVeiculosVinculado().clear();
							} else {
								return;
							}
						}
					}
					
					// Guards against adding the same vehicle twice, and sets the vehicle's
					// back-reference to this motorista together with the list entry.
					if (!viewModel.getMotorista().getVeiculosVinculado().contains(veiculoSelecionado)) {
						veiculoSelecionado.setMotorista(viewModel.getMotorista());
						viewModel.getMotorista().getVeiculosVinculado().add(veiculoSelecionado);
					}
					// Rebinds so the table input becomes a fresh observed allVeiculosVinculado
					// list and shows the change.
					initDataBinding();
				}else {
					NotifierHelper.notifyInfo("Atenção", "Só é possível adiconar 1 veículo tração e 4 veículos reboque por motorista");
				}
			}
		});
		formToolkit.adapt(btnAdicionar, true, true);
		btnAdicionar.setText("Adicionar");
		
		Button btnRemover = new Button(composite, SWT.NONE);
		btnRemover.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
		// Removes the vehicle in the selected table row from the traction list; with nothing
		// selected it returns at once.
		btnRemover.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				VeiculoCte veiculoSelcionado = (VeiculoCte) SelectionHelper.getObject(tableViewer.getSelection());
				if (veiculoSelcionado == null) {
					return;
				}
				// Vehicles whose tipoVeiculo text is "1" are refused with the reboque warning; the
				// message tells the user to remove the tração instead.
				if (veiculoSelcionado.getTipoVeiculo().toString().equals("1")) {
					MessageHelper.openWarning("Não é possível remover um veículo do tipo Reboque. Remova o Tração que o Reboque será removido automaticamente.");
					return;
				}
				// Only entries in veiculosVinculado are removed, clearing the vehicle's motorista
				// link first. A selected row that is not in that list is left alone, but the table
				// is still rebound.
				if (viewModel.getMotorista().getVeiculosVinculado().contains(veiculoSelcionado)) {
					veiculoSelcionado.setMotorista(null);
					viewModel.getMotorista().getVeiculosVinculado().remove(veiculoSelcionado);
				}
				initDataBinding();
			}
		});
		formToolkit.adapt(btnRemover, true, true);
		btnRemover.setText("Remover");
		
		// Spans both columns under the two buttons, with a 110-pixel height hint.
		tableViewer = new TableViewer(composite, SWT.BORDER | SWT.FULL_SELECTION);
		tableVeiculo = tableViewer.getTable();
		tableVeiculo.setLinesVisible(true);
		tableVeiculo.setHeaderVisible(true);
		GridData gdTableVeiculo = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		gdTableVeiculo.heightHint = 110;
		tableVeiculo.setLayoutData(gdTableVeiculo);
		formToolkit.paintBordersFor(tableVeiculo);
		
		TableViewerColumn tvcPlaca = new TableViewerColumn(tableViewer, SWT.NONE);
		// The cast assumes every row is a VeiculoCte, as supplied by the allVeiculosVinculado list
		// set as input in initDataBinding.
		tvcPlaca.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getPlaca();
				
			}
			
		});
		TableColumn tblclmnPlaca = tvcPlaca.getColumn();
		tblclmnPlaca.setWidth(127);
		tblclmnPlaca.setText("Placa");
		
		TableViewerColumn tvcRenavam = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcRenavam.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getRenavam();
				
			}
			
		});
		TableColumn tblclmnRenavam = tvcRenavam.getColumn();
		tblclmnRenavam.setWidth(170);
		tblclmnRenavam.setText("RENAVAM");
		
		TableViewerColumn tvcTipoRodado = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTipoRodado.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getDescricaoTipoRodado();
				
			}
			
		});
		TableColumn tblclmnTipoRodado = tvcTipoRodado.getColumn();
		tblclmnTipoRodado.setWidth(230);
		tblclmnTipoRodado.setText("Tipo rodado");
		
		TableViewerColumn tvcTipoCarroceria = new TableViewerColumn(tableViewer, SWT.NONE);
		tvcTipoCarroceria.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				VeiculoCte veiculo = (VeiculoCte) element;
				return veiculo.getDescricaoTipoCarroceria();
			}
		});
		TableColumn tblclmnTipoCarroceria = tvcTipoCarroceria.getColumn();
		tblclmnTipoCarroceria.setWidth(230);
		tblclmnTipoCarroceria.setText("Tipo carroceria");
		
		// The second tab holds the audit fields, which are shown but cannot be edited.
		tbtmLog = new TabItem(tabFolder, SWT.NONE);
		tbtmLog.setImage(ImageEnum.ICONE_RELATORIO.getImage());
		tbtmLog.setText("Log");
		
		compositeTbtmLog = new Composite(tabFolder, SWT.NONE);
		tbtmLog.setControl(compositeTbtmLog);
		formToolkit.paintBordersFor(compositeTbtmLog);
		compositeTbtmLog.setLayout(new GridLayout(1, false));
		
		sctnLog = formToolkit.createSection(compositeTbtmLog, Section.TITLE_BAR);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		
		compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		// Four columns: two label/field pairs per row, with Empresa's field spanning 3 to fill its
		// row.
		compositeLog.setLayout(new GridLayout(4, false));
		
		lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");
		
		// The log fields are disabled; they are filled by binding from the motorista's log and
		// empresa and are never edited here.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		
		lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioCadastro.setText("Usuário cadastro");
		
		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataAlteracao.setText("Data alteração");
		
		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioAlteracao.setText("Usuário alteração");
		
		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmpresa.setText("Empresa");
		
		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		
		// A new motorista takes its todasEmpresas default from the logged company's
		// ParametroCadastro when one exists; otherwise its current value stays. For a saved
		// motorista owned by another company, the checkbox is disabled so its sharing can't be
		// changed from here.
		if (viewModel.getMotorista().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				viewModel.getMotorista().setTodasEmpresas(parametroCadastro.getTodasEmpresasCliente());
			} 
		} else {
			if(!viewModel.getMotorista().getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
				checkButtonTodasEmpresa.setEnabled(false);
			}
		}
		
		// The reactivate action closes the editor only on an OK status; the second argument passes
		// whether the record is currently deactivated.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Veículo reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		// Binding runs last so every widget it observes already exists, and the default applied
		// above to todasEmpresas is shown in the checkbox.
		bindingContext = initDataBinding();
	}


	/**
	 * Resolves the motorista before any widget reads it: with an id, the record is reloaded
	 * through the view model; without one, the input's own object is edited. Desativar is offered
	 * only for a saved record that is still active. The input must be a MotoristaEditorInput, or
	 * the cast throws ClassCastException.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		MotoristaEditorInput motoristaEditorInput = (MotoristaEditorInput) input;
		if (motoristaEditorInput.getMotorista().getId() != null) {
			viewModel.setMotorista(viewModel.find(motoristaEditorInput.getMotorista().getId()));
		} else {
			viewModel.setMotorista(motoristaEditorInput.getMotorista());
		}
		setShowDesativar(viewModel.getMotorista().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(motoristaEditorInput);
	}

	/**
	 * Dirty state is whatever the view model reports; this class keeps no dirty flag of its own.
	 */
	@Override
	public boolean isDirty() {
		return viewModel.isDirty();
	}
	
	/**
	 * Starts the view model's CEP lookup with the current field text and reacts when the job
	 * finishes. The done callback can run off the UI thread, so every widget change is wrapped in
	 * a UIJob.
	 */
	protected void buscarCep() {
		viewModel.buscarCep(txtCep.getText(), new JobChangeAdapter() {
			
			@Override
			public void done(IJobChangeEvent event) {
				// Success path: copies bairro into its field, rebinds so the other address fields
				// show the looked-up values, and moves focus to Numero. An exception here is
				// logged and returned as an error status for the job.
				UIJob job = new UIJob("Atualizando tela") {
					
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							txtBairro.setText(StringUtils.defaultString(viewModel.getMotorista().getBairro()));
							bindingContext = initDataBinding();
							txtNumero.forceFocus();
							return Status.OK_STATUS;
						} catch (Exception e) {
							log.error("Erro ao buscar o CEP", e);
							return MessageHelper.createErrorStatus(e.getMessage());
						}
					}
				};
				
				// An OK result schedules the success job above; any other result schedules the
				// clearing job below instead.
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					new UIJob("") {
						
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							// Failure path: clears municipio in both widget and model, clears
							// bairro and endereço, and rebinds. It then selects the CEP text for
							// re-entry and sets cepManual, so leaving the field no longer retries
							// the lookup.
							txtMunicipio.setText("");
							viewModel.getMotorista().setMunicipio(null);
							txtBairro.setText("");
							txtEndereco.setText("");
							bindingContext = initDataBinding();
							txtCep.forceFocus();
							txtCep.selectAll();
							cepManual = true;
							return Status.OK_STATUS;
						}
					}.schedule();
				}
			}
		});
	}
	
	
	/**
	 * Creates a fresh context and binds each widget to a property path on the motorista held at
	 * call time, so calling it again after that motorista changes refreshes the form. Fields
	 * observed with SWT.Modify push text into the model as the user types. The date fields given
	 * DataBindHelper converters translate between text and dates; the others use the library's
	 * default conversion. Returns the context it also stores in the field.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeMotoristaServicegetMotoristaObserveValue = PojoProperties.value("nome").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue<Object> cpfMotoristaServicegetMotoristaObserveValue = PojoProperties.value("cpf").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtCpfObserveWidget, cpfMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue<Object> cepMotoristaServicegetMotoristaObserveValue = PojoProperties.value("cep").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepMotoristaServicegetMotoristaObserveValue, null, null);
		
		// SWT.NONE observes no widget event, so typing here writes nothing to the model. The
		// widget still shows municipioSiglaEstado of the current municipio whenever the model
		// changes or the form is rebound.
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		IObservableValue<Object> municipioMotoristaServicegetMotoristaObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipioMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> bairroMotoristaServicegetMotoristaObserveValue = PojoProperties.value("bairro").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> enderecoMotoristaServicegetMotoristaObserveValue = PojoProperties.value("endereco").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> complementoMotoristaServicegetMotoristaObserveValue = PojoProperties.value("complemento").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complementoMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> numeroMotoristaServicegetMotoristaObserveValue = PojoProperties.value("numero").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> telefoneMotoristaServicegetMotoristaObserveValue = PojoProperties.value("telefone").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailMotoristaServicegetMotoristaObserveValue = PojoProperties.value("email").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtCnhObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCnh);
		IObservableValue<Object> cnhMotoristaServicegetMotoristaObserveValue = PojoProperties.value("cnh").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtCnhObserveWidget, cnhMotoristaServicegetMotoristaObserveValue, null, null);
		
		// Binds the combo's single selection directly to categoriaCnh, so the model holds one of
		// the listed strings.
		IObservableValue<Object> observeTextComboCategoriaObserveWidget = ViewerProperties.singleSelection().observe(cvCategoria);
		IObservableValue<Object> categoriaCnhMotoristaServicegetMotoristaObserveValue = PojoProperties.value("categoriaCnh").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextComboCategoriaObserveWidget, categoriaCnhMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDataVectoCnhObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataVectoCnh);
		IObservableValue<Object> dataVencimentoCnhMotoristaServicegetMotoristaObserveValue = PojoProperties.value("dataVencimentoCnh").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtDataVectoCnhObserveWidget, dataVencimentoCnhMotoristaServicegetMotoristaObserveValue, 
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtPontuacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPontuacao);
		IObservableValue<Object> pontuacaoMotoristaServicegetMotoristaObserveValue = PojoProperties.value("pontuacao").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtPontuacaoObserveWidget, pontuacaoMotoristaServicegetMotoristaObserveValue, null, null);
		
		// Bound without converters, unlike the vencimento and admissão dates.
		IObservableValue<String> observeTextTxtDataDeNascimentoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataDeNascimento);
		IObservableValue<Object> dataDeNascimentoMotoristaServicegetMotoristaObserveValue = PojoProperties.value("dataDeNascimento").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtDataDeNascimentoObserveWidget, dataDeNascimentoMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDataDeAdmissaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAdmissao);
		IObservableValue<Object> dataDeAdmissaoMotoristaServicegetMotoristaObserveValue = PojoProperties.value("dataAdmissao").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtDataDeAdmissaoObserveWidget, dataDeAdmissaoMotoristaServicegetMotoristaObserveValue, 
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRg);
		IObservableValue<Object> rgMotoristaServicegetMotoristaObserveValue = PojoProperties.value("rg").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTextObserveWidget, rgMotoristaServicegetMotoristaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtObservacaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtObservacao);
		IObservableValue<Object> observacaoMotoristaServicegetMotoristaObserveValue = PojoProperties.value("observacao").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtObservacaoObserveWidget, observacaoMotoristaServicegetMotoristaObserveValue, null, null);
		
		// Checkbox state maps to the todasEmpresas value, which addComponents may set for new
		// records before this runs.
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(viewModel.getMotorista());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		// The nested paths reach into the motorista's log. These widgets are disabled, so in
		// practice the bindings only display values.
		IObservableValue<Object> logdataCadastroServicegetNaturezaObserveValue = PojoProperties.value("log.dataCadastro").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroServicegetNaturezaObserveValue, 
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoServicegetNaturezaObserveValue = PojoProperties.value("log.dataAlteracao").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoServicegetNaturezaObserveValue, 
				DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
		
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		IObservableValue<Object> logusuarioCadastroServicegetNaturezaObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroServicegetNaturezaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logusuarioAlteracaoServicegetNaturezaObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoServicegetNaturezaObserveValue, null, null);
		
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		IObservableValue<Object> empresaServicegetNaturezaObserveValue = PojoProperties.value("empresa").observe(viewModel.getMotorista());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaServicegetNaturezaObserveValue, null, null);
		
		// Each call sets a new observed allVeiculosVinculado list as the table input, replacing
		// the previous one; this is how add and remove refresh the rows.
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setInput(PojoProperties.list("allVeiculosVinculado").observe(viewModel.getMotorista()));
		return bindingContext;
	}
}
