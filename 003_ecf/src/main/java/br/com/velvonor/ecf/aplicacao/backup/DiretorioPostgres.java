/*
 * Finds the pg_dump command for the current operating system. On Windows it reads the PostgreSQL
 * install base directory from the registry through reg query and builds a quoted path to
 * bin\pg_dump.exe. On Linux it returns the bare command name, and any other system raises
 * DiretorioPostgresException. getDiretorioPgDump is the entry point, and both OS checks search the
 * lowercased os.name property.
 */
package br.com.velvonor.ecf.aplicacao.backup;

import br.com.velvonor.ecf.aplicacao.exceptions.DiretorioPostgresException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class DiretorioPostgres {
  private static final String  DEFAULT_PATH      = "reg query HKLM\\Software\\PostgreSQL\\Installations\\postgresql-9.1";
  private static final String  DEFAULT_PATH_X64  = "reg query HKLM\\Software\\PostgreSQL\\Installations\\postgresql-x64-9.1";
  private static final String  DEFAULT_PATH_9_3  = "reg query HKLM\\Software\\PostgreSQL\\Installations\\postgresql-9.3";
  private static final String  DEFAULT_PATH_X64_9_3  = "reg query HKLM\\Software\\PostgreSQL\\Installations\\postgresql-x64-9.3";
  private static final String  PG_DUMP_LINUX     = "pg_dump";
  private static Logger        log               = Logger.getLogger(DiretorioPostgres.class);
  
  private DiretorioPostgres() {
  }

  /**
   * Runs the 9.1 registry query and, if its first output line is null, runs the 9.3 one instead.
   * That first line is read only to detect this case, so scanning starts after it. Returns an
   * empty string when no line contains Base.
   */
  private static String getDiretorioWindows(boolean is64bit) throws IOException, InterruptedException {
    Runtime run = Runtime.getRuntime();
    Process regQuery = run.exec(is64bit ? DEFAULT_PATH_X64 : DEFAULT_PATH);
    regQuery.waitFor();

    BufferedReader reader = new BufferedReader(new InputStreamReader(regQuery.getInputStream()));
    String line = reader.readLine();
    
    if(line == null){
      regQuery = run.exec(is64bit ? DEFAULT_PATH_X64_9_3 : DEFAULT_PATH_9_3);
      regQuery.waitFor();
      reader = new BufferedReader(new InputStreamReader(regQuery.getInputStream()));
    }
    StringBuilder inputStream = new StringBuilder();
    String data = null;
    while ((data = reader.readLine()) != null) {
      if (data.contains("Base")) {
        log.info(data);
        // The path is taken from the drive letter before the first ":\" onward, so an install on
        // any drive is found.
        String dir = data.substring(data.indexOf(":\\") - 1, data.length());
        // The whole path is wrapped in double quotes so it holds together if it contains spaces.
        inputStream.append("\"" + dir + "\\bin\\pg_dump.exe" + "\"");
        break;
      }
    }

    return inputStream.toString();
  }

  public static String getDiretorioPgDump() throws DiretorioPostgresException, IOException, InterruptedException {

    if (isSistemaOperacionalWindows()) {
      // ProgramFiles(x86) is set only on 64-bit Windows, so its presence selects the x64 registry
      // keys.
      return getDiretorioWindows(System.getenv("ProgramFiles(x86)") != null);
    }else if(isistemaOperacionalLinux()){
      // The bare name relies on pg_dump being found through the PATH of whatever runs it.
      return PG_DUMP_LINUX;
    } else {
      throw new DiretorioPostgresException("OS não suportado!");
    }
  }

  public static boolean isSistemaOperacionalWindows() {
    String os = System.getProperty("os.name").toLowerCase();
    log.debug("OS NAME: " + os);
    if (os.indexOf("windows") > -1)
      return true;
    else
      return false;
  }
  
  public static boolean isistemaOperacionalLinux() {
    String os = System.getProperty("os.name").toLowerCase();
    log.debug("OS NAME: " + os);
    if (os.indexOf("linux") > -1)
      return true;
    else
      return false;
  }

}
