/*
 * Manages Marca entities, each either owned by one empresa or shared with all through
 * todasEmpresas, with ativo separating active from deactivated ones. Most lookups combine the
 * empresa from EmpresaHelper.getEmpresaLogada() with these flags; findByCodigo and
 * retornaUltimoCodigo are not restricted by empresa. findAllOptimized returns raw id, codigo,
 * descricao rows, which getMarcaAutoComplete formats into suggestion strings.
 * isDescricaoCadastrado and isCodigoCadastrado return the first match or null.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.marca.Marca;
import br.com.velvonor.ecf.dominio.modelo.marca.MarcaRepository;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class MarcaRepositoryImpl extends EclipselinkRepository implements MarcaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Marca modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(Marca modelo) {
		// remove needs a managed instance; unlike MaquinaCartaoRepositoryImpl.delete, this method
		// does not reload the entity first.
		getEntityManager().remove(modelo);
	}

	@Override
	public Marca find(Long id) {
		Query q = getEntityManager().createQuery("select m from Marca m where m.id = :id");
		q.setParameter("id", id);
		// Throws NoResultException for an unknown id.
		return (Marca) q.getSingleResult();
	}

	@Override
	public List<Marca> findAll() {
		TypedQuery<Marca> query = getEntityManager()
				.createQuery("select m from Marca m  where (m.empresa = :empresa or m.todasEmpresas = true) and m.ativo = true order by m.id desc", Marca.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Marca> findAllOptimized(boolean ativo) {

		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("marca.id, ");
			sbNativeQuery.append("marca.codigo, ");
			// Row layout: index 0 id, 1 codigo, 2 descricao; getMarcaAutoComplete reads indices 1
			// and 2.
			sbNativeQuery.append("marca.descricao ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("marca marca ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("(marca.empresa_id = ?empresa or marca.todasEmpresas = true) ");
			// Binding ativo lets one query serve both active and deactivated listings.
			sbNativeQuery.append("AND marca.ativo = ?ativo ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("marca.codigo ");

			Query q = this.getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("ativo", ativo);

			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar as marcas: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<Marca> findAllDesativadas() {
		TypedQuery<Marca> query = getEntityManager()
				.createQuery("select m from Marca m  where (m.empresa = :empresa or m.todasEmpresas = true) and m.ativo = false order by m.id", Marca.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public List<Marca> findAll(Empresa empresa) {
		TypedQuery<Marca> query = getEntityManager().createQuery(
				"select m from Marca m  where m.empresa = :empresa and m.todasEmpresas = false and m.ativo = true order by m.id", Marca.class);
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

	@Override
	public List<Marca> findAllFilter(String filter) {
		Long codigo = null;
		try {
			// A non-numeric filter such as 'ab' leaves codigo null; m.codigo = null is never true
			// in SQL, so only the description match applies. A filter of '12' matches codigo 12 or
			// any descricao containing '12'.
			codigo = Long.parseLong(filter);
		} catch (Exception e) {
			log.debug(e);
			log.warn(String.format("Não foi possivel converter o filtro '%s' para um BigDecimal!", filter));
		}
		TypedQuery<Marca> query = getEntityManager().createQuery(
				"select m from Marca m  where (m.empresa = :empresa or m.todasEmpresas = true) and m.ativo = true and "
						+ " (m.codigo = :codigo or upper(m.descricao) like :filter) order by m.id desc",
				Marca.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// filter must be non-null; it is upper-cased and wrapped in % for a contains match against
		// the upper-cased descricao.
		query.setParameter("filter", "%" + filter.toUpperCase() + "%");
		query.setParameter("codigo", codigo);
		return query.getResultList();
	}

	@Override
	public String[] getMarcaAutoComplete() {
		List<String> nomes = new ArrayList<String>();

		for (Object dep : findAllOptimized(true)) {
			Object[] obj = (Object[]) dep;
			// Example: codigo 7 and descricao 'ALFA' give 'ALFA - 7'.
			nomes.add(obj[2].toString() + " - " + obj[1].toString());
		}

		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public List<Marca> findByCodigo(Long codigo) {
		// Searches all empresas, so several marcas with the same codigo can be returned.
		Query q = getEntityManager().createQuery("select m from Marca m where m.codigo = :codigo");
		q.setParameter("codigo", codigo);
		return q.getResultList();
	}

	@Override
	public Long retornaUltimoCodigo() {
		// max runs over the whole marca table, not per empresa, and is null when the table is
		// empty.
		Query q = getEntityManager().createNativeQuery("select max(codigo) from marca");
		return (Long) q.getSingleResult();

	}

	@Override
	public Marca isDescricaoCadastrado(String descricao) {
		// Case-insensitive exact match, limited to this empresa's own marcas; shared marcas are
		// not checked.
		Query q = this.getEntityManager().createQuery("select d from Marca d where upper(d.descricao) = :descricao and d.empresa = :empresa");
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// Fetching at most one row makes duplicates return the first match instead of raising
		// NonUniqueResultException, so NoResultException is the only case handled.
		q.setMaxResults(1);

		try {
			return (Marca) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhuma marca cadastrada com a descrição " + descricao);
			log.debug(e);
			return null;
		}
	}

	@Override
	public Marca isCodigoCadastrado(Long numero) {
		// Same pattern as isDescricaoCadastrado, keyed on codigo.
		Query q = this.getEntityManager().createQuery("select d from Marca d where d.codigo = :codigo and d.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);

		try {
			return (Marca) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhum marca cadastrada com o código " + numero);
			log.debug(e);
			return null;
		}
	}

}
