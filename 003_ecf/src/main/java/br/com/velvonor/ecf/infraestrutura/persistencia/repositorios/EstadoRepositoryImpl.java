/*
 * Gives read-only access to Estado rows: saveOrUpdate and delete only log an error and change
 * nothing. Lookups go by primary key, by case-insensitive name, or as the full list sorted by
 * name. getListEstado reduces that list to an array of names in the same order.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.localizacao.EstadoRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Query;

public class EstadoRepositoryImpl extends EclipselinkRepository implements
		EstadoRepository {
	
	@Override
	public void saveOrUpdate(Estado modelo) {
		log.error("Acesso não permitido!");
	}

	@Override
	public void delete(Estado modelo) {
		log.error("Acesso não permitido!");
	}

	@Override
	public Estado find(Long id) {
		return getEntityManager().find(Estado.class, id);
	}

	@Override
	public List<Estado> findAll() {
		return getEntityManager().createQuery("select e from Estado e order by e.nome").getResultList();
	}

	@Override
	public Estado findByEstado(String nome) {
		Query q = createQuery("select e from Estado e where upper(e.nome) = :nome");
		// Both sides are upper-cased, so "parana" finds a row stored as "Parana". A null nome
		// throws NullPointerException, and no match throws NoResultException.
		q.setParameter("nome", nome.toUpperCase());
		return (Estado) q.getSingleResult();
	}
	
	@Override
	public String[] getListEstado() {
		List<Estado> estados = findAll();
		List<String> nomes = Lists.newArrayList();
		for (Estado e : estados) {
			nomes.add(e.getNome());
		}
		// The array keeps the findAll order, which is by name.
		return nomes.toArray(new String[nomes.size()]);
	}
}
