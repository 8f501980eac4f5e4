/*
 * Guice binds this to RegimeTributarioRepositoryImpl. It adds a lookup of one regime by the same
 * code string that getDescricao maps.
 */
package br.com.velvonor.ecf.dominio.modelo.regimeTributario;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.RegimeTributarioRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(RegimeTributarioRepositoryImpl.class)
public interface RegimeTributarioRepository extends BasicRepository<RegimeTributario> {

	public RegimeTributario getRegimeTributarioByCodigo(String codigo);
}
