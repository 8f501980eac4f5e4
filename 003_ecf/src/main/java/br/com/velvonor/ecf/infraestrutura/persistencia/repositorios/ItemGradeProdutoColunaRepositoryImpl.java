/*
 * Stores and reads the column items of product grades. Items are never removed here, since delete
 * does nothing. The id and code lookups use refreshCache, and the reserved-stock figure comes from
 * a database function. findAll applies no company or ativo filter, and
 * findAllItemGradeProdutoLinha filters only by the given row item.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColuna;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoColunaRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.grade.ItemGradeProdutoLinha;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ItemGradeProdutoColunaRepositoryImpl extends EclipselinkRepository implements ItemGradeProdutoColunaRepository {

	@Override
	@Transactional
	public void saveOrUpdate(ItemGradeProdutoColuna modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}		
	}

	/**
	 * Items stay in the database; buscarItemCodigo skips those whose ativo is false, so that flag
	 * is what hides an item there.
	 */
	@Override
	@Transactional
	public void delete(ItemGradeProdutoColuna modelo) {
		// A exclusão de itens da grade não é realizada.
	}

	@Override
	public ItemGradeProdutoColuna find(Long id) {
		Query q = getEntityManager().createQuery(
				"select i from ItemGradeProdutoColuna i where i.id = :id");
		q.setParameter("id", id);
		refreshCache(q);
		return (ItemGradeProdutoColuna) q.getSingleResult();
	}

	@Override
	public List<ItemGradeProdutoColuna> findAll() {
		TypedQuery<ItemGradeProdutoColuna> query = getEntityManager().createQuery("select i from ItemGradeProdutoColuna i",
				ItemGradeProdutoColuna.class);
		return query.getResultList();
	}
	
	public List<ItemGradeProdutoColuna> findAllItemGradeProdutoLinha(ItemGradeProdutoLinha itemGradeProdutoLinha) {
		TypedQuery<ItemGradeProdutoColuna> query = getEntityManager().createQuery("select i from ItemGradeProdutoColuna i where i.itemGradeLinha = : linha",
				ItemGradeProdutoColuna.class);
		query.setParameter("linha", itemGradeProdutoLinha);
		return query.getResultList();
	}
	
	/**
	 * Returns null rather than throwing when no active item of the product has this code. More
	 * than one match still raises NonUniqueResultException from getSingleResult.
	 */
	public ItemGradeProdutoColuna buscarItemCodigo(String codigo, Produto produto) {
		try {
			String q = "select i from ItemGradeProdutoColuna i where i.codigo = :codigo AND i.produto = :produto AND i.ativo = true";
			TypedQuery<ItemGradeProdutoColuna> query = getEntityManager().createQuery(q, ItemGradeProdutoColuna.class);
			query.setParameter("codigo", codigo);
			query.setParameter("produto", produto);
			refreshCache(query);
			return query.getSingleResult();
		}catch(NoResultException e) {
			log.debug(e);
			log.info("Nenhum item da grade encontrado para o código informado");
			return null;
		}
	}

	@Override
	public BigDecimal getQuantidadeEstoqueReservado(ItemGradeProdutoColuna itemGrade) {
		try{
			// The id is written into the SQL text of a call to the database function
			// quantidade_estoque_reservado_item_grade, and the result is cast to BigDecimal.
			Query q = getEntityManager().createNativeQuery(String.format("select quantidade_estoque_reservado_item_grade(%s)",itemGrade.getId()));
			return (BigDecimal) q.getSingleResult();
		}catch(NoResultException e){
			log.debug(e);
			log.warn(new StringBuilder("Nenhum estoque reservado para o item da grade de produto codigo ")
					.append(itemGrade.getCodigo()).toString());
			
			return BigDecimal.ZERO;
		}catch(Exception e){
			log.error(new StringBuilder("Ocorreu um erro ao buscar a quantidade reservada do estoque do item da grade de produto codigo ")
					.append(itemGrade.getCodigo()).toString(), e);
			
			return BigDecimal.ZERO;
		}
	}

}
