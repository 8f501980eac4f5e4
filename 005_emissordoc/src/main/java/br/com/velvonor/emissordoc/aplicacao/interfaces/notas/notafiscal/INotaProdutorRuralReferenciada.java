/*
 * A rural-producer note that a fiscal note references: issuer state, number, issue date, CPF/CNPJ,
 * model enum, series, state registration and exemption flag, plus the owning INotaFiscal. Any
 * non-empty list of these makes INotaFiscal.isNotaFiscalComNotaReferenciada return true.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.TipoNotaProdutorRuralEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;

import java.util.Date;

public interface INotaProdutorRuralReferenciada {
    IEstadoDocumentoFiscal getEstadoEmitente();

    Long getNumeroNotaProdutor();

    Date getDataEmissaoNotaProdutor();

    String getCpfCnpjEmitente();
	
	TipoNotaProdutorRuralEnum getModelo();
	
	String getSerieNotaProdutor();
	
	String getInscricaoEstadual();
	
	boolean isIsento();
	
	INotaFiscal getNotaFiscal();
}
