/*
 * Asks for a login and password and checks them in several steps. It looks the user up through
 * UsuarioService, then checks the password hash. It then requires that findCaixaUsuario returns a
 * Caixa for that user. When CaixaHelper already holds a caixa for the logged user, the typed user
 * must also own it. Lookup failures are reported through NotifierHelper, while empty fields use
 * the dialog's own error message. After the dialog closes with OK, the caller reads the user and
 * caixa through the getters.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.PasswordTextField;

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

public class LoginConectarCaixaDialog extends VelvonorDialog {

	private Text txtLogin;
	private PasswordTextField txtSenha;
	/**
	 * Filled in by verificaCaixa on each OK attempt, before the later checks run. After a failed
	 * attempt it may still hold a user even though caixa is null, so only rely on it after OK.
	 */
	private Usuario usuarioCaixa;
	private Caixa caixa;

	/**
	 * Create the dialog.
	 */
	public LoginConectarCaixaDialog() {
	}

	/**
	 * Create contents of the dialog.
	 * 
	 * @param parent
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		
		Label lblLogin = new Label(area, SWT.NONE);
		lblLogin.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblLogin.setText("Login");

		txtLogin = new Text(area, SWT.BORDER);
		txtLogin.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		Label lblSenha = new Label(area, SWT.NONE);
		lblSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblSenha.setText("Senha");
		
		txtSenha = new PasswordTextField(area);
		txtSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		
		return area;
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
			if(!verificaCaixa()) {
				return;
			}
		}
		
		// Reached only when both fields are filled and verificaCaixa returned true.
		super.okPressed();
	}
	
	/**
	 * Returns true only if every check passes, and each failure notifies and returns false so the
	 * dialog stays open. For example, a known user with the right password but no caixa from
	 * findCaixaUsuario gets "não possui nenhum caixa aberto", and caixa stays null.
	 */
	private boolean verificaCaixa() {
		String usuario = txtLogin.getText();
		String senha = txtSenha.getText();
		
		usuarioCaixa = new UsuarioService().findLogin(usuario);
		
		if(usuarioCaixa == null) {
			NotifierHelper.notifyErro("Ocorreu um erro", "Nenhum usuário encontrado com o login informado");
			return false;
		}
		
		// Compares the stored login with the typed one, then compares the stored password with
		// MD5Helper.hash of the typed password.
		if(usuarioCaixa.getUsuario().equals(usuario) && usuarioCaixa.getSenha().equals(MD5Helper.hash(senha))) {
			caixa = new UsuarioService().findCaixaUsuario(usuarioCaixa);
			
			if(caixa == null) {
				NotifierHelper.notifyErro("Ocorreu um erro", "Usuário informado não possui nenhum caixa aberto");
				return false;
			}
			
			// With no caixa currently connected, the ownership check is skipped. Otherwise the
			// owner is compared with Usuario.equals, so the result depends on how Usuario defines
			// equality.
			if(CaixaHelper.getCaixaUsuarioLogado() != null) {
				if(!CaixaHelper.getCaixaUsuarioLogado().getUsuario().equals(usuarioCaixa)) {
					NotifierHelper.notifyErro("Ocorreu um erro", "Usuário informado não é o proprietário do caixa conectado");
					return false;
				}
			}
		} else {
			NotifierHelper.notifyErro("Ocorreu um erro", "Usuário ou senha estão incorretos. Verifique");
			return false;
		}
		
		return true;
	}

	@Override
	public String getTitleDialog() {
		return "Conectar/Desconectar caixa";
	}

	@Override
	public String getMessageDialog() {
		return "Digite o login e a senha do usuário do caixa desejado";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("caixa/cofre32.png");
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(300, 240);
	}
	
	/**
	 * The setters let a caller preset both values, but each OK press overwrites them in
	 * verificaCaixa.
	 */
	public Usuario getUsuarioCaixa() {
		return usuarioCaixa;
	}

	public void setUsuarioCaixa(Usuario usuarioCaixa) {
		this.usuarioCaixa = usuarioCaixa;
	}

	public Caixa getCaixa() {
		return caixa;
	}

	public void setCaixa(Caixa caixa) {
		this.caixa = caixa;
	}
}
