/*
 * Manages product kits: saving, deleting, several filtered listings and an autocomplete built from
 * them. Listings for the logged-in empresa include kits marked todasEmpresas, which are shared
 * with every empresa. findAll(Empresa) returns only the kits owned by the given empresa. Active
 * and deactivated kits are kept apart by the ativo flag, and findAllByProduto narrows active kits
 * to those holding a product through ItemKitProduto.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProduto;
import br.com.velvonor.ecf.dominio.modelo.produto.KitProdutoRepository;
import br.com.velvonor.ecf.dominio.modelo.produto.Produto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class KitProdutoRepositoryImpl extends EclipselinkRepository implements KitProdutoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(KitProduto modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(KitProduto modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public KitProduto find(Long id) {
		Query q = getEntityManager().createQuery("select kit from KitProduto kit where kit.id = :id");
		q.setParameter("id", id);
		// There is no refresh or null handling here: a missing id throws NoResultException.
		return (KitProduto) q.getSingleResult();
	}

	@Override
	public List<KitProduto> findAll() {
		// Returns the active kits visible to the logged-in empresa, its own plus every shared one;
		// no ordering is requested.
		TypedQuery<KitProduto> query = getEntityManager()
				.createQuery("select kit from KitProduto kit  where "
						+ "(kit.empresa = :empresa or kit.todasEmpresas = true) and kit.ativo = true", KitProduto.class);

		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<KitProduto> findAllDesativadas() {
		TypedQuery<KitProduto> query = getEntityManager()
				.createQuery("select kit from KitProduto kit  where "
						+ "(kit.empresa = :empresa or kit.todasEmpresas = true) "
						+ "and kit.ativo = false order by kit.id", KitProduto.class);

		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<KitProduto> findAll(Empresa empresa) {
		// Shared kits are left out even when their empresa matches, so a kit with todasEmpresas
		// true never appears here; results are ordered by id.
		TypedQuery<KitProduto> query = getEntityManager().createQuery(
				"select kit from KitProduto kit  where kit.empresa = :empresa and " + "kit.todasEmpresas = false"
						+ " and kit.ativo = true order by kit.id",
				KitProduto.class);

		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	@Override
	public String[] getKitProdutoAutoComplete() {
		List<KitProduto> kits = findAll();
		List<String> nomes = new ArrayList<>();
		String kitName = "";
		for (KitProduto kit : kits) {
			// Each entry joins the description and the id, so a kit 'Kit Limpeza' with id 7
			// becomes 'Kit Limpeza - 7'; a null description appears as the text 'null'.
			kitName = new StringBuilder(String.valueOf(kit.getDescricao())).append(" - ").append(kit.getId())
					.toString();
			nomes.add(kitName);
		}

		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public List<KitProduto> findAllByProduto(Produto produto) {
		try {
			// The inner join matches a kit once per item that holds the product, so a kit listing
			// the same product twice appears twice.
			TypedQuery<KitProduto> query = getEntityManager()
					.createQuery("SELECT kit FROM KitProduto kit "
							+ "INNER JOIN ItemKitProduto item ON item.kitProduto = kit  "
							+ "WHERE (kit.empresa = :empresa OR kit.todasEmpresas = true) AND kit.ativo = true "
							+ "AND item.produto = :produto", KitProduto.class);

			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setParameter("produto", produto);
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("O produto " + produto.getCodigoInterno() + " não esta vinculado a nenhum kit");
			return Collections.emptyList();
		}
	}
}
