/*
 * Wraps ContasAgrupadasRepository so callers can save, merge, delete, load and query
 * ContasAgrupadas entries. A single ContasAgrupadas can be held in the service through
 * setContasAgrupadas. The no-argument salvar and isDirty both act on that held entity, so it has
 * to be set first. The query methods pass their filters straight to the repository. The two
 * baixadas views also add EmpresaHelper.getEmpresaLogada() as the first repository argument.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadas;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.ContasAgrupadasRepository;
import br.com.velvonor.ecf.dominio.modelo.contasPagarReceber.PagarReceberEnum;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;

import java.util.Date;
import java.util.List;

public class ContasAgrupadasService extends VelvonorService<ContasAgrupadas> {

	/**
	 * This is the entity that salvar() and isDirty() use. It starts null because the constructor
	 * does not set it.
	 */
	protected ContasAgrupadas contasAgrupadas;

	public ContasAgrupadasService() {
	}

	public void salvar() {
		getRepository().saveOrUpdate(this.contasAgrupadas);
	}

	public void salvar(ContasAgrupadas contasAgrupadas) {
		getRepository().saveOrUpdate(contasAgrupadas);
	}

	public ContasAgrupadas merge(ContasAgrupadas contasAgrupadas) {
		return getRepository().merge(contasAgrupadas);
	}

	public void excluir(ContasAgrupadas contasAgrupadas) {
		getRepository().delete(contasAgrupadas);
	}

	public ContasAgrupadas find(Long id) {
		return getRepository().find(id);
	}

	/**
	 * The repository is looked up from the injector on every call instead of being kept in a
	 * field.
	 */
	@Override
	protected ContasAgrupadasRepository getRepository() {
		return getInjector().getInstance(ContasAgrupadasRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(this.contasAgrupadas);
	}

	public ContasAgrupadas getContasAgrupadas() {
		return contasAgrupadas;
	}

	public void setContasAgrupadas(ContasAgrupadas contasAgrupadas) {
		this.contasAgrupadas = contasAgrupadas;
	}

	@Deprecated
	public List<ContasAgrupadas> getContasABaixarPeriodo(Date dataInicial, Date dataFinal, String opcaoDeData, ClienteFornecedor cliente) {
		return getRepository().getContasABaixarPeriodo(dataInicial, dataFinal, opcaoDeData, cliente);
	}

    /**
     * Rows come back as Object[], and their column layout is fixed by the repository query. Unlike
     * the two baixadas views, this method adds no company argument.
     */
    public List<Object[]> getContasAgrupadasForContasProvisionadasView(Date dataInicial, Date dataFinal, String opcaoDeData, ClienteFornecedor cliente) {
        return getRepository().getContasAgrupadasForContasProvisionadasView(dataInicial, dataFinal, opcaoDeData, cliente);
    }

    /**
     * Prepends EmpresaHelper.getEmpresaLogada() to the caller's filters, so the result depends on
     * what that helper returns at the moment of the call.
     */
    public List<Object[]> getContasAgrupadasForContasBaixadasView(Date dataInicial, Date dataFinal, PagarReceberEnum tipo, String numero) {
        return getRepository().getContasAgrupadasForContasBaixadasView(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, tipo, numero);
    }

    public List<ContasAgrupadas> getContasCartaoBaixadaPeriodo(Date dataInicial, Date dataFinal,  MaquinaCartao maquinaCartao) {
		return getRepository().getContasCartaoBaixadaPeriodo(dataInicial, dataFinal, maquinaCartao);
	}

    public List<Object[]> getContasAgrupadasForContasBaixadasCartaoCreditoView(Date dataInicial, Date dataFinal, PagarReceberEnum tipo, MaquinaCartao maquinaCartao) {
        return getRepository().getContasAgrupadasForContasBaixadasCartaoCreditoView(EmpresaHelper.getEmpresaLogada(), dataInicial, dataFinal, tipo, maquinaCartao);
    }

}
