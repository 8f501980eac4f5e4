/*
 * Repository for boleto parameters whose one extra query fetches the record for the logged-in
 * company. Guice injects the named implementation by default.
 */
package br.com.velvonor.ecf.dominio.modelo.parametroBoleto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroBoletoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroBoletoRepositoryImpl.class)
public interface ParametroBoletoRepository extends BasicRepository<ParametroBoleto> {
	ParametroBoleto findEmpresaLogada();
}
