/*
 * Plain JPA repository for loading terminals (TerminalCarregamento): create or update chosen by
 * id, removal, lookup by id and an unfiltered list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalCarregamento;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TerminalCarregamentoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class TerminalCarregamentoRepositoryImpl extends EclipselinkRepository implements TerminalCarregamentoRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(TerminalCarregamento modelo) {
		if(modelo.getId()==null){
			getEntityManager().persist(modelo);
		}else{
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional(log=true)
	public void delete(TerminalCarregamento modelo) {
		// remove requires a managed entity; a detached argument makes the entity manager throw
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public TerminalCarregamento find(Long id) {
		String q = "select c from TerminalCarregamento c where c.id = :id";
		TypedQuery<TerminalCarregamento> query = getEntityManager().createQuery(q, TerminalCarregamento.class);
		query.setParameter("id", id);
		// An unknown id throws NoResultException instead of returning null.
		return query.getSingleResult();
	}

	@Override
	public List<TerminalCarregamento> findAll() {
		// No company or active filter, so every terminal in the table is returned, unordered.
		String q = "select c from TerminalCarregamento c";
		TypedQuery<TerminalCarregamento> query = getEntityManager().createQuery(q, TerminalCarregamento.class);
		return query.getResultList();
	}

}
