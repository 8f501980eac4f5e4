/*
 * Stores and queries cheque situations (SituacaoCheque) through JPA. Reads return the logged-in
 * company's rows plus rows flagged for all companies. Situations are split by tipoCheque into
 * those for issued cheques (Cheque) and those for received cheques (ChequeRecebido). The overloads
 * that take each status enum pick the matching field or type. isUtilizado checks whether any
 * cheque of the matching kind still points at a situation, and every query uses the EclipseLink
 * refresh hint so it reads current database state.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cheque.Cheque;
import br.com.velvonor.ecf.dominio.modelo.chequeRecebido.ChequeRecebido;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoCheque;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoChequeRepository;

import java.util.Collections;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.TypedQuery;

public class SituacaoChequeRepositoryImpl extends EclipselinkRepository implements SituacaoChequeRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(SituacaoCheque modelo) {
		// A null id means an insert through persist. Otherwise merge updates a managed copy and
		// leaves the argument detached.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(SituacaoCheque modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public SituacaoCheque find(Long id) {
		String q = "select c from SituacaoCheque c where c.id = :id";
		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");
		// Throws NoResultException when no row has this id.
		return query.getSingleResult();
	}

	@Override
	public List<SituacaoCheque> findAll() {
		// Returns the active situations of the logged-in company plus the shared ones, highest id
		// first.
		String q = "select c from SituacaoCheque c where c.ativo = true and (c.empresa = :empresa or c.todasEmpresas = true)" + "order by c.id desc";

		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<SituacaoCheque> findAllDesativados() {
		// Returns the inactive situations, shared ones included, highest id first.
		String q = "select c from SituacaoCheque c where c.ativo = false and (c.empresa = :empresa or c.todasEmpresas = true)" + " order by c.id desc";

		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<SituacaoCheque> getSituacoesByStatus(Cheque.StatusCheque status) {
		// Filters on statusChequeEmitido without checking ativo, so inactive situations with this
		// status are returned too.
		String q = "select c from SituacaoCheque c where c.statusChequeEmitido = :status and (c.empresa = :empresa or c.todasEmpresas = true)" + " order by c.id desc";

		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("status", status);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<SituacaoCheque> getSituacoesByStatus(ChequeRecebido.StatusChequeRecebido status) {
		// Works like the issued-cheque overload, but filters on statusChequeRecebido.
		String q = "select c from SituacaoCheque c where c.statusChequeRecebido = :status and (c.empresa = :empresa or c.todasEmpresas = true)" + " order by c.id desc";

		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("status", status);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public SituacaoCheque getSituacaoPadrao(Cheque.StatusCheque status) {
		// Matches on the status's description text rather than on the enum, together with type
		// CHEQUE_EMITIDO and padrao = true. getSingleResult throws NoResultException when no
		// default exists and NonUniqueResultException when both a company default and a shared
		// default match.
		String q = "select c from SituacaoCheque c where c.descricao = :situacao and c.tipoCheque = :tipo and (c.empresa = :empresa or c.todasEmpresas = true) and c.padrao = true";

		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("situacao", status.getDescricao());
		query.setParameter("tipo", SituacaoCheque.TipoCheque.CHEQUE_EMITIDO);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getSingleResult();
	}

	@Override
	public SituacaoCheque getSituacaoPadrao(ChequeRecebido.StatusChequeRecebido status) {
		String q = "select c from SituacaoCheque c where c.descricao = :situacao and c.tipoCheque = :tipo and (c.empresa = :empresa or c.todasEmpresas = true) and c.padrao = true";

		TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
		query.setParameter("situacao", status.getDescricao());
		// The same default lookup for received cheques, limited to type CHEQUE_RECEBIDO.
		query.setParameter("tipo", SituacaoCheque.TipoCheque.CHEQUE_RECEBIDO);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getSingleResult();
	}

	@Override
	public boolean isUtilizado(SituacaoCheque situacao) {
		// The type decides which entity is searched: received-cheque situations are checked
		// against ChequeRecebido, and any other type against Cheque.
		if (situacao.getTipoCheque().equals(SituacaoCheque.TipoCheque.CHEQUE_RECEBIDO)) {
			String q = "select c from ChequeRecebido c where c.situacao = :situacao order by c.id desc";
			TypedQuery<ChequeRecebido> query = getEntityManager().createQuery(q, ChequeRecebido.class);
			query.setParameter("situacao", situacao);
			query.setHint("eclipselink.refresh", "True");
			// A single referencing row means the situation is in use, but the whole list is loaded
			// just to test whether it is empty.
			return !query.getResultList().isEmpty();
		} else {
			String q = "select c from Cheque c where c.situacao = :situacao order by c.id desc";
			TypedQuery<Cheque> query = getEntityManager().createQuery(q, Cheque.class);
			query.setParameter("situacao", situacao);
			query.setHint("eclipselink.refresh", "True");
			return !query.getResultList().isEmpty();
		}
	}

	@Override
	public List<SituacaoCheque> getSituacoesByCheque(boolean emitido) {
		try {
			String q = "select c from SituacaoCheque c where c.ativo = true and (c.empresa = :empresa or c.todasEmpresas = true) and c.tipoCheque = :tipo" + " order by c.id desc";
			TypedQuery<SituacaoCheque> query = getEntityManager().createQuery(q, SituacaoCheque.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			// true selects the issued-cheque situations and false the received-cheque ones.
			if (emitido) {
				query.setParameter("tipo", SituacaoCheque.TipoCheque.CHEQUE_EMITIDO);
			} else {
				query.setParameter("tipo", SituacaoCheque.TipoCheque.CHEQUE_RECEBIDO);
			}
			query.setHint("eclipselink.refresh", "True");
			return query.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhuma situação de cheques foi encontrada " + e.toString());
			log.debug(e);
		}
		// Reached only through the catch. An empty query result is returned directly from the try
		// block.
		return Collections.emptyList();
	}

}
