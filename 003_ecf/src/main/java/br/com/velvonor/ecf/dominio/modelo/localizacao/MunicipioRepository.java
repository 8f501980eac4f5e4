/*
 * Guice-bound repository for Municipio that lists the municipalities of an Estado and resolves a
 * single one from a city string plus a state string.
 */
package br.com.velvonor.ecf.dominio.modelo.localizacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MunicipioRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(MunicipioRepositoryImpl.class)
public interface MunicipioRepository extends BasicRepository<Municipio> {

	public List<Municipio> findByEstado(Estado estado);

	/**
	 * These three lookups share one signature; which form of state text each expects, and how it
	 * queries, is set by MunicipioRepositoryImpl.
	 */
	public Municipio getByCidadeEstado(String cidade, String estado);

	public Municipio getByCidadeEstadoSigla(String cidade, String estado);

	public Municipio getByCidadeEstadoSiglaQueryNativa(String cidade, String estado);
}
