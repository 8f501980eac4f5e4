package br.com.velvonor.emissordoc.aplicacao.interfaces;

/**
 * Country identified by its BACEN code.
 */
public interface IPaisPessoaDocumentoFiscal {
    Long getCodigoBacen();

    String getNome();

    /**
     * @return se o país é exterior.
     */
    default boolean isExterior() {        
        // Matches only the name "Exterior", ignoring case; getCodigoBacen is not used, and a null
        // name throws.
        return getNome().equalsIgnoreCase("Exterior");
    }
}
