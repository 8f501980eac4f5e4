/*
 * Export declaration for a single note item: drawback number, indirect-export flag, export number,
 * linked access key and exported quantity.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas.notafiscal;

import java.math.BigDecimal;

public interface IDeclaracaoExportacaoNotaFiscal {
    IItemNotaFiscal getItemNotaFiscal();

    String getNumeroDrawback();

    boolean isExportacaoIndireta();

    Long getNumeroExportacao();

    String getChaveAcessoNfeExportacao();

    BigDecimal getQuantidadeExportado();
}
