/*
 * Routes boleto web-service operations to a client for one bank. status and autenticacao take the
 * bank directly as a BancosEnum. The other operations resolve the bank from the Banco's
 * codigoBanco through BancosEnum.findByCodigo. Only the SICREDI branch does any work: it builds a
 * fresh Sicredi with the caller's tokenMaster and delegates to it, so the token-length check runs
 * on every call. Every other branch returns null.
 */
package br.com.velvonor.webservice;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.webservice.bancos.sicredi.Sicredi;
import br.com.velvonor.webservice.common.BoletoWebService;
import br.com.velvonor.webservice.common.RetornoWebService;
import br.com.velvonor.webservice.exception.TokemException;

import java.util.Date;

/**
 * Holds no state, because each call creates its own Sicredi client, so one instance can serve any
 * number of tokens.
 */
public class BoletoWebServiceApi implements BoletoWebService {

	@Override
	public RetornoWebService status(BancosEnum bancosEnum, String tokenMaster) throws Exception, TokemException {
		switch (bancosEnum) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			// health sends no token header, yet constructing Sicredi still requires tokenMaster to
			// be exactly 64 characters.
			return new Sicredi(tokenMaster).health();

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}

	@Override
	public RetornoWebService autenticacao(BancosEnum bancosEnum, String tokenMaster) throws Exception, TokemException {
		switch (bancosEnum) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			return new Sicredi(tokenMaster).autenticacao();

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}
	
	@Override
	public RetornoWebService emissao(Boleto boleto,String tokenMaster) throws Exception, TokemException {

		// The bank comes from the boleto's own Banco, so boleto.getBanco() must be non-null before
		// the switch can be evaluated.
		switch (BancosEnum.findByCodigo(boleto.getBanco().getCodigoBanco())) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			return new Sicredi(tokenMaster).emissao(boleto);

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}

	@Override
	public RetornoWebService consulta(Banco banco, String tokenMaster, String nossoNumero)
			throws Exception, TokemException {
		switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			return new Sicredi(tokenMaster).consulta(banco, nossoNumero);

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}
	


	/**
	 * The new due date is passed through unchanged, and Sicredi formats it into the instruction
	 * body.
	 */
	@Override
	public RetornoWebService alteracaoVencimento(Banco banco, String tokenMaster, String nossoNumero,Date vencimentoNovo)
			throws Exception, TokemException {
		
		switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			return new Sicredi(tokenMaster).alterarVencimento(banco,nossoNumero,vencimentoNovo);

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}

	@Override
	public RetornoWebService pedidoBaixa(Banco banco, String tokenMaster, String nossoNumero)
			throws Exception, TokemException {
		switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			return new Sicredi(tokenMaster).pedidoDeBaixa(banco,nossoNumero);

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}

	@Override
	public RetornoWebService cancelamento(Banco banco, String tokenMaster, String nossoNumero)
			throws Exception, TokemException {
		switch (BancosEnum.findByCodigo(banco.getCodigoBanco())) {
		case BANCO_DO_BRASIL:
			return null;

		case SICREDI:
			// This sends the same PEDIDO_BAIXA instruction as pedidoBaixa, so the two calls
			// produce identical requests for Sicredi.
			return new Sicredi(tokenMaster).pedidoDeBaixa(banco,nossoNumero);

		case SICOOB:
			return null;

		case BRADESCO:
			return null;

		default:
			return null;
		}
	}

}
