/*
 * Declares the AdicionalProduto queries on top of the generic BasicRepository: lookups by company,
 * by code, by description with the opcional flag, by a text filter, by the opcional groupings and
 * by the last code used. Guice's @ImplementedBy binds it to AdicionalProdutoRepositoryImpl unless
 * a module gives another binding.
 */
package br.com.velvonor.ecf.dominio.modelo.adicionalProduto;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AdicionalProdutoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(AdicionalProdutoRepositoryImpl.class)
public interface AdicionalProdutoRepository extends BasicRepository<AdicionalProduto> {
    
    List<AdicionalProduto> findAll(Empresa empresa);
    
    List<AdicionalProduto> findAllDesativados();
    
    /**
     * Returns an AdicionalProduto, not a boolean, for a given description and opcional flag.
     */
    AdicionalProduto isDescricaoTipoJaCadastrado(String descricao, boolean opcional);
    
    AdicionalProduto findAdicionalByCodigo(String codigo);
    
    List<AdicionalProduto> findAllFilter(String filtro);
    
    List<AdicionalProduto> findAllOpcionaisCom();
    
    List<AdicionalProduto> findAllOpcionaisSem();
    
    List<AdicionalProduto> findAllOpcionais(Empresa empresa);
    
    /**
     * Boxed Long, so callers must be ready for a null result.
     */
    Long getUltimoCodigo();
}
