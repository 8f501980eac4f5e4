/*
 * Read-only service that lists every country through PaisRepository. It keeps no entity, so
 * isDirty always returns false.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.localizacao.Pais;
import br.com.velvonor.ecf.dominio.modelo.localizacao.PaisRepository;

import java.util.List;

public class PaisService extends VelvonorService<Pais> {

  @Override
  protected PaisRepository getRepository() {
    return getInjector().getInstance(PaisRepository.class);
  }

  @Override
  public boolean isDirty() {
    return false;
  }

  public List<Pais> findAll() {
    return getRepository().findAll();
  }
}
