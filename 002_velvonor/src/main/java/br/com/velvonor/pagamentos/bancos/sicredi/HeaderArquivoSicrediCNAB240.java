/*
 * Sicredi file header: overrides the company block, file block, bank name and density that
 * HeaderArquivoCNAB240 assembles, reading the Empresa and Arquivo given to the constructor.
 * getArquivo stamps the header with the generation time held in Arquivo.
 */
package br.com.velvonor.pagamentos.bancos.sicredi;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.pagamentos.bancos.HeaderArquivoCNAB240;
import br.com.velvonor.pagamentos.common.Arquivo;
import br.com.velvonor.pagamentos.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

import java.util.Calendar;

public class HeaderArquivoSicrediCNAB240 extends HeaderArquivoCNAB240 {

	public HeaderArquivoSicrediCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	@Override
	public String getEmpresa() {

		StringBuilder sb = new StringBuilder();

		sb.append(this.empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroInscricao(), 14));
		sb.append(FormatterHelper.espacoDireita(this.empresa.getConvenioBanco(), 20));
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroAgencia(), 5));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.empresa.getDvAgencia(), 1, " "));
		sb.append(FormatterHelper.preencherZeroEsquerda(this.empresa.getNumeroConta(), 12));
		sb.append(FormatterHelper.espacoEsquerdaDinamico(this.empresa.getDvConta(), 1, " "));
		sb.append(" ");
		// Names of 30 characters or fewer are padded to 30 and longer ones cut to their first 30,
		// so the field stays 30 wide either way; a null name throws here.
		if (this.empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(this.empresa.getNomeEmpresa(), 30));

		} else {
			sb.append(this.empresa.getNomeEmpresa().substring(0, 30));
		}

		return sb.toString();
	}

	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();

		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());
		// Each getter call returns the same Calendar, so every part describes one instant; days
		// below 10 get a leading zero, e.g. 5 becomes "05".
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append("0");
		}
		sb.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from 0, so the test is against 9 and the printed value adds 1:
		// March is 2, giving "0" then "3" = "03"; October is 9, giving "10" with no pad.
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			sb.append("0");
		}
		sb.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1);
		// The year is appended as Calendar gives it, with no padding.
		sb.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY) < 10) {
			sb.append("0");
		}
		sb.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.HOUR_OF_DAY));
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE) < 10) {
			sb.append("0");
		}
		sb.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.MINUTE));
		if (this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND) < 10) {
			sb.append("0");
		}
		sb.append(this.arquivo.getDataHoraGeracaoArquvio().get(Calendar.SECOND));
		// The sequence number is zero-filled to 6 places, then comes the layout code, which
		// Arquivo fixes at "082".
		sb.append(FormatterHelper.preencherZeroEsquerda(this.arquivo.getNumeroSequencial(), 6));
		sb.append(this.arquivo.getLayoutArquivo());

		return sb.toString();
	}

	@Override
	public String getNomeBanco() {
		return FormatterHelper.espacoDireita("SICREDI", 30);
	}

	@Override
	public String getDensidade() {
		// Fixed density; the densidade held in Arquivo is not read here.
		return "01600";
	}

}
