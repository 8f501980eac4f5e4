/*
 * Presentation logic for a single cash register held in the inherited caixa field: opening and
 * closing it, letting the logged-in user connect to or disconnect from it, and launching its
 * reports. Each action reads the logged-in user and company from static helpers, changes caixa or
 * the user's connection records, persists through the inherited saveOrUpdate or through other
 * services, and then informs the user with a notification or message dialog. Connect and
 * disconnect go through conectarDesconectarCaixa, which picks the direction from whether the user
 * already has a connection record. Most report actions configure a report command and run it. The
 * end-of-day summary is assembled here by concatenating the pages of several Jasper reports,
 * chosen by the configured paper width.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.VelvonorReportCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowDetalhamentoNotaFiscal;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowMovimentacaoCaixaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioProdutosVendidosCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioResumoAgrupadoCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioResumoValesCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowResumoCartoesCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowResumoPixCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowSangriaDeCaixaCommand;
import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FileHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ModuloHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.aplicacao.relatorio.JasperReportsGenerator;
import br.com.velvonor.ecf.aplicacao.relatorio.Relatorios;
import br.com.velvonor.ecf.aplicacao.services.CaixaService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoConexaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.UsuarioService;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.HistoricoConexaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.TipoImpressoraEnum;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;
import br.com.velvonor.ecf.dominio.modelo.usuario.UsuarioCaixa;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperPrint;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Extends CaixaService to reuse its caixa field, saveOrUpdate and getParametrosFechamentoCaixa, so
 * every method here acts on whatever register is currently set on that inherited field.
 */
public class CaixaViewModel extends CaixaService {

    private Logger log = org.apache.log4j.Logger.getLogger(CaixaViewModel.class);

    public CaixaViewModel() {
    }

    /**
     * Marks the register as open for the logged-in company and user, stamps the opening time,
     * saves it and registers it as the logged-in user's register. Every exception is caught and
     * shown in an error dialog instead of being propagated.
     */
    public void abrirCaixa() {
        try {
            caixa.setEmpresa(EmpresaHelper.getEmpresaLogada());
            caixa.setUsuario(UsuarioHelper.getUsuarioLogado());
            caixa.setAberto(true);
            caixa.setDataAbertura(new Date());

            // Saving comes before CaixaHelper.setCaixaUsuarioLogado, so if the save throws, the
            // helper is never pointed at a register that was not persisted.
            saveOrUpdate();
            CaixaHelper.setCaixaUsuarioLogado(caixa);

            log.info("O caixa foi aberto com sucesso.");
            NotifierHelper.notifySuccess("Caixa aberto", "O caixa foi aberto com sucesso!");
        } catch (Exception e) {
            log.error("Ocorreu um erro ao salvar o caixa aberto.", e);

            // getMessage can be null, so it is checked first. When the message mentions
            // idx_caixa_aberto_usuario_empresa, a specific "already open, maybe on another
            // computer" text replaces the raw message and stack trace.
            if (e.getMessage() != null && e.getMessage().contains("idx_caixa_aberto_usuario_empresa")) {
                MessageHelper.openErrorStatus("Não foi possível abrir o caixa",
                                              "O caixa do usuário já está aberto. Verifique se não foi aberto anteriormente em outro computador.");
            } else {
                MessageHelper.openErrorStatus("Não foi possível abrir o caixa", e.getMessage(),
                                              ExceptionHelper.getStackTrace(e));
            }
        }
    }

    /**
     * Closes the register after two guards: no register known to CaixaHelper, and other connected
     * users without confirmation. It then records the closing totals and time and saves. Unlike
     * abrirCaixa there is no try/catch here, so a failing save propagates to the caller.
     */
    public void fecharCaixa() {
        // A null register in CaixaHelper is reported as already closed, for example by the same
        // user on another machine. Nothing is changed or saved in that case.
        if (CaixaHelper.getCaixaUsuarioLogado() == null) {
            log.error("O caixa salvo no banco está diferente do caixa a ser modificado. Provavelmente o usuário está conectado mais de uma vez!");
            NotifierHelper.notifyWarn("Atenção!",
                                      "O caixa já foi fechado! Verifique se você não está conectado em outro computador.");
            return;
        } else {
            // When more than one user is connected, closing goes ahead only if the dialog returns
            // YES_ID, which this class treats as "yes". Any other answer cancels.
            if (new UsuarioService().findUsuariosConectadosCaixa(caixa).size() > 1
                && MessageHelper.openQuestionYesNo("Há outros usuários conectados neste caixa. Ao fechar o caixa eles serão desconectados automaticamente.\nDeseja fecha-lo mesmo assim?") != IDialogConstants.YES_ID) {
                return;
            }
        }

        // The closing values are computed totals from MovimentacaoCaixaService: one for the
        // payment forms and one for cheques, each read through its own new service instance. They
        // are distinct from the informed closing values used in getParametrosMovCaixa.
        caixa.setValorFechamento(new MovimentacaoCaixaService().getTotalEmCaixaFormas());
        caixa.setValorFechamentoCheque(new MovimentacaoCaixaService().getTotalEmCaixaCheque());
        caixa.setAberto(false);
        caixa.setDataFechamento(new Date());
        // The flag and closing date are set before this single save, so they are persisted
        // together with both totals.
        saveOrUpdate();

        CaixaHelper.getCaixaUsuarioLogado();

        log.info("O caixa foi fechado com sucesso.");
        NotifierHelper.notifySuccess("Caixa fechado", "O caixa foi fechado com sucesso!");
    }

    /**
     * Toggles the logged-in user's connection to this register. Users who have an open register of
     * their own may only act on that one. Otherwise, having no UsuarioCaixa record means connect,
     * and having one means disconnect.
     */
    public void conectarDesconectarCaixa() {
        Usuario usuario = UsuarioHelper.getUsuarioLogado();
        Caixa caixaUsuario = new CaixaService().findCaixaAberto(usuario);

        // A user whose own open register is a different register is refused. If findCaixaAberto
        // returns null, or returns this same register, the flow continues.
        if (caixaUsuario != null && !caixa.equals(caixaUsuario)) {
            log.warn("O usuário já possui caixa aberto, sendo assim, não será permitido conectar-se a outro caixa.");
            MessageHelper.openError(
                    "Você já possuí um caixa aberto!\nFeche-o para conectar-se em outro caixa ou utilize o seu caixa.");
            return;
        }

        // The choice depends only on whether findCaixaUsuario finds any record for the user, not
        // on which register that record points to.
        if (new UsuarioService().findCaixaUsuario(usuario) == null) {
            conectarCaixaOutroUsuario();
        } else {
            desconectarCaixaOutroUsuario();
        }
    }

    /**
     * Asks for confirmation, showing the register id, and delegates to criaConexaoCaixaUsuario
     * only when the answer is YES_ID.
     */
    private void conectarCaixaOutroUsuario() {
        // The dialog result YES_ID means "yes". Any other result leaves the connection unchanged.
        if (MessageHelper.openQuestionYesNo(String.format("Deseja realmente conectar-se ao caixa nº %s?",
                                                          caixa.getId())) != IDialogConstants.YES_ID) {
            return;
        }

        criaConexaoCaixaUsuario();
    }

    /**
     * Creates the link between the logged-in user and this register. It adds a UsuarioCaixa to a
     * user reloaded by id through UsuarioService, writes a connection history entry if none exists
     * for this user and register, then saves the user. Any failure is shown in a dialog and
     * followed by EntityManagerHelper.revertChanges to undo pending changes.
     */
    public void criaConexaoCaixaUsuario() {
        UsuarioService serviceUsuario = new UsuarioService();
        // The user is looked up again by id instead of using the helper's instance, and that
        // looked-up object is what receives the new record and is saved at the end.
        Usuario usuario = serviceUsuario.find(UsuarioHelper.getUsuarioLogado().getId());

        UsuarioCaixa usuarioCaixa = new UsuarioCaixa();
        try {
            usuarioCaixa.setCaixa(caixa);
            usuarioCaixa.setEmpresa(EmpresaHelper.getEmpresaLogada());
            usuarioCaixa.setUsuario(usuario);

            usuario.adicionarRegistroUsuarioCaixa(usuarioCaixa);

            // An existing history entry for the same user and register is only logged. The
            // connection record is still added and saved, so repeated connections reuse one
            // history row.
            if (findHistoricoFuncionarioCaixa(usuario, caixa) != null) {
                log.error("Já existe um histórico para esse caixa");
            } else {
                HistoricoConexaoCaixa historico = new HistoricoConexaoCaixa();
                historico.setCaixa(caixa);
                historico.setEmpresa(EmpresaHelper.getEmpresaLogada());
                historico.setUsuario(usuario);
                new HistoricoConexaoCaixaService().salvar(historico);
            }

            // The service must hold the modified user before salvarUsuario is called, because
            // salvarUsuario takes no argument.
            serviceUsuario.setUsuario(usuario);
            serviceUsuario.salvarUsuario();

            log.info(String.format("Usuário %s conectou-se ao caixa num. %s com sucesso.", usuario.getNome(),
                                   caixa.getId()));
            NotifierHelper.notifySuccess("Conectado com sucesso!",
                                         String.format("Conectado ao caixa nº %s com sucesso.", caixa.getId()));
        } catch (Exception e) {
            log.error(
                    "Ocorreu um erro ao conectar-se ao caixa de outro usuário.",
                    e
            );

            MessageHelper.openErrorStatus(
                    "Ocorreu um erro ao conectar-se ao caixa",
                    e.getMessage(),
                    ExceptionHelper.getStackTrace(e)
            );
            // revertChanges runs after the error dialog, so the dialog still shows the original
            // exception before pending entity changes are discarded.
            EntityManagerHelper.revertChanges();
        }
    }

    /**
     * Removes the logged-in user's connection to this register and stamps the disconnection time
     * on the matching history entry. The user who opened the register is refused and must close it
     * instead.
     */
    private void desconectarCaixaOutroUsuario() {
        Usuario usuario = UsuarioHelper.getUsuarioLogado();
        UsuarioService serviceUsuario = new UsuarioService();

        // Compares ids rather than entities. With caixa owned by user 5 and the logged-in user
        // also being 5, the method stops with an error before anything changes.
        if (caixa.getUsuario().getId().equals(usuario.getId())) {
            MessageHelper.openError("Seu usuário abriu o caixa. Feche o caixa para sair.");
            return;
        }

        try {
            UsuarioCaixa registroUsuarioCaixa = null;
            // Scans the user's open connection records for the one whose register equals the
            // register held by UsuarioHelper and whose company equals the logged-in company. The
            // first match wins.
            for (UsuarioCaixa usuarioCaixa : usuario.getCaixasAbertos()) {
                if (usuarioCaixa.getCaixa().equals(UsuarioHelper.getCaixaUsuarioLogado()) && usuarioCaixa.getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
                    registroUsuarioCaixa = usuarioCaixa;
                    break;
                }
            }

            // When no matching record is found, nothing is removed, but the history update and the
            // user save below still run.
            if (registroUsuarioCaixa != null) {
                usuario.removerRegistroUsuarioCaixa(registroUsuarioCaixa);
            }

            // A missing history entry is only logged. When one exists, it is fetched again, given
            // the current time as disconnection date and saved.
            if (findHistoricoFuncionarioCaixa(usuario, caixa) == null) {
                log.error("Não existe um histórico para esse caixa");
            } else {
                HistoricoConexaoCaixa historico = findHistoricoFuncionarioCaixa(usuario, caixa);
                historico.setDataDesconexao(new Date());
                new HistoricoConexaoCaixaService().salvar(historico);
            }

            // The user here is the helper's instance, not one reloaded by id as in
            // criaConexaoCaixaUsuario. It is handed to the service before saving.
            serviceUsuario.setUsuario(usuario);
            serviceUsuario.salvarUsuario();

            log.info(String.format("Usuário %s desconectou-se do caixa num. %s com sucesso.", usuario.getNome(),
                                   caixa.getId()));
            NotifierHelper.notifySuccess("Desconectado com sucesso!",
                                         String.format("Desconectado do caixa nº %s com sucesso.", caixa.getId()));
        } catch (Exception e) {
            log.error("Ocorreu um erro ao desconectar-se do caixa de outro usuário.", e);

            MessageHelper.openErrorStatus(
                    "Ocorreu um erro ao desconectar-se do caixa",
                    e.getMessage(),
                    ExceptionHelper.getStackTrace(e)
            );
            // As in criaConexaoCaixaUsuario, pending changes are reverted only after the error has
            // been shown.
            EntityManagerHelper.revertChanges();
        }
    }

    /**
     * Looks up the connection history entry for a user and register through a new
     * HistoricoConexaoCaixaService. A null result means no entry exists, which is how both callers
     * decide between creating and updating.
     */
    private HistoricoConexaoCaixa findHistoricoFuncionarioCaixa(
            Usuario usuario,
            Caixa caixa
    ) {
        return new HistoricoConexaoCaixaService().findHistoricoCaixaUsuario(usuario, caixa);
    }

    /**
     * Sends the movement report straight to the printer, with no preview, using the copy count
     * configured for it.
     */
    public void imprimirRelatorioMovimentacaoCaixa() {
        // The report is skipped when the summary model is IMPRESSAO_A4 and the movement-report
        // printer is an A4 sheet. In that configuration generateReportResumo already puts a
        // movement report at the front of the A4 summary.
        if (getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_A4)
            && TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa())) {
            return;
        }
        log.info("Gerando relatório de movimentação no caixa");
        try {
            //Relatorio de movimentação
            ShowMovimentacaoCaixaCommand command = new ShowMovimentacaoCaixaCommand();
            command.setCaixa(caixa);
            // The A4 flag comes from the printer type configured for the movement report, not from
            // the summary model checked above.
            command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa()));
            command.setImprimirAutomaticamente(true);
            command.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioMovimentacaoCaixa());
            command.setVisualizar(false);
            // Errors from the command are only logged, so the caller and the user get no dialog
            // when this fails.
            command.executeNoParametros();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de movimentações no caixa.", e);
        }
    }

    /**
     * Same skip rule and A4 choice as imprimirRelatorioMovimentacaoCaixa, but the report is shown
     * in the viewer and not printed, so no copy count is set.
     */
    public void visualizarRelatorioMovimentacaoCaixa() {
        if (getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_A4)
            && TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa())) {
            return;
        }
        log.info("Gerando relatório de movimentação no caixa");
        try {
            //Relatorio de movimentação
            ShowMovimentacaoCaixaCommand command = new ShowMovimentacaoCaixaCommand();
            command.setCaixa(caixa);
            command.setVisualizar(true);
            command.setImprimirAutomaticamente(false);
            command.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa()));
            command.executeNoParametros();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de movimentações no caixa.", e);
        }
    }

    /**
     * Opens the withdrawal report for this register in the viewer only. Failures are logged and
     * not shown.
     */
    public void gerarRelatorioSangria() {
        log.info("Gerando relatório de sangrias");
        try {
            ShowSangriaDeCaixaCommand commandSangria = new ShowSangriaDeCaixaCommand(caixa);
            commandSangria.setVisualizar(true);
            commandSangria.setImprimirAutomaticamente(false);
            commandSangria.executeNoParametros();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de sangria no caixa.", e);
        }
    }

    /**
     * Opens the sold-products report in the viewer, with page format taken from the printer type
     * configured for that report.
     */
    public void gerarRelatorioProdutosVendidos() {
        log.info("Gerando relatório de produtos vendidos");
        try {
            ShowRelatorioProdutosVendidosCommand commandProdutosVendidos = new ShowRelatorioProdutosVendidosCommand(
                    caixa);
            commandProdutosVendidos.setVisualizar(true);
            commandProdutosVendidos.setImprimirAutomaticamente(false);
            commandProdutosVendidos.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioProdutosVendidos()));
            commandProdutosVendidos.executeNoParametros();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de produtos vendidos.", e);
        }
    }

    /**
     * Prints the sold-products report automatically, with its own copy count and A4 flag, on the
     * printer group configured for that report.
     */
    public void imprimirRelatorioProdutosVendidos() {
        log.info("Gerando relatório de produtos vendidos");
        try {
            ShowRelatorioProdutosVendidosCommand commandProdutosVendidos = new ShowRelatorioProdutosVendidosCommand(caixa);
            commandProdutosVendidos.setImprimirAutomaticamente(true);
            commandProdutosVendidos.setVisualizar(false);
            commandProdutosVendidos.setPrintNumber(
                    ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRealtorioProdutosVendidos());
            commandProdutosVendidos.setImprimirA4(TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioProdutosVendidos()));
            // setImpressoraPersonalizada(true) is paired with the configured group, so the command
            // is directed to that group and not to a default printer.
            commandProdutosVendidos.setImpressoraPersonalizada(true);
            commandProdutosVendidos.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioProdutosVendidos());
            commandProdutosVendidos.executeNoParametros();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao imprimir o relatório de produtos vendidos.", e);
        }
    }

    /**
     * Prints the card reconciliation report through execute(null) rather than executeNoParametros.
     * It reuses the copy count and printer group configured for the sales summary.
     */
    public void imprimirRelatorioConferenciaCartoes() {
        log.info("Gerando relatório de conferência de cartões");
        try {
            ShowResumoCartoesCommand commandProdutosVendidos = new ShowResumoCartoesCommand(caixa);
            commandProdutosVendidos.setImprimirAutomaticamente(true);
            commandProdutosVendidos.setVisualizar(false);
            commandProdutosVendidos.setPrintNumber(
                    ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioResumoVendas());
            commandProdutosVendidos.setImpressoraPersonalizada(true);
            commandProdutosVendidos.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioResumoVendasAndCaixa());
            commandProdutosVendidos.execute(null);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao imprimir o relatório de conferência de cartões.", e);
        }
    }

    /**
     * Shows the card reconciliation report in the viewer. No copy count or printer group is set
     * because nothing is printed.
     */
    public void gerarRelatorioConferenciaCartoes() {
        log.info("Gerando relatório de conferência de cartões");
        try {
            ShowResumoCartoesCommand commandProdutosVendidos = new ShowResumoCartoesCommand(caixa);
            commandProdutosVendidos.setVisualizar(true);
            commandProdutosVendidos.setImprimirAutomaticamente(false);
            commandProdutosVendidos.execute(null);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de conferência de cartões.", e);
        }
    }

    /**
     * Shows the grouped summary report for this register in the viewer only.
     */
    public void gerarRelatorioResumoAgrupado() {
        log.info("Gerando relatório de resumo agrupado.");
        try {
            ShowRelatorioResumoAgrupadoCommand command = new ShowRelatorioResumoAgrupadoCommand(caixa);
            command.setVisualizar(true);
            command.setImprimirAutomaticamente(false);
            command.execute(null);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de resumo agrupado.", e);
        }
    }

    /**
     * Prints the Pix summary using the same copy count and printer group as the card
     * reconciliation print, both read from the sales-summary settings.
     */
    public void imprimirRelatorioResumoPix() {
        log.info("Gerando relatório de resumo de pix");
        try {
            ShowResumoPixCommand commandResumoPix = new ShowResumoPixCommand(caixa);
            commandResumoPix.setImprimirAutomaticamente(true);
            commandResumoPix.setVisualizar(false);
            commandResumoPix.setPrintNumber(
                    ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioResumoVendas());
            commandResumoPix.setImpressoraPersonalizada(true);
            commandResumoPix.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioResumoVendasAndCaixa());
            commandResumoPix.execute(null);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao imprimir o relatório de conferência de cartões.", e);
        }
    }

    /**
     * Shows the Pix summary in the viewer. Failures are logged only.
     */
    public void gerarRelatorioResumoPix() {
        log.info("Gerando relatório de resumo de pix");
        try {
            ShowResumoPixCommand commandResumoPix = new ShowResumoPixCommand(caixa);
            commandResumoPix.setVisualizar(true);
            commandResumoPix.setImprimirAutomaticamente(false);
            commandResumoPix.execute(null);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de conferência de cartões.", e);
        }
    }

    /**
     * Prints the withdrawal report on the withdrawal receipt printer group. The copy count is read
     * from the supply-report setting, not from a withdrawal-specific one.
     */
    public void imprimirRelatorioSangria() {
        log.info("Gerando relatório de sangrias");
        try {
            ShowSangriaDeCaixaCommand commandSangria = new ShowSangriaDeCaixaCommand(caixa);
            commandSangria.setImprimirAutomaticamente(true);
            commandSangria.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioSuprimento());
            commandSangria.setVisualizar(false);
            commandSangria.setImpressoraPersonalizada(true);
            commandSangria.setGrupoImpresaPersonalizada(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoComprovanteSangria());
            commandSangria.executeNoParametros();
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de sangria no caixa.", e);
        }
    }

    /**
     * Builds the combined summary once and reuses the same JasperPrint for printing and for the
     * viewer. An empty result stops here with only a log line, so neither happens. JRException
     * from building the report propagates.
     */
    public void imprimirVisualizarRelatorioResumo() throws JRException {
        JasperPrint jprint = generateReportResumo();
        if (jprint.getPages().isEmpty()) {
            log.info("Deve ser realizada uma venda para gerar o relatório de venda!");
            return;
        }

        // Printing and viewing are controlled by separate settings, so a summary can be printed,
        // viewed, both or neither.
        if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteRelatoriosResumos()) {
            log.info("Enviando o relatório de resumo de caixa para a impressora");
            // With a printer group configured, the pages go to that group. Without one, a null
            // group is passed and the printer cutter is then triggered through
            // acionarGuilhotinaImpressora, a call made only on this branch.
            if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioResumoVendasAndCaixa() != null) {
                VelvonorReportCommand.imprimirImpressoraPersonalizada(
                        jprint,
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getGrupoImpressaoRelatorioResumoVendasAndCaixa(),
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioResumoVendas()
                );
            } else {
                VelvonorReportCommand.imprimirImpressoraPersonalizada(
                        jprint,
                        null,
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioResumoVendas()
                );

                JasperReportsGenerator.acionarGuilhotinaImpressora(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada());
            }
        }

        // The viewer receives the same pages that were printed, so it matches the printed copy.
        if (getParametrosFechamentoCaixa().isGerarRelatorioResumos()) {
            log.info("Criando a visualização do relatório de resumo de caixa.");
            //Visualiza o relatório de resumo
            VelvonorReportCommand.getReportView().setReport(jprint);
        }
    }

    /**
     * Prints the sales detail report for the register's open-to-close period through executeCaixa.
     * There is no try/catch, so any exception reaches the caller.
     */
    public void imprimirRelatorioDetalheVendas() {
        log.info("Gerando a impressão do relatório de resumo de caixa.");

        ShowDetalhamentoNotaFiscal command = new ShowDetalhamentoNotaFiscal(getParametrosDetalheVenda());
        command.setImprimirAutomaticamente(true);
        command.setPrintNumber(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getPrintNumberRelatorioDetalhamentoVendas());
        command.setVisualizar(false);
        command.executeCaixa();
    }

    /**
     * Shows the same sales detail report in the viewer, built from the same parameter map as the
     * print version.
     */
    public void visualizarRelatorioDetalheVendas() {
        log.info("Criando a visualização do relatório de resumo de caixa.");

        ShowDetalhamentoNotaFiscal command = new ShowDetalhamentoNotaFiscal(getParametrosDetalheVenda());
        command.setVisualizar(true);
        command.setImprimirAutomaticamente(false);
        command.executeCaixa();
    }

    /**
     * Parameters for the sales summary reports. The register's id list, the logged-in company, the
     * logo and the SQL text are loaded from the classpath resource reports/sqls/resumoVendas.sql.
     */
    private Map<String, Object> getParametrosResumoVendas() {
        Map<String, Object> param = new HashMap<>();

        param.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
        param.put("imagem", ImageHelper.getImagemLogo());
        param.put("listaCaixas", FormatterHelper
                .gerarStringIdElement(Lists.newArrayList(caixa)));

        // The dates are formatted as yyyy-MM-dd HH:mm:ss and wrapped in single quotes, so the
        // value is a quoted string literal rather than a Date, unlike getParametrosResumoCaixa.
        param.put("DATA_INICIAL", new StringBuilder("'").append(FormatterHelper
                .formatDataMask(caixa.getDataAbertura(), "yyyy-MM-dd HH:mm:ss")).append("'").toString());
        param.put("DATA_FINAL", new StringBuilder("'").append(FormatterHelper
                .formatDataMask(caixa.getDataFechamento(), "yyyy-MM-dd HH:mm:ss")).append("'").toString());

        // A read failure is logged and the map is returned without the sql key, so the report
        // still runs with the parameters set so far.
        try {
            param.put("sql", FileHelper.inputStreamToString(JasperReportsGenerator.class
                                                                    .getClassLoader().getResourceAsStream("reports/sqls/resumoVendas.sql"), "UTF-8"));
        } catch (IOException e) {
            log.error(e.getMessage(), e);
        }

        return param;
    }

    /**
     * Parameters for the register summary reports. Dates are passed as Date objects, and USUARIO
     * is the logged-in user, which need not be the user who opened caixa.
     */
    private Map<String, Object> getParametrosResumoCaixa() {
        Map<String, Object> parametro = new HashMap<>();

        parametro.put("EMPRESA", EmpresaHelper.getEmpresaLogada().getId());
        parametro.put("USUARIO", UsuarioHelper.getUsuarioLogado().getId());
        parametro.put("listaCaixas", FormatterHelper
                .gerarStringIdElement(Lists.newArrayList(caixa)));

        parametro.put("DATA_INICIAL", caixa.getDataAbertura());
        parametro.put("DATA_FINAL", caixa.getDataFechamento());
        parametro.put("ocultarEstornos",
                      PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos());

        // SUBREPORT_DIR lets the report find its subreports under the path from
        // FileHelper.reportsPath().
        parametro.put("SUBREPORT_DIR", FileHelper.reportsPath());
        return parametro;
    }

    /**
     * Parameters for the movement reports, including a title built from the register id and the
     * opener's name, for example "Movimentação do caixa Nº 7 de " followed by that name.
     */
    private Map<String, Object> getParametrosMovCaixa() {
        Map<String, Object> parametro = new HashMap<>();

        parametro.put("CAIXA_ID", caixa.getId());
        parametro.put("TITULO_RELATORIO",
                      new StringBuilder("Movimentação do caixa Nº ").append(caixa.getId()).append(" de ").append(caixa
                                                                                                                         .getUsuario().getNome()).toString());
        parametro.put("EMPRESA_ID", EmpresaHelper.getEmpresaLogada().getId());
        parametro.put("imagem", ImageHelper.getImagemLogo());
        // FECHAMENTOCAIXA sums the two informed closing values. For example, 100.00 informed in
        // other forms plus 20.00 informed in cheques gives 120.00. VALORCAIXA is the computed
        // total set in fecharCaixa.
        parametro
                .put("FECHAMENTOCAIXA",
                     caixa.getValorFechamentoInformado().add(
                             caixa.getValorFechamentoChequeInformado()));
        parametro.put("VALORCAIXA", caixa.getValorFechamento());
        parametro.put("ABERTURACAIXA", caixa.getValorAbertura());
        parametro.put("ocultarEstornos",
                      PreferenciaHelper.getPreferenciaEmpresaLogada().isCaixaOcultarEstornos());
        // String.valueOf turns a null company name into "null" instead of failing, and the CNPJ
        // text is appended after " - ".
        parametro.put(
                "empresaRodape",
                new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial())).append(" - ").append(
                        EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
        parametro.put("imagem", ImageHelper.getImagemLogo());
        parametro.put("SUBREPORT_DIR", FileHelper.reportsPath());
        return parametro;
    }

    /**
     * Parameters for the sales detail report. The dates are formatted as yyyy-MM-dd HH:mm:ss
     * without quotes, CLIENTEID is set to null, and all four document flags are true. The company
     * id uses the lower-case key empresa.
     */
    private Map<String, Object> getParametrosDetalheVenda() {
        Map<String, Object> map = new HashMap<>();
        map.put("DATA_INICIAL",
                FormatterHelper.formatDataMask(caixa.getDataAbertura(), "yyyy-MM-dd HH:mm:ss"));
        map.put("DATA_FINAL",
                FormatterHelper.formatDataMask(caixa.getDataFechamento(), "yyyy-MM-dd HH:mm:ss"));
        map.put("CLIENTEID", null);
        map.put("NFE", true);
        map.put("NFCE", true);
        map.put("auxiliar_venda", true);
        map.put("cupom_fiscal", true);
        map.put(
                "empresaRodape",
                new StringBuilder(String.valueOf(EmpresaHelper.getEmpresaLogada().getRazaoSocial())).append(" - ")
                        .append(EmpresaHelper.getEmpresaLogada().getCnpjFormatado()).toString());
        map.put("imagem", ImageHelper.getImagemLogo());
        map.put("empresa", EmpresaHelper.getEmpresaLogada().getId());
        return map;
    }

    /**
     * Shows the voucher summary for this register in the viewer only. Failures are logged and not
     * shown.
     */
    public void gerarRelatorioResumoVales() {
        log.info("Gerando relatório de resumo de vales");
        try {
            ShowRelatorioResumoValesCommand commandProdutosVendidos = new ShowRelatorioResumoValesCommand(caixa);
            commandProdutosVendidos.setVisualizar(true);
            commandProdutosVendidos.setImprimirAutomaticamente(false);
            commandProdutosVendidos.execute(null);
        } catch (Exception e) {
            log.error("Ocorreu um erro ao gerar o relatório de produtos vendidos.", e);
        }
    }

    /**
     * Builds one JasperPrint by appending the pages of several reports, chosen by the summary
     * model. 80MM and 58MM combine the register summary, the sales summary and, when ModuloHelper
     * reports the service-invoice module, a service summary. Any other model falls through to the
     * A4 layout.
     */
    private JasperPrint generateReportResumo() throws JRException {
        log.info("Gerando relatório de resumo de vendas e caixa.");
        JasperPrint jPrint = null;

        // For 80MM, the register summary comes first. If it has pages, the sales summary is
        // appended; if it is empty, the sales summary replaces it, so the result never begins with
        // an empty report.
        if (getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_80MM)) {
            jPrint = JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_RESUMO_CAIXA_80MM,
                                                                getParametrosResumoCaixa(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
            if (!jPrint.getPages().isEmpty()) {
                jPrint.getPages().addAll(JasperReportsGenerator.generateJrxmlReport(
                        Relatorios.RELATORIO_RESUMO_VENDAS_80MM, getParametrosResumoVendas(),
                        ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null).getPages());
            } else {
                jPrint = JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_RESUMO_VENDAS_80MM,
                                                                    getParametrosResumoVendas(), ParametroImpressaoHelper
                                                                            .getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
                                                                    null);
            }

            // Services are added only with that module. If nothing has been produced so far, the
            // register summary is generated again and followed by the headed service report, or
            // replaced by it when still empty. Otherwise the variant without a header is appended,
            // since a header is already on the first page. For example, 2 register pages plus 1
            // sales page yields 3 pages followed by the headerless service pages.
            if (ModuloHelper.containsNotaFiscalServico()) {
                if (jPrint.getPages().isEmpty()) {
                    jPrint.getPages().addAll(JasperReportsGenerator.generateJrxmlReport(
                            Relatorios.RELATORIO_RESUMO_CAIXA_80MM, getParametrosResumoCaixa(),
                            ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
                                    .getMargemLeftRelatorioResumoCaixa(), null).getPages());
                    if (!jPrint.getPages().isEmpty()) {
                        jPrint.getPages().addAll(JasperReportsGenerator.generateJrxmlReport(
                                Relatorios.RELATORIO_RESUMO_SERVICOS_80MM, getParametrosResumoVendas(),
                                ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
                                        .getMargemLeftRelatorioResumoCaixa(), null).getPages());
                    } else {
                        jPrint = JasperReportsGenerator.generateJrxmlReport(
                                Relatorios.RELATORIO_RESUMO_SERVICOS_80MM, getParametrosResumoVendas(),
                                ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
                                        .getMargemLeftRelatorioResumoCaixa(), null);
                    }
                } else {
                    jPrint.getPages().addAll(JasperReportsGenerator.generateJrxmlReport(
                            Relatorios.RELATORIO_RESUMO_SERVICOS_80MM_SEM_CABECALHO, getParametrosResumoVendas(),
                            ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada()
                                    .getMargemLeftRelatorioResumoCaixa(), null).getPages());
                }
            }

            // Returning here keeps the 80MM result from reaching the A4 code and its appended A4
            // sales summary.
            return jPrint;
        } else if (getParametrosFechamentoCaixa().getModeloRelatorioResumoVendas().equals(TipoImpressoraEnum.IMPRESSAO_58MM)) {
            jPrint =
                    JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_RESUMO_CAIXA_58MM,
                                                               getParametrosResumoCaixa(), ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
            if (!jPrint.getPages().isEmpty()) {
                jPrint.getPages()
                        .addAll(JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_RESUMO_VENDAS_58MM,
                                                                           getParametrosResumoVendas(),
                                                                           ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null)
                                        .getPages());
            } else {
                jPrint = JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_RESUMO_VENDAS_58MM,
                                                                    getParametrosResumoVendas(),
                                                                    ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
            }

            if (ModuloHelper.containsNotaFiscalServico()) {
                if (jPrint.getPages().isEmpty()) {
                    jPrint.getPages()
                            .addAll(JasperReportsGenerator.generateJrxmlReport(Relatorios.RELATORIO_RESUMO_CAIXA_58MM,
                                                                               getParametrosResumoCaixa(),
                                                                               ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null)
                                            .getPages());
                    if (!jPrint.getPages().isEmpty()) {
                        jPrint.getPages().addAll(JasperReportsGenerator.generateJrxmlReport(
                                Relatorios.RELATORIO_RESUMO_SERVICOS_55MM, getParametrosResumoVendas(),
                                ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(),
                                null).getPages());
                    } else {
                        jPrint = JasperReportsGenerator.generateJrxmlReport(
                                Relatorios.RELATORIO_RESUMO_SERVICOS_55MM, getParametrosResumoVendas(),
                                ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null);
                    }
                } else {
                    jPrint.getPages().addAll(JasperReportsGenerator.generateJrxmlReport(
                            Relatorios.RELATORIO_RESUMO_SERVICOS_58MM_SEM_CABECALHO, getParametrosResumoVendas(),
                            ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getMargemLeftRelatorioResumoCaixa(), null).getPages());
                }
            }

            // Returning here keeps the 58MM result out of the A4 code below.
            return jPrint;
        }

        // For A4, a movement-report printer that is not an A4 sheet gives only the A4 register
        // summary. An A4 sheet puts a movement report, summarized or detailed according to
        // isModeloResumidoMovimentacaoCaixa, before that summary.
        if (!TipoImpressoraEnum.isFolhaA4(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRelatorioMovCaixa())) {
            jPrint = JasperReportsGenerator.generateReport(Relatorios.RELATORIO_RESUMO_CAIXA_A4, getParametrosResumoCaixa());
        } else {
            if (getParametrosFechamentoCaixa().isModeloResumidoMovimentacaoCaixa()) {
                jPrint = JasperReportsGenerator
                        .generateReport(Relatorios.MOVIMENTACAO_CAIXA, getParametrosMovCaixa());
                jPrint.getPages().addAll(JasperReportsGenerator
                                                 .generateReport(Relatorios.RELATORIO_RESUMO_CAIXA_A4, getParametrosResumoCaixa()).getPages());
            } else {
                jPrint = JasperReportsGenerator.generateReport(Relatorios.MOVIMENTACAO_CAIXA_DETALHADO,
                                                               getParametrosMovCaixa());
                jPrint.getPages().addAll(JasperReportsGenerator
                                                 .generateReport(Relatorios.RELATORIO_RESUMO_CAIXA_A4, getParametrosResumoCaixa()).getPages());
            }
        }

        //Inclui o resumo de vendas em todos os modelos A4
        jPrint.getPages()
                .addAll(JasperReportsGenerator.generateReport(Relatorios.RELATORIO_RESUMO_VENDAS_A4_SEM_CABECALHO,
                                                              getParametrosResumoVendas()).getPages());

        // On the A4 path the result always ends with the headerless sales summary appended above,
        // whichever movement variant came first.
        return jPrint;
    }
}
