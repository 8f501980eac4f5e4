package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoque;
import br.com.velvonor.ecf.dominio.modelo.estoque.MovimentoEstoqueRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

/**
 * Repository for stock movements; delete does nothing and findAll always returns an empty list.
 */
public class MovimentoEstoqueRepositoryImpl extends EclipselinkRepository implements MovimentoEstoqueRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(MovimentoEstoque modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void salvarAtualizar(MovimentoEstoque mov, Produto produto) {
		if (mov.getId() != null)
			getEntityManager().merge(mov);
		else
			getEntityManager().persist(mov);

		if (produto.getId() != null)
			getEntityManager().merge(produto);
		else
			getEntityManager().persist(produto);
	}

	@Override
	public void delete(MovimentoEstoque modelo) {

	}

	@Override
	public MovimentoEstoque find(Long id) {
		Query q = getEntityManager().createQuery("select me from MovimentoEstoque me where me.id = :id");
		q.setParameter("id", id);
		skipCache(q);
		return (MovimentoEstoque) q.getSingleResult();
	}

	@Override
	public List<MovimentoEstoque> findAll() {
		return Lists.newArrayList();
	}

	/**
	 * Builds the where clause only from the filters given; the date range applies only when both
	 * dates are set.
	 */
	@Override
	public List<MovimentoEstoque> findByParametros(Date dataInicial, Date dataFinal, String tipo, Usuario usuario, Produto produto) {
		StringBuilder str = new StringBuilder("select m from MovimentoEstoque m where ");
		if (dataInicial != null && dataFinal != null)
			str.append("m.dataMovimentacao between :datai and :dataf and ");
		// Each optional clause ends in "and " so that the next one can be appended directly.
		if (tipo != null)
			str.append("m.tipoMovimento = :tipo and ");
		if (usuario != null)
			str.append("m.usuario = :usuario and ");
		if (produto != null)
			str.append("m.produto = :produto");
		// Trimming and then dropping a trailing "and" (3 letters plus the space before it, so 4
		// chars) closes the clause when produto is null.
		String query = str.toString().trim();
		if (query.endsWith("and")) {
			query = query.substring(0, query.length() - 4);
		}

		// With every filter null the text still ends in "where", so that keyword is dropped.
		if (query.endsWith("where")) {
			query = query.substring(0, query.length() - 5).trim();
		}
		query = query.concat(" order by m.dataMovimentacao");

		Query q = createQuery(query);
		if (dataInicial != null && dataFinal != null)
			q.setParameter("datai", dataInicial).setParameter("dataf", dataFinal);
		if (tipo != null)
			q.setParameter("tipo", tipo);
		if (usuario != null)
			q.setParameter("usuario", usuario);
		if (produto != null)
			q.setParameter("produto", produto);
		return q.getResultList();
	}

	@Override
	public List<MovimentoEstoque> findMovimentacao(ClienteFornecedor cliente, Produto produto, Date dataMovimentacao) {
		TypedQuery<MovimentoEstoque> q = createTypedQuery("select m from MovimentoEstoque m where m.clienteFornecedor = :cliente " +
				"and m.produto = :produto and m.dataMovimentacao = :dataMov", MovimentoEstoque.class);
		q.setParameter("cliente", cliente);
		q.setParameter("produto", produto);
		q.setParameter("dataMov", dataMovimentacao);
		return q.getResultList();
	}

	@Override
	public MovimentoEstoque buscaEstoqueAnterior(Produto p) {
		try {
			// The product id is concatenated into native SQL, so p and p.getId() must be non-null;
			// "limit 1" with "order by id desc" picks the latest movement.
			Query q = getEntityManager().createNativeQuery(new StringBuilder("select me.id from movimentoestoque me where me.produto_id = ")
					.append(p.getId()).append(" order by me.id desc limit 1").toString());
			// The native result type depends on the driver, so it is read through toString before
			// Long.parseLong.
			Long id = Long.parseLong(q.getSingleResult().toString());
			return find(id);
		} catch (NoResultException e) {
			log.info(new StringBuilder().append("Nenhuma movimentação de estoque encontrada para o produto ").append(p.getId())
					.append(". Provavelmente ainda não foi movimentado este produto!").toString());

			log.debug(e);
			return null;
		}
	}

	@Override
	public void reprocessarEstoqueProduto(Produto produto, BigDecimal quantidadeNova, String motivo) {
		// Calls the reajustar_estoque_produto database function; the quantity is cast to
		// numeric(14,4) and the logged-in user id is passed along.
		Query q = getEntityManager().createNativeQuery("select * from reajustar_estoque_produto(?produto, ?quantidade::numeric(14,4), ?motivo, ?usuario)");
		q.setParameter("produto", produto.getId());
		q.setParameter("quantidade", quantidadeNova);
		q.setParameter("motivo", motivo);
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		// getSingleResult runs the function; its return value is discarded.
		q.getSingleResult();
	}
}
