package br.com.velvonor.remessaRetorno.bancos.CNAB240.itau;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoTCNAB240;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoCNAB240Enum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.text.ParseException;

/**
 * Reads an Itaú segment T return line into a BoletoRetorno; offsets are zero-based and
 * end-exclusive, so a line shorter than 223 chars throws.
 */
public class SegmentoTItauCNAB240 extends SegmentoTCNAB240 {

	/** Objeto com os dados do boleto a ser retornado. */
	private BoletoRetorno boletoRetorno;

	@Override
	public BoletoRetorno leituraLinha(String linhaRemessaRetorno)
			throws ParseException {
		// A new object per call; the field is replaced each time, so one instance must not be
		// shared across threads.
		boletoRetorno = new BoletoRetorno();

		// Código do banco.
		boletoRetorno.setBanco(BancosEnum.findByCodigo(linhaRemessaRetorno
				.substring(0, 3)));

		// Número do lote de serviço.
		boletoRetorno.setLoteServico(linhaRemessaRetorno.substring(3, 7));

		// Número sequencial do registro no lote.
		boletoRetorno.setNumeroSequencialRegistro(linhaRemessaRetorno.substring(
				8, 13));

		// Código do movimento do retorno.
		boletoRetorno.setCodigoMovimentoRetorno(CodigoMovimentacaoRetornoCNAB240Enum
				.findByCodigo(linhaRemessaRetorno.substring(15, 17)));

		// Agência mantenedora da conta.
		boletoRetorno.setNumeroAgencia(linhaRemessaRetorno.substring(18, 22));

		// Número da conta corrente.
		boletoRetorno.setNumeroConta(linhaRemessaRetorno.substring(30, 35));

		// Digito verificador da conta.
		boletoRetorno.setDvContaAgencia(linhaRemessaRetorno.substring(36, 37));

		// Código da carteira no banco.
		boletoRetorno.setCodigoCarteira(CodigoCarteiraEnum.findByCodigo(linhaRemessaRetorno
				.substring(37, 40)));

		// Nosso número
		boletoRetorno.setNossoNumero(linhaRemessaRetorno.substring(40, 48));

		// Número do documento de cobranca.
		boletoRetorno.setNumeroDocumento(linhaRemessaRetorno.substring(58, 68));

		// Data de vencimento do boleto
		boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAAAA(linhaRemessaRetorno
				.substring(73, 81)));

		// Valor do título.
		boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linhaRemessaRetorno
				.substring(81, 96)));

		// Agência cobradora.
		boletoRetorno.setAgenciaCobradaRecebida(linhaRemessaRetorno.substring(
				99, 104));

		// Dígito verificador da agência.
		boletoRetorno.setDvAgenciaCobradaRecebida(linhaRemessaRetorno.substring(
				104, 105));

		// Identificação da empresa.
		boletoRetorno.setIdentificacaoEmpresa(linhaRemessaRetorno.substring(105,
				130));

		// Tipo de inscrição do sacado.
		boletoRetorno
				.setSacadoTipoInscricao(TipoInscricaoEmpresaEnum.findByCodigo(linhaRemessaRetorno
						.substring(132, 133)));

		// Número de inscrição do sacado.
		boletoRetorno.setSacadoNumeroInscricao(linhaRemessaRetorno.substring(
				133, 148));

		// Nome do sacado.
		boletoRetorno.setSacadoNome(linhaRemessaRetorno.substring(148, 178));

		// Valor da tarifa.
		boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linhaRemessaRetorno
				.substring(198, 213)));

		// Motivo da rejeição / Débito tarifa.
		boletoRetorno.setMotivoRetorno(linhaRemessaRetorno.substring(213, 223));

		return boletoRetorno;
	}

}
