/*
 * Persists, deletes and reads service-order parameters (ParametroOrdemServico) through the
 * inherited entity manager. Reads set the EclipseLink refresh hint so rows are reloaded from the
 * database. The by-id and by-company reads also call skipCache. findAll is limited to the company
 * from EmpresaHelper.getEmpresaLogada().
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.ParametroOrdemServico;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ordemServico.ParametroOrdemServicoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ParametroOrdemServicoRepositoryImpl extends EclipselinkRepository implements ParametroOrdemServicoRepository {

    @Transactional(log = true)
    @Override
    public void saveOrUpdate(ParametroOrdemServico modelo) {
        // A null id means a new row, so it is persisted. Otherwise the state is merged.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Transactional(log = true)
    @Override
    public void delete(ParametroOrdemServico modelo) {
        // The argument must be managed, because remove rejects detached entities.
        getEntityManager().remove(modelo);
    }

    @Override
    public ParametroOrdemServico find(Long id) {
        String q = "select c from ParametroOrdemServico c where c.id = :id";
        TypedQuery<ParametroOrdemServico> query = getEntityManager().createQuery(q, ParametroOrdemServico.class);
        query.setParameter("id", id);
        query.setHint(QueryHints.REFRESH, HintValues.TRUE);
        skipCache(query);
        return query.getSingleResult();
    }

    @Override
    public List<ParametroOrdemServico> findAll() {
        // Returns the logged-in company's rows with the highest id first. The query is refreshed
        // but, unlike the by-id and by-company reads, not passed to skipCache.
        String q = "select c from ParametroOrdemServico c where c.empresa = :empresa order by c.id desc";
        TypedQuery<ParametroOrdemServico> query = getEntityManager().createQuery(q, ParametroOrdemServico.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setHint(QueryHints.REFRESH, HintValues.TRUE);
        return query.getResultList();

    }

    @Override
    public ParametroOrdemServico findByEmpresa(Empresa empresa) {
        String q = "select c from ParametroOrdemServico c where c.empresa = :empresa";
        TypedQuery<ParametroOrdemServico> query = getEntityManager().createQuery(q, ParametroOrdemServico.class);
        query.setParameter("empresa", empresa);
        query.setHint(QueryHints.REFRESH, HintValues.TRUE);
        skipCache(query);
        // The query runs twice. An empty result returns null, and several rows for the company
        // make getSingleResult throw NonUniqueResultException.
        if (query.getResultList().isEmpty()) {
            return null;
        }
        return query.getSingleResult();
    }
}
