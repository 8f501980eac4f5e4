/*
 * JPA entity for one remessa batch of a Conta, holding the boletos it carries, when it was
 * processed, the directory the file went to, and its lote and daily sequence numbers. The lot
 * controls its boletos' lifecycle through cascade and orphan removal, while each BoletoGerado
 * holds the foreign key back to it.
 */
package br.com.velvonor.ecf.dominio.modelo.boleto;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.compartilhado.Log;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
public class LoteArquivoRemessa implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * cascade ALL persists, merges and removes the boletos along with the lot. orphanRemoval
	 * deletes a boleto from the database once it leaves this list, so taking a boleto out of a lot
	 * deletes it rather than just unlinking it.
	 */
	@OneToMany(mappedBy = "loteArquivoRemessa", cascade = CascadeType.ALL, orphanRemoval = true)
	private List<BoletoGerado> boletos = Lists.newArrayList();

	@ManyToOne
	private Conta contaCorrente;

	@Temporal(TemporalType.TIMESTAMP)
	private Date dataProcessamento;

	private String diretorioDestino;

	/**
	 * Set from EmpresaHelper.getEmpresaLogada() on construction, loads included, before a stored
	 * value replaces it.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * Embedded into the lot's own table, starting as a new Log.
	 */
	@Embedded
	private Log log = new Log();

	/**
	 * lote and sequencialDiario are only stored here; nothing in this class assigns or increments
	 * them.
	 */
	private Long lote;

	private Integer sequencialDiario;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public List<BoletoGerado> getBoletos() {
		return boletos;
	}

	public void setBoletos(List<BoletoGerado> boletos) {
		this.boletos = boletos;
	}

	public Conta getContaCorrente() {
		return contaCorrente;
	}

	public void setContaCorrente(Conta contaCorrente) {
		this.contaCorrente = contaCorrente;
	}

	public Date getDataProcessamento() {
		return dataProcessamento;
	}

	public void setDataProcessamento(Date dataProcessamento) {
		this.dataProcessamento = dataProcessamento;
	}

	public String getDiretorioDestino() {
		return diretorioDestino;
	}

	public void setDiretorioDestino(String diretorioDestino) {
		this.diretorioDestino = diretorioDestino;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public Log getLog() {
		return log;
	}

	public void setLog(Log log) {
		this.log = log;
	}

	public Long getLote() {
		return lote;
	}

	public void setLote(Long lote) {
		this.lote = lote;
	}

	public Integer getSequencialDiario() {
		return sequencialDiario;
	}

	public void setSequencialDiario(Integer sequencialDiario) {
		this.sequencialDiario = sequencialDiario;
	}
}
