/*
 * Builds the Banco do Brasil versions of the CNAB240 file-header fields by overriding methods of
 * HeaderArquivoCNAB240, each returning a fixed-width text fragment. The fragments come from the
 * banco, empresa and arquivo values handed to the superclass constructor. getEmpresa joins the
 * inscription, convention, wallet, agency and account data and the company name. getArquivo writes
 * the remittance code, the generation timestamp, a sequence number and a fixed tail. The other
 * overrides return constants or a superclass default.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil;

import java.util.Calendar;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderArquivoCNAB240;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoArquivoEnum;

/**
 * HEADER DE ARQUIVO<br>
 * Informacoes contidas no arquivo<br>
 * - Dados do banco<br>
 * - Dados da empresa<br>
 * - Dados da identificacao do arquivo<br>
 * - Data e hora da geracao<br>
 * 
 */
public class HeaderArquivoBancoDoBrasilCNAB240 extends HeaderArquivoCNAB240 {

	/**
	 * The three arguments are stored by the superclass as the banco, empresa and arquivo fields
	 * that the overrides below read.
	 */
	public HeaderArquivoBancoDoBrasilCNAB240(BancosEnum banco, Empresa empresa, Arquivo arquivo) {
		super(banco, empresa, arquivo);
	}

	/**
	 * Monta os dados da empresa: inscricao, convenio, carteira, agencia, conta e
	 * nome (30 posicoes).
	 */
	@Override
	public String getEmpresa() {

		StringBuilder sb = new StringBuilder();

		// The inscription type code comes first, followed by the inscription number zero-padded to
		// 14 digits.
		sb.append(empresa.getTipoInscricao().getCodigo());
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 14));

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 9));

		sb.append("0014");
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 2));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getVariacaoCarteira(), 3));
		// Two blank positions follow the three-digit wallet variation.
		sb.append("  ");

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		// If the trimmed agency check digit is longer than one character, only its last character
		// is kept, so " 1x " becomes "X". Otherwise the trimmed value is written in upper case.
		if (empresa.getDvAgencia().trim().length() > 1) {
			sb.append(empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length() - 1).toUpperCase());
		} else {
			sb.append(empresa.getDvAgencia().trim().toUpperCase());
		}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append(empresa.getDvConta().toUpperCase());

		// A null combined agency/account digit is written as one space so the field keeps its
		// width.
		if (empresa.getDvContaAgencia() == null) {
			sb.append(" ");
		} else {
			sb.append(empresa.getDvContaAgencia());
		}

		// Names longer than 30 characters are cut to 30 before normalization. In both branches
		// espacoDireita pads the result to 30 positions.
		if (empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(empresa.getNomeEmpresa()), 30));
		} else {
			sb.append(FormatterHelper.espacoDireita(
					FormatterHelper.normalizarString(empresa.getNomeEmpresa().substring(0, 30)), 30));
		}

		return sb.toString();
	}

	/**
	 * Codigo do arquivo, data (ddMMyyyy) e hora (HHmmss) da geracao, numero
	 * sequencial e layout do arquivo.
	 */
	@Override
	public String getArquivo() {
		StringBuilder sb = new StringBuilder();
		sb.append(CodigoArquivoEnum.REMESSA.getCodigo());

		// Calendar fields are ints, so single-digit values get a leading "0" by hand to form
		// ddMMyyyy. For example, DAY_OF_MONTH 5 gives "05".
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH) < 10) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.DAY_OF_MONTH));

		// MONTH is zero-based, so the padding test uses 9 and the written value adds 1. MONTH 2
		// gives "03", and MONTH 9 gives "10" with no pad.
		if (arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) < 9) {
			sb.append("0");
		}
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.MONTH) + 1);

		// The year is appended unpadded, which gives four digits for years 1000 to 9999.
		sb.append(arquivo.getDataHoraGeracaoArquvio().get(Calendar.YEAR));

		// Hour, minute and second use the same padding to form HHmmss. HOUR_OF_DAY 7 gives "07".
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

		// The file sequence number is zero-padded to six digits.
		sb.append(FormatterHelper.preencherZeroEsquerda(arquivo.getNumeroSequencial(), 6));

		sb.append("000");
		return sb.toString();
	}

	/**
	 * Nome do banco em maiusculas, com 30 posicoes.
	 */
	@Override
	public String getNomeBanco() {
		// The bank name is upper-cased and right-padded with spaces to 30 positions.
		return FormatterHelper.espacoDireita(banco.getNomeBancoFEBRABAN().toUpperCase(), 30);
	}

	/**
	 * Densidade de gravacao: 00000.
	 */
	@Override
	public String getDensidade() {
		return "00000";
	}

	/**
	 * The reserved-for-company field uses the superclass default unchanged.
	 */
	@Override
	public String getReservadoEmpresa() {
		return getReservadoEmpresaDefault();
	}
}
