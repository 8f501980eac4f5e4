/*
 * Repository contract for CreditoCliente records; Guice's @ImplementedBy makes an injection of
 * this interface yield CreditoClienteRepositoryImpl when no module binds it otherwise.
 */
package br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente;

import br.com.velvonor.ecf.dominio.compartilhado.BasicRepository;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.infraestrutura.persistencia.repositorios.CreditoClienteRepositoryImpl;

import com.google.inject.ImplementedBy;

import java.util.List;

@ImplementedBy(CreditoClienteRepositoryImpl.class)
public interface CreditoClienteRepository extends BasicRepository<CreditoCliente> {

	public void recalcularSaldoCreditos(Empresa empresa);

	public List<CreditoCliente> findAllOptimized();
}
