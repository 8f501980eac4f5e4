/*
 * Declares the audit queries on top of BasicRepository, which Guice resolves to
 * AuditoriaRepositoryImpl: a search over table, record, field, operation, id range and date range;
 * field and table listings; trigger listings; and the entries for one table record.
 */
package br.com.velvonor.ecf.dominio.modelo.auditoria;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AuditoriaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(AuditoriaRepositoryImpl.class)
public interface AuditoriaRepository extends BasicRepository<Auditoria> {

    /**
     * Takes an id range (idInicial to idFinal) and a date range together with the text filters.
     */
    List<Auditoria> findAllFiltros(String tabela, String regID, String campo, String tipoOperacao, Long idInicial, Long idFinal, Date dataInicio, Date dataFim);

    List<String> findAllFields(String tableName, String database);

    List<Pair<String, String>> findAllTables();

    List<Trigger> findAllTriggers();

    List<Trigger> findAllTriggersBanco();

    List<Auditoria> findAllTabelaId(String tabela, Long id);

}
