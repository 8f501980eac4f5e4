/*
 * Persists one CPF or CNPJ linked to a Manifesto in the manifesto schema. setCpfCnpj fills one of
 * the two columns and clears the other, and getCpfCnpj merges them back into a single value.
 * Equality and hashing rest only on that merged value, so two rows with the same number are equal
 * whatever their id or manifesto.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.Size;

import br.com.velvonor.ecf.aplicacao.annotations.Number;

@Entity
@Table(schema = "manifesto")
public class AutorizacaoXml implements Serializable, Cloneable {

	private static final long serialVersionUID = -7508796245169104599L;

	@Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
	
	@ManyToOne
	@JoinColumn(nullable = false)
	private Manifesto manifesto;
	
	@Column
	@Number(message = "Informe apenas números")
	@Size(min = 14, max = 14, message = "CNPJ/CPF Inválido")
	private String cnpj;
	
	@Column
	@Number(message = "Informe apenas números")
	@Size(min = 11, max = 11, message = "CNPJ/CPF Inválido")
	private String cpf;
	
	public Long getId() {
		return id;
	}
	
	public void setId(Long id) {
		this.id = id;
	}

	public String getCnpj() {
		return cnpj;
	}

	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}

	public String getCpf() {
		return cpf;
	}

	public void setCpf(String cpf) {
		this.cpf = cpf;
	}

	public Manifesto getManifesto() {
		return manifesto;
	}

	public void setManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
	}
	
	/**
	 * Prefers cnpj, then cpf, and falls back to an empty string when both are null, so the result
	 * is never null.
	 */
	public String getCpfCnpj() {
		return cnpj == null ? (cpf == null ? "" : cpf) : cnpj;
	}
	
	/**
	 * Routes by length. An 11-character value such as 12345678901 goes to cpf and nulls cnpj.
	 * Anything else, including null or a 14-character value, goes to cnpj and nulls cpf.
	 */
	public void setCpfCnpj(String cpfCnpj) {
		if(cpfCnpj != null && cpfCnpj.length() == 11) {
			setCpf(cpfCnpj);
			setCnpj(null);
		}else {
			setCnpj(cpfCnpj);
			setCpf(null);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((getCpfCnpj() == null) ? 0 : getCpfCnpj().hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AutorizacaoXml other = (AutorizacaoXml) obj;
		if (getCpfCnpj() == null) {
			if (other.getCpfCnpj() != null)
				return false;
		} else if (!getCpfCnpj().equals(other.getCpfCnpj()))
			return false;
		return true;
	}
}
