/*
 * Guice-bound repository for ParametrosImpostosNFSe, defaulting to
 * ParametrosImpostosNFSeRepositoryImpl through @ImplementedBy. It adds one lookup that takes an
 * Empresa and a vigencia date and returns a single record.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametrosImpostosNFSeRepositoryImpl;

import java.util.Date;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametrosImpostosNFSeRepositoryImpl.class)
public interface ParametrosImpostosNFSeRepository extends BasicRepository<ParametrosImpostosNFSe> {

	ParametrosImpostosNFSe findByEmpresa(Empresa empresa, Date vigencia);
}
