/*
 * Gives access to Contato records through ContatoRepository: listing, period queries with optional
 * filters, lookup by id, save and delete. The Contato held via setContato is the one that salvar()
 * and remover() act on. Unlike the other services here, isDirty asks the repository instead of
 * checking the held entity.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.contato.Contato;
import br.com.velvonor.ecf.dominio.modelo.contato.ContatoRepository;
import br.com.velvonor.ecf.dominio.modelo.contato.TipoContato;

import java.util.Date;
import java.util.List;

public class ContatoService extends VelvonorService<Contato> {

  private Contato contato;

  public ContatoService() {
  }

  @Override
  protected ContatoRepository getRepository() {
    return getInjector().getInstance(ContatoRepository.class);
  }

  public Contato getContato() {
    return contato;
  }

  public void setContato(Contato contato) {
    this.contato = contato;
  }

  public List<Contato> findAll() {
    return getRepository().findAll();
  }

  /**
   * The shorter findAllPeriodo overloads fill the missing cliente and tipo filters with null. All
   * three delegate to the same four-argument repository query, which decides how a null filter is
   * treated.
   */
  public List<Contato> findAllPeriodo(Date dataInicial, Date dataFinal) {
    return getRepository().findAllPeriodo(dataInicial, dataFinal, null, null);
  }

  public List<Contato> findAllPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor) {
    return getRepository().findAllPeriodo(dataInicial, dataFinal, clienteFornecedor, null);
  }

  public List<Contato> findAllPeriodo(Date dataInicial, Date dataFinal, ClienteFornecedor clienteFornecedor,
      TipoContato tipoContato) {
    return getRepository().findAllPeriodo(dataInicial, dataFinal, clienteFornecedor, tipoContato);
  }

  public Contato find(Long id) {
    return getRepository().find(id);
  }

  public void salvar() {
    getRepository().saveOrUpdate(contato);
  }

  public void salvar(Contato c) {
    getRepository().saveOrUpdate(c);
  }

  /**
   * Deletes the held contato. If setContato was never called, the field is still null when it is
   * passed to delete.
   */
  public void remover() {
    getRepository().delete(contato);
  }

  @Override
  public boolean isDirty() {
    return getRepository().isDirty();
  }

}
