/*
 * JPA entity in the manifesto schema for the hiring party of a transport. It holds a name, a
 * Brazilian tax number and a separate foreign identifier, and is linked many-to-one to a
 * road-modal record. Equality uses the database id alone.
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
 * Contratante do serviço de transporte (infContratante).
 */
@Entity
@Table(schema = "manifesto")
public class InformacoesContratanteMdfe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * The name column is capped at 60 characters.
	 */
	@Column(length = 60)
	private String nome;

	@Column(length = 14)
	private String cpfCnpj;

	/**
	 * Separate identifier column of up to 20 characters, stored independently of cpfCnpj.
	 */
	@Column(length = 20)
	private String identificacaoEstrangeiro;

	@ManyToOne
	private ModalRodoviarioMDFe modalRodoviarioMDFe;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getIdentificacaoEstrangeiro() {
		return identificacaoEstrangeiro;
	}

	public void setIdentificacaoEstrangeiro(String identificacaoEstrangeiro) {
		this.identificacaoEstrangeiro = identificacaoEstrangeiro;
	}

	public ModalRodoviarioMDFe getModalRodoviarioMDFe() {
		return modalRodoviarioMDFe;
	}

	public void setModalRodoviarioMDFe(ModalRodoviarioMDFe modalRodoviarioMDFe) {
		this.modalRodoviarioMDFe = modalRodoviarioMDFe;
	}

	public boolean isCnpjInformado() {
		// Same length rule as in InformacoesCiotMdfe: 14 characters means CNPJ, so an 11-character
		// CPF, a shorter value or null all give false.
		return cpfCnpj != null && cpfCnpj.length() == 14;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Unsaved instances all hash to 31; once an id exists, the value is derived from it.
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
		InformacoesContratanteMdfe other = (InformacoesContratanteMdfe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
