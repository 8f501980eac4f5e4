/*
 * Writes an operation-nature line from an id and a description given by the caller.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.ClassId;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;

public class Registro0400 extends Registro {

	private Long id;
	private String descricao;
	
	public Registro0400(Long id, String descricao) {
		this.id = id;
		this.descricao = descricao;
	}
	
	public String getCodigoNatureza() {
		// The code written is not the raw id. It is the value ClassId builds from the id and the
		// NATUREZA constant.
		return ClassId.getId(id, ClassId.NATUREZA);
	}

	public String getDescricaoNatureza() {
		return descricao;
	}

	@Override
	public String getLinha() {
		append(getRegistro());
		append(getCodigoNatureza());
		append(getDescricaoNatureza());

		return getLinhaResultado().toString();
	}

}
