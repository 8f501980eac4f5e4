/*
 * Wraps CreditoClienteRepository for listing, lookup, saving and dirty checks of CreditoCliente
 * records. It also triggers a recalculation of credit balances. The creditoCliente set via
 * setCreditoCliente is the one that the no-argument salvar and isDirty use.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoCliente;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.creditoCliente.CreditoClienteRepository;

import java.util.List;

public class CreditoClienteService extends VelvonorService<CreditoCliente> {

  protected CreditoCliente creditoCliente;

  public CreditoClienteService() {
  }

  public CreditoCliente getCreditoCliente() {
    return creditoCliente;
  }

  public void setCreditoCliente(CreditoCliente creditoCliente) {
    this.creditoCliente = creditoCliente;
  }

  @Override
  protected CreditoClienteRepository getRepository() {
    return getInjector().getInstance(CreditoClienteRepository.class);
  }

  public List<CreditoCliente> findAll() {
    return getRepository().findAll();
  }

  public List<CreditoCliente> findAllOptimized() {
    return getRepository().findAllOptimized();
  }

  /**
   * Named findId rather than find, but it only delegates to the repository's find(id).
   */
  public CreditoCliente findId(Long id) {
    return getRepository().find(id);
  }

  public void salvar() {
    getRepository().saveOrUpdate(creditoCliente);
  }

  public void salvar(CreditoCliente c) {
    getRepository().saveOrUpdate(c);
  }

  @Override
  public boolean isDirty() {
    return isDirtyObject(creditoCliente);
  }

  /**
   * Runs the repository recalculation with EmpresaHelper.getEmpresaLogada() as its only argument,
   * so the caller cannot pass a different company.
   */
  public void recalcularSaldoCreditos() {
    getRepository().recalcularSaldoCreditos(EmpresaHelper.getEmpresaLogada());
  }

}
