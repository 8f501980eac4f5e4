/*
 * Persists an Equipamento with its ClienteFornecedor, Marca, owning Empresa, descriptive text and
 * an active flag, and owns its ImagemEquipamento rows through a cascading one-to-many. Equality
 * and hash code depend only on the database id, so two instances loaded separately for one row
 * compare equal.
 */
package br.com.velvonor.ecf.dominio.modelo.equipamento;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class Equipamento implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	private String descricao;

	/**
	 * The initialiser runs on every construction, taking the Empresa from
	 * EmpresaHelper.getEmpresaLogada at that moment.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String identificacao;

	/**
	 * Each image's equipamento field holds the link, so an image added to this list must point
	 * back here. cascade ALL saves and deletes images together with the equipment, and
	 * orphanRemoval deletes an image row once the image leaves the list.
	 */
	@OneToMany(mappedBy = "equipamento", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ImagemEquipamento> imagemEquipamento = Lists.newArrayList();

	@ManyToOne
	private Marca marca;

	private String observacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getIdentificacao() {
		return identificacao;
	}

	public void setIdentificacao(String identificacao) {
		this.identificacao = identificacao;
	}

	public List<ImagemEquipamento> getImagemEquipamento() {
		return imagemEquipamento;
	}

	public void setImagemEquipamento(List<ImagemEquipamento> imagemEquipamento) {
		this.imagemEquipamento = imagemEquipamento;
	}

	public Marca getMarca() {
		return marca;
	}

	public void setMarca(Marca marca) {
		this.marca = marca;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// An unsaved object hashes to 0 and later to the hash of its id, so it should not sit in a
		// hash set, or serve as a map key, across the save that assigns the id.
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
		// Two distinct unsaved objects, both with a null id, are never equal; an instance of a
		// subclass never equals one of this class because of the getClass check.
		return id != null && id.equals(((Equipamento) obj).id);
	}
}
