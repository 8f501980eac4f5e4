/*
 * Reads the amounts and dates of a CNAB240 segment U return line into a BoletoRetorno supplied by
 * the caller.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;

import java.text.ParseException;

public class SegmentoUCNAB240 {
	
	/**
	 * Mutates and returns the same object, so boletoRetorno must be non-null, and fields not set
	 * here keep their earlier values. Eight 15-character amounts start at offset 17 and two
	 * 8-character dates follow, so the line needs at least 153 characters. ParseException is
	 * declared for the date conversions.
	 */
	public BoletoRetorno leituraLinha(String linha, BoletoRetorno boletoRetorno) throws ParseException {
		
		boletoRetorno.setValorAcrecimo(FormatterHelper.stringToBigDecimal(linha.substring(17, 32)));
		boletoRetorno.setValorDesconto(FormatterHelper.stringToBigDecimal(linha.substring(32, 47)));
		boletoRetorno.setValorAbatimento(FormatterHelper.stringToBigDecimal(linha.substring(47, 62)));
		boletoRetorno.setValorIOF(FormatterHelper.stringToBigDecimal(linha.substring(62, 77)));
		boletoRetorno.setValorPago(FormatterHelper.stringToBigDecimal(linha.substring(77, 92)));
		boletoRetorno.setValorLiquido(FormatterHelper.stringToBigDecimal(linha.substring(92, 107)));
		boletoRetorno.setValorOutrasDespesas(FormatterHelper.stringToBigDecimal(linha.substring(107, 122)));
		boletoRetorno.setValorOutrosCreditos(FormatterHelper.stringToBigDecimal(linha.substring(122, 137)));
		boletoRetorno.setDataOcorrencia(FormatterHelper.stringToDateDDMMAAAA(linha.substring(137, 145)));
		boletoRetorno.setDataCredito(FormatterHelper.stringToDateDDMMAAAA(linha.substring(145, 153)));
		
		return boletoRetorno;
	}

}
