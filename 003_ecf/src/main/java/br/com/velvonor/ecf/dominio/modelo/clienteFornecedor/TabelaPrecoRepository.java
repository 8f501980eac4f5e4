/*
 * Declares the price table queries by code, company, client or product, plus autocomplete text and
 * the default table of a client or a product; Guice injects TabelaPrecoRepositoryImpl unless a
 * module binds otherwise.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TabelaPrecoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TabelaPrecoRepositoryImpl.class)
public interface TabelaPrecoRepository extends BasicRepository<TabelaPreco> {

	public TabelaPreco findByCodigo(String codigo);

	public List<TabelaPreco> findAll(Empresa empresa);

	public List<TabelaPreco> findAll(ClienteFornecedor cliente);

	public List<TabelaPreco> findAll(Produto produto);

	public List<TabelaPreco> findAllDesativo();

	public List<TabelaPreco> findAllFilter(String filtro);

	public String[] getTabelaPrecoAutoComplete();

	/**
	 * Returns a TabelaPreco rather than a boolean, so the caller inspects the returned object.
	 */
	public TabelaPreco isCodigoCadastrado(String codigo);

	public TabelaPreco getTabelaPrecoPadrao(ClienteFornecedor clienteFornecedor);

	public TabelaPreco getTabelaPrecoPadrao(Produto produto);

	/**
	 * Returns the ClienteFornecedorTabelaPreco link objects for one table, not the clients
	 * themselves.
	 */
	public List<ClienteFornecedorTabelaPreco> getClientesVinculados(TabelaPreco tabela);

	public List<TabelaPreco> findAllSemUsuario(ClienteFornecedor clienteFornecedor);
}
