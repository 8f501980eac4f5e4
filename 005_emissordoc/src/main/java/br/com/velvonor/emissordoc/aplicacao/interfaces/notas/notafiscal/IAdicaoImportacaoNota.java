/*
 * One addition inside an import declaration: numbering, manufacturer code and discount, plus a
 * link back to its parent declaration.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import java.math.BigDecimal;

public interface IAdicaoImportacaoNota {
    String getNumeroAdicao();

    String getNumeroSequencialItem();

    String getCodigoFabricante();

    BigDecimal getValorDesconto();
	
	IDeclaracaoImportacaoNotaFiscal getDeclaracaoImportacao();
}
