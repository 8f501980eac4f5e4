/*
 * Writes a complementary-information line for either a NotaFiscal or a Cte. Both getters check
 * nota first and fall back to cte, so a record built with a note never reads a Cte.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.ClassId;
import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.aplicacao.sped.helper.SpedHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import org.apache.commons.lang3.StringUtils;

public class Registro0450 extends Registro {

	private NotaFiscal nota;
	
	private Long idNota;
	
	private Cte cte;
	

	public Registro0450(NotaFiscal nota, Long idNota) {
		this.nota = nota;
		this.idNota = idNota;
	}
	
	public Registro0450(NotaFiscal nota, int id) {
		this.nota = nota;
		// Both int constructors box the id into a Long, so getCodigoIdentificacao handles all
		// three constructors the same way.
		this.idNota = new Long(id);
	}

	public Registro0450(Cte cte, int id) {
		this.cte = cte;
		this.idNota = new Long(id);
	}
	
	public String getCodigoIdentificacao() {
		if (nota != null) {
			return ClassId.getId(nota, idNota);
		}
		return ClassId.getId(cte, idNota);
	}

	public String getComplemento() {
		if (nota != null) {
			// The text is read by property name through SpedHelper and cast to String:
			// "dadosAdicionais" for a note and "infoAdicionalFisco" for a Cte.
			return (String)SpedHelper.getValue(nota, "dadosAdicionais");
		}
		return (String)SpedHelper.getValue(cte, "infoAdicionalFisco");
	}
	
	@Override
	public String getLinha() {
		
		append(getRegistro());
		append(getCodigoIdentificacao());
		// Dots are removed and whitespace is collapsed before the text is appended with a limit of
		// 255. A null complement throws at replace.
		append(StringUtils.normalizeSpace(getComplemento().replace(".", "")), 255);
		
		return getLinhaResultado().toString();
	}

}
