/*
 * Generic service that forwards save, merge, delete and find calls to the shared
 * IDefaultRepository for any entity type. Methods without a model argument act on getModel() from
 * the base class. The optional clazz decides whether the class-aware or the plain repository
 * overloads are used.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.compartilhado.IDefaultRepository;

import java.util.List;

public class DefaultService<T> extends VelvonorService<T> {

	/**
	 * Null when the no-argument constructor is used; find and findAll then fall back to the
	 * repository overloads without a class, and the two-argument findByParameter throws.
	 */
	Class<T> clazz;
	
	public DefaultService(Class<T> clazz){
		this.clazz=clazz;
	}
	
	public DefaultService() { }



	@Override
	protected IDefaultRepository<T> getRepository() {
		return getInjector().getInstance(IDefaultRepository.class);
	}
	
	@Override
	public boolean isDirty() {
		// Always false, so this service never reports unsaved changes, whatever model it holds.
		return false;
	}
	
	public void saveOrUpdate(T model) {
		getRepository().saveOrUpdate(model);
	}
	
	public void saveOrUpdate(){
		saveOrUpdate(getModel());
	}
	
	public T merge(T model) {
		return getRepository().merge(model);
	}
	
	public T merge() {
		return merge(getModel());
	}
	
	public void delete(T model) {
		getRepository().delete(model);
	}
	
	public void delete(List<T> models){
		getRepository().delete(models);
	}
	
	public void delete() {
		delete(getModel());
	}
	
	public void deleteNoInvalidate() {
		getRepository().deleteNoInvalidate(getModel());
	}
	
	public T find(Long id){
		if(clazz!= null) return getRepository().find(clazz, id);
		return getRepository().find(id);
	}
	
	public T findByParameter(Object value,String parameter){
		if(clazz == null){
			throw new UnsupportedOperationException("Não é possível chamar o \"findByParameter\" sem o parâmetro classe sem que o construtor com a classe tenha sido utilizado.");
		}
		
		// The class's simple name is passed as the entity name, so a class named Produto is
		// queried as "Produto".
		return findByParameter(clazz.getSimpleName(), value, parameter);
	}
	
	public T findByParameter(String nameClass, Object value,String parameter){
		return getRepository().findByParameter(nameClass, value, parameter);
	}
	
	public List<T> findByParameterResultList(String nameClass, Object value,String parameter){
		return getRepository().findByParameterResultList(nameClass, value, parameter);
	}
	
	public List<T> findAll(){
		if(clazz!=null) return getRepository().findAll(clazz);
		return getRepository().findAll();
	}
	
	public List<T> findAll(Class<T> clazz){
		return getRepository().findAll(clazz);
	}
	
	public static <E> DefaultService<E> createWithClass(Class<E> clazz){
		return new DefaultService<E>(clazz);
	}
}
