/*
 * Holds one backup contact, with a name, e-mail and phone, linked to a ParametroBackup. The second
 * constructor fills all four in one call.
 */
package br.com.velvonor.ecf.dominio.modelo.preferencia;

import br.com.velvonor.ecf.dominio.modelo.parametrizacao.backup.ParametroBackup;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class EmailsBackup implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String email;

	private String nome;

	/**
	 * Many contacts can share one ParametroBackup. The foreign key sits in this table, and with no
	 * cascade the ParametroBackup must already be persistent.
	 */
	@ManyToOne
	private ParametroBackup parametroBackup;

	private String telefone;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public ParametroBackup getParametroBackup() {
		return parametroBackup;
	}

	public void setParametroBackup(ParametroBackup parametroBackup) {
		this.parametroBackup = parametroBackup;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	/**
	 * JPA needs this no-argument constructor to build instances when loading rows.
	 */
	public EmailsBackup() {
	}

	/**
	 * The parameter order, nome, email, telefone, differs from the order of the fields, so
	 * positional calls must follow this signature.
	 */
	public EmailsBackup(String nome, String email, String telefone, ParametroBackup parametroBackup) {
		this.nome = nome;
		this.email = email;
		this.telefone = telefone;
		this.parametroBackup = parametroBackup;
	}
}
