/*
 * Builds the payer and guarantor blocks of the CNAB 240 Q segment from the Pagador handed to the
 * superclass. The payer fields are upper-cased, normalized and padded to fixed widths. The
 * guarantor block is always filled with zeros and blanks.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQCaixaCNAB240 extends SegmentoQCNAB240 {

	public SegmentoQCaixaCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}

	@Override
	public String getSacadoAvalista() {
		// Guarantor block with no data: a "0" inscription type, a 15-wide zero field and a 40-wide
		// blank name.
		StringBuilder sb = new StringBuilder();
		sb.append("0");
		sb.append(FormatterHelper.preencherZeroEsquerda("0", 15));
		sb.append(FormatterHelper.espacoEsquerda(" ", 40));
		return sb.toString();
	}
	
	@Override
	public String getDadosSacado() {
		StringBuilder sb = new StringBuilder();				
		sb.append(sacado.getTipoInscricaoSacado().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento(), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getNome().toUpperCase()), 40));
		// Street and number are joined with "/N " before the 40-character limit is applied.
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getLogradouro().toUpperCase() + "/N " + sacado.getEndereco().getNumero()), 40));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getBairro().toUpperCase()), 15));
		// Dots and dashes are stripped from the postal code before padding to 8, so "12.345-678"
		// becomes "12345678".
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "").toUpperCase()), 8));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCidade().toUpperCase()), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()), 2));
		// The assembled block is normalized once more as a whole.
		return FormatterHelper.normalizarString(sb.toString());
	}

}
