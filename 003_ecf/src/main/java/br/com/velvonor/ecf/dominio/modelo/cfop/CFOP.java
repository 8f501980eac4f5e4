/*
 * Defines a JPA entity for a CFOP: its code, its description, a flag for shipments with no
 * financial movement, and its TipoCFOP group. It implements ICfop and carries the AggressiveCache
 * annotation. Identity for equals and hashCode rests on the database id alone.
 */
package br.com.velvonor.ecf.dominio.modelo.cfop;

import br.com.velvonor.ecf.aplicacao.cache.AggressiveCache;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.ICfop;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
@AggressiveCache
public class CFOP implements Serializable, ICfop {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigo;

	private String descricao;

	private boolean remessaSemMovimentacaoFinanceira;

	/**
	 * The TipoCFOP row is shared by many CFOPs and is not cascaded, so it must already exist when
	 * a CFOP is saved.
	 */
	@ManyToOne
	private TipoCFOP tipoCfop;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigo() {
		return codigo;
	}

	public void setCodigo(String codigo) {
		this.codigo = codigo;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public boolean isRemessaSemMovimentacaoFinanceira() {
		return remessaSemMovimentacaoFinanceira;
	}

	public void setRemessaSemMovimentacaoFinanceira(boolean remessaSemMovimentacaoFinanceira) {
		this.remessaSemMovimentacaoFinanceira = remessaSemMovimentacaoFinanceira;
	}

	public TipoCFOP getTipoCfop() {
		return tipoCfop;
	}

	public void setTipoCfop(TipoCFOP tipoCfop) {
		this.tipoCfop = tipoCfop;
	}

	/**
	 * String concatenation prints a null part as "null". For example, codigo "5102" with descricao
	 * null gives "5102 - null".
	 */
	public String getCodigoDescricao() {
		return codigo + " - " + descricao;
	}

	/**
	 * The description cut to the 60 characters the nature of operation of a note may hold.
	 */
	public String getDescricaoShort() {
		// A 75-character description returns its first 60 characters, one of 60 or fewer comes
		// back whole, and null stays null.
		return descricao != null && descricao.length() > 60 ? descricao.substring(0, 60) : descricao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Every unsaved instance hashes to 0, which keeps the hash consistent with equals when id
		// is null.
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
		// Two distinct unsaved instances are never equal, even with the same code, because a null
		// id returns false here.
		return id != null && id.equals(((CFOP) obj).id);
	}
}
