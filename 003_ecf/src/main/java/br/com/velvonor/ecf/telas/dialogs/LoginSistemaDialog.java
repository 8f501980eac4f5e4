/*
 * Shows a login window with no title or close trim, where the user types a login and password and
 * picks a company, with every widget placed by absolute coordinates. Enter in a field moves focus
 * onward. Enter in the password field or the Entrar button runs okPressed, which validates the
 * fields, calls LoginService to log in and store the logged company and user, then saves the
 * remember-user settings and closes with OK. Any failure keeps the window open and shows the error
 * in the footer label with a red icon. The remember flag and the stored login are read from
 * PropertiesHelper while the contents are built.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioDesativadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioExpirouException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioJaLogadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioPermissaoEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;
import br.com.velvonor.ecf.aplicacao.helpers.SelectionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.LoginService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.labelProvider.EmpresaLoginLabelProvider;
import br.com.velvonor.ecf.telas.widgets.BorderedTextField;
import br.com.velvonor.ecf.telas.widgets.PasswordTextField;

import java.util.List;

import javax.persistence.NoResultException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.wb.swt.ResourceManager;
import org.eclipse.wb.swt.SWTResourceManager;

/**
 * Builds its own contents in place of the standard dialog area plus button bar, so the only exits
 * are cancelPressed through the X link and okPressed after a successful login.
 */
public class LoginSistemaDialog extends Dialog {
    private LoginService loginService;
    private EmpresaService empresaService;
    private static Logger log = Logger.getLogger(LoginSistemaDialog.class);
    /**
     * Bound to the default display; it creates or adapts the hyperlink, button, checkbox and
     * labels below so they take forms styling.
     */
    private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
    private Text txtUsuario;
    private PasswordTextField txtSenha;
    private ComboViewer cvEmpresa;
    private Label lblMensagemRodape;
    private Label lblImagemMensagem;
    private Button btnLembrar;

    public LoginSistemaDialog(Shell parentShell) {
        super(parentShell);
        // Only APPLICATION_MODAL is set, with no TITLE or CLOSE bits, so the shell has no window
        // trim and the X hyperlink built in createContents is the way to cancel.
        setShellStyle(SWT.APPLICATION_MODAL);
        loginService = new LoginService(this);
        empresaService = new EmpresaService();
    }

    @Override
    protected Control createContents(Composite parent) {
        // Overriding createContents means Dialog never builds its button bar. The container's
        // layout is set to null, so each setBounds below is the final position inside the 300x430
        // shell from getInitialSize.
        Composite container = (Composite) super.createDialogArea(parent);
        container.setBackgroundImage(ResourceManager.getPluginImage("about/templateLogin.png"));
        container.setLayout(null);

        Hyperlink linkSair = formToolkit.createHyperlink(container, "X", SWT.NONE);
        linkSair.setFont(SWTResourceManager.getFont("Arial Black", 9, SWT.NORMAL));
        linkSair.setUnderlined(false);
        linkSair.setBounds(278, 3, 18, 18);
        linkSair.setForeground(SWTResourceManager.getColor(SWT.COLOR_GRAY));
        formToolkit.paintBordersFor(linkSair);
        linkSair.addHyperlinkListener(new IHyperlinkListener() {
            @Override
            public void linkExited(HyperlinkEvent e) {

            }

            @Override
            public void linkEntered(HyperlinkEvent e) {

            }

            @Override
            public void linkActivated(HyperlinkEvent e) {
                // Closes with CANCEL; the two empty handlers are only there because
                // IHyperlinkListener requires all three methods.
                cancelPressed();
            }
        });

        txtUsuario = new BorderedTextField(container, SWT.NONE);

        // Enter only moves focus to the next control in the tab list, the password field, without
        // submitting.
        txtUsuario.addTraverseListener(e -> {
            if (e.character == SWT.CR)
                txtUsuario.traverse(SWT.TRAVERSE_TAB_NEXT);
        });
        txtUsuario.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
        txtUsuario.setBounds(68, 176, 198, 29);

        txtSenha = new PasswordTextField(container, SWT.NONE);
        txtSenha.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.NORMAL));
        txtSenha.setBounds(68, 213, 199, 31);
        txtSenha.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        // Enter here both advances focus and submits, so pressing Enter after typing the password
        // logs in with whichever company is selected.
        txtSenha.addTraverseListener(e -> {
            if (e.character == SWT.CR) {
                txtSenha.traverse(SWT.TRAVERSE_TAB_NEXT);
                okPressed();
            }
        });

        cvEmpresa = new ComboViewer(container, SWT.READ_ONLY);
        Combo combo = cvEmpresa.getCombo();
        cvEmpresa.setContentProvider(ArrayContentProvider.getInstance());
        cvEmpresa.setLabelProvider(new EmpresaLoginLabelProvider());
        // A null list leaves the combo with no input and an empty list leaves it with nothing
        // selected; either way validar later stops with "Selecione uma empresa". Otherwise the
        // first company is preselected.
        List<Empresa> empresas = empresaService.getEmpresas();
        if (empresas != null) {
            cvEmpresa.setInput(empresas);
            if (!empresas.isEmpty()) {
                cvEmpresa.getCombo().select(0);
            }
        }
        combo.setBounds(68, 250, 199, 30);
        combo.setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        cvEmpresa.getCombo().setBackground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        combo.setFont(SWTResourceManager.getFont("Segoe UI", 9, SWT.NORMAL));
        // Enter on the company list moves focus to Entrar without submitting.
        combo.addTraverseListener(e -> {
            if (e.character == SWT.CR)
                combo.traverse(SWT.TRAVERSE_TAB_NEXT);
        });

        Button btnEntrar = formToolkit.createButton(container, "Entrar", SWT.NONE);
        btnEntrar.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                okPressed();
            }
        });
        btnEntrar.setFont(SWTResourceManager.getFont("Segoe UI", 12, SWT.BOLD));
        btnEntrar.setBounds(32, 294, 236, 34);
        btnEntrar.setForeground(SWTResourceManager.getColor(SWT.COLOR_WHITE));
        btnEntrar.setBackground(SWTResourceManager.getColor(255, 125, 0));

        btnLembrar = new Button(container, SWT.CHECK);
        btnLembrar.setBounds(32, 339, 234, 16);
        formToolkit.adapt(btnLembrar, true, true);
        btnLembrar.setText("Lembrar usuário");
        btnLembrar.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        btnLembrar.setBackground(SWTResourceManager.getColor(SWT.COLOR_TRANSPARENT));

        // The footer first shows the product name and version; setMessageError writes into this
        // same label, so any error, or the empty string validar sets, replaces the version line.
        lblMensagemRodape = formToolkit.createLabel(container, "Sistema Exemplo v" + VersaoHelper.getVersao(), SWT.NONE);
        lblMensagemRodape.setForeground(SWTResourceManager.getColor(SWT.COLOR_BLACK));
        lblMensagemRodape.setFont(SWTResourceManager.getFont("Segoe UI", 10, SWT.BOLD));
        lblMensagemRodape.setBackground(SWTResourceManager.getColor(SWT.COLOR_TRANSPARENT));
        lblMensagemRodape.setAlignment(SWT.CENTER);
        lblMensagemRodape.setBounds(32, 369, 234, 18);

        // Has no text and only gets the red-ball icon when setMessageError receives a non-empty
        // message.
        lblImagemMensagem = formToolkit.createLabel(container, "", SWT.NONE);
        lblImagemMensagem.setBackground(SWTResourceManager.getColor(SWT.COLOR_TRANSPARENT));
        lblImagemMensagem.setBounds(10, 372, 16, 15);
        // Tab order followed by the traverse calls above: user, password, company, Entrar, then
        // the remember checkbox.
        container.setTabList(new Control[]{txtUsuario, txtSenha, combo, btnEntrar, btnLembrar});

        txtUsuario.forceFocus();
        // Alpha 235 of 255 makes the whole shell slightly translucent.
        parent.getShell().setAlpha(235);

        // Ticked only when login.lembrar exists and, once trimmed, equals "true" ignoring case; a
        // missing property or any other text leaves it unticked.
        btnLembrar.setSelection(PropertiesHelper.getProperty("login.lembrar") != null && Boolean.valueOf(PropertiesHelper.getProperty("login.lembrar").trim()));
        if (btnLembrar.getSelection()) {
            txtSenha.forceFocus();
        }

        // A non-empty saved login fills the user field and moves focus to the password. This runs
        // after the checkbox step, so together they decide where the cursor starts.
        String loginSalvo = PropertiesHelper.getProperty("login.usuario");
        if (loginSalvo != null && StringUtils.isNotEmpty(loginSalvo)) {
            txtUsuario.setText(loginSalvo);
            txtSenha.setFocus();
        }
        return container;
    }

    public Empresa getEmpresaSelecionada() {
        // The viewer's input is the Empresa list loaded in createContents, so the selected element
        // is cast to Empresa.
        return (Empresa) SelectionHelper.getObject(cvEmpresa.getSelection());
    }

    @Override
    protected void okPressed() {
        // Steps run in order, and any exception skips the rest: validation, credential check,
        // storing the logged company, then the user, then PreferenciaHelper.init. Only when all of
        // them finish are the remember settings saved and the dialog closed with OK.
        try {
            if (!validar().isOK()) return;
            loginService.login(txtUsuario.getText(), txtSenha.getText(), getEmpresaSelecionada());
            loginService.armazenEmpresaLogada();
            loginService.armazenaUsuarioLogado();
            PreferenciaHelper.init();
        } catch (NoResultException e) {
            // No matching row means wrong credentials; the user text is selected so typing
            // replaces it.
            setMessageError("Usuário ou senha incorretos.");
            txtUsuario.selectAll();
            txtUsuario.forceFocus();
            return;
        } catch (UsuarioJaLogadoException | UsuarioDesativadoException | UsuarioPermissaoEmpresaException ex) {
            setMessageError(ex.getMessage());
            return;
        } catch (UsuarioExpirouException ex) {
            setMessageError(ex.getMessage());
            return;
        } catch (Exception ex) {
            log.error(ex);
            setMessageError(ex.getMessage());
            return;
        }
        atualizarPreferencia();
        super.okPressed();

    }

    private IStatus validar() {
        // Clears the footer so an earlier error does not linger, then checks the user, password
        // and company in that order. The first gap gets the message and focus, and the method
        // returns CANCEL_STATUS. isEmpty lets a login made only of spaces pass on to the service.
        setMessageError("");
        if (txtUsuario.getText().isEmpty()) {
            setMessageError("Preencha o login");
            txtUsuario.forceFocus();
            return Status.CANCEL_STATUS;
        }
        if (txtSenha.getText().isEmpty()) {
            setMessageError("Preencha a senha");
            txtSenha.forceFocus();
            return Status.CANCEL_STATUS;
        }

        if (cvEmpresa.getSelection().isEmpty()) {
            setMessageError("Selecione uma empresa");
            cvEmpresa.getCombo().forceFocus();
            return Status.CANCEL_STATUS;
        }
        return Status.OK_STATUS;
    }

    private void setMessageError(String mensagem) {
        // An empty message removes the icon and blanks the footer; a non-empty one sets the red
        // icon and the text.
        lblImagemMensagem.setImage((StringUtils.isNotEmpty(mensagem)) ? ImageEnum.ICONE_BOLA_VERMELHA.getImage() : null);
        lblMensagemRodape.setText(mensagem);

    }

    /**
     * Adds no OK or Cancel button; submitting is done only through Entrar or Enter.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        //Não chamar super.
    }

    @Override
    protected Point getInitialSize() {
        // Fits the absolute bounds above; the widest reach is the X link at x 278 plus width 18,
        // which is 296.
        return new Point(300, 430);
    }

    /**
     * Keeps login.lembrar and login.usuario in step with the checkbox and the user field after a
     * successful login, and saves the properties file only when something changes. The cases are a
     * first run with no stored flag, unticked after being true, ticked after being false, and a
     * final comparison of the stored user.
     */
    private void atualizarPreferencia() {
        // Aqui não esta definido o valor da flag lembrar.
        if (PropertiesHelper.getProperty("login.lembrar") == null) {
            // First run: the flag comes from the checkbox, and the user is stored only if the box
            // is ticked, otherwise as an empty string.
            PropertiesHelper.setProperty("login.lembrar", Boolean.toString(btnLembrar.getSelection()));
            PropertiesHelper.setProperty("login.usuario", btnLembrar.getSelection() ? txtUsuario.getText() : "");
            PropertiesHelper.salvarProperties();
            return;
        }

        // Aqui desmarcou a opção lembrar usuario.
        if (!btnLembrar.getSelection() && Boolean.valueOf(PropertiesHelper.getProperty("login.lembrar").trim())) {
            // Was true and is now unticked: the flag becomes false and the stored login is erased.
            PropertiesHelper.setProperty("login.lembrar", "false");
            PropertiesHelper.setProperty("login.usuario", "");
            PropertiesHelper.salvarProperties();
            return;
        }

        // Aqui marcou a opção lembrar usuario.
        if (btnLembrar.getSelection() && !Boolean.valueOf(PropertiesHelper.getProperty("login.lembrar").trim())) {
            // Was false and is now ticked: the flag and the login are written. There is no return,
            // so the comparison below then finds the stored login equal to the typed one and
            // writes nothing more.
            PropertiesHelper.setProperty("login.lembrar", "true");
            PropertiesHelper.setProperty("login.usuario", txtUsuario.getText());
            PropertiesHelper.salvarProperties();
        }

        // Reached when the flag is unchanged. The comparison ignores case, so a saved "ADMIN" and
        // a typed "admin" cause no write. This runs whatever the checkbox state, so with the flag
        // staying false, an empty stored login differs from any typed one and the typed login is
        // written.
        String loginSalvo = PropertiesHelper.getProperty("login.usuario");
        if (txtUsuario.getText().equalsIgnoreCase(loginSalvo)) {
            return;
        } else {
            PropertiesHelper.setProperty("login.usuario", txtUsuario.getText());
            PropertiesHelper.salvarProperties();
        }
    }
}
