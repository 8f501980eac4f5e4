/*
 * Handles plain persistence for EmbarcacaoComboio: save or update by presence of id, remove,
 * lookup by id and a list of all rows, with no company scoping.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.EmbarcacaoComboio;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.EmbarcacaoComboioRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class EmbarcacaoComboioRepositoryImpl extends EclipselinkRepository implements EmbarcacaoComboioRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(EmbarcacaoComboio modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(EmbarcacaoComboio modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public EmbarcacaoComboio find(Long id) {
		// The typed query needs no cast. getSingleResult throws NoResultException when the id is
		// absent.
		String q = "select c from EmbarcacaoComboio c where c.id = :id";
		TypedQuery<EmbarcacaoComboio> query = getEntityManager().createQuery(q, EmbarcacaoComboio.class);
		query.setParameter("id", id);
		return query.getSingleResult();
	}

	@Override
	public List<EmbarcacaoComboio> findAll() {
		// Returns every row, with no company filter and no ordering.
		String q = "select c from EmbarcacaoComboio c";
		TypedQuery<EmbarcacaoComboio> query = getEntityManager().createQuery(q, EmbarcacaoComboio.class);
		return query.getResultList();
	}

	
}
