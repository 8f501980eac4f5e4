package br.com.velvonor.ecf.dominio.compartilhado;

import java.util.List;

/**
 * Interface generica para os métodos transacionais a serem implementados por
 * repositórios récem-criados
 * 
 * 
 * @param <T> Entidade a ser utilizada
 */
public interface BasicRepository<T> {
	
	public void saveOrUpdate(T entity);
	
	public void delete(T entity);
	
	public T find(Long id);		
	
	public List<T> findAll();
	
	/**
	 * Reports whether the repository has changes not yet applied.
	 */
	public boolean isDirty();

}
