/*
 * Repository for ParametroGourmet that adds a lookup by Empresa to BasicRepository; Guice's
 * @ImplementedBy binds it to ParametroGourmetRepositoryImpl when no explicit binding exists.
 */
package br.com.velvonor.ecf.dominio.modelo.parametrizacao.gourmet;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.ParametroGourmetRepositoryImpl;

import com.google.inject.ImplementedBy;

@ImplementedBy(ParametroGourmetRepositoryImpl.class)
public interface ParametroGourmetRepository extends BasicRepository<ParametroGourmet> {

    public ParametroGourmet findByEmpresa(Empresa empresa);

}
