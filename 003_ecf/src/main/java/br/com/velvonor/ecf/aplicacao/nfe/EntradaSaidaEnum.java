/*
 * Maps the two operation directions to codes 0 and 1. fromCodigo scans values() and returns null
 * for any other code.
 */
package br.com.velvonor.ecf.aplicacao.nfe;

public enum EntradaSaidaEnum {

	ENTRADA(0),
	SAIDA(1);
	
	private int codigo;
	
	private EntradaSaidaEnum(int codigo){
		this.codigo = codigo;
	}
	
	public int getCodigo() {
		return codigo;
	}
	
	public static EntradaSaidaEnum fromCodigo(int codigo){
		for(EntradaSaidaEnum tipoOperacao : EntradaSaidaEnum.values()){
			if(tipoOperacao.getCodigo() == codigo)
				return tipoOperacao;
		}
		return null;
	}
	
}
