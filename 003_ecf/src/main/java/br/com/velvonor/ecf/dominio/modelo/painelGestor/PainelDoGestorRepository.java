/*
 * Declares the queries behind the manager's dashboard over ContaPagarReceber. Guice binds it to
 * PainelGestorRepositoryImpl through @ImplementedBy unless a module binds another class. Each
 * query returns raw Object[] rows whose columns the implementation defines, covering provisioned
 * and settled accounts, financial performance and sales over a date range.
 */
package br.com.velvonor.ecf.dominio.modelo.painelGestor;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.PainelGestorRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(PainelGestorRepositoryImpl.class)
public interface PainelDoGestorRepository extends BasicRepository<ContaPagarReceber> {

	public List<Object[]> getContasPagarReceberForContasProvisionadasViewPainel(Date dataInicial, Date dataFinal, String filtro, Empresa empresa, FormaPagamentoEnum formaPagamento);

	public List<Object[]> getContasPagarReceberByFiltrosForContasBaixadasViewPainel(Date dataInicial, Date dataFinal, Empresa empresa, PagarReceberEnum tipo, String numero);

	/**
	 * Takes the year as text, a last-12-months flag and an explicit range, and unlike the sales
	 * queries it has no company parameter.
	 */
	public List<Object[]> getDesempenhoFinanceiroPainel(String ano, boolean ultimos12meses, Date dateStart, Date dateEnd);

	public List<Object[]> getVendasPainel(Date dataInicial, Date dataFinal, Empresa empresa);

	public List<Object[]> getVendas12MesesPainel(Date dataInicial, Date dataFinal, Empresa empresa);

	public List<Object[]> getContasPagarReceberForContasProvisionadasComparativoViewPainel(Date dataInicial, Date dataFinal, String filtro, Empresa empresa, FormaPagamentoEnum formaPagamento);
}
