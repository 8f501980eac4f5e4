/*
 * Persists budget parameters (ParametroOrcamento) and reads them by id or by company through the
 * inherited entity manager. Both reads set the EclipseLink refresh hint and call skipCache, so
 * values come from the database rather than a cached copy.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamento;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.orcamento.ParametroOrcamentoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

import org.eclipse.persistence.config.HintValues;
import org.eclipse.persistence.config.QueryHints;

public class ParametroOrcamentoRepositoryImpl extends EclipselinkRepository implements
        ParametroOrcamentoRepository {

    @Transactional(log = true)
    @Override
    public void saveOrUpdate(ParametroOrcamento modelo) {
        // A null id means a new row, so it is persisted. Otherwise the state is merged.
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    @Override
    public void delete(ParametroOrcamento modelo) {

    }

    @Override
    public ParametroOrcamento find(Long id) {
        String q = "select c from ParametroOrcamento c where c.id = :id";
        TypedQuery<ParametroOrcamento> query = getEntityManager().createQuery(q, ParametroOrcamento.class);
        query.setParameter("id", id);
        query.setHint(QueryHints.REFRESH, HintValues.TRUE);
        skipCache(query);
        return query.getSingleResult();
    }

    @Override
    public List<ParametroOrcamento> findAll() {
        return null;
    }

    @Override
    public ParametroOrcamento findByEmpresa(Empresa empresa) {
        String q = "select c from ParametroOrcamento c where c.empresa = :empresa";
        TypedQuery<ParametroOrcamento> query = getEntityManager().createQuery(q, ParametroOrcamento.class);
        query.setParameter("empresa", empresa);
        query.setHint(QueryHints.REFRESH, HintValues.TRUE);
        skipCache(query);
        // The query runs twice. An empty result returns null, and more than one row for the
        // company makes getSingleResult throw NonUniqueResultException.
        if (query.getResultList().isEmpty()) {
            return null;
        }
        return query.getSingleResult();
    }

}
