/*
 * Shared view of a return movement: its code, its description and the resulting boleto situation.
 */
package br.com.velvonor.remessaRetorno.common.enums;

public interface CodigoMovimentacaoRetornoEnum {

    String getCodigo();

    String getDescricao();

    SituacaoBoletoEnum getSituacaoBoleto();
}
