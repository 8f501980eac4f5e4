/*
 * Fills the Q segment fields for Banco do Brasil from the Pagador passed to SegmentoQCNAB240.
 * getDadosSacado lays out the payer's inscription and address as fixed-width columns, and
 * getSacadoAvalista writes an empty guarantor block. Both results pass through normalizarString as
 * the last step.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQBancoDoBrasilCNAB240 extends SegmentoQCNAB240 {

	public SegmentoQBancoDoBrasilCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro,
			Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}

	@Override
	public String getSacadoAvalista() {

		StringBuilder sb = new StringBuilder();
		// The empty guarantor block is a "0" type, 15 zeros and 40 spaces, 56 positions in all.
		sb.append("0");
		sb.append(FormatterHelper.preencherZeroEsquerda("", 15));
		sb.append(FormatterHelper.espacoEsquerda("", 40));
		return FormatterHelper.normalizarString(sb.toString());
	}

	@Override
	public String getDadosSacado() {

		StringBuilder sb = new StringBuilder();
		sb.append(sacado.getTipoInscricaoSacado().getCodigo());
		// Column widths are document 15, name 40, address 40, district 15, CEP 8, city 15 and
		// state 2.
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento(), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getNome()), 40));
		// Street and number are joined with "/N " between them before normalizing and padding to
		// 40.
		sb.append(FormatterHelper.espacoDireita(FormatterHelper
				.normalizarString(sacado.getEndereco().getLogradouro() + "/N " + sacado.getEndereco().getNumero()), 40));
		sb.append(
				FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getBairro()), 15));
		sb.append(FormatterHelper.espacoDireita(
				FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "")), 8));
		sb.append(
				FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCidade()), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()), 2));
		// The assembled string is normalized once more as a whole.
		return FormatterHelper.normalizarString(sb.toString());
	}
}
