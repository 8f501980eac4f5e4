/*
 * Wraps the product add-on repository around a held AdicionalProduto: a screen sets it with
 * setAdicional, then salvar or remover persist it, while the finder methods query the repository
 * directly. Optional add-on queries are limited to the logged-in company through EmpresaHelper,
 * and isDirty checks the held object through the base class.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProduto;
import br.com.velvonor.ecf.dominio.modelo.adicionalProduto.AdicionalProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

public class AdicionalProdutoService extends VelvonorService<AdicionalProduto> {

	protected AdicionalProduto adicional;

	public void salvar() {
		getRepository().saveOrUpdate(this.adicional);
	}
	
	public void remover() {
		getRepository().delete(this.adicional);
	}
	
	public List<AdicionalProduto> findAll(){
		return getRepository().findAll();
	}
	
	public List<AdicionalProduto> findAllOpcionais(){
		// The company is read from EmpresaHelper at call time, so the result follows whoever is
		// logged in when this runs.
		return getRepository().findAllOpcionais(EmpresaHelper.getEmpresaLogada());
	}

	public List<AdicionalProduto> findAll(Empresa empresa) {
		return getRepository().findAll(empresa);
	}
	
	public List<AdicionalProduto> findAllDesativados() {
		return getRepository().findAllDesativados();
	}
	
	public AdicionalProduto find(Long id){
		return getRepository().find(id);
	}
	
	/**
	 * Returns the matching entity, not a boolean; the adiciona flag goes to the repository
	 * unchanged.
	 */
	public AdicionalProduto isDescricaoTipoJaCadastrado(String descricao, boolean adiciona){
		return getRepository().isDescricaoTipoJaCadastrado(descricao, adiciona);
	}
	
	public AdicionalProduto findAdicionalByCodigo(String codigo){
		return getRepository().findAdicionalByCodigo(codigo);
	}
	
	public List<AdicionalProduto> findAllFilter(String filter){
		return getRepository().findAllFilter(filter);
	}

	public AdicionalProduto getAdicional() {
		return adicional;
	}

	public void setAdicional(AdicionalProduto adicional) {
		this.adicional = adicional;
	}
	
	public List<AdicionalProduto> findAllOpcionaisCom(){
		return getRepository().findAllOpcionaisCom();
	}
	
	public List<AdicionalProduto> findAllOpcionaisSem(){
		return getRepository().findAllOpcionaisSem();
	}
	
	@Override
	protected AdicionalProdutoRepository getRepository() {
		// The repository is fetched from the injector on every call instead of being kept in a
		// field.
		return getInjector().getInstance(AdicionalProdutoRepository.class);
	}

	public Long getUltimoCodigo() {
		return getRepository().getUltimoCodigo();
	}

	@Override
	public boolean isDirty() {
		return this.isDirtyObject(adicional);
	}
	
}
