/*
 * Repository contract for Entregador, bound by Guice to EntregadorRepositoryImpl, adding a
 * per-Empresa listing, a listing of deactivated records and a lookup by cpf.
 */
package br.com.velvonor.ecf.dominio.modelo.entregador;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EntregadorRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(EntregadorRepositoryImpl.class)
public interface EntregadorRepository extends BasicRepository<Entregador> {

	public List<Entregador> findAll(Empresa emp);

	public List<Entregador> findAllDesativados();

	public Entregador getEntregador(String cpf);
}
