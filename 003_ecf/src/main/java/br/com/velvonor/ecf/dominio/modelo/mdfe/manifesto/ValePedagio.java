/*
 * JPA entity for one toll voucher of the road modal, holding two CNPJ columns, a receipt number,
 * an amount and a link to its ModalRodoviarioMDFe. The link is the owning side of the list that
 * ModalRodoviarioMDFe maps with mappedBy, so the foreign key is written from this field. Equality
 * and hash use only the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * Vale-pedágio do modal rodoviário (disp): fornecedora, responsável pelo pagamento, comprovante e valor.
 */
@Entity
@Table(schema = "manifesto")
public class ValePedagio implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Fourteen characters fit a CNPJ as bare digits; a value formatted with dots, slash and dash
	 * does not fit.
	 */
	@Column(length = 14)
	private String cnpjFornecedora;

	@Column(length = 14)
	private String cnpjPagamento;

	@Column(length = 20)
	private String numeroComprovante;

	/**
	 * Precision 13 with scale 2 leaves 11 integer digits, so the largest storable amount is
	 * 99999999999.99.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorVale;

	/**
	 * Must point to the owning road modal before saving, because adding the voucher to that
	 * modal's list alone leaves this column null.
	 */
	@ManyToOne
	private ModalRodoviarioMDFe modalRodoviarioMDFe;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCnpjFornecedora() {
		return cnpjFornecedora;
	}

	public void setCnpjFornecedora(String cnpjFornecedora) {
		this.cnpjFornecedora = cnpjFornecedora;
	}

	public String getCnpjPagamento() {
		return cnpjPagamento;
	}

	public void setCnpjPagamento(String cnpjPagamento) {
		this.cnpjPagamento = cnpjPagamento;
	}

	public String getNumeroComprovante() {
		return numeroComprovante;
	}

	public void setNumeroComprovante(String numeroComprovante) {
		this.numeroComprovante = numeroComprovante;
	}

	public BigDecimal getValorVale() {
		return valorVale;
	}

	public void setValorVale(BigDecimal valorVale) {
		this.valorVale = valorVale;
	}

	public ModalRodoviarioMDFe getModalRodoviarioMDFe() {
		return modalRodoviarioMDFe;
	}

	public void setModalRodoviarioMDFe(ModalRodoviarioMDFe modalRodoviarioMDFe) {
		this.modalRodoviarioMDFe = modalRodoviarioMDFe;
	}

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
		ValePedagio other = (ValePedagio) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
