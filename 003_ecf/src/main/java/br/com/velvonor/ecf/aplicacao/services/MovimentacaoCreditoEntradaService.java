/*
 * Handles incoming customer credit and voucher movements, passing saves and lookups to a
 * repository fetched from the injector on each call. The held movement, set through
 * setMovimentacaoCreditoEntrada, is what the no-argument saveOrUpdate and isDirty use, while the
 * overload saves whatever it is given. Lookups are by id, type, date and value, devolution, or
 * hash.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntrada;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoEntradaRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.devolucaoProduto.DevolucaoTrocaProduto;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class MovimentacaoCreditoEntradaService extends VelvonorService<MovimentacaoCreditoEntrada> {
	
	/**
	 * Protected, so subclasses and classes in this package can read it directly. It is null until
	 * the setter is called.
	 */
	protected MovimentacaoCreditoEntrada movimentacaoCreditoEntrada;

	public MovimentacaoCreditoEntradaService() {}
	
	public MovimentacaoCreditoEntrada getMovimentacaoCreditoEntrada() {
		return movimentacaoCreditoEntrada;
	}

	public void setMovimentacaoCreditoEntrada(MovimentacaoCreditoEntrada movimentacaoCreditoEntrada) {
		this.movimentacaoCreditoEntrada = movimentacaoCreditoEntrada;
	}
	@Override
	protected MovimentacaoCreditoEntradaRepository getRepository() {
		return getInjector().getInstance(MovimentacaoCreditoEntradaRepository.class);
	}
	
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(movimentacaoCreditoEntrada);
	}
	
	/**
	 * Saves the argument and leaves the held movement unchanged.
	 */
	public void saveOrUpdate(MovimentacaoCreditoEntrada movCredito) {
		getRepository().saveOrUpdate(movCredito);
	}
	
	public MovimentacaoCreditoEntrada findId(Long id) {
		return getRepository().find(id);
	}
	
	public List<MovimentacaoCreditoEntrada> findAll(){
		return getRepository().findAll();
	}
	
	public List<MovimentacaoCreditoEntrada> findAll(TipoCreditoValeClienteEnum tipo){
		return getRepository().findAll(tipo);
	}
	
	/**
	 * Matches a voucher by its date and value alone.
	 */
	public MovimentacaoCreditoEntrada findVale(Date dataMovVale, BigDecimal valorVale) {
		return getRepository().findVale(dataMovVale, valorVale);
	}
	
	public MovimentacaoCreditoEntrada findValeByDevolucao(DevolucaoTrocaProduto devolucao) {
		return getRepository().findValeByDevolucao(devolucao);
	}
	
	public MovimentacaoCreditoEntrada findValeValidoByDevolucao(DevolucaoTrocaProduto devolucao) {
		return getRepository().findValeValidoByDevolucao(devolucao);
	}
	
	public MovimentacaoCreditoEntrada findCreditoConcluidoByDevolucao(DevolucaoTrocaProduto devolucao) {
		return getRepository().findCreditoConcluidoByDevolucao(devolucao);
	}
	
	public MovimentacaoCreditoEntrada findValeHash(String hashVale) {
		return getRepository().findValeHash(hashVale);
	}
	
	/**
	 * Turns the repository lookup into a boolean: true when it returns a record, false when it
	 * returns null.
	 */
	public boolean isValeTroco(MovimentacaoCreditoEntrada vale) {
		MovimentacaoCreditoEntrada mov = getRepository().isValeTroco(vale);
		if(mov != null) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean isDirty() {
		return isDirtyObject(this.movimentacaoCreditoEntrada);
	}
	

}
