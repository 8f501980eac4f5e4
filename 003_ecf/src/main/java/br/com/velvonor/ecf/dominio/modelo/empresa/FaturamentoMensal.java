package br.com.velvonor.ecf.dominio.modelo.empresa;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

/**
 * A company's revenue in one month (mes 1 to 12, ano as text), summed by the company repository
 * over the last twelve months.
 */
@Entity
public class FaturamentoMensal implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private Integer mes;

	/**
	 * The year is text, so ordering and comparison are by string. That matches numeric order only
	 * while all years have the same number of digits.
	 */
	private String ano;

	private BigDecimal valorFaturamento;

	@ManyToOne
	private Empresa empresa;
}
