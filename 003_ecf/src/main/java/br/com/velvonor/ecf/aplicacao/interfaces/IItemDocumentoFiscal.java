/*
 * Defines the per-item tax contract of a fiscal document: getters and setters for situation codes,
 * CFOP, item type, rates, bases and computed amounts of the tax families named in the methods. It
 * joins the emitter's item interface with IItemVenda, so one item object carries both its sale
 * values and its tax values. IItemCFe, IItemNFCe and IItemNFe build on it, the first two supplying
 * defaults for many of these methods.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.tipoItem.TipoItem;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IItemDocumentoFiscalVenda;

import java.math.BigDecimal;

public interface IItemDocumentoFiscal extends IItemDocumentoFiscalVenda, IItemVenda
{
	TipoItem getTipoItem();

	/**
	 * Same signature as in IItemVenda, so a single method implements both; the same holds for
	 * setValorTotal.
	 */
	BigDecimal getValorTotal();

	CST getCstIcms();

	CST getCstPisCofins();

	CST getCstIpi();

	BigDecimal getAliquotaIpi();

	BigDecimal getAliquotaFcp();
	
	BigDecimal getPercentualFcpST();
	
	BigDecimal getPercentualFcpSTRet();
	
	BigDecimal getReducaoBCIcmsST();
	
	BigDecimal getValorIpi();

	BigDecimal getAliquotaMva();

	BigDecimal getValorMva();

	BigDecimal getAliquotaIcmsSTDestino();

	BigDecimal getValorIcmsOperacao();

	BigDecimal getValorIcmsDiferido();

	BigDecimal getPercentualDiferimento();

	BigDecimal getValorFcp();
	
	BigDecimal getValorFcpST();

	BigDecimal getValorFcpSTRet();
	
	/**
	 * Boxed Boolean, so an implementation may return null, and a caller unboxing it would then
	 * throw NullPointerException.
	 */
	Boolean getIpiUnitario();

	String getUnidadeMedida();

	BigDecimal getAliquotaIpiDevolvido();

	BigDecimal getValorIpiDevolvido();

	/**
	 * Primitive boolean, so this flag always has a value.
	 */
	boolean isReducaoBaseIcmsJaAplicado();

	/**
	 * PIS and COFINS rates and amounts have setters in this interface but no getters.
	 */
	void setAliquotaIcms(BigDecimal aliquotaIcms);
	void setAliquotaPis(BigDecimal aliquotaPis);
	void setAliquotaCofins(BigDecimal aliquotaCofins);

	void setAliquotaIpi(BigDecimal aliquotaIpi);

	void setAliquotaFcp(BigDecimal aliquotaFcp);
	
	void setPercentualFcpSt(BigDecimal percentualFcpSt);
	
	void setPercentualFcpStRet(BigDecimal percentualFcpStRet);

	void setCstIcms(CST cstIcms);

	void setCstPisCofins(CST cstPisCofins);

	void setCstIpi(CST cstIpi);

	void setCfop(CFOP cfop);

	void setTipoItem(TipoItem tipoItem);

	void setValorTotalTributacao(BigDecimal valorTotalTributacao);

	void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms);

	void setBaseCalcIcms(BigDecimal baseCalcIcms);
	
	void setBaseCalculoFcpST(BigDecimal baseCalculoFcpST);

	void setBaseCalculoFcpSTRet(BigDecimal baseCalculoFcpSTRet);

	void setValorIcms(BigDecimal valorIcms);

	void setValorPis(BigDecimal valorPis);

	void setValorCofins(BigDecimal valorCofins);

	void setValorTotal(BigDecimal valorTotal);

	void setValorIpi(BigDecimal valorIpi);

	void setValorIcmsOperacao(BigDecimal valorIcmsOperacao);

	void setPercentualDiferimento(BigDecimal percentualDiferimento);

	void setValorIcmsDiferido(BigDecimal valorIcmsDiferido);

	void setValorMva(BigDecimal valorMva);

	void setValorBCST(BigDecimal valorBCST);

	void setValorIcmsST(BigDecimal valorIcmsST);
	
	void setValorIcmsSTDest(BigDecimal valorIcmsSTDest);
	
	void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST);

	void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido);

	void setValorIpiDevolvido(BigDecimal aliquotaIpiDevolvido);

	void setValorFcp(BigDecimal valorFcp);
	
	void setValorFcpST(BigDecimal valorFcpST);
	
	void setValorFcpSTRet(BigDecimal valorFcpSTRet);

	void setCodigoBeneficioFiscal(String codigoBeneficioFiscal);
}
