/*
 * Holds one ParametroTecnoSpeedApi being edited and routes saving, deleting and dirty checks for
 * it to the repository obtained from the injector, while find, findAll and findByEmpresa read
 * stored records. findByEmpresa scopes the lookup to the company returned by
 * EmpresaHelper.getEmpresaLogada, so it needs a logged-in company to be available.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApi;
import br.com.velvonor.ecf.dominio.modelo.parametrizacao.tecnospeed.ParametroTecnoSpeedApiRepository;

import java.util.List;

public class ParametroTecnoSpeedApiService extends VelvonorService<ParametroTecnoSpeedApi> {

  protected ParametroTecnoSpeedApi parametroTecnoSpeedApi;

  public ParametroTecnoSpeedApiService() {
  }

  /**
   * Saves the instance last passed to setParametroTecnoSpeedApi; the empty constructor leaves the
   * field null, so calling this before the setter hands null to the repository.
   */
  public void salvar() {
    getRepository().saveOrUpdate(parametroTecnoSpeedApi);
  }

  public void excluir() {
    getRepository().delete(parametroTecnoSpeedApi);
  }

  public ParametroTecnoSpeedApi find(Long id) {
    return getRepository().find(id);
  }

  public List<ParametroTecnoSpeedApi> findAll() {
    return getRepository().findAll();
  }

  public ParametroTecnoSpeedApi findByEmpresa() {
    return getRepository().findByEmpresa(EmpresaHelper.getEmpresaLogada());
  }

  @Override
  protected ParametroTecnoSpeedApiRepository getRepository() {
    return getInjector().getInstance(ParametroTecnoSpeedApiRepository.class);
  }

  @Override
  public boolean isDirty() {
    return isDirtyObject(parametroTecnoSpeedApi);
  }


  public ParametroTecnoSpeedApi getParametroTecnoSpeedApi() {
    return parametroTecnoSpeedApi;
  }

  public void setParametroTecnoSpeedApi(ParametroTecnoSpeedApi parametroTecnoSpeedApi) {
    this.parametroTecnoSpeedApi = parametroTecnoSpeedApi;
  }
}
