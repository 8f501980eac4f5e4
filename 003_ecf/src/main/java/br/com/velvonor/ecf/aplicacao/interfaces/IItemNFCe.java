/*
 * Adapts the fiscal item contract to the consumer-note item interface with defaults for IPI,
 * deferral, MVA, FCP and related values, so an implementer need not store them. Every default
 * setter here discards its argument.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.cst.CST;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscalconsumidor.IItemNotaFiscalConsumidor;

import java.math.BigDecimal;

public interface IItemNFCe extends IItemNotaFiscalConsumidor, IItemDocumentoFiscal
{
	/**
	 * Unlike IItemCFe, the IPI getters here (rate, CST, amount and returned-IPI amount) return
	 * null rather than zero, so code adding these values must null-check them first.
	 */
	default BigDecimal getAliquotaIpi()
	{
		return null;
	}

	default CST getCstIpi()
	{
		return null;
	}

	default BigDecimal getValorIpi()
	{
		return null;
	}

	default void setAliquotaIpi(BigDecimal aliquotaIpi)
	{
	}

	default void setCstIpi(CST cstIpi)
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

	default BigDecimal getReducaoBCIcmsST()
	{
		return BigDecimal.ZERO;
	}

	/**
	 * Autoboxed false; the IItemDocumentoFiscal declaration still lets other implementations
	 * return null.
	 */
	default Boolean getIpiUnitario()
	{
		return false;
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

	default void setReducaoBCIcmsST(BigDecimal reducaoBCIcmsST)
	{
	}
	
	/**
	 * Returns ZERO while getValorIpiDevolvido returns null, so the two returned-IPI getters need
	 * different handling.
	 */
	default BigDecimal getAliquotaIpiDevolvido()
	{
		return BigDecimal.ZERO;
	}
	
	default void setAliquotaIpiDevolvido(BigDecimal aliquotaIpiDevolvido)
	{
	}

	default void setValorIpiDevolvido(BigDecimal valorIpiDevolvido)
	{
	}

	default BigDecimal getValorIpiDevolvido()
	{
		return null;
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
	
	default void setValorIcmsSTDest(BigDecimal valorIcmsSTDest){
	}

	default Servico getServico(){
		return null;
	}
}
