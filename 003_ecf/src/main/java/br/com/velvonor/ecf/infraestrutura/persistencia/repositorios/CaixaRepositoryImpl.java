/*
 * Loads and saves Caixa records, mostly scoped to the company from
 * EmpresaHelper.getEmpresaLogada(). JPQL queries filter by aberto, usuario and empresa, while the
 * period searches use PostgreSQL native SQL with BETWEEN and ::date casts and map rows back to
 * Caixa. findCaixaAberto goes through UsuarioCaixa links rather than the Caixa table. A caught
 * NoResultException becomes null in every method except findAllCaixaFechado, which returns an
 * empty list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.caixa.Caixa;
import br.com.velvonor.ecf.dominio.modelo.caixa.CaixaRepository;
import br.com.velvonor.ecf.dominio.modelo.usuario.Usuario;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class CaixaRepositoryImpl extends EclipselinkRepository implements CaixaRepository {

	@Override
	@Transactional
	public void saveOrUpdate(Caixa modelo) {
		// A set id is merged as an existing caixa; a null id is persisted as new.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	public void delete(Caixa modelo) {
	}

	@Override
	public Caixa find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select c from Caixa c where c.id = :id");
			q.setParameter("id", id);
			return (Caixa) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum caixa para número informado");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<Caixa> findAll() {
		// Returns caixas of every company, in no set order.
		Query q = getEntityManager().createQuery("select c from Caixa c");
		return q.getResultList();
	}
	
	@Override
	public List<Caixa> findAllDtFechamentoDecrescente() {
		Query q = getEntityManager().createQuery("select c from Caixa c  where c.empresa = :empresa order by c.dataFechamento DESC");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<Caixa> findAllEmpresaLogada() {
		Query q = getEntityManager().createQuery("select c from Caixa c where c.empresa = :empresa order by c.id desc");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<Caixa> findAllCaixasDataFechamento(Date dataAbertura, Date dataFechamento) {
		try {

			// Only caixas whose dataFechamento falls inside the range, both ends included, are
			// returned; open caixas with a null dataFechamento never satisfy BETWEEN and are left
			// out.
			String query = "select c.* from caixa c where ("
					+ "c.dataFechamento between ?dataAbertura and ?dataFechamento)" + " and c.empresa_id = ?empresa"
					+ " order by c.dataFechamento DESC";
			Query q = getEntityManager().createNativeQuery(query, Caixa.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("dataAbertura", dataAbertura);
			q.setParameter("dataFechamento", dataFechamento);
			return q.getResultList();
		} catch (NoResultException ne) {
			log.error(ne.getMessage());
			return null;

		}

	}
	
	@Override
	public List<Caixa> findAllByPeriodo(Date dataAbertura, Date dataFechamento) {
		try {
			// A caixa matches when it opened within the range and either closed within it or is
			// still open, or when it opened on the same calendar day as dataAbertura and is still
			// open. For a range from 08:00 to 18:00 of one day, a caixa opened at 07:00 that day
			// and still open misses the first branch but is caught by the ::date comparison.
			String query = "select c.* from caixa c where ((c.dataAbertura between ?dataAbertura "
					+ "and ?dataFechamento and ((c.dataFechamento between ?dataAbertura"
					+ " and ?dataFechamento) or c.dataFechamento is null ))" + " or (c.dataAbertura::date = "
					+ "?dataAbertura::date and c.dataFechamento is null))" + " and c.empresa_id = ?empresa";
			Query q = getEntityManager().createNativeQuery(query, Caixa.class);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			q.setParameter("dataAbertura", dataAbertura);
			q.setParameter("dataFechamento", dataFechamento);
			return q.getResultList();
		} catch (NoResultException ne) {
			log.error(ne.getMessage());
			return null;

		}

	}
	
	@Override
	public List<Caixa> findAllByPeriodoSemEmpresa(Date dataAbertura, Date dataFechamento) {
		try {
			// Unlike findAllByPeriodo, there is no company filter and the first branch joins with
			// OR, so a caixa opened in range, closed in range, or with a null dataFechamento
			// matches; any caixa still without dataFechamento is returned whatever its opening
			// date. The bounds go through DateHelper.zerarHoras and ultimaHoras before binding.
			String query = "select c.* from caixa c where ((c.dataAbertura::timestamp between ?dataAbertura::timestamp "
					+ "and ?dataFechamento::timestamp or ((c.dataFechamento::timestamp between ?dataAbertura::timestamp"
					+ " and ?dataFechamento::timestamp) or c.dataFechamento::timestamp is null ))" + " or (c.dataAbertura::date = "
					+ "?dataAbertura::date and c.dataFechamento is null))";
			Query q = getEntityManager().createNativeQuery(query, Caixa.class);
			q.setParameter("dataAbertura", DateHelper.zerarHoras(dataAbertura));
			q.setParameter("dataFechamento", DateHelper.ultimaHoras(dataFechamento));
			return q.getResultList();
		} catch (NoResultException ne) {
			log.error(ne.getMessage());
			return null;

		}

	}
	
	@Override
	public Caixa findCaixaAberto(Usuario usuario) {
		try {
			Query q = getEntityManager()
					.createQuery("select uc.caixa from UsuarioCaixa uc where uc.usuario = :usuario and uc.empresa = :empresa order by uc.id desc");
			q.setParameter("usuario", usuario);
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setMaxResults(1);

			return (Caixa) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum caixa aberto para o usuário " + usuario.getNome());
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<Caixa> findAllCaixaAberto(boolean usuarioLogado) {
		Query q;
		if (usuarioLogado) {
			// true lists every open caixa of the logged company; false lists only open caixas of
			// other users, leaving out the logged user's own.
			q = getEntityManager().createQuery("select c from Caixa c where c.aberto = true and c.empresa.id = :empresaId");
		} else {
			q = getEntityManager().createQuery("select c from Caixa c where c.aberto = true and c.usuario.id != :usuarioId and c.empresa.id = :empresaId");
			q.setParameter("usuarioId", UsuarioHelper.getUsuarioLogado().getId());
		}
		q.setParameter("empresaId", EmpresaHelper.getEmpresaLogada().getId());
		return q.getResultList();
	}

	@Override
	public Caixa findUltimoCaixaFechado(Usuario usuario) {
		try {
			Query q = getEntityManager().createQuery(
					"select c from Caixa c where c.id = (select max(ca.id) from Caixa ca where ca.aberto = false and ca.usuario.id = :usuarioId and ca.empresa.id = :empresaId)");

			q.setParameter("usuarioId", usuario.getId());
			q.setParameter("empresaId", EmpresaHelper.getEmpresaLogada().getId());
			return (Caixa) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado o ultimo caixa fechado do usuário " + usuario.getNome());
			log.debug(e);
			return null;
		}
	}

	@Override
	public BigDecimal getValorTotalCaixaAberto() {
		Query q = getEntityManager()
				.createQuery("select sum(c.valorAbertura) from Caixa c where c.aberto = true");

		return (BigDecimal) q.getSingleResult();

	}

	@Override
	public List<Caixa> findAllCaixaFechado() {
		try {
			Query q = getEntityManager().createQuery(
					"select c from Caixa c where c.aberto = false and c.empresa.id = :empresaId and c.dataFechamento is not null order by c.dataFechamento desc");

			q.setParameter("empresaId", EmpresaHelper.getEmpresaLogada().getId());
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum caixa fechado ");
			log.debug(e);
			return Collections.emptyList();
		}
	}
}
