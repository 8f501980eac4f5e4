/*
 * Manages a company's NFSe tax parameter records through the injected repository.
 * getNovoParametroImposto builds a record with defaults for the logged-in company and stores it in
 * the field; the no-argument salvar, remover and isDirty then act on that held record.
 * salvar(ParametrosImpostosNFSe) persists any given instance without touching the field, and
 * findByEmpresa selects by company and a reference date.
 */
package br.com.velvonor.ecf.aplicacao.services;

import br.com.velvonor.ecf.aplicacao.helpers.DateHelper;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.dominio.modelo.empresa.Empresa;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSe;
import br.com.velvonor.ecf.dominio.modelo.notaFiscal.nfse.ParametrosImpostosNFSeRepository;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class ParametrosImpostosNFSeService extends VelvonorService<ParametrosImpostosNFSe> {

  private ParametrosImpostosNFSe parametroImposto;

  @Override
  protected ParametrosImpostosNFSeRepository getRepository() {
    return getInjector().getInstance(ParametrosImpostosNFSeRepository.class);
  }

  public ParametrosImpostosNFSe getParametroImposto() {
    return parametroImposto;
  }

  public void setParametroImposto(ParametrosImpostosNFSe parametroImposto) {
    this.parametroImposto = parametroImposto;
  }

  public List<ParametrosImpostosNFSe> findAll() {
    return getRepository().findAll();
  }

  public ParametrosImpostosNFSe find(Long id) {
    return getRepository().find(id);
  }


  public ParametrosImpostosNFSe findByEmpresa(Empresa empresa, Date vigencia) {
    return getRepository().findByEmpresa(empresa, vigencia);
  }

  public void salvar() {
    getRepository().saveOrUpdate(parametroImposto);
  }

  /**
   * Persists the given instance as passed; despite sharing the type's name, the parameter is an
   * ordinary local value and the held field is left unchanged.
   */
  public void salvar(ParametrosImpostosNFSe ParametrosImpostosNFSe) {
    getRepository().saveOrUpdate(ParametrosImpostosNFSe);
  }

  public void remover() {
    getRepository().delete(parametroImposto);
  }

  @Override
  public boolean isDirty() {
    return isDirtyObject(parametroImposto);
  }

  /**
   * Replaces the held record, so unsaved edits to the previous one are dropped from this service.
   * Every rate and the approximate tax percentage start at BigDecimal.ZERO rather than null, and
   * the message text is preset.
   */
  public ParametrosImpostosNFSe getNovoParametroImposto() {
    parametroImposto = new ParametrosImpostosNFSe();
    parametroImposto.setEmpresa(EmpresaHelper.getEmpresaLogada());
    // The first day of the current month is taken first and its time is then zeroed, so a record
    // created mid-month takes effect from midnight at the month's start.
    parametroImposto.setVigencia(DateHelper.zerarHoras(DateHelper.getPrimeiroDiaMes(new Date())));
    // Copies the regime from the logged-in company's parameters; if getParametrosEmpresaLogada
    // returns null, this throws NullPointerException.
    parametroImposto.setRegimeTributario(EmpresaHelper.getParametrosEmpresaLogada().getRegimeTributario());
    parametroImposto.setAliquotaCofinsRetido(BigDecimal.ZERO);
    parametroImposto.setAliquotaCsllRetido(BigDecimal.ZERO);
    parametroImposto.setAliquotaInssRetido(BigDecimal.ZERO);
    parametroImposto.setAliquotaIrpfRetido(BigDecimal.ZERO);
    parametroImposto.setAliquotaIss(BigDecimal.ZERO);
    parametroImposto.setAliquotaIssRetido(BigDecimal.ZERO);
    parametroImposto.setAliquotaPisRetido(BigDecimal.ZERO);
    parametroImposto.setPercentualAproxTributo(BigDecimal.ZERO);
    parametroImposto.setMensagemTributos("Tributos totais estimados nesta nota fiscal ( Lei 12.741/2012 )");
    return parametroImposto;
  }
}
