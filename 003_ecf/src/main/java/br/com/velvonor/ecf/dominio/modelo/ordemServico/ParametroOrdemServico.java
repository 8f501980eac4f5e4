/*
 * Stores one company's service-order settings as a JPA entity: which sections get printed, the
 * default equipment label, the authorization term text, the starting order number and an optional
 * checklist of up to 24 entries. The unique index on empresa_id allows at most one row per
 * company. The checklist getter creates the list on first use, so it never returns null. Equality
 * and hashing depend only on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemServico;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.eclipse.persistence.annotations.Index;
import org.eclipse.persistence.annotations.Indexes;
import org.hibernate.validator.constraints.NotEmpty;

/**
 * Because the index is unique, inserting a second settings row for a company that already has one
 * fails at the database rather than in validation.
 */
@Entity
@Indexes(@Index(name = "parametro_ordemservico", columnNames = { "empresa_id" }, unique = true))
public class ParametroOrdemServico implements Serializable {

	private static final long serialVersionUID = -5556038996047012537L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// The company is required twice: the join column is NOT NULL in the schema, and bean
	// validation also rejects a null with its own message.
	@ManyToOne
	@JoinColumn(nullable = false)
	@NotNull(message = "Empresa deve ser preenchido.")
	private Empresa empresa;

	// Starts as "Equipamento" on a new instance; NotEmpty fails validation for null or an empty
	// string, so clearing it through the setter makes the entity invalid.
	@Column
	@NotEmpty(message = "O equipamento deve ser preenchido")
	private String nomeEquipamento = "Equipamento";
	
	@Column(length = 15)
	private Long diasUteisConclusao;
	
	@Lob
	@Column(columnDefinition = "VARCHAR(2000)")
	private String observacaoOrdem;

	// The print flags from here to imprimirObservacao are Boolean wrappers that start true only on
	// new instances; a row whose column is null loads as null, and their getters return that null
	// unchanged.
	@Column
	private Boolean imprimirProblemaConstatadoCliente = true;
	
	@Column
	private Boolean imprimirProblemaConstatadoTecnico = true;
	
	@Column
	private Boolean imprimirServicoExecutado = true;
	
	@Column
	private Boolean imprimirObservacao = true;

	// Primitive flag, so unlike the Boolean ones above its getter always yields true or false.
	@Column
	private boolean imprimirCamposBrancos = false;

	// The column default only shapes generated DDL; new objects take their value from the field
	// initializer.
	@Column(columnDefinition = "boolean default false")
	private boolean naoImprimirValores = false;

	@Column(columnDefinition = "boolean default true")
	private boolean insercaoUnitariaItensServicos = true;

	// Must be non-empty to pass validation and fit a 500-character column; new instances carry the
	// Portuguese default sentence.
	@Column(columnDefinition = "VARCHAR(500)")
	@NotEmpty(message = "O termo do pedido deve ser preenchido")
	private String mensagemTermoOrdemServico = "autorizo a execução do(s) serviço(s) nas condições acima discriminadas.";
	
	@Embedded
	private Log log = new Log();

	@Column(columnDefinition = "boolean default false")
	private boolean exportarObservacao;
	
	@Column
	private Long numInicialOrdem = 1L;
	
	@Column(name = "informar_valor_pre_ordem", columnDefinition = "boolean default false")
	private boolean informarValorPreOrdem = false;
	
	// Stored in a separate collection table rather than in this entity's table; the 24-entry cap
	// is checked only by bean validation, not by addChecklist.
	@Column(name = "checklist")
	@ElementCollection(targetClass = String.class)
	@Size(max=24, message = "Checklist pode conter no máximo 24 registros")
	private List<String> checklist;
	
	@Column(columnDefinition = "boolean default false")
	private Boolean habilitarChecklist = false;
	
	@Column(columnDefinition = "boolean default false")
	private Boolean exibirProdutoServicoChecklist = false;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getNomeEquipamento() {
		return nomeEquipamento;
	}

	public void setNomeEquipamento(String nomeEquipamento) {
		this.nomeEquipamento = nomeEquipamento;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Long getDiasUteisConclusao() {
		return diasUteisConclusao;
	}

	public void setDiasUteisConclusao(Long diasUteisConclusao) {
		this.diasUteisConclusao = diasUteisConclusao;
	}

	public String getObservacaoOrdem() {
		return observacaoOrdem;
	}

	public void setObservacaoOrdem(String observacaoOrdem) {
		this.observacaoOrdem = observacaoOrdem;
	}

	public Boolean getImprimirProblemaConstatadoCliente() {
		return imprimirProblemaConstatadoCliente;
	}

	public void setImprimirProblemaConstatadoCliente(Boolean imprimirProblemaConstatadoCliente) {
		this.imprimirProblemaConstatadoCliente = imprimirProblemaConstatadoCliente;
	}

	public Boolean getImprimirProblemaConstatadoTecnico() {
		return imprimirProblemaConstatadoTecnico;
	}

	public void setImprimirProblemaConstatadoTecnico(Boolean imprimirProblemaConstatadoTecnico) {
		this.imprimirProblemaConstatadoTecnico = imprimirProblemaConstatadoTecnico;
	}

	public Boolean getImprimirServicoExecutado() {
		return imprimirServicoExecutado;
	}

	public void setImprimirServicoExecutado(Boolean imprimirServicoExecutado) {
		this.imprimirServicoExecutado = imprimirServicoExecutado;
	}

	public Boolean getImprimirObservacao() {
		return imprimirObservacao;
	}

	public void setImprimirObservacao(Boolean imprimirObservacao) {
		this.imprimirObservacao = imprimirObservacao;
	}

	public String getMensagemTermoOrdemServico() {
		return mensagemTermoOrdemServico;
	}

	public void setMensagemTermoOrdemServico(String mensagemTermoOrdemServico) {
		this.mensagemTermoOrdemServico = mensagemTermoOrdemServico;
	}

	public boolean isExportarObservacao() {
		return exportarObservacao;
	}

	public void setExportarObservacao(boolean exportarObservacao) {
		this.exportarObservacao = exportarObservacao;
	}

	public Long getNumInicialOrdem() {
		return numInicialOrdem;
	}

	public void setNumInicialOrdem(Long numInicialOrdem) {
		this.numInicialOrdem = numInicialOrdem;
	}

	public boolean getImprimirCamposBrancos() {
	    return imprimirCamposBrancos;
	}

	public void setImprimirCamposBrancos(boolean imprimirCamposBrancos) {
	    this.imprimirCamposBrancos = imprimirCamposBrancos;
	}

	public boolean isInformarValorPreOrdem() {
		return informarValorPreOrdem;
	}
	
	public void setInformarValorPreOrdem(boolean informarValorPreOrdem) {
		this.informarValorPreOrdem = informarValorPreOrdem;
	}

	public boolean isNaoImprimirValores() {
		return naoImprimirValores;
	}

	public void setNaoImprimirValores(boolean naoImprimirValores) {
		this.naoImprimirValores = naoImprimirValores;
	}

	public boolean isInsercaoUnitariaItensServicos() {
		return insercaoUnitariaItensServicos;
	}

	public void setInsercaoUnitariaItensServicos(boolean insercaoUnitariaItensServicos) {
		this.insercaoUnitariaItensServicos = insercaoUnitariaItensServicos;
	}

	// Returns the live list itself, creating and keeping an empty one when the field is null, so
	// edits made to the returned list change this entity.
	public List<String> getChecklist() {
		if (checklist == null) {
			checklist = Lists.newArrayList();
		}
		return checklist;
	}

	// Keeps the given reference; null is accepted because the next get, add or remove replaces it
	// with an empty list.
	public void setChecklist(List<String> checklist) {
		this.checklist = checklist;
	}
	
	// Appends without checking for duplicates or the 24-entry limit: adding "A" twice leaves two
	// entries, and a 25th entry is only caught when the entity is validated.
	public void addChecklist(String descricao){
		if (checklist == null) {
			checklist = Lists.newArrayList();
		}
		checklist.add(descricao);
	}

	// Removes only the first entry equal to the description, and an absent value leaves the list
	// unchanged; the null check lets a removal run before anything was ever added.
	public void removeChecklist(String descricao){
		if (checklist == null) {
			checklist = Lists.newArrayList();
		}
		checklist.remove(descricao);
	}

	// Maps a null flag to false, so unboxing this result never throws; the other Boolean getters
	// here have no such guard.
	public Boolean getHabilitarChecklist() {
		return habilitarChecklist == null ? false : habilitarChecklist;
	}

	public void setHabilitarChecklist(Boolean habilitarChecklist) {
		this.habilitarChecklist = habilitarChecklist;
	}

	public Boolean getExibirProdutoServicoChecklist() {
		return exibirProdutoServicoChecklist;
	}

	public void setExibirProdutoServicoChecklist(Boolean exibirProdutoServicoChecklist) {
		this.exibirProdutoServicoChecklist = exibirProdutoServicoChecklist;
	}
	// Hashes only the id: every instance without an id yields 31 * 1 + 0 = 31, and the value
	// changes once persistence assigns an id.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	// Compares only ids and requires the exact same runtime class, so a subclass instance never
	// equals a base instance; two instances that both lack an id compare equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		ParametroOrdemServico other = (ParametroOrdemServico) obj;
		if (id == null) {
			if (other.id != null) {
				return false;
			}
		} else if (!id.equals(other.id)) {
			return false;
		}
		return true;
	}
}
