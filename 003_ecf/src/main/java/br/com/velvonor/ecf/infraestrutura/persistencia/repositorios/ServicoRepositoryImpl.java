/*
 * Stores and queries service records (Servico) through JPA, and builds a client's recent service
 * history from two invoice tables with native SQL. Most reads are limited to the logged-in
 * company, which comes from EmpresaHelper, and some also include services flagged for all
 * companies. Saves choose between persist and merge by whether an id is set. Most reads carry the
 * EclipseLink refresh hint, so results come from the database rather than from cached entities.
 * Single-row lookups either let JPA's exceptions reach the caller (find) or catch them, log and
 * return null. getServicoAutoComplete reuses findAll, and the history method turns raw column
 * arrays into HistoricoServicoCliente objects.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.servico.HistoricoServicoCliente;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.servico.ServicoRepository;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class ServicoRepositoryImpl extends EclipselinkRepository implements ServicoRepository {

	@Override
	@Transactional(log = true)
	public void saveOrUpdate(Servico modelo) {
		// A null id marks a new entity, which persist inserts. An existing id goes through merge,
		// which copies the state onto a managed instance, so the object passed in stays unattached
		// and later changes to it are not tracked.
		if (modelo.getId() != null) {
			getEntityManager().merge(modelo);
		} else {
			getEntityManager().persist(modelo);
		}
	}

	@Override
	@Transactional
	public void delete(Servico modelo) {
		// JPA's remove needs a managed instance; given a detached one, the entity manager throws
		// IllegalArgumentException.
		getEntityManager().remove(modelo);
	}

	@Override
	public Servico find(Long id) {
		TypedQuery<Servico> q = createTypedQuery("select n from Servico n where n.id = :id ", Servico.class);
		q.setParameter("id", id);
		q.setHint("eclipselink.refresh", "True");
		// getSingleResult throws NoResultException when the id is absent, and unlike
		// findByCodigoServico this method does not catch it.
		return q.getSingleResult();
	}

	@Override
	public List<Servico> findAll(Empresa empresa) {
		// Returns only active services owned by the given company, newest code first. Services
		// shared through todasEmpresas are not included, unlike in the no-argument findAll.
		TypedQuery<Servico> q = createTypedQuery("select n from Servico n where n.empresa = :empresa and n.ativo = true" + " order by n.codigoServico desc", Servico.class);
		q.setParameter("empresa", empresa);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<Servico> findAll() {
		// Returns the logged-in company's active services plus those flagged for all companies, so
		// a shared service appears for every company.
		TypedQuery<Servico> q = createTypedQuery("select n from Servico n where n.ativo = true and (n.empresa = :empresa or n.todasEmpresas = true)" + " order by n.codigoServico desc", Servico.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public List<Servico> findAllDesativados() {
		// Inactive services are limited to the logged-in company's own rows, and shared services
		// are left out.
		TypedQuery<Servico> q = createTypedQuery("select n from Servico n where n.empresa = :empresa and n.ativo = false" + " order by n.codigoServico desc", Servico.class);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public Servico findByCodigoServico(Long codigoServico) {
		// This lookup is scoped to the logged-in company and to services shared across every
		// company. The first matching row wins.
		TypedQuery<Servico> q = createTypedQuery("select n from Servico n where n.codigoServico = :codigoServico and (n.empresa = :empresa or n.todasEmpresas = true)", Servico.class);
		q.setParameter("codigoServico", codigoServico);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setHint("eclipselink.refresh", "True");
		// Capping the result at one row keeps getSingleResult from throwing
		// NonUniqueResultException when a company-owned service and a shared service have the same
		// code.
		q.setMaxResults(1);
		try {
			return q.getSingleResult();
		} catch (NoResultException e) {
			log.error("Nenhum serviço foi encontrado com o código " + codigoServico);
			log.debug(e);
		} catch (Exception e) {
			log.error("Erro ao buscar serviço: " + e.getMessage());
			log.debug(e);
		}
		// The not-found case and every other failure both end here, so a null return does not tell
		// the caller which one happened.
		return null;
	}

	@Override
	public Long retornaUltimoCodigo() {
		// Native SQL over the whole servico table with no company filter, so the maximum spans
		// every company's codes. On an empty table SQL max yields null.
		Query q = getEntityManager().createNativeQuery("select max(codigoservico) from servico");
		return (Long) q.getSingleResult();
	}

	@Override
	public Servico isDescricaoCadastrado(String descricao) {
		// The column and the argument are both upper-cased, which makes the check
		// case-insensitive: 'Troca de óleo' matches 'TROCA DE ÓLEO'. Only the logged-in company's
		// rows count here, not shared ones.
		Query q = getEntityManager().createQuery("select d from Servico d where upper(d.descricao) = :descricao and d.empresa = :empresa");
		// A null descricao throws NullPointerException here, before the try block, so it is not
		// turned into a null return.
		q.setParameter("descricao", descricao.toUpperCase());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Servico) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum serviço cadastrado com a descrição " + descricao);
			log.debug(e);
		} catch (Exception e) {
			log.error("Erro ao buscar descrição do serviço: " + e.getMessage());
			log.debug(e);
		}
		return null;
	}

	@Override
	public Servico isCodigoCadastrado(Long numero) {
		// Checks the code within the logged-in company only. The first match is returned, or null
		// when there is no match or the query fails.
		Query q = getEntityManager().createQuery("select d from Servico d where d.codigoServico = :codigo and d.empresa = :empresa");
		q.setParameter("codigo", numero);
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setMaxResults(1);
		try {
			return (Servico) q.getSingleResult();
		} catch (NoResultException e) {
			log.info("Nenhum serviço cadastrado com o código " + numero);
			log.debug(e);
		} catch (Exception e) {
			log.error("Erro ao buscar código do serviço: " + e.getMessage());
			log.debug(e);
		}
		return null;
	}

	@Override
	public List<Servico> findAllOnlyServico(Empresa empresa) {
		// Same as findAll(Empresa), but rows with garantia = true are dropped.
		TypedQuery<Servico> q = createTypedQuery("select n from Servico n where n.empresa = :empresa and n.ativo = true and n.garantia = false order by n.codigoServico desc", Servico.class);
		q.setParameter("empresa", empresa);
		q.setHint("eclipselink.refresh", "True");
		return q.getResultList();
	}

	@Override
	public String[] getServicoAutoComplete() {
		// The descriptions come from findAll(), so they follow its company scope and its
		// descending-code order, and duplicates are kept.
		List<Servico> servicos = this.findAll();
		List<String> nomes = Lists.newArrayList();
		for (Servico s : servicos) {
			nomes.add(s.getDescricao());
		}
		return nomes.toArray(new String[nomes.size()]);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<HistoricoServicoCliente> getHistoricoServicosClienteFornecedor(ClienteFornecedor clifor) {
		try {

			List<HistoricoServicoCliente> historicos = Lists.newArrayList();

			StringBuilder sbQuery = new StringBuilder();

			// The parametros CTE binds the client id once, as ?clifor, so both branches of the
			// union can join against it.
			sbQuery.append("WITH parametros AS ( ");
			sbQuery.append("SELECT ");
			sbQuery.append("\t\t?clifor AS clifor ");
			sbQuery.append("), ");

			// Both branches produce the same six columns in the same order: emission date,
			// description, gross value, discount, net value and a literal source label. The loop
			// below reads them by position 0 to 5.
			sbQuery.append(" HistoricoServicoCliente AS (");
			sbQuery.append("SELECT ");
			sbQuery.append("\taux.dataemissao AS dataemissao, ");
			sbQuery.append("\titem.descricaoservico AS descricaoservico, ");
			sbQuery.append("\titem.valorservico AS valorservico, ");
			sbQuery.append("\titem.valordesconto AS valordesconto, ");
			sbQuery.append("\titem.valorservicoliquido AS valorliquidoservico, ");
			sbQuery.append("\t'Aux. Serviço' AS tipo ");
			sbQuery.append("FROM ");
			// First branch: auxiliary service documents whose tomador is the client and whose
			// status is NORMAL.
			sbQuery.append("\tparametros, notafiscal.auxiliarservico aux ");
			sbQuery.append("INNER JOIN notafiscal.itemauxiliarservico item ON item.auxiliarservico_id = aux.id ");
			sbQuery.append("WHERE ");
			sbQuery.append("\taux.tomador_id = parametros.clifor");
			sbQuery.append("\tAND status = 'NORMAL' ");
			sbQuery.append(" ");
			sbQuery.append("UNION ALL ");
			sbQuery.append(" ");
			sbQuery.append("SELECT ");
			sbQuery.append("\tnfse.dataemissaorps AS dataemissao, ");
			sbQuery.append("\titem.descricaoservico AS descricaoservico, ");
			sbQuery.append("\titem.valorservico AS valorservico, ");
			sbQuery.append("\titem.valordesconto AS valordesconto, ");
			sbQuery.append("\titem.valorservicoliquido AS valorliquidoservico, ");
			sbQuery.append("\t'NFS-e' AS tipo ");
			sbQuery.append("FROM ");
			// Second branch: NFS-e items for the same client, limited to RPS status NORMAL and to
			// the emission environment set in the logged-in company's preferences.
			sbQuery.append("\tparametros, notafiscal.notafiscalservico nfse ");
			sbQuery.append("INNER JOIN notafiscal.itemnotafiscalservico item ON item.notafiscalservico_id = nfse.id ");
			sbQuery.append("WHERE");
			sbQuery.append("\tnfse.tomador_id = parametros.clifor ");
			sbQuery.append("\tAND nfse.statusrps = 'NORMAL' ");
			// The environment is written into the SQL as the enum constant's name(), so it has to
			// match the text stored in ambienteemissao.
			sbQuery.append("\tAND ambienteemissao = '" + PreferenciaHelper.getPreferenciaEmpresaLogada().getAmbienteNfse().name() + "' ");
			// Rows from both sources are sorted together by date, newest first, and the outer
			// select keeps at most 10 of them.
			sbQuery.append("ORDER BY dataemissao desc");
			sbQuery.append(") ");
			sbQuery.append("SELECT * from HistoricoServicoCliente limit 10");

			Query q = getEntityManager().createNativeQuery(sbQuery.toString());
			// clifor's id fills the ?clifor placeholder in the parametros CTE.
			q.setParameter("clifor", clifor.getId());

			List<Object[]> rawResultList = q.getResultList();

			for (Object[] resultElement : rawResultList) {
				HistoricoServicoCliente historico = new HistoricoServicoCliente();
				// The casts follow the select order and depend on the driver mapping dataemissao
				// to Date and the value columns to BigDecimal.
				historico.setDataEmissao((Date) resultElement[0]);
				historico.setDescricaoServico((String) resultElement[1]);
				historico.setValorServico((BigDecimal) resultElement[2]);
				historico.setValorDesconto((BigDecimal) resultElement[3]);
				historico.setValorLiquidoServico((BigDecimal) resultElement[4]);
				historico.setTipo((String) resultElement[5]);

				historicos.add(historico);
			}

			return historicos;

		} catch (NoResultException e) {
			log.debug(e);
			log.warn("Nenhum histórico de serviços para o cliente/fornecedor " + clifor.getCodigoDescricao());
			// Failures are logged, and the caller gets an empty list in place of an exception.
			return Collections.emptyList();
		} catch (Exception e) {
			log.error("Ocorreu um erro ao buscar o histórico de serviços do cliente " + clifor.getCodigoDescricao(), e);
			return Collections.emptyList();
		}
	}
}
