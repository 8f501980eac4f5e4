/*
 * Builds the file-header pieces of a CNAB 240 remittance for one bank by overriding hooks of
 * HeaderArquivoCNAB240, which holds the empresa and arquivo objects passed to the constructor.
 * Each override returns one fixed-width text fragment. The company fragment pads the inscription,
 * agency and account numbers and fits the name into 30 characters. The file fragment writes the
 * remittance code, the generation timestamp, the sequence number and a fixed version code.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoSicrediCNAB240 extends HeaderArquivoCNAB240 {

	public HeaderArquivoSicrediCNAB240 (BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getDensidade() {
		return "01600";
	}

	@Override
	public String getEmpresa() {
		StringBuilder sb = new StringBuilder();
		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.espacoEsquerda("", 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));	//	OBRIGATORIO COM 4
		sb.append(" ");																		//	DV AGENCIA, NAO PREENCHER
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));		//	OBRIGATORIO PELO FEBRABAN
		sb.append(empresa.getDvConta());	// OBRIGATORIO PELO FEBRABAN
		sb.append(" ");																		//	DV DO COD. DA AGENCIA/CONTA, NAO PREENCHER
		// Names of 30 characters or fewer are padded through espacoDireita, and longer ones are
		// cut to their first 30, so the field is 30 wide either way.
		if (empresa.getNomeEmpresa().length() <= 30){
			sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		} else {
			sb.append(empresa.getNomeEmpresa().substring(0, 30));
		}
		return sb.toString();
	}

	@Override
	public String getReservadoEmpresa() {
		return this.getReservadoEmpresaDefault();
	}

	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		// Each date or time part below 10 gets a leading "0", so day, hour, minute and second come
		// out as two digits. The year is appended without padding.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append("0");
		} 
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH is zero-based, so the pad test is < 9 and the value written is MONTH + 1.
		// March is 2, which gives "0" then "3", or "03". October is 9, so there is no pad and the
		// result is "10".
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			sb.append("0");
		} 
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1);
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
		// The sequence number goes through preencherZeroEsquerda at width 6, right after the 14
		// characters of date and time in ddMMyyyyHHmmss order.
		sb.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(), 6));
		sb.append("081");		//NUMERO VERSAO DO ARQUIVO
		return sb.toString();
	}

	@Override
	public String getNomeBanco() {
		return FormatterHelper.espacoDireita("SICREDI", 30);
	}

}
