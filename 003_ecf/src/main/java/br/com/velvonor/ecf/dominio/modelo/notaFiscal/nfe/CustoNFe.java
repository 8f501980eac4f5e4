/*
 * JPA entity storing cost and profit figures for one NotaFiscal, together with its list of extra
 * cost entries. The class computes none of these values: callers set each total, and every amount
 * starts at zero rather than null. Saving or removing a CustoNFe also saves or removes its
 * LancamentoCustoNFe children through cascade and orphan removal. Equality uses only the generated
 * id.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Custos e lucro apurados de uma NF-e de saída, com os lançamentos de outros custos.
 */
@Entity
@Table(schema = "notafiscal")
public class CustoNFe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the one-to-one link; this table holds the note's foreign key.
	 */
	@OneToOne
	private NotaFiscal notaFiscal;

	/**
	 * The company is stored separately from the note, so it must be set on its own.
	 */
	@ManyToOne
	private Empresa empresa;

	/**
	 * Precision 13, scale 2 allows up to 11 integer digits, for example 99999999999.99. Every
	 * monetary field here uses the same limits.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalNFe = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal custoItens = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal custoTotalNFe = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal lucroBrutoNFe = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal lucroTotalNFe = BigDecimal.ZERO;

	/**
	 * Precision 7, scale 2 caps the percentage at 99999.99. Larger values fail when written.
	 */
	@Column(precision = 7, scale = 2)
	private BigDecimal percentualCustoNFe = BigDecimal.ZERO;

	/**
	 * mappedBy = "custoNFe" means each entry's custoNFe must point back here, or its foreign key
	 * stays null. With cascade ALL and orphanRemoval, removing an entry from this list deletes its
	 * row on flush. EAGER loads every entry together with the cost.
	 */
	@OneToMany(mappedBy = "custoNFe", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<LancamentoCustoNFe> lancamentoCustoNFe = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public BigDecimal getValorTotalNFe() {
		return valorTotalNFe;
	}

	public void setValorTotalNFe(BigDecimal valorTotalNFe) {
		this.valorTotalNFe = valorTotalNFe;
	}

	public BigDecimal getCustoItens() {
		return custoItens;
	}

	public void setCustoItens(BigDecimal custoItens) {
		this.custoItens = custoItens;
	}

	public BigDecimal getCustoTotalNFe() {
		return custoTotalNFe;
	}

	public void setCustoTotalNFe(BigDecimal custoTotalNFe) {
		this.custoTotalNFe = custoTotalNFe;
	}

	public BigDecimal getLucroBrutoNFe() {
		return lucroBrutoNFe;
	}

	public void setLucroBrutoNFe(BigDecimal lucroBrutoNFe) {
		this.lucroBrutoNFe = lucroBrutoNFe;
	}

	public BigDecimal getLucroTotalNFe() {
		return lucroTotalNFe;
	}

	public void setLucroTotalNFe(BigDecimal lucroTotalNFe) {
		this.lucroTotalNFe = lucroTotalNFe;
	}

	public BigDecimal getPercentualCustoNFe() {
		return percentualCustoNFe;
	}

	public void setPercentualCustoNFe(BigDecimal percentualCustoNFe) {
		this.percentualCustoNFe = percentualCustoNFe;
	}

	public List<LancamentoCustoNFe> getLancamentoCustoNFe() {
		return lancamentoCustoNFe;
	}

	/**
	 * With orphanRemoval, Hibernate tracks the managed list instance. Replacing it on a loaded
	 * entity can make the flush fail, so clearing and refilling the existing list keeps that
	 * tracking intact.
	 */
	public void setLancamentoCustoNFe(List<LancamentoCustoNFe> lancamentoCustoNFe) {
		this.lancamentoCustoNFe = lancamentoCustoNFe;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash is 0 before the first save and changes once the id is assigned.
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
		CustoNFe other = (CustoNFe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
