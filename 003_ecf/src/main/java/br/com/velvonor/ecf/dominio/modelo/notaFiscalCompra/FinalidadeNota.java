/*
 * Lists the purposes a purchase invoice can have, each pairing a numeric code with a readable
 * description.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

/**
 * Representa a finalidade da nota
 */
public enum FinalidadeNota
{
    
    MATERIA_PRIMA(1, "Matéria prima"), 
    REVENDA(2, "Revenda"), 
    MATERIAL_USO_CONSUMO_CUSTO(3, "Material de uso e consumo - Custo"), 
    MATERIAL_USO_CONSUMO_DESPESA(4, "Material de uso e consumo - Despesa"), 
    COMPRA_COMBUSTIVEL(5, "Compra de combustível"), 
    FRETE(6, "Frete"), 
    ENTRADA_CONSERTO_REPARO(7, "Entrada para conserto ou reparo"), 
    DEVOLUCAO_MERCADORIA_CONSERTO_REPARO(8, "Devolução de mercadoria que veio para conserto ou reparo"), 
    DEVOLUCAO_VENDA_ESTABELECIMENTO(9, "Devolução de venda do estabelecimento"), 
    DEVOLUCAO_REVENDA(10, "Devolução de revenda"), 
    OUTRAS(11, "Outras compras não especificadas"), 
    /**
     * MISTO uses 999 instead of continuing the 1 to 11 sequence, so lookups by code must not
     * assume the codes are contiguous.
     */
    MISTO(999, "Misto");
    
    /**
     * Every constant has a different code, so one code identifies exactly one purpose.
     */
    private Integer codigo;
    
    private String descricao;
    
    FinalidadeNota(Integer codigo, String desc)
    {
        this.codigo = codigo;
        this.descricao = desc;
    }
    
    public Integer getCodigo()
    {
        return codigo;
    }
    
    public String getDescricao()
    {
        return descricao;
    }
    
}
