/*
 * JPA entity in the notafiscal schema for one line of an NFS-e, implementing IItemNotaServico. It
 * holds the Servico provided, which bean validation requires, plus a free-text description, the
 * rate, a position, and the amounts for service, discount, deduction, calculation base, ISS and
 * net service. It belongs to a NotaFiscalServico through the notafiscalservico_id column. No
 * amount is computed here: callers set the base, ISS and net values themselves. clone keeps the
 * id, so equals treats the copy and the original as the same item once the item is saved.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal;

import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.emissornfse.shared.IItemNotaServico;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

/**
 * Item (serviço prestado) de uma NFS-e.
 */
@Entity
@Table(schema = "notafiscal")
public class ItemNotaFiscalServico implements Serializable, Cloneable, IItemNotaServico {

	private static final long serialVersionUID = 1L;

	/**
	 * The database fills the id on insert (identity column), so it is null before persist.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Owning side of the item-to-note link, with the foreign key column named explicitly.
	 */
	@ManyToOne
	@JoinColumn(name = "notafiscalservico_id")
	private NotaFiscalServico notaFiscalServico;

	/**
	 * When validation runs, a null Servico fails it with the message given here.
	 */
	@ManyToOne
	@NotNull(message = "Serviço deve ser preenchido.")
	private Servico servico;

	@Lob
	@Column
	private String descricaoServico;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorServico = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorDesconto = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorDeducao = BigDecimal.ZERO;

	/**
	 * A Boolean object rather than a primitive: it starts as false but may be set to null, and
	 * getDeducaoIss then returns null.
	 */
	@Column(columnDefinition = "boolean default false")
	private Boolean deducaoIss = false;

	/**
	 * No length is given, so the JPA default of 255 characters applies.
	 */
	@Column
	private String justificativaDeducao;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorBaseCalculo = BigDecimal.ZERO;

	/**
	 * Precision 7 with scale 4 allows values up to 999.9999.
	 */
	@Column(precision = 7, scale = 4)
	private BigDecimal aliquota = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorIss = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorServicoLiquido = BigDecimal.ZERO;

	/**
	 * Stays null until set; nothing in this class assigns positions.
	 */
	@Column
	private Integer posicaoItem;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public NotaFiscalServico getNotaFiscalServico() {
		return notaFiscalServico;
	}

	public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
		this.notaFiscalServico = notaFiscalServico;
	}

	public Servico getServico() {
		return servico;
	}

	public void setServico(Servico servico) {
		this.servico = servico;
	}

	/**
	 * The code of the item's service, shown where the code is typed to look the service up.
	 */
	public Long getCodigoServico() {
		// Returns null instead of throwing when no Servico is set yet, since servico can be null
		// before validation runs.
		return servico == null ? null : servico.getCodigoServico();
	}

	public String getDescricaoServico() {
		return descricaoServico;
	}

	public void setDescricaoServico(String descricaoServico) {
		this.descricaoServico = descricaoServico;
	}

	public BigDecimal getValorServico() {
		return valorServico;
	}

	public void setValorServico(BigDecimal valorServico) {
		this.valorServico = valorServico;
	}

	public BigDecimal getValorDesconto() {
		return valorDesconto;
	}

	public void setValorDesconto(BigDecimal valorDesconto) {
		this.valorDesconto = valorDesconto;
	}

	public BigDecimal getValorDeducao() {
		return valorDeducao;
	}

	public void setValorDeducao(BigDecimal valorDeducao) {
		this.valorDeducao = valorDeducao;
	}

	public Boolean getDeducaoIss() {
		return deducaoIss;
	}

	public void setDeducaoIss(Boolean deducaoIss) {
		this.deducaoIss = deducaoIss;
	}

	public String getJustificativaDeducao() {
		return justificativaDeducao;
	}

	public void setJustificativaDeducao(String justificativaDeducao) {
		this.justificativaDeducao = justificativaDeducao;
	}

	public BigDecimal getValorBaseCalculo() {
		return valorBaseCalculo;
	}

	public void setValorBaseCalculo(BigDecimal valorBaseCalculo) {
		this.valorBaseCalculo = valorBaseCalculo;
	}

	public BigDecimal getAliquota() {
		return aliquota;
	}

	public void setAliquota(BigDecimal aliquota) {
		this.aliquota = aliquota;
	}

	public BigDecimal getValorIss() {
		return valorIss;
	}

	public void setValorIss(BigDecimal valorIss) {
		this.valorIss = valorIss;
	}

	public BigDecimal getValorServicoLiquido() {
		return valorServicoLiquido;
	}

	public void setValorServicoLiquido(BigDecimal valorServicoLiquido) {
		this.valorServicoLiquido = valorServicoLiquido;
	}

	public Integer getPosicaoItem() {
		return posicaoItem;
	}

	public void setPosicaoItem(Integer posicaoItem) {
		this.posicaoItem = posicaoItem;
	}

	/**
	 * Cópia rasa com o mesmo id, serviço e nota; usada para desfazer a edição cancelada de um item.
	 */
	@Override
	public ItemNotaFiscalServico clone() throws CloneNotSupportedException {
		// Because the id is carried over, the copy and the original are equal and have the same
		// hash whenever the id is set. Mutable objects such as the Servico are shared between the
		// two.
		return (ItemNotaFiscalServico) super.clone();
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hash depends on id alone: 31 while id is null, and 31 + 7 = 38 for id 7.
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
		ItemNotaFiscalServico other = (ItemNotaFiscalServico) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
