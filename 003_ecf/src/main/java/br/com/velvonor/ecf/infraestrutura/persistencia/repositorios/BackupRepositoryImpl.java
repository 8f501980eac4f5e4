/*
 * Stores and queries Backup records over the inherited EclipseLink entity manager. Nearly every
 * query filters on the erro flag, which separates successful backups from failed ones. Queries use
 * the logged company from EmpresaHelper, except the two findByBackupAutomatico methods, which take
 * an Empresa argument. The list finders return results newest first. The boolean finders report
 * whether at least one matching backup exists by checking whether the result list is empty.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.annotations.Transactional;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.backup.Backup;
import br.com.velvonor.ecf.dominio.modelo.backup.BackupRepository;
import br.com.velvonor.ecf.dominio.modelo.backup.FormaBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.backup.TipoBackupEnum;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;
import javax.persistence.TypedQuery;

public class BackupRepositoryImpl extends EclipselinkRepository implements BackupRepository {

    @Override
    @Transactional(log=true)
    public void saveOrUpdate(Backup modelo) {
        // The entity is merged when it has an id and persisted when it does not.
        if (modelo.getId() != null)
            getEntityManager().merge(modelo);
        else
            getEntityManager().persist(modelo);
    }

    @Override
    @Transactional
    public void delete(Backup modelo) {
        getEntityManager().remove(modelo);

    }

    @Override
    public Backup find(Long id) {
        // The untyped result is cast to Backup, and NoResultException propagates when no row has
        // the id.
        Query q = getEntityManager().createQuery("select b from Backup b where b.id = :id");
        q.setParameter("id", id);
        return (Backup) q.getSingleResult();
    }

    @Override
    public List<Backup> findAll() {
        // Only successful backups are listed, newest dataGerado first.
        TypedQuery<Backup> query = getEntityManager().createQuery("select b from Backup b "
                + " where b.empresa = :empresa and b.erro = :erro order by b.dataGerado desc",
                Backup.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("erro", false);
        return query.getResultList();
    }

    @Override
    public List<Backup> findByPeriodo(Date dataInicial, Date dataFinal) {
        // Both bounds are cast to date before the inclusive between comparison against dataGerado.
        TypedQuery<Backup> query = getEntityManager()
                .createQuery("select b from Backup b "
                        + " where b.empresa = :empresa and b.dataGerado between cast(:inicio as date) and cast(:final as date) "
                                + "and b.erro = :erro order by b.dataGerado desc",
                Backup.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("inicio", dataInicial);
        query.setParameter("final", dataFinal);
        query.setParameter("erro", false);
        return query.getResultList();
    }

    @Override
    public List<Backup> findByPeriodoErro(Date dataInicial, Date dataFinal) {
        // This query matches findByPeriodo except that it binds erro to true, so it lists only
        // failed backups.
        TypedQuery<Backup> query = getEntityManager()
                .createQuery("select b from Backup b "
                        + " where b.empresa = :empresa and b.dataGerado between cast(:inicio as date) and cast(:final as date) and b.erro = :erro order by b.dataGerado desc",
                        Backup.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("inicio", dataInicial);
        query.setParameter("final", dataFinal);
        query.setParameter("erro", true);
        return query.getResultList();
    }

    @Override
    public List<Backup> findByDocFiscaisMes(Date data) {
        // dataBackup is compared for equality, so data must match the stored value exactly; the
        // results are restricted to successful DOCUMENTOS_FISCAIS backups.
        TypedQuery<Backup> query = getEntityManager()
                .createQuery("select b from Backup b "
                        + " where b.empresa = :empresa and b.dataBackup = :data and b.tipoBackup = :tipo " +
                                "and b.erro = :erro order by b.dataBackup desc",
                Backup.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("data", data);
        query.setParameter("tipo", TipoBackupEnum.DOCUMENTOS_FISCAIS);
        query.setParameter("erro", false);
        return query.getResultList();
    }

    @Override
    public List<Backup> findByDocFiscaisMesErro(Date data) {
        // Unlike findByDocFiscaisMes, this query also requires the AUTOMATICO form and returns
        // only failed backups.
        TypedQuery<Backup> query = getEntityManager()
                .createQuery("select b from Backup b "
                        + " where b.empresa = :empresa and b.dataBackup = :data and b.tipoBackup = :tipo and b.formaBackup = :forma "
                        + "and b.erro = :erro order by b.dataBackup desc", Backup.class);
        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        query.setParameter("data", data);
        query.setParameter("tipo", TipoBackupEnum.DOCUMENTOS_FISCAIS);
        query.setParameter("forma", FormaBackupEnum.AUTOMATICO);
        query.setParameter("erro", true);

        return query.getResultList();
    }

    @Override
    public boolean findByBancoDiario() {
        // The result is true when the logged company has a successful automatic BANCO_DADOS backup
        // flagged backupDiario for today.
        Query query = getEntityManager()
                .createQuery("select b from Backup b "
                        + " where b.empresa = :empresa and b.dataBackup = :data and b.tipoBackup = :tipo and b.formaBackup = :forma "
                        + "and b.erro = :erro and b.backupDiario = true order by b.dataBackup desc");

        query.setParameter("empresa", EmpresaHelper.getEmpresaLogada());
        // dataBackup is a day (DATE), so new Date() is bound as today's date.
        query.setParameter("data", new Date());
        query.setParameter("tipo", TipoBackupEnum.BANCO_DADOS);
        query.setParameter("forma", FormaBackupEnum.AUTOMATICO);
        query.setParameter("erro", false);
        return !query.getResultList().isEmpty();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean findByBackupAutomaticoDocFiscaisMes(Date data, FormaBackupEnum forma, Empresa empresa) {
        // The forma clause and its parameter are added under the same null check, and the two
        // checks must stay in step because binding an unknown parameter, or leaving one unbound,
        // makes JPA fail. With a null forma, backups of any form match.
        final StringBuilder sql = new StringBuilder();
        sql.append("select b from Backup b ");
        sql.append("where b.empresa = :empresa and b.dataBackup = :data and b.tipoBackup = :tipo and ");

        if(forma != null)
            sql.append("b.formaBackup = :forma and ");

        sql.append("b.erro = :erro order by b.dataBackup desc");

        Query query = getEntityManager().createQuery(sql.toString());
        // The passed empresa is bound here, not the logged company.
        query.setParameter("empresa", empresa);
        query.setParameter("data", data);
        query.setParameter("tipo", TipoBackupEnum.DOCUMENTOS_FISCAIS);

        if(forma != null)
            query.setParameter("forma", forma);

        query.setParameter("erro", false);
        return !query.getResultList().isEmpty();
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean findByBackupAutomaticoDocFiscaisMesRetificacao(Date data, Empresa empresa) {
        final StringBuilder sql = new StringBuilder();
        sql.append("select b from Backup b ");
        sql.append("where b.empresa = :empresa and b.dataBackup = :data and b.tipoBackup = :tipo and ");
        sql.append("b.formaBackup = :forma and ");
        sql.append("b.erro = :erro order by b.dataBackup desc");

        // The query has the same shape as findByBackupAutomaticoDocFiscaisMes, but the type is
        // fixed to RETIFICACAO and the form to AUTOMATICO.
        Query query = getEntityManager().createQuery(sql.toString());
        query.setParameter("empresa", empresa);
        query.setParameter("data", data);
        query.setParameter("tipo", TipoBackupEnum.RETIFICACAO);
        query.setParameter("erro", false);
        query.setParameter("forma", FormaBackupEnum.AUTOMATICO);
        return !query.getResultList().isEmpty();
    }

}
