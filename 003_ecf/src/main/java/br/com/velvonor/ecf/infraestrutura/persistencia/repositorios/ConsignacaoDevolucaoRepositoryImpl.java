/*
 * Persists ConsignacaoDevolucao records through the EclipselinkRepository entity manager and finds
 * the devolução recorded for a given Consignacao.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.Consignacao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucao;
import br.com.velvonor.ecf.dominio.modelo.emprestimo.ConsignacaoDevolucaoRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ConsignacaoDevolucaoRepositoryImpl extends EclipselinkRepository implements ConsignacaoDevolucaoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ConsignacaoDevolucao modelo) {
		// A non-null id means an existing record, so it is merged; otherwise it is persisted.
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional
	public void delete(ConsignacaoDevolucao modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ConsignacaoDevolucao find(Long id) {
		// Returns null when no record has this id.
		return getEntityManager().find(ConsignacaoDevolucao.class, id);
	}

	@Override
	public List<ConsignacaoDevolucao> findAll() {
		Query q = createQuery("select c from ConsignacaoDevolucao c");
		return q.getResultList();
	}
	
	@Override
	public ConsignacaoDevolucao findByConsignacao(Consignacao c) {
		ConsignacaoDevolucao retorno;
		try {
			Query q = createQuery("select c from ConsignacaoDevolucao c where c.consignacao = :consignacao");
			// setMaxResults(1) stops getSingleResult from throwing NonUniqueResultException when
			// several devoluções point to one consignação. With no order by, which one comes back
			// is not fixed.
			q.setMaxResults(1);
			q.setParameter("consignacao", c);
			retorno = (ConsignacaoDevolucao) q.getSingleResult();
		}catch(NoResultException nre) {
			log.info("Não foi encontrado nenhuma devolução de condicional para a condicional informada");
			log.debug(nre);
			retorno = null;
		}
		return retorno;
	}
}
