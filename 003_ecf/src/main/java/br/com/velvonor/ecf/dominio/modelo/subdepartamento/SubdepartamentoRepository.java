/*
 * Declares the Subdepartamento queries on top of BasicRepository. Guice's @ImplementedBy makes
 * SubdepartamentoRepositoryImpl the default binding, so injecting this interface yields that class
 * unless a module binds something else.
 */
package br.com.velvonor.ecf.dominio.modelo.subdepartamento;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.SubdepartamentoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(SubdepartamentoRepositoryImpl.class)
public interface SubdepartamentoRepository extends BasicRepository<Subdepartamento> {

    /**
     * Returns a list because codes are unique only per company, so the same code can match
     * subdepartments of several companies.
     */
    public List<Subdepartamento> findByCodigo(Long codigo);

    public List<Subdepartamento> findAll(Empresa empresa);

    public List<Subdepartamento> findAllDesativo();

    public List<Subdepartamento> findAllFilter(String filter, Departamento departamento);

    public List<Subdepartamento> findByDepartamento(Departamento departamento);

    public List<Subdepartamento> findByDepartamentoAtivo(Departamento departamento);

    public String[] getSubdepartamentoAutoComplete();

    public Long retornaUltimoCodigo();

    /**
     * These checks return an entity rather than a boolean, so callers inspect the returned object.
     */
    public Subdepartamento isDescricaoCadastrado(String descricao);

    public Subdepartamento isCodigoCadastrado(Long codigo);

    public List<Subdepartamento> findAllOptimized(boolean otimizado);

}
