/*
 * Application service for quotations. It holds one working Orcamento, saves and deletes it through
 * an OrcamentoRepository taken from the injector, and forwards filtered and period queries
 * unchanged. refreshItensOrcamento reloads the held quotation's products from the repository, and
 * one lookup finds the quotation linked to a given NotaFiscal.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.NotaFiscal;
import br.com.velvonor.ecf.dominio.modelo.orcamento.Orcamento;
import br.com.velvonor.ecf.dominio.modelo.orcamento.OrcamentoRepository;

import java.util.Date;
import java.util.List;

public class OrcamentoService extends VelvonorService<Orcamento> {
    
    protected Orcamento orcamento;
    
    @Override
    protected OrcamentoRepository getRepository() {
        return getInjector().getInstance(OrcamentoRepository.class);
    }
    
    /**
     * Routes through the one-argument overload, so a change there applies to both save paths.
     */
    public void saveOrUpdate() {
        saveOrUpdate(orcamento);
    }
    
    public void saveOrUpdate(Orcamento orcamento) {
        getRepository().saveOrUpdate(orcamento);
    }
    
    /**
     * Deletes the held orcamento, not one passed in; set it first with setOrcamento.
     */
    public void delete() {
        getRepository().delete(orcamento);
    }
    
    public Orcamento find(Long idOrcamento) {
        return getRepository().find(idOrcamento);
    }
    
    public List<Orcamento> findAll() {
        return getRepository().findAll();
    }

    /**
     * Filters are forwarded unchanged; this service adds no defaults or validation.
     */
    public List<Orcamento> findAllOptimized(Date dataInicial, Date dataFinal, String tipoData, String statusFilter, Funcionario vendedor) {
        return getRepository().findAllOptimized(dataInicial, dataFinal, tipoData, statusFilter, vendedor);
    }
    
    public List<Orcamento> findAllEmpresaPeriodo(Empresa empresa, Date dtInicial, Date dtFinal, String tipoData) {
        return getRepository().findAllEmpresaPeriodo(empresa, dtInicial, dtFinal, tipoData);
    }
    
    public Orcamento getOrcamento() {
        return orcamento;
    }
    
    public void setOrcamento(Orcamento orcamento) {
        this.orcamento = orcamento;
    }
    
    public Orcamento findByNumero(Long numeroSequencial) {
        return getRepository().findByNumero(numeroSequencial);
    }
    
    public List<Orcamento> findByOrcamentosVencido() {
        return getRepository().findByOrcamentosVencido();
    }
    
    public List<Orcamento> findVincendos() {
        return getRepository().findVincendos();
    }
    
    /**
     * Reloads products only for a held quotation that has an id. A null or unsaved quotation is
     * left as it is, keeping whatever in-memory item list it has.
     */
    public void refreshItensOrcamento() {
    
        if (getOrcamento() != null && getOrcamento().getId() != null) {
            // The repository result replaces the product list outright, discarding unsaved item
            // edits on the held quotation.
            this.getOrcamento().setProdutos(getRepository().findItensByOrcamento(this.getOrcamento().getId()));
        }
    }
    
    public Orcamento findByNotaFiscal(NotaFiscal nota) {
        return getRepository().findByNotaFiscal(nota);
    }

	public List<Object[]> findVincendosViewPainel() {
		return getRepository().findVincendosViewPainel();
	}

	/**
	 * quantidadeResultados goes to the repository unchanged; no bounds are checked here.
	 */
	public List<Orcamento> getUltimosOrcamentosByCliente(ClienteFornecedor clifor, int quantidadeResultados) {
    	return getRepository().getUltimosOrcamentosByCliente(clifor, quantidadeResultados);
	}

	@Override
    public boolean isDirty() {
        return isDirtyObject(orcamento);
    }
}
