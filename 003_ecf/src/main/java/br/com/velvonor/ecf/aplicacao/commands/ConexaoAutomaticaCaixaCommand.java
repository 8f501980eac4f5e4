/*
 * Automatically connects the logged-in user to the open register of their preferred connection
 * user, when such a user is set and the logged-in user has no register yet. If that user has no
 * open register, a three-button question lets the user reload, open a register through
 * AbrirFecharCaixaCommand, or cancel. Reload re-runs executeCommand from the start.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.StatusLineHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.CaixaViewModel;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;

import org.apache.log4j.Logger;

public class ConexaoAutomaticaCaixaCommand extends VelvonorCommand {

	Logger log = Logger.getLogger(this.getClass());

	@Override
	public void executeCommand() {
		log.info("Iniciando busca por conexão automática de caixa");
		if (UsuarioHelper.getUsuarioLogado().getUsuarioConexaoCaixa() != null
				&& UsuarioHelper.getCaixaUsuarioLogado() == null) {
			Caixa caixaConexao = new CaixaService()
					.findCaixaAberto(UsuarioHelper.getUsuarioLogado().getUsuarioConexaoCaixa());
			if (caixaConexao == null) {

				int resp = MessageHelper
						.openQuestionCustom(
								String.format("Não encontrado caixa aberto para o usuário padrão: %s",
										UsuarioHelper.getUsuarioLogado().getUsuarioConexaoCaixa().getNome()),
								" Recarregar ", ImageEnum.ICONE_RECARREGAR.getImage(),
								"Abrir caixa", ImageEnum.ICONE_COFRE_PEQUENO.getImage(),
								"Cancelar", null);
				// 1000 = Recarregar, 1001 = Abrir caixa
				if (resp == 1000)
					executeCommand();
				else if (resp == 1001)
					new AbrirFecharCaixaCommand().executeCommand();

				// Returns after any of the three choices, so the connection below runs only for a
				// register that was found.
				return;
			}

			conectarCaixa(caixaConexao);
		} else
			log.info(String.format(
					"Usuário: %s não possuí preferência para conexão automatica ou ja possuí caixa aberto. retornando...",
					UsuarioHelper.getUsuarioLogado().getNome()));
	}

	/**
	 * Shared with ConectarCaixaCommand. It binds the found register to a CaixaViewModel, creates
	 * the user's connection through it and refreshes the status line so the new register shows.
	 */
	public void conectarCaixa(Caixa caixaConexao) {
		CaixaViewModel caixaViewModel = new CaixaViewModel();
		caixaViewModel.setCaixa(caixaConexao);
		caixaViewModel.criaConexaoCaixaUsuario();
		StatusLineHelper.update();
	}

}
