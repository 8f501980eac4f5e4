/*
 * JPA entity for one panel ticket number: it belongs to a batch and a company and can point to a
 * sales helper record, a gourmet account or a consumer invoice. The class itself does not require
 * any of these links to be set or limit how many are. SenhaPainelRepository looks ticket numbers
 * up through each of these links.
 */
package br.com.velvonor.ecf.dominio.modelo.senhaPainel;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contaGourmet.ContaGourmet;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

@Entity
public class SenhaPainel implements Serializable {

	private static final long serialVersionUID = 1L;

	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * Optional link; a ticket created from a sale holds it, and getSenhaAuxiliarVenda looks the
	 * number up by it.
	 */
	@ManyToOne
	private AuxiliarVenda auxiliarVenda;

	/**
	 * Optional link searched by getSenhaContaGourmet.
	 */
	@ManyToOne
	private ContaGourmet contaGourmet;

	/**
	 * Defaults to the company logged in when the object is constructed.
	 */
	@ManyToOne
	private Empresa empresa = EmpresaHelper.getEmpresaLogada();

	/**
	 * The batch the number was drawn in; numeroJaSorteado checks for repeats only within one
	 * batch.
	 */
	@ManyToOne
	private LoteSenhaPainel lote;

	/**
	 * Optional link searched by getSenhaNFCe.
	 */
	@ManyToOne
	private NotaFiscalConsumidor notaFiscalConsumidor;

	/**
	 * The number shown on the panel; a wrapper type, so null until one is assigned.
	 */
	private Integer senha;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public AuxiliarVenda getAuxiliarVenda() {
		return auxiliarVenda;
	}

	public void setAuxiliarVenda(AuxiliarVenda auxiliarVenda) {
		this.auxiliarVenda = auxiliarVenda;
	}

	public ContaGourmet getContaGourmet() {
		return contaGourmet;
	}

	public void setContaGourmet(ContaGourmet contaGourmet) {
		this.contaGourmet = contaGourmet;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public LoteSenhaPainel getLote() {
		return lote;
	}

	public void setLote(LoteSenhaPainel lote) {
		this.lote = lote;
	}

	public NotaFiscalConsumidor getNotaFiscalConsumidor() {
		return notaFiscalConsumidor;
	}

	public void setNotaFiscalConsumidor(NotaFiscalConsumidor notaFiscalConsumidor) {
		this.notaFiscalConsumidor = notaFiscalConsumidor;
	}

	public Integer getSenha() {
		return senha;
	}

	public void setSenha(Integer senha) {
		this.senha = senha;
	}
}
