/*
 * Static helpers for text I/O: reading a file into lines, overwriting a file with a string, and
 * draining a stream into a string. The file methods use the platform default charset.
 */
package br.com.velvonor.emissornfse.dominio.emissores.aplicacao.helpers;

import com.google.common.collect.Lists;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.List;
import java.util.Scanner;

import org.apache.log4j.Logger;

public class FileHelper {

	private static Logger log = Logger.getLogger(FileHelper.class);

	private FileHelper() {
		log.debug("Utilizando o FileHelper");
	}

	public static List<String> lerLinhas(File arquivo) {

		// Any failure, including a missing file, is logged and gives an empty list, so an empty
		// file and an unreadable one look the same.
		try (Scanner scanner = new Scanner(new FileInputStream(arquivo))) {

			List<String> linhas = Lists.newArrayList();
			while (scanner.hasNextLine()) {
				linhas.add(scanner.nextLine());
			}

			return linhas;

		} catch (Exception ex) {
			log.error("Ocorreu um erro ao ler o arquivo", ex);
			return Lists.newArrayList();
		}

	}

	public static void writeInFile(File file, String conteudo) throws IOException {

		// FileWriter replaces any existing content, and a failure is logged and then rethrown.
		try (Writer output = new BufferedWriter(new FileWriter(file))) {
			output.write(conteudo);
		} catch (IOException ex) {
			log.error("Erro ao escrever o conteúdo no arquivo", ex);
			throw ex;
		}

	}

	public static String inputStreamToString(InputStream is, String charset) throws IOException {
		if (is != null) {
			Writer writer = new StringWriter();

			char[] buffer = new char[1024];
			// A null charset falls back to the platform default. The finally closes the stream
			// even when an unknown charset name makes the reader constructor throw. A null stream
			// gives an empty string.
			try (Reader reader = new BufferedReader(charset != null ? new InputStreamReader(is, charset) : new InputStreamReader(is))) {
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} finally {
				is.close();
			}
			return writer.toString();
		} else {
			return "";
		}
	}

}
