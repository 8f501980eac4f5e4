/*
 * Builds one output line of summed values for a group of items sharing CST, CFOP and ICMS rate,
 * from one of four sources chosen by the constructor. The sources are an NF-e totals map with an
 * explicit CST, CFOP and rate, a consumer-note totals map, a fiscal-document totals map with a
 * sample item, or an entry-note totals map with a sample item. Every getter tests
 * isDocumentoFiscal first, then isNotaEntrada, and otherwise falls back to totaisNfc or totais.
 * getLinha then appends the results in a fixed order. isSaida reports true only for the first two
 * constructors.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.GroupItemDocumentoFiscal;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemNotaFiscal;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemNotaFiscalConsumidor;
import br.com.velvonor.ecf.aplicacao.sped.GroupItemNotaFiscalEntrada;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.RegistroApuracaoSped;
import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.ItemNotaFiscalEntrada;

import java.math.BigDecimal;
import java.util.Map;

public class RegistroC190 extends Registro implements RegistroApuracaoSped {

    /**
     * Filled only by the first constructor; read when neither item flag is set and totaisNfc is
     * null.
     */
    private Map<GroupItemNotaFiscal.TotaisItemNotaFiscal, BigDecimal> totais;
    /**
     * Filled only by the second constructor; once non-null, it replaces totais in every value
     * getter.
     */
    private Map<GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor, BigDecimal> totaisNfc;
    private Map<GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal, BigDecimal> totaisDocumento;
    private Map<GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada, BigDecimal> totaisNotaEntrada;
    /**
     * cstIcms, cfop and aliquotaIcms are used only by the first two constructors; the item-based
     * constructors take these values from the item instead.
     */
    private CST cstIcms;
    private CFOP cfop;
    private BigDecimal aliquotaIcms;
    /**
     * Forced to false by the first constructor and copied from the argument by the second; the
     * item-based constructors leave the default.
     */
    private boolean isModelo65;
    private ItemDocumentoFiscal itemDocumento;
    /**
     * Each item-based constructor sets only its own flag, so at most one of isDocumentoFiscal and
     * isNotaEntrada is true. Getters test them in that order.
     */
    private boolean isDocumentoFiscal = false;
    /**
     * Left at the default false by the document and entry-note constructors, so only the two
     * map-plus-classification sources count as outgoing.
     */
    private boolean isSaida = false;
    private ItemNotaFiscalEntrada itemNotaEntrada;
    private boolean isNotaEntrada = false;

    public RegistroC190(Map<GroupItemNotaFiscal.TotaisItemNotaFiscal, BigDecimal> totais,
                        CST cstIcms,
                        CFOP cfop,
                        BigDecimal aliquotaIcms) {
        this.totais = totais;
        this.cstIcms = cstIcms;
        this.cfop = cfop;
        this.aliquotaIcms = aliquotaIcms;
        this.isModelo65 = false;
        this.isSaida = true;
    }

    /**
     * Passing a non-null totaisNfc makes every value getter read this map rather than totais.
     */
    public RegistroC190(Map<GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor, BigDecimal> totaisNfc,
                        CST cstIcms,
                        CFOP cfop,
                        BigDecimal aliquotaIcms,
                        boolean isModelo65) {
        this.totaisNfc = totaisNfc;
        this.cstIcms = cstIcms;
        this.cfop = cfop;
        this.aliquotaIcms = aliquotaIcms;
        this.isModelo65 = isModelo65;
        this.isSaida = true;
    }

    /**
     * The CST, CFOP and rate come from itemDocumento. The values come from the map keyed by
     * TotaisItemDocumentoFiscal.
     */
    public RegistroC190(Map<GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal, BigDecimal> totaisDocumento,
                        ItemDocumentoFiscal itemDocumento) {
        this.totaisDocumento = totaisDocumento;
        this.itemDocumento = itemDocumento;
        this.isDocumentoFiscal = true;
    }

    /**
     * Same pattern as the document source, but uses the entry-note item and its totals map.
     */
    public RegistroC190(Map<GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada, BigDecimal> totaisNotaEntrada,
                        ItemNotaFiscalEntrada itemNotaEntrada) {
        this.totaisNotaEntrada = totaisNotaEntrada;
        this.itemNotaEntrada = itemNotaEntrada;
        this.isNotaEntrada = true;
    }

    /* --------- REGISTRO C190 ------------ */

    public String getCstIcms() {
        // Takes the CST from whichever source is active and passes its code to preencherZero with
        // width 3.
        if (isDocumentoFiscal) {
            return preencherZero(this.itemDocumento.getCstIcms().getCodigo(), 3);
        } else if (isNotaEntrada) {
            return preencherZero(itemNotaEntrada.getCstIcms().getCodigo(), 3);
        }
        return preencherZero(this.cstIcms.getCodigo(), 3);
    }

    @Override
    public String getCfop() {
        // The document source reports the item's entry CFOP (getCfopEntrada), while the entry-note
        // item reports its own getCfop.
        if (isDocumentoFiscal) {
            return this.itemDocumento.getCfopEntrada();
        } else if (isNotaEntrada) {
            return itemNotaEntrada.getCfop();
        }
        return this.cfop.getCodigo();
    }

    /**
     * The rate from the active source is formatted with formatarValorDuasCasas, the same formatter
     * used for the money fields.
     */
    public String getAliquotaIcms() {
        if (isDocumentoFiscal) {
            return formatarValorDuasCasas(this.itemDocumento.getAliquotaIcms());
        } else if (isNotaEntrada) {
            return formatarValorDuasCasas(itemNotaEntrada.getAliquotaIcms());
        }
        return formatarValorDuasCasas(this.aliquotaIcms);
    }

    public BigDecimal getValorOperacao() {
        // Only the operation value uses this check. If the CFOP from getCfop is in
        // RegistroC100.CFOPS_IGNORADOS, it returns zero whatever the source, while the ICMS, ST
        // and IPI getters still report their map values.
        if (RegistroC100.CFOPS_IGNORADOS.contains(getCfop())) {
            return BigDecimal.ZERO;
        }
        if (isDocumentoFiscal) {
            // Map.get returns null when the key is absent, and getLinha then passes that null to
            // formatarValorDuasCasas.
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_OPERACAO);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_OPERACAO);
        }
        // Outside the document and entry sources, the NF-e totals are read unless the consumer-note
        // totals were set; only the second constructor sets them.
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_OPERACAO);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_OPERACAO);
    }

    /**
     * Chooses the source map in the same order as getValorOperacao, but has no ignored-CFOP check.
     */
    public BigDecimal getValorBcIcms() {
        if (isDocumentoFiscal) {
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_BC_ICMS);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_BC_ICMS);
        }
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_BC_ICMS);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_BC_ICMS);
    }

    @Override
    public BigDecimal getValorIcms() {
        if (isDocumentoFiscal) {
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_ICMS);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_ICMS);
        }
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_ICMS);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_ICMS);
    }

    public BigDecimal getValorBcIcmsST() {
        if (isDocumentoFiscal) {
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_BC_ICMS_ST);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_BC_ICMS_ST);
        }
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_BC_ICMS_ST);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_BC_ICMS_ST);
    }

    @Override
    public BigDecimal getValorIcmsST() {
        if (isDocumentoFiscal) {
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_ICMS_ST);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_ICMS_ST);
        }
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_ICMS_ST);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_ICMS_ST);
    }

    public BigDecimal getValorReducaoBC() {
        if (isDocumentoFiscal) {
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_RED_BC);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_RED_BC);
        }
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_RED_BC);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_RED_BC);
    }

    /**
     * IPI is emitted here as the seventh money field; the C590 layout in this package has no IPI
     * field.
     */
    public BigDecimal getValorIpi() {
        if (isDocumentoFiscal) {
            return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_IPI);
        } else if (isNotaEntrada) {
            return this.totaisNotaEntrada.get(GroupItemNotaFiscalEntrada.TotaisItemNotaFiscalEntrada.VALOR_IPI);
        }
        if (totaisNfc == null) {
            return this.totais.get(GroupItemNotaFiscal.TotaisItemNotaFiscal.VALOR_IPI);
        }
        return this.totaisNfc.get(GroupItemNotaFiscalConsumidor.TotaisItemNotaFiscalConsumidor.VALOR_IPI);
    }

    /**
     * Always empty, so the last field of the line carries no observation code.
     */
    public String getCodigoObservacao() {
        return "";
    }

    @Override
    public String getLinha() {
        append(getRegistro());
        append(getCstIcms());
        append(getCfop());
        append(getAliquotaIcms());
        append(formatarValorDuasCasas(getValorOperacao()));
        append(formatarValorDuasCasas(getValorBcIcms()));
        append(formatarValorDuasCasas(getValorIcms()));
        append(formatarValorDuasCasas(getValorBcIcmsST()));
        append(formatarValorDuasCasas(getValorIcmsST()));
        append(formatarValorDuasCasas(getValorReducaoBC()));
        append(formatarValorDuasCasas(getValorIpi()));
        append(getCodigoObservacao());
        return getLinhaResultado().toString();
    }

    @Override
    public boolean isSaida() {
        return isSaida;
    }
}
