/*
 * Stores and reads SaldoInicialConta records. The main query lists the records for a given Conta
 * and Empresa, and here the company is passed in by the caller rather than taken from the
 * logged-in one.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialConta;
import br.com.velvonor.ecf.dominio.modelo.conta.SaldoInicialContaRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.List;

import javax.persistence.Query;

public class SaldoInicialContaRepositoryImpl extends EclipselinkRepository implements SaldoInicialContaRepository {

	@Override
	@Transactional
	public void saveOrUpdate(SaldoInicialConta modelo) {
		// A null id sends the record to persist; any other id sends it to merge.
		if (modelo.getId() == null)
			this.getEntityManager().persist(modelo);
		else
			this.getEntityManager().merge(modelo);
	}

	@Override
	@Transactional
	public void delete(SaldoInicialConta modelo) {
		this.getEntityManager().remove(modelo);
	}

	@Override
	public SaldoInicialConta find(Long id) {
		// EntityManager.find returns null when no record has this id.
		return this.getEntityManager().find(SaldoInicialConta.class, id);
	}

	@Override
	public List<SaldoInicialConta> findAll() {
		return null;
	}

	@Override
	public List<SaldoInicialConta> findSaldoContaEmpresa(Empresa empresa, Conta conta) {
		// Both conta and empresa must match, and the result is every matching row, which is empty
		// when none match.
		Query query = this.getEntityManager().createQuery("select s from SaldoInicialConta s where s.conta = :conta and s.empresa = :empresa");
		query.setParameter("conta",conta);
		query.setParameter("empresa",empresa);
		return query.getResultList();
	}

}
