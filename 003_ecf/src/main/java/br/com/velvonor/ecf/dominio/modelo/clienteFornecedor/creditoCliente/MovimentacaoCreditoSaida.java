/*
 * Persists one outgoing movement of a customer credit: the amount, its status and type, the
 * company, an optional note, and a link to the payment entry of the document that consumed the
 * credit. setFormaPagamento fills the link field that matches the runtime class of the payment it
 * receives. The isMov methods report which link is present. getOrigemMovimentacao and
 * getDataOrigemMovimentacao walk the links in a fixed order to describe the source document and
 * give its date. equals and hashCode rest only on the generated id.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

import br.com.velvonor.ecf.dominio.modelo.auxServico.FormaPagamentoAuxiliarServico;
import br.com.velvonor.ecf.dominio.modelo.cfe.FormaPagamentoCupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.FormaPagamentoDevolucaoProduto;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoAuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.FormaPagamentoNFS;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.FormaPagamentoNFC;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.FormaPagamentoNF;
import br.com.velvonor.ecf.dominio.modelo.pedido.FormaPagamentoPedido;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;
import javax.validation.constraints.NotNull;

import org.hibernate.validator.constraints.Length;

@Entity
public class MovimentacaoCreditoSaida implements Serializable {

	private static final long serialVersionUID = -7048606004245510664L;

	/**
	 * The database identity column assigns this on insert, so it stays null until the entity is
	 * persisted, and equals and hashCode depend on it.
	 */
	@Id
	@GeneratedValue(strategy = GenerationType.IDENTITY)
	private Long id;

	/**
	 * CascadeType.MERGE means merging this movement also merges the referenced credit; persist and
	 * remove are not cascaded to it.
	 */
	@ManyToOne(cascade = { CascadeType.MERGE })
	private CreditoCliente creditoCliente;

	/**
	 * Stored as the constant name, so renaming a StatusCreditoValeClienteEnum constant stops
	 * existing rows from mapping back to it.
	 */
	@Column
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o status do crédito")
	private StatusCreditoValeClienteEnum status;

	/**
	 * Also stored as the constant name, so VALE and CREDITO must keep their names for existing
	 * rows to load.
	 */
	@Column
	@Enumerated(EnumType.STRING)
	@NotNull(message = "Informe o tipo de crédito")
	private TipoCreditoValeClienteEnum tipo;

	/**
	 * Each of the following one-to-one links points to a payment entry of a different kind of
	 * document; the origin methods below read them to find where the credit was used.
	 */
	@OneToOne
	private FormaPagamentoNF formaPagamentoNfe;

	@OneToOne
	private FormaPagamentoNFC formaPagamentoNfce;

	@OneToOne
	private FormaPagamentoNFS formaPagamentoNFSe;

	@OneToOne
	private FormaPagamentoAuxiliarServico formaPagamentoAuxiliarServico;

	@OneToOne
	private FormaPagamentoAuxiliarVenda formaPagamentoAuxVenda;

	@OneToOne
	private FormaPagamentoDevolucaoProduto formaPagamentoDevolucaoProduto;

	@OneToOne
	private FormaPagamentoCupomFiscal formaPagamentoCupomFiscal;
	
	@OneToOne
	private FormaPagamentoPedido formaPagamentoPedido;
	
	@ManyToOne
	@NotNull(message = "Informe a empresa da movimentação")
	private Empresa empresa;

	/**
	 * Precision 18 with scale 2 allows up to 16 digits before the decimal point and two after, for
	 * example 1234.56.
	 */
	@Column(precision = 18, scale = 2)
	@NotNull(message = "Informe o valor")
	private BigDecimal valor;

	/**
	 * Mapped as a large object, but validation still caps it at 500 characters before saving.
	 */
	@Column
	@Lob
	@Length(max = 500, message = "A observação deve conter no máximo 500 caracateres")
	private String observacao;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public CreditoCliente getCreditoCliente() {
		return creditoCliente;
	}

	public void setCreditoCliente(CreditoCliente creditoCliente) {
		this.creditoCliente = creditoCliente;
	}

	public StatusCreditoValeClienteEnum getStatus() {
		return status;
	}

	public void setStatus(StatusCreditoValeClienteEnum status) {
		this.status = status;
	}

	public TipoCreditoValeClienteEnum getTipo() {
		return tipo;
	}

	public void setTipo(TipoCreditoValeClienteEnum tipo) {
		this.tipo = tipo;
	}

	public FormaPagamentoNFC getFormaPagamentoNfce() {
		return formaPagamentoNfce;
	}

	public void setFormaPagamentoNfce(FormaPagamentoNFC formaPagamentoNfce) {
		this.formaPagamentoNfce = formaPagamentoNfce;
	}

	public FormaPagamentoAuxiliarVenda getFormaPagamentoAuxVenda() {
		return formaPagamentoAuxVenda;
	}

	public void setFormaPagamentoAuxVenda(FormaPagamentoAuxiliarVenda formaPagamentoAuxVenda) {
		this.formaPagamentoAuxVenda = formaPagamentoAuxVenda;
}
	public FormaPagamentoDevolucaoProduto getFormaPagamentoDevolucaoProduto() {
		return formaPagamentoDevolucaoProduto;
}
	public void setFormaPagamentoDevolucaoProduto(
			FormaPagamentoDevolucaoProduto formaPagamentoDevolucaoProduto) {
		this.formaPagamentoDevolucaoProduto = formaPagamentoDevolucaoProduto;
}

	public FormaPagamentoCupomFiscal getFormaPagamentoCupomFiscal() {
		return formaPagamentoCupomFiscal;
	}

	public void setFormaPagamentoCupomFiscal(
			FormaPagamentoCupomFiscal formaPagamentoCupomFiscal) {
		this.formaPagamentoCupomFiscal = formaPagamentoCupomFiscal;
	}

	public FormaPagamentoNF getFormaPagamentoNfe() {
		return formaPagamentoNfe;
	}

	public void setFormaPagamentoNfe(FormaPagamentoNF formaPagamentoNfe) {
		this.formaPagamentoNfe = formaPagamentoNfe;
	}

	/**
	 * Each isMov check is true only when its own link is non-null and does not look at the other
	 * links.
	 */
	public boolean isMovAuxVenda(){
		if(formaPagamentoAuxVenda != null){
			return true;
		}
		return false;
	}

	public boolean isMovNfce(){
		if(formaPagamentoNfce != null){
			return true;
		}
		return false;
	}

	public boolean isMovNfe(){
		if(formaPagamentoNfe != null){
			return true;
		}
		return false;
	}

	public Empresa getEmpresa() {
		return empresa;
	}

	public void setEmpresa(Empresa empresa) {
		this.empresa = empresa;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public BigDecimal getValor() {
		return valor;
	}

	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public FormaPagamentoNFS getFormaPagamentoNFSe() {
		return formaPagamentoNFSe;
	}

	public void setFormaPagamentoNFSe(FormaPagamentoNFS formaPagamentoNFSe) {
		this.formaPagamentoNFSe = formaPagamentoNFSe;
	}

	public FormaPagamentoAuxiliarServico getFormaPagamentoAuxiliarServico() {
		return formaPagamentoAuxiliarServico;
	}

	public void setFormaPagamentoAuxiliarServico(
			FormaPagamentoAuxiliarServico formaPagamentoAuxiliarServico) {
		this.formaPagamentoAuxiliarServico = formaPagamentoAuxiliarServico;
	}

	/**
	 * Builds a label from the first non-null link in the order NFS-e, auxiliary service, auxiliary
	 * sale, NFC-e, NF-e, return; for example, an NFC-e numbered 123 yields "NFC-e n°: 123". It
	 * returns an empty string when none of these six links is set, including when only the coupon
	 * link is set. Each branch reads the parent document through the link without a null check, so
	 * that document must be loaded.
	 */
	public String getOrigemMovimentacao(){

		StringBuilder sb = new StringBuilder();

		if(getFormaPagamentoNFSe() != null){
			sb.append("RPS. n°: ");
			sb.append(getFormaPagamentoNFSe().getNotaFiscalServico().getNumeroRps());
		}else if(getFormaPagamentoAuxiliarServico() != null){
			sb.append("Serviço Aux. n°: ");
			sb.append(getFormaPagamentoAuxiliarServico()
					.getAuxiliarServico().getNumero());
		}else if(getFormaPagamentoAuxVenda() != null){
			sb.append("Venda Aux. n°: ");
			sb.append(getFormaPagamentoAuxVenda()
					.getAuxiliarVenda().getId());
		}else if(getFormaPagamentoNfce() != null){
			sb.append("NFC-e n°: ");
			sb.append(getFormaPagamentoNfce().getNotaFiscalConsumidor()
					.getNumero());
		}else if(getFormaPagamentoNfe() != null){
			sb.append("NF-e n°: ");
			sb.append(getFormaPagamentoNfe().getNotaFiscal().getNotaFiscalId().getNumero());
		}else if(getFormaPagamentoDevolucaoProduto() != null){
			sb.append("Devolução/Troca n°: ");
			sb.append(getFormaPagamentoDevolucaoProduto().getDevolucaoProduto().getId());
		}

		return sb.toString();
	}


	/**
	 * Reads the date from the same links but checks the return link before the NF-e. If both were
	 * set, this method and getOrigemMovimentacao would describe different documents. Returns null
	 * when none of the six links is set.
	 */
	public Date getDataOrigemMovimentacao(){

		if(getFormaPagamentoNFSe() != null){
			return getFormaPagamentoNFSe().getNotaFiscalServico()
					.getDataEmissaoRps();
		}else if(getFormaPagamentoAuxiliarServico() != null){
			return getFormaPagamentoAuxiliarServico()
					.getAuxiliarServico().getDataEmissao();
		}else if(getFormaPagamentoAuxVenda() != null){
			return getFormaPagamentoAuxVenda()
					.getAuxiliarVenda().getDataVenda();
		}else if(getFormaPagamentoNfce() != null){
			return getFormaPagamentoNfce().getNotaFiscalConsumidor()
					.getDataEmissao();
		}else if(getFormaPagamentoDevolucaoProduto() != null){
			return getFormaPagamentoDevolucaoProduto().getDevolucaoProduto()
					.getDataDevolucao();
		}else if(getFormaPagamentoNfe() != null){
			return getFormaPagamentoNfe().getNotaFiscal()
					.getDataEmissao();
		}
		return null;
	}

	/**
	 * Uses independent instanceof tests instead of else-if, so the argument is stored in every
	 * field whose type it matches. Fields already set are never cleared here, and a null argument
	 * matches no test and changes nothing.
	 */
	public void setFormaPagamento(IFormaPagamento formaPagamento) {

		if(formaPagamento instanceof FormaPagamentoCupomFiscal) {
			formaPagamentoCupomFiscal = (FormaPagamentoCupomFiscal) formaPagamento;
		}

		if(formaPagamento instanceof FormaPagamentoNFC) {
			formaPagamentoNfce = (FormaPagamentoNFC) formaPagamento;
		}

		if(formaPagamento instanceof FormaPagamentoAuxiliarVenda) {
			formaPagamentoAuxVenda = (FormaPagamentoAuxiliarVenda) formaPagamento;
		}

		if(formaPagamento instanceof FormaPagamentoNF) {
			formaPagamentoNfe = (FormaPagamentoNF) formaPagamento;
		}

		if(formaPagamento instanceof FormaPagamentoNFS) {
			formaPagamentoNFSe = (FormaPagamentoNFS) formaPagamento;
		}

		if(formaPagamento instanceof FormaPagamentoAuxiliarServico) {
			formaPagamentoAuxiliarServico = (FormaPagamentoAuxiliarServico) formaPagamento;
		}

		if(formaPagamento instanceof FormaPagamentoDevolucaoProduto) {
			formaPagamentoDevolucaoProduto = (FormaPagamentoDevolucaoProduto) formaPagamento;
		}
	}

	/**
	 * Hashes only the id: an unsaved entity gives 31*1+0 = 31, and id 5 gives 31+5 = 36.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	/**
	 * Two instances are equal when they have exactly the same class and equal ids, or both ids are
	 * null, so any two unsaved movements compare equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		MovimentacaoCreditoSaida other = (MovimentacaoCreditoSaida) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
