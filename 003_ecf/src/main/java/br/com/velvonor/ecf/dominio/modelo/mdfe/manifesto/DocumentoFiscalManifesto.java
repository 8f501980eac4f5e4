/*
 * Holds a fiscal document with a 44-character access key, linked to a MunicipioDescarregamento,
 * together with its UnidadeTransporte list. The entity owns that list: every operation cascades to
 * it, units dropped from it are deleted as orphans, and it loads eagerly with the document.
 * Equality and hashing use only the access key and the municipality.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.cte.TipoDocumentoEnum;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(schema = "manifesto")
public class DocumentoFiscalManifesto implements Serializable, Cloneable {

	private static final long serialVersionUID = -7508796245169104599L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;
	
	@ManyToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Selecione um município")
	private MunicipioDescarregamento municipioDescarregamento;
	
	/**
	 * Validation rejects null and demands exactly 44 characters, for example a key of 44 digits.
	 * The column is also non-null.
	 */
	@Column(nullable = false)
	@NotNull(message = "Informe a chave de acesso")
	@Size(min = 44, max = 44, message = "A chave de acesso de conter 44 dígitos")
	private String chaveAcesso;
	
	@Column
	private String segundoCodigoBarra;
	
	/**
	 * Because of mappedBy, the documentoFiscalManifesto field on UnidadeTransporte holds the
	 * foreign key. Each unit added here must point back to this document, or the link is not
	 * stored.
	 */
	@OneToMany(mappedBy = "documentoFiscalManifesto", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<UnidadeTransporte> unidadeTransporte = Lists.newArrayList();
	
	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo do documento")
	private TipoDocumentoEnum tipoDocumento;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public MunicipioDescarregamento getMunicipioDescarregamento() {
		return municipioDescarregamento;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public String getSegundoCodigoBarra() {
		return segundoCodigoBarra;
	}

	public List<UnidadeTransporte> getUnidadeTransporte() {
		return unidadeTransporte;
	}

	public void setMunicipioDescarregamento(MunicipioDescarregamento municipioDescarregamento) {
		this.municipioDescarregamento = municipioDescarregamento;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public void setSegundoCodigoBarra(String segundoCodigoBarra) {
		this.segundoCodigoBarra = segundoCodigoBarra;
	}

	/**
	 * Replaces the list reference itself. The code does not copy the given list.
	 */
	public void setUnidadeTransporte(List<UnidadeTransporte> unidadeTransporte) {
		this.unidadeTransporte = unidadeTransporte;
	}

	public TipoDocumentoEnum getTipoDocumento() {
		return tipoDocumento;
	}

	public void setTipoDocumento(TipoDocumentoEnum tipoDocumento) {
		this.tipoDocumento = tipoDocumento;
	}
	
	/**
	 * Makes a shallow copy through Object.clone, so the copy shares the same unidadeTransporte
	 * list and municipality object. Only the id is reset to null, so persisting the copy inserts a
	 * new row.
	 */
	@Override
    protected Object clone() throws CloneNotSupportedException {
    	DocumentoFiscalManifesto copy = (DocumentoFiscalManifesto) super.clone();
    	copy.setId(null);
    	return copy;
    }

	/**
	 * Uses only chaveAcesso and municipioDescarregamento, matching equals. Documents with the same
	 * key at the same municipality hash alike even when their ids, units or types differ.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((chaveAcesso == null) ? 0 : chaveAcesso.hashCode());
		result = prime * result + ((municipioDescarregamento == null) ? 0 : municipioDescarregamento.hashCode());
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
		DocumentoFiscalManifesto other = (DocumentoFiscalManifesto) obj;
		if (chaveAcesso == null) {
			if (other.chaveAcesso != null)
				return false;
		} else if (!chaveAcesso.equals(other.chaveAcesso))
			return false;
		if (municipioDescarregamento == null) {
			if (other.municipioDescarregamento != null)
				return false;
		} else if (!municipioDescarregamento.equals(other.municipioDescarregamento))
			return false;
		return true;
	}
}
