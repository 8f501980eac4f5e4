/*
 * Repository contract for ParametroBeneficioFiscal entities, adding lookups by code, latest
 * version, validity date and state to the BasicRepository operations. Guice's ImplementedBy binds
 * it to ParametroBeneficioFiscalRepositoryImpl, so injection needs no explicit module binding.
 */
package br.com.velvonor.ecf.dominio.modelo.beneficiofiscal;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Estado;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroBeneficioFiscalRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

@ImplementedBy(ParametroBeneficioFiscalRepositoryImpl.class)
public interface ParametroBeneficioFiscalRepository extends BasicRepository<ParametroBeneficioFiscal>{

	public ParametroBeneficioFiscal getParametroByCodigo(String codigo);
	public BigDecimal getUltimaVersaoParametro();
	/**
	 * Same name and shape as the lookup in the deprecated BeneficioFiscalRepository, taking a
	 * parameter record instead.
	 */
	public ParametroBeneficioFiscal findBeneficioFiscalVigencia(ParametroBeneficioFiscal beneficioFiscal, Date dataVigencia);
	public List<ParametroBeneficioFiscal> findAllBeneficiosFiscaisByEstado(Estado estado);
	public List<ParametroBeneficioFiscal> findAllVigenteByEstado(Estado estado);
	public List<ParametroBeneficioFiscal> findAllVigenteByEstadoOptimized(Estado estado);
}
