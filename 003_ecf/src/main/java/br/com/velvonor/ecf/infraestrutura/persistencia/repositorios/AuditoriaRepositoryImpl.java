/*
 * Queries Auditoria records, which hold old and new field values per table and record, and
 * inherits the trigger and schema helpers of AuditoriaRepositoryImplAbstract. saveOrUpdate and
 * delete do nothing, and find by id returns null. Records are read in full, through a set of
 * optional filters, or by table and record id.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Auditoria;
import br.com.velvonor.ecf.dominio.modelo.auditoria.AuditoriaRepository;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

public class AuditoriaRepositoryImpl extends AuditoriaRepositoryImplAbstract implements AuditoriaRepository {

	@Override
	public void saveOrUpdate(Auditoria modelo) {
	}

	@Override
	public void delete(Auditoria modelo) {
	}

	@Override
	public Auditoria find(Long id) {
		return null;
	}

	@Override
	public List<Auditoria> findAll() {
		// Ordered by dataAlteracao, oldest change first.
		Query q = getEntityManager().createQuery("select a from Auditoria a order by a.dataAlteracao");

		return q.getResultList();
	}

	@Override
    public List<Auditoria> findAllFiltros(String tabela, String campo, String usuario, String valor, Long alteracaoId,
                                          Long registroId, Date dataInicial, Date dataFinal) {

        StringBuilder sbQuery = new StringBuilder();
        // The first three filters are always in the query and use the ":x is null or" form, so a
        // null argument switches that condition off. The remaining conditions are appended only
        // when their argument is given, and their parameters are bound under the same checks
        // below, so the text and the bindings must be changed together.
        sbQuery.append("select a from Auditoria a ")
                .append("where (:tabela is null or a.tabela = :tabela) ")
                .append("and (:campo is null or a.campo = :campo) ")
                .append("and (:usuario is null or a.usuario = :usuario) ");
        // Casting dataAlteracao to date drops the time of day, so both bounds are inclusive whole
        // days: a range ending on day B still matches changes made late on day B.
        if (dataInicial != null) sbQuery.append("and cast(a.dataAlteracao as date) >= :dataInicial ");
        if (dataFinal != null) sbQuery.append("and cast(a.dataAlteracao as date) <= :dataFinal ");
        if (alteracaoId != null) sbQuery.append("and a.alteracaoId = :alteracao ");
        if (registroId != null) sbQuery.append("and a.registroId = :registroid ");
        if (valor != null) sbQuery.append("and (upper(a.valorAntigo) like :valor or upper(a.valorNovo) like :valor) ");

        sbQuery.append("order by a.dataAlteracao desc ");

        Query q = getEntityManager().createQuery(sbQuery.toString());
        q.setParameter("tabela", tabela)
                .setParameter("campo", campo)
                .setParameter("usuario", usuario);

        if (dataInicial != null) {
            q.setParameter("dataInicial", DateHelper.zerarHoras(dataInicial));
        }

        if (dataFinal != null) q.setParameter("dataFinal", DateHelper.zerarHoras(dataFinal));
        if (alteracaoId != null) q.setParameter("alteracao", alteracaoId);
        // registroId is bound as text, so the column is compared as a string: 42L is sent as "42".
        if (registroId != null) q.setParameter("registroid", registroId.toString());
        // Case-insensitive substring search over both old and new values: "abc" becomes "%ABC%".
        if (valor != null) q.setParameter("valor", new StringBuilder("%").append(valor.toUpperCase()).append("%").toString());

        return q.getResultList();
    }

    @Override
    public List<Auditoria> findAllTabelaId(String tabela, Long registroId) {

        StringBuilder sbQuery = new StringBuilder();
        sbQuery.append("select a from Auditoria a ")
                .append("where a.tabela = :tabela ")
                .append("and a.registroId = :registroid ")
                .append("order by a.dataAlteracao desc ");

        Query q = getEntityManager().createQuery(sbQuery.toString());
        q.setParameter("tabela", tabela);
        // registroId is sent as text here as well, matching findAllFiltros.
        q.setParameter("registroid", registroId != null ? registroId.toString() : null);

        return q.getResultList();
    }
}
