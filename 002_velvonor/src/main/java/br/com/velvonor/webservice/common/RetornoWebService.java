/*
 * A plain holder that a web-service call fills in for its caller. The only field that starts with
 * a value is the error list; the bank, key, expiry and raw response all stay null until their
 * setters are called.
 */
package br.com.velvonor.webservice.common;

import br.com.velvonor.boletos.bancos.enums.BancosEnum;
import br.com.velvonor.webservice.util.Pair;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Resultado de uma chamada ao web service: a resposta (código HTTP e JSON), os erros e, na
 * autenticação, a chave de transação com sua validade.
 */
public class RetornoWebService {

	private BancosEnum banco;
	/**
	 * There is no setter, so the list is never null. Callers add messages through getErros, and an
	 * empty list means none were recorded.
	 */
	private List<String> erros = new ArrayList<String>();
	private String chaveAutenticacao;
	private Date validadeChaveAutenticacao;
	/**
	 * Holds the Pair that ApiAbstract returns, with the HTTP status on the left and the decoded
	 * JSON map (possibly null) on the right.
	 */
	private Pair<Integer, Map<String, String>> retorno;

	public BancosEnum getBanco() {
		return banco;
	}

	public void setBanco(BancosEnum banco) {
		this.banco = banco;
	}

	public List<String> getErros() {
		return erros;
	}

	public String getChaveAutenticacao() {
		return chaveAutenticacao;
	}

	public void setChaveAutenticacao(String chaveAutenticacao) {
		this.chaveAutenticacao = chaveAutenticacao;
	}

	public Date getValidadeChaveAutenticacao() {
		return validadeChaveAutenticacao;
	}

	public void setValidadeChaveAutenticacao(Date validadeChaveAutenticacao) {
		this.validadeChaveAutenticacao = validadeChaveAutenticacao;
	}

	public Pair<Integer, Map<String, String>> getRetorno() {
		return retorno;
	}

	public void setRetorno(Pair<Integer, Map<String, String>> retorno) {
		this.retorno = retorno;
	}

}
