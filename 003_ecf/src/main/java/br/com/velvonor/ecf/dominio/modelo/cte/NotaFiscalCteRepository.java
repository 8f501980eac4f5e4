/*
 * Repository contract for NotaFiscalCte with no methods beyond BasicRepository, bound by Guice to
 * NotaFiscalCteRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.cte;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NotaFiscalCteRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(NotaFiscalCteRepositoryImpl.class)
public interface NotaFiscalCteRepository extends BasicRepository<NotaFiscalCte> {

}
