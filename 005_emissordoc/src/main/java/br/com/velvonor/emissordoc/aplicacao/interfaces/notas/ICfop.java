/*
 * Read-only view of a CFOP: code, description and the isRemessaSemMovimentacaoFinanceira flag.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

public interface ICfop {
    String getCodigo();

    String getDescricao();
	
	boolean isRemessaSemMovimentacaoFinanceira();
}
