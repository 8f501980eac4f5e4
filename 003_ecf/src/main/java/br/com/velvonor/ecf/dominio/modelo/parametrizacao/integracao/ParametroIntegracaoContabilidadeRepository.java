/*
 * Declares the lookup of a ParametroIntegracaoContabilidade by Empresa, alongside the
 * BasicRepository operations. Guice injects ParametroIntegracaoContabilidadeRepositoryImpl
 * wherever this interface is requested and no other binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.integracao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroIntegracaoContabilidadeRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroIntegracaoContabilidadeRepositoryImpl.class)
public interface ParametroIntegracaoContabilidadeRepository extends BasicRepository<ParametroIntegracaoContabilidade> {

	public ParametroIntegracaoContabilidade findByEmpresa(Empresa empresa);
	
}
