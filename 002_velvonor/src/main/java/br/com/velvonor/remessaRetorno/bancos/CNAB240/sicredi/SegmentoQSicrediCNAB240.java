/*
 * Builds the Q segment of a CNAB 240 remittance (the payer record) from the inherited sacado.
 * getDadosSacado joins inscription type, document, name, address, district, postal code, city and
 * state into fixed widths, normalizing each text piece and then the whole result.
 * getSacadoAvalista emits a guarantor block with no data in it.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

public class SegmentoQSicrediCNAB240 extends SegmentoQCNAB240 {

	public SegmentoQSicrediCNAB240 (BancosEnum banco, String numeroLoteServico, String numeroRegistro, Pagador sacado, CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado, codigoMovimentacao);
	}
	
	public String getDadosSacado() {
		StringBuilder sb = new StringBuilder();
		sb.append(sacado.getTipoInscricaoSacado().getCodigo());
		// The document is trimmed before padding to 15, so surrounding spaces don't count toward
		// the width.
		sb.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento().trim(), 15));
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getNome()), 40));
		// Street and number are joined with the literal "/N " before normalizing, so "Rua A" and
		// "10" give "Rua A/N 10".
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getLogradouro() + "/N " + sacado.getEndereco().getNumero()), 40));
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getBairro()),15));
		// Dots and hyphens are removed, so "12.345-678" becomes "12345678" and fits the 8-wide
		// field.
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getCep().replace(".", "").replace("-", "")),8));		//	CEP
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getCidade()),15));	
		// The state is upper-cased before normalizing, so "sp" is written as "SP" in its 2-wide
		// field.
		sb.append(FormatterHelper.espacoEsquerda(FormatterHelper.normalizarString(sacado.getEndereco().getUf().toUpperCase()),2));
		return FormatterHelper.normalizarString(sb.toString());
	}
	
	public String getSacadoAvalista() {
		//	ID DO SACADOR/AVALISTA
		StringBuilder sb = new StringBuilder();
		// Type "0", 15 zeros for the document and 40 blanks for the name leave the guarantor block
		// empty.
		sb.append("0");
		sb.append(FormatterHelper.preencherZeroEsquerda("", 15));	//	CNPJ OU CPF DO SACADOR AVALISTA
		sb.append(FormatterHelper.espacoEsquerda("", 40));	//	NOME DO SACADOR AVALISTA
		return sb.toString();
	}
	
}
