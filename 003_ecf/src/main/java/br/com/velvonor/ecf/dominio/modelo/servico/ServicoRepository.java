/*
 * Declares the queries for Servico entities: listing per company, listing deactivated ones,
 * lookups by code or description, the last code in use, autocomplete strings, and a client's or
 * supplier's service history built as HistoricoServicoCliente rows. Guice binds
 * ServicoRepositoryImpl as the default implementation.
 */
package br.com.velvonor.ecf.dominio.modelo.servico;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ServicoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(ServicoRepositoryImpl.class)
public interface ServicoRepository extends BasicRepository<Servico> {

	public List<Servico> findAll(Empresa empresa);
	public List<Servico> findAllDesativados();

       public Servico findByCodigoServico(Long codigoServico);
	
        public Long retornaUltimoCodigo();

        public Servico isDescricaoCadastrado(String descricaoServico);

        public Servico isCodigoCadastrado(Long codigoServico);
        
        public List<Servico> findAllOnlyServico(Empresa empresa);
        
        public String[] getServicoAutoComplete();
        
        public List<HistoricoServicoCliente> getHistoricoServicosClienteFornecedor(ClienteFornecedor clienteFornecedor);

}
