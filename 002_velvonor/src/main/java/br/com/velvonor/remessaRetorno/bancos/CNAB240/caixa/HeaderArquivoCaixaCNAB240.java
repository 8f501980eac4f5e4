/*
 * Supplies the bank-specific fields of a CNAB 240 file header by overriding the generic header's
 * getters. getEmpresa builds the company block from the Empresa given at construction. getArquivo
 * stamps the remessa code, the generation date and time and the sequence number taken from the
 * Arquivo. The other overrides return a fixed bank name, density and reserved-area text. The
 * empresa, arquivo and banco values are handed to the superclass constructor and are only read
 * here.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.caixa;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoCaixaCNAB240 extends HeaderArquivoCNAB240 {

	public HeaderArquivoCaixaCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getEmpresa() {
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
		// A 20-wide block built from an empty string, so its content comes entirely from the
		// helper's fill.
		sb.append(FormatterHelper.preencherZeroEsquerda("", 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		// Only the last character of the agency check digit is kept, so a trimmed "12" gives "2"
		// and "x" gives "X". An empty digit appends nothing and leaves the block one character
		// short.
		if (empresa.getDvAgencia().trim().length() > 1) {
			sb.append(empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length()-1).toUpperCase());
			}else {
				sb.append(empresa.getDvAgencia().trim().toUpperCase());
			}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7));
		sb.append(FormatterHelper.preencherZeroEsquerda("", 7));
		// Names over 30 characters are cut to 30 before normalization, so the padded field stays
		// at width 30.
		if(empresa.getNomeEmpresa().length() <= 30) {
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa()), 30));
		}else {
		sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa().substring(0, 30)), 30));
		}
		return sb.toString();
	}

	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		// Each Calendar field below gets a manual leading zero so that day, month, hour, minute
		// and second are always two digits.
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so the test is against 9 and the value is printed plus
		// one. March is 2, which gives "03", while October is 9, which gives "10" with no zero.
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1);
		// The year is appended unpadded and fills four digits only for years 1000 to 9999.
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY));
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE));
		if(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND));
		sb.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(), 6));
		// A fixed literal closes the block after the six-wide sequence number.
		sb.append("107");
		return sb.toString();
	}

	@Override
	public String getNomeBanco() {
		// Upper-cased and right-padded with spaces to the 30-character bank-name field.
		return FormatterHelper.espacoDireita(banco.getNomeBancoFEBRABAN().toUpperCase(), 30);
	}

	@Override
	public String getDensidade() {
		return "00000";
	}

	@Override
	public String getReservadoEmpresa() {
		return  "REMESSA-PRODUCAO    ";
	}

}
