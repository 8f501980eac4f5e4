package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.FormatterHelper;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.ConhecimentoTransporteDocumentoRef;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscal;
import br.com.velvonor.ecf.dominio.modelo.documentoFiscal.DocumentoFiscalRepository;

import de.ralfebert.rcputils.types.DateHelper;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

import org.apache.log4j.Logger;

/**
 * Repository for DocumentoFiscal; lookups return null instead of throwing when nothing matches.
 */
public class DocumentoFiscalRepositoryImpl extends EclipselinkRepository implements
        DocumentoFiscalRepository {

    private Logger log = Logger.getLogger(getClass());

    /**
     * Salva ou atualiza um DocumentoFiscal no banco de dados
     * 
     * @param modelo
     *            - Objeto DocumentoFiscal que sera salvo ou atualizado
     */
    @Override
    @Transactional(log=true)
    public void saveOrUpdate(DocumentoFiscal modelo) {
        if (modelo.getId() != null) {
            getEntityManager().merge(modelo);
        } else {
            getEntityManager().persist(modelo);
        }
    }

    /**
     * Remove um DocumentoFiscal do banco de dados
     * 
     * @param modelo
     *            - Objeto DocumentoFiscal que sera removido
     */
    @Override
    @Transactional
    public void delete(DocumentoFiscal modelo) {
        // remove only accepts managed entities, so a detached document is merged first and the
        // managed copy removed.
        if (!getEntityManager().contains(modelo)) {
            modelo = getEntityManager().merge(modelo);
        }
        getEntityManager().remove(modelo);
    }

    /**
     * Busca um DocumentoFiscal na base de dados pelo seu id
     * 
     * @param id
     *            = id do DocumentoFiscal desejado
     * @return Objeto DocumentoFiscal referente ao id buscado
     */
    @Override
    public DocumentoFiscal find(Long id) {
		Object resultado;
		Query q = getEntityManager().createQuery("select d from DocumentoFiscal d where d.id = :id");
		q.setParameter("id", id);
		// The refresh hint reloads the row from the database instead of returning a cached copy.
		q.setHint("eclipselink.refresh", "True");
		try {
			resultado = q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou Documento.", e);
			resultado = null;
		}
		return (DocumentoFiscal) resultado;
	}

    /**
     * Busca o documento fiscal na base de dados pela data de entrada
     * 
     * @param dataInicial Data inicial da consulta
     * @param dataFinal Data final da consulta
     * @return Lista com documento fiscal encontrados
     */
	@Override
	public List<DocumentoFiscal> getDocumentosFiscaisPeriodo(Date dataInicial, Date dataFinal) {
		try {
			// Formatting and reparsing normalizes the dates; on ParseException the original values
			// are kept.
			dataInicial = FormatterHelper.parseDate(FormatterHelper.format(dataInicial));
			dataFinal = FormatterHelper.parseDate(FormatterHelper.format(dataFinal));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Widens the range to the whole days: for a final date of 10:30 the bound becomes 23:59:59
		// that day.
		dataInicial = DateHelper.getDateWithoutTime(dataInicial);
		Calendar c = Calendar.getInstance();
		c.setTime(dataFinal);
		c.set(Calendar.HOUR_OF_DAY, 23);
		c.set(Calendar.MINUTE, 59);
		c.set(Calendar.SECOND,59);
		dataFinal = c.getTime();
		// between is inclusive; a document stamped within the last second of the final day, after
		// 23:59:59, is excluded.
		final Query q = this.createQuery("select d from DocumentoFiscal d where d.dataEntrada between :di and :df and d.empresa = :empresa order by d.dataEntrada DESC");
		q.setParameter("di", dataInicial).setParameter("df", dataFinal);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		this.skipCache(q);
		return q.getResultList();
	}

    /**
     * Busca todos os DocumentoFiscal cadastrados no banco de dados
     * 
     * @return Lista com DocumentoFiscais encontrados
     */
    @Override
    public List<DocumentoFiscal> findAll() {
        // Ordered by ascending id, unlike the date query which orders by entry date descending.
        final TypedQuery<DocumentoFiscal> q = this.createTypedQuery("select d from DocumentoFiscal d where d.empresa = :empresa order by d.id ASC", DocumentoFiscal.class);
        q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        return q.getResultList();
    }

    @Override
    public DocumentoFiscal getDocByChaveAcesso(String chave) {
		Object resultado;
		// Null when the logged company has no document with this access key; more than one match
		// throws.
		Query q = getEntityManager().createQuery("select d from DocumentoFiscal d where d.chaveAcesso = :chave and d.empresa = :emp");
		q.setParameter("chave", chave);
		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		try {
			resultado = q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou Documento.", e);
			resultado = null;
		}
		return (DocumentoFiscal) resultado;
	}

    @Override
    public DocumentoFiscal getDocByCteID(ConhecimentoTransporteDocumentoRef cte) {
		Object resultado;
		// Null when no document of the logged company references this cte.
		Query q = getEntityManager().createQuery("select d from DocumentoFiscal d where d.cte = :cte and d.empresa = :emp");
		q.setParameter("cte", cte);
		q.setParameter("emp", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		try {
			resultado = q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou Documento.", e);
			resultado = null;
		}
		return (DocumentoFiscal) resultado;
	}
}
