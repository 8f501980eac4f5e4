/*
 * Declares how the ParametroImpressao for a given Empresa is fetched, on top of the shared
 * BasicRepository operations. Guice injects ParametroImpressaoRepositoryImpl unless another
 * binding for this interface exists.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.impressao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroImpressaoRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroImpressaoRepositoryImpl.class)
public interface ParametroImpressaoRepository extends BasicRepository<ParametroImpressao> {

	ParametroImpressao findParametroImpressao(Empresa empresa);
}
