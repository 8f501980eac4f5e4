/*
 * Declares the TaxaEntrega queries on top of BasicRepository, with TaxaEntregaRepositoryImpl as
 * Guice's default binding through @ImplementedBy.
 */
package br.com.velvonor.ecf.dominio.modelo.taxaEntrega;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.localizacao.Municipio;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.TaxaEntregaRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(TaxaEntregaRepositoryImpl.class)
public interface TaxaEntregaRepository extends BasicRepository<TaxaEntrega> {

    public List<TaxaEntrega> findAll(Empresa empresa);

    public List<TaxaEntrega> findAllDesativados();

    public Long retornaUltimoCodigo();

    /**
     * Matches by neighbourhood text together with a Municipio and returns a list, so a caller can
     * receive several fees or none for one place.
     */
    public List<TaxaEntrega> findTaxaByBairroCidade(String bairro, Municipio cidade);

    public List<TaxaEntrega> findTaxaEntregaPadrao();

    public String[] getBairrosAutoComplete();

}
