/*
 * JPA entity pairing a chave with a token value, created either empty or with just the chave.
 */
package br.com.velvonor.ecf.dominio.modelo.tokensIntegracao;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

@Entity
public class TokenIntegracao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String chave;

	private String token;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * The no-argument constructor JPA uses to build instances when loading rows.
	 */
	public TokenIntegracao() {
	}

	/**
	 * Sets only the chave; token and id stay null until they are set or the row is saved.
	 */
	public TokenIntegracao(String chave) {
		this.chave = chave;
	}
}
