/*
 * Parses one segment T line of a Sicoob CNAB240 retorno into a BoletoRetorno by cutting fixed
 * substring ranges. Coded fields are mapped through enum lookups. Offsets are zero-based with
 * exclusive ends, so substring(3,7) reads the 4th to 7th characters.
 */
package br.com.velvonor.remessaRetorno.bancos.CNAB240.sicoob;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.util.FormatterHelper;
import br.com.velvonor.remessaRetorno.bancos.CNAB240.SegmentoTCNAB240;
import br.com.velvonor.remessaRetorno.common.BoletoRetorno;
import br.com.velvonor.remessaRetorno.common.enums.CodigoCarteiraEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMoedaEnum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoCNAB240Enum;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRetornoEnum;
import br.com.velvonor.remessaRetorno.common.enums.TipoInscricaoEmpresaEnum;

import java.text.ParseException;

public class SegmentoTSicoobCNAB240 extends SegmentoTCNAB240{
						

	/**
	 * Replaced with a fresh object on every leituraLinha call, so it holds only the most recently
	 * parsed line.
	 */
	private BoletoRetorno boletoRetorno;
	
	/**
	 * The line must be at least 213 characters long, or substring throws
	 * StringIndexOutOfBoundsException, and a ParseException from the date conversion propagates to
	 * the caller. Zero-based characters 7, 13 to 14 and 47 to 56 are not read.
	 */
	@Override
	public BoletoRetorno leituraLinha(String linha) throws ParseException{
		
		boletoRetorno = new BoletoRetorno();		
		
		boletoRetorno.setBanco(BancosEnum.findByCodigo(linha.substring(0, 3)));
		boletoRetorno.setLoteServico(linha.substring(3,7));
		boletoRetorno.setNumeroSequencialRegistro(linha.substring(8,13));
		
		// An unknown movement code leaves the code, reason and situation unset rather than
		// failing. A known code also copies its description as the return reason.
		CodigoMovimentacaoRetornoEnum movimentacaoRetorno = CodigoMovimentacaoRetornoCNAB240Enum.findByCodigo(linha.substring(15, 17));
		if(movimentacaoRetorno != null){
			boletoRetorno.setCodigoMovimentoRetorno(movimentacaoRetorno);
			boletoRetorno.setMotivoRetorno(movimentacaoRetorno.getDescricao());
			boletoRetorno.setSituacaoBoleto(movimentacaoRetorno.getSituacaoBoleto());
		}
		
		boletoRetorno.setNumeroAgencia(linha.substring(17,22));
		boletoRetorno.setDvAgencia(linha.substring(22,23));
		boletoRetorno.setNumeroConta(linha.substring(23,35));
		boletoRetorno.setDvConta(linha.substring(35,36));
		boletoRetorno.setDvContaAgencia(linha.substring(36,37));
		// Nosso número is read as the 10 characters at 37 to 46 and kept as raw text with no
		// trimming.
		boletoRetorno.setNossoNumero(linha.substring(37,47));
		
		boletoRetorno.setCodigoCarteira(CodigoCarteiraEnum.findByCodigo(linha.substring(57,58)));
		boletoRetorno.setNumeroDocumento(linha.substring(58,73));
		boletoRetorno.setDataVencimento(FormatterHelper.stringToDateDDMMAAAA(linha.substring(73,81)));
		boletoRetorno.setValorTitulo(FormatterHelper.stringToBigDecimal(linha.substring(81,96)));
		boletoRetorno.setBancoCobradoRecebido(BancosEnum.findByCodigo(linha.substring(96,99)));
		boletoRetorno.setAgenciaCobradaRecebida(linha.substring(99,104));
		boletoRetorno.setDvAgenciaCobradaRecebida(linha.substring(104,105));
		boletoRetorno.setIdentificacaoEmpresa(linha.substring(105,130));
		boletoRetorno.setCodigoMoeda(CodigoMoedaEnum.findByCodigo(linha.substring(130,132)));
		boletoRetorno.setSacadoTipoInscricao(TipoInscricaoEmpresaEnum.findByCodigo(linha.substring(132,133)));
		boletoRetorno.setSacadoNumeroInscricao(linha.substring(133,148));
		boletoRetorno.setSacadoNome(linha.substring(148,188));
		boletoRetorno.setNumeroContrato(linha.substring(188,198));
				
		// The tariff value comes from characters 198 to 212 and is the last field read.
		boletoRetorno.setValorTarifa(FormatterHelper.stringToBigDecimal(linha.substring(198,213)));
		
		return boletoRetorno;
	}
	
}
