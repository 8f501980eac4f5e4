package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoRCNAB240;
import br.com.velvonor.remessaRetorno.common.Desconto;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Instrucoes;
import br.com.velvonor.remessaRetorno.common.Multa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

/**
 * Itaú segment R: second and third discounts, fine and debit data.
 */
public class SegmentoRItauCNAB240 extends SegmentoRCNAB240 {

	/**
	 * <p>Constroi um objeto do tipo <code>SegmentoR</code>.</p>
	 * 
	 * @param banco Objeto do banco sacador. Não deve ser <code>Null</code>.
	 * 
	 * @param numeroLoteServico Número sequencial do serviço. Não deve ser
	 *        <code>Null</code>.
	 * 
	 * @param numeroRegistro String com o numero de registro. Não deve ser
	 *        <code>Null</code>.
	 * 
	 * @param sacado Objeto com os dados do pagador. Não deve ser <code>Null</code>.
	 * 
	 * @param codigoMovimentacao Objeto com o código de movimentação da remessa.
	 *        Não deve ser <code>Null</code>.
	 */
	public SegmentoRItauCNAB240(BancosEnum banco, String numeroLoteServico,
			String numeroRegistro, Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao, Empresa empresa,
			Desconto desconto, Multa multa, Instrucoes instrucoes) {
		super(banco, numeroLoteServico, numeroRegistro, sacado,
				codigoMovimentacao, empresa, desconto, multa, instrucoes);
	}

	@Override
	public String getDescontos() {
		// Each discount block is code "0", 8-position date and 15-position value; missing date or
		// value becomes zeros, so the block stays 24 wide.
		StringBuilder descontosStr = new StringBuilder();

		// Código do segundo desconto.
		descontosStr.append("0");

		if (desconto.getDataLimiteDesconto2() != null) {
			// Data do segundo desconto.
			descontosStr.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto2()));
		} else {
			// Data do segundo desconto.
			descontosStr.append(FormatterHelper.preencherZeroEsquerda("", 8));
		}

		if (desconto.getValorPercentualDesconto2() != null) {
			// Valor do segundo desconto.
			descontosStr.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto
					.getValorPercentualDesconto2(), 15));
		} else {
			// Valor do segundo desconto.
			descontosStr.append(FormatterHelper.preencherZeroEsquerda("", 15));
		}

		// Código do terceiro desconto.
		descontosStr.append("0");

		if (desconto.getDataLimiteDesconto3() != null) {
			// Data do terceiro desconto.
			descontosStr.append(FormatterHelper.dateToString(desconto.getDataLimiteDesconto3()));
		} else {
			// Data do terceiro desconto.
			descontosStr.append(FormatterHelper.preencherZeroEsquerda("", 8));
		}

		if (desconto.getValorPercentualDesconto3() != null) {
			// Valor do terceiro desconto.
			descontosStr.append(FormatterHelper.bigDecimalToStringZerosEsquerda(desconto
					.getValorPercentualDesconto3(), 15));
		} else {
			// Valor do terceiro desconto.
			descontosStr.append(FormatterHelper.preencherZeroEsquerda("", 15));
		}

		return descontosStr.toString();
	}

	@Override
	public String getMulta() {
		StringBuilder multaStr = new StringBuilder();

		// With a fine code, code + 8-char date + 13-digit value are written; without one, 22 zeros
		// keep the same width only if the code is one character. A null date or value with a code
		// set may throw.
		if (multa.getCodigoMulta() != null) {
			// Código de multa.
			multaStr.append(multa.getCodigoMulta());

			// Data da multa.
			multaStr.append(FormatterHelper.dateToString(multa.getDataMulta()));

			// Valor ou porcentagem de multa.
			multaStr.append(FormatterHelper.bigDecimalToStringZerosEsquerda(multa
					.getValorPercentualMulta(), 13));

		} else {
			multaStr.append(FormatterHelper.preencherZeroEsquerda("", 22));
		}

		return multaStr.toString();
	}

	@Override
	public String getAvisoParaDebito() {
		return "0";
	}

	@Override
	public String getDadosParaDebito() {
		// Eight zeros, one blank, twelve zeros, two blanks: 23 positions for debit data, which is
		// not used.
		StringBuilder debitoStr = new StringBuilder();

		// Oito posições com zeros seguidas de uma em branco.
		debitoStr.append(FormatterHelper.preencherZeroEsquerda("", 8));
		debitoStr.append(getCNAB(1));

		// Doze posições com zeros seguidas de duas em branco.
		debitoStr.append(FormatterHelper.preencherZeroEsquerda("", 12));
		debitoStr.append(getCNAB(2));

		return debitoStr.toString();
	}

}
