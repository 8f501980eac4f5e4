/*
 * Settles several payable or receivable accounts together as one group, in a desktop view model
 * built on ContasAgrupadasService. Accounts are kept in two lists: those to be paid in full and
 * pending ones. Callers first build the group and its interest, fine and discount totals, then
 * spread any edited discount, interest or fine back over the accounts. salvarBaixaContasAgrupadas
 * then validates, applies a partial payment, settles the full-payment accounts, and records
 * cash-register or bank movements and paid invoice duplicates. Receipts are printed afterwards
 * from the accounts and group that the save step remembered.
 */
package br.com.velvonor.ecf.aplicacao.viewmodel;

import br.com.velvonor.ecf.aplicacao.helpers.CaixaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ExceptionHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.services.ContaPagarReceberService;
import br.com.velvonor.ecf.aplicacao.services.ContasAgrupadasService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataNotaService;
import br.com.velvonor.ecf.aplicacao.services.DuplicataPagaNotaService;
import br.com.velvonor.ecf.aplicacao.services.MovimentacaoCaixaService;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.HistoricoContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.historico.TipoAlteracaoContaPagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.MovimentacaoBancaria;
import br.com.velvonor.ecf.dominio.modelo.movimentacaoBancaria.OrigemMovimentacaoBancariaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;

import com.google.common.collect.Lists;
import com.ibm.icu.text.NumberFormat;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.validation.ValidationException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;

public class ContasAgrupadasViewModel extends ContasAgrupadasService {
    
    /**
     * Orders accounts by due date, earliest first; each account must have a non-null due date or
     * compareTo throws.
     */
    public class CustomComparatorContaPagarReceber implements Comparator<ContaPagarReceber> {
        @Override
        public int compare(ContaPagarReceber o1, ContaPagarReceber o2) {
            return o1.getDataVencimento().compareTo(o2.getDataVencimento());
        }
    }
    
    /**
     * Log4j logger used only for unexpected failures in validarContasParaBaixa.
     */
    private Logger log = Logger.getLogger(ContasAgrupadasViewModel.class);
    /**
     * Shared helper that computes interest per account, creates the remainder account, saves and
     * reloads accounts, and prints receipts.
     */
    private ContaPagarReceberViewModel contaPagarReceberViewModel = new ContaPagarReceberViewModel();
    /**
     * Accounts to be settled in full; every distribution, validation and settlement step reads
     * this list. gerarRecibosBaixa sets it to null, which is why the add and set methods below
     * recreate it when null.
     */
    private List<ContaPagarReceber> contasBaixarIntegral = Lists.newArrayList();
    /**
     * Accounts that may be paid partially; baixarContaParcial handles at most one of them.
     */
    private List<ContaPagarReceber> contasPendente = Lists.newArrayList();
    /**
     * Rebuilt empty on every save; filled by baixarContaParcial with the duplicates it marks as
     * paid, and persisted at the end of salvarBaixaContasAgrupadas.
     */
    private List<DuplicataNota> duplicatasNota;
    /**
     * Payment records matching duplicatasNota, rebuilt on every save in the same way.
     */
    private List<DuplicataPagaNota> duplicatasPagasNota;
    /**
     * Set by baixarContaParcial to the partially paid account so gerarRecibosBaixa can print its
     * receipt.
     */
    private ContaPagarReceber contaPgtoParcialRecibo;
    /**
     * Set by the single-account branch of baixaIntegral; when it is non-null, gerarRecibosBaixa
     * prints this account's receipt instead of the group's.
     */
    private ContaPagarReceber contaPgtoIntegralRecibo;
    /**
     * Settlement date copied onto full-payment accounts and new groups; starts at the moment of
     * construction.
     */
    private Date dataBaixa = new Date();
    /**
     * Sum of amounts paid in baixarContaParcial, subtracted from the group total in baixaIntegral,
     * so the partial payment must run first.
     */
    private BigDecimal valorPagoParcial = BigDecimal.ZERO;
    
    /**
     * Links every account to a new group and sums their values. Empresa, client, type and receipt
     * number come from the last account in the list. Example: accounts "10" (valor 100, juros 2,
     * multa 1) and "11" (valor 50, juros null, multa null) give valorTotalContas and
     * valorTotalPago 153 and observação "Agrupamento das Contas Nº 10, 11". The discount is stored
     * but not subtracted from valorTotalPago.
     */
    public ContasAgrupadas gerarContaAgrupada(List<ContaPagarReceber> contasPagarReceber) {
        ContasAgrupadas contasAgrupadas = new ContasAgrupadas();
        BigDecimal valorTotalConta = BigDecimal.ZERO;
        BigDecimal juros = BigDecimal.ZERO;
        BigDecimal multa = BigDecimal.ZERO;
        BigDecimal desconto = BigDecimal.ZERO;
        for (ContaPagarReceber contaBaixar : contasPagarReceber) {
            // Each account points to the group before it is saved, so saving the accounts later
            // links them to it.
            contaBaixar.setContaAgrupada(contasAgrupadas);
            contasAgrupadas.setEmpresa(contaBaixar.getEmpresa());
            contasAgrupadas.setClienteFornecedor(contaBaixar.getClienteFornecedor());
            contasAgrupadas.setTipo(contaBaixar.getTipo());
            valorTotalConta = valorTotalConta.add(contaBaixar.getValor());
            // A null interest, fine or discount counts as zero, so accounts without these values
            // still add up.
            juros = juros.add(contaBaixar.getJuros() != null ? contaBaixar.getJuros() : BigDecimal.ZERO);
            multa = multa.add(contaBaixar.getMulta() != null ? contaBaixar.getMulta() : BigDecimal.ZERO);
            desconto = desconto.add(contaBaixar.getDesconto() != null ? contaBaixar.getDesconto() : BigDecimal.ZERO);
            contasAgrupadas.setNumeroRecibo(contaBaixar.getNumeroRecibo());
            // The first account starts the text and later ones are appended with a comma.
            if (contasAgrupadas.getObservacao() != null && !contasAgrupadas.getObservacao().isEmpty()) {
                contasAgrupadas.setObservacao(new StringBuilder(contasAgrupadas.getObservacao())
                        .append(", ")
                        .append(contaBaixar.getNumeroDocumento())
                        .toString());
            } else {
                contasAgrupadas.setObservacao(new StringBuilder("Agrupamento das Contas Nº ")
                        .append(contaBaixar.getNumeroDocumento())
                        .toString());
            }
        }
        contasAgrupadas.setJuros(juros);
        contasAgrupadas.setMulta(multa);
        // Total owed includes interest and fine; the amount paid defaults to the full total.
        contasAgrupadas.setValorTotalContas(valorTotalConta.add(juros).add(multa));
        contasAgrupadas.setValorTotalPago(contasAgrupadas.getValorTotalContas());
        contasAgrupadas.setDesconto(desconto);
        return contasAgrupadas;
    }
    
    /**
     * The group has to be stored in the inherited field before the interest step, because
     * calculaJurosMultaInicialContaAgrupada reads its settlement date from that field.
     */
    public void agruparContasParaBaixa(List<ContaPagarReceber> contas) {
        ContasAgrupadas contasAgrupadas = gerarContaAgrupada(contas);
        contasAgrupadas.setDataBaixa(new Date());
        setContasAgrupadas(contasAgrupadas);
        calculaJurosMultaInicialContaAgrupada(contas);
    }
    
    /**
     * Recomputes each account's interest and fine for the group's settlement date, then replaces
     * the totals that gerarContaAgrupada produced. Each account's valorPago becomes valor + juros
     * + multa, so juros and multa must be non-null after calcularJuros for add to work. The totals
     * are also stored as juroPreferencia and multaPreferencia, the baseline that
     * calcularJurosMultaProporcionalContaBaixarIntegral compares against to detect an edit.
     */
    public void calculaJurosMultaInicialContaAgrupada(List<ContaPagarReceber> contas) {
        BigDecimal valorTotalConta = BigDecimal.ZERO;
        BigDecimal valorTotalJuros = BigDecimal.ZERO;
        BigDecimal valorTotalMulta = BigDecimal.ZERO;
        for (ContaPagarReceber contaPagarReceber : contas) {
            // Interest depends on the group's settlement date, so changing that date requires
            // calling this method again.
            contaPagarReceberViewModel.calcularJuros(contaPagarReceber, contasAgrupadas.getDataBaixa());
            contaPagarReceber.setValorPago(contaPagarReceber.getValor()
                    .add(contaPagarReceber.getJuros())
                    .add(contaPagarReceber.getMulta()));
            BigDecimal valorContaJuros = MoneyHelper.somar(contaPagarReceber.getValor(), contaPagarReceber.getJuros());
            BigDecimal valotTotalContaJuros = MoneyHelper.somar(contaPagarReceber.getMulta(), valorContaJuros);
            valorTotalConta = MoneyHelper.somar(valorTotalConta, valotTotalContaJuros);
            valorTotalJuros = MoneyHelper.somar(valorTotalJuros, contaPagarReceber.getJuros());
            valorTotalMulta = MoneyHelper.somar(valorTotalMulta, contaPagarReceber.getMulta());
        }
        contasAgrupadas.setValorTotalContas(valorTotalConta);
        contasAgrupadas.setValorTotalPago(valorTotalConta);
        contasAgrupadas.setMulta(valorTotalMulta);
        contasAgrupadas.setJuros(valorTotalJuros);
        contasAgrupadas.setJurosValorOrPercentual(valorTotalJuros);
        contasAgrupadas.setMultaPreferencia(valorTotalMulta);
        contasAgrupadas.setJuroPreferencia(valorTotalJuros);
    }
    
    /**
     * Spreads a discount over the full-payment accounts in proportion to their value. Rate =
     * valorDesconto × 100 / valorTotalContas; with a discount of 15 on a total of 150 the rate is
     * 10, so an account of 100 gets a discount of 10 and valorPago 90. The account amounts here
     * exclude interest and fine. The group's valorTotalPago comes from the discount already stored
     * on the group, not from the argument.
     */
    public void calcularDescontoProporcionalContasBaixarIntegral(BigDecimal valorDesconto) {
        int quantItensLista = getContasBaixarIntegral().size();
        BigDecimal vlDescontoTotal = contasAgrupadas.getDesconto();
        BigDecimal vlContas = contasAgrupadas.getValorTotalContas();
        // Division by a zero group total depends on how MoneyHelper.dividir handles it.
        BigDecimal vlPorcentagem = MoneyHelper.dividir(valorDesconto.multiply(MoneyHelper.ONE_HUNDRED), contasAgrupadas.getValorTotalContas());
        for (ContaPagarReceber contaPagarReceber : getContasBaixarIntegral()) {
            if (quantItensLista == 1) {
                contaPagarReceber.setDesconto(vlDescontoTotal);
                contaPagarReceber.setValorPago(contaPagarReceber.getValor().subtract(contaPagarReceber.getDesconto()));
            }
            contaPagarReceber.setDesconto(MoneyHelper.dividir(contaPagarReceber.getValor().multiply(vlPorcentagem), MoneyHelper.ONE_HUNDRED));
            contaPagarReceber.setValorPago(contaPagarReceber.getValor().subtract(contaPagarReceber.getDesconto()));
            quantItensLista--;
        }
        // Group amount paid equals total owed minus the group's stored discount.
        vlContas = vlContas.subtract(vlDescontoTotal);
        this.contasAgrupadas.setValorTotalPago(vlContas);
    }
    
    /**
     * Redistributes interest and fine after the user edits them, rebuilding each account's
     * valorPago as valor + juros + multa and summing these into the group's valorTotalPago.
     * Interest is redistributed only when valorJuros differs from juroPreferencia. The fine is
     * redistributed only when the group fine differs from multaPreferencia. Otherwise each account
     * keeps its own computed values.
     */
    public void calcularJurosMultaProporcionalContaBaixarIntegral(BigDecimal valorJuros) {
        BigDecimal valorTotalContas = BigDecimal.ZERO;
        // Holds the group total only for the rate calculation; it is reused as the running
        // per-account amount inside the loop.
        BigDecimal valorConta = contasAgrupadas.getValorTotalContas();
        // MoneyHelper turns the edited interest and the group total into a rate, which
        // calcularValorPercentual then applies to each account's valor below.
        BigDecimal juros = MoneyHelper.calcularPercentualRelativoValor(valorConta, valorJuros);
        // Edited interest is reset so it can be rebuilt as the sum of the per-account shares.
        if (valorJuros.compareTo(this.contasAgrupadas.getJuroPreferencia()) != 0) {
            contasAgrupadas.setJuros(BigDecimal.ZERO);
        }
        for (ContaPagarReceber contaPagarReceber : getContasBaixarIntegral()) {
            if (valorJuros.compareTo(this.contasAgrupadas.getJuroPreferencia()) != 0) {
                BigDecimal jurosConta = MoneyHelper.calcularValorPercentual(contaPagarReceber.getValor(), juros);
                contaPagarReceber.setJuros(jurosConta);
                this.contasAgrupadas.setJuros(this.contasAgrupadas.getJuros().add(jurosConta));
            }
            // Per-account amount owed so far: its value plus its current interest, whether
            // redistributed or not.
            valorConta = MoneyHelper.somar(contaPagarReceber.getValor(), contaPagarReceber.getJuros());
            if (contasAgrupadas.getMulta().compareTo(this.contasAgrupadas.getMultaPreferencia()) != 0) {
                // Equal split of the fine: a fine of 9 over 3 accounts gives 3 each.
                // The split uses MoneyHelper.dividir, as the discount calculation does.
                BigDecimal multaConta = MoneyHelper.dividir(contasAgrupadas.getMulta(), new BigDecimal(getContasBaixarIntegral().size()));
                contaPagarReceber.setMulta(multaConta);
            }
            valorConta = MoneyHelper.somar(valorConta, contaPagarReceber.getMulta());
            contaPagarReceber.setValorPago(valorConta);
            // Running total of the new per-account amounts becomes the group's amount paid.
            valorTotalContas = MoneyHelper.somar(valorTotalContas, contaPagarReceber.getValorPago());
        }
        contasAgrupadas.setValorTotalPago(valorTotalContas);
    }
    
    /**
     * Recomputes interest and fine for every full-payment account at the group's settlement date
     * and sets each valorPago to valor + juros + multa. Unlike
     * calculaJurosMultaInicialContaAgrupada, the group's valorTotalContas here is the sum of
     * account values only, without interest and fine. valorTotalPago and the discount are left
     * unchanged.
     */
    public void calcularJurosDescontoValorPagoPorConta() {
        BigDecimal valorTotalContas = BigDecimal.ZERO;
        BigDecimal valorTotalJuros = BigDecimal.ZERO;
        BigDecimal valorJuros = BigDecimal.ZERO;
        BigDecimal valorMulta = BigDecimal.ZERO;
        BigDecimal valorTotalMulta = BigDecimal.ZERO;
        // First pass sums plain account values before interest is recalculated.
        for (ContaPagarReceber contaPagarReceber : getContasBaixarIntegral()) {
            valorTotalContas = MoneyHelper.somar(valorTotalContas, contaPagarReceber.getValor());
        }
        for (ContaPagarReceber contaPagarReceber : getContasBaixarIntegral()) {
            contaPagarReceberViewModel.calcularJuros(contaPagarReceber, this.contasAgrupadas.getDataBaixa());
            valorJuros = contaPagarReceber.getJuros();
            valorMulta = contaPagarReceber.getMulta();
            valorTotalJuros = MoneyHelper.somar(valorTotalJuros, valorJuros);
            valorTotalMulta = MoneyHelper.somar(valorTotalMulta, valorMulta);
            BigDecimal vl = MoneyHelper.somar(contaPagarReceber.getValor(), contaPagarReceber.getJuros());
            contaPagarReceber.setValorPago(MoneyHelper.somar(vl, contaPagarReceber.getMulta()));
        }
        this.contasAgrupadas.setValorTotalContas(valorTotalContas);
        this.contasAgrupadas.setJuros(valorTotalJuros);
        this.contasAgrupadas.setMulta(valorTotalMulta);
    }
    
    /**
     * Runs the settlement in a fixed order: validate, copy date and bank account, partial payment,
     * full payment, then persist the duplicates. Each step that returns a non-OK status stops the
     * chain with CANCEL_STATUS. Earlier steps may already have saved accounts by then.
     */
    public IStatus salvarBaixaContasAgrupadas() {
        // Fresh lists per attempt, so duplicates from a cancelled attempt are not saved again.
        duplicatasNota = Lists.newArrayList();
        duplicatasPagasNota = Lists.newArrayList();
        
        if (!validarContasParaBaixa().isOK()) {
            return Status.CANCEL_STATUS;
        }
        atualizarContas();
        if (!baixarContaParcial().isOK()) {
            return Status.CANCEL_STATUS;
        }
        if (!baixaIntegral().isOK()) {
            return Status.CANCEL_STATUS;
        }
        
        // Both lists are filled together in baixarContaParcial, so checking duplicatasNota also
        // covers duplicatasPagasNota; the paid records are saved before their duplicates.
        if (!duplicatasNota.isEmpty()) {
            for (DuplicataPagaNota duplicataPaga : duplicatasPagasNota) {
                new DuplicataPagaNotaService().salvar(duplicataPaga);
            }
            
            for (DuplicataNota duplicata : duplicatasNota) {
                new DuplicataNotaService().salvar(duplicata);
            }
        }
        return Status.OK_STATUS;
    }
    
    /**
     * A return value of YES_ID from the dialog is treated as "yes" throughout this class.
     */
    public void gerarRecibosBaixa() {
        if (MessageHelper.openQuestionYesNo("Deseja imprimir o recibo?") == IDialogConstants.YES_ID) {
            if (contaPgtoParcialRecibo != null) {
                contaPagarReceberViewModel.gerarReciboConta(contaPgtoParcialRecibo, null);
            }
            
            // Reload by id. After a grouped full payment the field already points to the new
            // group, so this picks up its saved state for the receipt.
            contasAgrupadas = find(contasAgrupadas.getId());
            // Without a single fully paid account, the group receipt is printed; otherwise the
            // single account's receipt is printed.
            if (contasAgrupadas != null && contaPgtoIntegralRecibo == null) {
                contaPagarReceberViewModel.gerarReciboConta(null, contasAgrupadas);
            } else if (contaPgtoIntegralRecibo != null) {
                contaPagarReceberViewModel.gerarReciboConta(contaPgtoIntegralRecibo, null);
            }
        }
        // Clears the full-payment list after the receipt step, whatever the answer; the add and
        // set methods recreate it.
        contasBaixarIntegral = null;
    }
    
    /**
     * Pays part of the first pending account that has a positive valorPago, then stops. Pending
     * accounts with a null or zero payment are skipped. The user must confirm; a "no" cancels the
     * whole save. A new account is created for the remainder. Any linked duplicate is marked paid,
     * with the unpaid difference recorded as its discount. A history entry is added. The payment
     * goes to the cash register or the bank depending on the settlement account.
     */
    private IStatus baixarContaParcial() {
        for (ContaPagarReceber contaPagaParcial : contasPendente) {
            if (contaPagaParcial.getValorPago() == null || contaPagaParcial.getValorPago().compareTo(BigDecimal.ZERO) <= 0) {
                continue;
            }
            // Bank account and date are set before validation because validarContas requires both.
            contaPagaParcial.setContaBaixa(contasAgrupadas.getContaBaixa());
            contaPagaParcial.setDataPagamento(contasAgrupadas.getDataBaixa());
            if (!validarContas(contaPagaParcial).isOK()) {
                return Status.CANCEL_STATUS;
            }
            if (contaPagaParcial.getValorPago() != null && contaPagaParcial.getValorPago().compareTo(BigDecimal.ZERO) > 0) {
                if (MessageHelper.openQuestionYesNo("Baixa parcial de conta devido ao valor insuficiente do pagamento da conta selecionada, uma nova conta será gerada com o valor restante da provisão atual. Deseja continuar?") != IDialogConstants.YES_ID) {
                    return Status.CANCEL_STATUS;
                }
                ContaPagarReceber contaNova = contaPagarReceberViewModel.criarNovaContaValorRestanteContaAntiga(contaPagaParcial);
                // The remainder account must not belong to the group being settled.
                contaNova.setContaAgrupada(null);
                // Remainder = (valor − valorPago) + juros + multa, for example (100 − 60) + 2 + 1
                // = 43. juros and multa are added with add, so both must be non-null.
                contaNova.setValor(MoneyHelper.somar(MoneyHelper.subtrair(contaPagaParcial.getValor(), contaPagaParcial.getValorPago()),
                        contaPagaParcial.getJuros().add(contaPagaParcial.getMulta())));
                // Accumulated so that baixaIntegral can subtract it from the group's amount paid.
                valorPagoParcial = valorPagoParcial.add(contaPagaParcial.getValorPago());
                contaPgtoParcialRecibo = contaPagaParcial;
                contaPagarReceberViewModel.salvar(contaNova);
                if (contaPagaParcial.getDuplicataNota() != null) {
                    DuplicataNota duplicata = contaPagaParcial.getDuplicataNota();
                    duplicata.setPago(true);
                    duplicatasNota.add(duplicata);
                    DuplicataPagaNota duplicataPaga = new DuplicataPagaNota();
                    duplicataPaga.setDuplicata(duplicata);
                    duplicataPaga.setDataPagamento(new Date());
                    duplicataPaga.setTroco(BigDecimal.ZERO);
                    duplicataPaga.setValorRecebido(contaPagaParcial.getValorPago());
                    // Example: duplicate of 100 with 60 received is recorded with a discount of
                    // 40.
                    duplicataPaga.setValorDesconto(duplicata.getValor().subtract(duplicataPaga.getValorRecebido()));
                    duplicatasPagasNota.add(duplicataPaga);
                }
                contaPagaParcial.setDataPagamento(contasAgrupadas.getDataBaixa());
                contaPagaParcial.setContaBaixa(contasAgrupadas.getContaBaixa());
                contaPagaParcial.setObservacao(new StringBuilder("Pagamento parcial de Conta Nº")
                        .append(contaPagaParcial.getNumeroDocumento())
                        .append(" no ")
                        .append(contasAgrupadas.getObservacao()).toString());
                HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaPagaParcial, TipoAlteracaoContaPagarReceberEnum.BAIXA_AGRUPADA);
                historico.setDescricao(
                        String.format("Baixa parcial da conta agrupada no valor de %s, originando a conta Nº%s com o valor restante.",
                                NumberFormat.getCurrencyInstance().format(contaPagaParcial.getValorPago()),
                                contaNova.getNumeroDocumento()));
                contaPagaParcial.addHistorico(historico);
                
                // Gera Movimentação no Caixa/Banco
                if (contaPagaParcial.isCaixaContaBaixa()) {
                    String origem = null;
                    if (contaPagaParcial.getNotaFiscalConsumidor() != null) {
                        origem = new StringBuilder(String.valueOf(contaPagaParcial.getFormaPagamento().getDescricaoForma())).append(", NFC-e Nº").append(contaPagaParcial.getNotaFiscalConsumidor().getNumero()).append(", Conta Nº ").append(contaPagaParcial.getNumeroDocumento()).append(", ").toString();
                    } if (contaPagaParcial.getNumeroNfe() != null) {
                        origem = new StringBuilder("Baixa Parcial Ref. NF-e Nº").append(contaPagaParcial.getNumeroNfe()).append(", Conta Nº ").append(contaPagaParcial.getNumeroDocumento()).append(", ").toString();
                    } if (contaPagaParcial.getAuxiliarVenda() != null) {
                        origem = new StringBuilder("Baixa Parcial Ref. Auxiliar de Venda Nº").append(contaPagaParcial.getAuxiliarVenda().getId()).append(", Conta Nº ").append(contaPagaParcial.getNumeroDocumento()).append(", ").toString();
                    } if (origem == null) {
                        origem = new StringBuilder("Baixa Parcial Ref. Conta Nº ").append(contaPagaParcial.getNumeroDocumento()).append(", ").toString();
                    }
                    String motivo = "";
                    if (contaPagaParcial.isPagar()) {
                        motivo = new StringBuilder("Pagamento de conta: ").append(origem).append((contaPagaParcial.getObservacao() == null ? "" : contaPagaParcial.getObservacao())).toString();
                        // The account is saved and reloaded before the cash movement so the
                        // movement refers to the persisted entity, history entry included.
                        contaPagarReceberViewModel.salvar(contaPagaParcial);
                        contaPagaParcial = contaPagarReceberViewModel.find(contaPagaParcial.getId());
                        // The payment method comes from the full-payment list via
                        // verificaFormaPagamento, not from this pending account, so that list must
                        // not be empty.
                        new MovimentacaoCaixaService().gerarMovimentacaoContaPagar(motivo, contaPagaParcial.getValorPago(), contaPagaParcial, null, verificaFormaPagamento());
                    } else {
                        motivo = new StringBuilder("Recebimento de conta: ").append(origem).append((contaPagaParcial.getObservacao() == null ? "" : contaPagaParcial.getObservacao())).toString();
                        contaPagarReceberViewModel.salvar(contaPagaParcial);
                        contaPagaParcial = contaPagarReceberViewModel.find(contaPagaParcial.getId());
                        new MovimentacaoCaixaService().gerarMovimentacaoContaReceber(motivo, contaPagaParcial.getValorPago(), contaPagaParcial, null, verificaFormaPagamento());
                    }
                } else {
                    // The bank movement reloads the account by id itself, so no save and reload
                    // happens on this branch beforehand.
                    gerarMovimentacaoBancaria(contaPagaParcial, null, false);
                }
                // Final save stores the history entry and observação whichever movement branch
                // ran.
                contaPagarReceberViewModel.salvar(contaPagaParcial);
            }
            // Apenas a primeira conta pendente com valor pago é baixada parcialmente
            break;
        }
        return Status.OK_STATUS;
    }
    
    /**
     * Settles every account in contasBaixarIntegral. Validation runs first, on every account, and
     * the first failure cancels. With more than one account, a new group is built from them and
     * saved, the original boletos are cancelled, and one movement is recorded for the group. With
     * a single account, it is saved and reloaded and a movement is recorded for that account
     * alone. An empty list returns OK without doing anything; validarContasParaBaixa already
     * rejects that case.
     */
    public IStatus baixaIntegral() {
        String motivo = "";
        ContasAgrupadas contasAgrupada = null;
        if (!contasBaixarIntegral.isEmpty()) {
            BigDecimal valorTotalConta = BigDecimal.ZERO;
            BigDecimal jurosDesconto = BigDecimal.ZERO;
            BigDecimal multa = BigDecimal.ZERO;
            for (ContaPagarReceber contaBaixar : contasBaixarIntegral) {
                contaBaixar.setContaBaixa(contasAgrupadas.getContaBaixa());
                if (!validarContas(contaBaixar).isOK()) {
                    return Status.CANCEL_STATUS;
                }
            }
            // Only several accounts form a saved group; one account is settled on its own.
            if (contasBaixarIntegral.size() > 1) {
                contasAgrupada = new ContasAgrupadas();
                List<BoletoGerado> boletosGerados = Lists.newArrayList();
                for (ContaPagarReceber contaBaixar : contasBaixarIntegral) {
                    contaBaixar.setContaAgrupada(contasAgrupada);
                    contasAgrupada.setEmpresa(contaBaixar.getEmpresa());
                    contasAgrupada.setClienteFornecedor(contaBaixar.getClienteFornecedor());
                    contasAgrupada.setTipo(contaBaixar.getTipo());
                    contasAgrupada.setContaBaixa(contaBaixar.getContaBaixa());
                    contasAgrupada.setDataBaixa(dataBaixa);
                    valorTotalConta = valorTotalConta.add(contaBaixar.getValor());
                    // valorTotalContas of the new group holds account values only; interest and
                    // fine are kept in separate fields.
                    contasAgrupada.setValorTotalContas(valorTotalConta);
                    jurosDesconto = jurosDesconto.add(contaBaixar.getJuros() != null ? contaBaixar.getJuros() : BigDecimal.ZERO);

                    multa = multa.add(contaBaixar.getMulta() != null ? contaBaixar.getMulta() : BigDecimal.ZERO);
                    contasAgrupada.setJuros(jurosDesconto);
                    contasAgrupada.setMulta(multa);
                    contasAgrupada.setNumeroRecibo(contaBaixar.getNumeroRecibo());
                    if (contaBaixar.getBoletoGerado() != null) {
                        boletosGerados.add(contaBaixar.getBoletoGerado());
                    }
                    if (contasAgrupada.getObservacao() != null && !contasAgrupada.getObservacao().isEmpty()) {
                        contasAgrupada.setObservacao(new StringBuilder(contasAgrupada.getObservacao())
                                .append(", ")
                                .append(contaBaixar.getNumeroDocumento())
                                .toString());
                    } else {
                        contasAgrupada.setObservacao(new StringBuilder("Agrupamento das Contas Nº ")
                                .append(contaBaixar.getNumeroDocumento())
                                .toString());
                    }
                }
                // Boletos issued for the individual accounts are cancelled, as they are replaced
                // by this settlement.
                new BoletoGeradoViewModel().cancelamentoBoletos(boletosGerados);
                
                // Discount comes from the group the user edited, not from the accounts.
                contasAgrupada.setDesconto(contasAgrupadas.getDesconto());
                // Amount paid for the group = edited group total minus any partial payment, for
                // example 500 − 60 = 440; this is why baixarContaParcial runs first.
                contasAgrupada.setValorTotalPago(contasAgrupadas.getValorTotalPago().subtract(valorPagoParcial));
                for (ContaPagarReceber contaBaixar : contasBaixarIntegral) {
                    HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contaBaixar, TipoAlteracaoContaPagarReceberEnum.BAIXA_AGRUPADA);
                    historico.setDescricao(String.format("Baixa integral da conta no %s no valor de %s", contasAgrupada.getObservacao(), NumberFormat.getCurrencyInstance().format(contasAgrupada.getValorTotalPago())));
                    contaBaixar.addHistorico(historico);
                }
                // The group is saved before the accounts that reference it. The field is then
                // switched to the new group, so receipts and later reads use it.
                salvar(contasAgrupada);
                contasAgrupadas = contasAgrupada;
                contaPagarReceberViewModel.salvar(contasBaixarIntegral);
                
                // Gera Movimentação no Caixa/Banco
                if (contasAgrupada.isCaixaContaBaixa()) {
                    if (contasAgrupada.getTipo().equals(PagarReceberEnum.PAGAR)) {
                        motivo = new StringBuilder("Pagamento de conta: ").append(contasAgrupada.getObservacao()).toString();
                        new MovimentacaoCaixaService().gerarMovimentacaoContaPagar(motivo, contasAgrupada.getValorTotalPago(), null, contasAgrupada, verificaFormaPagamento());
                    } else {
                        motivo = new StringBuilder("Recebimento de conta: ").append(contasAgrupada.getObservacao()).toString();
                        new MovimentacaoCaixaService().gerarMovimentacaoContaReceber(motivo, contasAgrupada.getValorTotalPago(), null, contasAgrupada, verificaFormaPagamento());
                    }
                    // The cash and bank branches both end the method here, so the grouped path
                    // records exactly one movement.
                    return Status.OK_STATUS;
                }
                gerarMovimentacaoBancaria(null, contasAgrupada, true);
                return Status.OK_STATUS;
            } else {
                HistoricoContaPagarReceber historico = new HistoricoContaPagarReceber(contasBaixarIntegral.get(0), TipoAlteracaoContaPagarReceberEnum.BAIXA_AGRUPADA);
                historico.setDescricao(new StringBuilder("Baixa integral da conta no valor de ").append(NumberFormat.getCurrencyInstance().format(contasBaixarIntegral.get(0).getValorPago())).toString());
                contasBaixarIntegral.get(0).addHistorico(historico);
                // Saved before the reload further down, so find returns the stored account with
                // its new history entry.
                new ContaPagarReceberService().salvar(contasBaixarIntegral);
                contaPgtoIntegralRecibo = contasBaixarIntegral.get(0);
                // Gera Movimentação no Caixa/Banco
                if (contaPgtoIntegralRecibo.isCaixaContaBaixa()) {
                    String origem = null;
                    // As in the partial case, a later match overwrites an earlier origin text;
                    // these texts omit the account number except in the fallback.
                    if (contaPgtoIntegralRecibo.getNotaFiscalConsumidor() != null) {
                        origem = new StringBuilder(String.valueOf(contaPgtoIntegralRecibo.getFormaPagamento().getDescricaoForma())).append(", NFC-e Nº").append(contaPgtoIntegralRecibo.getNotaFiscalConsumidor().getNumero()).append(", ").toString();
                    } if (contaPgtoIntegralRecibo.getNumeroNfe() != null) {
                        origem = new StringBuilder("NF-e Nº").append(contaPgtoIntegralRecibo.getNumeroNfe()).append(", ").toString();
                    } if (contaPgtoIntegralRecibo.getAuxiliarVenda() != null) {
                        origem = new StringBuilder("Auxiliar de Venda Nº").append(contaPgtoIntegralRecibo.getAuxiliarVenda().getId()).append(", ").toString();
                    } if (origem == null) {
                        origem = new StringBuilder("Ref. Conta Nº ").append(contaPgtoIntegralRecibo.getNumeroDocumento()).append(", ").toString();
                    }
                    if (contaPgtoIntegralRecibo.isPagar()) {
                        motivo = new StringBuilder("Pagamento de conta: ").append(origem).append((contaPgtoIntegralRecibo.getObservacao() == null ? "" : contaPgtoIntegralRecibo.getObservacao())).toString();
                        contaPgtoIntegralRecibo = contaPagarReceberViewModel.find(contaPgtoIntegralRecibo.getId());
                        new MovimentacaoCaixaService().gerarMovimentacaoContaPagar(motivo, contaPgtoIntegralRecibo.getValorPago(), contaPgtoIntegralRecibo, null, verificaFormaPagamento());
                    } else {
                        motivo = new StringBuilder("Recebimento de conta: ").append(origem).append((contaPgtoIntegralRecibo.getObservacao() == null ? "" : contaPgtoIntegralRecibo.getObservacao())).toString();
                        contaPgtoIntegralRecibo = contaPagarReceberViewModel.find(contaPgtoIntegralRecibo.getId());
                        new MovimentacaoCaixaService().gerarMovimentacaoContaReceber(motivo, contaPgtoIntegralRecibo.getValorPago(), contaPgtoIntegralRecibo, null, verificaFormaPagamento());
                    }
                } else {
                    gerarMovimentacaoBancaria(contaPgtoIntegralRecibo, null, false);
                }
                // Saves again the reloaded account that received the movement.
                new ContaPagarReceberService().salvar(contaPgtoIntegralRecibo);
                return Status.OK_STATUS;
            }
        }
        return Status.OK_STATUS;
    }
    
    /**
     * Builds and saves one bank movement, either for a whole group (isContaAgrupada true,
     * contasAgrupadas required) or for one account (contaPagarReceber required). The argument that
     * is not used may be null. PAGAR gives a debit "D" with origin PAGAMENTO_CONTA; any other type
     * gives a credit "C" with RECEBIMENTO_CONTA. The company is always the logged-in one.
     */
    public void gerarMovimentacaoBancaria(ContaPagarReceber contaPagarReceber, ContasAgrupadas contasAgrupadas, boolean isContaAgrupada) {
        MovimentacaoBancaria movimentacaoBancaria = new MovimentacaoBancaria();
        movimentacaoBancaria.setDataMovimentacao(isContaAgrupada ? contasAgrupadas.getDataBaixa() : contaPagarReceber.getDataPagamento());
        movimentacaoBancaria.setOrigem((isContaAgrupada ? contasAgrupadas.getTipo() : contaPagarReceber.getTipo()).equals(PagarReceberEnum.PAGAR) ? OrigemMovimentacaoBancariaEnum.PAGAMENTO_CONTA : OrigemMovimentacaoBancariaEnum.RECEBIMENTO_CONTA);
        movimentacaoBancaria.setTipoMovimentacao((isContaAgrupada ? contasAgrupadas.getTipo() : contaPagarReceber.getTipo()).equals(PagarReceberEnum.PAGAR) ? "D" : "C");
        movimentacaoBancaria.setTipoPagamento(1);
        movimentacaoBancaria.setClienteFornecedor(isContaAgrupada ? contasAgrupadas.getClienteFornecedor() : contaPagarReceber.getClienteFornecedor());
        movimentacaoBancaria.setConta(isContaAgrupada ? contasAgrupadas.getContaBaixa() : contaPagarReceber.getContaBaixa());
        movimentacaoBancaria.setEmpresa(EmpresaHelper.getEmpresaLogada());
        if (isContaAgrupada) {
            movimentacaoBancaria.setValor(contasAgrupadas.getValorTotalPago());
            movimentacaoBancaria.setObservacao(contasAgrupadas.getObservacao());
            movimentacaoBancaria.setContaAgrupada(contasAgrupadas);
            // Group movements are always recorded as cash, whatever the accounts' payment methods.
            movimentacaoBancaria.setFormaPagamento(FormaPagamentoEnum.DINHEIRO);
        } else {
            String origem = null;
            String motivo = null;
            if (contaPagarReceber.getNotaFiscalConsumidor() != null) {
                // "Baixa Parcial" is prefixed when the value is greater than the amount paid; for
                // example valor 100 and valorPago 60 gives "Baixa Parcial Ref. NFC-e Nº…". As
                // above, later matches overwrite earlier ones.
                origem = new StringBuilder((contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "")).append("NFC-e Nº").append(contaPagarReceber.getNotaFiscalConsumidor().getNumero()).append(", Conta Nº ").append(contaPagarReceber.getNumeroDocumento()).append(", ").toString();
            } if (contaPagarReceber.getNumeroNfe() != null) {
                origem = new StringBuilder((contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "")).append("NF-e Nº").append(contaPagarReceber.getNumeroNfe()).append(", Conta Nº ").append(contaPagarReceber.getNumeroDocumento()).append(", ").toString();
            } if (contaPagarReceber.getAuxiliarVenda() != null) {
                origem = new StringBuilder((contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial Ref. " : "")).append("Auxiliar de Venda Nº").append(contaPagarReceber.getAuxiliarVenda().getId()).append(", Conta Nº ").append(contaPagarReceber.getNumeroDocumento()).append(", ").toString();
            } if (origem == null) {
                origem = new StringBuilder((contaPagarReceber.getValor().compareTo(contaPagarReceber.getValorPago()) > 0 ? "Baixa Parcial " : "")).append("Ref. Conta Nº ").append(contaPagarReceber.getNumeroDocumento()).append(", ").toString();
            }
            if (contaPagarReceber.getTipo().equals(PagarReceberEnum.PAGAR)) {
                motivo = new StringBuilder("Pagamento de conta: ").append(origem).append((contaPagarReceber.getObservacao() == null ? "" : contaPagarReceber.getObservacao())).toString();
                movimentacaoBancaria.setObservacao(motivo);
            } else {
                motivo = new StringBuilder("Recebimento de conta: ").append(origem).append((contaPagarReceber.getObservacao() == null ? "" : contaPagarReceber.getObservacao())).toString();
                movimentacaoBancaria.setObservacao(motivo);
            }
            movimentacaoBancaria.setValor(contaPagarReceber.getValorPago());
            movimentacaoBancaria.setContaPagarReceber(contaPagarReceber);
            movimentacaoBancaria.setFormaPagamento(contaPagarReceber.getFormaPagamento());
        }
        MovimentacaoBancariaViewModel movimentacaoBancariaViewModel = new MovimentacaoBancariaViewModel();
        movimentacaoBancariaViewModel.setMovimentacaoBancaria(movimentacaoBancaria);
        // For single accounts the link is replaced with a freshly loaded entity before saving;
        // grouped calls pass null and keep the group link.
        if (contaPagarReceber != null) {
            movimentacaoBancariaViewModel.getMovimentacaoBancaria().setContaPagarReceber(new ContaPagarReceberViewModel().find(contaPagarReceber.getId()));
        }
        movimentacaoBancariaViewModel.salvar();
    }
    
    /**
     * Checks the edited amounts and throws instead of showing a dialog. Limit = valorTotalContas +
     * juros + multa; with 150, 3 and 2 the limit is 155, so a payment of 156 fails. A payment of
     * zero always fails here, while validarContasParaBaixa only asks for confirmation. A discount
     * equal to the limit passes.
     */
    public void isSaldoValido() throws ValidationException {
        BigDecimal valorTotal = this.contasAgrupadas.getValorTotalContas().add(this.contasAgrupadas.getJuros()).add(this.contasAgrupadas.getMulta());
        if (this.contasAgrupadas.getValorTotalPago().compareTo(valorTotal) > 0) {
            throw new ValidationException("Valor informado maior que o valor devido.", null);
        }
        if (this.contasAgrupadas.getValorTotalPago().compareTo(BigDecimal.ZERO) == 0) {
            throw new ValidationException("O valor pago deve ser maior que '0'");
        }
        if (this.contasAgrupadas.getDesconto().compareTo(valorTotal) > 0) {
            throw new ValidationException("O desconto não pode ser maior do que o valor da conta");
        }
    }
    
    /**
     * Collects every problem for one account into a single message, throws it and catches it
     * locally, so the user sees one dialog listing all errors and the caller gets CANCEL_STATUS.
     * The date checks apply only when valorPago is set. A date later than the present moment is
     * rejected.
     */
    private IStatus validarContas(ContaPagarReceber conta) {
        try {
            StringBuilder erro = new StringBuilder();
            if (conta.getContaBaixa() == null) {
                erro.append("Informe a conta de baixa").append("\n");
            }
            if (conta.getValorPago() != null) {
                if (conta.getDataPagamento() == null) {
                    erro.append("Informe a data da baixa").append("\n");
                } else if (conta.getDataPagamento().after(new Date())) {
                    erro.append("A data da baixa não pode ser posterior a data atual!").append("\n");
                }
            }
            if (erro.length() > 0) {
                throw new ValidationException(erro.toString(), null);
            }
            return Status.OK_STATUS;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        }
    }
    
    /**
     * Checks the group before anything is saved. The date field falls back to the group's date
     * when null. A cash settlement must pass CaixaHelper.verificaBaixa for that date. The amount
     * paid may not exceed total + interest + fine, and a zero payment needs explicit confirmation.
     * The discount may not exceed that total, and at least one full-payment account is required.
     * Validation errors show a dialog; any other exception is logged and shown with its stack
     * trace, and both return CANCEL_STATUS.
     */
    public IStatus validarContasParaBaixa() {
        try {
            // The field starts as the current date, so this fallback applies only after
            // setDataBaixa(null).
            if (dataBaixa == null) {
                dataBaixa = this.contasAgrupadas.getDataBaixa();
            }
            if (contasAgrupadas.isCaixaContaBaixa() && !CaixaHelper.verificaBaixa(contasAgrupadas.getDataBaixa())) {
                return Status.CANCEL_STATUS;
            }
            BigDecimal valorTotal = this.contasAgrupadas.getValorTotalContas().add(this.contasAgrupadas.getJuros()).add(this.contasAgrupadas.getMulta());
            if (this.contasAgrupadas.getValorTotalPago().compareTo(valorTotal) > 0) {
                throw new ValidationException("Valor informado maior que o valor devido.", null);
            }
            if (BigDecimal.ZERO.compareTo(this.contasAgrupadas.getValorTotalPago()) == 0) {
                if (MessageHelper.openQuestionWarnYesNo("O valor de baixa da conta é R$0,00. Deseja realmente prosseguir?") != IDialogConstants.YES_ID) {
                    return Status.CANCEL_STATUS;
                }
            }
            if (this.contasAgrupadas.getDesconto().compareTo(valorTotal) > 0) {
                throw new ValidationException("O desconto não pode ser maior do que o valor da conta");
            }
            if (contasBaixarIntegral.isEmpty()) {
                throw new ValidationException("Não existe contas com baixa integral a ser baixada.");
            }
            return Status.OK_STATUS;
        } catch (ValidationException e) {
            showValidationDialog(e.getMessage());
            return Status.CANCEL_STATUS;
        } catch (Exception e) {
            log.error("Erro ao salvar a baixa agrupada das contas.", e);
            MessageHelper.openErrorMultiStatus("Ocorreu um erro ao salvar a baixa agrupada das contas.", ExceptionHelper.getStackTrace(e), e.getLocalizedMessage());
            return Status.CANCEL_STATUS;
        }
    }
    
    /**
     * Copies the date field, not the group's date, and the group's bank account onto every
     * full-payment account before the settlement steps read them.
     */
    private void atualizarContas() {
        for (ContaPagarReceber contaPagarReceber : contasBaixarIntegral) {
            contaPagarReceber.setDataPagamento(dataBaixa);
            contaPagarReceber.setContaBaixa(contasAgrupadas.getContaBaixa());
        }
    }
    
    /**
     * Returns the shared payment method of the full-payment accounts, or DINHEIRO when they differ
     * or none is set. The first account's method is the reference; a later non-null different
     * method returns DINHEIRO, and a null reference with any non-null method also does. The list
     * must not be empty because of get(0).
     */
    public FormaPagamentoEnum verificaFormaPagamento() {
        FormaPagamentoEnum formaPagamento = contasBaixarIntegral.get(0).getFormaPagamento();
        for (ContaPagarReceber conta : contasBaixarIntegral) {
            if (conta.getFormaPagamento() != null && !conta.getFormaPagamento().equals(formaPagamento)) {
                return FormaPagamentoEnum.DINHEIRO;
            }
        }
        return formaPagamento == null ? FormaPagamentoEnum.DINHEIRO : formaPagamento;
    }
    
    /**
     * Sorts the list in place by due date, earliest first.
     */
    public void ordenarContasBaixarIntegral() {
        Collections.sort(contasBaixarIntegral, new CustomComparatorContaPagarReceber());
    }
    
    public void ordenarContasPendentes() {
        Collections.sort(contasPendente, new CustomComparatorContaPagarReceber());
    }
    
    public List<ContaPagarReceber> getContasBaixarIntegral() {
        return contasBaixarIntegral;
    }
    
    /**
     * Appends to the current list instead of replacing it; call limparContasBaixarIntegralmente
     * first to replace.
     */
    public void setContasBaixarIntegral(List<ContaPagarReceber> contasBaixarIntegral) {
        if (this.contasBaixarIntegral == null) {
            this.contasBaixarIntegral = Lists.newArrayList();
        }
        this.contasBaixarIntegral.addAll(contasBaixarIntegral);
    }
    
    public List<ContaPagarReceber> getContasPendente() {
        return contasPendente;
    }
    
    /**
     * Appends like setContasBaixarIntegral, recreating the list if it is null.
     */
    public void setContasPendente(List<ContaPagarReceber> contasPendentes) {
        if (this.contasPendente == null) {
            this.contasPendente = Lists.newArrayList();
        }
        this.contasPendente.addAll(contasPendentes);
    }
    
    public void limparContasBaixarIntegralmente() {
        this.contasBaixarIntegral.clear();
    }
    
    public void limparContasPendentes() {
        this.contasPendente.clear();
    }
    
    public void adicionarContaParaBaixaIntegral(ContaPagarReceber contaPagarReceber) {
        if (this.contasBaixarIntegral == null) {
            this.contasBaixarIntegral = Lists.newArrayList();
        }
        this.contasBaixarIntegral.add(contaPagarReceber);
    }
    
    /**
     * Removal relies on ContaPagarReceber equality and removes only the first match.
     */
    public void removerContaParaBaixaIntegral(ContaPagarReceber contaPagarReceber) {
        if (this.contasBaixarIntegral != null && !contasBaixarIntegral.isEmpty()) {
            this.contasBaixarIntegral.remove(contaPagarReceber);
        }
    }
    
    public void adicionarContaPendente(ContaPagarReceber contaPagarReceber) {
        if (this.contasPendente == null) {
            this.contasPendente = Lists.newArrayList();
        }
        this.contasPendente.add(contaPagarReceber);
    }
    
    /**
     * Same rule as removerContaParaBaixaIntegral, for the pending list.
     */
    public void removerContaPendente(ContaPagarReceber contaPagarReceber) {
        if (this.contasPendente != null && !contasPendente.isEmpty()) {
            this.contasPendente.remove(contaPagarReceber);
        }
    }
    
    public Date getDataBaixa() {
        return dataBaixa;
    }
    
    /**
     * Setting null makes validarContasParaBaixa take the group's settlement date instead.
     */
    public void setDataBaixa(Date dataBaixa) {
        this.dataBaixa = dataBaixa;
    }
}
