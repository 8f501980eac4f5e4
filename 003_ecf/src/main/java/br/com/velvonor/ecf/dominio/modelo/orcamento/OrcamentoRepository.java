/*
 * Declares the queries for Orcamento records on top of the generic operations of BasicRepository.
 * Through @ImplementedBy, Guice injects OrcamentoRepositoryImpl wherever this interface is
 * requested, unless an explicit module binding overrides it. The date ranges, filters and limits
 * are applied by that implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.orcamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.OrcamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(OrcamentoRepositoryImpl.class)
public interface OrcamentoRepository extends BasicRepository<Orcamento> {

	Long getUltimoNumero();

	Orcamento findByNumero(Long numero);

	List<Orcamento> findByOrcamentosVencido();

	List<Orcamento> findAllEmpresaPeriodo(Empresa empresa, Date dataInicial, Date dataFinal, String consulta);

	List<Orcamento> findVincendos();

	/**
	 * Unlike findVincendos, this returns raw Object[] rows, so callers must read each column by
	 * its position as the implementation orders them.
	 */
	List<Object[]> findVincendosViewPainel();
	
	List<ItemOrcamento> findItensByOrcamento(Long id);

	List<Orcamento> getUltimosOrcamentosByCliente(ClienteFornecedor cliente, int quantidade);
	
	List<Orcamento> findAllOptimized(Date dataInicial, Date dataFinal, String consulta,String cfopTipoOperacao, Funcionario funcionario);

	Orcamento findByNotaFiscal(NotaFiscal notaFiscal);
}
