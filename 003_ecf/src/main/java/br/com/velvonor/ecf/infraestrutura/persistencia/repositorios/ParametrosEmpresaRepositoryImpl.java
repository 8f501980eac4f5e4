/*
 * Saves company parameter records and loads them by company. find catches a missing record and
 * returns null rather than throwing.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.ParametrosEmpresaRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ParametrosEmpresaRepositoryImpl extends EclipselinkRepository
		implements ParametrosEmpresaRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ParametrosEmpresa modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(ParametrosEmpresa modelo) {
	}

    @Override
    public ParametrosEmpresa find(Long id) {
        try {
            // The id is compared with the owning company's id, not the record's own id, so callers
            // must pass an Empresa id. When that company has no row, a warning is logged and null
            // is returned.
            Query q = getEntityManager().createQuery("select p from ParametrosEmpresa p where p.empresa.id = :id");
            q.setParameter("id", id);
            skipCache(q);
            return (ParametrosEmpresa) q.getSingleResult();
        }catch (NoResultException e) {
            log.warn("Nenhum parametro para a empresa foi encontrada");
            log.debug(e);
            return null;
        }
    }

	@Override
	public List<ParametrosEmpresa> findAll() {
		log.info("findAll() não implementado para parâmetros da empresa!");
		return Lists.newArrayList();
	}
}
