/*
 * Pairs each RPS type with a numeric code and a readable description, and picks which of the two a
 * given provider standard expects. Callers pass a PadraoProvedorNfseEnum to
 * getCodigoOrDescricaoFromProvedor: the standards listed there get the code, and any other
 * standard gets the description.
 */
package br.com.velvonor.emissornfse.shared.enums;

public enum TipoRpsEnum {
    RPS("1","RPS"),
    CUPOM("2","Cupom"),
    NOTA_FISCAL_CONJUNTA("3","Nota Fiscal Conjunta");

    private String codigo;
    private String descricao;

    TipoRpsEnum(String codigo, String descricao) {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }

    public String getCodigoOrDescricaoFromProvedor(PadraoProvedorNfseEnum padraoProvedor) {

        // Every named case returns the code, so CUPOM under GINFES yields "2". Any standard not
        // listed falls to default and gets the description, so CUPOM there yields "Cupom". A null
        // argument makes the switch throw NullPointerException.
        switch (padraoProvedor) {
            case CURITIBA:
                return codigo;
            case DEVEL:
                return codigo;
            case GINFES:
                return codigo;
            case GOVBR:
                return codigo;
            case GOVBR20:
                return codigo;
            case IPM:
                return codigo;
            case MAISISS:
                return codigo;
            case MARINGA:
                return codigo;
            case SALVADOR:
                return codigo;
            case SAOPAULO:
                return codigo;
            case SIL20:
                return codigo;
            case WEBISS:
                return codigo;
            default:
                return descricao;
        }
    }
}
