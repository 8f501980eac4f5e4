/*
 * Stores, lists, loads and deletes CteComplementado records through CteComplementadoRepository.
 * The service holds one CteComplementado, given to the constructor or replaced with
 * setCteComplementado. salvar, remove and isDirty all act on that held entity.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.CteComplementado;
import br.com.velvonor.ecf.dominio.modelo.cte.CteComplementadoRepository;

import java.util.List;

public class CteComplementadoService extends VelvonorService<CteComplementado> {

  private CteComplementado cteComplementado;

  public CteComplementadoService(CteComplementado cteComplementado) {
    this.cteComplementado = cteComplementado;
  }

  /**
   * Creates an empty CteComplementado, so the held entity is non-null unless setCteComplementado
   * later passes null.
   */
  public CteComplementadoService() {
    this.cteComplementado = new CteComplementado();
  }

  public void salvar() {
    getRepository().saveOrUpdate(this.cteComplementado);
  }

  public List<CteComplementado> findAll() {
    return getRepository().findAll();
  }

  public CteComplementado find(Long id) {
    return getRepository().find(id);
  }

  public void remove() {
    getRepository().delete(this.cteComplementado);
  }

  @Override
  protected CteComplementadoRepository getRepository() {
    // Reaches the injector through the static InjectorHelper instead of the inherited
    // getInjector(), and looks it up again on every call.
    return InjectorHelper.getInjector().getInstance(CteComplementadoRepository.class);
  }

  @Override
  public boolean isDirty() {
    return isDirtyObject(this.cteComplementado);
  }

  public CteComplementado getCteComplementado() {
    return cteComplementado;
  }

  public void setCteComplementado(CteComplementado cteComplementado) {
    this.cteComplementado = cteComplementado;
  }
}
