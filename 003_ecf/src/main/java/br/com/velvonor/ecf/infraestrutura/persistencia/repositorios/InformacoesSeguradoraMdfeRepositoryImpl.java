/*
 * Saves, removes and loads InformacoesSeguradoraMdfe entries; find turns a missing id into null,
 * and findAll returns every row with no filter or ordering.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfe;
import br.com.velvonor.ecf.dominio.modelo.mdfe.manifesto.InformacoesSeguradoraMdfeRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class InformacoesSeguradoraMdfeRepositoryImpl extends EclipselinkRepository implements InformacoesSeguradoraMdfeRepository {

	@Override
	@Transactional
	public void saveOrUpdate(InformacoesSeguradoraMdfe modelo) {
		// Always merges, even for an object with no id; merge then inserts a new row, and the
		// managed copy it returns is not handed back, so the caller's object stays unmanaged.
		getEntityManager().merge(modelo);
		
	}

	@Override
	@Transactional
	public void delete(InformacoesSeguradoraMdfe modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public InformacoesSeguradoraMdfe find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select s from InformacoesSeguradoraMdfe s where s.id = :id");
			q.setParameter("id", id);
			
			return (InformacoesSeguradoraMdfe) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não encontrou a seguradora do seguro informado no MDF-e.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<InformacoesSeguradoraMdfe> findAll() {
		Query q = getEntityManager().createQuery("select s from InformacoesSeguradoraMdfe s");		
		return q.getResultList();
	}

}
