/*
 * Enumerates the divisor values 1, 10, 100 and 1000 chosen for a scale's weight, each with a code
 * from 1 to 4. For example, DIVISOR_100 has code 3 and getDivisor returns 100.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum DivisorPesoBalancaEnum {

    DIVISOR_1( 1L, 1 ), DIVISOR_10( 2L, 10 ), DIVISOR_100( 3L, 100 ), DIVISOR_1000( 4L, 1000 );

    private Long codigo;
    private int divisor;

    private DivisorPesoBalancaEnum( Long codigo , int divisor ) {
        this.codigo = codigo;
        this.divisor = divisor;
    }

    public int getDivisor() {
        return divisor;
    }

    public Long getCodigo() {
        return codigo;
    }

    /**
     * Builds a fresh mutable list of every divisor in declaration order, from smallest to largest.
     */
    public static List<DivisorPesoBalancaEnum> getList() {
        List<DivisorPesoBalancaEnum> modelos = Lists.newArrayList();
        for (DivisorPesoBalancaEnum modelo : DivisorPesoBalancaEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }
}
