/*
 * Manages contact types (TipoContato) through JPA. Every read sets the EclipseLink refresh hint,
 * so returned instances reflect the database rather than stale cached state. The two list reads
 * are scoped to the logged-in company and ordered by id.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.TipoContatoRepository;

import java.util.List;

import javax.persistence.TypedQuery;

public class TipoContatoRepositoryImpl extends EclipselinkRepository implements TipoContatoRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(TipoContato modelo) {
		if(modelo.getId()==null){
			getEntityManager().persist(modelo);
		}else{
			getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional(log=true)
	public void delete(TipoContato modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public TipoContato find(Long id) {
		String q = "select c from TipoContato c where c.id = :id";
		TypedQuery<TipoContato> query = getEntityManager().createQuery(q, TipoContato.class);
		query.setParameter("id", id);
		// The refresh hint makes EclipseLink overwrite cached instances with the row just read. Of
		// the reads, only this single lookup also applies skipCache from the base class.
		query.setHint("eclipselink.refresh", "True");
		skipCache(query);
		return query.getSingleResult();
	}

	@Override
	public List<TipoContato> findAll() {
		// Includes inactive types; findAllAtivos is the same query with ativo = true added.
		String q = "select c from TipoContato c where c.empresa = :empresa order by c.id";
		TypedQuery<TipoContato> query = getEntityManager().createQuery(q, TipoContato.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}
	
	@Override
	public List<TipoContato> findAllAtivos() {
		String q = "select c from TipoContato c where c.empresa = :empresa and c.ativo = true order by c.id";
		TypedQuery<TipoContato> query = getEntityManager().createQuery(q, TipoContato.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

}
