/*
 * Repository contract for ParametroPISCOFINS built on BasicRepository. It adds a lookup by
 * ParametroNCM alone and one by ParametroNCM plus a reference date. Guice falls back to
 * ParametroPISCOFINSRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.ncm;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.ParametroNCM;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroPISCOFINSRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;

@ImplementedBy(ParametroPISCOFINSRepositoryImpl.class)
public interface ParametroPISCOFINSRepository extends BasicRepository<ParametroPISCOFINS> {

	ParametroPISCOFINS getUltimoParametroPISCOFINS(ParametroNCM parametroNCM);

	ParametroPISCOFINS getParametroPISCOFINSVigencia(ParametroNCM parametroNCM, Date dataVigencia);

}
