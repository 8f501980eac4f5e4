/*
 * Saves, removes and looks up Compromisso records, and most lookups are limited to the company
 * from EmpresaHelper.getEmpresaLogada. The JPQL queries list by company, by text or by date range.
 * Two native SQL queries return the logged-in user's unresolved compromissos for today or for the
 * coming minute, counting both the ones the user registered and the ones linked to the user
 * through compromisso_usuario. find reads through the isolated entity manager from
 * VelvonorEntityManager, and getProximoCodigo supplies the next codigo.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.UsuarioHelper;
import br.com.velvonor.ecf.dominio.modelo.agenda.Compromisso;
import br.com.velvonor.ecf.dominio.modelo.agenda.CompromissoRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.entityManager.VelvonorEntityManager;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class CompromissoRepositoryImpl extends EclipselinkRepository implements
		CompromissoRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(Compromisso modelo) {
		// A non-null id means the compromisso already exists, so it is merged; a new one is
		// persisted.
		if (modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}

	@Override
	@Transactional(log=true)
	public void delete(Compromisso modelo) {
		// remove requires a managed instance, and JPA rejects a detached one with
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public Compromisso find(Long id) {
		// Reads through the isolated entity manager rather than getEntityManager(). Unlike
		// EntityManager.find, getSingleResult throws NoResultException when no row has the id.
		Query q = VelvonorEntityManager.getIsolatedEntityManager().createQuery(
				"select p from Compromisso p where p.id = :id");
		q.setParameter("id", id);
		return (Compromisso) q.getSingleResult();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Compromisso> findAll() {
		// Ordered by codigoInterno, while the other listings order by codigo or by date and time.
		Query q = getEntityManager().createQuery("select p from Compromisso p where "+
				" p.empresa = :empresa order by p.codigoInterno ");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		skipCache(q);
		return q.getResultList();
	}
	
	/**
	 * searchString is upper-cased to match UPPER(codigo) and UPPER(mensagem), and it must not be
	 * null. filtro is matched as-is against the date and time cast to varchar. Both searches are
	 * limited to the logged-in company.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Compromisso> filtro(String searchString, String filtro) {
		Query q = getEntityManager().createQuery("select p from Compromisso p WHERE p.empresa = :empresa and (UPPER (p.codigo) like :filtro or UPPER (p.mensagem) like :filtro"
				+ " or cast(p.data as varchar) like :filtro2 or cast(p.hora as varchar) like :filtro2) ORDER BY p.data, p.hora");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("filtro", new StringBuilder().append("%").append(searchString.toUpperCase()).append("%").toString());
		// filtro keeps its case and is only wrapped, so "10:3" becomes "%10:3%" and matches any
		// date or time whose text contains it.
		q.setParameter("filtro2", new StringBuilder().append("%").append(filtro).append("%").toString());
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Compromisso> findAllPeriodo(Date dtInicial, Date dtFinal) {
		// between includes both bounds, so compromissos on dtInicial or dtFinal are returned.
		Query q = getEntityManager().createQuery("select p from Compromisso p where "+
				" p.empresa = :empresa and (p.data between :dtInicial and :dtFinal) order by p.codigo");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("dtInicial", dtInicial);
		q.setParameter("dtFinal", dtFinal);
		skipCache(q);
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Compromisso> findCompromissoHoje() {
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("select c.* from compromisso c ");
		// The user condition sits in the ON clause, so the LEFT JOIN keeps compromissos with no
		// link for this user. WHERE then accepts those the user created or is linked to.
		sbQuery.append("left join compromisso_usuario on (compromisso_usuario.compromisso_id = c.id and ");
		sbQuery.append("compromisso_usuario.usuarios_id = ?usuario) ");
		sbQuery.append("where c.empresa_id = ?empresa and c.data between ?dtInicial and ?dtFinal and ");
		sbQuery.append("(c.usuariocadastro_id = ?usuario or compromisso_usuario.usuarios_id = ?usuario) and ");
		sbQuery.append("c.resolvido = false ");
		// group by c.id collapses duplicate joined rows, so each compromisso appears once.
		sbQuery.append("group by c.id ");
		sbQuery.append("order by c.codigo");
			
		Query q = getEntityManager().createNativeQuery(sbQuery.toString(), Compromisso.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// The day window comes from DateHelper.zerarHoras and ultimaHoras applied to the current
		// date. One usuario id fills every ?usuario placeholder.
		q.setParameter("dtInicial", DateHelper.zerarHoras(new Date()));
		q.setParameter("dtFinal", DateHelper.ultimaHoras(new Date()));
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		return q.getResultList();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public List<Compromisso> verificaCompromissoAgora() {
		// data atual acrescida de 1 minuto
		Date data = new Date();
		// For example, at 14:30:20 the cutoff becomes 14:31:20.
		data.setTime(data.getTime()+( 1000 * 60));
		
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("select c.* from compromisso c ");
		sbQuery.append("left join compromisso_usuario on compromisso_usuario.compromisso_id = c.id and compromisso_usuario.usuarios_id = ?usuario ");
		// The same cutoff Date is compared with both data and hora. hora at or before it admits
		// unresolved reminders that are already past due as well as those due within the minute.
		sbQuery.append("where c.empresa_id = ?empresa and c.data = ?dtFinal and (c.hora <= ?dtFinal) and ");
		sbQuery.append("c.resolvido = false and c.lembrar = true ");//somente compromissos com a opção de lembrar ativa
		sbQuery.append("and (c.usuariocadastro_id = ?usuario  or compromisso_usuario.usuarios_id = ?usuario) ");
		sbQuery.append("group by c.id ");
		sbQuery.append("order by c.codigo");
		
		Query q = getEntityManager().createNativeQuery(sbQuery.toString(), Compromisso.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("dtFinal", data);
		q.setParameter("usuario", UsuarioHelper.getUsuarioLogado().getId());
		
		return q.getResultList();
		
	}
	
	@Override
	public long getProximoCodigo() {
		// The maximum spans every Compromisso, not only the logged-in company's. An empty table
		// yields null and so code 1, and a max of 41 yields 42.
		Query q = getEntityManager().createQuery("select max(c.codigo) from Compromisso c ");
		Long l = (Long) q.getSingleResult();
		return l == null ? 1 : l + 1;
	}	
}
