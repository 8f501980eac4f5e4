/*
 * Backs the user editor by extending UsuarioService and working on its usuario field. Saving
 * validates the user, rejects a login already held by another record, and, only for a new user,
 * hashes senha and grants access to every company before persisting. Deactivation keeps the record
 * and only switches ativo off, while reactivation asks for confirmation and then reuses the full
 * save path. It also handles the default user for cash-register connections and builds the photo
 * shown in the form.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.exceptions.ValidationException;
import br.com.velvonor.ecf.aplicacao.helpers.DialogHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MD5Helper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.EmpresaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioEmpresa;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDialog;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.wb.swt.ResourceManager;

public class UsuarioViewModel extends UsuarioService implements IViewModel {

	private Logger log = Logger.getLogger(this.getClass());


	@Override
	public IStatus salvarRegistro() {

		try {

			validar(usuario);

			// A found login counts as a conflict when its id differs. For a new user (id null) any
			// match conflicts, because equals(null) is false.
			Usuario login = findLoginWhitCache(usuario.getUsuario());
			if (login != null && !login.getId().equals(usuario.getId()))
				throw new ValidationException("J\u00E1 existe um usu\u00E1rio cadastrado com o Login informado", null);

			// Hashing and company access happen only while id is null, so editing a saved user
			// does not hash senha again here.
			if (usuario.getId() == null) {
				usuario.setSenha(MD5Helper.hash(usuario.getSenha()));
				// Runs before salvarUsuario so the new UsuarioEmpresa links are added to usuario
				// before it is saved.
				liberarAcessoEmpresas();
			}

			salvarUsuario();
			log.info("Usu\u00E1rio salvo com sucesso.");

			return Status.OK_STATUS;

		} catch (ValidationException e) {
			// Validation problems return CANCEL after a dialog. Any other exception is logged and
			// shown with its stack trace, and nothing is rethrown.
			showValidationDialog(e.getMessage());
			return Status.CANCEL_STATUS;

		} catch (Exception e) {
			log.error("Ocorreu um erro ao salvar o usu\u00E1rio", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao salvar o usu\u00E1rio", e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * N\u00E3o deleta o usu\u00E1rio, apenas o deixa inativo
	 */
	@Override
	public IStatus excluirDesativarRegistro() {
		// Pending changes are reverted and the user is reloaded by id, so only the ativo flag of
		// the reloaded copy is changed and saved, not other edits in the form.
		EntityManagerHelper.revertChanges();
		Usuario user = find(usuario.getId());
		user.setAtivo(false);
		salvarUsuario(user);
		log.info("Usu\u00E1rio desativado com sucesso");

		return Status.OK_STATUS;
	}


	@Override
	public IStatus reativarRegistro() {
		// Any answer but YES, including closing the dialog, cancels without touching ativo.
		if (MessageHelper.openQuestionYesNo(getMensagemReativarRegistro()) != IDialogConstants.YES_ID) {
			return Status.CANCEL_STATUS;
		}

		// Reactivation goes through salvarRegistro, so validation and the login check run again.
		// If they fail, ativo stays true in memory while CANCEL is returned.
		usuario.setAtivo(true);
		return salvarRegistro();
	}

	@Override
	public boolean isDesativado() {
		return !usuario.isAtivo();
	}

	/** Será usado apenas para novos Usuários */
	private void liberarAcessoEmpresas() {
		// Adds one UsuarioEmpresa per company returned by findAll. An empty list leaves the user
		// without company links.
		log.info("Liberando acesso do usuário [" + usuario.getNome() + "] para todas as empresas do sistema");

		List<Empresa> empresas = new EmpresaService().findAll();
		for (Empresa empresa : empresas) {
			log.info("Liberando acesso para a empresa " + empresa.getRazaoSocial());
			UsuarioEmpresa usuarioEmpresa = new UsuarioEmpresa();
			usuarioEmpresa.setUsuario(usuario);
			usuarioEmpresa.setEmpresa(empresa);
			usuario.adicionarEmpresaPermitida(usuarioEmpresa);
		}

		log.info("Sucesso ao liberar acesso a todas as empresas");
	}

	/**
	 * Usado para habilitar checkbox de adicionar pap\u00E9s ao usu\u00E1rio <br>
	 * apenas se for o Administrador / OU se o usu\u00E1rio logado
	 * n\u00E3o for o Administrador, o usu\u00E1rio da edi\u00E7\u00E3o atual do editor \u00E9 diferente do Administrador.
	 */
	public boolean isChecarPapeis() {
		boolean result = true;

		// Only false when editing a saved user whose papel id is 1 while the logged-in user's
		// papel id is not 1. For example, papel 1 edited by a papel 3 login gives false, and a new
		// user always gives true.
		if (usuario.getId() != null &&
				usuario.getPapel().getId().longValue() == 1L && UsuarioHelper.getUsuarioLogado().getPapel().getId().longValue() != 1L) {
			result = false;
		}

		return result;
	}

	public void selecionarUsuarioPadraoConexaoCaixa() {

		// Two steps must both succeed: pick a user, then pass SolicitacaoSenhaDialog of type
		// CONEXAO_AUTOMATICA_CAIXA for that user. Cancelling either leaves usuarioConexaoCaixa
		// unchanged.
		Usuario usuarioPadraoConexao = DialogHelper.openUsuarioSelecionDialog();
		if (usuarioPadraoConexao == null) {
			return;
		}

		SolicitacaoSenhaDialog dialog = new SolicitacaoSenhaDialog(SolicitacaoSenhaDialog.TipoSolicitacao.CONEXAO_AUTOMATICA_CAIXA, usuarioPadraoConexao);
		if (dialog.open() != Window.OK) {
			return;
		}

		usuario.setUsuarioConexaoCaixa(usuarioPadraoConexao);
	}

	public void removerUsuarioPadraoConexaoCaixa() {
		if (MessageHelper.openQuestionYesNo("Deseja mesmo remover o usu\u00E1rio padr\u00E3o para conex\u00F5es de caixa?") == IDialogConstants.YES_ID) {
			usuario.setUsuarioConexaoCaixa(null);
		}
	}

	public Image getFotoUsuario() {

		Image pluginImage = ResourceManager.getPluginImage("fornecedor/user256.png");
		int widthDefault = 110;
		int heightDefault = 131;
		int sizeDefault = 110;

		// A stored photo is decoded from its bytes on the current Display. A square one, such as
		// 400x400, becomes 110x110, and any other shape, such as 300x400, becomes 110x131.
		if (usuario != null && usuario.getImagemUsuario() != null) {

			ByteArrayInputStream baots = new ByteArrayInputStream(usuario.getImagemUsuario());
			pluginImage = new Image(Display.getCurrent(), baots);

			if (pluginImage.getImageData().width == pluginImage.getImageData().height) {
				pluginImage = ImageHelper.resizeImagem(pluginImage, sizeDefault, sizeDefault);

			} else {
				pluginImage = ImageHelper.resizeImagem(pluginImage, widthDefault, heightDefault);

			}

		} else {
			// Without a photo, the default icon is resized to a 131x131 square.
			pluginImage = ImageHelper.resizeImagem(pluginImage, heightDefault, heightDefault);
		}
		return pluginImage;
	}

}
