/*
 * Opens the cash register open/close screen after permission, ownership and password checks. When
 * a persisted register has been closed, it runs the closing reports chosen by the company's
 * closing and printing parameters. Any exception is logged and shown in an error dialog with its
 * stack trace.
 */
package br.com.velvonor.ecf.aplicacao.commands;

import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.CaixaViewModel;
import br.com.velvonor.ecf.telas.dialogs.AbrirFecharCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.LoginCaixaDialog;
import br.com.velvonor.ecf.telas.dialogs.ParametroConferenciaCartoesDialog;

import org.apache.log4j.Logger;
import org.eclipse.jface.window.Window;

public class AbrirFecharCaixaCommand extends VelvonorCommand {

	private Logger log = Logger.getLogger(this.getClass());

	@Override
	public void executeCommand() {

		try {
			// Each guard ends the command silently: a blocked system, a fiscal document emitter
			// module, or a role without permission to open or close the register.
			if (BloqueioSistemaHelper.isSistemaBloquado())
				return;

			if (ModuloHelper.containsEmissorDocumentoFiscal())
				return;

			if (!UsuarioHelper.getPapelUsuarioLogado().isPermissaoFinanceiroAbrirFecharCaixa())
				return;

			// Only the register's owner may open or close it; other users get a warning log and an
			// error message.
			if (!CaixaHelper.isProprietarioCaixa()) {
				log.warn("Usuário " + UsuarioHelper.getUsuarioLogado().getNome() + " tentou abrir/fechar "
						+ "caixa que está conectado. Abertura e fechamento de caixa somente liberada para proprietário do caixa");
				MessageHelper.openError("Operação permitida somente para proprietário do caixa.\n" + "Verifique em qual caixa está conectado, se necessário desconecte-se.");
				return;
			}

			log.info("Autenticando usuário antes de abrir tela de abertura/fechamento de caixa");

			// The logged user must re-enter their credentials; cancelling the login stops here.
			LoginCaixaDialog lcd = new LoginCaixaDialog(UsuarioHelper.getUsuarioLogado());
			if (lcd.open() != Window.OK)
				return;

			log.info("Usuário autenticado com sucesso. Abrindo tela de abertura/fechamento de caxa");

			AbrirFecharCaixaDialog abrirFecharCaixaDialog = new AbrirFecharCaixaDialog();
			if (abrirFecharCaixaDialog.open() != Window.OK)
				return;

			// The dialog's view model holds the register after the user's open or close action,
			// and every later step reads it.
			CaixaViewModel viewModel = abrirFecharCaixaDialog.getViewModel();

			//gerar o parametro da conferencia de cartoes
			if (!viewModel.getCaixa().isAberto() && EmpresaHelper.getParametrosFechamentoCaixa().getModeloRelatorioResumoCartoes().equalsIgnoreCase("D")) {
				ParametroConferenciaCartoesDialog dialog = new ParametroConferenciaCartoesDialog(viewModel.getCaixa());
				if (dialog.open() != Window.OK)
					return;
				viewModel.saveOrUpdate();
			}

			// Reports run only for a closed register that has an id; opening a register produces
			// none.
			if (!viewModel.getCaixa().isAberto() && viewModel.getCaixa().getId() != null) {

				log.info(String.format("O caixa do usuário [%s] foi fechado. Iniciando a geração do relatório de movimentação de caixa.", viewModel.getCaixa().getUsuario().getNome()));

				// Each report is viewed when its closing flag is set and printed when its printing
				// flag is set. The two checks are independent, so a report may be both viewed and
				// printed, or neither.
				if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioMovimentacaoCaixa()) {
					viewModel.visualizarRelatorioMovimentacaoCaixa();
				}

				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteRelatorioMovCaixa()) {
					viewModel.imprimirRelatorioMovimentacaoCaixa();
				}

				if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioDetalhamentoVendas()) {
					viewModel.visualizarRelatorioDetalheVendas();
				}

				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isGerarRelatorioDetalhamentoVendas()) {
					viewModel.imprimirRelatorioDetalheVendas();
				}

				if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioSuprimentoSangria())
					viewModel.gerarRelatorioSangria();

				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isImprimirAutomaticamenteRelatorioSuprimentoSangria())
					viewModel.imprimirRelatorioSangria();

				if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioProdutosVendidos())
					viewModel.gerarRelatorioProdutosVendidos();

				if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
						.isImprimirAutomaticamenteRelatorioProdutosVendidos())
					viewModel.imprimirRelatorioProdutosVendidos();

				if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioResumoVales())
					viewModel.gerarRelatorioResumoVales();

				// When the grouped summary is on, it replaces the separate card and Pix summaries.
				// Otherwise those are printed first and then viewed, each according to its own
				// flag.
				if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioResumoAgrupado()) {

					viewModel.gerarRelatorioResumoAgrupado();
				} else {
					if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
							.isImprimirAutomaticamenteRelatoriosResumos()) {

						viewModel.imprimirRelatorioConferenciaCartoes();
						viewModel.imprimirRelatorioResumoPix();
					}

					if (EmpresaHelper.getParametrosFechamentoCaixa().isGerarRelatorioResumos()) {
						viewModel.gerarRelatorioConferenciaCartoes();
						viewModel.gerarRelatorioResumoPix();

					}
				}

				// The final summary runs for every closed register, whatever the flags above.
				viewModel.imprimirVisualizarRelatorioResumo();

			}
		} catch (Exception e) {
			log.error("Ocorreu um erro ao abrir a tela de abertura e fechamento de caixa", e);
			MessageHelper.openErrorStatus("Ocorreu um erro ao abrir a tela de caixa",
					e.getLocalizedMessage(), ExceptionHelper.getStackTrace(e));
		}
	}

}
