/*
 * Persistent vehicle record in the cte.veiculo table, mapped by JPA with an EclipseLink descriptor
 * customizer applied. Coded fields such as tipoRodado and tipoCarroceria are stored as two-digit
 * strings and turned into labels by the shared descricao lookup, while getDadosVeiculo and
 * getDadosVeiculosVinculado build display text from plate data. Linked vehicles form a
 * self-referencing many-to-many through cte.veiculo_vinculado. equals and hashCode rest only on
 * the generated id, so both change meaning once an unsaved instance is persisted.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.VeiculoCteCustomizer;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Veículo de tração ou reboque usado no CT-e e no MDF-e.
 */
@Entity
@Customizer(VeiculoCteCustomizer.class)
@Table(schema = "cte", name = "veiculo")
public class VeiculoCte implements Serializable, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	/**
	 * With IDENTITY generation the database assigns the value on insert, so the field stays null
	 * until the entity has been persisted and flushed.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Column(length = 7)
	@NotEmpty(message = "Informe a placa do veículo")
	private String placa;

	@Column(length = 11)
	private String renavam;

	/**
	 * tara, capacidadeKg and capacidadeM3 are kept as text of at most 6, 6 and 3 characters, so
	 * any numeric parsing or formatting is left to the caller.
	 */
	@Column(length = 6)
	private String tara;

	@Column(length = 6)
	private String capacidadeKg;

	@Column(length = 3)
	private String capacidadeM3;

	/**
	 * 0 tração, 1 reboque.
	 */
	@Column
	private Integer tipoVeiculo = 0;

	/**
	 * The default "00" parses to index 0 in descricao, which picks the first label of
	 * TIPOS_RODADO; tipoCarroceria uses the same scheme with TIPOS_CARROCERIA.
	 */
	@Column(length = 2)
	private String tipoRodado = "00";

	@Column(length = 2)
	private String tipoCarroceria = "00";

	/**
	 * P próprio, T de terceiro (proprietario).
	 */
	@Column(length = 1)
	private String tipoPropriedade = "P";

	/**
	 * No cascade is declared on these many-to-one links, so the referenced TerceiroCte, Municipio
	 * and Motorista must already be persistent when the vehicle is saved.
	 */
	@ManyToOne
	private TerceiroCte proprietario;

	@ManyToOne
	private Municipio municipio;

	@ManyToOne
	private Motorista motorista;

	/**
	 * Each row of cte.veiculo_vinculado pairs this vehicle's id (veiculo_id) with a linked
	 * vehicle's id (vinculado_id). The list starts empty so getDadosVeiculosVinculado can iterate
	 * it without a null check.
	 */
	@ManyToMany
	@JoinTable(schema = "cte", name = "veiculo_vinculado", joinColumns = @JoinColumn(name = "veiculo_id"), inverseJoinColumns = @JoinColumn(name = "vinculado_id"))
	private List<VeiculoCte> veiculosVinculado = Lists.newArrayList();

	/**
	 * Reboque já ligado a um veículo de tração.
	 */
	@Column
	private boolean combinado = false;

	/**
	 * Wrapper Booleans with defaults: a new instance starts with ativo true and todasEmpresas
	 * false, but the setters can still store null.
	 */
	@Column
	private Boolean ativo = true;

	@Column
	private Boolean todasEmpresas = false;

	/**
	 * The initializer runs on every construction; when JPA loads a row it then overwrites the
	 * field with the persisted value through field access.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	@Embedded
	private Log log = new Log();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public String getRenavam() {
		return renavam;
	}

	public void setRenavam(String renavam) {
		this.renavam = renavam;
	}

	public String getTara() {
		return tara;
	}

	public void setTara(String tara) {
		this.tara = tara;
	}

	public String getCapacidadeKg() {
		return capacidadeKg;
	}

	public void setCapacidadeKg(String capacidadeKg) {
		this.capacidadeKg = capacidadeKg;
	}

	public String getCapacidadeM3() {
		return capacidadeM3;
	}

	public void setCapacidadeM3(String capacidadeM3) {
		this.capacidadeM3 = capacidadeM3;
	}

	public Integer getTipoVeiculo() {
		return tipoVeiculo;
	}

	public void setTipoVeiculo(Integer tipoVeiculo) {
		this.tipoVeiculo = tipoVeiculo;
	}

	public String getTipoRodado() {
		return tipoRodado;
	}

	public void setTipoRodado(String tipoRodado) {
		this.tipoRodado = tipoRodado;
	}

	public String getTipoCarroceria() {
		return tipoCarroceria;
	}

	public void setTipoCarroceria(String tipoCarroceria) {
		this.tipoCarroceria = tipoCarroceria;
	}

	public String getTipoPropriedade() {
		return tipoPropriedade;
	}

	public void setTipoPropriedade(String tipoPropriedade) {
		this.tipoPropriedade = tipoPropriedade;
	}

	public TerceiroCte getProprietario() {
		return proprietario;
	}

	public void setProprietario(TerceiroCte proprietario) {
		this.proprietario = proprietario;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	/**
	 * O município escolhido no campo com autocompletar é o próprio município do cadastro.
	 */
	@Override
	public Municipio getMunicipioAutoComplete() {
		return municipio;
	}

	/**
	 * Writes the same field as setMunicipio, so the autocomplete widget and the plain setter
	 * always see one value.
	 */
	@Override
	public void setMunicipioAutoComplete(Municipio municipio) {
		this.municipio = municipio;
	}

	public Motorista getMotorista() {
		return motorista;
	}

	public void setMotorista(Motorista motorista) {
		this.motorista = motorista;
	}

	public List<VeiculoCte> getVeiculosVinculado() {
		return veiculosVinculado;
	}

	/**
	 * The list passed in must not be null, because getDadosVeiculosVinculado iterates it without a
	 * check.
	 */
	public void setVeiculosVinculado(List<VeiculoCte> veiculosVinculado) {
		this.veiculosVinculado = veiculosVinculado;
	}

	public boolean isCombinado() {
		return combinado;
	}

	public void setCombinado(boolean combinado) {
		this.combinado = combinado;
	}

	public Boolean getAtivo() {
		return ativo;
	}

	public void setAtivo(Boolean ativo) {
		this.ativo = ativo;
	}

	public Boolean getTodasEmpresas() {
		return todasEmpresas;
	}

	public void setTodasEmpresas(Boolean todasEmpresas) {
		this.todasEmpresas = todasEmpresas;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	/**
	 * Labels indexed by the numeric value of the two-digit codes; their lengths (7 and 6) set the
	 * point from which descricao returns "Outros".
	 */
	private static final String[] TIPOS_RODADO = { "Não aplicável", "Truck", "Toco", "Cavalo Mecânico", "VAN", "Utilitário", "Outros" };
	private static final String[] TIPOS_CARROCERIA = { "Não aplicável", "Aberta", "Fechada/Baú", "Granelera", "Porta Container", "Sider" };

	public String getDescricaoTipoRodado() {
		return descricao(tipoRodado, TIPOS_RODADO);
	}

	public String getDescricaoTipoCarroceria() {
		return descricao(tipoCarroceria, TIPOS_CARROCERIA);
	}

	/**
	 * Null gives "", otherwise the code is parsed and used as an index. Example: tipoRodado "03"
	 * gives index 3, "Cavalo Mecânico"; tipoCarroceria "06" gives 6, not below length 6, so
	 * "Outros".
	 */
	private static String descricao(String codigo, String[] descricoes) {
		if (codigo == null) {
			return "";
		}
		// A non-numeric code makes Integer.parseInt throw NumberFormatException, which reaches the
		// caller of the description getter.
		int indice = Integer.parseInt(codigo);
		return indice < descricoes.length ? descricoes[indice] : "Outros";
	}

	/**
	 * Plain concatenation, so a null renavam appears as the text "null"; toString returns this
	 * same string.
	 */
	public String getDadosVeiculo() {
		return "Placa: " + placa + " - RENAVAM: " + renavam;
	}

	/**
	 * As placas dos veículos vinculados, separadas por vírgula; vazio quando não há vínculo.
	 */
	public String getDadosVeiculosVinculado() {
		// The separator is added only once the buffer holds something: plates ABC1234 and XYZ9876
		// give "ABC1234, XYZ9876", one link gives just its plate.
		StringBuilder sb = new StringBuilder();
		for (VeiculoCte veiculo : veiculosVinculado) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(veiculo.getPlaca());
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return getDadosVeiculo();
	}


	/**
	 * Hashes only id: every unsaved instance gets 31 * 1 + 0 = 31, and the value changes once an
	 * id is assigned, so keep instances out of hash-based sets across their first persist.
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
		// Exact class comparison, so an instance of a subclass never equals a VeiculoCte, even
		// with the same id.
		if (getClass() != obj.getClass())
			return false;
		VeiculoCte other = (VeiculoCte) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
