/*
 * Declares TabelaCstSped lookups by a CST string, with and without a vigência variant, plus a
 * single-row lookup by table, code and Date. Guice binds it to TabelaCstSpedRepositoryImpl by
 * default.
 */
package br.com.velvonor.ecf.dominio.modelo.importacao;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TabelaCstSpedRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.Date;
import java.util.List;

@ImplementedBy(TabelaCstSpedRepositoryImpl.class)
public interface TabelaCstSpedRepository extends BasicRepository<TabelaCstSped> {

    List<TabelaCstSped> findAllByCst(String cst);

    List<TabelaCstSped> findAllByCstSemVigencia(String cst);

    TabelaCstSped findByCstAndCodigo(String tabela, Long cst, Date vigencia);
}
