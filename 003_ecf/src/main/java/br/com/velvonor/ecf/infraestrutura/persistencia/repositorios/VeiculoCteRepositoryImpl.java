/*
 * Reads and writes VeiculoCte entities through the EntityManager inherited from
 * EclipselinkRepository. Most list queries limit rows to the company returned by
 * EmpresaHelper.getEmpresaLogada at call time, plus rows flagged todasEmpresas. They then filter
 * on ativo, tipoVeiculo, tipoPropriedade or combinado. saveOrUpdate and delete run under the
 * @Transactional annotation, while the reads carry none. Some reads add the eclipselink.refresh
 * hint or pass through skipCache, so rows come back from the database rather than from already
 * loaded entities.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCteRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class VeiculoCteRepositoryImpl extends EclipselinkRepository implements VeiculoCteRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(VeiculoCte modelo) {
		// A null id marks a new entity, so it is persisted; otherwise merge copies its state onto
		// a managed instance. The managed copy that merge returns is not kept, so the caller's
		// object itself stays unmanaged.
		if(modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(VeiculoCte modelo) {
		// JPA remove accepts only a managed entity; passing a detached instance makes the
		// EntityManager throw IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public VeiculoCte find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.id = :id");
			q.setParameter("id", id);
			// A missing id is caught below, logged as a warning with the exception, and turned
			// into a null return instead of an error.
			skipCache(q); 
			return (VeiculoCte) q.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não encontrou o veículo do modal do CT-e.", e);
			return null;
		}
	}

	@Override
	public VeiculoCte findByPlacaTodasEmpresas(String placa) {
		try {
			// This native query ignores the company, and the hyphen is stripped only from the
			// stored column. A stored "abc-1234" becomes "ABC1234" and matches the argument
			// "abc1234", but not "ABC-1234". limit 1 keeps getSingleResult from failing when
			// several rows share the plate.
			Query q = getEntityManager().createNativeQuery("select v.* from cte.veiculo v where upper(regexp_replace(v.placa, '-', '')) = upper(?placa) limit 1", VeiculoCte.class);
			q.setParameter("placa", placa);
			return (VeiculoCte) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public List<VeiculoCte> findAll() {
		// The logged company's own rows plus shared ones, in id order. The overload below takes an
		// explicit company and leaves the shared rows out.
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.empresa = :empresa or v.todasEmpresas = true order by v.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		// The EclipseLink refresh hint rebuilds each returned entity from the database row,
		// overwriting any state already held in the persistence context.
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> findAll(Empresa empresa) {
		// todasEmpresas = false keeps only rows owned by this company, so a shared vehicle is not
		// returned even when its empresa matches.
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.empresa = :empresa and v.todasEmpresas = false order by v.id");
		q.setParameter("empresa", empresa);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> getVeiculosProprios() {
		// Unlike the find* lists, this query has no order by, so row order is whatever the
		// database returns.
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoPropriedade = 'P' and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true)");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> getVeiculosTerceiros() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoPropriedade = 'T' and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true)");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> getVeiculosTracao() {
		// combinado = false leaves out combined vehicles; getVeiculosTracaoTodos is the same query
		// without that condition.
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoVeiculo = 0 and v.combinado = false and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true)");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<VeiculoCte> getVeiculosTracaoTodos() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoVeiculo = 0 and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true)");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<VeiculoCte> getVeiculosReboque() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoVeiculo = 1 and v.combinado = false and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true)");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<VeiculoCte> getVeiculosReboqueTodos() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoVeiculo = 1 and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true)");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> findAvisoVeiculoTrocaOleo() {
		try {
			// A vehicle is listed when any of its km history rows is within 2000 of the
			// kmProximaTroca of any of its oil change rows. With kmProximaTroca 50000, a reading
			// of 48500 gives 1500 and is listed; 47000 gives 3000 and is not. 51000 gives -1000
			// and is also listed. distinct collapses the repeats that the two joins produce.
			Query q = getEntityManager().createQuery("SELECT distinct V FROM VeiculoCte V INNER JOIN HistoricoKmVeiculo H ON H.veiculo = V INNER JOIN TrocaOleo CTO ON CTO.veiculo = H.veiculo WHERE (CTO.kmProximaTroca - H.quilometragem) < 2000 AND "
					+ "v.ativo = true and (V.empresa = :empresa or V.todasEmpresas = true) Order by V.id");
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
			return q.getResultList();
		} catch (NoResultException e) {
			log.info("Nenhum aviso de troca de óleo encontrado.");
			log.debug(e);
			return Lists.newArrayList();
		}
	}

	@Override
	public List<VeiculoCte> findAllTracao() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoVeiculo = 0 and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true) order by v.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<VeiculoCte> findAllReboque() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.tipoVeiculo = 1 and v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true) order by v.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> findAllVeiculosCteDesativados() {
		// Only the logged company's own inactive rows. findAllDesativados below also returns
		// inactive shared rows.
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.empresa = :empresa and v.ativo = false order by v.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
	
	@Override
	public List<VeiculoCte> findAllAtivo() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.ativo = true and (v.empresa = :empresa or v.todasEmpresas = true) order by v.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<VeiculoCte> findAllDesativados() {
		Query q = getEntityManager().createQuery("select v from VeiculoCte v where v.ativo = false and (v.empresa = :empresa or v.todasEmpresas = true) order by v.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

}
