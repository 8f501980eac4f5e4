/*
 * JPA entity in the notafiscal schema for a batch submitted under an Empresa, implementing ILote.
 * It holds the batch number, the prestador, the RPS count and totals for services, discounts and
 * calculation base. It also holds the return data: verification code, return code and message,
 * receipt number and receipt timestamp. The notes belong to the batch through
 * NotaFiscalServico.loteNfse, and this side only mirrors that link. The totals and the count are
 * plain fields set by callers, not derived from the notes in the list.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.emissornfse.shared.ILote;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Lote de RPS enviado à prefeitura (normalmente com um único RPS), numerado por empresa e ambiente.
 */
@Entity
@Table(schema = "notafiscal")
public class LoteNfse implements Serializable, ILote {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Independent of id; nothing in this class assigns it.
	 */
	@Column
	private Long numeroLote;

	@ManyToOne
	private Empresa empresa;

	/**
	 * The prestador is a ClienteFornecedor and is stored separately from empresa.
	 */
	@ManyToOne
	private ClienteFornecedor prestador;

	/**
	 * Not derived from notaFiscalServico.size(), so the count and the list can differ unless
	 * callers keep them in step.
	 */
	@Column
	private Long quantidadeRps;

	/**
	 * Two decimals with up to eleven digits before the point; the same applies to the other two
	 * totals.
	 */
	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalServicos = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalDescontos = BigDecimal.ZERO;

	@Column(precision = 13, scale = 2)
	private BigDecimal valorTotalBaseCalculo = BigDecimal.ZERO;

	@Column
	private String codigoVerificacao;

	/**
	 * The column holds at most 10 characters.
	 */
	@Column(length = 10)
	private String codigoRetorno;

	/**
	 * An explicit 255-character column.
	 */
	@Column(length = 255)
	private String mensagemRetorno;

	@Column
	private String numeroRecibo;

	/**
	 * TIMESTAMP keeps both the date and the time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date dataRecebimento;

	/**
	 * mappedBy makes NotaFiscalServico.loteNfse the owner, so adding a note to this list without
	 * setting that field persists no link.
	 */
	@OneToMany(mappedBy = "loteNfse")
	private List<NotaFiscalServico> notaFiscalServico = new ArrayList<>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getNumeroLote() {
		return numeroLote;
	}

	public void setNumeroLote(Long numeroLote) {
		this.numeroLote = numeroLote;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public ClienteFornecedor getPrestador() {
		return prestador;
	}

	public void setPrestador(ClienteFornecedor prestador) {
		this.prestador = prestador;
	}

	public Long getQuantidadeRps() {
		return quantidadeRps;
	}

	public void setQuantidadeRps(Long quantidadeRps) {
		this.quantidadeRps = quantidadeRps;
	}

	public BigDecimal getValorTotalServicos() {
		return valorTotalServicos;
	}

	public void setValorTotalServicos(BigDecimal valorTotalServicos) {
		this.valorTotalServicos = valorTotalServicos;
	}

	public BigDecimal getValorTotalDescontos() {
		return valorTotalDescontos;
	}

	public void setValorTotalDescontos(BigDecimal valorTotalDescontos) {
		this.valorTotalDescontos = valorTotalDescontos;
	}

	public BigDecimal getValorTotalBaseCalculo() {
		return valorTotalBaseCalculo;
	}

	public void setValorTotalBaseCalculo(BigDecimal valorTotalBaseCalculo) {
		this.valorTotalBaseCalculo = valorTotalBaseCalculo;
	}

	public String getCodigoVerificacao() {
		return codigoVerificacao;
	}

	public void setCodigoVerificacao(String codigoVerificacao) {
		this.codigoVerificacao = codigoVerificacao;
	}

	public String getCodigoRetorno() {
		return codigoRetorno;
	}

	public void setCodigoRetorno(String codigoRetorno) {
		this.codigoRetorno = codigoRetorno;
	}

	public String getMensagemRetorno() {
		return mensagemRetorno;
	}

	public void setMensagemRetorno(String mensagemRetorno) {
		this.mensagemRetorno = mensagemRetorno;
	}

	public String getNumeroRecibo() {
		return numeroRecibo;
	}

	public void setNumeroRecibo(String numeroRecibo) {
		this.numeroRecibo = numeroRecibo;
	}

	public Date getDataRecebimento() {
		return dataRecebimento;
	}

	public void setDataRecebimento(Date dataRecebimento) {
		this.dataRecebimento = dataRecebimento;
	}

	public List<NotaFiscalServico> getNotaFiscalServico() {
		return notaFiscalServico;
	}

	/**
	 * Replaces the list object itself; the notes keep whatever loteNfse they already reference.
	 */
	public void setNotaFiscalServico(List<NotaFiscalServico> notaFiscalServico) {
		this.notaFiscalServico = notaFiscalServico;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only id feeds the hash: 31 before save, and 31 + id.hashCode() after, for example 34 for
		// id 3.
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		LoteNfse other = (LoteNfse) obj;
		// Unsaved entities (no id yet) are equal only to themselves.
		return id != null && id.equals(other.id);
	}

}
