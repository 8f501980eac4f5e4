/*
 * Reads and writes Seguradora entities through the EntityManager inherited from
 * EclipselinkRepository. The list queries keep rows whose empresa is the company from
 * EmpresaHelper.getEmpresaLogada() or that are flagged todasEmpresas, then split them by the ativa
 * flag and, in findAllSeguradoraPadrao, by seguradoraPadrao. The CNPJ lookup works differently: it
 * loads every row with that CNPJ and picks the company's row in Java.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.seguradora.Seguradora;
import br.com.velvonor.ecf.dominio.modelo.seguradora.SeguradoraRepository;

import java.util.Iterator;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class SeguradoraRepositoryImpl extends EclipselinkRepository implements SeguradoraRepository {

    @Transactional(log = true)
    @Override
    public void saveOrUpdate(Seguradora modelo) {
        // merge handles both new and existing rows; it copies the state onto a managed instance,
        // so the object passed in stays unmanaged and later changes to it are not tracked.
        getEntityManager().merge(modelo);
    }

    @Transactional
    @Override
    public void delete(Seguradora modelo) {
        getEntityManager().remove(modelo);
    }

    @Override
    public Seguradora find(Long id) {
        return getEntityManager().find(Seguradora.class, id);
    }

    @Override
    public List<Seguradora> findAll() {
        TypedQuery<Seguradora> query = createTypedQuery("select s from Seguradora s " +
                " where (s.empresa = :empresa or s.todasEmpresas = true) " +
                "and s.ativa = true " +
                "order by s.id", Seguradora.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return query.getResultList();
    }

    @Override
    public List<Seguradora> findDesativadas() {
        TypedQuery<Seguradora> query = createTypedQuery("select s from Seguradora s " +
                " where (s.empresa = :empresa or s.todasEmpresas = true) " +
                "and s.ativa = false " +
                "order by s.id", Seguradora.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return query.getResultList();
    }

    @Override
    public Seguradora getSeguradora(String cnpj) {
        try {
            Query q = getEntityManager().createQuery("select s from Seguradora s " +
                    "where s.cnpj = :cnpj");
            q.setParameter("cnpj", cnpj);
            List<Seguradora> listaSeguradora = q.getResultList();
            for (Seguradora s : listaSeguradora) {
                // A CNPJ can match rows of several companies, so the first row whose empresa
                // equals the current company is returned; todasEmpresas rows owned by another
                // company are not matched here, and null comes back when no row belongs to it.
                if (s.getEmpresa().equals(EmpresaHelper.getEmpresaLogada())) {
                    return s;
                }
            }

        } catch (NoResultException ex) {
            log.info("Nenhuma seguradora encontrada com o CNPJ " + cnpj);
            log.debug(ex);
        }

        return null;
    }

    @Override
    public List<Seguradora> findAllSeguradoraPadrao() {
        // This query has no order by, unlike findAll and findDesativadas, so the order of several
        // default insurers is not fixed.
        TypedQuery<Seguradora> query = createTypedQuery("select s from Seguradora s " +
                " where (s.empresa = :empresa or s.todasEmpresas = true) " +
                "and s.ativa = true and s.seguradoraPadrao = true", Seguradora.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());

        return query.getResultList();
    }
}
