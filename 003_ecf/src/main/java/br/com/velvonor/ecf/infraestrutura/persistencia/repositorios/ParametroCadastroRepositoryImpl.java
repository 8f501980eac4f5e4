/*
 * Stores ParametroCadastro entities and reads them through the inherited createQuery helper. Reads
 * are by id, by the logged-in company in findAll, or by a given Empresa that is expected to have a
 * single row. saveOrUpdate persists when the id is null and merges otherwise.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastro;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ParametroCadastroRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class ParametroCadastroRepositoryImpl extends EclipselinkRepository implements ParametroCadastroRepository {

	@Transactional
	@Override
	public void saveOrUpdate(ParametroCadastro modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Transactional
	@Override
	public void delete(ParametroCadastro modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroCadastro find(Long id) {
		Query q = createQuery("select p from ParametroCadastro p where p.id = :id");
		q.setParameter("id", id);
		
		// Nothing catches the exception here, so an unknown id surfaces as NoResultException.
		return (ParametroCadastro) q.getSingleResult();
	}

	@Override
	public List<ParametroCadastro> findAll() {
		// Matches on the company's id, unlike findParametroCadastroEmpresa, which binds the
		// Empresa entity itself.
		Query q = createQuery("select p from ParametroCadastro p where p.empresa.id = :id");
		q.setParameter("id", EmpresaHelper.getEmpresaLogada().getId());
		
		return q.getResultList();
	}

	@Override
	public ParametroCadastro findParametroCadastroEmpresa(Empresa emp) {
		try {
			Query q = createQuery("select p from ParametroCadastro p where p.empresa = :id");
			q.setParameter("id", emp);
			
			// When nothing is found, the method logs a warning and returns null. Several rows
			// raise NonUniqueResultException, which is not caught.
			return (ParametroCadastro) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhum parâmetro de cadastro encontrado. Verifique isso imediatamente!", e);
			return null;
		}
	}
}
