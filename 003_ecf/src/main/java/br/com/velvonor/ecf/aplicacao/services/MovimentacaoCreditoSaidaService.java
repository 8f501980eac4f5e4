/*
 * Handles outgoing customer credit and voucher movements. It saves through a repository fetched
 * from the injector and builds new movements already stamped with the logged-in company. The
 * factory methods only create objects. To persist one, a caller passes it to
 * saveOrUpdate(MovimentacaoCreditoSaida), or sets it as the held movement and calls
 * saveOrUpdate().
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaidaRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.StatusCreditoValeClienteEnum;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.TipoCreditoValeClienteEnum;

import java.util.List;

public class MovimentacaoCreditoSaidaService extends VelvonorService<MovimentacaoCreditoSaida> {
	
	/**
	 * Held movement used by saveOrUpdate() and isDirty. It is null until
	 * setMovimentacaoCreditoSaida is called.
	 */
	private MovimentacaoCreditoSaida movimentacaoCreditoSaida;

	public MovimentacaoCreditoSaidaService() {}
	
	public MovimentacaoCreditoSaida getMovimentacaoCreditoSaida() {
		return movimentacaoCreditoSaida;
	}

	public void setMovimentacaoCreditoSaida(MovimentacaoCreditoSaida MovimentacaoCreditoSaida) {
		this.movimentacaoCreditoSaida = MovimentacaoCreditoSaida;
	}

	@Override
	protected MovimentacaoCreditoSaidaRepository getRepository() {
		return getInjector().getInstance(MovimentacaoCreditoSaidaRepository.class);
	}
	
	public List<MovimentacaoCreditoSaida> findAll(){
		return getRepository().findAll();
	}
	
	public void saveOrUpdate() {
		getRepository().saveOrUpdate(movimentacaoCreditoSaida);
	}
	
	/**
	 * The parameter shadows the field, so this overload saves the argument, not the held movement.
	 */
	public void saveOrUpdate(MovimentacaoCreditoSaida movimentacaoCreditoSaida) {
		getRepository().saveOrUpdate(movimentacaoCreditoSaida);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(this.movimentacaoCreditoSaida); 
	}

	/**
	 * Example: passing a customer credit returns a movement tied to that credit, with status
	 * CONCLUIDO and type CREDITO; nothing is saved.
	 */
	public MovimentacaoCreditoSaida createMovimentacaoCredito(CreditoCliente creditoCliente) {
		MovimentacaoCreditoSaida movCredSaida = new MovimentacaoCreditoSaida();
		movCredSaida.setCreditoCliente(creditoCliente);
		movCredSaida.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movCredSaida.setStatus(StatusCreditoValeClienteEnum.CONCLUIDO);
		movCredSaida.setTipo(TipoCreditoValeClienteEnum.CREDITO);
		
		return movCredSaida;
	}
	
	/**
	 * Unlike createMovimentacaoCredito, this attaches no customer credit, and the movement starts
	 * as VALIDO with type VALE.
	 */
	public MovimentacaoCreditoSaida createMovimentacaoVale() {
		MovimentacaoCreditoSaida movCredSaida = new MovimentacaoCreditoSaida();
		movCredSaida.setEmpresa(EmpresaHelper.getEmpresaLogada());
		movCredSaida.setStatus(StatusCreditoValeClienteEnum.VALIDO);
		movCredSaida.setTipo(TipoCreditoValeClienteEnum.VALE);
		
		return movCredSaida;
	}
}
