/*
 * Wraps the KitProduto repository for a screen-style workflow. One kit is held in a field, and
 * salvar, remover and isDirty act on it. The finder methods and salvar(KitProduto) go straight to
 * the repository and leave the held kit alone. The repository is looked up from the injector on
 * every call rather than cached.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.List;

public class KitProdutoService extends VelvonorService<KitProduto> {

	/**
	 * Protected, so subclasses can reach the held kit. It stays null until setKitProduto is
	 * called; until then salvar, remover and isDirty pass null on.
	 */
	protected KitProduto modelo;

	@Override
	protected KitProdutoRepository getRepository() {
		return this.getInjector().getInstance(KitProdutoRepository.class);
	}

	public void salvar() {
		getRepository().saveOrUpdate(modelo);
	}

	public void salvar(KitProduto modelo) {
		getRepository().saveOrUpdate(modelo);
	}

	public void remover() {
		getRepository().delete(modelo);
	}

	public List<KitProduto> findAll() {
		return getRepository().findAll();
	}
	
	public List<KitProduto> findAll(Empresa empresa) {
		return getRepository().findAll(empresa);
	}

	public List<KitProduto> findAllDesativo() {
		return getRepository().findAllDesativadas();
	}

	public KitProduto find(Long id) {
		return getRepository().find(id);
	}
	
	public String[] getKitProdutoAutoComplete() {
		return this.getRepository().getKitProdutoAutoComplete();
	}
	
	public List<KitProduto> findAllByProduto(Produto produto) {
		return getRepository().findAllByProduto(produto);
	}
	
	public KitProduto getKitProduto() {
		return modelo;
	}

	public void setKitProduto(KitProduto marca) {
		this.modelo = marca;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(modelo);
	}

}
