package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.utils.Pair;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.framework.Version;

/**
 * Classe para fazer a remoção dos plugins do VelvoNor antigos e manter apenas a última versão
 * válida.
 */
public class LimparPluginsAntigosVelvoNor {

  //~ Static fields/initializers ===============================================

  private static Logger               logger                  =Logger.getLogger(
                                                                LimparPluginsAntigosVelvoNor.class);
  /**
   * Builds an OSGi-style version pattern major[.minor[.micro[.qualifier]]], for example
   * 1.2.3.v2020-beta.
   */
  private static final String         ALPHANUM                =
    "A-Za-z0-9";
  private static final String         NUMBER                  =
    "[0-9]+";
  private static final String         MAJOR                   =NUMBER;
  private static final String         MINOR                   =NUMBER;
  private static final String         MICRO                   =NUMBER;
  private static final String         QUALIFIER               =
    "[" + ALPHANUM + "\\_\\-]+";
  private static final String         VERSION_REGULAR_EXPRESSION              =
    MAJOR + "(\\." + MINOR + "(\\." + MICRO + "(\\." + QUALIFIER + ")?)?)?";
  private static final Pattern        VERSION_PATTERN             =Pattern.compile(
                                                                    VERSION_REGULAR_EXPRESSION);
  private static String               pathSistema             =PropertiesHelper.SYSTEM_PATH + File.separator;
  private static final String         PLUGINS_FOLDER                ="plugins";
  private static final String         PLUGINS_BKP_FOLDER                ="plugins_bkp";
  private static final String         FILE_LISTA_PLUGINS_DELETAR     ="arquivosDeletar.txt";

  //~ Methods ==================================================================

  public static void limparArquivosPastaPlugin() {
    // Runs in a background job so the directory scan and copies do not block the caller; setUser
    // makes it visible to the user.
    Job job =new Job("Verificando arquivos antigos do sistema para deletar") {

        @Override
        protected IStatus run(IProgressMonitor monitor) {
          List<String>                    listaArquivosEncontrados      =Lists.newArrayList();
          Map<String, List<Pair<String, String>>> 
            listaPluginsAgrupadosByName;

          // Scans both folders so a plugin in plugins and its copy in plugins_bkp land in the same
          // group.
          listaArquivosEncontrados.addAll(buscarPluginsByPatterns(new File(pathSistema + PLUGINS_FOLDER),
            "br.com.velvonor.*\\.jar"));
          listaArquivosEncontrados.addAll(buscarPluginsByPatterns(new File(pathSistema + PLUGINS_BKP_FOLDER),
            "br.com.velvonor.*\\.jar"));
          
          listaPluginsAgrupadosByName =agruparPluginsByName(listaArquivosEncontrados);
          // True means files are only listed for deletion at shutdown, not removed now.
          verificarDeletarArquivos(listaPluginsAgrupadosByName, true);
          return Status.OK_STATUS;
        }
      };
    job.setUser(true);
    job.schedule();
  } // end method limparArquivosPastaPlugin

  public static void deletarArquivosOfFile() {
    
    // The file list is read once; each listed file is only marked for deletion when the JVM exits,
    // and the list itself is removed too.
    File f =new File(PropertiesHelper.SYSTEM_PATH + File.separatorChar + FILE_LISTA_PLUGINS_DELETAR);

    if (f.exists()) {

      try (BufferedReader b =new BufferedReader(new FileReader(f));) {
        String readLine ="";

        while ((readLine =b.readLine()) != null) {
          File fd =new File(readLine);   
          logger.info("DELETANDO O ARQUIVO: "+fd.getAbsolutePath());

          if (fd.exists()) {
            // Deletion happens at JVM exit, so a jar that is still loaded is not removed while in
            // use.
            fd.deleteOnExit();
          } // end if

        } // end while

      } catch (IOException e) {
        logger.error("Ocorreu um erro ao deletar os arquivos da pasta", e);
      } // end catch

    } // end if

    f.deleteOnExit();
  } // end method deletarArquivosOfFile

  public static String procurarUltimaVersaoPlugin(String nome) {
    List<String>                    listaArquivosEncontrados      =Lists.newArrayList();
    Map<String, List<Pair<String, String>>> 
      listaPluginsAgrupadosByName;

    listaArquivosEncontrados.addAll(buscarPluginsByPatterns(new File(pathSistema + PLUGINS_FOLDER), nome + ".*\\.jar"));    
    if(listaArquivosEncontrados.isEmpty()){
    	return null;
    }
    listaPluginsAgrupadosByName = agruparPluginsByName(listaArquivosEncontrados);
    // Takes the first group of a HashedMap, so with several matching names the chosen group is not
    // defined; the list is sorted newest first, so index 0 is the newest version.
    List<Pair<String, String>> pairs = listaPluginsAgrupadosByName.entrySet().iterator().next().getValue();
    Collections.sort(pairs, (o1, o2) -> normalizeQualifier(new Version(o2.getRight())).compareTo(
      normalizeQualifier(new Version(o1.getRight()))));
    if(!pairs.isEmpty()){
    	return pairs.get(0).getRight();
    }
    
    return null;
  }
  
  public static int quantidadePlugins() {
    return buscarPluginsByPatterns(new File(pathSistema + PLUGINS_FOLDER), "br.com.velvonor.*\\.jar").size();
  }

  //~ Methods ==================================================================

  private static List<String> buscarPluginsByPatterns(File caminho, String pattern) {
    return procurarPasta(pattern, caminho, false);
  } // end method buscarPluginsByPatterns

  private static void verificarDeletarArquivos(Map<String, List<Pair<String, String>>> 
    listaPluginsAgrupadosByName, boolean deletarAoFecharSistema) {

    for (Map.Entry<String, List<Pair<String, String>>> entrada : listaPluginsAgrupadosByName.entrySet()) {

      try {
        verificarVersaoAndDelete(entrada.getValue(), deletarAoFecharSistema);
      } catch (IOException e) {
        logger.error("Erro ao verificar e deletar arquivos", e);
      } // end catch

    } // end for

  } // end method verificarDeletarArquivos

  private static List<String> procurarPasta(String pattern, File folder, boolean recursivo) {
    List<String> listaArquivosEncontrados =Lists.newArrayList();

    if (folder.exists()) {
      
      // listFiles returns null if the path is not a readable directory, which would throw here.
      for (File f : folder.listFiles()) {

        if (recursivo && f.isDirectory()) {
          // The recursive result is discarded, so subfolder matches never reach the returned list.
          procurarPasta(pattern, f, recursivo);
        } // end if

        if (f.isFile()) {

          if (f.getName().matches(pattern)) {
            listaArquivosEncontrados.add(f.getAbsolutePath());
          } // end if

        } // end if

      } // end for

    } // end if

    return listaArquivosEncontrados;
  } // end method procurarPasta

  private static Map<String, List<Pair<String, String>>> agruparPluginsByName(
    List<String> listaArquivosEncontrados) {
    Map<String, List<Pair<String, String>>> agrupadoByName =new HashedMap();

    for (String fullPathFile : listaArquivosEncontrados) {
      Matcher versionMatcher;
      // Keeps the text after the first "plugins"; for a path in plugins_bkp that starts with
      // "_bkp", and the version search runs on this tail.
      String  finalPathArquivo  =fullPathFile.split(PLUGINS_FOLDER)[1];
      String  version           ="";
      versionMatcher =VERSION_PATTERN.matcher(finalPathArquivo);

      if (versionMatcher.find()) {

        // The first digit run found is taken as the version, so a file name with digits before the
        // version would be grouped wrongly.
        version =versionMatcher.group(0);

        if (finalPathArquivo.contains("_")) {
          // Group key is the full path up to "_" + version, so copies in plugins and plugins_bkp
          // get different keys and are never compared.
          String bundleSymbolicName =StringUtils.substringBeforeLast(fullPathFile, "_" + version);

          if (agrupadoByName.containsKey(bundleSymbolicName)) {
            agrupadoByName.get(bundleSymbolicName).add(new Pair<String, String>(fullPathFile, version));
          } else {
            agrupadoByName.put(bundleSymbolicName,Lists.newArrayList(new Pair<String, String>(fullPathFile, version)));
          }

        } // end if

      } // end if

    } // end for

    return agrupadoByName;
  } // end method agruparPluginsByName

  /**
   * Método responsável por filtrar a lista de arquivos passados e recuperar aqueles que possuem 
   * outra versão e ja tem o arquivo de plugins_bkp com backup para a mesma, mantendo assim,
   * apenas a última versão do plugin.
   *
   */
  private static void verificarVersaoAndDelete(List<Pair<String, String>> list, 
    boolean deletarAoSairDoSistema) throws IOException {

    // Se possuir apenas 1 plugin, então é a última versão.
    if (list.size() <= 1) {
      return;
    } // end if

    // Sorted newest first, so index 0 is the newest version kept.
    Collections.sort(list, (o1, o2) -> normalizeQualifier(new Version(o2.getRight())).compareTo(
      normalizeQualifier(new Version(o1.getRight()))));
    
    
    for (Pair<String, String> pair : list) {
	    boolean isLocalizadoPastaBackup = pair.getLeft().contains(PLUGINS_BKP_FOLDER);

        // A backup copy is kept if it is among the two newest; a plugins copy only if it is the
        // newest.
        int quantidadeManter =isLocalizadoPastaBackup ? 2 : 1;
        // Se o arquivo de versão anterior já está na pasta de backup, apenas deleta.
        if (list.indexOf(pair) >= quantidadeManter) {
        	
          File arquivoDuplicado =new File(pair.getLeft());
          // Se não tiver na pasta do backup, adiciona ele na pasta de backup.
          if (!isLocalizadoPastaBackup) {
            File pastaBackup =new File (pathSistema + PLUGINS_BKP_FOLDER);
            if(!pastaBackup.exists()){
            	pastaBackup.mkdir();
            }
            Path sourceDirectory = Paths.get(arquivoDuplicado.getAbsolutePath());
            Path targetDirectory = Paths.get(new File (pastaBackup.getAbsoluteFile() + File.separator +  arquivoDuplicado.getName()).getAbsolutePath());
            // Files.copy without options throws if the backup already exists, aborting the rest of
            // this group via the IOException.
            Files.copy(sourceDirectory, targetDirectory);
          } // end if
          if(deletarAoSairDoSistema){
        	  adicionarArquivoParaDeletarAoFecharSistema(arquivoDuplicado);  
          } else{
        	  Files.deleteIfExists(arquivoDuplicado.toPath());
        	  arquivoDuplicado.deleteOnExit();
          }
          

        } // end if
      } // end for

  } // end method verificarVersaoAndDelete
  
  // Remove "v" e "-" do qualificador para que a comparação entre versões seja uniforme.
  private static Version normalizeQualifier(Version orig){
    String beforeQualifier = orig.getQualifier();
    // Removes every "v" and "-" in the qualifier, e.g. "v2020-01" becomes "202001", so qualifiers
    // compare as plain strings.
    String normalizedQualifier = beforeQualifier.replaceAll("v", "");
    normalizedQualifier = normalizedQualifier.replaceAll("-", "");
    return new Version(orig.getMajor(), orig.getMinor(), orig.getMicro(), normalizedQualifier);
  }

   /**
   * Adiciona o nome do arquivo para deletar ao fechar o sistema.
   *
   * @param arquivo Arquivo a ser deletado ao fechar o sistema.
   */
  private static void adicionarArquivoParaDeletarAoFecharSistema(File arquivo) {
    
      // Opened in append mode, so entries accumulate until deletarArquivosOfFile consumes them.
      try (BufferedWriter writer = new BufferedWriter(new FileWriter(PropertiesHelper.SYSTEM_PATH +
        File.separator + FILE_LISTA_PLUGINS_DELETAR, true));) {
        writer.write(arquivo.getAbsolutePath());
        writer.newLine();
      } catch (IOException e) {
        logger.error(
          "Ocorreu um erro ao adicionar os arquivos para deletar ao fechar o sistema", e);
      } // end catch

    
  } // end method adicionarArquivoParaDeletarAoFecharSistema

} // end class
