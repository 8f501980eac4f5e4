/*
 * JPA entity for the road modal of a manifesto. It holds the carrier registration, the vehicle
 * combination category, a port scheduling code, a traction vehicle, and trailers and drivers
 * linked through join tables. It also owns three child lists: CIOT entries, contracting parties
 * and toll vouchers. These lists load eagerly, cascade every operation and remove orphans, so
 * saving or deleting this entity does the same to its children, and a child taken out of a list is
 * deleted at flush. Each child writes the foreign key from its own modalRodoviarioMDFe field, so
 * it must point back here before saving.
 */
package br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.modal;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesCiotMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesContratanteMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.Manifesto;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.ValePedagio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifestoEnum.CategoriaCombinacaoVeicularEnum;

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
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;

/**
 * Modal rodoviário do manifesto (rodo): RNTRC, veículo de tração, reboques, condutores, CIOT, contratantes e vales-pedágio.
 */
@Entity
@Table(schema = "manifesto")
public class ModalRodoviarioMDFe implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Declared not null, so the manifesto must be set before this row is inserted.
	 */
	@OneToOne
	@JoinColumn(nullable = false)
	private Manifesto manifesto;

	/**
	 * The column holds at most 8 characters; the accessors for this field are named getRNTRC and
	 * setRNTRC.
	 */
	@Column(length = 8)
	private String rntrc;

	/**
	 * Saved as the constant name, such as DOIS_EIXOS, not as its codigo, so renaming a constant
	 * leaves stored rows unreadable.
	 */
	@Enumerated(EnumType.STRING)
	private CategoriaCombinacaoVeicularEnum categCombVeic;

	@Column(length = 16)
	private String codigoAgendamentoPorto;

	/**
	 * Plain many-to-one with no cascade: the vehicle must already be persisted, and several road
	 * modals may share it.
	 */
	@ManyToOne
	private VeiculoCte veiculoTracao;

	/**
	 * Trailers sit in their own join table in the manifesto schema; with no cascade, each listed
	 * vehicle must already exist in the database.
	 */
	@ManyToMany
	@JoinTable(schema = "manifesto", name = "modalrodoviariomdfe_reboque")
	private List<VeiculoCte> veiculoReboque = Lists.newArrayList();

	/**
	 * Drivers are joined the same way through a separate table, so they also need to be persisted
	 * beforehand.
	 */
	@ManyToMany
	@JoinTable(schema = "manifesto", name = "modalrodoviariomdfe_condutor")
	private List<Motorista> condutor = Lists.newArrayList();

	/**
	 * Owned outright: the child's modalRodoviarioMDFe field writes the key, and removing an
	 * element here deletes its row.
	 */
	@OneToMany(mappedBy = "modalRodoviarioMDFe", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<InformacoesCiotMdfe> contasFrete = Lists.newArrayList();

	@OneToMany(mappedBy = "modalRodoviarioMDFe", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<InformacoesContratanteMdfe> contratantes = Lists.newArrayList();

	@OneToMany(mappedBy = "modalRodoviarioMDFe", orphanRemoval = true, fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	private List<ValePedagio> valePedagio = Lists.newArrayList();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Manifesto getManifesto() {
		return manifesto;
	}

	public void setManifesto(Manifesto manifesto) {
		this.manifesto = manifesto;
	}

	public String getRNTRC() {
		return rntrc;
	}

	public void setRNTRC(String rntrc) {
		this.rntrc = rntrc;
	}

	public CategoriaCombinacaoVeicularEnum getCategCombVeic() {
		return categCombVeic;
	}

	public void setCategCombVeic(CategoriaCombinacaoVeicularEnum categCombVeic) {
		this.categCombVeic = categCombVeic;
	}

	public String getCodigoAgendamentoPorto() {
		return codigoAgendamentoPorto;
	}

	public void setCodigoAgendamentoPorto(String codigoAgendamentoPorto) {
		this.codigoAgendamentoPorto = codigoAgendamentoPorto;
	}

	public VeiculoCte getVeiculoTracao() {
		return veiculoTracao;
	}

	public void setVeiculoTracao(VeiculoCte veiculoTracao) {
		this.veiculoTracao = veiculoTracao;
	}

	/**
	 * Returns the managed list itself rather than a copy, so changes made through it are what gets
	 * persisted.
	 */
	public List<VeiculoCte> getVeiculoReboque() {
		return veiculoReboque;
	}

	public void setVeiculoReboque(List<VeiculoCte> veiculoReboque) {
		this.veiculoReboque = veiculoReboque;
	}

	public List<Motorista> getCondutor() {
		return condutor;
	}

	public void setCondutor(List<Motorista> condutor) {
		this.condutor = condutor;
	}

	public List<InformacoesCiotMdfe> getContasFrete() {
		return contasFrete;
	}

	public void setContasFrete(List<InformacoesCiotMdfe> contasFrete) {
		this.contasFrete = contasFrete;
	}

	public List<InformacoesContratanteMdfe> getContratantes() {
		return contratantes;
	}

	public void setContratantes(List<InformacoesContratanteMdfe> contratantes) {
		this.contratantes = contratantes;
	}

	public List<ValePedagio> getValePedagio() {
		return valePedagio;
	}

	public void setValePedagio(List<ValePedagio> valePedagio) {
		this.valePedagio = valePedagio;
	}

	/**
	 * Only appends to the list. The caller must also set ciot's modalRodoviarioMDFe to this
	 * entity, or its key stays null. The same object can be added twice.
	 */
	public void addCiot(InformacoesCiotMdfe ciot) {
		contasFrete.add(ciot);
	}

	/**
	 * List.remove drops the first element that equals ciot; with orphan removal, that row is
	 * deleted at flush.
	 */
	public void removeCiot(InformacoesCiotMdfe ciot) {
		contasFrete.remove(ciot);
	}

	public void addContratante(InformacoesContratanteMdfe contratante) {
		contratantes.add(contratante);
	}

	public void removeContratante(InformacoesContratanteMdfe contratante) {
		contratantes.remove(contratante);
	}

	public void addValePedagio(ValePedagio vale) {
		valePedagio.add(vale);
	}

	/**
	 * Matching uses ValePedagio.equals: a saved voucher matches any instance with the same id, and
	 * an unsaved one matches only the very same object.
	 */
	public void removeValePedagio(ValePedagio vale) {
		valePedagio.remove(vale);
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
		ModalRodoviarioMDFe other = (ModalRodoviarioMDFe) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
