/*
 * Holds one CadastroFacilLancado being edited and passes saves and queries to a repository fetched
 * from the injector. Callers set the entity with setCadastroFacilLancado before salvar, which
 * saves or updates that field; isDirty checks the same field.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancado;
import br.com.velvonor.ecf.dominio.modelo.produto.cadastrofacil.CadastroFacilLancadoRepository;

import java.util.Date;
import java.util.List;

public class CadastroFacilLancadoService extends VelvonorService<CadastroFacilLancado> {

	/**
	 * Shared by salvar, isDirty and the accessors; it stays null until set.
	 */
	protected CadastroFacilLancado cadastroFacilLancado;

	public void salvar() {
		getRepository().saveOrUpdate(cadastroFacilLancado);
	}

	/**
	 * Saves a Produto through this repository, independent of the held entity.
	 */
	public void salvarProduto(Produto produto) {
		getRepository().salvarProduto(produto);
	}

	public List<CadastroFacilLancado> findAll() {
		return getRepository().findAll();
	}

	public List<CadastroFacilLancado> findAllPeriodo(Date dataInicial, Date dataFinal) {
		return getRepository().findAllPeriodo(dataInicial, dataFinal);
	}

	public CadastroFacilLancado find(final Long id) {
		return getRepository().find(id);
	}

	public CadastroFacilLancado findByChaveAcesso(String chaveAcesso) {
		return getRepository().findByChaveAcesso(chaveAcesso);
	}

	@Override
	protected CadastroFacilLancadoRepository getRepository() {
		return getInjector().getInstance(CadastroFacilLancadoRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(cadastroFacilLancado);
	}

	public CadastroFacilLancado getCadastroFacilLancado() {
		return cadastroFacilLancado;
	}

	public void setCadastroFacilLancado(CadastroFacilLancado cadastroFacilLancado) {
		this.cadastroFacilLancado = cadastroFacilLancado;
	}

}
