/*
 * Sales taxation for this regime reuses every PIS, COFINS and ICMS rule of
 * LucroRealTributacaoVenda unchanged. Both constructors only forward their arguments, so any
 * change to that class applies here too.
 */
package br.com.velvonor.ecf.aplicacao.tributacaoVenda;

import br.com.velvonor.ecf.dominio.modelo.cfop.CFOP;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;

public class LucroPresumidoTributacaoVenda extends LucroRealTributacaoVenda {

	public LucroPresumidoTributacaoVenda(Produto produto, Date vigencia, CFOP cfop) {
		super(produto, vigencia, cfop);
	}

	public LucroPresumidoTributacaoVenda(Produto produto, Date vigencia, CFOP cfop, ClienteFornecedor clifor) {
		super(produto, vigencia, cfop, clifor);
	}

}
