/*
 * Derives a product price from a price table. The table applies a percentage or a fixed amount, as
 * a discount or an increase, to either the purchase cost or the commercial unit price. A null
 * table yields zero.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.TabelaPreco;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.math.BigDecimal;

public class TabelaPrecoHelper {

	public static BigDecimal calcularValorProduto(Produto produto, TabelaPreco tabelaPreco) {

		BigDecimal valorProduto = BigDecimal.ZERO;
		if (tabelaPreco != null) {
			if (tabelaPreco.getFormaOperacao().equals(TabelaPreco.FormaOperacao.PERCENTUAL)) {

				BigDecimal variacao;
				if (tabelaPreco.getTipoOperacao().equals(TabelaPreco.TipoOperacao.DESCONTO)) {
					// Example: a 10 percent discount gives (100 − 10) / 100 = 0.9, so a price of
					// 50.00 becomes 45.00. An increase of 10 gives 1.1.
					variacao = new BigDecimal(100).subtract(tabelaPreco.getValor());
				} else {
					variacao = new BigDecimal(100).add(tabelaPreco.getValor());
				}

				variacao = variacao.divide(new BigDecimal(100));

				// Cost is the base only when the table asks for it and the purchase value is
				// non-zero. Otherwise the commercial unit price is used.
				if (tabelaPreco.getBaseCalculoCustoProduto() && produto.getValorCompra().compareTo(BigDecimal.ZERO) != 0) {
					valorProduto = MoneyHelper.arredondarDuasCasas(produto.getValorCompra().multiply(variacao));
				} else {
					valorProduto = MoneyHelper.arredondarDuasCasas(produto.getValorUnitarioComercial().multiply(variacao));
				}

			} else {
				BigDecimal variacao = tabelaPreco.getValor();
				BigDecimal valorCalculo = produto.getValorUnitarioComercial();
				if (tabelaPreco.getBaseCalculoCustoProduto() && produto.getValorCompra().compareTo(BigDecimal.ZERO) != 0) {
					valorCalculo = produto.getValorCompra();
				}

				// Fixed mode: a discount of 5 on 50.00 gives 45.00, and an increase of 5 gives
				// 55.00.
				if (tabelaPreco.getTipoOperacao().equals(TabelaPreco.TipoOperacao.DESCONTO)) {
					valorProduto = MoneyHelper.arredondarDuasCasas(valorCalculo.subtract(variacao));
				} else {
					valorProduto = MoneyHelper.arredondarDuasCasas(valorCalculo.add(variacao));
				}
			}
		}

		return valorProduto;
	}

}
