/*
 * Declares lookups for NFS-e sub-services, each scoped to a parent ServicoNfse: a single one by
 * code within a service, or all of a service's sub-services. Guice binds
 * SubServicoNFSeRepositoryImpl as the default.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SubServicoNFSeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SubServicoNFSeRepositoryImpl.class)
public interface SubServicoNFSeRepository extends BasicRepository<SubServicoNfse> {

	public SubServicoNfse findSubServico(String codigoSubServico, ServicoNfse servicoNFSe);
	
	public List<SubServicoNfse> findSubServicoByServico(ServicoNfse servicoNFSe);
	
}
