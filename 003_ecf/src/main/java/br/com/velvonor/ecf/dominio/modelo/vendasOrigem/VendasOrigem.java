/*
 * VendasOrigem persists references to up to eight other records: an AuxiliarServico, an
 * AuxiliarVenda, a SAT CupomFiscal, a NotaFiscal, a NotaFiscalConsumidor, a NotaFiscalServico, an
 * OrdemServico and a Pedido. Each reference is its own many-to-one foreign key. The class sets no
 * rule on how many of them are filled, so code reading a row has to check each one for null. There
 * is no logic beyond the accessors.
 */
package br.com.velvonor.ecf.dominio.modelo.vendasOrigem;

import br.com.velvonor.ecf.dominio.modelo.auxServico.AuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.modal.NotaFiscalServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.pedido.Pedido;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class VendasOrigem implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * IDENTITY, so the id stays null until the insert. The class does not override equals, so two
	 * instances of one row compare by reference.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Every reference here is optional and independent, and setting one does not clear the others.
	 * Under JPA defaults each field name also forms its join column name, so renaming a field
	 * changes the mapping.
	 */
	@ManyToOne
	private AuxiliarServico auxiliarServico;

	@ManyToOne
	private AuxiliarVenda auxiliarVenda;

	/**
	 * Points at a CupomFiscal. The SAT suffix appears only in this field's name.
	 */
	@ManyToOne
	private CupomFiscal cupomFiscalSAT;

	@ManyToOne
	private NotaFiscal notaFiscal;

	@ManyToOne
	private NotaFiscalConsumidor notaFiscalConsumidor;

	@ManyToOne
	private NotaFiscalServico notaFiscalServico;

	@ManyToOne
	private OrdemServico ordemServico;

	@ManyToOne
	private Pedido pedido;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuxiliarServico getAuxiliarServico() {
		return auxiliarServico;
	}

	public void setAuxiliarServico(AuxiliarServico auxiliarServico) {
		this.auxiliarServico = auxiliarServico;
	}

	public AuxiliarVenda getAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public CupomFiscal getCupomFiscalSAT() {
		return cupomFiscalSAT;
	}

	public void setCupomFiscalSAT(CupomFiscal cupomFiscalSAT) {
		this.cupomFiscalSAT = cupomFiscalSAT;
	}

	public NotaFiscal getNotaFiscal() {
		return notaFiscal;
	}

	public void setNotaFiscal(NotaFiscal notaFiscal) {
		this.notaFiscal = notaFiscal;
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public NotaFiscalServico getNotaFiscalServico() {
		return notaFiscalServico;
	}

	public void setNotaFiscalServico(NotaFiscalServico notaFiscalServico) {
		this.notaFiscalServico = notaFiscalServico;
	}

	public OrdemServico getOrdemServico() {
		return ordemServico;
	}

	public void setOrdemServico(OrdemServico ordemServico) {
		this.ordemServico = ordemServico;
	}

	public Pedido getPedido() {
		return pedido;
	}

	public void setPedido(Pedido pedido) {
		this.pedido = pedido;
	}
}
