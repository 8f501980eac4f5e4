/*
 * Manages ControleValidadeProduto records through ControleValidadeProdutoRepository. It offers
 * save, delete, lookup by id, by NotaFiscalEntrada and by Produto, and a query by product and
 * date. A single entry can be held via setValidade for the no-argument salvar, remover and
 * isDirty. removerValidadeNotaFiscalEntrada combines the lookup by invoice with one delete per
 * entry.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra.NotaFiscalEntrada;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.ControleValidadeProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.Date;
import java.util.List;

public class ControleValidadeProdutoService extends VelvonorService<ControleValidadeProduto> {


	private ControleValidadeProduto validade;

	@Override
	protected ControleValidadeProdutoRepository getRepository() {
		return getInjector().getInstance(ControleValidadeProdutoRepository.class);
	}

	public void salvar() {
		getRepository().saveOrUpdate(validade);
	}

	public void salvar(ControleValidadeProduto validade) {
		getRepository().saveOrUpdate(validade);
	}

	public void remover() {
		getRepository().delete(validade);
	}

	public void remover(ControleValidadeProduto validade) {
		getRepository().delete(validade);
	}

	public List<ControleValidadeProduto> findAll() {
		return getRepository().findAll();
	}

	public ControleValidadeProduto find(Long id) {
		return getRepository().find(id);
	}

	public List<ControleValidadeProduto> findByNotaEntrada(NotaFiscalEntrada n) {
		return getRepository().findByNotaEntrada(n);
	}

	/**
	 * Loads every entry linked to the given nota and deletes them one at a time through
	 * remover(v). A null or empty result deletes nothing. For example, if three entries are found,
	 * the repository's delete is called three separate times.
	 */
	public void removerValidadeNotaFiscalEntrada(NotaFiscalEntrada nota) {
		List<ControleValidadeProduto> listValidadeProduto = findByNotaEntrada(nota);
		if (listValidadeProduto != null && !listValidadeProduto.isEmpty()) {
			for (ControleValidadeProduto v : listValidadeProduto) {
				remover(v);
			}
		}
	}

  public List<ControleValidadeProduto> retornaValidadesByProduto(Produto p) {
    return getRepository().retornaValidadesByProduto(p);
  }

  /**
   * Returns a single entry that the repository query picks for the product. Which entry it picks,
   * and whether the result can be null, is decided there.
   */
  public ControleValidadeProduto retornaDataValidadeMaisProximaByProduto(Produto p) {
    return getRepository().retornaDataValidadeMaisProximaByProduto(p);
  }

	public ControleValidadeProduto getValidade() {
		return validade;
	}

	public void setValidade(ControleValidadeProduto validade) {
		this.validade = validade;
	}

  public List<ControleValidadeProduto> findVencimentoProdutoPorData (Produto produto, Date dataValidade) {
    return getRepository().findVencimentoProdutoPorData(produto, dataValidade);
  }

	@Override
	public boolean isDirty() {
		return isDirtyObject(validade);
	}

}
