/*
 * Inspects and manages database triggers and the functions they call, using native PostgreSQL
 * catalog queries through the inherited entity manager. Triggers whose names begin with
 * trigger_log are listed apart from all other triggers. Helper queries list candidate tables,
 * their columns and the available log functions, which supply the schema, table and function that
 * createTrigger assembles into DDL. enableDisableTrigger then switches an existing trigger on or
 * off by name, so it needs the schema, table and name those listings provide.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.aplicacao.utils.Pair;
import br.com.velvonor.ecf.dominio.modelo.auditoria.Trigger;

import com.google.common.collect.Lists;

import java.util.List;

import javax.persistence.Query;

public abstract class AuditoriaRepositoryImplAbstract extends EclipselinkRepository {

    public List<Trigger> findAllTriggers() {

        // information_schema.triggers has one row per trigger event, so the group by folds them
        // into one row per trigger; the join to pg_trigger by name supplies tgenabled, and rows
        // are sorted by it in descending order.
        Query q = getEntityManager().createNativeQuery("select t.trigger_name, t.event_object_table, " +
                "t.event_object_schema, p.tgenabled, " +
                "substring(action_statement from 19 for char_length(action_statement)-4) " +
                "as funcao " +
                "from information_schema.triggers t " +
                "inner join pg_trigger p on p.tgname =  t.trigger_name " +
                "where trigger_name like 'trigger_log%' " +
                "group by t.trigger_name, t.event_object_table, " +
                "t.event_object_schema, p.tgenabled, funcao " +
                "order by p.tgenabled desc ");

        List<Object> objects = q.getResultList();

        List<Trigger> triggers = Lists.newArrayList();
        for (Object obj : objects) {
            // Each native row arrives as an Object[] in select order: name, table, schema,
            // tgenabled, function.
            Object[] objeto = (Object[]) obj;
            Trigger tgr = new Trigger();
            tgr.setTriggerName(objeto[0].toString());
            tgr.setTable(objeto[1].toString());
            tgr.setSchema(objeto[2].toString());
            // enable is true only when tgenabled equals the String "O".
            tgr.setEnable(objeto[3].equals("O"));
            tgr.setFunction(objeto[4].toString());
            triggers.add(tgr);
        }

        return triggers;
    }

    public List<Trigger> findAllTriggersBanco() {

        // Same query as findAllTriggers with the name filter negated, so it lists every trigger
        // whose name does not begin with trigger_log.
        Query q = getEntityManager().createNativeQuery("select t.trigger_name, t.event_object_table, " +
                "t.event_object_schema, p.tgenabled, " +
                "substring(action_statement from 19 for char_length(action_statement)-4) " +
                "as funcao " +
                "from information_schema.triggers t " +
                "inner join pg_trigger p on p.tgname =  t.trigger_name " +
                "where trigger_name not like 'trigger_log%' " +
                "group by t.trigger_name, t.event_object_table, " +
                "t.event_object_schema, p.tgenabled, funcao " +
                "order by p.tgenabled desc ");

        List<Object> objects = q.getResultList();

        List<Trigger> triggers = Lists.newArrayList();
        for (Object obj : objects) {
            Object[] objeto = (Object[]) obj;
            Trigger tgr = new Trigger();
            tgr.setTriggerName(objeto[0].toString());
            tgr.setTable(objeto[1].toString());
            tgr.setSchema(objeto[2].toString());
            tgr.setEnable(objeto[3].equals("O"));
            tgr.setFunction(objeto[4].toString());
            triggers.add(tgr);
        }

        return triggers;
    }

    public List<String> findAllFields(String tabela, String schema) {

        // Positional parameters take the table and then the schema; the four listed columns are
        // excluded, and the rest come in their table order.
        Query q = getEntityManager().createNativeQuery(new StringBuilder("select t.column_name from information_schema.columns t ")
                .append("where table_name = ?1 ")
                .append(" and table_schema = ?2 ")
                .append(" and column_name not in ('datacadastro','dataalteracao','usuariocadastro_id','usuarioalteracao_id') ")
                .append("order by ordinal_position ")
                .toString());
        q.setParameter(1, tabela);
        q.setParameter(2, schema);

        List<Object> objects = q.getResultList();

        List<String> fields = Lists.newArrayList();
        for (Object obj : objects) {
            fields.add(obj.toString());
        }

        return fields;
    }


    public List<Pair<String, String>> findAllTables() {

        // Covers tables in the five listed schemas. The left join to pg_index can repeat a table
        // once per index, and the group by folds those repeats back into one row per schema and
        // table.
        Query q = getEntityManager().createNativeQuery("select t.table_schema, t.table_name from information_schema.tables t " +
                "inner join pg_class p on p.relname = t.table_name " +
                "left JOIN pg_index i ON (p.oid = i.indrelid) " +
                "where table_schema in ('public', 'notafiscal', 'manifesto', 'ecf', 'cte') " +
                "group by t.table_schema, t.table_name  " +
                "order by t.table_name ");

        List<Object> objects = q.getResultList();

        List<Pair<String, String>> fields = Lists.newArrayList();
        for (Object obj : objects) {
            Object[] linha = (Object[]) obj;
            fields.add(new Pair<String, String>(linha[0].toString(), linha[1].toString()));
        }

        return fields;
    }

    public void createTrigger(Trigger trigger) {

        // The name is always rebuilt as trigger_log_ plus the table, replacing any name already
        // set, so the new trigger falls in the set that findAllTriggers lists.
        trigger.setTriggerName(new StringBuilder("trigger_log_").append(trigger.getTable()).toString());

        // The DDL is built by concatenation: schema public, table cliente and function log_x()
        // give roughly CREATE TRIGGER trigger_log_cliente AFTER UPDATE OR DELETE ON public.cliente
        // FOR EACH ROW EXECUTE PROCEDURE public.log_x(). The function text must therefore already
        // carry its parentheses, and executeUpdate needs an open transaction on this entity
        // manager.
        getEntityManager().createNativeQuery(new StringBuilder("CREATE TRIGGER ").append(trigger.getTriggerName())
                .append(" AFTER UPDATE OR DELETE ")
                .append(" ON ").append(trigger.getSchema().concat(".").concat(trigger.getTable()))
                .append(" FOR EACH ROW ")
                .append(" EXECUTE PROCEDURE public.")
                .append(trigger.getFunction()).append(";")
                .toString()).executeUpdate();
    }

    public void enableDisableTrigger(Trigger trigger, boolean enable) {
        // Produces ALTER TABLE schema.table ENABLE or DISABLE TRIGGER name; like createTrigger, it
        // runs through executeUpdate and so needs an open transaction.
        getEntityManager().createNativeQuery(new StringBuilder("ALTER TABLE ")
                .append(trigger.getSchema().concat(".").concat(trigger.getTable()))
                .append(enable ? " ENABLE" : " DISABLE").append(" TRIGGER ")
                .append(trigger.getTriggerName()).append(";")
                .toString()).executeUpdate();
    }

    public List<String> findAllFunctions() {

        // Only routines that return trigger and whose names start with log are offered.
        Query q = getEntityManager().createNativeQuery("select routine_name from information_schema.routines " +
                "where data_type = 'trigger' and routine_name like 'log%'");

        List<Object> objects = q.getResultList();

        List<String> fields = Lists.newArrayList();
        for (Object obj : objects) {
            // "()" is appended so each name can go straight into the EXECUTE PROCEDURE clause that
            // createTrigger builds.
            fields.add(obj.toString().concat("()"));
        }

        return fields;
    }

}
