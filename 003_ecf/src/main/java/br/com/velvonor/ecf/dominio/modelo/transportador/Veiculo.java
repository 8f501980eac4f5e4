package br.com.velvonor.ecf.dominio.modelo.transportador;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.emissordoc.aplicacao.interfaces.notas.IVeiculoNotaFiscal;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class Veiculo implements Serializable, IVeiculoNotaFiscal {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String codigoAntt;

	private String dadosVeiculo;

	@ManyToOne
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
}
