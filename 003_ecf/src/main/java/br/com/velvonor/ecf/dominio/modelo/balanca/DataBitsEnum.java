/*
 * Enumerates the data bit counts from 4 to 8 for a scale's serial line. Each pairs a code from 1
 * to 5 with the bit count, so DataBits_8 has code 5.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum DataBitsEnum {

    DataBits_4( 1L, 4 ), DataBits_5( 2L, 5 ), DataBits_6( 3L, 6 ), DataBits_7( 4L, 7 ), DataBits_8( 5L, 8 );

    private Long codigo;
    private int dataBits;

    private DataBitsEnum( Long codigo , int dataBits ) {
        this.codigo = codigo;
        this.dataBits = dataBits;
    }

    public int getDataBits() {
        return dataBits;
    }

    public Long getCodigo() {
        return codigo;
    }

    /**
     * Builds a fresh mutable list of all constants in declaration order on each call.
     */
    public static List<DataBitsEnum> getList() {
        List<DataBitsEnum> modelos = Lists.newArrayList();
        for (DataBitsEnum modelo : DataBitsEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }
}
