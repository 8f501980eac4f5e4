/*
 * Declares data access for FiscalIcmsInterestadual, adding a single-result lookup by origin and
 * destination to BasicRepository; Guice's @ImplementedBy binds
 * FiscalIcmsInterestadualRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.FiscalIcmsInterestadualRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(FiscalIcmsInterestadualRepositoryImpl.class)
public interface FiscalIcmsInterestadualRepository extends BasicRepository<FiscalIcmsInterestadual> {

	FiscalIcmsInterestadual findByOrigemDestino(String origem, String destino);
}
