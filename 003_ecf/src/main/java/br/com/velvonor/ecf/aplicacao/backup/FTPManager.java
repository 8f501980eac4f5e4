package br.com.velvonor.ecf.aplicacao.backup;

import br.com.velvonor.ecf.aplicacao.helpers.EmpresaHelper;
import br.com.velvonor.ecf.aplicacao.helpers.MessageHelper;
import br.com.velvonor.ecf.aplicacao.helpers.PropertiesHelper;

import com.google.common.collect.Lists;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.impl.StandardFileSystemManager;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class FTPManager {

  /**
   * Built once at class load from the ftp.backup property, or the default host when that is blank,
   * followed by the fixed backup directory.
   */
  private static final String HOSTNAME = StringUtils.defaultIfBlank(PropertiesHelper.getProperty("ftp.backup"), "ftp.backup.example:8099") + "/FTP/BackupNF-e/";

  private static final String  USERNAME = "<USERNAME>";
  private static final String  PASSWORD = "<PASSWORD>";
  private static Logger log          = Logger.getLogger(FTPManager.class);

  private FTPManager() {
    throw new IllegalStateException("Utility class");
  }

  /**
   * Copies the local file into the company folder under its own file name. Any exception is logged
   * and returned as an error status from MessageHelper; otherwise the result is OK_STATUS.
   */
  public static IStatus uploadArquivo(IProgressMonitor monitor, File file) {

    StandardFileSystemManager manager = new StandardFileSystemManager();

    try {
      // Initializes the file manager
      manager.init();

      monitor.beginTask("Enviando os dados para o FTP", -1);

      // Create local object
      monitor.subTask("Criando objeto de arquivo local");
      log.info("Criando objeto de arquivo local");
      FileObject localFile = manager.resolveFile(file.getAbsolutePath());

      // Create remote object
      monitor.subTask("Conectando-se com o FTP");
      log.info("Conectando-se com o FTP");
      FileObject remoteFile = manager.resolveFile(createConnectionString(HOSTNAME, USERNAME, PASSWORD, file.getName()), createDefaultOptions());

      // Copy local file to ftp server
      monitor.subTask("Copiando o arquivo local para o FTP. Aguarde! (isso pode levar algum tempo)");
      log.info("Copiando o arquivo local para o FTP. Aguarde! (isso pode levar algum tempo)");
      // copyFrom writes the resolved local file to the remote path, replacing a remote file that
      // already has that name.
      remoteFile.copyFrom(localFile, Selectors.SELECT_FILES);

    } catch (Exception e) {
      log.error(String.format("Erro ao enviar backup para o FTP: %s", e.getMessage()), e);
      return MessageHelper.createExceptionStatus("Erro ao enviar o backup para o FTP", e);
    } finally {
      manager.close();
    }

    monitor.subTask("Enviada a copia para o FTP!");
    log.info("Enviada a copia para o FTP!");
    return Status.OK_STATUS;
  }

  /**
   * Deletes the oldest files in the company folder until only two remain, leaving room for the
   * upload that follows to make three. Errors, including a failed date read during the sort, are
   * caught and only logged, so the caller carries on regardless.
   */
  public static void limparArquivosAntigos(IProgressMonitor monitor) {

    StandardFileSystemManager manager = new StandardFileSystemManager();

    try {
      // Initializes the file manager
      manager.init();

      monitor.beginTask("Validando dados do FTP", -1);

      monitor.subTask("Conectando-se com o FTP");
      log.info("Conectando-se com o FTP");
      // An empty remote path resolves to the company folder itself.
      FileObject remoteFile = manager.resolveFile(createConnectionString(HOSTNAME, USERNAME, PASSWORD, ""), createDefaultOptions());
      // the company's folder is made by its first upload: before it, there is nothing to clean (findFiles gives null)
      if (!remoteFile.exists()) {
        return;
      }

      monitor.subTask("Obtendo a lista de arquivos do FTP");
      log.info("Obtendo a lista de arquivos do FTP");
      // The list is sorted by modification time, so files are deleted oldest first.
      final List<FileObject> lista = Lists.newArrayList(remoteFile.findFiles(Selectors.SELECT_FILES));
      Collections.sort(lista, new Comparator<FileObject>() {
        @Override
        public int compare(FileObject a, FileObject b) {
          return Long.compare(dataModificacao(a), dataModificacao(b));
        }
      });

      // With two files or fewer there is nothing to prune.
      if(lista.size() < 3){
        return;
      }
      
      monitor.subTask("Apagando arquivos mais antigos do FTP");
      log.info("Apagando arquivos mais antigos do FTP");
      int quantidadeNoDiretorio = lista.size();
      // The counter drops even when a delete fails, so it counts attempts rather than files
      // actually left. Example: with 5 files the three oldest are tried (count 5, 4, 3) and the
      // loop stops at 2.
      for(final FileObject file : lista){
        if(quantidadeNoDiretorio < 3){
          break;
        }
        log.debug("Arquivo " + file.getName() + " encontrado!");
        monitor.subTask("Apagando arquivo: " + file.getName());
        boolean deletou = file.delete();
        if(!deletou){
          log.error("Não foi possivel deletar o arquivo");
        }
        quantidadeNoDiretorio--;
      }
      
      log.info("Removido arquivos antigos do FTP com sucesso!");
      monitor.subTask("Removido arquivos antigos do FTP com sucesso!");

    } catch (Exception e) {
      log.error(String.format("Erro ao enviar backup para o FTP: %s", e.getMessage()), e);
    } finally {
      manager.close();
    }
  }

  /**
   * The checked FileSystemException is wrapped unchecked so it can leave the Comparator; it then
   * ends the whole cleanup through the outer catch.
   */
  private static long dataModificacao(FileObject arquivo) {
    try {
      return arquivo.getContent().getLastModifiedTime();
    } catch (FileSystemException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * @param hostName
   * @param username
   * @param password
   * @param remoteFilePath
   *          The file path of the remote file inside the logged company's folder
   */
  public static String createConnectionString(String hostName, String username, String password, String remoteFilePath) {
    StringBuilder comando = new StringBuilder();
    comando.append("ftp://").append(username).append(":").append(password).append("@").append(hostName)
    .append(File.separatorChar).append(EmpresaHelper.getEmpresaLogada().getRazaoSocialSemCaracteres().toUpperCase())
    .append(File.separatorChar).append(remoteFilePath);
    return comando.toString();
  }

  public static FileSystemOptions createDefaultOptions() {
    // Create FTP options
    FileSystemOptions opts = new FileSystemOptions();

    // In passive mode the client opens the data connections. With user-dir-is-root the URL path
    // counts from the login directory instead of the server root.
    FtpFileSystemConfigBuilder.getInstance().setPassiveMode(opts, true);
    FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts, true);

    return opts;
  }
}
