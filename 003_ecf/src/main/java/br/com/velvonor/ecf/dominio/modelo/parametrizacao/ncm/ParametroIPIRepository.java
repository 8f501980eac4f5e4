/*
 * Repository contract for ParametroIPI built on BasicRepository, with two lookups keyed by
 * ParametroNCM, one of which also takes a reference date. Guice injects ParametroIPIRepositoryImpl
 * unless another binding overrides it.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroIPIRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(ParametroIPIRepositoryImpl.class)
public interface ParametroIPIRepository extends BasicRepository<ParametroIPI> {

	ParametroIPI getUltimoParametroIPI(ParametroNCM parametroNcm);
	
	ParametroIPI getParametroIPIVigencia(ParametroNCM parametroNcm, Date dataVigencia);
	
}
