/*
 * Lists the stages of a delivery order, each pairing a display label with an SWT colour fetched
 * from ResourceManager when the enum is first loaded; getCor hands that one instance to every
 * caller, and the colours are given as RGB triples.
 */
package br.com.velvonor.ecf.dominio.modelo.delivery;

import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

public enum StatusDeliveryEnum {
    ABERTA("Em aberto", ResourceManager.getColor(0, 0, 255)), 
    PRONTO_ENTREGA("Pronto para entrega", ResourceManager.getColor(0, 0, 0)), 
    CONFERIDA("Conferido", ResourceManager.getColor(255, 69, 0)),
    SAIU_ENTREGA("Saiu para entrega", ResourceManager.getColor(153, 50, 204)),
    FECHADA("Finalizado", ResourceManager.getColor(35, 142, 35)), 
    CANCELADA("Cancelado", ResourceManager.getColor(255, 0, 0));

    private String descricao;
    private Color cor;

    private StatusDeliveryEnum(String descricao, Color cor) {
	this.descricao = descricao;
	this.cor = cor;
    }

    public String getDescricao() {
	return descricao;
    }
    
    public Color getCor() {
	return cor;
    }
}
