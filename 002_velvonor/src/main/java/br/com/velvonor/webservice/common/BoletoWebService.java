/*
 * Covers the registered-collection life of a boleto through a bank's web service. A boleto is
 * issued from a Boleto, and later queried, given a new due date, written off or cancelled by its
 * nosso número under a Banco. Every method takes the tokenMaster string and returns a
 * RetornoWebService. Implementations may throw TokemException besides any other Exception.
 */
package br.com.velvonor.webservice.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.boletos.common.Banco;
import br.com.velvonor.boletos.common.Boleto;
import br.com.velvonor.webservice.exception.TokemException;

import java.util.Date;

/**
 * Operações de cobrança registrada pelo web service do banco. Cada chamada recebe o token do
 * beneficiário.
 */
public interface BoletoWebService {

	public RetornoWebService status(BancosEnum bancosEnum, String tokenMaster) throws Exception, TokemException;

	public RetornoWebService autenticacao(BancosEnum bancosEnum, String tokenMaster) throws Exception, TokemException;

	public RetornoWebService emissao(Boleto boleto, String tokenMaster) throws Exception, TokemException;

	public RetornoWebService consulta(Banco banco, String tokenMaster, String nossoNumero) throws Exception, TokemException;

	/**
	 * vencimentoNovo is the due date to send for the boleto with this nosso número.
	 */
	public RetornoWebService alteracaoVencimento(Banco banco, String tokenMaster, String nossoNumero, Date vencimentoNovo)
			throws Exception, TokemException;

	public RetornoWebService pedidoBaixa(Banco banco, String tokenMaster, String nossoNumero) throws Exception, TokemException;

	public RetornoWebService cancelamento(Banco banco, String tokenMaster, String nossoNumero) throws Exception, TokemException;

}
