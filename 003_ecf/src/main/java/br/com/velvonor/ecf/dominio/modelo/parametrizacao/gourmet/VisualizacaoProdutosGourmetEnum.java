/*
 * Two product display modes with Portuguese labels; ParametroGourmet stores the constant name, so
 * renaming a constant breaks saved rows.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet;

public enum VisualizacaoProdutosGourmetEnum {
    
    INDIVIDUAL("Individualizados"), AGRUPADO("Agrupados");
    
    private String descricao;
    
    private VisualizacaoProdutosGourmetEnum(final String descricao) {
        this.descricao = descricao;
    }
    
    public String getDescricao() {
        return descricao;
    }

}
