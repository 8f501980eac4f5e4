/*
 * Persists and looks up SubServicoNfse entities through the JPA entity manager inherited from
 * EclipselinkRepository. Writes go through saveOrUpdate and delete, which carry the Transactional
 * annotation. Every read sets the eclipselink.refresh hint, so results are reloaded from the
 * database instead of being served from the EclipseLink cache. The two lookups scoped to a
 * ServicoNfse catch any failure, log it and return null instead of throwing.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoNfse;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNFSeRepository;
import br.com.velvonor.ecf.dominio.modelo.servico.SubServicoNfse;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public class SubServicoNFSeRepositoryImpl extends EclipselinkRepository implements SubServicoNFSeRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(SubServicoNfse modelo) {
		// A non-null id is taken to mean the row already exists, so the entity is merged; a new
		// entity with no id is persisted.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(SubServicoNfse modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public SubServicoNfse find(Long id) {
		TypedQuery<SubServicoNfse> q = this.createTypedQuery("select n from SubServicoNfse n where n.id = :id ", SubServicoNfse.class);
		q.setParameter("id", id);
		q.setHint("eclipselink.refresh", "True");
		// getSingleResult throws NoResultException when no row has this id, and unlike the lookups
		// below this method does not catch it.
		return q.getSingleResult();
	}

	@Override
	public List<SubServicoNfse> findAll() {
		TypedQuery<SubServicoNfse> q = this.createTypedQuery("select n from SubServicoNfse n ", SubServicoNfse.class);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public SubServicoNfse findSubServico(String codigoSubServico, ServicoNfse servicoNfse) {
		try {
			TypedQuery<SubServicoNfse> q = this.createTypedQuery("select n from SubServicoNfse n where n.codigoSubServico = :codigoSubServico and n.servicoNfse= :servicoNfse", SubServicoNfse.class);
			q.setParameter("codigoSubServico", codigoSubServico);
			q.setParameter("servicoNfse", servicoNfse);
			// Reading at most one row keeps getSingleResult from throwing NonUniqueResultException
			// if the same code appears more than once under the service.
			q.setMaxResults(1);
			q.setHint("eclipselink.refresh", "True");
			return q.getSingleResult();
		} catch (NoResultException e) {
			this.log.error("Nenhum sub serviço foi encontrado com o código " + codigoSubServico);
			this.log.debug(e);
			// Callers get null both when nothing matches and when the query fails, so a null
			// result does not tell the two cases apart.
			return null;
		} catch (Exception e) {
			this.log.error("Erro ao buscar sub serviço: " + e.getMessage());
			this.log.debug(e);
			return null;
		}
	}

	@Override
	public List<SubServicoNfse> findSubServicoByServico(ServicoNfse servicoNFSe) {
		try {
			// Casting the code to bigint sorts it as a number, so codes "2" and "10" come out as
			// 2, 10 rather than the text order 10, 2.
			TypedQuery<SubServicoNfse> q = this.createTypedQuery("select n from SubServicoNfse n where n.servicoNfse = :servicoNfse order by cast(n.codigoSubServico as bigint)", SubServicoNfse.class);
			q.setParameter("servicoNfse", servicoNFSe);
			q.setHint("eclipselink.refresh", "True");
			return q.getResultList();
		} catch (NoResultException e) {
			this.log.error("Nenhum sub serviço foi encontrado para o serviço informado");
			this.log.debug(e);
			return null;
		} catch (Exception e) {
			this.log.error("Erro ao buscar sub serviço: " + e.getMessage());
			this.log.debug(e);
			return null;
		}
	}
}
