/*
 * Repository contract for Seguradora; @ImplementedBy lets Guice inject SeguradoraRepositoryImpl
 * wherever this interface is required, without a binding in a module.
 */
package br.com.velvonor.ecf.dominio.modelo.seguradora;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SeguradoraRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SeguradoraRepositoryImpl.class)
public interface SeguradoraRepository extends BasicRepository<Seguradora> {

	public List<Seguradora> findDesativadas();

	public Seguradora getSeguradora(String cnpj);

	public List<Seguradora> findAllSeguradoraPadrao();
}
