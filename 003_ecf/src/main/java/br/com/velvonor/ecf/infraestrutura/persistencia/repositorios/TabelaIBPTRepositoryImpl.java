/*
 * Persists imported TabelaIBPT rows and looks them up for the state of the logged-in company,
 * taken from EmpresaHelper.getEstadoEmpresaLogada. findTabelaByNcmVigencia picks the row for an
 * NCM and exception code whose validity covers a date, preferring the highest versao.
 * findVersaoTabela reports the versao of the row with the highest id for that state. Both
 * single-row lookups log and return null when nothing matches.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPT;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ibpt.TabelaIBPTRepository;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class TabelaIBPTRepositoryImpl extends EclipselinkRepository implements TabelaIBPTRepository {

	@Override
	@Transactional
	public void saveOrUpdate(TabelaIBPT modelo) {
		// New rows without an id are persisted; rows that already have one are merged.
		if (modelo.getId() == null) {
			this.getEntityManager().persist(modelo);
		} else {
			this.getEntityManager().merge(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(TabelaIBPT modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public TabelaIBPT find(Long id) {
		return this.getEntityManager().find(TabelaIBPT.class, id);
	}

	@Override
	public List<TabelaIBPT> findAll() {
		try {
			// Not filtered by state, so rows of every imported state are returned together.
			TypedQuery<TabelaIBPT> q = this.createTypedQuery("select t from TabelaIBPT t", TabelaIBPT.class);
			return q.getResultList();
		} catch (NoResultException e) {
			this.log.info("Nenhum registro encontrado na Tabela IBPT. Ainda não foi feita nenhuma importação. Verifique isso imediatamente!");
			this.log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public TabelaIBPT findTabelaByNcmVigencia(String ncm, String ex, Date vigencia) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT p FROM TabelaIBPT p ");
		sbQuery.append("WHERE p.codigoNcm = :ncm ");
		sbQuery.append("AND (p.excecaoNcm = :ex) ");
		sbQuery.append("AND (:vigencia between p.vigenciaInicio and p.vigenciaFim) ");
		sbQuery.append("AND p.estado = :estado ");
		sbQuery.append("order by p.versao desc");
		TypedQuery<TabelaIBPT> q = this.createTypedQuery(sbQuery.toString(), TabelaIBPT.class);
		q.setParameter("ncm", ncm);
		// A null exception code is bound as the empty string, so it can match rows stored with an
		// empty excecaoNcm instead of matching nothing.
		q.setParameter("ex", ex == null ? "" : ex);
		// The date passes through DateHelper.zerarHoras before the between test against
		// vigenciaInicio and vigenciaFim, where both bounds are inclusive.
		q.setParameter("vigencia", DateHelper.zerarHoras(vigencia));
		q.setParameter("estado", EmpresaHelper.getEstadoEmpresaLogada());
		// With rows ordered by versao descending, reading one row keeps only the highest version
		// when several imports cover the same NCM and date.
		q.setMaxResults(1);
		try {
			return q.getSingleResult();
		} catch (NoResultException e) {
			this.log.info("Nenhum registro encontrado na Tabela IBPT para o NCM " + ncm);
			this.log.debug(e);
			return null;
		}
	}

	@Override
	public String findVersaoTabela() {
		try {
			// Orders by id, not versao, so the answer is the versao of the row with the highest id
			// for the state.
			Query q = this.getEntityManager().createQuery("select t.versao from TabelaIBPT t where t.estado = :estado order by t.id desc");
			q.setParameter("estado", EmpresaHelper.getEstadoEmpresaLogada());
			q.setMaxResults(1);
			return (String) q.getSingleResult();
		} catch (NoResultException e) {
			this.log.info("Não foi encontrada a ultima versão da tabela IBPT. Ainda não foi feita nenhuma importação? Verifique isso imediatamente!");
			this.log.debug(e);
			return null;
		}
	}
}
