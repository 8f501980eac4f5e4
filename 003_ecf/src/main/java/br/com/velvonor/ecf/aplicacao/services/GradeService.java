/*
 * Service for Grade records: saves, deletes and queries go to a GradeRepository resolved from the
 * injector on each call, while the held grade field feeds the no-argument salvar, desativar and
 * isDirty.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.Grade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.GradeRepository;

import java.util.List;

public class GradeService extends VelvonorService<Grade> {
	
	protected Grade grade;
	
	public void salvar(){
		getRepository().saveOrUpdate(grade);
	}

	public void salvar(Grade grade){
		getRepository().saveOrUpdate(grade);
	}
	
	/**
	 * Deactivating a grade goes through the repository's delete on the held grade, not by clearing
	 * a flag.
	 */
	public void desativar(){
		getRepository().delete(grade);
	}

	public Grade find(Long id){
		return getRepository().find(id);
	}
	
	public List<Grade> findAllAtivos(){
		return getRepository().findAll();
	}
	
	public List<Grade> findAllDesativados(){
		return getRepository().findAllDesativados();
	}
	
	/**
	 * A null departamento returns the same list as findAllAtivos instead of being passed to the
	 * repository query.
	 */
	public List<Grade> findAllForDepartamento(Departamento departamento){
		if(departamento == null)
			return findAllAtivos();
		return getRepository().findAllForDepartamento(departamento);
	}
	
	public List<Grade> findByAtributo(AtributoGrade atributo){
		return getRepository().findByAtributo(atributo);
	}
	
	@Override
	protected GradeRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(GradeRepository.class);
	}

	public Grade getGrade() {
		return grade;
	}

	public void setGrade(Grade grade) {
		this.grade = grade;
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(grade);
	}

}
