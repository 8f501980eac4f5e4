/*
 * Provides the editor form for creating or editing one system user, whose data sits in a Usuario
 * held by a UsuarioViewModel. init must run before addComponents, because init creates the view
 * model and the PapelService that addComponents uses to fill the role combo. addComponents builds
 * every section, then calls initDataBindings, which ties each widget to a property of the user.
 * When a button changes the user in code, initDataBindings runs again so the widgets show the new
 * values. The view model's checarPapeis flag decides whether the fields, the save button and the
 * deactivate button are enabled. Save, deactivate and reactivate go through the view model and
 * close the editor when the returned status is OK.
 */
package br.com.velvonor.ecf.telas.editors;

import br.com.velvonor.ecf.aplicacao.helpers.DataBindHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.services.PapelService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.UsuarioViewModel;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.AlterarSenhaDialog;
import br.com.velvonor.ecf.telas.editors.editorsInput.UsuarioEditorInput;
import br.com.velvonor.ecf.telas.labelProvider.PapelLabelProvider;
import br.com.velvonor.ecf.telas.widgets.DateChooserComboAdapter;

import java.io.File;
import java.io.FileInputStream;

import org.apache.log4j.Logger;
import org.eclipse.core.databinding.DataBindingContext;
import org.eclipse.core.databinding.beans.PojoProperties;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.databinding.swt.WidgetProperties;
import org.eclipse.jface.databinding.viewers.ViewerProperties;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

public class UsuarioEditor extends VelvonorEditor {

    /**
     * Public constant naming this editor type.
     */
    public static final String ID = "br.com.velvonor.ecf.usuarioEditor";
    /**
     * Holds the context built by the most recent initDataBindings call; each call assigns a new
     * instance here.
     */
    protected DataBindingContext bindingContext;
    /**
     * Created when the editor object is constructed, using Display.getDefault(), and used for
     * every section, composite and adapted control in the form.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    /**
     * Used only by selecionarImagem to record image loading failures.
     */
    private Logger log = Logger.getLogger(UsuarioEditor.class);
    /**
     * This instance is replaced in init by a new UsuarioViewModel that receives the user from the
     * editor input.
     */
    private UsuarioViewModel viewModel = new UsuarioViewModel();
    /**
     * Assigned only in init; addComponents calls it to fill the role combo, so the form cannot be
     * built before init.
     */
    private PapelService papelHandler;
    private Text txtNome;
    private Text txtLogin;
    private Text txtSenha;
    private ComboViewer cvPapel;
    private Button btnUsurioExpira;
    /**
     * Text control owned by dateChooserDataExpiracao; it is bound to dataExpiracao through
     * date/string converters.
     */
    private Text txtDataExpiracao;
    private Text txtFuncionario;
    /**
     * Underlying SWT combo of cvPapel, kept so it can be laid out, adapted and bound to
     * checarPapeis for enablement.
     */
    private Combo comboPapel;
    private Button btnSelecionarFuncionario;
    private DateChooserComboAdapter dateChooserDataExpiracao;
    private Text txtUsuarioCaixaPadrao;
    private Button btnAdicionarUsuarioPadrao;
    private Button btnRemoverUsuarioConexaoCaixa;
    private Label lblFoto;
    private Button btnRemoverFoto;
    private Button btnAdicionarFoto;
    private Button btnVisualizarClientes;

    @Override
    protected void addComponents(Composite compositeTop) {
        // Four columns: the photo section takes column 1 over two rows, identification takes
        // columns 2 and 3 over two rows, and permissions and expiration stack in column 4. Cash
        // connection then takes columns 1 and 2 of the third row, and employee takes columns 3 and
        // 4.
        compositeTop.setLayout(new GridLayout(4, false));

        setTitulo("Usuário");
        setImagem(ResourceManager.getPluginImage("usuario/usuario24.png"));

        Section sctnFotoUsuario = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        GridData gdSctnFotoCliente = new GridData(SWT.FILL, SWT.FILL, false, false, 1, 2);
        // Fixes the photo column at 150 pixels, so the image label is centered inside that width.
        gdSctnFotoCliente.widthHint = 150;
        sctnFotoUsuario.setLayoutData(gdSctnFotoCliente);
        formToolkit.paintBordersFor(sctnFotoUsuario);

        Composite compositeFoto = formToolkit.createComposite(sctnFotoUsuario, SWT.NONE);
        formToolkit.paintBordersFor(compositeFoto);
        sctnFotoUsuario.setClient(compositeFoto);
        compositeFoto.setLayout(new GridLayout(2, false));

        //Foto do usuário
        lblFoto = formToolkit.createLabel(compositeFoto, "", SWT.NONE); //$NON-NLS-1$
        // Shows whatever image the view model gives for the current user; selecionarImagem and
        // removerImagem refresh it after the bytes change.
        lblFoto.setImage(viewModel.getFotoUsuario());
        lblFoto.setLayoutData(new GridData(SWT.CENTER, SWT.FILL, true, true, 2, 1));

        //Adicona imagem do usuário
        btnAdicionarFoto = formToolkit.createButton(compositeFoto, "| F2", SWT.NONE); //$NON-NLS-1$
        btnAdicionarFoto.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        btnAdicionarFoto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                selecionarImagem();
            }
        });
        btnAdicionarFoto.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        //Remover imagem do usuário
        btnRemoverFoto = formToolkit.createButton(compositeFoto, "", SWT.NONE); //$NON-NLS-1$
        btnRemoverFoto.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                removerImagem();
            }
        });
        btnRemoverFoto.setImage(ImageEnum.ICONE_REMOVER.getImage());

        Section sctnIdentificacao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        GridData gdSctnIdentificacao = new GridData(SWT.FILL, SWT.FILL, false, false, 2, 2);
        sctnIdentificacao.setLayoutData(gdSctnIdentificacao);
        formToolkit.paintBordersFor(sctnIdentificacao);
        sctnIdentificacao.setText("Identificação");
        sctnIdentificacao.setExpanded(true);

        Composite compositeIdentificacao = formToolkit.createComposite(sctnIdentificacao, SWT.NONE);
        formToolkit.paintBordersFor(compositeIdentificacao);
        sctnIdentificacao.setClient(compositeIdentificacao);
        compositeIdentificacao.setLayout(new GridLayout(2, false));

        Label lblNome = new Label(compositeIdentificacao, SWT.NONE);
        formToolkit.adapt(lblNome, true, true);
        lblNome.setText("Nome");

        txtNome = new Text(compositeIdentificacao, SWT.BORDER);
        GridData gdTxtNome = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtNome.widthHint = 200;
        txtNome.setLayoutData(gdTxtNome);
        txtNome.setToolTipText("Nome completo do usuário");
        formToolkit.adapt(txtNome, true, true);

        Label lblLogin = new Label(compositeIdentificacao, SWT.NONE);
        formToolkit.adapt(lblLogin, true, true);
        lblLogin.setText("Login");

        txtLogin = new Text(compositeIdentificacao, SWT.BORDER);
        GridData gdTxtLogin = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtLogin.widthHint = 200;
        txtLogin.setLayoutData(gdTxtLogin);
        txtLogin.setToolTipText("Nome para login. O usuário fará o login com este nome");
        formToolkit.adapt(txtLogin, true, true);

        Label lblSenha = new Label(compositeIdentificacao, SWT.NONE);
        formToolkit.adapt(lblSenha, true, true);
        lblSenha.setText("Senha");

        txtSenha = new Text(compositeIdentificacao, SWT.BORDER | SWT.PASSWORD);
        GridData gdTxtSenha = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtSenha.widthHint = 200;
        txtSenha.setLayoutData(gdTxtSenha);
        txtSenha.setToolTipText("Senha para login. Combine letras, números e caracteres especiais para uma senha mais segura");
        // Only a new user (id null) can type a password here. A saved user changes it through the
        // "Alterar senha" action. bindingEnabled does not cover this field, so this rule is never
        // overridden.
        txtSenha.setEnabled(viewModel.getUsuario().getId() == null);
        formToolkit.adapt(txtSenha, true, true);

        Label lblPapel = new Label(compositeIdentificacao, SWT.NONE);
        formToolkit.adapt(lblPapel, true, true);
        lblPapel.setText("Papel");

        // The combo is read-only, so a role can only be picked from the list. It starts with the
        // roles returned by getPapelUsuarioLogado, and this list is replaced with all roles
        // further down when checarPapeis is false.
        cvPapel = new ComboViewer(compositeIdentificacao, SWT.READ_ONLY);
        cvPapel.setContentProvider(ArrayContentProvider.getInstance());
        comboPapel = cvPapel.getCombo();
        GridData gdComboPapel = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdComboPapel.widthHint = 185;
        comboPapel.setLayoutData(gdComboPapel);
        formToolkit.adapt(comboPapel, true, true);
        // The label provider must be set before setInput so the entries are rendered through it.
        cvPapel.setLabelProvider(new PapelLabelProvider());
        cvPapel.setInput(papelHandler.getPapelUsuarioLogado());
        cvPapel.refresh();
        
        cvPapel.refresh();

        Section sctnPermissoes = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnPermissoes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnPermissoes);
        sctnPermissoes.setText("Permissões");
        sctnPermissoes.setExpanded(true);

        Composite compositePermissoes = formToolkit.createComposite(sctnPermissoes, SWT.NONE);
        formToolkit.paintBordersFor(compositePermissoes);
        sctnPermissoes.setClient(compositePermissoes);
        compositePermissoes.setLayout(new GridLayout(2, false));

        btnVisualizarClientes = new Button(compositePermissoes, SWT.CHECK);
        btnVisualizarClientes.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        btnVisualizarClientes.setText("Permitir que esse usuário acesse a carteira completa de clientes");
        formToolkit.adapt(btnVisualizarClientes, true, true);
        
        // The checkbox is enabled only when the logged-in company's preference limits clients to
        // those linked to the employee. bindingEnabled does not touch it, so this stays its only
        // enablement rule.
        btnVisualizarClientes.setEnabled(PreferenciaHelper.getPreferenciaEmpresaLogada().isExibirApenasClientesVinculadosAoFuncionario());

        Section sctnExpiracao = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnExpiracao.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 1, 1));
        formToolkit.paintBordersFor(sctnExpiracao);
        sctnExpiracao.setText("Expiração");
        sctnExpiracao.setExpanded(true);

        Composite compositeExpiracao = formToolkit.createComposite(sctnExpiracao, SWT.NONE);
        formToolkit.paintBordersFor(compositeExpiracao);
        sctnExpiracao.setClient(compositeExpiracao);
        compositeExpiracao.setLayout(new GridLayout(2, false));

        btnUsurioExpira = new Button(compositeExpiracao, SWT.CHECK);
        btnUsurioExpira.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
        btnUsurioExpira.setText("Usuário expira?");
        formToolkit.adapt(btnUsurioExpira, true, true);

        Label lblDataDeExpirao = new Label(compositeExpiracao, SWT.NONE);
        lblDataDeExpirao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
        formToolkit.adapt(lblDataDeExpirao, true, true);
        lblDataDeExpirao.setText("Data de expiração");

        // The adapter creates its own text control in compositeExpiracao; that control fills the
        // second grid cell next to the label.
        dateChooserDataExpiracao = new DateChooserComboAdapter(compositeExpiracao);
        txtDataExpiracao = dateChooserDataExpiracao.getControl();
        GridData gdTxtDataExpiracao = new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1);
        gdTxtDataExpiracao.widthHint = 79;
        txtDataExpiracao.setLayoutData(gdTxtDataExpiracao);
        formToolkit.adapt(txtDataExpiracao, true, true);
        // Puts the user's current expiration date into the chooser; the later binding with
        // converters keeps this text and dataExpiracao in step.
        dateChooserDataExpiracao.setValue(viewModel.getUsuario().getDataExpiracao());

        Section sctnConexaoCaixa = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnConexaoCaixa.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnConexaoCaixa);
        sctnConexaoCaixa.setText("Conexão automática de caixa");

        Composite composite = formToolkit.createComposite(sctnConexaoCaixa, SWT.NONE);
        formToolkit.paintBordersFor(composite);
        sctnConexaoCaixa.setClient(composite);
        composite.setLayout(new GridLayout(4, false));

        Label lblUsurioPadro = formToolkit.createLabel(composite, "Usuário padrão", SWT.NONE);
        lblUsurioPadro.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));

        txtUsuarioCaixaPadrao = new Text(composite, SWT.BORDER);
        // Disabled and not editable: the default cash user can change only through the two buttons
        // beside it, and the binding fills in the displayed text.
        txtUsuarioCaixaPadrao.setEnabled(false);
        txtUsuarioCaixaPadrao.setEditable(false);
        GridData gdTxtUsuarioCaixaPadrao = new GridData(SWT.FILL, SWT.CENTER, false, false, 1, 1);
        gdTxtUsuarioCaixaPadrao.widthHint = 200;
        txtUsuarioCaixaPadrao.setLayoutData(gdTxtUsuarioCaixaPadrao);
        formToolkit.adapt(txtUsuarioCaixaPadrao, true, true);

        btnAdicionarUsuarioPadrao = new Button(composite, SWT.NONE);
        btnAdicionarUsuarioPadrao.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // The view model changes the user object directly. The bindings are Pojo-based, so
                // they do not see that change, and rebuilding them copies the new value into the
                // text field.
                viewModel.selecionarUsuarioPadraoConexaoCaixa();
                initDataBindings();
            }
        });
        formToolkit.adapt(btnAdicionarUsuarioPadrao, true, true);
        btnAdicionarUsuarioPadrao.setImage(ImageEnum.ICONE_BUSCAR.getImage());

        btnRemoverUsuarioConexaoCaixa = new Button(composite, SWT.NONE);
        btnRemoverUsuarioConexaoCaixa.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Rebinding after removal works the same way as after selection: the fresh context
                // copies the now-changed property back into the text field.
                viewModel.removerUsuarioPadraoConexaoCaixa();
                initDataBindings();
            }
        });
        formToolkit.adapt(btnRemoverUsuarioConexaoCaixa, true, true);
        btnRemoverUsuarioConexaoCaixa.setImage(ImageEnum.ICONE_REMOVER.getImage());

        Section sctnFuncionario = formToolkit.createSection(compositeTop, Section.TITLE_BAR);
        sctnFuncionario.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
        formToolkit.paintBordersFor(sctnFuncionario);
        sctnFuncionario.setText("Funcionário");
        sctnFuncionario.setExpanded(true);

        Composite compositeFuncionario = formToolkit.createComposite(sctnFuncionario, SWT.NONE);
        formToolkit.paintBordersFor(compositeFuncionario);
        sctnFuncionario.setClient(compositeFuncionario);
        compositeFuncionario.setLayout(new GridLayout(4, false));

        txtFuncionario = new Text(compositeFuncionario, SWT.BORDER);
        txtFuncionario.setEnabled(false);
        GridData gd_txtFuncionario = new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1);
        gd_txtFuncionario.widthHint = 470;
        txtFuncionario.setLayoutData(gd_txtFuncionario);
        txtFuncionario.setMessage("Selecione o funcionário referente a este usuário");
        txtFuncionario.setToolTipText("Selecione o funcionário referente a este usuário");
        formToolkit.adapt(txtFuncionario, true, true);

        btnSelecionarFuncionario = new Button(compositeFuncionario, SWT.NONE);
        btnSelecionarFuncionario.setFont(SWTResourceManager.getFont("Segoe UI", 8, SWT.ITALIC));
        formToolkit.adapt(btnSelecionarFuncionario, true, true);
        btnSelecionarFuncionario.setImage(ImageEnum.ICONE_BUSCAR.getImage());
        btnSelecionarFuncionario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // A null result leaves the current employee untouched.
                Funcionario f = DialogHelper.openFuncionarioSelectionDialog();
                if (f != null) {
                    // atualizarFuncionario writes the code-and-name text itself, because the text
                    // binding for this field does not react to model changes.
                    atualizarFuncionario(f);
                }
            }
        });
        btnSelecionarFuncionario.setText("| F9");

        Button btnLimparFuncionario = new Button(compositeFuncionario, SWT.NONE);
        btnLimparFuncionario.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // After the employee is cleared, a full rebind refreshes the employee text, which
                // is bound to the nested funcionario.nome path.
                viewModel.getUsuario().setFuncionario(null);
                initDataBindings();
            }
        });
        btnLimparFuncionario.setImage(ImageEnum.ICONE_LIMPAR.getImage());
        formToolkit.adapt(btnLimparFuncionario, true, true);

        // Empty filler for the fourth column of the employee grid (text, select, clear, filler).
        new Label(compositeFuncionario, SWT.NONE);
        
        // Reactivation goes through the view model. The second argument tells the superclass
        // whether the record is deactivated. Only an OK status shows the message and closes the
        // editor, so a failed attempt leaves the form open.
        addBotaoReativar(new Action() {
            @Override
            public void run() {
                if (viewModel.reativarRegistro().isOK()) {
                    MessageHelper.openInformation("Usuário reativado com sucesso!");
                    closeThisEditor();
                }
            }
        }, viewModel.isDesativado());
        
        // The button is enabled only for a saved user (id not null) while checarPapeis is true.
        // This matches txtSenha, which is enabled only for new users.
        addBotao("Alterar senha", new Action() {
            @Override
            public void run() {
                alterarSenha();
            }
        }, "assets/password/passwd32.png", viewModel.getUsuario().getId() != null && viewModel.isChecarPapeis());

        // Without checarPapeis the combo lists every role instead of only the logged-in user's.
        // bindingEnabled also disables it, so the user's current role can still be shown and
        // selected while it cannot be changed.
        if (!viewModel.isChecarPapeis()) {
            cvPapel.setInput(papelHandler.getAllPapeis());
        }

        btnSalvar.setEnabled(viewModel.isChecarPapeis());
        // The deactivate button may not exist, because init asks for it only on saved, active
        // users; hence the null check.
        if (getBtnDesativar() != null) {
            getBtnDesativar().setEnabled(viewModel.isChecarPapeis());
        }

        // Runs last because the bindings push model values into widgets at once, which needs every
        // widget created and the combo input final so the saved role can be selected.
        initDataBindings();

    }

    /**
     * Opens the password dialog in user-registration mode on the current user; its return value is
     * not used here.
     */
    private void alterarSenha() {
        new AlterarSenhaDialog(AlterarSenhaDialog.TipoAlteracaoSenha.CADASTRO_USUARIO, viewModel.getUsuario()).open();
    }

    /**
     * Public so the employee can also be set from outside the form. The argument must be non-null,
     * because getCodigoNome is called on it. The text gets the code-and-name form, while a later
     * initDataBindings replaces it with funcionario.nome alone.
     */
    public void atualizarFuncionario(Funcionario funcionario) {
        viewModel.getUsuario().setFuncionario(funcionario);
        txtFuncionario.setText(funcionario.getCodigoNome());
    }

    @Override
    public void init(IEditorSite site, IEditorInput input) throws PartInitException {

        // The cast means this editor accepts only a UsuarioEditorInput; any other input type
        // throws ClassCastException.
        UsuarioEditorInput editorInput = (UsuarioEditorInput) input;

        viewModel = new UsuarioViewModel();
        papelHandler = new PapelService();

        // recebe do editor input
        Usuario usuario = editorInput.getUsuario();
        viewModel.setUsuario(usuario);
        // Asks the superclass for the deactivate button only when the user is saved and not
        // already deactivated; for example, a new user (id null) gets none.
        setShowDesativar(viewModel.getUsuario().getId() != null && !viewModel.isDesativado());

        // Standard IEditorPart setup: the site and input must be recorded before the part is used.
        setSite(site);
        setInput(input);
    }

    @Override
    protected void setAsyncFocus() {
        // Focus may be requested before the widgets exist or after the editor is closed, so both
        // cases are skipped.
        if (txtNome != null && !txtNome.isDisposed()) {
            txtNome.setFocus();
        }
    }

    @Override
    public boolean isDirty() {
        // A null user is never dirty.
        Usuario usuario = viewModel.getUsuario();
        if (usuario == null) {
            return false;
        }
        // A saved user's dirty state comes from the view model. A new user is dirty once any of
        // name, login, password or role is non-null. Typing a name and erasing it leaves "" rather
        // than null through the text binding, so the editor stays dirty. Date, expiry flag,
        // employee and photo do not count.
        if (usuario.getId() != null) {
            return viewModel.isDirty();
        } else {
            if (usuario.getNome() == null && usuario.getUsuario() == null && usuario.getSenha() == null && usuario.getPapel() == null) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void salvarRegistro() {
        // Only an OK status notifies and closes; otherwise the editor stays open with its data.
        if (viewModel.salvarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Salvo com sucesso", "O usuário foi salvo com sucesso.");
            closeThisEditor();
        }
    }

    @Override
    protected void excluirDesativarRegistro() {
        // Same pattern as saving: the view model does the work, and the editor closes only on an
        // OK status.
        if (viewModel.excluirDesativarRegistro().isOK()) {
            NotifierHelper.notifySuccess("Desativado com sucesso", "O usuário foi desativado com sucesso.");
            closeThisEditor();
        }
    }

    @Override
    public void doSave(IProgressMonitor monitor) {
        // The progress monitor is ignored; saving through the workbench takes the same path as the
        // save button.
        salvarRegistro();
    }

    /**
     * Each call builds a new context and binds every widget to a property of the user currently
     * held by the view model. PojoProperties do not listen for changes on the object, so values
     * set in code reach the widgets only when this runs again. The initial model-to-widget sync of
     * each new binding is what the buttons rely on when they call it.
     */
    protected DataBindingContext initDataBindings() {

        bindingContext = new DataBindingContext();
        IObservableValue<String> txtNomeObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtNome);
        IObservableValue<Object> handlerUsuarionomeObserveValue = PojoProperties.value("nome").observe(viewModel.getUsuario());
        bindingContext.bindValue(txtNomeObserveTextObserveWidget, handlerUsuarionomeObserveValue, null, null);
        IObservableValue<String> txtLoginObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtLogin);
        IObservableValue<Object> handlerUsuariousuarioObserveValue = PojoProperties.value("usuario").observe(viewModel.getUsuario());
        bindingContext.bindValue(txtLoginObserveTextObserveWidget, handlerUsuariousuarioObserveValue, null, null);
        IObservableValue<String> txtSenhaObserveTextObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtSenha);
        IObservableValue<Object> handlerUsuariosenhaObserveValue = PojoProperties.value("senha").observe(viewModel.getUsuario());
        bindingContext.bindValue(txtSenhaObserveTextObserveWidget, handlerUsuariosenhaObserveValue, null, null);
        IObservableValue<Object> cvPapelObserveSingleSelection = ViewerProperties.singleSelection().observe(cvPapel);
        IObservableValue<Object> usuarioHandlerUsuariopapelObserveValue = PojoProperties.value("papel").observe(viewModel.getUsuario());
        bindingContext.bindValue(cvPapelObserveSingleSelection, usuarioHandlerUsuariopapelObserveValue, null, null);
        // SWT.NONE observes the text without listening to edits, which fits this disabled field;
        // the nested path reads the name through the user's employee.
        IObservableValue<String> txtFuncionarioObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtFuncionario);
        IObservableValue<Object> handlerUsuarioFuncionarioObserveValue = PojoProperties.value("funcionario.nome").observe(viewModel.getUsuario());
        bindingContext.bindValue(txtFuncionarioObserveTextObserveWidget, handlerUsuarioFuncionarioObserveValue, null, null);
        IObservableValue<String> observeTextTxtDataExpiracaoObserveWidget = WidgetProperties.text(SWT.Modify).observe(txtDataExpiracao);
        IObservableValue<Object> dataExpiracaoUsuarioServicegetUsuarioObserveValue = PojoProperties.value("dataExpiracao").observe(viewModel.getUsuario());
        // The DataBindHelper converters turn the typed text into a date for the model and format
        // the model date back into text.
        bindingContext.bindValue(observeTextTxtDataExpiracaoObserveWidget, dataExpiracaoUsuarioServicegetUsuarioObserveValue, DataBindHelper.stringToDateConverter(), DataBindHelper.dateToStringConverter());
        // Raw cast because selection() is observed untyped; the checkbox state maps to the boolean
        // expira property.
        IObservableValue<Boolean> observeSelectionBtnUsurioExpiraObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnUsurioExpira);
        IObservableValue<Object> expiraUsuarioServicegetUsuarioObserveValue = PojoProperties.value("expira").observe(viewModel.getUsuario());
        bindingContext.bindValue(observeSelectionBtnUsurioExpiraObserveWidget, expiraUsuarioServicegetUsuarioObserveValue, null, null);
        IObservableValue<Boolean> observeSelectionBtnVisualizarClienteObserveWidget = (IObservableValue) WidgetProperties.selection().observe(btnVisualizarClientes);
        IObservableValue<Object> visualizarClientesServicegetUsuarioObserveValue = PojoProperties.value("visualizarTodosClientes").observe(viewModel.getUsuario());
        bindingContext.bindValue(observeSelectionBtnVisualizarClienteObserveWidget, visualizarClientesServicegetUsuarioObserveValue, null, null);

        // Display-only binding: SWT.NONE text with no converter, for a field the user cannot edit.
        IObservableValue<String> txtUsuarioCaixaPadraoObserveTextObserveWidget = WidgetProperties.text(SWT.NONE).observe(txtUsuarioCaixaPadrao);
        IObservableValue<Object> handlerUsuarioUsuarioConexaoCaixaObserveValue = PojoProperties.value("usuarioConexaoCaixa").observe(viewModel.getUsuario());
        bindingContext.bindValue(txtUsuarioCaixaPadraoObserveTextObserveWidget, handlerUsuarioUsuarioConexaoCaixaObserveValue, null, null);
        // Enablement bindings go into the same context, so every rebind also re-applies
        // checarPapeis to the widgets.
        bindingEnabled(bindingContext);

        return bindingContext;
    }

    private void bindingEnabled(DataBindingContext bindingContext) {
        // Binds each listed widget's enabled state to the view model's checarPapeis, so all of
        // them turn on or off together when a binding syncs. txtSenha, btnVisualizarClientes, the
        // photo buttons and the clear-employee button are not listed; their enablement is set only
        // in addComponents.
        IObservableValue<Object> liberado = PojoProperties.value("checarPapeis").observe(viewModel);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtNome), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtLogin), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(txtDataExpiracao), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnUsurioExpira), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(comboPapel), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnSelecionarFuncionario), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnAdicionarUsuarioPadrao), liberado, null, null);
        bindingContext.bindValue(WidgetProperties.enabled().observe(btnRemoverUsuarioConexaoCaixa), liberado, null, null);
    }

    public UsuarioViewModel getViewModel() {
        return viewModel;
    }

    /**
     * Swaps the reference only: widgets stay bound to the previous user until initDataBindings
     * runs again.
     */
    public void setViewModel(UsuarioViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Lets the user pick a JPEG, decodes it to check it is a valid image, accepts it only if it is
     * at most 600 wide and 800 high, then stores its bytes on the user and updates the label and
     * buttons. Every failure is logged and shown in a message, and a cancelled dialog does
     * nothing.
     */
    public void selecionarImagem() {
        try {
            FileDialog file = new FileDialog(ShellHelper.getActiveShell());
            file.setText("Selecione uma imagem");

            file.setFilterExtensions(new String[]{"*.jpg", "*.jpeg"}); //$NON-NLS-1$ //$NON-NLS-2$
            file.setFilterNames(new String[]{"Arquivos de imagem"});

            String caminho = "";
            String arquivo = "";
            // open returns null on cancel, while getFileName then returns an empty string, which
            // is why the test below uses arquivo.
            caminho = file.open();
            arquivo = file.getFileName();
            if (!arquivo.equals("")) { //$NON-NLS-1$

                FileInputStream imagem = new FileInputStream(new File(caminho));
                Image image = null;
                //Teste para ver se a imagem é válida
                try {
                    // Decoding is the validity check: a file SWT cannot read raises SWTException,
                    // and a very large one can run out of memory; both paths report and return
                    // without touching the user.
                    image = new Image(null, imagem);
                } catch (OutOfMemoryError e1) {
                    log.error("Erro ao adicionar a imagem. Verifique o tamanho da imagem.", e1);
                    MessageHelper.openErrorStatus("Erro ao adicionar imagem.", "Por favor selecione outra imagem", ExceptionHelper.getStackTrace(e1));
                    return;
                } catch (SWTException e2) {
                    log.error("Erro ao adicionar imagem. Verifique se é uma imagem válida.", e2);
                    MessageHelper.openError("Imagem inválida!\nPor favor selecione outra imagem, no formato jpg ou jpeg");
                    return;
                }
                //Aceita no máximo 600x800
                if (image.getBounds().height <= 800 && image.getBounds().width <= 600) {
                    File origem = new File(caminho);

                    //Converte o arquivo em bytes
                    viewModel.getUsuario().setImagemUsuario(ImageHelper.imageToByte(origem));

                    //ímpede que seja clicado duas vezes no botão adicionar
                    btnAdicionarFoto.setEnabled(viewModel.getUsuario().getImagemUsuario() == null);
                    btnRemoverFoto.setEnabled(viewModel.getUsuario().getImagemUsuario() != null);
                    lblFoto.setImage(viewModel.getFotoUsuario());
                } else {
                    caminho = "";
                    arquivo = "";
                    // A rejected size also clears any photo already stored on the user; the label
                    // and buttons are left as they were in this branch.
                    viewModel.getUsuario().setImagemUsuario(null);
                    MessageHelper.openWarning("A imagem selecionada é maior que 600x800. \nPor favor selecione outra imagem");
                }
                // Re-lays out the photo composite so the label resizes to the new image.
                lblFoto.getParent().layout(true);
            }
        } catch (Exception ex) {
            // Catches the remaining failures, such as a file that cannot be opened, and reports
            // them as a generic error.
            log.error("Erro ao adicionar a image.", ex);
            MessageHelper.openError("Ocorreu um erro ao adicionar a imagem. Tente novamente.");
        }
    }

    protected void removerImagem() {
        try {
            // Clearing the bytes makes getFotoUsuario return its no-photo image and flips the
            // buttons back, so adding is enabled again.
            viewModel.getUsuario().setImagemUsuario(null);
            lblFoto.setImage(viewModel.getFotoUsuario());
            btnAdicionarFoto.setEnabled(viewModel.getUsuario().getImagemUsuario() == null);
            btnRemoverFoto.setEnabled(viewModel.getUsuario().getImagemUsuario() != null);
        } catch (Exception e) {
            MessageHelper.openError("Ocorreu um erro ao remover a imagem.", e.getMessage());
        }
    }
}
