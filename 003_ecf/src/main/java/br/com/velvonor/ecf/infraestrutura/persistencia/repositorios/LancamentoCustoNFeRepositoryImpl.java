/*
 * Persists and reads the cost entries of an NF-e (LancamentoCustoNFe). find logs a missing id and
 * returns null. findAll reaches the empresa through the entry's custoNFe, so each entry is scoped
 * by the empresa of its NF-e cost.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LancamentoCustoNFe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfe.LancamentoCustoNFeRepository;

import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class LancamentoCustoNFeRepositoryImpl extends EclipselinkRepository implements LancamentoCustoNFeRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(LancamentoCustoNFe modelo) {
		// A non-null id sends the entry to merge; otherwise it is inserted with persist.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(LancamentoCustoNFe modelo) {
		getEntityManager().remove(modelo);
	}

	@Override
	public LancamentoCustoNFe find(Long id) {
		try {
			Query q = getEntityManager().createQuery("select m from LancamentoCustoNFe m where m.id = :id");
			q.setParameter("id", id);
			return (LancamentoCustoNFe) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não encontrou o custo da NF-e.");
			log.debug(e);
			return null;
		}
	}

	@Override
	public List<LancamentoCustoNFe> findAll() {
		// The path m.custoNFe.empresa is an implicit inner join, so entries with no custoNFe never
		// appear.
		Query q = getEntityManager().createQuery("select m from LancamentoCustoNFe m where m.custoNFe.empresa = :empresa");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

}
