/*
 * Stores and queries ServicoNfse entities. Every read sets the eclipselink.refresh hint, so
 * EclipseLink reloads the rows from the database and overwrites its cached instances instead of
 * returning the cached state.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNFSeRepository;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public class ServicoNFSeRepositoryImpl extends EclipselinkRepository implements ServicoNFSeRepository {
    @Transactional (log = true)
    @Override
    public void saveOrUpdate(ServicoNfse modelo) {
        // A null id means a new entity and goes to persist; an existing one goes to merge.
        if (modelo.getId() != null){
            getEntityManager().merge(modelo);
        }else{
            getEntityManager().persist(modelo);
        }
    }

    @Transactional
    @Override
    public void delete(ServicoNfse modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public ServicoNfse find(Long id) {
        // Nothing is caught here, so an unknown id makes getSingleResult throw NoResultException
        // to the caller; findServico returns null instead.
        TypedQuery<ServicoNfse> q =createTypedQuery("select n from ServicoNfse n where n.id = :id ", ServicoNfse.class);
        q.setParameter("id",id);
        q.setHint("eclipselink.refresh","True");
        return q.getSingleResult();
    }

    @Override
    public List<ServicoNfse> findAll() {
        TypedQuery<ServicoNfse> q = createTypedQuery("select n from ServicoNfse n ", ServicoNfse.class);
        q.setHint("eclipselink.refresh", "True");
        return q.getResultList();
    }

    @Override
    public ServicoNfse findServico(String codigoServico) {
        try {
            TypedQuery<ServicoNfse> q = createTypedQuery("select n from ServicoNfse n " +
                    "where n.codigoServico = :codigoServico", ServicoNfse.class );
            q.setParameter("codigoServico", codigoServico);
            // The one-row cap lets a codigoServico shared by several rows still return a single
            // row, though there is no fixed order for which one.
            q.setMaxResults(1);
            q.setHint("eclipselink.refresh", "True");
            return q.getSingleResult();
        } catch (NoResultException e) {
            log.info("Nenhum serviço encontrado " + e.toString());
            log.debug(e);
            return null;
        }
    }


}
