package br.com.velvonor.ecf.aplicacao.viewmodel.nfc;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.ImpostoHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NotifierHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalConsumidorService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.validators.CnpjValidator;
import br.com.velvonor.ecf.aplicacao.validators.CpfValidator;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.ItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import java.math.BigDecimal;
import java.text.NumberFormat;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class NotaFiscalConsumidorViewModel extends NotaFiscalConsumidorService {

    private Logger log = Logger.getLogger(this.getClass());

    private BigDecimal valorTroco = BigDecimal.ZERO;

    public void recalcularValoresNota() {

        BigDecimal valorIcms = BigDecimal.ZERO,
                valorProduto = BigDecimal.ZERO,
                valorDesconto = BigDecimal.ZERO,
                valorOutros = BigDecimal.ZERO,
                valorPis = BigDecimal.ZERO,
                valorCofins = BigDecimal.ZERO,
                baseCalculoIcms = BigDecimal.ZERO,
                valorIcmsSt = BigDecimal.ZERO,
                valorBaseCalcIcmsSt = BigDecimal.ZERO,
                valorOutrasDesp = BigDecimal.ZERO,
                valorTotalTributacao = BigDecimal.ZERO;
        BigDecimal valorFrete = notaFiscalConsumidor.getValorFrete();
        BigDecimal valorSeguro = notaFiscalConsumidor.getValorSeguro();
        BigDecimal valorJuros = BigDecimal.ZERO;
        TributacaoPorNCM trib;
        ParametroProduto prod;

        for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            try {
                item = createOrUpdateItemNotaConsumidor(item, item.getProduto(), item.getQuantidade(), item.getValorDesconto(), item.getValorJuros(),
                        item.getValorTaxaServico(), item.getValorUnitario(), item.getKitProduto());

                if (!new ProdutoService().isUtilizarCstNcm(item.getProduto())) {

                    prod = ImpostoHelper.parametroProduto(item.getProduto());
                    trib = ImpostoHelper.tributacaoNcmByCFOP(item.getProduto(), PreferenciaHelper.getPreferenciaEmpresaLogada().getCfopPadraoNfc());

                    if (prod != null) {
                        if (prod.getReducaoBaseCalculo() != null && prod.getReducaoBaseCalculo().compareTo(BigDecimal.ZERO) != 0) {
                            item.setPercentualRedBCIcms(prod.getReducaoBaseCalculo());
                            item.setBaseCalcIcms((item.getValorUnitario().multiply(item.getQuantidade())).subtract(item.getValorDesconto()));
                        }
                    } else if (trib != null) {
                        if (trib.getReducaoBaseCalculo() != null && trib.getReducaoBaseCalculo().compareTo(BigDecimal.ZERO) != 0) {
                            item.setPercentualRedBCIcms(trib.getReducaoBaseCalculo());
                            item.setBaseCalcIcms((item.getValorUnitario().multiply(item.getQuantidade())).subtract(item.getValorDesconto()));
                        }
                    }
                }

                // When a reduction percentage is set, the running total gets the item's reduced
                // base, and that item's ICMS is then figured from the running total so far, not
                // from the item alone. Example: base 200, reduction 10, rate 18 gives a reduced
                // base of 180 and ICMS 32.40 when this is the first item.
                if (item.getPercentualRedBCIcms() != null && item.getPercentualRedBCIcms().compareTo(BigDecimal.ZERO) != 0) {
                    baseCalculoIcms = baseCalculoIcms.add(
                            item.getBaseCalcIcms().subtract(
                                    (item.getBaseCalcIcms().divide(new BigDecimal(100)))
                                            .multiply(item.getPercentualRedBCIcms())));
                    item.setValorIcms(baseCalculoIcms.divide(new BigDecimal(100)).multiply(item.getAliquotaIcms()));
                } else {
                    baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
                }

                // The item is rebuilt a second time here, and any ICMS value set just above may be
                // replaced by whatever the rebuild produces.
                item = atualizarItem(item);
                // The base is added again here, on top of the amount added above, so each item
                // goes into the total twice. When a reduction is set, the item's ICMS is also
                // overwritten with its own reduced base times the rate.
                baseCalculoIcms = calcularBaseCalculoIcms(item, baseCalculoIcms);

                valorIcms = valorIcms.add(item.getValorIcms());
                valorProduto = calcularValorProduto(item, valorProduto);
                valorPis = valorPis.add(item.getValorPis());
                valorCofins = valorCofins.add(item.getValorCofins());
                valorIcmsSt = somarSeNaoNulo(valorIcmsSt, item.getValorIcmsST());
                valorBaseCalcIcmsSt = somarSeNaoNulo(valorBaseCalcIcmsSt, item.getValorBCST());
                valorDesconto = calcularValorDesconto(item, valorDesconto);
                valorOutrasDesp = somarSeNaoNulo(valorOutrasDesp, item.getValorOutros());
                valorTotalTributacao = somarTributacao(item, valorTotalTributacao);

                calcularAcrescimosItem(item);
                if (item.getValorJuros() != null && item.getValorJuros().compareTo(BigDecimal.ZERO) > 0) {
                    valorJuros = valorJuros.add(item.getValorJuros());
                }
                if (item.getValorOutros() != null && item.getValorOutros().compareTo(BigDecimal.ZERO) > 0) {
                    valorOutros = valorOutros.add(item.getValorOutros());
                }

            } catch (Exception e) {
                log.error(e.getMessage());
            }
        }

        atualizarTotaisNota(baseCalculoIcms, valorIcms, valorProduto, valorDesconto,
                valorOutrasDesp, valorPis, valorCofins, valorIcmsSt, valorBaseCalcIcmsSt,
                valorTotalTributacao, valorFrete, valorSeguro, valorJuros);
    }

    private ItemNotaFiscalConsumidor atualizarItem(ItemNotaFiscalConsumidor item) throws Exception {
        return createOrUpdateItemNotaConsumidor(item, item.getProduto(), item.getQuantidade(),
                item.getValorDesconto(), item.getValorJuros(), item.getValorTaxaServico(),
                item.getValorUnitario(), item.getKitProduto());
    }

    private BigDecimal calcularBaseCalculoIcms(ItemNotaFiscalConsumidor item, BigDecimal baseCalculoIcms) {
        BigDecimal baseCalc = item.getBaseCalcIcms();
        if (item.getPercentualRedBCIcms() != null && item.getPercentualRedBCIcms().compareTo(BigDecimal.ZERO) != 0) {
            // Example: base 200 with a 10 percent reduction gives a reduction of 20 and a base of
            // 180, and at an 18 percent rate the ICMS is 32.40.
            BigDecimal reducao = baseCalc.multiply(item.getPercentualRedBCIcms()).divide(new BigDecimal(100));
            baseCalc = baseCalc.subtract(reducao);
            item.setValorIcms(baseCalc.multiply(item.getAliquotaIcms()).divide(new BigDecimal(100)));
        }
        return baseCalculoIcms.add(baseCalc);
    }

    private BigDecimal calcularValorProduto(ItemNotaFiscalConsumidor item, BigDecimal valorProduto) {
        // On an installment sale the price used is the installment unit price times the quantity.
        // Otherwise it is the item's stored total.
        return valorProduto.add(notaFiscalConsumidor.isVendaAPrazo()
                ? item.getValorPrazo().multiply(item.getQuantidade())
                : item.getValorTotal());
    }

    private BigDecimal somarSeNaoNulo(BigDecimal total, BigDecimal valor) {
        return valor != null ? total.add(valor) : total;
    }

    private BigDecimal calcularValorDesconto(ItemNotaFiscalConsumidor item, BigDecimal valorDesconto) {
        // The installment discount is used only on an installment sale and only when it is above
        // zero. In every other case the regular discount is used, and a null discount adds
        // nothing.
        if (notaFiscalConsumidor.isVendaAPrazo() &&
                item.getValorDescontoPrazo() != null &&
                item.getValorDescontoPrazo().compareTo(BigDecimal.ZERO) > 0) {
            return valorDesconto.add(item.getValorDescontoPrazo());
        } else if (item.getValorDesconto() != null) {
            return valorDesconto.add(item.getValorDesconto());
        }
        return valorDesconto;
    }

    private BigDecimal somarTributacao(ItemNotaFiscalConsumidor item, BigDecimal valorTotalTributacao) {
        // Only positive tax amounts are added. The total is rounded to two places after each
        // addition, so rounding builds up item by item.
        if (item.getValorTotalTributacao().compareTo(BigDecimal.ZERO) > 0) {
            return MoneyHelper.arredondarDuasCasas(valorTotalTributacao.add(item.getValorTotalTributacao()));
        }
        return valorTotalTributacao;
    }

    private void atualizarTotaisNota(BigDecimal baseCalculoIcms, BigDecimal valorIcms,
                                     BigDecimal valorProduto, BigDecimal valorDesconto,
                                     BigDecimal valorOutrasDesp, BigDecimal valorPis,
                                     BigDecimal valorCofins, BigDecimal valorIcmsSt,
                                     BigDecimal valorBaseCalcIcmsSt, BigDecimal valorTotalTributacao,
                                     BigDecimal valorFrete, BigDecimal valorSeguro, BigDecimal valorJuros) {

        notaFiscalConsumidor.setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
        notaFiscalConsumidor.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
        notaFiscalConsumidor.setValorTotal(MoneyHelper.arredondarDuasCasas(valorProduto));
        notaFiscalConsumidor.setValorDesconto(MoneyHelper.arredondarDuasCasas(valorDesconto));
        notaFiscalConsumidor.setValorOutrasDespesas(MoneyHelper.arredondarDuasCasas(valorOutrasDesp));
        notaFiscalConsumidor.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
        notaFiscalConsumidor.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
        notaFiscalConsumidor.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
        notaFiscalConsumidor.setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
        notaFiscalConsumidor.setValorTotalJuros(MoneyHelper.arredondarDuasCasas(valorJuros));
        notaFiscalConsumidor.setValorTotalTributacao(MoneyHelper.arredondarDuasCasas(valorTotalTributacao));

        // The note total is worked out from the unrounded sums and rounded only at the end.
        // Interest and the summed "outros" value are not part of it. Example: products 100,
        // discount 10, freight 5, other expenses 2, insurance 0 and ST 3 give 100.
        BigDecimal valorTotalNota = valorProduto.subtract(valorDesconto)
                .add(valorFrete)
                .add(valorOutrasDesp)
                .add(valorSeguro)
                .add(valorIcmsSt);
        notaFiscalConsumidor.setValorTotalNota(MoneyHelper.arredondarDuasCasas(valorTotalNota));
    }

    /**
     * Returns the total quantity of the given product across all items. Because && binds tighter
     * than ||, the kit condition adds nothing beyond the plain product match.
     */
    public BigDecimal getQuantidadeProdutoVenda(Produto produto, Produto kitProduto) {
        BigDecimal qtde = BigDecimal.ZERO;
        if (!notaFiscalConsumidor.getItensNotaFiscalConsumidor().isEmpty()) {
            for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
                if (item.getProduto().equals(produto) || (item.getKitProduto() != null && item.getKitProduto().equals(kitProduto))
                    && item.getProduto().equals(produto)) {
                    qtde = qtde.add(item.getQuantidade());
                }
            }
        } else {
            return qtde;
        }
        return qtde;
    }

    public void calcularAcrescimosItem(ItemNotaFiscalConsumidor item) {
        BigDecimal acrescimo = BigDecimal.ZERO;
        // On an installment sale the service fee is the installment unit price times the quantity
        // times the note's fee percentage divided by 100. Otherwise it is the item's stored fee. A
        // null result is treated as zero.
        BigDecimal taxaServico = NumberHelper.zeroIfNull(
                (item.getNotaFiscalConsumidor().isVendaAPrazo()
                        ? (item.getValorPrazo().multiply(item.getQuantidade()))
                        .multiply(item.getNotaFiscalConsumidor().getTaxaServico()).divide(MoneyHelper.ONE_HUNDRED)
                        : item.getValorTaxaServico()));
        BigDecimal juros = NumberHelper.zeroIfNull(item.getValorJuros());
        // Only positive interest and fees go into the item's "outros" value, so a negative amount
        // never lowers it.
        if (juros.compareTo(BigDecimal.ZERO) > 0) {
            acrescimo = acrescimo.add(juros);
        }
        if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
            acrescimo = acrescimo.add(taxaServico);
        }
        // The item's "outros" value is overwritten on each call, never added to, so calling this
        // again gives the same result.
        item.setValorOutros(MoneyHelper.arredondarDuasCasas(acrescimo));
    }

    public boolean validacaoCpfCnpj() {
        // Only the digits are kept. Eleven digits are checked as a CPF and fourteen as a CNPJ, and
        // any other length is rejected with a message.
        String cpfCnpjText = FormatterHelper.getNumbers(notaFiscalConsumidor.getCpfDestinatario());
        if (cpfCnpjText.length() == 11) {
            if (!CpfValidator.isCPF(cpfCnpjText)) {
                NotifierHelper.notifyErro("Ocorreu um erro", "O CPF informado é inválido");
                return false;
            }
        } else if (cpfCnpjText.length() == 14) {
            if (!new CnpjValidator().isValid(cpfCnpjText, null)) {
                NotifierHelper.notifyErro("Ocorreu um erro", "O CNPJ informado é inválido");
                return false;
            }
        } else {
            NotifierHelper.notifyErro("Ocorreu um erro", "O número informado não corresponde a um CPF/CNPJ");
            return false;
        }
        return true;
    }

    /* Regra para vinculo de destinatario NFCe */
    public void adicionarClienteNotaFiscal(ClienteFornecedor clifor) {
        notaFiscalConsumidor.setDestinatario(clifor);
        notaFiscalConsumidor.setNomeDestinatario(clifor.getNome());
        notaFiscalConsumidor.setCpfDestinatario(clifor.getCpfCnpj());

        // The client's e-mail replaces the note's e-mail only when the note has none or already
        // has the same one. An e-mail typed in by hand is kept.
        if (notaFiscalConsumidor.getEmailDestinatario() == null ||
                StringUtils.isEmpty(notaFiscalConsumidor.getEmailDestinatario()) ||
                clifor.getEmail().equals(notaFiscalConsumidor.getEmailDestinatario())) {
            notaFiscalConsumidor.setEmailDestinatario(clifor.getEmail());
        }
    }

    public void removerClienteNotaFiscal() {
        notaFiscalConsumidor.setDestinatario(null);
        notaFiscalConsumidor.setNomeDestinatario(null);
        notaFiscalConsumidor.setCpfDestinatario(null);
        notaFiscalConsumidor.setEmailDestinatario(null);
    }

    /* End Regra para vinculo de destinatario NFCe */

    public BigDecimal getQuantidadeItens() {
        BigDecimal totalItens = BigDecimal.ZERO;
        Integer total;
        // Each whole-number quantity adds its value, and any other quantity adds one. Example:
        // quantities 3, 2.5 and 1 give a total of 5.
        for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            // quantities that are not whole numbers count as a single item
            try {
                // A BigDecimal such as 2.000 prints with its decimals, so it fails to parse and
                // counts as one.
                total = Integer.parseInt(item.getQuantidade().toString());
            } catch (Exception e) {
                total = 1;
            }
            totalItens = totalItens.add(new BigDecimal(total));
        }
        return totalItens;
    }

    /**
     * Shifts down by one every item placed after the removed position, so the positions stay one
     * after another. Example: removing position 2 from 1, 2, 3, 4 turns 3 and 4 into 2 and 3.
     */
    public void recalcularPosicaoItens(Integer posicao) {
        for (ItemNotaFiscalConsumidor infc : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
            if (infc.getPosicaoItem() > posicao) {
                infc.setPosicaoItem(infc.getPosicaoItem() - 1);
            }
        }
    }

    public boolean validarItensValorAbaixoMinimo() {
        // This is checked only when the company preference asks for a password on values below the
        // minimum. Otherwise every item passes.
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String lista = "";
            for (ItemNotaFiscalConsumidor item : notaFiscalConsumidor.getItensNotaFiscalConsumidor()) {
                lista += listaProdutosValorAbaixo(item);
                // The product is refreshed after it has been checked, so the next check reads the
                // stored data.
                EntityManagerHelper.refresh(item.getProduto());
            }
            if (!lista.isEmpty()) {
                SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
                // Any result other than 0 from the password dialog blocks the sale.
                if (dialog.open() != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public boolean validarItemValorAbaixoMinimo(ItemNotaFiscalConsumidor item) {
        if (PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String lista = listaProdutosValorAbaixo(item);
            if (!lista.isEmpty()) {
                SolicitacaoSenhaDetailsDialog dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", lista);
                if (dialog.open() != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    public String listaProdutosValorAbaixo(ItemNotaFiscalConsumidor item) {
        StringBuilder sbProdutos = new StringBuilder();
        if (!new ProdutoService().validarValorMinimo(item.getProduto(), item.getValorUnitario(), item.getValorDesconto(), item.getQuantidade())) {
            // Descriptions longer than 20 characters are cut to 17 characters plus "...", so the
            // line is at most 20 characters.
            if (item.getDescricaoProduto().length() > 20) {
                sbProdutos.append(item.getDescricaoProduto().substring(0, 17))
                        .append("...");
            } else {
                sbProdutos.append(item.getDescricaoProduto());
            }
            sbProdutos.append(". Valor mínimo: ");
            // The minimum shown is the product's minimum value times the quantity. The amount
            // shown is the unit price times the quantity, minus the discount.
            sbProdutos.append(NumberFormat.getCurrencyInstance().format(item.getQuantidade().multiply(item.getProduto().getValorMinimo())));
            sbProdutos.append(" - Informado: ");
            sbProdutos.append(NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(item.getValorUnitario().multiply(item.getQuantidade()), item.getValorDesconto())));
            sbProdutos.append("\n");
        }
        return sbProdutos.toString();
    }

    /**
     * Returns true as soon as any payment is crediário or client credit.
     */
    public boolean verificarFormaPagamentoCrediarioCredito() {
        for (FormaPagamentoNFC forma : notaFiscalConsumidor.getFormasPagamentos()) {
            if (forma.getForma().equals(FormaPagamentoEnum.CREDIARIO) || forma.getForma().equals(FormaPagamentoEnum.CREDITOCLIENTE)) {
                return true;

            }
        }
        return false;
    }

    public BigDecimal getValorTroco() {
        return valorTroco;
    }

    public void setValorTroco(BigDecimal valorTroco) {
        this.valorTroco = valorTroco;
    }

    public BigDecimal calcularTotalPago() {
        BigDecimal total = BigDecimal.ZERO;
        for (FormaPagamentoNFC forma : getNotaFiscalConsumidor().getFormasPagamentos()) {
            total = total.add(forma.getValorPago());
        }
        return total;
    }

    public void atualizarValorTroco(BigDecimal totalPago) {
        // Change is the note total minus the amount paid, rounded to two places. It is negative
        // when the amount paid is short. Example: a total of 50 and 60 paid give -10.00.
        setValorTroco((MoneyHelper.arredondarDuasCasas(notaFiscalConsumidor.getValorTotalNota().subtract(totalPago))));
    }

}
