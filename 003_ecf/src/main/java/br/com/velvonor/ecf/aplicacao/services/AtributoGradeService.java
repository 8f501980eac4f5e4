/*
 * Service for AtributoGrade records that forwards every save and query to an
 * AtributoGradeRepository resolved from the injector. It holds one current atributoGrade, set
 * through the setter. The no-argument salvar persists that field and isDirty inspects it, so it
 * must be set before either is called.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGrade;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.AtributoGradeRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.TipoAtributoGradeEnum;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ValorAtributoGrade;

import java.util.List;

public class AtributoGradeService extends VelvonorService<AtributoGrade> {

	protected AtributoGrade atributoGrade;
	
	public void salvar(){
		this.getRepository().saveOrUpdate(atributoGrade);
	}
	
	public void salvar(AtributoGrade atributo){
		this.getRepository().saveOrUpdate(atributo);
	}

	public AtributoGrade find(Long id){
		return this.getRepository().find(id);
	}
	
	public List<AtributoGrade> findAllAtivos(){
		return this.getRepository().findAll();
	}
	
	public List<AtributoGrade> findAllDesativados(){
		return this.getRepository().findAllDesativados();
	}
	
	/**
	 * Picks the query by type: LINHA goes to findAllLinhas and COLUNA to findAllColunas. A null or
	 * any other value falls back to findAllAtivos, which is the repository's unfiltered findAll.
	 */
	public List<AtributoGrade> findAllAtivosPorTipo(TipoAtributoGradeEnum tipo){
		if(tipo != null){
			if(TipoAtributoGradeEnum.LINHA.equals(tipo))
				return findAllLinhas();
			if(TipoAtributoGradeEnum.COLUNA.equals(tipo))
				return findAllColunas();
		}
		return findAllAtivos();
	}
	
	public List<AtributoGrade> findAllLinhas(){
		return this.getRepository().findAllLinhas();
	}
	
	public List<AtributoGrade> findAllColunas(){
		return this.getRepository().findAllColunas();
	}
	
	public List<AtributoGrade> findAllFilter(String filter, TipoAtributoGradeEnum tipoAtributo){
		return this.getRepository().findAllFilter(filter, tipoAtributo);
	}
	
	public ValorAtributoGrade find(ValorAtributoGrade valorAtributoGrade){
		return this.getRepository().find(valorAtributoGrade);
	}
	
	public AtributoGrade getAtributoGrade() {
		return atributoGrade;
	}

	public void setAtributoGrade(AtributoGrade atributoGrade) {
		this.atributoGrade = atributoGrade;
	}

	/**
	 * The repository is looked up on each call rather than stored, so every method gets whatever
	 * instance the injector returns at that moment.
	 */
	@Override
	protected AtributoGradeRepository getRepository() {
		return InjectorHelper.getInjector().getInstance(AtributoGradeRepository.class);
	}

	@Override
	public boolean isDirty() {
		return isDirtyObject(atributoGrade);
	}

}
