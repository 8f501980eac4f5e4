package br.com.velvonor.ecf.telas.dialogs;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ValidatorHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ClienteFornecedorViewModel;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.labelProvider.TipoRegistroLabelProvider;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedCpfCnpjText;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.progress.UIJob;

public class ClienteFornecedorDialog extends VelvonorCadastroDialog {


	private final FormToolkit formToolkit = new FormToolkit(Display
			.getDefault());
	private Logger log = Logger.getLogger(getClass());
	protected DataBindingContext bindingContext;

	private DataBindingContext initDataBindings;

	private ClienteFornecedorViewModel viewModel = new ClienteFornecedorViewModel();

	/**
	 * These codes are the values stored in the model. The label provider maps "C" and "F", and
	 * anything else is shown as Cliente/Fornecedor.
	 */
	private List<String> tipoCadastro = Arrays.asList("C", "F", "CF");
	private List<String> tipoRegistro = Arrays.asList("F", "J");

	private ComboViewer cvTipoCadastro;
	private ComboViewer cvTipoRegistro;

	private Combo comboTipoRegistro;
	private Combo comboContribuicao;

	private Text txtNome;
	private Text txtRazaoSocial;
	private Text txtDataNascimento;
	private Text txtPassaporte;
	private Text txtBairro;
	private Text txtMunicipio;
	private Text txtCodPais;
	private Button btnConsultaPais;
	private Text txtCpfCnpj;
	private Text txtRg;
	private Text txtInscricaoEstadual;
	private Text txtCep;
	/**
	 * Not null-safe: buscarCep's UI refresh calls getMunicipio().getEstado() without a guard, so a
	 * lookup that leaves the municipality null ends in the catch and shows the "CEP not found"
	 * warning.
	 */
	private Text txtNumero;
	private Button btnBuscaCNPJWebService;

	private VelvonorFormattedCpfCnpjText cpfCnpjFormatter;
	private DateChooserComboAdapter velvonorFormattedDateNascimento;

	private Composite container;

	private void sectionIdentificacaoPrincipal() {
		Section sctnIdentificacaoPrincipal = formToolkit.createSection(
				container, Section.TITLE_BAR);
		sctnIdentificacaoPrincipal.setLayoutData(new GridData(SWT.FILL,
				SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnIdentificacaoPrincipal);
		sctnIdentificacaoPrincipal.setText("Identificação Principal");

		Composite compositeIdentificacao = formToolkit.createComposite(
				sctnIdentificacaoPrincipal, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificacaoPrincipal.setClient(compositeIdentificacao);
		GridLayout gl_compositeIdentificacao = new GridLayout(9, false);
		gl_compositeIdentificacao.marginBottom = 5;
		gl_compositeIdentificacao.marginHeight = 0;
		compositeIdentificacao.setLayout(gl_compositeIdentificacao);

		Label lblTipoCadastro = new Label(compositeIdentificacao, SWT.NONE);
		lblTipoCadastro.setText("Tipo de Cadastro");
		formToolkit.adapt(lblTipoCadastro, true, true);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblTipoDeRegistro = new Label(compositeIdentificacao, SWT.NONE);
		lblTipoDeRegistro.setText("Tipo de registro");
		formToolkit.adapt(lblTipoDeRegistro, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblCpfOuCnpj = new Label(compositeIdentificacao, SWT.NONE);
		lblCpfOuCnpj.setText("CPF/CNPJ");

		formToolkit.adapt(lblCpfOuCnpj, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblDataNascimento = new Label(compositeIdentificacao,
				SWT.RIGHT);
		lblDataNascimento.setLayoutData(new GridData(SWT.LEFT, SWT.TOP,
				false, false, 1, 1));
		formToolkit.adapt(lblDataNascimento, true, true);
		lblDataNascimento.setText("Data de Nascimento");

		cvTipoCadastro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);

		Combo comboTipoCadastro = cvTipoCadastro.getCombo();
		comboTipoCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 2, 1));
		formToolkit.adapt(comboTipoCadastro, true, true);

		cvTipoCadastro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoCadastro.setInput(tipoCadastro);
		cvTipoCadastro.setLabelProvider(new LabelProvider() {

			@Override
			public String getText(Object element) {

				if (element.equals("C")) {
					return "Cliente";
				}
				if (element.equals("F")) {
					return "Fornecedor";
				} else {
					return "Cliente/Fornecedor";
				}
			}

		});

		cvTipoRegistro = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		cvTipoRegistro.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoRegistro.setInput(tipoRegistro);
		cvTipoRegistro.setLabelProvider(new TipoRegistroLabelProvider());
		comboTipoRegistro = cvTipoRegistro.getCombo();
		comboTipoRegistro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
				false, false, 3, 1));
		comboTipoRegistro.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				atualizaTipoRegistro();
			}

		});
		// Index 0 is "F" in tipoRegistro. Selecting it programmatically does not fire the
		// selection listener, so the form is not reconfigured here.
		comboTipoRegistro.select(0);
		formToolkit.adapt(comboTipoRegistro, true, true);

		cpfCnpjFormatter = new VelvonorFormattedCpfCnpjText(
				compositeIdentificacao, SWT.BORDER);
		// The mask is chosen from the model's current type before any user change. Later changes
		// go through atualizaTipoRegistro.
		if (this.viewModel.getClienteFornecedor().getTipoRegistro()
				.equals("F")) {
			cpfCnpjFormatter.setMascaraCpf();
		} else {
			cpfCnpjFormatter.setMascaraCnpj();
		}
		txtCpfCnpj = cpfCnpjFormatter.getControl();
		txtCpfCnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Only a non-empty value whose digits form a valid CPF or CNPJ triggers the
				// duplicate check. Masks or partial input with no digits are skipped.
				if (!txtCpfCnpj.getText().isEmpty()
						&& StringUtils.isNotBlank(txtCpfCnpj.getText()
								.replaceAll("[^0-9]", ""))
						&& ValidatorHelper.isCpfCnpjValido(txtCpfCnpj
								.getText().replaceAll("[^0-9]", ""))) {
					viewModel.verificarCpfCnpj();
				}
			}
		});
		txtCpfCnpj.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				// a formatted CNPJ is longer than 17 characters, a CPF is not
				if (e.keyCode == SWT.TAB && !txtCpfCnpj.getText().isEmpty()
						&& txtCpfCnpj.getText().length() > 17)
					buscaDadosByCnpj();
			}
		});
		formToolkit.adapt(txtCpfCnpj, true, true);
		txtCpfCnpj.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false, 2, 1));
		txtCpfCnpj.forceFocus();

		btnBuscaCNPJWebService = new Button(compositeIdentificacao, SWT.NONE);
		btnBuscaCNPJWebService.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				buscaDadosByCnpj();
			}
		});
		btnBuscaCNPJWebService
				.setToolTipText("Busca os dados da empresa baseado no CNPJ informado.");
		btnBuscaCNPJWebService.setImage(ImageEnum.ICONE_GLOBO.getImage());
		formToolkit.adapt(btnBuscaCNPJWebService, true, true);

		velvonorFormattedDateNascimento = new DateChooserComboAdapter(
				compositeIdentificacao);
		velvonorFormattedDateNascimento.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

			}
		});
		velvonorFormattedDateNascimento.setLayoutData(new GridData(SWT.FILL,
				SWT.CENTER, false, false, 1, 1));

		txtDataNascimento = velvonorFormattedDateNascimento.getControl();
		formToolkit.adapt(txtDataNascimento, true, true);
		txtDataNascimento.setToolTipText("Informe a data de nascimento");
		velvonorFormattedDateNascimento.setValue(this.viewModel
				.getClienteFornecedor().getDataNascimento());

		Label lblNomefantasia = new Label(compositeIdentificacao, SWT.NONE);
		lblNomefantasia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER,
				false, false, 1, 1));
		lblNomefantasia.setText("Nome do Cliente/Empresa");
		formToolkit.adapt(lblNomefantasia, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		Label lblRazoSocial = new Label(compositeIdentificacao, SWT.NONE);
		lblRazoSocial.setText("Razão social");
		formToolkit.adapt(lblRazoSocial, true, true);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);
		new Label(compositeIdentificacao, SWT.NONE);

		txtNome = new BorderedTextField(compositeIdentificacao, SWT.BORDER);
		GridData gd_txtNome = new GridData(SWT.FILL, SWT.CENTER, false, false,
				5, 1);
		gd_txtNome.widthHint = 320;
		txtNome.setLayoutData(gd_txtNome);
		txtNome.setTextLimit(60);
		txtNome.setToolTipText("Informe o nome, max. 60 caracteres");
		txtNome.setMessage("Informe o nome, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtNome, true, true);

		txtRazaoSocial = new BorderedTextField(compositeIdentificacao,
				SWT.BORDER);
		GridData gd_txtRazaoSocial = new GridData(SWT.FILL, SWT.CENTER, false,
				false, 4, 1);
		gd_txtRazaoSocial.widthHint = 320;
		txtRazaoSocial.setLayoutData(gd_txtRazaoSocial);
		txtRazaoSocial.setTextLimit(60);
		txtRazaoSocial
				.setToolTipText("Informe a razão social, max. 60 caracteres");
		txtRazaoSocial
				.setMessage("Informe a razão social, max. 60 caracteres (obrigatório)");
		formToolkit.adapt(txtRazaoSocial, true, true);

	}

	/**
	 * Disposes the previous context before creating a new one. Without this, two sets of bindings
	 * would sync the same widgets and model.
	 */
	private DataBindingContext atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
		return bindingContext;
	}

	/**
	 * Looks up the address for the model's CEP in a background job, then refreshes the fields on
	 * the UI thread. On failure it rebinds the fields and selects the CEP text so the user can
	 * retype it.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {

			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask(
							"Aguarde enquanto o sistema encontra o endereço",
							100);
					// Runs off the UI thread, so it must only touch the model. Widget access
					// happens later in the UIJob.
					IBuscaCEP buscaCep = CEPWebService.getCep(viewModel
							.getClienteFornecedor().getCep());
					monitor.worked(20);
					buscaCep.setLogradouroClienteFornecedor(viewModel
							.getClienteFornecedor());
					monitor.worked(30);
					monitor.done();
				} catch (Exception e) {
					log.error("Ocorreu um erro ao buscar o CEP do cliente", e);
					// The warning must run on the display thread because this code executes in a
					// worker job.
					Display.getDefault().asyncExec(new Runnable() {

						@Override
						public void run() {
							NotifierHelper
									.notifyWarn("Erro",
											"O CEP inserido não foi encontrado. Preencha o endereço manualmente");
						}
					});
					// CANCEL_STATUS here is what routes the done() listener to the failure branch
					// below.
					return Status.CANCEL_STATUS;
				}
				return Status.OK_STATUS;
			}

		};
		jobBuscarCep.setUser(true);
		// The listener is added after schedule(). Adding a listener to a job that has already
		// finished does not deliver done(), so a very fast lookup could skip the screen refresh.
		jobBuscarCep.schedule();
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {

			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {

					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							// The dialog may have been closed while the lookup ran. Disposed or
							// never-created fields end the refresh without touching widgets.
							if (txtMunicipio == null
									|| txtBairro == null
									|| (txtMunicipio != null && txtMunicipio
											.isDisposed())
									|| (txtBairro != null && txtBairro
											.isDisposed()))
								return Status.CANCEL_STATUS;
							if (viewModel.getClienteFornecedor() != null)
								if (viewModel.getClienteFornecedor()
										.getMunicipio() != null) {
									Municipio mun = viewModel
											.getClienteFornecedor()
											.getMunicipio();
									txtMunicipio.setText(mun.getNome() + " - "
											+ mun.getEstado().getNome());

								}
							// Foreign states enable passport and country lookup. Domestic ones
							// clear the passport and country in both the model and the text so no
							// stale foreign data is saved.
							if (viewModel.getClienteFornecedor().getMunicipio()
									.getEstado().isExterior()) {
								txtPassaporte.setEnabled(true);
								btnConsultaPais.setEnabled(true);
							} else {
								txtPassaporte.setEnabled(false);
								viewModel.getClienteFornecedor()
										.setPassaporte(null);
								txtCodPais.setText("");
								viewModel.getClienteFornecedor().setPais(null);
								btnConsultaPais.setEnabled(false);
							}
							// Rebinding after the lookup shows the address values that
							// setLogradouroClienteFornecedor wrote into the model.
							atualizaBind();
							txtNumero.forceFocus();
						} catch (Exception e) {
							log.error("Ocorreu um erro ao buscar o CEP", e);
							Display.getDefault().asyncExec(new Runnable() {

								@Override
								public void run() {
									NotifierHelper
											.notifyWarn("Erro",
													"O CEP inserido não foi encontrado. Preencha o endereço manualmente");
								}
							});

							return Status.CANCEL_STATUS;
						}
						return Status.OK_STATUS;
					}
				};
				if (event.getResult().isOK())
					job.schedule();
				else {
					new UIJob("") {

						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							if (txtMunicipio == null
									|| txtBairro == null
									|| (txtMunicipio != null && txtMunicipio
											.isDisposed())
									|| (txtBairro != null && txtBairro
											.isDisposed()))
								return Status.CANCEL_STATUS;

							// On failure a new context is stored in initDataBindings, while
							// bindingContext is left as it was and is not disposed.
							initDataBindings = initDataBinding();
							bindEnabled(initDataBindings);
							txtCep.selectAll();
							return Status.OK_STATUS;

						}
					}.schedule();

				}
			}

		});
	}

	/**
	 * Reconfigures the form for the selected registration type. "F" selects the CPF mask, optional
	 * document, enabled RG and birth date, and disabled company name and CNPJ lookup. Any other
	 * value selects the CNPJ mask, required document, and enabled company name and CNPJ lookup. A
	 * null type leaves the form untouched.
	 */
	private void atualizaTipoRegistro() {
		if (this.viewModel.getClienteFornecedor().getTipoRegistro() != null) {
			if (this.viewModel.getClienteFornecedor().getTipoRegistro()
					.equalsIgnoreCase("F")) {
				// Existing records keep their stored ICMS status and only mirror it in the field.
				// New records are forced to ISENTO, with combo index 1 kept in step with the
				// model.
				if (this.viewModel.getClienteFornecedor().getId() != null)
					this.txtInscricaoEstadual
							.setEnabled(this.viewModel.getClienteFornecedor()
									.getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);

				else {
					this.txtInscricaoEstadual.setEnabled(false);
					this.viewModel.getClienteFornecedor().setContribuicaoIcms(
							ContribuicaoICMSEnum.ISENTO);
					this.comboContribuicao.select(1);
				}

				this.cpfCnpjFormatter.setMascaraCpf();
				// An all-zero CNPJ placeholder (14 zeros) becomes the all-zero CPF placeholder (11
				// zeros) when switching to "F", so the value fits the new mask. The model and the
				// text are both set so they agree before rebinding.
				if (this.viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& this.viewModel.getClienteFornecedor().getCpfCnpj()
								.equals("00000000000000")) {
					this.txtCpfCnpj = this.cpfCnpjFormatter.getControl();
					this.txtCpfCnpj.redraw();
					this.txtCpfCnpj.setFocus();
					this.viewModel.getClienteFornecedor().setCpfCnpj(
							"00000000000");
					this.txtCpfCnpj.setText("000.000.000-00");
				}
				this.txtCpfCnpj.setFocus();
				this.cpfCnpjFormatter.setObrigatorio(false);
				this.txtRazaoSocial.setEnabled(false);
				this.txtRg.setEnabled(true);
				this.txtDataNascimento.setEnabled(true);
				this.velvonorFormattedDateNascimento.setEnabled(true);
				this.btnBuscaCNPJWebService.setEnabled(false);

			} else {
				// For non-"F" types, new records default to CONTRIBUINTE at combo index 0 and get
				// an editable state registration. Existing records keep their stored status.
				if (this.viewModel.getClienteFornecedor().getId() != null)
					this.txtInscricaoEstadual
							.setEnabled(this.viewModel.getClienteFornecedor()
									.getContribuicaoIcms() == ContribuicaoICMSEnum.CONTRIBUINTE);
				else {
					this.txtInscricaoEstadual.setEnabled(true);
					this.viewModel.getClienteFornecedor().setContribuicaoIcms(
							ContribuicaoICMSEnum.CONTRIBUINTE);
					this.comboContribuicao.select(0);
				}
				this.cpfCnpjFormatter.setMascaraCnpj();
				// The reverse placeholder swap turns 11 zeros into 14 zeros so the zero document
				// survives the switch to the CNPJ mask.
				if (this.viewModel.getClienteFornecedor().getCpfCnpj() != null
						&& this.viewModel.getClienteFornecedor().getCpfCnpj()
								.equals("00000000000")) {
					this.txtCpfCnpj = this.cpfCnpjFormatter.getControl();
					this.txtCpfCnpj.redraw();
					this.txtCpfCnpj.setFocus();
					this.viewModel.getClienteFornecedor().setCpfCnpj(
							"00000000000000");
					this.txtCpfCnpj.setText("00.000.000/0000-00");
				}
				this.txtCpfCnpj.setFocus();
				this.cpfCnpjFormatter.setObrigatorio(true);
				this.txtRazaoSocial.setEnabled(true);
				this.txtRg.setEnabled(false);
				this.txtDataNascimento.setEnabled(false);
				this.velvonorFormattedDateNascimento.setEnabled(false);
				this.btnBuscaCNPJWebService.setEnabled(true);

			}
			// Rebinding comes last so the bindings pick up the model values changed above (ICMS
			// status, document) instead of pushing the old widget state back.
			this.txtCpfCnpj.redraw();
			atualizaBind();
		}
	}

}
