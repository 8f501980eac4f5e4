/*
 * Provides an Eclipse editor form for one NFS-e tax-parameter object, which is held by a
 * ParametrosImpostosNFSeService. init hands that object from the editor input to the service.
 * addComponents builds the SWT form sections, and initDataBinding links each widget to a property
 * of the object through JFace data binding. On every focus loss in an editable field,
 * zerarAliquotasSimplesNacional zeroes four withheld rates for Simples Nacional or MEI companies,
 * and the binding context is then rebuilt so the widgets show the model again. Saving validates,
 * persists through the service and closes the editor, with a specific message for a duplicate
 * validity date.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametrosImpostosNFSeService;
import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosImpostosNFSeEditorInput;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;

import java.math.BigDecimal;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.SelectObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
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

/**
 * Widgets and the binding context are created once per editor. Every widget reads and writes the
 * single parameter object held by service, so the service is the shared state between the
 * listeners, the bindings and salvarRegistro.
 */
public class ParametrosImpostosNFSeEditor extends VelvonorEditor {

    /**
     * A new context replaces this one on every updateDataBind call. The previous context is
     * disposed first, so a widget is never bound by two contexts at once.
     */
    private DataBindingContext bindingContext;
    public static final String ID = "br.com.velvonor.ecf.parametrosImpostosNfseEditor";
    private static Logger log = Logger.getLogger(ParametrosImpostosNFSeEditor.class);
    /**
     * The toolkit is created on the default display when the editor is constructed. addComponents
     * uses it to create and adapt most of the form's sections, composites and controls.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Holds the parameter object being edited. init replaces it with the input's object, and every
     * binding, listener and save goes through this instance.
     */
    private ParametrosImpostosNFSeService service = new ParametrosImpostosNFSeService();
    private Text txtIssRetido;
    private Text txtCofinsRetido;
    private Text txtPisRetido;
    private Text txtCsllRetido;
    private Text txtInssRetido;
    private Text txtIrpfRetido;
    private Text txtTotalTributos;
    private Text txtMensagemTributoNota;
    private Text txtIss;
    private Text txtVigencia;
    private Text txtRegimeEmpresa;
    private Button btnParaCima;
    private Button btnParaBaixo;
    /**
     * Queried for the company's regime in two places: when addComponents enables or disables the
     * withheld-tax fields, and each time zerarAliquotasSimplesNacional runs.
     */
    RegimeTributarioService regimeTributarioService = new RegimeTributarioService();
	/**
	 * Unlike the other widgets, this checkbox is bound through the service's nested
	 * parametroImposto.issRetido path rather than directly to the parameter object.
	 */
	private Button btnIssRetido;

    /**
     * Validates the current parameter object, saves it and closes the editor, so the editor stays
     * open on any failure and the user can correct the data. A ValidationException only shows its
     * message. Any other exception is logged and reported, either as a duplicate validity date or
     * as a generic error.
     */
    @Override
    protected void salvarRegistro() {
        try {
        	// Validation runs before service.salvar, so a record that fails validation is never
        	// passed to the save.
        	validar(service.getParametroImposto());
            service.salvar();
            NotifierHelper.notifySuccess("Salvo com sucesso", "A parametrização foi salva com sucesso.");
            // Reached only when validation and save both succeed, because an exception jumps
            // straight to a catch block.
            closeThisEditor();
        } catch (ValidationException ex) {
            showValidationDialog(ex.getMessage());
        } catch (Exception e) {
            // Only the direct cause's toString is checked, and it must contain both the index name
            // and "duplicate key". Any other failure, including one whose matching cause is nested
            // deeper in the chain, takes the generic branch, which also shows the stack trace.
            if (e.getCause() != null && e.getCause().toString().contains("parametro_imposto_nfs_idx") && e.getCause().toString().contains("duplicate key")){ 
            	MessageHelper.openErrorStatus("Ocorreu um erro ao salvar", "Já existe um parâmetro com a vigência informada para a empresa.");
              	log.error(e);
            }else{
                MessageHelper.openErrorStatus("Ocorreu um erro ao salvar", e.getMessage(), ExceptionHelper.getStackTrace(e));
                log.error(e);
            }
        }
    }

    /**
     * Left empty because init hides the delete action with setShowExcluir(false).
     */
    @Override
    protected void excluirDesativarRegistro() {
    }

    /**
     * Lays out a four-column grid. The first row holds the regime, ISS rate, validity date and
     * rounding sections, one column each. The withheld-taxes and note-tributes sections span all
     * four columns below. The method ends by zeroing the rates and creating the first bindings.
     */
    @Override
    protected void addComponents(Composite compositeTop) {
        setTitulo("Parâmetros de Impostos de NFS-e");
		compositeTop.setLayout(new GridLayout(1, false));
		
		Composite composite = formToolkit.createComposite(compositeTop, SWT.NONE);
		composite.setLayout(new GridLayout(4, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		formToolkit.paintBordersFor(composite);
		
		Section sctnRegimeEmpresa = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnRegimeEmpresa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnRegimeEmpresa);
		sctnRegimeEmpresa.setText("Regime Empresa");
		
		Composite compositeRegime = formToolkit.createComposite(sctnRegimeEmpresa, SWT.NONE);
		formToolkit.paintBordersFor(compositeRegime);
		sctnRegimeEmpresa.setClient(compositeRegime);
		compositeRegime.setLayout(new GridLayout(1, false));
		
		txtRegimeEmpresa = new Text(compositeRegime, SWT.BORDER);
		// The regime field is display-only. Its text comes from the binding to
		// regimeTributario.descricao, not from user input.
		txtRegimeEmpresa.setEnabled(false);
		GridData gdtxtRegimeEmpresa = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdtxtRegimeEmpresa.widthHint = 288;
		txtRegimeEmpresa.setLayoutData(gdtxtRegimeEmpresa);
		formToolkit.adapt(txtRegimeEmpresa, true, true);
		
		Section sctnIss = formToolkit.createSection(composite, Section.TITLE_BAR);
		GridData gdsctnIss = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1);
		gdsctnIss.widthHint = 158;
		sctnIss.setLayoutData(gdsctnIss);
		formToolkit.paintBordersFor(sctnIss);
		sctnIss.setText("Alíquota ISS");
		
		Composite compositeIss = formToolkit.createComposite(sctnIss, SWT.NONE);
		formToolkit.paintBordersFor(compositeIss);
		sctnIss.setClient(compositeIss);
		compositeIss.setLayout(new GridLayout(1, false));
		
		txtIss = new MoneyTextField(compositeIss, SWT.BORDER);
		// Every editable field uses this same pattern: zero the regime-dependent rates, then
		// rebind. The order matters. The setters do not notify the widgets, and rebinding copies
		// model values into them. If the rebind ran first, a zeroed rate would keep showing its
		// old value until the next focus loss.
		txtIss.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		GridData gdtxtIss = new GridData(SWT.FILL, SWT.CENTER, false, true, 1, 1);
		gdtxtIss.widthHint = 112;
		txtIss.setLayoutData(gdtxtIss);
		
		Section sctnVigncia = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnVigncia.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnVigncia);
		sctnVigncia.setText("Vigência");
		
		Composite compositeVigencia = formToolkit.createComposite(sctnVigncia, SWT.NONE);
		formToolkit.paintBordersFor(compositeVigencia);
		sctnVigncia.setClient(compositeVigencia);
		compositeVigencia.setLayout(new GridLayout(1, false));
		
		// The formatter enforces a dd/MM/yyyy text mask. Only the underlying Text control is kept,
		// laid out and bound, and stringToDateConverter turns its text into the vigencia date.
		FormattedText formattedTxtVigencia = new FormattedText(compositeVigencia, SWT.BORDER);
		formattedTxtVigencia.setFormatter(new DateTimeFormatter("dd/MM/yyyy"));
		txtVigencia = formattedTxtVigencia.getControl();
		txtVigencia.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		GridData gdtxtVigencia = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtVigencia.widthHint = 119;
		txtVigencia.setLayoutData(gdtxtVigencia);
		
		Section sctnArredondamento = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnArredondamento.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnArredondamento);
		sctnArredondamento.setText("Arredondamento de ISS");
		
		Composite compositeArredondanto = formToolkit.createComposite(sctnArredondamento, SWT.NONE);
		formToolkit.paintBordersFor(compositeArredondanto);
		sctnArredondamento.setClient(compositeArredondanto);
		compositeArredondanto.setLayout(new GridLayout(2, false));
		
		btnParaCima = new Button(compositeArredondanto, SWT.RADIO);
		// On a radio button, SWT fires selection events both for the newly selected button and for
		// the one being deselected. Writing getSelection() here therefore stores true when this
		// button is chosen and false when it loses the selection.
		btnParaCima.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				service.getParametroImposto().setArredondarCima(btnParaCima.getSelection());
			}
		});
		// This default is only the initial state. The first initDataBinding call then selects
		// whichever radio matches the model's arredondarCima value.
		btnParaCima.setSelection(true);
		formToolkit.adapt(btnParaCima, true, true);
		btnParaCima.setText("Para cima");
		
		btnParaBaixo = new Button(compositeArredondanto, SWT.RADIO);
		btnParaBaixo.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The guard ignores the deselection event. Without it, switching back to Para cima
				// would also pass through this handler, but the value written here is always
				// false.
				if (btnParaBaixo.getSelection()) {
					service.getParametroImposto().setArredondarCima(false);
				}
			}
		});
		formToolkit.adapt(btnParaBaixo, true, true);
		btnParaBaixo.setText("Para baixo");
		
		Section sctnImpotosRetidos = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnImpotosRetidos.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnImpotosRetidos);
		sctnImpotosRetidos.setText("Alíquota de Impostos Retidos");
		
		Composite compositeImpostosRetidos = formToolkit.createComposite(sctnImpotosRetidos, SWT.NONE);
		formToolkit.paintBordersFor(compositeImpostosRetidos);
		sctnImpotosRetidos.setClient(compositeImpostosRetidos);
		// The grid has twelve columns. The checkbox spans 5 and seven empty labels fill the other
		// 7 (5 + 7 = 12), so the six label/field pairs start on a fresh row and fill exactly
		// twelve cells.
		compositeImpostosRetidos.setLayout(new GridLayout(12, false));
		
        btnIssRetido = new Button(compositeImpostosRetidos, SWT.CHECK);
		btnIssRetido.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 5, 1));
		formToolkit.adapt(btnIssRetido, true, true);
		btnIssRetido.setText("Utilizar ISS retido para todas as notas");
		
		// empty cells to fill the rest of the grid row
		new Label(compositeImpostosRetidos, SWT.NONE);
		new Label(compositeImpostosRetidos, SWT.NONE);
		new Label(compositeImpostosRetidos, SWT.NONE);
		new Label(compositeImpostosRetidos, SWT.NONE);
		new Label(compositeImpostosRetidos, SWT.NONE);
		new Label(compositeImpostosRetidos, SWT.NONE);
		new Label(compositeImpostosRetidos, SWT.NONE);
		
		Label lblIss = formToolkit.createLabel(compositeImpostosRetidos, "ISS", SWT.NONE);
		lblIss.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtIssRetido = new MoneyTextField(compositeImpostosRetidos, SWT.BORDER);
		txtIssRetido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		txtIssRetido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCofins = formToolkit.createLabel(compositeImpostosRetidos, "COFINS", SWT.NONE);
		lblCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtCofinsRetido = new MoneyTextField(compositeImpostosRetidos, SWT.BORDER);
		txtCofinsRetido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		// COFINS is disabled for both Simples Nacional and MEI companies. PIS, CSLL and IRPF are
		// disabled only for Simples Nacional, yet zerarAliquotasSimplesNacional zeroes all four
		// for either regime. For an MEI company those three stay editable, but they are reset to
		// zero on every focus loss.
		txtCofinsRetido.setEnabled(!regimeTributarioService.isEmpresaSimplesNacional() && !regimeTributarioService.isEmpresaSimplesNacionalMEI()); 
		txtCofinsRetido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblPis = formToolkit.createLabel(compositeImpostosRetidos, "PIS", SWT.NONE);
		lblPis.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtPisRetido = new MoneyTextField(compositeImpostosRetidos, SWT.BORDER);
		txtPisRetido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		txtPisRetido.setEnabled(!regimeTributarioService.isEmpresaSimplesNacional()); 
		txtPisRetido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblCsll = formToolkit.createLabel(compositeImpostosRetidos, "CSLL", SWT.NONE);
		lblCsll.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtCsllRetido = new MoneyTextField(compositeImpostosRetidos, SWT.BORDER);
		txtCsllRetido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		txtCsllRetido.setEnabled(!regimeTributarioService.isEmpresaSimplesNacional()); 
		txtCsllRetido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblInss = formToolkit.createLabel(compositeImpostosRetidos, "INSS", SWT.NONE);
		lblInss.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		// The ISS and INSS withheld fields are never disabled here, and
		// zerarAliquotasSimplesNacional never zeroes them, whatever the regime.
		txtInssRetido = new MoneyTextField(compositeImpostosRetidos, SWT.BORDER);
		txtInssRetido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		txtInssRetido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblIrpf = formToolkit.createLabel(compositeImpostosRetidos, "IRPF", SWT.NONE);
		lblIrpf.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		
		txtIrpfRetido = new MoneyTextField(compositeImpostosRetidos, SWT.BORDER);
		txtIrpfRetido.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		txtIrpfRetido.setEnabled(!regimeTributarioService.isEmpresaSimplesNacional());
		txtIrpfRetido.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Section sctnTributosDaNota = formToolkit.createSection(composite, Section.TITLE_BAR);
		sctnTributosDaNota.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 4, 1));
		formToolkit.paintBordersFor(sctnTributosDaNota);
		sctnTributosDaNota.setText("Tributos da Nota Fiscal de Servico Elêtronica");
		
		Composite compositeTributos = new Composite(sctnTributosDaNota, SWT.NONE);
		formToolkit.adapt(compositeTributos);
		formToolkit.paintBordersFor(compositeTributos);
		sctnTributosDaNota.setClient(compositeTributos);
		compositeTributos.setLayout(new GridLayout(4, false));
		
		Label lblTotalDosTributos = new Label(compositeTributos, SWT.NONE);
		lblTotalDosTributos.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTotalDosTributos, true, true);
		lblTotalDosTributos.setText("Total dos Tributos");
		
		// This field is bound to percentualAproxTributo with the same numeric converters as the
		// rate fields.
		txtTotalTributos = new MoneyTextField(compositeTributos, SWT.BORDER);
		txtTotalTributos.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		GridData gdTxtTotalTributos = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtTotalTributos.widthHint = 120;
		txtTotalTributos.setLayoutData(gdTxtTotalTributos);
		formToolkit.adapt(txtTotalTributos, true, true);
		
		Label lblMensagem = new Label(compositeTributos, SWT.NONE);
		lblMensagem.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblMensagem, true, true);
		lblMensagem.setText("Mensagem:");
		
		// The message is plain text, so its binding uses no converters and the string passes
		// through unchanged.
		txtMensagemTributoNota = new Text(compositeTributos, SWT.BORDER);
		txtMensagemTributoNota.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				zerarAliquotasSimplesNacional();
				updateDataBind();
			}
		});
		txtMensagemTributoNota.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtMensagemTributoNota, true, true);
		
        setImagem(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/nfse/gerenciarNfse32.png"));
        // initDataBinding observes every widget field, so the first bind must come after all
        // widgets exist. Zeroing first means a Simples Nacional or MEI company never sees stale
        // nonzero rates, even before any field loses focus.
        zerarAliquotasSimplesNacional();
        updateDataBind();
	}

    /**
     * Changes only the model through its setters and leaves the widgets untouched. A caller that
     * needs the zeros shown must rebind afterwards, as every focus listener does. Companies with
     * any other regime keep the rates they entered.
     */
    private void zerarAliquotasSimplesNacional() {
        if (regimeTributarioService.isEmpresaSimplesNacional() || regimeTributarioService.isEmpresaSimplesNacionalMEI()) {
		    service.getParametroImposto().setAliquotaCofinsRetido(BigDecimal.ZERO);
		    service.getParametroImposto().setAliquotaCsllRetido(BigDecimal.ZERO);
		    service.getParametroImposto().setAliquotaIrpfRetido(BigDecimal.ZERO);
		    service.getParametroImposto().setAliquotaPisRetido(BigDecimal.ZERO);
        }
    }
    
    /**
     * Casting to ParametrosImpostosNFSeEditorInput means any other input type fails here with a
     * ClassCastException. The bindings created later observe whatever object the service holds, so
     * the input's object is set here before them.
     */
    @Override
    public void init(IEditorSite site, IEditorInput input)
            throws PartInitException {
        ParametrosImpostosNFSeEditorInput oei = (ParametrosImpostosNFSeEditorInput) input;
		service.setParametroImposto(oei.getParametrosImpostos());
        // Hides the delete action and shows the save action, which matches the empty
        // excluirDesativarRegistro.
        setShowExcluir(false);
        setShowSalvar(true);
        setSite(site);
        setInput(input);
        
    }

    /**
     * Disposing removes the old context's listeners from the widgets and the model. Creating the
     * new context then copies the current model values into the widgets. Repeating this on each
     * focus loss is how model changes made outside the bindings reach the screen.
     */
    public void updateDataBind() {
        if (bindingContext != null) {
            bindingContext.dispose();
        }
        bindingContext = initDataBinding();
    }

    /**
     * Dirty state comes entirely from the service, not from any widget state, so the save prompt
     * reflects whatever the service tracks.
     */
    @Override
    public boolean isDirty() {
        return service.isDirty();
    }
    /**
     * Each text binding observes SWT.Modify, so the model updates on every keystroke. Numeric
     * fields convert text to BigDecimal towards the model, and convert back with
     * bigDecimalToStringConverter(2, 14) towards the widget. The method both assigns and returns
     * the context, and updateDataBind stores the same object again.
     */
    protected DataBindingContext initDataBinding() {
        bindingContext = new DataBindingContext();
        IObservableValue<String> observeTextTxtIssObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIss);
        IObservableValue<Object> aliquotaIssServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaIss").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtIssObserveWidget, aliquotaIssServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtVigenciaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtVigencia);
        IObservableValue<Object> vigenciaServicegetParametroImpostoObserveValue = PojoProperties.value("vigencia").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtVigenciaObserveWidget, vigenciaServicegetParametroImpostoObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
        IObservableValue<String> observeTextTxtIssRetidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIssRetido);
        IObservableValue<Object> aliquotaIssRetidoServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaIssRetido").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtIssRetidoObserveWidget, aliquotaIssRetidoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtCofinsRetidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCofinsRetido);
        IObservableValue<Object> aliquotaCofinsRetidoServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaCofinsRetido").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtCofinsRetidoObserveWidget, aliquotaCofinsRetidoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtPisRetidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPisRetido);
        IObservableValue<Object> aliquotaPisRetidoServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaPisRetido").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtPisRetidoObserveWidget, aliquotaPisRetidoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtCsllRetidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCsllRetido);
        IObservableValue<Object> aliquotaCsllRetidoServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaCsllRetido").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtCsllRetidoObserveWidget, aliquotaCsllRetidoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtInssRetidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInssRetido);
        IObservableValue<Object> aliquotaInssRetidoServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaInssRetido").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtInssRetidoObserveWidget, aliquotaInssRetidoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtIrpfRetidoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIrpfRetido);
        IObservableValue<Object> aliquotaIrpfRetidoServicegetParametroImpostoObserveValue = PojoProperties.value("aliquotaIrpfRetido").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtIrpfRetidoObserveWidget, aliquotaIrpfRetidoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTotalTributos);
        IObservableValue<Object> aliquotaAproxTributoServicegetParametroImpostoObserveValue = PojoProperties.value("percentualAproxTributo").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTextObserveWidget, aliquotaAproxTributoServicegetParametroImpostoObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(2, 14));
        IObservableValue<String> observeTextTxtMensagemTributoNotaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtMensagemTributoNota);
        IObservableValue<Object> mensagemTributosServicegetParametroImpostoObserveValue = PojoProperties.value("mensagemTributos").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtMensagemTributoNotaObserveWidget, mensagemTributosServicegetParametroImpostoObserveValue, null, null);
        IObservableValue<String> observeTextTxtRegimeEmpresaObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRegimeEmpresa);
        // The nested path reads the regime description from the parameter object's
        // regimeTributario. The binding is two-way, but the widget is disabled, so no edits can
        // come from the user.
        IObservableValue<Object> regimeTributariodescricaoParametrosEmpresaLogadaObserveValue = PojoProperties.value("regimeTributario.descricao").observe(service.getParametroImposto());
        bindingContext.bindValue(observeTextTxtRegimeEmpresaObserveWidget, regimeTributariodescricaoParametrosEmpresaLogadaObserveValue, null, null);
        
        IObservableValue<Boolean> observeSelectionBtnIssRetidoObserveWidget = WidgetProperties.selection().observe(btnIssRetido);
        // Observes the service rather than the parameter object, so the checkbox resolves
        // issRetido through service.getParametroImposto() at bind time.
        IObservableValue<Object> parametroImpostoissRetidoServiceObserveValue = PojoProperties.value("parametroImposto.issRetido").observe(service);
        bindingContext.bindValue(observeSelectionBtnIssRetidoObserveWidget, parametroImpostoissRetidoServiceObserveValue, null, null);
        // radio group: "Para cima" maps to true, "Para baixo" to false
        SelectObservableValue<Boolean> repoArredondarCimaObservable = new SelectObservableValue<Boolean>(boolean.class);
        repoArredondarCimaObservable.addOption(Boolean.valueOf(true), WidgetProperties.selection().observe(btnParaCima));
        repoArredondarCimaObservable.addOption(Boolean.valueOf(false), WidgetProperties.selection().observe(btnParaBaixo));
        IObservableValue<Object> periodoGerenciamentoObserveValue = PojoProperties.value("arredondarCima").observe(service.getParametroImposto());
        // The binding uses the default update strategies, so the initial sync selects the radio
        // that matches arredondarCima. A later radio change is written both by this binding and by
        // the selection listeners in addComponents, and both set the same value.
        bindingContext.bindValue(repoArredondarCimaObservable, periodoGerenciamentoObserveValue);
        return bindingContext;
    }
}
