/*
 * Read-only view of one sale line in a fiscal document: product, position, description, CFOP,
 * quantity and values. It then gives the tax data for ICMS, ICMS-ST, the Simples Nacional credit,
 * PIS and COFINS, as enum codes plus rates, bases and amounts held as BigDecimal.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstIcmsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.CstPisCofinsEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IProdutoDocumentoFiscal;

import java.math.BigDecimal;

public interface IItemDocumentoFiscalVenda {

    IProdutoDocumentoFiscal getProduto();

    Integer getPosicaoItem();

    String getDescricaoProduto();

    String getInfAdicional();

    ICfop getCfop();

    BigDecimal getQuantidade();

    BigDecimal getValorUnitario();

    BigDecimal getValorTotal();

    BigDecimal getValorDesconto();

    BigDecimal getValorDescontoPrazo();

    /**
     * CST codes come as enums, and PIS and COFINS share one enum type, CstPisCofinsEnum.
     */
    CstIcmsEnum getCodigoCstIcms();

    CstPisCofinsEnum getCodigoCstPis();

    CstPisCofinsEnum getCodigoCstCofins();

    BigDecimal getPercentualCreditoICMSSN();

    BigDecimal getValorCreditoICMSSN();

    BigDecimal getPercentualRedBCIcms();

    BigDecimal getBaseCalcIcms();

    BigDecimal getAliquotaIcms();

    BigDecimal getAliquotaIcmsEfetivo();

    BigDecimal getAliquotaPis();

    BigDecimal getAliquotaCofins();

    BigDecimal getValorIcms();

    BigDecimal getValorIcmsST();

    BigDecimal getValorBCST();

    BigDecimal getValorPis();

    BigDecimal getValorCofins();

    /**
     * Refers back to the document the item belongs to, giving access to its parties, environment
     * and payments from the item alone.
     */
    IDocumentoFiscal getDocumentoFiscal();

    BigDecimal getValorTotalTributacao();

    BigDecimal getAliquotaIcmsST();

    BigDecimal getValorBCIcmsSTRet();

    BigDecimal getValorIcmsSTRet();

    BigDecimal getPercentualRedBCEfetivo();

    BigDecimal getValorBCEfetivo();

    String getCodigoBeneficioFiscal();

    ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo();

}
