/*
 * Stores and reads grades through the inherited entity manager, with merge or persist chosen by
 * whether the id is set. Every list finder limits results to the company from
 * EmpresaHelper.getEmpresaLogada() and checks the ativa flag; all return active grades except
 * findAllDesativados. find loads by id through refreshCache and throws NoResultException when the
 * id is unknown.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class GradeRepositoryImpl extends EclipselinkRepository implements GradeRepository {

	@Transactional(log = true)
	public void saveOrUpdate(Grade modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}		
	}

	@Transactional
	public void delete(Grade modelo) {		
		// remove needs an entity managed by this entity manager; a detached Grade is rejected.
		getEntityManager().remove(modelo);
	}

	public Grade find(Long id) {
		Query q = getEntityManager().createQuery(
				"select g from Grade g where g.id = :id");
		q.setParameter("id", id);
		refreshCache(q);
		return (Grade) q.getSingleResult();
	}

	public List<Grade> findAll() {
		TypedQuery<Grade> query = getEntityManager().createQuery("select g from Grade g "
				+ " where g.empresa = :empresa and g.ativa = true", Grade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Grade> findAllForDepartamento(Departamento departamento) {
		// Grades with no departamento count as shared: a grade tied to department A is returned
		// for A only, while one with a null department is returned for every department.
		TypedQuery<Grade> query = getEntityManager().createQuery("select g from Grade g "
				+ " where g.empresa = :empresa and g.ativa = true and (g.departamento = :departamento or g.departamento is null)", Grade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("departamento", departamento);
		return query.getResultList();
	}

	
	public List<Grade> findAllDesativados() {
		TypedQuery<Grade> query = getEntityManager().createQuery("select g from Grade g "
				+ "where g.empresa = :empresa and g.ativa = false", Grade.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	@Override
	public List<Grade> findByAtributo(AtributoGrade atributo) {
		try{
			TypedQuery<Grade> query = getEntityManager().createQuery("SELECT g FROM Grade g "
					+ "WHERE g.empresa = :empresa AND g.ativa = true "
					+ "AND (g.atributoLinha = :atributo OR g.atributoColuna = :atributo)", Grade.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setParameter("atributo", atributo);
			return query.getResultList();
		}catch(NoResultException e){
			log.info("Nenhuma grade encontrada para o atributo informado");
			log.debug(e);
			return Collections.emptyList();
		}
		
	}

}
