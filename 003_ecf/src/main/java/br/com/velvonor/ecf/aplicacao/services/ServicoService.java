/*
 * Service layer for service records (Servico). Most methods delegate to ServicoRepository, while a
 * few add logic: next-code calculation, duplicate checks that ignore the record being edited, and
 * a description-keyed map. The held `servico` field must be set before saveOrUpdate(), excluir,
 * isDirty and both duplicate checks, which read it.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.servico.HistoricoServicoCliente;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ServicoService extends VelvonorService<Servico> {

    /**
     * Record being edited; the no-argument save, excluir and the
     * isCodigoCadastrado/isDescricaoCadastrado checks read it.
     */
    protected Servico servico;

    public Servico getServico() {
        return servico;
    }

    public void setServico(Servico servico) {
        this.servico = servico;
    }

    @Override
    protected ServicoRepository getRepository() {
        return this.getInjector().getInstance(ServicoRepository.class);
    }

    public List<Servico> findAll() {
        return this.getRepository().findAll();
    }

    public List<Servico> findAll(Empresa empresa) {
        return this.getRepository().findAll(empresa);
    }

    public List<Servico> findAllDesativados() {
        return this.getRepository().findAllDesativados();
    }

    public Servico find(Long id) {
        return this.getRepository().find(id);
    }

    public Servico findByCodigoServico(Long codigoServico) {
        return this.getRepository().findByCodigoServico(codigoServico);
    }


    public void saveOrUpdate() {
        this.getRepository().saveOrUpdate(servico);
    }

    public void saveOrUpdate(Servico servico) {
        this.getRepository().saveOrUpdate(servico);
    }

    public void excluir() {
        this.getRepository().delete(servico);
    }

    /**
     * Last code 41 gives 42; when the repository returns null, as with no records, numbering
     * starts at 1.
     */
    public Long retornaProximoCodigo() {
        Long ultimoCodigo = this.getRepository().retornaUltimoCodigo();
        return (ultimoCodigo != null ? ultimoCodigo + 1 : 1);
    }

    /**
     * Requires a held servico with a non-null description, which is trimmed before lookup. A match
     * with the same id is the record itself and is not a duplicate. A match while the held id is
     * null, for an unsaved record, or with a different id returns true.
     */
    public boolean isDescricaoCadastrado() {
        Servico ser = this.getRepository().isDescricaoCadastrado(servico.getDescricao().trim());
        if (ser == null) {
            return false;
        } else if (servico.getId() != null && servico.getId().equals(ser.getId())) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same rule as isDescricaoCadastrado, applied to the service code without trimming.
     */
    public boolean isCodigoCadastrado() {
        Servico ser = this.getRepository().isCodigoCadastrado(servico.getCodigoServico());
        if (ser == null) {
            return false;
        } else if (servico.getId() != null && servico.getId().equals(ser.getId())) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean isDirty() {
        return this.isDirtyObject(servico);
    }

    /**
     * Scoped to the company returned by EmpresaHelper.getEmpresaLogada at call time.
     */
    public List<Servico> findOnlyServico() {
        return this.getRepository().findAllOnlyServico(EmpresaHelper.getEmpresaLogada());
    }

    /**
     * Keyed by description. When two services share a description, the later one in findAll order
     * replaces the earlier in the map.
     */
    public Map<String, Servico> getMapAcServico() {
        Map<String, Servico> codigoDescricao = new HashMap<>();
        for (Servico servico : this.findAll()) {
            codigoDescricao.put(servico.getDescricao(), servico);
        }
        return codigoDescricao;
    }

    public String[] getServicoAutoComplete() {
        return this.getRepository().getServicoAutoComplete();
    }

    public List<HistoricoServicoCliente> getHistoricoServicosClienteFornecedor(ClienteFornecedor clifor){
        return this.getRepository().getHistoricoServicosClienteFornecedor(clifor);
    }
}
