/*
 * Declares the Compromisso queries on top of BasicRepository, which Guice resolves to
 * CompromissoRepositoryImpl: a filter by client or supplier and status, a date range, the current
 * moment, today, and the next code.
 */
package br.com.velvonor.ecf.dominio.modelo.agenda;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CompromissoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(CompromissoRepositoryImpl.class)
public interface CompromissoRepository extends BasicRepository<Compromisso> {

    public List<Compromisso> filtro(String clienteFornecedor, String status);

    public List<Compromisso> findAllPeriodo(Date dataInicio, Date dataFim);

    public List<Compromisso> verificaCompromissoAgora();

    /**
     * Returns a primitive long, so no null can come back.
     */
    public long getProximoCodigo();
    
    public List<Compromisso> findCompromissoHoje();

}
