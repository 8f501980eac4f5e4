/*
 * Persists and queries received fiscal notes (NotaDestinada) for the company from
 * EmpresaHelper.getEmpresaLogada(). Besides saving, deleting and finding by id, it reports the
 * last NSU received as a 15-character string. It also lists notes by import flag or status,
 * optionally within an emission-date range. Each listing drops notes whose tipoOperacao is
 * ENTRADA, returns the newest emission first and calls skipCache on the query.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.aplicacao.nfe.EntradaSaidaEnum;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinada;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.NotaDestinadaRepository;
import br.com.velvonor.ecf.dominio.modelo.notaDestinada.StatusNotaDestinadaEnum;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class NotaDestinadaRepositoryImpl extends EclipselinkRepository implements NotaDestinadaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(final NotaDestinada modelo) {

		// A null id means a new note to persist; otherwise it is merged.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Override
	@Transactional
	public void delete(NotaDestinada modelo) {
		// remove only accepts managed entities, so a detached note is merged first and the managed
		// copy returned by merge is the one removed.
		if (!getEntityManager().contains(modelo)) {
			modelo = getEntityManager().merge(modelo);
		}
		getEntityManager().remove(modelo);
	}

	@Override
	public NotaDestinada find(final Long id) {
		// Uses a query with refreshCache instead of EntityManager.find; getSingleResult throws
		// NoResultException for an unknown id, and that is not turned into null here.
		final Query q = getEntityManager().createQuery("select n from NotaDestinada n where n.id = :id");
		q.setParameter("id", id);
		refreshCache(q);
		return (NotaDestinada) q.getSingleResult();
	}

	@Override
	public List<NotaDestinada> findAll() {
		// Every note of the logged company, newest emission first, with no operation-type filter.
		final TypedQuery<NotaDestinada> query = getEntityManager().createQuery("select n from NotaDestinada n  where n.empresa = :empresa order by n.dataEmissao desc", NotaDestinada.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}

	@Override
	public String findUltNSU() {
		// The latest note is chosen by response date, then by NSU descending; notes without an NSU
		// are ignored.
		final Query q = getEntityManager().createQuery("select n from NotaDestinada n where n.empresa = :empresa and n.nsu is not null order by n.dataResp desc, n.nsu desc");
		q.setMaxResults(1);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		try {
			final NotaDestinada nota = (NotaDestinada) q.getSingleResult();
			// An NSU of exactly 15 characters is returned unchanged; any other is passed to
			// FormatterHelper.preencherZeroEsquerda with width 15.
			if (nota.getNsu() != null && nota.getNsu().length() == 15) {
				return nota.getNsu();
			} else {
				return FormatterHelper.preencherZeroEsquerda(nota.getNsu(), 15);
			}
		} catch (final NoResultException e) {
			log.info("Não encontrado o ultimo NSU. Sendo assim, será retornado 000000000000000");
			log.debug(e);
			// With no notes yet, none was received: the distribution starts after NSU 0, at the first.
			return "000000000000000";
		}
	}

	@Override
	public List<NotaDestinada> findAllNotas(final boolean importada) {
		// importada selects either the imported notes or the ones not yet imported.
		final TypedQuery<NotaDestinada> query = getEntityManager().createQuery("select n from NotaDestinada n  where n.empresa = :empresa and n.importada = :importada and n.tipoOperacao != :tipo order by n.dataEmissao desc", NotaDestinada.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("importada", importada);
		query.setParameter("tipo", EntradaSaidaEnum.ENTRADA);
		skipCache(query);
		return query.getResultList();
	}

	@Override
	public List<NotaDestinada> findAllNotas(final StatusNotaDestinadaEnum status) {
		try {
			// Same listing as the import-flag variant, but selected by status.
			final TypedQuery<NotaDestinada> query = getEntityManager().createQuery("select n from NotaDestinada n  where n.empresa = :empresa and n.status = :status and n.tipoOperacao != :tipo order by n.dataEmissao desc", NotaDestinada.class);
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setParameter("status", status);
			query.setParameter("tipo", EntradaSaidaEnum.ENTRADA);
			skipCache(query);
			return query.getResultList();
		} catch (final NoResultException e) {
			log.info("Não encontrado notas destinadas com o status " + status.getDescricao());
			return Collections.emptyList();
		}
	}

	@Override
	public List<NotaDestinada> findAllNotasPeriodo(final boolean importada, final Date dataInicial, final Date dataFinal) {
		// BETWEEN includes both ends, so notes emitted exactly at dataInicial or dataFinal are
		// listed.
		final TypedQuery<NotaDestinada> query = getEntityManager().createQuery("select n from NotaDestinada n  where n.empresa = :empresa and n.importada = :importada and n.tipoOperacao != :tipo and n.dataEmissao between :dataInicial and :dataFinal order by n.dataEmissao desc", NotaDestinada.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("importada", importada);
		query.setParameter("tipo", EntradaSaidaEnum.ENTRADA);
		query.setParameter("dataInicial", dataInicial);
		query.setParameter("dataFinal", dataFinal);
		skipCache(query);
		return query.getResultList();
	}

	@Override
	public List<NotaDestinada> findAllNotasPeriodo(final StatusNotaDestinadaEnum status, final Date dataInicial, final Date dataFinal) {
		// The status listing, limited to emission dates between the two bounds, both included.
		final TypedQuery<NotaDestinada> query = getEntityManager().createQuery("select n from NotaDestinada n  where n.empresa = :empresa and n.status = :status and n.tipoOperacao != :tipo and n.dataEmissao between :dataInicial and :dataFinal order by n.dataEmissao desc", NotaDestinada.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("status", status);
		query.setParameter("tipo", EntradaSaidaEnum.ENTRADA);
		query.setParameter("dataInicial", dataInicial);
		query.setParameter("dataFinal", dataFinal);
		skipCache(query);
		return query.getResultList();
	}

	@Override
	public NotaDestinada findByChaveAcesso(final String chave) {
		// The access key lookup is scoped to the logged company; setMaxResults(1) keeps a
		// duplicate key from raising an error, and no match gives null.
		final Query q = getEntityManager().createQuery("select n from NotaDestinada n where n.empresa = :empresa and n.chaveAcesso = :chave");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("chave", chave);
		q.setMaxResults(1);
		try {
			return (NotaDestinada) q.getSingleResult();
		} catch (final NoResultException e) {
			log.info("Nenhuma nota destinada encontrada com a chave de acesso " + chave);
			log.debug(e);
			return null;
		}
	}
}
