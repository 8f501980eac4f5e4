/*
 * Names the two TecnoSpeed service variants; each carries only a display description.
 */
package br.com.velvonor.emissornfse.shared.enums;

public enum ServicoTecnoSpeedEnum {
    MANAGER_SAAS("Manager SaaS"),
    MANAGER_EDOC("Manager eDoc");
    
    private String descricao;
    
    private ServicoTecnoSpeedEnum(String descricao) {
        
        this.descricao = descricao;
    }
    
    public String getDescricao() {
        return descricao;
    }
}
