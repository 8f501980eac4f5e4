/*
 * Stores and reads customer credit balances (CreditoCliente). Both listing methods return credits
 * of the logged-in company plus those whose customer is flagged todasEmpresas, limited to active
 * customers and ordered by customer id descending. findAll returns full entities after
 * refreshCache. findAllOptimized runs the same filter as native SQL over the creditocliente and
 * clientefornecedor tables and selects only six columns. recalcularSaldoCreditos hands the balance
 * recalculation to the database function recalcular_credito_clientes.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoClienteRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class CreditoClienteRepositoryImpl extends EclipselinkRepository
        		implements CreditoClienteRepository {
	
	@Override
	@Transactional(log=true)
	public void saveOrUpdate(CreditoCliente modelo) {
		
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(CreditoCliente modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public CreditoCliente find(Long id) {
		
		TypedQuery<CreditoCliente> q = createTypedQuery("select n from CreditoCliente n"
				+ " where n.id = :id ", CreditoCliente.class);
		q.setParameter("id", id);
		// skipCache makes this id lookup bypass the cache; getSingleResult throws
		// NoResultException when the id is absent.
		skipCache(q);
		
		return q.getSingleResult();
	}

	@Override
	public List<CreditoCliente> findAll() {

		TypedQuery<CreditoCliente> q = createTypedQuery("select n from CreditoCliente n "
				+ "where (n.empresa = :empresa or n.clienteFornecedor.todasEmpresas = true) "
				+ "and n.clienteFornecedor.ativo = true "
				+ "order by n.clienteFornecedor.id desc", CreditoCliente.class);
				
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		refreshCache(q);
		
		return q.getResultList();
	}

	@Override
	public void recalcularSaldoCreditos(Empresa empresa) {
		
		// The company id is written into the SQL text with String.format. The function's result is
		// read with getSingleResult and discarded, so the call runs only for its effect in the
		// database.
		Query q = getEntityManager().createNativeQuery(
				String.format("select * from recalcular_credito_clientes(%s)", empresa.getId()));
		q.getSingleResult();
	}

	@Override
	public List<CreditoCliente> findAllOptimized() {
		try {
			StringBuilder str = new StringBuilder();
			str.append("select n.id, cl.nomefantasia, cl.razaosocial, cl.cpfcnpj, cl.tipocadastro, n.valorcredito ");
			str.append("from creditocliente n ");
			str.append("inner join clientefornecedor cl on cl.id = n.clientefornecedor_id ");
			str.append("where (n.empresa_id = ?empresa or cl.todasempresas is true) ");
			str.append("  and cl.ativo is true ");
			str.append("order by cl.id desc");
			
			// The query is created without a result class, so each row comes back as a column
			// array in select order: id, nomefantasia, razaosocial, cpfcnpj, tipocadastro,
			// valorcredito.
			Query q = getEntityManager().createNativeQuery(str.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			
			return q.getResultList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao fazer a consulta de créditos de clientes: " + e.getMessage(), e);
			return Lists.newArrayList();
		}
	}
}
