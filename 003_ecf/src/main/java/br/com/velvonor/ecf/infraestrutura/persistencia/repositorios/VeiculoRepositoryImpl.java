/*
 * Persists and queries transportador Veiculo entities without any company scoping. find is a
 * primary-key lookup, findAll returns every row, and findVeiculoByPlaca matches the plate exactly
 * and case for case.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.dominio.modelo.veiculo.VeiculoRepository;

import java.util.List;

import javax.persistence.Query;

public class VeiculoRepositoryImpl extends EclipselinkRepository implements VeiculoRepository {

	@Override
	@Transactional
	public void saveOrUpdate(Veiculo modelo) {
		// A null id means a new row, so persist; otherwise merge onto a managed copy.
		if(modelo.getId() != null){
			getEntityManager().merge(modelo);
		}else{
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(Veiculo modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public Veiculo find(Long id) {
		// EntityManager.find returns null when no row has this id.
		return getEntityManager().find(Veiculo.class, id);
	}

	@Override
	public List<Veiculo> findAll() {
		return createQuery("select v from Veiculo v").getResultList();
	}
	
	@Override
	public List<Veiculo> findVeiculoByPlaca(String placa) {
		Query q = createQuery("select v from Veiculo v where v.placa = :placa");
		q.setParameter("placa", placa);
		return q.getResultList();
	}

}
