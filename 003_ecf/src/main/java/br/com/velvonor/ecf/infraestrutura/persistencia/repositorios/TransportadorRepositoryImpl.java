/*
 * Persists Transportador entities and their Veiculo records through the inherited entity manager.
 * Carriers are listed separately by the ativa flag, as active and deactivated. Vehicles are
 * removed by a bulk JPQL delete by id and looked up by plate.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.transportador.Transportador;
import br.com.velvonor.ecf.dominio.modelo.transportador.TransportadorRepository;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class TransportadorRepositoryImpl extends
		EclipselinkRepository implements TransportadorRepository {
	
	@Override
	@Transactional(log = true)
	public void saveOrUpdate(final Transportador modelo) {

		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Transactional
	@Override
	public void delete(final Transportador modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Transportador find(final Long id) {
		// EntityManager.find returns null for an unknown id rather than throwing.
		return getEntityManager().find(Transportador.class, id);
	}

	@Override
	public List<Transportador> findAll() {
		return createQuery("select t from Transportador t where t.ativa = true").getResultList();
	}

	@Override
	@Transactional
	public void removerVeiculo(final Veiculo v) {
		// A vehicle without an id was never stored, so there is nothing to delete.
		if (v.getId()!=null) {
			// A bulk delete goes straight to the database: it skips cascades and leaves any
			// managed Veiculo instance in memory unchanged.
			final Query q = createQuery("delete from Veiculo v where v.id = :id");
			q.setParameter("id", v.getId());
			q.executeUpdate();
		}
	}

	@Override
	public List<Transportador> findDesativados() {
		try {
			return createQuery("select t from Transportador t where t.ativa = false").getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum transportador está desativado!");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<Veiculo> findAllVeiculos() {
		try {
			return createQuery("select v from Veiculo v").getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum veículo encontrado");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public Veiculo findVeiculo(String placa) {
		try {
			// The plate is expected to match one row; two matches make getSingleResult throw
			// NonUniqueResultException, which is not caught.
			Query q = createQuery("select v from Veiculo v where v.placa = :placa");
			q.setParameter("placa", placa);
			q.getSingleResult();
			return (Veiculo) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

}
