/*
 * Holds one client's credit account for a company: the ClienteFornecedor, the owning Empresa,
 * lists of incoming and outgoing credit movements, and a stored balance. The movements own the
 * database link back to this account, and both lists cascade every persistence operation, so the
 * account and its movements are saved and removed together.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

@Entity
public class CreditoCliente implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	@ManyToOne
	private ClienteFornecedor clienteFornecedor;

	/**
	 * Starts as what EmpresaHelper.getEmpresaLogada() returns when the object is built; when JPA
	 * loads a row it overwrites this with the stored value.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The foreign key sits on each movement's creditoCliente field, so adding to this list alone
	 * does not link a movement; its creditoCliente must point here too. A movement taken out of
	 * the list is deleted on flush.
	 */
	@OneToMany(mappedBy = "creditoCliente", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<MovimentacaoCreditoEntrada> movimentacaoEntrada = Lists.newArrayList();

	@OneToMany(mappedBy = "creditoCliente", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<MovimentacaoCreditoSaida> movimentacaoSaida = Lists.newArrayList();

	/**
	 * Stored as set; nothing in this class sums the movement lists into it.
	 */
	private BigDecimal valorCredito;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public ClienteFornecedor getClienteFornecedor() {
		return clienteFornecedor;
	}

	public void setClienteFornecedor(ClienteFornecedor clienteFornecedor) {
		this.clienteFornecedor = clienteFornecedor;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public List<MovimentacaoCreditoEntrada> getMovimentacaoEntrada() {
		return movimentacaoEntrada;
	}

	public void setMovimentacaoEntrada(List<MovimentacaoCreditoEntrada> movimentacaoEntrada) {
		this.movimentacaoEntrada = movimentacaoEntrada;
	}

	public List<MovimentacaoCreditoSaida> getMovimentacaoSaida() {
		return movimentacaoSaida;
	}

	public void setMovimentacaoSaida(List<MovimentacaoCreditoSaida> movimentacaoSaida) {
		this.movimentacaoSaida = movimentacaoSaida;
	}

	public BigDecimal getValorCredito() {
		return valorCredito;
	}

	public void setValorCredito(BigDecimal valorCredito) {
		this.valorCredito = valorCredito;
	}
}
