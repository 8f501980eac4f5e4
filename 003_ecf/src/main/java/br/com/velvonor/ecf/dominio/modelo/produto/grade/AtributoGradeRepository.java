/*
 * Declares queries for grid attributes on top of the shared BasicRepository operations. Guice
 * injects AtributoGradeRepositoryImpl wherever this interface is requested without another
 * binding.
 */
package br.com.velvonor.ecf.dominio.modelo.produto.grade;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.AtributoGradeRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(AtributoGradeRepositoryImpl.class)
public interface AtributoGradeRepository extends BasicRepository<AtributoGrade>
{

    public List<AtributoGrade> findAllDesativados();

    public List<AtributoGrade> findAllLinhas();

    public List<AtributoGrade> findAllColunas();

    public List<AtributoGrade> findAllFilter(String descricao, TipoAtributoGradeEnum tipo);

    /**
     * Takes and returns a ValorAtributoGrade, not an AtributoGrade as the other finders here do.
     */
    public ValorAtributoGrade find(ValorAtributoGrade grade);

}
