/*
 * Adds a plate lookup for Veiculo to the generic repository, with Guice binding
 * VeiculoRepositoryImpl by default.
 */
package br.com.velvonor.ecf.dominio.modelo.veiculo;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.transportador.Veiculo;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.VeiculoRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(VeiculoRepositoryImpl.class)
public interface VeiculoRepository extends BasicRepository<Veiculo> {

    /**
     * Returns a list, so one plate may give no vehicle or several.
     */
    List<Veiculo> findVeiculoByPlaca(String placa);

}
