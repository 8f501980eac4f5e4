/*
 * Repository contract for Empresa, bound by Guice to EmpresaRepositoryImpl, that adds lookups by
 * CNPJ and by linked ClienteFornecedor, a desativados listing, an autocomplete string array, a
 * gross billing total and two overloads of findAllEmpresaExceto.
 */
package br.com.velvonor.ecf.dominio.modelo.empresa;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.EmpresaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.math.BigDecimal;
import java.util.List;

@ImplementedBy(EmpresaRepositoryImpl.class)
public interface EmpresaRepository extends BasicRepository<Empresa> {

    List<Empresa> findAllDesativados();

    BigDecimal getFaturamentoBruto();

    Empresa findByCliFor(ClienteFornecedor cliFor);

    String[] findEmpresasAutoComplete();

    Empresa findByCnpj(String cnpj);

    List<Empresa> findAllEmpresaExceto();
    
    List<Empresa> findAllEmpresaExceto(Empresa empresa);
    
}
