/*
 * Saves and looks up LoteSenhaPainel entities. findLoteAberto returns the logged company's open
 * lot, while find and findAll are not limited to a company. find and findLoteAberto turn a missing
 * row into null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainel;
import br.com.velvonor.ecf.dominio.modelo.senhaPainel.LoteSenhaPainelRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class LoteSenhaPainelRepositoryImpl extends EclipselinkRepository implements LoteSenhaPainelRepository {

	@Override
	@Transactional
	public void saveOrUpdate(LoteSenhaPainel modelo) {
		if (modelo.getId() != null) {
			this.getEntityManager().merge(modelo);
		} else {
			this.getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(LoteSenhaPainel modelo) {
	}

	@Override
	public LoteSenhaPainel find(Long id) {
		try {
			// Only NoResultException is caught; other query failures propagate to the caller.
			Query q = getEntityManager().createQuery("select c from LoteSenhaPainel c where c.id = :id");
			q.setParameter("id", id);
			return (LoteSenhaPainel) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum lote para número informado");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<LoteSenhaPainel> findAll() {
		Query q = getEntityManager().createQuery("select c from LoteSenhaPainel c");
		// All lots of every company are returned.
		return q.getResultList();
	}

	@Override
	public LoteSenhaPainel findLoteAberto() {
		try {
			// The filter uses the company id rather than the entity. Descending id with a one-row
			// cap means the newest open lot wins when several are open: open lots 4 and 9 give 9.
			Query q = getEntityManager().createQuery(
					"select c from LoteSenhaPainel c where c.aberto = true and c.empresa.id = :empresaId order by c.id desc");
			q.setParameter("empresaId", EmpresaHelper.getEmpresaLogada().getId());
			q.setMaxResults(1);
			return (LoteSenhaPainel) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum lote aberto para a empresa");
			log.debug(e);
			return null;
		}

	}
}
