/*
 * Provides an editor form for creating, editing and deleting a TerceiroCte record, whose state
 * lives in a TerceiroCteService that every widget reads from and writes to. init hands the editor
 * input's record to the service. addComponents builds the sections, applies defaults for new
 * records and ends by calling initDataBinding, which ties each widget to a property of that
 * record. Leaving the CEP field can start buscarCep, a background job that fills the address
 * through a web lookup and then rebuilds the bindings on the UI thread. salvarRegistro checks the
 * record before asking the service to persist it, excluirDesativarRegistro asks the service to
 * delete it, and both close the editor on success.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.services.TerceiroCteService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.TerceiroCte;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.TerceiroEditorInput;
import br.com.velvonor.ecf.telas.widgets.VelvonorAutoComplete;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;

import java.util.Arrays;
import java.util.Objects;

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
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wb.swt.ResourceManager;

public class TerceiroEditor extends VelvonorEditor {
	/**
	 * Holds the context from the most recent initDataBinding call; buscarCep replaces it after
	 * each address lookup, so code that needs the live bindings should read this field when it
	 * uses them rather than keep an earlier reference.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.TerceiroEditor";
	/**
	 * Utilizado para alguns logs
	 */
	private Logger log = Logger.getLogger(TerceiroEditor.class);

	/*
	 * Service de terceiro Utilizado para fazer todas as operações com
	 * terceiro
	 */
	private TerceiroCteService terceiroService = new TerceiroCteService();
	private Text txtNome;
	private Text txtCpfCnpj;
	private Text txtCep;
	private Text txtMunicipio;
	private Text txtBairro;
	private Text txtEndereco;
	private Text txtComplemento;
	private Text txtNumero;
	private Text txtRazaoSocial;
	private Text txtInscricaoEstadual;
	private Text txtTelefone;
	private Text txtEmail;
	private Text txtRntrc;
	private ComboViewer cvTipoRegistro;
	private ComboViewer cvTipoProprietario;
	private Button btnIsento;
	/**
	 * Last text read from the CEP field when it lost focus; it is only compared with the record's
	 * CEP there before a lookup starts.
	 */
	protected String stringCep;
	private Button checkButtonTodasEmpresa;
	/**
	 * Toolkit on the default display that creates the sections and composites and adapts most
	 * widgets, so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtDataCadastro;
	private Text txtUsuarioCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	/**
	 * Kept as a field because both the type-of-registration listener and the end of addComponents
	 * expand or collapse it after it is built.
	 */
	private Section sctnPessoaJuridica;

	/**
	 * Creates a service; init later puts the record carried by the editor input into it.
	 */
	public TerceiroEditor() {
		this.terceiroService = new TerceiroCteService();
	}

	@Override
	protected void salvarRegistro() {
		try {

			// The general validation runs first, before the checks below that depend on whether
			// the record is a natural or a legal person.
			validar(terceiroService.getTerceiro());

			TerceiroCte terceiro2 = new TerceiroCte();

			// Legal persons need a valid CNPJ, a razão social and either an inscrição estadual or
			// the Isento box checked. The last two checks read the widgets directly rather than
			// the record.
			if (terceiroService.getTerceiro().isPessoaJuridica()) {
				if (!new CnpjValidator().isValid(terceiroService.getTerceiro().getCpfCnpj(), null)) {
					throw new br.com.velvonor.ecf.aplicacao.exceptions.ValidationException(
							"O CNPJ informado é inválido.", null);
				}
				if (txtRazaoSocial.getText().isEmpty()) {
					throw new br.com.velvonor.ecf.aplicacao.exceptions.ValidationException(
							"Informe a razão social.", null);
				}
				// Example: an empty inscrição with Isento unchecked fails; an empty inscrição with
				// Isento checked passes.
				if (txtInscricaoEstadual.getText().isEmpty() && !btnIsento.getSelection()) {
					throw new br.com.velvonor.ecf.aplicacao.exceptions.ValidationException(
							"Informe a inscrição estadual.", null);
				}
			} else {
				// Natural persons are checked only by length. '12345678901' passes with 11
				// characters, while a masked value such as '123.456.789-01' (14 characters) fails.
				// A null CPF/CNPJ throws NullPointerException here and ends in the generic error
				// branch.
				if (terceiroService.getTerceiro().getCpfCnpj().length() != 11) {
					throw new br.com.velvonor.ecf.aplicacao.exceptions.ValidationException(
							"O CPF informado deve ter 11 caracteres.", null);

				}
			}
			// Looks up any stored third party with the same document. A match with a different id
			// blocks the save, and a match with the same id is the record being edited. For a new
			// record the id is null, so any match counts as a duplicate.
			terceiro2 = terceiroService.getTerceiroByCpf(terceiroService.getTerceiro().getCpfCnpj());
			if (null != terceiro2 && !Objects.equals(terceiro2.getId(), terceiroService.getTerceiro().getId())) {
				throw new ValidationException("Já existe um terceiro cadastrado com esse CPF/CNPJ, verifique!", null);
			}

			// Persistence is delegated to the service, which holds the edited record.
			terceiroService.salvar();

			NotifierHelper.notifySuccess("Salvo com sucesso", "O terceiro foi salvo com sucesso.");
			closeThisEditor();

		} catch (ValidationException ex) {
			showValidationDialog(ex.getMessage());
		} catch (Exception e) {
			// Any other failure is logged with its stack and shown with the full trace, and the
			// editor stays open so the user can try again.
			log.error("Ocorreu um erro ao salvar o terceiro: " + e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o terceiro", e.toString(),
					ExceptionHelper.getStackTrace(e));
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		try {
			terceiroService.excluir();
			NotifierHelper.notifySuccess("Excluído com sucesso", "O terceiro foi excluído com sucesso.");
			closeThisEditor();

		} catch (Exception e) {
			log.error("Ocorreu um erro ao excluir o terceiro: " + e.getMessage(), e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao exlcuir o terceiro", e.toString(),
					ExceptionHelper.getStackTrace(e));
		}
	}

	@Override
	protected void addComponents(final Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(2, false));

		setTitulo("Terceiro");
		setImagem(ResourceManager.getPluginImage("terceiro/terceiros32.png"));

		Section sctnIdent = formToolkit.createSection(compositeTop, Section.EXPANDED);
		sctnIdent.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnIdent);
		sctnIdent.setText("Identificação");

		Composite compositeIdent = formToolkit.createComposite(sctnIdent, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdent);
		sctnIdent.setClient(compositeIdent);
		// Four columns hold label and field pairs; where a row has fewer cells, empty Labels fill
		// it so the next pair starts in the first column.
		compositeIdent.setLayout(new GridLayout(4, false));

		Label lblTipoDeRegistro = new Label(compositeIdent, SWT.NONE);
		lblTipoDeRegistro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDeRegistro, true, true);
		lblTipoDeRegistro.setText("Tipo de registro");

		// READ_ONLY keeps the user to the listed codes; the text cannot be typed freely.
		cvTipoRegistro = new ComboViewer(compositeIdent, SWT.READ_ONLY);
		cvTipoRegistro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRegistro.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Only 'F' shows Pessoa Física; any other element shows Pessoa Jurídica, and here
				// the only other input is 'J'.
				if (element.equals("F")) {
					return "Pessoa Física";
				} else {
					return "Pessoa Jurídica";
				}
			}
		});
		// The items are the raw codes stored in tipoRegistro; the label provider turns them into
		// display text.
		cvTipoRegistro.setInput(Arrays.asList("F", "J"));
		Combo comboTipoRegistro = cvTipoRegistro.getCombo();
		comboTipoRegistro.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Collapses the legal-person section, then reopens it only when the record's type
				// code is 'J'. The check reads the record, not the combo, so it sees whatever the
				// binding has stored there.
				sctnPessoaJuridica.setExpanded(false);
				if (terceiroService.getTerceiro().getTipoRegistro().equals("J")) {
					sctnPessoaJuridica.setExpanded(true);
				}
			}
		});

		GridData gdComboTipoRegistro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdComboTipoRegistro.widthHint = 139;
		comboTipoRegistro.setLayoutData(gdComboTipoRegistro);
		formToolkit.adapt(comboTipoRegistro, true, true);
		// Two empty labels complete this four-column row (label, combo, blank, blank) so Nome
		// starts on a new row.
		new Label(compositeIdent, SWT.NONE);
		new Label(compositeIdent, SWT.NONE);

		Label lblNome = new Label(compositeIdent, SWT.NONE);
		lblNome.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblNome, true, true);
		lblNome.setText("Nome (fantasia)");

		txtNome = new Text(compositeIdent, SWT.BORDER);
		txtNome.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtNome, true, true);

		Label lblCpfOuCnpj = new Label(compositeIdent, SWT.NONE);
		lblCpfOuCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCpfOuCnpj, true, true);
		lblCpfOuCnpj.setText("CPF ou CNPJ");

		txtCpfCnpj = new Text(compositeIdent, SWT.BORDER);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtCpfCnpj, true, true);

		Label lblRntrc = new Label(compositeIdent, SWT.NONE);
		lblRntrc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRntrc, true, true);
		lblRntrc.setText("RNTRC");

		txtRntrc = new Text(compositeIdent, SWT.BORDER);
		GridData gdTxtRntrc = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdTxtRntrc.widthHint = 108;
		txtRntrc.setLayoutData(gdTxtRntrc);
		formToolkit.adapt(txtRntrc, true, true);

		Label lblTipoProprietario = new Label(compositeIdent, SWT.NONE);
		lblTipoProprietario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoProprietario, true, true);
		lblTipoProprietario.setText("Tipo proprietário");

		cvTipoProprietario = new ComboViewer(compositeIdent, SWT.READ_ONLY);
		cvTipoProprietario.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoProprietario.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// Codes 0 and 1 map to the two TAC labels and every other code shows Outros; here
				// the only other code is 2. The cast relies on the input list supplying Integers.
				if ((Integer) element == 0)
					return "TAC Agregado";
				if ((Integer) element == 1)
					return "TAC Independente";

				return "Outros";
			}
		});
		cvTipoProprietario.setInput(Arrays.asList(0, 1, 2));
		Combo comboTipoPropietario = cvTipoProprietario.getCombo();
		comboTipoPropietario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(comboTipoPropietario, true, true);
		new Label(compositeIdent, SWT.NONE);
		new Label(compositeIdent, SWT.NONE);

		// The checkbox is hidden, so the user never toggles it. Once the binding syncs, its state
		// follows the record's todasEmpresas.
		checkButtonTodasEmpresa = new Button(compositeIdent, SWT.CHECK);
		checkButtonTodasEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		checkButtonTodasEmpresa.setVisible(false);
		checkButtonTodasEmpresa.setSelection(true);

		// By default a new record is visible in all companies. The company's
		// registration parameter may override this further down.
		if (this.terceiroService.getTerceiro().getId() == null) {
			this.terceiroService.getTerceiro().setTodasEmpresas(true);
		}

		// Fills the last cell after the checkbox, which spans three of the four columns.
		new Label(compositeIdent, SWT.NONE);

		Section sctnEndereco = formToolkit.createSection(compositeTop, Section.EXPANDED);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");

		Composite compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// Eight columns. The address row uses 1 + 3 + 1 + 1 + 1 + 1 cells and the Bairro/Municipio
		// row uses 1 + 3 + 1 + 3, each summing to 8.
		compositeEndereco.setLayout(new GridLayout(8, false));

		Label lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);

		txtCep = new Text(compositeEndereco, SWT.BORDER);
		GridData gdCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdCep.widthHint = 124;
		txtCep.setLayoutData(gdCep);
		formToolkit.adapt(txtCep, true, true);
		// Starts a lookup only when the field is non-empty and differs from the record's CEP.
		// Example: if the record holds the same eight digits the field shows, tabbing through does
		// nothing; if the digits were changed, the new value is stored on the record and buscarCep
		// runs.
		txtCep.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				stringCep = txtCep.getText();
				if (StringUtils.isNotEmpty(stringCep)
						&& !stringCep.equals(terceiroService.getTerceiro().getCep())) {
					terceiroService.getTerceiro().setCep(stringCep);
					buscarCep();
				}
			}
		});
		txtCep.setToolTipText(
				"Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Eight characters is a CEP without its hyphen, as the tooltip asks.
		txtCep.setTextLimit(8);
		// Six empty labels complete the CEP row (label, field and six blanks make 8) so Endereço
		// starts the next row.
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

		txtNumero = new Text(compositeEndereco, SWT.BORDER);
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

		Label lblCidade = new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Municipio");

		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		
		// Proposals are loaded once, when the form is built.
		String[] listaProposal = new MunicipioService().getListaProposal() ;

		final VelvonorAutoComplete gAutoComplete = new VelvonorAutoComplete(txtMunicipio,
				new TextContentAdapter(), listaProposal);
		
		// A chosen proposal is split on ' - ' into city and state abbreviation, so 'Cidade - UF'
		// gives ['Cidade', 'UF'], and the matching municipality object is set on the record. A
		// proposal without ' - ' makes index 1 out of range and throws
		// ArrayIndexOutOfBoundsException.
		gAutoComplete.addListener(proposal -> {
			String[] cidadeEstado = proposal.getContent().split(" - ");
			terceiroService.getTerceiro().setMunicipio(new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
		});

		Section sctnContato = formToolkit.createSection(compositeTop, Section.EXPANDED);
		sctnContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contato");

		Composite compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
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
		lblEmail.setText("E-mail");

		txtEmail = new Text(compositeContato, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtEmail, true, true);

		// TWISTIE lets the user fold the section by hand; the code also collapses it for 'F'
		// records and through the type combo listener.
		sctnPessoaJuridica = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.EXPANDED);
		sctnPessoaJuridica.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnPessoaJuridica);
		sctnPessoaJuridica.setText("Pessoa jurídica");

		Composite compositePessoaJuridica = formToolkit.createComposite(sctnPessoaJuridica, SWT.NONE);
		formToolkit.paintBordersFor(compositePessoaJuridica);
		sctnPessoaJuridica.setClient(compositePessoaJuridica);
		// Three columns: the label, then the razão social spanning two cells, or the inscrição
		// field followed by the Isento checkbox.
		compositePessoaJuridica.setLayout(new GridLayout(3, false));

		Label lblRazaoSocial = new Label(compositePessoaJuridica, SWT.NONE);
		lblRazaoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRazaoSocial, true, true);
		lblRazaoSocial.setText("Razão social");

		txtRazaoSocial = new Text(compositePessoaJuridica, SWT.BORDER);
		txtRazaoSocial.setText("");
		txtRazaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		formToolkit.adapt(txtRazaoSocial, true, true);

		Label lblInscEstadual = new Label(compositePessoaJuridica, SWT.NONE);
		lblInscEstadual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscEstadual, true, true);
		lblInscEstadual.setText("Insc. estadual");

		txtInscricaoEstadual = new Text(compositePessoaJuridica, SWT.BORDER);
		GridData gdTxtInscricaoEstadual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtInscricaoEstadual.widthHint = 114;
		txtInscricaoEstadual.setLayoutData(gdTxtInscricaoEstadual);
		formToolkit.adapt(txtInscricaoEstadual, true, true);

		btnIsento = new Button(compositePessoaJuridica, SWT.CHECK);
		btnIsento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// This listener is added before initDataBinding registers the binding's own
				// listener on the button, and SWT calls listeners in the order they were added. So
				// the record still holds the previous isento value here. False means the box was
				// just checked: the inscrição is cleared in the record and the widget, and the
				// field is disabled. True means it was just unchecked, so the field is enabled
				// again.
				if (!terceiroService.getTerceiro().getIsento()) {
					terceiroService.getTerceiro().setInscricaoEstadual(null);
					txtInscricaoEstadual.setText("");
					txtInscricaoEstadual.setEnabled(false);
				} else
					txtInscricaoEstadual.setEnabled(true);
			}
		});

		btnIsento.setText("Isento");
		formToolkit.adapt(btnIsento, true, true);

		Section sctnLog = formToolkit.createSection(compositeTop, Section.TWISTIE | Section.EXPANDED);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		// Starts expanded, but the TWISTIE style lets the user collapse the audit fields.
		sctnLog.setExpanded(true);

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		lblDataCadastro.setText("Data cadastro");

		// The date controls and user fields in this section are disabled, so they only show the
		// record's audit data through the bindings.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		final GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);

		Label lblUsuarioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsuarioCadastro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblDataAlteracao = new Label(compositeLog, SWT.NONE);
		lblDataAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblDataAlteracao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblUsuarioAlteracao = new Label(compositeLog, SWT.NONE);
		lblUsuarioAlteracao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblUsuarioAlteracao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));

		// Fim do layout

		if (terceiroService.getTerceiro().getTipoRegistro().equals("F")) {
			sctnPessoaJuridica.setExpanded(false);
		}

		// For a new record, Isento starts checked. When the logged company has a registration
		// parameter, its getTodasEmpresasCliente value replaces the todasEmpresas default set
		// earlier in this method.
		if (terceiroService.getTerceiro().getId() == null) {
			btnIsento.setSelection(true);
			ParametroCadastro parametroCadastro = new ParametroCadastroService()
					.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				terceiroService.getTerceiro().setTodasEmpresas(parametroCadastro.getTodasEmpresasCliente());
			}
		}

		// An exempt record keeps no inscrição. It is cleared on the record before binding, so the
		// disabled field starts empty.
		if (terceiroService.getTerceiro().getIsento()) {
			terceiroService.getTerceiro().setInscricaoEstadual(null);
			txtInscricaoEstadual.setEnabled(false);
		}

		// Binding comes last so every bound widget exists and the record already holds the
		// defaults above.
		bindingContext = initDataBinding();
	}

	/**
	 * Runs the CEP lookup in a background Job so the web call does not block the UI, and lets the
	 * returned lookup object write the address into the record. The widgets are refreshed
	 * afterwards in a UIJob, because SWT widgets may only be touched on the display thread.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// Progress adds up to 80 of the declared 100 units (20 + 30 + 30) before
					// done() marks the task finished.
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					monitor.worked(20);
					// Reads the CEP from the record, which the focus listener updated just before
					// calling this method.
					IBuscaCEP buscaCep = CEPWebService.getCep(terceiroService.getTerceiro().getCep());
					monitor.worked(30);
					buscaCep.setLogradouroTerceiro(terceiroService.getTerceiro());
					monitor.worked(30);
					monitor.done();
				} catch (Exception e) {
					// Any failure becomes an error status, which sends the listener below to the
					// branch that blanks the address fields.
					return MessageHelper.createErrorStatus(e.getMessage());
				}

				return Status.OK_STATUS;

			}
		};

		// A user job shows its progress to the user.
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			// Runs when the job ends, which may be off the UI thread, so both outcomes hand their
			// widget work to a UIJob.
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// Only Bairro is set by hand. Rebuilding the bindings then syncs the
							// rest of the record, including the looked-up address, into the
							// widgets. Focus moves to Número, which the lookup does not fill.
							txtBairro.setText(StringUtils.defaultString(terceiroService.getTerceiro().getBairro()));
							bindingContext = initDataBinding();
							txtNumero.forceFocus();

							return Status.OK_STATUS;

						} catch (Exception e) {
							return MessageHelper.createErrorStatus(e.getMessage());
						}
					}

				};

				if (event.getResult().isOK()) {
					job.schedule();

				} else {
					// Blanks the address texts while the old bindings are still active, so their
					// Modify listeners carry the empty values to the record. The rebuilt bindings
					// then sync from that record.
					new UIJob("") {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							txtMunicipio.setText("");
							txtBairro.setText("");
							txtEndereco.setText("");
							bindingContext = initDataBinding();
							return Status.OK_STATUS;

						}
					}.schedule();
				}

			}

		});
	}

	@Override
	public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
		final TerceiroEditorInput terceiroEditorInput = (TerceiroEditorInput) input;

		terceiroService.setTerceiro(terceiroEditorInput.getTerceiro());
		setShowExcluir(terceiroService.getTerceiro().getId() != null && !terceiroService.isDesativado());
		this.setSite(site);
		setInput(terceiroEditorInput);
	}

	@Override
	public boolean isDirty() {
		return terceiroService.isDirty();
	}

	/**
	 * Creates a new context on each call and binds each widget to a record property. The default
	 * strategies sync the record into the widgets at bind time, and most text widgets push edits
	 * back on every Modify event. Dotted paths such as 'log.dataCadastro' read through the
	 * record's sub-objects. The method is called at the end of addComponents and again after every
	 * CEP lookup.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		IObservableValue< Object> observeTextComboTipoRegistroObserveWidget = ViewerProperties.singleSelection().observe(cvTipoRegistro);
		IObservableValue< Object> tipoRegistroTerceiroServicegetTerceiroObserveValue = PojoProperties.value("tipoRegistro").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextComboTipoRegistroObserveWidget, tipoRegistroTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue< Object> nomeTerceiroServicegetTerceiroObserveValue = PojoProperties.value("nome").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtCpfCnpjObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpfCnpj);
		IObservableValue< Object> cpfCnpjTerceiroServicegetTerceiroObserveValue = PojoProperties.value("cpfCnpj").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtCpfCnpjObserveWidget, cpfCnpjTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtRntrcObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRntrc);
		IObservableValue< Object> rntrcTerceiroServicegetTerceiroObserveValue = PojoProperties.value("rntrc").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtRntrcObserveWidget, rntrcTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue< Object> observeTextComboTipoPropietarioObserveWidget = ViewerProperties.singleSelection().observe(cvTipoProprietario);
		IObservableValue< Object> tipoProprietarioTerceiroServicegetTerceiroObserveValue = PojoProperties.value("tipoProprietario").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextComboTipoPropietarioObserveWidget, tipoProprietarioTerceiroServicegetTerceiroObserveValue, null, null);
		// SWT.NONE registers for no change events, so typing in the CEP field never reaches the
		// record through this binding; the focus listener in addComponents writes the CEP instead,
		// which lets it compare the old and new values first.
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue< Object> cepTerceiroServicegetTerceiroObserveValue = PojoProperties.value("cep").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMunicipio);
		// The text shows the municipio's municipioSiglaEstado property, while the autocomplete
		// listener replaces the municipio object itself.
		IObservableValue< Object> municipioTerceiroServicegetTerceiroObserveValue = PojoProperties.value("municipio.municipioSiglaEstado").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipioTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtBairoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue< Object> bairroTerceiroServicegetTerceiroObserveValue = PojoProperties.value("bairro").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtBairoObserveWidget, bairroTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue< Object> enderecoTerceiroServicegetTerceiroObserveValue = PojoProperties.value("endereco").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue< Object> complementoTerceiroServicegetTerceiroObserveValue = PojoProperties.value("complemento").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complementoTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue< Object> numeroTerceiroServicegetTerceiroObserveValue = PojoProperties.value("numero").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue< Object> telefoneTerceiroServicegetTerceiroObserveValue = PojoProperties.value("telefone").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue< Object> emailTerceiroServicegetTerceiroObserveValue = PojoProperties.value("email").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtRazaoSocialObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRazaoSocial);
		IObservableValue< Object> razaoSocialTerceiroServicegetTerceiroObserveValue = PojoProperties.value("razaoSocial").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtRazaoSocialObserveWidget, razaoSocialTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<String> observeTextTxtInscricaoEstadualObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscricaoEstadual);
		IObservableValue< Object> inscricaoEstadualTerceiroServicegetTerceiroObserveValue = PojoProperties.value("inscricaoEstadual").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtInscricaoEstadualObserveWidget, inscricaoEstadualTerceiroServicegetTerceiroObserveValue, null, null);
		// Registered after the Isento selection listener from addComponents, so that listener
		// still sees the record's previous isento value.
		IObservableValue<Boolean> observeSelectionBtnIsentoObserveWidget = WidgetProperties.selection().observe(btnIsento);
		IObservableValue< Object> isentoTerceiroServicegetTerceiroObserveValue = PojoProperties.value("isento").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeSelectionBtnIsentoObserveWidget, isentoTerceiroServicegetTerceiroObserveValue, null, null);
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue< Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("todasEmpresas").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue< Object> logdataCadastroServicegetNaturezaObserveValue = PojoProperties.value("log.dataCadastro").observe(terceiroService.getTerceiro());
		// Date text passes through DataBindHelper strategies: string to date on the way to the
		// record, and date to string on the way back to the widget.
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroServicegetNaturezaObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue< Object> logdataAlteracaoServicegetNaturezaObserveValue = PojoProperties.value("log.dataAlteracao").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoServicegetNaturezaObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioCadastro);
		// The user fields show the nome of the users held in the record's log, following nested
		// paths.
		IObservableValue< Object> logusuarioCadastroServicegetNaturezaObserveValue = PojoProperties.value("log.usuarioCadastro.nome").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logusuarioCadastroServicegetNaturezaObserveValue, null, null);
		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUsuarioAlteracao);
		IObservableValue< Object> logusuarioAlteracaoServicegetNaturezaObserveValue = PojoProperties.value("log.usuarioAlteracao.nome").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logusuarioAlteracaoServicegetNaturezaObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmpresa);
		// Empresa is bound with default strategies to a disabled field, so it is shown but not
		// edited here.
		IObservableValue< Object> empresaServicegetNaturezaObserveValue = PojoProperties.value("empresa").observe(terceiroService.getTerceiro());
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaServicegetNaturezaObserveValue, null, null);
		return bindingContext;
	}

}
