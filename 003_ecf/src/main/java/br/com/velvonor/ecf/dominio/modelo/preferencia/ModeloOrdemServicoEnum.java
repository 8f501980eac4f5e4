/*
 * Lists the service-order layouts, each with a Portuguese display description.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

public enum ModeloOrdemServicoEnum {
	
	PADRAO("Padrão"), PRE_ORDEM_SERVICO("Pré ordem de serviço");

	private String descricao;

	private ModeloOrdemServicoEnum(String descricao) {
		this.descricao = descricao;
	}

	public String getDescricao() {
		return descricao;
	}

}
