/*
 * Adds item setters for the ST modality, MVA rate, interstate rate and share, and the UfDest,
 * UfRemet and FcpDest amounts, with no defaults, so implementers must write each.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IItemNotaFiscal;

import java.math.BigDecimal;

public interface IItemNFe extends IItemNotaFiscal, IItemDocumentoFiscal
{
	void setModalidadeBCST(String modalidadeBCST);
	void setAliquotaMva(BigDecimal aliquotaMva);
	void setAliquotaIcmsInter(BigDecimal aliquotaIcmsInter);
	void setPercIcmsInterPart(BigDecimal percIcmsInterPart);
	void setValorIcmsUfDest(BigDecimal valorIcmsUfDest);
	void setValorIcmsUfRemet(BigDecimal valorIcmsUfRemet);
	void setValorFcpDest(BigDecimal valorFcpDest);
}
