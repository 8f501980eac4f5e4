/*
 * Operation types for the DSF provider, each a one-letter code with its description; getCodigo
 * gives the letter that is sent.
 */
package br.com.velvonor.emissornfse.shared.enums;

/**
 * Operações que precisam ser enviadas para a DSF
 */
public enum OperacaoEnum {

    /**
     * The codes run from A to D and then jump to J.
     */
    SEM_DEDUCAO("A", "Sem dedução"),
    COM_DEDUCA("B", "Com dedução/Materiais"),
    IMUNE("C", "Imune/Isenta de ISSQN"),
    DEVOLUCAO("D", "Devolução/Simples remssa"),
    INTERMEDIACAO("J", "Intermediação");
	
    private String codigo;
    private String descricao;
	
    private OperacaoEnum(String codigo, String descricao) {

        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo() {
        return codigo;
    }

    public String getDescricao() {
        return descricao;
    }
}
