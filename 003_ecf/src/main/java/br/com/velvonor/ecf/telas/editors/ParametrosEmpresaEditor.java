/*
 * Eclipse editor that lets the user view and change one company's tax parameters: tax regime and
 * special regime, CNAE list, PIS/COFINS/ICMS rates, an optional set of general taxation defaults
 * and a daily product lookup quota. init takes the parameters from the editor input and attaches
 * the company's TributacaoGeralEmpresa, or a new one. addComponents builds the widgets, and
 * initDataBindings ties them to the parameter object held by ParametrosEmpresaService. Changing
 * either regime combo disposes and rebuilds the regime-dependent groups and binds them again.
 * salvarRegistro validates, saves through the service, and offers a workbench restart when a
 * regime code changed.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CNAEService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ParametrosEmpresaService;
import br.com.velvonor.ecf.aplicacao.services.RegimeTributarioService;
import br.com.velvonor.ecf.aplicacao.services.TipoItemService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoGeralEmpresaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cnae.CNAE;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog.TipoSolicitacao;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametrosEmpresaEditorInput;
import br.com.velvonor.ecf.telas.labelProvider.RegimeTributarioLabelProvider;
import br.com.velvonor.ecf.telas.widgets.MoneyTextField;
import br.com.velvonor.emissornfse.shared.enums.RegimeEmpresaEnum;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.Binding;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.bindings.keys.KeyStroke;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.AutoCompleteField;
import org.eclipse.jface.fieldassist.ContentProposalAdapter;
import org.eclipse.jface.fieldassist.SimpleContentProposalProvider;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Overrides VelvonorEditor's salvarRegistro, addComponents and excluirDesativarRegistro hooks and
 * uses the inherited btnSalvar as the end of the CST Enter chain. All model writes go through
 * service.getParametrosEmpresa(), either directly or through its tributacaoGeral, by bindings or
 * by setter calls in listeners.
 */
public class ParametrosEmpresaEditor extends VelvonorEditor {

	public static final String ID = "br.com.velvonor.ecf.parametrosEmpresaEditor";

	private Logger log = Logger.getLogger(this.getClass());
	
	/**
	 * Read-only combo of the regimes from RegimeTributarioService.findAll. Its selection is bound
	 * to the model's regimeTributario, and picking an entry resets the rates and rebuilds the
	 * groups.
	 */
	private ComboViewer cvRegime;
	/**
	 * Shows the model's CNAE collection. Add and remove change the model first and then refresh
	 * this viewer.
	 */
	private TableViewer tvCnae;
	
	private Label lblNomeEmpresa;

	/**
	 * Owns the ParametrosEmpresa being edited. Every listener and binding reads and writes through
	 * getParametrosEmpresa, and isDirty and saving delegate here.
	 */
	private ParametrosEmpresaService service;
	private RegimeTributarioService regimeTributarioHandler;
	/**
	 * Binding from the PIS/COFINS checkbox selection to txtPis's enabled state. It stays null
	 * until the first initDataBindings, which keeps the checkbox listener idle before then.
	 */
	private Binding bindPisDiferenciada;

	private MoneyTextField txtIcms;
	private Button btnPisCofinsDiferenciada;
	private Button btnExibirCreditoICMSporItens;
	
	private MoneyTextField txtPis;
	private MoneyTextField txtCofins;
	/**
	 * Credit percentage field. It is enabled only for regime codes SI and SM, and the regime
	 * listener sets it to zero for any other code.
	 */
	private Text txtPercentual;
	
	/**
	 * Toolkit on the default display that styles and borders the widgets. Widgets rebuilt later by
	 * createGruposParametro reuse it.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());	
	private TabFolder tabFolder;
	private Section sctnCnae;
	private Composite compositeCnae;
	/**
	 * Created only by grpFaturamentoEmpresa for Simples Nacional or MEI companies, together with
	 * btnNaoEnviarIpi. Otherwise both fields keep null or a widget disposed by an earlier rebuild,
	 * which is why initDataBindings tests the same condition before binding them.
	 */
	private Button btnPossuiFaturamentoSuperior;
	private ComboViewer cvRegimeTributarioEspecial;
	private Text txtAliqIbpt;
	/**
	 * Daily quota text. It starts disabled and becomes editable only after the password dialog
	 * behind its edit button returns OK.
	 */
	private Text txtConsultaDiaria;
	private Button btnNaoEnviarIpi;
	/**
	 * Exists only while the special regime is MEI. Unlike the other regime-dependent widgets,
	 * createGruposParametro does not dispose it; validarBtnNaoObrigatoriedadeNcmMei creates and
	 * disposes it.
	 */
	private Button btnNaoObrigatoriedadeNcmMei;
	
	
	/* Tributação Geral */
	private Text txtCfop;
	/**
	 * Read-only box that shows either the chosen CFOP's description or a hint or not-found
	 * message.
	 */
	private Text textDescCfop;
	private Text txtAliquotaIcms;
	private Text txtAliquotaIpi;
	private Text txtAliquotaPis;
	private Text txtAliquotaCofins;
	private Text txtAliquotaIbpt;
	private Text txtAliquotaFCP;
	private Text txtCstIcms;
	private Text txtCstIpi;
	private Text txtCstPis;
	private ComboViewer cvTipoItem;
	/**
	 * Field initializers run in textual order, so cfopHandler exists before the next line fills
	 * the map from it.
	 */
	private CFOPService cfopHandler = new CFOPService();
	/**
	 * Turns a CFOP code typed into txtCfop into the id passed to CFOPService.find. It is loaded
	 * once when the editor object is created.
	 */
	private final Map<String, Long> mapCodigoDescricaoCfop = cfopHandler.getMapCodigoCfop();
	/**
	 * Used only by init to load the company's stored general taxation.
	 */
	private TributacaoGeralEmpresaService tributacaoEmpresaService;
	private Button btnUtlizarParametrizaoGeral;
	/**
	 * Replaced on each initDataBindings call. The PIS/COFINS checkbox listener calls updateTargets
	 * on whichever context is current.
	 */
	private DataBindingContext bindingContext;
	/**
	 * Parent of every general taxation control. ativarTributacaoGeral enables or disables its
	 * direct children.
	 */
	private Composite compositeTributacao;
	
	/**
	 * Regime codes as they stood when addComponents ran. Each stays null if the model had no
	 * regime, or no code, at that time. salvarRegistro compares them with the saved values to
	 * choose between offering a restart and closing the editor.
	 */
	private String regimeTributarioAnterior;
	private String regimeEspecialAnterior;

	/**
	 * The services are created here rather than in init because init already uses
	 * tributacaoEmpresaService and sets the parameters on service.
	 */
	public ParametrosEmpresaEditor() {
		super();
		this.service = new ParametrosEmpresaService();
		this.regimeTributarioHandler = new RegimeTributarioService();
		this.tributacaoEmpresaService = new TributacaoGeralEmpresaService();
	}

	/**
	 * Validates the parameters, and validates the general taxation only while it is active, so an
	 * inactive set can be saved incomplete. saveOrUpdate runs only after both checks pass. A
	 * ValidationException shows its message in the validation dialog. Any other exception is
	 * logged and shown with its stack trace, and the editor stays open.
	 */
	@Override
	protected void salvarRegistro() {
		try {
			validar(this.service.getParametrosEmpresa());
			if (this.service.getParametrosEmpresa().getTributacaoGeral().isAtivo())
				validar(this.service.getParametrosEmpresa().getTributacaoGeral());
			this.service.saveOrUpdate();

			NotifierHelper.notifySuccess("Salvo com sucesso", "O parâmetro foi salvo com sucesso.");
			
			// The restart question needs both earlier codes. For example, if the editor opened
			// with regime code SI and is saved with a different code, the codes differ and the
			// question appears. If it is saved with both codes unchanged, nothing more happens and
			// the editor stays open.
			if(regimeTributarioAnterior != null
					&& regimeEspecialAnterior != null){
				if(!regimeTributarioAnterior.equals(this.service.getParametrosEmpresa().getRegimeTributario().getCodigo())
						|| !regimeEspecialAnterior.equals(this.service.getParametrosEmpresa().getRegimeEspecialEmpresa().getCodigo())){
					int answer = MessageHelper
							.openQuestionYesNo("Para que as alterações sejam aplicadas o sistema deve ser reiniciado. Deseja reiniciar o sistema?");
					
					// The workbench restarts only when the dialog returns YES_ID. Any other answer
					// keeps the saved values running until the next start.
					if(answer == IDialogConstants.YES_ID){
						PlatformUI.getWorkbench().restart();
					}
				}
			}else{
				// Reached when either earlier regime code was null. The editor closes right after
				// a successful save.
				this.closeThisEditor();
			}
		} catch (ValidationException e) {
			this.showValidationDialog(e.getMessage());
		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar os parâmetros de empresa",e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a parametrização", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

	/**
	 * Captures the current regime codes before any widget or binding can change the model. It then
	 * fills a five-column top area with the company name, the two regime combos, the optional MEI
	 * checkbox, the regime-dependent checkboxes and the tab folder, and binds everything last.
	 */
	@Override
	protected void addComponents(final Composite compositeTop) {
    	if(this.service.getParametrosEmpresa().getRegimeTributario() != null
    			&& this.service.getParametrosEmpresa().getRegimeTributario().getCodigo() != null)
    		regimeTributarioAnterior = this.service.getParametrosEmpresa().getRegimeTributario().getCodigo();
    	
    	if(this.service.getParametrosEmpresa().getRegimeEspecialEmpresa() != null
    			&& this.service.getParametrosEmpresa().getRegimeEspecialEmpresa().getCodigo() != null)
    		regimeEspecialAnterior = this.service.getParametrosEmpresa().getRegimeEspecialEmpresa().getCodigo();
		
		// Five columns. The first row is the Empresa label, the name spanning three columns, and
		// an empty label that completes the row.
		compositeTop.setLayout(new GridLayout(5, false));
		
		Label lblEmpresa = new Label(compositeTop, SWT.NONE);
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");
		
		lblNomeEmpresa = new Label(compositeTop, SWT.NONE);
		lblNomeEmpresa.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		lblNomeEmpresa.setText("Nome da empresa");
		formToolkit.adapt(lblNomeEmpresa, true, true);
		lblNomeEmpresa.setFont(SWTResourceManager.getFont("Tahoma", 12, SWT.BOLD));
		new Label(compositeTop, SWT.NONE);
		
		Label lblRegimeTributario = new Label(compositeTop, SWT.NONE);
		formToolkit.adapt(lblRegimeTributario, true, true);
		lblRegimeTributario.setText("Regime tributário");

		// READ_ONLY restricts the choice to the regimes listed in the input.
		cvRegime = new ComboViewer(compositeTop, SWT.READ_ONLY);
		cvRegime.setContentProvider(ArrayContentProvider.getInstance());
		cvRegime.setInput(this.regimeTributarioHandler.findAll());

		Combo comboRegime = cvRegime.getCombo();
		
		// Reads the regime from the model, not from the combo. It therefore relies on the regime
		// binding from initDataBindings having already copied the new selection into the model.
		comboRegime.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Codes other than SI and SM set the ICMS credit percentage to zero, clear
				// naoEnviarIpi, take PIS and COFINS from the chosen regime, and set ICMS to 12. SI
				// and SM instead get PIS 0, COFINS 1.28 and ICMS 0.
				if(!service.getParametrosEmpresa().getRegimeTributario().getCodigo().equals("SI")
						&& !service.getParametrosEmpresa().getRegimeTributario().getCodigo().equals("SM")){
					service.getParametrosEmpresa().setPercentualCreditoICMSSN(BigDecimal.ZERO);
					service.getParametrosEmpresa().setNaoEnviarIpi(false);
					service.getParametrosEmpresa().setAliquotaPis(service.getParametrosEmpresa().getRegimeTributario().getAliquotaPis());
					service.getParametrosEmpresa().setAliquotaCofins(service.getParametrosEmpresa().getRegimeTributario().getAliquotaCofins());
					service.getParametrosEmpresa().setAliquotaIcms(new BigDecimal(12));
				}else{
					service.getParametrosEmpresa().setAliquotaPis(BigDecimal.ZERO);
					service.getParametrosEmpresa().setAliquotaCofins(new BigDecimal("1.28"));
					service.getParametrosEmpresa().setAliquotaIcms(BigDecimal.ZERO);
				}
				
				// The rebuild and rebind come after the model changes because bindValue copies
				// model values into the new widgets at bind time. This is how the new rates and
				// the regime-dependent checkboxes appear.
				createGruposParametro(compositeTop);
				initDataBindings();
			}
		});
		GridData gdcomboRegime = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdcomboRegime.widthHint = 166;
		comboRegime.setLayoutData(gdcomboRegime);
		formToolkit.adapt(comboRegime, true, true);

		cvRegime.setLabelProvider(new RegimeTributarioLabelProvider());
		
		Label lblRegimeEspecial = new Label(compositeTop, SWT.NONE);
		lblRegimeEspecial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRegimeEspecial, true, true);
		lblRegimeEspecial.setText("Regime especial");

		// Offers every RegimeEmpresaEnum value, labelled by getDescricao. Its selection is bound
		// to the model's regimeEspecialEmpresa.
		cvRegimeTributarioEspecial = new ComboViewer(compositeTop, SWT.READ_ONLY);
		Combo comboRegimeEspecial = cvRegimeTributarioEspecial.getCombo();
		GridData gdcomboRegimeEspecial = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdcomboRegimeEspecial.widthHint = 330;
		comboRegimeEspecial.setLayoutData(gdcomboRegimeEspecial);
		formToolkit.paintBordersFor(comboRegimeEspecial);
		// Updates the MEI checkbox first, so a newly created one is appended to compositeTop
		// before createGruposParametro recreates the later widgets. In a GridLayout the child
		// order is the layout order, so the checkbox lands ahead of the rebuilt groups.
		comboRegimeEspecial.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validarBtnNaoObrigatoriedadeNcmMei(compositeTop);
				createGruposParametro(compositeTop);
				initDataBindings();
			}
		});
		cvRegimeTributarioEspecial.setContentProvider(ArrayContentProvider.getInstance());
		cvRegimeTributarioEspecial.setInput(RegimeEmpresaEnum.values());
		cvRegimeTributarioEspecial.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((RegimeEmpresaEnum) element).getDescricao();
			}
		});
		// This first call creates the MEI checkbox when the loaded special regime is MEI. It is
		// placed right after the special regime combo.
		validarBtnNaoObrigatoriedadeNcmMei(compositeTop);

		// These two builders run, and then createGruposParametro disposes the same widgets and
		// builds them again. After that, the group fields refer to the second set.
		this.grpFaturamentoEmpresa(compositeTop);
		this.grpCnaeEmpresa(compositeTop);
		this.createGruposParametro(compositeTop);
		
		// Bindings come last because they reference every widget created above. The two regime
		// bindings also copy the model's regimes into the combos.
		this.initDataBindings();
	}

	/**
	 * Disposes the regime-dependent checkboxes and the tab folder, then rebuilds them through the
	 * same builders so they match the current model. The faturamento and IPI checkbox fields are
	 * replaced only when the regime qualifies. layout(true) makes compositeTop recompute positions
	 * after the children were disposed and added.
	 */
	private void createGruposParametro(final Composite compositeTop) {
		if(btnPossuiFaturamentoSuperior != null)
			this.btnPossuiFaturamentoSuperior.dispose();
		if(btnNaoEnviarIpi != null)
			this.btnNaoEnviarIpi.dispose();
		if(tabFolder != null)
			this.tabFolder.dispose();
		// These are descendants of tabFolder, so they were already disposed along with it. SWT's
		// dispose returns without effect on an already disposed widget.
		if(sctnCnae != null)
			sctnCnae.dispose();
		if(compositeCnae != null)
			compositeCnae.dispose();
		
		this.grpFaturamentoEmpresa(compositeTop);

		this.grpCnaeEmpresa(compositeTop);
		
		compositeTop.layout(true);
	}

	/**
	 * Adds two checkboxes spanning three and two columns, which together fill one five-column row.
	 * For any other regime nothing is created, and the fields keep their old values.
	 */
	private void grpFaturamentoEmpresa(final Composite compositeTop) {
		if(new RegimeTributarioService().isEmpresaSimplesNacional(this.service.getParametrosEmpresa())
				|| new RegimeTributarioService().isEmpresaSimplesNacionalMEI(this.service.getParametrosEmpresa())) {
			this.btnPossuiFaturamentoSuperior = new Button(compositeTop, SWT.CHECK);
			this.btnPossuiFaturamentoSuperior.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
			this.btnPossuiFaturamentoSuperior.setText("O faturamento anual da empresa, é superior a R$ 360.000,00?");
			formToolkit.adapt(this.btnPossuiFaturamentoSuperior, true, true);

			this.btnNaoEnviarIpi = new Button(compositeTop, SWT.CHECK);
			this.btnNaoEnviarIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1));
			this.btnNaoEnviarIpi.setText("Não enviar CSOSN de IPI e zerar base de cálculo de PIS/COFINS");
			formToolkit.adapt(this.btnNaoEnviarIpi, true, true);
		}
	}
	
	/**
	 * Keeps the MEI-only checkbox in step with the model's special regime. It creates the checkbox
	 * when the regime is MEI and no live one exists, and disposes it when another regime is set.
	 * When the special regime is null nothing changes, so an existing checkbox stays. The
	 * isDisposed test allows a new checkbox after an earlier dispose without ever creating a
	 * second live one.
	 */
	private void validarBtnNaoObrigatoriedadeNcmMei(final Composite compositeTop) {
		if(this.service.getParametrosEmpresa().getRegimeEspecialEmpresa() != null) {
			if(this.service.getParametrosEmpresa().getRegimeEspecialEmpresa().equals(RegimeEmpresaEnum.MEI)) {
				try {
					if(this.btnNaoObrigatoriedadeNcmMei == null || this.btnNaoObrigatoriedadeNcmMei.isDisposed()) {					
						this.btnNaoObrigatoriedadeNcmMei = new Button(compositeTop, SWT.CHECK);
						this.btnNaoObrigatoriedadeNcmMei.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
						this.btnNaoObrigatoriedadeNcmMei.setText("Não obrigar NCM no cadastro de produtos");
						formToolkit.adapt(this.btnNaoObrigatoriedadeNcmMei, true, true);
					}
				} catch (Exception exception) {
					log.info("Erro ao selecionar regime especial MEI (ex) ", exception);
				}
			} else {
				if(this.btnNaoObrigatoriedadeNcmMei != null) {
					this.btnNaoObrigatoriedadeNcmMei.dispose();					
				}
			}
		}
	}

	/**
	 * Builds the tab folder with four tabs in this order: CNAE list, rates, general taxation
	 * through tabItemTributacao, and the product lookup quota. It replaces tabFolder, sctnCnae,
	 * compositeCnae, tvCnae and every rate field, so initDataBindings must run afterwards for the
	 * new widgets to be bound. The folder spans all five columns of compositeTop.
	 */
	private void grpCnaeEmpresa(final Composite compositeTop){		
		tabFolder = new TabFolder(compositeTop, SWT.NONE);
		tabFolder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 5, 1));
		
		TabItem tbtmDadosPrincipais = new TabItem(tabFolder, SWT.NONE);
		tbtmDadosPrincipais.setText("Inf. principais");
		
		Composite composite = new Composite(tabFolder, SWT.NONE);
		tbtmDadosPrincipais.setControl(composite);
		composite.setLayout(new GridLayout(1, false));
		
		sctnCnae = formToolkit.createSection(composite, ExpandableComposite.TITLE_BAR);
		GridData gdsctnCnae = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gdsctnCnae.heightHint = 339;
		sctnCnae.setLayoutData(gdsctnCnae);
		formToolkit.paintBordersFor(sctnCnae);
		sctnCnae.setText("CNAE");
		
		compositeCnae = formToolkit.createComposite(sctnCnae, SWT.NONE);
		formToolkit.paintBordersFor(compositeCnae);
		sctnCnae.setClient(compositeCnae);
		compositeCnae.setLayout(new GridLayout(1, false));

		Button btnNewButton = new Button(compositeCnae, SWT.NONE);
		// A cancelled dialog returns null and leaves the list unchanged. The dialog lists only
		// CNAEs not yet added, so the same CNAE cannot be picked twice through it.
		btnNewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				CNAE selecionado = abrirSelecaoCNAE();
				
				if(selecionado != null){
					service.getParametrosEmpresa().adicionarCNAE(selecionado);
					tvCnae.refresh();
				}
			}
		});
		btnNewButton.setImage(ImageEnum.ICONE_ADICIONAR.getImage());
		formToolkit.adapt(btnNewButton, true, true);
		btnNewButton.setText("Adicionar CNAE");

		// Without SWT.MULTI at most one row is selected, which removerCnaeSelecionado relies on
		// when it takes the first element.
		this.tvCnae = new TableViewer(compositeCnae, SWT.BORDER | SWT.FULL_SELECTION);
		this.tvCnae.setContentProvider(ArrayContentProvider.getInstance());
		
		Table tableCnae = tvCnae.getTable();
		formToolkit.adapt(tableCnae, true, true);
		tableCnae.addKeyListener(new KeyAdapter() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Pressing Delete removes the selected CNAE, the same as the context menu.
				if(e.character == SWT.DEL){
					removerCnaeSelecionado();
				}
			}			
		});
		tableCnae.setHeaderVisible(true);
		tableCnae.setLinesVisible(true);
		GridData gdtableCnae = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gdtableCnae.heightHint = 242;
		tableCnae.setLayoutData(gdtableCnae);
		
		TableViewerColumn tvcCodigoCnae = new TableViewerColumn(tvCnae, SWT.NONE);
		tvcCodigoCnae.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(final Object element) {		
				return ((CNAE)element).getCodigo();
			}
		});
		TableColumn tblclmnCdigo = tvcCodigoCnae.getColumn();
		tblclmnCdigo.setWidth(100);
		tblclmnCdigo.setText("Código");
		
		
		TableViewerColumn tvcCnaeDescricao = new TableViewerColumn(tvCnae, SWT.NONE);
		tvcCnaeDescricao.setLabelProvider(new ColumnLabelProvider(){
			@Override
			public String getText(final Object element) {		
				return ((CNAE)element).getDescricao();
			}
		});
		TableColumn tblclmnDescrio = tvcCnaeDescricao.getColumn();
		tblclmnDescrio.setWidth(800);
		tblclmnDescrio.setText("Descrição");
		
		// Context menu offering the same removal as the Delete key.
		Menu menu = new Menu(tableCnae);
		tableCnae.setMenu(menu);
		
		MenuItem miExcluirCNAE = new MenuItem(menu, SWT.NONE);
		miExcluirCNAE.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ParametrosEmpresaEditor.this.removerCnaeSelecionado();
			}
		});
		miExcluirCNAE.setText("Excluir");
		miExcluirCNAE.setImage(ImageEnum.ICONE_REMOVER.getImage());
		
		TabItem tbtmAliquotas = new TabItem(tabFolder, SWT.NONE);
		tbtmAliquotas.setText("Alíquotas");
		
		Composite compositeAlqta = new Composite(tabFolder, SWT.NONE);
		tbtmAliquotas.setControl(compositeAlqta);
		formToolkit.paintBordersFor(compositeAlqta);
		compositeAlqta.setLayout(new GridLayout(1, false));
		
		Section sctnAliquotas = formToolkit.createSection(compositeAlqta, ExpandableComposite.TITLE_BAR);
		sctnAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Alíquotas");
		
		Composite compositeAliquotas = formToolkit.createComposite(sctnAliquotas, SWT.NONE);
		formToolkit.paintBordersFor(compositeAliquotas);
		sctnAliquotas.setClient(compositeAliquotas);
		compositeAliquotas.setLayout(new GridLayout(4, false));
		
		btnPisCofinsDiferenciada = new Button(compositeAliquotas, SWT.CHECK);
		btnPisCofinsDiferenciada.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		btnPisCofinsDiferenciada.setText("Alíquota PIS/COFINS diferenciada");
		// Does nothing until the first initDataBindings has set bindPisDiferenciada. It then
		// stores the checkbox state, resets PIS and COFINS to the regime's rates, and pushes every
		// model value to its widget with updateTargets. That includes txtCofins's enabled state,
		// which follows the model flag. Finally it refreshes txtPis's enabled state from the
		// checkbox explicitly.
		btnPisCofinsDiferenciada.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if(ParametrosEmpresaEditor.this.bindPisDiferenciada != null){
					service.getParametrosEmpresa().setAliquotaCofinsPisDiferenciada(btnPisCofinsDiferenciada.getSelection());
					service.getParametrosEmpresa().setAliquotaPis(service.getParametrosEmpresa().getRegimeTributario().getAliquotaPis());
					service.getParametrosEmpresa().setAliquotaCofins(service.getParametrosEmpresa().getRegimeTributario().getAliquotaCofins());
					ParametrosEmpresaEditor.this.bindingContext.updateTargets();
					ParametrosEmpresaEditor.this.bindPisDiferenciada.updateModelToTarget();
				}
			}
		});
		// Empty label that completes the four-column row after the checkbox, which spans three
		// columns.
		new Label(compositeAliquotas, SWT.NONE);
		
		Label lblPis = new Label(compositeAliquotas, SWT.NONE);
		lblPis.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPis.setText("PIS");

		// MoneyTextField rate inputs. Their text is bound to BigDecimal model properties with a
		// two-decimal converter in initDataBindings.
		txtPis = new MoneyTextField(compositeAliquotas);
		GridData gdtxtPis = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtPis.widthHint = 96;
		txtPis.setLayoutData(gdtxtPis);
		
		Label lblIcms = new Label(compositeAliquotas, SWT.NONE);
		lblIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblIcms.setText("ICMS");
		
		txtIcms = new MoneyTextField(compositeAliquotas);
		GridData gdtxtIcms = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtIcms.widthHint = 98;
		txtIcms.setLayoutData(gdtxtIcms);
		
		Label lblCofins = new Label(compositeAliquotas, SWT.NONE);
		lblCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCofins.setText("COFINS");
		
		txtCofins = new MoneyTextField(compositeAliquotas);
		txtCofins.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		
		Label lblPercentual = new Label(compositeAliquotas, SWT.NONE);
		lblPercentual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblPercentual.setText("Percentual Crédito ICMS");
		
		txtPercentual = new MoneyTextField(compositeAliquotas);
		GridData gdtxtPercentual = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtPercentual.widthHint = 98;
		txtPercentual.setLayoutData(gdtxtPercentual);
		
		Label lblIbpt = new Label(compositeAliquotas, SWT.NONE);
		lblIbpt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIbpt, true, true);
		lblIbpt.setText("IBPT");
		
		txtAliqIbpt = new MoneyTextField(compositeAliquotas, SWT.BORDER);
		txtAliqIbpt.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtAliqIbpt, true, true);
		
		this.btnExibirCreditoICMSporItens = new Button(compositeAliquotas, SWT.CHECK);
		this.btnExibirCreditoICMSporItens.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 2, 1));
		this.btnExibirCreditoICMSporItens.setText("Exibição do crédito de ICMS por itens");
		// Writes the flag straight to the model on each click. The same property is also bound to
		// this checkbox in initDataBindings.
		this.btnExibirCreditoICMSporItens.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				if(btnExibirCreditoICMSporItens != null) {					
					service.getParametrosEmpresa().setExibirCreditoICMSPorItem(btnExibirCreditoICMSporItens.getSelection());
				}
			}
		});
		formToolkit.adapt(this.btnPisCofinsDiferenciada, true, true);
		
		// The credit percentage is editable only for regime codes SI and SM. Without a regime, the
		// field keeps its default enabled state.
		if(this.service.getParametrosEmpresa() != null && this.service.getParametrosEmpresa().getRegimeTributario() != null) {
			this.txtPercentual.setEnabled(this.service.getParametrosEmpresa().getRegimeTributario().getCodigo().equals("SI") || this.service.getParametrosEmpresa().getRegimeTributario().getCodigo().equals("SM"));
		}

		// Called at this point so the general taxation tab sits between the Alíquotas tab and the
		// product lookup tab.
		this.tabItemTributacao();
		
		TabItem tbtmProdutoIntegracao = new TabItem(tabFolder, SWT.NONE);
		tbtmProdutoIntegracao.setText("Busca/Importação Produtos");
		
		Composite compositeBuscaImportacaoProdutos = formToolkit.createComposite(tabFolder, SWT.NONE);
		tbtmProdutoIntegracao.setControl(compositeBuscaImportacaoProdutos);
		formToolkit.paintBordersFor(compositeBuscaImportacaoProdutos);
		compositeBuscaImportacaoProdutos.setLayout(new GridLayout(3, false));
		
		Label lblLimiteDeConsultas = new Label(compositeBuscaImportacaoProdutos, SWT.NONE);
		lblLimiteDeConsultas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblLimiteDeConsultas, true, true);
		lblLimiteDeConsultas.setText("Limite de consultas diárias liberadas para seu sistema");
		
		Label lblConsultasDiarias = new Label(compositeBuscaImportacaoProdutos, SWT.NONE);
		lblConsultasDiarias.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblConsultasDiarias, true, true);
		lblConsultasDiarias.setText("Quantidade");
		
		txtConsultaDiaria = new Text(compositeBuscaImportacaoProdutos, SWT.BORDER);
		txtConsultaDiaria.setEnabled(false);
		GridData gdtxtConsultaDiaria = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdtxtConsultaDiaria.widthHint = 143;
		txtConsultaDiaria.setLayoutData(gdtxtConsultaDiaria);
		formToolkit.adapt(txtConsultaDiaria, true, true);
		
		Button btnEditarconsultasdiarias = new Button(compositeBuscaImportacaoProdutos, SWT.NONE);
		// Opens the generic password request. Only an OK result unlocks the quota field and moves
		// focus to it. The field is not locked again while this tab folder lives; a rebuild
		// creates it disabled.
		btnEditarconsultasdiarias.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(TipoSolicitacao.GENERICO);
				if(ssd.open() == Window.OK){
					txtConsultaDiaria.setEnabled(true);
					txtConsultaDiaria.forceFocus();
				}
			}
		});
		btnEditarconsultasdiarias.setImage(ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/funcoes/editar16.png"));
		formToolkit.adapt(btnEditarconsultasdiarias, true, true);
		
		final Empresa empresaLogada = EmpresaHelper.getEmpresaLogada();		
		
		// The table's input is the model's CNAE collection. Add and remove refresh the viewer
		// after changing the model.
		if(service.getParametrosEmpresa() != null)
			tvCnae.setInput(service.getParametrosEmpresa().getCnaes());
		
		// The name comes from the logged-in company, not from the parameters' company. A razão
		// social R and a nome fantasia F are shown as "R (F)".
		lblNomeEmpresa.setText(empresaLogada.getRazaoSocial() + " (" + empresaLogada.getNomeFantasia() + ")");
	}

	/**
	 * Builds the general taxation tab: the activation checkbox, the CFOP picker, the item type,
	 * the ICMS, IPI and PIS/COFINS sections with CST lookup and clear buttons, and the IBPT and
	 * FCP rates. Rates, item type and the checkbox are bound later in tributacaoGeralDataBindings,
	 * while the CFOP and CSTs are written to the model directly by listeners. At the end it fills
	 * the CST and CFOP texts from the model and enables the tab's controls according to the ativo
	 * flag.
	 */
	private void tabItemTributacao() {
		TabItem tbtmTributacao = new TabItem(tabFolder, SWT.NONE);
		tbtmTributacao.setText("Parametrização geral");
		
		compositeTributacao = new Composite(tabFolder, SWT.NONE);
		tbtmTributacao.setControl(compositeTributacao);
		formToolkit.paintBordersFor(compositeTributacao);
		compositeTributacao.setLayout(new GridLayout(3, false));
		
		btnUtlizarParametrizaoGeral = new Button(compositeTributacao, SWT.CHECK);
		btnUtlizarParametrizaoGeral.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(btnUtlizarParametrizaoGeral, true, true);
		btnUtlizarParametrizaoGeral.setText("Utilizar parâmetros gerais de tributação");
		// Only toggles the controls. The ativo flag itself reaches the model through the selection
		// binding on this checkbox.
		btnUtlizarParametrizaoGeral.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				ativarTributacaoGeral(btnUtlizarParametrizaoGeral.getSelection());
			}
		});
		
		Section sctnCfop = formToolkit.createSection(compositeTributacao, ExpandableComposite.TITLE_BAR);
		sctnCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.paintBordersFor(sctnCfop);
		sctnCfop.setText("CFOP");

		Composite compositeCfop = formToolkit.createComposite(sctnCfop, SWT.NONE);
		formToolkit.paintBordersFor(compositeCfop);
		sctnCfop.setClient(compositeCfop);
		compositeCfop.setLayout(new GridLayout(4, false));

		Label lblCfopUsual = new Label(compositeCfop, SWT.NONE);
		formToolkit.adapt(lblCfopUsual, true, true);
		lblCfopUsual.setText("CFOP usual");

		txtCfop = new Text(compositeCfop, SWT.BORDER);
		// Runs on every key release and looks up the whole text exactly as typed; only the blank
		// test trims it. While a code is being typed, any prefix that is not a map key shows the
		// not-found text and clears the model's CFOP. Once the full code matches, CFOPService.find
		// loads the CFOP by its mapped id.
		txtCfop.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(final KeyEvent e) {
				if(txtCfop.getText().trim().equals("")){
					textDescCfop.setText("Selecione um CFOP utilizando o campo ao lado ou use o botão para abrir o dialog de seleção.");										
					service.getParametrosEmpresa().getTributacaoGeral().setCfop(null);										
				} else if (mapCodigoDescricaoCfop.containsKey(txtCfop.getText())){
					CFOP cfop = new CFOPService().find(mapCodigoDescricaoCfop.get(txtCfop.getText()));
					
					service.getParametrosEmpresa().getTributacaoGeral().setCfop(cfop);					
					textDescCfop.setText(cfop.getDescricao());										
				} else{
					textDescCfop.setText("CFOP \"" + txtCfop.getText() + "\" não encontrado.");
					service.getParametrosEmpresa().getTributacaoGeral().setCfop(null);					
				}
			}
		});
		txtCfop.setToolTipText("Para visualizar a lista completa de CFOPs pressione a tecla \"seta para baixo\" ou informe um CFOP manualmente");
		GridData gdTextCfop = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTextCfop.widthHint = 52;
		txtCfop.setLayoutData(gdTextCfop);
		formToolkit.adapt(txtCfop, true, true);
		
		// Two proposal sources share one code list. AutoCompleteField proposes codes while the
		// user types, and the ContentProposalAdapter, which has no auto-activation characters,
		// opens the full list only on the down-arrow key.
		String[] cfops = cfopHandler.getCodigos();
		new AutoCompleteField(txtCfop, new TextContentAdapter(), cfops);		
		KeyStroke keyStroke = KeyStroke.getInstance(SWT.ARROW_DOWN);
		new ContentProposalAdapter(txtCfop, new TextContentAdapter(), new SimpleContentProposalProvider(cfops), keyStroke, null);	

		Button btnSelecionarCfop = new Button(compositeCfop, SWT.NONE);
		btnSelecionarCfop.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		// Setting txtCfop's text from code fires no key event, so the model and the description
		// are set here directly rather than by the key listener.
		btnSelecionarCfop.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				CFOP cfo = DialogHelper.openCfopSelectionDialog();
				if(cfo != null){
					service.getParametrosEmpresa().getTributacaoGeral().setCfop(cfo);
					txtCfop.setText(cfo.getCodigo());
					textDescCfop.setText(cfo.getDescricao());
				}
			}
		});
		btnSelecionarCfop.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(btnSelecionarCfop, true, true);

		textDescCfop = new Text(compositeCfop, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData gdTextDescCfop = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTextDescCfop.widthHint = 166;
		gdTextDescCfop.heightHint = 31;
		textDescCfop.setLayoutData(gdTextDescCfop);
		formToolkit.adapt(textDescCfop, true, true);
		textDescCfop.setEditable(false);

		Label lblTipo = new Label(compositeTributacao, SWT.NONE);
		formToolkit.adapt(lblTipo, true, true);
		lblTipo.setText("Tipo do Item");

		// Item type choices from TipoItemService, labelled by getCodDesc. The selection is bound
		// to the general taxation's tipoItem.
		cvTipoItem = new ComboViewer(compositeTributacao, SWT.READ_ONLY);
		cvTipoItem.setContentProvider(ArrayContentProvider.getInstance());
		cvTipoItem.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				TipoItem tipo = (TipoItem) element;
				return tipo.getCodDesc();
			}
		});
		cvTipoItem.setInput(new TipoItemService().findAll());
		Combo combo = cvTipoItem.getCombo();
		formToolkit.adapt(combo, true, true);
		GridData gdCombo = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdCombo.widthHint = 250;
		combo.setLayoutData(gdCombo);
		
		// Fills the third column after the item type label and combo.
		new Label(compositeTributacao, SWT.NONE);

		Section sctnParametrosIcms = formToolkit.createSection(compositeTributacao, ExpandableComposite.TITLE_BAR);
		sctnParametrosIcms.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnParametrosIcms);
		sctnParametrosIcms.setText("Parâmetros de ICMS");

		Composite compositeParametrosIcms = formToolkit.createComposite(sctnParametrosIcms, SWT.NONE);
		formToolkit.paintBordersFor(compositeParametrosIcms);
		sctnParametrosIcms.setClient(compositeParametrosIcms);
		compositeParametrosIcms.setLayout(new GridLayout(6, false));

		Label lblAliquotaIcms = new Label(compositeParametrosIcms, SWT.NONE);
		lblAliquotaIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliquotaIcms, true, true);
		lblAliquotaIcms.setText("Alíquota");

		txtAliquotaIcms = new MoneyTextField(compositeParametrosIcms, Integer.valueOf(2));
		GridData gdTxtAliquotaIcms = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliquotaIcms.widthHint = 60;
		txtAliquotaIcms.setLayoutData(gdTxtAliquotaIcms);
		formToolkit.adapt(txtAliquotaIcms, true, true);

		Label lblCstIcms = new Label(compositeParametrosIcms, SWT.NONE);
		lblCstIcms.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCstIcms, true, true);
		lblCstIcms.setText("CST");

		txtCstIcms = new Text(compositeParametrosIcms, SWT.BORDER);
		txtCstIcms.setEditable(true);
		txtCstIcms.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCstIcms, true, true);
		// On Enter, looks up the CST by the text before the first " - ", so both a bare code and a
		// value shown as code plus " - " and more text work. An unknown code shows a notification,
		// blanks the field and leaves the model's previous CST in place. A match is stored and
		// shown in its toString form, and doit = false cancels the Enter traversal so focus moves
		// to the IPI CST field.
		txtCstIcms.addTraverseListener(e -> {
			if (SWT.TRAVERSE_RETURN == e.detail) {
				String[] codigo = txtCstIcms.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "ICMS");
				
				if (cst == null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST ICMS inválido!");
					txtCstIcms.setText("");
				} else {
					service.getParametrosEmpresa().getTributacaoGeral().setCstIcms(cst);
					txtCstIcms.setText(cst.toString());
					e.doit = false;
					txtCstIpi.forceFocus();
					txtCstIpi.selectAll();
				}
			}
		});

		Button btnSelecionarCst = new Button(compositeParametrosIcms, SWT.NONE);
		btnSelecionarCst.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSelecaoCSTICMS();
			}
		});
		btnSelecionarCst.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCst.setText("Selecionar CST");
		formToolkit.adapt(btnSelecionarCst, true, true);

		Button btnLimparIcms = new Button(compositeParametrosIcms, SWT.NONE);
		// Clears both the rate and the CST in the model and blanks both fields. The CST text has
		// no binding, so it has to be cleared by hand.
		btnLimparIcms.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				service.getParametrosEmpresa().getTributacaoGeral().setAliquotaIcms(null);
				service.getParametrosEmpresa().getTributacaoGeral().setCstIcms(null);
				txtCstIcms.setText("");
				txtAliquotaIcms.setText("");
			}
		});
		formToolkit.adapt(btnLimparIcms, true, true);
		btnLimparIcms.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnParametrosIpi = formToolkit.createSection(compositeTributacao, ExpandableComposite.TITLE_BAR);
		sctnParametrosIpi.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnParametrosIpi);
		sctnParametrosIpi.setText("Parâmetros de IPI");

		Composite compositeParametrosIpi = formToolkit.createComposite(sctnParametrosIpi, SWT.NONE);
		formToolkit.paintBordersFor(compositeParametrosIpi);
		sctnParametrosIpi.setClient(compositeParametrosIpi);
		compositeParametrosIpi.setLayout(new GridLayout(6, false));

		Label lblIpi = new Label(compositeParametrosIpi, SWT.NONE);
		lblIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIpi, true, true);
		lblIpi.setText("Alíquota");

		txtAliquotaIpi = new MoneyTextField(compositeParametrosIpi, Integer.valueOf(2));
		GridData gdTxtIpi = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtIpi.widthHint = 60;
		txtAliquotaIpi.setLayoutData(gdTxtIpi);
		formToolkit.adapt(txtAliquotaIpi, true, true);

		Label lblCstIpi = new Label(compositeParametrosIpi, SWT.NONE);
		lblCstIpi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCstIpi, true, true);
		lblCstIpi.setText("CST");

		txtCstIpi = new Text(compositeParametrosIpi, SWT.BORDER);
		txtCstIpi.setEditable(true);
		txtCstIpi.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCstIpi, true, true);
		
		// Same steps as the ICMS CST field, but it searches CSTs of type IPI and then moves focus
		// to the PIS CST field.
		txtCstIpi.addTraverseListener(e -> {
			if (SWT.TRAVERSE_RETURN == e.detail) {
				String[] codigo = txtCstIpi.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "IPI");

				if (cst == null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "CST IPI inválido!");
					txtCstIpi.setText("");
				} else {
					service.getParametrosEmpresa().getTributacaoGeral().setCstIpi(cst);
					txtCstIpi.setText(cst.toString());
					e.doit = false;
					txtCstPis.forceFocus();
					txtCstPis.selectAll();
				}
			}
		});

		Button button = new Button(compositeParametrosIpi, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSelecaoCSTIpi();
			}
		});
		button.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		button.setText("Selecionar CST");
		formToolkit.adapt(button, true, true);

		Button btnLimparIpi = new Button(compositeParametrosIpi, SWT.NONE);
		// Clears the IPI rate and CST in the model and blanks their fields, as the ICMS clear
		// button does.
		btnLimparIpi.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				service.getParametrosEmpresa().getTributacaoGeral().setAliquotaIpi(null);
				service.getParametrosEmpresa().getTributacaoGeral().setCstIpi(null);
				txtCstIpi.setText("");
				txtAliquotaIpi.setText("");
			}
		});
		formToolkit.adapt(btnLimparIpi, true, true);
		btnLimparIpi.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		Section sctnParametrosPis = formToolkit.createSection(compositeTributacao, ExpandableComposite.TITLE_BAR);
		sctnParametrosPis.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));
		formToolkit.paintBordersFor(sctnParametrosPis);
		sctnParametrosPis.setText("Parâmetros de PIS/COFINS");

		Composite compositeParametrosPis = formToolkit.createComposite(sctnParametrosPis, SWT.NONE);
		formToolkit.paintBordersFor(compositeParametrosPis);
		sctnParametrosPis.setClient(compositeParametrosPis);
		compositeParametrosPis.setLayout(new GridLayout(8, false));

		Label lblPiscofins = new Label(compositeParametrosPis, SWT.NONE);
		lblPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblPiscofins, true, true);
		lblPiscofins.setText("Alíquota PIS");

		txtAliquotaPis = new MoneyTextField(compositeParametrosPis, Integer.valueOf(2));
		GridData gdTxtAliquotaPisCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliquotaPisCofins.widthHint = 60;
		txtAliquotaPis.setLayoutData(gdTxtAliquotaPisCofins);
		formToolkit.adapt(txtAliquotaPis, true, true);

		Label lblCofins = new Label(compositeParametrosPis, SWT.NONE);
		lblCofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCofins, true, true);
		lblCofins.setText("Alíquota COFINS");

		txtAliquotaCofins = new MoneyTextField(compositeParametrosPis, Integer.valueOf(2));
		GridData gdTxtAliquotaCofins = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdTxtAliquotaCofins.widthHint = 60;
		txtAliquotaCofins.setLayoutData(gdTxtAliquotaCofins);
		formToolkit.adapt(txtAliquotaCofins, true, true);

		Label lblCstPiscofins = new Label(compositeParametrosPis, SWT.NONE);
		lblCstPiscofins.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCstPiscofins, true, true);
		lblCstPiscofins.setText("CST");

		txtCstPis = new Text(compositeParametrosPis, SWT.BORDER);
		txtCstPis.setEditable(true);
		txtCstPis.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCstPis, true, true);
		
		// Searches type PIS and stores the result as the shared PIS/COFINS CST. The Enter chain
		// that started at the ICMS CST field ends by focusing btnSalvar.
		txtCstPis.addTraverseListener(e -> {
			if (SWT.TRAVERSE_RETURN == e.detail) {
				String[] codigo = txtCstPis.getText().split(" - ");
				CST cst = new CSTService().findByCodigo(codigo[0], "PIS");
				
				if (cst == null) {
					NotifierHelper.notifyErro("Ocorreu um erro", "PIS inválido!");
					txtCstPis.setText("");
				} else {
					service.getParametrosEmpresa().getTributacaoGeral().setCstPisCofins(cst);
					txtCstPis.setText(cst.toString());
					e.doit = false;
					btnSalvar.forceFocus();
				}
			}
		});
		
		Button btnSelecionarCstPisCofins = new Button(compositeParametrosPis, SWT.NONE);
		btnSelecionarCstPisCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSelecaoCSTPisCofins();
			}
		});
		btnSelecionarCstPisCofins.setImage(ImageEnum.ICONE_BUSCAR.getImage());
		btnSelecionarCstPisCofins.setText("Selecionar CST");
		formToolkit.adapt(btnSelecionarCstPisCofins, true, true);

		Button btnLimparPisCofins = new Button(compositeParametrosPis, SWT.NONE);
		// Clears the PIS rate, the COFINS rate and the shared CST together, since one section
		// holds all three.
		btnLimparPisCofins.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				service.getParametrosEmpresa().getTributacaoGeral().setAliquotaPis(null);
				service.getParametrosEmpresa().getTributacaoGeral().setAliquotaCofins(null);
				service.getParametrosEmpresa().getTributacaoGeral().setCstPisCofins(null);
				txtCstPis.setText("");
				txtAliquotaPis.setText("");
				txtAliquotaCofins.setText("");
			}
		});
		formToolkit.adapt(btnLimparPisCofins,true, true);
		btnLimparPisCofins.setImage(ImageEnum.ICONE_LIMPAR.getImage());

		// Spans two of the three columns. The empty label after the rate fields completes the row.
		Section sctnAliquotas = formToolkit.createSection(compositeTributacao, ExpandableComposite.TITLE_BAR);
		sctnAliquotas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		formToolkit.paintBordersFor(sctnAliquotas);
		sctnAliquotas.setText("Alíquotas");

		Composite compositeAliquotas = formToolkit.createComposite(sctnAliquotas, SWT.NONE);
		formToolkit.paintBordersFor(compositeAliquotas);
		sctnAliquotas.setClient(compositeAliquotas);
		compositeAliquotas.setLayout(new GridLayout(4, false));

		Label lblIbpt = new Label(compositeAliquotas, SWT.NONE);
		lblIbpt.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblIbpt, true, true);
		lblIbpt.setText("IBPT");

		txtAliquotaIbpt = new MoneyTextField(compositeAliquotas, Integer.valueOf(2));
		GridData gdText = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdText.widthHint = 100;
		txtAliquotaIbpt.setLayoutData(gdText);
		formToolkit.adapt(txtAliquotaIbpt, true, true);

		Label lblAliquotaFCP = new Label(compositeAliquotas, SWT.NONE);
		lblAliquotaFCP.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblAliquotaFCP, true, true);
		lblAliquotaFCP.setText("FCP");

		txtAliquotaFCP = new MoneyTextField(compositeAliquotas, Integer.valueOf(2));
		txtAliquotaFCP.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(txtAliquotaFCP, true, true);

		new Label(compositeTributacao, SWT.NONE);

		// The texts are filled only after all CST fields exist. A stored CFOP fills both code and
		// description; otherwise the description shows the hint.
		carregarCamposCst();
		
		if(service.getParametrosEmpresa().getTributacaoGeral().getCfop() != null){
			txtCfop.setText(service.getParametrosEmpresa().getTributacaoGeral().getCfop().getCodigo());
			textDescCfop.setText(service.getParametrosEmpresa().getTributacaoGeral().getCfop().getDescricao());
		} else{
			textDescCfop.setText("Selecione um CFOP utilizando o campo ao lado ou use o botão para abrir o dialog de seleção.");
		}
		// Applies the stored ativo flag, so an inactive set starts with its controls disabled
		// while the checkbox stays usable.
		this.ativarTributacaoGeral(service.getParametrosEmpresa().getTributacaoGeral().isAtivo());
	}

	/**
	 * Shared by the Delete key and the Excluir menu item. With no selection it returns without
	 * touching the model. Otherwise it removes the selected CNAE from the model and refreshes the
	 * table.
	 */
	protected void removerCnaeSelecionado() {
		IStructuredSelection selecao = (IStructuredSelection) tvCnae.getSelection();
		
		if(selecao.isEmpty()) { return; }
		
		CNAE remover = (CNAE) selecao.getFirstElement();

		this.service.getParametrosEmpresa().removerCNAE(remover);
		this.tvCnae.refresh();
	}

	/**
	 * Offers only the CNAEs the parameters do not have yet, each labelled "code - description". As
	 * the dialog message says, a plain filter targets the code at the start of each label, and *
	 * reaches the description. Returns the first chosen element on OK and null on cancel.
	 */
	protected CNAE abrirSelecaoCNAE() {
		final List<CNAE> cnaes = new CNAEService().findAllNaoAdicionado(this.service.getParametrosEmpresa());
		
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(ShellHelper.getActiveShell(), new LabelProvider() {
			@Override
			public String getText(final Object element) {
				return ((CNAE)element).getCodigo() + " - " + ((CNAE)element).getDescricao();
			}
		});
		dialog.setElements(cnaes.toArray());
		dialog.setTitle("CNAEs");
		dialog.setMessage("Selecione um CNAE ou filtre pelo código (utilize * para filtrar pela descrição)");
		
		if (dialog.open() == Window.OK) {
			return (CNAE) dialog.getFirstResult();
		}
		return null;
	}
	
	/**
	 * A null result from the dialog, as on cancel, leaves both model and text unchanged. Both are
	 * set together because the CST text fields have no binding.
	 */
	protected void openSelecaoCSTICMS() {
		final CST icms = DialogHelper.openCSTICMSSelectionDialog();
        if (icms != null){
        	this.service.getParametrosEmpresa().getTributacaoGeral().setCstIcms(icms);
            this.txtCstIcms.setText(icms.toString());
        }
	}
	
	/**
	 * Same as the ICMS variant, but the dialog lists CSTs of type IPI.
	 */
	protected void openSelecaoCSTIpi() {
		final CST ipi = DialogHelper.openCSTSelectionDialog("IPI");
        if (ipi != null){
        	this.service.getParametrosEmpresa().getTributacaoGeral().setCstIpi(ipi);
        	this.txtCstIpi.setText(ipi.toString());
        }
	}
	
	/**
	 * Lists CSTs of type PIS and stores the pick as the shared PIS/COFINS CST.
	 */
	protected void openSelecaoCSTPisCofins() {
		final CST pis = DialogHelper.openCSTSelectionDialog("PIS");
        if (pis != null){
        	this.service.getParametrosEmpresa().getTributacaoGeral().setCstPisCofins(pis);
        	this.txtCstPis.setText(pis.toString());
        }
	}
	
	/**
	 * CST texts have no binding, so they are filled from the model once when the tab is built. A
	 * null CST leaves its field blank.
	 */
	private void carregarCamposCst() {
		if (this.service.getParametrosEmpresa().getTributacaoGeral().getCstIcms() != null)
			this.txtCstIcms.setText(this.service.getParametrosEmpresa().getTributacaoGeral().getCstIcms().toString());
		if (this.service.getParametrosEmpresa().getTributacaoGeral().getCstIpi() != null)
			this.txtCstIpi.setText(this.service.getParametrosEmpresa().getTributacaoGeral().getCstIpi().toString());
		if (this.service.getParametrosEmpresa().getTributacaoGeral().getCstPisCofins() != null)
			this.txtCstPis.setText(this.service.getParametrosEmpresa().getTributacaoGeral().getCstPisCofins().toString());
	}

	/**
	 * Sets the enabled state of the direct children of compositeTributacao, which include the
	 * sections; in SWT a disabled composite blocks input to all its descendants. The checkbox is
	 * re-enabled afterwards so the set can always be switched back on. For example, ativar false
	 * disables the CFOP section, the item type combo and the ICMS, IPI, PIS/COFINS and rate
	 * sections, but leaves the checkbox usable.
	 */
	private void ativarTributacaoGeral(boolean ativar) {
		Control[] children = this.compositeTributacao.getChildren();
		for (Control control : children) {
			control.setEnabled(ativar);
		}
		this.btnUtlizarParametrizaoGeral.setEnabled(true);
	}

	/**
	 * Receives the editor input before the widgets are created and casts it to
	 * ParametrosEmpresaEditorInput. It attaches the company's stored general taxation, or a new
	 * TributacaoGeralEmpresa when none is found, so later code calls getTributacaoGeral without a
	 * null check. Deletion is switched off with setShowExcluir(false).
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		this.service.setParametrosEmpresa(((ParametrosEmpresaEditorInput) input).getParametro());
		TributacaoGeralEmpresa tributacaoGeral = this.tributacaoEmpresaService.findByEmpresa(this.service.getParametrosEmpresa().getEmpresa());
		if (tributacaoGeral == null) { tributacaoGeral = new TributacaoGeralEmpresa(); }
		this.service.getParametrosEmpresa().setTributacaoGeral(tributacaoGeral);
		this.setShowExcluir(false);
		this.setSite(site);
		this.setInput(input);
	}

	@Override
	public boolean isDirty() {
		// Dirty tracking is left entirely to the service; widget edits here do not mark anything
		// themselves.
		return this.service.isDirty();
	}
	
	/**
	 * Left empty. init calls setShowExcluir(false) for this editor.
	 */
	@Override
	protected void excluirDesativarRegistro() {	}
	/**
	 * Creates a new context on each call and binds the current widget set to the parameters
	 * object. bindValue copies each model value into its widget immediately, which is how rebuilt
	 * widgets receive their values. Rate texts convert through DataBindHelper with two decimals.
	 */
	protected DataBindingContext initDataBindings() {
		bindingContext = new DataBindingContext();
		IObservableValue<Object> cvRegimeObserveSingleSelection = ViewerProperties.singleSelection().observe(cvRegime);
		IObservableValue<Object> handlergetParametrosEmpresaRegimeTributarioObserveValue = PojoProperties.value("regimeTributario").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(cvRegimeObserveSingleSelection, handlergetParametrosEmpresaRegimeTributarioObserveValue, null, null);
		IObservableValue<Object> cvRegimeEspecialObserveSingleSelection = ViewerProperties.singleSelection().observe(cvRegimeTributarioEspecial);
		IObservableValue<Object> handlergetParametrosEmpresaRegimeEspecialTributarioObserveValue = PojoProperties.value("regimeEspecialEmpresa").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(cvRegimeEspecialObserveSingleSelection, handlergetParametrosEmpresaRegimeEspecialTributarioObserveValue, null, null);
		IObservableValue<String> txtPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPis);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaPisCofingObserveValue = PojoProperties.value("aliquotaPis").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(txtPisCofinsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaPisCofingObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2)));
		IObservableValue<Boolean> pisCofinsDiferenciadaObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnPisCofinsDiferenciada);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaCofinsPisDiferenciadaObserveValue = PojoProperties.value("aliquotaCofinsPisDiferenciada").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(pisCofinsDiferenciadaObserveSelectionObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsPisDiferenciadaObserveValue, null, null);
		// The model side is the checkbox's own selection, read as a POJO property, so txtPis's
		// enabled state changes only when this binding is updated. The checkbox listener does that
		// explicitly.
		IObservableValue<Boolean> txtPisCofinsObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtPis);
		IObservableValue<Object> pisCofinsDiferenciadaSelectionObserveValue = PojoProperties.value("selection").observe(btnPisCofinsDiferenciada);
		bindPisDiferenciada = bindingContext.bindValue(txtPisCofinsObserveEnabledObserveWidget, pisCofinsDiferenciadaSelectionObserveValue, null, null);
		IObservableValue<Boolean> exibirCreditoICMSporItensObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnExibirCreditoICMSporItens);
		IObservableValue<Object> exibirCreditoICMSporItensObserveValue = PojoProperties.value("exibirCreditoICMSPorItem").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(exibirCreditoICMSporItensObserveSelectionObserveWidget, exibirCreditoICMSporItensObserveValue, null, null);
		IObservableValue<String> txtCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCofins);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(txtCofinsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2)));
		// txtCofins's enabled state follows the model's aliquotaCofinsPisDiferenciada flag,
		// through the same model observable as the checkbox binding above.
		IObservableValue<Boolean> txtCofinsObserveEnabledObserveWidget = WidgetProperties.enabled().observe(txtCofins);
		bindingContext.bindValue(txtCofinsObserveEnabledObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsPisDiferenciadaObserveValue, null, null);
		IObservableValue<String> txtIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIcms);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(txtIcmsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2)));
		IObservableValue<String> txtPercentualICMSObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtPercentual);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMPercentualICMSObserveValue = PojoProperties.value("percentualCreditoICMSSN").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(txtPercentualICMSObserveTextObserveWidget, ncmServicegetTributacaoPorNCMPercentualICMSObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2)));
		IObservableValue<String> txtAliqIbptObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliqIbpt);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIbptObserveValue = PojoProperties.value("aliquotaIbpt").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(txtAliqIbptObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIbptObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2)));
		// Uses the same test that makes grpFaturamentoEmpresa create these checkboxes, so the
		// observed widgets are the ones just built.
		if(new RegimeTributarioService().isEmpresaSimplesNacional(this.service.getParametrosEmpresa())
				|| new RegimeTributarioService().isEmpresaSimplesNacionalMEI(this.service.getParametrosEmpresa())) {
			IObservableValue<Boolean> observeSelectionBtnPossuiFaturamentoSuperiorObserveWidget = WidgetProperties.selection().observe(btnPossuiFaturamentoSuperior);
			IObservableValue<Object> parametrosEmpresafaturamentoSuperior360MilHandlerObserveValue = PojoProperties.value("faturamentoSuperior360Mil").observe(service.getParametrosEmpresa());
			bindingContext.bindValue(observeSelectionBtnPossuiFaturamentoSuperiorObserveWidget, parametrosEmpresafaturamentoSuperior360MilHandlerObserveValue, null, null);
			IObservableValue<Boolean> observeSelectionBtnNaoEnviarIpiObserveWidget = WidgetProperties.selection().observe(btnNaoEnviarIpi);
			IObservableValue<Object> parametrosEmpresaNaoEnviarIpiHandlerObserveValue = PojoProperties.value("naoEnviarIpi").observe(service.getParametrosEmpresa());
			bindingContext.bindValue(observeSelectionBtnNaoEnviarIpiObserveWidget, parametrosEmpresaNaoEnviarIpiHandlerObserveValue, null, null);
		}
		// Matches validarBtnNaoObrigatoriedadeNcmMei, which creates the checkbox only while the
		// special regime is MEI.
		if(service.getParametrosEmpresa().getRegimeEspecialEmpresa() != null
				&& service.getParametrosEmpresa().getRegimeEspecialEmpresa().equals(RegimeEmpresaEnum.MEI)) {
			IObservableValue<Boolean> observeSelectionBtnNaoObrigatoriedadeNcmMeiObserveWidget = WidgetProperties.selection().observe(btnNaoObrigatoriedadeNcmMei);
			IObservableValue<Object> parametrosEmpresaNaoObrigatoriedadeNcmMeiHandlerObserveValue = PojoProperties.value("naoObrigatoriedadeNcmMei").observe(service.getParametrosEmpresa());
			bindingContext.bindValue(observeSelectionBtnNaoObrigatoriedadeNcmMeiObserveWidget, parametrosEmpresaNaoObrigatoriedadeNcmMeiHandlerObserveValue, null, null);
		}
		// Unlike the rate fields, no converter is passed here.
		IObservableValue<String> txtConsultaDiariaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtConsultaDiaria);
		IObservableValue<Object> consultaDiariaIntegracaoObserveValue = PojoProperties.value("quantidadeConsultaDiariaIntegracaoProdutoGtech").observe(service.getParametrosEmpresa());
		bindingContext.bindValue(txtConsultaDiariaObserveTextObserveWidget, consultaDiariaIntegracaoObserveValue, null, null);
		// The general taxation bindings join the same context, so updateTargets in the PIS/COFINS
		// listener refreshes them too.
		tributacaoGeralDataBindings(bindingContext);
		return bindingContext;
	}
	
	/**
	 * Binds the general taxation widgets to the TributacaoGeralEmpresa that init attached. The
	 * observables hold that object, so replacing it on the model would need a new call. Rate texts
	 * use string and BigDecimal converters. The activation checkbox is bound to ativo, which
	 * salvarRegistro reads to decide whether to validate this object.
	 */
	protected DataBindingContext tributacaoGeralDataBindings(
			DataBindingContext bindingContext) {
		IObservableValue<String> txtIcmsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIcms);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIcmsObserveValue = PojoProperties.value("aliquotaIcms").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(txtIcmsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIcmsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		IObservableValue<String> txtiBptObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIbpt);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIbptObserveValue = PojoProperties.value("aliquotaIbpt").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(txtiBptObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIbptObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		IObservableValue<String> txtIpiObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaIpi);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaIpiObserveValue = PojoProperties.value("aliquotaIpi").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(txtIpiObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaIpiObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		IObservableValue<String> txtPisCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaPis);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaPisCofingObserveValue = PojoProperties.value("aliquotaPis").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(txtPisCofinsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaPisCofingObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter(Integer.valueOf(2), Integer.valueOf(14)));
		IObservableValue<String> txtCofinsObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaCofins);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaCofinsObserveValue = PojoProperties.value("aliquotaCofins").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(txtCofinsObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaCofinsObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<Object> comboViewerObserveSingleSelection = ViewerProperties.singleSelection().observe(cvTipoItem);
		IObservableValue<Object> ncmServiceTributacaoPorNCMtipoItemObserveValue = PojoProperties.value("tipoItem").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(comboViewerObserveSingleSelection, ncmServiceTributacaoPorNCMtipoItemObserveValue, null, null);
		IObservableValue<String> txtAliquotaFCPObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtAliquotaFCP);
		IObservableValue<Object> ncmServicegetTributacaoPorNCMAliquotaFCPObserveValue = PojoProperties.value("aliquotaFcp").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(txtAliquotaFCPObserveTextObserveWidget, ncmServicegetTributacaoPorNCMAliquotaFCPObserveValue, DataBindHelper.stringToBigDecimalConverter(), DataBindHelper.bigDecimalToStringConverter());
		IObservableValue<Boolean> btnUtilizarTributacaoGeralSelectionObserveWidget = WidgetProperties.selection().observe(btnUtlizarParametrizaoGeral);
		IObservableValue<Object> utilizarTributacaoGeralObserveValue = PojoProperties.value("ativo").observe(service.getParametrosEmpresa().getTributacaoGeral());
		bindingContext.bindValue(btnUtilizarTributacaoGeralSelectionObserveWidget, utilizarTributacaoGeralObserveValue, null, null);
		return bindingContext;
	}
	
}
