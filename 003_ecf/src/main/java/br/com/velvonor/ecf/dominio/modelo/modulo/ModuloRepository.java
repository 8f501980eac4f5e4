/*
 * Repository contract for Modulo entities that adds a lookup by hash within one Empresa and a
 * listing per Empresa; Guice injects ModuloRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.modulo;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ModuloRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(value=ModuloRepositoryImpl.class)
public abstract interface ModuloRepository extends BasicRepository<Modulo> {

	public abstract Modulo findModulo(String hash, Empresa empresa);

	public abstract List<Modulo> findAll(Empresa empresa);

}
