package br.com.velvonor.ecf.aplicacao.view;

import br.com.velvonor.ecf.dominio.modelo.movimentacao.IParcelaPagamento;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Parcela calculada na tela de pagamento, antes de ser copiada para a parcela do documento
 * (ParcelaPagamentoCfe, da nota etc.). Marca se é de cartão (débito ou crédito).
 */
public class ParcelaPagamento implements IParcelaPagamento {

	private Integer numeroParcela;
	private Date dataVencimento;
	private BigDecimal valor;
	/**
	 * cartao is not part of IParcelaPagamento, so code that holds only the interface cannot read
	 * it.
	 */
	private boolean cartao;

	@Override
	public Integer getNumeroParcela() {
		return numeroParcela;
	}

	@Override
	public void setNumeroParcela(Integer numeroParcela) {
		this.numeroParcela = numeroParcela;
	}

	@Override
	public Date getDataVencimento() {
		return dataVencimento;
	}

	@Override
	public void setDataVencimento(Date dataVencimento) {
		this.dataVencimento = dataVencimento;
	}

	@Override
	public BigDecimal getValor() {
		return valor;
	}

	@Override
	public void setValor(BigDecimal valor) {
		this.valor = valor;
	}

	public boolean isCartao() {
		return cartao;
	}

	public void setCartao(boolean cartao) {
		this.cartao = cartao;
	}
}
