/*
 * Stores Inutilizacao records, each covering a numeroInicial to numeroFinal range within a serie,
 * model and ambiente, and queries them. find and findAll restrict results to the logged-in
 * company, while isInutilizada and the per-model lists read across all companies. The NF-e, NFC-e
 * and CT-e lists differ only in the ModeloEnum value bound to :modelo.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.Inutilizacao;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.InutilizacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.inutilizacao.ModeloEnum;

import java.util.List;

import javax.persistence.Query;

public class InutilizacaoRepositoryImpl extends EclipselinkRepository implements InutilizacaoRepository {

	@Override
	@Transactional
	public void saveOrUpdate(Inutilizacao modelo) {
		if (modelo.getId() == null)
			getEntityManager().persist(modelo);
		else
			getEntityManager().merge(modelo);
		
	}

	@Override
	public void delete(Inutilizacao modelo) {
		
	}

	@Override
	public Inutilizacao find(Long id) {
		// Both id and company must match, so an id from another company makes getSingleResult
		// throw NoResultException.
		Query q = createQuery("select i from Inutilizacao i where i.id = :id and i.empresa = :empresa");
		q.setParameter("id", id);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return (Inutilizacao) q.getSingleResult();
	}

	@Override
	public List<Inutilizacao> findAll() {
		Query q = createQuery("select i from Inutilizacao i where i.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public boolean isInutilizada(Inutilizacao inut) {
		// Only an identical range matches: a stored 1 to 10 does not count for a request of 5 to 8
		// or 1 to 11, since both ends are compared with equality along with serie, model and
		// ambiente.
		Query q = createQuery("select i from Inutilizacao i where i.numeroInicial = :numeroInicial " +
				" and i.numeroFinal = :numeroFinal and i.serie = :serie and i.modeloInutilizacao = :modelo and i.ambiente = :ambiente");
		
		q.setParameter("numeroInicial", inut.getNumeroInicial());
		q.setParameter("numeroFinal", inut.getNumeroFinal());
		q.setParameter("serie", inut.getSerie());
		q.setParameter("modelo", inut.getModeloInutilizacao());
		q.setParameter("ambiente", inut.getAmbiente());
		
		return !q.getResultList().isEmpty();
	}

	@Override
	public List<Inutilizacao> getInutilizacoesNFE() {
		// Ordering by serie and then by descending dataInutilizacao groups records per series with
		// the most recent first within each.
		Query q = createQuery("select i from Inutilizacao i where i.modeloInutilizacao = :modelo " +
					"order by i.serie, i.dataInutilizacao desc ");
		
		q.setParameter("modelo", ModeloEnum.NFE);
		
		return q.getResultList();
	}
	
	@Override
	public List<Inutilizacao> getInutilizacoesNFCE() {
		StringBuilder sql = new StringBuilder();
		sql.append("select i from Inutilizacao i where i.modeloInutilizacao = :modelo ");
		sql.append("order by i.serie, i.dataInutilizacao desc");
		
		Query q = createQuery(sql.toString());		
		q.setParameter("modelo", ModeloEnum.NFCE);		
		return q.getResultList();
	}
	
	@Override
	public List<Inutilizacao> getInutilizacoesCTE() {
		Query q = createQuery("select i from Inutilizacao i where i.modeloInutilizacao = :modelo " +
					"order by i.serie, i.dataInutilizacao desc ");
		
		q.setParameter("modelo", ModeloEnum.CTE);
		
		return q.getResultList();
	}


}
