/*
 * Shows a login and password form and accepts it only when the typed login and the hashed password
 * match the Usuario given to the constructor. The login field is prefilled with the currently
 * logged user, if there is one, and focus starts on the password. When a check fails, an error
 * message appears in the dialog header and the dialog stays open. When the credentials match, the
 * base dialog's okPressed closes it.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.PasswordTextField;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LoginCaixaDialog extends VelvonorDialog {

	private final FormToolkit formToolkit = new FormToolkit(Display.getDefault());
	private Text txtLogin;
	private PasswordTextField txtSenha;
	/**
	 * User the typed credentials are checked against. okPressed calls methods on it, so it must be
	 * non-null by the time OK is pressed.
	 */
	private Usuario usuario;

	/**
	 * Create the dialog.
	 * 
	 * @param usuario
	 */
	public LoginCaixaDialog(Usuario usuario) {
		this.usuario = usuario;
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		// Two columns: a right-aligned label, then a field that takes the remaining width.
		area.setLayout(new GridLayout(2, false));
		
		Label lblLogin = new Label(area, SWT.NONE);
		lblLogin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblLogin, true, true);
		lblLogin.setText("Login");

		txtLogin = new Text(area, SWT.BORDER);
		txtLogin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtLogin, true, true);
		
		Label lblSenha = new Label(area, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		formToolkit.adapt(lblSenha, true, true);
		lblSenha.setText("Senha");
		
		txtSenha = new PasswordTextField(area);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		formToolkit.adapt(txtSenha, true, true);
		
		// Prefills the login with the logged user's name, or an empty string when no one is logged
		// in. With an empty prefill, the first OK press stops at "Preencha o login".
		txtLogin.setText(UsuarioHelper.getUsuarioLogado() != null ? UsuarioHelper.getUsuarioLogado().getUsuario() : "");
		
		// Focus goes to the password because the login is normally already filled in.
		txtSenha.forceFocus();
		
		return area;
	}

	/**
	 * Return the initial size of the dialog.
	 */
	@Override
	protected Point getInitialSize() {
		return new Point(300, 240);
	}

	@Override
	protected void okPressed() {
		if(txtLogin.getText().isEmpty()){
			setErrorMessage("Preencha o login");
			txtLogin.forceFocus();
			return;
		} else if(txtSenha.getText().isEmpty()) {
			setErrorMessage("Preencha a senha");
			txtSenha.forceFocus();
			return;
		} else {
			// The login is compared with String.equals, so case matters. The typed password goes
			// through MD5Helper.hash and is compared with the stored getSenha value. Only when
			// both match does the base okPressed run and close the dialog.
			if(usuario.getUsuario().equals(txtLogin.getText()) && usuario.getSenha().equals(MD5Helper.hash(txtSenha.getText()))) {
				super.okPressed();
				return;
			} else {
				setErrorMessage("Usuário ou senha estão incorretos. Verifique");
				txtLogin.forceFocus();
				// Selecting the whole login lets the user retype it over the old text.
				txtLogin.selectAll();
				return;
			}
		}
	}

	@Override
	public String getTitleDialog() {
		return "Login do caixa";
	}

	@Override
	public String getMessageDialog() {
		return "Informe o login e senha do caixa";
	}

	@Override
	public Image getImageDialog() {
		return null;
	}
}
