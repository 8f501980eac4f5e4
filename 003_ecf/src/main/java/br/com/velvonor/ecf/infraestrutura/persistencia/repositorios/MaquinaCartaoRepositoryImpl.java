/*
 * Stores and lists MaquinaCartao entities for the empresa from EmpresaHelper.getEmpresaLogada(). A
 * machine's value is read from the database function get_mensalidade_maquina, and a non-zero value
 * is wrapped in a map. getMaquinaAutoComplete reuses findAll, so it follows the same ativo and
 * todasEmpresas rules.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartao;
import br.com.velvonor.ecf.dominio.modelo.maquinaCartao.MaquinaCartaoRepository;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class MaquinaCartaoRepositoryImpl extends EclipselinkRepository implements MaquinaCartaoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(MaquinaCartao modelo) {
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional(log = true)
	public void delete(MaquinaCartao modelo) {
		// Reloading by id gives remove the managed instance it requires, so a detached model
		// works; an unknown id makes find return null and remove then throws.
		modelo = getEntityManager().find(MaquinaCartao.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@Override
	public MaquinaCartao find(Long id) {
		Query q = getEntityManager().createQuery("select c from MaquinaCartao c where c.id = :id");
		q.setParameter("id", id);
		// getSingleResult throws NoResultException for an unknown id instead of returning null.
		return (MaquinaCartao) q.getSingleResult();
	}

	@Override
	public List<MaquinaCartao> findAll() {
		// Machines with todasEmpresas = true are returned for any company, but only while
		// active.
		TypedQuery<MaquinaCartao> q = createTypedQuery("select m from MaquinaCartao m where m.ativo = true and (m.empresa = :empresa or m.todasEmpresas = true) order by m.id",
				MaquinaCartao.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public List<MaquinaCartao> findDesativadas() {
		// Only this empresa's own inactive machines; shared todasEmpresas machines are not
		// included.
		TypedQuery<MaquinaCartao> q = createTypedQuery("select m from MaquinaCartao m where m.empresa = :empresa and m.ativo = false order by m.id",
				MaquinaCartao.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	public Map<MaquinaCartao, BigDecimal> findGerarContaAutomatica(MaquinaCartao maquinaCartao) {

		StringBuilder sb = new StringBuilder();
		// The first column of the first returned row is taken as the value.
		sb.append("SELECT * FROM get_mensalidade_maquina(" + maquinaCartao.getId() + ")");
		Query q = createNativeQuery(sb.toString());
		List<Object> object = q.getResultList();

		if (!object.isEmpty() && object.get(0) != null) {
			BigDecimal valorMensalidade = new BigDecimal(object.get(0).toString());

			// compareTo treats 0 and 0.00 alike, and zero is handled like no value: both return
			// null. A result of '150.00' gives a one-entry map from the machine to 150.00.
			if (valorMensalidade.compareTo(BigDecimal.ZERO) == 0) {
				return null;
			}
			Map<MaquinaCartao, BigDecimal> hm = Maps.newHashMap();
			hm.put(maquinaCartao, valorMensalidade);
			return hm;
		}
		return null;

	}

	@Override
	public String[] getMaquinaAutoComplete() {
		List<MaquinaCartao> maquinas = findAll();
		List<String> nomes = Lists.newArrayList();

		for (MaquinaCartao m : maquinas) {
			// Descriptions come out in findAll order, ascending by id.
			nomes.add(m.getDescricao());
		}

		return nomes.toArray(new String[nomes.size()]);
	}

}
