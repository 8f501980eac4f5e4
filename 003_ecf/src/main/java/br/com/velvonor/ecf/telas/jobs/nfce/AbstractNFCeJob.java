/*
 * Base class for the NFC-e background jobs. It captures the fiscal environment and the logged-in
 * company's certificate when the job is built. configurarAplicativoEmissor validates both, plus
 * the company's tax regime, and then builds an AplicativoExecutavelNFCe through the Bootstrap
 * factory. Subclasses call it at the start of run and use the returned application for the actual
 * SEFAZ operation.
 */
package br.com.velvonor.ecf.telas.jobs.nfce;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PreferenciaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.VersaoHelper;
import br.com.velvonor.emissordoc.aplicacao.enuns.AmbienteEnum;
import br.com.velvonor.emissordoc.aplicacao.exceptions.AmbienteDocumentoFiscalException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.CertificadoInvalidoException;
import br.com.velvonor.emissordoc.aplicacao.exceptions.NullRegimeTributarioEmpresaException;
import br.com.velvonor.emissordoc.aplicacao.interfaces.ICertificadoDigitalDocumentoFiscal;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.AplicativoExecutavelNFCe;
import br.com.velvonor.emissordoc.aplicacao.interfaces.conexao.ConstrutorAplicativoNFCe;

import java.io.IOException;
import java.security.GeneralSecurityException;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public abstract class AbstractNFCeJob extends Job {
  
  private static Logger log = Logger.getLogger(AbstractNFCeJob.class);
  
  private AmbienteEnum ambienteNfce;
  /**
   * Read once at construction, so a certificate change made after the job is built is not seen
   * unless setCertificado is called.
   */
  private ICertificadoDigitalDocumentoFiscal certificado;

  public AbstractNFCeJob(String nameJob, AmbienteEnum ambienteNfce) {
    super(nameJob);
    this.ambienteNfce = ambienteNfce;
    this.certificado = EmpresaHelper.getCertificadoEmpresaLogada();
  }
  
  /**
   * Gets the builder first, then checks environment, certificate and regime in that order; the
   * first one missing throws, and nothing is configured.
   */
  public AplicativoExecutavelNFCe configurarAplicativoEmissor() 
      throws IOException, GeneralSecurityException, AmbienteDocumentoFiscalException, CertificadoInvalidoException, NullRegimeTributarioEmpresaException {
    log.info(String.format("%n [Iniciando configuração com o Plug-in Emissor Documento Fiscal NFC-e] %n"));
    
    ConstrutorAplicativoNFCe construtorAplicativo = Bootstrap.getEmissorDocumentosFiscaisBuilderFactoryInterface().criarConstrutorAplicativoNFCe();
    
    if (this.getAmbienteNfce() == null) {
      throw new AmbienteDocumentoFiscalException();
    }
    
    if (this.getCertificado() == null) {
      throw new CertificadoInvalidoException("Certificado não encontrado no sistema, verifique seu cadastro!");
    }
    
    if (EmpresaHelper.getRegimeEmpresa() == null) {
      throw new NullRegimeTributarioEmpresaException();
    }
    
    // The regime is read again here rather than reused from the check. The trailing null is passed
    // to the builder as it is.
    construtorAplicativo.setConfiguracoes(
                          this.getAmbienteNfce()
                        , this.getCertificado()
                        , EmpresaHelper.getRegimeEmpresa()
                        , PreferenciaHelper.getTipoEmissaoNFCe()
                        , VersaoHelper.getVersao()
                        , EmpresaHelper.getEstadoEmpresaLogada()
                        ,	EmpresaHelper.getParametrosEmpresaLogada().getNaoEnviarIpi()
                        , null
    );
    
    return construtorAplicativo.construirAplicativo();
  }

  /**
   * Redeclared as abstract so each concrete job must supply its own run.
   */
  protected abstract IStatus run(IProgressMonitor monitor);
  /**
   * Subclasses return the status to report when the monitor has been cancelled.
   */
  protected abstract IStatus cancelaJob();

  public AmbienteEnum getAmbienteNfce() {
    return ambienteNfce;
  }

  /**
   * Allows the environment to be replaced before configurarAplicativoEmissor runs; a null value
   * makes that method throw.
   */
  public void setAmbienteNfce(AmbienteEnum ambienteNfce) {
    this.ambienteNfce = ambienteNfce;
  }
  
  public ICertificadoDigitalDocumentoFiscal getCertificado() {
    return certificado;
  }
  
  public void setCertificado(ICertificadoDigitalDocumentoFiscal certificado) {
    this.certificado = certificado;
  }

}
