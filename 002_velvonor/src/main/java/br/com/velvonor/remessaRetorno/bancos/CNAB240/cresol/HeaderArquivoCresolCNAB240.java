/*
 * Builds the Cresol-specific parts of a CNAB 240 file header by overriding pieces of
 * HeaderArquivoCNAB240, using the Empresa and Arquivo passed to the superclass constructor.
 * getEmpresa lays out the company's identification and account fields, and getArquivo writes the
 * generation timestamp and sequence number. The remaining overrides return fixed values or the
 * superclass default.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.cresol;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoCresolCNAB240 extends HeaderArquivoCNAB240 {

	public HeaderArquivoCresolCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getEmpresa() {
		// Fields go in this order: inscription type, inscription number in 14, agreement in 20,
		// agency in 5, a literal agency check digit, account in 12, account check digit, then one
		// blank.
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		sb.append("0"); //Digito Verificador da Agencia não existe
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append(empresa.getDvConta());
		sb.append(" ");
		// The name always ends up exactly 30 characters: shorter names are space-filled on the
		// right and longer ones are cut to the first 30. A null name fails on length().
		if (empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		} else {
			sb.append(empresa.getNomeEmpresa().substring(0, 30));
		}
		return sb.toString();
	}

	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();

		// After the file code come day and month as DDMM, then the four-digit year, then HHMMSS,
		// with each two-digit part zero-prefixed by hand.
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.DATE) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DATE));
		// Calendar.MONTH counts from zero, so the test is against 9 and one is added when
		// appending: MONTH 8 gives "09" and MONTH 9 gives "10".
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			sb.append("0");
		}
		sb.append((arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1));
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY));
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE));
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND));
		// The sequence number is padded to 6 and followed by the fixed literal 084.
		sb.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(), 6));
		sb.append("084");
		return sb.toString();
	}

	@Override
	public String getNomeBanco() {
		return FormatterHelper.espacoDireita("CRESOL", 30);
	}
	
	@Override
	public String getDensidade() {
		return "00000";
	}
	
	@Override
	public String getReservadoEmpresa() {
		return getReservadoEmpresaDefault();
	}

}
