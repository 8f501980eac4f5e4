/*
 * Lists the household-measure fractions, each with a display description and a one-character code
 * used in the nutrition export; for example, UM_MEIO is "1/2" with code "3".
 */
package br.com.velvonor.ecf.dominio.modelo.informacaonutricional;

public enum FracaoMedidaCaseiraEnum {

    ZERO("0", "0"),
    UM_QUARTO("1/4", "1"),
    UM_TERCO("1/3", "2"),    
    UM_MEIO("1/2", "3"),    
    DOIS_TERCOS("2/3", "4"),    
    TRES_QUARTOS("3/4", "5");
    
    private String descricao;
    private String codigo;
    
    private FracaoMedidaCaseiraEnum(String descricao, String codigo) {
        this.descricao = descricao;
        this.codigo = codigo;
    }
    
    public String getDescricao() {
        return this.descricao;
    }
    
    public String getCodigo() {
        return this.codigo;
    }

}
