/*
 * Stores CT-e measure-type suggestions (TipoMedidaCte) and feeds an autocomplete. findAutoComplete
 * turns findAll into an array of descriptions, and containTipoInAutoComplete checks whether a
 * description already exists. No query here is scoped by company.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoMedidaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.TipoMedidaCteRepository;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class TipoMedidaCteRepositoryImpl extends EclipselinkRepository implements TipoMedidaCteRepository {

	@Override
	@Transactional
	public void saveOrUpdate(TipoMedidaCte modelo) {
		if(modelo.getId()!=null){
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo); 
		}
	}

	@Override
	@Transactional
	public void delete(TipoMedidaCte modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public TipoMedidaCte find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select t from TipoMedidaCte t where t.id = :id");
			q.setParameter("id", id);
			return (TipoMedidaCte) q.getSingleResult();
		} catch (NoResultException e) {
			// An unknown id is logged as a warning and returned as null.
			log.warn("Não encontrou o Tipo de Medida de sugestão do CT-e.", e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<TipoMedidaCte> findAll() {
		Query q = createQuery("select t from TipoMedidaCte t");
		return q.getResultList();
	}

	@Override
	public String[] findAutoComplete() {
		// The empty initial array is replaced below; an empty table yields a zero-length array,
		// never null.
		String[] nomes = {};
		List<String> lista = Lists.newArrayList();
		
		for (TipoMedidaCte u : findAll()) {
			lista.add(u.getDescricao());
		}
		
		nomes = lista.toArray(new String[lista.size()]);
		return nomes;
	}

	@Override
	public boolean containTipoInAutoComplete(String descricao) {
		try{
			Query q = createQuery("select t from TipoMedidaCte t where t.descricao = :descricao");
			// Only the argument is upper-cased; the column is compared as stored, so "caixa"
			// matches a row stored as "CAIXA" but not one stored as "Caixa". A null descricao
			// throws NullPointerException here, which the catch does not handle.
			q.setParameter("descricao", descricao.toUpperCase());
			return q.getResultList().isEmpty() ? false : true;
		}catch (NoResultException e){
			log.info("Tipo/medida do CT-e não encontrado");
			log.debug(e);
		}
		return false;
	}

}
