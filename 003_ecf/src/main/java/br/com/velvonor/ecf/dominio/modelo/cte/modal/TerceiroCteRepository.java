/*
 * Declares the TerceiroCte lookups on top of BasicRepository<TerceiroCte>. Through @ImplementedBy,
 * Guice injects TerceiroCteRepositoryImpl wherever this interface is requested and no explicit
 * binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.cte.modal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TerceiroCteRepositoryImpl;

import java.util.List;

import com.google.inject.ImplementedBy;

@ImplementedBy(TerceiroCteRepositoryImpl.class)
public interface TerceiroCteRepository extends BasicRepository<TerceiroCte> {

	List<TerceiroCte> findAll(Empresa empresa);

	TerceiroCte getTerceiroByCpf(String cpf);
}
