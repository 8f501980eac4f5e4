/*
 * JPA entity for one volume of an incoming note, holding its kind, count and gross and net
 * weights, attached through NotaFiscalEntrada.adicionarVolumeNotaFiscalEntrada.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class VolumeNotaFiscalEntrada implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String especieVolumes;

	/**
	 * Set by NotaFiscalEntrada.adicionarVolumeNotaFiscalEntrada; the parent's volume list has no
	 * mappedBy, so this column is mapped independently of that list's association.
	 */
	@ManyToOne
	private NotaFiscalEntrada notaFiscalEntrada;

	/**
	 * Both weights are null until set, unlike VolumeOrdemColeta, which starts them at zero.
	 */
	private BigDecimal pesoBruto;

	private BigDecimal pesoLiquido;

	/**
	 * Integer count, null until set, with no range check here.
	 */
	private Integer quantidadeVolumes;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getEspecieVolumes() {
		return especieVolumes;
	}

	public void setEspecieVolumes(String especieVolumes) {
		this.especieVolumes = especieVolumes;
	}

	public NotaFiscalEntrada getNotaFiscalEntrada() {
		return notaFiscalEntrada;
	}

	public void setNotaFiscalEntrada(NotaFiscalEntrada notaFiscalEntrada) {
		this.notaFiscalEntrada = notaFiscalEntrada;
	}

	public BigDecimal getPesoBruto() {
		return pesoBruto;
	}

	public void setPesoBruto(BigDecimal pesoBruto) {
		this.pesoBruto = pesoBruto;
	}

	public BigDecimal getPesoLiquido() {
		return pesoLiquido;
	}

	public void setPesoLiquido(BigDecimal pesoLiquido) {
		this.pesoLiquido = pesoLiquido;
	}

	public Integer getQuantidadeVolumes() {
		return quantidadeVolumes;
	}

	public void setQuantidadeVolumes(Integer quantidadeVolumes) {
		this.quantidadeVolumes = quantidadeVolumes;
	}
}
