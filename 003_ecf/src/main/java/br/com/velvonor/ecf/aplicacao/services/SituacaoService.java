/*
 * Service for order situations (Situacao). It exposes lookups by id, by Status and by file type,
 * plus named finders for the open, concluded, partially concluded and cancelled situations. Each
 * finder comes in two forms, with and without a TipoArquivoEnum filter, and all delegate to
 * SituacaoRepository. salvar() and remover() act on the held `situacao`. isDirty asks the
 * repository.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.situacao.SituacaoRepository;
import br.com.velvonor.ecf.dominio.modelo.situacao.TipoArquivoEnum;

import java.util.List;

public class SituacaoService extends VelvonorService<Situacao> {

  /**
   * Situation being edited; set through setSituacao before salvar() or remover().
   */
  private Situacao situacao;

  @Override
  protected SituacaoRepository getRepository() {
    return this.getInjector().getInstance(SituacaoRepository.class);
  }

  public Situacao getSituacao() {
    return situacao;
  }

  public void setSituacao(Situacao situacao) {
    this.situacao = situacao;
  }

  public List<Situacao> findAll() {
    return this.getRepository().findAll();
  }

  public Situacao find(Long id) {
    return this.getRepository().find(id);
  }

  /**
   * Narrows the status lookup to one file type; the single-argument overload below has no
   * file-type filter.
   */
  public List<Situacao> findByStatus(Status status, TipoArquivoEnum tipoArquivo) {
    return this.getRepository().findByStatus(status, tipoArquivo);
  }

  public List<Situacao> findByStatus(Status status) {
    return this.getRepository().findByStatus(status);
  }

  /**
   * The four unfiltered named finders correspond to the overloads further down, which take a
   * TipoArquivoEnum argument.
   */
  public Situacao findStatusConcluido() {
    return this.getRepository().findStatusConcluido();
  }

  public Situacao findStatusAberto() {
    return this.getRepository().findStatusAberto();
  }

  public Situacao findStatusCancelado() {
    return this.getRepository().findStatusCancelado();
  }

  public Situacao findStatusConcluidoParcialmente() {
    return this.getRepository().findStatusConcluidoParcialmente();
  }

  public Situacao findStatusConcluido(TipoArquivoEnum tipoArquivo) {
    return this.getRepository().findStatusConcluido(tipoArquivo);
  }

  public Situacao findStatusAberto(TipoArquivoEnum tipoArquivo) {
    return this.getRepository().findStatusAberto(tipoArquivo);
  }

  public Situacao findStatusCancelado(TipoArquivoEnum tipoArquivo) {
    return this.getRepository().findStatusCancelado(tipoArquivo);
  }

  public Situacao findStatusConcluidoParcialmente(TipoArquivoEnum tipoArquivo) {
    return this.getRepository().findStatusConcluidoParcialmente(tipoArquivo);
  }

  public void salvar() {
    this.getRepository().saveOrUpdate(situacao);
  }

  /**
   * Saves the argument, whatever its parameter name suggests, and leaves the held situacao
   * untouched.
   */
  public void salvar(Situacao contato) {
    this.getRepository().saveOrUpdate(contato);
  }

  /**
   * Hard delete through the repository, not a deactivation flag.
   */
  public void remover() {
    this.getRepository().delete(situacao);
  }

  /**
   * Reports the repository's dirty state rather than checking the held situacao.
   */
  @Override
  public boolean isDirty() {
    return this.getRepository().isDirty();
  }

}
