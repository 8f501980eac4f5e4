/*
 * Reads and writes ParametroBeneficioFiscal rows, each with a codigo, an estado and a validity
 * window from dataVigencia to an optional dataVigenciaFinal. Most lookups catch their exceptions,
 * log them and return null or an empty list. The vigente lists compare the end date with the
 * current time. findBeneficioFiscalVigencia checks a given date against both bounds in the
 * logged-in company's state, and getParametroByCodigo just takes the newest start.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscal;
import br.com.velvonor.ecf.dominio.modelo.beneficiofiscal.ParametroBeneficioFiscalRepository;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ParametroBeneficioFiscalRepositoryImpl extends EclipselinkRepository implements ParametroBeneficioFiscalRepository {

	@Transactional(log = true)
	@Override
	public void saveOrUpdate(ParametroBeneficioFiscal modelo) {
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Transactional
	@Override
	public void delete(ParametroBeneficioFiscal modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public ParametroBeneficioFiscal find(Long id) {
		try {
			Query q = getEntityManager().createQuery("SELECT b FROM ParametroBeneficioFiscal b WHERE b.id = :id");
			q.setParameter("id", id);
			
			// Every exception is caught, so both a missing id and a duplicated id end as null
			// after the log.
			return (ParametroBeneficioFiscal) q.getSingleResult();
		} catch (Exception e) {
			log.error("Não foi encontrado o parâmetro do beneficio fiscal");
			log.debug(e);			
		}
		return null;
	}

	@Override
	public List<ParametroBeneficioFiscal> findAll() {
		try {
			String query = "SELECT b FROM ParametroBeneficioFiscal b ";
			// The query has no filter, so every state and period is returned; on failure the
			// result is an immutable empty list.
			TypedQuery<ParametroBeneficioFiscal> q = createTypedQuery(query, ParametroBeneficioFiscal.class);
			
			return q.getResultList();
		} catch (Exception e) {
			log.error("Não foi encontrado os parâmetros do beneficio fiscal");
			log.debug(e);
		}
		return Collections.emptyList();
	}

	@Override
	public List<ParametroBeneficioFiscal> findAllVigenteByEstado(Estado estado) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT DISTINCT b ");
			sbQuery.append("FROM ParametroBeneficioFiscal b ");
			sbQuery.append("WHERE ");
			sbQuery.append("b.estado = :estado ");
			// The subquery takes the maximum dataVigencia over the whole table, not just this
			// estado. A row passes either by sharing that latest start date or by starting on or
			// after the fixed cutoff literal.
			sbQuery.append("AND (b.dataVigencia = (SELECT MAX(pb.dataVigencia) FROM ParametroBeneficioFiscal pb) ");
			sbQuery.append("OR b.dataVigencia >= '2018-01-01 00:00:00') ");
			// Rows also need an end date that is null or not before now, with now taken when the
			// method is called. For example, a row whose dataVigenciaFinal was yesterday drops
			// out, while one with no end stays.
			sbQuery.append("AND (b.dataVigenciaFinal is null OR b.dataVigenciaFinal >= :dataAtual) ");
			sbQuery.append("ORDER BY b.codigo ");
			
			TypedQuery<ParametroBeneficioFiscal> q = createTypedQuery(sbQuery.toString(), ParametroBeneficioFiscal.class);
			q.setParameter("estado", estado);
			q.setParameter("dataAtual", new Date());
			
	        return q.getResultList();
	    } catch (NoResultException e) {
	       log.warn("Nenhum parâmetro vigente encontrado");
	       log.debug(e);
	    } catch (Exception e) {
	       log.error(e.getMessage(), e);
	    }
	    return Lists.newArrayList();
	}
	
	@Override
	public List<ParametroBeneficioFiscal> findAllVigenteByEstadoOptimized(Estado estado) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			// This is a native SQL form of findAllVigenteByEstado, with the same state, start and
			// end rules written against table and column names plus a join to estado. A change to
			// either query must be mirrored in the other.
			sbNativeQuery.append("SELECT DISTINCT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("p.id, ");
			sbNativeQuery.append("p.codigo, ");
			sbNativeQuery.append("p.descricao, ");
			sbNativeQuery.append("p.datavigencia, ");
			sbNativeQuery.append("p.datavigenciafinal, ");
			sbNativeQuery.append("p.csticms00, ");
			sbNativeQuery.append("p.csticms10, ");
			sbNativeQuery.append("p.csticms20, ");
			sbNativeQuery.append("p.csticms30, ");
			sbNativeQuery.append("p.csticms40, ");
			sbNativeQuery.append("p.csticms41, ");
			sbNativeQuery.append("p.csticms50, ");
			sbNativeQuery.append("p.csticms51, ");
			sbNativeQuery.append("p.csticms60, ");
			sbNativeQuery.append("p.csticms70, ");
			sbNativeQuery.append("p.csticms90, ");
			sbNativeQuery.append("p.csticms00, ");
			sbNativeQuery.append("estado.id, ");
			sbNativeQuery.append("estado.nome, ");
			sbNativeQuery.append("estado.sigla ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("parametrobeneficiofiscal p ");
			sbNativeQuery.append("INNER JOIN estado ON estado.id = p.estado_id ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			// ?estadoId and ?dataAtual are named placeholders bound below by setParameter, and the
			// state is bound by its id.
			sbNativeQuery.append("p.estado_id = ?estadoId ");
			sbNativeQuery.append("AND (p.datavigencia = (SELECT MAX(pb.datavigencia) FROM parametrobeneficiofiscal pb)");
			sbNativeQuery.append("OR p.datavigencia >= '2018-01-01 00:00:00') ");
			sbNativeQuery.append("AND (p.datavigenciafinal IS NULL OR p.datavigenciafinal >= ?dataAtual) ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("p.codigo ");
			
			// No result class is passed, so rows carry the selected columns in select order
			// instead of going through the entity mapping.
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("estadoId", estado.getId());
			q.setParameter("dataAtual", new Date());
			
	        return q.getResultList();
	    } catch (Exception e) {
	       log.error(new StringBuilder("Ocorreu um erro ao buscar os parametros por estado: ").append(e.getMessage()).toString(), e);
	    }
	    
		// A null estado throws at getId inside the try, so it too ends here as an empty list after
		// logging.
		return Lists.newArrayList();
	}
	
	@Override
	public ParametroBeneficioFiscal getParametroByCodigo(String beneficio) {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT b ");
			sbQuery.append("FROM ParametroBeneficioFiscal b ");
			sbQuery.append("WHERE ");
			sbQuery.append("b.codigo = :beneficio ");
			sbQuery.append(" ");
			sbQuery.append("ORDER BY b.dataVigencia DESC ");
			
			// Ordering by dataVigencia descending and keeping one row makes the newest start for
			// the code win, across all states and whether or not it has ended.
			Query q = getEntityManager().createQuery("SELECT b FROM ParametroBeneficioFiscal b WHERE b.codigo = :beneficio ORDER BY b.dataVigencia DESC");
			q.setParameter("beneficio", beneficio);
			q.setMaxResults(1);
			
			return (ParametroBeneficioFiscal) q.getSingleResult();
	    } catch (Exception e) {
			log.error("Não foi encontrado o parâmetro do beneficio fiscal");
			log.debug(e);
		}
	    
	    return null;
	}

	@Override
	public ParametroBeneficioFiscal findBeneficioFiscalVigencia(ParametroBeneficioFiscal beneficioFiscal, Date vigencia) {
		// Only the argument's codigo is used. The estado comes from the logged-in company's
		// municipality.
		if (beneficioFiscal == null) {
			return null;
		}
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT b ");
			sbQuery.append("FROM ParametroBeneficioFiscal b ");
			sbQuery.append("WHERE ");
			sbQuery.append("b.codigo = :codigo ");
			// Both bounds are inclusive, and a null end date counts as open-ended, so such rows are
			// found here.
			sbQuery.append("AND b.dataVigencia <= :vigencia ");
			sbQuery.append("AND (b.dataVigenciaFinal IS NULL OR b.dataVigenciaFinal >= :vigencia) ");
			sbQuery.append("AND b.estado = :estado ");
			// When several periods contain the date, the latest start wins. With two open-ended
			// rows, one starting earlier and one later, a date after both matches both rows and
			// the later one is returned.
			sbQuery.append("ORDER BY b.dataVigencia DESC");
			
			
			Query q = getEntityManager().createQuery(sbQuery.toString());
			q.setParameter("codigo", beneficioFiscal.getCodigo());
			q.setParameter("vigencia", vigencia);
			q.setParameter("estado", EmpresaHelper.getEmpresaLogada().getMunicipio().getEstado());
			q.setMaxResults(1);
			return (ParametroBeneficioFiscal) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Nenhum código de benefício fiscal ativo encontrado para o código informado");
			log.debug(e);
		}
		return null;
	}

	@Override
	public List<ParametroBeneficioFiscal> findAllBeneficiosFiscaisByEstado(Estado estado) {
		try {
			Query q = getEntityManager().createQuery("SELECT b FROM ParametroBeneficioFiscal b WHERE b.estado = :estado");
			q.setParameter("estado", estado);
			
			return q.getResultList();
		} catch (NoResultException e) {
			log.warn("Nenhuma benefício fiscal encontrado");
			log.debug(e);
		}
		return Collections.emptyList();
	}
	
	@Override
	public BigDecimal getUltimaVersaoParametro() {
		try {
			// versao is cast to numeric before MAX, so versions '9' and '10' give 10, where a text
			// comparison would give '9'.
			String query =  " SELECT MAX(CAST(x.versao AS numeric)) FROM" + 
							" ((SELECT  p.versao FROM ParametroBeneficioFiscal p WHERE p.versao IS NOT NULL)) x";
			
			Query q = getEntityManager().createNativeQuery(query);
			// MAX over no rows yields a single null, so an empty table returns null. A versao that
			// cannot be cast makes the query fail, which is logged and also returns null.
			return (BigDecimal)q.getSingleResult();
		}catch (NoResultException e) {
			log.warn("Nenhum parâmetro encontrado para benefício fiscal. Verifique isso imediatamente!");
		}catch (Exception e) {
			log.error("Erro ao consultar a última versão dos parâmetros de benefício fiscal", e);
		}
		return null;
	}
}
