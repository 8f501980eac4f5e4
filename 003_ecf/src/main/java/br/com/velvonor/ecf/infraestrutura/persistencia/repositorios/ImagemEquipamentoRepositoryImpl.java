/*
 * Persists and queries ImagemEquipamento entities through the JPA entity manager obtained from the
 * EclipseLink base class. Writes choose merge or persist according to whether the image already
 * has an id. The list queries restrict results to the company returned by
 * EmpresaHelper.getEmpresaLogada(), newest id first. Every read sets the EclipseLink refresh hint
 * so the returned objects carry current database values.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamento;
import br.com.velvonor.ecf.dominio.modelo.equipamento.ImagemEquipamentoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class ImagemEquipamentoRepositoryImpl extends EclipselinkRepository implements ImagemEquipamentoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(ImagemEquipamento modelo) {
		// A null id marks a new image, which persist inserts; an existing id goes through merge,
		// which copies the state onto a managed instance rather than attaching the argument
		// itself.
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log = true)
	public void delete(ImagemEquipamento modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ImagemEquipamento find(Long id) {
		String q = "select c from ImagemEquipamento c where c.id = :id";
		TypedQuery<ImagemEquipamento> query = getEntityManager().createQuery(q, ImagemEquipamento.class);
		query.setParameter("id", id);
		// Unlike the list queries, this lookup has no company condition, and getSingleResult
		// throws NoResultException when the id matches no row.
		query.setHint("eclipselink.refresh", "True");
		
		skipCache(query);
		return query.getSingleResult();
	}

	@Override
	public List<ImagemEquipamento> findAll() {
		String q = "select c from ImagemEquipamento c where c.empresa = :empresa order by c.id desc";
		TypedQuery<ImagemEquipamento> query = getEntityManager().createQuery(q, ImagemEquipamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<ImagemEquipamento> findAll(Equipamento equipamento) {
		String q = "select c from ImagemEquipamento c where c.empresa = :empresa  and c.equipamento = :equipamento order by c.id desc";
		TypedQuery<ImagemEquipamento> query = getEntityManager().createQuery(q, ImagemEquipamento.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("equipamento", equipamento);
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

}
