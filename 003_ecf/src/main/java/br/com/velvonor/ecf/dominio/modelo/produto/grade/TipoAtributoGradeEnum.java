/*
 * Lists whether a grid attribute applies to rows, to columns or to both, each with the display
 * label returned by getDescricao.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

public enum TipoAtributoGradeEnum
{
    LINHA("Linha"),
    COLUNA("Coluna"),
    AMBOS("Ambos");
    private String descricao;

    private TipoAtributoGradeEnum(String descricao)
    {
        this.descricao = descricao;
    }

    public String getDescricao()
    {
        return descricao;
    }

}
