/*
 * JPA entity for a print group: a code and name, the printer it sends to (identified by a display
 * name, a system name, an IP and a driver name), and the ItemGrupoImpressao rows it owns. The item
 * list is cascaded and orphan-removed, so saving or deleting the group also saves or deletes its
 * items. equals and hashCode use only the database id, so separately loaded copies of one row
 * compare equal.
 */
package br.com.velvonor.ecf.dominio.modelo.grupoImpressao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.itemGrupoImpressao.ItemGrupoImpressao;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.GrupoImpressaoCustomizer;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(GrupoImpressaoCustomizer.class)
public class GrupoImpressao implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	private Long codigo;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String ipImpressora;

	/**
	 * Items hold the foreign key (mappedBy grupoImpressao), so each added item needs its
	 * grupoImpressao set to this group. Removing an item from the list deletes its row when the
	 * change is flushed.
	 */
	@OneToMany(mappedBy = "grupoImpressao", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ItemGrupoImpressao> itemGrupoImpressao = Lists.newArrayList();

	private String localizacao;

	private String nome;

	private String nomeImpressora;

	private String nomeImpressoraSistema;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getIpImpressora() {
		return ipImpressora;
	}

	public void setIpImpressora(String ipImpressora) {
		this.ipImpressora = ipImpressora;
	}

	public List<ItemGrupoImpressao> getItemGrupoImpressao() {
		return itemGrupoImpressao;
	}

	public void setItemGrupoImpressao(List<ItemGrupoImpressao> itemGrupoImpressao) {
		this.itemGrupoImpressao = itemGrupoImpressao;
	}

	public String getLocalizacao() {
		return localizacao;
	}

	public void setLocalizacao(String localizacao) {
		this.localizacao = localizacao;
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getNomeImpressora() {
		return nomeImpressora;
	}

	public void setNomeImpressora(String nomeImpressora) {
		this.nomeImpressora = nomeImpressora;
	}

	/**
	 * Código, nome e impressora do grupo, como os parâmetros de impressão o mostram.
	 */
	public String getCodigoNomeImpressora() {
		// codigo 3, nome Cozinha and nomeImpressora Balcão give "3 - Cozinha (Balcão)"; any null
		// part prints as "null".
		return codigo + " - " + nome + " (" + nomeImpressora + ")";
	}

	public String getNomeImpressoraSistema() {
		return nomeImpressoraSistema;
	}

	public void setNomeImpressoraSistema(String nomeImpressoraSistema) {
		this.nomeImpressoraSistema = nomeImpressoraSistema;
	}

	/**
	 * Mapped explicitly to the column pdrivername rather than relying on the provider's default
	 * naming for the field.
	 */
	@Column(name = "pdrivername")
	private String pDriverName;

	public String getpDriverName() {
		return pDriverName;
	}

	public void setpDriverName(String pDriverName) {
		this.pDriverName = pDriverName;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Every unsaved group hashes to 0; once it is saved, the hash of its id is used.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Requires an exact class match, so subclass instances never compare equal.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two unsaved groups are equal only when they are the same object, a case the first check
		// already returns true for.
		return id != null && id.equals(((GrupoImpressao) obj).id);
	}
}
