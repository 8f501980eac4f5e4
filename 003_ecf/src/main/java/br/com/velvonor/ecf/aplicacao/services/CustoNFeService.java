package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.MoneyHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.CustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.CustoNFeRepository;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.InformacaoCustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.ItemNotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LancamentoCustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscalId;

import java.math.BigDecimal;
import java.util.List;

/**
 * Service for the cost records of an NF-e; salvar() and excluir() with no argument act on the
 * custoNFe field set by setcustoNFe.
 */
public class CustoNFeService extends VelvonorService<CustoNFe>
{
	/**
	 * Objeto manipulado pela service
	 */
	private CustoNFe custoNFe;
	
	/**
	 * Salva objeto custoNFe da classe
	 */
	public void salvar()
	{
		getRepository().saveOrUpdate(custoNFe);
	}
	
	/**
	 * Recebe como parametro objeto custoNFe e salva
	 */
	public void salvar(CustoNFe custoNFe)
	{
		getRepository().saveOrUpdate(custoNFe);
	}
	
	/**
	 * Busca e retorna todos objetos da classe
	 */
	public List<CustoNFe> findAll()
	{
		return getRepository().findAll();
	}
	
	/**
	 * Recebe um ID como parametro, busca e retorna o objeto CustoNFe relacionado
	 * @return CustoNFe
	 */
	public CustoNFe find(Long id)
	{
		return getRepository().find(id);
	}

	/**
	 * Exclui objeto custoNFe da classe
	 */
	public void excluir()
	{
		getRepository().delete(custoNFe);
	}
	
	/**
	 * Exclui o objeto passado como parametro
	 * @param custoNFe
	 */
	public void excluir(CustoNFe custoNFe)
	{
		getRepository().delete(custoNFe);
	}
	
	@Override
	protected CustoNFeRepository getRepository()
	{
		return getInjector().getInstance(CustoNFeRepository.class);
	}

	@Override
	public boolean isDirty()
	{
		return isDirtyObject(custoNFe);
	}
	
	/*Getters and Setters*/
	public CustoNFe getcustoNFe()
	{
		return custoNFe;
	}

	public void setcustoNFe(CustoNFe custoNFe)
	{
		this.custoNFe = custoNFe;
	}
	
	/**
	 * Recebe como parametro o ID da nota e retorna objeto de custo relacionado
	 * @param notaFiscalId
	 * @return
	 */
	public CustoNFe findByNota(NotaFiscalId notaFiscalId) {
		return getRepository().findByNota(notaFiscalId);
	}
	

	/**
	 * Recebe como parametro um objeto CustoNFe e retorna o total dos lancamentos de custo
	 * @param custoNFe
	 * @return BigDecimal
	 */
	public BigDecimal getTotalLancamentoCusto(CustoNFe custoNFe){
		// Sums every cost entry; an empty list gives zero, and a null value in any entry makes add
		// throw.
		BigDecimal total = BigDecimal.ZERO;
		
		for(LancamentoCustoNFe lancamento: custoNFe.getLancamentoCustoNFe()){
			total = total.add(lancamento.getValor());
		}
		
		return total;
	}
	
	
	/**
	 * Recebe um objeto CustoNFe e um NotaFiscal e retorna InformacaoCustoNFe
	 * @param custoNFe
	 * @param notaFiscal
	 * @return InformacaoCustoNFe
	 */
	public InformacaoCustoNFe gerarInformacaoCustoNFe(CustoNFe custoNFe, NotaFiscal notaFiscal){
		InformacaoCustoNFe informacaoCusto = new InformacaoCustoNFe();
		
		//dados do destinatario
		informacaoCusto.setCnpjClienteNota(notaFiscal.getDestinatario().getCpfCnpjFormatado());
		informacaoCusto.setNomeClienteNota(notaFiscal.getDestinatario().getNomeRazao());
		
		//dados da nota
		informacaoCusto.setNumeroNota(notaFiscal.getNotaFiscalId().getNumero().toString());
		
		//informa nota de custo
		//se a nota de custo for nula, ir atraves da chave da nota recuperar objeto
		if(custoNFe == null){
			custoNFe = findByNota(notaFiscal.getNotaFiscalId());
		}
		informacaoCusto.setCustoNFe(custoNFe);
		
		//custo dos itens
		BigDecimal custoItensNota = BigDecimal.ZERO;
		for(ItemNotaFiscal itemNota: notaFiscal.getItensNotaFiscal()){
			// Item cost is quantity times the product's purchase price, with a missing price
			// counted as zero, e.g. 3 units at 2.50 add 7.50.
			custoItensNota = MoneyHelper.somar(custoItensNota, MoneyHelper.multiplicar(itemNota.getQuantidade(), itemNota.getProduto().getValorCompra()!=null?itemNota.getProduto().getValorCompra():BigDecimal.ZERO));
		}
		//alimenta o total de lucro bruto
		informacaoCusto.setLucroBrutoNota(MoneyHelper.subtrair(notaFiscal.getValorTotalNota(), custoItensNota));
		informacaoCusto.setCustoItens(custoItensNota);
		
		//custo total
		custoItensNota = custoItensNota.add(getTotalLancamentoCusto(custoNFe));
		informacaoCusto.setCustoTotalNota(custoItensNota);

		
		//total nota
		informacaoCusto.setValorTotalNota(notaFiscal.getValorTotalNota());
		
		//calcula percentual de custo na nota
		BigDecimal percentualCusto = BigDecimal.ZERO;
		// Cost share of the note in percent, e.g. cost 80 on a note of 200 gives 8000 / 200 = 40.
		percentualCusto = MoneyHelper.multiplicar(informacaoCusto.getCustoTotalNota(), MoneyHelper.ONE_HUNDRED);
		// A note total of zero reaches this division, so its outcome depends on
		// MoneyHelper.dividir.
		percentualCusto = MoneyHelper.dividir(percentualCusto, informacaoCusto.getValorTotalNota());
		
		informacaoCusto.setPercentualCusto(percentualCusto);
		
		//calcula o lucro baseado no custo
		BigDecimal lucroNota = BigDecimal.ZERO;
		// Net profit is the remaining percentage applied to the note total, e.g. 100 - 40 = 60, so
		// 200 * 60 / 100 = 120.
		BigDecimal percentualLucro = MoneyHelper.subtrair(MoneyHelper.ONE_HUNDRED, percentualCusto);
		lucroNota = MoneyHelper.multiplicar(informacaoCusto.getValorTotalNota(), percentualLucro);
		lucroNota = MoneyHelper.dividir(lucroNota, MoneyHelper.ONE_HUNDRED);
		informacaoCusto.setLucroLiquido(lucroNota);
		
		return informacaoCusto;
	}
}
