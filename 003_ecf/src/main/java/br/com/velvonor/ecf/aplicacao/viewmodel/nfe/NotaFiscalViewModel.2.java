package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.ExpiredCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NoCertificateException;
import br.com.velvonor.ecf.aplicacao.exceptions.NullNotaFiscalException;
import br.com.velvonor.ecf.aplicacao.helpers.BloqueioSistemaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CertificadoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CodigoRetornoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.ecf.aplicacao.services.CartaCorrecaoService;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.PedidoService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoService;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.PedidoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cartaCorrecaoV2.CartaCorrecao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.ecf.telas.dialogs.ConsultaStatusDialog;
import br.com.velvonor.ecf.telas.views.CancelamentoNFesView;
import br.com.velvonor.ecf.telas.views.InutilizarNFeView;
import br.com.velvonor.ecf.telas.views.NotaFiscalView;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.retorno.IRetornoSituacaoNota;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;

public class NotaFiscalViewModel extends NotaFiscalService {

    private static org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(NotaFiscalViewModel.class);

    private boolean janela;


    /**
     * Checks that a note can be queried at SEFAZ. It returns CANCEL_STATUS after showing the user
     * a message, or OK_STATUS when the stored note is not voided and the certificate passes
     * validation.
     */
    private IStatus validarConsultaNotaFiscal(NotaFiscal notaFiscal) {
        try {
            if (notaFiscal == null)
                throw new NullNotaFiscalException();

            // The lookup is by id, so the voided check sees the persisted return code rather than
            // the one in the caller's copy.
            NotaFiscal nota = findNotaFiscal(notaFiscal.getNotaFiscalId());

            if (nota.getCodigoRetorno() != null && CodigoRetornoHelper.isInutilizado(nota.getCodigoRetorno())) {
                log.warn("Não é possível consultar essa nota pois ela foi inutilizada e não consta na base de dados da SEFAZ.");
                NotifierHelper.notifyWarn("Atenção!", "Não é possível consultar essa nota pois ela foi inutilizada e não consta na base de dados da SEFAZ.");
                return Status.CANCEL_STATUS;
            }
            CertificadoHelper.validarCertificado();
            return Status.OK_STATUS;
        } catch (NullNotaFiscalException ex) {
            log.error("Nota Fiscal de Consumidor não informada.", ex);
            MessageHelper.openErrorStatus("Nota Fiscal não foi informada", ex.getMessage(),
                    ExceptionHelper.getStackTrace(ex));
            return Status.CANCEL_STATUS;
        } catch (ExpiredCertificateException ex) {
            MessageHelper.openErrorStatus("Certificado digital está vencido", ex.getMessage());
            log.error("Certificado digital está vencido.", ex);
            return Status.CANCEL_STATUS;
        } catch (NoCertificateException ex) {
            MessageHelper.openErrorStatus("Não encontrado o certificado digital", ex.getMessage());
            log.error("Certificado digital não foi encontrado.", ex);
            return Status.CANCEL_STATUS;
        }
    }

    private void processaRetornoConsultaStatus(NotaFiscal nota, IRetornoSituacaoNota retorno) {

        boolean alterou = false;
        // The inexistent, stopped-webservice and "561" replies leave the note untouched and fall
        // through to the warning at the end.
        if (!CodigoRetornoHelper.isInexistente(retorno.getCodigoRetorno()) && !CodigoRetornoHelper.isWebserviceServicoParalisado(retorno.getCodigoRetorno())
                && !CodigoRetornoHelper.isWebserviceServicoParalisadoSemPrevisao(retorno.getCodigoRetorno()) && !"561".equals(retorno.getCodigoRetorno())) {
            // The message is shown through asyncExec so it reaches the UI thread, and the early
            // return means nothing is persisted for this reply.
            if ("526".equals(retorno.getCodigoRetorno())) {
                Display.getDefault()
                        .asyncExec(() -> MessageHelper.openWarningMultiStatus("German Tech Gourmet",
                                "A SEFAZ somente permite consultar Chave de Acesso com atraso inferior a 6 meses.",
                                "Código do erro: " + retorno.getCodigoRetorno(), "Mensagem do erro: " + retorno.getMensagemRetorno()));
                return;
            }

            // With no digest in the reply, the reply's code and message are copied straight into
            // the note.
            if (retorno.getDigestValue() == null) {
                nota.setCodigoRetorno(retorno.getCodigoRetorno());
                nota.setMensagemRetorno(retorno.getMensagemRetorno());
            } else if (nota.getCodigoRetorno() == null || !nota.getCodigoRetorno().equals(retorno.getCodigoRetorno())) {
                if (nota.getDigestValue() == null || !nota.getDigestValue().equals(retorno.getDigestValue())) {
                    log.error(
                            "Não é possível consultar essa nota, pois ela foi transmitida em duplicidade e seus dados estão diferentes dos da SEFAZ.");
                    return;
                } else {
                    nota.setCodigoRetorno(retorno.getCodigoRetorno());
                    nota.setMensagemRetorno(retorno.getMensagemRetorno());
                    alterou = true;
                    log.info("Alterado o status da NF-e, pois o digestValue da NF-e é igual da NF-e da chave de acesso consultada.");
                }
            }

            // This assignment does not mark the note as changed. Only the non-blank check further
            // down sets alterou for the event protocol.
            nota.setProtocoloEventoNfe(retorno.getXmlProtocoloEvento());

            // A note whose stored code is "102" keeps its code, message, protocol and
            // authorization date whatever the reply says.
            if (nota.getCodigoRetorno() == null || !nota.getCodigoRetorno().equals("102")) {
                // Null, empty or different stored values are replaced, and the change is flagged
                // so the note gets saved.
                if (nota.getCodigoRetorno() == null || nota.getCodigoRetorno().equals("") || !nota.getCodigoRetorno().equals(retorno.getCodigoRetorno())) {
                    nota.setCodigoRetorno(retorno.getCodigoRetorno());
                    alterou = true;
                }

                if (nota.getMensagemRetorno() == null || nota.getMensagemRetorno().equals("") || !nota.getMensagemRetorno().equals(retorno.getMensagemRetorno())) {
                    nota.setMensagemRetorno(retorno.getMensagemRetorno());
                    alterou = true;
                }


                // The protocol number is refreshed only for these three reply codes.
                if (Arrays.asList("100", "150", "110").contains(retorno.getCodigoRetorno())) {
                    if (StringUtils.isBlank(nota.getNumeroProtocolo()) || !nota.getNumeroProtocolo().equals(retorno.getNumeroProtocolo())) {
                        nota.setNumeroProtocolo(retorno.getNumeroProtocolo());
                        alterou = true;
                    }

                    // An authorization date that is already set is never overwritten. It is filled
                    // only once, from the reply's receipt date.
                    if (CodigoRetornoHelper.isAutorizado(retorno.getCodigoRetorno()) && nota.getDataAutorizacao() == null) {
                        nota.setDataAutorizacao(retorno.getDataRecebimento());
                        alterou = true;
                    }
                }
            }


            if (StringUtils.isNotBlank(retorno.getXmlProtocoloEvento())) {
                nota.setProtocoloEventoNfe(retorno.getXmlProtocoloEvento());
                alterou = true;
            }

            if (alterou) {

                // The service works on the notaFiscal field, so the note is loaded into it before
                // the accounts step and the save, and cleared afterwards.
                this.setNotaFiscal(nota);

                // This reads the field just assigned above, so it tests the note's updated code
                // and not the reply's.
                if (CodigoRetornoHelper.isAutorizado(notaFiscal.getCodigoRetorno())) {
                    gerarContasNota();
                }
                this.setNotaFiscal(nota);

                saveOrUpdate();

                this.setNotaFiscal(null);
            }
            // The XML is sent to the accounting integrations on every valid reply, whether or not
            // the note changed.
            if (EmpresaHelper.getParametroIntegracaoContabilidade() != null) {
                if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoSiegAtiva()
                        && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoSieg().isEnvioAutomaticoXmlAposEmissaoNfe()) {
                    enviarXmlApiSieg(notaFiscal);
                }
                if (EmpresaHelper.getParametroIntegracaoContabilidade().isItegracaoDominioAtiva()
                        && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio() != null
                        && EmpresaHelper.getParametroIntegracaoContabilidade().getIntegracaoDominio().isEnvioAutXmlAposEmissaoNfe()) {
                    enviarXmlApiDominio(notaFiscal);
                }
            }
            // The status dialog appears only when the janela flag is set. Callers that run without
            // a window skip it.
            if (janela) {
                ConsultaStatusDialog consulta = new ConsultaStatusDialog(retorno);
                consulta.open();
            }
        } else {
            Display.getDefault()
                    .asyncExec(() -> MessageHelper.openWarningMultiStatus("German Tech Gourmet",
                            "Essa nota não consta na base de dados da SEFAZ, não é possível consultá-la.",
                            "Código do erro: " + retorno.getCodigoRetorno(), "Mensagem do erro: " + retorno.getMensagemRetorno()));
        }
    }

    /**
     * Reloads the data of an open view after a note changes. A null id, or a view that is not
     * open, does nothing. The view id decides which cast and reload run.
     */
    public void atualizarView(String viewID) {

        if (viewID == null) {
            return;
        }

        // This expects an active workbench window and page, so it has to run on the UI thread.
        IViewPart part = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(viewID);
        if (part != null) {

            if (part.getViewSite().getId().equals("br.com.velvonor.ecf.view.visualizarNotaFiscalView")) {
                NotaFiscalView view = (NotaFiscalView) part;
                view.buscarPorPeriodoStatus();
            }

            if (part.getViewSite().getId().equals("br.com.velvonor.ecf.view.CancelamentoNFesView")) {
                CancelamentoNFesView view = (CancelamentoNFesView) part;
                view.buscarNotasCancelaveis();
            }

            if (part.getViewSite().getId().equals("br.com.velvonor.nfe.inutilizarNfeView")) {
                InutilizarNFeView view = (InutilizarNFeView) part;
                view.buscarFaixasInutilizadas();
                view.buscarNotasInutilizaveis();
            }
        }
    }

    /**
     * Builds the note's XML with its processing protocol. It uses the note's own environment and
     * the logged-in company's certificate, regime and state.
     */
    public String getXmlProcNFe(NotaFiscal nota) throws Exception {
        // Obtém o construtor responsável por fornecer o aplicativo
        ConstrutorAplicativoNFe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFe();

        // The certificate and tax regime are checked before configuring, so the caller gets a
        // specific exception instead of a failure inside the builder.
        if (EmpresaHelper.getCertificadoEmpresaLogada() == null) {
            throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
        }

        if (EmpresaHelper.getRegimeEmpresa() == null) {
            throw new NullRegimeTributarioEmpresaException();
        }

        construtorAplicativo.setConfiguracoes(nota.getTipoAmbiente(), // Define o tipo de ambiente
                EmpresaHelper.getCertificadoEmpresaLogada(), // Define o certificado digital que será utilizado na conexão.
                EmpresaHelper.getRegimeEmpresa(), // Define o tipo de Regime Tributário da Empresa
                PreferenciaHelper.getTipoEmissaoNFe(), // Define o tipo de emissão utilizada na Nota Fiscal Eletrônica
                VersaoHelper.getVersao(), // Define a versão da NFe a ser utilizada
                EmpresaHelper.getEstadoEmpresaLogada(), // Define a unidade federativa a ser conectada
                EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi(), // Define habilitação do envio do IPI
                null);
        // Através do construtorAplicativo é construído o aplicativo e o mesmo é retornado. A partir deste momento já é possivel efetuar os serviços disponíveis para o aplicativo.
        return construtorAplicativo.construirAplicativo().construirtXmlComProcNFe(nota);

    }

    /**
     * Transmission is blocked while the system is locked or the note is null. It is also blocked
     * once the note has reached a final state: authorized, cancelled, voided, denied or duplicate.
     */
    public boolean isLiberadaTransmissaoNfe(NotaFiscal nfe) {

        if (BloqueioSistemaHelper.isSistemaBloquado()) {
            return false;
        }

        if (nfe == null) {
            return false;
        }

        if (!CodigoRetornoHelper.isAutorizado(nfe.getCodigoRetorno()) && !CodigoRetornoHelper.isCancelado(nfe.getCodigoRetorno())
                && !CodigoRetornoHelper.isInutilizado(nfe.getCodigoRetorno()) && !CodigoRetornoHelper.isDenegado(nfe.getCodigoRetorno())
                && !CodigoRetornoHelper.isDuplicidade(nfe.getCodigoRetorno())) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isNfeAutorizada(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        return (CodigoRetornoHelper.isAutorizado(nfe.getCodigoRetorno()));
    }

    public boolean isNfeCancelada(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        return (CodigoRetornoHelper.isCancelado(nfe.getCodigoRetorno()));
    }

    public boolean isNfeInutilizada(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        return (CodigoRetornoHelper.isInutilizado(nfe.getCodigoRetorno()));
    }

    /**
     * A note counts as having a correction letter whenever the service finds one linked to it.
     */
    public boolean isNfeCartaCorrecao(NotaFiscal nfe) {

        if (nfe == null) {
            return false;
        }

        CartaCorrecao carta = new CartaCorrecaoService().getCartaCorrecaoFrom(nfe);
        if (carta != null) {
            return true;
        }
        return false;
    }

    /**
     * The note can be edited while it has no return code, or while its code is outside
     * CodigoRetornoHelper.statusValidos(). This uses the notaFiscal field, which must not be null.
     */
    public boolean isLiberadaEdicao() {

        return notaFiscal.getCodigoRetorno() == null || !CodigoRetornoHelper.statusValidos()
                .contains(notaFiscal.getCodigoRetorno());
    }

    public void atualizaStatusNotaGeradaPedido() {
        atualizaStatusNotaGeradaPedido(notaFiscal);
    }

    /**
     * Marks every order behind the note as NOTA_GERADA. The situation becomes concluded when all
     * items have an invoice item, and partially concluded otherwise. For example, 3 of 5 items
     * invoiced gives partially concluded. An order with no items counts as 0 == 0, so it is
     * concluded.
     */
    public void atualizaStatusNotaGeradaPedido(NotaFiscal notaFiscal) {
        if (notaFiscal.getOrigemVenda() != null && !notaFiscal.getOrigemVenda().isEmpty()) {
            for (VendasOrigem origem : notaFiscal.getOrigemVenda()) {
                if (origem.getPedido() != null) {
                    int totalFaturados = 0;
                    int totalItens = origem.getPedido().getProdutos().size();

                    for (ItemPedido item : origem.getPedido().getProdutos()) {
                        if (item.getFaturaItem() == null) {
                            continue;
                        }

                        totalFaturados++;
                    }

                    PedidoService ps = new PedidoService();
                    ps.setPedido(origem.getPedido());

                    ps.getPedido().setNumeroDocumento("NF-e Nº " + notaFiscal.getNotaFiscalId().getNumero());
                    ps.getPedido().setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.NOTA_GERADA);
                    if (totalItens == totalFaturados) { // Concluiu faturar todos os itens do pedido
                        ps.getPedido().setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
                    } else if (totalItens > totalFaturados) {// Faturou parte dos itens do pedido
                        ps.getPedido()
                                .setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));

                    }
                    ps.saveOrUpdate();
                }
            }
        }
    }


    /**
     * Closes the quote behind the note and links the note to it. Nothing happens if there is no
     * quote.
     */
    public void atualizaStatusOrcamento(NotaFiscal notaFiscal) {
        if (notaFiscal.getOrcamento() != null) {
            notaFiscal.getOrcamento().setStatusOrcamento(br.com.velvonor.ecf.dominio.modelo.pedido.Status.FECHADO);
            notaFiscal.getOrcamento().setNotaFiscal(notaFiscal);
            new OrcamentoViewModel().saveOrUpdate(notaFiscal.getOrcamento());
        }
    }

    /**
     * Recomputes each origin order's status after the note returns. Orders are changed only when
     * the code is authorized, so non-authorized returns leave every order untouched.
     */
    public void atualizaStatusPedido(NotaFiscal notaFiscal, String codigoRetorno) {
        if (notaFiscal.getOrigemVenda() != null && !notaFiscal.getOrigemVenda().isEmpty()) {
            for (VendasOrigem origem : notaFiscal.getOrigemVenda()) {
                if (origem.getPedido() != null) {
                    List<ItemPedido> itensDoPedido = origem.getPedido().getProdutos();
                    int totalFaturados = 0;

                    if (!CodigoRetornoHelper.isAutorizado(codigoRetorno)) {
                        continue;
                    }

                    // The count runs over the items as loaded on the note, before the order is
                    // re-read below.
                    for (ItemPedido item : itensDoPedido) {
                        if (item.getFaturaItem() != null) {
                            totalFaturados++;
                            if (item.getFaturaItem().getNotaFiscal() != null && item.getFaturaItem()
                                    .getNotaFiscal()
                                    .equals(notaFiscal)) {
                                item.getFaturaItem()
                                        .setNotaFiscal(notaFiscal);
                            }
                        }
                    }

                    PedidoService ps = new PedidoService();
                    // The order is re-read from the database, and the origin is pointed at that
                    // copy, so the save starts from the persisted state.
                    Pedido pedido = ps.find(origem.getPedido()
                            .getId());
                    ps.setPedido(pedido);
                    origem.setPedido(pedido);

                    // The order is concluded only when every item is invoiced and no item is still
                    // pending invoicing.
                    if (itensDoPedido.size() == totalFaturados && new PedidoViewModel().getProdutosPedidoPendenteFaturado(origem
                            .getPedido())
                            .isEmpty()) { // Concluiu faturar todos os itens do pedido
                        ps.getPedido()
                                .setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.CONCLUIDO);
                        ps.getPedido()
                                .setSituacaoPedido(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO));
                    } else if (totalFaturados != 0 && !CodigoRetornoHelper.isDenegado(codigoRetorno)) {// Faturou parte dos itens do pedido
                        if (itensDoPedido.size() >= totalFaturados) {
                            ps.getPedido()
                                    .setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.PARCIAL_CONCLUIDO);
                            ps.getPedido()
                                    .setSituacaoPedido(new SituacaoService().findStatusConcluidoParcialmente(TipoArquivoEnum.PEDIDO));
                        }
                    } else {
                        ps.getPedido()
                                .setStatusPedido(br.com.velvonor.ecf.dominio.modelo.pedido.Status.ABERTO);
                        ps.getPedido()
                                .setSituacaoPedido(new SituacaoService().findStatusAberto(TipoArquivoEnum.PEDIDO));
                    }
                    ps.getPedido()
                            .setNumeroDocumento("NF-e Nº " + notaFiscal.getNotaFiscalId()
                                    .getNumero());
                    ps.saveOrUpdate();
                }

            }
        }
    }



    /**
     * Updates the voucher entry note for every payment made with the VALE form. It uses the
     * notaFiscal field.
     */
    private void atualizarObservacaoVale() {
        for (FormaPagamentoNF forma : notaFiscal.getFormasPagamento()) {
            if (forma.getForma().equals(FormaPagamentoEnum.VALE)) {
                new MovimentacaoCreditoEntradaViewModel().atualizarObservacaoVale(notaFiscal, forma.getVale());
            }
        }
    }


}
