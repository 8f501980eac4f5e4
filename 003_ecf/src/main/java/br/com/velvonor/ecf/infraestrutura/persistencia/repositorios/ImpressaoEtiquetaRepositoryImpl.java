/*
 * Stores and looks up ImpressaoEtiqueta records through the entity manager: findAll is limited to
 * the logged-in company, while find matches the id alone.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiqueta;

import java.util.List;

import javax.persistence.TypedQuery;

public class ImpressaoEtiquetaRepositoryImpl extends EclipselinkRepository implements ImpressaoEtiquetaRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ImpressaoEtiqueta modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional
	public void delete(ImpressaoEtiqueta modelo) {
		// remove only accepts managed instances, so the argument is merged first to obtain the
		// managed copy, which lets callers pass an object loaded in another persistence context.
		modelo = getEntityManager().merge(modelo);
		getEntityManager().remove(modelo);
	}

	@Override
	public ImpressaoEtiqueta find(Long id) {
		String q = "select ie from ImpressaoEtiqueta ie where ie.id = :id";
		TypedQuery<ImpressaoEtiqueta> query = getEntityManager().createQuery(q, ImpressaoEtiqueta.class);
		query.setParameter("id", id);
		// getSingleResult throws NoResultException when no row has this id.
		return query.getSingleResult();
	}

	@Override
	public List<ImpressaoEtiqueta> findAll() {
		String q = "select c from ImpressaoEtiqueta c where c.empresa = :empresa";
		TypedQuery<ImpressaoEtiqueta> query = getEntityManager().createQuery(q, ImpressaoEtiqueta.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

}
