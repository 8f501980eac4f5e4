/*
 * Stores and queries SatFiscal records: an id lookup that reloads from the database, active and
 * inactive lists for the logged-in company ordered by id, a lookup of an active unit by
 * numeroSerie, and a search for another active unit in the same ModoSATEnum mode. Saves always go
 * through merge. The three single-record lookups return null instead of throwing when no row is
 * found.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscal;
import br.com.velvonor.ecf.dominio.modelo.satfiscal.SatFiscalRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class SatFiscalRepositoryImpl extends EclipselinkRepository implements
		SatFiscalRepository {

	@Override
	@Transactional
	public void saveOrUpdate(SatFiscal modelo) {
		// merge inserts an entity with no id and updates one that has an id, but it returns a
		// managed copy; modelo itself stays detached, so a generated id appears on the copy, not
		// on modelo.
		this.getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(SatFiscal modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public SatFiscal find(Long id) {
		try {
			Query query = this.getEntityManager().createQuery("select s from SatFiscal s where s.id = :id");
			query.setParameter("id", id);
			// The EclipseLink refresh hint forces the row to be read from the database,
			// overwriting any cached copy.
			query.setHint("eclipselink.refresh","True");
			return (SatFiscal) query.getSingleResult();
		} catch (Exception e) {
			// Any failure, not only a missing row, is logged and turned into null.
			log.error("Não foi possível encontar o SAT Fiscal informado",e);
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<SatFiscal> findAll() {
		Query query = this.getEntityManager().createQuery(
				"select s from SatFiscal s where s.ativo = true and s.empresa = :empresa order by s.id");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	@Override
	public SatFiscal findByNumeroSerie(String numeroSerie) {
		try {
			// There is no company filter, so numeroSerie alone selects the active unit across all
			// companies.
			Query query = this.createQuery("select s from SatFiscal s where s.ativo = true "
					+ "and s.numeroSerie = :numero");
			query.setParameter("numero", numeroSerie);
			addCacheObject(query);
			return (SatFiscal) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum SAT Fiscal encontrado para o número de série " + numeroSerie);
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<SatFiscal> findAllDesativados() {
		Query query = this.getEntityManager().createQuery(
				"select s from SatFiscal s where s.ativo = false and s.empresa = :empresa order by s.id");
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return query.getResultList();
	}
	
	@Override
	public SatFiscal findSatAtivo(Long id, ModoSATEnum ambiente) {
		SatFiscal sat = null;
		try {
			// The casts let a null id turn off the exclusion. With id null, any active unit of the
			// company in that mode matches; with id 7, unit 7 itself is skipped.
			Query query = this
					.getEntityManager()
					.createQuery(
							"select s from SatFiscal s where s.ativo = true and "
							+ "s.empresa = :empresa and s.modoSat = :ambiente "
							+ "and (cast(:id as bigint) is null or s.id <> cast(:id as bigint))");
			query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			query.setParameter("id", id);
			query.setParameter("ambiente", ambiente);
			sat  = (SatFiscal) query.getSingleResult();
			return sat;
		} catch (NoResultException e) {
			log.warn("Não foi encontrado nenhum SAT ativo para o modo informado");
			// sat is still null at this point, so the caller receives null.
			return sat;
		}
	}

}
