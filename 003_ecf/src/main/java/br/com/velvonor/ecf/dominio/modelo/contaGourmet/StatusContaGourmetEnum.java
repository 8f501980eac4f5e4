/*
 * Lists the states of a gourmet account, each with a display label and an SWT Color. The colors
 * are obtained from ResourceManager once, when the enum class initializes, and getCor returns that
 * stored instance.
 */
package br.com.velvonor.ecf.dominio.modelo.contaGourmet;

import org.eclipse.swt.graphics.Color;
import org.eclipse.wb.swt.ResourceManager;

public enum StatusContaGourmetEnum {
	ABERTA("Conta Aberta", ResourceManager.getColor(0, 0 , 255)),
	FECHADA("Conta Finalizada", ResourceManager.getColor(35, 142, 35)),
	TRANSFERIDA("Conta Transferida", ResourceManager.getColor(135, 31, 120)),
	CANCELADA("Conta Cancelada", ResourceManager.getColor(255, 0, 0)),
	AGUARDANDO_PAGAMENTO("Conta aguardando pagamento", ResourceManager.getColor(255, 153, 0));
	
	private String descricao;
	private Color cor;
	
	private StatusContaGourmetEnum(String descricao, Color cor) {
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
