/*
 * UnidadeMedida persists a unit of measure: a sigla, a descrição, an active flag that starts true,
 * and embedded audit Log columns. Both texts must be non-empty to pass validation, and
 * getNomeExibicao joins them for display. A JsonObject for the ProVendas integration travels with
 * the object in memory only. Equality follows the database id, with the same null-id rules as
 * Veiculo.
 */
package br.com.velvonor.ecf.dominio.modelo.unidadeMedida;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.UnidadeMedidaCustomizer;

import com.google.gson.JsonObject;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;
import org.hibernate.validator.constraints.NotEmpty;

@Entity
@Customizer(UnidadeMedidaCustomizer.class)
public class UnidadeMedida implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private boolean ativo = true;

	@NotEmpty(message = "Informe a descrição")
	private String descricao;

	/**
	 * Transient, so it is never written to the table and is null on any instance freshly loaded
	 * from the database.
	 */
	@Transient
	private JsonObject integracaoProVendas;

	/**
	 * Embedded, so the Log columns sit in this entity's own table. It starts as a new Log, so it
	 * is not null on a new instance.
	 */
	@Embedded
	private Log log = new Log();

	@NotEmpty(message = "Informe a sigla")
	private String sigla;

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

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public JsonObject getIntegracaoProVendas() {
		return integracaoProVendas;
	}

	public void setIntegracaoProVendas(JsonObject integracaoProVendas) {
		this.integracaoProVendas = integracaoProVendas;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public String getSigla() {
		return sigla;
	}

	public void setSigla(String sigla) {
		this.sigla = sigla;
	}

	/**
	 * Joins sigla and descrição with " - ". For example, "KG" and "Quilograma" give "KG -
	 * Quilograma". If either part is null, the text "null" appears in its place.
	 */
	public String getNomeExibicao() {
		return sigla + " - " + descricao;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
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
		// A null id never equals anything except the same reference, even another unsaved unit
		// with the same sigla.
		return id != null && id.equals(((UnidadeMedida) obj).id);
	}
}
