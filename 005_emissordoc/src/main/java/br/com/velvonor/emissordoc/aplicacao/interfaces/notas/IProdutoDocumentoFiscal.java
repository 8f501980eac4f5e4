/*
 * Read-only product data for a fiscal item: codes, EAN, NCM, unit, CEST, origin and
 * tax-differentiation flags, plus fuel data.
 */
package br.com.velvonor.emissordoc.aplicacao.interfaces.notas;

import br.com.velvonor.emissordoc.aplicacao.enuns.nota.OrigemMercadoriaEnum;

public interface IProdutoDocumentoFiscal {
    String getCodigoProduto();

    String getCodigoEanComercial();

    String getNcm();

    String getNumeroExcecaoNcm();

    String getUnidadeComercial();

    boolean isTributacaoDiferenciada();

    String getCodigoEanTributado();

    String getUnidadeTributado();

    String getCest();

    OrigemMercadoriaEnum getOrigemMercadoria();

    boolean isDerivadoPetroleo();
	
    /**
     * IItemNotaFiscal.isItemNotaComIcmsPartilha reads this only when isDerivadoPetroleo is true.
     * It then matches getCodigoAnp against a fixed code list.
     */
    ICombustivelDocumentoFiscal getCombustivel();
}
