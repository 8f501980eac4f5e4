/*
 * Eclipse background job that sends one local file to FTP: it checks the file exists, prunes old
 * remote backups through FTPManager, then uploads. Cleanup runs first so the new file is not among
 * those deleted. A failed upload ends the job with CANCEL_STATUS, and a missing file throws
 * RuntimeException out of run.
 */
package br.com.velvonor.ecf.aplicacao.backup;

import java.io.File;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class FtpJob extends Job{

  private final Logger log = Logger.getLogger(FtpJob.class);
  private String       arquivo;
  public FtpJob(String nome, String arquivo) {
    super(nome);
    this.arquivo = arquivo;
    log.info(String.format("Arquivo a ser enviado para o FTP: %s", arquivo));
  }

  @Override
  protected IStatus run(IProgressMonitor monitor) {
    monitor.beginTask("Enviando os dados para o FTP", -1);
    log.info("Enviando os dados para o FTP");
    File file = new File(arquivo);
    if(!file.exists()){
      throw new RuntimeException("Error. Arquivo local não encontrado");
    }
    
    FTPManager.limparArquivosAntigos(monitor);
    
    if (!FTPManager.uploadArquivo(monitor, file).isOK()) {
      return Status.CANCEL_STATUS;
    }
    return Status.OK_STATUS;
  }

}
