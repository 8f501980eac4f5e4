/*
 * Read-only query service for a manager's dashboard. Each method forwards its date range and
 * filters to PainelDoGestorRepository and returns raw Object[] rows. Most of the queries also pass
 * the logged-in company from EmpresaHelper, but getDesempenhoFinanceiroPainel passes none. Nothing
 * is saved here, so isDirty returns false.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContaPagarReceber;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.pagamento.FormaPagamentoEnum;
import br.com.velvonor.ecf.dominio.modelo.painelGestor.PainelDoGestorRepository;

import java.util.Date;
import java.util.List;

/**
 * Typed on ContaPagarReceber but holds no entity field; its repository is the dashboard
 * repository.
 */
public class PainelDoGestorService extends VelvonorService<ContaPagarReceber> {

    @Override
    public boolean isDirty() {
	// No edited state is kept, so there is never anything unsaved.
	return false;
    }

    @Override
    protected PainelDoGestorRepository getRepository() {
	return getInjector().getInstance(PainelDoGestorRepository.class);
    }

    /**
     * Provisoes para o gestor
     */
    public List<Object[]> getContasPagarReceberForContasProvisionadasViewPainel(final Date dataInicial, final Date dataFinal,
	    final String filtro, final FormaPagamentoEnum formaPagamento) {
	// The company is read from EmpresaHelper at call time, so the query follows whichever company
	// is logged in when the method is called.
	return getRepository().getContasPagarReceberForContasProvisionadasViewPainel(dataInicial, dataFinal, filtro,
		EmpresaHelper.getEmpresaLogada(), formaPagamento);
    }

    public List<Object[]> getContasPagarReceberByFiltrosForContasBaixadasViewPainel(final Date dataInicial, final Date dataFinal,
	    final PagarReceberEnum tipo, final String numero) {
	// The argument order changes here: the company comes before tipo and numero, while in the
	// provisioned queries it follows filtro.
	return getRepository().getContasPagarReceberByFiltrosForContasBaixadasViewPainel(dataInicial, dataFinal,
		EmpresaHelper.getEmpresaLogada(), tipo, numero);
    }

    /**
     * Comparativo de provisoes para o gestor
     */
    public List<Object[]> getContasPagarReceberForContasProvisionadasComparativoViewPainel(final Date dataInicial, final Date dataFinal,
	    final String filtro, final FormaPagamentoEnum formaPagamento) {
	return getRepository().getContasPagarReceberForContasProvisionadasComparativoViewPainel(dataInicial, dataFinal, filtro,
		EmpresaHelper.getEmpresaLogada(), formaPagamento);
    }

    /**
     * Resumo de vendas para o gestor
     */
    public List<Object[]> getVendasPainel(final Date dataInicial, final Date dataFinal) {
	return getRepository().getVendasPainel(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada());
    }

    public List<Object[]> getDesempenhoFinanceiroPainel(final String ano, final boolean ultimos12meses, final Date dateStart,
	    final Date dateEnd) {
	// Unlike the other queries, this one forwards no company. The year, the last-12-months flag
	// and the date range go through as given.
	return getRepository().getDesempenhoFinanceiroPainel(ano, ultimos12meses, dateStart, dateEnd);
    }

    public List<Object[]> getVendas12MesesPainel(final Date dataInicial, final Date dataFinal) {
	return getRepository().getVendas12MesesPainel(dataInicial, dataFinal, EmpresaHelper.getEmpresaLogada());
    }

}
