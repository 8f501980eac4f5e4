/*
 * Startup login dialog, marked @Deprecated. It collects a user, a password and a company chosen
 * from a read-only combo filled from EmpresaService. On "Entrar", validar first checks the fields
 * in order. Then LoginService.login runs, followed by EmpresaHelper.init, armazenaUsuarioLogado
 * and PreferenciaHelper.init. An exception at any step skips the remaining steps and keeps the
 * dialog open. Each kind of exception is shown to the user in its own way.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioDesativadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioExpirouException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioJaLogadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioPermissaoEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.LoginService;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.telas.labelProvider.EmpresaLoginLabelProvider;
import br.com.velvonor.ecf.telas.widgets.PasswordTextField;

import java.util.List;

import javax.persistence.NoResultException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.wb.swt.ResourceManager;

@Deprecated
public class LoginDialog extends TitleAreaDialog {

	private Text login;
	private PasswordTextField senha;
	/**
	 * Both services are created in the constructor, so they exist before createDialogArea asks for
	 * the company list.
	 */
	private LoginService handler;
	private EmpresaService empresaHandler;
	private ComboViewer cvEmpresa;
	private Button buttonOk;
	private static Logger log = Logger.getLogger(LoginDialog.class);
	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());

	/**
	 * Create the dialog.
	 * 
	 * @param parentShell
	 */
	public LoginDialog(Shell parentShell) {
		super(parentShell);
		setHelpAvailable(false);
		// Replaces the default shell style with only these two flags. As a result, no SWT.CLOSE or
		// SWT.RESIZE trim is requested.
		setShellStyle(SWT.APPLICATION_MODAL | SWT.BORDER);
		empresaHandler = new EmpresaService();
		handler = new LoginService();
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitleImage(ResourceManager.getPluginImage("about/velvonor250.png"));
		setMessage("Faça login para iniciar");
		setTitle("German Tech Gourmet");
		Composite area = (Composite) super.createDialogArea(parent);

		// The section spans three columns and has a 137-pixel height hint. Its client composite
		// uses four columns, so each field spans three columns beside its one-column label.
		Section sctnNewSection = formToolkit.createSection(area, Section.TITLE_BAR);
		GridData gd_sctnNewSection = new GridData(SWT.FILL, SWT.FILL, true, true, 3, 1);
		gd_sctnNewSection.heightHint = 137;
		sctnNewSection.setLayoutData(gd_sctnNewSection);
		formToolkit.paintBordersFor(sctnNewSection);

		Composite container = formToolkit.createComposite(sctnNewSection, SWT.NONE);
		formToolkit.paintBordersFor(container);
		sctnNewSection.setClient(container);
		container.setLayout(new GridLayout(4, false));

		Label lblLogin = new Label(container, SWT.NONE);
		lblLogin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLogin, true, true);
		lblLogin.setText("Usuário");

		login = new Text(container, SWT.BORDER);
		login.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(login, true, true);
		// Select-all on focus means retyping replaces the old text. This matters after a failed
		// login, which focuses this field.
		login.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				login.selectAll();
			}
		});

		Label lblSenha = new Label(container, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSenha, true, true);
		lblSenha.setText("Senha");

		senha = new PasswordTextField(container);
		senha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1));
		formToolkit.adapt(senha, true, true);
		senha.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				senha.selectAll();
			}
		});

		Label lblEmpresa = new Label(container, SWT.NONE);
		lblEmpresa.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblEmpresa, true, true);
		lblEmpresa.setText("Empresa");

		// READ_ONLY means only listed companies can be chosen. ArrayContentProvider takes the List
		// directly as input.
		cvEmpresa = new ComboViewer(container, SWT.READ_ONLY);
		cvEmpresa.setContentProvider(ArrayContentProvider.getInstance());
		Combo comboEmpresa = cvEmpresa.getCombo();
		GridData gd_comboEmpresa = new GridData(SWT.FILL, SWT.CENTER, false, false, 3, 1);
		gd_comboEmpresa.widthHint = 335;
		comboEmpresa.setLayoutData(gd_comboEmpresa);
		cvEmpresa.setLabelProvider(new EmpresaLoginLabelProvider());
		formToolkit.adapt(comboEmpresa, true, true);

		// If getEmpresas returns null, the combo gets no input and validar rejects OK with
		// "Selecione uma empresa". A non-empty list has its first company preselected.
		List<Empresa> empresas = empresaHandler.getEmpresas();
		if (empresas != null) {
			cvEmpresa.setInput(empresas);
			if (!empresas.isEmpty()) {
				cvEmpresa.getCombo().select(0);
			}
		}

		Label lblVersao = new Label(container, SWT.NONE);
		// Spans all four columns and is right-aligned, so the version text sits alone on the last
		// row.
		lblVersao.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 4, 1));
		formToolkit.adapt(lblVersao, true, true);
		lblVersao.setText("Versão: " + VersaoHelper.getVersao());

		return area;
	}

	/**
	 * Create contents of the button bar.
	 * 
	 * @param parent
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		buttonOk = createButton(parent, IDialogConstants.OK_ID, "Entrar", true);
		buttonOk.setImage(ResourceManager.getPluginImage("funcoes/up16.png"));

		Button buttonCancelar = createButton(parent, IDialogConstants.CANCEL_ID, "Cancelar", false);
		buttonCancelar.setImage(ResourceManager.getPluginImage("funcoes/deletarCancelar16.png"));
	}

	/**
	 * Only OK runs the login. Cancel and any other button go straight to the base class, which
	 * closes the dialog.
	 */
	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == IDialogConstants.OK_ID) {

			if (!validar().isOK()) {
				return;
			}

			try {
				// The order matters: company setup and storing the logged user happen only after
				// login returns normally, and PreferenciaHelper.init runs last.
				// getEmpresaSelecionada is called twice, and both calls return the first element
				// of the same combo selection.
				handler.login(login.getText(), senha.getText(), (Empresa) getEmpresaSelecionada());
				EmpresaHelper.init((Empresa) getEmpresaSelecionada());
				handler.armazenaUsuarioLogado();

				PreferenciaHelper.init();

			} catch (NoResultException e) {
				setErrorMessage("Usuário ou senha incorretos.");
				login.selectAll();
				login.forceFocus();
				return;
			} catch (UsuarioJaLogadoException | UsuarioDesativadoException | UsuarioPermissaoEmpresaException e) {
				setErrorMessage(e.getMessage());
				return;
			} catch (UsuarioExpirouException e) {
				MessageDialog.openError(getParentShell(), "Ocorreu um erro durante o login", e.getMessage());
				return;
			} catch (Exception e) {
				log.error(e);
				setErrorMessage(e.getMessage());
				return;
			}
		}

		// Reached on Cancel, or on OK after every login step succeeded. For OK_ID the base class
		// calls okPressed, which closes the dialog with OK.
		super.buttonPressed(buttonId);
	}

	/**
	 * Checks the login, then the password, then the company. The first failure sets a message,
	 * focuses that field and returns CANCEL_STATUS. The caller only tests isOK, so the status
	 * details are not used.
	 */
	private IStatus validar() {
		if (login.getText().isEmpty()) {
			setErrorMessage("Preencha o login");
			login.forceFocus();
			return Status.CANCEL_STATUS;
		} else {
			if (senha.getText().isEmpty()) {
				setErrorMessage("Preencha a senha");
				senha.forceFocus();
				return Status.CANCEL_STATUS;
			} else {
				if (cvEmpresa.getSelection().isEmpty()) {
					setErrorMessage("Selecione uma empresa");
					cvEmpresa.getCombo().forceFocus();
					return Status.CANCEL_STATUS;
				}
			}
		}

		return Status.OK_STATUS;
	}

	@Override
	protected Point getInitialSize() {
		return new Point(440, 280);
	}

	/**
	 * Configure the shell.
	 * 
	 * @param newShell
	 */
	@Override
	protected void configureShell(Shell newShell) {
		// Sets the window text before delegating to the base configuration.
		newShell.setText("German Tech Gourmet");
		super.configureShell(newShell);
	}

	/**
	 * Returns the first selected element, or null when nothing is selected. The return type is
	 * Object, so callers cast it to Empresa.
	 */
	public Object getEmpresaSelecionada() {
		IStructuredSelection selecao = (IStructuredSelection) cvEmpresa.getSelection();
		return selecao.getFirstElement();
	}
}
