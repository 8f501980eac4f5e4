/*
 * Extends the emitter's fiscal-document contract and IVenda with what a sale document also carries
 * here: recipient, employee, change value, sale origins, open cash register, expense/revenue
 * group, payment forms and a CNPJ list.
 */
package br.com.velvonor.ecf.aplicacao.interfaces;

import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita.GrupoDespesaReceita;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.IFormaPagamento;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;
import br.com.velvonor.emissordoc.aplicacao.interfaces.IDocumentoFiscal;

import java.math.BigDecimal;
import java.util.List;

public interface IDocFiscal extends IDocumentoFiscal, IVenda
{
	void setDestinatario(ClienteFornecedor destinatario);

	Funcionario getFuncionario();

	void setFuncionario(Funcionario funcionario);

	void setValorTroco(BigDecimal valorTroco);
	
	List<VendasOrigem> getOrigemVenda();

	public Caixa getCaixaAberto();
	public void setCaixaAberto(Caixa caixaAberto);
	
	GrupoDespesaReceita getGrupo();
	void setGrupo(GrupoDespesaReceita grupo);

	/**
	 * The wildcard lets each document return its own payment-form list type, but callers can only
	 * read from it and cannot add any element except null.
	 */
	public List<? extends IFormaPagamento> getFormasPagamento();

	List<String> getCnpjAutoXML();
}
