/*
 * Repository contract for Moeda entities that adds lookups by code, description and free-text
 * filter, listings per Empresa and of deactivated entries, and autocomplete values; Guice injects
 * MoedaRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.moeda;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MoedaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(value=MoedaRepositoryImpl.class)
public abstract interface MoedaRepository extends BasicRepository<Moeda> {

	public abstract List<Moeda> findByCodigo(Long codigo);

	public abstract List<Moeda> findAll(Empresa empresa);

	public abstract List<Moeda> findAllDesativadas();

	/**
	 * Returns a plain String array rather than entities.
	 */
	public abstract String[] getMoedaAutoComplete();

	public abstract Moeda isDescricaoCadastrado(String descricao);

	public abstract List<Moeda> findAllOptimized(boolean semFiltro);

	public abstract List<Moeda> findAllFilter(String filtro);

}
