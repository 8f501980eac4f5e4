/*
 * Gives the fiscal item contract default tax accessors, so an implementing class need override
 * only the values it actually keeps. Every default setter discards its argument and most default
 * getters return BigDecimal.ZERO, so on a class that overrides neither side of a pair, a set
 * followed by a get yields zero, not the value set. Several getters return null instead and must
 * be null-checked.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.ModalidadeBaseCalculoIcmsSTEnum;

import java.math.BigDecimal;

/**
 * These defaults satisfy matching abstract declarations inherited from IItemDocumentoFiscal and
 * IItemVenda, such as getCstIpi, getValorIpi and getServico, which every implementer would
 * otherwise have to write.
 */
public interface IItemCFe extends IItemDocumentoFiscal
{
	default void setValorIcmsSTDest(BigDecimal valorIcmsSTDest){
	}

	/**
	 * Returns null, unlike the numeric defaults, so callers must test for it before using the
	 * service.
	 */
	default Servico getServico()
	{
		return null;
	}

	default String getCodigoBeneficioFiscal()
	{
		return null;
	}

	default void setCodigoBeneficioFiscal(String codigoBeneficioFiscal)
	{
	}

	default void setValorTaxaServico(BigDecimal valorTaxa)
	{
	}

	default BigDecimal getValorTaxaServico()
	{
		return null;
	}

	default BigDecimal getPercentualRedBCIcms()
	{
		return BigDecimal.ZERO;
	}

	default CST getCstIpi()
	{
		return null;
	}

	default BigDecimal getAliquotaIpi()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getValorIpi()
	{
		return BigDecimal.ZERO;
	}

	default void setAliquotaIpi(BigDecimal aliquotaIpi)
	{
	}

	default void setCstIpi(CST cstIpi)
	{
	}

	default BigDecimal getBaseCalcIcms()
	{
		return BigDecimal.ZERO;
	}

	default void setPercentualRedBCIcms(BigDecimal percentualRedBCIcms)
	{
	}

	default void setBaseCalcIcms(BigDecimal baseCalcIcms)
	{
	}

	default BigDecimal getAliquotaMva()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getValorMva()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getAliquotaIcmsSTDestino()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getAliquotaIcmsST()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getValorBCST()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getValorIcmsOperacao()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getValorIcmsDiferido()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getPercentualDiferimento()
	{
		return BigDecimal.ZERO;
	}

	/**
	 * Autoboxes false into a Boolean; an override returning null would make unboxing throw
	 * NullPointerException.
	 */
	default Boolean getIpiUnitario()
	{
		return false;
	}

	default BigDecimal getReducaoBCIcmsST()
	{
		return BigDecimal.ZERO;
	}

	default void setValorIpi(BigDecimal valorIpi)
	{
	}

	default void setValorIcmsOperacao(BigDecimal valorIcmsOperacao)
	{
	}

	default void setPercentualDiferimento(BigDecimal percentualDiferenciamento)
	{
	}

	default void setValorIcmsDiferido(BigDecimal valorIcmsDiferido)
	{
	}

	default void setValorMva(BigDecimal valorMva)
	{
	}

	default void setValorBCST(BigDecimal valorBcst)
	{
	}

	/**
	 * Discarded like every default setter here, while getValorIcmsST still returns zero, so an ST
	 * value set on an item that overrides neither method is lost.
	 */
	default void setValorIcmsST(BigDecimal valorIcmsST)
	{
	}

	default void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST)
	{
	}

	default BigDecimal getAliquotaIpiDevolvido()
	{
		return BigDecimal.ZERO;
	}

	default BigDecimal getValorIpiDevolvido()
	{
		return BigDecimal.ZERO;
	}

	default void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido)
	{
	}

	default void setValorIpiDevolvido(BigDecimal valorIpiDevolvido)
	{
	}

	default BigDecimal getAliquotaFcp()
	{
		return BigDecimal.ZERO;
	}

	default void setAliquotaFcp(BigDecimal aliquotaFcp)
	{
	}

	default BigDecimal getValorFcp()
	{
		return BigDecimal.ZERO;
	}

	default void setValorFcp(BigDecimal valorFCP)
	{
	}
	
	default BigDecimal getAliquotaIcmsEfetivo()
	{
		return BigDecimal.ZERO;
	}
	default BigDecimal getValorIcmsST()
	{
		return BigDecimal.ZERO;
	}
	
	default BigDecimal getValorBCIcmsSTRet()
	{
		return BigDecimal.ZERO;
	}
	
	default BigDecimal getValorIcmsSTRet()
	{
		return BigDecimal.ZERO;
	}
	
	default BigDecimal getPercentualRedBCEfetivo()
	{
		return BigDecimal.ZERO;
	}
	
	default BigDecimal getValorBCEfetivo()
	{
		return BigDecimal.ZERO;
	}
	
	/**
	 * Returns null for items that do not override it, so a switch on this enum would throw
	 * NullPointerException unless the caller checks first.
	 */
	default ModalidadeBaseCalculoIcmsSTEnum getModalidadeBaseCalculo()
	{
		return null;
	}
}
