/*
 * Builds the C101 line for an outgoing NotaFiscal: the record code followed by the note's fundo
 * pobreza value and its ICMS for the destination and sending states, in that order.
 */
package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;

import java.math.BigDecimal;

public class RegistroC101 extends Registro {

	private NotaFiscal notaFiscal;
	
	public RegistroC101(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}
	
	/**
	 * Each of the three getters prints a null value as formatted zero, so the line always carries
	 * all four fields.
	 */
	private String getFCP() {
		return notaFiscal.getValorFundoPobreza() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaFiscal.getValorFundoPobreza());
	}
	
	private String getIcmsUfDestino() {
		return notaFiscal.getValorIcmsUfDest() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaFiscal.getValorIcmsUfDest());
	}
	
	private String getIcmsUfRemetente() {
		return notaFiscal.getValorIcmsUfRemet() == null ? formatarValorDuasCasas(BigDecimal.ZERO) : formatarValorDuasCasas(notaFiscal.getValorIcmsUfRemet());
	}
	
	@Override
	public String getLinha() {
		append(getRegistro());
		append(getFCP());
		append(getIcmsUfDestino());
		append(getIcmsUfRemetente());
		
		return getLinhaResultado().toString();
	}

}
