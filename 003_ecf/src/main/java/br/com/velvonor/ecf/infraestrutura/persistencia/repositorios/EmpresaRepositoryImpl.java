/*
 * Manages Empresa entities and answers company-level questions. It looks companies up by id, CNPJ
 * and linked ClienteFornecedor, lists active or inactive companies, and sums the logged-in
 * company's revenue over the last twelve closed months. Most lookups consider only companies with
 * ativa true; find and findAllDesativados do not. getFaturamentoBruto splits the twelve-month
 * window into at most two year-bound month lists and sums FaturamentoMensal rows with one query
 * per list.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.empresa.EmpresaRepository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class EmpresaRepositoryImpl extends EclipselinkRepository implements EmpresaRepository {

	public Empresa find(Long id) {
		try {
			Query query = getEntityManager().createQuery("select e from Empresa e where e.id = :id");
			query.setParameter("id", id);
			// skipCache sets the REFRESH store mode, so the returned company reflects the database
			// row. A missing id yields null instead of an exception.
			skipCache(query);
			return (Empresa) query.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	@Transactional(log = true)
	public void saveOrUpdate(Empresa modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		}else {
			getEntityManager().persist(modelo);
		}
		
	}

	@Transactional
	public void delete(Empresa modelo) {
		getEntityManager().remove(modelo);
	}

	public List<Empresa> findAll() {
		Query query = getEntityManager().createQuery("select e from Empresa e where e.ativa = true order by e.id");
		return query.getResultList();
	}
	
	public List<Empresa> findAllDesativados() {
		Query q = getEntityManager().createQuery("select e from Empresa e where e.ativa = false order by e.id");
		return q.getResultList();
	}

	@Override
	public BigDecimal getFaturamentoBruto() {
		BigDecimal sumFaturamento = BigDecimal.ZERO;
		BigDecimal sumFaturamentoAux = BigDecimal.ZERO;
		List<Integer> meses = Lists.newArrayList();
		List<Integer> mesesAux = Lists.newArrayList();

		Empresa empresa = EmpresaHelper.getEmpresaLogada();

		// pegando mes passado
		Calendar calendarMesPassado = Calendar.getInstance();
		// Calendar.MONTH is zero-based; subtracting one month in January rolls back to December of the
		// previous year.
		calendarMesPassado.add(Calendar.MONTH, -1);

		// pegando os dds 12 meses
		Calendar calendar12Meses = (Calendar) calendarMesPassado.clone();
		calendar12Meses.add(Calendar.MONTH, -11);

		// Calendar gives months as 0 to 11; the lists below add one to store them as 1 to 12.
		int intMesPassado = calendarMesPassado.get(Calendar.MONTH);
		int anoMesPassado = calendarMesPassado.get(Calendar.YEAR);

		int int12Meses = calendar12Meses.get(Calendar.MONTH);
		int ano12Meses = calendar12Meses.get(Calendar.YEAR);

		// vai montar uma lista de meses concatenando de forma que
		// o inicio seja ate o fim do ano e comece de novo para completar
		// o se o mes for menos q doze
		if (ano12Meses != anoMesPassado) {
			// Run in March: the last month is February (1) of year Y, and the window starts eleven
			// months earlier in March (2) of Y-1. So mesesAux gets 3 to 12 for Y-1 and meses gets
			// 1 and 2 for Y, twelve months in all.
			for (int i = int12Meses; i != 12; i++) {
				mesesAux.add(i + 1);
			}
			for (int i = 0; i != intMesPassado + 1; i++) {
				meses.add(i + 1);
			}
		} else {
			// Only a run in January keeps both ends in one year: December (11) back to January (0)
			// gives meses 1 to 12.
			for (int i = int12Meses; i <= intMesPassado; i++) {
				meses.add(i + 1);
			}
		}

		// para pegar o mes passado
		Query query = getEntityManager().createQuery(
				"select func('coalesce', SUM(f.valorFaturamento), 0) from FaturamentoMensal f where f.mes IN :meses and f.ano = :ano and f.empresa = :empresa");
		// coalesce makes an empty match sum to 0 rather than null. The year is bound as a String.
		query.setParameter("meses", meses);
		query.setParameter("ano", String.valueOf(anoMesPassado));
		query.setParameter("empresa", empresa);
		sumFaturamento = (BigDecimal) query.getSingleResult();

		// quando for menos que 12 meses
		if (!mesesAux.isEmpty()) {
			// se somar com o ano diferente
			query = getEntityManager().createQuery(
					"select func('coalesce', SUM(f.valorFaturamento),0) from FaturamentoMensal f where f.mes IN :meses and f.ano = :ano and f.empresa = :empresa");
			// Runs only when the window crosses a year. The earlier months are summed against
			// ano12Meses and added to the total for the last month's year.
			query.setParameter("meses", mesesAux);
			query.setParameter("ano", String.valueOf(ano12Meses));
			query.setParameter("empresa", empresa);
			sumFaturamentoAux = (BigDecimal) query.getSingleResult();
			sumFaturamento = sumFaturamento.add(sumFaturamentoAux);
		}

		return sumFaturamento;

	}

	@Override
	public Empresa findByCliFor(ClienteFornecedor clifor) {
		try {
			// More than one active company with this cliFor raises NonUniqueResultException, which
			// is not caught here. No match logs a warning and returns null.
			Query query = getEntityManager().createQuery("select e from Empresa e where e.ativa = true and e.cliFor = :cli order by e.id");
			query.setParameter("cli", clifor);
			return (Empresa) query.getSingleResult();
		} catch (NoResultException e) {
			log.warn("Não foi encontrado a empresa vinculada ao cliente/fornecedor. Verifique se foi informado corretamente!");
			log.debug(e);
		}
		return null;
	}

	@Override
	public String[] findEmpresasAutoComplete() {
		// Built from findAll, so only active companies appear, in id order, each as the razão
		// social, a hyphen and the formatted CNPJ.
		List<Empresa> empresas = findAll();
		List<String> nomes = Lists.newArrayList();
		for (Empresa m : empresas) {
			nomes.add(m.getRazaoSocial() + " - " + m.getCnpjFormatado());
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	@Override
	public Empresa findByCnpj(String cnpj) {
		try {
			// Only active companies match. No match is logged and returns null.
			Query query = getEntityManager().createQuery("select e from Empresa e where e.ativa = true and e.cnpj = :cnpj");
			query.setParameter("cnpj", cnpj);
			return (Empresa) query.getSingleResult();
		} catch (NoResultException e) {
			log.info("Não foi encontrada nenhuma empresa cadastrada com o CNPJ " + cnpj);
			log.debug(e);
		}
		return null;
	}

	@Override
	public List<Empresa> findAllEmpresaExceto() {
		return null;
		// ainda não foi implementado
	}

	@Override
	public List<Empresa> findAllEmpresaExceto(Empresa empresa) {
		// Returns every active company except the one given.
		Query query = getEntityManager().createQuery("select u from Empresa u where u.ativa = true and u != :empresa ");
		query.setParameter("empresa", empresa);
		return query.getResultList();
	}

}
