/*
 * Edits the TecnoSpeed API connection parameters that the view model holds, as an Eclipse editor
 * form. init copies the parameter object from the editor input into the view model. addComponents
 * then builds the widgets and finishes by calling initDataBinding, which binds each widget to one
 * property of that same object. Dirty state and saving are delegated to the view model. Choosing a
 * service in the combo enables or collapses the Manager eDoc section, writes or clears its IP and
 * port in the model, and then pushes every model value back into the widgets. init must run before
 * addComponents, because building the form reads the parameter's servico.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.ParametroTecnoSpeedApiViewModel;
import br.com.velvonor.ecf.telas.editors.editorsInput.ParametroTecnoSpeedApiEditorEditorInput;
import br.com.velvonor.ecf.telas.notifier.cache.ImageCache;
import br.com.velvonor.ecf.telas.widgets.NumberDotTextField;
import br.com.velvonor.ecf.telas.widgets.NumberTextField;
import br.com.velvonor.emissornfse.shared.enums.ServicoTecnoSpeedEnum;
import br.com.velvonor.emissornfse.shared.enums.UrlApiTecnoSpeedEnum;

import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ImageHyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

/**
 * Implements the VelvonorEditor hooks: saving, focus, and building the form. Deletion is left
 * empty because init hides the delete action.
 */
public class ParametroTecnoSpeedApiEditor extends VelvonorEditor {

  public static final String ID = "br.com.velvonor.ecf.telas.editors.ParametroTecnoSpeedApiEditor";
  /**
   * Stays null until addComponents reaches initDataBinding. The combo listener calls updateTargets
   * on it, so that listener must not fire before the bindings exist.
   */
  private DataBindingContext bindingContext;
  /**
   * Built on the default display when the editor is constructed. Every label, text, section and
   * composite passes through it, so they all share the forms look.
   */
  private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
  /**
   * Shown as the two-column header label beside the TecnoSpeed logo.
   */
  private String mensagemCabecalho = "Informe os dados abaixo para que seja possível a integração entre o sistema com o Manager SaaS/eDoc da TecnoSpeed.\n"
      + "Estas informações estão disponíveis no Manager SaaS/eDoc e foram cadastradas pelo suporte da Acme Software!";
  /**
   * Owns the parameter object. Every binding and the combo listener work on the object that
   * getParametroTecnoSpeedApi returns.
   */
  private ParametroTecnoSpeedApiViewModel viewModel = new ParametroTecnoSpeedApiViewModel();
  /**
   * Kept as a field, unlike the other sections, because the combo listener enables, disables,
   * expands and collapses it after the form is built.
   */
  private Section sctnManagerEdoc;
  private ComboViewer cvServidor;
  private Text txtGrupo;
  private Text txtUsuario;
  private Text txtSenha;
  private Text txtCnpjEmitente;
  private Text txtPortaServidorManagerEdoc;
  private Text txtIpServidorManagerEdoc;
  private Spinner spinnerTimeOut;

  @Override
  protected void salvarRegistro() {
    // The editor closes and shows the success notice only when the view model's save status is OK.
    // On any other status the editor stays open with the user's edits intact.
    if (viewModel.salvarRegistro().isOK()) {
      NotifierHelper.notifySuccess("Salvo com sucesso",
          "O parâmetro da Tecno Speed foi salvo com sucesso");
      closeThisEditor();
    }

  }

  @Override
  protected void excluirDesativarRegistro() {
  }

  @Override
  protected void setAsyncFocus() {
    // The guard skips focus when the form has not been built yet or the widget was disposed when
    // the editor closed.
    if (txtGrupo != null && !txtGrupo.isDisposed()) {
      txtGrupo.setFocus();
    }

  }

  @Override
  public void init(final IEditorSite site, final IEditorInput input) throws PartInitException {
    // The input must be a ParametroTecnoSpeedApiEditorEditorInput, or this cast throws
    // ClassCastException and the editor never opens.
    ParametroTecnoSpeedApiEditorEditorInput editorInput =
        (ParametroTecnoSpeedApiEditorEditorInput) input;
    // The parameter must be set here, before addComponents, because the section state and all
    // bindings read this object.
    viewModel.setParametroTecnoSpeedApi(editorInput.getParametroTecnoSpeed());
    setShowExcluir(false);
    setInput(editorInput);
    setSite(site);

  }

  @Override
  public boolean isDirty() {
    // The editor is dirty exactly when the view model reports it.
    return viewModel.isDirty();
  }

  @Override
  protected void addComponents(final Composite compositeTop) {
    // The grid has three columns. Row one holds the logo (1 column) and the header (2 columns).
    // The permission section then spans 2 columns by 2 rows, which puts Manager SaaS and Manager
    // eDoc stacked in column three. Configurations spans all 3 columns below them.
    compositeTop.setLayout(new GridLayout(3, false));

    setTitulo("Parâmetros de comunicação com a TecnoSpeed");
    setImagem(ResourceManager.getPluginImage("tecnospeed/logo-tecnoSpeed16.png"));

    Label lblImageTecnoSpeed = new Label(compositeTop, SWT.NONE);
    lblImageTecnoSpeed.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, false, 1, 1));
    formToolkit.adapt(lblImageTecnoSpeed, true, true);
    lblImageTecnoSpeed.setImage(ResourceManager.getPluginImage("tecnospeed/tecnoSpeed64.png"));

    Label lblMsgApiTecnoSpeed = new Label(compositeTop, SWT.NONE);
    lblMsgApiTecnoSpeed.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
    formToolkit.adapt(lblMsgApiTecnoSpeed, true, true);
    lblMsgApiTecnoSpeed.setText(mensagemCabecalho);

    Section sctnPermissao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
    // The span of 2 columns and 2 rows leaves only column three free for the next two sections.
    sctnPermissao.setLayoutData(new GridData(SWT.LEFT, SWT.FILL, false, false, 2, 2));
    formToolkit.paintBordersFor(sctnPermissao);
    sctnPermissao.setText("Permissão do Manager SaaS/eDoc");
    sctnPermissao.setExpanded(true);

    Label lblImagemManagerSaaS = new Label(sctnPermissao, SWT.NONE);
    formToolkit.adapt(lblImagemManagerSaaS, true, true);
    // Puts the Manager SaaS icon in the section's title bar. The next lines give it the title
    // bar's gradient as background so it blends in.
    sctnPermissao.setTextClient(lblImagemManagerSaaS);
    lblImagemManagerSaaS.setImage(ImageCache.getImage("tecnospeed/logo-managerSaas16.png"));
    lblImagemManagerSaaS.setBackground(sctnPermissao.getTitleBarGradientBackground());

    Composite compositePermissao = formToolkit.createComposite(sctnPermissao, SWT.NONE);
    formToolkit.paintBordersFor(compositePermissao);
    sctnPermissao.setClient(compositePermissao);
    compositePermissao.setLayout(new GridLayout(2, false));

    Label lblGrupo = new Label(compositePermissao, SWT.NONE);
    lblGrupo.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblGrupo, true, true);
    lblGrupo.setText("Grupo");

    txtGrupo = new Text(compositePermissao, SWT.BORDER);
    GridData gdTxtGrupo = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    // A width hint of 160 sets the width of the whole field column, because the other fields here
    // only fill that column.
    gdTxtGrupo.widthHint = 160;
    txtGrupo.setLayoutData(gdTxtGrupo);
    txtGrupo.setToolTipText("O grupo para acesso");
    formToolkit.adapt(txtGrupo, true, true);

    Label lblUsuario = new Label(compositePermissao, SWT.NONE);
    lblUsuario.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblUsuario, true, true);
    lblUsuario.setText("Usuário");

    txtUsuario = new Text(compositePermissao, SWT.BORDER);
    txtUsuario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    txtUsuario.setToolTipText("O usuário ou login para acesso");
    formToolkit.adapt(txtUsuario, true, true);

    Label lblSenha = new Label(compositePermissao, SWT.NONE);
    lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblSenha, true, true);
    lblSenha.setText("Senha");

    // SWT.PASSWORD masks the typed characters. The value still reaches the model's senha property
    // through binding.
    txtSenha = new Text(compositePermissao, SWT.BORDER | SWT.PASSWORD);
    txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1));
    txtSenha.setToolTipText("A senha para acesso");
    formToolkit.adapt(txtSenha, true, true);

    Label lblCnpj = new Label(compositePermissao, SWT.NONE);
    lblCnpj.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblCnpj, true, true);
    lblCnpj.setText("CNPJ");

    txtCnpjEmitente = new NumberTextField(compositePermissao, SWT.BORDER);
    txtCnpjEmitente.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    txtCnpjEmitente.setToolTipText("O CNPJ do emitente");
    // The field takes at most 14 characters. It is disabled, so the CNPJ comes only from the model
    // through its binding and cannot be edited here.
    txtCnpjEmitente.setTextLimit(14);
    txtCnpjEmitente.setEnabled(false);
    formToolkit.adapt(txtCnpjEmitente, true, true);

    Label lblServidor = new Label(compositePermissao, SWT.NONE);
    lblServidor.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblServidor, true, true);
    lblServidor.setText("Servidor");

    // Read-only, so the user can pick only one of the listed enum values and cannot type free
    // text.
    cvServidor = new ComboViewer(compositePermissao, SWT.READ_ONLY);
    Combo comboServidor = cvServidor.getCombo();
    cvServidor.setLabelProvider(new LabelProvider() {
      @Override
      public String getText(final Object element) {
        // Each element is cast to ServicoTecnoSpeedEnum. This holds because the input is
        // ServicoTecnoSpeedEnum.values().
        return ((ServicoTecnoSpeedEnum) element).getDescricao();
      }

    });

    // Manager eDoc recebe IP e porta padrão; os demais serviços limpam esses campos
    comboServidor.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(final SelectionEvent e) {
        // The branch reads servico from the model, not from the combo. It therefore relies on the
        // viewer-to-model binding having already stored this selection.
        if (viewModel.getParametroTecnoSpeedApi().getServico()
            .equals(ServicoTecnoSpeedEnum.MANAGER_EDOC)) {
          sctnManagerEdoc.setEnabled(true);
          sctnManagerEdoc.setExpanded(true);
          viewModel.getParametroTecnoSpeedApi().setIpServidorEdoc("127.0.0.1");
          viewModel.getParametroTecnoSpeedApi().setPortaServidorEdoc(8081);
        } else {
          sctnManagerEdoc.setEnabled(false);
          sctnManagerEdoc.setExpanded(false);
          // For any other service, both values are set to null in the model, so they are not kept
          // for a later save.
          viewModel.getParametroTecnoSpeedApi().setIpServidorEdoc(null);
          viewModel.getParametroTecnoSpeedApi().setPortaServidorEdoc(null);
        }
        // The setters above change the plain object directly, and a POJO property emits no change
        // events. updateTargets copies every model value into its widget, so the IP and port
        // fields show the new values or become empty.
        bindingContext.updateTargets();
      }
    });

    // The content provider is set before setInput, so the enum array is shown as one combo entry
    // per constant.
    cvServidor.setContentProvider(ArrayContentProvider.getInstance());
    cvServidor.setInput(ServicoTecnoSpeedEnum.values());
    comboServidor.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.paintBordersFor(comboServidor);

    Section sctnManagerSaaS = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
    sctnManagerSaaS.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnManagerSaaS);
    sctnManagerSaaS.setText("Manager SaaS");
    sctnManagerSaaS.setExpanded(true);

    Composite compositeManagerSaaS = formToolkit.createComposite(sctnManagerSaaS, SWT.NONE);
    formToolkit.paintBordersFor(compositeManagerSaaS);
    sctnManagerSaaS.setClient(compositeManagerSaaS);
    compositeManagerSaaS.setLayout(new GridLayout(3, false));

    Label lblEnderecoManagerSaas = new Label(compositeManagerSaaS, SWT.NONE);
    lblEnderecoManagerSaas.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblEnderecoManagerSaas, true, true);
    lblEnderecoManagerSaas.setText("Endereço");

    Text txtEnderecoServidorManagerSaas = new Text(compositeManagerSaaS, SWT.BORDER);
    txtEnderecoServidorManagerSaas.setEnabled(false);
    txtEnderecoServidorManagerSaas.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
    // Shows the production URL only, is disabled, and is not bound to the model, so it is for
    // display and never changes.
    txtEnderecoServidorManagerSaas.setText(UrlApiTecnoSpeedEnum.PRODUCAO.getUrl());
    formToolkit.adapt(txtEnderecoServidorManagerSaas, true, true);

    ImageHyperlink linkConfiraNoManagersaas = formToolkit.createImageHyperlink(compositeManagerSaaS, SWT.NONE);
    linkConfiraNoManagersaas.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 3, 1));
    linkConfiraNoManagersaas.setUnderlined(false);
    linkConfiraNoManagersaas.setTouchEnabled(true);
    linkConfiraNoManagersaas.setImage(ImageCache.getImage("tecnospeed/logo-managerSaas16.png"));
    linkConfiraNoManagersaas.setText("Confira as informações no ManagerSaaS");
    linkConfiraNoManagersaas.addHyperlinkListener(new HyperlinkAdapter() {
      @Override
      public void linkActivated(final HyperlinkEvent e) {
        // Opening the Manager SaaS page is left entirely to the view model.
        viewModel.abrirPaginaManagerSaaS();
      }
    });
    formToolkit.paintBordersFor(linkConfiraNoManagersaas);

    sctnManagerEdoc = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
    sctnManagerEdoc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
    formToolkit.paintBordersFor(sctnManagerEdoc);
    sctnManagerEdoc.setText("Manager eDoc");
    // servico must be non-null when the form is built, because equals is called on it. The initial
    // expanded and enabled state follows it. Later changes come only from the combo listener.
    sctnManagerEdoc.setExpanded(viewModel.getParametroTecnoSpeedApi().getServico()
        .equals(ServicoTecnoSpeedEnum.MANAGER_EDOC));
    sctnManagerEdoc.setEnabled(viewModel.getParametroTecnoSpeedApi().getServico()
        .equals(ServicoTecnoSpeedEnum.MANAGER_EDOC));

    Composite compositeManagerEdoc = formToolkit.createComposite(sctnManagerEdoc, SWT.NONE);
    formToolkit.paintBordersFor(compositeManagerEdoc);
    sctnManagerEdoc.setClient(compositeManagerEdoc);
    compositeManagerEdoc.setLayout(new GridLayout(2, false));

    Label lblIpServidorManagerEdoc = new Label(compositeManagerEdoc, SWT.NONE);
    lblIpServidorManagerEdoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    lblIpServidorManagerEdoc.setText("Endereço IP do Servidor");
    formToolkit.adapt(lblIpServidorManagerEdoc, true, true);

    // This field is bound to ipServidorEdoc. The listener fills it with the default address or
    // empties it through updateTargets.
    txtIpServidorManagerEdoc = new NumberDotTextField(compositeManagerEdoc);
    GridData gdTxtIpServidorManagerEdoc = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
    gdTxtIpServidorManagerEdoc.widthHint = 90;
    txtIpServidorManagerEdoc.setLayoutData(gdTxtIpServidorManagerEdoc);
    txtIpServidorManagerEdoc.setToolTipText("Endeço IP do computador onde está executando o Manager eDoc");
    formToolkit.adapt(txtIpServidorManagerEdoc, true, true);

    // The hint icon and text appear only while the IP field has focus.
    ControlDecoration controlDecoration = new ControlDecoration(txtIpServidorManagerEdoc, SWT.RIGHT | SWT.TOP);
    controlDecoration
        .setDescriptionText("Certifique-se de que foi instalado o Manager eDoc no computador do IP informado");
    controlDecoration.setShowOnlyOnFocus(true);
    controlDecoration.setImage(ImageEnum.ICONE_LAMPADA.getImage());

    Label lblPortaServidorManagerEdoc = new Label(compositeManagerEdoc, SWT.NONE);
    lblPortaServidorManagerEdoc.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
    formToolkit.adapt(lblPortaServidorManagerEdoc, true, true);
    lblPortaServidorManagerEdoc.setText("Porta do Servidor");

    // The field's text is bound to portaServidorEdoc, which the listener sets as an integer such
    // as 8081. The binding's default conversion turns the typed text into that number.
    txtPortaServidorManagerEdoc = new NumberTextField(compositeManagerEdoc, SWT.BORDER);
    GridData gdTxtPortaServidorManagerEdoc = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdTxtPortaServidorManagerEdoc.widthHint = 40;
    txtPortaServidorManagerEdoc.setLayoutData(gdTxtPortaServidorManagerEdoc);
    txtPortaServidorManagerEdoc.setToolTipText("Porta do computador onde está executando o Manager eDoc");
    formToolkit.adapt(txtPortaServidorManagerEdoc, true, true);

    Section sctnConfiguracoes = formToolkit.createSection(compositeTop, Section.TITLE_BAR | Section.TWISTIE);
    sctnConfiguracoes.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
    formToolkit.paintBordersFor(sctnConfiguracoes);
    sctnConfiguracoes.setText("Configurações");
    sctnConfiguracoes.setExpanded(true);

    Composite composite = formToolkit.createComposite(sctnConfiguracoes, SWT.NONE);
    formToolkit.paintBordersFor(composite);
    sctnConfiguracoes.setClient(composite);
    composite.setLayout(new GridLayout(3, false));

    Label lblLimiteDeTempo = new Label(composite, SWT.NONE);
    formToolkit.adapt(lblLimiteDeTempo, true, true);
    lblLimiteDeTempo.setText("Limite de tempo para comunicação");

    spinnerTimeOut = new Spinner(composite, SWT.BORDER);
    GridData gdSpinnerTimeOut = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
    gdSpinnerTimeOut.widthHint = 20;
    spinnerTimeOut.setLayoutData(gdSpinnerTimeOut);
    // The spinner limits the time-out to 1 through 10 minutes, matching the tooltip. Arrows and
    // typing cannot go outside that range.
    spinnerTimeOut.setMaximum(10);
    spinnerTimeOut.setMinimum(1);
    spinnerTimeOut.setToolTipText("Informe o tempo limite em minutos. Intervalo permitido: 1 minuto à 10 minutos");
    formToolkit.adapt(spinnerTimeOut);
    formToolkit.paintBordersFor(spinnerTimeOut);

    Label lblMinutos = new Label(composite, SWT.NONE);
    formToolkit.adapt(lblMinutos, true, true);
    lblMinutos.setText("minutos");

    // This runs last because initDataBinding observes the widget fields, which must already exist.
    // It also assigns bindingContext itself before returning it.
    bindingContext = initDataBinding();

  }

  /**
   * Each bindValue pairs a widget observable (the target) with a property of the parameter object
   * (the model), with null strategies for default two-way updates. When a binding is created, the
   * model value is copied into the widget. Each property name must match a getter and setter on
   * that object.
   */
  protected DataBindingContext initDataBinding() {
    bindingContext = new DataBindingContext();
    // SWT.Modify pushes the text to the model on every keystroke, not only when focus leaves the
    // field.
    IObservableValue<String> observeTextTxtGrupoObserveWidget = (IObservableValue<String>) WidgetProperties
        .text(SWT.Modify)
        .observe(txtGrupo);
    IObservableValue<Object> grupoViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties.value("grupo")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextTxtGrupoObserveWidget,
        grupoViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    IObservableValue<String> observeTextTxtUsuarioObserveWidget = (IObservableValue<String>) WidgetProperties
        .text(SWT.Modify)
        .observe(txtUsuario);
    IObservableValue<Object> loginViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties.value("login")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextTxtUsuarioObserveWidget,
        loginViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    IObservableValue<String> observeTextTxtSenhaObserveWidget = (IObservableValue<String>) WidgetProperties
        .text(SWT.Modify)
        .observe(txtSenha);
    IObservableValue<Object> senhaViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties.value("senha")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextTxtSenhaObserveWidget,
        senhaViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    IObservableValue<String> observeTextTxtCnpjEmitenteObserveWidget = (IObservableValue<String>) WidgetProperties
        .text(SWT.Modify)
        .observe(txtCnpjEmitente);
    IObservableValue<Object> cnpjViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties.value("cnpj")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextTxtCnpjEmitenteObserveWidget,
        cnpjViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    // The viewer's single selection is bound to the servico enum. Picking an entry stores that
    // constant, and a model value preselects it when the form opens.
    IObservableValue<Object> observeTextComboServidorObserveWidget = (IObservableValue<Object>) ViewerProperties
        .singleSelection()
        .observe(cvServidor);
    IObservableValue<Object> servicoViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties.value("servico")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextComboServidorObserveWidget,
        servicoViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    IObservableValue<String> observeTextTxtIpServidorManagerEdocObserveWidget = (IObservableValue<String>) WidgetProperties
        .text(SWT.Modify)
        .observe(txtIpServidorManagerEdoc);
    IObservableValue<Object> ipServidorEdocViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties
        .value("ipServidorEdoc")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextTxtIpServidorManagerEdocObserveWidget,
        ipServidorEdocViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    IObservableValue<String> observeTextTxtPortaServidorManagerEdocObserveWidget = (IObservableValue<String>) WidgetProperties
        .text(SWT.Modify)
        .observe(txtPortaServidorManagerEdoc);
    IObservableValue<Object> portaServidorEdocViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties
        .value("portaServidorEdoc")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeTextTxtPortaServidorManagerEdocObserveWidget,
        portaServidorEdocViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    // The spinner's integer selection is bound to timeOutComunicacao. A model value outside 1 to
    // 10 would be clamped by the spinner.
    IObservableValue<Integer> observeSpinnerTimeOutManagerEdocObserveWidget = (IObservableValue<Integer>) WidgetProperties
        .selection()
        .observe(spinnerTimeOut);
    IObservableValue<Object> timedoutViewModelgetParametroTecnoSpeedApiObserveValue = PojoProperties
        .value("timeOutComunicacao")
        .observe(viewModel.getParametroTecnoSpeedApi());
    bindingContext.bindValue(
        observeSpinnerTimeOutManagerEdocObserveWidget,
        timedoutViewModelgetParametroTecnoSpeedApiObserveValue,
        null,
        null);
    return bindingContext;
  }
}
