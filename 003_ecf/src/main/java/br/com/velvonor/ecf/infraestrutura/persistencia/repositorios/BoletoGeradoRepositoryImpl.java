/*
 * Persists and queries boletos (BoletoGerado) through the JPA entity manager. Nearly every query
 * is limited to the company returned by EmpresaHelper.getEmpresaLogada(). Writes go through
 * saveOrUpdate and delete, both marked @Transactional(log=true). Reads build JPQL or native SQL as
 * strings and append optional filters, then bind parameters only for the clauses that were
 * actually appended. The lookups by nosso número compare normalized forms of the stored value so
 * that differently formatted numbers can match. Those lookups call skipCache on the query before
 * running it.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.interfaces.IDocFiscal;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGerado;
import br.com.velvonor.ecf.dominio.modelo.boleto.BoletoGeradoRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.conta.Conta;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.remessaRetorno.common.enums.CodigoMovimentacaoRemessaEnum;
import br.com.velvonor.remessaRetorno.common.enums.SituacaoBoletoEnum;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.persistence.NoResultException;
import javax.persistence.Query;

public class BoletoGeradoRepositoryImpl extends EclipselinkRepository implements BoletoGeradoRepository {

	@Override
	@Transactional(log=true)
	public void saveOrUpdate(BoletoGerado modelo) {
		// A null id marks a new entity to persist; otherwise merge copies its state into the
		// managed instance, and the returned managed copy is discarded, so the caller's object
		// stays detached.
		if(modelo.getId() != null)
			getEntityManager().merge(modelo);
		else
			getEntityManager().persist(modelo);
	}
	
	@Override
	@Transactional(log=true)
	public void delete(BoletoGerado modelo) {
		// The instance is reloaded by id because remove only accepts a managed entity; if no row
		// has that id, find returns null and the remove fails.
		modelo = getEntityManager().find(BoletoGerado.class, modelo.getId());
		getEntityManager().remove(modelo);
	}

	@Override
	public BoletoGerado find(Long id) {
		// Unlike the other lookups, this one is not limited to the logged-in company, and
		// getSingleResult throws NoResultException for an unknown id instead of returning null.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.id = :id");
		q.setParameter("id", id);
		return (BoletoGerado) q.getSingleResult();
	}

	@Override
	public List<BoletoGerado> findAll() {
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa = :empresa order by bg.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		return q.getResultList();
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<BoletoGerado> findAllOptimized(Date dataInicial, Date dataFinal, ClienteFornecedor cliFor, boolean ignorarDatas) {
		try {
			StringBuilder sbNativeQuery = new StringBuilder();
			sbNativeQuery.append("SELECT");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("bg.id, ");
			sbNativeQuery.append("bg.situacaobanco, ");
			sbNativeQuery.append("bg.status, ");
			sbNativeQuery.append("bg.statusmovimentoretorno, ");
			sbNativeQuery.append("bg.motivomovimentoretorno, ");
			sbNativeQuery.append("bg.motivoRetorno, ");
			sbNativeQuery.append("clifor.nomefantasia, ");
			sbNativeQuery.append("clifor.razaoSocial, ");
			sbNativeQuery.append("bg.instrucoes2, ");
			sbNativeQuery.append("bg.valorboleto, ");
			sbNativeQuery.append("bg.numerodocumento, ");
			sbNativeQuery.append("bg.nossonumero, ");
			sbNativeQuery.append("bg.datavencimento, ");
			sbNativeQuery.append("bg.dataprocessamento, ");
			sbNativeQuery.append("bg.datapagamento, ");
			// Joins the account code and digit, so 12345 and 6 give "12345 - 6"; with PostgreSQL's
			// || a null on either side makes the whole value null.
			sbNativeQuery.append("conta.codigoconta || ' - ' || conta.digitoconta, ");
			sbNativeQuery.append("lote.lote, ");
			// When the company's boleto parameter sets utilizarnomefantasia, the trade name is
			// preferred with the legal name as fallback; when it is false or no parameter row
			// exists, the order is reversed.
			sbNativeQuery.append("CASE pb.utilizarnomefantasia WHEN true THEN coalesce(clifor.nomefantasia, clifor.razaoSocial) ");
			sbNativeQuery.append("WHEN false THEN coalesce(clifor.razaoSocial, clifor.nomefantasia) ");
			sbNativeQuery.append("ELSE coalesce(clifor.razaoSocial, clifor.nomefantasia) END as nome ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("FROM");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("boletogerado bg ");
			sbNativeQuery.append("LEFT JOIN clientefornecedor clifor ON clifor.id = bg.clifor_id ");
			sbNativeQuery.append("LEFT JOIN conta ON conta.id = bg.contacorrente_id ");
			sbNativeQuery.append("LEFT JOIN loteArquivoRemessa lote ON lote.id = bg.lotearquivoremessa_id ");
			sbNativeQuery.append("LEFT JOIN parametroboleto pb ON bg.empresa_id = pb.empresa_id ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("WHERE");
			sbNativeQuery.append(" ");
			// Uses EclipseLink's ?name syntax for named parameters in native SQL, bound further
			// down by the same names.
			sbNativeQuery.append("bg.empresa_id = ?empresa ");
			// The date filter is added only when both bounds are present, so a single bound is
			// ignored; the ::date cast drops the time, so a boleto processed late on the final day
			// still matches.
			if(dataInicial != null && dataFinal != null)
				sbNativeQuery.append("AND bg.dataprocessamento::date BETWEEN ?dataInicial AND ?dataFinal ");
			if(cliFor != null) 
				sbNativeQuery.append("AND bg.clifor_id = ?cliForId ");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("ORDER BY");
			sbNativeQuery.append(" ");
			sbNativeQuery.append("bg.id ");
			
			Query q = getEntityManager().createNativeQuery(sbNativeQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			// Bindings must mirror exactly the clauses appended above; binding a name whose
			// placeholder is absent, or leaving one unbound, makes the query fail.
			if(dataInicial != null && dataFinal != null) {
				q.setParameter("dataInicial", dataInicial);
				q.setParameter("dataFinal", dataFinal);
			}
			if(cliFor != null)
				q.setParameter("cliForId", cliFor.getId());
			return q.getResultList();
		} catch (Exception e) {
			log.error(new StringBuilder()
						.append("Ocorreu um erro ao buscar os boletos: ")
						.append(e.getMessage())
						.toString()
						, e);
			return Lists.newArrayList();
		}
	}
	@Override
	public List<BoletoGerado> findAll(Empresa empresa) {
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa = :empresa order by bg.id");
		q.setParameter("empresa", empresa);
		return q.getResultList();
	}

	@Override
	public List<BoletoGerado> findAllByDate(Empresa empresaLogada, Date dataInicial, Date dataFinal) {
		// Both parameters are cast to dates, so any time of day they carry is dropped before the
		// BETWEEN comparison.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa = :empresa and bg.dataProcessamento BETWEEN cast(:dataInicial as date) and cast(:dataFinal as date) order by bg.id");
		q.setParameter("empresa", empresaLogada);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		return q.getResultList();
	}

	@Override
	public List<BoletoGerado> buscarBoletosGeradosPeriodoContaCorrente(Date dataInicial, Date dataFinal,
			Conta contaCorrente) {
		// Boletos with PEDIDO_DE_BAIXA status are kept only when they already belong to a remessa
		// lot; every other status passes, always limited to the given account and the logged-in
		// company.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa = :empresa and bg.dataProcessamento BETWEEN cast(:dataInicial as date) and cast(:dataFinal as date) and ((bg.status = :status and bg.loteArquivoRemessa is not null) OR bg.status != :status) and bg.contaCorrente = :contaCorrente order by bg.id");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("contaCorrente", contaCorrente);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		q.setParameter("status", CodigoMovimentacaoRemessaEnum.PEDIDO_DE_BAIXA);
		return q.getResultList();
	}

	@Override
	public BoletoGerado findByNossoNumero(String nossoNumero, Long idConta) {
		// Strips '-', '/' and '.' from the stored number and left-pads both sides with zeros to 15
		// characters, so a stored "123/4.5-6" becomes "000000000123456" and matches the input
		// "123456" or "000123456"; the input itself is only trimmed.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa.id = :empresa and bg.contaCorrente.id = :idConta and FUNC('LPAD', FUNC('replace', FUNC('replace', FUNC('replace', bg.nossoNumero, '-', ''), '/', ''), '.', ''), 15, '0') = FUNC('LPAD', :nossoNumero, 15, '0')");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// A null nossoNumero fails here, before the query runs.
		q.setParameter("nossoNumero", nossoNumero.trim());		
		q.setParameter("idConta", idConta);		
		// With one result at most and no ORDER BY, several matches yield an arbitrary one instead
		// of an exception, and no match is turned into null below.
		q.setMaxResults(1);
		skipCache(q);
		try {
			return (BoletoGerado) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}				
	}
	@Override
	public BoletoGerado findByNossoNumeroFormatado(String nossoNumero, Long idConta) {
		// Exact comparison with the stored, formatted value, with no stripping or padding.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa.id = :empresa and bg.contaCorrente.id = :idConta and bg.nossoNumero = :nossoNumero ");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("nossoNumero", nossoNumero.trim());		
		q.setParameter("idConta", idConta);		
		q.setMaxResults(1);
		skipCache(q);
		try {
			return (BoletoGerado) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}				
	}
	@Override
	public BoletoGerado findByNossoNumeroFormatadoSemDVCresol(String nossoNumero, Long idConta) {
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa.id = :empresa and bg.contaCorrente.id = :idConta and bg.nossoNumero like :nossoNumero ");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		// Wraps the input in '%' for a substring match, so "123" also matches a stored
		// "0012345-6"; a '%' or '_' inside the input acts as a wildcard as well.
		q.setParameter("nossoNumero", new StringBuilder().append("%").append(nossoNumero.trim()).append("%").toString());		
		q.setParameter("idConta", idConta);		
		q.setMaxResults(1);
		skipCache(q);
		try {
			return (BoletoGerado) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}				
	}
	
	@Override
	public BoletoGerado findByNossoNumeroSemDigito(String nossoNumero, Long idConta) {
		// Keeps only the part of the stored number before the first '-': for "12345-6", strpos
		// gives 6 and substring from 0 for 6 characters yields "12345"; a value without '-' cuts
		// to an empty string and pads to fifteen zeros.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa.id = :empresa and bg.contaCorrente.id = :idConta and FUNC('LPAD', FUNC('replace', FUNC('replace', FUNC('replace',  FUNC('substring', bg.nossoNumero, 0, FUNC('strpos' ,bg.nossoNumero, '-')), '-', ''), '/', ''), '.', ''), 15, '0') = FUNC('LPAD', :nossoNumero, 15, '0')");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("nossoNumero", nossoNumero.trim());		
		q.setParameter("idConta", idConta);		
		q.setMaxResults(1);
		skipCache(q);
		try {
			return (BoletoGerado) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}
	@Override
	public BoletoGerado findByNossoNumeroBB(String nossoNumero, Long idConta) {
		// Same normalization as findByNossoNumero, but both sides are padded to 17 characters.
		Query q = getEntityManager().createQuery("select bg from BoletoGerado bg where bg.empresa.id = :empresa and bg.contaCorrente.id = :idConta and FUNC('LPAD', FUNC('replace', FUNC('replace', FUNC('replace', bg.nossoNumero, '-', ''), '/', ''), '.', ''), 17, '0') = FUNC('LPAD', :nossoNumero, 17, '0')");
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
		q.setParameter("nossoNumero", nossoNumero.trim());		
		q.setParameter("idConta", idConta);		
		q.setMaxResults(1);
		skipCache(q);
		try {
			return (BoletoGerado) q.getSingleResult();
		} catch (NoResultException e) {
			return null;
		}
	}

	@Override
	public List<BoletoGerado> findByFilter(Date dataInicial, Date dataFinal, ClienteFornecedor cliFor, boolean ignorarDatas) {
		StringBuilder query = new StringBuilder()
				.append("select bg from BoletoGerado bg where bg.empresa = :empresa ")
				;
		// Here the date filter is controlled by ignorarDatas and not by null checks; when it is
		// false, both dates are bound as given and compared without a date cast.
		if (!ignorarDatas) 
			query.append("and bg.dataProcessamento between :dataInicial and :dataFinal ");
		if (cliFor != null) 
			query.append("and bg.cliFor = :cliFor ");
				query.append("order by bg.id")
				;
		Query stmt = getEntityManager().createQuery(query.toString());
		stmt.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		if (!ignorarDatas) {
			stmt.setParameter("dataInicial", dataInicial);
			stmt.setParameter("dataFinal", dataFinal);
		}
		if (cliFor != null) 
			stmt.setParameter("cliFor", cliFor);
		skipCache(stmt);
		return stmt.getResultList();
	}

	@Override
	public List<BoletoGerado> findFilterBoletoGeradoByVenda(IDocFiscal tipoVenda, Long numeroVenda) {
		StringBuilder query = new StringBuilder()
				.append("select bg from BoletoGerado bg where bg.empresa = :empresa ");
			// A null tipoVenda adds no type filter; model "55" selects 'NF-e', and any other model
			// selects 'NFC-e'.
			if(tipoVenda != null)
			{
				if(tipoVenda.getModelo().equals("55"))
					query.append("and bg.tipoDocumento = 'NF-e' ");
				else
					query.append("and bg.tipoDocumento = 'NFC-e' ");		
			}
			if(numeroVenda != null)
				query.append("and bg.numeroVenda = :numeroVenda ");
			query.append("order by bg.id");
		Query stmt = getEntityManager().createQuery(query.toString());
		stmt.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		if (numeroVenda != null)
			stmt.setParameter("numeroVenda", numeroVenda);
		
		skipCache(stmt);
		return stmt.getResultList();
	}
	@Override
	public List<BoletoGerado> findAllBoletosGerarRemessa(Conta contaCorrente, Date dataInicial,Date dataFinal) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT bg");
		sbQuery.append(" from BoletoGerado bg");
		sbQuery.append(" where bg.empresa = :empresa and");
		sbQuery.append(" bg.dataProcessamento between :dataInicial and :dataFinal and");
		sbQuery.append(" bg.contaCorrente = :conta and");
		// The null test is needed because <> against a null variation is unknown in SQL and would
		// drop those rows.
		sbQuery.append(" (bg.variacaoCarteira is null or bg.variacaoCarteira <> '2') and");
		// Three cases qualify: never sent and without a lot while still BOLETO_GERADO; not flagged
		// as sent but already in a lot and registered, generated or cancelled; or in a lot and
		// rejected by the bank, whatever the flag.
		sbQuery.append(" ((bg.geradoRemessa = false and bg.loteArquivoRemessa is null and bg.situacaoBanco = :boletoCriado) or");
		sbQuery.append(" (bg.geradoRemessa = false and bg.loteArquivoRemessa is not null and (bg.situacaoBanco = :boletoRegistrado or bg.situacaoBanco = :geradoRemessa or bg.situacaoBanco = :boletoCancelado)) or");
		sbQuery.append(" (bg.loteArquivoRemessa is not null and bg.situacaoBanco = :boletoRejeitado))");
		sbQuery.append(" order by bg.id");
		
		Query q = getEntityManager().createQuery(sbQuery.toString());
		
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("conta", contaCorrente);
		q.setParameter("boletoRejeitado", SituacaoBoletoEnum.BOLETO_REJEITADO);
		q.setParameter("boletoCriado", SituacaoBoletoEnum.BOLETO_GERADO);
		q.setParameter("boletoRegistrado", SituacaoBoletoEnum.BOLETO_REGISTRADO);
		q.setParameter("geradoRemessa", SituacaoBoletoEnum.GERADO_REMESSA);
		q.setParameter("boletoCancelado", SituacaoBoletoEnum.BOLETO_CANCELADO);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		skipCache(q);
		return q.getResultList();
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> findBoletosVencendoHojePainelView() {
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT ");
			sbQuery.append("bg.id, ");
			sbQuery.append("bg.nossoNumero, ");
			sbQuery.append("bg.situacaoBanco, ");
			sbQuery.append("bg.valorBoleto, ");
			sbQuery.append("clifor.nomefantasia ");
			sbQuery.append("FROM BoletoGerado bg ");
			sbQuery.append("LEFT JOIN ClienteFornecedor clifor ON bg.cliFor_id = clifor.id ");
			sbQuery.append("WHERE ");
			sbQuery.append("bg.empresa_id = ?empresa ");
			sbQuery.append("AND bg.dataVencimento = ?data ");
			sbQuery.append("AND (bg.situacaoBanco = ?boletoRegistrado OR bg.situacaoBanco = ?geradoRemessa OR bg.situacaoBanco = ?boletoGerado) ");
			sbQuery.append("ORDER BY bg.id");
			
			Query q = createNativeQuery(sbQuery.toString());
			q.setParameter("empresa", EmpresaHelper.getEmpresaLogada().getId());
			// Native queries get no JPA enum conversion, so the column is compared with the
			// constant's name string.
			q.setParameter("boletoRegistrado", SituacaoBoletoEnum.BOLETO_REGISTRADO.name());
			q.setParameter("geradoRemessa", SituacaoBoletoEnum.GERADO_REMESSA.name());
			q.setParameter("boletoGerado", SituacaoBoletoEnum.BOLETO_GERADO.name());
			q.setParameter("data", new Date());
			
			return q.getResultList();
		} catch (NoResultException e) {
			log.info(new StringBuilder()
				.append("Não foi encontrado boletos vencendo hoje para a empresa [")
				.append(EmpresaHelper.getEmpresaLogada().getRazaoSocial())
				.append("]")
				.toString());
			log.debug(e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<BoletoGerado> findAllBoletosGeradoRemessa(Conta contaCorrente, Date dataInicial, Date dataFinal) {
		StringBuilder sbQuery = new StringBuilder();
		sbQuery.append("SELECT bg");
		sbQuery.append(" from BoletoGerado bg");
		sbQuery.append(" where bg.empresa = :empresa and");
		sbQuery.append(" bg.dataProcessamento between :dataInicial and :dataFinal and");
		sbQuery.append(" bg.contaCorrente = :conta and");
		sbQuery.append(" (bg.variacaoCarteira is null or bg.variacaoCarteira <> '2') and");
		// Complements findAllBoletosGerarRemessa by listing the boletos already flagged as sent
		// and attached to a lot, within the same account, period and variation filter.
		sbQuery.append(" bg.geradoRemessa = true and bg.loteArquivoRemessa is not null ");
		sbQuery.append(" order by bg.id");
		
		Query q = getEntityManager().createQuery(sbQuery.toString());
		q.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
		q.setParameter("conta", contaCorrente);
		q.setParameter("dataInicial", dataInicial);
		q.setParameter("dataFinal", dataFinal);
		skipCache(q);
		return q.getResultList();
	}

}
