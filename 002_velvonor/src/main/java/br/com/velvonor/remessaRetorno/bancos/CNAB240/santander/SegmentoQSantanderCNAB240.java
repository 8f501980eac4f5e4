/*
 * Builds the Santander variant of CNAB240 segment Q from the Pagador given to the constructor,
 * overriding field getters of SegmentoQCNAB240. The payer block joins fixed-width fields and runs
 * normalizarString over the whole result. The guarantor and correspondent-bank fields are zero
 * fillers.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.santander;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQSantanderCNAB240 extends SegmentoQCNAB240 {
	
	public SegmentoQSantanderCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}

	@Override
	public String getSacadoAvalista() {
		StringBuilder sb = new StringBuilder();
		// Writes 56 zero characters: a "0" type, 15 zeros for the inscription and 40 for the name.
		sb.append("0");
		sb.append(FormatterHelper.preencherZeroEsquerda("", 15));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 40));
		return FormatterHelper.normalizarString(sb.toString());
	}

	@Override
	public String getDadosSacado() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getTipoInscricaoSacado().getCodigo(), 1));
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento(), 15));
		// An empty name becomes 40 zeros rather than spaces. A non-empty name is right-padded with
		// spaces.
		if(sacado.getNome().isEmpty()){
			sb.append(FormatterHelper.preencherZeroEsquerda(FormatterHelper.normalizarString(sacado.getNome()), 40));
		}else{
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getNome()), 40));
		}
		// Street and number are joined with the literal "/N " between them before padding to 40.
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getLogradouro()+"/N "+sacado.getEndereco().getNumero()), 40));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getBairro()), 15));
		// Dots and hyphens are stripped from the CEP, so "01.234-567" becomes "01234567" and fills
		// the 8-character field.
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "")), 8));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCidade()), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()), 2));
		return FormatterHelper.normalizarString(sb.toString());
	}

	@Override
	public String getBancoCorrespondente() {
		StringBuilder sb = new StringBuilder();
		// Four groups of "000" give a 12-zero field.
		sb.append("000");
		sb.append("000");
		sb.append("000");
		sb.append("000");
		return sb.toString();
	}

	@Override
	public String getNossoNumeroBancoCorrespondente() {
		return "";
	}
	
	@Override
	public String reservadoBanco() {
		return getCNAB(19);
	}

}
