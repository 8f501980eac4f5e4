/*
 * Persists a manifesto's insurance record: the responsible party, that party's CPF or CNPJ, the
 * policy number, and lists of insurers and endorsements. Both lists are loaded eagerly and take
 * every cascaded operation from this entity. The add and remove helpers accept a null list and
 * skip duplicates but change only this side. Each child's seguroMdfe field, the owning side named
 * by mappedBy, must be set for the link to be stored. Equality rests on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto;

import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.ResponsavelSeguroMdfeEnum;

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
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.hibernate.validator.constraints.Length;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Table(schema = "manifesto")
public class SeguroMdfe implements Serializable {

	private static final long serialVersionUID = -2687072679237862119L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Persisted as the enum constant's name and preset to EMITENTE_MDFE, so a new record starts
	 * with that value.
	 */
	@Column(nullable = false)
	@Enumerated(EnumType.STRING)
	private ResponsavelSeguroMdfeEnum reponsavelSeguro = ResponsavelSeguroMdfeEnum.EMITENTE_MDFE;

	/**
	 * Must be non-empty and at most 14 characters. isCnpjInformado treats exactly 14 characters as
	 * a CNPJ, so an 11-digit CPF gives false.
	 */
	@Column(length = 14)
	@Length(max = 14, message = "Máximo 14 caracateres para o CNPJ/CPF do responsável")
	@NotEmpty(message = "O CPF/CNPJ do responsável não foi informado")
	private String cpfCnpjResponsavel;

	@OneToMany(mappedBy = "seguroMdfe", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@NotEmpty(message = "O seguro deve conter pelo menos 1 (uma) seguradora")
	private List<InformacoesSeguradoraMdfe> seguradoras = Lists.newArrayList();

	@OneToMany(mappedBy = "seguroMdfe", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	@NotEmpty(message = "O seguro deve conter pelo menos 1 (uma) averbação")
	private List<AverbacaoSeguroMdfe> averbacoes = Lists.newArrayList();

	@Column(length = 20)
	@Length(max = 20, message = "Máximo 20 caracateres para número da apólice.")
	@NotEmpty(message = "O número da apólice deve ser preenchido")
	private String numeroApolice;

	@ManyToOne
	private Manifesto manifesto;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ResponsavelSeguroMdfeEnum getReponsavelSeguro() {
		return reponsavelSeguro;
	}

	public void setReponsavelSeguro(ResponsavelSeguroMdfeEnum reponsavelSeguro) {
		this.reponsavelSeguro = reponsavelSeguro;
	}

	public String getCpfCnpjResponsavel() {
		return cpfCnpjResponsavel;
	}

	public void setCpfCnpjResponsavel(String cpfCnpjResponsavel) {
		this.cpfCnpjResponsavel = cpfCnpjResponsavel;
	}

	public List<InformacoesSeguradoraMdfe> getSeguradoras() {
		return seguradoras;
	}

	public void setSeguradoras(List<InformacoesSeguradoraMdfe> seguradoras) {
		this.seguradoras = seguradoras;
	}

	public List<AverbacaoSeguroMdfe> getAverbacoes() {
		return averbacoes;
	}

	public void setAverbacoes(List<AverbacaoSeguroMdfe> averbacoes) {
		this.averbacoes = averbacoes;
	}

	public String getNumeroApolice() {
		return numeroApolice;
	}

	public void setNumeroApolice(String numeroApolice) {
		this.numeroApolice = numeroApolice;
	}

	public Manifesto getManifesto() {
		return manifesto;
	}

	public void setManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
	}

	/**
	 * A null list is replaced by a new one first. contains relies on
	 * InformacoesSeguradoraMdfe.equals, so an element equal to one already present is ignored
	 * without notice.
	 */
	public void addSeguradora(InformacoesSeguradoraMdfe informacoesSeguradora) {
		if (seguradoras == null) {
			seguradoras = Lists.newArrayList();
		}
		if (seguradoras.contains(informacoesSeguradora)) {
			return;
		}
		seguradoras.add(informacoesSeguradora);
	}

	/**
	 * List.remove drops only the first element equal to the argument, and orphanRemoval then
	 * deletes that row when the change is flushed.
	 */
	public void removeSeguradora(InformacoesSeguradoraMdfe informacoesSeguradora) {
		if (seguradoras == null || informacoesSeguradora == null) {
			return;
		}
		this.seguradoras.remove(informacoesSeguradora);
	}

	/**
	 * Follows the same null-list and duplicate rules as addSeguradora, using
	 * AverbacaoSeguroMdfe.equals.
	 */
	public void addAverbacao(AverbacaoSeguroMdfe averbacao) {
		if (averbacoes == null) {
			averbacoes = Lists.newArrayList();
		}
		if (averbacoes.contains(averbacao)) {
			return;
		}
		averbacoes.add(averbacao);
	}

	public void removeAverbacao(AverbacaoSeguroMdfe averbacao) {
		if (averbacoes == null || averbacao == null) {
			return;
		}
		this.averbacoes.remove(averbacao);
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses only id, so two unsaved instances (both ids null) are equal and both hash to 31.
		// The hash changes once persistence assigns an id.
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
		SeguroMdfe other = (SeguroMdfe) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}


	/**
	 * Returns true only when the stored document has exactly 14 characters, so "12345678000199"
	 * gives true.
	 */
	public boolean isCnpjInformado() {
		if (this.cpfCnpjResponsavel.length() == 14) {
			return true;
		}

		return false;
	}

	/**
	 * Appends each insurer's name followed by ", ", so insurers A and B give "A, B, " and an empty
	 * list gives "".
	 */
	public String getSeguradorasList() {
		StringBuilder segs = new StringBuilder();
		for (InformacoesSeguradoraMdfe seg : this.seguradoras) {
			segs.append(seg.getSeguradora().getNome()).append(", ");
		}
		return segs.toString();
	}
}
