/*
 * Plain JPA repository for unloading terminals (TerminalDescarregamento): create or update chosen
 * by id, removal, lookup by id and an unfiltered list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalDescarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalDescarregamentoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class TerminalDescarregamentoRepositoryImpl extends EclipselinkRepository implements TerminalDescarregamentoRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(TerminalDescarregamento modelo) {
		if(modelo.getId()==null){
			getEntityManager().persist(modelo);
		}else{
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional(log=true)
	public void delete(TerminalDescarregamento modelo) {
		// remove requires a managed entity; a detached argument makes the entity manager throw
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public TerminalDescarregamento find(Long id) {
		String q = "select c from TerminalDescarregamento c where c.id = :id";
		TypedQuery<TerminalDescarregamento> query = getEntityManager().createQuery(q, TerminalDescarregamento.class);
		query.setParameter("id", id);
		// An unknown id throws NoResultException instead of returning null.
		return query.getSingleResult();
	}

	@Override
	public List<TerminalDescarregamento> findAll() {
		// No company or active filter, so every terminal in the table is returned, unordered.
		String q = "select c from TerminalDescarregamento c";
		TypedQuery<TerminalDescarregamento> query = getEntityManager().createQuery(q, TerminalDescarregamento.class);
		return query.getResultList();
	}

}
