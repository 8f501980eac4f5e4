/*
 * Modal login form that switches the current user while the application keeps running. okPressed
 * first checks that both fields are filled, then logs in against the company logged at that moment
 * and asks for confirmation. It then stores the new user, restores the company captured when the
 * dialog was built, and refreshes cash state, menus, the status line and pending entity changes.
 * The cancel button is disabled and shell close events are ignored, so leaving the dialog depends
 * on OK.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioDesativadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioExpirouException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioJaLogadoException;
import br.com.velvonor.ecf.aplicacao.exceptions.UsuarioPermissaoEmpresaException;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ShellHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.internal.ApplicationWorkbenchWindowAdvisor;
import br.com.velvonor.ecf.aplicacao.services.LoginService;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import javax.persistence.NoResultException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.wb.swt.ResourceManager;

public class TrocarUsuarioDialog extends VelvonorDialog {

	/**
	 * SERVICE
	 */
	private LoginService loginService;

	/**
	 * Read once when the dialog is constructed, before any login made here. It is written back
	 * after the new user is stored, so the logged company stays the same across the switch.
	 */
	private Empresa empresaAtual = EmpresaHelper.getEmpresaLogada();

	private Text txtLogin;

	private Text txtSenha;

	private Logger log = Logger.getLogger(getClass());

	public TrocarUsuarioDialog() {
		super();
		loginService = new LoginService();
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.FILL_BOTH));

		final Label lblLogin = new Label(container, SWT.NONE);
		lblLogin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLogin.setText("Login");

		txtLogin = new Text(container, SWT.BORDER);
		txtLogin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		final Label lblSenha = new Label(container, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSenha.setText("Senha");

		txtSenha = new Text(container, SWT.BORDER | SWT.PASSWORD);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

		return container;
	}

	@Override
	protected void okPressed() {
		// Blank checks come first so the service is only called with both fields filled. Focus
		// moves to the empty field with its text selected.
		if (StringUtils.isBlank(txtLogin.getText())) {
			setErrorMessage("Preencha o login");
			txtLogin.forceFocus();
			txtLogin.selectAll();
			return;
		}

		if (StringUtils.isBlank(txtSenha.getText())) {
			setErrorMessage("Preencha a senha");
			txtSenha.forceFocus();
			txtSenha.selectAll();
			return;
		}

		try {
			// Signals failure by throwing, and the catches below decide whether the dialog stays
			// open or goes on.
			loginService.login(txtLogin.getText(), txtSenha.getText(), EmpresaHelper.getEmpresaLogada());

			// Only answer code YES_ID continues; any other answer returns with the dialog still open,
			// after the credentials were already checked.
			if (MessageHelper.openQuestionWarnYesNo("Ao trocar de usuário todas as janelas serão fechadas.\nA barra "
							+ "de ferramentas pode ficar desconfigurada em algumas situações, caso isso ocorra"
							+ " reinicie o sistema.\nDeseja continuar?") != IDialogConstants.YES_ID) {
				return;
			}

			// logado agora seta a empresa na Helper
			loginService.armazenaUsuarioLogado();
			EmpresaHelper.setEmpresaLogada(empresaAtual);
			EmpresaHelper.atualizarEmpresaLogada();
			CaixaHelper.init();

			// atualiza menu de acordo com usuario
			ApplicationWorkbenchWindowAdvisor.doVerificacaoMenus();
			// atualiza status line com dados do usuario e da empresa
			StatusLineHelper.update();

			EntityManagerHelper.revertChanges();

			UsuarioHelper.verificarConexaoCaixaAutomatica();

			ShellHelper.getActiveShell().redraw();
		} catch (final NoResultException e) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhum usuário encontrado com o login/senha informado");
			txtLogin.selectAll();
			txtLogin.forceFocus();
			return;
		} catch (final UsuarioJaLogadoException e) {
			log.warn(e);
		} catch (final UsuarioExpirouException | UsuarioPermissaoEmpresaException e) {
			log.warn(e);
			MessageHelper.openError(e.getMessage());
			return;
		} catch (final UsuarioDesativadoException e) {
			log.warn(e);
			NotifierHelper.notifyErro("Ocorreu um erro", "Seu usuário está desativado! Contate o adminsitrador");
			return;
		} catch (final Exception e) {
			log.error("Ocorreu um erro ao trocar de usuário", e);
			setErrorMessage(e.getMessage());
			return;
		}

		NotifierHelper.notifySuccess("Alterado usuário",
				"Usuário alterado com sucesso para " + UsuarioHelper.getUsuarioLogado().getNome());

		super.okPressed();
	}

	@Override
	protected void setShellStyle(final int newShellStyle) {
		// Ignores the requested style, so the shell is always system modal.
		super.setShellStyle(SWT.SYSTEM_MODAL);
	}

	@Override
	protected void handleShellCloseEvent() {
		// Do nothing
	}

	@Override
	protected Point getInitialSize() {
		// Disables the inherited cancel button when the initial size is computed. Together with
		// the empty close handler above, the user cannot dismiss the dialog that way.
		buttonCancel.setEnabled(false);
		return new Point(350, 240);
	}

	@Override
	public String getTitleDialog() {
		return "Alteração de Usuário";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o usuário e senha para efetuar o login.";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("usuario/usuario48.png");
	}

}
