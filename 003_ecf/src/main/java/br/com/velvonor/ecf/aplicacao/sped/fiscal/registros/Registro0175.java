/*
 * Writes a participant change-history line: the change date, a two-character field number and the
 * content the field held before the change.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.historico.HistoricoClienteFornecedor;

import java.util.Date;

public class Registro0175 extends Registro {

	private HistoricoClienteFornecedor historico;
	
	public Registro0175(HistoricoClienteFornecedor historico) {
		this.historico = historico;
	}

	public Date getDataAlteracao() {
		return historico.getDataAlteracao();
	}

	public Integer getNumeroCampo() {
		// The field number comes from the history's campo, which works it out from the previous
		// content rather than from a stored number.
		return historico.getCampo().getCodCampo(historico.getConteudoAnterior());
	}

	public String getConteudoAnterior() {
		return historico.getConteudoAnterior();
	}
	
	@Override
	public String getLinha() {
		append(getRegistro());
		append(formatarDiaMesAno(getDataAlteracao()));
		// Padded to 2 characters. A null field number throws NullPointerException on toString.
		append(preencherZero(getNumeroCampo().toString(), 2));
		append(getConteudoAnterior());
		
		return getLinhaResultado().toString();
	}
		
}
