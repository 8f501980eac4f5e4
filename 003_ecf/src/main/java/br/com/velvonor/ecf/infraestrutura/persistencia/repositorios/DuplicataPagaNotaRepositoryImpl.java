/*
 * Persists, removes and looks up DuplicataPagaNota records, the payment entries linked to a
 * DuplicataNota through the duplicata field. Company scoping goes through that duplicata's
 * empresa. The queries other than find consider only rows with ativo true. The lookup methods log
 * a missing or ambiguous result and return null instead of throwing.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNota;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.duplicata.DuplicataPagaNotaRepository;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.Query;

public class DuplicataPagaNotaRepositoryImpl extends EclipselinkRepository implements DuplicataPagaNotaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(DuplicataPagaNota modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(DuplicataPagaNota modelo) {
		// remove needs a managed instance, so a detached argument is merged first and the managed
		// copy that merge returns is the one removed.
		if (!getEntityManager().contains(modelo)) {  
			modelo = getEntityManager().merge(modelo);  
	    }
		getEntityManager().remove(modelo);
	}

	@Override
	public DuplicataPagaNota find(Long id) {
		// Any exception, not only a missing row, is logged and turns into null.
		try {
			Query q = getEntityManager().createQuery("select d from DuplicataPagaNota d where d.id = :id");
			q.setParameter("id", id);
			return (DuplicataPagaNota) q.getSingleResult();
		} catch (Exception e) {
			log.info("Não foi encontrada nenhuma duplicata paga para o ID " + id);
			log.debug(e);
		}

		return null;
	}

	@Override
	public List<DuplicataPagaNota> findAll() {
		Query query = getEntityManager().createQuery("select d from DuplicataPagaNota d where d.duplicata.empresa = :empresa and d.ativo = true");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	@Override
	public DuplicataPagaNota findByDuplicataNota(DuplicataNota duplicataNota) {
		try {
			Query q = getEntityManager().createQuery("select d from DuplicataPagaNota d where d.duplicata = :duplicataNota and d.ativo = true");
			q.setParameter("duplicataNota", duplicataNota);
			// More than one active payment for the duplicata raises NonUniqueResultException,
			// which is caught like an empty result, so the caller also gets null.
			return (DuplicataPagaNota) q.getSingleResult();
		} catch (NoResultException | NonUniqueResultException e) {
			log.info("Não foi encontrada nenhuma duplicata paga a duplicata informada. Certamente ela ainda não foi paga!");
			log.debug(e);
		}
		return null;
	}
	
	@Override
	public List<DuplicataPagaNota> findAllPorPeriodo(Date dtInicial, Date dtFinal) {
		// Both bounds start as null. A ParseException on the first parse leaves both null, and one
		// on the second leaves only the end null; the error is only logged.
		Date dataInicio = null;
		Date dataFim = null;
		try {
			dataInicio = FormatterHelper.parseDate(FormatterHelper.format(dtInicial));
			dataFim = FormatterHelper.parseDate(FormatterHelper.format(dtFinal));
		} catch (ParseException e) {
			log.error(e);
		}

		Query query = getEntityManager().createQuery("select d from DuplicataPagaNota d  where d.dataPagamento between :dtInicial and :dtFinal and d.duplicata.empresa = :empresa and  d.ativo = true");
		query.setParameter("dtInicial", dataInicio);
		query.setParameter("dtFinal", dataFim);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
}
