/*
 * Declares the queries for Marca records on top of BasicRepository. When nothing else binds this
 * interface, Guice injects MarcaRepositoryImpl through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.marca;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.MarcaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(MarcaRepositoryImpl.class)
public interface MarcaRepository extends BasicRepository<Marca> {

	public List<Marca> findByCodigo(Long codigo);

	public List<Marca> findAll(Empresa empresa);

	public List<Marca> findAllDesativadas();

	public List<Marca> findAllFilter(final String filtro);

	public String[] getMarcaAutoComplete();

	public Long retornaUltimoCodigo();

	/**
	 * Returns a Marca rather than a boolean, so callers get the matching record itself. What comes
	 * back when nothing matches is left to the implementation.
	 */
	public Marca isDescricaoCadastrado(final String descricao);
	
	public Marca isCodigoCadastrado(final Long codigo);

	public List<Marca> findAllOptimized(boolean ativa);
}
