/*
 * Enumerates the stop bit settings of a scale's serial line, each with a code, a display text that
 * uses a decimal comma, and an integer stopBits value.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum StopBitsEnum {

    /**
     * For the half step stopBits is not a count: StopBits_1_5 maps to 3, while StopBits_1 and
     * StopBits_2 map to 1 and 2, so getStopBits must not be read as a number of bits.
     */
    StopBits_1( 1L, "1", 1 ), StopBits_1_5( 2L, "1,5", 3 ), StopBits_2( 3L, "2", 2 );

    private Long codigo;
    private String descricao;
    private int stopBits;

    private StopBitsEnum( Long codigo , String descricao , int stopBits ) {
        this.codigo = codigo;
        this.descricao = descricao;
        this.stopBits = stopBits;
    }

    public String getDescricao() {
        return descricao;
    }

    public int getStopBits() {
        return stopBits;
    }

    public Long getCodigo() {
        return codigo;
    }

    public static List<StopBitsEnum> getList() {
        List<StopBitsEnum> modelos = Lists.newArrayList();
        for (StopBitsEnum modelo : StopBitsEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }
}
