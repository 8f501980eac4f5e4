/*
 * Password dialog with three modes. ALTERACAO_SENHA asks for the current password and verifies it
 * through the service before saving. CADASTRO_USUARIO asks only for the new password and its
 * confirmation and saves it for the given user. ALTERACAO_SENHA_CONFIRMACAO saves nothing and just
 * stores the confirmed password, so the caller can read it with getSenha. A failed check shows an
 * error, focuses the relevant field and keeps the dialog open.
 */
package br.com.velvonor.ecf.telas.dialogs;

import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.AlteracaoSenhaService;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.widgets.PasswordTextField;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.wb.swt.ResourceManager;

public class AlterarSenhaDialog extends VelvonorDialog {
	
	public enum TipoAlteracaoSenha{CADASTRO_USUARIO, ALTERACAO_SENHA, ALTERACAO_SENHA_CONFIRMACAO};
	
	private Logger log =  Logger.getLogger(getClass());
	private PasswordTextField senhaAtual;
	private PasswordTextField novaSenha;
	private PasswordTextField confirmacaoNovaSenha;
	/**
	 * Created only by the no-argument and two-argument constructors; the
	 * ALTERACAO_SENHA_CONFIRMACAO path of okPressed uses neither this nor usuario.
	 */
	private AlteracaoSenhaService handler;
	private TipoAlteracaoSenha tipo;
	private Usuario usuario;
	/**
	 * Filled only in ALTERACAO_SENHA_CONFIRMACAO mode, after both entries match; otherwise it
	 * stays null.
	 */
	private String senha;

	/**
	 * Defaults to changing the logged-in user's own password.
	 */
	public AlterarSenhaDialog() {
		super(true);
		
		handler = new AlteracaoSenhaService();
		tipo = TipoAlteracaoSenha.ALTERACAO_SENHA;
		usuario = UsuarioHelper.getUsuarioLogado();
	}
	
	public AlterarSenhaDialog(TipoAlteracaoSenha tipo, Usuario usuario) {
		super(true);
		
		handler = new AlteracaoSenhaService();
		this.tipo = tipo;
		this.usuario = usuario;
	}
	
	public AlterarSenhaDialog(TipoAlteracaoSenha tipo) {
		super(true);
		
		this.tipo = tipo;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));
		
		// The current-password row exists only in this mode; senhaAtual stays null otherwise, and
		// okPressed reads it only under the same condition.
		if(tipo.equals(TipoAlteracaoSenha.ALTERACAO_SENHA)){
			Label lblSenhaAtual = new Label(container, SWT.NONE);
			lblSenhaAtual.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
			lblSenhaAtual.setText("Senha atual");
			
			senhaAtual = new PasswordTextField(container);
			senhaAtual.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Selecting all on focus lets a retyped password replace the old entry instead of
			// appending to it.
			senhaAtual.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					senhaAtual.selectAll();
				}
			});
		}
		
		Label lblNovaSenha = new Label(container, SWT.NONE);
		lblNovaSenha.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblNovaSenha.setText("Nova senha");
		
		novaSenha = new PasswordTextField(container);
		novaSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		novaSenha.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				novaSenha.selectAll();
			}
		});
		
		Label lblConfirmeANova = new Label(container, SWT.NONE);
		lblConfirmeANova.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
		lblConfirmeANova.setText("Confirme a nova senha");
		
		confirmacaoNovaSenha = new PasswordTextField(container);
		confirmacaoNovaSenha.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		confirmacaoNovaSenha.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				confirmacaoNovaSenha.selectAll();
			}
		});
		
		return container;
	}
	
	/**
	 * Checks run in order: current password present, current password verified, both new fields
	 * filled, then both equal. The first failure returns with the dialog open.
	 */
	@Override
	protected void okPressed() {
		if(tipo.equals(TipoAlteracaoSenha.ALTERACAO_SENHA)){
			if(StringUtils.isEmpty(senhaAtual.getText())){
				setErrorMessage("Senha atual não foi informada");
				senhaAtual.forceFocus();
				return;
			}
			if(!handler.verificarSenhaAtual(senhaAtual.getText())){
				setErrorMessage("Sua senha atual não confere!");
				senhaAtual.forceFocus();
				return;
			}
		}
		
		// Both fields are required; the error moves focus to the first new-password field.
		if(StringUtils.isEmpty(novaSenha.getText()) || StringUtils.isEmpty(confirmacaoNovaSenha.getText())){
			setErrorMessage("Preencha todos os campos");
			novaSenha.forceFocus();
			return;
		}
		else if(!novaSenha.getText().equals(confirmacaoNovaSenha.getText())){
			setErrorMessage("As senhas não conferem, verifique se está digitando corretamente.");
			confirmacaoNovaSenha.forceFocus();
			return;
		}
		else{
			// Only stores the value; persisting it is left to whoever opened the dialog.
			if(tipo.equals(TipoAlteracaoSenha.ALTERACAO_SENHA_CONFIRMACAO)){
				setSenha(novaSenha.getText());
			}else{
				try {
					handler.alterarSenha(novaSenha.getText(), usuario);
					log.info("Senha do usuário " + usuario.getNome() + " foi alterada com sucesso");
					MessageHelper.openInformation("Sua senha foi alterada com sucesso!");
				} catch (Exception e) {
					log.error("Ocorreu um erro ao salvar a nova senha do usuário: " + e.getMessage(), e);
					MessageHelper.openErrorStatus("Ocorreu um erro ao salvar a nova senha", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
				}
			}
			super.okPressed();
		}
	}
	
	@Override
	protected Point getInitialSize() {
		// The extra current-password row in ALTERACAO_SENHA mode needs 30 more pixels of height:
		// 270 instead of 240.
		return new Point(350, tipo.equals(TipoAlteracaoSenha.ALTERACAO_SENHA) ? 270 : 240);
	}
	
	@Override
	public String getTitleDialog() {
		return "Alteração de senha";
	}

	@Override
	public String getMessageDialog() {
		return "Insira a nova senha desejada";
	}

	@Override
	public Image getImageDialog() {
		return ResourceManager.getPluginImage("password/password.png");
	}

	/**
	 * Meaningful after the dialog closes with OK in ALTERACAO_SENHA_CONFIRMACAO mode.
	 */
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

}
