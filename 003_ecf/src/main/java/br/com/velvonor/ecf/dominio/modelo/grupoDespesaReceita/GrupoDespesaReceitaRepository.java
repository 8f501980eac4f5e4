/*
 * Declares the persistence queries for GrupoDespesaReceita records on top of the generic
 * BasicRepository operations, some scoped by Empresa and others by code or free text. Guice binds
 * the interface to GrupoDespesaReceitaRepositoryImpl through @ImplementedBy, so injecting it
 * yields that class unless a module binds it otherwise.
 */
package br.com.velvonor.ecf.dominio.modelo.grupoDespesaReceita;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.GrupoDespesaReceitaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

/**
 * Classe responsável por gerenciar os acessos a base de dados
 */

@ImplementedBy(GrupoDespesaReceitaRepositoryImpl.class)
public interface GrupoDespesaReceitaRepository extends BasicRepository<GrupoDespesaReceita> {

    List<GrupoDespesaReceita> findAll(Empresa empresa);

    GrupoDespesaReceita getGrupoPadrao(Empresa empresa);

    List<GrupoDespesaReceita> findAllDesativados(Empresa empresa);

    GrupoDespesaReceita findByCodigo(Long codigo);

    List<GrupoDespesaReceita> findAllFilter(String filterEditText);

    Long retornaUltimoCodigo();

    GrupoDespesaReceita isDescricaoCadastrado(String descricao);

    GrupoDespesaReceita isCodigoCadastrado(Long codigo);
}
