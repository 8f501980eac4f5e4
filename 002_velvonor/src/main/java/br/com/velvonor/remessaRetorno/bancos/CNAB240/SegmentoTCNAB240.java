/*
 * Parses one segment T line of a CNAB240 return file into a new BoletoRetorno by slicing fixed
 * character positions. Codes are mapped through the enums' findByCodigo lookups, dates and amounts
 * are converted by FormatterHelper, and the rest is kept as raw text, padding included.
 * SegmentoUCNAB240 can then add more amounts and dates to the same object.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMoedaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoCNAB240Enum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.text.ParseException;

public class SegmentoTCNAB240 {

	/**
	 * Offsets are zero-based with exclusive ends, so substring(0, 3) is the first three
	 * characters. A line shorter than 223 characters throws StringIndexOutOfBoundsException.
	 * Characters 7 and 13 to 14 are not read.
	 */
	public BoletoRetorno leituraLinha(final String linha) throws ParseException {

		final BoletoRetorno boletoRetorno = new BoletoRetorno();
		boletoRetorno.setBanco(BancosEnum.findByCodigo(linha.substring(0, 3)));
		boletoRetorno.setLoteServico(linha.substring(3, 7));
		boletoRetorno.setNumeroSequencialRegistro(linha.substring(8, 13));

		final CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoCNAB240Enum
				.findByCodigo(linha.substring(15, 17));
		// When the lookup returns null, the movement, reason and situation fields stay unset
		// instead of failing.
		if (movimentacaoRetorno != null) {
			boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
			boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
			boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
		}

		boletoRetorno.setNumeroAgencia(linha.substring(17, 22));
		boletoRetorno.setDvAgencia(linha.substring(22, 23));
		boletoRetorno.setNumeroConta(linha.substring(23, 35));
		boletoRetorno.setDvConta(linha.substring(35, 36));
		boletoRetorno.setDvContaAgencia(linha.substring(36, 37));
		boletoRetorno.setNossoNumero(linha.substring(37, 57));
		boletoRetorno.setCodigoCarteira(CodigoCarteiraEnum.findByCodigo(linha.substring(57, 58)));
		boletoRetorno.setNumeroDocumento(linha.substring(58, 73));
		boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAAAA(linha.substring(73, 81)));
		boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(81, 96)));
		boletoRetorno.setBancoCobradoRecebido(BancosEnum.findByCodigo(linha.substring(96, 99)));
		boletoRetorno.setAgenciaCobradaRecebida(linha.substring(99, 104));
		boletoRetorno.setDvAgenciaCobradaRecebida(linha.substring(104, 105));
		boletoRetorno.setIdentificacaoEmpresa(linha.substring(105, 130));
		boletoRetorno.setCodigoMoeda(CodigoMoedaEnum.findByCodigo(linha.substring(130, 132)));
		boletoRetorno.setSacadoTipoInscricao(TipoInscricaoEmpresaEnum.findByCodigo(linha.substring(132, 133)));
		boletoRetorno.setSacadoNumeroInscricao(linha.substring(133, 148));
		boletoRetorno.setSacadoNome(linha.substring(148, 188));
		boletoRetorno.setNumeroContrato(linha.substring(188, 198));
		boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linha.substring(198, 213)));
		// Replaces the reason set from the movement code with the raw 10 characters at 213 to 222.
		boletoRetorno.setMotivoRetorno(linha.substring(213, 223));

		return boletoRetorno;

	}
}
