/*
 * Maps each TecnoSpeed API action to the route segment used to call it.
 */
package br.com.velvonor.emissornfse.shared.enums;

public enum RotasApiTecnoSpeedEnum {
    ENVIAR_NOTA("envia"),
    RESOLVER_NOTA("resolve"),
    DESCARTAR_NOTA("descarta"),
    EXPORTAR_NOTAS("exportaxml"),
    IMPRIMIR_NOTA("imprime"),
    CONSULTAR_NOTA("consulta"),
    CANCELAR_NOTA("cancela"),
	ENVIAR_NOTA_EMAIL("email");
    
    private String rota;
    
    private RotasApiTecnoSpeedEnum(String rota) {
        
        this.rota = rota;
    }
    
    /**
     * Returns only the route segment, such as "envia" for ENVIAR_NOTA, not a full URL.
     */
    public String getUrl() {
        return rota;
    }
}
