/*
 * Enumerates the supported scale models, each with a code, a display name and an exporta flag.
 * getList returns every model, and getListExporta returns only the models whose flag is true, both
 * in declaration order.
 */
package br.com.velvonor.ecf.dominio.modelo.balanca;

import com.google.common.collect.Lists;

import java.util.List;

public enum ModeloBalancaEnum {

    /**
     * Only TOLEDO and FILIZOLA carry exporta true, so getListExporta yields exactly those two, in
     * that order; the flag on a constant decides whether that model appears there.
     */
    URANO( 1L, "Urano", false ), TOLEDO( 2L, "Toledo", true ), FILIZOLA( 3L, "Filizola", true ), URANOPOPS( 4L, "Urano POP-S", false ), ELGIN( 5L, "Elgin", false ), URANOPOPZ( 6L, "Urano POP-Z", false );

    private Long codigo;
    private String descricaoModelo;
    private boolean exporta;

    private ModeloBalancaEnum( Long codigo , String descricaoModelo , boolean exporta ) {
        this.codigo = codigo;
        this.descricaoModelo = descricaoModelo;
        this.exporta = exporta;
    }

    public String getDescricaoModelo() {
        return descricaoModelo;
    }

    public Long getCodigo() {
        return codigo;
    }

    public boolean getExporta() {
        return exporta;
    }

    public static List<ModeloBalancaEnum> getList() {
        List<ModeloBalancaEnum> modelos = Lists.newArrayList();
        for (ModeloBalancaEnum modelo : ModeloBalancaEnum.values()) {
            modelos.add(modelo);
        }
        return modelos;
    }

    /**
     * Filters values() on getExporta and returns a new list, which is empty if no constant has the
     * flag set.
     */
    public static List<ModeloBalancaEnum> getListExporta() {
        List<ModeloBalancaEnum> modelos = Lists.newArrayList();
        for (ModeloBalancaEnum modelo : ModeloBalancaEnum.values()) {
            if (modelo.getExporta()) {
                modelos.add(modelo);
            }
        }
        return modelos;
    }

}
