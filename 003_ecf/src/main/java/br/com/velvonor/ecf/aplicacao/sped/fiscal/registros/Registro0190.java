/*
 * Writes a unit-of-measure line pairing a unit code with its description. Both are passed in by
 * the caller and appended unchanged.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

public class Registro0190 extends Registro {

	private String unidade;
	
	private String descricao;
	
	public Registro0190(String unidade, String descricao) {
		this.unidade = unidade;
		this.descricao = descricao;
	}

	public String getCodigoIdentificaocao() {
		return unidade;
	}

	public String getDescricao() {
		return descricao;
	}
	
	@Override
	public String getLinha() {
		append(getRegistro());
		append(getCodigoIdentificaocao());
		append(getDescricao());
		
		return getLinhaResultado().toString();
	}
	
}
