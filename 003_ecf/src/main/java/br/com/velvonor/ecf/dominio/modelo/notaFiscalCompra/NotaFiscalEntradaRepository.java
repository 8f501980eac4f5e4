/*
 * Persistence contract for NotaFiscalEntrada, adding to BasicRepository a lookup by access key, a
 * query over a date period, an item lookup by id, saving a supplier, and a delete that also
 * receives supplier-product links.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscalCompra;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.ProdutoFornecedor;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaFiscalEntradaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * Guice binds this interface to NotaFiscalEntradaRepositoryImpl when no explicit binding overrides
 * it.
 */
@ImplementedBy(NotaFiscalEntradaRepositoryImpl.class)
public interface NotaFiscalEntradaRepository extends BasicRepository<NotaFiscalEntrada> {

	public void saveFornecedor(final ClienteFornecedor clifor);

	public void delete(NotaFiscalEntrada modelo, List<ProdutoFornecedor> produtosFornecedores);

	public NotaFiscalEntrada getChaveAcessoNotaFiscal(final String chaveAcesso);

	public List<NotaFiscalEntrada> getNotasFiscaisEntradaPeriodo(final Date dataInicial, final Date dataFinal, final boolean emissao);

	public ItemNotaFiscalEntrada getItemNotaFiscalEntrada(final Long id);
}
