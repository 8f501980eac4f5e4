/*
 * Thin service over the vehicle mileage history repository. salvar, excluir and isDirty act on the
 * record held in historico, which setHistorico must set first; the other methods pass a vehicle
 * straight to repository queries.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.cte.modal.HistoricoKmVeiculo;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.HistoricoKmVeiculoRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;

import java.util.List;

public class HistoricoKmVeiculoService extends VelvonorService<HistoricoKmVeiculo> {

    private HistoricoKmVeiculo historico;

    /**
     * Persists the held record, so it acts on whatever setHistorico last stored.
     */
    public void salvar() {
        getRepository().saveOrUpdate(historico);
    }

    public List<HistoricoKmVeiculo> findAll() {
        return getRepository().findAll();
    }

    public HistoricoKmVeiculo find(Long id) {
        return getRepository().find(id);
    }

    public void excluir() {
        getRepository().delete(historico);
    }

    /**
     * Returns the repository's answer for this vehicle unchanged; how the last mileage is chosen
     * is decided by that query.
     */
    public Long getUltimaKmVeiculo(final VeiculoCte veiculo) {
        return getRepository().getUltimaKmVeiculo(veiculo);
    }

    public List<HistoricoKmVeiculo> getHistoricosVeiculo(final VeiculoCte veiculo) {
        return getRepository().getHistoricoVeiculo(veiculo);
    }

    @Override
    protected HistoricoKmVeiculoRepository getRepository() {
        return getInjector().getInstance(HistoricoKmVeiculoRepository.class);
    }

    @Override
    public boolean isDirty() {
        return isDirtyObject(historico);
    }

    public HistoricoKmVeiculo getHistorico() {
        return historico;
    }

    public void setHistorico(HistoricoKmVeiculo historico) {
        this.historico = historico;
    }

}
