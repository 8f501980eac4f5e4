/*
 * Service for accounts that keeps a current one in a field, with queries limited to the logged
 * company through EmpresaHelper. salvar(Conta) makes its argument the current account before
 * saving, so deletar and isDirty then act on it. getMapConta and getContasAutoComplete build the
 * same "description - id" strings from the company's bank accounts. A string chosen from the
 * autocomplete can therefore be looked up in the map.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.ContaRepository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContaService extends VelvonorService<Conta> {

	protected Conta conta;

	public void salvar() {
		getRepository().saveOrUpdate(conta);
	}

	/**
	 * Replaces the current account and then saves it, unlike the other services, whose argument
	 * overloads leave the field alone.
	 */
	public void salvar(Conta conta) {
		this.conta = conta;
		salvar();
	}

	public void deletar() {
		getRepository().delete(conta);
	}

	public List<Conta> getContasEmpresa() {
		return getRepository().findAll(EmpresaHelper.getEmpresaLogada());
	}

	public List<Conta> findAllDesativados() {
		return getRepository().findAllDesativados(EmpresaHelper.getEmpresaLogada());
	}

	public List<Conta> findAllBoleto() {
		return getRepository().findAllBoleto(EmpresaHelper.getEmpresaLogada());
	}

	public List<Conta> findAllBoletoConfigurado() {
		return getRepository().findAllBoletoConfigurado(EmpresaHelper.getEmpresaLogada());
	}

	public List<Conta> getContasBancariasEmpresa() {
		return getRepository().findAllBancarias(EmpresaHelper.getEmpresaLogada());
	}

	public List<Conta> getContasBancariasEmpresaPix() {
		return getRepository().findAllBancariasPix(EmpresaHelper.getEmpresaLogada());
	}

	public Conta getContaCaixa() {
		return getRepository().findContaCaixa();
	}

	public Long findUltimoId() {
		return getRepository().findProximoId();
	}

	@Override
	protected ContaRepository getRepository() {
		return getInjector().getInstance(ContaRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(conta);
	}

	public Conta getConta() {
		return conta;
	}

	public void setConta(Conta conta) {
		this.conta = conta;
	}

	public Conta findContaByID(String id) {
		return getRepository().findContaByID(id);
	}

	public String nossoNumeroAtualizado(Conta contaCorrente) {
		return getRepository().nossoNumeroAtualizado(contaCorrente);
	}

	/**
	 * Because the id is part of each key, two accounts with the same description don't overwrite
	 * each other. For example, "Main - 3" and "Main - 7" stay separate.
	 */
	public Map<String, Conta> getMapConta() {

		Map<String, Conta> codigoDescricao = new HashMap<>();
		for (Conta conta : getContasBancariasEmpresa()) {
			codigoDescricao.put(conta.getDescricao() + " - " + conta.getId(), conta);
		}
		return codigoDescricao;
	}

	public BigDecimal getSaldoConta(Conta conta) {
		return getRepository().findSaldoConta(conta);
	}

	/**
	 * Runs the same bank account query as getMapConta, and the array keeps the repository's order.
	 */
	public String[] getContasAutoComplete() {
		List<Conta> contas = getContasBancariasEmpresa();

		List<String> descricoes = Lists.newArrayList();
		for (Conta m : contas) {
			descricoes.add(m.getDescricao() + " - " + m.getId());
		}

		return descricoes.toArray(new String[descricoes.size()]);
	}

	public Conta find(Long id) {
		return getRepository().find(id);
	}

}
