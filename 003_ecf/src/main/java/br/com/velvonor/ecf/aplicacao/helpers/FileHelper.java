/*
 * Static helpers for file work in a desktop application: reading text files after guessing their
 * character set, writing and copying files, clearing folders, building and extracting zip
 * archives, and decoding Base64 gzip text. Zip creation runs through zipFolder, which alternates
 * between addFolderToZip and addFileToZip to walk the tree. Downloads fetch an archive or
 * installer into PropertiesHelper.SYSTEM_PATH and then feed it to the private unzip or run it.
 * Most methods log failures with the shared log4j logger; some swallow them and return an empty
 * result, while others rethrow.
 */
package br.com.velvonor.ecf.aplicacao.helpers;

import br.com.velvonor.ecf.Bootstrap;
import br.com.velvonor.ecf.aplicacao.exceptions.NullDestinatarioException;
import br.com.velvonor.ecf.aplicacao.exceptions.PreferenciasInvalidasException;

import com.google.common.collect.Lists;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.util.Enumeration;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.mail.MessagingException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.vfs.FileNotFoundException;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.ui.PlatformUI;

public class FileHelper {

    private static Logger log = Logger.getLogger(FileHelper.class);

    /**
     * Private, so the class is used only through its static methods.
     */
    private FileHelper() {
        log.debug("Utilizando o FileHelper");
    }

    /**
     * Opens the file twice: once inside detectCharset to sample its encoding, then again for the
     * Scanner. Any exception, including a missing file or an unrecognised charset name, is logged
     * and yields an empty list rather than propagating.
     */
    public static List<String> lerLinhas(File arquivo) {
        try (Scanner scan = new Scanner(new FileInputStream(arquivo), FileHelper.detectCharset(arquivo.getAbsolutePath()))) {
            List<String> linhas = Lists.newArrayList();

            while (scan.hasNextLine()) {
                linhas.add(scan.nextLine());
            }

            return linhas;
        } catch (Exception e) {
            log.error("Ocorreu um erro ao ler o arquivo", e);
        }

        return Lists.newArrayList();
    }

    public static String detectCharset(String caminho) throws IOException {
        try (FileInputStream fis = new FileInputStream(caminho)) {
            return detectCharset(fis);
        }
    }

    /**
     * The ICU detector reads a sample from the start of the stream and resets it, which needs mark
     * support, so the stream is wrapped in a BufferedInputStream. The result is the name of the
     * best match, ready to pass to a Scanner or Reader.
     */
    public static String detectCharset(InputStream is) throws IOException {
        CharsetDetector detector = new CharsetDetector();
        FilterInputStream inputStream = new BufferedInputStream(is);
        detector.setText(inputStream);
        CharsetMatch match = detector.detect();
        return match.getName();
    }

    /**
     * Deletes the whole tree, including dirToClear itself, depth first so each folder is empty
     * before its own delete. If listFiles returns null (not a directory, or unreadable), nothing
     * is deleted. Anything that cannot be removed now is scheduled with deleteOnExit instead of
     * failing.
     */
    public static void clearDirectory(File dirToClear) {
        File[] files = dirToClear.listFiles();

        if (files == null) {
            return;
        }

        for (File file : files) {
            if (file.isDirectory()) {
                clearDirectory(file);
            } else {
                if (file.delete()) {
                    log.info("Deletado arquivo " + file);
                } else {
                    log.warn("N\u00e3o pude deletar o arquivo " + file);
                    file.deleteOnExit();
                }
            }
        }

        if (!dirToClear.delete()) {
            log.warn("N\u00e3o pude deletar o arquivo " + dirToClear + ". Deletando onExit()");
            dirToClear.deleteOnExit();
        }
    }

    /**
     * Método para compactar lote de arquivos
     *
     * @param srcFolder String
     * @param destZipFile String
     * @throws Exception
     */
    public static void zipFolder(String srcFolder, String destZipFile) throws Exception {
        // Entries are named after the source folder: for srcFolder "/tmp/lote" holding a.txt and
        // sub/b.txt, the archive gets "lote/a.txt" and "lote/sub/b.txt". Empty folders add no
        // entry. The error is logged and rethrown so callers still see the failure.
        try (FileOutputStream fileWriter = new FileOutputStream(destZipFile); ZipOutputStream zip = new ZipOutputStream(fileWriter)) {
            addFolderToZip("", srcFolder, zip);
            zip.flush();
        } catch (Exception e) {
            log.error(e);
            throw e;
        }
    }

    /**
     * FileWriter truncates any existing content and encodes with the platform default charset.
     */
    public static void writeInFile(File file, String conteudo) throws IOException {
        try (Writer output = new BufferedWriter(new FileWriter(file))) {
            output.write(conteudo);
        } catch (IOException e) {
            log.error("Erro ao escrever o conte\u00fado no arquivo", e);
            throw e;
        }
    }

    /**
     * Despite the name, srcFile may be a folder, which sends it back to addFolderToZip with the
     * same path prefix. For a regular file, the entry name is path plus "/" plus the file name.
     * Putting the next entry closes the previous one, so no explicit closeEntry is needed. The
     * loop stops when read returns -1.
     */
    private static void addFileToZip(String path, String srcFile, ZipOutputStream zip) throws Exception {

        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addFolderToZip(path, srcFile, zip);
        } else {
            byte[] buf = new byte[1024];
            int len;
            try (FileInputStream in = new FileInputStream(srcFile)) {
                zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
                while ((len = in.read(buf)) > 0) {

                    zip.write(buf, 0, len);
                }
            } catch (IOException e) {
                log.error(e);
                throw e;
            }
        }
    }

    /**
     * An empty path means the top-level folder, whose own name becomes the prefix. Deeper calls
     * append the folder name to the existing prefix, so "lote" becomes "lote/sub". A null list
     * (unreadable or not a directory) silently adds nothing.
     */
    private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip) throws Exception {
        if (StringUtils.isEmpty(srcFolder)) {
            return;
        }

        File folder = new File(srcFolder);

        if (folder.list() == null) {
            return;
        }

        for (String fileName : folder.list()) {
            if (StringUtils.isEmpty(path)) {
                addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip);
            } else {
                addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip);
            }
        }
    }

    /**
     * Like lerLinhas, but on an IOException it also emails the stack trace through EmailHelper
     * before logging. Failures of the email itself are only logged. In every case the lines read
     * so far, possibly none, are returned.
     */
    public static List<String> lerLinhaArquivo(String path) {
        List<String> linhas = Lists.newArrayList();

        try (Scanner scanner = new Scanner(new FileInputStream(path), detectCharset(path))) {
            while (scanner.hasNextLine()) {
                linhas.add(scanner.nextLine());
            }
        } catch (FileNotFoundException fnfe) {
            log.error(fnfe);
        } catch (IOException e) {
            String message = ExceptionHelper.getStackTrace(e);
            try {
                EmailHelper.enviarEmail(message, "Ocorreu um erro ao buscar a tabela", e.getLocalizedMessage());
            } catch (PreferenciasInvalidasException | NullDestinatarioException | MessagingException | GeneralSecurityException ex) {
                log.error("Problemas com as informa\u00e7\u00f5es do email", e);
            }
            log.error(e.getMessage(), e);
        }

        return linhas;
    }

    /**
     * A null stream gives an empty string. A null charset falls back to the platform default. The
     * caller's stream is closed in the finally block, even when reading fails.
     */
    public static String inputStreamToString(InputStream is, String charset) throws IOException {
        if (is != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                try (Reader reader = new BufferedReader(
                        charset != null ? new InputStreamReader(is, charset) : new InputStreamReader(is))) {
                    int n;
                    while ((n = reader.read(buffer)) != -1) {
                        writer.write(buffer, 0, n);
                    }
                }
            } finally {
                is.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * Reverses a Base64-then-gzip encoding: the text is Base64-decoded, inflated in 8192-byte
     * chunks, and the bytes are read as UTF-8. Malformed gzip data surfaces as an IOException.
     */
    public static String decompress(String zipText) throws IOException {

        int size = 0;
        byte[] gzipBuff = Base64.decodeBase64(zipText);
        ByteArrayInputStream memstream = new ByteArrayInputStream(gzipBuff);
        GZIPInputStream gzin = new GZIPInputStream(memstream);
        byte[] tempBuffer = new byte[8192];

        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            baos.flush();

            while ((size = gzin.read(tempBuffer, 0, tempBuffer.length)) != -1) {
                baos.write(tempBuffer, 0, size);
            }

            byte[] buffer = baos.toByteArray();
            return new String(buffer, StandardCharsets.UTF_8);
        }
    }

    /**
     * Resolves the bundle's reports/ folder to a file-system path; FileLocator.toFileURL may
     * extract it from the bundle first. Any failure is logged and gives an empty string, so
     * callers must handle "".
     */
    public static String reportsPath() {
        try {
            URL confURL = Bootstrap.getDefault().getBundle().getEntry("reports/");
            return FileLocator.toFileURL(confURL).getFile();
        } catch (Exception e) {
            log.error("Erro ao buscar o caminho da pasta dos relat\u00f3rios", e);
        }

        return "";
    }

    /**
     * Recursively copies everything from one folder to another
     *
     * @param sourceFolder File
     * @param destinationFolder File
     * @throws IOException
     */
    public static void copyFolder(File sourceFolder, File destinationFolder) throws IOException {

        if (sourceFolder.isDirectory()) {

            if (!destinationFolder.exists()) {
                destinationFolder.mkdir();
                log.info("Directory created :: " + destinationFolder);
            }

            String files[] = sourceFolder.list();

            for (String file : files) {
                File srcFile = new File(sourceFolder, file);
                File destFile = new File(destinationFolder, file);

                copyFolder(srcFile, destFile);
            }

        } else {
            Files.copy(sourceFolder.toPath(), destinationFolder.toPath(), StandardCopyOption.REPLACE_EXISTING);
            log.info("File copied :: " + destinationFolder);
        }
    }

    /**
     * Extracts a zip file specified by the zipFilePathSrc to a directory
     * specified by destDir (will be created if does not exists)
     *
     * @param zipFilePathSrc
     * @param destDir
     */
    private static void unzip(String zipFilePathSrc, String destDir) {
        // Creates destDir and any missing parents before extracting.
        log.info("DESCOMPACTAR");
        File destDirectory = new File(destDir);
        destDirectory.mkdirs();

        log.info("ZIP DESTINO: " + destDir);
        // Open the zip file
        try (ZipFile zipFile = new ZipFile(new File(zipFilePathSrc), ZipFile.OPEN_READ)) {
            Enumeration<? extends ZipEntry> zipFileEntries = zipFile.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = zipFileEntries.nextElement();
                log.info("\tExtracting entry: " + entry);
                // Any entry whose canonical path does not fall under the destination folder, for
                // example a name with ".." segments, is skipped with a warning.
                File destFile = new File(destDirectory, entry.getName());
                if (!destFile.getCanonicalPath().startsWith(destDirectory.getCanonicalPath() + File.separator)) {
                    log.warn("\tEntrada ignorada, fora do diret\u00f3rio de destino: " + entry);
                    continue;
                }
                File parentDestFile = destFile.getParentFile();

                // Parent folders are created for every entry. A folder entry therefore only
                // ensures its parent exists; the folder itself appears once a file inside it is
                // extracted.
                parentDestFile.mkdirs();

                if (!entry.isDirectory()) {
                    try (BufferedInputStream bufIS = new BufferedInputStream(zipFile.getInputStream(entry)); FileOutputStream fOS = new FileOutputStream(destFile); BufferedOutputStream bufOS = new BufferedOutputStream(fOS, 1024)) {
                        byte[] data = new byte[1024];
                        int currentByte;
                        // read and write until last byte is encountered 
                        while ((currentByte = bufIS.read(data, 0, 1024)) != -1) {
                            bufOS.write(data, 0, currentByte);
                        }

                        // recursive call to Unzip if the entry is a .zip file in itself
                        if (entry.getName().toLowerCase().endsWith(".zip")) {
                            bufOS.flush();
                            String zipFilePath = destDirectory.getPath() + File.separatorChar + entry.getName();
                            unzip(zipFilePath, zipFilePath.substring(0, zipFilePath.length() - ".zip".length()));
                        }
                    } catch (Exception ex) {
                        log.error("Ocorreu um erro ao descompactar", ex);
                    }
                }
            }
        } catch (Exception e) {
            log.error("Ocorreu um erro ao descompactar", e);
        }
    }

    /**
     * The download path is built from the version, the OS (linux, or windows for anything else)
     * and the JVM data model, for example version/linux/64/p2.zip. The archive is saved as
     * p2Remoto.zip in the system folder and extracted beside it into p2Remoto. Unlike
     * downloadZiZip, the archive is left in place afterwards.
     */
    public static void downloadP2zip(String versao) throws IOException {
        String destino = PropertiesHelper.SYSTEM_PATH + File.separatorChar + "p2Remoto.zip";
        String arquiteturaAplicacao = System.getProperty("sun.arch.data.model");

        StringBuilder url = new StringBuilder();
        url.append("http://updates.vendor.example/p2/gourmet/");
        url.append(String.format("%s/", versao));
        if (SystemUtils.IS_OS_LINUX) {
            url.append("linux/");
        } else {
            url.append("windows/");
        }
        url.append(arquiteturaAplicacao);
        url.append("/" + "p2.zip");
        URL website = new URL(url.toString());

        // Passou mais que 10seg tentando realizar a conexão, abandona
        FileUtils.copyURLToFile(website, new File(destino), 10000, 10000);

        // lastIndexOf('.') finds the dot of ".zip", so the target folder is the archive path
        // without its extension.
        unzip(destino, destino.substring(0, destino.lastIndexOf('.')));
    }

    @Deprecated
    public static void downloadZiZip() throws IOException {
        String destino = PropertiesHelper.SYSTEM_PATH + File.separatorChar + "ziRemote.zip";
        URL website = new URL("http://files.vendor.example/downloads/java/java7/zi.zip");

        // Passou mais que 10seg tentando realizar a conexão, abandona
        FileUtils.copyURLToFile(website, new File(destino), 10000, 10000);
        unzip(destino, destino.substring(0, destino.lastIndexOf('.')));

        log.info("Deleta a pasta 'ziRemote.zip'");
        // Extraction errors are swallowed inside unzip, so the archive is deleted even if
        // extraction failed.
        FileUtils.forceDelete(new File(destino));
    }

    /**
     * Downloads the installer with Integer.MAX_VALUE timeouts, so the call can block for a very
     * long time.
     */
    public static void downloadSistemaJava8Instalador() {
        try {
            String destino = PropertiesHelper.SYSTEM_PATH + File.separatorChar + "Vendor-UpdateJava8.exe";
            URL website = new URL("http://files.inno.vendor.example/ecf/updateJava/Vendor-UpdateJava8.exe");// baixa o instalador do inno

            FileUtils.copyURLToFile(website, new File(destino), Integer.MAX_VALUE, Integer.MAX_VALUE);

            String sistema = "gourmet";
            File file32 = new File(PropertiesHelper.SYSTEM_PATH + File.separatorChar + "jre" + File.separatorChar + "java7_32.txt");
            File file64 = new File(PropertiesHelper.SYSTEM_PATH + File.separatorChar + "jre" + File.separatorChar + "java7_64.txt");

            String arquiteturaFromJavaFile;
            // A java7_32.txt or java7_64.txt marker in the jre folder takes priority, with 32
            // checked first. Only when neither exists does the running JVM's data model decide.
            if (file32.exists() && !file32.isDirectory()) {
                arquiteturaFromJavaFile = "32";
            } else if (file64.exists() && !file64.isDirectory()) {
                arquiteturaFromJavaFile = "64";
            } else {
                arquiteturaFromJavaFile = System.getProperty("sun.arch.data.model").trim();
            }

            String url = "url=http://files.inno.vendor.example/ecf/download/" + sistema + "/br.com.velvonor.ecfNfe-win32.win32.x86";
            // Any value other than "32", such as "64", selects the "_64.zip" package.
            if (arquiteturaFromJavaFile.equals("32")) {
                url += ".zip";
            } else {
                url += "_64.zip";
            }
            // update.ini is written relative to the working directory, as a [Download] section
            // line followed by the url= line. Any previous content is overwritten.
            File updateIni = new File("update.ini");
            updateIni.createNewFile();
            PrintWriter writer = new PrintWriter(updateIni);
            writer.write("[Download]");
            writer.println();
            writer.write(url);
            writer.flush();
            writer.close();

            // The installer is started without waiting for it, and the workbench is then closed.
            // IOExceptions from any earlier step are only logged, so the application stays open in
            // that case.
            Runtime.getRuntime().exec(destino + " /SILENT", null);
            PlatformUI.getWorkbench().close();
        } catch (IOException e) {
            log.error("Ocorreu um erro ao atualizar para java 8", e);
        }
    }

}
