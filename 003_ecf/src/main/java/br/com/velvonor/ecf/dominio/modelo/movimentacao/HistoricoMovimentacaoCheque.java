/*
 * Logs a cheque movement at a point in time, for either an issued Cheque or a received
 * ChequeRecebido, owned by a company. The matching status fields are transient, so a status set on
 * an instance is available to the code that holds it but is not written and comes back null after
 * a reload.
 */
package br.com.velvonor.ecf.dominio.modelo.movimentacao;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque.StatusCheque;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido.StatusChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

@Entity
public class HistoricoMovimentacaoCheque implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Both cheque references are optional joins; nothing here stops both or neither from being
	 * set.
	 */
	@ManyToOne
	private Cheque chequeEmitido;

	@ManyToOne
	private ChequeRecebido chequeRecebido;

	/**
	 * Full timestamp, so several movements of one cheque on the same day keep their time of day.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	private Date data;

	/**
	 * Set from EmpresaHelper.getEmpresaLogada() when built.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Pairs with chequeEmitido while statusChequeRecebido pairs with chequeRecebido; neither is
	 * checked against the cheque it belongs with.
	 */
	@Transient
	private StatusCheque statusChequeEmitido;

	@Transient
	private StatusChequeRecebido statusChequeRecebido;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Cheque getChequeEmitido() {
		return chequeEmitido;
	}

	public void setChequeEmitido(Cheque chequeEmitido) {
		this.chequeEmitido = chequeEmitido;
	}

	public ChequeRecebido getChequeRecebido() {
		return chequeRecebido;
	}

	public void setChequeRecebido(ChequeRecebido chequeRecebido) {
		this.chequeRecebido = chequeRecebido;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public StatusCheque getStatusChequeEmitido() {
		return statusChequeEmitido;
	}

	public void setStatusChequeEmitido(StatusCheque statusChequeEmitido) {
		this.statusChequeEmitido = statusChequeEmitido;
	}

	public StatusChequeRecebido getStatusChequeRecebido() {
		return statusChequeRecebido;
	}

	public void setStatusChequeRecebido(StatusChequeRecebido statusChequeRecebido) {
		this.statusChequeRecebido = statusChequeRecebido;
	}


}
