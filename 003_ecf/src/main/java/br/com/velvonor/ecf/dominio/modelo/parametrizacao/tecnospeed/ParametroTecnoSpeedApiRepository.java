/*
 * Adds a per-company lookup for the external API parameter entity to the generic repository. Guice
 * injects the named implementation class as the default binding.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroTecnoSpeedApiRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroTecnoSpeedApiRepositoryImpl.class)
public interface ParametroTecnoSpeedApiRepository extends BasicRepository<ParametroTecnoSpeedApi> {
    ParametroTecnoSpeedApi findByEmpresa(Empresa empresa);
}
