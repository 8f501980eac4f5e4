package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoPCNAB240;
import br.com.velvonor.remessaRetorno.common.Cobranca;
import br.com.velvonor.remessaRetorno.common.Empresa;
import br.com.velvonor.remessaRetorno.common.Movimentacao;

import java.math.BigDecimal;

/**
 * Itaú segment P of the remittance: document number, interest, discount, our-number, account and
 * fixed write-off settings.
 */
public class SegmentoPItauCNAB240 extends SegmentoPCNAB240 {

	/**
	 * <p>Constroi um objeto do tipo <code>SegmentoP</code>.</p>
	 * 
	 * @param banco Objeto do banco sacador. Não deve ser <code>Null</code>.
	 * 
	 * @param numeroLoteServico Número sequencial do serviço. Não deve ser
	 *        <code>Null</code>.
	 * 
	 * @param numeroRegistro String com o número de registro. Não deve ser
	 *        <code>Null</code>.
	 * 
	 * @param empresa Objeto com os dados do beneficiário. Não deve ser <code>Null</code>.
	 * 
	 * @param cobranca Objeto com os dados da cobrança. Não deve ser <code>Null</code>.
	 */
	public SegmentoPItauCNAB240(BancosEnum banco, String numeroLoteServico,
			String numeroRegistro, Movimentacao movimentacao, Empresa empresa,
			Cobranca cobranca) {
		super(banco, numeroLoteServico, numeroRegistro, movimentacao, empresa,
				cobranca);
	}

	@Override
	public String getNumeroDocumento() {
		// Ten-char document number followed by five spaces, fifteen positions in all.
		StringBuilder numeroDocumento = new StringBuilder();

		// Número do documento.
		numeroDocumento.append(FormatterHelper.espacoEsquerda(movimentacao.getNumeroDocumento(),
				10));

		numeroDocumento.append(FormatterHelper.espacoEsquerda("", 5));

		return numeroDocumento.toString();
	}

	@Override
	public String getJuros() {
		StringBuilder jurosStr = new StringBuilder();

		// Código do Juros
		jurosStr.append("0");

		// Data do juros
		jurosStr.append(FormatterHelper.dateToString(movimentacao.getJuros()
				.getDataJurosMora()));

		// Juros a ser aplicado
		jurosStr.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao
				.getJuros().getValorJuros(), 15));

		return jurosStr.toString();
	}

	@Override
	public String getDesconto() {
		StringBuilder descontoStr = new StringBuilder();

		// Código do Desconto.
		descontoStr.append("0");

		// Data do desconto.
		if (movimentacao.getDesconto().getDataLimiteDesconto() != null) {
			descontoStr.append(FormatterHelper.dateToString(movimentacao.getDesconto()
					.getDataLimiteDesconto()));
		} else {
			descontoStr.append(FormatterHelper.espacoEsquerda("", 8));
		}

		// Validando se existe desconto.
		if (movimentacao.getDesconto().getValorDesconto()
				.compareTo(new BigDecimal(0)) > 0) {
			// Valor do percentual a ser concedido.
			descontoStr.append(FormatterHelper.bigDecimalToStringZerosEsquerda(movimentacao
					.getDesconto().getValorDesconto(), 15));
		} else {
			// Valor do percentual a ser concedido.
			descontoStr.append(FormatterHelper.preencherZeroEsquerda("", 15));
		}

		return descontoStr.toString();
	}

	@Override
	public String getCodigoParaBaixarDevolucao() {
		return "1";
	}

	@Override
	public String getPrazoParaBaixarDevolucao() {
		return "60";
	}

	@Override
	public String getEspecieTitulo() {
		return movimentacao.getEspecieTitulo().getCodigo();
	}

	@Override
	public String getNossoNumero() {
		// Our-number is carteira (3) + number (8) + last char as DAC. E.g. carteira "109" and
		// "123456789" give "109" + "12345678" + "9". An empty our-number makes substring throw.
		StringBuilder nossoNumeroStr = new StringBuilder();

		// Carteira.
		nossoNumeroStr.append(FormatterHelper.preencherZeroEsquerda(movimentacao
				.getCodigoCarteira().getCodigo(), 3));

		// Número do nosso número.
		nossoNumeroStr.append(FormatterHelper.preencherZeroEsquerda(movimentacao.getNossoNumero()
				.substring(0, movimentacao.getNossoNumero().length() - 1), 8));

		// Digito de auto-relacionamento (DAC).
		nossoNumeroStr.append(movimentacao.getNossoNumero().substring(
				movimentacao.getNossoNumero().length() - 1, movimentacao
						.getNossoNumero().length()));

		return nossoNumeroStr.toString();
	}

	@Override
	public String getContaCorrente() {
		StringBuilder contaStr = new StringBuilder();

		// Agência beneficiária mantedora da conta
		// Código da agencia mantedora completando 5 digitos com zeros.
		contaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroAgencia(), 5));

		// Dígito verificador da agência.
		contaStr.append(FormatterHelper.espacoEsquerda("", 1));

		// Completando 12 posições com zeros.
		contaStr.append(FormatterHelper.preencherZeroEsquerda("", 7));

		// Conta corrente
		contaStr.append(FormatterHelper.preencherZeroEsquerda(empresa.getNumeroConta(), 5));

		// Dígito verificador da conta.
		contaStr.append(FormatterHelper.espacoEsquerda("", 1));

		// Dígito verificador da ag/conta.
		if (empresa.getDvContaAgencia() == null) {
			contaStr.append(" ");
		} else {
			contaStr.append(empresa.getDvContaAgencia());
		}

		return contaStr.toString();
	}

	@Override
	public String getCaracteristicasCobranca() {
		StringBuilder caracteristicaCobrancaStr = new StringBuilder();

		// Oito posições em branco.
		caracteristicaCobrancaStr.append(FormatterHelper.espacoEsquerda("", 8));

		// Cinco posições com zeros.
		caracteristicaCobrancaStr.append(FormatterHelper.preencherZeroEsquerda("", 5));

		return caracteristicaCobrancaStr.toString();
	}

	@Override
	public String getCodigoMoeda() {
		return FormatterHelper.preencherZeroEsquerda("", 3);
	}

	@Override
	public String getAgenciaCobradora() {
		return getAgenciaCobradoraPadrao();
	}

	@Override
	public String getDvAgenciaCobradora() {
		return getDvAgenciaCobradoraPadrao();
	}

	@Override
	public String getUsoEmpresaBeneficiarioIdentificacaoTitulo() {
		// Company-use field repeats the composed our-number, space-padded to 25.
		return FormatterHelper.espacoDireita(getNossoNumero(), 25);
	}

}
