/*
 * Matches StatusItemContaGourmetEnum constant for constant: the same six names, labels, bullet
 * images and colors. Because it is a separate type, its values cannot be used where the item
 * status enum is expected, and editing one enum's labels or colors leaves the other unchanged. Its
 * images and colors are also built through ResourceManager when the class initializes, and
 * EM_PREPARO and ESTORNADO again share one image file.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.wb.swt.ResourceManager;

public enum StatusItemDeliveryEnum {
	PEDIDO("Pedido", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/ecfStatus/bullet_yellow.png"), ResourceManager.getColor(255, 165, 0)),
	EM_PREPARO("Em Preparo", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/ecfStatus/bullet_red.png"), ResourceManager.getColor(255, 99, 71)),
	ENTREGUE("Entregue", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/ecfStatus/bullet_blue.png"), ResourceManager.getColor(0, 0, 0)),
	PAGO("Pago", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/ecfStatus/bullet_green.png"), ResourceManager.getColor(0, 128, 0)),
	TRANSFERIDO("Transferido", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/ecfStatus/bullet_purple.png"), ResourceManager.getColor(135, 31, 120)),
	ESTORNADO("Estornado", ResourceManager.getPluginImage("br.com.velvonor.ecf", "assets/ecfStatus/bullet_red.png"), ResourceManager.getColor(250, 0, 0));
	
	
	private String descricao;
	private Image imagem;
	private Color cor;
	
	private StatusItemDeliveryEnum(String descricao, Image imagem, Color cor){
		this.descricao = descricao;
		this.imagem = imagem;
		this.cor = cor;
	}
	
	public String getDescricao() {
		return descricao;
	}
	
	public Image getImagem() {
		return imagem;
	}
	
	public Color getCor() {
		return cor;
	}
	
}
