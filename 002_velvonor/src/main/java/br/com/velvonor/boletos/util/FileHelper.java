/*
 * Static file utilities used without instances: reading a file's lines in its detected charset,
 * writing text, recursively deleting or copying a directory tree, zipping a folder, decoding
 * Base64-plus-gzip text, and reading a stream into a string. lerLinhas relies on detectCharset to
 * pick the Scanner's charset. zipFolder drives addFolderToZip and addFileToZip, which recurse into
 * each other while writing to one shared ZipOutputStream. All methods log through the single
 * static logger.
 */
package br.com.velvonor.boletos.util;

import com.google.common.collect.Lists;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Scanner;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class FileHelper {

	private static Logger log;

	static {
		FileHelper.log = Logger.getLogger(FileHelper.class);
	}

	private FileHelper() {
		FileHelper.log.debug("Utilizando o FileHelper");
	}

	public static List<String> lerLinhas(final File arquivo) {
		// The charset is found by opening the file a second time through detectCharset before the
		// Scanner reads it.
		try (Scanner scanner = new Scanner(new FileInputStream(arquivo), detectCharset(arquivo.getAbsolutePath()))) {
			List<String> linhas = Lists.newArrayList();
			while (scanner.hasNextLine()) {
				linhas.add(scanner.nextLine());
			}
			return linhas;
		} catch (Exception ex) {
			FileHelper.log.error("Ocorreu um erro ao ler o arquivo", ex);
		}
		return Lists.newArrayList();
	}

	/**
	 * The stream opened here is closed by this method once detection ends.
	 */
	public static String detectCharset(final String caminho) throws IOException {
		try (FileInputStream fis = new FileInputStream(caminho)) {
			return detectCharset(fis);
		}
	}

	public static String detectCharset(final InputStream is) throws IOException {
		final CharsetDetector detector = new CharsetDetector();
		final BufferedInputStream inputStream = new BufferedInputStream(is);
		detector.setText(inputStream);
		final CharsetMatch match = detector.detect();
		// A detected IBM424 is replaced by UTF-8; any other detected name is returned as is.
		return match.getName().contains("IBM424") ? "UTF-8" : match.getName();
	}

	/**
	 * Deletes the whole tree including dirToClear itself, with each subdirectory emptied and
	 * removed by the recursive call. If listFiles returns null (not a directory, or unreadable),
	 * nothing is deleted. Files that refuse deletion are scheduled with deleteOnExit.
	 */
	public static void clearDirectory(final File dirToClear) {
		File[] files = null;
		if ((files = dirToClear.listFiles()) == null) {
			return;
		}
		for (final File file : files) {
			if (file.isDirectory()) {
				clearDirectory(file);
			} else if (!file.delete()) {
				FileHelper.log.warn(new StringBuilder("Não pude deletar o arquivo ").append(file).toString());
				file.deleteOnExit();
			} else {
				FileHelper.log.info(new StringBuilder("Deletado arquivo ").append(file).toString());
			}
		}

		if (!dirToClear.delete()) {
			FileHelper.log.warn(new StringBuilder("Não pude deletar o arquivo ").append(dirToClear)
					.append(". Deletando onExit()").toString());
			dirToClear.deleteOnExit();
		}
	}

	public static void zipFolder(final String srcFolder, final String destZipFile) throws Exception {
		try (FileOutputStream fileOutput = new FileOutputStream(destZipFile);
				ZipOutputStream zip = new ZipOutputStream(fileOutput)) {
			// An empty starting path makes the folder's own name the entry prefix. For example,
			// /tmp/boletos holding a.pdf and sub/b.pdf gives the entries boletos/a.pdf and
			// boletos/sub/b.pdf; empty subdirectories produce no entry.
			addFolderToZip("", srcFolder, zip);
			// Flushes buffered entry data; the archive is only completed when try-with-resources
			// closes the zip stream.
			zip.flush();
		} catch (Exception e) {
			// Logs and rethrows the failure; both streams are still closed by try-with-resources.
			FileHelper.log.error(e);
			throw e;
		}
	}

	public static void writeInFile(final File file, final String conteudo) throws IOException {
		// FileWriter truncates an existing file and encodes with the platform default charset.
		try (Writer output = new BufferedWriter(new FileWriter(file))) {
			output.write(conteudo);
		} catch (IOException ex) {
			FileHelper.log.error("Erro ao escrever o conteúdo no arquivo", ex);
			throw ex;
		}
	}

	private static void addFileToZip(final String path, final String srcFile, final ZipOutputStream zip)
			throws Exception {
		final File folder = new File(srcFile);
		// A directory recurses back into addFolderToZip with the same path, so nesting adds one
		// name per level.
		if (folder.isDirectory()) {
			addFolderToZip(path, srcFile, zip);
		} else {
			final byte[] buf = new byte[1024];
			try (FileInputStream input = new FileInputStream(srcFile)) {
				// The entry name is path plus "/" plus the file's name; the bytes are then copied
				// in 1024-byte chunks until read reports end of stream.
				zip.putNextEntry(new ZipEntry(new StringBuilder(String.valueOf(path)).append("/")
						.append(folder.getName()).toString()));
				int len;
				while ((len = input.read(buf)) > 0) {
					zip.write(buf, 0, len);
				}
			} catch (IOException e) {
				FileHelper.log.error(e);
				throw e;
			}
		}
	}

	private static void addFolderToZip(final String path, final String srcFolder, final ZipOutputStream zip)
			throws Exception {
		if (StringUtils.isEmpty(srcFolder)) {
			return;
		}
		final File folder = new File(srcFolder);
		// A null listing (not a directory, or unreadable) adds nothing and does not fail.
		if (folder.list() == null) {
			return;
		}
		for (final String fileName : folder.list()) {
			if (StringUtils.isEmpty(path)) {
				addFileToZip(folder.getName(),
						new StringBuilder(String.valueOf(srcFolder)).append("/").append(fileName).toString(), zip);
			} else {
				addFileToZip(new StringBuilder(String.valueOf(path)).append("/").append(folder.getName()).toString(),
						new StringBuilder(String.valueOf(srcFolder)).append("/").append(fileName).toString(), zip);
			}
		}
	}

	public static String decompress(final String zipText) throws IOException {
		// Reverses Base64 and then gzip, and reads the bytes as UTF-8; input that is not gzip data
		// makes the GZIPInputStream constructor throw IOException.
		final byte[] gzipBuff = Base64.decodeBase64(zipText);
		final ByteArrayInputStream memstream = new ByteArrayInputStream(gzipBuff);
		final GZIPInputStream gzin = new GZIPInputStream(memstream);
		int buffSize = 8192;
		final byte[] tempBuffer = new byte[buffSize];
		int size = 0;
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
			baos.flush();
			while ((size = gzin.read(tempBuffer, 0, buffSize)) != -1) {
				baos.write(tempBuffer, 0, size);
			}
			final byte[] buffer = baos.toByteArray();
			baos.close();
			return new String(buffer, StandardCharsets.UTF_8);
		}
	}

	public static String inputStreamToString(final InputStream is, final String charset) throws IOException {
		// A null stream gives an empty string and a null charset falls back to the platform
		// default. An unknown charset name throws before reading, and the finally block still
		// closes is.
		if (is != null) {
			final Writer writer = new StringWriter();
			final char[] buffer = new char[1024];
			try (Reader reader = new BufferedReader(
					(charset != null) ? new InputStreamReader(is, charset) : new InputStreamReader(is));) 
			{
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		}
		return "";
	}

	public static void copyFolder(final File sourceFolder, final File destinationFolder) throws IOException {
		// Copies recursively and overwrites existing files. mkdir creates only the last directory
		// level, so the destination's parent must already exist.
		if (sourceFolder.isDirectory()) {
			if (!destinationFolder.exists()) {
				destinationFolder.mkdir();
				FileHelper.log
						.info(new StringBuilder("Directory created :: ").append(destinationFolder).toString());
			}
			for (final String file : sourceFolder.list()) {
				final File srcFile = new File(sourceFolder, file);
				final File destFile = new File(destinationFolder, file);
				copyFolder(srcFile, destFile);
			}
		} else {
			Files.copy(sourceFolder.toPath(), destinationFolder.toPath(), StandardCopyOption.REPLACE_EXISTING);
			FileHelper.log.info(new StringBuilder("File copied :: ").append(destinationFolder).toString());
		}
	}

}
