/*
 * Declares the lookup of NFS-e services by their string code, with Guice binding
 * ServicoNFSeRepositoryImpl as the default implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ServicoNFSeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ServicoNFSeRepositoryImpl.class)
public interface ServicoNFSeRepository extends BasicRepository<ServicoNfse> {

	public ServicoNfse findServico(String codigoServico);
	
}
