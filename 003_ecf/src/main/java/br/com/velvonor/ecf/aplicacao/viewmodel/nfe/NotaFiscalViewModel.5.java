package br.com.velvonor.ecf.aplicacao.viewmodel.nfe;
import br.com.velvonor.ecf.aplicacao.helpers.EntityManagerHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.aplicacao.helpers.NumberHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.services.NotaFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.telas.dialogs.SolicitacaoSenhaDetailsDialog;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class NotaFiscalViewModel extends NotaFiscalService {

    private static Logger log = Logger.getLogger(NotaFiscalViewModel.class);

    private String taxaServicoselec;
    private BigDecimal valorIcmsStRet = BigDecimal.ZERO;

    public void calcularValores() {
        BigDecimal valorIcms = BigDecimal.ZERO;
        BigDecimal valorIcmsOperacional = BigDecimal.ZERO;
        BigDecimal valorIcmsDiferimento = BigDecimal.ZERO;
        BigDecimal valorProduto = BigDecimal.ZERO;
        BigDecimal valorIpi = BigDecimal.ZERO;
        BigDecimal valorIpiDevolvido = BigDecimal.ZERO;
        BigDecimal valorDesconto = BigDecimal.ZERO;
        BigDecimal valorDescontoPrazo = BigDecimal.ZERO;
        BigDecimal valorPis = BigDecimal.ZERO;
        BigDecimal valorCofins = BigDecimal.ZERO;
        BigDecimal baseCalculoIcms = BigDecimal.ZERO;
        BigDecimal valorIcmsSt = BigDecimal.ZERO;
        BigDecimal valorBaseCalcIcmsSt = BigDecimal.ZERO;
        BigDecimal valorDesoneracao = BigDecimal.ZERO;
        BigDecimal valorFcpUfDest = BigDecimal.ZERO;
        BigDecimal valorIcmsUfDest = BigDecimal.ZERO;
        BigDecimal valorIcmsUfRemet = BigDecimal.ZERO;
        BigDecimal valorFcp = BigDecimal.ZERO;
        BigDecimal valorFcpST = BigDecimal.ZERO;
        BigDecimal valorFcpSTRet = BigDecimal.ZERO;
        BigDecimal valorFrete = notaFiscal.getValorFrete();
        BigDecimal valorOutrasDesp = BigDecimal.ZERO;
        BigDecimal valorSeguro = notaFiscal.getValorSeguro();
        BigDecimal valorJuros = BigDecimal.ZERO;
        BigDecimal valorTaxaServico = BigDecimal.ZERO;
        BigDecimal valorProdutosAPrazo = BigDecimal.ZERO;

        int indiceFor = 0;
        for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
            valorIcms = valorIcms.add(item.getValorIcms());
            // Item values are rounded to two places before summing, so the products total is the
            // sum of rounded lines, not the rounded sum. For example, 0.005 + 0.005 gives 0.02
            // (assuming half-up rounding), not 0.01.
            valorProduto = valorProduto.add(MoneyHelper.arredondarDuasCasas(item.getValorTotal()));

            // When the item has no term price, its unit price is used, so the term products total
            // equals the cash total for such items.
            valorProdutosAPrazo = valorProdutosAPrazo
                    .add(MoneyHelper.arredondarDuasCasas(item.getValorPrazo() != null
                            ? item.getValorPrazo().multiply(item.getQuantidade())
                            : item.getValorUnitario().multiply(item.getQuantidade())));

            log.debug(valorProduto + " - " + item.getValorTotal());
            valorIpi = valorIpi.add(item.getValorIpi());
            valorPis = valorPis.add(item.getValorPis());
            valorCofins = valorCofins.add(item.getValorCofins());
            baseCalculoIcms = baseCalculoIcms.add(item.getBaseCalcIcms());
            valorDesoneracao = valorDesoneracao.add(item.getValorDesoneracaoIcms() != null
                    ? item.getValorDesoneracaoIcms()
                    : BigDecimal.ZERO);
            if (item.getValorIpiDevolvido() != null) {
                valorIpiDevolvido = valorIpiDevolvido.add(item.getValorIpiDevolvido());
            }
            if (item.getValorIcmsSTDest() != null) {
                valorIcmsSt = valorIcmsSt.add(item.getValorIcmsSTDest());
            }
            if (item.getValorBCST() != null) {
                valorBaseCalcIcmsSt = valorBaseCalcIcmsSt.add(item.getValorBCST());
            }
            if (item.getValorIcmsOperacao() != null) {
                valorIcmsOperacional = valorIcmsOperacional.add(item.getValorIcmsOperacao());
            }
            if (item.getValorIcmsDiferido() != null) {
                valorIcmsDiferimento = valorIcmsDiferimento.add(item.getValorIcmsDiferido());
            }
            // Only positive discounts count; null, zero and negative discounts are ignored. The
            // same rule applies to the taxes and fees summed below.
            if ((item.getValorDesconto() != null) && (item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0)) {
                valorDesconto = valorDesconto.add(MoneyHelper.arredondarDuasCasas(item.getValorDesconto()));
            }
            if ((item.getValorDescontoPrazo() != null) && (item.getValorDescontoPrazo().compareTo(BigDecimal.ZERO) > 0)) {
                valorDescontoPrazo = valorDescontoPrazo.add(MoneyHelper.arredondarDuasCasas(item.getValorDescontoPrazo()));
            }
            if ((item.getValorFcpDest() != null) && (item.getValorFcpDest().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcpUfDest = valorFcpUfDest.add(item.getValorFcpDest());
            }
            if ((item.getValorIcmsUfDest() != null) && (item.getValorIcmsUfDest().compareTo(BigDecimal.ZERO) > 0)) {
                valorIcmsUfDest = valorIcmsUfDest.add(item.getValorIcmsUfDest());
            }
            if ((item.getValorIcmsUfRemet() != null) && (item.getValorIcmsUfRemet().compareTo(BigDecimal.ZERO) > 0)) {
                valorIcmsUfRemet = valorIcmsUfRemet.add(item.getValorIcmsUfRemet());
            }
            if ((item.getValorFcp() != null) && (item.getValorFcp().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcp = valorFcp.add(item.getValorFcp());
            }
            if ((item.getValorFcpST() != null) && (item.getValorFcpST().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcpST = valorFcpST.add(item.getValorFcpST());
            }
            if ((item.getValorFcpSTRet() != null) && (item.getValorFcpSTRet().compareTo(BigDecimal.ZERO) > 0)) {
                valorFcpSTRet = valorFcpSTRet.add(item.getValorFcpSTRet());
            }
            if ((item.getValorTaxaServico() != null) && (item.getValorTaxaServico().compareTo(BigDecimal.ZERO) > 0)) {
                valorTaxaServico = valorTaxaServico.add(item.getValorTaxaServico());
            }
            if ((item.getValorJuros() != null) && (item.getValorJuros().compareTo(BigDecimal.ZERO) > 0)) {
                valorJuros = valorJuros.add(item.getValorJuros());
            }

            // This must run before the other expenses are summed below, because it rewrites the
            // item's total of other values that is read right after.
            this.calcularValorTotalOutrosItem(item, indiceFor);

            if ((item.getValorTotalOutros() != null) && (item.getValorTotalOutros().compareTo(BigDecimal.ZERO) > 0)) {
                valorOutrasDesp = valorOutrasDesp.add(item.getValorTotalOutros());
            }
            if ((item.getValorIcmsSTRet() != null) && (item.getValorIcmsSTRet().compareTo(BigDecimal.ZERO) > 0)) {
                // This keeps only the last item with a positive retained ST ICMS, not a sum. The
                // value is stored in a field that is never reset, so it carries over between calls
                // when no item has one.
                valorIcmsStRet = item.getValorIcmsSTRet();
            }

            indiceFor++;
        }

        notaFiscal.setBaseCalculoIcms(MoneyHelper.arredondarDuasCasas(baseCalculoIcms));
        notaFiscal.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
        notaFiscal.setValorIpi(MoneyHelper.arredondarDuasCasas(valorIpi));
        notaFiscal.setValorTotal(MoneyHelper.arredondarDuasCasas(valorProduto));
        // Term sales use the term discount and cash sales the regular one, and the net total below
        // follows the same choice.
        notaFiscal.setValorDesconto(notaFiscal.isVendaAPrazo() ? MoneyHelper.arredondarDuasCasas(valorDescontoPrazo) : MoneyHelper.arredondarDuasCasas(valorDesconto));
        notaFiscal.setValorIcmsDiferido(MoneyHelper.arredondarDuasCasas(valorIcmsDiferimento));
        notaFiscal.setValorIcmsOperacional(MoneyHelper.arredondarDuasCasas(valorIcmsOperacional));
        notaFiscal.setValorPis(MoneyHelper.arredondarDuasCasas(valorPis));
        notaFiscal.setValorCofins(MoneyHelper.arredondarDuasCasas(valorCofins));
        notaFiscal.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
        notaFiscal.setBaseCalculoIcmsST(MoneyHelper.arredondarDuasCasas(valorBaseCalcIcmsSt));
        notaFiscal.setValorDesoneracao(MoneyHelper.arredondarDuasCasas(valorDesoneracao));
        notaFiscal.setValorFundoPobrezaUfDest(valorFcpUfDest);
        notaFiscal.setValorIcmsUfDest(valorIcmsUfDest);
        notaFiscal.setValorIcmsUfRemet(valorIcmsUfRemet);
        notaFiscal.setValorFundoPobreza(valorFcp);
        notaFiscal.setValorFundoPobrezaST(valorFcpST);
        notaFiscal.setValorFundoPobrezaSTRet(valorFcpSTRet);
        notaFiscal.setValorIpiDevolucao(valorIpiDevolvido);
        // Total ICMS enters unrounded while the other taxes are rounded first, so this total can
        // differ by cents from the sum of the rounded fields set above.
        notaFiscal.setValorTotalTributacao(valorIcms
                .add(MoneyHelper.arredondarDuasCasas(valorIpi))
                .add(MoneyHelper.arredondarDuasCasas(valorPis))
                .add(MoneyHelper.arredondarDuasCasas(valorCofins))
                .add(MoneyHelper.arredondarDuasCasas(valorIcmsSt))
                .add(MoneyHelper.arredondarDuasCasas(valorIcmsStRet)));
        notaFiscal.setValorTaxaServico(valorTaxaServico);
        notaFiscal.setValorOutrasDespesas(valorOutrasDesp);
        // Net total = products − discount + IPI + freight + other expenses + insurance + ST ICMS +
        // returned IPI + ST FCP. For example, 100.00 − 10.00 + 5.00 + 20.00 gives 115.00. Freight
        // and insurance come from the invoice itself and must not be null.
        notaFiscal.setValorTotalNota(
                valorProduto.subtract(notaFiscal.isVendaAPrazo() ? valorDescontoPrazo : valorDesconto)
                        .add(valorIpi)
                        .add(valorFrete)
                        .add(valorOutrasDesp)
                        .add(valorSeguro)
                        .add(valorIcmsSt)
                        .add(valorIpiDevolvido)
                        .add(valorFcpST)
        );

        // The term total always subtracts the term discount and, unlike the net total, does not
        // add ST FCP.
        notaFiscal.setValorTotalNotaPrazo(
                valorProdutosAPrazo.subtract(valorDescontoPrazo)
                        .add(valorIpi)
                        .add(valorFrete)
                        .add(valorOutrasDesp)
                        .add(valorSeguro)
                        .add(valorIcmsSt)
                        .add(valorIpiDevolvido)
        );
    }

    /**
     * Weights are per-unit product weight times quantity. Items with a null weight or null
     * quantity are skipped, and the result replaces the invoice's weights.
     */
    public void calcularPesoProduto() {
        BigDecimal pesoBruto = BigDecimal.ZERO;
        BigDecimal pesoLiquido = BigDecimal.ZERO;

        for (ItemNotaFiscal item : notaFiscal.getItensNotaFiscal()) {
            if ((item.getProduto().getPesoBruto() != null) && (item.getQuantidade() != null)) {
                pesoBruto = pesoBruto.add(item.getProduto().getPesoBruto().multiply(item.getQuantidade()));
            }
            if ((item.getProduto().getPesoLiquido() != null) && (item.getQuantidade() != null)) {
                pesoLiquido = pesoLiquido.add(item.getProduto().getPesoLiquido().multiply(item.getQuantidade()));
            }
        }
        notaFiscal.setPesoBruto(pesoBruto);
        notaFiscal.setPesoLiquido(pesoLiquido);
    }

    /**
     * This stores the sum of the item's positive service fee, interest and other values, rounded
     * to two places. Null values count as zero. The index is the item's position in the invoice.
     */
    public void calcularValorTotalOutrosItem(ItemNotaFiscal item, int indiceFor) {
        BigDecimal totalOutrosValores = BigDecimal.ZERO;
        BigDecimal taxaServico = NumberHelper.zeroIfNull(item.getValorTaxaServico());
        BigDecimal juros = NumberHelper.zeroIfNull(item.getValorJuros());
        BigDecimal outros = NumberHelper.zeroIfNull(item.getValorOutros());

        if (taxaServico.compareTo(BigDecimal.ZERO) > 0) {
            // The selected fee type must be set before this runs; if it is null, any item with a
            // positive fee throws.
            if (taxaServicoselec.equals("R$")) {
                // taxa de serviço em R$ é contada apenas no primeiro item.
                totalOutrosValores = totalOutrosValores.add(indiceFor == 0 ? taxaServico : BigDecimal.ZERO);
            } else {
                totalOutrosValores = totalOutrosValores.add((taxaServico != null) ? taxaServico : BigDecimal.ZERO);
            }
        }
        if (juros.compareTo(BigDecimal.ZERO) > 0) {
            totalOutrosValores = totalOutrosValores.add(juros);
        }
        if (outros.compareTo(BigDecimal.ZERO) > 0) {
            totalOutrosValores = totalOutrosValores.add(outros);
        }

        item.setValorTotalOutros(MoneyHelper.arredondarDuasCasas(totalOutrosValores));
    }

    public String getTipoFaturamento(NotaFiscal nfe) {
        // Billing type 0 means an incoming invoice; any other value, including a null type, is
        // shown as outgoing, and a null type throws.
        if (nfe.getNotaFiscalId().getTipoFaturamento().equals(0)) {
            return "Entrada";
        } else {
            return "Saída";
        }
    }

    public String getTipoFaturamentoToolTip(NotaFiscal nfe) {
        if (nfe.getNotaFiscalId().getTipoFaturamento().equals(0)) {
            return "Nota Fiscal de Entrada";
        } else {
            return "Nota Fiscal de Saída";
        }
    }

    public String getDestinatarioToolTipText(NotaFiscal nfe) {

        return nfe.getDestinatario().getNome()
                +
                " - "
                +
                FormatterHelper.formatarCpfCnpj(nfe.getDestinatario().getCpfCnpj());

    }

    public String getValorTotalToolTip(NotaFiscal nfe) {
        StringBuilder descricaoValor = new StringBuilder(DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfe.getValorTotalNota()));

        // The breakdown is shown only when the invoice discount is positive, and a null discount
        // throws.
        if (nfe.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
            descricaoValor.append(" (")
                    .append("Total dos Itens: " + DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfe.getValorTotal())).append(". ")
                    .append("Total de Descontos: " + DecimalFormat.getCurrencyInstance(FormatterHelper.BRAZIL).format(nfe.getValorDesconto())).append(")");
        }
        return descricaoValor.toString();
    }


    public String getCodigoMensagemRetorno(NotaFiscal nfe) {
        // The value is joined only when both code and message are present, so a message without a
        // code shows as empty.
        if ((nfe.getCodigoRetorno() != null) && (nfe.getMensagemRetorno() != null)) {
            return nfe.getCodigoRetorno() + " - " + nfe.getMensagemRetorno();
        } else {
            return "";
        }
    }

    public String getCodigoMensagemRetornoJustificativa(NotaFiscal nfe) {
        StringBuilder mensagem = new StringBuilder();

        // Blank code or message falls back to the default tooltip, even if a cancellation or
        // voiding reason exists.
        if (StringUtils.isNotBlank(nfe.getCodigoRetorno()) && StringUtils.isNotBlank((nfe.getMensagemRetorno()))) {
            mensagem.append(nfe.getCodigoRetorno()).append(" - ")
                    .append(nfe.getMensagemRetorno());

            if (StringUtils.isNotBlank(nfe.getMotivoCancelamento())) {
                mensagem.append(". (Motivo do cancelamento: ").append(nfe.getMotivoCancelamento()).append(")");
            }
            if (StringUtils.isNotBlank(nfe.getMotivoInutilizacao())) {
                mensagem.append(". (Motivo da inutilização: ").append(nfe.getMotivoInutilizacao()).append(")");
            }

            return mensagem.toString();

        } else {
            return this.getDefaultToolTipText();
        }
    }

    public String getLote(NotaFiscal nfe) {
        // The value is driven by the batch's return code; a blank code gives an empty string even
        // when a message exists.
        if ((nfe != null) && (nfe.getLote() != null) && (StringUtils.isNotBlank(nfe.getLote().getCodigoRetorno()))) {
            return nfe.getLote().getCodigoRetorno() + " - " + nfe.getLote().getMensagemRetorno();
        } else {
            return "";
        }
    }

    /**
     * A missing date or status drops all filtering and returns every invoice, not an empty list.
     * The same applies to the two methods below.
     */
    public List<NotaFiscal> findNotasPorPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
        if ((dataInicial == null) || (dataFinal == null) || (status == null)) {
            return findAll();
        }
        return getNotasFiscaisPeriodoStatus(dataInicial, dataFinal, status);
    }

    public List<NotaFiscal> findNotasPorPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status) {
        if ((dataInicial == null) || (dataFinal == null) || (status == null)) {
            return findAll();
        }
        return getNotasRetificacao(dataInicial, dataFinal, status);
    }

    public List<NotaFiscal> findNotasPorPeriodo(Date dataInicial, Date dataFinal) {
        if ((dataInicial == null) || (dataFinal == null)) {
            return findAll();
        }
        return getNotasFiscaisPeriodo(dataInicial, dataFinal);
    }


    /**
     * Unlike the ICMS check below, this guards against a null purpose or billing type and returns
     * false for them.
     */
    public boolean isLiberarNotaComplementar() {
        if (this.notaFiscal.getFinalidade() == null || this.notaFiscal.getNotaFiscalId().getTipoFaturamento() == null) {
            return false;
        }

        // A complementary invoice is allowed for purpose "4", for in-person operations outside the
        // establishment, or for an incoming producer counter-invoice.
        if (this.notaFiscal.getFinalidade().equalsIgnoreCase("4")) {
            return true;
        } else if (this.notaFiscal.isNotaOperacaoPresencialForaEstabelecimento()) {
            return true;
        } else if ((this.notaFiscal.getNotaFiscalId().getTipoFaturamento().intValue() == 0) && this.notaFiscal.isContranotaProdutorRural()) {
            return true;
        }

        return false;
    }
    public boolean isLiberarNotaComplementarICMS() {
        // This throws if the invoice's purpose is null.
        if (this.notaFiscal.getFinalidade().equalsIgnoreCase("2")) {
            return true;
        }

        return false;
    }

    public boolean isIntermediadorObrigatorio() {
        if (this.notaFiscal.isIdentificadorIntermediador() && this.notaFiscal.getIndIntermed().equals("1") && this.isLiberadaEdicao()) {
            return true;
        }
        return false;
    }

    public boolean validarItensValorAbaixoMinimo() {
        // The check runs only for outgoing, non-accounting invoices when the logged company's
        // preference asks for a password on below-minimum values; otherwise the method returns
        // true.
        if (!this.notaFiscal.isContabil() && !this.notaFiscal.isEntrada() && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String produtoAbaixoMinimo = "";
            SolicitacaoSenhaDetailsDialog dialog;

            for (ItemNotaFiscal item : this.notaFiscal.getItensNotaFiscal()) {
                // Each product is refreshed so the minimum value is read from the database rather
                // than from a possibly stale entity.
                EntityManagerHelper.refresh(item.getProduto());
                produtoAbaixoMinimo += listaProdutosValorAbaixo(item);
            }

            if (!produtoAbaixoMinimo.isEmpty()) {
                dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", produtoAbaixoMinimo);

                // Any dialog result other than 0 rejects the invoice; all below-minimum items are
                // listed in a single dialog.
                if (dialog.open() != 0) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * This is the single-item version of the invoice check, with the same conditions and the same
     * dialog rule.
     */
    public static boolean validarItemValorAbaixoMinimo(ItemNotaFiscal item) {
        if (!item.getNotaFiscal().isContabil() && !item.getNotaFiscal().isEntrada() && PreferenciaHelper.getPreferenciaEmpresaLogada().getInformarSenhaValorAbaixoMinimo()) {
            String produtoAbaixoMinimo = listaProdutosValorAbaixo(item);
            SolicitacaoSenhaDetailsDialog dialog;

            if (!produtoAbaixoMinimo.isEmpty()) {
                dialog = new SolicitacaoSenhaDetailsDialog("Produtos abaixo do valor permitido", produtoAbaixoMinimo);

                if (dialog.open() != 0) {
                    return false;
                }
            }
        }

        return true;
    }


    /**
     * The result is an empty string when the item meets the minimum, otherwise one line ending in
     * a newline, so several items can be concatenated.
     */
    public static String listaProdutosValorAbaixo(ItemNotaFiscal item) {
        String produtoAbaixoMinimo = "";

        if (!new ProdutoService().validarValorMinimo(item.getProduto(), item.getValorUnitario(), item.getValorDesconto(), item.getQuantidade())) {
            System.err.println("ID do produto: " + item.getProduto().getId() + ", Código: " + item.getProduto().getCodigoInterno());
            // Descriptions over 20 characters are cut to 17 plus "...", so they stay at 20
            // characters. The informed value is the unit price minus the discount.
            produtoAbaixoMinimo += (item.getDescricaoProduto().length() > 20 ? item.getDescricaoProduto().substring(0, 17) + "..." : item.getDescricaoProduto())
                    + ". Valor mínimo: " + NumberFormat.getCurrencyInstance().format(item.getProduto().getValorMinimo())
                    + " - Informado: " + NumberFormat.getCurrencyInstance().format(MoneyHelper.subtrair(item.getValorUnitario(), item.getValorDesconto())) + "\n";
        }

        return produtoAbaixoMinimo;
    }

	/**
	 * The result is null when no invoice is linked to the return.
	 */
	public String retornaDocumentoConsignacaoDevolucao(ConsignacaoDevolucao c) {
    	NotaFiscal nf = findByConsignacaoDevolucao(c);
    	if (nf != null)
    		return "NF-e Nº: " + nf.getNotaFiscalId().getNumero();
		return null;
	}

}
