/*
 * JPA entity for a user-defined extra field with a name, a TipoCampo and an active flag;
 * EclipseLink applies CampoAdicionalCustomizer to its mapping, and Bean Validation rejects an
 * empty name or a missing type.
 */
package br.com.velvonor.ecf.dominio.modelo.campoAdicional;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.CampoAdicionalCustomizer;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;
import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(CampoAdicionalCustomizer.class)
public class CampoAdicional implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * New fields start active.
	 */
	private boolean ativo = true;

	/**
	 * NotEmpty rejects both null and a zero-length name; a name made only of spaces still passes.
	 */
	@NotEmpty(message = "Informe o nome")
	private String nome;

	/**
	 * Stored by constant name, so renaming a TipoCampo constant breaks rows already saved.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do campo")
	private TipoCampo tipoCampo;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public TipoCampo getTipoCampo() {
		return tipoCampo;
	}

	public void setTipoCampo(TipoCampo tipoCampo) {
		this.tipoCampo = tipoCampo;
	}
}
