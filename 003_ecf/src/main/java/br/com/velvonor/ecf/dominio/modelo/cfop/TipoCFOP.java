package br.com.velvonor.ecf.dominio.modelo.cfop;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

/**
 * The group a CFOP belongs to; entradaSaida is "E" for entries and "S" for exits.
 */
@Entity
public class TipoCFOP implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * This field has no setter, so it is only filled when the row is loaded.
	 */
	private String entradaSaida;

	public String getEntradaSaida() {
		return entradaSaida;
	}
}
