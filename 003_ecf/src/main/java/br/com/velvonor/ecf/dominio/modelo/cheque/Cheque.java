/*
 * Defines a JPA entity for a cheque: number, value, dates, nominee, account, company and status,
 * plus the payable or receivable entries tied to it. Field initializers give a new cheque today's
 * date, the logged company from EmpresaHelper, status LANCADO and value zero. When JPA loads a
 * row, it first runs these initializers through the no-argument constructor and then replaces them
 * with the stored values. The nested StatusCheque enum supplies the display labels. getIsLancado
 * and getNumValorData derive their results from the status, number, value and date.
 */
package br.com.velvonor.ecf.dominio.modelo.cheque;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.validator.constraints.NotEmpty;

@Entity
public class Cheque implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ClienteFornecedor clienteNominal;

	@ManyToOne
	private Conta contaCheque;

	/**
	 * ContaPagarReceber.cheque owns this relation, so an entry added to the list is linked only if
	 * its cheque field is set too. Removing an entry from the list deletes its row on flush, and
	 * saving or deleting the cheque cascades to the entries.
	 */
	@OneToMany(mappedBy = "cheque", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ContaPagarReceber> contaPagamento = Lists.newArrayList();

	/**
	 * TemporalType.DATE drops the time of day, while dataCompensado keeps it as a timestamp.
	 */
	@Temporal(TemporalType.DATE)
	private Date data = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataCompensado;

	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String nominal;

	/**
	 * Bean Validation rejects a null or empty number with this message before the entity is
	 * persisted.
	 */
	@NotEmpty(message = "Informe o número do cheque")
	private String numero;

	private String observacao;

	@Temporal(TemporalType.DATE)
	private Date preDatado;

	@ManyToOne
	private SituacaoCheque situacao;

	/**
	 * With no EnumType given, the status is stored as its ordinal. Reordering or inserting
	 * StatusCheque constants would change the meaning of rows already saved, so new values belong
	 * at the end.
	 */
	@Enumerated
	private StatusCheque status = StatusCheque.LANCADO;

	private BigDecimal valor = BigDecimal.ZERO;

	private String valorExtenso;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getClienteNominal() {
		return clienteNominal;
	}

	public void setClienteNominal(ClienteFornecedor clienteNominal) {
		this.clienteNominal = clienteNominal;
	}

	public Conta getContaCheque() {
		return contaCheque;
	}

	public void setContaCheque(Conta contaCheque) {
		this.contaCheque = contaCheque;
	}

	public List<ContaPagarReceber> getContaPagamento() {
		return contaPagamento;
	}

	public void setContaPagamento(List<ContaPagarReceber> contaPagamento) {
		this.contaPagamento = contaPagamento;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Date getDataCompensado() {
		return dataCompensado;
	}

	public void setDataCompensado(Date dataCompensado) {
		this.dataCompensado = dataCompensado;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getNominal() {
		return nominal;
	}

	public void setNominal(String nominal) {
		this.nominal = nominal;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Date getPreDatado() {
		return preDatado;
	}

	public void setPreDatado(Date preDatado) {
		this.preDatado = preDatado;
	}

	public SituacaoCheque getSituacao() {
		return situacao;
	}

	public void setSituacao(SituacaoCheque situacao) {
		this.situacao = situacao;
	}

	public StatusCheque getStatus() {
		return status;
	}

	public void setStatus(StatusCheque status) {
		this.status = status;
	}

	/**
	 * Only a cheque still "Lançado" can be edited (the issue screen enables its fields by this).
	 */
	public boolean getIsLancado() {
		return status == StatusCheque.LANCADO;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public String getValorExtenso() {
		return valorExtenso;
	}

	public void setValorExtenso(String valorExtenso) {
		this.valorExtenso = valorExtenso;
	}

	/**
	 * The constructor argument is the label shown to users. The constant name is not shown and is
	 * not what gets persisted.
	 */
	public enum StatusCheque {
		LANCADO("Lançado"), COMPENSADO("Compensado"), CANCELADO("Cancelado"), A_COMPENSAR("A compensar"), DEVOLVIDO("Devolvido");

		private final String descricao;

		private StatusCheque(String descricao) {
			this.descricao = descricao;
		}

		public String getDescricao() {
			return descricao;
		}
	}
	/**
	 * Number, value and date of the cheque on one line.
	 */
	public String getNumValorData() {
		// A null value prints as zero in the JVM default locale's currency, a null date leaves the
		// last part empty, and a null number prints "Nº null". A new SimpleDateFormat is built on
		// each call, so no instance is shared between threads.
		return "Nº " + numero + " - " + NumberFormat.getCurrencyInstance().format(valor == null ? BigDecimal.ZERO : valor) + " - " + (data == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(data));
	}
}
