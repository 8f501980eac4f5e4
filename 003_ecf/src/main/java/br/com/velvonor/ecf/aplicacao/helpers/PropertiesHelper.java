/*
 * Keeps the application's settings in one static Properties object, loaded lazily from a
 * config.properties file, and exposes the key names plus typed readers for some of them. The file
 * is looked for first in the working directory and then in a .velvonor folder under the user's
 * home; if neither exists, a default file is written in the home folder. getProperty triggers the
 * load on first use, setProperty changes only the in-memory copy, and salvarProperties writes that
 * copy back to the path getCaminho chooses.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.aplicacao.exceptions.ConfiguracaoException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertiesHelper {

    private static Logger log = Logger.getLogger(PropertiesHelper.class);

    /**
     * propertyFile stays null until the first getProperty call loads it, so setProperty and
     * salvarProperties expect that a read has already happened.
     */
    private static File fileProperties;
    private static Properties propertyFile;

    /**
     * With a home of /home/u and '/' as separator, USER_HOME is /home/u/.velvonor and the fallback
     * config path is /home/u/.velvonor/config.properties.
     */
    public final static String USER_HOME = System.getProperty("user.home") + File.separatorChar + ".velvonor";
    public final static String SYSTEM_PATH = System.getProperty("user.dir");
    
    public final static String CAMINHO_BACKUP_BANCO = USER_HOME+ File.separatorChar + "Backup banco de dados/";
    public final static String CAMINHO_BACKUP_DOCFISCAL =  USER_HOME+ File.separatorChar + "Documentos Fiscais/";
    private final static String CAMINHO_CONFIG = PropertiesHelper.USER_HOME + File.separatorChar + "config.properties";

    /**
     * Key names as they appear in config.properties; a newly created default file holds only some
     * of them, so the rest read as null until they are set.
     */
    public final static String URL = "db.url";
    public final static String USUARIO = "db.usuario";
    public final static String SENHA = "db.senha";

    public final static String GERAR_TABELAS = "db.output";
    public final static String ACBR_IP = "acbr.ip";
    public final static String ACBR_PORTA = "acbr.porta";

    public final static String GERAR_BKP = "db.gerarbkp";
    
    public final static String API_MODE = "api.mode";

    public final static String DIRE_REMESSA_BOLETO = "dir.remessa";

    public final static String UPDATE_PROCESS = "update.process";
    public final static String LAST_VERSION = "last.version";
    public final static String UPDATED_P2 = "updated.p2";
    
    public final static String DB_NOME = "db.nome";
    public final static String DB_IP = "db.ip";
    public final static String DB_PORTA = "db.porta";

    public final static String MODE_HOMOLOGACAO = "mode.homologacao";
    public final static String LEMBRAR_LOGIN = "login.lembrar";
    public final static String LOGIN_USUARIO = "login.usuario";
    
    private PropertiesHelper() {

        throw new IllegalStateException("Utility class");

    }

    public static void init() throws ConfiguracaoException {

        // A file in the working directory takes precedence, and the default file is created in the
        // home folder only when neither location has one.
        fileProperties = new File(SYSTEM_PATH + File.separatorChar + "config.properties");

        //Verifica se o arquivo config.properties existe no caminho padrão
        if (!fileProperties.exists()) //testa o outro local
        	fileProperties = new File(CAMINHO_CONFIG);

        if (!fileProperties.exists())
            criarArquivo();

    }

    public static String getProperty(String prop) {

        if (propertyFile == null) {
            initFileProperty();
        }

        // Only the database URL gets this rewrite: a fixed server host name inside it is replaced
        // by a fixed address, so every caller of getProperty(URL) sees the address; other keys
        // return the raw value, null when absent.
        if(prop.equals(URL)) {
            // troca o nome do servidor pelo IP fixo
            if(propertyFile.getProperty(prop).contains("db.servidor.example")) {
                return propertyFile.getProperty(prop).replaceAll("db.servidor.example", "203.0.113.10");
            }
        }

        return propertyFile.getProperty(prop);

    }

    public static void criarArquivo() throws ConfiguracaoException {

        try {

            File arquivo = new File(CAMINHO_CONFIG);

            // mkdir creates only the .velvonor folder itself, so the user's home directory must
            // already exist.
            if(!arquivo.getParentFile().exists())
            		arquivo.getParentFile().mkdir();

            try (FileWriter fw = new FileWriter(arquivo);
                    BufferedWriter bw = new BufferedWriter(fw)) {

                bw.write(arquivoConfiguracaoPadrao());

            }

        } catch (IOException e) {

            log.error("O arquivo " + CAMINHO_CONFIG + " não existe!");

                throw new ConfiguracaoException("Arquivo de configuração não foi encontrado no local: " + CAMINHO_CONFIG);

        }

    }

    public static void setProperty(String prop, String value) {
        propertyFile.setProperty(prop, value);
    }

    public static void salvarProperties() {

        try {

            // The path is resolved again here rather than reusing the one init found, with the
            // same working-directory-first rule.
            fileProperties = new File(getCaminho());

            if (!fileProperties.exists()) {

                if (fileProperties.createNewFile()) {
                    log.info("Arquivo config.properties criado");
                }

            }

            try (FileOutputStream out = new FileOutputStream(fileProperties)) {
                // store overwrites the whole file with the current keys and a timestamp header, so
                // the comment lines from the default template are not kept.
                propertyFile.store(out, null);
            }

        } catch (IOException e) {
            log.error(e);
        }

    }

    public static String getCaminho() {

        File properties = new File(SYSTEM_PATH + "/config.properties");

        if (properties.exists())
        	return properties.getPath();
        else{
            log.info("Arquivo config.properties encontra-se em: " + USER_HOME);
            return USER_HOME + "/config.properties";
        }

    }

    public static boolean getPropertieGerarBkp() {

        // Boolean.valueOf is true only for the text true in any letter case, so " TRUE " after
        // trim gives true while "yes" or "1" gives false.
        if (getProperty(GERAR_BKP) != null && Boolean.valueOf(getProperty(GERAR_BKP).trim()))
            return true;

        return false;

    }
    
    public static boolean getApiModeSuporte() {
        if(getProperty(API_MODE) == null)
            return false;

        // Example: api.mode=SUPORTE and api.mode=AUS both make this return true, the second
        // through getApiModeDesativada; any other value or a missing key gives false.
        if(getProperty(API_MODE).trim().equals("SUPORTE"))
            return true;
        else
            return getApiModeDesativada();
    }
    
    public static boolean getApiModeDesativada() {
        if(getProperty(API_MODE) != null && getProperty(API_MODE).trim().equals("AUS")) 
            return true;
        
        return false;
    }
    
    public static boolean isModeHomologacao() {

      if (getProperty(MODE_HOMOLOGACAO) != null && Boolean.valueOf(getProperty(MODE_HOMOLOGACAO).trim()))
          return true;

      return false;

    }


    private static void initFileProperty() {

        FileInputStream inStream = null;

        // Exceptions from init or from loading are only logged and are not passed on to
        // getProperty.
        try {

            init();

            propertyFile = new Properties();
            inStream = new FileInputStream(fileProperties);
            propertyFile.load(inStream);

        } catch (Exception e) {
            log.error(e);
        }

    }

    private static String arquivoConfiguracaoPadrao() {

        String localhost = "127.0.0.1";

        StringBuilder arq = new StringBuilder();

        // Properties.load accepts both \n and the platform line separator, so the mixed line
        // endings below still parse; the defaults point the database at the local machine on port
        // 5432 and ACBR at port 3434.
        arq.append("#Local do banco de dados"); arq.append(System.lineSeparator());
        arq.append(URL).append("=jdbc:postgresql://" + localhost + ":5432/ecf"); arq.append("\n"); arq.append("\n");

        arq.append("#Gerar tabelas automáticas ");arq.append(System.lineSeparator());
        arq.append(GERAR_TABELAS).append("=true"); arq.append("\n"); arq.append("\n");

        arq.append("#Dados de comunicação com o banco");arq.append(System.lineSeparator());
        arq.append(USUARIO).append("=postgres"); arq.append("\n");
        arq.append(SENHA).append("=DB_PASSWORD"); arq.append("\n"); arq.append("\n");

        arq.append("#Gerar backup");arq.append(System.lineSeparator());
        arq.append(GERAR_BKP).append("=true");arq.append(System.lineSeparator());arq.append(System.lineSeparator());

        arq.append("#Dados comunicação ACBR");arq.append(System.lineSeparator());
        arq.append(ACBR_IP).append("=" + localhost);	arq.append(System.lineSeparator());
        arq.append(ACBR_PORTA).append("=3434");arq.append(System.lineSeparator());
        arq.append(MODE_HOMOLOGACAO).append("=false");


        return arq.toString();

    }

}
