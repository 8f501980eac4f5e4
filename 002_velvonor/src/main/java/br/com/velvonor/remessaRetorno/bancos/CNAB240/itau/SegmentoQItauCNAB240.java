package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Pagador;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoQCNAB240;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;

/**
 * Itaú segment Q: payer identification and address.
 */
public class SegmentoQItauCNAB240 extends SegmentoQCNAB240 {

	/**
	 * <p>Constroi um objeto do tipo <code>SeguentoQ</code>.</p>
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
	public SegmentoQItauCNAB240(BancosEnum banco, String numeroLoteServico,
			String numeroRegistro, Pagador sacado,
			CodigoMovimentacaoRemessaEnum codigoMovimentacao) {
		super(banco, numeroLoteServico, numeroRegistro, sacado,
				codigoMovimentacao);
	}

	@Override
	public String getSacadoAvalista() {
		// Payer and guarantor block uses the same payer data: 15-digit document and 40-char name.
		StringBuilder sacadoAvalistaStr = new StringBuilder();

		// Tipo de inscrição do pagador avalista.
		sacadoAvalistaStr.append(sacado.getTipoInscricaoSacado().getCodigo());

		// Número de inscrição do sacado.
		sacadoAvalistaStr.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento(),
				15));

		// Nome do pagador.
		sacadoAvalistaStr.append(FormatterHelper.espacoDireita(
				FormatterHelper.normalizarString(sacado.getNome()), 40));

		return sacadoAvalistaStr.toString();
	}

	@Override
	public String getDadosSacado() {
		StringBuilder sacadoStr = new StringBuilder();

		// Tipo de inscrição do sacado.
		sacadoStr.append(sacado.getTipoInscricaoSacado().getCodigo());

		// Número de inscrição do sacado.
		sacadoStr.append(FormatterHelper.preencherZeroEsquerda(sacado.getDocumento(), 15));

		// Nome do pagador.
		sacadoStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getNome()), 30));

		// Reservado Empresa.
		sacadoStr.append(FormatterHelper.espacoDireita("", 10));

		// Endereço completo com o número e o nome da rua.
		sacadoStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco()
				.getLogradouro()
				+ "/N "
				+ sacado.getEndereco().getNumero()), 40));

		// Bairro do pagador.
		sacadoStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco()
				.getBairro()), 15));

		// CEP do pagador.
		sacadoStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco()
				.getCep().replace(".", "").replace("-", "")), 8));

		// Cidade do sacado.
		sacadoStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco()
				.getCidade()), 15));

		// UF do sacado.
		sacadoStr.append(FormatterHelper.espacoDireita(FormatterHelper.normalizarString(sacado.getEndereco()
				.getUf().toUpperCase()), 2));

		// The whole block is normalized again after assembly.
		return FormatterHelper.normalizarString(sacadoStr.toString());
	}

}
