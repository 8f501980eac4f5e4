/*
 * Import declaration attached to one note item. It carries the DI number and dates, the clearance
 * place and state, the exporter code, base, customs, II, IOF and AFRMM amounts, acquirer CNPJ and
 * state, the transport and intermediation enums, and its additions.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.IntermediacaoImportacaoNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.enuns.nota.notafiscal.ViaTransporteInternacionalNotaEnum;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IEstadoDocumentoFiscal;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public interface IDeclaracaoImportacaoNotaFiscal {
    IItemNotaFiscal getItemNotaFiscal();

    String getNumeroDocumentoDI();

    Date getDataRegistroDI();

    String getLocalDesembaraco();

    IEstadoDocumentoFiscal getEstadoDesembaraco();

    Date getDataDesembraco();

    String getCodigoExportador();

    BigDecimal getValorBaseCalculo();

    BigDecimal getValorDespesaAduaneira();

    BigDecimal getValorII();

    BigDecimal getValorIOF();

    String getCnpjAdquirente();
	
	IEstadoDocumentoFiscal getEstadoAdquirente();
	
	ViaTransporteInternacionalNotaEnum getViaTransporteInternacional();
	
	IntermediacaoImportacaoNotaEnum getIntermediacao();
	
	BigDecimal getValorAFRMM();
	
	/**
	 * Each addition points back here through IAdicaoImportacaoNota.getDeclaracaoImportacao, so
	 * parent and children reference each other.
	 */
	List<? extends IAdicaoImportacaoNota> getAdicoes();
}
