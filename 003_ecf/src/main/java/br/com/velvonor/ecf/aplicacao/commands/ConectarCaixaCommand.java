/*
 * Connects the logged-in user to a cash register. It does nothing when the system is blocked or a
 * fiscal document emitter module is present, and refuses when the user already has their own
 * register open. When the user has a connection preference and no current register, it tries an
 * automatic connection through ConexaoAutomaticaCaixaCommand. Otherwise it opens a login dialog
 * and, on OK, a connection dialog for the chosen register.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.telas.dialogs.ConectarCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.LoginConectarCaixaDialog;

import org.apache.log4j.Logger;

public class ConectarCaixaCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public void executeCommand() {
		try {

			if (BloqueioSistemaHelper.isSistemaBloquado() || ModuloHelper.containsEmissorDocumentoFiscal())
				return;

			Usuario usuario = UsuarioHelper.getUsuarioLogado();
			Caixa caixaAtual = CaixaHelper.getCaixaUsuarioLogado();

			// A current register that belongs to another user falls through to the else branch.
			// The automatic branch there needs caixaAtual to be null, so that case goes straight
			// to the login dialog.
			if (caixaAtual != null && caixaAtual.getUsuario().equals(usuario)) {
				log.warn(
						"O usuário já possui caixa aberto, sendo assim, não será permitido conectar-se a outro caixa.");
				MessageHelper.openError(
						"Você já possuí um caixa aberto!\nFeche-o para conectar-se em outro caixa ou utilize o seu caixa.");
				return;
			} else {
				if (usuario.getUsuarioConexaoCaixa() != null && caixaAtual == null) {
					Caixa caixaConexao = new CaixaService()
							.findCaixaAberto(UsuarioHelper.getUsuarioLogado().getUsuarioConexaoCaixa());
					if (caixaConexao != null) {
						// conectarCaixa updates the status line itself, which is why returning
						// here is enough.
						new ConexaoAutomaticaCaixaCommand().conectarCaixa(caixaConexao);
						return;
					}
				}
			}

			LoginConectarCaixaDialog ccd = new LoginConectarCaixaDialog();
			if (ccd.open() == LoginConectarCaixaDialog.OK) {

				Caixa caixa = ccd.getCaixa();

				new ConectarCaixaDialog(caixa).open();
			}

			StatusLineHelper.update();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir a tela de conexão de caixa", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de conexão de caixa",
					e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}
}
