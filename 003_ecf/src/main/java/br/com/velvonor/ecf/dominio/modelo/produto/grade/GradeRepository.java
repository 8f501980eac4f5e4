/*
 * Declares queries for grids on top of BasicRepository, narrowed by Departamento or by
 * AtributoGrade. Guice injects GradeRepositoryImpl by default whenever no other binding is
 * configured.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.departamento.Departamento;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.GradeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(GradeRepositoryImpl.class)
public interface GradeRepository extends BasicRepository<Grade>
{

    public List<Grade> findAllDesativados();

    public List<Grade> findAllForDepartamento(Departamento departamento);
    
    public List<Grade> findByAtributo(AtributoGrade atributo);
    
}
