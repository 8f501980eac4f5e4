/*
 * Builds an Eclipse editor page where the logged-in company configures two accounting
 * integrations, each switched on by a check box in its section's title bar, and exchanges keys
 * with a remote API over HTTP. init takes the parameter object from the editor input and gives it
 * to the view model. addComponents then builds the widgets, binds them to that object in
 * initDataBinding, and calls both verificar methods so each section's fields are enabled or
 * disabled from its ativo flag. The Gerar Integração button calls isKeyCliente, a GET that
 * compares two CNPJ values from the JSON reply; on a match it calls gerarESalvarIntegrationKey,
 * which POSTs for a new key and saves it through the service. salvarRegistro validates, saves
 * through the view model, and then either restarts the workbench or closes the editor.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.api.DominioApiEnum;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.ParametroIntegracaoContabilidadeService;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroIntegracaoContabilidadeViewModel;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao.ParametroIntegracaoContabilidade;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroIntegracaoContabilidadeEditorInput;
import br.com.velvonor.ecf.telas.notifier.NotificationType;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Fills in the VelvonorEditor hooks salvarRegistro, excluirDesativarRegistro and addComponents.
 * The widgets are kept as fields so the binding code and the verificar methods can reach them
 * after addComponents returns.
 */
public class ParametroIntegracaoContabilidadeEditor extends VelvonorEditor {

	/**
	 * Editor id string, equal to the class's fully qualified name; code that opens this editor by
	 * id must use exactly this value.
	 */
	public static final String ID = "br.com.velvonor.ecf.telas.editors.ParametroIntegracaoContabilidadeEditor";
	/**
	 * Created only in initDataBinding, which runs near the end of addComponents, so it is null
	 * before then. The selection and focus listeners that call updateModels or updateTargets rely
	 * on that having happened.
	 */
	protected DataBindingContext bindingContext;
	private static Logger log = Logger.getLogger(ParametroIntegracaoContabilidadeEditor.class);

	/**
	 * The constructor creates this without a parameter object. init must supply one before
	 * addComponents runs, because the bindings and both verificar methods dereference
	 * getParametroIntegracao().
	 */
	private ParametroIntegracaoContabilidadeViewModel viewModel;
	/**
	 * Toolkit tied to the default display; it creates both sections and adapts each widget so it
	 * takes the form look.
	 */
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtEmailContabilidadeSieg;
	private Button btnEnviarAutoXmlAposTransmNfcSieg;
	private Button btnEnviarAutoXmlAposTransmNfcDominio;
	private Button btnEnviarAutoXmlAposTransmNfeDominio;
	private Button btnEnviarAutoXmlAposTransmCteDominio;
	private Button btnEnviarAutoXmlAposTransmSatDominio;
	private Button btnAtivarSieg;
	private Button btnAtivarDominio;
	private Text txtUrlApiSieg;
	private Text txtIntegrationKeyCliente;
	private Button btnEnviarAutoXmlAposTransmNfeSieg;
	private Button btnEnviarAutoXmlAposTransmCteSieg;
	private Button btnEnviarAutoXmlAposTransmNotaCompraSieg;
	private Section sectionIntegracaoDominio;

	public ParametroIntegracaoContabilidadeEditor() {
		this.viewModel = new ParametroIntegracaoContabilidadeViewModel();
	}

	/**
	 * Refuses to save when the second integration is active but its client key is null or empty,
	 * before anything is written. Otherwise it saves through viewModel.salvarRegistro() and acts
	 * only when the result reports OK, so a failed save leaves the editor open with no notice from
	 * this method.
	 */
	@Override
	protected void salvarRegistro() {

		if (viewModel.getParametroIntegracao().isItegracaoDominioAtiva() && (viewModel.getParametroIntegracao().getIntegracaoDominio().getIntegrationKeyCliente() == null || viewModel.getParametroIntegracao().getIntegracaoDominio().getIntegrationKeyCliente().isEmpty())) {
			NotifierHelper.notifyErro("Erro", "Para utilizar a integração com a API DOMINIO deverá ser informado a senha de integração!");
			return;
		}

		if (viewModel.salvarRegistro().isOK()) {
			// A restart is offered only when Domínio is active and no ERP token is stored yet.
			// Answer YES_ID is treated as "yes"; any other answer just closes the editor. The success
			// notice is shown in both cases.
			if (viewModel.getParametroIntegracao().isItegracaoDominioAtiva() && !isLiberarGeracaoIntegrationKey()
					&& MessageHelper.openQuestionYesNo("Para que as alterações sejam aplicadas o sistema deve ser reiniciado. Deseja reiniciar o sistema?") == IDialogConstants.YES_ID) {
				PlatformUI.getWorkbench().restart();
			} else {
				closeThisEditor();
			}

			NotifierHelper.notifySuccess("Salvo com sucesso!", "Os parâmetros de integração com a contabilidade foram salvos com sucesso.");
		}

	}

	/**
	 * Left empty; init calls setShowExcluir(false), which hides the delete action for this editor.
	 */
	@Override
	protected void excluirDesativarRegistro() {

	}

	/**
	 * Builds the page from top to bottom: title and icon, then the section whose title bar holds
	 * btnAtivarSieg, then sectionIntegracaoDominio with btnAtivarDominio. The binding and
	 * enablement calls at the end must come after every widget field has been created, since they
	 * read all of them.
	 */
	@Override
	protected void addComponents(Composite compositeTop) {
		compositeTop.setLayout(new GridLayout(1, false));

		setTitulo("Parâmetros de integração com a contabilidade");
		this.setImagem(ResourceManager.getPluginImage("integracao/integracaoNuvem32.png"));

		// The style is TITLE_BAR only, with no twistie, so the user gets no collapse control;
		// setExpanded(true) keeps the client composite shown.
		Section sctnApiSieg = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sctnApiSieg.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sctnApiSieg);
		sctnApiSieg.setText("API Cofre SIEG");
		sctnApiSieg.setExpanded(true);

		btnAtivarSieg = new Button(sctnApiSieg, SWT.CHECK);
		btnAtivarSieg.setTouchEnabled(true);
		// Placing the check box in the title bar, not in the body, keeps it clickable while
		// verificarApiSiegAtiva disables the body's fields.
		sctnApiSieg.setTextClient(btnAtivarSieg);

		btnAtivarSieg.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pushes every widget value into the model first, so isAtivo() already reflects
				// the new check state when verificarApiSiegAtiva reads it, whatever order the
				// listeners run in.
				bindingContext.updateModels();
				verificarApiSiegAtiva();

			}

		});
		formToolkit.adapt(btnAtivarSieg, true, true);
		// Takes the title bar's gradient colour so the check box blends with the bar it sits on.
		btnAtivarSieg.setBackground(sctnApiSieg.getTitleBarGradientBackground());

		btnAtivarSieg.setImage(ResourceManager.getPluginImage("funcoes/plug16.png"));

		Composite compositeApiSieg = formToolkit.createComposite(sctnApiSieg, SWT.NONE);
		formToolkit.paintBordersFor(compositeApiSieg);
		sctnApiSieg.setClient(compositeApiSieg);
		// Three-column grid. Row 1 is the logo plus the message spanning two columns, row 2 is the
		// URL label plus the text spanning two columns, and row 3 is the email label and field
		// with the filler labels below.
		compositeApiSieg.setLayout(new GridLayout(3, false));

		Label lblImageSieg = new Label(compositeApiSieg, SWT.NONE);
		lblImageSieg.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(lblImageSieg, true, true);
		lblImageSieg.setImage(ResourceManager.getPluginImage("integracao/logoSieg64.png"));

		Label lblMsgApiSieg = new Label(compositeApiSieg, SWT.NONE);
		lblMsgApiSieg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(lblMsgApiSieg, true, true);
		lblMsgApiSieg.setText("Informe os dados abaixo para que seja possível a integração entre o sistema com a API da SIEG.\nEstas informações serão disponibilizadas pela Sieg para sua contabilidade!");

		Label lblUrlDaApi = new Label(compositeApiSieg, SWT.NONE);
		lblUrlDaApi.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblUrlDaApi, true, true);
		lblUrlDaApi.setText("URL da API");

		txtUrlApiSieg = new Text(compositeApiSieg, SWT.BORDER);
		txtUrlApiSieg.setToolTipText("O URL da API (endereço de envio), disponibilizada pela SIEG. Ex: https://up.sieg.com/aws/api-xml.ashx?apikey=chave%unica&email=contabilidade@provedor.com.br");
		txtUrlApiSieg.setMessage("O URL da API, disponibilizada pela SIEG.");
		txtUrlApiSieg.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		// On leaving the URL field, copies the value after email= into the model's
		// emailcontabilidade, then refreshes the widgets so the email field shows it.
		txtUrlApiSieg.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String url =  txtUrlApiSieg.getText();
				// Takes everything from the first email= to the end of the text, then removes
				// every email= occurrence. For example, k=1&email=abc yields abc. Text without
				// email= leaves the stored email untouched.
				if(url.contains("email=")) {
					//extraindo o valor do email do link de acesso de integração com a api da sieg
					viewModel.getParametroIntegracao().getIntegracaoSieg().setEmailcontabilidade(url.substring(url.indexOf("email="), url.length()).replaceAll("email=", ""));
				}
				// Needed because the email was set on the model directly, not through the widget;
				// without it the email field keeps its old text until something else refreshes
				// targets.
				bindingContext.updateTargets();
			}
		});
		
		formToolkit.adapt(txtUrlApiSieg, true, true);

		Label lblEmailDaContabilidade = new Label(compositeApiSieg, SWT.NONE);
		lblEmailDaContabilidade.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmailDaContabilidade, true, true);
		lblEmailDaContabilidade.setText("Email da conta");

		txtEmailContabilidadeSieg = new Text(compositeApiSieg, SWT.BORDER);
		txtEmailContabilidadeSieg.setToolTipText("O email vinculado a SIEG");
		GridData gdTxtEmailContabilidadeSieg = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
		// Width hint of 200 with horizontal grab off, so the email field stays narrow while the
		// URL field above stretches.
		gdTxtEmailContabilidadeSieg.widthHint = 200;
		txtEmailContabilidadeSieg.setLayoutData(gdTxtEmailContabilidadeSieg);
		formToolkit.adapt(txtEmailContabilidadeSieg, true, true);

		// One filler takes column 3 after the email field and the next takes column 1 of the
		// following row, so the NFC-e check box, spanning columns 2 and 3, lines up under the text
		// fields.
		new Label(compositeApiSieg, SWT.NONE);
		new Label(compositeApiSieg, SWT.NONE);

		btnEnviarAutoXmlAposTransmNfcSieg = new Button(compositeApiSieg, SWT.CHECK);
		btnEnviarAutoXmlAposTransmNfcSieg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarAutoXmlAposTransmNfcSieg, true, true);
		btnEnviarAutoXmlAposTransmNfcSieg.setText("Enviar automaticamente o XML após a transmissão da NFC-e");

		// Fills column 1 so the next two-column check box stays under the text fields; the same
		// pattern repeats before each later check box.
		new Label(compositeApiSieg, SWT.NONE);

		btnEnviarAutoXmlAposTransmNfeSieg = new Button(compositeApiSieg, SWT.CHECK);
		btnEnviarAutoXmlAposTransmNfeSieg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarAutoXmlAposTransmNfeSieg, true, true);
		btnEnviarAutoXmlAposTransmNfeSieg.setText("Enviar automaticamente o XML após a transmissão da NF-e");

		new Label(compositeApiSieg, SWT.NONE);

		btnEnviarAutoXmlAposTransmCteSieg = new Button(compositeApiSieg, SWT.CHECK);
		btnEnviarAutoXmlAposTransmCteSieg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarAutoXmlAposTransmCteSieg, true, true);
		btnEnviarAutoXmlAposTransmCteSieg.setText("Enviar automaticamente o XML após a transmissão da CT-e");

		new Label(compositeApiSieg, SWT.NONE);

		btnEnviarAutoXmlAposTransmNotaCompraSieg = new Button(compositeApiSieg, SWT.CHECK);
		btnEnviarAutoXmlAposTransmNotaCompraSieg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		formToolkit.adapt(btnEnviarAutoXmlAposTransmNotaCompraSieg, true, true);
		btnEnviarAutoXmlAposTransmNotaCompraSieg.setText("Enviar automaticamente o XML após o download da Nota de Compra");

		// Second section, built like the first, with its own activation check box in the title bar
		// and its body in compositeApiDominio.
		sectionIntegracaoDominio = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
		sectionIntegracaoDominio.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		formToolkit.paintBordersFor(sectionIntegracaoDominio);
		sectionIntegracaoDominio.setText("API Domínio");
		sectionIntegracaoDominio.setExpanded(true);

		btnAtivarDominio = new Button(sectionIntegracaoDominio, SWT.CHECK);
		btnAtivarDominio.setTouchEnabled(true);
		sectionIntegracaoDominio.setTextClient(btnAtivarDominio);

		btnAtivarDominio.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				bindingContext.updateModels();
				verificarApiDominioAtiva();
			}
		});
		formToolkit.adapt(btnAtivarDominio, true, true);
		btnAtivarDominio.setBackground(sectionIntegracaoDominio.getTitleBarGradientBackground());
		btnAtivarDominio.setImage(ResourceManager.getPluginImage("funcoes/plug16.png"));

		Composite compositeApiDominio = formToolkit.createComposite(sectionIntegracaoDominio, SWT.NONE);
		formToolkit.paintBordersFor(compositeApiDominio);
		sectionIntegracaoDominio.setClient(compositeApiDominio);
		// Four columns: logo plus a message spanning three, then label, key field spanning two and
		// the generate button. After that, filler labels are placed so each check box lands in
		// column 2.
		compositeApiDominio.setLayout(new GridLayout(4, false));

		Label lblImageDominio = new Label(compositeApiDominio, SWT.NONE);
		lblImageDominio.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
		formToolkit.adapt(lblImageDominio, true, true);
		lblImageDominio.setImage(ResourceManager.getPluginImage("integracao/logoDominio64.png"));

		Label lblMsgApiDominio = new Label(compositeApiDominio, SWT.NONE);
		lblMsgApiDominio.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(lblMsgApiDominio, true, true);
		lblMsgApiDominio.setText("Informe os dados abaixo para que seja possível a integração entre o sistema com a API da Dominio.\nEstas informações serão disponibilizadas pela Dominio para sua contabilidade!");

		Label lblXIntegrationKeyCliente = new Label(compositeApiDominio, SWT.NONE);
		lblXIntegrationKeyCliente.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblXIntegrationKeyCliente, true, true);
		lblXIntegrationKeyCliente.setText("Senha Integração");

		txtIntegrationKeyCliente = new Text(compositeApiDominio, SWT.BORDER);
		GridData gd_txtIntegrationKeyCliente = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		// A width hint of 431 with grab on gives the key field a minimum width and lets it widen
		// with the editor.
		gd_txtIntegrationKeyCliente.widthHint = 431;
		txtIntegrationKeyCliente.setLayoutData(gd_txtIntegrationKeyCliente);
		txtIntegrationKeyCliente.setToolTipText("A Senha de Integração é disponibilizada pela contabilidade.");

		Button btnGerarIntegracao = new Button(compositeApiDominio, SWT.NONE);
		btnGerarIntegracao.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
		btnGerarIntegracao.setText(" Gerar Integração");
		btnGerarIntegracao.setImage(NotificationType.CONFIG.getImage());
		// Evaluated once while the page is built, from the saved parameter's tokenERP. Saving a
		// token later does not enable the button until the editor is reopened, and
		// verificarApiDominioAtiva never changes it.
		btnGerarIntegracao.setEnabled(isLiberarGeracaoIntegrationKey());
		// Validates the company setup, checks the client key remotely, and only on success
		// generates and saves the integration key. Each outcome ends in one notifier message.
		btnGerarIntegracao.addListener(SWT.Selection, e -> {
			// Validar se existe um escritorio contador cadastrado
			if (EmpresaHelper.getEmpresaLogada().getContador() == null) {
				NotifierHelper.notifyErro("Erro!", "Não foi informado o contador no cadastro da empresa!");
				return;
			}
			try {
				// capturando todos os dados necessarios
				String accessTokenERP = EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().getTokenERP();
				String integrationKeyCliente = EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().getIntegrationKeyCliente();
				String cnpjEscritorio = EmpresaHelper.getEmpresaLogada().getContador().getCnpjEmpresa();
				String cnpjCliente = EmpresaHelper.getEmpresaLogada().getCnpj();

				// Valida a chave do cliente
				if (isKeyClienteValida(accessTokenERP, integrationKeyCliente, cnpjEscritorio, cnpjCliente)) {
					gerarESalvarIntegrationKey(accessTokenERP, integrationKeyCliente);
					log.info("Processo de geração integration key finalizado com sucesso!");
					NotifierHelper.notifySuccess("Chave de integração", "Chave de integração gerada com sucesso!");
				} else {
					NotifierHelper.notifyErro("Chave invalida!", "Favor confirmar a chave com sua contabilidade!");
					
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				NotifierHelper.notifyErro("Erro", "Erro ao gerar Chave de integração! \nMotivo: "+ex.getMessage());
			}
		});
		// Fills column 1 so the NFC-e check box sits in column 2. The three fillers after each
		// check box take columns 3, 4 and the next row's column 1, and the last two fill out the
		// final row.
		new Label(compositeApiDominio, SWT.NONE);

		btnEnviarAutoXmlAposTransmNfcDominio = new Button(compositeApiDominio, SWT.CHECK);
		formToolkit.adapt(btnEnviarAutoXmlAposTransmNfcDominio, true, true);
		btnEnviarAutoXmlAposTransmNfcDominio.setText("Enviar automaticamente o XML após a transmissão da NFC-e");

		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);

		btnEnviarAutoXmlAposTransmNfeDominio = new Button(compositeApiDominio, SWT.CHECK);
		formToolkit.adapt(btnEnviarAutoXmlAposTransmNfeDominio, true, true);
		btnEnviarAutoXmlAposTransmNfeDominio.setText("Enviar automaticamente o XML após a transmissão da NF-e");

		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);

		btnEnviarAutoXmlAposTransmSatDominio = new Button(compositeApiDominio, SWT.CHECK);
		formToolkit.adapt(btnEnviarAutoXmlAposTransmSatDominio, true, true);
		btnEnviarAutoXmlAposTransmSatDominio.setText("Enviar automaticamente o XML após a transmissão da CF-e SAT");

		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);

		btnEnviarAutoXmlAposTransmCteDominio = new Button(compositeApiDominio, SWT.CHECK);
		formToolkit.adapt(btnEnviarAutoXmlAposTransmCteDominio, true, true);
		btnEnviarAutoXmlAposTransmCteDominio.setText("Enviar automaticamente o XML após a transmissão da CT-e");

		new Label(compositeApiDominio, SWT.NONE);
		new Label(compositeApiDominio, SWT.NONE);

		// Binding must precede both verificar calls, because they read ativo from the model object
		// the widgets were just bound to.
		initDataBinding();
		verificarApiSiegAtiva();
		verificarApiDominioAtiva();
	}

	/**
	 * Looks up the logged-in company's saved parameter through a new service on every call, so the
	 * answer reflects stored data, not unsaved input. Returns true only when the parameter, its
	 * integracaoDominio part and its tokenERP are all non-null; an empty tokenERP string still
	 * counts as true.
	 */
	private boolean isLiberarGeracaoIntegrationKey() {
		ParametroIntegracaoContabilidadeService service = new ParametroIntegracaoContabilidadeService();
		ParametroIntegracaoContabilidade parametro = service.findByEmpresa(EmpresaHelper.getEmpresaLogada());
		
		if(parametro != null && parametro.getIntegracaoDominio() != null && parametro.getIntegracaoDominio().getTokenERP() != null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Reads integracaoSieg.isAtivo() from the model, which is why the check box listener calls
	 * updateModels before this. Enables or disables the URL field, the email field and all four
	 * check boxes together, then swaps the title-bar icon and tooltip.
	 */
	private void verificarApiSiegAtiva() {
		txtUrlApiSieg.setEnabled(viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo());
		txtEmailContabilidadeSieg.setEnabled(viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo());
		btnEnviarAutoXmlAposTransmNfcSieg.setEnabled(viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo());
		btnEnviarAutoXmlAposTransmCteSieg.setEnabled(viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo());
		btnEnviarAutoXmlAposTransmNfeSieg.setEnabled(viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo());
		btnEnviarAutoXmlAposTransmNotaCompraSieg.setEnabled(viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo());

		if (viewModel.getParametroIntegracao().getIntegracaoSieg().isAtivo()) {
			btnAtivarSieg.setImage(ResourceManager.getPluginImage("funcoes/plug16.png"));
			btnAtivarSieg.setToolTipText("Ativa a integração com a API SIEG");
		} else {
			btnAtivarSieg.setImage(ResourceManager.getPluginImage("funcoes/unplug16.png"));
			btnAtivarSieg.setToolTipText("Desativada a integração com a API SIEG");
		}

	}

	/**
	 * Same pattern for the second section: the key field and four check boxes follow
	 * integracaoDominio.isAtivo(). The generate button is left out, since its state depends only
	 * on the stored tokenERP.
	 */
	private void verificarApiDominioAtiva() {
		txtIntegrationKeyCliente.setEnabled(viewModel.getParametroIntegracao().getIntegracaoDominio().isAtivo());
		btnEnviarAutoXmlAposTransmNfcDominio.setEnabled(viewModel.getParametroIntegracao().getIntegracaoDominio().isAtivo());
		btnEnviarAutoXmlAposTransmCteDominio.setEnabled(viewModel.getParametroIntegracao().getIntegracaoDominio().isAtivo());
		btnEnviarAutoXmlAposTransmNfeDominio.setEnabled(viewModel.getParametroIntegracao().getIntegracaoDominio().isAtivo());
		btnEnviarAutoXmlAposTransmSatDominio.setEnabled(viewModel.getParametroIntegracao().getIntegracaoDominio().isAtivo());

		if (viewModel.getParametroIntegracao().getIntegracaoDominio().isAtivo()) {
			btnAtivarDominio.setImage(ResourceManager.getPluginImage("funcoes/plug16.png"));
			btnAtivarDominio.setToolTipText("Ativa a integração com a API DOMINIO");
		} else {
			btnAtivarDominio.setImage(ResourceManager.getPluginImage("funcoes/unplug16.png"));
			btnAtivarDominio.setToolTipText("Desativada a integração com a API DOMINIO");
		}

	}

	/**
	 * Casts the input without a check, so any other IEditorInput type fails here with a
	 * ClassCastException. setSite and setInput are the registrations the workbench expects from
	 * init.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		ParametroIntegracaoContabilidadeEditorInput editorInput = (ParametroIntegracaoContabilidadeEditorInput) input;
		this.viewModel.setParametroIntegracao(editorInput.getParametroIntegracao());
		this.setShowExcluir(false);
		this.setSite(site);
		this.setInput(input);
	}

	/**
	 * Always false, so the workbench never marks this editor as changed or asks to save on close;
	 * saving happens only through salvarRegistro.
	 */
	@Override
	public boolean isDirty() {
		return false;
	}

	/**
	 * Thin wrapper that passes its arguments to isKeyCliente unchanged.
	 */
	private boolean isKeyClienteValida(String accessTokenERP, String integrationKeyCliente, String cnpjEscritorio, String cnpjCliente) {
		return isKeyCliente(accessTokenERP, integrationKeyCliente, cnpjEscritorio, cnpjCliente);
	}

	/**
	 * Verifica se a chave do cliente é válida consultando a API.
	 *
	 * @param accessToken             Token de acesso.
	 * @param integrationKey          Chave fornecida pelo cliente.
	 * @param cnpjEscritorioEsperado  CNPJ do escritório esperado.
	 * @param cnpjClienteEsperado     CNPJ do cliente esperado.
	 * @return Retorna true se os CNPJ coincidirem; caso contrário, false.
	 */
	public boolean isKeyCliente(String accessToken, String integrationKey, String cnpjEscritorioEsperado, String cnpjClienteEsperado) {
		try {
			log.info("API: Validando se a key esta correta");
			// Configura a conexão com a API
			URL url = new URL(DominioApiEnum.URL_CONFIRMAR_KEY_CLIENTE.getValorCampo());
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Authorization", "Bearer " + accessToken);
			conn.setRequestProperty("x-integration-key", integrationKey);

			// Lê a resposta da API
			int responseCode = conn.getResponseCode();
			// Only status 200 is accepted; any other code, including other 2xx codes, logs to
			// standard output and returns false.
			if (responseCode == HttpURLConnection.HTTP_OK) {
				// InputStreamReader without a charset decodes with the platform default. Lines are
				// joined without separators, which is harmless for a JSON body.
				BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				StringBuilder response = new StringBuilder();
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					response.append(inputLine);
				}
				in.close();

				// Parse da resposta JSON
				JsonObject jsonResponse = new JsonParser().parse(response.toString()).getAsJsonObject();

				// Captura os CNPJ do escritório e do cliente na resposta
				String cnpjEscritorio = jsonResponse.get("accountantOfficeNationalIdentity").getAsString();
				String cnpjCliente = jsonResponse.get("clientNationalIdentity").getAsString();
				
				log.info("Retorno da consulta: " + jsonResponse);
				log.info("API -> CNPJ escritório: " + cnpjEscritorioEsperado + " - CNPJ escritório retornado: " + cnpjEscritorio);
				log.info("API -> CNPJ empresa: " + cnpjClienteEsperado + " - CNPJ empresa retornado: " + cnpjCliente);

				// Verifica se os CNPJ coincidem
				if (cnpjEscritorio.equals(cnpjEscritorioEsperado) && cnpjCliente.equals(cnpjClienteEsperado)) {
					return true;
				} else {
					return false;
				}
			} else {
				System.out.println("Erro na solicitação: Código de resposta " + responseCode);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Gera e salva a chave de integração no sistema local.
	 *
	 * @param accessTokenERP  Token de acesso ao ERP.
	 * @param integrationKeyCliente Chave do cliente.
	 * @throws Exception 
	 */
	private void gerarESalvarIntegrationKey(String accessTokenERP, String integrationKeyCliente) throws Exception {
		// Loads the saved parameter fresh from the service instead of using the editor's bound
		// object, then saves that loaded object.
		ParametroIntegracaoContabilidadeService service = new ParametroIntegracaoContabilidadeService();
		ParametroIntegracaoContabilidade parametro = service.findByEmpresa(EmpresaHelper.getEmpresaLogada()); 

		String integrationKey = gerarIntegrationKey(accessTokenERP, integrationKeyCliente);
		// A null or empty key leaves integrationKey unchanged, but the parameter is still saved.
		if (integrationKey != null && !integrationKey.isEmpty()) {			
			parametro.getIntegracaoDominio().setIntegrationKey(integrationKey);
		}
		
		service.salvar(parametro);
		log.info("Gerado integration key com sucesso!");
	}

	/**
	 * Gera a IntegrationKey a partir da API.
	 *
	 * @param accessToken    Token de acesso.
	 * @param contadorKey    Chave associada ao contador.
	 * @return Retorna a IntegrationKey gerada; falhas de rede lançam RuntimeException.
	 */
	private static String gerarIntegrationKey(String accessToken, String contadorKey) {
		// try-with-resources closes the HTTP client, and the inner one closes the response, on
		// both the success and the exception paths.
		try (CloseableHttpClient httpClient = HttpClients.createDefault()) {

			// URL da API para gerar IntegrationKey
			HttpPost postRequest = new HttpPost(DominioApiEnum.URL_GERAR_INTEGRATION_KEY.getValorCampo());

			// Configura os headers da request
			postRequest.setHeader("Authorization", "Bearer " + accessToken);
			// The caller passes integrationKeyCliente as contadorKey, so the header carries the
			// same key that isKeyCliente used.
			postRequest.setHeader("x-integration-key", contadorKey);
			postRequest.setHeader("Content-Type", "application/json");

			log.info("Gerando integration key"); // Log
			// Executa a request
			try (CloseableHttpResponse response = httpClient.execute(postRequest)) {
				int statusCode = response.getStatusLine().getStatusCode();

				// A non-200 status becomes a RuntimeException, which is not caught by the
				// IOException handler below and reaches the button listener, whose message then
				// includes the status code. Network errors are also rethrown as a RuntimeException.
				if (statusCode != 200) {
					throw new RuntimeException("Erro ao gerar IntegrationKey. Status Code: " + statusCode);
				}

				// Lê o response body
				HttpEntity entity = response.getEntity();
				// Reads the whole body into a string with EntityUtils, which also consumes the
				// entity before the response is closed.
				String responseString = EntityUtils.toString(entity);
				JsonObject jsonResponse = new JsonParser().parse(responseString.toString()).getAsJsonObject();

				log.info("Gerado integration key com sucesso!"); // Log
				// A missing integrationKey field makes getAsString throw a NullPointerException.
				// It is not an IOException, so it bypasses the catch below and reaches the button
				// listener's handler.
				return jsonResponse.get("integrationKey").getAsString(); // Retorna a IntegrationKey
	        }
		} catch (IOException e) {
			e.printStackTrace();
			throw new RuntimeException("Erro ao gerar IntegrationKey: " + e.getMessage(), e);
		}
	}

	/**
	 * Binds each widget to a dotted property path on the parameter object held by the view model,
	 * with default two-way update strategies (the null arguments). The paths are resolved by name
	 * through PojoProperties, so renaming a bean property breaks its binding at run time, not at
	 * compile time.
	 */
	protected DataBindingContext initDataBinding() {
		bindingContext = new DataBindingContext();
		// SWT.Modify pushes each keystroke to the model, so the focusLost handler and
		// salvarRegistro always see the current URL text.
		IObservableValue<String> observeTextTxtUrlApiSiegObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtUrlApiSieg);
		// The observable holds onto the object returned at this moment; if the view model is later
		// given another parameter object, these bindings keep tracking the old one.
		IObservableValue<Object> integracaoSiegUrlApiViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.urlApi").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextTxtUrlApiSiegObserveWidget, integracaoSiegUrlApiViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<String> observeTextTxtEmailContabilidadeSiegObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtEmailContabilidadeSieg);
		IObservableValue<Object> integracaoSiegemailcontabilidadeViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.emailcontabilidade").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextTxtEmailContabilidadeSiegObserveWidget, integracaoSiegemailcontabilidadeViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmNfcSiegObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmNfcSieg);
		IObservableValue<Object> integracaoSiegenvioAutomaticoXmlAposEmissaoNfcViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.envioAutomaticoXmlAposEmissaoNfc").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmNfcSiegObserveWidget, integracaoSiegenvioAutomaticoXmlAposEmissaoNfcViewModelgetParametroIntegracaoObserveValue, null, null);
		// Binds the title-bar check box to integracaoSieg.ativo, the flag that
		// verificarApiSiegAtiva reads to enable the section's fields.
		IObservableValue<Boolean> observeTextBtnAtivarSiegObserveWidget = WidgetProperties.selection().observe(btnAtivarSieg);
		IObservableValue<Object> integracaoSiegativoViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.ativo").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnAtivarSiegObserveWidget, integracaoSiegativoViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmNfeSiegObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmNfeSieg);
		IObservableValue<Object> integracaoSiegenvioAutomaticoXmlAposEmissaoNfeViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.envioAutomaticoXmlAposEmissaoNfe").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmNfeSiegObserveWidget, integracaoSiegenvioAutomaticoXmlAposEmissaoNfeViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmCteSiegObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmCteSieg);
		IObservableValue<Object> integracaoSiegenvioAutomaticoXmlAposEmissaoCteViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.envioAutomaticoXmlAposEmissaoCte").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmCteSiegObserveWidget, integracaoSiegenvioAutomaticoXmlAposEmissaoCteViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmNotaCompraSiegObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmNotaCompraSieg);
		IObservableValue<Object> integracaoSiegenvioAutomaticoXmlAposEmissaoNotaCompraViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoSieg.envioAutomaticoXmlAposEmissaoNotaCompra").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmNotaCompraSiegObserveWidget, integracaoSiegenvioAutomaticoXmlAposEmissaoNotaCompraViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnAtivarDomigioObserveWidget = WidgetProperties.selection().observe(btnAtivarDominio);
		IObservableValue<Object> integracaoDominioAtivoViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoDominio.ativo").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnAtivarDomigioObserveWidget, integracaoDominioAtivoViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmNfeDominioObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmNfeDominio);
		// The second section's properties use the envioAutXml prefix while the first uses
		// envioAutomaticoXml; each path must match its own bean's property name exactly.
		IObservableValue<Object> integracaoDominioEnvioAutomaticoXmlAposEmissaoNfeViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoDominio.envioAutXmlAposEmissaoNfe").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmNfeDominioObserveWidget, integracaoDominioEnvioAutomaticoXmlAposEmissaoNfeViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmNfceDominioObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmNfcDominio);
		IObservableValue<Object> integracaoDominioEnvioAutomaticoXmlAposEmissaoNfceViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoDominio.envioAutXmlAposEmissaoNfc").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmNfceDominioObserveWidget, integracaoDominioEnvioAutomaticoXmlAposEmissaoNfceViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmCteDominioObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmCteDominio);
		IObservableValue<Object> integracaoDominioEnvioAutomaticoXmlAposEmissaoCteViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoDominio.envioAutXmlAposEmissaoCte").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmCteDominioObserveWidget, integracaoDominioEnvioAutomaticoXmlAposEmissaoCteViewModelgetParametroIntegracaoObserveValue, null, null);
		IObservableValue<Boolean> observeTextBtnEnviarAutoXmlAposTransmCFeSatDominioObserveWidget = WidgetProperties.selection().observe(btnEnviarAutoXmlAposTransmSatDominio);
		IObservableValue<Object> integracaoDominioEnvioAutomaticoXmlAposEmissaoCFeSATViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoDominio.envioAutXmlAposEmissaoSat").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextBtnEnviarAutoXmlAposTransmCFeSatDominioObserveWidget, integracaoDominioEnvioAutomaticoXmlAposEmissaoCFeSATViewModelgetParametroIntegracaoObserveValue, null, null);
		// The key text updates integrationKeyCliente on every modification, which lets the
		// empty-key check in salvarRegistro see what is currently typed.
		IObservableValue<String> observeTextTxtIntegrationKeyClienteDominioObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtIntegrationKeyCliente);
		IObservableValue<Object> integracaoDominioIntegrationKeyClienteViewModelgetParametroIntegracaoObserveValue = PojoProperties.value("integracaoDominio.integrationKeyCliente").observe(viewModel.getParametroIntegracao());
		bindingContext.bindValue(observeTextTxtIntegrationKeyClienteDominioObserveWidget, integracaoDominioIntegrationKeyClienteViewModelgetParametroIntegracaoObserveValue, null, null);
		return bindingContext;
	}
}
