package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialConta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialContaRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

/**
 * Service for one SaldoInicialConta, which must be set through the setter before salvar, deletar
 * or isDirty.
 */
public class SaldoInicialContaService extends VelvonorService<SaldoInicialConta> {

	// Atributos
	@SuppressWarnings("unused")
	private SaldoInicialConta saldoInicialConta;

	/**
	 * Método que salva a SaldoInicialConta no banco de dados
	 */
	public void salvar() {
		getRepository().saveOrUpdate(saldoInicialConta);
	}

	/**
	 * Método usado para deletar objeto saldoInicialConta
	 */
	public void deletar() {
		getRepository().delete(saldoInicialConta);
	}

	// Métodos

	/**
	 * Método que retorna a lista de todos os objetos de SaldoInicialConta
	 * 
	 * @return List<SaldoInicialConta>
	 */
	public List<SaldoInicialConta> getSaldosIniciais() {
		return getRepository().findAll();
	}

	/**
	 * Método que retorna a lista de saldos iniciais através da empresa e conta passada como parâmetro
	 * 
	 * @param empresa
	 */
	public List<SaldoInicialConta> findSaldoContaEmpresa(final Empresa empresa, final Conta conta) {
		// Filters by both company and account at the repository.
		return getRepository().findSaldoContaEmpresa(empresa, conta);
	}

	// Getters and Setters
	@Override
	protected SaldoInicialContaRepository getRepository() {
		return getInjector().getInstance(SaldoInicialContaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(saldoInicialConta);
	}

	public SaldoInicialConta getSaldoInicialConta() {
		return saldoInicialConta;
	}

	public void setSaldoInicialConta(SaldoInicialConta saldoInicialConta) {
		this.saldoInicialConta = saldoInicialConta;
	}

}
