/*
 * Persists one correction inside a correction letter: which group and which field change, the new
 * value as text, and an optional item number. Bean validation requires both the group and the
 * field. The row links back to its CartaCorrecaoCte, which cascades saves and deletes to it.
 * Equality and hashing use the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.cce;

import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CartaCorrecaoTagsCteEnum.CartaCorrecaoGrupoCteEnum;
import br.com.velvonor.ecf.dominio.modelo.cte.enuns.CartaCorrecaoTagsCteEnum;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Uma correção da CC-e: grupo e campo alterados do leiaute, novo valor e o item, quando o grupo se repete.
 */
@Entity
@Table(schema = "cte")
public class InformacaoCorrecao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o grupo alterado")
	private CartaCorrecaoGrupoCteEnum grupoAlterado;

	/**
	 * Also stored by constant name and required; nothing here checks that the chosen field belongs
	 * to grupoAlterado.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o campo alterado")
	private CartaCorrecaoTagsCteEnum campoAlterado;

	/**
	 * The new value is kept as free text up to 500 characters whatever the field's type.
	 */
	@Column(length = 500)
	private String valorAlterado;

	/**
	 * A nullable Integer, so null stands for no item number.
	 */
	@Column
	private Integer numeroItemAlterado;

	/**
	 * Owning side of CartaCorrecaoCte.correcoes; it must reference the letter for the row to be
	 * linked.
	 */
	@ManyToOne
	private CartaCorrecaoCte cartaCorrecao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CartaCorrecaoGrupoCteEnum getGrupoAlterado() {
		return grupoAlterado;
	}

	public void setGrupoAlterado(CartaCorrecaoGrupoCteEnum grupoAlterado) {
		this.grupoAlterado = grupoAlterado;
	}

	public CartaCorrecaoTagsCteEnum getCampoAlterado() {
		return campoAlterado;
	}

	public void setCampoAlterado(CartaCorrecaoTagsCteEnum campoAlterado) {
		this.campoAlterado = campoAlterado;
	}

	public String getValorAlterado() {
		return valorAlterado;
	}

	public void setValorAlterado(String valorAlterado) {
		this.valorAlterado = valorAlterado;
	}

	public Integer getNumeroItemAlterado() {
		return numeroItemAlterado;
	}

	public void setNumeroItemAlterado(Integer numeroItemAlterado) {
		this.numeroItemAlterado = numeroItemAlterado;
	}

	public CartaCorrecaoCte getCartaCorrecao() {
		return cartaCorrecao;
	}

	public void setCartaCorrecao(CartaCorrecaoCte cartaCorrecao) {
		this.cartaCorrecao = cartaCorrecao;
	}

	/**
	 * Hash depends on id alone, so it changes when the correction is first saved.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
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
		InformacaoCorrecao other = (InformacaoCorrecao) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
