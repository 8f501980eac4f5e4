/*
 * Declares CNAE persistence with only the BasicRepository operations; Guice uses
 * CNAERepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.cnae;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CNAERepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(value = CNAERepositoryImpl.class)
public interface CNAERepository extends BasicRepository<CNAE>{}
