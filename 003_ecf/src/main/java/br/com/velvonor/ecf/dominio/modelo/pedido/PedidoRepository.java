/*
 * Query operations for Pedido on top of the generic BasicRepository: lookup by number, due-date
 * and date-range filters, item loading, a customer's latest orders, and the fiscal documents
 * linked to an order.
 */
package br.com.velvonor.ecf.dominio.modelo.pedido;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.CupomFiscal;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.movimentacao.AuxiliarVenda;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfc.NotaFiscalConsumidor;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PedidoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

/**
 * When no explicit Guice binding exists, injecting this interface supplies PedidoRepositoryImpl.
 */
@ImplementedBy(PedidoRepositoryImpl.class)
public abstract interface PedidoRepository extends BasicRepository<Pedido>{

	Long getUltimoNumero();

	Pedido findByNumero(Long numero);

	List<Pedido> findVincendos();

	List<Pedido> findFiltrosVencimento(Date dataDe, Date dataAte);

	List<Pedido> findFiltrosDatas(Date dataDe, Date dataAte, boolean inEmitidos, boolean inRecebidos, boolean inCancelados);

	/**
	 * Takes the same date range, inclusion flags, seller, status and situation filters as
	 * findAllOptimized.
	 */
	List<Pedido> findAll(Date dataDe, Date dataAte, boolean inEmitidos, boolean inRecebidos, boolean inCancelados, Funcionario vendedor, Status status, Situacao situacao);

	List<ItemPedido> findProdutos(Pedido pedido);

	List<Pedido> findPedidoPorFuncionarioCadastro(Long funcionarioId);
	
	/**
	 * Returns raw Object[] rows instead of entities, so callers read the values by position.
	 */
	List<Object[]> findVincendosViewPainel();
	
	List<Pedido> getUltimosPedidosByCliente(ClienteFornecedor clienteFornecedor, int qtdMostrar);
	
	List<Pedido> findAllOptimized(Date dataDe, Date dataAte, boolean inEmitidos, boolean inRecebidos, boolean inCancelados, Funcionario vendedor, Status status, Situacao situacao);
	
	String getStatusPedido(final Long orcamentoId);
	
	/**
	 * Each of the four linked-document lookups takes the order id rather than a Pedido and returns
	 * one kind of fiscal document.
	 */
	List<NotaFiscal> findNfeVinculadas(final Long id);
	
	List<NotaFiscalConsumidor> findNfceVinculadas(final Long id);
	
	List<CupomFiscal> findCfeVinculadas(final Long id);

	List<AuxiliarVenda> findPdvVinculadas(final Long id);

}
