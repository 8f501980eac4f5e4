/*
 * Stores and queries SaborPizza records: active and inactive lists for the logged-in company in
 * several orders, lookups by codigo and by descricao, and the highest codigo in use. The id lookup
 * and the four active or inactive list queries pass through the inherited refreshCache helper
 * before running. The two is...Cadastrado checks return the first match for the company, or null
 * when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizza;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.SaborPizzaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.pizza.TipoSaborEnum;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class SaborPizzaRepositoryImpl extends EclipselinkRepository implements
		SaborPizzaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(SaborPizza modelo) {
		if (modelo.getId() != null) {
			this.getEntityManager().merge(modelo);
		} else {
			this.getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(SaborPizza modelo) {
		// remove accepts only managed instances, so a detached modelo is merged first and the
		// managed copy that merge returns is the one removed.
		if (!this.getEntityManager().contains(modelo)) {
			modelo = this.getEntityManager().merge(modelo);
		}
		this.getEntityManager().remove(modelo);

	}

	@Override
	public SaborPizza find(Long id) {
		Query query = this.getEntityManager().createQuery("select s from SaborPizza s where s.id = :id");
		query.setParameter("id", id);
		refreshCache(query);
		
		// An unknown id makes getSingleResult throw NoResultException; it is not caught here.
		return (SaborPizza) query.getSingleResult();
	}

	@Override
	public List<SaborPizza> findAll() {
		// Returns the company's active flavours ordered by codigo.
		TypedQuery<SaborPizza> query = this
				.getEntityManager().createQuery(
						"select s from SaborPizza s where s.ativo = true and s.ativo = true and s.empresa = :empresa order by s.codigo", SaborPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}

	@Override
	public List<SaborPizza> findAllDesativados() {
		TypedQuery<SaborPizza> query = this
				.getEntityManager().createQuery(
						"select s from SaborPizza s where s.ativo = false and s.empresa = :empresa", SaborPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}
	
	@Override
	public List<SaborPizza> findAllByOrdemAlfabetica() {
		// Uses the same filter as findAll, but the list is ordered by descricao instead of codigo.
		TypedQuery<SaborPizza> query = this
				.getEntityManager().createQuery(
						"select s from SaborPizza s where s.ativo = true and s.ativo = true and s.empresa = :empresa order by s.descricao", SaborPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(query);
		return query.getResultList();
	}
	
	@Override
	public List<SaborPizza> findAllByTipo(TipoSaborEnum tipo) {
		TypedQuery<SaborPizza> query = this
				.getEntityManager().createQuery(
						"select s from SaborPizza s where s.ativo = true and s.ativo = true and s.empresa = :empresa and s.tipo = :tipo order by s.descricao", SaborPizza.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("tipo", tipo);
		refreshCache(query);
		return query.getResultList();
	}

	@Override
	public List<SaborPizza> findByCodigo(Long codigo) {
		// There is no company filter, so a codigo used by several companies returns one entry per
		// company.
		Query query = this.getEntityManager().createQuery("select s from SaborPizza s where s.codigo = :codigo");
		query.setParameter("codigo", codigo);
		return query.getResultList();
	}

	@Override
	public Long retornaUltimoCodigo(){
		// This native SQL runs on the saborpizza table across all companies; on an empty table max
		// yields null, so the method returns null.
		Query query = this.getEntityManager().createNativeQuery("select max(codigo) from saborpizza");
		return (Long) query.getSingleResult();
	}

	@Override
	public SaborPizza isDescricaoCadastrado(String descricao) {
		Query query = this.getEntityManager().createQuery("select s from SaborPizza s where upper(s.descricao) = :descricao and s.empresa = :empresa");
		// Both sides are upper-cased, so "Calabresa" and "CALABRESA" count as the same
		// description.
		query.setParameter("descricao", descricao.toUpperCase());
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setMaxResults(1);
		try {
			return (SaborPizza) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum sabor cadastrado com a descrição " + descricao);
			log.debug(e);
			return null;
		}
	}
	
	@Override
	public SaborPizza isCodigoCadastrado(Long numero) {
		// Unlike findByCodigo, this check is limited to the logged-in company and returns at most
		// one entity.
		Query query = this.getEntityManager().createQuery("select s from SaborPizza s where s.codigo = :codigo and s.empresa = :empresa");
		query.setParameter("codigo", numero);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setMaxResults(1);
		try {
			return (SaborPizza) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum sabor cadastrado com o código " + numero);
			log.debug(e);
			return null;
		}
	}
}
