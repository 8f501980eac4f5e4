/*
 * Stores and queries Contato records through the inherited entity manager. Listings are scoped to
 * the company from EmpresaHelper.getEmpresaLogada and sorted by id from newest to oldest. Reads
 * carry the EclipseLink refresh hint, so they reflect the database rather than cached state.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.contato.ContatoRepository;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;

import java.util.Date;
import java.util.List;

import javax.persistence.TypedQuery;

public class ContatoRepositoryImpl extends EclipselinkRepository implements ContatoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Contato modelo) {
		// An existing id means the record is already stored, so it is merged. A null id means a
		// new record, which is persisted.
		if (modelo.getId() != null) {

			this.getEntityManager().merge(modelo);
		} else {

			this.getEntityManager().persist(modelo);

		}
	}

	@Override
	@Transactional(log = true)
	public void delete(Contato modelo) {
		// remove needs a managed instance, and no merge comes first here, so a detached Contato
		// makes JPA throw IllegalArgumentException.
		this.getEntityManager().remove(modelo);
	}

	@Override
	public Contato find(Long id) {

		String q = "select c from Contato c where c.id = :id";
		TypedQuery<Contato> query = getEntityManager().createQuery(q, Contato.class);
		query.setParameter("id", id);
		query.setHint("eclipselink.refresh", "True");
		skipCache(query);
		// getSingleResult throws NoResultException when the id matches nothing, and this method
		// does not catch it.
		return query.getSingleResult();
	}

	@Override
	public List<Contato> findAll() {

		String q = "select c from Contato c where c.empresa = :empresa order by c.id desc";
		TypedQuery<Contato> query = getEntityManager().createQuery(q, Contato.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

	@Override
	public List<Contato> findAllPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor,
			TipoContato tipo) {

		StringBuilder sb = new StringBuilder();
		sb.append("select c ");
		sb.append("from Contato c ");
		// Unlike the client and type filters, the date range is always added to the query and
		// always bound, so every call must supply both dates.
		sb.append("where c.dataContato ");
		sb.append("between :inicial and :final ");
		sb.append("and c.empresa = :empresa ");

		if (clienteFornecedor != null) {
			sb.append("and c.clienteFornecedor = :clienteFornecedor ");
		}

		if (tipo != null) {
			sb.append("and c.tipo = :tipo ");
		}
		sb.append("order by c.id desc");
		TypedQuery<Contato> query = getEntityManager().createQuery(sb.toString(), Contato.class);
		query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		query.setParameter("inicial", dataInicial);
		query.setParameter("final", dataFinal);

		if (clienteFornecedor != null) {
			query.setParameter("clienteFornecedor", clienteFornecedor);
		}

		if (tipo != null) {
			query.setParameter("tipo", tipo);
		}

		query.setHint("eclipselink.refresh", "True");
		return query.getResultList();
	}

}
