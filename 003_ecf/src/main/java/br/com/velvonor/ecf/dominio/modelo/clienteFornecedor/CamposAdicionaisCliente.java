/*
 * Persists one client's value for an additional field, kept as a large text column with an
 * embedded audit log, and checks that value against the field's type.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.CampoAdicional;
import br.com.velvonor.ecf.dominio.modelo.campoAdicional.TipoCampo;

import java.io.Serializable;

import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import org.apache.commons.lang3.StringUtils;

@Entity
public class CamposAdicionaisCliente implements Serializable {

	private static final long serialVersionUID = 2386109688137113329L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	@JoinColumn(nullable = false)
	private CampoAdicional campoAdicional;

	@Lob
	private String valor;

	/**
	 * Log
	 */
	@Embedded
	private Log log = new Log();

	public CamposAdicionaisCliente() {

	}

	/**
	 * Leaves valor null, so validar fails for a NUMERICO field until setValor supplies digits.
	 */
	public CamposAdicionaisCliente(CampoAdicional campoAdicional) {
		this.campoAdicional = campoAdicional;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CampoAdicional getCampoAdicional() {
		return campoAdicional;
	}

	public void setCampoAdicional(CampoAdicional campoAdicional) {
		this.campoAdicional = campoAdicional;
	}

	public String getValor() {
		return valor;
	}

	public void setValor(String valor) {
		this.valor = valor;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	/**
	 * Hash and equality use only campoAdicional, not id or valor, so two entries for the same
	 * field are equal and a hash-based set keeps just one of them.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((campoAdicional == null) ? 0 : campoAdicional.hashCode());
		return result;
	}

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
		CamposAdicionaisCliente other = (CamposAdicionaisCliente) obj;
		if (campoAdicional == null) {
			if (other.campoAdicional != null) {
				return false;
			}
		} else if (!campoAdicional.equals(other.campoAdicional)) {
			return false;
		}
		return true;
	}

	/**
	 * Requires campoAdicional and its tipoCampo to be set, since both are dereferenced before the
	 * switch. Only NUMERICO is checked; every other type passes.
	 */
	public void validar() throws Exception {
		TipoCampo tipo = this.getCampoAdicional().getTipoCampo();

		switch (tipo) {
		case NUMERICO:

			// StringUtils.isNumeric accepts digits only, so "123" passes while "-5", "1.5", an
			// empty string and null all throw.
			if (!StringUtils.isNumeric(valor)) {
				throw new Exception("O campo " + campoAdicional.getNome() + " só permite campos numéricos");
			}

			break;

		default:
			break;
		}

	}

}
