/*
 * Overrides the Cresol segment Q fields of SegmentoQCNAB240 using the Pagador and movement code
 * passed to the constructor.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQCresolCNAB240 extends SegmentoQCNAB240 {

	public SegmentoQCresolCNAB240(BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}

	@Override
	public String getSacadoAvalista() {

		StringBuilder sb = new StringBuilder();
		// Only the movement code, padded to 2, is written here; no guarantor data is added.
		sb.append(FormatterHelper.preencherZeroEsquerda(codigoMovimentacao.getCodigo(), 2)); // 01 Codigo do Sacado Avalista
		return sb.toString();
	}
	
	@Override
	public String getDadosSacado() {
		// Each text field is normalized and fitted to a fixed width with espacoEsquerda: name 40,
		// address 40, district 15, CEP 8, city 15, UF 2. The address joins street, "/N " and
		// number, the CEP loses dots and hyphens so "01.234-567" becomes "01234567", and the UF is
		// upper-cased. The document is trimmed before being padded to 15.
		StringBuilder sb = new StringBuilder();
		sb.append(sacado.getTipoInscricaoSacado().getCodigo()); // 05 tipo de inscrição
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento().trim(), 15)); // 06 numero da inscrição do sacado

		// Nome do sacado
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getNome()), 40));

		// Endereco do Sacado
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getLogradouro() + "/N " +sacado.getEndereco().getNumero()), 40)); // 09 Endereco do sacado

		// Bairro
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getBairro()), 15)); // 10 Bairro

		// CEP
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "")), 8)); // 11 CEP

		// Cidade
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getCidade()), 15)); // 12 Cidade

		// UF
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()), 2));

		// The whole assembled block is normalized once more before it is returned.
		return FormatterHelper.normalizarString(sb.toString());
	}
}
