/*
 * Order service wrapping PedidoRepository. It holds a working Pedido for saving, deleting and
 * dirty checks, passes many filtered queries through, and implements cancellation and status
 * checks. cancelarPedido is the main flow: it returns client credit and vouchers tied to the
 * order's payments, marks the order cancelled with the cancelled Situacao, saves it through the
 * held field, sends it to the ProVendas integration when linked, notifies the user and reopens the
 * quote. Numbering follows the starting-number preference for orders.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.IntegracaoProVendasHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.viewmodel.MovimentacaoCreditoEntradaViewModel;
import br.com.velvonor.ecf.aplicacao.viewmodel.OrcamentoViewModel;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.ItemPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.PedidoRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PedidoService extends VelvonorService<Pedido> {

    private Logger log = Logger.getLogger(getClass());
    protected Pedido pedido;

    @Override
    protected PedidoRepository getRepository() {
        return getInjector().getInstance(PedidoRepository.class);
    }

    public void saveOrUpdate() {
        getRepository().saveOrUpdate(pedido);
    }

    public void saveOrUpdate(Pedido pedido) {
        getRepository().saveOrUpdate(pedido);
    }

    public void delete() {
        getRepository().delete(pedido);
    }

    public Pedido find(Long id) {
        return getRepository().find(id);
    }

    public List<Pedido> findAll() {
        return getRepository().findAll();
    }

    public List<Pedido> findAll(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo, boolean dataVencimento,
            Funcionario vendedor, Status statusFilter, Situacao situacaoFilter) {
        return getRepository().findAll(dataIni, dataFim, dataEmissao, dataPrazo, dataVencimento, vendedor, statusFilter,
            situacaoFilter);
    }

    public List<Pedido> findAllOptimized(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo, boolean dataVencimento,
        Funcionario vendedor, Status statusFilter, Situacao situacaoFilter) {
        return getRepository().findAllOptimized(dataIni, dataFim, dataEmissao, dataPrazo, dataVencimento, vendedor, statusFilter,
            situacaoFilter);
    }

    public Pedido getPedido() {
        return pedido;
    }

    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

    /**
     * Same rule as the purchase-order numbering but with the order preference: with start 1 and
     * nothing stored the result is 0; with start 1 and last stored 40 it is 40.
     */
    public Long getUltimoNumero() {
        Long numInicial = 0L;
        Long ultimoNumero = getRepository().getUltimoNumero();
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialPedido() != null) {
            numInicial = PreferenciaHelper.getPreferenciaEmpresaLogada().getNumInicialPedido() - 1;
        }
        if (ultimoNumero == null) {
            return numInicial;
        }
        if (ultimoNumero > numInicial) {
            return ultimoNumero;
        }
        return numInicial;
    }

    public Pedido findByNumero(Long numeroPedido) {
        return getRepository().findByNumero(numeroPedido);
    }

    /**
     * Returns false when the order is FECHADO, CANCELADO or CONCLUIDO, or is NOTA_GERADA with a
     * situation equal to the concluded Situacao for orders; returns true for a null order, a null
     * status or any other status. The NOTA_GERADA branch runs a SituacaoService lookup each time
     * it is reached and needs getSituacaoPedido to be non-null.
     */
    public boolean isFechado(Pedido pedido) {
        if (pedido != null && pedido.getStatusPedido() != null &&
                    (pedido.getStatusPedido().equals(Status.FECHADO) ||
                    pedido.getStatusPedido().equals(Status.CANCELADO) ||
                            (pedido.getStatusPedido().equals(Status.NOTA_GERADA) && pedido.getSituacaoPedido().equals(new SituacaoService().findStatusConcluido(TipoArquivoEnum.PEDIDO))) ||
                    pedido.getStatusPedido().equals(Status.CONCLUIDO))) {
            return false;
        }
        return true;
    }

    /**
     * Reads only the status string for the id and returns true when it is one of the four listed
     * statuses. Here NOTA_GERADA counts whatever the situation is, and a null status string throws
     * NullPointerException.
     */
    public boolean isFechado(Long id) {
        String status = getRepository().getStatusPedido(id);
        if (!status.equals(Status.FECHADO.toString()) &&
            !status.equals(Status.CANCELADO.toString()) &&
            !status.equals(Status.NOTA_GERADA.toString()) &&
            !status.equals(Status.CONCLUIDO.toString())) {
            return false;
        }
        return true;
    }

    /**
     * Formatting and reparsing both dates drops the time of day, so the comparison is by calendar
     * day: validity before today gives false, while today or later gives true. Parsing failures
     * surface as ParseException.
     */
    public boolean isVencido(Pedido pedido) throws ParseException {
        Date validade = FormatterHelper.parseDate(FormatterHelper.formatDate(pedido.getValidade()));
        Date atual = FormatterHelper.parseDate(FormatterHelper.formatDate(new Date()));
        if (validade.before(atual)) {
            return false;
        }
        return true;
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(pedido);
    }

    public List<Pedido> findVincendos() {
        return getRepository().findVincendos();
    }


    public List<Object[]> findVincendosViewPainel() {
        return getRepository().findVincendosViewPainel();
    }

    public List<Pedido> findFiltrosVencimento(Date dataIni, Date dataFim) {
        return getRepository().findFiltrosVencimento(dataIni, dataFim);
    }

    public List<Pedido> findFiltrosDatas(Date dataIni, Date dataFim, boolean dataEmissao, boolean dataPrazo, boolean dataVencimento) {
        return getRepository().findFiltrosDatas(dataIni, dataFim, dataEmissao, dataPrazo, dataVencimento);
    }



    /**
     * Sets the position to the size value passed in, so with a list of 3 the item gets position 3.
     */
    public void arrumarPosicao(ItemPedido item, int listaSize) {
        item.setPosicaoItem(listaSize);
    }

    /**
     * Proceeds only when selecao.getIsFechado() is true; otherwise it only warns that the order is
     * already cancelled.
     */
    public void cancelarPedido(Pedido selecao) {
        if(selecao.getIsFechado()) {
            try {
                // Assigned to the field because the no-argument saveOrUpdate below persists the
                // held order.
                pedido = selecao;
                // A partially concluded order with linked products is refused before any refund,
                // so nothing is changed.
                if (pedido.getStatusPedido().equals(Status.PARCIAL_CONCLUIDO) && !pedido.getProdutosPedido().isEmpty()) {
                   NotifierHelper.notifyWarn("Atenção!","O pedido não pode ser cancelado.\nFaça o cancelamento da" +
                           " venda dos produtos vinculados!");
                   return;
                }
                for(FormaPagamentoPedido formaPgto : pedido.getFormasPagamento()) {
                    // Marks the credit exit movement cancelled and adds its value back to the
                    // client's balance, e.g. 50 + 20 = 70, then saves the movement through its own
                    // service.
                    if (formaPgto.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
                        formaPgto.getMovimentacaoCreditoSaida().setStatus(StatusCreditoValeClienteEnum.CANCELADO);
                        CreditoCliente creditoCliente = formaPgto.getMovimentacaoCreditoSaida().getCreditoCliente();
                        creditoCliente.setValorCredito(MoneyHelper.somar(creditoCliente.getValorCredito(),formaPgto.getMovimentacaoCreditoSaida().getValor()));
                        MovimentacaoCreditoSaidaService serviceMovCrediSaida = new MovimentacaoCreditoSaidaService();
                        serviceMovCrediSaida.setMovimentacaoCreditoSaida(formaPgto.getMovimentacaoCreditoSaida());
                        serviceMovCrediSaida.saveOrUpdate();
                    } else if (formaPgto.getForma().equals(FormaPagamentoEnum.VALE) ) {
                        // Voucher payments are cancelled through the view model instead.
                        new MovimentacaoCreditoEntradaViewModel().cancelarValeVenda(formaPgto.getVale());
                    }
                }
                pedido.setStatusPedido(Status.CANCELADO);
                pedido.setSituacaoPedido(new SituacaoService().findStatusCancelado(TipoArquivoEnum.PEDIDO));
                // Saved only after both status and situation are set.
                saveOrUpdate();
                verificarPedidoIntegracao(pedido);
                NotifierHelper.notifySuccess("Cancelado com sucesso","O pedido foi cancelado com sucesso!");
                // Runs after the success notice; if it throws, the catch also shows an error even
                // though the order is already saved as cancelled.
                new OrcamentoViewModel().reabrirOrcamento(selecao);
            } catch (Exception ex) {
                log.error("Occoreu um erro ao cancelar o pedido.", ex);
                NotifierHelper.notifyErro("Ocorreu um erro","Occoreu um erro ao cancelar o pedido.");
            }
        } else {
            NotifierHelper.notifyWarn("Atenção!","O pedido selecionado já está cancelado.");
        }
    }

    protected void verificarPedidoIntegracao(Pedido pedido) {
        if (pedido.getPedidoProVendas() != null) {
            new IntegracaoProVendasHelper(pedido.getEmpresa()).sendPedido(pedido);
        }
    }

    /**
     * Uses the held order; see the overload.
     */
    public List<ItemPedido> getProdutos() {
        return getProdutos(pedido);
    }

    /**
     * Falls back to the order's own list only when the repository returns null; an empty result is
     * returned as is.
     */
    public List<ItemPedido> getProdutos(Pedido pedido) {
        List<ItemPedido> itens = getRepository().findProdutos(pedido);
        return itens != null ? itens : pedido.getProdutos();
    }

    public List<Pedido> getUltimosPedidosByCliente(ClienteFornecedor clifor, int quantidadeResultados) {
        return getRepository().getUltimosPedidosByCliente(clifor, quantidadeResultados);
    }

    /**
     * These vinculadas lookups take the order number, not its database id.
     */
    public List<NotaFiscal> findNfeVinculadas(Long numero) {
        return getRepository().findNfeVinculadas(numero);
    }

    public List<NotaFiscalConsumidor> findNfceVinculadas(Long numero) {
        return getRepository().findNfceVinculadas(numero);
    }

    public List<CupomFiscal> findCfeVinculadas(Long numero) {
        return getRepository().findCfeVinculadas(numero);
    }

    public List<AuxiliarVenda> findPdvVinculadas(Long numero) {
        return getRepository().findPdvVinculadas(numero);
    }

    /**
     * Filters by the id of the user who registered the order.
     */
    public List<Pedido> findPedidoPorFuncionarioCadastro(Long idUsuario){
        return getRepository().findPedidoPorFuncionarioCadastro(idUsuario);
    }
}
