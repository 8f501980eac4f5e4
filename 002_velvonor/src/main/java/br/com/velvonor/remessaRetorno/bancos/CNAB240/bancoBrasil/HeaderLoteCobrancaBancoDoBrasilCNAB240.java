package br.com.velvonor.remessaRetorno.bancos.CNAB240.bancoBrasil;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.HeaderLoteCobrancaCNAB240;
import br.com.velvonor.remessaRetorno.common.Empresa;

import org.apache.commons.lang3.StringUtils;

/**
 * HEADER DE LOTE DE COBRANCA<br>
 * Informacoes contidas no header de lote<br>
 * O Header de Lote delimita a regiao dos registros <br>
 * de detalhe (segmentos) do arquivo com as novas instrucoes para o banco e deve,
 * obrigatoriamente, ser enviado todas as vezes que houver um registro de detalhe a ser executado.
 * Podendo conter um grupo de dados referente a descontos, encargos ou protestos
 * 
 */
public class HeaderLoteCobrancaBancoDoBrasilCNAB240 extends HeaderLoteCobrancaCNAB240 {

	public HeaderLoteCobrancaBancoDoBrasilCNAB240(String numeroLoteServico, BancosEnum banco, Empresa empresa,
			String numeroRemessaRetorno) {
		super(numeroLoteServico, banco, empresa, numeroRemessaRetorno);

	}

	/**
	 * Monta os dados da empresa: inscricao, convenio, carteira, agencia, conta e
	 * nome (30 posicoes).
	 */
	@Override
	public String getEmpresa() {

		StringBuilder sb = new StringBuilder();

		sb.append(empresa.getTipoInscricao().getCodigo());
		// Here the inscription is padded to 15 digits, while the file header uses 14 for the same
		// field.
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroInscricao(), 15));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getConvenioBanco(), 9));

		sb.append("0014");
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getCarteira(), 2));
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getVariacaoCarteira(), 3));
		sb.append("  ");

		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));
		// Only the last character of a multi-character agency check digit is kept. A null
		// dvAgencia or dvConta throws.
		if (empresa.getDvAgencia().trim().length() > 1) {
			sb.append(empresa.getDvAgencia().trim().substring(empresa.getDvAgencia().trim().length() - 1).toUpperCase());
		} else {
			sb.append(empresa.getDvAgencia().trim().toUpperCase());
		}
		sb.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 12));
		sb.append(empresa.getDvConta().toUpperCase());

		// A null combined check digit is written as one space.
		if (empresa.getDvContaAgencia() == null) {
			sb.append(" ");
		} else {
			sb.append(empresa.getDvContaAgencia());
		}
		// Unlike the file header, the name is neither normalized nor uppercased here. It is only
		// padded or cut to 30 positions.
		if (empresa.getNomeEmpresa().length() <= 30) {
			sb.append(FormatterHelper.espacoDireita(empresa.getNomeEmpresa(), 30));
		} else {
			sb.append(empresa.getNomeEmpresa().substring(0, 30));
		}

		return sb.toString();
	}

	/**
	 * Layout do lote: 000.
	 */
	@Override
	public String getLayoutLote() {
		return "000";
	}

	/**
	 * Data de credito em branco (8 espacos).
	 */
	@Override
	public String getDataCredito() {
		// The credit date is left blank as 8 spaces.
		return StringUtils.leftPad("", 8, ' ');
	}

	/**
	 * Filler de servico com 2 posicoes.
	 */
	@Override
	public String getFillerServico() {
		return getCNAB(2);
	}

}
