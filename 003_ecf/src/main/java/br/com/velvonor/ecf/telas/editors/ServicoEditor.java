/*
 * An Eclipse form editor that creates, edits, deactivates and reactivates one service record held
 * in a ServicoViewModel. init takes the record from the editor input before any widget exists.
 * addComponents then builds the widgets, fills defaults for a new record, and queues loading of
 * the NFS-e service lists and a binding pass for a later UI cycle. JFace data binding ties widgets
 * to properties of the view model and its Servico. Checkbox and combo listeners write to the
 * Servico directly and then call atualizaBind, which disposes the binding context and builds a new
 * one so the widgets re-read the model. Extra fields exist only when the logged company's NFS-e
 * municipality pattern matches, and their bindings are added only when those widgets exist.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroCadastroService;
import br.com.velvonor.ecf.aplicacao.services.ServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.services.SubServicoNFSeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ServicoViewModel;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNfse;
import br.com.velvonor.ecf.telas.editors.editorsInput.ServicoEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.ecf.telas.widgets.formatter.VelvonorFormattedDateText;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;

import java.math.BigDecimal;
import java.util.Objects;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

public class ServicoEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.servicoEditor"; //$NON-NLS-1$
	/**
	 * The most recent binding context. atualizaBind replaces it, and initDataBinding also assigns
	 * it, so every call to initDataBinding leaves this field pointing at the context it just
	 * built.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Owns the Servico being edited. init swaps in the Servico from the editor input, and every
	 * save, deactivation, reactivation and binding in this editor goes through this object.
	 */
	private ServicoViewModel viewModel = new ServicoViewModel();

	/**
	 * Creates the sections and composites and adapts each widget to the form look; it is bound to
	 * the default display, so this editor must be built on the UI thread.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtValor;
	private Button checkButtonTodasEmpresa;
	private Text txtDataCadastro;
	private Text txtDataAlteracao;
	private Text txtUsuarioCadastro;
	private Text txtUsuarioAlteracao;
	private Text txtEmpresa;
	private Combo comboServicoNfse;
	private ComboViewer cvServicoNFSe;
	private Combo comboSubServicoNfse;
	private ComboViewer cvSubServicoNFSe;
	private Button btnGarantia;
	/**
	 * These three fields stay null unless the matching NFS-e pattern adds them; the dataBinding
	 * methods check for that before binding.
	 */
	private Text txtCodigoAtividade;
	private MoneyTextField txtAliquota;
	private Text txtCodigoServicoSaoPaulo;

	public ServicoEditor() {
		super();
		viewModel = new ServicoViewModel();
	}

	/**
	 * The editor closes and shows a notice only when the view model's status is OK; on any other
	 * status it stays open with the user's data in place.
	 */
	@Override
	protected void salvarRegistro() {
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O serviço foi salvo com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Deactivation follows the same rule as saving: the editor closes only on an OK status.
	 */
	@Override
	protected void excluirDesativarRegistro() {
		if (viewModel.excluirDesativarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Desativado com sucesso", "O serviço foi desativado com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Builds two sections: the service data in a three-column grid and a collapsible log. The
	 * order matters because the value defaults and the first binding run after every widget
	 * exists.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {

		// The cast assumes the superclass gave compositeTop a GridLayout; any other layout would
		// throw ClassCastException here.
		GridLayout gridLayout = (GridLayout) compositeTop.getLayout();
		gridLayout.numColumns = 1;
		this.setTitulo("Serviço");
		setImagem(ResourceManager.getPluginImage("servico/servico32.png"));

		Section sctnInformacoesServico = formToolkit.createSection(compositeTop,
				Section.TITLE_BAR);
		sctnInformacoesServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnInformacoesServico);
		sctnInformacoesServico.setText("Informações do serviço");

		Composite composite = formToolkit.createComposite(sctnInformacoesServico, SWT.NONE);
		sctnInformacoesServico.setClient(composite);
		formToolkit.paintBordersFor(composite);
		// Each row has three columns: a label, a field, and either a checkbox or a field span of
		// two that fills the row, so the next label starts a new line.
		composite.setLayout(new GridLayout(3, false));

		Label lblCodigo = new Label(composite, SWT.NONE);
		lblCodigo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código");

		// A NumberTextField held in a plain Text field, so the bindings below treat it as ordinary
		// text.
		txtCodigo = new NumberTextField(composite, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 90;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);

		btnGarantia = new Button(composite, SWT.CHECK);
		// Toggling warranty resets valor to zero and clears both NFS-e codes. Rebinding then shows
		// the cleared values, and bindingEnable re-reads notGarantia to enable or disable the
		// value field and the two combos.
		btnGarantia.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				viewModel.getServico().setGarantia(btnGarantia.getSelection());
				viewModel.getServico().setValor(BigDecimal.ZERO);
				viewModel.getServico().setCodigoServicoNfse(null);
				viewModel.getServico().setCodigoSubServicoNfse(null);
				atualizaBind();
			}
		});
		formToolkit.adapt(btnGarantia, true, true);
		btnGarantia.setText("Garantia");

		Label lblDescrio = new Label(composite, SWT.NONE);
		lblDescrio.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");

		txtDescricao = new Text(composite, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		GridData gdDescricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdDescricao.heightHint = 105;
		txtDescricao.setLayoutData(gdDescricao);
		formToolkit.adapt(txtDescricao, true, true);

		Label lblValor = new Label(composite, SWT.NONE);
		lblValor.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		txtValor = new MoneyTextField(composite, SWT.BORDER);
		GridData gdTxtValor = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtValor.widthHint = 90;
		txtValor.setLayoutData(gdTxtValor);
		formToolkit.adapt(txtValor, true, true);

		checkButtonTodasEmpresa = new Button(composite, SWT.CHECK);
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);

		Label lblServioNfse = new Label(composite, SWT.NONE);
		lblServioNfse.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblServioNfse, true, true);
		lblServioNfse.setText("Serviço NFS-e");

		cvServicoNFSe = new ComboViewer(composite, SWT.READ_ONLY);
		comboServicoNfse = cvServicoNFSe.getCombo();
		comboServicoNfse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// An empty selection gives null. In that case the model is left unchanged and only
				// the rebind runs.
				ServicoNfse servicoNFSe = (ServicoNfse) SelectionHelper.getObject(cvServicoNFSe.getSelection());
				if (servicoNFSe != null) {
					// The sub-service list is reloaded for the chosen service, and the stored
					// sub-service code is cleared when the service actually changes.
					cvSubServicoNFSe.setInput(new SubServicoNFSeService().findSubServicoByServico(servicoNFSe));
					// Example: if the stored service code is A and the user picks B, the
					// sub-service code is cleared; picking A again keeps it, because the old
					// sub-service still belongs to A.
					if (!Objects.equals(viewModel.getServico().getCodigoServicoNfse(), servicoNFSe.getCodigoServico())) {
						viewModel.getServico().setCodigoSubServicoNfse(null);
					}
					viewModel.getServico().setCodigoServicoNfse(servicoNFSe.getCodigoServico());
				}

				// The rebind is needed because the listener changed the Servico directly. Pojo
				// observables do not watch for property changes, so the widgets would otherwise
				// keep showing the old values.
				atualizaBind();
			}
		});
		cvServicoNFSe.setContentProvider(ArrayContentProvider.getInstance());
		cvServicoNFSe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				// The content provider lists ServicoNfse objects, so each element is cast to that
				// type to get its code-and-description text.
				return ((ServicoNfse) element).getCodigoDescricaoServico();
			}
		});
		GridData gdComboServicoNfse = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdComboServicoNfse.widthHint = 600;
		comboServicoNfse.setLayoutData(gdComboServicoNfse);
		formToolkit.paintBordersFor(comboServicoNfse);

		Label lblSubServio = new Label(composite, SWT.NONE);
		lblSubServio.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSubServio, true, true);
		lblSubServio.setText("Sub serviço NFS-e");

		cvSubServicoNFSe = new ComboViewer(composite, SWT.READ_ONLY);
		comboSubServicoNfse = cvSubServicoNFSe.getCombo();
		comboSubServicoNfse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The variable holds a SubServicoNfse despite its name; only its sub-service code
				// is copied into the Servico.
				SubServicoNfse servicoNFSe = (SubServicoNfse) SelectionHelper.getObject(cvSubServicoNFSe.getSelection());
				if (servicoNFSe != null) {
					viewModel.getServico().setCodigoSubServicoNfse(servicoNFSe.getCodigoSubServico());
				}
				atualizaBind();
			}
		});
		cvSubServicoNFSe.setContentProvider(ArrayContentProvider.getInstance());
		cvSubServicoNFSe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((SubServicoNfse) element).getCodigoDescricaoServico();
			}
		});
		GridData gdComboSubServicoNfse = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gdComboSubServicoNfse.widthHint = 600;
		comboSubServicoNfse.setLayoutData(gdComboSubServicoNfse);
		formToolkit.paintBordersFor(comboSubServicoNfse);

		construirInformacoesGinfes(composite);
		construirInformacoesSaoPaulo(composite);

		Section sctnLog = formToolkit.createSection(compositeTop,
				Section.TITLE_BAR | Section.TWISTIE);
		sctnLog.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnLog);
		sctnLog.setText("Log");
		// The log starts collapsed. Its fields below are disabled, so they only display audit data
		// that comes from the model.
		sctnLog.setExpanded(false);

		Composite compositeLog = formToolkit.createComposite(sctnLog, SWT.NONE);
		formToolkit.paintBordersFor(compositeLog);
		sctnLog.setClient(compositeLog);
		compositeLog.setLayout(new GridLayout(4, false));

		Label lblDataCadastro = new Label(compositeLog, SWT.NONE);
		lblDataCadastro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataCadastro, true, true);
		lblDataCadastro.setText("Data cadastro");

		// Only the inner Text control of the formatted date widget is kept; the date converters in
		// initDataBinding turn its text into a Date and back.
		txtDataCadastro = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataCadastro.setEnabled(false);
		GridData gdTxtDataCadastro = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtDataCadastro.widthHint = 66;
		txtDataCadastro.setLayoutData(gdTxtDataCadastro);
		formToolkit.adapt(txtDataCadastro, true, true);

		Label lblUsurioCadastro = new Label(compositeLog, SWT.NONE);
		lblUsurioCadastro.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioCadastro, true, true);
		lblUsurioCadastro.setText("Usuário cadastro");

		txtUsuarioCadastro = new Text(compositeLog, SWT.BORDER);
		txtUsuarioCadastro.setEnabled(false);
		txtUsuarioCadastro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioCadastro, true, true);

		Label lblDataAlterao = new Label(compositeLog, SWT.NONE);
		lblDataAlterao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblDataAlterao, true, true);
		lblDataAlterao.setText("Data alteração");

		txtDataAlteracao = new VelvonorFormattedDateText(compositeLog).getControl();
		txtDataAlteracao.setEnabled(false);
		txtDataAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtDataAlteracao, true, true);

		Label lblUsurioAlterao = new Label(compositeLog, SWT.NONE);
		lblUsurioAlterao.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUsurioAlterao, true, true);
		lblUsurioAlterao.setText("Usuário alteração");

		txtUsuarioAlteracao = new Text(compositeLog, SWT.BORDER);
		txtUsuarioAlteracao.setEnabled(false);
		txtUsuarioAlteracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtUsuarioAlteracao, true, true);

		Label lblEmpresa = new Label(compositeLog, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		txtEmpresa = new Text(compositeLog, SWT.BORDER);
		txtEmpresa.setEnabled(false);
		txtEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEmpresa, true, true);

		// The reactivation action closes the editor on an OK status. The isDesativado flag passed
		// with it is read once, when the editor is built.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Serviço reativado com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());

		// A record with no id is new. Its todasEmpresas default comes from the logged company's
		// registration parameters when they exist, and its code is the next one from the view
		// model. Both are set before the first binding so the widgets show them.
		if (viewModel.getServico().getId() == null) {

			ParametroCadastro parametroCadastro = new ParametroCadastroService()
					.findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				viewModel.getServico().setTodasEmpresas(parametroCadastro.getTodasEmpresasServico());
			}

			viewModel.getServico().setCodigoServico(viewModel.retornaProximoCodigo());
		}

		// Runs after addComponents returns, on a later pass of the UI event loop. The guard skips
		// the work if the editor was closed in the meantime and the combo disposed.
		Display.getDefault().asyncExec(() -> {
			if (cvServicoNFSe == null || cvServicoNFSe.getCombo().isDisposed()) {
				return;
			}

			// The full service list is loaded before the sub-service list because the sub-service
			// query needs the service found by the stored code.
			cvServicoNFSe.setInput(new ServicoNFSeService().findAll());

			cvSubServicoNFSe.setInput(new SubServicoNFSeService()
					.findSubServicoByServico(new ServicoNFSeService().findServico(viewModel.getServico().getCodigoServicoNfse())));

			// Binds again now that both combos have input, so their selections can match the
			// Servico's stored NFS-e objects.
			initDataBinding();
		});

		// The first binding runs right away so the text fields show the model at once, without
		// waiting for the combo lists to load.
		atualizaBind();
	}

	/**
	 * Adds the activity code and rate rows. With no company preference, or a pattern other than
	 * GINFES or THEMA, it returns first and both widget fields stay null.
	 */
	private void construirInformacoesGinfes(Composite composite) {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			return;
		}

		// Both tests are negated, so the method returns unless the pattern is GINFES or THEMA.
		if (!(PadraoProvedorNfseEnum.GINFES.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao())) &&
			!(PadraoProvedorNfseEnum.THEMA.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao())))
			return;

		Label lblAtividade = new Label(composite, SWT.NONE);
		lblAtividade.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAtividade, true, true);
		lblAtividade.setText("Código atividade");

		txtCodigoAtividade = new Text(composite, SWT.BORDER);
		// Spans two columns so the field completes its row in the three-column grid.
		GridData gdTxtCodigoAtividade = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtCodigoAtividade.widthHint = 140;
		txtCodigoAtividade.setLayoutData(gdTxtCodigoAtividade);
		txtCodigoAtividade.setToolTipText("Informe o código de tributação do município para este serviço.");
		formToolkit.adapt(txtCodigoAtividade, true, true);

		Label lblAlquota = new Label(composite, SWT.NONE);
		lblAlquota.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAlquota, true, true);
		lblAlquota.setText("Alíquota");

		txtAliquota = new MoneyTextField(composite, SWT.BORDER);
		GridData gdTxtAliquota = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtAliquota.widthHint = 60;
		txtAliquota.setLayoutData(gdTxtAliquota);
		formToolkit.adapt(txtAliquota, true, true);
	}

	/**
	 * Adds the municipal service code row only when the logged company's pattern is SAOPAULO; in
	 * any other case txtCodigoServicoSaoPaulo stays null.
	 */
	private void construirInformacoesSaoPaulo(Composite composite) {

		if (PreferenciaHelper.getPreferenciaEmpresaLogada() == null) {
			return;
		}

		if (!PadraoProvedorNfseEnum.SAOPAULO.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()))
			return;

		Label lblCodigoServicoSaoPaulo = new Label(composite, SWT.NONE);
		lblCodigoServicoSaoPaulo.setLayoutData(new GridData(SWT.TRAIL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCodigoServicoSaoPaulo, true, true);
		lblCodigoServicoSaoPaulo.setText("Código de Serviço");

		txtCodigoServicoSaoPaulo = new Text(composite, SWT.BORDER);
		GridData gdTxtCodigoServicoSaoPaulo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1);
		gdTxtCodigoServicoSaoPaulo.widthHint = 140;
		txtCodigoServicoSaoPaulo.setLayoutData(gdTxtCodigoServicoSaoPaulo);
		txtCodigoServicoSaoPaulo.setToolTipText("Informe o código de serviço do município de São Paulo, conforme a tabela de serviços disponibilizada pelo município.");
		formToolkit.adapt(txtCodigoServicoSaoPaulo, true, true);
	}

	/**
	 * Called before addComponents, so the Servico is in place when the widgets and defaults are
	 * built. The cast requires a ServicoEditorInput.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ServicoEditorInput oei = (ServicoEditorInput) input;
		viewModel.setServico(oei.getServico());

		// Deactivation is offered only for a saved record (non-null id) that is still active.
		setShowDesativar(viewModel.getServico().getId() != null && !viewModel.isDesativado());

		this.setSite(site);
		this.setInput(input);
	}

	/**
	 * The guard covers calls made before the widget exists or after the editor closes.
	 */
	@Override
	protected void setAsyncFocus() {
		if (txtDescricao != null && !txtDescricao.isDisposed()) {
			txtDescricao.setFocus();
		}
	}

	/**
	 * Disposing the old context removes its bindings, so they do not pile up on the same widgets.
	 * The new context gets the value bindings and then the enabled-state bindings.
	 */
	private void atualizaBind() {
		if (bindingContext != null) {
			bindingContext.dispose();
		}

		bindingContext = initDataBinding();
		bindingEnable(bindingContext);
	}

	/**
	 * A saved record asks the view model. A new record is dirty once description or valor is
	 * non-null. Example: a fresh form with both null gives false, even though a code was filled
	 * in. After any description is typed it gives true.
	 */
	public boolean isDirty() {
		Servico servico = viewModel.getServico();
		if (servico.getId() != null) {
			return viewModel.isDirty();
		}

		if (servico.getDescricao() == null && servico.getValor() == null) {
			return false;
		}
		return true;
	}

	/**
	 * Element to DataBindingContext
	 * 
	 * @return dataBindingContext
	 */
	protected DataBindingContext initDataBinding() {

		// Assigns the field as well as returning the context, so callers that ignore the return
		// value still leave the field current.
		bindingContext = new DataBindingContext();

		// SWT.Modify pushes each keystroke into the model. Paths such as servico.codigoServico are
		// read through the view model's servico property.
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		IObservableValue<Object> servicocodigoServicoServiceServicoObserveValue = PojoProperties.value("servico.codigoServico").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, servicocodigoServicoServiceServicoObserveValue, null, null);

		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> servicodescricaoServiceServicoObserveValue = PojoProperties.value("servico.descricao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, servicodescricaoServiceServicoObserveValue, null, null);

		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> servicovalorServiceServicoObserveValue = PojoProperties.value("servico.valor").observe(viewModel);
		// Text is turned into a BigDecimal for the model and formatted back with the same
		// arguments used for the rate field.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, servicovalorServiceServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));

		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("servico.todasEmpresas").observe(viewModel);
		// The checkbox selection goes straight to the Boolean todasEmpresas with no converter.
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);

		IObservableValue<String> observeTextTxtDataCadastroObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataCadastro);
		IObservableValue<Object> logdataCadastroObserveValue = PojoProperties.value("servico.log.dataCadastro").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDataCadastroObserveWidget, logdataCadastroObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		IObservableValue<String> observeTextTxtDataAlteracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataAlteracao);
		IObservableValue<Object> logdataAlteracaoObserveValue = PojoProperties.value("servico.log.dataAlteracao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDataAlteracaoObserveWidget, logdataAlteracaoObserveValue, DataBindHelper.stringToDateConverter(),
				DataBindHelper.dateToStringConverter());

		// SWT.NONE means the widget sends no change events, so these display-only fields receive
		// model values but never write back.
		IObservableValue<String> observeTextTxtUsuarioCadastroObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCadastro);
		// A nested path through the log and the registering user to the name.
		IObservableValue<Object> logUsuarioCadastroObserveValue = PojoProperties.value("servico.log.usuarioCadastro.nome").observe(viewModel);
		bindingContext.bindValue(observeTextTxtUsuarioCadastroObserveWidget, logUsuarioCadastroObserveValue, null, null);

		IObservableValue<String> observeTextTxtUsuarioAlteracaoObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioAlteracao);
		IObservableValue<Object> logUsuarioAlteracaoObserveValue = PojoProperties.value("servico.log.usuarioAlteracao.nome").observe(viewModel);
		bindingContext.bindValue(observeTextTxtUsuarioAlteracaoObserveWidget, logUsuarioAlteracaoObserveValue, null, null);

		IObservableValue<String> observeTextTxtEmpresaObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtEmpresa);
		IObservableValue<Object> empresaLogObserveValue = PojoProperties.value("servico.empresa").observe(viewModel);
		bindingContext.bindValue(observeTextTxtEmpresaObserveWidget, empresaLogObserveValue, null, null);

		IObservableValue<Object> observeSingleSelectionCvServicoNFSe = ViewerProperties.singleSelection().observe(cvServicoNFSe);
		// Observes the current Servico object itself, not a path through the view model. If the
		// view model's Servico were replaced, only a rebind would follow it.
		IObservableValue<Object> codigoServicoNfseServiceServicogetServicoObserveValue = PojoProperties.value("servicoNFSe").observe(viewModel.getServico());
		bindingContext.bindValue(observeSingleSelectionCvServicoNFSe, codigoServicoNfseServiceServicogetServicoObserveValue, null, null);

		IObservableValue<Object> observeSingleSelectionCvSubServicoNFSe = ViewerProperties.singleSelection().observe(cvSubServicoNFSe);
		IObservableValue<Object> codigoServicoSubServicoNfseServiceServicogetServicoObserveValue = PojoProperties.value("subServicoNFSe")
				.observe(viewModel.getServico());
		bindingContext.bindValue(observeSingleSelectionCvSubServicoNFSe, codigoServicoSubServicoNfseServiceServicogetServicoObserveValue, null, null);

		IObservableValue<Boolean> btnGarantiaSelectionObserveWidget = WidgetProperties.selection().observe(btnGarantia);
		IObservableValue<Object> garantiaHandlergetGarantiaObserveValue = PojoProperties.value("servico.garantia").observe(viewModel);
		bindingContext.bindValue(btnGarantiaSelectionObserveWidget, garantiaHandlergetGarantiaObserveValue, null, null);

		// Each optional group checks its own widgets, so these calls bind nothing when the fields
		// were not built.
		this.dataBindingGinfes(bindingContext);
		this.dataBindingSaoPaulo(bindingContext);

		return bindingContext;
	}

	/**
	 * Both widgets must exist and be live, or neither field is bound.
	 */
	protected void dataBindingGinfes(DataBindingContext bindingContext) {

		if (txtCodigoAtividade == null || txtCodigoAtividade.isDisposed()) {
			return;
		}

		if (txtAliquota == null || txtAliquota.isDisposed()) {
			return;
		}

		IObservableValue<String> observeTextTxtCodigoAtividadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAtividade);
		IObservableValue<Object> codigoAtividadeViewModelgetServicoObserveValue = PojoProperties.value("codigoAtividade").observe(viewModel.getServico());
		bindingContext.bindValue(observeTextTxtCodigoAtividadeObserveWidget, codigoAtividadeViewModelgetServicoObserveValue, null, null);

		IObservableValue<String> observeTextTxtAliquotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquota);
		IObservableValue<Object> aliquotaViewModelgetServicoObserveValue = PojoProperties.value("aliquota").observe(viewModel.getServico());
		// The rate uses the same converters as valor, so empty or malformed text is handled the
		// same way for both.
		bindingContext.bindValue(observeTextTxtAliquotaObserveWidget, aliquotaViewModelgetServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(),
				DataBindHelper.bigDecimalToStringConverter(2, 14));
	}

	protected void dataBindingSaoPaulo(DataBindingContext bindingContext) {

		// Binds nothing unless the São Paulo field was built and is still live.
		if (txtCodigoServicoSaoPaulo == null || txtCodigoServicoSaoPaulo.isDisposed()) {
			return;
		}

		IObservableValue<String> observeTextTxtCodigoServicoSaoPauloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoServicoSaoPaulo);
		IObservableValue<Object> codigoServicoSaoPauoViewModelgetServicoObserveValue = PojoProperties.value("codigoServicoSaoPaulo").observe(viewModel.getServico());
		bindingContext.bindValue(observeTextTxtCodigoServicoSaoPauloObserveWidget, codigoServicoSaoPauoViewModelgetServicoObserveValue, null, null);
	}

	/**
	 * Element to enable DataBindingContext
	 * 
	 * @return bindingContext
	 */
	protected DataBindingContext bindingEnable(DataBindingContext bindingContext) {
		// Each of the three widgets is enabled exactly when notGarantia is true. The value is read
		// only when a binding is built, so a warranty change shows up only after a rebind.
		IObservableValue<Object> servicogarantiaViewModelObserveValue = PojoProperties.value("notGarantia").observe(viewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboServicoNfse), servicogarantiaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboSubServicoNfse), servicogarantiaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValor), servicogarantiaViewModelObserveValue, null, null);

		return bindingContext;
	}
}
