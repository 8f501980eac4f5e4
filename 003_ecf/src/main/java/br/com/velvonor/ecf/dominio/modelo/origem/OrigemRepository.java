/*
 * Declares the queries for Origem records on top of BasicRepository: lookups by code or
 * description, listings by company, deactivation, filter text or active flag, autocomplete strings
 * and the last code. The two isCadastrado checks return an Origem, not a boolean. Guice injects
 * OrigemRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.origem;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.OrigemRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(OrigemRepositoryImpl.class)
public interface OrigemRepository extends BasicRepository<Origem> {

	Origem findByCodigo(Long codigo);

	Origem findByDescricao(String descricao);

	List<Origem> findAll(Empresa empresa);

	List<Origem> findAllDesativadas();

	List<Origem> findAllFilter(String filtro);

	String[] getOrigemAutoComplete();

	Long retornaUltimoCodigo();

	Origem isDescricaoCadastrado(String descricao);

	Origem isCodigoCadastrado(Long codigo);

	List<Origem> findAllOptimized(boolean ativo);
}
