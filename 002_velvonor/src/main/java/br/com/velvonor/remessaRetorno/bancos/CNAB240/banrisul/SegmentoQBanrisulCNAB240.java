/*
 * Builds the Banrisul payer fields of the CNAB 240 Q segment from the Pagador given to the
 * constructor. One getter writes the payer's identity and address, and the other leaves the
 * guarantor block blank. Both pass their result through normalizarString before returning it.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.banrisul;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQBanrisulCNAB240 extends SegmentoQCNAB240{
	
	
	public SegmentoQBanrisulCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}


	@Override
	public String getSacadoAvalista() {
		// Guarantor block left empty: 1 + 15 + 40 = 56 blank positions.
		StringBuilder sb = new StringBuilder();
		sb.append(" ");
		sb.append(FormatterHelper.espacoEsquerda("", 15));
		sb.append(FormatterHelper.espacoEsquerda("", 40));
		
		
		return FormatterHelper.normalizarString(sb.toString());
	}


	@Override
	public String getDadosSacado() {
		StringBuilder sb = new StringBuilder();
		
		sb.append(sacado.getTipoInscricaoSacado().getCodigo());
		// The document is trimmed before padding, so surrounding spaces do not use up any of the
		// 15 positions.
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento().trim(), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getNome()), 40));
		// Street and number are joined with "/N " between them, then padded to 40. For example,
		// "Rua A" and "12" become "Rua A/N 12".
		sb.append(FormatterHelper.espacoDireita(
				FormatterHelper.normalizarString(sacado.getEndereco().getLogradouro()
						+ "/N " 
						+ sacado.getEndereco().getNumero()
						),40));
		
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getBairro()), 15));
		// Dots and hyphens are removed from the postal code before padding to 8, so "12.345-678"
		// becomes "12345678".
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "")), 8));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getCidade()), 15));
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()), 2));
		
		// Each field has already been normalized; the whole string is normalized once more before
		// it is returned.
		return FormatterHelper.normalizarString(sb.toString());
	}

}
