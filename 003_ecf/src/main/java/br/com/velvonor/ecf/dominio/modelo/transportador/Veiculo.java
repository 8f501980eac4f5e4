/*
 * Veiculo is a JPA entity for a vehicle that belongs to a Transportador and is registered to a
 * Municipio. It is also exposed through IVeiculoNotaFiscal and IMunicipioAutoComplete. The
 * autocomplete accessors and the plain municipio accessors read and write the same field, so
 * whatever the widget picks is the value that @NotNull checks on validation. Identity is the
 * database id, so instances can only be told apart by value once they have been saved.
 */
package br.com.velvonor.ecf.dominio.modelo.transportador;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.customizers.VeiculoCustomizer;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;
import br.com.velvonor.ecf.telas.widgets.autocomplete.IMunicipioAutoComplete;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.validation.constraints.NotNull;

import org.eclipse.persistence.annotations.Customizer;

@Entity
@Customizer(VeiculoCustomizer.class)
public class Veiculo implements Serializable, IVeiculoNotaFiscal, IMunicipioAutoComplete {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY leaves the id null until the database inserts the row, and equals and hashCode
	 * below key on that id.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	// set false by VeiculoCustomizer when the veículo is removed
	private boolean ativo = true;

	private String codigoAntt;

	private String dadosVeiculo;

	/**
	 * Bean Validation reports "Selecione um município" when this is null. The placa, codigoAntt
	 * and dadosVeiculo strings carry no constraint.
	 */
	@ManyToOne
	@NotNull(message = "Selecione um município")
	private Municipio municipio;

	private String placa;

	@ManyToOne
	private Transportador transportador;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCodigoAntt() {
		return codigoAntt;
	}

	public void setCodigoAntt(String codigoAntt) {
		this.codigoAntt = codigoAntt;
	}

	public String getDadosVeiculo() {
		return dadosVeiculo;
	}

	public void setDadosVeiculo(String dadosVeiculo) {
		this.dadosVeiculo = dadosVeiculo;
	}

	public Municipio getMunicipio() {
		return municipio;
	}

	public void setMunicipio(Municipio municipio) {
		this.municipio = municipio;
	}

	/**
	 * Delegates to the plain accessor instead of touching the field, so the widget and the form
	 * always share one municipio.
	 */
	@Override
	public Municipio getMunicipioAutoComplete() {
		return getMunicipio();
	}

	@Override
	public void setMunicipioAutoComplete(Municipio municipio) {
		setMunicipio(municipio);
	}

	public String getPlaca() {
		return placa;
	}

	public void setPlaca(String placa) {
		this.placa = placa;
	}

	public Transportador getTransportador() {
		return transportador;
	}

	public void setTransportador(Transportador transportador) {
		this.transportador = transportador;
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// Every unsaved instance hashes to 0, and the hash changes to the id's hash once the id is
		// set.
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
		// A null id never matches, so two new vehicles differ unless they are the same reference.
		// The exact-class check above rejects subclasses even when the ids are equal. For example,
		// two separate instances that both have id 7 are equal.
		return id != null && id.equals(((Veiculo) obj).id);
	}
}
