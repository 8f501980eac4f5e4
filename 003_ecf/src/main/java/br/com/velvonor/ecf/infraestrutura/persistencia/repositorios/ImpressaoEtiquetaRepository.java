/*
 * Declares the BasicRepository contract for ImpressaoEtiqueta; Guice injects
 * ImpressaoEtiquetaRepositoryImpl wherever this interface is requested without an explicit
 * binding.
 */
package br.com.velvonor.ecf.infraestrutura.persistencia.repositorios;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.preferencia.ImpressaoEtiqueta;

import com.google.inject.ImplementedBy;

@ImplementedBy(ImpressaoEtiquetaRepositoryImpl.class)
public interface ImpressaoEtiquetaRepository extends BasicRepository<ImpressaoEtiqueta> {

}
