/*
 * Builds a per-group totals line for fiscal-document items. It has the same shape as the document
 * branch of RegistroC190, but without the IPI field, and it always reports a non-outgoing
 * operation. The CST, CFOP and rate come from a representative item, and the amounts come from a
 * totals map keyed by TotaisItemDocumentoFiscal. getLinha appends eleven fields in fixed order.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.GroupItemDocumentoFiscal;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.fiscal.RegistroApuracaoSped;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ItemDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Map;

public class RegistroC590 extends Registro implements RegistroApuracaoSped {

    /**
     * If a key is absent, Map.get yields null, and that null reaches formatarValorDuasCasas in
     * getLinha.
     */
    private Map<GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal, BigDecimal> totaisDocumento;
    /**
     * Supplies only the classification fields. It is assumed to share its CST, CFOP and rate with
     * every item summed into totaisDocumento.
     */
    private ItemDocumentoFiscal itemDocumento;

    public RegistroC590(Map<GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal, BigDecimal> totaisDocumento,
                        ItemDocumentoFiscal itemDocumento) {
        this.totaisDocumento = totaisDocumento;
        this.itemDocumento = itemDocumento;
    }

    /* --------- REGISTRO C590 ------------ */

    public String getCstIcms() {
        // The CST code goes to preencherZero with width 3, as in RegistroC190.
        return preencherZero(this.itemDocumento.getCstIcms().getCodigo(), 3);
    }

    @Override
    public String getCfop() {
        // Uses the item's entry CFOP, not an outgoing one.
        return this.itemDocumento.getCfopEntrada();
    }

    public String getAliquotaIcms() {
        return formatarValorDuasCasas(this.itemDocumento.getAliquotaIcms());
    }

    /**
     * As in C190, the operation value is the total of this group's items, not the document total.
     */
    public BigDecimal getValorOperacao() {
        return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_OPERACAO);
    }

    public BigDecimal getValorBcIcms() {
        return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_BC_ICMS);
    }

    @Override
    public BigDecimal getValorIcms() {
        return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_ICMS);
    }

    public BigDecimal getValorBcIcmsST() {
        return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_BC_ICMS_ST);
    }

    @Override
    public BigDecimal getValorIcmsST() {
        return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_ICMS_ST);
    }

    public BigDecimal getValorReducaoBC() {
        return this.totaisDocumento.get(GroupItemDocumentoFiscal.TotaisItemDocumentoFiscal.VALOR_RED_BC);
    }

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
        append(getCodigoObservacao());
        return getLinhaResultado().toString();
    }

    @Override
    public boolean isSaida() {
        // Always false; no constructor path can make this record count as outgoing.
        return false;
    }
}
