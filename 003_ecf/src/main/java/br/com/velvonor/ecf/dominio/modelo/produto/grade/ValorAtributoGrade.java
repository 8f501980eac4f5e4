/*
 * JPA entity for one value of an AtributoGrade, holding a text description, an ordering position
 * and a flag stored with the row.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class ValorAtributoGrade implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private AtributoGrade atributo;

	private String descricao;

	private boolean inserindoAposVinculadoGrade;

	/**
	 * Integer rather than int, so a value can exist without a position. Code that sorts by it must
	 * handle null.
	 */
	private Integer posicao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AtributoGrade getAtributo() {
		return atributo;
	}

	public void setAtributo(AtributoGrade atributo) {
		this.atributo = atributo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isInserindoAposVinculadoGrade() {
		return inserindoAposVinculadoGrade;
	}

	public void setInserindoAposVinculadoGrade(boolean inserindoAposVinculadoGrade) {
		this.inserindoAposVinculadoGrade = inserindoAposVinculadoGrade;
	}

	public Integer getPosicao() {
		return posicao;
	}

	public void setPosicao(Integer posicao) {
		this.posicao = posicao;
	}
}
