/*
 * Guice-bound repository for Estado that adds a lookup by a name string and a listing of states as
 * a String array.
 */
package br.com.velvonor.ecf.dominio.modelo.localizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EstadoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(EstadoRepositoryImpl.class)
public interface EstadoRepository extends BasicRepository<Estado> {

	public Estado findByEstado(String nome);

	public String[] getListEstado();
}
