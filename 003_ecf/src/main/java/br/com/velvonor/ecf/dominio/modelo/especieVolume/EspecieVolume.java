/*
 * Persists an EspecieVolume as a descricao with an active flag, and exposes it to fiscal-document
 * code through IEspecieVolumeDocumentoFiscal. Equality and hash code follow the database id only,
 * so separately loaded copies of one row match.
 */
package br.com.velvonor.ecf.dominio.modelo.especieVolume;

import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.EspecieVolumeCustomizer;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IEspecieVolumeDocumentoFiscal;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.eclipse.persistence.annotations.Customizer;

/**
 * EclipseLink calls EspecieVolumeCustomizer to adjust this entity's mapping descriptor.
 */
@Entity
@Customizer(EspecieVolumeCustomizer.class)
public class EspecieVolume implements Serializable, IEspecieVolumeDocumentoFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	private String descricao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// A null id makes two distinct objects unequal even when they have the same descricao; the
		// hash moves from 0 to the id's hash once the database assigns it.
		return id != null && id.equals(((EspecieVolume) obj).id);
	}
}
