/*
 * Repository contract for Consignacao entities, bound by Guice to ConsignacaoRepositoryImpl,
 * adding queries by return state, by due date and by filter sets on top of the inherited
 * BasicRepository operations.
 */
package br.com.velvonor.ecf.dominio.modelo.emprestimo;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ConsignacaoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ConsignacaoRepositoryImpl.class)
public interface ConsignacaoRepository extends BasicRepository<Consignacao> {

	public List<Consignacao> findAllNaoDevolvidos();

	public List<Consignacao> findConsignacoesEmpresaVencidasHoje();

	/**
	 * Returns raw Object[] rows instead of entities, so callers must read columns by position, in
	 * the order the implementation selects them.
	 */
	public List<Object[]> findConsignacoesEmpresaVencidasHojeViewPainel();

	public List<Object[]> findConsignacoesFiltros(Date dataInicial, Date dataFinal, boolean abertas, boolean fechadas, boolean canceladas, Produto produto);

	/**
	 * Takes the same filter set as findConsignacoesFiltros plus a ClienteFornecedor; the three
	 * status flags are separate booleans, so any mix of abertas, fechadas and canceladas can be
	 * requested.
	 */
	public List<Object[]> findConsignacoesFiltrosCliente(Date dataInicial, Date dataFinal, boolean abertas, boolean fechadas, boolean canceladas, Produto produto, ClienteFornecedor cliente);
}
