/*
 * Holds one Cte along with lists of invoices, producer notes, other documents, cargo quantities,
 * insurances, collection orders, vehicles and drivers. It also exposes CteRepository queries by
 * period, status, serie and ambiente. The no-argument salvar, excluir and isDirty act on the held
 * Cte. The child lists are only added to, removed from or replaced here; this class never copies
 * them into the Cte. getMensagensRetorno turns the repository's stored return messages into a
 * deduplicated list and replaces three known messages with fixed coded texts placed at the end.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.InjectorHelper;
import br.com.velvonor.ecf.dominio.modelo.cte.Cte;
import br.com.velvonor.ecf.dominio.modelo.cte.CteRepository;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaFiscalCte;
import br.com.velvonor.ecf.dominio.modelo.cte.NotaProdutorCte;
import br.com.velvonor.ecf.dominio.modelo.cte.OutroDocumento;
import br.com.velvonor.ecf.dominio.modelo.cte.QuantidadeCarga;
import br.com.velvonor.ecf.dominio.modelo.cte.Seguro;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.Motorista;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.OrdemColetaCte;
import br.com.velvonor.ecf.dominio.modelo.cte.modal.VeiculoCte;

import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

public class CteService extends VelvonorService<Cte> {

  /**
   * Non-null after either constructor, unless a caller passes or sets null. The no-argument
   * constructor creates a new Cte.
   */
  protected Cte cte;

  /**
   * Each child list starts as an empty ArrayList from Guava's Lists.newArrayList. The add methods
   * allow duplicates. The remover methods use List.remove(Object), which drops only the first
   * element equal to the argument.
   */
  private List<NotaFiscalCte> notasFiscais = Lists.newArrayList();
  private List<NotaProdutorCte> notasProdutor = Lists.newArrayList();
  private List<OutroDocumento> outrosDocumentos = Lists.newArrayList();
  private List<QuantidadeCarga> quantidadesCargas = Lists.newArrayList();
  private List<Seguro> seguros = Lists.newArrayList();
  private List<OrdemColetaCte> ordensColetaCte = Lists.newArrayList();
  private List<VeiculoCte> veiculos = Lists.newArrayList();
  private List<Motorista> motoristas = Lists.newArrayList();

  public Cte getCte() {
    return cte;
  }

  public void setCte(Cte cte) {
    this.cte = cte;
  }

  public void salvar() {
    getRepository().saveOrUpdate(this.cte);
  }

  public void salvar(Cte cte) {
    getRepository().saveOrUpdate(cte);
  }

  public List<Cte> findAll() {
    return getRepository().findAll();
  }

  public List<Cte> findAllOptimized(Date dataInicial, Date dataFinal, String status) {
    return getRepository().findAllOptimized(dataInicial, dataFinal, status);
  }

  public Cte find(Long id) {
    return getRepository().find(id);
  }

  /**
   * Unlike find(id), this delegates to the repository's getCte(id).
   */
  public Cte findCte(Long id) {
    return getRepository().getCte(id);
  }

  public Cte findCte(Long codigoNumerico, String ambiente) {
    return getRepository().getCte(codigoNumerico, ambiente);
  }

  public void excluir() {
    getRepository().delete(this.cte);
  }

  public List<Cte> getCteAutorizados() {
    return getRepository().getCteAutorizados();
  }

  public List<Cte> getCteAutorizadosControleViagen() {
    return getRepository().getCteAutorizadosControleViagen();
  }

  public List<Cte> getCtesCancelaveis() {
    return getRepository().getCtesCancelaveis();
  }

  public List<Cte> getCtesCancelaveisExtemporaneo() {
    return getRepository().getCtesCancelaveisExtemporaneo();
  }

  public List<Cte> getCtesInutilizaveis() {
    return getRepository().getCtesInutilizaveis();
  }

  public List<Cte> findCteInutilizaveisPeriodo(Date dataInicial, Date dataFinal) {
    return getRepository().findCteInutilizaveisPeriodo(dataInicial, dataFinal);
  }

  public Cte getUltimoCte(Integer serie, String ambiente) {
    return getRepository().getUltimaCte(serie, ambiente);
  }

  public List<Cte> getCtesPeriodo(Date dataInicial, Date dataFinal) {
    return getRepository().getCtesPeriodo(dataInicial, dataFinal);
  }

  public List<Cte> getCtesPeriodoStatus(Date dataInicial, Date dataFinal, String status) {
    return getRepository().getCtesPeriodoStatus(dataInicial, dataFinal, status);
  }

  public List<Cte> getCtesPeriodoStatusRetificacao(Date dataInicial, Date dataFinal, String status) {
    return getRepository().getCtesPeriodoStatusRetificacao(dataInicial, dataFinal, status);
  }

  @Override
  protected CteRepository getRepository() {
    return InjectorHelper.getInjector().getInstance(CteRepository.class);
  }

  /**
   * Starts from an empty list on each call, so duplicates are only removed among the messages read
   * in this call.
   */
  public List<String> getMensagensRetorno() {

    List<String> listaStatus = Lists.newArrayList();

    InserindoStatusNaLista(listaStatus);

    return listaStatus;
  }

  /**
   * Example: the stored messages are "CTe rejeitado", "CT-e rejeitado" and "204 - Duplicidade de
   * CT-e (x)". The first becomes "CT-e rejeitado" and is added. The second equals it and is
   * skipped. The third only sets isDuplicidade. The result is "CT-e rejeitado" followed by "204 -
   * Duplicidade de CT-e".
   */
  private void InserindoStatusNaLista(List<String> listaStatus) {
    boolean isDuplicidade = false;
    boolean isChaveAcessoDifereDB = false;
    boolean isCanceladaDenegada = false;

    // A null entry in this list would throw a NullPointerException at the first contains call.
    List<String> listaStatusDB = getRepository().getMensagensRetorno();
    for (String status : listaStatusDB) {

      // Messages containing one of these three texts are skipped here and recorded only as flags.
      // However many times each one appears, it is added once, after all the others, in a fixed
      // coded form.
      if (status.contains("Duplicidade de CT-e")) {
        isDuplicidade = true;
        continue;

      } else if (status.contains("Chave de Acesso difere da existente em BD")) {
        isChaveAcessoDifereDB = true;
        continue;

      } else if (status.contains("NF-e não pode estar cancelada ou denegada")) {
        isCanceladaDenegada = true;
        continue;

      }

      boolean isJaAdicionado = false;

      // replaceAll treats its first argument as a regular expression, but "CTe" has no special
      // characters, so every literal occurrence is replaced. Doing this before the duplicate scan
      // makes the "CTe" and "CT-e" spellings count as the same message.
      status = status.replaceAll("CTe", "CT-e");

      // A linear scan over the messages added so far. Only whether any match was found affects the
      // result.
      for (String lista : listaStatus) {
        if (status.equals(lista)) {
          isJaAdicionado = true;
        }
      }

      if (!isJaAdicionado) {
        listaStatus.add(status);
      }
    }

    // The fixed messages are appended in this order, after all the others. Their texts are written
    // here rather than taken from the stored messages, so the 600 text ends in "DB" while the
    // matched text ends in "BD".
    if (isDuplicidade) {
      listaStatus.add("204 - Duplicidade de CT-e");
    }

    if (isChaveAcessoDifereDB) {
      listaStatus.add("600 - Chave de Acesso difere da existente em DB");
    }

    if (isCanceladaDenegada) {
      listaStatus.add("652 - NF-e não pode estar cancelada ou denegada");
    }
  }

  public void addNotaFiscal(NotaFiscalCte notaFiscalCte) {
    notasFiscais.add(notaFiscalCte);

  }

  public void removerNotaFiscal(NotaFiscalCte notaFiscalCte) {
    notasFiscais.remove(notaFiscalCte);
  }

  public void addNotaProdutor(NotaProdutorCte notaProdutor) {
    notasProdutor.add(notaProdutor);
  }

  public void removerNotaProdutor(NotaProdutorCte notaProdutor) {
    notasProdutor.remove(notaProdutor);
  }

  public void addOutroDocumento(OutroDocumento outroDoc) {
    outrosDocumentos.add(outroDoc);
  }

  public void removerOutroDocumento(OutroDocumento outroDoc) {
    outrosDocumentos.remove(outroDoc);
  }

  public void addQuantidadeCarga(QuantidadeCarga quantidadeCarga) {
    quantidadesCargas.add(quantidadeCarga);
  }

  public void removerQuantidadeCarga(QuantidadeCarga quantidadeCarga) {
    quantidadesCargas.remove(quantidadeCarga);
  }

  public void addSeguro(Seguro seguro) {
    seguros.add(seguro);
  }

  public void removerSeguro(Seguro seguro) {
    seguros.remove(seguro);
  }

  public void addOrdemColeta(OrdemColetaCte ordemColetaCte) {
    ordensColetaCte.add(ordemColetaCte);
  }

  public void removerOrdemColeta(OrdemColetaCte ordemColetaCte) {
    ordensColetaCte.remove(ordemColetaCte);
  }

  public void addVeiculo(VeiculoCte veiculoCte) {
    veiculos.add(veiculoCte);
  }

  public void removerVeiculo(VeiculoCte veiculo) {
    veiculos.remove(veiculo);
  }

  public void addMotorista(Motorista motorista) {
    motoristas.add(motorista);
  }

  public void removerMotorista(Motorista motorista) {
    motoristas.remove(motorista);
  }

  /**
   * Keeps the given Cte exactly as passed, including null. The child lists still start empty.
   */
  public CteService(Cte cte) {
    this.cte = cte;
  }

  public CteService() {
    this.cte = new Cte();
  }

  public List<NotaFiscalCte> getNotasFiscais() {
    return notasFiscais;
  }

  /**
   * Each setter replaces the list reference, and each getter returns that same live list, so
   * changes made through either side are seen by the other.
   */
  public void setNotasFiscais(List<NotaFiscalCte> notasFiscais) {
    this.notasFiscais = notasFiscais;
  }

  public List<NotaProdutorCte> getNotasProdutor() {
    return notasProdutor;
  }

  public void setNotasProdutor(List<NotaProdutorCte> notasProdutor) {
    this.notasProdutor = notasProdutor;
  }

  public List<OutroDocumento> getOutrosDocumentos() {
    return outrosDocumentos;
  }

  public void setOutrosDocumentos(List<OutroDocumento> outrosDocumentos) {
    this.outrosDocumentos = outrosDocumentos;
  }

  public List<QuantidadeCarga> getQuantidadesCargas() {
    return quantidadesCargas;
  }

  public void setQuantidadesCargas(List<QuantidadeCarga> quantidadesCargas) {
    this.quantidadesCargas = quantidadesCargas;
  }

  public List<Seguro> getSeguros() {
    return seguros;
  }

  public void setSeguros(List<Seguro> seguros) {
    this.seguros = seguros;
  }

  public List<OrdemColetaCte> getOrdensColetaCte() {
    return ordensColetaCte;
  }

  public void setOrdensColetaCte(List<OrdemColetaCte> ordensColetaCte) {
    this.ordensColetaCte = ordensColetaCte;
  }

  public List<VeiculoCte> getVeiculos() {
    return veiculos;
  }

  public void setVeiculos(List<VeiculoCte> veiculos) {
    this.veiculos = veiculos;
  }

  public List<Motorista> getMotoristas() {
    return motoristas;
  }

  public void setMotoristas(List<Motorista> motoristas) {
    this.motoristas = motoristas;
  }

  /**
   * Checks only the held Cte; the child lists are not part of this check.
   */
  @Override
  public boolean isDirty() {
    return isDirtyObject(this.cte);
  }
}
