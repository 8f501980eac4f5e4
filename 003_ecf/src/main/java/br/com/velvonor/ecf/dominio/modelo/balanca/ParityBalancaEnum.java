/*
 * Enumerates the parity options for a scale's serial line, each with a code, a display text and an
 * integer value.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum ParityBalancaEnum {

    /**
     * codigo follows declaration order, while valor is a different numbering: NONE 0, ODD 1, EVEN
     * 2, MARK 3, SPACE 4. Balanca stores the constant name, so neither number reaches its column.
     */
    EVEN( 1L, "Par", 2 ), MARK( 2L, "Marca", 3 ), NONE( 3L, "Nenhum", 0 ), ODD( 4L, "Impar", 1 ), SPACE( 5L, "Espaço", 4 );

    private Long codigo;
    private String descricao;
    private int valor;

    private ParityBalancaEnum( Long codigo , String descricao , int valor ) {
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

    public static List<ParityBalancaEnum> getList() {
        List<ParityBalancaEnum> modelos = Lists.newArrayList();
        for (ParityBalancaEnum modelo : ParityBalancaEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }
}
