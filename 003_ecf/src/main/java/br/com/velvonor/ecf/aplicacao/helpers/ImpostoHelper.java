/*
 * Computes per-item tax values for fiscal documents and writes each result back through the item's
 * setters. setCstsAliquotasProduto copies CSTs, rates, CFOP and item type from an
 * AbstractTributacaoVenda onto the item. calcularImpostoNota then builds that strategy, takes the
 * Simples Nacional or the Lucro path by the logged-in company's regime code, and derives MVA, ST
 * base, ICMS-ST, the destination ICMS difference and FCP-ST in that order, each step reading
 * fields the one before it filled. The class holds no state of its own: company data comes from
 * EmpresaHelper and PreferenciaHelper, and services are created per call. Many methods cast the
 * item to IItemVenda to reach its product, so items must also implement that interface.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.NullTributacaoException;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemDocumentoFiscal;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemNFe;
import br.com.velvonor.ecf.aplicacao.interfaces.IItemVenda;
import br.com.velvonor.ecf.aplicacao.services.CFOPService;
import br.com.velvonor.ecf.aplicacao.services.CSTService;
import br.com.velvonor.ecf.aplicacao.services.ParametroBeneficioFiscalService;
import br.com.velvonor.ecf.aplicacao.services.ParametroProdutoService;
import br.com.velvonor.ecf.aplicacao.services.ProdutoService;
import br.com.velvonor.ecf.aplicacao.services.TabelaIBPTService;
import br.com.velvonor.ecf.aplicacao.services.TributacaoPorNCMService;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.AbstractTributacaoVenda;
import br.com.velvonor.ecf.aplicacao.tributacaoVenda.TributacaoVendaFactory;
import br.com.velvonor.ecf.dominio.modelo.cfe.ItemCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.cst.TipoCSTEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.TributacaoGeralEmpresa;
import br.com.velvonor.ecf.dominio.modelo.ncm.TributacaoPorNCM;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.preferencia.Preferencia;
import br.com.velvonor.ecf.dominio.modelo.produto.ParametroProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.jface.dialogs.IDialogConstants;

/**
 * Static-only holder of tax routines; every member is static and works on the item or strategy
 * passed in.
 */
public class ImpostoHelper {

    /**
     * The constructor throws, so even reflective instantiation fails; callers use the static
     * methods directly.
     */
    private ImpostoHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * With no product on the strategy, only the item's CFOP and item type are cleared, and earlier
     * rates and CSTs are kept. Otherwise rates, CSTs, the tax benefit code and the CFOP are copied
     * in that order, and then the item type. setCfop never replaces a CFOP the item already has.
     */
    public static void setCstsAliquotasProduto(AbstractTributacaoVenda trib, IItemDocumentoFiscal itemDocumentoFiscal)
            throws Exception {
        if (trib.getProduto() == null) {
            limparDadosItemDocumentoFiscal(itemDocumentoFiscal);
            return;
        }

        // Read once and passed down, so setCsts and setBeneficioFiscal both act on the same regime
        // answer.
        boolean isEmpresaSimplesNacional = EmpresaHelper.isEmpresaSimplesNacional();

        setAliquotas(trib, itemDocumentoFiscal);
        setCsts(trib, itemDocumentoFiscal, isEmpresaSimplesNacional);
        setBeneficioFiscal(trib, itemDocumentoFiscal, isEmpresaSimplesNacional);
        setCfop(trib, itemDocumentoFiscal);

        itemDocumentoFiscal.setTipoItem(trib.getTipoItem());
    }

    /**
     * Rates are copied exactly as the strategy returns them, null included; later calculations
     * treat a null rate as zero through getAliquotaOrZero or the null checks in
     * calcularValorIcmsItem.
     */
    private static void setAliquotas(AbstractTributacaoVenda trib, IItemDocumentoFiscal itemDocumentoFiscal)
            throws NullTributacaoException {
        itemDocumentoFiscal.setAliquotaIcms(trib.aliquotaIcms());
        itemDocumentoFiscal.setAliquotaPis(trib.aliquotaPis());
        itemDocumentoFiscal.setAliquotaCofins(trib.aliquotaCofins());
        itemDocumentoFiscal.setAliquotaIpi(trib.aliquotaIpi());
        itemDocumentoFiscal.setAliquotaFcp(trib.aliquotaFcp());
    }

    private static void setCsts(AbstractTributacaoVenda trib, IItemDocumentoFiscal itemDocumentoFiscal,
            boolean isEmpresaSimplesNacional) throws Exception {
        itemDocumentoFiscal.setCstIcms(trib.getCstIcms());
        itemDocumentoFiscal.setCstPisCofins(trib.getCstPisCofins());

        // Under Simples Nacional, ItemCupomFiscal items get the PIS CST found by code "49" in
        // place of the strategy's CST set just above; other item types keep the strategy's value.
        if (isEmpresaSimplesNacional && itemDocumentoFiscal instanceof ItemCupomFiscal) {
            itemDocumentoFiscal.setCstPisCofins(new CSTService().findByCodigo("49", "PIS"));
        }

        itemDocumentoFiscal.setCstIpi(trib.getCstIpi());
    }

    /**
     * Runs only outside Simples Nacional. The product's benefit code is stored only when
     * ParametroBeneficioFiscalService allows it for the strategy's ICMS CST; otherwise the item's
     * current code is left as it is. The cast requires the item to be an IItemVenda.
     */
    private static void setBeneficioFiscal(AbstractTributacaoVenda trib, IItemDocumentoFiscal itemDocumentoFiscal,
            boolean isEmpresaSimplesNacional) throws Exception {
        if (!isEmpresaSimplesNacional) {
            String codigoBeneficioFiscal = ((IItemVenda) itemDocumentoFiscal).getProduto().getCodigoBeneficioFiscal();
            if (new ParametroBeneficioFiscalService()
                    .isPermitidoBeneficioForCstIcms(codigoBeneficioFiscal, trib.getCstIcms())) {
                itemDocumentoFiscal.setCodigoBeneficioFiscal(codigoBeneficioFiscal);
            }
        }
    }

    /**
     * An existing CFOP always wins. Otherwise a CST that passes isCstIndicandoCfop5405 makes the
     * code look up CFOP "5405", falling through to the strategy's CFOP when that lookup returns
     * null. If both are null, the item stays without a CFOP.
     */
    private static void setCfop(AbstractTributacaoVenda trib, IItemDocumentoFiscal itemDocumentoFiscal) throws Exception {
        if (itemDocumentoFiscal.getCfop() != null) {
            return;
        }

        CST cstProd = trib.getCstIcms();
        if (cstProd != null && isCstIndicandoCfop5405(cstProd)) {
            CFOP cfop = new CFOPService().findByCodigo("5405");
            if (cfop != null) {
                itemDocumentoFiscal.setCfop(cfop);
                return;
            }
        }

        CFOP cfop = trib.getCfop();
        if (cfop != null) {
            itemDocumentoFiscal.setCfop(cfop);
        }
    }

    private static boolean isCstIndicandoCfop5405(CST cstProd) {
        // && binds tighter than ||, so the CSOSN type check applies only to code "500". Code "60"
        // matches with any type, while "500" with type CST does not match.
        if ("500".equals(cstProd.getCodigo()) && cstProd.getTipo().equals(TipoCSTEnum.CSOSN) ||
                "60".equals(cstProd.getCodigo())) {
            return true;
        }

        return false;
    }

    /**
     * Only CFOP and item type are reset; rates, CSTs and computed values stay on the item.
     */
    private static void limparDadosItemDocumentoFiscal(IItemDocumentoFiscal itemDocumentoFiscal) {
        itemDocumentoFiscal.setCfop(null);
        itemDocumentoFiscal.setTipoItem(null);
    }

    /**
     * ICMS on valor at the item's rate (null rate counts as zero), computed by the strategy. The
     * Boolean is unboxed at the if, so it must not be null; callers send a null flag to the
     * three-argument overload. With the flag true, a positive base reduction not yet applied
     * replaces the base. Example: stored base 200, reduction 25 gives 200 - 200/100*25 = 150, and
     * ICMS is then recomputed on 150.
     */
    public static BigDecimal calcularValorIcmsItem(AbstractTributacaoVenda trib, BigDecimal valor,
            IItemDocumentoFiscal itemDocumentoFiscal, Boolean calcularNovamenteICMSComRed) {
        BigDecimal aliquotaIcms = itemDocumentoFiscal.getAliquotaIcms() != null
                ? itemDocumentoFiscal.getAliquotaIcms()
                : BigDecimal.ZERO;
        BigDecimal valorIcms = trib.calcularIcmsValor(valor, aliquotaIcms);

        if (calcularNovamenteICMSComRed) {
            if (valorIcms == null) {
                valorIcms = BigDecimal.ZERO;
            }
            BigDecimal percentualRedBCIcms = itemDocumentoFiscal.getPercentualRedBCIcms();
            // A null reduction is written back to the item as zero, so later reads of the item
            // also see zero.
            if (percentualRedBCIcms == null) {
                itemDocumentoFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
                percentualRedBCIcms = BigDecimal.ZERO;
            }

            // isReducaoBaseIcmsJaAplicado keeps repeated calls from reducing the same base twice.
            if (percentualRedBCIcms.compareTo(BigDecimal.ZERO) > 0
                    && !itemDocumentoFiscal.isReducaoBaseIcmsJaAplicado()) {

                BigDecimal valorIcmsRed;
                // The reduction starts from the item's stored base, not from the valor argument.
                // Dividing by 100 always gives an exact decimal, so the plain divide cannot throw
                // here.
                valorIcmsRed = itemDocumentoFiscal.getBaseCalcIcms()
                        .subtract(itemDocumentoFiscal.getBaseCalcIcms().divide(new BigDecimal(100))
                                .multiply(percentualRedBCIcms));

                // Evaluated as (CST not null and item type not "08" and CST "41") or CST "40" or
                // CST "60". For those, the stored base becomes zero; otherwise the rounded reduced
                // base is stored.
                if (itemDocumentoFiscal.getCstIcms() != null
                        && !itemDocumentoFiscal.getTipoItem().getCodigo().equals("08")
                        && itemDocumentoFiscal.getCstIcms().getCodigo().equals("41")
                        || itemDocumentoFiscal.getCstIcms().getCodigo().equals("40")
                        || itemDocumentoFiscal.getCstIcms().getCodigo().equals("60")) {
                    itemDocumentoFiscal.setBaseCalcIcms(BigDecimal.ZERO);
                } else {
                    itemDocumentoFiscal.setBaseCalcIcms(MoneyHelper.arredondarDuasCasas(valorIcmsRed));
                }

                // ICMS is recomputed on the unrounded reduced value even when the stored base was
                // just set to zero.
                valorIcms = trib.calcularIcmsValor(valorIcmsRed, aliquotaIcms);
            }
        }
        return MoneyHelper.arredondarDuasCasas(valorIcms);
    }

    /**
     * Works like the four-argument overload with the flag set to true: a null strategy result
     * becomes zero, and a positive reduction not yet applied always rewrites the base and ICMS.
     */
    public static BigDecimal calcularValorIcmsItem(AbstractTributacaoVenda trib, BigDecimal valor,
            IItemDocumentoFiscal itemDocumentoFiscal) {
        BigDecimal aliquotaIcms = itemDocumentoFiscal.getAliquotaIcms() != null
                ? itemDocumentoFiscal.getAliquotaIcms()
                : BigDecimal.ZERO;
        BigDecimal valorIcms = trib.calcularIcmsValor(valor, aliquotaIcms);

        if (valorIcms == null) {
            valorIcms = BigDecimal.ZERO;
        }
        BigDecimal percentualRedBCIcms = itemDocumentoFiscal.getPercentualRedBCIcms();
        if (percentualRedBCIcms == null) {
            itemDocumentoFiscal.setPercentualRedBCIcms(BigDecimal.ZERO);
            percentualRedBCIcms = BigDecimal.ZERO;
        }

        if (percentualRedBCIcms.compareTo(BigDecimal.ZERO) > 0
                && !itemDocumentoFiscal.isReducaoBaseIcmsJaAplicado()) {

            BigDecimal valorIcmsRed;
            valorIcmsRed = itemDocumentoFiscal.getBaseCalcIcms().subtract(itemDocumentoFiscal.getBaseCalcIcms()
                    .divide(new BigDecimal(100)).multiply(percentualRedBCIcms));

            if (itemDocumentoFiscal.getCstIcms() != null
                    && !itemDocumentoFiscal.getTipoItem().getCodigo().equals("08")
                    && itemDocumentoFiscal.getCstIcms().getCodigo().equals("41")
                    || itemDocumentoFiscal.getCstIcms().getCodigo().equals("40")
                    || itemDocumentoFiscal.getCstIcms().getCodigo().equals("60")) {
                itemDocumentoFiscal.setBaseCalcIcms(BigDecimal.ZERO);
            } else {
                itemDocumentoFiscal.setBaseCalcIcms(MoneyHelper.arredondarDuasCasas(valorIcmsRed));
            }

            valorIcms = trib.calcularIcmsValor(valorIcmsRed, aliquotaIcms);
        }

        return MoneyHelper.arredondarDuasCasas(valorIcms);
    }

    /**
     * Picks one source for the IBPT rate. A product that does not use CST/NCM uses the NCM tax
     * record. Otherwise a positive company rate is used, and failing that the IBPT table for the
     * emission date. The amount is total/100 times the rate, rounded to two places.
     */
    public static BigDecimal calcularValorAproximadoImpostosIbpt(IItemDocumentoFiscal itemDocumentoFiscal) {
        // This company rate (or zero) decides the second branch, and it is also what gets returned
        // when a ParseException is caught and logged.
        BigDecimal valorImposto = EmpresaHelper.getParametrosEmpresaLogada().getAliquotaIbpt() != null
                ? EmpresaHelper.getParametrosEmpresaLogada().getAliquotaIbpt()
                : BigDecimal.ZERO;
        try {
            if (!new ProdutoService().isUtilizarCstNcm(((IItemVenda) itemDocumentoFiscal).getProduto())) {
                valorImposto = valorImpostoIbptParametro(itemDocumentoFiscal);
            } else if (valorImposto.compareTo(BigDecimal.ZERO) > 0) {
                valorImposto = valorImpostoIbptEmpresa(itemDocumentoFiscal);
            } else {
                valorImposto = valorImpostoIbptTabela(itemDocumentoFiscal);
            }
        } catch (ParseException e) {
            Logger.getLogger(ImpostoHelper.class).error("Ocorreu um erro ao converter o valor padrão do IBPT", e);
        }

        return MoneyHelper.arredondarDuasCasas(valorImposto);
    }

    /**
     * The product parameter takes priority over the NCM taxation. The MVA rate is copied only
     * together with a modality from the same source, and only when it is not null. When neither
     * source has a modality, the item is untouched. tributacaoNcm yields null on any exception, so
     * that case simply leaves the item as it is.
     */
    public static void carregarSubstTribt(IItemNFe itemNota) {
        ParametroProduto p = parametroProduto(((IItemVenda) itemNota).getProduto());
        TributacaoPorNCM n = tributacaoNcm(itemNota);

        if (p != null && p.getModalidadeBCST() != null) {
            itemNota.setModalidadeBCST(p.getModalidadeBCST());
            if (p.getAliquotaMva() != null) {
                itemNota.setAliquotaMva(p.getAliquotaMva());
            }
        } else if (n != null && n.getModalidadeBCST() != null) {
            itemNota.setModalidadeBCST(n.getModalidadeBCST());
            if (n.getAliquotaMva() != null) {
                itemNota.setAliquotaMva(n.getAliquotaMva());
            }
        }

    }

    /**
     * Passes false, so the Simples path skips the base reduction, and the Lucro path keeps any
     * nonzero base already on the item.
     */
    public static IItemDocumentoFiscal calcularImpostoNota(IItemDocumentoFiscal item, BigDecimal valorBaseCalculoICMS)
            throws Exception {
        calcularImpostoNota(item, valorBaseCalculoICMS, false);
        return item;
    }

    public static IItemDocumentoFiscal calcularImpostoNota(IItemDocumentoFiscal item, BigDecimal valorBaseCalculoICMS,
            Boolean calcularNovamenteICMSComRed) throws Exception {
        // The strategy uses the document's emission date, unlike tributacaoNcmByCFOP, which uses
        // the current date.
        AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVendaConsumidorFinal(
                ((IItemVenda) item).getProduto(), item.getDocumentoFiscal().getDataEmissao(), null);

        // Regime code "SI" or "SM" takes the Simples Nacional path; any other code takes the Lucro
        // path.
        if (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SI")
                || EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().getCodigo().equals("SM")) {
            calcularImpostoSimplesNacional(item, trib, valorBaseCalculoICMS, calcularNovamenteICMSComRed);
        } else {
            calcularImpostoLucro(item, trib, valorBaseCalculoICMS, calcularNovamenteICMSComRed);
        }

        // ST values are derived only for a positive MVA rate, and returned IPI, IPI and discount
        // must then be non-null. Example: total 100, IPI 10, returned IPI 0, discount 0, MVA 40
        // gives MVA value 110/100*40 = 44 and ST base 154. At an ST rate of 18 the ICMS-ST is
        // (44+0+10)/100*18 = 9.72.
        if (item.getAliquotaMva() != null && item.getAliquotaMva().compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal valorMva = item.getValorTotal().add(item.getValorIpiDevolvido()).add(item.getValorIpi())
                    .subtract(item.getValorDesconto()).divide(MoneyHelper.ONE_HUNDRED).multiply(item.getAliquotaMva());

            item.setValorMva(MoneyHelper.arredondarDuasCasas(valorMva));

            item.setValorBCST(MoneyHelper.arredondarDuasCasas(item.getValorTotal().add(item.getValorIpiDevolvido())
                    .add(item.getValorIpi()).subtract(item.getValorDesconto()).add(item.getValorMva())));

            BigDecimal valorIcmsSt = item.getValorMva().add(item.getValorIpiDevolvido()).add(item.getValorIpi())
                    .divide(MoneyHelper.ONE_HUNDRED).multiply(item.getAliquotaIcmsST());

            item.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
        }

        // Order matters. calcularIcmsDestinatario reads the MVA value and ST base set above and
        // may rewrite the ST base, and calcularImpostoFcpSt then bases FCP-ST on whatever ST base
        // is left.
        calcularIcmsDestinatario(item);
        calcularImpostoFcpSt(item);

        return item;
    }

    /**
     * Handles the ST pair and the retained-ST pair independently; each is skipped when its percent
     * or base is null. BigDecimal.equals also compares scale, so a zero held as 0.00 takes the
     * else branch, which still yields a zero value. Example: base 154 at 2 percent gives 154*2/100
     * = 3.08.
     */
    public static IItemDocumentoFiscal calcularImpostoFcpSt(IItemDocumentoFiscal item) throws Exception {
        if (item.getPercentualFcpST() != null && item.getValorBCST() != null) {

            if (item.getPercentualFcpST().equals(BigDecimal.ZERO) || item.getValorBCST().equals(BigDecimal.ZERO)) {
                item.setBaseCalculoFcpST(BigDecimal.ZERO);
                item.setValorFcpST(BigDecimal.ZERO);
            } else {
                item.setBaseCalculoFcpST(item.getValorBCST());
                item.setValorFcpST(MoneyHelper.dividir(
                        MoneyHelper.multiplicar(item.getValorBCST(), item.getPercentualFcpST()), new BigDecimal(100)));
            }

        }

        if (item.getPercentualFcpSTRet() != null && item.getValorBCIcmsSTRet() != null) {
            if (item.getPercentualFcpSTRet().equals(BigDecimal.ZERO)
                    || item.getValorBCIcmsSTRet().equals(BigDecimal.ZERO)) {
                item.setBaseCalculoFcpSTRet(BigDecimal.ZERO);
                item.setValorFcpSTRet(BigDecimal.ZERO);
            } else {
                item.setBaseCalculoFcpSTRet(item.getValorBCIcmsSTRet());
                item.setValorFcpSTRet(MoneyHelper.dividir(
                        MoneyHelper.multiplicar(item.getValorBCIcmsSTRet(), item.getPercentualFcpSTRet()),
                        new BigDecimal(100)));
            }
        }
        return item;
    }

    /**
     * CFOP priority is the item's CFOP, then the invoice's CFOP, then none. Any exception,
     * including a failed cast, returns null instead of propagating.
     */
    public static TributacaoPorNCM tributacaoNcm(IItemNFe itemNota) {
        try {
            if (itemNota.getCfop() != null) {
                return tributacaoNcmByCFOP(((IItemVenda) itemNota).getProduto(), (CFOP) itemNota.getCfop());
            } else if ((itemNota.getNotaFiscal() != null) && (itemNota.getNotaFiscal().getCfop() != null)) {
                return tributacaoNcmByCFOP(((IItemVenda) itemNota).getProduto(), (CFOP) itemNota.getNotaFiscal().getCfop());
            } else {
                return tributacaoNcmByCFOP(((IItemVenda) itemNota).getProduto(), null);
            }
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The strategy is built with the current date, not a document date, and only its NCM taxation
     * is returned.
     */
    public static TributacaoPorNCM tributacaoNcmByCFOP(Produto produto, CFOP cfop) throws Exception {
        AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, new Date(), cfop,
                null);
        return trib.getTributacaoNcm();
    }

    /**
     * Same construction as tributacaoNcmByCFOP, returning the company's general taxation instead.
     */
    public static TributacaoGeralEmpresa tributacaoGeralEmpresa(Produto produto, CFOP cfop) throws Exception {
        AbstractTributacaoVenda trib = TributacaoVendaFactory.getAbstractTributacaoVenda(produto, new Date(), cfop,
                null);
        return trib.getTributacaoGeralEmpresa();
    }

    public static ParametroProduto parametroProduto(Produto produto) {
        return new ParametroProdutoService().getParametroByProduto(produto);
    }

    /**
     * Looks up by product, CFOP and the state of the client's municipality, so clifor and its
     * municipality must be non-null.
     */
    public static ParametroProduto parametroProduto(Produto produto, CFOP cfop, ClienteFornecedor clifor) {
        return new ParametroProdutoService().getParametroByProdutoCfopUf(produto, cfop,
                clifor.getMunicipio().getEstado());
    }

    /**
     * Zeroes the five rates and clears the three CSTs; computed values and the CFOP are left as
     * they are.
     */
    public static void zerarCstsAliquota(IItemDocumentoFiscal itemNota) {
        itemNota.setAliquotaIcms(BigDecimal.ZERO);
        itemNota.setAliquotaIpi(BigDecimal.ZERO);
        itemNota.setAliquotaPis(BigDecimal.ZERO);
        itemNota.setAliquotaCofins(BigDecimal.ZERO);
        itemNota.setAliquotaFcp(BigDecimal.ZERO);

        itemNota.setCstIcms(null);
        itemNota.setCstIpi(null);
        itemNota.setCstPisCofins(null);
    }

    /**
     * The CST list is chosen by regime, CSOSN for Simples Nacional and CST otherwise. A CST
     * outside that list is accepted only when the dialog returns YES_ID, and any other answer rejects
     * it. contains relies on CST.equals.
     */
    public static boolean verificarIcmsCsosn(CST cst) {
        List<CST> cstCsosnList = new CSTService().findByImposto("ICMS",
                (EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario().isSimplesNacional()) ? TipoCSTEnum.CSOSN
                        : TipoCSTEnum.CST);
        if (!cstCsosnList.contains(cst)) {
            int operacao = MessageHelper.openQuestionWarnYesNo(
                    "O CST de ICMS informado não pertence ao regime tributário da sua empresa.\n Deseja utilizá-lo mesmo assim?");
            if (operacao != IDialogConstants.YES_ID) {
                return false;
            }
        }
        return true;
    }

    /**
     * Does nothing unless isCalculoValido passes. With a pending ST base reduction, it rewrites
     * the ST base and ICMS-ST; without one, it writes only the destination ICMS, so the two
     * branches fill different fields.
     */
    public static void calcularIcmsDestinatario(IItemDocumentoFiscal itemNota) {
        if (!isCalculoValido(itemNota)) {
            return;
        }

        // Tratamento específico para redução de base de cálculo
        if (isReducaoBaseAplicavel(itemNota)) {
            aplicarReducaoBaseIcms(itemNota);
        } else {
            calcularIcmsSemReducao(itemNota);
        }
    }

    // Validações iniciais
    private static boolean isCalculoValido(IItemDocumentoFiscal itemNota) {
        // Each value is null-checked before compareTo, and all four must be strictly positive.
        return itemNota.getValorMva() != null &&
                itemNota.getValorMva().compareTo(BigDecimal.ZERO) > 0 &&
                itemNota.getAliquotaIcmsSTDestino() != null &&
                itemNota.getAliquotaIcmsSTDestino().compareTo(BigDecimal.ZERO) > 0 &&
                itemNota.getValorTotal() != null &&
                itemNota.getValorTotal().compareTo(BigDecimal.ZERO) > 0 &&
                itemNota.getAliquotaIcmsST() != null &&
                itemNota.getAliquotaIcmsST().compareTo(BigDecimal.ZERO) > 0;
    }

    /**
     * getReducaoBCIcmsST is compared without a null check, so it must be non-null whenever
     * isCalculoValido passes.
     */
    private static boolean isReducaoBaseAplicavel(IItemDocumentoFiscal itemNota) {
        return itemNota.getReducaoBCIcmsST().compareTo(BigDecimal.ZERO) > 0 &&
                !itemNota.isReducaoBaseIcmsJaAplicado();
    }

    /**
     * percentual is 100 minus the reduction. Example: ST base 154, total 100, reduction 20,
     * destination rate 18 gives percentual 80 and base 123.2. The ICMS-ST is 123.2*18/100 -
     * 100*80/100*18/100 = 22.176 - 14.4 = 7.776, rounded to 7.78.
     */
    private static void aplicarReducaoBaseIcms(IItemDocumentoFiscal itemNota) {
        BigDecimal valorItem = itemNota.getValorTotal();
        BigDecimal percentual = MoneyHelper.ONE_HUNDRED.subtract(itemNota.getReducaoBCIcmsST());

        // Aplicar redução na base e ICMS
        BigDecimal valorBCST = itemNota.getValorBCST()
                .multiply(percentual)
                .divide(MoneyHelper.ONE_HUNDRED);
        itemNota.setValorBCST(MoneyHelper.arredondarDuasCasas(valorBCST));

        // Uses the unrounded reduced base, not the rounded value stored on the line above.
        BigDecimal v = valorBCST.multiply(itemNota.getAliquotaIcmsSTDestino())
                .divide(MoneyHelper.ONE_HUNDRED);

        BigDecimal subtrair = valorItem.multiply(percentual)
                .divide(MoneyHelper.ONE_HUNDRED)
                .multiply(itemNota.getAliquotaIcmsSTDestino())
                .divide(MoneyHelper.ONE_HUNDRED);

        itemNota.setValorIcmsST(MoneyHelper.arredondarDuasCasas(v.subtract(subtrair)));
    }

    /**
     * Destination ST base times destination rate minus item total times ST rate. Example: 154 at
     * 18 and 100 at 12 gives 27.72 - 12 = 15.72. valorIcmsST is left as set earlier.
     */
    private static void calcularIcmsSemReducao(IItemDocumentoFiscal itemNota) {
        BigDecimal valorBCST = itemNota.getValorBCST();
        BigDecimal aliquotaDestino = itemNota.getAliquotaIcmsSTDestino()
                .divide(MoneyHelper.ONE_HUNDRED);
        BigDecimal aliquotaOrigem = itemNota.getAliquotaIcmsST()
                .divide(MoneyHelper.ONE_HUNDRED);

        BigDecimal valorIcmsDestinatario = valorBCST
                .multiply(aliquotaDestino)
                .subtract(itemNota.getValorTotal()
                        .multiply(aliquotaOrigem));

        itemNota.setValorIcmsSTDest(MoneyHelper.arredondarDuasCasas(valorIcmsDestinatario));
    }

    /**
     * Uses the same MVA and ST base formulas as calcularImpostoNota but does not compute ICMS-ST.
     * A null or non-positive MVA rate clears both MVA value and rate, so calcularValorIcmsSt then
     * leaves ICMS-ST untouched.
     */
    public static void calcularBaseCalculoST(IItemNFe itemNota) {
        if (itemNota.getAliquotaMva() != null && itemNota.getAliquotaMva().compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal valorMva = itemNota.getValorTotal().add(itemNota.getValorIpiDevolvido())
                    .add(itemNota.getValorIpi()).subtract(itemNota.getValorDesconto()).divide(MoneyHelper.ONE_HUNDRED)
                    .multiply(itemNota.getAliquotaMva());

            itemNota.setValorMva(MoneyHelper.arredondarDuasCasas(valorMva));

            itemNota.setValorBCST(MoneyHelper.arredondarDuasCasas(itemNota.getValorTotal()
                    .add(itemNota.getValorIpiDevolvido()).add(itemNota.getValorIpi())
                    .subtract(itemNota.getValorDesconto()).add(itemNota.getValorMva())));

        } else {
            itemNota.setValorMva(null);
            itemNota.setAliquotaMva(null);
        }
    }

    /**
     * Same ICMS-ST formula as calcularImpostoNota; it relies on the MVA value from
     * calcularBaseCalculoST, and without a positive one the previous ICMS-ST stays.
     */
    public static void calcularValorIcmsSt(IItemDocumentoFiscal itemNota) {
        if (itemNota.getValorMva() != null && itemNota.getValorMva().compareTo(BigDecimal.ZERO) > 0) {

            BigDecimal valorIcmsSt = itemNota.getValorMva().add(itemNota.getValorIpiDevolvido())
                    .add(itemNota.getValorIpi()).divide(MoneyHelper.ONE_HUNDRED).multiply(itemNota.getAliquotaIcmsST());

            itemNota.setValorIcmsST(MoneyHelper.arredondarDuasCasas(valorIcmsSt));
        }
    }

    public static boolean isLiberadoNotaTecnica(Date dataEmissao) {
        Preferencia preferencia = PreferenciaHelper.getPreferenciaEmpresaLogada();

        // Em Minas Gerais sempre liberado; nos demais estados somente em homologação.
        if (EmpresaHelper.getEstadoEmpresaLogada().isMinasGerais()) {
            return true;
        } else {
            // Reached outside Minas Gerais; the NFC environment preference must be non-null, since
            // equals is called on it.
            return preferencia.getAmbienteNfc().equals(AmbienteEnum.HOMOLOGACAO);
        }
    }

    /**
     * Looks up the NCM taxation by NCM and exception number. Without a record or a record rate, it
     * uses the rate parsed from the fixed text below. Example: total 250 at rate 10 gives
     * 250/100*10 = 25.
     */
    private static BigDecimal valorImpostoIbptParametro(IItemDocumentoFiscal itemDocumentoFiscal) throws ParseException {
        TributacaoPorNCM tributacao = new TributacaoPorNCMService()
                .getByNcm(((IItemVenda) itemDocumentoFiscal).getProduto().getNcm(),
                        ((IItemVenda) itemDocumentoFiscal).getProduto().getNumeroExcecao());

        BigDecimal aliquotaIbpt = FormatterHelper.parseBigDecimal("34,75");

        if (tributacao != null && tributacao.getAliquotaIbpt() != null) {
            aliquotaIbpt = tributacao.getAliquotaIbpt();
        }

        return MoneyHelper.dividir(itemDocumentoFiscal.getValorTotal(), MoneyHelper.ONE_HUNDRED)
                .multiply(aliquotaIbpt);
    }

    /**
     * Looks up the IBPT table by NCM, exception number and the document's emission date. When a
     * row exists, the rate restarts at zero and adds the imported federal rate for a foreign CFOP
     * and the national federal rate for an out-of-state CFOP; state and municipal rates are always
     * added. Example: out-of-state, federal 13.45, state 18, municipal 0 gives 31.45, so total 200
     * yields 62.90.
     */
    private static BigDecimal valorImpostoIbptTabela(IItemDocumentoFiscal itemDocumentoFiscal) throws ParseException {
        TabelaIBPT tabelaIbpt = new TabelaIBPTService().findTabelaByNcmVigencia(
                ((IItemVenda) itemDocumentoFiscal).getProduto().getNcm(),
                ((IItemVenda) itemDocumentoFiscal).getProduto().getNumeroExcecao(),
                itemDocumentoFiscal.getDocumentoFiscal().getDataEmissao());

        BigDecimal aliquotaIbpt = FormatterHelper.parseBigDecimal("34,75");

        if (tabelaIbpt != null) {
            aliquotaIbpt = BigDecimal.ZERO;
            CFOPService cfopService = new CFOPService();
            if (cfopService.isCfopExterior(itemDocumentoFiscal.getCfop())) {
                aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaImportadosFederal());
            }
            if (cfopService.isCfopForaEstado(itemDocumentoFiscal.getCfop())) {
                aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaNacionalFederal());
            }
            aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaEstadual());
            aliquotaIbpt = aliquotaIbpt.add(tabelaIbpt.getAliquotaMunicipal());
        }

        return MoneyHelper.dividir(itemDocumentoFiscal.getValorTotal(), MoneyHelper.ONE_HUNDRED)
                .multiply(aliquotaIbpt);
    }

    /**
     * Only reached when the company rate is positive, so it is never null here.
     */
    private static BigDecimal valorImpostoIbptEmpresa(IItemDocumentoFiscal itemDocumentoFiscal)
            throws ParseException {
        BigDecimal aliquotaIbpt = EmpresaHelper.getParametrosEmpresaLogada().getAliquotaIbpt();

        return MoneyHelper.dividir(itemDocumentoFiscal.getValorTotal(), MoneyHelper.ONE_HUNDRED)
                .multiply(aliquotaIbpt);
    }

    /**
     * ICMS is computed when required and otherwise zeroed; PIS, COFINS and IPI only for CST 900
     * with an import CFOP. Returned IPI is then computed and the total recomputed.
     * calcularIpiDevolvido reads the total before atualizarValorTotalProduto overwrites it.
     */
    public static void calcularImpostoSimplesNacional(IItemDocumentoFiscal item, AbstractTributacaoVenda trib,
                                                      BigDecimal valorBaseCalculoICMS, Boolean calcularNovamenteICMSComRed) {
        List<String> cfopsDevolucao = Arrays.asList("5913", "5916", "6913", "6916", "5949", "6949");
        List<String> cfopsImportacao = Arrays.asList("3101", "3102", "3126", "3127", "3201", "3202", "3503",
                "3551", "3553", "3556", "3930", "3949");

        // Verificar se o ICMS foi requerido
        if (isIcmsRequerido(item, cfopsDevolucao)) {
            calcularIcms(item, trib, valorBaseCalculoICMS, calcularNovamenteICMSComRed);
        } else {
            zerarIcms(item);
        }

        // Verificar se é necessário calcular PIS, COFINS e IPI
        if (isPisCofinsIpiDevido(item, cfopsImportacao)) {
            calcularPisCofinsIpi(item, trib);
        } else {
            zerarPisCofinsIpi(item);
        }

        // Cálculos adicionais comuns
        calcularIpiDevolvido(item, trib);
        atualizarValorTotalProduto(item);
    }

    /**
     * Any one condition is enough. Short-circuiting means a CST 900 item never touches the CFOP;
     * otherwise the CFOP must be non-null. The product code "9999" is compared ignoring case.
     */
    private static boolean isIcmsRequerido(IItemDocumentoFiscal item, List<String> cfopsDevolucao) {
        return (item.getCstIcms() != null && "900".equals(item.getCstIcms().getCodigo()))
                || cfopsDevolucao.contains(item.getCfop().getCodigo())
                || new CFOPService().isDevolucao(item.getCfop().getCodigo())
                || "9999".equalsIgnoreCase(((IItemVenda) item).getProduto().getCodigoInterno());
    }

    /**
     * A non-null base argument replaces the item's base first. A null flag goes to the
     * three-argument overload, which always attempts the reduction.
     */
    private static void calcularIcms(IItemDocumentoFiscal item, AbstractTributacaoVenda trib,
                                     BigDecimal valorBaseCalculoICMS, Boolean calcularNovamenteICMSComRed) {
        if (valorBaseCalculoICMS != null) {
            item.setBaseCalcIcms(valorBaseCalculoICMS);
        }

        BigDecimal valorIcms = calcularNovamenteICMSComRed != null
                ? calcularValorIcmsItem(trib, item.getBaseCalcIcms(), item, calcularNovamenteICMSComRed)
                : calcularValorIcmsItem(trib, item.getBaseCalcIcms(), item);
        item.setValorIcms(valorIcms);
    }

    /**
     * Base and value are zeroed, while the ICMS rate and CST stay on the item.
     */
    private static void zerarIcms(IItemDocumentoFiscal item) {
        item.setBaseCalcIcms(BigDecimal.ZERO);
        item.setValorIcms(BigDecimal.ZERO);
    }

    /**
     * The company check runs first; when it passes, the item's CST and CFOP must be non-null.
     */
    private static boolean isPisCofinsIpiDevido(IItemDocumentoFiscal item, List<String> cfopsImportacao) {
        return EmpresaHelper.isEmpresaSimplesNacional()
                && "900".equals(item.getCstIcms().getCodigo())
                && cfopsImportacao.contains(item.getCfop().getCodigo());
    }

    /**
     * This branch needs CST 900, which also makes isIcmsRequerido true, so the ICMS base used for
     * all three taxes was filled just before. Null rates count as zero, and each value is rounded.
     */
    private static void calcularPisCofinsIpi(IItemDocumentoFiscal item, AbstractTributacaoVenda trib) {
        MoneyHelper.subtrair(
                MoneyHelper.arredondarDuasCasas(item.getValorUnitario().multiply(item.getQuantidade())),
                item.getValorDesconto()
        );

        BigDecimal aliquotaPis = getAliquotaOrZero(item.getAliquotaPis());
        BigDecimal aliquotaCofins = getAliquotaOrZero(item.getAliquotaCofins());
        BigDecimal aliquotaIpi = getAliquotaOrZero(item.getAliquotaIpi());

        item.setValorPis(MoneyHelper.arredondarDuasCasas(
                trib.calcularPisCofinsValor(item.getBaseCalcIcms(), aliquotaPis)
        ));
        item.setValorCofins(MoneyHelper.arredondarDuasCasas(
                trib.calcularPisCofinsValor(item.getBaseCalcIcms(), aliquotaCofins)
        ));
        item.setValorIpi(MoneyHelper.arredondarDuasCasas(
                trib.calcularIpiValor(item.getBaseCalcIcms(), aliquotaIpi)
        ));
    }

    /**
     * Zeroes the three values and the IPI rate, but leaves the PIS and COFINS rates unchanged.
     */
    private static void zerarPisCofinsIpi(IItemDocumentoFiscal item) {
        item.setValorPis(BigDecimal.ZERO);
        item.setValorCofins(BigDecimal.ZERO);
        item.setValorIpi(BigDecimal.ZERO);
        item.setAliquotaIpi(BigDecimal.ZERO);
    }

    /**
     * Base is total minus discount, so both must be non-null; a null returned-IPI rate counts as
     * zero.
     */
    private static void calcularIpiDevolvido(IItemDocumentoFiscal item, AbstractTributacaoVenda trib) {
        BigDecimal aliquotaIpiDevolvido = getAliquotaOrZero(item.getAliquotaIpiDevolvido());
        BigDecimal valorBase = item.getValorTotal().subtract(item.getValorDesconto());

        item.setValorIpiDevolvido(MoneyHelper.arredondarDuasCasas(
                trib.calcularIpiDevolvidoValor(valorBase, aliquotaIpiDevolvido)
        ));
    }

    /**
     * Unit price times quantity, rounded; the discount is not subtracted from this total.
     */
    private static void atualizarValorTotalProduto(IItemDocumentoFiscal item) {
        BigDecimal valorTotalProduto = MoneyHelper.arredondarDuasCasas(
                item.getValorUnitario().multiply(item.getQuantidade())
        );
        item.setValorTotal(valorTotalProduto);
    }

    private static BigDecimal getAliquotaOrZero(BigDecimal aliquota) {
        return aliquota != null ? aliquota : BigDecimal.ZERO;
    }

    /**
     * Example with no existing base and no base argument: unit 10, quantity 3, discount 5 gives
     * valor 30, then 25 after the discount, and ICMS base 25. An exempt CST sets the base to zero
     * instead. When a base argument is given, the base that determinarBaseCalculo stored is kept,
     * without the discount.
     */
    public static void calcularImpostoLucro(IItemDocumentoFiscal item, AbstractTributacaoVenda trib,
                                            BigDecimal valorBaseCalculoICMS, Boolean calcularNovamenteICMSComRed) {

        // Determina a base de cálculo
        BigDecimal valor = determinarBaseCalculo(item, valorBaseCalculoICMS, calcularNovamenteICMSComRed);

        item.setValorTotal(MoneyHelper.arredondarDuasCasas(
                item.getValorUnitario().multiply(item.getQuantidade())));

        // Se não tem impostos, sai do método
        if (item.getCstIcms() == null && item.getCstIpi() == null) {
            // The total was already recomputed above, so items without CSTs still get it.
            return;
        }

        // Aplica desconto se houver
        if (item.getValorDesconto() != null && item.getValorDesconto().compareTo(BigDecimal.ZERO) > 0) {
            valor = MoneyHelper.subtrair(valor, item.getValorDesconto());
        }

        // Ajusta valor negativo para zero
        if (!isValorIgualOuMaiorQueZero(valor)) {
            // A discount larger than the value would go negative, so it is clamped to zero before
            // it becomes the base.
            valor = BigDecimal.ZERO;
        }

        // Define base de cálculo do ICMS
        if (isCstIcmsIsenta(item.getCstIcms())) {
            item.setBaseCalcIcms(BigDecimal.ZERO);
        } else if (valorBaseCalculoICMS == null) {
            item.setBaseCalcIcms(MoneyHelper.arredondarDuasCasas(valor));
        }

        // Processa ICMS
        processarIcms(item, trib, calcularNovamenteICMSComRed);

        // Processa PIS, COFINS, IPI, FCP
        processarPisCofinsIpi(item, trib, valor);
    }

    /**
     * Determina a base de cálculo conforme regras de negócio
     */
    private static BigDecimal determinarBaseCalculo(IItemDocumentoFiscal item, BigDecimal valorBaseCalculoICMS,
                                                    Boolean calcularNovamenteICMSComRed) {
        // A non-null base argument, or the product code "9999", stores the argument as the base
        // and returns it. Otherwise an existing nonzero base is kept unless the flag is true, with
        // a null flag counting as false. Failing both, unit times quantity is used. Example:
        // stored base 80 with flag false returns 80.
        if ("9999".equalsIgnoreCase(((IItemVenda) item).getProduto().getCodigoInterno())
                || valorBaseCalculoICMS != null) {
            item.setBaseCalcIcms(valorBaseCalculoICMS);
            return valorBaseCalculoICMS;
        }

        if (item.getBaseCalcIcms() != null &&
                item.getBaseCalcIcms().compareTo(BigDecimal.ZERO) != 0 &&
                (calcularNovamenteICMSComRed == null || !calcularNovamenteICMSComRed)) {
            return item.getBaseCalcIcms();
        }

        return MoneyHelper.multiplicar(item.getValorUnitario(), item.getQuantidade());
    }

    /**
     * Processa o cálculo de ICMS com diferimento quando aplicável
     */
    private static void processarIcmsDiferido(IItemDocumentoFiscal item) {
        // Calcula valor total do item
        BigDecimal valorTotal = item.getValorUnitario().multiply(item.getQuantidade());
        // The operation ICMS uses total minus discount, not the ICMS base, and the deferral
        // percent is copied from the ICMS reduction percent. Example: total 100, rate 18, percent
        // 33.33 gives operation 18.00, deferred 18*33.33/100 = 5.9994, rounded to 6.00, and ICMS
        // 12.00.
        item.setValorTotal(MoneyHelper.arredondarDuasCasas(valorTotal));

        // Calcula ICMS da operação (caso ocorra diferimento)
        BigDecimal valorOperacao = MoneyHelper.arredondarDuasCasas(
                MoneyHelper.dividir(
                        valorTotal.subtract(item.getValorDesconto())
                                .multiply(item.getAliquotaIcms()),
                        MoneyHelper.ONE_HUNDRED
                )
        );
        item.setValorIcmsOperacao(valorOperacao);

        // Percentual de diferimento
        item.setPercentualDiferimento(item.getPercentualRedBCIcms());

        // Calcula ICMS diferido
        BigDecimal valorDiferido = MoneyHelper.arredondarDuasCasas(
                MoneyHelper.dividir(
                        valorOperacao.multiply(item.getPercentualDiferimento()),
                        MoneyHelper.ONE_HUNDRED
                )
        );
        item.setValorIcmsDiferido(valorDiferido);

        // ICMS a ser recolhido (operação - diferido)
        item.setValorIcms(MoneyHelper.arredondarDuasCasas(valorOperacao.subtract(valorDiferido)));
    }

    /**
     * Zera os dados referentes ao diferimento do ICMS
     */
    private static void limparDadosIcmsDiferimento(IItemDocumentoFiscal item) {
        // Fields are cleared to null, not zero.
        item.setValorIcmsOperacao(null);
        item.setPercentualDiferimento(null);
        item.setValorIcmsDiferido(null);
    }

    /**
     * Processa o cálculo do ICMS conforme regras específicas de cada CST
     */
    private static void processarIcms(IItemDocumentoFiscal item, AbstractTributacaoVenda trib,
                                      Boolean calcularNovamenteICMSComRed) {
        // The ICMS CST must be non-null. CST 51 outside model "55" falls into the normal branch,
        // and deferral fields are cleared after the normal calculation so that no earlier deferral
        // survives.
        String codigoCstIcms = item.getCstIcms().getCodigo();

        if (Arrays.asList("60", "41", "40").contains(codigoCstIcms)) {
            // CSTs 60, 41 e 40: não tributado ou substituição tributária
            limparDadosIcmsDiferimento(item);
            item.setValorIcms(BigDecimal.ZERO);

        } else if ("51".equals(codigoCstIcms) && "55".equals(item.getDocumentoFiscal().getModelo())) {
            // CST 51 com modelo 55: com diferimento
            processarIcmsDiferido(item);

        } else {
            // Demais CSTs: cálculo normal do ICMS
            BigDecimal valorIcms;
            if (calcularNovamenteICMSComRed != null) {
                valorIcms = calcularValorIcmsItem(trib, item.getBaseCalcIcms(), item, calcularNovamenteICMSComRed);
            } else {
                valorIcms = calcularValorIcmsItem(trib, item.getBaseCalcIcms(), item);
            }

            // Zera dados de diferimento pois não se aplica
            limparDadosIcmsDiferimento(item);

            item.setValorIcms(MoneyHelper.arredondarDuasCasas(valorIcms));
        }
    }

    /**
     * Processa cálculos de PIS, COFINS, IPI devolvido e FCP
     */
    private static void processarPisCofinsIpi(IItemDocumentoFiscal item, AbstractTributacaoVenda trib,
                                              BigDecimal valor) {
        // Obtém alíquotas (zera se null para evitar NPE)
        BigDecimal aliquotaPis = getAliquotaOrZero(item.getAliquotaPis());
        // All four values are computed on the ICMS base, not on valor, so an exempt CST that
        // zeroed the base also makes them zero wherever the strategy's result scales with the
        // base.
        BigDecimal aliquotaCofins = getAliquotaOrZero(item.getAliquotaCofins());
        BigDecimal aliquotaIpiDevolvido = getAliquotaOrZero(item.getAliquotaIpiDevolvido());
        BigDecimal aliquotaFcp = getAliquotaOrZero(item.getAliquotaFcp());

        // Calcula PIS
        item.setValorPis(MoneyHelper.arredondarDuasCasas(
                trib.calcularPisCofinsValor(item.getBaseCalcIcms(), aliquotaPis)));

        // Calcula COFINS
        item.setValorCofins(MoneyHelper.arredondarDuasCasas(
                trib.calcularPisCofinsValor(item.getBaseCalcIcms(), aliquotaCofins)));

        // Calcula IPI Devolvido
        item.setValorIpiDevolvido(MoneyHelper.arredondarDuasCasas(
                trib.calcularIpiDevolvidoValor(item.getBaseCalcIcms(), aliquotaIpiDevolvido)));

        // Calcula FCP
        item.setValorFcp(MoneyHelper.arredondarDuasCasas(
                trib.calcularFcpValor(item.getBaseCalcIcms(), aliquotaFcp)));

        // Zera PIS/COFINS para CSTs não tributados
        if (Arrays.asList("06", "07", "08", "09", "70", "71", "72", "73", "74", "75")
                .contains(item.getCstPisCofins().getCodigo())) {
            // The PIS/COFINS CST must be non-null; for the listed codes, both values computed
            // above are overwritten with zero.
            item.setValorPis(BigDecimal.ZERO);
            item.setValorCofins(BigDecimal.ZERO);
        }

        // Processa IPI se aplicável (modelo 55-NFe)
        if ("55".equals(item.getDocumentoFiscal().getModelo())) {
            // Only model "55" recomputes IPI; other models keep whatever IPI value the item
            // already had.
            processarIpi(item, trib, valor);
        }
    }

    /**
     * Processa cálculo do IPI para modelo 55 (NFe)
     */
    private static void processarIpi(IItemDocumentoFiscal item, AbstractTributacaoVenda trib, BigDecimal valor) {
        // Verifica se tem CST IPI informado
        if (item.getCstIpi() == null) {
            // Without an IPI CST, the item's IPI value is left unchanged.
            return;
        }

        // Obtém alíquota IPI (zera se null)
        BigDecimal aliquotaIpi = getAliquotaOrZero(item.getAliquotaIpi());

        // Calcula IPI padrão
        item.setValorIpi(MoneyHelper.arredondarDuasCasas(
                trib.calcularIpiValor(item.getBaseCalcIcms(), aliquotaIpi)));

        // Verifica se IPI é unitário
        if (item.getIpiUnitario()) {
            // For per-unit IPI, the rate is used as an amount per unit, read directly without the
            // zero default, so it must be non-null. Example: 0.50 times quantity 12 gives 6.00.
            // The Boolean flag is unboxed and must not be null.
            BigDecimal valorIpi = item.getAliquotaIpi().multiply(item.getQuantidade());
            item.setValorIpi(MoneyHelper.arredondarDuasCasas(valorIpi));
        }

        // Zera IPI para CSTs não tributados
        if (Arrays.asList("01", "02", "03", "04", "51", "52", "53")
                .contains(item.getCstIpi().getCodigo())) {
            // The listed IPI CST codes force zero after either calculation above.
            item.setValorIpi(BigDecimal.ZERO);
        }
    }


    /**
     * True for zero and for positive values; a null value throws.
     */
    public static boolean isValorIgualOuMaiorQueZero(BigDecimal valor) {
        if (valor.compareTo(BigDecimal.ZERO) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * A null CST returns false. Code 50 also zeroes the base in calcularImpostoLucro, but
     * processarIcms still takes its normal branch for it, working on that zero base.
     */
    public static boolean isCstIcmsIsenta(CST cst) {
        if (cst != null) {
            if (Arrays.asList("41", "40", "50", "60").contains(cst.getCodigo())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null CST or CST "51" returns false. For a NotaFiscal whose invoicing type is 0, CST "90"
     * also returns false; every other case returns true.
     */
    public static boolean isAtualizarBaseCalculo(IItemDocumentoFiscal item) {
        if (item.getCstIcms() != null && (!"51".equals(item.getCstIcms().getCodigo()))) {
            if (item.getDocumentoFiscal() instanceof NotaFiscal){
                NotaFiscal nota = (NotaFiscal) item.getDocumentoFiscal();
                if (nota.getNotaFiscalId().getTipoFaturamento() == 0){
                    return !"90".equals(item.getCstIcms().getCodigo());
                }
            }
            return true;
        }

        return false;
    }
}
