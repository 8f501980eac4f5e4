package br.com.velvonor.ecf.aplicacao.di;

import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import com.google.inject.Provider;

import javax.persistence.EntityManager;

/**
 * This provider is responsible for returning the correct EntityManager to the Guice framework.
 */
public class EMProvider implements Provider<EntityManager> {
	
	/**
	 * If there is an EntityManager placed on the UI thread context, it will be returned, 
	 * otherwise the one from VelvonorEntityManager.getEntityManager() will be returned.
	 */
	@Override 
	public EntityManager get() {
		// The entity manager from the UI thread context wins, so injected code shares the unit of
		// work already open there.
		EntityManager em = VelvonorEntityManager.getEntityManagerFromUIThread();
		if(em == null)
			em = VelvonorEntityManager.getEntityManager();
		
		// Only falls back when the UI thread context holds none; the result is not null-checked
		// here.
		return em;
	}
}
