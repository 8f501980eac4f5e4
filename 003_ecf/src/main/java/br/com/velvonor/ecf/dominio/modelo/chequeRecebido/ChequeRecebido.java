package br.com.velvonor.ecf.dominio.modelo.chequeRecebido;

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

/**
 * Unlike Cheque, this entity compares by id; see equals and hashCode.
 */
@Entity
public class ChequeRecebido implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	private String agencia;

	private String banco;

	private String bandaMagnetica;

	@ManyToOne
	private ClienteFornecedor cliente;

	/**
	 * Here the nominal holder is free text, while Cheque links it to a ClienteFornecedor through
	 * clienteNominal.
	 */
	private String clienteNominal;

	private String conta;

	@ManyToOne
	private Conta contaCheque;

	/**
	 * Saving the cheque saves these entries, and removing one from the list deletes its row on
	 * flush. On a loaded cheque, change the list in place rather than replacing it through
	 * setContas.
	 */
	@OneToMany(mappedBy = "chequeRecebido", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<ContaPagarReceber> contas = Lists.newArrayList();

	@Temporal(TemporalType.DATE)
	private Date data = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataCompensado;

	private String de;

	/**
	 * The initializer also runs when JPA builds the object for a load, before the stored value
	 * replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	private String numConta;

	@NotEmpty(message = "Informe o número do cheque")
	private String numero;

	private String observacao;

	private String para;

	@Temporal(TemporalType.DATE)
	private Date preDatado;

	@ManyToOne
	private SituacaoCheque situacao;

	/**
	 * The ordinal is stored. In this enum A_COMPENSAR is 1, while in StatusCheque it is 3, so the
	 * same stored number means different statuses in the two tables.
	 */
	@Enumerated
	private StatusChequeRecebido status = StatusChequeRecebido.LANCADO;

	private BigDecimal valor = BigDecimal.ZERO;

	private String valorExtenso;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getAgencia() {
		return agencia;
	}

	public void setAgencia(String agencia) {
		this.agencia = agencia;
	}

	public String getBanco() {
		return banco;
	}

	public void setBanco(String banco) {
		this.banco = banco;
	}

	public String getBandaMagnetica() {
		return bandaMagnetica;
	}

	public void setBandaMagnetica(String bandaMagnetica) {
		this.bandaMagnetica = bandaMagnetica;
	}

	public ClienteFornecedor getCliente() {
		return cliente;
	}

	public void setCliente(ClienteFornecedor cliente) {
		this.cliente = cliente;
	}

	public String getClienteNominal() {
		return clienteNominal;
	}

	public void setClienteNominal(String clienteNominal) {
		this.clienteNominal = clienteNominal;
	}

	public String getConta() {
		return conta;
	}

	public void setConta(String conta) {
		this.conta = conta;
	}

	public Conta getContaCheque() {
		return contaCheque;
	}

	public void setContaCheque(Conta contaCheque) {
		this.contaCheque = contaCheque;
	}

	public List<ContaPagarReceber> getContas() {
		return contas;
	}

	public void setContas(List<ContaPagarReceber> contas) {
		this.contas = contas;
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

	public String getDe() {
		return de;
	}

	public void setDe(String de) {
		this.de = de;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getNumConta() {
		return numConta;
	}

	public void setNumConta(String numConta) {
		this.numConta = numConta;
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

	public String getPara() {
		return para;
	}

	public void setPara(String para) {
		this.para = para;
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

	public StatusChequeRecebido getStatus() {
		return status;
	}

	public void setStatus(StatusChequeRecebido status) {
		this.status = status;
	}

	/**
	 * A cheque is open while it is still "Lançado" (not yet to be compensated, passed on, compensated or cancelled);
	 * the screen enables its fields by this.
	 */
	public boolean getIsAberto() {
		// Only LANCADO counts as open. A_COMPENSAR, REPASSADO, COMPENSADO and CANCELADO all leave
		// the fields locked.
		return status == StatusChequeRecebido.LANCADO;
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

	public enum StatusChequeRecebido {
		/**
		 * The order of the constants is the stored value; add new ones only at the end.
		 */
		LANCADO("Lançado"), A_COMPENSAR("A compensar"), REPASSADO("Repassado"), COMPENSADO("Compensado"), CANCELADO("Cancelado");

		private final String descricao;

		private StatusChequeRecebido(String descricao) {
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
		// A null value prints as zero currency, and a null date leaves the tail empty. The
		// formatter is built per call because SimpleDateFormat is not thread-safe.
		return "Nº " + numero + " - " + NumberFormat.getCurrencyInstance().format(valor == null ? BigDecimal.ZERO : valor) + " - " + (data == null ? "" : new SimpleDateFormat("dd/MM/yyyy").format(data));
	}

	/**
	 * Same row, same object: a save clears the EntityManager, so the screens compare other instances of one row.
	 */
	@Override
	public int hashCode() {
		// An unsaved cheque hashes to 0. The IDENTITY id arrives on insert, so the hash changes
		// after the first save.
		return id == null ? 0 : id.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Because getClass must match, an instance of a subclass is never equal to a
		// ChequeRecebido.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		// Two unsaved instances are never equal, even with identical data.
		return id != null && id.equals(((ChequeRecebido) obj).id);
	}
}
