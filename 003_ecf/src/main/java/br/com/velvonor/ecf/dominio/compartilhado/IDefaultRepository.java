package br.com.velvonor.ecf.dominio.compartilhado;

import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.DefaultRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Interface generica dos repositorios, implementada por
 * {@link DefaultRepositoryImpl}
 * 
 * @param <T>
 */
@ImplementedBy(DefaultRepositoryImpl.class)
public interface IDefaultRepository<T> extends BasicRepository<T> {
	
	/**
	 * Deletes without the invalidation that the plain delete may perform.
	 */
	public void deleteNoInvalidate(T entity);
	
	/**
	 * Realiza uma consulta utilizando um unico parametro
	 * @param paramter nome do parametro da query
	 * @param value valor do parametro
	 * @return entidade correspondente
	 */
	public T findByParameter(String paramter, Object value, String entidade);
	
	/**
	 * Realiza uma consulta utilizando apenas um parametro, retornando todos os resultado encontrados
	 * @param paramter nome do parametro
	 * @param value valor parametro
	 * @return lista de resultados encontrados
	 */
	public List<T> findByParameterResultList(String paramter, Object value, String entidade);
	
	/**
	 * Retorna todas as entidades associadas ao repositorio
	 * @param clazz classe do tipo {@link T}
	 * @return {@link List} com as entidades
	 */
	public List<T> findAll(Class<T> clazz);
	
	/**
	 * Objetivo de dar merge nas entidades, a partir de um comando
	 * no banco de dados. 
	 * @param t
	 * @return objeto {@link T}
	 */
	public  T merge(T t);
		
	/**
	 * Dada um classe e a chave primaria, retorna o objeto em questão
	 * @param t
	 * @param primaryKey
	 * @return objeto {@link T}
	 */
	public  T find(Class<T> t, Object primaryKey);
	
	/**
	 * Deleta uma lista de entidades
	 * @param listT Lista de objetos com o tipo {@link T}
	 */
	public void delete(List<T> listT);
}
