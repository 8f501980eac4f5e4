/*
 * Provides the form for creating, editing, deactivating and reactivating one Empresa inside an
 * Eclipse workbench editor. init loads or creates the Empresa in the view model, and addComponents
 * then builds the form sections and binds each widget to a property of that Empresa, so init has
 * to run first. Typing updates the Empresa through the bindings. Focus loss on the CNPJ field can
 * demand a password, focus loss on the CEP field starts a background address lookup, and a button
 * fetches company data by CNPJ and then chains into the CEP lookup. Background Jobs write only
 * into the Empresa, and follow-up UIJobs refresh widgets and rebuild the bindings on the display
 * thread.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.exceptions.CNPJWebServiceException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IBuscaCEP;
import br.com.velvonor.ecf.aplicacao.subscribers.handlers.HandlerEmpresa;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.viewmodel.EmpresaViewModel;
import br.com.velvonor.ecf.dominio.compartilhado.DadosCnpjReceita;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ContribuicaoICMSEnum;
import br.com.velvonor.ecf.dominio.modelo.contador.Contador;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CEPWebService;
import br.com.velvonor.ecf.infraestrutura.comunicacao.ws.CNPJWebService;
import br.com.velvonor.ecf.infraestrutura.eventbus.VelvonorEventBus;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.EmpresaEditorInput;
import br.com.velvonor.ecf.telas.widgets.MunicipioAutoComplete;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;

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
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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

/**
 * The view model owns the Empresa being edited; all widgets below read from it and write to it
 * through the binding context, and the save, deactivate and reactivate actions go through it too.
 */
public class EmpresaEditor extends VelvonorEditor {
@Override
	protected void salvarRegistro() {
	// Only an OK status publishes a HandlerEmpresa on the event bus, notifies the user and closes
	// the editor; on any other status the editor stays open with the user's edits intact.
	if(viewModel.salvarRegistro().isOK()){
		VelvonorEventBus.getEventBus().post(new HandlerEmpresa());
		NotifierHelper.notifySuccess("Salvo com sucesso", "A empresa foi salva com sucesso.");
		closeThisEditor();
	}
	}
	@Override
	protected void excluirDesativarRegistro() {
		// Unlike saving, a successful deactivation posts no event on the bus; it only notifies and
		// closes the editor.
		if(viewModel.excluirDesativarRegistro().isOK()){
			NotifierHelper.notifySuccess("Desativado com sucesso", "A empresa foi desativada com sucesso.");
			closeThisEditor();
		}
	}

	/**
	 * Public identifier string for this editor type.
	 */
	public static final String ID = "br.com.velvonor.ecf.empresaEditor";
	/**
	 * Holds every widget-to-Empresa binding; updateDataBind disposes it and replaces it with a
	 * fresh context.
	 */
	protected DataBindingContext bindingContext;
	/**
	 * Last value returned by the accountant selection dialog; it is null after a cancelled
	 * selection.
	 */
	private Contador contador;
	private Logger log = Logger.getLogger(getClass());
	private Label lblRazoSocial;
	private Text razaoSocial;
	private Label lblNomeFantasia;
	private Text nomeFantasia;
	private Label lblCnpj;
	private Text cnpj;
	private Label lblEndereo;
	private Label lblInscE;
	private Text inscEstadual;
	private Label lblInscMunicipal;
	private Text inscMunicipal;
	private Label lblEmail;
	private Text email;
	private EmpresaViewModel viewModel;
	/**
	 * Read and written only through getNomeCidade and setNomeCidade.
	 */
	private Municipio nomeCidade;
	private Label lblTelefone;
	private Text txtTelefone;
	private Label lblContato;
	private Text txtContato;
	private Text txtCep;
	private Text txtComplemento;
	private Label lblBairro;
	private Text txtBairro;
	private Label lblFax;
	private Text txtfax;
	/**
	 * Carries the CEP text from the UI thread into the buscarCep Job; it is set by the CEP focus
	 * listener and again after a CNPJ lookup that brings back a CEP.
	 */
	protected String stringCep;
	private Text txtNumero;
	private Label lblTipoDeContribuio;
	private Combo comboContribuicao;
	private ComboViewer cvContribuicao;
	private Label lblFuncao;
	private Text txtFuncao;
	private Text txtInscEstatudalSubst;
	/**
	 * Created when the editor is constructed, on the default display; every section, composite and
	 * widget below is created or adapted through it so they share the forms look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Section sctnIdentificacao;
	private Composite compositeIdentificacao;
	private Section sctnIncricoes;
	private Composite compositeInscricoes;
	private Section sctnEndereco;
	private Composite compositeEndereco;
	private Label lblCidade;
	private Text txtMunicipio;
	private Text referencias;
	private Label lblReferencia;
	private Label lblComplemento;
	private Label lblNumero;
	private Text txtEndereco;
	private Label lblCep;
	private Section sctnContato;
	private Composite compositeContato;
	private Button btnIssqn;
	private Text txtCelular;
	private Label lblCelular;
	private Label lblRNTRC;
	private Text txtRntrc;
	private Section sctnContabilidade;
	private Composite compositeContabilidade;
	private Text txtContador;
	private Button btnSelecionarContador;
	private Button btnBuscarCnpj;
	
	/**
	 * Only the view model is created here; the Empresa it edits is placed in it later by init.
	 */
	public EmpresaEditor() {
		viewModel = new EmpresaViewModel();
	}
	
//	Adiciona os campos no editor
	@Override
	protected void addComponents(final Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(1, false));
		setTitulo("Empresa");
		setImagem(ResourceManager.getPluginImage("empresa/empresa24.png"));
		
//		Seção e Composite com as Informações da Identificação/Dados Empresa
		sctnIdentificacao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIdentificacao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnIdentificacao);
		sctnIdentificacao.setText("Identificação");
		
		compositeIdentificacao = formToolkit.createComposite(sctnIdentificacao, SWT.NONE);
		formToolkit.paintBordersFor(compositeIdentificacao);
		sctnIdentificacao.setClient(compositeIdentificacao);
		// Seven columns hold the widest row: CNPJ label, CNPJ field, search button, ICMS label,
		// ICMS combo, RNTRC label and RNTRC field. The name rows fill the same width with a label
		// plus a field spanning 6 columns.
		compositeIdentificacao.setLayout(new GridLayout(7, false));
		
//		Campo Razão Social/Label
		lblRazoSocial = new Label(compositeIdentificacao, SWT.NONE);
		lblRazoSocial.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRazoSocial, true, true);
		lblRazoSocial.setText("Razão social");
		
//		Campo Razão Social
		razaoSocial = new Text(compositeIdentificacao, SWT.BORDER);
		// After Ctrl+V is released, the pasted text is trimmed and its tabs and line breaks are
		// removed so it stays on one line. Each setText fires a Modify event, so once bindings
		// exist the cleaned text also reaches razaoSocial on the Empresa.
		razaoSocial.addKeyListener(new KeyAdapter() {
		@Override
		public void keyReleased(KeyEvent e) {
			if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 118) { //ctrl+v
						razaoSocial.setText(razaoSocial.getText().trim().replaceAll("\\t", "")); //ocultando a string de tabulação no campo
						razaoSocial.setText(razaoSocial.getText().trim().replaceAll("\\n", "")); //ocultando a string de quebra de linha no campo
					}
				}
			});
		// Spanning 6 columns makes label plus field fill the 7-column row.
		razaoSocial.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 6, 1));
		razaoSocial.setToolTipText("Informe a razão social da empresa, max. 60 caracteres");
		formToolkit.adapt(razaoSocial, true, true);
		
//		Campo Nome Fantasia/Label
		lblNomeFantasia = new Label(compositeIdentificacao, SWT.NONE);
		formToolkit.adapt(lblNomeFantasia, true, true);
		lblNomeFantasia.setText("Nome fantasia");
		
//		Campo Nome Fantasia
		nomeFantasia = new Text(compositeIdentificacao, SWT.BORDER);
		nomeFantasia.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 6, 1));
		nomeFantasia.setToolTipText("Informe o nome fantasia da empresa, max. 60 caracteres");
		formToolkit.adapt(nomeFantasia, true, true);
		// Same paste clean-up as the corporate name field, applied to the trade name.
		nomeFantasia.addKeyListener(new KeyAdapter() {
		@Override
		public void keyReleased(KeyEvent e) {
			if ((e.stateMask & SWT.CTRL) == SWT.CTRL && e.keyCode == 118) { //ctrl+v
				nomeFantasia.setText(nomeFantasia.getText().trim().replaceAll("\\t", "")); //ocultando a string de tabulação no campo
				nomeFantasia.setText(nomeFantasia.getText().trim().replaceAll("\\n", "")); //ocultando a string de quebra de linha no campo
								}
							}
						});
		
//		Campo CNPJ/Label
		lblCnpj = new Label(compositeIdentificacao, SWT.NONE);
		lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCnpj, true, true);
		lblCnpj.setText("CNPJ");
		
//		Campo CNPJ
		cnpj = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		GridData gd_cnpj = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cnpj.widthHint = 120;
		cnpj.setLayoutData(gd_cnpj);
		formToolkit.adapt(cnpj, true, true);
		// An empty field skips the check entirely; otherwise verificarCnpj compares the typed CNPJ
		// with the stored one.
		cnpj.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {//mapeando a perda de foco do Campo CNPJ
				if (!cnpj.getText().isEmpty()) {
					verificarCnpj();
				}
			}
		});
		
//		Campo/Botão para Buscar Dados pelo CNPJ
		btnBuscarCnpj = new Button(compositeIdentificacao, SWT.NONE);
		// The lookup reads the CNPJ from the Empresa rather than from the widget, so it depends on
		// the Modify binding having already copied the typed text.
		btnBuscarCnpj.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				buscaDadosByCnpj();
			}
		});
		formToolkit.adapt(btnBuscarCnpj, true, true);
		btnBuscarCnpj.setText("Buscar dados CNPJ");
		btnBuscarCnpj.setImage(ImageEnum.ICONE_GLOBO.getImage());

//		Campo Tipo de Contribuição/Label
		lblTipoDeContribuio = new Label(compositeIdentificacao, SWT.NONE);
		lblTipoDeContribuio.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTipoDeContribuio, true, true);
		lblTipoDeContribuio.setText("Contrib. ICMS");
		
//		Campo Tipo de Contribuição
		cvContribuicao = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
		cvContribuicao.setContentProvider(ArrayContentProvider.getInstance());
		cvContribuicao.setLabelProvider(new LabelProvider() {
					@Override
					public String getText(Object element) {
						return ((ContribuicaoICMSEnum)element).getDescricao();
		}
		});
		cvContribuicao.setInput(ContribuicaoICMSEnum.values());
		comboContribuicao = cvContribuicao.getCombo();
	    // Every selection change re-evaluates whether the state registration field may be filled.
	    comboContribuicao.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {	
				verificarSituacaoTxtInscricao();
			}
		});
		GridData gdcomboContribuicao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
		gdcomboContribuicao.widthHint = 136;
		comboContribuicao.setLayoutData(gdcomboContribuicao);
		formToolkit.adapt(comboContribuicao, true, true);
		
//		Campo RNTRC/Label
		lblRNTRC = new Label(compositeIdentificacao, SWT.NONE);
		lblRNTRC.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblRNTRC, true, true);
		lblRNTRC.setText("RNTRC");
		
//		Campo RNTRC
		txtRntrc = new NumberTextField(compositeIdentificacao, SWT.BORDER);
		GridData gdtxtRntrc = new GridData(SWT.LEFT, SWT.CENTER, true, false, 1, 1);
		gdtxtRntrc.widthHint = 90;
		txtRntrc.setLayoutData(gdtxtRntrc);
		formToolkit.adapt(txtRntrc, true, true);

//		Seção e Composite com as informações das Inscrições		
		sctnIncricoes = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnIncricoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnIncricoes);
		sctnIncricoes.setText("Inscrições");
		
		compositeInscricoes = formToolkit.createComposite(sctnIncricoes, SWT.NONE);
		formToolkit.paintBordersFor(compositeInscricoes);
		sctnIncricoes.setClient(compositeInscricoes);
		// Four columns: the first row holds state registration and substitute registration (label
		// and field each); the second holds municipal registration, the ISSQN check box and an
		// empty filler label.
		compositeInscricoes.setLayout(new GridLayout(4, false));
		
		lblInscE = new Label(compositeInscricoes, SWT.NONE);
		lblInscE.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscE, true, true);
		lblInscE.setText("Insc. estadual");
		
		inscEstadual = new NumberTextField(compositeInscricoes, SWT.BORDER);
		inscEstadual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(inscEstadual, true, true);
		
		Label lblInscrEstadualsubst = new Label(compositeInscricoes, SWT.NONE);
		lblInscrEstadualsubst.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscrEstadualsubst, true, true);
		lblInscrEstadualsubst.setText("Insc. estadual subst.");
		
		txtInscEstatudalSubst = new NumberTextField(compositeInscricoes, SWT.BORDER);
		txtInscEstatudalSubst.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtInscEstatudalSubst, true, true);
		
		lblInscMunicipal = new Label(compositeInscricoes, SWT.NONE);
		lblInscMunicipal.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblInscMunicipal, true, true);
		lblInscMunicipal.setText("Insc. municipal");
		
		inscMunicipal = new Text(compositeInscricoes, SWT.BORDER);
		inscMunicipal.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(inscMunicipal, true, true);
		
		btnIssqn = new Button(compositeInscricoes,SWT.CHECK);
		formToolkit.adapt(btnIssqn, true, true);
		btnIssqn.setText("ISSQN");
		// Filler so the second row reaches four columns.
		new Label(compositeInscricoes, SWT.NONE);
		
//		Seção e Composite com as Informações do Endereço da Empresa
		sctnEndereco = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnEndereco);
		sctnEndereco.setText("Endereço");
		
		compositeEndereco = formToolkit.createComposite(sctnEndereco, SWT.NONE);
		formToolkit.paintBordersFor(compositeEndereco);
		sctnEndereco.setClient(compositeEndereco);
		// Eight columns: address label, address spanning 3, number label, number, complement label
		// and complement add up to 1+3+1+1+1+1 = 8. Bairro and Referências rows are 1+3+1+3 = 8.
		compositeEndereco.setLayout(new GridLayout(8, false));
		
//		Campo CEP
		lblCep = new Label(compositeEndereco, SWT.NONE);
		lblCep.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblCep.setText("CEP");
		formToolkit.adapt(lblCep, true, true);
		
		txtCep = new NumberTextField(compositeEndereco, SWT.BORDER);
		GridData gd_cep = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_cep.widthHint = 124;
		txtCep.setLayoutData(gd_cep);
		formToolkit.adapt(txtCep, true, true);
		// Runs the lookup only when the text is non-empty and differs from the CEP already on the
		// Empresa, so tabbing through an unchanged CEP does not query again. The CEP is copied
		// into the Empresa here because its binding observes with SWT.NONE and does not push typed
		// text on its own.
		txtCep.addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {//mapeando a perda de foco do Campo CEP
				stringCep = txtCep.getText();
				if(stringCep != null && !stringCep.isEmpty() && !stringCep.equals(viewModel.getEmpresa().getCep())){
					viewModel.getEmpresa().setCep(stringCep);
					buscarCep();
				}
			}
		});
		txtCep.setToolTipText("Insira o CEP, sem traço, pressione TAB para que seja feita a busca do endereço do CEP informado.");
		// Eight characters fit a CEP typed without the dash, as the tooltip asks.
		txtCep.setTextLimit(8);
		// Six fillers complete the CEP row: label plus field plus 6 = 8 columns.
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		new Label(compositeEndereco, SWT.NONE);
		
//		Campo Endereço
		lblEndereo = new Label(compositeEndereco, SWT.NONE);
		lblEndereo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblEndereo.setText("Endereço");
		formToolkit.adapt(lblEndereo, true, true);
		
		txtEndereco = new Text(compositeEndereco, SWT.BORDER);
		txtEndereco.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
		formToolkit.adapt(txtEndereco, true, true);
		txtEndereco.setTextLimit(60);
		
//		Campo Numero
		lblNumero = new Label(compositeEndereco, SWT.NONE);
		lblNumero.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNumero.setText("Numero");
		formToolkit.adapt(lblNumero, true, true);
		
			txtNumero = new NumberTextField(compositeEndereco, SWT.BORDER);
			GridData gdTxtNumero = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
			gdTxtNumero.widthHint = 38;
			txtNumero.setLayoutData(gdTxtNumero);
			formToolkit.adapt(txtNumero, true, true);
			

//		Campo Complemento
		lblComplemento = new Label(compositeEndereco, SWT.NONE);
		lblComplemento.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblComplemento, true, true);
		lblComplemento.setText("Complemento");
		
		txtComplemento = new Text(compositeEndereco, SWT.BORDER);
		GridData gdTxtComplemento = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdTxtComplemento.widthHint = 151;
		txtComplemento.setLayoutData(gdTxtComplemento);
		formToolkit.adapt(txtComplemento, true, true);
		txtComplemento.setTextLimit(60);
		
//		Campo Bairro
		lblBairro = new Label(compositeEndereco, SWT.NONE);
		lblBairro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblBairro, true, true);
		lblBairro.setText("Bairro");
		
		txtBairro = new Text(compositeEndereco, SWT.BORDER);
		txtBairro.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtBairro, true, true);
		txtBairro.setTextLimit(60);
		
//		Campo Referência
		lblReferencia = new Label(compositeEndereco, SWT.NONE);
		lblReferencia.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblReferencia, true, true);
		lblReferencia.setText("Referências");
		
		referencias = new Text(compositeEndereco, SWT.BORDER);
		GridData gdReferencias = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		// A height hint of 17 keeps this single-line field at a fixed height.
		gdReferencias.heightHint = 17;
		referencias.setLayoutData(gdReferencias);
		formToolkit.adapt(referencias, true, true);
		
//		Campo Cidade
		lblCidade = new Label(compositeEndereco, SWT.NONE);
		lblCidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCidade, true, true);
		lblCidade.setText("Municipio");
		
		txtMunicipio = new Text(compositeEndereco, SWT.BORDER);
		txtMunicipio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(txtMunicipio, true, true);
		// The autocomplete helper is attached to the municipality field and to the Empresa being
		// edited; no reference to it is kept.
		new MunicipioAutoComplete(txtMunicipio, viewModel.getEmpresa());
		
			// Four fillers complete the municipality row: label, field spanning 3, plus 4 = 8
			// columns.
			new Label(compositeEndereco, SWT.NONE);
			new Label(compositeEndereco, SWT.NONE);
			new Label(compositeEndereco, SWT.NONE);
			new Label(compositeEndereco, SWT.NONE);
			
//		Seção e Composite com as Informações dos Dados de Contato da Empresa	
		sctnContato = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		formToolkit.paintBordersFor(sctnContato);
		sctnContato.setText("Contatos");
		
		compositeContato = formToolkit.createComposite(sctnContato, SWT.NONE);
		formToolkit.paintBordersFor(compositeContato);
		sctnContato.setClient(compositeContato);
		// Six columns, so each row holds three label and field pairs: contact, phone and e-mail,
		// then role, mobile and fax.
		compositeContato.setLayout(new GridLayout(6, false));
		
//		Campo Contato/Label
		lblContato = new Label(compositeContato, SWT.NONE);
		lblContato.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblContato, true, true);
		lblContato.setText("Contato");
			
//		Campo Contato
		txtContato = new Text(compositeContato, SWT.BORDER);
		txtContato.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtContato, true, true);
			
//		Campo Telefone
		lblTelefone = new Label(compositeContato, SWT.NONE);
		lblTelefone.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblTelefone, true, true);
		lblTelefone.setText("Telefone");
		
		txtTelefone = new NumberTextField(compositeContato, SWT.BORDER);
		GridData gdTxtTelefone = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gdTxtTelefone.widthHint = 150;
		txtTelefone.setLayoutData(gdTxtTelefone);
		formToolkit.adapt(txtTelefone, true, true);
		// Gaining focus selects the whole number so typing replaces it; losing focus runs the
		// length check.
		txtTelefone.addFocusListener(new FocusListener() {
			public void focusLost(FocusEvent e) {
				validaTelefone();
			}
		
			public void focusGained(FocusEvent e) {
				txtTelefone.selectAll();
			}
		});
			
//		Campo E-mail
		lblEmail = new Label(compositeContato, SWT.NONE);
		lblEmail.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmail, true, true);
		lblEmail.setText("E-mail");
		
		email = new Text(compositeContato, SWT.BORDER);
		GridData gdEmail = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
		gdEmail.widthHint = 150;
		formToolkit.adapt(email, true, true);
		email.setLayoutData(gdEmail);
			
//		Campo Função do contato
		lblFuncao = new Label(compositeContato, SWT.NONE);
		lblFuncao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFuncao, true, true);
		lblFuncao.setText("Função");
			
		txtFuncao = new Text(compositeContato, SWT.BORDER);
		txtFuncao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtFuncao, true, true);
			
//		Label e Campo Celular
		lblCelular = new Label(compositeContato, SWT.NONE);
		lblCelular.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblCelular, true, true);
		lblCelular.setText("Celular");
		
		txtCelular = new NumberTextField(compositeContato, SWT.BORDER);
		txtCelular.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtCelular, true, true);
			
//		Campo Fax
		lblFax = new Label(compositeContato, SWT.NONE);
		lblFax.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblFax, true, true);
		lblFax.setText("Fax");
		
		txtfax = new NumberTextField(compositeContato, SWT.BORDER);
		GridData gd_txtfax = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		gd_txtfax.widthHint = 150;
		txtfax.setLayoutData(gd_txtfax);
		formToolkit.adapt(txtfax, true, true);
			
//		Seção e Composite com as Informações do Contador e da Contabilidade		
		sctnContabilidade = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
		sctnContabilidade.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnContabilidade);
		sctnContabilidade.setText("Contabilidade");
		sctnContabilidade.setExpanded(true);
		
		compositeContabilidade = formToolkit.createComposite(sctnContabilidade, SWT.NONE);
		sctnContabilidade.setClient(compositeContabilidade);
		formToolkit.paintBordersFor(compositeContabilidade);
		compositeContabilidade.setLayout(new GridLayout(3, false));
		
		Label lblContabilidade = formToolkit.createLabel(compositeContabilidade, "Contador", SWT.NONE);
		lblContabilidade.setLayoutData(new GridData(SWT.RIGHT,SWT.CENTER, false, false, 1, 1));
		
//		Campo Contador
		txtContador = formToolkit.createText(compositeContabilidade, "New Text", SWT.NONE);
		txtContador.setEnabled(false);
		txtContador.setText("");
		txtContador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,false, 1, 1));
		
//		Botão para Selecionar contador
		btnSelecionarContador = formToolkit.createButton(compositeContabilidade, "", SWT.NONE);
		// Opens the selection dialog and keeps the result in the contador field. A cancelled
		// dialog returns null, which setTextContador ignores, so the Empresa keeps its current
		// accountant.
		btnSelecionarContador.addSelectionListener(new SelectionAdapter() {
		@Override
				public void widgetSelected(SelectionEvent e) {
					contador = EmpresaEditor.this.openSelecaoContador();
					EmpresaEditor.this.setTextContador(contador);
				}
			});
		btnSelecionarContador.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnSelecionarContador.setImage(ResourceManager.getPluginImage("funcoes/selecionar16.png"));
		
		// On OK from reactivation, shows a confirmation and closes the editor; any other status
		// leaves it open. The value of viewModel.isDesativado() is handed to addBotaoReativar
		// together with the action.
		addBotaoReativar(new Action() {
			@Override
			public void run() {
				if (viewModel.reativarRegistro().isOK()) {
					MessageHelper.openInformation("Empresa reativada com sucesso!");
					closeThisEditor();
				}
			}
		}, viewModel.isDesativado());
		
		// Applies the same rule as the combo listener for the initial value: an exempt record
		// opens with state registration disabled. Calling equals here requires contribuicaoIcms to
		// be non-null, otherwise a NullPointerException is thrown.
		if(viewModel.getEmpresa().getContribuicaoIcms().equals(ContribuicaoICMSEnum.ISENTO)){
			inscEstadual.setEnabled(false);
		}
		
		// The first binding pass copies the Empresa's current values into the widgets, which is
		// how an edited record shows its stored data.
		initDataBinding();
	}
	/**
	 * Loads the stored record by the current id. If one exists and its CNPJ differs from the
	 * field, a password dialog decides the outcome: OK keeps the new CNPJ, and anything else
	 * restores the stored one. For example, stored A and typed B gives B on OK and A on cancel.
	 * When findEmpresa returns null, nothing happens.
	 */
	private void verificarCnpj() {
		Empresa empresaBanco = viewModel.findEmpresa(viewModel.getEmpresa().getId());
		if(empresaBanco != null && !empresaBanco.getCnpj().equals(cnpj.getText())){
			SolicitacaoSenhaDialog ssd = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.GENERICO);
			if(ssd.open() == Window.OK){
				viewModel.getEmpresa().setCnpj(cnpj.getText());
				// The model was set directly, so the bindings are rebuilt to resync the widgets
				// with it.
				updateDataBind();
			}else{
				// Both the widget and the Empresa get the stored CNPJ back, so the two agree even
				// before any binding runs.
				cnpj.setText(empresaBanco.getCnpj());
				viewModel.getEmpresa().setCnpj(empresaBanco.getCnpj());
			}
		}
	}
	
	public Contador getContador() {
		return contador;
	}
	
//	Seta o texto do campo txtContador com o contador
	private void setTextContador(Contador contador) {
		if(contador != null) viewModel.getEmpresa().setContador(contador); 
		initDataBinding();		
	}
	
	private void verificarSituacaoTxtInscricao(){
			
		// Index 1 is the second entry of ContribuicaoICMSEnum.values(), in the order the viewer
		// was given. Choosing it clears the field, which through the binding also clears
		// inscricaoEstadual, and then disables it. Any other index re-enables it.
		if(comboContribuicao.getSelectionIndex() == 1) {
			inscEstadual.setText("");
			inscEstadual.setEnabled(false);
		}else{
			inscEstadual.setEnabled(true);
		}
	}
	
//	Seta o contador
	public void setContador(Contador contador) {
		this.contador = contador;
	}
	
//	Abre janela para selecionar um contador
	protected Contador openSelecaoContador() {
		// Returns the dialog's result, which is null when nothing was chosen.
		Contador c = DialogHelper.openContadorSelectionDialog();		
		return  c != null ? c : null;
	}
	
//	Salva o registro
	@Override
	public void doSave(IProgressMonitor monitor) {
		salvarRegistro();
	}
	
//	Inicializando o editor
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		EmpresaEditorInput eei = (EmpresaEditorInput) input;
		if (eei.getEmpresa() != null && eei.getEmpresa().getId() != null) {
			viewModel.setEmpresa(viewModel.findEmpresa(eei.getEmpresa().getId()));
		} else {
			viewModel.setEmpresa(new Empresa());
		}

		setShowDesativar(viewModel.getEmpresa().getId() != null && !viewModel.isDesativado());
		setSite(site);
		setInput(eei);
	}
	

//	Seta o focus do campo Razão Social
	@Override
	protected void setAsyncFocus() {
		// The field may not exist yet or may already be disposed when this runs, so both cases are
		// checked before focusing it.
		if (razaoSocial != null && !razaoSocial.isDisposed())
			razaoSocial.setFocus();
			
		super.setAsyncFocus();
	}
	
	
	/**
	 * A saved record defers to the view model's own dirty tracking. A new one counts as dirty as
	 * soon as any listed property is non-null. For example, typing one letter in the corporate
	 * name and deleting it leaves "" rather than null, so the editor stays dirty. Properties
	 * outside the list, such as e-mail or phone, do not make a new record dirty on their own.
	 */
	@Override
	public boolean isDirty() {
		Empresa empresa = viewModel.getEmpresa();

		// Se for edição
		if (empresa.getId() != null) {
			return viewModel.isDirty();

			// Se for cadastro
		} else {

			// Verficando se algum atributo foi setado/alterado ou não
			if (empresa.getRazaoSocial() != null || empresa.getNomeFantasia() != null || empresa.getCnpj() != null || empresa.getCliFor() != null
					 || empresa.getInscricaoEstadual() != null
					|| empresa.getInscricaoMunicipal() != null
					|| empresa.getInscricaoEstadualSubst() != null
					|| empresa.getEndereco() != null) {
				return true;
			}
		}

		return false;
	}
	
	
	public Municipio getNomeCidade() {
		return nomeCidade;
	}

	public void setNomeCidade(Municipio nomeCidade) {
		this.nomeCidade = nomeCidade;
	}
	
	
	/**
	 * Runs the address lookup off the UI thread. The Job fetches the address for stringCep and
	 * writes it into the Empresa; any exception becomes an error status. A listener then schedules
	 * a UIJob, because widgets may only be touched on the display thread. Success fills
	 * municipality and bairro, rebuilds the bindings and moves focus to the number field. Failure
	 * clears municipality, bairro and address and returns focus to the CEP with its text selected.
	 */
	protected void buscarCep() {
		Job jobBuscarCep = new Job("Buscando pelo CEP...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					monitor.beginTask("Aguarde enquanto o sistema encontra o endereço", 100);
					// Progress steps of 20, 30 and 30 out of a declared 100 give the user rough
					// feedback before done() closes the task.
					monitor.worked(20);
					IBuscaCEP buscaCep = CEPWebService.getCep(stringCep);
					monitor.worked(30);
					buscaCep.setLogradouroEmpresa(viewModel.getEmpresa());
					monitor.worked(30);
					monitor.done();
					return Status.OK_STATUS;
				} catch (Exception e) {
					return MessageHelper.createErrorStatus(e.getMessage());
				}
			}
		};

		// A user Job shows its progress to the user instead of running silently.
		jobBuscarCep.setUser(true);
		jobBuscarCep.schedule();

		// done() is called from the job framework, not from the display thread, so all widget
		// changes are wrapped in UIJobs.
		jobBuscarCep.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						try {
							if (viewModel.getEmpresa() != null
									&& viewModel.getEmpresa().getMunicipio() != null) {
								Municipio mun = viewModel.getEmpresa().getMunicipio();
								// The municipality is shown as "name - state"; this runs only when
								// the Empresa has a municipality.
								txtMunicipio.setText(
										mun.getNome() + " - " + mun.getEstado().getNome());
							}

							// Rebuilding the bindings right after also copies the street and the
							// other fields the lookup filled into their widgets.
							txtBairro.setText(viewModel.getEmpresa().getBairro());

							updateDataBind();
							// Focus moves to the house number, the next thing the CEP lookup
							// cannot supply.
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
					// The failure branch also resets the municipality on the Empresa, so a stale
					// city from an earlier lookup is not saved with the new CEP.
					new UIJob("") {
						@Override
						public IStatus runInUIThread(IProgressMonitor monitor) {
							txtMunicipio.setText("");
							viewModel.getEmpresa().setMunicipio(null);
							txtBairro.setText("");
							txtEndereco.setText("");
							updateDataBind();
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
	 * A null CNPJ returns silently, and an empty or invalid one only shows a warning. The Job asks
	 * the CNPJ web service for data and copies it into the Empresa. A null answer gives
	 * CANCEL_STATUS, and a service exception is logged and turned into an error status. Only an OK
	 * result schedules the UI follow-up.
	 */
	protected void buscaDadosByCnpj() {
			
		if(viewModel.getEmpresa().getCnpj() == null) return;
		
		if (viewModel.getEmpresa().getCnpj().isEmpty() || !(new CnpjValidator().isValid(viewModel.getEmpresa().getCnpj(), null))){
			NotifierHelper.notifyWarn("Atenção!", "CNPJ inválido para consulta.");
			return;
		}
		
		Job jobBuscaDadosByCnpj = new Job("Buscando pelo Cnpj..."){
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					// The total is UNKNOWN because the work is a single remote call with no
					// measurable steps.
					monitor.beginTask("Aguarde enquanto o sistema busca os dados da empresa", IProgressMonitor.UNKNOWN);
					DadosCnpjReceita dados = CNPJWebService.getDadosCNPJWebService(viewModel.getEmpresa().getCnpj());
					if (dados != null){
						dados.setDadosEmpresa(viewModel.getEmpresa());
					    monitor.done();
						return Status.OK_STATUS;
					}else{
						return Status.CANCEL_STATUS;
					}			
				} catch (CNPJWebServiceException e1) {
					log.error(e1);
					// Falls back to the localized message when getMessage is null.
					return MessageHelper.createErrorStatus(e1.getMessage() != null ? e1.getMessage() : e1.getLocalizedMessage());	
				}		
			}
		};
		
		jobBuscaDadosByCnpj.setUser(true);
		jobBuscaDadosByCnpj.schedule(); 
		
		jobBuscaDadosByCnpj.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				UIJob job = new UIJob("Atualizando tela") {
					@Override
					public IStatus runInUIThread(IProgressMonitor monitor) {
						// StringUtils.isNotEmpty treats null and "" alike, so the CEP lookup is
						// chained only when the CNPJ data actually brought back a CEP.
						if(StringUtils.isNotEmpty(viewModel.getEmpresa().getCep())){
							// stringCep must be set before buscarCep, because its Job reads this
							// field rather than the Empresa.
							stringCep = viewModel.getEmpresa().getCep();
							buscarCep();
						}
						// The warning appears after every successful CNPJ lookup, whether or not a
						// CEP lookup was chained.
						MessageHelper.openWarning("A busca não traz informações sobre a inscrição estadual.\n\nDevem ser verificadas e revisadas essas e todas as demais informações para um cadastro correto do Cliente/Fornecedor.");
						return Status.OK_STATUS;
					}
				};
				// Cancel and error results skip the refresh entirely, so neither the CEP lookup
				// nor the warning runs.
				if (event.getResult().isOK()) {
					job.schedule();
				}
			}
		});		
	}
	
	/**
	 * The old context is disposed first so its bindings stop syncing before new ones are created.
	 * initDataBinding already assigns the field and returns the same object.
	 */
	public void updateDataBind(){
		if(bindingContext != null){
			bindingContext.dispose();
		}
		bindingContext = initDataBinding();
	}
	
	public void validaTelefone(){
		// Accepts lengths 6 to 14 inclusive. For example, 5 digits warns, and 10 digits passes. An
		// empty field has length 0, so leaving it blank also warns. Clearing the text pushes ""
		// into telefone through the binding.
		if(txtTelefone.getText().length() < 6 || txtTelefone.getText().length() > 14){ //Verifica o tamanho do Campo Telefone
			NotifierHelper.notifyWarn("Atenção", "Número deve ser entre 6 a 14 caracteres");
			txtTelefone.setText("");	
		}
	}
	
	/**
	 * Pairs each widget with a named property of the current Empresa. Properties are read and
	 * written by name through getters and setters, and these POJO observables do not detect
	 * changes made to the Empresa in code. That is why code that changes the Empresa directly
	 * calls updateDataBind or initDataBinding to refresh the widgets. Null update strategies give
	 * the defaults: two-way sync, with the model copied into the widget when each binding is
	 * created.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// Observing SWT.Modify pushes every keystroke into the Empresa, not just the value present
		// on focus loss.
		IObservableValue<String> razaoSocialObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(razaoSocial);
		IObservableValue<Object> empresaHandlerEmpresarazaoSocialObserveValue = PojoProperties.value("razaoSocial").observe(viewModel.getEmpresa());
		bindingContext.bindValue(razaoSocialObserveTextObserveWidget, empresaHandlerEmpresarazaoSocialObserveValue, null, null);
		IObservableValue<String> nomeFantasiaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(nomeFantasia);
		IObservableValue<Object> empresaHandlerEmpresanomeFantasiaObserveValue = PojoProperties.value("nomeFantasia").observe(viewModel.getEmpresa());
		bindingContext.bindValue(nomeFantasiaObserveTextObserveWidget, empresaHandlerEmpresanomeFantasiaObserveValue, null, null);
		IObservableValue<String> cnpjObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(cnpj);
		IObservableValue<Object> empresaHandlerEmpresacnpjObserveValue = PojoProperties.value("cnpj").observe(viewModel.getEmpresa());
		bindingContext.bindValue(cnpjObserveTextObserveWidget, empresaHandlerEmpresacnpjObserveValue, null, null);
		IObservableValue<String> rntrcObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtRntrc);
		IObservableValue<Object> empresaHandlerEmpresaRntrcObserveValue = PojoProperties.value("rntrc").observe(viewModel.getEmpresa());
		bindingContext.bindValue(rntrcObserveTextObserveWidget, empresaHandlerEmpresaRntrcObserveValue, null, null);
		IObservableValue<String> enderecoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEndereco);
		IObservableValue<Object> empresaHandlergetEmpresaEnderecoObserveValue = PojoProperties.value("endereco").observe(viewModel.getEmpresa());
		bindingContext.bindValue(enderecoObserveTextObserveWidget, empresaHandlergetEmpresaEnderecoObserveValue, null, null);
		IObservableValue<String> inscEstadualObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(inscEstadual);
		IObservableValue<Object> empresaHandlergetEmpresaInscricaoEstadualObserveValue = PojoProperties.value("inscricaoEstadual").observe(viewModel.getEmpresa());
		bindingContext.bindValue(inscEstadualObserveTextObserveWidget, empresaHandlergetEmpresaInscricaoEstadualObserveValue, null, null);
		IObservableValue<String> inscricaoEstadualSubstObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtInscEstatudalSubst);
		IObservableValue<Object> empresaHandlergetEmpresainscricaoEstadualSubstObserveValue = PojoProperties.value("inscricaoEstadualSubst").observe(viewModel.getEmpresa());
		bindingContext.bindValue(inscricaoEstadualSubstObserveTextObserveWidget, empresaHandlergetEmpresainscricaoEstadualSubstObserveValue, null, null);
		IObservableValue<String> inscMunicipalObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(inscMunicipal);
		IObservableValue<Object> empresaHandlergetEmpresaInscricaoMunicipalObserveValue = PojoProperties.value("inscricaoMunicipal").observe(viewModel.getEmpresa());
		bindingContext.bindValue(inscMunicipalObserveTextObserveWidget, empresaHandlergetEmpresaInscricaoMunicipalObserveValue, null, null);
		IObservableValue<String> emailObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(email);
		IObservableValue<Object> empresaHandlergetEmpresaEmailObserveValue = PojoProperties.value("email").observe(viewModel.getEmpresa());
		bindingContext.bindValue(emailObserveTextObserveWidget, empresaHandlergetEmpresaEmailObserveValue, null, null);
		IObservableValue<String> txtComplementoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtComplemento);
		IObservableValue<Object> empresaHandlerEmpresacomplementoObserveValue = PojoProperties.value("complemento").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtComplementoObserveTextObserveWidget, empresaHandlerEmpresacomplementoObserveValue, null, null);
		IObservableValue<String> txtContatoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtContato);
		IObservableValue<Object> empresaHandlergetEmpresaNomeContatoObserveValue = PojoProperties.value("nomeContato").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtContatoObserveTextObserveWidget, empresaHandlergetEmpresaNomeContatoObserveValue, null, null);
		IObservableValue<String> txtTelefoneObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtTelefone);
		IObservableValue<Object> empresaHandlergetEmpresaTelefoneObserveValue = PojoProperties.value("telefone").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtTelefoneObserveTextObserveWidget, empresaHandlergetEmpresaTelefoneObserveValue, null, null);
		IObservableValue<String> txtCelularObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtCelular);
		IObservableValue<Object> empresaHandlergetEmpresaCelularObserveValue = PojoProperties.value("celular").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtCelularObserveTextObserveWidget, empresaHandlergetEmpresaCelularObserveValue, null, null);
		IObservableValue<String> txtBairroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtBairro);
		IObservableValue<Object> empresaHandlergetEmpresaBairroObserveValue = PojoProperties.value("bairro").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtBairroObserveTextObserveWidget, empresaHandlergetEmpresaBairroObserveValue, null, null);
		IObservableValue<String> textObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtfax);
		IObservableValue<Object> empresaHandlergetEmpresaFaxObserveValue = PojoProperties.value("fax").observe(viewModel.getEmpresa());
		bindingContext.bindValue(textObserveTextObserveWidget, empresaHandlergetEmpresaFaxObserveValue, null, null);
		IObservableValue<String> txtNumeroObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNumero);
		IObservableValue<Object> empresaHandlerEmpresanumeroObserveValue = PojoProperties.value("numero").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtNumeroObserveTextObserveWidget, empresaHandlerEmpresanumeroObserveValue, null, null);
		// The combo's selected enum constant itself is stored in contribuicaoIcms, not its index
		// or description.
		IObservableValue<Object> cvContribuicaoObserveSingleSelection = ViewerProperties.singleSelection().observe(cvContribuicao);
		IObservableValue<Object> empresaHandlergetEmpresaContribuicaoIcmsObserveValue = PojoProperties.value("contribuicaoIcms").observe(viewModel.getEmpresa());
		bindingContext.bindValue(cvContribuicaoObserveSingleSelection, empresaHandlergetEmpresaContribuicaoIcmsObserveValue, null, null);
		IObservableValue<String> txtFuncaoObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtFuncao);
		IObservableValue<Object> empresaServicegetEmpresaFuncaoContatoObserveValue = PojoProperties.value("funcaoContato").observe(viewModel.getEmpresa());
		bindingContext.bindValue(txtFuncaoObserveTextObserveWidget, empresaServicegetEmpresaFuncaoContatoObserveValue, null, null);
		// The check box state is bound to the boolean-like issqn property.
		IObservableValue<Boolean> btnTodasEmpresasObserveSelectionObserveWidget = WidgetProperties.selection().observe(btnIssqn);
		IObservableValue<Object> fornecedorHandlergetFornecedorTodasEmpresasObserveValue = PojoProperties.value("issqn").observe(viewModel.getEmpresa());
		bindingContext.bindValue(btnTodasEmpresasObserveSelectionObserveWidget, fornecedorHandlergetFornecedorTodasEmpresasObserveValue, null, null);
		// SWT.NONE means typing in this field does not reach the Empresa; the nested path reads
		// municipioEstado from the Empresa's municipio for display.
		IObservableValue<String> observeTextTxtMunicipioObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtMunicipio);
		IObservableValue<Object> municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue = PojoProperties.value("municipio.municipioEstado")
		.observe(viewModel.getEmpresa());
		bindingContext.bindValue(observeTextTxtMunicipioObserveWidget, municipiosiglaEstadoMuncipioviewModelgetFornecedorObserveValue, null, null);
		// The nested path shows the chosen accountant's display name in the disabled field.
		IObservableValue<String> observeTextTtxtContadorObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtContador);
		IObservableValue<Object> contadorEditorInputObserveValue = PojoProperties.value("contador.nomeExibicao").observe(viewModel.getEmpresa());
		bindingContext.bindValue(observeTextTtxtContadorObserveWidget, contadorEditorInputObserveValue, null, null);
		// As with the municipality, SWT.NONE leaves the model update on the CEP focus listener,
		// which writes cep into the Empresa before starting a lookup.
		IObservableValue<String> observeTextCepObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtCep);
		IObservableValue<Object> cepviewModelgetFornecedorObserveValue = PojoProperties.value("cep").observe(viewModel.getEmpresa());
		bindingContext.bindValue(observeTextCepObserveWidget, cepviewModelgetFornecedorObserveValue, null, null);
		
		// This is the same context just stored in the bindingContext field.
		return bindingContext;
	}
}
