/*
 * Service over OrdemServicoRepository for service orders. It keeps one current order for the
 * no-argument saveOrUpdate, delete and isDirty, and forwards every query, including two filtered
 * listings and the due-date searches, to the repository taken from the injector. getNextNumero
 * combines the repository's last number with a configured starting number read through
 * EmpresaHelper. Numbering can therefore begin above 1, and the result is never below that start.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.clienteFornecedor.ClienteFornecedor;
import br.com.velvonor.ecf.dominio.modelo.equipamento.Equipamento;
import br.com.velvonor.ecf.dominio.modelo.funcionario.Funcionario;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServico;
import br.com.velvonor.ecf.dominio.modelo.ordemServico.OrdemServicoRepository;
import br.com.velvonor.ecf.dominio.modelo.pedido.Status;
import br.com.velvonor.ecf.dominio.modelo.servico.Servico;
import br.com.velvonor.ecf.dominio.modelo.situacao.Situacao;
import br.com.velvonor.ecf.dominio.modelo.tipo.Tipo;
import br.com.velvonor.ecf.dominio.modelo.vendasOrigem.VendasOrigem;

import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * 
 * Classe de serviço da Ordem
 * 
 */
public class OrdemServicoService extends VelvonorService<OrdemServico> {
  /**
   * The current order used by the no-argument saveOrUpdate and delete and by isDirty. It is null
   * until setOrdemServico is called.
   */
  protected OrdemServico ordemServico;

  @Override
  protected OrdemServicoRepository getRepository() {
    return getInjector().getInstance(OrdemServicoRepository.class);
  }

  /**
   * Persists the given entity directly and leaves the held ordemServico field unchanged.
   */
  public void saveOrUpdate(final OrdemServico entity) {
    getRepository().saveOrUpdate(entity);
  }

  public void saveOrUpdate() {
    getRepository().saveOrUpdate(ordemServico);
  }

  public void delete() {
    getRepository().delete(ordemServico);
  }

  public OrdemServico find(final Long id) {
    return getRepository().find(id);
  }

  public List<OrdemServico> findAll() {
    return getRepository().findAll();
  }

  public OrdemServico getOrdemServico() {
    return ordemServico;
  }

  public void setOrdemServico(final OrdemServico ordemServico) {
    this.ordemServico = ordemServico;
  }

  public Long getUltimoNumero() {
    return getRepository().getUltimoNumero();
  }

  /**
   * Starts from 1, which is replaced by the configured initial number when one is set. The
   * parameter object is read twice, once to test the value and once to take it.
   */
  public Long getNextNumero() {
    Long numInicial = 1L;
    final Long ultimoNumero = getRepository().getUltimoNumero();

    if (EmpresaHelper.getParametroOrdemServico().getNumInicialOrdem() != null) {
      numInicial = EmpresaHelper.getParametroOrdemServico().getNumInicialOrdem();
    }

    // With no stored order, the configured start is used. Otherwise the last number wins only once
    // it has reached the start: a start of 100 with a last number of 150 gives 151, but a start of
    // 100 with a last number of 20 gives 100. Raising the start above existing numbers therefore
    // makes numbering jump to it.
    if (ultimoNumero == null) {
      return numInicial;
    }
    else {
      if (ultimoNumero >= numInicial) {
        return ultimoNumero + 1;
      }
      return numInicial;
    }
  }

  public OrdemServico findByNumero(final Long numeroOrdem) {
    return getRepository().findByNumero(numeroOrdem);
  }

  @Override
  public boolean isDirty() {
    return isDirtyObject(ordemServico);
  }

  public List<OrdemServico> findVincendos() {
    return getRepository().findVincendos();
  }

  public List<OrdemServico> findFiltrosVencimento(final Date dataIni, final Date dataFim) {
    return getRepository().findFiltrosVencimento(dataIni, dataFim);
  }

  public List<VendasOrigem> findVendasByOrdemServico(final OrdemServico ordem) {
    return getRepository().findVendasByOrdemServico(ordem);
  }

  /**
   * Passes all nine filters through unchanged. How null filters are treated is left to the
   * repository query.
   */
  public Collection<? extends OrdemServico> findAll(final String tipoData, final Date dataInicialFilter, final Date dataFinalFilter,
      final ClienteFornecedor clienteFilter, final Equipamento equipamentoFilter, final Servico servicoFilter, final Status statusFilter,
      final Situacao situacaoFilter, final Tipo tipoFilter) {
    return getRepository().findAll(tipoData, dataInicialFilter, dataFinalFilter, clienteFilter, equipamentoFilter, servicoFilter, statusFilter,
        situacaoFilter, tipoFilter);
  }

  /**
   * Takes the same filters as findAll plus a seller, and forwards them to the repository's
   * optimized query.
   */
  public Collection<? extends OrdemServico> findAllOptimized(final String tipoData, final Date dataInicialFilter, final Date dataFinalFilter,
      final ClienteFornecedor clienteFilter, final Equipamento equipamentoFilter, final Servico servicoFilter, final Status statusFilter,
      final Situacao situacaoFilter, final Tipo tipoFilter, final Funcionario vendedor) {
    return getRepository().findAllOptimized(tipoData, dataInicialFilter, dataFinalFilter, clienteFilter, equipamentoFilter, servicoFilter,
        statusFilter, situacaoFilter, tipoFilter, vendedor);
  }

  /**
   * Forwards the client and the result limit unchanged.
   */
  public List<OrdemServico> getUltimasOrdensServicoByCliente(final ClienteFornecedor clifor, final int quantidadeResultados) {
    return getRepository().getUltimasOrdensServicoByCliente(clifor, quantidadeResultados);
  }
}
