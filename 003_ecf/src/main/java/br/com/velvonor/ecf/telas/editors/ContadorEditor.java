/*
 * An Eclipse editor form for one accountant record and the firm it works for. It builds two SWT
 * form sections and binds most text fields to properties of the record held by ContadorService
 * through JFace data binding. Entering a CEP or pressing the globe button starts a background Job
 * that calls a web service and writes the results straight into that record. A UIJob then
 * refreshes the screen and rebuilds the bindings. init must set the record before addComponents
 * runs, because the widgets, the bindings and setStringMunicipioCep all read
 * service.getContador().
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.services.ContadorService;
import br.com.velvonor.ecf.aplicacao.services.MunicipioService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import br.com.velvonor.ecf.telas.editors.editorsInput.ContadorEditorInput;
import br.com.velvonor.ecf.telas.widgets.VelvonorAutoComplete;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCepText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedFoneText;

import org.apache.commons.lang3.StringUtils;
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
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;

/**
 * Editor whose widgets all edit the single record kept in service; save, delete, the dirty flag
 * and both lookups go through that same service.
 */
public class ContadorEditor extends VelvonorEditor {
	/**
	 * Reassigned by initDataBindings after each lookup, so it always refers to the latest context,
	 * built against the current record.
	 */
	DataBindingContext bindingContext;
	public static final String ID = "br.com.velvonor.ecf.telas.editors.ContadorEditor";
	/**
	 * Owns the record being edited; every binding, validation and lookup reaches it through
	 * getContador() rather than through a copy.
	 */
	private ContadorService service = new ContadorService();
	/**
	 * Holds the CEP text shared by the focus listener, buscaDadosByCnpj and the buscarCep job,
	 * which reads it later on a worker thread.
	 */
	private String stringCep;

	private Text txtNome;
	private Text txtCpf;
	private Text txtCrc;
	/**
	 * Kept as a field so the CNPJ mask can be applied before the Text control is taken from it.
	 */
	private VelvonorFormattedCpfCnpjText cnpjEmpresaFormatter;
	private Text txtCnpjEmpresa;
	private Text txtNomeFantasia;
	private Text txtCep;
	private Text txtMunicipio;
	private Text txtBairro;
	private Text txtEndereco;
	private Text txtNumero;
	private Text txtComplemento;
	private Text txtFax;
	private Text txtTelefone;
	private Text txtEmail;

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	@Override
	protected void salvarRegistro() {
		try {
			validar(service.getContador());

			// The company CNPJ is optional: null skips the check, but any non-null value must pass
			// CnpjValidator after FormatterHelper.getNumbers is applied.
			if ((service.getContador().getCnpjEmpresa() != null)
					&& (!new CnpjValidator().isValid(FormatterHelper.getNumbers(service.getContador().getCnpjEmpresa()), null))) {
				throw new ValidationException("O CNPJ informado é inválido.", null);
			}
			
			// These two checks read the widget text, not the record; the município field is not
			// bound, so its text is the only sign that a city was chosen.
			if (txtNomeFantasia.getText().isEmpty()) {
				throw new ValidationException("Informe a razão social.", null);
			}
			
			if (txtMunicipio.getText().isEmpty()) {
				throw new ValidationException("É obrigatório informar o município", null);
			}
			
			// The CPF must give exactly 11 characters after FormatterHelper.getNumbers, whatever
			// mask the field shows.
			if (FormatterHelper.getNumbers(service.getContador().getCpf()).length() != 11) {
				throw new ValidationException("O CPF informado deve ter 11 caracteres.", null);
			}
			
			service.salvar();
			MessageHelper.openInformation("Contador salvo com sucesso!");
			closeThisEditor();
		} catch (ValidationException e) {
			showValidationDialog(e.getMessage());
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o contador", e.getMessage());
		}
	}

	@Override
	protected void excluirDesativarRegistro() {
		try {
			service.excluir();
			MessageHelper.openInformation("Contador excluido com sucesso!");
			closeThisEditor();
		} catch (Exception e) {
			MessageHelper.openErrorStatus("Ocorreu um erro ao excluir o contador", e.getMessage());
			e.printStackTrace();
		}
	}

	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(2, false));

		Section sctnDadosContador = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnDadosContador = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_sctnDadosContador.widthHint = 1007;
		sctnDadosContador.setLayoutData(gd_sctnDadosContador);
		formToolkit.paintBordersFor(sctnDadosContador);
		sctnDadosContador.setText("Dados Contador");

		Composite compositeDadosContador = formToolkit.createComposite(sctnDadosContador, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosContador);
		sctnDadosContador.setClient(compositeDadosContador);
		// Four columns: the Nome label plus its text spanning three cells, then a row of CRC
		// label, CRC text, CPF label and CPF text.
		compositeDadosContador.setLayout(new GridLayout(4, false));

		Label lblNome = new Label(compositeDadosContador, SWT.NONE);
		lblNome.setText("Nome");

		txtNome = new Text(compositeDadosContador, SWT.BORDER);
		GridData gd_txtNome = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gd_txtNome.widthHint = 491;
		txtNome.setLayoutData(gd_txtNome);

		Label lblCrc = new Label(compositeDadosContador, SWT.NONE);
		lblCrc.setText("CRC");

		txtCrc = new Text(compositeDadosContador, SWT.BORDER);
		GridData gd_txtCrc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCrc.widthHint = 220;
		txtCrc.setLayoutData(gd_txtCrc);

		Label lblCpf = new Label(compositeDadosContador, SWT.NONE);
		lblCpf.setText("CPF");

		txtCpf = new VelvonorFormattedCpfCnpjText(compositeDadosContador, SWT.BORDER).getControl();
		GridData gd_txtCpf = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gd_txtCpf.widthHint = 220;
		txtCpf.setLayoutData(gd_txtCpf);
		// 14 characters fits a masked CPF such as 123.456.789-09 (11 digits plus 3 separators).
		txtCpf.setTextLimit(14);

		Section sctnDadosContabilidade = formToolkit.createSection(compositeTop, ExpandableComposite.TITLE_BAR);
		GridData gd_sctnDadosContabilidade = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_sctnDadosContabilidade.widthHint = 1007;
		sctnDadosContabilidade.setLayoutData(gd_sctnDadosContabilidade);
		formToolkit.paintBordersFor(sctnDadosContabilidade);
		sctnDadosContabilidade.setText("Dados Contabilidade");

		Composite compositeDadosContabilidade = formToolkit.createComposite(sctnDadosContabilidade, SWT.NONE);
		formToolkit.paintBordersFor(compositeDadosContabilidade);
		sctnDadosContabilidade.setClient(compositeDadosContabilidade);
		// Five columns per row. For example, the first row is Nome fantasia label, its text, CNPJ
		// label, CNPJ text and the lookup button; the FAX, Município and Complemento texts span
		// two cells to end their rows.
		compositeDadosContabilidade.setLayout(new GridLayout(5, false));

		Label lblNomeFantasia = new Label(compositeDadosContabilidade, SWT.NONE);
		lblNomeFantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNomeFantasia.setText("Nome (fantasia)");

		txtNomeFantasia = new Text(compositeDadosContabilidade, SWT.BORDER);
		GridData gd_txtNomeFantasia = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNomeFantasia.widthHint = 372;
		txtNomeFantasia.setLayoutData(gd_txtNomeFantasia);

		Label lblCnpj = new Label(compositeDadosContabilidade, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCnpj.setText("CNPJ");

		cnpjEmpresaFormatter = new VelvonorFormattedCpfCnpjText(compositeDadosContabilidade, SWT.BORDER);
		cnpjEmpresaFormatter.setMascaraCnpj();
		txtCnpjEmpresa = cnpjEmpresaFormatter.getControl();
		GridData gd_txtCnpjEmpresa = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtCnpjEmpresa.widthHint = 372;
		txtCnpjEmpresa.setLayoutData(gd_txtCnpjEmpresa);
		// 18 characters fits a masked CNPJ: 14 digits plus the 4 separators of the mask.
		txtCnpjEmpresa.setTextLimit(18);

		Button btnBuscaCNPJWebService = new Button(compositeDadosContabilidade, SWT.NONE);

		// The lookup uses the CNPJ already bound into the record, not the raw widget text.
		btnBuscaCNPJWebService.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscaDadosByCnpj();
			}
		});

		btnBuscaCNPJWebService.setToolTipText("Busca os dados da empresa baseado no CNPJ informado.");
		btnBuscaCNPJWebService.setImage(ImageEnum.ICONE_GLOBO.getImage());
		formToolkit.adapt(btnBuscaCNPJWebService, true, true);

		Label lblTelefone = new Label(compositeDadosContabilidade, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblTelefone.setText("Telefone");

		txtTelefone = new VelvonorFormattedFoneText(compositeDadosContabilidade, SWT.BORDER).getControl();
		txtTelefone.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblFax = new Label(compositeDadosContabilidade, SWT.NONE);
		lblFax.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblFax.setText("FAX");

		txtFax = new VelvonorFormattedFoneText(compositeDadosContabilidade, SWT.BORDER).getControl();
		GridData gd_txtFax = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtFax.widthHint = 372;
		txtFax.setLayoutData(gd_txtFax);

		Label lblCep = new Label(compositeDadosContabilidade, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");

		txtCep = new VelvonorFormattedCepText(compositeDadosContabilidade, SWT.BORDER).getControl();
		// When the field loses focus with exactly 9 characters (8 digits plus the dash), the
		// record gets the CEP without its dash and the address lookup starts; shorter input does
		// nothing.
		txtCep.addFocusListener(new FocusAdapter() {

			@Override
			public void focusLost(FocusEvent e) {
				stringCep = txtCep.getText();
				if ((stringCep.trim().length() == 9) && (StringUtils.isNotBlank(stringCep))) {
					service.getContador().setCep(stringCep.replace("-", ""));
					buscarCep();
				}
			}

			@Override
			public void focusGained(FocusEvent e) {
				stringCep = txtCep.getText();
			}
		});
		txtCep.setToolTipText(
				"Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// 9 characters means 8 digits and one dash, the length the focus listener waits for.
		txtCep.setTextLimit(9);
		GridData gd_txtCep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtCep.widthHint = 372;
		txtCep.setLayoutData(gd_txtCep);

		Label lblMunicpio = new Label(compositeDadosContabilidade, SWT.NONE);
		lblMunicpio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblMunicpio.setText("Município");

		txtMunicipio = new Text(compositeDadosContabilidade, SWT.BORDER);
		GridData gd_txtMunicipio = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);
		gd_txtMunicipio.widthHint = 372;
		txtMunicipio.setLayoutData(gd_txtMunicipio);

		// The proposal list is loaded once when the form is built. Each accepted proposal must
		// have the form "city - state", because it is split on " - " and both parts are used to
		// fetch the Municipio stored in the record.
		String[] listaProposal = new MunicipioService().getListaProposal();
		VelvonorAutoComplete gAutoComplete = new VelvonorAutoComplete(txtMunicipio, new TextContentAdapter(),
				listaProposal);
		gAutoComplete.addListener(new IContentProposalListener() {

			@Override
			public void proposalAccepted(IContentProposal proposal) {
				String[] cidadeEstado = proposal.getContent().split(" - ");
				service.getContador().setMunicipio(
						new MunicipioService().getByCidadeEstadoSigla(cidadeEstado[0], cidadeEstado[1]));
			}
		});

		// Called only now because it writes into txtMunicipio and txtCep, which exist from this
		// point on.
		setStringMunicipioCep();

		Label lblEndereo = new Label(compositeDadosContabilidade, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");

		txtEndereco = new Text(compositeDadosContabilidade, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblNmero = new Label(compositeDadosContabilidade, SWT.NONE);
		lblNmero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNmero.setText("Número");

		txtNumero = new Text(compositeDadosContabilidade, SWT.BORDER);
		GridData gd_txtNumero = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gd_txtNumero.widthHint = 165;
		txtNumero.setLayoutData(gd_txtNumero);
		// Empty filler so the Endereço/Número row takes all five columns.
		new Label(compositeDadosContabilidade, SWT.NONE);

		Label lblBairro = new Label(compositeDadosContabilidade, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblBairro.setText("Bairro");

		txtBairro = new Text(compositeDadosContabilidade, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));

		Label lblComplemento = new Label(compositeDadosContabilidade, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblComplemento.setText("Complemento");

		txtComplemento = new Text(compositeDadosContabilidade, SWT.BORDER);
		GridData gd_txtComplemento = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gd_txtComplemento.widthHint = 372;
		txtComplemento.setLayoutData(gd_txtComplemento);

		Label lblEmail = new Label(compositeDadosContabilidade, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEmail.setText("Email");

		txtEmail = new Text(compositeDadosContabilidade, SWT.BORDER);
		txtEmail.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		// Three fillers complete the Email row of five cells.
		new Label(compositeDadosContabilidade, SWT.NONE);
		new Label(compositeDadosContabilidade, SWT.NONE);
		new Label(compositeDadosContabilidade, SWT.NONE);

		// Must be the last step: the bindings observe every text field created above.
		bindingContext = initDataBindings();
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ContadorEditorInput cei = (ContadorEditorInput) input;
		if (cei.getContador().getId() != null) {
			service.setContador(service.find(cei.getContador().getId()));
		} else {
			service.setContador(cei.getContador());
		}
		setShowExcluir(service.getContador().getId() != null);
		setSite(site);
		setInput(input);

	}

	/**
	 * Runs only for saved records. It shows the município as "name - state name" and fills the
	 * CEP, because the município field has no binding and the CEP widget is set here before the
	 * bindings exist.
	 */
	private void setStringMunicipioCep() {
		if ((service.getContador() != null) && (service.getContador().getId() != null)) {
			Municipio mun = service.getContador().getMunicipio();
			txtMunicipio.setText(new StringBuilder(String.valueOf(mun.getNome())).append(" - ")
					.append(mun.getEstado().getNome()).toString());
			String cepCliFor = service.getContador().getCep();
			if (cepCliFor != null) {
				txtCep.setText(cepCliFor);
			}
		}
	}

	/**
	 * A Job queries CEPWebService with stringCep and copies the address into the record through
	 * setLogradouroContador. If the query fails, a warning is posted to the UI thread with
	 * asyncExec and the job returns CANCEL. When the job ends, a UIJob updates the screen; a new
	 * binding context is built so that fields written directly into the record are copied into
	 * their widgets.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);
					// Reports 20 and then 30 units of the 100 declared, then done() ends the task.
					monitor.worked(20);
					buscaCep.setLogradouroContador(service.getContador());
					monitor.worked(30);
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							NotifierHelper.notifyWarn("Erro",
									"O CEP inserido não foi encontrado. Preencha o endereço manualmente");
						}
					});
					return Status.CANCEL_STATUS;
				}
			}
		};
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {

				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The município text is filled only when the lookup set a Municipio;
							// the bairro is set even when it is null, using
							// StringUtils.defaultString, which gives an empty string.
							if ((service.getContador() != null) && (service.getContador().getMunicipio() != null)) {
								Municipio mun = service.getContador().getMunicipio();
								txtMunicipio.setText(
										new StringBuilder(String.valueOf(mun.getNome())).append(" - ").append(mun.getEstado().getNome()).toString());
							}

							txtBairro.setText(StringUtils.defaultString(service.getContador().getBairro()));
							// A new context copies every bound record property into its widget,
							// which updates endereço and other fields the lookup wrote without the
							// widgets noticing.
							bindingContext = initDataBindings();
							txtNumero.forceFocus();
							return Status.OK_STATUS;
						} catch (Exception ex) {
							return MessageHelper.createErrorStatus(ex.getMessage());
						}

					}

				};
				// OK only on a lookup that succeeded; the CANCEL from the catch block takes the
				// reset branch.
				if (event.getResult().isOK()) {
					job.schedule();
				} else {
					// On failure only the widget texts are cleared; the record keeps any município
					// it had. Focus goes back to the CEP with its text selected so the user can
					// retype it.
					new UIJob("") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							txtMunicipio.setText("");
							txtBairro.setText("");
							bindingContext = initDataBindings();
							txtCep.forceFocus();
							txtCep.selectAll();
							return Status.OK_STATUS;
						}
					}.schedule();

				}
			}
		});
	}

	/**
	 * Does nothing when the record has no CNPJ. A CNPJ that is empty, fails the validator or does
	 * not give 14 characters from FormatterHelper.getNumbers only triggers a warning. Otherwise a
	 * Job fetches the company data and copies it into the record with
	 * setDadosContadorContabilidade. A null result gives CANCEL, and a CNPJWebServiceException
	 * gives an error status carrying its message.
	 */
	protected void buscaDadosByCnpj() {
		if (service.getContador().getCnpjEmpresa() == null) {
			return;
		}
		if ((!service.getContador().getCnpjEmpresa().isEmpty())
				&& (new CnpjValidator().isValid(FormatterHelper.getNumbers(service.getContador().getCnpjEmpresa()), null))
				&& FormatterHelper.getNumbers(service.getContador().getCnpjEmpresa()).length() == 14) {
			Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj...") {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					try {
						monitor.beginTask("Aguarde enquanto o sistema busca os dados da empresa", IProgressMonitor.UNKNOWN);

						DadosCnpjReceita dados = CNPJWebService
								.getDadosCNPJWebService(service.getContador().getCnpjEmpresa());
						if (dados != null) {
							dados.setDadosContadorContabilidade(service.getContador());
							monitor.done();
							return Status.OK_STATUS;
						}
						return Status.CANCEL_STATUS;
					} catch (CNPJWebServiceException e1) {
						return MessageHelper
								.createErrorStatus(e1.getMessage() != null ? e1.getMessage() : e1.getLocalizedMessage());
					}
				}
			};
			jobBuscaDadosByCnpj.setUser(true);
			jobBuscaDadosByCnpj.schedule();
			// After a lookup that succeeded, a record that now has a CEP chains into buscarCep,
			// and that call refreshes the screen and rebuilds the bindings. Without a CEP nothing
			// is rebound here.
			jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
				@Override
				public void done(IJobChangeEvent event) {
					UIJob job = new UIJob("Atualizando tela") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (StringUtils.isNotEmpty(service.getContador().getCep())) {
								// buscarCep reads stringCep, so it has to be set from the record
								// before the call.
								stringCep = service.getContador().getCep();
								buscarCep();
							}
							return Status.OK_STATUS;
						}
					};
					if (event.getResult().isOK()) {
						job.schedule();
					}
				}
			});
		} else {
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
		}
	}

	@Override
	public boolean isDirty() {
		return service.isDirty();
	}

	/**
	 * Each call builds a fresh context that binds each text widget to the property of the same
	 * name on whatever record service.getContador() returns at that moment. The binding follows
	 * Modify events, so every keystroke updates the record. The município field is left out on
	 * purpose; it is set only by a proposal or a lookup.
	 */
	protected DataBindingContext initDataBindings() {
		DataBindingContext bindingContext = new DataBindingContext();

		/*********************************************
		 * Dados Contador
		 *********************************************/

		// Campo Nome
		IObservableValue<String> observeTextTxtNomeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
		IObservableValue<Object> nomeServicegetContadorObserveValue = PojoProperties.value("nome")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtNomeObserveWidget, nomeServicegetContadorObserveValue, null, null);

		// Campo CPF
		IObservableValue<String> observeTextTxtCpfObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCpf);
		IObservableValue<Object> cpfServicegetContadorObserveValue = PojoProperties.value("cpf")
				.observe(service.getContador());
		// bindValue takes the widget-to-record strategy first and the record-to-widget strategy
		// second; the CPF, CNPJ, CEP and phone fields use the DataBindHelper pairs, and the others
		// copy text unchanged.
		bindingContext.bindValue(observeTextTxtCpfObserveWidget, cpfServicegetContadorObserveValue,
				DataBindHelper.cpfCnpjToStringConvert(), DataBindHelper.stringToCpfCnpjConverter());

		// Campo CRC
		IObservableValue<String> observeTextTxtCrcObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCrc);
		IObservableValue<Object> crcServicegetContadorObserveValue = PojoProperties.value("crc")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtCrcObserveWidget, crcServicegetContadorObserveValue, null, null);

		/*********************************************
		 * Dados Empresa
		 *********************************************/
		// Campo Nome Fantasia
		IObservableValue<String> observeTextTxtNomeFantasiaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNomeFantasia);
		IObservableValue<Object> nomeEmpresaServicegetContadorObserveValue = PojoProperties.value("nomeEmpresa")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtNomeFantasiaObserveWidget, nomeEmpresaServicegetContadorObserveValue,
				null, null);

		// Campo CNPJ Empresa
		IObservableValue<String> observeTextTxtCnpjEmpresaObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtCnpjEmpresa);
		IObservableValue<Object> cnpjEmpresaServicegetContadorObserveValue = PojoProperties.value("cnpjEmpresa")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtCnpjEmpresaObserveWidget, cnpjEmpresaServicegetContadorObserveValue,
				DataBindHelper.cpfCnpjToStringConvert(), DataBindHelper.stringToCpfCnpjConverter());

		// Campo CEP
		IObservableValue<String> observeTextTxtCepObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCep);
		IObservableValue<Object> cepServicegetContadorObserveValue = PojoProperties.value("cep")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtCepObserveWidget, cepServicegetContadorObserveValue,
				DataBindHelper.cepToStringConvert(), DataBindHelper.stringToCepConvert());

		// Campo Bairro
		IObservableValue<String> observeTextTxtBairroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtBairro);
		IObservableValue<Object> bairroServicegetContadorObserveValue = PojoProperties.value("bairro")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtBairroObserveWidget, bairroServicegetContadorObserveValue, null, null);

		// Campo Endereço
		IObservableValue<String> observeTextTxtEnderecoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtEndereco);
		IObservableValue<Object> enderecoServicegetContadorObserveValue = PojoProperties.value("endereco")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtEnderecoObserveWidget, enderecoServicegetContadorObserveValue, null,
				null);

		// Campo Número
		IObservableValue<String> observeTextTxtNumeroObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtNumero);
		IObservableValue<Object> numeroServicegetContadorObserveValue = PojoProperties.value("numero")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtNumeroObserveWidget, numeroServicegetContadorObserveValue, null, null);

		// Campo Complemento
		IObservableValue<String> observeTextTxtComplementoObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtComplemento);
		IObservableValue<Object> complementoServicegetContadorObserveValue = PojoProperties.value("complemento")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtComplementoObserveWidget, complementoServicegetContadorObserveValue,
				null, null);

		// Campo FAX
		IObservableValue<String> observeTextTxtFaxObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFax);
		IObservableValue<Object> faxServicegetContadorObserveValue = PojoProperties.value("fax")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtFaxObserveWidget, faxServicegetContadorObserveValue,
				DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());

		// Campo Telefone
		IObservableValue<String> observeTextTxtTelefoneObserveWidget = WidgetProperties.text(SWT.Modify)
				.observe(txtTelefone);
		IObservableValue<Object> telefoneServicegetContadorObserveValue = PojoProperties.value("telefone")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtTelefoneObserveWidget, telefoneServicegetContadorObserveValue,
				DataBindHelper.foneToStringConvert(), DataBindHelper.stringToFoneConvert());

		// Campo email
		IObservableValue<String> observeTextTxtEmailObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmail);
		IObservableValue<Object> emailServicegetContadorObserveValue = PojoProperties.value("email")
				.observe(service.getContador());
		bindingContext.bindValue(observeTextTxtEmailObserveWidget, emailServicegetContadorObserveValue, null, null);
		return bindingContext;
	}

}
