/*
 * Declares the persistence contract for SAT devices, adding serial-number, deactivated-device and
 * active-device lookups to BasicRepository. Guice binds it to SatFiscalRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.satfiscal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.cfe.enums.ModoSATEnum;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SatFiscalRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SatFiscalRepositoryImpl.class)
public interface SatFiscalRepository extends BasicRepository<SatFiscal> {

	SatFiscal findByNumeroSerie(String serie);
	
	List<SatFiscal> findAllDesativados();
	
	SatFiscal findSatAtivo(Long id, ModoSATEnum modoSat);
	
}
