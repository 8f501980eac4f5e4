/*
 * Query contract for return and exchange records built on BasicRepository. Guice binds it to
 * DevolucaoTrocaProdutoRepositoryImpl wherever it is injected without an explicit binding.
 * Listings come all-time or for a date range, for completed records, cancelled records or both.
 * findUltimoNumero returns a single Long.
 */
package br.com.velvonor.ecf.dominio.modelo.devolucaoProduto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DevolucaoTrocaProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(DevolucaoTrocaProdutoRepositoryImpl.class)
public interface DevolucaoTrocaProdutoRepository extends BasicRepository<DevolucaoTrocaProduto> {

	public List<DevolucaoTrocaProduto> findAllConcluidas();

	public List<DevolucaoTrocaProduto> findConcluidasPeriodo(Date dataInicial, Date dataFinal);

	public List<DevolucaoTrocaProduto> findAllCancelados();

	public List<DevolucaoTrocaProduto> findCanceladasPeriodo(Date dataInicial, Date dataFinal);

	public List<DevolucaoTrocaProduto> findAllPeriodo(Date dataInicial, Date dataFinal);

	public Long findUltimoNumero();

	public List<DevolucaoTrocaProduto> findAllPeriodoOptimized(Date dataInicial, Date dataFinal, Boolean canceladas);
}
