/*
 * Declares the persistence contract for Natureza records: active and deactivated lists per
 * company, lookups by code or description, filtering by type, and the last issued code. Guice
 * binds it to NaturezaRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.natureza;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.NaturezaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(NaturezaRepositoryImpl.class)
public interface NaturezaRepository extends BasicRepository<Natureza> {
	
	public List<Natureza> findAll(Empresa empresa);
	
	public List<Natureza> findAllDesativadas(Empresa empresa);
	
	public Natureza findByCodigo(Long codigo);
	
	public Long retornaUltimoCodigo();
	
	/**
	 * Returns the matching Natureza rather than a boolean, so callers test the result against
	 * null.
	 */
	public Natureza isDescricaoCadastrado(String descricao);

	public Natureza isCodigoCadastrado(Long codigo);

	public List<Natureza> findAllFilter(String descricao, TipoNaturezaEnum tipoNatureza);
	
	public List<Natureza> getNaturezas(TipoNaturezaEnum tipoNaturezaEnum);
	
}
