/*
 * Stores and queries LoteArquivoRemessa records tied to a Conta, through the EntityManager of
 * EclipselinkRepository. Every lookup except find by id is limited to the company from
 * EmpresaHelper.getEmpresaLogada(). getSequencialDiario reports the highest daily sequence number
 * recorded today for an account. isLoteSequencialDiarioUtilizado tells whether a lot number,
 * optionally paired with a sequence number, already exists for that account.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessa;
import br.com.velvonor.ecf.dominio.modelo.boleto.LoteArquivoRemessaRepository;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class LoteArquivoRemessaRepositoryImpl extends
		EclipselinkRepository implements LoteArquivoRemessaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(LoteArquivoRemessa modelo) {
		// A null id inserts a new record; any other id is merged onto the stored one.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}

	}

	@Override
	public void delete(LoteArquivoRemessa modelo) {

	}

	@Override
	public LoteArquivoRemessa find(Long id) {
		String query = "select lote from LoteArquivoRemessa lote where lote.id = :id";
		Query q = getEntityManager().createQuery(query);
		q.setParameter("id", id);
		// The query passes through the inherited refreshCache before it runs, which no other
		// lookup here does. An unknown id still raises NoResultException to the caller.
		refreshCache(q);
		return (LoteArquivoRemessa) q.getSingleResult();
	}

	@Override
	public List<LoteArquivoRemessa> findAll() {
		// Ordering by id gives the listing a stable order.
		String query = "select lote from LoteArquivoRemessa lote where lote.empresa = :empresa order by lote.id";
		Query q = getEntityManager().createQuery(query);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	/**
	 * Metodo para retornar os arquivos de remessa de uma determinada conta no
	 * intervalo de tempo especificado
	 */
	@Override
	public List<LoteArquivoRemessa> findAllByContaCorrente(Conta contaCorrente,
			Date dataInicial, Date dataFinal) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT lote ");
		sbQuery.append("FROM LoteArquivoRemessa lote ");
		sbQuery.append("WHERE lote.empresa = :empresa ");
		sbQuery.append("AND lote.contaCorrente = :conta ");
		// BETWEEN includes both bounds, so a batch processed exactly at dataInicial or dataFinal
		// is returned. Results are sorted by the lote number.
		sbQuery.append("AND lote.dataProcessamento BETWEEN :dataInicial AND :dataFinal ");
		sbQuery.append("ORDER BY lote.lote ");
		Query q = getEntityManager().createQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("conta", contaCorrente);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		return q.getResultList();
	}

	@Override
	public Integer getSequencialDiario(Conta contaCorrente) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("MAX(lote.sequencialDiario) ");
			sbQuery.append("FROM LoteArquivoRemessa lote ");
			sbQuery.append("WHERE ");
			sbQuery.append("lote.empresa = :empresa ");
			sbQuery.append("AND lote.contaCorrente = :conta ");
			// CAST to date drops the time of dataProcessamento, so any batch processed today
			// matches whatever its hour, and MAX picks the highest sequence among them. When the
			// query raises NoResultException, the result is 0 rather than null.
			sbQuery.append("AND CAST(lote.dataProcessamento AS date) = :data ");
			Query q = getEntityManager().createQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("conta", contaCorrente);
			q.setParameter("data", new Date());
			return (Integer) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrado nenhum sequencial de hoje para a empresa ["
					+ EmpresaHelper.getEmpresaLogada().getRazaoSocial() + "]");
			log.debug(e);
			return 0;
		}
	}

	@Override
	public boolean isLoteSequencialDiarioUtilizado(Conta contaCorrente,
			Integer lote, Integer sequencialDiario) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("lote.id ");
			sbQuery.append("FROM LoteArquivoRemessa lote ");
			sbQuery.append("WHERE ");
			sbQuery.append("lote.empresa = :empresa ");
			sbQuery.append("AND lote.contaCorrente = :conta ");
			sbQuery.append("AND lote.lote = :lote ");
			// The sequence filter is optional: with a null sequencialDiario only the lot number is
			// checked. The parameter is bound under the same condition because JPA rejects setting
			// a parameter that the query text does not contain.
			if (sequencialDiario != null)
				sbQuery.append("AND lote.sequencialDiario = :sequencialDiario ");
			Query q = getEntityManager().createQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			q.setParameter("conta", contaCorrente);
			q.setParameter("lote", lote);
			if (sequencialDiario != null)
				q.setParameter("sequencialDiario", sequencialDiario);
			// Only existence matters, so one row is enough. A returned id means the pair is used;
			// NoResultException below means it is unused.
			q.setMaxResults(1);
			if (q.getSingleResult() != null)
				return true;
			return false;
		} catch (NoResultException e) {
			log.info(String
					.format("O lote nº %s e sequencial diário nº %s ainda não foram utilizados para a conta [%s]",
							lote, sequencialDiario, contaCorrente.getCodigoDescricao()));
			log.debug(e);
			return false;
		}
	}
}
