/*
 * Declares the kit-product queries beyond BasicRepository: all kits of an Empresa, the deactivated
 * ones, those tied to a product, and a String array for autocomplete. Guice binds it to
 * KitProdutoRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.produto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.KitProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(KitProdutoRepositoryImpl.class)
public interface KitProdutoRepository extends BasicRepository<KitProduto> {

	List<KitProduto> findAll(Empresa empresa);

	List<KitProduto> findAllDesativadas();

	String[] getKitProdutoAutoComplete();

	List<KitProduto> findAllByProduto(Produto produto);
}
