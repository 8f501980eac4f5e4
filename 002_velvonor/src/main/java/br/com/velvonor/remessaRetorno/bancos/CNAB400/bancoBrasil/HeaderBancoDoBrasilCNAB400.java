/*
 * Supplies the Banco do Brasil content for the header slots that HeaderCNAB400 leaves open. These
 * are agency and account with check digits plus the company name, the bank code and name, the
 * generation date, and a blank area around the agreement number. Each method returns only its own
 * columns, and the base class decides their order.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB400.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB400.HeaderCNAB400;
import br.com.velvonor.remessaRetorno.common.Arquivo;
import br.com.velvonor.remessaRetorno.common.Empresa;

import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class HeaderBancoDoBrasilCNAB400 extends HeaderCNAB400 {

	public HeaderBancoDoBrasilCNAB400(BancosEnum banco, Empresa empresa, Arquivo arquivo, String numeroRemessaRetorno) {
		super(banco, empresa, arquivo, numeroRemessaRetorno);
	}

	@Override
	protected String getDadosEmpresa() {
		StringBuilder sb = new StringBuilder();

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 4));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvAgencia(), 1));

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 8));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getDvConta(), 1));

		// Preenchimento da empresa, tamanho 30
		sb.append(FormatterHelper.preencherZeroEsquerda("", 6));
		// Six zero-filled columns come before the name, so the company section holds agency,
		// account, this filler and a thirty-wide name.
		sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));

		return sb.toString();
	}

	@Override
	protected String getDadosBanco() {
		StringBuilder sb = new StringBuilder();

		sb.append(banco.getCodigoBanco());
		sb.append(FormatterHelper.espacoDireita("BANCODOBRASIL", 15));

		return sb.toString();
	}

	@Override
	protected String getDataGravacaoArquivoAndOutros() {
		StringBuilder sb = new StringBuilder();

		// The date is read from the system clock on each call, so the header reflects when
		// getLinha runs and differs between runs.
		sb.append(FormatterHelper.parseDateToString(new Date(), "ddMMyy"));

		return sb.toString();
	}

	@Override
	protected String getExtraInformation() {
		StringBuilder sb = new StringBuilder();

		sb.append(FormatterHelper.espacoDireita("", 22));

		// Características da Cobrança (Convênio)
		// tamanho 7
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 7));

		// StringUtils.leftPad on an empty string returns 258 spaces.
		sb.append(StringUtils.leftPad("", 258, ' '));

		return sb.toString();
	}

}
