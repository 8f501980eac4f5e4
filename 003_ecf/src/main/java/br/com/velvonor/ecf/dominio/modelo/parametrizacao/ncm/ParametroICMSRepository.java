/*
 * Repository contract for ParametroICMS records built on BasicRepository. It adds lookups by
 * ParametroNCM, by ParametroNCM with a reference date, and by Estado. Guice supplies
 * ParametroICMSRepositoryImpl when no other binding is set.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroICMSRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(ParametroICMSRepositoryImpl.class)
public interface ParametroICMSRepository extends BasicRepository<ParametroICMS> {

	ParametroICMS getUltimoParametroICMS(ParametroNCM parametroNCM);
	
	ParametroICMS findParametroICMSVigencia(ParametroNCM parametroNCM, Date dataVigencia);
	
	ParametroICMS findParametroByEstado(Estado estado);
	
}
