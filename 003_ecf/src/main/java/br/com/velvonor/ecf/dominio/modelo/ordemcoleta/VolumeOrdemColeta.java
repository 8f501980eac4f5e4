/*
 * JPA entity for one volume of an OrdemColeta, describing the referenced invoice, a quantity, a
 * unit and weights. OrdemColeta.adicionarVolume sets its back reference, atualizarTotalizadores
 * sums its weights and invoice value, and getTotalVolumes parses its quantity text. Bean
 * validation requires a quantity and a unit of measure.
 */
package br.com.velvonor.ecf.dominio.modelo.ordemcoleta;

import br.com.velvonor.ecf.dominio.modelo.cte.enuns.UnidadeMedidaCteEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.NotEmpty;

@Entity
public class VolumeOrdemColeta implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataEmissaoNotaFiscal;

	private String descricao;

	private String numeroNotaFiscal;

	private String numeroPedido;

	/**
	 * Owning side of OrdemColeta.volumes; this field writes the foreign key, so a volume left with
	 * null here is saved unlinked.
	 */
	@ManyToOne
	private OrdemColeta ordemColeta;

	/**
	 * Weights start at zero, but the setters accept null, which atualizarTotalizadores then counts
	 * as zero.
	 */
	private BigDecimal pesoBruto = BigDecimal.ZERO;

	private BigDecimal pesoLiquido = BigDecimal.ZERO;

	/**
	 * Hibernate's NotEmpty rejects null and "" but accepts whitespace, which getTotalVolumes
	 * skips; the text must be a whole number such as "12" for that method to parse it.
	 */
	@NotEmpty(message = "Preencha a quantidade")
	private String quantidade;

	private String serieNotaFiscal;

	/**
	 * Required by validation and stored by constant name, so renaming a UnidadeMedidaCteEnum
	 * constant breaks existing rows.
	 */
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe a unidade de medida")
	private UnidadeMedidaCteEnum unidadeMedida;

	/**
	 * Null by default, unlike the weights; atualizarTotalizadores sums it as zero when null.
	 */
	private BigDecimal valorNotaFiscal;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Date getDataEmissaoNotaFiscal() {
		return dataEmissaoNotaFiscal;
	}

	public void setDataEmissaoNotaFiscal(Date dataEmissaoNotaFiscal) {
		this.dataEmissaoNotaFiscal = dataEmissaoNotaFiscal;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public String getNumeroNotaFiscal() {
		return numeroNotaFiscal;
	}

	public void setNumeroNotaFiscal(String numeroNotaFiscal) {
		this.numeroNotaFiscal = numeroNotaFiscal;
	}

	public String getNumeroPedido() {
		return numeroPedido;
	}

	public void setNumeroPedido(String numeroPedido) {
		this.numeroPedido = numeroPedido;
	}

	public OrdemColeta getOrdemColeta() {
		return ordemColeta;
	}

	public void setOrdemColeta(OrdemColeta ordemColeta) {
		this.ordemColeta = ordemColeta;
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

	public String getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(String quantidade) {
		this.quantidade = quantidade;
	}

	public String getSerieNotaFiscal() {
		return serieNotaFiscal;
	}

	public void setSerieNotaFiscal(String serieNotaFiscal) {
		this.serieNotaFiscal = serieNotaFiscal;
	}

	public UnidadeMedidaCteEnum getUnidadeMedida() {
		return unidadeMedida;
	}

	public void setUnidadeMedida(UnidadeMedidaCteEnum unidadeMedida) {
		this.unidadeMedida = unidadeMedida;
	}

	public BigDecimal getValorNotaFiscal() {
		return valorNotaFiscal;
	}

	public void setValorNotaFiscal(BigDecimal valorNotaFiscal) {
		this.valorNotaFiscal = valorNotaFiscal;
	}
}
