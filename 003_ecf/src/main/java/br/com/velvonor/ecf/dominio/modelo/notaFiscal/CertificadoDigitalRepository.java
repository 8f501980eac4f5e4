/*
 * Persistence contract for CertificadoDigital, bound through Guice @ImplementedBy to
 * CertificadoDigitalRepositoryImpl.
 */
package br.com.velvonor.ecf.dominio.modelo.notaFiscal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CertificadoDigitalRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(CertificadoDigitalRepositoryImpl.class)
public interface CertificadoDigitalRepository extends BasicRepository<CertificadoDigital> {
	
	/**
	 * Takes the company's id, not an Empresa object.
	 */
	public CertificadoDigital findByEmpresa(Long empresaId);
}
