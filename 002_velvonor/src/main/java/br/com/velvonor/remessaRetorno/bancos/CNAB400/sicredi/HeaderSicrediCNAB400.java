/*
 * Builds the Sicredi-specific pieces of a CNAB400 header as fixed-width strings, overriding the
 * protected hooks of HeaderCNAB400. Company fields come from the empresa and the bank code from
 * the banco that the constructor passes to the parent, and the recording date is read from the
 * clock on each call.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HeaderSicrediCNAB400 extends HeaderCNAB400{

	public HeaderSicrediCNAB400(BancosEnum banco, Empresa empresa, Arquivo arquivo, String numeroRemessaRetorno) {
		super(banco, empresa, arquivo, numeroRemessaRetorno);
	}
	
	@Override
	protected String getDadosEmpresa() {
		StringBuilder sb = new StringBuilder();
		// Fragment is 50 characters: the convenio padded to 5, the inscription number to 14, then
		// 31 blanks.
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getConvenioBanco(), 5));
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.espacoDireita("", 31));
		return sb.toString();
	}

	@Override
	protected String getDadosBanco() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoDireita("SICREDI", 15));
		return sb.toString();
	}

	@Override
	protected String getDataGravacaoArquivoAndOutros() {
		StringBuilder sb = new StringBuilder();
		sb.append(FormatterHelper.parseDateToString(new Date(), "yyyyMMdd"));
		// Eight blanks follow the eight-digit yyyyMMdd date, giving 16 characters.
		sb.append(StringUtils.leftPad("", 8, ' '));
		return sb.toString();
	}

	@Override
	protected String getExtraInformation() {
		StringBuilder sb = new StringBuilder();
		// 273 blanks, then the literal "2.00", for 277 characters in all.
		sb.append(StringUtils.leftPad("", 273, ' '));
		sb.append("2.00");
		return sb.toString();
	}

}
