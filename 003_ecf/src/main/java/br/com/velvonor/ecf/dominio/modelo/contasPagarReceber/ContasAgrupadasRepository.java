/*
 * Declares data access for grouped settlements, bound by Guice through @ImplementedBy to
 * ContasAgrupadasRepositoryImpl, so injection needs no module binding. Beyond BasicRepository it
 * adds a receipt-number lookup, merge, and period queries filtered by situation, client, company,
 * type or card machine.
 */
package br.com.velvonor.ecf.dominio.modelo.contasPagarReceber;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContasAgrupadasRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(ContasAgrupadasRepositoryImpl.class)
public interface ContasAgrupadasRepository extends BasicRepository<ContasAgrupadas> {

	Long findUltimoNumRecibo();

	ContasAgrupadas merge(ContasAgrupadas contasAgrupadas);

	/**
	 * Takes the same filters as getContasAgrupadasForContasProvisionadasView but returns whole
	 * entities instead of Object[] rows.
	 */
	@Deprecated
	List<ContasAgrupadas> getContasABaixarPeriodo(Date dataInicio, Date dataFim, String situacao, ClienteFornecedor cli);

	/**
	 * Rows come back as Object[], with a column order set by the implementing query, so readers
	 * must match that order.
	 */
	List<Object[]> getContasAgrupadasForContasProvisionadasView(Date dataInicio, Date dataFim, String situacao, ClienteFornecedor cli);

	List<ContasAgrupadas> getContasCartaoBaixadaPeriodo(Date dataInicio, Date dataFim, MaquinaCartao cartao);

	List<Object[]> getContasAgrupadasForContasBaixadasView(Empresa empresa, Date dataInicio, Date dataFim, PagarReceberEnum tipoContaFiltro, String situacao);

	List<Object[]> getContasAgrupadasForContasBaixadasCartaoCreditoView(Empresa empresa, Date dataInicio, Date dataFim, PagarReceberEnum tipoContaFiltro,
			MaquinaCartao cartao);
}
