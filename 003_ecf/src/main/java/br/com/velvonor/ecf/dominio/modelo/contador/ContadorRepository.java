package br.com.velvonor.ecf.dominio.modelo.contador;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ContadorRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Define os métodos de persistência com banco de dados.
 * 
 */
@ImplementedBy(ContadorRepositoryImpl.class)
public interface ContadorRepository extends BasicRepository<Contador> {

}
