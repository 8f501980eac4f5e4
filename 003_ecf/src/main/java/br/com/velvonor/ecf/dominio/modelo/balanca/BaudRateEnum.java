/*
 * Enumerates the baud rates offered for a scale's serial line. Each constant pairs a sequential
 * code from 1 to 12 with the rate in bits per second; for example, BaudRate_9600 has code 7 and
 * rate 9600.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum BaudRateEnum {

    BaudRate_110( 1L, 110 ), BaudRate_300( 2L, 300 ), BaudRate_600( 3L, 600 ), BaudRate_1200( 4L, 1200 ), BaudRate_2400( 5L, 2400 ), BaudRate_4800( 6L, 4800 ), BaudRate_9600( 7L, 9600 ), BaudRate_14400( 8L, 14400 ), BaudRate_19200( 9L, 19200 ), BaudRate_38400( 10L, 38400 ), BaudRate_57600( 11L, 57600 ), BaudRate_115200( 12L, 115200 );

    private Long codigo;
    private int baudRate;

    private BaudRateEnum( Long codigo , int baudRate ) {
        this.codigo = codigo;
        this.baudRate = baudRate;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public Long getCodigo() {
        return codigo;
    }

    /**
     * Copies values() into a new mutable list in declaration order, so callers may change the list
     * without affecting the enum.
     */
    public static List<BaudRateEnum> getList() {
        List<BaudRateEnum> modelos = Lists.newArrayList();
        for (BaudRateEnum modelo : BaudRateEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }
}
