/*
 * Holds the same five constants, descriptions and values as ParityBalancaEnum, each with a code, a
 * display text and an integer value.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum FlowControlEnum {

    /**
     * codigo follows declaration order, while valor is a separate numbering: NONE is 0, ODD 1,
     * EVEN 2, MARK 3 and SPACE 4. For example, NONE has code 3 but value 0, so the two numbers
     * must not be used in place of each other.
     */
    EVEN( 1L, "Par", 2 ), MARK( 2L, "Marca", 3 ), NONE( 3L, "Nenhum", 0 ), ODD( 4L, "Impar", 1 ), SPACE( 5L, "Espaço", 4 );

    private Long codigo;
    private String descricao;
    private int valor;

    private FlowControlEnum( Long codigo , String descricao , int valor ) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.valor = valor;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getValor() {
        return valor;
    }

    public Long getCodigo() {
        return codigo;
    }

    public static List<FlowControlEnum> getList() {
        List<FlowControlEnum> modelos = Lists.newArrayList();
        for (FlowControlEnum modelo : FlowControlEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }
}
