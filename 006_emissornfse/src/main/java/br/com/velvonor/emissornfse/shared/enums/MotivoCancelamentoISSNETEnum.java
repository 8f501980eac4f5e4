/*
 * Cancellation reasons, each pairing a numeric code, held as text, with a readable message.
 */
package br.com.velvonor.emissornfse.shared.enums;

/**
 * Enumerador que representa os motivos do cancelamento de uma NF-Se
 */
public enum MotivoCancelamentoISSNETEnum {

	ERRO_EMISSAO("1", "Erro na emissão"),
	SERVICO_NAO_CONCLUIDO("2", "Serviço não concluído"),
	ERRO_ASSINATURA("3", "Erro de assinatura"),
	DUPLICIDADE_NOTE("4", "Duplicidade da nota"),
	ERRO_PROCESSAMENTO("5", "Erro de processamento");
	
	private String codigo;
	private String mensagem;
	
	private MotivoCancelamentoISSNETEnum(String codigo, String mensagem) {

		this.codigo = codigo;
		this.mensagem = mensagem;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getMensagem() {
		return mensagem;
	}

	/**
	 * Joins the code and the message with " - "; for example, ERRO_EMISSAO yields "1 - Erro na
	 * emissão".
	 */
	public String getCodigoMensagem(){
		return String.valueOf(this.codigo) + " - " + this.mensagem; 
	}
}
