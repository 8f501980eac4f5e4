package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TerceiroCteRepositoryImpl;

import com.google.inject.ImplementedBy;

/**
 * Guice default binding to the named implementation.
 */
@ImplementedBy(TerceiroCteRepositoryImpl.class)
public interface TerceiroCteRepository extends BasicRepository<TerceiroCte> {

	TerceiroCte getTerceiroByCpf(String cpf);
}
