package br.com.velvonor.ecf.aplicacao.sped.fiscal.registros;

import br.com.velvonor.ecf.aplicacao.sped.abs.Registro;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;

/**
 * D101 child with FCP and interstate ICMS sharing values, from either a Cte or a received fiscal
 * document.
 */
public class RegistroD101 extends Registro {

	private Cte cte;
	private DocumentoFiscal doc;
	private boolean isDocFiscal = false;

	public RegistroD101(Cte cte) {
		this.cte = cte;

	}

	public RegistroD101(DocumentoFiscal doc) {
		this.doc = doc;
		this.isDocFiscal = true;
	}

	/*
	 * [REG 07] - Valor da cota parte do ICMS FECP da UF de término da prestação devido à UF de início da prestação (decorrente do CT-e)
	 */
	private String getFCP() {
		if (isDocFiscal) {
			// Received documents take the destination state's FCP, mirroring the Cte's FcpFim
			// value.
			return this.formatarValorDuasCasas(doc.getValorFundoCombatePobrezaDaUFDestino());
		}

		return this.formatarValorDuasCasas(cte.getValorFcpFim());
	}

	/*
	 * [REG 08] - Valor do ICMS do destinatário referente à operação de venda nas operações interestaduais envolvendo consumidor final não contribuinte do imposto.
	 * Nota: Este campo só deve ser utilizado nas operações com não contribuintes localizados em outras UFs, atendidas por transportadoras localizadas em UFs diferentes da UF do remetente da mercadoria ou em que o
	 * remetente é isento, não inscrito.
	 */
	private String getIcmsDestino() {
		if (isDocFiscal) {
			return this.formatarValorDuasCasas(doc.getValorIcmsUFDestino());
		}

		return this.formatarValorDuasCasas(cte.getValorICMSUfFimPart());
	}

	/*
	 * [REG 09] - Valor do ICMS do remetente referente à operação de venda nas operações interestaduais envolvendo consumidor final não contribuinte do imposto. Nota: Este campo só deve ser utilizado nas operações
	 * com não contribuintes localizados em outras UFs, atendidas por transportadoras localizadas em UFs diferentes da UF do remetente da mercadoria ou em que o remetente é isento, não inscrito.
	 */
	private String getIcmsRemetente() {
		if (isDocFiscal) {
			return this.formatarValorDuasCasas(doc.getValorIcmsUFRemetente());
		}
		return this.formatarValorDuasCasas(cte.getValorICMSUfInicPart());

	}

	@Override
	public String getLinha() {
		this.append(this.getRegistro());
		// Field order is fixed: FCP, destination ICMS, then sender ICMS.
		this.append(this.getFCP());
		this.append(this.getIcmsDestino());
		this.append(this.getIcmsRemetente());

		return this.getLinhaResultado().toString();

	}

}
