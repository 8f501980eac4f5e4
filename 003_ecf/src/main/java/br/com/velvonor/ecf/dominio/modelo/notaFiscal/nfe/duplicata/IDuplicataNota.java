/*
 * Extends IDuplicataNotaFiscal with the getters and setters that code in this module uses to fill
 * a record generically. setDocumentoFiscal takes any IDocFiscal, and an implementation may narrow
 * it, as DuplicataNota does with NotaFiscal.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata;

import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal.IDuplicataNotaFiscal;

import java.math.BigDecimal;
import java.util.Date;

public interface IDuplicataNota extends IDuplicataNotaFiscal{

	String getTipo();
	
	IDocFiscal getDocumentoFiscal();
	
	void setNumeroParcela(Integer numeroParcela);

	void setNumeroDuplicata(Long numeroDuplicata);

	void setValor(BigDecimal valor);

	void setDataVencimento(Date dataVencimento);

	void setTipo(String tipo);

	void setDocumentoFiscal(IDocFiscal documentoFiscal);

	

}
