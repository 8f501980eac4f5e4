package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe;

import java.io.Serializable;
import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Entity;

/**
 * Chave composta da NF-e: empresa emitente (id do cliente/fornecedor da empresa), número, série,
 * tipo de faturamento (0 entrada, 1 saída) e ambiente ("1" produção, "2" homologação).
 * As colunas (empresaid, numero, serie, tipofaturamento, ambiente) são também as chaves estrangeiras
 * das tabelas filhas da nota.
 */
@Embeddable
public class NotaFiscalId implements Serializable {

	/**
	 * JPA requires a composite key class to be Serializable and to compare by value through equals
	 * and hashCode.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Every key part is NOT NULL, so all five must be set before the note is saved.
	 */
	@Column(nullable = false)
	private Long empresaId;

	@Column(nullable = false)
	private Long numero;

	@Column(nullable = false)
	private Integer serie;

	@Column(nullable = false)
	private Integer tipoFaturamento;

	@Column(nullable = false, length = 1)
	private String ambiente;

	public Long getEmpresaId() {
		return empresaId;
	}

	public void setEmpresaId(Long empresaId) {
		this.empresaId = empresaId;
	}

	public Long getNumero() {
		return numero;
	}

	public void setNumero(Long numero) {
		this.numero = numero;
	}

	public Integer getSerie() {
		return serie;
	}

	public void setSerie(Integer serie) {
		this.serie = serie;
	}

	public Integer getTipoFaturamento() {
		return tipoFaturamento;
	}

	public void setTipoFaturamento(Integer tipoFaturamento) {
		this.tipoFaturamento = tipoFaturamento;
	}

	public String getAmbiente() {
		return ambiente;
	}

	public void setAmbiente(String ambiente) {
		this.ambiente = ambiente;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares, so equal keys always hash alike.
		return Objects.hash(empresaId, numero, serie, tipoFaturamento, ambiente);
	}

	/**
	 * Two ids are equal when all five key parts are equal (nulls compare equal to nulls).
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// Uses instanceof instead of getClass, so a subclass instance with the same five parts is
		// also equal; null fails this check.
		if (!(obj instanceof NotaFiscalId))
			return false;
		NotaFiscalId other = (NotaFiscalId) obj;
		return Objects.equals(empresaId, other.empresaId) && Objects.equals(numero, other.numero)
				&& Objects.equals(serie, other.serie) && Objects.equals(tipoFaturamento, other.tipoFaturamento)
				&& Objects.equals(ambiente, other.ambiente);
	}

	@Override
	public String toString() {
		return "NotaFiscalId [empresaId=" + empresaId + ", numero=" + numero + ", serie=" + serie
				+ ", tipoFaturamento=" + tipoFaturamento + ", ambiente=" + ambiente + "]";
	}

}
