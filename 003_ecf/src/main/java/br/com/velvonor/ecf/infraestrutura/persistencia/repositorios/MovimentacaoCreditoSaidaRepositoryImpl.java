package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaida;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.MovimentacaoCreditoSaidaRepository;

import java.util.List;

import javax.persistence.TypedQuery;

/**
 * Repository for credit exit movements; findAll is limited to the logged-in company.
 */
public class MovimentacaoCreditoSaidaRepositoryImpl extends EclipselinkRepository implements MovimentacaoCreditoSaidaRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(MovimentacaoCreditoSaida modelo) {
		// A null id means persist as new; otherwise merge into the persistence context.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(MovimentacaoCreditoSaida modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public MovimentacaoCreditoSaida find(Long id) {
		// EntityManager.find returns null for an unknown id instead of throwing.
		return getEntityManager().find(MovimentacaoCreditoSaida.class, id);
	}

	@Override
	public List<MovimentacaoCreditoSaida> findAll() {
		TypedQuery<MovimentacaoCreditoSaida> q = createTypedQuery(
				"select n from MovimentacaoCreditoSaida n where n.empresa = :empresa order by n.id desc", MovimentacaoCreditoSaida.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}
}
