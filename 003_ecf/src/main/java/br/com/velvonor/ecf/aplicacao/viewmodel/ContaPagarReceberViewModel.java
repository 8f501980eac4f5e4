/*
 * Builds, prices, cancels and reports on accounts payable and receivable on top of
 * ContaPagarReceberService, whose finders and salvar it calls throughout. The static
 * criarContaReceber turns one payment on a fiscal or sales document into a new unsaved receivable.
 * It picks the origin, nature, group and settlement account from that document and from the logged
 * company's preferences. Other methods compute interest and fines, credit limits, pending totals
 * and status labels, print receipts and statements through commands after asking the user, and
 * cancel accounts along with their cash and bank reversals. Most changes to an account also append
 * a HistoricoContaPagarReceber entry before it is saved.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowReciboContaCommand;
import br.com.velvonor.ecf.aplicacao.commands.relatorios.ShowRelatorioExtratoCommand;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;
import br.com.velvonor.ecf.aplicacao.helpers.ClienteFornecedorHelper;
import br.com.velvonor.ecf.aplicacao.helpers.CurrencyWriterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ParametroImpressaoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DevolucaoTrocaProdutoService;
import br.com.velvonor.ecf.aplicacao.services.HistoricoMovimentacaoChequeService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoBancariaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.aplicacao.services.OrigemService;
import br.com.velvonor.ecf.aplicacao.services.SituacaoChequeService;
import br.com.velvonor.ecf.aplicacao.utils.ImageEnum;
import br.com.velvonor.ecf.aplicacao.viewmodel.cte.ConhecimentoTransporteViewModel;
import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.caixa.MovimentacaoCaixa;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.FormaPagamentoContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.IContaProvisionada;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.FormaPagamentoCTE;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.StatusMovimentoEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.MovimentacaoPagamentoOutroEnum;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ContaPagarReceberViewModel extends ContaPagarReceberService {

    /**
     * Used to log due-date parse failures in the two row-based interest methods; gerarReciboConta
     * fetches its own logger instead.
     */
    private Logger log = Logger.getLogger(ContaPagarReceberViewModel.class);
    FormaPagamentoAuxiliarVenda formaPagamentoAuxiliarVenda = new FormaPagamentoAuxiliarVenda();
    FormaPagamentoAuxiliarServico formaPagamentoAuxiliarServico = new FormaPagamentoAuxiliarServico();
    FormaPagamentoNF formaPagamentoNf = new FormaPagamentoNF();
    FormaPagamentoNFC formaPagamentoNfc = new FormaPagamentoNFC();
    FormaPagamentoNFS formaPagamentoNfs = new FormaPagamentoNFS();
    FormaPagamentoCTE formaPagamentoCte = new FormaPagamentoCTE();
    FormaPagamentoDevolucaoProduto formaPagamentoDevolucaoProduto = new FormaPagamentoDevolucaoProduto();
    int i = 0;

    /**
     * An account counts as settled only when its settlement account, payment date, amount paid and
     * grouped account are all set. One missing field makes it pending, and the private list
     * overload of getStatusConta relies on that split.
     */
    public boolean isBaixada(ContaPagarReceber conta) {
        if (conta.getContaBaixa() == null || conta.getDataPagamento() == null || conta.getValorPago() == null || conta.getContaAgrupada() == null)
            return false;

        return true;
    }

    /**
     * Loads the accounts tied to an incoming invoice and reduces them to a status label through
     * the private list overload of getStatusConta; the overload below does the same for an
     * outgoing NF-e.
     */
    public String getStatusContasByNotaEntrada(NotaFiscalEntrada notaFiscal) {
        List<ContaPagarReceber> contasNota = getContasNotaFiscalEntrada(notaFiscal);
        return getStatusConta(contasNota);
    }

    public String getStatusContasByNota(NotaFiscal notaFiscal) {
        List<ContaPagarReceber> contasNota = getContasNotaFiscal(notaFiscal);
        return getStatusConta(contasNota);
    }

    /**
     * Returns the highest stored document number, or 1 when none exists. An empty store and a
     * store whose last number is 1 therefore give the same result.
     */
    public Long getUltimoNumDocumento() {
        Long numero = findUltimoNumDocumento();
        return numero != null ? Long.valueOf(numero.longValue()) : 1L;
    }

    /**
     * Next document number: a last number of 41 gives 42, and no stored number gives 1. Nothing is
     * saved here, so the value is only what is free at the moment of the call.
     */
    public Long getProximoNumDocumento() {
        Long numero = findUltimoNumDocumento();
        return numero != null ? numero.longValue() + 1L : 1L;
    }

    public void gerarRecibo(ContaPagarReceber conta, ContasAgrupadas contas) {
        // A return value of YES_ID from the yes/no dialog is taken as the user choosing yes.
        if (MessageHelper.openQuestionYesNo("Deseja imprimir o recibo?") == IDialogConstants.YES_ID)
            gerarReciboConta(conta, contas);
    }

    /**
     * Prints a receipt either for one account or, when conta is null, for a grouped set; if both
     * are given only the single account is used. In each path a receipt number is taken first. The
     * print command runs only when the logged company has print parameters with a receipt printer
     * type. The number and a RECIBO_GERADO history entry are saved only after the command returns,
     * so a failing command leaves nothing stored.
     */
    public void gerarReciboConta(ContaPagarReceber conta, ContasAgrupadas contas) {
        if (conta != null) {
            if (conta.getClienteFornecedor() != null) {
                try {
                    Long numero = proximoNumeroRecibo();

                    if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo() != null)) {
                        // The receipt receives the amount both as words from CurrencyWriterHelper
                        // and as a double, plus the account type, the number, the auto-print flag
                        // and the printer type. valorPago must be non-null here, since both forms
                        // read it.
                        ShowReciboContaCommand commandRecido = new ShowReciboContaCommand(conta.getId(), CurrencyWriterHelper.write(conta.getValorPago()), Double.valueOf(conta.getValorPago().doubleValue()),
                                conta.getTipo(), numero, Boolean.valueOf(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteRecibo()),
                                ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo(), conta.getReferenteRecibo());
                        commandRecido.execute(null);
                        // Number and history are recorded only once execute has returned without
                        // throwing; they are then persisted together by salvar.
                        conta.setNumeroRecibo(numero);
                        HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
                        historico.setDescricao(new StringBuilder("Gerado recibo Nº").append(numero).append(" referente a baixa da conta").toString());
                        conta.addHistorico(historico);
                        salvar(conta);
                    } else {
                        // Missing print parameters or printer type only raise a notification; no
                        // number or history is stored for the account.
                        NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada os parâmetro de impressão da empresa");
                    }
                } catch (Exception e) {
                    // Any exception from numbering, printing or saving is shown in an error dialog
                    // with its stack trace and logged; nothing is rethrown to the caller.
                    MessageHelper.openErrorStatus("Ocorreu um erro ao imprimir recibo", e.getMessage(), ExceptionHelper.getStackTrace(e));
                    Logger.getLogger(ContaPagarReceberViewModel.class).error(e);
                }
            } else {
                NotifierHelper.notifyErro("Ocorreu um erro", "Conta não possui cliente fornecedor");
            }
        } else if (contas != null) {
            ContasAgrupadasService contasAgrupadasService = new ContasAgrupadasService();
            // All accounts of the group are loaded and the first becomes the reference, so the
            // group must hold at least one account.
            List<ContaPagarReceber> contasAgrupadas = findContasByContasAgrupada(contas);
            ContaPagarReceber contaAux = contasAgrupadas.get(0);
            // Every member that has a customer/supplier must share the reference's
            // customer/supplier id. The first mismatch aborts with a notice and prints nothing.
            // Members without a customer/supplier are skipped by this check.
            for (ContaPagarReceber c : contasAgrupadas) {
                if ((c.getClienteFornecedor() != null) && (!c.getClienteFornecedor().getId().equals(contaAux.getClienteFornecedor().getId()))) {
                    NotifierHelper.notifyErro("Ocorreu um erro", "Não é possível gerar recibo. Contas oriunda de clientes/fornecedores diferente.");
                    return;
                }
            }
            // The group record's own customer/supplier, not the members', decides whether the
            // grouped receipt can be issued.
            if (contas.getClienteFornecedor() != null) {
                try {
                    Long numero = proximoNumeroRecibo();
                    if (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada() != null && (ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo() != null)) {
                        // The grouped receipt is keyed by the first member's id but carries the
                        // group's total paid, type and reference text.
                        ShowReciboContaCommand commandRecido = new ShowReciboContaCommand(contasAgrupadas.get(0).getId(), CurrencyWriterHelper.write(contas.getValorTotalPago()),
                                Double.valueOf(contas.getValorTotalPago().doubleValue()), contas.getTipo(), numero,
                                Boolean.valueOf(ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().isImprimirAutomaticamenteRecibo()),
                                ParametroImpressaoHelper.getParametroImpressaoEmpresaLogada().getTipoImpressoraRecibo(), contas.getReferenteRecibo());
                        commandRecido.execute(null);
                        // Each member gets its own history entry and is saved one by one. Only
                        // then is the number written to the group record, which is saved through a
                        // separate ContasAgrupadasService.
                        for (ContaPagarReceber contaPagRec : contasAgrupadas) {
                            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagRec, TipoAlteracaoContaPagarReceberEnum.RECIBO_GERADO);
                            historico.setDescricao(new StringBuilder("Gerado recibo Nº").append(numero).append(" referente a baixa da conta agrupada").toString());
                            contaPagRec.addHistorico(historico);
                            salvar(contaPagRec);
                        }
                        contas.setNumeroRecibo(numero);
                        contasAgrupadasService.salvar(contas);
                    } else {
                        NotifierHelper.notifyErro("Ocorreu um erro", "Não encontrada os parâmetro de impressão da empresa");
                    }
                } catch (Exception e) {
                    // Same error dialog as the single-account path, but this path does not log the
                    // exception.
                    MessageHelper.openErrorStatus("Ocorreu um erro ao imprimir recibo", e.getMessage(), ExceptionHelper.getStackTrace(e));
                }
            } else {
                NotifierHelper.notifyErro("Ocorreu um erro", "Contas não possuem cliente fornecedor");
            }
        }
    }

    /**
     * Remaining credit for a customer is the configured credit minus the sum of their pending
     * receivables. For example, a credit of 1000 with pending 300 and 200 gives 500, and pending
     * 1200 gives -200. The method returns zero at once if any pending receivable is a credit-card
     * account. It returns null when the credit is null or zero, so callers must handle a null
     * result.
     */
    public BigDecimal getValorLimiteCreditoCliente(ClienteFornecedor cliente) {
        List<ContaPagarReceber> contas = findContasPendenteByTipo(PagarReceberEnum.RECEBER, cliente);
        BigDecimal valorCredito = cliente.getValorCredito();

        // The credit-card check runs before the configured-credit check. A customer with no credit
        // but a pending card account therefore gets zero, not null.
        for (ContaPagarReceber conta : contas) {
            if ((conta.getFormaPagamento() != null) && (conta.getFormaPagamento().equals(FormaPagamentoEnum.CARTAOCREDITO))) {
                return BigDecimal.ZERO;
            }
        }

        if ((valorCredito == null) || (valorCredito.compareTo(BigDecimal.ZERO) == 0))
            return null;
        BigDecimal valorContasPendentes = MoneyHelper.ZERO;
        if (!contas.isEmpty()) {
            for (ContaPagarReceber contaPendente : contas) {
                valorContasPendentes = MoneyHelper.somar(valorContasPendentes, contaPendente.getValor());
            }
        }
        // With nothing pending the sum stays zero and the configured credit is returned unchanged
        // below.
        if (valorContasPendentes.compareTo(MoneyHelper.ZERO) > 0) {
            return valorCredito.subtract(valorContasPendentes);
        }

        return valorCredito;
    }

    /**
     * Sums pending receivables for the customer, leaving out credit card, boleto and debit card
     * accounts, so only the other payment forms count. Each account's payment form must be
     * non-null, since equals is called on it. An empty list gives zero, and both returns yield the
     * same value.
     */
    public BigDecimal getValorTotalContasPendentesCliente(ClienteFornecedor cliente) {
        List<ContaPagarReceber> contasPendentes = findContasPendenteByTipo(PagarReceberEnum.RECEBER, cliente);
        BigDecimal valorTotalPendente = BigDecimal.ZERO;
        if (!contasPendentes.isEmpty()) {
            for (ContaPagarReceber conta : contasPendentes) {
                if ((!conta.getFormaPagamento().equals(FormaPagamentoEnum.CARTAOCREDITO)) && (!conta.getFormaPagamento().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) && (!conta.getFormaPagamento().equals(FormaPagamentoEnum.CARTAODEBITO)))
                    valorTotalPendente = MoneyHelper.somar(valorTotalPendente, conta.getValor());
            }
            return valorTotalPendente;
        }

        return valorTotalPendente;
    }

    /**
     * Totals whatever findCrediarioPendente returns for the customer, with no payment-form filter;
     * an empty list gives zero.
     */
    public BigDecimal getValorTotalContasPendentesClienteCrediario(ClienteFornecedor cliente) {
        List<ContaPagarReceber> contasPendentes = findCrediarioPendente(PagarReceberEnum.RECEBER, cliente);
        BigDecimal valorTotalPendente = BigDecimal.ZERO;
        if (!contasPendentes.isEmpty()) {
            for (ContaPagarReceber conta : contasPendentes) {
                valorTotalPendente = MoneyHelper.somar(valorTotalPendente, conta.getValor());
            }
            return valorTotalPendente;
        }

        return valorTotalPendente;
    }

    /**
     * For each account, resets a linked received cheque, reverses its cash movements and its bank
     * movement, and marks it cancelled with a CANCELAMENTO history entry before saving it. Boletos
     * are collected and cancelled together after the loop. The accounts returned by
     * findContaReparcelamento are gathered and cancelled by a recursive call with the same motivo.
     * The recursion therefore walks a chain of reparcelings one level per call.
     */
    public void cancelarContas(List<ContaPagarReceber> contas, String motivo) {
        MovimentacaoBancariaService movBancariaService = new MovimentacaoBancariaService();
        MovimentacaoCaixaService movCaixaService = new MovimentacaoCaixaService();
        List<ContaPagarReceber> contasReparceladas = Lists.newArrayList();
        List<BoletoGerado> boletosCancelamento = Lists.newArrayList();
        for (ContaPagarReceber conta : contas) {
            // A linked cheque goes back to LANCADO, gets the default situation for that status,
            // and has the change recorded in its movement history.
            if (conta.getChequeRecebido() != null) {
                conta.getChequeRecebido().setStatus(ChequeRecebido.StatusChequeRecebido.LANCADO);
                conta.getChequeRecebido().setSituacao(new SituacaoChequeService().getSituacaoPadrao(conta.getChequeRecebido().getStatus()));
                new HistoricoMovimentacaoChequeService().registrarHistorico(conta.getChequeRecebido(), null);
            }
            ContaPagarReceber contReparcelada = findContaReparcelamento(conta);
            if (contReparcelada != null) {
                contasReparceladas.add(contReparcelada);
            }
            // A cash movement of the outgoing type is reversed as a payable and any other type as
            // a receivable, one reversal per movement.
            List<MovimentacaoCaixa> movsCaixa = movCaixaService.findByContasPagarReceberList(conta);
            if ((movsCaixa != null) && (!movsCaixa.isEmpty())) {
                for (MovimentacaoCaixa movimento : movsCaixa) {
                    if (movimento.getTipoMovimentacao().equals(MovimentacaoCaixa.TIPOMOVIMENTACAOSAIDA)) {
                        // The account is reloaded before each reversal so that the reversal
                        // receives the stored state. From here on conta is the reloaded instance,
                        // and the cancellation flag and history below are applied to it.
                        conta = find(conta.getId());
                        movCaixaService.gerarEstornoContaPagar(movimento, motivo, movimento.getValor(), conta, null);
                    } else {
                        conta = find(conta.getId());
                        movCaixaService.gerarEstornoContaReceber(movimento, motivo, movimento.getValor(), conta, null);
                    }
                }
            }
            // Only one bank movement is looked up per account. SAIDA status reverses it as a
            // payable, any other status as a receivable.
            MovimentacaoBancaria movBancaria = movBancariaService.findMovimentacaoBancariaConta(conta, null);
            if (movBancaria != null) {
                if (movBancaria.getStatus().equals(StatusMovimentoEnum.SAIDA)) {
                    conta = find(conta.getId());
                    movBancariaService.gerarEstornoContaPagar(movBancaria, motivo, movBancaria.getValor(), conta, null);
                } else {
                    conta = find(conta.getId());
                    movBancariaService.gerarEstornoContaReceber(movBancaria, motivo, movBancaria.getValor(), conta, null);
                }
            }
            conta.setCancelada(true);
            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CANCELAMENTO);
            historico.setDescricao("A conta provisionada foi cancelada");
            conta.addHistorico(historico);
            if (conta.getBoletoGerado() != null) {
                boletosCancelamento.add(conta.getBoletoGerado());
            }
            salvar(conta);
        }
        // Boletos from this whole batch are cancelled in one call through a new
        // BoletoGeradoViewModel, after every account has been saved.
        if (!boletosCancelamento.isEmpty()) {
            new BoletoGeradoViewModel().cancelamentoBoletos(boletosCancelamento);
        }
        // Recursion happens only when this pass found reparceled accounts, so it ends on the first
        // pass that finds none.
        if (!contasReparceladas.isEmpty())
            cancelarContas(contasReparceladas, motivo);
    }

    @Override
    public void calcularJuros(IContaProvisionada contaProvisionada, Date dataPagamento) {
        if ((contaProvisionada instanceof ContaPagarReceber)) {
            ContaPagarReceber conta = (ContaPagarReceber) contaProvisionada;

            BigDecimal percentualValor = BigDecimal.ZERO;

            BigDecimal juroPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getJuroDiario();
            BigDecimal multaPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getMulta();

            if (dataPagamento.getTime() > conta.getDataVencimento().getTime()) {
                long quantidadeDeDiasVencidas = DateHelper.calcularIntervalo(conta.getDataVencimento(), dataPagamento, Integer.valueOf(5));
                // The grace period (carencia, zero when null) only decides whether interest
                // applies. It is subtracted from the overdue days and, if days remain, added back,
                // so interest then covers every overdue day. For example, 10 days overdue with 3
                // days of grace leaves 7, so 10 days are charged; 2 days overdue with 3 of grace
                // charges nothing.
                BigDecimal qtDiasVencida = MoneyHelper.subtrair(new BigDecimal(quantidadeDeDiasVencidas), PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO
                        : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
                if (qtDiasVencida.compareTo(BigDecimal.ZERO) > 0) {
                    qtDiasVencida = MoneyHelper.somar(qtDiasVencida, PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
                    // The daily rate times the overdue days gives one total rate, which
                    // calcularValorPercentual applies to the account value. For example, a daily
                    // rate of 0.5 over 10 days gives a rate of 5.
                    BigDecimal juroDias = MoneyHelper.multiplicar(juroPref, qtDiasVencida.compareTo(BigDecimal.ZERO) > 0 ? qtDiasVencida : BigDecimal.ZERO);

                    percentualValor = MoneyHelper.calcularValorPercentual(conta.getValor(), juroDias);

                    // Interest and fine are each written both to the account's own fields and to
                    // its preference fields, rounded down to two places.
                    conta.setJuros(MoneyHelper.arredondarDuasCasasDown(percentualValor));
                    conta.setJuroPreferencia(MoneyHelper.arredondarDuasCasasDown(percentualValor));

                    conta.setMulta(MoneyHelper.arredondarDuasCasasDown(multaPref));
                    conta.setMultaPreferencia(MoneyHelper.arredondarDuasCasasDown(multaPref));
                }
            }
        }
    }

    /**
     * Same interest rule as above, applied to a query row against the current time instead of a
     * payment date. Slot 7 holds the amount (zero when null) and slot 4 the due date as yyyy-MM-dd
     * text; slot 4 must be non-null. Null rows and rows that isContaAgrupada treats as grouped are
     * returned unchanged. Slot 8 is written only when the row is overdue past the grace period.
     */
    public void calcularJuros(Object[] conta) {
        if (conta == null)
            return;
        if (isContaAgrupada(conta)) {
            return;
        }
        BigDecimal juroPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getJuroDiario();
        BigDecimal multaPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getMulta();

        BigDecimal valorTotalComJuros = new BigDecimal(conta[7] != null ? conta[7].toString() : "0.00");

        // On a parse failure the error is logged and the due date stays at the moment this Date
        // was created.
        Date dataVencimento = new Date();
        try {
            dataVencimento = new SimpleDateFormat("yyyy-MM-dd").parse(conta[4].toString());
        } catch (ParseException e) {
            this.log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
        }
        if (new Date().getTime() > dataVencimento.getTime()) {
            long quantidadeDeDiasVencidas = DateHelper.calcularIntervalo(dataVencimento, new Date(), Integer.valueOf(5));
            BigDecimal qtDiasVencida = MoneyHelper.subtrair(new BigDecimal(quantidadeDeDiasVencidas), PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
            if (qtDiasVencida.compareTo(BigDecimal.ZERO) > 0) {
                qtDiasVencida = MoneyHelper.somar(qtDiasVencida, PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
                BigDecimal juroDias = MoneyHelper.multiplicar(juroPref, qtDiasVencida.compareTo(BigDecimal.ZERO) > 0 ? qtDiasVencida : BigDecimal.ZERO);

                BigDecimal percentualValor = MoneyHelper.calcularValorPercentual(valorTotalComJuros, juroDias);

                // Unlike the entity version, the rounded interest and the fine are added to the
                // amount to form one total, which is then stored in slot 8.
                valorTotalComJuros = MoneyHelper.somar(valorTotalComJuros, MoneyHelper.arredondarDuasCasasDown(percentualValor));
                valorTotalComJuros = MoneyHelper.somar(valorTotalComJuros, MoneyHelper.arredondarDuasCasasDown(multaPref));

                conta[8] = valorTotalComJuros;
            }
        }
    }

    /**
     * Works like the row-based calcularJuros but also subtracts the discount held in slot 28 (zero
     * when null), then returns slot 8. There is no grouped-row check here, so the row needs at
     * least 29 slots. When the row is not overdue past the grace period, the discount is not
     * applied and slot 8 is returned as it was, possibly null.
     */
    public Object calcularJurosMultaDesconto(Object[] obj) {
        BigDecimal juroPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getJuroDiario();
        BigDecimal multaPref = PreferenciaHelper.getPreferenciaEmpresaLogada().getMulta();

        BigDecimal valorTotalComJuros = new BigDecimal(obj[7] != null ? obj[7].toString() : "0.00");
        BigDecimal valorDesconto = new BigDecimal(obj[28] != null ? obj[28].toString() : "0.00");

        Date dataVencimento = new Date();
        try {
            dataVencimento = new SimpleDateFormat("yyyy-MM-dd").parse(obj[4].toString());
        } catch (ParseException e) {
            this.log.error("Ocorreu um erro ao ordenar a data de venciumento", e);
        }
        if (new Date().getTime() > dataVencimento.getTime()) {
            long quantidadeDeDiasVencidas = DateHelper.calcularIntervalo(dataVencimento, new Date(), Integer.valueOf(5));
            BigDecimal qtDiasVencida = MoneyHelper.subtrair(new BigDecimal(quantidadeDeDiasVencidas), PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
            if (qtDiasVencida.compareTo(BigDecimal.ZERO) > 0) {
                qtDiasVencida = MoneyHelper.somar(qtDiasVencida, PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia() == null ? BigDecimal.ZERO : PreferenciaHelper.getPreferenciaEmpresaLogada().getCarencia());
                BigDecimal juroDias = MoneyHelper.multiplicar(juroPref, qtDiasVencida.compareTo(BigDecimal.ZERO) > 0 ? qtDiasVencida : BigDecimal.ZERO);

                BigDecimal percentualValor = MoneyHelper.calcularValorPercentual(valorTotalComJuros, juroDias);

                valorTotalComJuros = MoneyHelper.somar(valorTotalComJuros, MoneyHelper.arredondarDuasCasasDown(percentualValor));
                valorTotalComJuros = MoneyHelper.somar(valorTotalComJuros, MoneyHelper.arredondarDuasCasasDown(multaPref));

                // Order matters only for rounding: interest and fine are rounded and added first,
                // then the full discount is taken off. For example, 100 plus 5 and 2 minus a
                // discount of 3 gives 104.
                valorTotalComJuros = valorTotalComJuros.subtract(valorDesconto);

                obj[8] = valorTotalComJuros;
            }
        }
        return obj[8];
    }

    @Override
    public void gerarExtrato(List<ContaPagarReceber> contas) {
        boolean clienteFornecedorOK = true;
        boolean tipoContaOK = true;

        ClienteFornecedor cli = contas.get(0).getClienteFornecedor();
        PagarReceberEnum tipo = contas.get(0).getTipo();

        for (ContaPagarReceber conta : contas) {
            // An account with no customer/supplier aborts everything with a notice, even when
            // earlier accounts passed.
            if (conta.getClienteFornecedor() == null) {
                NotifierHelper.notifyErro("Ocorreu um erro", "As contas devem ter um cliente/fornecedor.");
                return;
            }

            if ((conta.getClienteFornecedor() != null) && (!conta.getClienteFornecedor().equals(cli))) {
                clienteFornecedorOK = false;
                break;
            }

            // A null type counts as matching, so only a non-null different type fails the check.
            if ((conta.getTipo() == null) || (conta.getTipo().equals(tipo))) {
                continue;
            }
            tipoContaOK = false;
            break;
        }

        if (!clienteFornecedorOK) {
            MessageHelper.openWarning("As contas devem ser do mesmo cliente/fornecedor");
        } else if (!tipoContaOK) {
            MessageHelper.openWarning("As contas devem ser do mesmo tipo");
        } else if ((clienteFornecedorOK) && (tipoContaOK)) {
            // Any answer other than the two layouts, including Cancelar, does nothing.
            int ret = MessageHelper.openQuestionCustom("Escolha o formato que deseja visualizar o extrato de contas", "Folha A4", ImageEnum.ICONE_RELATORIO.getImage(), "Cupom",
                    ImageEnum.ICONE_IMPRESSORA.getImage(), "Cancelar", null);
            // 1000: Folha A4, 1001: Cupom
            if (ret == 1000) {
                // The boolean passed to ShowRelatorioExtratoCommand is true for the A4 choice and
                // false for the cupom choice. A failing command becomes an error status and is not
                // propagated.
                ShowRelatorioExtratoCommand extratoCommand = new ShowRelatorioExtratoCommand(cli, true, contas);
                try {
                    extratoCommand.execute(null);
                } catch (ExecutionException e) {
                    MessageHelper.createErrorStatus(e.getMessage());
                }
            } else if (ret == 1001) {
                ShowRelatorioExtratoCommand extratoCommand = new ShowRelatorioExtratoCommand(cli, false, contas);
                try {
                    extratoCommand.execute(null);
                } catch (ExecutionException e) {
                    MessageHelper.createErrorStatus(e.getMessage());
                }
            }
        }
    }

    /**
     * Builds, without saving, a new account for what is still owed on a partly paid one. It copies
     * the customer, the document links, the classification and the boleto data, and links back
     * through contaOrigemReparcelamento. The value is valor minus valorPago plus juros plus multa,
     * so all four must be non-null. For example, 500 owed with 300 paid, 12 interest and 5 fine
     * gives 217.
     */
    public ContaPagarReceber criarNovaContaValorRestanteContaAntiga(ContaPagarReceber contaPagarReceber) {
        ContaPagarReceber contaNova = new ContaPagarReceber();

        contaNova.setDataVencimento(contaPagarReceber.getDataVencimento());
        contaNova.setClienteFornecedor(contaPagarReceber.getClienteFornecedor());
        contaNova.setNomeClifor(contaPagarReceber.getNomeClifor());
        contaNova.setEnderecoClifor(contaPagarReceber.getEnderecoClifor());
        contaNova.setContaAgrupada(contaPagarReceber.getContaAgrupada());
        contaNova.setDescricaoConta(contaPagarReceber.getDescricaoConta());
        contaNova.setDtEmissaoNfe(contaPagarReceber.getDtEmissaoNfe());
        contaNova.setDtEmissaoBoleto(contaPagarReceber.getDtEmissaoBoleto());
        contaNova.setEmpresa(contaPagarReceber.getEmpresa());
        contaNova.setNatureza(contaPagarReceber.getNatureza());
        contaNova.setNossoNumero(contaPagarReceber.getNossoNumero());
        contaNova.setNumeroNfe(contaPagarReceber.getNumeroNfe());
        contaNova.setObservacao(contaPagarReceber.getObservacao());
        // The old account must have an origem; the new account's origem is looked up again by that
        // origem's description through OrigemService.
        contaNova.setOrigem(new OrigemService().findByDescricao(contaPagarReceber.getOrigem().getDescricao()));
        contaNova.setGrupoDespesaReceita(contaPagarReceber.getGrupoDespesaReceita());
        contaNova.setTipo(contaPagarReceber.getTipo());
        contaNova.setValor(contaPagarReceber.getValor().subtract(contaPagarReceber.getValorPago()).add(contaPagarReceber.getJuros()).add(contaPagarReceber.getMulta()));
        contaNova.setParametroBoleto(contaPagarReceber.getParametroBoleto());
        // The document number comes from a fresh view model instance and is the next free number
        // at this moment.
        contaNova.setNumeroDocumento(new ContaPagarReceberViewModel().getProximoNumDocumento());
        contaNova.setNrParcela(contaPagarReceber.getNrParcela());
        // A missing payment form on the old account defaults to DINHEIRO.
        contaNova.setFormaPagamento(contaPagarReceber.getFormaPagamento() != null ? contaPagarReceber.getFormaPagamento() : FormaPagamentoEnum.DINHEIRO);
        contaNova.setContaOrigemReparcelamento(contaPagarReceber);

        contaNova.setDtEmissaoNfce(contaPagarReceber.getDtEmissaoNfce());
        contaNova.setNumeroNfce(contaPagarReceber.getNumeroNfce());
        contaNova.setNotaFiscalConsumidor(contaPagarReceber.getNotaFiscalConsumidor());

        contaNova.setDtEmissaoRps(contaPagarReceber.getDtEmissaoRps());
        contaNova.setNumeroRps(contaPagarReceber.getNumeroRps());
        contaNova.setNotaFiscalServico(contaPagarReceber.getNotaFiscalServico());

        contaNova.setNumeroAuxVenda(contaPagarReceber.getNumeroAuxVenda());
        contaNova.setAuxiliarVenda(contaPagarReceber.getAuxiliarVenda());

        contaNova.setDataOrdemServico(contaPagarReceber.getDataOrdemServico());
        contaNova.setNumeroOrdemServico(contaPagarReceber.getNumeroOrdemServico());
        contaNova.setOrdemServico(contaPagarReceber.getOrdemServico());

        contaNova.setDtEmissaoOutroDoc(contaPagarReceber.getDtEmissaoOutroDoc());
        contaNova.setNumeroOutroDoc(contaPagarReceber.getNumeroOutroDoc());

        // The CONTA_CRIADA history cites the old account's document number, so the reparceling can
        // be traced from the new account.
        HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaNova, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
        historico.setDescricao(new StringBuilder("Lançamento de conta provisionada oriunda de reparcelamento da conta Nº ").append(contaPagarReceber.getNumeroDocumento()).toString());

        contaNova.addHistorico(historico);

        return contaNova;
    }

    /**
     * Picks the account that a payment settles into. Boleto uses the payment's bank account, else
     * the current account from the company's boleto parameters. Credit or debit card uses the card
     * machine's bank account. OUTROS gives null when no movement kind is set, the payment's bank
     * account for BANCO, and the cash account for CAIXA. Any other form yields null.
     */
    private static Conta getContaParaContaBaixa(IFormaPagamento pagamento) throws PreferenciasInvalidasException {
        Conta contaBaixa = null;
        if (pagamento.getForma().equals(FormaPagamentoEnum.BOLETO_BANCARIO)) {
            contaBaixa = pagamento.getContaBancaria() != null ? pagamento.getContaBancaria() : PreferenciaHelper.getParametroBoletoEmpresaLogada().getContaCorrente();
        } else {
            if ((pagamento.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (pagamento.getForma().equals(FormaPagamentoEnum.CARTAODEBITO)))
                contaBaixa = pagamento.getMaquinaCartao().getContaBancaria();
            else if (pagamento.getForma().equals(FormaPagamentoEnum.OUTROS)) {
                if (pagamento.getMovimentacaoOutro() == null)
                    return null;
                if (pagamento.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.BANCO)) {
                    contaBaixa = pagamento.getContaBancaria();
                } else if (pagamento.getMovimentacaoOutro().equals(MovimentacaoPagamentoOutroEnum.CAIXA)) {
                    contaBaixa = new ContaViewModel().getContaCaixa();
                }
            }
        }
        return contaBaixa;
    }

    /**
     * Builds an unsaved receivable for one payment of a document. Common fields come first: type
     * RECEBER, the next document number, the logged company, the payment form, the settlement
     * account from getContaParaContaBaixa and the document's recipient as customer. Then one
     * branch per payment class links the document and sets origin, nature, group and observation.
     * The same branch adds a CONTA_CRIADA history entry, which usually includes the value and
     * infoParcelas. A payment class matched by no branch keeps only the common fields.
     */
    public static ContaPagarReceber criarContaReceber(IFormaPagamento pagamento, ContaPagarReceberViewModel contaViewModel, BigDecimal valor, String infoParcelas)
            throws PreferenciasInvalidasException {
        ContaPagarReceber contaPagarReceber = new ContaPagarReceber();

        contaPagarReceber.setTipo(PagarReceberEnum.RECEBER);
        contaPagarReceber.setNumeroDocumento(contaViewModel.getProximoNumDocumento());
        contaPagarReceber.setEmpresa(EmpresaHelper.getEmpresaLogada());
        contaPagarReceber.setFormaPagamento(pagamento.getForma());
        contaPagarReceber.setContaBaixa(getContaParaContaBaixa(pagamento));

        // The recipient is cast to ClienteFornecedor for every document type; the CT-e branch
        // later replaces it with the tomador.
        contaPagarReceber.setClienteFornecedor((ClienteFornecedor) pagamento.getDocumentoFiscal().getDestinatario());

        contaPagarReceber.setValor(valor);

        // One raw Iterator is shared by every branch loop, so each next() is cast to that branch's
        // payment class.
        Iterator iterator;
        if ((pagamento instanceof FormaPagamentoCupomFiscal)) {
            CupomFiscal cupom = (CupomFiscal) pagamento.getDocumentoFiscal();
            boolean isFormaPagamentoCartao = false;

            FormaPagamentoCupomFiscal forma = null;
            Conta contaBancaria = null;

            contaPagarReceber.setCupomFiscal(cupom);
            contaPagarReceber.setNumeroCfe(cupom.getNumero());
            contaPagarReceber.setDtEmissaoCfe(cupom.getDataEmissao());

            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("CF-e SAT".toString()));

            contaPagarReceber.setNumeroAuxVenda(cupom.getId());
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da emissão de CF-e SAT Nº").append(cupom.getNumero().toString()).toString());
            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoCfe());
            contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoCfe());

            // Scans every payment form of the coupon, not only this payment, and keeps the bank
            // account of the last card form seen. A card account found this way replaces the one
            // from getContaParaContaBaixa. Otherwise the company's CF-e default account does, if
            // configured, and failing both the earlier value stays. The other branches repeat this
            // rule with their own default account.
            for (iterator = cupom.getFormasPagamentos().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoCupomFiscal) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCfe() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCfe());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda da emissão de CF-e SAT Nº").append(cupom.getNumero().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoAuxiliarVenda)) {
            AuxiliarVenda auxVenda = (AuxiliarVenda) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;
            FormaPagamentoAuxiliarVenda forma = null;
            Conta contaBancaria = null;

            // Nature and group here come from the auxiliary sale itself rather than from
            // preferences, and the NFC-e issue date field is set to now.
            contaPagarReceber.setNatureza(auxVenda.getNatureza());

            contaPagarReceber.setAuxiliarVenda(auxVenda);
            contaPagarReceber.setGrupoDespesaReceita(auxVenda.getGrupo());
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Auxiliar de Venda".toString()));
            contaPagarReceber.setNumeroAuxVenda(auxVenda.getId());
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda de auxiliar de venda Nº").append(auxVenda.getId().toString()).toString());
            contaPagarReceber.setDtEmissaoNfce(new Date());

            for (iterator = auxVenda.getFormasPagamento().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoAuxiliarVenda) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliar() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliar());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda de auxiliar de venda Nº").append(auxVenda.getId().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoAuxiliarServico)) {
            AuxiliarServico auxServico = (AuxiliarServico) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;
            FormaPagamentoAuxiliarServico forma = null;
            Conta contaBancaria = null;

            // For an auxiliary service, the RPS number and date fields are filled from the
            // service's number and the current date.
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Auxiliar de Serviço".toString()));
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da emissão de auxiliar de serviço Nº").append(auxServico.getNumero().toString()).toString());
            contaPagarReceber.setAuxiliarServico(auxServico);
            contaPagarReceber.setNumeroAuxVenda(auxServico.getId());

            contaPagarReceber.setDtEmissaoRps(new Date());
            contaPagarReceber.setNumeroRps(auxServico.getNumero());

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoAuxiliarServico());

            // The group is the auxiliary service's own when set, otherwise the preference default;
            // the NFC-e and NF-e branches follow the same fallback.
            contaPagarReceber.setGrupoDespesaReceita(auxServico.getGrupo() != null ? auxServico.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoAuxiliarServico());

            for (iterator = auxServico.getFormasPagamentos().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoAuxiliarServico) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliarServico() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoAuxiliarServico());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda da emissão de auxiliar de serviço Nº").append(auxServico.getNumero().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoNFC)) {
            NotaFiscalConsumidor notaFiscalConsumidor = (NotaFiscalConsumidor) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;
            FormaPagamentoNFC forma = null;
            Conta contaBancaria = null;

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNfc());

            contaPagarReceber.setNotaFiscalConsumidor(notaFiscalConsumidor);
            contaPagarReceber.setNumeroAuxVenda(notaFiscalConsumidor.getId());
            contaPagarReceber.setDtEmissaoNfce(new Date());
            contaPagarReceber.setNumeroNfce(notaFiscalConsumidor.getNumero());

            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFC-e".toString()));
            contaPagarReceber.setGrupoDespesaReceita(notaFiscalConsumidor.getGrupo() != null ? notaFiscalConsumidor.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfc());

            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da emissão de NFC-e Nº").append(notaFiscalConsumidor.getNumero().toString()).toString());

            for (iterator = notaFiscalConsumidor.getFormasPagamentos().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoNFC) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfc() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfc());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda da emissão de NFC-e Nº").append(notaFiscalConsumidor.getNumero().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoNF)) {
            NotaFiscal notaFiscal = (NotaFiscal) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;
            Conta contaBancaria = null;
            FormaPagamentoNF forma = null;

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNota());

            contaPagarReceber.setNotaFiscal(notaFiscal);
            // For NF-e the number from notaFiscalId fills both numeroAuxVenda and numeroNfe, and
            // the issue date is set to now.
            contaPagarReceber.setNumeroAuxVenda(notaFiscal.getNotaFiscalId().getNumero());
            contaPagarReceber.setDtEmissaoNfe(new Date());
            contaPagarReceber.setNumeroNfe(notaFiscal.getNotaFiscalId().getNumero());
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NF-e".toString()));
            contaPagarReceber.setGrupoDespesaReceita(notaFiscal.getGrupo() != null ? notaFiscal.getGrupo() : PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupo());

            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da emissão de NF-e Nº").append(notaFiscal.getNotaFiscalId().getNumero().toString()).toString());

            for (iterator = notaFiscal.getFormasPagamento().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoNF) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNota());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda da emissão de NF-e Nº").append(notaFiscal.getNotaFiscalId().getNumero().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoNFS)) {
            NotaFiscalServico notaFiscalServico = (NotaFiscalServico) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;
            FormaPagamentoNFS forma = null;
            Conta contaBancaria = null;

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoNfs());
            contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoNfs());

            // For NFS-e the RPS number fills numeroAuxVenda and numeroRps, and nature and group
            // come only from preferences.
            contaPagarReceber.setNumeroAuxVenda(notaFiscalServico.getNumeroRps());

            contaPagarReceber.setNotaFiscalServico(notaFiscalServico);
            contaPagarReceber.setDtEmissaoRps(new Date());
            contaPagarReceber.setNumeroRps(notaFiscalServico.getNumeroRps());
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("NFS-e".toString()));
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da emissão de RPS Nº").append(notaFiscalServico.getNumeroRps().toString()).toString());

            for (iterator = notaFiscalServico.getFormasPagamentos().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoNFS) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfs() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoNfs());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda da emissão de RPS Nº").append(notaFiscalServico.getNumeroRps().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoCTE)) {
            Cte cte = (Cte) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;
            FormaPagamentoCTE forma = null;
            Conta contaBancaria = null;

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoCte());
            contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoCte());

            contaPagarReceber.setCte(cte);
            contaPagarReceber.setNumeroAuxVenda(cte.getNumero());

            contaPagarReceber.setDtEmissaoCte(new Date());
            contaPagarReceber.setNumeroCte(cte.getNumero());
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("CT-e".toString()));
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda da emissão de CT-e Nº").append(cte.getNumero()).toString());

            for (iterator = cte.getFormasPagamento().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoCTE) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCte() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoCte());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda da emissão de CT-e Nº").append(cte.getNumero()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);

            // A CT-e account's customer is the tomador resolved by
            // ConhecimentoTransporteViewModel, overriding the recipient set at the start.
            ConhecimentoTransporteViewModel cteViewModel = new ConhecimentoTransporteViewModel();
            cteViewModel.setCte(cte);
            cteViewModel.verificarTomadorCte(cte);
            contaPagarReceber.setClienteFornecedor(cteViewModel.getTomadorCte());
        } else if ((pagamento instanceof FormaPagamentoDevolucaoProduto)) {
            DevolucaoTrocaProduto devolucao = (DevolucaoTrocaProduto) pagamento.getDocumentoFiscal();
            DevolucaoTrocaProdutoService service = new DevolucaoTrocaProdutoService();

            boolean isFormaPagamentoCartao = false;
            FormaPagamentoDevolucaoProduto forma = null;
            Conta contaBancaria = null;

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoDevolucao());
            contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoPadraoDevolucao());

            contaPagarReceber.setDevolucaoTroca(devolucao);
            contaPagarReceber.setNumeroAuxVenda(devolucao.getId());
            // Return/exchange accounts get the return date as both payment date and due date, with
            // parcel number 1.
            contaPagarReceber.setDataPagamento(devolucao.getDataDevolucao());
            contaPagarReceber.setDataVencimento(devolucao.getDataDevolucao());
            contaPagarReceber.setDevolucaoTroca(devolucao);
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Devolução/Troca".toString()));
            // The observation and the history each call getProximoNumDevolucao separately and cite
            // that number, not the return's id.
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda de devolução/troca de produtos Nº").append(service.getProximoNumDevolucao().toString()).toString());
            contaPagarReceber.setNrParcela(1);

            for (iterator = devolucao.getFormasPagamento().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoDevolucaoProduto) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoDevolucao() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoDevolucao());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda de devolução/troca de produtos Nº").append(service.getProximoNumDevolucao().toString()).append(" no valor total de ")
                    .append(NumberFormat.getCurrencyInstance().format(valor)).append(infoParcelas).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoPedido)) {
            Pedido pedido = (Pedido) pagamento.getDocumentoFiscal();

            boolean isFormaPagamentoCartao = false;

            FormaPagamentoPedido forma = null;
            Conta contaBancaria = null;

            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPedido());
            contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoReceitaDespesaPedido());

            // For a pedido the exact payment is stored through setFormaPagamentoPedido. The
            // history for this branch omits the value and infoParcelas.
            contaPagarReceber.setNumeroAuxVenda(pedido.getNumeroPedido());
            contaPagarReceber.setFormaPagamentoPedido((FormaPagamentoPedido) pagamento);
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Pedido".toString()));
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda de pedido de Nº").append(pedido.getNumeroPedido().toString()).toString());
            contaPagarReceber.setDtEmissaoOutroDoc(new Date());

            for (iterator = pedido.getFormasPagamento().iterator(); iterator.hasNext();) {
                forma = (FormaPagamentoPedido) iterator.next();
                if ((forma.getForma().equals(FormaPagamentoEnum.CARTAOCREDITO)) || (forma.getForma().equals(FormaPagamentoEnum.CARTAODEBITO))) {
                    contaBancaria = forma.getMaquinaCartao().getContaBancaria();
                    isFormaPagamentoCartao = true;
                }
            }

            if ((isFormaPagamentoCartao) && (contaBancaria != null)) {
                contaPagarReceber.setContaBaixa(contaBancaria);
                isFormaPagamentoCartao = false;
            } else if (PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoPedido() != null) {
                contaPagarReceber.setContaBaixa(PreferenciaHelper.getPreferenciaEmpresaLogada().getContaPadraoPedido());
            }

            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda de pedido de Nº").append(pedido.getNumeroPedido().toString()).toString());

            contaPagarReceber.addHistorico(historico);
        } else if ((pagamento instanceof FormaPagamentoContaGourmet)) {
            // For conta gourmet there is no card scan, so contaBaixa stays as set by
            // getContaParaContaBaixa. The payment is stored as the advance form, and the payment
            // date is the conta gourmet's date.
            ContaGourmet contaGourmet = (ContaGourmet) pagamento.getDocumentoFiscal();
            contaPagarReceber.setNatureza(PreferenciaHelper.getPreferenciaEmpresaLogada().getNaturezaPadraoContaGourmet());
            contaPagarReceber.setGrupoDespesaReceita(PreferenciaHelper.getPreferenciaEmpresaLogada().getGrupoContaGourmet());
            contaPagarReceber.setFormaPagamentoAdiantamento((FormaPagamentoContaGourmet) pagamento);
            contaPagarReceber.setDataPagamento(contaGourmet.getData());
            contaPagarReceber.setOrigem(new OrigemService().findByDescricao("Conta gourmet".toString()));
            contaPagarReceber.setObservacao(new StringBuilder("Conta oriunda do Adiantamento da Conta Gourmet Nº").append(contaGourmet.getId()).toString());
            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagarReceber, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao(new StringBuilder("Lançamento de conta oriunda do adiantamento da conta gourmet Nº").append(contaGourmet.getId()).toString());
            contaPagarReceber.addHistorico(historico);
        }

        // The payment's own note, when not blank, is appended after the document note, separated
        // by a comma.
        if (StringUtils.isNotBlank(pagamento.getObservacao())) {
            StringBuilder sbObservacao = new StringBuilder();
            sbObservacao.append(contaPagarReceber.getObservacao());
            sbObservacao.append(", ");
            sbObservacao.append(pagamento.getObservacao());
            contaPagarReceber.setObservacao(sbObservacao.toString());
        }

        return contaPagarReceber;
    }

    /**
     * Checks that boletos may be generated for the selected accounts, warning the user and
     * returning false on the first failure. An account without a customer, or one that is payable,
     * stops the check at once. Accounts that already have a boleto are all collected and listed
     * together. After that a single distinct customer gets the full emission check, and several
     * customers are each checked with isCliForValido.
     */
    public static boolean validarGeracaoBoleto(List<ContaPagarReceber> contas) {
        List<ClienteFornecedor> clientes = Lists.newArrayList();
        List<String> erros = Lists.newArrayList();
        List<String> errosBoletosGerados = Lists.newArrayList();
        for (ContaPagarReceber contaPagarReceber : contas) {
            if (contaPagarReceber.getClienteFornecedor() == null) {
                MessageHelper.openWarning("Não é possível gerar boleto a partir de uma conta que não existe um Cliente!");
                return false;
            }
            if (contaPagarReceber.isPagar()) {
                MessageHelper.openWarning("Não é possível gerar boleto de uma conta a pagar!");
                return false;
            }
            if (contaPagarReceber.getBoletoGerado() != null) {
                errosBoletosGerados.add(new StringBuilder("Conta Nº").append(contaPagarReceber.getNumeroDocumento()).append(" - ").append(contaPagarReceber
                        .getClienteFornecedor().getNome().toUpperCase()).append(" | Boleto Nosso Nº:")
                        .append(contaPagarReceber.getBoletoGerado().getNossoNumero()).toString());
            }
            // Distinct customers are found with List.contains, so they rely on
            // ClienteFornecedor.equals.
            if (!clientes.contains(contaPagarReceber.getClienteFornecedor())) {
                clientes.add(contaPagarReceber.getClienteFornecedor());
            }
        }
        if (!errosBoletosGerados.isEmpty()) {
            MessageHelper.openWarningMultiStatus("Boletos gerados",
                    "Já existe um boleto gerado para uma ou mais contas selecionadas:", errosBoletosGerados);
            return false;
        }
        // With exactly one customer, validarCliForEmissao alone decides the result and the loop
        // below is skipped.
        if (clientes.size() == 1) {
            return ClienteFornecedorHelper.validarCliForEmissao(clientes.get(0), "");
        }
        for (ClienteFornecedor cliFor : clientes) {
            if (!ClienteFornecedorHelper.isCliForValido(cliFor)) {
                erros.add(cliFor.getCodigoDescricao());
            }
        }
        // Customers that fail are listed by their code and description in a single warning.
        if (!erros.isEmpty()) {
            MessageHelper.openWarningMultiStatus("Cadastro incompleto",
                    "Um ou mais clientes selecionados possuí cadastro incompleto para geração de boleto bancário.\nClientes com cadastro incompleto:",
                    erros);
            return false;
        }
        return true;
    }

    /**
     * Status label from counts, tested in order. A total of 0 gives "Não Provisionada", all
     * settled gives "Baixada", some settled "Parcialmente Baixada" and none settled
     * "Provisionada". For example, 5 accounts with 2 settled gives "Parcialmente Baixada", and 5
     * with 0 settled gives "Provisionada".
     */
    public String getStatusConta(int totalContas, int contasBaixadas) {
        if (totalContas == 0) {
            return "Não Provisionada";
        }
        if (totalContas == contasBaixadas) {
            return "Baixada";
        }
        if ((totalContas != contasBaixadas) && (contasBaixadas > 0)) {
            return "Parcialmente Baixada";
        }
        if (contasBaixadas == 0) {
            return "Provisionada";
        }
        return "Não Provisionada";
    }

    /**
     * Gives the same labels from the accounts themselves, using isBaixada for each. Settled and
     * pending together give a partial status, only settled gives "Baixada", only pending gives
     * "Provisionada", and an empty list gives "Não Provisionada".
     */
    private String getStatusConta(List<ContaPagarReceber> contas) {
        if (contas.isEmpty()) {
            return "Não Provisionada";
        }
        boolean baixada = false;
        boolean pendente = false;
        for (ContaPagarReceber contaPagarReceber : contas) {
            if (isBaixada(contaPagarReceber))
                baixada = true;
            else {
                pendente = true;
            }

        }

        if ((baixada) && (pendente)) {
            return "Parcialmente Baixada";
        }
        if ((baixada) && (!pendente)) {
            return "Baixada";
        }
        if ((!baixada) && (pendente)) {
            return "Provisionada";
        }

        return "Não Provisionada";
    }

    /**
     * Adds a CONTA_CRIADA history entry for a stand-alone entry to each account in the inherited
     * contaPagarReceber collection, without saving.
     */
    public void adicionarHistoricoLancamentoAvulsa() {
        for (ContaPagarReceber conta : contaPagarReceber) {
            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao("Lançamento de conta avulsa");
            conta.addHistorico(historico);
        }
    }

    /**
     * Same as the method above, but the history text marks each account as provisioned; nothing is
     * saved here either.
     */
    public void adicionarHistoricoLancamentoProvisao() {
        for (ContaPagarReceber conta : contaPagarReceber) {
            HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(conta, TipoAlteracaoContaPagarReceberEnum.CONTA_CRIADA);
            historico.setDescricao("Lançamento de conta provisionada");
            conta.addHistorico(historico);
        }
    }

    /**
     * Query rows with fewer than 18 slots are treated as grouped accounts, and null is not
     * grouped. A non-null argument must be an Object[], or the cast throws.
     */
    public static boolean isContaAgrupada(Object obj) {
        if (obj == null)
            return false;
        Object[] valores = (Object[]) obj;
        if (valores.length < 18) {
            return true;
        }
        return false;
    }

    /**
     * Anticipation fee for a card receivable, zero when the rate is null or zero. Otherwise it
     * counts days from the payment date (today with hours zeroed when null) to the due date and
     * divides by 30 to get months. It rounds that to whole months and compounds the rate once per
     * month on the account value. The compounded increase is returned, except in the case tested
     * below.
     */
    public BigDecimal getValorTaxaAntecipacaoMaquina(BigDecimal taxaMaquina, BigDecimal taxaAntecipacao, Date dataPagamento,
                                                     Date dataVencimento, BigDecimal valorConta) {
        BigDecimal taxa = taxaAntecipacao;
        long quantidadeDeDiasVencidas;
        if ((taxa != null) && (taxa.compareTo(BigDecimal.ZERO) != 0)) {
            if (dataPagamento == null) {
                dataPagamento = DateHelper.zerarHoras(new Date());
            }
            quantidadeDeDiasVencidas = DateHelper.calcularIntervalo(dataPagamento, dataVencimento, Integer.valueOf(5)).longValue();

            // For example, 65 days gives about 2.17 months. If that rounds to 2, the rate is
            // applied twice, each time on the already increased value. Zero or negative month
            // counts skip the loop and leave the value unchanged.
            BigDecimal meses = MoneyHelper.dividir(new BigDecimal(quantidadeDeDiasVencidas), new BigDecimal(30));
            BigDecimal valorCalculado = valorConta;

            for (int i = 0; i < MoneyHelper.arredondarZeroCasas(meses).intValue(); i++) {
                valorCalculado = valorCalculado.add(MoneyHelper.calcularValorPercentual(valorCalculado, taxa));
            }
            // The value net of the machine fee is subtracted from the compounded value. If the
            // difference reaches the account value, only one application of the rate is returned.
            // For example, a compounded 105 and a net 97 give 8, which is below a value of 100, so
            // the increase of 5 is returned.
            if (valorCalculado.subtract(valorConta.subtract(MoneyHelper.calcularValorPercentual(valorConta, taxaMaquina)))
                    .compareTo(valorConta) >= 0) {
                return MoneyHelper.calcularValorPercentual(valorConta, taxa);
            }
            return valorCalculado.subtract(valorConta);
        }

        return BigDecimal.ZERO;
    }

    /**
     * Returns the transaction number of the first payment form of the first linked document found.
     * The links are checked in this order: auxiliary sale, NF-e, NFC-e, NFS-e, CT-e, auxiliary
     * service, return/exchange. Each loop returns on its first element, so only that form counts.
     * No linked document or an empty form list gives an empty string, and so does any exception,
     * which is caught and dropped.
     */
    public String getNumeroTransacaoOperacao(ContaPagarReceber conta) {
        try {
            if (conta.getAuxiliarVenda() != null) {
                for (FormaPagamentoAuxiliarVenda fpav : conta.getAuxiliarVenda().getFormasPagamento()) {
                    return fpav.getNumeroTransacao();
                }
            } else if (conta.getNotaFiscal() != null) {
                for (FormaPagamentoNF fpnf : conta.getNotaFiscal().getFormasPagamento()) {
                    return fpnf.getNumeroTransacao();
                }
            } else if (conta.getNotaFiscalConsumidor() != null) {
                for (FormaPagamentoNFC fpnfc : conta.getNotaFiscalConsumidor().getFormasPagamentos()) {
                    return fpnfc.getNumeroTransacao();
                }
            } else if (conta.getNotaFiscalServico() != null) {
                for (FormaPagamentoNFS fpnfs : conta.getNotaFiscalServico().getFormasPagamentos()) {
                    return fpnfs.getNumeroTransacao();
                }
            } else if (conta.getCte() != null) {
                for (FormaPagamentoCTE fpcte : conta.getCte().getFormasPagamento()) {
                    return fpcte.getNumeroTransacao();
                }
            } else if (conta.getAuxiliarServico() != null) {
                for (FormaPagamentoAuxiliarServico fpas : conta.getAuxiliarServico().getFormasPagamentos()) {
                    return fpas.getNumeroTransacao();
                }
            } else if (conta.getDevolucaoTroca() != null) {
                for (FormaPagamentoDevolucaoProduto fpdp : conta.getDevolucaoTroca().getFormasPagamento()) {
                    return fpdp.getNumeroTransacao();
                }
            }

            return "";
        } catch (Exception e) {
            e.getMessage();
        }
        return "";
    }
}
