/*
 * Batch statuses with text codes from 1 to 4; getStatusLote maps a code received as text back to
 * its constant.
 */
package br.com.velvonor.emissornfse.shared.enums;

/**
 * Enumerador que representa o status do lote
 */
public enum StatusLoteRPSEnum {
	
	NAO_RECEBIDO("1", "Não Recebido"),
	NAO_PROCESSADO("2", "Não Processado"),
	PROCESSADO_COM_ERRO("3", "Processado com Erro"),
	PROCESSADO_COM_SUCESSO("4", "Processado com Sucesso");
	
	private String codigo;
	private String descricao;
	
	private StatusLoteRPSEnum(String codigo, String descricao) {

		this.codigo = codigo;
		this.descricao = descricao;
	}

	public String getCodigo() {
		return codigo;
	}

	public String getDescricao() {
		return descricao;
	}
	
	/**
	 * Scans the four constants in order and compares codes as exact strings: "4" gives
	 * PROCESSADO_COM_SUCESSO, but "04", " 4", "5" or a null code all give null, so callers must
	 * check for null.
	 */
	public static StatusLoteRPSEnum getStatusLote(String codigo) {
		
		if (codigo == null) {
			return null;
		}
		
		for (StatusLoteRPSEnum status: StatusLoteRPSEnum.values()) {
			
			if (codigo.equals(status.getCodigo())) {
				
				return status;
			}
		}
		
		return null;
	}
}
