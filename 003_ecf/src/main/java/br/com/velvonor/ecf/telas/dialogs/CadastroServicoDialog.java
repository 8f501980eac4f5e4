/*
 * Builds and runs an SWT/JFace form dialog for creating or editing a service record whose fields
 * live in a ServicoViewModel wrapping a Servico. createDialogArea lays the widgets out in a
 * three-column grid and fills in defaults for a new record. It then queues the loading of the
 * NFS-e service lists with asyncExec, so the combos are filled after the dialog is built. Widget
 * listeners write straight into the Servico and then call atualizaBind, which throws away the
 * current binding context and rebuilds it from initDataBinding plus bindingEnable. salvarRegistro
 * rejects a zero value unless Garantia is checked, then hands the save to the view model.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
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
import br.com.velvonor.ecf.telas.dialogs.cadastros.VelvonorCadastroDialog;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissornfse.shared.enums.PadraoProvedorNfseEnum;

import java.math.BigDecimal;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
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
import org.eclipse.wb.swt.ResourceManager;

public class CadastroServicoDialog extends VelvonorCadastroDialog {

	/**
	 * Set by initDataBinding and replaced on every atualizaBind; the old context is disposed
	 * first, so at most one set of bindings is attached to the widgets at a time.
	 */
	private DataBindingContext bindingContext;
	/**
	 * The state shared by listeners and bindings; the constructors put the Servico being edited
	 * into it before any widget exists.
	 */
	private ServicoViewModel viewModel = new ServicoViewModel();
	/**
	 * Styles each widget through adapt and paintBordersFor so they match the form-style section
	 * they sit in.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtCodigo;
	private Text txtDescricao;
	private Text txtValor;
	private Button checkButtonTodasEmpresa;
	/**
	 * Each Combo is the widget underneath its ComboViewer: the listeners and enabled bindings use
	 * the Combo, while input and selection go through the viewer.
	 */
	private Combo comboServicoNfse;
	private ComboViewer cvServicoNFSe;
	private Combo comboSubServicoNfse;
	private ComboViewer cvSubServicoNFSe;
	private Button btnGarantia;
	/**
	 * These three text fields stay null unless construirInformacoesGinfes creates them, and the
	 * binding helpers test for null before using them.
	 */
	private Text txtCodigoAtividade;
	private MoneyTextField txtAliquota;
	private Text txtCodigoServicoSaoPaulo;
	private Composite composite_1;

	/**
	 * A fresh Servico has no id, so createDialogArea fills in its default code and todasEmpresas
	 * flag.
	 */
	public CadastroServicoDialog() {
		viewModel.setServico(new Servico());
	}

	/**
	 * When the given Servico already has an id, createDialogArea leaves its code and todasEmpresas
	 * untouched.
	 */
	public CadastroServicoDialog(Servico servico) {
		viewModel.setServico(servico);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayoutData(new GridData(GridData.FILL_BOTH));
		container.setLayout(new GridLayout(1, false));
		
		Section sctnInformacoesServico = formToolkit.createSection(container, Section.TITLE_BAR);
		sctnInformacoesServico.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnInformacoesServico);
		sctnInformacoesServico.setText("Informações do serviço");

		composite_1 = formToolkit.createComposite(sctnInformacoesServico, SWT.NONE);
		sctnInformacoesServico.setClient(composite_1);
		formToolkit.paintBordersFor(composite_1);
		// With three columns, widgets land in creation order: each row of three labels is followed
		// by the row of fields they caption, so reordering these constructor calls moves fields
		// between cells.
		composite_1.setLayout(new GridLayout(3, false));

		Label lblCodigo = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblCodigo, true, true);
		lblCodigo.setText("Código");

		Label lblValor = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblValor, true, true);
		lblValor.setText("Valor");

		Label lblDescrio = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblDescrio, true, true);
		lblDescrio.setText("Descrição");

		txtCodigo = new NumberTextField(composite_1, SWT.BORDER);
		GridData gdTxtCodigo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtCodigo.widthHint = 90;
		txtCodigo.setLayoutData(gdTxtCodigo);
		formToolkit.adapt(txtCodigo, true, true);

		txtValor = new MoneyTextField(composite_1, SWT.BORDER);
		GridData gd_txtValor = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtValor.widthHint = 39;
		txtValor.setLayoutData(gd_txtValor);
		formToolkit.adapt(txtValor, true, true);

		txtDescricao = new Text(composite_1, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		GridData gd_txtDescricao = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gd_txtDescricao.heightHint = 22;
		gd_txtDescricao.widthHint = 275;
		txtDescricao.setLayoutData(gd_txtDescricao);
		formToolkit.adapt(txtDescricao, true, true);

		Label lblServioNfse = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblServioNfse, true, true);
		lblServioNfse.setText("Serviço NFS-e");

		// Two empty labels fill columns two and three after the caption, so the combo below, which
		// spans all three columns, starts on its own row.
		Label lblNewLabel = new Label(composite_1, SWT.NONE);
		Label lblNewLabel_1 = new Label(composite_1, SWT.NONE);

		cvServicoNFSe = new ComboViewer(composite_1, SWT.READ_ONLY);
		comboServicoNfse = cvServicoNFSe.getCombo();
		comboServicoNfse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing a service reloads the sub-service list for that service and copies its
				// code into the Servico; the rebind runs even when nothing is selected.
				ServicoNfse servicoNFSe = (ServicoNfse) SelectionHelper.getObject(cvServicoNFSe.getSelection());
				if (servicoNFSe != null) {
					cvSubServicoNFSe
							.setInput(new SubServicoNFSeService().findSubServicoByServico(servicoNFSe));
					viewModel.getServico().setCodigoServicoNfse(servicoNFSe.getCodigoServico());
				}
				// PojoProperties observables receive no change events from setters, so values
				// written straight into the Servico reach the widgets only when the bindings are
				// recreated and the initial model-to-target sync runs.
				atualizaBind();
			}
		});
		cvServicoNFSe.setContentProvider(ArrayContentProvider.getInstance());
		cvServicoNFSe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				// Each entry is shown by its combined code-and-description text; the cast assumes
				// the input holds only ServicoNfse objects, as the asyncExec load below supplies.
				return ((ServicoNfse) element).getCodigoDescricaoServico();
			}
		});
		
		// Spanning all three columns with a 600-pixel width hint makes the combo as wide as the
		// whole grid row.
		GridData gdComboServicoNfse = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdComboServicoNfse.widthHint = 600;
		comboServicoNfse.setLayoutData(gdComboServicoNfse);
		formToolkit.paintBordersFor(comboServicoNfse);
		
		Label lblSubServio = new Label(composite_1, SWT.NONE);
		formToolkit.adapt(lblSubServio, true, true);
		lblSubServio.setText("Sub serviço NFS-e");
		
		Label lblNewLabel_2 = new Label(composite_1, SWT.NONE);
		Label lblNewLabel_3 = new Label(composite_1, SWT.NONE);
		
		cvSubServicoNFSe = new ComboViewer(composite_1, SWT.READ_ONLY);
		comboSubServicoNfse = cvSubServicoNFSe.getCombo();
		comboSubServicoNfse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Unlike the service combo, this listener rebinds only when a sub-service is
				// actually selected.
				SubServicoNfse servicoNFSe = (SubServicoNfse) SelectionHelper.getObject(cvSubServicoNFSe.getSelection());
				if (servicoNFSe != null) {
					viewModel.getServico().setCodigoSubServicoNfse(servicoNFSe.getCodigoSubServico());
					atualizaBind();
				}
			}
		});
		cvSubServicoNFSe.setContentProvider(ArrayContentProvider.getInstance());
		cvSubServicoNFSe.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((SubServicoNfse) element).getCodigoDescricaoServico();
			}
		});
		GridData gdComboSubServicoNfse = new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1);
		gdComboSubServicoNfse.widthHint = 600;
		comboSubServicoNfse.setLayoutData(gdComboSubServicoNfse);
		formToolkit.paintBordersFor(comboSubServicoNfse);
		
		btnGarantia = new Button(composite_1, SWT.CHECK);
		btnGarantia.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggling Garantia either way resets valor to zero and clears both NFS-e codes;
				// for example, checking it on a service worth 150,00 leaves valor at 0 and no
				// service or sub-service code.
				viewModel.getServico().setGarantia(btnGarantia.getSelection());
				viewModel.getServico().setValor(BigDecimal.ZERO);
				viewModel.getServico().setCodigoServicoNfse(null);
				viewModel.getServico().setCodigoSubServicoNfse(null);
				// Rebinding also rebuilds the notGarantia enabled bindings, so the combos and the
				// value field take their enabled state from the new Garantia setting.
				atualizaBind();
			}
		});
		formToolkit.adapt(btnGarantia, true, true);
		btnGarantia.setText("Garantia");
				
		// The check state reaches the model only through the selection binding to
		// servico.todasEmpresas in initDataBinding.
		checkButtonTodasEmpresa = new Button(composite_1, SWT.CHECK);
		checkButtonTodasEmpresa.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
		
			}
		});
		// Spanning two columns after the one-column Garantia box completes the row, so any
		// provider-specific captions added next start a fresh row.
		GridData gd_checkButtonTodasEmpresa = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		gd_checkButtonTodasEmpresa.widthHint = 283;
		checkButtonTodasEmpresa.setLayoutData(gd_checkButtonTodasEmpresa);
		checkButtonTodasEmpresa.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		checkButtonTodasEmpresa.setText("Visualizar em todas as empresas cadastradas.");
		formToolkit.adapt(checkButtonTodasEmpresa, true, true);
		
		construirInformacoesGinfes(composite_1);
		construirInformacoesSaoPaulo(composite_1);
		
		// A null id marks a new record: todasEmpresas comes from the logged-in company's
		// registration parameters when they exist, otherwise it keeps the Servico's own value, and
		// the code is the view model's next number.
		if (viewModel.getServico().getId() == null) {
			ParametroCadastro parametroCadastro = new ParametroCadastroService().findParametroCadastroEmpresa(EmpresaHelper.getEmpresaLogada());
			if (parametroCadastro != null) {
				viewModel.getServico().setTodasEmpresas(parametroCadastro.getTodasEmpresasServico());
			}
			viewModel.getServico().setCodigoServico(viewModel.retornaProximoCodigo());
		}
		
		// Runs later on the UI thread, after createDialogArea has returned; the disposed check
		// covers the dialog closing before the queued task runs.
		Display.getDefault().asyncExec(() -> {
			if (cvServicoNFSe != null && !cvServicoNFSe.getCombo().isDisposed()) {
				cvServicoNFSe.setInput(new ServicoNFSeService().findAll());
				// Sub-services are loaded for the service matching the stored NFS-e code, so an
				// existing record opens with its sub-service list already filled; the rebind then
				// selects the stored objects in both combos.
				cvSubServicoNFSe.setInput(new SubServicoNFSeService().findSubServicoByServico(new ServicoNFSeService().findServico(viewModel.getServico().getCodigoServicoNfse())));
				atualizaBind();
			}
		});
		
		setShowSalvar(true);
		
		return container;
	}
	
	private void construirInformacoesGinfes(Composite composite) {
		// The aliquota, activity code and São Paulo service code fields are created only for the
		// GINFES and THEMA provider standards. Under any other standard, or with no NFS-e town, these fields stay null,
		// and the binding methods skip them.
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe() != null &&
				(PadraoProvedorNfseEnum.GINFES.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()) ||
					PadraoProvedorNfseEnum.THEMA.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao()))) {
			Label lblAlquota = new Label(composite, SWT.NONE);
			formToolkit.adapt(lblAlquota, true, true);
			lblAlquota.setText("Alíquota");
			
			Label lblAtividade = new Label(composite, SWT.NONE);
			formToolkit.adapt(lblAtividade, true, true);
			lblAtividade.setText("Código atividade");
			
			Label lblCodigoServicoSaoPaulo = new Label(composite, SWT.NONE);
			formToolkit.adapt(lblCodigoServicoSaoPaulo, true, true);
			lblCodigoServicoSaoPaulo.setText("Código de Serviço");
			
			txtAliquota = new MoneyTextField(composite, SWT.BORDER);
			GridData gdTxtAliquota = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtAliquota.widthHint = 60;
			txtAliquota.setLayoutData(gdTxtAliquota);
			formToolkit.adapt(txtAliquota, true, true);
			
			txtCodigoAtividade = new Text(composite, SWT.BORDER);
			GridData gdTxtCodigoAtividade = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtCodigoAtividade.widthHint = 42;
			txtCodigoAtividade.setLayoutData(gdTxtCodigoAtividade);
			txtCodigoAtividade.setToolTipText("Informe o código de tributação do município para este serviço.");
			formToolkit.adapt(txtCodigoAtividade, true, true);
			
			txtCodigoServicoSaoPaulo = new Text(composite, SWT.BORDER);
			txtCodigoServicoSaoPaulo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			txtCodigoServicoSaoPaulo.setToolTipText("Informe o código de serviço do município de São Paulo, conforme a tabela de serviços disponibilizada pelo município.");
			formToolkit.adapt(txtCodigoServicoSaoPaulo, true, true);
		}
	}

	private void construirInformacoesSaoPaulo(Composite composite) {
		if (PreferenciaHelper.getPreferenciaEmpresaLogada() != null && PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe() != null && PadraoProvedorNfseEnum.SAOPAULO.equals(PreferenciaHelper.getPreferenciaEmpresaLogada().getMunicipioNFSe().getPadrao())) {
			
		}
	}
	
	private void atualizaBind() {
		// Disposing the old context detaches its bindings; otherwise the old and new bindings
		// would both stay attached to the same widgets and model.
		if (bindingContext != null) {
			bindingContext.dispose();
		} 
		bindingContext = initDataBinding();
		// Enabled bindings go into the same context, so the next atualizaBind disposes them along
		// with the value bindings.
		bindingEnable(bindingContext);
	}

	@Override
	protected DataBindingContext initDataBinding() {
		// Also assigns the field, so a call made outside atualizaBind still leaves bindingContext
		// pointing at the live context.
		bindingContext = new DataBindingContext();
		IObservableValue<String> observeTextTxtCodigoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigo);
		// The nested path "servico.codigoServico" is observed on the view model, so it resolves
		// through getServico, whereas the NFS-e and provider bindings below observe the Servico
		// object that is current at bind time.
		IObservableValue<Object> servicocodigoServicoServiceServicoObserveValue = PojoProperties.value("servico.codigoServico").observe(viewModel);
		bindingContext.bindValue(observeTextTxtCodigoObserveWidget, servicocodigoServicoServiceServicoObserveValue, null, null);
		IObservableValue<String> observeTextTxtDescricaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDescricao);
		IObservableValue<Object> servicodescricaoServiceServicoObserveValue = PojoProperties.value("servico.descricao").observe(viewModel);
		bindingContext.bindValue(observeTextTxtDescricaoObserveWidget, servicodescricaoServiceServicoObserveValue, null, null);
		// SWT.Modify pushes each keystroke to the model, so valor changes as the user types, not
		// only when focus leaves the field.
		IObservableValue<String> observeTextTxtValorObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtValor);
		IObservableValue<Object> servicovalorServiceServicoObserveValue = PojoProperties.value("servico.valor").observe(viewModel);
		// Text goes to BigDecimal and back through DataBindHelper's converters, the same pair used
		// for the aliquota field.
		bindingContext.bindValue(observeTextTxtValorObserveWidget, servicovalorServiceServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(checkButtonTodasEmpresa);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("servico.todasEmpresas").observe(viewModel);
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		// The viewer's single selection is bound to the Servico's servicoNFSe object; a stored
		// object is shown as selected only if an equal element is present in the viewer's current
		// input.
		IObservableValue<Object> observeSingleSelectionCvServicoNFSe = ViewerProperties.singleSelection().observe(cvServicoNFSe);
		IObservableValue<Object> codigoServicoNfseServiceServicogetServicoObserveValue = PojoProperties.value("servicoNFSe").observe(viewModel.getServico());
		bindingContext.bindValue(observeSingleSelectionCvServicoNFSe, codigoServicoNfseServiceServicogetServicoObserveValue, null, null);
		IObservableValue<Object> observeSingleSelectionCvSubServicoNFSe = ViewerProperties.singleSelection().observe(cvSubServicoNFSe);
		IObservableValue<Object> codigoServicoSubServicoNfseServiceServicogetServicoObserveValue = PojoProperties.value("subServicoNFSe").observe(viewModel.getServico());
		bindingContext.bindValue(observeSingleSelectionCvSubServicoNFSe, codigoServicoSubServicoNfseServiceServicogetServicoObserveValue, null, null);
		IObservableValue<Boolean> btnGarantiaSelectionObserveWidget = WidgetProperties.selection().observe(btnGarantia);
		IObservableValue<Object> garantiaHandlergetGarantiaObserveValue = PojoProperties.value("servico.garantia").observe(viewModel);
		bindingContext.bindValue(btnGarantiaSelectionObserveWidget, garantiaHandlergetGarantiaObserveValue, null, null);
		// Provider-specific bindings are added last and do nothing when their fields were never
		// created.
		dataBindingGinfes(bindingContext);
		dataBindingSaoPaulo(bindingContext);
		return bindingContext;
	}

	protected void dataBindingGinfes(DataBindingContext bindingContext) {
		// The aliquota and activity-code fields are created together, so this check binds both or
		// neither.
		if(txtCodigoAtividade != null && !txtCodigoAtividade.isDisposed() && txtAliquota != null && !txtAliquota.isDisposed()) {
			IObservableValue<String> observeTextTxtCodigoAtividadeObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoAtividade);
			IObservableValue<Object> codigoAtividadeViewModelgetServicoObserveValue = PojoProperties.value("codigoAtividade").observe(viewModel.getServico());
			bindingContext.bindValue(observeTextTxtCodigoAtividadeObserveWidget, codigoAtividadeViewModelgetServicoObserveValue, null, null);
			IObservableValue<String> observeTextTxtAliquotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquota);
			IObservableValue<Object> aliquotaViewModelgetServicoObserveValue = PojoProperties.value("aliquota").observe(viewModel.getServico());
			// Aliquota uses the same string and BigDecimal converters, with the same arguments, as
			// valor.
			bindingContext.bindValue(observeTextTxtAliquotaObserveWidget, aliquotaViewModelgetServicoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		}
	}
	
	protected void dataBindingSaoPaulo(DataBindingContext bindingContext) {
		// The São Paulo code field is created inside construirInformacoesGinfes, so this binding
		// exists only under the standards that method checks for.
		if(txtCodigoServicoSaoPaulo != null && !txtCodigoServicoSaoPaulo.isDisposed()) {
			IObservableValue<String> observeTextTxtCodigoServicoSaoPauloObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCodigoServicoSaoPaulo);
			IObservableValue<Object> codigoServicoSaoPauoViewModelgetServicoObserveValue = PojoProperties.value("codigoServicoSaoPaulo").observe(viewModel.getServico());
			bindingContext.bindValue(observeTextTxtCodigoServicoSaoPauloObserveWidget, codigoServicoSaoPauoViewModelgetServicoObserveValue, null, null);
		}
	}
	
	protected DataBindingContext bindingEnable(DataBindingContext bindingContext) {
		// One notGarantia observable on the view model drives the enabled state of both NFS-e
		// combos and the value field.
		IObservableValue<Object> servicogarantiaViewModelObserveValue = PojoProperties.value("notGarantia").observe(viewModel);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboServicoNfse), servicogarantiaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(comboSubServicoNfse), servicogarantiaViewModelObserveValue, null, null);
		bindingContext.bindValue(WidgetProperties.enabled().observe(txtValor), servicogarantiaViewModelObserveValue, null, null);
		return bindingContext;
	}
	
	@Override
	protected Point getInitialSize() {
		// Fixed starting size in pixels, wide enough for the 600-pixel NFS-e combos plus the
		// section margins.
		return new Point(571, 435);
	}

	@Override
	protected void excluirDesativarRegistro() {
		
	}

	@Override
	protected void salvarRegistro() {
		// Turns the displayed money text into a decimal by removing dots and then turning the
		// comma into a point, e.g. "1.250,50" becomes "1250.50". compareTo ignores scale, so
		// "0,00" (0.00) counts as zero and blocks the save unless Garantia is checked.
		if (new BigDecimal(txtValor.getText().replace(".", "").replace(",", ".")).compareTo(BigDecimal.ZERO) == 0 && !btnGarantia.getSelection()) {
			NotifierHelper.notifyWarn("Atenção!", "Selecione a opção 'Garantia' para cadastrar o serviço com valor de R$ 0,00.");
			return;
		} 
		
		// Success is shown and the dialog closed only when the view model reports an OK status;
		// otherwise the dialog stays open with the user's input intact.
		if (viewModel.salvarRegistro().isOK()) {
			NotifierHelper.notifySuccess("Salvo com sucesso", "O serviço foi salvo com sucesso.");
			close();
		} 
	}

	@Override
	public String getTitleDialog() {
		return "Cadastro de serviços";
	}

	@Override
	public String getMessageDialog() {
		// Returning null leaves the dialog with no message text under its title.
		return null;
	}

	@Override
	public Image getImageDialog() {
		// The header icon is loaded from this plugin's bundled assets through ResourceManager.
		return ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/servico/servico32.png");
	}
}
