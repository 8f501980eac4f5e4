/*
 * JPA entity in the manifesto schema holding one CIOT code and the tax number of whoever generated
 * it, linked many-to-one to a road-modal record. isCnpjInformado tells a company number from a
 * personal one by length alone. Equality uses the database id only.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal.ModalRodoviarioMDFe;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * CIOT do modal rodoviário (infCIOT) e o CPF ou CNPJ de quem o gerou.
 */
@Entity
@Table(schema = "manifesto")
public class InformacoesCiotMdfe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The database column holds at most 12 characters.
	 */
	@Column(length = 12)
	private String ciot;

	/**
	 * Up to 14 characters, enough for a 14-digit CNPJ; an 11-digit CPF also fits.
	 */
	@Column(length = 14)
	private String cpfCnpj;

	@ManyToOne
	private ModalRodoviarioMDFe modalRodoviarioMDFe;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCiot() {
		return ciot;
	}

	public void setCiot(String ciot) {
		this.ciot = ciot;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public ModalRodoviarioMDFe getModalRodoviarioMDFe() {
		return modalRodoviarioMDFe;
	}

	public void setModalRodoviarioMDFe(ModalRodoviarioMDFe modalRodoviarioMDFe) {
		this.modalRodoviarioMDFe = modalRodoviarioMDFe;
	}

	public boolean isCnpjInformado() {
		// Length alone decides: a 14-character value returns true, while an 11-digit CPF or null
		// returns false.
		return cpfCnpj != null && cpfCnpj.length() == 14;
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
		InformacoesCiotMdfe other = (InformacoesCiotMdfe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
