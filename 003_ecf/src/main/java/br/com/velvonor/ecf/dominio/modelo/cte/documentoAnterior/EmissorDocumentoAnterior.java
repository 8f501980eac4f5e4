/*
 * Persists one issuer of earlier transport documents as a JPA entity in the cte schema, linking a
 * ClienteFornecedor to the IdentificacaoDocAnterior groups under it. The list is the inverse side:
 * each child row points back through its own emissorDocumentoAnterior field. Saves, deletes and
 * removals cascade from here down to the children, and equals and hashCode rest on the database id
 * alone.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.documentoAnterior;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

/**
 * Emissor de documentos de transporte anterior (emiDocAnt).
 */
@Entity
@Table(schema = "cte")
public class EmissorDocumentoAnterior implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	/**
	 * Inverse side of IdentificacaoDocAnterior.emissorDocumentoAnterior, so a child added here
	 * must also get that field set to this emissor, or its foreign key stays empty. Removing a
	 * child from this list deletes it on flush, and loading an emissor loads all its children at
	 * once.
	 */
	@OneToMany(mappedBy = "emissorDocumentoAnterior", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
	private List<IdentificacaoDocAnterior> identificacaoDocAnteriors = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public List<IdentificacaoDocAnterior> getIdentificacaoDocAnteriors() {
		return identificacaoDocAnteriors;
	}

	public void setIdentificacaoDocAnteriors(List<IdentificacaoDocAnterior> identificacaoDocAnteriors) {
		this.identificacaoDocAnteriors = identificacaoDocAnteriors;
	}

	/**
	 * Only the id feeds the hash: unsaved instances hash to 31 (31 * 1 + 0), and id 5 gives 31 + 5
	 * = 36, so the hash changes when the id is assigned.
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
		EmissorDocumentoAnterior other = (EmissorDocumentoAnterior) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
