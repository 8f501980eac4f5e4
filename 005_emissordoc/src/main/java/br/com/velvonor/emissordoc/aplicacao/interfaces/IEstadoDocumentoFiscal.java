package br.com.velvonor.emissordoc.aplicacao.interfaces;

public interface IEstadoDocumentoFiscal {

    /**
     * Sigla do estado ex: Santa Catarina = SC
     */
    String getSigla();

    /**
     * Codigo IBGE do estado
     */
    Long getCodigoIbge();
    /**
     * País
     */
    IPaisPessoaDocumentoFiscal getPais();
    /**
     * @return se o estado e exterior.
     */
    default boolean isExterior() {
        // Throws NullPointerException when getPais returns null, unlike
        // IPessoaDocumentoFiscal.isExterior.
        return getPais().isExterior();
    }

}
